/*
 * Groups a list of contacts under one event, with the same event, flag and date strings that
 * ContactRowSection holds.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.List;

public class MyContactsEvent {

	private String mEvent;
	private String mFlag;
	private String mDate;
	private List<MyContact> mContacts;

	/**
	 * Leaves every field null, including the contact list, so callers must check getContacts for
	 * null before iterating.
	 */
	public MyContactsEvent() {
	}

	public MyContactsEvent(String event, String flag, String date,
			List<MyContact> contacts) {
		this.mEvent = event;
		this.mFlag = flag;
		this.mDate = date;
		this.mContacts = contacts;
	}

	public String getEvent() {
		return mEvent;
	}

	public void setEvent(String mEvent) {
		this.mEvent = mEvent;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String mFlag) {
		this.mFlag = mFlag;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public List<MyContact> getContacts() {
		return mContacts;
	}

	public void setContacts(List<MyContact> mContacts) {
		this.mContacts = mContacts;
	}
}
