/*
 * Each method first checks that zaid, and any other id it needs, is valid, returning null with no
 * cache write otherwise. It then fetches through a delegate ConditionalPolicyAPIRestProtoImpl and
 * caches the result in a flattened form: comma-joined id lists, map fields named "con_pol", or
 * per-item entries written in putMultiVO batches. Access status and allowed-policy values get a
 * "_" plus currentTimeMillis suffix recording when they were stored. getConditionalPolicyUsers
 * instead reads users directly through RestProtoUtil and pages them itself.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.ConditionalAccess;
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
import java.util.logging.Logger;

public class ConditionalPolicyAPICacheImpl extends ConditionalPolicyAPIRestProtoImpl{

	private static final Logger LOGGER = Logger.getLogger(ConditionalPolicyAPICacheImpl.class.getName());
	/**
	 * The delegate's runtime type is the plain REST class, so calls through it never re-enter
	 * these caching overrides.
	 */
	ConditionalPolicyAPIRestProtoImpl restProtoImpl  = new ConditionalPolicyAPIRestProtoImpl();
	
	@Override
	public String getConditionalAccessStatus(String zaid, String conditionalId, Map<Integer,String> inputMap, long policyModifiedTime) throws IAMException {
		// A null inputMap or invalid zaid returns null with no remote call.
		if(IAMUtil.isValid(zaid) && inputMap != null) { 
			String status = restProtoImpl.getConditionalAccessStatus(zaid, conditionalId, inputMap, policyModifiedTime);
			StringBuffer buffer = new StringBuffer();
			// The map field is the LOCATION condition value plus "_", so each location keeps its
			// own status under one key, e.g. "IN_". A missing location appends "null", giving
			// "null_".
			buffer.append(inputMap.get(ConditionalAccess.ConditionType.LOCATION.getValue())).append("_");
			String updateValue = "null";
			// The stored value is "status_millis", e.g. "allow_12345". A null status is stored as
			// the literal text "null".
			if (status != null) {
				updateValue = status + "_" + System.currentTimeMillis();
			}
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.ORG, MemCacheConstants.getConditionalAccessStatus(zaid, conditionalId)
			        ,buffer.toString(), updateValue);
			return status;
		}
		return null;
	}
	
	
	@Override
	public List<String> getConditionalPolicyOrder(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<String> orderList = restProtoImpl.getConditionalPolicyOrder(zaid);
			// A null list is stored as the text "null", and an empty list as "".
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY,
					MemCacheConstants.getAuthPolicyOrderKey(zaid), "con_pol", (orderList != null ? String.join(",", orderList) : "null"));
			return orderList;
		}
		return null;
	}


	@Override
	public List<ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<ConditionalPolicy> conditionalPolicies = restProtoImpl.getAllConditionalPolicy(zaid);
			// Null or empty results write nothing to the cache.
			if(conditionalPolicies != null && !conditionalPolicies.isEmpty()) {
				HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>(conditionalPolicies.size());
				for(ConditionalPolicy policy: conditionalPolicies) {				
					map.put(MemCacheConstants.getConditionalPolicyKey(zaid, policy.getConditionId()), policy);
				}
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.CONDITIONAL_POLICY, map);
				
			}
			return conditionalPolicies;
		}
		return null;
	}

	@Override
	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String conditionId, int start, int limit) throws IAMException {
		List<PolicyUser> users = null;
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionId)) {	
			String zids = null;
			// Users are read directly rather than through the delegate, so the cached list holds
			// every user while only the requested slice is returned.
			AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = (AccountsProto.Account.ConditionalPolicy.ConditionalUser[]) RestProtoUtil.getAllMessages(Accounts.getConditionalUserURI(zaid, conditionId));
				if(policyUsers != null) {
					int count = 0;
					StringBuilder builder = new StringBuilder();
					users = new ArrayList<>(limit - start);
					for(AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser: policyUsers) {
						// Positions count from 0, and a user is included when its position lies
						// from start through limit, both inclusive. For example, start 0 and limit
						// 2 return the first three users.
						if(count >= start && count <= limit) {
							users.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
						}
						// Each entry is "zid-type-flag", with flag 1 for excluded users, e.g.
						// "100-1-0,200-2-1".
						builder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getIsExcluded() ? "1" : "0").append(",");
						count++;
					}
					if(builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
					}
					zids = builder.toString();
					
				} 
				// This is written even when the fetch returned null, in which case zids stays
				// null.
				MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyUserListKey(zaid, conditionId), zids);
		}
		return users;
	}

	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(conditionId)) {
			ConditionalPolicy conditionalPolicy = restProtoImpl.getConditionalPolicy(zaid, conditionId);
			// The policy is cached even when null.
			MemCacheInternalUtil.put(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid, conditionId), conditionalPolicy);
			return conditionalPolicy;
		}
		return null;
	}


	@Override
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			List<IPRange> ipRangesList = restProtoImpl.getOrgIPAddress(zaid);
			String iplist = null;
			if(ipRangesList != null && !ipRangesList.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>();
				for(IPRange ipRange: ipRangesList) {
					// Range ids are comma-joined, with the trailing comma dropped after the loop,
					// and each range is also cached under its own key.
					builder.append(ipRange.getStrIPID()).append(",");
					map.put(MemCacheConstants.getIPAddressKey(zaid, ipRange.getStrIPID()), ipRange);
				}
				builder.deleteCharAt(builder.length() - 1);
				iplist = builder.toString();
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.CONDITIONAL_POLICY, map);
			}
			// The list key is written on every valid call, with null for a null or empty result.
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressListKey(zaid), iplist);
			return ipRangesList;
		}
		return null;
	}

	@Override
	public List<IPRange> getOrgIPAddress(String zaid, List<String> ipIds) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// Only per-range entries are written here. No list key is written, since the result
			// covers just the requested ids.
			List<IPRange> ipRangesList = restProtoImpl.getOrgIPAddress(zaid, ipIds);
			if(ipRangesList != null && !ipRangesList.isEmpty()) {
				HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>();
				for(IPRange ipRange: ipRangesList) {					
					map.put(MemCacheConstants.getIPAddressKey(zaid, ipRange.getStrIPID()), ipRange);
				}
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.CONDITIONAL_POLICY, map);
			}
			return ipRangesList;
		}
		return null;
	}


	@Override
	public String getConditionalPolicyLastModifiedTime(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			String modifiedTime = restProtoImpl.getConditionalPolicyLastModifiedTime(zaid);
			// A missing time is stored as the text "null".
			MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY,
					MemCacheConstants.getAuthPolicyModifiedTimeKey(zaid), "con_pol", (modifiedTime != null ? modifiedTime : "null"));
			return modifiedTime;
		}
		return null;
	}

	@Override
	public List<String> getAllowedConditionalPolicy(String zaid,String zuid, long policyModifiedTime) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) ) {
			List<String> policyList = restProtoImpl.getAllowedConditionalPolicy(zaid, zuid, policyModifiedTime);
			String updateValue = null;
			// Policies are stored as "p1,p2_12345". A null list stores null rather than the text
			// "null", and an empty list gives "_" plus the millis.
			if (policyList != null) {
				updateValue = String.join(",", policyList) + "_" + System.currentTimeMillis();
			}
			// The key is the zuid alone, without zaid.
			MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getAllowedConditionListKey(zuid), updateValue);
			return policyList;
		}
		return null;
	}
	
	

}
