/*
 * Holds one message's fields and passes them between Android components as a Parcel. writeToParcel
 * writes the six strings and then the read flag as one byte. readFromParcel, reached through
 * CREATOR and the Parcel constructor, reads them back in the same order. Adding, removing or
 * reordering a field means changing both lists together.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the user's inbox or outbox.
 */
public class MyMessage implements Parcelable {

	public enum Type {
		INBOX, OUTBOX
	}

	private String mId;
	private String mFrom;
	private String mTo;
	private String mSubject;
	private String mDate;
	private String mMessage;
	private boolean mRead;

	public MyMessage() {
	}

	public MyMessage(Parcel source) {
		readFromParcel(source);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		this.mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		this.mTo = to;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		this.mSubject = subject;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public boolean isRead() {
		return mRead;
	}

	/**
	 * Only 1 marks the message read; 0, 2 or a negative value all leave isRead() false.
	 */
	public void setRead(int read) {
		this.mRead = read == 1;
	}

	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mFrom = source.readString();
		mTo = source.readString();
		mSubject = source.readString();
		mDate = source.readString();
		mMessage = source.readString();
		// The flag comes back as a byte because writeToParcel stores it with writeByte, 1 for read
		// and 0 otherwise.
		mRead = source.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mFrom);
		dest.writeString(mTo);
		dest.writeString(mSubject);
		dest.writeString(mDate);
		dest.writeString(mMessage);
		dest.writeByte((byte) (mRead ? 1 : 0));
	}

	/**
	 * Android rebuilds messages through this field, and createFromParcel goes through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MyMessage> CREATOR = new Creator<MyMessage>() {

		@Override
		public MyMessage[] newArray(int size) {
			return new MyMessage[size];
		}

		@Override
		public MyMessage createFromParcel(Parcel source) {
			return new MyMessage(source);
		}
	};

}
