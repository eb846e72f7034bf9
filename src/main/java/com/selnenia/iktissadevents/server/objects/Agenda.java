/*
 * Event item holding agenda days in a list that starts empty, so getDays returns a non-null list
 * unless setDays is given null.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;
import java.util.List;

public class Agenda extends EventItem {

	private List<AgendaDay> mDays = new ArrayList<AgendaDay>();

	public List<AgendaDay> getDays() {
		return mDays;
	}

	public void setDays(List<AgendaDay> days) {
		this.mDays = days;
	}
}
