/*
 * Deletes mobile-app refresh tokens that have been idle for over six months, using the shared
 * producer-worker cleanup. The producer pages with getSQLQuery, passing one past the newest
 * timestamp of the last batch. Workers call tryDeleteToken, which removes a token only when its
 * client is a mobile app.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;

import java.util.concurrent.atomic.AtomicInteger;

public class OAuthMobileRefreshTokenCleanupScheduler extends OAuthMonthlyRTCleanupScheduler {

	private static final int MAX_STALE_MONTHS = -6;
	/**
	 * Fixed once at class load, so every batch of a run, and any later run in the same JVM, shares
	 * this cutoff.
	 */
	private static long maxCleanupTimeStamp = getTimeStamp(MAX_STALE_MONTHS); 
	private static final String SQL = "SELECT REFRESH_TOKEN_REF_ID, LAST_ACTIVITY_TIMESTAMP  FROM IAMOAuthTokenUsageInfo where "
			+ "LAST_ACTIVITY_TIMESTAMP < " + maxCleanupTimeStamp + " "
					+ "ORDER BY LAST_ACTIVITY_TIMESTAMP LIMIT 1000;";
	
	public OAuthMobileRefreshTokenCleanupScheduler() {
		super(OAuth2Util.OAuthAppGroup.OAUTH_MOBILEAPP,  
				SQL, AccountsService.Space.OA_MAPP_AUDIT.getValue());
	}

	@Override
	protected String getSQLQuery(long time) throws IAMException {
		String sql = "SELECT REFRESH_TOKEN_REF_ID, LAST_ACTIVITY_TIMESTAMP "
				+ "FROM IAMOAuthTokenUsageInfo where LAST_ACTIVITY_TIMESTAMP < " + maxCleanupTimeStamp + " AND " +
				"LAST_ACTIVITY_TIMESTAMP > " + time + " ORDER BY LAST_ACTIVITY_TIMESTAMP LIMIT 1000;";
		return sql;
	}

	@Override
	protected void tryDeleteToken(String tokenId, AtomicInteger deletedCount) {
		try {
			
			// tokenId is the numeric part of the reference id; a non-numeric value throws here and
			// is only logged below.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refTok = OAuthResource.getOAuthRefreshTokenURI(appGroup.getOAuthAppGroupID(), "__DOUBLE_SLASH_")
					.getQueryString()
					.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID,
							Long.parseLong(tokenId))).build().GET();
			String cId=refTok.getParent().getClientId();
			OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(cId), cId, false);
			// Tokens of other client types are left in place and not counted.
			if(oauthclient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType()) {
				OAuthResource.getOAuthRefreshTokenURI(appGroup.getOAuthAppGroupID(), "__DOUBLE_SLASH_")
													.getQueryString()
													.setCriteria(new Criteria(
															OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID,
															Long.parseLong(tokenId)))
													.build().DELETE();

				// The sleep pauses only this worker, once per 1000 counted deletes across all
				// workers.
				int current = deletedCount.incrementAndGet();
				if (current % 1000 == 0) {
					Thread.sleep(300); // throttle every 1000 deletes
				}
			}
		}catch (Exception ex) {
			LOGGER.warning("Error deleting token " + tokenId + ": " + ex.getMessage());
		}
	}

}
