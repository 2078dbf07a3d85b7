/*
 * Caches app-account lookups by delegating each read to a plain AppAccountAPIRestProtoImpl and
 * writing the result into memcache under a key built from the call's arguments. List lookups
 * usually store every element under its own key plus a comma-joined index string of their ids,
 * names or emails under a list key, so a later reader can rebuild the list from single entries.
 * Misses are often recorded as well: a null result, or ids that were asked for but not returned,
 * are written as null entries. Only getAppAccounts reads the cache before fetching, and the
 * member-list and member-count methods work from an id string supplied by RestProtoUtil. The only
 * state shared between calls is the cache itself and the dbImpl delegate.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPreference;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.api.AppAccountAPIAgentCacheImpl;
import com.zoho.iam2.rest.AppAccountAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the REST/proto implementation so callers get caching for free, yet routes every real
 * fetch through a separate base-class instance rather than super.
 */
public class AppAccountAPICacheImpl extends AppAccountAPIRestProtoImpl	{
	
	/**
	 * Delegate for all real fetches. Because it is a plain AppAccountAPIRestProtoImpl, any calls
	 * it makes to its own overridable methods stay in the base class instead of re-entering these
	 * caching overrides.
	 */
	private AppAccountAPIRestProtoImpl dbImpl = new AppAccountAPIRestProtoImpl();
	
	/**
	 * Fetches the account and stores it under its zaaid key with no null check, so a missing
	 * account is put as well; what a null put stores is up to MemCacheInternalUtil.
	 */
	@Override
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
		Account.AppAccount aa = dbImpl.getAppAccount(orgType,zaaid);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKey(zaaid), aa);
		return aa;
	}
	
	/**
	 * Single-member lookup; the key combines zaaid, zuid and service name, the same key that the
	 * list and batch member methods below write to.
	 */
	@Override
	public AccountMember getAccountMember(int orgType, long zaaid, long zuid, String serviceName) throws IAMException {
		AccountMember aam=dbImpl.getAccountMember(orgType, zaaid, zuid, serviceName);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zuid, serviceName), aam);
		return aam;
	}
	
	/**
	 * The only method here that reads the cache first. The list key holds "serviceType:zaaid"
	 * pairs, and the accounts themselves are loaded through the agent cache one service type at a
	 * time; on a miss, or when that load yields nothing, it falls back to the delegate and
	 * rewrites the index.
	 */
	@Override
	public List<AppAccount> getAppAccounts(long zuid) throws IAMException {
		MemCacheKey memCacheKey = MemCacheConstants.getAppAccountsUserKey(zuid);
		String appAccountDetails = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, memCacheKey);
		if(appAccountDetails != null)	{
			// A stored null marker means an earlier fetch found no accounts, so null is returned
			// without touching the delegate.
			if(MemCacheUtil.isNullValue(appAccountDetails)) {
				return null;
			}
			// Groups zaaids by service type, e.g. "2:100,2:101,5:200" becomes {2:["100","101"],
			// 5:["200"]}. Each entry must be in the type:zaaid form written further down.
			String[] appAccountArray = appAccountDetails.split(",");
			Map <Integer,List<String>>appAccMap = new HashMap<Integer,List<String>>();
			for(String appAccDetail : appAccountArray) {
				String[] appAccDet = appAccDetail.split(":");
				int appAccType = IAMUtil.getInt(appAccDet[0]);
				String zaaid = appAccDet[1];
				List<String> zaaidList;
				if(appAccMap.containsKey(appAccType)) {
					zaaidList = appAccMap.get(appAccType);
				}
				else {
					zaaidList = new ArrayList<String>();
				}
				zaaidList.add(zaaid);
				appAccMap.put(appAccType, zaaidList);
			}
			List<Account.AppAccount> allAppAccounts = new ArrayList<Account.AppAccount>();
			// One agent-cache batch load per service type. HashMap iteration fixes the order of
			// the groups, so results come back grouped by type, not in the order of the cached
			// string.
			for(Integer appAccType : appAccMap.keySet()) {
				allAppAccounts.addAll(new AppAccountAPIAgentCacheImpl(null).getAllAppAccount(appAccType, (appAccMap.get(appAccType)).toArray(new String[0]), zuid));
			}
			// An empty combined result is not trusted as an answer; control drops to the delegate,
			// which also refreshes the index string.
			if(allAppAccounts.size() > 0)	{
				return allAppAccounts;
			}
		}
		List<Account.AppAccount> allAppAccounts = dbImpl.getAppAccounts(zuid);
		if(allAppAccounts != null) {
			StringBuilder sb = new StringBuilder();
			for (Account.AppAccount aa : allAppAccounts) {
				if(sb.length() > 0)	{
					sb.append(',');
				}
				// Writes the same type:zaaid form parsed above, e.g. an account of type 2 with
				// zaaid 100 adds "2:100".
				sb.append(aa.getServiceType() + ":" + aa.getZaaid());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, sb.toString());
		}
		else	{
			// A null delegate result is cached as null, so the next read takes the early
			// null-marker return.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, null);
		}
		return allAppAccounts;
	}
	
	/**
	 * Caches the flag as the string "true" or "false" under the user's service-admin key.
	 */
	@Override
	public boolean isServiceAdmin(long zuid) throws IAMException {
		boolean isServiceAdmin = dbImpl.isServiceAdmin(zuid);
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getIsServiceAdminKey(zuid), String.valueOf(isServiceAdmin));
		return isServiceAdmin;
	}
	
	/**
	 * Caches only the zaaids as a comma-joined string such as "100,101" under the (appName, zuid)
	 * key; the account messages themselves are not stored here.
	 */
	@Override
	public List<AppAccount> getAllAppAccountsForService(int orgType, String appName, long zuid) throws IAMException {
		List<Account.AppAccount> allAppAccounts = dbImpl.getAllAppAccountsForService(orgType, appName, zuid);
		if(allAppAccounts != null) {
			StringBuilder sb = new StringBuilder();
			for (Account.AppAccount aa : allAppAccounts) {
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(aa.getZaaid());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsForAppKey(appName, zuid), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsForAppKey(appName, zuid), null);
		}
		return allAppAccounts;
	}
	
	/**
	 * Fetches through the same delegate call as getAllAppAccountsForService and writes the same
	 * (appName, zuid) key in the same format.
	 */
	@Override
	public List<AppAccount> getAllAppAccountsCredentialsForService(int orgType, String appName, long zuid) throws IAMException {
		List<Account.AppAccount> allAppAccounts = dbImpl.getAllAppAccountsForService(orgType, appName, zuid);
		if(allAppAccounts != null) {
			StringBuilder sb = new StringBuilder();
			for (Account.AppAccount aa : allAppAccounts) {
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(aa.getZaaid());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsForAppKey(appName, zuid), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsForAppKey(appName, zuid), null);
		}
		return allAppAccounts;
	}
	
	/**
	 * Caches the default zaaid under a key that includes memberStatus; for status 1 it also writes
	 * a second key, built by MemCacheInternalUtil without the status, so lookups that omit a
	 * status find the same value. For example, zuid 5, app "x", status 1 writes both keys.
	 */
	@Override
	public long getDefaultZaaid(int orgType, long zuid, String appName, int memberStatus) throws IAMException {
		long zaaid = dbImpl.getDefaultZaaid(orgType, zuid, appName, memberStatus);
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultAppAccountKey(zuid, appName, memberStatus), String.valueOf(zaaid));
		if(memberStatus == 1) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheInternalUtil.getDefaultAppAccountKey(zuid, appName), String.valueOf(zaaid));		
		}
		return zaaid;
	}
	
	/**
	 * Stores each service message under its (zaaid, appName) key and the comma-joined app names
	 * under the account's all-services key, so either a single service or the full list can be
	 * served later.
	 */
	@Override
	public List<AppAccountService> getAppAccountServices(int orgType, long zaaid) throws IAMException {
		List<AppAccountService> aps = dbImpl.getAppAccountServices(orgType, zaaid);
		if(aps != null) {
			StringBuilder sb = new StringBuilder();
			for (AppAccountService ap : aps) {
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(ap.getAppName());
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKey(zaaid, ap.getAppName()), ap);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsServiceKey(zaaid), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsServiceKey(zaaid), null);
		}
		return aps;
	}
	
	/**
	 * Single-service lookup written to the same (zaaid, appName) key that the list and batch
	 * service methods use.
	 */
	@Override
	public AppAccountService getAppAccountService(int orgType, long zaaid, String appName) throws IAMException {
		AppAccountService ap = dbImpl.getAppAccountService(orgType, zaaid, appName);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKey(zaaid, appName), ap);
		return ap;
	}
	
	/**
	 * User-scoped variant: per-service entries go under (zaaid, zuid, appName) keys, and the
	 * app-name index goes under the same per-user key that getAccountMember(orgType, zaaid, zuid)
	 * writes, in the same comma-joined format.
	 */
	@Override
	public List<AppAccountService> getAppAccountService(int orgType, long zaaid, long zuid) throws IAMException {
		List<AppAccountService> aps = dbImpl.getAppAccountService(orgType, zaaid, zuid);
		if(aps != null)	{
			StringBuilder sb = new StringBuilder();
			for (AppAccountService ap : aps) {
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(ap.getAppName());
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, ap.getAppName()), ap);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid), sb.toString());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid), null);
		}
		return aps;
	}
	
	@Override
	public List<AccountMember> getAccountMember(int orgType, long zaaid, long zuid) throws IAMException {
		List<AccountMember> aps = dbImpl.getAccountMember(orgType, zaaid, zuid);
		if(aps != null) {
			StringBuilder sb = new StringBuilder();
			for (AccountMember apm : aps) {
				// The service name comes from the member's parent service message, not from an
				// argument, and keys both the member entry and the index.
				String sName = apm.getParent().getAppName();
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(sName);
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zuid, sName), apm);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid), null);
		}
		return aps;
	}
	
	/**
	 * Skips the delegate: RestProtoUtil supplies the member zuids as a comma string, and
	 * MemCacheInternalUtil loads one page of members for those ids, from start for limit entries.
	 * Returns null when no ids are found.
	 */
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, String appName, int memberStatus, int start, int limit) throws IAMException	{
		String zuids = RestProtoUtil.loadAccountmembers(zaaid, appName, memberStatus);
		if(Util.isValid(zuids)) {
			return com.adventnet.iam.internal.MemCacheInternalUtil.loadAccountMember(RestProtoUtil.getZAIDFromZAAID(zaaid), orgType, zaaid, appName, zuids, start, limit);
		}
		return null;
	}
	
	/**
	 * Same as the overload above, but the zuid list is narrowed by zarid and orgType before the
	 * page is loaded.
	 */
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, String appName, int memberStatus, String zarid, int start, int limit) throws IAMException	{
		String zuids = RestProtoUtil.loadAccountmembers(orgType, zaaid, appName, memberStatus, zarid);
		if(Util.isValid(zuids)) {
			return com.adventnet.iam.internal.MemCacheInternalUtil.loadAccountMember(RestProtoUtil.getZAIDFromZAAID(zaaid), orgType, zaaid, appName, zuids, start, limit);
		}
		return null;
	}
	
	/**
	 * Batch member fetch that caches found members and also writes null entries for requested ids
	 * that came back empty. A zaaid of -1 or an invalid appName returns null before any fetch.
	 */
	@Override
	public List<AccountMember> _getAccountMembers(int orgType, long zaaid, String appName, Long[] zids) throws IAMException {
		if(zaaid == -1 || !Util.isValid(appName)) {
			return null;
		}
		List<AccountMember> appMembers = dbImpl._getAccountMembers(orgType, zaaid, appName, zids);
		List<Long> fetchedZids = new ArrayList<Long>();
		if(appMembers != null && appMembers.size() > 0) {
			for(AccountMember apm : appMembers) {
				if(apm != null) {
					// The returned member's own zid builds the key, so members are matched to
					// their cache slots by content, not by their position in zids.
					long zidLong = IAMUtil.getLong(apm.getZid());
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zidLong, appName), apm);
					fetchedZids.add(zidLong);
				}
			}
		}
		// Negative caching: with zids [1,2,3] and members returned for 1 and 3, only the key for 2
		// is set to null.
		for(long zuid : zids) {
			if(!fetchedZids.contains(zuid)) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), (Message)null);
			}
		}
		return appMembers;
	}
	
	/**
	 * On a hit, two entries are written: the account under its zaaid key and the zaaid string
	 * under the screen-name key, so a later screen-name lookup resolves through the zaaid key. A
	 * miss stores null under the screen-name key only.
	 */
	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zaid, String serviceName, String screenName) throws IAMException {
		AppAccount appAcc = dbImpl.getAppAccountByScreenName(orgType, zaid, serviceName, screenName);
		if(appAcc != null) {
			// Long.parseLong throws NumberFormatException if the returned zaaid is not numeric.
			MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKey(Long.parseLong(appAcc.getZaaid())), appAcc);
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(zaid, serviceName, screenName), appAcc.getZaaid());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(zaid, serviceName, screenName), null);
		}
		return appAcc;
	}
	
	/**
	 * Credentials are cached under their own per-zaaid key, separate from the plain account key
	 * used by _getAppAccounts, so the two views do not overwrite each other.
	 */
	@Override
	public List<AppAccount> _getAppAccountsCredentails(int orgType, Long[] zaaids) throws IAMException {
		List<Account.AppAccount> apps = dbImpl._getAppAccountsCredentails(orgType, zaaids);
			List<Long> addedKeys = new ArrayList<Long>();
		if(apps != null) {
			for(AppAccount aa : apps) {
				long zaaid = IAMUtil.getLong(aa.getZaaid());
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKeyCredentails(zaaid), aa);
				addedKeys.add(zaaid);
			}
		}
		// Any requested zaaid missing from the result gets a null entry under the credentials key.
		for(long zaaid : zaaids) {
			if(!addedKeys.contains(zaaid)) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKeyCredentails(zaaid), (Message)null);
			}
		}
		return apps;
	}
	
	/**
	 * Batch fetch of plain accounts: each one found is cached under its zaaid key and every
	 * requested zaaid not found is written as null.
	 */
	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		List<Account.AppAccount> apps = dbImpl._getAppAccounts(orgType, zaaids);
		List<Long> addedKeys = new ArrayList<Long>();
		if(apps != null) {
			for(AppAccount aa : apps) {
				long zaaid = IAMUtil.getLong(aa.getZaaid());
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKey(zaaid), aa);
				addedKeys.add(zaaid);
			}
		}
		for(long zaaid : zaaids) {
			if(!addedKeys.contains(zaaid)) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountKey(zaaid), (Message)null);
			}
		}
		return apps;
	}
	
	/**
	 * All caching, positive and negative, sits inside the servicenames null check, so a call with
	 * null servicenames returns the delegate result and caches nothing.
	 */
	@Override
	public List<AppAccountService> _getAppAccountServices(int orgType, long zaaid, String[] servicenames) throws IAMException {
		List<AppAccountService> apps = dbImpl._getAppAccountServices(orgType, zaaid, servicenames);
		if(servicenames != null) {
			List<String> addedKeys = new ArrayList<String>();
			if(apps != null) {
				for(AppAccountService aa : apps) {
					String sName = aa.getAppName();
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKey(zaaid, sName), aa);
					addedKeys.add(sName);
				}
			}
			// Names missing from the result, compared by exact string equality, get a null entry.
			for(String sName : servicenames) {
				if(!addedKeys.contains(sName)) {
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKey(zaaid, sName), (Message)null);
				}
			}
		}
		return apps;
	}
	
	/**
	 * Per-user member batch: members are keyed by the parent service name, and requested service
	 * names with no member are written as null; nothing is cached when servicename is null.
	 */
	@Override
	public List<AccountMember> _getAccountMember(int orgType, long zaaid, long zuid, String[] servicename) throws IAMException {
		List<AccountMember> am = dbImpl._getAccountMember(orgType, zaaid, zuid, servicename);
		if(servicename != null) {
			List<String> addedKeys = new ArrayList<String>();
			if(am != null) {
				for(AccountMember aa : am) {
					String sName = aa.getParent().getAppName();
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zuid, sName), aa);
					addedKeys.add(sName);
				}
			}
			for(String sName : servicename) {
				if(!addedKeys.contains(sName)) {
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberKey(zaaid, zuid, sName), (Message)null);
				}
			}
		}
		return am;
	}
	
	/**
	 * User-scoped service batch, writing to the same (zaaid, zuid, appName) keys as the list
	 * variant above, with null entries for names not returned.
	 */
	@Override
	public List<AppAccountService> _getAppAccountServices(int orgType, long zaaid, long zuid, String[] servicename) throws IAMException {
		List<AppAccountService> apps = dbImpl._getAppAccountServices(orgType, zaaid, zuid, servicename);
		if(servicename != null) {
			List<String> addedKeys = new ArrayList<String>();
			if(apps != null) {
				for(AppAccountService aa : apps) {
					String sName = aa.getAppName();
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, sName), aa);
					addedKeys.add(sName);
				}
			}
			for(String sName : servicename) {
				if(!addedKeys.contains(sName)) {
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, sName), (Message)null);
				}
			}
		}
		return apps;
	}
	
	/**
	 * Caches each returned invitation under an email key taken from the invitation itself; emails
	 * with no invitation are not written, and no list key is written.
	 */
	@Override
	public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emailIds, String servicename) throws IAMException {
		List<Invitation> invList = dbImpl._getAppAccountInvitations(orgType, zaaid, emailIds, servicename);
		if(invList != null) {
			for(Invitation inv : invList) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, inv.getEmailId(), servicename), inv);
			}
		}
		return invList;
	}
	
	/**
	 * Only a found invitation is cached; a miss leaves the key untouched.
	 */
	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId, String serviceName) throws IAMException {
		Invitation inv = dbImpl.getAppAccountInvitation(orgType, zaaid, emailId, serviceName);
		if(inv != null) {
			MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, serviceName), inv);
		}
		return inv;
	}
	
	/**
	 * Besides each invitation, writes the comma-joined emails under the service's invitation-list
	 * key, or null when the delegate returns null.
	 */
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, String serviceName) throws IAMException {
		List<Invitation> invList = dbImpl.getAppAccountInvitations(orgType, zaaid, serviceName);
		StringBuilder sb = new StringBuilder();
		if(invList != null) {
			for(Invitation inv : invList) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, inv.getEmailId(), serviceName), inv);
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, serviceName), sb.toString());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, serviceName), null);
		}
		return invList;
	}
	
	/**
	 * Counts the ids in the comma string from RestProtoUtil without fetching members: "1,2,3"
	 * gives 3, and a null string gives 0. Nothing is cached here.
	 */
	@Override
	public long getAccountMemeberCount(int orgType, long zaaid, String appName, int memberStatus) throws IAMException {
		
		String zids = RestProtoUtil.loadAccountmembers(zaaid, appName, memberStatus);
		if(zids != null)	{
			String [] zid = zids.split(",");
			return zid.length;
		}
		return 0;
	}
	
	 /**
	  * Caches the logo flag as "true" or "false" under the account's logo key.
	  */
	 @Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException {
		boolean appAccountLogoExists = dbImpl.isAppAccountLogoExist(orgType, zaaid);
		MemCacheKey mkey = MemCacheConstants.getAppAccountLogoKey(zaaid);
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, mkey, String.valueOf(appAccountLogoExists));
		return appAccountLogoExists;
	}
	
	/**
	 * Each account is cached under a (zaaid, servicename) key and the zaaids are joined under a
	 * (zaid, servicename) list key, so the list is indexed by zaid while entries are indexed by
	 * zaaid.
	 */
	@Override
	public List<AppAccount> getAllAppAccountForAccount(int orgType,  String zaid, String servicename) throws IAMException {
		List<Account.AppAccount> appacc = dbImpl.getAllAppAccountForAccount(orgType, zaid, servicename);
		if(appacc != null)	{
			StringBuilder sb = new StringBuilder();
			for(Account.AppAccount app : appacc) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(app.getZaaid()), servicename), app);
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(app.getZaaid());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountWithServiceForAccount(zaid, servicename), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountWithServiceForAccount(zaid, servicename), null);
		}
		return appacc;
	}
	
	/**
	 * Writes to the same (zaaid, servicename) key as the list method above, without a null check.
	 */
	@Override
	public AppAccount getAppAccountWithAppAccService(int orgType, long zaaid, String servicename) throws IAMException {
		Account.AppAccount app = dbImpl.getAppAccountWithAppAccService(orgType, zaaid, servicename);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountWithServiceKey(zaaid, servicename), app);
		return app;
	}
	
	/**
	 * The whole policy list is stored as one entry under a single per-zaaid key, not one key per
	 * policy.
	 */
	@Override
	public List<AppAccountPolicy> getAllAppAccountPolicy(int orgType, long zaaid) throws IAMException {
		List<Account.AppAccount.AppAccountPolicy> app = dbImpl.getAllAppAccountPolicy(orgType, zaaid);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountPolicyKey(zaaid), app);
		return app;
	}
	
	/**
	 * Financial settings, preference and configuration are each cached under a per-zaaid key with
	 * no null check; configuration also puts application and key into its cache key.
	 */
	@Override
	public AppAccountFinancialSettings getAppAccountFinancialSettings(int orgType, long zaaid) throws IAMException {
		AppAccountFinancialSettings financialSettings = dbImpl.getAppAccountFinancialSettings( orgType, zaaid);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFinancialSettingsKey(zaaid), financialSettings);
		return financialSettings;
	}
	
	@Override
	public AppAccountPreference getAppAccountPreference(int orgType, long zaaid) throws IAMException {
		AppAccountPreference preference = dbImpl.getAppAccountPreference( orgType, zaaid);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountPreferenceKey(zaaid), preference);
		return preference;
	}
	
	@Override
	public AppAccountConfiguration getAppAccountConfiguration(int orgType, long zaaid, String application, String key) throws IAMException {
		AppAccountConfiguration config = dbImpl.getAppAccountConfiguration( orgType, zaaid, application, key);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigKey(zaaid, application, key), config);
		return config;
	}
	
	/**
	 * Caches invitation details under a (zaaid, appname, email) key, the same key the batch and
	 * list methods below use.
	 */
	@Override
	public InvitationDetails getInvitaion(int orgType, long zaaid, String appname, String emailID) throws IAMException {
		InvitationDetails det = dbImpl.getInvitaion(orgType, zaaid, appname, emailID);
		MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsKey(zaaid, appname, emailID), det);
		return det;
	}
	
	/**
	 * Returns null before any fetch when emails or appname is null or zaaid is -1.
	 */
	@Override
	public List<InvitationDetails> _getInvitaions(int orgType, long zaaid, String appname, String[] emails) throws IAMException {
		if(emails == null || appname == null ||  zaaid == -1) {
			return null;
		}
		List<String> emailLis = new ArrayList<String>();
		List<InvitationDetails> detlis = dbImpl._getInvitaions(orgType, zaaid, appname, emails);
		if(detlis != null) {
			for(InvitationDetails det : detlis) {
				// The email comes from the details' parent invitation, so each entry is keyed by
				// what was actually returned.
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsKey(zaaid, appname, det.getParent().getEmailId()), det);
				emailLis.add(det.getParent().getEmailId());
			}
		}
		// Null entries are written only when fewer details came back than emails were asked for.
		// For example, asking for [a,b,c] and getting a and c gives 2 against 3, so b is written
		// as null; when the counts match, this step is skipped.
		if(emailLis.size() != emails.length) {
			for(String em : emails) {
				if(!emailLis.contains(em)) {
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsKey(zaaid, appname, em), (Message)null);
				}
			}
		}
		return detlis;
	}
	
	/**
	 * Caches every invitation's details and joins their emails under the (zaaid, appname) list
	 * key, or null when nothing is returned.
	 */
	@Override
	public List<InvitationDetails> getInvitaions(int orgType, long zaaid, String appname) throws IAMException {
		List<InvitationDetails> detlis = dbImpl.getInvitaions(orgType, zaaid, appname);
		if(detlis != null) {
			StringBuilder sb = new StringBuilder();
			for(InvitationDetails det : detlis) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsKey(zaaid, appname, det.getParent().getEmailId()), det);
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(det.getParent().getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsListKey(zaaid, appname), sb.toString());
		}
		else	{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitationDetailsListKey(zaaid, appname), null);
		}
		return detlis;
	}
	
	/**
	 * Caches the favicon flag as the string "true" or "false".
	 */
	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException {
		boolean isFavIconExist = dbImpl.isAppAccountFaviconExist(orgType, zaaid);
		if(isFavIconExist) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFavIconKey(zaaid), "true");
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountFavIconKey(zaaid), "false");
		}
		return isFavIconExist;
	}
	
	/**
	 * Returns false for zaaid -1 without touching the delegate. After the delete, it clears both
	 * the favicon flag and the photo last-modified entry, so later lookups refetch instead of
	 * seeing the old values.
	 */
	@Override
	public boolean deleteAppAccountFavicon(int orgType, long zaaid) throws IAMException	{
		if(zaaid == -1) {
			return false;
		}
		boolean result = dbImpl.deleteAppAccountFavicon(orgType, zaaid);
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFavIconKey(zaaid));
		MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zaaid)));
		return result;
	}
	
	/**
	 * getZaid, getAppAccountEmails and getAppAccountDetails pass straight through to the delegate
	 * and write nothing to the cache.
	 */
	@Override
	public long getZaid(int orgType, long zaaid) throws IAMException	{
		return dbImpl.getZaid(orgType, zaaid);
	}
	
	@Override
	public java.util.List<UserEmail> getAppAccountEmails(int orgType, long zuid) throws IAMException  {
		return dbImpl.getAppAccountEmails(orgType, zuid);
	}
	
	@Override
	public AppAccount getAppAccountDetails(int orgType, String key, long val, String servicename) throws IAMException {
		return dbImpl.getAppAccountDetails(orgType, key, val, servicename);
	}
	
	/**
	 * Returns -1 for an invalid service name, a zaaid of -1, or a zaaid with no resolvable zaid.
	 * The count is cached under a (zaid, servicename) key, not a per-zaaid key, and only when the
	 * delegate returns something other than -1; e.g. 7 is stored as "7".
	 */
	@Override
	public long getAppAccountCount(int orgType, long zaaid, String servicename) throws IAMException  {
		if(!IAMUtil.isValid(servicename) || zaaid == -1) {
			return -1;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			return -1;
		}
		long count = dbImpl.getAppAccountCount(orgType, zaaid, servicename);
		if(count != -1) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountCountKey(zaid, servicename), count+"");
			return count;
		}
		return -1;
	}
	
	/**
	 * The cache key uses the current user's org ZOID. The app is fetched first, but a null org
	 * still returns null and caches nothing.
	 */
	@Override
	public SAMLSpApp getSamlApp(String zsaid) throws IAMException {
		SAMLSpApp app = dbImpl.getSamlApp(zsaid);
		Org org = IAMUtil.getCurrentUserOrg();
		if(org == null) {
			return null;
		}
		if(app != null) {
			MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT,MemCacheConstants.getSamlSpApp(String.valueOf(org.getZOID()), zsaid), app);
		}
		
		return app;
	}
	
	/**
	 * A null zoid returns null without any fetch. Otherwise each app is cached under a (zoid,
	 * appId) key and the app ids are joined under the org's SAML app list key.
	 */
	@Override
	public List<SAMLSpApp> getAllSamlApp(String zoid) throws IAMException {
		List<Account.AppAccount.SAMLSpApp> apps = null;
		if(zoid != null) {
			apps = dbImpl.getAllSamlApp(zoid);
			if(apps != null) {
				StringBuilder sb = new StringBuilder();
				for (Account.AppAccount.SAMLSpApp ap : apps) {
					if(sb.length() > 0)	{
						sb.append(',');
					}
					MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlSpApp(zoid, ap.getAppId()), ap);
					sb.append(ap.getAppId());
				}
				MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlSpAppKey(zoid), sb.toString());
			}
			else	{
				MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlSpAppKey(zoid), null);
			}
		}
		return apps;
	}
	
	/**
	 * Attributes, the logo flag and users are all scoped to the current user's org; with no
	 * current org they return null or false before fetching, and the attribute and user lists are
	 * each stored as a single entry.
	 */
	@Override
	public List<SAMLSpAppAttribute> getSAMLAttributes(String zsaid) throws IAMException {
		Org org = IAMUtil.getCurrentUserOrg();
		if(org == null) {
			return null;
		}
		List<Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute> sa = dbImpl.getSAMLAttributes(zsaid);
		if(sa != null) {
			MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT,MemCacheConstants.getSamlSpAppAttributekey(String.valueOf(org.getZOID()), zsaid), sa);
		}
		return sa;
	}
	
	@Override
	public boolean isSamlAppLogoExist(long zsaid) throws IAMException {
		Org org = IAMUtil.getCurrentUserOrg();
		if(org == null) {
			return false;
		}
		String zoid = String.valueOf(org.getZOID());
		boolean samlAppLogoExists = dbImpl.isSamlAppLogoExist(zsaid);
		MemCacheKey mkey = MemCacheConstants.getSamlSpAppLogoKey(zoid, zsaid);
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, mkey, String.valueOf(samlAppLogoExists));
		return samlAppLogoExists;
	}
	
	@Override
	public List<SAMLSpUser> getSamlUsers(String zsaid) throws IAMException {
		Org org = IAMUtil.getCurrentUserOrg();
		if(org == null) {
			return null;
		}
		List<Account.AppAccount.SAMLSpApp.SAMLSpUser> sa = dbImpl.getSamlUsers(zsaid);
		if(sa != null) {
			MemCacheInternalUtil.putMessage(MemCacheConstants.APPACCOUNT,MemCacheConstants.getSamlUserKey(String.valueOf(org.getZOID()), zsaid), sa);
		}
		return sa;
	}
	
	/**
	 * Writes only the comma-joined app ids under the (zaaid, zuid) key, with no per-app entries; a
	 * null result writes nothing.
	 */
	@Override
	public List<SAMLSpApp> getSamlAppsofUser(String zuid, String zaaid) throws IAMException {
		List<Account.AppAccount.SAMLSpApp> sa = dbImpl.getSamlAppsofUser(zuid,zaaid);
		String zaid = null;
		if(sa != null) {
			StringBuilder sb = new StringBuilder();
			for (AppAccount.SAMLSpApp ap : sa) {
				zaid = zaid != null ? zaid : ap.getParent().getZaid();
				if(sb.length() > 0)	{
					sb.append(',');
				}
				sb.append(ap.getAppId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlUserAppsKey(zaaid, zuid), sb.toString());
		}
		return sa;
	}
	
	/**
	 * Returns null for an invalid attribute key before any fetch, and caches the value under
	 * (zaaid, attributeKey) only when it is non-null.
	 */
	@Override
	public String getAccountAttribute(int orgType, long zaaid, String attributeKey) throws IAMException	{
		if(!IAMUtil.isValid(attributeKey))	{
			return null;
		}
		String attrValue = dbImpl.getAccountAttribute(orgType, zaaid, attributeKey);
		if(attrValue != null) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,MemCacheConstants.getAccountAttributeKey(zaaid, attributeKey), attrValue);
		}
		return attrValue;
	}
}
