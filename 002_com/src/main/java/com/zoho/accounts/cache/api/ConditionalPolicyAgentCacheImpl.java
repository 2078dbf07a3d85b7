/*
 * Serves an org's conditional-access data from the agent cache. When entries are absent it falls
 * back to the IAM proxy's conditional and routing policy APIs. Id lists are stored as
 * comma-separated strings: each id becomes a cache key, all keys are fetched in one batch, each
 * XML value is converted to a value object, and ids with no cached value are fetched from the API.
 * Some lookups throw the agent cache-miss error instead of returning null, so callers must handle
 * both outcomes.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.VO;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionalPolicyAgentCacheImpl implements ConditionalPolicyAgentCache {

	@Override
	public String getConditionalAccessStatus(String zaid, String conditionalId, Map<Integer, String> inputMap, long policyModifiedTime) throws IAMException {
		// Both a valid zaid and a non-null input map are required, otherwise null is returned.
		if(IAMUtil.isValid(zaid) && inputMap != null)
		{
			StringBuffer buffer=new StringBuffer();
			// The map field is the location value plus "_", so location "IN" gives "IN_". A
			// missing location appends the text "null", giving "null_".
			buffer.append(inputMap.get(ConditionalAccess.ConditionType.LOCATION.getValue())).append("_");
			String status = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getConditionalAccessStatus(zaid, conditionalId), buffer.toString());
			if(status!=null)
			{
				// Cached value is "<status>_<extra>"; only the status part is returned
				String[] data = status.split("_");
				// If the cached value has no "_", the whole string is returned.
				return data[0];
			}
		}
		return null;
	}

	@Override
	public List<ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
			// Only the "con_pol" list of the order map is used. A null or empty list makes the
			// method return null.
			List<String> policyIds = mapOrder != null ? mapOrder.get("con_pol") : null;
			if(policyIds != null && !policyIds.isEmpty())
			{
				// Results from the batch get are keyed by the key's string, so this map lets each
				// policy id be matched back to its value.
				Map<String, MemCacheKey> keys = new HashMap<>(policyIds.size());
				for(String policyId : policyIds)
				{
					keys.put(policyId, MemCacheConstants.getConditionalPolicyKey(zaid, policyId));
				}
				Map<?,?> policyMap = MemCacheUtil.get(MemCacheConstants.CONDITIONAL_POLICY, keys.values().toArray(new MemCacheKey[policyIds.size()]));
				// A batch with no hits at all is reported as a cache miss. Partial misses instead
				// fall back to the API below.
				if(policyMap.isEmpty()) 
				{
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				List<ConditionalPolicy> conditionalPolicies = new ArrayList<>(policyIds.size());
				Map<String, ConditionalPolicy> resultMap = new HashMap<>();
				List<String> missedIds = new ArrayList<>(1);
				for(String policyId : policyIds)
				{
					String xmlString = (String) policyMap.get((keys.get(policyId).getKey()));
					if(xmlString != null) 
					{
						VO vo = MemCacheUtil.convertToVO(xmlString);
						// Null-marker entries are skipped without being counted as missed, so they
						// are neither returned nor refetched.
						if(vo != null && !MemCacheUtil.isNullValue(vo))
						{
							resultMap.put(policyId, (ConditionalPolicy) vo);
							conditionalPolicies.add((ConditionalPolicy) vo);
						}
					}
					else
					{
						missedIds.add(policyId);
					}
				}
				if(missedIds != null && !missedIds.isEmpty())
				{
					// Fetch the policies missing from cache and rebuild the list in the configured order
					List<ConditionalPolicy> missedPolicies = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalPolicyList(zaid, missedIds);
					if(missedPolicies != null && !missedPolicies.isEmpty())
					{
						for(ConditionalPolicy policy :missedPolicies)
						{
							// A fetched policy is only placed if its getConditionId equals an id
							// in the order list.
							resultMap.put(policy.getConditionId(), policy);
						}
						// Rebuilding restores the configured order. For example, with order
						// [a,b,c] and b missed, the hits give [a,c], then b is fetched and the
						// result is [a,b,c]. If the API returns nothing, the hits-only list
						// stands.
						conditionalPolicies = new ArrayList<>(policyIds.size());
						for(String policyId : policyIds)
						{
							if(resultMap.containsKey(policyId))
							{
								conditionalPolicies.add(resultMap.get(policyId));
							}
						}
					}
				}
				return conditionalPolicies;
			}
		}
		return null;
	}

	@Override
	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String conditionId, int start, int limit) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionId))
		{
			String zidList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_POLICY,MemCacheConstants.getConditionalPolicyUserListKey(zaid, conditionId));
			if(zidList != null)
			{
				String[] users = zidList.split(",");
				// Limit must not be below start, because a negative capacity makes the ArrayList
				// constructor throw IllegalArgumentException.
				List<PolicyUser> policyUsers = new ArrayList<>(limit-start);
				// Limit is an inclusive end index, not a count: start 0 and limit 2 read entries
				// 0, 1 and 2.
				for(int i=start;i<users.length && i<=limit ;i++)
				{
					// Each entry is "<id>-<type>-<flag>"
					String[] policyUser = users[i].split("-");
					// Only a flag of exactly "1" gives true.
					policyUsers.add(new PolicyUser(policyUser[0], IAMUtil.getInt(policyUser[1]), policyUser[2].equals("1")?true:false));
				}
				// A page beyond the stored entries yields null rather than an empty list.
				return policyUsers.isEmpty() ? null : policyUsers;
			}
		}
		return null;
	}

	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionId)) 
		{
			// This lookup comes straight from the cache with no API fallback.
			return (ConditionalPolicy)MemCacheUtil.getVOForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid, conditionId));
		}
		return null;
	}
	
	@Override
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			String ipList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressListKey(zaid));
			if(IAMUtil.isValid(ipList))
			{
				String[] ipIds = ipList.split(",");
				Map<String, MemCacheKey> keys = new HashMap<String, MemCacheKey>(ipIds.length);
				for(String ipId : ipIds)
				{
					keys.put(ipId,MemCacheConstants.getIPAddressKey(zaid,ipId));
				}
				// Unlike the policy lookup, an empty batch result is not treated as a cache miss;
				// every id is then fetched from the API.
				Map<?,?> ipMap = MemCacheUtil.get(MemCacheConstants.CONDITIONAL_POLICY, keys.values().toArray(new MemCacheKey[ipIds.length]));
				List<IPRange> ipRangeList = new ArrayList<>(ipIds.length);
				List<String> missedIds = new ArrayList<>(1);
				for(String ipId : ipIds)
				{
					String xmlString = (String) ipMap.get(keys.get(ipId).getKey());
					if(xmlString != null)
					{
						VO vo = MemCacheUtil.convertToVO(xmlString);
						if(vo != null && !MemCacheUtil.isNullValue(vo))
						{
							ipRangeList.add((IPRange) vo);
						}
					}
					else
					{
						missedIds.add(ipId);
					}
				}
				if(missedIds != null && !missedIds.isEmpty())
				{
					List<IPRange> missedIps = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getOrgIPAddress(zaid, missedIds);
					// Fetched ranges are appended after the cached ones, so the result does not
					// keep the order of the cached id list.
					if(missedIps != null)
						ipRangeList.addAll(missedIps);
					return ipRangeList;
				}
				return ipRangeList;
			}
		}
		return null;
	}
	
			@Override
	public List<String> getAllowedConditionalPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
		// A modified time of -1 returns null without touching the cache.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) && policyModifiedTime!=-1L)
		{
			String policyId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getAllowedConditionListKey(zuid));
			if(policyId!=null)
			{
				// Cached value is "<comma separated ids>_<cached time>"; stale entries count as a cache miss
				String[] data=policyId.split("_");
				// For example, a cached "p1,p2_1000" checked against modified time 1500 throws the
				// miss error. Against 1000 or less it returns [p1,p2].
				if(IAMUtil.getLong(data[1]) < policyModifiedTime)
				{
				   throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				// Arrays.asList returns a fixed-size list backed by the split array.
				return Arrays.asList(data[0].split(","));
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getAuthPolicyModifiedTime(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			// The cached map is filled in place with any missing times, so it must be mutable.
			Map<String, String> map = MemCacheUtil.getMapForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(zaid));
			if(!map.containsKey("con_pol"))
			{
				map.put("con_pol", IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalPolicyLastModifiedTime(zaid));
			}
			if(!map.containsKey("rou_pol"))
			{
				map.put("rou_pol", IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicyLastModifiedTime(zaid));
			}
			return map;
		}
		return null;
	}
	
	@Override
	public Map<String, List<String>> getAuthPolicyOrder(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			Map<String, String> map = MemCacheUtil.getMapForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(zaid));
			Map<String, List<String>> resultMap = new HashMap<>();
			// There are three cases for "con_pol". If no entry exists, the order is loaded from
			// the API. If the entry is the null marker, the key is left out of the result.
			// Otherwise the comma-separated ids are split into a list.
			String result = (String) map.get("con_pol");
			if(result == null)
			{
				resultMap.put("con_pol", IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalPolicyOrder(zaid));
			}
			else if(!MemCacheUtil.isNullValue(result)) 
			{
				resultMap.put("con_pol", new ArrayList<>(Arrays.asList(result.split(","))));
			}
			// "rou_pol" follows the same three cases using the routing policy API.
			result = (String) map.get("rou_pol");
			if(result == null)
			{
				resultMap.put("rou_pol", IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicyOrder(zaid));
			}
			else if(!MemCacheUtil.isNullValue(result)) 
			{
				resultMap.put("rou_pol", new ArrayList<>(Arrays.asList(result.split(","))));
			}
			// Callers must allow either key to be absent when its cached value is the null marker.
			return resultMap;
		}
		return null;
	}

	

	

}
