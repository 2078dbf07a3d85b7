/*
 * Creates and drives task-engine schedules by writing rows into the Schedule, Periodic, Calendar,
 * TaskEngine_Task, Scheduled_Task and ScheduledTask_Retry tables and handing work to the Scheduler
 * bean. A caller first creates a schedule (periodic or calendar) and a task, each of which returns
 * its generated ID. It then calls a startScheduledTask overload with those IDs or names, which can
 * also store audit and retry settings for the pair, and receives an instance ID. updateTaskStatus
 * later enables or disables that instance, or every instance of a schedule and task pair.
 * scheduleOneTimeJob bypasses the tables and hands a class straight to the Scheduler's
 * asynchronous execution. The Persistence and Scheduler beans are looked up on each call; the
 * class holds no mutable state.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.iam.internal.Util;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.ScheduleRetryHandler;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.internal.DefaultScheduleRetryHandler;
import com.zoho.accounts.onprem.AccountsOnpremiseConstants.RepeatFrequency;
import com.zoho.accounts.onprem.AccountsOnpremiseConstants.UnitOfTime;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerUtil {

	private static final Logger LOGGER = Logger.getLogger(SchedulerUtil.class.getName());

	private static final String SCHEDULE_CONFIG_TEMPLATE = "iam.scheduler.%s.enabled";

	/**
	 * Checks the dates only when an end date is given; a start date alone is never checked. An end
	 * date one hour ago is rejected as past, and a start date a day after a future end date is
	 * rejected as an inverted range.
	 */
	private static void validateStartAndEndDate(Timestamp startDate, Timestamp endDate) throws Exception {
		if (Util.isValid(endDate)) {
			if (endDate.before(new Timestamp(System.currentTimeMillis()))) {
				throw new Exception("The end date specified is in the past. Please provide end date in future");
			} else if (Util.isValid(startDate) && startDate.after(endDate)) {
				throw new Exception("The start date specified is after the end date. Please provide valid time range");
			}
		}
	}

	/**
	 * Builds one Schedule row and one Periodic row and adds them together in a single DataObject.
	 * The generated schedule ID is returned so it can be passed to startScheduledTask.
	 */
	public static long addPeriodicSchedule(String scheduleName, long timePeriod, UnitOfTime unitOfTime,
			Timestamp startDate, Timestamp endDate, boolean executeImmediately) throws Exception {
		LOGGER.log(Level.INFO, "Going to create Periodic Schedule - {0}", scheduleName);
		try {
			if (!Util.isValid(scheduleName)) {
				throw new Exception("Schedule name cannot be null or empty");
			} else if (!Util.isValid(unitOfTime)) {
				throw new Exception("Provide valid unit of time - " + Arrays.toString(UnitOfTime.values()));
			}
			validateStartAndEndDate(startDate, endDate);
			Persistence p = (Persistence) BeanUtil.lookup("Persistence");
			DataObject data = p.constructDataObject();
			Row scheduleRow = new Row("Schedule");
			scheduleRow.set(2, scheduleName);
			// Uses the row holding only the name as the lookup, so a second schedule with the same
			// name is refused before anything is written.
			if (!DataAccess.get("Schedule", scheduleRow).isEmpty()) {
				throw new Exception("A schedule with the given name already exists");
			}
			Row periodicRow = new Row("Periodic");
			// Copies column 1 of the schedule row into the periodic row so both rows carry the
			// same key. After the add, column 1 of the schedule row is read back as the returned
			// schedule ID.
			periodicRow.set(1, scheduleRow.get(1));
			periodicRow.set("TIME_PERIOD", timePeriod);
			// Stores the enum constant's name in lower case rather than its ordinal, so renaming a
			// constant changes the stored value.
			periodicRow.set(5, unitOfTime.name().toLowerCase());
			periodicRow.set(6, executeImmediately);
			if (Util.isValid(startDate)) {
				periodicRow.set(2, startDate);
			}
			if (Util.isValid(endDate)) {
				periodicRow.set(3, endDate);
			}
			data.addRow(scheduleRow);
			data.addRow(periodicRow);
			p.add(data);
			long scheduleId = data.getRow("Schedule").getLong(1);
			LOGGER.log(Level.INFO, "Periodic Schedule created successfully - {0} : {1}",
					new Object[] { scheduleName, scheduleId });
			return scheduleId;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred when creating periodic schedule", e);
			throw e;
		}
	}

	/**
	 * Follows the same steps as addPeriodicSchedule, but with a Calendar row whose day, date,
	 * month and year fields are optional.
	 */
	public static long addCalendarSchedule(String scheduleName, RepeatFrequency repeatFrequency, UnitOfTime unitOfTime,
			int timeOfDay, int dayOfWeek, int dateOfMonth, int monthOfYear, int yearOfDecade, int skipFrequency,
			Timestamp startDate, Timestamp endDate) throws Exception {
		LOGGER.log(Level.INFO, "Going to create Calendar Schedule - {0}", scheduleName);
		try {
			if (!Util.isValid(scheduleName)) {
				throw new Exception("Schedule name cannot be null or empty");
			} else if (!Util.isValid(repeatFrequency)) {
				throw new Exception("Provide valid repeat frequency - " + Arrays.toString(RepeatFrequency.values()));
			} else if (!Util.isValid(unitOfTime)) {
				throw new Exception("Provide valid unit of time - " + Arrays.toString(UnitOfTime.values()));
			}
			validateStartAndEndDate(startDate, endDate);
			Persistence p = (Persistence) BeanUtil.lookup("Persistence");
			DataObject data = p.constructDataObject();
			Row scheduleRow = new Row("Schedule");
			scheduleRow.set(2, scheduleName);
			if (!DataAccess.get("Schedule", scheduleRow).isEmpty()) {
				throw new Exception("A schedule with the given name already exists");
			}
			Row calendarRow = new Row("Calendar");
			calendarRow.set(1, scheduleRow.get(1));
			calendarRow.set(2, repeatFrequency.name().toLowerCase());
			calendarRow.set(3, timeOfDay);
			calendarRow.set(4, unitOfTime.name().toLowerCase());
			// A value of -1 leaves the column unset. For example, dayOfWeek 2 with dateOfMonth,
			// monthOfYear and yearOfDecade all -1 sets only column 5 among the four optional
			// fields; any other negative number would be stored as given.
			if (dayOfWeek != -1) {
				calendarRow.set(5, dayOfWeek);
			}
			if (dateOfMonth != -1) {
				calendarRow.set(7, dateOfMonth);
			}
			if (monthOfYear != -1) {
				calendarRow.set(8, monthOfYear);
			}
			if (yearOfDecade != -1) {
				calendarRow.set(9, yearOfDecade);
			}
			if (Util.isValid(startDate)) {
				// In this table the start date goes into column 15 and the end date into column
				// 14, the reverse of their order in the parameter list.
				calendarRow.set(15, startDate);
			}
			if (Util.isValid(endDate)) {
				calendarRow.set(14, endDate);
			}
			data.addRow(scheduleRow);
			data.addRow(calendarRow);
			p.add(data);
			long scheduleId = data.getFirstRow("Schedule").getLong(1);
			LOGGER.log(Level.INFO, "Calendar Schedule created successfully : {0} - {1}",
					new Object[] { scheduleName, scheduleId });
			return scheduleId;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred when creating calendar schedule", e);
			throw e;
		}
	}

	/**
	 * Registers a task class under a unique name and returns the generated task ID. That ID and
	 * the name are what the startScheduledTask overloads resolve.
	 */
	public static long addTask(String taskName, String className) throws Exception {
		LOGGER.log(Level.INFO, "Going to create Task - {0}", taskName);
		try {
			if (!Util.isValid(taskName) || !Util.isValid(className)) {
				throw new Exception("Task name and Class name cannot be null or empty");
			} else if (!Task.class.isAssignableFrom(Class.forName(className))) {
				throw new Exception(
						"The given class " + className + " does not implement " + Task.class.getName() + " interface");
			}
			Persistence p = (Persistence) BeanUtil.lookup("Persistence");
			DataObject data = p.constructDataObject();
			Row taskengineRow = new Row("TaskEngine_Task");
			taskengineRow.set(2, taskName);
			if (!DataAccess.get("TaskEngine_Task", taskengineRow).isEmpty()) {
				throw new Exception("A task with the given name already exists");
			}
			// The class name is set only after the duplicate check, so that lookup matches on the
			// task name alone.
			taskengineRow.set(3, className);
			data.addRow(taskengineRow);
			p.add(data);
			long taskId = data.getFirstRow("TaskEngine_Task").getLong(1);
			LOGGER.log(Level.INFO, "Task created successfully : {0} - {1}", new Object[] { taskName, taskId });
			return taskId;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred when creating task", e);
			throw e;
		}
	}

	/**
	 * Writes the Scheduled_Task and ScheduledTask_Retry rows for one schedule and task pair. It
	 * runs only from the configuring path of startScheduledTask, before the Scheduler is asked to
	 * schedule the task.
	 */
	private static void configureAuditAndRetryHandler(long scheduleId, long taskId, boolean enableAudit,
			String retryHandlerClassName, int retryCount, long retryTimePeriod, UnitOfTime retryUnitOfTime,
			int retryFactor) throws Exception {
		LOGGER.log(Level.INFO, "Configuring Audit flag and Retry Handler for Schedule {0} and Task {1}",
				new Object[] { scheduleId, taskId });
		if (Util.isValid(retryHandlerClassName) && !ScheduleRetryHandler.class
				.isAssignableFrom(Class.forName(retryHandlerClassName))) {
			throw new Exception("The given class " + retryHandlerClassName + " does not implement "
					+ ScheduleRetryHandler.class.getName() + " interface");
		} else if (retryCount < 0 || retryTimePeriod < 0L || retryFactor < 0) {
			throw new Exception("The retry count, timeperiod and retry factor cannot have negative values");
		} else if (!Util.isValid(retryUnitOfTime)) {
			throw new Exception("Provide valid retry unit of time - " + Arrays.toString(UnitOfTime.values()));
		}
		Row scheduleRow = new Row("Schedule");
		scheduleRow.set(1, scheduleId);
		DataObject retrievedData = DataAccess.get("Schedule", scheduleRow);
		if (retrievedData.isEmpty()) {
			throw new Exception("Schedule does not exists for the given Schedule ID");
		}
		Row taskEngineTaskRow = new Row("TaskEngine_Task");
		taskEngineTaskRow.set(1, taskId);
		retrievedData = DataAccess.get("TaskEngine_Task", taskEngineTaskRow);
		if (retrievedData.isEmpty()) {
			throw new Exception("Task does not exists for the given Task ID");
		}
		Persistence p = (Persistence) BeanUtil.lookup("Persistence");
		DataObject data = p.constructDataObject();
		Row scheduledTaskRow = new Row("Scheduled_Task");
		scheduledTaskRow.set(1, scheduleId);
		scheduledTaskRow.set(2, taskId);
		// Only one configuration per schedule and task pair is allowed, so a second configuring
		// call for the same pair throws. The instance-only overloads skip this method and can be
		// called instead.
		if (!DataAccess.get("Scheduled_Task", scheduledTaskRow).isEmpty()) {
			throw new Exception("Audit and Retry Handler Configurations are already present for Schedule " + scheduleId
					+ " & Task - " + taskId);
		}
		scheduledTaskRow.set(6, enableAudit);
		// When no handler class is given, DefaultScheduleRetryHandler is stored, so column 11 is
		// never left empty.
		scheduledTaskRow.set(11, Util.isValid(retryHandlerClassName) ? retryHandlerClassName
				: DefaultScheduleRetryHandler.class.getName());
		Row scheduledTaskRetryRow = new Row("ScheduledTask_Retry");
		scheduledTaskRetryRow.set(1, scheduleId);
		scheduledTaskRetryRow.set(2, taskId);
		scheduledTaskRetryRow.set(3, retryCount);
		scheduledTaskRetryRow.set(4, retryTimePeriod);
		scheduledTaskRetryRow.set(6, retryFactor);
		scheduledTaskRetryRow.set(5, retryUnitOfTime.name().toLowerCase());
		data.addRow(scheduledTaskRow);
		data.addRow(scheduledTaskRetryRow);
		// Both configuration rows are added in one DataObject through DataAccess.add.
		DataAccess.add(data);
		LOGGER.log(Level.INFO, "Added audit and retry handler configurations");
	}

	/**
	 * Resolves the schedule name and task name from their IDs, then passes names and IDs together
	 * to the shared overload. The Scheduler call there takes names.
	 */
	private static long startScheduledTask(long scheduleId, long taskId, boolean startOnlyInstance, boolean enableAudit,
			String retryHandlerClassName, int retryCount, long retryTimePeriod, UnitOfTime retryUnitOfTime,
			int retryFactor) throws Exception {
		LOGGER.log(Level.INFO, "Going to {0}start instance for Schedule {1} and Task {2}",
				new Object[] { startOnlyInstance ? "" : "create and ", scheduleId, taskId });
		try {
			Row scheduleRow = new Row("Schedule");
			scheduleRow.set(1, scheduleId);
			DataObject retrievedData = DataAccess.get("Schedule", scheduleRow);
			if (retrievedData.isEmpty()) {
				throw new Exception("Schedule does not exists for the given Schedule ID");
			}
			String scheduleName = retrievedData.getRow("Schedule").getString(2);
			Row taskEngineTaskRow = new Row("TaskEngine_Task");
			taskEngineTaskRow.set(1, taskId);
			retrievedData = DataAccess.get("TaskEngine_Task", taskEngineTaskRow);
			if (retrievedData.isEmpty()) {
				throw new Exception("Task does not exists for the given Task ID");
			}
			String taskName = retrievedData.getFirstRow("TaskEngine_Task").getString(2);
			return startScheduledTask(scheduleName, taskName, startOnlyInstance, enableAudit, retryHandlerClassName,
					retryCount, retryTimePeriod, retryUnitOfTime, retryFactor, scheduleId, taskId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred when starting scheduled task", e);
			throw e;
		}
	}

	/**
	 * The mirror of the ID-based overload: it looks up the two IDs by name, and the configuration
	 * step needs those IDs for its key columns.
	 */
	private static long startScheduledTask(String scheduleName, String taskName, boolean startOnlyInstance,
			boolean enableAudit, String retryHandlerClassName, int retryCount, long retryTimePeriod,
			UnitOfTime retryUnitOfTime, int retryFactor) throws Exception {
		LOGGER.log(Level.INFO, "Going to {0}start instance for Schedule {1} and Task {2}",
				new Object[] { startOnlyInstance ? "" : "create and ", scheduleName, taskName });
		try {
			Row scheduleRow = new Row("Schedule");
			scheduleRow.set(2, scheduleName);
			DataObject retrievedData = DataAccess.get("Schedule", scheduleRow);
			if (retrievedData.isEmpty()) {
				throw new Exception("Schedule does not exists for the given Schedule ID");
			}
			long scheduleId = retrievedData.getRow("Schedule").getLong(1);
			Row taskEngineTaskRow = new Row("TaskEngine_Task");
			taskEngineTaskRow.set(2, taskName);
			retrievedData = DataAccess.get("TaskEngine_Task", taskEngineTaskRow);
			if (retrievedData.isEmpty()) {
				throw new Exception("Task does not exists for the given Task ID");
			}
			long taskId = retrievedData.getFirstRow("TaskEngine_Task").getLong(1);
			return startScheduledTask(scheduleName, taskName, startOnlyInstance, enableAudit, retryHandlerClassName,
					retryCount, retryTimePeriod, retryUnitOfTime, retryFactor, scheduleId, taskId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred when starting scheduled task", e);
			throw e;
		}
	}

	/**
	 * The shared final step. When startOnlyInstance is false, the audit and retry rows are written
	 * first, so a configuration failure stops the task before anything is scheduled.
	 */
	private static long startScheduledTask(String scheduleName, String taskName, boolean startOnlyInstance,
			boolean enableAudit, String retryHandlerClassName, int retryCount, long retryTimePeriod,
			UnitOfTime retryUnitOfTime, int retryFactor, long scheduleId, long taskId) throws Exception {
		if (!startOnlyInstance) {
			configureAuditAndRetryHandler(scheduleId, taskId, enableAudit, retryHandlerClassName, retryCount,
					retryTimePeriod, retryUnitOfTime, retryFactor);
		}
		Persistence p = (Persistence) BeanUtil.lookup("Persistence");
		Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
		DataObject taskInputDO = p.constructDataObject();
		Row taskInputRow = new Row("Task_Input");
		// Passes a Task_Input DataObject holding one new row, and keeps the DataObject that
		// scheduleTask returns in its place.
		taskInputDO.addRow(taskInputRow);
		taskInputDO = scheduler.scheduleTask(scheduleName, taskName, taskInputDO);
		// The instance ID comes from column 1 of the Task_Input row that the Scheduler returns.
		// The updateTaskStatus(long, boolean) overload takes this value.
		long instanceId = taskInputDO.getFirstRow("Task_Input").getLong(1);
		LOGGER.log(Level.INFO, "{0}Started a new scheduled task instance - {1}",
				new Object[] { startOnlyInstance ? "" : "Created and ", instanceId });
		return instanceId;
	}

	/**
	 * The public configuring entry by IDs; it fails if the pair was configured before.
	 */
	public static long startScheduledTask(long scheduleId, long taskId, boolean enableAudit,
			String retryHandlerClassName, int retryCount, long retryTimePeriod, UnitOfTime retryUnitOfTime,
			int retryFactor) throws Exception {
		return startScheduledTask(scheduleId, taskId, false, enableAudit, retryHandlerClassName, retryCount,
				retryTimePeriod, retryUnitOfTime, retryFactor);
	}

	public static long startScheduledTask(String scheduleName, String taskName, boolean enableAudit,
			String retryHandlerClassName, int retryCount, long retryTimePeriod, UnitOfTime retryUnitOfTime,
			int retryFactor) throws Exception {
		return startScheduledTask(scheduleName, taskName, false, enableAudit, retryHandlerClassName, retryCount,
				retryTimePeriod, retryUnitOfTime, retryFactor);
	}

	/**
	 * Starts an instance without writing audit or retry rows. The placeholder -1 and null
	 * arguments are never validated, because configureAuditAndRetryHandler is skipped.
	 */
	public static long startScheduledTask(long scheduleId, long taskId) throws Exception {
		return startScheduledTask(scheduleId, taskId, true, false, null, -1, -1L, null, -1);
	}

	public static long startScheduledTask(String scheduleName, String taskName) throws Exception {
		return startScheduledTask(scheduleName, taskName, true, false, null, -1, -1L, null, -1);
	}

	/**
	 * Uses one name as both the schedule name and the task name, so a schedule and a task must
	 * both have been created under that same name.
	 */
	public static long startScheduledTask(String schedulerName, boolean enableAudit, String retryHandlerClassName,
			int retryCount, long retryTimePeriod, UnitOfTime retryUnitOfTime, int retryFactor) throws Exception {
		return startScheduledTask(schedulerName, schedulerName, false, enableAudit, retryHandlerClassName, retryCount,
				retryTimePeriod, retryUnitOfTime, retryFactor);
	}

	public static long startScheduledTask(String schedulerName) throws Exception {
		return startScheduledTask(schedulerName, schedulerName);
	}

	/**
	 * Changes the admin status of one instance, identified by the ID that startScheduledTask
	 * returns.
	 */
	public static void updateTaskStatus(long instanceId, boolean enable) throws Exception {
		LOGGER.log(Level.INFO, "Going to update the state of Instance {0} to {1}",
				new Object[] { instanceId, enable ? "ENABLE" : "DISABLE" });
		try {
			Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
			// admin status: 3 enables, 4 disables
			int adminStatus = enable ? 3 : 4;
			scheduler.setTaskInputAdminStatus(instanceId, adminStatus);
			LOGGER.log(Level.INFO, "{0} the given instance", enable ? "Enabled" : "Disabled");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred while updating status", e);
			throw e;
		}
	}

	/**
	 * Changes the admin status through the schedule and task names rather than a single instance
	 * ID.
	 */
	public static void updateTaskStatus(String scheduleName, String taskName, boolean enable) throws Exception {
		LOGGER.log(Level.INFO, "Going to update the state of All instance of  Schedule {0} and Task {1} to {2}",
				new Object[] { scheduleName, taskName, enable ? "ENABLE" : "DISABLE" });
		try {
			Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
			// admin status: 3 enables, 4 disables
			int adminStatus = enable ? 3 : 4;
			scheduler.setScheduledTaskAdminStatus(scheduleName, taskName, adminStatus);
			LOGGER.log(Level.INFO, "{0} all the instances of the given scheduler", enable ? "Enabled" : "Disabled");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred while updating status", e);
			throw e;
		}
	}

	/**
	 * Uses one name for both the schedule and the task, matching the single-name
	 * startScheduledTask overloads.
	 */
	public static void updateTaskStatus(String schedulerName, boolean enable) throws Exception {
		updateTaskStatus(schedulerName, schedulerName, enable);
	}

	/**
	 * Validates the class as a Task and passes every argument straight to the Scheduler's
	 * asynchronous execution; no schedule or task rows are written. The log reads the delay in
	 * milliseconds.
	 */
	public static void scheduleOneTimeJob(String className, long delay, Properties props, Row auditRow,
			int transactionTimeout, Object userObj, String poolName) throws Exception {
		LOGGER.log(Level.INFO, "Going to create a one time job using asynchronous schedule with the class {0}",
				className);
		// A null or invalid pool name falls back to asynchThreadPool before validation. The
		// shorter overloads rely on this by passing null.
		if (!Util.isValid(poolName)) {
			poolName = "asynchThreadPool";
		}
		try {
			if (!Util.isValid(className)) {
				throw new Exception("Class name cannot be null or empty");
			} else if (!Task.class.isAssignableFrom(Class.forName(className))) {
				throw new Exception(
						"The given class " + className + " does not implement " + Task.class.getName() + " interface");
			}
			Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
			scheduler.executeAsynchronously(className, delay, props, auditRow, transactionTimeout, userObj, poolName);
			LOGGER.log(Level.INFO, "Scheduled one time job which will run after {0} ms", delay);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An exception occurred while creating one time job", e);
			throw e;
		}
	}

	public static void scheduleOneTimeJob(String className, long delay, Properties props, Row auditRow,
			int transactionTimeout, Object userObj) throws Exception {
		// Passes null for the pool, so the default pool is used.
		scheduleOneTimeJob(className, delay, props, auditRow, transactionTimeout, userObj, null);
	}

	public static void scheduleOneTimeJob(String className, long delay) throws Exception {
		// Runs the class after the delay with no properties, audit row or user object, a
		// transaction timeout of -1 and the default pool.
		scheduleOneTimeJob(className, delay, null, null, -1, null);
	}

}
