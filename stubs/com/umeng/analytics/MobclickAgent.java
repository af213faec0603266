package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics service's client (its server cannot be reached): it keeps, in order,
 * every record that the game hands it after init (sessions, custom events, errors) where tests can
 * read them; before init it drops them.
 */
public final class MobclickAgent {
	public static final String TYPE_RESUME = "resume";
	public static final String TYPE_PAUSE = "pause";
	public static final String TYPE_EVENT = "event";
	public static final String TYPE_ERROR = "error";
	public static final String TYPE_KILL = "kill";

	/** One record: its type, the event id or error text, and an event's attributes. */
	public static final class Record {
		public final String type;
		public final String name;
		public final Map<String, String> attributes;

		Record(String type, String name, Map<String, String> attributes) {
			this.type = type;
			this.name = name;
			this.attributes = attributes == null ? Collections.<String, String> emptyMap()
					: Collections.unmodifiableMap(new HashMap<String, String>(attributes));
		}
	}

	private static final List<Record> records = new ArrayList<Record>();
	private static boolean started = false;

	private MobclickAgent() {
	}

	public static synchronized void init(Context context) {
		started = true;
	}

	public static void onResume(Context context) {
		add(TYPE_RESUME, context.getClass().getName(), null);
	}

	public static void onPause(Context context) {
		add(TYPE_PAUSE, context.getClass().getName(), null);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		add(TYPE_EVENT, eventId, attributes);
	}

	public static void reportError(Context context, String error) {
		add(TYPE_ERROR, error, null);
	}

	public static void onKillProcess(Context context) {
		add(TYPE_KILL, context.getClass().getName(), null);
	}

	/** The records so far, oldest first. */
	public static synchronized List<Record> getRecords() {
		return new ArrayList<Record>(records);
	}

	public static synchronized void clearRecords() {
		records.clear();
	}

	private static synchronized void add(String type, String name, Map<String, String> attributes) {
		if (started) {
			records.add(new Record(type, name, attributes));
		}
	}
}
