/*
 * Answers bulk per-user lookups (home and work addresses, org locations, password info, user
 * records and photo info) from memcache first, and asks the bulk user API only for what the cache
 * lacks. Each method follows the same path. It builds one MemCacheKey per zuid and fetches them
 * all in one batched MemCacheUtil call. It then sorts every requested zuid into a hit, an entry
 * flagged by MemCacheUtil.isNullValue, or a miss. Misses go to
 * IAMProxy._getIAMInstance().getBulkUserAPI(), whose answers are merged into the result. No state
 * is shared between calls beyond the logger, and an empty result is returned as null rather than
 * as an empty map.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Address;
import com.adventnet.iam.BulkUserAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Password;
import com.adventnet.iam.User;
import com.adventnet.iam.UserOrgLocation;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkUserAPIAgentCacheImpl implements BulkUserAPIAgentCache
{
	
    private static final Logger LOGGER = Logger.getLogger(BulkUserAPIAgentCacheImpl.class.getName());
    
	/**
	 * Returns home addresses keyed by zuid for users of org zaid. It returns null when zaid fails
	 * IAMUtil.isValid or zuids is null. The size limit is checked before any cache access, so an
	 * oversized list throws U122 without touching the cache.
	 */
	public Map<String, Address> getUserAddress(String zaid, List<String> zuids) throws IAMException
	{
		if (IAMUtil.isValid(zaid) && zuids != null) 
        {
			if (zuids.size() > IAMUtil.getIteratorThreshold())
            {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
			Map<String, MemCacheKey> addressKeys = new HashMap<>();
			for (String zuid: zuids)
			{
			    // The map is keyed by zuid, so a duplicated zuid yields one key. The loop below
			    // still walks the original list, though, so that zuid can land in missedZuids
			    // twice.
			    addressKeys.put(zuid, MemCacheConstants.getUserAddressKey(IAMUtil.getLong(zuid)));
			}
            // The returned map is keyed by MemCacheKey.getKey() strings, not by zuid, which is why
            // every lookup below goes through addressKeys.get(zuid).getKey(). Values are XML
            // strings that must be converted to VOs.
            Map<?, ?> addressMap = MemCacheUtil.get(MemCacheConstants.USER_ADDRESS, addressKeys.values().toArray(new MemCacheKey[addressKeys.size()]));
            // A completely empty cache answer throws AGENT_CACHE_MISS_404 instead of falling back.
            // The bulk API is therefore consulted only when at least one key was found.
            if (addressMap.isEmpty())
            {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
            List<String> missedZuids = new ArrayList<>(); 
            Map<String, Address> map = new HashMap<>();
            List<String> otherOrgZuids = new ArrayList<>();
            for (String zuid: zuids)
            {
                String xmlString = (String) addressMap.get(addressKeys.get(zuid).getKey());
                if (xmlString != null)
                {
                    VO vo = MemCacheUtil.convertToVO(xmlString);
                    // A flagged null entry still counts as a cache answer. The zuid is put with a
                    // null value, so the caller sees it present but without an address.
                    if (vo != null && !MemCacheUtil.isNullValue(vo))
                    {
                        Address address = (Address) vo;
                        // An address belonging to another org is neither returned nor refetched;
                        // the zuid is only logged below.
                        if (zaid.equals(address.getZoid()))
                        {
                            map.put(zuid, address);
                        }
                        else
                        {
                            otherOrgZuids.add(zuid);
                        }
                    }
                    else
                    {
                        map.put(zuid, null);
                    }
                }
                else
                {
                    missedZuids.add(zuid);
                }
            }
            if (! missedZuids.isEmpty())
            {
                // Example: for zuids [a, b, c], where a hits with an address of zaid, b is a
                // flagged null and c is absent, map holds {a: address, b: null} and only [c] is
                // sent here, its answer being merged with putAll.
                Map<String, Address> missedData = IAMProxy._getIAMInstance().getBulkUserAPI()._getUserAddress(zaid, missedZuids);
                if (missedData != null)
                {
                    map.putAll(missedData);
                }
            }
            if (! otherOrgZuids.isEmpty())
            {
                LOGGER.log(Level.SEVERE,  "User {0} belongs to Other org.", new Object[] {otherOrgZuids});
            }
            return ! map.isEmpty() ? map : null;
        }
		return null;
	}
	
	/**
	 * Same flow as getUserAddress but for work locations. Keys come from getUserWorkAddressKey and
	 * are read from the USER_ADDRESS namespace. The results are OrgLocation objects.
	 */
	public Map<String, OrgLocation> getUserWorkAddress(String zaid, List<String> zuids) throws IAMException
	{
		if (IAMUtil.isValid(zaid) && zuids != null)
        {
			if (zuids.size() > IAMUtil.getIteratorThreshold())
			{
			    throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Map<String, MemCacheKey> workAddressKeys = new HashMap<>();
			for (String zuid: zuids)
            {
				workAddressKeys.put(zuid, MemCacheConstants.getUserWorkAddressKey(IAMUtil.getLong(zuid)));
            }
			Map<?, ?> workAddressMap = MemCacheUtil.get(MemCacheConstants.USER_ADDRESS, workAddressKeys.values().toArray(new MemCacheKey[workAddressKeys.size()]));
			if (workAddressMap.isEmpty())
            {
			    throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
			List<String> missedZuids = new ArrayList<>();
			Map<String, OrgLocation> map = new HashMap<>();
			List<String> otherOrgZuids = new ArrayList<>();
			for (String zuid: zuids)
            {
                String xmlString = (String) workAddressMap.get(workAddressKeys.get(zuid).getKey());
                if (xmlString != null)
                {
                    VO location = MemCacheUtil.convertToVO(xmlString);
                    if (location != null && !MemCacheUtil.isNullValue(location))
                    {
                        OrgLocation orgLocation = (OrgLocation) location;
                        // The org check compares the cached location's getZOID() against zaid
                        // converted with IAMUtil.getLong, not against the string.
                        if (orgLocation.getZOID() == IAMUtil.getLong(zaid))
                        {
                            map.put(zuid, orgLocation);
                        }
                        else
                        {
                            otherOrgZuids.add(zuid);
                        }
                    }
                    else
                    {
                        // As in getUserAddress, a flagged null entry yields a present zuid mapped
                        // to null.
                        map.put(zuid, null);
                    }
                }
                else
                {
                    missedZuids.add(zuid);
                }
            }
			if (! missedZuids.isEmpty())
			{
			    Map<String, OrgLocation> missedData = IAMProxy._getIAMInstance().getBulkUserAPI()._getUserWorkAddress(zaid, missedZuids);
			    if (missedData != null)
			    {
			        map.putAll(missedData);
			    }
			}
			if (! otherOrgZuids.isEmpty())
            {
                LOGGER.log(Level.SEVERE,  "User {0} belongs to Other org.", new Object[] {otherOrgZuids});
            }
            return ! map.isEmpty() ? map: null;
        }
		return null;
	}
	
	/**
	 * Unlike the address methods, there is no size threshold check, and an empty zuid list returns
	 * null before any cache call. Keys are built from both zaid and zuid, so no org check on the
	 * value follows.
	 */
	public Map<String, Password> getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException
	{
		if (IAMUtil.isValid(zaid) && zuids != null && ! zuids.isEmpty())
        {
			Map<String, MemCacheKey> passwordKeys = new HashMap<>();
			for (String zuid: zuids)
			{
			    passwordKeys.put(zuid, MemCacheConstants.getPasswordKey(zaid, zuid));
			}
			Map<?, ?> passwordMap = MemCacheUtil.get(MemCacheConstants.USER, passwordKeys.values().toArray(new MemCacheKey[passwordKeys.size()]));
			if (passwordMap.isEmpty())
            {
			    // Throws AGENT_CACHE_MISS_404 when nothing at all was found, just as the address
			    // lookups do.
			    throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
			List<String> missedZuids = new ArrayList<>();
			Map<String, Password> map = new HashMap<>();
			for (String zuid: zuids)
            {
                String xmlString = (String) passwordMap.get(passwordKeys.get(zuid).getKey());
                if (xmlString != null)
                {
                    VO vo = MemCacheUtil.convertToVO(xmlString);
                    if (vo != null && ! MemCacheUtil.isNullValue(vo))
                    {
                        map.put(zuid, (Password) vo);
                    }
                    else
                    {
                        // A flagged null entry maps the zuid to null rather than sending it to the
                        // bulk API.
                        map.put(zuid, null);
                    }
                }
                else
                {
                    missedZuids.add(zuid);
                }
            }
			if (! missedZuids.isEmpty())
			{
			    Map<String, Password> missedData = IAMProxy._getIAMInstance().getBulkUserAPI()._getAllPasswordsInfo(zaid, missedZuids);
			    if (missedData != null)
			    {
			        map.putAll(missedData);
			    }
			}
			return ! map.isEmpty() ? map : null;
        }
		return null;
	}
	
	/**
	 * Fetches User records by zuid with no org argument. Null is returned when the set fails
	 * IAMUtil.isValidCollection. The size limit here comes from
	 * AccountsConfiguration.GETUSERS_API_ARRAY_VALUE, not from the iterator threshold.
	 */
	public Map<String, User> getUsers(HashSet<String> zuids) throws IAMException
	{
		if (!IAMUtil.isValidCollection(zuids))
		{
		    return null;
		}
		if (zuids.size() > AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue())
		{
		    throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		Map<String, MemCacheKey> usersKeys = new HashMap<>(zuids.size());
		for (String zuid : zuids)
		{
			// Zuids rejected by isValidZid are dropped silently; if none remain, the method
			// returns null at the check below.
			if (IAMUtil.isValidZid(zuid))
			{
				usersKeys.put(zuid, MemCacheConstants.getUserZUIDKey(zuid));
			}
		}
		if (usersKeys.isEmpty())
		{
		    return null;
		}
		Map<String, User> usersToReturn = new HashMap<String, User>(usersKeys.size());
		HashSet<String> missedUsers = new HashSet<String>(usersKeys.size()); 
		// getMultiVO returns VOs directly, keyed by MemCacheKey.getKey(), so no XML conversion is
		// needed here.
		Map<String, VO> usersVOMap = MemCacheUtil.getMultiVO(MemCacheConstants.USER, usersKeys.values().toArray(new MemCacheKey[usersKeys.size()]));
		if (!IAMUtil.isValidMap(usersVOMap)) 
		{
			// When the cache answer fails isValidMap, every valid zuid goes to the bulk API. This
			// method therefore never throws a cache-miss error.
			missedUsers.addAll(usersKeys.keySet());
		}
		else 
		{
			for (Map.Entry<String, MemCacheKey> user : usersKeys.entrySet())
			{
				VO userVO = usersVOMap.get(user.getValue().getKey());
				if (userVO != null)
				{
				    // A flagged null entry is neither returned nor refetched, so the zuid is
				    // simply absent from the result.
				    if (!MemCacheUtil.isNullValue(userVO))
	                {
	                    usersToReturn.put(user.getKey(), (User) userVO);
	                }
				}
				else
				{
				    missedUsers.add(user.getKey());
				}
			}
		}
		if (!missedUsers.isEmpty())
		{
			// Only the set of missed zuids is sent; a result that fails isValidMap is ignored.
			Map<String, User> usersFetchedFromDB = IAMProxy._getIAMInstance().getBulkUserAPI()._getUsers(missedUsers);
			if (IAMUtil.isValidMap(usersFetchedFromDB))
			{
				usersToReturn.putAll(usersFetchedFromDB);
			}
		}
		return usersToReturn.isEmpty() ? null : usersToReturn;
	}

	/**
	 * Looks up user photo info in the USER_AUX namespace, with keys built from zaid and zuid. It
	 * returns null when zaid is invalid or zuids is null, and throws U122 above the iterator
	 * threshold.
	 */
	public Map<String, UserPhoto> getUserPhotoExistsV1(String zaid, List<String> zuids) throws IAMException
	{
		if (IAMUtil.isValid(zaid) && zuids != null)
        {
		    if (zuids.size() > IAMUtil.getIteratorThreshold())
		    {
		        throw new IAMException(IAMException.IAMErrorCode.U122);
		    }
		    Map<String, MemCacheKey> photoKeys = new HashMap<>();
		    for (String zuid : zuids)
			{
		        photoKeys.put(zuid, MemCacheConstants.getUserPhotoInfo(zaid, zuid));
			}
		    Map<String, VO> photoMap = MemCacheUtil.getMultiVO(MemCacheConstants.USER_AUX, photoKeys.values().toArray(new MemCacheKey[photoKeys.size()]));
		    // An empty getMultiVO result throws AGENT_CACHE_MISS_404, whereas getUsers falls back
		    // to the bulk API in that case.
		    if (photoMap.isEmpty())
            {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
		    List<String> missedZuids = new ArrayList<>();
			Map<String, UserPhoto> map = new HashMap<>();
			for (String zuid: zuids)
            {
                VO vo = photoMap.get(photoKeys.get(zuid).getKey());
                if (vo == null)
                {
                    missedZuids.add(zuid);
                    continue;
                }
                // A flagged null entry is skipped, which leaves that zuid out of the map instead
                // of mapping it to null.
                if (! MemCacheUtil.isNullValue(vo))
                {
                    map.put(zuid, (UserPhoto) vo );
                }
            }
			if (! missedZuids.isEmpty())
			{
			    // Missed zuids are resolved through _getIsUserPhotoExistsV1, and its non-null
			    // answer is merged in.
			    Map<String, UserPhoto> missedData = IAMProxy._getIAMInstance().getBulkUserAPI()._getIsUserPhotoExistsV1(zaid, missedZuids);
			    if (missedData != null)
			    {
			        map.putAll(missedData);
			    }
			}
			return ! map.isEmpty() ? map : null;
        }
		return null;
	}
	
	/**
	 * This overload takes a HashSet and returns Address values rather than OrgLocation. Invalid
	 * input throws Z103 instead of returning null. Keys are built from the zuid string, and
	 * invalid zuids are dropped.
	 */
	public Map<String, Address> getUserWorkAddress(String zoid, HashSet<String> zuids) throws IAMException
    {
        if (IAMUtil.isValidZid(zoid) && IAMUtil.isValidCollection(zuids))
        {
            if (zuids.size() > IAMUtil.getIteratorThreshold())
            {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Map<String, MemCacheKey> workAddressKeys = new HashMap<>();
            for (String eachZuid : zuids)
            {
                if (IAMUtil.isValidZid(eachZuid))
                {
                    workAddressKeys.put(eachZuid, MemCacheConstants.getUserWorkAddressKey(eachZuid));
                }
            }
            if (workAddressKeys.isEmpty())
            {
                return null;
            }
            Map<String, Address> usersAddressToReturn = new HashMap<String, Address>(workAddressKeys.size());
            HashSet<String> missedUsers = new HashSet<String>(workAddressKeys.size());
            Map<String, VO> usersAddressVOMap = MemCacheUtil.getMultiVO(MemCacheConstants.USER_ADDRESS, workAddressKeys.values().toArray(new MemCacheKey[workAddressKeys.size()]));
            // As in getUsers, an empty cache answer sends every valid zuid to the bulk API instead
            // of throwing.
            if (!IAMUtil.isValidMap(usersAddressVOMap))
            {
                missedUsers.addAll(workAddressKeys.keySet());
            }
            else 
            {
                for (Map.Entry<String, MemCacheKey> workAddressKey : workAddressKeys.entrySet())
                {
                    VO userAddressVO = usersAddressVOMap.get(workAddressKey.getValue().getKey());
                    if (userAddressVO != null)
                    {
                        if (!MemCacheUtil.isNullValue(userAddressVO))
                        {
                            Address workAddress = (Address) userAddressVO;
                            // Addresses whose getZoid differs from zoid are dropped silently, with
                            // no logging and no refetch.
                            if (zoid.equals(workAddress.getZoid())) 
                            {
                                usersAddressToReturn.put(workAddressKey.getKey(), workAddress);
                            }
                        }
                    }
                    else
                    {
                        missedUsers.add(workAddressKey.getKey());
                    }
                }
            }
            if (!missedUsers.isEmpty())
            {
                // The bulk API receives only the missed zuids along with zoid, and its answer is
                // merged only when it passes isValidMap.
                Map<String, Address> usersAddressFetchedFromDB = IAMProxy._getIAMInstance().getBulkUserAPI()._getUserWorkAddress(zoid, missedUsers);
                if (IAMUtil.isValidMap(usersAddressFetchedFromDB))
                {
                    usersAddressToReturn.putAll(usersAddressFetchedFromDB);
                }
            }
            return usersAddressToReturn.isEmpty() ? null : usersAddressToReturn;
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
    }
	
	/**
	 * Returns UserOrgLocation values for users of org zoid, read from the USER_ADDRESS namespace
	 * with keys from getUserLocationKey. Validation, the threshold and the fallback behave as in
	 * the HashSet overload of getUserWorkAddress.
	 */
	public Map<String, UserOrgLocation> getUserOrgLocation(String zoid, HashSet<String> zuids) throws IAMException
    {
        if (IAMUtil.isValidZid(zoid) && IAMUtil.isValidCollection(zuids))
        {
            if (zuids.size() > IAMUtil.getIteratorThreshold())
            {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Map<String, MemCacheKey> userLocationKeys = new HashMap<>();
            for (String eachZuid : zuids)
            {
                if (IAMUtil.isValidZid(eachZuid))
                {
                    userLocationKeys.put(eachZuid, MemCacheConstants.getUserLocationKey(eachZuid));
                }
            }
            if (userLocationKeys.isEmpty())
            {
                return null;
            }
            Map<String, UserOrgLocation> usersOrgLocationToReturn = new HashMap<String, UserOrgLocation>(userLocationKeys.size());
            HashSet<String> missedUsers = new HashSet<String>(userLocationKeys.size());
            Map<String, VO> usersOrgLocationVOMap = MemCacheUtil.getMultiVO(MemCacheConstants.USER_ADDRESS, userLocationKeys.values().toArray(new MemCacheKey[userLocationKeys.size()]));
            if (!IAMUtil.isValidMap(usersOrgLocationVOMap))
            {
                missedUsers.addAll(userLocationKeys.keySet());
            }
            else 
            {
                for (Map.Entry<String, MemCacheKey> userOrgLocationKey : userLocationKeys.entrySet())
                {
                    VO userOrgLocationVO = usersOrgLocationVOMap.get(userOrgLocationKey.getValue().getKey());
                    if (userOrgLocationVO != null)
                    {
                        if (!MemCacheUtil.isNullValue(userOrgLocationVO))
                        {
                            UserOrgLocation userOrgLocation = (UserOrgLocation) userOrgLocationVO;
                            // Entries from another org are dropped silently, and flagged null
                            // entries are skipped without a refetch.
                            if (zoid.equals(userOrgLocation.getZoid())) 
                            {
                                // The result is keyed by the zuid stored in the cached object
                                // (getZuid()), not by the request zuid that built the key.
                                usersOrgLocationToReturn.put(userOrgLocation.getZuid(), userOrgLocation);
                            }
                        }
                    }
                    else
                    {
                        missedUsers.add(userOrgLocationKey.getKey());
                    }
                }
            }
            if (!missedUsers.isEmpty())
            {
                // The bulk API receives only the missed zuids along with zoid. Its map, when
                // valid, is merged with putAll and may overwrite entries already placed from the
                // cache.
                Map<String, UserOrgLocation> usersOrgLocationFetchedFromDB = IAMProxy._getIAMInstance().getBulkUserAPI()._getUserOrgLocation(zoid, missedUsers);
                if (IAMUtil.isValidMap(usersOrgLocationFetchedFromDB))
                {
                    usersOrgLocationToReturn.putAll(usersOrgLocationFetchedFromDB);
                }
            }
            return usersOrgLocationToReturn.isEmpty() ? null : usersOrgLocationToReturn;
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
    }
	
}
