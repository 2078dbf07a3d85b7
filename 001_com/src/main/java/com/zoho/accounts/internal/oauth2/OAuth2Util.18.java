package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthClientAccessIp;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.User;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.OAuthGrantTokenKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class OAuth2Util {
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
	
	/**
	 * Runs only when the client has at least one access IP range. Ranges whose start IP is invalid
	 * are dropped, and a missing end IP is passed as -1.
	 */
	public static void validateAndSetClientAccessIptoToken(OAuthToken token,OAuthClient client,String requestIp) throws IAMException{
		if(client.getClientAccessIpList() != null && client.getClientAccessIpCount() > 0) {
			List<ClientAccessIp> clientAccessIP = client.getClientAccessIpList();
			List<OAuthClientAccessIp> ipList = new ArrayList<OAuthClientAccessIp>();
			for(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp ip : clientAccessIP) {
				long fromIp = Util.isValid(ip.getFromIp()) ? IPUtil.IP_LONG(ip.getFromIp()) : -1L;
				if(fromIp == -1L) {
					continue;
				}
				long toIp = Util.isValid(ip.getToIp()) ? IPUtil.IP_LONG(ip.getToIp()) : -1L;
				OAuthClientAccessIp ipAllowed = new OAuthClientAccessIp(fromIp,toIp);
				ipList.add(ipAllowed);
			}
			// A null request IP skips the check, but the range list is still attached to the
			// token.
			if(requestIp != null && !OAuthTokenManager.isAllowedIpForClient(ipList, requestIp)) {
				LOGGER.log(Level.INFO, "Ip not allowed for CLient {0}",client.getClientId());
				throw new IAMException(IAMException.IAMErrorCode.Z101,"IP_NOT_ALLOWED");
			}
			token.setClientAccessIP(ipList);
		}
	}

	/**
	 * Returns the new grant token, or null when scopes is null or on any failure. Every exception,
	 * including the NO_PERMISSION and SCOPE_MISMATCH raised here, is caught below and only logged.
	 */
	public static String getGrantToken(User user,String[] scopes,long expiryLPeriod,OAuthClient client,HttpServletRequest request,String description){
		try {
			AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "API_ACCESS_ALLOWED").GET();
			if(pol != null && "true".equalsIgnoreCase(pol.getPolicyValue())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
			}
			List<ScopeDetails> scopeDetails = null;
			if(scopes == null)
			  return null;
			try {
			scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
			} catch (OAuthException e) {
				throw new ICRESTException(ICRESTErrorCode.SCOPE_MISMATCH);
			}
			addApprovedScopeToUser(user, client.getClientZid(), scopeDetails, request.getRemoteAddr(), request.getHeader("User-Agent"));
			List<OAuthRedirectURL> redirectUrls = client.getOAuthRedirectURLList();
			// Only the first registered redirect URL is stored. A client with none gets an empty
			// string.
			String redirecturl = "";
			if(redirectUrls != null && !redirectUrls.isEmpty()) {
				redirecturl = client.getOAuthRedirectURL(0).getRedirectUrl();	
			}
			description=description!=null?description: "";
			
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.Builder oauthBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.newBuilder()
                    .setUserZid(user.getZuid()).setRedirectUrl(redirecturl).setGrantType(OAuthAccessGrantType.authorization_code.name())
                    .setAccessType(OAuthAccessType.OFFLINE.getValue()).setExpiryTime(System.currentTimeMillis()+expiryLPeriod);
            if(Util.isValid(description)) {
            	OAuthGrantTokenInfo tokenInfo=new OAuthGrantTokenInfo();
				tokenInfo.setValue(OAuthGrantTokenKeys.DESCRIPTION,description);
				oauthBuild.setGrantTokenInfo(tokenInfo.toString());
            }
			for(ScopeDetails scope:scopeDetails){
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes.Builder tokenScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID()); 
				// A scope with the NONE bit set is stored with no allowed operations. ALL wins
				// over WRITE, and WRITE expands to every write operation rather than the requested
				// bits.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					}else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())){
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {																							
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());						
					}
				}
				oauthBuild.addOAuthGrantTokenScopes(tokenScope);
			}
			
			String spaceID = client.getParent().getOauthAppGroupId();
			OAuthResource.OAuthGrantTokenURI accessURI = OAuthResource.getOAuthGrantTokenURI(spaceID, client.getClientId());
			OAuthResource.OAuthGrantTokenURI resp = accessURI.POST(oauthBuild.build());
			auditOAuth(client,user.getZuid(),user.getZaid(),request.getRemoteAddr(),resp.getResourceInstance(),null,request.getHeader("User-Agent"),OAuthAuditOpeation.SELF_GRANT_TOKEN,System.currentTimeMillis(),null);
			return (String) accessURI.getAttribute("Token");	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while generation granttoken in ICREST format ",e);
		}

		return null;
	}
	
	public static String generateRefreshTokenForMigration(String clientId,String emailId,String ipAddress,String userAgent) throws ResourceException, OAuthException {
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId);
		if(user != null) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientId), clientId,false);
			// Migration refresh tokens are issued only to INTERNAL_EXTERNAL_PURPOSE_CLIENT
			// clients. An unknown user fails first with invalid_user.
			if(client != null && client.getClientType() == OAuthClientType.INTERNAL_EXTERNAL_PURPOSE_CLIENT.getType()) {
				return generateUserInternalRefreshToken(user, client, -1L, OAuthToken.ZIDType.USER,-1, null, null, ipAddress, userAgent,1,OAuthAuditOpeation.CROSS_DC_USER_MIGRATION_REFRESH_TOKEN);
			}else{
				throw new OAuthException(OAuthErrorCode.invalid_client);
			}
		}else {
			throw new OAuthException(OAuthErrorCode.invalid_user);
		}
	}

	public static OAuthResponse generateTokensforClientCredentials(OAuthParams oauthParams) throws OAuthException, ResourceException {
		List<ScopeDetails> scopedetails;

		// Any failure while resolving scopes is reported as invalid_scope, as is an empty scope
		// list.
		try {
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (Exception e) {
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		if(scopedetails != null && !scopedetails.isEmpty()) {
			String zuid = oauthParams.getOAuthClientObject().getZid();
			OAuthResponse oauthresp = generateAccessToken(scopedetails, zuid, oauthParams,oauthParams.getOrgInfoDetail(Long.parseLong(zuid)));
			// Approved scopes are recorded only after the access token is created, so a failed
			// token generation leaves the user's approvals unchanged.
			addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid), oauthParams.getOAuthClientObject().getClientZid(), scopedetails, oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240));
			return oauthresp;
		}
		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
	}
	
	/**
	 * Returns the first URL of the given type, or null.
	 */
	public static String getClientRedirectUrl(OAuthClient client,OAuthRedirectType type) {
		if(client != null) {
			List<OAuthRedirectURL> redirectUrlList = client.getOAuthRedirectURLList();
			if(redirectUrlList != null && redirectUrlList.size() > 0){
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : redirectUrlList) {
					if(url.getRedirectUrlType() == type.getValue()) {
							return url.getRedirectUrl();
						}
					}
				}
			}
		return null;	
	}
	/**
	 * Returns null when the client is null or has no redirect URLs, and an empty list when none
	 * match the type. Single-valued types return after the first match.
	 */
	public static List<String> getAllClientRedirectUrl(OAuthClient client,OAuthRedirectType type) {
		if(client != null) {
			List<OAuthRedirectURL> redirectUrlList = client.getOAuthRedirectURLList();
			if(redirectUrlList != null && redirectUrlList.size() > 0){
				List<String> urls = new ArrayList<String>();
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : redirectUrlList) {
					if(url.getRedirectUrlType() == type.getValue()) {
						if(type.multipleValuesPossible()) {
							urls.add(url.getRedirectUrl());
						}else {
							urls.add(url.getRedirectUrl());
							return urls;
						}
					}
				}
				return urls;
			}
		}
		return null;	
	}
	
	public static void sendMailForThresholdReach(String key,long count,String duration) {
		String info = "Hi<br><br>"+key+" has reached throttle limit for duration of "+duration+".<br> A total number of "+count+"<b> request created were unused by client.";
		Util.sendAlarm("Threshold reached for key "+key,info);
	}
	
	public static OAuthResponse generateAccessToken(List<ScopeDetails> scopes,String zuid, OAuthParams params,Map<String,RequestOAuthOrgInfo> multipleOrgDetails) throws OAuthException, ResourceException, IAMException {
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(zuid).setZidType(ZIDType.USER.getZidTypeAsInt());
		
		for(ScopeDetails scope:scopes){
			// One scope the user cannot access rejects the whole request with restricted_scope, so
			// a token is never issued with only part of the scopes.
			if(OAuthScope.isRequestedScopeAccessableToUser(zuid, scope.getScopeID(), scope.getOperationsAsInt(),scope.getScopeExposedType(),OAuthRequestType.EXTERNAL)) {
				OAuthAccessTokenScopes.Builder tokenScope = OAuthAccessTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID()); 
				// Same operation mapping as the grant token: NONE leaves operations unset, ALL
				// takes precedence over WRITE, and otherwise the requested bits are kept.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					}else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())){
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {																							
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());						
					}
				}
				accBuilder.addOAuthAccessTokenScopes(tokenScope);
			}else {
				throw new OAuthException(OAuthErrorCode.restricted_scope);
			}
		}
		
		if(multipleOrgDetails != null && !multipleOrgDetails.isEmpty()) {
			for(String serviceName : multipleOrgDetails.keySet()) {
				RequestOAuthOrgInfo requestOAuthOrgInfo = multipleOrgDetails.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				// Each service may carry at most one org. More than one is reported as
				// missing_org_info, and a service with no org configured as no_org.
				if(orgInfo.size() > 1) {
					throw new OAuthException(OAuthException.OAuthErrorCode.missing_org_info);
				}
				for(OAuthTokenOrgInfo info : orgInfo) {
					if(info.isNoOrgConfigured()) {
						throw new OAuthException(OAuthException.OAuthErrorCode.no_org);
					}
					OAuthAccessTokenOrgInfo.Builder RTObuilder = OAuthAccessTokenOrgInfo.newBuilder()
							.setZidtype(info.getZidType())
							.setZid(info.getZid())
							.setServiceName(info.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(RTObuilder);
				}
			}
		}

		OAuthResource.OAuthAccessTokenURI accessURI = OAuthResource.getOAuthAccessTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		OAuthResource.OAuthAccessTokenURI resp = accessURI.POST(accBuilder.build());
		String zaid=CSUtil.getZAIDFromZuid(zuid);
		auditOAuth(params.getOAuthClientObject(),zuid,zaid,params.getRemoteAddr(),resp.getResourceInstance(),null,params.getUserAgent(240),OAuthAuditOpeation.GENERATE_ACCESS_TOKEN,System.currentTimeMillis(),null,params.isClientPortal());
		String accessToken = (String) accessURI.getAttribute("Token");
		OAuthResponse response = new OAuthResponse();
		response.setAccessToken(accessToken);
		response.setScopeList(params.getScopeAsString());
		response.setTokenType(OAuthTokenType.Bearer);
		// The value is 3600000, one hour in milliseconds.
		response.setExpires(Long.valueOf(3600000L).intValue());
		return response;
	}

	public static String getJWTForHandshakeId(String key,String handshakeId,User user) throws NoSuchAlgorithmException, InvalidKeyException {
		JSONObject headerjob = new JSONObject();
		headerjob.put("alg", "HS256");
		headerjob.put("typ", "JWT");
		String ench = CodecUtil.BASE64_ENCODE(headerjob.toString().getBytes(), false);
		JSONObject body = new JSONObject();
		body.put("email",user.getContactEmail());
		body.put("email_verified",user.isConfirmed());
		body.put("iat",System.currentTimeMillis());
		// The token expires 120000 ms, two minutes, after issue. Both iat and exp are in
		// milliseconds.
		body.put("exp",System.currentTimeMillis()+ 2 * 60 * 1000);
		body.put("handshakeId",handshakeId);
		String encb = CodecUtil.BASE64_ENCODE(body.toString().getBytes(), false);
		String signPayLoad = ench+"."+encb;
		SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		byte[] digest = mac.doFinal(signPayLoad.getBytes());
		// The signature covers header.body and is URL-safe Base64 without padding, matching the
		// JWS compact form.
		String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		return ench+"."+encb+"."+sig;
	}
	
	/**
	 * The id must have exactly three dot-separated parts. Any other shape, an empty id, or an
	 * unverified id that fails the temp-token check ends in Z103.
	 */
	public static String getReducedhandshakeID(String handshakeId,boolean isverified) throws IAMException {
		if(Util.isValid(handshakeId)) {
			String[] hidsplit = handshakeId.split("\\.");
			if(hidsplit.length == 3) {
				// An unverified id is accepted only if it is a live actrefToken and its middle
				// part equals the current user's ZUID, compared case-insensitively. Another user's
				// id gives U107.
				if(!isverified && CSPersistenceAPIImpl.validateTempToken(handshakeId, AccountsConstants.TokenType.actrefToken.name()) != null) {
					if(IAMUtil.getCurrentUser().getZuid().equalsIgnoreCase(hidsplit[1])) {
						isverified=true;
					}else {
						throw new IAMException(IAMErrorCode.U107);
					}
				}
				if(isverified){
					try {
					// Only the third part is replaced by its SHA-1 hex. The first two parts are
					// kept as they are, so the user part can still be read.
					handshakeId = hidsplit[0]+"."+hidsplit[1]+"."+CodecUtil.sha1Hex(new String[]{hidsplit[2]});
					return handshakeId;
					}catch(Exception e) {
						if(e instanceof IAMException) {
							throw (IAMException)e;
						}
						LOGGER.log(Level.WARNING,"Exception while hashing handshakeid",e);
						throw new IAMException(IAMErrorCode.Z101);
					}
				}
			}
		}
		throw new IAMException(IAMErrorCode.Z103);
	}
	
	public static void isValidIPforOAuthAudit(String ipAddress) throws IAMException{
		// Enforced only when block.oauth.invalid.ips is configured as true. It defaults to false,
		// and then any address passes.
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("block.oauth.invalid.ips","false")) && !IAMUtil.isIP(ipAddress)) {
			throw new IAMException(IAMErrorCode.IP101);
		}
	}
	
	public static boolean isUserConsentRequired(OAuthClient client,Map<String,RequestOAuthOrgInfo> orgInfo) throws ResourceException, OAuthException {
		// Consent is skipped only for a client in the custom org space whose no-prompt property is
		// "true". In that case orgInfo must be non-null and every service must resolve to exactly
		// one configured org.
		if(client != null && client.getClientId().startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID()) && Boolean.parseBoolean(getClientPropertyValue(client, OAuthClientPropertiesConstants.NO_PROMPT_FOR_CLIENT.getOAuthClientProperty()))) {
			for(String serv : orgInfo.keySet()) {
				RequestOAuthOrgInfo orgDetails = orgInfo.get(serv);
				List<OAuthTokenOrgInfo> info = orgDetails.getOrgInfo();
				if(info.size() != 1) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				if(info.get(0).isNoOrgConfigured()) {
					throw new OAuthException(OAuthException.OAuthErrorCode.no_org);
				}
			}
			return false;
		}
		return true;
	}
}
