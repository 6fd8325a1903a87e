package com.calvoza.schoolfootball.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Status bar notification with id 0 (MainActivity cancels id 0); a tap opens the given screen.
 */
public class NotifactionUtil {

	private static final String CHANNEL_ID = "classmate_msg";

	public static void showNotifaction(Context context, Class<?> cls, int Icon, String Title, String Content) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, cls);
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(Icon).setContentTitle(Title).setContentText(Content).setTicker(Content)
				.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setAutoCancel(true);
		manager.notify(0, builder.build());
	}
}
