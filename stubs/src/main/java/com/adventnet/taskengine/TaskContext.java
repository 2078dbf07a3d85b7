/*
 * Stand-in for the application-server framework's task context (com.adventnet.taskengine), which
 * no registry serves: what a run of a scheduled task gets, its input rows (the task's
 * "TaskEngine_Task" row among them), the id of its instance (its Task_Input row) and of its schedule.
 */
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;

public class TaskContext {

    private final DataObject taskInputDO;
    private final long id;
    private final long scheduleId;

    public TaskContext(DataObject taskInputDO) {
        this(-1L, -1L, taskInputDO);
    }

    public TaskContext(long id, long scheduleId, DataObject taskInputDO) {
        this.id = id;
        this.scheduleId = scheduleId;
        this.taskInputDO = taskInputDO;
    }

    /**
     * The id of the task's instance (-1 for a run that no schedule started).
     */
    public long getID() {
        return id;
    }

    public long getScheduleID() {
        return scheduleId;
    }

    public DataObject getTaskInputDO() {
        return taskInputDO;
    }
}
