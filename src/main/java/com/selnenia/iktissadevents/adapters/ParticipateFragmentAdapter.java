/*
 * Supplies pages for a pager. With Q&A enabled there are two, Q&A for the event followed by
 * Twitter for the hashtag; otherwise there is only the Twitter page. setParticipate must be called
 * before the pager asks for a page, because getItem reads the event id and hashtag from
 * mParticipate.
 */
package com.selnenia.iktissadevents.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.iktissadevents.QnAFragment;
import com.selnenia.iktissadevents.TwitterFragment;
import com.selnenia.iktissadevents.server.objects.Participate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParticipateFragmentAdapter extends FragmentStatePagerAdapter {
	private Participate mParticipate;
	private boolean mShowQnA;

	public ParticipateFragmentAdapter(FragmentManager fm, boolean showQnA) {
		super(fm);
		mShowQnA = showQnA;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag;
		// Position 0 is the Q&A page only when Q&A is shown. Any other position, and every
		// position without Q&A, builds the Twitter page.
		if (mShowQnA) {
			if (position == 0) {
				frag = QnAFragment.newInstance(mParticipate.getEventId());
			} else {
				frag = TwitterFragment.newInstance(getEncodedHashtag(mParticipate.getHashtag()));
			}
		} else {
			frag = TwitterFragment.newInstance(getEncodedHashtag((mParticipate.getHashtag())));
		}
		return frag;
	}

	@Override
	public int getCount() {
		return (mShowQnA ? 2 : 1);
	}

	public void setParticipate(Participate p) {
		mParticipate = p;
	}

    private String getEncodedHashtag(String hashtag) {
        String encodedHashtag = "";
        try {
            // Encoded for a URL as UTF-8, so "#expo 2" becomes "%23expo+2". UTF-8 is always
            // available in Java, so the catch leaves the empty string only in theory.
            encodedHashtag = URLEncoder.encode(hashtag, "UTF-8");
        } catch (UnsupportedEncodingException e) { }
        return encodedHashtag;
    }
}
