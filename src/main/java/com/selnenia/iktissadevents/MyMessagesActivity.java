/*
 * Shows inbox and outbox pages in a two-page pager, with inbox at position 0 and outbox at 1. Two
 * buttons switch pages. The button for the current page is disabled to mark it, and both clicks
 * and swipes keep that state in step.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.selnenia.iktissadevents.adapters.MyMessagesFragmentAdapter;
import com.selnenia.iktissadevents.util.Utils;

import java.util.List;

public class MyMessagesActivity extends BaseActivity {
	
	// UI
	private ViewPager mPager;
	private Button mInboxButton;
	private Button mOutboxButton;
	
	// Adapter
	private MyMessagesFragmentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.my_messages_activity);
		setupActionBar(R.string.my_messages);
		
		mPager = (ViewPager) findViewById(R.id.my_messages_pager);
		mInboxButton = (Button) findViewById(R.id.my_messages_inbox_btn);
		mOutboxButton = (Button) findViewById(R.id.my_messages_outbox_btn);
		
		mInboxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the tapped button marks its page as the current one, and the other
				// button becomes clickable.
				mInboxButton.setEnabled(false);
				mOutboxButton.setEnabled(true);
				mPager.setCurrentItem(0);
			}
		});
		
		mOutboxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInboxButton.setEnabled(true);
				mOutboxButton.setEnabled(false);
				mPager.setCurrentItem(1);
			}
		});
		
		mAdapter = new MyMessagesFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// Swiping updates the buttons the same way a click does. Any position other than 0 is
		// treated as the outbox.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageSelected(int position) {
				if(position == 0) {
					mInboxButton.setEnabled(false);
					mOutboxButton.setEnabled(true);
				}
				else {
					mInboxButton.setEnabled(true);
					mOutboxButton.setEnabled(false);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// A 10dp gap between pages, converted to pixels for the screen density.
		mPager.setPageMargin(Utils.convertDip2Pixels(this, 10));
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
