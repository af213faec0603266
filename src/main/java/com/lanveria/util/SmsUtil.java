/*
 * Sends a text SMS and routes the radio's result back. onSendSms registers a one-shot receiver
 * under a fresh action and gives SmsManager a PendingIntent that broadcasts to it. The receiver
 * maps the result code to the callback. sendCommonSMS parses Lua's JSON and turns the callback
 * into a Lua event.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanveria.app.core.HandlerManager;

import org.json.JSONObject;

/**
 * Sends SMS through the phone's SmsManager and reports the send result, and opens the messages
 * list.
 */
public class SmsUtil {
	public static final String TAG = "SmsUtil";

	/** Counts the sends, so that each gets its own result action and PendingIntent. */
	private static int sendCount = 0;

	/** The outcome of one send, from the "sent" broadcast of the SMS. */
	public interface SendSmsCallBack {
		void sendSuccesfully();

		void sendCancel();

		void sendFailed();
	}

	/**
	 * Sends text to address. The callback hears, on the main thread, the result of the sent
	 * PendingIntent: RESULT_OK is sent, RESULT_CANCELED is cancelled, any error code is failed. A
	 * send that cannot start at all is failed at once.
	 */
	public static void onSendSms(final Activity activity, String address, String text,
			final SendSmsCallBack callBack) {
		final Context context = activity.getApplicationContext();
		int id;
		// The counter is raised under the class lock, so two sends started together never share an
		// id, an action or a receiver.
		synchronized (SmsUtil.class) {
			id = ++sendCount;
		}
		// Example: the third send of package p listens on "p.SMS_SENT_3", so a late result of send
		// 2 cannot reach the callback of send 3.
		String action = context.getPackageName() + ".SMS_SENT_" + id;
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// One result per send.
				context.unregisterReceiver(this);
				int code = getResultCode();
				Log.d(TAG, "sms sent result " + code);
				if (code == Activity.RESULT_OK) {
					callBack.sendSuccesfully();
				} else if (code == Activity.RESULT_CANCELED) {
					callBack.sendCancel();
				} else {
					callBack.sendFailed();
				}
			}
		};
		IntentFilter filter = new IntentFilter(action);
		// The receiver is registered before the send, so no result broadcast can arrive unheard;
		// from API 33 it is registered as not exported, so other apps' broadcasts cannot reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		try {
			// setPackage limits the broadcast to this app, and the request code id keeps each
			// send's PendingIntent apart from the others.
			Intent sent = new Intent(action).setPackage(context.getPackageName());
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, id, sent,
					PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(address, null, text, sentIntent, null);
		} catch (Exception e) {
			Log.d(TAG, "sms not sent: " + e);
			// The receiver is dropped here because no broadcast will come to remove it, and the
			// caller still hears failed exactly once.
			context.unregisterReceiver(receiver);
			callBack.sendFailed();
		}
	}

	/**
	 * Sends the SMS that json names ({"address", "content"}) and answers Lua under luaEvent with
	 * {"result": 1 sent, 0 failed, 2 cancelled}.
	 */
	public static void sendCommonSMS(Activity activity, String json, final String luaEvent) {
		try {
			// Malformed JSON, or a missing address or content key, throws here and is answered 0,
			// like a failed send.
			JSONObject sms = new JSONObject(json);
			onSendSms(activity, sms.getString("address"), sms.getString("content"),
					new SendSmsCallBack() {
						@Override
						public void sendSuccesfully() {
							answer(luaEvent, 1);
						}

						@Override
						public void sendCancel() {
							answer(luaEvent, 2);
						}

						@Override
						public void sendFailed() {
							answer(luaEvent, 0);
						}
					});
		} catch (Exception e) {
			answer(luaEvent, 0);
		}
	}

	private static void answer(String luaEvent, int result) {
		HandlerManager.getHandlerManager().luaCallEvent(luaEvent,
				new JsonUtil().put("result", result).toString());
	}

	/** Opens the phone's messages app on its list of conversations. */
	public static void openSMSList(Activity activity) {
		// The selector picks whichever app handles the messaging category; when there is none, the
		// exception is only logged and Lua gets no answer.
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
				Intent.CATEGORY_APP_MESSAGING);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no messages app");
		}
	}
}
