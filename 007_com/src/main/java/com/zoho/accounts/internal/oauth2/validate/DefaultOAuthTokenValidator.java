/*
 * Default validator for tokens whose client is checked directly. validateClient rejects inactive
 * clients, and it deactivates a client whose creator is missing or inactive, but only in the
 * client's primary data centre. validateTokenDetails checks the access grant and the user's state,
 * then sets the device verification mode vMode from the client's whitelist status.
 * constructOAuthToken copies vMode into the token. validateTokenForService builds rolestr, which
 * constructOAuthTokenForService attaches to the service token.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultOAuthTokenValidator extends AbstractOAuthTokenValidator{
	private static final Logger LOGGER = Logger.getLogger(DefaultOAuthTokenValidator.class.getName());
	
	/**
	 * Cached by getUser.
	 */
	public User user = null;
	/**
	 * Built by validateTokenForService; while it is still null, constructOAuthTokenForService sets
	 * no role string.
	 */
	public String rolestr = null;
	/**
	 * Set by validateTokenDetails; it stays null when the routing-policy flow is on.
	 */
	public DeviceVerificationMode vMode = null;
	
	public DefaultOAuthTokenValidator(OAuthClient client) throws IAMException, OAuthException {
		super(client);
		
	}

	@Override
	public void setLogsThreadLocal() {
		try {
			// Uses the user's zoid directly instead of getZoidForLogs.
			LogsThreadLocal.encryptAndSetUserInfo(accessToken.getAccessToken(), accessToken.getUserZid(), getUser().getZoid()); //encrypt & set
			if(accessToken.getRefreshToken()!=null) {
				// Session id is the first 40 characters of the Base64 SHA-512 of the refresh
				// token; 64 digest bytes encode to 88 characters, so the substring cannot overrun.
				String sessionId = CodecUtil.sha512UsingBase64(new String[] {accessToken.getRefreshToken()}).substring(0,40);
				LogsThreadLocal.setRefreshTokenSessionId(sessionId);
			}
		}catch(Exception e) {
			LOGGER.log(Level.INFO,"Exception while setting logs thread local, zuid {0}. exception {1}", new Object[] {accessToken.getUserZid(),e});
		}
	}
	
	public User getUser() throws IAMException,OAuthException {
		if(user != null) {
			return user;
		}
		user = Util.USERAPI.getUserFromZUID(accessToken.getUserZid());
		// A missing user raises U101, and only a found user is cached.
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		return user;
	}

	@Override
	public void validateClient() throws IAMException, OAuthException {
		// Any status other than 1 fails as inactive_client.
		if (client.getStatus() != 1) {
			throw new OAuthException(OAuthErrorCode.inactive_client);
		}
		// System clients and clients whose primary DC is not this location skip the creator check.
		if("system".equalsIgnoreCase(client.getZid()) || !DCLUtil.getLocation().equalsIgnoreCase(client.getPrimaryDc())) {
			return;
		}
		User createdUser = Util.USERAPI.getUserFromZUID(client.getZid());
		if (createdUser == null || !createdUser.isActive()) {
			// A failed status update is only logged; inactive_client is thrown either way.
			try {
				// If creator is Inactive, then the client will also be set as Inactive.
				OAuthClient updatedClient = (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
						.setStatus(2)).build();
				OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(client.getClientId()), client.getClientId()).PUT(updatedClient);
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Error while making oauth client inactive ", e);
			}
			throw new OAuthException(OAuthErrorCode.inactive_client);
		}
	}

	@Override
	public void validateTokenDetails() throws IAMException, OAuthException {
		try {
			String zaid = getUser().getZoid();
			// A missing grant for this user, org and client means the user never authorized the
			// client.
			if(Accounts.getOAuthAccessGrantURI(zaid,accessToken.getUserZid(),client.getClientZid()).GET() == null) {
				throw new OAuthException(OAuthErrorCode.unauthorized_client);
			}
			boolean isInternalClient = clientType.isInternalMobileClient() || clientType.getIsInternal() ;
			if (!getUser().isActive()) {
				throw new IAMException(IAMException.IAMErrorCode.U120); // Account is not active, User
			} else {
				// if client is internal, allow disabled users also in client access
				if (isInternalClient ? !Util.isISCAuthAllowedUser(getUser(), false) : getUser().isClosed()) {
					throw new IAMException(IAMException.IAMErrorCode.U121); // Account is closed, User
				}
			}
			
			// Integration clients skip the whitelist lookup; NO_RESTRICTION is later treated as
			// whitelisted by constructOAuthToken.
			if(clientType.isIntegrationBasedClient()) {
				vMode = DeviceVerificationMode.NO_RESTRICTION;
				return;
			}
			
			ClientWhiteListedType wlType = ClientWhiteListedType.NONE;
			if (!AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(client.getClientType())) {
				wlType = ClientWhiteListedType.NONE;
			} else {
				wlType = OAuth2Util.getClientWhiteListedType(getUser().getZaid(), accessToken.getUserZid(), client.getClientZid());
			}
			
			// A WHITELISTED result counts only for the EXTERNA_USER type and is treated as NONE
			// for every other type.
			if(wlType == ClientWhiteListedType.WHITELISTED && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER) {
				wlType =  ClientWhiteListedType.NONE;
			}
			
			switch(wlType){
				case WHITELISTED:
					vMode = DeviceVerificationMode.CLIENT_WHITELISTED;
					break;
				case PERMANENTLY_RESTRICTED:
				case TEMPORARY_RESTRICTED:
					throw new IAMException(IAMException.IAMErrorCode.CWL001);
				case NONE:
					// When both routing-policy settings are "true", vMode stays null and
					// constructOAuthToken sets no mode.
					boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
					if(!isNewFlow) {
						vMode = OAuth2Util.getVerificationMode(getUser(), "");
					}
					break;
				default:
					break;
	       }
		}catch(ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while getting access token ", e);
			throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
		}
	}
	
	@Override
	public OAuthToken constructOAuthToken() throws IAMException, OAuthException {	
		OAuthToken validatedToken = super.constructOAuthToken();
		validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(getUser().getZOID()));
		if(vMode != null) {
			validatedToken.setvMode(vMode);
			if((vMode == DeviceVerificationMode.CLIENT_WHITELISTED || vMode == DeviceVerificationMode.NO_RESTRICTION)) {
				validatedToken.setClientWhitelisted(true);
			}
		}
		return validatedToken;
	}

	@Override
	public void validateTokenForService() throws IAMException, OAuthException {
		UserAccount ua = Util.USERAPI.getAccount(getUser().getZUID(), getService().getServiceId());
		// A missing or disabled account, or a service this user may not use, fails as
		// ACCOUNT_NOT_ACTIVE.
		if(ua == null || !ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(getUser(),getService())) {
    		throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
    	}
    	// The role names become ""; an org admin then gets ";OrgAdmin", which the last step trims
    	// to "OrgAdmin".
    	rolestr = ua != null ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "";
    	rolestr = rolestr == null ? "" : rolestr;
		if (getUser().isOrgAdmin()) {
			rolestr += ";OrgAdmin";
		}
		rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
	}
	
	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		// This validator has no client validator, so the base skips setScopeSource and these flags
		// alone pick the scope source.
		String value = OAuth2Util.getClientPropertyValue(client,OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
		if(Boolean.parseBoolean(value)) {
			fetchScopesFromClient = true;
		} else if(clientType.getIsInternal()) {
			fetchScopesFromRefreshToken = true;
		}
		OAuthTokenForService serviceToken = super.constructOAuthTokenForService();
		if(rolestr != null) {
			serviceToken.setRoleStr(rolestr);
		}
		return serviceToken;
	}

	

}
