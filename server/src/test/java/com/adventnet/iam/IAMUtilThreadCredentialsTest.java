package com.adventnet.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.RemoteRequest;
import com.zoho.resource.util.ThreadLocalObjects;

import org.junit.After;
import org.junit.Test;

/**
 * The filters that authenticate a request set its user, ticket and token type on the thread with
 * IAMUtil, the request's code reads them back, and cleanupThreadCredentials forgets them (and the
 * API results kept for the request) before the thread serves the next request.
 */
public class IAMUtilThreadCredentialsTest {

	@After
	public void cleanUp() {
		IAMUtil.cleanupThreadCredentials();
	}

	@Test
	public void credentialsBelongToTheirThreadUntilCleanedUp() throws Exception {
		User user = new User();
		IAMUtil.setCurrentUser(user);
		IAMUtil.setCurrentTicket("ticket-1"); //No I18N
		IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
		assertSame(user, IAMUtil.getCurrentUser());
		assertSame(user, IAMUtil.getCurrentActualUser());
		assertEquals("ticket-1", IAMUtil.getCurrentTicket()); //No I18N
		assertEquals(IAMUtil.TokenType.OAUTHTOKEN, IAMUtil.getCurrentTokenType());

		AtomicReference<Object> seen = new AtomicReference<>("unset"); //No I18N
		Thread other = new Thread(() -> seen.set(IAMUtil.getCurrentUser()));
		other.start();
		other.join();
		assertNull(seen.get());

		IAMUtil.cleanupThreadCredentials();
		assertNull(IAMUtil.getCurrentUser());
		assertNull(IAMUtil.getCurrentTicket());
		assertNull(IAMUtil.getCurrentTokenType());
	}

	/**
	 * The OAuth token that a filter bound to a request goes with its other credentials, and the
	 * end of the request (the security filter's clearCredentials) also drops the values that its
	 * steps handed each other, so the next request on the thread acts with neither.
	 */
	@Test
	public void theOAuthTokenAndTheRequestsValuesEndWithIt() {
		AccountsUtil.setCurrentOAuthToken(new OAuthToken());
		IAMUtil.cleanupThreadCredentials();
		assertNull(AccountsUtil.getCurrentOAuthToken());

		AccountsUtil.setCurrentOAuthToken(new OAuthToken());
		ThreadLocalObjects.addToThreadLocal("ignore_api_acl", true); //No I18N
		new AuthenticationProviderImpl().clearCredentials();
		assertNull(AccountsUtil.getCurrentOAuthToken());
		assertNull(ThreadLocalObjects.getThreadLocal("ignore_api_acl")); //No I18N
	}

	/**
	 * #92: the server that made an internal call (AccountsInternalAuthFilter) ends with the call's
	 * request, so a write of the thread's next request (a signed-out sign-up's temp token, whose
	 * owner HandlerUtil.checkAuthorization checks only for a remote request) is the server's own.
	 */
	@Test
	public void anInternalCallsServerEndsWithItsRequest() {
		AuthHeader.setRemoteRequest(new RemoteRequest("AaaServer", "10.0.0.1", "agent")); //No I18N
		new AuthenticationProviderImpl().clearCredentials();
		assertFalse(Accounts.getAuthTokenURI("system", "system_zuid").isRemoteRequest()); //No I18N
	}

	@Test
	public void actualUserStandsBehindTheUserItActsAs() {
		User actual = new User();
		User actedAs = new User();
		IAMUtil.setCurrentUser(actedAs);
		IAMUtil.setCurrentActualUser(actual);
		assertSame(actedAs, IAMUtil.getCurrentUser());
		assertSame(actual, IAMUtil.getCurrentActualUser());
	}

	@Test
	public void resultsAreKeptForTheRequestOnly() {
		IAMUtil.addToIAM2ThreadLocalStore("k", "v"); //No I18N
		IAMUtil.addToIAM2ThreadLocalStore("n", null); //No I18N
		assertEquals("v", IAMUtil.getFromIAM2ThreadLocalStore("k")); //No I18N
		assertNull(IAMUtil.getFromIAM2ThreadLocalStore("n")); //No I18N
		IAMUtil.cleanupThreadCredentials();
		assertNull(IAMUtil.getFromIAM2ThreadLocalStore("k")); //No I18N
	}
}
