/*
 * Routes DCM sub-types to the hooks of AbstractEDiscoveryHandler. handleRequest answers lookup,
 * stop and id-mapping at once. Any other sub-type gets a one-time job, and its ID comes back under
 * "job_id". When that job runs, handleOneTimeJob may first do re-initiate cleanup, then dispatches
 * on the sub-type. User org migration requests go to their own export and import hooks instead.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DCMRequestHandler extends AbstractRequestHandler {

	private static final Logger LOGGER = Logger.getLogger(DCMRequestHandler.class.getName());

	DCMRequestHandler(AbstractEDiscoveryHandler handler, EDiscoveryRequest request) {
		super(handler, request);
	}

	@Override
	protected String getUserSpaceID() throws Exception {
		String spaceID = super.getUserSpaceID();
		EDUtil.DCMType dcmType = (EDUtil.DCMType) request.getRequestSubType();
		if (dcmType.isImport()) {
			if (!EDUtil.isDataSpaceReserved(spaceID)) {
				handler.reserveDataSpace(request);
			}
		}
		return spaceID;
	}

	@Override
	EDiscoveryRequest checkAndLoadExistingRequestObjectFromFile() throws Exception {
		if(request.getInitiateType().isReInit()) {
			EDiscoveryRequest newRequest = request;
			EDiscoveryRequest oldRequest = super.checkAndLoadExistingRequestObjectFromFile();
			if(oldRequest.getJobID() == newRequest.getJobID()) {
				request = oldRequest;
			}
			else {
				LOGGER.log(Level.INFO,"DCM Initiating a new re-init request job, as job-id is different.");
				request = newRequest;
			}
			return request;
		}
		else {
			return super.checkAndLoadExistingRequestObjectFromFile();
		}
	}
	@Override
	JSONObject handleRequest() throws Exception {
		EDUtil.DCMType dcmType = (EDUtil.DCMType) request.getRequestSubType();
		switch (dcmType) {
		case LOOKUP:
			return handler.invokeLookupHandler(request);
		case STOP:
			handler.handleExportStop(request);
			return null;
		case ID_MAPPING:
			return handler.invokeIDMappingHandler(request);
		default:
			// For example, a job ID of 42 yields {"job_id":42}.
			long jobID = handler.submitOneTimeJobForRequest(request);
			return new JSONObject().put(AbstractRequestHandler.JOB_ID_KEY, jobID);
		}
	}

	@Override
	public void handleOneTimeJob() throws Exception {
		EDUtil.DCMType dcmType = (EDUtil.DCMType) request.getRequestSubType();
		EDUtil.InitiateType initType = request.getInitiateType();
		// Cleanup is skipped on a restarted run, so a job resumed after a schedule reset does not
		// wipe the work it already did.
		if (initType.isReInit() && !request.isRestarted()) {
			handleReinitiate(dcmType);
		}
		// Only EXPORT and IMPORT mean anything here; the main switch is skipped entirely.
		if(request.isUserOrgMigrationRequest()) {
			handleUserOrgMigrationRequest(dcmType);
			return;
		}
		switch (dcmType) {
		case EXPORT:
			handler.handleDcmExport(request);
			break;
		case DELTA_EXPORT:
			handler.handleDcmDeltaExport(request);
			break;
		case IMPORT:
			handler.handleDcmImport(request);
			break;
		case DELTA_IMPORT:
			handler.handleDcmDeltaImport(request);
			break;
		case IMPORT_CALLBACK:
			handler.handleDcmImportCallback(request);
			break;
		case SRC_CALLBACK:
			handler.handleDcmSrcCallback(request);
			break;
		case DEST_CALLACK:
			handler.handleDcmDestCallback(request);
			break;
		case SRC_CLEANUP:
			handler.handleDcmSourceCleanup(request);
			break;
		case DEST_CLEANUP:
			handler.handleDcmDestinationRevert(request);
			break;
		// LOOKUP, STOP and ID_MAPPING never reach a job, so they fall through and do nothing.
		default:
			break;
		}
	}
	private void handleUserOrgMigrationRequest(EDUtil.DCMType dcmType) throws Exception {
		
		switch (dcmType) {
		case EXPORT:
			handler.handleUserOrgTransferExport(request);
			break;
			
		case IMPORT:
			handler.handleUserOrgTransferImport(request);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Runs the export or import re-initiate handler for the request.
	 * @param dcmType DCM operation type of the request
	 * @throws Exception Exception
	 */
	public void handleReinitiate(EDUtil.DCMType dcmType) throws Exception {
		LOGGER.log(Level.INFO,"@@@ED_Agent invoked handle reinitiate for ZID:{0}",request.getZid());
		// By default, export re-init deletes the files already uploaded, while import re-init is
		// left to the subclass. Other sub-types do nothing.
		if (dcmType.isExport()) {
			handler.handleExportReinitite(request);
		} else if (dcmType.isImport()) {
			handler.handleImportReInitiate(request);
		}
	}

}
