package com.adventnet.iam.api;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Internal org operations on top of OrgAPI. The AccessControlMetaData annotations (orgusercustom,
 * orgmembercustom, orgadmincustom, skipaccesscheck) set the access rule per method. Several
 * overloads here carry no such annotation while a sibling does, so check the annotation when
 * choosing an overload.
 */
public interface OrgInternalAPI extends OrgAPI
{
	
	public boolean activateOrgUsers(long orgid, boolean block) throws IAMException; 
	
	/**
	 * This method is used internally for updating the status of the user's invitation
	 */
	@AccessControlMetaData.orgusercustom
	public void acceptInvitation(long orgid, String serviceid) throws IAMException;
	
	/**
	 * This method is used internally for updating the status of the user's invitation
	 */
	@AccessControlMetaData.orgusercustom
	public void rejectInvitation(long orgid,String serviceid) throws IAMException;
	
	/**
	 * This method is used internally for updating the status of the user's invitation
	 */
	@AccessControlMetaData.orgusercustom
	public void changeInvitationStatus(long orgid, String serviceid, int status) throws IAMException;
	
	/**
	 * This method is used to fetch the users of the organization
	 */
	@AccessControlMetaData.orgmembercustom
	@VOIterator.UseVOIterator(type="method",name="com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
	public Collection<User> getOrgUsers(long orgid) throws IAMException;
	
	/**
	 * This method is used to fetch the users of the organization of the given type
	 */
	@AccessControlMetaData.orgmembercustom
	@VOIterator.UseVOIterator(type="method",name="com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
	public Collection<User> getOrgUsers(long orgid, int type) throws IAMException;
	
	/**
	 * asc picks the sort direction by name. There is no start or count, so the whole user list
	 * comes back in one call.
	 */
	@AccessControlMetaData.orgmembercustom
	public Collection<User> getOrgUsersByName(long orgid, boolean asc) throws IAMException;
	
	/**
	 * Same as getOrgUsersByName, but sorted by email.
	 */
	@AccessControlMetaData.orgmembercustom
	public Collection<User> getOrgUsersByEmail(long orgid, boolean asc) throws IAMException;
	
	/**
	 * Paged form that takes start and count, filtered by type. Unlike getOrgUsers, it has no
	 * access-control annotation.
	 */
	public Collection<User> internalGetOrgUsers(long orgid, int start, int count, int type) throws IAMException;
	
	/**
	 * This method is used internally for gettting the user's invitation
	 */
	@AccessControlMetaData.orgusercustom(args={2,1})
	public OrgInvitation getUserInvitation(long orgid, long zuid) throws IAMException;
	
	/**
	 * Exempt from the access check the other lookups declare, so it can be called without passing
	 * one.
	 */
	@AccessControlMetaData.skipaccesscheck
	public boolean isAdminUser(long orgid, long zuid)throws IAMException; 
	
	public List<IPRange> getAllowedIPsForOrgRole(long orgId, int orgRole) throws IAMException; 
	
	/**
	 * updateOrgSAMLAuth overloads take long runs of positional Strings and booleans. Two Strings
	 * or two booleans swapped will compile, so match the exact overload. This one has no
	 * certificate or serviceId.
	 */
	public boolean  updateOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL,boolean enableSelfSignup,boolean enableSAMLDomain,boolean isDomainVerfValue,String dcCode) throws IAMException;
	
	/**
	 * Adds certificate (after logOutRedirectURL) and serviceId (before dcCode) to the previous
	 * form.
	 */
	public boolean  updateOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL,String certificate,boolean enableSelfSignup,boolean enableSAMLDomain,boolean isDomainVerfValue,String serviceId,String dcCode) throws IAMException;
	
	/**
	 * Same as the previous form, plus a trailing metaObj JSON.
	 */
	public boolean  updateOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL,String certificate,boolean enableSelfSignup,boolean enableSAMLDomain,boolean isDomainVerfValue,String serviceId,String dcCode,JSONObject metaObj) throws IAMException;
	
	/**
	 * A different layout: authFlow, authProtocol and IdP settings replace the login and logout
	 * URLs, and the three JSON objects come last.
	 */
	public boolean  updateOrgSAMLAuth(long orgid, String domainNames,String authFlow,int authProtocol,String serviceId,int idpLoginURLType, int idpAuthChallenge, String certificate,boolean enableSelfSignup,boolean enableSAMLDomain,boolean isDomainVerfValue,boolean policy,boolean mandatoryMFA,String scopesList,String dcCode,JSONObject idpInitConfigObj,JSONObject signAlgoObj,JSONObject encAlgoObj) throws IAMException;
	
	public AccountsProto.Account.AuthDomain.Saml getSaml(String domainNames,String dcCode) throws IAMException;
	public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String domainNames,String dcCode) throws IAMException;
	
	/**
	 * This method allows the Admin user to delete the In-Active domain
	 * 
	 * @param domainName
	 * 		Domain specification
	 * 
	 * @return
	 * 		true
	 * 
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgadmincustom(args={7})
	public boolean deleteOrgDomain(String domainName) throws IAMException;
	
	/**
	 * Takes orgId explicitly and, unlike the single-argument form, carries no orgadmincustom
	 * annotation.
	 */
	public boolean deleteOrgDomain(long orgId, String domainName) throws IAMException;
	
	/**
	 * This method is used to a update the organization status
	 * 
	 * @param orgid
	 * 		Organization identifier
	 * @param status
	 * 		IAM defined Organization status
	 * @return
	 * 		true
	 * @throws IAMException
	 */
	public boolean updateOrgStatus(long orgid, int status) throws IAMException;
	
	
	/**
	 * This method is used to update the organiztion policy 
	 * 
	 * @param orgid
	 * 		Organization identifier
	 * @param policy
	 * 		Holds valid organization policy object 
	 * @return
	 * 		true
	 * @throws IAMException
	 */
	public boolean updateOrgPolicy(long orgid, OrgPolicy policy) throws IAMException;
	
	/**
	 * This method is used to delete the organiztion
	 * 
	 * @param orgid
	 * 		Organization identifier
	 * @param forcedelete
	 * 		boolean value
	 * @return
	 * 		true
	 * 
	 * @throws IAMException
	 */
	public boolean deleteOrg(long orgid,boolean forcedelete) throws IAMException;
	
	@Deprecated
	public boolean addOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL) throws IAMException;
	
	@Deprecated
	public boolean   updateOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL) throws IAMException;
	
	@Deprecated
	public boolean   updateOrgSAMLAuth(long orgid, String domainNames,String loginURL,String logoutURL,String UID,String logOutRedirectURL,boolean enableSelfSignup) throws IAMException;
	
	

	/**
	 * Exempt from the access check. Returns a long.
	 */
	@AccessControlMetaData.skipaccesscheck
	public long addOrg(String orgname, String service_id, long zuid) throws IAMException;
	   
	@Deprecated
	public boolean addOrgDomain(long orgid, String domain, boolean selfSignUp,boolean isDefault) throws IAMException;
	
	/**
	 * This method is used to fetch the no.of Group associated with an Organisation
	 * <p>
	 * Note:This API will be used within the domain filter
	 * </p>
	 * @param orgid
	 * 		Organization identifier
	 *  
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public long getOrgGroupsCount(long orgid) throws IAMException;
	
	/**
	 * This method is used to fetch the List of Group details 
	 * associated with an Organisation.
	 * <p>
	 * It takes the 'start' and 'count' as Parameters.
	 * start should be 0 or greater than 0 and count should be -1, 0 or grater than count.
	 * </p>
	 * <ul>
	 * 	<li>
	 * <pre>
	 * getOrgGroups(orgid,0,100) -> returns the  100 Group details from the 0-99 records
	 * 	</pre>
	 * </li>
	 * 	<li>
	 * <pre>
	 * If the count is greater than the detail available, it just returns the available details 
	 *  
	 * getOrgGroups(orgid,30,100) -> returns Group details from 30-50 and return 20 details
	 * 	</pre>
	 * </li>
	 * </ul>
	 * @param orgid
	 * 		Organization identifier
	 * @param start
	 * @param count
	 * 
	 * @throws IAMException
	 */
	public List<Group> getOrgGroups(long orgid, int start, int count) throws IAMException;

	 /**
     * This method allows the admin to update the Designation of User
     * 
     * @param designationId
     * @param phoneReq : DesignationVO
     */
	public boolean upsertDesignation(String designationId, AccountsProto.Account.Designations phoneReq) throws IAMException;
	
	
	/**
	 * This method  used to update organisation contact
	 * 
	 * @param orgid
	 * 	
	 * @param zuid
	 */
	public boolean updateOrgContact(long orgid,long zuid) throws IAMException;
	
	/**
	 * Limited to the org roles listed in allowedOrgRoles for ORG_MANAGEMENT. orgId carries
	 * zaidParentAdminUsingzaid for the access handler, so keep that annotation on the first
	 * parameter.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation=AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean updateOrgPolicy(@IAMAPIAccessHandler.zaidParentAdminUsingzaid long orgId,String policyPrevilege, String adminUserId) throws IAMException;
	public long addOrg(String orgname, String service_id, String domain, String domainURL,String ips)throws IAMException;
	public long addOrg(String orgname, String service_id,long templateId,String domain, String domainURL) throws IAMException;
	public boolean setAsPrimaryDomain(String domainName, boolean active) throws IAMException;
	public boolean deleteOrgSAMLAuth(long orgid) throws IAMException;
	/**
	 * Uses the same role list and orgId annotation as updateOrgPolicy above.
	 */
	@IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2")
	public boolean deleteOrgLogo(@IAMAPIAccessHandler.zaidParentAdminUsingzaid long orgId) throws IAMException;

	/**
	 * orgId is an int here, while most methods in this interface take a long orgid. zuid is a
	 * String and userid is a long.
	 */
	public boolean recoverDeletedUsers(int orgId, long userid, String zuid, Long[] fileids,boolean forceMap) throws IAMException;

	
	public boolean updateDomainVerification(String domainName,boolean isVerified,long orgId) throws IAMException;

}
