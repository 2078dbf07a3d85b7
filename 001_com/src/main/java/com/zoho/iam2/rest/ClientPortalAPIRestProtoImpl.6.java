package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException
	{
		// The id is mapped to the portal zaid before the client check.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			// Only admins with ROLE 1 are returned.
			AccountsProto.Account.CPortalAdmin[] cp = Accounts.getCPortalAdminURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CPORTALADMIN.ROLE,Integer.valueOf(1))).build().GETS();
			if(cp == null)
			{
				// Null, unlike an empty list, means no result. Any exception below also ends in
				// null.
				return null;
			}
			List<User> adminUsers = new ArrayList<>();
			for (AccountsProto.Account.CPortalAdmin admin : cp) 
			{
				adminUsers.add(Util.USERAPI.getUserFromZUID(admin.getZuid()));
			}
			return adminUsers;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while getting all admin users",e);
		}
		return null;
	}

	public boolean updateAccountName(String zaid, String dispalyName, String accName) throws IAMException
	{
		boolean isMigratedAccount = false;
		String zaaid = null;
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		// A zaid that differs from the one on the resolved account is an app-account id. The
		// update then goes to that app account under its parent zaid, and only the display name is
		// written, so accName is ignored on that path.
		if(!zaid.equals(account.getZaid()))
		{
			isMigratedAccount = true;
			zaaid = zaid;
			zaid = account.getZaid();
		}
		try
		{
			if(isMigratedAccount)
			{
				RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDisplayName(dispalyName).build());
			}
			else
			{
				RestProtoUtil.PUT(Accounts.getAccountURI(zaid),AccountsProto.Account.newBuilder().setDisplayName(dispalyName).setAccountName(accName).build());
			}
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portalaccount name",e);
			return false;
		}
	}

	public boolean deleteUser(String zaid, String zuid) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The user must exist in this account before it is closed.
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		try
		{
			return Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid),"","");
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return false;
	}

	public boolean changePolicyConfiguration(String zaid, String policyName, Object policyValue) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		for (AccountsInternalConst.AllowedPolicies ap : AccountsInternalConst.AllowedPolicies.values()) 
		{
			// The name must match an AllowedPolicies constant exactly, case included. A name that
			// matches none ends with A103.
			if(policyName.equals(ap.name()))
			{
				// The policy value is parsed as an Integer and must not exceed the enum's cap.
				// With a cap of 5, "3" is stored as "3" and "7" is rejected with CP101. A value
				// that is not numeric throws NumberFormatException from Integer.valueOf.
				if(Integer.valueOf(policyValue.toString()) <= ap.getValue())
				{
					try
					{
						Accounts.getPolicyURI(zaid, policyName).POSTONPUT(AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue.toString()).build());
						return true;
					}
					catch (ResourceException e) 
					{
						LOGGER.log(Level.SEVERE,"Exception while adding policy ",e);
						throw new IAMException(IAMException.IAMErrorCode.Z101,e);
					}
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.CP101);
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.A103);
	}
	
	public boolean updateDefaultScopesToClient(String clientId, String[] scopes) throws IAMException 
	{
		// An invalid clientId returns false without an exception.
		if(Util.isValid(clientId))
		{
			String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			try 
			{
				List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
				// Every current scope of the client is removed before the new set is posted. Scope
				// details are resolved first, so an unresolvable scope list fails before anything
				// is deleted. A failure inside the loop leaves only the scopes posted so far.
				OAuthResource.getOAuthClientScopesURI(zaid,clientId).DELETE();
				for (OAuthScopeDetails sc : scopeDetails) 
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().setScopeId(sc.getGroupID()).setAllowedOperations(sc.getOperationsAsInt()).setScopeType(sc.getScopeType() ).build();
					OAuthResource.getOAuthClientScopesURI(zaid,clientId, scope.getScopeId()).POST(scope);
				}
				return true;
			}
			catch (Exception e) 
			{
				if(e instanceof OAuthException)
				{
					throw new IAMException(IAMException.IAMErrorCode.OA102,e);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,e);
				}
			}
		}
		return false;
	}
	
	public boolean deleteUsers(String zaid, String[] emailormobiles) throws IAMException 
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// More than 500 entries are rejected before any user is touched. Exactly 500 is allowed.
		if(emailormobiles.length > 500)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		User user = null;
		try
		{
			for (String emailormobile : emailormobiles) 
			{
				user = Util.clientPortalAPI.getUser(zaid,emailormobile);
				if(user ==null)
				{
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}
				// Each user gets status 2 first and is then deleted with the close-account
				// migration-mode header. An unknown address stops the loop, but users already
				// handled stay changed.
				RestProtoUtil.PUT(Accounts.getUserURI(zaid,user.getZuid()),AccountsProto.Account.User.newBuilder().setUserStatus(2).build());
				Accounts.UserURI uuri = Accounts.getUserURI(zaid,user.getZuid());
				uuri.addHeader(AccountsConstants.Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
				RestProtoUtil.DELETE(uuri);
			}
			return true;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		
		return false;
	}
	
	public boolean updateJSDomain(String clientId, String[] jsDomains) throws IAMException 
	{
		if(Util.isValid(clientId))
		{
			try 
			{
				String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
				if(!ClientPortalUtil.isClientAccount(zaid))
				{
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client =  Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				if(client != null && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isJSBased() )
				{
					// All JavaScript domains are removed, then each is re-added under a key
					// computed by computeAutoPermaLink. Because the write is POSTONPUT, two
					// domains with the same key end up as one entry.
					OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(),client.getClientId()).DELETE();
					for (String domain : jsDomains) 
					{
						OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(),client.getClientId(),AccountsUtil.computeAutoPermaLink(domain)).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(domain).build());
					}
					return true;
				}
			} 
			catch (ResourceException e)
			{
				LOGGER.log(Level.WARNING,"Exception while updating js domains",e);
				// Only ResourceException is converted here. The O101 IAMException thrown above
				// passes through unchanged.
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
			}
		}
		return false;
	}
	
	public ISCTicket validateAndGetAsISCTicket(String zaid, String authtoken) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid,"_@DOUBLE_SLASH@",authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		if(authToken == null)
		{
			return null;
		}
		// Only tokens whose type equals the authtoken type, ignoring case, produce a ticket. Every
		// other type gives null.
		if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType()))
		{
			List<ISCScope> iscScopeIdList = new ArrayList<ISCScope>();
			if(authToken.getAuthTokenScopeCount() > 0 &&  authToken.getAuthTokenScopeList() !=null)
			{
				List<AccountsProto.Account.User.AuthToken.AuthTokenScope>  scopes = authToken.getAuthTokenScopeList();
				for (AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes)
				{
					int scopeID = IAMUtil.getInt(String.valueOf(iscs.getScopeId()));
					iscScopeIdList.add(CSPersistenceAPIImpl.getISCScope(scopeID));
				}
			}
			
			// The ticket belongs to the token's owning user and carries the scopes collected
			// above.
			return new ISCTicket(IAMUtil.getLong(authToken.getParent().getZuid()),authtoken,null,-1L,"false",iscScopeIdList,null);
		}
		return null;
	}

	public boolean isClientPortal(String zid) throws IAMException 
	{
		// Only callable with no current user set. Any request with a user context is rejected with
		// CP105.
		if(IAMUtil.getCurrentUser() != null)
		{
			throw new IAMException(IAMException.IAMErrorCode.CP105);
		}

		try
		{
			return RestProtoUtil.getPortalZAIDFromZAAID(zid) != null;
		}
		catch(ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	public String getZAIDfromZAAID(String zaaid) throws IAMException
	{
		String zaid = null;
		// An invalid zaaid returns null without a lookup.
		if(Util.isValid(zaaid))
		{
			zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		}
		return zaid;
	}

	@Override
	public String createPortal(int orgType, String zaid, String screenName, String displayName) throws IAMException 
	{
		return createPortal(orgType,null,zaid,screenName,displayName);
	}

	@Override
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName) throws IAMException 
	{
		return createPortal(orgType,zsoidOrZaaid,zaid,screenName,displayName,null);
	}
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName,String adminEmailAddress) throws IAMException
	{
		return createPortal(orgType,zsoidOrZaaid,zaid,screenName,displayName,adminEmailAddress,false);
	}
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName,String adminEmailAddress,boolean isOldModelPortalCreation) throws IAMException
	{
		String portalId = null;
		// In the old model the new CLIENT account's zaid is the portal id. Otherwise the portal id
		// is a new app account created under the client account.
		if(isOldModelPortalCreation)
		{
			portalId = RestProtoUtil.POST(Accounts.getAccountURI(),AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
			ClientPortalUtil.setCurrentZAID(portalId);
		}
		else
		{
			if(!Util.isValid(zaid))
			{
				zaid = RestProtoUtil.POST(Accounts.getAccountURI(),AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
			}
			else
			{
				// When the given id belongs to an app account, its parent zaid is used. Any other
				// value is kept as it is.
				String newZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
				zaid = Util.isValid(newZaid) ? newZaid : zaid;
			}
			
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			ClientPortalUtil.setCurrentZAID(zaid);
			User user = IAMUtil.getCurrentUser();
			AppAccount appAccount = new AppAccount();
			// The zaid must be numeric, or Long.parseLong throws NumberFormatException.
			appAccount.setZOID(Long.parseLong(zaid));
			appAccount.setOrgType(orgType);
			appAccount.setOrgName(displayName);
			appAccount.setScreenName(screenName);
			if(Util.isValid(user))
			{
				appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
			}
			AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
			long zaaid = appAccPor.addAppAccount(orgType, appAccount);
			ClientPortalUtil.setCurrentZAAID(String.valueOf(zaaid));
			portalId = String.valueOf(zaaid);
		}
		// Failures in the portal mapping and the admin email are only logged. The portal id is
		// still returned, so callers cannot tell that either step failed.
		try
		{
			if(Util.isValid(zsoidOrZaaid))
			{
				ClientPortalUtil.addPortalMapping(orgType,zsoidOrZaaid, portalId);
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error while storing portal mapping for orgtype: " + orgType + " zsoidOrZaaid: " + zsoidOrZaaid, e);
		}
		if(Util.isValid(adminEmailAddress))
		{
			try
			{
				boolean isAdminEmailUpdated = addClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.ADMIN_EMAILID.getConfigName(), adminEmailAddress);
				LOGGER.log(Level.INFO, "Admin email {0} result {1} for portalId {2}", new Object[]{adminEmailAddress,isAdminEmailUpdated,portalId});
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Error while storing portal admin.emailId " + adminEmailAddress,e);
			}
		}
		return portalId;
	}

	public String adduser(int orgType, String zaaid,String roleName,String emailId ,String password, String firstName, String lastName,String displayName, String country, String language,String timezone, String ipAddress, String referrer, String userAgent,TemplateMessageProto.TemplateMessage tm,boolean sendMail) throws IAMException 
	{
		if(!Util.isValid(zaaid))
		{
			return null;
		}
		boolean isMigratedAcc = false;
		String zuid = null;
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);

		if(!Util.isValid(appName))
		{
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}",new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		// Without a role, the "User" role is used.
		if(!Util.isValid(roleName))
		{
			roleName= "User";
		}
		String zarid = ProtoUtil.getZarid(appName,roleName,false);
		if(zarid == null)
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		// A non-null parent zaid marks zaaid as an app account. Without one, zaaid is passed on as
		// the account id itself.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		if(!isMigratedAcc)
		{
			zuid = addUser(zaaid,emailId,password,firstName,lastName,displayName,country,language,timezone,ipAddress,referrer,userAgent,false);
			if(sendMail)
			{
				ClientPortalUtil.sendInvitationMail(emailId,zaaid,zuid,appName,tm,-1,null,null,null);
			}
			return zuid;
		}
		else
		{
			if(null != zaid && !ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			if(!IAMUtil.isValidEmailId(emailId))
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid,"_@DOUBLE_SLASH@",emailId));
			if(emailObj !=null)
			{
				// An existing user with this email under the parent account is reused instead of a
				// new user being added.
				zuid = emailObj.getParent().getZuid();
			}
			if(zuid == null)
			{
				zuid = addUser(zaaid,emailId,password,firstName,lastName,displayName,country,language,timezone,ipAddress,referrer,userAgent,false);
			}

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid , "add.users.appaccount"));
			// Membership is added only when the account configuration value is exactly "true".
			if(conf!=null && "true".equals(conf.getConfigValue()))
			{
				Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
			}
			if(sendMail)
			{
				// Only on this path does the invitation carry the parent zaid, orgType, zaaid and
				// role id. The other path passes zaaid and -1.
				ClientPortalUtil.sendInvitationMail(emailId,zaid,zuid,appName,tm,orgType,zaaid,zarid,null);
			}
			return zuid;
		}
	}

	public String adduser(int orgType, String zaaid,String roleName,String phoneNumber,String countryCode, String firstName, String lastName,String language, String message) throws IAMException 
	{
		if(!Util.isValid(zaaid))
			return null;

		int serviceType = -1;
		String appName = null;
		// A result of -1 means the orgType has no service mapping.
		serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);

		if(serviceType == -1)
			throw new IAMException(IAMException.IAMErrorCode.AA115); 

		appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType,true,true );
		boolean isMigratedAcc = false;
		String zuid = null;
		User user=null;
		if(!Util.isValid(roleName))
		{
			roleName= "User";
		}

		String zarid = ProtoUtil.getZarid(appName,roleName,false);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		if(!isMigratedAcc)
		{
			boolean isAdded = addUser(zaaid,firstName,lastName,phoneNumber, countryCode, language , message );
			// The user is read back by phone number after adding. If the add fails, a null zuid is
			// returned.
			if(isAdded){ user = getUser(zaaid,phoneNumber); }
			zuid = user != null ? user.getZuid() : null;

			return zuid;
		}
		else
		{
			if(null != zaid && !ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}

			user = getUser(zaid,phoneNumber);
			if(user == null)
			{
				boolean isAdded = addUser(zaaid,firstName,lastName,phoneNumber, countryCode, language , message);
				if(isAdded){ user = getUser(zaid,phoneNumber); }
			}

			zuid = user != null ? user.getZuid() : null;

			// This needs a resolved zuid. If adding failed, zuid is null and Long.parseLong throws
			// NumberFormatException.
			Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);

			return zuid;
		}
	}
}
