/*
 * Turns a string that carries gzip bytes back into the unpacked text, all in memory, and never
 * lets an exception reach the caller.
 */
package com.lanveria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks gzip data that travels as text.
 */
public class GZIPUtil {

	/**
	 * The text's bytes in srcCharset are gzip data; the unpacked bytes are read in outCharset.
	 * Returns "" when the data is not gzip or is cut short.
	 */
	public static String unzipString(String text, String srcCharset, String outCharset) {
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also ends in "".
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(text.getBytes(srcCharset)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the data, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), outCharset);
		} catch (IOException e) {
			return "";
		}
	}
}
