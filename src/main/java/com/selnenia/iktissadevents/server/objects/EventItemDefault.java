/*
 * Event item with a description, an icon list and a link, all starting empty, so the getters
 * return no nulls unless a setter is given null.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

public class EventItemDefault extends EventItem {

	private String mDescription = "";
	private ArrayList<String> mIcons = new ArrayList<String>();
	private String mLink = "";

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public ArrayList<String> getIcons() {
		return mIcons;
	}

	public void setIcons(ArrayList<String> icons) {
		this.mIcons = icons;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

}
