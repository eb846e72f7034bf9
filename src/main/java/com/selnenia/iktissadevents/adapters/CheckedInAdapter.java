/*
 * Shows each checked-in user as a row with a photo over a shadow, name, company, position and
 * country lines, a from-mobile marker and a contact button. Each row's views are found once when
 * it is inflated and kept in a holder in the view's tag. Image sizes come from the width passed to
 * setWidth, with the shadow at about a sixth of it. The contact button opens SendMessageActivity
 * with the event id and the user's id. mEventId is read at click time, so setEventId also affects
 * rows that are already bound.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.CheckedInUsersActivity;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.SendMessageActivity;
import com.selnenia.iktissadevents.server.objects.Network;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CheckedInAdapter extends ArrayAdapter<Network> {

	/**
	 * Artwork proportions of the shadow and the photo. Only their ratios are used to scale the row
	 * images.
	 */
	final int SHADOW_DIFF = 30;
	final int SHADOW_WIDTH = 210;
	final int SHADOW_HEIGHT = 252;
	final int ICON_WIDTH = 190;
	final int ICON_HEIGHT = 228;

	/**
	 * Until setWidth is called, every derived size is 0, so the images are laid out with zero
	 * size.
	 */
	private int mWidth = 0;
	private int mSpeakerIconWidth = 0;
	private int mSpeakerIconHeight = 0;
	private int mShadowWidth = 0;
	private int mShadowHeight = 0;

	/**
	 * This is the same list handed to ArrayAdapter, so items added through add() are read here by
	 * position.
	 */
	private final List<Network> mList;
	private final CheckedInUsersActivity mActivity;
	DisplayImageOptions mSpeakerOptions;
	ImageLoader mImageLoader;
	private String mEventId;

	public CheckedInAdapter(CheckedInUsersActivity activity,
			List<Network> list, String eventId) {
		super(activity, R.layout.speaker_row, list);
		mActivity = activity;
		mList = list;
		mSpeakerOptions = new DisplayImageOptions.Builder().cacheOnDisc()
				.build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(Utils.getImageLoaderConfiguration(activity));
		mEventId = eventId;
	}

	/**
	 * Holds the row's views, found once at inflation, so rebinding a recycled row skips the
	 * lookups.
	 */
	static class ViewHolder {
		protected ImageView networkShadow;
		protected ImageView networkIcon;
		protected TextView name;
		protected TextView company;
		protected TextView position;
		protected TextView country;
		protected Button contact;
		protected ImageView fromMobile;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflator = mActivity.getLayoutInflater();
			view = inflator.inflate(R.layout.network_row, null);
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.networkShadow = (ImageView) view
					.findViewById(R.id.network_row_network_icon_shadow);
			viewHolder.networkIcon = (ImageView) view
					.findViewById(R.id.network_row_network_icon);
			viewHolder.name = (TextView) view
					.findViewById(R.id.network_row_name);
			viewHolder.company = (TextView) view
					.findViewById(R.id.network_row_company);
			viewHolder.position = (TextView) view
					.findViewById(R.id.network_row_position);
			viewHolder.country = (TextView) view
					.findViewById(R.id.network_row_country);
			viewHolder.fromMobile = (ImageView) view
					.findViewById(R.id.network_from_mobile);
			viewHolder.contact = (Button) view
					.findViewById(R.id.network_contact_btn);
			view.setTag(viewHolder);

		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// Sizes are applied on every bind, so rows inflated before setWidth get them too.
		holder.networkShadow.getLayoutParams().width = mShadowWidth;
		holder.networkShadow.getLayoutParams().height = mShadowHeight;
		holder.networkIcon.getLayoutParams().width = mSpeakerIconWidth;
		holder.networkIcon.getLayoutParams().height = mSpeakerIconHeight;

		// The placeholder is set before the load starts, so a recycled row does not keep the
		// previous user's photo while the new one arrives.
		holder.networkIcon.setImageResource(R.drawable.speaker_place_holder);
		mImageLoader.displayImage(mList.get(position).getIcon(), holder.networkIcon,
				mSpeakerOptions);
		holder.name.setText(mList.get(position).getName());
		
		String company = mList.get(position).getCompany();
		String speakerPosition = mList.get(position).getPosition();
		String country = mList.get(position).getCountry();

		holder.company.setText(company);
		holder.position
				.setText(speakerPosition);
		holder.country.setText(country);
		
		// An empty string hides its line, and each branch also sets VISIBLE because a recycled
		// view may have been hidden earlier. The strings must not be null, since length() is
		// called on them.
		if (company.length() == 0)
			holder.company.setVisibility(View.GONE);
		else
			holder.company.setVisibility(View.VISIBLE);
			
		
		if (speakerPosition.length() == 0)
			holder.position.setVisibility(View.GONE);
		else
			holder.position.setVisibility(View.VISIBLE);
		
		if (country.length() == 0)
			holder.country.setVisibility(View.GONE);
		else
			holder.country.setVisibility(View.VISIBLE);

		// Both flags are set in both directions for the same recycling reason. A disabled contact
		// button does not fire its listener.
		if (mList.get(position).isFromMobile())
			holder.fromMobile.setVisibility(View.VISIBLE);
		else
			holder.fromMobile.setVisibility(View.GONE);

		if (mList.get(position).isAllowToContact())
			holder.contact.setEnabled(true);
		else
			holder.contact.setEnabled(false);

		// A new listener is attached on every bind, so a recycled button sends the id of the row
		// it now shows. The final position is captured for that purpose.
		holder.contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, SendMessageActivity.class);
				i.putExtra("eventId", mEventId);
				i.putExtra("speakerNetworkId", mList.get(position).getId());
				i.putExtra("type", "network");
				mActivity.startActivity(i);
			}
		});

		return view;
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
		// Example for a width of 1080: 1080*0.167 = 180.36 truncates to a shadow 180 wide and
		// 180*252/210 = 216 high. The margin is 180*30/210 = 25, which gives a photo 155 wide and
		// 155*228/190 = 186 high.
		int relativeLayoutWidth = (int) (Math.ceil(mWidth) * 0.167);
		mShadowWidth = relativeLayoutWidth;
		mShadowHeight = mShadowWidth * SHADOW_HEIGHT / SHADOW_WIDTH;
		int shadowdiff = mShadowWidth * SHADOW_DIFF / SHADOW_WIDTH;
		mSpeakerIconWidth = mShadowWidth - shadowdiff;
		mSpeakerIconHeight = mSpeakerIconWidth * ICON_HEIGHT / ICON_WIDTH;
	}

	public String getEventId() {
		return mEventId;
	}

	public void setEventId(String mEventId) {
		this.mEventId = mEventId;
	}

}
