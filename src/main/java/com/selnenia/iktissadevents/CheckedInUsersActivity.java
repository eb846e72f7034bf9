/*
 * Lists the users checked in to one event, whose id arrives as the "eventId" extra, through an
 * endless adapter. The loading panel is set up before initUI because initUI hides it right after
 * the adapter is attached.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.CheckedInEndlessAdapter;

import java.util.List;

public class CheckedInUsersActivity extends BaseActivity {
	private ListView mListView;
	private String mEventId;
	private CheckedInEndlessAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checked_in_users_activity);
		mEventId = getIntent().getStringExtra("eventId");
		
		setupActionBar(R.string.checked_in_users);
		initIncludeLoading();

		initUI();
	}

	private void initUI() {
		mListView = (ListView) findViewById(R.id.network_list);
		initAdapter();
		hideLoading();
	}

	public void initAdapter() {
		mAdapter = new CheckedInEndlessAdapter(CheckedInUsersActivity.this, mEventId);
		mListView.setAdapter(mAdapter);
		final ViewTreeObserver vto = mListView.getViewTreeObserver();
		// The list's width is passed to the adapter from a layout pass, once it is known, and only
		// while the adapter's width is still zero.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mAdapter.getWidth() == 0) {
					mAdapter.setWidth(mListView.getWidth());
				}
			}
		});
	}

	/**
	 * No tasks are reported, so cancelAsyncTasks in BaseActivity does nothing for this screen.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
}
