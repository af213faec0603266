/*
 * Reads the system version from Build and the pixel sizes from the system resources' display
 * metrics, not from any activity's window.
 */
package com.lanveria.ddzcamera.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device's system version and screen size.
 */
public class PhoneInfo {
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The shorter side of the screen in pixels. */
	public static int getNarrowSideSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// A 1080 by 1920 screen gives 1080, whichever side is reported as the width.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** The screen's height in pixels. */
	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
