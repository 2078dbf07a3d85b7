/*
 * Declares RADIUS reads keyed by orgType and zaaid, which RadiusVOAPI extends;
 * RadiusUtil.getAllowedRadiusClientForUser needs only this interface.
 */
package com.adventnet.iam;

import com.adventnet.iam.RadiusUtil.RadiusEntity;
import java.util.List;
import java.util.Map;

/**
 * The RADIUS calls that the agent cache (RadiusVOAPIAgentCacheImpl) answers from the cache;
 * RadiusVOAPI holds the rest.
 */
public interface RadiusVOAPIAgentCache {

    List<RadiusClient> getRadiusClients(int orgType, String zaaid) throws IAMException;

    RadiusClient getRadiusClient(int orgType, String zaaid, String radiusClientId) throws IAMException;

    /**
     * RadiusUtil passes the CLIENT modified time, or -1 when it has none, then loads each returned
     * id with getRadiusClient and keeps the first whose IP list holds the request IP.
     */
    List<String> getAllowedRadiusEntityForUser(int orgType, String zaaid, String zuid, RadiusUtil.RadiusEntity entityName, long entityLastModifiedTime) throws IAMException;

    long getRadiusEntityModifiedTime(int orgType, String zaaid, RadiusUtil.RadiusEntity redisKey) throws IAMException;

    Map<RadiusUtil.RadiusEntity , Long> getRadiusEntityModifiedTime(int orgType, String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException;

    Map<String, String> getRadiusReplyAttributes(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
}
