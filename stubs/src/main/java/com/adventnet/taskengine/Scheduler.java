/*
 * Stand-in for the application-server framework's task engine scheduler (com.adventnet.taskengine),
 * which no registry serves: runs the program's tasks on java.util.concurrent executors. Schedules,
 * tasks and their instances are rows of the task engine's tables, which it creates when it is
 * made: Schedule, Periodic (a period from a start date to an end date), TaskEngine_Task (the
 * Task class of a task), Scheduled_Task (audit flag, retry handler and the record of runs of a
 * schedule and task), ScheduledTask_Retry and Task_Input (an instance and its admin status: 3
 * enabled, 4 disabled). Each run creates the task's class and calls executeTask with the
 * instance's rows; a failed run is retried as the scheduled task's retry handler says. When the
 * host has started its services, start() runs every stored instance, as the host resumes them:
 * those of the install data and those started before a restart. The system property
 * taskengine.period.seconds, when set, takes the place of every period (for a try).
 */
package com.adventnet.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

public class Scheduler {

    private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());

    private static final int ENABLED = 3;
    private static final int DISABLED = 4;

    private static final String[] TABLES = {
        "CREATE TABLE IF NOT EXISTS Schedule (SCHEDULE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, SCHEDULE_NAME VARCHAR(250) NOT NULL UNIQUE)", //No I18N
        "CREATE TABLE IF NOT EXISTS Periodic (SCHEDULE_ID BIGINT PRIMARY KEY REFERENCES Schedule(SCHEDULE_ID) ON DELETE CASCADE, START_DATE TIMESTAMP, " //No I18N
            + "END_DATE TIMESTAMP, TIME_PERIOD BIGINT NOT NULL, UNIT_OF_TIME VARCHAR(20) NOT NULL, EXECUTE_IMMEDIATELY BOOLEAN)", //No I18N
        "CREATE TABLE IF NOT EXISTS TaskEngine_Task (TASK_ID BIGINT AUTO_INCREMENT PRIMARY KEY, TASK_NAME VARCHAR(250) NOT NULL UNIQUE, CLASS_NAME VARCHAR(500) NOT NULL)", //No I18N
        "CREATE TABLE IF NOT EXISTS Scheduled_Task (SCHEDULE_ID BIGINT NOT NULL REFERENCES Schedule(SCHEDULE_ID) ON DELETE CASCADE, " //No I18N
            + "TASK_ID BIGINT NOT NULL REFERENCES TaskEngine_Task(TASK_ID) ON DELETE CASCADE, ADMIN_STATUS INT, TRANSACTION_TIMEOUT INT, POOL_NAME VARCHAR(100), " //No I18N
            + "AUDIT_FLAG BOOLEAN, LAST_RUN_TIME BIGINT, LAST_RUN_STATUS VARCHAR(20), RUN_COUNT BIGINT, FAILURE_COUNT BIGINT, RETRY_HANDLER VARCHAR(500), " //No I18N
            + "PRIMARY KEY (SCHEDULE_ID, TASK_ID))", //No I18N
        "CREATE TABLE IF NOT EXISTS ScheduledTask_Retry (SCHEDULE_ID BIGINT NOT NULL, TASK_ID BIGINT NOT NULL, RETRY_COUNT INT, RETRY_TIME_PERIOD BIGINT, " //No I18N
            + "RETRY_UNIT_OF_TIME VARCHAR(20), RETRY_FACTOR INT, PRIMARY KEY (SCHEDULE_ID, TASK_ID), " //No I18N
            + "FOREIGN KEY (SCHEDULE_ID, TASK_ID) REFERENCES Scheduled_Task(SCHEDULE_ID, TASK_ID) ON DELETE CASCADE)", //No I18N
        "CREATE TABLE IF NOT EXISTS Task_Input (INSTANCE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, SCHEDULE_ID BIGINT REFERENCES Schedule(SCHEDULE_ID) ON DELETE CASCADE, " //No I18N
            + "TASK_ID BIGINT REFERENCES TaskEngine_Task(TASK_ID) ON DELETE CASCADE, ADMIN_STATUS INT)", //No I18N
    };

    private final Map<String, ScheduledExecutorService> pools = new ConcurrentHashMap<String, ScheduledExecutorService>();
    private final Map<Long, ScheduledFuture<?>> instances = new ConcurrentHashMap<Long, ScheduledFuture<?>>();

    public Scheduler() throws SQLException {
        try (Connection con = RelationalAPI.newConnection(); Statement st = con.createStatement()) {
            for (String ddl : TABLES) {
                st.execute(ddl);
            }
        }
    }

    private ScheduledExecutorService pool(String name) {
        return pools.computeIfAbsent(name == null ? "default" : name, key -> Executors.newScheduledThreadPool(2, runnable -> { //No I18N
            Thread thread = new Thread(runnable, "taskengine-" + key); //No I18N
            thread.setDaemon(true);
            return thread;
        }));
    }

    private static Row row(String tableName, String column, Object value) throws DataAccessException {
        Row condition = new Row(tableName);
        condition.set(column, value);
        DataObject found = DataAccess.get(tableName, condition);
        return found.getFirstRow(tableName);
    }

    /**
     * Starts an instance of the task on the periodic schedule: adds the Task_Input row of the data
     * object (its INSTANCE_ID generated) and returns the data object.
     */
    public DataObject scheduleTask(String scheduleName, String taskName, DataObject taskInputDO) throws Exception {
        Row schedule = row("Schedule", "SCHEDULE_NAME", scheduleName); //No I18N
        Row task = row("TaskEngine_Task", "TASK_NAME", taskName); //No I18N
        if (schedule == null || task == null) {
            throw new DataAccessException("No schedule " + scheduleName + " or no task " + taskName); //No I18N
        }
        if (row("Periodic", "SCHEDULE_ID", schedule.get("SCHEDULE_ID")) == null) { //No I18N
            throw new DataAccessException("Schedule " + scheduleName + " has no period; only periodic schedules are run"); //No I18N
        }
        Row input = taskInputDO.getFirstRow("Task_Input"); //No I18N
        input.set("SCHEDULE_ID", schedule.get("SCHEDULE_ID")); //No I18N
        input.set("TASK_ID", task.get("TASK_ID")); //No I18N
        input.set("ADMIN_STATUS", ENABLED); //No I18N
        DataAccess.lookupBean("Persistence").add(taskInputDO); //No I18N
        start(input.getLong("INSTANCE_ID"), schedule.getLong("SCHEDULE_ID"), task.getLong("TASK_ID"), taskName); //No I18N
        return taskInputDO;
    }

    /**
     * Runs every stored instance of a periodic schedule that does not run yet (a disabled one
     * runs once it is enabled again).
     */
    public void start() throws Exception {
        for (Iterator<Row> inputs = DataAccess.get("Task_Input", new Row("Task_Input")).getRows("Task_Input"); inputs.hasNext();) { //No I18N
            Row input = inputs.next();
            if (input.get("SCHEDULE_ID") == null || instances.containsKey(input.getLong("INSTANCE_ID"))) { //No I18N
                continue;
            }
            Row task = row("TaskEngine_Task", "TASK_ID", input.get("TASK_ID")); //No I18N
            if (task != null && row("Periodic", "SCHEDULE_ID", input.get("SCHEDULE_ID")) != null) { //No I18N
                start(input.getLong("INSTANCE_ID"), input.getLong("SCHEDULE_ID"), task.getLong("TASK_ID"), task.getString("TASK_NAME")); //No I18N
            }
        }
    }

    /**
     * Runs the instance at the period of its schedule, from its start date (after one period
     * unless the schedule executes immediately), on the pool of its scheduled task.
     */
    private void start(long instanceId, long scheduleId, long taskId, String taskName) throws Exception {
        Row periodic = row("Periodic", "SCHEDULE_ID", scheduleId); //No I18N
        TimeUnit unit = unit(periodic.getString("UNIT_OF_TIME")); //No I18N
        long period = unit.toMillis(periodic.getLong("TIME_PERIOD")); //No I18N
        long tryPeriod = Long.getLong("taskengine.period.seconds", 0L); //No I18N
        if (tryPeriod > 0) {
            period = TimeUnit.SECONDS.toMillis(tryPeriod);
        }
        Timestamp start = (Timestamp) periodic.get("START_DATE"); //No I18N
        long first = Math.max(0L, (start == null ? System.currentTimeMillis() : start.getTime()) - System.currentTimeMillis());
        if (!Boolean.TRUE.equals(periodic.getBoolean("EXECUTE_IMMEDIATELY"))) { //No I18N
            first += period;
        }
        Row scheduled = scheduledTask(scheduleId, taskId);
        String poolName = scheduled == null ? null : scheduled.getString("POOL_NAME"); //No I18N
        instances.put(instanceId, pool(poolName).scheduleAtFixedRate(() -> run(instanceId, 0), first, Math.max(period, 1L), TimeUnit.MILLISECONDS));
        LOGGER.log(Level.INFO, "Scheduled instance {0} of task {1} every {2} ms", new Object[] {instanceId, taskName, period}); //No I18N
    }

    private static Row scheduledTask(long scheduleId, long taskId) throws DataAccessException {
        Row condition = new Row("Scheduled_Task"); //No I18N
        condition.set("SCHEDULE_ID", scheduleId); //No I18N
        condition.set("TASK_ID", taskId); //No I18N
        return DataAccess.get("Scheduled_Task", condition).getFirstRow("Scheduled_Task"); //No I18N
    }

    /**
     * The unit of a stored unit of time such as "seconds", "minutes", "hours" or "days".
     */
    private static TimeUnit unit(String name) {
        String upper = name.toUpperCase();
        return TimeUnit.valueOf(upper.endsWith("S") ? upper : upper + "S"); //No I18N
    }

    /**
     * One run of the instance: skipped while it or its scheduled task is disabled, ended after
     * the schedule's end date or once the instance is gone; a failure is retried as configured.
     */
    private void run(long instanceId, int attempt) {
        try {
            Row input = row("Task_Input", "INSTANCE_ID", instanceId); //No I18N
            if (input == null) {
                cancel(instanceId);
                return;
            }
            long scheduleId = input.getLong("SCHEDULE_ID"); //No I18N
            long taskId = input.getLong("TASK_ID"); //No I18N
            Row periodic = row("Periodic", "SCHEDULE_ID", scheduleId); //No I18N
            Timestamp end = periodic == null ? null : (Timestamp) periodic.get("END_DATE"); //No I18N
            if (end != null && end.getTime() < System.currentTimeMillis()) {
                cancel(instanceId);
                return;
            }
            Row scheduled = scheduledTask(scheduleId, taskId);
            if (input.getInt("ADMIN_STATUS") == DISABLED || (scheduled != null && Integer.valueOf(DISABLED).equals(scheduled.getInt("ADMIN_STATUS")))) { //No I18N
                return;
            }
            Row task = row("TaskEngine_Task", "TASK_ID", taskId); //No I18N
            WritableDataObject taskDO = new WritableDataObject();
            taskDO.addRow(task);
            taskDO.addRow(input);
            taskDO.addRow(row("Schedule", "SCHEDULE_ID", scheduleId)); //No I18N
            taskDO.clearOperations();
            int timeout = scheduled == null || scheduled.getInt("TRANSACTION_TIMEOUT") == null ? -1 : scheduled.getInt("TRANSACTION_TIMEOUT"); //No I18N
            boolean ok = execute(task.getString("CLASS_NAME"), new TaskContext(instanceId, scheduleId, taskDO), timeout); //No I18N
            if (scheduled != null) {
                record(scheduled, ok);
            }
            if (!ok && scheduled != null && scheduled.get("RETRY_HANDLER") != null) { //No I18N
                retry(instanceId, attempt + 1, scheduled);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot run task instance " + instanceId, e); //No I18N
        }
    }

    private void retry(long instanceId, int attempt, Row scheduled) throws Exception {
        Row condition = new Row("ScheduledTask_Retry"); //No I18N
        condition.set("SCHEDULE_ID", scheduled.get("SCHEDULE_ID")); //No I18N
        condition.set("TASK_ID", scheduled.get("TASK_ID")); //No I18N
        Row settings = DataAccess.get("ScheduledTask_Retry", condition).getFirstRow("ScheduledTask_Retry"); //No I18N
        if (settings == null) {
            return;
        }
        ScheduleRetryHandler handler = (ScheduleRetryHandler) Class.forName(scheduled.getString("RETRY_HANDLER")).getDeclaredConstructor().newInstance(); //No I18N
        long delay = handler.getRetryDelay(attempt, settings.getInt("RETRY_COUNT"), settings.getLong("RETRY_TIME_PERIOD"), //No I18N
                unit(settings.getString("RETRY_UNIT_OF_TIME")), settings.getInt("RETRY_FACTOR")); //No I18N
        if (delay >= 0) {
            LOGGER.log(Level.INFO, "Retry {0} of task instance {1} in {2} ms", new Object[] {attempt, instanceId, delay}); //No I18N
            pool(scheduled.getString("POOL_NAME")).schedule(() -> run(instanceId, attempt), delay, TimeUnit.MILLISECONDS); //No I18N
        }
    }

    /**
     * Records the run in the scheduled task's row, and in the log when its audit flag is set.
     */
    private static void record(Row scheduled, boolean ok) throws SQLException {
        try (Connection con = RelationalAPI.newConnection(); PreparedStatement ps = con.prepareStatement(
                "UPDATE Scheduled_Task SET LAST_RUN_TIME = ?, LAST_RUN_STATUS = ?, RUN_COUNT = COALESCE(RUN_COUNT, 0) + 1, " //No I18N
                + "FAILURE_COUNT = COALESCE(FAILURE_COUNT, 0) + ? WHERE SCHEDULE_ID = ? AND TASK_ID = ?")) { //No I18N
            ps.setLong(1, System.currentTimeMillis());
            ps.setString(2, ok ? "SUCCESS" : "FAILURE"); //No I18N
            ps.setInt(3, ok ? 0 : 1);
            ps.setObject(4, scheduled.get("SCHEDULE_ID")); //No I18N
            ps.setObject(5, scheduled.get("TASK_ID")); //No I18N
            ps.executeUpdate();
        }
        if (Boolean.TRUE.equals(scheduled.getBoolean("AUDIT_FLAG"))) { //No I18N
            LOGGER.log(Level.INFO, "Audit: schedule {0} task {1} ran, {2}", new Object[] {scheduled.get("SCHEDULE_ID"), scheduled.get("TASK_ID"), ok ? "SUCCESS" : "FAILURE"}); //No I18N
        }
    }

    /**
     * Creates the task and runs it, in a transaction with the timeout when it is positive.
     */
    private static boolean execute(String className, TaskContext context, int transactionTimeout) {
        TransactionManager tm = DataAccess.getTransactionManager();
        try {
            Task task = (Task) Class.forName(className).getDeclaredConstructor().newInstance();
            if (transactionTimeout > 0) {
                tm.setTransactionTimeout(transactionTimeout);
                tm.begin();
            }
            task.executeTask(context);
            if (transactionTimeout > 0) {
                tm.commit();
            }
            return true;
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Task " + className + " failed", e); //No I18N
            try {
                if (transactionTimeout > 0 && tm.getTransaction() != null) {
                    tm.rollback();
                }
            } catch (Exception rollback) {
                LOGGER.log(Level.SEVERE, "Cannot roll back the task's transaction", rollback); //No I18N
            }
            return false;
        }
    }

    private void cancel(long instanceId) {
        ScheduledFuture<?> future = instances.remove(instanceId);
        if (future != null) {
            future.cancel(false);
        }
    }

    public void setTaskInputAdminStatus(long instanceId, int adminStatus) throws Exception {
        if (RelationalAPI.getInstance().executeUpdate("UPDATE Task_Input SET ADMIN_STATUS = ? WHERE INSTANCE_ID = ?", adminStatus, instanceId) == 0) { //No I18N
            throw new DataAccessException("No task instance " + instanceId); //No I18N
        }
    }

    /**
     * Sets the admin status of the scheduled task and of all its instances.
     */
    public void setScheduledTaskAdminStatus(String scheduleName, String taskName, int adminStatus) throws Exception {
        Row schedule = row("Schedule", "SCHEDULE_NAME", scheduleName); //No I18N
        Row task = row("TaskEngine_Task", "TASK_NAME", taskName); //No I18N
        if (schedule == null || task == null) {
            throw new DataAccessException("No schedule " + scheduleName + " or no task " + taskName); //No I18N
        }
        RelationalAPI.getInstance().executeUpdate("UPDATE Scheduled_Task SET ADMIN_STATUS = ? WHERE SCHEDULE_ID = ? AND TASK_ID = ?", //No I18N
                adminStatus, schedule.get("SCHEDULE_ID"), task.get("TASK_ID")); //No I18N
        RelationalAPI.getInstance().executeUpdate("UPDATE Task_Input SET ADMIN_STATUS = ? WHERE SCHEDULE_ID = ? AND TASK_ID = ?", //No I18N
                adminStatus, schedule.get("SCHEDULE_ID"), task.get("TASK_ID")); //No I18N
    }

    /**
     * Runs the task class once after the delay on the named pool: its input is a Task_Input row
     * holding the properties, and the audit row when one is given; a positive transaction timeout
     * runs it in a transaction.
     */
    public void executeAsynchronously(String className, long delay, Properties props, Row auditRow, int transactionTimeout, Object userObj, String poolName) throws Exception {
        WritableDataObject input = new WritableDataObject();
        Row inputRow = new Row("Task_Input"); //No I18N
        if (props != null) {
            for (String name : props.stringPropertyNames()) {
                inputRow.set(name, props.getProperty(name));
            }
        }
        input.addRow(inputRow);
        if (auditRow != null) {
            input.addRow(auditRow);
        }
        LOGGER.log(Level.INFO, "Running {0} once in {1} ms for {2}", new Object[] {className, delay, userObj}); //No I18N
        pool(poolName).schedule(() -> execute(className, new TaskContext(input), transactionTimeout), Math.max(delay, 0L), TimeUnit.MILLISECONDS);
    }
}
