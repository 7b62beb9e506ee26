package com.galnorex.stopmotion.view;

import com.galnorex.stopmotion.R;

public interface CaptureEventListener {

	/**
	 * The status types for the capture event listener
	 * 
	 */
	public enum CAPTURE_STATUS {
		/**
		 * Each status carries the string resource id of the text shown to the user for that
		 * capture state.
		 */
		READY(R.string.startStopInstruction),
		FOCUSING(R.string.focusing), 
		CAPTURING_FRAME(R.string.capturingFrame), 
		SAVING(R.string.savingPleaseWait);
		
		public int descriptionId;
		
		CAPTURE_STATUS(int descriptionId) {
			this.descriptionId = descriptionId;
		}
	}
	
	/**
	 * This is the prototype for the capture event listener.
	 * @param captureStatus
	 */
	public void onCaptureStatusEvent(CAPTURE_STATUS captureStatus);
}
