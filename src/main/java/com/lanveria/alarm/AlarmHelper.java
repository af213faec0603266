package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanveria.alarm.notification.NotificationHelper;

/**
 * Alarms whose notifications remind the player of the game: AlarmReceiver shows them when they go
 * off.
 */
public class AlarmHelper {
	public static final String ACTION_BANKRUPT_ALLOWANCE = "com.lanveria.alarm.BANKRUPT_ALLOWANCE";
	public static final String EXTRA_TIPS = "tips";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	/** Request code of the bankrupt allowance alarm, also the id of its notification. */
	public static final int ID_BANKRUPT_ALLOWANCE = 1001;

	/**
	 * 设置破产补助领取提醒：delayMillis 毫秒后显示通知(tips 为状态栏提示，title 为标题，content 为内容)。
	 * A new alarm replaces the one set before.
	 */
	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content,
			long delayMillis) {
		Intent intent = newBankruptAllowanceIntent(context);
		intent.putExtra(EXTRA_TIPS, tips);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		PendingIntent pi = PendingIntent.getBroadcast(context, ID_BANKRUPT_ALLOWANCE, intent,
				NotificationHelper.pendingIntentFlags());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
	}

	/** 取消破产补助领取提醒 */
	public static void cancelBankruptAllowanceAlarm(Context context) {
		PendingIntent pi = PendingIntent.getBroadcast(context, ID_BANKRUPT_ALLOWANCE,
				newBankruptAllowanceIntent(context), NotificationHelper.pendingIntentFlags());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		pi.cancel();
	}

	private static Intent newBankruptAllowanceIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_BANKRUPT_ALLOWANCE);
		return intent;
	}
}
