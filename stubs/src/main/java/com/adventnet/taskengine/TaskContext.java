/*
 * Stand-in for the application-server framework's task context (com.adventnet.taskengine), which
 * no registry serves: what a run of a scheduled task gets, its input rows (the task's
 * "TaskEngine_Task" row among them).
 */
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;

public class TaskContext {

    private final DataObject taskInputDO;

    public TaskContext(DataObject taskInputDO) {
        this.taskInputDO = taskInputDO;
    }

    public DataObject getTaskInputDO() {
        return taskInputDO;
    }
}
