/*
 * Stand-in for the application-server framework's task failure (com.adventnet.taskengine), which
 * no registry serves.
 */
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
