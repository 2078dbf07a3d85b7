/*
 * Declares internal user-account operations that extend UserAPI. They cover fetching users by id,
 * closing and creating accounts, password policy and history, emails, mobile numbers, org
 * membership, groups, trusted domains, allowed IPs, ISC tickets, failure audits and TOTP checks.
 * It is only a contract, so the behaviour lives in its implementations. Many methods carry
 * AccessControlMetaData, IAMProxy.ProxyThreadLocalStore or VOIterator.UseVOIterator annotations,
 * and whatever reads those annotations acts on them. Several operations come as overloads in which
 * a longer form adds trailing parameters to a shorter one.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.AccessControlMetaData;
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
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface UserInternalAPI extends UserAPI {
	List<User> getUsersInternal(List<String> ids) throws IAMException;

	/**
	 * Overload of the list form that also takes the id of the requester ahead of the user ids.
	 */
	List<User> getUsersInternal(final String requestorId, final List<String> ids) throws IAMException;
	/**
	 * To close a user account
	 * @param zuid long unique id
	 * @param subject String subject of the mail informing about account closure
	 * @param message String  - message included in the mail informing acoount closure
	 * @return <code>boolean</code> returns true if closing of user account is successful
	 * @exception IAMException
	 */
	boolean closeUserAccount(long zuid,String subject,String  Message) throws IAMException;
	
	/**
	 * Same parameters as the three-argument closeUserAccount, plus a trailing
	 * invalidateMobileSessions flag.
	 */
	boolean closeUserAccount(long zuid,String subject,String  Message, boolean invalidateMobileSessions) throws IAMException;

	/**
	 * Returns the trusted domains of one user as AccountsProto TrustedDomain messages rather than
	 * as strings.
	 */
	List<AccountsProto.Account.User.TrustedDomain> getAllTrustedDomains(long zuid) throws IAMException;

	boolean changeIdentityProvider(final long zuid, final int idProviderId) throws IAMException;

	/**
	 * This method creates a brand new Zoho user account. This will activate user's all Zoho services too.
	 *
	 * @param email
	 * @param password
	 * @param services
	 * @param isVerified
	 * @return <code> boolean </code>- returns true if user account is successfully created <p>
	 * @throws IAMException
	 */
	@AccessControlMetaData.useradmin(args = 4)
	boolean createAccount(String email, String password, String[] services, boolean isVerified) throws IAMException;

	/**
	 * Deprecated form; the overload that follows takes the same zuid and status with an email
	 * added as the first parameter.
	 */
	@Deprecated
	@AccessControlMetaData.useradmin
	boolean createAccount(long zuid, int status) throws IAMException;

	@AccessControlMetaData.useradmin
	boolean createAccount(String email, long zuid, int status) throws IAMException;

	/**
	 * Deprecated form with createType; the overload below adds an email in front of the same three
	 * parameters.
	 */
	@Deprecated
	@AccessControlMetaData.useradmin
	boolean createAccount(long zuid, int status, int createType) throws IAMException;

	@AccessControlMetaData.useradmin
	boolean createAccount(String email, long zuid, int status, int createType) throws IAMException;

	List<ISCTicket> getAllISCTickets(long zuid, boolean loginSession) throws IAMException;

	/**
	 * Both password-policy checks for a zuid are marked ProxyThreadLocalStore.
	 */
	@IAMProxy.ProxyThreadLocalStore
	boolean isPasswordPolicyMatches(final long zuid, final String password) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	int getRemainingDaysOfPasswordExpiry(long zuid) throws IAMException;

	/**
	 * Takes the previous password as a hash, per its parameter name, not as plain text.
	 */
	boolean addPasswordHistory(long zuid, String prevpasswordhash) throws IAMException;

	@AccessControlMetaData.usercustom(args = 3)
	boolean addEmail(UserEmail email) throws IAMException;

	@AccessControlMetaData.iamadmin
	boolean deleteUserName(long zuid, String aliasName) throws IAMException;

	/**
	 * Carries the same useradmin(args = 4) marking as the four-argument createAccount above.
	 */
	@AccessControlMetaData.useradmin(args = 4)
	boolean changeEmailStatusInternal(String emailId, int status) throws IAMException;

	/**
	 * Base addUserToOrg form with eleven parameters; the overloads below add checkDomain or
	 * requestIdentifier to the same list.
	 */
	@AccessControlMetaData.useradmin(args = {-1, -1, 2})
	String addUserToOrg(String firstName, String lastName, long orgId, String emailId, String mobileNumber,
	                    String countryCode, String langCode, String timeZone, String ipAddress, String password,
	                    final String serviceName) throws IAMException;

	@AccessControlMetaData.useradmin(args = {-1, -1, 2})
	String addUserToOrg(String firstName, String lastName, long orgId, String emailId, String mobileNumber,
	                    String countryCode,String langCode, String timeZone, String ipAddress, String password,
	                    final String serviceName, final boolean checkDomain) throws IAMException;

	/**
	 * Unlike the two forms above, this requestIdentifier overload has no access-control
	 * annotation.
	 */
	String addUserToOrg(String firstName, String lastName, long orgId, String emailId, String mobileNumber,
	                    String countryCode,String langCode, String timeZone, String ipAddress, String password,
	                    final String serviceName, String requestIdentifier) throws IAMException;

	/**
	 * Short addUserToOrg form that works from org, email and channel, without names, password or
	 * locale.
	 */
	@AccessControlMetaData.useradmin(args = 2)
	String addUserToOrg(long orgId, String emailId, String channel, boolean sendCompletionReplyMail) throws IAMException;

	/**
	 * Extends the short form with an approval type, a flag to bypass the request eligibility check
	 * and an int request type.
	 */
	@AccessControlMetaData.useradmin(args = 2)
	String addUserToOrg(long orgId, String emailId, String channel, String approvalType, boolean sendCompletionReplyMail, boolean byPassRequestElegibilityCheck, final int requestType) throws IAMException;

	/**
	 * Each group lookup names, through UseVOIterator, either an iterator class or an agent-cache
	 * method by its fully qualified name.
	 */
	@VOIterator.UseVOIterator(type = "class", name = "com.adventnet.iam.iterators.UGIterator")
	List<Group> getUserGroups(long zuid) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPIAgentCache.getUserOrgGroups")
	List<Group> getOrgGroups(long zuid) throws IAMException;

	@VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPIAgentCache.getUserPersonalGroups")
	List<Group> getPersonalGroups(long zuid) throws IAMException;

	/**
	 * Paged group lookups: start and limit select a window of the personal or org groups.
	 */
	List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit) throws IAMException;

	List<Group> internalGetUserOrgGroups(long zuid, int start, int limit) throws IAMException;

	/**
	 * The two getDisplayNames overloads differ only in taking Long[] or String[] ids; both skip
	 * the access check and return a single VO.
	 */
	@AccessControlMetaData.skipaccesscheck
	VO getDisplayNames(final Long[] zuids) throws IAMException;

	@AccessControlMetaData.skipaccesscheck
	VO getDisplayNames(final String[] zuids) throws IAMException;

	@AccessControlMetaData.skipaccesscheck
	@IAMProxy.ProxyThreadLocalStore
	String getOpenIDEmail(long zuid, int portal_id) throws IAMException;
	@IAMProxy.ProxyThreadLocalStore
	SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String licenseName) throws ResourceException;

	@IAMProxy.ProxyThreadLocalStore
	String getZAIDFromZUID(String zuid) throws IAMException;

        /**
         * The public modifier here is implied for interface methods; the overload further down
         * adds an enableCA flag.
         */
        public boolean assignUserToOrg(long zuid, long orgId, int status, boolean sendMail) throws IAMException;


	@IAMProxy.ProxyThreadLocalStore
	boolean isPasswordPolicyExists(String policyName) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	PasswordPolicy getPasswordPolicy(String policyName) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	boolean isTFAPrefOptionEnabled(long zuid) throws IAMException;

	boolean assignUserToOrg(long zuid, long orgId, int status, boolean sendMail, boolean enableCA) throws IAMException;

	boolean changeAlwaysSecure(long zuid, boolean isTFA) throws IAMException;


	List<User> importUsersToOrg(final long orgId, final List<User> users) throws IAMException;

	/**
	 * Allowed-IP overloads: a single IP here, an IP with a description, and a start and end range
	 * with a description; getAllowedIPRanges reads the ranges back.
	 */
	boolean addAllowedIPForUser(final long zuid, final String ip) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	UserPhone getPrimaryMobile(final long zuid) throws IAMException;

	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException;

	/**
	 * Takes a concrete ArrayList of mobile numbers and, unlike its neighbours, declares no checked
	 * exception.
	 */
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> mobiles);

	/**
	 * The two reset-mail overloads differ after service: this one takes a remote IP then a request
	 * identifier, the other a request identifier then sendType and targetValue.
	 */
	public boolean sendResetPasswordEmail(String loginName, String redirectURL, String serviceURL, String service, String remoteip , final String requestIdentifier) throws IAMException;
	public boolean sendResetPasswordEmail(String loginName, String redirectURL, String serviceURL, String service, String requestIdentifier, final String sendType, final String targetValue) throws IAMException;
	
	/**
	 * Pairs with verifyCode below; note that zcqaccess is an int here but a String in verifyCode.
	 */
	public String sendVerificationCode(long zuid, String loginId, String recoveryId, String sendType, String type, int zcqaccess, String customData) throws IAMException;

	public boolean verifyCode(long zuid, String code, String zcqaccess) throws IAMException;

	boolean addAllowedIPForUser(final long zuid, final String ip,final String description) throws IAMException;

	boolean addAllowedIPRangeForUser(final long zuid,final String startIp,final String endIp,final String description) throws IAMException;

	/**
	 * Deprecated; the zuid parameter is tagged orgHierarchySelfUsingIdentifier.
	 */
	@Deprecated
	List<LoginRecord> getLoginHistory(@IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier long zuid, final int start, final int limit, final int user) throws IAMException;

	/**
	 * Declares no checked exception and reports the TOTP result as a plain boolean.
	 */
	boolean _validateTOTPWithUsedTOTP(String secret, String enteredTOTP, int serverTOTPOffsetInterval);

	String getFederatedSigninCredentials(String token, String ipaddess, AccountsConstants.IdentityProvider identityProvider) throws IAMException;

	/**
	 * Array-based lookup that returns users in a VOMap instead of a List.
	 */
	VOMap<User> _getUsersInternal(String[] id) throws IAMException;

	/**
	 * The failure-audit methods share userIdentifier and action as their key; resetFailureAttempts
	 * below takes an audit type in place of an action.
	 */
	public long getFailureAuditCount(String userIdentifier, String action, String dcName, String userAgent) throws IAMException;

	public String  getLastFailedAuditTime(String userIdentifier, String action) throws IAMException;

	public  void addLastFailureAudit(String userIdentifier, String action, String dcName, long currentTime) throws IAMException;

	/**
	 * Both addTrustedDomain forms are deprecated; the second adds an action string.
	 */
	@Deprecated
	boolean addTrustedDomain(long loginId, String domain) throws IAMException;

	@Deprecated
	boolean addTrustedDomain(long loginId, String domain, String action) throws IAMException;

	@Deprecated
	boolean changeProfile(@IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier long loginId, String firstName, String lastName, String displayName, int user) throws IAMException;

	/**
	 * Authenticates a user for a one-time Ticket.
	 *
	 * @param ticket The ISCTicket for the user.
	 * @param userId Id of the user.
	 * @param userType User Type of user.
	 * @return the authenticated {@link User}
	 * @throws IAMException
	 */
	@AccessControlMetaData.skipaccesscheck
	User getISCTicketUser(String ticket, long userId, String userType) throws IAMException;


	/**
	 * Authenticates a user for a  Ticket.
	 *
	 * @param ticket The ISCTicket for the user.
	 * @param userId Id of the user.
	 * @param userType User Type of user.
	 * @param isActive Used to check the Ticket is one-time Ticket or a active session  Ticket
	 * @return the authenticated {@link User}
	 * @throws IAMException
	 */
	@AccessControlMetaData.skipaccesscheck
	User getISCTicketUser(String ticket, long userId, String userType, boolean isActive) throws IAMException;

	void resetFailureAttempts(String userIdentifier, String auditType) throws IAMException;

	boolean deleteUnConfirmedEmailAccount(final String emailId) throws IAMException;

	List<IPRange> getAllowedIPRanges(final long zuid) throws IAMException;

	List<UserAccount> getUsedAccounts(final String userId,final boolean shdownwby) throws IAMException;

	void updateReAuthAttributeInTokenPairDetails(String rt);

	/**
	 * Returns properties grouped per user id for one client, as a map from each id to its list of
	 * Properties messages.
	 */
	Map<Long, List<AccountsProto.Account.User.Properties>> getUserProperties(String clientId, List<Long> userId) throws IAMException;
}
