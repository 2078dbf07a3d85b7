/*
 * Registers a Redis cluster from configuration by reading the cluster, master and slave addresses,
 * the memory size and the category, and it does nothing when any address is blank. In production
 * it provisions the cluster address and both nodes through the remote provisioning service, then
 * passes a ClusterDetail to the remote Redis cluster call. Otherwise it provisions only the
 * addresses not yet registered, looks up account ids, ensures the category row exists and inserts
 * the cluster row directly. Any failure is rethrown wrapped in one exception.
 */
package com.adventnet.sas.provisioning;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.server.GridNode;
import com.adventnet.sas.server.GridResource;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SASPersistenceUtil;
import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sas.ssh.SASSshUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

public class RedisProvisioning
{
    public static final int PING_TIMEOUT = 10000 ;
    private static Logger logger = Logger.getLogger(RedisProvisioning.class.getName()) ;
    public static void provisionRedis() throws Exception {
        try {
            String clusterIp = com.zoho.conf.Configuration.getString("sas.redisserver.cluster");
            String masterIp = com.zoho.conf.Configuration.getString("sas.redisserver.master");
            String slaveIp = com.zoho.conf.Configuration.getString("sas.redisserver.slave");
            String redisMemConfigInMb = com.zoho.conf.Configuration.getString("sas.redisserver.memory");
            String redisCategory = com.zoho.conf.Configuration.getString("sas.redisserver.category");
            logger.info(" Redis cluster ip: " + clusterIp + " masterIp: " + masterIp + " slaveIp: " + slaveIp);
            // All three addresses are required, and a value made only of whitespace counts as
            // missing.
            if(clusterIp == null || masterIp == null || slaveIp == null || clusterIp.trim().equals("") || masterIp.trim().equals("") || slaveIp.trim().equals("")){
                logger.info("Redis information is not provided. so skipping redis provisioning..");
                return;
            }
            // Memory defaults to "1024" MB when absent or blank. It is later parsed with new Long,
            // so a non-numeric value fails there and surfaces through the wrapping catch.
            redisMemConfigInMb = redisMemConfigInMb == null || redisMemConfigInMb.trim().equals("") ? "1024" : redisMemConfigInMb.trim();
            // In production addGridNode throws for an address that is already registered. The
            // other branch checks each address first, so a repeated run does not fail on existing
            // nodes.
            if(com.zoho.conf.Configuration.getBoolean("production")) {
                RedisProvisioning.addClusterIp(clusterIp);
                RedisProvisioning.addGridNode(masterIp,clusterIp);
                RedisProvisioning.addGridNode(slaveIp,clusterIp);
                RedisProvisioning.addRedisCluster(clusterIp, masterIp, slaveIp, redisMemConfigInMb, redisCategory);
            }
            else{
                    if(!GridNode.doesAddressExist(clusterIp)){
                        RedisProvisioning.addClusterIp(clusterIp);
                    }  if(!GridNode.doesAddressExist(masterIp)) {
                        RedisProvisioning.addGridNode(masterIp, clusterIp);
                    }
                    if(!GridNode.doesAddressExist(slaveIp)) {
                        RedisProvisioning.addGridNode(slaveIp, clusterIp);
                    }
                    String username = Configuration.get("server-username");
                    // The account ids are looked up by address and the configured server username,
                    // so they depend on the nodes registered just above.
                    Object publicAccID = GridNode.getAccountID(clusterIp,username);
                    Object masterAccID = GridNode.getAccountID(masterIp,username);
                    Object slaveAccID = GridNode.getAccountID(slaveIp,username);
                    // A missing or empty category falls back to the connection pool handler's
                    // default category.
                    if((Objects.isNull(redisCategory)) || redisCategory.isEmpty()) {
                        redisCategory = RedisConnectionPoolHandler.getDefaultCategory();
                    }
                    String tlsPort = com.zoho.conf.Configuration.getString("sas.redisserver.tlsport");
                    if((Objects.isNull(tlsPort)) || tlsPort.isEmpty()) {
                        // A missing TLS port is stored as 0.
                        tlsPort = String.valueOf(0);
                    }
                    // Returns the id of the category row, creating or updating it, and that id
                    // links the new cluster to its category.
                    Long categoryId = ProvisioningBean.addOrUpdateRedisClusterCategory(redisCategory,0);
                    /*
                     * Setting default Redis server IP and PORT
                     */
                    if(Configuration.get("redis-server-ip").equalsIgnoreCase("default")) {
                        Configuration.set("redis-server-ip", clusterIp);
                        Configuration.set("redis-server-port","6379");
                    }
                    // Quotes in the category are doubled so it stays a single SQL string literal
                    String shard = "COALESCE((SELECT MAX(RC.SHARD) + 1 FROM  RedisCluster RC INNER JOIN RedisClusterCategory RCC ON RC.CATEGORYID = RCC.ID WHERE RCC.CATEGORY = '"+redisCategory.replace("'", "''")+"'),1)";

                    DataObject dObj = DataAccess.constructDataObject();
                    // A GridResource row is created first, and its generated key becomes the Redis
                    // cluster id. The key is read from the UniqueValueHolder only after the row is
                    // added through persistence.
                    Object redisClusterID = GridResource.addGridResourceRow(dObj);
                    SASPersistenceUtil.getPersistence().add(dObj);
                    Long redidCID = Long.valueOf(
                            ((UniqueValueHolder) redisClusterID).getValue().toString()
                    );
                    // Fills the named insert with the cluster id, three account ids, memory, the
                    // shard expression, the category id and the TLS port.
                    String insertQuery = QueryProvider.get("com.adventnet.sas.provisioning.ProvisioningBean.addRedisCluster", redidCID, publicAccID, masterAccID, slaveAccID, new Long(redisMemConfigInMb),shard,categoryId,tlsPort);
                    DBUtil.executeUpdate(insertQuery);
            }
            logger.info("Redis cluster is provisioned successfully");
        } catch (Exception exc) {
            // Keeps the original exception as the cause.
            throw new Exception("Exception while provisioning redis cluster", exc);
        }
    }

    /**
     * Throws when the address is already registered. Otherwise it provisions the node under the
     * given cluster with the flag set to true and "REDIS" as metadata.
     */
    private static void addGridNode(String nodeIp,String forCluster) throws Exception
    {
        logger.info("Add Grid Node "+nodeIp) ;
        Configuration.get("server-username") ;
        Configuration.decryptAndGet("server-password");
        boolean exists = GridNode.doesAddressExist(nodeIp);
        if(exists)
        {
            throw new Exception(nodeIp + " already provisioned");
        }

        String metaData = "REDIS";
        APIFactory.getProvisioningRemote().provisionNode(nodeIp,forCluster,true,metaData);
    }

    /**
     * Runs the process check only when the download server's runner.sh mentions
     * getRunningProcesses. If the configured command then prints anything on the target, it
     * throws, and the message differs for a node and for an instance.
     */
    private static void checkIfAnyProcessRunning(String ipAdd,String accName,String accPass,boolean isNode) throws Exception
    {
        String masterIp = Configuration.getDownloadServerIP();
        // The test succeeds, so echo prints 0, only when grep finds a match and the quoted output
        // differs from the bare "x".
        String checkCompatibilityOfRunnerDotSh = "test \"x`grep getRunningProcesses /home/sas/backup/provisioning/runner.sh`\" != \"x\" ;  echo $?";
        String command = SASSshUtil.execute(masterIp,checkCompatibilityOfRunnerDotSh);
        if(command.trim().equals("0")) {
            String result = SASSshUtil.execute(ipAdd, accName, accPass, Configuration.get("get-running-processes-cmd"));
            String messageSuffix = " process(es) running";
            if (!result.trim().isEmpty()) {
                if (isNode) {
                    throw new Exception("Cannot add node: " + ipAdd + ". " + result + messageSuffix + " in " + accName + " login");
                } else {
                    throw new Exception("Cannot add instance: " + accName + "@" + ipAdd + ". " + result + messageSuffix);
                }
            }
        }
    }

    /**
     * Provisions the address with no parent cluster and the flag false, adding the address to the
     * error message.
     */
    public static void addClusterIp(String cip) throws Exception
    {
          try
          {
              APIFactory.getProvisioningRemote().provisionNode(cip,null,false);
          }
          catch(Exception exc) {
              throw new Exception("unable to add cluster ip"+cip,exc);
          }
    }

    /**
     * Bundles the three addresses with type "REDIS" and an empty list. The misc properties carry
     * the memory size and, only when given, the category.
     */
    public static void addRedisCluster(String clusterIp,String masterIp, String slaveIp, String maxMem,String redisCategory) throws Exception
    {

        ClusterDetail cd = new ClusterDetail(clusterIp, masterIp, slaveIp, "REDIS", new ArrayList());
        Properties mis_prop = new Properties() ;
        mis_prop.put("RedisMaxMemory",maxMem);
        if ((Objects.nonNull(redisCategory)) && (!redisCategory.isEmpty())) {
            mis_prop.put("redisCategory", redisCategory);
        }
        cd.setMiscDetails(mis_prop) ;
        APIFactory.getProvisioningRemote().provisionRedisCluster(cd,false);
    }
}
