/*
 * A plain server response carrying a status code and a message.
 */
package com.selnenia.iktissadevents.server.objects;

/**
 * Plain server answer: status (1 success, 0 failure) and a message.
 */
public class GeneralResp {

	/**
	 * Status defaults to 0 and message to "", so a response that sets neither reads as a failure
	 * with no text.
	 */
	private int mStatus = 0;
	private String mMessage = "";

	public GeneralResp() {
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

}
