/*
 * Reads the three paths on the caller's thread, then merges on a new thread with jbsdiff's Patch.
 * The result is reported from that thread through HandlerManager. Both input files are read whole
 * into memory before patching. A failed merge deletes whatever new file was begun.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import io.sigpipe.jbsdiff.Patch;

/**
 * Builds the new APK from the old one and a bsdiff patch (MergeNewApk).
 */
public class ApkMerge {

	/**
	 * Reads table "patchUpdate": "patchPath" (the patch), "newApkPath" (where the new APK goes) and
	 * "oldApkPath" (the old file; when empty, the installed APK). Merges on a thread of its own; Lua
	 * hears "MergeNewApk" with {"result", "newApkPath"}: 1 merged, 0 failed.
	 */
	public void Execute() {
		String oldPath = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "oldApkPath");
		if (oldPath.length() == 0) {
			oldPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		}
		final String oldApkPath = oldPath;
		final String patchPath = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "patchPath");
		final String newApkPath = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "newApkPath");
		new Thread() {
			@Override
			public void run() {
				boolean ok = merge(oldApkPath, patchPath, newApkPath);
				HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", new JsonUtil()
						.put("result", ok ? 1 : 0).put("newApkPath", newApkPath).toString());
			}
		}.start();
	}

	private static boolean merge(String oldApkPath, String patchPath, String newApkPath) {
		// Created before the try, so the catch can delete a partly written output.
		File newApk = new File(newApkPath);
		try {
			byte[] old = readFile(oldApkPath);
			byte[] patch = readFile(patchPath);
			// getAbsoluteFile gives a parent even for a bare file name such as new.apk.
			File parent = newApk.getAbsoluteFile().getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(newApk);
			try {
				Patch.patch(old, patch, out);
			} finally {
				// Closed even when patching throws, so the delete in the catch acts on a closed
				// file.
				out.close();
			}
			return true;
		} catch (Exception e) {
			newApk.delete();
			return false;
		}
	}

	private static byte[] readFile(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The length is cast to int, so each file must fit in one byte array, under 2 GB.
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			return data;
		} finally {
			file.close();
		}
	}
}
