/*
 * Stand-in for the outside library cn.Ragnarok.BitmapFilter, which no registry serves: the styles
 * that the app asks for, each worked out from its name in plain Java.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class BitmapFilter {

	/**
	 * Returns a new bitmap of the source's size in the given style: 1 gray, 5 neon, 8 invert,
	 * 10 sepia, 13 lomo, 14 hdr, 19 gotham. The source is left as it was.
	 */
	public static Bitmap changeStyle(final Bitmap bitmap, final int styleNo) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int[] pixels = AndroidUtils.bitmapToIntArray(bitmap);
		final int[] result = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int p = pixels[y * width + x];
				// the neighbour below and to the right, for the styles that look at edges
				final int q = pixels[Math.min(y + 1, height - 1) * width + Math.min(x + 1, width - 1)];
				float r = Color.red(p), g = Color.green(p), b = Color.blue(p);
				final float lum = 0.299f * r + 0.587f * g + 0.114f * b;
				switch (styleNo) {
				case 1:
					r = g = b = lum;
					break;
				case 5:
					// edges glow in their own colours on black
					r = 4 * Math.abs(r - Color.red(q));
					g = 4 * Math.abs(g - Color.green(q));
					b = 4 * Math.abs(b - Color.blue(q));
					break;
				case 8:
					r = 255 - r;
					g = 255 - g;
					b = 255 - b;
					break;
				case 10:
					r = 0.393f * Color.red(p) + 0.769f * g + 0.189f * b;
					g = 0.349f * Color.red(p) + 0.686f * g + 0.168f * b;
					b = 0.272f * Color.red(p) + 0.534f * Color.green(p) + 0.131f * b;
					break;
				case 13:
					// stronger contrast, darkened towards the corners
					final float dx = (2f * x - width) / width, dy = (2f * y - height) / height;
					final float vignette = 1 - 0.35f * (dx * dx + dy * dy);
					r = ((r - 128) * 1.3f + 128) * vignette;
					g = ((g - 128) * 1.3f + 128) * vignette;
					b = ((b - 128) * 1.2f + 128) * vignette;
					break;
				case 14:
					// shadows lifted, local detail raised
					r = 255 * (float) Math.sqrt(r / 255) + 2 * (r - Color.red(q));
					g = 255 * (float) Math.sqrt(g / 255) + 2 * (g - Color.green(q));
					b = 255 * (float) Math.sqrt(b / 255) + 2 * (b - Color.blue(q));
					break;
				case 19:
					// nearly colourless, cold and hard
					r = (lum * 0.9f - 128) * 1.3f + 128;
					g = (lum - 128) * 1.3f + 128;
					b = (lum * 1.1f + 20 - 128) * 1.3f + 128;
					break;
				default:
					break;
				}
				result[y * width + x] = Color.argb(Color.alpha(p), clamp(r), clamp(g), clamp(b));
			}
		}
		return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(final float value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
