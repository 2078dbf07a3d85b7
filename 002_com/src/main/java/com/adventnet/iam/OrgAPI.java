package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@AccessControlMetaData.orgadmin
public interface OrgAPI extends OrgAPIAgentCache {

	/**
	 * Creates an Organization with the given data
	 * @param orgName - Unique organization name for an application
	 * @param displayName - Organization name to be displayed to the user
	 * @param screenName - Screen name of the organization
	 * @param mobileNumber - (Optional) Mobile number of the organization contact - which is used for 2FA i.e for password reset
	 * @param loginName - Unique Login name / User name to be used for this organization
	 * @return ZUID of the organization contact created
	 * @throws IAMException
	 */
	@AccessControlMetaData.skipaccesscheck
	public long addOrg(String orgName, String displayName, String screenName, String mobileNumber, String loginName) throws IAMException;


	@AccessControlMetaData.skipaccesscheck
	public long addOrg(String orgName,String displayName,long orgContact,String orgScreenName, String primaryLocationName) throws IAMException;


	/**
	 * Adds an aliased domain for the organization
	 * @param ZOID - Organization ID
	 * @param aliasedDomain
	 * @param locationName - to which the alias belongs
	 * @param isDomainVerified - whether the domain is to be marked as verified
	 * @return <code>Boolean value of the Add</code>
	 * @throws IAMException
	 */
	public boolean addOrgAliasedDomain(long ZOID, String aliasedDomain, String locationName, boolean isDomainVerified) throws IAMException;

	/**
	 * Adds an address to the organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique key for the address for the organization
	 * @param address
	 * @param isPrimary - whether the domain is to be marked as primary location
	 * @return <code>Boolean value of Location Creation</code>
	 * @throws IAMException
	 */
	public boolean addOrgLocation(long ZOID,String locationName,Address address,boolean isPrimary)throws IAMException;

	/**
	 * Adds an address to the organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique key for the address for the organization
	 * @param address
	 * @return <code>Boolean value of Location Creation</code>
	 * @throws IAMException
	 */
	public boolean addOrgLocation(long ZOID,String locationName,Address address)throws IAMException;

	/**
	 * Deletes the organization with all its details except the user who registered it
	 * @param ZOID - Organization ID
	 * @return <code>Boolean value of Deletion</code>
	 * @throws IAMException
	 */
	public boolean deleteOrg(long ZOID)throws IAMException;

	/**
	 * Deletes the domain from the organization
	 * @param ZOID - Organization ID
	 * @param domainName - the domain name to delete
	 * @return <code>Boolean value of Deletion</code>
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgadmincustom(args=7)
	public boolean deleteOrgDomain(long ZOID, String domainName) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean deleteOrgDomain(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid,String domainName) throws IAMException;


	/**
	 * Deletes a location for the organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique Address key to be deleted
	 * @return <code>Boolean value of Location Deletion</code>
	 * @throws IAMException
	 */
	public boolean deleteOrgLocation(long ZOID,String locationName)throws IAMException;

	/**
	 * delete organization logo
	 * @param ZOID - Organization ID
	 * @return
	 * @throws IAMException
	 */
	public  boolean deleteOrgLogo(long ZOID)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean deleteOrgLogo(String zaid) throws IAMException;

	/**
	 * Sets the domain as primary
	 * @param domainName - to be made primary
	 * @param isOptOutNotify
	 * @return <code>boolean value of setasprimary</code>
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgadmincustom(args=7)
	public boolean setAsPrimaryDomain(String domainName, boolean isOptOutNotify) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean changeToPrimaryDomain(String domainName, boolean isOptOutNotify) throws IAMException;

	/**
	 * Updates the details of the given domain
	 * @param domainName
	 * @param isDomainVerified
	 * @param verificationTime
	 * @return <code>boolean value of Update</code>
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgadmincustom(args=7)
	public boolean updateDomainVerification(String domainName, boolean isDomainVerified, long verificationTime)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean changeDomainVerification(String domainName, boolean isDomainVerified, long verificationTime)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2",value="restrict")
	public boolean changeDomainVerification(String domainName, boolean isDomainVerified, long verificationTime, long trustedZUID)throws IAMException;

	/**
	 * Updates the organization contact for the given organization
	 * @param ZOID - Organization ID
	 * @param orgContact - the ZUID of the organization Contact
	 * @throws IAMException
	 */
	public boolean updateOrgContact(long ZOID, long orgContact)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean updateOrgContact(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, String orgContact) throws IAMException;

	/**
	 * Updates the displayName for the given organization
	 * @param ZOID - Organization ID
	 * @param displayName - the displayName to be updated
	 * @throws IAMException
	 */
	public boolean updateOrgDisplayName(long ZOID, String displayName)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean updateOrgDisplayName(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, String displayName) throws IAMException;


	/**
	 * Updates the orgdata for the given organization
	 * @param ZOID - Organization ID
	 * @return <code>Boolean value of Update</code>
	 * @throws IAMException
	 */
	public boolean updateOrg(long ZOID, String orgName, String orgDisplayName, String orgScreenName, long orgContact)throws IAMException;

	/**
	 * Updates the screenName for the given organization
	 * @param ZOID - Organization ID
	 * @param screenName - the screenName to be updated
	 * @return <code>Boolean value of Update</code>
	 * @throws IAMException
	 */
	public boolean updateOrgScreenName(long ZOID, String screenName)throws IAMException;

	/**
	 * Updates the Primary flag for the given address in an organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique Address key to be updated
	 * @param isPrimary
	 * @return <code>Boolean value of Location Update</code>
	 * @throws IAMException
	 */
	public boolean updateOrgLocationPrimary(long ZOID,String locationName, boolean isPrimary)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean updateOrgLocationPrimary(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, String locationName, boolean isPrimary) throws IAMException;

	/**
	 * Updates the details of the address in an organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique Address key to be updated
	 * @param address - to be updated
	 * @return <code>Boolean value of Location Update</code>
	 * @throws IAMException
	 */
	public boolean updateOrgLocation(long ZOID,String locationName,Address address)throws IAMException;

	/**
	 * Updates the name of the address in an organization
	 * @param ZOID - Organization ID
	 * @param locationName - Unique Address key to be updated
	 * @param newLocationName - name of the Address to be changed
	 * @return <code>Boolean value of Location Update</code>
	 * @throws IAMException
	 */
	public boolean updateOrgLocationName(long ZOID,String locationName,String newLocationName)throws IAMException;

	/**
	 * Sends Invitation to the given user to join the organization
	 * @param ZOID - Organization ID
	 * @param userEMAILID - EMAIL or MOBILE of the User to be Invited
	 * @param locationName
	 * @param sendMail - True if an Invitation mail needs to be sent to the user, False otherwise
	 * @param locale
	 * @throws IAMException
	 */
	public void inviteUser(long ZOID, String userEMAILID, boolean sendMail, String locationName, String locale) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT,allowedOrgRoles="1,2")
	public void inviteUser(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid,String userEMAILID, boolean sendMail, String locationName, String locale) throws IAMException;


	/**
	 * Sends bulk invitation to join organization
	 * @param ZOID - Organization ID
	 * @param userEMAILIDS - EMAIL or MOBILE of the Users to be Invited
	 * @param locationName
	 * @param sendMail - True if an Invitation mail needs to be sent to the user, False otherwise
	 * @param locale
	 * @throws IAMException
	 */
	public void inviteUsers(long ZOID, String userEMAILIDS[], boolean sendMail, String locationName, String locale) throws IAMException;

	/**
	 * Deletes the invitation sent to the user for joining the organization
	 * @param ZOID - Organization ID
	 * @param emailId
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgusercustom
	public void deleteInvitation(long ZOID, String emailId)throws IAMException;

	/**
	 * Removes the given user from the organization and sets the user as INACTIVE
	 * @param ZOID - Organization ID
	 * @param userID - Unique ID to the user in the organization
	 * @throws IAMException
	 */
	@AccessControlMetaData.orgadmincustom(args={1,2})
	public void removeUserFromOrg(long ZOID,long userID)throws IAMException;

	/**
	 * Add Allowed IP for All Users in the Organization
	 * @param ZOID - Organization ID
	 * @param IPAddress - IP Address to be Allowed
	 * @return boolean value of AllowedIPAdd
	 * @throws IAMException
	 */
	public boolean addAllowedIP(long ZOID,String IPAddress)throws IAMException;

	/**
	 * Adds Allowed IP Range for All Users in the Organization
	 * @param ZOID - Organization ID
	 * @param startIP - Start IP of the Range to Allowed
	 * @param endIP - End IP of the Range to Allowed
	 * @return Boolean value of AllowedIPRangeAdd
	 * @throws IAMException
	 */
	public boolean addAllowedIPRange(long ZOID,String startIP,String endIP)throws IAMException;

	/**
	 * Add Allowed IP for Users of a particular Role in the Organization
	 * @param ZOID ZOID - Organization ID
	 * @param role - Role to be Allowed {Moderator,AllMembers}
	 * @param IPAddress - IP Address to be Allowed
	 * @return Boolean value of AllowedIPAdd
	 * @throws IAMException
	 */
	public boolean addAllowedIP(long ZOID,int role,String IPAddress)throws IAMException;

	/**
	 * Adds Allowed IP Range for Users of a particular Role in the Organization
	 * @param ZOID - Organization ID
	 * @param role - Role to be Allowed {Moderator,AllMembers}
	 * @param startIP - Start IP of the Range to Allowed
	 * @param endIP - End IP of the Range to Allowed
	 * @return Boolean value of AllowedIPRangeAdd
	 * @throws IAMException
	 */
	public boolean addAllowedIPRange(long ZOID,int role,String startIP,String endIP)throws IAMException;

	/**
	 * Adds Password Policy for the Organization
	 * @param ZOID - Organization ID
	 * @param pp - PasswordPolicy Object with Required details
	 * @return Boolean value of the Add
	 * @throws IAMException
	 */
	public boolean addPasswordPolicy(long ZOID,PasswordPolicy pp)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean addPasswordPolicy(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, PasswordPolicy policy) throws IAMException;

	/**
	 * Deletes the Active Password in the Organization
	 * @param ZOID - Organization ID
	 * @return boolean value of the delete
	 * @throws IAMException
	 */
	public boolean deletePasswordPolicy(long ZOID)throws IAMException;

	/**
	 * Delete the Allowed IP/IPRange for All Users in the Organization
	 * @param ZOID Organization ID
	 * @return Boolean value of the deletion
	 * @throws IAMException
	 */
	public boolean deleteAllAllowedIPRangeForOrg(long ZOID)throws IAMException;

	/**
	 * Delete the Allowed IP/IPRange for Users of a Particular Role in the Organization
	 * @param ZOID Organization ID
	 * @param role - [Moderator,AllMembers]
	 * @return Boolean value of the deletion
	 * @throws IAMException
	 */
	public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID,int role)throws IAMException;

	/**
	 * Delete the AllowedIP/IPRange from the Organization
	 * @param ZOID - Organization ID
	 * @param allowedID - Allowed ID (IP/IPRange)
	 * @param startRangeIP - Start IP of the Range (If it is a Range)
	 * @param endRangeIP - End IP of the Range (If it is a Range)
	 * @return Boolean value of the deletion
	 * @throws IAMException
	 */
	public boolean deleteAllowedIPRange(long ZOID,long allowedID,Long startRangeIP,Long endRangeIP)throws IAMException;

	/**
	 * Adds Organization SAML Details
	 * @param ZOID - Organization ID
	 * @param loginURL - Login url
	 * @param logoutURL - Logout url
	 * @param issuer - Issuer Url
	 * @param publicKey - public key
	 * @param isEnabled - true if service enabled
	 * @return <code>Boolean value</code>
	 * @throws IAMException
	 */
	public boolean addOrgSAMLAuth(long ZOID, String loginURL, String logoutURL, String issuer, String publicKey, String algorithm, boolean isEnabled) throws IAMException;

	public boolean updateOrgSAMLAuth(long ZOID, String loginURL, String logoutURL, String issuer, String publicKey, String algorithm, boolean isEnabled, boolean isLogoutServiceEnabled) throws IAMException;

	public boolean updateOrgSAMLAuth(long ZOID, String loginURL, String logoutURL, String issuer, String publicKey, String algorithm, boolean isEnabled, boolean isLogoutServiceEnabled, boolean isDomainless) throws IAMException;

	/**
	 * Updates Organizaion SAML Details
	 * @param ZOID - Organization ID
	 * @param loginURL - Login url
	 * @param logoutURL - Logout url
	 * @param issuer - Issuer Url
	 * @param publicKey - public key
	 * @return <code>Boolean value</code> - if Changes has been applied
	 * @throws IAMException
	 */
	public boolean updateOrgSAMLAuth(long ZOID, String loginURL, String logoutURL, String issuer, String publicKey, String algorithm, String createUserURL, String samlService) throws IAMException;

	/**
	 * Deletes organization SAML Details
	 * @param ZOID - Organization ID
	 * @return <code>Boolean value</code> - if the Details are removed
	 * @throws IAMException
	 */
	public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean deleteOrgSAMLAuth(String zaid) throws IAMException;


	public boolean deleteOrgSAMLAuth(long ZOID, String authDomain) throws IAMException;

	public boolean updateOrgSAMLAuth(long ZOID, String loginURL, String logoutURL, String issuer, String publicKey, String algorithm, String createUserURL) throws IAMException;

	public List<Org> getPartnersOrgs(long partnerZuid, String searchKey,int startIndex ,int limit)throws IAMException;

	public List<OrgDomain> getPartnersOrgDomains(long partnerZuid, String searchKey,int startIndex ,int limit)throws IAMException;

	public boolean updatePartnersOrgEmail(long partnerZuid, String emailAddr)throws IAMException;

	public long addPartnersOrg(long partnerZuid, String orgName,String displayName,String screenName,String mobileNumber, String loginName, String locationName)throws IAMException;
	
	public long addPartnersOrg(long partnerZuid, String orgName, String displayName, String screenName, String mobileNumber, String loginName, String locationName, String twoFactorId, boolean isOptOutNotify) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
	public Iterator<User> getOrgUsersIterator(long orgZuid) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
	public Iterator<User> getOrgUsersIterator(long orgZuid, int start) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUserLites")
	public Iterator<UserLite> getOrgUserLitesIterator(long orgZuid) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgUserLites")
	public Iterator<UserLite> getOrgUserLitesIterator(long orgZuid, int start) throws IAMException;

	public Collection<UserLite> _getOrgUserLites(long ZOID, Long[] zuids)throws IAMException;
	public Collection<User> _getOrgUsers(long ZOID, Long[] zuids)throws IAMException;

	public boolean assignAsPartnerOrg(long ZOID) throws IAMException;

	public boolean removePartnerOrg(long ZOID) throws IAMException;

	public boolean assignOrgUnderPartner(long partnerZOID, long orgZOID) throws IAMException;

	public boolean removeOrgFromPartner(long partnerZOID, long orgZOID) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	public long getChildOrgCount(long ZOID)throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	public CentralOrgData getOrgConflictData(long ZOID)throws IAMException;

	public boolean isAllowedToCreateAppAccount(long ZOID, String serviceName, int mode)throws IAMException;

	public boolean associateServiceOrgToOrg(int serviceID,long ZOID,int mode)throws IAMException;

	public boolean addInvitedEmailId(String emailId,long tenantZOID, int situType) throws IAMException;

	public boolean deleteInviteEmailIdOrg(String emailId,long tenantZOID) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION,allowedOrgRoles="1,2")
	public boolean removeInviteEmailIdOrg(String emailId,long tenatnZOID)throws IAMException;

	public boolean addInvitedUserDetail(int serviceType, long ZOID, String emailID, int role, String serviceName)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION,allowedOrgRoles="1,2")
	public boolean createInvitedUserDetail(int serviceType, long ZOID, String emailID, int role, String serviceName)throws IAMException;

	public boolean updateInvitedUserDetail(int serviceType, long ZOID, String emailID, int role, String serviceName)throws IAMException;

	public List<AccountsProto.Account.Invitation> _getInvitedUserDetails(int serviceType, long ZOID, String[] orgUserEmails)throws IAMException;

	boolean restoreDeletedUsers(int serviceType, long ZOID, String serviceName, Long[] zuids, boolean sendInfoMail) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean recoverDeletedUsers(int serviceType, long ZOID, String serviceName, Long[] zuids, boolean sendInfoMail) throws IAMException;

	public void inviteOrg(Long partnerZuid, Long orgZuid, List<String> emailID, boolean sendMail, String locationName, String locale, VOMap<Object> reqParams) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgInvitations")
	public Iterator<OrgInvitation> getOrgInvitationIterator(long orgZuid) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPIAgentCache.getOrgInvitations")
	public Iterator<OrgInvitation> getOrgInvitationIterator(long orgZuid, int start) throws IAMException;

	Collection<OrgInvitation> _getOrgInvitations(long orgZuid, String[] invitationZuids) throws IAMException;

	public boolean updateTimeZoneForAllOrgUsers(long orgZuid,String timeZone)throws IAMException;

	public boolean updateOrgPolicy(long ZOID,String key, String value)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean updateOrgPolicy(String zaid,String key, String value)throws IAMException;
	
	void dissociateUserFromOrg(long joinedOrgZuid, long userZuid, boolean deleteUser) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2")
	public OrgDomain addOrgDomain(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid,String domainName, boolean isDomainVerified, boolean isOptOutNotify) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2",value="restrict")
	public OrgDomain addOrgDomain(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid ,String domainName, boolean isDomainVerified, boolean isOptOutNotify, long verifiedTime)throws IAMException;

	public List<OrgDomain> _getOrgDomains(long ZOID,List<String> domainNames) throws IAMException;

	public List<OrgContact> _getAllOrgContacts(String zaid, OrgContact.OrgContactType orgContactType, List<String> contactIds) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2")
	public boolean verifyOrgDomain(String domain, int method, String verificationCode) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT,allowedOrgRoles="1,2",value="restrict")
	public boolean verifyOrgDomain(String domain, int method, String verificationCode,long LUId) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	String upsertOrgDesignation(String zaid_str,AccountsProto.Account.Designations designation) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	boolean deleteDesignation(String zaid_str,String designationId) throws IAMException;

	List<Designation> getAllDesignation(String zaid_str,int filterParams,int category, boolean isActive) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	Designation getDesignationById(@IAMAPIAccessHandler.zaidValidation String zaid_str,String designationId) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	Designation getDesignationByName(@IAMAPIAccessHandler.zaidValidation String zaid_str,String name)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	List<Designation> getDesignationsByIds(@IAMAPIAccessHandler.zaidValidation String zaid_str,String[] designationIds)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT,allowedOrgRoles="1,2")
	List<Designation> getDesignationsByNames(@IAMAPIAccessHandler.zaidValidation String zaid_str,String[] names)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2",value="restrict")
	public List<String> getAutoProvisionedAppAccountList(String zaid)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value="restrict")
	public boolean changeDomainRegisteredByZoho(String domain, String o_id, boolean isZohoRegistered)throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.OrgAPI.getExpiringUsers")
	@IAMAPIAccessHandler.RoleConfig(value="restrict")
	public Iterator<User> getExpiringUsersIterator(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, long startTime, long endTime)throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value="restrict",operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT,allowedOrgRoles="1,2")
	public List<User> getExpiringUsers(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, long startTime, long endTime,int startIndex, int limit)throws IAMException;

	public List<OrgDomain> getAllOrgDomain(long ZOID,AccountsConstants.OrgDomainType domainType) throws IAMException;

	/**
	 * The org domains of the given domain types, read from the store.
	 */
	public List<OrgDomain> _getMissedOrgDomainsFromType(long ZOID, List<Integer> types) throws IAMException;

	public OrgDomain getOrgDomain(String zoid, String orgdomain) throws IAMException;

	public String getOrgPolicyByName(String ZOID, String policyName) throws IAMException;

	public RoutingPolicy getDefaultRoutingPolicy(String zaid) throws IAMException;
}
