/*
 * One contact, with an id, name, company, position, country, icon and email, all strings. The
 * fields have no defaults, so after the no-argument constructor every getter returns null until
 * its value is set. The full constructor takes its values in the order id, name, company,
 * position, country, icon, email.
 */
package com.selnenia.iktissadevents.server.objects;

public class MyContact {

	private String mId;
	private String mName;
	private String mCompany;
	private String mPosition;
	private String mCountry;
	private String mIcon;
	private String mEmail;

	public MyContact() {
	}

	public MyContact(String id, String name, String company, String position,
			String country, String icon, String email) {
		mId = id;
		mName = name;
		mCompany = company;
		mPosition = position;
		mCountry = country;
		mIcon = icon;
		mEmail = email;
	}

	public String getId() {
		return mId;
	}

	/**
	 * The parameters share the field names, so this. is needed; without it the assignment would
	 * only set the parameter.
	 */
	public void setId(String mId) {
		this.mId = mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String mComapny) {
		this.mCompany = mComapny;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String mPosition) {
		this.mPosition = mPosition;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

}
