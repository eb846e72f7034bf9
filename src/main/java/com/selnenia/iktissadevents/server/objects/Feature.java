/*
 * One page of an agenda item (a title and an HTML description, or speaker information) that can be
 * passed in a Parcel. Fields are written and read in the same fixed order: id, name, title,
 * description, speakers info.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of an agenda item: "info" (title and HTML description) or a speakers page.
 */
public class Feature implements Parcelable {

	private String mId;
	private String mName;
	private String mTitle;
	private String mDescription;
	// speakersInfo is optional in the response, but the speakers page needs a non-null one
	private SpeakersInfo mSpeakersInfo = new SpeakersInfo();

	public Feature() {
	}

	public Feature(Parcel source) {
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

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public SpeakersInfo getSpeakersInfo() {
		return mSpeakersInfo;
	}

	public void setSpeakersInfo(SpeakersInfo speakersInfo) {
		this.mSpeakersInfo = speakersInfo;
	}

	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mTitle = source.readString();
		mDescription = source.readString();
		// Reads back exactly what was written, so a null written for speakers info returns as null
		// and replaces the non-null default.
		mSpeakersInfo = source.readParcelable(SpeakersInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		// Written last, matching readFromParcel. The flags are passed through to the nested
		// parcelable.
		dest.writeParcelable(mSpeakersInfo, flags);
	}

	public static final Parcelable.Creator<Feature> CREATOR = new Creator<Feature>() {

		@Override
		public Feature[] newArray(int size) {
			return new Feature[size];
		}

		@Override
		public Feature createFromParcel(Parcel source) {
			return new Feature(source);
		}
	};

}
