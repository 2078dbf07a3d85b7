/*
 * Adapts the task engine's Task interface to scheduled jobs chosen by class name. executeTask
 * reads CLASS_NAME from the task input row and builds that class through its no-argument
 * constructor. It then calls run(long) with the schedule id. run clears the task thread-local
 * state before and after the overridable execute, logs any failure as severe and rethrows it.
 * executeTask catches that rethrown failure and only logs it, so the engine never sees a job
 * failure.
 */
package com.zoho.accounts.internal;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.resource.task.TaskRunnable;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerSetUp implements Task
{

    private static final Logger LOGGER = Logger.getLogger(SchedulerSetUp.class.getName());


    /**
     * The default body only logs. Subclasses put the real job here and get the thread-local
     * clearing from run.
     */
    protected void execute(long scheduleId) throws Exception {


        LOGGER.log(Level.WARNING, "Scheduler Setup...Run method called");
    }

    public final void run(long scheduleId) throws Exception
    {

        try {
        TaskRunnable.clearThreadLocal();
        execute(scheduleId);
        }
            catch(Throwable e) {
                        LOGGER.log(Level.SEVERE,"Exception :",e);
                        throw e;
        }finally {
        TaskRunnable.clearThreadLocal();
            }

    }

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {


        LOGGER.log(Level.WARNING, "Scheduler Setup...ExecuteTask method called");
        try
        {
            // Instantiate the configured task class and invoke its run(long) with the schedule id
            String className = taskContext.getTaskInputDO().getRow("TaskEngine_Task").getOriginalValue("CLASS_NAME").toString();
            Class[] paramLong = new Class[1];
            paramLong[0] = Long.TYPE;
            Class<?> cls = Class.forName(className);
            Object obj = cls.newInstance();
            // run is looked up on this class, so the final wrapper is what gets invoked. If the
            // loaded class is not a subclass of this one, invoke throws, and the catch below only
            // logs it.
            Method method = SchedulerSetUp.class.getDeclaredMethod("run", paramLong);
            method.invoke(obj, taskContext.getScheduleID());
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while Excecuting Task",e);
        }

    }

    @Override
    public void stopTask() throws TaskExecutionException {


        LOGGER.log(Level.WARNING, "Scheduler Setup...StopTask method called");
    }
}
