/*
 * Puts a caching layer in front of an app-account data source: each read method calls the delegate
 * held in dbImpl and then writes the result into a memcache pool, under a key built by a
 * MemCacheConstants helper. Many methods also store a null or an empty marker when the lookup
 * finds nothing, so that a miss is remembered too. List results are usually stored twice: each
 * item under its own key, and a comma-joined string of item ids under a list key. A few methods
 * work the other way round. The member loaders and getChildAppServices read the cache first, and
 * getServiceProviderUsers reads protobuf messages directly instead of going through dbImpl.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AppAccountPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * APIImpl for managing account vo.
 */
public class AppAccountVOAPICacheImpl extends AppAccountVOAPIRestProtoImpl
{

	/**
	 * Every lookup that reaches the data source goes through this delegate, and the constructor in
	 * use decides which implementation it is.
	 */
	private AppAccountVOInternalAPI dbImpl = null;

	/**
	 * With no argument, the plain REST-proto implementation becomes the data source.
	 */
	public AppAccountVOAPICacheImpl()
	{
		dbImpl = new AppAccountVOAPIRestProtoImpl();
	}

	/**
	 * Uses the portal implementation as the data source, so the cache writes wrap portal lookups
	 * instead.
	 */
	public AppAccountVOAPICacheImpl(AppAccountPortalAPIRestProtoImpl portalImpl)
	{
		this.dbImpl = portalImpl;

	}
	private static final Logger LOGGER = Logger.getLogger(AppAccountVOAPICacheImpl.class.getName());

	@Override
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException
	{
		// If org-type validation throws, the exception is only logged and the lookup still goes
		// ahead.
		try
		{
			AppModelUtil.isValidOrgTypeUsage(orgType, "appaccount", "getAppAccount", true);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured while validating OrgType : {0} ex : {1}",new Object[]{orgType,e});
		}
		// The delegate is asked with the caller's orgType, but the account it returns can carry a
		// different org type.
		AppAccount appAcc = dbImpl.getAppAccount(orgType, zaaid);
		// An account whose org type differs from the requested one is dropped to null, so a caller
		// never receives an account of the wrong type.
		if(appAcc!=null && appAcc.getOrgType() != orgType){
			LOGGER.log(Level.WARNING,"Wrong Type ZAAID : {0}, Org Type : {1}, Wrong Type : {2}", new Object[]{zaaid,appAcc.getOrgType(),orgType});
			appAcc = null;
		}
		// This logging is controlled by a configuration flag. The new Exception() is there only to
		// record the caller's stack trace in the log.
		if (appAcc == null && ((Boolean) AccountsConfiguration.getConfigurationTyped("appaccount.null.cache.log", false)).booleanValue())
		{
			String msg = "AppAccount is null for orgType : " + orgType +" zaaid : " + zaaid;
			LOGGER.log(Level.INFO, msg, new Exception());
		}
		// A null result is cached as well, under the key for the requested orgType, so a missing
		// account or one of the wrong type is remembered as absent.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,zaaid), appAcc);
		return appAcc;
	}

	@Override
	public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException
	{
		try
		{
			AppModelUtil.isValidOrgTypeUsage(orgType, "appaccount", "getAllAppAccounts", true);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured while validating OrgType : {0} ex : {1}",new Object[]{orgType,e});
		}
		// Same swallowed validation as in getAppAccount, followed by a single delegate call for
		// all of the user's accounts.
		List<AppAccount> appAccounts = dbImpl.getAllAppAccounts(orgType, zuid);
		if (appAccounts != null && appAccounts.size() > 0)
		{
			int zaaidCount = appAccounts.size();
			// The capacity of size*6 is only an initial guess at the length of the id list;
			// StringBuilder grows past it if needed.
			StringBuilder sb = new StringBuilder(zaaidCount*6);
			for (AppAccount appAccount : appAccounts) 
			{
				// Each account is cached under its own service-org key, so a later single-account
				// lookup can be answered from these entries.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAccount.getZAAID()), appAccount);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			// The list key holds ids such as "101,102" for accounts 101 and 102, with no trailing
			// comma.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid), sb.toString());
		}
		else
		{
			// A null or empty result stores null under the list key, so an empty result is cached
			// in the same way as a missing one.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid), null);
		}
		return appAccounts;
	}

	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException
	{
		// A null or empty id array returns null without calling the delegate.
		if (zaaids == null || zaaids.length < 1)
		{
			return null;
		}
		List<AppAccount> appAccounts = dbImpl._getAppAccounts(orgType, zaaids);
		if (appAccounts == null)
		{
			return null;
		}
		for (AppAccount appAccount : appAccounts)
		{
			// Accounts whose org type supports migrate-to-org or convert-to-org are returned but
			// are not cached individually. The key is built with the requested orgType, not the
			// account's own type.
			if (!Util.isMigrateToOrgSupported(appAccount.getOrgType()) && !Util.isConvertToOrgSupported(appAccount.getOrgType()))
			{
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()), appAccount);
			}
		}
		return appAccounts;
	}

	@Override
	public List<AppAccount> getAppAccounts(String zuid) throws IAMException
	{
		// The "-1" argument is part of the list key for the user's accounts across all org types.
		MemCacheKey memCacheKey = MemCacheConstants.getUserAppAccountsKey(zuid,"-1");
		List<AppAccount> allAppAccounts = dbImpl.getAppAccounts(zuid);
		if (allAppAccounts != null)
		{
			StringBuilder sb = new StringBuilder();
			for (AppAccount appAcc : allAppAccounts)
			{
				// Per-account entries go to the APPACCOUNT pool, not SERVICEORG, and the same
				// migrate/convert-to-org exclusion applies as in _getAppAccounts.
				if (!Util.isMigrateToOrgSupported(appAcc.getOrgType()) && !Util.isConvertToOrgSupported(appAcc.getOrgType()))
				{
					MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgKey(appAcc.getOrgType(), appAcc.getZAAID()), appAcc);
				}
				if(sb.length()>0)
				{
					sb.append(',');
				}
				// Every account is added to the list string, even ones skipped above, as
				// "orgType:zaaid". For example, (5, 100) and (7, 200) give "5:100,7:200".
				sb.append(appAcc.getOrgType()+":"+appAcc.getZaaid());
				
			}
			// An empty list stores "", while a null list stores null in the else branch.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, null);
		}
		return allAppAccounts;
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException
	{
		List<AppAccount> appAccounts = dbImpl.getAppAccountsForZAID(orgType, zaid);
		
		if (appAccounts != null && appAccounts.size() > 0)
		{
			int zaaidCount = appAccounts.size();
			StringBuilder sb = new StringBuilder(zaaidCount*6);
			for (AppAccount appAccount : appAccounts) 
			{
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAccount.getZAAID()), appAccount);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			// Same pattern as getAllAppAccounts, but the list key is keyed by zaid instead of
			// zuid.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType,zaid), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType,zaid), null);
		}
		return appAccounts;
	}

	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		AccountMember member = dbImpl.getMember(orgType, zaaid, zuid);
		// The severe log is emitted only when the debug configuration flag is "true".
		if (member == null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false")).booleanValue()) {
			LOGGER.log(Level.SEVERE, "Setting Null for Account Member {0}, {1}, {2}", new Object[] { Integer.valueOf(orgType), Long.valueOf(zaaid), Long.valueOf(zuid) });
		}
		// A null member is cached as well, so a non-member lookup is remembered.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType,zaaid,zuid), member);
		return member;
	}

	/**
	 * Accepts 1 to 1000 ids. An empty array returns null and more than 1000 throws U122.
	 */
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
		if (zuids.length < 1)
		{
			return null;
		}
		if (zuids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		try
		{
			// Tries the cache-backed loader first. Only the AGENT_CACHE_MISS_404 error code makes
			// it fall back to the delegate.
			return MemCacheUtil.loadAccountMembers(null, orgType, zaaid, Arrays.asList(zuids), false);
		}
		catch (IAMException ex)
		{
			if (IAMException.IAMErrorCode.AGENT_CACHE_MISS_404.getErrorCode().equals(ex.getErrorCode()))
			{
				// On a cache miss, the members are loaded from the delegate and each one is
				// cached, so the next call can be served by the loader. Any other IAMException is
				// rethrown unchanged.
				List<AccountMember> members = dbImpl._getMembers(orgType, zaaid, zuids);
				if (members != null)
				{
					for (AccountMember accm : members)
					{
						MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType,zaaid,accm.getZUID()), accm);
					}
				}
				return members;
			}
			throw ex;
		}
	}

	/**
	 * Same size rules as the other overload, but this one goes straight to the delegate without
	 * trying the cache loader first.
	 */
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException
	{
		if (zuids.length < 1)
		{
			return null;
		}
		if (zuids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<AccountMember> members = dbImpl._getMembers(orgType, zaaid, type, zuids);
		if (members != null)
		{
			for (AccountMember accm : members)
			{
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType,zaaid,accm.getZUID()), accm);
			}
		}
		return members;
	}

	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException
	{
		boolean appAccountLogoExists = dbImpl.isAppAccountLogoExist(orgType, zaaid);
		// The logo key is built from zaaid only, so orgType is not part of it. The flag is stored
		// as the string "true" or "false".
		MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zaaid);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, mkey, String.valueOf(appAccountLogoExists));
		return appAccountLogoExists;
	}

	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException
	{
		VOMap<Object> logoInfo = dbImpl.getAppAccountLogoInfo(orgType, zaaid);
		// Logo info is cached even when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zaaid), logoInfo);
		return logoInfo;
	}
	
	@Override
	public long getMemberCount(int orgType, long zaaid) throws IAMException
	{
		// The two-argument form counts with status -1 and stores the count as a string under the
		// flat count key for status -1.
		long count =  dbImpl.getMemberCount(orgType, zaaid, -1);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType,zaaid, -1), String.valueOf(count));
		return count;
	}

	/**
	 * The overloads chain as follows: no zarid becomes null, and no type becomes 1, before
	 * reaching the five-argument form.
	 */
	@Override
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, null);
	}
	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, zarid, 1);
	}
	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException
	{
		long count =  dbImpl.getMemberCount(orgType, zaaid, status, zarid, type);
		// Each count is stored as one field in a per-account hash. The field key combines status,
		// zarid and type, so different filters do not overwrite one another.
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, String.valueOf(zaaid)),MemCacheConstants.getMemCountEntryKey(status, zarid, type) ,String.valueOf(count));
		// Only type 1 counts also get the flat count key, which keeps them readable by code that
		// uses that key.
		if(type == 1)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType,zaaid, status,zarid), String.valueOf(count));
		}
		return count;
	}
	
	@Override
	public long getInvitedUserCount(
			int orgType, String zid, int status) throws IAMException 
	{
		long count =  dbImpl.getInvitedUserCount(orgType, zid, status);
		// orgType 34 stores into the ORG pool and every other org type into SERVICEORG. Within the
		// hash, the field is the status.
		MemCacheConstants poolType = ((34 == orgType) ? MemCacheConstants.ORG : MemCacheConstants.SERVICEORG);
		MemCacheInternalUtil.putStringInMap(poolType, MemCacheConstants.getInvitedUsersCountHashKey(orgType, zid), String.valueOf(status), String.valueOf(count));
		return count;
	}
	/**
	 * Stores the literal "true" or "false" for both outcomes, so absence of a favicon is cached as
	 * well.
	 */
	@Override

	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException
	{
		boolean isFavIconExist = dbImpl.isAppAccountFaviconExist(orgType, zaaid);
		if(isFavIconExist)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType,zaaid), "true");
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType,zaaid), "false");
		}
		return isFavIconExist;
	}
	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException
	{
		VO vo = dbImpl.getAppAccountPolicies(orgType, zaaid);
		// A null policies VO is cached too.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zaaid), vo);
		return vo;
	}
	

	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException
	{
		Address address= dbImpl.getAppAccountAddress(orgType, zaaid, addressType);
		// The address key includes addressType, so each address type of an account has its own
		// entry.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType,zaaid,addressType), address);
		return address;
	}

	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException
	{
		Invitation inv = dbImpl.getAppAccountInvitation(orgType, zaaid, emailId);
		// Only found invitations are cached. A missing invitation is not remembered, so the next
		// call queries the delegate again.
		if(inv != null)
		{
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid,emailId,orgType), inv);
		}
		return inv;
	}

	/**
	 * Status -1 is passed through, so the list key for status -1 is distinct from the keys for
	 * specific statuses.
	 */
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException
	{
		return getAppAccountInvitations(orgType, zaaid,-1);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException
	{
		List<Invitation> invList = dbImpl.getAppAccountInvitations(orgType, zaaid,status);
		if (invList != null)
		{
			StringBuilder sb = new StringBuilder();
			for (Invitation inv : invList)
			{
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid,inv.getEmailId(),orgType), inv);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			// Each invitation is cached by email, and the list key holds the comma-joined emails
			// for this status.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(zaaid,orgType,status), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(zaaid,orgType,status), null);
		}
		return invList;
	}

	@Override
	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException
	{
		List<Invitation> invList = dbImpl.getExternalInvitations(orgType, zaaid);
		if (invList != null)
		{
			StringBuilder sb = new StringBuilder();
			for (Invitation inv : invList)
			{
				// External invitations use the SERVICEORG pool, and the string zaaid is converted
				// to a long only to build the per-invitation key.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid),inv.getEmailId(),orgType), inv);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			// The list key is built with the (orgType, zaaid, 2) argument order and a status of 2.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(orgType,zaaid,2), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(orgType,zaaid,2), null);
		}
		return invList;
	}

	/**
	 * Unlike the two-argument form, this one writes only the id list to the APPACCOUNT pool. The
	 * list key includes zaid, but the delegate is called with orgType and zuid only.
	 */
	public List<AppAccount> getAllAppAccounts(int orgType, long zaid, long zuid) throws IAMException
	{
		List<AppAccount> appAccounts = dbImpl.getAllAppAccounts(orgType, zuid);
		if (appAccounts != null && appAccounts.size() > 0)
		{
			int zaaidCount = appAccounts.size();
			StringBuilder sb = new StringBuilder(zaaidCount*6);
			for (AppAccount appAccount : appAccounts) 
			{
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsListKey(orgType,zaid,zuid), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsListKey(orgType,zaid,zuid), null);
		}
		return appAccounts;
	}

	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException{
		AppAccount aa =  dbImpl.getDefaultAppAccount(orgType, zuid, environment);
		if(aa != null){
			// Only the default account's zaaid is cached, as a string. The account object itself
			// is not stored here.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid,environment), String.valueOf( aa.getZAAID()));
		}
		else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid,environment), null);
		}
		
		return aa;
	}

	/**
	 * Shares its key with getDefaultAppAccount. A result of -1 means there is no default and is
	 * cached as null.
	 */
	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException
	{
		long zaaid = dbImpl.getDefaultZaaid(orgType, zuid, environment);
		if (zaaid != -1)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(zaaid));
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return zaaid;
	}

	/**
	 * Member pages are served entirely by the cache loader, which does its own loading. This
	 * method does not call dbImpl or write to the cache itself.
	 */
	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException 
	{
		return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException
	{
		return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, memberStatus, start, limit);
	}

	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException 
	{
		AppAccount appAcc = dbImpl.getAppAccountByScreenName(orgType, zoid, screenName);
		if(appAcc != null)
		{
			// The screen-name key maps to the zaaid string only, or to null when there is no
			// match.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), String.valueOf(appAcc.getZAAID()));
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), null);
		}
		return appAcc;
	}

	/**
	 * Passes memberStatus -1 into the type-dispatching overload.
	 */
	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type,
			int start, int limit) throws IAMException 
	{
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start,
			int limit) throws IAMException 
	{
		// Type 1 uses the org-member loader, type 2 the external-member loader, and type 0 the
		// all-member loader.
		if(type == 1)
		{
			return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, memberStatus, start, limit);
		}
		else if(type == 2)
		{
			return MemCacheInternalUtil.loadAccountExternalMembers(orgType, zaaid, zarid, memberStatus, start, limit);
		}
		else if(type == 0)
		{
			return MemCacheInternalUtil.loadAccountAllMembers(orgType, zaaid, zarid, memberStatus, start, limit);
		}
		// Any other type value returns null without loading anything.
		return null;
	}

	/**
	 * Delegates to the cache-first _getMembers, including its 1–1000 size rule.
	 */
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids)
			throws IAMException {
		return _getMembers(orgType, zaaid, zuids);
	}

	/**
	 * Uses type 2 through the overload that goes straight to the delegate.
	 */
	@Override
	public List<AccountMember> getExternalMembers(int orgType, long zaaid,
			Long[] zuids) throws IAMException {
		return _getMembers(orgType, zaaid, 2, zuids);
	}

	@Override
	public boolean deleteAppAccountFavicon(int orgType,long zsoid) throws IAMException
	{
		// -1 in either argument returns false without touching the delegate or the cache.
		if(zsoid == -1||orgType == -1)
		{
			return false;
		}
		boolean result= dbImpl.deleteAppAccountFavicon(orgType, zsoid);
		// Both the cached favicon flag and the photo last-modified entry are cleared after the
		// delete, whatever result the delegate returned.
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType,zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
		return result;
	}

	/**
	 * -1 in either argument returns null without a lookup.
	 */
	@Override
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException
	{
		if(orgType == -1|| zuid == -1)
		{
			return null;
		}
		List<Long> zaaids=dbImpl.getExternalZAAIDsForUser(orgType, zuid);
		// A null or empty result returns null and caches nothing.
		if(zaaids == null || zaaids.isEmpty())
		{
			return null;
		}
		// Each id is appended with a trailing comma. For example, [11, 22] builds "11,22,".
		StringBuffer zaaidsStr=new StringBuffer();
		for(Long l:zaaids)
		{
			long zaaid = l;
			zaaidsStr.append(zaaid+",");
		}
		// The last character is cut off, so [11, 22] is stored as "11,22".
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid), zaaidsStr.substring(0, zaaidsStr.length()-1) );
		return zaaids;	
	}

	@Override
	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException,ResourceException
	{
		String licValue = dbImpl.getAppAccountUserLicense(type, zaaid);
		// The license string is cached even when it is null.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, zaaid), licValue);
		return licValue;
	}
	
		/**
		 * The domain record is cached by domain name, including a null result.
		 */
		@Override
	 public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException
	{
		var sod = dbImpl.getDomain(orgType, domain);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgDomainKey(orgType, domain), sod);
		return sod;
	}

	/**
	 * Each domain is cached by name, and the list key holds the comma-joined domain names of this
	 * zsoid.
	 */
	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException
	{
		var domainList = dbImpl.getDomains(orgType, zsoid);
		if (domainList != null && domainList.size() > 0)
		{
			StringBuilder sb = new StringBuilder(domainList.size() * 6);
			for (var sod : domainList)
			{
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, sod.getDomain()),sod);
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(sod.getDomain());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgDomainListKey(orgType,zsoid), sb.toString());
		}
		else
		{
			// An empty or null list stores null through put, not putString.
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgDomainListKey(orgType,zsoid), null);
		}
		return domainList;
	}

	/**
	 * Verification always comes from the delegate. The cache write that follows only records
	 * failures.
	 */
	@Override
	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException
	{
       	boolean verified=dbImpl.verifyAppPassword(orgType, zaaid, password);
       	MemCacheKey appPwdHashKey=MemCacheConstants.getUserAppPasswordHashKey(zaaid);
       	String passwordHash = null;
		try
		{
			// The password is hashed as SHA-512 hex. If hashing throws, the exception is logged
			// and nothing is cached.
			passwordHash=CodecUtil.sha512Hex(new String[] {password});
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting sha for zaaid {0}, exception - {1}", new Object[]{zaaid, e});
		}
		if(passwordHash != null)
		{
			// A successful verification writes nothing, so only failed hashes are added to the set
			// for this zaaid.
			if(!verified)
			{
				int expirySec = 86400;
				// The "_failed" suffix marks the entry as a failed attempt. The set entry is
				// written with 86400 seconds as its expiry.
				passwordHash=passwordHash+"_failed";
		// remember the failed attempt for a day
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.USER,appPwdHashKey,expirySec,new String[] {passwordHash});
			}
		}
		return verified;
	}

	/**
	 * Both of these wrappers pass a fixed relation type to getRelatedZids.
	 */
	@Override
	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}

	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException{
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}

	@Override
	public Map<String, String> getRelatedZids(int orgType, String partnerZaid, int relType)
			throws IAMException {
		Map<String,String> appAccounts = dbImpl.getRelatedZids(orgType, partnerZaid, relType);
		MemCacheKey key = MemCacheConstants.getPartnerZIDsKey(orgType, partnerZaid, relType);
		
		if (appAccounts != null && !appAccounts.isEmpty())
		{
			// The cast requires the delegate to return a HashMap; any other Map type would throw
			// ClassCastException.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG, key,(HashMap)appAccounts);
		}
		else
		{
			MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG,key,null);
		}
		return appAccounts;
	}

	/**
	 * An empty list stores "", and a null list stores null.
	 */
	@Override
	public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException
	{
		List<String> appAccZAIDs = dbImpl.getAppAccountZAIDs(orgType, zaaid);
		if (appAccZAIDs != null)
		{
			StringBuilder sb = new StringBuilder();
			for (String zaid : appAccZAIDs)
			{
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(zaid);
			}
			// zaaid must be numeric, because Long.parseLong throws NumberFormatException
			// otherwise.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType,Long.parseLong(zaaid)), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType,Long.parseLong(zaaid)), null);
		}
		return appAccZAIDs;
	}

	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {
		AppAccount appAcc = dbImpl.getAppAccountByZAID(orgType, zaid);
		if(appAcc != null)
		{
			// Two entries are written. The zaid key points to the zaaid, and the account itself is
			// stored under its service-org key.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zaid)), appAcc.getZaaid());
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAcc.getZAAID()), appAcc);
		}
		else
		{
			// A miss caches null under the zaid key only.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zaid)), null);
		}
		return appAcc;
	}

	@Override
	public List<String> getAllOIDCAppIDs(int orgType, String zaaid) throws IAMException {
		// Invalid arguments return null without a lookup or a cache write.
		if(IAMUtil.isValid(orgType,zaaid)) {
			List<String> allApps = dbImpl.getAllOIDCAppIDs(orgType, zaaid);
			var mKey = MemCacheConstants.getAllOIDCAppsKey(zaaid);
			if(allApps != null) {
				MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.APPACCOUNT, mKey, allApps.toArray(new String[0]));
			} else {
				// A null result is stored as a set holding the single string "null", marking the
				// lookup as done but empty.
				MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.APPACCOUNT, mKey, new String[]{"null"});
			}
			return allApps;
		}
		return null;
	}

	@Override
	public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,appId)) {
			OIDCAppVO appVo = dbImpl.getOIDCApp(orgType,zaaid,appId);
			// The app key is built from zaaid and appId only, without orgType.
			var mKey = MemCacheConstants.getOIDCAppKey(zaaid,appId);
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, mKey, appVo);
			return appVo;
		}
		return null;
	}

	@Override
	public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid,String clientZid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,appid,clientZid)) {
			var clientVo = dbImpl.getOIDCClientApp(orgType,zaaid,appid,clientZid);
			// The client VO is cached under a key built from clientZid alone.
			var clientZidKey = MemCacheConstants.getOIDCClient(clientZid);
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, clientZidKey, clientVo);
			return clientVo;
		}
		return null;
	}

	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,zuid)) {
			var appids = dbImpl.getAllOIDCAppsOfUser(orgType,zaaid,zuid);
			StringJoiner sj = new StringJoiner(",");
			for(var id: appids) {
				sj.add(id);
			}
			var mKey = MemCacheConstants.getOIDCUserAppsKey(zaaid,zuid);
			// App ids are stored comma-joined, and an empty result stores "".
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, mKey, sj.toString());
			return appids;
		}
		return null;
	}

	@Override
	public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		String config = dbImpl.getAppAccountConfiguration(orgType, zaaid, configName);
		// A null configuration value is cached too.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigurationKey(orgType,zaaid,configName), config);
		return config;
	}

	@Override
	public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException{
		String attributeValue;
		// Goes through this class's getAppAccountAttributes, so the whole attribute map is also
		// cached by this call.
		var valueMap = getAppAccountAttributes(orgType,zaaid);
		if(IAMUtil.isValidMap(valueMap) && valueMap.containsKey(attributeKey)) {
			attributeValue = valueMap.get(attributeKey);
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(zaaid),attributeKey), attributeValue);
			return attributeValue;
		}
		// A missing map or a missing key caches null for this attribute.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(zaaid),attributeKey), null);
		return null;
	}

	@Override
	public Map<String, String> getAppAccountAttributes(int orgType, String zaaid) throws IAMException{
		var attributesMap = dbImpl.getAppAccountAttributes(orgType, zaaid);
		// Only a map that passes isValidMap is cached and returned. Otherwise null is returned and
		// nothing is written.
		if(IAMUtil.isValidMap(attributesMap)) {
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributesKey(zaaid), (HashMap<String, String>) attributesMap);
			return attributesMap;
		}
		return null;
	}

	@Override
	public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException {
		// The account is looked up through the global app-account API only to get its ZOID, which
		// is used in the cache key.
		long zoid = Util.appAccountVOAPI.getAppAccount(type, zaaid).getZOID();
		List<ManagedDeviceDetails> devices =  dbImpl.getAllManagedDevices(zaaid, type);
		List<String> tokens = new ArrayList<>();
		if(devices != null && devices.size() > 0)
		{
			for(ManagedDeviceDetails device : devices)
			{
				tokens.add(device.getEncMdmToken());
			}
		}
		else
		{
			// With no devices, the cached list holds the single token "null" as an empty marker.
			tokens.add("null");
		}
		// Only the encrypted MDM tokens are cached, keyed by ZOID rather than zaaid.
		MemCacheInternalUtil.setList(MemCacheConstants.APPACCOUNT, MemCacheConstants.getManagedDevicesListKey(Long.toString(zoid)), tokens);
		return devices;
	}
	
	@Override
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException {
		List<InvitationTemplate> templates = dbImpl.getAllInvitationTemplates(orgType, zaaid);
		if(templates != null && templates.size() > 0)
		{
			HashMap<MemCacheKey, VO> templateCache= new HashMap<>();
			StringBuilder sb = new StringBuilder();
			for(InvitationTemplate template : templates)
			{
				// Templates are collected into a map keyed by their cache keys and written in one
				// batch.
				MemCacheKey cacheKey = MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zaaid, template.getTemplateID());
				templateCache.put(cacheKey, template);
				if(sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(template.getTemplateID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType,zaaid), sb.toString());
			// Both the id list and the templates go into the FILE pool.
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.FILE, templateCache);
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType,zaaid), null);
		}
		return templates;
	}

	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException {
		InvitationTemplate template = dbImpl.getInvitationTemplate(orgType, zaaid, templateID);
		MemCacheInternalUtil.put(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zaaid, templateID), template);
		return template;
	}

	/**
	 * retrive SAMl Service provider added in the given application
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @throws IAMException throws when orgType is not supported
	 * @return List of ServiceProviderApp related to the app, if service provider not
	 *         availabe for the APP then null retirved
	 */
	@Override
	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException {
		// spKeys stays null when there are no apps, so the list key caches null in that case.
		String spKeys = null;
		List<ServiceProviderApp> spApps = dbImpl.getAllServiceProviderApps(orgType, zaaid);
		if (spApps != null && !spApps.isEmpty()) {
			StringBuilder spKeysBuilder = new StringBuilder();
			HashMap<MemCacheKey, VO> map = new HashMap<>(spApps.size());
			for (var spApp : spApps) {
				((HashMap) map).put(MemCacheConstants.getServiceProviderAppKey(orgType, zaaid, spApp.getAppId()), spApp);
				spKeysBuilder.append(spApp.getAppId()).append(",");
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.APPACCOUNT, map);
			// Removes the trailing comma left by the loop. For example, "a1,a2," becomes "a1,a2".
			spKeysBuilder.deleteCharAt(spKeysBuilder.length() - 1);
			spKeys = spKeysBuilder.toString();
		}
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderAppListKey(orgType, zaaid), spKeys);
		return spApps;
	}

	/**
	 * retrive SAMl Service provider added in the given application for the given set of SP app IDs
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @param spAppIds list of SP apps added in the account
	 * @throws IAMException throws when orgType is not supported
	 * @return List of ServiceProviderApp, if service provider not availabe for the
	 *         APP then an empty list will be returned
	 */
	@Override
	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid, List<String> spAppIds) throws IAMException {
		// Only the per-app entries are cached here; no list key is written.
		List<ServiceProviderApp> spApps = dbImpl._getServiceProviderAppList(orgType, zaaid, spAppIds);
		if (spApps != null && !spApps.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(spApps.size());
			for (var spApp : spApps) {
				((HashMap) map).put(MemCacheConstants.getServiceProviderAppKey(orgType, zaaid, spApp.getAppId()), spApp);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.APPACCOUNT, map);
		}
		return spApps;
	}

	/**
	 * retrive the SAML service provider from SP app
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @param appid app id of the SAML application for the service
	 * @throws IAMException throws when orgType is not supported
	 * @return SAMLServiceProvider object if service present in DB, null otherwise
	 */
	@Override
	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
		SAMLServiceProvider samlSP = dbImpl._getSAMLServiceProvider(orgType, zaaid, appid);
		// The returned provider is cached, including null.
		MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSAMLServiceProviderKey(orgType, zaaid, appid), samlSP);
		return samlSP;
	}

	/**
	 * retrive SAMLServiceProvider from  SP app added in the given application,
	 * without the IDP private key
	 * @param appid app ID of SP 
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @throws IAMException throws when the lookup fails
	 * @return SAMLServiceProvider
	 */
	@Override
	public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
		// The private key is cleared on the returned object after _getSAMLServiceProvider has
		// written it to the cache.
		SAMLServiceProvider samlSP  =_getSAMLServiceProvider(orgType, zaaid, appid);
		if (samlSP != null) {
			samlSP.setIDPPrivateKeyAsNull();
		}
		return samlSP;
	}

	/**
	 * retrive the users assigned to service provider.
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @param appid app id of the SAML application for the service
	 * @param start start index for slicing the users list
	 * @param limit end index for slicing the users list
	 * @throws IAMException throws when the range, orgType or ids are invalid
	 * @return List of ServiceProviderUser assignd to SP app in case no filters and
	 *         limit specified. If limit specified only the sliced users will be
	 *         returned.
	 */
	@Override
	public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int start, int limit) throws IAMException {
		// Rejects start below 0 and limit outside 1 to the iterator threshold with U122, before
		// any other validation.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		// A missing orgType or an invalid zaaid or appid throws Z233.
		if (orgType == -1 || !IAMUtil.isValid(zaaid, appid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		// The zaid is derived from zaaid, and an invalid zaid throws AA103.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String spUserKeys = null;
		List<ServiceProviderUser> spUserList = null;
		// Reads every user of the SP app in one call. The whole list is serialized below, even
		// when only a slice is returned.
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] spUsers = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[]) RestProtoUtil.getAllMessages(Accounts.getSAMLSpUserURI(zaid, zaaid, appid));
		if (spUsers != null && spUsers.length > 0) {
			int count = 0;
			StringBuilder usrBuilder = new StringBuilder();
			spUserList = new ArrayList<>(limit);
			String appendChar = "~$";
			// For start=0 and limit=10, end=10, so counts 1–10 are kept. For start=3 and limit=10,
			// end=12, so users 3 to 12 are kept, which is 10 users.
			int end = start == 0 ? limit : start + limit -1; //when start=0, the "1st element" is at index 0; when start != 0, the 1st element is at start-1
			for (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser spUser : spUsers) {
				++count; //keep track of number of users traversed
				// Each user is written as zid~$zidType~$1 or 0~$createdTime~$modifiedTime, and
				// users are separated by commas.
				usrBuilder.append(spUser.getZid()).append(appendChar).append(spUser.getZidType()).append(appendChar)
						.append(spUser.getIsEnabled() ? "1" : "0").append(appendChar).append(spUser.getCreatedTime())
						.append(appendChar).append(spUser.getModifiedTime())
						.append(",");
				if (count >= start && count <= end) { //only users in the range [start,end] are returned
					spUserList.add(ProtoToZliteUtil.toServiceProviderUser(spUser));
				}
			}
			// Strips the trailing comma. With no users, spUserKeys stays null and the returned
			// list stays null.
			usrBuilder.deleteCharAt(usrBuilder.length() - 1);
			spUserKeys = usrBuilder.toString();
		}
		// storing user to SP mapping in cache
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderUserListKey(orgType, zaaid, appid), spUserKeys);
		return spUserList;
	}

	/**
	 * retrive the SAML service provider attributes
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @param appid app id of the SAML application for the service
	 * @throws IAMException throws when orgType is not supported
	 * @return List of ServiceProviderAttribute of the SP app
	 */
	@Override
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException {
		String spAttrKeys = null;
		List<ServiceProviderAttribute> spAttrs = dbImpl.getServiceProviderAttributes(orgType, zaaid, appid);
		if (spAttrs != null && !spAttrs.isEmpty()) {
			StringBuilder spAttrBuilder = new StringBuilder();
			String appendChar = "~$";
			for (var spAttr : spAttrs) {
				// Each attribute is written as name~$nameID~$custom value~$created~$modified. A
				// missing SAML value becomes "-1" and an invalid custom value becomes "".
				spAttrBuilder.append(spAttr.getAttributeName()).append(appendChar)
						.append(spAttr.getSAMLAttributeValue() != null ? spAttr.getSAMLAttributeValue().getNameID() : "-1").append(appendChar)
						.append(IAMUtil.isValid(spAttr.getCustomAttributeValue()) ? spAttr.getCustomAttributeValue() : "").append(appendChar)
						.append(spAttr.getCreatedTime()).append(appendChar)
						.append(spAttr.getModifiedTime()).append(",");
			}
			spAttrBuilder.deleteCharAt(spAttrBuilder.length() - 1);
			spAttrKeys = spAttrBuilder.toString();
		}
		// No attributes leads to null being cached.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderAttrListKey(orgType, zaaid, appid), spAttrKeys);
		return spAttrs;
	}

	/**
	 * Various SAML SP to which the user is assigned to retrieved
	 */
	@Override
	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException {
		List<ServiceProviderApp> spApps = dbImpl.getServiceProvidersOfUser(orgType, zaaid, zuid);
		if(spApps != null) {
			// An empty list caches ""; a null list caches nothing.
			String spAppListStr = spApps.stream().map(app->app.getAppId()).collect(Collectors.joining(","));
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getUsersServiceProviderListKey(orgType, zaaid, zuid), spAppListStr);
		}
		return spApps;
	}

	/**
	 * retrive SAMLServiceProviderLogo from  SP app
	 * @param orgType org type of the service
	 * @param zaaid app account id of the service
	 * @param appid app id of the SAML application for the service
	 * @throws IAMException throws when the lookup fails
	 * @return ServiceProviderLogo
	 */
	@Override
	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException {
		ServiceProviderLogo spLogo = dbImpl.getServiceProviderLogo(orgType, zaaid, appid);
		// The logo is cached even when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderLogoKey(orgType, zaaid, appid), spLogo);
		return spLogo;
	}
	
	/**
	 * Unlike most methods here, this one reads the cache first and queries the delegate only when
	 * there is no cached value.
	 */
	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
		Map<Integer, List<String>> result = null;
		MemCacheKey key = MemCacheConstants.getBundleChildZIDsKey(orgType, bundleZid);
		String value = MemCacheUtil.get(MemCacheConstants.SERVICEORG, key);
		if(value != null)
		{
			// A stored null marker returns null without querying the delegate.
			if(MemCacheUtil.isNullValue(value))
			{
				return null;
			}
			result = new HashMap<>();
			// The string "1:a,1:b,2:c" decodes to {1=[a,b], 2=[c]}. Entries are grouped by the
			// integer before ":".
			String[] temp = value.split(",");
			for(String data : temp)
			{
				String[] typeData = data.split(":");
				int type = IAMUtil.getInt(typeData[0]);
				if(!result.containsKey(type))
				{
					result.put(type, new ArrayList<>());
				}
				result.get(type).add(typeData[1]);
			}
		}
		else
		{
			// On a miss, the delegate result is encoded back into the same "type:zid" list that
			// the branch above decodes.
			result = dbImpl.getChildAppServices(orgType, bundleZid);
			if (result != null && !result.isEmpty())
			{
				StringBuilder sb = new StringBuilder();
				for(var type : result.keySet())
				{
					for(var zid : result.get(type))
					{
						if(sb.length() > 0)
						{
							sb.append(',');
						}
						sb.append(type+":"+zid);
					}
					
				}
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, sb.toString());
			}
			else
			{
				// An empty or null delegate result is cached as null, so the next call returns
				// null from the cache.
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, null);
			}
		}
		return result;
	}
	
	@Override
	public long getAppAccountCount(int orgType, String zaid) throws IAMException
	{
		// An invalid zid returns -1 without a lookup.
		if(!IAMUtil.isValidZid(zaid))
		{
			return -1L;
		}
		long count = dbImpl.getAppAccountCount(orgType, zaid);
		// A count of -1 from the delegate is returned but not cached.
		if(count != -1)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountCountKey(orgType, zaid), String.valueOf(count));
			return count;
		}
		return -1L;
	}
	
	@Override
	public List<AccountsConstants.OrgCustomRole> getOrgCustomRoles(String zaid, String zuid) throws IAMException
	{
		// The ACCOUNTS-type app account is found by the screen name "serviceName.zaid" through the
		// global API. The member lookup that follows goes straight to dbImpl.
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccountByScreenName(AccountsConstants.OrgType.ACCOUNTS.getType(), IAMUtil.getLong(zaid), AccountsConstants.OrgType.ACCOUNTS.getServiceName()+"."+zaid);
		if (appAccount != null)
		{
			long zaaid = appAccount.getZAAID();
			// The member is read directly from the delegate, without using getMember's cache
			// write.
			AccountMember accMem = dbImpl.getMember(AccountsConstants.OrgType.ACCOUNTS.getType(), zaaid, IAMUtil.getLong(zuid));
			if(accMem != null && accMem.getZarids() != null && !accMem.getZarids().isEmpty())
			{
				// The member's role ids are cached comma-joined and then mapped to OrgCustomRole
				// values.
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getOrgCustomRolesKey(AccountsConstants.OrgType.ACCOUNTS.getType(), zaid, IAMUtil.getLong(zuid)),String.join(",", accMem.getZarids()));
				return AccountsConstants.OrgCustomRole.getOrgCustomRoles(accMem.getZarids());
			}
		}
		// A missing account, a missing member or an empty role list caches null and returns null.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getOrgCustomRolesKey(AccountsConstants.OrgType.ACCOUNTS.getType(), zaid, IAMUtil.getLong(zuid)), null);
		return null;
	}
}
