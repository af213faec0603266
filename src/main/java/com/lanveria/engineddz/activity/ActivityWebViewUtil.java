/*
 * The static helpers form a chain. isResourceShouldBeDownload says whether a request is of a
 * cached kind, getSubPath gives its key under the CDN, and getDestPathBySubPath gives its local
 * file. getVersionFromQuery reads the version the page asks for. requestResourceAndSaveInLocal
 * fetches the file, and getWebResourceResponse serves it. The only shared state is the MIME table,
 * which is written only in the static block.
 */
package com.lanveria.engineddz.activity;

import android.webkit.WebResourceResponse;

import com.lanveria.app.file.FileDownload;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The resource cache of the activity web view: which resources under the page's CDN are kept in
 * local files, where they go, and how they are fetched and served.
 */
public class ActivityWebViewUtil {
	/** Folder under the app's files that holds the cached resources. */
	private static final String RES_DIR = "activity_res";

	/** The cached kinds of resource, by file extension, and their MIME types. */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// Keys are lower case because extension lowercases the path's ending before the lookup.
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("ttf", "font/ttf");
		MIME_TYPES.put("woff", "font/woff");
	}

	private static String extension(String path) {
		// The dot must come after the last slash: "a.b/c" gives "", and "img/A.PNG" gives "png".
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
	}

	/** True for the static resources (scripts, styles, pictures, sounds, fonts) that are cached. */
	public static boolean isResourceShouldBeDownload(String path) {
		// Strip the query first: "a.png?v=2" yields "png?v=2", which is not in the table.
		return path != null && MIME_TYPES.containsKey(extension(path));
	}

	/**
	 * The path of url under cdnUrl, without its query or fragment ("act/a.png" for
	 * "http://host/cdn/act/a.png?v=2" under "http://host/cdn/"); null when url is not under cdnUrl.
	 */
	public static String getSubPath(String url, String cdnUrl) {
		if (url == null || cdnUrl == null || cdnUrl.length() == 0 || !url.startsWith(cdnUrl)) {
			return null;
		}
		String subPath = url.substring(cdnUrl.length());
		// When cdnUrl has no trailing slash, the rest must start with one, so a cdnUrl ending
		// "cdn" does not match a url that goes on with "cdn2/a.png".
		if (!cdnUrl.endsWith("/") && !subPath.startsWith("/")) {
			return null;
		}
		int end = subPath.length();
		int query = subPath.indexOf('?');
		int fragment = subPath.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		// Whichever of '?' and '#' comes first ends the path: "a.png#x?y" is cut at '#' to give
		// "a.png".
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		subPath = subPath.substring(0, end);
		// Leading slashes are dropped, so "//act/a.png" and "act/a.png" give the same relative
		// key.
		while (subPath.startsWith("/")) {
			subPath = subPath.substring(1);
		}
		// A url that equals cdnUrl, or adds only a query, gives null.
		return subPath.length() == 0 ? null : subPath;
	}

	/** The local file of a sub path, under the app's files; null when it would fall outside them. */
	public static String getDestPathBySubPath(String subPath) {
		// AppActivity.mActivity must already be set when this is called.
		File dir = new File(AppActivity.mActivity.getFilesDir(), RES_DIR);
		File dest = new File(dir, subPath);
		try {
			// Comparing canonical paths plus a separator rejects a sub path that climbs out with
			// "..", one that resolves to the folder itself, and a sibling such as activity_res2.
			if (!dest.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return dest.getAbsolutePath();
	}

	/** The version that the query names ("v=3" or "version=3"); -1 when unknown. */
	public static int getVersionFromQuery(String query) {
		if (query == null) {
			return -1;
		}
		// Pairs without '=' or with an empty key are skipped. The first v or version key decides
		// even when its value is not a number: "v=abc&version=3" gives -1.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			if (key.equals("v") || key.equals("version")) {
				try {
					int version = Integer.parseInt(pair.substring(eq + 1));
					// Negative values count as unknown, so -1 is the only value that means no
					// usable version.
					return version < 0 ? -1 : version;
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Fetches url into the file destPath with FileDownload.download, given the larger of the two
	 * timeouts (milliseconds). Returns true when the whole resource was saved.
	 */
	public static boolean requestResourceAndSaveInLocal(String url, String destPath,
			int connectTimeout, int readTimeout) {
		// FileDownload.download takes a single timeout, so the larger of the two is used: 5000 and
		// 10000 give 10000. null asks for no progress reports.
		return FileDownload.download(url, new File(destPath), Math.max(connectTimeout, readTimeout), null);
	}

	/** The response that serves the local file at path with its MIME type; null without the file. */
	public static WebResourceResponse getWebResourceResponse(String path) {
		String mimeType = MIME_TYPES.get(extension(path));
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}
		// Text types and scripts get UTF-8; the binary kinds get no encoding.
		String encoding = mimeType.startsWith("text/") || mimeType.endsWith("javascript") ? "UTF-8"
				: null;
		try {
			// The stream is handed open to the response for the web view to read.
			return new WebResourceResponse(mimeType, encoding, new FileInputStream(path));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
