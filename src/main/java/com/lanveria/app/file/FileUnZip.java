package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ZIPUtil;

import java.io.File;

/**
 * Downloads a zip and unpacks it into a folder (downloadFile with unzip 1, Game 1220).
 */
public class FileUnZip {
	/** The event under which Lua hears the result. */
	public static final String LUA_EVENT = "FileUnZip";

	/**
	 * Downloads url beside the folder savePath, unpacks it into savePath and deletes the zip; Lua
	 * hears "FileUnZip" with {"result", "savePath"}: result 1 unpacked, 0 failed.
	 */
	public void doDownLoad(final String url, final String savePath, final int timeoutMillis) {
		new Thread() {
			@Override
			public void run() {
				File outDir = new File(savePath);
				File zip = new File(outDir.getAbsoluteFile().getParentFile(), outDir.getName() + ".zip.download");
				boolean ok = FileDownload.download(url, zip, timeoutMillis, null) && ZIPUtil.unZip(zip, outDir);
				zip.delete();
				HandlerManager.getHandlerManager().luaCallEvent(LUA_EVENT,
						new JsonUtil().put("result", ok ? 1 : 0).put("savePath", savePath).toString());
			}
		}.start();
	}
}
