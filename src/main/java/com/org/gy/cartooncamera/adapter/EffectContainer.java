package com.org.gy.cartooncamera.adapter;

import android.graphics.Bitmap;

/**
 * An effect or frame entry of the lists.
 */
public class EffectContainer {

	/**
	 * Given back by the adapter as the item id, so click listeners receive it rather than the
	 * position.
	 */
	private final int effectId;

	/**
	 * String resource of the name.
	 */
	private final int name;

	/**
	 * Drawable resource shown in the list.
	 */
	private int thumbnail;

	/**
	 * Drawable resource laid over the picture.
	 */
	private int framePreview;

	/**
	 * Picture shown in the list instead of the thumbnail.
	 */
	private Bitmap preview;

	/**
	 * Set by the screens on a pick; the adapter paints a selected entry orange.
	 */
	private boolean selected;

	/**
	 * Thumbnail and frame stay 0 and the preview null until they are set.
	 */
	public EffectContainer(final int effectId, final int name) {
		this.effectId = effectId;
		this.name = name;
	}

	public int getEffectId() {
		return effectId;
	}

	public int getName() {
		return name;
	}

	public int getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(final int thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getFramePreview() {
		return framePreview;
	}

	public void setFramePreview(final int framePreview) {
		this.framePreview = framePreview;
	}

	public Bitmap getPreview() {
		return preview;
	}

	public void setPreview(final Bitmap preview) {
		this.preview = preview;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}
}
