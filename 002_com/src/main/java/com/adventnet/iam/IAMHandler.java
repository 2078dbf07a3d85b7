package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CloseAccountUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hooks a service plugs in for user, group and org changes and for account closing. The abstract
 * methods must be implemented. The close-flow methods have defaults: most report
 * ERROR_NOT_IMPLEMENTED, and preCloseAccountCheck reports that the account can close.
 */
public abstract class IAMHandler
{
    /**
     * <p>Peforms the user handling. Edits the user details in data centers or any other action as per requirement.</>
     *
     * @param userObj,the user object which contains the user information.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void handleUser(User userObj, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>Peforms the group handling. Edits the group details in data centers or any other action as per requirement.</>
     *
     * @param grpObj,the group object which contains the group information.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void handleGroup(Group grpObj, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>Peforms the organization handling. Edits the organization details in data centers or any other action as per requirement.</>
     *
     * @param org,the org object which contains the organization information.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void handleOrg(Org org, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    //terminate scenarios
    /**
     * <p>Peforms the user handling. deletes the user in data centers or any other action as per requirement.</>
     *
     * @param userId,the userId of the user that needs to be deleted in other data centers.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void deleteUser(long userId, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>Peforms the group handling. deletes the group in data centers or any other action as per requirement.</>
     *
     * @param groupId,the groupId of the group that needs to be deleted in other data centers.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void deleteGroup(long groupId, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>Peforms the org handling. deletes the org in data centers or any other action as per requirement.</>
     *
     * @param orgId,the orgId of the org that needs to be deleted in other data centers.
     * @param req, the HttpServletRequest which contains the source description of the modification taking place.
     * @param res, the HttpServletResponse.
     * @throws IAMException if any conditions are not satisfied during handling.
     */
    public abstract void deleteOrg(long orgId, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>Implement this method to customize service org selection for login and its order.</p>
     * @param request
     * @param serviceOrgs
     * @param zuid
     * @return current_org
     * @throws IAMException
     */
    public abstract String getCurrentServiceOrg(HttpServletRequest request, ServiceOrg serviceOrgs[],String zuid) throws IAMException;
    
    public JSONObject  getOrgCreationInfo(String zsoid, String zuid) throws IAMException
    {
    	// The default returns null, so callers must accept a null result.
    	return null;
    }

    @Deprecated
    public JSONArray getAvailableOrgs(String serviceName, String zuid, JSONArray orgsPossible) throws IAMException
    {
        // Deprecated. It throws unless a subclass overrides it.
        throw new IAMException("need to implement");
    }

    @Deprecated
    public void handleTokenStatus(String handShakeId, boolean isActivated, String orgId) throws IAMException
    {
    }

    /**
     * <p>Pre-close actions can be implemented here. for eg. Need to notify all members of organization</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @param props,this is used to pass the necessary parameters for the particular Pre-closed action.
     * @throws IAMException 
     */
    public abstract void handlePreCloseAction(String requestID,String zsoidOrZaaid,Properties props) throws IAMException;
    
    /**
     * <p>delete the given app account</p>
     * @param appAccountId
     * @param req
     * @param res
     * @throws IAMException 
     */
    public abstract void deleteAppAccount(String appAccountId, HttpServletRequest req, HttpServletResponse res) throws IAMException;

    /**
     * <p>add the user to logged in consumer</p>
     * @param zuid
     * @param responseJSON
     * @throws IAMException 
     */
    public abstract void handleUserInParentAccount(String zuid,JSONObject responseJSON) throws IAMException;

    /**
     * <p>update the zoid of the user</p>
     * @param zuid
     * @param zoid
     * @throws IAMException
     */
    public abstract boolean updateZOID(String zuid, String zoid) throws IAMException;

    public abstract JSONObject getOrgInformation(JSONObject reqJSON) throws IAMException;
    
    
    /**
     * 
     * <p>called before downgrading/restricting user's permission levels.</p>
     * <p>Returns the service or app account admins who would be closed as critical users, if any.</p>
     * 
     * @param requestID
     * @param zsoidOrZaaid
     * @param closeType
     * @param zuid
     * @throws IAMException
     */
    public JSONObject preCloseMembersCheck(String requestID, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType, String zuid) throws IAMException
    {
    	JSONObject result=null;
    	IAMProxy proxy = IAMProxy._getIAMInstance();
		// An unknown zuid stops the check with U101 before any admin lookup is made.
		User user = proxy.getUserAPI().getUserFromZUID(zuid);
		if (user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		int parentServiceOrgType = -1;
		List<Long> serviceAdmins = null;
		boolean hasOtherUsers = false;
		// Admins come from the service org when that mode is enabled, otherwise from the app
		// account. Only the service-org path computes hasOtherUsers. In app-account mode it stays
		// false, so the critical check always runs when admins are found.
		if(proxy.isServiceOrgEnabled())
		{
			parentServiceOrgType = proxy.getServiceOrgType();
			serviceAdmins = CloseAccountUtil.getServiceOrgAdmins(parentServiceOrgType,zsoidOrZaaid);
			hasOtherUsers = CloseAccountUtil.hasOtherOrgUsersPresent(serviceAdmins, user.getZoid());
		}
		else
		{
			parentServiceOrgType = proxy.getAppAccountType();
			serviceAdmins = CloseAccountUtil.getAppAccountAdmins(parentServiceOrgType,zsoidOrZaaid);
		}
		// With no admin list, or when other org users remain, the method falls through to the
		// no-critical-user response.
		if(serviceAdmins!=null && !hasOtherUsers)
		{
			List<String> criticalUsers = null;
			// The comparison is exact and case-sensitive. Any other ZID type is treated as a
			// single-user close.
			if (closeType.getZIDType().equals("org"))
			{
				criticalUsers = CloseAccountUtil.getUsersToBeClosedInOrg(zuid,serviceAdmins);	
			}
			else
			{
				// zuid must parse as a long here, or Long.valueOf throws NumberFormatException. It
				// is boxed so that contains compares by value against the Long admin ids. The
				// String itself would never match.
				if (serviceAdmins.contains(Long.valueOf(zuid)))
				{
					criticalUsers =new ArrayList<String>();
					criticalUsers.add(zuid);
				}
			}
			// Only null means "none". A non-null list, even an empty one, produces the
			// critical-users response.
			if (criticalUsers != null)
			{
				result = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.PRE_CHECK_MEMBERS_CRITICAL_USERS);
				JSONObject criticalUsersJson = new JSONObject();
				CloseAccountUtil.addUsersInJson(criticalUsersJson, criticalUsers, CloseAccountUtil.StatusCode.CRITICAL_USER_ADMIN, null);
				result.put("critical_users", criticalUsersJson);
				return result;
			}
		}
		// Reached when no critical users were identified on any branch.
		result = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.PRE_CHECK_MEMBERS_NO_CRITICAL_USER);
		return result;
    }

    /**
     * <p>Check for preclosing of account<p>
     * 
     * @param requestID
     * @param zsoidOrZaaid
     * @return responseJSON
     * @throws IAMException 
     */
    public JSONObject preCloseAccountCheck(String requestID, String zsoidOrZaaid) throws IAMException
    {
        // The default allows every account to close. Override it to block closing.
        JSONObject responseJSON = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.PRE_CHECK_ACC_CAN_CLOSE);
        return responseJSON;
    }

    /**
     * <p>called before members are closed; does nothing by default</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @param closeType
     * @param zuid
     * @throws IAMException
     */
    public void handlePreCloseMembers(String requestID, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType,String zuid) throws IAMException
    {
    }
    /**
     * <p>called when user accounts are closing</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @param closeType
     * @param zuid
     * @return responseJSON
     * @throws IAMException 
     */
    public JSONObject closeMembers(String requestID, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType,String zuid) throws IAMException
    {
        // Reports not-implemented in the response instead of throwing, so callers must check the
        // status code.
        JSONObject responseJSON = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.ERROR_NOT_IMPLEMENTED);
        return responseJSON;
    }

    /**
     * <p>closes the given account</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @return responseJSON
     * @throws IAMException 
     */
    public JSONObject closeAccount(String requestID, String zsoidOrZaaid) throws IAMException
    {
        JSONObject responseJSON = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.ERROR_NOT_IMPLEMENTED);
        return responseJSON;
    }

    /**
     * <p>deletes the members removed from the account</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @return responseJSON
     */
    public JSONObject deleteMembers(String requestID, String zsoidOrZaaid) throws IAMException
    {
        JSONObject responseJSON = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.ERROR_NOT_IMPLEMENTED);
        return responseJSON;
    }

    /**
     * <p>deletes the given accounts completely</p>
     * @param requestID
     * @param zsoidOrZaaid
     * @return responseJSON
     */
    public JSONObject deleteAccount(String requestID, JSONArray zsoidOrZaaid) throws IAMException
    {
        JSONObject responseJSON = CloseAccountUtil.constructResponseJSON(CloseAccountUtil.StatusCode.ERROR_NOT_IMPLEMENTED);
        return responseJSON;
    }
	
	/**
	 * This method is called during SAML account signup to check if the user is allowed to get signed up.
	 * @param zaid
	 * @param zaaid
	 * @param emailId
	 * @param authDomain
	 * */
	
	public JSONObject handlePreSAMLAccountCreation(String zaid, String zaaid, String emailId, String authDomain)
	{
		// The default returns null. The caller decides what a null result means for signup.
		return null;
	}
	
	/**
	 * This method is called after successful SAML account creation.
	 * 
	 * @param zaid
	 * @param zaaid
	 * @param zuid
	 * @param jitAttr
	 * */
	
	public JSONObject handlePostSAMLAccountCreation(String zaid, String zaaid, String zuid, JSONObject jitAttr){	
		return null;
	}


    public ReauthRule getReauthRule(HttpServletRequest request, User user) {
        // Ignores the request and user and builds the same rule from the password cookie token
        // validity setting.
        return new ReauthRule(AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue(),false,null);
    }
}
