/*
 * Prints a text picture of the main screen instead of asserting anything. It mounts a fixed SD
 * card folder that keeps its movies between runs, then starts StopMotion. It reads each tab's
 * labels, spinners, space text and buttons off the views, and lists the recordings or, if there
 * are none, the empty text.
 */
package com.galnorex.stopmotion;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

/**
 * Starts the app on Robolectric, which plays the phone: an SD card in target/phone/sdcard with
 * free space, and Robolectric's camera. It launches StopMotion and prints what the main screen
 * shows. Run it with: mvn -q test -Dtest=StartStopMotion
 */
@RunWith(RobolectricTestRunner.class)
public class StartStopMotion {

	@Test
	public void start() {
		// A fixed folder rather than a temporary one, so movies put there are still listed on
		// later runs.
		Phone.insertSdCard(new File("target/phone/sdcard").getAbsoluteFile());
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		TabHost tabHost = stopMotion.getTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);

		StringBuilder screen = new StringBuilder("\nStop Motion\n");
		screen.append("Tabs: ").append(shadowOf(tabs.getSpecByTag("tab_main")).getIndicatorLabel()).append(" | ")
				.append(shadowOf(tabs.getSpecByTag("tab_recordings")).getIndicatorLabel()).append('\n');
		// The current tab at this point is the one shown at launch.
		screen.append("\n[").append(shadowOf(tabs.getCurrentTabSpec()).getIndicatorLabel()).append("]\n");
		spinner(screen, "Overlay", stopMotion.findViewById(R.id.overlaySpinner));
		spinner(screen, "Frame rate", stopMotion.findViewById(R.id.frameRateSpinner));
		spinner(screen, "Quality", stopMotion.findViewById(R.id.qualitySpinner));
		screen.append(((TextView) stopMotion.findViewById(R.id.remainingSpaceTextView)).getText()).append('\n');
		screen.append("(").append(((TextView) stopMotion.findViewById(R.id.startButton)).getText()).append(")\n");

		// Switching to this tab is what fills the recordings list.
		tabHost.setCurrentTabByTag("tab_recordings");
		screen.append("\n[").append(shadowOf(tabs.getCurrentTabSpec()).getIndicatorLabel()).append("]\n");
		TextView emptyView = stopMotion.findViewById(R.id.emptyView);
		// The empty text is visible only while no movie is listed, so exactly one of the two is
		// printed.
		if (emptyView.getVisibility() == View.VISIBLE) {
			screen.append(emptyView.getText()).append('\n');
		} else {
			for (String row : Phone.rows((ListView) stopMotion.findViewById(R.id.videoListView))) {
				screen.append("  ").append(row).append('\n');
			}
		}
		for (int id : new int[] { R.id.deleteButton, R.id.editButton, R.id.playButton, R.id.uploadButton }) {
			screen.append("(").append(((TextView) stopMotion.findViewById(id)).getText()).append(") ");
		}
		System.out.println(screen.append('\n'));
	}

	/**
	 * Lists every item in order and puts the selected one in brackets; an overlay spinner set to
	 * its third item prints "Overlay: Grid Onion-Skin [None]".
	 */
	private static void spinner(StringBuilder screen, String label, Spinner spinner) {
		screen.append(label).append(":");
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String item = adapter.getItem(i).toString();
			screen.append(' ').append(i == spinner.getSelectedItemPosition() ? "[" + item + "]" : item);
		}
		screen.append('\n');
	}
}
