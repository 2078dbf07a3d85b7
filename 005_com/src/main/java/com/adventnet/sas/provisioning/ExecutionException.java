package com.adventnet.sas.provisioning;

/**
 * A command run on a server of the grid failed: it could not be run, or it ended with an error.
 */
public class ExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExecutionException(String message) {
		super(message);
	}

	public ExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
