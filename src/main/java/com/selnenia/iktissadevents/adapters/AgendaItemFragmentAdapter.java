/*
 * Builds view pager pages from a list of features. A feature named "info" gets an info page built
 * from the whole feature, and any other feature gets a speakers page built from its speakers info.
 */
package com.selnenia.iktissadevents.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.iktissadevents.AgendaItemInfoFragment;
import com.selnenia.iktissadevents.AgendaItemSpeakersFragment;
import com.selnenia.iktissadevents.server.objects.Feature;

import java.util.List;

public class AgendaItemFragmentAdapter extends FragmentStatePagerAdapter{

	private List<Feature> mFeatures;

	public AgendaItemFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		Feature feature = mFeatures.get(position);
		if (feature.getName().equals("info")){
			frag = AgendaItemInfoFragment.newInstance(feature);
		}
		else {
			frag = AgendaItemSpeakersFragment.newInstance(feature.getSpeakersInfo());
		}
		return frag;
	}

	@Override
	public int getCount() {
		return mFeatures.size();
	}
	
	/**
	 * Call this before the pager asks for the count, because mFeatures starts out null.
	 */
	public void setFeatures(List<Feature> features){
		mFeatures = features;
	}

}
