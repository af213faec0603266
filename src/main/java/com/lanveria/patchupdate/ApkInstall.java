/*
 * Passes the path and the current activity to ApkInstallHelper.installApkFile and reports the
 * boolean result to Lua. A null path becomes an empty string, so both the helper and the reported
 * newApkPath always receive a string.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

/**
 * Installs the APK that the patch update merged (PatchApkInstall, Game 1240).
 */
public class ApkInstall {

	/**
	 * Starts the install screen for path; Lua hears "PatchApkInstall" with {"result", "newApkPath"}:
	 * 1 started, 0 when the file is missing or nothing can install it.
	 */
	public void startInstall(String path) {
		String apkPath = path == null ? "" : path;
		boolean ok = ApkInstallHelper.installApkFile(AppActivity.mActivity, apkPath);
		HandlerManager.getHandlerManager().luaCallEvent("PatchApkInstall",
				new JsonUtil().put("result", ok ? 1 : 0).put("newApkPath", apkPath).toString());
	}
}
