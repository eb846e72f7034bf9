/*
 * Opens the URL from the "url" extra in a full-screen WebView, with JavaScript on and links kept
 * inside the view, under the app-name action bar.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Shows the page of the "url" extra inside the app.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load in this WebView instead of leaving the
		// app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		setupActionBar(R.string.app_name);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * This activity runs no AsyncTasks and returns null for the list.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
}
