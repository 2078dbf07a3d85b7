/*
 * Validates OAuth access tokens whose holder is an app account or a service org rather than a
 * user, then builds the resulting OAuthToken. validateClient picks either the inherited client
 * checks or an org-client sanity check. validateTokenDetails loads the holder named by the token's
 * user ZID, requires it to exist and be enabled, and for non-internal clients requires a stored
 * access grant for that client. It keeps the ZID type and the loaded holder in fields that
 * constructOAuthToken reads, so it must run before constructOAuthToken.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgBasedTokenValidator extends DefaultOAuthTokenValidator
{
	public static final Logger LOGGER = Logger.getLogger(OrgBasedTokenValidator.class.getName());
	
	/**
	 * Set by validateTokenDetails and used by constructOAuthToken to choose which holder to
	 * attach.
	 */
	private OAuthToken.ZIDType zidType = null;
	private AppAccount appaccount;
	ServiceOrg sORG;
	boolean fetchScopesFromClient = false;
	boolean fetchScopesFromRefreshToken = false;
	public OrgBasedTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
		super(client);
	}

	@Override
	public void validateClient() throws IAMException, OAuthException
	{
		// Clients whose app group resolves, or portal clients, get the inherited validation; any
		// other client only gets the org-client sanity check.
		OAuthAppGroup group = OAuthAppGroup.valueByGroupID(client.getParent().getOauthAppGroupId(),true);
		if(group!=null|| isClientPortal){
			super.validateClient();
		}
		else
		{
			try 
			{
				OAuth2Util.checkOrgClientSanity(client);
			}
			catch (ResourceException e) 
			{
				// A resource failure during the sanity check is logged and reported as the generic
				// Z101 error.
				LOGGER.log(Level.SEVERE,"Exception while checking client sanity:  clientId {0} exception {1}",new Object[]{client.getClientId(),e});	
				throw new IAMException(IAMErrorCode.Z101);
			}
		}
	}

	@Override
	public void setLogsThreadLocal() {
		try {
			LogsThreadLocal.encryptAndSetUserInfo(accessToken.getAccessToken(), accessToken.getUserZid(), String.valueOf(getOAuthRefreshToken().getOrgType()));
			if (accessToken.getRefreshToken() != null){
				// A Base64 SHA-512 digest is 88 characters, so taking the first 40 is always in
				// range and ties log entries to the refresh token without logging the token
				// itself.
				String sessionId= CodecUtil.sha512UsingBase64(accessToken.getRefreshToken()).substring(0, 40);
				LogsThreadLocal.setRefreshTokenSessionId(sessionId);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception while setting logs thread local, zid {0}, exception {1}",new Object[] {accessToken.getUserZid(),e});	
		}

	}

	@Override
	public void validateTokenDetails() throws IAMException, OAuthException 
	{
		zidType = getZIDType();
		// The org type stored on the refresh token selects how the holder is looked up.
		int orgType = getOAuthRefreshToken().getOrgType();
		switch(zidType) 
		{
		case APPACCOUNT:
				long zaaid = Util.getLong(accessToken.getUserZid());
				appaccount = null;
				// Org type 0 or -1 means the legacy app account lookup, converted to the
				// AppAccount model; any other value is looked up under that org type.
				if(orgType == 0 || orgType == -1)
				{
					appaccount = ProtoToZliteUtil.toAppAccount(Util.getOldAppAccount(zaaid));
				}
				else
				{
					appaccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
				}
			if(appaccount == null)
			{
				throw new IAMException(IAMErrorCode.AA103);
			}
			if(!appaccount.isEnabled())
			{
				throw new IAMException(IAMErrorCode.AA111);
			}
			try 
			{
				// Internal clients skip the grant check. Other clients need an access grant for
				// this account and client. A missing grant and a failed lookup both end as
				// unauthorized_client.
				if(!clientType.getIsInternal())
				{
						AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant accessGrant = Accounts.getAccountOAuthAccessGrantURI(appaccount.getZaid(),appaccount.getZaaid(),orgType,client.getClientZid()).GET();
						if(accessGrant == null)
						{
							throw new OAuthException(OAuthErrorCode.unauthorized_client);
						}
				}
			}
			catch(ResourceException e) 
			{
				LOGGER.log(Level.SEVERE,"Exception while getting oauth access grant for client {0}, Zaaid {1}, exception {2}",new Object[]{client.getClientZid(),appaccount.getZaaid(),e});
				throw new OAuthException(OAuthErrorCode.unauthorized_client);
			}
			
			break;
		case SERVICEORG:
			sORG = null;
			long zsoid = Util.getLong(accessToken.getUserZid());
			// Only 0 is resolved here, through the run-as group's service org type, before the org
			// is fetched. A resolved value of 0 is then used for the fetch and the grant lookup.
			if(orgType == 0)
			{
				orgType = Util.serviceOrgAPI.getRunAsGroupServiceOrgType(zsoid);
			}
			
			sORG = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
			
			if(sORG == null)
			{
				throw new IAMException(IAMErrorCode.SORG108);
			}
			if(!sORG.isEnabled())
			{
				throw new IAMException(IAMErrorCode.SORG111);
			}
			try 
			{
				if(!clientType.getIsInternal())
				{
						// The grant path takes the org type in converted form and also passes the
						// raw org type.
						AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant grnt = AccountsInternal.getServiceOrgOAuthAccessGrantURI(com.zoho.iam2.rest.ServiceOrgUtil.getconvertedOrgType(orgType),zsoid,orgType,client.getClientZid()).GET();
						if(grnt == null)
						{
							throw new OAuthException(OAuthErrorCode.unauthorized_client);
						}
				}
			}
			catch(ResourceException e) 
			{
				 LOGGER.log(Level.SEVERE,"Exception while getting oauth access grant for client {0}, ZSOID {1}, exception {2}",new Object[]{client.getClientZid(),sORG.getZsoid(),e});
				 throw new OAuthException(OAuthErrorCode.unauthorized_client);
			}
			
			break;
		// Other ZID types pass without holder or grant checks.
		default:
			break;
		}
	}

	@Override
	public OAuthToken constructOAuthToken() throws IAMException, OAuthException 
	{
		// The org type is read again from the refresh token, so the token carries the stored
		// value, not the one resolved for service orgs above.
		int orgType = getOAuthRefreshToken().getOrgType();
		OAuthToken validatedToken = new OAuthToken(getZIDType(),accessToken.getUserZid(),client.getClientZid(),client.getClientId(),client.getClientName(),oauthToken,accessToken.getExpiryTime(),client.getClientType(),accessToken.getRefreshToken(),orgType,client.getCreatedTime());
		switch(zidType) 
		{
		case APPACCOUNT:
				validatedToken.setAppAccount(this.appaccount);
				break;
				
		case SERVICEORG:
				validatedToken.setServiceOrg(sORG);
				break;
			default:
				// Only app account and service org holders can produce a token; anything else is
				// rejected with Z101.
				throw new IAMException(IAMErrorCode.Z101,"Should not come here ");
		}
		// Tokens validated here are never subject to device verification restrictions.
		validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
		
		return validatedToken;
	}

	/**
	 * Intentionally empty: org-based tokens get no service-level checks beyond those above.
	 */
	@Override
	public void validateTokenForService() throws IAMException, OAuthException
	{
	}

}
