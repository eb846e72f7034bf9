/*
 * An event from the user's own event list. It holds the same fields as Event except the dates, and
 * toEvent copies it into an Event so the event details screen can show it. The registration state
 * is stored as the server's int and read as a boolean.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * An event of the user's own list. Registered 1 means confirmed, anything else pending.
 */
public class MyEvent {

	private String mId;
	private String mName;
	private String mDate;
	private String mIconLink;
	private String mPhone;
	private String mEmail;
	private String mEventLink;
	private String mLocation;
	private double mLongitude;
	private double mLatitude;
	private String mCountryIconLink;
	private int mRegistered;
	private ArrayList<EventItem> mItems;

	public MyEvent() {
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

	public String getIconLink() {
		return mIconLink;
	}

	public void setIconLink(String iconLink) {
		this.mIconLink = iconLink;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public void setEventLink(String eventLink) {
		this.mEventLink = eventLink;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public String getCountryIconLink() {
		return mCountryIconLink;
	}

	public void setCountryIconLink(String countryIconLink) {
		this.mCountryIconLink = countryIconLink;
	}

	/**
	 * Only the value 1 reads as true. 0, 2 or any other value reads as false.
	 */
	public boolean getRegistered() {
		return mRegistered == 1;
	}

	public void setRegistered(int registered) {
		this.mRegistered = registered;
	}

	public ArrayList<EventItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<EventItem> items) {
		this.mItems = items;
	}

	/**
	 * Builds an Event for EventDetailsActivity. Start and end date are not known here and stay 0.
	 */
	public Event toEvent() {
		Event event = new Event();
		event.setId(mId);
		event.setName(mName);
		event.setDate(mDate);
		event.setIconLink(mIconLink);
		event.setPhone(mPhone);
		event.setEmail(mEmail);
		event.setEventLink(mEventLink);
		event.setLocation(mLocation);
		event.setLongitude(mLongitude);
		event.setLatitude(mLatitude);
		event.setCountryIconLink(mCountryIconLink);
		event.setRegistered(mRegistered);
		event.setItems(mItems);
		return event;
	}

}
