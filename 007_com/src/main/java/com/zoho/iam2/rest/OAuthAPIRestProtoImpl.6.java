package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/*
 * Handles OAuth REST operations: validating tokens, enhancing refresh token
 * scopes, and creating cross-org or cross-user invitations and OEmbed access tokens.
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI
{
    private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

	/**
	 * Resolves the org zid an access token acts for in the given service. A blank token gives
	 * U108, an unknown service gives S101, and every unresolved path ends in Z101 with a cause.
	 */
	public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException
	{
		String cause = null;
		String tokenHash = null;
		if(Util.isValid(oauthToken))
		{
			tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		try
		{
			Service service = null;
			if((service = Util.SERVICEAPI.getService(serviceName)) == null)
			{
				LOGGER.log(Level.WARNING,"NO such service {0}",serviceName);
				throw new IAMException(IAMException.IAMErrorCode.S101);
			}
			int appAccOrgType = service.getParentAppAccountOrgType();
			int serviceOrgType = service.getParentServiceOrgType();
			Criteria crt = null;
			// The config switch chooses whether org info is matched by org type (service org or
			// app account) or by service name.
			if((Boolean)AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))
			{
				crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE,Integer.valueOf(serviceOrgType)).or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE,Integer.valueOf(appAccOrgType)));
			}
			else
			{
				crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME,serviceName);
			}
			// The org-info sub-resource is fetched with the filter above, so the org-info count
			// reflects only rows for this service or its org types.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accesToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) (Object) OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash),"_@DOUBLE_SLASH@",tokenHash).addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(),crt).GET();
			if(accesToken != null)
			{
				long userZuid = Long.parseLong(accesToken.getUserZid());
				// Only exactly one org-info row matching the filter is trusted. Zero rows, or
				// several ambiguous ones, fall through to the token's own zid type and then to
				// membership lookups.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo orgInfo = accesToken.getOAuthAccessTokenOrgInfoCount()==1 ? accesToken.getOAuthAccessTokenOrgInfo(0):null;
				if(orgInfo!=null)
				{
					return orgInfo.getZid();
				}
				else if(accesToken.getZidType()!=OAuthToken.ZIDType.USER.getZidTypeAsInt())
				{
					// For a token not bound to a user, its zid is already the org's, so it is
					// returned as is.
					return accesToken.getUserZid();
				}
				else
				{
					// Service orgs are tried before app accounts. A user with several service orgs
					// and no default still falls through to the app-account check.
					if(service.isServiceOrgEnabled())
					{
						List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, userZuid);
						if(serviceorgDetails!=null)
						{
							if(serviceorgDetails.size() > 1)
							{
								ServiceOrg sOrg = Util.serviceOrgAPI.getDefaultServiceOrg(serviceOrgType, userZuid);
								if(sOrg!=null)
									return String.valueOf(sOrg.getZSOID());
							}
							else if(serviceorgDetails.size()==1)
							{
								return String.valueOf(serviceorgDetails.get(0).getZSOID());
							}
						}
					}

					if(service.isAppAccountEnabled())
					{
						List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(appAccOrgType, userZuid);
						if(appAccounts!=null)
						{
							if(appAccounts.size() > 1)
							{
								long zaaid = Util.appAccountVOAPI.getDefaultZaaid(appAccOrgType, userZuid, AccountsConstants.Environment.PRODUCTION.getasInt());
								// A result of -1 means there is no default production app account,
								// so resolution continues to the no_org cause.
								if(zaaid!=-1)
								{
									return String.valueOf(zaaid);
								}
							}
							else if(appAccounts.size()==1)
							{
								return String.valueOf(appAccounts.get(0).getZAAID());
							}
						}	
					}
				}
				// Reached only when no org could be resolved for a user-bound token.
				cause = OAuthException.OAuthErrorCode.no_org.name();
			}
			else
			{
				cause = "INVALID_OAUTHTOKEN";
			}
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting access token from db ", e);
            // IAMException is a ResourceException subtype, so the S101 thrown above for an unknown
            // service lands here. It is rethrown unchanged rather than turned into a Z101 cause.
            if (e instanceof IAMException)
            {
                throw (IAMException) e;
            }
			cause = Util.encode(e.getMessage());
		}
		// The token is masked before it is logged, so the raw hash never reaches the log.
		LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}", new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash)});
       throw new IAMException(IAMException.IAMErrorCode.Z101,cause);
	}

	/**
	 * Scopes are changed only for ticket sessions. Any other token type returns false with nothing
	 * changed.
	 */
	@Override
	public boolean enhanceUserInternalRefreshTokenScopes(String clientId,String refreshToken,String[] scopes,String serviceName,String ipAddress,String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		else if(IAMUtil.getCurrentTokenType()==IAMUtil.TokenType.TICKET)
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,refreshToken, false);
			if(token==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.OA107);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo orgInfo = null;
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
			int soidType=-1;
			// Only user-bound refresh tokens are handled here. Org-bound ones get Z101 and belong
			// to enhanceOrgInternalRefreshTokenScopes.
			if(token.getZidType()==OAuthToken.ZIDType.USER.getZidTypeAsInt())
			{
				boolean validToRefresh = false;
				// The token owner may always enhance their own token.
				if(token.getUserZid().equalsIgnoreCase(String.valueOf(user.getZUID())))
				{
					validToRefresh = true;
				}
				else if(token.getOAuthRefreshTokenOrgInfoCount()==1)
				{
					// Another user may enhance only when the client allows it and the token
					// carries exactly one org info. That user must also be authorized in that org.
					if(!"true".equalsIgnoreCase(OAuth2Util.getClientPropertyValue(clientId ,false, AccountsInternalConst.OAuthClientPropertiesConstants.INTERNAL_OTHER_USER_ENHANCE_SCOPE.getOAuthClientProperty())))
					{
						throw new IAMException(IAMException.IAMErrorCode.OA120);
					}
					orgInfo = token.getOAuthRefreshTokenOrgInfo(0);
					zidType = OAuthToken.ZIDType.getzidType(orgInfo.getZidtype());
					switch(zidType)
					{
						case APPACCOUNT:
							// The org type comes from the stored org info or is derived from its
							// service name, depending on the same config switch used for access
							// tokens.
							soidType = (Boolean)(AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))?orgInfo.getOrgType():IAMUtil.getAppAccountTypeByServiceName(orgInfo.getServiceName());
							break;
						case SERVICEORG:
							soidType = (Boolean)(AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))?orgInfo.getOrgType():IAMUtil.getServiceOrgType(orgInfo.getServiceName());
							break;
						default:
							throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
				else
				{
					// Several org-info rows leave the token unrefreshable, which ends in ACL01.
					validToRefresh = false;
					if(token.getOAuthRefreshTokenOrgInfoCount()>1)
					{
						LOGGER.log(Level.SEVERE,"Too many org info ",OAuthTokenManager.maskOAuthToken(token.getRefreshToken()));
					}
				}
				try
				{
					// A true result from the owner check is kept. Otherwise both an org info and
					// membership in that org are required.
					validToRefresh = validToRefresh ? validToRefresh : orgInfo != null && isUserAuthorized(zidType, soidType, Long.parseLong(orgInfo.getZid()), user.getZUID(),true);
					if(validToRefresh)
					{
						List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes,false);
						List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails,token.getOAuthRefreshTokenScopesList());
						// A null result means every requested scope is already on the token, so
						// nothing is written.
						if(missedScopes==null)
						{
							return true;
						}
						// Scopes are added under the token owner's zid, not under the caller's.
						return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes,null,null, Long.parseLong(token.getUserZid()), ipAddress, userAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
					}
				}
				catch(OAuthException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(e.getIAMErrorCode());
				}
				catch(NumberFormatException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				catch(ResourceException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101);	
			}
			// Reached only when the caller is neither the owner nor authorized in the token's org.
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		return false;
	}

    /**
     * The zid passed in must equal the token's zid, otherwise OA107 is thrown. The token must also
     * be org-bound, otherwise Z101. Unlike the user variant, an unauthorized caller gets false,
     * not ACL01.
     */
    @Override
    public boolean enhanceOrgInternalRefreshTokenScopes(String clientId, String refreshToken, int soidType, long zid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
    {
    	User user = IAMUtil.getCurrentUser();
    	if(user==null)
	{
		throw new IAMException(IAMException.IAMErrorCode.U101);
	}
    	else if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET)
    	{
    		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,refreshToken, false);
    		if (token != null && token.getUserZid().equalsIgnoreCase(String.valueOf(zid)))
    		{
    			OAuthToken.ZIDType	zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
    			if(zidType.isOrgZidType())
    			{
    				boolean validToRefresh = false;	
    				try
		    		{
    					validToRefresh = isUserAuthorized(zidType, soidType, Long.parseLong(token.getUserZid()), user.getZUID(),true);
    					if(!validToRefresh)
    					{
    						return false;
    					}
    					List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes,false);
						List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails,token.getOAuthRefreshTokenScopesList());
    					if(missedScopes==null)
    					{
    						return true;
    					}
    					return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes,null,null, Long.parseLong(token.getUserZid()), ipAddress, userAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
    				}
    				catch(OAuthException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw new IAMException(e.getIAMErrorCode());
    				}
    				catch(IAMException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw e;
    				}
    				catch(ResourceException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw new IAMException(IAMException.IAMErrorCode.Z101);
    				}
    			}
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
    		}
    		else
    		{
    			throw new IAMException(IAMException.IAMErrorCode.OA107);
    		}
    	}
    	return false;
    }

	/**
	 * Issues a refresh token for another user on behalf of the current user and mails that user.
	 * Targeting oneself gives A101 and non-ticket sessions give U107. The client must be of
	 * USER_INTERNAL type, otherwise invalid_client is mapped to an IAM code.
	 */
	public VOMap<String> generateCrossUserOAuthRefreshTokenbyTicket(String clientId, long zuid,String[] scopes, String serviceName,String handshakeId,String ipAddress,String userAgent) throws IAMException
    {
    	User invitedUser = IAMUtil.getCurrentUser();
    	if(invitedUser.getZUID() == zuid)
    	{
    		throw new IAMException(IAMException.IAMErrorCode.A101);
    	}
    	IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
    	if(tokenType==IAMUtil.TokenType.TICKET)
    	{
    		try
    		{
    			OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,false);
    			if(client==null || client.getClientType()!=AccountsInternalConst.OAuthConstants.OAuthClientType.USER_INTERNAL.getType())
    			{
    				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
    			}
				User user = Util.USERAPI.getUser(zuid);
    			String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user,client,-1l, OAuthToken.ZIDType.USER, 0, scopes,handshakeId,ipAddress,userAgent, 3,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN);
    			// The mail is sent only after the refresh token has been created.
    			OAuth2Util.sendMailForCrossOrg(refreshToken,handshakeId, invitedUser, user.getZUID(), serviceName, client, OAuthToken.ZIDType.USER, 0,-1L);
    			VOMap<String> tokenDetails = new VOMap<String>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;
    		}
    		catch(ResourceException e)
    		{
    			LOGGER.log(Level.SEVERE,"Exception while creating refreshtoken ",e);
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
    		}
    		catch(OAuthException e)
		{
    			LOGGER.log(Level.SEVERE,"Exception while creating refreshtoken ",e);
    			throw new IAMException(e.getIAMErrorCode());
    		}
    	}
    	throw new IAMException(IAMException.IAMErrorCode.U107);
 }

 	/**
 	 * The caller must be the same user as userZuid and must use an OAuth token. The client behind
 	 * that token must be flagged as OEmbed-configured, and the target client must be of
 	 * INTERNAL_OEMBED_CLIENT type. Every other path ends in U108.
 	 */
 	public String generateOEmbedAccessToken(String clientId, long userZuid, String[] scopes, String ipAddress, String userAgent) throws IAMException
 	{
 		User invitedUser = IAMUtil.getCurrentUser();
 		if(invitedUser.getZUID() == userZuid)
    	{
 			IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
 			if(tokenType==IAMUtil.TokenType.OAUTHTOKEN)
    		{
 				OAuthToken token = AccountsUtil.getCurrentOAuthToken();
 				if(token!=null)
    			{
 					String clientZid =token.getClientZID();
					try
	    			{
	    				String  oembedConfigured = OAuth2Util.getClientPropertyValue(clientZid,true,AccountsInternalConst.OAuthClientPropertiesConstants.OEMBED_CONFIGURED_CLIENT.getOAuthClientProperty());
	 					if ("true".equalsIgnoreCase(oembedConfigured))
	 					{
		 					OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
		 		    		if (client == null || client.getClientType()!=AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_OEMBED_CLIENT.getType())
		 		    		{
		 		    			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		 		    		}
		 		    		// Requested scopes are resolved only within the OEMBED scope type.
		 		    		List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false, AccountsInternalConst.ScopeType.OEMBED));
		 		    		return OAuthDBUtil.generateAccessToken(scopeDetails,IAMUtil.getCurrentUser(),client,null,ipAddress,userAgent,clientZid,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_OEMBED_ACCESS_TOKEN);
	 					}
	    			}
	    			catch(OAuthException e)
	    			{    				
	    				// An OAuthException without an IAM code is logged and reported as Z101.
	    				if(e.getIAMErrorCode()!=null)
	    				{
	    					throw new IAMException(e.getIAMErrorCode());
	    				}
	    				LOGGER.log(Level.WARNING,"OAuth Exception",e);
	    				throw new IAMException(IAMException.IAMErrorCode.Z101);
	    			}
	    			catch(ResourceException e)
	    			{
	    				LOGGER.log(Level.WARNING,"Resource Exception ",e);
	    				com.zoho.accounts.internal.util.Util.throwIAMException(e);
	    			}
    			}
 			}
 		}
 		throw new IAMException(IAMException.IAMErrorCode.U108);
 	}

	/**
	 * Operation 0 deletes the pending invitation digest and operation 1 resends its mail. Any
	 * other value, or a missing digest, does nothing. The result is always null.
	 */
	public String updateCrossOrgRequest(String clientId, String userZuid, String handshakeId, int operation, OAuthToken.ZIDType zidType, String ipAddress,String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		// A user cannot act on an invitation addressed to their own zuid.
		if(user==null || userZuid.equalsIgnoreCase(user.getZuid()))
		{
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(tokenType!=IAMUtil.TokenType.TICKET)
		{
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		String digestType = AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION.dbValue();
		SendMail.MailType mailType = SendMail.MailType.CROSS_ORG_INVITATION;
		// A USER zid type switches both the digest type and the mail template from cross-org to
		// cross-user.
		if(zidType==OAuthToken.ZIDType.USER)
		{
			digestType = AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION.dbValue();
			mailType = SendMail.MailType.CROSS_USER_INVITATION;
		}
		// The digest is keyed by the contacted zid, the invitation type, and the handshake id
		// stored in the EMAIL_ID column.
		Criteria crt = new Criteria(Accounts.RESOURCE.DIGEST.ZID,userZuid);
		crt.and(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,digestType));
		crt.and(new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID,handshakeId));
		try
		{
			AccountsProto.Account.Digest digest = Accounts.getDigestURI("system").getQueryString().setCriteria(crt).build().GET(); 
			if(digest!=null)
			{
				if(operation==0)
				{
					Accounts.getDigestURI("system",digest.getDigest()).addHeader("X-Ignore-Handler", "true").DELETE();		
				}
				else if(operation==1)
				{ 
					// The stored digest is encrypted. It is decrypted and then URL-encoded before
					// being placed in the link.
					String realdigest = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret",digest.getDigest(),true);
					String url = Util.getIAMURL()+"/oauth/crossorg/invitation?DIGEST="+Util.encode(realdigest)+"&zidType="+zidType.getZidTypeAsInt();
					JSONObject argsdata = new JSONObject(digest.getArgsData());
					JSONObject dataJSON = new JSONObject();
					User contactedUser = Util.USERAPI.getUser(Long.valueOf(userZuid).longValue());
					dataJSON.put("INVITED_DISPLAY_NAME", user.getDisplayName());
					dataJSON.put("CONTACTED_USER_NAME",contactedUser.getDisplayName());
					dataJSON.put("INVITED_CONTACT_EMAIL", user.getContactEmail());
					dataJSON.put("FROM_SER",Util.isValid(Util.getCurrentService().getDisplayName())?Util.getCurrentService().getDisplayName():Util.getCurrentService().getServiceName());
					Service service = Util.SERVICEAPI.getService(argsdata.getString("integrationService"));
					// The display name is preferred over the service name, with "AaaServer" used
					// when the integration service is unknown.
					String toService = service!=null?Util.isValid(service.getDisplayName())?service.getDisplayName():service.getServiceName():"AaaServer";
					dataJSON.put("TO_SER", toService);
					dataJSON.put("DIGEST_URL", url);
					dataJSON.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
					dataJSON.put("ABUSE_EMAIL", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@accounts.example"));
					SendMail sendMail = SendMail.getNewInstance(mailType,contactedUser.getContactEmail(),dataJSON);
					// The mail goes to the contacted user but uses the inviting user's language.
					sendMail.setLanguage(user.getLanguage());
					sendMail.send();
				}
			}
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Resource Exception ",e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception ",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		return null;
		
	}
}
