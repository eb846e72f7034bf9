/*
 * Binds MyEvent objects to rows of the user's events list, showing event and country images, date,
 * name and a registration badge. The owning MyEventsActivity supplies the list and the layout
 * inflater. setWidth derives the shadow and icon sizes from the available width and refreshes the
 * list, and getView reapplies those sizes on each bind.
 */
package com.selnenia.iktissadevents.adapters;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.MyEventsActivity;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.MyEvent;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyEventAdapter extends ArrayAdapter<MyEvent> {
	
	/**
	 * Event images are cached on disk, flags in memory only.
	 */
	DisplayImageOptions mEventOptions,mFlagOptions;
	private ImageLoader mImageLoader;
	/**
	 * The icon is smaller than its shadow by SHADOW_DIFF/SHADOW_WIDTH (13/150), and no padding is
	 * subtracted in this adapter.
	 */
	final int SHADOW_DIFF = 13;
	final int SHADOW_WIDTH=150;
	/**
	 * All three stay 0 until setWidth runs.
	 */
	private int mWidth = 0, mEventIconWidth = 0, mShadowWidth = 0;
	  private final MyEventsActivity mContext;
	  private final List<MyEvent> mList;
	  
	  
	  public MyEventAdapter(MyEventsActivity context, List<MyEvent> list) {
	    super(context,R.layout.my_event_row, list );
	    mContext = context;
	    mList = list;
	    mEventOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
	    mFlagOptions = new DisplayImageOptions.Builder().cacheInMemory().build();
	    mImageLoader = ImageLoader.getInstance();
	    mImageLoader.init(Utils.getImageLoaderConfiguration(context));
	  }
	  
	  static  class ViewHolder {
		    protected ImageView eventIcon,
				dashedLine,
				countryIcon,
				eventIconShadow;
		    protected TextView date,
		    				name,
		    				registered;
		  }
	  
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
	    // Child views are looked up once per inflated row and kept in a ViewHolder on the view
	    // tag, and recycled rows reuse it.
	    if (convertView == null) {
	      LayoutInflater inflator = mContext.getLayoutInflater();
	      view = inflator.inflate(R.layout.my_event_row, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.eventIconShadow = (ImageView) view.findViewById(R.id.my_event_row_event_icon_shadow);
	      viewHolder.eventIcon = (ImageView) view.findViewById(R.id.my_event_row_event_icon);
	      viewHolder.countryIcon = (ImageView) view.findViewById(R.id.my_event_row_county_icon);
	      viewHolder.dashedLine = (ImageView) view.findViewById(R.id.my_event_row_separator);
	      // setLayerType exists only from Honeycomb on; the software layer sends the dashed
	      // separator through the software drawing path.
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	  viewHolder.dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	      viewHolder.date = (TextView) view.findViewById(R.id.my_event_row_date);
	      viewHolder.name = (TextView) view.findViewById(R.id.my_event_row_event_name);
	      viewHolder.registered = (TextView) view.findViewById(R.id.my_event_row_registered);
	     
	      view.setTag(viewHolder);
	    } else {
	      view = convertView;
	    }

	    ViewHolder holder = (ViewHolder) view.getTag();
	    // Sizes are applied on every bind, so rows inflated before setWidth get them too.
	    holder.eventIconShadow.getLayoutParams().width = mShadowWidth;
	    holder.eventIconShadow.getLayoutParams().height = mShadowWidth;
	    holder.eventIcon.getLayoutParams().width = mEventIconWidth;
	    holder.eventIcon.getLayoutParams().height = mEventIconWidth;
	    // The placeholder and the cleared flag keep a recycled row from showing another event's
	    // images while the new ones load.
	    holder.eventIcon.setImageResource(R.drawable.event_place_holder);
	    holder.countryIcon.setImageDrawable(null);
	    mImageLoader.displayImage(mList.get(position).getIconLink(), holder.eventIcon,mEventOptions);
	    mImageLoader.displayImage(mList.get(position).getCountryIconLink(), holder.countryIcon,mFlagOptions);
	    holder.date.setText(mList.get(position).getDate());
	    holder.name.setText(mList.get(position).getName());
	    
	    // A true registered value shows the confirmed text and badge, and false shows the pending
	    // ones.
	    if(mList.get(position).getRegistered()){
	    	holder.registered.setText(mContext.getString(R.string.my_event_confirmed));
	    	holder.registered.setBackgroundResource(R.drawable.my_events_confirmed);
	    }
	    else{
	    	holder.registered.setText(mContext.getString(R.string.my_event_pending));
	    	holder.registered.setBackgroundResource(R.drawable.my_events_pending);
	    }
	     
	    
	    return view;
	  }
	  
	  public int getWidth(){
		  return mWidth;
	  }
	  
	    /**
	     * Recomputes the sizes, then notifyDataSetChanged rebinds the rows so getView applies
	     * them.
	     */
	    public void setWidth(int width){
		  this.mWidth = width;
		  calculateEventIconWidth();
		  this.notifyDataSetChanged();
	  }
	    
	/**
	 * The shadow is 30% of the width, and the icon is the shadow minus 13/150 of it by integer
	 * division. Example: width 720 gives shadow 216, diff 216*13/150=18, icon 198.
	 */
	private void calculateEventIconWidth() {
		mShadowWidth = (int) (Math.ceil(mWidth) * 0.30);
		int shadowdiff = (mShadowWidth*SHADOW_DIFF)/SHADOW_WIDTH;
		mEventIconWidth = mShadowWidth - shadowdiff;
		
	}
	
	  
	  
}
