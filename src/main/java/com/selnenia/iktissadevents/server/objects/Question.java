/*
 * Holds one voting question and its answers. The selection state lives on each Answer object, and
 * setSelected and clearSelection change it in place on the shared list that getAnswers returns.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * A voting question. Type is "radio", "checkboxes" or "dropdown"; selections are kept on the
 * answers, by their position in getAnswers().
 */
public class Question {

	private String mId;
	private String mCid;
	private String mQuestion;
	private boolean mMandatory;
	private String mType;
	/**
	 * Starts as an empty list, so getAnswers, setSelected and clearSelection work before any
	 * answers are set.
	 */
	private ArrayList<Answer> mAnswers = new ArrayList<Answer>();

	public Question() {
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		this.mCid = cid;
	}

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		this.mQuestion = question;
	}

	public boolean isMandatory() {
		return mMandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mMandatory = mandatory;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public ArrayList<Answer> getAnswers() {
		return mAnswers;
	}

	public void setAnswers(ArrayList<Answer> answers) {
		this.mAnswers = answers;
	}

	/**
	 * answerIndex must be between 0 and size minus 1, or ArrayList.get throws
	 * IndexOutOfBoundsException. It sets only that answer, leaving any others as they were.
	 */
	public void setSelected(int answerIndex, boolean selected) {
		mAnswers.get(answerIndex).setSelected(selected);
	}

	/**
	 * Deselects every answer, for example before marking a single choice with setSelected.
	 */
	public void clearSelection() {
		for (Answer answer : mAnswers) {
			answer.setSelected(false);
		}
	}

}
