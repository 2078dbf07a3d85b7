package com.zoho.accounts.internal.oauth2;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.general_error;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_client;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_code;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_grant;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_redirect_uri;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.restricted_scope;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_OIDC_BACKCHANNEL_LOGOUT;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthGrantTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.OAuthGrantTokenKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	/**
	 * Stores a grant token for the approved scopes and orgs and sets its code on the response.
	 */
	private static OAuthResponse generateAuthorizationCode(String userZuid, String zaid, List<ScopeDetails> scopes, OAuthResponse response, OAuthParams oauthParams, long expiry) throws ResourceException {
		// The expiry argument is relative milliseconds. The grant stores an absolute time, now
		// plus expiry.
		OAuthGrantToken.Builder oauthBuild = OAuthGrantToken.newBuilder().setRedirectUrl(oauthParams.getRedirectUri()).setGrantType(oauthParams.getGrantType().name()).setAccessType(oauthParams.getAccessType().getValue()).setExpiryTime(System.currentTimeMillis() + expiry);// No I18N
		boolean isorgoauth = oauthParams.isOrgOAuth();
		// For org OAuth the user zid is set further down from the selected org instead.
		if(!isorgoauth){
			oauthBuild.setUserZid(userZuid);
		}
		String approvedOrgsFromParams[] = oauthParams.getParameterArray("approvedOrgs");// No I18N
		String applicationSelected = oauthParams.getParameter("applicationSelected");// No I18N
		String customoauthAppData = oauthParams.getParameter("customoauthAppData");
		List<String> servicesWithNoOrgs = new ArrayList<>();
		// Any exception while reading orgs or application data returns general_error, and no grant
		// token is stored. A missing key in the application JSON or an empty org list ends here
		// too.
		try{
			if(approvedOrgsFromParams != null){
				RequestOAuthOrgInfo orgInf = getOrgInfo(oauthParams, approvedOrgsFromParams, userZuid);
				// Services listed here get no org entry, and their scopes are dropped in the scope
				// loop below.
				servicesWithNoOrgs = orgInf.getExcludedService();
				// This logging is off unless the "oauth.no.org.usage.log" configuration is "true".
				if(!servicesWithNoOrgs.isEmpty() && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("oauth.no.org.usage.log", "false"))) {// No I18N
					LOGGER.log(Level.INFO, "OAuth servicesWithNoOrgs usage client {0}", oauthParams.getClientId());
				}
				List<OAuthTokenOrgInfo> tokOrg = orgInf.getOrgInfo();
				if(!isorgoauth) {
					for(OAuthTokenOrgInfo oat : tokOrg){
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
				
				//For org/portal OAuth, the selected org owns the grant and is added to the approved clients list.
				if(isorgoauth) {
					// Org OAuth uses only the first approved org. It becomes the grant's owner
					// zid, zid type and org type.
					oauthBuild.setUserZid(tokOrg.get(0).getZid());
					oauthBuild.setZidType(tokOrg.get(0).getZidType());
					oauthBuild.setOrgType(tokOrg.get(0).getOrgType());
					if(tokOrg.get(0).getZidType() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						OAuthDBUtil.addServiceOrgApprovedClients(ServiceOrgUtil.getconvertedOrgType(tokOrg.get(0).getOrgType()), tokOrg.get(0).getOrgType(), tokOrg.get(0).getZid(), oauthParams.getOAuthClientObject().getClientZid(), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240), scopes);
					}else if(tokOrg.get(0).getZidType() == ZIDType.APPACCOUNT.getZidTypeAsInt()) {
						OAuthDBUtil.addAccountOrgApprovedClients(zaid, tokOrg.get(0).getZid(), tokOrg.get(0).getOrgType(), oauthParams.getOAuthClientObject().getClientZid(), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240), scopes);
					}
				}
				
			}			
			if(applicationSelected != null) {
				JSONObject applicationZids = new JSONObject(applicationSelected);
				Map<String, RequestOAuthOrgInfo> applicationOrgInfo = oauthParams.getOrgInfoDetail(Long.parseLong(userZuid));
				for(String serv: applicationOrgInfo.keySet()) {
					RequestOAuthOrgInfo thisApplication = applicationOrgInfo.get(serv);
					if(thisApplication.isApplicationBased()) {
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(serv).setZid(applicationZids.getString(serv)).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
			}
			if(customoauthAppData != null) {
				JSONObject applicationIds = new JSONObject(customoauthAppData);
				Iterator<String> keys = applicationIds.keys();
				while(keys.hasNext()){
				    String servicename = keys.next();
				    // Only services whose configuration enables the custom prompt get an entry.
				    // Other keys in the JSON are ignored.
				    String iscustomPromptEnabled = AppConfiguration.getConfiguration(servicename, "enable.customoauth.prompt", "false");  //No I18N
					if(iscustomPromptEnabled.equalsIgnoreCase("true")){  //No I18N
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(servicename).setZid(applicationIds.getString(servicename)).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while generating oauth auth code ",e); //No I18N
			response.setErrorMessage(general_error);
			return response;
		}
		boolean launchContextForCharm = false;
		// Any single scope the user may not access rejects the whole request with restricted_scope
		// before anything is stored. Scopes of services left without an org are skipped silently
		// instead.
		for(ScopeDetails scope : scopes) {
			if(OAuthScope.isRequestedScopeAccessableToUser(userZuid, scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.EXTERNAL)) {
				if(servicesWithNoOrgs.contains(scope.getServiceName())) {
					continue;
				}
				// An operation value of 0 marks an internal scope. OFFLINE_ACCESS upgrades the
				// grant to offline whatever access type was requested. LAUNCH makes the launch
				// parameter get stored in the grant info.
				if(scope.getOperationsAsInt() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope());
					switch(intScope) {
						case OFFLINE_ACCESS:
							oauthBuild.setAccessType(OAuthAccessType.OFFLINE.getValue());
							break;
						case LAUNCH:
							launchContextForCharm = true;
							break;
						default:
							break;
					}
				}
				OAuthGrantTokenScopes.Builder tokenScope = OAuthGrantTokenScopes.newBuilder().setScopeId(scope.getScopeID());
				// If the NONE bit is set, no allowed operations are stored. ALL takes precedence
				// over WRITE, and both expand to the full operation sets. Otherwise the requested
				// bits are stored as they are.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}
				oauthBuild.addOAuthGrantTokenScopes(tokenScope);
			} else {
				response.setErrorMessage(restricted_scope);
				return response;
			}
		}
		// Failures while filling the grant info are only logged. The grant is still stored, with
		// whatever values were set before the failure.
		try {
			OAuthGrantTokenInfo grantInfo = oauthParams.getGrantTokenInfo();
			if (Boolean.parseBoolean(getClientPropertyValue(oauthParams.getOAuthClientObject(),
					OAUTH_OIDC_BACKCHANNEL_LOGOUT.getOAuthClientProperty()))) {
				grantInfo.setValue(OAuthGrantTokenKeys.RAW_ADT, oauthParams.getRawADT());
			}
			if (launchContextForCharm) {
				grantInfo.setValue(OAuthGrantTokenKeys.LAUNCH_PARAM, oauthParams.getParameter("launch"));// No I18N
			}
			if (isExternalClinetType(oauthParams.getOAuthClientObject().getClientType())
					&& oauthParams.getParameterArray("scope") != null) {
				grantInfo.setValue(OAuthGrantTokenKeys.SCOPES, oauthParams.getApprovedScopeAsString());
			}
			// Grant info is serialized into the token only when it is valid. Otherwise the field
			// is left unset.
			if (oauthParams.getGrantTokenInfo().isValid()) {
				oauthBuild.setGrantTokenInfo(oauthParams.getGrantTokenInfo().toString());
			}
		} catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception while marking OIDC claim", e);// No I18N
		}
		String spaceID = getOAuthGroupForClientID(oauthParams.getClientId());
		OAuthGrantTokenURI accessURI = OAuthResource.getOAuthGrantTokenURI(spaceID, oauthParams.getClientId());
		OAuthGrantTokenURI resp = accessURI.POST(oauthBuild.build());
		// The code returned to the client is read from the "Token" attribute after the POST.
		response.setCode((String)accessURI.getAttribute("Token"));// No I18N
		// A user zid of "-1" skips the audit. Audit failures are only logged and do not affect the
		// returned code.
		if(!"-1".equalsIgnoreCase(userZuid)) {// No I18N
			OAuthAuditOpeation auditop = OAuthAuditOpeation.GENERATE_GRANT_TOKEN;
			Ticket ticket = null;
			int idp = -1;
			try {
				if(IAMUtil.getCurrentUser() instanceof Ticket) {
					ticket = (Ticket) IAMUtil.getCurrentUser();
					if(getClienType(oauthParams.getOAuthClientObject().getClientType()).isInternalMobileClient() && ticket.isNewUser()) {
						auditop = OAuthAuditOpeation.MOBILE_SIGN_UP_GRANT_TOKEN;
					}
					if(ticket.getPrimarySignInMode() != null) {
						idp = ticket.getPrimarySignInMode().getPrimaryMode();
					}
				}else if(com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal() != null) {
					org.json.JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
					if(atdetails.optBoolean("isSignup")) {
						auditop = OAuthAuditOpeation.MOBILE_SIGN_UP_GRANT_TOKEN;
					}
					if(atdetails.has("IDP")) {
						idp = atdetails.getInt("IDP");
					}
				}
				auditOAuth(oauthParams.getOAuthClientObject(), oauthBuild.getUserZid(),zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), null, oauthParams.getUserAgent(240), auditop, System.currentTimeMillis(), null, oauthParams.isClientPortal(), idp, ZIDType.getzidType(oauthBuild.getZidType()).isOrgZidType());
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
			}
			
		}
		// This runs only after the grant has been stored. Error returns above leave it in place.
		oauthParams.deleteGrantToken();
		return response;
	}
	
	/**
	 * Exchanges an authorization code for an access token and, for offline access, a refresh token.
	 */
	public static OAuthResponse generateAccessToken(OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException{
		OAuthAccessGrantType gtype = oauthParams.getGrantType();
		OAuthResponse response = new OAuthResponse();
		String deviceId = null;String tokenHash = null;String refTokenHash = null;String refreshToken = null;
		// Only the authorization_code grant type is handled here. Anything else, including null,
		// gets invalid_grant.
		if(gtype != null && gtype == OAuthAccessGrantType.authorization_code){
			String grntToken = oauthParams.getCode();
			if(!Util.isValid(grntToken)){
				response.setErrorMessage(invalid_code);
				return response;
			}
			OAuthGrantToken grnttoken = oauthParams.getOauthGrantToken();
			// The stored grant is looked up by the hash of the code, not the raw code. Scopes and
			// org info are fetched with it, because token generation reads both.
			tokenHash = getTokenHash(grntToken, false);
			if(grnttoken == null && tokenHash != null){
				grnttoken = OAuthResource.getOAuthGrantTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(),
						oauthParams.getClientId(), tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table())
						.addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET();
			}
			// A stored user zid of "-1" is treated like a missing grant and answered with
			// invalid_code.
			if(grnttoken != null && !"-1".equalsIgnoreCase(grnttoken.getUserZid())) {// No I18N
				if(grnttoken.getExpiryTime() > System.currentTimeMillis()) {
					
					// Grant info already on the request wins over the copy stored with the grant.
					OAuthGrantTokenInfo tokenInfo = oauthParams.getGrantTokenInfo().isValid()?oauthParams.getGrantTokenInfo():new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
					LogsThreadLocal.encryptAndSetUserInfo(grnttoken.getGrantToken(), grnttoken.getUserZid(), CSUtil.getZAIDFromZuid(grnttoken.getUserZid()));
					OAuthClient authClient = oauthParams.getOAuthClientObject();
					// The redirect URI must match the one stored with the grant exactly
					// (String.equals, case-sensitive). Self clients are exempt.
					if(!grnttoken.getRedirectUrl().equals(oauthParams.getRedirectUri()) && authClient.getClientType() != OAuthClientType.SELF_CLIENT.getType() ) {
						response.setErrorMessage(invalid_redirect_uri);
					}else {
						// Only offline grants get a refresh token, and only for clients whose zid
						// type is not 3.
						if(grnttoken.getAccessType() == OAuthAccessType.OFFLINE.getValue()  && oauthParams.getOAuthClientObject().getZidType()!=3) {// No I18N// No I18N
								refreshToken = generateRefreshToken(grnttoken, tokenInfo, oauthParams);
								refTokenHash = getTokenHash(refreshToken, false);
								// Device tracking for mobile clients is best effort. A failure is
								// logged, and the refresh token is still returned.
								if(authClient.getClientType() == OAuthClientType.MOBILE_APP.getType()|| authClient.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() ){// No I18N
									response.setInternalAppStatus(true);
									try{
										deviceId = tokenInfo.getDeviceId();
										OAuthDBUtil.addAccessedClientsToUserDevice(deviceId, oauthParams.getOAuthClientObject(), refTokenHash, grnttoken.getUserZid());
									}catch(Exception e){
										LOGGER.log(Level.WARNING, null, e);
									}
								}
								
								response.setRefreshToken(refreshToken);
						}
						String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
						// With no client property the lifetime is 3600000 ms, one hour. A
						// non-numeric property throws NumberFormatException out of this method.
						long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
						JSONObject tokenDetails = generateAccessToken(grnttoken,tokenInfo, refTokenHash,oauthParams,expiryTime);
						response.setAccessToken(tokenDetails.getString("access_token"));//No I18n
						// The access token and id token are removed from the map, so whatever
						// remains is passed on as extra claims. An empty map sets none.
						tokenDetails.remove("access_token");
						
						//To support OIDC
						if(tokenDetails.has("id_token")) {
							response.setJWT(tokenDetails.getString("id_token"));
							tokenDetails.remove("id_token");
						}
						if(tokenDetails.length() > 0) {
							response.setExtraClaims(tokenDetails);
						}
						
						// The approved scope list is returned only to external client types,
						// matching when it was recorded at grant time.
						if(tokenInfo.getScopes() != null && isExternalClinetType(authClient.getClientType())) {
							response.setScopeList(tokenInfo.getScopes());								
						}
													
						response.setTokenType(OAuthTokenType.Bearer);
						response.setDeviceId(deviceId);
						// The lifetime is narrowed to int, so a property above 2147483647 ms does
						// not keep its value.
						response.setExpires(Long.valueOf(expiryTime).intValue());
						
						// SSO mobile apps also record a mobile access grant once the tokens are
						// issued.
						if (oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType()) {//No I18N
							OAuthDBUtil.addMobileAccessGrant(null, grnttoken.getUserZid(), oauthParams.getOAuthClientObject().getClientZid(), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240));//No I18N
						}
						 
					}
				}else {
					LOGGER.log(Level.INFO,"Grant Expired ");//No I18N
					response.setErrorMessage(invalid_code);
				}
			}else{
				// A missing client object is answered with invalid_client rather than
				// invalid_code.
				if(oauthParams.getOAuthClientObject() == null){
					response.setErrorMessage(invalid_client);
				}else{
					response.setErrorMessage(invalid_code);
				}
			}
			//The grant code is single-use, so it is removed whatever the outcome.
			if(tokenHash != null){
				OAuthResource.getOAuthGrantTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthParams.getClientId(), tokenHash).DELETE();
			}
			
		}else{
			response.setErrorMessage(invalid_grant);
		}
		return response;
	}

	/**
	 * Exchanges a device token, valid for five minutes after creation, for an access token.
	 */
	public static OAuthResponse generateAccessToken(OAuthDeviceToken  deviceToken, OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException{

		OAuthResponse response = new OAuthResponse();
		String refreshToken = null;
		if(deviceToken != null ){
			// A token created at time T is accepted until T + 300000 ms. At that exact instant or
			// later it is rejected as invalid_code.
			if((deviceToken.getCreatedTime() + 300000L) > System.currentTimeMillis()){
				if(deviceToken.getAccessType() == OAuthAccessType.OFFLINE.getValue() && oauthParams.getOAuthClientObject().getZidType()!=3) {// No I18N// No I18N
					refreshToken = generateRefreshToken(deviceToken, oauthParams);
					// The internal app flag is true only for mobile and SSO mobile clients.
					response.setInternalAppStatus(oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.MOBILE_APP.getType()|| oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() );
					response.setRefreshToken(refreshToken);
				}
				String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
				long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
				JSONObject tokenDetails = generateAccessToken(deviceToken,refreshToken, oauthParams,expiryTime);
				response.setAccessToken(tokenDetails.getString("access_token"));//No I18n
				tokenDetails.remove("access_token");
				if(tokenDetails.has("id_token")) {
					response.setJWT(tokenDetails.getString("id_token"));
					tokenDetails.remove("id_token");
				}
				if(tokenDetails.length() > 0) {
					response.setExtraClaims(tokenDetails);
				}
				response.setTokenType(OAuthTokenType.Bearer);
				response.setExpires(Long.valueOf(expiryTime).intValue());
			}else {
				LOGGER.log(Level.INFO,"Grant Expired ");
				response.setErrorMessage(invalid_code);
			}
		}else{
				if(oauthParams.getOAuthClientObject() == null){
					response.setErrorMessage(invalid_client);
				}else{
					response.setErrorMessage(invalid_code);
				}
			}
		// The device token is deleted after every outcome, including expiry, so it can be redeemed
		// at most once.
		if(deviceToken != null){
			OAuthResource.getOAuthDeviceTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthParams.getClientId(), deviceToken.getDeviceToken()).DELETE();
		}
		
		return response;
	}
	
	

}
