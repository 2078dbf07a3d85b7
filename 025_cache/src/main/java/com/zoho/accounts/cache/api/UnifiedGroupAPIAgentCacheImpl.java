/*
 * Unified group agent cache that stores nothing: each of its three lookups ignores its arguments
 * and throws IAMException with AGENT_CACHE_MISS_404, so callers treating that code as a miss
 * always take their non-cache path.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.UnifiedGroupAPIAgentCache;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupVO;

// Every lookup reports a cache miss
public class UnifiedGroupAPIAgentCacheImpl implements UnifiedGroupAPIAgentCache {

	public UnifiedGroupAPIAgentCacheImpl() {
	}

	@Override
	public UnifiedGroupVO getGroup(String zgid) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

}
