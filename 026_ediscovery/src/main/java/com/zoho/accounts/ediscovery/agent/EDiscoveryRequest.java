package com.zoho.accounts.ediscovery.agent;

import static com.zoho.accounts.ediscovery.agent.EDiscoveryJobStatus.WAITING;
import static com.zoho.accounts.ediscovery.common.EDUtil.connectAndGetResponse;
import static com.zoho.accounts.ediscovery.common.EDUtil.getJSONPostBody;
import static com.zoho.accounts.ediscovery.common.EDUtil.isValid;
import static com.zoho.accounts.ediscovery.common.EDUtil.readStringFromStream;
import static com.zoho.accounts.ediscovery.common.EDUtil.InitiateType.NORMAL_REQUEST;
import static com.zoho.accounts.ediscovery.common.EDUtil.RequestType.DCM;
import static java.util.Collections.emptyList;
import static java.util.logging.Level.FINE;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.EDiscoveryRequestHandler;
import com.zoho.accounts.ediscovery.agent.dcmigration.IDConverter;
import com.zoho.accounts.ediscovery.agent.dcmigration.SasIDRange;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDUtil.DCMType;
import com.zoho.accounts.ediscovery.common.EDUtil.HTTP_METHOD;
import com.zoho.accounts.ediscovery.common.EDUtil.IAM_MAPPING_KEYS;
import com.zoho.accounts.ediscovery.common.EDUtil.InitiateType;
import com.zoho.accounts.ediscovery.common.EDUtil.RequestSubType;
import com.zoho.accounts.ediscovery.common.EDUtil.RequestType;
import com.zoho.accounts.ediscovery.common.EDUtil.ServiceModel;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class represents a single EDISCOVERY request for agent
 * 
 *
 */
public class EDiscoveryRequest implements Serializable {

	private static final long serialVersionUID = 100L;

	private static final Logger LOGGER = Logger.getLogger(EDiscoveryRequest.class.getName());

	protected String serviceName;

	private transient EDiscoveryFileAPI fileStoreAPI;

	private RequestType requestType;
	private RequestSubType requestSubType;
	private ServiceModel appType;
	private long jobID;
	private String requestID;
	private String adminZUID; // Migrations Admin ZUID, if request originated from migrations
	private String zid;
	private String equivalentOldZID;
	private InitiateType initiateType;
	private String reInitID;
	private boolean isRestarted;
	protected String dfsUserId;
	private String serverURL; // Request specific e-discovery server url (will be null in most cases)

	private EDiscoveryJobStatus status = WAITING;
	private Map<String, Object> dcExportMeta = new HashMap<>();
	private Map<String, Object> extraInfo = null;
	private Set<String> processedTables = new HashSet<>();

	public EDiscoveryRequest(JSONObject jobDetails) throws Exception {
		this(-1, jobDetails);
	}

	public static EDiscoveryRequest getInstance(long jobID, JSONObject jobDetails) throws Exception {
		String rType = jobDetails.getString("request_type");
		RequestType requestType = RequestType.valueOf(rType);
		switch (requestType) {
			case LEGAL:
				return new LegalRequest(jobID, jobDetails);
			case TAKEOUT:
				JSONObject extraInfo = jobDetails.optJSONObject("extra_info");
				if (reuseLegalHandlerForTakeout(extraInfo)) {
					return new TakeoutLegalRequest(jobID, jobDetails);
				}
				return new TakeoutRequest(jobID, jobDetails);
		}
		return new EDiscoveryRequest(jobID, jobDetails);
	}

	public EDiscoveryRequest(long jobID, JSONObject jobDetails) throws Exception {
		this.jobID = jobID;
		serviceName = jobDetails.optString("service_name");
		serverURL = jobDetails.optString("server_url");

		String rType = jobDetails.getString("request_type");
		requestType = RequestType.valueOf(rType);

		String rSubType = jobDetails.getString("req_sub_type");
		requestSubType = requestType.getSubTypeByName(rSubType);

		requestID = jobDetails.getString("request_id");
		adminZUID = jobDetails.optString("admin_zuid");

		zid = jobDetails.getString("zid");
		String appType = jobDetails.optString("app_type");
		if (isValid(appType)) {
			this.appType = ServiceModel.valueOf(appType);
		}

		JSONObject extraInfo = jobDetails.optJSONObject("extra_info");
		initExtraInfo(extraInfo);

		initDFSUserId();

		String initType = jobDetails.getString("initiate_type");
		initiateType = InitiateType.valueOf(initType);

		if (isReInitIDNeeded()) {
			String reInitID = jobDetails.optString("reinit_id");
			if (!isValid(reInitID)) {
				throw new EDiscoveryException("reinit_id not found for " + initiateType);
			}
			this.reInitID = reInitID;
		}

		if (isDCMRequest() && requestSubType.isImportSideRequest()) {
			equivalentOldZID = jobDetails.getString("old_zid");
			initDCExportMetaData();
		}
	}

	public JSONObject toJson() {
		return new JSONObject().put("request_id", getRequestID())
				.put("request_type", getRequestType().name())
				.put("req_sub_type", getRequestSubType().name())
				.put("admin_zuid", getAdminZUID())
				.put("app_type", getAppType())
				.put("zid", getZid())
				.put("old_zid", getEquivalentOldZID())
				.put("initiate_type", getInitiateType().name())
				.put("reinit_id", getReInitID())
				.put("extra_info", getExtraInfoAsJson())
				.put("service_name", serviceName)
				.put("server_url", serverURL);
	}

	@Override
	public String toString() {
		return toJson().toString(1);
	}

	public static EDiscoveryRequest getInstance(HttpServletRequest request) throws Exception {
		String uri = request.getRequestURI();
		RequestType requestType = parseReqTypeFromURI(uri);
		switch (requestType) {
			case LEGAL:
				return new LegalRequest(request);
			case TAKEOUT:
				JSONObject extraInfo = getJSONPostBody(request);
				if (reuseLegalHandlerForTakeout(extraInfo)) {
					return new TakeoutLegalRequest(request);
				}
				return new TakeoutRequest(request);
		}
		return new EDiscoveryRequest(request);
	}

	public EDiscoveryRequest(HttpServletRequest request) throws Exception {
		String uri = request.getRequestURI();
		String[] reqPath = uri.substring(1).split("/");
		if (reqPath.length < 4) {
			throw new EDiscoveryException("invalid request uri format");
		}

		serviceName = request.getParameter("servicename");// No I18N
		serverURL = request.getParameter("serviceurl");// No I18N
		requestType = parseReqTypeFromURI(uri);
		requestSubType = parseReqSubTypeFromURI(requestType, uri);

		initRequestID(requestSubType, reqPath);
		initZID(requestSubType, request, reqPath);
		adminZUID = request.getParameter("admin_zuid");// No I18N

		String appType = request.getParameter("app_type");
		if (isValid(appType)) {
			this.appType = ServiceModel.valueOf(appType);
		}

		JSONObject extraInfo = getJSONPostBody(request);
		LOGGER.log(FINE, "@@@ED_Agent : JSON data From Body : {0}", extraInfo);
		initExtraInfo(extraInfo);

		initDFSUserId();

		initiateType = parseInitiateTypeFromURI(uri);
		initReinitID(reqPath);

		if (isDCMRequest() && requestSubType.isImportSideRequest()) {
			initDCExportMetaData();
		}
	}

	private void initRequestID(RequestSubType requestSubType, String[] uriPaths) {
		if (!requestSubType.isLookup()) {
			this.requestID = uriPaths[2];
		}
	}

	private void initZID(RequestSubType requestSubType, HttpServletRequest request, String[] uriPaths) throws EDiscoveryException {
		zid = requestSubType.isLookup() ? uriPaths[2] : uriPaths[3];

		if (requestSubType.isImportSideRequest()) { // NOTE field zid will store the newzid for import request
			equivalentOldZID = zid;
			String newZid = request.getParameter("new_zid");
			if (!isValid(newZid)) {
				throw new EDiscoveryException("new_zid data not found in request");
			}
			zid = newZid;
		}
	}

	private void initReinitID(String[] reqPath) throws EDiscoveryException {
		if (isReInitIDNeeded()) {
			String reinitIDVal = reqPath[reqPath.length - 1];
			if (!isValid(reinitIDVal)) {
				throw new EDiscoveryException("reinit_id not found");
			}
			this.reInitID = reinitIDVal;
		}
	}

	public static RequestType parseReqTypeFromURI(String uri) throws EDiscoveryException {
		String[] uriParts = uri.substring(1).split("/");
		String typeIdentifier = uriParts[1];
		for (RequestType requestType : RequestType.values()) {
			if (requestType.getUriIdentifier().equals(typeIdentifier)) {
				return requestType;
			}
		}
		throw new EDiscoveryException("no matching request type for uri:" + uri);
	}

	public static RequestSubType parseReqSubTypeFromURI(RequestType requestType, String uri) throws EDiscoveryException {
		uri = uri.replaceFirst("/(reinit|full-reinit)(/\\d+)?", ""); // No I18N
		for (RequestSubType subType : requestType.getSubTypes()) {
			String subTypeRegex = requestType.getURIPattern(subType);
			if (uri.matches(subTypeRegex)) {
				return subType;
			}
		}
		throw new EDiscoveryException("no matching request sub-type for uri:" + uri);
	}

	public static InitiateType parseInitiateTypeFromURI(String uri) {
		for (InitiateType type : InitiateType.values()) {
			if (type.getURIPattern() != null && uri.matches(type.getURIPattern())) {
				return type;
			}
		}
		return NORMAL_REQUEST;
	}

	private void initDCExportMetaData() throws Exception {
		if (getRequestSubType().isImportSideRequest()) {
			if (isExportMetaFileExists()) {
				EDiscoveryRequest exportRequest = readExportMetaFromFile(this);
				this.dcExportMeta = exportRequest.getDcExportMeta();
			} else {
				LOGGER.log(WARNING, "@@@ EDiscoveryRequest Export Meta file Not Found");
			}
		}
	}

	protected void initDFSUserId() throws EDiscoveryException {
		dfsUserId = requestID;
	}

	public String getServiceName() {
		if (!isValid(serviceName)) {
			serviceName = IAMProxy.getServiceName();
		}
		return serviceName;
	}

	@Deprecated
	public static void initServiceName(String serviceName) {
	}

	public long getJobID() {
		return jobID;
	}

	void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public RequestSubType getRequestSubType() {
		return requestSubType;
	}

	protected void setRequestSubType(RequestSubType requestSubType) {
		this.requestSubType = requestSubType;
	}

	public String getRequestID() {
		return requestID;
	}

	public String getAdminZUID() {
		return adminZUID;
	}

	public ServiceModel getAppType() {
		return appType;
	}

	public String getZid() {
		return zid;
	}

	public String getDFSUserId() {
		return dfsUserId;
	}

	public String getEquivalentOldZID() {
		return equivalentOldZID;
	}

	public InitiateType getInitiateType() {
		return initiateType;
	}

	public String getReInitID() {
		return reInitID;
	}

	public boolean isRestarted() {
		return isRestarted;
	}

	public void setRestarted() {
		isRestarted = true;
	}

	public EDiscoveryJobStatus getStatus() {
		return status;
	}

	public void updateStatus(EDiscoveryJobStatus status) {
		this.status = status;
		storeObjectInFile();
	}

	protected EDiscoveryFileAPI getFileStoreAPI() {
		if (fileStoreAPI == null) {
			loadFileStore();
		}
		return fileStoreAPI;
	}

	private synchronized void loadFileStore() {
		if (fileStoreAPI != null) { // Already loaded by other thread
			return;
		}
		fileStoreAPI = getFileStoreImpl(this);
	}

	public static EDiscoveryFileAPI getFileStoreImpl(EDiscoveryRequest request) {
		EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
		if (invoker instanceof AbstractEDiscoveryHandler) {
			return ((AbstractEDiscoveryHandler) invoker).loadFileStore(request);
		}
		throw new RuntimeException("EDiscovery Implementation not found");
	}

	public static EDiscoveryFileAPI getFileStoreImpl() {
		EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
		if (invoker instanceof AbstractEDiscoveryHandler) {
			return ((AbstractEDiscoveryHandler) invoker).loadFileStore();
		}
		throw new RuntimeException("EDiscovery Implementation not found");
	}

	public static EDiscoveryFileAPI getFileStoreImpl(RequestType requestType) {
		EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
		if (invoker instanceof AbstractEDiscoveryHandler) {
			return ((AbstractEDiscoveryHandler) invoker).loadFileStore(requestType);
		}
		throw new RuntimeException("EDiscovery Implementation not found");
	}

	/**
	 * API to get OutputStream for writing file to agent data store
	 * 
	 * @param filePath File path relative to root file folder for service
	 * @return Output Stream to write data to file
	 * @throws Exception
	 */
	public OutputStream getOutputStream(String filePath) throws Exception {
		return getOutputStream(filePath, false);
	}

	/**
	 * API to get OutputStream for writing file to agent data store
	 * 
	 * @param filePath  File path relative to root file folder for service
	 * @param overWrite whether an existing file may be overwritten
	 * @return Output Stream to write data to file
	 * @throws Exception
	 */
	public OutputStream getOutputStream(String filePath, boolean overWrite) throws Exception {
		return getFileStoreAPI().addFile(filePath, overWrite);
	}

	/**
	 * API to write data to file to agent data store
	 * 
	 * @param filePath File path relative to root file folder for service
	 * @throws Exception
	 */
	public void writeFile(String filePath, byte[] data) throws Exception {
		writeFile(filePath, data, false);
	}

	/**
	 * API to write data to file to agent data store
	 * 
	 * @param filePath  File path relative to root file folder for service
	 * @param overWrite whether an existing file may be overwritten
	 * @throws Exception
	 */
	public void writeFile(String filePath, byte[] data, boolean overWrite) throws Exception {
		getFileStoreAPI().addFile(filePath, data, overWrite);
	}

	/**
	 * API to write data to file to agent data store
	 * 
	 * @param filePath File path relative to root file folder for service
	 * @throws Exception
	 */
	public void writeFile(String filePath, InputStream inputStream) throws Exception {
		writeFile(filePath, inputStream, false);
	}

	/**
	 * API to write data to file to agent data store
	 * 
	 * @param filePath  File path relative to root file folder for service
	 * @param overWrite whether an existing file may be overwritten
	 * @throws Exception
	 */
	public void writeFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception {
		getFileStoreAPI().addFile(filePath, inputStream, overWrite);
	}

	/**
	 * API to get InputStream for reading file from agent data store
	 * 
	 * @param filePath File path relative to root file folder for service
	 * @return Input Stream to read data from file
	 * @throws Exception
	 */
	public InputStream getInputStream(String filePath) throws Exception {
		return getFileStoreAPI().getFile(filePath);
	}

	/**
	 * API to get JSONObject from file in agent data store
	 * 
	 * @param filePath File path relative to root file folder for service
	 * @return JSONObject from data in file
	 * @throws Exception
	 */
	public JSONObject getJSONFile(String filePath) throws Exception {
		InputStream in = getInputStream(filePath);
		String jsonStr = readStringFromStream(in);
		return new JSONObject(jsonStr);
	}

	/**
	 * API to get input stream for service file in integration data in agent data
	 * store
	 * 
	 * @param serviceName Service whose data has to be provided
	 * @param newZid      newZid of the service
	 * @param fileName    name of the file to be read from integration folder
	 * @return Input Stream with data from file
	 * @throws Exception
	 */
	public InputStream getIntegrationData(String serviceName, String newZid, String fileName) throws Exception {
		String fullFileName = serviceName + "_" + newZid + "_" + fileName;
		return getFileStoreAPI().getFileFromIntegrationFolder(fullFileName);
	}

	/**
	 * API to get output stream for storing integration data in agent data store for
	 * current service
	 * 
	 * @param fileName name of the file to storing service integration data
	 * @return Ouput Stream for writing integration data to file
	 * @throws Exception
	 */
	@Deprecated
	public OutputStream writeIntegrationData(String fileName) throws Exception {
		return writeIntegrationData(getServiceName(), fileName);
	}

	/**
	 * API to get output stream for storing integration data in agent data store for
	 * current service
	 * 
	 * @param serviceName Service whose data is used to get integration data during
	 *                    request execution
	 * @param fileName    name of the file to storing service integration data
	 * @return Ouput Stream for writing integration data to file
	 * @throws Exception
	 */
	public OutputStream writeIntegrationData(String serviceName, String fileName) throws Exception {
		String fullFileName = serviceName + "_" + this.getZid() + "_" + fileName;
		return getFileStoreAPI().addFileToIntegrationFolder(fullFileName);
	}

	/**
	 * API to get list of files inside a folder of agent data store
	 * 
	 * @param path Folder path
	 * @return list of files inside folder
	 * @throws Exception
	 */
	public List<String> listFiles(String path) throws Exception {
		return getFileStoreAPI().listFiles(path);
	}

	public List<String> getSqlFiles() throws Exception {
		String sqlFolderRegex = "/?sql/.+"; // No I18N
		return getFileStoreAPI()
				.listFiles("sql")
				.stream()
				.filter(f -> f.matches(sqlFolderRegex))
				.collect(Collectors.toList());
	}

	public Set<String> getMultiZipFilesBaseName() throws Exception {
		Pattern pattern = Pattern.compile("multi-zip/.+_zip-file_[\\d]+\\.zip"); //No I18N
		return getFileStoreAPI().listFiles("multi-zip")
				.stream()
				.filter(e -> pattern.matcher(e).matches())
				.map(e -> e.substring(e.lastIndexOf("/") + 1))
				.map(e -> e.substring(0, e.indexOf("_zip-file")))
				.collect(Collectors.toSet());
	}

	/**
	 * API to create output stream to multi zip which supports files >2GB
	 * 
	 * @return OutputStream which supports adding multiple files using
	 *         ZipOutputStream Wrapper functionality to support files >2GB
	 * @throws Exception
	 */
	public MultiZipOutputStream getMultiZipOutputStream() throws Exception {
		return getMultiZipOutputStream(1);
	}

	/**
	 * API to create output stream to multi zip which supports files >2GB
	 * 
	 * @param startIndex Start index of zip file (eg. 1 for zip-file_1.zip)
	 * @return OutputStream which supports adding multiple files using
	 *         ZipOutputStream Wrapper functionality to support files >2GB
	 * @throws Exception
	 */
	public MultiZipOutputStream getMultiZipOutputStream(int startIndex) throws Exception {
		String baseName = "multi-zip/zip-file";
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}

	/**
	 * API to create output stream to multi zip which supports files >2GB
	 * 
	 * @param basePath base path of zip-files (eg. mails for mails_zip-file_1.zip)
	 * @return OutputStream which supports adding multiple files using
	 *         ZipOutputStream Wrapper functionality to support files >2GB
	 * @throws Exception
	 */
	public MultiZipOutputStream getMultiZipOutputStream(String basePath) throws Exception {
		return getMultiZipOutputStream(basePath, false);
	}

	/**
	 * API to create output stream to multi zip which supports files >2GB
	 * 
	 * @param baseName base path of zip-file (eg. attachments for
	 *                 attachments_zip-file_1.zip)
	 * @param resume   continue after the existing files with same name or not
	 * @return OutputStream which supports adding multiple files using
	 *         ZipOutputStream
	 * @throws Exception
	 */
	public MultiZipOutputStream getMultiZipOutputStream(String baseName, boolean resume) throws Exception {
		validateBasePath(baseName);
		String basePath = constructMultiZipFilePath(baseName);
		int startIndex = resume
				? MultiZipInputStream.findFileCount(getFileStoreAPI(), basePath) + 1
				: 1;
		return createMultiZipOutputStreamInstance(basePath, startIndex);
	}

	/**
	 * API to create output stream to multi zip which supports files >2GB
	 * 
	 * @param basePath   base path of zip-file (eg. attachments for
	 *                   attachments_zip-file_1.zip)
	 * @param startIndex Start index of zip file (eg. 1 for zip-file_1.zip)
	 * @return OutputStream which supports adding multiple files using
	 *         ZipOutputStream Wrapper functionality to support files >2GB
	 * @throws Exception
	 */
	public MultiZipOutputStream getMultiZipOutputStream(String basePath, int startIndex) throws Exception {
		validateBasePath(basePath);
		String path = constructMultiZipFilePath(basePath);
		return createMultiZipOutputStreamInstance(path, startIndex);
	}

	protected static void validateBasePath(String basePath) throws Exception {
		if (!isValid(basePath)) {
			throw new EDiscoveryException("invalid base path for zip file");
		}
		// base path cannot contain subdirectory for read purpose
		if (basePath.contains("/")) {
			throw new EDiscoveryException("base path cannot contain subdirectories('/')");
		}
	}

	/**
	 * API to create input stream to read multi zip files
	 * 
	 * @return MultiZIPInputStream to read from multiple files
	 * @throws Exception
	 */
	public MultiZipInputStream getMultiZipInputStream() throws Exception {
		return getMultiZipInputStream(1);
	}

	/**
	 * API to create input stream to read multi zip files
	 * 
	 * @param startIndex Start index of zip file (eg. 1 for zip-file_1.zip)
	 * @return MultiZIPInputStream to read from multiple files
	 * @throws Exception
	 */
	public MultiZipInputStream getMultiZipInputStream(int startIndex) throws Exception {
		String baseName = "multi-zip/zip-file";
		return new MultiZipInputStream(getFileStoreAPI(), baseName, startIndex);
	}

	/**
	 * API to create input stream to read multi zip files
	 * 
	 * @param basePath base path of zip-file (eg. attachments for
	 *                 attachments_zip-file_1.zip)
	 * @return MultiZIPInputStream to read from multiple files
	 * @throws Exception
	 */
	public MultiZipInputStream getMultiZipInputStream(String basePath) throws Exception {
		return getMultiZipInputStream(basePath, 1);
	}

	/**
	 * API to create input stream to read multi zip files
	 * 
	 * @param basePath   base path of zip-file (eg. attachments for
	 *                   attachments_zip-file_1.zip)
	 * @param startIndex Start index of zip file (eg. 1 for zip-file_1.zip)
	 * @return MultiZIPInputStream to read from multiple files
	 * @throws Exception
	 */
	public MultiZipInputStream getMultiZipInputStream(String basePath, int startIndex) throws Exception {
		validateBasePath(basePath);
		String path = constructMultiZipFilePath(basePath);
		return new MultiZipInputStream(getFileStoreAPI(), path, startIndex);
	}

	/**
	 * Creates the multi zip output stream for the given base name and start index
	 */
	protected MultiZipOutputStream createMultiZipOutputStreamInstance(String baseName,
			int startIndex) throws Exception {
		return new MultiZipOutputStream(baseName, getFileStoreAPI(), getZipSizeLimit(), startIndex);
	}

	public Set<String> getFilesInMultiZip(String basePath) throws Exception {
		if (!getMultiZipFilesBaseName().contains(basePath)) {
			return Collections.emptySet();
		}
		MultiZipInputStream ins = getMultiZipInputStream(basePath);
		Set<String> fileNames = new LinkedHashSet<>();
		while (ins.hasNext()) {
			String fileName = ins.getNextFile();
			fileNames.add(fileName);
		}
		return fileNames;
	}

	private static String constructMultiZipFilePath(String basePath) {
		return "multi-zip/" + basePath + "_zip-file";
	}

	/**
	 * Method returns expected zip size limit in bytes
	 * 
	 * @return expected zip size limit in bytes
	 */
	public long getZipSizeLimit() {
		return EDiscoveryAgentUtil.getZipSizeLimit();
	}

	/**
	 * API to check if a file exists in agent data store
	 * 
	 * @param filePath File path
	 * @return true if file exists, otherwise false
	 * @throws Exception
	 */
	public boolean isFileExists(String filePath) throws Exception { // Consider implementing is folder exists method if
																	// needed (some file system like s3 does not
																	// support folder)
		return getFileStoreAPI().isFileExists(filePath);
	}

	void cleanupAllExportedFiles() throws EDiscoveryException { // Called before reinit export
		if (getRequestSubType().isExport()) {
			try {
				getFileStoreAPI().deleteFolder("/");
			} catch (Exception e) {
				throw new EDiscoveryException("incomplete cleanup before export reinitate");
			}
		}
	}

	private transient JSONObject iamMappingJson = null;
	public static final String JOB_META_FILE_SUFFIX = "_job_meta.ser";

	public JSONObject getIamMappingJSON() throws Exception {
		if (iamMappingJson == null) {
			EDiscoveryFileAPI fApi = getFileStoreAPI();
			if (fApi instanceof EDiscoveryFileAPIImpl) {
				JSONObject iamMapping = new JSONObject(((EDiscoveryFileAPIImpl) fApi).getIamMappingFile());
				try {
					String key = IAM_MAPPING_KEYS.CLIENT_PORTALS.getKey();
					if (iamMapping.has(key)) {
						JSONObject cpJson = iamMapping.optJSONObject(key);
						Iterator<String> itr = cpJson.keys();
						while (itr.hasNext()) {
							String key2 = itr.next();
							String valStr = cpJson.optString(key2);
							JSONArray valJson = new JSONArray(valStr);
							cpJson.put(key2, valJson);
						}
					}
				} catch (Exception e) {
				}
				iamMappingJson = iamMapping;
			}
		}
		return iamMappingJson;
	}

	public void notifyEDiscoverySuccess() throws Exception {
		String url = getNotifyURL();
		String param = "status=success" + getUriForUserOrgMigrationNotification(); // No I18N
		notifyEDiscovery(url, param);
	}

	public void notifyEDiscoveryFailure(String message) throws Exception {
		if (message == null) {
			message = "unknown error";
		} else if (message.length() > 250) {
			message = message.substring(0, 250);
		}
		String url = getNotifyURL();
		String param = "status=failure&err=" + URLEncoder.encode(message, "UTF-8") + getUriForUserOrgMigrationNotification(); // No
																																// I18N
		notifyEDiscovery(url, param);
	}
	
	private String getUriForUserOrgMigrationNotification() {
		return isUserOrgMigrationRequest() ? "&is_user_org_migration=true" : "";
	}

	private String getNotifyURL() {
		String zid = getRequestSubType().isImportSideRequest()
				? getEquivalentOldZID()
				: getZid();

		String notifyURI = getRequestType().constructNotifyURI(getRequestSubType(),
				getRequestID(), getServiceName(), zid, getInitiateType(), getReInitID());
		return getServerURL() + notifyURI;
	}

	private String getValidationURL() {
		String zid = getRequestSubType().isImportSideRequest()
				? getEquivalentOldZID()
				: getZid();

		String validationURI = getRequestType().constructValidationURI(getRequestSubType(),
				getRequestID(), getServiceName(), zid, getReInitID());
		return getServerURL() + validationURI;
	}
	
	private static void notifyEDiscovery(String notifyUrl, String paramString) throws Exception {
		LOGGER.log(FINE, "@@@EDiscovery notify url {0} params {1}", new Object[] { notifyUrl, paramString });
		String url = notifyUrl;
		if (isValid(paramString)) {
			url += (notifyUrl.contains("?") ? "&" : "?") + paramString; // No I18N
		}

		int resCode = -1;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
		try {
			HttpURLConnection conn = connectAndGetResponse(url, null, EDUtil.HTTP_METHOD.POST.name(), 60000, false, headers);
			if (conn != null) {
				resCode = conn.getResponseCode();
			}
		} catch (IOException e) {
			LOGGER.log(WARNING,	"Exception while making notification: {0}", String.valueOf(e));
		}
		if (resCode < 200 || resCode >= 300) { // Success on 2xx responses only
			LOGGER.log(INFO, "@@@ED_Agent Error Response for EDiscovery Notify. Response Code {0}", resCode);
		}
	}

	/**********************************************************************************/
	/****************** Methods related to IDMapping API call *************************/
	/**********************************************************************************/

	public String getNewServiceZIDIdFromOldZID(String dependantServiceZid) throws Exception {
		JSONObject iamMapping = getIamMappingJSON();
		for (IAM_MAPPING_KEYS key : IAM_MAPPING_KEYS.values()) {
			JSONObject value = iamMapping.optJSONObject(key.getKey());
			if (value != null && value.has(dependantServiceZid)) {
				return value.optString(dependantServiceZid);
			}
		}
		throw new EDiscoveryException("New ID not found in IAM Mapping for zid:" + dependantServiceZid);
	}

	public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid,
			String resourceName, JSONArray inputData) throws Exception {
		return getIdMappingDataFromService(serviceName, dependantServiceSourceZid,
				resourceName, inputData, true);
	}

	public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid,
			String resourceName, JSONArray inputData, boolean processIDRetainingResponse) throws Exception {
		String newZid = getNewServiceZIDIdFromOldZID(dependantServiceSourceZid);
		return getIdMappingDataFromService(serviceName, dependantServiceSourceZid,
				newZid, resourceName, inputData, processIDRetainingResponse);
	}

	public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid,
			String dependantServiceNewZid, String resourceName, JSONArray inputData) throws Exception {
		return getIdMappingDataFromService(serviceName, dependantServiceSourceZid,
				dependantServiceNewZid, resourceName, inputData, true);
	}

	/**
	 * Invokes ID Mapping API of specified dependant service.
	 * 
	 * @param serviceName                 dependant service name
	 * @param dependantServiceSourceZid   dependant service's (source) zid on which
	 *                                    resources has to fetched from ID Mapping
	 *                                    API
	 * @param resourceName                resource name of dependant service whose
	 *                                    source IDs has to be mapped to new IDs
	 * @param inputData                   source IDs of dependant service which has
	 *                                    to be mapped to new IDs
	 * @param processIDRetainingResponse  true if response has to be processed for
	 *                                    ID space change, otherwise false
	 * @return map data containing mapping of source IDs to new IDs
	 * @throws Exception
	 */
	public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid,
			String dependantServiceNewZid, String resourceName, JSONArray inputData, 
			boolean processIDRetainingResponse) throws Exception {
		String uri = getIdMappingURI(dependantServiceSourceZid, dependantServiceNewZid);
		JSONObject result = EDUtil.invokeIDMappingAPI(serviceName, uri, resourceName, inputData);
		if (result != null) {
			JSONArray missingIDs = result.optJSONArray("MISSING_IDS");
			if (missingIDs != null) {
				LOGGER.log(WARNING, "{0}, ZID : {1}, Missing IDs in IDMapping API : {2}",
						new Object[] { serviceName, dependantServiceSourceZid, missingIDs });
			}
			if (processIDRetainingResponse) {
				return processIDMappingResponse(inputData, result);
			}
		}
		return result;
	}

	public static JSONObject processIDMappingResponse(JSONArray input, JSONObject serviceResponse) {
		if (serviceResponse != null) {
			JSONObject mapping = serviceResponse.optJSONObject("ID_MAPPING");
			if (mapping != null) {
				boolean isIDRetained = serviceResponse.optBoolean("IS_ID_RETAINED");
				if (isIDRetained) {
					return populateIDMappingFromNewSpaceID(input, mapping);
				} else {
					return mapping;
				}
			}
		}
		return serviceResponse;
	}

	public static JSONObject populateIDMappingFromNewSpaceID(JSONArray input, JSONObject mapping) {
		if (mapping.length() == 1) {
			String oldID = mapping.keys().next();
			long oldAutoID = Long.parseLong(oldID);
			long newSpaceID = mapping.getLong(oldID);
			return convertOldIDsToNewIDRange(input, oldAutoID, newSpaceID);
		} else {
			LOGGER.log(WARNING, "@@@Error Multiple IDs present for ID_Retaining case");
			return mapping;
		}
	}

	public static JSONObject convertOldIDsToNewIDRange(JSONArray input, long oldAutoID, long newSpaceID) {
		long oldSpaceID = SasIDRange.getSasIDFromAutoID(oldAutoID);
		IDConverter converter = new IDConverter(oldSpaceID, newSpaceID);
		LOGGER.log(INFO, "Converting ids from sas-id [{0}] to sas-id [{1}]", new Object[] { oldSpaceID, newSpaceID });
		JSONObject result = new JSONObject();
		for (int i = 0; i < input.length(); i++) {
			long srcID = input.getLong(i);
			long newID = converter.getConvertedId(srcID);

			result.put(String.valueOf(srcID), String.valueOf(newID));
		}
		return result;
	}

	public String getIdMappingURI(String dependantServiceZid, String dependantServiceNewZid) throws Exception {
		if (!getRequestSubType().isImportSideRequest()) {
			return null;
		}
		String uri = RequestType.DCM.constructRequestURI(DCMType.ID_MAPPING,
				getRequestID(), dependantServiceZid);
		uri += uri.contains("?") ? "&" : "?"; // No I18N
		String params = "new_zid=" + dependantServiceNewZid + "&app_type=" + appType.name();
		return uri + params; // No I18N
	}

	/**********************************************************************************/

	public String getMetaFileName() {
		return getMetaFileName(getRequestType(), getRequestSubType());
	}

	public static String getMetaFileName(RequestType requestType, RequestSubType subType) {
		return (requestType.name() + "_" + subType.name() + JOB_META_FILE_SUFFIX).toLowerCase(); // No I18N
	}

	public boolean isMetaFileExists() throws Exception {
		return isFileExists(getMetaFileName());
	}

	public boolean isMetaFileExists(RequestType requestType, RequestSubType subType) throws Exception {
		return isFileExists(getMetaFileName(requestType, subType));
	}

	public static final String EXPORT_META_FILE_NAME = getMetaFileName(DCM, DCMType.EXPORT);
	public static final String DELTA_META_FILE_NAME = getMetaFileName(DCM, DCMType.DELTA_EXPORT);

	public String getExportMetaFileName() {
		return isDCMDeltaImport() ? DELTA_META_FILE_NAME : EXPORT_META_FILE_NAME;
	}

	public boolean isExportMetaFileExists() throws Exception {
		String metaFileName = getExportMetaFileName();
		return isFileExists(metaFileName);
	}

	public Map<String, Object> getDcExportMeta() {
		return dcExportMeta;
	}

	public Object getDCExportMeta(String keyName) {
		return dcExportMeta.get(keyName);
	}

	public void addDCExportMeta(String key, Object data) {
		this.dcExportMeta.put(key, data);
	}

	public Object getExtraInfo(String key) {
		return extraInfo != null ? extraInfo.get(key) : null;
	}

	private void initExtraInfo(JSONObject extraInfo) {
		if (extraInfo != null) {
			Map<String, Object> data = new HashMap<>();
			Iterator<String> itr = extraInfo.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				data.put(key, extraInfo.get(key));
			}
			// Use thread safe implementation if works on different thread for a single data
			this.extraInfo = data;
		}
	}

	protected JSONObject getExtraInfoAsJson() {
		if (extraInfo != null) {
			JSONObject jObj = new JSONObject();
			extraInfo.forEach(jObj::put);
			return jObj;
		}
		return null;
	}

	public String getServerURL() {
		if (isValid(serverURL)) {
			return serverURL;
		}
		return EDUtil.getEDiscoveryServerURL();
	}

	public Set<String> getListOfMigratedServices() {
		if (extraInfo != null) {
			String migratedServices = (String) extraInfo.get("migrated_services"); // No I18N
			if (migratedServices != null) {
				return Stream.of(migratedServices.split(",")).collect(Collectors.toSet());
			}
		}
		return Collections.emptySet();
	}

	/**
	 * API to get list of zuids associated with a service (eg. BugTracker) which are
	 * not part of migrated users list (eg. Invited users)
	 * 
	 * @return Set of zuids not part of migration users
	 */
	public Set<String> getExternalUserZUIDs() {
		String zuids = (String) getExtraInfo("newusers"); //No I18N
		if (zuids != null) {
			return Stream.of(zuids.split(",")).collect(Collectors.toSet());
		}
		return Collections.emptySet();
	}
	
	public List<String> getZUIDsForUserOrgMigration() {
		String zuids = (String) getExtraInfo("zuids");// No I18N
		if (isValid(zuids)) {
			JSONArray zuidArray = new JSONArray(zuids);
			List<String> data = new ArrayList<>(zuidArray.length());
			for (int i = 0; i < zuidArray.length(); i++) {
				data.add(zuidArray.optString(i));
			}
			return data;
		}
		return emptyList();
	}

	public long getInitiateTime() {
		if (extraInfo != null) {
			String initiatedTime = (String) extraInfo.get("initiated_time"); // No I18N
			try {
				return Long.parseLong(initiatedTime);
			} catch (NumberFormatException e) {
				return -1L;
			}
		}
		return -1L;
	}

	public boolean isUserOrgMigrationRequest() {
		if (requestType == RequestType.DCM && extraInfo != null) {
			String isUserOrgMigration = (String) extraInfo.get("is_user_org_migration"); // No I18N
			if (isValid(isUserOrgMigration)) {
				return Boolean.parseBoolean(isUserOrgMigration);
			}
		}
		return false;
	}

	public void storeObjectInFile() {
		try {
			OutputStream os = getOutputStream(getMetaFileName(), true);
			writeRequestObjectInStream(os, this);
		} catch (Exception e) {
			LOGGER.log(WARNING, "@@@ED_Agent Exception  while updating request file. Request ID" + getRequestID(), e);
		}
	}

	public boolean isDCMRequest() {
		return requestType == RequestType.DCM;
	}

	public boolean isDCMDeltaImport() {
		return getRequestSubType() == DCMType.DELTA_IMPORT;
	}

	public boolean isReInitIDNeeded() {
		return initiateType.isReinitIDRequired() || (isDCMRequest() && ((DCMType) requestSubType).isDeltaMigration());
	}

	public Set<String> getProcessedTables() {
		return processedTables;
	}

	public void updateTableStatus(String tableName) {
		processedTables.add(tableName);
		storeObjectInFile();
	}

	public static EDiscoveryRequest readRequestDataFromFile(EDiscoveryRequest request) throws Exception {
		InputStream in = request.getInputStream(request.getMetaFileName());
		return getRequestObjectFromStream(in);
	}

	public static EDiscoveryRequest readExportMetaFromFile(EDiscoveryRequest request) throws Exception {
		InputStream in = request.getInputStream(request.getExportMetaFileName());
		return getRequestObjectFromStream(in);
	}

	public static EDiscoveryRequest getRequestObjectFromStream(InputStream in) throws Exception {
		try (ObjectInputStream oi = new ObjectInputStream(in)) {
			Object obj = oi.readObject();
			if (!(obj instanceof EDiscoveryRequest)) {
				throw new EDiscoveryException("Invalid EDiscovery Request Object");
			}
			return (EDiscoveryRequest) obj;
		}
	}

	public static void writeRequestObjectInStream(OutputStream out, EDiscoveryRequest request) throws Exception {
		try (ObjectOutputStream oo = new ObjectOutputStream(out)) {
			oo.writeObject(request);
		}
	}

	public void validateRequestStatus() throws Exception {
		if (!requestSubType.isAgentValidationRequired()) {
			return;
		}
		if (!EDiscoveryAgentUtil.isAgentPrecheckConfigured()) {
			return; // For Agent without Precheck code
		}
		boolean isValid = false;
		String fullURL = getValidationURL();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
		JSONObject resp = EDUtil.connectAndGetJSONResponse(HTTP_METHOD.GET, fullURL, null, headers);
		if (resp != null) {
			isValid = resp.optBoolean("is_valid");
		}
		if (!isValid) {
			throw new EDiscoveryException("Request status validity failed in EDiscovery server for the service "
					+ serviceName + " with zid : " + zid);
		}
	}

	private static boolean reuseLegalHandlerForTakeout(JSONObject extraInfo) {
		return extraInfo != null && Boolean.parseBoolean(extraInfo.optString("takeout_reuse_legal"));
	}
}
