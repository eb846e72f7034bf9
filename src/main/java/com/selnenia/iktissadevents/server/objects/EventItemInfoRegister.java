/*
 * Event item carrying registration details: phone, email, description, icons, link, a display date
 * string, start and end times, the open flag and a registration status. The start and end dates
 * arrive as yyyy-MM-dd text and are stored as epoch milliseconds.
 */
package com.selnenia.iktissadevents.server.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventItemInfoRegister extends EventItem {

	/**
	 * The phone is kept as a number, so it cannot hold leading zeros or non-digit characters.
	 */
	private long mPhone;
	private String mDescription;
	/**
	 * One formatter per instance, using the default locale and time zone, shared by setStartDate
	 * and setEndDate.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	private String mDate;
	private long mStartDate;
	private long mEndDate;
	private String mEmail;
	private ArrayList<String> mIcons;
	private boolean mOpenForRegistration;
	private int mRegistered;
	private String mLink;

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public long getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String startDate) throws ParseException {
		// Text that does not parse throws ParseException and leaves the previous value in place; a
		// valid date gives midnight of that day in the default time zone.
		Date date = mDateFormat.parse(startDate);
		mStartDate = date.getTime();
	}

	public long getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) throws ParseException {
		Date date = mDateFormat.parse(endDate);
		mEndDate = date.getTime();
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public ArrayList<String> getIcons() {
		return mIcons;
	}

	public void setIcons(ArrayList<String> icons) {
		this.mIcons = icons;
	}

	public long getPhone() {
		return mPhone;
	}

	public void setPhone(long phone) {
		this.mPhone = phone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isOpenForRegistration() {
		return mOpenForRegistration;
	}

	public void setOpenForRegistration(boolean openForRegistration) {
		this.mOpenForRegistration = openForRegistration;
	}

	public int getRegistered() {
		return mRegistered;
	}

	public void setRegistered(int registered) {
		this.mRegistered = registered;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}
}
