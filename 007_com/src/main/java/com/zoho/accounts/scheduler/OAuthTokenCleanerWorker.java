/*
 * Runs one access token batch on the cleaner's thread pool, deleting its rows by auto id and then
 * clearing their cache entries.
 */
package com.zoho.accounts.scheduler;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthTokenCleanerWorker implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(OAuthTokenCleanerWorker.class.getName());
	Map<String, String> tokens = null;
	List<String> tokensAutoId = null;

	public OAuthTokenCleanerWorker(List<String> tokensAutoId, Map<String, String> tokens) {
		this.tokens = tokens;
		this.tokensAutoId = tokensAutoId;
	}

	@Override
	public void run() {
		try {
			OAuthTokenCleaner.deleteAccessToken(this.tokensAutoId);
			OAuthTokenCleaner.unWindCache(tokens);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while clearing access token ", e);
		}
	}
}
