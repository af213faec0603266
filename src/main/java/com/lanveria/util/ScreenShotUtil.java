/*
 * Copies a rectangle of the current GL framebuffer into an Android Bitmap. glReadPixels fills a
 * direct buffer, a loop swaps the channels and flips the rows, and the result is converted to the
 * requested config. Only a call made where a GL context is current reads real pixels.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Screenshots of the game's GL view.
 */
public class ScreenShotUtil {

	/**
	 * Reads the w x h pixels at (x, y) of the current GL frame into a Bitmap of the given config.
	 * Off the GL thread, with no GL context current, there is no frame to read: the Bitmap stays
	 * blank.
	 */
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		EGLContext current = EGL14.eglGetCurrentContext();
		if (current == null || current.equals(EGL14.EGL_NO_CONTEXT)) {
			return Bitmap.createBitmap(w, h, config);
		}
		// Each pixel takes four bytes; little-endian order makes each int read as 0xAABBGGRR.
		IntBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] rgba = new int[w * h];
		buffer.get(rgba);
		// GL rows run bottom-up and its bytes are R,G,B,A (little-endian ints: ABGR); Bitmap rows run
		// top-down in ARGB.
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = rgba[row * w + col];
				// Example: R=0x11, G=0x22, B=0x33, A=0xff reads as 0xff332211; keeping A and G,
				// moving R up and B down gives 0xff112233, and GL row 0 lands in Bitmap row h-1.
				argb[(h - 1 - row) * w + col] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		if (config != Bitmap.Config.ARGB_8888) {
			// The ARGB_8888 bitmap is recycled once the copy exists, because only the converted
			// copy is returned.
			Bitmap converted = bitmap.copy(config, false);
			bitmap.recycle();
			bitmap = converted;
		}
		return bitmap;
	}
}
