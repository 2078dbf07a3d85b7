/*
 * Runs as a scheduled job that keeps a stock of free dataspaces per cluster type and watches
 * cluster health. In production, and only off the slave grid, run first tops up dataspaces when
 * auto creation is on, then sends low-stock warning mails, then refreshes disk and connection
 * statistics for every master server. Outside production it only calls SASUtil.checkAndAddSpace.
 * Static fields carry state from one run to the next: per-type warning counters and last-mail
 * times, a failure counter that throttles failure mails, and the time of the last successful disk
 * refresh.
 */
package com.adventnet.sas.signup;

import com.adventnet.sas.accounts.AccountSizingUtil;
import com.adventnet.sas.accounts.AccountUtil;
import com.adventnet.sas.audit.AuditMonitorTask;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.conf.Configuration;
import com.zoho.sas.ssh.SASSshUtil;
import com.zoho.scheduler.RunnableJob;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CorporateAccountMonitoring implements RunnableJob {

    private static final Logger LOGGER = Logger.getLogger(CorporateAccountMonitoring.class.getName());

    /**
     * Service name for mail text, read from configuration on the first failure mail and reused
     * after that.
     */
    private static String sName = null;

    /**
     * Default JVM time zone ID, shown as the location in both failure and warning mails.
     */
    public static String timezone = TimeZone.getDefault().getID();

    /**
     * Counts caught failures in checkAndAddAccounts; a failure mail goes out only when the count
     * before the increment is a multiple of 110.
     */
    public static int failureCount = 0;

    /**
     * Keyed by lower-cased cluster type, so "Default" and "default" share one entry; holds how
     * many runs in a row found the type below its threshold.
     */
    private static Map<String, Integer> clusterTypeVsWarningCount = new ConcurrentHashMap<>();

    /**
     * Epoch seconds of the last warning mail per lower-cased cluster type; no entry is read as -1.
     */
    private static Map<String, Long> clusterTypeVsWarningTime = new ConcurrentHashMap<>();

    /**
     * Epoch seconds of the last disk refresh that ran on every server without error; 0 until the
     * first one.
     */
    private static long lastUpdatedTime = 0l;

    private static final String SLOW_QUERIES = "Slow_queries";

    private static final String THREADS_CONNECTED = "Threads_connected";

    private static final int ALERT_THRESHOLD_PERCENT = 40;

    @Override
    public void run(long jobID) throws Exception {
        // Account creation runs before the warning check, so a creation that starts in this run
        // sets the status that sendWarningMail tests.
        boolean production = Configuration.getBoolean("production");
        if(production) {
            if(SiteReplicationUtil.isSlaveGrid()) {
                return;
            }
            if(isAutoDsCreationEnabled()) {
                checkAndAddAccounts();
            }
            sendWarningMail();
            LOGGER.log(Level.WARNING, "Production - True, Hence skipping the development mode account creation schedule");
            refreshClusterStats();
            return;
        }
        // Non-production path; none of the production steps or static state are touched.
        SASUtil.checkAndAddSpace();
    }

    /**
     * Builds and sends a failure mail; any exception, including a missing configuration value, is
     * logged and not thrown, so callers are never interrupted.
     */
    public static void sendFailureMail(String expMsg) {
        try {
            if (sName == null) {
                sName = com.adventnet.sas.provisioning.Configuration.get("service_name");
            }

            LOGGER.log(Level.SEVERE, "Auto dataspace creation failed. Trigger manual dataspace creation.");
            String msg = "Auto Dataspace creation will create the dataspaces automatically once the below is resolved.";
            String accCreationStatus = com.adventnet.sas.provisioning.Configuration.get("AccountCreation-Status").trim();
            // Any status other than the creation-related ones and empty is treated as another
            // operation holding up creation, and the mail says creation waits for it.
            if (!(accCreationStatus.equals("Zero Accounts Created"))
                    && !(accCreationStatus.equals("Account Creation Error"))
                    && !(accCreationStatus.equals("Account Creation"))
                    && !(accCreationStatus.equals(""))) {
                String op = accCreationStatus;
                // Only the two import/export statuses get a different label; any other status is
                // shown as it stands.
                switch (accCreationStatus) {
                    case "Import & Export data - DB":
                        op = "Move Schema";
                        break;
                    case "Import & Export data - ACC":
                        op = "Move Dataspace";
                        break;
                }
                msg = "Auto Dataspace creation will create the dataspaces automatically once the '" + op + "' operation gets completed. If the aforementioned operation is kept on hold, then respective action must be taken to complete the same, until then dataspaces can not be created.";
            }

            String html = "Dear Team,<BR><BR>Dataspace creation failed for <b>" + sName + "</b> with the below mentioned cause. "
                    + msg + "<BR><BR><b>Cause:</b> " + expMsg + "<BR><BR>Regards<BR>SAS-Team<BR><BR>";
            String subject = "Severe - Auto dataspace creation failed for " + sName + " in " + timezone + ".";
            String from = com.adventnet.sas.provisioning.Configuration.get("zoho-from-mail-id");
            String to = "dataspace-alerts@mail.example";
            to = AccountSizingUtil.concatMailIds(to, (com.adventnet.sas.provisioning.Configuration.get("zoho-mail-id")), "sd-alerts@mail.example");
            to = AccountSizingUtil.concatMailIds(to, (com.adventnet.sas.provisioning.Configuration.get("zorro-mail-id")), "sd-alerts@mail.example");
            AuditMonitorTask.sendMail(html, subject, to, from);
            LOGGER.info("Auto dataspace creation failure mail sent successfully");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sending auto dataspace creation failure mail !!!!!" + e.getMessage());
        }
    }

    /**
     * For each cluster type, compares the free dataspace count with a required minimum and mails a
     * warning, throttled per type through the two static maps. Exceptions are logged and swallowed
     * so run can go on to refreshClusterStats.
     */
    private static void sendWarningMail() {
        try {
            List<String> type = DBUtil.getResults(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.GetType"), 1);
            // Falls back to 500 when min-free-accounts is unset or empty; a non-numeric value
            // throws and ends the whole check.
            Long minFreeAccounts = new Long(500L);
            String minFreeAcc = com.adventnet.sas.provisioning.Configuration.get("min-free-accounts") == null ? "" : com.adventnet.sas.provisioning.Configuration.get("min-free-accounts");
            if (minFreeAcc.length() > 0) {
                minFreeAccounts = Long.parseLong(minFreeAcc);
            }
            for (int i = 0; i < type.size(); i++) {
                String clusterType = type.get(i);
                String query = QueryProvider.get("com.adventnet.sas.signup.CorporateAccountMonitoring.GetFreeDataspaceCountByType", clusterType);
                Long freeDsCount = DBUtil.getResultSetAsLong(query);
                Long rateOfGrowth = DBUtil.getResultSetAsLong(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.RateOfGrowth", clusterType));
                // Half the growth rate, by integer division: a rate of 25 gives 12, and a rate of
                // 1 gives 0.
                Long minRateOfGrowth = ((50 * rateOfGrowth) / 100);
                // At weekends and at night the full rate is required, otherwise half of it.
                Long minRequiredDs = isWeekendOrNigthTime() ? rateOfGrowth : minRateOfGrowth;
                boolean isDefault = clusterType.equalsIgnoreCase("Default");
                clusterType = clusterType.toLowerCase();
                int warningCount = clusterTypeVsWarningCount.get(clusterType) == null ? 0 : clusterTypeVsWarningCount.get(clusterType);
                long warningTime = Objects.isNull(clusterTypeVsWarningTime.get(clusterType)) ? -1l : clusterTypeVsWarningTime.get(clusterType);
                // The Default type also has to meet the configured minimum, whatever its growth
                // rate.
                boolean isDefaultFreeDsBelowThreshold = isDefault && freeDsCount < minFreeAccounts;
                // No warning while the status is "Account Creation", since dataspaces are still
                // being made.
                if (!com.adventnet.sas.provisioning.Configuration.get("AccountCreation-Status").equals("Account Creation")
                        && (isDefaultFreeDsBelowThreshold || freeDsCount < minRequiredDs)) {
                    long currentTimeInSecs = System.currentTimeMillis() / 1000l;
                    minRequiredDs = isDefaultFreeDsBelowThreshold ? minFreeAccounts : minRequiredDs;
                    // Percentage of the minimum actually free: 150 free against a minimum of 500
                    // gives 30, which is critical because it is at most 40. A minimum of 0 counts
                    // as 100 to avoid dividing by zero.
                    int minRequiredDsPercent = minRequiredDs == 0 ? 100 : (int)((freeDsCount * 100.0d) / minRequiredDs);
                    boolean isAlertCritical = minRequiredDsPercent <= ALERT_THRESHOLD_PERCENT;
                    // A mail goes out when the alert is critical and the run counter is a multiple
                    // of 10 (runs 0, 10, 20 ...), or when more than 10800 seconds have passed
                    // since the last mail. With no earlier mail the time is -1, so the second test
                    // passes on the first low run.
                    if(isAlertCritical && warningCount % 10 == 0 || (currentTimeInSecs - warningTime > TimeUnit.MINUTES.toSeconds(180))) {
                        boolean isDefaultWarningMailToBeSent = true;
                        String subject = "Warning - Free dataspaces count critically low for category " + clusterType;
                        String from = com.adventnet.sas.provisioning.Configuration.get("zoho-from-mail-id");
                        String to = com.adventnet.sas.provisioning.Configuration.get("zoho-mail-id");
                        to = to.concat(",");
                        to = to.concat(com.adventnet.sas.provisioning.Configuration.get("zorro-mail-id"));
                        to = to.concat(",").concat("sd-alerts@mail.example");
                        to = to.concat(",").concat("dataspace-alerts@mail.example");
                        Map<String, String> propVsValue = DBUtil.getResultSetAsMap(QueryProvider.get("com.adventnet.sas.util.SiteReplicationUtil.getGridConfValues", "'max-dataspace-size-allowance','min-free-accounts','disable-upgrade-alert-mail'"));
                        // Parsed as int and widened; a missing max-dataspace-size-allowance throws
                        // and stops the loop for all remaining types.
                        long maxDiskUsagePercentage = Integer.parseInt(propVsValue.get("max-dataspace-size-allowance"));
                        // Default asks for the configured minimum; other types ask for half their
                        // growth rate.
                        long noOfDsToBeCreated = isDefault ? minFreeAccounts : minRateOfGrowth;
                        String sql = QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.AddAccounts", clusterType, maxDiskUsagePercentage, noOfDsToBeCreated);
                        // The upgrade mail is tried only when auto creation is on and the
                        // AddAccounts query for this type returns no rows; the default warning is
                        // sent whenever this does not produce a mail.
                        if(isAutoDsCreationEnabled() && DBUtil.getResultAsList(sql, 8).isEmpty()) {
                            String mailMsg = "Hi Team,<BR><BR>The total number of free dataspaces available for category <b>" + clusterType + "</b> is " + freeDsCount + ". It is below the " + (isDefaultFreeDsBelowThreshold ? "critical threshold" : "weekly signup rate") + " value " + (isDefaultFreeDsBelowThreshold ? minFreeAccounts : minRequiredDs) + ".<BR><BR>";
                            String[] mailContent = AccountSizingUtil.fetchDBUpgradeMailContent(clusterType, propVsValue, noOfDsToBeCreated);
                            // The upgrade content must have exactly a body part and a subject
                            // suffix; anything else falls back to the default warning.
                            if(Objects.nonNull(mailContent) && mailContent.length == 2) {
                                LOGGER.log(Level.WARNING, mailMsg);
                                mailMsg += mailContent[0];
                                subject += mailContent[1];
                                AuditMonitorTask.sendMail(mailMsg, subject, to, from);
                                isDefaultWarningMailToBeSent = false;
                            }
                        }
                        if(isDefaultWarningMailToBeSent) {
                            String cont = "The total number of free dataspaces available for category '" + clusterType + "' is " + freeDsCount + ". It is below the " + (isDefaultFreeDsBelowThreshold ? "critical threshold" : "weekly signup rate") + ". Kindly \"Add Dataspace\"s immediately.";
                            LOGGER.log(Level.WARNING, cont);
                            String html = "Dear Team,<BR><BR>" + cont + "<BR>Location : " + timezone + " <BR><BR>Regards<BR>SAS-Team<BR><BR>Min no. of free dataspaces required is " + (isDefaultFreeDsBelowThreshold ? minFreeAccounts : minRequiredDs);
                            AuditMonitorTask.sendMail(html, subject, to, from);
                            LOGGER.info("Warning mail sent successfully");
                        }
                        // Only a sent or attempted mail resets the 180-minute window; skipped runs
                        // keep the older time.
                        clusterTypeVsWarningTime.put(clusterType, currentTimeInSecs);
                    }
                    // Counts every low run, mailed or not, which drives the every-tenth-run rule
                    // above.
                    warningCount++;
                    clusterTypeVsWarningCount.put(clusterType, warningCount);
                }
                else if(warningCount != 0){
                    clusterTypeVsWarningCount.put(clusterType, 0);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending User accounts low mail !!!!!" + e.getMessage());
        }
    }

    /**
     * Adds dataspaces for the first cluster type that is short, but only when checkAccountCreation
     * reports no creation pending. Exceptions are counted and turned into a throttled failure
     * mail, so they do not reach run.
     */
    public static void checkAndAddAccounts() throws Exception {
        try {
            if (checkAccountCreation()) {
                Long minFreeAccounts = new Long(500L);
                String minFreeAcc = com.adventnet.sas.provisioning.Configuration.get("min-free-accounts") == null ? "" : com.adventnet.sas.provisioning.Configuration.get("min-free-accounts");
                if (minFreeAcc.length() > 0) {
                    minFreeAccounts = Long.parseLong(minFreeAcc);
                }
                List<String> type = DBUtil.getResults(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.GetType"), 1);
                for (int i = 0; i < type.size(); i++) {
                    String clusterType = type.get(i);
                    String query = QueryProvider.get("com.adventnet.sas.signup.CorporateAccountMonitoring.GetFreeDataspaceCountByType", clusterType);
                    Long no = DBUtil.getResultSetAsLong(query);
                    Long rateOfGrowth = DBUtil.getResultSetAsLong(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.RateOfGrowth", clusterType));
                    Long minRateOfGrowth = ((50 * rateOfGrowth) / 100);
                    boolean isDefaultType = clusterType.equalsIgnoreCase("Default");
                    // A type is short when the Default type is below the configured minimum, when
                    // the count is below half the growth rate, or at weekends and at night when it
                    // is below the full growth rate.
                    if ((isDefaultType && no < minFreeAccounts) || no < minRateOfGrowth || no < rateOfGrowth && isWeekendOrNigthTime()) {
                        // Non-default types with half-rate at most the minimum get half-rate,
                        // except a rate of exactly 1, whose half-rate is 0, gets "1". Default, or
                        // a half-rate above the minimum, gets the minimum: with minimum 500 and a
                        // rate of 1200, half-rate 600 exceeds 500, so 500 are added.
                        String noOfDataspaces = (!isDefaultType && minRateOfGrowth <= minFreeAccounts) ? (rateOfGrowth == 1 ? "1" : minRateOfGrowth.toString()) : minFreeAccounts.toString();
                        String result = AccountSizingUtil.addSchemas(clusterType, noOfDataspaces);
                        // The loop stops after this type unless addSchemas returned exactly
                        // "Error", so at most one successful creation starts per run.
                        if (!Objects.nonNull(result) || !result.equals("Error")) {
                            break;
                        }
                    } else {
                        LOGGER.log(Level.FINE, "We have Enough Accounts...");
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating accounts through corporate account monitoring schedule." + e);
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // With the counter starting at 0, mails go out on the 1st, 111th, 221st failure and so
            // on.
            if (failureCount % 110 == 0) {
                sendFailureMail(e+"");
            }
            failureCount++;
        }
    }

    /**
     * Uses the default time zone; Calendar numbers Sunday 1 and Saturday 7, and the night hours
     * are 22, 23 and 0 to 3.
     */
    private static boolean isWeekendOrNigthTime() throws Exception {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return (dayOfWeek == 7 || dayOfWeek == 1 || hourOfDay == 22 || hourOfDay == 23 || (hourOfDay >= 0 && hourOfDay <= 3));
    }

    /**
     * Reads the creation status and decides whether a new creation may start. An empty status, or
     * any status not matched below, allows it. A finished status is cleared first. An error or
     * running status never allows it: the pending dataspaces are either committed or left alone
     * while a creation process still runs.
     */
    private static boolean checkAccountCreation() throws Exception {
        boolean createAccount = true;
        String accCreationStatus = com.adventnet.sas.provisioning.Configuration.get("AccountCreation-Status");
        if (accCreationStatus.equals("")) {
            createAccount = true;
        }  else if (accCreationStatus.equals("Account Creation Completed") || accCreationStatus.equals("Zero Accounts Created")) {
            // Clears the status and the creation count so the next run starts from the empty
            // state.
            com.adventnet.sas.provisioning.Configuration.set("AccountCreation-Status", "", accCreationStatus);
            com.adventnet.sas.provisioning.Configuration.set("dataspace-creation-count", "");
            createAccount = true;
        } else if (accCreationStatus.equals("Account Creation Error") || accCreationStatus.equals("Account Creation")) {
            int noOfDataspace = AccountSizingUtil.getOfflineAccountCount();
            int dcc = (com.adventnet.sas.provisioning.Configuration.get("dataspace-creation-count").trim()).equals("") ? 0 : Integer.parseInt(com.adventnet.sas.provisioning.Configuration.get("dataspace-creation-count"));
            // When the offline count equals the recorded creation count and is not zero, all
            // requested dataspaces exist and are committed at once.
            if (noOfDataspace != 0 && noOfDataspace == dcc) {
                AccountUtil.addAccounts(accCreationStatus);
            } else {
                // Prints the grep exit status; "1" means no account creation process is running
                String cmd = "ps auxwwww | egrep -w 'createAccount|createAccountNG' | grep -v grep; echo $?";
                String ip = DBUtil.getResult(QueryProvider.get("com.zoho.sas.servlet.SiteReplicationServlet.GetMainClusterIP"), 1);
                // The command runs over SSH on the main cluster IP from the database.
                String output = SASSshUtil.execute(ip, cmd);
                // Only an output of exactly "1", meaning grep found no creation process, commits;
                // a running process or any other output leaves the state as it is for the next
                // run.
                if (output.trim().equals("1")) {
                    AccountUtil.addAccounts(accCreationStatus);
                    APIFactory.getAuditLocal().audit("Dataspace Creation committed. (Total Dataspace committed : " + noOfDataspace + ")");
                } else {
                    LOGGER.log(Level.INFO, "Account creation is in progress.");
                }
            }
            createAccount = false;
        }
        return createAccount;
    }

    /**
     * For each master server, updates connection load stats on MySQL servers and, at most once
     * every 30 minutes, checks disk size and runs SAR and DSM tasks when something changed. A
     * failure on one server is logged and audited, and the loop goes on to the next.
     */
    private static void refreshClusterStats() {
        try {
            long currentTimeInSecs = System.currentTimeMillis() / 1000l;
            // Each row has seven columns: IP, stored disk size, account ID, node ID, stored free
            // disk, cluster ID and database type.
            List<List<String>> dataList = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.GetAllMasterIpsDiskDetails"), 7);
            String passwd = com.adventnet.sas.provisioning.Configuration.decryptAndGet("server-password");
            boolean isSucess = true;
            boolean isSkip = false;
            int maxConnThresholdPercent = Integer.parseInt(com.adventnet.sas.provisioning.Configuration.get("max-connections-threshold-percent"));
            for (List<String> list : dataList) {
                String clusterIp = list.get(0);
                if(list.get(6).equals("MYSQL")) {
                    // Load stats are taken on every run, before the 30-minute skip below.
                    updateClusterLoadStats(clusterIp,Long.parseLong(list.get(5)),maxConnThresholdPercent);
                }
                // All servers are skipped alike within 30 minutes of the last good refresh.
                if (lastUpdatedTime != 0 && (currentTimeInSecs - lastUpdatedTime) < TimeUnit.MINUTES.toSeconds(30)) {
                    isSkip = true;
                    continue;
                }
                try {
                    int diskSize, freeDisk, oldDiskSize, oldFreeDisk;
                    oldDiskSize = Integer.parseInt(list.get(1));
                    oldFreeDisk = Integer.parseInt(list.get(4));
                    long nodeId = Long.parseLong(list.get(3));
                    String accId = list.get(2);
                    Number[] resultArr = AccountSizingUtil.getDiskSizeAndPipModifiedTime(clusterIp, "sas", passwd, true);
                    diskSize = (Integer) resultArr[0];
                    freeDisk = (Integer) resultArr[1];
                    long pipModifiedTime = (Long) resultArr[2];
                    boolean refreshStats = false;
                    // A changed disk size, or free space up by more than 10240 units, stores the
                    // new values and forces a refresh.
                    if ((diskSize != oldDiskSize) || ((freeDisk - oldFreeDisk) > 10240)) {
                        AccountSizingUtil.updateDiskSize(nodeId, new int[]{diskSize, freeDisk});
                        refreshStats = true;
                    } else {
                        // Otherwise a refresh is needed only when the pip modified time is newer
                        // than the last good refresh, or on the first run, when it falls within
                        // the last 45 minutes.
                        refreshStats = lastUpdatedTime == 0 ? pipModifiedTime > (currentTimeInSecs - TimeUnit.MINUTES.toSeconds(45)) :
                                                              pipModifiedTime > lastUpdatedTime;
                    }
                    if(refreshStats) {
                        AccountSizingUtil.executeSarAndDSMTasks(accId);
                    }
                } catch (Exception e) {
                    isSucess = false;
                    String msg = "Failed to execute SAR and DSM tasks (cluster Ip:"+clusterIp+") Error:"+e.getMessage();
                    LOGGER.log(Level.SEVERE,msg,e);
                    try {
                        APIFactory.getAuditLocal().audit(msg, clusterIp, "SAR and DSM Task Execution Failue");
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE,"Exception occurred while auditing failure on executing SAR and DSM tasks  " + e.getMessage(), e);
                    }
                }
            }
            // The time advances only after a full, error-free pass, so a failed server is tried
            // again on the next run.
            if(!isSkip && isSucess) {
                lastUpdatedTime = currentTimeInSecs;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while fetching disk details from all master servers. " + e.getMessage(), e);
        }
    }

    /**
     * Reads connection and slow-query figures from the cluster's admin database and records a load
     * entry when connections pass the threshold or during the daily sampling windows. Errors are
     * logged and audited, never thrown.
     */
    private static void updateClusterLoadStats(String clusterIp, Long clusterID, int maxConnThresholdPercent) {
        Object obj = null;
        try {
            int maxConnCount, activeConnPercent = 0;
            long slowQueryCount = 0;
            Map<String, String> statusVariableVsValueMap = null;
            try {
                // The caller's thread-local database context is saved and restored in finally, so
                // later queries on this thread do not run against the admin database.
                obj = SASThreadLocal.getThreadLocal();
                SASThreadLocal.setToAdminDatabase(clusterID);
                maxConnCount = Integer.parseInt(DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.DBConnectionUtil.MaxConnections"), 1));
                statusVariableVsValueMap = DBUtil.getResultSetAsMap("show global status where Variable_name in  (\'Threads_connected\',\'slow_queries\')");
                int activeConnections = Integer.parseInt(statusVariableVsValueMap.get(THREADS_CONNECTED));
                // Active connections as a share of the maximum: 150 of 200 gives 75.
                activeConnPercent = (int) ((activeConnections * 100.0d) / maxConnCount);
            } finally {
                SASThreadLocal.setThreadLocal(obj);
            }
            slowQueryCount = Long.parseLong(statusVariableVsValueMap.get(SLOW_QUERIES));
            // Above the threshold, a new entry is added with the reached flag 1, or the existing
            // entry's counter is increased.
            if (activeConnPercent > maxConnThresholdPercent) {
                if (!DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.fetchClusterLoadStats", clusterID, clusterIp))) {
                    addTodaysStatAndRemoveOld(clusterID, clusterIp, 1, slowQueryCount);
                } else {
                    DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.incrMaxConnCounter", clusterID, clusterIp));
                }
            } else if (isCheckBasedonTime() && !DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.fetchClusterLoadStats", clusterID, clusterIp))) {
                addTodaysStatAndRemoveOld(clusterID, clusterIp, 0, slowQueryCount);
            }
        } catch (Exception e) {
            String msg = "Failed to update Cluster load stats for (cluster Ip:"+clusterIp+") Error:"+e.getMessage();
            LOGGER.log(Level.SEVERE,msg,e);
            try {
                APIFactory.getAuditLocal().audit(msg, clusterIp, "Cluster Load Stats Update Failure");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE,"Exception occurred while auditing failure on updating cluster load stats " + e.getMessage(), e);
            }
        }
    }

    /**
     * Inserts a load entry and then deletes old entries, keeping the stored stats bounded.
     */
    private static void addTodaysStatAndRemoveOld(Long clusterID, String clusterIp, int maxConnThresReached, long slowQueryCount) throws Exception {
        DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.addEntryforSlowQueryCount", clusterID, clusterIp, maxConnThresReached, slowQueryCount));
        DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.accounts.CorporateAccountMonitoring.deleteOldClusterLoadStats"));
    }

    /**
     * True from 22:00 to 22:09 and from 00:00 to 00:09 in the default time zone.
     */
    private static boolean isCheckBasedonTime() {
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        return (hourOfDay == 22 || hourOfDay == 0) && minute >= 0 && minute < 10;
    }

    private static boolean isAutoDsCreationEnabled() throws Exception {
        // Any value other than "true", in any letter case, disables auto creation; an unset key
        // throws out of the calling method.
        return com.adventnet.sas.provisioning.Configuration.get("auto_dataspace_creation").equalsIgnoreCase("true");
    }
}
