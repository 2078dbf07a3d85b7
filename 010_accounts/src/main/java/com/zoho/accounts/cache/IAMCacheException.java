package com.zoho.accounts.cache;

/**
 * A failure of the cache: a cluster that can't be reached or a command that failed on it.
 */
public class IAMCacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public IAMCacheException(String message) {
		super(message);
	}

	public IAMCacheException(Throwable cause) {
		super(cause);
	}

	public IAMCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
