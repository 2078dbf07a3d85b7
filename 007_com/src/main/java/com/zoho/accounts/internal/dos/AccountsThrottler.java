package com.zoho.accounts.internal.dos;

/**
 * In FixedWindowThrottler, isRequestAllowed sets the window state that incrementAndSetCount and
 * getResetTime read, so callers should invoke it first.
 */
public interface AccountsThrottler{
	
	/**
	 * Checks if the request is allowed based on the current count and configured request count.
	 * @return true if the request is allowed, false otherwise.
	 */
	public boolean isRequestAllowed();
	
	/**
	 * Increments the count of the request and stores the updated count.
	 * @param configuredRequestCount The configured request count of the resource.
	 */
	public void incrementAndSetCount(int configuredRequestCount);

	/**
	 * @return Returns the time left for the current window to reset.
	 */
	public long getResetTime();
}
