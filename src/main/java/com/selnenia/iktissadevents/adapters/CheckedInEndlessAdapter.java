/*
 * Loads an event's checked-in users one page at a time and adds each page to a wrapped
 * CheckedInAdapter, which starts out empty. cacheInBackground fetches one page and stores the
 * next-page token in mPage. appendCachedData then copies that page's users into the wrapped
 * adapter. onException shows either a full retry screen or just a message, depending on whether
 * any response has arrived yet. While a page loads, the pending row shows a spinning throbber.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.selnenia.iktissadevents.CheckedInUsersActivity;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Network;
import com.selnenia.iktissadevents.server.objects.Networks;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;

public class CheckedInEndlessAdapter extends EndlessAdapter {

	private Networks mNetworks;
	private RotateAnimation rotate = null;
	private View pendingView = null;
	private String mPage = "";
	private CheckedInUsersActivity mActivity;
	private String mEventId;

	public CheckedInEndlessAdapter(CheckedInUsersActivity activity, String eventId) {
		super(new CheckedInAdapter(activity, new ArrayList<Network>(), eventId));
		// One full turn about the view's centre every 600 ms, restarting without end.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		mActivity = activity;
		mEventId = eventId;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.loading_row, null);
		pendingView = row.findViewById(R.id.throbber);
		startProgressAnimation();
		return (row);
	}

	@Override
	protected boolean cacheInBackground() throws DataException,
			ConnectivityException {
		boolean canContinue = false;
		String userId = LocalDataProvider.getInstance(mActivity).getUserId();
		// The first request sends an empty page token, and each later request sends the token from
		// the previous response.
		mNetworks = new ApiDataProvider(mActivity).getCheckedInUsers(userId, mEventId, mPage);
		mPage = mNetworks.getNextPage();
		// The result is true only when the token is non-null, not empty and not the string "null".
		if (mPage != null && mPage.length() != 0 && !mPage.equals("null"))
			canContinue = true;
		return canContinue;
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		boolean retry = false;
		// nothing loaded yet: show a full retry screen instead of retrying in place
		if (mNetworks == null || mNetworks.getNetworks() == null) {
			mActivity.setRetryOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.hideLoading();
					mActivity.initAdapter();
				}
			});
			mActivity.showRetry(e.getMessage(), View.VISIBLE);
		} else {
			// A response has already arrived, so the error is shown with the retry control hidden
			// and true is returned.
			mActivity.showRetry(e.getMessage(), View.GONE);
			retry = true;
		}
		return retry;
	}

	@Override
	protected void appendCachedData() {
		mActivity.hideLoading();
		// Status 0 shows the server's message, but that response's users are still appended.
		if (mNetworks.getStatus() == 0)
			mActivity.showRetry(mNetworks.getMessage(), View.GONE);
		CheckedInAdapter adapter = (CheckedInAdapter) getWrappedAdapter();
		for (Network network : mNetworks.getNetworks()) {
			adapter.add(network);
		}
	}


	void startProgressAnimation() {
		if (pendingView != null)
			pendingView.startAnimation(rotate);
	}
	
	/**
	 * The width is passed to the wrapped adapter, which recomputes its image sizes and refreshes.
	 */
	public void setWidth(int width) {
		((CheckedInAdapter) getWrappedAdapter()).setWidth(width);
	}

	public int getWidth() {
		return ((CheckedInAdapter) getWrappedAdapter()).getWidth();
	}
}
