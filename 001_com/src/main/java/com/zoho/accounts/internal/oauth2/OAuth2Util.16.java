package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRestrictedType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	/**
	 * Branch order decides the rule. A mobile client is judged only by the mobile policy, whatever
	 * its restricted type. The custom-org-space prefix check comes before restricted_org_client.
	 */
	public static boolean isClientAccesable(OAuthClient client, User user) {

		boolean isAccessible = false;

		if (client != null && user != null) {
			try {
				if (isMobileApp(client)) {
					AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "RESTRICTED_INTERNAL_APP_ACCESS").GET();
					// For mobile clients a missing policy, or any value other than "true", leaves
					// the client open to everyone.
					if (pol != null && pol.getPolicyValue().equalsIgnoreCase("true")) {
						isAccessible = isUserAccesableClientId(client.getClientZid(), user);
					} else {
						isAccessible = true;
					}
				} else if (client.getIsRestricted() == OAuthRestrictedType.org_client.getType()) {
					isAccessible = (com.adventnet.iam.internal.Util.USERAPI.getZOID(Long.parseLong(client.getZid())) == user.getZOID());
				} else if (client.getClientId().startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID())) {
					String groupId = getOAuthGroupForClientID(client.getClientId());
					// The text after the custom-org-space prefix of the group id is treated as a
					// ZAAID. Its ZAID must match the user's, ignoring case.
					String zaid = RestProtoUtil.getZAIDFromZAAID(groupId.substring(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID().length()));
					if (zaid.equalsIgnoreCase(user.getZaid())) {
						isAccessible = true;
					}
				} else if (client.getIsRestricted() == OAuthRestrictedType.restricted_org_client.getType()) {
					String propValue = null;
					// The client zid is used as the OIDC app id only when the zid type is 3.
					// Otherwise the per-user allow list decides.
					if(client.getZidType() == 3) {
						propValue = client.getZid();
					}
					if (Util.isValid(propValue)) {
						isAccessible = isOIDCAppAccessableToUser(client.getParent().getOauthAppGroupId(), propValue, user);
					} else {
						isAccessible = isUserAccesableClientId(client.getClientZid(), user);
					}
				} else {
					AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "RESTRICTED_API_ACCESS").GET();
					// The same rule applies here: only a policy value of "true" restricts API
					// clients to the allow list.
					if (pol == null || !pol.getPolicyValue().equalsIgnoreCase("true")) {
						isAccessible = true;
					} else {
						isAccessible = isUserAccesableClientId(client.getClientZid(), user);
					}
				}

			} catch (ResourceException | NumberFormatException e) {
				LOGGER.log(Level.WARNING, "Unable to check restricted client ids", e);
				// If a policy lookup fails or the client zid does not parse as a long, only
				// clients of the normal_client type are granted. Every other type is denied.
				isAccessible = client.getIsRestricted() == OAuthRestrictedType.normal_client.getType();
			}
		}
		return isAccessible;
	}

	/**
	 * Any allowed-clients record for this user and client zid is a grant. Its contents are not
	 * checked.
	 */
	private static boolean isUserAccesableClientId(String client_zid, User user) throws ResourceException {
		AccountsProto.Account.User.OAuthAllowedClients allowed_client = Accounts.getOAuthAllowedClientsURI(
				user.getZaid(), user.getZUID(), client_zid).GET();
		if (allowed_client != null) {
			return true;
		}
		return false;
	}

	private static boolean isOIDCAppAccessableToUser(String appAccountId, String appId, User user)
			throws ResourceException {
		int orgType = getAppAccountOrgType(appAccountId);

		List<String> allspApps = com.adventnet.iam.internal.Util.appAccountVOAPI.getAllOIDCAppsOfUser(orgType, appAccountId, user.getZuid());
		// A null app list denies access.
		if (allspApps == null) {
			return false;
		}
		for (String app : allspApps) {
			if (app.equals(appId)) {
				return true;
			}
		}
		return false;
	}

	public static void allowImplicitFlowForSession(OAuthParams oauthparams) {
		try {
			TokenPairAuthToken tokenPairAuthToken = Accounts
					.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(),
							"_@DOUBLE_SLASH@", IAMUtil.getCurrentTicket())
					.GET();
			// StringUtils.join gives null when the approvedOrgs parameter is absent, so orgInfo
			// then counts as not valid.
			String orgInfo = StringUtils.join(oauthparams.getParameterArray("approvedOrgs"), ",");
			boolean isValidOrgInfo = Util.isValid(orgInfo);
			// The grant is written when this session's token has no grant for the client yet, or
			// whenever approved orgs were sent. A repeat approval therefore rewrites the grant
			// through POSTONPUT with the new org info.
			if (tokenPairAuthToken != null && (Accounts.getOAuthSessionGrantURI(IAMUtil.getCurrentUser().getZaid(),
					IAMUtil.getCurrentUser().getZuid(), tokenPairAuthToken.getParent().getToken(),
					oauthparams.getOAuthClientObject().getClientZid()).GET() == null || isValidOrgInfo)) {
				OAuthSessionGrant.Builder implicitbuilder = OAuthSessionGrant
						.newBuilder().setClientZid(oauthparams.getOAuthClientObject().getClientZid());
				JSONObject sessiongrantdetails = new JSONObject();
				sessiongrantdetails.put("status", true);
				if (isValidOrgInfo) {
					implicitbuilder.setOrgInfo(orgInfo);
					sessiongrantdetails.put("orgInfo", orgInfo);
				}
				Accounts
						.getOAuthSessionGrantURI(IAMUtil.getCurrentUser().getZaid(),
								IAMUtil.getCurrentUser().getZuid(), tokenPairAuthToken.getParent().getToken(),
								oauthparams.getOAuthClientObject().getClientZid())
						.POSTONPUT(implicitbuilder.build());
				if (BeanProxy.isCacheEnabled()) {
					// The cache key uses the SHA-512 hex of the current ticket, not the ticket
					// itself. The map field is the client zid, and the value is a JSON like
					// {"status":true,"orgInfo":"..."}.
					MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(
							CodecUtil.sha512Hex(IAMUtil.getCurrentTicket()));
					MemCacheInternalUtil.putStringInMap(MemCacheConstants.OAUTH, key,
							oauthparams.getOAuthClientObject().getClientZid(), sessiongrantdetails.toString());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding Implicit Grant clients", e);
		}
	}

	public static String getClientPropertyValue(String clientId, boolean isClientZid, String propertyName) throws IAMException {
		if (Util.isValid(clientId)) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, isClientZid);
			return getClientPropertyValue(client, propertyName);
		}
		return null;
	}

	public static String getClientPropertyValue(OAuthClient oauthclient, String propertyName) {
		try {
			if (oauthclient != null) {
				List<OAuthClientProperties> properties = oauthclient.getOAuthClientPropertiesList();
				if (properties != null && !properties.isEmpty()) {
					for (OAuthClient.OAuthClientProperties prop : properties) {
						// Property names are matched ignoring case, and the first match wins.
						if (prop.getPropName().equalsIgnoreCase(propertyName)) {
							return prop.getPropValue();
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
		}
		return null;
	}

	public static boolean updateOAuthClient(String clientId, String appGroupId, String clientName, String homePageUrl,
			org.json.JSONArray clientRedirectURL, org.json.JSONArray clientScopes, org.json.JSONArray clientJsDomains,
			ICRESTUri uri, ResourceObject resourceObject) {

		try {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGroupId, clientId,
					false);
			if (!com.adventnet.iam.internal.Util.isValid(client)) {
				return false;
			}
			OAuthClient.Builder oauth = OAuthClient.newBuilder();

			boolean isModified = false;
			// The name is sent only when it changed. Any valid home page URL is sent and triggers
			// a PUT, even if it is the same as before.
			if (Util.isValid(clientName) && !clientName.equals(client.getClientName())) {
				oauth.setClientName(clientName);
				isModified = true;
			}
			if (Util.isValid(homePageUrl)) {
				oauth.setHomePageUrl(homePageUrl);
				isModified = true;
			}

			if (isModified) {
				OAuthResource.getOAuthClientURI(appGroupId, clientId).PUT(oauth.build());
			}

			// Each exist collection starts as the stored set. Requested values already stored are
			// removed from it, and whatever is left at the end is deleted. For example, stored
			// {a,b} and requested {b,c} posts c and deletes a.
			List<String> existUrl = new ArrayList<>();
			Map<String, Integer> existScopes = new HashMap<>();
			List<String> existJsDomains = new ArrayList<>();

			// get Existing Values

			List<OAuthClient.OAuthRedirectURL> redirectURL = client.getOAuthRedirectURLList();
			if (redirectURL != null && redirectURL.size() > 0) {
				for (OAuthRedirectURL url : redirectURL) {
					existUrl.add(url.getRedirectUrl());
				}
			}
			List<OAuthClientScopes> scopes = client.getOAuthClientScopesList();
			if (scopes != null && scopes.size() > 0) {
				for (OAuthClientScopes scope : scopes) {
					existScopes.put(scope.getScopeId(), scope.getAllowedOperations());
				}
			}
			List<OAuthJavaScriptDomains> js = client.getOAuthJavaScriptDomainsList();
			if (js != null && js.size() > 0) {
				for (OAuthJavaScriptDomains j : js) {
					existJsDomains.add(j.getDomain());
				}
			}

			// Redirect URL
			String[] URLs = com.adventnet.iam.internal.Util.isValid(clientRedirectURL)
					? com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientRedirectURL)
					: new String[0];

			ArrayList<OAuthRedirectURL> newurls = new ArrayList<>();
			for (String url : URLs) {
				if (!existUrl.contains(url)) {
					newurls.add(OAuthRedirectURL.newBuilder().setRedirectUrl(url)
							.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url)).build());
				} else {
					// A URL repeated in the request is posted again on its second occurrence,
					// because the first occurrence already removed it from existUrl.
					existUrl.remove(url);
				}
			}
			if (!newurls.isEmpty()) {
				OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId)
						.POST(newurls.toArray(new OAuthRedirectURL[newurls.size()]));
			}
			if (!existUrl.isEmpty()) {
				for (String url : existUrl) {
					// Deletion is addressed by the auto permalink of the URL, the same value set
					// as RedirectUrlApl when the URL was created.
					OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(url)).DELETE();
				}
			}

			// Scopes
			List<OAuthScopeDetails> scope = OAuthScope
					.getScopesDetail(com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientScopes), false);
			for (OAuthScopeDetails s : scope) {

				// The requested group id is matched against the stored scope id.
				if (!existScopes.containsKey(s.getGroupID())) {
					OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID())
							.POST(OAuthClientScopes.newBuilder().setScopeId(s.getGroupID())
									.setScopeType(s.getScopeType()).setAllowedOperations(s.getOperationsAsInt())
									.build());
				} else {
					// Only the allowed operations are sent when an existing scope's operations
					// differ.
					if (!existScopes.get(s.getGroupID()).equals(s.getOperationsAsInt())) {
						OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID())
								.PUT(OAuthClientScopes.newBuilder().setAllowedOperations(s.getOperationsAsInt())
										.build());
					}
					existScopes.remove(s.getGroupID());
				}

			}
			if (!existScopes.isEmpty()) {
				for (String s : existScopes.keySet()) {
					OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s).DELETE();
				}
			}

			// JS domains

			String[] jsDomains = com.adventnet.iam.internal.Util.isValid(clientJsDomains)
					? com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientJsDomains)
					: new String[0];
			for (String dom : jsDomains) {
				if (!existJsDomains.contains(dom)) {
					OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom))
							.POSTONPUT(OAuthJavaScriptDomains.newBuilder().setDomain(dom).build());
				} else {
					existJsDomains.remove(dom);
				}
			}
			if (!existJsDomains.isEmpty()) {
				for (String dom : existJsDomains) {
					OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom))
							.DELETE();
				}
			}

		} catch (ResourceException e) {
			// Writes done before a failure stay applied, so a false return can follow a partial
			// update.
			LOGGER.log(Level.WARNING, "Resource exception", e);
			return false;
		} catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Oauth exception", e);
			return false;
		}
		return true;
	}

	/**
	 * MOBILE_APP and SSO_MOBILEAPP clients both count as mobile.
	 */
	public static boolean isMobileApp(OAuthClient oAuthClient) {
		if (oAuthClient != null && (oAuthClient.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType()
				|| oAuthClient
						.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
		) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the requested scope details that are not yet approved in the given
	 * map, or only the operations still missing for a partly approved scope. A
	 * group scope is returned whole.
	 * 
	 * @param scopeDetails
	 * @param itrMap
	 * @return the missing scope details, or null if none are missing
	 */
	public static List<OAuthScopeDetails> getMissedScopeDetails(List<OAuthScopeDetails> scopeDetails,
			Map<String, Integer> itrMap) {
		List<OAuthScopeDetails> missedSDList = new ArrayList<>();

		// Each requested detail is checked id by id. The first scope id with no approval adds the
		// whole detail and ends the scan of that detail.
		for (OAuthScopeDetails sd : scopeDetails) {
			for (String scpID : sd.getScope().getScopeIds()) {
				if (itrMap.containsKey(scpID)) {
					Integer approvedScope = itrMap.get(scpID);
					// Equal operation values mean this id is fully approved and adds nothing.
					if (approvedScope != sd.getOperationsAsInt()) {
						BitSet alreadyAppoved = AccountsUtil.toBitSet(approvedScope);
						BitSet requestedAppoved = (BitSet) sd.getOperationsAsBitSet().clone();
						// Only the requested operations not yet approved remain. For example,
						// approved bits {0,1} and requested bits {0,2} leave {2}.
						requestedAppoved.andNot(alreadyAppoved);
						if (!requestedAppoved.isEmpty()) {
							OAuthScopeDetails fsd = sd.clone();
							fsd.setOpeartionBitset(requestedAppoved);
							// A group scope is added whole, not reduced to its missing operations,
							// and the rest of its ids are skipped.
							if (sd.getScope().isGroupScope()) {
								missedSDList.add(sd);
								break;
							}
							// A non-group detail gets one reduced entry per partly approved id, so
							// the same detail can appear several times.
							missedSDList.add(fsd);
						}
					}
				} else {
					missedSDList.add(sd);
					break;
				}
			}
		}
		// Callers receive null, never an empty list, when nothing is missing.
		return missedSDList.isEmpty() ? null : missedSDList;
	}

	/**
	 * Scope details which is not associated with user
	 */
	public static List<OAuthScopeDetails> getMissedScopesForUser(OAuthParams params, List<OAuthRefreshTokenScopes> scopes)
			throws OAuthException {
		List<OAuthScopeDetails> scopeDetails;
		try {
			scopeDetails = params.getScopesDetail();
			// With no stored token scopes, every requested scope counts as missing.
			if (scopes == null)
				return scopeDetails;
			return getMissedScopesForUser(scopeDetails, scopes);
		} catch (OAuthException e) {
			LOGGER.log(Level.SEVERE, "Exception while Updating scope to user details ", e);
			throw e;
		}
	}

	public static List<OAuthScopeDetails> getMissedScopesForUser(List<OAuthScopeDetails> scopeDetails,
			List<OAuthRefreshTokenScopes> scopes) throws OAuthException {
		Map<String, Integer> itrMap = new HashMap<>();
		if (scopeDetails != null && scopes != null) {
			for (OAuthRefreshTokenScopes sd : scopes) {
				itrMap.put(sd.getScopeId(), sd.getAllowedOperations());
			}
		}
		return getMissedScopeDetails(scopeDetails, itrMap);
	}

	public static OAuthClient getClientFromClientID(String clientID) {
		if (Util.isValid(clientID)) {
			try {
				// A failed lookup returns null, the same as an invalid id.
				return com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientID), clientID, false);
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching oauth client details", e);
			}
		}
		return null;
	}

	public static JSONObject getOAuthTokenOfUser(String userEmailOrOrgId) throws JSONException {
		JSONObject tokenTypeToTokenList = new JSONObject();
		try {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(userEmailOrOrgId);
			// Input that matches no user must parse as a long zid. Otherwise the result holds only
			// "error", without "is_user".
			long zid = -1;
			boolean isUser = false;
			if (user != null) {
				zid = user.getZUID();
				isUser = true;
			} else {
				try {
					zid = Long.parseLong(userEmailOrOrgId);
				} catch (NumberFormatException e) {
					return tokenTypeToTokenList.put("error", "INVALID USER");
				}
			}
			tokenTypeToTokenList.put("is_user", isUser);
			JSONArray clientList = new JSONArray();
			// Every app group is queried twice: once for clients holding refresh tokens for the
			// zid, and once for internal API token clients for the zid.
			for (OAuthAppGroup grp : OAuthAppGroup.values()) {
				org.json.JSONObject refTokenObj;
				Criteria crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid);
				OAuthClient[] refTokenClients = (OAuthClient[]) OAuthResource.getOAuthClientURI(grp.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser).build().GETS();
				if (refTokenClients != null && refTokenClients.length > 0) {
					for (OAuthClient refClient : refTokenClients) {
						refTokenObj = new org.json.JSONObject();
						refTokenObj.put("clientId", refClient.getClientId());
						refTokenObj.put("clientType", AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(refClient.getClientType()).name());
						refTokenObj.put("clientName", refClient.getClientName());
						refTokenObj.put("token_type", ScopeType.OAUTH.name());
						refTokenObj.put("count", OAuthResource.getOAuthRefreshTokenURI(grp.getOAuthAppGroupID(), refClient.getClientId()).getQueryString().setCriteria(crtUser).build().COUNT());
						clientList.put(refTokenObj);
					}
				}
				// The count below uses only this zid criterion, not the client type filter.
				crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid);
				OAuthClient[] apiClients = (OAuthClient[]) OAuthResource.getOAuthClientURI(grp.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser.and(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_TYPE, AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()))).build().GETS();
				if (apiClients != null && apiClients.length > 0) {
					for (OAuthClient apiClient : apiClients) {
						org.json.JSONObject clientDetails = new org.json.JSONObject();
						clientDetails.put("clientId", apiClient.getClientId());
						clientDetails.put("clientName", apiClient.getClientName());
						clientDetails.put("token_type", ScopeType.APIKEY.name());
						clientDetails.put("clientType", AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(apiClient.getClientType()).name());
						clientDetails.put("count", OAuthResource.getOAuthApiTokenURI(grp.getOAuthAppGroupID(), apiClient.getClientId()).getQueryString().setCriteria(crtUser).build().COUNT());
						clientList.put(clientDetails);
					}
				}
			}
			return tokenTypeToTokenList.put("tokenDetails", clientList);
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting tokens for user", e);
			// A fresh object holding only "error" is returned, so partial token details and
			// "is_user" are dropped.
			return new org.json.JSONObject().put("error", e.getMessage());
		}
	}
}
