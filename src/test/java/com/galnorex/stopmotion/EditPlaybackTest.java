/*
 * Drives the edit and playback screens under Robolectric, using movies that Phone.movie writes
 * into the per-test movie folder from PhoneTestCase. The edit tests open EditActivity either from
 * the recordings tab or straight from an intent that carries the movie path under "FILENAME". They
 * then check the preview and the fields, and what saving does to the file. The playback tests give
 * PlaybackView a PhoneScreen surface and fire its callbacks by hand. They wait on the main looper
 * with Phone.waitFor while the app draws on its own thread.
 */
package com.galnorex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnorex.format.mov.MOVReader;
import com.galnorex.media.view.EditActivity;
import com.galnorex.media.view.PlaybackActivity;
import com.galnorex.media.view.PlaybackView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class EditPlaybackTest extends PhoneTestCase {

	@Test
	public void editShowsTheMiddleFrameAndSavesTheNewFrameRateAndName() throws Exception {
		Phone.movie(new File(movieDirectory, "clip.mov"), 10, 320, 240, 5);
		StopMotion stopMotion = openRecordings();
		stopMotion.findViewById(R.id.editButton).performClick();
		// The edit screen is started for a result, and this intent is kept so the result can be
		// handed back to StopMotion at the end.
		Intent intent = shadowOf(stopMotion).getNextStartedActivityForResult().intent;
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

		Bitmap preview = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
		// the middle frame's square runs from x 20 to 100, frame 0's from 0 to 80
		int outside = preview.getPixel(10, 120);
		// With 5 frames the middle one is seed 2, so Phone.jpeg puts an 80-wide square at x 20 and
		// y 60 to 180. Here x 10 is white but lies inside frame 0's square, and x 90 is the
		// reverse, so the pair passes only for the middle frame.
		int inside = preview.getPixel(90, 120);
		// White keeps red and blue near 255 after JPEG loss. Seed 2's hue of 2/7 is a green with
		// no blue, so the inside pixel falls well under 150.
		assertTrue(Integer.toHexString(outside), Math.min(Color.red(outside), Color.blue(outside)) > 220);
		assertTrue(Integer.toHexString(inside), Math.min(Color.red(inside), Color.blue(inside)) < 150);
		assertEquals("320x240", ((TextView) edit.findViewById(R.id.qualityTextView)).getText().toString());
		Spinner frameRate = edit.findViewById(R.id.editFpsSpinner);
		assertEquals(10, frameRate.getSelectedItem());
		EditText name = edit.findViewById(R.id.renameEditText);
		assertEquals("clip", name.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
		// Phone.isOpen looks through this process's open descriptors, so a reader that the preview
		// kept open would show up here.
		assertFalse("the preview left the movie open", Phone.isOpen(new File(movieDirectory, "clip.mov")));

		// The rate spinner counts from 1, so position 3 is 4 fps, which is the rate read back from
		// the saved file below.
		frameRate.setSelection(3);
		name.setText("holiday");
		edit.findViewById(R.id.saveButton).performClick();
		assertTrue(edit.isFinishing());
		// Returns the finished edit's result to the recordings screen, which must then list the
		// renamed file.
		shadowOf(stopMotion).receiveResult(intent, Activity.RESULT_CANCELED, null);

		File renamed = new File(movieDirectory, "holiday.mov");
		assertEquals(Arrays.asList("holiday.mov"), Arrays.asList(movieDirectory.list()));
		assertEquals(renamed, ((ListView) stopMotion.findViewById(R.id.videoListView)).getAdapter().getItem(0));
		MOVReader reader = new MOVReader();
		reader.open(renamed);
		assertEquals(4, reader.getMediaProperties().getFrameRate());
		// All 5 frames must survive the rename and the new rate.
		assertEquals(5, reader.getMediaProperties().getSampleCount());
		reader.close();
	}

	@Test
	public void renameFieldDropsWhatAFileNameCannotHold() throws Exception {
		File movie = Phone.movie(new File(movieDirectory, "clip.mov"), 10, 32, 24, 1);
		// Built straight from an intent holding the path, without going through the recordings
		// tab.
		Intent intent = new Intent().putExtra("FILENAME", movie.getAbsolutePath());
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		EditText name = edit.findViewById(R.id.renameEditText);

		name.setText("day/one:two");
		// Slash and colon are stripped as they are typed, while the spaces and hyphens below are
		// kept.
		assertEquals("dayonetwo", name.getText().toString());
		name.setText("day one-2");
		assertEquals("day one-2", name.getText().toString());
	}

	@Test
	public void playbackDrawsTheFramesInTurnAtTheMovieRate() throws Exception {
		Phone.movie(new File(movieDirectory, "clip.mov"), 20, 160, 120, 4);
		StopMotion stopMotion = openRecordings();
		stopMotion.findViewById(R.id.playButton).performClick();
		Intent intent = shadowOf(stopMotion).getNextStartedActivity();
		// Sets portrait or landscape as the manifest asks, before the activity is built, so it
		// gets the layout for that orientation.
		Phone.turnFor(intent);
		ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
		SeekBar seekBar = playback.get().findViewById(R.id.seekBar);
		PlaybackView playbackView = playback.get().findViewById(R.id.playbackView);
		PhoneScreen.Surface screen = (PhoneScreen.Surface) playbackView.getHolder();
		// Four frames give seek positions 0 to 3.
		assertEquals(3, seekBar.getMax());

		// The clock starts before the surface exists, since creating the surface is what starts
		// playback.
		long start = System.currentTimeMillis();
		screen.create();
		Set<Integer> shown = new TreeSet<Integer>();
		// Progress is sampled on every pass, so the set records which frames the seek bar passed
		// through while 8 frames were posted.
		Phone.waitFor("two rounds of the frames", () -> {
			shown.add(seekBar.getProgress());
			return screen.framesPosted >= 8;
		});
		long elapsed = System.currentTimeMillis() - start;
		assertEquals("[0, 1, 2, 3]", shown.toString());
		// 8 frames at 20 fps leave 7 gaps of 50 ms between the first and the last, so at least 350
		// ms.
		assertTrue("8 frames at 20 fps took " + elapsed + " ms", elapsed >= 7 * 50);
		playback.pause();
		assertTrue(playback.get().isFinishing());
		// The screen bitmap starts all zero, so any drawing makes it differ from a fresh bitmap of
		// the same size.
		assertFalse(screen.bitmap.sameAs(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void playbackLeftBeforeItsSurfaceIsShownStops() throws Exception {
		File movie = Phone.movie(new File(movieDirectory, "clip.mov"), 20, 160, 120, 4);
		Intent intent = new Intent().putExtra("FILENAME", movie.getAbsolutePath());
		// The surface callbacks are never fired here, so playback is closed before it ever had a
		// surface.
		ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
		PlaybackView playbackView = playback.get().findViewById(R.id.playbackView);
		// closed as onPause closes it, but on another thread, so that a close that never returns
		// fails the test
		Thread closing = new Thread(() -> {
			try {
				playbackView.close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		closing.start();
		Phone.waitFor("the playback to stop", () -> !closing.isAlive());
		playback.pause();
		assertTrue(playback.get().isFinishing());
	}
}
