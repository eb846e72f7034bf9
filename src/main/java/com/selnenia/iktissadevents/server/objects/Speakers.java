/*
 * Extends EventItem with a status, a message and the speakers list, all kept as given.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * Speakers item of an event: status (1 list, 0 server message), message and the speakers.
 */
public class Speakers extends EventItem {

	private int mStatus = 0;
	private String mMessage = "";
	/**
	 * Starts as an empty list, so getSpeakers returns null only after setSpeakers(null).
	 */
	private ArrayList<Speaker> mSpeakers = new ArrayList<Speaker>();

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

	public ArrayList<Speaker> getSpeakers() {
		return mSpeakers;
	}

	public void setSpeakers(ArrayList<Speaker> speakers) {
		this.mSpeakers = speakers;
	}
}
