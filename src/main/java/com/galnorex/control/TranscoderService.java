/*
 * Runs each queued export on the IntentService worker thread, handing the "src" and "dst" extras
 * and itself as the Service to Transcoder.
 */
package com.galnorex.control;

import android.app.IntentService;
import android.content.Intent;

import com.galnorex.format.Transcoder;

public class TranscoderService extends IntentService {
	public TranscoderService() {
		super("TranscoderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String sourceFilePath = intent.getStringExtra("src");
		String destFilePath = intent.getStringExtra("dst");
		Transcoder.transcode(this, sourceFilePath, destFilePath);
	}	
}
