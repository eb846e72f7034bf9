/*
 * One row of the My Account menu: a drawable resource id and its label.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * A row of the My Account menu: icon resource and name.
 */
public class MyAccountItem {

	private int mIcon;
	private String mName;

	public MyAccountItem(int icon, String name) {
		this.mIcon = icon;
		this.mName = name;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

}
