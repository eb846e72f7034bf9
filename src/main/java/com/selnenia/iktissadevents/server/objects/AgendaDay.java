/*
 * One agenda day: id, name, date and the list of agenda items shown for it.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * One day of an agenda with its items.
 */
public class AgendaDay {

	private String mId = "";
	private String mName = "";
	private String mDate = "";
	/**
	 * Starts as an empty list, so a day with no items can be iterated without a null check.
	 */
	private ArrayList<AgendaItem> mAgendaItems = new ArrayList<AgendaItem>();

	public AgendaDay() {
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public ArrayList<AgendaItem> getAgendaItems() {
		return mAgendaItems;
	}

	/**
	 * Keeps the list that is passed in, so later changes to it show through getAgendaItems.
	 */
	public void setAgendaItems(ArrayList<AgendaItem> agendaItems) {
		this.mAgendaItems = agendaItems;
	}

}
