/*
 * Contract for contact list rows: a section-header check and a group number.
 */
package com.selnenia.iktissadevents.adapters.objects;

public interface IContactRow {
	public boolean isSection();

	public int getGroup();
}
