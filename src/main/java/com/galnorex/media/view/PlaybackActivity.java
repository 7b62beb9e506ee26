/*
 * Plays back the movie file named by the launching intent in a PlaybackView, with a seek bar.
 * Playback starts in onStart and is stopped and closed in onPause, after which the activity
 * finishes.
 */
package com.galnorex.media.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnorex.media.R;
import com.galnorex.media.model.CommonResources;

import java.io.File;

public class PlaybackActivity extends Activity {

	/** File to playback. */
	private File file = null;
	/** PlaybackView for this activity. */
	private PlaybackView playbackView = null;
	/** Seek bar to position the video. */
	private SeekBar seekBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		playbackView = (PlaybackView)findViewById(R.id.playbackView);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		String filename = getIntent().getStringExtra(CommonResources.FILENAME_PROPERTY);
		if (filename == null) {
			finish();
			return;
		}
		file = new File(filename);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// A failure to open or start only shows a toast; the activity stays open.
			playbackView.start(file, seekBar);
		} catch (Exception e) {
			Toast.makeText(this, "Error: PlaybackActivity.onStart", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			playbackView.close();
		} catch (Exception e) {
			Toast.makeText(this, "Error: PlaybackActivity.onPause", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Because the activity finishes on every pause, playback is never resumed; a new launch
		// builds a fresh view and playback thread.
		finish();
	}
}
