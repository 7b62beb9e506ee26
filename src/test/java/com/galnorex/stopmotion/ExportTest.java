/*
 * Checks exporting a movie from the recordings tab: the confirmation dialog, the buttons being
 * disabled while the export runs, the TranscoderService the app starts, its notifications and the
 * WebM file in the export folder. Robolectric does not run started services by itself. So
 * confirmExport picks up the started intent and runs the service on the test thread, and the
 * notification manager's shadow then shows what the service posted.
 */
package com.galnorex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.galnorex.control.TranscoderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportTest extends PhoneTestCase {

	@Test
	public void exportWritesAWebMFileAndPostsTheCompletion() throws Exception {
		Phone.movie(new File(movieDirectory, "clip.mov"), 5, 64, 48, 3);
		StopMotion stopMotion = openRecordings();
		Button export = stopMotion.findViewById(R.id.uploadButton);
		// The upload button is labelled for export.
		assertEquals("Export", export.getText().toString());

		IntentServiceController<TranscoderService> service = confirmExport(stopMotion);
		// the progress notification was shown in the foreground, then taken down
		assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertEquals(Arrays.asList("Export complete"), notificationTitles());
		// Delete, edit and export are enabled again once the service has finished.
		assertEquals(Arrays.asList(true, true, true), buttonsEnabled(stopMotion));

		byte[] webm = Files.readAllBytes(new File(exportDirectory, "clip.webm").toPath());
		// A %x conversion of a negative byte adds 256, so each byte prints as exactly two hex
		// digits. The first four bytes must match the header a WebM file starts with.
		assertEquals("1a45dfa3", String.format("%02x%02x%02x%02x", webm[0], webm[1], webm[2], webm[3]));
		// ISO-8859-1 maps each byte to one character, so the codec name can be found in the binary
		// data.
		assertTrue(new String(webm, StandardCharsets.ISO_8859_1).contains("V_VP8"));
	}

	@Test
	public void cancelStartsNothingAndAMissingMoviePostsTheError() throws Exception {
		File movie = Phone.movie(new File(movieDirectory, "clip.mov"), 5, 64, 48, 1);
		StopMotion stopMotion = openRecordings();

		stopMotion.findViewById(R.id.uploadButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Gives any export started off the main thread time to show up before the test checks that
		// none was started.
		Thread.sleep(200);
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());

		// With the movie gone the service has nothing to read, so it must post a failure and write
		// no file.
		movie.delete();
		confirmExport(stopMotion);
		assertEquals(Arrays.asList("Export failed"), notificationTitles());
		assertEquals(Arrays.asList(true, true, true), buttonsEnabled(stopMotion));
		assertEquals(0, exportDirectory.list().length);
	}

	/**
	 * Presses export and OK, checks that the buttons are disabled while the export runs, and runs
	 * the service that the app started, as the system would.
	 */
	private IntentServiceController<TranscoderService> confirmExport(StopMotion stopMotion) throws InterruptedException {
		stopMotion.findViewById(R.id.uploadButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Export", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Application application = RuntimeEnvironment.getApplication();
		List<Intent> started = new ArrayList<Intent>();
		// The add runs only for a non-null intent and returns true. So the wait ends on the first
		// started service and keeps its intent in a list, which the lambda can change where a
		// local variable could not be assigned.
		Phone.waitFor("the export service to start", () -> {
			Intent intent = shadowOf(application).getNextStartedService();
			return intent != null && started.add(intent);
		});
		// Checked before the service runs, while the export is still pending.
		assertEquals(Arrays.asList(false, false, false), buttonsEnabled(stopMotion));
		// handleIntent runs the service's work at once, on the test thread.
		IntentServiceController<TranscoderService> service = Robolectric.buildIntentService(TranscoderService.class,
				started.get(0)).create().handleIntent();
		// Runs what the service posted back to the main thread, such as the button updates checked
		// by the callers.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private static List<Boolean> buttonsEnabled(StopMotion stopMotion) {
		return Arrays.asList(stopMotion.findViewById(R.id.deleteButton).isEnabled(),
				stopMotion.findViewById(R.id.editButton).isEnabled(),
				stopMotion.findViewById(R.id.uploadButton).isEnabled());
	}

	private static List<String> notificationTitles() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> titles = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			titles.add(titleOf(notification));
		}
		return titles;
	}

	private static String titleOf(Notification notification) {
		// Reads the title that the notification stored in its extras.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
