/*
 * Both public methods first keep only the sizes of the wanted shape and take the one of the
 * closest height. getBestNearestSize then falls back to any shape, and getBestPictureSize to the
 * current picture size.
 */
package com.lanveria.ddzcamera.core;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses the preview and picture sizes among those that the camera supports.
 */
public class Algorithm {
	/** Two sizes whose width-to-height ratios differ by less than this have the same shape. */
	private static final float RATIO_TOLERANCE = 0.05f;

	/**
	 * The supported size whose height is nearest to height, of the same shape as size where one
	 * exists; null when none is supported.
	 */
	public static Camera.Size getBestNearestSize(List<Camera.Size> sizes, int height, Camera.Size size) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// E.g. with size 1920x1080 (ratio 1.78) and height 1000, both 1280x720 and 1920x1080 pass
		// the filter and 1920x1080 wins; 1440x1080 (1.33) is skipped.
		Camera.Size best = nearest(sizes, ratio(size), height);
		// A null size gives ratio 0, so the first search already allows any shape; the second
		// search covers the case where no size has the shape.
		return best != null ? best : nearest(sizes, 0, height);
	}

	/**
	 * The supported picture size of the preview's shape whose height is nearest to the preview's,
	 * else the current picture size; null when none is supported.
	 */
	public static Camera.Size getBestPictureSize(List<Camera.Size> sizes, Camera.Size previewSize,
			Camera.Size pictureSize) {
		if (sizes == null || sizes.isEmpty() || previewSize == null) {
			return null;
		}
		Camera.Size best = nearest(sizes, ratio(previewSize), previewSize.height);
		return best != null ? best : pictureSize;
	}

	private static float ratio(Camera.Size size) {
		// A zero height gives 0 rather than dividing by zero, and nearest reads 0 as "no shape
		// filter".
		return size == null || size.height == 0 ? 0 : (float) size.width / size.height;
	}

	/** Nearest height among the sizes of the given ratio (any ratio when 0). */
	private static Camera.Size nearest(List<Camera.Size> sizes, float ratio, int height) {
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			// While filtering, sizes with zero height are skipped for the same divide-by-zero
			// reason.
			if (ratio > 0 && (s.height == 0 || Math.abs((float) s.width / s.height - ratio) > RATIO_TOLERANCE)) {
				continue;
			}
			// Strictly less keeps the first of two equally near sizes, so the list order breaks
			// ties.
			if (best == null || Math.abs(s.height - height) < Math.abs(best.height - height)) {
				best = s;
			}
		}
		return best;
	}
}
