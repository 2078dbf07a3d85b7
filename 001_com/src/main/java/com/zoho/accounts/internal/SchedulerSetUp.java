/*
 * Task-engine entry point that hands each scheduled run to the class named in the task's input
 * row, calling that class's run(long) by reflection with the schedule id.
 */
package com.zoho.accounts.internal;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerSetUp implements Task {
	
	private static final Logger LOGGER = Logger.getLogger(SchedulerSetUp.class.getName());
	/**
	 * Default run target, which only logs.
	 */
	public void run(long l) throws Exception {
		LOGGER.log(Level.WARNING,"Scheduler Setup...Run method called");
	}
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		
		LOGGER.log(Level.WARNING,"Scheduler Setup...ExecuteTask method called");

		try
		{
			// Instantiate the scheduled task's class and invoke its run(long) with the schedule id
			String className = taskContext.getTaskInputDO().getRow("TaskEngine_Task").getOriginalValue("CLASS_NAME").toString();
			
			Class[] paramLong = new Class[1];
			paramLong[0] = Long.TYPE;
			Class cls  = Class.forName(className);
			Object obj = cls.newInstance();
			// getDeclaredMethod finds only methods that the named class declares itself, so a
			// class that merely inherits run(long) fails here; the class also needs an accessible
			// no-argument constructor.
			Method method = cls.getDeclaredMethod("run", paramLong);
			method.invoke(obj, taskContext.getScheduleID());
			
		}
		catch(Exception e)
		{
			// Failures are logged and not rethrown, so no TaskExecutionException reaches the task
			// engine.
			LOGGER.log(Level.SEVERE,"Exception while Excecuting Task", e);
		}
	
	}

	public void stopTask() throws TaskExecutionException {
		LOGGER.log(Level.WARNING,"Scheduler Setup...StopTask method called");
	}
	
}
