/*
 * Exports a video through a native transcoder in two steps. An Activity-side call records the
 * activity and launch classes in static fields and starts TranscoderService, whose worker thread
 * then calls the Service-side overload. That overload shows a foreground progress notification,
 * runs the native transcode, adds a finished file to the media store, and replaces the progress
 * notification with a completion or error one, each opening a back stack built from the recorded
 * classes. onProgressUpdate reuses the builder and manager stored by the progress step, and all
 * this state is static, so it is shared by whichever export runs next.
 */
package com.galnorex.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnorex.control.TranscoderService;
import com.galnorex.media.R;

import java.io.File;

public class Transcoder {
	private static final int NOTIFICATION_PROGRESS_ID = 1;
	private static NotificationManager mNotificationManager;
	private static Notification.Builder mBuilder;
	/**
	 * Volatile so that isTranscoding() called on another thread sees the service thread's updates.
	 */
	private static volatile boolean isTranscoding = false;
	private static TranscoderListener listener = null;
	/** The class of the activity that started the export, kept rather than the activity itself. */
	private static Class currentActivityClass = null;
	/**
	 * Activity the notifications relaunch; set by the Activity-side transcode and read later on
	 * the service thread.
	 */
	private static Class launchClass = null;

	static {
		// Loaded at class initialization so the native transcode can link; a missing library makes
		// class loading fail with UnsatisfiedLinkError.
		System.loadLibrary("avutil-52");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("game");
	}
	
	public interface TranscoderListener {
		public void onTranscodeComplete();
	}
	
	public static void setTranscoderListener(TranscoderListener transcoderListener) {
		listener = transcoderListener;
	}	
	
	private static void galleryAddVideo(Context activity, String destFilePath) {
		// Asks the media scanner to index the new file so it shows up in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(destFilePath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		activity.sendBroadcast(mediaScanIntent);
	}	
	
	private static void createProgressNotification(Service context, Class launchClass) {
		// Kept in a static field because onProgressUpdate rebuilds the notification from this
		// builder.
		mBuilder =
		        new Notification.Builder(context)
		        .setSmallIcon(android.R.drawable.stat_sys_upload)
		        .setContentTitle(context.getText(R.string.videoExportProgressTitle))
		        .setContentText(context.getText(R.string.videoExportProgressDescription));
		mBuilder.setTicker(context.getText(R.string.videoExportProgressDescription));
		
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// currentActivityClass comes from the most recent Activity-side transcode call.
		stackBuilder.addParentStack(currentActivityClass);
		stackBuilder.addNextIntent(new Intent(context, launchClass));
		
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		// Display the notification and place the service in the foreground
		mNotificationManager = (NotificationManager) 
                context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses id 1; the stopForeground(true) call after the native run removes this notification.
		context.startForeground(NOTIFICATION_PROGRESS_ID, mBuilder.build());		
	}
	
	private static void showCompleteNotification(Context context, Class launchClass, String destFilePath) {
		Notification.Builder mBuilder =
		        new Notification.Builder(context)
		        .setSmallIcon(android.R.drawable.stat_sys_upload_done)
		        .setContentTitle(context.getText(R.string.videoExportCompleteTitle))
		        .setContentText(context.getText(R.string.videoExportCompleteDescription));
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		
		// Tapping opens the video first; Back then goes to the gallery, then the launch activity,
		// then the recorded activity's parents.
		Intent viewVideoIntent = new Intent(android.content.Intent.ACTION_VIEW);
    	viewVideoIntent.setDataAndType(Uri.fromFile(new File(destFilePath)), "video/*");
		Intent viewGalleryIntent = new Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(currentActivityClass);
		stackBuilder.addNextIntent(new Intent(context, launchClass));

		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(viewGalleryIntent);        
		stackBuilder.addNextIntent(viewVideoIntent);         
		
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 differs from the progress id, so this stays after the foreground notification is
		// removed; a later result with id 0 replaces it.
		mNotificationManager.notify(0, mBuilder.build());
	}
	
	private static void showErrorNotification(Context context, Class launchClass) {
		Notification.Builder mBuilder =
		        new Notification.Builder(context)
		        .setSmallIcon(android.R.drawable.stat_notify_error)
		        .setContentTitle(context.getText(R.string.videoExportErrorTitle))
		        .setContentText(context.getText(R.string.videoExportErrorDescription));
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(currentActivityClass);
		stackBuilder.addNextIntent(new Intent(context, launchClass));

		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}	
	
	/**
	 * Static synchronized methods share the class lock, so this call waits while a Service-side
	 * transcode holds it for a whole export.
	 */
	@SuppressLint("NewApi")
	public static synchronized void transcode(final Activity context, String sourceFilePath, String destFilePath, Class launchClass) {
		// Launch the transcoder service
		currentActivityClass = context.getClass();
		Transcoder.launchClass = launchClass;
		
        Intent intent = new Intent(context, TranscoderService.class);
        intent.putExtra("src", sourceFilePath);
        intent.putExtra("dst", destFilePath);
        // The service runs later on its own thread and reads the classes stored above.
        context.startService(intent);
	}
	
	/**
	 * Returns whether the native transcode succeeded; the Service-side overload treats false as an
	 * export error.
	 */
	private native static synchronized boolean transcode(String sourceFilePath, String destFilePath);
	
	public static synchronized boolean transcode(Service context, String sourceFilePath, String destFilePath) {
		// Steps run in order: foreground progress first, then the native run, then the media scan,
		// then stopForeground before the result notification.
		isTranscoding = true;
		boolean success = false;
		
		try {
			createProgressNotification(context, launchClass);
			success = transcode(sourceFilePath, destFilePath);
			
			if (success) {
				galleryAddVideo(context, destFilePath);
			}
			
			context.stopForeground(true);
			
			if (success) {
				showCompleteNotification(context, launchClass, destFilePath);
			} else {
				showErrorNotification(context, launchClass);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		isTranscoding = false;
		try {
			if (listener != null) {
				// Called on the service worker thread, not the UI thread.
				listener.onTranscodeComplete();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return success;
	}
	
	public static boolean isTranscoding() {
		return isTranscoding;
	}

	@SuppressLint("NewApi")
	public static void onProgressUpdate(float progress) {
		// progress is a fraction scaled to percent, so 0.42 gives 42; createProgressNotification
		// must have run first, or the static builder is null.
		mBuilder.setProgress(100, (int) (progress * 100), false);
		// Issues the notification
		mNotificationManager.notify(NOTIFICATION_PROGRESS_ID, mBuilder.build());
	}
}
