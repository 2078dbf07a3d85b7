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

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for a service's eDiscovery agent. For DCM, lookup, STOP and ID-mapping requests are
 * answered inside the HTTP call. Every other DCM operation becomes a one-time scheduler job, and
 * its request is stored as JSON under the job ID.
 */
public abstract class AbstractEDiscoveryHandler extends EDiscoveryRequestHandler {

	private static final Logger LOGGER = Logger.getLogger(AbstractEDiscoveryHandler.class.getName());

	/**
	 * URI should match these patterns and possible values are
	 * "/ediscovery/dcm/<requestID>/<dcmOperation>" and
	 * "/ediscovery/legal/<reportID>/<legalOperation>"
	 * "/ediscovery/takeout/<zid>/<takeoutOperation>"
	 * eg:
	 * /ediscovery/dcm/123456/dc-export get function EXPORTED
	 * FROM OLD DATACENTER for requestid 123456.
	 * <p>
	 * /ediscovery/legal/123456/subject_wise get full backup for account with
	 * ZID 123456 in subject wise format
	 */
	private static final Pattern EDISCOVERY_URI_PATTERN = Pattern.compile("/ediscovery/(dcm|legal|takeout)/[0-9]{1,16}/.+");


	@Override
	public java.util.regex.Pattern getURIPattern() {
		return EDISCOVERY_URI_PATTERN;
	}

	@Override
	public boolean validateRequest(HttpServletRequest request) {
		try {
			// Lookups need no user. For other requests the resolved space ID becomes the remote
			// user, and for DCM imports resolving it may reserve data space as a side effect. Any
			// exception, including a request that is not a SecurityRequestWrapper, rejects the
			// request.
			EDiscoveryRequest eDiscReq = new EDiscoveryRequest(request);
			if (!eDiscReq.getRequestSubType().isLookup()) {
				AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, eDiscReq);
				String spaceID = reqHandler.getUserSpaceID();
				LOGGER.log(Level.INFO, "@@@EDiscovery Request, setting user: {0}, in user principal.", spaceID);
				((SecurityRequestWrapper) request).addRemoteUser(spaceID);
			}
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
		return false;
	}

	protected String getUserSpaceID(EDiscoveryRequest eDiscReq) {
		return eDiscReq.getZid();
	}

	@Override
	public final boolean handle(HttpServletRequest request, HttpServletResponse response, String uri) {
		if (EDISCOVERY_URI_PATTERN.matcher(uri).matches()) {
			JSONObject responseData = new JSONObject();
			try {
				EDiscoveryRequest eDiscReq = EDiscoveryRequest.getInstance(request);
				// This runs before the duplicate check, so a request carrying clear-conf clears
				// the agent cache even if it is then rejected.
				checkAndClearConfiguration(eDiscReq);
				eDiscReq.validateRequestStatus();//check if duplicate request
				AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, eDiscReq);
				JSONObject reqResponse = reqHandler.handleRequest();
				if (reqResponse != null && reqResponse.length() > 0) {
					responseData.put("message", reqResponse);
				}
				responseData.put("status", "success");
				LOGGER.log(Level.INFO, "@@@ED_Agent. {0} completed handle for Request {1}", new Object[]{eDiscReq.getRequestType(), eDiscReq.getRequestID()});
			} catch (Exception e) {
				responseData.put("status", "failure");
				responseData.put("error", e.toString());
				LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception occurred while handling EDiscovery Request", e);
			}
			try {
				response.setContentType("application/json");
				response.getWriter().print(responseData);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception while writing in response for EDiscovery request", e);
			}
			// True means the URI matched and was handled, even if writing the response failed.
			return true;
		}
		return false;
	}
	/**
	 * @deprecated use getThreadPoolName(EDiscoveryRequest)
	 * @return String
	 */
	@Deprecated
	protected String getThreadPoolName() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Subclasses must override this or the deprecated no-arg variant. Otherwise scheduling a job
	 * throws UnsupportedOperationException from addJob.
	 */
	protected String getThreadPoolName(EDiscoveryRequest request) {
		return getThreadPoolName();
	}

	/**
	 * called for DCM Import, called only once.
	 * It is invoked during submission of DC import. Handler can override this to
	 * implements Data space reservation algorithm
	 *
	 * @param request EDiscoveryRequest
	 * @throws Exception exception
	 */
	public abstract void reserveDataSpace(EDiscoveryRequest request) throws Exception;
	public long getJobID(EDiscoveryRequest request) throws Exception {
		return DCMigrationUtil.generateUserAutoID();
	}
	/**
	 * this method is used for storing the job meta data.
	 * @param jobID Job ID of the request
	 * @param data Data to be stored
	 * @throws Exception Exception
	 */
	public static void storeJobMetaData(long jobID, String data) throws Exception {
		// loadJobDataFromJobID rebuilds this path from
		// IAMProxy.getInstance().getCurrentServiceName(). Both calls must give the same service
		// name, or the job cannot find its metadata.
		String jobDataPath = IAMProxy.getServiceName() + "/" + jobID + ".json";
		EDiscoveryFileAPIImpl.saveJobDataInCommonSpace(jobDataPath, data.getBytes());
	}

	public void addJob(long jobID, EDiscoveryRequest eDiscoveryRequest) throws Exception {

		String threadPoolName = getThreadPoolName(eDiscoveryRequest);
		String className = EDiscoveryJob.class.getName();
		OneTimeJob otj = new OneTimeJob(jobID, className);

		// The job is scheduled to run one minute (60000 ms) after submission.
		long schTime = System.currentTimeMillis() + 60000;
		otj.setTimeOfExecution(schTime);
		otj.setTransactionTimeout(-1);

		JobScheduler.getInstance(threadPoolName).submitOneTimeJob(otj);
	}

	/**
	 * The metadata must be written before the job is submitted, because executeJob rebuilds the
	 * request only from that file, found by the same job ID.
	 */
	long submitOneTimeJobForRequest(EDiscoveryRequest eDiscReq) throws Exception {
		long jobID = getJobID(eDiscReq);
		storeJobMetaData(jobID, eDiscReq.toJson().toString());
		addJob(jobID, eDiscReq);
		LOGGER.log(Level.INFO, "@@@ED_Agent. Job Added for {0} Request. ReqID: {1} with jobID {2}", new Object[]{eDiscReq.getRequestType(), eDiscReq.getRequestID(), jobID});
		return jobID;
	}

	/**
	 * Job entry point. If loading the stored metadata fails, the exception leaves here without any
	 * failure notification. The status is set to COMPLETED before the success callback, so a
	 * failing callback is only logged and never turns the job into a failure.
	 */
	final void executeJob(long jobID) throws Exception {
		EDiscoveryRequest request = getRequestFromJobID(jobID);
		checkAndClearConfiguration(request);
		LOGGER.log(Level.FINE, "@@@ED_Agent Initiating Job with RequestDetails : {0}", request);
		try {
			AbstractRequestHandler reqHandler = AbstractRequestHandler.getInstance(this, request);
			request = reqHandler.checkAndLoadExistingRequestObjectFromFile();//handling schedule reset intermittently
			LOGGER.log(Level.INFO, "@@@ED_Agent Invoking job handler for request:{0}, ZID:{1}", new Object[]{request.getRequestID(), request.getZid()});
			reqHandler.handleOneTimeJob();
			LOGGER.log(Level.INFO, "@@@ED_Agent Completed Handler Execution for request:{0}, ZID:{1}", new Object[]{request.getRequestID(), request.getZid()});
			request.updateStatus(EDiscoveryJobStatus.COMPLETED);
			// Returning false skips only the success notification; the status is already
			// COMPLETED.
			if (invokeCallbackAfterHandle(request)) {
				try {
					request.notifyEDiscoverySuccess();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@ED_Agent Exception while making success notification. RequestID" + request.getRequestID() + " ,Job Id: " + jobID, e);
				}
			} else {
				LOGGER.log(Level.INFO, "@@@ED_Agent Handler Completed Successfully, skipped Success Callback. RequestID {0} ,Job Id: {1}", new Object[]{request.getRequestID(), jobID});
			}
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception while running Job, Id: " + jobID, e);
			// The request state is written to file before the failure notice is sent.
			request.storeObjectInFile();
			request.notifyEDiscoveryFailure(e.toString());
		}
	}

	private void checkAndClearConfiguration(EDiscoveryRequest request) {
		Object clearConf = request.getExtraInfo("clear-conf");
		// Only a value whose string form is "true", ignoring case, clears the cache. A missing key
		// gives "null" and leaves the cache alone.
		if(Boolean.parseBoolean(String.valueOf(clearConf)))
		{
			clearAgentCache();
		}
	}

	public static EDiscoveryRequest getRequestFromJobID(long jobID) throws Exception {
		JSONObject jobDetails = loadJobDataFromJobID(jobID);
		LOGGER.log(Level.FINE, "@@@ED_Agent job. ID: {0}, Meta {1}", new Object[]{jobID, jobDetails});
		return EDiscoveryRequest.getInstance(jobID, jobDetails);
	}

	public final void clearAgentCache() {
		EDiscoveryAgentUtil.clearConfigurations();
	}

	/**
	 * this method is used for loading the job meta data.
	 * @param jobID Job ID
	 * @return returns job detailed in JSONObject
	 * @throws Exception Exception related to loading the job data
	 */
	private static JSONObject loadJobDataFromJobID(long jobID) throws Exception {
		String servicename = IAMProxy.getInstance().getCurrentServiceName();
		String fPath = servicename + "/" + jobID + ".json";
		return new JSONObject(EDiscoveryFileAPIImpl.readJobDataFromCommonSpace("ZohoEDiscovery-JOBS", fPath));
	}
	//DCM Flows
	/**
	 * This method used for handling the dcm export
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmExport(EDiscoveryRequest request) throws Exception {
		DefaultDCExporter exporter = getExporterInstance(request);
		exporter.startExportProcess();
	}
	/**
	 * This method is used for incremental export; not supported by default
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmDeltaExport(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method used for handling dcm import. can be overriden by service as per their DB import
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmImport(EDiscoveryRequest request) throws Exception {
		// These steps run in this order and stop at the first exception, so onImportComplete runs
		// only after a successful import. Each call to getImporterInstance builds a fresh
		// importer.
		DefaultDCImporter importer = getImporterInstance(request);
		importer.preProcessImport();
		importer.startImportProcess();
		importer.onImportComplete();
	}
	/**
	 * This method is used for incremental import; not supported by default
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmDeltaImport(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/*Legal Flows*/
	/**
	 * This method is used to handle the legal backup
	 * @param request LegalRequest
	 * @throws Exception Exception
	 */
	protected abstract void handleLegalBackup(LegalRequest request) throws Exception;
	/**
	 * This method is used to handle the legal sar export
	 * @param request LegalRequest
	 * @throws Exception Exception
	 */
	protected void handleLegalSARExport(LegalRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	/*Takeout Flows*/
	/**
	 * This method is used to handle the takeout(Domain wise/Org zuid wise)
	 * @param request TakeoutRequest
	 * @throws Exception Exception
	 */
	protected abstract void handleTakeout(TakeoutRequest request) throws Exception;
	/**
	 * This method is used to handle the user takeout for all zuids of the request
	 * @param request TakeoutRequest
	 * @throws Exception Exception
	 */
	protected void handlePersonalTakeout(TakeoutRequest request) throws Exception {
		// Covers every zuid that is a key in the zuid-to-email map.
		Set<String> zuids = request.getZuidVsEmail().keySet();
		handlePersonalTakeout(request, zuids);
	}
	/**
	 * This method is used to handle the user takeout for the given zuids
	 * @param request TakeoutRequest
	 * @param zuids Set<String>
	 * @throws Exception Exception
	 */
	protected void handlePersonalTakeout(TakeoutRequest request, Set<String> zuids) throws Exception {
		throw new UnsupportedOperationException();
	}

	//user org migration
	/**
	 * This method is used to handle the user org migration export
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleUserOrgTransferExport(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is used to handle the user org migration import
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleUserOrgTransferImport(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	//importer callbacks
	protected void handleDcmImportCallback(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is used to handle the on DC Src callback invoke
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmSrcCallback(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is used to handle the on DC Destination callback invoke
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleDcmDestCallback(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	/*Reinitiate service methods*/
	/**
	 * This method is used for deleting the already uploaded files
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleExportReinitite(EDiscoveryRequest request) throws Exception {
		// The default reinitiate step deletes the files uploaded by an earlier export before the
		// export runs again.
		request.cleanupAllExportedFiles();
	}
	/**
	 * This method to handle the re-import
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected abstract void handleImportReInitiate(EDiscoveryRequest request) throws Exception;
	protected void handleDcmSourceCleanup(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}
	protected void handleDcmDestinationRevert(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method will be used when dc need to stop export
	 * @param request EDiscoveryRequest
	 * @throws Exception Exception
	 */
	protected void handleExportStop(EDiscoveryRequest request) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param request EDiscoveryRequest
	 * @return whether the success callback is invoked after the job handler completes
	 */
	protected boolean invokeCallbackAfterHandle(EDiscoveryRequest request) {
		return true;
	}


	JSONObject invokeLookupHandler(EDiscoveryRequest request) throws Exception {
		JSONObject inputJson = request.getExtraInfoAsJson();
		LOGGER.log(Level.INFO, "@@@ED_Agent : Lookup InputData : {0}", inputJson);
		JSONObject result = null;
		// User-org migration lookups read "zuids", while DCM lookups read "zids". A null result
		// from either is rejected with EDiscoveryException, which handle reports as a failure.
		if(request.isUserOrgMigrationRequest())
		{
			result = handleUserOrgTransferLookup(request);
		}
		else
		{
			result = handleLookup(request);
		}
		if (result != null) {
			return result;
		}
		throw new EDiscoveryException("invalid lookup response");
	}

	/**
	 * This method is used to handle the Org Migration lookup
	 * @param request EDiscoveryRequest
	 * @return org migration lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleUserOrgTransferLookup(EDiscoveryRequest request) throws Exception {
		// The extra info must be a String containing a JSON array; any other type fails the cast.
		JSONArray zidArr = new JSONArray((String) request.getExtraInfo("zuids"));
		return handleUserOrgTransferLookup(request, zidArr);
	}
	/**
	 * This method is used to handle the Org Migration lookup
	 * @param request EDiscoveryRequest
	 * @param zuids JSONArray
	 * @return org migration lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleUserOrgTransferLookup(EDiscoveryRequest request, JSONArray zuids) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is used to handle the DCM lookup
	 * @param request EDiscoveryRequest
	 * @return dcm lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleLookup(EDiscoveryRequest request) throws Exception {
		JSONArray zidArr = new JSONArray((String) request.getExtraInfo("zids"));
		return handleLookup(request, zidArr);
	}
	/**
	 * This method is used to handle the DCM lookup
	 * @param request EDiscoveryRequest
	 * @param zids JSONArray
	 * @return dcm lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleLookup(EDiscoveryRequest request, JSONArray zids) throws Exception {
		throw new UnsupportedOperationException();
	}
	/*Legal Flows*/
	/**
	 * This method is used to handle the legal lookup
	 * @param request LegalRequest
	 * @return legal lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleLegalLookup(LegalRequest request) throws Exception {
		// Here "zids" is parsed as a JSON object, not an array, and any value type is accepted
		// through toString.
		JSONObject lookupInput = new JSONObject(request.getExtraInfo("zids").toString());
		return handleLegalLookup(request, lookupInput);
	}
	/**
	 * This method is used to handle the legal lookup
	 * @param request Legal Request
	 * @param lookupInput JSONObject
	 * @return legal lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleLegalLookup(LegalRequest request, JSONObject lookupInput) throws Exception {
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is used to handle the legal lookup
	 * @param request Legal Request
	 * @param lookupInput JSONArray
	 * @return legal lookup response in JSONObject
	 * @throws Exception Exception
	 * @deprecated use handleLegalLookup(LegalRequest, JSONObject)
	 */
	@Deprecated
	protected JSONObject handleLegalLookup(LegalRequest request, JSONArray lookupInput) throws Exception {
		throw new UnsupportedOperationException();
	}

	/*Takeout Flows*/
	/**
	 * This method is used to handle the takeout lookup
	 * @param request TakeoutRequest
	 * @return takeout lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleTakeOutLookup(TakeoutRequest request) throws Exception {
		JSONArray zidArr = new JSONArray((String) request.getExtraInfo("zids"));
		return handleTakeOutLookup(request, zidArr);
	}
	/**
	 * This method is used to handle the takeout lookup
	 * @param request TakeoutRequest
	 * @param lookupInput JSONArray
	 * @return takeout lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleTakeOutLookup(TakeoutRequest request, JSONArray lookupInput) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method is used to handle the id mapping lookup
	 * @param request EDiscoveryRequest
	 * @return id mapping lookup response in JSONObject
	 * @throws Exception Exception
	 */
	JSONObject invokeIDMappingHandler(EDiscoveryRequest request) throws Exception {
		JSONObject inputJson = request.getExtraInfoAsJson();
		LOGGER.log(Level.FINE, "@@@ED_Agent : IDMapping InputData : {0}", inputJson);
		JSONObject result = handleDcmIdMapping(request, inputJson);
		if (result != null) {
			LOGGER.log(Level.FINE, "@@@ED_Agent : IDMapping Result : {0}", result);
			return result;
		}
		throw new EDiscoveryException("invalid id-mapping response");
	}
	/**
	 * This method is used to handle the DCM id mapping
	 * @param request EDiscoveryRequest
	 * @param input JSONObject
	 * @return id mapping lookup response in JSONObject
	 * @throws Exception Exception
	 */
	protected JSONObject handleDcmIdMapping(EDiscoveryRequest request, JSONObject input) throws Exception {
		// An empty input makes next() throw NoSuchElementException. With several keys, which one
		// comes first follows JSONObject's iteration order. The value must be a string holding a
		// JSON array of old IDs.
		String key = input.keys().next();//only the first key is used
		String inputStr = input.getString(key);
		JSONArray oldIDs = new JSONArray(inputStr);
		return fetchNewIDsForOldIDs(request, oldIDs);
	}
	/**
	 * The method is used for id mapping using DCM import mapping
	 * @param request EDiscoveryRequest
	 * @param oldIDs JSONArray
	 * @return id mapping result
	 * @throws Exception Exception
	 */
	public JSONObject fetchNewIDsForOldIDs(EDiscoveryRequest request, JSONArray oldIDs) throws Exception {
		// The response holds ID_MAPPING and IS_ID_RETAINED, plus MISSING_IDS only on partial
		// success. A null result from the importer returns null, which invokeIDMappingHandler
		// turns into an EDiscoveryException.
		DefaultDCImporter importer = getImporterInstance(request);
		JSONObject result = importer.processIDMappingRequest(oldIDs);
		if (result != null) {
			JSONObject response = new JSONObject().put("ID_MAPPING", result);
			boolean isIDRetained = importer instanceof IDRetainingDCImporter && ((IDRetainingDCImporter) importer).useIDRetainingFlow();
			// All IDs count as mapped when the ID-retaining flow is active or the two sizes match;
			// otherwise the absent ones are listed. Keys are compared as strings, so old IDs [101,
			// 102, 103] with result keys "101" and "103" give MISSING_IDS [102].
			if(isIDRetained || result.length() == oldIDs.length()) {
				LOGGER.log(Level.INFO, "@@@ED_Agent : ZID {0} IDMapping API Success. Result Size [{1}]", new Object[]{request.getZid(), result.length()});
			}
			else {
				JSONArray missingIDs = new JSONArray();
				for(Object oldID : oldIDs) {
					if(!result.has(String.valueOf(oldID))) {
						missingIDs.put(oldID);
					}
				}
				response.put("MISSING_IDS", missingIDs);
				LOGGER.log(Level.WARNING, "@@@ED_Agent : ZID {0} IDMapping API Partial Success. Input Size[{1}], Output Size [{2}]. Missing IDs : {3}", new Object[]{request.getZid(), oldIDs.length(), result.length(), missingIDs});
			}
			response.put("IS_ID_RETAINED",isIDRetained);
			return response;
		}
		return null;
	}
	/**
	 * This method is used for loading the DC exporter instance and it can be overridden by the implementing service.
	 * @param request EDiscoveryRequest
	 * @return DC Exporter instance
	 */
	protected DefaultDCExporter getExporterInstance(EDiscoveryRequest request) {
		return new DefaultDCExporter(request);
	}
	/**
	 * This method is used for loading the DC importer instance and it can be overriden by the implementing service.
	 * @param request EDiscoveryRequest
	 * @return DC importer instance
	 */
	protected DefaultDCImporter getImporterInstance(EDiscoveryRequest request) {
		return new DefaultDCImporter(request);
	}
	/**
	 * This method is used for loading the FileAPI instance and it can be overriden by the implementing service.
	 * @param request EDiscoveryRequest
	 * @return EDiscoveryFileAPI instance
	 */
	protected EDiscoveryFileAPI loadFileStore(EDiscoveryRequest request) {
		return new EDiscoveryFileAPIImpl(request);
	}
	protected EDiscoveryFileAPI loadFileStore() {
		return new EDiscoveryFileAPIImpl();
	}
	protected EDiscoveryFileAPI loadFileStore(EDUtil.RequestType requestType) {
		return new EDiscoveryFileAPIImpl(requestType);
	}
}
