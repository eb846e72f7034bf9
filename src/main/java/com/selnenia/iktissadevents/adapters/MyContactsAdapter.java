/*
 * Renders a mixed list of contact rows and section headers for the contacts screen. Each entry
 * reports through isSection whether it is a ContactRowSection or a ContactRow. Section rows show
 * an event's flag, date and name, and contact rows show name, company, position and country. Both
 * kinds take their background colour from the parity of their group number, so consecutive groups
 * alternate colours.
 */
package com.selnenia.iktissadevents.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.adapters.objects.ContactRow;
import com.selnenia.iktissadevents.adapters.objects.ContactRowSection;
import com.selnenia.iktissadevents.adapters.objects.IContactRow;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyContactsAdapter extends ArrayAdapter<IContactRow>{

	private LayoutInflater mInflater;
	private Activity mContext;
	private List<IContactRow> mList;
	private ImageLoader mImageLoader;
	DisplayImageOptions mFlagOptions;
	
	public MyContactsAdapter(Activity context, List<IContactRow> list){
		// getView is overridden and inflates its own layouts, so the resource id given to the
		// superclass is not used for these rows.
		super(context,0,list);
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Flags are cached in memory only.
		mFlagOptions = new DisplayImageOptions.Builder().cacheInMemory().build();
	    mImageLoader = ImageLoader.getInstance();
	    mImageLoader.init(Utils.getImageLoaderConfiguration(context));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// mList is the same list handed to the superclass, so positions line up with getCount.
		IContactRow row = mList.get(position);
		View v;
		// isSection must agree with the concrete class, since the row is cast to ContactRowSection
		// or ContactRow without a check; each call inflates a new view of the matching layout.
		if(row.isSection()){
			ContactRowSection section = (ContactRowSection) row;
			v = mInflater.inflate(R.layout.my_contacts_row_header, null);
			ImageView flag = (ImageView) v.findViewById(R.id.my_contacts_header_row_country_icon);
		    mImageLoader.displayImage(section.getFlag(), flag,mFlagOptions);
			TextView date = (TextView) v.findViewById(R.id.my_contacts_header_row_date);
			date.setText(section.getDate());
			ImageView separator = (ImageView) v.findViewById(R.id.my_contacts_header_row_separator);
		      // setLayerType exists only from Honeycomb on, hence the version check before
		      // switching the separator to a software layer.
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    	  separator.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			TextView event = (TextView) v.findViewById(R.id.my_contacts_header_row_event_name);
			
			event.setText(section.getEvent());
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.my_contacts_row_header_ll);
			// Even groups get bg_secondary and odd ones bg_3, so group 2 gets bg_secondary and
			// group 3 gets bg_3; a negative odd group gives a remainder of -1 and also gets bg_3.
			if(row.getGroup() % 2 == 0)
				ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_secondary));
			else
				ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_3));
		}else{
			ContactRow contact = (ContactRow) row;
			v = mInflater.inflate(R.layout.my_contacts_row, null);
			TextView name = (TextView) v.findViewById(R.id.my_contacts_row_name);
			TextView company = (TextView) v.findViewById(R.id.my_contacts_row_company);
			TextView cPosition = (TextView) v.findViewById(R.id.my_contacts_row_position);
			TextView country = (TextView) v.findViewById(R.id.my_contacts_row_country);
			name.setText(contact.getName());
			// Fields holding the literal text "null" are shown as empty, while the name is set as
			// given.
			company.setText(contact.getCompany().equals("null") ? "" : contact.getCompany());
			cPosition.setText(contact.getPosition().equals("null") ? "" : contact.getPosition());
			country.setText(contact.getCountry().equals("null") ? "" : contact.getCountry());
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.my_contacts_row_ll);
			if(row.getGroup() % 2 == 0)
				ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_secondary));
			else
				ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_3));
		}
		
		return v;
	}

}
