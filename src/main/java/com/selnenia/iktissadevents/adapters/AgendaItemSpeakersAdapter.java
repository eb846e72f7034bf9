/*
 * Shows speakers as one flat list split into sections, built from pairs of a section title and
 * that section's speakers. Item, section and header lookups all treat the sections as laid end to
 * end. Each row shows the speaker's photo over a shadow image, loaded through the shared Universal
 * Image Loader with disc caching, followed by a name line and company, position and country lines
 * that are hidden when empty. setWidth derives the photo and shadow sizes from a given width and
 * refreshes the list.
 */
package com.selnenia.iktissadevents.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.AgendaItemSpeakersFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.composites.adapters.AmazingAdapter;
import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AgendaItemSpeakersAdapter extends AmazingAdapter {

	/**
	 * Artwork proportions of the shadow and the photo. Only their ratios are used, to scale both
	 * images to the row width.
	 */
	final int SHADOW_DIFF = 30;
	final int SHADOW_WIDTH = 210;
	final int SHADOW_HEIGHT = 252;
	final int ICON_WIDTH = 190;
	final int ICON_HEIGHT = 228;

	/**
	 * Until setWidth is called, every derived size stays 0, so the shadow and photo views get zero
	 * width and height.
	 */
	private int mWidth = 0;
	private int mSpeakerIconWidth = 0;
	private int mSpeakerIconHeight = 0;
	private int mShadowWidth = 0;
	private int mShadowHeight = 0;

	private List<Pair<String, List<Speaker>>> mList = null;
	private AgendaItemSpeakersFragment mFragment;
	DisplayImageOptions mSpeakerOptions;
	ImageLoader mImageLoader;

	public AgendaItemSpeakersAdapter(AgendaItemSpeakersFragment fragment,
			List<Pair<String, List<Speaker>>> list) {
		mList = list;
		mFragment = fragment;
		mSpeakerOptions = new DisplayImageOptions.Builder().cacheOnDisc()
				.build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(Utils.getImageLoaderConfiguration(mFragment
				.getActivity()));
	}

	@Override
	public int getCount() {
		int res = 0;
		for (int i = 0; i < mList.size(); i++) {
			res += mList.get(i).second.size();
		}
		return res;
	}

	@Override
	public Speaker getItem(int position) {
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (position >= c && position < c + mList.get(i).second.size()) {
				return mList.get(i).second.get(position - c);
			}
			c += mList.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		LinearLayout header = (LinearLayout) view
				.findViewById(R.id.agenda_item_speakers_row_header);
		if (displaySectionHeader) {
			header.setVisibility(View.VISIBLE);
			TextView name = (TextView) header
					.findViewById(R.id.agenda_item_speakers_header_name);
			name.setText(getSections()[getSectionForPosition(position)]);
		} else {
			header.setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = mFragment.getActivity().getLayoutInflater()
					.inflate(R.layout.agenda_item_speakers_row, null);

		ImageView speakerShadow = (ImageView) view
				.findViewById(R.id.agenda_item_speakers_row_speaker_icon_shadow);
		// Sizes are set on each bind, not only at inflation, so rows that already exist pick up a
		// new width after setWidth.
		speakerShadow.getLayoutParams().width = mShadowWidth;
		speakerShadow.getLayoutParams().height = mShadowHeight;

		ImageView speakerIcon = (ImageView) view
				.findViewById(R.id.agenda_item_speakers_row_speaker_icon);
		speakerIcon.getLayoutParams().width = mSpeakerIconWidth;
		speakerIcon.getLayoutParams().height = mSpeakerIconHeight;

		TextView name = (TextView) view.findViewById(R.id.speaker_row_name);
		TextView companyTV = (TextView) view
				.findViewById(R.id.speaker_row_company);
		TextView positionTV = (TextView) view
				.findViewById(R.id.speaker_row_position);
		TextView countryTV = (TextView) view
				.findViewById(R.id.speaker_row_country);

		// The placeholder is set first so a recycled row does not show the previous speaker's
		// photo while the new one loads.
		speakerIcon.setImageResource(R.drawable.speaker_place_holder);
		mImageLoader.displayImage(getItem(position).getIcon(), speakerIcon,
				mSpeakerOptions);
		name.setText(getItem(position).getName());
		
		String company = getItem(position).getCompany();
		String speakerPosition = getItem(position).getPosition();
		String country = getItem(position).getCountry();

		companyTV.setText(company);
		positionTV
				.setText(speakerPosition);
		countryTV.setText(country);
		
		// An empty string hides its line. Each branch also sets VISIBLE, because a recycled view
		// may have been hidden for an earlier speaker. These strings must not be null, since
		// length() is called on them.
		if (company.length() == 0)
			companyTV.setVisibility(View.GONE);
		else
			companyTV.setVisibility(View.VISIBLE);
			
		
		if (speakerPosition.length() == 0)
			positionTV.setVisibility(View.GONE);
		else
			positionTV.setVisibility(View.VISIBLE);
		
		if (country.length() == 0)
			countryTV.setVisibility(View.GONE);
		else
			countryTV.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView name = (TextView) header
				.findViewById(R.id.agenda_item_speakers_header_name);
		name.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamped like the agenda adapter: indexes outside the range go to the first or last
		// section, and with no sections the result is 0.
		if (section < 0)
			section = 0;
		if (section >= mList.size())
			section = mList.size() - 1;
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (section == i) {
				return c;
			}
			c += mList.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			// With section sizes 2 and 4, position 2 misses [0,2), then falls in [2,6) and gives
			// section 1.
			if (position >= c && position < c + mList.get(i).second.size()) {
				return i;
			}
			c += mList.get(i).second.size();
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		String[] res = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			res[i] = mList.get(i).first;
		}
		return res;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
		calculateSpeakerIconDimensions();
		notifyDataSetChanged();
	}

	private void calculateSpeakerIconDimensions() {
		// Example for a width of 1080: the shadow is 216 wide and 216*252/210 = 259 high. The
		// margin is 216*30/210 = 30, so the photo is 186 wide and 186*228/190 = 223 high. Integer
		// division truncates at each step.
		int relativeLayoutWidth = (int) (Math.ceil(mWidth) * 0.2);
		mShadowWidth = relativeLayoutWidth;
		mShadowHeight = mShadowWidth * SHADOW_HEIGHT / SHADOW_WIDTH;
		int shadowdiff = mShadowWidth * SHADOW_DIFF / SHADOW_WIDTH;
		mSpeakerIconWidth = mShadowWidth - shadowdiff;
		mSpeakerIconHeight = mSpeakerIconWidth * ICON_HEIGHT / ICON_WIDTH;
	}
}
