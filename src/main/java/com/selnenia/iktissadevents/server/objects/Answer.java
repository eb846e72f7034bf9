/*
 * One possible answer to a voting question. The key and text are fixed at construction, and a
 * selected flag starts false and is changed by the UI.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * One possible answer of a question: its key, its text (also the value sent back) and whether
 * the user selected it.
 */
public class Answer {

	private String mKey;
	private String mValue;
	/**
	 * Starts unselected. EventVoting.hasMissingAnswers counts a question as answered only when one
	 * of its answers is selected.
	 */
	private boolean mSelected = false;

	public Answer(String key, String value) {
		this.mKey = key;
		this.mValue = value;
	}

	public String getValue() {
		return mValue;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

}
