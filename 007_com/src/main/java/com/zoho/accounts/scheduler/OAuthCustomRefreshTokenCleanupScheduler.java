/*
 * Configures the shared refresh-token cleanup for the custom-space app group, giving it a
 * stale-token query and the custom-space audit space as its database space.
 */
package com.zoho.accounts.scheduler;

import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.oauth2.OAuth2Util;

public class OAuthCustomRefreshTokenCleanupScheduler extends OAuthMonthlyRTCleanupScheduler {

	private static final int MAX_STALE_MONTHS = -6;
	/**
	 * Static, so the six-month cutoff is fixed once, when the class loads.
	 */
	private static long startTime = getTimeStamp(MAX_STALE_MONTHS); // 6 months back
	private static final String SQL = "SELECT REFRESH_TOKEN_REF_ID FROM IAMOAuthTokenUsageInfo where "
			+ "LAST_ACTIVITY_TIMESTAMP < " + startTime +" LIMIT 1000;";

	public OAuthCustomRefreshTokenCleanupScheduler() {
		super(OAuth2Util.OAuthAppGroup.OAUTH_CUSTOM_SPACE, SQL, AccountsService.Space.OA_CUSTOM_SPACE_AUDIT.getValue());
	}

}
