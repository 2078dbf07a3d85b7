package com.zoho.accounts.scheduler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.OAuthLastActivityTimeUpdater;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthLastActivityType;
import com.zoho.accounts.mail.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The custom space's stale refresh tokens (schedules.xml task 7): a token of the group whose last
 * activity is older than six months is deleted, and the run's workers end with it.
 */
public class RefreshTokenCleanupSchedulerTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void aStaleCustomSpaceTokenIsDeleted() throws Exception {
		OAuthResource.getOAuthClientURI("1007").addHeader("X-OAuth-Sync", "true").POST(OAuthClient.newBuilder().setClientId("1007.STALE").setClientSecret("s").setClientZid("9803").setZid("9804").setClientName("Stale").setClientType(1).setIsRestricted(0).setStatus(1).build()); //No I18N
		OAuthResource.getOAuthRefreshTokenURI("1007", "1007.STALE").addAttribute("IGNORE_REFRESH_TOKEN", true).POST(OAuthRefreshToken.newBuilder().setRefreshToken("stalehash").setUserZid("9804").setZidType(1).setIsActive(1).build()); //No I18N
		String autoId = OAuthResource.getOAuthRefreshTokenURI("1007", "1007.STALE", "stalehash").GET().getOauthRefreshTokenAutoId(); //No I18N
		new OAuthLastActivityTimeUpdater("9803", "1007." + autoId, 1000L, OAuthLastActivityType.RefreshTokenAID).runTask(); //No I18N

		OAuthCustomRefreshTokenCleanupScheduler job = new OAuthCustomRefreshTokenCleanupScheduler();
		job.execute(7);
		assertNull(OAuthResource.getOAuthRefreshTokenURI("1007", "1007.STALE", "stalehash").GET()); //No I18N
		assertNotNull(job.executor);
		assertTrue("the workers end", job.executor.isTerminated());
	}
}
