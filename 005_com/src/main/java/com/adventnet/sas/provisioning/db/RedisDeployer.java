/*
 * Installs Redis servers on cluster nodes over SSH and rebuilds replication when a node fails.
 * Every install first writes a per-node dynamic config file. It then runs the start script through
 * a shell line built from credentials, the download server, a peer IP, the memory limit and
 * optional CA exports. Failure recovery enters through handlePreFailure, which records whether the
 * failed node is alive, picks a replacement or chain neighbours, and calls handleFailure.
 * handleFailure either reinstalls on a replacement node or re-points running servers with SLAVEOF.
 * Cluster settings are looked up by public IP as a category plus a merged component config.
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
import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sas.ssh.SASSshUtil;
import com.zoho.sas.util.GridUtil;

import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class RedisDeployer extends AbstractClusterDeployer {

	private static final Logger LOGGER =Logger.getLogger(RedisDeployer.class.getName());
	/**
	 * Script path placed in every install command just before the peer IP argument; static but not
	 * final.
	 */
	private static String startRedisPath = "/home/sas/backup/provisioning/redis/startRedis.sh";


	/**
	 * Query key resolved with a cluster IP; the first result column is the Redis category passed
	 * to the config merge.
	 */
	private static final String FETCH_REDIS_CATEGORY = "com.adventnet.sas.provisioning.db.RedisDeployer.getRedisCategory";

	/**
	 * Runs the built command on ip under the configured Redis account; peerIp becomes the argument
	 * that follows the script path.
	 */
	private void installRedisServer(String ip, String peerIp, Properties miscProperty) throws Exception{
		String userpasswd= Configuration.decryptAndGet("server-password");
		String username= Configuration.decryptAndGet("server-username");
		String downloadServer = Configuration.getDownloadServerIP();
		String cmd   = constructCmd(username, userpasswd, downloadServer, peerIp, miscProperty);
		String redisAccount = Configuration.get("redis-instance");
		SASSshUtil.execute(ip,redisAccount, cmd);
	}

	/**
	 * The CA_KEY and CA_PASSPHRASE exports are each added only when present, so a non-TLS install
	 * is just the runcmd part. For example, with RedisMaxMemory "1024" and no redisVersion, the
	 * line ends "<ip> 1024 " with an empty last argument.
	 */
	private String constructCmd(String username, String userpasswd, String downloadServer, String ip, Properties miscProperty) throws Exception {
		StringBuilder exports = new StringBuilder();
		if(Objects.nonNull(miscProperty.get("CA_KEY"))){
			exports.append("export ").append("CA_KEY").append("=\"").append(miscProperty.get("CA_KEY")).append("\"; ");
		}
		if(Objects.nonNull(miscProperty.get("CA_PASSPHRASE"))){
			exports.append("export ").append("CA_PASSPHRASE").append("=\"").append(miscProperty.get("CA_PASSPHRASE")).append("\"; ");
		}
		// Exports come first in the same shell line so they are set before runcmd starts the
		// script.
		return exports+ "runcmd "+username+" "+userpasswd+" "+downloadServer+" " + startRedisPath + " " + ip + " " + miscProperty.get("RedisMaxMemory") + " " + miscProperty.getProperty("redisVersion", "");
	}

	/**
	 * Patches the dynamic conf before installing so the file exists when the script runs.
	 * redis_config must be present, because patchDynamicConf reads its length.
	 */
	@Override
	public void installMaster(ClusterDetail detail) throws Exception {
		Properties miscProperty = detail.getMiscDetails();
		LOGGER.log(Level.INFO,"installMaster called with ClusterDetail : {0} misc properties : {1}",new Object[]{detail,miscProperty});
		patchDynamicConf(detail.masterIP, (JSONObject) miscProperty.get("redis_config"));
		if(SiteReplicationUtil.isSlaveGrid()) {
			String replication = miscProperty.getProperty("redisReplication");
			// On a slave grid with redisReplication equal to 1, the master's peer is the main
			// grid's Redis slave; otherwise the master is its own peer. A non-numeric value throws
			// NumberFormatException.
			if(replication != null && Integer.parseInt(replication) == 1) {
				installRedisServer(detail.masterIP, miscProperty.getProperty("main_grid_redis_slave_ip"), miscProperty);
				return;
			}
		}
		installRedisServer(detail.masterIP, detail.masterIP, miscProperty);
	}

	/**
	 * The slave gets the master as its peer.
	 */
	@Override
	public void installSlave(ClusterDetail detail) throws Exception {
		Properties miscProperty = detail.getMiscDetails();
		LOGGER.log(Level.INFO,"installSlave called with ClusterDetail : {0} misc properties : {1}",new Object[]{detail ,miscProperty});
		patchDynamicConf(detail.slaveIP, (JSONObject) miscProperty.get("redis_config"));
		installRedisServer(detail.slaveIP, detail.masterIP, miscProperty);
	}

	/**
	 * Only the first secondary slave is installed, and an empty list throws. Config comes from the
	 * cluster's public IP, so only RedisMaxMemory and any CA entries are passed, and redisVersion
	 * stays empty.
	 */
	@Override
	public void installSecondarySlave(FailureDetail detail) throws Exception {
		LOGGER.info("installSlave called with "+detail);

		String secSlaveIp = detail.secondarySlaves.get(0);
		JSONObject config = fetchRedisConfiguration(detail.publicIP);
		Properties miscProps = new Properties();
		miscProps.put("RedisMaxMemory", String.valueOf(detail.redisMaxMemory));
		includeCAKeyIfNeeded(config, miscProps);

		patchDynamicConf(secSlaveIp, config);
		installRedisServer(secSlaveIp, detail.peerIP, miscProps);
	}

	/**
	 * Reuses the failed node when it is alive and the type's proxy isResurectable returns without
	 * throwing. Any exception, including the not-alive one below, is logged and swallowed.
	 * Otherwise a free Redis node is requested. If none exists, replacementIP stays as it was, and
	 * the tables are updated either way.
	 */
	private static void fillRedisReplacementdetails(FailureDetail detail) throws Exception {
		try {
			boolean isNodeAlive = detail.isFailedNodeAlive;
			if(!isNodeAlive)
			{
				LOGGER.info(detail.failedIP + "is not alive.");
				// Thrown only to reach the catch, so the free-node lookup runs.
				throw new Exception(detail.failedIP + "is not alive.");
			}
			DeployerInterface deployer = Deployer.getProxy(detail.type);
			deployer.isResurectable(detail);
			detail.isResurectable = true;
			detail.replacementIP = detail.failedIP;
		} catch (Exception excp) {
			LOGGER.log(Level.INFO, "isResurectable check failed" + detail, excp);
		}

		if(!detail.isResurectable)
		{
			String freeRedisNode = NodeStore.getRedisFreeNode(detail.publicIP);
			if (freeRedisNode != null) {
				detail.replacementIP = freeRedisNode;
			}
		}
		Cluster.updateTablesAfterRedisFailure(detail);
	}

	/**
	 * Single-pair clusters (no secondary slaves) recover onto a replacement node and then get the
	 * FOS install there. Chains compute the nearest and last slave first. A failed master or
	 * failed last slave is resurrected in place. Any other node takes two handleFailure passes:
	 * first the nearest slave is re-pointed, then the failed node is re-added after the last
	 * slave.
	 */
	@Override
	public void handlePreFailure(FailureDetail detail) throws Exception
	{
		String redisAccount = Configuration.get("redis-instance");
		detail.isFailedNodeAlive = NodeStore.isAlive(detail.failedIP);
		String typeStr = Type.getTypeForFOS(detail.type);
		if(detail.secondarySlaves.isEmpty())
		{
			detail.isSlave = detail.nodeType.intValue() == 2;
			try
			{
				fillRedisReplacementdetails(detail);
				if(detail.replacementIP != null)
				{
					// The per-cluster flag is true while recovery runs and false when no
					// replacement exists.
					RedisClusterMonitor.handlingFailure.put(detail.clusterID, true);
					handleFailure(detail);
					String fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.peerIP, typeStr);
					SASSshUtil.execute(detail.replacementIP, redisAccount, fosCmd);
				}
				else
				{
					LOGGER.log(Level.INFO,"Marking handling failure as false due to unavailability of replacement node : {0}",detail.failedIP);
					RedisClusterMonitor.handlingFailure.put(detail.clusterID, false);
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "handlePreFailure unsuccessful for " + detail, e);
				throw e;
			}
		}
		else
		{
			detail.nearestSlaveIP = Cluster.getNearestSlaveIP(detail.failedIP, detail.masterIP, detail.slaveIP, detail.secondarySlaves);
			detail.lastSlaveIP = Cluster.getLastChainIP(detail.secondarySlaves);
			try
			{
				String fosCmd = "";
				Cluster.updateRedisFailures(detail);
				// Master and slave FOS installs use the peer IP; secondary slaves use the master
				// IP.
				if(detail.nodeType.equals(Type.MASTER) || detail.nodeType.equals(Type.SLAVE))
				{
					fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.peerIP, typeStr);
				}
				else
				{
					fosCmd = Cluster.getInstallFOSCmd(detail.publicIP, detail.masterIP, typeStr);
				}

				if(detail.nodeType.equals(Type.MASTER) || detail.failedIP.equals(detail.lastSlaveIP))
				{
					detail.isResurectable = true;
					handleFailure(detail);
					String peerIp = detail.peerIP;
					if(detail.nodeType.equals(Type.MASTER))
					{
						// A failed master rejoins at the tail of the chain, so it points at the
						// last slave rather than peerIP.
						peerIp = detail.lastSlaveIP;
					}
					if(detail.isFailedNodeAlive)
					{
						SASSshUtil.execute(detail.failedIP, redisAccount, fosCmd);
						// Deleting first makes the following appends leave one address in each
						// file.
						String cmd = "rm -f ./fos/vip.txt ~/redis/peerip.txt;echo "+detail.publicIP + " >> ./fos/vip.txt; echo " + peerIp + " >> ~/redis/peerip.txt";
						SASSshUtil.execute(detail.failedIP, redisAccount, cmd);
					}
					if(detail.nodeType.equals(Type.MASTER))
					{
						// The nearest slave drops its vip.txt.
						SASSshUtil.execute(detail.nearestSlaveIP, redisAccount, "rm -f ./fos/vip.txt");
					}
				}
				else
				{
					// The first pass, not resurrectable, re-points the nearest slave to peerIP.
					detail.isResurectable = false;
					handleFailure(detail);
					try
					{
						// The second pass, resurrectable, makes the failed node, if alive, a slave
						// of the last slave.
						detail.isResurectable = true;
						handleFailure(detail);
						if(detail.isFailedNodeAlive)
						{
							SASSshUtil.execute(detail.failedIP, redisAccount, fosCmd);
							String cmd = "rm -f ./fos/vip.txt ~/redis/peerip.txt;echo "+detail.publicIP + " >> ./fos/vip.txt; echo " + detail.lastSlaveIP + " >> ~/redis/peerip.txt";
							SASSshUtil.execute(detail.failedIP, redisAccount, cmd);
						}
					}
					catch (Exception e)
					{
						// Only this second phase is reverted, and its exception is not rethrown.
						LOGGER.log(Level.SEVERE,"Secondary updation failed, hence reverting the partial data ",e);
						Cluster.revertData(detail);
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"handleFailure unsuccessful for "+detail,e);
				throw e;
			}
		}
	}

	/**
	 * Has four branches. Without secondary slaves, it reinstalls on replacementIP, with the master
	 * as peer for a failed slave and the slave as peer otherwise. A failed last slave that is
	 * alive restarts as a slave of peerIP. A non-resurrectable failure re-points the nearest
	 * slave. A resurrectable, alive node follows the last slave, and a dead resurrectable node
	 * gets nothing.
	 */
	@Override
	public void handleFailure(FailureDetail detail) throws Exception {
		LOGGER.info("handleFailure called with "+detail);
		String redisAccount = Configuration.get("redis-instance");

		String userpasswd=Configuration.decryptAndGet("server-password");
		String username=Configuration.decryptAndGet("server-username");
		if(detail.secondarySlaves.size()==0) {

			String downloadServer = Configuration.getDownloadServerIP();

			boolean slave= (detail.nodeType.intValue() == 2);

			JSONObject config = fetchRedisConfiguration(detail.publicIP);
			Properties miscProps = new Properties();
			miscProps.put("RedisMaxMemory", String.valueOf(detail.redisMaxMemory));
			includeCAKeyIfNeeded(config, miscProps);

			String cmd =  null;
			if(slave) {
				cmd = constructCmd(username, userpasswd, downloadServer, detail.masterIP, miscProps);
			} else {
				cmd = constructCmd(username, userpasswd, downloadServer, detail.slaveIP, miscProps);
			}

			patchDynamicConf(detail.replacementIP, config);
			SASSshUtil.execute(detail.replacementIP, redisAccount, cmd);
		}
		else if(detail.failedIP.equals(detail.lastSlaveIP))
		{
			if(detail.isFailedNodeAlive)
			{
				restartFailedServerAsSlave(detail.failedIP, detail.peerIP, false, detail.publicIP, detail.redisMaxMemory);
			}
		}
		else if(!detail.isResurectable)
		{
			restartFailedServerAsSlave(detail.nearestSlaveIP, detail.peerIP,detail.nodeType.equals(Type.MASTER), detail.publicIP, detail.redisMaxMemory);
			String cmd = "rm -f ~/redis/peerip.txt; echo "+detail.peerIP+" >> ~/redis/peerip.txt;";
			// Failed secondary slaves leave vip.txt on the nearest slave untouched.
			if(!detail.nodeType.equals(Type.SECONDARY_SLAVE))
			{
				cmd += "rm -f ./fos/vip.txt";
			}
			// Uses the overload without the Redis account argument.
			SASSshUtil.execute(detail.nearestSlaveIP,cmd);
		}
		else if(detail.isFailedNodeAlive)
		{
			restartFailedServerAsSlave(detail.failedIP, detail.lastSlaveIP, detail.nodeType.equals(Type.MASTER), detail.publicIP, detail.redisMaxMemory);
		}
	}

	/**
	 * Only logs and never throws, so callers that treat an exception as not resurrectable see
	 * success.
	 */
	@Override
	public void isResurectable(FailureDetail detail) throws Exception {
		LOGGER.info("canResurect called with "+detail);
	}

	/**
	 * Overwrites ~/dynamic_redis.conf as the "sas" account with the rendered config; an empty
	 * config writes nothing. Errors are logged, audited and rethrown, so installs stop before the
	 * start script.
	 */
	public void patchDynamicConf(String ip, JSONObject config) throws Exception
	{
		try
		{
			if(config.length() != 0){
				String configContent = GridUtil.convertComponentConfigToStr(config);
				String cmd = "echo -e '" + configContent + "' > ~/dynamic_redis.conf";
				SASSshUtil.execute(ip,"sas",cmd);
				LOGGER.log(Level.INFO,"Updated redis dynamic configuration({1}) for the node:{0}",new Object[]{ip,config});
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception thrown while updating redis dynamic conf at node:"+ip+" Exception:",e);
			APIFactory.getAuditLocal().audit("Problem occurred while patching redis dynamic conf, exception:"+e.getMessage(),ip,"Redis Dynamic Conf Patch Failure");
			throw e;
		}
	}

	private void restartFailedServerAsSlave(String failedIp, String chainIp, boolean isMasterFailed, String publicIP, long maxMemry) throws Exception {
		// echo $? prints grep's exit status, which is 1 when no redis-server process matched.
		String checkRedisRunningCmd = "ps x | grep -v grep | grep redis-server; echo $?";
		String redisAccount = Configuration.get("redis-instance");
		int portNumber = 6379;
		String output = SASSshUtil.execute(failedIp,redisAccount,checkRedisRunningCmd);
		// Output that is exactly "1" means not running and triggers a full reinstall. A running
		// server prints its ps line and "0", so it falls to SLAVEOF instead.
		if(output.trim().equals("1"))
		{
			//redis-server isn't running
			String userpasswd=Configuration.decryptAndGet("server-password");
			String username=Configuration.decryptAndGet("server-username");
			LOGGER.info("Reinstate - Chain ip "+chainIp);
			String downloadServer = Configuration.getDownloadServerIP();

			JSONObject config = fetchRedisConfiguration(publicIP);
			Properties miscProps = new Properties();
			miscProps.put("RedisMaxMemory", String.valueOf(maxMemry));
			includeCAKeyIfNeeded(config, miscProps);

			String cmd = constructCmd(username, userpasswd, downloadServer, chainIp, miscProps);
			// Credentials are faded before the command reaches the log.
			LOGGER.info("Command for restartFailedServerAsSlave "+Configuration.fadeCredentials(cmd));

			patchDynamicConf(failedIp, config);
			SASSshUtil.execute(failedIp, redisAccount, cmd);
		}
		else
		{
			// Connects on port 6379 with a 5000 ms timeout. The new master's port comes from the
			// connection pool handler for the public IP.
			try (Jedis jedis = new Jedis(failedIp, portNumber, 5000)) {
				output = jedis.slaveof(chainIp, RedisConnectionPoolHandler.getRedisPort(publicIP));
				if (Objects.isNull(output) || !output.trim().toUpperCase().startsWith("OK")) {
					throw new Exception("Problem while executing slaveof command in ip: " + failedIp + " output: " + output);
				}
				// CONFIG REWRITE saves the new replication target to the server's config file.
				jedis.configRewrite();
			}
		}
	}

	/**
	 * optBoolean is false when enable-tls is absent, so CA entries are added only for TLS
	 * clusters.
	 */
	private void includeCAKeyIfNeeded(JSONObject config, Properties miscProps) throws Exception {
		if(config.optBoolean("enable-tls")){
			//include CA Key as install script needs.
			GridUtil.includeCAKey(miscProps);
		}
	}

	/**
	 * The category is taken from the first column of the query result for clusterIp, and the same
	 * IP keys the merged REDIS config.
	 */
	public static JSONObject fetchRedisConfiguration(String clusterIp) throws Exception{
		String category = DBUtil.getResult(QueryProvider.get(FETCH_REDIS_CATEGORY, clusterIp), 1);
		return GridUtil.fetchMergedComponentConfig("REDIS", clusterIp, category);
	}
}
