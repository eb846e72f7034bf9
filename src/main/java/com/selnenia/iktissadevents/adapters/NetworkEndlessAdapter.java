/*
 * Pages network contacts into a NetworkAdapter by overriding EndlessAdapter hooks.
 * cacheInBackground fetches the next page for the current user, appendCachedData adds that page to
 * the wrapped adapter's original list and reapplies the current filter, and onException shows
 * retry UI. mPage carries the next-page token from one fetch to the next, and mNetworks holds the
 * latest response. Width and filter settings are forwarded to the wrapped adapter.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.selnenia.iktissadevents.NetworkFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Network;
import com.selnenia.iktissadevents.server.objects.Networks;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;

public class NetworkEndlessAdapter extends EndlessAdapter {

    private NetworkFragment mFragment;
    private Networks mNetworks;

    private RotateAnimation rotate = null;
    private View pendingView = null;

    private String mPage = "";
    private String mFilter = "";

    public NetworkEndlessAdapter(NetworkFragment frag, Networks networks) {
        // The wrapped adapter starts empty; contacts reach it only through appendCachedData.
        super(new NetworkAdapter(frag, new ArrayList<Network>(), networks.getEventId()));
        // One full turn every 600 ms about the view's centre, repeating without end.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

        mFragment = frag;
        mNetworks = networks;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.loading_row, null);

        // Kept so startProgressAnimation can spin the throbber of the most recently built loading
        // row.
        pendingView = row.findViewById(R.id.throbber);

        startProgressAnimation();

        return (row);
    }

    @Override
    protected boolean cacheInBackground() throws DataException,
            ConnectivityException {
        boolean canContinue = false;
        String userId = LocalDataProvider.getInstance(mFragment.getActivity()).getUserId();
        // The first request goes out with an empty mPage. The response replaces mNetworks, which
        // the next request passes back in.
        mNetworks = (Networks) new ApiDataProvider(mFragment.getActivity())
                .getEventItem(mNetworks, userId, mPage);

        mPage = mNetworks.getNextPage();
        // Another page is allowed only while the token is non-null, non-empty, and not the literal
        // text "null".
        if (mPage != null && mPage.length() != 0 && !mPage.equals("null")) {
            canContinue = true;
        }

        return (canContinue);
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        boolean retry = false;
        // If the latest response has no networks, a visible retry action is offered that hides
        // loading and asks the fragment to rebuild its adapter. Otherwise the message is shown
        // with the retry hidden, and true is returned.
        if (mNetworks.getNetworks() == null) {
            mFragment.setRetryOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFragment.hideLoading();
                    mFragment.initAdapter();
                }
            });
            mFragment.showRetry(e.getMessage(), View.VISIBLE);
        } else {
            mFragment.showRetry(e.getMessage(), View.GONE);
            retry = true;
        }
        return retry;
    }

    @Override
    protected void appendCachedData() {
        mFragment.hideLoading();
        // A status of 0 passes the response message to showRetry with the retry control hidden.
        if (mNetworks.getStatus() == 0)
            mFragment.showRetry(mNetworks.getMessage(), View.GONE);

        NetworkAdapter adapter = (NetworkAdapter) getWrappedAdapter();
        // Pages go into the original list rather than straight onto the screen. The filter then
        // rebuilds the visible rows, so only entries matching the current filter text appear.
        for (Network network : mNetworks.getNetworks()) {
            adapter.addToOriginalList(network);
        }
        adapter.getFilter().filter(mFilter);
    }

    void startProgressAnimation() {
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }

    public void setWidth(int width) {
        ((NetworkAdapter) getWrappedAdapter()).setWidth(width);
    }

    public int getWidth() {
        return ((NetworkAdapter) getWrappedAdapter()).getWidth();
    }

    public void setFilter(String filter) {
        // Only the assignment is guarded; the filter then runs with whatever mFilter holds.
        synchronized (this) {
            mFilter = filter;
        }
        NetworkAdapter adapter = (NetworkAdapter) getWrappedAdapter();
        adapter.getFilter().filter(mFilter);
    }
}
