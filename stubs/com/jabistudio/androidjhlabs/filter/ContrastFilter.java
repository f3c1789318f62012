/*
 * Stand-in for ContrastFilter of the outside library androidjhlabs, which no registry serves. The
 * work is handed on to the same filter of JH Labs' filters (com.jhlabs:filters), for java.awt images.
 */
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.BufferedImage;

public class ContrastFilter extends com.jhlabs.image.ContrastFilter {

	/**
	 * Filters ARGB pixels, row by row, and returns the new ones.
	 */
	public int[] filter(final int[] src, final int width, final int height) {
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, src, 0, width);
		return filter(image, null).getRGB(0, 0, width, height, null, 0, width);
	}
}
