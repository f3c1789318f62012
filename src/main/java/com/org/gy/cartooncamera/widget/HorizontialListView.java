/*
 * Builds one child per adapter item on its first layout, places them side by side at the list's
 * full height and their own widths, and scrolls by moving the view's own scroll offset.
 * clampScroll keeps that offset between 0 and the last child's right edge minus the view's width.
 * All touches go to a GestureDetector: a scroll moves the offset, and a single tap maps the
 * finger's x plus the offset to the child under it. Adapter changes drop every child and request a
 * layout, so the next onLayout builds all items again; views are not recycled.
 */
package com.org.gy.cartooncamera.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out from left to right and scrolls them sideways under a finger.
 * A tap on an item goes to the OnItemClickListener with that item's position.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	private final GestureDetector gestures;

	/**
	 * Drops the item views, so the next layout asks the adapter for them again.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontialListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(final MotionEvent e) {
				// Returning true makes onTouchEvent report the down as handled, so the rest of the
				// gesture keeps coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
					final float distanceX, final float distanceY) {
				// distanceX is the previous x minus the current one, so dragging left scrolls
				// right; a drag from 210 to 10 asks for 200 more.
				scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(final MotionEvent e) {
				// Adds the scroll offset because children are placed in content coordinates
				// starting at 0.
				final int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					final View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position, since children are added in order 0
						// to count minus 1 and only ever removed all together.
						return performItemClick(child, i, adapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	/**
	 * Example: eight 100-pixel items in a 300-pixel view end at 800, so 620 clamps to 500; with no
	 * children or content narrower than the view, the result is 0.
	 */
	private int clampScroll(final int x) {
		final int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		return Math.max(0, Math.min(x, end - getWidth()));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Unregisters from the old adapter so its changes no longer clear this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Expects a non-null adapter; calling onChanged at once drops the old adapter's children.
		adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked here, so there is no selected view and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(final int position) {
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top,
			final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Children are built only when there are none; otherwise layout just repositions the
		// existing ones.
		if (getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				final View child = adapter.getView(i, null, this);
				// addViewInLayout avoids requesting another layout while one is running; -1
				// appends.
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Width is unspecified so each item takes its natural width, while height is forced to
			// the list's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), bottom - top);
			x += child.getMeasuredWidth();
		}
		// Clamps again so a narrower list or wider view never leaves the offset past the end.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The detector's answer, true from onDown, decides whether further events of the gesture
		// arrive.
		return gestures.onTouchEvent(event);
	}
}
