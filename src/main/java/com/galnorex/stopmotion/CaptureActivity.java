/*
 * Runs the capture screen. It wires a CaptureView to touch input, to the grid and onion-skin
 * overlays, and to a save toggle, and reports capture status through a text view and a progress
 * bar. Each touch-down starts a worker thread that captures one frame. The save button and onPause
 * both go through save(), which runs at most once per activity instance, shows the SAVING status,
 * saves the capture view, shows a toast if that fails, and then finishes the activity. Overlay
 * visibility starts from the SettingsBean overlay type and is then toggled from the options menu.
 */
package com.galnorex.stopmotion;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galnorex.media.model.CommonResources;
import com.galnorex.media.model.SettingsBean;
import com.galnorex.stopmotion.view.CaptureEventListener;
import com.galnorex.stopmotion.view.CaptureView;
import com.galnorex.stopmotion.view.GridOverlayView;
import com.galnorex.stopmotion.view.OnionSkinView;

import java.io.IOException;

public class CaptureActivity extends Activity implements View.OnClickListener, View.OnTouchListener, CaptureEventListener 
{

	// menu ids
	private final static int MENU_GRID_OVERLAY = 0;
	private final static int MENU_ONIONSKIN_OVERLAY = 1;
	private final static int MENU_NO_OVERLAY = 2;
	
	private ProgressBar progressBar;
	private TextView startStopTextView = null;
	private CaptureView captureView = null;
	private GridOverlayView gridOverlayView = null;
	private OnionSkinView onionSkinView = null;
	private ToggleButton saveButton = null;
	
	/**
	 * Set to true before saving is attempted, so a failed save is not retried and later calls from
	 * the button thread or onPause do nothing.
	 */
	private boolean hasSaved = false;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        hasSaved = false;
        
        // set background
        LinearLayout captureLayout = (LinearLayout) findViewById(R.id.captureLayout);
        int dark = getResources().getColor(android.R.color.background_dark);
        // The gradient runs bottom to top, dark then white then dark, so the layout is lightest in
        // the middle.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {dark, 0xFFFFFFFF, dark});
        captureLayout.setBackgroundDrawable(gd);
        
        
        startStopTextView = (TextView) findViewById(R.id.startStopTextView);
        
        // set the image capture
        captureView = (CaptureView) findViewById(R.id.captureView);

        // touching the capture view captures a frame
        captureView.setOnTouchListener(this);
        // Registers this activity to receive status events, which update the status text and the
        // progress bar.
        captureView.setCaptureEventListener(this);
        
        // set the grid view
        gridOverlayView = (GridOverlayView) findViewById(R.id.gridOverlayView);
        captureView.setGridOverlayView(gridOverlayView);
        
        // set the onion skin view
        onionSkinView = (OnionSkinView) findViewById(R.id.onionSkinView);
        captureView.setOnionSkinView(onionSkinView);
        
        // set the currently selected overlay as visible, and the rest to invisible
        CommonResources.OVERLAY_TYPE type = SettingsBean.getInstance().getOverlayType();
        switch(type) {
        	case GRID_OVERLAY:
        		gridOverlayView.setVisibility(View.VISIBLE);
        		onionSkinView.setVisibility(View.INVISIBLE);
        		break;
        	case ONION_SKIN_OVERLAY:
        		gridOverlayView.setVisibility(View.INVISIBLE);
        		onionSkinView.setVisibility(View.VISIBLE);
        		break;
        	// The default label falls through to NO_OVERLAY, so any other overlay type hides both
        	// overlays.
        	default:
        	case NO_OVERLAY:
        		gridOverlayView.setVisibility(View.INVISIBLE);
        		onionSkinView.setVisibility(View.INVISIBLE);
        }
        
        saveButton = (ToggleButton) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        saveButton.setEnabled(true);
        saveButton.setChecked(false);
        
        progressBar = (ProgressBar) findViewById(R.id.captureProgressBar);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		save();
	}
	
	/**
	 * Being synchronized and checking hasSaved means that when the button thread and onPause race,
	 * only the first caller saves. The saving work runs on the caller's thread, which is the UI
	 * thread when the call comes from onPause.
	 */
	private synchronized void save() {
		if (!hasSaved) {
			hasSaved = true;
			// The status update is posted through runOnUiThread, so calling it from the worker
			// thread is allowed.
			onCaptureStatusEvent(CAPTURE_STATUS.SAVING);
			try {
				captureView.save();
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(CaptureActivity.this, getString(R.string.errorSaving), Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
			// finish() is skipped when the activity is already finishing, for example when this
			// save was started from onPause during a finish.
			if (!isFinishing()) finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_GRID_OVERLAY, 0, R.string.gridMenuItem);
		menu.add(0, MENU_ONIONSKIN_OVERLAY, 0, R.string.onionskinMenuItem);
		menu.add(0, MENU_NO_OVERLAY, 0, R.string.noOverlayMenuItem);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			// Choosing grid hides the onion skin and flips the grid's visibility, so choosing it
			// twice turns the grid off again.
			case MENU_GRID_OVERLAY: 
				onionSkinView.setVisibility(View.INVISIBLE);
				switch (gridOverlayView.getVisibility()) {
					case View.VISIBLE:
						gridOverlayView.setVisibility(View.INVISIBLE);
						break;
					default:
						gridOverlayView.setVisibility(View.VISIBLE);
						break;
				}
				break;
			case MENU_ONIONSKIN_OVERLAY:
				gridOverlayView.setVisibility(View.INVISIBLE);
				switch (onionSkinView.getVisibility()) {
					case View.VISIBLE:
						onionSkinView.setVisibility(View.INVISIBLE);
						break;
					default:
						onionSkinView.setVisibility(View.VISIBLE);
						break;
				}
				break;
			// MENU_NO_OVERLAY and any unknown id hide both overlays.
			default:
				gridOverlayView.setVisibility(View.INVISIBLE);
				onionSkinView.setVisibility(View.INVISIBLE);
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		// Saving runs off the UI thread. The button is disabled by a posted runnable, which may
		// run after save() has started; repeat taps are still stopped by hasSaved.
		Thread t = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saveButton.setEnabled(false);
					}
				});
				save();
			}
		};
		t.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN starts a capture, and returning true consumes the rest of the gesture.
		// Every press starts its own thread, and a capture error is shown in a toast.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			Thread t = new Thread() {
				public void run() {
					if (captureView != null) {
						try {
							captureView.captureFrame();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CaptureActivity.this, getString(R.string.errorTakingPicture), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			};
			t.start();
		}
		return true;
	}
	
	@Override
	public void onCaptureStatusEvent(final CAPTURE_STATUS captureStatus) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// descriptionId is passed to setText as a string resource id.
				startStopTextView.setText(captureStatus.descriptionId);
				switch (captureStatus) {
					// READY hides the progress bar with GONE, which also frees its layout space.
					// Every other status shows the bar.
					case READY:
						progressBar.setVisibility(View.GONE);
						break;
					default:
						progressBar.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
	}

}
