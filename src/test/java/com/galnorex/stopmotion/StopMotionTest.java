/*
 * Covers the main StopMotion activity: the capture tab's spinners and saved settings, the
 * recordings list and deleting from it, the options menu, and the content provider that serves the
 * selected movie. Movies here are zero-filled files written by file(), since only their names and
 * sizes matter. Each test starts from the empty movie folder that PhoneTestCase prepares.
 */
package com.galnorex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnorex.media.model.CommonResources;
import com.galnorex.stopmotion.model.StopMotionContentProvider;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class StopMotionTest extends PhoneTestCase {

	@Test
	public void startsWithBothTabsAndTheSavedSettingsAndSavesThemOnPause() {
		// The preferences are written through the built but not yet created activity, so onCreate
		// finds them when setup runs.
		ActivityController<StopMotion> controller = Robolectric.buildActivity(StopMotion.class);
		SharedPreferences preferences = controller.get().getPreferences(Activity.MODE_PRIVATE);
		preferences.edit().putInt("frameRate", 5).putInt("qualitySpinnerIndex", 1).putInt("overlayType", 2).commit();
		StopMotion stopMotion = controller.setup().get();

		TabHost tabHost = stopMotion.getTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);
		assertEquals("Capture", shadowOf(tabs.getSpecByTag("tab_main")).getIndicatorLabel());
		assertEquals("Recordings", shadowOf(tabs.getSpecByTag("tab_recordings")).getIndicatorLabel());
		assertEquals("tab_main", tabHost.getCurrentTabTag());
		Spinner frameRate = stopMotion.findViewById(R.id.frameRateSpinner);
		Spinner quality = stopMotion.findViewById(R.id.qualitySpinner);
		Spinner overlay = stopMotion.findViewById(R.id.overlaySpinner);
		// The rate is stored as the rate itself, 5, not as a spinner position.
		assertEquals(5, frameRate.getSelectedItem());
		assertEquals("640x480", quality.getSelectedItem().toString());
		// Overlay type 2 selects Onion-Skin at position 1, and Grid at position 0 is saved back as
		// 1, so the stored type is the position plus one.
		assertEquals(CommonResources.OVERLAY_TYPE.ONION_SKIN_OVERLAY, overlay.getSelectedItem());

		// Position 11 is 12 fps, since the list runs from 1.
		frameRate.setSelection(11);
		quality.setSelection(3);
		overlay.setSelection(0);
		// Pausing is what writes the settings.
		controller.pause();

		assertEquals(12, preferences.getInt("frameRate", 0));
		assertEquals(3, preferences.getInt("qualitySpinnerIndex", 0));
		assertEquals(1, preferences.getInt("overlayType", 0));
	}

	@Test
	public void captureTabOffersTheCameraSizesAndShowsTheSpaceLeft() {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);

		Spinner quality = stopMotion.findViewById(R.id.qualitySpinner);
		assertEquals(Arrays.asList("320x240", "640x480", "800x600", "352x288", "176x144"), items(quality.getAdapter()));
		// With no saved setting, position 2, which is 800x600, is chosen.
		assertEquals(2, quality.getSelectedItemPosition());
		Spinner overlay = stopMotion.findViewById(R.id.overlaySpinner);
		assertEquals(Arrays.asList("Grid", "Onion-Skin", "None"), items(overlay.getAdapter()));
		assertEquals("None", overlay.getSelectedItem().toString());
		Spinner frameRate = stopMotion.findViewById(R.id.frameRateSpinner);
		assertEquals(30, frameRate.getAdapter().getCount());
		assertEquals(10, frameRate.getSelectedItem());
		TextView remainingSpace = stopMotion.findViewById(R.id.remainingSpaceTextView);
		// The card registers 65536 free blocks, which at Robolectric's 4096-byte block size is 256
		// MB.
		assertEquals("Space left: 256MB", remainingSpace.getText().toString());
	}

	@Test
	public void recordingsTabListsTheMoviesSortedWithTheirSizes() throws IOException {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		ListView list = stopMotion.findViewById(R.id.videoListView);
		View emptyView = stopMotion.findViewById(R.id.emptyView);

		stopMotion.getTabHost().setCurrentTabByTag("tab_recordings");
		assertEquals(View.VISIBLE, emptyView.getVisibility());

		// These files are made after the list was first filled, and leaving the tab and coming
		// back reloads it.
		file("b.mov", 2048);
		file("c.mov", 3 * 1024 * 1024);
		file("a.mov", 10);
		stopMotion.getTabHost().setCurrentTabByTag("tab_main");
		stopMotion.getTabHost().setCurrentTabByTag("tab_recordings");

		assertEquals(View.GONE, emptyView.getVisibility());
		// Rows come sorted by name, with sizes in steps of 1024: 10 bytes stay bytes, 2048 becomes
		// 2kB and 3145728 becomes 3MB.
		assertEquals(Arrays.asList("a.mov 10b", "b.mov 2kB", "c.mov 3MB"), Phone.rows(list));
		// The first row is selected after a load.
		assertEquals(new File(movieDirectory, "a.mov"), stopMotion.getSelectedFile());
	}

	@Test
	public void deleteRemovesTheSelectedMovieOnlyAfterYes() throws IOException {
		File a = file("a.mov", 10);
		file("b.mov", 10);
		StopMotion stopMotion = openRecordings();

		stopMotion.findViewById(R.id.deleteButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the selected movie, which is the first row.
		assertEquals("Delete a.mov?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering no leaves the file in place.
		assertTrue(a.exists());

		stopMotion.findViewById(R.id.deleteButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.exists());
		// Answering yes deletes the file and the list drops its row.
		assertEquals(Arrays.asList("b.mov 10b"), Phone.rows((ListView) stopMotion.findViewById(R.id.videoListView)));
	}

	@Test
	public void optionsMenuItemsOpenWhatTheyName() {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		RoboMenu menu = new RoboMenu(stopMotion);
		stopMotion.onCreateOptionsMenu(menu);
		// getItem counts by position, while findItem below looks items up by id.
		assertEquals("Version 1.0", menu.getItem(0).getTitle().toString());
		assertEquals(5, menu.size());

		// Each selection is checked against the next intent started, so these calls must stay in
		// step with the calls to nextStarted.
		stopMotion.onOptionsItemSelected(menu.findItem(2));
		assertEquals("http://www.studio.example/news/?cat=8", nextStarted(stopMotion).getDataString());
		stopMotion.onOptionsItemSelected(menu.findItem(5));
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, nextStarted(stopMotion).getData());
		stopMotion.onOptionsItemSelected(menu.findItem(1));
		// The mail intent comes wrapped inside a chooser as its extra intent.
		Intent email = nextStarted(stopMotion).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("suggestions@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		stopMotion.onOptionsItemSelected(menu.findItem(0));
		assertEquals("http://www.studio.example/stopmotion/help.html", nextStarted(stopMotion).getDataString());
		stopMotion.onOptionsItemSelected(menu.findItem(4));
		// The about item opens a dialog instead of starting an activity.
		assertEquals("About Stop Motion", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void contentProviderServesTheSelectedMovie() throws IOException {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		File movie = file("shared.mov", 1500);
		// The provider serves whatever the shared model has selected, not what the list shows.
		StopMotionMovieFileModel.getInstance().setCurrentlySelectedMovie(movie);

		Cursor cursor = stopMotion.getContentResolver().query(StopMotionContentProvider.CONTENT_URI, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("shared.mov", cursor.getString(cursor.getColumnIndex("_display_name")));
		assertEquals(1500, cursor.getInt(cursor.getColumnIndex("_size")));
		ParcelFileDescriptor descriptor = stopMotion.getContentResolver().openFileDescriptor(StopMotionContentProvider.CONTENT_URI, "r");
		try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
			// Compared as text so that a mismatch prints the bytes.
			assertEquals(Arrays.toString(Files.readAllBytes(movie.toPath())), Arrays.toString(in.readAllBytes()));
		}

		StopMotionMovieFileModel.getInstance().setCurrentlySelectedMovie(null);
		// Clearing the selection leaves the provider with no row to return and no file to open.
		assertNull(stopMotion.getContentResolver().query(StopMotionContentProvider.CONTENT_URI, null, null, null, null));
		try {
			stopMotion.getContentResolver().openFileDescriptor(StopMotionContentProvider.CONTENT_URI, "r");
			fail("no movie is selected");
		} catch (FileNotFoundException expected) {
		}
	}

	/**
	 * Writes length zero bytes; callers rely only on the name and the size.
	 */
	private File file(String name, int length) throws IOException {
		File file = new File(movieDirectory, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[length]);
		}
		return file;
	}

	private static java.util.List<String> items(Adapter adapter) {
		java.util.List<String> items = new java.util.ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are compared by their toString, as the spinners hold more than plain strings.
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/**
	 * Each call removes the intent it returns, so repeated calls step through the started
	 * activities in order.
	 */
	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
