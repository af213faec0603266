/*
 * installApk reads the path from Lua's message, calls installApkFile, and reports the outcome to
 * Lua under the event that the message names. DownloadService calls installApkFile directly after
 * its download.
 */
package com.lanveria.downloader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.util.JsonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an APK file to the system's package installer.
 */
public class ApkInstallHelper {
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * installAPK (Game 1208): the message's bundle holds Lua's parameter {"path"} under "data" and the
	 * event under "callLuaEvent"; Lua hears that event with {"result", "path"}: 1 when the install
	 * screen was started, 0 when the file is missing or nothing can install it.
	 */
	public static void installApk(Context context, Message msg) {
		// The path stays empty when "data" is missing or is not JSON with a "path" string.
		// installApkFile then returns false, and Lua gets result 0 with an empty path.
		String path = "";
		try {
			path = new JSONObject(msg.getData().getString("data")).getString("path");
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		}
		// Without a "callLuaEvent" key, the reply goes to "installAPK".
		String event = msg.getData().getString("callLuaEvent", "installAPK");
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil()
				.put("result", installApkFile(context, path) ? 1 : 0).put("path", path).toString());
	}

	/**
	 * Starts the install screen (ACTION_VIEW of the file as an APK) for the file at path. Returns false
	 * when the file is missing or no activity can install it.
	 */
	public static boolean installApkFile(Context context, String path) {
		File file = new File(path);
		// An empty path or a folder returns false before any intent is built.
		if (path.length() == 0 || !file.isFile()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
		// NEW_TASK lets a context that is not an activity, such as the download service, start the
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
