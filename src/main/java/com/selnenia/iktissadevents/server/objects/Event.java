/*
 * Event as sent by the server and passed between Android components. Gson fills the fields from
 * JSON using the keys in @SerializedName. Parcelable lets an Event travel in an Intent or a
 * Bundle, and writeToParcel and readFromParcel must write and read the fields in the same order.
 * getScenario turns the open flag and a registration status into one of six SCENARIO constants.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Event implements Parcelable {

	@SerializedName("id")
	private String mId;
	@SerializedName("name")
	private String mName;
	@SerializedName("date")
	private String mDate;
	@SerializedName("startDate")
	private long mStartDate;
	@SerializedName("endDate")
	private long mEndDate;
	@SerializedName("icon")
	private String mIconLink;
	@SerializedName("phone")
	private String mPhone;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("link")
	private String mEventLink;
	@SerializedName("location")
	private String mLocation;
	@SerializedName("longitude")
	private double mLongitude;
	@SerializedName("latitude")
	private double mLatitude;
	@SerializedName("countryIcon")
	private String mCountryIconLink;
	@SerializedName("openForRegistration")
	private boolean mOpenForRegistration;
	/**
	 * Raw integer status, stored as received with no conversion.
	 */
	@SerializedName("isRegistered")
	private int mRegistered;
	@SerializedName("eventItems")
	private ArrayList<EventItem> mItems;

	public Event() {
	}

	public Event(Parcel source) {
		readFromParcel(source);
	}

	public String getId() {
		return mId;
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

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getEventLink() {
		return mEventLink;
	}

	public void setEventLink(String eventLink) {
		this.mEventLink = eventLink;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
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

	public boolean isOpenForRegistration() {
		return mOpenForRegistration;
	}

	/**
	 * Takes an int: only 1 means open, and any other value, such as 0 or 2, means closed.
	 */
	public void setOpenForRegistration(int openForRegistration) {
		this.mOpenForRegistration = openForRegistration == 1;
	}

	public int getRegistered() {
		return mRegistered;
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

	public long getStartDate() {
		return mStartDate;
	}

	/**
	 * Parses text in yyyy-MM-dd form and stores milliseconds since the epoch for midnight of that
	 * day in the default time zone. Text that does not parse throws ParseException and leaves
	 * mStartDate unchanged.
	 */
	public void setStartDate(String startDate) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = dateFormat.parse(startDate);
		mStartDate = date.getTime();
	}

	public long getEndDate() {
		return mEndDate;
	}

	/**
	 * Same parsing as setStartDate, applied to the end date.
	 */
	public void setEndDate(String endDate) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = dateFormat.parse(endDate);
		mEndDate = date.getTime();
	}

	/**
	 * Scenario codes returned by getScenario.
	 */
	public static final int SCENARIO_CLOSED = 0;
	public static final int SCENARIO_NOT_LOGGED_IN = 1;
	public static final int SCENARIO_NOT_REGISTERED = 2;
	public static final int SCENARIO_REGISTERED = 3;
	public static final int SCENARIO_PENDING = 4;
	public static final int SCENARIO_PAY = 5;

	/**
	 * Closed registration wins over any status. When registration is open, a known status picks
	 * the scenario: for example, open with -2 gives SCENARIO_PAY (5), while an unknown value such
	 * as 7 falls through to SCENARIO_CLOSED.
	 */
	public static int getScenario(boolean isOpenForRegistering, int registrationStatus) {
		int scenario = SCENARIO_CLOSED;
		if (!isOpenForRegistering) {
			scenario = SCENARIO_CLOSED;
		} else {

			// maps the server's registration status to a scenario
			switch (registrationStatus) {
			case -3:
				scenario = SCENARIO_NOT_LOGGED_IN;
				break;

			case -1:
				scenario = SCENARIO_NOT_REGISTERED;
				break;

			case 1:
				scenario = SCENARIO_REGISTERED;
				break;

			case 0:
				scenario = SCENARIO_PENDING;
				break;

			case -2:
				scenario = SCENARIO_PAY;
				break;

			default:
				break;
			}
		}

		return scenario;
	}

	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mDate = source.readString();
		mStartDate = source.readLong();
		mEndDate = source.readLong();
		mIconLink = source.readString();
		mPhone = source.readString();
		mEmail = source.readString();
		mEventLink = source.readString();
		mLocation = source.readString();
		mLongitude = source.readDouble();
		mLatitude = source.readDouble();
		mCountryIconLink = source.readString();
		// The boolean travels as one byte, 1 for true, matching writeToParcel.
		mOpenForRegistration = source.readByte() == 1;
		mRegistered = source.readInt();

		// A fresh list is made before readList, which appends into it, so mItems is never null
		// after unparcelling. A null list that was written comes back empty. The class loader lets
		// the item classes be found by name.
		mItems = new ArrayList<EventItem>();
		source.readList(mItems, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel field by field; a new field must go in the same
		// position in both methods.
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mDate);
		dest.writeLong(mStartDate);
		dest.writeLong(mEndDate);
		dest.writeString(mIconLink);
		dest.writeString(mPhone);
		dest.writeString(mEmail);
		dest.writeString(mEventLink);
		dest.writeString(mLocation);
		dest.writeDouble(mLongitude);
		dest.writeDouble(mLatitude);
		dest.writeString(mCountryIconLink);
		dest.writeByte((byte) (mOpenForRegistration ? 1 : 0));
		dest.writeInt(mRegistered);
		// writeList writes each item as a Parcelable tagged with its class name, and readList
		// reads it back the same way.
		dest.writeList(mItems);

	}

	/**
	 * Creator that Android uses to rebuild Event objects and Event arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Creator<Event>() {

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}

		@Override
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}
	};

}
