/*
 * Supplies the two My Messages pages by creating a new inbox or outbox fragment whenever the pager
 * asks for one.
 */
package com.selnenia.iktissadevents.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.iktissadevents.MyMessagesInboxFragment;
import com.selnenia.iktissadevents.MyMessagesOutboxFragment;

/**
 * Pager of My Messages: page 0 is the inbox, page 1 the outbox.
 */
public class MyMessagesFragmentAdapter extends FragmentStatePagerAdapter {

	public MyMessagesFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the outbox. Since getCount is 2, only 0 and 1 are
		// requested.
		if (position == 0) {
			return MyMessagesInboxFragment.newInstance();
		}
		return MyMessagesOutboxFragment.newInstance();
	}

	@Override
	public int getCount() {
		return 2;
	}

}
