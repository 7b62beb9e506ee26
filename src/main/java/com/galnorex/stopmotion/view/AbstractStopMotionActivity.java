package com.galnorex.stopmotion.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galnorex.format.Transcoder;
import com.galnorex.stopmotion.R;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;

import java.io.File;

/**
 * Base for the tabbed screens. It listens for transcode completion so it can re-enable the buttons
 * disabled while a transcode runs.
 */
public abstract class AbstractStopMotionActivity extends TabActivity implements Transcoder.TranscoderListener {

	/**
	 * Menu ids must stay distinct because onOptionsItemSelected switches on them. Dialog ids are a
	 * separate id space passed to showDialog, so DIALOG_ABOUT may share the value 1.
	 */
	protected static final int MENU_HELP = 0;
	protected static final int MENU_CONTACT = 1;
	protected static final int	MENU_VERSION = 2;
	protected static final int CHECK_MARKET = 3;
	protected static final int MENU_ABOUT = 4;
	protected static final int MENU_GALLERY = 5;
	protected static final int DIALOG_ABOUT = 1;
	protected static final int DIALOG_EXPORT = 2;
	
	private Class parentClass = null;
	
	protected ListView videoListView 	= null;

	protected Button deleteButton 		= null;
	protected Button editButton 		= null;
	protected Button playButton 		= null;
	protected Button uploadButton		= null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try {
			// The version item sits first and links to the news page. If the package info lookup
			// fails, the item is left out and the rest of the menu is still built.
			menu.add(0, MENU_VERSION, 0, getString(R.string.versionLabel) + " " 
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Build the MENU button list
		if(isTranscoderSupported()) {
			menu.add(0, MENU_GALLERY, 0, getString(R.string.menuGallery)).setIcon(android.R.drawable.ic_menu_gallery);
		}
		createAdditionalMenuItems(menu);
		menu.add(0, MENU_CONTACT, 0, getString(R.string.menuContact)).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_HELP, 0, getString(R.string.menuHelp)).setIcon(android.R.drawable.ic_menu_help);
		if(isTranscoderSupported()) {
			menu.add(0, MENU_ABOUT, 0, getString(R.string.menuAbout)).setIcon(android.R.drawable.ic_menu_info_details);
		}
	    return true;
	}
	
	/**
	 * Subclasses can override this method to add their own custom menu items.
	 */
	protected void createAdditionalMenuItems(Menu menu) {
		// Do nothing by default
	}

	/**
	 * This method launches the external gallery intent to view the previous
	 * videos we made.
	 */
	private void launchGallery() {
		Intent viewGalleryIntent = new Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivity(viewGalleryIntent);
	}

	/**
	 * Handles the selection of an options menu item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	        case MENU_HELP:
	        	launchBrowser("http://www.studio.example/stopmotion/help.html");
	        	break;
	        case MENU_CONTACT:
	        	launchSuggestionEmail();
	        	break;
	        case MENU_VERSION:
	        	launchBrowser("http://www.studio.example/news/?cat=8");
	        	break;
	        // onCreateOptionsMenu never adds CHECK_MARKET itself, so this case runs only if an
	        // item added in createAdditionalMenuItems uses this id.
	        case CHECK_MARKET:
	        	checkMarket();
	        	break;
	        case MENU_ABOUT:
	        	showDialog(DIALOG_ABOUT);
	        	break;
	        case MENU_GALLERY:
	        	launchGallery();
	        	break;
	    }
	    return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// The framework calls this once per id and then reuses the dialog, so its listeners must
		// not capture per-call state.
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
		
		// This dialog is for the about page.
		case DIALOG_ABOUT:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.about_dialog_title);
			builder.setMessage(R.string.about_dialog_description);
			builder.setPositiveButton(R.string.close, 
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Closing the dialog is enough
						}
					});
			dialog = builder.create();
			break;
			
		// This dialog is for the export button
		case DIALOG_EXPORT:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.export_dialog_title);
			builder.setMessage(R.string.export_dialog_description);
			builder.setPositiveButton(R.string.export_dialog_ok, 
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs the webm export using the parentClass that
							// uploadSelectedVideo(Class) stored before showing this dialog.
							uploadSelectedVideo();
						}
					});
			builder.setNegativeButton(R.string.export_dialog_cancel, 
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Do Nothing
							}
						});
			dialog = builder.create();
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * Opens a market search for the publisher's apps.
	 */
	private void checkMarket() {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?q=pub:\"Studio.example\""));
        startActivity(Intent.createChooser(i, getText(R.string.market)));
	}
	
	/**
	 * Launches any browser for the given URL.
	 * @param url
	 */
	private void launchBrowser(String url) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	
	/**
	 * This method will launch an email intent to make a suggestion or report a problem for the application.
	 */
	protected abstract void launchSuggestionEmail();
	
	/**
	 * An abstract accessor method which will return this apps content provider URI.
	 */
	protected abstract Uri getStopMotionContentProviderUri();

	
	/**
	 * Registers this activity as the transcoder listener, disables the buttons
	 * while a transcode is running and relabels the upload button for export.
	 */
	protected void initTranscoder() {

		// On builds below API 14 the listener is never registered, so onTranscodeComplete is not
		// called there.
		if (isTranscoderSupported()) {
			Transcoder.setTranscoderListener(this);
			// The transcoder keeps its state across activities. A screen opened while a transcode
			// is still running starts with its buttons disabled.
			if (Transcoder.isTranscoding()) {
				setButtonsEnabled(false);
			}
			
			if (uploadButton != null) {
				uploadButton.setText(R.string.exportButtonTitle);
			}
		}
	}
	
	private static boolean isTranscoderSupported() {
		// API level 14 is the cut-off between exporting through the transcoder and sharing through
		// a send intent.
		return Float.parseFloat(Build.VERSION.SDK) >= 14.0F;
	}
	
	/* (non-Javadoc)
	 * @see com.galnorex.format.Transcoder.TranscoderListener#onTranscodeComplete()
	 */
	@Override
	public void onTranscodeComplete() {
		setButtonsEnabled(true);
	}
	
	/**
	 * Returns the file that is currently selected in the ListView, or null if none is.
	 */
	public File getSelectedFile() {
		
		// With nothing checked, the position is -1, getItemAtPosition returns null, and so this
		// method returns null.
		return (File) videoListView.getItemAtPosition(videoListView.getCheckedItemPosition());
	}

	/**
	 * Asks for confirmation before exporting on newer builds, otherwise shares the video directly.
	 */
	@SuppressLint("NewApi")
	protected void uploadSelectedVideo(Class parent) {
		if(isTranscoderSupported()) {
			// Must be set before the dialog is shown, because the export thread reads it when
			// transcoding starts.
			this.parentClass = parent;
			showDialog(DIALOG_EXPORT);
		} else {
			uploadSelectedVideo_deprecated();
		}
	}
	
	/**
	 * Enables or disables the buttons on this tab based on the given flag
	 * @param isEnabled
	 */
	private void setButtonsEnabled(boolean isEnabled) {
		// Posted to the UI thread because it is also called from the export thread's catch block
		// and from transcoder callbacks.
		runOnUiThread(new Runnable() {
			public void run() {
				if (uploadButton != null) {
					uploadButton.setEnabled(isEnabled);
				}
				if (deleteButton != null) {
					deleteButton.setEnabled(isEnabled);
				}
				if (editButton != null) {
					editButton.setEnabled(isEnabled);
				}
			}
		});
	}		

	/**
	 * Shares the selected video through a send intent.
	 * This method is called when the builds are before API version 14 / ICE CREAM SANDWICH
	 */
	private void uploadSelectedVideo_deprecated() {

		File file = getSelectedFile();
		if(file != null) {
			// The shared URI carries no file name, so the selection is recorded in the model
			// before the chooser opens.
			StopMotionMovieFileModel.getInstance().setCurrentlySelectedMovie(file);
		
			Intent i = new Intent();
		    Uri u = getStopMotionContentProviderUri();
		    i.setAction(Intent.ACTION_SEND);
		    i.putExtra(Intent.EXTRA_STREAM, u);
		    i.setType("video/*");
		    try {
		    	startActivity(Intent.createChooser(i, getString(R.string.uploadIntentChooser)));
		    } catch (ActivityNotFoundException ex) {
		    	Toast.makeText(this, "Sorry - Upload Service Not Found.", Toast.LENGTH_SHORT).show();
		    }
		}
	}
	
	/**
	 * Transcodes the selected video into a .webm file in the movie export
	 * directory. This should only be called when the
	 * builds are > = API 14 / Android 4.0, Ice Cream Sandwich
	 */
	private void uploadSelectedVideo() {
		
		// Buttons stay disabled until onTranscodeComplete runs, or until the catch below
		// re-enables them on failure.
		setButtonsEnabled(false);
		Thread t = new Thread() {
			public void run() {
				try {
					File inputFile = getSelectedFile();
					File movieDirectory = StopMotionMovieFileModel.getInstance().getMovieExportDirectory();
					
					// The name is cut at its first dot, so "clip.01.mp4" becomes "clip.webm". A
					// name with no dot, or no selection at all, throws an exception that the catch
					// handles.
					String newName = inputFile.getName().substring(0, inputFile.getName().indexOf('.')) + ".webm";
					File outputFile = new File(movieDirectory, newName);
					Transcoder.transcode(AbstractStopMotionActivity.this, inputFile.getPath(), outputFile.getPath(),
							parentClass);
				} catch (Exception e) {
					e.printStackTrace();
					// If this fails re-enable the buttons
					setButtonsEnabled(true);
				}
			}
		};

		// Start the transcoding on a separate thread.
		t.start();
	}
}
