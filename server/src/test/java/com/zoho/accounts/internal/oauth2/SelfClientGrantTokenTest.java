package com.zoho.accounts.internal.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.util.RESTConstants;

/**
 * A self client's grant token, as the API console asks for it: the chosen scope and the selected
 * application go into the stored grant.
 */
public class SelfClientGrantTokenTest {

	private static final String CLIENT_ID = "1000.G3SELF"; //No I18N

	@BeforeClass
	public static void setUp() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("9721").setAppName("G3Notes").build()); //No I18N
		AppResource.getScopeURI("G3Notes").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(App.Scope.newBuilder().setScopeId("9722").setScope("notes").setInternal(AccountsInternalConst.ScopeType.OAUTH.getScopeAsInt()).setOperationType(1 << OAuthScopeOperation.READ.getValue()).build()); //No I18N
		Main.main();
		ServiceAPIRestProtoImpl.reinitServiceCache();
		OAuthScope.clearScopeCache();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid("9725").setAccountName("g3").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("9725").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid("9724").setUserStatus(1).build()); //No I18N
		OAuthResource.getOAuthClientURI("1000").addHeader("X-OAuth-Sync", "true").POST(OAuthClient.newBuilder().setClientId(CLIENT_ID).setClientSecret("g3secret").setClientZid("9723").setZid("9724").setClientName("G3 Self").setClientType(AccountsInternalConst.OAuthConstants.OAuthClientType.SELF_CLIENT.getType()).setIsRestricted(0).setStatus(1).build()); //No I18N
	}

	@Test
	public void grantTokenCarriesScopeAndSelectedApplication() throws Exception {
		User user = Util.USERAPI.getUserFromZUID("9724"); //No I18N
		OAuthClient client = OAuthResource.getOAuthClientURI("1000", CLIENT_ID).GET(); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, m, args) -> "getRemoteAddr".equals(m.getName()) ? "127.0.0.1" : "getHeader".equals(m.getName()) ? "test" : null); //No I18N
		String token = OAuth2Util.getGrantToken(user, new String[] {"G3Notes.notes.READ"}, 120000L, client, request, "console", null, new JSONObject().put("G3Notes", "5551"), false); //No I18N
		assertNotNull(token);
		String hash = OAuth2Util.getTokenHash(token, false);
		assertEquals("9724", OAuthResource.getOAuthGrantTokenURI("1000", CLIENT_ID, hash).GET().getUserZid()); //No I18N
		assertEquals("9722", OAuthResource.getOAuthGrantTokenScopesURI("1000", CLIENT_ID, hash).GETS()[0].getScopeId()); //No I18N
		OAuthGrantTokenOrgInfo[] orgInfo = OAuthResource.getOAuthGrantTokenOrgInfoURI("1000", CLIENT_ID, hash).GETS(); //No I18N
		assertEquals("5551", orgInfo[0].getZid()); //No I18N
		assertEquals(OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt(), orgInfo[0].getZidtype());
	}
}
