/*
 * Holds the parameters of one e-discovery job and gives job code its file access and server
 * callbacks. An instance is built either from the JSON form that toJson produces or from an HTTP
 * request whose URI path carries the type, sub-type, request id, zid and reinit id, with extra
 * data taken from the JSON body. File operations, including the split multi-zip streams, go
 * through a lazily loaded file store. The object saves itself by Java serialization into a meta
 * file named after its type and sub-type, and DCM import-side requests read the export side's meta
 * file to get its export metadata. Old-to-new ID lookups and the success, failure and validity
 * calls to the server are made with signed HTTP requests.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.EDiscoveryRequestHandler;
import com.zoho.accounts.ediscovery.agent.dcmigration.IDConverter;
import com.zoho.accounts.ediscovery.agent.dcmigration.SasIDRange;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is more of a container of fields, and does less work of its own. Almost all input for other methods will
 * be from this class.
 */
public class EDiscoveryRequest implements Serializable{
    
    
    /**
     * Saved meta files are read back with ObjectInputStream, so changing this value makes files
     * written earlier fail to deserialize with InvalidClassException.
     */
    private static final long                serialVersionUID       = 100L;
    private static final Logger              LOGGER                     = Logger.getLogger(EDiscoveryRequest.class.getName());
    /**
     * May be null or empty when no service name was supplied; getServiceName then fills it from
     * IAMProxy and keeps that value.
     */
    protected String                          serviceName;                                                                   
    /**
     * Transient, so it is not written to the meta file; after deserialization it is null until
     * getFileStoreAPI loads it again.
     */
    private transient EDiscoveryFileAPI       fileStoreAPI;                                                                    
    private EDUtil.RequestType               requestType;
    private EDUtil.RequestSubType            requestSubType;
    /**
     * Stays null when app_type is absent or empty; getIdMappingURI calls name() on it, so ID
     * mapping needs it set.
     */
    private EDUtil.ServiceModel              appType;
    private long                              jobID;
    private String                            requestID;
    private String                            adminZUID;
    private String                            zid;
    /**
     * Set only for import-side requests: it holds the zid of the source side, while zid holds the
     * new one.
     */
    private String                            equivalentOldZID;
    private EDUtil.InitiateType              initiateType;
    /**
     * Assigned only when isReInitIDNeeded returns true; otherwise it stays null.
     */
    private String                            reInitID;
    private boolean                           isRestarted;
    private String                            serverURL;
    /**
     * New jobs start as WAITING; updateStatus changes it and saves the whole object.
     */
    private EDiscoveryJobStatus              status                	= EDiscoveryJobStatus.WAITING;
    /**
     * For DCM import-side requests this map is replaced by the one read from the export meta file;
     * if that file is missing it stays empty.
     */
    private Map<String, Object>               dcExportMeta            = new HashMap<>(); 
    /**
     * Null until initExtraInfo receives a non-null JSON object, so every reader checks for null
     * first.
     */
    private Map<String, Object>               extraInfo               = null;
   	/**
   	 * Table names recorded through updateTableStatus; being a set, a name added twice is kept
   	 * once.
   	 */
   	private Set<String> 					 				 			 processedTables     	= new HashSet<>();
   	   	

    /**
     * Uses -1 as the job id until setJobID assigns the real one.
     */
    public EDiscoveryRequest(JSONObject reqJSON) throws Exception {
        this(-1, reqJSON);
    }

    /**
     * Builds the subclass that matches request_type: LEGAL gives a LegalRequest and every other
     * type the base class. A missing key throws JSONException and an unknown name throws
     * IllegalArgumentException from valueOf.
     */
    public static EDiscoveryRequest getInstance(long jobID, JSONObject reqJSON) throws Exception {
        String rType = reqJSON.getString("request_type");
        EDUtil.RequestType requestType = EDUtil.RequestType.valueOf(rType);
        switch (requestType) {
            case LEGAL:
                return new LegalRequest(jobID, reqJSON);
            default :
                return new EDiscoveryRequest(jobID, reqJSON);
        }
    }

    /**
     * Required keys are request_type, req_sub_type, request_id, zid and initiate_type; the others
     * are optional. The sub-type is resolved through the request type, so a sub-type name only has
     * meaning within its type.
     */
    public EDiscoveryRequest(long jobID, JSONObject reqJSON) throws Exception {
        this.jobID = jobID;
        serviceName = reqJSON.optString("service_name");
        serverURL = reqJSON.optString("server_url");
        String rType = reqJSON.getString("request_type");
        requestType = EDUtil.RequestType.valueOf(rType);
        String rSubType = reqJSON.getString("req_sub_type");
        requestSubType = requestType.getSubTypeByName(rSubType);
        requestID = reqJSON.getString("request_id");
        adminZUID = reqJSON.optString("admin_zuid");
        zid = reqJSON.getString("zid");
        String appType = reqJSON.optString("app_type");
        if (EDUtil.isValid(appType)) {
            this.appType = EDUtil.ServiceModel.valueOf(appType);
        }
        JSONObject extraInfo = reqJSON.optJSONObject("extra_info");
        initExtraInfo(extraInfo);
        // initiateType has to be set before isReInitIDNeeded runs, because that method reads it.
        String initType = reqJSON.getString("initiate_type");
        initiateType = EDUtil.InitiateType.valueOf(initType);
        if(isReInitIDNeeded()) {
        	String reInitID = reqJSON.optString("reinit_id");
	        if(!EDUtil.isValid(reInitID)) {
	        	throw new EDiscoveryException("reinit_id not found for "+initiateType );
	        }
	        this.reInitID = reInitID;
        }
        if (isDCMRequest() && requestSubType.isImportSideRequest()) {
           	// For DCM import requests old_zid is required here, and the export metadata is loaded
           	// only after requestType and requestSubType are known, since the meta file name
           	// depends on both.
           	equivalentOldZID = reqJSON.getString("old_zid");                   	
            initDCExportMetaData();
        } 
    }
    
    /**
     * Writes the keys that the JSON constructor reads. Job id, status, processed tables, the
     * restart flag and the export metadata are not included. Putting a null value removes the key
     * in org.json, so fields that were never set do not appear.
     */
    public JSONObject toJson() {
    	return new JSONObject()
    				.put("request_id", getRequestID())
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

    /**
     * Picks the class from the second URI segment, in the same way as the JSON factory.
     */
    public static EDiscoveryRequest getInstance(HttpServletRequest req) throws Exception {
        String uri = req.getRequestURI();
        EDUtil.RequestType requestType = parseReqTypeFromURI(uri);
        switch (requestType) {
            case LEGAL:
                return new LegalRequest(req);
            default:
                return new EDiscoveryRequest(req);
        }

    }

    /**
     * Reads the fields from the URI path and the request parameters. For example, "/a/b/c/d"
     * becomes ["a","b","c","d"]: index 1 selects the type, index 2 is the request id (or the zid
     * for lookups), and index 3 is the zid. Fewer than four segments is rejected.
     */
    public EDiscoveryRequest(HttpServletRequest req) throws Exception {

        String uri = req.getRequestURI();
        String[] reqPath = uri.substring(1).split("/");
        if (reqPath.length < 4) {
            throw new EDiscoveryException("invalid request uri format");
        }
        serviceName = req.getParameter("servicename");
        serverURL = req.getParameter("serviceurl");
        requestType = parseReqTypeFromURI(uri);
        requestSubType = parseReqSubTypeFromURI(requestType,uri);
        initRequestID(requestSubType,reqPath);
        initZID(requestSubType,req,reqPath);
        adminZUID = req.getParameter("admin_zuid");
        String appType = req.getParameter("app_type");
        
        if (EDUtil.isValid(appType)) {
            this.appType = EDUtil.ServiceModel.valueOf(appType);
        }
        // The JSON body of the request becomes extraInfo.
        JSONObject extraInfo = EDUtil.getJSONPostBody(req);
        LOGGER.log(Level.FINE,"@@@ED_Agent : JSON data From Body : {0}",extraInfo);
        initExtraInfo(extraInfo);
        // The initiate type is parsed before initReinitID because isReInitIDNeeded depends on it.
        initiateType = parseInitiateTypeFromURI(uri);
        initReinitID(reqPath);
        if (isDCMRequest() && requestSubType.isImportSideRequest()) {
            initDCExportMetaData();
        } 
    }
    
    /**
     * Lookup sub-types carry no request id in the path, so for them requestID stays null.
     */
    private void initRequestID(EDUtil.RequestSubType requestSubType,String[] uriPaths) {
    	if(!requestSubType.isLookup()) {
    		requestID = uriPaths[2];
    	}
    }
    
    /**
     * Lookups take the zid from segment 2 and all other requests from segment 3. For import-side
     * requests the path zid is the source zid, so it moves to equivalentOldZID and the new_zid
     * parameter, which is required, becomes zid.
     */
    private void initZID(EDUtil.RequestSubType requestSubType,HttpServletRequest req,String[] uriPaths)
            throws EDiscoveryException {
        zid = requestSubType.isLookup() ? uriPaths[2] : uriPaths[3];
        if (requestSubType.isImportSideRequest()) {
            equivalentOldZID = zid;
            String newZid = req.getParameter("new_zid");
            if(!EDUtil.isValid(newZid)) {
            	throw new EDiscoveryException("new_zid data not found in request");
            }
            zid = newZid;
        }
    }
    
    /**
     * Takes the reinit id from the last path segment. For example, a path ending in "/reinit/42"
     * gives "42".
     */
    private void initReinitID(String[] reqPath) throws EDiscoveryException {
    	if(isReInitIDNeeded()) {
    		String reinitIDVal = reqPath[reqPath.length-1];
    		if(!EDUtil.isValid(reinitIDVal)) {
    			throw new EDiscoveryException("reinit_id not found");
    		}
    		reInitID = reinitIDVal;
    	}
    }

    /**
     * Returns the first RequestType, in declaration order, whose URI identifier equals segment 1.
     * A URI with fewer than two segments throws ArrayIndexOutOfBoundsException.
     */
    public static EDUtil.RequestType parseReqTypeFromURI(String uri) throws EDiscoveryException {
    	String[] uriParts = uri.substring(1).split("/");
        String typeIdentifier = uriParts[1];
        for (EDUtil.RequestType requestType : EDUtil.RequestType.values()) {
            if (requestType.getUriIdentifier().equals(typeIdentifier)) {
                return requestType;
            }
        }
        throw new EDiscoveryException("no matching request type for uri:" + uri);
    }

    public static EDUtil.RequestSubType parseReqSubTypeFromURI(EDUtil.RequestType requestType,String uri) throws EDiscoveryException {
    	// Removes the first "/reinit" or "/full-reinit" segment and an optional numeric segment
    	// after it, so the sub-type patterns match the base URI. For example,
    	// "/p/t/r1/z1/reinit/42" becomes "/p/t/r1/z1". String.matches requires the whole URI to
    	// match, and the first matching sub-type in getSubTypes order wins.
    	uri = uri.replaceFirst("/(reinit|full-reinit)(/\\d+)?", "");
        for (EDUtil.RequestSubType subType : requestType.getSubTypes()) {
            if (uri.matches(requestType.getURIPattern(subType))) {
                return subType;
            }
        }
        throw new EDiscoveryException("no matching request sub-type for uri:" + uri);
    }

    /**
     * Returns the first initiate type whose pattern matches the whole URI; types without a pattern
     * are skipped, and no match means NORMAL_REQUEST.
     */
    public static EDUtil.InitiateType parseInitiateTypeFromURI(String uri) {
        for (EDUtil.InitiateType type : EDUtil.InitiateType.values()) {
            if (type.getURIPattern() != null && uri.matches(type.getURIPattern())) {
                return type;
            }
        }
        return EDUtil.InitiateType.NORMAL_REQUEST;
    }

    /**
     * Copies only the export metadata map out of the deserialized export-side request. A missing
     * file is logged and not thrown, so the import continues with an empty map.
     */
    private void initDCExportMetaData() throws Exception {
        if (getRequestSubType().isImportSideRequest()) {
            if (isExportMetaFileExists()) {
                EDiscoveryRequest exportRequest = readExportMetaFromFile(this);
                this.dcExportMeta =  exportRequest.getDcExportMeta();
            } else {
                    LOGGER.log(Level.WARNING, "@@@ EDiscoveryRequest Export Meta file Not Found");
            }
        }
    }
    
    /**
     * Falls back to the service name from IAMProxy and stores it, so later calls and the meta file
     * keep that value.
     */
    public String getServiceName() {
    	if(!EDUtil.isValid(serviceName)) {
    		serviceName = IAMProxy.getInstance().getCurrentServiceName();
    	}
    	return serviceName;
    }
    
    /**
     * 
     * @param serviceName
     * @deprecated (called automatically now)
     */
    @Deprecated
    public static void initServiceName(String serviceName) {
	}
    
    public long getJobID() {
        return jobID;
    }
    
    /**
     * Package-private; lets code in this package assign the job id after construction.
     */
    void setJobID(long jobID) {
        this.jobID = jobID;
    }

    public EDUtil.RequestType getRequestType() {
        return requestType;
    }
    
    public EDUtil.RequestSubType getRequestSubType() {
        return requestSubType;
    }
    
    /**
     * Protected so that subclasses can change the sub-type after construction.
     */
    protected void setRequestSubType(EDUtil.RequestSubType requestSubType) {
    	this.requestSubType = requestSubType;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getAdminZUID() {
        return adminZUID;
    }

    public EDUtil.ServiceModel getAppType() {
        return appType;
    }
    
    public String getZid() {
        return zid;
    }

    public String getEquivalentOldZID() {
        return equivalentOldZID;
    }

    public EDUtil.InitiateType getInitiateType() {
        return initiateType;
    }

    public String getReInitID() {
        return reInitID;
    }

    public boolean isRestarted() {
        return isRestarted;
    }

    /**
     * Sets the flag one way; nothing in this class clears it.
     */
    public void setRestarted() {
    	this.isRestarted = true;
    }
    
    public EDiscoveryJobStatus getStatus() {
        return status;
    }

    /**
     * Saves the object after each change. A failed write is only logged by storeObjectInFile, so
     * the in-memory status can differ from the file.
     */
    public void updateStatus(EDiscoveryJobStatus status) {
        this.status = status;
        storeObjectInFile();
    }
    
    /**
     * Loads the store lazily on first use, including after deserialization. loadFileStore checks
     * again under its lock, so callers waiting on the lock reuse the store already loaded instead
     * of loading another.
     */
    protected EDiscoveryFileAPI getFileStoreAPI() {
    	if(fileStoreAPI == null) {
    		loadFileStore();
    	}
    	return fileStoreAPI;
    }
    private synchronized void loadFileStore() {
    	if(fileStoreAPI != null) {
    		return;
    	}
    	fileStoreAPI = getFileStoreImpl(this);
    }
    /**
     * Asks the handler from EDiscoveryRequestHandler to build a store for this request; any
     * handler that is not an AbstractEDiscoveryHandler gives a RuntimeException.
     */
    public static EDiscoveryFileAPI getFileStoreImpl(EDiscoveryRequest request) {
        EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
        if (invoker instanceof AbstractEDiscoveryHandler) {
            return ((AbstractEDiscoveryHandler) invoker).loadFileStore(request);
        }
        throw new RuntimeException("EDiscovery Implementation not found");
    }
    
    /**
     * Same lookup, but builds a store that is not bound to any request.
     */
    public static EDiscoveryFileAPI getFileStoreImpl() {
        EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
        if (invoker instanceof AbstractEDiscoveryHandler) {
            return ((AbstractEDiscoveryHandler) invoker).loadFileStore();
        }
        throw new RuntimeException("EDiscovery Implementation not found");
    }

    /**
     * Does not overwrite by default; what the store does with an existing file is up to the store.
     */
    public OutputStream getOutputStream(String filePath) throws Exception {
        return getOutputStream(filePath, false);
    }

    public OutputStream getOutputStream(String filePath, boolean overWrite) throws Exception {
        return getFileStoreAPI().addFile(filePath, overWrite);
    }

    public void writeFile(String filePath, byte[] data) throws Exception {
        writeFile(filePath, data, false);
    }

    public void writeFile(String filePath, byte[] data, boolean overWrite) throws Exception {
        getFileStoreAPI().addFile(filePath, data, overWrite);
    }

    public void writeFile(String filePath, InputStream inputStream) throws Exception {
        writeFile(filePath, inputStream, false);
    }

    public void writeFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception {
        getFileStoreAPI().addFile(filePath, inputStream, overWrite);
    }

    public InputStream getInputStream(String filePath) throws Exception {
        return getFileStoreAPI().getFile(filePath);
    }

    /**
     * Reads the whole file as a string and parses it; content that is not a JSON object throws
     * JSONException.
     */
    public JSONObject getJSONFile(String filePath) throws Exception {
        InputStream in = getInputStream(filePath);
        String jsonStr = EDUtil.readStringFromStream(in);
        return new JSONObject(jsonStr);
    }

    public InputStream getIntegrationData(String serviceName, String newZid, String fileName) throws Exception {
        // Builds the integration file name as service_zid_file, e.g. "crm", "123", "a.json" gives
        // "crm_123_a.json". writeIntegrationData builds it from getZid(), so a reader has to pass
        // the zid the writer used.
        String fullFileName = serviceName + "_" + newZid + "_" + fileName;
        return getFileStoreAPI().getFileFromIntegrationFolder(fullFileName);
    }
    /**
     * 
     * @param fileName
     * @return
     * @throws Exception
     * @deprecated use writeIntegrationData(String serviceName, String fileName) instead
     */
    @Deprecated
    public OutputStream writeIntegrationData(String fileName) throws Exception {
		// Uses getServiceName, which may fall back to the name from IAMProxy.
		return writeIntegrationData(getServiceName(), fileName);
	}

    public OutputStream writeIntegrationData(String serviceName, String fileName) throws Exception {
        String fullFileName = serviceName + "_" + getZid() + "_" + fileName;
        return getFileStoreAPI().addFileToIntegrationFolder(fullFileName);
    }
    
    public List<String> listFiles(String path) throws Exception{
    	return getFileStoreAPI().listFiles(path);
    }
    
    /**
     * Files path prefix /sql/
     *
     * @return
     * @throws Exception
     */
    public List<String> getSqlFiles() throws Exception {
        // Keeps listed entries with at least one character after "sql/", with or without a leading
        // slash, so "/sql/a.sql" is kept and the bare folder "sql/" is dropped.
        String sqlFolderRegex = "/?sql/" + ".+";
        return getFileStoreAPI().listFiles("sql").stream().filter( f -> f.matches(sqlFolderRegex) ).collect(Collectors.toList());
    }

    public Set<String> getMultiZipFilesBaseName () throws Exception {
        // Collects the base names that have split zip parts. For example,
        // "multi-zip/orders_zip-file_3.zip" becomes "orders_zip-file_3.zip" and then "orders".
        // Being a set, it lists each base once however many parts exist.
        Pattern pattern = Pattern.compile("multi-zip/.+_zip-file_[\\d]+\\.zip");
        return getFileStoreAPI().listFiles("multi-zip").stream()
            .filter(e -> pattern.matcher(e).matches())
            .map(e -> e.substring(e.lastIndexOf("/") + 1))
            .map(e -> e.substring(0, e.indexOf("_zip-file")))
            .collect(Collectors.toSet());
    }

    public MultiZipOutputStream getMultiZipOutputStream() throws Exception {
        return getMultiZipOutputStream(1);
    }

    public MultiZipOutputStream getMultiZipOutputStream(int startIndex) throws Exception {
    	// This default base is used without validateBasePath, which would reject it because it
    	// contains a slash.
    	String baseName = "multi-zip/zip-file";
        return createMultiZipOutputStreamInstance(baseName, startIndex);
    }

    public MultiZipOutputStream getMultiZipOutputStream(String basePath) throws Exception {
        return getMultiZipOutputStream(basePath, false);
    }

    /**
     * When resuming, numbering continues after the parts already stored: with 3 parts found, the
     * next part is 4. Otherwise it starts at 1.
     */
    public MultiZipOutputStream getMultiZipOutputStream(String baseName, boolean resume) throws Exception {
        validateBasePath(baseName);
        String basePath = constructMultiZipFilePath(baseName);
        int startIndex = resume ? MultiZipInputStream.findFileCount(getFileStoreAPI(), basePath) + 1 : 1;
        return createMultiZipOutputStreamInstance(basePath, startIndex);
    }
    
    public MultiZipOutputStream getMultiZipOutputStream(String basePath, int startIndex) throws Exception {
    	validateBasePath(basePath);
    	String path = constructMultiZipFilePath(basePath);
    	return  createMultiZipOutputStreamInstance(path,startIndex);
    }
    
    /**
     * A base name must be non-empty and have no slash, so every stream lives directly under
     * "multi-zip/".
     */
    protected static void validateBasePath(String basePath) throws Exception {
    	if(!EDUtil.isValid(basePath)) {
    		throw new EDiscoveryException("invalid base path for zip file");
    	}
    	if(basePath.contains("/")) {
    		throw new EDiscoveryException("base path cannot contain subdirectories('/')");
    	}
    }

    public MultiZipInputStream getMultiZipInputStream() throws Exception {
        return getMultiZipInputStream(1);
    }

    public MultiZipInputStream getMultiZipInputStream(int startIndex) throws Exception {
        String baseName = "multi-zip/zip-file";
        return new MultiZipInputStream(getFileStoreAPI(), baseName, startIndex);
    }

    public MultiZipInputStream getMultiZipInputStream(String basePath) throws Exception {
        return getMultiZipInputStream(basePath, 1);
    }

    public MultiZipInputStream getMultiZipInputStream(String basePath, int startIndex) throws Exception {
    	validateBasePath(basePath);
    	String path = constructMultiZipFilePath(basePath);
        return new MultiZipInputStream(getFileStoreAPI(), path, startIndex);
    }

    /**
     * Protected so that subclasses can change how the stream is built; each part is limited by
     * getZipSizeLimit.
     */
    protected MultiZipOutputStream createMultiZipOutputStreamInstance(String baseName, int startIndex) throws Exception {
        return new MultiZipOutputStream(baseName, getFileStoreAPI(), getZipSizeLimit(), startIndex);
    }

    /**
     * Returns an empty set when no parts exist for the base name; otherwise it reads every entry
     * name from part 1 on, keeping first-seen order and dropping duplicates.
     */
    public Set<String> getFilesInMultiZip(String basePath) throws Exception {
        if(!getMultiZipFilesBaseName().contains(basePath)) {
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
    
    /**
     * For example, "orders" becomes "multi-zip/orders_zip-file".
     */
    private static String constructMultiZipFilePath(String basePath) {
    	return new StringBuilder().append("multi-zip/")
    					.append(basePath).append("_").append("zip-file")
    					.toString();
    }

    public long getZipSizeLimit() {
        return EDiscoveryAgentUtil.getZipSizeLimit();
    }

    public boolean isFileExists(String filePath) throws Exception {
        return getFileStoreAPI().isFileExists(filePath);
    }
    
    /**
     *<b>WARNING:</b> CALLING THIS WILL DELETE ALL EXPORTED FILES WHICH MAY ALSO REQUIRE FOR IMPORT SIDE
     *
     *@throws EDiscoveryException if failed to cleanup 
     */
    void cleanupAllExportedFiles() throws EDiscoveryException {
        // Only export sub-types delete the whole store root; for other sub-types the call does
        // nothing. Any failure while deleting is thrown as EDiscoveryException.
        if (getRequestSubType().isExport()) {
        	try {
        		getFileStoreAPI().deleteFolder("/");
			} catch (Exception e) {
				throw new EDiscoveryException("incomplete cleanup before export reinitate");
			}
        }
    }

    /**
     * Transient cache of the parsed mapping, rebuilt after deserialization.
     */
    private transient JSONObject iamMappingJson = null;
    public static final String JOB_META_FILE_SUFFIX = "_job_meta.ser";

    /**
     * Loads the mapping only when the store is an EDiscoveryFileAPIImpl; otherwise it returns null
     * and caches nothing, so each call tries again.
     */
    public JSONObject getIamMappingJSON() throws Exception {
        if (iamMappingJson == null) {
            EDiscoveryFileAPI fApi = getFileStoreAPI();
            if (fApi instanceof EDiscoveryFileAPIImpl) {
                JSONObject iamMapping = new JSONObject(((EDiscoveryFileAPIImpl)fApi).getIamMappingFile());
                try {
                    // Parse and replace all String arrays to real Arrays for Client Portals
                    String key = EDUtil.IAM_MAPPING_KEYS.CLIENT_PORTALS.getKey();
                    if (iamMapping.has(key)) {
                        JSONObject cpJson = iamMapping.optJSONObject(key);
                        Iterator<String> itr = cpJson.keys();
                        while (itr.hasNext()) {
                            String key2 = itr.next();
                            String valStr = cpJson.optString(key2);
                            JSONArray valJson = new JSONArray(valStr);
                            cpJson.put(key2,valJson);
                        }
                    }
                }
                //Ignore if smth goes wrong
                catch (Exception e) {
                }
                // The mapping is cached even if the client-portal conversion stopped partway,
                // since that exception is ignored.
                iamMappingJson = iamMapping;
            }
        }
        return iamMappingJson;
    }

    public void notifyEDiscoverySuccess() throws Exception {
    	String url = getNotifyURL();
        notifyEDiscovery(url,"status=success");
    }


    /**
     * A null message becomes "unknown error" and a long one is cut to 250 characters before
     * URL-encoding, so the encoded parameter can be longer than 250.
     */
    public void notifyEDiscoveryFailure(String message) throws Exception {
        if(message == null) {
            message = "unknown error";
        }
        else if(message.length() > 250) {
            message = message.substring(0, 250);
        }
        String url = getNotifyURL();
        notifyEDiscovery(url,"status=failure&err=" + URLEncoder.encode(message, "UTF-8"));
    }
    
    private String getNotifyURL() {
    	// Import-side requests report under the old zid, the one the server sent in the original
    	// path.
    	String zid = getRequestSubType().isImportSideRequest() ? getEquivalentOldZID() : getZid();
    	String notifyURI = getRequestType().constructNotifyURI(getRequestSubType(), getRequestID(), getServiceName(), zid, getInitiateType(), getReInitID());
    	return getServerURL() + notifyURI;
    }
    
    private String getValidationURL() {
    	String zid = getRequestSubType().isImportSideRequest() ? getEquivalentOldZID() : getZid();
    	String validationURI = getRequestType().constructValidationURI(getRequestSubType(), getRequestID(), getServiceName(), zid, getReInitID());
    	return getServerURL() + validationURI;
    }
    
    /**
     * Adds the parameters with "?" or with "&" if the URL already has a query. The POST carries a
     * signed system authorization header and a 60000 ms timeout. Non-2xx codes and IOExceptions
     * are only logged, so the caller never sees a notify failure; the code stays -1 when no
     * connection was returned.
     */
    private static void notifyEDiscovery(String notifyUrl,String paramString) throws Exception {
        LOGGER.log(Level.FINE, "@@@EDiscovery notify url {0} params {1}",new Object[] {notifyUrl,paramString});
        String url = notifyUrl;
        if (EDUtil.isValid(paramString)) {
            url = url + (notifyUrl.contains("?") ? "&" : "?") + paramString;
        }
        int resCode = -1;
        Map<String, String> headers = new HashMap<>();
        headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
        try {
            HttpURLConnection conn = EDUtil.connectAndGetResponse(url, null, EDUtil.HTTP_METHOD.POST.name(), 60000, false, headers);
            if(conn != null)  {
                resCode = conn.getResponseCode();
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, null, e);
        }

        if (resCode >= 200 && resCode < 300) {
            return;
        }
        LOGGER.log(Level.INFO, "@@@ED_Agent Error Response for EDiscovery Notify. Response Code {0}", resCode);
    }
    
    /**
     * Searches the mapping sections in IAM_MAPPING_KEYS order and returns the value from the first
     * section that has the old zid; if no section has it, it throws.
     */
    public String getNewServiceZIDIdFromOldZID(String dependantServiceZid) throws Exception {
    	JSONObject iamMapping = getIamMappingJSON();
    	for (EDUtil.IAM_MAPPING_KEYS key : EDUtil.IAM_MAPPING_KEYS.values()) {
    		JSONObject value = iamMapping.optJSONObject(key.getKey());
    		if(value!=null) {
    			if (value.has(dependantServiceZid)) {
    				return value.optString(dependantServiceZid);
    			}
    		}
    	}
    	throw new EDiscoveryException("New ID not found in IAM Mapping for zid:"+dependantServiceZid); 
    }
    
    public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid, String resourceName, JSONArray inputData) throws Exception {
    	return getIdMappingDataFromService(serviceName, dependantServiceSourceZid, resourceName, inputData, true);
	}
    
    /**
     * Finds the dependent service's new zid from the IAM mapping and then makes the full call.
     */
    public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid, String resourceName, JSONArray inputData, boolean processIDRetainingResponse) throws Exception {
    	String newZid = getNewServiceZIDIdFromOldZID(dependantServiceSourceZid);
    	return getIdMappingDataFromService(serviceName, dependantServiceSourceZid, newZid, resourceName, inputData, processIDRetainingResponse);
	}
    
    public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid, String dependantServiceNewZid, String resourceName, JSONArray inputData) throws Exception {
    	return getIdMappingDataFromService(serviceName, dependantServiceSourceZid, dependantServiceNewZid, resourceName, inputData, true);
	}
    
    /**
     * Missing IDs reported by the service are only logged. With processIDRetainingResponse set,
     * the raw response is turned into a plain old-to-new map.
     */
    public JSONObject getIdMappingDataFromService(String serviceName, String dependantServiceSourceZid, String dependantServiceNewZid, String resourceName, JSONArray inputData, boolean processIDRetainingResponse) throws Exception {
    	
    	String uri = getIdMappingURI(dependantServiceSourceZid, dependantServiceNewZid);
    	JSONObject result = EDUtil.invokeIDMappingAPI(serviceName, uri, resourceName, inputData);
    	if(result!=null) {
    		JSONArray missingIDs = result.optJSONArray("MISSING_IDS");
    		if(missingIDs!=null) {
    			LOGGER.log(Level.WARNING, "{0}, ZID : {1}, Missing IDs in IDMapping API : {2}",new Object[]{serviceName,dependantServiceSourceZid, missingIDs});
    		}
    		if(processIDRetainingResponse) {
    			return processIDMappingResponse(inputData,result);
    		}
    	}
    	return result;
	}
    
    /**
     * A null response gives null and a response without ID_MAPPING is returned unchanged.
     * Otherwise the ID_MAPPING object is returned, unless IS_ID_RETAINED is true, in which case
     * each input ID is converted.
     */
    public static JSONObject processIDMappingResponse(JSONArray input, JSONObject serviceResponse) {
    	if(serviceResponse!=null) {
    		JSONObject mapping = serviceResponse.optJSONObject("ID_MAPPING");
    		if(mapping!=null) {
    			boolean isIDRetained = serviceResponse.optBoolean("IS_ID_RETAINED");
    			if(isIDRetained) {
    				return populateIDMappingFromNewSpaceID(input, mapping);
    			}
    			return mapping;
    		}
    	}
    	return serviceResponse;
	}
    
    /**
     * In the ID-retaining case the mapping has a single entry from an old auto-ID to the new space
     * ID; the old space ID comes from that key through SasIDRange. Every input ID is then
     * converted, e.g. input [a, b] gives {"a": a', "b": b'} with string keys and values. An empty
     * mapping or one with several entries is returned as it is.
     */
    public static JSONObject populateIDMappingFromNewSpaceID(JSONArray input, JSONObject mapping) {
    	if(mapping.length()==1) { //id-retaining has only one key
			String oldID = mapping.keys().next();
			long oldAutoID = Long.parseLong(oldID);
			long oldSpaceID = SasIDRange.getSasIDFromAutoID(oldAutoID);
			long newSpaceID = mapping.getLong(oldID);
			IDConverter converter = new IDConverter(oldSpaceID, newSpaceID);
			LOGGER.log(Level.INFO, "Converting ids from sas-id [{0}] to sas-id [{1}]", new Object[] {oldSpaceID, newSpaceID});
			JSONObject result = new JSONObject();
			for(int i=0;i<input.length();i++) {
				long srcID = input.getLong(i);
				long newID = converter.getConvertedId(srcID);
				result.put(String.valueOf(srcID), String.valueOf(newID));
			}
			return result;
		}
		LOGGER.log(Level.WARNING,"@@@Error Multiple IDs present for ID_Retaining case");
		return mapping;
	}
    
    
	/**
	 * Returns null for requests that are not import-side. Otherwise it adds new_zid and app_type
	 * to the DCM ID_MAPPING URI with "?" or "&", so appType must be set.
	 */
	public String getIdMappingURI(String dependantServiceZid, String dependantServiceNewZid) throws Exception {
		
		if(!getRequestSubType().isImportSideRequest()) { //Only import side logic
			return null;
		}
		String uri = EDUtil.RequestType.DCM.constructRequestURI(EDUtil.DCMType.ID_MAPPING, getRequestID(), dependantServiceZid);
		uri = uri + (uri.contains("?") ? "&" : "?");
		String params = "new_zid=" + dependantServiceNewZid + "&app_type=" + appType.name();
      	uri = uri + params;
        return uri;
	}
    
    public String getMetaFileName() {
    	return getMetaFileName(getRequestType(), getRequestSubType());
    }
    /**
     * Builds the name from type and sub-type in lower case, e.g. DCM with EXPORT gives
     * "dcm_export_job_meta.ser".
     */
    public static String getMetaFileName(EDUtil.RequestType requestType, EDUtil.RequestSubType subType) {
    	return (requestType.name() + "_" + subType.name() + JOB_META_FILE_SUFFIX).toLowerCase();
	}
    
    public boolean isMetaFileExists() throws Exception {
    	return isFileExists(getMetaFileName());
	}
    
    public boolean isMetaFileExists(EDUtil.RequestType requestType, EDUtil.RequestSubType subType) throws Exception {
    	return isFileExists(getMetaFileName(requestType, subType));
	}
    
    /**
     * The meta files written by the export and delta-export jobs; import-side requests read them
     * through getExportMetaFileName.
     */
    public static final String EXPORT_META_FILE_NAME = getMetaFileName(EDUtil.RequestType.DCM, EDUtil.DCMType.EXPORT);
    public static final String DELTA_META_FILE_NAME = getMetaFileName(EDUtil.RequestType.DCM, EDUtil.DCMType.DELTA_EXPORT);
    
    /**
     * A delta import reads the delta-export meta file; any other request reads the full export
     * one.
     */
    public String getExportMetaFileName() {
    	return isDCMDeltaImport() ? DELTA_META_FILE_NAME : EXPORT_META_FILE_NAME;
	}

    public boolean isExportMetaFileExists() throws Exception {
    	String metaFileName = getExportMetaFileName();
    	return isFileExists(metaFileName);
	}
    
    public Map<String,Object> getDcExportMeta() {
		return dcExportMeta;
	}
    public Object getDCExportMeta(String keyName) {
		return dcExportMeta.get(keyName);
	}
    
    public void addDCExportMeta(String key, Object data) {
    	dcExportMeta.put(key, data);
    }
    
    public Object getExtraInfo(String key) {
    	return extraInfo!=null ? extraInfo.get(key) : null;	
    }
    
    /**
     * Copies the top-level entries; nested values stay as org.json objects. A null argument leaves
     * extraInfo unchanged.
     */
    private void initExtraInfo(JSONObject extraInfo) {
    	if(extraInfo!=null) {
    		Map<String, Object> data = new HashMap<>();
        	Iterator<String>itr = extraInfo.keys();
        	while(itr.hasNext()) {
        		String key=itr.next();
        		data.put(key,extraInfo.get(key));
        	}
        	this.extraInfo = data;
    	}
    }
    
    protected JSONObject getExtraInfoAsJson() {
    	if(extraInfo!=null) {
    		JSONObject jObj = new JSONObject();
    		extraInfo.forEach(jObj::put);
    		return jObj;
    	}
    	return null;
    }
    
    /**
     * A server URL supplied with the request wins; otherwise the configured e-discovery server URL
     * is used.
     */
    public String getServerURL() {
    	if(EDUtil.isValid(serverURL)) {
    		return serverURL;
    	}
    	return EDUtil.getEDiscoveryServerURL();
    }
    
    /**
     * Splits the comma-separated string without trimming, so "a,b,a" gives {a, b} while "a, b"
     * gives "a" and " b". A value that is not a String throws ClassCastException.
     */
    public Set<String> getListOfMigratedServices(){
    	if(extraInfo != null) {
    		String migratedServices = (String)extraInfo.get("migrated_services");
    		if(migratedServices != null) {
        		return Stream.of(migratedServices.split(",")).collect(Collectors.toSet());
        	}
    	}
    	return Collections.emptySet();
    }

    public Set<String> getExternalUserZUIDs() {
    	// Same comma split for the newusers value, with an empty set when it is absent.
    	String zuids = (String)getExtraInfo("newusers");
    	if(zuids != null) {
    		return Stream.of(zuids.split(",")).collect(Collectors.toSet());
    	}
    	return Collections.emptySet();
    }
    
    public long getInitiateTime() {
    	if(extraInfo != null) {
    		// A missing key gives parseLong(null), and text that is not a number is caught the
    		// same way, so both return -1.
    		String initiatedTime = (String)extraInfo.get("initiated_time");
    		try {
    			return Long.parseLong(initiatedTime);
    		}catch (NumberFormatException e) {
				// hide the log
			}
    	}
    	return -1;
    }

    /**
     * Overwrites this request's meta file with the serialized object; transient fields are left
     * out. Failures are logged, not thrown.
     */
    public void storeObjectInFile() {
        try {
            OutputStream os = getOutputStream(getMetaFileName(), true);
            writeRequestObjectInStream(os, this);
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@ED_Agent Exception  while updating request file. Request ID" + getRequestID(), e);
        }
    }
    
    public boolean isDCMRequest() {
    	return requestType == EDUtil.RequestType.DCM;
    }
    
    public boolean isDCMDeltaImport() {
    	return getRequestSubType() == EDUtil.DCMType.DELTA_IMPORT;
    }
    
    /**
     * True when the initiate type needs a reinit id or when the request is a DCM delta migration;
     * DCM sub-types are cast to DCMType for that check.
     */
    public boolean isReInitIDNeeded() {
    	return initiateType.isReinitIDRequired() || (isDCMRequest() && ((EDUtil.DCMType)requestSubType).isDeltaMigration());
    }
    
    public Set<String> getProcessedTables() {
		return processedTables;
	}
    
    /**
     * Saves after every added table, so the meta file records which tables are done.
     */
    public void updateTableStatus(String tableName) {
    	processedTables.add(tableName);
    	storeObjectInFile();
    }

    
    /**
     * Returns a separate object read from this request's own meta file; the argument itself is not
     * changed.
     */
    public static EDiscoveryRequest readRequestDataFromFile(EDiscoveryRequest request) throws Exception {
        InputStream in = request.getInputStream(request.getMetaFileName());
        return getRequestObjectFromStream(in);
    }
    
    public static EDiscoveryRequest readExportMetaFromFile(EDiscoveryRequest request) throws Exception {
    	InputStream in = request.getInputStream(request.getExportMetaFileName());
    	return getRequestObjectFromStream(in);
    }
    /**
     * Accepts any EDiscoveryRequest, subclasses included, and rejects any other object; the stream
     * is closed when reading ends.
     */
    public static EDiscoveryRequest getRequestObjectFromStream(InputStream in) throws Exception{
        try (ObjectInputStream oi = new ObjectInputStream(in)) {
            Object obj = oi.readObject();
            if (!(obj instanceof EDiscoveryRequest)) {
                throw new EDiscoveryException("Invalid EDiscovery Request Object");
            }
            return (EDiscoveryRequest)obj;
        }
    }
   
    public static void writeRequestObjectInStream(OutputStream out,EDiscoveryRequest request) throws Exception {
        try (ObjectOutputStream oo = new ObjectOutputStream(out)) {
            oo.writeObject(request);
        }
    }
    
    /**
     * Runs only when the sub-type needs agent validation and the agent precheck is configured. A
     * null response or a missing or false is_valid counts as invalid and throws.
     */
    public void validateRequestStatus() throws Exception {
    	if(requestSubType.isAgentValidationRequired() && EDiscoveryAgentUtil.isAgentPrecheckConfigured()) {
    		boolean isValid = false;
    		String fullURL = getValidationURL();
    		Map<String, String> headers = new HashMap<>();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
            JSONObject resp = EDUtil.connectAndGetJSONResponse(EDUtil.HTTP_METHOD.GET, fullURL, null, headers);
            if(resp != null) {
            	isValid = resp.optBoolean("is_valid");
            }
            if(!isValid) {
            	throw new EDiscoveryException("Request status validity failed in EDiscovery server for the service "+serviceName+" with zid : "+zid);
            }
    	}
    }
 }
