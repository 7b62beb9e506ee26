/*
 * Holds shared capture constants, an overlay enum that maps stored integer ids back to display
 * names, and a builder for the frame rate choices offered to the user.
 */
package com.galnorex.media.model;

public class CommonResources {

	public static final String FILENAME_PROPERTY = "FILENAME";
	public static final int MAX_FRAME_RATE = 30;
	public static final int MIN_FRAME_RATE = 1;
	public static final int RESOLUTION_SCALING_FEATURE_MIN_API_LEVEL = 7;
	
	// Overlay types
	public enum OVERLAY_TYPE {
		GRID_OVERLAY("Grid", 1),
		ONION_SKIN_OVERLAY("Onion-Skin", 2),
		NO_OVERLAY("None", 0);
		
		private String displayName = "";
		public int overlayId = 0;
		
		OVERLAY_TYPE(String dispName, int id) {
			displayName = dispName;
			overlayId = id;
		}
		
		@Override
		public String toString() {
			return displayName;
		}
		
		/**
		 * @param id
		 * @return The overlay type associated with the id
		 */
		public static OVERLAY_TYPE getOverlayType(int id) {
			OVERLAY_TYPE[] types = OVERLAY_TYPE.values();
			for (int i = 0; i < types.length; i++) {
				if (id == types[i].overlayId) {
					return types[i];
				}
			}
			
			// Unknown ids fall back to NO_OVERLAY, so a bad stored value never yields null.
			return NO_OVERLAY;
		}
	}
	
	public static Integer[] getFrameRateChoiceList() {
		// The length comes from MAX_FRAME_RATE and counting starts at MIN_FRAME_RATE, so 1 and 30
		// give the values 1 through 30.
		Integer[] frameRateChoices = new Integer[MAX_FRAME_RATE];
		int currentRate = MIN_FRAME_RATE;
		for (int i = 0; i < frameRateChoices.length; i++) {
			frameRateChoices[i] = currentRate++;
		}
		return frameRateChoices;
	}
}
