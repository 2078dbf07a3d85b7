/*
 * Loads per-user data in bulk (photos, home and work addresses, password info and user records)
 * through an inner BulkUserAPIRestProtoImpl and writes the results into memcache under per-user
 * keys. The four attribute methods always fetch from the delegate and then cache the result, so
 * they refresh the cache rather than read it. _getUsers reads first: it looks up every valid zuid
 * in the USER pool, fetches only the misses from the delegate, and writes those back in batches,
 * including null entries for users the delegate did not return.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Password;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.BulkUserAPIRestProtoImpl;
import com.zoho.protobuf.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkUserAPICacheImpl extends BulkUserAPIRestProtoImpl 
{
	private static final Logger LOGGER = Logger.getLogger(BulkUserAPICacheImpl.class.getName());
	/**
	 * Separate delegate instance that does the actual fetches; calling it instead of super keeps
	 * this class's overrides out of the fetch path.
	 */
	BulkUserAPIRestProtoImpl restProtoImpl = new BulkUserAPIRestProtoImpl();
	
	@Override
	public Map<String, UserPhoto> getUserPhotoExists(String zaid, List<String> zuids) throws IAMException
	{
		// When the delegate returns null or an empty map, nothing is cached and that value is
		// passed straight back.
		Map<String, UserPhoto> userPhotos = this.restProtoImpl.getUserPhotoExists(zaid, zuids);
		if(userPhotos != null && !userPhotos.isEmpty())
		{
			Map<MemCacheKey, Message> map = new HashMap<>(userPhotos.size());
			for(Map.Entry<String, UserPhoto> entry : userPhotos.entrySet())
			{
				// The cached value is taken out of the photo's data map by remove, so the
				// USER_PHOTO entry is no longer in that map when the map is returned; a null photo
				// is cached as a null entry.
				map.put(MemCacheConstants.getUserLogoKey(entry.getKey()), entry.getValue() != null ? (Message) entry.getValue().getData().remove("USER_PHOTO") : null);
			}
			
			MemCacheInternalUtil.putMultiMessage(MemCacheConstants.USER, map);
		}
		return userPhotos;
	}
	
	/**
	 * Underscore-prefixed variant that only forwards to the override, so it also writes to the
	 * cache.
	 */
	public Map<String, UserPhoto> _getIsUserPhotoExists(String zaid, List<String> zuids) throws IAMException
	{
		return this.getUserPhotoExists(zaid, zuids);
	}
	
	@Override
	public Map<String, Address> getUserAddress(String zaid, List<String> zuids) throws IAMException 
	{
		Map<String, Address> userAddress = this.restProtoImpl.getUserAddress(zaid, zuids);
		if(userAddress != null && !userAddress.isEmpty())
		{
			HashMap<MemCacheKey, VO> map = new HashMap<>(userAddress.size());
			for(Map.Entry<String, Address> entry : userAddress.entrySet())
			{
				// Zuid strings are converted to long for the address key, while photo keys use the
				// string directly.
				map.put(MemCacheConstants.getUserAddressKey(IAMUtil.getLong(entry.getKey())), entry.getValue());
			}
			
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER_ADDRESS, map);
		}
		return userAddress;
	}
	
	public Map<String, Address> _getUserAddress(String zaid, List<String> zuids) throws IAMException 
	{
		return this.getUserAddress(zaid, zuids);
	}
	
	@Override
	public Map<String, OrgLocation> getUserWorkAddress(String zaid, List<String> zuids) throws IAMException 
	{
		Map<String, OrgLocation> userWorkAddress = this.restProtoImpl.getUserWorkAddress(zaid, zuids);
		if(userWorkAddress != null && !userWorkAddress.isEmpty())
		{
			HashMap<MemCacheKey, VO> map = new HashMap<>(userWorkAddress.size());
			for(Map.Entry<String, OrgLocation> entry : userWorkAddress.entrySet())
			{
				map.put(MemCacheConstants.getUserWorkAddressKey(IAMUtil.getLong(entry.getKey())), entry.getValue());
			}
			
			// Work addresses go into the USER_ADDRESS pool, like home addresses, but under the
			// separate work-address key.
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER_ADDRESS, map);
		}
		return userWorkAddress;
	}
	
	public Map<String, OrgLocation> _getUserWorkAddress(String zaid, List<String> zuids) throws IAMException 
	{
		return this.getUserWorkAddress(zaid, zuids);
	}
	
	@Override
	public Map<String, Password> getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException 
	{
		Map<String, Password> passwordsInfo = this.restProtoImpl.getAllPasswordsInfo(zaid, zuids);
		if(passwordsInfo != null && !passwordsInfo.isEmpty())
		{
			HashMap<MemCacheKey, VO> map = new HashMap<>(passwordsInfo.size());
			for(Map.Entry<String, Password> password : passwordsInfo.entrySet())
			{
				if(password.getValue() != null) 
				{ 
					// Password keys combine zaid and zuid, and a null Password is written as a
					// null entry in the else branch.
					map.put(MemCacheConstants.getPasswordKey(zaid, password.getKey()), password.getValue()); 
				}	
				else
				{
					map.put(MemCacheConstants.getPasswordKey(zaid, password.getKey()), null);
				}
			}
			
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
		}
		return passwordsInfo;
	}

	public Map<String, Password> _getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException 
	{
		return this.getAllPasswordsInfo(zaid, zuids);
	}
	
	@Override 
	public Map<String, User> _getUsers(HashSet<String> zuids)throws IAMException{
		// A null or invalid collection yields null, not an empty map.
		if(!IAMUtil.isValidCollection(zuids))
		{
			return null;
		}
		HashSet<String> missedUsers =new HashSet<String>(zuids.size());
		Map<String,User> usersToReturn = new HashMap<>(zuids.size());
		Map<String, MemCacheKey> usersKeys = new HashMap<>(zuids.size());
		Iterator<String> zuidsIterator = zuids.iterator();
		while(zuidsIterator.hasNext())
		{
			String zuid = zuidsIterator.next();
			// Zuids that fail isValidZid are skipped here, so they are never looked up in the
			// cache.
			if(IAMUtil.isValidZid(zuid))
			{
				usersKeys.put(zuid,MemCacheConstants.getUserZUIDKey(zuid));
			}
		}
		if(usersKeys.isEmpty())
		{
			return null;
		}
		// The config flag defaults to true, and when it is off every requested zuid is treated as
		// a miss.
		boolean isCacheLookupOn =(boolean) AccountsConfiguration.getConfigurationTyped("getusers.api.fetch.from.cache", true);
		if(isCacheLookupOn)
		{
			Map<String, VO> usersVOMap = MemCacheUtil.getMultiVO(MemCacheConstants.USER,usersKeys.values().toArray(new MemCacheKey[usersKeys.size()]));
			// If the multi-get returns nothing usable, all valid zuids count as misses and go to
			// the delegate.
			if(!IAMUtil.isValidMap(usersVOMap))
			{
				missedUsers.addAll(usersKeys.keySet());
			}
			else  
			{
				Iterator<Map.Entry<String, MemCacheKey>> usersIteratpr = usersKeys.entrySet().iterator();
				while(usersIteratpr.hasNext())
				{
					Map.Entry<String, MemCacheKey> user = usersIteratpr.next();
					// The result map is keyed by the key's string form, not by zuid, so the lookup
					// goes through the MemCacheKey.
					VO userVO = usersVOMap.get(user.getValue().getKey());
					if (userVO !=null) 
					{
						// A cached null marker counts as a hit: that user is neither returned nor
						// fetched again.
						if(!MemCacheUtil.isNullValue(userVO))
						{
							usersToReturn.put(user.getKey(), (User)userVO);
						}
					}
					else
					{
						// Only keys that are absent from the result are fetched again.
						missedUsers.add(user.getKey());
					}
				}
				
			}
			LOGGER.log(Level.INFO, "Stats count for user missed from cache in getUsers API {0}", new Object[] {missedUsers.size()});	
		}
		else
		{
			missedUsers =zuids;
		}
		
		if(!missedUsers.isEmpty()) 
		{
			Map<String, User> usersFetchedFromDB = this.restProtoImpl._getUsers(missedUsers); 
			try
			{
				// Batch size for cache writes; for example, with a count of 100 and 250 misses,
				// three putMultiVO calls are made with 100, 100 and 50 entries.
				int count =((Integer)AccountsConfiguration.IAM_CACHE_PUT_COUNT.getValue()).intValue();
				HashMap<MemCacheKey, VO> usersVOObjectsMap = new HashMap(count);
				if(IAMUtil.isValidMap(usersFetchedFromDB))
				{
					usersToReturn.putAll(usersFetchedFromDB);
					Iterator<String> missedUsersIterator = missedUsers.iterator();
					while(missedUsersIterator.hasNext())
					{
						String zuid=missedUsersIterator.next();
						User user = usersFetchedFromDB.get(zuid);
						// A miss that the delegate did not return gets a null value here, so the
						// next lookup sees a null marker instead of refetching.
						usersVOObjectsMap.put(usersKeys.get(zuid), user);
						if(usersVOObjectsMap.size() == count)
						{
							MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, usersVOObjectsMap);
							usersVOObjectsMap.clear();
						}
					}
					// Flushes the final partial batch left after the loop.
					if(!usersVOObjectsMap.isEmpty())
					{
						MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, usersVOObjectsMap);
						usersVOObjectsMap.clear();
					}
				}
				else
				{
					// Nothing found: cache null entries for all missed users, in batches
					Iterator<String> zuidsIterator1 = missedUsers.iterator();
					while(zuidsIterator1.hasNext())
					{
						String zuid =zuidsIterator1.next();
						usersVOObjectsMap.put(usersKeys.get(zuid), null);
						if(usersVOObjectsMap.size() == count)
						{
							MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, usersVOObjectsMap);
							usersVOObjectsMap.clear();
						}
					}
					if(!usersVOObjectsMap.isEmpty())
					{
						MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, usersVOObjectsMap);
						usersVOObjectsMap.clear();
					}
				}	
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while put users data in cache", e );
			}
		}
		// An empty result is reported as null, matching the earlier early returns.
		return usersToReturn.isEmpty()? null : usersToReturn;
		
	}
}
