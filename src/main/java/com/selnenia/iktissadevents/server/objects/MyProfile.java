/*
 * Holds the profile as plain fields, with one getter and setter per field and no other logic.
 * Nothing is checked, trimmed or converted, so each value comes back exactly as the caller passed
 * it.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * The user's profile as shown and edited in MyProfileActivity.
 */
public class MyProfile {

	/**
	 * All eleven fields are Strings with no initial value, so a getter returns null for any field
	 * whose setter has not run.
	 */
	private String mEmail;
	private String mSalutation;
	private String mFirstName;
	private String mLastName;
	private String mTelephone;
	private String mMobile;
	private String mTitle;
	private String mCompany;
	private String mCity;
	private String mCountry;
	/**
	 * Kept as a String like the others; nothing here loads or checks what it refers to.
	 */
	private String mIcon;

	public MyProfile() {
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getSalutation() {
		return mSalutation;
	}

	public void setSalutation(String salutation) {
		this.mSalutation = salutation;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getTelephone() {
		return mTelephone;
	}

	public void setTelephone(String telephone) {
		this.mTelephone = telephone;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		this.mCompany = company;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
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

}
