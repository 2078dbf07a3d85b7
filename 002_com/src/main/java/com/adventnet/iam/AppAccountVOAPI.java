/*
 * Declares the write-side operations on service-scoped accounts (app accounts): inviting and
 * re-inviting users, adding, updating and removing members and external members, account settings,
 * domains, join requests, app-specific passwords, partner orgs, directory provisioning, and SAML
 * and invitation-template settings. It extends AppAccountVOAPIAgentCache, so any implementation
 * must also supply every lookup declared there, and the iterator methods here name that
 * interface's getMembers and getExternalMembers as strings. Most methods take the service ID first
 * and the account ID (zaaid) next, sometimes as long and sometimes as String, while the later
 * methods take an orgType first instead. Access rules are attached as IAMAPIAccessHandler
 * annotations on each signature. Errors surface as IAMException, plus ResourceException on a few
 * methods.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Inherits all the read methods, so a type implementing this interface cannot supply writes
 * without also supplying the lookups.
 */
public interface AppAccountVOAPI extends AppAccountVOAPIAgentCache
{
/**
 *
 * Invites the given users to their accounts.
 *
 * @param serviceId Provided if set to the service ID.
 * @param invitationVOList A list of Invitation VO Object.
 * @param serviceName Name of the service. Ex: zohocalendar
 * @param appDataList    The key-value data has to be submitted if the value is not null and if it is needed by the service.<br>
 * 					The value of keys - redirect_servicesignin  and  redirect_servicepass can be either true or false.
 * 					When set to true the key should be added to appData along with the URL into which redirection has to be performed on user acceptance of an invitation.<br>
 *   The default  value is false.<br><hr>
 *   appData list of key which are normally submitted
 *	<ul><li>redirect_url</li>
 *	<li>redirect_servicesignin</li>
 *	<li>redirect_servicepass</li></ul>
 * @param sendMail whether the invitation mail is sent
 * @throws IAMException
 *
 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public void inviteUserToAppAccount(int serviceId,List<Invitation> invitationVOList, String serviceName, VOMap<VOMap<Object>> appDataList ,boolean sendMail) throws IAMException ;

	/**
	 * Same as the five-argument overload plus mailUser; mailUser and sendMail are adjacent
	 * booleans, so swapping them at a call site still compiles but changes behaviour.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public void inviteUserToAppAccount(int serviceId, List<Invitation> invitationVOList,
			String serviceName, VOMap<VOMap<Object>> appDataList, boolean mailUser, boolean sendMail)
			throws IAMException ;

	/**
	 * Adds langCode between appDataList and the booleans; the boolean order (mailUser, then
	 * sendMail) matches the previous overload.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public void inviteUserToAppAccount(int serviceId, List<Invitation> invitationVOList,
			String serviceName, VOMap<VOMap<Object>> appDataList, String langCode ,boolean mailUser, boolean sendMail)
			throws IAMException ;

	/**
	 * Adds isUniqueIndex as a third trailing boolean, so every call passes three positional flags
	 * that the compiler cannot tell apart.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public void inviteUserToAppAccount(int serviceId, List<Invitation> invitationVOList,
			String serviceName, VOMap<VOMap<Object>> appDataList, String langCode ,boolean mailUser, boolean sendMail, boolean isUniqueIndex)
			throws IAMException ;

/**
 *
 * @param serviceId Provided if set to the service ID.
 * @param invitationVOList  VO Object... id of user and ZAAID where the user has to be invited.
 * @param serviceName Name of the service. Ex: zohocalendar
 * @param appDataList    dataMap that contains application specific values, see {@link AppAccountVOAPI#inviteUserToAppAccount(int, List, String, VOMap, boolean)} for more details about appDataList
 * @return Map of String to list of Strings
 * @throws IAMException
 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public Map<String, List<String>> inviteExternalUser(int serviceId, List<Invitation> invitationVOList,
			String serviceName, VOMap<VOMap<Object>> appDataList, boolean mailUser)
			throws IAMException ;
	
		/**
		 * Policies are keyed by name and value strings; deleteAppAccountPolicy below needs only
		 * the name.
		 */
		public boolean updateAppAccountPolicy(int serviceId,long zaaid,String name,String value) throws IAMException ;
		public boolean deleteAppAccountPolicy(int serviceId,long zaaid,String name) throws IAMException ;
		/**
		 * addressType selects which of the account's addresses is replaced; getAppAccountAddress
		 * in the agent-cache interface reads it back with the same int.
		 */
		public boolean updateAppAccountAddress(int serviceId,long zaaid,int addressType,Address addressVO) throws IAMException ;
		/**
		 * The roles array filters the invitations returned; the leading underscore matches the
		 * other IAMAgentAPI-annotated list methods here.
		 */
		@IAMAPIAccessHandler.IAMAgentAPI
		public List<Invitation> _getAppAccountInvitations(int serviceId, long zaaid,String [] roles) throws IAMException ;
		/**
		 * Parameter order is zuid then zaaid, both long, so a swapped call compiles silently;
		 * deleteMember shares this order, but addMember does not.
		 */
		public boolean updateMemberStatus(int serviceId,long zuid,long zaaid,boolean status) throws IAMException,ResourceException ;
		/**
		 * Bulk form of updateMemberStatus; it takes zaaid before the zuid array and returns one
		 * boolean for the whole batch rather than per-user results.
		 */
		public boolean updateMembersStatus(int serviceId, long zaaid, Long[] zuids, boolean status)
				throws IAMException, ResourceException;
		/**
		 * Note the zuid-before-zaaid order, the reverse of deleteMembers and deleteExternalMember.
		 */
		public boolean deleteMember(int serviceId,long zuid, long zaaid) throws IAMException,ResourceException;
	public boolean deleteMembers(int serviceId, long zaaid, Long[] zuids) throws IAMException, ResourceException;

	/**
	 * Here zaaid comes before zuid, unlike deleteMember, even though both are long.
	 */
	public boolean deleteExternalMember(int serviceId, long zaaid, long zuid) throws IAMException;

	/**
	 * Returns a long rather than the boolean most mutators here return.
	 */
	public long addAppAccount(int serviceId, AppAccount appAccount) throws IAMException;

	/**
	 * Overload that also takes the initial member list along with the account.
	 */
	public long addAppAccount(int serviceId, AppAccount appAccount, List<AccountMember> members) throws IAMException;

	/**
	 * Status is an int code, whereas member status in updateMemberStatus is a boolean.
	 */
	public boolean changeAppAccountStatus(int serviceId, long zaaid, int status) throws IAMException;

	public boolean closeAppAccount(int serviceId, long zaaid) throws IAMException;

	public boolean changeAppAccountScreenName(int serviceId, long zaaid, String screenName) throws IAMException;

	/**
	 * Order here is zaaid then zuid, the opposite of deleteMember.
	 */
	public boolean addMember(int serviceId, long zaaid, long zuid, String role) throws IAMException;

	public boolean addExternalMember(int serviceId, long zaaid, long zuid, String role) throws IAMException;

	/**
	 * Bulk add returns a map from string keys to string lists, the same result shape as the bulk
	 * inviteExternalUser.
	 */
	public Map<String, List<String>> addExternalMembers(int serviceId, long zaaid, List<AccountMember> accountMembers)
			throws IAMException;

	/**
	 * Unlike updateMembersStatus, this takes an int status and returns a map of string keys to
	 * zuid lists instead of a single boolean.
	 */
	public Map<String, List<Long>> updateExternalMembersStatus(int serviceId, long zaaid, Long[] zuids, int status)
			throws IAMException;

	/**
	 * Overload of addExternalMember taking several roles instead of one.
	 */
	public boolean addExternalMember(int serviceId, long zaaid, long zuid, String[] roles) throws IAMException;

	/**
	 * zuid precedes zaaid here, the reverse of updateExternalMembersStatus.
	 */
	public boolean updateExternalMemberStatus(int serviceId, long zuid, long zaaid, int status)
			throws IAMException;

	/**
	 * isAdmin is passed alongside the role; the String[] overload below takes the same flag.
	 */
	public boolean updateExternalMemberRole(int serviceId, long zuid, long zaaid, String role, boolean isAdmin)
			throws IAMException;

	public boolean updateExternalMemberRoles(int serviceId, long zuid, long zaaid, String[] roles, boolean isAdmin)
			throws IAMException;

	/**
	 * Bulk role change with the same map result shape as updateExternalMembersStatus.
	 */
	public Map<String, List<Long>> updateExternalMembersRole(int serviceId, long zaaid, Long[] zuids, String role,
			boolean isAdmin) throws IAMException;

	/**
	 * The annotation names AppAccountVOAPIAgentCache.getExternalMembers as a plain string, so
	 * renaming or moving that method leaves this reference stale with no compile error.
	 */
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getExternalMembers")
	public Iterator<AccountMember> getExternalMembersIterator(int serviceId, long zaaid, String status)
			throws IAMException;

	/**
	 * Identifies the invitation by zuid and invited email only, with no account ID; isStatusReject
	 * chooses reject over accept.
	 */
	public boolean updateAppAccountInvitationStatus(int serviceId ,long zuid, String invitemailid,boolean isStatusReject) throws IAMException ;
	public boolean addMember(int serviceId,long zaaid, AccountMember accountMemberVO) throws IAMException;
	/**
	 * List form of the VO-based addMember, returning one boolean for the batch.
	 */
	public boolean addMembers(int serviceId,long zaaid, List<AccountMember> accountMemberVOList) throws IAMException;
	
	/**
	 * @param zaaid - Account the member belongs to
	 * @param zuid - ZUID of the member whose role is being changed
	 * @param role Role to be assigned.
	 **/
	public boolean updateMemberRole(int serviceId,long zaaid, long zuid, String role) throws IAMException;
	/**
	 * Bulk form of updateMemberRole with a single role applied to every zuid in the array.
	 */
	public boolean updateMembersRole(int serviceId,long zaaid, Long[] zuids, String role) throws IAMException;
	/**
	 * Unlike its neighbours it takes zaaid and zuid as Strings and carries the restrict role
	 * setting.
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public boolean updateMemberRoles(int serviceId, String zaaid, String zuid, String[] roles) throws IAMException;
	
	/**
	 * Filters by status as well as by zuid; the overload below omits status.
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountMember> _getMembers(int serviceId, long zaaid, int status, Long[] zuids) throws IAMException;
	
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AccountMember> _getMembers(int serviceId, long zaaid, Long[] zuids) throws IAMException;
	
	/**
	 	 Reinvites a user to the account.
		 * @param langCode  Localization code used for the invitation.
	 	 @param needPassword boolean to indicate whether password needs to be validated while reinviting
	 **/
	
	public boolean reInviteUserToAppAccount(int serviceId,long zaaid,String screename,String invitationId,String emailId,String firstName,String lastName,String role, String serviceName,String langCode,VOMap<Object> appData,int inviteExpiryTime,boolean sendMail,boolean needPassword) throws IAMException;
	/**
	 * Takes zaaid as a String and tokenExpiryTime, where reInviteUserToAppAccount takes a long
	 * zaaid and inviteExpiryTime, and it has no sendMail flag.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean reInviteExternalUser(int serviceId, String zaaid, String screename, String invitationId, String emailId,
			String firstName, String lastName, String role, String serviceName,
			String langCode, VOMap<Object> appData, int tokenExpiryTime, boolean needPassword)
			throws IAMException;
	/**
	 * Shortest re-invite overload: no service name, app data or sendMail; the next overload adds
	 * needPassword.
	 */
	public boolean reInviteUserToAppAccount(int serviceId,long zaaid,String screename,String invitationId,String emailId,String firstName,String lastName,String role,String langCode,int inviteExpiryTime) throws IAMException;
	public boolean reInviteUserToAppAccount(int serviceId,long zaaid,String screename,String invitationId,String emailId,String firstName,String lastName,String role,String langCode,int inviteExpiryTime, boolean needPassword) throws IAMException;

	/**
	 * Sync methods carry the member's status and role explicitly instead of looking them up.
	 */
	public boolean syncUserToAccountMember(int serviceId,long zaaid,long zuid,int status,String role,boolean isAdmin) throws IAMException;

	public boolean removeAccountMemberSync(int serviceId,long zaaid,long zuid,int status,String role) throws IAMException;

	/**
	 * Removes sync data for the whole account, so it needs no zuid.
	 */
	public void removeAllAccountMemberSync(int serviceId,long zaaid) throws  IAMException;

	/**
	 * Single-invitation form returning a boolean, unlike the list overloads, which return void or
	 * a map.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteUserToAppAccount(int serviceId,Invitation invitationVO,String serviceName,VOMap<Object> appDataMap,boolean isAdminAccount) throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteExternalUser(int serviceId, Invitation invitationVO, String serviceName,
			VOMap<Object> appDataMap, boolean isAdminAccount) throws IAMException;

	/**
	 * Adds the target account ID as a trailing String.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteExternalUser(int serviceId, Invitation invitationVO, String serviceName,
			VOMap<Object> appDataMap, boolean isAdminAccount, String zaaid) throws IAMException;

	/**
	 * isResend is the last positional boolean after isAdminAccount.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteUserToAppAccount(int serviceId,Invitation invitationVO,String serviceName,VOMap<Object> appDataMap,boolean isAdminAccount, boolean isResend) throws IAMException;
	/**
	 * langCode sits before the two booleans, isAdminAccount then isInvitationResend.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteUserToAppAccount(int serviceId,Invitation invitationVO,String serviceName,VOMap<Object> appDataMap,String langCode, boolean isAdminAccount,boolean isInvitationResend) throws IAMException;
	/**
	 * Adds isUniqueIndex after the resend flag, matching the list overload's trailing flag.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
	public boolean inviteUserToAppAccount(int serviceId,Invitation invitationVO,String serviceName,VOMap<Object> appDataMap,String langCode, boolean isAdminAccount, boolean isInvitationResend, boolean isUniqueIndex) throws IAMException;
	/**
	 * Member invitations are removed by invitation ID, whereas deleteExternalInvitation below is
	 * keyed by email and account.
	 */
	public boolean deleteInvitation(int serviceId,long zaaid,String invitationId) throws IAMException;
	
	/**
	 * Email comes before zaaid here, and both are Strings, so swapped arguments still compile.
	 */
	public boolean deleteExternalInvitation(int serviceId, String email, String zaaid) throws IAMException;

	/**
	 * Currency and time zone are passed as int IDs.
	 */
	public boolean updateAppAccountInfo(int serviceId,long zaaid,String name,String description, int currencyId, int timeZone) throws IAMException ;

	/**
	 * zuid precedes zaaid and both are long.
	 */
	public boolean updateAppAccountOwner(int serviceId,long zuid,long zaaid) throws IAMException;

	/**
	 * Links the account to a parent account; paridId is passed along with the parent's zaaid.
	 */
	public boolean associateParentAppAccount(int serviceId,long zaaid,int paridId,long parentzaaid) throws IAMException;

	public boolean associateDirectoryAppAccount(int serviceId,long zaaid,long dsid) throws IAMException;

	public boolean disassociateParentAppAccount(int serviceId,long zaaid) throws IAMException;

	public boolean disassociateDirectoryAppAccount(int serviceId,long zaaid) throws IAMException;

	/**
	 * The overload below adds deviceid, so the default account can differ per device ID.
	 */
	public boolean setDefaultZaaid(int serviceId,long zuid,long zaaid) throws IAMException ;
	public boolean setDefaultZaaid(int serviceId,long zuid,long zaaid,int deviceid) throws IAMException ;
	public boolean changeOrgUserRole(int serviceId,long zaaid,long zuid) throws IAMException;
	/**
	 * Bulk form returning a map of string keys to zuid lists rather than one boolean.
	 */
	public Map<String, List<Long>> changeOrgUserRole(int serviceId, long zaaid, List<Long> zuids) throws IAMException ;

	public boolean addAppAccountEmail(int serviceId,long zaaid,String emailIds) throws IAMException;
	/**
	 * Adds a verificationUrl to the plain addAppAccountEmail.
	 */
	public boolean addAppAccountEmail(int serviceId,long zaaid,String emailIds,String verificationUrl) throws IAMException;
	public boolean deleteAppAccountEmail(int serviceId,long zaaid,String emailIds) throws IAMException;
	public boolean resetAppAccountPassword(int serviceId,long zaaid,String password) throws IAMException;
	/**
	 * Deprecated form taking loose IDs, currency and time zone; the next overload takes an
	 * AppAccount instead.
	 */
	@Deprecated
	public boolean addAppAccountForZaaid(int serviceid, long accountId, long zuid, List<AccountMember> members, int currencyId, int timezoneid) throws IAMException;
	public boolean addAppAccountForZaaid(int serviceId,AppAccount appAccount,List<AccountMember> members)throws IAMException;
	public List<AppAccount> getAllAppAccountsForZaaid(int serviceId,long zuid) throws IAMException;
	/**
	 * Batch lookup by an array of account IDs, marked as an agent API.
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AppAccount> _getAppAccounts(int serviceId, Long[] zaaids) throws IAMException;
	public List<AccountMember> _getAppAccountMembers(int serviceId,long zaaid,Long[] roles) throws IAMException;
	
	public boolean deleteAppAccountLogo(int serviceId,long zaaid) throws IAMException;
	public boolean deleteAppAccountFavicon(int serviceId,long zaaid) throws IAMException;

	/**
	 * All four getMembersIterator overloads name the same getMembers string, which has several
	 * overloads in the agent-cache interface.
	 */
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
	public Iterator<AccountMember> getMembersIterator(int serviceId, long zaaid) throws IAMException;
	
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
	public Iterator<AccountMember> getMembersIterator(int serviceId, long zaaid, String role) throws IAMException;
	
	/**
	 * Deprecated; the overload below adds a status before role.
	 */
	@Deprecated
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
	public Iterator<AccountMember> getMembersIterator(int serviceId, long zaaid, String role,int sortOrder) throws IAMException;
	
	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
	public Iterator<AccountMember> getMembersIterator(int serviceId, long zaaid, int status, String role,int sortOrder) throws IAMException;
	
	/**
	 * One of the few methods here that can also throw ResourceException.
	 */
	public void setAppAccountUserLicense(int serviceId,long zaaid,String licenseType) throws IAMException,ResourceException;
	public boolean addDomain(int serviceId,long zaaid,ServiceOrgDomain orgDomainVO) throws IAMException ;
	/**
	 * Stores a verification message for the named domain; updateDomainInfo records whether it is
	 * verified.
	 */
	public boolean updateDomain(int serviceId, long zaaid, String domain, String verificationMessage) throws IAMException ;
	public boolean updateDomainInfo(int serviceId, long zaaid,String domain, boolean isVerified) throws IAMException ;
	public boolean deleteDomain(int serviceId,long zaaid,String domain) throws IAMException;
	
	/**
	 * Account and alternate IDs are both Strings here, unlike the long account IDs used elsewhere.
	 */
	public boolean addAppAccountZAID(int serviceId,String zaaid,String zualtid) throws IAMException;
	public boolean deleteAppAccountZAID(int serviceId,String zaaid,String zualtid) throws IAMException;
	/**
	 * Returns a String, and all but the trailing planinstanceid are positional Strings, so
	 * argument order is easy to get wrong.
	 */
	public String addResellerOrg(int serviceId,String name,String description,String dc,String lang,String country,String accountType,String primaryEmail,String currencyId,String timeZone,int planinstanceid) throws IAMException;
	
	//BEGIN::Accounts Join Request
	
	public boolean addAccountJoinRequest(int serviceId, String zaaId, String requesterEmailId, String requesterAppId, org.json.JSONObject request) throws IAMException;
	/**
	 * Join requests are identified by account ID and the requester's email; accept, reject and
	 * delete share this key.
	 */
	public boolean acceptAccountJoinRequest(int serviceId, String zaaId, String requesterEmailId) throws IAMException;
	public boolean rejectAccountJoinRequest(int serviceId, String zaaId, String requesterEmailId) throws IAMException;
	public boolean deleteAccountJoinRequest(int serviceId, String zaaId, String requesterEmailId) throws IAMException;
	
	//END::Accounts Join Requests
	
	//BEGIN::Application Specific Password
	
	public String generateAppSpecificPassword(int serviceId,long zuid,String organizationZID,String serviceName) throws IAMException;
	/**
	 * Removes a password by its ID string.
	 */
	public boolean deleteAppSpecificPassword(int serviceId,long zuid, String passwordId)throws IAMException;
	
	//END::Application Specific Password

	//BEGIN::Partner Org
	
	public boolean associatePartnerOrg(int serviceId,String zaaId, String partnerAccountId) throws IAMException;
	/**
	 * Needs only the account ID because the partner link is single.
	 */
	public boolean disassociatePartnerOrg(int serviceId,String zaaId) throws IAMException;
	
	//END::Partner Org
	/**
	 * @param serviceId
	 * @param dsId
	 * @param organizationid
	 * @param invitationVo
	 * @param senderemailid
	 * @param appData
	 * @param isAdminAccount
	 * @return
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
	public int inviteUserToDirectory(int serviceId, int dsId,String organizationid,Invitation invitationVo,String senderemailid,VOMap<Object> appData,boolean isAdminAccount) throws IAMException;
	/**
	 * 
	 * @param serviceId
	 * @param dsId
	 * @param organizationid
	 * @param invitationList
	 * @param senderemailid
	 * @param appData
	 * @param isAdminAccount
	 * @return Map<String, String>
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
	public Map<String, String> inviteUserToDirectory(int serviceId, int dsId, String organizationid, List<Invitation> invitationList, String senderemailid, VOMap<Object> appData, boolean isAdminAccount) throws IAMException;
	/**
	 * 
	 * @param serviceId
	 * @param lang - (Accept base and variant value- base value - de, variant value - ZH-CN)
	 * @param dsId
	 * @param organizationid
	 * @param userVo
	 * @return
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
	public int addUserToDirectory(int serviceId , String lang, int dsId,String organizationid,InvitedUser userVo) throws IAMException;
	/**
	 * 
	 * @param serviceId
	 * @param lang - (Accept base and variant value- base value - de, variant value - ZH-CN)
	 * @param dsId
	 * @param organizationid
	 * @param userVoList
	 * @return Map<String, String>
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
	public Map<String, String> addUserToDirectory(int serviceId , String lang, int dsId,String organizationid,List<InvitedUser> userVoList) throws IAMException;
	
	/**
	 * Returns the generated token as a String.
	 */
	public String generateManagedDeviceToken(int serviceId, String emailID, String accountType, String serviceName) throws IAMException;

	/**
	 * Attributes arrive as a JSONObject keyed to an address ID.
	 */
	public boolean updateFieldsToCRMsalesAccount(int serviceId, long defaultOrgDsid, int addressId, JSONObject attrs)throws IAMException;

	public boolean updateMaxOrgUsers(int serviceId, long dsid, long plan_id) throws IAMException;

	/**
	 * Takes no service ID, unlike most methods here, and carries the restrict role setting.
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public boolean regenerateSAMLAppCertificate(String clientId,String serverType,String recoveryEmail)throws IAMException;

	/**
	 * Attributes and configurations are each keyed by clientId and type; the delete methods need
	 * only the type.
	 */
	public boolean setAppAccountAttribute(int serviceId, String clientId, String type, String value)throws IAMException;

	public boolean deleteAppAccountAttribute(int serviceId, String clientId,String type)throws IAMException;
	public boolean setAppAccountConfiguration(int serviceId, String clientId, String type, String value)throws IAMException;

	public boolean deleteAppAccountConfiguration(int serviceId, String clientId,String type)throws IAMException;

	/**
	 * Carries the restrict setting with allowed org roles 1 and 2, and marks zaaid with
	 * zaaidAdminValidation; deleteInvitationTemplate and both template reads in the agent-cache
	 * interface use the same configuration.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
	public long addOrUpdateInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, InvitationTemplate invitationTemplate) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
	public boolean deleteInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, long templateId) throws IAMException;

	/**
	 * Takes only a String zuid, with no service or org type.
	 */
	public List<AppAccount> getAppAccounts(String zuid) throws IAMException;

	/**
	 * From here on, most methods take orgType first instead of serviceId.
	 */
	public long getInvitedUserCount(int orgType, String zid, int status) throws IAMException;

	/**
	 * Many positional Strings followed by the IdP int, sendMail and a templateId, which can refer
	 * to a template saved by addOrUpdateInvitationTemplate.
	 */
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, long templateId) throws IAMException;

	public boolean addExternalMember(int orgType, String zaaid, AccountMember member) throws IAMException;

	/**
	 * Takes a long account ID and a type, with no service or org type.
	 */
	public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException;

	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException;

	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid, List<String> spAppIds) throws IAMException;

	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException;

	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException;

	/**
	 * The SAML response comes back as a string-valued VOMap built from the given JSON params.
	 */
	public VOMap<String> getIDPSAMLResponse(int orgType, String zaaid, String appid, JSONObject params) throws IAMException;

	public AppServiceTempAccess getTempAccess(int orgType, String zaaid) throws IAMException;

	public long getAppAccountCount(int orgType, String zaid) throws IAMException;

	public SamlIssuerDetails getSAMLIssuerDetails(int orgType, String zaaid, String appid, String algorithm) throws IAMException;

	/**
	 * Batch lookup by String account IDs, unlike the Long[] form in the agent-cache interface.
	 */
	public List<AppAccount> getAppAccountsForZaaids(int orgType, String[] zaaids) throws IAMException;
}
