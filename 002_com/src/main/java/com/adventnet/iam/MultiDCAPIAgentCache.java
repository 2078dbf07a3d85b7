package com.adventnet.iam;


/**
 * The multi-DC calls that the agent cache (MultiDCAPIAgentCacheImpl) answers from the cache;
 * MultiDCAPI holds the rest.
 */
public interface MultiDCAPIAgentCache {


    VOMap<MultiDCPolicy> getMultiDCPolicies(String zoid) throws IAMException;
}
