package com.galnorex.media.model.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera settings read through the parameters API that came with API level 5 (Eclair).
 */
public class EclairCameraSettings {

	/**
	 * Opens the camera for the read and releases it after, so that the capture view can open it
	 * later.
	 * 
	 * @return the picture sizes the camera supports
	 */
	public static List<Camera.Size> getSupportedCameraSizes() {
		Camera camera = Camera.open();
		try {
			return camera.getParameters().getSupportedPictureSizes();
		} finally {
			camera.release();
		}
	}
}
