package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.CodecUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A request to the Telesign REST API (SMSUtil.getTelesignRestAPIUrl), signed with the configured
 * customer id and key: "Authorization: TSA customerId:signature", the signature being the HMAC
 * (SHA-1, or SHA-256 when enabled) of the method, content type, X-TS headers, body and resource.
 */
public class TelesignRestAPI
{
	private static final Logger LOGGER = Logger.getLogger(TelesignRestAPI.class.getName());

	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded"; //No I18N

	/** The X-TS-Date format: RFC 1123 in GMT. Not thread safe; format under its lock. */
	public static final SimpleDateFormat telesignDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US); //No I18N
	static {
		telesignDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //No I18N
	}

	public enum RequestMethod {
		GET, POST
	}

	/** The REST resources used; a resource ending in "/" takes the reference id or phone number. */
	public enum RestRequestType {
		VerifySMS(RequestMethod.POST, "/v1/verify/sms"), //No I18N
		VerifyCALL(RequestMethod.POST, "/v1/verify/call"), //No I18N
		VerifySTATUS(RequestMethod.GET, "/v1/verify/"), //No I18N
		PhoneID(RequestMethod.GET, "/v1/phoneid/standard/"), //No I18N
		PhoneIDScore(RequestMethod.GET, "/v1/phoneid/score/"), //No I18N
		BulkSMS(RequestMethod.POST, "/v1/verify/bulk_sms"); //No I18N

		public final RequestMethod requestMethod;
		public final String restAPIUri;

		RestRequestType(RequestMethod requestMethod, String restAPIUri) {
			this.requestMethod = requestMethod;
			this.restAPIUri = restAPIUri;
		}

		public boolean isPostMethod() {
			return requestMethod == RequestMethod.POST;
		}
	}

	private final RestRequestType requestType;
	private final String resourceUri;

	public TelesignRestAPI(RestRequestType requestType) {
		this.requestType = requestType;
		this.resourceUri = requestType.restAPIUri;
	}

	/** A request on the resource of the reference id or phone number. */
	public TelesignRestAPI(String resourceId, RestRequestType requestType) {
		this.requestType = requestType;
		this.resourceUri = requestType.restAPIUri + resourceId;
	}

	public String connectAndGet() throws Exception {
		return connectAndGet(null);
	}

	/** Sends params (form encoded: the body of a POST, else the query string) and gives the reply's body. */
	public String connectAndGet(String params) throws Exception {
		String requestUrl = SMSUtil.getTelesignRestAPIUrl() + resourceUri;
		if (!requestType.isPostMethod() && Util.isValid(params)) {
			requestUrl = requestUrl + "?" + params;
		}
		Map<String, String> tsHeaders = new LinkedHashMap<>();
		synchronized (telesignDateFormat) {
			tsHeaders.put("X-TS-Date", telesignDateFormat.format(new Date())); //No I18N
		}
		if (SMSUtil.isTSNonceEnabled()) {
			tsHeaders.put("X-TS-Nonce", System.currentTimeMillis() + "-"); //No I18N
		}
		if (SMSUtil.isTSSHA256Enabled()) {
			tsHeaders.put("X-TS-Auth-Method", "hmac-sha256"); //No I18N
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setRequestMethod(requestType.requestMethod.name());
		connection.setRequestProperty("Content-Type", CONTENT_TYPE); //No I18N
		connection.setRequestProperty("Authorization", getAuthSignature(tsHeaders, params)); //No I18N
		for (Map.Entry<String, String> header : tsHeaders.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (requestType.isPostMethod()) {
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		StringBuilder sb = new StringBuilder();
		try (InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					sb.append(line);
				}
			}
		}
		LOGGER.log(Level.FINE, "Telesign {0} {1} answered {2}", new Object[] { requestType, resourceUri, status }); //No I18N
		return sb.toString();
	}

	private String getAuthSignature(Map<String, String> tsHeaders, String params) throws Exception {
		StringBuilder stringToSign = new StringBuilder(requestType.requestMethod.name()).append("\n");
		stringToSign.append(CONTENT_TYPE).append("\n");
		stringToSign.append("\n");
		for (Map.Entry<String, String> header : tsHeaders.entrySet()) {
			stringToSign.append(header.getKey().toLowerCase(Locale.ENGLISH)).append(":").append(header.getValue()).append("\n");
		}
		if (requestType.isPostMethod() && Util.isValid(params)) {
			stringToSign.append(params).append("\n");
		}
		stringToSign.append(resourceUri);
		CodecUtil.HMAC hMac = SMSUtil.isTSSHA256Enabled() ? CodecUtil.HMAC.SHA256 : CodecUtil.HMAC.SHA1;
		byte[] rawHmac = hMac.hash(CodecUtil.BASE64_DECODE(SMSUtil.getTelesignRestAPIKey()), stringToSign.toString().getBytes(StandardCharsets.UTF_8));
		return "TSA " + SMSUtil.getTelesignCustomerId() + ":" + CodecUtil.BASE64_ENCODE(rawHmac, true); //No I18N
	}
}
