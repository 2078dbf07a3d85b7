/*
 * Reads conditional-access and routing-policy data for an org from the agent memcache and falls
 * back to the conditional or routing policy API from IAMProxy when entries are absent or stale.
 * Cached values are plain strings: delimited id lists, "<status>_..." values,
 * ConditionalAccessLite strings and serialized VOs turned back into objects by
 * MemCacheUtil.convertToVO. Several lookups compare a stored time with the caller's
 * policyModifiedTime and treat older entries as misses. getAllConditionalPolicy takes the policy
 * order from getAuthPolicyOrder and then loads the policies through getConditionalPolicyList,
 * while getOrgIPAddress flattens the per-id map built by getAllOrgIPAddress.
 */
package com.zoho.accounts.cache.api;

import static com.zoho.accounts.cache.MemCacheConstants.CONDITIONAL_ACCESS;
import static com.zoho.accounts.cache.MemCacheConstants.CONDITIONAL_POLICY;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalAccessLite;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.PolicyUser.UserType;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.time.ZoneId;
import java.time.zone.ZoneRulesException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains logic to get the conditional policy details from cache store.
 * @see ConditionalPolicyAgentCache
 */
public class ConditionalPolicyAgentCacheImpl implements ConditionalPolicyAgentCache {

	/**
	 * Used only to log a timezone id that ZoneId cannot resolve.
	 */
	private static final Logger LOGGER = Logger.getLogger(ConditionalPolicyAgentCacheImpl.class.getName());

	/**
	 * The hash field is the LOCATION entry of inputMap followed by "_", so a map without a
	 * location entry looks up the field "null_". Returns null for an invalid zaid, a null map or
	 * an absent field.
	 */
	@Override
	public String getConditionalAccessStatus(String zaid, String conditionalId, Map<Integer, String> inputMap, long policyModifiedTime) throws IAMException {
		if(IAMUtil.isValid(zaid) && inputMap != null)
		{
			StringBuffer buffer=new StringBuffer();
			buffer.append(inputMap.get(ConditionalAccess.ConditionType.LOCATION.getValue())).append("_");
			String status = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getConditionalAccessStatus(zaid, conditionalId), buffer.toString());
			if(status!=null)
			{
				// Cached value is "<status>_<extra>"; only the status part is returned
				String[] data = status.split("_");
				// For "A_B" this returns "A"; a value with no underscore is returned whole.
				return data[0];
			}
		}
		return null;
	}


	/**
	 * Get conditional access details for the given user if userConditionDetails are available in cache for all the conditions.
	 */
	@Override
	public ConditionalAccessLite getConditionalAccessLite(String zaid, String conditionalId, boolean isMatchesAny, TokenType tokenType, String tzId, Map<String, Object> map, long policyModifiedTime) throws IAMException {

		if(IAMUtil.isValid(zaid) && map != null) {
			// In all-must-match mode IP_ADDRESS and LOCATION share one slot in the combined key:
			// whichever comes first in ConditionType declaration order is appended and the other
			// is skipped.
			boolean ipLoaded =false;
			StringBuffer sb = new StringBuffer();
			List<String> keyList = new ArrayList<>();
			for(ConditionType conditionType : ConditionType.values()) {

				if(map.containsKey(conditionType.name())) {
					// Matches-any mode reads one field per condition in the request map. Location
					// values get "_L" so they land in a different field from another condition
					// with the same value. Values are cast to String here.
					if (isMatchesAny) {
						String key = (String) map.get(conditionType.name());
						if(ConditionType.LOCATION == conditionType) {
							key = key + "_L";
						}

						keyList.add(key);
					} else {

						if(ConditionType.IP_ADDRESS == conditionType || ConditionType.LOCATION == conditionType) {
							if(ipLoaded) {
								continue;
							}

							ipLoaded = true;
						}
						sb.append(map.get(conditionType.name()))
						.append("_");
					}
				}
			}

			// For example, values "a" and "c" for two present conditions give the single field
			// "a_c_".
			if(!isMatchesAny) { //Single combined key when all conditions must match
				keyList.add(sb.toString());
			}
			boolean cacheMiss = false;
			boolean isDay = false;
			boolean isTime = false;

			// One multi-get on the hash for this zaid and conditionalId. mapVO is used without a
			// null check, so the call must return a map, possibly missing some fields.
			Map<String, String> mapVO = MemCacheUtil.getMultiFromMapForAgentCache(CONDITIONAL_ACCESS, MemCacheConstants.getConditionalAccessLiteKey(zaid, conditionalId), keyList.toArray(new String[keyList.size()]));

			// The first entry that is fresh, of the right token category and either null-cached,
			// free of day/time rules or matching them is returned at once. A missing, unparsable,
			// stale or wrong-category entry sets cacheMiss and the loop moves on.
			for(int i=0; i< keyList.size(); i++) {
				String conditionLiteStr = mapVO.get(keyList.get(i));

				if(conditionLiteStr != null) {
					ConditionalAccessLite conditionalAccessLite = ConditionalAccessLite.parseString(conditionLiteStr);

					if(conditionalAccessLite != null) {

						// An entry validated before the policy last changed is stale.
						if(conditionalAccessLite.getValidatedTime() < policyModifiedTime) {
							cacheMiss = true;
						} else {
							boolean validate = false;
							// The stored matched conditions are turned into a BitSet indexed by
							// each condition's value. validate becomes true when a condition of
							// this token type is in the request but its bit is clear, meaning the
							// entry was computed without that condition.
							if (conditionalAccessLite.getMatchedConditions() != -1) {
								BitSet bitSet = AccountsUtil.toBitSet(conditionalAccessLite.getMatchedConditions());
								for(ConditionType condition : tokenType.getConditionType()) {
									validate = map.containsKey(condition.name()) && !bitSet.get(condition.getValue());
									if (validate) {
										break;
									}
								}
							} else { //No matched conditions stored in cache
								// With no stored mask, only managed device, platform and routing
								// policy conditions in the request make the token category check
								// necessary.
								for(ConditionType condition : tokenType.getConditionType()) {
									validate = map.containsKey(condition.name()) && (ConditionType.MANAGED_DEVICE == condition || ConditionType.PLATFORM == condition || ConditionType.ROUTING_POLICY == condition); //managed device, platform and routing policy conditions
									if (validate) {
										break;
									}
								}
							}

							if(validate) {
								TokenType conditionTokenType = conditionalAccessLite.getTokenType();
								// A null or differing category counts as a miss, and continue
								// skips the day/time checks for this entry.
								if(conditionTokenType == null || conditionTokenType.getCategory() != tokenType.getCategory()) {
									cacheMiss = true;
									continue;
								} 
							}

							if(conditionalAccessLite.getIsNullCache()) {
								return conditionalAccessLite;
							}

							List<String> dayList = conditionalAccessLite.getDays();
							List<String> timeList = conditionalAccessLite.getTime();
							if(dayList == null && timeList == null) {
								return conditionalAccessLite;
							}

							// Only ZoneRulesException is caught. When it is thrown, zoneId stays
							// null and is passed as null to the day and time checks.
							ZoneId zoneId = null;
							try {
								zoneId = ZoneId.of(tzId);
							}
							catch (ZoneRulesException ze) {
								LOGGER.log(Level.SEVERE, "Timezone parsing issue", ze);
							}

							boolean isMatched = false;
							boolean isExist = false;

							if (dayList != null) {
								isExist = ConditionalAccessUtil.isCurrentDayAllowed(zoneId, dayList);
								// IN matches when today is listed and NOT_IN when it is not. For
								// example, days [MON, TUE] checked on a Wednesday give isExist
								// false, so NOT_IN matches.
								isMatched =  (ConditionalAccess.Criteria.IN.getValue() == conditionalAccessLite.getDayCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN.getValue() == conditionalAccessLite.getDayCriteria() && !isExist);
								// isDay and isTime record that this method already evaluated those
								// conditions; the fallback below uses them.
								isDay = true;
							}
							
							// In matches-any mode the time rule runs only if the day did not
							// already match, since either one suffices. In all-must-match mode it
							// runs only when there is no day rule or the day matched, and its
							// result replaces isMatched. For example, a matching day with the time
							// outside an IN window ends false.
							if (timeList != null && (isMatchesAny ? !isMatched : dayList == null || isMatched) ) {
								isExist = ConditionalAccessUtil.isCurrentTimeAllowed(zoneId, timeList);
								isMatched = (ConditionalAccess.Criteria.IN.getValue() == conditionalAccessLite.getTimeCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN.getValue() == conditionalAccessLite.getTimeCriteria() && !isExist);
								isTime = true;
							}

							if (isMatched) {
								return conditionalAccessLite;
							}
						}
					} else {
						cacheMiss = true;
					}

				} else {
					cacheMiss = true;
				}
			}

			// Without any miss and with nothing matched, the method returns null instead of
			// calling the API.
			if (cacheMiss) {
				Map<String, Object> clone = map;
				// The map is copied before DAY and TIME are removed, so the caller's map is never
				// changed.
				if(isMatchesAny && (isDay || isTime)) { // remove the already evaluated day and time conditions for matches any policy
					clone = new HashMap<>(map);
					if(isDay) {
						clone.remove(ConditionType.DAY.name());
					}
					if(isTime) {
						clone.remove(ConditionType.TIME.name());
					}
				}
				return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getConditionalAccessLite(zaid, conditionalId, isMatchesAny, tokenType, tzId, clone, policyModifiedTime);
			}
		}
		return null;
	}

	/**
	 * Get all configured conditional policy details from cache if all the policies available in cache. 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {

		if(IAMUtil.isValid(zaid)) {
			//get sorted order from cache
			Map<String, List<String>> orderMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
			// A null order map or a missing "con_pol" list makes getConditionalPolicyList return
			// null.
			List<String> conPolicyList =  orderMap != null ? orderMap.get("con_pol") : null;

			return getConditionalPolicyList(zaid, conPolicyList);
		}
		return null;
	}

	/**
	 * Get the given conditional policy details from cache if all the policies available in cache. 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ConditionalPolicy> getConditionalPolicyList(String zaid, List<String> conditionalIds) throws IAMException {

		if(zaid != null && conditionalIds != null && !conditionalIds.isEmpty()) {
			MemCacheKey key = null;
			// Maps each id to its cache key; duplicate ids collapse into one entry.
			Map<String, MemCacheKey> keyList = new HashMap<>(conditionalIds.size());
			for(String conId : conditionalIds) {
				key = MemCacheConstants.getConditionalPolicyKey(zaid, conId);
				keyList.put(conId, key);
			}
			Map cacheMap = MemCacheUtil.get(CONDITIONAL_POLICY, keyList.values().toArray(new MemCacheKey[keyList.size()]));

			// A completely empty result is reported as an agent cache miss rather than fetched id
			// by id.
			if(cacheMap.isEmpty()) {
				throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
			}

			List<ConditionalPolicy> list = new ArrayList<>(conditionalIds.size());
			Map<String, ConditionalPolicy> conPolMap = new HashMap<>();
			VO vo = null;
			String xmlStr = null;

			//Get available conditional policies from cache store and keep missing value in a list
			List<String> missedConIdList = new ArrayList<>(1);
			for(String conId : conditionalIds) {		
				xmlStr = (String) cacheMap.get(keyList.get(conId).getKey());

				if(xmlStr != null) {
					vo = MemCacheUtil.convertToVO(xmlStr);
					// A cached null marker is dropped without being counted as missed, so the API
					// is not asked for it.
					if(vo != null && !MemCacheUtil.isNullValue(vo)) {
						conPolMap.put(conId, (ConditionalPolicy) vo);
						list.add((ConditionalPolicy) vo);
					}
				} else {
					// Ids whose key is absent from the cache are collected and fetched from the
					// policy API in one call.
					missedConIdList.add(conId);
				}
			}

			//get missed conditional policies from the conditional policy API
			if(missedConIdList != null && !missedConIdList.isEmpty()) {
				List<ConditionalPolicy> missedConList = IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getConditionalPolicyList(zaid, missedConIdList);

				if(missedConList != null && !missedConList.isEmpty()) {
					//get list of available conditional policies
					for(ConditionalPolicy con : missedConList) {
						conPolMap.put(con.getConditionalId(), con);
					}

					//get conditional policies sorted order
					list = new ArrayList<>(conditionalIds.size());
					for(String conId : conditionalIds) {
						if(conPolMap.containsKey(conId)) {
							list.add(conPolMap.get(conId));
						}
					}
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Get users of a conditional policy
	 */
	@Override
	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String conditionalId, int startIndex, int limit) throws IAMException {
		// Delegates to the policy API's _getPolicyUsers with the conditional-access user type.
		return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getPolicyUsers(zaid, conditionalId, startIndex, limit, UserType.CONDITIONAL_ACCESS_USER);
	}

	/**
	 * Get users of a policy from cache memory
	 */
	@Override
	public List<PolicyUser> _getPolicyUsers(String zaid, String policyId, int startIndex, int limit, UserType userType) throws IAMException {

		// startIndex must be 0 or more and limit between 1 and the iterator threshold; otherwise
		// U122 is thrown.
		if(startIndex < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(policyId) && userType != null) {
			//get policy-users list from cache
			String policyUserListStr = MemCacheUtil.getStringForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getPolicyUserListKey(zaid, policyId, userType));	

			if(policyUserListStr != null) {
				//slice list with the given startIndex & limit
				String[] qUsers = policyUserListStr.split(",");
				List<PolicyUser> users = new ArrayList<>(limit);
				// startIndex counts from 1, and both 0 and 1 start at the first entry. For
				// example, startIndex 3 and limit 2 read indices 2 and 3.
				startIndex = startIndex == 0 ? startIndex : startIndex - 1;
				int endIndex = startIndex + limit;
				for(int i = startIndex; i < qUsers.length && i < endIndex; i++ ) {
					String[] qUserStr = qUsers[i].split("-");
					PolicyUser qUsr = new PolicyUser(qUserStr[0], IAMUtil.getInt(qUserStr[1]),"1".equals(qUserStr[2]));
					users.add(qUsr);
				}

				// An empty slice, such as a start past the end, returns null.
				return users.isEmpty() ? null : users;
			}
		}
		return null;
	}

	/**
	 * Get the given conditional policy details from cache if available in cache. 
	 */
	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionalId) throws IAMException {

		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionalId)) {
			return (ConditionalPolicy) MemCacheUtil.getVOForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid, conditionalId));
		}

		return null;
	}

	/**
	 * Fetch and get IP address of all IP id in a org. 
	 */
	@Override
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// Ranges from every IP id are appended in the returned map's iteration order; an
			// invalid map gives null.
			Map<String, List<IPRange>> ipMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAllOrgIPAddress(zaid);
			if (IAMUtil.isValidMap(ipMap)) {
				List<IPRange> ipList = new ArrayList<>();
				for (Map.Entry<String, List<IPRange>> ipIdMap : ipMap.entrySet()) {
					List<IPRange> ipVOList = ipIdMap.getValue();
					ipList.addAll(ipVOList);
				}
				return ipList;
			}
		}
		return null;
	}

	/**
	 * Fetch and get user allowed condition id from cache
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllowedConditionalPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
		// A policyModifiedTime of -1 skips the cache lookup and returns null.
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) && policyModifiedTime != -1) {
			String conditionIds = MemCacheUtil.getStringForAgentCache(CONDITIONAL_ACCESS, MemCacheConstants.getAllowedConditionListKey(zuid));

			if (conditionIds != null) {
				// The cached value is "<ids>$<time>", with $ escaped because split takes a regex.
				// For "p1,p2$1700", a policyModifiedTime of 1800 throws a cache miss so fresh ids
				// are fetched, and 1600 returns [p1, p2].
				String[] str = conditionIds.split("\\$");
				if (IAMUtil.getLong(str[1]) < policyModifiedTime) {
					throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404); //to fetch latest allowed condition id
				}
				return URI.split(str[0], ",");
			}
		}

		return null;
	}

	/**
	 * Fills a missing "con_pol" or "rou_pol" time from the matching API by writing into the
	 * returned cache map, so getMapForAgentCache must give a non-null, mutable map.
	 */
	@Override
	public Map<String, String> getAuthPolicyModifiedTime(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {

			Map<String, String> cacheMap = MemCacheUtil.getMapForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(zaid));

			if(!cacheMap.containsKey("con_pol") ) {
				String timeStr = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalPolicyLastModifiedTime(zaid);
				cacheMap.put("con_pol", timeStr);
			}

			if(!cacheMap.containsKey("rou_pol") ) {
				String timeStr = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicyLastModifiedTime(zaid);
				cacheMap.put("rou_pol", timeStr);
			}

			return cacheMap;
		}
		return null;
	}

	/**
	 * An absent field is loaded from its API, and a cached null marker leaves the key out of the
	 * result entirely. Any other value is split on commas into a mutable list.
	 */
	@Override
	public Map<String, List<String>> getAuthPolicyOrder(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			Map<String, String> cacheMap = MemCacheUtil.getMapForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(zaid));

			Map<String, List<String>> resultMap = new HashMap<>();
			String result = cacheMap.get("con_pol");
			if(result == null) {
				List<String> list = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalPolicyOrder(zaid);
				resultMap.put("con_pol", list);
			} else if(!MemCacheUtil.isNullValue(result)) {
				resultMap.put("con_pol", new ArrayList<>(Arrays.asList(result.split(","))));
			}

			result = cacheMap.get("rou_pol");
			if(result == null) {
				List<String> list = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicyOrder(zaid);
				resultMap.put("rou_pol", list);
			} else if(!MemCacheUtil.isNullValue(result)) {
				resultMap.put("rou_pol", new ArrayList<>(Arrays.asList(result.split(","))));
			}

			return resultMap;
		}
		return null;
	}

	/**
	 * Fetch and get true if the given org IP address are iteratable from cache
	 */
	@Override
	public boolean isConditionalAccessIPIteratable(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// Only the exact string "true" counts; an absent value gives false.
			return "true".equals(MemCacheUtil.getStringForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getIPAddressIteratableKey(zaid)));
		}
		return false;
	}

	/**
	 * Fetch and get all IP address of an org from cache. 
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<IPRange>> getAllOrgIPAddress(String zaid) throws IAMException {

		if(IAMUtil.isValid(zaid)) {
			List<String> ipIdList = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getIpIdList(zaid);

			if(IAMUtil.isValidCollection(ipIdList)) {
				// Each field of the org's IP hash is keyed by IP id.
				Map<String, String> xmlIpMap = MemCacheUtil.getMultiFromMapForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getIPAddressMapKey(zaid), ipIdList.toArray(new String[ipIdList.size()]));

				Map<String, List<IPRange>> ipMap = new HashMap<>(ipIdList.size());
				List<String> missedIdList = new ArrayList<>(1);
				for(String ipId : ipIdList) {
					String xmlIpStr = xmlIpMap.get(ipId);

					if(IAMUtil.isValid(xmlIpStr)) {
						// One field holds several serialized ranges joined by "$$"; entries that
						// do not convert to a valid VO are skipped.
						String xmlIpArr[] = xmlIpStr.split("\\$\\$");
						List<IPRange> ipRange = new ArrayList<>(xmlIpArr.length);

						for(String s : xmlIpArr) {
							//convert xml document to object
							VO vo = MemCacheUtil.convertToVO(s);
							if(IAMUtil.isValid(vo)) {
								ipRange.add((IPRange) vo);
							}
						}
						ipMap.put(ipId, ipRange);
					} else {
						// Ids with an absent or blank field are loaded from the API together.
						missedIdList.add(ipId);
					}
				}
				if (IAMUtil.isValidCollection(missedIdList)) {
					List<IPRange> dbIpAddress = IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getOrgIPAddress(zaid, missedIdList);
					if (IAMUtil.isValidCollection(dbIpAddress)) {
						for (IPRange ip : dbIpAddress) {
							// Fetched ranges are grouped by their own IP id, creating a list for
							// ids not yet in the map.
							ipMap.computeIfAbsent(ip.getStrIPID(), k -> new ArrayList<>()).add(ip);
						}
					}
				}

				return ipMap;
			}
		}
		return null;
	}

	/**
	 * Get IP id of an org from cache memory
	 */
	public List<String> getIpIdList(String zaid) throws IAMException {

		if(IAMUtil.isValid(zaid)) {
			String ipIdListStr = MemCacheUtil.getStringForAgentCache(CONDITIONAL_POLICY, MemCacheConstants.getIPAddressListKey(zaid));
			if(IAMUtil.isValid(ipIdListStr)) {
				// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from
				// it.
				String ipIdArr[] = ipIdListStr.split(",");
				return Arrays.asList(ipIdArr);
			}
		}
		return null;
	}

}
