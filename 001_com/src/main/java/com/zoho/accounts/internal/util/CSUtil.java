/*
 * Provides static helpers for the accounts server: outbound HTTP GET, POST, PUT and DELETE calls,
 * account and global configuration lookups, cached SQL statements for search queries, syncing of
 * user roles and status between orgs, app accounts and service orgs, and merging one org into
 * another. The HTTP overloads funnel into connectAndGetConnectionObj, which builds and configures
 * an HttpURLConnection, and connectAndGetResponse, which connects and reads the body as bytes.
 * Sync configurations are comma-separated lists of entries joined by "--";
 * getAddedSyncConfiguration and getSorgSyncConfiguration build them, and the update and add
 * methods split them back into target ids before calling the resource URIs. Several static maps
 * are filled lazily as shared caches and are reset only by clearStatement and clearSoidTypeCache.
 */
package com.zoho.accounts.internal.util;

import static com.adventnet.iam.internal.Util.ORGAPI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.RESTConstants;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every cache below is shared by all callers in the JVM.
 */
public class CSUtil {
    /**
     * Returns the fixed auth domain "Employee" without reading the request.
     */
    public static String getAuthDomain(HttpServletRequest request)
    {
    	return "Employee";
    	
    }
    
    /**
     * Expects a URI shaped like "/x/a/<portal>/..." and returns the portal segment, or null for
     * any other shape.
     */
    public static String getPortal(HttpServletRequest request)
    {
    	// The leading slash makes element 0 empty, so "/app/a/acme/home" splits into ["", "app",
    	// "a", "acme", "home"] and the method returns "acme".
    	String[] splittedUri = request.getRequestURI().split("/");
    	if(splittedUri.length > 3 && splittedUri[2].equals("a")){
    		return splittedUri[3];	
    	}
    	    	
    	return null;
    }
	
	public static String getZAIDFromZuid(String zuid)throws ResourceException {

		return RestProtoUtil.getZAIDFromZUID(zuid);
	}

	private final static Logger LOGGER = Logger.getLogger(CSUtil.class.getName());

	/**
	 * Maps statement id to statement; null means not loaded yet, which getStatement and
	 * getStatementParamMetaData use as the signal to load.
	 */
	private static Map<String, AppResourceProto.App.Statement> statementCache = null;
 
 	/**
 	 * Caches app name to service-org type, including -1 when no type was found, so failed lookups
 	 * are not repeated.
 	 */
 	private static Map<String,Integer> soidTypeCache = new java.util.HashMap();
 	
 	/**
 	 * Read timeout in milliseconds that replaces a -1 read timeout in connectAndGetConnectionObj.
 	 */
 	private static int readTimeout = 10000;

 	/**
 	 * Name of the task executor pool that mergeOrgs submits its zoid-update task to.
 	 */
 	private static final String EXECUTOR_POOL_NAME = "OrgMergeUpdateZoidExecutor";

	/**
	 * Returns the response body as a UTF-8 string, or null when the request fails; the failure is
	 * logged, not thrown.
	 */
	public static String connectAndGet(String url) {
		return connectAndGet(url, null);
	}
	
	public static String connectAndGetWithException(String url) throws IOException {
		// A timeout of -1 means both read and connect timeouts fall back to their defaults.
		return connectAndGetWithException(url,-1 , null);
	}
	
	public static String connectAndGetWithException(String url, int timeout, Map<String, String> headers) throws IOException {
		return connectAndObtainWithException(url, timeout, headers, Transferer.Method.GET);
	}
	
	
	public static String connectAndGet(String url, int timeout) {
		return connectAndGet(url, timeout, null);
	}

	public static String connectAndGet(String url, Map<String, String> headers) {
		return connectAndGet(url, -1, headers);
	}

	/**
	 * Turns any IOException into a logged warning and a null result, so null covers both a failed
	 * call and a response with no readable body.
	 */
	public static String connectAndGet(String url, int timeout, Map<String, String> headers) {
		try {
			return connectAndGetWithException(url,timeout , headers);
		} catch(IOException e){
			LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
		}
		return null;
	}
	
	/**
	 * Uses the URLWrapper path (useSecConnection true) with default timeouts; checkForSSRF is then
	 * not consulted, because the URL check runs only on the plain path.
	 */
	public static byte[] connectAndGetAsBytes(String url, boolean checkForSSRF) throws IOException {
		return connectAndGetAsBytes(url, -1, -1, checkForSSRF, true);
	}

	/**
	 * Sends a GET with a client certificate taken from keyManagerFactory, using default timeouts.
	 */
	public static byte[] connectAndGetAsBytesWithCertificate(String url, Map<String, String> headers,
			boolean checkForSSRF, boolean useSecConnection, KeyManagerFactory keyManagerFactory) throws IOException {
		return connectAndObtain(url,headers ,checkForSSRF,useSecConnection,keyManagerFactory, Transferer.Method.GET);
	}
	
	public static byte[] connectAndGetAsBytes(String url, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection) throws IOException {
		return connectAndObtain(url, null, null, readTimeout, connectTimeout, checkForSSRF, useSecConnection, null, null, null, Transferer.Method.GET);

	}
	
	/**
	 * Despite its throws clause, any IOException, including a failed UTF-8 decode, is caught here
	 * and turned into a null result.
	 */
	public static String connectAndGet(String url, int readTimeout, int connectTimeout, Map<String, String> headers, boolean checkForSSRF, boolean useSecConnection) throws IOException {
		String result = null;
		byte[] bytes;
		try {
			bytes = connectAndObtain(url, null, headers, readTimeout, connectTimeout, checkForSSRF, useSecConnection, null, null, null, Transferer.Method.GET);
			result = bytes != null ? new String(bytes,"UTF-8") : null;
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
		}
		return result;
	}
	private static byte[] connectAndObtain(String url, Map<String, String> headers, boolean checkForSSRF, boolean useSecConnection, KeyManagerFactory keyManagerFactory, Transferer.Method method) throws IOException {
		return connectAndObtain(url, null, headers, -1, -1 , checkForSSRF, useSecConnection, null, null, keyManagerFactory, method);
	}

	/**
	 * Builds the connection and then reads it; the connection is used for one request only,
	 * because connectAndGetResponse disconnects it.
	 */
	private static byte[] connectAndObtain(String url, String params, Map<String, String> headers, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod) throws IOException {
		HttpURLConnection urlConnection = connectAndGetConnectionObj(url, params, headers, readTimeout, connectTimeout, checkForSSRF, useSecConnection,ipAddress, contentType, keyManagerFactory, httpMethod);
		return connectAndGetResponse(urlConnection);
	}
	
	/**
	 * Returns a configured but not yet connected connection for GET, or, for other methods, one
	 * whose body has already been written. A value of -1 for either timeout selects a default. On
	 * the plain path the URL is opened directly and headers and timeouts are applied before the
	 * method-specific setup; for a secure GET the URLWrapper opens the connection instead.
	 */
	public static HttpURLConnection connectAndGetConnectionObj(String url, String params, Map<String, String> headers, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod) throws IOException {
		HttpURLConnection connection = null;
		OutputStream os = null;
		InputStream is = null;
		BufferedReader br = null;

		URL conUrl = null;
		Set<Map.Entry<String, String>> headerEntrySet = null;
		
		// An empty header map is treated like null, so no headers are added.
		if(headers != null && !headers.isEmpty()) {
			headerEntrySet = headers.entrySet();
		}
		
		// For example, readTimeout -1 becomes 10000 ms and connectTimeout -1 becomes the
		// "connection.timeout" setting, or 3000 ms when that setting is absent.
		if(readTimeout == -1){
			readTimeout = CSUtil.readTimeout;
		}
		
		if(connectTimeout == -1){
			connectTimeout = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000"));
		}

		// On the plain path the connection is opened here, so the later GET and non-GET branches
		// only adjust it.
		if(!useSecConnection) {
			conUrl = new URL(url);
			
			// The URL check applies only to GET with checkForSSRF set; a rejected URL returns null
			// and no connection is opened.
			if((Transferer.Method.GET==httpMethod) && checkForSSRF && !(validateURL(conUrl))) {
				LOGGER.log(Level.SEVERE,"SSRF attack...{0}", url);
				return null;
			}
			
			connection = (HttpURLConnection) conUrl.openConnection();
			setHeadersToConnection(connection, headerEntrySet);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);

		}
		
		try {
			// A mismatch between the given IP and the current request's remote IP is only logged,
			// with an exception attached to capture the stack trace; the request still proceeds.
			if (IAMUtil.isValid(ipAddress) && !(ipAddress.equals(IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest())))) {
				String logMsg = url;
				if (IAMUtil.isValid(url) && url.indexOf("?") > 0) {
					logMsg = url.substring(0, url.indexOf("?"));
				}
				logMsg = logMsg + " - " + httpMethod;
				LOGGER.log(Level.INFO, logMsg, new IAMException((IAMUtil.getCurrentRequest() == null) ? "Current request not found while making external request" : "Given IP Address missmatch with current request IP Address"));
			}

			if (Transferer.Method.GET == httpMethod) {
				// The secure path disables redirects and copies the headers onto the wrapper
				// before it opens the connection, because headers cannot be added once the
				// connection is returned.
				if (useSecConnection) {
					URLWrapper urlc = new URLWrapper(url, true);
					urlc.setConnectTimeout(connectTimeout);
					urlc.setReadTimeout(readTimeout);
					urlc.setInstanceFollowRedirects(false);
					try {
						if (headerEntrySet != null && !headerEntrySet.isEmpty()) {
							for (Map.Entry<String, String> entry : headerEntrySet) {
								urlc.addRequestProperty(entry.getKey(), entry.getValue());
							}
						}
						connection = urlc.openURLConnection();
					} catch (Exception e) {
						// IOExceptions keep their type; any other exception is rewrapped as an
						// IOException carrying only its message, so callers can handle a single
						// checked type.
						if (e instanceof IOException) {
							LOGGER.log(Level.SEVERE, "Unable to get response from :: {0}, cause :: {1}, ReadTimeout :: {2}, ConnectTimeout :: {3}", new Object[]{com.zoho.security.api.Util.getMaskedUrl(url), e.getMessage(), readTimeout, connectTimeout});
							throw (IOException) e;
						} else {
							LOGGER.log(Level.SEVERE, "NON IO exception", e);
							throw new IOException(e.getMessage());
						}
					}
				} else if (checkForSSRF) {
					// Redirects are disabled when the URL was checked, so the request cannot be
					// sent on to a host that validateURL never saw.
					connection.setInstanceFollowRedirects(false);
				}
				
				// Has no effect unless a KeyManagerFactory is supplied.
				setSSLSocketToConnection(connection, keyManagerFactory);
			} else {
				connection.setDoInput(true);
				// DELETE sends no body, so output stays disabled for it; the method string comes
				// from the enum name, for example POST becomes "POST".
				if (Transferer.Method.DELETE != httpMethod) {
					connection.setDoOutput(true);
				}
				connection.setRequestMethod(httpMethod.name());
				// Only null skips this header; an empty string, as passed by connectAndPost(url,
				// params), still adds it with an empty value.
				if (ipAddress != null) {
					connection.addRequestProperty("REMOTE_USER_IP", ipAddress);
				}
				// With no valid content type, the body is sent as UTF-8 form-encoded data.
				if(!Util.isValid(contentType)) {
					contentType = "application/x-www-form-urlencoded;charset=UTF-8";
				}
				connection.setRequestProperty("Content-Type", contentType);
				setSSLSocketToConnection(connection, keyManagerFactory);

				// Writing the body opens the connection, so the request is already sent when
				// connectAndGetResponse later calls connect(); params.getBytes() uses the platform
				// default charset.
				if(params != null) {
					os = connection.getOutputStream();
					os.write(params.getBytes());
					os.flush();
					os.close();
				}
			}
		} catch (Exception ex) {
			// Logs and rethrows, so callers see the original exception type.
			LOGGER.log(Level.SEVERE, "Exception while Obtaining Response from HttpURLConnection :: ", ex);
			throw ex;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
		}
		return connection;
	}

	
	
	/**
	 * Installs a TLS socket factory built from the given client key managers and the default trust
	 * managers. Any failure, such as the cast failing for a plain http connection, is logged and
	 * leaves the connection's socket factory unchanged.
	 */
	private static void setSSLSocketToConnection(HttpURLConnection urlConnection, KeyManagerFactory keyManagerFactory) {
		
		if (urlConnection == null || keyManagerFactory == null) {
			return;
		}
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
			((HttpsURLConnection) urlConnection).setSSLSocketFactory(context.getSocketFactory());
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Certificate based Connection :: ", e);
		}
	}
	
	/**
	 * Uses addRequestProperty, so a key that is already set gains another value instead of being
	 * replaced.
	 */
	public static void setHeadersToConnection(HttpURLConnection connection,
			Set<Map.Entry<String, String>> header) {
		
		if(header != null && !header.isEmpty())
			{
			for (Map.Entry<String, String> entry : header){
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Connects, picks the input stream for 2xx statuses and the error stream otherwise, and
	 * returns the body bytes. Callers receive no status code, so a 404 error page comes back as
	 * bytes just like a 200 body. The connection is always disconnected in the finally block.
	 */
	public static byte[] connectAndGetResponse(HttpURLConnection urlConnection) throws IOException {
		
		InputStream is = null;
		ByteArrayOutputStream baos = null;

		try {

			urlConnection.connect();
			
			if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() < 300) {
				is = urlConnection.getInputStream();
			} else {
				is = urlConnection.getErrorStream();
			}
			baos = new ByteArrayOutputStream();
			// getErrorStream can return null when the server sent no error body, in which case the
			// method returns null instead of an empty array.
			if (is == null) {
				return null;
			}
			int r;
			// Reads one byte at a time until end of stream; the whole body is held in memory.
			while ((r = is.read()) != -1) {
				baos.write(r);
			}
			
			return baos.toByteArray();
		}catch (IOException e) {
			// The URL is masked before logging, so the log does not hold the full address.
			String errorMsg = "Exception occured while connecting to " + com.zoho.security.api.Util.getMaskedUrl(urlConnection.getURL().toString());
			LOGGER.log(Level.SEVERE, errorMsg, e);
			throw e;
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (baos != null) {
					baos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				LOGGER.log(Level.WARNING, "Error at connection finally block ", ioe);
			}
		}
	}
	
	/**
	 * Sends a DELETE with default timeouts and no headers; any exception is logged and the result
	 * is null.
	 */
	public static String connectAndDelete(String url) {
		return connectAndDelete(url, -1, null);
	}
	
	public static String connectAndDelete(String url, int timeout, Map<String, String> headers) {
		try {
			return connectAndObtainWithException(url, timeout, headers, Transferer.Method.DELETE);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
		return null;
	}
	
	public static String connectAndPost(String url, int timeout, String params) {
		return connectAndPost(url, timeout, params, null);
	}

	public static String connectAndPost(String url, int timeout, String params, String ipaAddress) {
		return connectAndPost(url, timeout, params, ipaAddress, null);
	}
	
	public static String connectAndPost(String url) {
		return connectAndPost(url, null);
	}

	public static String connectAndPost(String url, String params) {
		// Passes an empty IP address, not null.
		return connectAndPost(url, params, "");
	}
	
	public static String connectAndPost(String url, String params, String ipAddress) {
		return connectAndPost(url, -1, params, ipAddress);
	}
	
	public static String connectAndPost(String url, String params, Map<String, String> headers) {
		return connectAndPost(url, params, null, headers);
	}
	
	public static String connectAndPost(String url, String params, String ipAddress, Map<String, String> headers) {
		return connectAndPost(url, -1, params, ipAddress, headers);
	}
	
	/**
	 * A null content type later becomes the default form-encoded content type.
	 */
	public static String connectAndPost(String url, int timeout, String params, String ipAddress, Map<String, String> headers) {
		return connectAndPost(url, timeout, params, ipAddress, headers, null);
	}
	
	public static String connectAndPost(String url, String params, Map<String, String> headers, String contentType) {
		return connectAndPost(url, -1, params, null, headers, contentType);
	}
	
	/**
	 * Catches every exception, logs it at SEVERE and returns null.
	 */
	public static String connectAndPost(String url, int timeout, String params, String ipAddress, Map<String, String> headers, String contentType) {
		try {
			return connectAndPostwithException(url, params, headers, timeout, ipAddress, contentType);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
		return null;
	}
	
	/**
	 * throwException decides whether a failure is rethrown to the caller or logged and turned into
	 * null.
	 */
	public static String connectAndPost(String url, int timeout, String params, String ipaAddress, boolean throwException) throws Exception {
		try {
			
			return connectAndPostwithException(url, params, null, timeout, ipaAddress, null);
		} catch (Exception e) {
			if(throwException){
				throw e;
			}else{
				LOGGER.log(Level.SEVERE, null, e);
			}
		}
		return null;
	}
	
	public static String connectAndPostwithException(String url, String params) throws IOException {
		return connectAndPostwithException(url, params, null, null);
	}
	
	public static String connectAndPostwithException(String url, String params, String ipaAddress, String contentType) throws IOException {
		return connectAndPostwithException(url, params, null, -1, ipaAddress, contentType);
	}
	
	/**
	 * The timeout is used as the read timeout only; the connect timeout always falls back to the
	 * configured default.
	 */
	public static String connectAndPostwithException(String url, String params, Map<String, String> headers, int timeout, String ipAddress, String contentType) throws IOException {
		return connectAndObtainWithException(url, params, headers, timeout, ipAddress, contentType, Transferer.Method.POST);
	}
	
	public static String connectAndPostwithCertificate(String url, String params, Map<String, String> headers, boolean ssrf, KeyManagerFactory keyMgrFac) throws IOException {
		return connectAndObtainWithCertificate(url, params, headers, -1, ssrf, null, null, keyMgrFac, Transferer.Method.POST);
	}	
	
	/**
	 * Sends a PUT with default timeouts and no headers; failures are logged and give null.
	 */
	public static String connectAndPut(String url, String params, String contentType){
   	 try {
			return connectAndPutwithException(url, params, null, contentType);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
   	 return null;
	}
	
	public static String connectAndPut(String url, int timeout, String params, String ipAddress, Map<String, String> headers){
	   	 try {
				return connectAndObtainWithException(url, params, headers, timeout, ipAddress, null, Transferer.Method.PUT);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, null, e);
			}
	   	 return null;
		}
	
	public static String connectAndPutwithException(String url, String params, Map<String, String> headers, String contentType) throws IOException{
	   	 return connectAndObtainWithException(url, params, headers, contentType, Transferer.Method.PUT);
	}
	
	private static String connectAndObtainWithException (String url, int timeout, Transferer.Method httpMethod) throws IOException {
		return connectAndObtainWithException(url, timeout, null, httpMethod);
	}
	
	private static String connectAndObtainWithException (String url, int timeout, Map<String, String> headers, Transferer.Method httpMethod) throws IOException {
		return connectAndObtainWithException(url, null, headers, timeout, null, null, httpMethod);
	}
	
	private static String connectAndObtainWithException(String url, String params, Map<String, String> headers, String contentType, Transferer.Method httpMethod) throws IOException {
		return connectAndObtainWithException(url, params, headers, -1, null, contentType, httpMethod);
	}
	
	/**
	 * Shared path for string-returning calls: it never uses the URLWrapper, never checks the URL
	 * and never uses a client certificate.
	 */
	public static String connectAndObtainWithException(String url, String params, Map<String, String> headers, int timeout, String ipAddress, String contentType, Transferer.Method httpMethod) throws IOException {
		return connectAndObtainWithCertificate(url, params, headers, timeout, false, ipAddress, contentType, null, httpMethod);
	}
	
	/**
	 * Passes timeout as the read timeout and -1 as the connect timeout, then decodes the body as
	 * UTF-8; a null body stays null.
	 */
	private static String connectAndObtainWithCertificate(String url, String params, Map<String, String> headers, int timeout, boolean ssrf, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod) throws IOException {
		
		byte[] bytes;
		bytes = connectAndObtain(url, params, headers, timeout, -1, ssrf, false, ipAddress, contentType, keyManagerFactory, httpMethod);
		return bytes != null ? new String(bytes,"UTF-8") : null;
	}

	/**
	 * Resolves a configuration value in three steps: an app-account attribute for client-portal
	 * accounts whose config is marked as such, then the account configuration, then the global
	 * configuration with ifabsent as the default. A ResourceException at any step skips straight
	 * to the global fallback.
	 */
	public static String getAccountConfiguration(String zaid, String confname, String ifabsent)
	{
		try
		{
			boolean isMigratedPortalAcc = false;
			// The incoming zaid is resolved as a zaaid to its owning zaid, which decides whether
			// this is a client-portal account.
			String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			
			if(Util.isValid(clientZaid) && ClientPortalUtil.isClientAccount(clientZaid))
			{
				isMigratedPortalAcc = true;
			}
			
			if(isMigratedPortalAcc)
			{
				AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(confname);
				if(cpConf != null && cpConf.getIsAppAccountAttribute()) 
				{
					// The attribute URI uses the resolved clientZaid as the account and the
					// original zaid as the app account.
					AccountsProto.Account.AppAccount.AccountAttribute attr = RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid, zaid, confname));
					if(attr != null)
					{
						return attr.getAttributeValue();
					}
				}
			}
			AccountsProto.Account.AccountConfiguration ac = Accounts.getAccountConfigurationURI(zaid, confname).GET();
			// A stored configuration with an invalid value, such as an empty one, falls through to
			// the global configuration.
			if(ac != null && Util.isValid(ac.getConfigValue())) {
				return ac.getConfigValue();
			}
		}
		catch(ResourceException ex)
		{
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
		return AccountsConfiguration.getConfiguration(confname, ifabsent);
	}
	
	/**
	 * A system property overrides the configured value; only "true" in any case enables the proxy,
	 * so "TRUE" gives true and "yes" gives false.
	 */
	public static boolean isProxyEnabled() {
		String propValue= System.getProperty(AccountsConfiguration.ENABLE_PROXY.getConfigName());
		if(propValue == null) {
			return AccountsConfiguration.ENABLE_PROXY.toBooleanValue();
		}
		return "true".equalsIgnoreCase(propValue);
	}
	/**
	 * Synchronized so only one thread loads at a time; the map is filled completely before it is
	 * assigned, so readers never see a partly built cache. If the fetch returns null the cache
	 * stays null and the next call tries again; for duplicate statement ids the last one wins.
	 */
	public synchronized static void loadStatementCache() throws ResourceException{
		if(statementCache == null) {
			AppResourceProto.App.Statement[] stmts = AppResource.getStatementURI("AaaServer").GETS();
			if(stmts != null) {
				HashMap<String, AppResourceProto.App.Statement> tempCache = new HashMap<String, AppResourceProto.App.Statement>();
				for(AppResourceProto.App.Statement stmt:stmts) {
					tempCache.put(stmt.getStatementId(), stmt);
				}
				statementCache = tempCache;
			}
		}
	}
	
	/**
	 * Reads the cache without the lock and relies on loadStatementCache re-checking null inside
	 * it; returns null for an unknown id or when loading produced nothing.
	 */
	public static String getStatement(String stmtId) throws ResourceException {
		if(statementCache == null){
			loadStatementCache();
		}
		AppResourceProto.App.Statement stmt = statementCache != null ? statementCache.get(stmtId) : null;
		return stmt != null ? stmt.getStatement() : null;
	}
	
	private static String getStatementParamMetaData(String stmtId) throws ResourceException {
		if(statementCache == null){
			loadStatementCache();
		}
		AppResourceProto.App.Statement stmt = statementCache != null ? statementCache.get(stmtId) : null;
		return stmt != null ? stmt.getParamMetadata() : null;
	}
	
	/**
	 * Forces the next statement lookup to reload every statement.
	 */
	public static void clearStatement(){
		statementCache = null;
	}
	
	/**
	 * Runs the stored statement for queryId on the given zaid's data and returns one JSON object
	 * per row, keyed by column. Statements with parameter metadata go through the search-API
	 * result table, and others go through the plain result table. An unknown id throws
	 * SQLException "NO_SUCH_STATEMENT", and an empty result returns null rather than an empty
	 * array.
	 */
	public static JSONArray executeSearch(String zaid,String queryId,Object[] params) throws SQLException,Exception {

		String sql = getStatement(queryId);
		if( sql == null ){
			throw new SQLException("NO_SUCH_STATEMENT");
		}
		
		ResultTableHandler rt = null;
		if(getStatementParamMetaData(queryId) != null && !getStatementParamMetaData(queryId).isEmpty())
		{
			rt = DBUtil.getResultTableForSearchAPI(zaid, sql, getStatementParamMetaData(queryId), params);
		}
		else
		{
			rt = DBUtil.getResultTable(zaid, sql, true, params);
		}
		if( rt != null && !rt.isEmpty()){
			JSONArray searchArray = new JSONArray();
			for(Object[] row : rt.rows){
				searchArray.put(new JSONObject(rt.convertToMap(row)));
			}
			return searchArray;
		}
		return null;
	}
	
	/**
	 * Reshapes the caller's parameters for the statement and takes the first refined parameter as
	 * the zaid, falling back to "system" when it is null or invalid.
	 */
	public static JSONArray executeSearch(String queryId,Object[] oldParams) throws SQLException,Exception {
		Object[] params = refinedParams(queryId, oldParams);
		String zaid = params[0] != null && Util.isValid(String.valueOf(params[0])) ? String.valueOf(params[0]) : "system";
		return executeSearch(zaid, queryId, params);
	}

	/**
	 * Reorders, duplicates and converts positional parameters so they match the placeholders of
	 * specific statements; the length guard differs for each query, and any query or array not
	 * matched is returned unchanged. For example, "search.user.all" with [zaid, term, "0", "50"]
	 * becomes [zaid, term, term, 0, 50], with the last two parsed to Integer.
	 */
	private static Object[] refinedParams(String query,Object[] params){

		if( params != null && params.length > 0){
			if(("search.user.all").equalsIgnoreCase(query) && params.length > 3 ){
				Object newParams[] = new Object[params.length + 1];
				newParams[0] = String.valueOf(params[0]);
				newParams[1] = params[1];
				newParams[2] = params[1];
				newParams[3] = Integer.parseInt(String.valueOf(params[2]));
				newParams[4] = Integer.parseInt(String.valueOf(params[3]));
				return newParams;
			}
			else if(("search.user.role").equalsIgnoreCase(query) && params.length > 7 ){
				// Builds 33 slots: 0 to 5 come from inputs 0, 1, 2, 2, 3 and 4, slots 6 and 7 both
				// hold input 7, and slots 8 to 32 (25 slots) all hold input 5.
				Object newParams[] = new Object[33];
				newParams[0] = String.valueOf(params[0]);
				newParams[1] = params[1];
				newParams[2] = params[2];
				newParams[3] = params[2];
				newParams[4] = params[3];
				newParams[5] = params[4];
				fillup(newParams , 8 , 32 , params[5]);
				newParams[6] = params[7];
				newParams[7] = params[7];
				return newParams;
			}
			else if(("zsearch.org.user.allfield").equalsIgnoreCase(query) && params.length > 9 ){
				// Builds 35 slots: 0 is the zaid, 1 and 2 hold input 6, 3 and 4 hold inputs 1 and
				// 2, 5 and 6 hold input 5, 7 to 31 hold input 3, 32 holds input 7, and 33 and 34
				// hold inputs 8 and 9 parsed to Integer.
				Object newParams[] = new Object[35];
				newParams[0] = String.valueOf(params[0]);
				newParams[3] = params[1];
				newParams[4] = params[2];
				fillup(newParams , 7 , 31 , params[3]);
				newParams[5] = params[5];
				newParams[6] = params[5];
				newParams[1] = params[6];
				newParams[2] = params[6];
				newParams[32] = params[7];
				newParams[33] = Integer.parseInt(String.valueOf(params[8]));
				newParams[34] = Integer.parseInt(String.valueOf(params[9]));
				return newParams;
			}
			else if(("zsearch.org.user.count").equalsIgnoreCase(query) && params.length > 6 ){
				// Uses the same layout as the allfield query but stops at slot 31, since the count
				// statement has no trailing values or paging slots.
				Object newParams[] = new Object[32];
				newParams[0] = String.valueOf(params[0]);
				newParams[3] = params[1];
				newParams[4] = params[2];
				fillup(newParams , 7 , 31 , params[3]);
				newParams[5] = params[5];
				newParams[6] = params[5];
				newParams[1] = params[6];
				newParams[2] = params[6];
				return newParams;
			}
			else if(("search.mail.orggroups").equalsIgnoreCase(query) && params.length > 3 ){
				// Keeps zaid and input 1 and parses inputs 2 and 3 to Integer for the two paging
				// slots.
				Object newParams[] = new Object[4];
				newParams[0] = String.valueOf(params[0]);
				newParams[1] = params[1];
				newParams[2] = Integer.parseInt(String.valueOf(params[2]));
				newParams[3] = Integer.parseInt(String.valueOf(params[3]));
				return newParams;
			}
			else if(("search.mail.orggroups.byemailorgroupname").equalsIgnoreCase(query) && params.length > 4 ){
				// Duplicates input 2 into slots 2 and 3 and parses inputs 3 and 4 to Integer.
				Object newParams[] = new Object[6];
				newParams[0] = String.valueOf(params[0]);
				newParams[1] = params[1];
				newParams[2] = params[2];
				newParams[3] = params[2];
				newParams[4] = Integer.parseInt(String.valueOf(params[3]));
				newParams[5] = Integer.parseInt(String.valueOf(params[4]));
				return newParams;
			}
			else if(("zsearch.org.user.allfield.accountmember.norole").equalsIgnoreCase(query) ||  ("zsearch.org.user.allfield.accountmember").equalsIgnoreCase(query) ){
				Object newParams[] = new Object[params.length];
				for(int i=0;i<params.length;i++){
					if(!IAMUtil.isValid(params[i])){
						newParams[i] = null;
					}
					else{
						newParams[i] = params[i];
					}
				}
				return newParams;
			}
		}
		// A null or empty array, an unmatched query, or a matched query with too few values comes
		// back as given; for example, "search.user.all" with three values is not reshaped.
		return params;
	}
	/**
	 * Fills both ends inclusively, so fillup(p, 8, 32, v) sets 25 slots.
	 */
	private static void fillup(Object[] params,int startIdx,int endIdx,Object val){
		for(int idx=startIdx;idx<=endIdx;idx++){
			params[idx] = val;
		}
	}
		
	/**
	 * Takes the user limit from the app account's license, else from the app's default license,
	 * and -1 means no limit. With a limit, the check passes only if the active member count is
	 * below it, so a limit of 10 with 10 active members gives false and with 9 gives true. When
	 * asked, it then also requires the org's active user count to stay below its policy maximum; a
	 * null zaaid skips the license step.
	 */
	public static boolean isUserAvailableInAppAccountLicense(String appName, String zaid, String zaaid, boolean isOrgCheckNeeded) throws Exception
	{
		
		boolean result = true;
		if(zaaid != null)
		{
			int noOfUsers = -1;
			AccountsProto.Account.AppAccount.License lic = Accounts.getLicenseURI(zaid, zaaid, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
			if(lic == null)
			{
				AppResourceProto.App.AppLicense applic = AppResource.getAppLicenseURI(appName, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
				if(applic != null )
				{
					// A non-numeric license value throws NumberFormatException out of the method.
					noOfUsers = Integer.parseInt(applic.getDefaultValue());
				}
			}
			else
			{
				noOfUsers = Integer.parseInt(lic.getLicenseAttributeValue());
			}
			if(noOfUsers != -1)
			{
				Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
				// Counts only active members, in the member table of the app's app-account org
				// type or of INTERNAL when the app has none.
				int appAccUserCount = (int) Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType()).getQueryString().setCriteria(criteria).build().COUNT();
				if(noOfUsers > appAccUserCount)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		
		// The org limit is checked only when the license check passed; the comparison uses <=, so
		// an org already at its maximum fails.
		if(result && isOrgCheckNeeded)
		{
			long zoid = IAMUtil.getLong(zaid);
			Org org = ORGAPI.getOrg(zoid);
			if(org != null)
			{
				long count = ORGAPI.getOrgUsersCount(zoid, 1);
				if(ORGAPI.getOrgPolicy(zoid).getMaxAllowedUsers()<=count){
					LOGGER.log(Level.SEVERE, "Exceeds Max User count");
					result = false;
				}	
			}
		}
		
		return result;
	}
	
	/**
	 * Only "long" and "int"/"integer" are actually checked; "string" and any other type accept
	 * every value. For example, "2147483648" passes as "long" but fails as "int" because it
	 * overflows. Any exception, including a null dataType, gives false.
	 */
	public static boolean isValueInDataType(String dataType, String value)
	{
		try 
		{
			if(dataType.equalsIgnoreCase("string"))
			{
				return true;
			}
			else if(dataType.equalsIgnoreCase("long"))
			{
				Long.parseLong(value);
				return true;
			}
			else if(dataType.equalsIgnoreCase("int") || dataType.equalsIgnoreCase("integer"))
			{
				Integer.parseInt(value);
				return true;
			}
			else
			{
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Treats user roles 1 and 2 as admin; a null user is not an admin.
	 */
	public static boolean isAdmin(Account.User user){
		if(user != null && (user.getUserRole() == 1 || user.getUserRole() == 2 ) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each user's org role to a role in appName, builds one account member per zuid (the last
	 * duplicate wins), finds which of those zuids are already members, and posts only the rest.
	 * Existing members keep their current roles.
	 */
	public static void addUserToAccountMember(String zaid, String zaaid, String appName, Account.User[] users) throws ResourceException, IAMException
	{
		if (users == null)
		{
			return;
		}
		
		Map<String, AppAccountService.AccountMember> 
		amMap = new HashMap<>();
		
		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();
		
		for (User u : users)
		{
			String zarid = Util.getAppAccountRoleForOrgRole(u.getUserRole(), appName);
			allUsers.add(u.getZuid());
			AppAccountService.AccountMember amm = AppAccountService.AccountMember.newBuilder()
					.setZid(u.getZuid())
					.addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid))
					.build();
			amMap.put(u.getZuid(), amm);
		}
		
		
		AppAccountService.AccountMember[] 
	          oldMem = Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType())
	          .getQueryString()
	          .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray()))
	          .build().GETS();
	
		if(oldMem != null)
		{
		for (AppAccountService.AccountMember a : oldMem)
		{
			existingZuids.add(a.getZid());
		}
		}
		
		addAccountMember(zaid, zaaid, appName, amMap, existingZuids);
	}
	/**
	 * Converts each member's role from its source app, found through the parent's sub-service
	 * type, into a role of appName, then adds only the zids that are not yet members.
	 */
	public static void addAccountMemberToAccountMember(String zaid, String zaaid, String appName, AppAccountService.AccountMember[] users) throws ResourceException, IAMException
	{
		if (users == null)
		{
			return;
		}

		Map<String, AppAccountService.AccountMember>
		amMap = new HashMap<>();
		
		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();
		
		for (AppAccountService.AccountMember u : users)
		{
			String zarid = Util.getAppAccountRoleForAnotherAppRole(u.getZarid(), ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(),true),appName);
			allUsers.add(u.getZid());
			AppAccountService.AccountMember amm = AppAccountService.AccountMember.newBuilder()
					.setZid(u.getZid())
					.addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid))
					.build();
			amMap.put(u.getZid(), amm);
		}
		
		
		AppAccountService.AccountMember[]
	          oldMem = Accounts.getAccountMemberURI(zaid, zaaid,ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType())
	          .getQueryString()
	          .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray()))
	          .build().GETS();

		if(oldMem != null)
		{
		for (AppAccountService.AccountMember a : oldMem)
		{
			existingZuids.add(a.getZid());
		}
		}
		
		addAccountMember(zaid, zaaid, appName, amMap, existingZuids);
	}

	/**
	 * Drops entries whose zid is already a member and posts the rest in one batch; nothing is
	 * posted when every zid already exists.
	 */
	private static void addAccountMember(String zaid, String zaaid, String appName, 
			Map<String, AppAccountService.AccountMember> 
		amMap, List<String> existingZuids)
			throws ResourceException
	{
		if (amMap != null && !amMap.isEmpty())
		{
			List<AppAccountService.AccountMember> amList = new ArrayList<>();
			for (Map.Entry<String,  AppAccountService.AccountMember> ent : amMap.entrySet())
			{
				String zid = ent.getKey();
				if (existingZuids != null && existingZuids.contains(zid))
				{
					continue;
				}
				amList.add(ent.getValue());
			}
			if(amList != null && !amList.isEmpty())
			{
				Accounts.getAccountMemberURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType()).POST(amList.toArray(new AppAccountService.AccountMember[amList.size()]));
			}
		}
	}
	
	
	
	/**
	 * Removes every entry equal, ignoring case, to "zaaid--service" from the comma list. For
	 * example, "10--mail,20--crm" with zaaid 20 and "CRM" gives "10--mail", and removing the only
	 * entry gives "". When the entry is absent, it throws AA114 if throwError is set and otherwise
	 * returns null.
	 */
	public static String getRemovedSyncConfiguration(String dbValue,String zaaid,String serviceName, boolean throwError) throws IAMException {
		String polVal = getSyncConfigName(String.valueOf(zaaid), serviceName);
		
		String apps[] = dbValue.split(",");
		
		StringBuffer newPolbfr = new StringBuffer();
		boolean isGivenValueExist = false;
		for(String app : apps) {
			if(!(app).equalsIgnoreCase(polVal)) {
				newPolbfr.append(app + ",");
			}
			else {
				isGivenValueExist = true;
			}
		}
		if(!isGivenValueExist){
			if(throwError) {
				throw new IAMException(IAMException.IAMErrorCode.AA114);
			}
			return null;
		}
		// Trims the trailing comma left by the append loop.
		return newPolbfr.length() != 0 ? newPolbfr.substring(0,newPolbfr.length()-1) : "";
	}

	/**
	 * Appends the "zaaid--service" entry to the comma list. For example, "10--mail" plus zaaid 20
	 * and "CRM" gives "10--mail,20--crm", and a null old value gives just "20--crm". If the old
	 * value already contains the entry, it throws AA113 or returns null, depending on throwError.
	 */
	public static String getAddedSyncConfiguration(String oldDbValue,String zaaid,String serviceName, boolean throwError) throws IAMException {
		String polVal = getSyncConfigName(String.valueOf(zaaid), serviceName);
		if(oldDbValue != null) {
			if(oldDbValue.contains(polVal)) {
				if(throwError) {
					throw new IAMException(IAMException.IAMErrorCode.AA113);
				}
				return null;
			}
			polVal = oldDbValue+","+polVal;
		}
		return polVal;
	}
	/**
	 * Lowercases only the service name; the zaaid is kept as given.
	 */
	public static String getSyncConfigName(String zaaid,String serviceName){
		return zaaid + "--" + serviceName.toLowerCase();
	}
	
	/**
	 * Passes the org role as an int, which updateRoleToAppAccount maps to each app's role.
	 */
	public static void updateUserRoleToAppAccount(String configVale,int orgRole,String zaid,String zuid,AccountsDataObject.IAMUser user){
		
		updateRoleToAppAccount(configVale, orgRole, zaid, zuid, true, null, user);
	}
	
	/**
	 * Passes an app-account role id, which is mapped from appName's roles to each target app's
	 * roles.
	 */
	public static void updateAppAccountRoleToAnotherAppAccount(String configVale,String zarid,String appName,String zaid,String zuid){
		
		updateRoleToAppAccount(configVale, zarid, zaid, zuid, false, appName, null);
	}
	/**
	 * For each "zaaid--appName" entry whose app needs role sync, gives the user exactly one role:
	 * an existing member gets the mapped role added if missing, and then every other role removed,
	 * while a new member is posted with that role. Users with status 3 or 4 are skipped, and a
	 * failure for one app is logged and the loop moves on.
	 */
	private static void updateRoleToAppAccount(String configVale,Object role,String zaid,String zuid, boolean isOrg, String appAccAppName,AccountsDataObject.IAMUser user)
	{
		if (configVale == null)
		{
			return;
		}
		
		if(user != null && (user.getUserStatus() == 3 || user.getUserStatus() == 4))
		{
			return;
		}

		String apps[] = configVale.split(",");
		for (String app : apps)
		{
			String appDetails[] = app.split("--");
			String zaaid = appDetails[0];
			String appName = appDetails[1];

			if (Util.isAppAccountRoleUpdateNeeded(appName))
			{
				try
				{
					AppAccountService.AccountMember oldam = Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), zuid).GET();
					// For org roles, an existing member's current zarid is passed to the mapping
					// so it can take it into account; for app roles the role object must be a
					// String, and for org roles it must be an Integer.
					String zarid = !isOrg ? Util.getAppAccountRoleForAnotherAppRole((String)role ,appAccAppName ,appName ) : (oldam != null ? Util.getAppAccountRoleForOrgRole((int)role, appName,oldam.getZarid()) : Util.getAppAccountRoleForOrgRole((int)role, appName));
					AppAccountService.AccountMember am = AppAccountService.AccountMember.newBuilder().setZarid(zarid).setZid(zuid).build();
					
					if (oldam != null)
					{
						AppAccountService.AccountMember.AccountMemberRole memberRole = Accounts.getAccountMemberRoleURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType(),zuid,zarid).GET();
						URI uri = Accounts.getAccountMemberRoleURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType(), zuid);
						if(memberRole == null)
						{
							RestProtoUtil.POST(uri, AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
						}
						// The new role is added before the others are deleted, so a failure
						// between the two calls leaves the member with extra roles rather than
						// none.
						uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN,zarid));
						RestProtoUtil.DELETE(uri);
					}
					else
					{
						Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), zuid).POST(am);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
				}
				
			}
		}
	}
	
	/**
	 * For each "zaaid--appName" entry whose app needs status sync, sets the member's active flag
	 * to 1 for status 1 and 0 for any other status. It only updates existing members, never
	 * creates them, and it logs failures for each app and continues.
	 */
	public static void updateStatusToAppAccount(String configVale,int status,String zaid,String zuid,int zidType){
		if (configVale == null)
		{
			return;
		}

		String apps[] = configVale.split(",");
		for (String app : apps)
		{
			String appDetails[] = app.split("--");
			String zaaid = appDetails[0];
			String appName = appDetails[1];

			if (Util.isAppAccountStatusUpdateNeeded(appName))
			{
				try
				{
					AppAccountService.AccountMember oldam = Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), zuid).GET();
					int appStatus;
					if (Util.isAppAccountStatusUpdateNeeded(appName) && AccountsConstants.OrgType.isAppAccountType(zidType))
					{
						appStatus = status == 1 ? 1 : 0 ;
					}
					else
					{
						appStatus = status == 1 ? 1 : 0;
					}
					AppAccountService.AccountMember am = AppAccountService.AccountMember.newBuilder().setIsActive(appStatus).setZid(zuid).build();
					// Skips the PUT when the member is missing, when the status already equals the
					// stored flag, or when the status is 2; for example, status 0 on an active
					// member sends isActive 0.
					if (oldam != null && (oldam.getIsActive() != status && status != 2))
					{
						Accounts.getAccountMemberURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), zuid).PUT(am);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing user status", e);
				}
				
			}
		}
	}
	
	/**
	 * user must not be null, because its status is read to set the member's active flag: status 1
	 * gives 1 and any other status gives 0.
	 */
	public static void addUserToAppAccount(String configVale,int orgRole,String zaid,String zuid, AccountsDataObject.IAMUser user){
		
		int memstatus = user.getUserStatus() == 1 ? 1 : 0 ;
		addToAppAccount(configVale, new Object[]{orgRole}, zaid, zuid, memstatus, true, null, user);
	}
	
	public static void addAccountMemberToAppAccount(String configVale,String[] zarid,String appName,String zaid,String zuid, int memStatus){
		
		addToAppAccount(configVale, zarid, zaid, zuid, memStatus, false, appName, null);
	}
	
	/**
	 * For each "zaaid--appName" entry whose app needs role sync, makes the member's roles equal to
	 * the mapped roles. For an existing member it posts the roles it lacks and then deletes every
	 * role not in the mapped set; a missing member is posted with memStatus and the new roles. For
	 * example, current roles [A, B] with mapped roles [B, C] give a POST of C and a DELETE of A,
	 * ending with [B, C].
	 */
	private static void addToAppAccount(String configVale,Object[] roles,String zaid,String zuid, int memStatus, boolean isOrg, String appAccAppName,AccountsDataObject.IAMUser user){
		if (configVale == null)
		{
			return;
		}
		
		if(user != null && (user.getUserStatus() == 3 || user.getUserStatus() == 4))
		{
			return;
		}

		String apps[] = configVale.split(",");
		for (String app : apps)
		{
			String appDetails[] = app.split("--");
			String zaaid = appDetails[0];
			String appName = appDetails[1];

			if (Util.isAppAccountRoleUpdateNeeded(appName))
			{
				try
				{
					// Fetches the member together with its role rows, so the role ids it already
					// holds are known before anything is posted.
					AppAccountService.AccountMember oldam = (AppAccountService.AccountMember) Accounts.getAccountMemberURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType(), zuid).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).GET();
					List<String> userRoles = null;
					if(oldam != null && oldam.getAccountMemberRoleCount()>0){
						userRoles = oldam.getAccountMemberRoleList().stream().map(AppAccountService.AccountMember.AccountMemberRole::getZarid).collect(Collectors.toList());
					}
					
					List<AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<>();
					String[] zarids = null;
					if(roles != null){
						zarids = new String[roles.length];
						int i =0;
						for(Object role:roles){
							// For org roles each entry must be an Integer; for app roles each must
							// be a String role id of appAccAppName.
							String zarid = !isOrg ? Util.getAppAccountRoleForAnotherAppRole((String)role ,appAccAppName ,appName ) : Util.getAppAccountRoleForOrgRole(((Integer) role).intValue(), appName);
							zarids[i++] = zarid;
							if(userRoles == null || !userRoles.contains(zarid)){
								memberRolesList.add(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
							}
						}
					}
					
					if (oldam != null)
					{
						URI uri = Accounts.getAccountMemberRoleURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType(), zuid);
						if(!memberRolesList.isEmpty()){
							RestProtoUtil.POST(uri, memberRolesList.toArray(new AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
						}
						uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN,(Object[]) zarids));
						RestProtoUtil.DELETE(uri);
					}
					else
					{
						AppAccountService.AccountMember am = AppAccountService.AccountMember.newBuilder().setZid(zuid).setIsActive(memStatus).addAllAccountMemberRole(memberRolesList).build();
						Accounts.getAccountMemberURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName,true) != -1 ?  ServiceOrgUtil.getTypeFromServiceName(appName,true) : AccountsConstants.OrgType.INTERNAL.getType(), zuid).POST(am);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
				}
			}
		}
	}

	
	/**
	 * Appends the "zidType--zid" entry to the comma list. If the old value already contains it,
	 * throws SORG136 or returns null depending on throwError; a null old value gives the entry
	 * alone.
	 */
	public static String getSorgSyncConfiguration(String oldValue,int zidType,String ZID, boolean throwError) throws IAMException {
		String polVal = getSorgSyncConfigName(zidType, ZID);
		
		if(oldValue != null) {
			if(oldValue.contains(polVal)) {
				if(throwError) {
					throw new IAMException(IAMException.IAMErrorCode.SORG136);
				}
				return null;
			}
			polVal = oldValue+","+polVal;
		}
		return polVal;
	}
	
	/**
	 * Removes matching "zidType--zid" entries, ignoring case, with the same rules as
	 * getRemovedSyncConfiguration; an absent entry throws SORG137 or returns null.
	 */
	public static String getRemovedSorgSyncConfiguration(String oldValue,int zidType,String ZID, boolean throwError) throws IAMException {
		String polVal = getSorgSyncConfigName(zidType, ZID);
		
		String apps[] = oldValue.split(",");
		
		StringBuffer newPolbfr = new StringBuffer();
		boolean isGivenValueExist = false;
		for(String app : apps) {
			if(!(app).equalsIgnoreCase(polVal)) {
				newPolbfr.append(app + ",");
			}
			else {
				isGivenValueExist = true;
			}
		}
		if(!isGivenValueExist){
			if(throwError) {
				throw new IAMException(IAMException.IAMErrorCode.SORG137);
			}
			return null;
		}
		return newPolbfr.length() != 0 ? newPolbfr.substring(0,newPolbfr.length()-1) : "";
	}
	/**
	 * Joins the type and the lowercased id, so 5 and "ABC" give "5--abc".
	 */
	private static String getSorgSyncConfigName(int zidType,String zid){
		return zidType + "--" + zid.toLowerCase();
	}
	
	/**
	 * Converts each app-account member's role into a service-org role for orgType's service, then
	 * adds only the zuids that are not yet members of the service org zsoid.
	 */
	public static void addAccountMemberToSorg(int orgType, long zsoid, AppAccountService.AccountMember[] users) throws ResourceException, IAMException
	{
		if (users == null)
		{
			return;
		}

		Map<String, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember>
		somMap = new HashMap<>();
		
		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();
		
		for (AppAccountService.AccountMember u : users)
		{
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,false);
			int role = Util.getSorgRoleFromAppAccount(u.getZarid(),ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(),true),serviceName);
			allUsers.add(u.getZid());
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember
					.newBuilder()
					.setZuid(u.getZid())
					.setUserRole(role)
					.build();
			somMap.put(u.getZid(), som);
		}
		
		// Member URIs take the converted parent type alongside orgType itself as the sub-service
		// type.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]
	          oldMems =   AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
	          .getQueryString()
	          .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, allUsers.toArray()))
	          .build().GETS();
	
		if(oldMems != null)
		{
			for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember a : oldMems)
			{
				existingZuids.add(a.getZuid());
			}
		}
		
		addServiceOrgMember(orgType, zsoid, somMap, existingZuids);
	}
	
	
	/**
	 * Copies service-org members into another service org, converting each role through
	 * getSorgRoleFromSorg and keeping the active flag; existing zuids are skipped.
	 */
	public static void addSorgMemberToSorg(int orgType, long zsoid, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] users) throws ResourceException, IAMException
	{
		if (users == null)
		{
			return;
		}

		Map<String, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember>
		somMap = new HashMap<>();
		
		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();
		
		for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember u : users)
		{
			int role = Util.getSorgRoleFromSorg(u.getUserRole());
			allUsers.add(u.getZuid());
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember
					.newBuilder()
					.setZuid(u.getZuid())
					.setUserRole(role)
					.setIsActive(u.getIsActive())
					.build();
			somMap.put(u.getZuid(), som);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]
	          oldMems =   AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
	          .getQueryString()
	          .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, allUsers.toArray()))
	          .build().GETS();
	
		if(oldMems != null)
		{
			for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember a : oldMems)
			{
				existingZuids.add(a.getZuid());
			}
		}
		
		addServiceOrgMember(orgType, zsoid, somMap, existingZuids);
	}
	
	/**
	 * existingZuids must not be null, since it is read without a check; the callers always pass a
	 * list.
	 */
	private static void addServiceOrgMember(int orgType, long zsoid, 
			Map<String, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> somMap, List<String> existingZuids)
			throws ResourceException
	{
		if (somMap != null && !somMap.isEmpty())
		{
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> somList = new ArrayList<>();
			for (Map.Entry<String, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> ent : somMap.entrySet())
			{
				String zid = ent.getKey();
				if (!existingZuids.contains(zid))
				{
					somList.add(ent.getValue());
				}
			}
			if(somList != null && !somList.isEmpty())
			{	
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).POST(somList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[somList.size()]));
			}
		}
	}
	
	
	/**
	 * Syncs an app-account role into each configured service org; -1 stands in for the unused
	 * service-org role.
	 */
	public static void updateAppAccountRoleToSorg(int zidType,String configVale,String zarid,String zuid){
		updateRoleToSorg(zidType, configVale, zuid, zarid, -1, false);
	}
	public static void updateSorgRoleToAnotherSorg(int zidType,String configVale,int sorgRole,String zuid){
		updateRoleToSorg(zidType, configVale, zuid, null, sorgRole, true);
	}
	/**
	 * Entries here are "orgType--zsoid", with the type first, unlike the app-account list. The
	 * source type is resolved as an app-account type or as a service-org type depending on isSOrg,
	 * and the target is resolved as a service-org type; an unresolvable pair is logged and
	 * skipped. The member is updated if it exists and created otherwise, and failures for each
	 * entry are logged.
	 */
	private static void updateRoleToSorg(int zidType,String configVale,String zuid, String zarid, int sorgRole, boolean isSOrg)
	{
		if (configVale == null)
		{
			return;
		}
		String apps[] = configVale.split(",");
		for (String app : apps)
		{
			String appDetails[] = app.split("--");
			String zsoid = appDetails[1];
			// A non-numeric type throws NumberFormatException outside the try block, which ends
			// the whole loop.
			int orgType = Integer.parseInt(appDetails[0]);
			
			OrgType ot=null;
			OrgType zot = null;
			if(isSOrg)
			{
				 zot = OrgType.valueOf(zidType,true, false);
			}
			else
			{
				zot = OrgType.valueOf(zidType,true, true);
			}
			 ot = OrgType.valueOf(orgType,true, false);
			 if(ot == null || zot == null){
				 LOGGER.log(Level.WARNING,"Invalid Sync Configuration found for {0} - {1}",new Object[]{zidType,app});
				 continue;
			 }
			if (Util.isSorgRoleUpdateNeeded(ot.getServiceName()))
			{
				try
				{
					int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldSom = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).GET();
					
					int role = -1;
					// The role comes from zarid when the source is an app account, and from
					// sorgRole otherwise.
					if(zot.isAppAccountType())
					{
						role = Util.getSorgRoleFromAppAccount(zarid,zot.getServiceName(),ot.getServiceName());
					}
					else
					{
						role = Util.getSorgRoleFromSorg(sorgRole);
					}
					
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember
					 newSom = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(role).setZuid(zuid).build();
					if(oldSom != null)
					{
						AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).PUT(newSom);
					}
					else
					{
						AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).POST(newSom);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
				}
			}
		}
	}

	
	/**
	 * Turns the boolean status into 1 or 0 for the service-org member.
	 */
	public static void addAccountMemberToSorg(int zidType,String configVale,String zuid,boolean userStatus, String[] zarids) {
		addToSorg(zidType, configVale, zuid, userStatus ? 1 : 0, zarids, -1, false);
	}
	public static void addSorgMemberToSorg(int zidType,String configVale,String zuid, int userStatus, int sorgRole) {
		addToSorg(zidType, configVale, zuid, userStatus, null, sorgRole, true);
	}
	/**
	 * Works like updateRoleToSorg, but also sets the active flag and takes a list of app-account
	 * roles.
	 */
	private static void addToSorg(int zidType,String configVale,String zuid,int userStatus, String[] zarids, int sorgRole,boolean isSorg)
	{
		if (configVale == null)
		{
			return;
		}
		String apps[] = configVale.split(",");
		for (String app : apps)
		{
			String appDetails[] = app.split("--");
			String zsoid = appDetails[1];
			int orgType = Integer.parseInt(appDetails[0]);
			
			OrgType ot=null;
			OrgType zot = null;
			if(isSorg)
			{
				 zot = OrgType.valueOf(zidType,true, false);
			}
			else
			{
				zot = OrgType.valueOf(zidType,true, true);
			}
			ot = OrgType.valueOf(orgType,true, false);
			if(ot == null || zot == null){
				LOGGER.log(Level.WARNING,"Invalid Sync Configuration found for {0} - {1}",new Object[]{zidType,app});
				continue;
			}
			if (Util.isSorgRoleUpdateNeeded(ot.getServiceName()))
			{
				try
				{
					int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldSom = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).GET();
					
					int role = -1;
					if(zot.isAppAccountType())
					{
						// Keeps the highest mapped role; for example, roles mapping to 1 and 3
						// give 3, and an empty array leaves -1.
						for(String zarid : zarids){
							int tempRole = Util.getSorgRoleFromAppAccount(zarid,zot.getServiceName(),ot.getServiceName());
							if(tempRole > role) {
								role = tempRole;
							}
						}
						
					}
					else
					{
						role = Util.getSorgRoleFromSorg(sorgRole);
					}
					
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember
					 newSom = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(role).setZuid(zuid).setIsActive(userStatus).build();
					if(oldSom != null)
					{
						AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).PUT(newSom);
					}
					else
					{
						AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).POST(newSom);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
				}
			}
		}
	}
	
	/**
	 * Loads the org with its domains and groups as JSON, adds its app accounts sorted into five
	 * arrays by isMigrationAllowed, adds any bundled-service data, and adds comma-joined domain
	 * names and group names. Returns null when the account is missing or when any exception
	 * occurs.
	 */
	public static JSONObject getOrgDetailsAsJson(long orgId, String toOrgID)
	{
		try
		{
			String orgIdStr = String.valueOf(orgId);
			Account acc = (Account)Accounts.getAccountURI(orgIdStr)
					.addSubResource(Accounts.RESOURCE.DOMAIN.table())
					.addSubResource(Accounts.RESOURCE.GROUP.table())
					.GET();
			if(acc == null)
			{
				return null;
			}
			JSONObject job = new JSONObject(Representation.toJSONString(acc));
			Account.AppAccount[] appAccs = Accounts.getAppAccountURI(orgIdStr).GETS();
			if(appAccs != null)
			{
				JSONArray jar = new JSONArray ();
				JSONArray dataLoss = new JSONArray ();
				JSONArray optional = new JSONArray ();
				JSONArray manditory = new JSONArray ();
				JSONArray migratedToOrg = new JSONArray ();

				for(Account.AppAccount app: appAccs)
				{
					JSONObject  appjob = new JSONObject(Representation.toJSONString(app));
					int appAcctStatus = isMigrationAllowed(app, toOrgID);
					// Codes 1 to 5 pick the allowed, data-loss, optional, mandatory and
					// migrated-to-org arrays; any other code counts as optional.
					switch(appAcctStatus) {
					case 1: {
						jar.put(appjob);
						break;
					}
					case 2: {
						dataLoss.put(appjob);
						break;
					}
					case 3:{
						optional.put(appjob);
						break;
					}
					case 4:{
						manditory.put(appjob);
						break;
					}
					case 5:{
						migratedToOrg.put(appjob);
						break;
					}
					default:{
						optional.put(appjob);
					}
					}
				}
			job.put("appaccounts", jar);
			job.put("dataloss_appaccounts", dataLoss);
			job.put("optional_appaccounts", optional);
			job.put("manditory_appaccounts", manditory);
			job.put("migrated_to_org", migratedToOrg);
			String bundleServices = com.adventnet.iam.internal.Util.getBundleAppAccountData(orgIdStr, "deleteorg");
				if(bundleServices != null)
				{
					job.put("bundled_services", bundleServices);
				}
		   }
			
			 // An account with no domains gets an empty "domains" string; the same holds for
			 // groups.
			 if(acc.getDomainList() != null)
			 {
				 StringBuilder domains = new StringBuilder();
				 for(Domain dom : acc.getDomainList())
				 {
					 if(domains.length() > 0)
					 {
						 domains.append(",");
					 }
					 domains.append(dom.getDomain());
				 }
				 job.put("domains", domains.toString());
			 }
			 if(acc.getGroupList() != null)
			 {
				 StringBuilder groups = new StringBuilder();
				 for(Group grp : acc.getGroupList())
				 {
					 if(groups.length() > 0)
					 {
						 groups.append(",");
					 }
					 groups.append(grp.getGroupName());
				 }
				 job.put("groups", groups.toString());
			 }
			 
		    return job;
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
		}
		catch (JSONException e)
		{
			LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
			
		}
		catch (Exception e)
	    {
			LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
	    }
		return null;
	}
	
	/**
	 * Moves users, groups, selected app accounts and domains from oldzaid into newZaid, then
	 * deletes the old org and returns counts of what moved. Each move is a separate DELETE
	 * followed by a POST in migration mode, so an exception partway through propagates after
	 * earlier entities have already moved. Checks that fail before any change: a verified
	 * mail-hosted domain (DHE101), bundled services (O128), a missing target org (O101) and, from
	 * the admin panel, a selected app account with code 2 (AA109).
	 */
	public static JSONObject mergeOrgs(String oldzaid,String newZaid,List<String> zaaidsTobeMigrated,List<String> deleteRemoteAndMigrate, boolean multiUserAllowed, boolean retainRole,boolean fromAdminPanel) throws IAMException
	{			
		if(isMailHostedWithZoho(oldzaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.DHE101);
		}
		String bundleServices = com.adventnet.iam.internal.Util.getBundleAppAccountData(oldzaid, "deleteorg");
		if(bundleServices != null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O128, "Organization has bundled services:" + bundleServices);
		}
		Org newOrg = ORGAPI.getOrg(IAMUtil.getLong(newZaid));
		if(newOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		JSONObject obj = new JSONObject();
		
		// The IGNORE_DEFAULT_CRITERIA header asks for every user and domain, not just the default
		// filtered set.
		User[] users = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(oldzaid).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA,"true"));
		Group[] groups = RestProtoUtil.GETS(toGroupURIWithAllSubResources(Accounts.getGroupURI(oldzaid)));
		Account.AppAccount[] appaAccs = RestProtoUtil.GETS(toAppAccURIWithAllSubResources(Accounts.getAppAccountURI(oldzaid)));
		Domain[] domains = RestProtoUtil.GETS(Accounts.getDomainURI(oldzaid).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA,"true"));
		
		//Checking datalossaccounts
		if(appaAccs != null && fromAdminPanel)
		{
			for(Account.AppAccount ap:appaAccs)
			{
				if(zaaidsTobeMigrated.contains(ap.getZaaid()))
				{
					if(isMigrationAllowed(ap,newZaid) == 2)
					{
						throw new IAMException(IAMException.IAMErrorCode.AA109);
					}
				}
			}
		}
		// Removes the listed app accounts from the target org before anything is moved into it.
		if(deleteRemoteAndMigrate != null && deleteRemoteAndMigrate.size() >0)
		{
			deleteZaaids(newZaid,deleteRemoteAndMigrate);
		}
		
		// Becomes the suffix for clashing app-account screen names: the super admin's zuid when
		// one exists, otherwise the current time in milliseconds; for example "sales" with super
		// admin 123 becomes "sales123".
		String sAdminZuid = ""+System.currentTimeMillis();
		StringBuilder migratedZuids = new StringBuilder();
		int usersMigrated=0,groupsMigrated=0,appaccMigrated=0,appskippedMigrated=0,domainMigrated=0;
		
		if(users != null)
		{
			// More than one user without multiUserAllowed throws Z101 before any user moves,
			// although the deletions above have already happened.
			if(users.length > 1 && !multiUserAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			
			for(AccountsProto.Account.User user: users)
			{
				User.Builder builder = AccountsProto.Account.User.newBuilder().mergeFrom(user);
				// Roles 1 and 2 become 1 when retainRole is set and 0 otherwise, so a super admin
				// arrives as an admin at most; other roles are kept.
				if(user.getUserRole() == 2 || user.getUserRole() == 1)
				{
					if(retainRole)
					{
						builder.setUserRole(1);
					}
					else
					{
						builder.setUserRole(0);
					}
				}
				if(user.getUserRole() == 2)
				{
					sAdminZuid = user.getZuid();
				}
				RestProtoUtil.DELETE(Accounts.getUserURI(oldzaid, user.getZuid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
				RestProtoUtil.POST(Accounts.getUserURI(newZaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"),builder.build());
				try {
					// Notification failures are logged at FINE and do not stop the merge.
					AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(),"");
					RedisMessageInterface.notifyUserTicketClear(user.getZuid());
				} catch(Exception ex) {
					LOGGER.log(Level.FINE,null,ex);
				}
				if(migratedZuids.length() > 0)
				{
					migratedZuids.append(',');
				}
				migratedZuids.append(user.getZuid());
				usersMigrated++;
			}
		}
		if(groups != null)
		{	
			for(Group group: groups)
			{
				groupsMigrated++;
				Group.Builder builder = AccountsProto.Account.Group.newBuilder().mergeFrom(group);
				RestProtoUtil.DELETE(Accounts.getGroupURI(oldzaid, group.getZgid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
				RestProtoUtil.POST(Accounts.getGroupURI(newZaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"),builder.build());
			}
		}
		// Collects every app name, including skipped ones, for the zoid-update task.
		Set<String> serviceSet = new HashSet<>();
		if(appaAccs != null && zaaidsTobeMigrated != null)
		{
			
			for(Account.AppAccount aps:appaAccs)
			{
			  	String screenName;
			  	serviceSet.add(aps.getAppName());
				// App accounts of "aaaserver" and those not selected are never moved and are
				// counted as skipped.
				if((!aps.getAppName().equalsIgnoreCase("aaaserver") && zaaidsTobeMigrated.contains(aps.getZaaid())))
				{
					// Checks whether the target org already has an app account for this app with
					// the same screen name, in which case the moved one gets the suffix.
					Account.AppAccount isapsext = RestProtoUtil.GET(Accounts.getAppAccountURI(newZaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME,aps.getAppName()).and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,aps.getScreenName()))).build());
					screenName = aps.getScreenName();
					if(isapsext != null)
					{
						screenName = screenName + sAdminZuid;
					}
					Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder().mergeFrom(aps).setScreenName(screenName);
					RestProtoUtil.DELETE(Accounts.getAppAccountURI(oldzaid, aps.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
					RestProtoUtil.POST(Accounts.getAppAccountURI(newZaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"),builder.build());
					appaccMigrated++;
				}
				else
				{
					appskippedMigrated++;
				}
			}
		}
		
		if(domains != null)
		{
			for(Domain domai : domains)
			{
				// Moved domains are never primary in the target org; verification is restored with
				// a separate PUT after the POST.
				Domain.Builder builder = AccountsProto.Account.Domain.newBuilder().mergeFrom(domai).setIsPrimary(0);
				RestProtoUtil.DELETE(Accounts.getDomainURI(oldzaid, domai.getDomain()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
				RestProtoUtil.POST(Accounts.getDomainURI(newZaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"),builder.build());
				if(domai.getIsVerified())
				{
					RestProtoUtil.PUT(Accounts.getDomainURI(newZaid, domai.getDomain()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"),AccountsProto.Account.Domain.newBuilder().setIsVerified(true).build());
				}
				
				domainMigrated++;
			}
		}
		try 
		{
			// Updating zoids for the collected services runs on the executor pool; a submission
			// failure is logged and the merge continues.
			OrgMergeUpdateZOIDTask updateZoidsTask = new OrgMergeUpdateZOIDTask(serviceSet,oldzaid,newZaid);
			TaskExecutor.getInstance(EXECUTOR_POOL_NAME).submitTask(updateZoidsTask);
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception While updating zoids in Org merge ", e);
		}

		// The old org is deleted only after every move, and even if the task submission failed.
		ORGAPI.deleteOrg(Long.parseLong(oldzaid));
			
		try
		{
			// Records the migrated zuids, plus any "customdata" from the invitation between the
			// two orgs, in the cache under the new org's merge key; this happens only when caching
			// is on, some user moved and the invitation exists.
			if(BeanProxy.isCacheEnabled() && migratedZuids.length() != 0)
			{
   		  		JSONObject userData = new JSONObject();
   				userData.put("migratedzuids",migratedZuids.toString());
   				URI invitationUri = Accounts.getInvitationURI(newZaid, oldzaid);
   				Invitation inv = (Invitation) invitationUri.GET();
   				if(inv != null)
   				{
   					String argsData = inv.getArgsData();
   					if(argsData != null)
   					{
	   	          		JSONObject argsJson = new JSONObject(argsData);
   		           		if(argsJson.has("customdata"))
   		           		{
   		           			userData.put("customdata", (Object)argsJson.get("customdata"));
   		           		}
   					}
   					LOGGER.log(Level.FINE,"Users migrated in the org merge process. Offline Credentials ::"+migratedZuids.toString()+" inviting zoid:"+newZaid+" invite zoid:"+oldzaid);
   					MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.ORG,MemCacheConstants.getOrgMergeMigratedUsersKey(Long.parseLong(newZaid)),7200 ,userData.toString());
   				}
			}
			// The counts are set inside the same try, so a JSON or resource failure in the cache
			// step returns an object without them.
			obj.put("Users_migrated", usersMigrated);
			obj.put("Groups_migrated", groupsMigrated) ;
			obj.put("Appaccount_migrated", appaccMigrated) ;
			obj.put("Appaccount_skipped", appskippedMigrated) ;
			obj.put("Domains_migrated", domainMigrated) ;
		}
		catch (JSONException e)
		{
			LOGGER.log(Level.WARNING, "Exception while Convertinhg value to JSON ", e);
		} catch (ResourceException re) {
      		LOGGER.log(Level.WARNING, "Exception while getting invitaiton data ", re);
      	}
		return obj;
		
	}
	
	/**
	 * True when any verified domain of the org is hosted with the mail service; a lookup failure
	 * is logged and treated as false.
	 */
	private static boolean isMailHostedWithZoho(String oldzaid) 
	{
		try 
		{
			Domain[] doms = Accounts.getDomainURI(oldzaid).GETS();
			if(doms != null)
			{
				for(Domain  d :  doms)
				{
					if(d.getIsVerified() && com.adventnet.iam.internal.Util.isDomainHostedWithMail(d.getDomain()))
					{
						return true;
					}
				}
			}
			else
			{
				return false;
			}
		} catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING, "Exception while checking mail hosting", e);
		}
		return false;
	}

	/**
	 * Deletes the listed app accounts in order; the first failure is logged and stops the rest.
	 */
	public static void deleteZaaids(String zaid,List<String> zaaidsTobeDeleted) 
	{
		try
		{
			if(zaaidsTobeDeleted != null)
			{
				for(String zaaid:zaaidsTobeDeleted)
				{
					RestProtoUtil.DELETE(Accounts.getAppAccountURI(zaid, zaaid));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting zaaids", e);
		}
	}
	
	/**
	 * Sets the group member and group invitation sub-resources so the group GET in mergeOrgs
	 * returns them with each group.
	 */
	public static URI toGroupURIWithAllSubResources(URI userURI)
	{
	    List<String> list = new ArrayList<String>(12);
	    Collections.addAll(list, new String[]{Accounts.RESOURCE.GROUPMEMBER.table()
	            , Accounts.RESOURCE.GROUPINVITATION.table()
	    });
	    return userURI.setSubResources(list);
	}
	
	/**
	 * Requests every app-account sub-resource listed, so the copy posted during a merge carries
	 * its services, members, roles, settings and branding.
	 */
	public static URI toAppAccURIWithAllSubResources(URI userURI)
	{
	    List<String> list = new ArrayList<String>(16);
	    Collections.addAll(list, new String[]{Accounts.RESOURCE.APPACCOUNTSERVICE.table()
	            , Accounts.RESOURCE.ACCOUNTMEMBER.table()
	            , Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()
	            , Accounts.RESOURCE.APPACCOUNTADDRESS.table()
	            , Accounts.RESOURCE.APPACCOUNTPOLICY.table()
	            , Accounts.RESOURCE.APPACCOUNTLOGO.table()
	            , Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table()
	            , Accounts.RESOURCE.APPACCOUNTLICENSE.table()
	            , Accounts.RESOURCE.ACCOUNTATTRIBUTE.table()
	            , Accounts.RESOURCE.TEMPLATE.table()
	            , Accounts.RESOURCE.TEMPLATEIMAGE.table()
	            , Accounts.RESOURCE.REBRAND.table()
	            , Accounts.RESOURCE.ACP.table()
	    });
	    return userURI.setSubResources(list);
	}

	/**
	 * Checks whether the given app account can be moved to another org.
	 * Returns 1 (allowed), 2 (not supported, data loss), 3 (optional), 4 (mandatory) or 5 (already migrated to org).
	 */
	private static int isMigrationAllowed(Account.AppAccount app, String toOrgID) throws IAMException
	{
		// App-account-enabled apps are decided by checkAppAccountmigAllowed and can only give 1 or
		// 2.
		String appName = app.getAppName();
		if("true".equals(AppConfiguration.getConfiguration(appName, "appaccount.enabled", "false")))
		{
			return checkAppAccountmigAllowed(appName, toOrgID);
		}
		// For service-org apps: no service type (-1), a missing service org, or a lookup failure
		// gives 3; any sub-service marked as migrated to org gives 5; otherwise 4. Every other app
		// gives 3.
		if("single".equals(AppConfiguration.getConfiguration(appName, "soid.service", "false")) || "multiple".equals(AppConfiguration.getConfiguration(appName, "soid.service", "false")))
		{
			int sot = app.getServiceType();
			if(sot != -1)
			{
				try
				{
					AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) AccountsInternal.getServiceOrgURI(sot, app.getZaaid()).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table()).GET();
					if(sorg == null)
					{
						return 3;
					}
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sub : sorg.getServiceOrgSubServiceList())
					{
						if(sub.getMigratedToOrg())
						{
							return 5;
						}
					}
					return 4;
				}
				catch (ResourceException re)
				{
					LOGGER.log(Level.WARNING, "Exception when fetching serviceorg", re);
					return 3;
				}
			}
		}
		return 3;
	}

	/**
	 * Apps that support multiple app accounts always give 1. Otherwise it gives 2 when the target
	 * org already has an app account service of the app's type whose status is not 2, and 1 when
	 * it has none or when the lookup fails.
	 */
	private static int checkAppAccountmigAllowed(String appName, String toOrgID)
	{
		if("true".equals(AppConfiguration.getConfiguration(appName, "multi.appaccount.supported", "false")))
		{
			return 1;
		}
		try
		{
			// Falls back from the app-account type to the service-org type; with neither, it logs
			// and throws SORG101.
			OrgType sot = OrgType.getAppAccountOrgType(appName);
			if(sot == null)
			{
				sot = OrgType.getServiceOrgType(appName);
			}
			if(sot == null)
			{
				LOGGER.log(Level.WARNING, " Invalid OrgType for {0}", appName);
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			AppAccountService app = Accounts.getAppAccountServiceURI(toOrgID, "_@DOUBLE_SLASH@").getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, sot.getType())
							.and(new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2)))
					.build().GET();
			if(app != null)
			{
				return 2;
			}
			return 1;
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting appaccount ", e);
			return 1;
		}
	}

	/**
	 * Caches org type to service id string, including null for types with no service.
	 */
	private static Map<Integer, String> orgTypevsAppID = new HashMap<>();
	/**
	 * Resolves and caches an app's service-org type. The "soid.groupname" setting, with a trailing
	 * "_ORG" cut off (so "X_ORG" becomes "X"), names the type; without that setting the app's
	 * service-org type is used. -1 is cached when nothing resolves or when parsing fails.
	 */
	public static int getServiceOrgType(String appName)
	{
		if(soidTypeCache.containsKey(appName)) {
			return soidTypeCache.get(appName);
		}
		
		int sorgTypeInt = -1;
        OrgType sType = null;
        AppResourceProto.App.Configuration groupNameConf = AppConfiguration.getInstance(appName).getConfiguration("soid.groupname");
        if(groupNameConf != null)
        {
        	String configValue = groupNameConf.getConfigValue();

        	if(configValue != null)
	        {
	            try
	            {
	               	if(configValue.endsWith("_ORG")){
	               		configValue = configValue.substring(0, configValue.indexOf("_ORG"));
	               	}
	                OrgType sot = OrgType.valueOf(configValue);
	                if(sot != null)
	                {
	                    sorgTypeInt = sot.getType();
	                }
	            }
	            catch (Exception e)
	            {
	                LOGGER.log(Level.WARNING, "Exception while setting soid group type :: ", e);
	            }
	        }
        } else
        {
        	sType = OrgType.getServiceOrgType(appName);
        }
        
        // sType is set only when there is no groupname setting, so a configured but unknown name
        // stays -1.
        if(sType != null)
        {
        	sorgTypeInt = sType.getType();
        }
        soidTypeCache.put(appName, sorgTypeInt);
        	
       return sorgTypeInt;
	}
	
	
	/**
	 * Replaces all three type caches with empty maps, so later lookups read the configuration
	 * again.
	 */
	public static void clearSoidTypeCache(){
		soidTypeCache = new java.util.HashMap();
		appIDvsOrgType =  new HashMap<>();
		orgTypevsAppID = new HashMap<>();
	}
	
	
    private static final String[] URL_PROTOCOLS = {
        "http",
        "https",
    };
    private static final Pattern DOMAIN_NAME_PATTERN = Pattern.compile("^(?:\\p{Alnum}([\\p{Alnum}-]{0,61}\\p{Alnum})?\\.)+(\\p{Alpha}([\\p{Alnum}-]{0,22}\\p{Alpha}))$");
    /**
     * Method validate the given URL
     */
	public static boolean validateURL(URL url)
	{
		// On a local server every URL is accepted without checks.
		if(AccountsConfiguration.IS_LOCAL_SERVER.toBooleanValue()){				
			return true;
		}					
    	
    	String urlProtocol = url.getProtocol();
    	boolean allowedProtocol=false;
    	for(String protocol:URL_PROTOCOLS){
    		if(protocol.equals(urlProtocol)) {
    			allowedProtocol = true;
    			break;
    		}
    	}
    	String urlString	= url.toString();
    	if(!allowedProtocol) {
    		LOGGER.log(Level.SEVERE,"URL protocol : \"{0}\" is not supported. URL : \"{1}\"",
	    		new Object[]{urlProtocol, urlString});
    		return false;
    	}		    	
		
		// The host must pass isFQDN and must not be a private address per IAMUtil.isPrivateIP.
		String domainName = url.getHost();
		if(!isFQDN(domainName)) //NO I18N
		{
			LOGGER.log(Level.SEVERE,"Domain name \"{0}\" is not FQDN. URL : \"{1}\"",//NO I18N
				new Object[]{domainName, urlString});
			return false;
		}
		// If its a lan IP, reject the request.
		if(IAMUtil.isPrivateIP(domainName))
		{												
			LOGGER.log(Level.SEVERE, "Attempting to access LAN IP via URL. ACCESS DENIED for URL {0}", urlString);//NO I18N
			return false;
		}
		
		return true;				
	}
	
    /**
     * Method to check the given string is a FQDN
     * @param domainName - string name
     * @return true- if the string is a FQDN. else false
     */
    private static boolean isFQDN(String domainName)
    {
    	// Requires a valid name of at most 255 characters with a dot after the first character
    	// before it is matched against DOMAIN_NAME_PATTERN.
    	if(SecurityUtil.isValid(domainName) && domainName.length() <= 255)
    	{
    		if(domainName.indexOf('.') > 0) {
    			if(DOMAIN_NAME_PATTERN.matcher(domainName).matches()){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Caches service name to app-account org type, including -1.
     */
    private static Map<String, Integer> appIDvsOrgType = new HashMap<>();
	/**
	 * The "appaccount.groupname" setting names the type; if it is absent or unknown, the service's
	 * app-account org type is used. The result, -1 included, is cached.
	 */
	public static int getAppAccountTypeByServiceName(String serviceName)
	{
		if(appIDvsOrgType.containsKey(serviceName))
		{
			return  appIDvsOrgType.get(serviceName);
		}
		
		int orgType = -1;
		AppResourceProto.App.Configuration appAccNameConf = AppConfiguration.getInstance(serviceName).getConfiguration("appaccount.groupname");
		if(appAccNameConf != null)
		{
			String apptypeConfigValue = appAccNameConf.getConfigValue();

			if(apptypeConfigValue != null)
			{
				try
				{
					OrgType apt = OrgType.valueOf(apptypeConfigValue);
					if(apt != null)
					{
						orgType = apt.getType();
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while setting soid group type :: ", e);
				}
			}
		}

		if (orgType == -1)
		{
			OrgType sot = OrgType.getAppAccountOrgType(serviceName);
			if (sot != null)
			{
				orgType = sot.getType();
			}
		}
		
		appIDvsOrgType.put(serviceName, orgType);
		
		return orgType;
	}
	
	/**
	 * Maps an org type to its service name and returns that service's id as a string. When the
	 * service is not registered, it finds the app whose "appaccount.groupname" or "soid.groupname"
	 * setting equals the type's enum name and uses that app's service. Both ids and null results
	 * are cached.
	 */
	public static String getServiceAppID(int orgType) throws IAMException
	{
		if(orgTypevsAppID.containsKey(orgType))
		{
			return orgTypevsAppID.get(orgType);
		}
		OrgType stype = OrgType.valueOf(orgType, true, true, true);
		if(stype == null)
		{
			return null;
		}
		String appName = stype.getServiceName();

		Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(appName);
		
		if(service == null)
		{
			AppResourceProto.App.Configuration conf = null;
			if(stype.isAppAccountType())
			{
				conf = RestProtoUtil.GET(AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "appaccount.groupname").getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE, stype.name())).build());
			}
			else
			{
				conf = RestProtoUtil.GET(AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "soid.groupname").getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE, stype.name())).build());
			}
			if(conf != null)
			{
				service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(conf.getParent().getAppName());
			}
		}
		
		if(service != null)
		{
			orgTypevsAppID.put(orgType,String.valueOf(service.getServiceId()));
			return String.valueOf(service.getServiceId());
		}
		else
		{
			orgTypevsAppID.put(orgType,null);
			return null;
		}
	}
	
	/**
	 * Accepts known app-account types and any type that supports migrating or converting to an
	 * org.
	 */
	public static boolean isValidAppAccountType(int orgType)
	{
		OrgType ot = OrgType.valueOf(orgType,true,true);
		if(ot != null)
		{
			return true;
		}
		
		return com.adventnet.iam.internal.Util.isMigrateToOrgSupported(orgType) || com.adventnet.iam.internal.Util.isConvertToOrgSupported(orgType);
	}
	

	// Used by Client portal .
	public static boolean isValidAppAccountTypeForClientPortal(int type)
	{
		OrgType type1 = OrgType.valueOf(type, true, true);
		if(type1 != null) {
			return true;
		}
		OrgType type2 = OrgType.valueOf(type, true, false);
		if(type2 != null) {
			return true;
		}
	return false;
	}
	
	// Used by Client portal .
	public static int getAppAccountTypeForClientPortalByServiceName(String appName)
	{
		// The service must be registered, since its id is read directly.
		String appId = String.valueOf(IAMProxy._getIAMInstance().getServiceAPI().getService(appName).getServiceId());
		int type = getAppAccountTypeByServiceName(appName);
		// Falls back to the service-org type keyed by the service id when no app-account type
		// exists.
		type = type == -1 ? ServiceOrgUtil.getServiceOrgType(appId) : type;
		return type;
	}

	/**
	 * Removes the app account service from the Account table
	 * @param zaid zaid
	 * @param zaaid zaaid
	 * @param subOrgType sub org type of the app account service to remove
	 * @throws ResourceException
	 */
	public static void deleteAppAccountService(String zaid, String zaaid, int subOrgType) throws ResourceException {

		Accounts.getAppAccountServiceURI(zaid, zaaid, subOrgType).DELETE();

	}


	/**
	 * Adds the user as account member in the respective account member table in app account
	 * @param zaid current portal's zaid
	 * @param zaaid client's zaaid
	 * @param orgType org type for the client's service org
	 * @param users list of users to be added as account member
	 * @throws ResourceException thrown due to RestProto exception
	 * @throws IAMException thrown when exception happens in Util method
	 */
	public static void addUserToAccountMember(String zaid, String zaaid, int orgType, Account.User[] users) throws ResourceException, IAMException {

		if (users == null)
		{
			return;
		}
		
		Map<String, AppAccountService.AccountMember> amMap = new HashMap<>();
		
		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();
		
		for (User u : users)
		{
			// The role is mapped into the service named by orgType, not into an app name given by
			// the caller.
			String zarid = Util.getAppAccountRoleForOrgRole(u.getUserRole(),ServiceOrgUtil.getServiceNameFromOrgType(orgType,true));
			allUsers.add(u.getZuid());
			AppAccountService.AccountMember amm = AppAccountService.AccountMember.newBuilder()
					.setZid(u.getZuid())
					.addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid))
					.build();
			amMap.put(u.getZuid(), amm);
		}
		
		
		AppAccountService.AccountMember[]
	          oldMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType)
	          .getQueryString()
	          .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray()))
	          .build().GETS();
	
		if(oldMem != null)
		{
		for (AppAccountService.AccountMember a : oldMem)
		{
			existingZuids.add(a.getZid());
		}
		}
		
		addAccountMember(zaid, zaaid, orgType, amMap, existingZuids);

	}



		/**
		 * Add Account member as Account Member in the respective app account
		 * Used for Account Member ---> Account Member orgmainging
		 * @param zaid
		 * @param zaaid
		 * @param orgType
		 * @param users
		 * @throws ResourceException
		 * @throws IAMException
		 */
	public static void addAccountMemberToAccountMember(String zaid, String zaaid, int orgType, AppAccountService.AccountMember[] users) throws ResourceException, IAMException {

			if (users == null)
		{
			return;
		}

		Map<String, AppAccountService.AccountMember>
				amMap = new HashMap<>();

		List<String> existingZuids = new ArrayList<>();
		List<String> allUsers = new ArrayList<>();

		for (AppAccountService.AccountMember u : users)
		{
			// Maps roles from the source member's service to orgType's service and keeps the
			// source member's active flag.
			String zarid = Util.getAppAccountRoleForAnotherAppRole(u.getZarid(),ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(),true),ServiceOrgUtil.getServiceNameFromOrgType(orgType,true));
			allUsers.add(u.getZid());
			AppAccountService.AccountMember amm = AppAccountService.AccountMember.newBuilder()
					.setZid(u.getZid())
					.setIsActive(u.getIsActive())
					.addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid))
					.build();
			amMap.put(u.getZid(), amm);
		}


		AppAccountService.AccountMember[]
				oldMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType)
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray()))
				.build().GETS();

		if(oldMem != null)
		{
			for (AppAccountService.AccountMember a : oldMem)
			{
				existingZuids.add(a.getZid());
			}
		}

		addAccountMember(zaid, zaaid, orgType, amMap, existingZuids);


	}

		/**
	 * This is a util method to add users as account member
	 * @param zaid current org's zaid
	 * @param zaaid app account's zaid for the client members that will be added in this client
	 * @param orgType org type to which the members are added in this client
	 * @param amMap key is the zuid and value is AccountMember object which contains actual data for the corresponding user
	 * @param existingZuids List of user ids whose resource already exists in this client's respective Account member table
	 * @throws ResourceException
	 */
	private static void addAccountMember(String zaid, String zaaid, int orgType,
										 Map<String, AppAccountService.AccountMember> amMap, List<String> existingZuids)
			throws ResourceException {
		
		// Skips zids that already exist and posts the rest in one batch under orgType; nothing is
		// sent when all exist.
		if (amMap != null && !amMap.isEmpty())
        {
            List<AppAccountService.AccountMember> amList = new ArrayList<>();
        	
			for (Map.Entry<String,  AppAccountService.AccountMember> ent : amMap.entrySet())
			{
				String zid = ent.getKey();
                if (existingZuids != null && existingZuids.contains(zid))
				{
					continue;
				}
                amList.add(ent.getValue());
			}

			if(amList != null && !amList.isEmpty())
			{
				Accounts.getAccountMemberURI(zaid, zaaid, orgType).POST(amList.toArray(new AppAccountService.AccountMember[amList.size()]));
			}
		}
	}

	/**
	 * Fetches the app account, with its app account services, for the given zaaid.
	 * @param zaaid appaccount's zaaid
	 * @return the app account, or {@code null} if it could not be fetched.
	 */
	public static AppAccount getAppAccountSkippedType(long zaaid) {
		try {
			// Resolves the owning zaid first, because the app-account URI needs both ids; any
			// ResourceException is logged and gives null.
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			Account.AppAccount appc = (Account.AppAccount) Accounts.getAppAccountURI(zaid,zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
			return ProtoToZliteUtil.toAppAccount(appc);
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}
}
