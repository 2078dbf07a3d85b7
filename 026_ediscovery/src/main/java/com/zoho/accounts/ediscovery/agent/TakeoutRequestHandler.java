/*
 * Dispatches a takeout request by sub type. LOOKUP answers at once with the handler's lookup
 * result, STOP asks the handler to stop the export and returns null, and every other sub type is
 * queued as a one-time job whose id is returned. When that job runs, handleOneTimeJob sends
 * personal exports to the personal takeout path and full or org-user exports to the general
 * takeout path.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TakeoutRequestHandler extends AbstractRequestHandler {
	
	public static final Logger LOGGER = Logger.getLogger(TakeoutRequestHandler.class.getName());

	TakeoutRequestHandler(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) {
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
	
	private JSONObject invokeLookupAndGetResponse() throws Exception {
		LOGGER.log(Level.INFO, "@@@ED_Agent : Lookup InputData : {0}", request.getExtraInfoAsJson());
		JSONObject resObj = handler.handleTakeOutLookup((TakeoutRequest)request);
		// A null lookup result becomes an EDiscoveryException rather than an empty response.
		if(resObj != null) {
			return resObj;
		}
		throw new EDiscoveryException("invalid lookup response");
	}

	@Override
	void handleOneTimeJob() throws Exception {
		EDUtil.TakeoutType takeoutType = (EDUtil.TakeoutType)request.getRequestSubType();
		TakeoutRequest takeoutRequest = (TakeoutRequest)request;
		switch (takeoutType) {
			case PERSONAL_EXPORT: {
				// hasEmail is tested first, so the map is loaded and counted only while it is
				// still null or empty. More than one entry then rejects the personal export.
				if(!takeoutRequest.hasEmail() && takeoutRequest.getZuidVsEmail().size() > 1) {
					throw new EDiscoveryException("zuids missing or more than one for personal export");
				}
				handler.handlePersonalTakeout(takeoutRequest);
				break;
			}
			case FULL_EXPORT: case ORG_USERS_EXPORT: {
				handler.handleTakeout(takeoutRequest);
				break;
			}
			// Any other sub type does no work here.
			default:
				break;
		}
	}

}
