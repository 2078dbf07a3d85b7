/*
 * Reads LDAP client data for an org account from the DIRECTORY memcache region on behalf of an
 * agent, checking the org type and ids before each lookup. A single client is fetched directly by
 * a key built from orgType, zaaid and client id. A lookup by name first turns the name into an id
 * through a cached name-to-id map, then goes through the IAM directory API. Client lists are read
 * in one batch, and entries absent from the cache are fetched from the directory API. User lists
 * and allowed-client lists are decoded from delimited cached strings.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.DirectoryAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPClient;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.VO;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryAPIAgentCacheImpl extends AgentCache implements DirectoryAPIAgentCache {

	public DirectoryAPIAgentCacheImpl() {
		super(null);
	}

	public DirectoryAPIAgentCacheImpl(String zaid) {
		super(zaid);
	}

	@Override
	public LDAPClient getLDAPClient(int orgType, String zaaid, String ldapClientId) throws IAMException 
	{
		// An orgType of -1 or an invalid zaaid fails with Z103, and a bad client id fails with
		// LDAP002, before any cache access.
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		else if(!IAMUtil.isValidZid(ldapClientId))
		{
			throw new IAMException(IAMException.IAMErrorCode.LDAP002);
		}
		// Casting through Object compiles whatever the helper's declared return type is. A cached
		// value of another runtime type fails with ClassCastException.
		return (LDAPClient) (Object) MemCacheUtil.getVOForAgentCache(MemCacheConstants.DIRECTORY,MemCacheConstants.getLDAPClientKey(orgType, zaaid, ldapClientId));
	}

	@Override
	public LDAPClient getLDAPClientByName(int orgType, String zaaid, String clientName) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		else if(!IAMUtil.isValid(clientName))
		{
			throw new IAMException(IAMException.IAMErrorCode.LDAP001);
		}
		// The name is lowercased before use as the map field, so "Corp-LDAP" and "corp-ldap" look
		// up the same entry.
		clientName = clientName.toLowerCase();
		String ldapClientId = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.DIRECTORY, MemCacheConstants.getAllLDAPClientIdsKey(orgType, zaaid), clientName);
		return IAMProxy._getIAMInstance().getDirectoryAPI().getLDAPClient(orgType, zaaid, ldapClientId);
	}

	@Override
	public List<LDAPClient> getAllLDAPClients(int orgType, String zaaid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Map<String, String> clientNameVsIdMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.DIRECTORY, MemCacheConstants.getAllLDAPClientIdsKey(orgType, zaaid));
		if(IAMUtil.isValidMap(clientNameVsIdMap))
		{
			return loadLDAPClientsList(orgType, zaaid, clientNameVsIdMap.values());
		}
		// Null means no usable name-to-id map was cached, which is distinct from an empty list.
		return null;
	}

	/**
	 * Builds a cache key per id and reads them all in one batch. Returns null for an empty or
	 * invalid id collection.
	 */
	private List<LDAPClient> loadLDAPClientsList(int orgType, String zaaid, Collection<String> ldapClientIds) throws IAMException
	{
		if(IAMUtil.isValidCollection(ldapClientIds))
		{
			Map<String, MemCacheKey> clientVOKeys = new HashMap<String, MemCacheKey>(ldapClientIds.size());
			for(String clientID : ldapClientIds)
			{
				clientVOKeys.put(clientID, MemCacheConstants.getLDAPClientKey(orgType, zaaid, clientID));
			}
			
			Map<?, ?> voMap = MemCacheUtil.get(MemCacheConstants.DIRECTORY, clientVOKeys.values().toArray(new MemCacheKey[0]));
			if(!IAMUtil.isValidMap(voMap))
			{
				// When the batch get yields nothing usable, the whole call is reported as a cache
				// miss rather than falling back per id.
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			
			List<LDAPClient> clientsList = new ArrayList<LDAPClient>(ldapClientIds.size());
			List<String> missedIds = new ArrayList<String>(1);
			for(String clientId : ldapClientIds)
			{
				String xmlString = (String) voMap.get(clientVOKeys.get(clientId).getKey());
				if(IAMUtil.isValid(xmlString))
				{
					VO vo = MemCacheUtil.convertToVO(xmlString);
					// Entries that decode to the cache's null marker are skipped and not
					// refetched.
					if(vo != null && !MemCacheUtil.isNullValue((VO)vo))
					{
						clientsList.add((LDAPClient) (Object) vo);
					}
				}
				else
				{
					// Ids with no cached string are gathered so that one directory API call can
					// load them all.
					missedIds.add(clientId);
				}
			}
			if(IAMUtil.isValidCollection(missedIds))
			{
				List<LDAPClient> missedClients = IAMProxy._getIAMInstance().getDirectoryAPI()._getLDAPClients(orgType, zaaid, missedIds);
				if(missedClients != null && !missedClients.isEmpty())
				{
					clientsList.addAll(missedClients);
				}
			}
			// Cached clients come first in input order, and any fetched clients are appended after
			// them.
			return clientsList;
		}
		
		return null;
	}

	@Override
	public List<PolicyUser> getLDAPClientUsers(int orgType, String zaaid, String ldapClientId, int start, int limit) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		else if(!IAMUtil.isValidZid(ldapClientId))
		{
			throw new IAMException(IAMException.IAMErrorCode.LDAP002);
		}
		List<String> userLiteList = MemCacheUtil.getListForAgentCache(MemCacheConstants.DIRECTORY, MemCacheConstants.getLDAPClientUsersKey(orgType, zaaid, ldapClientId));
		if(IAMUtil.isValidCollection(userLiteList))
		{
			List<PolicyUser> usersList = new ArrayList<PolicyUser>();
			// Converts a 1-based start to an index, while 0 is kept as 0. For example, start=3 and
			// limit=2 read indices 2 and 3, and the loop also stops at the list's end.
			start = start == 0 ? start : start - 1;
			int end = start + limit;
			for(int i=start ; i < userLiteList.size() && i < end; i++)
			{
				// Each entry holds five dash-separated fields: a string, an int, a flag where 0
				// means true, and two longs.
				String[] policyUser = userLiteList.get(i).split("-");
				usersList.add(new PolicyUser(policyUser[0], IAMUtil.getInt(policyUser[1]), 0 == IAMUtil.getInt(policyUser[2]), IAMUtil.getLong(policyUser[3]), IAMUtil.getLong(policyUser[4])));
			}
			// A start past the end yields an empty page, which is returned as null.
			return usersList.isEmpty()? null : usersList;
		}
		return null;
	}

	@Override
	public List<LDAPClient> getAllowedLDAPClientsForUser(int orgType, String zaaid, String zuid, boolean isBindUser) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		AccountMember member = getAppAccountVOAPI().getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
		// The member is validated before the cached allowed-client string is read.
		RadiusUtil.validateAccountMember(member);
		
		String clientIds = MemCacheUtil.getStringForAgentCache(MemCacheConstants.DIRECTORY, MemCacheConstants.getAllowedLDAPClientIdsKey(orgType, zaaid, zuid, isBindUser)); 
		if(IAMUtil.isValid(clientIds))
		{
			// The cached value has the form "ids$time", where the ids are comma-separated.
			String[] splits = clientIds.split("\\$");
			long cachedTime = IAMUtil.getLong(splits[1]);
			// A cached time older than the directory's LDAP client modified time is reported as a
			// cache miss instead of returning stale ids.
			if(cachedTime < IAMProxy._getIAMInstance().getDirectoryAPI().getLDAPClientModifiedTime(orgType, zaaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			return loadLDAPClientsList(orgType, zaaid, URI.split(splits[0], ","));
		}
		
		return null;
	}

	@Override
	public long getLDAPClientModifiedTime(int orgType, String zaaid) throws IAMException 
	{
		return IAMUtil.getLong(MemCacheUtil.getStringForAgentCache(MemCacheConstants.DIRECTORY, MemCacheConstants.getLDAPClientModifiedTimeKey(orgType, zaaid)));
	}
}
