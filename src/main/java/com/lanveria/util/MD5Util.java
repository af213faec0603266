/*
 * Hashes a file with MD5 on a background thread and tells Lua whether the digest matches the
 * expected one read from the patchUpdate dictionary; fileMD5 can also be called directly.
 */
package com.lanveria.util;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded or merged file against the MD5 that Lua expects (VerifyMD5).
 */
public class MD5Util {

	/**
	 * Reads table "patchUpdate", keys "newApkPath" (the file) and "md5" (the expected hex digest), and
	 * hashes the file on a thread of its own; Lua hears "VerifyMD5" with {"result", "md5"}: result 1
	 * when the digests match (case aside), else 0; md5 is the file's digest ("" when unreadable).
	 */
	public static void startVerify() {
		final String path = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		// Both values are read on the calling thread before the worker starts; trim drops spaces
		// or a newline around the expected digest.
		final String expected = AppActivity.dict_get_string("patchUpdate", "md5").trim();
		new Thread() {
			@Override
			public void run() {
				String md5 = fileMD5(path);
				// An unreadable file gives "", and the length check turns that into result 0 even
				// when the expected digest is empty too.
				HandlerManager.getHandlerManager().luaCallEvent("VerifyMD5", new JsonUtil()
						.put("result", md5.length() > 0 && md5.equalsIgnoreCase(expected) ? 1 : 0)
						.put("md5", md5).toString());
			}
		}.start();
	}

	/** The file's MD5 in lower-case hex, or "" when it cannot be read. */
	public static String fileMD5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					digest.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff gives 0..255 and %02x pads it to two digits, so 10 becomes "0a" and -1
				// becomes "ff", 32 digits in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
