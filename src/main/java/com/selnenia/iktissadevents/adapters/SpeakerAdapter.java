/*
 * Shows one event's speakers in a filterable list, with a photo, name, company, position, country
 * and a contact button on each row. The host calls setWidth with the list's pixel width, and the
 * photo and frame sizes are scaled from fixed proportions and applied when rows are inflated. Rows
 * bind from mFiltered, which the search filter rebuilds from the snapshot mList and then mirrors
 * into the adapter's own items so the row count matches. Tapping contact opens the message screen
 * with the event id and the speaker's id.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.SendMessageActivity;
import com.selnenia.iktissadevents.SpeakersFragment;
import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeakerAdapter extends ArrayAdapter<Speaker> {
	
	/**
	 * These are reference proportions of the shadow frame and the photo. Only their ratios matter,
	 * because calculateSpeakerIconDimensions scales them to the measured width.
	 */
	final int SHADOW_DIFF = 30;
	final int SHADOW_WIDTH = 210;
	final int SHADOW_HEIGHT = 252;
	final int ICON_WIDTH = 190;
	final int ICON_HEIGHT = 228;
	
	/**
	 * All five stay zero until setWidth runs.
	 */
	private int mWidth = 0;
	private int mSpeakerIconWidth = 0;
	private int mSpeakerIconHeight = 0;	
	private int mShadowWidth = 0;
	private int mShadowHeight = 0;
	
	private final SpeakersFragment mFragment;
	private Filter mFilter;
	private final List<Speaker> mList;
	private List<Speaker> mFiltered;
	DisplayImageOptions mSpeakerOptions;
	private ImageLoader mImageLoader;
	private String mEventId;
	
	public SpeakerAdapter(SpeakersFragment frag, List<Speaker> list, String eventId) {
		super(frag.getActivity(), R.layout.speaker_row, list);
		mFragment = frag;
		// The adapter keeps two separate copies: mList stays the unfiltered snapshot that every
		// filter pass starts from, while mFiltered is replaced by each filter result.
		mFiltered = new ArrayList<Speaker>(list);
		mList = new ArrayList<Speaker>(list);
		// Downloaded photos are cached on disk by the image loader.
		mSpeakerOptions = new DisplayImageOptions.Builder()
		        .cacheOnDisc()
		        .build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(Utils.getImageLoaderConfiguration(frag.getActivity()));
		mEventId = eventId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		if(convertView == null) {
			LayoutInflater inflater = mFragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.speaker_row, null);
			
			ViewHolder holder = new ViewHolder();
			holder.speakerShadow = (ImageView) view.findViewById(R.id.speaker_row_speaker_icon_shadow);
			// The computed sizes are read here, so only rows inflated after setWidth pick them up.
			holder.speakerShadow.getLayoutParams().width = mShadowWidth;
			holder.speakerShadow.getLayoutParams().height = mShadowHeight;
			holder.speakerIcon = (ImageView) view.findViewById(R.id.speaker_row_speaker_icon);
			holder.speakerIcon.getLayoutParams().width = mSpeakerIconWidth;
			holder.speakerIcon.getLayoutParams().height = mSpeakerIconHeight;
			holder.name = (TextView) view.findViewById(R.id.speaker_row_name);
			holder.company = (TextView) view.findViewById(R.id.speaker_row_company);
			holder.position = (TextView) view.findViewById(R.id.speaker_row_position);
			holder.country = (TextView) view.findViewById(R.id.speaker_row_country);
			holder.contact = (Button) view.findViewById(R.id.speaker_contact_btn);
			
			view.setTag(holder);
		} else {
			view = convertView;
		}
		
		
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// The placeholder is set first so a recycled row does not show the previous speaker's
		// photo while the new one loads.
		holder.speakerIcon.setImageResource(R.drawable.speaker_place_holder);
		mImageLoader.displayImage(mFiltered.get(position).getIcon(), holder.speakerIcon, mSpeakerOptions);
		holder.name.setText(mFiltered.get(position).getName());
		String company = mFiltered.get(position).getCompany();
		String speakerPosition = mFiltered.get(position).getPosition();
		String country = mFiltered.get(position).getCountry();
		holder.company.setText(company);
		holder.position.setText(speakerPosition);
		holder.country.setText(country);
		
		// Empty fields are hidden so they leave no gap. The VISIBLE branch is needed because a
		// recycled row may have been hidden for another speaker.
		if(company.length() == 0) {
			holder.company.setVisibility(View.GONE);
		} else {
			holder.company.setVisibility(View.VISIBLE);
		}
		
		if(speakerPosition.length() == 0) {
			holder.position.setVisibility(View.GONE);
		} else {
			holder.position.setVisibility(View.VISIBLE);
		}
		
		if(country.length() == 0) {
			holder.country.setVisibility(View.GONE);
		} else {
			holder.country.setVisibility(View.VISIBLE);
		}
		
		// The button stays on the row but is disabled when the speaker does not allow contact.
		holder.contact.setEnabled(mFiltered.get(position).isAllowToContact());
		holder.contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras carry the event id, the speaker's id and the type tag "speaker" for
				// the message screen.
				Intent i = new Intent(mFragment.getActivity(), SendMessageActivity.class);
				i.putExtra("eventId", mEventId);
				i.putExtra("speakerNetworkId", mFiltered.get(position).getId());
				i.putExtra("type", "speaker");
				mFragment.getActivity().startActivity(i);
			}
		});
		
		return view;
	}
	
	static class ViewHolder {
		protected ImageView speakerShadow;
		protected ImageView speakerIcon;
		protected TextView name;
		protected TextView company;
		protected TextView position;
		protected TextView country;
		protected Button contact;
	}
	
	public int getWidth() {
		return mWidth;
	}

	/**
	 * Pass the list's pixel width; the sizes are recomputed and the list is asked to redraw.
	 */
	public void setWidth(int width) {
		mWidth = width;
		calculateSpeakerIconDimensions();
		notifyDataSetChanged();
	}
	
	private void calculateSpeakerIconDimensions() {
		// Example with width 600: 600*0.167 = 100.2 truncates to a shadow width of 100. Shadow
		// height is 100*252/210 = 120, and the diff is 3000/210 = 14. The icon is then 86 wide and
		// 86*228/190 = 103 high. All divisions are integer divisions and round down.
		int relativeLayoutWidth = (int) (Math.ceil(mWidth)*0.167);
		mShadowWidth = relativeLayoutWidth;
		mShadowHeight = (mShadowWidth*SHADOW_HEIGHT)/SHADOW_WIDTH;
		int shadowdiff = (mShadowWidth*SHADOW_DIFF)/SHADOW_WIDTH;
		mSpeakerIconWidth = mShadowWidth - shadowdiff;
		mSpeakerIconHeight = (mSpeakerIconWidth*ICON_HEIGHT)/ICON_WIDTH;
	}
	
	/**
	 * The filter is created once and reused, so all callers share one instance.
	 */
	@Override
	public Filter getFilter() {
		if(mFilter == null) {
			mFilter = new SpeakerFilter();
		}
		
		return mFilter;
	}
	
	private class SpeakerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			CharSequence sequence = constraint == null ? null : constraint.toString().toLowerCase(Locale.getDefault());

			FilterResults result = new FilterResults();
			// if constraint is null or empty return original list
			if (sequence != null && sequence.toString().length() > 0) {
				ArrayList<Speaker> filt = new ArrayList<Speaker>();
				ArrayList<Speaker> list = new ArrayList<Speaker>(mList);
				int l = list.size();
				for (int i = 0; i < l; i++) {
					Speaker sp = list.get(i);
					// Compare item's name and company with filter
					if (sp.getName().toLowerCase(Locale.getDefault()).contains(sequence) || sp.getCompany().toLowerCase(Locale.getDefault()).contains(sequence)) {
						filt.add(sp);
					}
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				ArrayList<Speaker> list = new ArrayList<Speaker>(mList);
				result.values = list;
				result.count = list.size();
			}
			return result;
		}

		/**
		 * Runs on the UI thread. It replaces mFiltered, then clears and refills the adapter's own
		 * items so that getCount matches mFiltered and the indexes used in getView stay in range.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Now we have to inform the adapter about the new list
			mFiltered = (ArrayList<Speaker>) results.values;

			clear();
			int l = mFiltered.size();
			for (int i = 0; i < l; i++) {
				add(mFiltered.get(i));
			}
		}
	}

}
