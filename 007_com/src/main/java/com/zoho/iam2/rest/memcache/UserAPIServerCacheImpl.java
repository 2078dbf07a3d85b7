/*
 * Looks up User objects by ZUID. Portal ids go to the inherited agent-cache lookup, and all other
 * ids are read straight from the memcache user store.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.api.UserAPIAgentCacheImpl;

import java.util.Map;

public class UserAPIServerCacheImpl extends UserAPIAgentCacheImpl{
    
	public UserAPIServerCacheImpl(){
		super();
	}
	
	public User getUser(long ZUID) throws IAMException {
		// A ZUID of -1 returns null without any cache lookup.
		if(ZUID == -1) {
			return null;
		}
		else {
			if (ZIDValidator.isPortalId(String.valueOf(ZUID))) {
				return super.getUser(ZUID);
			}
			else {
				return getUserObjectFromCache(String.valueOf(ZUID));
			}
		}
	}
	
	public User getUserFromZUID(String ZUID)throws IAMException{
		User userObj=null;
		if (!IAMUtil.isValidZid(ZUID)) {
			return userObj;
		}
		if (ZIDValidator.isPortalId(ZUID)) {
			userObj = super.getUserFromZUID(ZUID);
		}
		else {
			userObj =  getUserObjectFromCache(ZUID);
		}
		return userObj;
	}

	private User getUserObjectFromCache(String zuid) throws IAMException{
		User userObj = null;
		// A migrating user held by CacheInternalUtil is returned directly when its zuid matches,
		// which skips memcache.
		userObj=  CacheInternalUtil.getMigratingUser();
		if(userObj != null && userObj.getZuid().equals(zuid))
		{
			return userObj;
		}
		userObj=null;
		
		MemCacheKey userKey = MemCacheConstants.getUserZUIDKey(zuid);
		MemCacheKey migratingKey = MemCacheConstants.getZUIDMigratingKey(zuid);
		MemCacheKey [] keys = { userKey,migratingKey };
		// Both keys are fetched in one call. A null or empty result is treated as a cache miss and
		// throws AGENT_CACHE_MISS_404.
		Map<String,Object> data = MemCacheUtil.get(MemCacheConstants.USER,keys);
		
		if(data != null && !data.isEmpty())
		{
			boolean isUserMigrating = data.containsKey(migratingKey.getKey());
			String valueInCache =(String) data.get(userKey.getKey());
			
			if(valueInCache == null)
			{
				// When there is no user value but the migrating key is present, null is returned
				// instead of a cache miss.
				if(isUserMigrating)
				{
					return null;
				}
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			else
			{
				// A stored null marker yields null. Any other value is converted back to a User.
				if(!MemCacheUtil.isNullValue(valueInCache))
				{
					userObj = (User) MemCacheUtil.convertToVO(valueInCache);
				}
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return userObj;
	}
}
