/*
 * Builds the event menu as a list of drawable ids and forwards each tap to the matching action on
 * the hosting EventDetailsActivity. getList puts each icon at the position given by its INDEX_
 * constant, and the click listener switches on that same position, so both must stay in step.
 */
package com.selnenia.iktissadevents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.SlidingMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuFragment extends BaseFragment {
	
	/**
	 * Each constant is both a list position and a click case; the values run 0 to 5 with no gaps.
	 */
	public static final int INDEX_SHARE = 0;
	public static final int INDEX_CALENDAR = 1;
	public static final int INDEX_LOCATION = 2;
	public static final int INDEX_CALL = 3;
	public static final int INDEX_CHECKED_IN = 4;
	public static final int INDEX_VOTE = 5;
	
	private ListView mListView;
	private SlidingMenuAdapter mAdapter;
	private List<Integer> mList;
	
	public static SlidingMenuFragment newInstance() {
		return new SlidingMenuFragment();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sliding_menu_fragment, null);
		
		initUI(view);
		
		return view;
	}

	private void initUI(View v) {
		
		mListView = (ListView) v.findViewById(R.id.sliding_menu_list);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The cast assumes the host is EventDetailsActivity; any other host throws
				// ClassCastException on the first tap.
				EventDetailsActivity activity = (EventDetailsActivity) getActivity();  
				
				switch(position)
				{
				case INDEX_SHARE:
					activity.shareEvent();
					break;
					
				case INDEX_CALENDAR:
					activity.addEventToCalendar();
					break;
					
				case INDEX_LOCATION:
					activity.LocateEvent();
					break;
					
				case INDEX_CALL:
					activity.callEvent();
					break;
					
				case INDEX_CHECKED_IN:
					activity.viewCheckedIn();
					break;
					
				case INDEX_VOTE:
					activity.getVoting();
					break;
				}
				
			}
		});

		mList = getList();
		
		mAdapter = new SlidingMenuAdapter(this, mList);

		mListView.setAdapter(mAdapter);
	}

	private List<Integer> getList(){
		
		List<Integer> list = new ArrayList<Integer>();

		// List.add(index, element) needs the index to be no greater than the current size, so
		// these calls must run in ascending INDEX_ order; adding INDEX_VOTE first would throw
		// IndexOutOfBoundsException.
		list.add(INDEX_SHARE, R.drawable.event_share);
		list.add(INDEX_CALENDAR, R.drawable.event_calendar);
		list.add(INDEX_LOCATION, R.drawable.event_location);
		list.add(INDEX_CALL, R.drawable.event_call_us);
		list.add(INDEX_CHECKED_IN, R.drawable.event_check_in);
		list.add(INDEX_VOTE, R.drawable.event_vote);
		
		return list;
	}
	
}
