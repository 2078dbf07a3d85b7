/*
 * Declares the remote contract, an interface extending java.rmi.Remote, through which callers read
 * organization data: domains, locations, policies, user counts and pages of users, invitations,
 * logos, SAML settings, managed devices, custom fields, IP ranges and contacts. Many lookups come
 * in pairs. One form is keyed by a numeric org id and marked
 * AccessControlMetaData.orgmembercustom. The other is keyed by an org name or domain name and
 * marked IAMAPIAccessHandler.RoleConfig, which names an operation and the allowed org roles.
 * Several methods also carry IAMProxy.ProxyThreadLocalStore, some carry no annotation, and every
 * method reports failure as IAMException.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.rmi.Remote;
import java.util.Collection;
import java.util.List;

public interface OrgAPIAgentCache extends Remote {
	
	/**
	 * The list form of the org's domains; getOrgDomain, fetchOrgDomain and getPrimaryOrgDomain
	 * each return a single OrgDomain instead.
	 */
	@AccessControlMetaData.orgmembercustom
	public List<OrgDomain> getAllOrgDomain(long orgId) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	public List<OrgLocation> getAllOrgLocation(long orgId) throws IAMException;
	
	/**
	 * Overloaded by key type: the long form takes the numeric org id and the String form takes the
	 * org name, and each carries its own orgmembercustom arguments (none here, args=8 on the name
	 * form).
	 */
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public Org getOrg(long orgId) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom(args=8)
	public Org getOrg(String orgName) throws IAMException;
	
	/**
	 * getOrgDomain and fetchOrgDomain have the same shape, a domain name in and an OrgDomain out,
	 * and differ only in their annotations: orgmembercustom with args=7 here, and a
	 * DOMAIN_MANAGEMENT RoleConfig on fetchOrgDomain.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom(args=7)
	public OrgDomain getOrgDomain(String domainName) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT, allowedOrgRoles = "1,2")
	public OrgDomain fetchOrgDomain(String domainName) throws IAMException;
	
	/**
	 * There are four user-count lookups, by org id or org name, each with and without a status
	 * filter. The name-keyed status variant is named getOrgUsersCountByStatus instead of
	 * overloading getOrgUsersCount.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public long getOrgUsersCount(long orgId) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public long getOrgUsersCount(String orgName) throws IAMException;

	
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public long getOrgUsersCount(long orgId, int status) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public long getOrgUsersCountByStatus(String orgName, int status) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	@IAMProxy.ProxyThreadLocalStore
	public OrgLocation getOrgLocation(long orgId,String locationName) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT, allowedOrgRoles = "1,2")
	public OrgLocation getOrgLocation(String orgName, String locationName) throws IAMException;
	
	/**
	 * isOrgDomainExist and orgDomainExist take the same domain name and differ only in their
	 * access annotations, following the same pattern as getOrgDomain and fetchOrgDomain.
	 */
	@AccessControlMetaData.orgmembercustom(args=7)
	public boolean isOrgDomainExist(String domainName) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT, allowedOrgRoles = "1,2")
	public boolean orgDomainExist(String domainName) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom(args=8)
	public boolean isOrgScreenNameExist(String screenName) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public OrgPolicy getOrgPolicy(long orgId) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	@IAMProxy.ProxyThreadLocalStore
	public OrgDomain getPrimaryOrgDomain(long orgId) throws IAMException;
	
	public List<OrgIPRange> getAllowedIPsForOrg(long orgId) throws IAMException;
	
	@IAMProxy.ProxyThreadLocalStore
	@AccessControlMetaData.orgmembercustom
	public PasswordPolicy getPasswordPolicy(long orgId) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT, allowedOrgRoles = "1,2")
	public PasswordPolicy getPasswordPolicy(String orgName) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	public boolean isPasswordPolicyExists(long orgId) throws IAMException;
	
	/**
	 * Paged listings take a start index and a count. The overloads add a status filter, and the
	 * getOrgUserLites forms return UserLite instead of User.
	 */
	public Collection<User> getOrgUsers(long orgId, int startIndex, int count) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT, allowedOrgRoles = "1,2")
	public Collection<User> getOrgUsers(String orgName, int startIndex, int count) throws IAMException;

	public Collection<User> getOrgUsers(long orgId, int startIndex, int count, int status) throws IAMException;

	public Collection<UserLite> getOrgUserLites(long orgId, int startIndex, int count) throws IAMException;
	
	public Collection<UserLite> getOrgUserLites(long orgId, int startIndex, int count, int status) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	boolean isOrgLogoExist(long loginId) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.ORG_MANAGEMENT, allowedOrgRoles = "1,2")
	boolean isOrgLogoExist(String orgName) throws IAMException;
	
	@AccessControlMetaData.orgmembercustom
	public List<OrgInvitation> getUserInvitations(long userId) throws IAMException;
	
	/**
	 * The only method marked orgusercustom; it takes an invitation id together with an email
	 * address.
	 */
	@AccessControlMetaData.orgusercustom
	public OrgInvitation getUserInvitation(long invitationId,String emailId) throws IAMException;
	
	/**
	 * The only method in this interface marked skipaccesscheck.
	 */
	@AccessControlMetaData.skipaccesscheck
	public boolean isUserInDomain(long zuid,String domain) throws IAMException;
	
	public List<Long> getEmailIDInvitedOrgs(String emailId,int state) throws IAMException;
       
	/**
	 * Invitation-detail queries come as unannotated forms and as USER_INVITATION RoleConfig forms.
	 * getAll/get pair on the plain state and owner, then again with a count, and get/fetch pair on
	 * a String[] of statuses. The emailId overload returns a single Invitation instead of a list.
	 */
	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgInvState, long ownerId) throws IAMException;

	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, allowedOrgRoles = "1,2")
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgInvState, long ownerId) throws IAMException;
	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgInvState, long ownerId, int count) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, allowedOrgRoles = "1,2")
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgInvState, long ownerId, int count) throws IAMException;

	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgInvite, long ownerId, String[] statuses) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, allowedOrgRoles = "1,2")
	public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgInvite, long ownerId, String[] statuses) throws IAMException;

	public AccountsProto.Account.Invitation getInvitedUserDetails(int orgInvState, long ownerId, String emailId) throws IAMException;
	
        public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long orgId) throws IAMException;	
	
        public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long ownerZuid) throws IAMException;
	
	/**
	 * Paged by index and count; the second overload adds an invitation state.
	 */
	public Collection<OrgInvitation> getOrgInvitations(long orgId,int index,int count) throws IAMException;
	
	public Collection<OrgInvitation> getOrgInvitations(long orgId,int index,int count,int orgInvState) throws IAMException;
	
	public boolean hasUserDomainsforSAML(String ownerEmail) throws IAMException;

	public AccountsProto.Account.Logo getOrgAccountLogo(String domainName) throws IAMException;
	
	public AccountsProto.Account.AuthDomain.Saml getSaml(String domainName) throws IAMException;

	public ManagedDeviceDetails getManagedDeviceDetails(String serialNumber, String UDID, boolean ignoreZuserAndOrg) throws IAMException;

	/**
	 * From here down, each lookup takes its account or org identifier as a String instead of a
	 * long, which is why getAllOrgLocation exists in both long and String forms.
	 */
	public ConditionalPolicy getMFAPolicy(String zaid) throws IAMException;

	public VOMap<CustomField> getCustomFields(String zoid) throws IAMException;

	public OrgLocation getOrgLocationByID(String ZOID, String locationID) throws IAMException;

	public List<OrgLocation> getAllOrgLocation(String ZOID) throws IAMException;

	public List<IPRange> getIPRestrictedRange(String zaid) throws IAMException;

	/**
	 * Both contact lookups filter by an OrgContact.OrgContactType; getOrgContactIds returns plain
	 * id strings instead of OrgContact objects.
	 */
	public List<OrgContact> getAllOrgContacts(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException;

	public List<String> getOrgContactIds(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException;
}
