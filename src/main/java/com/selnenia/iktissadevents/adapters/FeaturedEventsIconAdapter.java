/*
 * Feeds the icon pager the icon link of each featured event, one page per event, in list order.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Context;

import com.selnenia.iktissadevents.server.objects.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's pager of featured events: one page per event, showing its icon.
 */
public class FeaturedEventsIconAdapter extends EventItemIconAdapter {

	public FeaturedEventsIconAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces all pages with the given events' icon links, in the same order.
	 */
	public void setEvents(List<Event> events) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Event event : events) {
			urls.add(event.getIconLink());
		}
		setUrls(urls);
	}
}
