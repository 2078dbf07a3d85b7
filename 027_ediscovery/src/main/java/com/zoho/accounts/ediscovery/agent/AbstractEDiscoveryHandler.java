/*
 * Receives e-discovery requests over HTTP whose URI matches EDISCOVERY_URI_PATTERN, picks the
 * AbstractRequestHandler for each one, and writes a JSON status back. Long-running work is
 * deferred: submitOneTimeJobForRequest stores the request as JSON under a job ID and schedules a
 * one-time EDiscoveryJob, and executeJob later rebuilds the request from that JSON, runs the
 * handler's job step, marks the request completed and sends a success or failure callback. Lookup
 * and ID-mapping calls are answered within the same request through invokeLookupHandler and
 * invokeIDMappingHandler. The protected handle* methods are per-type hooks, and many throw
 * UnsupportedOperationException until a subclass overrides them. The get*Instance and
 * loadFileStore methods are factories that subclasses can replace. An extra-info flag "clear-conf"
 * clears the shared agent configuration before a request or job is processed.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.EDiscoveryRequestHandler;
import com.zoho.accounts.ediscovery.agent.dcmigration.DCMigrationUtil;
import com.zoho.accounts.ediscovery.agent.dcmigration.DefaultDCExporter;
import com.zoho.accounts.ediscovery.agent.dcmigration.DefaultDCImporter;
import com.zoho.accounts.ediscovery.agent.dcmigration.IDRetainingDCImporter;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;
import com.zoho.scheduler.JobScheduler;
import com.zoho.scheduler.OneTimeJob;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class handles requests received from the EDiscovery Server in Agent.
 * JOB ID will be generated for each request, and a one time job is scheduled for each request.
 * Execution section is handled by the EDiscoveryJob class.
 * Handler methods are provided for each request type. Each method will handle separate phases of the DCM-Handover process.
 * Request status is updated throughout the process and callbacks are initiated to the EDiscovery server.
 * The lookup and IdMapping handlers are specialized API handlers processed synchronously.
**/
public abstract class AbstractEDiscoveryHandler extends EDiscoveryRequestHandler {

	private static final Logger LOGGER=Logger.getLogger(AbstractEDiscoveryHandler.class.getName());
	/**
	 * Matches paths such as "/ediscovery/dcm/123/export": dcm, legal or takeout, then a numeric
	 * segment of 1 to 16 digits, then at least one more character, so "/ediscovery/dcm/abc/x" and
	 * "/ediscovery/dcm/123/" do not match.
	 */
	private static final Pattern EDISCOVERY_URI_PATTERN = Pattern.compile("/ediscovery/(dcm|legal|takeout)/[0-9]{1,16}/.+");

	public Pattern getURIPattern(){
		return EDISCOVERY_URI_PATTERN;
	}

	/**
	 * Returns true unless building the request or its handler throws. Lookups are accepted without
	 * touching the remote user. Every other sub-type needs the request to be a
	 * SecurityRequestWrapper, because otherwise the cast throws and the method returns false.
	 */
	@Override
	public boolean validateRequest(HttpServletRequest request) {
		try {
			EDiscoveryRequest eDiscReq = new EDiscoveryRequest(request);
			if(!eDiscReq.getRequestSubType().isLookup()) {
				// Set the user space ID as the remote user of the request explicitly
				AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, eDiscReq);
				String spaceID = reqHandler.getUserSpaceID();
				LOGGER.log(Level.INFO, "@@@EDiscovery Request, setting user: {0}, in user principal.", spaceID);
				((SecurityRequestWrapper)request).addRemoteUser(spaceID);
			} 
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,null,e);
		}
		return false;
	}

	protected String getUserSpaceID(EDiscoveryRequest eDiscReq) {
		return eDiscReq.getZid();
	}

	/**
	 * For URIs that match the pattern this returns true even when handling fails, and the failure
	 * is reported in the body as {"status":"failure","error":...}. Other URIs return false and
	 * nothing is written.
	 */
	@Override
	public final boolean handle(HttpServletRequest request, HttpServletResponse response, String uri) {
		if(EDISCOVERY_URI_PATTERN.matcher(uri).matches()){
			JSONObject responseData=new JSONObject();
			try{
				EDiscoveryRequest eDiscReq = EDiscoveryRequest.getInstance(request);

				// This runs first, so a "clear-conf" request drops the cached settings even if the
				// status check below throws.
				checkAndClearConfiguration( eDiscReq );
				eDiscReq.validateRequestStatus();

				AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, eDiscReq);
				JSONObject reqResponse=reqHandler.handleRequest();

				// "message" is added only for a non-empty result, so a null or empty handler
				// result gives just {"status":"success"}.
				if(reqResponse != null && reqResponse.length() > 0 ) {
					responseData.put("message", reqResponse);
				}
				responseData.put("status","success");
				LOGGER.log(Level.INFO, "@@@ED_Agent. {0} completed handle for Request {1}" , new Object[]{eDiscReq.getRequestType(),eDiscReq.getRequestID()});
			}catch(Exception e){
				responseData.put("status","failure");
				responseData.put("error",e.toString());
				LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception occurred while handling EDiscovery Request",e);
			}

			// Write failures are only logged, and the method still returns true because the URI
			// was already claimed.
			try{
				response.getWriter().print(responseData);
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"@@@ED_Agent Exception while writing in response for EDiscovery request",e);
			}
			return true;
		}
		return false;
	}

	/*****************************************************
	 *                   Job Handling                    *
	 *****************************************************/

	protected abstract String getThreadPoolName();

	public abstract void reserveDataSpace(EDiscoveryRequest eDiscReq) throws Exception;

	/**
	 * The default draws a new ID from DCMigrationUtil.generateUserAutoID. That value becomes both
	 * the scheduler job ID and the metadata file name.
	 */
	public long getJobID(EDiscoveryRequest eDiscReq) throws Exception{
		return DCMigrationUtil.generateUserAutoID();
	}

	/**
	 * Stores the request JSON at "<service name>/<jobID>.json", so job 42 under service S goes to
	 * "S/42.json". loadJobDataFromJobID reads the same layout back when the job runs.
	 */
	public static void storeJobMetaData(long jobID,String data) throws Exception{
		String jobDataPath = IAMProxy.getServiceName()+"/"+jobID+".json";
		EDiscoveryFileAPIImpl.saveJobDataInCommonSpace(jobDataPath,data.getBytes());
	}

	public void addJob(long jobID) throws Exception {
		String threadPoolName = getThreadPoolName();
		String className = EDiscoveryJob.class.getName();
		OneTimeJob otj=new OneTimeJob(jobID,className);
		// The job is due 60000 ms, that is one minute, after submission rather than at once, and
		// it runs on the pool named by getThreadPoolName.
		long schTime=System.currentTimeMillis()+60000;
		otj.setTimeOfExecution(schTime);
		otj.setTransactionTimeout(-1);
		JobScheduler.getInstance(threadPoolName).submitOneTimeJob(otj);
	}

	/**
	 * Metadata must be saved before addJob, because the scheduled job rebuilds its request from
	 * that file through getRequestFromJobID.
	 */
	long submitOneTimeJobForRequest(EDiscoveryRequest eDiscReq) throws Exception{
		long jobID = getJobID(eDiscReq);
		storeJobMetaData(jobID, eDiscReq.toJson().toString());
		addJob(jobID);
		LOGGER.log(Level.INFO,"@@@ED_Agent. Job Added for {0} Request. ReqID: {1} with jobID {2}",new Object[]{eDiscReq.getRequestType(), eDiscReq.getRequestID(), jobID});
		return jobID;
	}

	/**
	 * Loads the stored request and applies the "clear-conf" check. It then lets the request
	 * handler load any saved copy of the request before running the job step.
	 */
	final void executeJob(long jobID) throws Exception{
		EDiscoveryRequest request=getRequestFromJobID(jobID);
		checkAndClearConfiguration( request );
		LOGGER.log(Level.FINE,"@@@ED_Agent Initiating Job with RequestDetails : {0}",request);
		try{
			AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, request);
			// The reloaded object replaces the one built from job metadata, so the status update,
			// callbacks and failure handling below act on it.
			request = reqHandler.checkAndLoadExistingRequestObjectFromFile();
			LOGGER.log(Level.INFO,"@@@ED_Agent Invoking job handler for request:{0}, ZID:{1}",new Object[]{request.getRequestID(),request.getZid()});
			reqHandler.handleOneTimeJob();
			LOGGER.log(Level.INFO,"@@@ED_Agent Completed Handler Execution for request:{0}, ZID:{1}",new Object[]{request.getRequestID(),request.getZid()});
			// Status becomes COMPLETED before the callback, so a failing success notification is
			// only logged as a warning and does not turn the job into a failure.
			request.updateStatus(EDiscoveryJobStatus.COMPLETED);
			if( invokeCallbackAfterHandle( request ) ) {
				try{
					request.notifyEDiscoverySuccess();
				}catch(Exception e){
					LOGGER.log(Level.WARNING,"@@@ED_Agent Exception while making success notification. RequestID"+request.getRequestID()+" ,Job Id: "+jobID,e);
				}
			} else {
				LOGGER.log(Level.INFO,"@@@ED_Agent Handler Completed Successfully, skipped Success Callback. RequestID {0} ,Job Id: {1}",new Object[]{request.getRequestID(),jobID});
			}
		}catch(Throwable e) {
			LOGGER.log(Level.SEVERE,"@@@ED_Agent Exception while running Job, Id: "+jobID,e);
			request.storeObjectInFile();
			request.notifyEDiscoveryFailure(e.toString());
		}
	}

	/**
	 * String.valueOf turns a missing value into "null", so only a value whose text is "true" in
	 * any case clears the cache. Boolean.TRUE or "TRUE" clear it; "yes" or a missing key do not.
	 */
	private void checkAndClearConfiguration(EDiscoveryRequest request) {
		Object clearConf = request.getExtraInfo( "clear-conf" );
		if( Boolean.parseBoolean( String.valueOf( clearConf ) ) ) {
			clearAgentCache();
		}
	}

	public static EDiscoveryRequest getRequestFromJobID(long jobID) throws Exception{
		JSONObject jobDetails = loadJobDataFromJobID(jobID);
		LOGGER.log(Level.FINE,"@@@ED_Agent job. ID: {0}, Meta {1}",new Object[]{jobID,jobDetails});
		return EDiscoveryRequest.getInstance(jobID,jobDetails);
	}

	/**
	 * Empties EDiscoveryAgentUtil's configuration map, service URL cache and DFS setup flag, so
	 * the next read fetches them from the server again.
	 */
	public final void clearAgentCache() {
		EDiscoveryAgentUtil.clearConfigurations();
	}

	/**
	 * Reads the path written by storeJobMetaData from the "ZohoEDiscovery-JOBS" common space and
	 * parses it as a JSON object; content that is not valid JSON throws.
	 */
	private static JSONObject loadJobDataFromJobID(long jobID) throws Exception{
		String servicename=IAMProxy.getInstance().getCurrentServiceName();
		String fPath = servicename+"/"+jobID+".json";
		return new JSONObject(EDiscoveryFileAPIImpl.readJobDataFromCommonSpace("ZohoEDiscovery-JOBS",fPath));
	}

	/******************************************************* 
	 *                  Request Handlers                   *
	 ******************************************************/

	protected void handleDcmExport(EDiscoveryRequest request) throws Exception{
		DefaultDCExporter exporter = getExporterInstance( request );
		exporter.startExportProcess();
	}

	protected void handleDcmDeltaExport(EDiscoveryRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	/**
	 * Import runs in three fixed steps. An exception in any step skips the later ones and
	 * propagates to the caller.
	 */
	protected void handleDcmImport(EDiscoveryRequest request) throws Exception{
		DefaultDCImporter importer = getImporterInstance( request );
		importer.preProcessImport();
		importer.startImportProcess();
		importer.onImportComplete();
	}

	protected void handleDcmDeltaImport(EDiscoveryRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	protected abstract void handleLegalBackup(LegalRequest request) throws Exception;

	protected void handleLegalSARExport(LegalRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	protected abstract void handleTakeout(EDiscoveryRequest request) throws Exception;


	protected void handleDcmImportCallback(EDiscoveryRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	protected void handleDcmSrcCallback(EDiscoveryRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	/// Destination Callback.
	protected void handleDcmDestCallback(EDiscoveryRequest request) throws Exception{
		throw new UnsupportedOperationException();
	}

	/**
	 * By default, re-initiating an export only deletes the files already exported.
	 */
	protected void handleExportReinitite(EDiscoveryRequest request) throws Exception {
		request.cleanupAllExportedFiles();
	}

	protected abstract void handleImportReInitiate(EDiscoveryRequest request) throws Exception;

	protected void handleDcmSourceCleanup(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	protected void handleDcmDestinationRevert(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	protected void handleExportStop(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Specific requests can override to not to notify completion from handler
	 * Importer for example can manually send notification in any error resilient manner
	 */
	protected boolean invokeCallbackAfterHandle(EDiscoveryRequest request) {
		return invokeCallbackAfterHandle();
	}
	
	/**
	 * Specific requests can override to not to notify completion from handler
	 * This method is deprecated, invokeCallbackAfterHandle(EDiscoveryRequest request)
	 * should be overridden instead.
	 */
	@Deprecated
	protected boolean invokeCallbackAfterHandle() {
		return true;
	}

	/*************************************************
	 *                 API Handlers                  * 
	 *************************************************/

	JSONObject invokeLookupHandler(EDiscoveryRequest request) throws Exception {
		JSONObject inputJson = request.getExtraInfoAsJson();
		LOGGER.log(Level.INFO,"@@@ED_Agent : Lookup InputData : {0}",inputJson);
		JSONObject result = handleLookup(request);
		if(result != null){
			return result;
		} else {
			throw new EDiscoveryException("invalid lookup response");
		}
	}

	/**
	 * Expects the extra info "zids" as a string holding a JSON array, such as "[101,102]", and a
	 * non-string value fails the cast. Subclasses must override this or the two-argument form,
	 * which throws by default.
	 */
	protected JSONObject handleLookup(EDiscoveryRequest request) throws Exception {
		JSONArray zidArr = new JSONArray( (String) request.getExtraInfo( "zids" ) );
		return handleLookup( request, zidArr );
	}

	protected JSONObject handleLookup(EDiscoveryRequest request, JSONArray zids) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unlike handleLookup, "zids" here is parsed as a JSON object from its toString value, so a
	 * plain array string fails to parse.
	 */
	protected JSONObject handleLegalLookup(LegalRequest request) throws Exception {
		JSONObject lookupInput = new JSONObject( request.getExtraInfo("zids").toString() );
		return handleLegalLookup( request, lookupInput );
	}

	protected JSONObject handleLegalLookup(LegalRequest request, JSONObject lookupInput) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	protected JSONObject handleLegalLookup(LegalRequest request, JSONArray lookupInput) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Uses the same null-to-exception rule as the lookup path, and logs input and result only at
	 * FINE level.
	 */
	JSONObject invokeIDMappingHandler(EDiscoveryRequest request) throws Exception {
		JSONObject inputJson = request.getExtraInfoAsJson();
		LOGGER.log(Level.FINE,"@@@ED_Agent : IDMapping InputData : {0}",inputJson);
		JSONObject result = handleDcmIdMapping(request,inputJson);
		if(result!=null){
			LOGGER.log(Level.FINE,"@@@ED_Agent : IDMapping Result : {0}",result);
			return result;
		}else{
			throw new EDiscoveryException("invalid id-mapping response");
		}
	}

	protected JSONObject handleDcmIdMapping(EDiscoveryRequest request, JSONObject input) throws Exception {
		return handleDCMIdMapping( request, input );
	}

	@Deprecated
	protected JSONObject handleDCMIdMapping(EDiscoveryRequest request, JSONObject input) throws Exception {
		// Only the first key the iterator yields is read, so the input is expected to carry one
		// key whose value is a JSON array string of old IDs. An empty object makes next() throw
		// NoSuchElementException.
		String key = input.keys().next();
		String inputStr = input.getString(key);
		JSONArray oldIDs = new JSONArray( inputStr );
		return fetchNewIDsForOldIDs(request, oldIDs);
	}

	/**
	 * Asks the importer for a map from old IDs to new ones and wraps it as {"ID_MAPPING":...,
	 * "IS_ID_RETAINED":...}. A null mapping returns null, which invokeIDMappingHandler turns into
	 * an error.
	 */
	public JSONObject fetchNewIDsForOldIDs(EDiscoveryRequest request, JSONArray oldIDs) throws Exception {
	    DefaultDCImporter importer = getImporterInstance( request );
		JSONObject result = importer.processIDMappingRequest( oldIDs );
		if(result!=null) {
			JSONObject response = new JSONObject().put("ID_MAPPING", result);
			boolean isIDRetained = importer instanceof IDRetainingDCImporter && ((IDRetainingDCImporter) importer).useIDRetainingFlow();
			// Missing IDs are computed only when IDs are not retained and the sizes differ, and
			// keys are compared as strings. For example, old IDs [11,12,13] with mapping
			// {"11":..,"13":..} give MISSING_IDS [12].
			if(!isIDRetained && result.length() != oldIDs.length()) {
				JSONArray missingIDs = new JSONArray();
				for(Object oldID : oldIDs) {
					if(!result.has(String.valueOf(oldID))) {
						missingIDs.put(oldID);
					}
				}
				response.put("MISSING_IDS",missingIDs);
				LOGGER.log(Level.WARNING,"@@@ED_Agent : ZID {0} IDMapping API Partial Success. Input Size[{1}], Output Size [{2}]. Missing IDs : {3}",new Object[]{request.getZid(),oldIDs.length(),result.length(),missingIDs});
			} else {
				LOGGER.log(Level.INFO,"@@@ED_Agent : ZID {0} IDMapping API Success. Result Size [{1}]",new Object[]{request.getZid(),result.length()});
			}
			response.put("IS_ID_RETAINED",isIDRetained);
			return response;
		}
		return null;
	}


	/****************************************************
	 *              Request Handler Specs               *
	 ****************************************************/
	
	protected DefaultDCExporter getExporterInstance(EDiscoveryRequest request) {
		return new DefaultDCExporter( request );
	}
	
	protected DefaultDCImporter getImporterInstance(EDiscoveryRequest request) {
		return new DefaultDCImporter( request );
	}
	
	protected EDiscoveryFileAPI loadFileStore( EDiscoveryRequest request ) {
	    return new EDiscoveryFileAPIImpl(request);
	}
	
	protected EDiscoveryFileAPI loadFileStore() {
        return new EDiscoveryFileAPIImpl();
    }
	
	protected EDiscoveryFileAPI loadFileStore(EDUtil.RequestType requestType) {
	    return new EDiscoveryFileAPIImpl(requestType);
	}
}
