/*
 * Builds, shows and cancels status bar notifications. makeNotify makes a Notification that opens
 * the given Intent when tapped. pushNotify and cancelNotify post or remove it under an int id,
 * using one NotificationManager that all calls share.
 */
package com.solrivik.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class PushUtil {

	/**
	 * Notification id for pushes; posting again with the same id replaces the one already shown.
	 */
	public static final int ID_PUSH_IM = 1;

	/**
	 * Fetched from the first Context passed in and reused by every later call.
	 */
	private static NotificationManager mNm;

	private static NotificationManager getNotificationManager(Context context){
		if (mNm == null) {
			mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return mNm;
	}
	public static void pushNotify(Context c, int id, Notification n){
		getNotificationManager(c).notify(id, n);
	}
	public static void cancelNotify(Context c, int id){
		getNotificationManager(c).cancel(id);
	}
	public static Notification makeNotify(Context c, Intent intent,
			String title, String description, int smallIcon, String tickerText) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
		// These flags bring an existing instance of the target activity to the top and reuse it,
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with flags 0 means intents that compare equal share one PendingIntent,
		// and that PendingIntent keeps the extras it was first made with.
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent, 0);		

		builder.setContentTitle(title)
		       .setContentText(description)
		       .setContentIntent(contentIntent)
		       .setTicker(tickerText)
		       .setWhen(System.currentTimeMillis())
		       .setDefaults(Notification.DEFAULT_ALL)
		       .setSmallIcon(smallIcon);

		Notification notification = builder.build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
}
