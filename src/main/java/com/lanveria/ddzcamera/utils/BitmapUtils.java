/*
 * decodeData reads a picture at a reduced size so that large photos fit in memory. The two save
 * methods write a bitmap as JPEG, one into a folder on external storage and one into the app's
 * files, and both use one writer that returns the path or null.
 */
package com.lanveria.ddzcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes pictures and saves them as JPEG files.
 */
public class BitmapUtils {
	/** A decoded picture keeps at most this many pixels on its longer side. */
	private static final int MAX_SIDE = 2048;
	private static final int JPEG_QUALITY = 90;

	/** The picture in the bytes (JPEG or another format the system reads), or null. */
	public static Bitmap decodeData(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; it allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		// The sample size doubles until the longer side fits: a 5000-pixel side gives 5000, then
		// 2500, then 1250 at inSampleSize 4.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/** Saves the picture as path/name on external storage; returns the file's path, or null. */
	public static String Bitmap2ExternalStorage(Context context, String path, String name, Bitmap bmp) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(path);
		// The result of mkdirs is not checked; if the folder is still missing, the write fails and
		// the method returns null.
		dir.mkdirs();
		return save(bmp, new File(dir, name));
	}

	/** Saves the picture as name in the app's files folder; returns the file's path, or null. */
	public static String bitmap2InternalStorage(Context context, Bitmap bmp, String name) {
		return save(bmp, new File(context.getFilesDir(), name));
	}

	private static String save(Bitmap bmp, File file) {
		// try-with-resources closes the stream on every path. A failure to open or to write, or a
		// false result from compress, returns null.
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		}
	}
}
