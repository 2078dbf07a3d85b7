/*
 * Recovers replication on a DR-site cluster after a master failure. It queries the master grid
 * over HTTP for binlog coordinates, the master server id and WAL file status. It fills those
 * values into configured shell command templates and runs the commands over SSH on the target
 * host. For MySQL, the main-grid handler is tried first, with a fallback to the slave-grid
 * handler, which uses the last-applied time and hash count that the slave reports. For PostgreSQL,
 * it finds where the last replayed WAL file is on the master grid, then either transfers archived
 * files and starts gridmon directly or runs the checking start command. All HTTP goes through
 * getResultFromMasterGrid, and most SSH goes through executeCommand.
 */
package com.adventnet.sas.util;

import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.ExecutionException;
import com.adventnet.sas.provisioning.cluster.ClusterMonitor;
import com.adventnet.sas.provisioning.sitereplication.GridDetails;
import com.zoho.sas.ssh.SASSshUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

public class ReplSyncerUtil {

    private static final Logger LOGGER = Logger.getLogger(ReplSyncerUtil.class.getName());
    /**
     * Both paths end in "?" because the query parameters are appended to them directly.
     */
    private static final String URL_PATH_REPLSYNCER = "grid/login/ReplSyncer?";
    private static final String URL_PATH_SITEREPLICATION = "grid/login/SiteReplication?";

    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_SPACE = " ";

    /**
     * These names replace the operation word inside the configured command templates.
     */
    private static final String OPER_HANDLE_MG_FAILURE = "handleMGMasterFailureV3";
    private static final String OPER_HANDLE_SG_FAILURE = "handleSGMasterFailureV3";
    private static final String OPER_HANDLE_SG_FAILURE_FIND_SLAVE_POS="findBinLogPosInfoInSlaveToHandleSGFailure";
    private static final String OPER_HANDLE_LAST_XLOG_REPLAY_FILE = "fetchLastXlogReplayFile";
    private static final String OPER_PG_CHK_START_GMON = "checkAndStartGridMonPGV3";
    private static final String OPER_START_GMON_BLINDLY = "startGridMon";

    private static GridDetails getGridDet() throws Exception {
        return APIFactory.getGridRemote().getGridDetails();
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into close-quote, escaped
     * quote, reopen. For example, it's becomes 'it'\''s'. A null value becomes the text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Asks for the master's binlog coordinates with a 30-second read timeout. Only a
     * colon-separated reply with exactly four fields is accepted. A null reply or any other field
     * count reaches the exception at the end.
     */
    private static String[] getBinLogFileNPosFromMainGridMaster(String masterIp) throws Exception {
        try {
            String paramStr = "opr=get_bin_log_for_master_as_slave&ip=" + masterIp;
            Object result = getResultFromMasterGrid(URL_PATH_REPLSYNCER, paramStr, "master_as_slave_op", 30);
            if (result != null) {
                String resultStr = (String) result;
                LOGGER.log(Level.INFO, "Result from master grid for the operation get_bin_log_for_master_as_slave is {0}", resultStr);
                String[] strArray = resultStr.split(SEPARATOR_COLON);
                if (strArray.length == 4) {
                    return strArray;
                }
            }
        } catch (Exception e) {
            // Only failures of the HTTP call are logged here. The invalid-reply exception below is
            // thrown outside the try block.
            LOGGER.log(Level.SEVERE, "Unable to get binlog file and positions by contacting master grid.");
            throw e;
        }
        throw new Exception("Result from master grid is not a vaild result.");
    }

    /**
     * The reply is split on spaces and its length is not checked here. The caller reads indexes 0
     * and 1, and index 2 when present. This call uses a 3600-second read timeout instead of 30.
     */
    private static String[] getBinLogFileNPosFromMainGridMasterWidHashCnt(String masterIp, String lastSlaveSQLTime, String hashCnt) throws Exception {
        String paramStr = "opr=get_cminfo_from_master&ip=" + masterIp + "&tt=" + lastSlaveSQLTime +"&hc="+hashCnt;
        Object result = getResultFromMasterGrid(URL_PATH_REPLSYNCER, paramStr, "change_mas_query_values", 3600);
        if (result != null) {
            String resultStr = (String) result;
            LOGGER.log(Level.INFO, "Result from master grid for the operation get_cminfo_from_master is {0}", resultStr);
            return resultStr.split(SEPARATOR_SPACE);
        }
        throw new Exception("Unable to get binlog file and positions with hash count by contacting master grid.");
    }

    private static String getMasterSrvrId(String masterIp) throws Exception {
        String paramStr = "opr=gt_mstr_srvr_id&ip=" + masterIp;
        Object result = getResultFromMasterGrid(URL_PATH_REPLSYNCER, paramStr, "master_server_id", 30);
        if (result != null) {
            return (String) result;
        }
        throw new Exception("Unable to get master server id by contacting master grid.");
    }

    /**
     * Sends the transfer request and ignores the reply, with no read timeout, so it returns true
     * unless an exception is thrown. The destination is whatever `hostname -i` prints on the
     * cluster.
     */
    private static boolean transferWalFilesFromMGMasterToSGMaster(String pgWalFile, String clusterIp, String clusterLabel,
        String machinePassEncrypt) throws Exception {
        String localIp = getPrivateIPFromClusterIP(clusterIp);
        String paramStr = "opr=initiateWalTransfer&walfile=" + pgWalFile + "&clusterIP=" + clusterIp +
            "&clusterLabel=" + clusterLabel + "&mp="+machinePassEncrypt + "&destip=" + localIp;
        getResultFromMasterGrid(URL_PATH_SITEREPLICATION, paramStr, "", null);
        LOGGER.log(Level.INFO, "Transfer wal files initiated to reconfigure the cluster {0}", clusterIp);
        return true;
    }

    /**
     * The returned text is compared with "archive" by invokeStartGridmonCmd to choose how gridmon
     * is started.
     */
    private static String checkAndGetWalFileFolderInMGMaster(String pgWalFile, String clusterIp, String clusterLabel) throws Exception {
        String paramStr = "opr=checkForWalFile&walfile=" + pgWalFile + "&clusterIP=" + clusterIp + "&clusterLabel=" + clusterLabel;
        Object result = getResultFromMasterGrid(URL_PATH_SITEREPLICATION, paramStr, "walFilePresent", null);
        if (result != null) {
            String resultStr = (String) result;
            LOGGER.log(Level.INFO, "Result from master grid for the operation checkForWalFile is {0}", resultStr);
            return resultStr;
        }
        throw new Exception("Unable to check if the wal file is present in mg master by contacting master grid.");
    }

    /**
     * The reply body is parsed as java.util.Properties, and the value under resultKey is returned,
     * which may be null. A non-null readTimeoutInSec must be an Integer, or the cast fails. Null
     * or "" keeps the connection's default timeout.
     */
    private static Object getResultFromMasterGrid(String urlPath, String paramStr, String resultKey, Object readTimeoutInSec) throws Exception {
        HttpURLConnection con = null;
        InputStream stream = null;
        URL urlArg = new URL(getGridDet().getMasterGridContactUrl() + urlPath + paramStr);
        try {
            Properties resProps = new Properties();
            if (urlArg.getProtocol().equals("https"))
                con = (HttpsURLConnection) urlArg.openConnection();
            else {
                con = (HttpURLConnection) urlArg.openConnection();
            }
            con.setDoInput(true);
            con.setDoOutput(true);
            if (readTimeoutInSec != null && !"".equals(readTimeoutInSec)) {
                // For example, 30 seconds becomes 30000 milliseconds.
                int readTimeoutInMilliSec = (Integer) readTimeoutInSec * 1000;
                con.setReadTimeout(readTimeoutInMilliSec);
            }
            stream = con.getInputStream();
            resProps.load(stream);
            // The presence of any errorCode key, whatever its value, turns the reply into an
            // exception that carries errorMessage.
            if (resProps.get("errorCode") != null) {
                throw new Exception("" + resProps.get("errorMessage"));
            }
            return resProps.get(resultKey);
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Uses String.replaceAll, so each "argN" token is matched as a regex and the replacement text
     * is interpreted. The quoted binlog fields go through quoteReplacement so that $ or \ in them
     * stay literal. The last two binlog fields and the server id are appended as quoted trailing
     * arguments.
     */
    public static void invokeHandleMGMasterFailureCmd(String ipToExecute, String masterGridMasterIP, String command) throws Exception {
        String output = "";
        try {
            String[] resultFromMg = getBinLogFileNPosFromMainGridMaster(masterGridMasterIP);
            String masterSrvrId = getMasterSrvrId(masterGridMasterIP);
            command = command.replaceAll("handleMGMasterFailure", OPER_HANDLE_MG_FAILURE);
            command = command.replaceAll("arg1", masterGridMasterIP);
            command = command.replaceAll("arg2", Configuration.decryptAndGet("mysql-root-password"));
            command = command.replaceAll("arg3", Matcher.quoteReplacement(shellQuote(resultFromMg[0])));
            command = command.replaceAll("arg4", Matcher.quoteReplacement(shellQuote(resultFromMg[1])));
            command += SEPARATOR_SPACE + shellQuote(resultFromMg[2]) + SEPARATOR_SPACE + shellQuote(resultFromMg[3]) + SEPARATOR_SPACE + shellQuote(masterSrvrId);

            output = executeCommand(ipToExecute, command);
            // A non-empty output counts as failure, and that output is passed to the fallback as
            // the slave's four-field info.
            if (!(output.isEmpty())) {
                throw (new Exception("Master grid failure handling failed. Will handle this with the masterslavesyncer script."));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to reconfigure master grid failure. Trying another way.",e);
            // The output stays empty when the failure happened before the command produced output,
            // so the slave info is fetched again over SSH.
            if(output.isEmpty()) {
                output = getBinlogDetailsTT(ipToExecute, masterGridMasterIP);
            }
            // Exceptions from the fallback propagate, so the success log below runs only when one
            // of the two paths completes.
            handleMGMasterFailureLikeSGMasterFailure(ipToExecute, masterGridMasterIP, output);
        }
        LOGGER.log(Level.INFO, "Master Grid Master Failure handled successfully in DR master");
    }

    private static void handleMGMasterFailureLikeSGMasterFailure(String ipToExecute, String masterGridMasterIP, String output) throws Exception {
        // The fallback uses the slave-grid failure template from configuration, not the template
        // the caller passed in.
        String command = Configuration.get("site-sg-master-failure");
        String[] binlogDetails = validateInfoFromSlave(output);
        // Fields map by position. For "t:h:u:s", the hash count is h, the last slave SQL time is
        // t, the user var count is u and the success hash count is s.
        invokeHandleSGMasterFailureCmd(ipToExecute, masterGridMasterIP, command, binlogDetails[1], binlogDetails[0], binlogDetails[2], binlogDetails[3]);
    }

    private static String[] validateInfoFromSlave(String output) throws Exception {
        // the output must hold exactly four colon separated fields
        String[] binlogDetails = output.split(SEPARATOR_COLON);
        if (binlogDetails.length != 4) {
            throw new Exception("The result of finding the last updated time & hash count is not valid.");
        }
        return binlogDetails;
    }

    private static void invokeHandleSGMasterFailureCmd(String ipToExecute, String masterGridMasterIP, String command, String hashCnt, String lastSlaveSqlTime, String uservarcount, String succHashCount) throws Exception {
        String dbRootPass = Configuration.decryptAndGet("mysql-root-password");
        // Does nothing when gridmon is already replicating from this master, so a repeated
        // invocation is harmless.
        if (!isGMonRunningNReplFromCorrectMGMaster(ipToExecute, masterGridMasterIP)) {
            String[] resultFromMg = getBinLogFileNPosFromMainGridMasterWidHashCnt(masterGridMasterIP, lastSlaveSqlTime, hashCnt);
            command = command.replaceAll("handleSGMasterFailure", OPER_HANDLE_SG_FAILURE);
            command = command.replaceAll("arg1", masterGridMasterIP);
            command = command.replaceAll("arg2", dbRootPass);
            command = command.replaceAll("arg3", uservarcount);
            command = command.replaceAll("arg4", succHashCount);
            // Two or three quoted change-master values from the master grid become trailing
            // arguments.
            command += SEPARATOR_SPACE + shellQuote(resultFromMg[0]) + SEPARATOR_SPACE + shellQuote(resultFromMg[1]);
            if(resultFromMg.length > 2) {
                command += SEPARATOR_SPACE + shellQuote(resultFromMg[2]);
            }
            executeCommand(ipToExecute, command);
        }
    }

    /**
     * Returns false if gridmon is not running. Returns true if it is running and the slave's
     * Master_Host equals masterGridMasterIP, ignoring case. Throws if it is running against
     * another master.
     */
    private static boolean isGMonRunningNReplFromCorrectMGMaster(String ipToExecute, String masterGridMasterIP) throws Exception {
        String dbRootPass = Configuration.decryptAndGet("mysql-root-password");
        if (ClusterMonitor.isGridMonRunning(ipToExecute)) {
            String masterIpInSlave = "";
            try {
                // Extracts the Master_Host value with spaces removed and stderr discarded. An
                // empty result does not match and leads to the manual-intervention exception.
                String cmd = "export MYSQL_PWD=" + dbRootPass + ";~/mysql/bin/mysql -uroot -e 'SHOW SLAVE STATUS\\G' 2>/dev/null| grep 'Master_Host:'| cut -f2 -d ':' |tr -d ' '";
                masterIpInSlave = executeCommand(ipToExecute, cmd);
            } catch (Exception e) {
                // The original SSH exception is not attached, and only the host is reported.
                throw new Exception("Problem while fetching master IP using show slave status command in " + ipToExecute);
            }
            if (masterGridMasterIP.equalsIgnoreCase(masterIpInSlave)) {
                LOGGER.log(Level.INFO, "Gridmon already running. Possible repeated invocation. Check previous failure handling completed successfully.");
                return true;
            } else {
                throw new Exception("Gridmon is already running but with different Master Grid master " + masterIpInSlave + ". Need manual intervention.");
            }
        }
        return false;
    }

    public static String getPrivateIPFromClusterIP(String clusterIp) throws Exception {
        // The raw command output is returned unchanged and is used as the destination address for
        // WAL transfers.
        return executeCommand(clusterIp, "hostname -i");
    }

    private static String executeCommand(String ipToExecute, String command) throws Exception {
        try {
            // Waits up to 300000 ms, which is 5 minutes. Commands are logged through
            // fadeCredentials.
            String output = SASSshUtil.execute(ipToExecute, command, 300000);
            LOGGER.log(Level.INFO, "Output from {0}  ........... {1}", new Object[]{Configuration.fadeCredentials(command), output});
            return output;
        } catch (ExecutionException e) {
            LOGGER.log(Level.SEVERE, "Problem while executing the command "+Configuration.fadeCredentials(command), e);
            throw e;
        }
    }


    /**
     * Public slave-grid entry. It returns early when failure handling was already completed, and
     * otherwise needs the slave's four colon-separated fields.
     */
    public static void invokeHandleSGMasterFailureCmd(String ipToExecute, String masterGridMasterIP, String command) throws Exception {
        if (isGMonRunningNReplFromCorrectMGMaster(ipToExecute, masterGridMasterIP)) {
            return;
        }
        String output = getBinlogDetailsTT(ipToExecute, masterGridMasterIP);
        String[] binlogDetails = validateInfoFromSlave(output);
        invokeHandleSGMasterFailureCmd(ipToExecute, masterGridMasterIP, command, binlogDetails[1], binlogDetails[0], binlogDetails[2], binlogDetails[3]);
        LOGGER.log(Level.INFO, "Slave Grid Master Failure handled successfully in new DR master");
    }

    /**
     * Runs the slave-side lookup for the master's server id. Only empty output is rejected here,
     * and the field count is checked by validateInfoFromSlave.
     */
    private static String getBinlogDetailsTT(String ipToExecute, String masterGridMasterIP) throws Exception {
        String masterSrvrId = getMasterSrvrId(masterGridMasterIP);

        String findSlaveInfoCmd = Configuration.convert("PROV-CMD "+OPER_HANDLE_SG_FAILURE_FIND_SLAVE_POS+" "+shellQuote(masterSrvrId)+" "+ Configuration.decryptAndGet("mysql-root-password"));
        // Calls SASSshUtil directly, without the 5-minute timeout or output logging that
        // executeCommand applies.
        String output = SASSshUtil.execute(ipToExecute, findSlaveInfoCmd);
        if (output.isEmpty()) {
            throw new Exception("Problem while finding slave last updated time and hash count in " + ipToExecute);
        }
        return output;
    }

    private static String getLastWalReplayFileName(String ip, String dbRootPassEncrypt) throws Exception {
        // The stored password is encrypted and is decrypted just before the command is built.
        String getLastWalReplayCmd = Configuration.convert("PROV-CMD "+OPER_HANDLE_LAST_XLOG_REPLAY_FILE+" "+Configuration.decrypt(dbRootPassEncrypt));
        return executeCommand(ip, getLastWalReplayCmd);
    }

    /**
     * Finds the last WAL file the host replayed, asks the master grid where that file is, and then
     * picks the gridmon start operation to run.
     */
    public static void invokeStartGridmonCmd(String ipToExecute, String clusterLabel) throws Exception {
        String dbRootPassEncrypt = Configuration.get("mysql-root-password");
        String machinePassEncrypt = Configuration.get("server-password");
        String pgLastWalFile = getLastWalReplayFileName(ipToExecute, dbRootPassEncrypt);
        String pgWalLocation = checkAndGetWalFileFolderInMGMaster(pgLastWalFile, ipToExecute, clusterLabel);
        String cmd =  Configuration.get("checkAndStart-gridmon");
        // If the file is only in the archive, it is transferred first, so gridmon is started
        // without the check.
        if ("archive".equalsIgnoreCase(pgWalLocation)) {
            transferWalFilesFromMGMasterToSGMaster(pgLastWalFile, ipToExecute, clusterLabel, machinePassEncrypt); //the wal files are transferred above, so gridMon is started without the check
            // String.replace matches the text literally, unlike the replaceAll used for arg1
            // below.
            cmd = cmd.replace("checkAndStartGridMon",OPER_START_GMON_BLINDLY);
        } else {
            cmd = cmd.replace("checkAndStartGridMon",OPER_PG_CHK_START_GMON);
        }
        cmd = cmd.replaceAll("arg1", Configuration.decrypt(dbRootPassEncrypt));
        LOGGER.log(Level.INFO, "Start Gridmon command : {0}", Configuration.fadeCredentials(cmd));
        executeCommand(ipToExecute, cmd);
        LOGGER.log(Level.INFO, "Gridmon started successfully for the cluster {0}", ipToExecute);
    }
}
