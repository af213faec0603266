/*
 * Reads ActivityManager's MemoryInfo and writes its fields into the TerminalInfoTable dictionary.
 * getTotalMemoryInfosForLua writes all four fields from a single reading. Each single getter makes
 * a fresh reading of its own, so values written by separate calls can come from different moments.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.made.AppActivity;

/**
 * The device's memory for Lua. Like SystemInfo's *ForLua calls, each one writes its answer to the
 * TerminalInfoTable dictionary: sizes in bytes as decimal strings, the low-memory flag as 1 or 0.
 */
public class MemoryUtil {
	// 字典表名
	private static final String DICT_NAME = "TerminalInfoTable";
	// 总内存(字节)
	private static final String DICT_KEY_TOTAL_MEMORY = "total_memory";
	// 可用内存(字节)
	private static final String DICT_KEY_AVAIL_MEMORY = "avail_memory";
	// 是否处于低内存状态，是为1，否则为0
	private static final String DICT_KEY_IS_LOW_MEMORY = "is_low_memory";
	// 低内存阈值(字节)
	private static final String DICT_KEY_MEMORY_THRESHOLD = "memory_threshold";

	/** 总内存、可用内存、低内存标识与阈值一并写入字典表 */
	public static void getTotalMemoryInfosForLua(Activity activity) {
		ActivityManager.MemoryInfo info = getMemoryInfo(activity);
		// A decimal string can hold byte counts past the int range, such as 4294967296 for 4 GiB.
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, info.totalMem + "");
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, info.availMem + "");
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, info.lowMemory ? 1 : 0);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD, info.threshold + "");
	}

	/**
	 * Each single getter calls getMemoryInfo again and writes only its own key, so the other keys
	 * keep whatever earlier calls wrote.
	 */
	public static void getTotalMemoryForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, getMemoryInfo(activity).totalMem + "");
	}

	public static void getAvailMemoryForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, getMemoryInfo(activity).availMem + "");
	}

	public static void getIsLowMemoryForLua(Activity activity) {
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, getMemoryInfo(activity).lowMemory ? 1 : 0);
	}

	public static void getMemoryThresholdForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD, getMemoryInfo(activity).threshold + "");
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Without the service the MemoryInfo comes back unfilled, so Lua reads 0 for every size
		// and 0 for the flag instead of the call failing.
		if (am != null) {
			am.getMemoryInfo(info);
		}
		return info;
	}
}
