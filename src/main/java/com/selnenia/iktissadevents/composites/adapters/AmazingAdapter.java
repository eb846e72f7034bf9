/*
 * Base adapter for AmazingListView. Subclasses give the rows, section indexing and header filling.
 * This class decides in getView whether a row shows its section header, and tells the list how the
 * pinned header should look. It also serves as the list's scroll listener, passing the first
 * visible position to configureHeaderView on every scroll.
 */
package com.selnenia.iktissadevents.composites.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.selnenia.iktissadevents.composites.AmazingListView;

/**
 * Adapter of a sectioned AmazingListView: each row shows its section header when it is the first
 * of its section, and the list keeps the current section's header pinned at the top.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {

	/**
	 * The values getPinnedHeaderState returns, switched on by AmazingListView.configureHeaderView.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/** Called when the list wants the given page of a paged list. */
	protected abstract void onNextPageRequested(int page);

	/** Shows or hides the section header inside a row. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fills the pinned header for the section of position; alpha is 0 to 255. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public abstract int getPositionForSection(int section);

	@Override
	public abstract int getSectionForPosition(int position);

	@Override
	public abstract Object[] getSections();

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// A row shows its header only when it is the first position of its own section. getView is
		// final, so subclasses cannot skip this step.
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	/**
	 * The pinned header is pushed up by the next section's first row when position is the last row
	 * of its section.
	 */
	public int getPinnedHeaderState(int position) {
		// A negative position or an empty adapter hides the pinned header.
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		// Example: sections starting at 0, 5 and 9. Position 4 is in section 0, the next section
		// starts at 5, and 4 == 5 - 1, so the header is pushed up. Position 3 stays visible.
		if (nextSectionPosition > position && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only an AmazingListView has a pinned header to update. Other list views are left alone.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
