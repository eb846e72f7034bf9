/*
 * Shows one agenda item as a two-page ViewPager, with info on page 0 and speakers on page 1, under
 * two buttons that act as tabs. A button click or a swipe leaves only the button of the shown page
 * disabled, so the click listeners and onPageSelected must agree on that page order. The item
 * comes from the "agendaitem" extra set by AgendaFragment, and its feature list feeds the pager
 * adapter.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.selnenia.iktissadevents.adapters.AgendaItemFragmentAdapter;
import com.selnenia.iktissadevents.server.objects.AgendaItem;
import com.selnenia.iktissadevents.util.Utils;

import java.util.List;

public class AgendaItemActivity extends BaseActivity {
	
	private AgendaItem mItem;
	private AgendaItemFragmentAdapter mAdapter;

	private ViewPager mPager;
	private Button mInfoButton;
	private Button mSpeakersButton;
	
	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.agenda_item_activity);
		mPager = (ViewPager) findViewById(R.id.agenda_item_pager);
		mInfoButton = (Button) findViewById(R.id.agenda_item_info_btn);
		mSpeakersButton = (Button) findViewById(R.id.agenda_item_speakers_btn);
		mInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button of the current page marks it as the selected tab and stops
				// a second tap on it.
				mInfoButton.setEnabled(false);
				mSpeakersButton.setEnabled(true);
				mPager.setCurrentItem(0);
			}
		});
		mSpeakersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoButton.setEnabled(true);
				mSpeakersButton.setEnabled(false);
				mPager.setCurrentItem(1);
			}
		});
		// Swipes do not pass through the buttons, so this listener applies the same enabled states
		// as the click handlers.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mInfoButton.setEnabled(false);
					mSpeakersButton.setEnabled(true);
				} else {
					mInfoButton.setEnabled(true);
					mSpeakersButton.setEnabled(false);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
		mItem = (AgendaItem) getIntent().getParcelableExtra("agendaitem");
		// With a single feature, only its own button stays visible. A feature named "info" hides
		// the speakers button. Any other name hides the info button and disables the speakers
		// button, because its page is the only page and is already shown.
		if (mItem.getFeatures().size() == 1)  {
			if (mItem.getFeatures().get(0).getName().equals("info")) {
				mSpeakersButton.setVisibility(View.GONE);
			} else {
				mInfoButton.setVisibility(View.GONE);
				mSpeakersButton.setEnabled(false);
			}
		}
		mAdapter = new AgendaItemFragmentAdapter(getSupportFragmentManager());
		mAdapter.setFeatures(mItem.getFeatures());
		mPager.setAdapter(mAdapter);
		// Leaves a 10 dp gap between pages, converted to pixels for the screen's density.
		mPager.setPageMargin(Utils.convertDip2Pixels(this, 10));
		setupActionBar(mItem.getName());
	}

	public AgendaItem getItem() {
		return mItem;
	}

	public void setItem(AgendaItem item) {
		mItem = item;
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
	
}
