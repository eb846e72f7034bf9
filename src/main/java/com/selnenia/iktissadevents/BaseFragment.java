/*
 * Fragment counterpart of BaseActivity: it opens URLs in WebViewActivity, validates text input,
 * and drives the loading, message and retry panel found inside the fragment's own view.
 * initIncludeLoading must be given the inflated root before showLoading, hideLoading, showRetry or
 * setRetryOnClickListener is called, since they use the views it stores.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import org.holoeverywhere.widget.ProgressBar;

public abstract class BaseFragment extends SherlockFragment {
	public static final int SCROLL_DELAY = 3000;
	private LinearLayout mIncludeLoading;
	private ProgressBar mProgress;
	private TextView mMessage;
	private Button mRetry;

	public void openWebView(String url) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Only empty or whitespace-only strings fail; null entries pass, so ("x", null) gives true.
	 */
	protected boolean validateFields(String ... args) {
		for (String arg : args) {
			if (arg != null && arg.trim().length() == 0)
				return false;
		}
		return true;
	}
	
	protected void initIncludeLoading(View v) {
		mIncludeLoading = (LinearLayout) v.findViewById(R.id.include_loading);

		mProgress = (ProgressBar) v.findViewById(R.id.include_loading_progress);
		mMessage = (TextView) v.findViewById(R.id.include_loading_message);
		mRetry = (Button) v.findViewById(R.id.include_loading_retry);
	}
	
	public void hideLoading() {
		mIncludeLoading.setVisibility(View.GONE);
	}
	
	public void showLoading() {
		mProgress.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		mIncludeLoading.setVisibility(View.VISIBLE);
	}
	
	public void showRetry() {
		mProgress.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Makes the panel visible with the message and the retry button set to the given visibility,
	 * then swaps the progress bar for the message.
	 */
	public void showRetry(String message, int retryVisibility) {
		mIncludeLoading.setVisibility(View.VISIBLE);
		mMessage.setText(message);
		mRetry.setVisibility(retryVisibility);
		showRetry();
	}
	
	public void setRetryOnClickListener(View.OnClickListener onClickListener) {
		mRetry.setOnClickListener(onClickListener);
	}
	
}
