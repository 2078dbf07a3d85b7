/*
 * Reads service-org data from the agent-side memcache: app services, their members, preferences,
 * financial settings and partner relations. It returns null when an id is invalid or the cache
 * holds no value. Single-ZID lookups read one key directly. The batch path builds one key per ZID,
 * fetches them all in one multi-get, and loads the ZIDs absent from the cache through the
 * AppServiceAPI that getAppServiceAPI returns. getAllCustomersForDistributor and
 * getDefaultAppService call back through that same API rather than through this class. The generic
 * K and V types are produced only by unchecked casts in the two overridable convert methods.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.AppServiceAPIAgentCache;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppServiceAPIAgentCacheImpl<K extends AppService, V extends AppServiceMember> extends AgentCache implements AppServiceAPIAgentCache<K, V> {

	private static final Logger LOGGER = Logger.getLogger(AppServiceAPIAgentCacheImpl.class.getName());

	public AppServiceAPIAgentCacheImpl() {
		super(null);
	}

	public AppServiceAPIAgentCacheImpl(String zAid) {
		super(zAid);
	}

	/**
	 * The cast is unchecked, so nothing is verified here and a null input comes back as null.
	 */
	public K convertToAppService(AppService appService) throws IAMException {
		return (K) appService;
	}

	public V convertToAppServiceMember(AppServiceMember appServiceMember) {
		return (V) appServiceMember;
	}

	@Override
	public K getAppServiceFromZID(int orgType, String zid) throws IAMException {
		// Invalid ZIDs return before any cache access.
		if(!IAMUtil.isValidZid(zid)){
			return null;
		}		
		AppService appService = (AppService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceKey(orgType, zid));
		// A cached record whose stored org type differs from the requested one is rejected. The
		// log reports the stored type as "Org Type" and the requested type as "Wrong Type".
		if(appService != null && appService.getOrgType() != orgType) {
			LOGGER.log(Level.WARNING, "ZID is not part of the given OrgType. ZID : {0}, Org Type : {1}, Wrong Type : {2}", new Object[]{zid, appService.getOrgType(), orgType});
			return null;
		}
		return convertToAppService(appService);
	}

	@Override
	public String getZAIDFromZID(int orgType, String zid) throws IAMException {
		if(!IAMUtil.isValidZid(zid)){
			return null;
		}
		// When the ZID is that of the current request's app service, the answer comes from that
		// object with no cache read. A service that is not migrated to an org fails with SORG112.
		AppService appService = IAMUtil.getCurrentAppService();
		if(appService != null && zid.equals(appService.getZid())) {
			if(!appService.isMigratedToOrg()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG112);
			}
			return appService.getZaid();
		}
		String zaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getZAIDZAAIDKey(zid));
		if(zaid == null){
			return null;
		}
		return zaid;
	}

	@Override
	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}

	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}

	@Override
	public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		AppServiceAPI api = getAppServiceAPI(orgType);
		AppService app = api.getAppServiceFromZID(orgType, partnerZid);
		// Only account types 2 and 3 qualify. Type 3 gets just its direct customers, while type 2
		// also merges its sub-distributors and each sub-distributor's direct customers, one level
		// deep. For example, direct {A}, sub-distributors {S1} and S1's direct {B} give {A, S1,
		// B}, and a later put overwrites an earlier value for the same ZID.
		if(app == null || !(app.getAccountType() == 2 || app.getAccountType() == 3)) {
			return null;
		}
		Map<String, String> result = api.getDirectCustomersForDistributor(orgType, partnerZid);
		if(app.getAccountType() != 3) {
		// A fresh map lets the merge proceed when the partner has no direct customers. A type 3
		// partner with none still returns null.
		if(result == null) {
				result = new HashMap<>();
		}
		Map<String, String> subResult = api.getSubDistributors(orgType, partnerZid);
			if (subResult != null) {
				result.putAll(subResult);
				for (String zid : subResult.keySet()) {
					Map<String, String> child = api.getDirectCustomersForDistributor(orgType, zid);
				if(child != null) {
					result.putAll(child);
				}
			}
		}
	}

		return result;
	}

	@Override
	public Map<String, String> getRelatedZids(int orgType, String partnerZid, int relType) throws IAMException {
		// An unknown relation type fails with SORG148 even before the ZID is checked.
		if(AccountsConstants.ZIDRelationType.getRelationType(relType) == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG148);
		}
		if(!IAMUtil.isValid(partnerZid)) {
			return null;
		}
		MemCacheKey key = MemCacheConstants.getPartnerZIDsKey(orgType, partnerZid, relType);
		return MemCacheUtil.getMapForAgentCache(MemCacheConstants.SERVICEORG, key);
	}

	@Override
	public Map<String, String> getAllAppServiceForPartner(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	@Override
	public List<K> getAllAppServicesForUser(int orgType, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zuid)) {
			return null;
		}
		// The cached value is a comma-separated ZID list, so "z1,z2" becomes two app-service keys.
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid));
		if(value == null){
			return null;
		}
		return _getAppServicesFromZid(orgType, value.split(","));
	}

	@Override
    public List<K> getAppServicesForUser(int orgType, String zuid) throws IAMException {
    	if(!IAMUtil.isValid(zuid)) {
			return null;
		}
    	String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid));
		if(value == null) {
			return null;
		}
    	List<K> appServiceList = _getAppServicesFromZid(orgType, value.split(","));
    	if(appServiceList == null) {
    		return null;
		}
		List<K> activeAppServices = new ArrayList<K> ();
    	// Only enabled services are kept, and an all-disabled list yields null rather than an
    	// empty list.
    	for (K appService : appServiceList) {
    		if(appService.isEnabled()) {
    			activeAppServices.add(appService);
    		}
    	}
    	return (activeAppServices.isEmpty())? null : activeAppServices;
    }

	/**
	 * Shared batch loader with no size limit, unlike the public getAppServicesFromZid.
	 */
	private List<K> _getAppServicesFromZid(int orgType, String[] zids) throws IAMException {
		if(zids == null || zids.length < 1){
			return null;
		}
		List<MemCacheKey> keys =new ArrayList<MemCacheKey>();
		for (String zid : zids) {
			keys.add(MemCacheConstants.getAppServiceKey(orgType, zid));
		}
		// When the multi-get returns a null map, the method returns null without trying the API
		// fallback.
		Map<String, Object> map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));
		if(map == null){
			return null;
		}
		List<K> appServiceList = new ArrayList<K>(zids.length);
		List<String> missingKeys = new ArrayList<String>();
		for(String zid: zids) {
			// Results are keyed by the string from MemCacheKey.getKey, so each lookup rebuilds the
			// key for its ZID.
			String xmlString = (String) map.get(MemCacheConstants.getAppServiceKey(orgType, zid).getKey());
			// An absent entry is queued for the API. An entry holding the cache's null marker is
			// skipped without an API call.
			if(xmlString == null){
				missingKeys.add(zid);
				continue;
			}
			if(!MemCacheUtil.isNullValue(xmlString)) {
				appServiceList.add(convertToAppService((AppService) MemCacheUtil.convertToVO(xmlString)));
			}
		}
		// Entries not found in the cache are loaded through the API
		if(!missingKeys.isEmpty()) {
			// API-loaded services are appended after the cached ones, so the result need not
			// follow the input order.
			List<AppService> appServices = getAppServiceAPI(orgType)._getAppServicesFromZid(orgType, missingKeys.toArray(new String[missingKeys.size()]));
			if(appServices != null) {
				for(AppService appService : appServices) {
					appServiceList.add(convertToAppService(appService));
				}
			}
		}
		return (appServiceList.isEmpty())? null : appServiceList;
	}

	@Override
	public List<K> getAppServicesFromZid(int orgType, String[] zids) throws IAMException {
		if(zids == null || zids.length < 1){
			return null;
		}
		// The public entry caps a batch at 1000 ZIDs, so 1001 fails with U122.
		if(zids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		return _getAppServicesFromZid(orgType, zids);
	}

	@Override
	public K getDefaultAppService(int orgType, String zuid) throws IAMException {
		// Uses the production environment.
		return getDefaultAppService(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public K getDefaultAppService(int orgType, String zuid, int environment) throws IAMException {
		if(!IAMUtil.isValidZid(zuid)){
			return null;
		}
		// The APPACCOUNT entry holds the default service's ZID, which is resolved through the API.
		// A disabled or missing service gives null.
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultAppServiceKey(orgType, zuid, environment));
		if(value != null){
			AppService appService = getAppServiceAPI(orgType).getAppServiceFromZID(orgType, value);
			if(appService != null && appService.isEnabled()) {
				return convertToAppService(appService);
			}
		}
		return null;
	}

	@Override
	public V getAppServiceMember(int orgType, String zid, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zid, zuid)){
			return null;
		}
		AppServiceMember serviceMember = (AppServiceMember) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceMemberKey(orgType, zid, zuid));
		// A cache miss reaches the unchecked cast as null and is returned as null.
		return convertToAppServiceMember(serviceMember);
	}

	@Override
	public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException {
		if(!IAMUtil.isValid(zid)){
			return null;
		}
		AppServicePreference preference = (AppServicePreference) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServicePreferenceKey(orgType, zid));
		return preference;
	}

	@Override
	public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException {
		if(!IAMUtil.isValid(zid)) {
			return null;
		}
		AppServiceFinancialSettings financialSettings = (AppServiceFinancialSettings)
				MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceFinancialSettingsKey(orgType, zid));
		return financialSettings;
	}
}
