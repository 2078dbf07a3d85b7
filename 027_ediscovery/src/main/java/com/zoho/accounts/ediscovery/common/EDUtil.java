/*
 * Shared helpers for ediscovery requests, in two groups. Enums describe each request kind
 * (RequestType), its operations (RequestSubType, implemented by DCMType, LegalType and
 * TakeoutType) and how it was started (InitiateType); together they build the request, notify and
 * validation URIs and the regex patterns for them. HTTP helpers open an HttpURLConnection, set
 * headers and timeouts, write a body, and read a size-capped UTF-8 response, turning 404 and 500
 * into exceptions. initiateAgentRequest adds a signed system authorization header, and
 * invokeIDMappingAPI builds on it by resolving a service host first. isValid and the stream
 * readers are used throughout.
 */
package com.zoho.accounts.ediscovery.common;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.Service;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.accounts.ediscovery.agent.EDiscoveryAgentUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EDUtil {
    private static final Logger LOGGER = Logger.getLogger(com.zoho.accounts.ediscovery.common.EDUtil.class.getName());
    /**
     * Query parameter name that appendISCSignatureParam puts in front of the signature.
     */
    public static final String ISC_SIGNATURE_PARAM_NAME="iscsignature";
    public static final String IMPORT_FOLDER_PREFIX = "I";
    /**
     * Base name that isMultiZip expects, followed by an underscore and a part number.
     */
    public static final String MULTI_ZIP_BASE_NAME="zip-file";
    public static final java.lang.String MULTI_ZIPS_FILES_FOLDER = "multi-zip";
    public static final java.lang.String SQL_FOLDER_NAME = "sql";
    public static final java.lang.String ATTACHMENTS_FILES_FOLDER = "attachments";
    public static final String EMAILS = "emails";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String PORTAL_USER_DETAILS = "portal_user_details";
    public static final String EXPORT_OPTIONS = "export_options";


    /**
     * Looks up the "CollaborationBean" on every call; if the lookup or the existence check fails,
     * the exception reaches the caller.
     */
    public static boolean isDataSpaceReserved(String spaceID) throws Exception {
        Collaboration c = (Collaboration) BeanUtil.lookup("CollaborationBean");
        return c.dataSpaceExists(spaceID);
    }

    public static boolean isMultiZip(String fileName) {
        // matches() must cover the whole name. An optional directory prefix ending in "/" and an
        // optional prefix ending in "_" are allowed, then "zip-file_", at least one digit and
        // ".zip". So "out/abc_zip-file_3.zip" matches, but "zip-file.zip" does not, because it has
        // no underscore and no number.
        return fileName.matches("(.+/)?(.+_)?"+EDUtil.MULTI_ZIP_BASE_NAME+"_[\\d]+\\.zip$");
    }

    /**
     * name() of a constant is passed directly as the HttpURLConnection request method.
     */
    public static enum HTTP_METHOD {
        GET, POST, PUT;
    }
    
    public static enum ServiceModel{
        SERVICE_ORG,
        APP_ACCOUNT,
        ORG,
        PERSONAL;
    }
    
    /**
     * Each constant carries a numeric type and the path segment that follows "/ediscovery/" in
     * request URIs.
     */
    public enum RequestType {
        DCM(1, "dcm"), LEGAL(2, "legal"), TAKEOUT(3, "takeout");

        private int type;
        private String uriIdentifier;

        private RequestType(int type, String uriIdentifier) {
            this.type = type;
            this.uriIdentifier = uriIdentifier;
        }

        public int getType() {
            return type;
        }

        public String getUriIdentifier() {
            return uriIdentifier;
        }
        
        /**
         * The comparison is exact and case-sensitive, so "DCM" does not match and null falls
         * through. Any unknown value throws IllegalArgumentException rather than returning null.
         */
        public static RequestType getByURIIdentifier(String uriIdentifier) {
            for(RequestType requestType : RequestType.values()) {
                if(requestType.getUriIdentifier().equals(uriIdentifier)) {
                    return requestType;
                }
            }
            throw new IllegalArgumentException("No RequestType constant found for uri id :"+uriIdentifier);
        }
        
        public String constructRequestURI(EDUtil.RequestSubType subType, String requestID, String zid) {
            // NORMAL_REQUEST has an empty suffix template, so nothing is added after the subtype
            // identifier.
            return constructRequestURI(subType, requestID, zid, InitiateType.NORMAL_REQUEST, null);
        }
        
        /**
         * Worked example: DCM with DCMType.EXPORT, requestID 12 and zid 34 gives
         * "/ediscovery/dcm/12/34/export"; with REINITIATE it gives ".../export/reinit". A lookup
         * subtype leaves out the requestID, giving "/ediscovery/dcm/34/lookup". DELTA_EXPORT with
         * reInitID 5 gives ".../12/34/export/delta/5".
         */
        public String constructRequestURI(EDUtil.RequestSubType subType, String requestID, String zid, InitiateType initiateType, String reInitID) {
            StringBuilder exportURL = new StringBuilder("/ediscovery/").append(this.getUriIdentifier());
            if(!subType.isLookup()) {
                exportURL.append("/").append(requestID);
            }
            exportURL.append("/").append(zid);
            exportURL.append(subType.constructURISuffix(initiateType, reInitID));
            return exportURL.toString();
        }
        
        public String getURIPattern(RequestSubType subType) {
            // "(/[0-9]{1,16}){1,2}" accepts one or two numeric segments, so the one pattern fits
            // both lookup URIs (zid only) and the others (requestID then zid). Only the delta DCM
            // subtypes end their part with "$".
            return "^/ediscovery/" + this.getUriIdentifier() + "(/[0-9]{1,16}){1,2}" + subType.getURIPattern();
        }
        
        public String constructNotifyURI(EDUtil.RequestSubType requestSubType, String requestID, String serviceName, String zid, InitiateType initiateType, String reInitID) {
            // Example: LEGAL, requestID 7, service "mail", zid 9, EXPORT (type 1), reInitID "3"
            // gives "/agent/status/legal/7/mail/9?rstype=1&reinit_id=3". The rstype value is the
            // subtype's number, not its name.
            String callbackURI = "/agent/status/"+this.getUriIdentifier()+"/"+requestID+"/"+serviceName+"/"+zid;
            String params = "rstype="+requestSubType.getType();
            if(EDUtil.isValid(reInitID)) {
                params = params+"&reinit_id="+reInitID;
            }
            return callbackURI+"?"+params;
        }
        
        public String constructValidationURI(EDUtil.RequestSubType requestSubType, String requestID, String serviceName, String zid, String reInitID) {
            String validationURI = "/agent/validate/"+this.getUriIdentifier()+"/"+requestID+"/"+serviceName+"/"+zid;
            String params = "rstype="+requestSubType.getType();
            // reinit_id is added only when isValid accepts it, so null, "" and "null" leave just
            // the rstype parameter.
            if(EDUtil.isValid(reInitID)) {
                params = params+"&reinit_id="+reInitID;
            }
            return validationURI+"?"+params;
        }
        
        /**
         * Each call returns a fresh values() array of the matching subtype enum, which the lookups
         * below search in declaration order.
         */
        public RequestSubType[] getSubTypes() {
            switch(this) {
                case DCM: return EDUtil.DCMType.values();
                case LEGAL: return EDUtil.LegalType.values();
                case TAKEOUT: return EDUtil.TakeoutType.values();
                default: return new RequestSubType[0];
            }
        }
        
        public RequestSubType getSubTypeByName(String name) {
            for(RequestSubType subType : getSubTypes()) {
                // Matching is on the enum constant name, ignoring case, not on the URI identifier;
                // "sar_export" on LEGAL finds SAR_EXPORT.
                if(name.equalsIgnoreCase(subType.name())) {
                    return subType;
                }
            }
            throw new IllegalArgumentException("No SubType constant " + name() + "." + name);
        }
        
        public RequestSubType getSubTypeByType(int type) {
            // The first match wins. LegalType EXPORT and SAR_EXPORT both have type 1, so LEGAL
            // with type 1 always resolves to EXPORT.
            for(RequestSubType subType : getSubTypes()) {
                if(type == subType.getType()) {
                    return subType;
                }
            }
            throw new IllegalArgumentException("No SubType constant in " + name() + " for type:" + type);
        }
    }

    /**
     * Contract for request operations. The defaults derive their behavior from the URI identifier
     * string, and name() is satisfied by each implementing enum's own name().
     */
    public static interface RequestSubType {
        
        int getType();
        
        String getUriIdentifier();
        
        default String getURIPattern() {
            // No end anchor is added here, so the pattern matches only the identifier segment.
            return  "/" + this.getUriIdentifier();
        }
        
        default boolean isLookup() {
            // constructRequestURI relies on this to leave out the requestID segment.
            return "lookup".equalsIgnoreCase(this.getUriIdentifier());
        }
        
        default boolean isStop() {
            return "stop".equalsIgnoreCase(this.getUriIdentifier());
        }
        
        default boolean isExport() {
            return "export".equalsIgnoreCase(this.getUriIdentifier());
        }
        
        /**
         * Defaults that treat an operation as export-side and subject to agent validation; the
         * enums below override them as needed.
         */
        default boolean isImportSideRequest() {
            return false;
        }
        
        default boolean isAgentValidationRequired() {
            return true;
        }
        
        String name();
        
        default String constructURISuffix(InitiateType initiateType, String reinitID) {
            // Examples: "export" with REINITIATE gives "/export/reinit"; with FULL_REINITIATE and
            // "8" it gives "/export/full-reinit/8".
            return "/" + getUriIdentifier() + initiateType.getURISuffix(reinitID);
        }
    }

    /**
     * The third constructor argument marks operations handled on the import side; the two-argument
     * constructor sets it to false. Identifiers with a slash, such as "import/callback", span two
     * path segments in the built URIs.
     */
    public static enum DCMType implements RequestSubType {
        LOOKUP(0, "lookup"),
        EXPORT(1, "export"),
        IMPORT(2, "import", true),
        IMPORT_CALLBACK(3, "import/callback", true),
        SRC_CALLBACK(4, "callback/src"),
        DEST_CALLACK(5, "callback/dest", true),
        DELTA_EXPORT(6, "export/delta"),
        DELTA_IMPORT(7, "import/delta", true),
        SRC_CLEANUP(8, "cleanup"),
        DEST_CLEANUP(9, "revert", true),
        ID_MAPPING(10, "idmapping",true),
        STOP(99, "stop");

        private final int type;
        private final String uriIdentifier;
        private final boolean isImportSideRequest;

        private DCMType(int type, String uriIdentifier) {
            this(type, uriIdentifier, false);
        }

        private DCMType(int type, String uriIdentifier, boolean isImportSideRequest) {
            this.type = type;
            this.uriIdentifier = uriIdentifier;
            this.isImportSideRequest = isImportSideRequest;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getUriIdentifier() {
            return uriIdentifier;
        }

        @Override
        public boolean isExport() {
            // Identity check, so DELTA_EXPORT, whose identifier is "export/delta", is not counted
            // as an export.
            return this == EXPORT;
        }

        public boolean isImport() {
            return this == IMPORT;
        }

        @Override
        public boolean isImportSideRequest() {
            return this.isImportSideRequest;
        }

        @Override
        public boolean isAgentValidationRequired() {
            // LOOKUP and ID_MAPPING are the only DCM operations that skip agent validation.
            return this != LOOKUP && this != ID_MAPPING;
        }

        @Override
       public String getURIPattern() {
            if(isDeltaMigration()) {
                // Delta patterns require a trailing numeric segment and anchor the end, e.g.
                // "/export/delta/\d+$".
                return "/" + this.getUriIdentifier() + "/\\d+$";
            }
            return RequestSubType.super.getURIPattern();
        }

        @Override
        public String constructURISuffix(InitiateType initiateType, String reinitID) {
            if(isDeltaMigration()) {
                // For delta operations the reinit ID goes directly after the identifier and
                // initiateType is ignored. A null reinitID is concatenated as the text "null".
                return "/" + getUriIdentifier() + "/" + reinitID;
            }
            return RequestSubType.super.constructURISuffix(initiateType, reinitID);
        }

        public boolean isDeltaMigration(){
           return this == DELTA_EXPORT || this == DELTA_IMPORT;
        }
    }
    
    /**
     * SAR_EXPORT shares type 1 and the "export" identifier with EXPORT, so built URIs and type
     * lookups give the same result for both; only getSubTypeByName tells them apart.
     */
    public static enum LegalType implements RequestSubType {
        LOOKUP(0,"lookup"),
        EXPORT(1,"export"),
        SAR_EXPORT(1,"export"),
        STOP(99,"stop");
        
        private final int type;
        private final String uriIdentifier;

        private LegalType(int type, String uriIdentifier) {
            this.type = type;
            this.uriIdentifier = uriIdentifier; 
        }
        
        @Override
        public int getType() {
            return this.type;
        }

        @Override
        public String getUriIdentifier() {
            return this.uriIdentifier;
        }
        
        @Override
        public boolean isAgentValidationRequired() {
            // Only LOOKUP skips agent validation.
            return this != LOOKUP;
        }
    }
    
    /**
     * Same type numbers and identifiers as the matching LegalType constants, without a SAR
     * variant.
     */
    public static enum TakeoutType implements RequestSubType {
        LOOKUP(0,"lookup"),
        EXPORT(1,"export"),
        STOP(99,"stop");
        
        private final int type;
        private final String uriIdentifier;

        private TakeoutType(int type, String uriIdentifier) {
            this.type = type;
            this.uriIdentifier = uriIdentifier; 
            
        }
        
        @Override
        public int getType() {
            return this.type;
        }

        @Override
        public String getUriIdentifier() {
            return this.uriIdentifier;
        }
        
        @Override
        public boolean isAgentValidationRequired() {
            return this != LOOKUP;
        }
    }

    /**
     * Rejects null, the empty string and the literal "null", which is compared case-sensitively.
     * Whitespace-only strings and "NULL" count as valid.
     */
    public static boolean isValid(String value) {
        if(value != null && !value.equals("null") && !value.equals("")) {
            return true;
        }
        return false;
    }
    
    /**
     * Copies in 4 KB chunks and returns the number of bytes written. The loop stops when read
     * returns 0 or -1. Neither stream is closed or flushed here.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        int len;
        byte[] buffer = new byte[4096];
        while((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            count += len;
        }
        return count;
    }
    
    // Returns the protocol, host and (if given) port of the URL, without its path
    public static String getHostURL(String urlWithPath) throws MalformedURLException {
        URL url = new URL(urlWithPath);
        String serverURL = url.getProtocol() + "://" + url.getHost();
        // getPort returns -1 when the URL has no explicit port, so a URL without one gives just
        // protocol and host, while ":8443" is kept. Path, query and user info are dropped.
        if(url.getPort() != -1) {
            serverURL += ":" + url.getPort();
        }
        return serverURL;
    }

    public static JSONObject getJSONPostBody(HttpServletRequest request) {
        // The request must be a SecurityRequestWrapper, otherwise the cast throws
        // ClassCastException.
        String json = ((SecurityRequestWrapper)request).getFilteredStreamContent();
        // An absent body, or one reading "null", returns null. Malformed JSON makes the JSONObject
        // constructor throw.
        if(isValid(json)) {
            return new JSONObject(json);
        }
        return null;
    }

    public static String readStringFromStream(InputStream in) throws IOException {
        // Bytes are decoded as UTF-8 before the size-capped reader below.
        return readStringFromStream(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    
    public static String readStringFromStream(Reader in) throws IOException {
        StringBuilder data = new StringBuilder();
        // try-with-resources closes the BufferedReader and with it the wrapped reader and stream.
        try (BufferedReader br = new BufferedReader(in)) {
            char[] buffer = new char[4096];
            int len;
            // The cap is 10 * 1024 * 1024 = 10,485,760 characters, counted in chars rather than
            // bytes. The check runs after each chunk is appended, so the exception is thrown once
            // the total passes the cap.
            final long maxSize = 1024*1024*10;
            long total = 0;
            while((len = br.read(buffer)) > 0) {
                data.append(buffer, 0, len);
                total = total + len;
                if(total > maxSize)
                    throw new RuntimeException("File_size_is_big");
            }
            return data.toString();
        }
    } 
    
    public static String getEDiscoveryServerURL(){
    	// Resolves the registered "ZohoEDiscovery" service through IAMProxy and returns its web
    	// URL.
    	Service service = IAMProxy.getInstance().getServiceAPI().getService("ZohoEDiscovery");
    	return service.getWebUrl();
    }
    
    //Append ISC signature to a given url.
    public static String appendISCSignatureParam(String url) throws Exception{
    	String isc = ISC_SIGNATURE_PARAM_NAME+"="+SecurityUtil.sign();
    	// A URL that already has a query, such as "a?x=1", gets "&iscsignature=..."; one without,
    	// such as "a", gets "?iscsignature=...". The signature is appended as returned, without
    	// encoding.
    	url += (url.contains("?") ? "&" : "?");
    	url += isc;
    	return url;
    }
    
    public static HttpURLConnection connectAndPost(String url){
        // POST with no body and 60-second connect and read timeouts. It returns null when the
        // connection fails, so callers must check for null.
        return connectAndGetResponse(url, null, HTTP_METHOD.POST.name(), 60000, false, null);
    }

    public static JSONObject connectAndGetJSONResponse(HTTP_METHOD method, String url, String bodyData, Map<String, String> headers) throws IOException, JSONException {
        HttpURLConnection conn = connectAndGetResponse(url, bodyData, method.name(), headers);
        if (conn != null) {
            int respCode = conn.getResponseCode();
            // Only 2xx responses are parsed. Other codes are logged with the error body and give
            // null, and so does a failed connection.
            if (respCode >= 200 && respCode < 300) {
                return new JSONObject(readStringFromStream(conn.getInputStream()));
            } else {
                LOGGER.log(Level.SEVERE, "Error response code received {0} and message is {1}", new Object[] {respCode, readStringFromStream(conn.getErrorStream())});
            }
        }
        return null;
    }
    
    public static HttpURLConnection connectAndGetResponse(String url, String jsonBody, String method, Map<String, String> headers) {
        // Uses 60-second timeouts and marks any body as JSON.
        return connectAndGetResponse(url, jsonBody, method, 60000, true, headers);
    }

    public static HttpURLConnection connectAndGetResponse(String url, String params, String method, int timeout, boolean jsonBody, Map<String, String> headers) {
        try {
            URL conURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) conURL.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod(method);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Caller headers are set first, so a JSON body's Content-Type below replaces any
            // Content-Type the caller passed.
            if (headers != null && !headers.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = headers.entrySet();
                for(Map.Entry<String, String> header : entrySet) {
                    connection.setRequestProperty(header.getKey(),header.getValue());
                }
            }
            // A body is written only when isValid accepts it. getOutputStream sends the request
            // line and headers, so every property must be set before this point. getBytes()
            // encodes with the platform default charset.
            if(isValid(params)){
                if(jsonBody){
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                try(OutputStream oStream = connection.getOutputStream()){
                    oStream.write(params.getBytes());
                }
            }
            connection.connect();
            return connection;
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Error at connection requesting ",ex);
        }
        return null;
    }
    
    public static InputStream connectAndGetResponse(String url, InputStream streamedData, HTTP_METHOD method, int connectTimeout, int readTimeout, String contentType) throws Exception{
        try {
            URL conUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)conUrl.openConnection();
            // For GET this returns null, so streamedData must be null with GET.
            OutputStream outputStream = getOutputStreamForConnection(connection, connectTimeout, readTimeout, method, contentType);
            if(streamedData != null){
                copyStream(streamedData, outputStream);
            }
            connection.connect();
            // Gives the 2xx body stream, or null for codes other than 404 and 500.
            return getConnectionResponseAndHandleStatusCodeExceptions(connection);
        } catch (FileNotFoundException | EDiscoveryException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while making connection ", e);
            throw e;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while making connection ", e);
        }
        return null;
    }
    
    public static InputStream getConnectionResponseAndHandleStatusCodeExceptions(HttpURLConnection connection) throws Exception{
        
        // HttpURLConnection caches the status code, so the repeated getResponseCode calls send
        // only one request.
        if(connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
            return connection.getInputStream();
        }
        else {
            InputStream errorStream = connection.getErrorStream();
            String errorMessage = null;
            // When there is no error stream the exception message stays null.
            if(errorStream != null){
                errorMessage = EDUtil.readStringFromStream(errorStream);
                LOGGER.log(Level.WARNING, "Error Occurred while connect and {0} for URL::{1}, Response::{2}", new Object[] {connection.getRequestMethod(), connection.getURL(), errorMessage});
            }
            // Only 404 and 500 become exceptions; other non-2xx codes, such as 401 or 503, are
            // logged and return null.
            if(connection.getResponseCode() == 404) {
                throw new FileNotFoundException(errorMessage);
            }
            else if(connection.getResponseCode() == 500) {
                throw new EDiscoveryException(errorMessage);
            }
        }
        return null;
    }
    
    public static OutputStream getOutputStreamForConnection (HttpURLConnection connection, int connectTimeout, int readTimeout, HTTP_METHOD method, String contentType) {
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if(contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // getOutputStream opens the connection and commits headers, which is why timeouts,
            // method and Content-Type are set first. GET gets no stream at all.
            return method == HTTP_METHOD.GET ? null : connection.getOutputStream();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting outputstream for HttlURLConnection ::", e);
        }
        return null;
    }
    
    public static JSONObject invokeIDMappingAPI(String serviceName, String requestURI, String resourceName, JSONArray requestData) throws Exception {
        // The inputs must be a non-empty resource name and a non-null array of at most 50000
        // entries.
        if(!isValid(resourceName) || requestData == null) {
            throw new EDiscoveryException("invalid input:"+resourceName+", "+requestData);
        }
        if(requestData.length() > 50000) {
            throw new EDiscoveryException("Input Data size exceeded allowed limit (50000). Size:"+requestData.length());
        }

        String serviceURL = EDiscoveryAgentUtil.getServiceURL(serviceName);
        if (!EDUtil.isValid(serviceURL)) {
            throw new EDiscoveryException("invalid service url for service:" + serviceName);
        }
        // Only the scheme, host and port of the registered service URL are kept; requestURI is
        // appended directly and so must begin with "/".
        serviceURL = getHostURL(serviceURL);

        serviceURL = serviceURL+requestURI;

        // Example: resourceName "users" with a three-element array sends {"users":[...]} as the
        // body.
        JSONObject inputJson = new JSONObject().put(resourceName, requestData);
        JSONObject result = initiateAgentRequest(serviceURL, inputJson.toString());
        if(result != null) {
            // getJSONObject throws JSONException if a successful response has no "message" object.
            return result.getJSONObject("message");
        }
        return null;
    }
    
    public static JSONObject initiateAgentRequest(String requestURL, String reqBody) throws Exception {
        Map<String, String> headers = new HashMap<String,String>();
        // Each agent call gets a fresh signature in the "SystemAuth <signature>" header format.
        headers.put("ZS-SystemAuthorization","SystemAuth "+SecurityUtil.sign());
        // 120-second timeouts and a JSON content type.
        HttpURLConnection conn = connectAndGetResponse(requestURL, reqBody, HTTP_METHOD.POST.name(), 120000, true, headers);
        // A failed connection gives null; 404 and 500 responses throw out of this method.
        InputStream responseStream = conn != null ? getConnectionResponseAndHandleStatusCodeExceptions(conn) : null;
        String response = responseStream != null ? readStringFromStream(responseStream) : null;
        if(EDUtil.isValid(response)) {
        	JSONObject jObj = new JSONObject(response);
            // Only a "status" of "success", in any case, counts. Any other status is logged and
            // returns null.
            if("success".equalsIgnoreCase(jObj.optString("status"))){
                LOGGER.log(Level.FINE, "@@@ED_Agent RequestURL: {0} :" + " Response: {1}" , new Object[] {requestURL, response});
                return jObj;
            }
            else {
            	LOGGER.log(Level.WARNING, "Error response from service. Response: {0}", new Object[] { response});
            }
        }
        else {
            LOGGER.log(Level.WARNING, "Invalid response from service. RequestURL: {0}" , new Object[] {requestURL});
        }
        return null;
    }
    
    /**
     * Each constant pairs a numeric type with a regex for matching incoming URIs and a
     * MessageFormat template for building the suffix.
     */
    public static enum InitiateType {

        NORMAL_REQUEST(0, null, ""),
        REINITIATE(1, ".+/reinit", "/reinit"),
        /**
         * The pattern also accepts "reinit/<number>", but the template always builds
         * "full-reinit".
         */
        FULL_REINITIATE(2, ".+/(full-reinit|reinit)/\\d+", "/full-reinit/{0}");

        private int type;
        private String uriPattern;
        private String uriFormat;

        private InitiateType(int type, String uriPattern, String uriFormat) {
            this.type = type;
            this.uriPattern = uriPattern;
            this.uriFormat = uriFormat;
        }

        public int getType() {
            return type;
        }

        public String getURIPattern() {
            return uriPattern;
        }

        public String getURISuffix(String... id) {
            // The id array fills {0}. Templates without placeholders come back unchanged, so
            // NORMAL_REQUEST gives "" and REINITIATE gives "/reinit". FULL_REINITIATE with "42"
            // gives "/full-reinit/42", and with a null ID "/full-reinit/null".
            return MessageFormat.format(uriFormat, id);
        }

        public boolean isReInit() {
            return (this == EDUtil.InitiateType.REINITIATE || this == EDUtil.InitiateType.FULL_REINITIATE);
        }

        public boolean isReinitIDRequired() {
            return this == FULL_REINITIATE;
        }

        /**
         * Unlike the RequestType lookups, an unknown number returns null instead of throwing.
         */
        public static EDUtil.InitiateType getByType(int type) {
            for (EDUtil.InitiateType initiateType : values()) {
                if (initiateType.getType() == type) {
                    return initiateType;
                }
            }
            return null;
        }


    }

    /**
     * Each constant carries a fixed key string, returned by getKey; the case varies, as in
     * "ACPSecret".
     */
    public static enum IAM_MAPPING_KEYS {
    	ZOID("org"),
    	ZUID("users"),
    	ZAAID("appaccount"),
    	ZSOID("serviceorg"),
    	GROUP("group"),
    	CLIENT_PORTALS("clientportals"),
    	CLIENT_ZOID("clientorg"),
    	CLIENT_ZUID("clientusers"),
    	CLIENT_ZAAID("clientappaccount"),
    	CLIENT_ACPSECRET("ACPSecret"),
    	OAUTH_TOKENS("oauthtokens");

    	private String keyName;

    	private IAM_MAPPING_KEYS(String keyName) {
			this.keyName = keyName;
		}
		public String getKey(){
    		return keyName;
    	}
    }
}
