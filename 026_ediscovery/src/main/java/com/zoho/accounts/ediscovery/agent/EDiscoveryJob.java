package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.EDiscoveryRequestHandler;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;
import com.zoho.scheduler.RunnableJob;

/**
 * The one-time scheduler job that AbstractEDiscoveryHandler.addJob submits: it hands the job ID to
 * the service's registered handler, which rebuilds the request from the job's stored metadata.
 */
public class EDiscoveryJob implements RunnableJob {

	@Override
	public void run(long jobID) throws Exception {
		EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
		if (!(invoker instanceof AbstractEDiscoveryHandler)) {
			throw new EDiscoveryException("EDiscovery Implementation not found");//No I18N
		}
		((AbstractEDiscoveryHandler) invoker).executeJob(jobID);
	}
}
