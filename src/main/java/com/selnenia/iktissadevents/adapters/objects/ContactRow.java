/*
 * One contact row of the My Contacts list. It is never a section header, and it carries the index
 * of the section it belongs to.
 */
package com.selnenia.iktissadevents.adapters.objects;

/**
 * A contact row of the My Contacts list; group is the index of its event's section.
 */
public class ContactRow implements IContactRow {

	/**
	 * The "" defaults are overwritten by the constructor, so a null argument leaves that field
	 * null.
	 */
	private String mId = "";
	private String mName = "";
	private String mCompany = "";
	private String mPosition = "";
	private String mCountry = "";
	private String mIcon = "";
	private String mEmail = "";
	private int mGroup = 0;

	public ContactRow(String id, String name, String company, String position, String country, String icon, String email, int group) {
		mId = id;
		mName = name;
		mCompany = company;
		mPosition = position;
		mCountry = country;
		mIcon = icon;
		mEmail = email;
		mGroup = group;
	}

	/**
	 * Contact rows always answer false, which sets them apart from the section rows of the same
	 * list.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public String getName() {
		return mName;
	}

	public String getCompany() {
		return mCompany;
	}

	public String getPosition() {
		return mPosition;
	}

	public String getCountry() {
		return mCountry;
	}

	/**
	 * The section index given at construction. It is never changed afterwards.
	 */
	@Override
	public int getGroup() {
		return mGroup;
	}

}
