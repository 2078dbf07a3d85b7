/*
 * Shared helpers for the e-discovery code. RequestType works with its DCMType, LegalType and
 * TakeoutType subtypes and with InitiateType to build request, agent-status and agent-validation
 * paths, and getURIPattern gives the regex that matches incoming request paths. The HTTP helpers
 * build on HttpURLConnection and call one another in layers. The connect methods open a connection
 * and send the body, getResponseCode and getConnectionResponseAndHandleStatusCodeExceptions read
 * the status, and readStringFromStream turns a body into text. initiateAgentRequest and
 * invokeIDMappingAPI then parse that text as signed agent calls. The class holds only constants
 * and a logger, so no state is shared between calls.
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

	private static final Logger LOGGER = Logger.getLogger(EDUtil.class.getName());
	
	/**
	 * Shared key and folder names; ISC_SIGNATURE_PARAM_NAME is the query parameter
	 * appendISCSignatureParam adds, and MULTI_ZIP_BASE_NAME is the stem isMultiZip matches.
	 */
	public static final String ISC_SIGNATURE_PARAM_NAME = "iscsignature";
	public static final String EDISCOVERY_SERVICE_NAME = "ZohoEDiscovery";
	public static final String IMPORT_FOLDER_PREFIX = "I";
	public static final String MULTI_ZIP_BASE_NAME = "zip-file";
	public static final String MULTI_ZIPS_FILES_FOLDER = "multi-zip";
	public static final String SQL_FOLDER_NAME = "sql";
	public static final String ATTACHMENTS_FILES_FOLDER = "attachments";
	public static final String EMAILS = "emails";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String PORTAL_USER_DETAILS = "portal_user_details";
	public static final String ZIDS = "zids";
	public static final String EXPORT_OPTIONS = "export_options";
	public static final String MODULES_VS_FORMAT = "modules_vs_format";
	public static final String ZUID_VS_EMAIL= "zuid_vs_email";
	public static final String DFS_USER_ID = "dfs_user_id";
	public static final String TAKEOUT_REUSE_LEGAL = "takeout_reuse_legal";
	public static final String AAASERVER = "AaaServer";
	public static final String PAYMENTS = "ZohoPayments";
	public static final String ZUIDS = "zuids";

	/**
	 * Passed by name() to setRequestMethod; GET also tells getOutputStreamForConnection not to
	 * open a request body.
	 */
	public enum HTTP_METHOD {

		GET,
		POST,
		PUT;
	}

	public enum ServiceModel {
		SERVICE_ORG,
		APP_ACCOUNT,
		ORG,
		PERSONAL,
		;
	}
	
	/**
	 * Top-level request kind: a numeric type plus the uriIdentifier that becomes the path segment
	 * after /ediscovery/, /agent/status/ or /agent/validate/.
	 */
	public enum RequestType {
		
		DCM(1, "dcm"),
		LEGAL(2, "legal"),
		TAKEOUT(3, "takeout")
		;
		
		private int type;
		private String uriIdentifier;
		
		private RequestType (int type, String uriIdentifier) {
			this.type = type;
			this.uriIdentifier = uriIdentifier;
		}
		
		public int getType() {
			return this.type;
		}
		
		public String getUriIdentifier() {
			return this.uriIdentifier;
		}
		
		/**
		 * Exact, case-sensitive match on the path segment, so "Legal" fails; an unknown identifier
		 * throws IllegalArgumentException rather than returning null.
		 */
		public static RequestType getByURIIdentifier(String uriIdentifier) {
			for (RequestType requestType : RequestType.values()) {
				if (requestType.getUriIdentifier().equals(uriIdentifier)) {
					return requestType;
				}
			}
			throw new IllegalArgumentException("No RequestType constant found for uri id :"+uriIdentifier);
		}
		
		/**
		 * Lookup paths carry no request id, so null is passed and constructRequestURI skips that
		 * segment.
		 */
		public String constructLookupRequestURI(RequestSubType subType, String zid) {
			return constructRequestURI(subType, null, zid);
		}

		/**
		* @param subType
		* @param requestID
		* @param zid
		* @return requestURI
		*/
		public String constructRequestURI(RequestSubType subType, String requestID, String zid) {
			return constructRequestURI(subType, requestID, zid, InitiateType.NORMAL_REQUEST, null);
		}

		/**
		 * @param subType
		 * @param requestID
		 * @param zid
		 * @param initiateType
		 * @param reInitID
		 * @return requestURI
		 */
		public String constructRequestURI(RequestSubType subType, String requestID, String zid, InitiateType initiateType, String reInitID) {
			// Builds /ediscovery/<type>/[<requestID>/]<zid><suffix>. For LEGAL, LegalType.EXPORT,
			// requestID 12, zid 34 and NORMAL_REQUEST this gives /ediscovery/legal/12/34/export.
			// With LOOKUP the id is dropped, giving /ediscovery/legal/34/lookup, and with
			// FULL_REINITIATE and reInitID 7 the path ends /export/full-reinit/7.
			StringBuilder exportURL = new StringBuilder("/ediscovery/").append(getUriIdentifier());
			if (!subType.isLookup()) {
				exportURL.append("/").append(requestID);
			}
			exportURL.append("/").append(zid);
			exportURL.append(subType.constructURISuffix(initiateType, reInitID));
			return exportURL.toString();
		}
		
		public String getURIPattern(RequestSubType subType) {
			// One or two numeric segments of up to 16 digits cover both the lookup form (zid only)
			// and the request-id-plus-zid form; the pattern is anchored at the start and at the
			// end only if the subtype adds $.
			return "^/ediscovery/"+getUriIdentifier()+"(/[0-9]{1,16}){1,2}"+subType.getURIPattern();
		}

		public String constructNotifyURI(RequestSubType requestSubType, String requestID, String serviceName, String zid, InitiateType initiateType, String reInitID) {
			// Status path for the agent. For requestID 12, service S, zid 34 and a subtype of type
			// 1 it gives /agent/status/legal/12/S/34?rstype=1, and reinit_id is appended only when
			// isValid accepts it.
			String callbackURI = "/agent/status/"+getUriIdentifier()+"/"+requestID+"/"+serviceName+"/"+zid;
			String params = "rstype="+requestSubType.getType();
			if (EDUtil.isValid(reInitID)) {
				params += "&reinit_id="+reInitID;
			}
			return callbackURI+"?"+params;
		}

		/**
		 * Returns the agent validation URI for the given request
		 * @param requestSubType
		 * @param requestID
		 * @param serviceName
		 * @param zid
		 * @param reInitId
		 * @return validationURI
		 */
		public String constructValidationURI(RequestSubType requestSubType, String requestID, String serviceName, String zid, String reInitId) {
			// Same shape as the status path, but under /agent/validate/.
			String validationURI = "/agent/validate/"+getUriIdentifier()+"/"+requestID+"/"+serviceName+"/"+zid;
			String params = "rstype="+requestSubType.getType();
			if (EDUtil.isValid(reInitId)) {
				params += "&reinit_id="+reInitId;
			}
			return validationURI+"?"+params;
		}
		
		/**
		 * Maps each request kind to its subtype enum's constants, which getSubTypeByName and
		 * getSubTypeByType search in declaration order.
		 */
		public RequestSubType[] getSubTypes() {
			switch (this) {
			case DCM:
				return DCMType.values();
			case LEGAL:
				return LegalType.values();
			case TAKEOUT:
				return TakeoutType.values();
			}
			return new RequestSubType[0];
		}
		
		public RequestSubType getSubTypeByName(String name) {
			for (RequestSubType subType : getSubTypes()) {
				// Compares against the constant name, ignoring case, not the URI identifier:
				// "sar_export" finds LegalType.SAR_EXPORT, and a null name throws
				// NullPointerException.
				if (name.equalsIgnoreCase(subType.name())) {
					return subType;
				}
			}
			throw new IllegalArgumentException("No SubType constant "+this.name()+"."+name);
		}

		public RequestSubType getSubTypeByType(int type) {
			for (RequestSubType subType : getSubTypes()) {
				// Several subtypes share type 1, so the first declared wins: getSubTypeByType(1)
				// on TAKEOUT returns FULL_EXPORT, never PERSONAL_EXPORT or ORG_USERS_EXPORT.
				if (type == subType.getType()) {
					return subType;
				}
			}
			throw new IllegalArgumentException("No SubType constant in "+this.name()+" for type:"+type);
		}
	}

	/**
	 * Contract for the three subtype enums; the defaults judge lookup, stop and export purely by
	 * the identifier string unless an enum overrides the check.
	 */
	public interface RequestSubType {

		int getType();

		String getUriIdentifier();

		/**
		 * No end anchor, so anything may follow the identifier in a matched path.
		 */
		default String getURIPattern() {
			return "/"+getUriIdentifier();
		}

		/**
		 * A lookup drops the request-id segment in constructRequestURI.
		 */
		default boolean isLookup() {
			return "lookup".equalsIgnoreCase(getUriIdentifier());
		}

		default boolean isStop() {
			return "stop".equalsIgnoreCase(getUriIdentifier());
		}

		default boolean isExport() {
			return "export".equalsIgnoreCase(getUriIdentifier());
		}

		default boolean isImportSideRequest() {
			return false;
		}

		default boolean isAgentValidationRequired() {
			return true;
		}

		/**
		 * Met by each enum's built-in name(), which getSubTypeByName compares against.
		 */
		String name();
	  
		/**
		 * A normal request adds only /<identifier>, while a reinitiation appends the InitiateType
		 * suffix, e.g. /export/reinit.
		 */
		default String constructURISuffix(InitiateType initiateType, String reinitID) {
			return "/"+getUriIdentifier()+initiateType.getURISuffix(reinitID);
		}
	}
	
	/**
	 * DCM subtypes; the optional third constructor argument marks import-side requests, and
	 * identifiers with slashes span several path segments.
	 */
	public enum DCMType implements RequestSubType {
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
		ID_MAPPING(10, "idmapping", true),
		STOP(99, "stop"),
		;

		private final int type;
		private final String uriIdentifier;
		private final boolean isImportSideRequest;
		
		private DCMType (int type, String uriIdentifier) {
			this(type, uriIdentifier, false);
		}

		private DCMType (int type, String uriIdentifier, boolean isImportSideRequest) {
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
			// Only EXPORT itself counts; DELTA_EXPORT does not.
			return this == EXPORT;
		}
		
		public boolean isImport() {
			return this == IMPORT;
		}
	  
		@Override
		public boolean isImportSideRequest() {
			return isImportSideRequest;
		}

		@Override
		public boolean isAgentValidationRequired() {
			// LOOKUP and ID_MAPPING skip agent validation; every other DCM subtype requires it.
			return this != LOOKUP && this != ID_MAPPING;
		}

		@Override
		public String getURIPattern() {
			if (isDeltaMigration()) {
				// Delta paths must end in a numeric id: /export/delta/5 matches, /export/delta/5/x
				// does not.
				return "/"+getUriIdentifier()+"/\\d+$";
			}
			return RequestSubType.super.getURIPattern();
		}

		@Override
		public String constructURISuffix(InitiateType initiateType, String reinitID) {
			if (isDeltaMigration()) {
				// Delta subtypes put reinitID right after the identifier and ignore initiateType,
				// so DELTA_IMPORT with reinitID 5 gives /import/delta/5.
				return "/"+getUriIdentifier()+"/"+reinitID;
			}
			return RequestSubType.super.constructURISuffix(initiateType, reinitID);
		}

		public boolean isDeltaMigration() {
			return this == DELTA_EXPORT || this == DELTA_IMPORT;
		}
	}

	/**
	 * EXPORT and SAR_EXPORT share type 1 and the export path, so only their constant names tell
	 * them apart.
	 */
	public enum LegalType implements RequestSubType {
		LOOKUP(0, "lookup"),
		EXPORT(1, "export"),
		SAR_EXPORT(1, "export"),
		STOP(99, "stop")
		;


		private final int type;
		private final String uriIdentifier;

		private LegalType(int type, String uriIdentifier) {
			this.type = type;
			this.uriIdentifier = uriIdentifier;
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
		public boolean isAgentValidationRequired() {
			return this != LOOKUP;
		}
	}

	/**
	 * The three export variants share type 1 and the export path, so only their constant names
	 * tell them apart.
	 */
	public enum TakeoutType implements RequestSubType {
		LOOKUP(0, "lookup"),
		FULL_EXPORT(1, "export"),
		PERSONAL_EXPORT(1, "export"),
		ORG_USERS_EXPORT(1, "export"),
		STOP(99, "stop");

		private final int type;
		private final String uriIdentifier;
		
		private TakeoutType(int type, String uriIdentifier) {
			this.type = type;
			this.uriIdentifier = uriIdentifier;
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
		public boolean isAgentValidationRequired() {
			return this != LOOKUP;
		}
	}

	public static boolean isValid(String value) {
		// Treats null, the literal text "null" and the empty string as absent; whitespace-only
		// strings pass.
		return value != null && !(value.equals("null")) && !(value.equals(""));
	}

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies until read returns zero or less and returns the number of bytes written; neither
		// stream is flushed or closed here.
		long count = 0;
		byte[] buffer = new byte[4096];
		int len;
		while( (len = in.read(buffer)) > 0 ) {
			out.write(buffer, 0, len);
			count = count + len;
		}
		return count;
	}

	public static String getHostURL(String urlWithPath) throws MalformedURLException {
		URL url = new URL(urlWithPath);
		String serverURL = url.getProtocol()+"://"+url.getHost();
		if (url.getPort() != -1) {
			serverURL = serverURL+":"+url.getPort();
		}
		return serverURL;
	}

	public static JSONObject getJSONPostBody(HttpServletRequest request) {
		// The request must be a SecurityRequestWrapper, else ClassCastException; an empty or
		// "null" filtered body returns null rather than an empty object.
		SecurityRequestWrapper req = (SecurityRequestWrapper) request;
		String json = req.getFilteredStreamContent();
		if (EDUtil.isValid(json)) {
			return new JSONObject(json);
		}
		return null;
	}

	public static String readStringFromStream(InputStream in) throws IOException {
		// Decodes as UTF-8, then delegates.
		return readStringFromStream(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static String readStringFromStream(Reader in) throws IOException {
		StringBuilder data = new StringBuilder();
		// try-with-resources closes the reader and so the underlying stream.
		try( BufferedReader br = new BufferedReader( in ) ) {
			int len;
			char buff[] = new char[4096];
			// The cap of 104,857,600 counts characters, not bytes; it is checked after each
			// append, so up to one more 4096-char buffer is read before the RuntimeException.
			long maxSize = 100*1024*1024;
			long total = 0;
			while ( (len = br.read(buff)) > 0 ) {
				data.append(buff, 0, len);
				total = total+len;
				if (total > maxSize) {
					throw new RuntimeException("File_size_is_big");
				}
			}
		}
		return data.toString();
	}

	public static String getEDiscoveryServerURL() {
		// Looks up the service registered under EDISCOVERY_SERVICE_NAME on every call and returns
		// its web URL.
		Service service = IAMProxy.getInstance().getServiceAPI().getService(EDISCOVERY_SERVICE_NAME);
		return service.getWebUrl();
	}

	public static String appendISCSignatureParam(String url) throws Exception {
		String isc = ISC_SIGNATURE_PARAM_NAME+"="+SecurityUtil.sign();
		// Uses & when a query already exists, so ?a=1 becomes ?a=1&iscsignature=<signature>.
		url = url+(url.contains("?") ? "&" : "?");
		url = url+isc;
		return url;
	}
	
	
	public static HttpURLConnection connectAndPost(String url) {
		// POST with no body or headers and 60 second timeouts; the jsonBody flag has no effect
		// because nothing is written.
		return connectAndGetResponse(url, null, HTTP_METHOD.POST.name(), 60000, false, null);
	}

	public static JSONObject connectAndGetJSONResponse(HTTP_METHOD method, String url, String bodyData, Map<String, String> headers) throws IOException, JSONException {
		// Gives a parsed object only for a 2xx status with a non-empty body; other statuses are
		// logged with the error body, and those cases, empty bodies and failed connections all
		// return null.
		HttpURLConnection conn = connectAndGetResponse(url, bodyData, method.name(), headers);

		if (conn != null) {
			int respCode = getResponseCode(conn);
			if (respCode >= 200 && respCode < 300) {
				String respString = readStringFromStream(conn.getInputStream());
				if (EDUtil.isValid(respString)) {
					return new JSONObject(respString);
				}
				else {
					LOGGER.log(Level.WARNING, "Invalid message received and response code is {0}", respCode);
				}
			}
			else {
				LOGGER.log(Level.SEVERE, "Error response code received {0} and message is {1}", new Object[] { respCode,
						readStringFromStream(conn.getErrorStream()) });
			}
		}
		return null;
	}

	public static HttpURLConnection connectAndGetResponse(String url, String jsonBody, String method, Map<String, String> headers) {
		// Defaults to 60 second timeouts and marks any body as JSON.
		return connectAndGetResponse(url, jsonBody, method, 60000, true, headers);
	}

	public static int connectAndGetResponseCode(String url, String jsonBody, String method, int timeout, Map<String, String> headers) {
		// -1 means the connection failed to open or the status could not be read.
		HttpURLConnection conn = connectAndGetResponse(url, jsonBody, method, timeout, true, headers);
		return getResponseCode(conn);
	}

	public static HttpURLConnection connectAndGetResponse(String url, String params, String method, int timeout, boolean jsonBody, Map<String, String> headers) {
		// params is the raw body text; jsonBody only decides whether Content-Type application/json
		// is set, and any IOException is logged and becomes null.
		try {
			URL conURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) conURL.openConnection();
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setRequestMethod(method);
			urlConnection.setReadTimeout(timeout);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			if (headers != null && !headers.isEmpty()) {
				Set<Map.Entry<String, String>> entrySet = headers.entrySet();
				for (Map.Entry<String, String> header : entrySet) {
					urlConnection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A body is written only when isValid accepts it, encoded with getBytes in the
			// platform default charset.
			if (EDUtil.isValid(params)) {
				if (jsonBody) {
					urlConnection.setRequestProperty("Content-Type", "application/json");
				}
				try (OutputStream oStream = urlConnection.getOutputStream()) {
					oStream.write(params.getBytes());
				}
			}
			// getOutputStream already connects, so connect() matters only when no body was sent;
			// the status is read later by the caller.
			urlConnection.connect();
			return urlConnection;
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Error at connection requesting ", e);
			return null;
		}
	}

	public static int getResponseCode(HttpURLConnection conn) {
		try {
			// -1 stands for both a null connection and a failed status read.
			return conn != null ? conn.getResponseCode() : -1;
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while getting response code ", e);
		}
		return -1;
	}
	
	/**
	 * Each constant holds a numeric type, a regex for matching paths (null for NORMAL_REQUEST) and
	 * a MessageFormat template for the path suffix.
	 */
	public enum InitiateType {
		NORMAL_REQUEST(0, null, ""),
		REINITIATE(1, ".+/reinit", "/reinit"),
		FULL_REINITIATE(2, ".+/(full-reinit|reinit)/\\d+", "/full-reinit/{0}"),
		;

		private int type;
		private String uriPattern;
		private String uriFormat;

		private InitiateType(int type, String uriPattern, String uriFormat) {
			this.type = type;
			this.uriPattern = uriPattern;
			this.uriFormat = uriFormat;
		}

		public int getType() {
			return this.type;
		}

		public String getURIPattern() {
			return this.uriPattern;
		}

		public String getURISuffix(String... id) {
			// Fills {0} with the first id; NORMAL_REQUEST and REINITIATE have no placeholder, so
			// the id is ignored and the suffix is empty or /reinit.
			return MessageFormat.format(this.uriFormat, id);
		}
		
		public boolean isReInit() {
			return this == REINITIATE || this == FULL_REINITIATE;
		}

		public boolean isReinitIDRequired() {
			return this == FULL_REINITIATE;
		}
	  
		public static InitiateType getByType(int type) {
			for (InitiateType initiateType : values()) {
				if (initiateType.getType() == type) {
					return initiateType;
				}
			}
			// Unknown codes return null, unlike the RequestType lookups, which throw.
			return null;
		}
	}
	
	public static InputStream connectAndGetResponse(String url, InputStream streamedData, HTTP_METHOD method, int connectTimeout, int readTimeout, String contentType) throws Exception {
		// Sends streamedData as the body and returns the response stream on 2xx; 404 and 500 are
		// rethrown as FileNotFoundException and EDiscoveryException, while other IOExceptions and
		// other statuses give null.
		try {
			URL conUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) conUrl.openConnection();
			OutputStream outputStream = getOutputStreamForConnection(connection, connectTimeout, readTimeout, method, contentType);
			if (streamedData != null) {
				copyStream(streamedData, outputStream);
			}
			connection.connect();
			return getConnectionResponseAndHandleStatusCodeExceptions(connection);
		}
		catch (FileNotFoundException | EDiscoveryException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while making connection ", e);
			throw e;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while making connection ", e);
			return null;
		}
	}

	public static InputStream getConnectionResponseAndHandleStatusCodeExceptions(HttpURLConnection connection) throws Exception {
		// On success the live input stream is returned for the caller to read and close.
		if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) { //success response
			return connection.getInputStream();
		}

		InputStream errorStream = connection.getErrorStream();
		String errorMessage = null;

		// The error body, when present, is read once and used both for the log and for the
		// exception message below; any status other than 404 or 500 returns null.
		if (errorStream != null) {
			errorMessage = readStringFromStream(errorStream);
			LOGGER.log(Level.WARNING, "Error Occurred while connect and {0} for URL::{1}, Response::{2}", new Object[] { connection.getRequestMethod(), connection.getURL(), errorMessage });
		}

		if (connection.getResponseCode() == 404) {
			throw new FileNotFoundException(errorMessage);
		}
		if (connection.getResponseCode() == 500) {
			throw new EDiscoveryException(errorMessage);
		}
		return null;
	}

	public static OutputStream getOutputStreamForConnection(HttpURLConnection connection, int connectTimeout, int readTimeout, HTTP_METHOD method, String contentType) {
		// GET gets null instead of a body stream, and any failure while configuring is logged and
		// also returns null.
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method.name());
			connection.setDoInput(true);
			connection.setDoOutput(true);

			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			return (method == HTTP_METHOD.GET) ? null : connection.getOutputStream();
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting outputstream for HttlURLConnection ::", e);
			return null;
		}
	}


	/**
	 * This connects to service and returns id mapping for requested id
	 * @param serviceName
	 * @param requestURI
	 * @param resourceName
	 * @param requestData
	 * @return the "message" object of the service response, or null
	 * @throws Exception
	 */
	public static JSONObject invokeIDMappingAPI(String serviceName, String requestURI, String resourceName, JSONArray requestData) throws Exception {
		// Needs a non-empty resourceName and non-null requestData; otherwise the final throw
		// reports both values.
		if (EDUtil.isValid(resourceName) && requestData != null) {
			// At most 50000 entries per call; 50001 throws before any network work.
			if (requestData.length() > 50000) {
				throw new EDiscoveryException("Input Data size exceeded allowed limit (50000). Size:" + requestData.length());
			}
			String serviceURL = EDiscoveryAgentUtil.getServiceURL(serviceName);
			if (!EDUtil.isValid(serviceURL)) {
				throw new EDiscoveryException("invalid service url for service:"+serviceName);
			}
			// Only the host part of the registered service URL is kept, and requestURI supplies
			// the whole path.
			serviceURL = EDUtil.getHostURL(serviceURL);
			serviceURL +=  requestURI;

			// Body is {resourceName: requestData}.
			JSONObject inputJson = new JSONObject().put(resourceName, requestData);
			JSONObject result = EDUtil.initiateAgentRequest(serviceURL, inputJson.toString());
			// getJSONObject throws JSONException when a success response lacks a message object.
			return result != null ? result.getJSONObject("message") : null;
		}
		throw new EDiscoveryException("invalid input:" + resourceName + ", " + requestData);
	}


	/**
	 * Signed JSON POST with 180 second timeouts; a 404 or 500 propagates as FileNotFoundException
	 * or EDiscoveryException instead of null.
	 */
	public static JSONObject initiateAgentRequest(String requestURL, String reqBody) throws Exception {
		Map<String, String> headers = new HashMap<>();
		// A fresh signature is made for every call.
		headers.put("ZS-SystemAuthorization", "SystemAuth "+SecurityUtil.sign());
		HttpURLConnection conn = EDUtil.connectAndGetResponse(requestURL, reqBody, EDUtil.HTTP_METHOD.POST.name(), 180000, true, headers);
		InputStream responseStream = conn != null ? EDUtil.getConnectionResponseAndHandleStatusCodeExceptions(conn) : null;
		String response = responseStream != null ? EDUtil.readStringFromStream(responseStream) : null;

		if (EDUtil.isValid(response)) {
			JSONObject jObj = new JSONObject(response);
			// Only a status of success, ignoring case, counts; any other parsable reply is logged
			// and returns null.
			if ("success".equalsIgnoreCase(jObj.optString("status"))) {

				LOGGER.log(Level.FINE, "@@@ED_Agent RequestURL: {0} : Response: {1}", new Object[] {requestURL, response});
				return jObj;
			}
			else {
				LOGGER.log(Level.WARNING, "Error response from service. Response: {0}", new Object[] {response});
			}
		}
		else {
			LOGGER.log(Level.WARNING, "Invalid response from service. RequestURL: {0}", new Object[] {requestURL});
		}
		return null;
	}

	public static boolean isMultiZip(String fileName) {
		// Optional folder prefix, optional name ending in _, then zip-file_ plus digits and .zip:
		// a/part_zip-file_3.zip matches, while zip-file.zip and zip-file_3.ZIP do not.
		return fileName.matches("(.+/)?(.+_)?"+MULTI_ZIP_BASE_NAME+"_[\\d]+\\.zip$");
	}

	/**
	 * Each constant carries the string getKey returns, e.g. ZUID gives users and CLIENT_ACPSECRET
	 * gives ACPSecret.
	 */
	public enum IAM_MAPPING_KEYS {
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
		PORTAL_MAPPINGS("portal_mappings"),
		PORTAL_IDS("portal_ids"),
		PORTAL_USERS("portal_users"),
		NEW_ZAAID("new_zaaid"),
		OAUTH_TOKENS("oauthtokens"),
		APIKEY_TOKENS("apikeytokens")
		;

		private String keyName;
		IAM_MAPPING_KEYS(String keyName){
			this.keyName = keyName;
		}

		public String getKey() {
			return keyName;
		}
	}

	public static boolean isDataSpaceReserved(String spaceID) throws Exception {
		// The CollaborationBean is looked up by name on every call, then asked whether the space
		// exists.
		Collaboration c = (Collaboration) BeanUtil.lookup("CollaborationBean");
		return c.dataSpaceExists(spaceID);
	}

	public static class LookupConstants {
		public static final String DATA_EXISTS = "data_exists";
		public static final String DATA_SIZE="data_size";
		public static final String ADDITIONAL_INFO="additional_info";
		public static final String MIGRATION_TIME = "migration_time";
		public static final String WARNING = "warning";
		public static final String CHILD_SERVICES = "child_services";
		public static final String PARENT_SERVICE = "parent_service";
		public static final String OAUTH_TOKENS = "oauth_tokens";
		public static final String OAUTHAPI_TOKEN = "oauthapitoken";
		public static final String SUBSCRIPTION_EXISTS = "subscription_exists";
		public static final String IS_MIGRATABLE = "is_migratable";
	}
}
