/*
 * Wraps the REST-backed app-service lookups so that each result fetched from the superclass is
 * also written to memcache before being returned. The one read shown is in getChildAppServices,
 * which tries the cache first and falls back to the superclass on a miss. Empty or absent results
 * are written as null under the same key, so a later lookup can tell a known absence from a miss.
 * Single values go into the SERVICEORG space, lists are stored as comma-joined strings, and
 * batches of services are serialized as XML and written together with putMulti.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AppServiceAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppServiceAPICacheImpl<K extends AppService, V extends AppServiceMember> extends AppServiceAPIRestProtoImpl<K, V> {
	
	private static final Logger LOGGER = Logger.getLogger(AppServiceAPICacheImpl.class.getName());
	
	/**
	 * The cached form is comma-separated "type:zid" pairs: for example, a map {1:[a,b], 2:[c]} is
	 * stored as "1:a,1:b,2:c" and is rebuilt by splitting on "," and then on ":".
	 */
	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
		Map<Integer, List<String>> result = null;
		
		MemCacheKey key = MemCacheConstants.getBundleChildZIDsKey(orgType, bundleZid);
		String value = (String)MemCacheUtil.get(MemCacheConstants.SERVICEORG, key);
		if(value != null) {
			// A cached null marker short-circuits to null without calling the superclass.
			if(MemCacheUtil.isNullValue(value)) {
				return null;
			}
			result = new HashMap<Integer, List<String>>();
			
			String[] temp = value.split(",");
			for(String data : temp) {
				String[] typeData = data.split(":");
				int type = IAMUtil.getInt(typeData[0]);
				if(!result.containsKey(type)) {
					result.put(type, new ArrayList<String>());
				}
				// Entries are appended in string order, so each type's list keeps the order in
				// which it was written.
				result.get(type).add(typeData[1]);
			}
		}
		else {
			result = super.getChildAppServices(orgType, bundleZid);
			// An empty map goes to the else branch, so only non-empty results are encoded.
			if(result != null && !result.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for(Integer type : result.keySet()) {
					for(String zid : result.get(type)) {
						if(sb.length() > 0) {
							sb.append(',');
						}
						sb.append(type+":"+zid);
					}
				}
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, sb.toString());
			}
			else {
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, null);
			}
		}		
		
		return result;
	}
	
	@Override
	public K getAppServiceFromZID(int orgType, String zid) throws IAMException {
		K appService = super.getAppServiceFromZID(orgType, zid);
		// A service found under another org type is logged and dropped; the resulting null is then
		// cached under the requested orgType's key.
		if(appService != null && appService.getOrgType() != orgType) {
			LOGGER.log(Level.WARNING, "Wrong Type ZID : {0}, Org Type : {1}, Wrong Type : {2}", new Object[] {zid, appService.getOrgType(), orgType});
			appService = null;
		}
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceKey(orgType, zid), appService);
		return appService;
	}
	
	@Override
	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		// The three partner lookups below are getRelatedZids with a fixed relation type (D2C, D2D
		// and P2C), so they share its caching.
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}
	
	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}
	
	@Override
	public Map<String,String> getRelatedZids(int orgType, String partnerZaid, int relType) throws IAMException {
		Map<String,String> appAccounts = super.getRelatedZids(orgType, partnerZaid, relType);
		
		MemCacheKey key = MemCacheConstants.getPartnerZIDsKey(orgType, partnerZaid, relType);
		
		if(appAccounts != null && !appAccounts.isEmpty()) {
			// Requires the superclass to return a HashMap, since this cast throws
			// ClassCastException for any other Map type.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG, key, (HashMap<String, String>) appAccounts);
		}
		else {
			MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG, key, null);
		}
		
		return appAccounts;
	}
	
	@Override
	public Map<String, String> getAllAppServiceForPartner(int orgType, String partnerZaid) throws IAMException {
		return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}
	
	@Override
	public List<K> getAppServicesForUser(int orgType, String zuid) throws IAMException {
		// Each service is cached under its own app-service key as Arg XML, and the comma-joined
		// zids go under the user's list key, all in one putMulti call; the initial capacity of 15
		// characters per zid is only a sizing hint.
		List<K> apps = super.getAppServicesForUser(orgType, zuid);

		if(apps != null && apps.size() > 0) {
			StringBuilder sb = new StringBuilder(apps.size() * 15);
			HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>(apps.size());
			for(K app : apps) {
				dataMap.put(MemCacheConstants.getAppServiceKey(orgType, app.getZid()), new Arg(0, app).toXMLString());
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(app.getZid());
			}			
			// This is the same list key that getAllAppServicesForUser writes.
			dataMap.put(MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid), sb.toString());
			MemCacheInternalUtil.putMulti(MemCacheConstants.SERVICEORG, dataMap);	
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid), null);
		}
		
		return apps;
	}
	
	@Override
	public List<K> getAllAppServicesForUser(int orgType, String zuid) throws IAMException {
		// Follows the same caching steps as getAppServicesForUser and writes to the same user list
		// key.
		List<K> apps = super.getAllAppServicesForUser(orgType, zuid);
		
		if(apps != null && apps.size() > 0) {
			StringBuilder sb = new StringBuilder(apps.size() * 15);
			HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>(apps.size());
			for(K app : apps) {
				dataMap.put(MemCacheConstants.getAppServiceKey(orgType, app.getZid()), new Arg(0, app).toXMLString());
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(app.getZid());
			}			
			dataMap.put(MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid), sb.toString());
			MemCacheInternalUtil.putMulti(MemCacheConstants.SERVICEORG, dataMap);	
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(orgType, zuid), null);
		}
		
		return apps;
	}
	
	@Override
	public List<K> _getAppServicesFromZid(int orgType, String[] zids) throws IAMException{
		// A null or empty zids array returns null before any fetch or cache write.
		if(zids == null || zids.length < 1) {
			return null;
		}
		List<K> list = super._getAppServicesFromZid(orgType, zids);
		HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>(zids.length);
		// A mutable copy is needed because Arrays.asList does not support remove; each zid still
		// left after the loop was not returned by the superclass.
		List<String> zidsList = new ArrayList<String>(Arrays.asList(zids));	
		if(list != null) {
			for(K app : list) {
				dataMap.put(MemCacheConstants.getAppServiceKey(orgType, app.getZid()), new Arg(0, app).toXMLString());
				zidsList.remove(app.getZid());
			}
		}
		
		if(!zidsList.isEmpty()) {
			for(String zid: zidsList) {
				// Missing services are cached as the string "null". For example, with zids [a,b,c]
				// and a and c found, a and c get their XML and b gets "null".
				dataMap.put(MemCacheConstants.getAppServiceKey(orgType, zid), "null");
			}
		}
		
		MemCacheInternalUtil.putMulti(MemCacheConstants.SERVICEORG, dataMap);	
		return list;
	}
	
	@Override
	public K getDefaultAppService(int orgType, String zuid) throws IAMException {
		// Defaults to the PRODUCTION environment.
		return getDefaultAppService(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	@Override
	public K getDefaultAppService(int orgType, String zuid, int environment) throws IAMException {
		K appService = super.getDefaultAppService(orgType, zuid, environment);
		if(appService != null) {
			// Only the zid is cached, in the APPACCOUNT space, keyed by org type, user and
			// environment; the service object itself is not stored here.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultAppServiceKey(orgType, zuid, environment), appService.getZid());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultAppServiceKey(orgType, zuid, environment), null);
		}
		
		return appService;
	}
	
	@Override
	public V getAppServiceMember(int orgType, String zid, String zuid) throws IAMException {
		V member =  super.getAppServiceMember(orgType, zid, zuid);
		
		// When the debug.appaccount.null.issue setting is "true", a null member is logged at
		// SEVERE before the null is cached.
		if(member == null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false"))) {
			LOGGER.log(Level.SEVERE, "Setting Null for AppService Member {0}, {1}, {2}", new Object[] {orgType, zid, zuid});
		}
		
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceMemberKey(orgType, zid, zuid), member);
		return member;
	}
	
	@Override
	public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException {
		AppServicePreference preference = super.getAppServicePreference(orgType, zid);
		// The preference is cached even when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServicePreferenceKey(orgType, zid),preference);
		return preference;
	}
	
	@Override
	public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException {
		AppServiceFinancialSettings financialSettings = super.getAppServiceFinancialSettings(orgType, zid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceFinancialSettingsKey(orgType, zid),financialSettings);
		return financialSettings;
	}
}
