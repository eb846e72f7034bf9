/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.selnenia.lib.common.networking.exceptions;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DataException(String str) {
		super(str);
	}
}
