/*
 * Supplies a fixed five-page pager: a news feed first, then web views of the Twitter, Facebook,
 * YouTube and LinkedIn URLs declared here. Each page also gets a tab icon from ICONS at the same
 * index, through the IconPagerAdapter interface used by the page indicator.
 */
package com.selnenia.iktissadevents.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.iktissadevents.NewsFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.WebViewFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class MediaFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
	
	public static final String URL_FACEBOOK = "http://www.facebook.com/ExampleMediaGroup";
	public static final String URL_TWITTER = "https://twitter.com/examplemedia";
	public static final String URL_LINKEDIN = "http://www.linkedin.com/company/example-media-group";
	public static final String URL_YOUTUBE = "http://www.youtube.com/examplemedia";
	
	/**
	 * Order matches getItem: index 0 is the news feed, 1 Twitter, 2 Facebook, 3 YouTube, 4
	 * LinkedIn.
	 */
	protected static final int[] ICONS = new int[] {
          R.drawable.media_rss,
          R.drawable.media_twitter,
          R.drawable.media_facebook,
          R.drawable.media_youtube,
          R.drawable.media_linkedin,
  };

	
	
	public MediaFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag;
		switch (position) {
		case 0:
			frag = NewsFragment.newInstance();
			break;
		case 1:
			frag = WebViewFragment.newInstance(URL_TWITTER);
			break;
		case 2:
			frag = WebViewFragment.newInstance(URL_FACEBOOK);
			break;
		case 3:
			frag = WebViewFragment.newInstance(URL_YOUTUBE);
			break;
		case 4:
			frag = WebViewFragment.newInstance(URL_LINKEDIN);
			break;

		default:
			frag = WebViewFragment.newInstance(URL_TWITTER);
			break;
		}
	      
	    return frag;
	}

	@Override
	public int getCount() {
		// Must stay equal to ICONS.length, since getIconResId indexes ICONS directly and any index
		// above 4 throws.
		return 5;
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index];
	}

}
