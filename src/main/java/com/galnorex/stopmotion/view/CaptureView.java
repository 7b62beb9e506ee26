/*
 * Shows the camera preview on this surface and appends captured stills as JPEG frames to a movie
 * file. Capture runs as a state machine. The surface callbacks open the camera and start a
 * one-shot preview, and the first preview frame, handled on a new thread, applies the camera
 * settings and moves the state to READY. From there, captureFrame opens the writer on first use,
 * autofocus triggers the picture, and the JPEG is scaled if needed, written on a worker thread,
 * and the preview restarted. save closes the writer, and the view's monitor guards writer and
 * camera use between camera callbacks and worker threads.
 */
package com.galnorex.stopmotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.galnorex.format.mov.MOVWriter;
import com.galnorex.media.model.MovieFileModel;
import com.galnorex.media.model.SettingsBean;
import com.galnorex.media.view.video.RGBUtil;
import com.galnorex.stopmotion.R;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CaptureView extends SurfaceView implements SurfaceHolder.Callback, Camera.ErrorCallback, Camera.PreviewCallback, Camera.PictureCallback, Camera.ShutterCallback, Camera.AutoFocusCallback {
	/**
	 * UNINITIALIZED until the first preview, WAITING_FOR_PREVIEW from startPreview until a preview
	 * frame arrives, READY when captureFrame is accepted, and CAPTURING while focus, picture and
	 * write are in progress.
	 */
	private enum CAPTURE_STATE {UNINITIALIZED, READY, CAPTURING, WAITING_FOR_PREVIEW};
	
	private GridOverlayView gridOverlayView = null;
	private OnionSkinView onionSkinView = null;
	private CAPTURE_STATE captureState = CAPTURE_STATE.UNINITIALIZED;
	private SurfaceHolder mHolder = null;
	private Camera mCamera = null;
	private MOVWriter movWriter = null;
	/**
	 * True while movWriter is open; worker threads test it under this view's lock before writing,
	 * so a frame finishing after save is dropped rather than written to a closed writer.
	 */
	private boolean isInitialized = false;
	/**
	 * Reset by surfaceCreated so the next preview frame applies camera parameters once; it also
	 * keeps onion-skin conversion off until that has happened.
	 */
	private boolean isResolutionSet = false;
	private SettingsBean.Quality currentResolution = null;
	private Bitmap bitmap = null;
	private Bitmap scaledBitmap = null;
	private ByteArrayOutputStream baos = null;
	private BufferedOutputStream bos = null;
	private CaptureEventListener captureEventListener = null;
	private byte[] data = null;
	private byte[] previewData = null;
	private int[] previewColors = null;
	/**
	 * Last seen preview size, compared against the camera's to decide when previewColors must be
	 * reallocated.
	 */
	private int w = 0;
	private int h = 0;
	
	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		isInitialized = false;
		
		captureState = CAPTURE_STATE.UNINITIALIZED;
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are the surface type the camera preview needs on older platform versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setKeepScreenOn(true);
	}
	
	public void setCaptureEventListener(CaptureEventListener eventListener) {
		this.captureEventListener = eventListener;
	}
	
	private void fireCaptureEvent(CaptureEventListener.CAPTURE_STATUS captureStatus) {
		if(this.captureEventListener != null) {
			this.captureEventListener.onCaptureStatusEvent(captureStatus);
		}
	}

	/**
	 * Ignored unless the state is READY, so calls made before the first preview frame or while a
	 * capture is in flight do nothing. The first call after construction or save opens a new movie
	 * file, sized and timed from the current settings.
	 */
	public synchronized void captureFrame() throws Exception {
		if(mCamera == null) {
			throw new Exception("Error: Camera unavailable");
		} else {
			if(captureState == CAPTURE_STATE.READY) {
				if(!isInitialized) {
					SettingsBean settingsBean = SettingsBean.getInstance();
					currentResolution = settingsBean.getQuality();
					
					movWriter = new MOVWriter(settingsBean.getPlaybackFrameRate(), currentResolution.getWidth(), currentResolution.getHeight(), 24);
					
					File movieDirectory = StopMotionMovieFileModel.getInstance().getMovieDirectory();
					String newFilename = StopMotionMovieFileModel.getInstance().generateNewFilename();
					File outputFile = new File(movieDirectory, newFilename);
					
					movWriter.open(outputFile);
					isInitialized = true;
				}
				
				// Set once the movie file is open, so a failed open leaves the state READY.
				fireCaptureEvent(CaptureEventListener.CAPTURE_STATUS.FOCUSING);
				// CAPTURING blocks further calls until resumePreview sets WAITING_FOR_PREVIEW and
				// the next preview frame sets READY again.
				captureState = CAPTURE_STATE.CAPTURING;
				this.takePicture();
			}
		}
	}
	
	/**
	 * Does nothing if no movie is open. isInitialized is cleared first so pending writer threads
	 * skip their frame. Both stopping the preview and closing the writer are attempted even if the
	 * first fails, and any failure becomes one IOException. The preview is not restarted here.
	 */
	public synchronized void save() throws IOException {
		if(isInitialized) {
			isInitialized = false;
			boolean success = true;
			try {
				if(mCamera != null)
					mCamera.stopPreview();
			} catch(Exception e) {
				success = false;
				e.printStackTrace();
			}
			
			try {
				if(movWriter != null) {
					movWriter.close();
					movWriter = null;
				}
			} catch(Exception e) {
				success = false;
				e.printStackTrace();
			}
			if(!success) {
				throw new IOException("Error saving");
			}
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera and tell it where
		// to draw.
		openCamera();
		
		// If the display cannot be attached, the camera is released and nulled, so later callbacks
		// skip it. isResolutionSet is cleared so parameters are reapplied on the next preview
		// frame, and the overlays are laid out to this view's bounds.
		if (mCamera != null) {
			isResolutionSet = false;
			try {
				mCamera.setErrorCallback(this);
					mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				mCamera.release();
				mCamera = null;
				toast("Error: camera preview.", Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			
			if(gridOverlayView != null) {
				gridOverlayView.layout(getLeft(), getTop(), getRight(), getBottom());
				gridOverlayView.postInvalidate();
			}
			
			if(onionSkinView != null) {
				onionSkinView.layout(getLeft(), getTop(), getRight(), getBottom());
				onionSkinView.postInvalidate();
			}
		}
	}

	/**
	 * Called when Surface goes away, so we stop and release the camera.
	 */
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		if (mCamera != null) {
			// Runs under the same lock as the preview worker thread, so the camera is not released
			// while that thread is using it.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.setErrorCallback(null);
			mCamera.stopPreview();
			mCamera.release();
		}
		
		mCamera = null;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Now that the size is known, begin the preview.
		if(mCamera != null) {
			try {
				// The one-shot callback is registered before starting, so the first preview frame
				// reaches onPreviewFrame and can move the state to READY.
				mCamera.setOneShotPreviewCallback(this);
				mCamera.startPreview();
				captureState = CAPTURE_STATE.WAITING_FOR_PREVIEW;
			} catch (Exception e) {
				e.printStackTrace();
				if(mCamera != null)
					try {
						mCamera.release();
					} catch(Exception e2) {}
				mCamera = null;
				toast("Error: starting camera preview.", Toast.LENGTH_SHORT);
			}
		}
	}

	private void openCamera() {
		// Opens the camera only if none is held; if Camera.open throws, mCamera stays null.
		if(mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				if(mCamera != null)
					mCamera.release();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// match the width to the selected quality's aspect ratio at the current height
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Width follows the quality's aspect ratio at the given height, truncated. For example, at
		// 640x480 quality and a height of 320, the ratio 1.333 gives 426. If the settings throw,
		// the default measurement is used.
		openCamera();
		
		try {
			SettingsBean sb = SettingsBean.getInstance();
			float picWidth = sb.getQuality().getWidth();
			float picHeight = sb.getQuality().getHeight();
			float ratio = picWidth / picHeight;
			int newWidth = (int)(h * ratio);
			setMeasuredDimension(newWidth, h);
		} catch (Exception e) {
			e.printStackTrace();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The JPEG is copied into the data field and processed on a new thread. A null picture only
	 * resets the state to READY and does not restart the preview. When the disk is full, the frame
	 * is skipped but the preview still resumes.
	 */
	public void onPictureTaken(byte[] picture, Camera camera) {
		if(picture != null) {
			data = new byte[picture.length];
			System.arraycopy(picture, 0, data, 0, picture.length);
		} else {
			data = null;
		}
		
		Thread t = new Thread() {
			public void run() {
				if(data == null) {
					toast("Unexpected camera error.", Toast.LENGTH_SHORT);
					captureState = CAPTURE_STATE.READY;
				} else {
					if(MovieFileModel.isWriteAllowed()) {
						if(currentResolution != null && currentResolution.isScalingRequired()) {
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							if(bitmap != null) {
								// Decoding, scaling to the quality size and re-encoding at JPEG
								// quality 100 happen only when the quality requires scaling;
								// otherwise the camera's JPEG bytes are written as they are.
								scaledBitmap = Bitmap.createScaledBitmap(bitmap, currentResolution.getWidth(), currentResolution.getHeight(), false);
								bitmap.recycle();
								bitmap = null;
								
								baos = new ByteArrayOutputStream();
								bos = new BufferedOutputStream(baos);
								// If compression fails, no frame is written, but the scaled bitmap
								// is still recycled.
								if(scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
									try {
										synchronized(CaptureView.this) {
											if(isInitialized)
												movWriter.writeJPEGFrame(baos.toByteArray());
										}
									} catch(IOException e) {
										toast("Error saving..", Toast.LENGTH_SHORT);
										e.printStackTrace();
									}
								}
								
								scaledBitmap.recycle();
								scaledBitmap = null;
							}
						} else {
							try {
								synchronized(CaptureView.this) {
									if(isInitialized)
										movWriter.writeJPEGFrame(data);
								}
							} catch(IOException e) {
								toast("Error saving..", Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
						}
					} else {
						toast(getContext().getString(R.string.outOfSpaceMessage), Toast.LENGTH_LONG);
					}
					
					resumePreview();
				}
			}
			
			// The READY event is sent before the preview restarts, yet captureFrame still refuses
			// until the next preview frame sets the state to READY.
			private void resumePreview() {
				// Restart the preview and re-enable the shutter button so that we can take another picture.
				captureState = CAPTURE_STATE.WAITING_FOR_PREVIEW;
				fireCaptureEvent(CaptureEventListener.CAPTURE_STATUS.READY);
				
				if (mCamera != null) {
					try {
						mCamera.setOneShotPreviewCallback(CaptureView.this);
						mCamera.startPreview();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		t.start();
	}

	/**
	 * The picture itself is taken in onAutoFocus.
	 */
	private void takePicture() {
		if(mCamera != null) {
			mCamera.autoFocus(this);
		}
	}
	
	/**
	 * On a server-died or unknown error, save closes the movie so the frames written so far are
	 * kept; other error codes are only logged.
	 */
	public void onError(int error, Camera camera) {
		System.err.println("ERROR: CaptureView.onError()");
		
		switch(error) {
		case Camera.CAMERA_ERROR_SERVER_DIED:
		case Camera.CAMERA_ERROR_UNKNOWN:
			toast("Error: Unexpected camera error " + error, Toast.LENGTH_SHORT);
			try {
				save();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Parameters change only when the picture size differs from the quality's source size or the
	 * preview rate exceeds 15. In that case the preview is capped at 15 fps and the picture size
	 * is set. If applying fails, a toast is shown and no retry happens until the surface is
	 * created again, since isResolutionSet is already true.
	 */
	private void setResolution(Camera camera) {
		if(camera != null) {
			Camera.Parameters p = camera.getParameters();
			if(p != null) {
				Camera.Size s = p.getPictureSize();
				
				SettingsBean sb = SettingsBean.getInstance();
				this.currentResolution = sb.getQuality();
				if(currentResolution != null) {
					int w = this.currentResolution.getSourceWidth();
					int h = this.currentResolution.getSourceHeight();
					
					if(s.width != w || s.height != h || p.getPreviewFrameRate() > 15) {
						p.setPreviewFrameRate(15);
						p.setPictureSize(w, h);
						
						// the preview size is left alone for the MB502 at 176 wide and for widths above 640
						if((!Build.MODEL.trim().toLowerCase().equals("mb502") || w != 176) && w <= 640) {
							p.setPreviewSize(w, h);
						}
						
						try {
							mCamera.setParameters(p);
						} catch(Exception e) {
							toast(getContext().getText(R.string.cameraParametersError), Toast.LENGTH_SHORT);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The onion-skin decision is made on the callback thread, and a copy of the frame is kept in
	 * previewData for the worker. The worker converts only NV21 frames, and other formats skip the
	 * overlay. The worker also performs the once-per-surface resolution setup and the move from
	 * WAITING_FOR_PREVIEW to READY.
	 */
	public void onPreviewFrame(byte[] frame, Camera camera) {
		final boolean onionSkin = (this.onionSkinView.getVisibility() == View.VISIBLE && isResolutionSet);
		
		if(onionSkin) {
			if(frame == null) {
				previewData = null;
			} else {
				previewData = new byte[frame.length];
				System.arraycopy(frame, 0, previewData, 0, frame.length);
			}
		}

		Thread t = new Thread() {
			public void run() {
				// surfaceDestroyed releases the camera under the same lock, so it stays usable for the
				// whole frame.
				synchronized(CaptureView.this) {
					if(onionSkin && mCamera != null) {
							switch(mCamera.getParameters().getPreviewFormat()) {
								case ImageFormat.NV21:
									boolean resizeArray = false;
									// The pixel buffer is reallocated only when the preview size
									// changes; for example, 320x240 needs 76800 ints.
									if(w != mCamera.getParameters().getPreviewSize().width) {
										w = mCamera.getParameters().getPreviewSize().width;
										resizeArray = true;
									}
									if(h != mCamera.getParameters().getPreviewSize().height) {
										h = mCamera.getParameters().getPreviewSize().height;
										resizeArray = true;
									}
								
									if(previewColors == null || resizeArray) {
										previewColors = new int[w * h];
									}
								
									RGBUtil.NV21_to_ARGB888(previewData, w, h, previewColors);
									previewData = null;
								
									try {
										if(onionSkinView != null) {
											// The scaled bitmap is handed to the overlay, which
											// recycles the one it replaces, so none is recycled
											// here.
											Bitmap previewBitmap = Bitmap.createBitmap(previewColors, mCamera.getParameters().getPreviewSize().width, mCamera.getParameters().getPreviewSize().height, Bitmap.Config.ARGB_8888);
											Bitmap scaledPreviewBitmap = Bitmap.createScaledBitmap(previewBitmap, onionSkinView.getWidth(), onionSkinView.getHeight(), false);
											previewBitmap.recycle();
											onionSkinView.setPreviewBitmap(scaledPreviewBitmap);
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
								
									break;
							}
					}
				
					if(mCamera != null) {
						if(!isResolutionSet) {
							isResolutionSet = true;
							setResolution(mCamera);
						}
					
						// Only WAITING_FOR_PREVIEW becomes READY, so a preview frame arriving
						// during CAPTURING does not reopen capture.
						if(captureState == CAPTURE_STATE.WAITING_FOR_PREVIEW) {
							captureState = CAPTURE_STATE.READY;
						}
					}
				}
			}
		};
		
		t.start();
	}

	public void onShutter() {
	}
	
	/**
	 * Posts to the UI thread because callers include the worker threads.
	 */
	private void toast(final CharSequence message, final int toastLength) {
		post(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), message, toastLength).show();
			}
		});
	}
	
	/**
	 * The focus result is ignored and the picture is taken on a new thread, with this view as
	 * shutter and JPEG callback. If takePicture throws, the state returns to READY so capture can
	 * be retried.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		Thread t = new Thread() {
			public void run() {
				fireCaptureEvent(CaptureEventListener.CAPTURE_STATUS.CAPTURING_FRAME);
				if(mCamera != null) {
					try {
						mCamera.takePicture(CaptureView.this, null, CaptureView.this);
					} catch(Exception e) {
						toast(getResources().getString(R.string.errorTakingPicture), Toast.LENGTH_LONG);
						e.printStackTrace();
						captureState = CAPTURE_STATE.READY;
						fireCaptureEvent(CaptureEventListener.CAPTURE_STATUS.READY);
					}
				}
			}
		};
		
		t.start();
	}
	
	/**
	 * The overlay is laid out to this view's current bounds so the grid covers the same area.
	 */
	public void setGridOverlayView(GridOverlayView overlayView) {
		this.gridOverlayView = overlayView;
		if(gridOverlayView != null) {
			gridOverlayView.layout(getLeft(), getTop(), getRight(), getBottom());
			gridOverlayView.postInvalidate();
		}
	}
	
	public void setOnionSkinView(OnionSkinView onionSkinView) {
		this.onionSkinView = onionSkinView;
		if(onionSkinView != null) {
			onionSkinView.layout(getLeft(), getTop(), getRight(), getBottom());
			onionSkinView.postInvalidate();
		}
	}
}
