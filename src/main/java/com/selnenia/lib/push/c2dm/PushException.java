/*
 * Checked exception for failed push-server calls and bad stored data.
 */
package com.selnenia.lib.push.c2dm;

public class PushException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PushException(String aMessage) {
		super(aMessage);
	}
	public PushException() {
		super();
	}	

}
