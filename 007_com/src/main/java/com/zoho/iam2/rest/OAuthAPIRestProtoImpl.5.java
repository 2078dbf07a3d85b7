package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthOrgVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;

/**
 * Serves the deprecated OAuth API through proto resources. Every public entry point reports
 * failure as an IAMException, so callers only ever see IAM error codes.
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {

	private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

	@Override
	public VOMap<String> generateUserOAuthRefreshTokenByOAuthToken(String clientId, long zuid, String[] scope,
			String handshakeId, String serviceName, String ip_address, String userAgentString) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		// Only an OAuth-token caller acting on its own ZUID may mint a user refresh token. A
		// ticket caller, or a zuid for someone else, gets U107.
		if (oauthTokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid) {
			try {
				OAuthToken entry = AccountsUtil.getCurrentOAuthToken();
				if (!Util.isValid(clientId)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// Apps can be allowed to generate the Refresh Token from Other Authentic
				// Clients too.
				if (entry.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
					// Callers that are not SSO mobile apps must appear in the target client's
					// allowed list. A null list counts as empty and is rejected with OA113.
					List<String> allowedClients = OAuth2Util.getAllowedClients(oauthClient);
					if (allowedClients == null || !allowedClients.contains(entry.getClientZID())) {
						throw new IAMException(IAMException.IAMErrorCode.OA113);
					}
				}
				boolean isMobile = false;
				// Either a handshake id or a verified mobile super token is required. With
				// neither, the request fails as unverified_device.
				if (handshakeId != null) {
					handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
				}
				else if(entry instanceof OAuthSuperToken && Util.oAuthInternalAPI.verifyMobileApp(null, null, ((OAuthSuperToken)entry).getClientID(), ((OAuthSuperToken)entry).getRefreshToken(), user.getZuid())) {
					isMobile = true;
				}
				else {
					throw new OAuthException(OAuthException.OAuthErrorCode.unverified_device);
				}
				// Token status 1 for a verified mobile app, 4 otherwise
				int status = isMobile ? 1 : 4;
				String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user, oauthClient, -1L, OAuthToken.ZIDType.USER, -1, scope, handshakeId, ip_address, userAgentString, status);
				VOMap<String> voToken = new VOMap<String>();
				voToken.put("refreshToken", refreshToken);
				// "true" is returned only for status 1, the verified mobile path. A
				// handshake-based token reports "false".
				voToken.put("status", status == 1 ? "true" : "false");
				return voToken;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception in creating user oauth token ",e);
				// If throwIAMException returns instead of throwing, control falls through to the
				// final return null.
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			} catch (OAuthException e) {
				LOGGER.log(Level.WARNING, "Exception in creating user oauth token ",e);
				if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
				} else if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
					throw new IAMException(IAMException.IAMErrorCode.U107);
				}
				// Any other OAuth error code is passed on by its enum name as the IAM error code.
				throw new IAMException(e.getErrorCode().name(), e.getMessage());
			}catch(JSONException je) {
				LOGGER.log(Level.WARNING, "Exception while creating json object",je);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
		// Reached only when throwIAMException returns without throwing.
		return null;
	}

	@Override
	public VOMap<String> generateOrgOAuthRefreshTokenByOAuthToken(String clientId, OAuthToken.ZIDType zidType, int orgtype,
			long orgId, String[] scope, String handshakeId, String serviceName, String ip_address,
			String userAgentString) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		// Unlike the user variant, this does not compare the caller's ZUID. Org access is checked
		// instead through isUserAuthorized below.
		if (oauthTokenType == IAMUtil.TokenType.OAUTHTOKEN) {
			try {
				OAuthToken entry = AccountsUtil.getCurrentOAuthToken();
				if (!Util.isValid(clientId)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// Apps can be allowed to generate the Refresh Token from Other Authentic
				// Clients too.
				if (entry.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
					List<String> allowedClients = OAuth2Util.getAllowedClients(oauthClient);
					if (allowedClients == null || !allowedClients.contains(entry.getClientZID())) {
						throw new IAMException(IAMException.IAMErrorCode.OA113);
					}
				}
				// Checking whether the user is authorized for the given org
				isUserAuthorized(zidType, orgtype, orgId, user.getZUID(),true);
				boolean isMobile = false;
				if (handshakeId != null) {
					handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
				}
				else if(entry instanceof OAuthSuperToken && Util.oAuthInternalAPI.verifyMobileApp(null, null, ((OAuthSuperToken)entry).getClientID(), ((OAuthSuperToken)entry).getRefreshToken(), user.getZuid())) {
					isMobile = true;
				}
				else {
					throw new OAuthException(OAuthException.OAuthErrorCode.unverified_device);
				}
				// Token status 1 for a verified mobile app, 4 otherwise
				int status = isMobile ? 1 : 4;
				String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(oauthClient, orgId + "", zidType,
						orgtype, scope, user.getZaid(), ip_address, userAgentString, handshakeId, status);
				VOMap<String> voToken = new VOMap<String>();
				voToken.put("refreshToken", refreshToken);
				voToken.put("status", status == 1 ? "true" : "false");
				return voToken;
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token. Params passed clientId {0}, zid {1}, orgType {2}, zidType {3}, exception {4}", new Object[] {clientId, orgId, orgtype, zidType.name(), e});
				// If throwIAMException returns, control falls to the generic rethrow at the end of
				// this block.
				if (e instanceof ResourceException) {
					com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException)e);
				}
				else if (e instanceof OAuthException) {
					if (((OAuthException)e).getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
						throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
					} else if (((OAuthException)e).getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
						throw new IAMException(IAMException.IAMErrorCode.U107);
					}
					throw new IAMException(((OAuthException)e).getErrorCode().name(), e.getMessage());
				}
				else if(e instanceof JSONException) {
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				throw new IAMException(e.getMessage());
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
	}
	
	/**
	 * Generates an org refresh token for another user through the current ticket and
	 * sends the cross org mail for it.
	 * 
	 * @param clientId       - client id
	 * @param zuid           - target user's id
	 * @param orgId          - org id, -1 to check only that the target user has orgs
	 * @param zidType        - id type
	 * @param orgtype        - org type to which the target user belongs
	 * @param scope          - oauth scope
	 * @param serviceName    - service name
	 * @param handshakeId    - handshake id
	 * @param ip_address     - ip address
	 * @param userAgentString- user agent string
	 * @return the refresh token for the given cross details
	 */
	@SuppressWarnings("unchecked")
	@Override
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid, long orgId,
			OAuthToken.ZIDType zidType, int orgtype, String[] scope, String serviceName, String handshakeId,
			String ip_address, String userAgentString) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// A ticket caller may not mint a cross-org token for itself, so a matching zuid gets A101.
		if(user.getZUID() == zuid) {
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		// Cross-org generation is accepted only from a ticket session. An OAuth token gets U107.
		if (oauthTokenType == IAMUtil.TokenType.TICKET) {
			try {
				// With orgId -1, the call only checks that the target has orgs of this type. The
				// token is then still generated with the org id "-1" (orgId + "").
				if (orgId != -1L) {
					isUserAuthorized(zidType, orgtype, orgId, zuid,true,true);
				} else {
					checkForUserOrgs(zidType, orgtype, zuid);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// Cross-org tokens are always created with status 3, unlike the 1 and 4 used by
				// the OAuth-token paths.
				String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(oauthClient, orgId + "", zidType,
						orgtype, scope, user.getZaid(), ip_address, userAgentString, handshakeId, 3);
				// The mail is sent only after the token exists. The reply has no "status" key.
				OAuth2Util.sendMailForCrossOrg(refreshToken, handshakeId, user, zuid, serviceName,
						oauthClient, zidType, orgtype, orgId);
				VOMap<String> voToken = new VOMap<>();
				voToken.put("refreshToken", refreshToken);
				return voToken;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token.",e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			} catch (OAuthException e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token.",e);
				if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
				} else if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
					throw new IAMException(IAMException.IAMErrorCode.U107);
				}
				throw new IAMException(e.getErrorCode().name(), e.getMessage());
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
		// Reached only when throwIAMException returns without throwing.
		return null;
	}
	
	/**
	 * Generates a cross org refresh token without a specific org id.
	 * 
	 * @param clientId       - client id
	 * @param zuid           - target user's id
	 * @param zidType        - id type
	 * @param orgtype        - org type to which the target user belongs
	 * @param scope          - oauth scope
	 * @param serviceName    - service name
	 * @param handshakeId    - handshake id
	 * @param ip_address     - ip address
	 * @param userAgentString- user agent string
	 * @return the refresh token for the given cross details
	 */
	@SuppressWarnings("unchecked")
	@Override
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid,
			OAuthToken.ZIDType zidType, int orgtype, String[] scope, String serviceName, String handshakeId, String ip_address,
			String userAgentString) throws IAMException {
		// Same as the full overload with orgId -1, so only the target's org membership is checked.
		return generateCrossOrgOAuthRefreshTokenbyTicket(clientId, zuid, -1L, zidType, orgtype, scope, serviceName,
				handshakeId, ip_address, userAgentString);
	}

	@Override
	public OAuthOrgVO getTokenOrgInfoForService(String oauthToken, String serviceName, boolean isApiKey, String ip_address, String user_agent) throws IAMException { // No I18N
		
		if(!Util.isValid(oauthToken)) {
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		// All lookups below use the hash. The raw token is not used past this point.
		String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
		
		String cause = null;
		try
		{
			Service service = Util.SERVICEAPI.getService(serviceName);
			if(service == null) {
				LOGGER.log(Level.WARNING,"NO such service {0}",new Object[] {serviceName});
				throw new IAMException(IAMException.IAMErrorCode.S101);
			}
			
			// -1 marks an org kind the service has not enabled.
			int sOrgType = service.isServiceOrgEnabled() ? service.getParentServiceOrgType() : -1;
			int appAccType = service.isAppAccountEnabled() ? service.getParentAppAccountOrgType() : -1;
			int orgType = -1;
			OAuthOrgVO.ORGModel model = OAuthOrgVO.ORGModel.NO_MODEL;
			//ORGs
			if(sOrgType != -1 && appAccType != -1) {
				model = OAuthOrgVO.ORGModel.MULTI;
			}
			else if(sOrgType != -1) {
				model = OAuthOrgVO.ORGModel.SORG;
				orgType = sOrgType;
			}
			else if(appAccType != -1) {
				orgType = appAccType;
				model = OAuthOrgVO.ORGModel.APPACC;
			}
			OAuthOrgVO oAuthOrgVO = null;
			OAuthResourceProto.OAuthAppGroup.OAuthClient oAuthClient = null;
			boolean isOrgOAuth = false;
			String userZuid = null;
			// API keys are read as API tokens with no org-info filter, so their org list comes
			// from the user or the token's own zid.
			if(isApiKey) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken oAuthToken = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@", tokenHash).getQueryString().build().GET(); // No I18N
				if(oAuthToken != null) {
					oAuthClient = OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), oAuthToken.getParent().getClientId()).getQueryString().build().GET();
					if(oAuthToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
						userZuid = oAuthToken.getZid();
						oAuthOrgVO = getUserOrgList(oAuthToken.getZid(), appAccType, sOrgType, model);
					}
					else {
						isOrgOAuth = true;
						oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthToken.getZidType()), oAuthToken.getZid(), null, null, null, null, model);
					}
				}
				else {
					cause = "INVALID_OAUTHTOKEN";
				}
			}
			else {
				Criteria crt = null;
				if(model == OAuthOrgVO.ORGModel.MULTI) {
					crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(sOrgType));
					crt = crt.or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(appAccType)));
				}
				else if(orgType != -1) {
					crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(orgType));
				}
				
				if(crt != null && !(boolean)AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false)) {
					crt.or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME, serviceName));
				}
				
				OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@", tokenHash); // No I18N
				// With NO_MODEL no criteria exist and no org info is requested. The org-info count
				// is then 0 and the user or org branch below is taken.
				if(crt != null) {
					accessTokenURI.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(), crt);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken oAuthAccessToken = accessTokenURI.GET();
				if(oAuthAccessToken != null) {
					oAuthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), oAuthAccessToken.getParent().getClientId(), false);
					// Only the first org-info row is used, so at most one org id is reported.
					if(oAuthAccessToken.getOAuthAccessTokenOrgInfoCount() > 0) {
						ArrayList<String> sorgids = new ArrayList<String>();
						sorgids.add(oAuthAccessToken.getOAuthAccessTokenOrgInfo(0).getZid());
						userZuid = oAuthAccessToken.getUserZid();
						// MULTI is narrowed by the zid type of that first row. If it is neither
						// APPACCOUNT nor SERVICEORG, the model stays MULTI, the switch default
						// leaves the VO null, and the call ends in Z101 with a null cause.
						if(model == OAuthOrgVO.ORGModel.MULTI) {
							OAuthToken.ZIDType orgInfoZidType = OAuthToken.ZIDType.getzidType(oAuthAccessToken.getOAuthAccessTokenOrgInfo(0).getZidtype());
							model = (orgInfoZidType == OAuthToken.ZIDType.APPACCOUNT ? OAuthOrgVO.ORGModel.APPACC : orgInfoZidType == OAuthToken.ZIDType.SERVICEORG ? OAuthOrgVO.ORGModel.SORG : model);
						}
						switch(model) {
							case APPACC :
								oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, null, null, sorgids, model);
								break;
							case SORG :
								oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, sorgids, null, null, model);
								break;
							default:
								break;
						}
					}
					else {
						// A user token without org info gets the user's full org list. An org
						// token gets only its zid and no org ids.
						if(oAuthAccessToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
							userZuid = oAuthAccessToken.getUserZid();
							oAuthOrgVO = getUserOrgList(oAuthAccessToken.getUserZid(), appAccType, sOrgType, model);
						}
						else {
							isOrgOAuth = true;
							oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, null, null, null, model);
						}
					}
					
				}
				else {
					cause = "INVALID_OAUTHTOKEN";
				}
			}
			
			// Only successful lookups are audited. oAuthClient is set on every path that produces
			// a VO.
			if(oAuthOrgVO != null) {
				OAuth2Util.auditOAuthValidate(serviceName, oAuthClient.getClientZid(), oAuthClient.getClientType(), userZuid, RestProtoUtil.getZAIDFromZUID(userZuid), ip_address, tokenHash, null, user_agent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_FOR_ORG_INFO, isOrgOAuth, null);
				return oAuthOrgVO;
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting access token from db {0}",new Object[] {e});
			// An IAMException raised above, such as S101, lands here when it is a
			// ResourceException. It is rethrown unchanged rather than turned into Z101.
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			cause = (Util.encode(e.getMessage()));
		}
		// Only the masked hash is logged.
		LOGGER.log(Level.WARNING,"CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}",new Object[] {cause,OAuthTokenManager.maskOAuthToken(tokenHash),serviceName,ip_address});
		// Reached for an unknown token, an unresolved MULTI model, or a resource failure. The
		// cause is carried as the message.
		throw new IAMException(IAMException.IAMErrorCode.Z101,cause);
	}

	/**
	 * The orgType parameter is the app account org type. Callers pass (zid, appAccType, sOrgType,
	 * model) in that order.
	 */
	public OAuthOrgVO getUserOrgList(String user_zuid, int orgType, int sOrgType, OAuthOrgVO.ORGModel model)  throws IAMException {
		
		// user_zuid must be numeric, or a NumberFormatException escapes.
		long zuid = Long.parseLong(user_zuid);
		// -1 stays when no default is found and is sent as the string "-1".
		long defSorgId = -1, defAppAccId = -1;
		ArrayList<String> sorgids = new ArrayList<String>(), appAccIds = new ArrayList<String>();
		OAuthOrgVO oAuthOrgVO = null;
		
		// A service with no org model reports the user alone, without any lookups.
		if(model == OAuthOrgVO.ORGModel.NO_MODEL) { // user based
			oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.USER, user_zuid, null, null, null, null, model);
			return oAuthOrgVO;
		}
		if(sOrgType != -1) {
			List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(sOrgType, zuid);
			if(serviceorgDetails != null) {
				ServiceOrg sOrg = Util.serviceOrgAPI.getDefaultServiceOrg(sOrgType, zuid);
				if(sOrg != null) {
					defSorgId = sOrg.getZSOID();
				}
				for(ServiceOrg sorg : serviceorgDetails) {
					sorgids.add(String.valueOf(sorg.getZSOID()));
				}
			}
		}
		
		if(orgType != -1) {
			List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
			if(appAccounts != null) {
				// The default app account is taken from the PRODUCTION environment. Only a
				// positive id replaces -1.
				long zaaid = Util.appAccountVOAPI.getDefaultZaaid(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
				if(zaaid > 0) {
					defAppAccId = zaaid;
				}
				for(AppAccount appacc : appAccounts) {
					appAccIds.add(String.valueOf(appacc.getZAAID()));
				}
			}
		}
		
		// MULTI fails only when both lists are empty. For example, 2 service orgs and 0 app
		// accounts passes, with an empty appAccIds and default "-1". SORG and APPACC each need
		// their own list non-empty.
		if(model == OAuthOrgVO.ORGModel.MULTI ? (appAccIds.isEmpty() && sorgids.isEmpty()) : (model == OAuthOrgVO.ORGModel.SORG ? sorgids.isEmpty() : (model == OAuthOrgVO.ORGModel.APPACC ? appAccIds.isEmpty() : false))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,OAuthException.OAuthErrorCode.no_org.name());
		}
		
		oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.USER, user_zuid, String.valueOf(defSorgId), sorgids, String.valueOf(defAppAccId), appAccIds, model);
		return oAuthOrgVO;
	}

}
