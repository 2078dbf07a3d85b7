/*
 * Deploys Redis nodes and handles their failures over SSH. Each install first writes a merged
 * dynamic config file to the node with patchDynamicConf, then runs the start script through a
 * runcmd line that gives the peer address the node should follow. handlePreFailure picks how a
 * failed node is replaced. With no secondary slaves, it uses the failed node itself or a free node
 * and reinstalls it. With a chain of secondary slaves, it re-points the chain's nodes to new
 * peers. handleFailure does the restarts, and RedisClusterMonitor.handlingFailure records per
 * cluster whether a failure is being handled.
 */
package com.adventnet.sas.provisioning.db;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.NodeStore;
import com.adventnet.sas.provisioning.Type;
import com.adventnet.sas.provisioning.cluster.AbstractClusterDeployer;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.provisioning.cluster.Deployer;
import com.adventnet.sas.provisioning.cluster.DeployerInterface;
import com.adventnet.sas.provisioning.cluster.FailureDetail;
import com.adventnet.sas.provisioning.cluster.RedisClusterMonitor;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.sas.ssh.SASSshUtil;
import com.zoho.sas.util.GridUtil;

import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class RedisDeployer extends AbstractClusterDeployer {
	private static final Logger LOGGER = Logger.getLogger(RedisDeployer.class.getName());

	private static String startRedisPath = "/home/sas/backup/provisioning/redis/startRedis.sh";
	private final static String FETCH_REDIS_CATEGORY = "com.adventnet.sas.provisioning.db.RedisDeployer.getRedisCategory";

	/**
	 * A null version becomes an empty string, because quoteArg(null) would give the quoted word
	 * 'null' while an empty string adds no argument at all.
	 */
	private void installRedisServer(String ip, String peerIp, String maxMem, String redisVersion) throws Exception {
		redisVersion = redisVersion == null ? "" : redisVersion;
		String userpasswd = Configuration.decryptAndGet("server-password");
		String username = Configuration.decryptAndGet("server-username");
		String downloadServer = Configuration.getDownloadServerIP();
		String cmd = constructCmd(username, userpasswd, downloadServer, peerIp, maxMem, redisVersion);
		String redisAccount = Configuration.get("redis-instance");
		SASSshUtil.execute(ip, redisAccount, cmd);
	}

	private String constructCmd(String username, String userpasswd, String downloadServer, String ip, String maxMemory, String redisVersion) throws Exception {
		// Script arguments run in the order peer IP, max memory, version; only these three pass
		// through quoteArg.
		return "runcmd " + username + " " + userpasswd + " " + downloadServer + " " + startRedisPath + " " +quoteArg(ip)+" "+quoteArg(maxMemory)+" "+quoteArg(redisVersion);
	}

	/**
	 * Wraps a value in single quotes and turns each inner quote into '\'' (close, escaped quote,
	 * reopen), so a'b becomes 'a'\''b'. An empty value is returned unquoted.
	 */
	private static String quoteArg(String value) {
		String str = String.valueOf(value);
		return str.isEmpty() ? str : "'" + str.replace("'", "'\\''") + "'";
	}
	@Override
	public void installMaster(ClusterDetail detail) throws Exception {
		Properties miscProperty = detail.getMiscDetails();
		LOGGER.log(Level.INFO, "installMaster called with ClusterDetail : {0} misc properties : {1}",new Object[] {detail,miscProperty});
		patchDynamicConf(detail.masterIP, miscProperty, detail.publicIP);
		// On a slave grid with redisReplication set to 1, the master follows
		// main_grid_redis_slave_ip instead of itself; a non-numeric value makes parseInt throw.
		if(SiteReplicationUtil.isSlaveGrid()) {
			String replication = miscProperty.getProperty("redisReplication");
			if(replication!=null && Integer.parseInt(replication)==1) {
				installRedisServer(detail.masterIP, miscProperty.getProperty("main_grid_redis_slave_ip"), miscProperty.getProperty("RedisMaxMemory"),miscProperty.getProperty("redisVersion"));
				return;
			}
		}
		// Otherwise the master passes its own IP as the peer.
		installRedisServer(detail.masterIP, detail.masterIP, miscProperty.getProperty("RedisMaxMemory"),miscProperty.getProperty("redisVersion"));
	}

	@Override
	public void installSlave(ClusterDetail detail) throws Exception {
		Properties miscProperty = detail.getMiscDetails();
		LOGGER.log(Level.INFO, "installSlave called with ClusterDetail : {0} misc properties : {1}",new Object[] {detail,miscProperty});
		patchDynamicConf(detail.slaveIP, miscProperty, detail.publicIP);
		installRedisServer(detail.slaveIP, detail.masterIP, miscProperty.getProperty("RedisMaxMemory"),miscProperty.getProperty("redisVersion"));
	}

	@Override
	public void installSecondarySlave(FailureDetail detail) throws Exception {
		LOGGER.info("installSlave called with " + detail);
		// Only the first secondary slave is installed, and get(0) throws on an empty list.
		String secSlaveIp = detail.secondarySlaves.get(0);
		// Null misc properties mean the category comes from the database and no category or
		// cluster overrides are merged.
		patchDynamicConf(secSlaveIp, null, detail.publicIP);
		installRedisServer(secSlaveIp, detail.peerIP, Long.toString(detail.redisMaxMemory),"");
	}

	/**
	 * Sets replacementIP to the failed node when it is alive and the type's resurrection check
	 * passes. Any exception on that path is logged and swallowed, leaving isResurectable as it
	 * was.
	 */
	private static void fillRedisReplacementdetails(FailureDetail detail) throws Exception {
		try {
			boolean isNodeAlive = detail.isFailedNodeAlive;
			if(!isNodeAlive) {
				LOGGER.info(detail.failedIP + "is not alive.");
				throw new Exception(detail.failedIP + "is not alive.");
			}
			DeployerInterface deployer = Deployer.getProxy(detail.type);
			deployer.isResurectable(detail);
			detail.isResurectable = true;
			detail.replacementIP = detail.failedIP;
		} catch (Exception excp) {
			LOGGER.log(Level.INFO, "isResurectable check failed"+detail, excp);
		}
		// Falls back to a free Redis node; if none exists, replacementIP keeps its earlier value,
		// which handlePreFailure then tests for null.
		if(detail.isResurectable == false) {
			String freeRedisNode = NodeStore.getRedisFreeNode(detail.publicIP);
			if (freeRedisNode != null) {
				detail.replacementIP = freeRedisNode;
			}
		}
		// Tables are updated even when no replacement was found.
		Cluster.updateTablesAfterRedisFailure(detail);
	}

	@Override
	public void handlePreFailure(FailureDetail detail) throws Exception {
		String redisAccount = Configuration.get("redis-instance");
		// Liveness is stored on the detail because later handleFailure branches depend on it.
		detail.isFailedNodeAlive = NodeStore.isAlive(detail.failedIP);
		String typeStr = Type.getTypeForFOS(detail.type);
		if (detail.secondarySlaves.isEmpty()){
			detail.isSlave = detail.nodeType == 2;
			try {
				fillRedisReplacementdetails(detail);
				if(detail.replacementIP != null) {
					// The flag is set before the restart so the monitor sees the failure as
					// handled; it is set false when no replacement exists.
					RedisClusterMonitor.handlingFailure.put(detail.clusterID, true);
					handleFailure(detail);
					String fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.peerIP, typeStr);
					SASSshUtil.execute(detail.replacementIP, redisAccount, fosCmd);
				}
				else {
					LOGGER.log(Level.INFO,"Marking handling failure as false due to unavailability of replacement node : {0}", detail.failedIP);
					RedisClusterMonitor.handlingFailure.put(detail.clusterID, false);
				}
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "handlePreFailure unsuccessful for "+detail, e);
				throw e;
			}
		}
		else{
			// The chain case computes the nearest slave and the chain's end before
			// updateRedisFailures records the failure.
			detail.nearestSlaveIP = Cluster.getNearestSlaveIP(detail.failedIP, detail.masterIP, detail.slaveIP, detail.secondarySlaves);
			detail.lastSlaveIP = Cluster.getLastChainIP(detail.secondarySlaves);
			try {
				String fosCmd = "";
				Cluster.updateRedisFailures(detail);
				// A failed master or slave gets a FOS command paired with peerIP; a failed
				// secondary slave pairs with masterIP.
				if(detail.nodeType.equals(Type.MASTER) || detail.nodeType.equals(Type.SLAVE)){
					fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.peerIP, typeStr);
				}
				else {
					fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.masterIP, typeStr);
				}
				// For a non-master node that is not the chain's end, handleFailure runs twice.
				// With isResurectable false, the nearest slave is pointed at peerIP. With true, an
				// alive failed node rejoins behind lastSlaveIP. Errors here revert the data and
				// are not rethrown.
				if(!detail.nodeType.equals(Type.MASTER) && !detail.failedIP.equals(detail.lastSlaveIP)) {
					detail.isResurectable = false;
					handleFailure(detail);
					try {
						detail.isResurectable = true;
						handleFailure(detail);
						if(detail.isFailedNodeAlive) {
							SASSshUtil.execute(detail.failedIP, redisAccount, fosCmd);
							// On the failed node, vip.txt gets the public IP and peerip.txt gets
							// the chain's last slave, matching its new place at the end.
							String cmd = "rm -f ./fos/vip.txt ~/redis/peerip.txt;echo "+ quoteArg(detail.publicIP)+" >> ./fos/vip.txt; echo "+ quoteArg(detail.lastSlaveIP) +" >> ~/redis/peerip.txt";
							SASSshUtil.execute(detail.failedIP, redisAccount, cmd);
						}
					} catch(Exception e) {
						LOGGER.log(Level.SEVERE, "Secondary updation failed, hence reverting the partial data ", e);
						Cluster.revertData(detail);
					}
				}
				else {
					// Covers a failed master and a failed chain end. The chain end rejoins behind
					// peerIP, while a master rejoins behind lastSlaveIP.
					detail.isResurectable = true;
					handleFailure(detail);
					String peerIp = detail.peerIP;
					if(detail.nodeType.equals(Type.MASTER))
						peerIp = detail.lastSlaveIP;
					if(detail.isFailedNodeAlive) {
						SASSshUtil.execute(detail.failedIP, redisAccount, fosCmd);
						String cmd = "rm -f ./fos/vip.txt ~/redis/peerip.txt;echo "+ quoteArg(detail.publicIP)+" >> ./fos/vip.txt; echo "+ quoteArg(peerIp) +" >> ~/redis/peerip.txt";
						SASSshUtil.execute(detail.failedIP, redisAccount, cmd);
					}
					// After a master failure, the nearest slave's vip.txt is removed.
					if(detail.nodeType.equals(Type.MASTER)) {
						SASSshUtil.execute(detail.nearestSlaveIP, redisAccount, "rm -f ./fos/vip.txt");
					}
				}
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "handleFailure unsuccessful for " + detail, e);
				throw e;
			}
		}
	}

	@Override
	public void handleFailure(FailureDetail detail) throws Exception {
		LOGGER.info("handleFailure called with "+ detail);
		String redisAccount = Configuration.get("redis-instance");
		String userpasswd = Configuration.decryptAndGet("server-password");
		String username = Configuration.decryptAndGet("server-username");

		// With no chain, the replacement is started following slaveIP, or masterIP when nodeType
		// is 2. Max memory is appended as a plain number, and no version argument is given.
		if(detail.secondarySlaves.size() == 0) {
			String downloadServer = Configuration.getDownloadServerIP();
			boolean slave = detail.nodeType == 2;
			String cmd = "runcmd " + username + " " + userpasswd + " " + downloadServer + " " + startRedisPath + " " + quoteArg(detail.slaveIP) + " " + detail.redisMaxMemory;
			if(slave) {
				cmd = "runcmd " + username + " " + userpasswd + " " + downloadServer + " " + startRedisPath + " " + quoteArg(detail.masterIP) + " " + detail.redisMaxMemory;
			}
			patchDynamicConf(detail.replacementIP, null, detail.publicIP);
			SASSshUtil.execute(detail.replacementIP, redisAccount, cmd);
		}
		else if(detail.failedIP.equals(detail.lastSlaveIP)) {
			if (detail.isFailedNodeAlive){
				restartFailedServerAsSlave(detail.failedIP, detail.peerIP, false, detail.publicIP, detail.redisMaxMemory);
			} 
		}
		else if (detail.isResurectable == false) {
			restartFailedServerAsSlave(detail.nearestSlaveIP, detail.peerIP, detail.nodeType.equals(Type.MASTER), detail.publicIP, detail.redisMaxMemory);
			String cmd = "rm -f ~/redis/peerip.txt; echo " + quoteArg(detail.peerIP) +" >> ~/redis/peerip.txt;";
			if(!detail.nodeType.equals(Type.SECONDARY_SLAVE))
				cmd += "rm -f ./fos/vip.txt";
			SASSshUtil.execute(detail.nearestSlaveIP, cmd);
		}
		else if (detail.isFailedNodeAlive) {
			restartFailedServerAsSlave(detail.failedIP, detail.lastSlaveIP, detail.nodeType.equals(Type.MASTER), detail.publicIP, detail.redisMaxMemory);
		}
	}

	@Override
	public void isResurectable(FailureDetail detail) throws Exception {
		LOGGER.info("canResurect called with "+detail);
		return ;
	}
	
	/**
	 * Fetches the REDIS component config for the cluster's category, then merges the
	 * category-level and then the cluster-level JSON from the misc properties. The result is
	 * written to ~/dynamic_redis.conf under the sas account. Any failure is logged, audited and
	 * rethrown, which stops the install that called it.
	 */
	public void patchDynamicConf(String ip, Properties miscProperty, String clusterIp) throws Exception {
		try {
			JSONObject config = GridUtil.fetchMergedComponentConfig("REDIS",clusterIp,getRedisCategory(clusterIp, miscProperty));
			if(Objects.nonNull(miscProperty)) {
				GridUtil.mergeJsonObject(config,miscProperty.getProperty("category_level_config"));
				GridUtil.mergeJsonObject(config,miscProperty.getProperty("cluster_level_config"));
			}
			// An empty merged config leaves the node's existing file untouched.
			if(config.length() != 0) {
				String configContent = GridUtil.convertComponentConfigToStr(config);
				// Escape single quotes so the content stays inside the quoted shell argument
				String cmd = "echo -e '" + configContent.replace("'", "'\\''") + "' > ~/dynamic_redis.conf";
				SASSshUtil.execute(ip, "sas", cmd);
				LOGGER.log(Level.INFO, "Updated redis dynamic configuration({1}) for the node:{0}",new Object[] {ip,config});
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception thrown while updating redis dynamic conf at node:" + ip + " Exception:", e);
			APIFactory.getAuditLocal().audit("Problem occurred while patching redis dynamic conf, exception:" + e.getMessage(), ip, "Redis Dynamic Conf Patch Failure");
			throw e;
		 }
	}
	
	 /**
	  * A redisCategory misc property takes precedence; otherwise the first column of the query
	  * keyed by cluster IP is used.
	  */
	 private String getRedisCategory(String clusterIp,Properties miscProperty) throws Exception {
		String category = null;
	        if(Objects.nonNull(miscProperty) && Objects.nonNull(miscProperty.getProperty("redisCategory"))) {
		        category =  miscProperty.getProperty("redisCategory");	
	        }else {
			    category = DBUtil.getResult(QueryProvider.get(RedisDeployer.FETCH_REDIS_CATEGORY, clusterIp), 1);
	        }
	        return category;	
	}
	
	private void restartFailedServerAsSlave(String failedIp, String chainIp, boolean isMasterFailed, String publicIP, long maxMemry) throws Exception {
		// echo $? prints grep's exit status. A running server gives its process line plus 0, while
		// no server gives only 1, so the trimmed output equals "1" only when Redis is down.
		String checkRedisRunningCmd = "ps x | grep -v grep | grep redis-server; echo $?";
		String redisAccount = Configuration.get("redis-instance");
		int portNumber = 6379;
		String output = SASSshUtil.execute(failedIp, redisAccount,checkRedisRunningCmd);
		if(output.trim().equals("1")) {
			String userpasswd = Configuration.decryptAndGet("server-password");
			String username = Configuration.decryptAndGet("server-username");
			LOGGER.info("Reinstate - Chain ip "+chainIp);
			String downloadServer = Configuration.getDownloadServerIP();
			// A stopped server is started by the script following chainIp, after its dynamic
			// config is rewritten.
			String cmd = "runcmd " + username + " " + userpasswd + " " + downloadServer + " " + startRedisPath + " " + quoteArg(chainIp) + " " + maxMemry;
			LOGGER.info("Command for restartFailedServerAsSlave " + Configuration.fadeCredentials(cmd));
			patchDynamicConf(failedIp, null, publicIP);
			SASSshUtil.execute(failedIp, redisAccount,cmd);
		}
		else {
			// A running server is re-pointed live with a 5000 ms timeout. Port 6379 is assumed on
			// both nodes, and try-with-resources closes the connection.
			try (Jedis jedis = new Jedis(failedIp, portNumber, 5000)) {
				output = jedis.slaveof(chainIp, portNumber);
				// A null reply or any reply not starting with OK is treated as failure.
				if(Objects.isNull(output) || !output.trim().toUpperCase().startsWith("OK")) {  
					throw new Exception("Problem while executing slaveof command in ip: "+failedIp+" output: "+output);
				}
				// configRewrite saves the new replication setting so it survives a restart.
				jedis.configRewrite();
			}
		}
	}
}
