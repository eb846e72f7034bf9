/*
 * Carries a feature's moderators and speakers together as a Parcel. Each list is written with
 * writeTypedList and read back with createTypedArrayList, using Speaker.CREATOR for every element.
 * Moderators always come first, in both methods.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Moderators and speakers of a feature. Either list may be null.
 */
public class SpeakersInfo implements Parcelable {

	private ArrayList<Speaker> mModerators;
	private ArrayList<Speaker> mSpeakers;

	public SpeakersInfo() {
	}

	public SpeakersInfo(Parcel source) {
		readFromParcel(source);
	}

	public ArrayList<Speaker> getModerators() {
		return mModerators;
	}

	public void setModerators(ArrayList<Speaker> moderators) {
		this.mModerators = moderators;
	}

	public ArrayList<Speaker> getSpeakers() {
		return mSpeakers;
	}

	public void setSpeakers(ArrayList<Speaker> speakers) {
		this.mSpeakers = speakers;
	}

	private void readFromParcel(Parcel source) {
		// The moderators are read first because writeToParcel writes them first. A list written as
		// null, with count -1, comes back as null, which keeps "either list may be null" true
		// after a round trip.
		mModerators = source.createTypedArrayList(Speaker.CREATOR);
		mSpeakers = source.createTypedArrayList(Speaker.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element goes through Speaker.writeToParcel, preceded by the list's count, or by -1
		// when the list is null.
		dest.writeTypedList(mModerators);
		dest.writeTypedList(mSpeakers);
	}

	public static final Parcelable.Creator<SpeakersInfo> CREATOR = new Creator<SpeakersInfo>() {

		@Override
		public SpeakersInfo[] newArray(int size) {
			return new SpeakersInfo[size];
		}

		@Override
		public SpeakersInfo createFromParcel(Parcel source) {
			return new SpeakersInfo(source);
		}
	};

}
