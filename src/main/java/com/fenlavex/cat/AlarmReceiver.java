package com.fenlavex.cat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the notification that AndroidLauncher.setNotification schedules. Type 5 (gift) has its own
 * id, every other type shares one, the two ids that cancelNotification cancels.
 */
public class AlarmReceiver extends BroadcastReceiver {
	static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", 0);
		// 0 hunger, 1 hygiene, 2 sleep (Stats' lowest stat), 5 gift (Game)
		int icon = type == 1 ? R.drawable.notif_hyg : type == 2 ? R.drawable.notif_sleep
				: type == 5 ? R.drawable.notif_gift : R.drawable.notif_hung;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		// Tapping the notification opens the game.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncher.class),
				PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setContentIntent(open)
				.setAutoCancel(true);
		nm.notify(type == 5 ? 5321547 : 6548465, builder.build());
	}
}
