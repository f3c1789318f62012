package com.org.gy.cartooncamera;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Camera view for portrait: the camera's landscape frames are handed on turned a quarter turn
 * clockwise, upright.
 */
public class ZoomPortrairCamera extends ZoomCameraCv {

	private final Mat rgba = new Mat();

	private final Mat gray = new Mat();

	public ZoomPortrairCamera(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The drawn bitmap takes the upright frame's size, scaled to fit the view.
	 */
	@Override
	protected void AllocateCache() {
		// The cache bitmap is sized from the swapped frame and the real sizes are then put back.
		// For example, 320x240 frames give a 240x320 bitmap.
		final int width = mFrameWidth;
		mFrameWidth = mFrameHeight;
		mFrameHeight = width;
		super.AllocateCache();
		mFrameHeight = mFrameWidth;
		mFrameWidth = width;
		// A zero scale stays zero; otherwise it fits the upright frame to the view.
		if (mScale != 0) {
			mScale = Math.min((float) getWidth() / mFrameHeight, (float) getHeight() / mFrameWidth);
		}
	}

	@Override
	protected void deliverAndDrawFrame(final CvCameraViewFrame frame) {
		super.deliverAndDrawFrame(new CvCameraViewFrame() {
			@Override
			public Mat rgba() {
				// The same Mat is filled again for each frame, so a returned frame is overwritten
				// by the next one.
				Core.rotate(frame.rgba(), rgba, Core.ROTATE_90_CLOCKWISE);
				return rgba;
			}

			@Override
			public Mat gray() {
				Core.rotate(frame.gray(), gray, Core.ROTATE_90_CLOCKWISE);
				return gray;
			}
		});
	}
}
