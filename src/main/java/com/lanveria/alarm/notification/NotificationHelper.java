package com.lanveria.alarm.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.main.R;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.util.JsonUtil;

/**
 * The game's notifications: their channel and builder, the statistics of the notifications that
 * open the game, and clearing them.
 */
public class NotificationHelper {
	public static final String CHANNEL_ID = "game_notification";
	/** The statistics event of a game opened from a notification; "from" tells which one. */
	public static final String EVENT_NOTIFICATION_OPEN = "notification_open";

	/** A notification builder on the game's channel (API 26+), with the game's icon. */
	public static Notification.Builder newBuilder(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
	}

	/** PendingIntent flags: the latest extras win; immutable where the system knows the flag. */
	public static int pendingIntentFlags() {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}

	/**
	 * 统计由通知(推送或闹钟提醒)启动游戏的次数：intent 的 "from" 为推送或闹钟通知时打一个统计事件
	 */
	public static void umengNotification(Activity activity, Intent intent) {
		if (intent == null) {
			return;
		}
		int from = intent.getIntExtra(Game.INTENT_EXTRA_KEY_FROM, Game.INTENT_FROM_LAUNCHER);
		if (from == Game.INTENT_FROM_PUSHNOTIFICATION || from == Game.INTENT_FROM_ALARMNOTIFICATION) {
			Umeng.event(activity, new JsonUtil().put(Umeng.KEY_EVENT_ID, EVENT_NOTIFICATION_OPEN)
					.put(Game.INTENT_EXTRA_KEY_FROM, from + "").toString());
		}
	}

	/** 关闭本应用的所有通知 */
	public static void cancelAllNotify(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}
}
