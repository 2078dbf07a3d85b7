/*
 * Sends HTTP requests over HttpURLConnection and returns the response body as a string. Every
 * public send method leads to the eight-argument httpConnectWithException, which sets method,
 * timeouts, headers and content type, writes the body, and reads either the success stream or the
 * error stream. The wrappers differ in defaults and in how failures surface: httpConnect returns
 * null, the retry variants repeat on socket timeouts with a doubled connect timeout, and the
 * WithException forms rethrow. Full URLs and bodies are logged only at FINE, while WARNING logs
 * strip the query string. Two more helpers split and join query parameters without encoding.
 */
package com.zoho.accounts.audit.common;

import com.zoho.accounts.audit.common.CommonUtil.Operation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RESTUtil {

	private static final Logger LOGGER = Logger.getLogger(RESTUtil.class.getName());

	/**
	 * Any exception, including a timeout, is logged and becomes a null return; a non-2xx response
	 * is not an exception, so its error body comes back as an ordinary string.
	 */
	public static String httpConnect(Operation operation, String urlAPI, String reqBody, Map<String, String> headers,
			int connectTimeOut, int readTimeOut, String contentType) {
		try {
			return httpConnectWithException(operation, urlAPI, reqBody, headers, connectTimeOut, readTimeOut, contentType,null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception. Method-{0} URL-{1} TIMEOUT-{2}:{3} Exception-{4}", new Object[] {
					operation, CommonUtil.getUrlWithoutParams(urlAPI), connectTimeOut, readTimeOut, e });
			LOGGER.log(Level.FINE, "Exception. Method-{0} URL-{1} Body-{2} TIMEOUT-{3}:{4} Exception-{5}",
					new Object[] { operation, urlAPI, reqBody, connectTimeOut, readTimeOut, e });
		}
		return null;
	}
	
	/**
	 * Only SocketTimeoutException triggers a retry, and each retry doubles the connect timeout;
	 * e.g. timeout 1000 with retriesLeft 2 tries 1000, 2000 and 4000 ms, then returns null. The
	 * read timeout stays fixed unless it is -1. Other exceptions return null at once, and
	 * contentType is null, so the form default applies.
	 */
	public static String httpConnectWithRetry(Operation operation, String url, int timeout, int readtimeout,
			String params, Map<String, String> headers, int retriesLeft) {
		try {
			return httpConnectWithException(operation, url, params, headers, timeout, readtimeout,null);
		} catch (SocketTimeoutException ste) {
			LOGGER.log(Level.WARNING, "SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2}  Exception-{3}",
					new Object[] { CommonUtil.getUrlWithoutParams(url), timeout, retriesLeft, ste });
			LOGGER.log(Level.FINE,
					"SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2} PARAMS-{3} Exception-{4}",
					new Object[] { url, timeout, retriesLeft, params, ste });
			if (retriesLeft > 0) {
				timeout = 2 * timeout;
				retriesLeft--;
				LOGGER.log(Level.INFO, "Retrying for SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2}",
						new Object[] { url, timeout, retriesLeft });
				return httpConnectWithRetry(operation, url, timeout, readtimeout, params, headers, retriesLeft);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception. URL-{0} TIMEOUT-{1} Exception-{2}",
					new Object[] { CommonUtil.getUrlWithoutParams(url), timeout, e });
			LOGGER.log(Level.FINE, "Exception. URL-{0} TIMEOUT-{1} PARAMS-{2} Exception-{3}",
					new Object[] { url, timeout, params, e });
		}
		return null;
	}
	
	/**
	 * Follows the same retry sequence, but rethrows exceptions other than timeouts; when retries
	 * run out on a timeout it returns null rather than throwing.
	 */
	public static String httpConnectWithRetryWithException(Operation operation, String url, int timeout,
			int readtimeout, String params, Map<String, String> headers, int retriesLeft) throws Exception {
		try {
			return httpConnectWithException(operation, url, params, headers, timeout, readtimeout,null);
		} catch (SocketTimeoutException ste) {
			LOGGER.log(Level.WARNING, "SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2}  Exception-{3}",
					new Object[] { CommonUtil.getUrlWithoutParams(url), timeout, retriesLeft, ste });
			LOGGER.log(Level.FINE,
					"SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2} PARAMS-{3} Exception-{4}",
					new Object[] { url, timeout, retriesLeft, params, ste });
			if (retriesLeft > 0) {
				timeout = 2 * timeout;
				retriesLeft--;
				LOGGER.log(Level.INFO, "Retrying for SocketTimeoutException. URL-{0} TIMEOUT-{1} RetriesLeft-{2}",
						new Object[] { url, timeout, retriesLeft });
				return httpConnectWithRetryWithException(operation, url, timeout, readtimeout, params, headers, retriesLeft);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception. URL-{0} TIMEOUT-{1} Exception-{2}",
					new Object[] { CommonUtil.getUrlWithoutParams(url), timeout, e });
			LOGGER.log(Level.FINE, "Exception. URL-{0} TIMEOUT-{1} PARAMS-{2} Exception-{3}",
					new Object[] { url, timeout, params, e });
			throw e;
		}
		return null;
	}

	public static String httpConnectWithException(Operation operation, String urlAPI, String reqBody,
			Map<String, String> headers, int connectTimeOut, int readTimeOut, String contentType) throws Exception {
		return httpConnectWithException(operation, urlAPI, reqBody, headers, connectTimeOut, readTimeOut, contentType, null);
	}

	/**
	 * Logs and rethrows any connection, write or read failure, and the finally block disconnects
	 * in every case.
	 */
	public static String httpConnectWithException(Operation operation, String urlAPI, String reqBody,
			Map<String, String> headers, int connectTimeOut, int readTimeOut, String contentType,ARMKeyManager keyMgmtr) throws Exception {
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(urlAPI);
			connection = (HttpURLConnection) url.openConnection();
			// Every other method in this class passes null for keyMgmtr.
			ARMKeyManager.checkAndSetSSLContext(keyMgmtr,connection);
			connection.setRequestMethod(operation.name());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(connectTimeOut);
			// A read timeout of -1 reuses the connect timeout; e.g. (3000, -1) gives 3000 ms for
			// both.
			connection.setReadTimeout((readTimeOut != -1) ? readTimeOut : connectTimeOut);
			if (CommonUtil.isValidMap(headers)) {
				Set<Entry<String, String>> headerEntrySet = headers.entrySet();
				for (Entry<String, String> entry : headerEntrySet) {
					connection.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// Defaults to form encoding in UTF-8; because it is set after the custom headers, it
			// replaces any Content-Type passed in headers.
			String defContentType = "application/x-www-form-urlencoded;charset=UTF-8";
			if (CommonUtil.isValid(contentType)) {
				defContentType = contentType;
			}
			connection.setRequestProperty("Content-Type", defContentType);
			if (CommonUtil.isValid(reqBody)) {
				OutputStream os = connection.getOutputStream();
				// getBytes uses the platform default charset, not the charset named in the content
				// type.
				os.write(reqBody.getBytes());
				CommonUtil.safeClose(os);
			}
			connection.connect();
			int responseCode = connection.getResponseCode();
			// A non-2xx answer is logged, not thrown, and the error stream's body is returned, so
			// callers see the server's error text.
			if (responseCode >= 200 && responseCode < 300) {
				is = connection.getInputStream();
			} else {
				Exception httpExe = new Exception("HTTP " + operation + " Connection Failure");
				LOGGER.log(Level.WARNING,
						"Connection Failure. Method-{0} URL-{1} TIMEOUT-{2}:{3} StatusCode-{4} :{5}",
						new Object[] { operation, CommonUtil.getUrlWithoutParams(urlAPI), connectTimeOut, readTimeOut,
								responseCode, httpExe });
				is = connection.getErrorStream();
			}
			// getErrorStream can return null when there is no error body, and the method then
			// returns null.
			if(is != null) {
				byte[] inputArray = CommonUtil.readFromStream(is);
				// The response is decoded with the charset from its Content-Type, or with UTF-8.
				Charset charset = getCharSetFromContentType(connection.getContentType());
				String res = new String(inputArray, charset);
				CommonUtil.safeClose(is);
				return res;
			}
			return null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, CommonUtil.getLogMessage("Exception. Method-", operation, ",URL-",
					CommonUtil.getUrlWithoutParams(urlAPI), " TIMEOUT-", connectTimeOut, ":", readTimeOut), e);
			LOGGER.log(Level.FINE, "Exception. Method-{0} URL-{1} Body-{2} TIMEOUT-{3}:{4} Exception-{5}",
					new Object[] { operation, urlAPI, reqBody, connectTimeOut, readTimeOut, e });
			throw e;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Uses one timeout for both connect and read.
	 */
	public static String httpConnectWithPayloadWithException(Operation operation, String url, String params, int timeout, Map<String,String> headers, String contentType)
			throws Exception {
		return httpConnectWithException(operation, url, params, headers, timeout, timeout, contentType);
	}

	/**
	 * Sends no extra headers; as in httpConnect, failures return null.
	 */
	public static String httpConnectWithPayload(Operation operation, String url, String params, int timeout, String contentType) {
		return httpConnect(operation, url, params,null, timeout, timeout, contentType);
	}
	
	/**
	 * Looks for a "charset=" segment among the ';'-separated parts, case-sensitively; "text/html;
	 * charset=ISO-8859-1" gives ISO-8859-1. An unknown or quoted name throws inside the method, is
	 * logged, and UTF-8 is returned.
	 */
	public static Charset getCharSetFromContentType(String contentType) {
		Charset charSet = StandardCharsets.UTF_8;
		if(CommonUtil.isValid(contentType)) {
			try {
				String[] parts = contentType.split(";");
				for (String cPart : parts) {
					cPart = cPart.trim();
					if(cPart.startsWith("charset=")) {
						 String charSetVal = cPart.substring("charset=".length());
						charSet = Charset.forName(charSetVal);
						return charSet;
					}
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception in Parsing CharSet :"+contentType, e);
			}
		}
		return charSet;
	}

	/**
	 * Returns null for input that isValid rejects. Values are not decoded, and a later duplicate
	 * key replaces an earlier one; e.g. "a=1&b=x=y" gives {a=1, b=x=y}. A pair without '=' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, String> splitQueryParams(String queryParams) {
		Map<String, String> params = null;
		if(CommonUtil.isValid(queryParams)) {
			params = new HashMap<>();
			String[] queryParamsParts = queryParams.split("&");
			for (String queryParam : queryParamsParts) {
				String[] parts = queryParam.split("=", 2);
				params.put(parts[0], parts[1]);
			}
		}
		return params;
	}
	
	/**
	 * Joins the entries as key=value with '&' in the map's iteration order, without encoding; a
	 * null value is written as "null", and a null or empty map returns null.
	 */
	public static String constructQueryParams(Map<String, String> params) {
		if(CommonUtil.isValidMap(params)) {
			StringBuilder paramBuilder = new StringBuilder();
			for (Entry<String, String> entry : params.entrySet()) {
				if(paramBuilder.length() != 0) {
					paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			return paramBuilder.toString();
		}
		return null;
	}

}
