package com.adventnet.sas.util;

import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.ClusterMonitor;
import com.adventnet.sas.provisioning.cluster.RedisClusterMonitor;
import com.zoho.sas.ssh.SASSshUtil;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class RedisReplController {

    private static Logger logger = Logger.getLogger(RedisReplController.class.getName());
    public static final int PORT = 6379;
	public static final String TO_CACHE_ALERTS = "cache-alerts@corp.example";

    private static Map<String, Boolean> clusterIpVsCrossDcRepl = new ConcurrentHashMap<>();
    private static String mainGridCategoryVersion = null;
    public static final String VERSION_2 = "v2";

    /**
     *
     * @return {@link Boolean} true if the cross dc replication is enabled else return false
     * @throws Exception
     * @deprecated
     * This will only check the flag stored in the database and not actually check whether repl happening or not
     **/
    @Deprecated
    public static boolean getCrossDcReplStatus() throws Exception {
        return RedisClusterMonitor.crossDcReplEnabled != null ? RedisClusterMonitor.crossDcReplEnabled : isCrossDCReplEnabled();
    }

    public static boolean getCrossDcReplStatus(String clusterIP) throws Exception{
        return clusterIpVsCrossDcRepl.get(clusterIP) != null ? clusterIpVsCrossDcRepl.get(clusterIP): isCrossDCReplEnabled(clusterIP);
    }

    /**
     * @return {@link Boolean} true if the dont-flush-redis flag is enabled in mainDC else return false
     * @throws Exception
     * @deprecated
     * Since this is shared for all the cluster ips, returns incorrect value for a specific CIP
     **/
    @Deprecated
    public static boolean isCrossDCReplEnabled() throws Exception {
        boolean response = false ;
        String dontFlushRedis = SiteReplicationUtil.getMgGridConfPropVal("dont-flush-redis");
        if(dontFlushRedis != null && dontFlushRedis.equalsIgnoreCase("true")){
            response = true;
        }
        RedisClusterMonitor.crossDcReplEnabled = response;

        return response;
    }


    public static boolean isCrossDCReplEnabled(String clusterIP) throws Exception {

        Boolean repl  = clusterIpVsCrossDcRepl.get(clusterIP);

        if(Objects.isNull(repl)){
            if(Objects.isNull(mainGridCategoryVersion)) {
                mainGridCategoryVersion = SiteReplicationUtil.getMgGridConfPropVal("redis_category_feature_enabled");
            }

            if(VERSION_2.equalsIgnoreCase(mainGridCategoryVersion)) {
                repl = SiteReplicationUtil.isRedisCrossDCReplEnabled(clusterIP);
            }
            else {
                repl = getCrossDcReplStatus();
            }

            clusterIpVsCrossDcRepl.put(clusterIP, repl);
            logger.log(Level.INFO,"Is cross DC Replication enabled for redis cluster ip : {0}, : repl : {1}, main grid category version : {2}", new Object[]{clusterIP, repl, mainGridCategoryVersion});
        }
        return repl;
    }

    /**
     * Check the flag stored in mainDC
     * If true , get the ip of corresponding master dc cluster from the peer DC
     * and configure the ip got from the peer dc
     * @param drRedisCip cip of the cluster whose repl to be configured in DR
     * @param startGridMon true to start grid mon, false to skip.
     * @throws Exception
     */
    public static void checkAndConfigureRedisCrossDcRepl(String drRedisCip, boolean startGridMon) throws Exception{

        if(RedisReplController.isCrossDCReplEnabled(drRedisCip)){
            long mgSlaveIpTime = System.currentTimeMillis()/1000;
            Properties redisSlaveProp = SiteReplicationUtil.getRedisClusterDetailsThroughProxy(drRedisCip);
            String redisSlave = redisSlaveProp.getProperty("redisSlaveIp");

            if(redisSlave == null || redisSlave.equalsIgnoreCase("null") || redisSlave.equals("")) {
                APIFactory.getAuditLocal().audit( "Eiether the cluster ip : " + drRedisCip + " is not an transposed ip of main grid cluster ips or this cluster's corresponding cluster in main site doesn't has a slave/sec. slave configured." , drRedisCip,"Monitoring");
                throw new Exception("Eiether the cluster ip : " + drRedisCip + " is not an transposed ip of main grid cluster ips or this cluster's corresponding cluster in main site doesn't has a slave/sec. slave configured.");
            }
            RedisReplController.configureRedisCrossDcRepl(drRedisCip, redisSlave);

            if(startGridMon) {
                RedisReplController.checkAndStartRedisGridMon(drRedisCip, mgSlaveIpTime);
            }
        }
        else{
            logger.info("Since peer dc repl. is not enabled, skipping the peer dc repl. configuration for cluster : "+drRedisCip);
        }
    }

    public static void configureRedisCrossDcRepl(String nodeIp, String masterIp) throws Exception {
        int portNumber = PORT;
        try(Jedis jedis = new Jedis(nodeIp, portNumber, 5000)){
            String output = jedis.slaveof(masterIp, portNumber);
            if(Objects.isNull(output) || !output.trim().toUpperCase().startsWith("OK")) {
                throw new Exception("Problem while executing slaveof command in ip: " + nodeIp + " output: " +output);
            }

            jedis.configRewrite();
        }
        logger.info("Successfully configured cross dc replication for "+nodeIp+" from "+masterIp);
    }

    public static void checkAndStartRedisGridMon(String drClusterIp, long mgSlaveIpTime) throws Exception {
        String command = "PROV-CMD checkAndStartRedisGridMon " + Configuration.decryptAndGet("mysql-root-password") + " " + mgSlaveIpTime;
        command = Configuration.convert(command);
        SASSshUtil.execute(drClusterIp, command);
        if (ClusterMonitor.isGridMonRunning(drClusterIp)) {
            APIFactory.getAuditLocal().audit("Grid Mon Started in " + drClusterIp, drClusterIp, "Monitoring");
        } else {
            APIFactory.getAuditLocal().audit("Grid Mon failed to start in " + drClusterIp, drClusterIp, "Monitoring");
            throw new Exception("Unable to start grid mon for " + drClusterIp + ". Check gridmon logs.");
        }
    }

    public static void clearCipVsReplStatus(){
        clusterIpVsCrossDcRepl.clear();
        logger.info("Redis CIP vs Cross dc replication status cleared");
    }

}
