/*
 * A read-through cache layer for app-account lookups. Most methods send the request to the backing
 * dbImpl, write the result into MemCacheInternalUtil under a key built by MemCacheConstants, and
 * return that same value. Keys are grouped into the SERVICEORG, APPACCOUNT, USER and PHOTO
 * namespaces. List lookups usually cache each element under its own key and then store the
 * comma-joined ids under a separate list key. Many methods also store null when nothing is found
 * instead of skipping the write. A few member lookups read through cache loaders first and do not
 * call dbImpl directly.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * AppAccount IAM API Cache Implementation class
 * </p>
 */
public class AppAccountVOAPICacheImpl extends AppAccountVOAPIRestProtoImpl {

	/**
	 * Backing implementation used to load the values that are then cached
	 */
	private AppAccountVOAPIRestProtoImpl dbImpl = new AppAccountVOAPIRestProtoImpl();

	/**
	 * Class logger
	 */
	private static final Logger LOGGER = Logger.getLogger(AppAccountVOAPICacheImpl.class.getName());

	@Override
	public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
		// The org-type check below runs before the cache write, so an account of another type is
		// never stored under the requested type's key. For example, if type 3 is requested and the
		// loaded account has type 5, a warning is logged and null is cached and returned.
		AppAccount appAcc = dbImpl.getAppAccount(orgType, zaaid);
		if (appAcc != null && appAcc.getOrgType() != orgType) {
			LOGGER.log(Level.WARNING, "Wrong Type ZAAID : {0}, Org Type : {1}, Wrong Type : {2}", new Object[] { zaaid, appAcc.getOrgType(), orgType });
			appAcc = null;
		}
		if (appAcc == null && AccountsConfiguration.<Boolean> getConfigurationTyped("appaccount.null.cache.log", false)) {
			String msg = "AppAccount is null for orgType : " + orgType + " zaaid : " + zaaid;
			// The new Exception is passed only to put the caller's stack trace in the log. It is
			// never thrown. This logging happens only when the "appaccount.null.cache.log" setting
			// is true.
			LOGGER.log(Level.INFO, msg, new Exception());
		}
		// This write happens even when appAcc is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zaaid), appAcc);
		return appAcc;
	}

	@Override
	public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException {
		// Each account is cached under its own service-org key. The comma-joined ZAAIDs then go
		// under the all-list key for (orgType, zuid). For example, accounts 101 and 205 give
		// "101,205". A null or empty result stores null instead.
		List<AppAccount> appAccounts = dbImpl.getAllAppAccounts(orgType, zuid);
		if (appAccounts != null && appAccounts.size() > 0) {
			// size()*6 is only a starting capacity. The builder grows as needed.
			StringBuilder sb = new StringBuilder(appAccounts.size() * 6);
			for (AppAccount appAccount : appAccounts) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()),  appAccount);
				// A separator is added before every id except the first, so the string has no
				// leading or trailing comma.
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), null);
		}
		return appAccounts;
	}

	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		// A null or empty array returns null before the backing store is queried.
		if (zaaids == null || zaaids.length < 1) {
			return null;
		}
		List<AppAccount> appAccounts = dbImpl._getAppAccounts(orgType, zaaids);
		if (appAccounts == null) {
			// A null result from the backing store is returned without caching anything. Only
			// per-account keys are written here, not a list key.
			return null;
		}
		for (AppAccount appAccount : appAccounts) {
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()), appAccount );
		}
		return appAccounts;
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException {
		// This follows the same pattern as getAllAppAccounts, but the list is keyed by zaid
		// through the app-account service list key.
		List<AppAccount> appAccounts = dbImpl.getAppAccountsForZAID(orgType, zaid);
		if (appAccounts != null && appAccounts.size() > 0) {
			StringBuilder sb = new StringBuilder(appAccounts.size() * 6);
			for (AppAccount appAccount : appAccounts) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, appAccount.getZAAID()),  appAccount);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType, zaid), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType, zaid), null);
		}
		return appAccounts;
	}

	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException {
		AccountMember member = dbImpl.getMember(orgType, zaaid, zuid);
		// Boolean.valueOf is true only for the text "true", ignoring case. Any other setting value
		// leaves this logging off.
		if(member == null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false"))) {
			LOGGER.log(Level.SEVERE, "Setting Null for Account Member {0}, {1}, {2}", new Object[] {orgType, zaaid, zuid});
		}
		// A null member is cached as well, under the per-member key that the bulk member loaders
		// below also write.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, zuid),  member);
		return member;
	}

	// At most 1000 orgMember zuids per request
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// An empty array returns null. More than 1000 ids throws U122 before any lookup.
		if (zuids.length < 1) {
			return null;
		} else if (zuids.length > 1000) {
			throw new IAMException(IAMErrorCode.U122);
		}
		try {
			// The cache is tried first. Only an IAMException whose code equals
			// AGENT_CACHE_MISS_404 leads to the backing-store load. Any other IAMException is
			// rethrown unchanged.
			return MemCacheUtil.loadAccountMembers(null, orgType, zaaid, Arrays.asList(zuids), false);
		} catch (IAMException ex) {
			// On a cache miss, load from the backing implementation and fill the cache
			if (IAMErrorCode.AGENT_CACHE_MISS_404.getErrorCode().equals(ex.getErrorCode())) {
				List<AccountMember> members = dbImpl._getMembers(orgType, zaaid, zuids);
				if (members != null) {
					for (AccountMember accm : members) {
						MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, accm.getZUID()), accm );
					}
				}
				// A null list from the backing store is returned without caching anything.
				return members;
			}
			throw ex;
		}
	}

	// At most 1000 orgMember zuids per request
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException {
		if (zuids.length < 1) {
			return null;
		} else if (zuids.length > 1000) {
			throw new IAMException(IAMErrorCode.U122);
		}
		// Unlike the overload above, this one always loads from the backing store. Each member is
		// cached under the same per-member key, which does not include the type.
		List<AccountMember> members = dbImpl._getMembers(orgType, zaaid, type, zuids);
		if (members != null) {
			for (AccountMember accm : members) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, accm.getZUID()), accm );
			}
		}
		return members;
	}

	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException {
		boolean appAccountLogoExists = dbImpl.isAppAccountLogoExist(orgType, zaaid);
		// The logo key is built from zaaid alone, so orgType plays no part in it. The boolean is
		// stored as the text "true" or "false".
		MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zaaid);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, mkey, String.valueOf(appAccountLogoExists));
		return appAccountLogoExists;
	}

	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException {
		VOMap<Object> logoInfo = dbImpl.getAppAccountLogoInfo(orgType, zaaid);
		// The result is stored even when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zaaid), logoInfo);
		return logoInfo;
	}

	@Override
	public long getMemberCount(int orgType, long zaaid) throws IAMException {
		// The backing-store overload is called with -1 as the status, and the count is cached
		// under the flat count key built with that same -1.
		long count = dbImpl.getMemberCount(orgType, zaaid, -1);
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, -1), String.valueOf(count));
		return count;
	}

	@Override
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException {
		// This passes a null zarid, which then goes through the four-argument overload with type
		// 1.
		return getMemberCount(orgType, zaaid, status, null);
	}

	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException {
	    return getMemberCount(orgType, zaaid, status, zarid, 1);
	}

	@Override
    public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException {
        // The count is always stored as an entry in a hash keyed by (orgType, zaaid), with the
        // entry key built from status, zarid and type. For example, status 1, zarid null, type 1
        // and count 42 writes "42" to that hash entry and also to the flat count key. Type 2
        // writes only the hash entry.
        long count = dbImpl.getMemberCount(orgType, zaaid, status, zarid, type);
        MemCacheInternalUtil.putStringInMap(MemCacheConstants.SERVICEORG,
                MemCacheConstants.getMembersCountHashKey(orgType, String.valueOf(zaaid)),
                MemCacheConstants.getMemCountEntryKey(status, zarid, type), String.valueOf(count));
        if(type == 1) {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zaaid, status, zarid),
                    String.valueOf(count));
        }
        return count;
    }

	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException {
		boolean isFavIconExist = dbImpl.isAppAccountFaviconExist(orgType, zaaid);
		// Both branches store the same text that String.valueOf(isFavIconExist) would give.
		if(isFavIconExist) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "true");
		}else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zaaid), "false");
		}
		return isFavIconExist;
	}

	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException {
		// The policies VO is cached even when it is null.
		VO vo = dbImpl.getAppAccountPolicies(orgType, zaaid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getServiceOrgProperties(orgType, zaaid), vo);
		return vo;
	}

	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
		// The address key includes addressType, so each address type of an account has its own
		// entry.
		Address address = dbImpl.getAppAccountAddress(orgType, zaaid, addressType);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getServiceOrgAddressKey(orgType, zaaid, addressType), address);
		return address;
	}

	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException {
		Invitation inv = dbImpl.getAppAccountInvitation(orgType, zaaid, emailId);
		// Only a non-null invitation is cached here, and it goes into the APPACCOUNT namespace.
		if(inv != null) {
			MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, orgType), inv);
		}
		return inv;
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException {
		// Status -1 is passed through to the backing store and is also part of the list key.
		return getAppAccountInvitations(orgType, zaaid, -1);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException {
		// Each invitation is cached under its per-email key. The comma-joined email ids go under
		// the list key for (zaaid, orgType, status). A null list stores null at that key.
		List<Invitation> invList = dbImpl.getAppAccountInvitations(orgType, zaaid, status);
		if (invList != null) {
			StringBuilder sb = new StringBuilder();
			for (Invitation inv : invList) {
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT,
						MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, inv.getEmailId(),
								orgType), inv);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(zaaid, orgType, status),
					sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(zaaid, orgType, status), null);
		}
		return invList;
	}

	@Override
	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
		// These writes go to SERVICEORG, not APPACCOUNT. The list uses the key overload that takes
		// orgType first and the zaaid as text, with a fixed status of 2. IAMUtil.getLong converts
		// the zaaid text for the per-invitation keys.
		List<Invitation> invList = dbImpl.getExternalInvitations(orgType, zaaid);
		if (invList != null) {
			StringBuilder sb = new StringBuilder();
			for (Invitation inv : invList) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,
						MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), inv.getEmailId(),
								orgType), inv);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(orgType, zaaid, 2),
					sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(orgType, zaaid, 2), null);
		}
		return invList;
	}

	public List<AppAccount> getAllAppAccounts(int orgType, long zaid, long zuid) throws IAMException {
		// Only orgType and zuid are passed to the backing store; zaid is used only to build the
		// cache key. Accounts are not cached one by one here. Only the joined ZAAID list is
		// stored, in APPACCOUNT.
		List<AppAccount> appAccounts = dbImpl.getAllAppAccounts(orgType, zuid);
		if (appAccounts != null && appAccounts.size() > 0) {
			StringBuilder sb = new StringBuilder(appAccounts.size() * 6);
			for (AppAccount appAccount : appAccounts) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(appAccount.getZAAID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getAllAppAccountsListKey(orgType, zaid, zuid), null);
		}
		return appAccounts;
	}

	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
		AppAccount aa = dbImpl.getDefaultAppAccount(orgType, zuid, environment);
		if (aa != null) {
			// Only the account's ZAAID is cached, as text, not the account itself. When no default
			// exists, null is stored.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(aa.getZAAID()));
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return aa;
	}

	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
		long zaaid = dbImpl.getDefaultZaaid(orgType, zuid, environment);
		// A result of -1 is treated as "no default" and stores null. This method writes the same
		// key as getDefaultAppAccount, so both fill one shared entry.
		if (zaaid != -1) {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), String.valueOf(zaaid));
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,
					MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
		}
		return zaaid;
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		// dbImpl is not called here. The cache loader, given null as its first argument, fetches
		// the page defined by start and limit.
		return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException {
		return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, memberStatus, start, limit);
	}

	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException {
		AppAccount appAcc = dbImpl.getAppAccountByScreenName(orgType, zoid, screenName);
		if (appAcc != null) {
			// Only the ZAAID is cached, as text, under a key built from orgType, zoid and screen
			// name. A missing account stores null.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT,  MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), String.valueOf(appAcc.getZAAID()));
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName), null);
		}
		return appAcc;
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException {
		// Status -1 is passed on, and the call is then routed by type in the overload below.
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException {
		// type: 1 = org members, 2 = external members, 0 = all members
		if (type == 1) {
			return MemCacheInternalUtil.loadAccountOrgMembers(null, orgType, zaaid, zarid, memberStatus, start, limit);
		} else if(type == 2) {
			return MemCacheInternalUtil.loadAccountExternalMembers(orgType, zaaid, zarid, memberStatus, start, limit);
		} else if(type == 0) {
		    return MemCacheInternalUtil.loadAccountAllMembers(orgType, zaaid, zarid, memberStatus, start, limit);
		}
		// Any type other than 0, 1 or 2 returns null without any lookup.
		return null;
	}
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// This uses the cache-first overload, so the same empty-array and over-1000 rules apply.
		return _getMembers(orgType, zaaid, zuids);
	}

	@Override
	public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// Type 2 selects the overload that always loads from the backing store.
		return _getMembers(orgType, zaaid, 2, zuids);
	}

	@Override
	public boolean deleteAppAccountFavicon(int orgType, long zsoid) throws IAMException {
		// If either argument is -1, the method returns false and leaves both the store and the
		// cache untouched.
		if(zsoid == -1 || orgType == -1){
			return false;
		}
		boolean result = dbImpl.deleteAppAccountFavicon(orgType, zsoid);
		// Both cache entries are cleared whatever the delete returns: the favicon flag in
		// SERVICEORG and the last-modified entry in PHOTO.
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
		return result;
	}

	@Override
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException {
		// If either argument is -1, the method returns null without a lookup.
		if(orgType == -1 || zuid == -1){
			return null;
		}
		List<Long> zaaids = dbImpl.getExternalZAAIDsForUser(orgType, zuid);
		if(zaaids != null && !(zaaids.isEmpty())){
			StringBuffer zaaidsStr = new StringBuffer();
			for(long zaaid: zaaids){
				zaaidsStr.append(zaaid+",");
			}
			// Every id is written with a trailing comma, and the last character is then cut off.
			// For example, [11, 12] becomes "11,12," and then "11,12".
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid), zaaidsStr.substring(0, zaaidsStr.length()-1));
			return zaaids;
		}
		// A null or empty list returns null and caches nothing, so an empty list from the backing
		// store still reaches the caller as null.
		return null;
	}

	@Override
	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException {
		String licValue = dbImpl.getAppAccountUserLicense(type, zaaid);
		// The license value is cached as returned, including null.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, zaaid), licValue);
		return licValue;
	}

	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
		ServiceOrgDomain sod = dbImpl.getDomain(orgType, domain);
		// The domain is cached by its name even when the lookup result is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, domain), sod);
		return sod;
	}

	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
		// Each domain is cached under its own name key, and the comma-joined names go under the
		// list key for zsoid. An empty or null result stores null through put rather than
		// putString.
		List<ServiceOrgDomain> domainList = dbImpl.getDomains(orgType, zsoid);
		if (domainList != null && domainList.size() > 0) {
			StringBuilder sb = new StringBuilder(domainList.size() * 6);
			for (ServiceOrgDomain sod : domainList) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, sod.getDomain()),  sod);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(sod.getDomain());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid), sb.toString());
		} else {
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid), null);
		}
		return domainList;
	}
	@Override
	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException{
		// The check itself is done by the backing store. This method only records failed attempts.
		boolean verified=dbImpl.verifyAppPassword(orgType, zaaid, password);
		MemCacheKey appPwdHashKey=MemCacheConstants.getUserAppPasswordHashKey(zaaid);
		String passwordHash=null;
		try {
			// If hashing fails, the failure is logged and passwordHash stays null, so nothing is
			// recorded.
			passwordHash = CodecUtil.sha512Hex(password);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting sha for zaaid {0}, exception - {1}", new Object[] { zaaid, e });
		}
		// Remember hashes of failed attempts for one day
		if(passwordHash!=null && !verified){
			// 60*60*24 is 86400 seconds. The "_failed" suffix is added to the SHA-512 hex before
			// it goes into the set under the user's app-password hash key.
			int expirySec=60*60*24;
			passwordHash+="_failed";
			MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.USER, appPwdHashKey,expirySec, passwordHash);
		}
		return verified;
	}

	@Override
	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {
		// The cast below requires a non-empty result to be a HashMap. An empty or null map stores
		// null under the partner key.
		Map<String, String> appaccounts = dbImpl.getAllAppAccountsForPartner(orgType, partnerZaid);
		MemCacheKey key = MemCacheConstants.getPartnerZAAIDsKey(orgType, partnerZaid);
		if (appaccounts != null && !appaccounts.isEmpty()) {
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, key, (HashMap<String, String>) appaccounts);
		} else {
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, key, null);
		}
		return appaccounts;
	}

	@Override
	public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException {
		// zaaid must parse as a long for either branch to build its key. A null list stores null,
		// and a non-null list stores its ZAIDs joined by commas.
		List<String> appAccZAIDs = dbImpl.getAppAccountZAIDs(orgType, zaaid);
		if (appAccZAIDs != null) {
			StringBuilder sb = new StringBuilder();
			for (String zaid : appAccZAIDs) {
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(zaid);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zaaid)), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zaaid)), null);
		}
		return appAccZAIDs;
	}

	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {
		// On a hit, two entries are written: the account's getZaaid() text under the by-ZAID key,
		// and the full account under the same service-org key that getAppAccount uses.
		AppAccount appAcc = dbImpl.getAppAccountByZAID(orgType, zaid);
		if (appAcc != null) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,
					MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zaid)), appAcc.getZaaid());
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,
					MemCacheConstants.getServiceOrgKey(orgType, appAcc.getZAAID()), appAcc);
		} else {
			// Long.parseLong(zaid) is also called on this path, so a non-numeric zaid fails here
			// too.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,
					MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zaid)), null);
		}
		return appAcc;
	}

	@Override
	public List<String> getAllOIDCAppIDs(int orgType, String zaaid) throws IAMException {
		// If the arguments fail IAMUtil.isValid, the method returns null with no lookup and no
		// cache write.
		if(!IAMUtil.isValid(orgType, zaaid)) {
			return null;
		}
		List<String> allApps = dbImpl.getAllOIDCAppIDs(orgType, zaaid);
		MemCacheKey mKey = MemCacheConstants.getAllOIDCAppsKey(zaaid);
		if(allApps != null) {
			MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.APPACCOUNT, mKey, allApps.toArray(new String[0]));
		} else {
			// A null result is recorded as a set holding the single string "null", not as an empty
			// set.
			MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.APPACCOUNT, mKey, "null");
		}
		return allApps;
	}

	@Override
	public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException {
		if(!IAMUtil.isValid(orgType, zaaid, appId)) {
			return null;
		}
		OIDCAppVO appVo = dbImpl.getOIDCApp(orgType, zaaid, appId);
		// The OIDC app key is built from zaaid and appId only. The VO is cached even when it is
		// null.
		MemCacheKey mKey = MemCacheConstants.getOIDCAppKey(zaaid, appId);
		MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, mKey, appVo);
		return appVo;
	}

	@Override
	public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException {
		if(!IAMUtil.isValid(orgType, zaaid, appid, clientZid)) {
			return null;
		}
		OAuthClientVO clientVo = dbImpl.getOIDCClientApp(orgType, zaaid, appid, clientZid);
		// The client key is built from clientZid alone, so the other arguments play no part in it.
		MemCacheKey clientZidKey = MemCacheConstants.getOIDCClient(clientZid);
		MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, clientZidKey, clientVo);
		return clientVo;
	}

	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException {
		if(!IAMUtil.isValid(orgType, zaaid, zuid)) {
			return null;
		}
		List<String> appids = dbImpl.getAllOIDCAppsOfUser(orgType, zaaid, zuid);
		StringJoiner sj = new StringJoiner(",");
		// The loop requires a non-null list from the backing store. StringJoiner produces the same
		// comma-joined form as the StringBuilder loops above.
		for(String id : appids) {
			sj.add(id);
		}
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCUserAppsKey(zaaid, zuid), sj.toString());
		return appids;
	}

	@Override
	public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		String config = dbImpl.getAppAccountConfiguration(orgType, zaaid, configName);
		// The configuration value is cached as returned, including null, under a key built from
		// orgType, zaaid and configName.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigurationKey(orgType, zaaid, configName), config);
		return config;
	}

	@Override
	public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException {
		String attributeValue = dbImpl.getAppAccountAttribute(orgType, zaaid, attributeKey);
		// The key uses the zaaid converted by IAMUtil.getLong plus the attribute name, and leaves
		// out orgType. A null value is stored too.
		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributeKey(IAMUtil.getLong(zaaid), attributeKey), attributeValue);
		return attributeValue;
	}

}
