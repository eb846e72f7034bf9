/*
 * A ListView that keeps a header view pinned at its top and lets the AmazingAdapter decide, for
 * the first visible row, whether it is hidden, shown or pushed up. The header is measured and laid
 * out here, but it is never added as a child, so dispatchDraw draws it by hand after the rows.
 * Scrolling reaches configureHeaderView through the adapter, which setAdapter registers as the
 * scroll listener.
 */
package com.selnenia.iktissadevents.composites;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnenia.iktissadevents.composites.adapters.AmazingAdapter;

/**
 * ListView of an AmazingAdapter that draws the current section's header pinned at its top.
 */
public class AmazingListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private AmazingAdapter mAdapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must be an AmazingAdapter, or this cast throws. It also becomes the scroll
		// listener, which is how scrolling updates the header.
		mAdapter = (AmazingAdapter) adapter;
		setOnScrollListener(mAdapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so it has to be measured here explicitly with the list's
			// own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Fills and places the pinned header for the first visible position.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// The adapter's state for the first visible row decides whether the header is hidden,
		// drawn in place or shifted up.
		switch (mAdapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// Re-lays the header only when a push-up has left it shifted.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			// Shifts the header up by the amount the first row's bottom has moved into it.
			// Example: header height 40 and first-row bottom 25 give y -15 and alpha 255*25/40 =
			// 159.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			// A header of zero height would divide by zero, so it stays fully opaque.
			int alpha = mHeaderViewHeight == 0 ? 255 : 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so the header sits on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
