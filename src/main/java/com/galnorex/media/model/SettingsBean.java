/*
 * Keeps capture settings in one shared instance: frame rate, quality index, overlay type and the
 * chosen Quality. loadCaptureSettings and saveCaptureSettings move the frame rate, a quality index
 * and the overlay id between these fields and the activity's private preferences; the Quality
 * object itself is not stored. getQualityChoices builds the resolution list from the camera's
 * supported sizes on API level 7 and above, adding 352x288 and 176x144 entries scaled from a
 * larger camera size when the camera lacks them, and falls back to a fixed list below that level.
 * setQuality(Context) picks a 176x144 quality with the same kind of search.
 */
package com.galnorex.media.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

import com.galnorex.media.R;
import com.galnorex.media.model.CommonResources.OVERLAY_TYPE;
import com.galnorex.media.model.camera.EclairCameraSettings;

import java.util.List;

/**
 * This class is used to persist the settings choices for image capture.
 * 
 */
public class SettingsBean {

	/**
	 * A resolution option. Width and height are the size images are saved at, and the source
	 * values are the camera size they come from. The three-argument constructor makes the two
	 * equal.
	 */
	public class Quality {
		private String displayName = "";
		private int width = 352;
		private int height = 288;
		private int sourceWidth = 352;
		private int sourceHeight = 288;

		Quality(String name, int width, int height) {
			this.displayName = name;
			this.width = width;
			this.height = height;
			this.sourceWidth = width;
			this.sourceHeight = height;
		}

		Quality(String name, int width, int height, int sourceWidth, int sourceHeight) {
			this.displayName = name;
			this.width = width;
			this.height = height;
			this.sourceWidth = sourceWidth;
			this.sourceHeight = sourceHeight;
		}

		/**
		 * True when either dimension differs, for example a 176x144 output taken from a 320x240
		 * source.
		 */
		public boolean isScalingRequired() {
			boolean requiresScaling = false;
			if (width != sourceWidth || height != sourceHeight) {
				requiresScaling = true;
			}
			return requiresScaling;
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * @return int - The width used when saving images
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * @return int - the height used when saving images
		 */
		public int getHeight() {
			return height;
		}

		public int getSourceWidth() {
			return sourceWidth;
		}

		public int getSourceHeight() {
			return sourceHeight;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * Pairs a label with a length in seconds. toString returns the label, so instances can be
	 * shown directly in a list.
	 */
	public class TimeUnit {
		public String displayName;
		public int unitInSeconds;

		TimeUnit(String displayName, int unitInSeconds) {
			this.displayName = displayName;
			this.unitInSeconds = unitInSeconds;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * Created when the class loads. The constructor is private, so getInstance always returns this
	 * object.
	 */
	public static SettingsBean instance = new SettingsBean();
	private static final String FRAME_RATE_SETTING = "frameRate";
	private static final String QUALITY_INDEX_SETTING = "qualitySpinnerIndex";
	private static final String OVERLAY_TYPE_SETTING = "overlayType";
	public Quality[] qualityChoices = null;
	private int playbackFrameRate = 10;
	/**
	 * The defaults 10 and 2 match the fallbacks read in loadCaptureSettings.
	 */
	private int qualityIndex = 2;
	/**
	 * Stays null until one of the setQuality methods runs.
	 */
	private Quality quality = null;
	private OVERLAY_TYPE overlayType = OVERLAY_TYPE.GRID_OVERLAY;

	public static SettingsBean getInstance() {
		return instance;
	}

	private SettingsBean() {
	}

	/**
	 * @return the playbackFrameRate
	 */
	public int getPlaybackFrameRate() {
		return playbackFrameRate;
	}

	/**
	 * @param playbackFrameRate
	 *            the playbackFrameRate to set
	 */
	public void setPlaybackFrameRate(int playbackFrameRate) {
		this.playbackFrameRate = playbackFrameRate;
	}

	public int getSelectedQualityIndex() {
		return qualityIndex;
	}

	/**
	 * @return the quality
	 */
	public Quality getQuality() {
		return quality;
	}

	/**
	 * @param quality
	 *            the quality to set
	 */
	public void setQuality(Quality quality) {
		this.quality = quality;
	}

	/**
	 * If no quality is provided in the capture view, then auto-set quality to
	 * QCIF (176x144), scaled from the nearest larger camera size if needed.
	 */
	public void setQuality(Context context) throws Exception {
		// Build.VERSION.SDK is a string.
		if (Float.parseFloat(Build.VERSION.SDK) >= CommonResources.RESOLUTION_SCALING_FEATURE_MIN_API_LEVEL) {
			// Scans the camera sizes. A size exactly 176 wide means no scaled entry is needed.
			// Otherwise the narrowest size wider than 176 becomes the source, so widths 640, 320
			// and 1024 give a 320 source.
			List<Camera.Size> supportedSizes = EclairCameraSettings.getSupportedCameraSizes();
			if (supportedSizes != null && supportedSizes.size() > 0) {
				boolean found176 = false;
				Camera.Size sourceSize = null;
				for (int i = 0; i < supportedSizes.size(); i++) {
					Camera.Size tmpSize = supportedSizes.get(i);
					if (tmpSize.width == 176) {
						found176 = true;
					} else {
						// Find our supported sizes (based on camera)
						if (sourceSize == null && tmpSize.width > 176) {
							sourceSize = tmpSize;
						} else if (sourceSize != null && tmpSize.width > 176 && tmpSize.width < sourceSize.width) {
							sourceSize = tmpSize;
						}
					}

				}
				// Replaces any earlier quality only when no 176-wide size exists and a wider one
				// was found.
				if (!found176 && sourceSize != null) {
					quality = new Quality("176x144", 176, 144, sourceSize.width, sourceSize.height);
				}
			}
		}
		// Covers older API levels, no camera sizes, or a camera that already offers 176 width: an
		// unscaled QCIF with a localized name. A quality that is already set is left as it is.
		if (quality == null) {
			quality = new Quality(context.getString(R.string.qualityQCIF), 176, 144);
		}
	}

	public void setOverlayType(OVERLAY_TYPE overlayType) {
		this.overlayType = overlayType;
	}

	public OVERLAY_TYPE getOverlayType() {
		return overlayType;
	}

	/**
	 * Returns the supported quality choices: the camera's sizes on API level 7
	 * and above, a fixed list otherwise.
	 * 
	 * @return Quality - Supported quality choices
	 */
	public Quality[] getQualityChoices(Context context) throws Exception {
		// The result is cached once built. If the camera reports no sizes on level 7 and above,
		// the field stays null and the next call tries again.
		if (qualityChoices == null) {
			// Use the camera's supported sizes on API level 7 and above
			if (Float.parseFloat(Build.VERSION.SDK) >= CommonResources.RESOLUTION_SCALING_FEATURE_MIN_API_LEVEL) {
				List<Camera.Size> supportedSizes = EclairCameraSettings.getSupportedCameraSizes();
				int qualityChoiceCount = 0;
				Camera.Size sourceSize = null;
				if (supportedSizes != null && supportedSizes.size() > 0) {
					// One slot for each camera size, plus one more for each of the 176 and 352
					// widths the camera lacks.
					qualityChoiceCount = supportedSizes.size();
					boolean found176 = false;
					boolean found352 = false;
					for (int i = 0; i < supportedSizes.size(); i++) {
						Camera.Size tmpSize = supportedSizes.get(i);
						if (tmpSize.width == 176) {
							found176 = true;
						} else if (tmpSize.width == 352) {
							found352 = true;
						} else {
							// Find our supported sizes (based on camera)
							if (sourceSize == null && tmpSize.width > 352) {
								sourceSize = tmpSize;
							} else if (sourceSize != null && tmpSize.width > 352 && tmpSize.width < sourceSize.width) {
								sourceSize = tmpSize;
							}
						}

					}
					// When nothing is wider than 352, the last listed camera size serves as the
					// source.
					if (sourceSize == null) {
						sourceSize = supportedSizes.get(supportedSizes.size() - 1);
					}
					if (!found176) {
						// Save room to add needed source size
						qualityChoiceCount++;
					}
					if (!found352) {
						// Save room to add needed source size
						qualityChoiceCount++;
					}

					// Rebuild a qualities array based on supported image sizes
					qualityChoices = new Quality[qualityChoiceCount];

					// i is declared outside the loop so the added entries follow the camera sizes.
					// For example, three sizes lacking both widths give a length of 5, with the
					// camera sizes at 0 to 2, 352x288 at 3 and 176x144 at 4.
					int i = 0;
					for (; i < supportedSizes.size(); i++) {
						Camera.Size tmpSize = supportedSizes.get(i);
						String qualityTitle = "" + tmpSize.width + "x" + tmpSize.height;
						qualityChoices[i] = new Quality(qualityTitle, tmpSize.width, tmpSize.height);
					}

					if (!found352 && sourceSize != null) {
						String qualityTitle = "352x288";
						qualityChoices[i++] = new Quality(qualityTitle, 352, 288, sourceSize.width, sourceSize.height);
					}

					if (!found176 && sourceSize != null) {
						// Add QCIF
						String qualityTitle = "176x144";
						qualityChoices[i++] = new Quality(qualityTitle, 176, 144, sourceSize.width, sourceSize.height);
					}
				}
			} else {
				// The fixed list used below level 7, ordered from smallest to largest, with names
				// taken from string resources.
				qualityChoices = new Quality[] {
						new Quality(context.getString(R.string.qualityQCIF), 176, 144),
						new Quality(context.getString(R.string.qualityCIF), 352, 288),
						new Quality(context.getString(R.string.qualityVGA), 640, 480),
						new Quality(context.getString(R.string.qualityXGA), 1024, 768),
						new Quality(context.getString(R.string.qualityUXGA), 1600, 1200),
						new Quality(context.getString(R.string.qualityQXGA), 2048, 1536), };
			}
		}
		return qualityChoices;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SettingsBean:");
		strBuf.append("\tFrame rate: " + playbackFrameRate);
		strBuf.append("\tQuality: " + quality);

		return strBuf.toString();
	}

	/**
	 * Load settings.
	 */
	public void loadCaptureSettings(Activity mainActivity) {
		// Reads the activity's private preferences. A missing overlay id reads as 0 and maps to
		// NO_OVERLAY, unlike the GRID_OVERLAY field default.
		SharedPreferences settings = mainActivity.getPreferences(Activity.MODE_PRIVATE);

		playbackFrameRate = settings.getInt(FRAME_RATE_SETTING, 10);
		qualityIndex = settings.getInt(QUALITY_INDEX_SETTING, 2);
		overlayType = OVERLAY_TYPE.getOverlayType(settings.getInt(OVERLAY_TYPE_SETTING, 0));
	}

	/**
	 * Save settings.
	 */
	public void saveCaptureSettings(Activity mainActivity) {
		// Stores quality index 0, not the current qualityIndex.
		saveCaptureSettings(0, mainActivity);
	}

	public void saveCaptureSettings(int selectedItemPosition, Activity mainActivity) {
		SharedPreferences settings = mainActivity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putInt(FRAME_RATE_SETTING, playbackFrameRate);
		// The index comes from the caller and is not taken from qualityIndex or quality.
		e.putInt(QUALITY_INDEX_SETTING, selectedItemPosition);
		// The overlay is stored by its id so that getOverlayType can map it back on load.
		e.putInt(OVERLAY_TYPE_SETTING, overlayType.overlayId);
		// Nothing is persisted until commit runs, which writes the values before returning.
		e.commit();
	}
}
