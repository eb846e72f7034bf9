/*
 * One agenda entry that can be passed between Android components as a Parcelable. writeToParcel
 * and readFromParcel use the same fixed order: id, name, start, end, then the feature list. Any
 * field added to one must be added at the same place in the other.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One agenda entry. Features are optional and may stay null.
 */
public class AgendaItem implements Parcelable {

	private String mId;
	private String mName;
	private String mStart;
	private String mEnd;
	private ArrayList<Feature> mFeatures;

	public AgendaItem() {
	}

	public AgendaItem(Parcel source) {
		readFromParcel(source);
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

	public String getStart() {
		return mStart;
	}

	public void setStart(String start) {
		this.mStart = start;
	}

	public String getEnd() {
		return mEnd;
	}

	public void setEnd(String end) {
		this.mEnd = end;
	}

	public ArrayList<Feature> getFeatures() {
		return mFeatures;
	}

	public void setFeatures(ArrayList<Feature> features) {
		this.mFeatures = features;
	}

	/**
	 * Must read in exactly the order writeToParcel writes. A mismatch would shift every later
	 * value.
	 */
	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mStart = source.readString();
		mEnd = source.readString();
		// A null list written by writeTypedList comes back as null here, which keeps features
		// optional across a parcel.
		mFeatures = source.createTypedArrayList(Feature.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mStart);
		dest.writeString(mEnd);
		dest.writeTypedList(mFeatures);
	}

	/**
	 * The creator Android calls to rebuild items and arrays of items from a parcel.
	 */
	public static final Parcelable.Creator<AgendaItem> CREATOR = new Creator<AgendaItem>() {

		@Override
		public AgendaItem[] newArray(int size) {
			return new AgendaItem[size];
		}

		@Override
		public AgendaItem createFromParcel(Parcel source) {
			return new AgendaItem(source);
		}
	};

}
