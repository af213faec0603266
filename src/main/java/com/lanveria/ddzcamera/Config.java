package com.lanveria.ddzcamera;

import android.os.Environment;

/**
 * Settings the camera screens share.
 */
public class Config {
	/** The camera that the last switch chose, opened first the next time; -1 when none. */
	public static int currentCameraId = -1;
	/** Folder on external storage for the photo's copy. */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/ddzcamera/";
	/** File name of the photo's copy. */
	public static String IMAGE_DEFAULT_NAME = "camera.jpg";
}
