/*
 * Serves an agent's reads of RADIUS clients, policies, SSIDs, member pages, per-user allowed
 * entities, entity modified times and reply attributes from the DIRECTORY memcache. Single-object
 * getters validate the org type and ids, then return the cached VO or null. List getters read a
 * comma-separated id list from a per-org map field and fetch all the ids' keys in one batch. Ids
 * with no cache entry are loaded through the IAM instance's Radius VO API, and an empty batch
 * result is raised as AGENT_CACHE_MISS_404. Several methods call back through IAMProxy's
 * agent-cache instance or the IAM Radius VO API instead of this object, so their results depend on
 * what those instances return.
 */
package com.zoho.accounts.cache.api;

import static com.zoho.accounts.cache.MemCacheConstants.DIRECTORY;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusMember;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusPolicy.RadiusAttribute;
import com.adventnet.iam.RadiusSSID;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.RadiusUtil.RadiusEntity;
import com.adventnet.iam.RadiusVOAPIAgentCache;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPIAgentCache;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Agent-side cache reader; the zaid given to a constructor is handed straight to AgentCache.
 */
public class RadiusVOAPIAgentCacheImpl extends AgentCache implements RadiusVOAPIAgentCache {

	/**
	 * Builds the reader with a null zaid passed to AgentCache.
	 */
	public RadiusVOAPIAgentCacheImpl()
	{
		super(null);

	}
	public RadiusVOAPIAgentCacheImpl(String zaid)
	{
		super(zaid);

	}
	/**
	 * Returns the cached client or null. An orgType of -1 or an invalid zaaid gives Z103, and an
	 * invalid client id gives RADIUS005.
	 */
	public RadiusClient getRadiusClient ( int orgType,String zaaid, String radiusClientId ) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusClientId))
		{
			throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
		}
		VO obj = MemCacheUtil.getVOForAgentCache(DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType, zaaid, radiusClientId) );
		if(obj != null)
		{
			// The last-accessed time is kept apart from the client VO, in a per-org map read by
			// getRadiusLastAccessedTime. It is fetched again on each hit and set on the returned
			// object.
			long lastAccessedTime = IAMProxy._getIAMInstance().getRadiusVOAPI().getRadiusLastAccessedTime(orgType, zaaid, radiusClientId);
			RadiusClient radiusClient = (RadiusClient) obj;
			radiusClient.setLastAccessedTime(lastAccessedTime);
			return radiusClient;
		}
		return null;
	}

	/**
	 * Finds the owning org from the service orgs registered for this IPv4 address under the RADIUS
	 * account type. It then scans that org's clients and returns the first whose IP list contains
	 * the address, or null.
	 */
	public RadiusClient getRadiusClientByIP(int orgType, String radiusClientIP) throws IAMException {

		if(orgType == -1 )
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isIP4(radiusClientIP))
		{
			throw new IAMException(IAMException.IAMErrorCode.RADIUS006);
		}
		String zaaid = null;

		ServiceOrgAPIAgentCache serviceOrgAPIAgentCache = (ServiceOrgAPIAgentCache)(IAMProxy.AgentCacheImpl.ServiceOrgAPIAgentCache.getInstance());
		List<ServiceOrg> serviceOrg = serviceOrgAPIAgentCache.getServiceOrgs(orgType, RadiusUtil.radiusAccountType, radiusClientIP);

		if(serviceOrg != null && !serviceOrg.isEmpty()) {
			// Only the first matching service org is used; with none, zaaid stays null and is
			// passed on as is.
			zaaid = serviceOrg.get(0).getZsoid();
		}

		// The client list comes from the proxy's registered agent-cache instance, not from this
		// object.
		RadiusVOAPIAgentCache radiusAPI = (RadiusVOAPIAgentCache) IAMProxy.AgentCacheImpl.RadiusVOAPIAgentCache.getInstance();
		List<RadiusClient> radiusClients = radiusAPI.getRadiusClients(orgType, zaaid);

		if(radiusClients != null) {
			for(RadiusClient radiusClient : radiusClients) {
				if(radiusClient.getIPAddressList().contains(radiusClientIP)) {
					return radiusClient;
				}
			}
		}

		return null;
	}

	public long getRadiusLastAccessedTime(int orgType, String zaaid, String radiusClientId) throws IAMException {

		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusClientId))
		{
			throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
		}
		// The time is stored as a string in the org's last-accessed map under the client id, and
		// IAMUtil.getLong converts it.
		String accessedTime = MemCacheUtil.getStringFromMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType, zaaid), radiusClientId);

		return IAMUtil.getLong(accessedTime);
	}

	@Override
	public List<RadiusClient> getRadiusClients(int orgType, String zaaid) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		// The CLIENT field holds a comma-separated id list such as "11,12,13", not a client
		// object.
		String radiusClientsListKey = MemCacheUtil.getStringFromMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid),RadiusEntity.CLIENT.getKeyName()); //->caution as the result is a list of radius IDs not a single object
		if(IAMUtil.isValid(radiusClientsListKey)) {
			String[] radiusIDs = radiusClientsListKey.split(",");
			if(radiusIDs != null && radiusIDs.length > 0) {

				// Maps each id to its cache key so that the batch result, which is keyed by key
				// string, can be matched back to ids.
				Map<String,MemCacheKey> keys = new HashMap<>(radiusIDs.length);
				for(String radiusId : radiusIDs) {
					MemCacheKey cacheKey = MemCacheConstants.getRadiusClientKey(orgType, zaaid, radiusId);
					keys.put(radiusId, cacheKey);
				}

				Map<String, Object> map =  MemCacheUtil.get(DIRECTORY, keys.values().toArray(new MemCacheKey[keys.size()]));
				// If no key in the batch is found at all, a cache miss is raised instead of
				// loading every client from the server.
				if(map == null || map.isEmpty())
				{
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}

				HashMap<String, RadiusClient> radiusClientList = new HashMap<String, RadiusClient>(radiusIDs.length);
				List<String> missingKeys = new ArrayList<>();

				// Last-accessed times for all ids are read in one call; ids missing from this map
				// are collected for a server load.
				Map<String, String> latMap = MemCacheUtil.getMultiFromMap(DIRECTORY, MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType, zaaid), radiusIDs);
				List<String> latMissingKeys = new ArrayList<>();

				for(String radiusId : radiusIDs) {
					String xmlString = (String) map.get(keys.get(radiusId).getKey());
					// A null lookup means the key is absent, so the client is loaded from the
					// server. A null-marker value (isNullValue) means the client is known absent
					// and is skipped.
					if(xmlString == null) {
						missingKeys.add(radiusId);
					}
					else if(!MemCacheUtil.isNullValue(xmlString)) {
						RadiusClient radiusClient = (RadiusClient) MemCacheUtil.convertToVO(xmlString);
						radiusClientList.put(radiusId, radiusClient);
					}

					if(latMap == null || latMap.get(radiusId) == null) {
						latMissingKeys.add(radiusId);
					}
				}
				if(!missingKeys.isEmpty())
				{
					// Clients loaded from the server are stored by getRadiusId, which is expected
					// to match the ids in the list.
					List<RadiusClient> radiusClients = IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusClients(orgType, zaaid, missingKeys);

					for(RadiusClient cacheMissedClient : radiusClients)
					{
						radiusClientList.put(cacheMissedClient.getRadiusId(), cacheMissedClient);
					}
				}

				// Cached last-accessed times are applied first, then any times loaded from the
				// server for the ids the map lacked.
				if(latMap != null) {
					for(Map.Entry<String, String> entry: latMap.entrySet()) {
						radiusClientList.get(entry.getKey()).setLastAccessedTime(IAMUtil.getLong(entry.getValue()));
					}
				}
				if(!latMissingKeys.isEmpty())
				{
					Map<String, String> radiusClients = IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusLastAccessedTime(orgType, zaaid, latMissingKeys);
					for(Map.Entry<String, String> entry: radiusClients.entrySet()) {
						radiusClientList.get(entry.getKey()).setLastAccessedTime(IAMUtil.getLong(entry.getValue()));
					}
				}

				// Order follows the HashMap, not the id list. With "11,12,13", where 11 is cached,
				// 12 is absent and 13 holds the null marker, the result holds 11 from cache and 12
				// from the server, and omits 13.
				return new ArrayList<RadiusClient>(radiusClientList.values());
			}
		}
		return null;
	}

	/**
	 * Same lookup as getRadiusClient, without last-accessed time; an invalid policy id gives
	 * RADIUS008.
	 */
	public RadiusPolicy getRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusPolicyId))
		{
			throw new IAMException(IAMException.IAMErrorCode.RADIUS008);
		}
		VO obj = MemCacheUtil.getVOForAgentCache(DIRECTORY, MemCacheConstants.getRadiusPolicyKey(orgType, zaaid, radiusPolicyId) );
		if(obj != null)
		{
			return (RadiusPolicy) obj;
		}
		return null;
	}
	 
	/**
	 * Keeps the policy order given by the IAM Radius VO API's getRadiusPolicyOrder, and returns
	 * null when that order is null or empty.
	 */
	public List<RadiusPolicy> getRadiusPolicies(int orgType, String zaaid) throws IAMException{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		List<String> radiusPolicyOrder = IAMProxy._getIAMInstance().getRadiusVOAPI().getRadiusPolicyOrder(orgType, zaaid);

		if(radiusPolicyOrder == null || radiusPolicyOrder.isEmpty())
		{
			return null;
		}

		Map<String,MemCacheKey> keys = new HashMap<>(radiusPolicyOrder.size());
		for(String policyId : radiusPolicyOrder) {
			MemCacheKey cacheKey = MemCacheConstants.getRadiusPolicyKey(orgType, zaaid, policyId);
			keys.put(policyId, cacheKey);
		}

		Map<String, Object> map =  MemCacheUtil.get(DIRECTORY, keys.values().toArray(new MemCacheKey[keys.size()]));
		if(map == null || map.isEmpty())
		{
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}

		// A LinkedList is used so that server-loaded policies can be inserted by position.
		LinkedList<RadiusPolicy> radiusPolicyList = new LinkedList<RadiusPolicy>();
		List<String> missingKeys = new ArrayList<>();
		for(String policyId : radiusPolicyOrder) {
			String xmlString = (String) map.get(keys.get(policyId).getKey());
			if(xmlString == null) {
				missingKeys.add(policyId);
				continue;
			}
			if(!MemCacheUtil.isNullValue(xmlString)) {
				RadiusPolicy radiusPolicy = (RadiusPolicy) MemCacheUtil.convertToVO(xmlString);
				radiusPolicyList.add(radiusPolicy);
			}
		}
		if(!missingKeys.isEmpty())
		{
			List<RadiusPolicy> radiusPolicies = IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusPolicies(orgType, zaaid, missingKeys);
			for(RadiusPolicy missedPolicy : radiusPolicies)
			{
				// Each loaded policy goes in at its index in the order list. For order [A,B,C]
				// with A and C cached, the list is [A,C]; B has index 1, which gives [A,B,C].
				int indexOfPolicy = radiusPolicyOrder.indexOf(missedPolicy.getPolicyId());
				radiusPolicyList.add(indexOfPolicy, missedPolicy);
			}
		}
		
		return radiusPolicyList;
	}

	/**
	 * The POLICY field of the org map holds comma-separated policy ids. Arrays.asList returns a
	 * fixed-size list backed by the split array.
	 */
	public List<String> getRadiusPolicyOrder(int orgType, String zaaid) throws IAMException {

		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String policyIDs = MemCacheUtil.getStringFromMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid),RadiusEntity.POLICY.getKeyName());
		if(IAMUtil.isValid(policyIDs)) {
			return Arrays.asList(policyIDs.split(","));
		}		
		return null;
	}
	/**
	 * Returns the cached SSID or null; an invalid SSID id gives RADIUS021.
	 */
	public RadiusSSID getRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(ssidID))
		{
			throw new IAMException(IAMException.IAMErrorCode.RADIUS021);
		}
		VO obj = MemCacheUtil.getVOForAgentCache(DIRECTORY, MemCacheConstants.getRadiusSSIDKey(orgType, zaaid, ssidID) );
		if(obj != null)
		{
			return (RadiusSSID) obj;
		}
		return null;
	}

	public List<RadiusSSID> getRadiusSSIDs(int orgType, String zaaid) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid)) { throw new IAMException(IAMException.IAMErrorCode.Z103); }
		String radiusSSIDs = MemCacheUtil.getStringFromMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid),RadiusEntity.SSID.getKeyName());		
		// Only a null field is checked here, not IAMUtil.isValid as the other list getters do.
		if(radiusSSIDs == null)return null;
		
		String[] ssids = radiusSSIDs.split(",");		
		if(ssids != null && ssids.length > 0) {

			Map<String,MemCacheKey> keys = new HashMap<>(ssids.length);
			for(String ssidID : ssids) {
				MemCacheKey cacheKey = MemCacheConstants.getRadiusSSIDKey(orgType, zaaid, ssidID);
				keys.put(ssidID, cacheKey);
			}

			Map<String, Object> map =  MemCacheUtil.get(DIRECTORY, keys.values().toArray(new MemCacheKey[keys.size()]));
			if(map == null || map.isEmpty())
			{
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}

			List<RadiusSSID> ssidList = new ArrayList<RadiusSSID>(ssids.length);
			List<String> missingKeys = new ArrayList<>();

			for(String ssid : ssids) {
				String xmlString = (String) map.get(keys.get(ssid).getKey());
				if(xmlString == null) {
					missingKeys.add(ssid);
				}
				else if(!MemCacheUtil.isNullValue(xmlString)) {
					RadiusSSID radiusSSID = (RadiusSSID) MemCacheUtil.convertToVO(xmlString);
					ssidList.add(radiusSSID);
				}
			}
			if(!missingKeys.isEmpty())
			{
				List<RadiusSSID> radiusPolicies = IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusSSIDs(orgType, zaaid, missingKeys);
				// Server-loaded SSIDs are appended after the cached ones, so the result is not in
				// the stored id order.
				ssidList.addAll(radiusPolicies);
			}
				
			return ssidList;
		}		
		return null;
	}

	/**
	 * The per-user value has the form "ids$time", and only its last "$" segment is read as the
	 * time it was cached. If that time is older than radiusPolicyModifiedTime, a cache miss is
	 * raised. For "5,7$1000", a modified time of 1200 throws, while 900 returns [5,7].
	 */
	@Override
	public List<String> getAllowedRadiusEntityForUser(int orgType, String zaaid , String zuid, RadiusEntity entityName, long radiusPolicyModifiedTime) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid) || !IAMUtil.isValidZid(zuid)) { 
			throw new IAMException(IAMException.IAMErrorCode.Z103); 
		}		
		
		String policyIds = MemCacheUtil.getStringForAgentCache(DIRECTORY, MemCacheConstants.getUserRadiusPriorityPolicyKey(zuid, entityName));		
		
		if(policyIds != null) {
			String[] data = policyIds.split("\\$");
			if(IAMUtil.getLong(data[data.length-1])<radiusPolicyModifiedTime) {
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			// The first segment is split on commas; _getAllowedReplyAttributes treats the first id
			// as the highest-priority policy.
			return URI.split(data[0], ",");
		}
		return null;
	}
	@Override
	public long getRadiusEntityModifiedTime(int orgType, String zaaid, RadiusEntity redisKey) throws IAMException { 
		// No argument check here; a missing or invalid field yields 0.
		String emt =  MemCacheUtil.getStringFromMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), redisKey.getModifiedTimeKey());
		return IAMUtil.isValid(emt) ? IAMUtil.getLong(emt) : 0l;
	}
	/**
	 * Reads the org's whole modified-time map once, then looks up each requested entity by its
	 * modified-time field.
	 */
	@Override
	public Map<RadiusEntity, Long> getRadiusEntityModifiedTime(int orgType, String zaaid, List<RadiusEntity> entityList) throws IAMException {
		
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		Map<String, String> hm = MemCacheUtil.getMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid));
		HashMap<RadiusEntity, Long> returnMap = new HashMap<RadiusEntity, Long>(entityList.size());
		List<RadiusEntity> missingKeys = new ArrayList<>();
		
		for(RadiusEntity entity : entityList)
		{
			// Entities without a cached field are gathered and loaded together from the server,
			// whose values overwrite nothing already found.
			if(!hm.containsKey(entity.getModifiedTimeKey()))
			{
				missingKeys.add(entity);
				continue;
			}
			
			returnMap.put(entity, IAMUtil.getLong(hm.get(entity.getModifiedTimeKey())));
		}
		
		if(!missingKeys.isEmpty())
		{
			Map<RadiusEntity, Long> loadedFromServer = IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusEntityModifiedTime(orgType, zaaid, missingKeys);
			for(Entry<RadiusEntity, Long> entry : loadedFromServer.entrySet())
			{
				returnMap.put(entry.getKey(), entry.getValue());
			}
		}
		
		return returnMap; 
	}
	
	/**
	 * Pages through a member list. start must be at least 0 and limit between 1 and the iterator
	 * threshold, or U122 is thrown. A blank identifier or a null entity returns null.
	 */
	public List<RadiusMember> _getRadiusMembers(int orgType, String zaaid, String entitiIdentifier, int start, int limit, RadiusEntity entityName) throws IAMException
	{
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid)) { 
			throw new IAMException(IAMException.IAMErrorCode.Z103); 
		}		
		
		if(!IAMUtil.isValid(entitiIdentifier) || entityName == null) { return null; }
		
		String zidList = MemCacheUtil.getStringForAgentCache(DIRECTORY, MemCacheConstants.getRadiusMemberKey(orgType, zaaid, entitiIdentifier, entityName));		
		
		if(IAMUtil.isValid(zidList)) {
			// The cached value is a comma-separated list of members.
			String[] users = zidList.split(",");
			List<RadiusMember> policyUsers = new ArrayList<RadiusMember>(limit);
			// A start of 0 or 1 both begin at the first member, and larger starts are treated as
			// 1-based. For start=3 and limit=2, members at indexes 2 and 3 are read.
			start = start == 0 ? start : start - 1;
			int end = start + limit;
			for(int i=start; i<users.length && i<end; i++) {
				
				// Each member has the form "id-zidTypeCode-userTypeCode", and both codes are
				// parsed as ints before lookup.
				String[] policyUser = users[i].split("-");
				policyUsers.add(new RadiusMember(policyUser[0], AccountsConstants.ZidTypes.getZidType(IAMUtil.getInt(policyUser[1])), RadiusMember.RadiusUserType.getRadiusUserType(IAMUtil.getInt(policyUser[2]))));
			}
			// An empty page is returned as null, not as an empty list.
			return policyUsers.isEmpty() ? null : policyUsers; 
		}
		return null;
	}
	/**
	 * These three wrappers differ only in the entity they pass, CLIENT, SSID or POLICY, to the IAM
	 * Radius VO API's member lookup.
	 */
	public List<RadiusMember> getRadiusClientMembers(int orgType, String zaaid, String radiusId, int start, int limit) throws IAMException {
		return IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusMembers(orgType, zaaid, radiusId, start, limit, RadiusEntity.CLIENT);
	}
	public List<RadiusMember> getRadiusSSIDMembers(int orgType, String zaaid, String ssidID, int start, int limit) throws IAMException {
		return IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusMembers(orgType, zaaid, ssidID, start, limit, RadiusEntity.SSID);
	}
	public List<RadiusMember> getRadiusPolicyMembers(int orgType, String zaaid, String policyId, int start, int limit) throws IAMException {
		return IAMProxy._getIAMInstance().getRadiusVOAPI()._getRadiusMembers(orgType, zaaid, policyId, start, limit, RadiusEntity.POLICY);
	}
	/**
	 * Returns the raw reply-attribute map of one policy, keyed by numeric attribute code. The
	 * policy id itself is not validated.
	 */
	@Override
	public Map<String, String> getRadiusReplyAttributes(int orgType, String zaaid, String radiusPolicyId) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		return MemCacheUtil.getMapForAgentCache(DIRECTORY, MemCacheConstants.getRadiusReplyAttributesKey(orgType, zaaid,radiusPolicyId));
	}

	/**
	 * Builds a user's RADIUS reply attributes from their highest-priority allowed policy, keyed by
	 * attribute name. It returns an empty map, not null, when nothing applies.
	 */
	public Map<String, String> _getAllowedReplyAttributes(int orgType, String zaaid, String zuid) throws IAMException
	{
		RadiusVOAPIAgentCache radiusAPI = ((RadiusVOAPIAgentCache)IAMProxy.AgentCacheImpl.RadiusVOAPIAgentCache.getInstance());
		HashMap<String, String> replyMessage = new HashMap<String, String>();
		// The policy modified time is read first because the per-user policy lookup uses it to
		// reject a stale cached list.
		long radiusPolicyModifiedTime = radiusAPI.getRadiusEntityModifiedTime(orgType, zaaid, RadiusEntity.POLICY);
		List<String> radiusPolicyIds = radiusAPI.getAllowedRadiusEntityForUser(orgType, zaaid, zuid, RadiusEntity.POLICY, radiusPolicyModifiedTime);
		
		if(radiusPolicyIds != null && !radiusPolicyIds.isEmpty())
		{
			String highPriorityPolicyId = radiusPolicyIds.get(0); //high prio policy
			Map<String, String> map = radiusAPI.getRadiusReplyAttributes(orgType, zaaid, highPriorityPolicyId);
			if(map != null && !map.isEmpty())
			{
				for(Entry<String, String> entry : map.entrySet())
				{
					// Map keys are numeric codes; codes that fromCode does not resolve are
					// dropped.
					RadiusAttribute attribute =  RadiusAttribute.fromCode(IAMUtil.getInt(entry.getKey()));
					if(attribute != null)
					{
						replyMessage.put(attribute.getName(), entry.getValue());
					}
				}
			}
		}
		return replyMessage;
	}
}
