package com.brabedex.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabedex.log.LogHelper;
import com.jalnotra.magMaker.LibraryActivity;
import com.magmakeredition.cocinaaldia.R;

/**
 * Handling of the push messages that the magazine server sends.
 */
public class CommonUtilities {

	private static final String TAG = CommonUtilities.class.getSimpleName();

	/** The broadcast that hands a push message to the library screen. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.magmakeredition.cocinaaldia.DISPLAY_MESSAGE";

	private static final String CHANNEL_ID = "push_messages";

	/**
	 * Shows the message as a notification and broadcasts it (extra "message") to the library
	 * screen.
	 */
	public static void processPushMessage(Context context, String message) {
		LogHelper.handleLog(Log.DEBUG, TAG, "processPushMessage(), message:" + message);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.notification_text), NotificationManager.IMPORTANCE_DEFAULT));
		final PendingIntent openLibrary = PendingIntent.getActivity(context, 0, new Intent(context, LibraryActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		notificationManager.notify(0, new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.notification_text))
				.setContentText(message)
				.setContentIntent(openLibrary)
				.setAutoCancel(true)
				.build());
		context.sendBroadcast(new Intent(DISPLAY_MESSAGE_ACTION).setPackage(context.getPackageName()).putExtra("message", message));
	}
}
