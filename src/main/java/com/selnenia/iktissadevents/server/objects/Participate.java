package com.selnenia.iktissadevents.server.objects;

/**
 * Participate item of an event: status (1 Q&A and Twitter, 0 Twitter only), message and the
 * Twitter hashtag.
 */
public class Participate extends EventItem {

	private int mStatus = 0;
	private String mMessage = "";
	private String mHashtag = "";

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

	public String getHashtag() {
		return mHashtag;
	}

	public void setHashtag(String hashtag) {
		this.mHashtag = hashtag;
	}
}
