/*
 * Shows media pages in a swipeable pager with an icon indicator. A page can register its WebView
 * through setWebView, and Back then steps through that page's web history before leaving the
 * screen.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.selnenia.iktissadevents.adapters.MediaFragmentAdapter;
import com.selnenia.iktissadevents.util.Utils;
import com.viewpagerindicator.IconPageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaActivity extends BaseActivity {
	
	//UI
	private ViewPager mPager;
	private IconPageIndicator mIndicator;
	
	//Adapter
	private MediaFragmentAdapter mAdapter;
	
	//used for backbutton
	private WeakReference<WebView> mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_activity);
		setupActionBar(R.string.media);
		initUI();
	}

	private void initUI() {
		// Init adapter
		mAdapter = new MediaFragmentAdapter(getSupportFragmentManager());
		
		// Init ui
		mPager = (ViewPager) findViewById(R.id.media_pager);
		mPager.setAdapter(mAdapter);
		// Keeps up to four pages on each side of the current one alive instead of destroying them
		// while swiping.
		mPager.setOffscreenPageLimit(4);
		// A 10dp gap between pages, converted to pixels for the screen density.
		mPager.setPageMargin(Utils.convertDip2Pixels(this, 10));
		
		mIndicator = (IconPageIndicator) findViewById(R.id.media_indicator);
		mIndicator.setViewPager(mPager);
	}
	
	public void setWebView(WebView webView) {
		// Held weakly, so this activity does not keep a page's WebView alive after that view is
		// gone.
		mWebView = new WeakReference<WebView>(webView);
	}
		
	@Override
	public void onBackPressed() {
		// Back goes to web history only when a WebView was registered, still exists, has focus and
		// can go back. Every other case falls through to the default Back.
		if(mWebView != null) {
			if(mWebView.get() != null) {
				if(mWebView.get().isFocused()) {
					if(mWebView.get().canGoBack())
						mWebView.get().goBack();
					else
						super.onBackPressed();
				}
				else
					super.onBackPressed();
			}
			else
				super.onBackPressed();
		}
		else
			super.onBackPressed();
	}

	/**
	 * Runs no background tasks, so there is nothing to report.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// no need
		return null;
	}
}
