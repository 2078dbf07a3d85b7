package com.adventnet.iam.filter;

/**
 * The handlers that the agent calls back on for an IAM action. An IAMActionHandler carries out
 * one such action for a service, as IAMHandler.handleDataSpace is asked to for the data space of
 * an org.
 */
public class IAMAgentCallbackHandlerProvider {

	public interface IAMActionHandler {
	}
}
