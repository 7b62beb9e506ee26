package com.galnorex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.MOVReader;
import com.galnorex.media.R;

import java.io.File;

/**
 * Draws each frame of a movie onto the surface from a background thread, looping at the movie's
 * frame rate and keeping the seek bar on the current frame.
 */
public class PlaybackView extends SurfaceView implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

	/** Animation thread that grabs the video frames. */
	private AnimationThread animationThread = null;
	/** Allow drawing on the surface. */
	private SurfaceHolder surfaceHolder = null;
	/** The MOV Reader that reads the video file. */
	private MOVReader movReader = null;
	/** Media properties of the current movie file. */
	private MediaProperties mediaProperties = null;
	/** Seek bar to position the video. */
	private SeekBar seekBar = null;
	/** Indication of whether the playback has started. Set by start, cleared by close. */
	private volatile boolean isStarted = false;
	/** Indication of whether the surface has been created. */
	private volatile boolean isSurfaceCreated = false;
	/** Current frame to draw. */
	private int currentFrame = -1;
	
	class AnimationThread extends Thread {
		/** Bitmap to draw on the canvas. */
		private Bitmap bitmap = null;
		/** Data for each frame. */
		private byte[] data = null;
		/** Counter to measure the current running time. */
		private long currentTime = 0;
		/** Delta to adjust the total elapsed time with the desired time. */
		private long delta = 0;
		/** Optimizations for decoding / resizing. */
		private BitmapFactory.Options options = null;
		/** Counter to monitor whether the device lags behind the video playback. */
		private int lagMonitor = 0;
		/** Indication of whether the user has been notified that the device is lagging behind. */
		private boolean lagNotified = false;

		public AnimationThread() {
			options = new BitmapFactory.Options();
		}
		
		/**
		 * Only clears the flag; the loop stops after the frame in progress.
		 */
		public void finish() {
			isStarted = false;
		}
		
		public void run() {
			// Polls every 100 ms until surfaceCreated sets the flag, or until close stops playback.
			while (!isSurfaceCreated && isStarted) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			MediaProperties mediaProperties = movReader.getMediaProperties();
			int frameCount = mediaProperties.getSampleCount();
			if (frameCount > 0) {
				int frameRate = mediaProperties.getFrameRate();
				// Frame period in whole milliseconds, e.g. 25 fps gives 40 ms and 30 fps gives 33
				// ms.
				int frameRateMilliseconds = 1000 / frameRate;
				
				// Decode wide movies at a quarter of their size
				if (mediaProperties.getWidth() > 600) {
					// A sample size of 4 decodes each dimension at a quarter, e.g. 1280x720
					// becomes 320x180.
					options.inSampleSize = 4;
				}
				double aspectRatio = (double)mediaProperties.getWidth() / mediaProperties.getHeight();

				Rect viewRectangle = new Rect();
				PlaybackView.this.getDrawingRect(viewRectangle);
				// Width is the view height times the aspect ratio, centred horizontally. E.g. a
				// 800x480 view and a 640x480 movie give width 640, left 80, right 720. Left is
				// clamped to 0.
				int right = (int)(viewRectangle.bottom * aspectRatio);
				int left = (viewRectangle.right - right) / 2;
				if (left < 0) {
					left = 0;
				}
				right += left;
				Rect frameRectangle = new Rect(left, viewRectangle.top, right, viewRectangle.bottom);
				
				while (isStarted) {
					currentTime = System.currentTimeMillis();
					Canvas canvas = null;
					try {
						// A null canvas skips the frame and the sleep and tries again.
						canvas = surfaceHolder.lockCanvas(null);
						if (canvas == null) {
							continue;
						}
						synchronized (surfaceHolder) {
							// currentFrame starts at -1, so the first frame drawn is 0; after the
							// last frame it wraps to 0.
							if (++currentFrame >= frameCount) {
								currentFrame = 0;
							}
							data = movReader.getFrame(currentFrame);

							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
							
							// Handle any scaling and centering
							canvas.drawBitmap(bitmap, null, frameRectangle, null);
							// Views are touched only on the UI thread; the runnable reads
							// currentFrame when it runs, which may be later.
							post(new Runnable() {
								public void run() {
									seekBar.setProgress(currentFrame);
								}
							});
							// A new bitmap is decoded each frame, so each is recycled once drawn.
							bitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any read or decode error ends playback.
						break;
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
					
					// Sleep
					if (isStarted) {
						try {
							// Adjust the time to sleep to compensate for the time to draw
							// Accounts for playing back at the correct frame rate
							delta = frameRateMilliseconds - (System.currentTimeMillis() - currentTime);
							if (delta > 0) {
								Thread.sleep(delta);
							} else {
								// Late frames are counted in total, not in a row; the toast
								// appears after the eleventh, once per thread.
								if (++lagMonitor > 10) {
									if (!lagNotified) {
										lagNotified = true;
										post(new Runnable() {
											public void run() {
												Toast.makeText(PlaybackView.this.getContext(), PlaybackView.this.getContext().getText(R.string.playbackLagNotification), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}
						} catch (InterruptedException e) {
						}
					}
				}
				isStarted = false;
			} else {
				isStarted = false;
			}
		}
	}

	public PlaybackView(Context context, AttributeSet attributes) {
		super(context, attributes);
		movReader = new MOVReader();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// The single thread can be started only once, so each view plays back once.
		animationThread = new AnimationThread();
		isSurfaceCreated = false;
	}
	
	/**
	 * Start the playback.
	 * @param file The movie file to play back.
	 * @param seekBar The seek bar.
	 * @throws Exception
	 */
	public void start(File file, SeekBar seekBar) throws Exception {
		// Ignored for a null file or while playback is running.
		if (file != null && !isStarted) {
			this.seekBar = seekBar;
			movReader.open(file);
			mediaProperties = movReader.getMediaProperties();
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setIndeterminate(false);
			// Max is sampleCount minus one, so progress equals the frame index.
			seekBar.setMax(mediaProperties.getSampleCount() - 1);
			seekBar.setProgress(0);
			isStarted = true;
			animationThread.start();
		}
	}
	
	/**
	 * Close.
	 * @throws Exception
	 */
	public void close() throws Exception {
		animationThread.finish();
		// Joins until it succeeds, ignoring interrupts, so the reader is closed only after the
		// thread stops reading.
		while (true) {
			try {
				animationThread.join();
				break;
			} catch (InterruptedException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
			}
		}
		movReader.close();
	}
	
	// Seek bar listener implementation 
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Seeking takes effect on release; the next frame drawn is the one after this position.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		currentFrame = seekBar.getProgress();
	}

	// Surface holder implementation 
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
