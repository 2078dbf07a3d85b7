/*
 * Loads a zone's multi-DC policies through a separately held rest-proto instance. Each returned
 * policy is written into the MULTIDC_POLICY cache under a key built from the zone id and the
 * policy type value, and the map is returned unchanged. The invite and join types not seen in the
 * result are cached as null.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.MultiDCPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.iam2.rest.MultiDCAPIRestProtoImpl;

public class MultiDCAPICacheImpl extends MultiDCAPIRestProtoImpl
{
	private MultiDCAPIRestProtoImpl protoImpl = new MultiDCAPIRestProtoImpl();
	@Override
	public VOMap<MultiDCPolicy> getMultiDCPolicies(String zoid) throws IAMException 
	{
		VOMap<MultiDCPolicy> policies =  protoImpl.getMultiDCPolicies(zoid);
		
		boolean isInvitePolicyLoaded  = false;
		boolean isJoinPolicyLoaded  = false;
		if(policies != null)
		{
			for(String policyName : policies.keySet())
			{
				MultiDCPolicy policy = policies.get(policyName);
				MemCacheInternalUtil.put(MemCacheConstants.MULTIDC_POLICY,MemCacheConstants.getMultiDCPolicyKey(zoid, policy.getPolicyType().getValue()),policy);
				// Any type other than INVITE_POLICY counts as the join policy here, so only these
				// two types are tracked for null entries.
				if(policy.getPolicyType()==MultiDCPolicy.MultiDCPolicyType.INVITE_POLICY)
				{
					isInvitePolicyLoaded = true;
				}
				else 
				{
					isJoinPolicyLoaded = true;
				}
			}
		}
		// When policies is null both flags stay false, so both keys get null entries.
		if(!isInvitePolicyLoaded)
		{
			MemCacheInternalUtil.put(MemCacheConstants.MULTIDC_POLICY,MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.INVITE_POLICY.getValue()),null);
		}

		if(!isJoinPolicyLoaded)
		{
			MemCacheInternalUtil.put(MemCacheConstants.MULTIDC_POLICY,MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.JOIN_POLICY.getValue()),null);
		}
		return policies;
	}
}
