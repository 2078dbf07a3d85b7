/*
 * Serves app account (service org) lookups by passing each call to a separate plain instance of
 * the parent REST class, writing what it returns into memcache, and then returning it unchanged.
 * Most methods store the result even when it is null or empty, so a miss is written to the cache
 * as well as a hit. Several list lookups store each element under its own key and also store a
 * comma-separated id string under a list key. Member lookups by type go through the cache
 * utility's loaders instead of the database. Batch member lookups try the cache first and fall
 * back to the database only on a cache-miss error code.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AppAccountPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.OrgModelPortalUtil;
import com.zoho.resource.ResourceException;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountPortalAPICacheImpl extends AppAccountPortalAPIRestProtoImpl{

	/**
	 * A separate instance of the parent class that does the actual reads. Because its runtime type
	 * is the parent, calls on it reach the parent's implementations and never come back into this
	 * class's overrides.
	 */
	private AppAccountPortalAPIRestProtoImpl dbImpl = new AppAccountPortalAPIRestProtoImpl();
	/**
	 * Used only to resolve the zaid for a zaaid before loading org members.
	 */
	private OrgModelPortalUtil util=new OrgModelPortalUtil();
	
	private static final Logger LOGGER = Logger.getLogger(AppAccountVOAPICacheImpl.class.getName());
	/**
	 * get the application account for the given zaaid
	 * @param orgType
	 * @param zaaid -- application Account id
	 * @return AppAccount
	 * @throws IAMException
	 */
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
		// A record whose org type differs from the requested one is logged and treated as absent.
		// For example, a request with orgType 2 that finds a record of type 3 logs a warning and
		// caches null under the key for (2, zaaid).
		AppAccount appAcc=dbImpl.getAppAccount(orgType, zaaid);
		if(appAcc != null && appAcc.getOrgType() != orgType){
			LOGGER.log(Level.WARNING,"Wrong Type ZAAID : {0}, Org Type : {1}, Wrong Type : {2}",new Object[] {zaaid, appAcc.getOrgType(), orgType});
			appAcc = null;
		}
		// Optional diagnostic, off by default. The new Exception() is logged only to capture the
		// caller's stack trace.
		if(appAcc == null && (Boolean) AccountsConfiguration.getConfigurationTyped("appaccount.null.cache.log", Boolean.FALSE)){
			String msg = "AppAccount is null for orgType : "+orgType+" zaaid : "+zaaid;
			LOGGER.log(Level.INFO, msg, new Exception());
		}
		// The result is written under the service org key for (orgType, zaaid) even when it is
		// null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zaaid), appAcc);
		return appAcc;
	}

	/**
	 * Each account is cached under its own key, and the zaaids are joined into one list string.
	 * For example, accounts 11 and 12 give "11,12". A null or empty result stores null under the
	 * list key.
	 */
	public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException {
		List<AppAccount> appAccounts=dbImpl.getAllAppAccounts(orgType, zuid);
		if(appAccounts!=null && appAccounts.size()>0){
			// The size is only an initial capacity guess; the builder grows as needed.
			StringBuilder sb=new StringBuilder(appAccounts.size()*6);
			for(AppAccount appAccount : appAccounts){
				//Load all appaccounts into cache
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()), appAccount);
				// A comma goes before every id except the first.
				if(sb.length()>0)sb.append(',');
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), sb.toString());
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), null);
		}
		return appAccounts;
	}

	/**
	 * Works like getAllAppAccounts but is keyed by zaid, and the id string goes under the app
	 * account service list key.
	 */
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException {
		List<AppAccount> appAccounts=dbImpl.getAppAccountsForZAID(orgType, zaid);
		if(appAccounts!=null && appAccounts.size()>0){
			StringBuilder sb=new StringBuilder(appAccounts.size()*6);
			for(AppAccount appAccount : appAccounts){
				//Load all appaccounts into cache
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()), appAccount);
				if(sb.length()>0)sb.append(',');
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType, zaid), sb.toString());
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType, zaid), null);
		}
		return appAccounts;
	}

	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException {
		AccountMember member=dbImpl.getMember(orgType, zaaid, zuid);
		// The flag is read as a string and parsed with Boolean.valueOf, so any value other than
		// "true" (in any case) leaves this logging off.
		if(member==null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue","false"))){
			LOGGER.log(Level.SEVERE,"Setting Null for Account Member OegType={0} zaaid={1} zauid={2}",new Object[]{orgType,zaaid,zuid});
		}
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, zuid), member);	//caches all Member object including Inactive and NonExistant
		return member;
	}
	
	/**
	 * An empty array returns null without any lookup, and more than 1000 zuids throws U122
	 * (exactly 1000 is allowed). The members are read first through the cache loader for the
	 * current client portal zaid.
	 */
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		if(zuids.length < 1) {
			return null;
		}else if(zuids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		try{
			return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(), orgType, zaaid, Arrays.asList(zuids), false);
		}catch(IAMException ex){
			// Only the cache-miss error code falls through to the database; any other IAMException
			// is rethrown unchanged.
			if(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404.getErrorCode().equals(ex.getErrorCode())) {
				List<AccountMember> members=dbImpl._getMembers(orgType, zaaid, zuids);
				if(members!=null) {
					for(AccountMember accm:members) {
						// Only members the database returned get an entry here. Unlike getMember,
						// missing zuids are not cached as null.
						MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, accm.getZUID()), accm);
					}
				}
				return members;
			}else {
				throw ex;
			}
		}
	}
	
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException{
		
		// The result is stored as the string "true" or "false", under a key built from zaaid
		// alone.
		boolean appAccountLogoExists = dbImpl.isAppAccountLogoExist(orgType, zaaid);
		MemCacheKey mkey=MemCacheConstants.getServiceOrgLogoKey(zaaid);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, mkey, String.valueOf(appAccountLogoExists));
		return appAccountLogoExists;
		
	}

	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException{
		VOMap<Object> logoInfo = dbImpl.getAppAccountLogoInfo(orgType, zaaid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zaaid), logoInfo);
		return logoInfo;
	}

	public long getMemberCount(int orgType, long zaaid) throws IAMException{
		// The overload without a status passes -1 to both the database call and the key, so it
		// shares its cache entry with getMemberCount(orgType, zaaid, -1).
		long count=dbImpl.getMemberCount(orgType, zaaid, -1);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, -1), String.valueOf(count));
		return count;
	}
	
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException{
		long count=dbImpl.getMemberCount(orgType, zaaid, status);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, status), String.valueOf(count));
		return count;
	}
	
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException {
		
		boolean isFavIconExist = dbImpl.isAppAccountFaviconExist(orgType, zaaid);
		// Stores the same "true"/"false" string form that String.valueOf gives for the logo flag.
		if(isFavIconExist){
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "true");
		}else{
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "false");
		}
		return isFavIconExist;

	}

	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException{
		VO vo=dbImpl.getAppAccountPolicies(orgType, zaaid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType,zaaid) , vo);
		return vo;
	}
	

	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
		Address address=dbImpl.getAppAccountAddress(orgType,zaaid,addressType);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zaaid, addressType), address);
		return address;
	}

	/** 
	 * Get application account invitation details from database
	 */
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException{
		// An invitation is cached only when found, under the APPACCOUNT namespace with the email
		// in the key. A missing invitation leaves any existing entry untouched.
		Invitation inv=dbImpl.getAppAccountInvitation(orgType, zaaid, emailId);
		if(inv!=null) {
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, orgType), inv);
		}
		return inv;
	}

	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException{
		List<Invitation> invList=dbImpl.getAppAccountInvitations(orgType, zaaid);
		// Each invitation is cached under its own key, and the email ids are joined with commas
		// under the list key. A non-null empty list stores an empty string; only a null list
		// stores null.
		if(invList!=null) {
			StringBuilder sb=new StringBuilder();
			for(Invitation inv:invList) {
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, inv.getEmailId(), orgType), inv);
				if(sb.length()>0)sb.append(',');
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, orgType), sb.toString());
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, orgType), null);
		}
		return invList;
	}

	public List<AppAccount> getAllAppAccounts(int orgType, long zaid, long zuid) throws IAMException {
		// The database read uses only orgType and zuid; zaid is used only in the cache key. Only
		// the id list is stored here, not the individual accounts.
		List<AppAccount> appAccounts=dbImpl.getAllAppAccounts(orgType, zuid);
		if(appAccounts!=null && appAccounts.size()>0){
			StringBuilder sb=new StringBuilder(appAccounts.size()*6);
			for(AppAccount appAccount : appAccounts){
				if(sb.length()>0)sb.append(',');
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), sb.toString());
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), null);
		}
		return appAccounts;
	}

	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
		// Only the zaaid is stored, as a string, under the same default service org key that
		// getDefaultZaaid writes, so either method fills that entry.
		AppAccount aa=dbImpl.getDefaultAppAccount(orgType, zuid, environment);
		if(aa!=null) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(aa.getZAAID()));
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return aa;
	}

	/**
	 * Get the default application account id for the given user
	 * @param orgType
	 * @param zuid
	 * @param environment
	 * @return zaaid of the default application account, or -1 if there is none
	 * @throws IAMException
	 */
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
		long zaaid=dbImpl.getDefaultZaaid(orgType,zuid, environment);
		// -1 means there is no default, and that case stores null.
		if(zaaid!=-1) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(zaaid));
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return zaaid;
	}


	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		// No database call happens here; the whole load goes through the cache utility. This gives
		// the same result as type 1 in the overload below.
		return MemCacheInternalUtil.loadAccountOrgMembers(util.getZaid(zaaid), orgType, zaaid, zarid, start, limit);
	}

	
	public AppAccount getAppAccountByScreenName(int orgType, long zoid,String screenName) throws IAMException {
		// Maps the screen name to the zaaid as a string, or to null when there is no match.
		AppAccount appAcc= dbImpl.getAppAccountByScreenName(orgType, zoid, screenName);
		if(appAcc!=null) MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType,zoid, screenName), String.valueOf(appAcc.getZAAID()));
		else MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType,zoid, screenName), null);
		return appAcc;
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException {
		

		// type: 1 = org members, 2 = external members, 0 = all members
		if(type== 1){
			return MemCacheInternalUtil.loadAccountOrgMembers(util.getZaid(zaaid), orgType, zaaid, zarid, start, limit);
		}else if(type== 2){
			return MemCacheInternalUtil.loadAccountExternalMembers(orgType, zaaid, zarid, start, limit);
		}else if(type== 0){
			return MemCacheInternalUtil.loadAccountAllMembers(orgType, zaaid, zarid, start, limit);
		}
		
		return null;
	}

	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// Sends batch lookups through _getMembers, so the 1-to-1000 limit and the cache-first path
		// apply here too.
		return _getMembers(orgType, zaaid, zuids);
	}
	
	@Override
	public boolean deleteAppAccountFavicon(int orgType, long zsoid) throws IAMException {
		// A -1 for either argument returns false without touching the database or the cache.
		if(zsoid == -1L || orgType == -1) {
			return false;
		}
		boolean result = dbImpl.deleteAppAccountFavicon(orgType, zsoid);

		// Both entries are cleared whatever the delete returned: the favicon-exists flag and the
		// last-modified-time entry in the PHOTO namespace. The next isAppAccountFaviconExist call
		// therefore reads the database again.
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
		return result;
	}

	public String getAppAccountUserLicense(int type, long serviceId) throws IAMException, ResourceException {
		String licValue=dbImpl.getAppAccountUserLicense(type, serviceId);
		// The license string, null included, is stored under the SERVICEORG namespace.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, serviceId),licValue);
		return licValue;
	}

	@Override
	public List<String> getAppAccountZAIDs(int orgType, String zuid) throws IAMException {
		List<String> appAccZAIDs = dbImpl.getAppAccountZAIDs(orgType, zuid);
		if(appAccZAIDs != null) {
			StringBuilder sb = new StringBuilder();
			for(String zaid : appAccZAIDs) {
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(zaid);
			}
			// zuid is parsed with Long.parseLong only for the key, after the database call has
			// already run. A non-numeric zuid throws NumberFormatException at this point. An empty
			// list stores an empty string.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zuid)),sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zuid)),null);
		}
		return appAccZAIDs;
	}
	
	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zoid) throws IAMException {
		AppAccount appAcc= dbImpl.getAppAccountByZAID(orgType, zoid);
		if(appAcc != null) {
			// Two entries are written: the zaid maps to the zaaid string, and the account itself
			// goes under the same service org key that getAppAccount uses.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zoid)), appAcc.getZaaid());
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAcc.getZAAID()), appAcc);
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zoid)), null);
		}
		return appAcc;
	}

	@Override
	public String getAppAccountConfiguration(int orgtype, String uid, String configKey) throws IAMException {
		String config = dbImpl.getAppAccountConfiguration(orgtype, uid, configKey);
		// The value is stored even when it is null, under a key built from org type, uid and
		// config key.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigurationKey(orgtype, uid, configKey), config);
		return config;
	}

	@Override
	public String getAppAccountAttribute(int orgType, String orgId, String name) throws IAMException {
		String attributeValue = dbImpl.getAppAccountAttribute(orgType, orgId, name);
		// The key uses the orgId parsed by IAMUtil.getLong together with the attribute name;
		// orgType is not part of the key.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(orgId), name), attributeValue);
		return attributeValue;
	}
}
