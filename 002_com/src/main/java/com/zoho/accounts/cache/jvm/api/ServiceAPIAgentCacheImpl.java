/*
 * Holds JVM-wide caches of services, roles and launcher info, each filled lazily from the IAM
 * service API. Services are indexed by lowercased name, lowercased alias and numeric id, and roles
 * by id string. clearServiceCache drops the service and role maps together with the geo and
 * cache-config caches. Launcher info is never cleared; a Redis notification handler reloads it in
 * place.
 */
package com.zoho.accounts.cache.jvm.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPIAgentCache;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ServiceAPIAgentCacheImpl implements ServiceAPIAgentCache {

	/**
	 * Null means not loaded; if the API returns null the map stays null and every later call tries
	 * to load again.
	 */
	private static Map<String,Service> serviceCacheMap = null;
	private static Map<String,Role> roleCacheMap = null;
	private static Map<String,LauncherInfo> launcherInfoCacheMap = new HashMap<>();//Launcher info cache, reloaded on redis notification
	private static final Logger LOGGER = Logger.getLogger(ServiceAPIAgentCacheImpl.class.getName());
	/**
	 * Set after any completed load, even an empty one, so later calls stop fetching until a
	 * notification arrives; after an exception it stays false and the next call retries.
	 */
	private static boolean isLauncherInfoInited = false;
	@Override
	public Collection<Service> getAllServices() {
		if(serviceCacheMap == null) {
			initServiceCache();
		}
		if(serviceCacheMap != null) {
			return serviceCacheMap.values();
		}
		return null;
	}
	private static synchronized void initServiceCache(){
		if(serviceCacheMap == null) {
			Map<String,Service> cacheMap = null;
			Collection<Service> serviceCache = IAMProxy._getIAMInstance().getServiceAPI()._getAllServices();
			if(serviceCache != null) {
				cacheMap = new HashMap<>(serviceCache.size());
				for(Service service:serviceCache) {
					// Each service is stored under three keys, for example service id 7 under "7";
					// when one service's name equals another's alias, the later entry overwrites
					// the earlier one.
					cacheMap.put(service.getServiceName().toLowerCase(),service);
					cacheMap.put(service.getAliasName().toLowerCase(),service);
					cacheMap.put(service.getServiceId()+"",service);
				}
			}
			// The field is assigned only after the whole map is built, so readers never see a
			// half-filled map.
			serviceCacheMap = cacheMap;
		}
	}
	
	private static synchronized void initRoleCache(){
		if(roleCacheMap == null) {
			Map<String,Role> cacheMap = null;
			Collection<Role> roleCache = IAMProxy._getIAMInstance().getServiceAPI().getAllRoles();
			if(roleCache != null) {
				cacheMap = new HashMap<>(roleCache.size());
				for(Role role:roleCache) {
					cacheMap.put(role.getRoleId()+"",role);
				}
			}
			roleCacheMap = cacheMap;
		}
	}

	
	public static void clearServiceCache() {
		serviceCacheMap = null;
		roleCacheMap = null;
		IAMGeoDetails.clearCache();
		CacheAPIAgentCacheImpl.clearCacheConfigs();
	}

	@Override
	public Service getService(String serviceName) {
		if(serviceCacheMap == null) {
			initServiceCache();
		}
		if(IAMUtil.isValid(serviceName) && serviceCacheMap != null) {
			return serviceCacheMap.get(serviceName.toLowerCase());
		}
		return null;
	}

	@Override
	public Service getService(int serviceId) {
		if(serviceCacheMap == null) {
			initServiceCache();
		}
		if(serviceCacheMap != null) {
			return serviceCacheMap.get(serviceId+"");
		}
		return null;
	}

	@Override
	public String getRoleNames(String roleIds) {
		if(roleIds != null && !roleIds.isEmpty()) {
			// Example: "3, 5" with both roles found gives "name3;name5"; ids that parse to -1 and
			// unknown roles are skipped.
			String[] rs = roleIds.split(",");
			StringBuilder rolesSB = new StringBuilder();
			for(String rid : rs) {
				int roleId = IAMUtil.getInt(rid.trim());
				Role role = roleId != -1 ? getRole(roleId) : null;
				if(role != null) {
					rolesSB.append(role.getRoleName()).append(";");
				}
			}
			int len = rolesSB.length();
			if(len > 0) {
				// Removes the separator left after the last name; if no role matched, the result
				// is an empty string.
				rolesSB.deleteCharAt(len - 1);
			}
			return rolesSB.toString();
		}
		return "";
	}

	@Override
	public Role getRole(int roleId) {
		if(roleCacheMap == null) {
			initRoleCache();
		}
		if(roleCacheMap != null) {
			return roleCacheMap.get(roleId+"");
		}
		return null;
	}

	@Override
	public boolean isTrustedIP(String ipAddress) throws IAMException {
		String ips = AccountsConfiguration.getConfiguration("admin.ip", "");
		// An unset or empty admin.ip config means no address is treated as trusted.
		if("".equals(ips)) {
			return false;
		}
		// The config value is a regular expression that must match the whole address, and it is
		// compiled on every call.
		Pattern adminip = Pattern.compile(ips);
		return adminip.matcher(ipAddress).matches();
	
	}
	
	@Override
	public Map<String, LauncherInfo> getAllLauncherInfo() throws IAMException {
		if (!isLauncherInfoInited) {
			initLauncherAppsInfo();
		}
		// An empty cache is reported as null rather than as an empty map.
		return !launcherInfoCacheMap.isEmpty() ? launcherInfoCacheMap : null;
	}
	
	@Override
	public LauncherInfo getLauncherInfo(String appName) throws IAMException{
		if (IAMUtil.isValid(appName)) {
			if (!isLauncherInfoInited) {
				initLauncherAppsInfo();
			}
			return launcherInfoCacheMap.get(appName);
		}
		return null;
	}
	
	@RedisMessageHandle
	public static void clearLauncherInfoCache(RedisMessageProto.IAMNotification msg) {
		initLauncherAppsInfo();
	}
	
	private static synchronized void initLauncherAppsInfo() {
		try {
			Map<String, LauncherInfo> launcherCache = IAMProxy._getIAMInstance().getServiceAPI()._getAllLauncherInfo();
			if (launcherCache != null && !launcherCache.isEmpty()) {
				// Replaces the map only with a non-empty result, which keeps earlier entries when
				// the API returns nothing.
				launcherInfoCacheMap = launcherCache;
			}
			isLauncherInfoInited = true;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while fetching launcher apps info ", ex);
		}
	}

}
