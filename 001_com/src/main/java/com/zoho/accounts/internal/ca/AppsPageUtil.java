/*
 * Builds the JSON for the close-account apps page by merging cached pre-close handler responses
 * with per-portal service details. getAppDetailsWithPreCloseActionsInfo reads
 * pre_close_account_check responses, re-dispatching stale blocking ones. It then files each
 * requested portal under USER_ACTIONS_NEEDED or ACCOUNTS_TO_BE_CLOSED, and, when a config flag is
 * on, adds pre_close_members_check results for portals that are not being closed. Each service's
 * enable mode decides whether a blocking response is only shown (INFO) or also holds the user back
 * (BLOCKING), and next_step ends false whenever anything needs the user.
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
	 * Matched by name against per-service config strings; any other value, including the empty
	 * default, makes the blocking response count as if absent.
	 */
	private static enum PRE_CHECK_ENABLE_MODE {
		INFO,
		BLOCKING
	}
	
	/**
	 * Both UI passes share serviceDetails, so the portal JSON objects they enrich and file land in
	 * the same uiResponse. A failure in the member pass is only logged, so the account-level
	 * result is still returned.
	 */
	public static JSONObject getAppDetailsWithPreCloseActionsInfo(String requestId, String zuid, CloseAccountUtil.AccountCloseType clType, List<String> closeAccounts) throws Exception{

		Map<String,CAServiceResponse> pcaHandlerResponses = processAndGetPreCheckHandlerResponses(requestId, zuid, clType, CloseAccountUtil.HandlerType.pre_close_account_check);
		Map<String,JSONObject> serviceDetails = CloseAccountInternalUtil.getServiceDetails(requestId);
		JSONObject uiResponse = getAppDetailsForUI(requestId, zuid, closeAccounts, serviceDetails, pcaHandlerResponses);
		
		if(isPreCheckCloseMemberEnabled()) {
			try {
				addPreCloseMemberCheckInfoToUIResponse(requestId, zuid, clType, serviceDetails, uiResponse, closeAccounts);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "CA Exception while processing pre_close_member responses", e);
			}
		}
		return uiResponse;
	}
	
	public static boolean isPreCheckCloseMemberEnabled() {
		return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.ca.precheck.close.member.validation", false);
	}
	
	/**
	 * Returns an empty map when the cache holds nothing for this handler type. Blank cached
	 * strings are skipped. Invalid or error responses stay in the result and are only logged.
	 */
	private static Map<String,CAServiceResponse> processAndGetPreCheckHandlerResponses(String requestId, String zuid, CloseAccountUtil.AccountCloseType clType, CloseAccountUtil.HandlerType handlerType) {

		Map<String, String> serviceResponses = CloseAccountInternalUtil.getResponseFromCache(handlerType, requestId);
		
		if(!Util.isValidMap(serviceResponses)) {
			return Collections.emptyMap();
		}
		
		Map<String,CAServiceResponse> serviceCAResponses = new HashMap<>();
		List<String> portalsToReinit = new ArrayList<>();
		List<String> invalidResponse = new ArrayList<>();

		for (String portalId : serviceResponses.keySet()) {

			String serviceResponseStr = serviceResponses.get(portalId);

			if (!Util.isValid(serviceResponseStr)) {
				continue;
			}

			CAServiceResponse caResp = new CAServiceResponse(serviceResponseStr);

			serviceCAResponses.put(portalId, caResp);

			if (caResp.isBlockingStatus()) {
				// A blocking response whose elapsed value is 11 is re-dispatched, while one at
				// exactly 10 is used as cached.
				if (caResp.getTimeElapsedSinceLastUpdate() > 10) {
					portalsToReinit.add(portalId);
				}
			} else if (caResp.inInvalidOrErrorResponse()) {
				invalidResponse.add(portalId);
			}
		}

		if (!portalsToReinit.isEmpty()) {
			// cache is having old handler responses. We need to call handler again and get
			// the latest response.
			reInitHandlerAndGetLatestResponse(requestId, zuid, clType, handlerType, portalsToReinit, serviceCAResponses);
		}

		if (!invalidResponse.isEmpty()) {
			LOGGER.log(Level.INFO, "CA :: req-id:{0}, handler_type:{1}, Invalid response found for portals - {2}", new Object[] { requestId, handlerType, invalidResponse });
		}

		return serviceCAResponses;
	}
	
	/**
	 * The result nests portal objects as key, then service name, then zid, plus a next_step flag.
	 * Portals missing from serviceDetailsMap are skipped without a log entry. Any exception for
	 * one portal is logged, and the loop moves on to the next.
	 */
	private static JSONObject getAppDetailsForUI(String requestId, String zuid,  List<String> closeAccounts , Map<String,JSONObject> serviceDetailsMap, Map<String,CAServiceResponse> handlerResponses) throws IAMException {

		JSONObject uiResponse = new JSONObject();
		
		boolean activeBundlePresent = false;

		List<String> bundledAccounts = new ArrayList<>(4);
		// bundledAccounts starts empty and is read again below, so any portal this call puts into
		// it is kept out of ACCOUNTS_TO_BE_CLOSED.
		JSONObject userActionsBundle = CloseAccountInternalUtil.getBundledAccountsJSON(zuid,bundledAccounts);

		if (userActionsBundle != null && !userActionsBundle.isEmpty()) {
			uiResponse.put("USER_ACTIONS_NEEDED",userActionsBundle);
			activeBundlePresent = true;
		}

		int maxWaitTimeForInProgress = (Integer) AccountsConfiguration.getConfigurationTyped("ca.precheck.inprogress.max.wait.seconds", 120 );
		
		boolean inProgressPresent = false;

		boolean blockingActionPresent = false;
		
		for(String portalId : closeAccounts) {
			
			try {
				JSONObject portalObj = serviceDetailsMap.get(portalId);
	
				if(portalObj == null) {
					continue;
				}
	
				CAServiceResponse caResp = handlerResponses != null ? handlerResponses.get(portalId) : null;
				
				if(caResp != null && caResp.isBlockingStatus()) {
					
					String serviceName = portalObj.getString("service_name");
					
					String enableMode = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("ca.precheck.close.account.enable.mode", "");
					
					boolean enableBlocking = false;
					
					// Because of short-circuit evaluation, enableBlocking is assigned only when
					// the mode is not INFO: INFO leaves it false and BLOCKING sets it true. Either
					// mode files the portal as a user action and skips the closing list. Any other
					// mode falls through to normal handling.
					if(PRE_CHECK_ENABLE_MODE.INFO.name().equals(enableMode) || (enableBlocking = PRE_CHECK_ENABLE_MODE.BLOCKING.name().equals(enableMode)) ) {
						
						String serviceResponse = String.valueOf(caResp);
						LOGGER.log(Level.INFO, "CA pre_close_account_check : Blocking response found for req-id: {0}, portal: {1}, response: {2}",new Object[] {requestId,portalId,serviceResponse});
						
						addServiceResponseDataToAppInfo(requestId, portalObj, caResp, zuid);
						addAppInfoToUIResponse(uiResponse, portalObj, "USER_ACTIONS_NEEDED");
						
						if(enableBlocking) {
							blockingActionPresent = true;
						}
						
						continue;
					}
				}
				
				// Internal portals and portals already covered by a bundle are not offered for
				// closure.
				if(bundledAccounts.contains(portalId) || portalObj.optBoolean("is_internal")) {
					continue;
				}
				
				addAppInfoToUIResponse(uiResponse, portalObj, "ACCOUNTS_TO_BE_CLOSED");
				
				// The in-progress mark lasts only while the elapsed value is below the limit. With
				// the default of 120, a value of 130 still lists the portal but no longer holds
				// next_step back.
				if(caResp != null && caResp.isInProgress() && caResp.getTimeElapsedSinceLastUpdate() < maxWaitTimeForInProgress) {
					portalObj.put("pre_check", "inprogress");
					inProgressPresent = true;
				}
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING,"@@@Exception while handling service response. Req: "+requestId+",AppId: "+portalId,e);
			}
		}
		
		boolean isUserActionNeeded = activeBundlePresent || blockingActionPresent || inProgressPresent;
	
		// next_step is true only when there is no bundle, no BLOCKING-mode response and no recent
		// in-progress check.
		uiResponse.put("next_step",!isUserActionNeeded);
		
		return uiResponse;
	}

	/**
	 * Looks only at portals that are not themselves being closed. A portal is shown only when the
	 * critical-user info for this zuid inside the members response is also blocking. This pass can
	 * set next_step to false but never to true.
	 */
	private static void addPreCloseMemberCheckInfoToUIResponse(String requestId, String zuid,
			CloseAccountUtil.AccountCloseType clType, Map<String,JSONObject> serviceDetailsMap, JSONObject uiResponse, List<String> portalsToBeDeleted) {
		
		Map<String, CAServiceResponse> pcmHandlerResponses = processAndGetPreCheckHandlerResponses(requestId, zuid, clType, CloseAccountUtil.HandlerType.pre_close_members_check);
		
		if(!Util.isValidMap(pcmHandlerResponses)) {
			return;
		}
		
		boolean blockingActionPresent = false;
		
		for(String portalId : pcmHandlerResponses.keySet()) {
			
			try {
				if(portalsToBeDeleted != null && portalsToBeDeleted.contains(portalId)) {
					continue;
				}
				
				JSONObject portalObj = serviceDetailsMap.get(portalId);
		
				if(portalObj == null) {
					continue;
				}

				CAServiceResponse caResp = pcmHandlerResponses.get(portalId);
				
				// Values here are never null, because the map is built only from constructed
				// responses.
				if(caResp.isBlockingStatus()) {
					
					String serviceName = portalObj.getString("service_name");
					
					CAServiceResponse criticalUserInfo = caResp.getCriticalUserInfo(zuid);
					
					if(criticalUserInfo != null && criticalUserInfo.isBlockingStatus()){
						
						String enableMode = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("ca.precheck.close.member.enable.mode", "");
						
						boolean enableBlocking = false;
						
						if(PRE_CHECK_ENABLE_MODE.INFO.name().equals(enableMode) || (enableBlocking = PRE_CHECK_ENABLE_MODE.BLOCKING.name().equals(enableMode))){
							
							String serviceResponse = String.valueOf(caResp);
							LOGGER.log(Level.INFO, "CA pre_close_members_check : Blocking response found for req-id: {0}, portal: {1}, response: {2}",new Object[] {requestId,portalId,serviceResponse});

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
			
				LOGGER.log(Level.WARNING,"@@@Exception while handling service response. Req: "+requestId+",AppId: "+portalId,e);
			}
		}
		
		if(blockingActionPresent) {
			uiResponse.put("next_step",false);
		}
	}

	/**
	 * The handler's redirect URL is used only if it is valid and passes the trust check for this
	 * zuid; otherwise the service's web URL is used instead. A non-numeric zuid makes parseLong
	 * throw, which the calling loop catches and logs. Message and label fields are HTML-encoded
	 * before they are stored.
	 */
	private static void addServiceResponseDataToAppInfo( String requestId, JSONObject portalObj, CAServiceResponse caResp, String zuid )
	{
		String serviceName = portalObj.getString("service_name");
		String serviceUrl = caResp.getRedirectUrl();

		if( Util.isValid(serviceUrl) )
		{
			if( !Util.isTrustedURl(Long.parseLong(zuid), serviceUrl) ) {
				LOGGER.log(Level.WARNING,"@@@CloseAccount - {0} : Service shared URL is not trustable; URL-{1}",new Object[]{requestId,serviceUrl});
				serviceUrl = null;
			}
		}

		if( !Util.isValid(serviceUrl))
		{
			Service service = Util.SERVICEAPI.getService(serviceName);
			serviceUrl = service.getWebUrl();
		}

		portalObj.put("service_url",serviceUrl);
		String messageToShowToUser = caResp.getCustomMessage();
		portalObj.put("localized_message", IAMEncoder.encodeHTML(messageToShowToUser));
		String message = caResp.getMessage();
		portalObj.put("message", IAMEncoder.encodeHTML(message));
		portalObj.put("custom_action_label", IAMEncoder.encodeHTML(caResp.getActionLabel()));
		portalObj.put("help_link",caResp.getHelpLink());
	}
	
	/**
	 * Nested objects for the key and service are created on first use. A second portal with the
	 * same zid under the same service replaces the earlier one. display_name is looked up once per
	 * service.
	 */
	private static void addAppInfoToUIResponse( JSONObject response , JSONObject portalObj, String key ){

		JSONObject keyJson = CloseAccountInternalUtil.putIfAbsentAndGetJsonObj(response,key);

		String serviceName = portalObj.getString("service_name");
		JSONObject serviceObj = CloseAccountInternalUtil.putIfAbsentAndGetJsonObj(keyJson,serviceName);

		String zid = portalObj.getString("zid");
		serviceObj.put(zid,portalObj);

		if(!serviceObj.has("display_name")) {
			serviceObj.put("display_name",CloseAccountInternalUtil.getDisplayName(serviceName));
		}
	}


	/**
	 * Enqueues the handler again for the stale portals, waits, and then rereads the cache for just
	 * those portals. A cached response replaces the old one only if it was modified after
	 * dispatch, so portals whose handler has not yet answered keep their stale entry. Any failure
	 * is logged and leaves the map as it was.
	 */
	private static void reInitHandlerAndGetLatestResponse(String requestId, String zuid, CloseAccountUtil.AccountCloseType clType, CloseAccountUtil.HandlerType handlerType, List<String> portalsToReinit, Map<String, CAServiceResponse> handlerResponses) {

		try {
			long reInitiatedTime = System.currentTimeMillis();
			
			CloseAccountInternalUtil.Services closeServices = new CloseAccountInternalUtil.Services(portalsToReinit, zuid);
			CloseAccountHandlerDispatcher.enQ(handlerType, zuid, clType, requestId, closeServices.getServiceOrgs(), closeServices.getAppAccounts(), closeServices.getOrgAccounts(), null);

			try {
				// This fixed 3-second pause blocks the calling thread, and an interruption during
				// it is ignored.
				Thread.sleep(3000);
			} catch (Exception e) {
				;
			}
			
			Map<String, String> latestServiceResponses = CloseAccountInternalUtil.getServiceResponseFromCache(handlerType, requestId, portalsToReinit);

			for (String portalId : latestServiceResponses.keySet()) {

				CAServiceResponse caResp = new CAServiceResponse(latestServiceResponses.get(portalId));

				// below check is to make sure we get response after reinit.
				if (caResp.getModifiedTime() > reInitiatedTime) {
					handlerResponses.put(portalId, caResp);
				}
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "CA Exception while reinit and fetch latest handler response", e);
		}
	}
	
}
