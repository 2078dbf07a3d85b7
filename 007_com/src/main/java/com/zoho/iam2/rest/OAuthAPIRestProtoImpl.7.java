package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.validate.AbstractOAuthTokenValidator;
import com.zoho.accounts.internal.oauth2.validate.OAuthTokenValidatorHelper;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.CodecUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI
{
	private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());
	
	public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException
	{
		try
		{
			DeviceVerificationMode vMode = null;
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			// The IP-address and geo-location mismatch modes return null instead of a mode name,
			// so callers get no mode for these two cases.
			if((vMode = IAMUtil.getUserVerificationMode(user, ipAddress, mdmToken)) == DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH ||
					vMode == DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH)
			{
				LOGGER.log(Level.INFO, "Ip restriction enabled for the zuid {0}, ip Address {1}, mdmToken {2}", new Object[]{ zuid, ipAddress, mdmToken });
				return null;
			}
			// An error code is only logged here and does not stop the request. The mode still goes
			// through the switch below.
			if(vMode.getIAMErrorCode() != null)
			{				
				LOGGER.log(Level.INFO,"verification Mode Failed for zuid {0}, mdmToken {1}", new Object[]{zuid, mdmToken});				
			}
			// NO_RESTRICTION, ORG_IP_ADDRESS, IP_ADDRESS and CLIENT_WHITELISTED all come back as
			// "IP_ADDRESS", so callers never see the other three names. Every other mode is
			// returned by its own name, including modes that carry an error code.
			switch(vMode)
			{
				case NO_RESTRICTION:
                case ORG_IP_ADDRESS:
                case IP_ADDRESS:
                case CLIENT_WHITELISTED:
                	return DeviceVerificationMode.IP_ADDRESS.name();
				default: return vMode.name();
			}
		}
		catch(IAMException e) {
			LOGGER.log(Level.INFO, "ip Address {0} zuid {1}", new Object[]{ ipAddress, zuid });
			throw e;
		}
	}
	
	public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException {
		
		// getPublicKey: when no registry exists for the issuer, keys are fetched from the issuer
		// directly. An unknown kid yields null on both paths.
		JWKeysRegistry instance = JWKeysRegistry.getInstance(issuer, true);
		
		if(instance == null)
		{
			Map<String, JWPublicKey> keys = JWKeysRegistry.fetchPublicKeyFromIssuer(issuer);
			return keys.get(kid);
		}
		
		JWPublicKey pubKey = instance.getPublicKey(kid);
		if(pubKey == null)
		{
			LOGGER.log(Level.INFO, "no such public key in DB");
			return null;
		}
		
		return pubKey;
	}
	
	public JSONObject getScopeDescriptions(String clientId) throws IAMException 
	{			
		try
		{
			OAuthClient client = null;
			client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId, false);
			// Only INTERNAL-category clients are served. A missing client or any other category
			// raises invalid_client, which the catch below rethrows as an IAMException.
			if(client == null || !OAuthClientCategory.getOAuthClientCategory(client.getClientType()).equals(OAuthClientCategory.INTERNAL)) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
			}
			
			OAuthDefaultScope defaultScopes = new OAuthDefaultScope(client.getOAuthClientScopesList());
			
			String[] scopes = defaultScopes != null ? defaultScopes.getDefaultScopes():null;
			// Returns null, not an empty object, when the client has no default scopes.
			if(scopes == null)
			{
				return null;
			}
			List<String> scopeDesc;
			
			JSONObject scopeDescriptions = new JSONObject(); 
			List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isApiKeyBased());
			
			for(OAuthScopeDetails scopeDetail : scopeDetails)
			{
				scopeDesc = scopeDetail.getDescription(IAMUtil.getCurrentRequest());
				// Scopes without a description are skipped. If every scope of an app is skipped,
				// that app gets no entry.
				if(scopeDesc == null)
				{
					continue;
				}
				String servicename = scopeDetail.getAppName();
				
				// Several scopes of the same app merge into one entry. JSONObject.accumulate keeps
				// "Description" as a string for one value and turns it into an array once a second
				// value is added.
				if(scopeDescriptions.has(servicename))
				{	
					for(String sd : scopeDesc){
						scopeDescriptions.getJSONObject(servicename).accumulate("Description", sd);
					}
					continue;
				}
				
				String displayName;
				Service app = Util.SERVICEAPI.getService(servicename);
				// Falls back to the service name when the display name is not valid.
				displayName = (Util.isValid(app.getDisplayName()))?app.getDisplayName():servicename;
				JSONObject servicejson = new JSONObject(); 
									
				servicejson.put("DisplayName", displayName);
				for(String sd : scopeDesc){
					servicejson.accumulate("Description", sd);
				}
				scopeDescriptions.put(servicename, servicejson);
				
			}
			return scopeDescriptions;
		}
		catch(IAMException ex)
		{
			LOGGER.log(Level.WARNING, "Exception occured while fetching scope descriptions: {0}", new Object[]{ex});
			throw ex;
		}
		catch (OAuthException e)
		{
			throw new IAMException(e.getIAMErrorCode());
		}
	}

	@Override
	public OAuthToken validateOAuthToken(String oauthToken) throws IAMException 
	{
		// This configuration flag chooses between the validator-based path and the direct database
		// path. Both paths map failures to the same IAMException codes.
		if( (boolean) AccountsConfiguration.getConfigurationTyped("new.token.validation.enabled", false)) {
			
			try {
			   AbstractOAuthTokenValidator validator = OAuthTokenValidatorHelper.getValidator(null, oauthToken, null);
			   
			   validator.setLogsThreadLocal();
			   
			   validator.validateTokenDetails();
			   
			   return validator.constructOAuthToken();			
				
			}catch(Exception e) {
				// A failed validation records the token with empty user and org fields.
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "" , "");
				try {
					// Only hashes of the token hash are logged, never the raw token. A failure
					// while logging is swallowed so that the original exception is still mapped
					// below.
					String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
					LOGGER.log(Level.WARNING, "@ sha512 oauthToken is {0}, md5 oauthToken is {1}, Exception {2}", new Object[]{CodecUtil.sha512Hex(tokenHash), CodecUtil.md5(tokenHash), e});
				}catch(Exception e1) {
				}
				
				// invalid_code maps to OA107. Otherwise a security error code is preferred over
				// the error-code name. Any other exception becomes Z101 with its encoded message.
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMException.IAMErrorCode.OA107);
					}
					else if(exp.getSecurityErrorCode() != null){
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getSecurityErrorCode()));
					}
					else {
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getErrorCode().name()));						
					}
				}else {
					throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(e.getMessage()));
				}
				
			}
			
		}else {			
			String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
			// A token that yields no valid hash is rejected with OA107 before any database lookup.
			if(!Util.isValid(tokenHash)) {
				throw new IAMException(IAMException.IAMErrorCode.OA107);
			}
			
			OAuthClient client = null;
			OAuthAccessToken oauthTokenObj = null;
			try
			{
				
				client = OAuthDBUtil.getOAuthClientDetails(tokenHash);
				// Only the first access token is used. An empty list throws here and ends up as
				// Z101.
				oauthTokenObj = client.getOAuthAccessTokenList().get(0);
				
				Long zid = IAMUtil.getLong(oauthTokenObj.getUserZid());
				ZIDType zidType = ZIDType.getzidType(oauthTokenObj.getZidType());
				int orgType = 0;
				
				// orgType stays 0 when the client has no refresh token.
				if(!client.getOAuthRefreshTokenList().isEmpty())
				{
					orgType = client.getOAuthRefreshToken(0).getOrgType();
				}
				OAuthToken validatedToken = new OAuthToken(zidType, oauthTokenObj.getUserZid(), client.getClientZid(),
						client.getClientId(), client.getClientName(), oauthToken, oauthTokenObj.getExpiryTime(), client.getClientType(),
						oauthTokenObj.getRefreshToken(), orgType, client.getCreatedTime());
				// An expiry of -1 means the token never expires. An expired token is deleted on a
				// best-effort basis: a delete failure is only logged, and OA107 is thrown either
				// way.
				if(validatedToken != null && validatedToken.getExpiryTime() != -1)
				{
					if(validatedToken.getExpiryTime() < System.currentTimeMillis())
					{
						try
						{
							OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), 
									client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
						}
						catch(Exception e)
						{
							LOGGER.log(Level.WARNING, "Exception while deleting auth token ", e);
						}
						throw new IAMException(IAMException.IAMErrorCode.OA107);				
					}
				}
				
				// The client ZID is set in the thread-local before the client IP check, so
				// anything logged during that check carries it.
				LogsThreadLocal.setOAuthClientZID(client.getClientZid());
				OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, null);
						
				OAuthClientCategory clientCategory = validatedToken.getClientCategory();
				
				// Trusted JS domains are set only for JS-based clients with at least one domain.
				// Otherwise they are left unset.
				if( (clientCategory.isJSBased() || clientCategory.isJSDynamicUriBased()) && client.getOAuthJavaScriptDomainsCount() > 0 ) {
					List<String> jsDomains = new ArrayList<String>();
					for(OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
						jsDomains.add(d.getDomain());
                    }
					validatedToken.setTrustedJSDomains(jsDomains);
				}
				
				// Each branch may replace validatedToken, so the log user info is set from the
				// returned token. Other ZID types are returned without owner validation.
				switch (zidType) 
				{
	                case USER:
	                	validatedToken = validateUser(validatedToken.getUserZID(),validatedToken);
	                	
	                	if(clientCategory == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
	                		
	                		OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(client.getClientId());       
	                		// Mobile apps without registered details keep no service or package
	                		// name.
	                		if(mobileDetails != null)
	                		{
	                			validatedToken.setServiceName(mobileDetails.getAppService());
	                			validatedToken.setPackageName(mobileDetails.getDevice().getPackageName());
	                		}            		
	                	}
	                	LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getUserZID(), validatedToken.getUser().getZoid());
	                	break;
	                	
	                case APPACCOUNT:
						validatedToken = validateAppAccount(zid, orgType, validatedToken);
						LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
	                	break;
	                	
	                case SERVICEORG:
						validatedToken = validateServiceOrg(zid, orgType, validatedToken);
						LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getServiceOrg().getZsoid(), String.valueOf(validatedToken.getServiceOrg().getOrgType()));
						break;
					default:
						break;
				}
				// The validated time is stamped only on success.
				validatedToken.setValidatedTime(System.currentTimeMillis());
				return validatedToken;
			} 
			catch (Exception e) 
			{					
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
				try {					
					LOGGER.log(Level.WARNING, "@ sha512 oauthToken is {0}, md5 oauthToken is {1}, Exception {2}", new Object[]{CodecUtil.sha512Hex(tokenHash), CodecUtil.md5(tokenHash), e});
				}catch(Exception e1) {
				}
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMException.IAMErrorCode.OA107);
					}
					else if(exp.getSecurityErrorCode() != null){
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getSecurityErrorCode()));
					}
					else {
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getErrorCode().name()));					
					}
				}else {
					throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(e.getMessage()));
				}
			}
		}
	}

	private OAuthToken validateUser(String zuid, OAuthToken validatedToken)
			throws IAMException {
		User user = null;
		
		OAuthConstants.OAuthClientType clientType = OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType());
		boolean isInternalClient = clientType.isInternalMobileClient() || OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
		boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
		// A missing or closed user gets U101. A user who is not active for this client type gets
		// U120.
		if(((user = Util.USERAPI.getUserFromZUID(zuid)) != null) && !user.isClosed())
		{
			if(OAuth2Util.isActiveUser(user, clientType.getType())){
				// Internal clients also require the user to be allowed ISC auth, else U121.
				if(isInternalClient ? !Util.isISCAuthAllowedUser(user, false) : user.isClosed())
				{
					throw new IAMException(IAMException.IAMErrorCode.U121);
				}
				
				// Client-portal users must belong to the portal taken from the thread-local, else
				// JR105.
				if(user.isClientPortalUser()) {
					String currentPortalZAID = ClientPortalUtil.getPortalZAIDfromThreadLocal();
					if(!IAMUtil.isUserInCurrentPortal(user, currentPortalZAID)) {
						throw new IAMException(IAMException.IAMErrorCode.JR105);
					}
				}
				
				validatedToken.setUser(user);
				
				if(!isIntegrationBasedClient) {
					ClientWhiteListedType wlType = ClientWhiteListedType.NONE;
					// The whitelist is looked up only for external or API-key clients. For all
					// other clients wlType stays NONE.
					if(OAuthConstants.OAuthClientType.isExternalClinetType(validatedToken.getClientType()) || clientType.isApiKeyBased()) {
						wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());	
					}
					// Only EXTERNA_USER and INTERNAL_API_TOKEN clients may use WHITELISTED. For
					// any other client type it drops to NONE, and that client then goes through
					// the user's verification mode.
					if(wlType == ClientWhiteListedType.WHITELISTED && clientType != OAuthConstants.OAuthClientType.EXTERNA_USER && clientType != OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN) {
						wlType = ClientWhiteListedType.NONE;
					}
					switch (wlType) {  
						case WHITELISTED:
							validatedToken.setClientWhitelisted(true);
							validatedToken.setvMode(DeviceVerificationMode.CLIENT_WHITELISTED);
							break;
						case PERMANENTLY_RESTRICTED:
						case TEMPORARY_RESTRICTED:
							// Restricted clients, whether permanently or temporarily, are rejected
							// with CWL001.
							throw new IAMException(IAMException.IAMErrorCode.CWL001);  
						case NONE:
							// When both routing-policy flags are "true", no verification mode is
							// set here, so the token keeps its earlier vMode.
							boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
							if(!isNewFlow) {
								DeviceVerificationMode vMode = OAuth2Util.getVerificationMode(user, "");
								switch (vMode) {
									case AUTHORIZEDDEVICE:
									case ORG_IP_AUTHORIZEDDEVICE:
										// authorized-device modes are passed on as the token's verification mode
										break;
									// NO_RESTRICTION also marks the client as whitelisted.
									case NO_RESTRICTION:
										validatedToken.setClientWhitelisted(true);
										break;
									default:
										break;
								}
								validatedToken.setvMode(vMode);		
							}	    					
							break;
						default:
							break;
					}
				}else {
					// Integration-based clients skip the whitelist lookup and always get
					// NO_RESTRICTION.
					validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
				}
				
				
				// A ZOID of -1 means the user has no org. The org policy is not loaded on a client
				// server.
				if(user.getZOID() != -1)
				{
					validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
					if(!ClientPortalUtil.isClientServer()){
						validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
					}
				}
				return validatedToken;
			}
			throw new IAMException(IAMException.IAMErrorCode.U120);
					
		}
		throw new IAMException(IAMException.IAMErrorCode.U101);
	}
	
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode) throws IAMException 
	{
		// Defaults deviceId to null.
		return validateOAuthTokenForService(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, null);
	}
	
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException 
	{
		// Defaults needScopeVO to false.
		return validateOAuthTokenForService(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, false);
	}

	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException 
	{
		// The non-V1 overloads pass true and no proto. The V1 overloads pass false for the same
		// argument.
		return  validateOAuthTokenForServiceInternal(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, true,  false);
	}

	@Override
	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO)
			throws IAMException {
		
		// Defaults needProto to false.
		return validateOAuthTokenForServiceV1(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, false);
	}

	
	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO,  boolean needProto) throws IAMException 
	{
		return  validateOAuthTokenForServiceInternal(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, false,  needProto);
	}

}
