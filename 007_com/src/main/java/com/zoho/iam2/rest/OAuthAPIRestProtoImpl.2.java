package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI
{
	private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

	@Override
	public OAuthToken validateOAuthTokenForCustomService(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData) throws IAMException
	{
		return validateOAuthTokenForCustomServiceV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken, customScopeData, true);
	}

	public OAuthToken validateOAuthTokenForCustomServiceV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData, boolean auditValidate) throws IAMException
	{
		try
		{
			// customScopeData must hold at least two dots, as in "svc.profile.READ": the first
			// part is the service, the last part is the operation, and everything between the
			// first and last dot is the scope. So "svc.a.b.READ" gives scope "a.b". With fewer
			// than two dots, substring throws, and that exception is not caught below.
			String[] scopeArr = customScopeData.split("\\.");
			String scopeName = customScopeData.substring(customScopeData.indexOf(".") + 1,customScopeData.lastIndexOf(".")); 
			List<String> scopeList = new ArrayList<String>(1); 
			scopeList.add(scopeName);
			// The single parsed scope is passed as both the user scope list and the org scope
			// list.
			OAuthToken oauthTokenObj = Util.oauthAPI.validateV1(oauthToken, scopeArr[0], scopeList, scopeList, OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length - 1]), ipaddress, userAgent, mdmToken,auditValidate);
			
			// The client and session are recorded for logging before any account or scope check,
			// so a rejection below is still logged against this token.
			LogsThreadLocal.setOAuthClientZID(oauthTokenObj.getClientZID());
			LogsThreadLocal.setRefreshTokenSessionId(oauthTokenObj.getSessionUniqueID());
			
			// Only user tokens must have an enabled account in the named service. Other holder
			// types skip this check.
			if(oauthTokenObj.getZIDType() == OAuthToken.ZIDType.USER) {
				Service service = Util.SERVICEAPI.getService(serviceName);
				UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(oauthTokenObj.getUserZID()), service.getServiceId());
				if(!ua.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
				}
			}
			{
				OAuthTokenForService childscopeData = getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
				oauthTokenObj.setOAuthScopeAndOrgInfo(childscopeData);
			}
			// This runs after the child scopes are set on the token, so the allowed-scope check
			// sees them.
			OAuthTokenManager.checkForAllowedScopes(oauthTokenObj, userScope, orgScope, ops);
			return oauthTokenObj;
		}
		catch(IAMSecurityException sqe)
		{
			// Security failures reach the caller as Z101, with the security error code as the
			// message.
			throw new IAMException(IAMException.IAMErrorCode.Z101, sqe.getErrorCode());
		}
	}
	
	public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException
	{
		// With no configured inherit list this is null, and the split below throws. The catch
		// turns that into INVALID_OAUTHSCOPE, as it does for any parse failure.
		String childScopes = AppConfiguration.getConfiguration(serviceName, "oauth.scope.inherit.allowed.scopes", null); //NO I18N
		try 
		{
			List<ScopeDetails> childScopedetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(childScopes.split(","), false)); //NO I18N
			Map<String,Object> scopeMap = new HashMap<String,Object>(childScopedetails.size());
			for(ScopeDetails sc : childScopedetails)
			{
				// Keys are lowercased, so scope names differing only in case collapse to one
				// entry, and the last one wins.
				scopeMap.put(sc.getScope().toLowerCase(),sc.getOperationsAsInt());
			}
			OAuthTokenForService serviceToken = new OAuthTokenForService();
			serviceToken.setScope(scopeMap);
			return serviceToken;

		}
		catch(Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
		}

	}

	public static OAuthResourceProto.OAuthAppGroup.OAuthClient fetchOAuthToken(String clientZid, String tokenHash, String serviceName) throws OAuthException, IAMException
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
		if(!Util.isValid(tokenHash))
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}
		
		//get all token details from resource for current accesstoken
		client = OAuth2Util.getOAuthClientDetails(clientZid, tokenHash, serviceName);
		if(client != null){
				// valid token has only one access token
			if(client.getOAuthAccessTokenList() == null || client.getOAuthAccessTokenList().isEmpty() || client.getOAuthAccessTokenList().size() > 1 || client.getOAuthAccessTokenList().get(0)==null)
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
			}
		}
		
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
		// An expiry of -1 means the token never expires.
		if(accTok != null && accTok.getExpiryTime() != -1 && accTok.getExpiryTime() < System.currentTimeMillis())
		{
			// Deleting the expired token is best effort. A failed delete is only logged, and the
			// token is rejected either way.
			try {
				OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while deleting auth token ",e);
			}
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		return client;
	}

	/**
	 * Builds the per-service view of a token: its accepted orgs, its scopes, and for user tokens
	 * the role string. Scope names are always lowercased. needScopeVO and needProto decide whether
	 * the two extra scope lists are built.
	 */
	private OAuthTokenForService getServiceRelatedInfoFromOAuthToken(String oauthToken, OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessToken, Service service, boolean toLog, String ipAddress,boolean needScopeVO,boolean needProto) throws IAMException
	{
		OAuthTokenForService serviceToken = new OAuthTokenForService();
		{
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo> acceptedOrgs = accessToken.getOAuthAccessTokenOrgInfoList();
			if (acceptedOrgs != null && !acceptedOrgs.isEmpty()) 
			{
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo org : acceptedOrgs)
				{
					serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(org.getZidtype()), org.getZid(), org.getOrgType());
				}
			}
		}

		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes> scopes = accessToken.getOAuthAccessTokenScopesList();
		Map<String, Object> scopeMap = new HashMap<String, Object>();
		List<OAuthScopeProto.OAuthScopePro> scopeProtoList = null;
		if(needProto)
			scopeProtoList = new ArrayList<>();
		List<OAuthScopeVO> scopeInfoList = null;
		if(needScopeVO)
			scopeInfoList = new ArrayList<OAuthScopeVO>();
		{
			for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes scp : scopes)
			{
				OAuthScope isc = OAuthScope.getOAuthScope(scp.getScopeId());
				// Scopes that are unknown or belong to another app are dropped. The one exception
				// is a request for the IAM service itself, which keeps internal OIDC scopes,
				// reported with the INTERNAL exposed type.
				if(isc==null || !isc.getAppName().equalsIgnoreCase(service.getServiceName())) {
					if(Util.getIAMServiceName().equalsIgnoreCase(service.getServiceName())) {
						//internal scopes
						AccountsInternalConst.OAuthConstants.OAuthInternalScope intScope = AccountsInternalConst.OAuthConstants.OAuthInternalScope.getInternalscope(scp.getScopeId());
						if(intScope != null && intScope.isOIDCScope()) {
							scopeMap.put(intScope.name().toLowerCase(), scp.getAllowedOperations());
							if(needScopeVO) {
								OAuthScopeVO scpInfo = new OAuthScopeVO(intScope.name().toLowerCase(), String.valueOf(scp.getAllowedOperations()), AccountsConstants.ScopeExposedType.INTERNAL.getScopeExposedType());
								scopeInfoList.add(scpInfo);
							}
							if(needProto)
							{
								OAuthScopeProto.OAuthScopePro.Builder scopeProto = OAuthScopeProto.OAuthScopePro.newBuilder();
								scopeProto.setScopeName(intScope.name().toLowerCase());
								scopeProto.setAllowedOperations(scp.getAllowedOperations());
								scopeProto.setScopeExposedType(AccountsConstants.ScopeExposedType.INTERNAL.getScopeExposedType());
								scopeProtoList.add(scopeProto.build());
							}
						}
					}
					continue;
				}
				scopeMap.put(isc.getScopeName().toLowerCase(), scp.getAllowedOperations());
				if(needScopeVO)
				{
					OAuthScopeVO scpInfo = new OAuthScopeVO(isc.getScopeName().toLowerCase(), String.valueOf(scp.getAllowedOperations()), isc.getScopeExposedType().getScopeExposedType());
					scopeInfoList.add(scpInfo);
				}
				if(needProto)
				{
					OAuthScopeProto.OAuthScopePro.Builder scopeProto = OAuthScopeProto.OAuthScopePro.newBuilder();
					scopeProto.setScopeName(isc.getScopeName().toLowerCase());
					scopeProto.setAllowedOperations(scp.getAllowedOperations());
					scopeProto.setScopeExposedType(isc.getScopeExposedType().getScopeExposedType());
					scopeProtoList.add(scopeProto.build());
				}
			}
		}
		// Empty results are left unset on the token rather than set as empty collections.
		if(scopeMap != null && !scopeMap.isEmpty())
		{
			serviceToken.setScope(scopeMap);
		}
		if(scopeInfoList != null && !scopeInfoList.isEmpty())
		{
			serviceToken.setScopeVO(scopeInfoList);
		}
		if(scopeProtoList != null && !scopeProtoList.isEmpty())
		{
			serviceToken.setScopeProto(scopeProtoList);
		}
		switch (OAuthToken.ZIDType.getzidType(accessToken.getZidType()))
		{
			case USER :
				User user = Util.USERAPI.getUserFromZUID(accessToken.getUserZid());
				UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
				// Users with status 12 skip both the account-enabled check and the allowed-service
				// check.
				if(user.getUserStatus() != 12 && (!ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(user, service))) {
					throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
				}
				// With no account, the role string starts empty.
				String rolestr = (ua!=null?Util.SERVICEAPI.getRoleNames(ua.getRoleIds()):"");
				rolestr=(rolestr==null?"":rolestr);
				if(user.isOrgAdmin())
				{
					rolestr = rolestr + ";OrgAdmin";
				}
				// This drops the leading separator when there were no service roles. For example,
				// "" becomes "OrgAdmin" rather than ";OrgAdmin", while "Admin" becomes
				// "Admin;OrgAdmin".
				rolestr = rolestr.startsWith(";")?rolestr.substring(1):rolestr;
				serviceToken.setRoleStr(rolestr);
				// Setting the user log info and queuing the service audit happen only when toLog
				// is set.
				if(toLog)
				{
					LogsThreadLocal.encryptAndSetUserInfo(oauthToken,user.getZuid(),String.valueOf(user.getZOID()));
					UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(),ipAddress);
				}
				break;
			default :
				break;
		}
		return serviceToken;
	}

	public static boolean isUserAuthorized(OAuthToken.ZIDType zidType, int soidType, long zid, long zuid, boolean isAdminCheckNeeded) throws IAMException, OAuthException
	{
		return isUserAuthorized(zidType, soidType, zid, zuid, isAdminCheckNeeded, false);
	}

	/**
	 * Only app account and service org holders are accepted. A missing or disabled org fails with
	 * AA103 or SORG108. Any other holder type fails with invalid_grant.
	 */
	public static boolean isUserAuthorized(OAuthToken.ZIDType zidType,int soidType, long zid, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException, OAuthException
	{		
		switch(zidType)
		{
			case APPACCOUNT:
				AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(soidType,zid);
				if(appAcc != null && appAcc.isEnabled())
				{
					return isUserAuthorized(null, appAcc, zuid, isAdminCheckNeeded, isCrossOrg);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
			case SERVICEORG:
				ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(soidType,zid);
				if(sOrg != null && sOrg.isEnabled())
				{
					return isUserAuthorized(sOrg, null, zuid, isAdminCheckNeeded, isCrossOrg);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG108);
				}
			default:
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
		}
	}

	/**
	 * This never returns false. Access is either granted with true or denied with ACL01, possibly
	 * after the parent org checks. For a cross-org request, the org must be exposed. Otherwise
	 * that branch is skipped, and ACL01 follows unless the other argument qualifies.
	 */
	public static boolean isUserAuthorized(ServiceOrg sOrg, AppAccount appAcc, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException
	{
		if( sOrg != null && ( !isCrossOrg || AccountsConstants.OrgExposedTypes.getOrgExposedTypes(sOrg.isExposed()).getIsExposed() ) )
		{
			ServiceOrgMember sOrgMember = Util.serviceOrgAPI.getMember(sOrg.getOrgType(), sOrg.getZSOID(), zuid);
			if(sOrgMember != null && sOrgMember.isActive())
			{
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(sOrgMember.isAdmin() || sOrgMember.isModerator())
				{
					return true;
				}
			}
			// A member who is missing, inactive or lacks the admin role may still be authorized
			// through the directory or the parent org.
			return isUserAuthorizedinParentOrg(sOrg.getDirectoryZaaid(), sOrg.getParentZaaid(), sOrg.getParentOrgType(), zuid, isAdminCheckNeeded);
		}
		else if( appAcc != null && ( !isCrossOrg || AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed()).getIsExposed() ) )
		{
			AccountMember accMember = Util.appAccountVOAPI.getMember(appAcc.getOrgType(), appAcc.getZAAID(), zuid);
			if(accMember != null && accMember.isActive())
			{
				// On a client server, any active member passes, even when an admin check is asked
				// for.
				if(ClientPortalUtil.isClientServer())
				{
					return true;
				}
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(isUserAuthorizedInAppAccount(appAcc.getAppName(), accMember))
				{
					return true;
				}
			}
			return isUserAuthorizedinParentOrg(appAcc.getDirectoryZaaid(), appAcc.getParentZaaid(), appAcc.getParentOrgType(), zuid, isAdminCheckNeeded);
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}

	/**
	 * The directory is tried before the parent. A value of -1 means there is none. If neither
	 * grants access, ACL01 is thrown.
	 */
	public static boolean isUserAuthorizedinParentOrg(long directoryZaaid, long parentZaaid, int parentOrgType, long zuid, boolean isAdminCheckNeeded) throws IAMException
	{
		if(directoryZaaid != -1)
		{
			AccountMember accMember = Util.appAccountVOAPI.getMember(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid, zuid);
			if(accMember != null && accMember.isActive())
			{
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(isUserAuthorizedInAppAccount(AccountsConstants.OrgType.DIRECTORY.getServiceName(), accMember))
				{
					return true;
				}
			}
		}
		if(parentZaaid != -1)
		{
			// A DEFAULT parent type is replaced by the actual type of the parent app account, when
			// that account can be found.
			if(parentOrgType == AccountsConstants.OrgType.DEFAULT.getType())
			{
				AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
				if(parentAA != null)
				{
					parentOrgType = parentAA.getOrgType();
				}
			}
			AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(parentOrgType, true, true, true);
			if(orgType != null)
			{
				// App-account parents are checked by member role. Service-org parents are checked
				// by the admin or moderator flag.
				if(orgType.isAppAccountType())
				{
					AccountMember accMember = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, zuid);
					if(accMember != null && accMember.isActive())
					{
						if(!isAdminCheckNeeded)
						{
							return true;
						}
						else if(isUserAuthorizedInAppAccount(orgType.getServiceName(), accMember))
						{
							return true;
						}
					}
				}
				else
				{
					ServiceOrgMember parentOrgMember = Util.serviceOrgAPI.getMember(parentOrgType, parentZaaid, zuid);
					if(parentOrgMember != null && parentOrgMember.isActive())
					{
						if(!isAdminCheckNeeded)
						{
							return true;
						}
						else if(parentOrgMember.isAdmin() || parentOrgMember.isModerator())
						{
							return true;
						}
					}
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.ACL01);
	}

	/**
	 * With no roles given, admin or moderator qualifies. Otherwise any listed role qualifies. One
	 * matching zarid is enough.
	 */
	public static boolean isUserAuthorizedInAppAccount(String serviceName, AccountMember accMember, int... roles)
	{
		if(accMember.getZarids() != null)
		{
			for(String zarid :  accMember.getZarids())
			{
				try
				{
					String roleType = ProtoUtil.getRoleType(serviceName, zarid);
					// A missing role type becomes -1.
					int roleTypeInt= (roleType != null? Integer.parseInt(roleType) : -1);
					if(roles.length > 0)
					{
						for(int role : roles)
						{
							if(roleTypeInt == role)
							{
								return true;
							}
						}
					}
					else
					{
						if(roleTypeInt == AppServiceMember.UserRole.ADMIN.getRoleInt() || roleTypeInt == AppServiceMember.UserRole.MODERATOR.getRoleInt())
						{
							return true;
						}
					}
				}
				catch (IAMException e)
				{
					// A zarid whose role cannot be read is skipped, and the remaining zarids are
					// still tried.
					LOGGER.log(Level.WARNING,"Exception while getting AccountMember role_type", e);
				}
			}
		}
		return false;
	}

	/**
	 * Returns on the first org where the user passes the cross-org admin check. ACL01 moves on to
	 * the next org, and any other error stops the search. If no org qualifies, including when
	 * there are no orgs at all, ACL01 is thrown.
	 */
	public static boolean checkForUserOrgs(OAuthToken.ZIDType zidType,int soidType, long zuid) throws IAMException, OAuthException
	{
		switch(zidType)
		{
		case APPACCOUNT:
			List<AppAccount> appAccnts = Util.appAccountVOAPI.getAppAccounts(soidType, zuid);
			if(appAccnts != null)
			{
				for(AppAccount appAccnt : appAccnts)
				{
					try
					{
						return isUserAuthorized(null, appAccnt, zuid, true, true);
					}
					catch(IAMException e)
					{
						if(e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01)
						{
							continue;
						}
						throw e;
					}
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		case SERVICEORG:
			List<ServiceOrg> sOrgs = Util.serviceOrgAPI.getServiceOrgs(soidType, zuid);
			if(sOrgs != null)
			{
				for(ServiceOrg sOrg : sOrgs)
				{
					try
					{
						return isUserAuthorized(sOrg, null, zuid, true, true);
					}
					catch(IAMException e)
					{
						if(e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01)
						{
							continue;
						}
						throw e;
					}
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		default:
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
		}
	}
	
	public String generateOrgOAuthRefreshToken(String clientId, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			// Only a signed-in user whose current token type is TICKET may create org refresh
			// tokens.
			if(user == null || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET)
			{
				throw new IAMException(IAMException.IAMErrorCode.U108);
			}
			long zuid = user.getZUID();
			// The current user must be an admin or moderator of the target org, or of its
			// directory or parent org. Otherwise ACL01 is thrown.
			isUserAuthorized(zidType, soidType, zid, zuid, true);
			return OAuth2Util.generateInternalOrgRefreshToken(clientId, String.valueOf(zid), zidType, soidType, scopes, user.getZaid(), ipAddress, userAgent);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception in creating org auth token.",e);
			if(e instanceof ResourceException)
			{
				// Resource errors are mapped to IAM errors by the shared util. OAuth errors keep
				// their IAM error code.
				com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException) e);
			}
			else if(e instanceof OAuthException)
			{
				throw new IAMException(((OAuthException) e).getIAMErrorCode());
			}
			throw new IAMException(e.getMessage());
		}
	}

}
