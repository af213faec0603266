package com.lanveria.app.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The running upload request: a multipart/form-data POST, on a thread of its own, of a picture
 * (part "file") with form fields. {@link #end()} stops it, and a stopped request reports nothing.
 */
public class ThreadTask extends Thread {
	private static final int TIMEOUT = 15000;
	private static final String LINE = "\r\n";

	public interface Callback {
		/** code is the HTTP status, or -1 when no answer came; response is the answer's body. */
		void onResult(int code, String response);
	}

	private static ThreadTask current;

	private final JSONObject params;
	private final File file;
	private final Callback callback;
	private volatile HttpURLConnection connection;
	private volatile boolean ended;

	private ThreadTask(JSONObject params, File file, Callback callback) {
		this.params = params;
		this.file = file;
		this.callback = callback;
	}

	/**
	 * Posts the file to params' "url", with every other entry of params as a form field, and hands
	 * the answer to the callback on the request's thread.
	 */
	public static void upload(JSONObject params, File file, Callback callback) {
		ThreadTask task = new ThreadTask(params, file, callback);
		synchronized (ThreadTask.class) {
			current = task;
		}
		task.start();
	}

	/** Stops the running request. */
	public static void end() {
		ThreadTask task;
		synchronized (ThreadTask.class) {
			task = current;
			current = null;
		}
		if (task != null) {
			task.ended = true;
			HttpURLConnection conn = task.connection;
			if (conn != null) {
				conn.disconnect();
			}
			task.interrupt();
		}
	}

	@Override
	public void run() {
		int code = -1;
		String response = "";
		try {
			String boundary = "----ThreadTask" + System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(params.optString("url")).openConnection();
			connection = conn;
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			StringBuilder fields = new StringBuilder();
			for (Iterator<String> keys = params.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!"url".equals(key)) {
					fields.append("--").append(boundary).append(LINE)
							.append("Content-Disposition: form-data; name=\"").append(key).append('"')
							.append(LINE).append(LINE).append(params.optString(key)).append(LINE);
				}
			}
			fields.append("--").append(boundary).append(LINE)
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append('"').append(LINE)
					.append("Content-Type: image/jpeg").append(LINE).append(LINE);
			out.write(fields.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write((LINE + "--" + boundary + "--" + LINE).getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			InputStream body = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			if (body != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(body, bytes);
				body.close();
				response = bytes.toString("UTF-8");
			}
			conn.disconnect();
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
		synchronized (ThreadTask.class) {
			if (current == this) {
				current = null;
			}
		}
		if (!ended) {
			callback.onResult(code, response);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
