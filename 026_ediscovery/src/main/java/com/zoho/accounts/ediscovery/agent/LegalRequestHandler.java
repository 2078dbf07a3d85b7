/*
 * Dispatches a legal request by subtype in two phases: handleRequest answers LOOKUP directly,
 * handles STOP, and submits any other subtype as a one-time job whose id is returned;
 * handleOneTimeJob later runs that job as a backup for EXPORT or a SAR export for SAR_EXPORT.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LegalRequestHandler extends AbstractRequestHandler {
	
	private static final Logger LOGGER = Logger.getLogger(LegalRequestHandler.class.getName());
	
	LegalRequestHandler(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) {
		super(handler, request);
	}
	
	@Override
	JSONObject handleRequest() throws Exception {
		EDUtil.LegalType legalType = (EDUtil.LegalType)request.getRequestSubType();
		switch(legalType) {
		case LOOKUP:
			return invokeLookupAndGetResponse();
		case STOP:
			handler.handleExportStop(request);
			return null;
		// Covers EXPORT, SAR_EXPORT and any other subtype; the response only carries the job_id.
		default:
			long jobID = handler.submitOneTimeJobForRequest(request);
			return new JSONObject().put("job_id", jobID);
		}
	}
	
protected JSONObject invokeLookupAndGetResponse() throws Exception {
	LOGGER.log(Level.INFO,"@@@ED_Agent : Lookup InputData : {0}", request.getExtraInfoAsJson());
	
	JSONObject result = handler.handleLegalLookup((LegalRequest)request);
	// A null lookup result is turned into an exception rather than an empty response.
	if(result == null) {
		throw new EDiscoveryException("invalid lookup response");
	}
	return result;
	}
	
	@Override
	void handleOneTimeJob() throws Exception{
		EDUtil.LegalType legalType = (EDUtil.LegalType)request.getRequestSubType();
		switch(legalType) {
		case EXPORT:
			handler.handleLegalBackup((LegalRequest)request);
			break;
		case SAR_EXPORT:
			handler.handleLegalSARExport((LegalRequest)request);
			break;
		// Other subtypes do nothing when run as a job.
		default:
			break;
		}
	}
}
