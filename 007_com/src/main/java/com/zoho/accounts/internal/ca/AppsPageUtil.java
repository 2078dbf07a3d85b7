/*
 * Builds the JSON that the close-account apps page shows: which accounts will be closed, which
 * need a user action first, and whether next_step is allowed. Cached pre_close_account_check
 * replies are parsed into CAServiceResponse objects. Blocking replies that have gone stale are
 * re-triggered and re-read. Each portal being closed is then filed under USER_ACTIONS_NEEDED or
 * ACCOUNTS_TO_BE_CLOSED. When configuration enables it, pre_close_members_check replies for
 * portals that are not being closed are merged in afterwards and can force next_step to false.
 * Portal JSON objects from the service-details map are changed in place and placed directly into
 * the response.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppsPageUtil {

	private static final Logger LOGGER = Logger.getLogger(AppsPageUtil.class.getName());

	/**
	 * INFO lists a service's blocking reply as a user action without stopping the flow. BLOCKING
	 * lists it and also forces next_step to false. Any other configured value, including the empty
	 * default, ignores the blocking reply.
	 */
	private enum PRE_CHECK_ENABLE_MODE {INFO, BLOCKING}

	public static JSONObject getAppDetailsWithPreCloseActionsInfo(String requestId, String zuid, CloseAccountUtil.AccountCloseType ctype, List<String> closeAccounts) throws Exception {
		
		// Responses are gathered, and stale ones refreshed, before the UI JSON is built, because
		// getAppDetailsForUI uses them to decide each portal's section and the next_step flag.
		Map<String, CAServiceResponse> pcaHandlerResponses = processAndGetPreCheckHandlerResponses(requestId, zuid, ctype, CloseAccountUtil.HandlerType.pre_close_account_check);
		Map<String, JSONObject> serviceDetails = CloseAccountInternalUtil.getServiceDetails(requestId);
		
		// next_step is first decided here; the member-check step below can only turn it to false.
		JSONObject uiResponse = getAppDetailsForUI(requestId, zuid, closeAccounts, serviceDetails, pcaHandlerResponses);

		// Section for pre-close-member check
		if(isPreCheckCloseMemberEnabled()) {
			// A failure in the member check is only logged, so the account-level response is still
			// returned.
			try {
				addPreCloseMemberCheckInfoToUIResponse(requestId, zuid, ctype, serviceDetails, uiResponse, closeAccounts);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "CA Exception while processing pre_close_member responses", e);
			}
		}

		return uiResponse;
	}
	
	public static boolean isPreCheckCloseMemberEnabled() {
		// When the key is not configured, the default of true turns the member check on.
		return (boolean) AccountsConfiguration.getConfigurationTyped("enable.ca.precheck.close.member.validation", true);
	}
	
	private static Map<String, CAServiceResponse> processAndGetPreCheckHandlerResponses(String requestId, String zuid, CloseAccountUtil.AccountCloseType ctype, CloseAccountUtil.HandlerType handlerType) {

		// Raw cached replies, keyed by portal id, each a JSON string.
		Map<String, String> serviceResponses = CloseAccountInternalUtil.getResponseFromCache(handlerType, requestId);

		// when no response is received from portals
		if(!Util.isValidMap(serviceResponses)) {
			return Collections.emptyMap();
		}

		Map<String, CAServiceResponse> serviceCAResponses = new HashMap<String, CAServiceResponse> ();

		List<String> portalsToReinit = new ArrayList <String> ();
		List<String> invalidResponse = new ArrayList <String>();

		for(String portalId : serviceResponses.keySet()) {

			String serviceResponseStr = serviceResponses.get(portalId);
			// Blank entries are left out of the result, so that portal is later handled as if it
			// had sent no reply.
			if(!Util.isValid(serviceResponseStr)) {
				continue;
			}

			CAServiceResponse caResp = new CAServiceResponse(serviceResponseStr);
			serviceCAResponses.put(portalId, caResp);
			
			if(caResp.isBlockingStatus()) {
				// A blocking reply whose modified_time is more than 10 seconds old is
				// re-triggered. For example, a reply updated 25 s ago is re-initiated and one
				// updated 5 s ago is kept. A reply with no modified_time holds -1, which gives an
				// elapsed time of about the whole epoch in seconds, so it is re-initiated too.
				if(caResp.getTimeElapsedSinceLastUpdate() > 10) {
					portalsToReinit.add(portalId);
				}
			}
			else if(caResp.inInvalidOrErrorResponse()) {
				// Invalid or error replies stay in the map and are only logged.
				invalidResponse.add(portalId);
			}
			
		}

		if(!portalsToReinit.isEmpty()) {
			// Replaces entries of serviceCAResponses in place when newer replies arrive.
			reInitHandlerAndGetLatestResponse(requestId, zuid, ctype, handlerType, portalsToReinit, serviceCAResponses);
		}

		if(!invalidResponse.isEmpty()) {
			LOGGER.log(Level.INFO, "CA :: req-id:{0}, handler_type:{1}, Invalid response found for portals - {2}", new Object[]{requestId, handlerType, invalidResponse});
		}

		return serviceCAResponses;
	}
	
	/*
	 * Sample Closing Portals JSON 
	 * 
	 * {
	    "USER_ACTIONS_NEEDED": {
	        "<service>": {
	            "<zid>": {
	                "org_id": "<org_id>",
	                "zid": "<zid>",
	                "custom_action_label": "<label>",
	                "help_link": "<help_link>",
	                "service_name": "<service_name>",
	                "display_name": "<display_name>",
	                "service_url": "<service_url>",
	                "localized_message": ""
	            }
	        }
	    },
	    "ACCOUNTS_TO_BE_CLOSED": {
	        "<service>": {
	            "<zid>": {
	                "org_id": "<org_id>",
	                "zid": "<zid>",
	                "display_name": "<display_name>",
	                "service_name": "<service_name>",
	                "pre_check": "inprogress"
	            }
	        }
	    },
	    "next_step": false
	}
*/
	private static JSONObject getAppDetailsForUI(String requestId, String zuid, List<String> closeAccounts, Map<String, JSONObject> serviceDetailsMap, Map<String, CAServiceResponse> handlerResponses) throws IAMException {
		
		JSONObject uiResponse = new JSONObject();
		
		boolean isUserActionNeeded = false;
		
		// check bundled responses
		boolean activeBundlePresent = false;
		List<String> bundledAccounts = new ArrayList<String> (4);
		// bundledAccounts is checked later so that these portals are not listed again under
		// ACCOUNTS_TO_BE_CLOSED.
		JSONObject userActionsBundle = CloseAccountInternalUtil.getBundledAccountsJSON(zuid, bundledAccounts);
		if(userActionsBundle != null && !userActionsBundle.isEmpty()) {
			uiResponse.put("USER_ACTIONS_NEEDED", userActionsBundle);
			// Any bundle that needs user action forces next_step to false.
			activeBundlePresent = true;
		}
		
		// an in-progress pre-check is shown (and needs user action) only within the max wait time
		int maxWaitTimeForInProgress = (int)AccountsConfiguration.getConfigurationTyped("ca.precheck.inprogress.max.wait.seconds", 120);
		boolean inProgressPresent = false;
		boolean blockingActionPresent = false;
		
		for(String portalId : closeAccounts) {
			try {
				
				// Portals missing from the service-details map are skipped entirely and appear in
				// neither section.
				JSONObject portalObj = serviceDetailsMap.get(portalId);
				if(portalObj == null) {
					continue;
				}
				
				CAServiceResponse caResp = (handlerResponses != null) ? handlerResponses.get(portalId) : null;
				
				if(caResp != null && caResp.isBlockingStatus()) {
					String serviceName = portalObj.getString("service_name");
					String enableMode = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("ca.precheck.close.account.enable.mode", "");
					boolean enableBlocking = false;
					// Because of short-circuit evaluation, enableBlocking is assigned only when
					// the mode is not INFO. INFO therefore leaves it false, and BLOCKING sets it
					// to true.
					if(PRE_CHECK_ENABLE_MODE.INFO.name().equals(enableMode) || (enableBlocking = PRE_CHECK_ENABLE_MODE.BLOCKING.name().equals(enableMode))) {
						String serviceResponse = String.valueOf(caResp);
						LOGGER.log(Level.INFO, "CA pre_close_account_check : Blocking response found for req-id: {0}, portal: {1}, response: {2}", new Object[] {requestId, portalId, serviceResponse});
						addServiceResponseDataToAppInfo(requestId, portalObj, caResp, zuid);
						addAppInfoToUIResponse(uiResponse, portalObj, "USER_ACTIONS_NEEDED");
						if(enableBlocking) {
							blockingActionPresent = true;
						}
						// A blocking portal in INFO or BLOCKING mode appears only under
						// USER_ACTIONS_NEEDED and is not also listed among the accounts to be
						// closed.
						continue;
					}
				}
				
				// Bundled portals are already shown in USER_ACTIONS_NEEDED, and internal portals
				// are never shown.
				if(bundledAccounts.contains(portalId) || portalObj.optBoolean("is_internal")) {
					continue;
				}
				
				addAppInfoToUIResponse(uiResponse, portalObj, "ACCOUNTS_TO_BE_CLOSED");
				
				if((caResp != null) && caResp.isInProgress()) {
					// A check that is in progress is flagged and blocks next_step only while it is
					// younger than the wait limit. For example, with the default limit of 120, a
					// reply 30 s old is marked "inprogress". At 150 s the portal is still listed,
					// but without the marker and without blocking.
					if(caResp.getTimeElapsedSinceLastUpdate() < maxWaitTimeForInProgress) {
						portalObj.put("pre_check", "inprogress");
						inProgressPresent = true;
					}
				}
			}
			catch(Exception e) {
				// An exception skips only the current portal; anything already inserted for it
				// stays in the response.
				LOGGER.log(Level.WARNING, "@@@Exception while handling service response. Req: "+requestId+",AppId: "+portalId, e);
			}
		}
		
		isUserActionNeeded = activeBundlePresent || blockingActionPresent || inProgressPresent;
		// next_step is true only when there is no bundle, no BLOCKING-mode reply and no fresh
		// in-progress check.
		uiResponse.put("next_step", !isUserActionNeeded);
		return uiResponse;
	}
	
	private static void addPreCloseMemberCheckInfoToUIResponse(String requestId, String zuid, CloseAccountUtil.AccountCloseType ctype, Map<String, JSONObject> serviceDetailsMap, JSONObject uiResponse, List<String> portalsToBeDeleted) {
		
		// Uses the same parse-and-re-initiate path as the account check, but for the members
		// handler.
		Map<String, CAServiceResponse> pcmHandlerResponses = processAndGetPreCheckHandlerResponses(requestId, zuid, ctype, CloseAccountUtil.HandlerType.pre_close_members_check);
		
		if(!Util.isValidMap(pcmHandlerResponses)) {
			return;
		}
	
		boolean blockingActionPresent = false;
		
		for(String portalId : pcmHandlerResponses.keySet())
		{
			try {
				// Do not add portals which are already part of closeAccount pre check
				if(portalsToBeDeleted != null && portalsToBeDeleted.contains(portalId)) {
					continue;
				}
				
				JSONObject portalObj = serviceDetailsMap.get(portalId);
				if(portalObj == null) {
					continue;
				}
				
				CAServiceResponse caResp = pcmHandlerResponses.get(portalId);
				if(caResp.isBlockingStatus()) {
					String serviceName = portalObj.getString("service_name");
					CAServiceResponse criticalUserInfo = caResp.getCriticalUserInfo(zuid);
					// Both the portal-level reply and this user's own entry under critical_users
					// must be blocking; a portal that blocks only for other users is not shown.
					if(criticalUserInfo != null && criticalUserInfo.isBlockingStatus()) {
						String enableMode = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("ca.precheck.close.member.enable.mode", "");
						boolean enableBlocking = false;
						if(PRE_CHECK_ENABLE_MODE.INFO.name().equals(enableMode) || (enableBlocking = PRE_CHECK_ENABLE_MODE.BLOCKING.name().equals(enableMode))) {
							String serviceResponse = String.valueOf(caResp);
							LOGGER.log(Level.INFO, "CA pre_close_members_check : Blocking response found for req-id: {0}, portal: {1}, response: {2}", new Object[] {requestId, portalId, serviceResponse});							
							// The user-specific entry, not the portal-level reply, supplies the
							// URL, messages and label that are shown.
							addServiceResponseDataToAppInfo(requestId, portalObj, criticalUserInfo, zuid);
							addAppInfoToUIResponse(uiResponse, portalObj, "USER_ACTIONS_NEEDED");
							if(enableBlocking) {
								blockingActionPresent = true;
							}
						}
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "@@@Exception while handling service response. Req: "+requestId+",AppId: "+portalId, e);
			}
		}
		
		// This step only ever sets next_step to false, so a false from the account-level check is
		// never turned back to true.
		if(blockingActionPresent) {
			uiResponse.put("next_step", false);
		}
	}
	
	/*
	 * Sample Blocking Response 
	 * 
	 * {
		 "critical_users": {
			 "<zuid>": {
				 "status_code": "CLOSE_MEMBERS_USER_ACTION_NEEDED",
				 "service_url": "<service_url>",
				 "custom_action_label": "<label>",
				 "custom_message": "<message>",
				 "help_link": "<help_link>",
				 "message": "",
				 "zid": "<zid>"
			 }
		 }
	 }
	 */
	private static void addServiceResponseDataToAppInfo(String requestId, JSONObject portalObj, CAServiceResponse caResp, String zuid) {
		
		String serviceName = portalObj.getString("service_name");
		
		String serviceUrl = caResp.getRedirectUrl();
		// A URL supplied by the service is discarded when it is not trusted for this user. The
		// zuid is parsed only when a URL is present.
		if(Util.isValid(serviceUrl) && !Util.isTrustedURl(Long.parseLong(zuid), serviceUrl)) {
			LOGGER.log(Level.WARNING, "@@@CloseAccount - {0} : Service shared URL is not trustable; URL-{1}", new Object[]{requestId, serviceUrl});
			serviceUrl = null;
		}
		
		if(!Util.isValid(serviceUrl)) {
			// Falls back to the service's own web URL when the reply gave none or its URL was
			// discarded.
			Service service = Util.SERVICEAPI.getService(serviceName);
			serviceUrl = service.getWebUrl();
		}
		portalObj.put("service_url", serviceUrl);
		String messageToShowToUser = caResp.getCustomMessage();
		// Text from the service is HTML-encoded before it goes into the page JSON.
		// CAServiceResponse substitutes the status code's default message when custom_message is
		// empty.
		portalObj.put("localized_message", IAMEncoder.encodeHTML(messageToShowToUser));

		String message = caResp.getMessage();
		portalObj.put("message", IAMEncoder.encodeHTML(message));

		portalObj.put("custom_action_label", IAMEncoder.encodeHTML(caResp.getActionLabel()));
		
		// The help link is stored without encoding; getHelpLink returns only links on a trusted
		// domain, or null.
		portalObj.put("help_link", caResp.getHelpLink());
	}
	
	private static void addAppInfoToUIResponse(JSONObject response, JSONObject portalObj, String key) {
		// Builds the path response[key][serviceName][zid] = portalObj, creating the intermediate
		// objects on first use.
		JSONObject keyJson = CloseAccountInternalUtil.putIfAbsentAndGetJsonObj(response, key);
		String serviceName = portalObj.getString("service_name");
		JSONObject serviceObj = CloseAccountInternalUtil.putIfAbsentAndGetJsonObj(keyJson, serviceName);
		String zid = portalObj.getString("zid");
		serviceObj.put(zid, portalObj);
		// display_name is written once per service object, next to the zid entries, as in the
		// sample JSON above.
		if(! serviceObj.has("display_name")) {
			serviceObj.put("display_name", CloseAccountInternalUtil.getDisplayName(serviceName));
		}
	}
	
	// Enqueue the handler again, wait briefly and take the responses updated since then
	private static void reInitHandlerAndGetLatestResponse(String requestId, String zuid, CloseAccountUtil.AccountCloseType ctype, CloseAccountUtil.HandlerType handlerType, List<String> portalsToReinit, Map<String, CAServiceResponse> handlerResponses) {
		try {
			// The time is taken before enqueueing, so only replies modified after the re-trigger
			// replace the old ones.
			long reInitiatedTime = System.currentTimeMillis();

			CloseAccountInternalUtil.Services closeServices = new CloseAccountInternalUtil.Services(portalsToReinit, zuid);
			
			CloseAccountHandlerDispatcher.enQ(handlerType, zuid, ctype, requestId, closeServices.getServiceOrgs(), closeServices.getAppAccounts(), closeServices.getOrgAccounts());
			
			try {
				// A fixed 3-second wait on the calling thread. Portals whose reply has not been
				// updated by then keep their earlier reply.
				Thread.sleep(3000);
			}
			catch (Exception e) {
			}

			Map<String, String> latestServiceResponses = CloseAccountInternalUtil.getServiceResponseFromCache(handlerType, requestId, portalsToReinit);

			for(String portalId: latestServiceResponses.keySet()) {
				CAServiceResponse caResp = new CAServiceResponse(latestServiceResponses.get(portalId));
				// For example, if the re-trigger happened at time T and a cached reply still
				// carries modified_time T-5000, the earlier reply is kept.
				if(caResp.getModifiedTime() > reInitiatedTime) {
					handlerResponses.put(portalId, caResp);
				}
			}
		}
		catch (Exception e) {
			// Any failure leaves handlerResponses holding the replies it already had.
			LOGGER.log(Level.WARNING, "CA Exception while reinit and fetch latest handler response", e);
		}
	}
	
}
