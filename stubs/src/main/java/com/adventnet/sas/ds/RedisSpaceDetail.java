/*
 * Stand-in for the application-server framework's Redis cache of data-space details
 * (com.adventnet.sas.ds), which no registry serves: the details of a data space are kept under
 * "SID_" and its ID in the Redis database redisDBForSpaceDetail (setting
 * sas.redis.spacedetail.db, 0 when not set).
 */
package com.adventnet.sas.ds;

public class RedisSpaceDetail {

    public static int redisDBForSpaceDetail = Integer.getInteger("sas.redis.spacedetail.db", 0); //No I18N

    /**
     * Drops the cached details of the database cluster's data sources ("DS_" and its ID), so that
     * the next reader loads them again. The cache is the Redis server of sas.redis.spacedetail.host
     * (none when not set).
     */
    public static void putDataSourceDetail(Long dbClusterId) {
        String host = System.getProperty("sas.redis.spacedetail.host"); //No I18N
        if (host == null) {
            return;
        }
        try (redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis(host, Integer.getInteger("sas.redis.spacedetail.port", 6379))) { //No I18N
            jedis.select(redisDBForSpaceDetail);
            jedis.del("DS_" + dbClusterId); //No I18N
        }
    }
}
