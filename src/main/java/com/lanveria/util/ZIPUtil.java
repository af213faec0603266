/*
 * Extracts zip archives into a folder. unZipFileForLua parses its JSON, runs unZip on a new thread
 * and then posts one result event to Lua. unZip walks the entries in archive order and writes each
 * one under outDir.
 */
package com.lanveria.util;

import com.lanveria.app.core.HandlerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unpacks zip files.
 */
public class ZIPUtil {

	/**
	 * {"zipPath", "outPath"}: unpacks the local zip into the folder outPath on a thread of its own;
	 * Lua hears "unZipFileForLua" with {"result", "outPath"}: result 1 unpacked, 0 failed.
	 */
	public static void unZipFileForLua(final String json) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				// outPath starts as "" and is set before the zip is opened, so a bad zipPath still
				// reports the folder asked for, while JSON without outPath reports "".
				String outPath = "";
				try {
					JSONObject param = new JSONObject(json);
					outPath = param.getString("outPath");
					ok = unZip(new File(param.getString("zipPath")), new File(outPath));
				} catch (JSONException e) {
				}
				HandlerManager.getHandlerManager().luaCallEvent("unZipFileForLua",
						new JsonUtil().put("result", ok ? 1 : 0).put("outPath", outPath).toString());
			}
		}.start();
	}

	/**
	 * Unpacks every entry of zip into outDir, making the folders. Returns false when the zip cannot be
	 * read.
	 */
	public static boolean unZip(File zip, File outDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved against outDir, so "sub/b.txt" lands in
				// outDir/sub/b.txt.
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may list a file without an entry for its folder, so the parent
				// folders are made for every file.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				// An existing file is overwritten; a failure partway leaves the entries already
				// written in place and returns false.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
