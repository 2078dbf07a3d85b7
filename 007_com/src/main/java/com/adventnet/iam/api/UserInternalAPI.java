/*
 * Declares the internal user-management contract that extends UserAPI. It covers account creation
 * and closure, organisation membership, passwords and password policy, groups, ISC tickets,
 * verification codes, failure audits, trusted domains and bulk user lookups. The interface has no
 * fields and no default methods, so it shares no state, and every behaviour lives in the
 * implementations. Most members are overload families, where a longer variant adds one flag or
 * value to a shorter one. Annotations on the methods attach access-control, transaction, proxy
 * thread-local and iterator metadata for whatever code reads them.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member here is abstract and public, including the one declared without a modifier, so an
 * implementation must supply all of them on top of everything inherited from UserAPI.
 */
public interface UserInternalAPI extends UserAPI
{
	public List<User> getUsersInternal(List<String> list) throws IAMException;

	/**
	 * This overload differs from the one above only by taking a leading zaid string alongside the
	 * same list of identifiers.
	 */
	public List<User> getUsersInternal(String zaid, List<String> list) throws IAMException;

	public boolean closeUserAccount(long zuid, String deleteReason, String loginIp) throws IAMException;

	/**
	 * This is the closeUserAccount overload with the extra sameFlow flag; the three-argument form
	 * takes the same zuid, reason and IP without it.
	 */
	public boolean closeUserAccount(long zuid, String closeReason, String loginIp, boolean sameFlow) throws IAMException;

	public List<AccountsProto.Account . User . TrustedDomain> getAllTrustedDomains(long zuid) throws IAMException;

	public boolean changeIdentityProvider(long zuid, int identityProvider) throws IAMException;

	/**
	 * There are five createAccount overloads. The two deprecated ones below are each matched by a
	 * non-deprecated variant with the same parameters plus a leading emailId, so callers moving
	 * off them only need to add the email.
	 */
	@AccessControlMetaData.useradmin(args = 4)
	public boolean createAccount(String emailId, String countryCode, String[] language, boolean notify) throws IAMException;

	@Deprecated
	@AccessControlMetaData.useradmin
	public boolean createAccount(long zuid, int status) throws IAMException;

	@AccessControlMetaData.useradmin
	public boolean createAccount(String emailId, long zuid, int status) throws IAMException;

	@Deprecated
	@AccessControlMetaData.useradmin
	public boolean createAccount(long zuid, int status, int zuidType) throws IAMException;

	@AccessControlMetaData.useradmin
	public boolean createAccount(String emailId, long zuid, int status, int zuidType) throws IAMException;

	/**
	 * The fetchold flag is the same one that the four-argument getISCTicketUser overload takes.
	 */
	public List<ISCTicket> getAllISCTickets(long zuid, boolean fetchold) throws IAMException;

	/**
	 * Together with getRemainingDaysOfPasswordExpiry, isPasswordPolicyExists and
	 * getPasswordPolicy, this is one of the password-policy queries that carry the
	 * ProxyThreadLocalStore annotation.
	 */
	@IAMProxy.ProxyThreadLocalStore
	public boolean isPasswordPolicyMatches(long zuid, String password) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	public int getRemainingDaysOfPasswordExpiry(long zuid) throws IAMException;

	public boolean addPasswordHistory(long zuid, String password) throws IAMException;

	@AccessControlMetaData.usercustom(args = 3)
	public boolean addEmail(UserEmail email) throws IAMException;

	@AccessControlMetaData.iamadmin
	public boolean deleteUserName(long zuid, String oldName) throws IAMException;

	@AccessControlMetaData.useradmin(args = 4)
	public boolean changeEmailStatusInternal(String email, int status) throws IAMException;

	/**
	 * The first three addUserToOrg overloads share the same eleven leading parameters, from
	 * orgName through timeZone. The second adds a notify flag and the third adds cName, and that
	 * third one has no access-control annotation. The two shorter overloads put orgId first
	 * instead.
	 */
	@AccessControlMetaData.useradmin(args = {-1, -1, 2})
	public String addUserToOrg(String orgName, String firstName, long orgId, String lastName, String siteName, String designation, String emailId, String mobileNumber, String countryCode, String password, String timeZone) throws IAMException;

	@AccessControlMetaData.useradmin(args = {-1, -1, 2})
	public String addUserToOrg(String orgName, String firstName, long orgId, String lastName, String siteName, String designation, String emailId, String mobileNumber, String countryCode, String password, String timeZone, boolean notify) throws IAMException;

	public String addUserToOrg(String orgName, String firstName, long orgId, String lastName, String siteName, String designation, String emailId, String mobileNumber, String countryCode, String password, String timeZone, String cName) throws IAMException;

	@AccessControlMetaData.useradmin(args = 2)
	public String addUserToOrg(long orgId, String firstName, String lastName, boolean verified) throws IAMException;

	@AccessControlMetaData.useradmin(args = 2)
	public String addUserToOrg(long orgId, String firstName, String lastName, String emailId, String password, boolean notify, boolean disableInvite, int roleValue) throws IAMException;

	/**
	 * getUserGroups, getOrgGroups and getPersonalGroups return whole lists, with iterator metadata
	 * naming a class or cache method. The internalGet variants below take start and limit for
	 * paging instead.
	 */
	@VOIterator.UseVOIterator(type = "class", name = "com.adventnet.iam.iterators.UGIterator")
	public List<Group> getUserGroups(long iamUserId) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPIAgentCache.getUserOrgGroups")
	public List<Group> getOrgGroups(long iamUserId) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPIAgentCache.getUserPersonalGroups")
	public List<Group> getPersonalGroups(long iamUserId) throws IAMException;

	public List<Group> internalGetUserPersonalGroups(long iamUserId, int start, int limit) throws IAMException;

	public List<Group> internalGetUserOrgGroups(long iamUserId, int start, int limit) throws IAMException;

	/**
	 * The two getDisplayNames overloads look up by zuid array or by email array, and both return a
	 * single VO instead of a list.
	 */
	@AccessControlMetaData.skipaccesscheck
	public VO getDisplayNames(Long[] zuids) throws IAMException;

	@AccessControlMetaData.skipaccesscheck
	public VO getDisplayNames(String[] emails) throws IAMException;

	/**
	 * Returns the associated OPENID_EMAIL for {@link AccountsConstants.IdentityProvider}
	 */
	@AccessControlMetaData.skipaccesscheck
	@IAMProxy.ProxyThreadLocalStore
	public String getOpenIDEmail(long zuid, int provider) throws IAMException;

	/**
	 * This is the only method in the interface that declares ResourceException instead of
	 * IAMException.
	 */
	@IAMProxy.ProxyThreadLocalStore
	public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String id) throws ResourceException;

	/**
	 * Unlike the other lookups, which take zuid as a long, this one takes the zuid as a String.
	 */
	@IAMProxy.ProxyThreadLocalStore
	public String getZAIDFromZUID(String zuid) throws IAMException;

	/**
	 * All three assignUserToOrg overloads carry the same 60-second EnableTransaction and
	 * EnableCacheTransaction annotations. This one takes sendMail, the overload below adds notify,
	 * and the last one drops both but adds role and parent-admin metadata on organizationId.
	 */
	@IAMAPIAccessHandler.EnableTransaction(timeOut = 60)
	@IAMAPIAccessHandler.EnableCacheTransaction
	public boolean assignUserToOrg(long zuid, long organizationId, int roleValue, boolean sendMail) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	public boolean isPasswordPolicyExists(String name) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	public PasswordPolicy getPasswordPolicy(String name) throws IAMException;


	@IAMProxy.ProxyThreadLocalStore
	public boolean isTFAPrefOptionEnabled(long zuid) throws IAMException;

	@IAMAPIAccessHandler.EnableTransaction(timeOut = 60)
	@IAMAPIAccessHandler.EnableCacheTransaction
	public boolean assignUserToOrg(long zuid, long organizationId, int roleValue, boolean sendMail, boolean notify) throws IAMException;

	public boolean changeAlwaysSecure(long zuid, boolean alwaysSecure) throws IAMException;

	/**
	 * This method takes the users to import as a List<User> and also returns a List<User>.
	 */
	public List<User> importUsersToOrg(long organizationId, List<User> userList) throws IAMException;

	/**
	 * getPrimaryMobile returns a single UserPhone, while getAllMobileNumbersForUser returns every
	 * UserPhone for the zuid.
	 */
	@IAMProxy.ProxyThreadLocalStore
	public UserPhone getPrimaryMobile(long zuid) throws IAMException;

	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException;

	/**
	 * This method requires an ArrayList rather than any List, and it declares no checked
	 * exception.
	 */
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> phoneList);

	public boolean sendResetPasswordEmail(String cname, String emailId, String firstName, String loginName, String dcName, String lang) throws IAMException;

	/**
	 * This overload is the same as the six-argument form with a trailing disclaimer string added.
	 */
	public boolean sendResetPasswordEmail(String cname, String emailId, String firstName, String loginName, String dcName, String lang, String disclaimer) throws IAMException;

	/**
	 * sendVerificationCode returns a String, and verifyCode later takes a zuid and a code, plus
	 * its own disclaimer argument.
	 */
	public String sendVerificationCode(long zuid, String purpose, String clientId, String emailId, String phoneNumber, int dc, String clientDisplay) throws IAMException;

	public boolean verifyCode(long zuid, String code, String disclamer) throws IAMException;

	/**
	 * This deprecated method pages with a startIndex and endIndex pair, not with the start and
	 * limit used by the group and close-account queries.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig
	public List<LoginRecord> getLoginHistory(@IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier long zuid, int dcId, int startIndex, int endIndex) throws IAMException;

	/**
	 * This method returns a plain boolean and declares no exception, so callers get no
	 * IAMException from it.
	 */
	public boolean _validateTOTPWithUsedTOTP(String agentName, String code, int type);

	public String getFederatedSigninCredentials(String signinParams, String oauthParams, AccountsConstants.IdentityProvider provider) throws IAMException;

	public VOMap<User> _getUsersInternal(String[] identifier) throws IAMException;

	/**
	 * getFailureAuditCount, getLastFailedAuditTime, addLastFailureAudit and resetFailureAttempts
	 * all work on failure audits keyed by an event name and an IP string. Of these, only
	 * addLastFailureAudit takes an explicit time in long form.
	 */
	public long getFailureAuditCount(String event, String orgIp, String level, String action) throws IAMException;

	public String getLastFailedAuditTime(String event, String extraParameter) throws IAMException;

	public void addLastFailureAudit(String event, String orgIp, String ip, long time) throws IAMException;

	/**
	 * Both addTrustedDomain overloads are deprecated, and the second one adds a verificationKey;
	 * getAllTrustedDomains reads the domains back.
	 */
	@Deprecated
    public boolean addTrustedDomain(long zuid, String domainName) throws IAMException;

	@Deprecated
	public boolean addTrustedDomain(long zuid, String domainName,String verificationKey) throws IAMException;

	@Deprecated
	@IAMAPIAccessHandler.RoleConfig
	public boolean changeProfile(@IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier long zuid, String firstName, String lastName, String displayName, int status) throws IAMException;

	@AccessControlMetaData.skipaccesscheck
	public User getISCTicketUser(String sTicket, long zuid, String remoteIp) throws IAMException;

	/**
	 * This overload adds the fetchold flag to the three-argument form, and both are marked
	 * skipaccesscheck.
	 */
	@AccessControlMetaData.skipaccesscheck
	public User getISCTicketUser(String sTicket, long zuid, String remoteIp, boolean fetchold) throws IAMException;

	public void resetFailureAttempts(String eventName, String remoteIp) throws IAMException;

	boolean deleteUnConfirmedEmailAccount(String emailId) throws IAMException;

	public List<IPRange> getAllowedIPRanges(long zuid) throws IAMException;

	/**
	 * The withoutZuid flag is passed alongside appName when requesting the used accounts.
	 */
	public List<UserAccount> getUsedAccounts(String appName, boolean withoutZuid) throws IAMException;

	/**
	 * This method is void and declares no exception, so callers get no result or checked failure
	 * from it.
	 */
	public void updateReAuthAttributeInTokenPairDetails(String passwordHashedUserName);

	/**
	 * Returns the map of zuid and it related properties for the given email and list of application's clientId. If no properties then returns the empty array.
	 */
	public Map<Long, List<AccountsProto.Account . User . Properties>> getUserProperties(String email, List<Long> properties) throws IAMException;

	/**
	 * getUser() accept both the email and userName and returns the user on success.
	 */
	public User getUser(String email, String loginName) throws IAMException;

	/**
	 * Both deprecated updateUserExpiryDays overloads return a map from a String key to an error
	 * code. This one applies the single days value to every listed email, while the map overload
	 * gives each user its own Long value.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public Map<String,IAMException.IAMErrorCode> updateUserExpiryDays(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, List<String> emailId, int days) throws IAMException;


	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public Map<String,IAMException.IAMErrorCode> updateUserExpiryDays(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, Map<String, Long> userwisedays) throws IAMException;

	/**
	 * The RoleConfig here names USER_MANAGEMENT with allowedOrgRoles "1,2", the same values used
	 * on the expiry, resetPassword and three-argument assignUserToOrg methods.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public boolean upsertUserLocation(String email, AccountsProto.Account.User.UserLocation userLocation) throws IAMException;

	/**
	 * Both suggestUserName overloads take enableDomain and count. One builds from a first and last
	 * name, and the other from an email id.
	 */
	public List<String> suggestUserName(String firstName, final String lastName, boolean enableDomain, int count) throws IAMException;

	public List<String> suggestUserName(final String emailId, boolean enableDomain, int count) throws IAMException;

	

	/**
	 * This method takes one new password per email in a single map, along with a hash function and
	 * an undeleteAcc flag, and reports the outcome for each key in the returned map.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
	public Map<String,IAMException.IAMErrorCode> resetPassword(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, Map<String, String> emailWiseNewPassword, AccountsConstants.PasswordHashFunctions hashFunc, boolean undeleteAcc) throws IAMException;

	@Deprecated
	@IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
	public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String loginId, String authToken, boolean allowFederated) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
	public boolean _getIsIPEnforced( String ticket, String ip) throws IAMException;

	/**
	 * The authToken is marked secret, and the method is annotated with secretParams=true, which
	 * are the markers for keeping it out of invoker logging.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams=true)
	public boolean resendConfirmation(@IAMAPIAccessHandler.secret String authToken, String emailId) throws IAMException;

	/**
	 * @param zuid user id whose roles needs to change
	 * @param planGroupId plan group id of the plan to which role modified
	 * @return returns true for successful role update else false
	 * @throws IAMException if error occurred in assign role value for the user
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT)
	public boolean changeUserRole(@IAMAPIAccessHandler.zaidParentAdminUsingZuid @IAMAPIAccessHandler.orgHierarchyUsingIdentifier long zuid, int planGroupId) throws IAMException;

	@Deprecated
	public List<User> getUsersForCloseAccount(CloseAccountUtil.HandlerType actionType, String location, String timeString, int start, int limit) throws IAMException;

	/**
	 * This iterator variant names getUsersForCloseAccount in its metadata as its source. It takes
	 * no start and limit, which that list method requires, and it takes dateTime where the list
	 * method takes timeString.
	 */
	@Deprecated
	@VOIterator.UseVOIterator(type="method",name="com.adventnet.iam.api.UserInternalAPI.getUsersForCloseAccount")
	public Iterator<User> getUsersIteratorForCloseAccount(CloseAccountUtil.HandlerType actionType, String location, String dateTime) throws IAMException;


	/**
	 * This is the only assignUserToOrg overload that carries RoleConfig and marks organizationId
	 * with zaidParentAdminUsingzaid.
	 */
	@IAMAPIAccessHandler.EnableTransaction(timeOut = 60)
	@IAMAPIAccessHandler.EnableCacheTransaction
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles="1,2")
	public boolean assignUserToOrg(long zuid, @IAMAPIAccessHandler.zaidParentAdminUsingzaid long organizationId, int roleValue) throws IAMException;

	/**
	 * @param userList list of user who needs to fetch
	 * @return list of users with user key, display name and emailIds of each user id
	 * @throws IAMException when failed to fetch the user list details
	 */
	@AccessControlMetaData.skipaccesscheck
	@VOIterator.UseVOIterator(type="method",name="")
	public List<User> getUsers(Long[] userList) throws IAMException;

	/**
	 * @param userList list of user who needs to fetch
	 * @return list of users with user key, display name and emailIds of each user id
	 * @throws IAMException when failed to fetch the user list details
	 */
	public List<User> _getUsers(Long[] userList) throws IAMException;

}
