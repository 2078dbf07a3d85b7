/*
 * Static helpers used across the server, in four groups. First, a chain of HTTP overloads that all
 * end in connectAndGetConnectionObj, which builds the request, and connectAndGetResponse, which
 * reads the body. Second, lookup of stored search statements, with argument reshaping for some of
 * them. Third, comma-separated "a--b" sync-configuration strings that drive copying members, roles
 * and status between app accounts and service orgs. Fourth, the org-merge flow, which validates,
 * moves data inside one transaction and then schedules follow-up work. Two static maps,
 * statementCache and orgTypevsAppID, are lazily filled caches shared by every caller.
 */
package com.zoho.accounts.internal.util;

import static com.adventnet.iam.internal.Util.ORGAPI;
import static com.adventnet.iam.internal.Util.SERVICEAPI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AccountsCacheTransaction;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.AccountsTransactionManager;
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
import java.util.Map.Entry;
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
 * Util class for client server.
 * 
 */
public class CSUtil {
    private static final Logger LOGGER = Logger.getLogger(CSUtil.class.getName());
    /**
     * Statement id to statement. Null means not loaded yet. loadStatementCache fills a private map
     * and assigns it in one step, so readers see either null or a complete map.
     */
    private static Map<String, AppResourceProto.App.Statement> statementCache = null;
    /**
     * Default read timeout in milliseconds. connectAndGetConnectionObj uses it whenever a caller
     * passes -1 as the read timeout.
     */
    private static int readTimeout = 10000;
    /**
     * Name of the TaskExecutor pool that mergeOrgs submits its follow-up OrgMergeUpdateZOIDTask to
     * after a successful commit.
     */
    private static final String EXECUTOR_POOL_NAME = "OrgMergeUpdateZoidExecutor";
    
    /**
     * The request is ignored; every caller gets the constant "Employee".
     */
    public static String getAuthDomain(HttpServletRequest req) {
        return "Employee";
    }

    /**
     * Splitting on "/" keeps an empty first element for the leading slash. For example
     * "/x/a/portal1/home" splits to ["", "x", "a", "portal1", "home"]; index 2 is "a", so
     * "portal1" is returned. A URI without "a" in that position, or with fewer than four parts,
     * gives null.
     */
    public static String getPortal(HttpServletRequest req) {
        String[] splittedUri = req.getRequestURI().split("/");
        if(splittedUri.length > 3 && splittedUri[2].equals("a"))
        {
            return splittedUri[3];
        }
        return null;
    }

    public static String getZAIDFromZuid(String zuid) throws ResourceException {
        return RestProtoUtil.getZAIDFromZUID(zuid);
    }
    
    /**
     * Uses the default read timeout, no headers and no URL screening. Any IOException is logged
     * and turned into null.
     */
    public static String connectAndGet(String url) {
        return CSUtil.connectAndGet(url, null);
    }

    /**
     * Same as connectAndGet(url), but an IOException reaches the caller instead of becoming null.
     */
    public static String connectAndGetWithException(String url) throws IOException {
        return CSUtil.connectAndGetWithException(url, -1, null);
    }
    
    /**
     * The timeout here is the read timeout only; -1 selects the class default and the connect
     * timeout always comes from configuration. No request body is sent.
     */
    public static String connectAndGetWithException(String url, int timeout,Map<String, String> headers) throws IOException {
        return connectAndObtainWithException(url, timeout,headers, Transferer.Method.GET,null);
    }

    /**
     * encodingType names the charset used to decode the response bytes. A blank or null value
     * falls back to UTF-8 in connectAndObtainWithCertificate.
     */
    public static String connectAndGetWithException(String url, int timeout, Map<String, String> headers,String encodingType) throws IOException {
        return connectAndObtainWithException(url, timeout, headers, Transferer.Method.GET,encodingType);//No I18N
    }

    public static String connectAndGet(String url, int timeout) {
        return connectAndGet(url, timeout, null);
    }

    public static String connectAndGet(String url, Map<String, String> headers) {
        return CSUtil.connectAndGet(url, -1, headers);
    }

    /**
     * A null result means either an IOException or a response with no body stream. A non-2xx
     * status still returns the error body text, because connectAndGetResponse reads the error
     * stream in that case.
     */
    public static String connectAndGet(String url, int timeout, Map<String, String> headers) {
        try {
            return CSUtil.connectAndGetWithException(url, timeout, headers);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Exception while geting from bytes", e); //No I18N
            return null;
        }
    }

    /**
     * Passes -1 for the read timeout and no headers, then follows the four-argument checkForSSRF
     * overload below.
     */
    public static String connectAndGet(String url, boolean checkForSSRF) {
        return connectAndGet(url, -1, null, checkForSSRF);
    }

    /**
     * useSecConnection is passed as true, so connectAndGetConnectionObj builds the connection
     * through URLWrapper with redirects turned off. The checkForSSRF value is only read on the
     * plain-URL branch there.
     */
    public static String connectAndGet(String url, int timeout, Map<String, String> headers, boolean checkForSSRF) {
        try {
            return connectAndGet(url, timeout, -1, headers, checkForSSRF, true);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Exception while geting from bytes", e); //No I18N
            return null;
        }
    }

    /**
     * Byte-level variant with default timeouts and the URLWrapper path. Unlike the String
     * variants, IOExceptions propagate to the caller.
     */
    public static byte[] connectAndGetAsBytes(String url, boolean checkForSSRF) throws IOException {
        return connectAndGetAsBytes(url, -1, -1, checkForSSRF, true);
    }

    /**
     * Turns on both checkForSSRF and useSecConnection, and sends the given headers. It returns raw
     * bytes and lets IOExceptions propagate.
     */
    public static byte[] connectAndGetAsBytes(String url, Map<String, String> headers) throws IOException {
        return connectAndObtain(url, null, headers, -1, -1, true, true, null, null, null, Transferer.Method.GET);
    }

    /**
     * The KeyManagerFactory is handed through so setSSLSocketToConnection can install a TLS
     * context with these client keys before the request is sent.
     */
    public static byte[] connectAndGetAsBytesWithCertificate(String url, Map<String, String> headers, boolean checkForSSRF, boolean useSecConnection, KeyManagerFactory keyManagerFactory) throws IOException {
        return CSUtil.connectAndObtain(url, headers, checkForSSRF, useSecConnection, keyManagerFactory, Transferer.Method.GET);
    }

    /**
     * Both timeouts accept -1 to mean the class default and the configured default, as resolved in
     * connectAndGetConnectionObj.
     */
    public static byte[] connectAndGetAsBytes(String url, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection) throws IOException {
        return connectAndObtain(url, null, null, readTimeout, connectTimeout, checkForSSRF, useSecConnection, null, null, null, Transferer.Method.GET);
    }

    /**
     * The throws clause is never used in practice: IOExceptions are caught, logged and turned into
     * null. Non-null bytes are decoded as UTF-8.
     */
    public static String connectAndGet(String url, int readTimeout, int connectTimeout, Map<String, String> headers, boolean checkForSSRF, boolean useSecConnection) throws IOException {
        try {
            byte[] bytes = connectAndObtain(url, null, headers, readTimeout, connectTimeout, checkForSSRF, useSecConnection, null, null, null, Transferer.Method.GET);
            return bytes!= null ? new String(bytes,"UTF-8"): null;//No I18N
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Exception while geting from bytes", e); //No I18N
            return null;
        }
    }

    /**
     * Shorthand that keeps the default timeouts and sends no body, IP address or content type.
     * Only the GET certificate overload calls it.
     */
    private static byte[] connectAndObtain(String url, Map<String, String> headers,boolean checkForSSRF, boolean useSecConnection, KeyManagerFactory keyManagerFactory, Transferer.Method method) throws IOException{
        return connectAndObtain(url, null, headers, -1, -1, checkForSSRF, useSecConnection, null, null, keyManagerFactory, method);
    }

    /**
     * Splits building from reading: the connection is prepared first, then connectAndGetResponse
     * connects, reads the whole body and disconnects, so the connection cannot be reused after
     * this returns.
     */
    private static byte[] connectAndObtain(String url, String params, Map<String, String> headers, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod) throws IOException {
        HttpURLConnection connection = connectAndGetConnectionObj(url, params, headers, readTimeout, connectTimeout, checkForSSRF, useSecConnection, ipAddress, contentType, keyManagerFactory, httpMethod);
        return connectAndGetResponse(connection);
    }

    /**
     * Prepares, but for GET does not open, an HttpURLConnection for connectAndGetResponse to read.
     * It resolves default timeouts and picks either a plain URL connection or a URLWrapper
     * connection. It applies headers, client certificates and, for non-GET methods, the method,
     * content type and body. Writing the body through getOutputStream already sends the request.
     * The method returns null when a plain GET fails validateURL.
     */
    public static HttpURLConnection connectAndGetConnectionObj(String url, String params, Map<String, String> headers, int readTimeout, int connectTimeout, boolean checkForSSRF, boolean useSecConnection, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod) throws IOException 
    {
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;
        URL conUrl = null;
        Set<Map.Entry<String, String>> headerEntrySet = null;
        // Headers are only collected when present, so the later loops can test for null instead of
        // rebuilding the set.
        if (headers != null && !headers.isEmpty()) 
        {
            headerEntrySet = headers.entrySet();
        }
        // -1 is the sentinel for "use the default". For example, connectAndGet(url) ends up with a
        // read timeout of 10000 ms and a connect timeout of the "connection.timeout" setting, or
        // 3000 ms if it is unset. A non-numeric setting makes parseInt throw.
        if (readTimeout == -1) 
        {
            readTimeout = CSUtil.readTimeout;
        }
        if (connectTimeout == -1) 
        {
            connectTimeout = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000"));//No I18N
        }
        // Only this branch creates the connection before the try. The secure branch creates it
        // later, and only for GET. Non-GET requests rely on the connection made here; every
        // non-GET caller in this class passes useSecConnection as false.
        if (!useSecConnection) 
        {
            conUrl = new URL(url);
            // URL screening applies only to GET requests with checkForSSRF set. POST, PUT and
            // DELETE are never checked against validateURL here.
            if (Transferer.Method.GET == httpMethod && checkForSSRF && !validateURL(conUrl)) 
            {
                LOGGER.log(Level.SEVERE, "SSRF attack...{0}", url);//No I18N
                // Returning null makes connectAndObtain pass a null connection on to
                // connectAndGetResponse.
                return null;
            }
            connection = (HttpURLConnection) conUrl.openConnection();
            setHeadersToConnection(connection, headerEntrySet);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        }
        try 
        {
            // This does not block anything. When a forwarded IP address differs from the current
            // request's address, or there is no current request, it logs at INFO level. A fresh
            // IAMException is attached only to capture a stack trace; it is never thrown.
            if (IAMUtil.isValid(ipAddress) && !ipAddress.equals(IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()))) 
            {
                String logMsg = url;
                if(IAMUtil.isValid(url) && url.indexOf("?") > 0)
                {
                    logMsg = url.substring(0, url.indexOf("?"));
                }
                logMsg += " - " + httpMethod;
                LOGGER.log(Level.INFO, logMsg, new IAMException(IAMUtil.getCurrentRequest() == null ? "Current request not found while making external request" : "Given IP Address missmatch with current request IP Address"));//No I18N
            }
            if (Transferer.Method.GET == httpMethod) 
            {
                if (useSecConnection) 
                {
                    // Configures URLWrapper with the resolved timeouts and turns off redirect
                    // following before opening. Headers are added to the wrapper because its
                    // connection object does not exist until openURLConnection returns.
                    URLWrapper urlc = new URLWrapper(url, true);
                    urlc.setConnectTimeout(connectTimeout);
                    urlc.setReadTimeout(readTimeout);
                    urlc.setInstanceFollowRedirects(false);
                    try 
                    {
                        if(headerEntrySet != null && !headerEntrySet.isEmpty())
                        {
                            for (Map.Entry<String, String> entry : headerEntrySet)
                            {
                                urlc.addRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }
                        connection =  urlc.openURLConnection();
                    } 
                    catch (Exception e) 
                    {
                        // IOExceptions are logged with a masked URL and both timeouts, then
                        // rethrown unchanged. Any other exception is wrapped in a new IOException
                        // that keeps only its message, so callers deal with IOException alone.
                        if (e instanceof IOException) 
                        {
                            LOGGER.log(Level.SEVERE, "Unable to get response from :: {0}, cause :: {1}, ReadTimeout :: {2}, ConnectTimeout :: {3}", new Object[] { com.zoho.security.api.Util.getMaskedUrl(url), e.getMessage(), Integer.valueOf(readTimeout), Integer.valueOf(connectTimeout) });
                            throw (IOException) e;
                        }
                        LOGGER.log(Level.SEVERE, "NON IO exception", e);
                        throw new IOException(e.getMessage());
                    }
                } 
                else if(checkForSSRF)
                {
                    // validateURL checked only the first URL, so redirect following is turned off
                    // to keep the connection from moving on to a host that was never screened.
                    connection.setInstanceFollowRedirects(false);
                }
                // This is a no-op unless a KeyManagerFactory was given. On a GET the connection
                // has not been opened yet, so the client keys are in place before the handshake.
                setSSLSocketToConnection(connection, keyManagerFactory);
            } else 
            {
                // For non-GET methods, input is always enabled. Output is enabled for everything
                // except DELETE, which sends no body.
                connection.setDoInput(true);
                if (Transferer.Method.DELETE != httpMethod) 
                {
                    connection.setDoOutput(true);
                }
                // The HTTP verb comes straight from the enum constant name, so
                // Transferer.Method.PUT becomes "PUT".
                connection.setRequestMethod(httpMethod.name());
                // Forwards the address in a REMOTE_USER_IP header. An empty string, as passed by
                // connectAndPost(url, params), is not null and still adds the header with an empty
                // value.
                if (ipAddress != null) 
                {
                    connection.addRequestProperty("REMOTE_USER_IP", ipAddress);//No I18N
                }
                // Without a valid content type the body is declared as form-encoded UTF-8.
                if (!Util.isValid(contentType)) 
                {
                    contentType = "application/x-www-form-urlencoded;charset=UTF-8";//No I18N
                }
                connection.setRequestProperty("Content-Type", contentType);//No I18N
                // The socket factory must be set before getOutputStream, because that call opens
                // the connection and the client keys have to be in place for the handshake.
                setSSLSocketToConnection(connection, keyManagerFactory);
                // The body is turned into bytes with the platform default charset, whatever the
                // Content-Type header says. A null params value sends no body at all.
                if (params != null) 
                {
                    os = connection.getOutputStream();
                    os.write(params.getBytes());
                    os.flush();
                    os.close();
                }
            }
        // Returned unread. For GET it is not even connected yet; connectAndGetResponse calls
        // connect and reads the status.
        return connection;
        } 
        catch (Exception ex) 
        {
            // The catch covers Exception, but Java's precise rethrow lets the method keep only
            // IOException in its throws clause, because nothing checked other than IOException can
            // come out of the try.
            LOGGER.log(Level.SEVERE, "Exception while Obtaining Response from HttpURLConnection :: ", ex);
            throw ex;
        } finally {
            // Closes the request body stream when one was written. Closing it again after the
            // close above has no further effect, and failures are logged at FINE only.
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
    }

    /**
     * Builds a TLS context from the given key managers, with null trust managers (the JSSE
     * defaults) and a fresh SecureRandom. Any failure is logged and swallowed, including a
     * ClassCastException for a plain http connection, so the request then goes ahead without
     * client keys.
     */
    private static void setSSLSocketToConnection(HttpURLConnection urlConnection, KeyManagerFactory keyManagerFactory) {
        if (urlConnection == null || keyManagerFactory == null) {
            return;
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");//No I18N
            context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
            HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) (urlConnection);
            urlHttpsConnection.setSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Certificate based Connection :: ", e);//No I18N
        }
    }

    /**
     * addRequestProperty appends a value rather than replacing it, so a header already on the
     * connection keeps its earlier values too.
     */
    public static void setHeadersToConnection(HttpURLConnection connection, Set<Map.Entry<String, String>> header) {
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Connects and reads the whole body one byte at a time. The success stream is used for status
     * 200 to 299 and the error stream otherwise. For example, a 404 with an HTML body returns
     * those bytes instead of throwing, and a status whose error stream is null returns null. The
     * connection is always disconnected afterwards.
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
            if (is == null) {
                return null;
            }

            int r;
            while ((r = is.read()) != -1) {
                baos.write(r);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // The URL is masked before logging, so query values do not reach the log, and the
            // original IOException is rethrown.
            String errorMsg = "Exception occured while connecting to " + com.zoho.security.api.Util.getMaskedUrl(urlConnection.getURL().toString());
            LOGGER.log(Level.SEVERE, errorMsg, e);
            throw e;
        } finally {
            try {
                // Disconnecting in finally releases the connection on every path, including the
                // early null return.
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
            // Closes the byte buffer and closes the input stream a second time; repeated closes
            // are tolerated and only logged on failure.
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
     * DELETE with the default read timeout and no headers. Every error ends as null.
     */
    public static String connectAndDelete(String url) {
        return connectAndDelete(url, -1, null);
    }

    /**
     * Any exception, not only IOException, is logged at SEVERE and turned into null.
     */
    public static String connectAndDelete(String url, int timeout , Map<String, String> headers) {
        try {
            return connectAndObtainWithException(url, timeout, headers, Transferer.Method.DELETE,null);
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, null, e);
            return null;
        }
    }

    /**
     * The timeout is the read timeout, -1 meaning the default. No remote IP is forwarded.
     */
    public static String connectAndPost(String url, int timeout, String params) {
        return connectAndPost(url, timeout, params, null);
    }

    public static String connectAndPost(String url, int timeout, String params, String ipaAddress) {
        return connectAndPost(url, timeout, params, ipaAddress, null);
    }

    public static String connectAndPost(String url) {
        return connectAndPost(url, null);
    }

    /**
     * Passes an empty string as the IP address, which still adds an empty REMOTE_USER_IP header in
     * connectAndGetConnectionObj.
     */
    public static String connectAndPost(String url, String params) {
        return connectAndPost(url, params, "");
    }

    public static String connectAndPost(String url, String params, String ipAddress) {
        return connectAndPost(url, -1, params, ipAddress);
    }

    /**
     * Passes null as the IP address, so no REMOTE_USER_IP header is added.
     */
    public static String connectAndPost(String url, String params, Map<String, String> headers) {
        return connectAndPost(url, params, null, headers);
    }

    public static String connectAndPost(String url, String params, String ipAddress, Map<String, String> headers) {
        return connectAndPost(url, -1, params, ipAddress, headers);
    }

    public static String connectAndPost(String url, int timeout, String params, String ipAddress, Map<String, String> headers) {
        return connectAndPost(url, timeout, params, ipAddress, headers, null);
    }

    public static String connectAndPost(String url, String params, Map<String, String> headers, String contentType) 
    {
        return connectAndPost(url, -1, params, null, headers, contentType);
    }

    /**
     * All swallowing POST overloads end here. Any exception is logged at SEVERE and null is
     * returned, so callers cannot tell a failed request from an empty response.
     */
    public static String connectAndPost(String url, int timeout, String params, String ipAddress, Map<String, String> headers, String contentType) 
    {
        try 
        {
            return connectAndPostwithException(url, params, headers, timeout, ipAddress, contentType);
        } 
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, null, e);
        }
        return null;
    }

    public static String connectAndPost(String url, int timeout, String params, String ipaAddress, boolean throwException) throws Exception 
    {
        return connectAndPost(url, timeout, params, ipaAddress, null, throwException);
    }

    /**
     * With throwException set the original exception is rethrown; otherwise it is logged and null
     * is returned. Precise rethrow lets the catch of Exception stay within the declared
     * IOException.
     */
    public static String connectAndPost(String url, int timeout, String params, String ipaAddress, Map<String, String> headers, boolean throwException) throws IOException 
    {
        try 
        {
            return connectAndPostwithException(url, params, headers, timeout, ipaAddress, null);
        } 
        catch (Exception e) 
        { 
            if (throwException) 
            {
                throw e;
            }
            LOGGER.log(Level.SEVERE, null, e);
        }
        return null;
    }

    /**
     * POST with no headers, IP address or content type. The default form-encoded UTF-8 content
     * type applies.
     */
    public static String connectAndPostwithException(String url , String params) throws IOException
    {
        return connectAndPostwithException(url, params, null, null);
    }
    
    public static String connectAndPostwithException(String url, String params, String ipaAddress,String contentType) throws IOException
    {
        return CSUtil.connectAndPostwithException(url, params, null, -1, ipaAddress, contentType);
    }

    /**
     * The timeout is the read timeout. The response is decoded as UTF-8 because no encoding is
     * given.
     */
    public static String connectAndPostwithException(String url, String params, Map<String, String> headers, int timeout, String ipAddress, String contentType) throws IOException
    {
        return connectAndObtainWithException(url, params, headers, timeout, ipAddress, contentType, Transferer.Method.POST,null);
    }
    
    public static String connectAndPostwithException(String url, String params, Map<String, String> headers, int timeout, String ipAddress, String contentType,String encodingType) throws IOException
    {
        return connectAndObtainWithException(url, params, headers, timeout, ipAddress, contentType, Transferer.Method.POST,encodingType);
    }

    /**
     * The ssrf flag reaches connectAndGetConnectionObj, where URL screening runs only for GET, so
     * this POST is not screened. The certificate keys are installed before the body is written.
     */
    public static String connectAndPostwithCertificate(String url, String params, Map<String, String> headers, boolean ssrf, KeyManagerFactory keyMgrFac) throws IOException
    {
        return connectAndObtainWithCertificate(url, params, headers,-1, ssrf, null, null, keyMgrFac, Transferer.Method.POST,null);
    }

    /**
     * PUT that logs any exception and returns null. The read timeout is the default.
     */
    public static String connectAndPut(String url, String params, Map<String, String> headers, String contentType) 
    {
        try 
        {
            return connectAndPutwithException(url, params, headers, contentType);
        } 
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, null, e);
        }
        return null;
    }

    /**
     * PUT with an explicit read timeout and forwarded IP address. The default content type applies
     * and all errors become null.
     */
    public static String connectAndPut(String url, int timeout, String params, String ipAddress, Map<String, String> headers) 
    {
        try 
        {
            return connectAndObtainWithException(url, params, headers, timeout,ipAddress,null, Transferer.Method.PUT, null);
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        return null;
    }

    /**
     * PUT with the default timeout and no forwarded IP. IOExceptions propagate.
     */
    public static String connectAndPutwithException(String url, String params, Map<String, String> headers, String contentType) throws IOException
    {
        return connectAndObtainWithException(url, params, headers, contentType, Transferer.Method.PUT);
    }

    private static String connectAndObtainWithException(String url, int timeout, Transferer.Method httpMethod) throws IOException
    {
        return connectAndObtainWithException(url, timeout, null,httpMethod,null);
    }

    private static String connectAndObtainWithException(String url, int timeout,Map<String, String> headers, Transferer.Method httpMethod,String encodingType) throws IOException
    {
        return connectAndObtainWithException(url, null, headers, timeout, null, null, httpMethod,encodingType);
    }
    
    private static String connectAndObtainWithException(String url, String params, Map<String, String> headers, String contentType, Transferer.Method httpMethod) throws IOException
    {
        return connectAndObtainWithException(url, params, headers, -1, null, contentType, httpMethod, null);
    }

    /**
     * The public general form. It never passes client certificates and never turns on URL
     * screening, whatever the method.
     */
    public static String connectAndObtainWithException(String url, String params, Map<String, String> headers, int timeout, String ipAddress, String contentType, Transferer.Method httpMethod,String encodingType) throws IOException 
    {
            return connectAndObtainWithCertificate(url, params, headers, timeout, false, ipAddress, contentType, null, httpMethod,encodingType);
    }

    /**
     * Decodes the body with encodingType when it is valid, otherwise UTF-8. An unknown charset
     * name makes the String constructor throw UnsupportedEncodingException, which is an
     * IOException.
     */
    private static String connectAndObtainWithCertificate(String url, String params, Map<String, String> headers, int timeout,boolean ssrf, String ipAddress, String contentType, KeyManagerFactory keyManagerFactory, Transferer.Method httpMethod,String encodingType) throws IOException
    {
        byte[] bytes = connectAndObtain(url, params, headers, timeout, -1, ssrf, false, ipAddress, contentType, keyManagerFactory, httpMethod);
        return  bytes != null ? new String(bytes,IAMUtil.isValid(encodingType)?encodingType:"UTF-8") : null;//No I18N
    }

    /**
     * Looks up a setting in three steps and stops at the first hit. First, for a migrated
     * client-portal account whose setting is flagged as an app-account attribute, the account
     * attribute. Second, the account configuration, when its value is valid. Third, the global
     * AccountsConfiguration value with ifabsent as the fallback. A ResourceException anywhere
     * skips the remaining lookups and goes straight to the global value.
     */
    public static String getAccountConfiguration(String zaid, String confname, String ifabsent)
    {
        try
        {
            boolean isMigratedPortalAcc = false;
            String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
            if(Util.isValid(clientZaid) && ClientPortalUtil.isClientAccount(clientZaid))
            {
                isMigratedPortalAcc = true;
            }
            if(isMigratedPortalAcc)
            {
                AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(confname);
                // Only settings that ClientPortalConfiguration marks as app-account attributes are
                // read from the attribute resource. A missing attribute falls through to the
                // account configuration.
                if(cpConf != null && cpConf.getIsAppAccountAttribute())
                {
                    AccountsProto.Account.AppAccount.AccountAttribute attr = ((AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid, zaid, confname)));
                    if(attr != null)
                    {
                        return attr.getAttributeValue();
                    }
                }
            }
            AccountsProto.Account.AccountConfiguration ac = Accounts.getAccountConfigurationURI(zaid, confname).GET();
            // A stored configuration with an empty or invalid value is treated as missing, so the
            // global default wins.
            if(ac != null && Util.isValid(ac.getConfigValue()))
            {
                return ac.getConfigValue();
            }
        }
        catch(ResourceException ex)
        {
            LOGGER.log(Level.FINE, ex.getMessage(), ex);
        }
        return AccountsConfiguration.getConfiguration(confname,ifabsent);
    }
    
    /**
     * A system property overrides the configured flag. Only "true" in any letter case enables the
     * proxy, so "TRUE" gives true and "yes" gives false. An absent property defers to
     * ENABLE_PROXY.
     */
    public static boolean isProxyEnabled()
    {
        String propValue = System.getProperty(AccountsConfiguration.ENABLE_PROXY.getConfigName());
        if(propValue == null){
            return AccountsConfiguration.ENABLE_PROXY.toBooleanValue();
        }
        return "true".equalsIgnoreCase(propValue);
    }
    
    /**
     * Synchronized, and it checks for null again inside, so concurrent first callers trigger a
     * single load. If the statement GETS returns null the cache stays null and the next lookup
     * tries again.
     */
    public static synchronized void loadStatementCache() throws ResourceException
    {
        if(statementCache == null)
        {
            AppResourceProto.App.Statement[] stmts = AppResource.getStatementURI("AaaServer").GETS();
            if(stmts != null)
            {
                HashMap<String, AppResourceProto.App.Statement> tempCache = new HashMap<>();
                for(AppResourceProto.App.Statement stmt:stmts)
                {
                    tempCache.put(stmt.getStatementId(), stmt);
                }
                statementCache = tempCache;
            }
        }
    }
    
    /**
     * The null check runs outside the lock as a fast path. Only the load itself is synchronized.
     */
    public static String getStatement(String stmtId) throws ResourceException
    {
        if(statementCache == null)
        {
            loadStatementCache();
        }
        // Unknown statement ids yield null so callers can report them
        AppResourceProto.App.Statement stmt = statementCache != null ? statementCache.get(stmtId) : null;
        return stmt != null ? stmt.getStatement() : null;
    }
    /**
     * Expects stmtId to exist in the cache. executeSearch checks the id through getStatement first
     * and throws NO_SUCH_STATEMENT for unknown ids before this is reached.
     */
    private static String getStatementParamMetaData(String stmtId) throws ResourceException
    {
        if(statementCache == null)
        {
            loadStatementCache();
        }
        return statementCache.get(stmtId).getParamMetadata();
    }
    
    /**
     * Drops the whole cache, so the next getStatement or getStatementParamMetaData call reloads
     * every statement.
     */
    public static void clearStatement()
    {
        statementCache = null;
    }
    
    /**
     * Runs a stored statement and turns each result row into a JSONObject through convertToMap.
     * Statements that have parameter metadata go through getResultTableForSearchAPI; the rest go
     * through getResultTable. An empty result returns null, not an empty array.
     */
    public static JSONArray executeSearch(String zaid, String queryId, Object[] params) throws SQLException, Exception
    {
        String sql = getStatement(queryId);
        if(sql == null)
        {
            throw new SQLException("NO_SUCH_STATEMENT");
        }
        ResultTableHandler rt = null;
        if(getStatementParamMetaData(queryId) !=null && !getStatementParamMetaData(queryId).isEmpty())
        {
            rt = DBUtil.getResultTableForSearchAPI(zaid,sql, getStatementParamMetaData(queryId),params);
        }
        else
        {
            rt = DBUtil.getResultTable(zaid,sql, true,params);
        }
        if(rt != null && !rt.isEmpty())
        {
            JSONArray searchArray = new JSONArray();
            for(Object[] row : rt.rows)
            {
                searchArray.put(new JSONObject(rt.convertToMap(row)));
            }
            return searchArray;
        }
        
        return null;
    }
    
    /**
     * params must be non-null with at least one element, because params[0] is read after
     * refinedParams. A null or invalid first value makes the query run with zaid "system".
     */
    public static JSONArray executeSearch(String queryId, Object[] oldParams) throws SQLException, Exception
    {
        Object[] params = refinedParams(queryId, oldParams);
        String zaid = (params[0] != null && Util.isValid(String.valueOf(params[0]))) ? String.valueOf(params[0]) : "system";
        return executeSearch(zaid, queryId, params);
    }
    
    /**
     * Reshapes caller arguments into the positional parameters that certain statements expect.
     * These statements reuse one value in several placeholders and need integer paging values.
     * Unknown query ids, and calls with too few arguments for their branch, get the array back
     * unchanged.
     */
    private static Object[] refinedParams(String query, Object[] params)
    {
        if(params != null && params.length > 0)
        {
            // Example: ["5", "term", "0", "50"] becomes ["5", "term", "term", 0, 50]. The new
            // array is one longer than the input, and entries after index 4 stay null.
            if("search.user.all".equalsIgnoreCase(query) && params.length > 3)
            {
                Object[] newParams = new Object[params.length + 1];
                newParams[0] = String.valueOf(params[0]);
                newParams[1] = params[1];
                newParams[2] = params[1];
                newParams[3] = Integer.parseInt(String.valueOf(params[2]));
                newParams[4] = Integer.parseInt(String.valueOf(params[3]));
                return newParams;
            }
            else if("search.user.role".equalsIgnoreCase(query) && params.length > 7)
            {
                // Fills 33 slots. Index 0 gets the zaid string, 1 gets params[1], 2 and 3 get
                // params[2], 4 gets params[3], 5 gets params[4], 6 and 7 get params[7], and 8
                // through 32 get params[5].
                Object[] newParams = new Object[33];
                newParams[0] = String.valueOf(params[0]);
                newParams[1] = params[1];
                newParams[2] = params[2];
                newParams[3] = params[2];
                newParams[4] = params[3];
                newParams[5] = params[4];
                // fillup is inclusive at both ends, so 8 through 32 writes 25 copies of params[5].
                fillup(newParams, 8, 32, params[5]);
                newParams[6] = params[7];
                newParams[7] = params[7];
                return newParams;
            }
            else if("zsearch.org.user.allfield".equalsIgnoreCase(query) && params.length > 9)
            {
                // Fills 35 slots. Index 0 gets the zaid, 1 and 2 get params[6], 3 and 4 get
                // params[1] and params[2], 5 and 6 get params[5], 7 through 31 get 25 copies of
                // params[3], 32 gets params[7], and 33 and 34 get params[8] and params[9] parsed
                // as ints. A non-numeric paging value throws NumberFormatException.
                Object[] newParams = new Object[35];
                newParams[0] = String.valueOf(params[0]);
                newParams[3] = params[1];
                newParams[4] = params[2];
                fillup(newParams, 7, 31, params[3]);
                newParams[5] = params[5];
                newParams[6] = params[5];
                
                newParams[1] = params[6];
                newParams[2] = params[6];
                
                newParams[32] = params[7];
                newParams[33] = Integer.parseInt(String.valueOf(params[8]));
                newParams[34] = Integer.parseInt(String.valueOf(params[9]));
                
                return newParams;
            }
            else if("zsearch.org.user.count".equalsIgnoreCase(query) && params.length > 6)
            {
                // Same layout as the allfield query in slots 0 through 31, without the extra slot
                // and paging values. It needs at least seven arguments.
                Object[] newParams = new Object[32];
                newParams[0] = String.valueOf(params[0]);
                newParams[3] = params[1];
                newParams[4] = params[2];
                fillup(newParams, 7, 31, params[3]);
                newParams[5] = params[5];
                newParams[6] = params[5];
                
                newParams[1] = params[6];
                newParams[2] = params[6];
                
                return newParams;
            }
            else if("search.mail.orggroups".equalsIgnoreCase(query) && params.length > 3)
            {
                // Keeps the zaid and search value and parses the last two arguments as integers,
                // for example ["5", "g", "0", "20"] becomes ["5", "g", 0, 20].
                Object[] newParams = new Object[4];
                newParams[0] = String.valueOf(params[0]);
                newParams[1] = params[1];
                newParams[2] = Integer.parseInt(String.valueOf(params[2]));
                newParams[3] = Integer.parseInt(String.valueOf(params[3]));
                return newParams;
            }
            else if("search.mail.orggroups.byemailorgroupname".equalsIgnoreCase(query) && params.length > 4)
            {
                // The search value fills slots 2 and 3, and two integer paging values follow in
                // slots 4 and 5.
                Object[] newParams = new Object[6];
                newParams[0] = String.valueOf(params[0]);
                newParams[1] = params[1];
                newParams[2] = params[2];
                newParams[3] = params[2];
                newParams[4] = Integer.parseInt(String.valueOf(params[3]));
                newParams[5] = Integer.parseInt(String.valueOf(params[4]));
                return newParams;
            }
            else if("zsearch.org.user.allfield.accountmember.norole".equalsIgnoreCase(query) || "zsearch.org.user.allfield.accountmember".equalsIgnoreCase(query) || "zsearch.org.user.allfield.norole".equalsIgnoreCase(query))
            {
                // These three queries keep their argument positions. Each value that
                // IAMUtil.isValid rejects becomes a real null, so the statement receives SQL NULL
                // instead of the raw value.
                Object[] newParams = new Object[params.length];
                for(int i = 0; i < params.length; i++)
                {
                    if(!IAMUtil.isValid(params[i]))
                    {
                        newParams[i] = null;
                    }
                    else
                    {
                        newParams[i] = params[i];
                    }
                }
                return newParams;
            }
        }
        return params;
    }
    
    /**
     * Inclusive range: fillup(a, 7, 31, v) writes 25 entries. The array must be at least endIdx +
     * 1 long.
     */
    private static void fillup(Object[] params, int startIdx, int endIdx, Object val)
    {
        for(int idx = startIdx; idx <= endIdx; idx++)
        {
            params[idx] = val;
        }
    }
    
    /**
     * Returns false when the app-account user limit is reached or, if requested, when the org is
     * at its user cap. The limit is the app account's license value, or else the app's default
     * license value. With no limit found (-1) the license check passes. A null zaaid skips the
     * license part entirely.
     */
    public static boolean isUserAvailableInAppAccountLicense(String appName, String zaid, String zaaid, boolean isOrgCheckNeeded) throws Exception {
        boolean result = true;
        if(zaaid != null)
        {   
            int noOfUsers = -1;
            AccountsProto.Account.AppAccount.License lic = Accounts.getLicenseURI(zaid, zaaid, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
            if (lic == null) 
            {
                AppResourceProto.App.AppLicense applic = AppResource.getAppLicenseURI(appName, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
                if (applic != null) 
                {
                    // License values must be numeric text. Integer.parseInt throws otherwise, and
                    // the exception leaves this method.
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
                List<Integer> userTypes = new ArrayList<>();
                userTypes.add(8);
                userTypes.add(9);
                // Members are counted when active and their user type is either null or not 8 or
                // 9. The explicit null test is needed because SQL NOT IN yields unknown for a NULL
                // column, which would otherwise drop those rows.
                Criteria userCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.USER_TYPE, Criteria.Comparator.EQUALS, (Object) null).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.USER_TYPE, Criteria.Comparator.NOT_IN, userTypes));
                int appAccUserCount = (int) Accounts.getAccountMemberURI(zaid, zaaid,AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType()).getQueryString().setCriteria( criteria.and(userCriteria) ).build().COUNT();
                // Strictly greater is needed. For example, a limit of 10 with 10 counted members
                // returns false, and 9 members returns true.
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
        if(result && isOrgCheckNeeded)
        {
            // The org cap also blocks when it is exactly reached. With a policy maximum of 5 and a
            // count of 5 the result becomes false. A missing org skips this check.
            long zoid = IAMUtil.getLong(zaid);
            Org org = ORGAPI.getOrg(zoid);
            if(org != null)
            {
                long count = ORGAPI.getOrgUsersCount(zoid, 1);
                if(ORGAPI.getOrgPolicy(zoid).getMaxAllowedUsers() <= count)
                {
                    LOGGER.log(Level.SEVERE, "Exceeds Max User count");
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * Accepts any value for "string" and for unrecognized type names. For "long", "int" or
     * "integer" the value must parse. A null value, or a null dataType that fails
     * equalsIgnoreCase, lands in the catch and returns false.
     */
    public static boolean isValueInDataType(String dataType, String value) {
        try {
            if(dataType.equalsIgnoreCase("string"))
            {
                return true;
            }
            else if(dataType.equalsIgnoreCase("long"))
            {
                Long.parseLong(value);
            }
            else if(dataType.equalsIgnoreCase("int") || dataType.equalsIgnoreCase("integer"))
            {
                Integer.parseInt(value);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only user roles 1 and 2 count here. A null user returns false.
     */
    public static boolean isAdmin(AccountsProto.Account.User user) {
        if (user != null && (user.getUserRole() == 1 || user.getUserRole() == 2)) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds org users as members of one app account. Each user's org role is mapped to an app role
     * and one AccountMember is built per zuid; a repeated zuid keeps only the last entry. After
     * one IN query finds who is already a member, only the rest are posted. Existing members keep
     * their current roles.
     */
    public static void addUserToAccountMember(String zaid, String zaaid, String appName, AccountsProto.Account.User[] users) throws ResourceException, IAMException
    {
        if(users == null)
        {
            return;
        }
        Map<String, AccountMember> amMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        for(AccountsProto.Account.User u:users)
        {
            String zarid = Util.getAppAccountRoleForOrgRole(u.getUserRole(), appName);
            allUsers.add(u.getZuid());
            AccountMember amm = AccountMember.newBuilder()
                    .setZid(u.getZuid())
                    .addAccountMemberRole(AccountMember.AccountMemberRole.newBuilder()
                            .setZarid(zarid)).build();
            amMap.put(u.getZuid(), amm);
        }
        // The member org type comes from the app's account org type when one exists, otherwise
        // INTERNAL. The IN criteria limits the lookup to the users being added.
        AccountMember[] oldMem = Accounts.getAccountMemberURI(zaid, zaaid,AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMem != null)
        {
            for(AccountMember a:oldMem)
            {
                existingZuids.add(a.getZid());
            }
        }
        
        addAccountMember(zaid, zaaid, appName, amMap, existingZuids);
    }
    
    /**
     * Copies members from another app account. Each source role is mapped from the source app,
     * found through its parent sub-service type, to appName. The type used in the lookup comes
     * from getTypeFromServiceName, with INTERNAL when that returns -1.
     */
    public static void addAccountMemberToAccountMember(String zaid, String zaaid, String appName, AccountMember[] users) throws ResourceException, IAMException
    {
        if(users == null)
        {
            return;
        }
        Map<String, AccountMember> amMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        for(AccountMember u:users)
        {
            String zarid = Util.getAppAccountRoleForAnotherAppRole(u.getZarid(),ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(), true), appName);
            allUsers.add(u.getZid());
            AccountMember amm = AccountMember.newBuilder()
                    .setZid(u.getZid())
                    .addAccountMemberRole(AccountMember.AccountMemberRole.newBuilder()
                            .setZarid(zarid)).build();
            amMap.put(u.getZid(), amm);
        }
        AccountMember[] oldMem = Accounts.getAccountMemberURI(zaid, zaaid,ServiceOrgUtil.getTypeFromServiceName(appName, true) != -1 ? ServiceOrgUtil.getTypeFromServiceName(appName, true) : AccountsConstants.OrgType.INTERNAL.getType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMem != null)
        {
            for(AccountMember a:oldMem)
            {
                existingZuids.add(a.getZid());
            }
        }
        
        addAccountMember(zaid, zaaid, appName, amMap, existingZuids);
    }

    /**
     * Posts every member whose zid is not in existingZuids, in a single batch call. An empty or
     * null map, or a map with only existing members, makes no call.
     */
    private static void addAccountMember(String zaid, String zaaid, String appName, Map<String, AccountMember> amMap, List<String> existingZuids) throws ResourceException
    {
        if(amMap == null || amMap.isEmpty())
        {
            return;
        }
        List<AccountMember> amList = new ArrayList<>();
        for(Entry<String, AccountMember> ent:amMap.entrySet())
        {
            String zid = ent.getKey();
            if(existingZuids != null && existingZuids.contains(zid))
            {
                continue;
            }
            amList.add(ent.getValue());
        }
        
        if(amList != null && !amList.isEmpty())
        {
            Accounts.getAccountMemberURI(zaid, zaaid, ServiceOrgUtil.getTypeFromServiceName(appName, true) != -1 ? ServiceOrgUtil.getTypeFromServiceName(appName, true) : AccountsConstants.OrgType.INTERNAL.getType()).POST(amList.toArray(new AccountMember[amList.size()]));
        }
    }
    
    /**
     * Removes this app account's entry from a comma-separated list, matching whole entries without
     * regard to case. Example: "11--crm,22--desk" with zaaid "22" and service "Desk" gives
     * "11--crm"; removing the only entry gives "". If no entry matches, AA114 is thrown or null
     * returned. dbValue must not be null.
     */
    public static String getRemovedSyncConfiguration(String dbValue, String zaaid, String serviceName, boolean throwError) throws IAMException
    {
        String polVal = getSyncConfigName(String.valueOf(zaaid), serviceName);
        String[] apps = dbValue.split(",");
        StringBuffer newPolbfr = new StringBuffer();
        boolean isGivenValueExist = false;
        for(String app : apps)
        {
            if(!app.equalsIgnoreCase(polVal))
            {
                newPolbfr.append(app+",");
            }
            else
            {
                isGivenValueExist = true;
            }
        }
        if(!isGivenValueExist)
        {
            if(throwError)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA114);
            }
            return null;
        }
        return newPolbfr.length() != 0 ? newPolbfr.substring(0, newPolbfr.length()-1) : "";
    }
    
    /**
     * A null old value starts a new list with just this entry. Presence is tested with
     * String.contains on the whole value. A match throws AA113 or returns null; otherwise the
     * entry is appended after a comma.
     */
    public static String getAddedSyncConfiguration(String oldDbValue, String zaaid, String serviceName, boolean throwError) throws IAMException
    {
        String polVal = getSyncConfigName(String.valueOf(zaaid), serviceName);
        if(oldDbValue == null)
        {
            return polVal;
        }
        if(oldDbValue.contains(polVal))
        {
            if(throwError)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA113);
            }
            return null;
        }
        return oldDbValue +","+polVal;
    }
    
    /**
     * Entries have the form "zaaid--service" with the service name lower-cased, for example
     * "22--desk". Readers later split on "--" and use the parts in that order.
     */
    public static String getSyncConfigName(String zaaid, String serviceName)
    {
        return zaaid+"--"+serviceName.toLowerCase();
    }
    
    /**
     * Removes the entry by trying three patterns in turn: followed by a comma, then preceded by a
     * comma, then alone. Example: from "5--3,7--3", removing "5--3" gives "7--3", removing "7--3"
     * gives "5--3", and a single entry gives "". String.replace removes every occurrence of the
     * chosen pattern.
     */
    public static String getRemovedSyncConfigurationForClientPortal(String oldConfValue, String zaaid, int orgType, boolean throwError) throws IAMException
    {
        String polVal = getSyncConfigNameForClientPortal(zaaid, orgType);
        if(!oldConfValue.contains(polVal))
        {
            if(throwError)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA114);
            }
            return null;
        }
        else 
        {
            return oldConfValue.contains(polVal+",") ? oldConfValue.replace(polVal+",",""): (oldConfValue.contains(","+polVal) ? oldConfValue.replace(","+polVal,""): oldConfValue.replace(polVal, "")); //No i18n
        }
    }
    
    /**
     * A null value starts the list with this entry. An entry already present, by substring test,
     * throws AA113 or returns null; otherwise it is appended after a comma.
     */
    public static String getAddedSyncConfigurationForClientPortal(String oldConfValue, String zaaid, int orgType, boolean throwError) throws IAMException
    {
        String polValue = getSyncConfigNameForClientPortal(zaaid, orgType);
        if(oldConfValue == null)
        {
            return polValue;
        }
        else if(oldConfValue.contains(polValue))
        {
            if(throwError)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA113);
            }
            return null;
        }
        else
        {
            return oldConfValue+","+polValue;
        }
    }
    
    /**
     * Client-portal entries carry the numeric org type instead of a service name, for example
     * "5--3". That is why the role and status sync methods parse the second part as an int on a
     * client server.
     */
    public static String getSyncConfigNameForClientPortal(String zaaid, int orgType)
    {
        return zaaid+"--"+orgType;
    }
    
    public static void updateUserRoleToAppAccount(String configVale, int orgRole, String zaid, String zuid, AccountsDataObject.IAMUser user) 
    {
        updateRoleToAppAccount(configVale, orgRole, zaid, zuid, true, null,user);
    }
    
    public static void updateAppAccountRoleToAnotherAppAccount(String configVale, String zarid, String appName, String zaid, String zuid)
    {
        updateRoleToAppAccount(configVale, zarid, zaid, zuid, false, appName,null);
    }
    
    /**
     * Applies one role to the user in every app account listed in the sync configuration. An
     * existing member ends up with exactly the mapped zarid as its role; a missing member is
     * created with it. Users with status 3 or 4 are skipped. Each entry runs in its own try, so
     * one failing app account is logged and the loop moves on.
     */
    private static void updateRoleToAppAccount(String configVale, Object role, String zaid, String zuid, boolean isOrg, String appAccAppName,AccountsDataObject.IAMUser user) 
    {
        if(configVale == null)
        {
            return;
        }
        if(user!=null && (user.getUserStatus()==3 || user.getUserStatus()==4)){
        	return ;
        }
        boolean isClient = ClientPortalUtil.isClientServer();
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            // On a client server the second part is a numeric org type from which the service name
            // is derived. Elsewhere it is the app name, and the org type comes from
            // getAppAccountOrgType with INTERNAL as the fallback. The parse runs before the try,
            // so a malformed entry ends the whole loop.
            String[] appDetails = app.split("--");
            String zaaid = appDetails[0];
            int orgType = -1;
            String appName = null;
            if(isClient)
            {
                orgType = Integer.parseInt(appDetails[1]);
                appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);
            }
            else
            {
                appName = appDetails[1];
                orgType = AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType();
            }
            if(Util.isAppAccountRoleUpdateNeeded(appName))
            {
                try
                {
                    AccountMember oldam = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).GET();
                    String zarid = (!isOrg) ? Util.getAppAccountRoleForAnotherAppRole((String)role, appAccAppName, appName)
                        : Util.getAppAccountRoleForOrgRole((int) role, appName, oldam.getZarid());
                    AccountMember am = AccountMember.newBuilder().setZarid(zarid).setZid(zuid).build();
                    if(oldam != null)
                    {
                        // The target role is added first, only if missing, and then every other
                        // role is deleted with a NOT IN criteria. Doing it in this order means the
                        // member is never left with no role between the two calls.
                        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid, zarid).GET();
                        URI uri =  Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid);
                        if(memberRole == null){
                            RestProtoUtil.POST(uri, AccountMemberRole.newBuilder().setZarid(zarid).build());
                        }
                        URI deleteURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, zarid)).build();
                        RestProtoUtil.DELETE(deleteURI);
                    }
                    else
                    {
                        Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).POST(am);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                }
            }   
        }
    }
    
    /**
     * Copies an org-level status to every app account in the configuration that opts into status
     * sync. Status 1 maps to active (1) and anything else to 0. A PUT is sent only when the member
     * exists, its stored flag differs from the raw status, and AppModelUtil does not treat the
     * status as closed. Missing members are left alone.
     */
    public static void updateStatusToAppAccount(String configVale, int status, String zaid, String zuid, int zidType) {
        if(configVale == null)
        {
            return;
        }
        boolean isClient = ClientPortalUtil.isClientServer();
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            String[] appDetails = app.split("--");
            String zaaid = appDetails[0];
            String appName = null;
            int orgType = -1;
            if(isClient)
            {
                orgType = Integer.parseInt(appDetails[1]);
                appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);
            }
            else
            {
                appName = appDetails[1];
                orgType = AccountsConstants.OrgType.getAppAccountOrgType(appName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(appName).getType() : AccountsConstants.OrgType.INTERNAL.getType();
            }
            if(Util.isAppAccountStatusUpdateNeeded(appName)) {
                try {
                    AccountMember oldam = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).GET();
                    int appStatus;
                    if((isClient && isValidAppAccountTypeForClientPortal(zidType)) || AccountsConstants.OrgType.isAppAccountType(zidType)){
                        appStatus = status == 1 ? 1 : 0;    
                    }
                    else{
                        appStatus = status == 1 ? 1 : 0;
                    }
                    AccountMember am = AccountMember.newBuilder().setIsActive(appStatus).setZid(zuid).build();
                    // For example, status 1 with a stored flag of 0 sends a PUT setting 1, while
                    // status 1 with a stored flag of 1 sends nothing.
                    if(oldam != null && oldam.getIsActive() !=status && !AppModelUtil.isClosedAppAccountMemberStatus(status))
                    {
                        Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).PUT(am);
                    }
                }
                catch(Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while syncing user status", e);
                }
            }
        }
    }
    
    /**
     * user must not be null, because its status is read here. Only status 1 makes the new
     * membership active, and the org role is wrapped as a one-element role array.
     */
    public static void addUserToAppAccount(String configVale, int orgRole, String zaid, String zuid, AccountsDataObject.IAMUser user) {
        int memstatus = user.getUserStatus() == 1 ? 1 : 0;
        addToAppAccount(configVale, new Object[]{orgRole},zaid, zuid, memstatus, true, null,user);
    }
    
    public static void addAccountMemberToAppAccount(String configVale, String[] zarid, String appName, String zaid, String zuid, int memStatus) 
    {
        addToAppAccount(configVale, zarid, zaid, zuid, memStatus, false, appName,null);
    }
    
    /**
     * Makes each listed app account's membership match the given roles. Every role is mapped to a
     * zarid. An existing member gets the missing zarids posted, then every role outside the mapped
     * set deleted. A missing member is created with the mapped roles and memStatus. Users with
     * status 3 or 4 are skipped, and failures are logged per app account.
     */
    private static void addToAppAccount(String configVale, Object[] roles, String zaid, String zuid, int memStatus, boolean isOrg, String appAccAppName,AccountsDataObject.IAMUser user) 
    {
        if(configVale == null)
        {
            return;
        }
        if(user!=null && (user.getUserStatus()==3 || user.getUserStatus()==4)){
        	return ;
        }
        boolean isClient = ClientPortalUtil.isClientServer();
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            String[] appDetails = app.split("--");
            String zaaid = appDetails[0];
            String appName = null;
            int orgType = -1;
            if(isClient)
            {
                // The app name and org type are decoded the same way as in updateRoleToAppAccount,
                // except that on non-client servers the type comes from getTypeFromServiceName,
                // with INTERNAL when that gives -1.
                orgType = Integer.parseInt(appDetails[1]);
                appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);
            }
            else
            {
                appName = appDetails[1];
                orgType = ServiceOrgUtil.getTypeFromServiceName(appName, true) != -1 ? ServiceOrgUtil.getTypeFromServiceName(appName, true) : AccountsConstants.OrgType.INTERNAL.getType();
            }
            if(Util.isAppAccountRoleUpdateNeeded(appName))
            {
                try
                {
                    // The role sub-resource is fetched together with the member so the roles it
                    // already has can be compared without another call.
                    AccountMember oldam = (AccountMember) Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).GET();
                    List<String> userRoles = null;
                    if(oldam!=null && oldam.getAccountMemberRoleCount()>0){
                        userRoles = oldam.getAccountMemberRoleList().stream().map(AccountMemberRole::getZarid).collect(Collectors.toList());
                    }
                    List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList =new ArrayList<>();
                    String zarid= null;
                    String[] zarids=null;
                    if(roles!=null){
                        zarids = new String[roles.length];
                        int i = 0;
                        for(Object role: roles){
                            zarid = (!isOrg) ? Util.getAppAccountRoleForAnotherAppRole((String)role, appAccAppName, appName)
                                : Util.getAppAccountRoleForOrgRole((int) role, appName);
                            zarids[i++]=zarid;
                            // Only zarids the member does not yet hold are posted. The full zarids
                            // array is still kept for the delete step that follows.
                            if(userRoles==null || !userRoles.contains(zarid)){
                                memberRolesList.add(AccountMemberRole.newBuilder().setZarid(zarid).build());
                            }
                        }
                    }
                    if(oldam != null)
                    {
                        URI uri = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid);
                        if (!memberRolesList.isEmpty()) {
                            RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
                        }
                        // Deletes every role whose zarid is not among the mapped ones, so after
                        // the post and delete the member holds exactly the mapped set.
                        URI deleteURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[]) zarids)).build();
                        RestProtoUtil.DELETE(deleteURI);
                    }
                    else
                    {
                        // A new member gets every mapped role and the given active flag in a
                        // single POST.
                        AccountMember am = AccountMember.newBuilder().setZid(zuid).setIsActive(memStatus).addAllAccountMemberRole(memberRolesList).build();
                        Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).POST(am);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                }
            }   
        }
    }
    
    /**
     * Appends the service-org entry "zidType--zid" to the comma-separated list, or starts a new
     * list when oldValue is null. A substring match on an existing entry throws SORG136 or returns
     * null.
     */
    public static String getSorgSyncConfiguration(String oldValue, int zidType, String ZID, boolean throwError) throws IAMException {
        String polVal = getSorgSyncConfigName(zidType, ZID);
        if(oldValue != null)
        {
            if(oldValue.contains(polVal))
            {
                if(throwError)
                {
                    throw new IAMException(IAMException.IAMErrorCode.SORG136);
                }
                return null;
            }
            polVal = oldValue+","+polVal;
        }
        return polVal;
    }
    
    /**
     * Removes the entry by exact match, ignoring case, and rebuilds the list without it. Example:
     * "10--1,20--2" minus "20--2" gives "10--1". A missing entry throws SORG137 or returns null.
     * oldValue must not be null.
     */
    public static String getRemovedSorgSyncConfiguration(String oldValue, int zidType, String ZID, boolean throwError) throws IAMException {
        String polVal = getSorgSyncConfigName(zidType, ZID);
        String[] apps = oldValue.split(",");
        StringBuffer newPolbfr = new StringBuffer();
        boolean isGivenValueExist = false;
        for(String app : apps)
        {
            if(!app.equalsIgnoreCase(polVal))
            {
                newPolbfr.append(app+",");
            }
            else
            {
                isGivenValueExist = true;
            }
        }
        if(!isGivenValueExist)
        {
            if(throwError)
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG137);
            }
            return null;
        }
        return newPolbfr.length() != 0 ? newPolbfr.substring(0, newPolbfr.length()-1) : "";
    }
    
    /**
     * The order here is the reverse of app-account entries: type first, then id in lower case.
     * updateRoleToSorg, updateSorgMemStatus and addToSorg read index 0 as the org type and index 1
     * as the zsoid.
     */
    private static String getSorgSyncConfigName(int zidType, String zid)
    {
        return zidType + "--" + zid.toLowerCase();
    }
    
    /**
     * Copies app-account members into the service org zsoid. Each member's zarid is mapped to a
     * service-org role using the source app, from the parent sub-service type, and the target
     * service name. Members already in the service org are skipped and the rest are posted in one
     * batch by addServiceOrgMember.
     */
    public static void addAccountMemberToSorg(int orgType, long zsoid, AccountMember[] users) throws ResourceException, IAMException {
        if(users == null)
        {
            return;
        }
        Map<String, ServiceOrgMember> somMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        for(AccountMember u:users)
        {
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false);
            int role = Util.getSorgRoleFromAppAccount(u.getZarid(), ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(), true),serviceName);
            allUsers.add(u.getZid());
            ServiceOrgMember som = ServiceOrgMember.newBuilder()
                    .setZuid(u.getZid())
                    .setUserRole(role).build();
            somMap.put(u.getZid(), som);
        }
        // The org type at the parent level of the service-org member URI comes from
        // getconvertedOrgType, while orgType itself names the sub-service.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMember[] oldMems = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMems != null)
        {
            for(ServiceOrgMember a:oldMems)
            {
                existingZuids.add(a.getZuid());
            }
        }
        addServiceOrgMember(orgType, zsoid, somMap, existingZuids);
    }
    
    /**
     * Splits service-org members by where their ZUID record belongs. Those whose ZAID equals zaid
     * become app-account members of zaaid. Everything else, including ZUIDs the lookup did not
     * return, becomes a service-org member of zaaid. Roles 1 and 2 get the service's "Admin" zarid
     * and all others "User". Members already present in either place are skipped.
     */
    public static void addSorgMemberToAccountMember(int orgType, String zaid, String zaaid, ServiceOrgMember[] members) throws ResourceException
    {
        if(members == null) {
            return;
        }
        AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType,false,true);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        List<String> userZuids = new ArrayList<String>();
        List<String> sorgMemberZuids = new ArrayList<String>();
        List<String> accountMemberZuids = new ArrayList<String>();
        List<String> existingSorgMemberZuids = new ArrayList<String>();
        List<String> existingAccountMemberZuids = new ArrayList<String>();
        Map<String, AccountMember> accountMemberMap = new HashMap<String, AccountMember>();
        Map<String, ServiceOrgMember>serviceOrgMemberMap = new HashMap<String, ServiceOrgMember>();
        for(ServiceOrgMember sorgMember : members) {
            userZuids.add(sorgMember.getZuid());
        }
        // One IN query over every member's ZUID decides the split, instead of a lookup per member.
        Criteria criteria = new Criteria(AgentResource.RESOURCE.ZUID.ZUID, Criteria.Comparator.IN, userZuids);
        AgentResource.ZUIDURI zuidUri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();//No I18N
        AgentResourceProto.ZAID.ZUID[] zuids = RestProtoUtil.getAllMessages(zuidUri);
        for(AgentResourceProto.ZAID.ZUID zuid : zuids) {
            if(zuid.getZaid().equals(zaid)) {
                accountMemberZuids.add(zuid.getZuid());
            } else {
                sorgMemberZuids.add(zuid.getZuid());
            }
        }
        String defzarid = ProtoUtil.getZarid(orgTypeObj.getServiceName(),"User");
        for(ServiceOrgMember sorgMember : members) {
            String zuid = sorgMember.getZuid();
            int status = sorgMember.getIsActive();
            int userType = sorgMember.getUserType();
            String zarid = defzarid;
            if(sorgMember.getUserRole() == 1 || sorgMember.getUserRole() == 2) {
                zarid = ProtoUtil.getZarid(orgTypeObj.getServiceName(),"Admin");
            }
            // If the service has no zarid for the chosen role, the member is logged and added to
            // neither map.
            if(!IAMUtil.isValid(zarid)) {
                LOGGER.log(Level.INFO, "User/Admin role not Added to the Service, So skiping member addition ZUID :: {0} , ServiceType :: {1}, ServiceName :: {2}", new Object[] {zuid,orgType,orgTypeObj.getServiceName()});
            } else if(accountMemberZuids.contains(zuid)) {
                AccountMember accountMember = AccountMember.newBuilder().setZid(zuid).setIsActive(status).addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)).build();
                accountMemberMap.put(sorgMember.getZuid(), accountMember);
            } else {
                // Any user type other than 7 is stored as 4 in the new service-org member.
                if(userType != 7) {
                  userType = 4;
                }
                ServiceOrgSubService.ServiceOrgMember newSorgMember = ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid).setIsActive(status)
                        .setUserType(userType).addServiceOrgMemberRole(ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid)).build();
                serviceOrgMemberMap.put(zuid,newSorgMember);
            }
        }
        AccountMember[] existingAccountMembers = RestProtoUtil.getAllMessages(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, accountMemberZuids.toArray())).build());
        if(existingAccountMembers != null){
            for(AccountMember accountMember : existingAccountMembers){
                existingAccountMemberZuids.add(accountMember.getZid());
            }
        }
        // The existing service-org members are looked up only among the ZUIDs that the lookup
        // placed outside zaid.
        ServiceOrgMember[] existingSorgMembers = RestProtoUtil.getAllMessages(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zaaid,orgType).getQueryString()
                .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, sorgMemberZuids.toArray())).build());
        if(existingSorgMembers != null){
            for(ServiceOrgMember sorgMember : existingSorgMembers)
            {
                existingSorgMemberZuids.add(sorgMember.getZuid());
            }
        }
        addAccountMember(zaid, zaaid, orgType, accountMemberMap, existingAccountMemberZuids);
        // zaaid is parsed to a long and used as the service-org id, so the same id serves as both
        // the app account and the service org here.
        addServiceOrgMember(orgType, IAMUtil.getLong(zaaid), serviceOrgMemberMap, existingSorgMemberZuids);
    }
    
    /**
     * Copies members between service orgs. Each role goes through getSorgRoleFromSorg, the active
     * flag is kept, members already in the target are skipped, and the rest are posted in one
     * batch.
     */
    public static void addSorgMemberToSorg(int orgType, long zsoid, ServiceOrgMember[] users) throws ResourceException, IAMException {
        if(users == null)
        {
            return;
        }
        Map<String, ServiceOrgMember> somMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        for(ServiceOrgMember u:users)
        {
            int role = Util.getSorgRoleFromSorg(u.getUserRole());
            allUsers.add(u.getZuid());
            ServiceOrgMember som = ServiceOrgMember.newBuilder()
                    .setZuid(u.getZuid())
                    .setUserRole(role)
                    .setIsActive(u.getIsActive())
                    .build();
            somMap.put(u.getZuid(), som);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMember[] oldMems = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMems != null)
        {
            for(ServiceOrgMember a:oldMems)
            {
                existingZuids.add(a.getZuid());
            }
        }
        addServiceOrgMember(orgType, zsoid, somMap, existingZuids);
    }
    
    /**
     * Posts every member whose zuid is not already present, as a single batch under the converted
     * parent org type. Empty input makes no call.
     */
    private static void addServiceOrgMember(int orgType, long zsoid, Map<String, ServiceOrgMember> somMap, List<String> existingZuids) throws ResourceException
    {
        if(somMap == null || somMap.isEmpty())
        {
            return;
        }
        List<ServiceOrgMember> somList = new ArrayList<>();
        for(Entry<String, ServiceOrgMember> ent:somMap.entrySet())
        {
            String zid = ent.getKey();
            if(existingZuids != null && existingZuids.contains(zid))
            {
                continue;
            }
            somList.add(ent.getValue());
        }
        
        if(somList != null && !somList.isEmpty())
        {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).POST(somList.toArray(new ServiceOrgMember[somList.size()]));
        }
    }
    
    public static void updateAppAccountRoleToSorg(int zidType, String configVale, String zarid, String zuid) 
    {
        updateRoleToSorg(zidType, configVale, zuid,zarid, -1,false);
    }
    
    public static void updateSorgRoleToAnotherSorg(int zidType, String configVale, int sorgRole, String zuid) {
        updateRoleToSorg(zidType, configVale, zuid, null, sorgRole,true);
    }
    
    /**
     * For each "orgType--zsoid" entry, sets the user's role in that service org, using PUT when
     * the member exists and POST otherwise. The role comes from getSorgRoleFromAppAccount when the
     * source type is an app-account type, and from getSorgRoleFromSorg otherwise. If either type
     * fails to resolve, the entry is logged and skipped; other failures are logged per entry.
     */
    private static void updateRoleToSorg(int zidType, String configVale, String zuid, String zarid, int sorgRole, boolean isSOrg) {
        if(configVale == null)
        {
            return;
        }
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            String[] appDetails = app.split("--");
            String zsoid = appDetails[1];
            // This parse runs before the try, so a non-numeric type in any entry stops the loop
            // for every later entry.
            int orgType = Integer.parseInt(appDetails[0]);
            AccountsConstants.OrgType ot = null;
            AccountsConstants.OrgType zot = null;
            if(isSOrg)
            {
                // The source type zidType is resolved with different valueOf flags depending on
                // whether it names a service org or an app account; the target type is always
                // resolved the same way.
                zot = AccountsConstants.OrgType.valueOf(zidType, true, false);
            }
            else
            {
                zot = AccountsConstants.OrgType.valueOf(zidType, true, true);
            }
            ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
            
            if(ot!= null && zot != null)
            {
                if(Util.isSorgRoleUpdateNeeded(ot.getServiceName()))
                {
                    try
                    {
                        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        ServiceOrgMember oldSom = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).GET();
                        int role = -1;
                        if(zot.isAppAccountType())
                        {
                            role = Util.getSorgRoleFromAppAccount(zarid, zot.getServiceName(), ot.getServiceName());
                        }
                        else
                        {
                            role = Util.getSorgRoleFromSorg(sorgRole);
                        }
                        ServiceOrgMember newSom = ServiceOrgMember.newBuilder().setUserRole(role).setZuid(zuid).build();
                        if(oldSom != null)
                        {
                        
                            AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).PUT(newSom);
                        }
                        else
                        {
                            AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).POST(newSom);
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                    }
                }
            }
            else
            {
                LOGGER.log(Level.WARNING, "Invalid Sync Configuration found for {0} - {1}", new Object[]{zidType,app});
            }
        }
    }
    
    /**
     * Status 2 and 4 change nothing. Otherwise status 1 maps to active (1) and any other value to
     * 0, and a PUT is sent only for an existing member whose flag differs. A blank configuration
     * does nothing.
     */
    public static void updateSorgMemStatus(String configVale, String zuid, int status)
    {
        if(!IAMUtil.isValid(configVale)) 
        {
            return;
        }
        if(!(status == 2 || status ==4)) {
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            String[] appDetails = app.split("--");
            int orgType = Integer.parseInt(appDetails[0]);
            String zsoid = appDetails[1];
            AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
            if(Util.isServiceOrgStatusUpdateNeeded(ot.getServiceName()))
            {
                try
                {
                    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    AccountsInternal.ServiceOrgMemberURI memURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid);
                    ServiceOrgMember oldMem = memURI.GET();
                    int memStatus = (status == 1) ? 1 : 0;
                    ServiceOrgMember member = 
                            ServiceOrgMember.newBuilder().setIsActive(memStatus).build();
                    if(oldMem != null && oldMem.getIsActive() != memStatus)
                    {
                        AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).PUT(member);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while syncing serviceorg member status", e);
                }
            }
        }
        }
    }
    
    /**
     * The boolean status becomes 1 or 0, and the app-account zarids are passed on so addToSorg can
     * map them to a service-org role.
     */
    public static void addAccountMemberToSorg(int zidType, String configVale, String zuid, boolean userStatus, String[] zarids)
    {
        addToSorg(zidType, configVale, zuid,userStatus ? 1 : 0, zarids, -1,false);
    }
    
    public static void addSorgMemberToSorg(int zidType, String configVale, String zuid, int userStatus, int sorgRole)
    {
        addToSorg(zidType, configVale, zuid, userStatus, null, sorgRole,true);
    }
    
    /**
     * Adds or updates the user in every service org of the configuration, setting the active flag
     * each time. For an existing member the role is written unless the member is currently ADMIN
     * and isUpdateAdminRoleSupported is false for that type. A new member is posted with the role.
     * Entries with unresolvable types are logged and skipped.
     */
    private static void addToSorg(int zidType, String configVale, String zuid, int userStatus, String[] zarids, int sorgRole, boolean isSorg) {
        if(configVale == null)
        {
            return;
        }
        String[] apps = configVale.split(",");
        for(String app:apps)
        {
            String[] appDetails = app.split("--");
            String zsoid = appDetails[1];
            int orgType = Integer.parseInt(appDetails[0]);
            AccountsConstants.OrgType ot = null;
            AccountsConstants.OrgType zot = null;
            if(isSorg)
            {
                zot = AccountsConstants.OrgType.valueOf(zidType,true,false);
            }
            else
            {
                zot = AccountsConstants.OrgType.valueOf(zidType, true, true);
            }
            ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
            if(ot!= null && zot != null)
            {
                if(Util.isSorgRoleUpdateNeeded(ot.getServiceName()))
                {
                    try
                    {
                        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        ServiceOrgMember oldSom = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).GET();
                        int role = -1;
                        if(zot.isAppAccountType())
                        {
                            // Keeps the largest mapped value across all zarids, starting from -1.
                            // For example, zarids mapping to 3 and 1 give 3; an empty array leaves
                            // -1.
                            for(String zarid:zarids)
                            {
                                int tempRole = Util.getSorgRoleFromAppAccount(zarid, zot.getServiceName(),ot.getServiceName());
                                if(tempRole > role)
                                {
                                    role = tempRole;
                                }
                            }
                        }
                        else
                        {
                            role = Util.getSorgRoleFromSorg(sorgRole);
                        }
                        ServiceOrgMember.Builder newSorgMem = ServiceOrgMember.newBuilder().setZuid(zuid).setIsActive(userStatus);
                        if(oldSom != null)
                        {
                            // Protects an existing ADMIN from being changed unless the org type
                            // allows it, while the status in the same PUT is still applied.
                            if(oldSom.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt() || com.adventnet.iam.internal.Util.isUpdateAdminRoleSupported(orgType)){
                                newSorgMem.setUserRole(role);
                            }
                            AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).PUT(newSorgMem.build());
                        }
                        else
                        {
                            newSorgMem.setUserRole(role);
                            AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).POST(newSorgMem.build());
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                    }
                }
            }
            else
            {
                LOGGER.log(Level.WARNING, "Invalid Sync Configuration found for {0} - {1}", new Object[]{zidType,app});
            }
        }
    }
	
    /**
     * Builds a JSON view of an org for the merge screens. It holds the account fields plus app
     * accounts sorted by the isMigrationAllowed code, paid-service summaries, bundled services,
     * and comma-joined domain and group names. Any exception is logged and null is returned, and a
     * missing account also returns null.
     */
    public static JSONObject getOrgDetailsAsJson(long orgId, String toOrgID) {
        try
        {
            String orgIdStr = String.valueOf(orgId);
            AccountsProto.Account acc = Accounts.getAccountURI(orgIdStr).addSubResource(Accounts.RESOURCE.DOMAIN.table()).addSubResource(Accounts.RESOURCE.GROUP.table()).GET();
            if(acc == null)
            {
                return null;
            }
            Map<String, SubscriptionInfo> paidSubscription = com.adventnet.iam.internal.Util.getPaidSubscriptionDetailsForOrg(orgIdStr);
            String paidServices = "";
            String dataLossPaidServices = "";
            JSONObject job = new JSONObject(Representation.toJSONString(acc));
            
            AccountsProto.Account.AppAccount[] appAccs = Accounts.getAppAccountURI(orgIdStr).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GETS();
            if(appAccs != null)
            {
                JSONArray jar = new JSONArray();
                JSONArray dataLoss = new JSONArray();
                JSONArray mergeAppAccount = new JSONArray();
                JSONArray optional =  new JSONArray();
                JSONArray manditory =  new JSONArray();
                JSONArray migratedToOrg =  new JSONArray();
                for(AccountsProto.Account.AppAccount app : appAccs)
                {
                    String zaaid = app.getZaaid();
                    String appName = app.getAppName();
                    JSONObject appjob = new JSONObject(Representation.toJSONString(app));
                    Object[] result = isMigrationAllowed(app, toOrgID);
                    int appAcctStatus = (Integer)result[0];
                    // An app account counts as paid only when the subscription map has an entry
                    // for its zaaid and that entry says paid. A null map means none are paid.
                    boolean isPaidAppAccount = (paidSubscription != null && paidSubscription.containsKey(zaaid)) && paidSubscription.get(zaaid).isPaid();
                    if(isPaidAppAccount)
                    {
                        if(appAcctStatus == 2){
                            // Builds "name - zaaid," pieces, for example "app1 - 5,app2 - 7,". The
                            // trailing comma is cut off before the value is put into the JSON.
                            dataLossPaidServices = dataLossPaidServices + appName +" - "+zaaid +",";
                        }
                        else {
                            paidServices = paidServices + appName +" - "+zaaid +",";
                        }
                    }
                    // Code 1 goes to appaccounts. Code 2 goes to dataloss_appaccounts, and the
                    // conflicting target app account goes to merge_appaccounts. Code 3 and any
                    // unknown code go to optional_appaccounts, 4 to manditory_appaccounts and 5 to
                    // migrated_to_org.
                    switch(appAcctStatus)
                    {
                        case 1:
                            jar.put(appjob);
                            break;
                        case 2:
                            dataLoss.put(appjob);
                            mergeAppAccount.put(new JSONObject(Representation.toJSONString((Message) result[1])));
                            break;
                        case 3:
                            optional.put(appjob);
                            break;
                        case 4:
                            manditory.put(appjob);
                            break;
                        case 5:
                            migratedToOrg.put(appjob);
                            break;
                        default:
                            optional.put(appjob);
                            break;
                    }
                }
                job.put("appaccounts", jar);
                job.put("dataloss_appaccounts", dataLoss);
                // merge_appaccounts is written only when at least one app account would lose data.
                // The other arrays are always present, even when empty.
                if(dataLoss.length() > 0)
                {
                    job.put("merge_appaccounts", mergeAppAccount);
                }
                job.put("optional_appaccounts", optional);
                job.put("manditory_appaccounts", manditory);
                job.put("migrated_to_org", migratedToOrg);
                String bundleServices = com.adventnet.iam.internal.Util.getBundleAppAccountData(orgIdStr, "deleteorg");//No I18N
                if (bundleServices != null) {
                    job.put("bundled_services", bundleServices);//No I18N
                }
                if(IAMUtil.isValid(dataLossPaidServices))
                {
                    job.put("dataloss_paid_services", dataLossPaidServices.substring(0, dataLossPaidServices.length() - 1));
                }
                if(IAMUtil.isValid(paidServices))
                {
                    job.put("paid_services", paidServices.substring(0, paidServices.length() - 1));
                }
            }
            
            // Domain names are joined with commas and no trailing comma, for example
            // "a.com,b.com". Groups follow the same rule below.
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
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
        }
        catch(JSONException e)
        {
            LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while Getting Org Infor", e);
        }
        return null;
    }
    
    public static JSONObject mergeOrgs(String oldzaid, String newZaid, List<String> zaaidsTobeMigrated, List<String> deleteRemoteAndMigrate,boolean multiUserAllowed, boolean retainRole, boolean fromAdminPanel) throws IAMException
    {
        return mergeOrgs(oldzaid, newZaid, zaaidsTobeMigrated, null, deleteRemoteAndMigrate, multiUserAllowed, retainRole, fromAdminPanel);
    }
    /**
     * Moves users, groups, app accounts and domains from oldzaid into newZaid and deletes the old
     * org, all inside one database and cache transaction. Afterwards it schedules a zoid update
     * task and caches the migrated users for the invitation. It returns the moved counts. Source
     * data is read before the transaction opens.
     */
    public static JSONObject mergeOrgs(String oldzaid, String newZaid, List<String> zaaidsTobeMigrated, JSONObject zaaidsTobeMerge, List<String> deleteRemoteAndMigrate,boolean multiUserAllowed, boolean retainRole, boolean fromAdminPanel) throws IAMException
    {
        JSONObject obj =  new JSONObject();
        AccountsProto.Account.User[] users = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(oldzaid).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, String.valueOf(true)));
        Group[] groups = RestProtoUtil.GETS(toGroupURIWithAllSubResources(Accounts.getGroupURI(oldzaid)));
        AccountsProto.Account.AppAccount[] appaAccs = RestProtoUtil.GETS(toAppAccURIWithAllSubResources(Accounts.getAppAccountURI(oldzaid)));
        Domain[] domains = RestProtoUtil.GETS(Accounts.getDomainURI(oldzaid).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, String.valueOf(true)));
        // Only admin-panel merges check the selected app accounts in advance. Any with code 2,
        // meaning a conflicting app account already exists in the target, stops the merge with
        // AA109.
        if(appaAccs != null && fromAdminPanel) 
        {
            for(AccountsProto.Account.AppAccount ap : appaAccs)
            {
                if(zaaidsTobeMigrated != null && zaaidsTobeMigrated.contains(ap.getZaaid()))
                {
                    if((Integer)(isMigrationAllowed(ap, newZaid)[0]) == 2)
                    {
                        throw new IAMException(IAMException.IAMErrorCode.AA109);
                    }
                }
            }
        }
        // These deletions in the target org run before the transaction below is opened.
        // deleteZaaids logs failures instead of throwing.
        if(deleteRemoteAndMigrate != null && deleteRemoteAndMigrate.size() > 0)
        {
            deleteZaaids(newZaid, deleteRemoteAndMigrate);
        }
        
        Set<String> serviceSet = new HashSet<String>();
        StringBuilder migratedZuids = new StringBuilder();
        int usersMigrated = 0;
        int groupsMigrated = 0;
        int appaccMigrated = 0;
        int appskippedMigrated = 0;
        int domainMigrated =0;
        int mergeAppAccount = 0;
        try
        {
            // The database transaction and the cache transaction start together, so both can be
            // committed or rolled back as one unit. A failure to start becomes ATXN04.
            AccountsTransactionManager.beginNewTransaction();
            AccountsCacheTransaction.initCacheTransactionForSchedular();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while beginning Transaction for OrgMerge",e);
            throw new IAMException(IAMException.IAMErrorCode.ATXN04, e.getMessage());
        }
        try 
        {
            usersMigrated = OrgMergeUtil.moveUsersToOrg(oldzaid, newZaid, users, multiUserAllowed, retainRole, migratedZuids);
            groupsMigrated = OrgMergeUtil.moveOrgGroupsToOrg(oldzaid, newZaid, groups);
            // The array order is fixed: index 0 migrated, 1 merged, 2 skipped. serviceSet is
            // filled here and later handed to the zoid update task.
            int[] result = OrgMergeUtil.moveAppAccountsToOrg(oldzaid, newZaid, appaAccs, zaaidsTobeMigrated, zaaidsTobeMerge, serviceSet);
            appaccMigrated = result[0];
            mergeAppAccount = result[1];
            appskippedMigrated = result[2];
            domainMigrated = OrgMergeUtil.moveDomainsToOrg(oldzaid, newZaid, domains);
            // Admin-panel merges delete the old org without ACL checks; other merges keep them.
            boolean ignoreACLvalidation = fromAdminPanel ? true : false;
            ORGAPI.deleteOrg(Long.parseLong(oldzaid), ignoreACLvalidation);
            try
            {
                // A commit failure is rethrown as ATXN05. The outer catch then still rolls back
                // both transactions and rethrows that IAMException unchanged.
                AccountsTransactionManager.commitTransaction();
                AccountsCacheTransaction.handleCacheTransactionComplete();
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE,"Exception while commit Transaction for OrgMerge",e);
                throw new IAMException(IAMException.IAMErrorCode.ATXN05, e.getMessage());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while occured while moving FromOrg data to ToOrg",e);
            AccountsTransactionManager.rollbackTransaction();
            AccountsCacheTransaction.handleAccountsCacheTransactionRollback();
            // IAMExceptions keep their original code; any other failure is wrapped as Z101.
            if(e instanceof IAMException){
                throw (IAMException)e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
        
        try
        {
            // Runs only after a successful commit. Scheduling failures are logged and do not
            // affect the returned counts.
            OrgMergeUpdateZOIDTask updateZoidsTask = new OrgMergeUpdateZOIDTask(serviceSet, oldzaid, newZaid);
            TaskExecutor.getInstance(EXECUTOR_POOL_NAME).submitTask(updateZoidsTask);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception While updating zoids in Org merge ", e);
        }
        try
        {
            // The migrated ZUIDs, plus any "customdata" from the invitation args, are cached under
            // the target org's merge key with an expiry of 2 * 60 * 60 = 7200. This happens only
            // when caching is on, users were moved and the invitation exists.
            if(BeanProxy.isCacheEnabled() && migratedZuids.length() != 0)
            {
                JSONObject userData = new JSONObject();
                userData.put("migratedzuids", migratedZuids.toString());//No I18N
                URI invitationUri = Accounts.getInvitationURI(newZaid, oldzaid);
                AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) invitationUri.GET();
                if(inv != null)
                {
                    String argsData = inv.getArgsData();
                    if(argsData != null)
                    {
                        JSONObject argsJson = new JSONObject(argsData);
                        if(argsJson.has("customdata"))
                        {
                            userData.put("customdata",argsJson.get("customdata"));//No I18N
                        }
                    }
                    LOGGER.log(Level.FINE, "Users migrated in the org merge process. Offline Credentials ::"+ migratedZuids.toString()+" inviting zoid:"+newZaid+" invite zoid:"+oldzaid);
                    MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.ORG, MemCacheConstants.getOrgMergeMigratedUsersKey(Long.parseLong(newZaid)), 2 * 60 * 60, new String[]{userData.toString()});
                }
            }
            // If reading the invitation throws ResourceException, these puts are skipped and an
            // empty object is returned, even though the merge has already committed.
            obj.put("Users_migrated", usersMigrated);//No I18N
            obj.put("Groups_migrated", groupsMigrated);//No I18N
            obj.put("Appaccount_migrated", appaccMigrated);//No I18N
            obj.put("Appaccount_skipped", appskippedMigrated);//No I18N
            obj.put("Domains_migrated", domainMigrated);//No I18N
            obj.put("AppAccount_merged", mergeAppAccount);//No I18N
        } 
        catch (JSONException e)
        {
            LOGGER.log(Level.WARNING, "Exception while Convertinhg value to JSON ", e);
        }
        catch(ResourceException re)
        {
            LOGGER.log(Level.WARNING, "Exception while getting invitaiton data ", re);
        }
        return obj;
    }
    
    /**
     * Returns true when any verified domain of the org passes isDomainHostedWithMail. No domains,
     * or a lookup failure, count as false.
     */
    private static boolean isMailHostedWithZoho(String oldzaid)
    {
        try
        {
            Domain doms[] = Accounts.getDomainURI(oldzaid).GETS();
            if(doms != null)
            {
                for(Domain d : doms)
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
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception while checking mail hosting", e);
        }
        return false;
    }
    
    /**
     * Runs the pre-merge checks in order and throws on the first failure. Same org gives Z101, a
     * mail-hosted domain DHE101, bundled services O128, a paid subscription O124 unless bypassed,
     * a missing target org O101, and too many users O116. The user cap is consulted only above
     * 1000 combined users: 600 + 500 = 1100 against a maximum of 1050 fails, and 400 + 500 = 900
     * passes without checking.
     */
    public static void validateMergeOrgs(String oldzaid, String newZaid, boolean bypassSubscription) throws IAMException
    {
        if(oldzaid.equals(newZaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101,"From Org and To Org are same");
        }
        if(isMailHostedWithZoho(oldzaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.DHE101);
        }
        String bundleServices = com.adventnet.iam.internal.Util.getBundleAppAccountData(oldzaid, "deleteorg");//No I18N
        if (bundleServices != null) {
            throw new IAMException(IAMException.IAMErrorCode.O128,"Organization has bundled services:"+bundleServices);
        }
        if(!bypassSubscription && com.adventnet.iam.internal.Util.isOrgInPaidSubscription(oldzaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O124);
        }
        Org newOrg = ORGAPI.getOrg(IAMUtil.getLong(newZaid));
        if(newOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        long fromOrgUserCount = ORGAPI.getOrgUsersCount(oldzaid);
        long toOrgUserCount = ORGAPI.getOrgUsersCount(newZaid);
        long totalCount = fromOrgUserCount + toOrgUserCount;
        if(totalCount > 1000)
        {
            long maxUserCount = ORGAPI.getOrgPolicy(Long.valueOf(newZaid)).getMaxAllowedUsers();
            if(totalCount > maxUserCount)
            {
                throw new IAMException(IAMException.IAMErrorCode.O116);
            }
        }
    }
    
    /**
     * Deletes the listed app accounts one by one. The first exception is logged and stops the
     * rest, so later zaaids stay undeleted.
     */
    public static void deleteZaaids(String zaid, List<String> zaaidsTobeDeleted) 
    {
        try
        {
            if(zaaidsTobeDeleted != null)
            {
                for(String zaaid : zaaidsTobeDeleted)
                {
                    RestProtoUtil.DELETE(Accounts.getAppAccountURI(zaid, zaaid));
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while deleting zaaids", e);
        }
    }
    
    
    /**
     * Only these two URL schemes pass validateURL; for example "ftp" and "file" URLs are refused.
     */
    private static final String[] URL_PROTOCOLS = {"http", "https"};
    
    private static final Pattern DOMAIN_NAME_PATTERN = Pattern.compile("^(?:\\p{Alnum}([\\p{Alnum}-]{0,61}\\p{Alnum})?\\.)+(\\p{Alpha}([\\p{Alnum}-]{0,22}\\p{Alpha}))$");

    /**
     * Returns true for any URL on a local server. Otherwise the scheme must be http or https, the
     * host must be a fully qualified name, and IAMUtil.isPrivateIP must reject the host. Each
     * refusal is logged with the full URL.
     */
    public static boolean validateURL(URL url)
    {
        if (AccountsConfiguration.IS_LOCAL_SERVER.toBooleanValue()) 
        {
            return true;
        }
        String urlProtocol = url.getProtocol();
        boolean allowedProtocol = false;
        for (String protocol : URL_PROTOCOLS) 
        {
            if (protocol.equals(urlProtocol)) 
            {
                allowedProtocol = true;
                break;
            }
        }
        String urlString = url.toString();
        if (!allowedProtocol) 
        {
            LOGGER.log(Level.SEVERE, "URL protocol : \"{0}\" is not supported. URL : \"{1}\"", new Object[]{urlProtocol, urlString});//No I18N
            return false;
        }

        String domainName = url.getHost();
        if (!isFQDN(domainName)) 
        {
            LOGGER.log(Level.SEVERE, "Domain name \"{0}\" is not FQDN. URL : \"{1}\"", new Object[]{domainName, urlString});//No I18N
            return false;
        }
        if (IAMUtil.isPrivateIP(domainName)) 
        {
            LOGGER.log(Level.SEVERE, "Attempting to access LAN IP via URL. ACCESS DENIED for URL {0}", urlString);//No I18N
            return false;
        }
         return true;
    }
    /**
     * The name must be valid text of at most 255 characters, contain a dot that is not its first
     * character, and match DOMAIN_NAME_PATTERN as a whole.
     */
    private static boolean isFQDN(String domainName) 
    {
        if(!SecurityUtil.isValid(domainName) || domainName.length() > 255) 
        {
            return false;
        }
        if (domainName.indexOf('.') <= 0 || !DOMAIN_NAME_PATTERN.matcher(domainName).matches()) 
        {
            return false;
        }
        return true;
    }
    
    public static URI deleteUserResource(User user, URI deleteURI) throws IAMException
    {
        return handlerUserMovement(user, deleteURI, null, null);
    }
    
    /**
     * Deletes a user resource and, when both postURI and builder are given, posts the replacement
     * and returns the POST result. Otherwise it returns deleteURI if the delete succeeded, or
     * null. Migration cache keys are set first and always cleared in finally, so user must not be
     * null.
     */
    public static URI handlerUserMovement(User user, URI deleteURI, URI postURI, Message builder) throws IAMException
    {
        try
        {
            setExpirationForUserCacheKeys(user);
            boolean isDeleted = RestProtoUtil.DELETE(deleteURI);
            if(postURI != null && builder != null)
            {
                return RestProtoUtil.POST(postURI, builder);
            }
            return isDeleted ? deleteURI : null;
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            clearMigratingUserCacheKeys(user.getZuid());
        }
    }
    
    /**
     * On non-client servers, writes the user object, a "true" migrating flag and the user's ZAID
     * under user keys with the configured expiry, then records the user through setMigratingUser.
     * clearMigratingUserCacheKeys reads that record back.
     */
    private static void setExpirationForUserCacheKeys(User user) {
        if(user == null || ClientPortalUtil.isClientServer())
        {
            return;
        }
        
        CacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey(user.getZuid()), user, AccountsConfiguration.USER_CACHE_KEY_EXPIRE_VALUE.toLongValue(), true);
        CacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getZUIDMigratingKey(user.getZuid()), "true", AccountsConfiguration.USER_CACHE_KEY_EXPIRE_VALUE.toLongValue(), true);
        CacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getZAIDZUIDKey(user.getZuid()), user.getZaid(), AccountsConfiguration.USER_CACHE_KEY_EXPIRE_VALUE.toLongValue(), true);
        CacheInternalUtil.setMigratingUser(user);
    }

    /**
     * Takes the recorded migrating user, resets the record to null, drops the ZAID lookup key and
     * clears the user's cached value keys. It does nothing for invalid ZUIDs or on client servers.
     */
    public static void clearMigratingUserCacheKeys(String zuid) 
    {
        if(!IAMUtil.isValid(zuid) || ClientPortalUtil.isClientServer())
        {
            return;
        }
        User user= CacheInternalUtil.getMigratingUser();
        CacheInternalUtil.setMigratingUser(null);
        CacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getZAIDZUIDKey(zuid));
        MemCacheInternalUtil.clearUserVOKeys(null, zuid, user);
    }
    
    /**
     * Asks the GET to include group members and group invitations, so one call returns each group
     * with everything the merge needs.
     */
    public static URI toGroupURIWithAllSubResources( URI userURI)
    {
        List<String> list = new ArrayList<>(12);
        Collections.addAll(list, Accounts.RESOURCE.GROUPMEMBER.table(), Accounts.RESOURCE.GROUPINVITATION.table());
        return userURI.setSubResources(list);
    }
    
    /**
     * Requests every app-account sub-resource the merge copies: services, members, roles, address,
     * policy, logo, configuration, license, attributes, templates, images, rebrand and ACP.
     */
    public static URI toAppAccURIWithAllSubResources( URI userURI)
    {
        List<String> list = new ArrayList<>(16);
        Collections.addAll(list, Accounts.RESOURCE.APPACCOUNTSERVICE.table(), Accounts.RESOURCE.ACCOUNTMEMBER.table(), Accounts.RESOURCE.ACCOUNTMEMBERROLE.table(),Accounts.RESOURCE.APPACCOUNTADDRESS.table(),Accounts.RESOURCE.APPACCOUNTPOLICY.table(),Accounts.RESOURCE.APPACCOUNTLOGO.table(),Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(),Accounts.RESOURCE.APPACCOUNTLICENSE.table(),Accounts.RESOURCE.ACCOUNTATTRIBUTE.table(),Accounts.RESOURCE.TEMPLATE.table(),Accounts.RESOURCE.TEMPLATEIMAGE.table(),Accounts.RESOURCE.REBRAND.table(),Accounts.RESOURCE.ACP.table());
        return userURI.setSubResources(list);
    }
    
    /**
     * Returns an array whose first element is the migration code. App-account apps get 1 or 2 from
     * checkAppAccountmigAllowed, and code 2 carries the conflicting target app account as element
     * 1. Service-org apps get 5 when any sub-service has migrated to org, or 4 when the service
     * org exists. Every other case, including lookup failures, gives 3.
     */
    public static Object[] isMigrationAllowed(AccountsProto.Account.AppAccount app, String toOrgID) throws IAMException
    {
        String appName = app.getAppName();
        boolean isAppaccount = "true".equals(AppConfiguration.getConfiguration(appName, "appaccount.enabled", "false"));
        if(isAppaccount)
        {
            return checkAppAccountmigAllowed(appName, toOrgID);
        }
        else if("single".equals(AppConfiguration.getConfiguration(appName, "soid.service","false")) || "multiple".equals(AppConfiguration.getConfiguration(appName, "soid.service","false")))
        {
            int sot = app.getServiceType();
            // A service type of -1 skips the service-org lookup, so the result falls through to 3.
            if(sot != -1)
            {
                try
                {
                    ServiceOrg sorg = AccountsInternal.getServiceOrgURI(sot, app.getZaaid()).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table()).GET();
                    if(sorg != null)
                    {
                        List<ServiceOrgSubService> subs = sorg.getServiceOrgSubServiceList();
                        for(ServiceOrgSubService sub : subs)
                        {
                            if(sub.getMigratedToOrg())
                            {
                                return new Object[]{5};
                            }
                        }

                        return new Object[]{4};
                    }
                }
                catch(ResourceException re)
                {
                    LOGGER.log(Level.WARNING, "Exception when fetching serviceorg", re);
                }
            }
        }
        return new Object[]{3};
    }
    
    /**
     * Apps allowing multiple app accounts always get 1. Otherwise the target org is searched for
     * an app account of the same sub-service type whose service is not closed: none gives 1, one
     * gives {2, app}. A ResourceException also gives 1. The SORG101 exception for an unknown type
     * is not caught by the ResourceException handler, so it leaves this method.
     */
    private static Object[] checkAppAccountmigAllowed(String appName, String toOrgID)
    {
        boolean isMultiple = "true".equals(AppConfiguration.getConfiguration(appName, "multi.appaccount.supported", "false"));
        if(isMultiple)
        {
            return new Object[]{1};
        }
        AccountsProto.Account.AppAccount app = null;
        try
        {
            AccountsConstants.OrgType sot = null;
            sot = AccountsConstants.OrgType.getAppAccountOrgType(appName);
            if(sot == null)
            {
                LOGGER.log(Level.WARNING, " Invalid OrgType for {0}", appName);
                throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            app = Accounts.getAppAccountURI(toOrgID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, sot.getType()).and(AppModelUtil.getCriteriaForNotClosedAppAccountService())).build().GET();
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception while getting appaccount ", e);
        }
        if(app == null)
        {
            return new Object[]{1};
        }
        return new Object[]{2,app};
    }
    
    public static void clearSoidTypeCache() 
    {
        // Replaces the map rather than clearing it, so the next getServiceAppID call resolves
        // every type again.
        orgTypevsAppID = new HashMap<Integer, String>();
    }
    
    /**
     * Org type to service id string. Unresolvable types are stored as null, and containsKey still
     * counts them as cached.
     */
    private static Map<Integer, String> orgTypevsAppID = new HashMap<Integer, String>();
    
    /**
     * Resolves the service id for an org type, caching both hits and misses. It first looks the
     * service up by the type's service name. If that fails, it finds the configuration
     * "appaccount.groupname" or "soid.groupname", depending on the type, whose value equals the
     * enum name, and uses that configuration's parent app.
     */
    public static String getServiceAppID(int orgType) throws IAMException
    {
        if(orgTypevsAppID.containsKey(orgType))
        {
            return orgTypevsAppID.get(orgType);
        }
        OrgType stype = OrgType.valueOf(orgType, true,  true, true);
        if(stype == null)
        {
            return null;
        }
        String appName = stype.getServiceName();
        Service service = SERVICEAPI.getService(appName);
        if(service == null)
        {
            Configuration conf = null;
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
                service = SERVICEAPI.getService(conf.getParent().getAppName());
            }
        }
        if(service != null)
        {
            orgTypevsAppID.put(orgType, String.valueOf(service.getServiceId()));
            return String.valueOf(service.getServiceId());
        }
        orgTypevsAppID.put(orgType, null);
        return  null;
    }
    
    /**
     * True when the type resolves as an app-account type, or when the internal Util allows
     * migrate-to-org or convert-to-org for it.
     */
    public static boolean isValidAppAccountType(int orgType)
    {
        OrgType ot = OrgType.valueOf(orgType, true, true);
        if(ot !=  null)
        {
            return true;
        }
        return com.adventnet.iam.internal.Util.isMigrateToOrgSupported(orgType) || com.adventnet.iam.internal.Util.isConvertToOrgSupported(orgType);
    }
    
    /**
     * Accepts the type when either valueOf flag combination resolves it, so both app-account and
     * service-org types pass.
     */
    public static boolean isValidAppAccountTypeForClientPortal(int type) {
        OrgType type1 = OrgType.valueOf(type, true, true);
        if(type1 != null){
            return true;
        }
        OrgType type2 = OrgType.valueOf(type, true, false);
        if(type2 != null){
            return true;
        }
        return false;
    }
    
    /**
     * Prefers the app-account type registered for the service name and falls back to the
     * service-org type looked up by the service's id when that gives -1.
     */
    public static int getAppAccountTypeForClientPortalByServiceName(String appName) {
        String appId = String.valueOf(IAMProxy._getIAMInstance().getServiceAPI().getService(appName).getServiceId());
        int type = IAMUtil.getAppAccountTypeByServiceName(appName);
        type = (type == -1) ? ServiceOrgUtil.getServiceOrgType(appId) : type;
        return type;
    }
    
    /**
     * Deletes one sub-service of the app account and sets two request attributes,
     * "skip.accountmember.sync.clearance" and "skip.migratedtoorg.update.handle", to "true" on the
     * DELETE.
     */
    public static void deleteAppAccountService(String zaid, String zaaid, int subOrgType) throws ResourceException 
    {
        Accounts.getAppAccountServiceURI(zaid, zaaid, subOrgType).addAttribute("skip.accountmember.sync.clearance", "true").addAttribute("skip.migratedtoorg.update.handle", "true").DELETE();
    }
    
    /**
     * Same flow as the appName variant, but the caller gives the member org type directly. Org
     * roles are mapped using the service name derived from that type.
     */
    public static void addUserToAccountMember(String zaid, String zaaid, int orgType, AccountsProto.Account.User[] users) throws ResourceException, IAMException
    {
        if(users == null) {
            return;
        }
        Map<String, AccountMember> amMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        for(AccountsProto.Account.User u:users)
        {
            String zarid = Util.getAppAccountRoleForOrgRole(u.getUserRole(), ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
            allUsers.add(u.getZuid());
            AccountMember amm = AccountMember.newBuilder()
                    .setZid(u.getZuid())
                    .addAccountMemberRole(AccountMember.AccountMemberRole.newBuilder()
                            .setZarid(zarid)).build();
            amMap.put(u.getZuid(), amm);
        }
        AccountMember[] oldMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMem != null)
        {
            for(AccountMember a:oldMem)
            {
                existingZuids.add(a.getZid());
            }
        }
        
        addAccountMember(zaid, zaaid, orgType, amMap, existingZuids);
    }
    
    /**
     * Service names for both the source and target types are resolved with the client-server flag.
     * Each copied member keeps its active flag, unlike the appName variant.
     */
    public static void addAccountMemberToAccountMember(String zaid, String zaaid, int orgType, AccountMember[] users) throws ResourceException, IAMException
    {
        if(users == null)
        {
            return;
        }
        Map<String, AccountMember> amMap = new HashMap<>();
        List<String> existingZuids = new ArrayList<>();
        List<String> allUsers = new ArrayList<>();
        boolean isClient = ClientPortalUtil.isClientServer();
        for(AccountMember u:users)
        {
            String zarid = Util.getAppAccountRoleForAnotherAppRole(u.getZarid(),ServiceOrgUtil.getServiceNameFromOrgType(u.getParent().getSubServiceType(), true, isClient), ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, isClient));
            allUsers.add(u.getZid());
            AccountMember amm = AccountMember.newBuilder()
                    .setZid(u.getZid())
                    .setIsActive(u.getIsActive())
                    .addAccountMemberRole(AccountMember.AccountMemberRole.newBuilder()
                            .setZarid(zarid)).build();
            amMap.put(u.getZid(), amm);
        }
        AccountMember[] oldMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, allUsers.toArray())).build().GETS();
        if(oldMem != null)
        {
            for(AccountMember a:oldMem)
            {
                existingZuids.add(a.getZid());
            }
        }
        
        addAccountMember(zaid, zaaid, orgType, amMap, existingZuids);
    }
    
    /**
     * Posts every member not already present, as one batch for the given org type. Empty or fully
     * present input makes no call.
     */
    private static void addAccountMember(String zaid, String zaaid, int orgType, Map<String, AccountMember> amMap, List<String> existingZuids) throws ResourceException
    {
        if(amMap == null || amMap.isEmpty())
        {
            return;
        }
        List<AccountMember> amList = new ArrayList<>();
        for(Entry<String, AccountMember> ent:amMap.entrySet())
        {
            String zid = ent.getKey();
            if(existingZuids != null && existingZuids.contains(zid))
            {
                continue;
            }
            amList.add(ent.getValue());
        }
        
        if(amList != null && !amList.isEmpty())
        {
            Accounts.getAccountMemberURI(zaid, zaaid, orgType).POST(amList.toArray(new AccountMember[amList.size()]));
        }
    }
    
    /**
     * Reads the app account with its services and converts it to an AppAccount. A
     * ResourceException is logged and gives null.
     */
    public static AppAccount getAppAccountSkippedType(long zid)
    {
        try
        {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
            AccountsProto.Account.AppAccount appc =Accounts.getAppAccountURI(zaid, zid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
            return ProtoToZliteUtil.toAppAccount(appc);
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, null, e);
        }
        return null;
        
    }
    
    /**
     * Makes sure a service org with a sub-service of orgType exists under id zaaid. If none is
     * found it creates one in service migration mode from the app account's name, description,
     * creator, exposure and environment. It returns true even when the lookup or creation throws
     * ResourceException, which is only logged.
     */
    public static boolean checkAndAddExternalAppAccount(int orgOrgType, long zaaid, int orgType, AppAccount appAccount) throws IAMException
    {
        AppModelUtil.addOrgType(orgOrgType);
        ServiceOrg sorg = null;
        try
        {
            sorg = AccountsInternal.getServiceOrgURI(orgOrgType, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType)).GET();
            if(sorg == null)
            {
                ServiceOrg.Builder serviceOrgB =  ServiceOrg.newBuilder();
                // An exposure value with no matching type falls back to NORMAL_ORG, and the same
                // value is used for both the service org and its sub-service.
                AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
                if(exposedType == null){
                    exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
                }
                int isExposed = exposedType.getType();
                int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
                serviceOrgB.setOrgName(appAccount.getOrgName()).setDescription(appAccount.getDescription()).setCreatedBy(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
                serviceOrgB.setZsoid(String.valueOf(zaaid));
                ServiceOrgSubService.Builder suborg = ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
                suborg.setDescription(appAccount.getDescription()).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
                serviceOrgB.addServiceOrgSubService(suborg);
                RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build());
            }
            return true;
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.INFO, "Exception while creating ServiceOrg {0} -- {1}", new Object[]{zaaid, e});
        }
        return true;
    }
    /**
     * Calls the server's own "/accounts/appserver" endpoint, using the web URL for read-write and
     * the read-only URL otherwise. The request is signed with a SystemAuth header. It returns the
     * "data" array only when "status" is "success". A missing service or URL, an empty reply, a
     * failure status or any exception all give null.
     */
    public static JSONArray getAppServerIPs(boolean fetchDataClusterIp, boolean fetchRWIps) {
        try
        {
            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
            if(service == null) {
                return null;
            }
            String url = fetchRWIps ? service.getWebUrl() : service.getRoUrl();
            if(!IAMUtil.isValid(url)) {
                return null;
            }
            String type = fetchDataClusterIp ? "datacluster" : "rediscluster";
            String mode = fetchRWIps ? "rw" : "ro";
            url = url + "/accounts/appserver?type="+type+"&mode="+mode; //NO I18n
            String sign = SecurityUtil.sign();
            Map<String, String> headers = new HashMap<>();
            headers.put("ZS-SystemAuthorization", "SystemAuth "+sign);
            String data = connectAndObtainWithException(url, null, headers, -1, null, null, Transferer.Method.GET,null);
            if(!IAMUtil.isValid(data))
            {
                LOGGER.log(Level.INFO, "Invalid API response");
                return null;
            }
            JSONObject resultObj = new JSONObject(data);
            if(!"success".equals(resultObj.get("status")))
            {
                LOGGER.log(Level.INFO, "Failure response due to {0}", resultObj.getJSONArray("error"));
                return null;
            }
            JSONArray ips = resultObj.getJSONArray("data");
            return ips;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occurred while fetching RO Appserver IPs {0}", e);
        }
        return null;
    }
    
    public static JSONObject mapAppServerIpsToGroup(JSONArray appServerArray)
    {
        if( appServerArray != null) {
            JSONObject resultObj = new JSONObject();
            for(int i=0;i< appServerArray.length();i++) {
                JSONArray dataProp = appServerArray.getJSONArray(i);
                String port = dataProp.getString(2).trim();
                String nodeIp = dataProp.getString(0);
                String appGroup =  dataProp.getString(3);
                if(!resultObj.has(appGroup)) {
                    resultObj.put(appGroup, new JSONArray());
                }
                if(port.equals("8080")) {
                    ((JSONArray)resultObj.get(appGroup)).put(nodeIp);
                } else {
                    nodeIp = (nodeIp.contains(":") ? ("[" + nodeIp +"]") : nodeIp);
                    String prePort = nodeIp+":"+port;
                    ((JSONArray)resultObj.get(appGroup)).put(prePort);
                    
                }
            }
            return resultObj;
        }
        return null;
    }
    
}
