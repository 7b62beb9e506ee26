package com.galnorex.stopmotion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera: Robolectric's camera, whose pictures are real JPEGs of the picture size
 * that is set and which, like a device's, takes none while its preview is stopped; it tells which
 * camera is showing its preview.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	private static volatile Camera inPreview = null;
	private static volatile int previewStarts = 0;
	private static int pictures = 0;

	@RealObject
	private Camera camera;

	static Camera inPreview() {
		return inPreview;
	}

	static int previewStarts() {
		return previewStarts;
	}

	@Override
	@Implementation
	protected void startPreview() {
		super.startPreview();
		inPreview = camera;
		previewStarts++;
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (!isPreviewing()) {
			throw new RuntimeException("takePicture failed: the preview is not running");
		}
		if (shutter != null) {
			shutter.onShutter();
		}
		Camera.Size size = camera.getParameters().getPictureSize();
		if (jpeg != null) {
			jpeg.onPictureTaken(Phone.jpeg(size.width, size.height, ++pictures), camera);
		}
	}
}
