/*
 * Wraps MobclickAgent behind static methods that share appContext and the delayTasks queue. event
 * and error turn their report into a Runnable and hand it to run. run queues the task while
 * appContext is null and runs it at once otherwise. init sets appContext under the same lock and
 * then drains the queue, so a task can never be queued after the last drain and stay stuck there.
 */
package com.lanveria.entity.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's statistics over the statistics service (MobclickAgent): sessions, Lua's custom events
 * (umengEvent) and errors (umengError). What arrives before init is held and sent by
 * runDelayTasks, which runs at init, when the window gains focus and before the process is killed.
 */
public class Umeng {
	/** The key of an event's id in the JSON of event(); its other keys are the event's attributes. */
	public static final String KEY_EVENT_ID = "eventId";

	/**
	 * Null until init. Whether it is null decides if a report is queued or sent.
	 */
	private static Context appContext = null;
	private static final List<Runnable> delayTasks = new ArrayList<Runnable>();

	/** 初始化统计服务 */
	public static void init(Context context) {
		// Set under the lock, so run either sees null and queues, or sees the context and sends.
		// The runDelayTasks call below then drains anything queued before this point.
		synchronized (delayTasks) {
			appContext = context.getApplicationContext();
			MobclickAgent.init(appContext);
		}
		runDelayTasks();
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			runDelayTasks();
		}
	}

	/**
	 * 自定义事件：json 为 {"eventId": id, 其他键值为事件属性}；缺少 eventId 的不发送
	 */
	public static void event(Context context, String json) {
		// Final, so the queued Runnable can capture it and send it later.
		final String eventId;
		final Map<String, String> attributes = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			eventId = object.getString(KEY_EVENT_ID);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!KEY_EVENT_ID.equals(key)) {
					// Every key but eventId becomes an attribute. For example,
					// {"eventId":"win","level":"3"} sends event win with the attribute level=3.
					attributes.put(key, object.getString(key));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is dropped here as well, and nothing is queued.
			return;
		}
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(appContext, eventId, attributes);
			}
		});
	}

	/** 错误统计：json 原样作为错误内容上报 */
	public static void error(Context context, final String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.reportError(appContext, json);
			}
		});
	}

	/** Sends what was held before the service started. */
	public static void runDelayTasks() {
		List<Runnable> tasks;
		synchronized (delayTasks) {
			if (appContext == null) {
				return;
			}
			// Copied and cleared under the lock, then run outside it. Tasks therefore run without
			// holding the lock, and the list is not changed while it is walked.
			tasks = new ArrayList<Runnable>(delayTasks);
			delayTasks.clear();
		}
		for (Runnable task : tasks) {
			task.run();
		}
	}

	public static void onKillProcess(Context context) {
		MobclickAgent.onKillProcess(context);
	}

	private static void run(Runnable task) {
		synchronized (delayTasks) {
			if (appContext == null) {
				delayTasks.add(task);
				return;
			}
		}
		// Runs on the caller's thread once the service has started.
		task.run();
	}
}
