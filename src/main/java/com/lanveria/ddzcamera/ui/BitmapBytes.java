/*
 * Holds a single shared array: the camera screen sets it, and the crop screen reads it and then
 * sets it to null.
 */
package com.lanveria.ddzcamera.ui;

/**
 * Carries the photo's JPEG bytes from the camera screen to the crop screen, as they are too large
 * for an Intent.
 */
public class BitmapBytes {
	private static byte[] data;

	public static synchronized void setData(byte[] bytes) {
		data = bytes;
	}

	public static synchronized byte[] getData() {
		return data;
	}
}
