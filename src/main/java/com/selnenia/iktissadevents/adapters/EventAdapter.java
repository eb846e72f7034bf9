/*
 * Binds a list of Event objects to rows of the events screen. Each row shows the event and country
 * images, date, name and location, plus one action button. The button's label, state and click
 * action follow from the event's registration scenario. The owning EventsActivity supplies the
 * list, the layout inflater and the actions the button triggers: registration page, check-in,
 * payment web view and reload. The host calls setWidth with the available width, which derives the
 * shadow and icon sizes applied to rows as they are inflated and then refreshes the list.
 */
package com.selnenia.iktissadevents.adapters;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.EventsActivity;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class EventAdapter extends ArrayAdapter<Event> {
	
	/**
	 * Event images are cached on disk, flag images in memory only.
	 */
	DisplayImageOptions mEventOptions,mFlagOptions;
	ImageLoader mImageLoader;
	/**
	 * SHADOW_DIFF out of SHADOW_WIDTH (20/150) is the share of the shadow size removed to get the
	 * icon size; RL_PADDING is in dp and is converted to pixels with the screen density.
	 */
	final int SHADOW_DIFF = 20;
	final int SHADOW_WIDTH=150;
	final int RL_PADDING = 6;
	/**
	 * All three stay 0 until setWidth runs; mShadowWidth and mEventIconWidth are pixel sizes
	 * derived from mWidth.
	 */
	private int mWidth = 0, mEventIconWidth = 0, mShadowWidth = 0;
	  private final EventsActivity mContext;
	  private final List<Event> mList;
	  
	  
	  public EventAdapter(EventsActivity context, List<Event> list) {
	    super(context,R.layout.event_row, list );
	    mContext = context;
	    mList = list;
	    mEventOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
	    mFlagOptions = new DisplayImageOptions.Builder().cacheInMemory().build();
	    mImageLoader = ImageLoader.getInstance();
	    // The loader is a process-wide singleton, configured here with the settings built by
	    // Utils.
	    mImageLoader.init(Utils.getImageLoaderConfiguration(context));
	  }
	  
	  static  class ViewHolder {
		    protected ImageView eventIcon,
				dashedLine,
				countryIcon,
				eventIconShadow;
		    protected TextView date,
		    				name,
		    				location;
		    protected Button button;
		  }
	  
	  /**
	   * TargetApi covers the Honeycomb-only setLayerType call, which is also guarded by a runtime
	   * SDK check below.
	   */
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
	    
	    // A row is inflated only when no recycled view is offered; its child lookups are cached in
	    // a ViewHolder stored as the view tag, so later binds skip findViewById.
	    if (convertView == null) {
	      LayoutInflater inflator = mContext.getLayoutInflater();
	      view = inflator.inflate(R.layout.event_row, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.eventIconShadow = (ImageView) view.findViewById(R.id.event_row_event_icon_shadow);
	      // Shadow and icon sizes are set once, at inflation, from the values last computed by
	      // setWidth.
	      viewHolder.eventIconShadow.getLayoutParams().width = mShadowWidth;
	      viewHolder.eventIconShadow.getLayoutParams().height = mShadowWidth;
	      viewHolder.eventIcon = (ImageView) view.findViewById(R.id.event_row_event_icon);
	      viewHolder.eventIcon.getLayoutParams().width = mEventIconWidth;
	      viewHolder.eventIcon.getLayoutParams().height = mEventIconWidth;
	      viewHolder.countryIcon = (ImageView) view.findViewById(R.id.event_row_county_icon);
	      viewHolder.dashedLine = (ImageView) view.findViewById(R.id.event_row_separator);
	      // setLayerType exists only from Honeycomb on; the software layer sends the dashed
	      // separator through the software drawing path.
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	  viewHolder.dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	      viewHolder.date = (TextView) view.findViewById(R.id.event_row_date);
	      viewHolder.name = (TextView) view.findViewById(R.id.event_row_event_name);
	      viewHolder.location = (TextView) view.findViewById(R.id.event_row_event_location);
	      viewHolder.button = (Button) view.findViewById(R.id.event_row_register_checkin_pay_btn);
	      view.setTag(viewHolder);
	    } else {
	      view = convertView;
	    }

	    ViewHolder holder = (ViewHolder) view.getTag();
	    // Resetting to the placeholder and clearing the flag first keeps a recycled row from
	    // showing the previous event's images while the new ones load.
	    holder.eventIcon.setImageResource(R.drawable.event_place_holder);
	    holder.countryIcon.setImageDrawable(null);
	    mImageLoader.displayImage(mList.get(position).getIconLink(), holder.eventIcon,mEventOptions);
	    mImageLoader.displayImage(mList.get(position).getCountryIconLink(), holder.countryIcon,mFlagOptions);
	    holder.date.setText(mList.get(position).getDate());
	    holder.name.setText(mList.get(position).getName());
	    holder.location.setText(mList.get(position).getLocation());
	    
	    // The registration-open flag and the registered value select one of the SCENARIO_
	    // constants handled below.
	    int scenario = Event.getScenario(mList.get(position).isOpenForRegistration(),
				mList.get(position).getRegistered());
	    
	    // scenario values as returned by Event.getScenario
	    switch (scenario) {
		// A listener is set on every bind because rows are recycled, and the captured position
		// ties the click to this row's event; not-logged-in and not-registered rows behave alike.
		case Event.SCENARIO_NOT_LOGGED_IN:
			  holder.button.setText(R.string.register);
			  // Visibility is set in each shown case because a recycled row may have come from a
			  // closed event whose button was gone.
			  holder.button.setVisibility(View.VISIBLE);
			  holder.button.setEnabled(true);
			  holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mContext.goToRegistrationPage(position);
					
				}
			  });
			  break;
		case Event.SCENARIO_NOT_REGISTERED:
			  holder.button.setText(R.string.register);
			  holder.button.setVisibility(View.VISIBLE);
			  holder.button.setEnabled(true);
			  holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mContext.goToRegistrationPage(position);
					
				}
			  });
			  break;
		case Event.SCENARIO_REGISTERED:
			  holder.button.setText(R.string.check_in);
			  holder.button.setVisibility(View.VISIBLE);
			  long startDate = mList.get(position).getStartDate();
			  // The end date is the midnight that starts the last day, so check-in runs until the next.
			  long endDate = mList.get(position).getEndDate() + 24 * 60 * 60 * 1000L;
			  // This is the device clock in epoch milliseconds, so getStartDate and getEndDate
			  // must use the same unit for the window test to hold.
			  long dateNow = Calendar.getInstance().getTimeInMillis();
			  // check-in is only possible while the event is running
			  if(dateNow >= startDate && dateNow < endDate){
				  holder.button.setEnabled(true);
				  holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The id is read from the list at click time, so it reflects what the list
						// holds at that moment.
						mContext.checkMeIn(mList.get(position).getId());
					}
				  });
			  } else
				  holder.button.setEnabled(false);
			  break;
		// Pending rows show a disabled button with no new listener.
		case Event.SCENARIO_PENDING:
			  holder.button.setText(R.string.pending);
			  holder.button.setVisibility(View.VISIBLE);
			  holder.button.setEnabled(false);
			  break;
		case Event.SCENARIO_PAY:
			  holder.button.setText(R.string.pay);
			  holder.button.setVisibility(View.VISIBLE);
			  holder.button.setEnabled(true);
			  holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// reload is called straight after the web view is opened, without waiting for
					// any payment result.
					mContext.openWebView(mList.get(position).getEventLink());
					 mContext.reload();
					
				}
			  });
			  break;
		// GONE removes the button from layout, so it takes no space in the row.
		case Event.SCENARIO_CLOSED:
			holder.button.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	   
	    
	    return view;
	  }
	  
	  public int getWidth(){
		  return mWidth;
	  }
	  
	    /**
	     * notifyDataSetChanged makes the list rebind its rows after the sizes change.
	     */
	    public void setWidth(int width){
		  this.mWidth = width;
		  calculateEventIconWidth();
		  this.notifyDataSetChanged();
	  }
	    
	/**
	 * Takes 30% of the width as the image column and subtracts the dp padding in pixels to get the
	 * shadow size. It then removes SHADOW_DIFF/SHADOW_WIDTH of the shadow for the icon. Example:
	 * width 720 at density 2.0 gives 216, padding (int)(12.5)=12, shadow 204, diff 204*20/150=27
	 * by integer division, icon 177.
	 */
	private void calculateEventIconWidth() {
		int relativeLayoutWidth = (int) (Math.ceil(mWidth) * 0.30);
		float scale = getContext().getResources().getDisplayMetrics().density;
		int paddingPX = (int)(RL_PADDING*scale + 0.5f);
		mShadowWidth = relativeLayoutWidth - paddingPX;
		int shadowdiff = (mShadowWidth*SHADOW_DIFF)/SHADOW_WIDTH;
		mEventIconWidth = mShadowWidth - shadowdiff;
		
	}
	
	  
	  
}
