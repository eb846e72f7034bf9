/*
 * Result of a registration request: an integer status, a redirect string and a message. The
 * no-argument constructor leaves the status at 0 and both strings empty, so none of them start
 * null.
 */
package com.selnenia.iktissadevents.server.objects;

public class EventRegistration {

	private int mStatus = 0;
	private String mRedirect = "";
	private String mMessage  = "";

	public EventRegistration() {
	}

	public EventRegistration(int status, String redirect, String message) {
		this.mStatus = status;
		this.mRedirect = redirect;
		this.mMessage = message;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getRedirect() {
		return mRedirect;
	}

	public void setRedirect(String redirect) {
		this.mRedirect = redirect;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

}
