package com.zoho.scheduler;

/**
 * The task engine server as a whole, called remotely.
 */
public interface IServer {

	/**
	 * Moves the schedules of the servers that can no longer run them to those that can.
	 */
	public void handleSchedulerUnavailablity() throws Exception;
}
