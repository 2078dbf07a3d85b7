/*
 * Deletes one batch of OAuth access tokens on a pool thread, skipping entries whose expiry is -1
 * and logging, then continuing past, any ResourceException. At the end it logs how many entries
 * were not deleted.
 */
package com.zoho.accounts.scheduler;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthTokenCleanerWorker implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(OAuthTokenCleanerWorker.class.getName());
	
	/**
	 * Maps each access token to its client ID and expiry time. The caller passes its own copy, so
	 * the map is not cleared while this worker uses it.
	 */
	Map<String, Object[]> tokens;

	public OAuthTokenCleanerWorker(Map<String, Object[]> tokens) {
		this.tokens = tokens;
	}
	
	@Override
	public void run() {
		int deletedcc = 0;
		for(String accesstoken : tokens.keySet()) {
			Object[] cIDAndExpiryTime = tokens.get(accesstoken);
			String clientID = (String) cIDAndExpiryTime[0];
			if((long)cIDAndExpiryTime[1] != -1) {//Not to delete forever valid access tokens
				try {
					OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, accesstoken).DELETE();
					deletedcc++;
				} catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while deleting access tokens ", e);
				}
			}
		}
		// The left-out count covers both skipped -1 entries and failed deletes.
		if(deletedcc != tokens.size()) {
			LOGGER.log(Level.INFO,"Not all tokens got deleted. {0} got left out ", (tokens.size()-deletedcc));
		}
	}


}
