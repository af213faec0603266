/*
 * Gates debug output behind a static flag: d prints only after setDebug(true), and messages are
 * dropped while the flag is false, as it is at start.
 */
package com.lanveria.util;

/**
 * The game's log: it writes to android.util.Log only while debug logging is on, which Lua turns on
 * with setDebugFlag.
 */
public class Log {
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			android.util.Log.d(tag, msg);
		}
	}
}
