package com.selnenia.iktissadevents.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pager that shows one image per URL, with pages built as plain views rather than fragments.
 */
public class EventItemIconAdapter extends PagerAdapter{

	   private ArrayList<String> mUrls = new ArrayList<String>();
	   private DisplayImageOptions mImageOptions;
	   private ImageLoader mImageLoader;
	   private Context mContext;
	   
	   
	   public EventItemIconAdapter(Context context) {
		   mContext = context;
		   mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
		   mImageLoader = ImageLoader.getInstance();
		   mImageLoader.init(Utils.getImageLoaderConfiguration(context));
	   }
	   

@Override
   public int getCount() 
	   {
	      return mUrls.size();
	   }
	
	public ArrayList<String> getUrls(){
		return mUrls;
	}
	   
	   /**
	    * Only swaps the list reference. The caller must call notifyDataSetChanged() for the pager
	    * to see the change.
	    */
	   public void setUrls(ArrayList<String> items){
			this.mUrls = items;
		}
	   

	   /**
	    * @return true if the value returned from instantiateItem(ViewGroup, int)
	    * is the same object as the view.
	    */
	   @Override
	   public boolean isViewFromObject(View arg0, Object arg1) 
	   {
	      // instantiateItem returns the page view itself, so identity comparison is enough.
	      return arg0 == arg1;
	   }

	   /**
	    * Create the page for the given position.  The adapter is responsible
	    * for adding the view to the container given here, although it only
	    * must ensure this is done by the time it returns from finishUpdate(ViewGroup).
	    * @param container The containing View in which the page will be shown.
	    * @param position The page position to be instantiated.
	    * @return Returns an Object representing the new page.
	    */
	   @Override
	   public Object instantiateItem(ViewGroup container, int position) 
	   {
	      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // Inflating with a null root drops the layout params of the XML root. The ViewPager
	      // supplies its own when the view is added.
	      View view = inflater.inflate(R.layout.event_item_icon_fragment, null);
	      ImageView icon = (ImageView) view.findViewById(R.id.event_item_icon);
	      // The placeholder shows until the image loader replaces it.
	      icon.setImageResource(R.drawable.flipper_place_holder);
	      mImageLoader.displayImage(mUrls.get(position), icon,
	    		mImageOptions);
	      ((ViewPager)container).addView(view);
	      return view;
	   }

	   /**
	    * Remove a page for the given position.  The adapter is responsible
	    * for removing the view from its container, although it only must ensure
	    * this is done by the time it returns from finishUpdate(ViewGroup).
	    * @param container The containing View from which the page will be removed.
	    * @param position The page position to be removed.
	    * @param object The same object that was returned by instantiateItem(View, int).
	    */
	   @Override
	   public void destroyItem(ViewGroup container, int position, Object object) 
	   {
	      ((ViewPager)container).removeView((View) object);
	   }
	}
