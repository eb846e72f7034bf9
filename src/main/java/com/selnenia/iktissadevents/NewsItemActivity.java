/*
 * Shows one news item taken from the "newsitem" intent extra. GetNewsItemTask fetches the item's
 * icons and HTML description, then fills an icon pager, its indicator and the text views. When
 * there are two or more icons, mScrollPage advances the pager every SCROLL_DELAY by reposting
 * itself on mHandler. mDoScroll records that scrolling is wanted and mStarted records that the
 * activity is started. The loop therefore runs only between onStart and onStop, and it is posted
 * by whichever comes later: the task finishing or onStart.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.adapters.NewsItemIconAdapter;
import com.selnenia.iktissadevents.composites.CustomViewPager;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.NewsItem;
import com.selnenia.iktissadevents.util.ListTagHandler;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class NewsItemActivity extends BaseActivity {
	private NewsItem mItem;
	private Handler mHandler;

	private LinearLayout mIconsLayout;
	private CustomViewPager mPager;
	private NewsItemIconAdapter mAdapter;
	private CirclePageIndicator mIndicator;

	private TextView mNewsName;
	private TextView mNewsDescription;
	private TextView mNewsDate;

	/**
	 * Set once a fetched item has more than one icon and never cleared afterwards.
	 */
	private boolean mDoScroll = false;
	/** Between onStart and onStop; a loop asked for meanwhile starts in onStart. */
	private boolean mStarted = false;
	private Runnable mScrollPage = new Runnable() {

		@Override
		public void run() {
			int currentItem = mPager.getCurrentItem();
			int maxItems = mPager.getAdapter().getCount();
			// Wraps to the first page after the last: with 3 icons and page 2 showing, (2 + 1) % 3
			// = 0.
			if (maxItems != 0)
				mPager.setCurrentItem((currentItem + 1) % maxItems, true);
			else
				mPager.setCurrentItem(0, true);

			// Reposting keeps the loop alive until removeCallbacks is called in onStop, onStart or
			// the task.
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		setContentView(R.layout.news_item_activity);
		mItem = getIntent().getParcelableExtra("newsitem");
		initIncludeLoading();
		setupActionBar(mItem.getName());
		initUi();
		setRetryOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});

		reload();
	}

	@Override
	public void onStart() {
		super.onStart();
		mStarted = true;
		// Removing before posting keeps at most one pending scroll, even when onStart runs again.
		mHandler.removeCallbacks(mScrollPage);
		if (mDoScroll)
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
	}

	@Override
	public void onStop() {
		mHandler.removeCallbacks(mScrollPage);
		mStarted = false;
		super.onStop();
	}

	public void initUi() {
		mIconsLayout = (LinearLayout) findViewById(R.id.news_item_ll_icons);
		mPager = (CustomViewPager) findViewById(R.id.news_item_icon_pager);
		mPager.setPagingEnabled(false);
		mIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);

		mNewsName = (TextView) findViewById(R.id.news_item_name);
		mNewsDescription = (TextView) findViewById(R.id.news_item_description);
		mNewsDate = (TextView) findViewById(R.id.news_item_date);

	}

	private void reload() {
		new GetNewsItemTask().execute();
	}

	class GetNewsItemTask extends AsyncTask<Void, Void, Void> {
		NewsItem tempItem;

		int status = 1; // 0: failed, 1: success
		String message = "";

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the retry view is replaced by loading on
			// each attempt.
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				tempItem = new ApiDataProvider(NewsItemActivity.this)
						.getNewsInfo(mItem.getId());
				// The icons and the HTML description are taken from the server response. Name and
				// date still come from the item in the intent.
				mItem.setIcons(tempItem.getIcons());
				mItem.setDescription(tempItem.getDescription());

			} catch (DataException e) {
				// parse Error
				status = 0;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			switch (status) {
			case 0:
				showRetry(message, View.VISIBLE);
				break;
			case 1:
				hideLoading();

				mAdapter = new NewsItemIconAdapter(NewsItemActivity.this);
				mAdapter.setImages(mItem.getIcons());
				mPager.setAdapter(mAdapter);
				mIndicator.setViewPager(mPager);

				// Removing first stops a retry that succeeds from starting a second loop alongside
				// the first.
				if (mItem.getIcons().size() > 1) {
					mDoScroll = true;
					mHandler.removeCallbacks(mScrollPage);
					if (mStarted)
						mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
				}

				// One icon leaves the pager visible but hides the indicator; zero icons also hides
				// the whole icon area.
				if (mItem.getIcons().size() < 2)
					mIndicator.setVisibility(View.GONE);

				if (mItem.getIcons().size() == 0)
					mIconsLayout.setVisibility(View.GONE);

				mNewsName.setText(mItem.getName());
				// The ListTagHandler is called for tags that Html.fromHtml does not handle itself.
				mNewsDescription.setText(Html.fromHtml(
						mItem.getDescription(), null, new ListTagHandler()));
				mNewsDate.setText(mItem.getDate());
				break;
			}
		}
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
}
