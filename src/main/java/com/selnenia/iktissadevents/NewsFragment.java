/*
 * Shows a news list backed by a private file cache. After the activity is created, the cached JSON
 * list is read from the "news" file and shown, or the loading view is shown when nothing is
 * cached. GetNewsTask is then always started; it fetches from ApiDataProvider, rewrites the cache
 * and replaces the list. Both paths clear and refill the one mList, which also backs item clicks
 * that open NewsItemActivity. The retry button reruns the whole cache-then-fetch sequence.
 */
package com.selnenia.iktissadevents;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.NewsAdapter;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.NewsItem;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
	private List<NewsItem> mList;
	private ListView mListView;
	private NewsAdapter mAdapter;

	public static NewsFragment newInstance() {
		return new NewsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment, null);

		initIncludeLoading(view);

		initUI(view);

		setRetryOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry goes through the cache path, which itself ends by starting a new fetch.
				loadNewsFromCache();
			}
		});
		return view;

	}

	private void initUI(View v) {
		mListView = (ListView) v.findViewById(R.id.news_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						NewsItemActivity.class);
				// The position indexes mList, the same list the current adapter was built over.
				intent.putExtra("newsitem", mList.get(position));
				startActivity(intent);
			}
		});

		mList = new ArrayList<NewsItem>();
		setAdapter(mList);

	}

	private void setAdapter(List<NewsItem> list) {
		mListView.setAdapter(null);
		// A new adapter is built over the same mList object each time the contents change.
		mAdapter = new NewsAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadNewsFromCache();
	}

	private void reload() {
		new GetNewsTask().execute();
	}

	public void loadNewsFromCache() {
		// When the fragment is not visible, neither the cache nor the server is read.
		if (!isVisible())
			return;

		hideLoading();

		ArrayList<NewsItem> list = null;
		try {
			// A missing file raises FileNotFoundException, an IOException. Both that and malformed
			// JSON fall back to an empty list, so the user sees the loading view rather than an
			// error.
			list = getCachedNews();
		} catch (JsonSyntaxException e) {
			list = new ArrayList<NewsItem>();
		} catch (IOException e) {
			list = new ArrayList<NewsItem>();
		}

		// The null check also covers Gson yielding no list.
		if (list == null || list.size() == 0) {
			showLoading();
		} else {
			mList.clear();
			for (NewsItem item : list) {
				mList.add(item);
			}

			setAdapter(mList);
		}

		// Runs in both branches, so cached news is shown only until the server result arrives.
		reload();
	}

	private void cacheNews(ArrayList<NewsItem> news) throws IOException {
		if (!isVisible())
			return;

		Type listType = new TypeToken<List<NewsItem>>() {
		}.getType();

		// MODE_PRIVATE overwrites the previous cache rather than appending.
		FileOutputStream fos = getActivity().openFileOutput("news",
				Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String data = gson.toJson(news, listType);
		try {
			// Written with the platform default charset, the same one the InputStreamReader in
			// getCachedNews reads with.
			fos.write(data.getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	private ArrayList<NewsItem> getCachedNews() throws IOException,
			JsonSyntaxException {
		Type listType = new TypeToken<List<NewsItem>>() {
		}.getType();
		Gson gson = new Gson();
		FileInputStream f = getActivity().openFileInput("news");
		BufferedReader reader = new BufferedReader(new InputStreamReader(f));
		ArrayList<NewsItem> list = null;

		try {
			list = gson.fromJson(reader, listType);
		} finally {
			f.close();
		}
		return list;
	}

	class GetNewsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts empty, so a failed fetch never leaves it null.
		 */
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();

		/**
		 * Only the two network exceptions set 0. An IOException from cacheNews leaves status at 1,
		 * so the fetched items are still shown even though the cache was not written.
		 */
		int status = 1; // 0: failed, 1: success
		String message = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				items = new ApiDataProvider(getActivity()).getNews();

				cacheNews(items);

			} catch (DataException e) {
				// parse Error
				status = 0;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Results arriving after the fragment left the screen are dropped.
			if (!isVisible())
				return;
			switch (status) {
			case 0:
				showRetry(message, View.VISIBLE);
				break;
			case 1:
				hideLoading();

				mList.clear();
				for (NewsItem item : items) {
					mList.add(item);
				}

				setAdapter(mList);
				break;
			}
		}
	}
}
