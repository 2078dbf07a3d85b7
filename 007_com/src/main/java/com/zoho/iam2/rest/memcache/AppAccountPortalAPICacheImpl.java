/*
 * Reads portal app-account data through a database-backed implementation (`dbImpl`), writes each
 * result into memcache and returns the same value to the caller. Single objects go under their own
 * keys in the SERVICEORG or APPACCOUNT namespace. Lists are stored as one comma-joined string of
 * ids, and in most list methods each element is also cached under its own key. Many methods cache
 * null, "false" or -1 results as well, so a negative answer is remembered like a positive one.
 * Bulk and paged member lookups go to memcache loaders first, and service provider calls are
 * handed to `cacheImpl`, which wraps the same `dbImpl`.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountPortalAPICacheImpl extends AppAccountPortalAPIRestProtoImpl
{
	/**
	 * A plain instance of the parent class, so calls on it run the base implementation rather than
	 * these overrides and cannot recurse back into this class.
	 */
	private AppAccountPortalAPIRestProtoImpl dbImpl = new AppAccountPortalAPIRestProtoImpl();
	/**
	 * Built over the same `dbImpl` instance, so service provider lookups read from the same
	 * backing implementation as the rest of this class.
	 */
	private AppAccountVOAPICacheImpl cacheImpl = new AppAccountVOAPICacheImpl(dbImpl);
    private OrgModelPortalUtil util = new OrgModelPortalUtil(); 
    private static final Logger LOGGER = Logger.getLogger(AppAccountVOAPICacheImpl.class.getName());
	
	@Override
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException
	{
        // The account is looked up by id. If its stored type differs from the requested type, it
        // is treated as not found. For example, asking for type 3 when the stored account has type
        // 5 caches null under the key for (3, zaaid).
        AppAccount appAcc = dbImpl.getAppAccount(orgType, zaaid);
        if(appAcc != null && appAcc.getOrgType() != orgType){
            LOGGER.log(Level.WARNING,"Wrong Type ZAAID : {0}, Org Type : {1}, Wrong Type : {2}",new Object[]{zaaid, appAcc.getOrgType(), orgType});
            appAcc = null;
        }
        // Debug logging is off unless the "appaccount.null.cache.log" flag is set. The `new
        // Exception()` is passed only so the log records the calling stack.
        if(appAcc == null && AccountsConfiguration.getConfigurationTyped("appaccount.null.cache.log",false)) {
        	String msg = "AppAccount is null for orgType : "+orgType+" zaaid : "+zaaid;
            LOGGER.log(Level.INFO,msg, new Exception());
        }
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,zaaid), appAcc);//null value also
		return appAcc;
	}

	@Override
	public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException 
	{
		// A null or empty result caches a null id list for this (orgType, zuid) key and returns
		// the list unchanged, so callers may still receive an empty list.
		List<AppAccount> appAccounts=dbImpl.getAllAppAccounts(orgType, zuid);
		if(appAccounts==null || appAccounts.size()<=0)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid), null);
			return appAccounts;
		}
		// The `size*6` capacity is only a starting hint; the builder grows if the ids are longer.
		StringBuilder sb=new StringBuilder(appAccounts.size()*6);
		for(AppAccount appAccount:appAccounts)
		{
			// Each account is cached under its own key, so the list key holds only ids. For
			// example, accounts 101 and 205 give the string "101,205".
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAccount.getZAAID()), appAccount);
			if(sb.length()>0)
			{
				sb.append(',');
			}
			sb.append(appAccount.getZAAID());
		}
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), sb.toString());
		return appAccounts;
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException
	{
		// Same pattern as `getAllAppAccounts`, but the id list is keyed by the zaid.
		List<AppAccount> appAccounts=dbImpl.getAppAccountsForZAID(orgType, zaid);
		if(appAccounts==null || appAccounts.size()<=0)//need to check null value handling of portal apis
		{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,MemCacheConstants.getAppAccountServiceListKey(orgType,zaid), null);
			return appAccounts;
		}
		StringBuilder sb=new StringBuilder(appAccounts.size()*6);
		for(AppAccount appAccount:appAccounts)
		{
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAccount.getZAAID()), appAccount);
			if(sb.length()>0)
			{
				sb.append(',');
			}
			sb.append(appAccount.getZAAID());
		}
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,MemCacheConstants.getAppAccountServiceListKey(orgType, zaid), sb.toString());
		return appAccounts;
	}

	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Null members are cached too. The severe log fires only when the
		// "debug.appaccount.null.issue" setting parses as true.
		AccountMember member= dbImpl.getMember(orgType, zaaid, zuid);
		if(member==null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false"))){
		    LOGGER.log(Level.SEVERE, "Setting Null for Account Member OegType={0} zaaid={1} zauid={2}",new Object[]{orgType,zaaid,zuid});
		}
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType,zaaid, zuid), member);//null value also
		return member;
	}

	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
	    // An empty id array returns null without touching the cache. More than 1000 ids is
	    // rejected with U122 before any lookup.
	    if(zuids.length<1)
        {
            return null;
        }
	    if(zuids.length>1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
	    try
        {
            // Tries the bulk memcache loader first, scoped to the current client portal ZAID.
            return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(),orgType, zaaid, Arrays.asList(zuids), false);
        }
        catch(IAMException ex)
        {
            // Only a cache-miss error falls back to the database. Each member found there is
            // cached under its own (orgType, zaaid, zuid) key. Any other error is rethrown
            // unchanged.
            if(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404.getErrorCode().equals(ex.getErrorCode()))
            {
                List<AccountMember> members=dbImpl._getMembers(orgType,zaaid,zuids);
                if(members!=null)
                {
                	for(AccountMember accm: members){
                		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType,zaaid, accm.getZUID()), accm);
                	}
                }
                return members;
            }
            throw ex;
        }
	}

	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException 
	{
		boolean appAccountLogoExists =	dbImpl.isAppAccountLogoExist(orgType, zaaid);
		// The logo flag key is built from the zaaid alone, so all org types share one entry. The
		// flag is stored as the string "true" or "false".
		MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zaaid);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,mkey, String.valueOf(appAccountLogoExists));
		return appAccountLogoExists;
	}

	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException 
	{
		VOMap<Object> logoInfo= dbImpl.getAppAccountLogoInfo(orgType, zaaid);
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zaaid), logoInfo);//null value also
		return logoInfo;
	}

	@Override
	public long getMemberCount(int orgType, long zaaid) throws IAMException {
		// The two-argument form uses status -1 for both the database call and the key. It
		// therefore shares its cache entry with `getMemberCount(orgType, zaaid, -1)`.
		long count = dbImpl.getMemberCount(orgType, zaaid, -1);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, -1 ), String.valueOf(count));	
		return count;
	}

	@Override
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException
	{
		long count = dbImpl.getMemberCount(orgType, zaaid, status);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, status ), String.valueOf(count));	
		return count;
	}

	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException 
	{
		boolean isFavIconExist =  dbImpl.isAppAccountFaviconExist(orgType, zaaid);
		// Both branches store the same text that `String.valueOf(isFavIconExist)` would produce.
		if(isFavIconExist){
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "true");
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "false");
		}
		return isFavIconExist;
	}

	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException
	{
		VO	vo = dbImpl.getAppAccountPolicies(orgType, zaaid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zaaid), vo);
		return vo;
	}

	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException 
	{
		Address address = dbImpl.getAppAccountAddress(orgType, zaaid, addressType);
		// Each address type has its own key, so the same account can hold several cached
		// addresses.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zaaid, addressType), address);//null value also
		return address;
	}

	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException 
	{
		Invitation inv = dbImpl.getAppAccountInvitation(orgType, zaaid, emailId);
		// Unlike most lookups here, a missing invitation is not cached, so the next call for that
		// email reaches the database again.
		if(inv != null){
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, orgType), inv);
		}
		return inv;
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException 
	{
		List<Invitation> invList = dbImpl.getAppAccountInvitations(orgType, zaaid);
		// A null list caches null. A non-null empty list stores an empty joined string instead,
		// because the builder stays empty.
		if(invList != null){
			StringBuilder sb = new StringBuilder();
			for(Invitation inv : invList)
			{
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, inv.getEmailId(), orgType), inv);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, orgType), sb.toString());
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, orgType), null);
		}
		return invList;
	}

	/**
	 * The database is queried by orgType and zuid only; the zaid is used just to form the cache
	 * key. Accounts are not cached individually here, only the comma-joined id list.
	 */
	public List<AppAccount> getAllAppAccounts(int orgType, long zaid, long zuid) throws IAMException {
		List<AppAccount> appAccounts=dbImpl.getAllAppAccounts(orgType, zuid);
		if(appAccounts==null || appAccounts.size()<=0)
		{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), null);
			return appAccounts;
		}
		StringBuilder sb=new StringBuilder(appAccounts.size()*6);
		for(AppAccount appAccount:appAccounts)
		{
			if(sb.length()>0)
			{
				sb.append(',');
			}
			sb.append(appAccount.getZAAID());
		}
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), sb.toString());
		return appAccounts;
	}

	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException
	{
		AppAccount aa = dbImpl.getDefaultAppAccount(orgType, zuid, environment);
		// The same default-org key is also written by `getDefaultZaaid`, which caches the id found
		// or null.
		if(aa != null){
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(aa.getZAAID()));
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return aa;
	}

	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException
	{
		long zaaid = dbImpl.getDefaultZaaid(orgType, zuid, environment);
		// A zaaid of -1 means no default exists and is cached as null under the key shared with
		// `getDefaultAppAccount`.
		if(zaaid != -1){
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(zaaid));
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return zaaid;
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
	{
		// Org-member paging resolves the account's zaid through `util` before calling the memcache
		// loader.
		return MemCacheInternalUtil.loadAccountOrgMembers(util.getZaid(zaaid),orgType, zaaid, zarid, start, limit);
	}
	
	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException{
		AppAccount appAcc = dbImpl.getAppAccountByScreenName(orgType, zoid, screenName);
		// Only the account id is cached against the screen name, or null when no account matches.
		if(appAcc != null){
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), String.valueOf(appAcc.getZAAID()));
		}else{
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), null);
		}
		return appAcc;
	}
	
	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type,int start, int limit) throws IAMException
	{
		// 1: org members, 2: external members, 0: all members
		if(type == 1){
			return MemCacheInternalUtil.loadAccountOrgMembers(util.getZaid(zaaid),orgType, zaaid, zarid, start, limit);
		}
		else if(type == 2){
			return MemCacheInternalUtil.loadAccountExternalMembers(orgType, zaaid, zarid, start, limit);
		}
		else if(type == 0){
			return MemCacheInternalUtil.loadAccountAllMembers(orgType, zaaid, zarid, start, limit);
		}
		return null;
	}
	
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException{
		// Goes through `_getMembers`, so its empty-array and 1000-id limits apply here too.
		return  _getMembers(orgType, zaaid, zuids);
	}
	
	@Override
	public boolean deleteAppAccountFavicon(int orgType, long zsoid) throws IAMException
	{
		// A -1 orgType or zsoid skips the delete and returns false.
		if((zsoid != -1) && (orgType != -1)){
			boolean result=dbImpl.deleteAppAccountFavicon(orgType, zsoid);
			// Both the existence flag and the last-modified entry are cleared whatever the delete
			// returned, so the next favicon check rereads the database.
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
			MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
			return result;
		}
		return false;
	}
	
	@Override
	  public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException {
	    String licValue = dbImpl.getAppAccountUserLicense(type, zaaid);
	    // The licence value is cached even when null.
	    MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, zaaid), licValue);
	    return licValue;
	  }

	@Override
	public List<String> getAppAccountZAIDs(int orgType, String zaaid)
			throws IAMException {
		List<String> appAccZAIDs = dbImpl.getAppAccountZAIDs(orgType, zaaid);
		if(appAccZAIDs != null) {
			StringBuilder sb = new StringBuilder();
			for(String zaid : appAccZAIDs) {
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(zaid);
			}
			// `Long.parseLong` is applied only when building the key. A non-numeric zaaid
			// therefore throws `NumberFormatException` after the database call has already run.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zaaid)), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zaaid)), null);
		}
		return appAccZAIDs;
	}

	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zaid)
			throws IAMException {
		AppAccount appAcc = dbImpl.getAppAccountByZAID(orgType, zaid);
	    if(appAcc != null) {
	    	// Two entries are written: the ZAID-to-zaaid mapping as a string, and the account
	    	// itself under its service org key.
	    	MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType,Long.parseLong(zaid)), appAcc.getZaaid());
	    	MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAcc.getZAAID()), appAcc);
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType,Long.parseLong(zaid)), null);
		}
		return appAcc;
	}

	@Override
	public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		String config = dbImpl.getAppAccountConfiguration(orgType,zaaid, configName);
		// The configuration value is cached per (orgType, zaaid, configName), null included.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigurationKey(orgType,zaaid,configName), config);
		return config;
	}
	
	@Override
	public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey)
			throws IAMException {
		// This calls the override below, not `dbImpl`, so every attribute lookup also refreshes
		// the cached attributes map.
		Map<String,String> valueMap = getAppAccountAttributes(orgType,zaaid);
		if(IAMUtil.isValidMap(valueMap) && valueMap.containsKey(attributeKey) )
		{
			String attributeValue = valueMap.get(attributeKey);
			// The single value is cached under a key built from the numeric zaaid and the
			// attribute name. A missing map and a missing key both cache null.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(zaaid), attributeKey) , attributeValue);
			return attributeValue;
		}
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(zaaid), attributeKey), null);
		return null;
	}
	
	@Override
	public Map<String, String> getAppAccountAttributes(int orgType, String zaaid) throws IAMException {
		Map<String,String> attributesMap =  dbImpl.getAppAccountAttributes(orgType,zaaid);
		if(IAMUtil.isValidMap(attributesMap))
		{
			// The cast requires `dbImpl` to return a `HashMap`. The map key uses the zaaid string
			// without orgType.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributesKey(zaaid), (HashMap<String, String>)attributesMap);
            return attributesMap;
        }
        //Not storing in cache, if it is null
        return null;
    }
	
	
	@Override
	public List<AppAccount> getAppAccounts(String zuid) throws IAMException {
		// The user's account list key uses "-1" as its second part. Entries are "orgType:zaaid"
		// pairs, for example "1:1001,2:1002", so ids of different types stay distinct.
		MemCacheKey memCacheKey = MemCacheConstants.getUserAppAccountsKey(zuid,"-1");
		List<AppAccount> allAppAccounts = dbImpl.getAppAccounts(zuid);
		if(allAppAccounts != null) {
			StringBuilder sb = new StringBuilder();
			for(AppAccount appAcc: allAppAccounts)
			{
				// Each account is cached under its own orgType, but in the APPACCOUNT namespace,
				// whereas the other methods write account keys under SERVICEORG.
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgKey(appAcc.getOrgType(),appAcc.getZAAID()), appAcc);
				if(sb.length()>0)
				{
					sb.append(',');
				}
				sb.append(appAcc.getOrgType()+":"+appAcc.getZaaid());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, memCacheKey, null);
		}
		return allAppAccounts;
	}
	
	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException
	{
		// No list key is written; only each returned account is cached. A null result is passed
		// back as is.
		List<AppAccount> appAccounts=dbImpl._getAppAccounts(orgType, zaaids);
		if(appAccounts==null)
		{
			return null;
		}
		for(AppAccount appAccount:appAccounts)
		{
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType,appAccount.getZAAID()), appAccount);
		}
		return appAccounts;
	}
	
	@Override
	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException
	{
		// Service provider lookups from here to the end delegate unchanged to `cacheImpl`, which
		// handles caching for them.
		return cacheImpl.getAllServiceProviderApps(orgType, zaaid);
	}

	@Override
	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid, List<String> spAppIds) throws IAMException
	{
		return cacheImpl._getServiceProviderAppList(orgType, zaaid, spAppIds);
	}
	
	@Override
	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException
	{
		return cacheImpl._getSAMLServiceProvider(orgType, zaaid, appid);
	}

	@Override
	public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException
	{
		return cacheImpl.getSAMLServiceProvider(orgType, zaaid, appid);
	}
	
	@Override
	public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int start, int limit) throws IAMException
	{
		return cacheImpl.getServiceProviderUsers(orgType, zaaid, appid, start, limit);
	}

	@Override
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException
	{
		return cacheImpl.getServiceProviderAttributes(orgType, zaaid, appid);
	}

	@Override
	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException
	{
		return cacheImpl.getServiceProvidersOfUser(orgType, zaaid, zuid);
	}

	@Override
	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException 
	{
		return cacheImpl.getServiceProviderLogo(orgType, zaaid, appid);
	}
}
