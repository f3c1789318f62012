/*
 * Stand-in for OpenCV's org.opencv.android.Utils, whose natives exist only in OpenCV's Android
 * build: bitmap to Mat and back in plain Java, for RGBA (CV_8UC4) Mats.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	/**
	 * Fills mat with the bitmap's pixels as RGBA.
	 */
	public static void bitmapToMat(final Bitmap bitmap, final Mat mat) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		final byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[4 * i] = (byte) Color.red(pixels[i]);
			rgba[4 * i + 1] = (byte) Color.green(pixels[i]);
			rgba[4 * i + 2] = (byte) Color.blue(pixels[i]);
			rgba[4 * i + 3] = (byte) Color.alpha(pixels[i]);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/**
	 * Writes an RGBA mat into a bitmap of the same size.
	 */
	public static void matToBitmap(final Mat mat, final Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// Only CV_8UC4 passes here, while OpenCV's own matToBitmap also takes CV_8UC1 and CV_8UC3
		// mats.
		if (mat.type() != CvType.CV_8UC4 || mat.cols() != width || mat.rows() != height) {
			throw new CvException("Mat " + mat + " does not fit a bitmap of " + width + "x" + height);
		}
		final byte[] rgba = new byte[width * height * 4];
		mat.get(0, 0, rgba);
		final int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Color.argb(rgba[4 * i + 3] & 0xff, rgba[4 * i] & 0xff,
					rgba[4 * i + 1] & 0xff, rgba[4 * i + 2] & 0xff);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
