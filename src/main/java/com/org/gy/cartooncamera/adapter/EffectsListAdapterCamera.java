package com.org.gy.cartooncamera.adapter;

import android.content.Context;

import java.util.List;

/**
 * The camera screen's list: its entries carry thumbnails only.
 */
public class EffectsListAdapterCamera extends EffectsListAdapter {

	/**
	 * Overrides nothing; it behaves exactly as EffectsListAdapter.
	 */
	public EffectsListAdapterCamera(final List<EffectContainer> elements, final Context context) {
		super(elements, context);
	}
}
