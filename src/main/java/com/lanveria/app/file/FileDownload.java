package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file that Lua asks for on a thread of its own and tells Lua the result.
 */
public class FileDownload {

	/** Told the percentage done whenever it grows (only when the server gives the length). */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * Saves url as savePath (making its folders); Lua then hears luaEvent with {"result", "savePath"}:
	 * result 1 saved, 0 failed (HTTP status not 200, I/O error or time-out).
	 */
	public void onDoDownload(final String url, final String savePath, final int timeoutMillis, final String luaEvent) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = download(url, new File(savePath), timeoutMillis, null);
				HandlerManager.getHandlerManager().luaCallEvent(luaEvent,
						new JsonUtil().put("result", ok ? 1 : 0).put("savePath", savePath).toString());
			}
		}.start();
	}

	/**
	 * Downloads url into file on the calling thread. Returns false when the status is not 200 or the
	 * transfer fails; a file cut short is deleted.
	 */
	public static boolean download(String url, File file, int timeoutMillis, ProgressListener listener) {
		HttpURLConnection conn = null;
		boolean writing = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			writing = true;
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (listener != null && total > 0 && done * 100 / total > percent) {
						percent = (int) (done * 100 / total);
						listener.onProgress(percent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			if (writing) {
				file.delete();
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
