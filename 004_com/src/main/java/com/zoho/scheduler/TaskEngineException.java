package com.zoho.scheduler;

/**
 * What the task engine server answers when it cannot do what was asked, such as fetching a
 * repetition or a job that it does not hold.
 */
public class TaskEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskEngineException(String message) {
		super(message);
	}
}
