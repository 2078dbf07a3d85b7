/*
 * Stand-in for the application-server framework's task contract (com.adventnet.taskengine), which
 * no registry serves: a scheduled task that the task engine runs with its context and can stop.
 */
package com.adventnet.taskengine;

public interface Task {

    void executeTask(TaskContext taskContext) throws TaskExecutionException;

    void stopTask() throws TaskExecutionException;
}
