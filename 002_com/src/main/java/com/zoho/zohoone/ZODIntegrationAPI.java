package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
*This class contains ZOD related methods, which are specific to Integration.
*/
public class ZODIntegrationAPI {

	private static final Logger LOGGER = Logger.getLogger(ZODIntegrationAPI.class.getName());

	
	/**
	 * Method to create an integration between two ZOD apps.
	 * @param zohoOneOrg ZohoOneOrg object.
	 * @param appName App name of an integrated ZOD App.
	 * @param zid ZUID of the org.
	 * @param resourceJson Resource JSON.
	 * @param params Additional Parameters
	 * @return Returns true / false.
	 * @throws ZohoOneException 
	 */
	public static boolean createIntegration(ZohoOneOrg zohoOneOrg,String appName, String zid, JSONObject resourceJson, JSONObject params)throws ZohoOneException {
		// resourceJson is passed as given. A null value is rejected in sendIntegNotification with
		// INVALID_REQUST_DATA.
		return sendIntegNotification(zohoOneOrg,appName, zid, "service.integration.create", resourceJson, params);
	}
	
	/**
	 * Method to change the integration status.
	 * @param zohoOneOrg ZohoOneOrg object.
	 * @param appName App name of an integrated ZOD App.
	 * @param zid ZUID of the org.
	 * @param integId Integ Id.
	 * @param isActive Active status of an integration.
	 * @param params Additional Parameters
	 * @return Returns true / false.
	 * @throws ZohoOneException 
	 */
	public static boolean changeIntegrationStatus(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, boolean isActive, JSONObject params) throws ZohoOneException {
		// This check runs before the org and zid checks, so a null integId yields
		// INVALID_REQUST_DATA even when zohoOneOrg is also null.
		if(integId == null){
			LOGGER.log(Level.WARNING, "Integ Id is null. Please send valid Integ Id.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		JSONObject resourceJson = new JSONObject();
		resourceJson.putOpt("integ_id", integId);
		resourceJson.putOpt("is_active", isActive);
		return sendIntegNotification(zohoOneOrg,appName, zid, "service.integration.change.status", resourceJson, params);
	}
	
	/**
	 * Method to delete the integration between two ZOD apps.
	 * @param zohoOneOrg ZohoOneOrg object.
	 * @param appName App name of an integrated ZOD App.
	 * @param zid ZUID of the org.
	 * @param integId Integ Id.
	 * @param params Additional Parameters
	 * @return Returns true / false.
	 * @throws ZohoOneException 
	 */
	public static boolean deleteIntegration(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject params) throws ZohoOneException {
		if(integId == null){
			LOGGER.log(Level.WARNING, "Integ Id is null. Please send valid Integ Id.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		JSONObject resourceJson = new JSONObject();
		resourceJson.putOpt("integ_id", integId);
		return sendIntegNotification(zohoOneOrg,appName, zid, "service.integration.delete", resourceJson, params);
	}
	
	/**
	 * Method to update the integrated details.
	 * @param zohoOneOrg ZohoOneOrg object.
	 * @param appName App name of an integrated ZOD App.
	 * @param zid ZUID of the org.
	 * @param integId Integ Id.
	 * @param resourceJson ResourceJSON containing the updates.
	 * @param params Additional Parameters
	 * @return Returns true / false.
	 * @throws ZohoOneException 
	 */
	public static boolean updateIntegrationDetails(ZohoOneOrg zohoOneOrg,String appName, String zid, String integId, JSONObject resourceJson, JSONObject params) throws ZohoOneException {
		return sendIntegNotification(zohoOneOrg,appName, zid, "service.integration.update", resourceJson, params);
	}
	
	/**
	 * A null org gives UNSUPPORTED_OPERATION. A null resourceJson, zid or appName gives
	 * INVALID_REQUST_DATA. Both are thrown before any request is made. A ZohoOneException from the
	 * call is rethrown unchanged, and any other exception is wrapped as UNKNOWN_ERROR.
	 */
	private static boolean sendIntegNotification(ZohoOneOrg zohoOneOrg,String appName,String zid,String actionName,JSONObject resourceJson,JSONObject params)throws ZohoOneException {
		if(zohoOneOrg == null) {
			LOGGER.log(Level.WARNING, "ZohoOneOrg object is null. Please send valid ZohoOneOrg object.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(resourceJson == null || zid == null || appName == null) {
			LOGGER.log(Level.WARNING, "Resource JSON or ZID or App Name is null. Resource JSON : {0}, ZID : {1}, App Name : {2}", new Object[]{resourceJson,zid,appName});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		try{
			String zohoOneAPIBaseURL=ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
			String actionURL=zohoOneAPIBaseURL+"/serviceinteg/orgs/"+zohoOneOrg.getBundleId()+"/integnotification";
			
			// The caller's params object itself receives the four keys below. It is not a copy.
			JSONObject dataJson = params;
			if(dataJson == null) {
				dataJson = new JSONObject();
			}
			// These keys overwrite any same-named keys the caller put in params.
			dataJson.putOpt("action", actionName);
			dataJson.putOpt("zaaid", zid);
			dataJson.putOpt("resource_object", resourceJson);
			dataJson.putOpt("app_name", appName);
			// Wrapped one level deeper, for example
			// {"integnotification":{"action":"service.integration.delete","zaaid":"1","resource_object":{...},"app_name":"x",
			// ...}}.
			dataJson=new JSONObject().put("integnotification",dataJson);
			return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, true);
		}catch (ZohoOneException ex) {
			throw ex;
		}catch(Exception ex){
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR,ex);
		}
	}
}
