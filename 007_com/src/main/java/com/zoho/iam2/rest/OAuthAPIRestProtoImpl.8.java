package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthAgentAuditType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.validate.AbstractOAuthTokenValidator;
import com.zoho.accounts.internal.oauth2.validate.OAuthTokenValidatorHelper;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {
    private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

	private OAuthTokenForService validateOAuthTokenForServiceInternal(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean doAudit, boolean needProto) throws IAMException {
		// Delegate to the validator framework when the new validation flow is enabled
		if((boolean) AccountsConfiguration.getConfigurationTyped("new.token.validation.enabled", false)) {
			// None of the IP, user agent, device, scope, audit or proto arguments reach the
			// validator on this path, so the validator alone decides what is checked and audited
			// here.
			try {
				AbstractOAuthTokenValidator validator = OAuthTokenValidatorHelper.getValidator(clientZid, oauthToken, serviceName);
				validator.setLogsThreadLocal();
				validator.validateTokenForService();
				return validator.constructOAuthTokenForService();
			}catch(Exception e) {
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
				try {
					// The hash is computed here because the legacy hash computation below never
					// runs on this path. Only digests of the hash are logged, not the token
					// itself.
					String tokenHash = OAuth2Util.getTokenHash(oauthToken,false); 
					String sha512oauthToken = CodecUtil.sha512Hex(tokenHash);
					String md5oauthToken = CodecUtil.md5(tokenHash);
					LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},  Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
				}catch(Exception ex) {}
				// The mapping order matters. An IAMException passes through unchanged. For an
				// OAuthException, invalid_code becomes OA107, then a security error code is
				// preferred over the plain error code name. Anything else becomes Z101 with the
				// encoded message.
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMErrorCode.OA107);
					}else if(exp.getSecurityErrorCode()!=null) {
						throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
					}
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
			} 
		}
		Service service = null;

		String tokenHash = OAuth2Util.getTokenHash(oauthToken,true); 
		// This check sits outside the try block, so an unusable hash fails with OA107 without the
		// warning log or the exception mapping.
		if(!IAMUtil.isValid(tokenHash)) {
			throw new IAMException(IAMErrorCode.OA107);
		}
		OAuthClient client = null;
		try {
			OAuth2Util.isValidIPforOAuthAudit(ipaddress);

			if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
				throw new IAMException(IAMErrorCode.S101);
			}

			// The client zid is recorded before the fetch so that log context carries it even when
			// the fetch fails.
			LogsThreadLocal.setOAuthClientZID(clientZid);
			client = fetchOAuthToken(clientZid, tokenHash, serviceName);

			// Only the first access token on the returned client is read.
			OAuthAccessToken accTok = client.getOAuthAccessToken(0);
			OAuthTokenForService tokenForService =  getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true,  ipaddress, needScopeVO, needProto);
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(accTok.getZidType());
			// zaid stays null for non-USER zid types, and the audit below receives it that way.
			String zaid = null;
			if(zidType == OAuthToken.ZIDType.USER) {
				zaid = RestProtoUtil.getZAIDFromZUID(accTok.getUserZid());
			}
			if(doAudit) {
				OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), accTok.getUserZid(), zaid, ipaddress, tokenHash, accTok.getRefreshToken(), userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIADTE_ACCESS, zidType.isOrgZidType(), vMode, deviceId);
			}
			return tokenForService;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
			try {
				String sha512oauthToken = CodecUtil.sha512Hex(tokenHash);
				String md5oauthToken = CodecUtil.md5(tokenHash);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},  Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	@Override
	public OAuthToken validateAPIKey(String apiKey) throws IAMException {
		String tokenHash = OAuth2Util.getTokenHash(apiKey,false);
		if(!Util.isValid(tokenHash)) {
			throw new IAMException(IAMErrorCode.OA107);
		}
		OAuthClient client = null;
		try {
			client = OAuthKeyUtil.getOAuthApiClientDetails(tokenHash);
			OAuthApiToken apiToken = client.getOAuthApiToken(0);
			Long zid = IAMUtil.getLong(apiToken.getZid());
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(apiToken.getZidType());
			OAuthToken validatedToken = new OAuthToken(zidType, client.getOAuthApiToken(0).getZid(), client.getClientZid(), client.getClientId(), client.getClientName(), apiKey, -1l, client.getClientType(), null, apiToken.getOrgType(), client.getCreatedTime());
			validatedToken.setValidatedTime(System.currentTimeMillis());
			// There is no default branch. Any other zid type is returned without owner validation
			// and without user info in the log context.
			switch(zidType) {
				case USER:
					validatedToken = validateUser(validatedToken.getUserZID(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getUserZID(), validatedToken.getUser().getZOID()+"");
					break;
				case APPACCOUNT:
					validatedToken = validateAppAccount(zid, apiToken.getOrgType(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getAppAccount().getZaaid(), validatedToken.getAppAccount().getZOID()+"");
					break;
				case SERVICEORG:
					validatedToken = validateServiceOrg(zid, apiToken.getOrgType(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getServiceOrg().getZsoid(), validatedToken.getServiceOrg().getOrgType()+"");
					break;
			}
			LogsThreadLocal.setOAuthClientZID(validatedToken.getClientZID());
			// This only stamps the token. This method writes no audit record.
			validatedToken.setLastAuditedTime(System.currentTimeMillis());
			return validatedToken;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
			try {
				// Unlike the service-scoped paths, these digests are taken from the raw key and
				// not from its hash.
				String sha512oauthToken = CodecUtil.sha512Hex(apiKey);
				String md5oauthToken = CodecUtil.md5(apiKey);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1}, Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
		return validateAPIKeyForService(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, null);
	}

	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException {
		return validateAPIKeyForService(apiKey,clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, false);
	}

	/**
	 * This overload always audits and never builds the proto.
	 */
	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
		return validateAPIKeyForServiceInternal(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, true, false);
	}

	@Override
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName,
			String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
		return validateAPIKeyForServiceV1(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, false);
	}	

	/**
	 * The V1 entry points skip the audit, so calling these does not record a VALIDATE_API_TOKEN
	 * entry.
	 */
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean needProto) throws IAMException{
		return validateAPIKeyForServiceInternal(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, false, needProto);
	}

	/**
	 * This validates an API key against one service. For USER keys it also requires an enabled
	 * account in that service. Errors are mapped the same way as in
	 * validateOAuthTokenForServiceInternal.
	 */
	private OAuthTokenForService validateAPIKeyForServiceInternal(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean isAuditNeeded, boolean isProtoNeeded) throws IAMException{
		String tokenHash = OAuth2Util.getTokenHash(apiKey,true); 
		OAuthClient client = null;
		try {
			Service service = null;
			if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
				throw new IAMException(IAMErrorCode.S101);
			}
			LogsThreadLocal.setOAuthClientZID(clientZid);
			client = fetchAPIToken(clientZid, tokenHash, serviceName);
			OAuthApiToken token = client.getOAuthApiToken(0);
			OAuthTokenForService tokenForService = getServiceRelatedInfoFromAPIToken(tokenHash, token, service, true, needScopeVO, isProtoNeeded);
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
			String zaid = null;
			if(zidType == OAuthToken.ZIDType.USER) {
				// A non-numeric zid makes parseLong throw NumberFormatException, which the catch
				// turns into Z101 with its message.
				UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(token.getZid()), service.getServiceId());
				if(!ua.isEnabled()) {
					throw new IAMException(IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
				}
				zaid = RestProtoUtil.getZAIDFromZUID(token.getZid());
			}
			if(isAuditNeeded) {
				OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), token.getZid(), zaid, ipAddress, tokenHash, null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIDATE_API_TOKEN, zidType.isOrgZidType(), vMode, deviceId);
			}
			return tokenForService;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
			try {
				String sha512oauthToken = CodecUtil.sha512Hex(apiKey);
				String md5oauthToken = CodecUtil.md5(apiKey);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	/**
	 * If either argument is invalid, this returns false without a database lookup.
	 */
	public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
		if(IAMUtil.isValid(clientZid, jtiId)) {
			return OAuthDBUtil.isJTIValid(clientZid, jtiId);
		}
		return false;
	}

	public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode, String deviceId) throws IAMException {
		// zaid is resolved from zuid for every zid type here, unlike the token paths, which
		// resolve it only for USER.
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		OAuthToken.ZIDType zid_type = OAuthToken.ZIDType.getzidType(zidType);
		// Any audit type not listed below is audited as JWT_VALIDATE.
		OAuthAuditOpeation auditOp = OAuthAuditOpeation.JWT_VALIDATE;

		switch(auditType) {
		case custom_oauth_validate:
			auditOp = OAuthAuditOpeation.CUSTOM_OAUTH_TOKEN_VALIDATE;
			break;
			
		case child_parent_validate:
			auditOp = OAuthAuditOpeation.CHILD_PARENT_TOKEN_VALIDATE;
			break;
			
		case child_parent_api_key_validate:
			auditOp = OAuthAuditOpeation.CHILD_PARENT_API_KEY_VALIDATE;
			break;
		}
		OAuth2Util.auditOAuthValidate(serviceName, clientZid, clientType, zuid, zaid, ipaddress, jti_id, null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), auditOp, zid_type.isOrgZidType(), vMode, deviceId);
	}

	@Override 
	public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode) throws IAMException {
		auditServerLessValidates(serviceName, clientZid, clientType, zuid, jti_id, auditType, ipaddress, userAgent, zidType, vMode, null);
	}

	public String generateOrgSpecificUserOAuthRefreshToken(String clientId, long zuid, OAuthToken.ZIDType zidType, int soidType, long zid) throws IAMException {
		try {
			User user = IAMUtil.getCurrentUser();
			// Only a ticket-authenticated caller acting for its own zuid may mint this token. A
			// missing user, a different zuid or any other token type gives U110.
			if(user == null || user.getZUID() != zuid || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
				throw new IAMException(IAMErrorCode.U110);
			}
			// The final argument is false here and true in
			// generateInactiveRefreshTokenByExternalOAuthToken.
			isUserAuthorized(zidType, soidType, zid, zuid, false);
			return OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, null, null, null);
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		catch(OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
				throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
			}
			if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
				throw new IAMException(IAMErrorCode.U107);
			}
			// Other OAuth error codes are passed on by name as the IAMException code.
			throw new IAMException(e.getErrorCode().name(), e.getMessage());
		}

	}

	/**
	 * This issues an inactive refresh token for an EXTERNAL_ORG client on behalf of an org, paired
	 * with a short-lived handshake id that is returned alongside it. It needs a current user.
	 */
	public VOMap<String> generateInactiveRefreshTokenByExternalOAuthToken(String clientId, Long zid, int soidType, OAuthToken.ZIDType zidType, String[] scopes) throws IAMException {
		try {
			User user = IAMUtil.getCurrentUser();
			if(user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			// A missing client and a client of any other type both give OA105.
			if(!Util.isValid(client) || client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType()) {
				throw new IAMException(IAMErrorCode.OA105);
			}
			OAuth2Util.validateInactiveTokenRequest(client.getClientZid());
			// Only org zid types are accepted. This is checked before the authorization lookup.
			if(!zidType.isOrgZidType()) {
				throw new IAMException(IAMErrorCode.OA126);
			}
			isUserAuthorized(zidType, soidType, zid, user.getZUID(), true);
			
			// creating temporary token
			JSONObject jsonUserTempData = new JSONObject();
			jsonUserTempData.put("client_id",clientId); 
			
			
			// The temp token carries only the client id, and 300l is its lifetime argument. The
			// full handshake id goes back to the caller, while the refresh token is bound to the
			// reduced form below.
			String handshakeId = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(),user.getZaid(), user.getZuid(),jsonUserTempData.toString(), true,300l,AccountsConstants.TokenType.actrefToken.name());
			String reducedHandshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
			int tokenStatus = 5;
			String refreshToken = OAuth2Util.generateExternalOrgOAuthRefreshToken(client, zid+"",zidType,soidType,scopes,user.getZaid(),IAMUtil.getCurrentRequest().getRemoteAddr(),IAMUtil.getCurrentRequest().getHeader("User-Agent"), reducedHandshakeId, tokenStatus);
			
			VOMap<String> tokenDetails = new VOMap<>();
			tokenDetails.put("handshakeId", handshakeId);
			tokenDetails.put("refreshToken",refreshToken);
			// The status reported here is fixed text and is not read back from the created token.
			tokenDetails.put("token_status", "inactive");
			return tokenDetails;
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while creating inactive refreshtoken", e);
			throw e;
		}
		catch(OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception while creating inactive refreshtoken", e);
			// The exception's own IAM error code, when present, takes precedence over Z101.
			if(e.getIAMErrorCode() != null) {
				throw new IAMException(e.getIAMErrorCode());
			}
			throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
		}
		catch(ResourceException e) {
			LOGGER.log(Level.SEVERE,	"Exception while creating inactive apikey",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}

}
