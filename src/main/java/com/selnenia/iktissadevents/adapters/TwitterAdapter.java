/*
 * Shows tweets as rows with the author's profile picture in a frame, the author's name and the
 * tweet text. The host calls setWidth with the list width, and the image and frame sizes are
 * scaled from fixed proportions and written to the layout params on each bind. Profile pictures
 * load asynchronously through the image loader with disk caching, over a placeholder image.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.TwitterFragment;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import twitter4j.Status;

public class TwitterAdapter extends ArrayAdapter<Status> {
	
	/**
	 * Reference proportions where only the ratios matter. Both the frame and the icon are square,
	 * so each height equals its width.
	 */
	final int SHADOW_DIFF = 20;
	final int SHADOW_WIDTH = 150;
	final int SHADOW_HEIGHT = 150;
	final int ICON_WIDTH = 73;
	final int ICON_HEIGHT = 73;

	private int mWidth = 0;
	private int mIconWidth = 0;
	private int mIconHeight = 0;	
	private int mShadowWidth = 0;
	private int mShadowHeight = 0;
	
	private final TwitterFragment mFragment;
	private final List<Status> mList;
	DisplayImageOptions mImageOptions;
	ImageLoader mImageLoader;
	
	public TwitterAdapter(TwitterFragment frag, List<Status> list) {
		super(frag.getActivity(), R.layout.speaker_row, list);
		mFragment = frag;
		mList = list;
		mImageOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc()
        .build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(Utils.getImageLoaderConfiguration(frag.getActivity()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if(convertView == null) {
			LayoutInflater inflater = mFragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.twitter_row, null);
			
			ViewHolder holder = new ViewHolder();
			holder.shadow = (ImageView) view.findViewById(R.id.twitter_row_shadow);
			holder.userIcon = (ImageView) view.findViewById(R.id.twitter_row_user_icon);
			holder.userName = (TextView) view.findViewById(R.id.twitter_row_name);
			holder.tweet = (TextView) view.findViewById(R.id.twitter_row_tweet);
			
			view.setTag(holder);
		} else {
			view = convertView;
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// Sizes are applied on every bind, so rows inflated before setWidth get them too.
		holder.shadow.getLayoutParams().width = mShadowWidth;
		holder.shadow.getLayoutParams().height = mShadowHeight;
		holder.userIcon.getLayoutParams().width = mIconWidth;
		holder.userIcon.getLayoutParams().height = mIconHeight;
		// The placeholder is set first so a recycled row does not show the previous author's
		// picture while the new one loads.
		holder.userIcon.setImageResource(R.drawable.speaker_place_holder);
		// Loads the user's larger profile image URL into the icon.
		mImageLoader.displayImage(mList.get(position).getUser().getBiggerProfileImageURL(), holder.userIcon, mImageOptions);
		holder.userName.setText(mList.get(position).getUser().getName());
		holder.tweet.setText(mList.get(position).getText());
		
		return view;
	}
	
	static class ViewHolder {
		protected ImageView shadow;
		protected ImageView userIcon;
		protected TextView userName;
		protected TextView tweet;
	}
	
	public int getWidth() {
		return mWidth;
	}

	/**
	 * Pass the list's pixel width; the sizes are recomputed and every visible row is rebound with
	 * them.
	 */
	public void setWidth(int width) {
		mWidth = width;
		calculateIconDimensions();
		notifyDataSetChanged();
	}
	
	private void calculateIconDimensions() {
		// Example with width 500: 500*0.2 = 100 gives a 100 by 100 shadow. The diff is 2000/150 =
		// 13 with integer division, so the icon is 87 by 87.
		int relativeLayoutWidth = (int) (Math.ceil(mWidth)*0.2);
		mShadowWidth = relativeLayoutWidth;
		mShadowHeight = (mShadowWidth*SHADOW_HEIGHT)/SHADOW_WIDTH;
		int shadowdiff = (mShadowWidth*SHADOW_DIFF)/SHADOW_WIDTH;
		mIconWidth = mShadowWidth - shadowdiff;
		mIconHeight = (mIconWidth*ICON_HEIGHT)/ICON_WIDTH;
	}

}
