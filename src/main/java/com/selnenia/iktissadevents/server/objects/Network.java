/*
 * Holds one attendee's details for the network list, as plain fields with getters and setters. The
 * strings start null, while the two flags start false.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * An attendee in the network list.
 */
public class Network {

	private String mId;
	private String mName;
	private String mCompany;
	private String mPosition;
	private String mCountry;
	private String mIcon;
	/**
	 * Both flags start false, so isFromMobile and isAllowToContact return false until a setter
	 * sets them.
	 */
	private boolean mFromMobile = false;
	private boolean mAllowToContact = false;

	public Network() {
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

	public boolean isFromMobile() {
		return mFromMobile;
	}

	public void setFromMobile(boolean fromMobile) {
		this.mFromMobile = fromMobile;
	}

	public boolean isAllowToContact() {
		return mAllowToContact;
	}

	public void setAllowToContact(boolean allowToContact) {
		this.mAllowToContact = allowToContact;
	}

}
