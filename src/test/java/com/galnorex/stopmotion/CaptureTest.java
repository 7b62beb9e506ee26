package com.galnorex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.MOVReader;
import com.galnorex.media.model.CommonResources;
import com.galnorex.media.model.SettingsBean;
import com.galnorex.stopmotion.view.CaptureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class CaptureTest extends PhoneTestCase {

	@Test
	public void touchesWriteScaledFramesAndSaveShowsTheMovieOnTheRecordingsTab() throws Exception {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		((Spinner) stopMotion.findViewById(R.id.qualitySpinner)).setSelection(3); // 352x288 from 640x480
		((Spinner) stopMotion.findViewById(R.id.frameRateSpinner)).setSelection(7);
		stopMotion.findViewById(R.id.startButton).performClick();
		Intent intent = shadowOf(stopMotion).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());

		Phone.turnFor(intent);
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		CaptureView captureView = capture.get().findViewById(R.id.captureView);
		View grid = capture.get().findViewById(R.id.gridOverlayView);
		View save = capture.get().findViewById(R.id.saveButton);
		Phone.waitFor("the layout", () -> captureView.getHeight() > 0);
		assertEquals(Arrays.asList(captureView.getWidth(), captureView.getHeight()), Arrays.asList(grid.getWidth(), grid.getHeight()));
		int[] saveAt = new int[2];
		save.getLocationInWindow(saveAt);
		assertTrue(save.getWidth() > 0 && saveAt[0] + save.getWidth() <= capture.get().getWindow().getDecorView().getWidth());
		((PhoneScreen.Surface) captureView.getHolder()).create();
		takeFrame(captureView, new byte[640 * 480 * 3 / 2]);
		takeFrame(captureView, new byte[640 * 480 * 3 / 2]);
		save.performClick();
		Phone.waitFor("the movie to be saved", () -> capture.get().isFinishing());
		shadowOf(stopMotion).receiveResult(intent, Activity.RESULT_CANCELED, null);

		assertEquals("tab_recordings", stopMotion.getTabHost().getCurrentTabTag());
		ListView list = stopMotion.findViewById(R.id.videoListView);
		File movie = new File(movieDirectory, "new.mov");
		assertEquals(Arrays.asList(movie), Arrays.asList(list.getAdapter().getItem(0)));
		MOVReader reader = new MOVReader();
		reader.open(movie);
		MediaProperties properties = reader.getMediaProperties();
		assertEquals(Arrays.asList(2, 8, 352, 288), Arrays.asList(properties.getSampleCount(),
				properties.getFrameRate(), properties.getWidth(), properties.getHeight()));
		BufferedImage frame = ImageIO.read(new ByteArrayInputStream(reader.getFrame(1)));
		assertEquals(352, frame.getWidth());
		assertEquals(288, frame.getHeight());
		reader.close();
	}

	@Test
	public void noFrameIsWrittenWhenSpaceIsShort() throws Exception {
		ActivityController<CaptureActivity> capture = startCapture(Robolectric.setupActivity(StopMotion.class));
		CaptureView captureView = capture.get().findViewById(R.id.captureView);
		ShadowStatFs.registerStats(movieDirectory.getParentFile(), Phone.FREE_BLOCKS, 100, 100);

		takeFrame(captureView, new byte[320 * 240 * 3 / 2]);
		assertEquals("Out of space: the frame was not saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, framesSavedOnPause(capture));
	}

	@Test
	public void aTouchAfterAFailedOpenOrPictureStillCaptures() throws Exception {
		ActivityController<CaptureActivity> capture = startCapture(openRecordings());
		CaptureView captureView = capture.get().findViewById(R.id.captureView);
		Camera camera = PhoneCamera.inPreview();
		PhoneCamera phoneCamera = Shadow.extract(camera);
		phoneCamera.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);

		// the SD card is out, so the movie cannot be opened
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Phone.waitFor("the failed capture", () -> {
			captureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return ShadowToast.shownToastCount() > 0;
		});
		assertEquals("Could not take the picture.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the camera refuses the picture once its preview has stopped
		Phone.waitFor("the focus request", () -> {
			captureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return phoneCamera.hasRequestedAutoFocus();
		});
		camera.stopPreview();
		phoneCamera.invokeAutoFocusCallback(true, camera);
		Phone.waitFor("the refused picture", () -> ShadowToast.shownToastCount() > 1);

		camera.startPreview();
		takeFrame(captureView, new byte[320 * 240 * 3 / 2]);
		assertEquals(1, framesSavedOnPause(capture));
	}

	@Test
	public void overlayFollowsTheSavedSettingAndTheMenu() {
		SettingsBean.getInstance().setOverlayType(CommonResources.OVERLAY_TYPE.GRID_OVERLAY);
		CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
		View grid = capture.findViewById(R.id.gridOverlayView);
		View onionSkin = capture.findViewById(R.id.onionSkinView);
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(grid.getVisibility(), onionSkin.getVisibility()));

		RoboMenu menu = new RoboMenu(capture);
		capture.onCreateOptionsMenu(menu);
		capture.onOptionsItemSelected(menu.getItem(1));
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Arrays.asList(grid.getVisibility(), onionSkin.getVisibility()));
		capture.onOptionsItemSelected(menu.getItem(0));
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(grid.getVisibility(), onionSkin.getVisibility()));
		capture.onOptionsItemSelected(menu.getItem(2));
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), Arrays.asList(grid.getVisibility(), onionSkin.getVisibility()));
	}

	@Test
	public void onionSkinShowsThePreviewFrameAtHalfOpacity() throws Exception {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		((Spinner) stopMotion.findViewById(R.id.overlaySpinner)).setSelection(1);
		CaptureActivity capture = startCapture(stopMotion).get();
		CaptureView captureView = capture.findViewById(R.id.captureView);
		takeFrame(captureView, new byte[320 * 240 * 3 / 2]);

		// a red preview frame: Y 82, then V 240, U 90 pairs
		byte[] red = new byte[320 * 240 * 3 / 2];
		Arrays.fill(red, 0, 320 * 240, (byte) 82);
		for (int i = 320 * 240; i < red.length; i += 2) {
			red[i] = (byte) 240;
			red[i + 1] = (byte) 90;
		}
		View onionSkin = capture.findViewById(R.id.onionSkinView);
		Bitmap drawn = Bitmap.createBitmap(onionSkin.getWidth(), onionSkin.getHeight(), Bitmap.Config.ARGB_8888);
		shadowOf(PhoneCamera.inPreview()).invokePreviewCallback(red);
		Phone.waitFor("the onion skin", () -> {
			drawn.eraseColor(Color.TRANSPARENT);
			onionSkin.draw(new Canvas(drawn));
			return Color.alpha(drawn.getPixel(10, 10)) == 128;
		});
		int pixel = drawn.getPixel(10, 10);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}

	/**
	 * Presses Ready at 320x240 and shows the capture screen's surface.
	 */
	private static ActivityController<CaptureActivity> startCapture(StopMotion stopMotion) {
		((Spinner) stopMotion.findViewById(R.id.qualitySpinner)).setSelection(0); // 320x240
		stopMotion.findViewById(R.id.startButton).performClick();
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
				shadowOf(stopMotion).getNextStartedActivityForResult().intent).setup();
		((PhoneScreen.Surface) ((CaptureView) capture.get().findViewById(R.id.captureView)).getHolder()).create();
		return capture;
	}

	/**
	 * Pauses the capture screen, which saves its movie, and reads how many frames the movie holds.
	 */
	private int framesSavedOnPause(ActivityController<CaptureActivity> capture) throws Exception {
		capture.pause();
		MOVReader reader = new MOVReader();
		reader.open(new File(movieDirectory, "new.mov"));
		int frames = reader.getMediaProperties().getSampleCount();
		reader.close();
		return frames;
	}

	/**
	 * Shows a preview frame, touches the view until it focuses, then lets the camera take the
	 * picture and waits until the preview starts again.
	 */
	private static void takeFrame(CaptureView captureView, byte[] previewFrame) throws InterruptedException {
		Camera camera = PhoneCamera.inPreview();
		PhoneCamera phoneCamera = Shadow.extract(camera);
		int previewStarts = PhoneCamera.previewStarts();
		phoneCamera.invokePreviewCallback(previewFrame);
		Phone.waitFor("the focus request", () -> {
			captureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return phoneCamera.hasRequestedAutoFocus();
		});
		phoneCamera.invokeAutoFocusCallback(true, camera);
		Phone.waitFor("the frame to be written", () -> PhoneCamera.previewStarts() > previewStarts);
	}
}
