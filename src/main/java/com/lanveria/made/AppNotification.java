/*
 * Builds the exit notification from the current activity, whose own class becomes the tap target.
 * It posts or cancels the notification under ID_EXIT_APP through the system NotificationManager.
 * Both calls do nothing while no activity exists. Posting again with the same id replaces the
 * shown notification rather than adding a second one.
 */
package com.lanveria.made;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.engineddz.main.R;

/**
 * The notification that tells the player the game goes on in the background once they leave it
 * (onPause); a tap brings the game back, and returning to the game (onResume) removes it.
 */
public class AppNotification {
	/** Id of the exit notification. */
	public static final int ID_EXIT_APP = 1;
	private static AppNotification instance;

	public static synchronized AppNotification instance() {
		if (instance == null) {
			instance = new AppNotification();
		}
		return instance;
	}

	/** 离开游戏时显示通知 */
	public void startExitApp() {
		Context context = AppActivity.mActivity;
		if (context == null) {
			return;
		}
		// Targets the activity's own class with the launcher action and category, the intent a
		// home-screen tap uses, so a tap opens the game the way a launcher tap would.
		Intent intent = new Intent(context, context.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the same ID_EXIT_APP on every call. The flags come from
		// NotificationHelper.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ID_EXIT_APP, intent,
				NotificationHelper.pendingIntentFlags());
		String content = context.getString(R.string.exit_app_notification_content);
		Notification notification = NotificationHelper.newBuilder(context).setTicker(content)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(content)
				.setContentIntent(contentIntent).build();
		getNotificationManager(context).notify(ID_EXIT_APP, notification);
	}

	/** 回到游戏时取消通知 */
	public void cancelExitApp() {
		Context context = AppActivity.mActivity;
		if (context != null) {
			getNotificationManager(context).cancel(ID_EXIT_APP);
		}
	}

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
