/*
 * Validates an OAuth access token that belongs to a user and keeps what the later token-building
 * steps need. validateTokenDetails loads the user lazily through getUser and checks the user's
 * state, portal membership and access grant. It then decides whether client or device restrictions
 * apply and stores the outcome in vMode and appRestriction. validateTokenForService fills rolestr
 * from the user's account for the requested service. constructOAuthToken and
 * constructOAuthTokenForService copy these fields onto the tokens built by the parent class, so
 * those fields are only filled once the validation methods have run on the same instance.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.cache.IAMJVMDataFactory;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserBasedTokenValidator extends AbstractOAuthTokenValidator{

	static final Logger LOGGER = Logger.getLogger(UserBasedTokenValidator.class.getName());
	
	
	/**
	 * Cached by getUser on its first successful lookup and null until then, so code reading it
	 * directly must come after a getUser call.
	 */
	public User user = null ;
	/**
	 * Semicolon-joined role names for the service, set only by validateTokenForService and only
	 * for users who get the account check there.
	 */
	public String rolestr = null; 
	/**
	 * Verification outcome of validateTokenDetails; while it is null, constructOAuthToken copies
	 * no mode onto the token.
	 */
	public AccountsConstants.DeviceVerificationMode vMode = null ;
	/**
	 * Set only in the configuration-enabled restriction flow and null otherwise; only a true value
	 * is passed on to the token.
	 */
	public Boolean appRestriction ;

	public UserBasedTokenValidator(AbstractOAuthClientValidator clientValidator) throws IAMException, OAuthException {
		super(clientValidator);
	}

	/**
	 * Looks the user up once from the token's user zid and caches the result; a null result is not
	 * cached, so the lookup repeats on each call until it returns a user.
	 */
	public User getUser() throws IAMException, OAuthException {
		if(user != null) {
			return user;
		}
		user = IAMJVMDataFactory.getUser(accessToken.getUserZid());
		return user;
	}
	
	@Override
	public void validateTokenDetails() throws IAMException, OAuthException {

		try {
			if (getUser() == null || getUser().isClosed()) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			if(!IAMUtil.isOAuthTokenUserActive(getUser(), clientType.getType())) {
				throw new IAMException(IAMException.IAMErrorCode.U120);
			}
			
			// Internal client types must pass the ISC check; other clients only need the user not
			// to be closed, which the first check already enforces.
			if(isISCAuthAllowedUser() ? !Util.isISCAuthAllowedUser(getUser(), false) : getUser().isClosed()) {
				throw new IAMException(IAMException.IAMErrorCode.U121);
			}

			if(isClientPortal) {
				String currentPortalZAID = ClientPortalUtil.getPortalZAIDfromThreadLocal();
				// The user field is filled by this point because getUser ran in the checks above.
				if(!IAMUtil.isUserInCurrentPortal(user, currentPortalZAID)) {
					throw new IAMException(IAMException.IAMErrorCode.JR105);
				}
			}

			String zaid = getUser().getZoid();

			// When no access grant record exists for this org, user and client, the client is
			// refused as unauthorized.
			if(Accounts.getOAuthAccessGrantURI(zaid, accessToken.getUserZid(), getClient().getClientZid()).GET()==null){
				throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
	 		}

			boolean isRestrictionRequired;

			// The setting chooses between deciding restriction per client and user, and the older
			// path that checks client access and exempts integration-based clients.
			if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.oauth.request.validator.flow","false"))) {
				//New Flow
				appRestriction = OAuth2Util.isRestrictionRequired(getClient(), getUser());
				isRestrictionRequired = appRestriction;
			} else {
				//Old Flow
				validateClientAccessibility();
				isRestrictionRequired = !clientType.isIntegrationBasedClient();
			}

			// An unrestricted token is marked NO_RESTRICTION, which constructOAuthToken also
			// treats as client whitelisted.
			if (!isRestrictionRequired) {
				vMode = AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
				return;
			}
			
			AccountsConstants.ClientWhiteListedType wlType = AccountsConstants.ClientWhiteListedType.NONE;
			// The whitelist state is looked up only for external client types; every other type
			// stays NONE.
			if(AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(getClient().getClientType())){
				wlType = OAuth2Util.getClientWhiteListedType(getUser().getZaid(), accessToken.getUserZid(), getClient().getClientZid()); 
			}
			
			//Whitelisting is honoured only for EXTERNA_USER clients
			if(wlType==  AccountsConstants.ClientWhiteListedType.WHITELISTED && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER) {
				wlType = AccountsConstants.ClientWhiteListedType.NONE;
			}
			
			
			switch(wlType) 
			{
			case WHITELISTED :
				vMode = AccountsConstants.DeviceVerificationMode.CLIENT_WHITELISTED;
				break;
			case PERMANENTLY_RESTRICTED:
			case TEMPORARY_RESTRICTED:
				throw new IAMException(IAMException.IAMErrorCode.CWL001);				
			case NONE:
				
		       // The new flow needs both routing policy settings to be exactly "true".
		       boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
		       
			   if(!isNewFlow) {
	                //old flow
			       AccountsConstants.DeviceVerificationMode vMode = OAuth2Util.getVerificationMode(getUser(), "");
	                switch (vMode) {
	                case AUTHORIZEDDEVICE:
	                case ORG_IP_AUTHORIZEDDEVICE :
	                    vMode = null;
	                    break;
	                default : //Ignore
	                    break;
	                }
	            }
				break;
			default : 
				break;

			}

			
		}catch(ResourceException e ) {
			// Resource lookup failures become a Z101 IAMException that carries the resource error
			// message.
			LOGGER.log(Level.INFO,"Exception while getting access token ",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}


	}

	@Override
	public void validateTokenForService() throws IAMException, OAuthException {

		UserAccount ua= null;
		// Device users are skipped, as are users with status 9 on SSO mobile app clients; everyone
		// else needs an enabled account for the service and access to it.
		if(getUser().getUserType() != AccountsConstants.UserType.DEVICE && (getUser().getUserStatus() != 9 || getClient().getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())) {//in case of device need not validate ua
			ua = Util.USERAPI.getAccount(Long.parseLong(getUser().getZuid()), getService().getServiceId());
			if(ua == null || !ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(getUser(), getService())) {
				throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE"); 
			}

			rolestr = ((ua != null) ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "");
			rolestr = (rolestr == null ? "" : rolestr);
			if (getUser().isOrgAdmin()) {
				rolestr += ";OrgAdmin";
			}
			// Example: an org admin with role names "Admin" gets "Admin;OrgAdmin", while one with
			// no role names goes from "" to ";OrgAdmin" and the leading separator is cut, giving
			// "OrgAdmin".
			rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
		}
	}

	@Override
	public String getZoidForLogs() {
		// The result is only used for logs, so a failed lookup is logged and null is returned
		// instead of throwing.
		try {
			return getUser().getZoid();
		}catch(Exception e) {		
			LOGGER.log(Level.WARNING,"Exception while fetching user zoid ", e);
		}
		return null;
	}

	/**
	 * The client type's internal flag decides whether validateTokenDetails applies the ISC user
	 * check.
	 */
	public boolean isISCAuthAllowedUser() {
		return clientType.getIsInternal();
	}

	@Override
	public OAuthToken constructOAuthToken() throws IAMException, OAuthException {
		OAuthToken validatedToken = super.constructOAuthToken();
		if (vMode != null) {
			validatedToken.setvMode(vMode);
			// Both CLIENT_WHITELISTED and NO_RESTRICTION mark the token as client whitelisted; any
			// other mode only sets the mode.
			if (vMode == AccountsConstants.DeviceVerificationMode.CLIENT_WHITELISTED || vMode == AccountsConstants.DeviceVerificationMode.NO_RESTRICTION) {
				validatedToken.setClientWhitelisted(true);
			}
		}
		if (appRestriction != null && appRestriction) {
			validatedToken.setIsRestrictionRequired(appRestriction);
		}

		// The user object is attached only when this flag is true, and the flag defaults to false.
		if((boolean) AccountsConfiguration.getConfigurationTyped("disable.oauth.token.user.in.IAM2", false)){
			validatedToken.setUser(getUser());
		}
		
		AccountsConstants.OAuthClientCategory cc = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(getClient().getClientType());
		// JavaScript client categories must have at least one configured domain, or a general
		// error is thrown; otherwise their domain strings are copied in order onto the token as
		// trusted JS domains.
		if(cc == AccountsConstants.OAuthClientCategory.EXTERNAL_JS || cc == AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI) {
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains> jsDomains = getClient().getOAuthJavaScriptDomainsList();
		if(jsDomains == null || jsDomains.isEmpty()) {
			LOGGER.log(Level.SEVERE,"No jsdomains configured for the client ", getClient().getClientId());
			throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
		}
		List<String> domains = new ArrayList<String>(jsDomains.size());
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains d : jsDomains) {
			domains.add(d.getDomain());
		}	
		validatedToken.setTrustedJSDomains(domains);
		}
		validatedToken.setOrg(Util.ORGAPI.getOrg(Long.parseLong(getUser().getZoid())));
		// Client portal tokens get the org but no org policy.
		if(!isClientPortal){
			validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(getUser().getZOID()));
		}
		return validatedToken;
	}

	@Override
	public void setScopeSource() {
		super.setScopeSource();
	}

	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		OAuthTokenForService tokenForService = super.constructOAuthTokenForService();
		// rolestr is still null here if validateTokenForService did not set it.
		tokenForService.setRoleStr(rolestr);
		return tokenForService;
	}

	public void validateClientAccessibility() throws IAMException, OAuthException {
			clientValidator.validateClientAccess(getUser());
	}



}
