/*
 * Serves site-replication operations over HTTP, but only when the host in the request URL equals
 * this server's own address, and picks the operation from the "opr" parameter. Most branches first
 * find the cluster IP in this grid through getMgClusterIPFromRequest, which maps a cluster label
 * or transposes the given DR IP. They then call replication, cluster-monitor, DB or SSH helpers
 * and write plain "key=value" lines, or XML for getClusterDetails. Any exception is caught once at
 * the end, logged and reported as errorCode and errorMessage lines, and the writer is closed on
 * every path. WAL transfer runs on a thread of its own, so its request returns before the transfer
 * ends.
 */
package com.zoho.sas.servlet;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.provisioning.cluster.ClusterMonitor;
import com.adventnet.sas.provisioning.sitereplication.GridDetails;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.server.Propagator;
import com.adventnet.sas.signup.SASUtil;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.sas.clustermigration.MigrationJob;
import com.zoho.sas.ssh.SshConfig;
import com.zoho.sas.ssh.SshExecutor;
import com.zoho.sas.util.GridUtil;
import com.zoho.sas.util.NetworkUtil;

import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A single servlet instance serves requests concurrently, so every dispatch branch keeps its
 * request data in local variables rather than fields.
 */
public class SiteReplicationServlet extends HttpServlet {

	private ExecutorService threadExecutors = Executors.newFixedThreadPool(5);

	private static final Logger LOGGER = Logger.getLogger(SiteReplicationServlet.class.getName());

	private final String mainClustMGInfo = "Main_Cluster_MG_Info";
	private final String mainClustSlaveInfo = "Main_Cluster_Slave_Info";
	
	//Req. parameters
	private static final String REQ_CLUSTERIP = "clusterIP";
	private static final String REQ_SERVICENAME = "serName";
	private static final String REQ_TRANSPOSEIP = "transposeIP";	
	private static final String REQ_TRANSPOSESTATE = "transposeStateFromDR";
	private static final String REQ_MGCONTACTURL = "mgcontacturl";

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		// GET is handled exactly like POST, so both methods accept the same "opr" dispatch and
		// parameters.
		doPost(req, res);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		PrintWriter out = null;
		try {
			out = res.getWriter();

			String reqAddress = new URL(req.getRequestURL().toString()).getHost();
			String localAddress = GridService.localAddress;
			localAddress = NetworkUtil.normalizeAddress(localAddress);
			// Hosts of IPv6 URLs carry brackets, so the normalized local address is bracketed too;
			// otherwise "[::1]" would never equal "::1" and every local IPv6 call would be
			// refused.
			if ((reqAddress.contains("[")) && (reqAddress.contains("]"))) {
				localAddress = "[" + localAddress + "]";
			}
			// If-Block: Only accepting requests, if it is local-request
			if (reqAddress.equals(localAddress)) {
				String opr = null;
				// With no opr this note is printed, then the switch below receives null, which
				// throws NullPointerException and ends in the catch block's error lines.
				if (( opr = req.getParameter("opr")) == null) {
					out.println("Deprecated ;-)");
				}

				switch (opr) {
					case "MasterStatusCheck" : {
				
						String clusterIP = req.getParameter("clusterIP");
						clusterIP = NetworkUtil.validateAndNormalize(clusterIP);
						String masterIP = req.getParameter("masterIP");
						masterIP = NetworkUtil.validateAndNormalize(masterIP);
						
						String currentGridClusIPForMasterStatusChk = getMgClusterIPFromRequest(req);
						
						// getActualMasterIP returns "" rather than null when neither node holds
						// the cluster IP, so the equals calls below compare against a real string.
						String actualMasterIP = getActualMasterIP(currentGridClusIPForMasterStatusChk);

						int errorCode;

						if (actualMasterIP.equals("")) {
							errorCode = SiteReplicationUtil.MG_MASTER_DOWN_AND_SLAVE_IS_STILL_TAKING_OVER;
						} else if (actualMasterIP.equals(masterIP)) {
							errorCode = SiteReplicationUtil.UP;
						} else {
							errorCode = SiteReplicationUtil.MG_MASTER_DOWN_AND_NEW_SLAVE_HAS_TAKEN_OVER;
							out.println("newMasterIP=" + actualMasterIP);
						}
						out.println("returnVal=" + errorCode);
						break;
					}

					// Prints the monitor-derived master, which is an empty value ("masterIP=")
					// while a takeover is still in progress.
					case  "fetchMasterIP" : {
						
						String cip = req.getParameter("clusterIP");
						cip = NetworkUtil.validateAndNormalize(cip);
						
						String currentGridClusIPToFetchMIP = getMgClusterIPFromRequest(req);
						
						String mip = getActualMasterIP(currentGridClusIPToFetchMIP);
						out.println("masterIP=" + mip);
						
						break;
					}
					case "push_dump": { // No I18N
						String forCluster = req.getParameter("clusterIP");
						forCluster = NetworkUtil.validateAndNormalize(forCluster);
						String destIP = req.getParameter("downloadServerIP");
						destIP = NetworkUtil.validateAndNormalize(destIP);
						String serName = req.getParameter("serName");
						String drVaultEnabled = req.getParameter("drVaultEnabled");
						String clusterLabelToPushDump = req.getParameter("clusterLabel");
						
						// Validation runs after normalization, and all four values must be present
						// and non-empty; clusterLabel is optional and is passed through as it is.
						if (forCluster == null || destIP == null || serName == null || drVaultEnabled == null || forCluster.equals("") || destIP.equals("") || serName.equals("") || "".equals(drVaultEnabled)) {
							throw new Exception("Insufficient parameters - (clusterIP)" + forCluster + " - (" //No I18N
									+ "downloadServerIP)" + destIP + " - (serName)" + serName + " - (" //No I18N
									+"drVaultEnabled" + ")" + drVaultEnabled);
						} 
						
						// Boolean.parseBoolean is true only for "true" in any letter case, so a
						// value such as "yes" turns vault handling off.
						boolean drVaultEnabledBool = Boolean.parseBoolean(drVaultEnabled);
						
						String drVaultIP = "";
						String drVaultUser = "";
						
						// Vault IP and user are read only when the vault is enabled; otherwise
						// both are passed on as empty strings.
						if(drVaultEnabledBool){
							drVaultIP = req.getParameter("drVaultIP");
							drVaultIP = NetworkUtil.validateAndNormalize(drVaultIP);
							drVaultUser = req.getParameter("drVaultUser");
							if(drVaultIP == null || drVaultUser == null){
								throw new IllegalArgumentException("DR Vault information(drVaultIP,drVaultUser) are missing in the request, Please check.");
							}
						}
						// The helper returns the IP where the dump was started, and that IP is
						// echoed back to the caller together with the inputs.
						String initiatedInIP = SiteReplicationUtil.initiatePushDumpToVault(serName, forCluster, destIP, drVaultIP, drVaultUser, clusterLabelToPushDump);

						out.println("message=Push dump initiated successfully in " + initiatedInIP); //No I18N
						out.println("servicename=" + serName); //No I18N
						out.println("clusterIP=" + forCluster); //No I18N
						out.println("destIP=" + destIP); //No I18N
						break;
					}

					// Same checks and vault handling as push_dump, but started through the
					// migration job and with no cluster label.
					case "dcm_pushDump": { // No I18N
						String forCluster = req.getParameter("clusterIP");
						forCluster = NetworkUtil.validateAndNormalize(forCluster);
						String destIP = req.getParameter("downloadServerIP");
						destIP = NetworkUtil.validateAndNormalize(destIP);
						String serName = req.getParameter("serName");
						String drVaultEnabled = req.getParameter("drVaultEnabled");
						
						if (forCluster == null || destIP == null || serName == null || drVaultEnabled == null || forCluster.equals("") || destIP.equals("") || serName.equals("") || "".equals(drVaultEnabled)) {
							throw new Exception("Insufficient parameters - (clusterIP)" + forCluster + " - (" //No I18N
									+ "downloadServerIP)" + destIP + " - (serName)" + serName + " - (" //No I18N
									+"drVaultEnabled" + ")" + drVaultEnabled);
						}  
						boolean drVaultEnabledBool = Boolean.parseBoolean(drVaultEnabled);
						
						String drVaultIP = "";
						String drVaultUser = "";
						
						if(drVaultEnabledBool){
							drVaultIP = req.getParameter("drVaultIP");
							drVaultIP = NetworkUtil.validateAndNormalize(drVaultIP);
							drVaultUser = req.getParameter("drVaultUser");
							if(drVaultIP == null || drVaultUser == null){
								throw new IllegalArgumentException("DR Vault information(drVaultIP,drVaultUser) are missing in the request, Please check.");
							}
						}
						
						String initiatedInIP = MigrationJob.initiatePushDumpToValult(serName, forCluster, destIP, drVaultIP, drVaultUser);

						out.println("message=Push dump initiated successfully in " + initiatedInIP); //No I18N
						out.println("servicename=" + serName); //No I18N
						out.println("clusterIP=" + forCluster); //No I18N
						out.println("destIP=" + destIP); //No I18N
						break;
					}

					case "mgMainCluster": { // No I18N
						LOGGER.info("Fetching Main Cluster IP"); //No I18N
						String queryName = "com.zoho.sas.servlet.SiteReplicationServlet.GetMainClusterIP"; //No I18N
						// Reads column 1 of the named query; the isLatestSaslite flag is always
						// printed with it.
						String mainCluster = DBUtil.getResult(QueryProvider.get(queryName), 1);
						out.println("mgMainCluster=" + mainCluster); //No I18N
						out.println("isLatestSaslite=1"); //No I18N
						break;
					}

					// Writes the site-details DOM element straight into the response writer as
					// XML, with its declared encoding set to iso-8859-1.
					case "getClusterDetails": { // No I18N
						Element node = SiteReplicationUtil.getSiteDetails(null);
						Transformer transformer = TransformerFactory.newInstance().newTransformer();
						DOMSource domsource = new DOMSource(node);
						StreamResult respStream = new StreamResult(out);
						Properties transformerProps = new Properties();
						transformerProps.setProperty("encoding", "iso-8859-1");// No I18N
						transformerProps.setProperty("method", "xml");
						transformer.setOutputProperties(transformerProps);
						transformer.transform(domsource, respStream);
						LOGGER.info("Wrote the domsource to streamresult");
						break;
					}

					// Looks for the named WAL file on the cluster's host in this grid, first under
					// data/pg_xlog or data/pg_wal, then under archive, and prints wal, archive or
					// no. Each remote command echoes the exit status of test, so "0" means found.
					case "checkForWalFile": { // No I18N
						String walPresentString = "walFilePresent"; // No I18N
						LOGGER.info("checking for wal file."); // No I18N
						String dr_cip = req.getParameter(REQ_CLUSTERIP).trim();
						dr_cip = NetworkUtil.validateAndNormalize(dr_cip);
					
						String currentGridClusIPToChkForWLFil = getMgClusterIPFromRequest(req);
					
						String wal_file = req.getParameter("walfile").trim(); // No I18N
						// A name such as a'b becomes 'a'\''b', so it reaches the remote shell as
						// one argument.
						String quotedWalFile = shellQuote(wal_file);
						
						String server_pass = Configuration.decryptAndGet("server-password"); // No I18N
						
						LOGGER.info("Checking for the wal file " + wal_file + " location in " + currentGridClusIPToChkForWLFil + " new"); // No I18N

						// "A || B; echo -n $?" prints 0 when either data-directory path exists,
						// because $? holds the status of the last test that ran.
						SshConfig sshconfig = new SshConfig(currentGridClusIPToChkForWLFil, "sas", server_pass, "test -e /home/sas/postgres/data/pg_xlog/" + quotedWalFile + " || test -e " + "/home/sas/postgres" + "/data/pg_wal/" + quotedWalFile + "; echo -n $?"); // No I18N
						// The logged output comes from its own run of the remote command, and the
						// value parsed on the next line comes from a second run.
						LOGGER.fine("ssh op is " + SshExecutor.executeCommand(sshconfig).trim());
						int ssh_op = Integer.parseInt(SshExecutor.executeCommand(sshconfig).trim());
						if (ssh_op == 0) {
							LOGGER.info("Wal file " + wal_file + " is in wal directory."); // No I18N
							out.println(walPresentString + "=wal"); // No I18N
							break;
						}
						// The same host and credentials are reused with only the command swapped,
						// for the archive check.
						sshconfig.setCmd("test -e /home/sas/postgres/archive/" + quotedWalFile + "; echo -n $?"); // No I18N
						int ssh_op_archive = Integer.parseInt(SshExecutor.executeCommand(sshconfig).trim());
						if (ssh_op_archive == 0) {
							LOGGER.info("Wal file " + wal_file + " is in archive directoty."); // No I18N
							out.println(walPresentString + "=archive"); // No I18N
							break;
						}
						out.println(walPresentString + "=no"); // No I18N
						break;
					}

					case "initiateWalTransfer": { // No I18N
							LOGGER.fine("Received req for wal transfer"); // No I18N
							String drcip = req.getParameter(REQ_CLUSTERIP);
							drcip = NetworkUtil.validateAndNormalize(drcip);
							
							String currentGridClusIPToInitiateWALTran = getMgClusterIPFromRequest(req);
							
							String destip = req.getParameter("destip"); // No I18N
							destip = NetworkUtil.validateAndNormalize(destip);
							
							String lastWalFile = req.getParameter("walfile"); // No I18N
	
							LOGGER.log(Level.INFO, "request received for wal transfer from {0} to {1} after the wal files {2}", new Object[]{currentGridClusIPToInitiateWALTran, destip, lastWalFile}); // No I18N
	
							// The destination password arrives in parameter "mp" and goes through
							// checkAndDecrypt before use.
							String destpass = Configuration.checkAndDecrypt(req.getParameter("mp"));
							String mc_username = Configuration.get("server-username"); // No I18N
	
							String password = Configuration.decryptAndGet("server-password"); // No I18N
							LOGGER.log(Level.INFO, "Checking lock file for wal transfer in {0}", currentGridClusIPToInitiateWALTran);									
							String cipWalTransferLock = "/home/sas/postgres/data/DR_WAL_TRANSFER_IN_PROGESS_" + drcip; // No I18N
							SshConfig sshLockFileConfig = new SshConfig(currentGridClusIPToInitiateWALTran, mc_username, password, "test -e " + cipWalTransferLock + "; echo -n $?"); // No I18N
							String lockCheckOp = SshExecutor.executeCommand(sshLockFileConfig);
								int lockCheckOP = Integer.parseInt(lockCheckOp.trim());
							if (lockCheckOP == 0) {
								throw new javax.resource.spi.IllegalStateException("Lock File " + cipWalTransferLock + " is present in " + currentGridClusIPToInitiateWALTran + ", Check whether wal transfer process is already in progress"); // No I18N
							}
	
							LOGGER.log(Level.INFO, "Initiating wal file transfer from {0} to {1} in a new thread", new Object[]{currentGridClusIPToInitiateWALTran, destip});
							
							// A local Runnable holds copies of the request values, because the
							// request has ended by the time it runs; its failures can only be
							// logged, since no caller waits on it.
							class TransferWalFiles implements Runnable {
								String sourceip = null;
								String destip = null;
								String drCip = null;
								String destpass = null;
								String lastWalFile = null;
	
								public TransferWalFiles(String sourceip, String destip, String drCIP, String destpass, String walFile) {
									this.sourceip = sourceip;
									this.destip = destip;
									this.destpass = destpass;
									this.drCip = drCIP;
									this.lastWalFile = walFile;
								}
								public void run() {
									try {
										SiteReplicationUtil.transferWalFile(sourceip, this.destip, drCip, this.destpass, this.lastWalFile);
									} catch (Exception e) {
										e.printStackTrace();
										LOGGER.severe("Exception while transferring wal file from " + sourceip + " to " + this.destip + ", Exception " + e); // No I18N
									}
								}
							}
	
							// A new Thread is started for each request and nothing is written on
							// success, so a successful call returns an empty body.
							TransferWalFiles transferWalFile = new TransferWalFiles(currentGridClusIPToInitiateWALTran, destip, drcip, destpass, lastWalFile);
							Thread t1 = new Thread(transferWalFile);
							t1.start();
							break;
						}
										
					// Both operation names share this branch, and the version is printed under
					// both keys, db_version and pgVersion.
					case "getPGVersion" :	//No I18N
					case "dbversion" : {  //no I18N
						// When the cluster cannot be resolved in this grid, fall back to the main cluster
						String dbDrClusterIP = req.getParameter("clusterIP");//No I18N 
						String dbType = null;
						String currentGridClusIPToGetDBVers = null;
						// Any exception from the label lookup or the type lookup switches to the
						// main cluster; if that lookup also fails, its exception reaches the outer
						// catch.
						try{
							currentGridClusIPToGetDBVers  = getMgClusterIPFromRequest(req);
							dbType = SASUtil.getClusterType(currentGridClusIPToGetDBVers);
						} catch(Exception e) {
							LOGGER.log(Level.INFO, "Unable to find the DB Type for the DR Cluster {0} . possibly invoking to provision PostgreSQL gridconfigdb clutster", dbDrClusterIP); //No I18N
							currentGridClusIPToGetDBVers = SiteReplicationUtil.getMainClusterIP();
							LOGGER.log(Level.INFO, "Will get DB version for Main Cluster {0}", currentGridClusIPToGetDBVers); //No I18N
							dbType = SASUtil.getClusterType(currentGridClusIPToGetDBVers);
						}					
						
						String dbVersion = SiteReplicationUtil.getDBVersion(currentGridClusIPToGetDBVers, dbType);
						LOGGER.log(Level.INFO, "Cluster IP : {0} DB Version: {1}", new Object[]{currentGridClusIPToGetDBVers, dbVersion});
						
						out.println("db_version=" + dbVersion); //no I18N
						out.println("pgVersion=" + dbVersion); //no I18N
						break;
					}
					// Deletes the lock files for the DR cluster on this grid's cluster host;
					// nothing is printed on success.
					case "removeLockFile": {//No I18N
						String drGridCIP = req.getParameter(REQ_CLUSTERIP);
						String currentGridClusIPToRemoveLckFil = getMgClusterIPFromRequest(req);
						
						LOGGER.log(Level.INFO, "Removing Lock Files in  {0}", currentGridClusIPToRemoveLckFil);
						SiteReplicationUtil.removeLockFilesIfExists(currentGridClusIPToRemoveLckFil, drGridCIP);
						break;
					}
					
					// Maps the DR Redis cluster IP to this grid's IP and returns its slave IP for
					// cross-DC replication. A slave the monitor reports as promoted is dropped; if
					// the monitor check throws, the slave is kept. A null slave prints as
					// "redisSlaveIp=null".
					case "fetchRedisSlaveIp":
						String drGridRedisCIp = req.getParameter("clusterIP");//No I18N
						String mainGridRedisCIp = SiteReplicationUtil.transposeIP(drGridRedisCIp);
						String redisSlaveIp = DBUtil.getResult(QueryProvider.get("com.zoho.sas.servlet.SiteReplicationServlet.GetRedisSecSlaveOrSlaveIp",mainGridRedisCIp),1);
						// The query may return the text "null", which is treated like a missing
						// value.
						if(redisSlaveIp != null && !redisSlaveIp.equalsIgnoreCase("null") && !redisSlaveIp.equals("")) {
							try
							{
								if(ClusterMonitor.hasSlaveTakenOver(mainGridRedisCIp, null, redisSlaveIp, false))
								{
									LOGGER.info("Seems the ip : "+ redisSlaveIp + " is promoted as master, hence not using this for cross dc repl. configuration.");
									redisSlaveIp = null;
								}
							} catch(Exception excp) {
								LOGGER.info("The ip : "+ redisSlaveIp + " remains as slave ip, hence using the same for cross dc repl. configuration.");
							}
						}
						out.println("redisSlaveIp="+redisSlaveIp);//No I18N
						List row = DBUtil.getResultAsList(QueryProvider.get("com.zoho.sas.servlet.SiteReplicationServlet.getRedisClusterInfo",mainGridRedisCIp),5);
						if(!row.isEmpty()) {
							// getResultAsList returns a list of rows, and only the first row's
							// five columns are printed, in query order.
							row = (List) row.get(0);
							out.println("redisCategory="+row.get(0));//No I18N
							out.println("redisShard="+row.get(1));//No I18N
							out.println("redisReplication="+row.get(2));//No I18N
							out.println("RedisMaxMemory="+row.get(3));//No I18N
							out.println("redisClusterLevelConfig="+row.get(4));//No I18N
							out.println("redisCategoryLevelConfig="+GridUtil.fetchCategoryComponentConfig("REDIS", String.valueOf(row.get(0))));//No I18N
						}
						// True only when the transposed IP equals the configured redis-server-ip.
						out.println("isMainCluster="+mainGridRedisCIp.equals(Configuration.get("redis-server-ip")));//No I18N
						break;
					case "fetchGridConfProp":
						String propName = req.getParameter("propN");//No I18N 
						// Looks up one grid configuration property by the name in "propN"; a null
						// result prints as "propV=null".
						String propVal = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.GridTakeOverUtil.GetGridConfDBPropValue",propName),1);
						out.println("propV="+propVal);//No I18N
						break;
					// Builds an UPDATE for GridDetails from the optional transposeIP and state,
					// then always drops and propagates the GridDetails cache. The statement has no
					// WHERE clause, so it applies to every row. Example: both given gives "update
					// GridDetails set  TRANSPOSERIP='x'  , STATE = 2".
					case "dropTransposeIPCache":
						String updateGridDetailsQueryPrefix = "update GridDetails set ";//No I18N
						String transposeIP = req.getParameter(REQ_TRANSPOSEIP);
						String stateString = req.getParameter(REQ_TRANSPOSESTATE);
						String updateGridDetailsQuery = "";//No I18N
						if(transposeIP != null) {
							// Each single quote is doubled so the IP stays inside the SQL string
							// literal.
							updateGridDetailsQuery = updateGridDetailsQueryPrefix + " TRANSPOSERIP='"+transposeIP.replace("'", "''")+"' ";//No I18N
						}
						if(stateString != null) {
							// The state is parsed as an int before any update, so a non-numeric
							// value throws and nothing is written.
							int state = Integer.parseInt(stateString.trim());
							if("".equals(updateGridDetailsQuery)) {//No I18N
								updateGridDetailsQuery = updateGridDetailsQueryPrefix + " STATE = "+state;//No I18N
							}else {
								updateGridDetailsQuery = updateGridDetailsQuery + " , STATE = "+state;//No I18N
							}
						}
						if(!updateGridDetailsQuery.equals("")) {
							LOGGER.log(Level.INFO, "GridDetails update query {0}", updateGridDetailsQuery);
							DBUtil.executeUpdate(updateGridDetailsQuery);
						}else {
							LOGGER.info("GridDetails not passed as arguments, will drop the cache alone");
						}
						// The cache is dropped only after the update has run, then the drop is
						// propagated to the other app servers.
						APIFactory.getGridRemote().resetGridDetails();
						LOGGER.info("Griddetails cache dropped in local app. server");
						Propagator.propagate("", Propagator.PropagationType.GRIDDETAILS_PROPAGATION);
						LOGGER.info("Propagating GridDetails cache to other app. servers");
						out.println("cacheDropped="+true); //No I18N
						break;
					case "dump_gen_status": { //No I18N
						String drGridClusterIP = req.getParameter(REQ_CLUSTERIP); 
						String currentGridClusIPToGetDumpGenStatus = getMgClusterIPFromRequest(req);
						
						// Reports whether dump generation for the DR cluster is running on this
						// grid's cluster host.
						boolean isDumpGenInProgress = SiteReplicationUtil.isDumpGenerationIsInProgress(currentGridClusIPToGetDumpGenStatus, drGridClusterIP);
						out.println("dump_gen_status=" + isDumpGenInProgress); //No I18N
						
						break;
					}
	
					case "update_dr_masterip_in_mg": { // No I18N
						
						String drClusterIP = req.getParameter(REQ_CLUSTERIP);
						String currentGridClusIPToUpdateMaster = getMgClusterIPFromRequest(req);
						
						String newMasterIP = req.getParameter("masterIP");
						
						boolean updated = false;
						// A failure is audited and reported as "=false" instead of going to the
						// error lines.
						try {
							SiteReplicationUtil.replaceDRMasterIPInPeerSlavesInfoFile(currentGridClusIPToUpdateMaster, drClusterIP, newMasterIP);
							updated = true;
						} catch (Exception e) {
							APIFactory.getAuditLocal().audit("Exception while updating DR Master IP " + e.getMessage());
						}
						out.println("update_dr_masterip_in_mg" + "=" + updated); // No I18N
						break;
					}

					case "category_name": { // No I18N
						
						String currentGridClusIPToFindCategName = getMgClusterIPFromRequest(req);
						
						// Prints the category name of the cluster resolved from the label or
						// transposed IP.
						out.println("category_name" + "=" + SiteReplicationUtil.getCategoryNameForCluster(currentGridClusIPToFindCategName));
						break;
					}

					case "update_grid_details": { // No I18N						
						String gridName = req.getParameter(REQ_SERVICENAME);
						
						String transposerIP = req.getParameter(REQ_TRANSPOSEIP);
						
						String state = req.getParameter(REQ_TRANSPOSESTATE);		
						
						String mgContactUrl = req.getParameter(REQ_MGCONTACTURL);
						
						// Applies the update, then reads the grid details back so the caller sees
						// the values as they now stand.
						SiteReplicationUtil.updateGridDetails(mgContactUrl, gridName, transposerIP, state);
						Map<String,String> updatedGridDetails = getGridDetailsAsMap();
						
						out.println("update_grid_details" + "=" + "true"); // No I18N
						out.println("grid_details" + "=" + new JSONObject(updatedGridDetails)); // No I18N
						break;
					}

					case "get_all_grid_details": { // No I18N
						boolean isSlaveGrid = SiteReplicationUtil.isSlaveGrid();

						// Gridmon details are computed only on a slave grid; on a master grid the
						// key is printed with an empty value.
						Map<String,Map<String,Object>> gmonDetails = isSlaveGrid ? getGridmonStatusDetails() : null;
						
						Map<String, String> gridDetails = getGridDetailsAsMap();

						out.println("get_all_grid_details" + "=" + "true"); // No I18N
						out.println("isSlaveGrid=" + isSlaveGrid);
						out.println("grid_details" + "=" + new JSONObject(gridDetails)); // No I18N
						out.println("gmon_details" + "=" + ((isSlaveGrid)? new JSONObject(gmonDetails) : "")); // No I18N
						break;
					}
					
					case "reenable_auto_gmon_fail_handler": { //No I18N
						
						String clusterIp = req.getParameter(REQ_CLUSTERIP); 
						// The node ID comes from the virtual-node query for the same cluster IP;
						// the refreshed gridmon map is returned afterwards.
						SiteReplicationUtil.reenableAutoGmonFailHandler(clusterIp, getGridVirtualNodeID(clusterIp));
						
						Map<String,Map<String,Object>> gridmonDetails = getGridmonStatusDetails();
						out.println("reenable_auto_gmon_fail_handler" + "=" + "true"); // No I18N
						out.println("gmon_details" + "=" + new JSONObject(gridmonDetails)); // No I18N
						break;
					}

					case "start_gridmon": { // No I18N
						String cIp = req.getParameter(REQ_CLUSTERIP);
						NetworkUtil.validate(cIp);
						// Starts gridmon for the given cluster when the remote check allows it,
						// then returns the current gridmon map.
						APIFactory.getSiteReplicationRemote().checkAndStartGridMon(getGridVirtualNodeID(cIp), cIp);	
						
						Map<String,Map<String,Object>> gridMonDetails = getGridmonStatusDetails();
						out.println("start_gridmon" + "=" + "true"); // No I18N
						out.println("gmon_details" + "=" + new JSONObject(gridMonDetails)); // No I18N
						break;
					}
					case "redisCrossDCReplStatus":
						String drRedisCIP = req.getParameter(REQ_CLUSTERIP);
						String mainRedisCIP = SiteReplicationUtil.transposeIP(drRedisCIP);
						// Column 3 of the Redis cluster-info query is the same column printed as
						// redisReplication in fetchRedisSlaveIp.
						String replication = DBUtil.getResult(QueryProvider.get("com.zoho.sas.servlet.SiteReplicationServlet.getRedisClusterInfo",mainRedisCIP),3);
						// True only for exactly 1; a non-numeric value throws and reaches the
						// error lines.
						boolean response = (replication != null && Integer.parseInt(replication) == 1);
						LOGGER.log(Level.INFO,"Redis Inter DC Replication for drRedisCIP : {0} replication : {1}",new Object[] {drRedisCIP,response});
						out.println("redisReplication="+response);
						break;
					default : {
						// Unknown operations end in the catch block's error lines.
						throw new Exception("Unsupported operation. Check parameter passed against opr");
					}
				}
			} else {
				// A request addressed to any other host gets fixed error lines and does no work.
				out.println("errorCode=-105");
				out.println("errorMessage=Access not allowed for this host");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Problem while executing the SiteReplicationServlet operation.", e);
			if (out != null) {
				out.println("errorCode=-100");
				// The exception message is sent to the caller as it is and may print as "null".
				out.println("errorMessage=" + e.getMessage());
			}
		} finally {
			if (out != null) {
				// The writer is closed in finally, on success, error and refusal alike.
				out.close();
			}
		}
	}

	// Wraps a value in single quotes so the remote shell treats it as one literal word
	private static String shellQuote(String value) {
		// Example: it's becomes 'it'\''s', which closes the quote, adds an escaped quote and
		// reopens it.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	private Map<String,String> getGridDetailsAsMap() throws Exception {
		// Copies the current GridDetails into string keys for JSON output. Type 1 maps to "Master"
		// and any other type maps to "Slave".
		Map<String,String> gridDetails = new HashMap<String,String>();
		GridDetails gd = APIFactory.getGridRemote().getGridDetails();
		gridDetails.put("MASTERGRID_CONTACTURL", gd.getMasterGridContactUrl());
		gridDetails.put("GRIDNAME", gd.getName());
		gridDetails.put("TRANSPOSERIP", gd.getTransposerIP());
		gridDetails.put("STATE", String.valueOf(gd.getState()));
		
		if(gd.getType() == 1){
			gridDetails.put("GRIDTYPE", "Master");//No I18N
		}else{
			gridDetails.put("GRIDTYPE", "Slave");//No I18N
		}
		return gridDetails;
	}
	
	private Map<String,Map<String,Object>> getGridmonStatusDetails() throws Exception
	{
		Map<String,Map<String,Object>> gmonDetails = new HashMap<String,Map<String,Object>>();
		ClusterDetail clustersInMasterGrid[] = SiteReplicationUtil.getMGClusterDetails();
		Map inProgressCips = SiteReplicationUtil.getLabelVsProvisionInProgressClusterIP();
		Map slaveClusLblVsIP = Cluster.getClusterLabelVsIPFromDB();
		Hashtable stateTable = APIFactory.getSiteReplicationRemote().getSiteReplicationState();
		for(ClusterDetail cluster : clustersInMasterGrid)
		{
			Map<String,Object> oneClusterDetail = new HashMap<String,Object>();
			String masterGridCip = cluster.publicIP;
			String clusterLabel = cluster.clusterLabel;
			Object expectedDRClusterIP = slaveClusLblVsIP.get(clusterLabel);
			Object status = null;
			Object errorCode = null;
			// A label whose DR provisioning is in progress takes that in-progress IP instead, with
			// status "-2" and no error code.
			if(inProgressCips.containsKey(clusterLabel))
			{
				expectedDRClusterIP = inProgressCips.get(clusterLabel);
				status = "-2";
			}						
			else if(expectedDRClusterIP != null)
			{
				status = stateTable.get(expectedDRClusterIP);
				errorCode = stateTable.get(expectedDRClusterIP+"_ERR");
			}					
			String type = "";
			// NAME keeps the last MYSQL or POSTGRES type met in iteration order, and stays "" when
			// neither is present.
			for(Object name : cluster.getType())
			{
				String nameAsStr = name.toString();
				if((nameAsStr.equalsIgnoreCase("MYSQL")) || (nameAsStr.equalsIgnoreCase("POSTGRES"))){
					type = nameAsStr;
				}
			}
			oneClusterDetail.put("CLUSTERIP", expectedDRClusterIP);
			oneClusterDetail.put("STATUS", status);
			oneClusterDetail.put("ERRORCODE", errorCode);
			oneClusterDetail.put("NAME", type);

			gmonDetails.put(masterGridCip,oneClusterDetail);
		}
		return gmonDetails;
	}
	
	private String getMgClusterIPFromRequest(HttpServletRequest req) throws Exception{
		String clusterLabel = req.getParameter("clusterLabel");
		// The label lookup wins. Only when it gives null and transposition is required is the
		// clusterIP parameter transposed; otherwise null may be returned.
		String currentGridClusIP = Cluster.getClusterIPForLabel(clusterLabel);
		if(currentGridClusIP == null && SiteReplicationUtil.isTranposedCIPRequiredForDRClusterProvisioning()){
			currentGridClusIP = SiteReplicationUtil.transposeIP(req.getParameter("clusterIP"));
		}
		return currentGridClusIP;
	}
	
	/**
	 * @param clusterIP MG cluster IP
	 */
	private String getActualMasterIP(String clusterIP) throws Exception{
		
		// Builds a monitor from the cluster's GVNID. A master that passes isMasterOK is returned
		// first, else a slave that has taken over, else "" while neither node holds the cluster
		// IP.
		String masterIP = "";
		ClusterMonitor mon = new ClusterMonitor(Cluster
				.getGVNID(clusterIP));
		String monPublicIP = mon.getPublicIP();
		String monMasterIP = mon.getMasterIP();
		String monSlaveIP = mon.getSlaveIP();				
		
		if (ClusterMonitor.isMasterOK(monPublicIP, monMasterIP)) {
			masterIP = monMasterIP;
			LOGGER.info("ClusterIP is bounded with Master " + monMasterIP);
		} else if (ClusterMonitor.hasSlaveTakenOver(monPublicIP, monMasterIP, monSlaveIP)) {
			LOGGER.info("Master had got some problem, Slave " + monSlaveIP + " has taken over as Master.");
			masterIP = monSlaveIP;
		} else {
			LOGGER.info("Cluster IP is neither bounded with Master nor with Slave, possibly slave is still taking over as Master.");
		}
		return masterIP;
	}
	
	private Long getGridVirtualNodeID(String clusterIP) throws Exception{
		// The named query takes the cluster IP, and its single result is read as a Long.
		String query = QueryProvider.get("com.adventnet.sas.provisioning.ProvisioningBean.GridVirtualNode", clusterIP);
		return DBUtil.getResultSetAsLong(query);
	}
}
