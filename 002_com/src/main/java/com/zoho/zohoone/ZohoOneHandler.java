package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents handlers for Applications that has Subscription
 * support (which is other than web site related)
 *
 */
public abstract class ZohoOneHandler implements ZohoOneCommonHandler {

	/**
	 * Handler method to handle application associate call by a parent application
	 * @param params
	 * @param zid
	 * @param jsonArray
	 * @param associateProps
	 * @return will return true to indicate this service as acknowledged the change otherwise false.
	 */
	public boolean associateApplications(ZohoOneURI params, long zid, JSONArray jsonArray,
										 JSONObject associateProps) throws ZohoOneException {
		// Every optional operation here defaults to throwing UNSUPPORTED_OPERATION. Only
		// handleSubscriptionChange is abstract, so a subclass compiles while overriding nothing
		// else. Throwing keeps a false return meaning that the change was received but not
		// acknowledged.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Handler method to handle application disassociate call by a parent application.
	 * @param params
	 * @param zid
	 * @param childServiceId
	 * @param notifyStoreToDisassociate
	 * @param disAssociateProps
	 * @return will return true to indicate this service as acknowledged the change otherwise false.
	 */
	public boolean disassociateApplication(ZohoOneURI params, long zid, long childServiceId,
										   boolean notifyStoreToDisassociate,
										   JSONObject disAssociateProps) throws ZohoOneException {
		// Overriding associateApplications alone leaves disassociation throwing
		// UNSUPPORTED_OPERATION for the same child service.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * This method is used to update the service specific logo for the organization.
	 * @param params
	 * @param zid
	 * @param newLogoUrl
	 * @param logoProps contains org_launch_url,appsServices and logoDomain
	 * <br>org_launch_url - Accounts Launch URL of the organization.
	 * <ul>appsServices - JSONArray of service ids that supports logo.
	 * <li>id - service id
	 * <li>logodomain - Org specific logo domain of the service.
	 * </ul>
	 * 
	 * @return will return true if logo is updated successfully.
	 * @throws ZohoOneException when it got internal exception
	 */
	public boolean updateLogo(ZohoOneURI params, long zid, String newLogoUrl, JSONObject logoProps)
			  throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * This method is used to delete logo for the org.
	 * @param params
	 * @param zid
	 * @param logoProps which contains
	 * <ul>org_launch_url - Accounts Launch URL of the organization.
	 * <li>appsServices - JSONArray of service ids that supports logo.
	 * <li>id - service id of the logo
	 * <li>logodomain - Org specific logo domain of the service.
	 * </ul>
	 * @return
	 * <br>true - if logo is deleted successfully.
	 * <br>false - If logo is not deleted.
	 * @throws ZohoOneException  when it got internal exception
	 */
	public boolean deleteLogo(ZohoOneURI params, long zid, JSONObject logoProps) throws ZohoOneException {
		// A subclass that overrides updateLogo still throws here on delete unless this method is
		// overridden as well.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * This method is used to add action specific properties for the service.
	 * @param params
	 * @param zid
	 * @param actions will be array of action key for which properties has to be fetched.
	 * <br> when action is null, the all actions properties has to be returned.
	 * @param actionProps will have Org and user specific informations like followings
	 * <ul>
	 * <li> userId - ZUID of Current User
	 * <li> portalName - Portal Name
	 * <li> portaId - Portal ID
	 * <li> role - Role of the Logged User
	 * <li> zaaid - AAID of the zuid
	 * <li> adminId - Zuid of the Org Admin or Super Admin
	 * </ul>
	 * @return List of JSON Object which contains following keys.
	 * <ul>
	 * <li> tld
	 * <li> isJumpSupported
	 * <li> actionType
	 * <li> nextServiceActions
	 * <li> locale
	 * <li> cookieDomain
	 * <li> baseURL
	 * <li> scriptURL
	 * <li> gadgetXmlUrl
	 * <li> userGadgetXmlUrl
	 * </ul>
	 * 
	 * @throws ZohoOneException  when it got internal exception
	 */
	public List<JSONObject> getApplicationProperties(ZohoOneURI params, long zid, String[] actions, 
          JSONObject actionProps) throws ZohoOneException {
		// When the service gives no action properties, callers get an exception rather than an
		// empty list. A null actions array is documented to mean all actions.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * This method is used to handle update operation about metaData information of the Application.
	 * @param params
	 * @param zid ZID of the Organization
	 * @param action Name of the Action
	 * @param metaData Info details About the MetaData
	 * <ul>
	 * <li> <strong>index</strong> - indicates the order of the apps in which they should be arranged.<br/>
	 *									The index is compared based on the proportion of service that resides on the both positions (vertical first, horizontal second)<br>
	 * <li><strong>prog</strong>- Progress of the setup task in percentage.<br/> 
	 * <li><strong>status</strong>- JSONObject status related informations.<br/>
	 * 
	 * <em>stats structures:</em>
	 * <table border="1" cellpadding="5" cellspacing="5">
	 * <tr>
	 * <th>Key </th>
	 * <th>Type</th>
	 * <th>Comments</th>
	 * </tr>
	 * <tr>
	 * <td>metadata</td>
	 * <td>object</td>
	 * <td>Upgrade purpose of message appears on the error notification.</td>
	 * </tr>
	 * <tr>
	 * <td>uniqueId</td>
	 * <td>String</td>
	 * <td>Error Unique ID</td>
	 * </tr>
	 * <tr>
	 * <td>helpLink</td>
	 * <td>String</td>
	 * <td> KB Link</td>
	 * </tr>
	 * <tr>
	 * <td>title</td>
	 * <td>String</td>
	 * <td>Title of the Error</td>
	 * </tr>
	 * <tr>
	 * <td>message</td>
	 * <td>String</td>
	 * <td></td>
	 * </tr>
	 * <tr>
	 * <td>redirectUrl</td>
	 * <td>String</td>
	 * <td>Url to redirect to end appropriate page</td>
	 * </tr>
	 * <tr>
	 * <td>resolution</td>
	 * <td>String</td>
	 * <td></td>
	 * </tr>
	 * </table>
	 * </ul>
	 * @param actionProps Additional properties<ul>
	 * <li>portalId - ID of the Zoho One Portal
	 * <li>portalName - Short Name of Zoho One Portal like Training, Sales, crm etc.,
	 * <li>parentGoalID - Goal ID of the Metadata Setup Task
	 */
	public boolean updateApplicationProperties(ZohoOneURI params, long zid, String action, JSONObject metaData,
			 JSONObject actionProps) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean updateApplicationSpecificFields(ZohoOneURI params, long zid, String action,
												   JSONObject applicationSpecificFieldJson, JSONObject actionProps) throws ZohoOneException {
		// This takes the same action and actionProps as updateApplicationProperties, but a
		// separate field JSON. It has the same throwing default.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * This method will be called to update the changes in the Subscription.
	 * 
	 * @param params
	 * @param zid
	 * @param updatedServices
	 * @param actionProps
	 * 
	 * @return will return true to indicate this service as acknowledged the change otherwise false.
	 * @throws ZohoOneException when it got internal exception
	 */
	public abstract boolean handleSubscriptionChange(ZohoOneURI params, long zid, JSONArray updatedServices,
													 JSONObject actionProps) throws ZohoOneException;
	
	/**
	 * This method is used to change organization owner.
	 * @param params
	 * @param zid
	 * @param newOwnerInfo owner related informations.
	 * <br>displayName - Display Name of the user.
	 * <br>email - Email ID of the owner.
	 * <br>id - zuid of the owner.
	 * @param actionProps
	 * 
	 * @return true if the org id moved successfully to new owner.
	 * @throws ZohoOneException  when it got internal exception
	 */
	@Override
	public boolean changeOwner(ZohoOneURI params, long zid, ZohoOneAccountMember newOwnerInfo, 
                               JSONObject actionProps) throws ZohoOneException {
		// This overrides the interface method but still only throws, so every concrete handler
		// must supply its own owner change.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	@Override
	public JSONObject getAccountInfo(ZohoOneURI params,long zid,String action,JSONObject paramsJSON) throws ZohoOneException {
		// Unlike the update methods, the read defaults return null instead of throwing. Callers
		// must null-check to tell an unsupported read from real data.
		return null;
	}

	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI params,long zid,String action, JSONObject paramsJSON, Long[] attributes) throws ZohoOneException {
		return null;
	}

	/**
	 * This overloads the Long[] variant. Passing a bare null as the last argument matches both
	 * overloads, so it needs a cast to compile.
	 */
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI params,long zid,String action,JSONObject paramsJSON, String[] keys) throws ZohoOneException {
		return null;
	}

	@Override
	public boolean updateAccountInfo(ZohoOneURI params,long zid,String action,JSONObject data) throws ZohoOneException {
		// Writes keep the throwing default, so a subclass that overrides only the getters still
		// rejects updates.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	@Override
	public List<JSONObject> updateMembersInfo(ZohoOneURI params, long zid, String action, List<JSONObject> members) throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

    /**
     * This method is used to fetch the integration details which will be used by other left over applications.<br>
     * If those details is not specified, Service should return the complete {@link JSONObject} that contains
     * integration details.
     * @param params
     * @param zid
     * @param detailsType software or team.
     * @param details software or team ids for which the details has to be fetched.
     * @return  {@link JSONObject} that contains integration details.
     * @throws ZohoOneException when it got internal exception
     */
    public JSONObject getIntegrationDetails(ZohoOneURI params, long zid, String detailsType, JSONObject details)
                                            throws ZohoOneException {
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * This method is used to update the software and team informations from other applications.
     * @param params
     * @param zid
     * @param type software | team to update.
     * @param teamsDetails {@link JSONArray}. when type is software, then it send software_deleted_info, catalyst_software_info and
     * catalyst_category_info as the teamsDetails.
     * @param details which contains properties like closeConn, triggerNotification etc.,
     * @return the already associated software or team details.
     * @throws ZohoOneException when it got internal exception
     */
    public JSONArray updateIntegrationDetails(ZohoOneURI params, long zid, String type, JSONArray teamsDetails,
                                              JSONObject details) throws ZohoOneException {
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

	public JSONObject processServiceMessage(ZohoOneURI params, long zid, String action, JSONObject msgJSON) 
			throws ZohoOneException {
		// This has the same arguments and default as handleNotification, which is declared by
		// ZohoOneCommonHandler.
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}
	@Override
	public JSONObject handleNotification(ZohoOneURI params, long zid, String action, JSONObject msgJSON) 
			throws ZohoOneException {
		throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
	}

	public int getServiceOrgType(int accountsOrgType, long zid){
		// By default the service org type equals the accounts org type and zid is ignored. A
		// subclass overrides this to map types per org.
		return accountsOrgType;
	}	
	
	public Map<ZohoOneUtil.Action, List<ZohoOneUtil.Operation>> getUnauthCallActions() throws ZohoOneException {
		// A null map is returned by default, so callers must handle null as well as an empty map.
		return null;
	}
	
	public Class<? extends ZOIntegrationHandler> getIntegrationHandlerClass(){
		// This defaults to null, so the returned class has to be checked before it is
		// instantiated.
		return null;
	}
	
	public Class<? extends ZOClientPortalHandler> getClientPortalHandlerClass(){
		// This defaults to null like the integration handler class, so callers check it before
		// instantiating.
		return null;
	}
	
	@Override
	public long getBundleID(long zid) {
		// The same -1 is returned for every zid, so callers should compare against -1 before using
		// the value as an ID.
		return -1L;
	}
	
	public boolean syncUsersInfo(ZohoOneURI params, long zid, JSONArray users) {
		// This method and enableBundleIntegration report false instead of throwing. An unsupported
		// sync therefore looks the same as one that did not succeed.
		return false;
	}
	
	public JSONObject getServiceDetails(ZohoOneURI params, String action, JSONObject customDetails) throws ZohoOneException{
		// There is no zid here, and the null default applies to every action and custom detail.
		return null;
	}
	
	public boolean enableBundleIntegration(ZohoOneURI params, long zid, JSONObject userApplicationProps) 
			throws ZohoOneException {
		return false;
	}
}
