/*
 * Adapts a list of EffectContainer entries to rows inflated from effect_item, one row per entry in
 * list order. getItemId reports the entry's effectId rather than its position, so click listeners
 * receive that id. The list is held by reference and each row is refilled from its entry every
 * time it is drawn, so selection flags changed on the entries show when rows are next drawn.
 */
package com.org.gy.cartooncamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.gy.cartooncamera.R;

import java.util.List;

/**
 * Shows each entry with its preview, or its thumbnail where it has none, and its name. The
 * selected entry stands on an orange background.
 */
public class EffectsListAdapter extends BaseAdapter {

	private final List<EffectContainer> elements;

	private final LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself, not a copy, so entries changed through it are what getView
	 * reads.
	 */
	public EffectsListAdapter(final List<EffectContainer> elements, final Context context) {
		this.elements = elements;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(final int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the entry's effectId, so it differs from the position whenever the two do not
		// line up.
		return elements.get(position).getEffectId();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled row still shows the previous entry, so every field below is set again,
		// including both image branches.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.effect_item, parent, false);
		}
		final EffectContainer element = elements.get(position);
		final ImageView image = (ImageView) convertView.findViewById(R.id.effectImage);
		if (element.getPreview() != null) {
			image.setImageBitmap(element.getPreview());
		} else {
			image.setImageResource(element.getThumbnail());
		}
		((TextView) convertView.findViewById(R.id.effectName)).setText(element.getName());
		// The colour is set in both cases so a recycled row that was orange does not stay orange
		// for an unselected entry.
		convertView.setBackgroundColor(element.isSelected() ? Color.rgb(255, 140, 0) : Color.DKGRAY);
		return convertView;
	}
}
