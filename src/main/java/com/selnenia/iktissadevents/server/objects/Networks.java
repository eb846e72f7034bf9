/*
 * Extends EventItem with a status, a message, a next-page value and the attendees of one page, all
 * kept as given.
 */
package com.selnenia.iktissadevents.server.objects;

import java.util.ArrayList;

/**
 * One page of the network (attendees) list. The networks stay null until a page was loaded.
 */
public class Networks extends EventItem {

	private int mStatus = 0;
	private String mMessage = "";
	/**
	 * Starts as the empty string, so getNextPage returns null only after setNextPage(null).
	 */
	private String mNextPage = "";
	/**
	 * Null rather than empty, so callers can tell "no page loaded yet" apart from a loaded page
	 * with no attendees.
	 */
	private ArrayList<Network> mNetworks = null;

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

	public String getNextPage() {
		return mNextPage;
	}

	public void setNextPage(String nextPage) {
		this.mNextPage = nextPage;
	}

	public ArrayList<Network> getNetworks() {
		return mNetworks;
	}

	public void setNetworks(ArrayList<Network> networks) {
		this.mNetworks = networks;
	}
}
