/*
 * Wraps a ListAdapter and adds one extra "pending" row after its rows for as long as more data may
 * follow. The first time that row is asked for, an AsyncTask runs cacheInBackground off the UI
 * thread. onPostExecute then calls appendCachedData or onException on the UI thread and refreshes
 * the list. Change notices from the wrapped adapter are forwarded, so the list also updates when
 * the wrapped data changes. Only one load runs at a time, because a new task starts only while
 * mPendingView is null.
 */
package com.selnenia.iktissadevents.adapters;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and adds a pending row at its end. When the pending row is shown, the next
 * data is fetched off the UI thread (cacheInBackground) and then added on it (appendCachedData),
 * until no more data follows or onException says to stop.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter mWrapped;
	private View mPendingView;
	private boolean mKeepOnAppending = true;

	public EndlessAdapter(ListAdapter wrapped) {
		mWrapped = wrapped;
		// Forwards the wrapped adapter's notifications, so rows added by appendCachedData show up
		// in the list.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** The row shown while the next data loads. */
	protected abstract View getPendingView(ViewGroup parent);

	/** Runs off the UI thread; returns whether more data follows. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Runs on the UI thread after cacheInBackground succeeded. */
	protected abstract void appendCachedData();

	/** Runs on the UI thread when cacheInBackground failed; true keeps the pending row. */
	protected abstract boolean onException(View pendingView, Exception e);

	protected ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	@Override
	public int getCount() {
		// The extra position is the pending row. It disappears once mKeepOnAppending turns false.
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		// Reserves one more type than the wrapped adapter has. The pending row itself reports
		// IGNORE_ITEM_VIEW_TYPE, so it is never passed back as a convertView.
		return mWrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mWrapped.getCount()) {
			return mWrapped.getView(position, convertView, parent);
		}
		// A non-null mPendingView means a load is already running, so repeated getView calls for
		// the last row reuse the same view and start no second task.
		if (mPendingView == null) {
			mPendingView = getPendingView(parent);
			new AppendTask().execute();
		}
		return mPendingView;
	}

	class AppendTask extends AsyncTask<Void, Void, Exception> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * result visible to the UI thread.
		 */
		private boolean mMore;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				mMore = cacheInBackground();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (e == null) {
				// Updated before appendCachedData, so a refresh triggered by the append already
				// counts the pending row correctly.
				mKeepOnAppending = mMore;
				appendCachedData();
			} else {
				// When onException returns false, the pending row is dropped and loading stops for
				// good.
				mKeepOnAppending = onException(mPendingView, e);
			}
			// Cleared so that the next time the pending row is shown, a fresh view is made and
			// another load starts.
			mPendingView = null;
			notifyDataSetChanged();
		}
	}
}
