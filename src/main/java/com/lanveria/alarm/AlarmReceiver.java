package com.lanveria.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.engineddz.Game;

/**
 * Shows the notification of an alarm that AlarmHelper set; a tap on it opens the game with "from"
 * set to Game.INTENT_FROM_ALARMNOTIFICATION.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AlarmHelper.ACTION_BANKRUPT_ALLOWANCE.equals(intent.getAction())) {
			return;
		}
		Intent gameIntent = new Intent(context, Game.class);
		gameIntent.putExtra(Game.INTENT_EXTRA_KEY_FROM, Game.INTENT_FROM_ALARMNOTIFICATION);
		gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, AlarmHelper.ID_BANKRUPT_ALLOWANCE,
				gameIntent, NotificationHelper.pendingIntentFlags());

		Notification notification = NotificationHelper.newBuilder(context)
				.setTicker(intent.getStringExtra(AlarmHelper.EXTRA_TIPS))
				.setContentTitle(intent.getStringExtra(AlarmHelper.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(AlarmHelper.EXTRA_CONTENT))
				.setContentIntent(contentIntent).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(AlarmHelper.ID_BANKRUPT_ALLOWANCE, notification);
	}
}
