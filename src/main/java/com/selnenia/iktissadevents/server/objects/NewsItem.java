/*
 * Holds one news article, which Gson maps to and from JSON through the @SerializedName keys and
 * Android passes as a Parcel. writeToParcel writes the six strings and then the image list.
 * readFromParcel reads them in that same order, with each image rebuilt through
 * NewsItemImage.CREATOR. JSON and Parcel are two separate formats: the keys govern cached JSON,
 * and the write order governs parcels.
 */
package com.selnenia.iktissadevents.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A news article. The list is cached with Gson; the images come only from the article details.
 */
public class NewsItem implements Parcelable {

	/**
	 * Gson reads and writes each field under the key in its annotation, not its Java name.
	 * Renaming a field keeps cached JSON readable, but changing a key does not.
	 */
	@SerializedName("id")
	private String mId;
	@SerializedName("name")
	private String mName;
	@SerializedName("description")
	private String mDescription;
	@SerializedName("date")
	private String mDate;
	@SerializedName("icon")
	private String mIcon;
	@SerializedName("link")
	private String mLink;
	/**
	 * When the JSON has no "images" key, Gson leaves this null, so getIcons can return null.
	 */
	@SerializedName("images")
	private ArrayList<NewsItemImage> mIcons;

	public NewsItem() {
	}

	public NewsItem(Parcel source) {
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

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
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

	public ArrayList<NewsItemImage> getIcons() {
		return mIcons;
	}

	public void setIcons(ArrayList<NewsItemImage> icons) {
		this.mIcons = icons;
	}

	private void readFromParcel(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mDescription = source.readString();
		mDate = source.readString();
		mIcon = source.readString();
		mLink = source.readString();
		// This reads the count that writeTypedList wrote and builds each element with
		// NewsItemImage.CREATOR. A null list, written as count -1, comes back as null, so null
		// survives the round trip.
		mIcons = source.createTypedArrayList(NewsItemImage.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeString(mDate);
		dest.writeString(mIcon);
		dest.writeString(mLink);
		// This must stay last, matching readFromParcel, which reads the list after the six
		// strings.
		dest.writeTypedList(mIcons);
	}

	public static final Parcelable.Creator<NewsItem> CREATOR = new Creator<NewsItem>() {

		@Override
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}

		@Override
		public NewsItem createFromParcel(Parcel source) {
			return new NewsItem(source);
		}
	};

}
