/*
 * Runs one scheduled dataspace move job. run reads the AccImportExport rows for the job id,
 * initialize fills the shared fields from them (customer ids, per-user JSON info, step, status,
 * retry count, master ids and schemas), and then the subclass's invokeMoveDataspace does the move.
 * Progress lives in idVsInfo, one JSON object per user id, and the static updateMsgAndStepStatus
 * writes it back to every row of the job. A rerun can therefore see markers such as accLockedTime
 * or jobsLockStatus_ keys and skip or shorten steps already done. handleException decides whether
 * a failure is rethrown for retry or ends the job with status 7.
 */
package com.adventnet.sas.moveds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sas.accounts.AccountSizingUtil;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.RedisSpaceDetail;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.server.Propagator;
import com.adventnet.sas.signup.SASUtil;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SASPersistenceUtil;
import com.zoho.sas.util.GridUtil;
import com.zoho.scheduler.RunnableJob;
import com.zoho.scheduler.SGSchedulePopulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Base for move-dataspace jobs; subclasses supply invokeMoveDataspace and use the locking, status
 * and include-table helpers on the fields set by initialize.
 */
abstract public class AbstractMoveDataspace implements RunnableJob {

    /**
     * Filled from column 2 of the job rows and stored as DUMPIP; handleException passes it when
     * building the log message for a failed dump restore.
     */
    protected String srcNodeIP;
    /* Binlog parser */
    protected BinlogParser blRead;
    /**
     * Set from column 10 of the job rows; every status write selects the AccImportExport rows by
     * this value.
     */
    protected Long jobID;

    /**
     * Customer the users are moved away from; jobs are locked under it and its master id and
     * schema are looked up in initialize.
     */
    protected Long fromCustomerId;
    protected Integer step;
    /**
     * Customer the users are moved to; used to remap accounts and scheduled jobs on unlock.
     */
    protected Long toCustomerId;
    /**
     * Master ids of the two customers, looked up in initialize; updateClusterAndUsageStats only
     * adjusts counts when they differ.
     */
    protected Long destMasterID;
    protected Long srcMasterID;
    /**
     * Schema names of the two customers; destSchema and destMasterID select the database for
     * populateIncludeTable.
     */
    protected String destSchema;
    /**
     * Read from column 9 and decremented by handleException on each retryable failure; the job is
     * ended once it reaches zero.
     */
    protected Integer retryCount;
    /**
     * Schema name of the source customer, looked up in initialize with the same query as
     * destSchema.
     */
    protected String srcSchema;

    protected boolean isMarkerTablePresent = false;

    /* The status of the moveds **/
    protected Integer status;
    /**
     * One entry per job row, in the same order as loginNames; the first entry stands for the whole
     * job where a single id is needed.
     */
    protected List<Long> userDomainIds = new ArrayList();
    /**
     * Login names from column 3, in the same order as userDomainIds; the first one is used in the
     * failure audit.
     */
    protected List<String> loginNames = new ArrayList<>();
    /**
     * Read from column 8; it keys the include table created and filled by populateIncludeTable.
     */
    public Long refZacId;

    /**
     * Redis host for the space cache; the value "default" makes clearSpaceCacheDetails do nothing.
     */
    private String defaultRedisIP;
    /**
     * Decrypted from configuration in initialize for use by subclasses.
     */
    protected String rootPassword;
    /**
     * Per-user progress JSON keyed by user domain id; changes are only in memory until one of the
     * update methods persists them to the MESSAGE column.
     */
    public Map<Long, JSONObject> idVsInfo;

    /* logger */
    protected static final Logger LOGGER = Logger.getLogger(AbstractMoveDataspace.class.getName());

    /**
     * Called by run only after initialize has filled every field, so implementations can rely on
     * ids, schemas and idVsInfo being set.
     */
    abstract protected void invokeMoveDataspace() throws Exception;

    /**
     * Entry point for the scheduler; when no row matches the job id, nothing is initialized and
     * the move is not started.
     */
    @Override
    public void run(long jobID) throws Exception {
        // The job table lives in the main database, so the thread-local target is switched there
        // before querying.
        SASThreadLocal.setToMainDatabase();

        String sql = QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.getAccImportExportDetails", "JOBID = " + jobID);

        // Eleven columns are read per row; initialize addresses them by index 0 to 10.
        List<List<String>> details = DBUtil.getResultAsList(sql, 11);

        if (!details.isEmpty()) {
            initialize(details);
            invokeMoveDataspace();
        }
    }

    /**
     * Classifies a failure by substrings of its message: a running dump restore is rethrown as is,
     * a failed restore or dump server failure ends the job at once, and anything else consumes one
     * retry.
     */
    public void handleException(Exception ex) throws Exception {
        Long id = userDomainIds.get(0);
        String loginName = loginNames.get(0);
        String expMsg = ex.getMessage();
        String exceptionMsg = "Problem occured on move dataspace for the id " + id + " and jobID:" + jobID;
        LOGGER.log(Level.SEVERE, exceptionMsg, ex);
        // Rethrown without touching retryCount, so waiting for a restore never uses up retries.
        if (expMsg.contains("dump restore process running")) {
            throw new Exception(expMsg + ". Hence waiting for dump restore process to complete.");
        }
        // These two cases skip retries and go straight to status 7 with a lastMsg describing the
        // cause.
        if (expMsg.contains("dump restore process failed") || expMsg.contains("server failure in dump ip")) {
            String logMsg = null;
            String msg = null;
            if (expMsg.contains("dump restore process failed")) {
                logMsg = "dump restore process failed";
                msg = GridUtil.getMoveDataspaceLogMsg(id, srcNodeIP);
            } else {
                logMsg = "failed due to server failure in dump ip";
                msg = expMsg;
            }
            LOGGER.log(Level.SEVERE, "Move dataspace {0}. Hence going to revert the move dataspace for the id {1} and jobID:{2}", new Object[]{logMsg, id, jobID});
            infoPut("lastMsg", msg);
            updateMsgAndStatus(idVsInfo, 7, jobID);
        } /* Other exceptions are retried until the retry count runs out. Then the move dataspace is reverted. */ else {
            // The in-memory count and the stored count are both lowered; the stored one via the
            // updateRetryCount query so the next run starts with the smaller value.
            retryCount--;
            SASThreadLocal.setToMainDatabase();
            DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.updateRetryCount", jobID));
            // Example: a job read with retryCount 3 fails, the count becomes 2 and the exception
            // is rethrown; a job read with 1 becomes 0 and falls through to the final status
            // update.
            if (retryCount > 0) {
                throw new Exception("Exception : " + expMsg + ". Pending retry count:" + retryCount);
            } else {
                // Transfer failures are only logged; other final failures also append a note to
                // the message and write an audit entry naming the first login.
                if (ex.getMessage().contains("file generation and transfer failed")) {
                    LOGGER.log(Level.SEVERE, "Move dataspace failed on generating / transfering the files related to dataspace movement. Hence going to revert the move dataspace for the id {0} and jobID:{1}", new Object[]{id, jobID});
                } else {
                    expMsg = expMsg + " Dataspace movement is failed.";
                    APIFactory.getAuditLocal().audit("Move Dataspace got failed for the dataspace " + loginName + " Ex:" + expMsg, GridService.USERNAME + "@" + APIFactory.getGridRemote().getLocalServerAddress(), "Move Dataspace");
                }
                infoPut("lastMsg", expMsg);
                updateMsgAndStatus(idVsInfo, 7, jobID);
            }
        }

    }

    /**
     * Passes a null message so each user's lastMsg is kept while step, status and updatedTime
     * change.
     */
    protected void updateStepAndStatus(int step, int status) throws NonFatalException {
        updateMsgStepAndStatus(null, step, status);
    }

    /**
     * Updates the message and step for the move dataspace
     *
     * @param msg message from each steps in moveDS
     * @param step the step
     * @throws NonFatalException if the update fails.
     */
    protected void updateMsgAndStep(String msg, int step) throws NonFatalException {
        // Keeps the current status field and only changes message and step.
        updateMsgStepAndStatus(msg, step, status);
    }

    public void updateMsg(String msg) throws NonFatalException {
        updateMsgStepAndStatus(msg, step, status);
    }

    protected void updateMsgAndStatus(String msg, int status) throws NonFatalException {
        updateMsgStepAndStatus(msg, step, status);
    }

    /**
     * Persists idVsInfo with the current step and status fields, without adding a message or
     * touching updatedTime.
     */
    protected void updateMsg() throws NonFatalException {
        updateMsgAndStepStatus(idVsInfo, step, status, jobID);
    }

    /**
     * Updates the move dataspace message, step and status
     *
     * @param status the status
     * @throws NonFatalException if the update fails.
     */
    protected void updateMsgStepAndStatus(String msg, int step, int status) throws NonFatalException {
        // Stamps updatedTime on every user's info and, when msg is non-null, lastMsg; the new step
        // and status are kept in the fields before being written, so later calls reuse them. Any
        // failure surfaces as NonFatalException.
        try {
            LOGGER.log(Level.INFO, msg);
            for (Long id : userDomainIds) {
                if (Objects.nonNull(msg)) {
                    idVsInfo.get(id).put("lastMsg", msg);
                }
                idVsInfo.get(id).put("updatedTime", System.currentTimeMillis());
            }
            this.step = step;
            this.status = status;
            updateMsgAndStepStatus(idVsInfo, step, status, jobID);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to update move dataspace message or status. Ex : ", e);
            throw new NonFatalException(e);
        }

    }

    /**
     * Joins the toString of each element; for example [5, 7] with "," gives "5,7", and an empty
     * collection gives an empty string.
     */
    public static String joiner(String joinChar, Collection col) {
        StringJoiner sj = new StringJoiner(joinChar);
        for (Object c : col) {
            sj.add(c.toString());
        }
        return sj.toString();
    }

    /**
     * Same as joiner but wraps each element in single quotes; ["a", "b"] with "," gives "'a','b'".
     */
    public static String joinerQuotedString(String joinChar, Collection col) {
        StringJoiner sj = new StringJoiner(joinChar);
        for (Object c : col) {
            sj.add("'" + c.toString() + "'");
        }
        return sj.toString();
    }

    /**
     * Inserts one AccImportExport row, the same row that run later reads back; the customer ids
     * arrive as strings and are parsed, so a non-numeric value throws NumberFormatException before
     * anything is added.
     */
    public static void addAccImportExportDetails(Long id, String fromCustomerId, String toCustomerId, String loginName, Long jobId, Long refZacId, String srcNodeIp, JSONObject info) throws Exception {
        DataObject dObj = DataAccess.constructDataObject();
        Row r = new Row("AccImportExport");
        r.set("ID", id);
        r.set("FROMCUSTOMERID", Long.parseLong(fromCustomerId));
        r.set("TOCUSTOMERID", Long.parseLong(toCustomerId));
        r.set("LOGINNAME", loginName);
        r.set("JOBID", jobId);
        r.set("MESSAGE", info.toString());
        r.set("ADDED_TIME", System.currentTimeMillis());
        r.set("REF_ZAC_ID", refZacId);
        r.set("DUMPIP", srcNodeIp);
        dObj.addRow(r);
        SASPersistenceUtil.getPersistence().add(dObj);
    }

    /**
     * Job-level values come from the first row and per-user values from every row: 0 source
     * customer, 1 target customer, 2 dump IP, 3 login, 4 user id, 5 step, 6 message JSON, 7
     * status, 8 ref id, 9 retry count, 10 job id.
     */
    private void initialize(List<List<String>> details) throws Exception {
        fromCustomerId = Long.parseLong(details.get(0).get(0));
        toCustomerId = Long.parseLong(details.get(0).get(1));
        srcNodeIP = details.get(0).get(2);
        idVsInfo = new HashMap<>();
        for (List<String> detail : details) {
            loginNames.add(detail.get(3));
            Long id = Long.parseLong(detail.get(4));
            userDomainIds.add(id);
            // A null MESSAGE column starts that user with an empty JSON object, so later put calls
            // on idVsInfo.get(id) have a target.
            idVsInfo.put(id, Objects.isNull(detail.get(6)) ? new JSONObject() : new JSONObject(detail.get(6)));
        }
        step = Integer.parseInt(details.get(0).get(5));
        status = Integer.parseInt(details.get(0).get(7));
        refZacId = Long.parseLong(details.get(0).get(8));
        retryCount = Integer.parseInt(details.get(0).get(9));
        jobID = Long.parseLong(details.get(0).get(10));
        // The same lookup query is used for both customers; the target is resolved first, then the
        // source.
        String masterIDcr = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceMasterId", toCustomerId), 1);
        destMasterID = Long.parseLong(masterIDcr);
        masterIDcr = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceMasterId", fromCustomerId), 1);
        srcMasterID = Long.parseLong(masterIDcr);
        destSchema = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceSchemaName", toCustomerId), 1);
        srcSchema = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceSchemaName", fromCustomerId), 1);

        rootPassword = Configuration.decryptAndGet("mysql-root-password");
        defaultRedisIP = Configuration.get("redis-server-ip");
    }

    /**
     * The static variants pass null for anything not to be changed; updateMsgAndStepStatus leaves
     * a column untouched when its argument is null.
     */
    public static void updateMsgAndStatus(Map<Long, JSONObject> idVsInfo, Integer status, Long jobID) throws NonFatalException {
        updateMsgAndStepStatus(idVsInfo, null, status, jobID);
    }

    public static void updateMsgAndStep(Map<Long, JSONObject> idVsInfo, Long jobID, Integer step) throws NonFatalException {
        updateMsgAndStepStatus(idVsInfo, step, null, jobID);
    }

    public static void updateMsg(Map<Long, JSONObject> idVsInfo, Long jobID) throws NonFatalException {
        updateMsgAndStepStatus(idVsInfo, null, null, jobID);
    }

    public static void updateStatus(Integer status, Long jobID) throws NonFatalException {
        updateMsgAndStepStatus(null, null, status, jobID);
    }

    /**
     * Loads every AccImportExport row matching the job id, sets MESSAGE only for ids present in
     * idVsInfo and STEP or STATUS only when given, then writes all rows in one update. The
     * previous thread-local target is restored in finally; a failure to restore is only logged.
     */
    public static void updateMsgAndStepStatus(Map<Long, JSONObject> idVsInfo, Integer step, Integer status, Long jobID) throws NonFatalException {
        Object obj = null;
        try {
            obj = SASThreadLocal.setToMainDatabase();
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            Criteria cr1 = new Criteria(new Column("AccImportExport", "JOBID"), jobID, 0);
            DataObject d = per.get("AccImportExport", cr1);
            Iterator r = d.getRows("AccImportExport");
            while (r.hasNext()) {
                Row row = (Row) r.next();
                Long id = (Long) row.get("ID");
                if (Objects.nonNull(idVsInfo) && Objects.nonNull(idVsInfo.get(id))) {
                    row.set("MESSAGE", idVsInfo.get(id).toString());
                }
                if (Objects.nonNull(step)) {
                    row.set("STEP", step);
                }
                if (Objects.nonNull(status)) {
                    row.set("STATUS", status);
                }
                d.updateRow(row);
            }
            per.update(d);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to update online move dataspace message or status for job id: " + jobID + " ,  Ex : ", ex);
            throw new NonFatalException(ex);
        } finally {
            try {
                SASThreadLocal.setThreadLocal(obj);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting threadlocal for job id: " + jobID + " , Ex: ", e);
            }
        }
    }

    /**
     * Wraps failures of the status, lock, cache and propagation helpers in this class so they
     * reach callers as one checked type.
     */
    protected static class NonFatalException extends Exception {

        public NonFatalException(String msg) {
            super(msg);
        }

        public NonFatalException(Exception ex) {
            super(ex);
        }

        public NonFatalException(String msg, Exception ex) {
            super(msg, ex);
        }
    }

    /**
     * Same three constructors as NonFatalException; being a separate type lets callers catch the
     * two kinds apart.
     */
    protected static class FatalException extends Exception {

        public FatalException(String msg) {
            super(msg);
        }

        public FatalException(Exception ex) {
            super(ex);
        }

        public FatalException(String msg, Exception ex) {
            super(msg, ex);
        }
    }

    /**
     * Switches to the target schema, creates the include table for refZacId, and records the user
     * table names from TableDetails as type 1 and templateTables as type 2. Names already recorded
     * for the first user id are removed first, so a rerun inserts only what is missing; note that
     * the caller's templateTables list is changed by this.
     */
    public void populateIncludeTable(List<String> templateTables, DataObject tableDetails) throws Exception {
        Object obj = null;
        try {
            obj = SASThreadLocal.setThreadLocal(destMasterID, destSchema);
            DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.createMoveDsInclTable", refZacId));
            List<String> userTables = new ArrayList<>();
            Long id = userDomainIds.get(0);
            Iterator<Row> itrTableDetails = tableDetails.getRows("TableDetails");
            while (itrTableDetails.hasNext()) {
                Row tableDetailRow = itrTableDetails.next();
                userTables.add((String) tableDetailRow.get("TABLE_NAME"));
            }
            // With no tables of either kind the existence queries and the insert are skipped; the
            // include table has still been created.
            if (!userTables.isEmpty() || !templateTables.isEmpty()) {
                // table type 1 = user table, 2 = template table
                List<String> existingUserTables = DBUtil.getResults(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.getMoveDsUserTables", refZacId, id, 1), 1);
                userTables.removeAll(existingUserTables);
                List<String> existingTempTables = DBUtil.getResults(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.getMoveDsUserTables", refZacId, id, 2), 1);
                templateTables.removeAll(existingTempTables);
                Connection connection = null;
                PreparedStatement preparedStmt = null;
                try {
                    connection = RelationalAPI.getInstance().getConnection();
                    preparedStmt = connection.prepareStatement(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.insertMoveDsInclTable", refZacId, id));
                    executePstmt(userTables, preparedStmt, 1);
                    executePstmt(templateTables, preparedStmt, 2);
                } finally {
                    DBUtil.safeClose(null, preparedStmt, connection);
                }
            }
        } finally {
            // The previous target is restored only if the switch returned one.
            if (Objects.nonNull(obj)) {
                SASThreadLocal.setThreadLocal(obj);
            }
        }
    }

    /**
     * Binds the table name as parameter 1 and the type as parameter 2 and flushes every 1000 rows.
     * Example: 2500 names run batches at 1000 and 2000, then the final 500; with exactly 2000 the
     * flag is false after the second flush, so no empty batch is sent, and an empty list executes
     * nothing.
     */
    public static void executePstmt(List<String> tables, PreparedStatement preparedStmt, Integer type) throws SQLException {
        long count = 0;
        boolean isExecuteBatch = false;
        for (String tName : tables) {
            isExecuteBatch = true;
            preparedStmt.setString(1, tName);
            preparedStmt.setInt(2, type);
            preparedStmt.addBatch();
            count++;
            if ((count % 1000) == 0) {
                preparedStmt.executeBatch();
                isExecuteBatch = false;
            }
        }
        if (isExecuteBatch) {
            preparedStmt.executeBatch();
        }
    }

    /**
     * Locks the jobs and the user accounts of the users in userDomainIds
     *
     * @throws NonFatalException if locking the jobs or the accounts fails.
     *
     */
    public void lockAccounts() throws NonFatalException {
        // The first user's accLockedTime acts as the marker for the whole job: absent means
        // accounts were not yet locked.
        Long accLockedTime = Objects.nonNull(idVsInfo.get(userDomainIds.get(0)).opt("accLockedTime")) ? idVsInfo.get(userDomainIds.get(0)).optLong("accLockedTime") : null;

        // lock all jobs of the users
        lockOrUnlockAccJobs(MoveDataspaceConstants.LOCK);

        if (Objects.isNull(accLockedTime)) {
            try {
                LOGGER.info("Going to lock accounts for users: " + loginNames);
                // The lock time is recorded and persisted before the two-minute wait, so a rerun
                // after a crash only waits out the remainder.
                setAccStatus(MoveDataspaceConstants.ACC_LOCK, false);
                infoPut("accLockedTime", System.currentTimeMillis());
                infoPut("lastMsg", "Account Locked. Propagation in progress");
                updateMsg(idVsInfo, jobID);
                sleep(120000);
            } /* Exeption while locking accounts */ catch (NonFatalException ex) {
                LOGGER.info("Exeption while locking account for job id : " + jobID);
                try {
                    setAccStatus(MoveDataspaceConstants.ACC_UNLOCK, false);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failure Handling of lockAccounts : the UnlockAccounts failed.! Ex : ", e);
                }
                updateMsg(idVsInfo, jobID);
                throw ex; //For rolling back the status and not processing further.
            }

        } else {
            // Waits out the rest of the two minutes; for example, locked 45000 ms ago gives a
            // 75000 ms sleep, and Math.max keeps the sleep from going negative.
            if ((System.currentTimeMillis() - accLockedTime) < 120000) {
                updateMsg("Account Locked. Waiting for propagation to coplete.");
                sleep(Math.max(0L, 120000L - (System.currentTimeMillis() - accLockedTime)));
            }
        }

        LOGGER.info("logOffUserAndlockAccount ---> " + userDomainIds);
    }

    /**
     * Sets the same key on every user's info object; nothing is stored until an update method
     * persists idVsInfo.
     */
    public void infoPut(String key, Object value) {
        for (Long id : userDomainIds) {
            idVsInfo.get(id).put(key, value);
        }
    }

    /**
     * Reverses lockAccounts: accounts first, then jobs. With isRemap the accounts are also moved
     * to toCustomerId, and the first user's accUnLockedTime marks whether this already happened.
     */
    protected void unLockAccounts(boolean isRemap) throws NonFatalException {
        Long accUnLockedTime = Objects.nonNull(idVsInfo.get(userDomainIds.get(0)).opt("accUnLockedTime")) ? idVsInfo.get(userDomainIds.get(0)).optLong("accUnLockedTime") : null;
        if (Objects.isNull(accUnLockedTime)) {
            setAccStatus(MoveDataspaceConstants.ACC_UNLOCK, isRemap);
            infoPut("accUnLockedTime", System.currentTimeMillis());
            updateMsg("Account Unlocked. Propagation in progress");
            sleep(120000);
        } else {
            // Here the remaining wait happens before the progress message is written, unlike
            // lockAccounts.
            if ((System.currentTimeMillis() - accUnLockedTime) < 120000) {
                sleep(Math.max(0L, 120000L - (System.currentTimeMillis() - accUnLockedTime)));
                updateMsg("Account unlocked. Waiting for propagation to complete.");
            } else {
                LOGGER.info("Account unlocked for ids : " + userDomainIds);
            }
        }
        lockOrUnlockAccJobs(MoveDataspaceConstants.UNLOCK);
    }

    /**
     * When source and target share a master nothing changes; otherwise the dataspace count equals
     * the number of users in the job and is passed to both the cluster totals and the usage stats
     * of the target master.
     */
    protected void updateClusterAndUsageStats() throws NonFatalException {
        try {
            SASThreadLocal.setToMainDatabase();
            if (!Objects.equals(srcMasterID, destMasterID)) {
                int dsCount = userDomainIds.size();
                SASUtil.updateTotalAndUsedDataspace(dsCount, dsCount, srcMasterID, destMasterID);
                AccountSizingUtil.incrUsedDsInUsageStatsIfExists(destMasterID, dsCount);
            }
        } catch (Exception e) {
            String msg = "Error occured while updating cluster and usage stats for job id: " + jobID + " , for users: " + loginNames + ". Ex : " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw new NonFatalException(msg, e);
        }
    }

    /**
     * For each user without a jobsLockStatus_<accStatus> marker, tries up to three times, five
     * seconds apart. Unlock first moves the user's scheduled jobs from the source customer to the
     * target and then updates them under the target. Markers are persisted by updateMsg only after
     * all users succeed; a third failure throws before that write.
     */
    private void lockOrUnlockAccJobs(Integer accStatus) throws NonFatalException {
        for (Long id : userDomainIds) {
            String jobsLockedStatus = Objects.nonNull(idVsInfo.get(id).opt("jobsLockStatus_" + accStatus)) ? idVsInfo.get(id).optString("jobsLockStatus_" + accStatus) : null;
            if (Objects.isNull(jobsLockedStatus)) {
                int retry = 1;
                while (retry <= 3) {
                    try {
                        if(Objects.equals(accStatus, MoveDataspaceConstants.LOCK)) {
                            SGSchedulePopulator.updateAppJobs(id, fromCustomerId, accStatus);
                        } else if(Objects.equals(accStatus, MoveDataspaceConstants.UNLOCK)) {
                            SGSchedulePopulator.updateSchemaIDForUser(id, fromCustomerId, toCustomerId);
                            SGSchedulePopulator.updateAppJobs(id, toCustomerId, accStatus);
                        }
                        idVsInfo.get(id).put("jobsLockStatus_" + accStatus, System.currentTimeMillis());
                        break;
                    } catch (Exception ex) {
                        String msg = "Unable to " + (Objects.equals(MoveDataspaceConstants.LOCK, accStatus) ? "lock" : "unlock") + " jobs for user ID : " + id + ") retry " + retry + "), Ex : " + ex;
                        LOGGER.log(Level.SEVERE, msg, ex);
                        if (retry == 3) {
                            throw new NonFatalException(msg, ex);
                        }
                        retry++;
                        sleep(5000);
                    }
                }
            }
        }
        updateMsg();
        LOGGER.log(Level.INFO, "The jobs has been updated for  User IDs : {0}, isCommissionStatus : {1}", new Object[]{userDomainIds, accStatus});
    }

    /**
     * Builds the SET fragment from the status and, when remapping, the target customer, e.g.
     * "ACCOUNTSTATUS = s,CUSTOMERID = c", and applies it to all user ids at once. The Redis cache
     * is cleared and the change propagated afterwards; any failure becomes NonFatalException.
     */
    private void setAccStatus(Integer accStatus, boolean isRemap) throws NonFatalException {
        try {
            SASThreadLocal.setToMainDatabase();
            StringJoiner params = new StringJoiner(",");
            params.add("ACCOUNTSTATUS = " + accStatus);
            if (isRemap) {
                params.add("CUSTOMERID = " + toCustomerId);
            }
            DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.moveds.MoveDataspaceUtil.updateUserDomainStatus", params.toString(), joiner(",", userDomainIds)));
            LOGGER.log(Level.INFO, "CustomerDatabase Update Status ({0}), isRemappingMapping ({1}) for ids : ({2})", new Object[]{accStatus, isRemap, userDomainIds});
            clearSpaceCacheDetails();
            propagate();
        } catch (Exception ex) {
            String msg = "Error while updating the customer database for user ids : " + userDomainIds + ", status : " + accStatus + ", isReMapping : "+ isRemap + " Ex: " + ex;
            throw new NonFatalException(msg, ex);
        }
    }

    /**
     * Deletes the SID_<id> key of every user in one del call on port 6379 with a 5000 ms timeout,
     * with up to three attempts five seconds apart.
     */
    private void clearSpaceCacheDetails() throws NonFatalException {
        if (!"default".equalsIgnoreCase(defaultRedisIP)) {
            int retry = 1;
            while (retry <= 3) {
                try (Jedis jds = new Jedis(defaultRedisIP, 6379, 5000)) {
                    jds.select(RedisSpaceDetail.redisDBForSpaceDetail);
                    List<String> spaceIdKeys = new ArrayList();
                    for (Long id : userDomainIds) {
                        spaceIdKeys.add("SID_" + id);
                    }
                    jds.del(spaceIdKeys.toArray(new String[spaceIdKeys.size()]));
                    LOGGER.log(Level.INFO, "Cache values removed for the ids : ({0}) from Redis cluster", new Object[]{userDomainIds});
                    break;
                } catch (Exception ex) {
                    String msg = "Unable to put space details in redis for id "+userDomainIds+ " retry: " + retry + " ,Ex : " + ex;
                    LOGGER.log(Level.SEVERE, msg, ex);
                    if (retry == 3) {
                        throw new NonFatalException(msg, ex);
                    }
                    retry++;
                    sleep(5000);
                }
            }
        }
    }

    /**
     * Turns an interrupted sleep into NonFatalException so callers handle it like any other failed
     * step.
     */
    private static void sleep(long millis) throws NonFatalException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "Error occured during thread sleep. Ex : ", e);
            throw new NonFatalException(e);
        }
    }

    /**
     * Propagates each user separately with up to three attempts five seconds apart; a user that
     * fails all three stops the loop, so later users are not propagated.
     */
    private void propagate() throws NonFatalException {
        for (Long id : userDomainIds) {
            int retry = 1;
            while (retry <= 3) {
                try {
                    Propagator.propagate(id, Propagator.PropagationType.USER_THREADLOCAL_CACHE_PROPAGATION);
                    break;
                } catch (Exception e) {
                    String msg = "Unable to propogate lock for id "+id+ " retry: " + retry + " ,Ex : " + e;
                    LOGGER.log(Level.SEVERE, msg, e);
                    if (retry == 3) {
                        throw new NonFatalException(msg, e);
                    }
                    retry++;
                    sleep(5000);
                }
            }
        }
    }
}
