/*
 * Wraps one client's configuration map. On construction it reads the zid, client type, token limit
 * and sign-in flag, and registers the client through the system app group's client resource when
 * OAuth2Util finds no stored client for the id. Other values are worked out on first use and then
 * kept: the per-service scope map, the org type derived from the zid, an instance of the
 * configured class path, and the client type enum. Only scope loading clears isClientSane, so read
 * that flag after getScopeMap or getScopeVersions has run.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthTokenThrottler;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthMetaDataClient {

	private static final Logger LOGGER = Logger.getLogger(OAuthMetaDataClient.class.getName());
	
	private String clientId;
	private String zid;
	private int clientType;
	private AccountsConstants.OrgType orgType = null;
	Map<String, Object> clientConfiguration;
	private int maxTokenLimit;
	private boolean sign_in_enabled;
	/**
	 * Starts true; only getScopeMap sets it to false, when scope validation fails.
	 */
	private boolean isClientSane = true;
	private Map<String, Map<String, Integer>> scopeDetails = null;
	private OAuthAppInterface classImpl = null;
	private AccountsInternalConst.OAuthConstants.OAuthClientType cType = null;
	
	public OAuthMetaDataClient(String clientId, Map<String, Object> clientConfiguration) {
		this.clientId = clientId;
		this.clientConfiguration = clientConfiguration;
		// The check runs at once, so creating an instance can make a remote POST.
		checkClientDBSanity();
	}

	private void checkClientDBSanity() {
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		String clientName = (String) clientConfiguration.get("client_name");
		// The zid and client_type entries must be present, since a missing one makes toString or
		// the Integer unboxing throw.
		zid = clientConfiguration.get("zid").toString();
		clientType = (Integer) clientConfiguration.get("client_type");
		// When max_token_limit is absent, this falls back to the refresh token threshold of the
		// EXTERNAL_INSTALLABLE category; a value that is present must be an Integer for the cast.
		this.maxTokenLimit = clientConfiguration.containsKey("max_token_limit") ? (int) clientConfiguration.get("max_token_limit") : OAuthTokenThrottler.getRefreshTokenThreshold(AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE);
		// Accepts a Boolean or a string: "TRUE" gives true, while "yes" or an absent key gives
		// false.
		this.sign_in_enabled = clientConfiguration.containsKey("sign_in_enabled") ? Boolean.valueOf(String.valueOf(clientConfiguration.get("sign_in_enabled"))) : false;
		if(client == null) {
			// create client
			try {
				// Stops creation with AA115 when no org type can be derived from the zid.
				if(getOrgType() == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA115);
				}
				// The client domain is set to the client id itself.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setClientId(clientId).setClientDomain(clientId).setClientType(clientType).setZidType(4).setZid(zid).setClientName(clientName);
				// A primary DC is recorded only when the DC is not standalone and a parent
				// location exists.
				if(!DCLUtil.isStandAloneDC() && DCLUtil.getParentLocation() != null) {
					clientBuilder.setPrimaryDc(DCLUtil.getParentLocation().getLocation());
				}
				OAuthResource.OAuthClientURI clientURI = (OAuthResource.OAuthClientURI) OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.SYSTEM.getSpaceName()).addHeader("X-OAuth-Sync", "true");
				clientURI.POST(clientBuilder.build());
			} catch (ResourceException e) {
				// A failed POST is only logged and construction goes on, so the client stays
				// unregistered.
				LOGGER.log(Level.SEVERE, "Exception while creating system client for app verify ", e);
			}
		}
	}
	/**
	 * The class needs a public no-argument constructor and must implement OAuthAppInterface; any
	 * failure, such as a missing class or a failed cast, is logged and rethrown as Z228.
	 */
	private synchronized void initClassImpl(String classPath) throws IAMException {
		try {
			Class<?> clazz = Class.forName(classPath);
			Constructor<?> ctor = clazz.getConstructor();
			this.classImpl = (OAuthAppInterface) ctor.newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while setting class path for custom scope interface", e);
			throw new IAMException(IAMException.IAMErrorCode.Z228);
		}
	}
	public OAuthAppInterface getClassImpl() throws IAMException {
		String classPath = (String) clientConfiguration.get("class_path");
		// Without class_path, null is returned and no instance is made.
		if(IAMUtil.isValid(classPath)) {
			if(!IAMUtil.isValid(this.classImpl)) {
				initClassImpl(classPath);
			}
			return this.classImpl;
		}
		return null;
	}
	/**
	 * Returns scope id mapped to operations for one service, or null if the service has none; the
	 * service name is lowercased on both store and lookup, so "CRM" and "crm" find the same entry.
	 */
	public Map<String, Integer> getScopeMap(String serviceName) {
		if (this.scopeDetails == null) {
			synchronized (this) {
				Map<String, Map<String, Integer>> scopeMap = new HashMap<>();
				// The scopes entry must be a non-null list.
				List<String> scopes = (List) clientConfiguration.get("scopes");
				String[] clientScopes = new String[scopes.size()];
				clientScopes = scopes.toArray(clientScopes);
				try {
					List<OAuthScopeDetails> oauthScopeDetail = OAuthScope.getScopesDetail(clientScopes, false);
					for(OAuthScopeDetails sc : oauthScopeDetail) {
						// A scope not usable for installable-app requests is only logged, unless
						// throw.exception.scope.exposed.type is true; then the client is marked
						// unsane and invalid_scope is raised and caught below.
						if(!AccountsInternalConst.OAuthRequestType.INSTALLABLE_APPS.isScopeCompatableForRequest(sc.getScope().getScopeExposedType())) {
							LOGGER.log(Level.SEVERE,"Client scopes are not of external exposed type, scopeName {0}, servicename {1}", new Object[] {sc.getScopeName(), sc.getAppName()});
							if((Boolean)AccountsConfiguration.getConfigurationTyped("throw.exception.scope.exposed.type", false)) {
								isClientSane = false;
								throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
							}
						}
					}
					List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oauthScopeDetail);
					if (scopeDetails != null) {
						for (ScopeDetails sc : scopeDetails) {
							String sName = sc.getServiceName().toLowerCase();
							Map<String, Integer> serviceScopeMap;
							// Scopes of one service share one inner map, and a repeated scope id
							// overwrites its operations value.
							if (scopeMap.containsKey(sName)) {
								serviceScopeMap = scopeMap.get(sName);
							} else {
								serviceScopeMap = new HashMap<String, Integer>();
							}
							serviceScopeMap.put(sc.getScopeID(), sc.getOperationsAsInt());
							scopeMap.put(sName, serviceScopeMap);
						}
                    }
                } catch(OAuthException e) {
					LOGGER.log(Level.SEVERE, "Invalid oauth scopes configured , check app-verify-clients.yml ", e);
					isClientSane = false;
                }
				// The map is cached even after a failure, possibly empty, so later calls do not
				// retry loading.
				this.scopeDetails = scopeMap;
			}
		}
		return this.scopeDetails.get(serviceName.toLowerCase());
	}
	
	public String getZid() {
		return zid;
	}

	public AccountsConstants.OrgType getOrgType() {
		if(this.orgType == null) {
			initOrgType();
		}
		return orgType;
	}
	public synchronized void initOrgType() {
		if(orgType == null) {
			// The zid must be numeric, or parseInt throws NumberFormatException.
			this.orgType = AccountsConstants.OrgType.valueOf(Integer.parseInt(zid),true, true, true);
		}
	}

	public String getClientId() {
		return clientId;
	}

	public int getClientType() {
		return clientType;
	}

	public boolean isClientSane() {
		return isClientSane;
	}

	public int getMaxLimitOfInstances() {
		return maxTokenLimit;
	}

	public boolean isSignInEnabled(){
		return sign_in_enabled;
	}

	/**
	 * The client domain of the API key client tied to this installable client, from
	 * "associated_apikey_client"; null when none is configured.
	 */
	public String getAssociatedApiKeyClient() {
		return (String) clientConfiguration.get("associated_apikey_client"); //No I18N
	}

	/**
	 * How the scopes of this client's access tokens are read: NORMAL reads them from the client's
	 * configured scopes; SCOPE_VERSIONED_AT reads those of the token that are one of the client's
	 * configured scopes (its scope versions).
	 */
	public static enum ScopeVersioningType {
		NORMAL, SCOPE_VERSIONED_AT;
	}

	/**
	 * From "scope_versioning_type"; NORMAL when none is configured.
	 */
	public ScopeVersioningType getScopeVersioningType() {
		Object type = clientConfiguration.get("scope_versioning_type"); //No I18N
		// The configured value must match a constant name exactly, or valueOf throws
		// IllegalArgumentException.
		return type != null ? ScopeVersioningType.valueOf(String.valueOf(type)) : ScopeVersioningType.NORMAL;
	}

	/**
	 * The scope ids of every scope configured for this client, over all its services.
	 */
	public List<String> getScopeVersions() {
		// Builds the per-service scope map on first use.
		getScopeMap(""); //No I18N
		List<String> scopeIds = new ArrayList<>();
		// Ids are gathered service by service, so an id configured under two services appears
		// twice.
		for(Map<String, Integer> serviceScopes : scopeDetails.values()) {
			scopeIds.addAll(serviceScopes.keySet());
		}
		return scopeIds;
	}

	/**
	 * Whether this client's tokens are master tokens that hold scopes of many services, from
	 * "master_token_based"; false when none is configured.
	 */
	public boolean isMasterTokBasedClient() {
		return Boolean.parseBoolean(String.valueOf(clientConfiguration.get("master_token_based"))); //No I18N
	}

	public AccountsInternalConst.OAuthConstants.OAuthClientType getClientTypeEnum(){
		if(this.cType == null) {
			// Only a non-null lookup result is cached; a null result means the lookup runs again
			// on the next call.
			this.cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientType);
		}
		return this.cType;
	}
}
