package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// App account API implemented through REST calls on the Accounts proto resources.
public class AppAccountAPIRestProtoImpl extends com.adventnet.zoho.Cacheable  implements AppAccountInternalAPI
{	
	public boolean reInviteUserToAppAccount(int type,long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL,String rejectURL,int idp, boolean sendMail) throws IAMException
	{
		// With no existing invitation for this email and app, the call becomes a fresh invite
		// through inviteUserToAppAccount.
		AccountsProto.Account.Invitation inv = Util.appAccountAPI.getAppAccountInvitation(type,zaaid,emailID,appName);
		if(inv == null)
		{
			return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp);
		}
		
		// Only the first details entry is compared against the new values.
		AccountsProto.Account.Invitation.InvitationDetails invDet = inv.getInvitationDetails(0);
		if(invDet == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		
		if(idp == -1)
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(type,zaid,zaaid);
		
		// Each re-invite resets the invite status to 0 and records the caller's IP address and
		// identity provider on the invitation.
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		boolean isDetailUpdated = false;
		// Role and URLs are compared ignoring case, and only values that differ are put into the
		// details builder.
		if(!invDet.getRoleName().equalsIgnoreCase(roleName))
		{
			isDetailUpdated = true;
			invDetails.setRoleName(roleName);
		}
		// First and last names are set only when given, so a null leaves them unset in the update
		// message.
		if(firstName != null)
		{
			invbuilder.setFirstName(firstName);
		}
		if(lastName != null)
		{
			invbuilder.setLastName(lastName);
		}
		// A blank or invalid accept or reject URL keeps the stored one.
		if(Util.isValid(acceptURL) && !invDet.getAcceptUrl().equalsIgnoreCase(acceptURL))
		{
			isDetailUpdated = true;
			invDetails.setAcceptUrl(acceptURL);
		}
		if(Util.isValid(rejectURL) && !invDet.getRejectUrl().equalsIgnoreCase(rejectURL))
		{
			isDetailUpdated = true;
			invDetails.setRejectUrl(rejectURL);
		}

		// The details PUT runs even when no field changed, so the stored details are always
		// rewritten before being read back. It must come before the GET on the next line, and the
		// invitation PUT depends on that re-read result.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()).addAttribute("allow.restrict","true"),invDetails.build());// No I18N
		// Re-reading gives the stored details after the update, and these are passed whole as the
		// INVITATION_DETAILS attribute of the invitation PUT.
		invDet = (AccountsProto.Account.Invitation.InvitationDetails)RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()));

		URI invu = RestProtoUtil.PUT(Accounts.getInvitationURI(zaid,emailID).addAttribute("send.mail",(sendMail?"true":"false")).addAttribute("INVITATION_DETAILS",invDet), invbuilder.build()); // No I18N
		// Success means the server returned a resource instance for the invitation.
		String retzuid = invu.getResourceInstance();
		if(retzuid != null)
		{
			return true;
		}
		return false;
		
	}
	
	@Override
	public boolean reInviteUserToAppAccount(int type,long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL,String rejectURL,int idp) throws IAMException
	{
		// Re-invites through this overload always send the invitation mail.
		return reInviteUserToAppAccount(type,zaaid,emailID,firstName,lastName,appName,roleName,ipAddress,acceptURL,rejectURL,idp,true);
	}
	
	@Override
	public boolean removeAccountMember(int type,long zaaid, long zuid, String appName) throws IAMException
	{		 
		 // The app account must map to a zaid and pass status validation before the member is
		 // deleted.
		 String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.DELETE(Accounts.getAccountMemberURI(zaid,zaaid,type,zuid));		
	}
	
	/**
	 * Member iteration is not offered here, so callers must use the paged getAccountMembers.
	 */
	public Iterator<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int type,long zaaid, String appName, int appMemberStaus) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int type,long zaaid,String appName,int appMemberStatus,String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	/**
	 * Returns null rather than an empty list for an unknown zaid, a zaaid of -1, an invalid app
	 * name or no matches. Paging needs start >= 0 and 1 <= limit <= the iterator threshold,
	 * otherwise it throws U122.
	 */
	@Override
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(int type,long zaaid, String appName,int appMemberStaus,int start,int limit) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zaid) ||(zaaid==-1)||(!IAMUtil.isValid(appName)))
			{
				return null;
			}
			if(start < 0 || (limit <= 0) || (limit > IAMUtil.getIteratorThreshold()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)Accounts.getAccountMemberURI(zaid,zaaid,type).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
			// A status of -1 selects every member whose status is not 2
			if(appMemberStaus !=-1)
			{				
				accMemUri = (Accounts.AccountMemberURI)(accMemUri).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,appMemberStaus)).build();
			}
			else
			{
				accMemUri = (Accounts.AccountMemberURI)(accMemUri).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).build();
			}		
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri,start,limit);
			if(accMember != null && accMember.length > 0)
			{
				// Arrays.asList gives a fixed-size list backed by the fetched array.
				return Arrays.asList(accMember);
			}
		}
		catch(Exception ex)
		{
			// IAMException passes through unchanged, and any other failure is wrapped as Z101.
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}
	

	/**
	 * Same as the paged lookup above, but narrowed to one role. An invalid or "-1" zarid, or one
	 * that resolves to no role name for the app, yields null.
	 */
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(int type,long zaaid, String appName,int appMemberStatus,String zarid,int start,int limit) throws IAMException
	{
		try
		{
			if(!IAMUtil.isValid(appName) || (!IAMUtil.isValid(zarid)) || (zaaid== -1) || ("-1".equalsIgnoreCase(zarid)))
			{
				return null;
			}
			String roleName = ProtoUtil.getRoleName(appName, zarid);
			if(!IAMUtil.isValid(roleName))
			{
				return null;
			}
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			if(start < 0 || (limit <= 0) || (limit > IAMUtil.getIteratorThreshold()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid,zaaid,type);
			Criteria criteria = null;
			if(appMemberStatus !=-1)
			{				
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,appMemberStatus);
			}
			else
			{
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2);
			}
			// The status filter and the role filter must both match.
			criteria = criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID,zarid));
			accMemUri = (Accounts.AccountMemberURI)(accMemUri.getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri,start,limit);
			if(accMember != null && accMember.length > 0)
			{
				return Arrays.asList(accMember);
			}

		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}

	/**
	 * Selects members whose ZID is in zids and whose status is not 2. The fetch is made without
	 * start or limit arguments.
	 */
	@Override
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMembers(int type,long zaaid, String appName,Long[] zids) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)(Accounts.getAccountMemberURI(zaid,zaaid,type).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()));
		accMemUri = (Accounts.AccountMemberURI)(accMemUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,zids).and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).build());
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri);
		if(accMember != null && accMember.length > 0)
		{
			return Arrays.asList(accMember);
		}
		return null;	
	}

	@Override
	public boolean changeDefaultAppAccount(int type, long zuid,String appName, long defaultZaaid) throws IAMException
	{
		// Defaults to the production environment.
		return Util.appAccountAPI.changeDefaultAppAccount(type, zuid, appName, AccountsConstants.Environment.PRODUCTION.getasInt(), defaultZaaid);
	}

	/**
	 * environment is normalised first, and the Util.getDefaultOrgKey preference key is derived
	 * from it, giving one default per environment. A defaultZaaid of -1 clears the default.
	 */
	@Override
	public boolean changeDefaultAppAccount(int type, long zuid,String appName, int environment, long defaultZaaid) throws IAMException
	{
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		com.adventnet.iam.Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
		// After the migration the production default is kept on the user service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))// No I18N
		{
			if(defaultZaaid == -1)
			{
				if(app == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.S101);
				}
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()));
				if(used != null)
				{
					// Clearing writes an empty default app account on the existing service
					// details.
					return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid,app.getServiceId()),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId())).setDefaultAppAccount("").build()) != null;
				}
			}
			else if(zaid != null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid,defaultZaaid,type,zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1)).build()) != null)
			{
				// The user must be an active member (IS_ACTIVE 1) of defaultZaaid before it can
				// become the default.
				validateAppAccountStatus(type,zaid,defaultZaaid);
				if(app != null)
				{
					return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId())).setDefaultAppAccount(String.valueOf(defaultZaaid)).build()) != null;
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.S101);
				}
			}
		}
		if(app == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		String key = Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,  zuid,app.getServiceId(), key));
		if(defaultZaaid == -1)
		{
			if(used != null)
			{
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid,app.getServiceId(), key));
			}
		}
		else if(zaid != null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid,type, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1)).build()) != null)
		{
			validateAppAccountStatus(type,zaid, defaultZaaid);
			if(used != null)
			{
				// Setting the same default again returns false and writes nothing.
				if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid)))
				{
					return false;
				}
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid,  String.valueOf(zuid),app.getServiceId(), key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
			}
			else
			{
				// With no preference row, the service details are created with the preference if
				// absent, otherwise the preference is added to them.
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()));
				if(usd == null)
				{
					AccountsProto.Account.User.UserServiceDetails.Builder usdb  =  AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId()));
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else
				{
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid,  String.valueOf(zuid),app.getServiceId(), key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
			}
		}
		// Also reached when defaultZaaid is not an active membership of the user, in which case
		// nothing is written.
		return true;
	}

	@Override
	public AccountsProto.Account.AppAccount getAppAccountByScreenName(int type,long zaid,String serviceName,String screenName) throws IAMException
	{
		// Matches on both screen name and app name within the given zaid.
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName).and(Accounts.RESOURCE.APPACCOUNT.APP_NAME,serviceName)).build());
		return appAcc;
	}

	@Override
	public boolean changeAppAccountDisplayName(int type,long zaaid, String displayName) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDisplayName(displayName).build()) != null;
	}

	@Override
	public boolean changeAppAccountScreenName(int type,long zaaid, String screenName) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build()) != null;
	}

	@Override
	public boolean updateAppAccountDescription(int type,long zaaid,String description) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDescription(description).build()) != null;
	}
	
	@Override
	public boolean associateParentAppAccount(int type,long zaaid, int parentzaaidType, long parentZaaid) throws IAMException
	{
		// A parent zaaid of -1 is rejected with AA109 before any lookup.
		if(parentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		// The parent is stored as a string together with its org type. The result is true whatever
		// the PUT returns.
		RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		
		return true;
	}
	
	@Override
	public boolean associateDirectoryAppAccount(int type,long zaaid, long directoryZaaid) throws IAMException
	{
		// A directory zaaid of -1 is rejected with AA109.
		if(directoryZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		return true;
	}
		
	@Override
	public boolean disassociateParentAppAccount(int type,long zaaid) throws IAMException
	{
		// The account is loaded first so its current parent can be checked. AA103 is thrown if it
		// is missing, and AA110 if it has no parent.
		AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type,zaaid);
		if(aa == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(aa,zaid,zaaid);
		// A missing parent field counts as -1.
		long existingParentZaaid = aa.hasParentZaaid() ? IAMUtil.getLong(aa.getParentZaaid()) : -1;

		if(existingParentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}
		
		// The URI uses the zaid of the loaded account's parent, and the disassociate attribute
		// goes with the "-1" parent value.
		Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getParent().getZaid(),zaaid);
		aaURI.addAttribute("aa.disassociate.parentappaccount","true");	// No I18N
		RestProtoUtil.PUT(aaURI,AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").build());// No I18N
		return true;
	}
}
