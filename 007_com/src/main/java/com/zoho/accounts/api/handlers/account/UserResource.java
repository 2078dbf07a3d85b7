/*
 * Returns the current user's sessions in up to three groups chosen by the request's include list:
 * web sessions, and approved app clients split by a boolean flag into zapp and tpapp groups. Each
 * include is upper-cased and handled in turn, and each adds one key to a single JSON object. A
 * missing or empty include list, or any unknown include, is rejected as invalid input. A result
 * with no keys is reported as not found. A date format is built lazily once and shared by the two
 * app groups, and any exception is logged and converted by a shared utility.
 */
package com.zoho.accounts.api.handlers.account;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthClientGrantDetails;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.IAMTransferer;

import java.text.DateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserResource extends ICRESTResourceHandler {
private static final Logger LOGGER = Logger.getLogger(UserResource.class.getName());  

public ResourceObject fetch(ICRESTUri restURI, String zuid) throws ICRESTException 
{
	HttpServletRequest request = IAMUtil.getCurrentRequest();
	try 
	{
		List<String> resources = restURI.getIncludes();
		if (resources == null || resources.isEmpty()) 
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		
		User user = IAMUtil.getCurrentUser();
		org.json.JSONObject userData = new org.json.JSONObject();
		DateFormat dateFormat = null;
		for(String resource : resources)
		{
			// Upper-casing makes include names case-insensitive, so "webSessions" matches
			// WEBSESSIONS. A repeated include is processed again and overwrites its key.
			resource = resource.toUpperCase();
			switch(resource)
			{
				case "WEBSESSIONS":
					// Sessions are looked up by the user's ZUID parsed as a long. A null or empty
					// list adds no web_sessions key.
					List<UserSession> userSessions = Util.USERAPI.getAllSessions(IAMUtil.getLong(user.getZuid()));
					if(userSessions != null && userSessions.size() > 0) 
					{
						JSONArray sessionArray = new JSONArray();
						String currentTicket = IAMUtil.getCurrentTicket();
						// A session is marked current only when the request itself is
						// authenticated by a ticket and that ticket equals the session's API
						// token.
						boolean isWebTicket = IAMUtil.isValid(currentTicket) && IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType();
						for(UserSession userSession : userSessions)
						{
							JSONObject sessionJSON = new JSONObject();
							sessionJSON.put("is_current_session", isWebTicket && currentTicket.equals(userSession.getAPIToken()));
							sessionJSON.put("session_id", userSession.getTicket());
							// The ticket is decrypted with the named key to get the token whose
							// last access time is read. The ticket itself, not the decrypted
							// value, is what session_id exposes.
							String token = CryptoUtil.EARDecrypt("iamsecret", userSession.getTicket(), false);
							sessionJSON.put("last_accessed_time", IAMTransferer.getLastAccessTime(token));
							// The object returned by the helper replaces sessionJSON and is the
							// one added to the array.
							sessionJSON = WebClientUtil.returnDateStringUserAgentDetails(user,sessionJSON, userSession.getStartTime(), userSession.getUserAgent(), request, userSession.getFromIP());
							sessionArray.put(sessionJSON);
						}
						
						userData.put("web_sessions", sessionArray);
					}
				break;
				case "ZOHOAPPSESSIONS":
					List<OAuthClientGrantDetails> details = OAuth2Util.getAllUserApprovedClients(user, true);
					if(details != null && details.size() > 0) 
					{
						if(dateFormat == null) 
						{
							dateFormat = Util.getDateFormat(request, user);
						}
						JSONObject appsSessions = new JSONObject();
						boolean isCurrentSession = false;
						// The access token used to find the current app session is fetched once,
						// before the loop.
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessToken = OAuth2Util.getAccessTokenForMFAApp();
						for(OAuthClientGrantDetails detail : details) 
						{
							// Sessions are grouped into one array per app name, and the array is
							// created the first time a name appears.
							JSONArray appSessions = null;
							if(appsSessions.has(detail.getAppName())) 
							{
								appSessions = appsSessions.getJSONArray(detail.getAppName());
							}
							else
							{
								appSessions = new JSONArray();
							}
							JSONObject appSession = detail.toJsonObject(dateFormat);
							if(appSession.has("refresh_token_hash"))
							{
								String token = appSession.getString("refresh_token_hash");
								// Once a match is found, isCurrentSession skips further
								// comparisons, so at most one app session is marked current.
								if(!isCurrentSession && accessToken != null)
								{
									// The stored refresh-token hash is decrypted with the named
									// key and compared with the current access token's refresh
									// token.
									if(accessToken.getRefreshToken().equals(CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", token, true)))
									{
										appSession.put("is_current_session", true);
										isCurrentSession = true;
									}
								}
								// The encrypted value is exposed as session_id and
								// refresh_token_hash is removed, so the value appears under one
								// name only.
								appSession.put("session_id", token);
								appSession.remove("refresh_token_hash");
							}
							appSessions.put(appSession);
							appsSessions.put(detail.getAppName(), appSessions);
						}
						JSONArray sessionArray = new JSONArray();
						// Each app-name key is split on underscores: the first part gives
						// service_name and the second gives app_name, so "x_y" yields service x
						// and app y.
						appsSessions.keySet().forEach(appName -> 
						{
							JSONObject sessionJSON = new JSONObject();
							sessionJSON.put("service_name", appName.split("_")[0]);
							sessionJSON.put("app_name", appName.split("_")[1]);
							sessionJSON.put("app_sessions", appsSessions.getJSONArray(appName));
							sessionArray.put(sessionJSON);
						});
						userData.put("zapp_sessions", sessionArray);
					}
				break;
				case "TPAPPSESSIONS":
					// Reuses the details variable from the previous case, this time fetching
					// clients with the flag set to false.
					details = OAuth2Util.getAllUserApprovedClients(user, false);
					if(details != null && details.size() > 0) 
					{
						if(dateFormat == null) 
						{
							dateFormat = Util.getDateFormat(request, user);
						}
						JSONArray sessionArray = new JSONArray();
						for(OAuthClientGrantDetails detail : details) 
						{
							JSONObject oauthDetails = detail.getOAuthClientJson(dateFormat);
							// client_zid is renamed to session_id when present.
							if(oauthDetails.has("client_zid"))
							{
								oauthDetails.put("session_id", oauthDetails.getString("client_zid"));
								oauthDetails.remove("client_zid");
							}
							sessionArray.put(oauthDetails);
						}
						userData.put("tpapp_sessions", sessionArray);
					}
				break;
				default:
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		// Also reached when every requested group was empty, for example WEBSESSIONS alone for a
		// user with no web sessions.
		if(userData.length() == 0) 
		{
			throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SESSION.NOT.EXISTS"));
		}	
		return new DefaultResourceObject(userData);
	} 
	catch (Exception e) {
		// This also catches the invalid-input and not-found errors above, so they pass through the
		// same conversion.
		LOGGER.log(Level.WARNING,"@@@@Error while fetching sessions ",e);
	    throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
	}
}
}
