/*
 * Keeps one start time per step id in a shared map. begin records the time, and end removes it and
 * logs the gap. A second begin before end restarts the step; an end without a begin logs nothing.
 */
package com.lanveria.ddzcamera.debug;

import android.os.SystemClock;

import com.lanveria.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the camera's steps: begin and end of one step id log its duration while debug logging is on.
 */
public class Debug {
	private static final Map<Integer, Long> starts = new HashMap<Integer, Long>();

	public static synchronized void begin(int step) {
		// uptimeMillis is a monotonic clock, so changing the device time does not skew the gap.
		starts.put(step, SystemClock.uptimeMillis());
	}

	public static synchronized void end(int step) {
		Long start = starts.remove(step);
		if (start != null) {
			Log.d("Debug", "step " + step + ": " + (SystemClock.uptimeMillis() - start) + " ms");
		}
	}
}
