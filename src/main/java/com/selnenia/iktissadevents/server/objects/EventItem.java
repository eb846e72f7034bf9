/*
 * Base item of an event, with an id, the id of its event, a name and a weight. Gson fills it from
 * JSON through the @SerializedName keys, and it travels between components as a Parcelable.
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventItem implements Parcelable {

	@SerializedName("id")
	private String mId;
	@SerializedName("eventId")
	private String mEventId;
	@SerializedName("name")
	private String mName;
	@SerializedName("weight")
	private int mWeight;

	/**
	 * Empty strings and a weight of zero, so the getters of an item built this way return no
	 * nulls.
	 */
	public EventItem() {
		mId = "";
		mEventId = "";
		mName = "";
		mWeight = 0;
	}

	public EventItem(Parcel source) {
		readFromParcel(source);
	}

	public EventItem(String id, String evenId, String name, int weight) {
		mId = id;
		mEventId = evenId;
		mName = name;
		mWeight = weight;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getEventId() {
		return mEventId;
	}

	public void setEventId(String eventId) {
		this.mEventId = eventId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order id, eventId, name, weight; readFromParcel reads in that same order,
		// so any change must be made in both methods.
		dest.writeString(mId);
		dest.writeString(mEventId);
		dest.writeString(mName);
		dest.writeInt(mWeight);
	}

	public static final Parcelable.Creator<EventItem> CREATOR = new Creator<EventItem>() {

		@Override
		public EventItem[] newArray(int size) {
			return new EventItem[size];
		}

		@Override
		public EventItem createFromParcel(Parcel source) {
			return new EventItem(source);
		}
	};

	/**
	 * Public, so it can refill an existing item from a Parcel as well as serve the Parcel
	 * constructor.
	 */
	public void readFromParcel(Parcel source) {
		mId = source.readString();
		mEventId = source.readString();
		mName = source.readString();
		mWeight = source.readInt();
	}

}
