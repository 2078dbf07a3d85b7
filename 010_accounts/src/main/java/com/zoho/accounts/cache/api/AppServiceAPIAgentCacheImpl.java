/*
 * Serves app-service lookups for an agent from the shared cache, typed through the generic
 * parameters K and V. Each lookup validates its ids, builds a key from MemCacheConstants and reads
 * the SERVICEORG or APPACCOUNT region through MemCacheUtil. Invalid ids and cache misses mostly
 * produce null rather than an exception. Reads of several services split a cached comma-separated
 * zid list and go through one batch helper, which falls back to AppServiceAPI for zids the cache
 * lacks. Partner hierarchy queries combine cached relation maps by calling back through
 * AppServiceAPI.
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

public class AppServiceAPIAgentCacheImpl<K extends AppService, V extends AppServiceMember> extends AgentCache implements AppServiceAPIAgentCache<K,V>
{

	private static final Logger LOGGER = Logger.getLogger(AppServiceAPIAgentCacheImpl.class.getName());
	/**
	 * With a null account id, the inherited getters return unscoped IAM APIs.
	 */
	public AppServiceAPIAgentCacheImpl()
	{
		super(null);
	}

	public AppServiceAPIAgentCacheImpl(String zaid)
	{
		super(zaid);
	}

	/**
	 * Under erasure this cast is unchecked and cannot fail here. A mismatched K only fails later,
	 * where the caller uses the value as K.
	 */
	@SuppressWarnings("unchecked")
	public K convertToAppService(AppService appService) throws IAMException
	{
		return (K) appService;
	}

	@SuppressWarnings("unchecked")
	public V convertToAppServiceMember(AppServiceMember appServiceMember)
	{
		return (V) appServiceMember;
	}

	@Override
	public K getAppServiceFromZID(int serviceType, String zid) throws IAMException
	{
		if(!IAMUtil.isValidZid(zid))
		{
			return null;
		}

		AppService service=(AppService) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceKey(serviceType, zid));

		// Guards against a zid cached under another org type. For example, if the cached entry has
		// org type 2 and the caller asked for 5, the method logs a warning and returns null.
		if(service!=null && service.getOrgType()!=serviceType)
		{
			LOGGER.log(Level.WARNING, "ZID is not part of the given OrgType. ZID : {0}, Org Type : {1}, Wrong Type : {2}", new Object[]{zid,service.getOrgType(),serviceType});

			return null;
		}

		// On a cache miss, null passes through the cast, so the caller receives null.
		return convertToAppService(service);
	}

	@Override
	public String getZAIDFromZID(int serviceType, String zid) throws IAMException
	{
		if(!IAMUtil.isValidZid(zid))
		{
			return null;
		}

		// The app service already bound to the current request is checked before the cache. A
		// match answers from that object directly.
		AppService service=IAMUtil.getCurrentAppService();

		if(service!=null && zid.equals(service.getZid()))
		{
			// A matching service that is not migrated to an org fails with SORG112 instead of
			// falling through to the cache.
			if(service.isMigratedToOrg())
			{
				return service.getZaid();
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG112);
			}
		}

		String zaid=MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getZAIDZAAIDKey(zid));

		if(zaid==null)
		{
			return null;
		}

		return zaid;
	}

	public Map<String, String> getDirectCustomersForDistributor(int partneDomainType, String partnerZid) throws IAMException
	{
		return getRelatedZids(partneDomainType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}
	public Map<String, String> getSubDistributors(int partneDomainType, String partnerZid) throws IAMException
	{
		return getRelatedZids(partneDomainType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}

	/**
	 * Only account types 2 and 3 are expanded, and any other type yields null. Type 3 returns just
	 * its direct customers, which may themselves be null. Type 2 also adds its sub-distributors
	 * and each sub-distributor's direct customers, one level deep. For example, direct {A}, subs
	 * {S1} and S1's customers {B} give {A, S1, B}. On duplicate keys, the later putAll wins.
	 */
	public Map<String, String> getAllCustomersForDistributor(int partneDomainType, String partnerZid) throws IAMException
	{
		AppServiceAPI api=getAppServiceAPI(partneDomainType);
		AppService app=api.getAppServiceFromZID(partneDomainType, partnerZid);
		if((app!=null) && ((app.getAccountType()==2) || (app.getAccountType()==3)))
		{
			Map<String, String> result=api.getDirectCustomersForDistributor(partneDomainType, partnerZid);
			if(app.getAccountType()!=3)
			{
				// A new map is created only when the direct lookup returned none. Otherwise the
				// entries are added into the map that lookup returned.
				if(result==null)
				{
					result=new HashMap<String, String>();
				}
				Map<String, String> subResult=api.getSubDistributors(partneDomainType, partnerZid);
				if(subResult!=null)
				{
					result.putAll(subResult);
					for(String zid : subResult.keySet())
					{
						Map<String, String> child=api.getDirectCustomersForDistributor(partneDomainType, zid);
						if(child!=null)
						{
							result.putAll(child);
						}
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * An unknown relation type fails with SORG148 before the zid is even checked. An invalid zid
	 * returns null. A cache miss returns whatever the map read gives back.
	 */
	public Map<String, String> getRelatedZids(int partneDomainType, String partnerZid, int relationtype) throws IAMException
	{
		if(AccountsConstants.ZIDRelationType.getRelationType(relationtype)==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG148);
		}

		if(!IAMUtil.isValid(partnerZid))
		{
			return null;
		}

		MemCacheKey memCacheKey=MemCacheConstants.getPartnerZIDsKey(partneDomainType, partnerZid, relationtype);

		@SuppressWarnings("unchecked")
		Map<String, String> childZids=(Map<String, String>) MemCacheUtil.getMapForAgentCache(MemCacheConstants.SERVICEORG, memCacheKey);

		return childZids;
	}

	public Map<String, String> getAllAppServiceForPartner(int partneDomainType, String partnerZid) throws IAMException
	{
		return getRelatedZids(partneDomainType, partnerZid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	@Override
	public List<K> getAllAppServicesForUser(int serviceType, String zuid) throws IAMException
	{
		if(!IAMUtil.isValid(zuid))
		{
			return null;
		}
		// The cached value is a comma-separated zid list, and it is resolved through the batch
		// helper.
		String value=MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(serviceType, zuid));

		if(value==null)
		{
			return null;
		}

		String[] zidArray=value.split(",");
		return _getAppServicesFromZid(serviceType, zidArray);
	}

	@Override
	public List<K> getAppServicesForUser(int serviceType, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zuid))
		{
			return null;
		}
		String value=MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllAppServiceForUserListKey(serviceType, zuid));
		if(value==null)
		{
			return null;
		}
		String[] zidArray=value.split(",");
		List<K> appServices = _getAppServicesFromZid(serviceType, zidArray);
		if(appServices==null)
		{
			return null;
		}
		// Keeps only enabled services. If every service is disabled, the method returns null
		// rather than an empty list.
		List<K> activeAppServices = new ArrayList<K>();
		for(K appService : appServices)
		{
			if(appService.isEnabled())
			{
				activeAppServices.add(appService);
			}
		}
		return !activeAppServices.isEmpty() ? activeAppServices : null;
	}

	// Reads the app services from cache; zids missing in the cache are fetched through AppServiceAPI
	private List<K> _getAppServicesFromZid(int serviceType, String[] zids) throws IAMException
	{
		if((zids==null) || (zids.length<1))
		{
			return null;
		}

		// Builds one key per zid so that all the services are fetched in a single batch read,
		// keyed by the key string.
		List<MemCacheKey> keys=new ArrayList<MemCacheKey>();
		for(String zid:zids)
		{
			keys.add(MemCacheConstants.getAppServiceKey(serviceType, zid));
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> map=(Map<String, Object>) MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));

		// If the batch read yields no map at all, the method returns null without trying the
		// AppServiceAPI fallback.
		if(map==null)
		{
			return null;
		}

		List<K> appServiceList=new ArrayList<K>(zids.length);
		List<String> missingKeys=new ArrayList<String>();

		for(String zid:zids)
		{
			String keyStr=MemCacheConstants.getAppServiceKey(serviceType, zid).getKey();
			String xmlString= (String) map.get(keyStr);
			// An absent entry counts as missing and is fetched later. An entry that MemCacheUtil
			// marks as a null value is skipped and is not fetched.
			if(xmlString==null)
			{
				missingKeys.add(zid);
			}
			else
			{
				if(!MemCacheUtil.isNullValue(xmlString))
				{
					appServiceList.add(convertToAppService((AppService) MemCacheUtil.convertToVO(xmlString)));
				}
			}
		}

		// Cached services come first and fetched ones are appended after them, so the result is
		// not in input order. For example, zids [a, b, c] with a cached, b marked null and c
		// absent give [a, c].
		if(!missingKeys.isEmpty())
		{
			List<AppService> memCacheList=getAppServiceAPI(serviceType)._getAppServicesFromZid(serviceType, missingKeys.toArray(new String[missingKeys.size()]));
			if(memCacheList!=null)
			{
				for(AppService as : memCacheList)
				{
					appServiceList.add(convertToAppService(as));
				}
			}
		}

		return  appServiceList.isEmpty() ? null : appServiceList;
	}

	@Override
	public List<K> getAppServicesFromZid(int serviceType, String[] zids) throws IAMException
	{
		if((zids==null) || (zids.length<1))
		{
			return null;
		}
		else if(zids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		return _getAppServicesFromZid(serviceType, zids);
	}

	@Override
	public K getDefaultAppService(int serviceType, String zuid) throws IAMException
	{
		// Uses the production environment as the default.
		return getDefaultAppService(serviceType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public K getDefaultAppService(int serviceType, String zuid, int environment) throws IAMException {
		if(!IAMUtil.isValidZid(zuid))
		{
			return null;
		}

		// The cache stores only the default service's zid. The full service is then resolved
		// through AppServiceAPI, and a disabled service gives null.
		String value=MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultAppServiceKey(serviceType, zuid, environment));

		if(value!=null)
		{
			AppService appService=getAppServiceAPI(serviceType).getAppServiceFromZID(serviceType, value);
			if(appService!=null && appService.isEnabled())
			{
				return convertToAppService(appService);
			}
		}
		return null;	
	}

	public V getAppServiceMember(int serviceType, String appServiceZid, String userZuid) throws IAMException
	{

		// Both ids must be valid. A cache miss gives null through the unchecked cast.
		if(!IAMUtil.isValid(new Object[]{appServiceZid,userZuid}))
		{
			return null;
		}
		AppServiceMember vo=(AppServiceMember) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceMemberKey(serviceType, appServiceZid,userZuid));

		return convertToAppServiceMember(vo);

	}

	public AppServicePreference getAppServicePreference(int serviceType, String appServiceZid) throws IAMException
	{
		if(!IAMUtil.isValid(appServiceZid))
		{
			return null;
		}

		// Read straight from the SERVICEORG cache with no fallback, so a miss returns null.
		AppServicePreference appServicePreference=(AppServicePreference) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServicePreferenceKey(serviceType, appServiceZid));

		return appServicePreference;

	}

	public AppServiceFinancialSettings getAppServiceFinancialSettings(int serviceType, String appServiceZid) throws IAMException
	{
		if(!IAMUtil.isValid(appServiceZid))
		{
			return null;
		}

		// Same cache-only read as the preference lookup. A miss returns null.
		AppServiceFinancialSettings appFinancialSettings=(AppServiceFinancialSettings) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceFinancialSettingsKey(serviceType, appServiceZid));

		return appFinancialSettings;

	}


}
