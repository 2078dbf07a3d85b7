/*
 * Reads an org's invite and join multi-DC policies from the agent cache and returns the ones found
 * in a map keyed by the policy type's enum name; it returns null when the id fails validation or
 * neither policy is cached.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.MultiDCAPIAgentCache;
import com.adventnet.iam.MultiDCPolicy;
import com.adventnet.iam.MultiDCPolicy.MultiDCPolicyType;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;

public class MultiDCAPIAgentCacheImpl implements MultiDCAPIAgentCache{
	
	@Override
	public VOMap<MultiDCPolicy> getMultiDCPolicies(String zoid) throws IAMException
	{
		if(IAMUtil.isValidZid(zoid))
		{
			MultiDCPolicy invitePolicy = (MultiDCPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicyType.INVITE_POLICY.getValue()));
			MultiDCPolicy joinPolicy = (MultiDCPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicyType.JOIN_POLICY.getValue()));
			// A map is built only when at least one lookup hit, so a cached join policy alone
			// yields a single JOIN_POLICY entry.
			if(invitePolicy != null || joinPolicy != null)
			{
				VOMap<MultiDCPolicy> policies = new VOMap<>();
				if(invitePolicy != null)
				{
					policies.put(MultiDCPolicyType.INVITE_POLICY.name(), invitePolicy);
				}
				if(joinPolicy != null)
				{
					policies.put(MultiDCPolicyType.JOIN_POLICY.name(), joinPolicy);
				}
				return policies;
			}
			
		}
		// Callers get null, never an empty map, for a miss.
		return null;
	}

}
