/*
 * One clock value is shared by every caller, so a click on any guarded button starts the wait for
 * all of them.
 */
package com.lanveria.ddzcamera.utils;

import android.os.SystemClock;

/**
 * Guards the camera's buttons against repeated clicks.
 */
public class ClickLimit {
	private static long lastClickTime = -1;

	/** True when the last accepted click came less than interval ms ago: this click is ignored. */
	public static synchronized boolean mutipleClick(long interval) {
		long now = SystemClock.elapsedRealtime();
		// The -1 start lets the first click pass. With interval 500 and clicks at 1000 and 1300
		// ms, the second is ignored and does not move lastClickTime, so a click at 1500 passes.
		if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < interval) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
