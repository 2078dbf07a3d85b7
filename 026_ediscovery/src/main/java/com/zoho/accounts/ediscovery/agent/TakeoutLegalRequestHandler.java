/*
 * Routes a legal takeout request by sub type. LOOKUP returns lookup data, STOP stops the export
 * and returns null, and any other type submits a one-time job and returns its id. That job later
 * runs as a legal backup.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;

import java.util.logging.Logger;

import org.json.JSONObject;

public class TakeoutLegalRequestHandler extends LegalRequestHandler {
	
	private static final Logger LOGGER = Logger.getLogger(TakeoutLegalRequestHandler.class.getName());
	
	TakeoutLegalRequestHandler(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) {
		super(handler, request);
	}

	@Override
	JSONObject handleRequest() throws Exception {
		EDUtil.TakeoutType takeoutType = (EDUtil.TakeoutType)request.getRequestSubType();
		switch (takeoutType) {
			case LOOKUP: {
				return invokeLookupAndGetResponse();
			}
			case STOP: {
				handler.handleExportStop(request);
				return null;
			}
			default: {
				long jobID = handler.submitOneTimeJobForRequest(request);
				return new JSONObject().put("job_id", jobID);
			}
		}
	}

	@Override
	void handleOneTimeJob() throws Exception {
		handler.handleLegalBackup((LegalRequest)request);
	}
}
