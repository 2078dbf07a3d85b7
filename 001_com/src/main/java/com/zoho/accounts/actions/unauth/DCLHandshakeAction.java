package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The data centre handshake of a federated sign-in. A sign-in that has to pass the DC handshake
 * keeps its values (the invoking URI and query, the state parameters, the id token) in a state
 * stored under its "state" parameter and is redirected here (goauthresponse.dc) with that
 * parameter. This action invokes the URI again with the stored id token as "token" and the
 * stored state parameters as "state", so the sign-in goes on in this DC.
 */
public class DCLHandshakeAction extends ZohoActionSupport {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(DCLHandshakeAction.class.getName());

	private static final String STATE_ATTRIBUTE = "dcl.handshake.state"; //No I18N

	@Override
	public void handleGetRequest() throws Exception {
		JSONObject state = getState(request);
		String invokeUri = state != null ? state.optString("invokeUri", null) : null;
		if (invokeUri == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		state.put("token", state.optString("idToken", null)); //No I18N
		state.put("state", state.optString("stateParamJson", null)); //No I18N
		String path = invokeUri.startsWith(request.getContextPath()) ? invokeUri.substring(request.getContextPath().length()) : invokeUri;
		String queryParams = state.optString("queryParams", null);
		request.getRequestDispatcher(IAMUtil.isValid(queryParams) ? path + "?" + queryParams : path).forward(request, response);
	}

	/**
	 * The value of the current request's handshake state; null when there is none.
	 */
	public static String getFromState(String key) {
		JSONObject state = getState(IAMUtil.getCurrentRequest());
		return state != null ? state.optString(key, null) : null;
	}

	/**
	 * Puts the value in the current request's handshake state and stores the state under the
	 * request's "state" parameter; without that parameter the value lasts for the request only.
	 */
	public static void setInState(String key, String value) {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		if (request == null) {
			return;
		}
		JSONObject state = getState(request);
		if (state == null) {
			state = new JSONObject();
			request.setAttribute(STATE_ATTRIBUTE, state);
		}
		state.put(key, value);
		String stateKey = request.getParameter("state");
		if (!IAMUtil.isValid(stateKey)) {
			return;
		}
		try {
			CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), stateKey, state.toString(), ((Integer) AccountsConfiguration.getConfigurationTyped("fs.token.validity", Integer.valueOf(10))).intValue() * 60 * 1000L); //No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to store the handshake state", e); //No I18N
		}
	}

	/**
	 * Drops the handshake state of the request, both the stored one and the one the request holds.
	 */
	public static void cleanupState(HttpServletRequest request) {
		request.removeAttribute(STATE_ATTRIBUTE);
		String stateKey = request.getParameter("state");
		if (IAMUtil.isValid(stateKey)) {
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(stateKey, AccountsConstants.TokenType.fs.name()));
		}
	}

	/**
	 * True for a user that no DC holds yet: neither the email nor the OpenID is known here and no
	 * other DC reports the email.
	 */
	public static boolean isUserNotPresentRemotely(String email, String openId) throws ResourceException {
		return OpenIDUtil.getEmail(email) == null && (!IAMUtil.isValid(openId) || OpenIDUtil.getOpenId(openId) == null) && !DCLUtil.isUserExistsInOtherDC(email);
	}

	private static JSONObject getState(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		JSONObject state = (JSONObject) request.getAttribute(STATE_ATTRIBUTE);
		if (state == null) {
			JSONObject stored = CSPersistenceAPIImpl.validateRedisTempToken(request.getParameter("state"), AccountsConstants.TokenType.fs.name());
			if (stored != null && stored.has("details")) { //No I18N
				state = new JSONObject(stored.getString("details")); //No I18N
				request.setAttribute(STATE_ATTRIBUTE, state);
			}
		}
		return state;
	}
}
