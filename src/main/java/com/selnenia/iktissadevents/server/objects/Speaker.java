/*
 * Holds one speaker's or moderator's details and passes them as a Parcel. writeToParcel writes
 * seven strings and then the contact flag as a byte. readFromParcel, reached through CREATOR and
 * the Parcel constructor, reads them back in the same order, so both methods must change together.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speaker or moderator of an event.
 */
public class Speaker implements Parcelable {

	private String mId;
	private String mName;
	private String mCompany;
	private String mPosition;
	private String mCountry;
	private String mIcon;
	private String mDescription;
	/**
	 * A primitive boolean, so it is false until setAllowToContact(true) runs or a parcel holding 1
	 * is read.
	 */
	private boolean mAllowToContact;

	public Speaker() {
	}

	public Speaker(Parcel source) {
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

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		this.mCompany = company;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		this.mPosition = position;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public boolean isAllowToContact() {
		return mAllowToContact;
	}

	public void setAllowToContact(boolean allowToContact) {
		this.mAllowToContact = allowToContact;
	}

	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mCompany = source.readString();
		mPosition = source.readString();
		mCountry = source.readString();
		mIcon = source.readString();
		mDescription = source.readString();
		// Only the byte value 1 gives true, matching the 1 or 0 that writeToParcel writes.
		mAllowToContact = source.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mCompany);
		dest.writeString(mPosition);
		dest.writeString(mCountry);
		dest.writeString(mIcon);
		dest.writeString(mDescription);
		// The boolean goes out as a single byte, 1 for true and 0 for false, because this code
		// stores it with writeByte.
		dest.writeByte((byte) (mAllowToContact ? 1 : 0));
	}

	/**
	 * SpeakersInfo uses this creator to rebuild each speaker in its typed lists, so it must stay
	 * public and static.
	 */
	public static final Parcelable.Creator<Speaker> CREATOR = new Creator<Speaker>() {

		@Override
		public Speaker[] newArray(int size) {
			return new Speaker[size];
		}

		@Override
		public Speaker createFromParcel(Parcel source) {
			return new Speaker(source);
		}
	};

}
