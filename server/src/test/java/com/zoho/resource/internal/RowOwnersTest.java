package com.zoho.resource.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference;
import com.zoho.accounts.AccountsProto.Account.AccountKYC.AccountMYCInvitation;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.LDAPClient;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType;
import com.zoho.accounts.AccountsProto.Account.Group.ParentGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAllowedClients;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.AccountsProto.Account.User.UserTrustedEntity;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients;
import com.zoho.accounts.internal.OAuthLastActivityTimeUpdater;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthLastActivityType;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.resource.Criteria;

/**
 * The rows that the jobs read by their owner, and the tables that they read: a user's clients and
 * security keys, an org's MYC invitations, a token's last activity; and a field of a request read
 * as text as the second-factor checks read their code.
 */
public class RowOwnersTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	/** The API console lists a user's own clients (86), the second factor his own keys (17, 67). */
	@Test
	public void aUserReadsOnlyHisOwnClientsAndKeys() throws Exception {
		Accounts.getUserOAuthAppsURI("9301", "9302").POST(UserOAuthApps.newBuilder().setAppClientZid("1000.1").build()); //No I18N
		Accounts.getUserOAuthAppsURI("9303", "9304").POST(UserOAuthApps.newBuilder().setAppClientZid("1000.2").build()); //No I18N
		UserOAuthApps[] clients = Accounts.getUserOAuthAppsURI("9303", "9304").GETS(); //No I18N
		assertEquals(1, clients.length);
		assertEquals("1000.2", clients[0].getAppClientZid()); //No I18N

		Accounts.getYubikeyRegistrationDataURI("9301", "9302").POST(YubikeyRegistrationData.newBuilder().setYubikeyId("k1").setKeyType(1).build()); //No I18N
		assertEquals(1, Accounts.getYubikeyRegistrationDataURI("9301", "9302").GETS().length); //No I18N
		assertNull(Accounts.getYubikeyRegistrationDataURI("9303", "9304").GETS()); //No I18N
	}

	/** An org's MYC invitation is kept under the org; another org's of the same address stays (108). */
	@Test
	public void mycInvitationsAreKeptPerOrg() throws Exception {
		Accounts.getAccountMYCInvitationURI("9401", "9402").POST(AccountMYCInvitation.newBuilder().setEmailId("dpo@example.com").setRoles(1).build()); //No I18N
		Accounts.getAccountMYCInvitationURI("9403", "9404").POST(AccountMYCInvitation.newBuilder().setEmailId("dpo@example.com").setRoles(2).build()); //No I18N
		assertEquals(2, Accounts.getAccountMYCInvitationURI("9403", "9404", "dpo@example.com").GET().getRoles()); //No I18N
		Accounts.getAccountMYCInvitationURI("9401", "9402", "dpo@example.com").DELETE(); //No I18N
		assertNull(Accounts.getAccountMYCInvitationURI("9401", "9402", "dpo@example.com").GET()); //No I18N
		assertEquals(2, Accounts.getAccountMYCInvitationURI("9403", "9404", "dpo@example.com").GET().getRoles()); //No I18N
	}

	/**
	 * A user's first approval keeps its scopes under that user, and another user of the same
	 * client has none (77), nor its allowed clients; two service orgs granted one client keep a
	 * grant each (80).
	 */
	@Test
	public void grantsAndTheirScopesAreKeptPerOwner() throws Exception {
		Map<String, Object> anna = new HashMap<String, Object>();
		anna.put("ZAID", "9501"); //No I18N
		anna.put("ZUID", "9502"); //No I18N
		OAuth2Util.addApprovedScopeToUser(new User(anna), "1000.9509", null, "127.0.0.1", "ua"); //No I18N
		assertEquals(1, Accounts.getOAuthAccessGrantScopesURI("9501", "9502", "1000.9509").GETS().length); //No I18N
		assertNull(Accounts.getOAuthAccessGrantScopesURI("9503", "9504", "1000.9509").GETS()); //No I18N
		// A restricted client allowed to one invited user is not allowed to another (39, 77).
		Accounts.getOAuthAllowedClientsURI("9501", "9502").POST(OAuthAllowedClients.newBuilder().setAllowedClientZid("1000.9509").build()); //No I18N
		assertNull(Accounts.getOAuthAllowedClientsURI("9503", "9504", "1000.9509").GET()); //No I18N

		OAuthDBUtil.addServiceOrgApprovedClients(74, 74, "9601", "1000.9609", "127.0.0.1", "ua", null); //No I18N
		OAuthDBUtil.addServiceOrgApprovedClients(74, 74, "9602", "1000.9609", "127.0.0.1", "ua", null); //No I18N
		assertNotNull(AccountsInternal.getServiceOrgOAuthAccessGrantURI(74, "9602", 74, "1000.9609").GET()); //No I18N
		assertEquals(1, AccountsInternal.getSOOAuthAccessGrantScopesURI(74, "9602", 74, "1000.9609").GETS().length); //No I18N
	}

	/**
	 * The other rows that jobs write under their owner are kept per owner too: two orgs' portal org
	 * type, service orgs' preference, groups' parents and policies, users' trusted apps (62), app
	 * accounts' LDAP clients, scopes' descriptions; and an ISC ticket's scopes are written with it.
	 */
	@Test
	public void nestedRowsAreKeptPerOwner() throws Exception {
		Accounts.getClientPortalOrgTypeURI("9701").POST(ClientPortalOrgType.newBuilder().setOrgType(5).build()); //No I18N
		Accounts.getClientPortalOrgTypeURI("9702").POST(ClientPortalOrgType.newBuilder().setOrgType(5).build()); //No I18N
		AccountsInternal.getServiceOrgPreferenceURI(74, "9711").POSTONPUT(ServiceOrgPreference.newBuilder().setWeekStartsOn(1).build()); //No I18N
		assertNull(AccountsInternal.getServiceOrgPreferenceURI(74, "9712").GET()); //No I18N
		Accounts.getParentGroupURI("9701", "9721").POST(ParentGroup.newBuilder().setParentZgid("9720").build()); //No I18N
		assertNull(Accounts.getParentGroupURI("9701", "9722").GETS()); //No I18N
		Accounts.getUnifiedGroupPolicyURI("9701", "9731").POST(UnifiedGroupPolicy.newBuilder().setPolicyName("p").setPolicyValue("a").build()); //No I18N
		Accounts.getUnifiedGroupPolicyURI("9701", "9732").POST(UnifiedGroupPolicy.newBuilder().setPolicyName("p").setPolicyValue("b").build()); //No I18N
		Accounts.getUserTrustedEntityURI("9701", "9741").POST(UserTrustedEntity.newBuilder().setEntityId("1.2").setEntityType(1).build()); //No I18N
		assertNull(Accounts.getUserTrustedEntityURI("9701", "9742").GETS()); //No I18N
		Accounts.getLDAPClientURI("9701", "9751", 1).POST(LDAPClient.newBuilder().setLdapClientId("9753").setClientName("dir").build()); //No I18N
		assertNull(Accounts.getLDAPClientURI("9702", "9752", 1).GETS()); //No I18N
		AppResource.getScopeDescriptionsURI("app", "9761", "ALL").POSTONPUT(ScopeDescriptions.newBuilder().setOperationType("ALL").setDescription("a").build()); //No I18N
		AppResource.getScopeDescriptionsURI("app", "9762", "ALL").POSTONPUT(ScopeDescriptions.newBuilder().setOperationType("ALL").setDescription("b").build()); //No I18N
		assertEquals("a", AppResource.getScopeDescriptionsURI("app", "9761", "ALL").GET().getDescription()); //No I18N

		Accounts.getAuthTokenURI("9701", "9771").POST(AuthToken.newBuilder().setToken("9779").setTokenType("2").addAuthTokenScope(AuthTokenScope.newBuilder().setScopeId(3)).build()); //No I18N
		assertEquals(1, Accounts.getAuthTokenScopeURI("9701", "9771", "9779").GETS().length); //No I18N
	}

	/**
	 * Two users' OneAuth sign-ins to one app on a device are kept per user (70-74, 81): each is
	 * posted through any device client, as OAuthDBUtil posts it, under the user's own; one user's
	 * sign-out leaves the other's listed.
	 */
	@Test
	public void oneAuthSignInsAreKeptPerDeviceAndUser() throws Exception {
		for (String user : new String[] {"9812", "9813"}) { //No I18N
			OAuthResource.getOAuthMobileUserDeviceClientsURI("9811").POST(OAuthMobileUserDeviceClients.newBuilder().setClientZid("1002.1").setUserZuid(user).build()); //No I18N
			OAuthResource.getOAuthMobileUserDeviceSubClientsURI("9811", "_@DOUBLE_SLASH@", "1002.3").getQueryString().setCriteria(oneAuthOf(user)).build().POST(OAuthMobileUserDeviceSubClients.newBuilder().setClientZid("1002.3").build()); //No I18N
		}
		OAuthResource.getOAuthMobileUserDeviceSubClientsURI("9811", "_@DOUBLE_SLASH@").getQueryString().setCriteria(oneAuthOf("9812").and(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICESUBCLIENTS.CLIENT_ZID, "1002.3"))).build().DELETE(); //No I18N
		assertNull(OAuthResource.getOAuthMobileUserDeviceSubClientsURI("9811", "9812").getQueryString().setCriteria(oneAuthOf("9812")).build().GETS()); //No I18N
		assertEquals(1, OAuthResource.getOAuthMobileUserDeviceSubClientsURI("9811", "9813").getQueryString().setCriteria(oneAuthOf("9813")).build().GETS().length); //No I18N
	}

	private static Criteria oneAuthOf(String user) {
		return new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID, "1002.1").and(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID, user)); //No I18N
	}

	/** A token's last activity is added, then moved on, by the activity updater (90). */
	@Test
	public void aTokensLastActivityIsKept() throws Exception {
		new OAuthLastActivityTimeUpdater("1000.5", "1002.7", 100L, OAuthLastActivityType.RefreshTokenAID).runTask(); //No I18N
		new OAuthLastActivityTimeUpdater("1000.5", "1002.7", 200L, OAuthLastActivityType.RefreshTokenAID).runTask(); //No I18N
		assertEquals(200L, OAuthResource.getOAuthTokenUsageInfoURI("1000.5", "1002.7").GET().getLastActivityTimestamp()); //No I18N
	}

	/** A code read as text, as the second-factor checks read it (14): String.valueOf(get(..)). */
	@Test
	public void aCodeIsReadAsText() {
		DefaultResourceObject code = new DefaultResourceObject(new JSONObject().put("code", "1234567")); //No I18N
		assertEquals("1234567", String.valueOf(code.get("code"))); //No I18N
		assertEquals("null", String.valueOf(code.get("none"))); //No I18N
	}
}
