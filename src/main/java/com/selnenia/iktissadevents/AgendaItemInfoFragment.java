/*
 * Shows one Feature's title and its HTML description on an agenda item page. newInstance stores
 * the feature both in the field and in the fragment arguments, so the view can still be built when
 * the system recreates the fragment without calling newInstance.
 */
package com.selnenia.iktissadevents;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.objects.Feature;
import com.selnenia.iktissadevents.util.ListTagHandler;

public class AgendaItemInfoFragment extends BaseFragment {
	
	private Feature mFeature;
	private TextView mTitle;
	private TextView mDescription;
	
	public static AgendaItemInfoFragment newInstance(Feature feature) {
		AgendaItemInfoFragment frag = new AgendaItemInfoFragment();
		frag.setFeature(feature);
		Bundle args = new Bundle();
		args.putParcelable("feature", feature);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both texts read mFeature: set by setFeature, or from the arguments when the system
		// rebuilt the fragment.
		if (mFeature == null)
			setFeature(getArguments().<Feature>getParcelable("feature"));
		View view = inflater.inflate(R.layout.agenda_item_info_fragment, null);
		mTitle = (TextView) view.findViewById(R.id.agenda_item_info_title);
		// The feature must be non-null by this point, or the getTitle call throws.
		mTitle.setText(mFeature.getTitle());
		mDescription = (TextView) view.findViewById(R.id.agenda_item_info_desciption);
		// Html.fromHtml turns the description's markup into styled text. It passes tags it does
		// not handle itself to the ListTagHandler. With no image getter, img tags get no loaded
		// picture.
		mDescription.setText(Html.fromHtml(mFeature.getDescription(), null, new ListTagHandler()));
		return view;
	}
	
	public Feature getFeature() {
		return mFeature;
	}

	public void setFeature(Feature feature) {
		mFeature = feature;
	}
	
}
