package com.galnorex.stopmotion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's screen behind a SurfaceView: its holder hands out a canvas on a bitmap and counts
 * the frames posted to it. The surface callbacks are called by the test, as the system would.
 */
@Implements(SurfaceView.class)
public class PhoneScreen extends ShadowSurfaceView {
	private final Surface surface = new Surface();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return surface;
	}

	public static class Surface extends FakeSurfaceHolder {
		final Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		volatile int framesPosted = 0;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			framesPosted++;
		}

		void create() {
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}
}
