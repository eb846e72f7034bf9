/*
 * A fragment that loads the URL given to newInstance into its own WebView, with JavaScript on and
 * links kept inside the view. Whenever that WebView gains focus, it is passed to the hosting
 * MediaActivity, so the activity always holds the last focused page.
 */
package com.selnenia.iktissadevents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A media page: shows its URL in a WebView. When the WebView takes focus it is handed to
 * MediaActivity, so that Back goes back in its history first.
 */
public class WebViewFragment extends BaseFragment {

	/**
	 * The URL is stored in the fragment's arguments rather than in a field. Arguments survive the
	 * fragment being recreated, and onCreateView reads them back from there.
	 */
	public static WebViewFragment newInstance(String url) {
		WebViewFragment frag = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a MediaActivity host is told about the WebView. Under any other host, focus
				// changes have no effect.
				if (hasFocus && getActivity() instanceof MediaActivity) {
					((MediaActivity) getActivity()).setWebView((WebView) v);
				}
			}
		});
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
