package com.selnenia.crop;

import java.util.concurrent.ExecutionException;

/**
 * Allows to "cancel" an asynchronous call.
 */
public interface Cancelable<T> {
	/** Marks the request as canceled and returns. */
	public boolean requestCancel();
	
	/** Blocks until the call is finished. */
	@SuppressWarnings("unused")
	public void await() throws InterruptedException;
	
	/** Blocks until the call is finished. */
	@SuppressWarnings("unused")
	public T get() throws InterruptedException, ExecutionException;
}
