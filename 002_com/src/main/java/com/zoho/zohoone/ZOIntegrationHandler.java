package com.zoho.zohoone;

import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneUser;

import org.json.JSONObject;

/**
 * The contract a service implements for integration calls. Here org ids are long zuid values,
 * while ZODIntegrationAPI passes zid as a String. Every method is abstract except
 * updateIntegConfiguration and getIntegConfiguration. Those two throw UNSUPPORTED_OPERATION unless
 * a subclass overrides them, so callers must expect that error from services that do not support
 * configuration.
 */
public abstract class ZOIntegrationHandler{
	/**
	 * Method to create an integration between two ZOD apps.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID fo the org.
	 * @param resourceJSON ResourceJSON.
	 * @return Returns integ Id on successful integration. <br>
	 */
	public abstract JSONObject createIntegration(ZohoOneURI zohoOneURI,long zuid,JSONObject resourceJSON)throws ZohoOneException;

	/**
	 * Method to delete the integration between two ZOD apps.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID fo the org.
	 * @param integId Integ Id.
	 * @param params Additional Parameters
	 * @return Returns status of the operation. <br>
	 */
	public abstract JSONObject deleteIntegration(ZohoOneURI zohoOneURI,long zuid, String integId, JSONObject params) throws ZohoOneException;

	/**
	 * Method to change the integration status.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID fo the org.
	 * @param integId Integ Id.
	 * @param isActive status of integration.
	 * @param params Additional Parameters
	 * @return Returns status of the operation. <br>
	 */
	public abstract JSONObject changeIntegrationStatus(ZohoOneURI zohoOneURI,long zuid, String integId, boolean isActive, JSONObject params) throws ZohoOneException;

	/**
	 * Method to get the ZOD App details.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param serviceName Service name of the ZOD App for which the details have to be fetched.
	 * @param params Additional Parameters
	 * @return Returns JSON containing the details.
	 */
	public abstract JSONObject getServiceDetails(ZohoOneURI zohoOneURI, String serviceName,JSONObject params) throws ZohoOneException;

	/**
	 * Method to get the integrated info. For eg:- email address of the user in the service app.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the org.
	 * @param integId Integ Id.
	 * @param infoName Name of the info for which the details have to be fetched.
	 * @param params Additional Parameters
	 * @return Returns user details as JSON.
	 */
	public abstract JSONObject getIntegrationInfo(ZohoOneURI zohoOneURI,long zuid,String integId, String infoName, JSONObject params) throws ZohoOneException;

	/**
	 * Method to update the info in the integrated ZOD service. For eg:- Updating the email address of ZOHO One user in the service app.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the org.
	 * @param integId Integ Id.
	 * @param infoName Name of the info for which the details have to be updated.
	 * @param infoValue Updated value of the info.
	 * @param resourceJSON ResourceJson containing the info for which the details have to be updated.
	 * @param params Additional Parameters
	 * @return Returns the result of the update as JSON.
	 */
	public abstract JSONObject updateIntegrationInfo(ZohoOneURI zohoOneURI,long zuid, String integId, String infoName, String infoValue, JSONObject resourceJSON, JSONObject params) throws ZohoOneException;

	/**
	 * Method to find the list of already integrated orgs for a particular org.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the org.
	 * @param params Additional Parameters
	 * @return Returns the list of integrated orgs and their details.
	 */
	public abstract JSONObject getExistingIntegratedDetails(ZohoOneURI zohoOneURI,long zuid,JSONObject params) throws ZohoOneException;

	/**
	 * Method to check if the integration is enabled in the particular org.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the Parent org.
	 * @param targetZid ZID of the Child Org
	 * @param params Additional Parameters
	 * @return Returns true if the integration is enabled, else it returns false.
	 */
	public abstract boolean isIntegrationEnabled(ZohoOneURI zohoOneURI,long zuid,String targetZid,JSONObject params) throws ZohoOneException;

	/**
	 * Method to update the configuration of the specified integration.
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the parent Org.
	 * @param resourceJSON Configuration details to be updated as JSON.
	 * @param params Additional Parameters
	 * @return Returns the result of the update as JSON.
	 */
	public JSONObject updateIntegConfiguration(ZohoOneURI zohoOneURI,long zuid, JSONObject resourceJSON,JSONObject params) throws ZohoOneException {
		// Default for services without integration configuration. Override this to support
		// updates.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Method to get the configuration of the Integration
	 * @param zohoOneURI ZohoOneURI object.
	 * @param zuid ZUID of the org.
	 * @param params Additional Parameters
	 * @return Returns the configuration details as JSON.
	 */
	public JSONObject getIntegConfiguration(ZohoOneURI zohoOneURI,long zuid,JSONObject params) throws ZohoOneException {
		// Default for services without integration configuration. Override this to support reads.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	
	/**
	 * integId is a long here, while the other integration methods take it as a String.
	 */
	public abstract boolean isAllowedIntegrationModule(long zuid,long integId) throws ZohoOneException;

	/**
	 * Has no default, so every service must supply a widget for the given user and org.
	 */
	public abstract Widget getWidgetInfo(ZohoOneURI zohoOneURI, ZohoOneUser user, long zuid,JSONObject resourceJson)throws ZohoOneException;
}
