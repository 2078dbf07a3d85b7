/*
 * Validates an OAuth access token against its client and builds two results from it: a general
 * OAuthToken and a service-scoped OAuthTokenForService. A validator is built either from a client,
 * which runs validateClient at once, or from a client validator. init then supplies the token
 * string, access token, service name, client type and portal flag. Subclasses supply
 * validateTokenDetails and validateTokenForService. The refresh token and the service are looked
 * up lazily and cached in fields, and the two scope flags chosen before
 * constructOAuthTokenForService decide where its scopes come from.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthClientAccessIp;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.logs.LogsThreadLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractOAuthTokenValidator {

	private static final Logger LOGGER = Logger.getLogger(AbstractOAuthTokenValidator.class.getName());

	/**
	 * Raw token string given to init; constructOAuthToken copies it into the built token.
	 */
	public String oauthToken;
	protected String serviceName = null;
	protected OAuthClient client;
	protected OAuthAccessToken accessToken = null;
	/**
	 * Cache filled by getOAuthRefreshToken; stays null when the access token carries no valid
	 * refresh token.
	 */
	private OAuthRefreshToken refreshToken = null;

	protected OAuthClientType clientType;
	protected Service service;
	protected boolean isClientPortal;
	
	/**
	 * Read by constructOAuthTokenForService in this order, so when both are true the client's
	 * scopes win over the refresh token's.
	 */
	protected boolean fetchScopesFromClient = false;
	protected boolean fetchScopesFromRefreshToken = false;

	/**
	 * Set only by the constructor that takes a client validator; null for the validators built on
	 * the client alone.
	 */
	protected AbstractOAuthClientValidator clientValidator;

	public AbstractOAuthTokenValidator(OAuthClient client) throws IAMException, OAuthException {
		super();
		this.client = client;
		// Set before validateClient so that log lines written by the client checks carry this
		// client.
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());
		// validateClient is overridable, so a subclass override runs here, before the subclass's
		// own field initializers.
		validateClient();
	}

	/**
	 * The client validator has already run its client checks when it was built, so validateClient
	 * is not run again here.
	 */
	public AbstractOAuthTokenValidator(AbstractOAuthClientValidator clientValidator) {
		this.clientValidator = clientValidator;
		this.client = clientValidator.getClient();
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());
	}

	public OAuthClient getClient() {
		return client;
	}

	public AbstractOAuthClientValidator getClientValidator() {
		return clientValidator;
	}

	/**
	 * Must run before any method that reads accessToken, clientType or serviceName; none of them
	 * check for null.
	 */
	public void init(String oauthToken, OAuthAccessToken accessToken, String serviceName, OAuthClientType clientType, boolean isClientPortal) {
		this.oauthToken = oauthToken;
		this.accessToken = accessToken;
		this.serviceName = serviceName;
		this.clientType = clientType;
		this.isClientPortal = isClientPortal;
	}

	public ZIDType getZIDType() throws IAMException, OAuthException {
		return ZIDType.getzidType(accessToken.getZidType());
	}

	public OAuthRefreshToken getOAuthRefreshToken() throws IAMException, OAuthException {
		// A null cache does not stop a retry, so a missing refresh token is checked again on every
		// call.
		if(refreshToken != null) {
			return refreshToken;
		}
		if (Util.isValid(accessToken.getRefreshToken())) {
			refreshToken = Util.oAuthInternalAPI.getRefreshToken(accessToken.getParent().getOauthAppGroupId(),accessToken.getParent().getClientId(), accessToken.getRefreshToken(),true);
		}
		return refreshToken;
	}

	public Service getService() throws IAMException {
		// With no service name the current service is returned on each call and is not cached.
		if (serviceName == null) {
			return Util.getCurrentService();
		}
		// The lookup runs only while nothing is cached; a null result raises S101 instead of being
		// stored.
		if(service == null && (service = Util.SERVICEAPI.getService(serviceName)) == null) {
			throw new IAMException(IAMErrorCode.S101);
		}
		if(service == null) {
			LOGGER.log(Level.SEVERE, "Should not come here, need to analyse the case possible");
		}
		return service;
	}
	
	/**
	 * Validators built on a client validator hand the client checks to it.
	 */
	public void validateClient() throws IAMException, OAuthException {
		clientValidator.validateClient();
	}

	/**
	 * The org id that the request logs carry for this token; validators that set their logs
	 * themselves (setLogsThreadLocal) don't read it.
	 */
	public String getZoidForLogs() {
		return null;
	}

	public void setLogsThreadLocal() {
		try {
			// Any failure here is only logged, so setting up request logs never makes token
			// validation fail.
			LogsThreadLocal.encryptAndSetUserInfo(accessToken.getAccessToken(), accessToken.getUserZid(), getZoidForLogs());
			if(accessToken.getRefreshToken() != null) {
				LogsThreadLocal.setRefreshTokenSessionId(OAuth2Util.getRefreshTokenSessionId(accessToken.getRefreshToken()));
			}
		}catch(Exception e) {
			LOGGER.log(Level.INFO,"Exception while setting logs thread local, zid {0}. exception {1}", new Object[] {accessToken.getUserZid(),e});
		}
	}
	
	public abstract void validateTokenDetails() throws IAMException, OAuthException;

	public OAuthToken constructOAuthToken() throws IAMException, OAuthException {
		OAuthToken.ZIDType zidType = getZIDType();
		OAuthToken validatedToken = new OAuthToken(zidType, accessToken.getUserZid(), client.getClientZid(), client.getClientId(), client.getClientName(),
				oauthToken, accessToken.getExpiryTime(), client.getClientType(), accessToken.getRefreshToken(),-1, client.getCreatedTime());
		// IP ranges are attached only when the client lists at least one.
		if (client.getClientAccessIpList() != null && client.getClientAccessIpCount() > 0) {
			List<ClientAccessIp> clientAccessIP = client.getClientAccessIpList();
			List<OAuthClientAccessIp> ipList = new ArrayList<OAuthClientAccessIp>();
			for (ClientAccessIp ip : clientAccessIP) {
				// An entry without a valid from-IP is dropped; a missing to-IP is kept as -1 in
				// the range.
				long fromIp = Util.isValid(ip.getFromIp()) ? IPUtil.IP_LONG(ip.getFromIp()) : -1;
				if (fromIp == -1) {
					continue;
				}
				long toIp = Util.isValid(ip.getToIp()) ? IPUtil.IP_LONG(ip.getToIp()) : -1;
				OAuthClientAccessIp ipAllowed = new OAuthClientAccessIp(fromIp, toIp);
				ipList.add(ipAllowed);
			}
			validatedToken.setClientAccessIP(ipList);
		}
		OAuthClientCategory cc = OAuthClientCategory.getOAuthClientCategory(client.getClientType());
		// JavaScript client categories must have at least one domain, otherwise general_error is
		// thrown and no token is returned.
		if ((cc == OAuthClientCategory.EXTERNAL_JS || cc == OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI)) {
			List<OAuthJavaScriptDomains> jsDomains = client.getOAuthJavaScriptDomainsList();
			if (jsDomains == null || jsDomains.isEmpty()) {
				LOGGER.log(Level.SEVERE, "No jsdomains configured for the client ", client.getClientId());
				throw new OAuthException(OAuthErrorCode.general_error);
			}
			List<String> domains = new ArrayList<String>(jsDomains.size());
			for (OAuthJavaScriptDomains d : jsDomains) {
				domains.add(d.getDomain());
			}
			validatedToken.setTrustedJSDomains(domains);
		}
		return validatedToken;
	}

	public abstract void validateTokenForService() throws IAMException, OAuthException;
	
	/**
	 * Picks the scope source of validators built on a client validator: the client's scopes when
	 * its OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT property is true, else the refresh token for
	 * system clients, else the access token.
	 */
	public void setScopeSource() {
		if(Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty()))) {
			fetchScopesFromClient = true;
		} else if(clientValidator.isSystemClient()) {
			fetchScopesFromRefreshToken = true;
		}
	}

	/**
	 * Scope source precedence: client scopes, then the refresh token, else the access token.
	 * Subclasses set the flags before calling this; validators built on a client validator set
	 * them through setScopeSource.
	 */
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		// Only validators built on a client validator pick their scope source here; others rely on
		// flags their subclass set beforehand.
		if(clientValidator != null) {
			setScopeSource();
		}
		OAuthTokenForService serviceToken = new OAuthTokenForService();
		List<OAuthAccessTokenOrgInfo> acceptedOrgs = accessToken.getOAuthAccessTokenOrgInfoList();
		if (acceptedOrgs != null && !acceptedOrgs.isEmpty()) {
			// Each accepted org is added to the service token with its own zid type.
			for (OAuthAccessTokenOrgInfo org : acceptedOrgs) {
				serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(org.getZidtype()), org.getZid(), org.getOrgType());
			}
		}
		
		Map<String,Object> scopeMap = new HashMap<String, Object>();
		List<OAuthScopePro> scopeProtoList = new ArrayList<>();
		// Whichever source is chosen fills both scopeMap and scopeProtoList.
		if(fetchScopesFromClient) {
			OAuthTokenValidatorHelper.setScopesFromClient(client.getOAuthClientScopesList(),scopeMap,scopeProtoList,getService().getServiceName());
		}else if(fetchScopesFromRefreshToken) {
			OAuthTokenValidatorHelper.setScopesFromRefreshToken(getOAuthRefreshToken(),scopeMap,scopeProtoList,getService().getServiceName());
		}else {
			OAuthTokenValidatorHelper.getScopesFromAccessToken(scopeMap,scopeProtoList,accessToken);
		}
		
		// If either collection is empty, the token has no scopes for this service and the call
		// fails with invalid_scope.
		if(scopeMap.isEmpty() || scopeProtoList.isEmpty()) {
			LOGGER.log(Level.INFO, "No scope configured to the client for the service, clientId {0}, serviceName {1} ", new Object[] {client.getClientId(),getService().getServiceName()});
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		
		serviceToken.setScope(scopeMap);
		serviceToken.setScopeProto(scopeProtoList);
		return serviceToken;
	}
}
