package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.ResourceException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	@Override
	public boolean activateUser(long ZUID, boolean activate) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);

		// Groups are rejected the same way as unknown users.
		if((user == null) || (user.isGroup()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// The status is sent as 1 when activating and 0 otherwise.
		RestProtoUtil.PUT(Accounts.getUserURI(user.getZaid(), ZUID), AccountsProto.Account.User.newBuilder().setUserStatus(activate? 1 : 0).build());
		return true;
	}

	@Override
	public boolean addEmail(UserEmail ue) throws IAMException {
		if(ue == null) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(ue.getEmailId()).setIsPrimary(ue.isPrimary()).setIsVerified(ue.isConfirmed()).build();
		return commonAddEmail(String.valueOf(ue.getZUID()), uemail, true, false);
	}

	/**
	 * Every failure leaves this method as an IAMException, with unexpected exceptions wrapped as
	 * Z101.
	 */
	private boolean commonAddEmail(String ZUID, AccountsProto.Account.User.UserEmail ue, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException {
		try {
			if(ue == null) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}

			if(!IAMUtil.isValidEmailId(ue.getEmailId())) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}

			// Validate the user using the status
			boolean excludeInactiveUser = "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false"));
			// Whether inactive users are rejected is read per calling service and defaults to
			// false.
			User user = Util.getValidatedUser(ZUID, excludeInactiveUser, false);

			// A user with no valid primary email always gets the new address as primary, whatever
			// the caller asked for.
			if(!ue.getIsPrimary() && !IAMUtil.isValidEmailId(user.getPrimaryEmail())) {
				ue = ue.toBuilder().setIsPrimary(true).build();
			}

			// Policy checking.
			if(!checkEmailPolicy(user, ue.getIsPrimary())) {
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}

			boolean isZohoMail = false;

			// Is the email is blocked?
			if(IAMUtil.isEmailHavingBlockedEmailDomain(ue.getEmailId())) {
				// Can user still add the mail id?
				String blockedEmailDomain = Util.getBlockedEmailDomain();

				// An address on the blocked domain is accepted only when it is the user's own Zoho
				// ID on that domain. Such an address is marked verified and skips the
				// duplicate-email check below.
				if(!ue.getEmailId().equals(user.getZohoID()+blockedEmailDomain)) {
					throw new IAMException(IAMException.IAMErrorCode.U112, blockedEmailDomain+" mail id cannot be added");
				}

				isZohoMail = true;
				ue = ue.toBuilder().setIsVerified(true).build();
			}
			// Check email already exists
			else if (Util.USERAPI.getEmail(ue.getEmailId()) != null) {
					throw new IAMException(IAMException.IAMErrorCode.U106);
			}

			Accounts.UserEmailURI euri = Accounts.getUserEmailURI(user.getZaid(), ZUID);

			// Domain validation required for org users.
			if(!isZohoMail && user.isOrgUser()) {
				// For org users, the verified flag from the caller is discarded and replaced by
				// the result of domain validation.
				ue = ue.toBuilder().setIsVerified(UserAPIRestProtoImpl.validateEmailDomain(user.getZOID(), ue.getEmailId())).build();

				// Exclude the added email and primary email change notifications in case the email is verified and no notification is wanted.
				if(!notifyAddedEmail && ue.getIsVerified()) {
					euri.addAttribute("notification.email.exclusion", "true");
					euri.addAttribute("notification.primaryEmailChange.exclusion", "true");
				}
			}

			if(sendConfirmationEmail) {
				euri.addAttribute("send.mail", "true");
			}

			euri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.POST(euri, ue);

			// notify the language change when the primary email id gets updated
			if(ue.getIsPrimary()) {
				// The email is already stored at this point, so a failed language-change
				// notification is only logged and does not fail the call.
				try {
					AccountsSetup.getInstance().notifyLanguageChange(ZUID, "");
				}
				catch (Exception ex) {
					LOGGER.log(Level.FINE, null, ex);
				}
			}

			return true;
		}
		catch (Exception ex) {
			// The "Duplicate" message check runs before the IAMException rethrow, so any failure
			// whose message contains "Duplicate", including an IAMException, is reported as U106.
			if(ex.getMessage() != null && ex.getMessage().indexOf("Duplicate") != -1) {
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}

			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}

			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	public boolean addEmail(long ZUID, String emailId, boolean confirmed, boolean primary) throws IAMException {
		if(!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).setIsVerified(confirmed).build();
		return commonAddEmail(String.valueOf(ZUID), uemail, true, false);
	}

	/**
	 * isVerified is not set here, so it can only become true through the blocked-domain or
	 * org-domain path.
	 */
	public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail) throws IAMException {
		if(!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
		return commonAddEmail(ZUID, uemail, notifyAddedEmail, false);
	}

	public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException{
		if(!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
		return commonAddEmail(ZUID, uemail, notifyAddedEmail, sendConfirmationEmail);

	}

	/**
	 * The chained overloads pass these defaults: no user agent, no hash function, expiry -1,
	 * unconfirmed, ZOHO idp, notify, and not an agent user.
	 */
	public String addUser1(String emailId, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOneTimePassword, boolean isImportingUser, boolean isImportedInactive) throws IAMException {
		return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, null, isOneTimePassword, isImportingUser, isImportedInactive);
	}

	public String addUser1(String emailId, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, boolean isImportingUser, boolean isImportedInactive) throws IAMException {
		return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, null, isImportingUser, isImportedInactive);

	}

	public String addUser1(String emailId, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, String passwordHashFunction, boolean isImportingUser, boolean isImportedInactive) throws IAMException {
		return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, -1, false);
	}

	public String addUser1(String emailId, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, String passwordHashFunction, boolean isImportingUser, boolean isImportedInactive, int expiry, boolean isConfirmed) throws IAMException {
		return addUser1(emailId, null, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, expiry, isConfirmed, AccountsConstants.IdentityProvider.ZOHO.dbValue());
	}

	public String addUser1(String emailId, String screenName, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, String passwordHashFunction, boolean isImportingUser, boolean isImportedInactive, int expiry, boolean isConfirmed, int idp) throws IAMException {
		return addUser1(emailId, screenName, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, expiry, isConfirmed, idp, false);
	}

	public String addUser1(String emailId, String screenName, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, String passwordHashFunction, boolean isImportingUser, boolean isImportedInactive, int expiry, boolean isConfirmed, int idp, boolean skipNotify) throws IAMException {
		return addUser1(emailId, screenName, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, expiry, isConfirmed, idp, skipNotify, false);
	}

	/**
	 * The org must exist and have status 1. Agent users need a non-empty emailId; other users need
	 * a screen name or a valid email.
	 */
	public String addUser1(String emailId, String screenName, String userName, String orgName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean isOnetimePassword, String passwordHashFunction, boolean isImportingUser, boolean isImportedInactive, int expiry, boolean isConfirmed, int idp, boolean skipNotify, boolean isAgentUser) throws IAMException
	{
		Org o = Util.ORGAPI.getOrg(ZOID);
		if(o == null) {
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		else if(o.getOrgStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}

		boolean isEmailNotNull = IAMUtil.isValid(emailId);
		if (isAgentUser) {
			if (!isEmailNotNull) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
		}
		else if (!IAMUtil.isValid(screenName) && !(isEmailNotNull && IAMUtil.isValidEmailId(emailId))) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		try {
			// If the email already maps to a ZUID, that unconfirmed account is deleted first so
			// the address can be reused. A U153 failure from this step is reported as U170.
			if(isEmailNotNull) {
				String zuid = RestProtoUtil.getZUIDFromEmail(emailId);
				if (zuid != null) {
					Util.USERAPI.deleteUnConfirmedEmailAccount(emailId);
				}
			}
		} catch(IAMException e) {
			if(IAMException.IAMErrorCode.U153.getErrorCode().equals(e.getErrorCode())) {
				throw new IAMException(IAMException.IAMErrorCode.U170);
			} else {
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), "While deleteing Existing Email Account : " + e.getMessage());
			}
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while adduser ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), "While deleteing Existing Email Account : " + e.getMessage());
		}

		if(userName != null && (!IAMUtil.isValidUserName(userName))) {
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		else if(IAMUtil.isValidEmailId(emailId)) {
			String domainNameFromEmail = emailId.substring(emailId.indexOf('@')+1);

			// The lookup tries the domain registered under this org first, then the domain
			// registered anywhere.
			OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(String.valueOf(ZOID), domainNameFromEmail);
			if(orgDomain == null) {
				orgDomain = Util.ORGAPI.getOrgDomain(domainNameFromEmail);
			}
			OrgPolicy orgPolicy = null;
			boolean isOrgDomainAllowed = false;
			if(orgDomain != null) {
				// A domain owned by another org is accepted only if that org is this org's parent
				// and its policy lets children use its domains. In every case the domain type must
				// allow user provisioning.
				isOrgDomainAllowed = (orgDomain.getZOID() != ZOID) ? ((orgDomain.getZOID() == o.getParentZAID()) && ((orgPolicy = Util.ORGAPI.getOrgPolicy(orgDomain.getZOID())) != null) && orgPolicy.isOrgDomainAllowedToChild()) : true;
				isOrgDomainAllowed = isOrgDomainAllowed && orgDomain.getDomainType().canAllowUserProvisioning();
			}

			// Whenever emailId is a valid address, the caller's isConfirmed is replaced here: it
			// becomes true only if the domain is allowed for this org and verified. A caller
			// passing true for an unverified domain ends up with false.
			isConfirmed = isOrgDomainAllowed && orgDomain.isVerified();

			if(!isImportingUser) {
				// Import skips domain checks entirely. With exclude.adduser.domain.check set to
				// true, an unregistered or unverified domain does not fail; the email is added as
				// unconfirmed instead.
				boolean isDomainValidationExcluded = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("exclude.adduser.domain.check", "false"));
				if(!isOrgDomainAllowed) {
					if(!isDomainValidationExcluded) {
						throw new IAMException(IAMException.IAMErrorCode.O104, domainNameFromEmail+" is not registered");
					}
					else {
						isConfirmed = false;
					}
				}

				if(orgDomain != null && !orgDomain.isVerified()) {
					if(!isDomainValidationExcluded) {
						throw new IAMException(IAMException.IAMErrorCode.ODM01, domainNameFromEmail+" is not verified");
					}
					else {
						isConfirmed = false;
					}
				}
			}
		}
		else if (isAgentUser) {
			// A non-email agent identifier gets the configured default domain appended, for
			// example "agent1" becomes "agent1@" followed by that domain.
			String domainName = AccountsConfiguration.getConfiguration("agent.user.default.domain", "zohoagent.com");
			emailId = emailId + "@" + domainName;
		}

		// The userName existence check is done in lower case.
		if(userName != null && Util.USERAPI.isUserExist(userName.toLowerCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		else if(screenName != null && IAMUtil.isValid(RestProtoUtil.getZUIDFromScreenName(String.valueOf(ZOID), screenName))) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}

		// Blocked domains are rejected only for unconfirmed emails. Agent users never reach the
		// max-user check.
		if(!isConfirmed && isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))) {
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
		} // for agent users max users enforcement should not be validated
		else if (!isAgentUser) {
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
			long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);

			// This rejects once the count reaches the limit. With a maximum of 10 and 10 counted,
			// O116 is thrown.
			if(policy.getMaxAllowedUsers() <= count) {
				throw new IAMException(IAMException.IAMErrorCode.O116);
			}
		}

		fullName = computeFullName(userName, fullName, emailId);
		displayName = (displayName == null)? fullName : displayName;
		referrer = (referrer == null)? "" : referrer;
		// A timezone is kept only if Java resolves it to the same ID. An unknown ID such as
		// "Foo/Bar" resolves to "GMT", does not match, and the default is used instead.
		timezone = (IAMUtil.isValid(timezone) && (TimeZone.getTimeZone(timezone).getID().equals(timezone)))? timezone : Util.getDefaultTimeZoneID();

		String zuid = null;
		String zaid = String.valueOf(ZOID);

		Accounts.UserURI usrUri = Accounts.getUserURI(zaid);
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setReferrer(referrer);

    RestProtoUtil.setName(userBuilder, fullName);

		// Imported inactive users get status 7, other imports get 6, and everyone else gets 1.
		userBuilder = isImportingUser && isImportedInactive ? userBuilder.setUserStatus(7)
				: isImportingUser ? userBuilder.setUserStatus(6)
				: userBuilder.setUserStatus(1);

		if (isAgentUser) {
			userBuilder = userBuilder.setUserType(AccountsConstants.UserType.AGENTUSER.getValue());
		}

		if(IAMUtil.isValid(country)) {
			userBuilder.setCountryCode(country.toLowerCase());
		}

		if(IAMUtil.isValid(language)) {
			userBuilder.setLanguageCode(language.toLowerCase());
		}

		if(IAMUtil.isValid(ipAddress)) {
			userBuilder.setRegistrationIpAddress(ipAddress);
		}

		if(userName != null || screenName != null) {
			// A screen name takes precedence over userName. Only the userName path marks the entry
			// as a login name and as an email ID.
			boolean isUserName = !IAMUtil.isValid(screenName);
			AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(isUserName ? userName : screenName).setIsLoginName(isUserName).setIsZohoEmailId(isUserName).build();
			userBuilder.addScreenName(sn);
		}

		if(password != null) {	// No password is set when it is null; an empty value is still set.
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
			userBuilder.setPassword(userPass);
		}

		if(isEmailNotNull) {
			// The signup email is always primary.
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(isConfirmed).build();
			userBuilder.addUserEmail(userEmail);
		}

		// Set user role
		userBuilder = userBuilder.setUserRole(0);

		// A blank hash function is ignored.
		if(passwordHashFunction != null && !passwordHashFunction.trim().equals("")) {
			usrUri.addAttribute("password-hash-function", passwordHashFunction);
		}

		// The mail is sent only for active imports that are not told to skip notification.
		if(isImportingUser && !isImportedInactive && !skipNotify) {
			usrUri.addAttribute("send.mail", "true");
		}

		// A SAML idp is passed only as an audit attribute and is not stored on the user. Any other
		// idp is set on the user record.
		if(idp == AccountsConstants.IdentityProvider.SAML.dbValue()) {
			usrUri.addAttribute("audit.user.idp", idp);
		}
		else {
			userBuilder.setIdp(idp);
		}

		// The max-user limit was checked above (or skipped for agent users), so the server-side
		// check is turned off for this request.
		usrUri.addAttribute("Ignore.maxusers.orgpolicy", "true");
		zuid = RestProtoUtil.POST(usrUri, userBuilder.build()).getResourceInstance();

		LOGGER.log(Level.INFO, "Sign up : Org User ZAID {0}, ZUID : {1}", new Object[] {zaid, zuid});

		if(expiry > 0) {
			// Expiry is given in days and counted from now, so 30 days adds 2,592,000,000 ms. Zero
			// or a negative value creates no expiry record. This runs after the user POST, so if
			// it fails the user still exists.
			long expiryInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(expiry);
			RestProtoUtil.POST(Accounts.getUserExtendedInfoURI(zaid, zuid), AccountsProto.Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
		}

		LOGGER.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[] {zaid, zuid});
		// zaid comes from String.valueOf and is never null, so only a missing zuid leads to Z101.
		// On success the result is "SUCCESS:<zuid>:<zaid>".
		if(zaid != null && zuid != null) {
			LOGGER.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[] {zuid, zaid});
			return "SUCCESS:"+zuid+":"+zaid;
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}

	/**
	 * A null fullName falls back to userName and then to "". An empty fullName is kept as it is.
	 */
	public String computeFullName(String userName, String fullName, String emailId) {
		if(fullName == null)
		{
			if(userName != null)
			{
				fullName = userName;
			}
			else
			{
				fullName = "";
			}
		}
		return fullName;
	}

	@Override
	public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed) throws IAMException {
		return addUserToOrg(ZOID, emailId, password, isConfirmed, false);
	}

	@Override
	public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword) throws IAMException {
		return addUserToOrg(ZOID, emailId, password, isConfirmed, isOneTimePassword, -1);
	}

	public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException {
		return addUserToOrg(ZOID, emailId, password, null, null, isConfirmed, isOneTimePassword, expiryDays);
	}

}
