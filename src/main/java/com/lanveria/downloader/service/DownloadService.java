/*
 * Each start command reads the URL and the target from the intent and works out the APK file. It
 * then runs the download and the install on a new thread, so the main thread is not blocked.
 * Progress from FileDownload goes to Lua as it arrives. The final result goes to Lua once, after
 * the install attempt. The service then stops for that start id only.
 */
package com.lanveria.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.util.JsonUtil;

import java.io.File;

/**
 * Downloads the game's new APK (updateAPK, Game 1207) and then starts its install. The intent carries
 * "download_path" (the URL), "save_path" (the APK file, or a folder to which the URL's file name is
 * added) and "start_type" (2: the in-game update, the only kind that is sent).
 * <p>
 * Lua hears "updateAPKProgress" with {"progress"} (0 to 100) as the download grows, then "updateAPK"
 * with {"result", "savePath"}: 1 downloaded and install started, 0 failed.
 * </p>
 */
public class DownloadService extends Service {
	/** Connect and read time-out in milliseconds. */
	private static final int TIMEOUT = 30000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Without an intent there is nothing to fetch, so this start ends at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("download_path");
		String savePath = intent.getStringExtra("save_path");
		// A null save path falls through to the branch below that names the file after the URL.
		File file = new File(savePath == null ? "" : savePath);
		// A path ending in "/" counts as a folder even before it exists: "apk/" with a URL ending
		// in "game.apk" gives "apk/game.apk".
		if (savePath == null || savePath.endsWith("/") || file.isDirectory()) {
			file = new File(file, fileName(url));
		}
		final File apk = file;
		new Thread() {
			@Override
			public void run() {
				boolean ok = FileDownload.download(url, apk, TIMEOUT, new FileDownload.ProgressListener() {
					@Override
					public void onProgress(int percent) {
						HandlerManager.getHandlerManager().luaCallEvent("updateAPKProgress",
								new JsonUtil().put("progress", percent).toString());
					}
				});
				// The install is tried only after a full download; a failure in either step sends
				// result 0.
				ok = ok && ApkInstallHelper.installApkFile(DownloadService.this, apk.getAbsolutePath());
				HandlerManager.getHandlerManager().luaCallEvent("updateAPK", new JsonUtil()
						.put("result", ok ? 1 : 0).put("savePath", apk.getAbsolutePath()).toString());
				// This stops the service only if no newer start has arrived, so a second download
				// keeps running.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** The last part of the URL's path, the name the APK is saved under in a folder. */
	private static String fileName(String url) {
		// A null URL, or one with no path segment, gives update.apk.
		String name = Uri.parse(url == null ? "" : url).getLastPathSegment();
		return name == null || name.length() == 0 ? "update.apk" : name;
	}
}
