/*
 * The server's voting response for an event: a status, a message and the questions. It can check
 * that every mandatory question has a selected answer before the votes are sent.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * The voting of an event: status (1 show, 0 server failure), message and the questions.
 */
public class EventVoting {

	private int mStatus = 0;
	private String mMessage = "";
	private ArrayList<Question> mQuestions = new ArrayList<Question>();

	public EventVoting() {
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public ArrayList<Question> getQuestions() {
		return mQuestions;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.mQuestions = questions;
	}

	/**
	 * True when some mandatory question has no selected answer.
	 */
	public boolean hasMissingAnswers() {
		// Stops at the first mandatory question with no selected answer. Example: questions A
		// (mandatory, one answer selected) and B (mandatory, none selected) give true at B. An
		// empty question list gives false.
		for (Question question : mQuestions) {
			if (!question.isMandatory()) {
				continue;
			}
			boolean answered = false;
			// A mandatory question whose answer list is empty can never be answered, so it always
			// counts as missing.
			for (Answer answer : question.getAnswers()) {
				if (answer.isSelected()) {
					answered = true;
					break;
				}
			}
			if (!answered) {
				return true;
			}
		}
		return false;
	}

}
