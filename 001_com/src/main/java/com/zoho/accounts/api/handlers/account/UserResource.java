/*
 * Builds a JSON listing of the current user's sessions for a REST fetch, based on the include
 * names in the request URI. Each include maps to an enum constant that adds one key: browser web
 * sessions, first-party app OAuth grants grouped per app, or third-party app grants. The last two
 * share one date format, built on first use. Unknown includes raise invalid input, and an empty
 * result raises not found. Every exception is logged and converted into a REST exception.
 */
package com.zoho.accounts.api.handlers.account;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.api.authorization.ICRESTUriHandlerImpl;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthClientGrantDetails;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.text.DateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(UserResource.class.getName());

	@Override
	public ResourceObject fetch(ICRESTUri restURI, String zuid) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			List<String> resources = restURI.getIncludes();
			// With no includes there is nothing to list, so a missing or empty include list is
			// rejected before any lookup.
			if (resources == null || resources.isEmpty()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
			}

			User user = IAMUtil.getCurrentUser();
			JSONObject userData = new JSONObject();
			DateFormat df = null;
			for (String resource : resources) {
				// The include is upper-cased because valueOf matches exact constant names, so
				// "websessions" becomes WEBSESSIONS; a name with no constant throws
				// IllegalArgumentException, which the outer catch converts.
				ICRESTUriHandlerImpl.IAMResourceAuth userResource = ICRESTUriHandlerImpl.IAMResourceAuth
						.valueOf(resource.toUpperCase());
				switch (userResource) {
				case WEBSESSIONS:
					List<UserSession> userSessions = Util.USERAPI.getAllSessions(IAMUtil.getLong(user.getZuid()));
					if (userSessions != null && userSessions.size() > 0) {
						JSONArray sessionArray = new JSONArray();
						String currentTicket = IAMUtil.getCurrentTicket();
						// Sessions are flagged as current only when the request is authenticated
						// by a ticket-type token; for other token types every flag stays false.
						boolean isWebTicket = IAMUtil.isValid(currentTicket)
								&& IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType();
						for (UserSession userSession : userSessions) {
							JSONObject sessionJSON = new JSONObject();
							// The match is made against the session's API token, while the id
							// exposed to the caller is the session's ticket.
							sessionJSON.put("is_current_session", isWebTicket && currentTicket.equals(userSession.getAPIToken()));
							sessionJSON.put("session_id", userSession.getTicket());
							
							// The helper returns the JSON object to keep, so its result replaces
							// sessionJSON before it is added.
							sessionJSON = WebClientUtil.returnDateStringUserAgentDetails(user, sessionJSON, userSession.getStartTime(), userSession.getUserAgent(), request, userSession.getFromIP());
							sessionArray.put(sessionJSON);
						}
						// The key is added only when sessions exist, so an empty section is left
						// out of the response.
						userData.put("web_sessions", sessionArray);
					}
					break;

				case ZOHOAPPSESSIONS:
					List<OAuthClientGrantDetails> details = OAuth2Util.getAllUserApprovedClients(user, true);
					if (details != null && details.size() > 0) {
						// The date format is built once and reused by both OAuth branches,
						// whichever include runs first.
						if (df == null) {
							df = Util.getDateFormat(request, user);
						}
						JSONObject appsSessions = new JSONObject();
						// Once set, this flag stops further matches, so at most one app session
						// across all apps is marked current.
						boolean isCurrentSession = false;
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessTokenForMfa = OAuth2Util.getAccessTokenForMFAApp();
						for (OAuthClientGrantDetails detail : details) {
							JSONArray appSessions = null;
							// Grants are grouped by app name: a later grant for the same app
							// appends to the array that is already stored.
							if (appsSessions.has(detail.getAppName())) {
								appSessions = appsSessions.getJSONArray(detail.getAppName());
							} else {
								appSessions = new JSONArray();
							}

							JSONObject appSession = detail.toJsonObject(df);
							if (appSession.has("refresh_token_hash")) {
								String token = appSession.getString("refresh_token_hash");
								// Mark the first session whose refresh token matches the current MFA app token
								if (!isCurrentSession && accessTokenForMfa != null && accessTokenForMfa.getRefreshToken().equals(CryptoUtil.decrypt("iamsecret", token))) {
									appSession.put("is_current_session", true);
									isCurrentSession = true;
								}
								// The stored hash is exposed as session_id and the original field
								// is removed, so refresh_token_hash never appears in the output.
								appSession.put("session_id", token);
								appSession.remove("refresh_token_hash");
							}
							appSessions.put(appSession);
							appsSessions.put(detail.getAppName(), appSessions);
						}
						JSONArray sessionArray = new JSONArray();
						appsSessions.keySet().forEach(appName -> {
							JSONObject sessionJSON = new JSONObject();
							// App names are split on "_", with the first part as service and the
							// second as app, so "mail_ios" gives mail and ios; any further parts
							// are dropped, and a name with no underscore throws at index 1.
							sessionJSON.put("service_name", appName.split("_")[0]);
							sessionJSON.put("app_name", appName.split("_")[1]);
							sessionJSON.put("app_sessions", appsSessions.getJSONArray(appName));
							sessionArray.put(sessionJSON);
						});
						userData.put("zapp_sessions", sessionArray);
					}
					break;

				case TPAPPSESSIONS:
					List<OAuthClientGrantDetails> tpApps = OAuth2Util.getAllUserApprovedClients(user, false);
					if (tpApps != null && tpApps.size() > 0) {
						if (df == null) {
							df = Util.getDateFormat(request, user);
						}
						JSONArray sessionArray = new JSONArray();
						for (OAuthClientGrantDetails detail : tpApps) {
							JSONObject oauthDetails = detail.getOAuthClientJson(df);
							// Third-party grants use client_zid as their session id, renamed the
							// same way as the refresh token hash above.
							if (oauthDetails.has("client_zid")) {
								oauthDetails.put("session_id", oauthDetails.getString("client_zid"));
								oauthDetails.remove("client_zid");
							}
							sessionArray.put(oauthDetails);
						}
						userData.put("tpapp_sessions", sessionArray);
					}
					break;

				default:
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData(
									"localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}

			// Reached when every requested section was empty, such as a user with no sessions of
			// any requested kind.
			if (userData.length() == 0) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
						.setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SESSION.NOT.EXISTS"));
			}

			return new DefaultResourceObject(userData);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Error while fetching sessions ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
}
