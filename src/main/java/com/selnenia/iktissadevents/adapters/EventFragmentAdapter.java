/*
 * Feeds a ViewPager with one fragment per EventItem, choosing the fragment class from the item's
 * id and titling each tab with the item's name in upper case. The page count, fragment lookup and
 * titles all read the same mItems list, which starts empty and is replaced through setItems.
 */
package com.selnenia.iktissadevents.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.iktissadevents.AgendaFragment;
import com.selnenia.iktissadevents.EventItemDefaultFragment;
import com.selnenia.iktissadevents.InfoRegisterFragment;
import com.selnenia.iktissadevents.NetworkFragment;
import com.selnenia.iktissadevents.ParticipateFragment;
import com.selnenia.iktissadevents.SpeakersFragment;
import com.selnenia.iktissadevents.server.objects.EventItem;

import java.util.ArrayList;
import java.util.Locale;

public class EventFragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<EventItem> mItems = new ArrayList<EventItem>();
	   
	   public EventFragmentAdapter(FragmentManager fm) 
	   {
	      super(fm);
	   }

	   @Override
	   public Fragment getItem(int pos)
	   {
		   // Ids info and register both open InfoRegisterFragment, and any id not listed falls
		   // back to EventItemDefaultFragment; matching is exact and case-sensitive.
		   EventItem item = mItems.get(pos);
		   String id = item.getId();
		   Fragment frag;
		   if(id.equals("info") || id.equals("register"))
			   frag = InfoRegisterFragment.newInstance(item);
		   else if(id.equals("speakers"))
			   frag = SpeakersFragment.newInstance(item);
		   else if(id.equals("networks"))
			   frag = NetworkFragment.newInstance(item);
		   else if(id.equals("agenda"))
			   frag = AgendaFragment.newInstance(item);
		   else if(id.equals("participate"))
			   frag = ParticipateFragment.newInstance(item);
		   else 
			   frag = EventItemDefaultFragment.newInstance(item);
	      
	      return frag;
	   }
	   
	   @Override
	   public int getCount()
	   {
	      return mItems.size();
	   }
	   
	   /**
	    * Returns the live list, so changes to it change what the pager shows.
	    */
	   public ArrayList<EventItem> getItems(){
		   return mItems;
	   }
	   
	   /**
	    * Replaces the list reference without notifying; the pager picks up the new count only
	    * after notifyDataSetChanged is called.
	    */
	   public void setItems(ArrayList<EventItem> items){
		   this.mItems = items;
	   }
	   
	   @Override
	   public CharSequence getPageTitle(int position)
	   {
		      // Upper-cased with the device's default locale.
		      return mItems.get(position).getName().toUpperCase(Locale.getDefault());
	   }
	   
	  
}
