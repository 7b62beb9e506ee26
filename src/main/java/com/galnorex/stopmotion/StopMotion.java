package com.galnorex.stopmotion;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.media.model.CommonResources;
import com.galnorex.media.model.MovieFileModel;
import com.galnorex.media.model.SettingsBean;
import com.galnorex.media.view.EditActivity;
import com.galnorex.media.view.PlaybackActivity;
import com.galnorex.stopmotion.control.DefaultDialogCancelHandler;
import com.galnorex.stopmotion.control.DeleteMovieConfirmationHandler;
import com.galnorex.stopmotion.control.VideoListManager;
import com.galnorex.stopmotion.model.Resources;
import com.galnorex.stopmotion.model.StopMotionContentProvider;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;
import com.galnorex.stopmotion.view.AbstractStopMotionActivity;
import com.galnorex.stopmotion.view.MovieFileAdapter;

import java.io.File;
import java.io.IOException;

/**
 * The main activity of the Stop Motion application.
 */
public class StopMotion extends AbstractStopMotionActivity implements View.OnClickListener, TabHost.OnTabChangeListener, VideoListManager
{
    /* used to uniquely identify the Capture and Playback Tabs */
    private static final String TAB_MAIN_ID = "tab_main";
    private static final String TAB_RECORDINGS_ID = "tab_recordings";

	/* used to hold previously saved settings */
	private SettingsBean settingsBean = null;

	private MovieFileAdapter mfa = null;
	
	/* need to reference the TabHost when switching between the tabs */
	private TabHost tabHost = null;

	/* used to inform the user about how much space they have left */
	private TextView remainingSpaceTextView = null;
	
	private TextView recordingEstimateTextView = null;
	
	private Spinner overlaySpinner = null;
	
	/* spinner that contains the frame rate choices for recording/playback */
	private Spinner frameRateSpinner = null;

	/* spinner containing the various quality levels that the camera exposes */
	private Spinner qualitySpinner = null;

	/* start recording */
	private Button readyButton = null;
	
	private String remainingSpaceFormattedString = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
		/* display previously saved settings */
		settingsBean = SettingsBean.getInstance();
		settingsBean.loadCaptureSettings(this);
		
		/* initialize the master TabHost and the two tabs */
		initTabHost();
		initCaptureTab();
		initRecordingsTab();

		/* initialize the Transcoder */
		initTranscoder();
    }

    @Override
    public void onPause()
    {
    	super.onPause();

    	grabSettings();
    	
    	// Spinner selections are copied into the bean first so the save below stores what is on
    	// screen; the quality is saved by its position.
    	settingsBean.saveCaptureSettings(qualitySpinner.getSelectedItemPosition(),this);
    }

    /**
     * called from #onCreate to initialize the initial two tabs that are displayed on startup to the user.  
     */
    private void initTabHost()
    {
    	tabHost = getTabHost();

    	/* build the capture tab */
    	tabHost.addTab(tabHost.newTabSpec(TAB_MAIN_ID)
    			.setIndicator(getString(R.string.captureTabTitle), getResources().getDrawable(R.drawable.tab_camera))
    			.setContent(R.id.layout1));
    	
    	/* build the playback tab */
    	tabHost.addTab(tabHost.newTabSpec(TAB_RECORDINGS_ID)
    			.setIndicator(getString(R.string.playbackTabTitle), getResources().getDrawable(R.drawable.tab_upload))
    			.setContent(R.id.layout2));
    	
    	// Tab 0 is the capture tab, the first one added above.
    	tabHost.setCurrentTab(0);
    	
    	// The listener is attached after the initial tab is chosen, so it does not fire while the
    	// activity is being built.
    	tabHost.setOnTabChangedListener(this);
    }

    /**
     * called from #onCreate to initialize the UI elements for the first tab.  This tab is for 
     * video capture of the stop motion movies.  
     */
    private void initCaptureTab()
    {
    	/* setup the UI */
		readyButton = (Button)findViewById(R.id.startButton);
		readyButton.setOnClickListener(this);

		/* setup the overlay spinner */
		overlaySpinner = (Spinner) findViewById(R.id.overlaySpinner);
		overlaySpinner.setPromptId(R.string.overlayPrompt);
		
		ArrayAdapter<CommonResources.OVERLAY_TYPE> overlayAdapter = new ArrayAdapter<CommonResources.OVERLAY_TYPE>(this, android.R.layout.simple_spinner_item, CommonResources.OVERLAY_TYPE.values());
		overlayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		overlaySpinner.setAdapter(overlayAdapter);
		// Finds the saved overlay by value rather than position, so reordering OVERLAY_TYPE values
		// keeps the saved choice.
		overlaySpinner.setSelection(overlayAdapter.getPosition(settingsBean.getOverlayType()));
		
		/* setup the frame rate spinner */
		frameRateSpinner = (Spinner)findViewById(R.id.frameRateSpinner);
		frameRateSpinner.setPromptId(R.string.frameRateSpinnerPrompt);
		
		Integer[] choices = CommonResources.getFrameRateChoiceList();

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, choices);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		frameRateSpinner.setAdapter(adapter);
		
		// Assumes position i holds frame rate i+1; for example, a saved rate of 5 selects position
		// 4.
		frameRateSpinner.setSelection(settingsBean.getPlaybackFrameRate()-1);

		/* setup the quality spinner */
		qualitySpinner = (Spinner)findViewById(R.id.qualitySpinner);
		qualitySpinner.setPromptId(R.string.qualitySpinnerPrompt);

		try
		{
			/* get the possible quality selections and build a spinner on those choices */
			SettingsBean.Quality[] qualityChoices = settingsBean.getQualityChoices(this);
			if (qualityChoices != null)
			{
				ArrayAdapter qualityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, qualityChoices);
				
				qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
				qualitySpinner.setAdapter(qualityAdapter);
				
				// If the saved index is out of range for this camera's choices, the spinner keeps
				// its first entry.
				if (qualityChoices.length > settingsBean.getSelectedQualityIndex())
					qualitySpinner.setSelection(settingsBean.getSelectedQualityIndex());
			}
		} catch(Exception e)
		{
			// If reading the quality choices fails, the quality spinner is left without an adapter
			// and only a toast is shown; creation continues.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(StopMotion.this, R.string.cameraConnectError, Toast.LENGTH_LONG).show();
				}
			});
			
			e.printStackTrace();
		}
		
		/* check the amount of space available and inform the user appropriately */
		populateCaptureInformation();
    }
	
    public void initRecordingsTab()
    {
		/* setup the UI */
		videoListView = (ListView) findViewById(R.id.videoListView);
		videoListView.setItemsCanFocus(false);
		videoListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		videoListView.setEmptyView(findViewById(R.id.emptyView));

		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		
		editButton = (Button) findViewById(R.id.editButton);
		editButton.setOnClickListener(this);
		
		playButton = (Button) findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		
		uploadButton = (Button) findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(this);		
    }
    
    /**
     * store the current settings of the spinners on the capture tab into the settings bean
     */
    private void grabSettings()
    {
		/* update the settings bean with the elements that the user selected */
		settingsBean.setPlaybackFrameRate((Integer) frameRateSpinner.getSelectedItem());
		settingsBean.setQuality((SettingsBean.Quality)qualitySpinner.getSelectedItem());
		settingsBean.setOverlayType((CommonResources.OVERLAY_TYPE)overlaySpinner.getSelectedItem());
    }

    /**
     * launch the next activity in the recording process - this will capture the individual frames that are merged
     * into a movie file.    
     */
    private void launchCaptureActivity()
    {
    	/* make sure Settings have been saved to the bean */
    	grabSettings();

		/* launch the next activity */
    	Intent i = new Intent(this, CaptureActivity.class);
    	// Capture and edit both use request code 0, and onActivityResult treats every result the
    	// same way.
    	startActivityForResult(i,0);
    }
    
	/**
	 * confirm that the user wants to delete the clip that is currently selected - this is only possible in the recordings tab
	 */
	private void deleteVideo()
	{
		File file = getSelectedFile();
		if (file != null)
		{
			/* open an AlertDialog to confirm deletion with the user */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String confirmationMessage = String.format(getString(R.string.deleteConfirmationString), file.getName());
			// The dialog cannot be cancelled, so only Yes or No closes it. The Yes handler reads
			// the selection again when it is clicked.
			builder.setMessage(confirmationMessage).setCancelable(false)
			.setPositiveButton(getString(R.string.dialogYes), new DeleteMovieConfirmationHandler(this,this))
			.setNegativeButton(getString(R.string.dialogNo), new DefaultDialogCancelHandler());

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * launch the movie edit screen for the currently selected clip.
	 */
	private void editSelectedVideo()
	{
		File file = getSelectedFile();
		if (file != null)
		{
			Intent i = new Intent(this, EditActivity.class);
			i.putExtra(CommonResources.FILENAME_PROPERTY, file.getAbsolutePath());

			startActivityForResult(i, 0);
		}
	}
	
	/**
	 * launch the playback screen for the currently selected clip.
	 */
	private void playSelectedVideo()
	{
		File file = getSelectedFile();
		if (file != null)
		{
			Intent i = new Intent(this, PlaybackActivity.class);
			i.putExtra(CommonResources.FILENAME_PROPERTY, file.getAbsolutePath());

			startActivity(i);
		}
	}
	
	@Override
	protected void launchSuggestionEmail()
	{
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { Resources.STOPMOTION_EMAIL });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.emailSubject));

		startActivity(Intent.createChooser(i, getString(R.string.emailIntentChooser)));
	}

	@Override
	/**
	 * implementation of the #OnClickListener interface.  This is used to catch click events on the 
	 * UI elements. 
	 */
	public void onClick(View v)
	{
		// Buttons are matched by identity against the stored references, so each field must hold
		// the same view that received the listener.
		if (v == readyButton)
			launchCaptureActivity();
		else if (v == deleteButton)
			deleteVideo();
		else if (v == editButton)
			editSelectedVideo();
		else if (v == playButton)
			playSelectedVideo();
		else if (v == uploadButton)
			uploadSelectedVideo(StopMotion.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Whatever the request or result code, the recordings tab is shown and the list is
		// reloaded to pick up new or edited files.
		super.onActivityResult(requestCode, resultCode, data); 

		/* programatically switch to TAB_RECORDINGS_ID and repopulate the ListView */
		tabHost.setCurrentTabByTag(TAB_RECORDINGS_ID);
		populateVideoListView();
	}

	/**
	 * #OnTabChangeListener, the listener is wired up in #onCreate.  Repopulate information when the tab is selected.  
	 */
	public void onTabChanged(String tabId)
	{
		// Any tab other than recordings is treated as the capture tab.
		if (tabId.equals(TAB_RECORDINGS_ID))
			populateVideoListView();
		else
			populateCaptureInformation();
	}
    
	/**
     * inform the user about how much space they have left.
     */
    public void populateCaptureInformation()
    {
    	/* initialize the TextViews if they have not already been set */
    	if (remainingSpaceTextView==null || recordingEstimateTextView==null)
    	{
    		// Views are looked up lazily, and the format string is read once with them.
    		remainingSpaceTextView = (TextView)findViewById(R.id.remainingSpaceTextView);
    		remainingSpaceFormattedString = getString(R.string.remainingSpace);
    	}
    	
    	if (remainingSpaceTextView != null || recordingEstimateTextView !=null)
    	{
    		/* update how much space is left on the SDCard/Internal Storage */
    		long remainingSpaceBytes = MovieFileModel.getRemainingSpace();
    		String remainingSpace = MovieFileModel.getFormatedFileLength(remainingSpaceBytes);
    		
    		String tempString = String.format(remainingSpaceFormattedString, remainingSpace);
    		remainingSpaceTextView.setText(tempString);
    		
    		/* store the current spinner selections in the settings bean */
    		grabSettings();
    	}
    }

	@Override
	/**
	 * change the contents of the videoListView to show a list of recordings
	 */
	public void populateVideoListView()
	{
		try
		{
			StopMotionMovieFileModel mfm = StopMotionMovieFileModel.getInstance();
			File[] files = mfm.getMovieFiles();
			if (files != null)
			{
				// A new adapter is built on every reload. The file array is only checked for null;
				// if it is null, the previous adapter stays.
				mfa = new MovieFileAdapter(this);
				
				videoListView.setAdapter(mfa);
				// After each reload the first row is checked, so a selection exists whenever the
				// list is not empty.
				videoListView.setItemChecked(0, true);

		        videoListView.setOnItemClickListener(mfa);
			}
				
		} catch(IOException e)
		{
			Toast.makeText(this, getString(R.string.fileListError), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
    protected Uri getStopMotionContentProviderUri()
    {
    	return StopMotionContentProvider.CONTENT_URI;
    }
}
