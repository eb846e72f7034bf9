/*
 * A list row that marks the start of a section, holding an event name, a flag string, a date
 * string and a group number; isSection always returns true, so a list of IContactRow items can
 * tell these header rows apart from other rows.
 */
package com.selnenia.iktissadevents.adapters.objects;

public class ContactRowSection implements IContactRow {

	private String mEvent = "";
	private String mFlag = "";
	private String mDate = "";
	private int mGroup = 0;

	public ContactRowSection(String event, String flag, String date, int group) {
		mEvent = event;
		mFlag = flag;
		mDate = date;
		mGroup = group;
	}

	@Override
	public boolean isSection() {
		return true;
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

	@Override
	public int getGroup() {
		return mGroup;
	}

}
