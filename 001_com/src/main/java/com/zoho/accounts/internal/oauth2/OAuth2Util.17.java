package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class OAuth2Util 
{
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	public static boolean deleteOAuthTokens(String clientId,String clientType,long zid)
	{
		try
		{
			// A zid of -1, a missing client id or a missing type is rejected before any lookup. A
			// type other than OAUTH or APIKEY also ends in false.
			if(!Util.isValid(clientId)||(zid==-1)||!Util.isValid(clientType))
			{
				return false;
			}
			if(clientType.equals("OAUTH"))
			{
				OAuthRefreshToken[] tokens=OAuthResource.getOAuthRefreshTokenURI(getOAuthGroupForClientID(clientId), clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid+"")).build().GETS();
				boolean result = true;
				// Null means the lookup found nothing, and that counts as failure. The client is
				// read from the first token, since every token came from the same clientId query.
				if(tokens == null)
				{
					return false;
				}
				OAuthClient client=com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(tokens[0].getParent().getOauthAppGroupId(), tokens[0].getParent().getClientId(), false);
				// SSO mobile app tokens are removed together through checkAndDeleteSSOToken, and
				// this path reports true without a per-token result.
				if(client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
				{
					User u = com.adventnet.iam.internal.Util.USERAPI.getUser(zid);
					checkAndDeleteSSOToken(client, Arrays.asList(tokens), u, AccountsInternalConst.OAuthTokenRevokeReason.oauth_admin_revoke);
					return true;
				}
				for(OAuthRefreshToken token:tokens)
				{
					// The &= keeps deleting the remaining tokens after a failure, but any single
					// failure makes the overall result false.
					result &= deleteRefreshToken(client,token, AccountsInternalConst.OAuthTokenRevokeReason.oauth_admin_revoke);
				}
				return result;
			}
			else if(clientType.equals("APIKEY"))
			{
				return OAuthResource.getOAuthApiTokenURI(getOAuthGroupForAccessTokenHash(clientId),clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid+"")).build().DELETE();
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting the tokens",e);
		}
		return false;
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,String refreshToken,boolean isHashed, AccountsInternalConst.OAuthTokenRevokeReason revokeReason, boolean isclientportal)
	{
		try
		{
			// A raw token is hashed first. The validity check after it also covers a hash that
			// comes back empty or null.
			if(!isHashed)
			{
				refreshToken=getTokenHash(refreshToken,true);
			}
			if(!Util.isValid(refreshToken))
			{
				return false;
			}
			OAuthRefreshToken RTobj = null;
			// Without a client the token is looked up by hash alone. With a client the lookup is
			// scoped to that client's group.
			if(oauthclient==null)
			{
				RTobj=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshToken, true);
			}
			else
			{
				RTobj=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(getOAuthGroupForAccessTokenHash(refreshToken), oauthclient.getClientId(),refreshToken,true);
			}
			if(RTobj==null)
			{
				return false;
			}
			// A zaid is resolved only for non-org zid types; org tokens are audited with a null
			// zaid.
			String zaid = !ZIDType.getzidType(RTobj.getZidType()).isOrgZidType() ? CSUtil.getZAIDFromZuid(RTobj.getUserZid()) : null;
			return deleteRefreshToken(oauthclient, RTobj, revokeReason, zaid, isclientportal);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return false;
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,OAuthRefreshToken rtObj, AccountsInternalConst.OAuthTokenRevokeReason revokeReason)
	{
		try {
			String zaid = !ZIDType.getzidType(rtObj.getZidType()).isOrgZidType() ? CSUtil.getZAIDFromZuid(rtObj.getUserZid()) : null;
			return deleteRefreshToken(oauthclient, rtObj, revokeReason, zaid, false);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return false;
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,OAuthRefreshToken rtObj, AccountsInternalConst.OAuthTokenRevokeReason revokeReason, String zaid,boolean isclientportal)
	{
		boolean result= false;
		try {
			// The client is loaded from the token's parent when the caller has none, because the
			// audit below needs it.
			if(oauthclient==null)
			{
				oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(rtObj.getParent().getOauthAppGroupId(),rtObj.getParent().getClientId(),false);
			}
			OAuthRefreshTokenURI resultUri = OAuthResource.getOAuthRefreshTokenURI(rtObj.getParent().getOauthAppGroupId(), rtObj.getParent().getClientId(),rtObj.getRefreshToken());
			resultUri.addHeader(RESTConstants.HTTPHeader.AUDITING_DONE, "true");
			// Only mobile client migration sends this extra header on the delete.
			if(revokeReason == AccountsInternalConst.OAuthTokenRevokeReason.mobile_client_migration) {
				resultUri.addHeader("Disable-Access-Token-Clearance", "true");
			}
			// The audit is written only after a successful DELETE. If auditing then throws, the
			// method still returns true.
			result = resultUri.DELETE();
			if(result)
			{
				// Outside a request the IP falls back to "local" and the agent to "UNKNOWN".
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
				String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
				auditOAuth(oauthclient,rtObj.getUserZid(),zaid,ipAddress,rtObj.getRefreshToken(), revokeReason.getReason(),uAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH,System.currentTimeMillis(),null, isclientportal);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return result;
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String callbackUrl,boolean isActivated) throws Exception
	{
		return activateToken(request, refreshTokenHash, handshakeid, null, callbackUrl, isActivated, null);
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String mappedhid,String callbackUrl,boolean isActivated) throws Exception
	{
		return activateToken(request, refreshTokenHash, handshakeid, mappedhid, callbackUrl, isActivated, null);
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String mappedhid,String callbackUrl,boolean isActivated, String orgId) throws Exception
	{
		if(refreshTokenHash!=null)
		{
			OAuthRefreshToken token=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshTokenHash, true);
			// Only an inactive token is handled. A missing or already active token falls through
			// to invalid_code below.
			if(token!=null&&token.getIsActive()!=1)
			{
				OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(token.getParent().getOauthAppGroupId(),token.getParent().getClientId(),false);
				// The link is removed before the accept or reject branch, so it is gone in both
				// cases. mappedhid, when given, replaces the clientZid_handshakeid key.
				if(mappedhid != null)
				{
					deleteInternalTokenLink(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshTokenHash, mappedhid);
				}
				else
				{
					deleteInternalTokenLink(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshTokenHash, client.getClientZid()+"_"+handshakeid);
				}
				if(!isActivated)
				{
					deleteRefreshToken(client,token,AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
					if(callbackUrl!=null)
					{
						try
						{
							JSONObject jobj= new JSONObject();
							jobj.put("action", 1);
							jobj.put("status", 0);
							jobj.put("handshakeid",handshakeid);
							Map<String, String> headers = new HashMap<String, String>();
							headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
							headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
							headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
							headers.put("Z-UserAgent",IAMUtil.getUserAgent(request));
							CSUtil.connectAndPost(callbackUrl, "details="+jobj.toString(),request.getRemoteAddr(), headers);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception while sending the token status",e);
						}
					}
					// On rejection the callback result is only logged, and the method returns
					// false either way.
					return false;
				}
				else
				{
					OAuthRefreshToken.Builder refToken = OAuthRefreshToken.newBuilder().setIsActive(1);
					if(Util.isValid(orgId))
					{
						// When orgId is given it replaces the token's user zid, and the audit
						// below records orgId too.
						refToken.setUserZid(orgId);
					}
					OAuthResource.getOAuthRefreshTokenURI(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), refreshTokenHash).PUT(refToken.build());
					String userAgent = request.getHeader("User-Agent");
					if(AccountsInternalConst.OAuthConstants.OAuthClientType.isUserGrantAccessRequired(client.getClientType()))
					{
						OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(), client.getClientZid(), null, request.getRemoteAddr(), userAgent);
					}
					OAuth2Util.auditOAuth(client, Util.isValid(orgId) ? orgId : token.getUserZid(), IAMUtil.getCurrentUser().getZaid(), request.getRemoteAddr(), token.getRefreshToken(), null, userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.PROMPT_ACTIVATE_INTERNAL_TOKEN,System.currentTimeMillis(),null);
					if(callbackUrl!=null)
					{
						try
						{
							JSONObject jobj= new JSONObject();
							jobj.put("action", 1);
							jobj.put("status", 1);
							jobj.put("handshakeid",handshakeid);
							if(Util.isValid(orgId)) {
								jobj.put("orgId", orgId);
							}
							Map<String, String> headers = new HashMap<String, String>();
							headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth "+ SecurityUtil.sign());
							headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
							headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
							headers.put("Z-UserAgent",IAMUtil.getUserAgent(request));
							CSUtil.connectAndPost(callbackUrl,3000, "details="+jobj.toString(),request.getRemoteAddr(),headers);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception while sending the token status ",e);
							// The token is already set active when this runs, so false here means
							// only that the callback failed.
							return false;
						}
					}
					return true;
				}
			}
		}
		LOGGER.log(Level.INFO,"invalid refresh token ",refreshTokenHash);
		throw new OAuthException(OAuthErrorCode.invalid_code);
	}

	public static void deleteInternalTokenLink(String groupId,String clientId,String refreshToken,String internalToken)
	{
		try
		{
			OAuthResource.getOAuthInternalTokenURI(groupId, clientId, refreshToken, internalToken).DELETE();
		} 
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING, "Exception while deleting oauth internal token link",e);
		}
	}

	public static List<String> getAllowedClients(String clientZid, boolean isClientZid) throws ResourceException {
		if(clientZid != null) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientZid), clientZid, isClientZid);
			String value = getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_CLIENT_ZID.getOAuthClientProperty());
			if(value != null) {
				// The property holds comma-separated ids with no trimming. The list returned is a
				// new mutable copy, and null means the property is missing.
				return new ArrayList<String>(Arrays.asList(value.split(",")));
			}
		}
		return null;
	}

	public static List<String> getAllowedClients(OAuthClient client) throws ResourceException {
		if(client != null) {
			String value = getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_CLIENT_ZID.getOAuthClientProperty());
			if(value != null) {
				return new ArrayList<String>(Arrays.asList(value.split(",")));
			}
		}
		return null;
	}

	public static char getCheckSumChar(String vcodesplit,char location)
	{
		char[] characters=vcodesplit.toCharArray();
		int start=65;
		int end=90;
		int count = 0;
		for (char c:characters)
		{
			// Only the uppercase letters 'A' (65) to 'Z' (90) add to the sum; digits and lowercase
			// letters are skipped.
			if(c>=start&&c<=end)
			{
				count=count+(c-65);
			}
		}
		int checksum=count;
		// The location char is added as its raw code, not its offset from 'A'. Example: "AB1C"
		// with location 'U' (85) gives count 0+1+2=3, then (85+3)%26=10, so the result is 'K'.
		checksum=(location+checksum)%26;
		return (char)('A'+checksum);
	}

	public static DCLocation getDeviceCodeDCLocation(String vCode)throws OAuthException
	{
		// The code must split into exactly two parts on '-'. Only the first part carries the
		// location checksum.
		String[] vCodeSplit = vCode.split("-");
		if(vCodeSplit.length!=2)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		DCLocation location=getLocationFromCode(vCodeSplit[0]);
		if(location==null)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return location;
	}

	public static DCLocation getLocationFromCode(String code)
	{
		DCLocation presentLocation=DCLUtil.getPresentLocation();
		if(presentLocation==null)
		{
			presentLocation=DCLUtil.getParentLocation();
		}
		String dlocation=presentLocation.getDcOrdinal();
		dlocation=dlocation.toUpperCase();
		// The last char is the checksum and the rest is the payload, so code must be non-empty or
		// substring throws.
		String actualCode = code.substring(0, code.length() - 1);
		char locationmeta=code.charAt(code.length()-1);
		// The present location is tried first so the usual case needs no scan of the list. If
		// there is no present location, the parent location is used.
		if(locationmeta==getCheckSumChar(actualCode,dlocation.toUpperCase().charAt(0)))
		{
			return presentLocation;
		}
		else
		{
			Collection<DCLocation> locationlist=DCLUtil.getLocationList();
			// This is a reference check, so only the shared empty-list instance is skipped. Any
			// other empty collection just runs no iterations, and the method returns null.
			if(locationlist!=Collections.EMPTY_LIST)
			{
				for (DCLocation location:locationlist)
				{
					if(location==presentLocation)//ignoring present location as we have already verified that
					{
						continue;
					}
					String locString=location.getDcOrdinal();
					if(locationmeta==getCheckSumChar(actualCode,locString.toUpperCase().charAt(0)))
					{
						return location;
					}
				}
			}
		}
		return null;
	}

	public static String getInternalTokenMappedToHandshakeId(String handShakeId,OAuthClient client) throws OAuthException, ResourceException
	{
		MemCacheKey key=MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
		// The cache is tried first. On a miss the internal token resource is read, and if it is
		// absent the result is invalid_code.
		String refreshToken=MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,key);
		if(refreshToken==null)
		{
			OAuthInternalToken oit=OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "_@DOUBLE_SLASH@", handShakeId).GET();
			if(oit!=null)
			{
				return oit.getParent().getRefreshToken();
			}
			else
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);	
			}
		}
		else
		{
			return refreshToken;
		}
	}

	public static void sendMailForCrossOrg(String refreshToken,String handShakeId,User invitedUser,long userZuid,String serviceName,OAuthClient client, ZIDType zidType,int soidType, long zid) throws IAMException
	{
		try
		{
			User user=com.adventnet.iam.internal.Util.USERAPI.getUser(userZuid);
			// When the user is not found nothing is sent and no error is raised.
			if(user!=null)
			{
				String userEmail = user.getContactEmail();
				String digestType = AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION.dbValue();
				SendMail.MailType mailType=SendMail.MailType.CROSS_ORG_INVITATION;
				// The default is the cross-org invitation; a USER zid type switches both the
				// digest type and the mail to cross-user.
				if(zidType == ZIDType.USER) {
					digestType = AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION.dbValue();
					mailType =SendMail.MailType.CROSS_USER_INVITATION;
				}
				JSONObject argsdata = new JSONObject();
				argsdata.put("refreshToken", getTokenHash(refreshToken, false));
				argsdata.put("inviteduser", invitedUser.getZUID());
				argsdata.put("zidType", zidType.getZidTypeAsInt());
				argsdata.put("soidType",soidType);
				argsdata.put("orgId",zid);
				argsdata.put("client_zid", client.getClientZid());
				// Both the current service and the target service fall back to "AaaServer" when
				// they are not found.
				Service currentService=com.adventnet.iam.internal.Util.getCurrentService()!=null?com.adventnet.iam.internal.Util.getCurrentService():com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
				Service service=com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
				service=service!=null?service:com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
				argsdata.put("integrationService", service.getServiceName());
				Digest digestBuilder = AccountsProto.Account.Digest.newBuilder()
						.setZidType(mailType.getValue())
						.setZid(user.getZuid())
						.setServiceUrl(currentService.getServiceName())
						.setDigestType(digestType)
						.setArgsData(argsdata.toString())
						.setEmailId(handShakeId)
						.setExpiryTime(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)
						.build();
				DigestURI digestUri = Accounts.getDigestURI("system").POST(digestBuilder);
				String digest = digestUri.getResourceInstance();
				// The digest id from the POST is decrypted before it is URL-encoded into the
				// invitation link.
				digest = CryptoUtil.decrypt("iamsecret", digest);
				String url = com.adventnet.iam.internal.Util.getIAMURL() +"/oauth/crossorg/invitation?DIGEST="+Util.encode(digest)+"&zidType="+ zidType.getZidTypeAsInt();
				JSONObject dataJSON=new JSONObject();
				dataJSON.put("INVITED_DISPLAY_NAME",invitedUser.getDisplayName());
				dataJSON.put("CONTACTED_USER_NAME", user.getDisplayName());
				dataJSON.put("INVITED_CONTACT_EMAIL",invitedUser.getContactEmail());
				dataJSON.put("TO_SER",Util.isValid(service.getDisplayName())?service.getDisplayName():service.getServiceName());
				dataJSON.put("FROM_SER", Util.isValid(currentService.getDisplayName())?currentService.getDisplayName():currentService.getServiceName());
				dataJSON.put("DIGEST_URL", url);
				dataJSON.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images");
				dataJSON.put("ABUSE_EMAIL", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mailer.example"));
				dataJSON.put("HELP_LINK",getClientPropertyValue(client,AccountsInternalConst.OAuthClientPropertiesConstants.CROSS_ORG_HELP_LINK.getOAuthClientProperty()));
				SendMail sendMail = SendMail.getNewInstance(mailType, userEmail, dataJSON);
				sendMail.setLanguage(user.getLanguage());
				sendMail.send();
			}
		}
		catch(Exception e)
		{
			// An IAMException passes through unchanged; every other failure is logged and reported
			// as Z101.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			LOGGER.log(Level.SEVERE, "Exception while generating digest ",e);
			throw new IAMException(IAMErrorCode.Z101);
		}
	}
}
