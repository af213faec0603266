/*
 * Empties the internal and external cache folders off the calling thread and reports one combined
 * 0 or 1 result to Lua as an event.
 */
package com.lanveria.util;

import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * Empties the app's cache folders (clearAppCaches).
 */
public class ClearCachesUtil {

	/**
	 * Deletes everything inside getCacheDir() and getExternalCacheDir() (the folders stay) on a thread
	 * of its own; Lua hears "clearAppCaches" with {"result"}: 1 all deleted, 0 something was left.
	 */
	public static void clearAppCaches() {
		final Context context = AppActivity.mActivity;
		new Thread() {
			@Override
			public void run() {
				boolean ok = clearDir(context.getCacheDir());
				// &= evaluates both sides, so the external cache is still cleared when the
				// internal one left files behind.
				ok &= clearDir(context.getExternalCacheDir());
				HandlerManager.getHandlerManager().luaCallEvent("clearAppCaches",
						new JsonUtil().put("result", ok ? 1 : 0).toString());
			}
		}.start();
	}

	/** Deletes what dir holds; a missing folder counts as empty. */
	private static boolean clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		boolean ok = true;
		if (files != null) {
			for (File file : files) {
				// A folder is emptied first because File.delete removes only an empty folder; a
				// failure deep inside still lets the rest of the loop go on.
				if (file.isDirectory()) {
					ok &= clearDir(file);
				}
				ok &= file.delete();
			}
		}
		return ok;
	}
}
