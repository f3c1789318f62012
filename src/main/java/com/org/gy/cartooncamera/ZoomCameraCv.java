package com.org.gy.cartooncamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.List;

import org.opencv.android.JavaCameraView;

/**
 * Camera view with zoom, driven by a seekbar, and with the camera's own colour effects.
 */
public class ZoomCameraCv extends JavaCameraView {

	/**
	 * Seekbar that zooms this view's camera once it is open.
	 */
	private SeekBar zoomControl;

	/**
	 * Colour effect, kept for when the camera opens again.
	 */
	private String effect = Camera.Parameters.EFFECT_NONE;

	/**
	 * The view owns its camera: it is opened in initializeCamera and is null until then.
	 */
	public ZoomCameraCv(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// CAMERA is granted at install with targetSdkVersion 22, so the view may open the camera.
		setCameraPermissionGranted();
	}

	public void setZoomControl(final SeekBar zoomControl) {
		this.zoomControl = zoomControl;
	}

	/**
	 * Sets the colour effect where the camera lists it as supported.
	 */
	public void setEffect(final String effect) {
		// The effect is kept even when no camera is open or the camera rejects it, so
		// initializeCamera can apply it on the next open.
		this.effect = effect;
		if (mCamera != null) {
			final Camera.Parameters params = mCamera.getParameters();
			final List<String> effects = params.getSupportedColorEffects();
			// A camera that lists no effects gives null here; an effect it doesn't list stays kept
			// but is not set.
			if (effects != null && effects.contains(effect)) {
				params.setColorEffect(effect);
				mCamera.setParameters(params);
			}
		}
	}

	/**
	 * Once the camera is open, applies the kept effect and hands the seekbar the camera's zoom.
	 */
	@Override
	protected boolean initializeCamera(final int width, final int height) {
		final boolean result = super.initializeCamera(width, height);
		// The camera could not be opened, so there is nothing to set up.
		if (mCamera == null) {
			return result;
		}
		// The camera just opened starts from its own parameters, so the kept effect is set again
		// on every open.
		setEffect(effect);
		final Camera.Parameters params = mCamera.getParameters();
		if (zoomControl != null && params.isZoomSupported()) {
			zoomControl.setMax(params.getMaxZoom());
			// The listener is attached only after this, so setting the starting progress sends no
			// zoom to the camera.
			zoomControl.setProgress(params.getZoom());
			zoomControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress,
						final boolean fromUser) {
					// The listener outlives the camera; once it is released, moves of the seekbar
					// are ignored.
					if (mCamera != null) {
						final Camera.Parameters zoomParams = mCamera.getParameters();
						zoomParams.setZoom(progress);
						mCamera.setParameters(zoomParams);
					}
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {
				}
			});
		}
		return result;
	}
}
