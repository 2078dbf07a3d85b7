/*
 * Read-through caching for conditional-access data: most overrides fetch through the separate
 * `restProtoImpl` delegate, write what comes back into memcache under keys built by
 * `MemCacheConstants`, and return the fetched value unchanged. `_getPolicyUsers` instead reads the
 * user arrays through `RestProtoUtil`. Each method checks its ids first, and an invalid id returns
 * `null` (or `false`) without fetching or caching. Lists and maps are cached as flat strings
 * joined with ",", "-", "_", "$" or "$$". Several methods share a cache key, so whichever runs
 * last decides the stored value.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Arg;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalAccessLite;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.ConditionalPolicyAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionalPolicyAPICacheImpl extends ConditionalPolicyAPIRestProtoImpl {
	
	/**
	 * A separate instance of the parent class, so calls made on it run the parent's code and do
	 * not dispatch back into these caching overrides.
	 */
	ConditionalPolicyAPIRestProtoImpl restProtoImpl = new ConditionalPolicyAPIRestProtoImpl();
	@Override
	public ConditionalAccessLite _getConditionalAccessLite(String zaid, String pluginId, boolean strategy, IAMUtil.TokenType tokenType, String zuid, Map<String, Object> credentials, long cTime) throws IAMException{
		// Routes the underscore variant through the same caching path, passing `strategy` on as
		// `isMatchAny`.
		return getConditionalAccessLite(zaid, pluginId, strategy, tokenType, zuid, credentials, cTime);
	}
	@Override
	public ConditionalAccessLite getConditionalAccessLite(String zaid, String pluginId, boolean isMatchAny, IAMUtil.TokenType tokenType, String zuid, Map<String, Object> credentialsMap, long policyModifiedTime) throws IAMException {
		// Needs both a valid `zaid` and a non-null credentials map; otherwise nothing is fetched
		// or cached.
		if(IAMUtil.isValid(zaid) && credentialsMap != null) {
			ConditionalAccessLite status = restProtoImpl.getConditionalAccessLite(zaid, pluginId, isMatchAny, tokenType, zuid, credentialsMap, policyModifiedTime);
			if(status != null){
				String redisKey = null;
				// In match-any mode the field name comes from the result itself; otherwise it is
				// built from the credentials presented.
				if(isMatchAny){
					redisKey = status.getRedisKey();
				}else{
					boolean ipLoaded = false; //Location and ip address are used only once
					StringBuffer buffer = new StringBuffer(); //to build the redis key string.
					// Walks the enum in declaration order rather than map order, so the same
					// credentials always give the same key, each present value followed by "_".
					for(ConditionalAccess.ConditionType condition : ConditionalAccess.ConditionType.values()) {
						if(credentialsMap.containsKey(condition.name())) {
							// Whichever of `IP_ADDRESS` and `LOCATION` comes first in the enum
							// contributes; the other is skipped even if present, so a map holding
							// both adds just one of them.
							if(ConditionalAccess.ConditionType.IP_ADDRESS == condition || ConditionalAccess.ConditionType.LOCATION == condition)
							{
								if(ipLoaded){
									continue;
								}
								ipLoaded = true;
							}
							buffer.append(credentialsMap.get(condition.name())).append("_");
						}
					}
					redisKey = buffer.toString();
				}
				// Stored as one field of a hash keyed by `zaid` and plugin, so different
				// credential combinations sit side by side; a `null` status caches nothing but is
				// still returned.
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getConditionalAccessLiteKey(zaid, pluginId), redisKey, status.toLiteString());
			}
			return status;
		}
		return null;
	}
	@Override
	public List<String> getConditionalPolicyOrder(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<String> orderList = restProtoImpl.getConditionalPolicyOrder(zaid);
			// A `null` order is stored as the text "null" under field "con_pol" rather than
			// skipped, so an empty result is cached too.
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(zaid), "con_pol", orderList != null ? String.join(",", orderList) : "null");
			return orderList;
		}
		return null;
	}
	@Override
	public List<ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {
		// Passes `null` as the allowed list; what that selects is up to the delegate.
		return _getConditionalPolicyList(zaid, null);
	}
	@Override
	public List<ConditionalPolicy> getConditionalPolicyList(String zaid, List<String> policyIDs) throws IAMException {
		return _getConditionalPolicyList(zaid, policyIDs);
	}
	@Override
	public List<ConditionalPolicy> _getConditionalPolicyList(String zaid, List<String> allowedPolicies) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<ConditionalPolicy> conditionalPolicies = restProtoImpl._getConditionalPolicyList(zaid, allowedPolicies);
			// Each policy is cached individually, keyed by `zaid` and its conditional id, in a
			// single multi-put; a `null` or empty list writes nothing.
			if(conditionalPolicies != null && !conditionalPolicies.isEmpty()) {
				HashMap<MemCacheKey,VO> map = new HashMap<MemCacheKey,VO>(conditionalPolicies.size());
				for(ConditionalPolicy policy : conditionalPolicies) {
					map.put(MemCacheConstants.getConditionalPolicyKey(zaid, policy.getConditionalId()), policy);
				}
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.CONDITIONAL_POLICY, map);
			}
			return conditionalPolicies;
		}
		return null;
	}
	
	@Deprecated
	@Override
	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String conditionalID, int startIndex, int limit) throws IAMException {
		// Fixed to conditional-access users.
		return _getPolicyUsers(zaid, conditionalID, startIndex, limit, PolicyUser.UserType.CONDITIONAL_ACCESS_USER);
	}
	@Override
	public List<PolicyUser> _getPolicyUsers(String zaid, String id, int startIndex, int limit, PolicyUser.UserType type) throws IAMException {
		List<PolicyUser> users = null;
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(id) && type != null) {
			String zids = null;
			int count = 0;

			// Converts a one-based start to zero-based, so 0 and 1 both begin at the first user.
			// With start=3 and limit=2, `startIndex` becomes 2 and `endIndex` 4. The inclusive
			// checks below then collect positions 2, 3 and 4.
			startIndex = startIndex == 0 ? startIndex : startIndex - 1;
			int endIndex = startIndex+limit;
												
			StringBuilder builder = new StringBuilder();
			// Valid arguments always yield a non-null list, empty if no user falls in the window.
			users = new ArrayList<PolicyUser>(limit);
			
			// Each branch reads every user for the policy, but only the window goes into `users`.
			// The full set is serialized as "zid-type-flag" entries joined by ",", where the flag
			// is 1 for excluded and 0 otherwise.
			if(type == PolicyUser.UserType.AUTHDOMAIN_USER) {
				AccountsProto.Account.AuthDomain.UserDomain[] policyUsers = (AccountsProto.Account.AuthDomain.UserDomain[]) RestProtoUtil.getAllMessages(Accounts.getUserDomainURI(zaid,id));
				
				if(policyUsers != null) {
					for(AccountsProto.Account.AuthDomain.UserDomain policyUser :policyUsers) {
						if(count >= startIndex && count <= endIndex){
							users.add(new PolicyUser(policyUser.getZuid(),policyUser.getZidType(),policyUser.getIsExcluded()));
						}
						builder.append(policyUser.getZuid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getIsExcluded() ? "1" : "0").append(",");
						count ++;
					}
					// Drops the comma left after the last user.
					builder.deleteCharAt(builder.length()-1);
					zids = builder.toString();
				}
				
			}else if(type == PolicyUser.UserType.CONDITIONAL_ACCESS_USER){
				AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = (AccountsProto.Account.ConditionalPolicy.ConditionalUser[]) RestProtoUtil.getAllMessages(Accounts.getConditionalUserURI(zaid,id));
				
				if(policyUsers != null) {
					for(AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser :policyUsers) {
						if(count >= startIndex && count <= endIndex){
							users.add(new PolicyUser(policyUser.getZid(),policyUser.getZidType(),policyUser.getIsExcluded()));
						}
						builder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getIsExcluded() ? "1" : "0").append(",");
						count ++;
					}
					builder.deleteCharAt(builder.length()-1);
					zids = builder.toString();
				}
				
				// Conditional users get this type-specific key in addition to the generic key
				// written after the branches; `zids` stays `null` if the array was `null`.
				MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyUserListKey(zaid, id), zids);
			} else {
				AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[]) RestProtoUtil.getAllMessages(Accounts.getRoutingPolicyUserURI(zaid, id));
				
				if(policyUsers != null) {
					for(AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser :policyUsers) {
						if(count >= startIndex && count <= endIndex){
							users.add(new PolicyUser(policyUser.getZid(),policyUser.getZidType(),policyUser.getIsExcluded()));
						}
						builder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getIsExcluded() ? "1" : "0").append(",");
						count ++;
					}
					builder.deleteCharAt(builder.length()-1);
					zids = builder.toString();
				}
				
				// Routing users are cached in the routing namespace, then again under the generic
				// key below.
				MemCacheInternalUtil.putString(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyUserListKey(zaid, id), zids);
			}
			
			// Runs for all three types, so auth-domain users are cached only here.
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getPolicyUserListKey(zaid, id, type), zids);
			
		}
		return users;
	}
	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionalID) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionalID)) {
			ConditionalPolicy conditionalPolicy = restProtoImpl.getConditionalPolicy(zaid, conditionalID);
			// The result is cached even when it is `null`.
			MemCacheInternalUtil.put(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid, conditionalID), conditionalPolicy);
			return conditionalPolicy;
		}
		return null;
	}
	@Override
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<IPRange> ipRangesList = restProtoImpl.getOrgIPAddress(zaid);
			String iplist = null;
			// A non-empty list caches each range under its own key, plus their ids joined with
			// ","; otherwise `null` is written to the list key.
			if (ipRangesList != null && !ipRangesList.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				HashMap<MemCacheKey,VO> map = new HashMap<MemCacheKey,VO>();
				for(IPRange ipRange : ipRangesList ) {
					builder.append(ipRange.getStrIPID()).append(",");
					((HashMap) map).put(MemCacheConstants.getIPAddressKey(zaid, ipRange.getStrIPID()),ipRange);
				}
				builder.deleteCharAt(builder.length() - 1);//to remove ',' at the end
				iplist = builder.toString();
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.CONDITIONAL_POLICY, map);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressListKey(zaid), iplist);
			return ipRangesList;
		}
		return null;
	}
	@Override
	public List<IPRange> _getOrgIPAddress(String zaid, List<String> allowedIds) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			List<IPRange> ipRangesList = restProtoImpl._getOrgIPAddress(zaid, allowedIds);

			// Groups ranges by string id, joining the XML of ranges that share an id with "$$".
			// For example, two ranges with id "5" become "xml1$$xml2". The grouped map is written
			// as a hash.
			if (IAMUtil.isValidCollection(ipRangesList)) {
				HashMap<String, StringBuilder> ipMap = new HashMap<String,StringBuilder>();
				
				for (IPRange ipRange : ipRangesList) {
					String ipId = ipRange.getStrIPID();
					String xmlIPRange = new Arg(0, ipRange).toXMLString();
					StringBuilder mapValue = ipMap.get(ipId);
					if (mapValue != null) {
						ipMap.put(ipId, mapValue.append("$$").append(xmlIPRange));
					} else {
						ipMap.put(ipId, new StringBuilder(xmlIPRange));
					}
				}
				HashMap<String,String> ipStringMap = new HashMap<String,String>(); 
				for(Map.Entry<String, StringBuilder> entry : ipMap.entrySet()) {
					ipStringMap.put(entry.getKey(), entry.getValue().toString());
				}
				
				// Same key as `getAllOrgIPAddress`, with the same value format.
				MemCacheInternalUtil.putHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressMapKey(zaid), ipStringMap);
			}
			return ipRangesList;
		}
		return null;
	}
	
	@Override
	public Map<String, List<IPRange>> getAllOrgIPAddress(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			// The delegate's map must actually be a `HashMap`, or this cast throws
			// `ClassCastException`.
			Map<String, List<IPRange>> ipAddressMap = (HashMap) restProtoImpl.getAllOrgIPAddress(zaid);
			
			if(IAMUtil.isValidMap(ipAddressMap)) {
				HashMap<String,String> xmlIpAddressMap = new HashMap<String,String>();
				
				for(Map.Entry<String, List<IPRange>> ipAddressEntry : ipAddressMap.entrySet()) {
					String ipId = ipAddressEntry.getKey();
					List<IPRange> ipLists = ipAddressEntry.getValue();
					StringBuilder builder = new StringBuilder();
					
					for(IPRange ip : ipLists) {
						String xmlString = new Arg(0, ip).toXMLString();
						builder.append(xmlString).append("$$");
					}
					// Trims the final "$$", matching the format `_getOrgIPAddress` writes.
					builder.setLength(builder.length() - 2);
					
					xmlIpAddressMap.put(ipId, builder.toString());
				}
				
				MemCacheInternalUtil.putHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressMapKey(zaid), xmlIpAddressMap);
			}
			return ipAddressMap;
		}
		return null;
	}
	
	@Override
	public List<String> getIpIdList(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			String ipIdValues = null;
			List<String> ipIdList = restProtoImpl.getIpIdList(zaid);
			
			// With no ids, `ipIdValues` stays `null` and is still written. This is the same key
			// `getOrgIPAddress` uses for its id list.
			if (IAMUtil.isValidCollection(ipIdList)) {
				StringBuilder ipIds = new StringBuilder();
				
				for(String ipId : ipIdList){
					ipIds.append(ipId).append(",");
				}
				ipIds.deleteCharAt(ipIds.length()-1);
				ipIdValues = ipIds.toString();
			}
			
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressListKey(zaid), ipIdValues);
			return ipIdList;
		}
		return null;
	}
	
	@Override
	public String getConditionalPolicyLastModifiedTime(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			String modifiedTime = restProtoImpl.getConditionalPolicyLastModifiedTime(zaid);
			// As with the policy order, `null` is stored as the text "null" under field "con_pol".
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(zaid), "con_pol", modifiedTime != null ? modifiedTime : "null");
			return modifiedTime;
		}
		return null;
	}
	
	@Override
	public List<String> getAllowedConditionalPolicy(String zaid, String loggedinUserID,long lastModifiedTime) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(loggedinUserID)) {
			List<String> policyList = restProtoImpl.getAllowedConditionalPolicy(zaid, loggedinUserID, lastModifiedTime);
			String updateValue = null;
			if(policyList != null){
				// The value is the ids joined with "," plus "$" and the current millis, e.g.
				// "a,b$<millis>", or "null$<millis>" with no list. The key depends only on the
				// user id, not on `zaid`.
				updateValue = String.join(",", policyList);
				updateValue += "$"+System.currentTimeMillis();
			}else{
				updateValue = "null$" + System.currentTimeMillis();
			}
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getAllowedConditionListKey(loggedinUserID), updateValue);
			return policyList;
		}
		return null;
	}
	
	@Override
	public boolean isConditionalAccessIPIteratable(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {			
			boolean value = restProtoImpl.isConditionalAccessIPIteratable(zaid);
			// Stored as the text "true" or "false".
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getIPAddressIteratableKey(zaid), String.valueOf(value));
			return value;
		}
		return false;
	}
}
