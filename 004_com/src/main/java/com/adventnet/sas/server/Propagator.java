/*
 * Spreads work items to app servers through a database table and runs registered tasks for them.
 * propagate writes a row holding a new counter value, the work and the type's ordinal in its own
 * transaction, and stamps that counter into the heartbeat table. checkAndProcess compares the
 * local server's counter with processedTill and, when it has moved, runs each registered task on
 * the rows the GetUpdatedWork query returns. Tasks live in one map keyed by PropagationType, and
 * invokeTask runs one task directly for entries from the watcher file.
 */
package com.adventnet.sas.server;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Counter;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class Propagator {

    /**
     * From the database both lists have one item per row; from the watcher file either list may be
     * null.
     */
    public static interface Task {
        public void executeTask(List<Long> longWorks, List<String> stringWorks) throws Exception;
    }
    
    /**
     * Rows store a constant's ordinal and the watcher file stores its name, so reordering
     * constants or inserting before existing ones remaps stored rows, and renaming breaks file
     * entries.
     */
    public static enum PropagationType {
        SPACENAME_THREADLOCAL_CACHE_PROPAGATION, USER_THREADLOCAL_CACHE_PROPAGATION, SCHEMA_THREADLOCAL_CACHE_PROPAGATION,
        DB_MAXCONNECTIONS_PROPAGATION, ABORT_ALLCONNECTIONS_PROPAGATION, GRIDDETAILS_PROPAGATION, CLEAN_ALL_SPACEDETAILCACHE, ABORT_SLAVE_DATASOURCE,
        TOPOLOGY_CHANGE_PROPAGATION, CATEGORY_CHANGE_PROPAGATION, BACKUP_CLUSTERIP_CACHE_RESET_PROPAGATION, PUBLIC_KEY_CACHE_PROPAGATION,
        CONFIGURE_PROPERTIES_PROPAGATION_WATCHER,
    
    }

    /**
     * Counter value up to which this server has run tasks; set by initializeCounter and advanced
     * by checkAndProcess.
     */
    private static long processedTill;

    private static ConcurrentHashMap<PropagationType,Task> typeVstask = new ConcurrentHashMap<PropagationType,Task>();
    private static final Logger LOGGER =  Logger.getLogger(Propagator.class.getName());

    /**
     * A fresh counter value means checkAndProcess acts only once the local server's counter passes
     * it.
     */
    public static long initializeCounter() throws Exception
    {
        processedTill = doIncrement();
        LOGGER.info("counter is initialized");
        return processedTill;
    }

    public static void register(PropagationType type,Task task) throws Exception
    {
        // putIfAbsent returns the task already stored, so a second registration for a type throws
        // and keeps the first task.
        task = typeVstask.putIfAbsent(type,task);
        if(task != null)
        {
            throw new Exception("Already the propagation type is registered.Please use different propagation Type.");
        }
    }

    /**
     * Only the key whose id equals the local server id is used, and the map values are ignored.
     * Example: processedTill 10 and local counter 12 run the tasks with 10, then set 12, so a
     * later call with 12 does nothing; failed tasks are not retried.
     */
    static void checkAndProcess(TreeMap<AppServer,Long> appServerMap, Connection connection, String schemaName)
    {
        try {
            long localServerId = APIFactory.getGridRemote().getLocalServerID();
            for(AppServer appServer : appServerMap.keySet()) {
                if(appServer.id != localServerId)
                {
                    continue;
                }

                if(appServer.lastUpdatedCounter > processedTill) {
                    callRegisteredTasks(connection, schemaName);
                    processedTill = appServer.lastUpdatedCounter;
                }
                return;
            }
        }
        catch (Exception exc)
        {
            LOGGER.log(Level.SEVERE, "Exception while executing propagated jobs", exc);
        }
    }

    private static
    void callRegisteredTasks(Connection connection, String schemaName)
            throws Exception
    {
        for (PropagationType type : typeVstask.keySet()) {
            // One query per registered type, bound to processedTill and the type's ordinal.
            String sql = QueryProvider.get("com.adventnet.sas.server.Propagator.GetUpdatedWork",schemaName, processedTill, type.ordinal());
            try (Statement statement = connection.createStatement();
                    ResultSet rs = statement.executeQuery(sql);){
            	List<Long> work = new ArrayList<Long>();
                List<String> work1 = new ArrayList<String>();
                while (rs.next()) {
                    // getLong gives 0 for SQL NULL, and every row adds to both lists, so they stay
                    // the same length.
                    work.add(rs.getLong(1));
                    work1.add(rs.getString(2));
                }
                Task task = typeVstask.get(type);
                // Both lists are empty only when the query returned no rows.
                if(work.isEmpty() && work1.isEmpty()) {
                    continue;
                }
                task.executeTask(work,work1);
            } catch (Exception exc) {
                // A failure is logged and the remaining types still run.
                LOGGER.log(Level.INFO, "Exception while calling registered tasks", exc);
            }
        }
    }

    /**
     * Unregistered types and task exceptions are only logged, so the caller goes on to its next
     * entry.
     */
    static void invokeTask(final PropagationEntry propagationEntry) throws Exception {
        try {
            final Task task = typeVstask.get(propagationEntry.getPropagationType());
            
            if (Objects.nonNull(task)) {
                task.executeTask(propagationEntry.getLongWorks(), propagationEntry.getStringWorks());
    
                LOGGER.log(Level.INFO, "Processed {0}", new Object[] {propagationEntry});
            } else {
                LOGGER.log(Level.INFO, "Task is not registered for the given propagation type. {0}", new Object[] {propagationEntry});
            }
        } catch (Exception exc) {
            LOGGER.log(Level.SEVERE, "Error occured while invoking " + propagationEntry + " task.", exc);
        }
    }

    /**
     * The text work field is stored as null.
     */
    public static void propagate(Long work,PropagationType type) throws Exception
    {
        propagate(work, null, type);
    }
    
    /**
     * The numeric work field is stored as null.
     */
    public static void propagate(String work,PropagationType type) throws Exception
    {
        propagate(null, work, type);
    }

    public static void propagate(Long workID,String workID1,PropagationType type) throws Exception
    {
        // Suspends the caller's transaction so this insert and heartbeat update commit on their
        // own, whatever the caller later does.
        Transaction oldTransaction = beginNewTransaction();
        try {
            LOGGER.info("propagation started to " + type.name());
            // The same value is the row ID and the new PROPAGATE_ID that servers compare with
            // processedTill.
            long incrementedValue = doIncrement();
            Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
            DataObject d = pers.constructDataObject();
            Row r = new Row("Propagation");
            r.set("ID", incrementedValue);
            r.set("REQUESTED_WORK",workID);
            r.set("REQUESTED_TIME", System.currentTimeMillis());
            r.set("REQUESTED_TYPE",type.ordinal());
            r.set("REQUESTED_WORK_1",workID1);
            d.addRow(r);
            pers.add(d);
            // No criteria is set on this update.
            UpdateQuery updateQuery = new UpdateQueryImpl("AppServerHeartbeat");
            updateQuery.setUpdateColumn("PROPAGATE_ID", incrementedValue);
            pers.update(updateQuery);
            DataAccess.getTransactionManager().commit();
        }
        catch (Exception exc)
        {
            // Rolls back the new transaction and rethrows; finally still resumes the caller's
            // transaction.
            DataAccess.getTransactionManager().rollback();
            throw exc;
        }
        finally
        {
            resumeOldTransaction(oldTransaction);
        }
    }

    /**
     * Same named counter for initializeCounter and propagate, so their values share one sequence.
     */
    private static long doIncrement() throws Exception{
        String context = "Propagation.ID";
        long incrementedValue = Counter.nextValue(context);
        return incrementedValue;
    }

    /**
     * time is an age in milliseconds; for example, 60000 passes a cutoff one minute before now to
     * the RemoveOldSchemas query.
     */
    public static void cleanup(long time) throws Exception{
        long oldTime = System.currentTimeMillis() - time;
        String sql = QueryProvider.get("com.adventnet.sas.server.Propagator.RemoveOldSchemas", oldTime);
        LOGGER.info(sql);
        DBUtil.executeUpdate(sql);
    }

    private static Transaction beginNewTransaction() throws Exception {
        // JTA suspend returns the current transaction, or null when there is none, before begin
        // starts a fresh one on this thread.
        Transaction txn = DataAccess.getTransactionManager().suspend();
        DataAccess.getTransactionManager().begin();
        return txn;
    }

    private static void resumeOldTransaction(Transaction txn) throws Exception {
        // Nothing to resume when no transaction was suspended.
        if (txn == null) {
            return;
        }
        DataAccess.getTransactionManager().resume(txn);
    }
}
