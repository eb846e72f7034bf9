/*
 * Holds one article image as three strings. Gson maps them through @SerializedName, and
 * writeToParcel and readFromParcel move them through a Parcel in the same order: id, icon, link.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a news article.
 */
public class NewsItemImage implements Parcelable {

	/**
	 * The annotation keys, not the field names, must match the "images" entries in the JSON that
	 * Gson reads.
	 */
	@SerializedName("id")
	private String mId;
	@SerializedName("icon")
	private String mIcon;
	@SerializedName("link")
	private String mLink;

	public NewsItemImage() {
	}

	public NewsItemImage(Parcel source) {
		readFromParcel(source);
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	/**
	 * The order must match writeToParcel exactly; swapping two reads would silently put, say, the
	 * link into mIcon.
	 */
	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mIcon = source.readString();
		mLink = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mIcon);
		dest.writeString(mLink);
	}

	public static final Parcelable.Creator<NewsItemImage> CREATOR = new Creator<NewsItemImage>() {

		@Override
		public NewsItemImage[] newArray(int size) {
			return new NewsItemImage[size];
		}

		@Override
		public NewsItemImage createFromParcel(Parcel source) {
			return new NewsItemImage(source);
		}
	};

}
