package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.adventnet.iam.IAMProxy.ProxyThreadLocalStore;
import com.adventnet.iam.IAMProxy.ThreadLocalInstances;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.IAMAPIAccessHandler.IAMAgentAPI;
import com.zoho.resource.ResourceException;

import java.util.List;

/**
 * 
 * This class provides methods to access the User and its associated information.
 *
 */
public interface UserAPIAgentCache
{

	/**
 	* Gets the User object of zuid
 	* 
 	* @param zuid - ZUID of the user whose information is required
 	* @return {@link User}
 	*/
	@IAMProxy.ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
	@IAMAgentAPI
 	public User getUser (long zuid) throws IAMException;
 	
 	/**
 	* Gets the User object of loginName
 	* 
 	* @param loginName - email address/ screen name/ serviceURL + "." + user's userName
 	* @return {@link User}
 	*/
	@AccessControlMetaData.usercustom(args = 4)
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_EMAIL)
	@IAMAgentAPI
 	public User getUser (String loginName) throws IAMException;
 		
	/**
	 * Takes the ZUID as a number and carries no RoleConfig. The String overload below adds a
	 * USER_MANAGEMENT RoleConfig and marks its argument with zuidSelfUsingIdentifier.
	 */
	@ProxyThreadLocalStore
 	public UserEmail getPrimaryEmail (long zuid) throws IAMException;
 	
	/**
	 * This String-keyed overload repeats the RoleConfig and zuidSelfUsingIdentifier pair used by
	 * getUserEmail(String), getUserGroupIds(String), getUsedAccounts(String),
	 * getAllSessions(String) and getUserLastLoginTimeUsingZuid. Keep the pair identical across all
	 * of them when one changes.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	@ProxyThreadLocalStore
	public UserEmail getPrimaryEmail(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;
	
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
 	public String getUserName (long zuid) throws IAMException;
 	
	/**
	 * Returns every email of the user. It shares the USER_WITH_ZUID thread-local instance with
	 * getUser(long), getUserName, getUserPreference, getZOID, isOrgUser and isValidZUID.
	 */
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
	@IAMAgentAPI
 	public List<UserEmail> getUserEmail (long zuid) throws IAMException;
 	
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
	@IAMAgentAPI
 	public UserPreference getUserPreference (long zuid) throws IAMException;
 	
	/**
	 * Keyed by both zuid and plzoid. It sets no threadLocalInstance, unlike the single-ZUID
	 * lookups around it.
	 */
	@ProxyThreadLocalStore
 	public int getUserRole (long zuid, long plzoid) throws IAMException;
 	
 	/**
	 * Returns the ZOID of the provided ZUID
 	 * @param zuid - userzuid
 	 * @return long 
 	 */
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
	@IAMAgentAPI
 	public long getZOID (long zuid) throws IAMException;

 	/**
 	* Checks whether the email is already present or not
 	* 
 	* @param email - email address of the user
 	* @return boolean
 	*/
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_EMAIL)
	@AccessControlMetaData.usercustom(args = 4)
	public boolean isEmailExist (String email) throws IAMException;
	
	@ProxyThreadLocalStore
	@IAMAgentAPI
	public boolean hasVerifiedMobile (String userName) throws IAMException;
 	 
		
	/**
	 * This method checks if the input ZUID is an Org User.
 	 * @param zuid - userzuid
 	 */
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
 	public boolean isOrgUser (long zuid) throws IAMException;
 	
	/**
	 * This method checks if the input ZUID is present in the system.
 	 * @param zuid - userzuid
 	 */
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
 	public boolean isValidZUID (long zuid) throws IAMException;
 	
	/**
	 * Shares USER_WITH_EMAIL and usercustom(args = 4) with getUser(String), isEmailExist and
	 * isUserExist. New email-keyed lookups should carry the same two annotations.
	 */
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_EMAIL)
	@AccessControlMetaData.usercustom(args = 4)
 	public UserEmail getEmail (String email) throws IAMException;
 	
	/**
	 * Returns a single UserEmail for one address, whereas getUserEmail(long) returns the whole
	 * list for a ZUID.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_EMAIL)
	public UserEmail getUserEmail(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String email) throws IAMException;
	
 	/**
 	 * This method carries no proxy, agent or access annotation at all.
 	 */
 	public List<Group> getInvitedGroups(long zuid) throws IAMException;
 	
 	/**
 	* Gets the User object if the ticket is valid otherwise returns null
 	* 
 	* @param ticket - A valid User ticket from the current session
 	* @return {@link User}
 	*/
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_TICKET)
	@AccessControlMetaData.skipaccesscheck
	@IAMAgentAPI
	public User getTicketUser(String ticket) throws IAMException;

	/** 
	 * Returns the number of groups which the user belongs to.
 	 *
 	 */
 	
	@ProxyThreadLocalStore
 	public int getUserGroupsCount(long zuid) throws IAMException;

	/**
	 * This method is used to get the Emailid/loginName based on the ZUID.
	 * If the ZUID value is invalid, the returned list will not contain the value corresponding to the ZUID.
	 * @param zuids - Array of ZUIDs
	 * @return List of UserEmail 
	 */
	@AccessControlMetaData.skipaccesscheck
	@VOIterator.UseVOIterator(type = "method", name = "")
	public List<UserEmail> getLoginNames(Long[] zuids) throws IAMException;
	
	/**
	 * Returns a {@link User} list from {@link Long}[] ZUID.
	 * @param userZUIDs - takes ZUID array
	 * @return List of User
	 */
	@AccessControlMetaData.skipaccesscheck
	@IAMAgentAPI
	@VOIterator.UseVOIterator(type = "method", name = "")
	public List<User> getUsers(Long[] userZUIDs) throws IAMException;

	/**
	 * Returns a {@link User} list from String[] userName.
	 * @param list - takes userName array
	 * @return List of User
	 */
	@AccessControlMetaData.skipaccesscheck
	@VOIterator.UseVOIterator(type = "method", name = "")
	public List<User> getUsers(String[] list) throws IAMException;

	/**
	 * Returns user's Primary Email
	 * @param zuids - Array of ZUIDs
	 * @return List of UserEmail
	 */
	@AccessControlMetaData.skipaccesscheck
	public List<UserEmail> getPrimaryEmails(Long[] zuids) throws IAMException;

	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_EMAIL)
	@AccessControlMetaData.usercustom(args = 4)
	public boolean isUserExist(String email) throws IAMException;
	
	/**
	 * Returns the list of IPRanges of the IAM User
	 * @param openID - IAM User's openID
	 * @return List of IPRange
	 */
	@IAMAgentAPI
	public List<IPRange> getAllowedIPRanges(String openID) throws IAMException;

	@ProxyThreadLocalStore
	@IAMAgentAPI
	public Address getUserAddress(long zuid) throws IAMException;

	@ProxyThreadLocalStore
	@IAMAgentAPI
	public OrgLocation getUserWorkAddress(long zuid) throws IAMException;
	
	/**
	 * start and limit select a window of the org groups. getOrgGroupIds returns all ids in one
	 * call.
	 */
	public List<Group> getUserOrgGroups (long zuid, int start, int limit) throws IAMException;

	/**
	 * Paged the same way as getUserOrgGroups. The full id list comes from getPersonalGroupIds.
	 */
	public List<Group> getUserPersonalGroups (long zuid, int start, int limit) throws IAMException;
	
	public List<Long> getUserGroupIds(long zuid) throws IAMException;
	
	/**
	 * String-keyed overload with the USER_MANAGEMENT RoleConfig. The long overload above has none.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public List<Long> getUserGroupIds(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String userID) throws IAMException;

	@IAMAgentAPI
	public List<Long> getOrgGroupIds(long zuid) throws IAMException;
	
	@IAMAgentAPI
	public List<Long> getPersonalGroupIds(long zuid) throws IAMException;
	
	/**
	 * Get user ID as input and returns the trusted domains
	 * @param uid - user ID
	 * @return List {@link String}
	 */
	@IAMAgentAPI
	public List<String> getTrustedDomains(long uid)
			throws IAMException;

	public List<String> getScreenNames(long uid) throws IAMException;

	public List<UserAccount> getUsedAccounts(long uid) throws IAMException;
	
	/**
	 * Same RoleConfig pattern as the other String-keyed overloads. getUsedAccounts(long) is
	 * unannotated.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public List<UserAccount> getUsedAccounts(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String userID) throws IAMException;

	/**
	 * Narrows getUsedAccounts to the entry matching accounturl.
	 */
	public UserAccount getUsedAccount(long uid, String accounturl) throws IAMException;

	/**
	 * Keyed by both zuid and source_service_id.
	 */
	@IAMAgentAPI
	@ProxyThreadLocalStore
	public UserAccount getAccount(long zuid, int source_service_id) throws IAMException;

	public List<UserAccount> getAccounts(long uid) throws IAMException;
	
	public List<UserSession> getAllSessions(long uid) throws IAMException;
	
	/**
	 * String-keyed overload of getAllSessions, guarded by the USER_MANAGEMENT RoleConfig.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public List<UserSession> getAllSessions(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String userID) throws IAMException;

	/**
	 * Skips the access check, like getTicketUser. Besides the ticket, the lookup also takes zgid,
	 * accountsURL, isDC and isISCClient.
	 */
	@AccessControlMetaData.skipaccesscheck
	@ProxyThreadLocalStore
	public User getISCTicketUser(String ticket, long zgid, String accountsURL, int isDC, boolean isISCClient) throws IAMException;

	/**
	 * throwExceptionOnMismatch lets the caller choose between an exception and a plain return on a
	 * mismatch.
	 */
	@ProxyThreadLocalStore
	public ISCTicket getISCTicket(String turi, boolean throwExceptionOnMismatch) throws IAMException;

	/**
	 * Skips the access check, like getPartnerDomain.
	 */
	@AccessControlMetaData.skipaccesscheck
	@ProxyThreadLocalStore
	public long getPartnerZUID(String loginName) throws IAMException;

	@AccessControlMetaData.skipaccesscheck
	@ProxyThreadLocalStore
	public String getPartnerDomain(Long partnerId) throws IAMException;

	@ProxyThreadLocalStore
	public boolean isUserPhotoExist(long zuid) throws IAMException;

	/**
	 * Skips the access check. The result is filtered by the given status value.
	 */
	@AccessControlMetaData.skipaccesscheck
	List<String> getOpenIDEmailList(long zuid, int status) throws IAMException;

	@ProxyThreadLocalStore
	@IAMAgentAPI
	boolean isCaptchaEnteredUser(long zuid) throws IAMException;
	
	@IAMAgentAPI
	List<AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException;

	/**
	 * Returns a raw VOMap, so callers must cast the values themselves.
	 */
	VOMap getFederatedSigninProviderResponse(String token, String providerName, AccountsConstants.IdentityProvider providerId) throws IAMException;
	
	/*
	 * This method takes IAM User's zuid and checks whether the email's Domain is a Trusted Domain or Not.
	 */
    public boolean isTrustedDomain(long zuid, String email) throws IAMException;
    
	@ProxyThreadLocalStore
	@IAMAgentAPI
	boolean isTFAEnabled(long zuid) throws IAMException;

	@ProxyThreadLocalStore
	String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider provider) throws IAMException;
	
	/**
	 * Declares ResourceException as well as IAMException, so callers must handle both.
	 */
	@ProxyThreadLocalStore
	public long getUserLastLoginTime(String userName) throws IAMException, ResourceException;
	
	/**
	 * Declares both exceptions, like getUserLastLoginTime, but is keyed by a String ZUID under the
	 * USER_MANAGEMENT RoleConfig.
	 */
	@ProxyThreadLocalStore
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public long getUserLastLoginTimeUsingZuid(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String userID) throws IAMException, ResourceException;
	
	@IAMAgentAPI
	public VOMap<String> getCustomFields(String loginHint) throws IAMException;

	/**
	 * The String argument is stored under the USER_WITH_ZUID instance, not the USER_WITH_EMAIL one
	 * used by getUser(String).
	 */
	@IAMAgentAPI
	@ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.USER_WITH_ZUID)
	public User getUserFromZUID (String loginName) throws IAMException;

	@IAMAgentAPI
	public UserInfo _getUserInfo(String accessToken) throws IAMException;

 	public AccountsProto.Account.User.UserPhoto getUserLogo(String orgId, String defaultVal) throws IAMException;

 	public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String orgId) throws IAMException;

 	/**
 	 * Batch form of getUserExtendedInfo, with results returned in a VOMap.
 	 */
 	public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> userIds) throws IAMException;

	public long getUserExpiryTimeInMillis(String zohoId) throws IAMException;

	public com.adventnet.iam.UserPhoto getUserLogoVO(String zaid, String zuid) throws IAMException;

	public boolean isOriginAccountExist(String emailOrUserName) throws IAMException;

    boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, String ipAddress) throws IAMException;

	public List<UserDevice> getAllUserDevices(String zuid) throws IAMException;

	public List<AppPassword> getAllAppPasswords(String zuid) throws IAMException;

    List<IPRange> getAllowedIPRanges(String ZUID, ConditionalPolicy.ClientApp clientApp) throws IAMException;

    List<IPRange> getAllIPRanges(String ZUID) throws IAMException;

    List<GeoLocation> getGeoLocations(String ZUID) throws IAMException;

    GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException;

	public Group getDepartment(String zuid) throws IAMException;

    List<UserPhone> getUserRecoveryMobileNumbers(String zuid) throws IAMException;

	public long getUserUnifiedGroupsCount(String zuid, List<UnifiedGroupType> groupTypes, List<UnifiedSmartGroup> smartGroupStatus) throws IAMException;

    List<UserMultiDCInfo> _getUserMultiDCInfoList(String zuid) throws IAMException;

	public VOMap<CustomField> getUserCustomFields(String zuid) throws IAMException;

	public Address getUserWorkAddress(String zuid) throws IAMException;

	public UserOrgLocation getUserOrgLocation(String zuid) throws IAMException;

	public long getPasswordLastModifiedTime(String zuid) throws IAMException;

	public List<Long> getExistingGroupIdsOfUser(String ZUID) throws IAMException;

	public List<Group> getUserExternalOrgGroups(String zoid, String zuid, int start, int limit) throws IAMException;

	public int getUserRestrictionStatus(String zuid) throws IAMException;

	public List<String> getUserRestrictAccessGroupIds(String zuid) throws IAMException;
}
