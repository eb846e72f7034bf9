/*
 * Carries the outcome of a login or register call as a status, ids and message, with no behaviour
 * of its own.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * Result of login or register. Status 1 is success, 0 is an error with a message.
 */
public class Session {

	private int mStatus = 0;
	/**
	 * The strings start empty rather than null, and the status starts at 0, the error value.
	 */
	private String mUserId = "";
	private String mSessionId = "";
	private String mMessage = "";

	public Session() {
	}

	/**
	 * Stores the four values exactly as given; a null passed in replaces the empty-string default.
	 */
	public Session(int status, String userId, String sessionId, String message) {
		this.mStatus = status;
		this.mUserId = userId;
		this.mSessionId = sessionId;
		this.mMessage = message;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

}
