/*
 * createDir finds or makes the patch folder and publishes its path for Lua in the "patchUpdate"
 * table. ApkMerge reads its own paths from that same table.
 */
package com.lanveria.patchupdate;

import android.content.Context;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * The folder of the patch update, where Lua puts the patch and the merged APK.
 */
public class PatchUpdateDir {
	public static final String DICT_NAME = "patchUpdate";
	public static final String DICT_KEY_DIR = "patchDir";

	/**
	 * Makes the folder (external files "patchUpdate", else the private one) and puts its path, with a
	 * trailing separator, in table "patchUpdate" key "patchDir" ("" when it cannot be made).
	 */
	public static void createDir() {
		Context context = AppActivity.mActivity;
		File dir = context.getExternalFilesDir(DICT_NAME);
		if (dir == null) {
			// getExternalFilesDir returns null when shared storage is not available. The private
			// app folder is used in that case.
			dir = context.getDir(DICT_NAME, Context.MODE_PRIVATE);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Checked after mkdirs, so a folder that could not be made gives an empty string.
		String path = dir.isDirectory() ? dir.getAbsolutePath() + File.separator : "";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DIR, path);
	}
}
