/*
 * Shared base for the app's activities: it sets the action bar title and up button, validates text
 * input, opens URLs in WebViewActivity, and drives a loading, message and retry panel included in
 * each layout. Subclasses report their AsyncTasks through getAsyncTasks, and both the back key and
 * the action-bar home item cancel the running ones before leaving. initIncludeLoading must run
 * after setContentView and before any show, hide or retry-listener call, since those use the views
 * it looks up.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.holoeverywhere.widget.ProgressBar;

public abstract class BaseActivity extends SherlockFragmentActivity {
	public static final int SCROLL_DELAY = 3000;
	private LinearLayout mIncludeLoading;
	private ProgressBar mProgress;
	private TextView mMessage;
	private Button mRetry;

	/**
	 * The other overloads default display to true and resolve a string resource to text, so all
	 * four end here.
	 */
	protected void setupActionBar(String str, boolean display) {
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(display);
		ab.setDisplayHomeAsUpEnabled(display);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(str);
	}

	protected void setupActionBar(int nResId, boolean display) {
		setupActionBar(getString(nResId), display);
	}

	protected void setupActionBar(String str) {
		setupActionBar(str, true);
	}

	protected void setupActionBar(int nResId) {
		setupActionBar(nResId, true);
	}

	/**
	 * Fails only on a string that is empty or whitespace after trimming; null entries and an empty
	 * argument list pass, so ("a", null) gives true and ("a", "  ") gives false.
	 */
	protected boolean validateFields(String ... args) {
		for (String arg : args) {
			if (arg != null && arg.trim().length() == 0)
				return false;
		}
		return true;
	}

	public void openWebView(String url) {
		Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	protected void initIncludeLoading() {
		mIncludeLoading = (LinearLayout) findViewById(R.id.include_loading);

		mProgress = (ProgressBar) findViewById(R.id.include_loading_progress);
		mMessage = (TextView) findViewById(R.id.include_loading_message);
		mRetry = (Button) findViewById(R.id.include_loading_retry);
	}

	public void hideLoading() {
		mIncludeLoading.setVisibility(View.GONE);
	}

	protected void showLoading() {
		mProgress.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		mIncludeLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the panel's own visibility and the retry button as they are; the two-argument
	 * overload sets those first.
	 */
	public void showRetry() {
		mProgress.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
	}

	public void showRetry(String message, int retryVisibility) {
		mIncludeLoading.setVisibility(View.VISIBLE);
		mMessage.setText(message);
		mRetry.setVisibility(retryVisibility);
		showRetry();
	}

	public void setRetryOnClickListener(View.OnClickListener onClickListener) {
		mRetry.setOnClickListener(onClickListener);
	}

	/**
	 * A null list means the subclass has nothing to cancel; only tasks in RUNNING state are
	 * cancelled, with interruption allowed.
	 */
	public void cancelAsyncTasks() {
		List<AsyncTask<?, ?, ?>> asyncTasks = getAsyncTasks();
		if (asyncTasks != null) {
			for (AsyncTask<?, ?, ?> asyncTask : getAsyncTasks()) {
				if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
					asyncTask.cancel(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		cancelAsyncTasks();
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up button cancels tasks and finishes this activity rather than starting a parent
		// screen.
		case android.R.id.home:
			cancelAsyncTasks();
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	abstract List<AsyncTask<?, ?, ?>> getAsyncTasks();

}
