/*
 * Picks a per-type request handler that carries one request and the owning
 * AbstractEDiscoveryHandler, whose hook methods it calls. handleRequest serves the HTTP call, and
 * handleOneTimeJob runs later inside the scheduled job. The request field can be swapped for a
 * copy stored by an earlier run.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class AbstractRequestHandler {

	private static final Logger LOGGER = Logger.getLogger(AbstractRequestHandler.class.getName());

	public static final String JOB_ID_KEY = "job_id";
	protected EDiscoveryRequest request;
	protected AbstractEDiscoveryHandler handler;

	AbstractRequestHandler(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) {
		this.request = request;
		this.handler = handler;
	}

	protected String getUserSpaceID() throws Exception {
		return handler.getUserSpaceID(request);
	}

	abstract JSONObject handleRequest() throws Exception;

	abstract void handleOneTimeJob() throws Exception;

	/**
	 * TAKEOUT is split again by the request's runtime class. Any other type throws, which handle
	 * reports as failure JSON and validateRequest treats as false.
	 */
	public static AbstractRequestHandler getInstance(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) throws EDiscoveryException {

		switch (request.getRequestType()) {
		case DCM:
			return new DCMRequestHandler(handler, request);

		case LEGAL:
			return new LegalRequestHandler(handler, request);

		case TAKEOUT:
			if (request instanceof TakeoutLegalRequest) {
				return new TakeoutLegalRequestHandler(handler, request);
			} else {
				return new TakeoutRequestHandler(handler, request);
			}
		default:
			throw new EDiscoveryException("unsupported request type:" + request.getRequestType());
		}
	}

	/**
	 * If a meta file exists, the stored request replaces the field and is marked restarted. The
	 * thread then sleeps 60 seconds, ignoring any interruption. Callers must use the returned
	 * object, because it may differ from the one they passed in.
	 */
	EDiscoveryRequest checkAndLoadExistingRequestObjectFromFile() throws Exception {
		if (request.isMetaFileExists()) {
			EDiscoveryRequest existingRequestObj = EDiscoveryRequest.readRequestDataFromFile(request);
			existingRequestObj.setRestarted();
			LOGGER.log(Level.INFO, "@@@ED_Agent Using existing request file due to schedule restart for RequestID:{0}", existingRequestObj.getRequestID());
			request = existingRequestObj;
			try	{
				Thread.sleep(60 * 1000);
			} catch (Exception e) {// No need to handle
			}
		}
		return request;
	}
}
