/*
 * Stand-in for AndroidUtils of the outside library androidjhlabs, which no registry serves.
 */
package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

public class AndroidUtils {

	/**
	 * The bitmap's ARGB pixels, row by row.
	 */
	public static int[] bitmapToIntArray(final Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
