package com.zoho.zohoone;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zohoone.vo.ZohoOneOrg;

/**
 * Calls the internal API of the Zoho One server (zohoone.internal.server.url) for a service: the
 * Zoho One org of an account, the users of a directory org, the SSO URL of an app and the system
 * properties of an app. A call answers {"status_code": 200, ...}; any other status code fails.
 * The orgs (when zohoone.enable.inmemory.cache is set) and the system properties are kept in
 * memory until a message clears them.
 */
public class ZohoOneAPIUtil {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneAPIUtil.class.getName());

	/**
	 * How long the system properties of an app are kept: an hour.
	 */
	private static final long SYSTEM_PROPERTIES_VALIDITY = 60 * 60 * 1000L;

	private static final Map<Long, ZohoOneOrg> ZOHOONE_ORG_BY_ID = new ConcurrentHashMap<>();
	private static final Map<Long, ZohoOneOrg> ZOHOONE_ORG_BY_ZAAID = new ConcurrentHashMap<>();
	private static final Map<String, JSONObject> SYSTEM_PROPERTIES = new ConcurrentHashMap<>();

	public static String getZohoOneInternalAPIBaseURL(ZohoOneOrg zohoOneOrg) throws ZohoOneException {
		String url = AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.toStringValue();
		if (!IAMUtil.isValid(url)) {
			LOGGER.log(Level.WARNING, "zohoone.internal.server.url is not configured"); //No I18N
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Appends the ticket of the current user ("ticket=...&") when the request came with one.
	 */
	public static void appendTicketParam(StringBuilder urlSB) {
		String ticket = IAMUtil.getCurrentTicket();
		if (IAMUtil.isValid(ticket) && IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
			try {
				urlSB.append("ticket=").append(URLEncoder.encode(ticket, "UTF-8")).append('&'); //No I18N
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unable to encode the ticket", e); //No I18N
			}
		}
	}

	/**
	 * Hands on the Authorization header of the current request (its OAuth token, API key...).
	 */
	public static void appendTicketToHttpURLConnection(HttpURLConnection connection) {
		AuthHeader header = AuthHeader.getCurrentAuthHeader();
		if (header != null) {
			connection.addRequestProperty("Authorization", header.toString()); //No I18N
		}
	}

	/**
	 * Sends the request (the data as the body of a POST) and gives the body of the answer; the
	 * URL always ends with servicename=NAME. isAuthRequired sends the current user's credential.
	 */
	public static String getResponseAsString(String url, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		StringBuilder urlSB = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		if (IAMUtil.isValid(params)) {
			urlSB.append(params).append(params.endsWith("&") ? "" : "&"); //No I18N
		}
		String iscsignature = includeISCSign ? SecurityUtil.sign() : null;
		if (iscsignature != null && AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue()) {
			urlSB.append("iscsignature=").append(iscsignature).append('&'); //No I18N
		}
		if (isAuthRequired) {
			appendTicketParam(urlSB);
		}
		urlSB.append("servicename=").append(IAMProxy.getServiceName()); //No I18N

		HttpURLConnection connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();
		OutputStream os = null;
		try {
			LOGGER.log(Level.FINE, "Connecting to {0}", IAMUtil.redActTicketParam(urlSB.toString())); //No I18N
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8"); //No I18N
			if (isAuthRequired) {
				appendTicketToHttpURLConnection(connection);
			}
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				connection.addRequestProperty("X-Forwarded-For", remoteIp); //No I18N
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp); //No I18N
			}
			if (iscsignature != null) {
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscsignature); //No I18N
			}
			if ("POST".equals(method) && data != null) { //No I18N
				connection.setDoOutput(true);
				os = connection.getOutputStream();
				os.write(data.toString().getBytes("UTF-8")); //No I18N
				os.flush();
			}
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "Response Code : {0}", responseCode); //No I18N
			return AccountsUtil.convertToString(responseCode < 400 ? connection.getInputStream() : connection.getErrorStream());
		} finally {
			RESTUtil.safeClose(os);
			connection.disconnect();
		}
	}

	/**
	 * The answer of a call as JSON; INVALID_API_RESPONSE when its status_code is not 200.
	 */
	private static JSONObject getResponse(String url, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws ZohoOneException {
		try {
			String response = getResponseAsString(url, params, method, data, includeISCSign, isAuthRequired);
			JSONObject responseJSON = response == null ? null : new JSONObject(response);
			if (responseJSON == null || AccountsUtil.getInt(responseJSON.opt("status_code")) != 200) { //No I18N
				LOGGER.log(Level.INFO, "Invalid API Response from {0} : {1}", new Object[]{url, response}); //No I18N
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_API_RESPONSE);
			}
			return responseJSON;
		} catch (ZohoOneException e) {
			throw e;
		} catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * True when the call succeeds.
	 */
	public static boolean getRequestStatus(String url, String params, String method, JSONObject data, boolean includeISCSign) throws ZohoOneException {
		getResponse(url, params, method, data, includeISCSign, false);
		return true;
	}

	public static ZohoOneOrg getZohoOneOrgByOrgId(long orgId) throws ZohoOneException {
		ZohoOneOrg org = ZOHOONE_ORG_BY_ID.get(orgId);
		if (org == null) {
			JSONObject orgJSON = getResponse(getZohoOneInternalAPIBaseURL(null) + "/orgs/" + orgId, null, "GET", null, true, false).optJSONObject("org"); //No I18N
			if (orgJSON == null) {
				return null;
			}
			org = new ZohoOneOrg(orgJSON);
			if (AccountsConfiguration.ZOHOONE_ENABLE_INMEMORY_CACHE.toBooleanValue()) {
				ZOHOONE_ORG_BY_ID.put(orgId, org);
			}
		}
		return org;
	}

	/**
	 * The Zoho One org that the app account or service org of the service belongs to (its
	 * parent); null for one that belongs to none.
	 */
	public static ZohoOneOrg getZohoOneOrg(int orgType, long zaaid) throws ZohoOneException {
		ZohoOneOrg org = ZOHOONE_ORG_BY_ZAAID.get(zaaid);
		if (org != null) {
			return org;
		}
		long parentZaaid;
		if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
			AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
			parentZaaid = aa == null ? -1 : aa.getParentZaaid();
		} else {
			ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
			parentZaaid = sorg == null ? -1 : sorg.getParentZaaid();
		}
		org = parentZaaid == -1 ? null : getZohoOneOrgByOrgId(parentZaaid);
		if (org != null && AccountsConfiguration.ZOHOONE_ENABLE_INMEMORY_CACHE.toBooleanValue()) {
			ZOHOONE_ORG_BY_ZAAID.put(zaaid, org);
		}
		return org;
	}

	/**
	 * Drops the org kept for the account (or the Zoho One org) of the zaaid.
	 */
	public static void removeFromZohoOneOrgCache(long zaaid) {
		ZOHOONE_ORG_BY_ZAAID.remove(zaaid);
		ZOHOONE_ORG_BY_ID.remove(zaaid);
	}

	/**
	 * Drops what is kept of the Zoho One org whose unified UI changed (for the user, or for all
	 * its users when zuid is -1): its org, for every account that belongs to it.
	 */
	public static void removeUnifiedUICache(long orgId, long zuid) {
		LOGGER.log(Level.FINE, "Clearing the org {0} for user {1}", new Object[]{orgId, zuid}); //No I18N
		ZOHOONE_ORG_BY_ID.remove(orgId);
		ZOHOONE_ORG_BY_ZAAID.values().removeIf(org -> org.getOrgId() == orgId);
	}

	public static boolean activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, JSONObject params) throws ZohoOneException {
		JSONObject data = params == null ? new JSONObject() : params;
		data.put("zuids", zuids); //No I18N
		data.put("emails", emails); //No I18N
		data.put("current_user", currentUserId); //No I18N
		data.put("app_name", appName); //No I18N
		data.put("zaaid", zaaid); //No I18N
		return getRequestStatus(getOrgURL(zoOrg) + "/users/activate", null, "POST", new JSONObject().put("users", data), true); //No I18N
	}

	public static JSONObject addUser(ZohoOneOrg zoOrg, String appName, long zaaid, String emailId, String firstName, String lastName, JSONObject otherParams) throws ZohoOneException {
		JSONObject data = otherParams == null ? new JSONObject() : otherParams;
		data.put("email_id", emailId); //No I18N
		data.putOpt("first_name", firstName); //No I18N
		data.putOpt("last_name", lastName); //No I18N
		data.put("app_name", appName); //No I18N
		data.put("zaaid", zaaid); //No I18N
		return getResponse(getOrgURL(zoOrg) + "/users", null, "POST", new JSONObject().put("user", data), true, false).optJSONObject("user"); //No I18N
	}

	public static JSONObject confirmPendingUser(ZohoOneOrg zoOrg, String appName, long zsoid, String emailId, JSONObject params) throws ZohoOneException {
		JSONObject data = params == null ? new JSONObject() : params;
		data.put("email_id", emailId); //No I18N
		data.put("app_name", appName); //No I18N
		data.put("zaaid", zsoid); //No I18N
		return getResponse(getOrgURL(zoOrg) + "/users/confirm", null, "POST", new JSONObject().put("user", data), true, false).optJSONObject("user"); //No I18N
	}

	public static String getSSOUrl(ZohoOneOrg zoOrg, String appName, long zaaid, String redirectURL, String params) throws ZohoOneException {
		StringBuilder query = new StringBuilder(IAMUtil.isValid(params) ? params + "&" : ""); //No I18N
		try {
			query.append("app_name=").append(URLEncoder.encode(appName, "UTF-8")).append("&zaaid=").append(zaaid); //No I18N
			if (redirectURL != null) {
				query.append("&redirect_url=").append(URLEncoder.encode(redirectURL, "UTF-8")); //No I18N
			}
		} catch (Exception e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, e);
		}
		return getResponse(getOrgURL(zoOrg) + "/ssourl", query.toString(), "GET", null, true, true).optString("sso_url", null); //No I18N
	}

	/**
	 * The system properties of the app, kept for an hour; a cleared entry (expire_time -1) is
	 * fetched again.
	 */
	public static JSONObject getSystemProperties(String appName) throws ZohoOneException {
		JSONObject properties = SYSTEM_PROPERTIES.get(appName);
		if (properties == null || properties.optLong("expire_time", -1L) < System.currentTimeMillis()) { //No I18N
			properties = getResponse(getZohoOneInternalAPIBaseURL(null) + "/apps/" + appName + "/systemproperties", null, "GET", null, true, false).optJSONObject("system_properties"); //No I18N
			if (properties == null) {
				return null;
			}
			properties.put("expire_time", System.currentTimeMillis() + SYSTEM_PROPERTIES_VALIDITY); //No I18N
			SYSTEM_PROPERTIES.put(appName, properties);
		}
		return properties;
	}

	private static String getOrgURL(ZohoOneOrg zoOrg) throws ZohoOneException {
		if (zoOrg == null || zoOrg.getOrgId() == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return getZohoOneInternalAPIBaseURL(zoOrg) + "/orgs/" + zoOrg.getOrgId(); //No I18N
	}
}
