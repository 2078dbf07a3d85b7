/*
 * Deletes custom-space refresh tokens whose usage record shows no activity since a fixed cutoff.
 * The constructor passes the superclass the app group, the first-page SQL and an audit space
 * value. getSQLQuery and tryDeleteToken override the paging query and the per-token delete.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.Criteria;

import java.util.concurrent.atomic.AtomicInteger;

public class OAuthCustomRefreshTokenCleanupScheduler extends OAuthMonthlyRTCleanupScheduler {

	private static final int MAX_STALE_MONTHS = -6;
	/**
	 * Computed once when the class loads, so both queries share the same cutoff for the life of
	 * the loaded class.
	 */
	private static long startTime = getTimeStamp(MAX_STALE_MONTHS); // 6 months back
	/**
	 * Rows come oldest first, capped at 1000, so each page ends at its newest timestamp.
	 */
	private static final String SQL = "SELECT REFRESH_TOKEN_REF_ID, LAST_ACTIVITY_TIMESTAMP FROM IAMOAuthTokenUsageInfo where "
			+ "LAST_ACTIVITY_TIMESTAMP < " + startTime + " ORDER BY LAST_ACTIVITY_TIMESTAMP LIMIT 1000;";

	public OAuthCustomRefreshTokenCleanupScheduler() {
		super(OAuth2Util.OAuthAppGroup.OAUTH_CUSTOM_SPACE, SQL, AccountsService.Space.OA_CUSTOM_SPACE_AUDIT.getValue());
	}

	/**
	 * The next page after the producer's last seen timestamp, as the mobile app cleanup reads it.
	 */
	@Override
	protected String getSQLQuery(long time) throws IAMException {
		// The strict greater-than bound leaves out rows whose timestamp equals the passed time.
		return "SELECT REFRESH_TOKEN_REF_ID, LAST_ACTIVITY_TIMESTAMP FROM IAMOAuthTokenUsageInfo where LAST_ACTIVITY_TIMESTAMP < " + startTime
				+ " AND LAST_ACTIVITY_TIMESTAMP > " + time + " ORDER BY LAST_ACTIVITY_TIMESTAMP LIMIT 1000;";
	}

	/**
	 * Deletes the refresh token of the custom space's group by its auto id.
	 */
	@Override
	protected void tryDeleteToken(String tokenId, AtomicInteger deletedCount) {
		try {
			// Long.parseLong throws on a non-numeric id, and the catch below logs that like a
			// failed delete.
			OAuthResource.getOAuthRefreshTokenURI(appGroup.getOAuthAppGroupID(), "__DOUBLE_SLASH_").getQueryString()
					.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID, Long.parseLong(tokenId))).build().DELETE();
			// The counter is shared across calls and counts only successful deletes, so the 1000th
			// and 2000th each add a 300 ms pause.
			if (deletedCount.incrementAndGet() % 1000 == 0) {
				Thread.sleep(300); // throttle every 1000 deletes
			}
		} catch (Exception ex) {
			// Failures are logged and swallowed, so the method returns normally for every token.
			LOGGER.warning("Error deleting token " + tokenId + ": " + ex.getMessage());
		}
	}

}
