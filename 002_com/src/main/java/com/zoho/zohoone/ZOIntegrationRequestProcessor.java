/*
 * Routes integration and widget requests for an organization to a ZOIntegrationHandler.
 * processZohoOneRequest first decides whether non-admin users may proceed, checks access through
 * ZohoOneUtil.isUserAllowed when auth is required, and for actions that target one existing
 * integration reads integrated_id from the data object and confirms that integration is enabled.
 * It then switches on the action to a handler method, each of which picks a handler call by
 * operation and throws UNSUPPORTED_OPERATION for any operation it does not handle. Widget reads
 * fan out over a list of widget requests and gather per-widget results, folding failures into the
 * JSON rather than throwing.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.ActionRule;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Module;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZOIntegrationRequestProcessor {

	private static final Logger LOGGER = Logger.getLogger(ZOIntegrationRequestProcessor.class.getName());
	
	/**
	 * Returns whatever the chosen handler method returns, which may be null; every field used by
	 * the dispatch is read from the object under the data key of jsonData.
	 */
	public static Object processZohoOneRequest(ZohoOneURI uri, ZOIntegrationHandler zoIntegHandler, ZohoOneHandler zoHandler, HttpServletRequest request, HttpServletResponse response, long zid, int orgType, ActionRule rule, Action action, Operation operation, JSONObject jsonData, boolean isAuthRequired) throws Exception {
		JSONObject data = jsonData.optJSONObject("data");
		ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		// Widget actions let non-admins through by default; the branches below widen this for two
		// info actions and for service details.
		boolean isAllowNonAdmin = action.isWidget();
		
		if (action == Action.INTEGRATION_INFO) {
			// For INTEGRATION_INFO only the two actions listed below are open to non-admins; any
			// other or blank action string leaves the flag false.
			String customAction = data.optString("action");
			isAllowNonAdmin = IAMUtil.isValid(customAction) && ( customAction.equals("mdm.install.app") || customAction.equals("mdm.fetch.app.catalog"));
		}else if(action == Action.INTEGRATION_SERVICE_DETAILS){
			isAllowNonAdmin = true;
		}

		// When isAuthRequired is false the access check is skipped entirely, so the non-admin flag
		// set above has no effect.
		if(isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, zoIntegHandler, null, currentZOOrg, Module.INTEGHANDLER, orgType, zid, isAllowNonAdmin, false, true)) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.FORBIDDEN);
		}

		boolean isIntegIdRequired = isIntegrationIdRequired(action, operation);
		// For actions that need no integration id, integratedId stays null and is still passed on,
		// e.g. to handleIntegration on CREATE, where it is unused.
		String integratedId = isIntegIdRequired ? data.optString("integrated_id") : null;
		// An id that the handler reports as not enabled is rejected as bad request data before any
		// action runs.
		if (isIntegIdRequired && !zoIntegHandler.isIntegrationEnabled(uri,zid, integratedId, null)) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		Object responseData = null;
		
		switch (action) {
			case INTEGRATION:
				responseData = handleIntegration(uri,zoIntegHandler, zid, integratedId, data, operation);
				break;
			case INTEGRATION_INFO:
				responseData = handleIntegrationInfo(uri,zoIntegHandler, zid, integratedId, data, operation);
				break;
			case EXISTING_INTEGRATION_DETAILS:
				responseData = handleExistingIntegrationDetails(uri, zoIntegHandler, zid, data, operation);
				break;
			case INTEGRATION_STATUS:
				responseData = handleIntegrationStatus(uri,zoIntegHandler, zid, integratedId, data, operation);
				break;
			case INTEGRATION_SERVICE_DETAILS:
				responseData = handleIntegrationServiceDetails(uri,zoIntegHandler, data, operation);
				break;
			case INTEGRATION_SETTING:
				responseData = handleIntegrationSettings(uri, zoIntegHandler, zid, data, operation);
				break;	
			case WIDGET:
				responseData = handleWidgetRequest(zoIntegHandler, request, zid, data, operation);
				break;	
			default:
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		return responseData;
	}
	
	
	/**
	 * True for deleting an integration and for every INTEGRATION_INFO or INTEGRATION_STATUS call;
	 * e.g. INTEGRATION with CREATE gives false, so creation skips the id check.
	 */
	public static boolean isIntegrationIdRequired(Action action, Operation operation) throws ZohoOneException{
		return (action == Action.INTEGRATION && operation == Operation.DELETE) || action == Action.INTEGRATION_INFO || action == Action.INTEGRATION_STATUS;
	}
	
	public static JSONObject handleIntegration(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler, long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException {		
		if (operation == Operation.CREATE) {
			return zoIntegHandler.createIntegration(zohoOneURI,zid, data.optJSONObject("integration_data"));
		} else if (operation == Operation.DELETE){
			return zoIntegHandler.deleteIntegration(zohoOneURI,zid, integratedId, data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
	
	/**
	 * Only READ does any work; any other operation, a null or empty data object, or data without a
	 * widgets key gives null rather than an error.
	 */
	public static JSONArray handleWidgetRequest(ZOIntegrationHandler zoIntegHandler, HttpServletRequest request, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		ZohoOneUser zoUser = ZohoOneUtil.getCurrentZohoOneUser();
		if (operation == Operation.READ) {
			JSONArray widgetsDataArr = null;
			if(data != null && data.length() >= 1 && data.has("widgets")) {
				JSONArray widgetRequestArr = data.optJSONArray("widgets");
				JSONObject paramsJSON = data.optJSONObject("params");
				// A non-empty widgets array is handled item by item; anything else under widgets
				// is read as a single widget request object.
				if(widgetRequestArr != null && widgetRequestArr.length()>0) {
					for (int i=0; i<widgetRequestArr.length(); i++) {
						JSONObject widgetsRequestJson = widgetRequestArr.optJSONObject(i);
						JSONObject widgetsDataJSON = getWidgetInfo(zoIntegHandler, zoUser, request, zid, widgetsRequestJson, paramsJSON);
						// Widgets whose lookup returns null are dropped, so with three requests
						// where one yields null the result holds two entries, and if all yield
						// null the method returns null, not an empty array.
						if(widgetsDataJSON != null) {
							if (widgetsDataArr == null) {
								widgetsDataArr = new JSONArray();	//Created only once at least one widget returned data
							}
							widgetsDataArr.put(widgetsDataJSON);
						}
					}
				} else {
					JSONObject widgetsInfoJSON = data.optJSONObject("widgets");
					JSONObject widgetDataJSON = getWidgetInfo(zoIntegHandler, zoUser, request, zid, widgetsInfoJSON, paramsJSON);
					if(widgetDataJSON == null) {
						return null;
					}
					widgetsDataArr = new JSONArray();
					widgetsDataArr.put(widgetDataJSON);
				}
				return widgetsDataArr;
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * On success the result maps widget_action to the widget's JSON with result true; on any
	 * exception it logs and returns a flat object with result false and error_code, plus
	 * error_message and custom_error_code when set, so one failing widget does not abort the rest.
	 */
	public static JSONObject getWidgetInfo(ZOIntegrationHandler zoIntegHandler, ZohoOneUser zoUser, HttpServletRequest request, long zid, JSONObject widgetsInfoJSON, JSONObject params) throws ZohoOneException {
		String widgetAction = widgetsInfoJSON.optString("widget_action");
		// The URI is built from this widget's own action and type, so each widget is resolved
		// against its own values rather than the request's URI.
		ZohoOneURI uri = new ZohoOneURI(request, widgetAction, widgetsInfoJSON.optString("widget_type"));
		
		JSONObject widgetsJSON = new JSONObject();
		Widget widget = null;
		try {
			widget = zoIntegHandler.getWidgetInfo(uri, zoUser, zid, params);
			// Returning null here is what makes handleWidgetRequest leave this widget out of its
			// result.
			if(!IAMUtil.isValid(widget)) {
				return null;
			}
			JSONObject finalJson = widget.toJSONObject(uri);
			finalJson.putOpt("result", true);
			widgetsJSON.putOpt(widgetAction, finalJson);
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			widgetsJSON.putOpt("result", false);
			if(e instanceof ZohoOneException) {
				ZohoOneException zex = (ZohoOneException) e;
				widgetsJSON.putOpt("error_code", zex.getErrorCode().name());
				if(zex.getErrorMessage()!=null) {
					widgetsJSON.putOpt("error_message", zex.getErrorMessage());
				}
				if(zex.getCustomErrorCode() != null) {
					widgetsJSON.putOpt("custom_error_code", zex.getCustomErrorCode());
				}
			} else {
				widgetsJSON.putOpt("error_code",ErrorCode.UNKNOWN_ERROR.name());
			}
		}
		return widgetsJSON;
	}
	
	/**
	 * READ with an empty data object returns null without calling the handler; CREATE passes
	 * action, action_id, integration_info and params to the update call.
	 */
	public static JSONObject handleIntegrationInfo(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler, long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation == Operation.READ) {
			if(data.length() >= 1) {
				return zoIntegHandler.getIntegrationInfo(zohoOneURI,zid, integratedId, data.optString("action"), data.optJSONObject("params"));
			} else {
				return null;
			}
		} else if(operation == Operation.CREATE){
			return zoIntegHandler.updateIntegrationInfo(zohoOneURI,zid, integratedId, data.optString("action"), data.optString("action_id"), data.optJSONObject("integration_info"), data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}

	public static JSONObject handleExistingIntegrationDetails(ZohoOneURI zohoOneURI,ZOIntegrationHandler zoIntegHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation == Operation.READ) {
			return zoIntegHandler.getExistingIntegratedDetails(zohoOneURI,zid, data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
	
	/**
	 * UPDATE enables and DELETE disables the integration, both through changeIntegrationStatus
	 * with the boolean set accordingly.
	 */
	public static JSONObject handleIntegrationStatus(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler, long zid, String integratedId, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation == Operation.UPDATE) {		
			return integHandler.changeIntegrationStatus(zohoOneURI,zid, integratedId, true, data.optJSONObject("params"));
		}else if (operation == Operation.DELETE) {			
			return integHandler.changeIntegrationStatus(zohoOneURI,zid, integratedId, false, data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
	
	public static JSONObject handleIntegrationServiceDetails(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation == Operation.READ) {
			return integHandler.getServiceDetails(zohoOneURI,data.optString("action"), data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
	
	public static JSONObject handleIntegrationSettings(ZohoOneURI zohoOneURI,ZOIntegrationHandler integHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if (operation == Operation.READ) {			
			return integHandler.getIntegConfiguration(zohoOneURI, zid, data.optJSONObject("params"));
		} else if (operation == Operation.CREATE) {
			// The configuration is read from the integ_confuration key exactly as spelled, so
			// clients must send that key for the update to receive data.
			return integHandler.updateIntegConfiguration(zohoOneURI, zid, data.optJSONObject("integ_confuration"), data.optJSONObject("params"));
		} else {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
	}
}
