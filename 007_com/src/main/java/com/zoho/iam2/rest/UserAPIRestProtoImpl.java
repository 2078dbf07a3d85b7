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
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.servlet.Confirmation;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.Address;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsUtil;
import java.text.SimpleDateFormat;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.ca.UserDeleteProcessor;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import com.adventnet.iam.Group;
import com.zoho.accounts.AgentConfigurations;
import com.zoho.accounts.TokenPairManager;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.zoho.SendMail;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.resource.Criteria.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import org.json.JSONException;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.util.RESTConstants;
import java.util.Objects;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.phone.SMS;
import java.util.Iterator;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.RoutingPolicy;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import java.io.File;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.iam.UserInfo;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.protobuf.Descriptors;
import com.zoho.resource.CodecUtil;
import com.zoho.accounts.IAM2APIResponse;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.UserDevice;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.protobuf.Message;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.UserMultiDCInfo;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;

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

    // common method for add org user
    @Override
    public String addUserToOrg(long ZOID, String emailId, String password, String fullName, String displayName, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException {
        // Only a non-null, valid email proceeds; anything else ends in U104.
        if ((emailId != null && IAMUtil.isValidEmailId(emailId))) {
            Service currentService = Util.getCurrentService();
            String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());   
            
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest(); 
            String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
            // A missing or private client IP becomes an empty string.
            remoteIPAddress = (remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress)) ? "" : remoteIPAddress;
            
            Org o = Util.ORGAPI.getOrg(ZOID);
            if (o == null) {
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }

            // Users can be added only to an org whose status is 1.
            if (o.getOrgStatus() != 1) {
                throw new IAMException(IAMException.IAMErrorCode.O123);
            }
            // The org contact's country, language and timezone become the new user's defaults.
            User u = Util.USERAPI.getUser(o.getOrgContact());
            String response = addUser1(emailId, null, null, ZOID, password, fullName, displayName, u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, null, isOneTimePassword, null, false, false, expiryDays, isConfirmed);
           
            // A confirmation mail goes out only for an unconfirmed user and only when the response
            // starts with "SUCCESS:".
            if (!isConfirmed && response != null && response.startsWith("SUCCESS:")) {
                // When Util.isValid rejects the request IP, the org contact's IP_ADDRESS property
                // is used instead.
                String ipAddress = Util.isValid(remoteIPAddress) ? remoteIPAddress : u.getProperty("IP_ADDRESS", null);
                Confirmation.SEND(emailId, null, ipAddress);
            }
            return response;
        }
        throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    
    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, false, false, false);
    }

    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, false, false, false);
    }

    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
       return addUserToOrg(emailId, userName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, isOnetimePassword, null);
    }
    
    /**
     * API to add User to an Org
     * @param  emailId          the emailId 
     * @param  userName          the unique username
     * @param  ZOID        the ZOID 
     * @param  password    the password
     * @param  fullname    the fullname of the user
     * @param  displayName the displayName of the user
     * @param  country     the country of the user
     * @param  language    the language of the user
     * @param  timezone    the timezone of the user
     * @param  remoteAddr  the client IP address
     * @param  referrer    the referrer, if any
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @param  passwordHashFunction passwordHashFunction to check
     * @return string containing the zuid or error description
     * @throws IAMException an IAMException
     */
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String remoteAddr, String referrer, boolean isOnetimePassword, String passwordHashFunction) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, remoteAddr, referrer, null, isOnetimePassword, passwordHashFunction, false, false);
    }

    /**
     * API to add User to an Org
     * @param  emailId     the emailId 
     * @param  ZOID        the ZOID 
     * @param  password    the password
     * @param  fullname    the fullname of the user
     * @param  displayname the displayname of the user
     * @param  country     the country of the user
     * @param  language    the language of the user
     * @param  timezone    the timezone of the user
     * @param  ipAddress   the client IP address
     * @param  referrer    the referrer, if any
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @return string containing the zuid or error description
     * @throws IAMException thrown when an exception occurs
     */
    public String addUserToOrg(String emailId, long ZOID, String password, String fullName, String displayname, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
        return addUser1(emailId, null, null, ZOID, password, fullName, displayname, country, language, timezone, ipAddress, referrer, isOnetimePassword, false, false);
    }

    /**
     * API to add User to an Org
     * @param  emailId     the emailId 
     * @param  ZOID        the ZOID 
     * @param  userName    the user name
     * @param  screenName  the screen name
     * @param  password    the password
     * @param  fullname    the fullname 
     * @param  displayname the displayname 
     * @param  country     the country
     * @param  language    the language 
     * @param  timezone    the timezone 
     * @param  ipAddress   the client IP address
     * @param  referrer    the referrer
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @return string containing the zuid or error desc
     * @throws IAMException thrown when an exception occurs
     */
    public String addUserToOrg(String emailId, String ZOID, String userName, String screenName, String password, String fullName, String displayname, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
       // This overload takes ZOID as a string and parses it with IAMUtil.getLong, and it passes -1
       // as the expiry and the ZOHO identity provider as fixed values.
       return addUser1(emailId, screenName, userName, null, IAMUtil.getLong(ZOID), password, fullName, displayname, country, language, timezone, ipAddress, referrer, null, isOnetimePassword, null, false, false, -1, false, com.zoho.accounts.AccountsConstants.IdentityProvider.ZOHO.dbValue());
    }

	@Override
    public boolean addUserName(String userName, long ZUID) throws IAMException {		
		if(! IAMUtil.isValidUserName(userName)) {
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		// The name is lowercased before the reserved and existence checks, so names that differ
		// only in case count as taken.
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) || Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		
		// A ZUID of -1 posts the user name with "-1" for both path segments and returns true
		// without looking up a user or checking roles.
		if(ZUID == -1)
		{
			AgentResource.UserNameURI unameuri = AgentResource.getUserNameURI("-1","-1");
			AgentResourceProto.ZAID.ZUID.UserName.Builder uname = AgentResourceProto.ZAID.ZUID.UserName.newBuilder().setUserName(userName);
			RestProtoUtil.POST(unameuri, uname.build());
			return true;
		}
		User user = Util.USERAPI.getUser(ZUID);
        if(user == null)
        {
        	throw new IAMException(IAMException.IAMErrorCode.U103);
        }
        
        if(!user.isActive())
        {
                throw new IAMException(IAMException.IAMErrorCode.U120);
        }
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
        	throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
		
		String zaid = user.getZaid();
        Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
        snameBuilder = snameBuilder.setScreenName(userName);
        boolean add = false;
        // The name is flagged as the Zoho email id only when the user has none, and as the login
        // name only when none exists. If both already exist, nothing is posted and the method
        // returns false.
        if(user.getZohoID() == null)
        {
        	add = true;
        	snameBuilder = snameBuilder.setIsZohoEmailId(true);
        }
        if(user.isLoginNameExists() == false)
        {
        	add = true;
        	snameBuilder = snameBuilder.setIsLoginName(true);
        }
        if(add)
        {
        	RestProtoUtil.POST(snameuri, snameBuilder.build());
            return add;
        }
        else
        {
        	return false;
        }
	}
	
	public boolean addScreenName(long ZUID, String screenName) throws IAMException {
        return addCommonScreenName(String.valueOf(ZUID), screenName, true);
    }

	public boolean addOrgScreenName(String ZUID, String screenName) throws IAMException {
        return addCommonScreenName(ZUID, screenName, false);
    }

    public boolean updateOrgScreenName(String ZUID, String oldScreenName, String newScreenName) throws IAMException {
       	try {
       		if(!IAMUtil.isValidScreenName(oldScreenName))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU101);
       		}
       		if(!IAMUtil.isValidScreenName(newScreenName))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU102);
       		}
       		User user = Util.getValidatedUser(ZUID);
       		oldScreenName = oldScreenName.toLowerCase();
       		newScreenName = newScreenName.toLowerCase();
       		User userWithGlobalScreenName = Util.USERAPI.getUser(oldScreenName);
       		// The old name must not be this user's global screen name: if the global lookup
       		// resolves it to the same ZUID, only an org-level name may be renamed here, so OU103
       		// is thrown.
       		if(userWithGlobalScreenName != null && userWithGlobalScreenName.getZuid().equals(ZUID))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU103);
       		}
       		// Any non-null result means the new name already exists under this zaid, so OU104 is
       		// thrown before the old name is touched.
       		if(Accounts.getScreenNameURI(user.getZaid(), "_@DOUBLE_SLASH@", newScreenName).GET() != null)
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU104);
       		}
            // The old name is deleted before the new one is posted, and a failed delete stops the
            // rename with OU101.
            boolean deleted = Accounts.getScreenNameURI(user.getZaid(), ZUID, oldScreenName).DELETE();
            if(!deleted)
            {
            	throw new IAMException(IAMException.IAMErrorCode.OU101);
            }
            AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
            snameBuilder.setScreenName(newScreenName);
            RestProtoUtil.POST(Accounts.getScreenNameURI(user.getZaid(), ZUID, oldScreenName), snameBuilder.build());
            return true;
       	}
       	catch (ResourceException e) {
       		// IAMException is caught here as a ResourceException, so the OU codes thrown above are
       		// rethrown unchanged and only other resource errors are wrapped as Z101.
       		if(e instanceof IAMException)
       		{
       			throw (IAMException)e;
       		}
       		throw new IAMException(IAMException.IAMErrorCode.Z101, e);
       	}
    }

    /**
     * Names are stored lowercased and never as the login name. populate.username is true when
     * called from addScreenName and false when called from addOrgScreenName.
     */
    private boolean addCommonScreenName(String ZUID, String screenName, boolean populateUserName) throws IAMException {
    	if(screenName == null || (!IAMUtil.isValidScreenName(screenName)))
    	{
    		throw new IAMException(IAMException.IAMErrorCode.U103);
    	}
 
    	User user = Util.getValidatedUser(ZUID);
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
        	throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
        snameBuilder.setScreenName(screenName.toLowerCase()).setIsLoginName(false);
        String zaid = user.getZaid();
        Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        snameuri.addAttribute("populate.username", Boolean.toString(populateUserName)); //No I18N
        RestProtoUtil.POST(snameuri, snameBuilder.build());
        return true;
    }

    public List<String> getScreenNames(long ZUID) throws IAMException {
    	String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    	// null, not an empty list, is returned when the ZUID has no zaid or the lookup returns
    	// nothing.
    	if(zaid == null)
    	{
    		return null;
    	}
    	Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        // Only screen names that are not login names are returned.
        snameuri.setQueryString(snameuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, false)));
    	AccountsProto.Account.User.ScreenName[] ss = (AccountsProto.Account.User.ScreenName[])RestProtoUtil.GETS(snameuri);
		if(ss == null)
		{
			return null;
		}
		List<String> l = new ArrayList<String>(ss.length);
		for(AccountsProto.Account.User.ScreenName s : ss)
		{
			l.add(s.getScreenName());
		}
		return l;
    }

    @Override
    public boolean addUserProperty(long ZUID, String propertyName, String propertyValue) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            return false;
        }
        else
        {
        	Service service = Util.getCurrentService();
            User currentUser = IAMUtil.getCurrentUser();
            // Under the CRM service, a caller may set a property only on users in the caller's own
            // zaid or in an account whose parent zaid is the caller's. Other services skip this
            // check.
            if (currentUser != null && service != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(service.getServiceName()) && (!currentUser.getZaid().equalsIgnoreCase(user.getZaid())) && (!currentUser.getZaid().equalsIgnoreCase(user.getParentZAID()))) {
                LOGGER.log(Level.INFO, "addUserProperty API zaid mismatched");
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            // Inactive users get false and no property is written.
            if(user.isActive())
            {
		    	AccountsProto.Account.User.Properties p = AccountsProto.Account.User.Properties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
		    	 Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), ZUID, propertyName);
		    	 RestProtoUtil.POSTonPUT(propuri, p);
		         return true;
            }
		    return false;
        }
    }

    /**
     * API to add User in an organization
     *
     * @param  ZUID     the ZUID of the user
     * @param  ZOID     the ZOID of the user including the existing org
     * @param  userRole the role of the user
     * @return true/false
     * @throws IAMException represents an error in IAM. Contains the Error Message and the Error Code.
     */
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole) throws IAMException {
        // userCheckNeeded is always true from this overload.
        return assignUserToOrg(ZUID, ZOID, 0, true);
    }
    
    public boolean assignUserToOrg(String ZUID, String ZOID, int userRole) throws IAMException {
        return assignUserToOrg(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZOID), 0, true);
    }

    /**
     * API to add/assign User in an organization
     *
     * @param  ZUID             the ZUID of the user
     * @param  ZOID             the ZOID of the user including the existing org
     * @param  userRole         the role of the user
     * @param  userCheckNeeded  if true, the user's email and domain confirmation are checked, else not checked 
     * @return true/false       true if the user was moved to the org
     * @throws IAMException
     */
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole, boolean userCheckNeeded) throws IAMException {
        return assignUserToOrg(ZUID, ZOID, userRole, userCheckNeeded, false);
    }
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole, boolean userCheckNeeded, boolean skipClosedUserCheck) throws IAMException  {
        // A ZOID of -1 is rejected with O111, a missing org with O101, and an org whose status is
        // not 1 with O123.
        if (ZOID != -1) {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } else if (org.getOrgStatus() != 1) {
                throw new IAMException(IAMException.IAMErrorCode.O123);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }

        User assignUser = Util.getValidatedUser(String.valueOf(ZUID), true, skipClosedUserCheck, true);
        
        // A user whose zaid already equals the target ZOID is not moved, and false is returned.
        if(IAMUtil.getLong(assignUser.getZaid()) == ZOID)
        {
        	return false;
        }
        
        // Only users who are not yet org users can be assigned; org users get O113.
        if(assignUser.isOrgUser())
        {
        	throw new IAMException(IAMException.IAMErrorCode.O113);
        }
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
        long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
        // The org must have room before the move, for example a maximum of 10 with 10 counted
        // users gives O116. The later POST sets Ignore.maxusers.orgpolicy because this check has
        // already run.
        if(policy.getMaxAllowedUsers() <= count)
        {
            throw new IAMException(IAMException.IAMErrorCode.O116);
        }
        if (userCheckNeeded) {
            // Check the user email confirmation and domain confirmation
                boolean isUserEmailsConfirmed = false;
                boolean isDomainConfirmed = false;
                List<UserEmail> emails = assignUser.getEmails();
                for (UserEmail e : emails) {
                    if (!e.isEmailId()) {
                        continue;
                    }
                    if (!e.isConfirmed()) {
                        continue;
                    }
                    isUserEmailsConfirmed = true;
                    String[] splitedMail = e.getEmailId().split("@"); //No I18N
                    if (splitedMail.length != 2) {
                        continue;
                    }
                    OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(String.valueOf(ZOID), splitedMail[ 1 ]);
                    if (orgDomain == null || !orgDomain.getDomainType().canAllowUserProvisioning() || !orgDomain.isVerified()  ) {
                        continue;
                    }
                    isDomainConfirmed = true;
                    break;
                }
                if (!isUserEmailsConfirmed) {
                        throw new IAMException(IAMException.IAMErrorCode.U167,"User Email ids not verified or not found");//NOTRANS
                }
                if (!isDomainConfirmed) {
                    // The domain check is on unless the configuration value is something other
                    // than "true". When it is on and no domain matched, only callers in the listed
                    // IAM roles may continue.
                    if ("true".equals(AccountsConfiguration.getConfiguration("assignuser.domaincheck.enabled", "true"))) {//NO I18N/NO TRANS
                        String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};//NO I18N/NO TRANS
                        if (!Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
                            throw new IAMException(IAMException.IAMErrorCode.U126);
                        }
                    }
                }
        }
    	// The user is fetched with all sub-resources, given the new role, and then deleted from
    	// the old zaid and posted under ZOID in migration mode.
    	AccountsProto.Account.User user = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(assignUser.getZaid(),ZUID));
        if (user != null) {
            AccountsProto.Account.User.Builder builder = AccountsProto.Account.User.newBuilder().mergeFrom(user).setUserRole(userRole);
            URI deleteUserURI = Accounts.getUserURI(assignUser.getZaid(), ZUID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
            URI postUserURI = Accounts.getUserURI(ZOID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("Ignore.maxusers.orgpolicy", "true").addAttribute("X-Dl-Migration", "true");
            CSUtil.handlerUserMovement(assignUser, deleteUserURI, postUserURI, builder.build());
           
            // Notification failures are only logged at FINE, and the move already made stays in
            // place.
            try {
            	AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), ""); //NO TRANS
            	NotificationUtil.notifyUserTicketClear(user.getZuid());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Exception while notify language change or user ticket clear", ex);
            }
            // The current user cache is cleared so the moved user's old org membership is not
            // served from cache.
            TicketManager.clearCurrentUserCache();
            return true;
        }
        return false;
    }

    
    /**
     * API to change account status
     *
     * @param      ZUID the ZUID
     * @param 	   serviceId the serviceid
     * @param 	   status the status
     * @return     true if the status was changed or already set, false if the user is missing, deleted or disabled
     * @exception  IAMException represents an error in IAM.
     *             Contains the Error Message and the Error Code.
     */

    @Override
    public boolean changeAccountStatus(long ZUID, int serviceId, int status) throws IAMException {
    	String zuidStr = String.valueOf(ZUID);
    	AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(zuidStr);
    	// A missing user or a user status of 5 or 2 returns false before any role check or write,
    	// so no status is changed for them.
    	if(userProto == null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2)
    	{
    		return false;
    	}
    	String[] rolesArr = {"IAMAdmininistrator","IAMOperator","SupportAdmin","IAMSupportAdmin"};
    	User user = Util.USERAPI.getUser(ZUID);
        boolean isAclExcluded = false;
        Service service = Util.getCurrentService();
        // Calls made under the VirtualOffice service skip the role check.
        if (service != null && service.getServiceName().equals("VirtualOffice")) {
            isAclExcluded = true;
        }
        if (!isAclExcluded && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),user, false, true, rolesArr)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        String zaid = user.getZaid();
        AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(zaid, zuidStr, String.valueOf(serviceId));
        if(usd != null)
        {
        	// When the status already matches, true is returned with no write and no
        	// notifications.
        	if(status == usd.getIsActive())
    		{
    			return true;
    		}
        	Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceId);
        	RestProtoUtil.PUT(usduri, AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).build());
        }
        else
        {
        	// When the user has no service details for this service yet, an account is created
        	// with the requested status.
        	createAccount(user.getZaid(), ZUID, serviceId, status);
        }
        // Notification failures are logged at FINE only, and the status change is still reported
        // as done.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        } catch(Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean changeAddress(long ZUID, Address address, Address workAddress)
            throws IAMException {
        User user = Util.getValidatedUser(String.valueOf(ZUID),
                "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")),
                false);

        Service s = Util.getCurrentService();
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null && s != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(s.getServiceName()))
        {
            if (!currentUser.getZaid().equalsIgnoreCase(user.getZaid()) && !currentUser.getZaid().equalsIgnoreCase(user.getParentZAID()))
            {
                LOGGER.log(Level.INFO, "changeAddress API zaid mismatched");
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        String zaid = user.getZaid();
        if (address != null) {
            Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
            AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
            addrBuilder.setAddressType(2);
            if (address.getPoBox() != null) {
                addrBuilder.setPostBox(address.getPoBox());
            }
            if (address.getStreetAddr() != null) {
                addrBuilder.setStreetAddress(address.getStreetAddr());
            }
            if (address.getState() != null) {
                addrBuilder.setState(address.getState());
            }
            if (address.getCity() != null) {
                addrBuilder.setCity(address.getCity());
            }
            if (address.getCountry() != null) {
                addrBuilder.setCountry(address.getCountry());
            }
            if (address.getPostalCode() != null) {
                addrBuilder.setPostalCode(address.getPostalCode());
            }
            if (address.getPhone() != null) {
                addrBuilder.setPhone(address.getPhone());
            }
            if (address.getMobile() != null) {
                addrBuilder.setMobile(address.getMobile());
            }
            if (address.getFax() != null) {
                addrBuilder.setFax(address.getFax());
            }
            if (address.getBlogUrl() != null) {
                addrBuilder.setBlogUrl(address.getBlogUrl());
            }
            if (address.getDeliciousUrl() != null) {
                addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
            }
            if (address.getLinkedinUrl() != null) {
                addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
            }
            if (address.getFlickrUrl() != null) {
                addrBuilder.setFlickrUrl(address.getFlickrUrl());
            }
            if (address.getAmazonUrl() != null) {
                addrBuilder.setAmazonUrl(address.getAmazonUrl());
            }
            if (address.getWebsiteUrl() != null) {
                addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
            }
            if (address.getCompanyName() != null) {
                addrBuilder.setCompanyName(address.getCompanyName());
            }
            if (address.getLanguage() != null) {
                addrBuilder.setLanguage(address.getLanguage());
            }
            if (address.getTimezone() != null) {
                addrBuilder.setTimezone(address.getTimezone());
            }
            if (address.getJobTitle() != null) {
                addrBuilder.setJobTitle(address.getJobTitle());
            }
            if (address.getLocationName() != null) {
                addrBuilder.setLocationName(address.getLocationName());
            }

            RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
        }

        // work address
        if (workAddress != null) {
            if (address != null && address.toString().equals(workAddress.toString())) {
                return true;
            }
            Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 1);
            AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
            addrBuilder.setAddressType(1);
            if (workAddress.getPoBox() != null) {
                addrBuilder.setPostBox(workAddress.getPoBox());
            }
            if (workAddress.getStreetAddr() != null) {
                addrBuilder.setStreetAddress(workAddress.getStreetAddr());
            }
            if (workAddress.getState() != null) {
                addrBuilder.setState(workAddress.getState());
            }
            if (workAddress.getCity() != null) {
                addrBuilder.setCity(workAddress.getCity());
            }
            if (workAddress.getCountry() != null) {
                addrBuilder.setCountry(workAddress.getCountry());
            }
            if (workAddress.getPostalCode() != null) {
                addrBuilder.setPostalCode(workAddress.getPostalCode());
            }
            if (workAddress.getPhone() != null) {
                addrBuilder.setPhone(workAddress.getPhone());
            }
            if (workAddress.getMobile() != null) {
                addrBuilder.setMobile(workAddress.getMobile());
            }
            if (workAddress.getFax() != null) {
                addrBuilder.setFax(workAddress.getFax());
            }
            if (workAddress.getBlogUrl() != null) {
                addrBuilder.setBlogUrl(workAddress.getBlogUrl());
            }
            if (workAddress.getDeliciousUrl() != null) {
                addrBuilder.setDeliciousUrl(workAddress.getDeliciousUrl());
            }
            if (workAddress.getLinkedinUrl() != null) {
                addrBuilder.setLinkedinUrl(workAddress.getLinkedinUrl());
            }
            if (workAddress.getFlickrUrl() != null) {
                addrBuilder.setFlickrUrl(workAddress.getFlickrUrl());
            }
            if (workAddress.getAmazonUrl() != null) {
                addrBuilder.setAmazonUrl(workAddress.getAmazonUrl());
            }
            if (workAddress.getWebsiteUrl() != null) {
                addrBuilder.setWebsiteUrl(workAddress.getWebsiteUrl());
            }
            if (workAddress.getCompanyName() != null) {
                addrBuilder.setCompanyName(workAddress.getCompanyName());
            }
            if (workAddress.getLanguage() != null) {
                addrBuilder.setLanguage(workAddress.getLanguage());
            }
            if (workAddress.getTimezone() != null) {
                addrBuilder.setTimezone(workAddress.getTimezone());
            }
            if (workAddress.getJobTitle() != null) {
                addrBuilder.setJobTitle(workAddress.getJobTitle());
            }
            if (workAddress.getLocationName() != null) {
                addrBuilder.setLocationName(workAddress.getLocationName());
            }
            RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
        }
        return true;
    }

    public boolean changeCurrentOrgUserAddress(String ZUID, String orgLocationName) throws IAMException {
        return Util.USERAPI.changeOrgUserAddress(IAMUtil.getLong(ZUID), null, orgLocationName);
    }

    @Override
    public boolean changeOrgUserAddress(long ZUID, Address address, String orgLocationName) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        boolean ret = false;
        User user = Util.USERAPI.getUserFromZUID(zuidStr);
        if (user != null && user.isActive() && user.isOrgUser()) {
            boolean isPrivilegedUser = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true);
            if (!isPrivilegedUser) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            String zaid = user.getZaid();
            if (Util.isValid(orgLocationName)) {
                int workAddrType = 1;
                RestProtoUtil.DELETE(Accounts.getUserLocationURI(zaid, zuidStr));
                String orgLocationNameAPl = AccountsUtil.computeAutoPermaLink(orgLocationName);
                AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, orgLocationNameAPl));
                if (location != null) {
                    RestProtoUtil.POST(Accounts.getUserLocationURI(zaid, zuidStr), AccountsProto.Account.User.UserLocation.newBuilder()
                            .setZuid(zuidStr).setLocationNameApl(orgLocationNameAPl).setLocationId(location.getLocationId()).build());
                } else {
                    AccountsProto.Account.User.Address workAddr = AccountsProto.Account.User.Address.newBuilder().setAddressType(workAddrType).setLocationName(orgLocationName).build();
                    RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, workAddrType), workAddr);
                }
                ret = true;
            }
            if (address != null) {
                int addrType = 2;
                AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder().setAddressType(addrType);
                addrBuilder.setPostBox(address.getPoBox());
                addrBuilder.setStreetAddress(address.getStreetAddr());
                addrBuilder.setState(address.getState());
                addrBuilder.setCity(address.getCity());
                addrBuilder.setCountry(address.getCountry());
                addrBuilder.setPostalCode(address.getPostalCode());
                addrBuilder.setPhone(address.getPhone());
                addrBuilder.setMobile(address.getMobile());
                addrBuilder.setFax(address.getFax());
                addrBuilder.setBlogUrl(address.getBlogUrl());
                addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
                addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
                addrBuilder.setFlickrUrl(address.getFlickrUrl());
                addrBuilder.setAmazonUrl(address.getAmazonUrl());
                addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
                addrBuilder.setCompanyName(address.getCompanyName());
                addrBuilder.setLanguage(address.getLanguage());
                addrBuilder.setTimezone(address.getTimezone());
                addrBuilder.setJobTitle(address.getJobTitle());
                addrBuilder.setSeatingLocation(address.getSeatingLocation());

                RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, addrType), addrBuilder.build());
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean changeLocale(long ZUID, String country, String language, String timeZone) throws IAMException {
        return changeLocale1(ZUID, country, language, timeZone) >= 0?true:false;
    }

    public int changeLocale1(long ZUID, String country,
            String language, String timeZone) throws IAMException {
        return changeProfile(String.valueOf(ZUID), null, null, null, -1, country, language, timeZone, -1, null) == 1 ? 0 : -1;
    }

    public boolean changeUserPreference(long ZUID, UserPreference pref)
            throws IAMException {
        if (ZUID != pref.getZUID()) {
            LOGGER.log(Level.WARNING, 
                "User Preference constructed manually by the Service :: {0}",
                IAMProxy.getServiceName());
        }
        String zuidStr = String.valueOf(ZUID);
        User user = Util.getValidatedUser(zuidStr);
        boolean isPrivilegedUser = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true);
        if (!isPrivilegedUser) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(), ZUID);
        AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(pref.getNewsLetterSubscription()).setPasswordExpiryNotification(pref.isPasswordExpiryNotificationEnabled());
        if(IAMUtil.isValid(pref.getTheme())) {
            pbuilder.setTheme(pref.getTheme());
        }
        if(IAMUtil.isValid(pref.getDateFormat())) {
            // Validates the pattern; throws on an invalid date format
            new SimpleDateFormat(pref.getDateFormat());
            pbuilder.setDateFormat(pref.getDateFormat());
        }
        if(IAMUtil.isValid(pref.getUserFonts())) {
            pbuilder.setFont(pref.getUserFonts());
        }
        RestProtoUtil.POSTonPUT(prefuri, pbuilder.build());

        int photoViewPermission = ProtoConverterUtil.convertViewPermission(pref.getPhotoViewPermission(), true);
        Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(user.getZoid()), photoViewPermission);
        Accounts.UserPhotoURI userPhotoURI = Accounts.getUserPhotoURI(user.getZaid(), ZUID);
        AccountsProto.Account.User.UserPhoto upBuilder = AccountsProto.Account.User.UserPhoto.newBuilder()
                .setViewPermission(photoViewPermission)
                .setIsPhotoExists(pref.isUserPhotoExist()).build();
        RestProtoUtil.POSTonPUT(userPhotoURI, upBuilder);

        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
            TicketManager.clearCurrentUserCache();
        } catch (Exception exp) {
            if (exp instanceof IAMException &&
                    ((IAMException) exp).getErrorCodeObj() == IAMException.IAMErrorCode.OP114) {
                throw exp;
            }
            LOGGER.log(Level.FINE, null, exp);
        }
        return true;
    }

    public boolean changePassword(long ZUID, String oldPassword,
            String newPassword) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if(user != null && user.getZUID() == ZUID)
        {
            Util.getValidatedUser(String.valueOf(ZUID));
            OrgPolicy orgPolicy = null;
            if (user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) != null) {
                if(orgPolicy.getChangePasswordAllowedRole() == -1
                        || user.getUserRole() < orgPolicy.getChangePasswordAllowedRole())
                {
                	throw new IAMException(IAMException.IAMErrorCode.OP115);
                }
            }
            return  CSPersistenceAPIImpl.changePassword(user, oldPassword, newPassword, true);
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
    }
    
    @Override
    public boolean changeAlwaysSecure(long ZUID, boolean secure) throws IAMException {
    	
    	AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID("" + ZUID);
		
    	if(userProto != null && userProto.getUserStatus() != 5 
    			&& userProto.getUserStatus() != 2 )
    	{
    		boolean isOrgUser = Util.USERAPI.isOrgUser(ZUID);
    		boolean isAlwaysSecurePolicyEnabled = Util.AUTHAPI.isUserAllowed(ZUID, OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName());
    		
    		if (!(!isOrgUser ^ isAlwaysSecurePolicyEnabled))
    		{
    			String zaid = userProto.getParent().getZaid();
    			Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
    			AccountsProto.Account.User.Preference p = AccountsProto.Account.User.Preference.newBuilder().setAlwaysSecure(secure).build();
    			RestProtoUtil.POSTonPUT(prefuri, p);
				return true;
    		}
    	}
    	return false;	
	}

    @Override
    public boolean changeIdentityProvider(long ZUID, int provider) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid!=null) {
            AccountsProto.Account.User user = AccountsProto.Account.User.newBuilder().setIdp(provider).build();
            RestProtoUtil.PUT(Accounts.getUserURI(zaid,Long.valueOf(ZUID)), user);
            return true;
        }
        return false;
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName,
            String displayName, String skypeId, int gender)
            throws IAMException {
    	int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, -1);
    	if(profile>=0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    @Override    
    public boolean changeProfile(long ZUID, String fullName,
            String displayName, String skypeId, int gender) throws IAMException {
    	int profile = changeProfile1(ZUID, fullName, null, displayName, skypeId, gender, true, -1);
    	if(profile>=0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, long dateOfBirth) throws IAMException {
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, dateOfBirth);
        if (profile >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public int changeProfile1(long ZUID, String firstName, String lastName,
            String displayName, String skypeId, int gender, boolean isFullname, long dateOfBirth)
            throws IAMException {
    	String fn = null, ln = null;
    	if(isFullname)
    	{
	    	if(firstName != null && firstName.contains(" "))
	    	{
	    		fn = firstName.substring(0, firstName.indexOf((int)' ')); //No I18N
	    		ln = firstName.substring((firstName.indexOf((int)' ')), firstName.length()).trim();
	    	}
	    	else
	    	{
	    		fn = firstName;
	    		ln = "";
	    	}
    	}
    	else
    	{
    		fn = firstName;
    		ln = lastName;
    	}
    	return changeProfile(""+ZUID, fn, ln, displayName, gender, null, null, null, dateOfBirth, skypeId) == 1 ? 0 : -1;
    }

    public int changeProfile(String ZUID, String firstName, String lastName,
            String displayName, int gender, String country, String language,
            String timeZone, long dob, String skypeId) throws IAMException {
    	if(!IAMUtil.isValidZid(ZUID)) {
    		return 0;
    	}
    	AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();
    	uB.setZuid(ZUID);

    	if(IAMUtil.isValid(firstName)) {
    		uB.setFirstName(firstName);
    	}
    	if(lastName != null) {
    		uB.setLastName(lastName);
    	}
    	if(displayName != null) {
    		uB.setDisplayName(displayName);
    	}

        uB.setCountryCode(country);
        uB.setTimezone(timeZone);
        uB.setSkypeId(skypeId);

        if(gender != -1) {
            uB.setGender(Integer.toString(gender));
        }
        if (dob != -1) {
            uB.setDateOfBirth(dob);
        }

        if(IAMUtil.isValid(language)) {
            String[] langSplit = language.toLowerCase().split("_"); //No i18n
            if(langSplit.length == 2)
            {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant(langSplit[1]);
            }
            else
            {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant("");
            }
        }
    	return changeUserDetails(uB.build())?1:0;
    }
    

    @Override
    public boolean changeUserRole(long ZUID, int userRole)
            throws IAMException {
        return changeUserRole(String.valueOf(ZUID), userRole);
    }

    public boolean changeUsersRole(long zoid, Long[] zuids, int userRole)
            throws IAMException {
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        String ZOID = VO.getString(zoid);
        if (zoid != IAMUtil.getCurrentUser().getZOID() || userRole == 2) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Org org = Util.getValidatedOrg(ZOID);
        long orgContactZUID = org.getOrgContact();
        if (orgContactZUID != -1l) {
            for (long zuid : zuids) {
                if (zuid == orgContactZUID) {
                    throw new IAMException(IAMException.IAMErrorCode.OU105);
                }
            }
        }
        Accounts.UserURI userURI = Accounts.getUserURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
        RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
        try {
            for (Long zuid : zuids) {
                String zuidStr = String.valueOf(zuid);
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
        } catch (Exception exp) {
            LOGGER.log(Level.FINE, null, exp);
        }
        return true;
    }

    @Override
    public boolean changeEmailStatusInternal(String emailid, int status)
            throws IAMException { 
        return changeEmailStatus1(emailid, status);
    }

    /**
     * To change the status of the email.
     *
     * @param status The status of the emailid may be primary,secondary,forwarding or Login name
     * @throws IAMException
     */
    public boolean changeEmailStatus(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = (apiUser != null) ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        if (apiUser.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }
        // Only a move from status 3 or 4 to 1 or 2 is gated here. The configuration defaults to
        // "true", so the call is rejected with ACL01 only when it is set to "false"; otherwise it
        // just logs and falls through.
        if ((ue.getStatus() == 3 || ue.getStatus() == 4) && (status == 1 || status == 2)) {
            LOGGER.log(Level.INFO, "Email Confirmation called in changeEmailStatus + Zuid : ", apiUser.getZUID());
            if (("false".equals(AccountsConfiguration.getConfiguration("disable.apierror.changeEmailStatus", "true")))) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        return changeEmailStatus1(emailid, status);
    }

    /**
     * Performs the change without the 3/4-to-1/2 gate of changeEmailStatus and loads the user
     * again itself. A status outside 0 to 5 and 99 leaves all three flags null, so no PUT is made,
     * yet the notifications still run and true is returned.
     */
    public boolean changeEmailStatus1(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = (apiUser != null) ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        Boolean isPrimary = null;
        Boolean isVerified = null;
        Boolean isLoginName = null;
        // Each status sets either the primary/verified pair or the login-name flag, never both, so
        // at most one of the two PUTs below runs.
        switch (status) {
            case 0:
                isLoginName = true;
                break;
            case 1:
                isPrimary = true;
                isVerified = true;
                break;
            case 2:
                isPrimary = false;
                isVerified = true;
                break;
            case 3:
                isPrimary = true;
                isVerified = false;
                break;
            case 4:
                isPrimary = false;
                isVerified = false;
                break;
            case 5:
            case 99:
                isLoginName = false;
                break;
        }
        User currentUser = IAMUtil.getCurrentUser();
        // The email-policy check applies only when a user is signed in. Calls without a current
        // user skip it.
        if (isPrimary != null && isVerified != null) {
            if (currentUser != null && !checkEmailPolicy(apiUser, isPrimary)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
            Accounts.UserEmailURI euri = Accounts.getUserEmailURI(apiUser.getZaid(), ue.getZUID(), emailid);
            euri.addAttribute("X_FWD_IAM2_API", "true");
            RestProtoUtil.PUT(euri, AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isVerified).build());
        }
        if (isLoginName != null) {
            if (currentUser != null && CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, false)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            RestProtoUtil.PUT(Accounts.getScreenNameURI(apiUser.getZaid(), ue.getZUID(), emailid), AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build());
        }
        // Notification failures are logged at FINE and swallowed, so they never change the result
        // of an update that already went through.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID() + "", "");
            NotificationUtil.notifyUserTicketClear(ue.getZUID() + "");
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * To mark the given email address as confirmed.
     *
     * @throws IAMException
     */
    public boolean confirmEmailAddress(long ZUID, String emailAddress) throws IAMException {
        User apiUser = Util.USERAPI.getUser(ZUID);
        boolean checkSelfRole = false;
        if (apiUser != null && apiUser.isOrgUser()) {
            String emailDomain = IAMUtil.getDomainFromEmail(emailAddress);
            OrgDomain domain = Util.ORGAPI.getOrgDomain(apiUser.getZoid(), emailDomain);
            // checkSelfRole is true only for org users whose email domain is a verified org domain
            // allowing user provisioning. It feeds the role check and also decides the ODM01
            // rejection below.
            if (domain != null && domain.isVerified() && domain.getDomainType().canAllowUserProvisioning()) {
                checkSelfRole = true;
            }
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, checkSelfRole, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // When "allow.confirmemail.verifieddomain.only" is on, confirmation is limited to the
        // verified provisioning domains above.
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("allow.confirmemail.verifieddomain.only", false) && !checkSelfRole) {
            throw new IAMException(IAMException.IAMErrorCode.ODM01);
        }
        UserEmail email = apiUser.getEmail(emailAddress);
        if (email == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        // An address that is already confirmed returns true without any remote call, so repeated
        // calls are idempotent.
        if (email.isConfirmed()) {
            return true;
        }

        String zaid = apiUser.getZaid();
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailAddress);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if (e == null) {
            return false;
        }
        // The fetched record is merged so its other fields are kept. Only verified is forced to
        // true, and primary is sent again as it stands on the cached email.
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e).setIsPrimary(email.isPrimary()).setIsVerified(true).build();
        emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailAddress);
        RestProtoUtil.PUT(emailuri, e);
        return true;
    }

    /**
     * Returns false when no ZAID is found for the ZUID or the user has no such email.
     */
    private boolean changeEmailStatus(long ZUID, String emailid, boolean isPrimary, boolean isConfirmed) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid == null) {
            return false;
        }
        User user = Util.getValidatedUser(zuidStr);
        if (IAMUtil.getCurrentUser() != null && !checkEmailPolicy(user, isPrimary)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        if (user.getEmail(emailid) == null) {
            return false;
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailid);
        emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailid);
        emailuri.addAttribute("X_FWD_IAM2_API", "true");
        AccountsProto.Account.User.UserEmail e = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isConfirmed).build();
        RestProtoUtil.PUT(emailuri, e);
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean changePrimaryEmail(long ZUID, String emailAddress) throws IAMException {
        if (!IAMUtil.isValidEmailId(emailAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        UserEmail email = user.getEmail(emailAddress);
        boolean isConfirmed = false;
        // For org users an address counts as confirmed if it already is or if validateEmailDomain
        // accepts its domain. For other users only the stored confirmation counts, so an address
        // they do not have yet is added unconfirmed.
        if (email != null) {
            isConfirmed = user.isOrgUser() ? email.isConfirmed() || validateEmailDomain(user.getZOID(), emailAddress) : email.isConfirmed();
        } else if (user.isOrgUser()) {
            isConfirmed = validateEmailDomain(user.getZOID(), emailAddress);
        }
        // A new address is added as primary with the derived confirmation. An existing but
        // unconfirmed address is left alone, and false is returned.
        if (email == null) {
            result = addEmail(ZUID, emailAddress, isConfirmed, true);
        } else if (isConfirmed) {
            // If the address is already primary, compared ignoring case, true is returned early
            // and the update and notifications are skipped.
            if (user.getPrimaryEmail().equalsIgnoreCase(emailAddress)) {
                return true;
            }
            result = changeEmailStatus(ZUID, emailAddress, true, true);
        }
        if (result) {
            try {
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                NotificationUtil.notifyUserTicketClear(String.valueOf(ZUID));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        }
        return result;
    }

    @Override
    public boolean createAccount(String emailId, String servicename, String[] roles, boolean notifyservice) throws IAMException {
        User user = Util.USERAPI.getUser(emailId);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        Service service = Util.SERVICEAPI.getService(servicename);
        if (service == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }

        // Each role is posted separately. A null or empty array grants no roles but still returns
        // true.
        if (roles != null && roles.length > 0) {
            for (String role : roles) {
                RestProtoUtil.POST(AppResource.getUserSystemRolesURI(servicename, role), AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(user.getZUID())).build());
            }
        }
        return true;
    }

    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId) throws IAMException {
        return createAccount(ZUID, serviceId, 1);
    }

    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId, int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        return createAccount(zaid, ZUID, serviceId, status);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId) throws IAMException {
        return createAccount(zaid, ZUID, serviceId, 1);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId, int status) throws IAMException {
        // Status 0 is written through RestProtoUtil.createAccount and its result is returned.
        // Every other status is only queued to UserServiceAuditUpdater with the current time and
        // the loopback address, and true is returned without waiting for it.
        if (status == 0) {
            return RestProtoUtil.createAccount(ZUID, serviceId, status);
        } else {
            UserServiceAuditUpdater.enQueue(zaid, ZUID, serviceId, System.currentTimeMillis(), " 127.0.0.1 ".trim());
        }
        return true;
    }

    public boolean deleteAllowedIPRangeForUser(long ZUID, Long fromIpRange, Long toIpRange) throws IAMException {
        // A null or -1 start address is rejected with IP102. For the end address, null or -1 adds
        // no criterion, so the delete targets the entry by start address alone.
        if (fromIpRange == null || fromIpRange == -1) {
            throw new IAMException(IAMException.IAMErrorCode.IP102);
        }
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Accounts.UserAuthorizedIpURI authipuri = Accounts.getUserAuthorizedIpURI(user.getZaid(), ZUID, IPUtil.IP_STRING(fromIpRange));
        if (toIpRange != null && toIpRange != -1) {
            authipuri = authipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.TO_IP, IPUtil.IP_STRING(toIpRange))).build();
        }
        return RestProtoUtil.DELETE(authipuri);
    }

    /**
     * Deletes the given email id.
     *
     * @throws IAMException
     */
    @Override
    public boolean deleteEmail(String emailId) throws IAMException {
        return Util.deleteEmail(emailId, -1L, false);
    }

    /**
     * Closes the account of the given user, unless it is the current user.
     *
     * @throws IAMException
     */
    @Override
    public boolean deleteUser(long ZUID) throws IAMException {
        // Users cannot close their own account through this call; for the current user it returns
        // false.
        if (IAMUtil.getCurrentUser().getZUID() != ZUID) {
            return closeUserAccount(ZUID, "", "");
        } else {
            return false;
        }
    }

    /**
     * Close/Deletes the user account.
     *
     * @throws IAMException
     */
    @Override
    public boolean closeUserAccount(long ZUID, String reason, String comment) throws IAMException {
        return closeUserAccount(ZUID, reason, comment, false);
    }

    @Override
    public boolean closeUserAccount(long ZUID, String reason, String comment, boolean skipPaymentsCheck) throws IAMException {
        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        UserDeleteProcessor userDeleteProcessor;
        try {
            if (user != null) {
                boolean isClientAccount = false;
                // Client accounts are recognised only on a client-portal server. Elsewhere every
                // account takes the full checks below.
                if (ClientPortalUtil.isClientServer()) {
                    isClientAccount = ClientPortalUtil.isClientAccount(user.getZaid());
                }
                if (!isClientAccount) {
                    if (user.isOrgUser() && user.getUserRole() == 2) {  //No I18N
                        throw new IAMException(IAMException.IAMErrorCode.O112);
                    }
                    if (!skipPaymentsCheck && !isClientAccount) {
                        Util.isUserInPaidSubscription(ZUID);
                    }
                }
                List<UserEmail> ues = user.getEmails();
                // A user with no emails is never closed; false is returned before any pre-close
                // handler runs.
                if (ues == null || ues.isEmpty()) {
                    return false;
                }
                String[] roles = {
                    "IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin" // NO I18N
                };
                // A user with status 5 can be closed only by a caller holding one of the listed
                // IAM roles.
                if (user.getUserStatus() == 5 && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
                    return false;
                }
                userDeleteProcessor = new UserDeleteProcessor(user);
                // Validation and pre-close handlers run before anything is deleted, so an
                // IAMException from them stops the close with nothing changed.
                if (!isClientAccount) {//Precheck check
                    userDeleteProcessor.validateUserAppsForDelete();
                    userDeleteProcessor.dispatchPreCloseMemberHandler();
                }
                CSPersistenceAPIImpl.deleteUserPrecloseNotification(ZUID);
                String zuid = String.valueOf(ZUID);
                // An already closed account only has its screen names removed; the full deletion
                // path is not repeated.
                if (user.isClosed()) {
                    result = RestProtoUtil.DELETE(Accounts.getScreenNameURI(RestProtoUtil.getZAID(user), zuid));
                } else {
                    if (user.isOrgUser()) {
                        // For org users this thread-local entry, keyed by ZUID, carries "false"
                        // for the mailbox check to code running later on this thread.
                        ThreadLocalObjects.addToThreadLocal("checkmailbox_" + zuid, "false");
                    }
                    AnnouncementAuditQue.deleteUserAnnouncementStatus(zuid);
                    Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), zuid);
                    if (skipPaymentsCheck) {
                        uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue(), "true"); // No I18N
                    }
                    uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true") // No I18N
                            .addAttribute("skip.GeoDC.screenname.call", "true");
                    if (!isClientAccount) {
                        // The processor travels with the request as a URI attribute. Client
                        // accounts do not attach it.
                        uuri.addAttribute("user.delete.processor", userDeleteProcessor);
                    }
                    result = CSUtil.deleteUserResource(user, uuri) != null;
                    // This runs whether or not deleteUserResource returned a resource.
                    userDeleteProcessor.enQOldDeleteUserHandler(user);
                    if (!user.isClientPortalUser()) {
                        // The closed account is reported with a placeholder address built from the
                        // ZUID.
                        HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.CLOSE_USER_ACCOUNT, user.getZUID() + "@deactivated.example", user.getEmailIds(), user.getPrimaryEmail(), user.getCountry(), user.getUserProperty("user_country"));
                    }

                }
            }
        } catch (IAMException ex) {
            throw ex;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured", e);
        }

        return result;
    }

    @Override
    public boolean deleteUserName(long ZUID, String userName) throws IAMException {
        String zuid = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null || userName == null) {
            return false;
        }
        // A ZUID of -1 addresses the agent user-name resource. Otherwise a name containing "@" is
        // deleted as an email and any other name as a screen name.
        if (ZUID == -1) {
            return RestProtoUtil.DELETE(AgentResource.getUserNameURI(zaid, zuid, userName));
        } else if (userName.contains("@")) {
            return RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, userName));
        } else {
            return RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, userName));
        }

    }

    @Override
    public boolean deleteUserPhoto(long ZUID) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(ZUID);
            if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            // The photo policy is checked against the current user, not the target user. A refusal
            // returns false instead of throwing.
            if (!IAMUtil.checkOrgPolicy(IAMUtil.getCurrentUser(), OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName())) {
                LOGGER.log(Level.INFO, "User not allowed to modify/delete profile picture");
                return false;
            }
            boolean result = SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(String.valueOf(ZUID), PhotoUtil.Type.USER));
            // The cached photo is dropped only after a successful delete, and only when caching is
            // enabled.
            if (result && BeanProxy.isCacheEnabled()) {
                MemCacheInternalUtil.deletePhoto(String.valueOf(ZUID));
            }
            return result;
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean deleteUserProperty(long ZUID, String propertyName) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        // Closed or unknown users return false without a remote call.
        if (user == null || user.isClosed()) {
            return false;
        }
        String zaid = user.getZaid();
        Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, ZUID, propertyName);
        return RestProtoUtil.DELETE(propuri);
    }

    @Override
    public UserAccount getAccount(long ZUID, int serviceId) throws IAMException {
        return getAccount(String.valueOf(ZUID), serviceId, false);
    }

    public UserAccount getAccount(String ZUID, int serviceId, boolean isInternal) throws IAMException {
        String serviceName = ProtoUtil.getServiceName(serviceId);
        if (serviceName == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }
        int active = 1;
        long createdTime = -1;
        User user = Util.USERAPI.getUserFromZUID(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        HttpServletRequest req = IAMUtil.getCurrentRequest();
        // isInternal, or a "userInfoAdmin" request attribute of "true", lets a closed user be
        // read; otherwise U127 is thrown.
        boolean isAllowed = isInternal;
        if (!isAllowed && req != null) {
            isAllowed = Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
        }
        if (!isAllowed && user.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }
        // Users inactive both directly and through a group report status 0, with their
        // last-modified time as the created time, and skip the per-service lookup. If no service
        // details are found, the defaults 1 and -1 stay.
        if (!user.isActive() && !user.isActiveGroup()) {
            active = 0;
            createdTime = user.getLastModifiedTime();
        } else {
            AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(user.getZaid(), String.valueOf(user.getZUID()), String.valueOf(serviceId));
            if (usd != null) {
                active = usd.getIsActive();
                createdTime = usd.getCreatedTime();
            }
        }

        String roleId = null;
        // Role IDs are read only for a non-zero status; a null result is stored as an empty
        // string.
        if (active != 0) {
            roleId = ProtoUtil.getUserRoleIds(user, serviceName);
        }
        HashMap<String, Object> map = new HashMap<String, Object>(5);
        map.put("SERVICE_ID", serviceId);
        map.put("ZUID", ZUID);
        map.put("ROLE_IDS", roleId == null ? "" : roleId);
        map.put("CREATED_TIME", createdTime);
        map.put("ACCOUNT_STATUS", active);
        UserAccount ua = new UserAccount(map);
        return ua;
    }
    
	public List<UserAccount> getAccounts(long ZUID)  throws IAMException  
	{
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		
		List<UserAccount> accounts = new ArrayList<UserAccount>();
		
		AccountsProto.Account.User.UserServiceDetails[] serviceDetails = RestProtoUtil.getAllUserServiceDetails(null,ZUID);
		HashMap<String,AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		if(serviceDetails != null)
		{
			usdmap = new HashMap<String,AccountsProto.Account.User.UserServiceDetails>(serviceDetails.length);
			for(AccountsProto.Account.User.UserServiceDetails usd : serviceDetails)
			{
				usdmap.put(usd.getAppId(),usd);
			}
		}
		
		// One UserAccount is built per known service, including services with no detail record for
		// this user.
		for(Service service : Util.SERVICEAPI.getAllServices())
		{
			// Service details are keyed by app id string and matched against the decimal service
			// id. With no details at all, every service keeps the defaults below.
			AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(service.getServiceId()));

			HashMap<String,Object> accountMap = new HashMap<String,Object>(5);
			// The defaults are active 1 and created time -1, used when the user is active and the
			// service has no detail record.
			int active = 1;
			long createdTime = -1l;
			// A user that is neither active nor an active group is reported inactive for every
			// service. Its last-modified time stands in for CREATED_TIME, whatever the service
			// records hold.
			if(!user.isActive() && !user.isActiveGroup())
			{
				active = 0;
				createdTime = user.getLastModifiedTime();
			}
			else
			{
				if(usd != null)
				{
					active = usd.getIsActive();
					createdTime = usd.getCreatedTime();
				}
			}
			String roleId = ProtoUtil.getUserRoleIds(user,service.getServiceName());
			
			accountMap.put("SERVICE_ID",service.getServiceId());
			accountMap.put("ZUID",ZUID);
			// A null role id string is stored as "".
			accountMap.put("ROLE_IDS",roleId == null ? "" : roleId);
			accountMap.put("CREATED_TIME",createdTime);
			accountMap.put("ACCOUNT_STATUS",active);
			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);

		}
		
		return accounts;
	}
	@Override
	public UserEmail getUserEmail(String emailId) throws IAMException {
	    return getEmail(emailId);
	}

	@Override
	public UserEmail getEmail(String emailId) throws IAMException 
	{
		UserEmail userEmail=null; 
		
		// A null id returns null here, while getEmail(long, String) throws U102 for the same
		// input.
		if(emailId!=null)
		{
			emailId=emailId.toLowerCase();
			 User user = IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
			 userEmail = (user!= null)?(user.getEmail(emailId)):null;
		}
		return userEmail;
	}
	
	public UserEmail getEmail(long ZUID,String emailId) throws IAMException
	{
		try
		{
			if(emailId == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}
			
			String zuid = String.valueOf(ZUID);
			// an id without '@' is a screen name
			if(emailId.indexOf('@') == -1)
			{
				// The zuid fills both the account segment and the user segment of the path.
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.SCREENNAME.table(),emailId});
				AccountsProto.Account.User.ScreenName sn = ((AccountsProto.Account.User.ScreenName)RestProtoUtil.GET(uri));
				return ProtoToZliteUtil.toUserEmail(sn,zuid);
			}
			else
			{
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USEREMAIL.table(),emailId});
				AccountsProto.Account.User.UserEmail ue =  ((AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(uri));
				return ProtoToZliteUtil.toUserEmail(ue,zuid);
			}
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	public List<Group> getInvitedGroups(long ZUID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			// A zuid without an account yields null rather than an empty list. An account with no
			// matching invitations also yields null.
			if(zaid == null)
			{
				return null;
			}
			List<Group> grpList = null;
			// Only invitations with status "0" for IAM-type groups are selected.
			Criteria c = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID,ZUID)
					         .and(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS,"0"))
					         .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType()));
			Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString().setCriteria(c).build();
			// Sub-resources are requested with the groups only when lazy group loading is off.
			AccountsProto.Account.Group[] grps = Util.isEnabledLazyGroupLoading() ? ((AccountsProto.Account.Group[])RestProtoUtil.GETS(uri)) : ((AccountsProto.Account.Group[])RestProtoUtil.GETS(ProtoToZliteUtil.toGroupURIWithSubResources(uri)));
			if(grps != null && grps.length > 0)
			{
				grpList = new ArrayList<Group>(grps.length);
				for(AccountsProto.Account.Group grp : grps)
				{
					grpList.add(ProtoToZliteUtil.toGroup(grp));
				}
			}
			return grpList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		
	}
	
	 @Override
	 public User getTicketUser(String ticket) throws IAMException 
	 {
	        try
	        {
	            LOGGER.log(Level.FINE,"ticket : :::: :: received");
	            if(!Util.isValid(ticket))
	            {
	                return null;
	            }
	            // Only token-pair tickets can resolve to a user. Every other valid ticket falls
	            // through to the null at the end.
	            if(AccountsUtil.isTokenPair(ticket)) { 
	                LOGGER.log(Level.FINE,"@@@TOKENPAIRVALIDATION"); 
	                if(AccountsUtil.isTokenPairAPI(ticket)) {
	                    TokenPairManager.TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket,null,false);
	                    // An API token matches only if it was created on the API ticket domain and
	                    // has the API token type.
	                    Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN,IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
	                    AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(header.getZaid(),header.getZuid(),"_@DOUBLE_SLASH@",header.getAuthtoken()).getQueryString().setCriteria(c).build().GET();
	                    if (apiToken != null) {
	                        return ProtoToZliteUtil.toUser(apiToken.getParent().getZaid(), apiToken.getParent().getZuid());
	                    } else {
	                        return null;
	                    }
	                }else {
	                    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket,null,false);
	                    String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
	                    if(digestAdt == null) {
	                        return null;
	                    }
	                    // The BDT digest is built from the ADT digest, so a missing ADT digest
	                    // must stop the lookup before this step.
	                    String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());
	                    if(digestBDT == null) {
	                        return null;
	                    }
	                    AccountsProto.Account.User.UserAllDomainsToken userADT = (AccountsProto.Account.User.UserAllDomainsToken)(Object)Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt)
	                            .addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN,digestBDT)).GET();
	                    // The user is returned only if the base-domain-token filter matched at
	                    // least one row under the all-domains token.
	                    if (userADT != null && userADT.getUserBaseDomainTokenCount() > 0) {
	                        return ProtoToZliteUtil.toUser(userADT.getParent().getZaid(), userADT.getParent().getZuid());
	                    } else {
	                        return null;
	                    }
	                }
	            }
	            return null;
	        }
	        catch(Exception ex)
	        {
	            if(ex instanceof IAMException)
	            {
	                throw (IAMException)ex;
	            }
	            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
	        }
	    }
	 
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope)
			throws IAMException {
		// Defaults to an internal lookup.
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, true);
	}

	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope, boolean internal)
			throws IAMException {
		// Defaults serviceID to -1.
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, -1, internal);
	}

	@Override
	public User getISCTicketUser(String iscTicket, long ZUID1, String scope, int serviceID, boolean internal)
			throws IAMException {
		// Only a ticket whose trimmed length is exactly 32 and that comes with a scope is looked
		// up. Anything else yields null without a remote call. The untrimmed ticket is what gets
		// passed on.
		if(iscTicket != null && iscTicket.trim().length() == 32 && scope != null)
		{
			AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = ProtoUtil.getISCTicket(iscTicket, serviceID, scope, internal);
			if(iscTkt != null)
			{
				long zuid = Long.parseLong(iscTkt.getZuid());
				// internal tickets must belong to the given user
				if(zuid == ZUID1 || !internal)
				{
					return Util.USERAPI.getUser(zuid);
				}
			}
		}
		return null;
	}

	@Override
	public User getUser( long zuid) throws IAMException
	{	
		// -1 is the "no user" value and short-circuits to null.
		if(zuid == -1l)
		{
			return null;
		}
		
		String zuidStr = String.valueOf(zuid);
		return getUserFromZUID(zuidStr);
	}

	@Override
	public User getUserFromZUID(String zuidStr) throws IAMException 
	{
		// "system_zuid" is never resolved to a user, even if it passes the zid format check.
		if(IAMUtil.isValidZid(zuidStr) && !"system_zuid".equalsIgnoreCase(zuidStr))
		{
			// An out-of-range zid is only logged unless the calling service's
			// BLOCK_INVALID_UNIQUEID config is "true". In that case it fails with U166. Without a
			// current service, the config is read for "Unknown Service".
			if (!IAMUtil.isValidZidRange(zuidStr)) {
				String seviceName =  Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Unknown Service";
				if(AccountsConfiguration.ENABLE_ZID_VALIDATOR_LOG.toBooleanValue()) {
					LOGGER.log(Level.INFO, "Zuid {0} parameter given by the {1} was invalid", new Object[] {zuidStr,seviceName});
				}
				String configValue =  AgentConfigurations.BLOCK_INVALID_UNIQUEID.getConfigValue(seviceName, "false");
				if("true".equals(configValue)) {
					throw new IAMException(IAMException.IAMErrorCode.U166);
				}
			}
			String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
			if(zaid == null)
			{
				return null;
			}
			return ProtoToZliteUtil.toUser(zaid,zuidStr);
		}
		return null;
	}

	@Override
	public User getUser( String emailid) throws IAMException
	{
		if(emailid == null)
		{
			return null;
		}
		try
		{
			emailid = emailid.toLowerCase();
			String zuid = RestProtoUtil.getZUIDFromEmail(emailid);
			// When an email has no zuid, a valid address can still resolve through the login name
			// it is blocked under.
			if(zuid == null) 
			{
				if(IAMUtil.isValidEmailId(emailid)) 
				{
					String loginName =  IAMUtil.getUserNameFromBlockedEmail(emailid);
					if(IAMUtil.isValid(loginName)) 
					{
						return Util.USERAPI.getUser(loginName);
					}
				}
				return null;
			}
			return Util.USERAPI.getUserFromZUID(zuid);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		
	}

	@Override
	public UserEmail getPrimaryEmail(long zuid) throws IAMException
	{
		return getPrimaryEmail(String.valueOf(zuid));
	}
	
	@Override
	public UserEmail getPrimaryEmail(String zuid) throws IAMException
	{
		try
		{
			URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid})
					          .addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY,true));
			AccountsProto.Account.User u = (AccountsProto.Account.User)RestProtoUtil.GET(uri);
			if(u == null || u.getUserEmailCount() <= 0)
			{
				return null;
			}
			return ProtoToZliteUtil.toUserEmail(u.getUserEmail(0),zuid,u.getUserStatus());
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public String getUserName(long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
			if(zaid == null)
			{
				return null;
			}
			User u = ProtoToZliteUtil.toUser(zaid,zuidStr);
			return u != null ? u.getLoginName() : null;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public List<UserEmail> getUserEmail( long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuidStr,Accounts.RESOURCE.USER.table(),zuidStr})
					          .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
					          .addSubResource(Accounts.RESOURCE.SCREENNAME.table());
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(uri);
			
			List<UserEmail> emailsList = null;
			
			if(user != null)
			{
				if(user.getUserEmailCount() > 0)
				{
					// Emails come first, then screen names, in one list sized for both. The result
					// is null when the user has neither.
					emailsList = new ArrayList<UserEmail>(user.getUserEmailCount()+user.getScreenNameCount());
					for(AccountsProto.Account.User.UserEmail ue : user.getUserEmailList())
					{
						emailsList.add(ProtoToZliteUtil.toUserEmail(ue,zuidStr,user.getUserStatus()));
					}
				}
				if(user.getScreenNameCount() > 0)
				{
					if(emailsList == null)
					{
						emailsList = new ArrayList<UserEmail>(user.getUserEmailCount()+user.getScreenNameCount());
					}
					for(AccountsProto.Account.User.ScreenName scr : user.getScreenNameList())
					{
						emailsList.add(ProtoToZliteUtil.toUserEmail(scr,zuidStr,user.getUserStatus()));
					}
				}
			}
			return emailsList;	
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public UserPreference getUserPreference(long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			User user = Util.USERAPI.getUser(zuid);
			// Group entries are not given a preference.
			if(user == null || user.isGroup())
			{
				return null;
			}
			Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(),zuid);
			Accounts.UserPhotoURI photouri = Accounts.getUserPhotoURI(user.getZaid(),zuid);
			AccountsProto.Account.User.UserPhoto photo = photouri.GET();
			AccountsProto.Account.User.Preference pref = prefuri.GET();
			// Null only when both the photo and the preference are missing. Either one alone is
			// still converted.
			if(photo == null && pref == null)
			{
				return null;
			}
			return ProtoToZliteUtil.toUserPreference(zuidStr,pref,photo);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public List<Group> getUserGroups(long ZUID) throws IAMException
	{
		List<Group> groupList = Util.USERAPI.getOrgGroups(ZUID);
		List<Group> personalGroupList = Util.USERAPI.getPersonalGroups(ZUID);
		// Personal groups are appended to the list returned for org groups. If there are no org
		// groups, the personal list is returned as is, possibly null.
		if(groupList == null)
		{
			return personalGroupList;
		}
		if(personalGroupList != null)
		{
			groupList.addAll(personalGroupList);
		}
		return groupList;
	}

	@Override
	public List<Group> getOrgGroups(long ZUID) throws IAMException
	{
		return Util.USERAPI.internalGetUserOrgGroups(ZUID,0,Util.getProxyAPIResultsThreshold());
	}
	
	@Override
	public List<Group> getPersonalGroups(long ZUID) throws IAMException
	{
		return Util.USERAPI.internalGetUserPersonalGroups(ZUID,0,Util.getProxyAPIResultsThreshold());
	}
	
	public int getUserGroupsCount(long ZUID) throws IAMException
	{
		List<Long> orgGrpIDS = Util.USERAPI.getOrgGroupIds(ZUID);
		
		int count = orgGrpIDS != null ? orgGrpIDS.size() : 0;
		
		Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
		
		Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,ZUID).and(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType() );
		
		uri = uri.getQueryString().setCriteria(criteria).build();
		
		// Org group ids plus personal-space IAM groups the user is a member of. The sum is
		// narrowed to int.
		count = (int) (count+RestProtoUtil.COUNT(uri));
		return count;
	}
	
	public int getUserRole(long ZUID,long ZOID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid,ZUID));
			// -1 when the user record is not found.
			return user != null ? user.getUserRole() : -1;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public long getZOID(long ZUID) throws IAMException
	{
		try
		{
			if(ZUID == -1l)
			{
				return -1;
			}
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			if(zaid == null)
			{
				return -1;
			}
			AccountsProto.Account acc = (AccountsProto.Account)RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			// Only org accounts have a ZOID. Personal accounts and missing accounts give -1.
			if(acc == null || !AccountsConstants.AccountType.getAccountType(acc.getAccountType()).isOrg())
			{
				return -1;
			}
			// The account id itself is the ZOID. For example, an org account with zaid "42"
			// returns 42.
			return Long.valueOf(zaid);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public boolean isEmailExist(String emailId) throws IAMException {
	    // A blocked user name counts as existing even with no email record.
	    if(IAMUtil.isValid(emailId) && Util.isUserNameBlocked(emailId)) {
	        return true;
	    }
		return Util.USERAPI.getEmail(emailId) != null;
	}

	@Override
	public boolean isOrgUser(long ZUID) throws IAMException	{
		// Relies on getZOID returning -1 for every non-org case.
		return Util.USERAPI.getZOID(ZUID) != -1;
	}

	@Override
	public boolean isUserExist(String userName) throws IAMException {
		return Util.USERAPI.isEmailExist(userName);
	}

	@Override
	public boolean isUserPhotoExist(long ZUID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
		if(zaid == null)
		{
			return false;
		}
		Accounts.UserPhotoURI puri = Accounts.getUserPhotoURI(zaid,ZUID);
		AccountsProto.Account.User.UserPhoto userPhoto = (AccountsProto.Account.User.UserPhoto)RestProtoUtil.GET(puri);
		return userPhoto != null ? userPhoto.getIsPhotoExists() : false;
	}

	@Override
	public boolean isValidZUID(long ZUID) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		// Users with status 3 or 4 are treated as invalid, as is a missing user.
		return user != null && user.getUserStatus() != 3 && user.getUserStatus() != 4;
	}

    public boolean resetPassword(long ZUID, String newPassword) throws IAMException
    {
        User user = Util.getValidatedUser(String.valueOf(ZUID), "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
        User currentUser = IAMUtil.getCurrentUser();
        boolean removeAuthTokens = false;
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
    
        if(currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == user.getZOID() && AccountsConfiguration.DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN.toBooleanValue()) {
            removeAuthTokens = true;
        }
        
        return resetPassword(ZUID,newPassword,removeAuthTokens);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthtokens) throws IAMException 
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthTokens, String hashFunction) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthTokens, hashFunction, false);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthtokens, boolean isOTP) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null, isOTP);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthTokens, String hashFunction, boolean isOTP) throws IAMException
    {
        if(!Util.isValid(newPassword)) 
        {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }

        User user = Util.getValidatedUser(String.valueOf(ZUID), "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
        
        if(AccountsConstants.UserType.AGENTUSER == user.getUserType()) {
            throw new IAMException(IAMException.IAMErrorCode.U107,"Reset Password is not allowed for Agent User");
        }
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        return resetPassword(user, newPassword, removeAuthTokens, hashFunction, isOTP);
    }
  
    @Override
    public Map<String, IAMException.IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, AccountsConstants.PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException {
        return Util.bulkUserAPI.resetPassword(zaid, userMap, hashFunction, isOTP);
    }
    public static boolean resetPassword(User user, String newPassword, boolean removeAuthTokens, String hashFunction, boolean isOTP) throws IAMException 
    {
        boolean result = false;
        try
        {
            validatePublicEmailDomainForAPIUser(user);
            result = CSPersistenceAPIImpl.resetPassword(user.getZUID(), newPassword, hashFunction, isOTP);
        }
        catch(IAMException sqe)
        {
            if(Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj())))
            {
                throw new IAMException(sqe.getErrorCode(),Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
            }
            throw sqe;
        }
        
        if(result && removeAuthTokens)
        {
            Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
            OAuth2Util.removeAllApiSessions(user);
        }
        
        return result;
    }

    public boolean deletePassword(String ZUID, boolean closeWebSessions, boolean removeMobileAppSessions, boolean notifyUser) throws IAMException
    {
        try
        {
            User user = Util.getValidatedUser(ZUID);
            Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);
            if(notifyUser) {
                passwordURI.addAttribute(AccountsInternalConst.Attributes.SEND_PASSWORD_DELETE_SMS.getValue(), "true");
            }
            if(!RestProtoUtil.DELETE(passwordURI))
            {
                return false;
            }

            if(closeWebSessions)
            {
                Util.USERAPI.closeAllSessions(IAMUtil.getLong(ZUID));
            }

            if(removeMobileAppSessions)
            {
                OAuth2Util.removeAllApiSessions(user, AccountsInternalConst.OAuthTokenRevokeReason.password_delete);
            }
        }
        catch(IAMException e)
        {
            throw e;
        }
        return true;
    }
    
    public static Set<String> getInterSectionSet(Set<String> set1, Set<String> set2){
        if(set1 == null &&  set2 == null){
            return null;
        }
        Set<String> intersection_data = new HashSet<>(set1);
        intersection_data.retainAll(set2);
        return intersection_data;
    }
    public static Set<String> getDifferenceSet(Set<String> set1,Set<String> set2){
        if(set1 == null && set2 == null){
            return null;
        }
        Set<String> difference_data = new HashSet<>(set1);
        difference_data.removeAll(set2);
        return difference_data;
    }
    public static void validatePublicEmailDomainForAPIUser(User user) throws IAMException{
        boolean isEmailDomainMatched = false;
       
        User currentUser = IAMUtil.getCurrentUser();
        if(currentUser != null){
            List<UserEmail> userEmails = currentUser.getEmails();
            Set<String> currentUserEmaildomainList = new HashSet<>();
            if(userEmails != null){
                for(UserEmail userEmail:userEmails){
                if(userEmail.isEmailId() && userEmail.isConfirmed()){
                    String currentUseremailId = userEmail.getEmailId();
                    String emailDomain = currentUseremailId.substring(currentUseremailId.indexOf('@') + 1);
                    currentUserEmaildomainList.add(emailDomain);
                }
               }
            }
            
            Set<String> apiUserEmaildomainList = new HashSet<>();
            List<UserEmail> emails = user.getEmails();
            if(emails != null){
                for(UserEmail userEmail:emails){
                if(userEmail.isEmailId() && userEmail.isConfirmed()){
                    String email = userEmail.getEmailId();
                    String apiUserEmailDomain = email.substring(email.indexOf('@') + 1);
                    apiUserEmaildomainList.add(apiUserEmailDomain);
                }
               }
            }
            Set<String> usersMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, currentUserEmaildomainList);
           if(usersMatchedDomainList.size() > 0){
               Set<String> differenceList = getDifferenceSet(usersMatchedDomainList,Util.getPublicDomainList());
               if(differenceList.size() > 0){
                   isEmailDomainMatched = true;
               }
               else {
                   LOGGER.log(Level.INFO, "@@@@ Public Email domain matched for the request :: service - {0}, currentzuid {1}, apiUser zuid {2}", new Object[] { InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid() });
             }
           }else {
                Set<String>domainList = new HashSet<>();
                List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(user.getZOID(),AccountsConstants.OrgDomainType.USER_PROVISIONING);
                if(domains != null){
                    for(OrgDomain domain : domains){
                        if(domain.isVerified()){
                             domainList.add(domain.getDomainName());
                        }
                    }
                }
                if(domainList.size() > 0){
                    Set<String> apiUserMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, domainList);
                    if(apiUserMatchedDomainList.size() > 0){
                        isEmailDomainMatched = true;
                    } else {
                        LOGGER.log(Level.INFO, "@@@@  UserEmail domain does not matched with OrgDomain :: service - {0}, currentzuid {1}, apiUser zuid {2}", new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                    }
                    } else {
                     LOGGER.log(Level.INFO, "@@@@ Org does not have any verified domains.");
                }
           }
           if(!isEmailDomainMatched ){
            if("true".equals(AccountsConfiguration.ENABLE_PASSOWRD_API_DOMAIN_VALIDATION.getValue())){
                throw new IAMException(IAMException.IAMErrorCode.PP122);
            }
           }
        } else {
             LOGGER.log(Level.INFO, "@@@@ RESET PASSWORD API DomainValidation for service - {0}, currentzuid is null", InvokerUtil.getRequestServiceName());
        }
}

    public boolean resendConfirmationEmail(String emailId, String ipAddress) throws IAMException
    {
        return resendConfirmation(emailId,ipAddress);
    }
    @Override
    public boolean resendConfirmation(String emailId, String ipAddress) throws IAMException 
    {
        User user = Util.USERAPI.getUser(emailId);

        if(user != null && (user.isActive() || user.getUserRealStatus() == 6 ||  user.getUserRealStatus() == 7))
        {
            Service service = Util.getCurrentService();
            if((service != null && service.getServiceName().equals("ZohoProjects")) || CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                AccountsProto.Account.User.Password passwd = null;
                try {
                    passwd = Accounts.getPasswordURI(user.getZaid(), ""+user.getZUID()).GET();
                }
                catch(ResourceException e) {
                    LOGGER.log(Level.INFO, "Exception while getting user password for Resending confirmation", e);
                }
                boolean sendPassword = passwd == null && user.getIDP() == AccountsConstants.IdentityProvider.ZOHO.dbValue() && (user.getUserRealStatus() == 6 || user.getUserRealStatus() == 7);
                String serviceName = service != null ? service.getServiceName() : Util.getIAMServiceName();
                String serviceUrl = service != null ? service.getWebUrl() : Util.getIAMURL();
                return Confirmation.SEND(emailId, user, null, ipAddress, serviceName, serviceUrl, sendPassword);
            }
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return false;
    }
  
    public List<UserEmail> getLoginNames(Long[] ZUIDs) throws IAMException 
    {
        if(!IAMUtil.isValidArray(ZUIDs))
        {
            return null;
        }
        
        HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs)
                                              .map(String::valueOf)
                                              .collect(Collectors.toSet());

        Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
        List<UserEmail> l = null;
        if(IAMUtil.isValidMap(users))
        {
            l = new ArrayList<>(users.size());
            for(User user : users.values())
            {
                for(UserEmail userEmail : user.getEmails())
                {
                    if(userEmail.isLoginName())
                    {
                        l.add(userEmail);
                    }
                }
            }
        }
        return l;
    }
    @Override
    public VO getDisplayNames(Long[] listZUID) throws IAMException
    {
        if(!IAMUtil.isValidArray(listZUID))
        {
            return null;
        }
        
        HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(listZUID)
                                              .map(String::valueOf)
                                              .collect(Collectors.toSet());
        
        Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
        
        if(IAMUtil.isValidMap(users))
        {
            Map<String, Object> l = new HashMap<>(users.size());
            for(User user : users.values())
            {
                l.put(user.getZuid(), user.getDisplayName() == null ? user.getFullName() : user.getDisplayName());
            }
            return new VO(l);
        }
        return null;
    }
	@Override
    public List<User> getUsers(String[] userNames) throws IAMException 
    {
        if(userNames.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+" Service threshold limit - "+ userNames.length +"in getUsersByuserNames method ---@@@@@";
            LOGGER.log(Level.INFO,message);
        }
        return Util.USERAPI._getUsers(userNames);
    }
   
    @Override
    public VO getDisplayNames(String[] userNames) throws IAMException
    {
        List<User> users = Util.USERAPI.getUsers(userNames);
        if(users == null)
        {
            return null;
        }
        Map<String, Object> dissplayMap  = new HashMap<>(users.size());
        for(String userName : userNames)
        {
            for(User u : users)
            {
                if(u.getEmail(userName) != null)
                {
                    dissplayMap.put(userName, u.getDisplayName());
                    break;
                }
            }
        }
        return new VO(dissplayMap);
    }


    public boolean addAllowedIPRangeForUser(long ZUID, String fromIpRange, String toIpRange) throws IAMException 
    {
        return addAllowedIPRangeForUser(ZUID, fromIpRange, toIpRange, null);
    }
    public boolean addAllowedIPRangeForUser(long ZUID, String fromIpRange, String toIpRange, String name) throws IAMException 
    {
        if(IAMUtil.isValid(fromIpRange)) 
        {
            List<IPRange> ipRanges = new ArrayList<IPRange>();
            ipRanges.add(new IPRange(name, fromIpRange, IAMUtil.isValid(toIpRange) ? toIpRange : fromIpRange));
            User user = Util.getValidatedUser(""+ZUID);
            if(IAMUtil.isValid(user)) 
            {
                validateUserIPAddress(user, ipRanges, null, 0L);
                
                Criteria criteria = IAMUtil.isValid(name)
                                    ? new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, name)
                                    : new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, null).or(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, ""));
                AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
                Long groupIpId = uaip != null ? uaip.getIpid() : UniqueIDGenerator.getNextLongID().longValue();
                BitSet bs = new BitSet();
                bs.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
                int allowedClients = AccountsUtil.toInt(bs);
                AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                        .setFromIp(ipRanges.get(0).getFromIPAsString())
                        .setToIp(ipRanges.get(0).getToIPAsString())
                        .setIpid(groupIpId)
                        .setAllowedClients(allowedClients)
                        .setIpName(name);

                RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaipBuilder.build());
                return true;
            }
        }
        
        return false;
    }
    @Override
    public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException 
    {
        return getAllowedIPRanges(ZUID, ConditionalPolicy.ClientApp.WEBCLIENT);
    }
    public List<IPRange> getAllowedIPRanges(String ZUID, ConditionalPolicy.ClientApp clientApp) throws IAMException
    {
        return IPRange.getAllowedIPRangesIfPresent(getAllIPRanges(ZUID), clientApp);
    }
    @Override
    public List<IPRange> getAllIPRanges(String ZUID) throws IAMException 
    {
        try {
            if(!IAMUtil.isValidZid(ZUID))
            {
                return null;
            }
            User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user == null) 
            {
                return null;
            }
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP)) 
            {
                return null;
            }
        
            return _getAllIPRanges(user.getZaid(), ZUID);
        }
        catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        } 
    }
    @Override
    public List<IPRange> getAllowedIPRanges(long ZUID) throws IAMException 
    {
        return Util.USERAPI.getAllowedIPRanges(String.valueOf(ZUID));
    }
    public boolean isTrustedDomain(long ZUID, String serviceurl) throws IAMException
    {
        return IAMUtil.isTrustedDomain(ZUID, serviceurl);
    }
    @Override
    public boolean addTrustedDomain(long ZUID, String domain) throws IAMException 
    {
        return addTrustedDomain(ZUID, domain, null);
    }
    @Override
    public boolean addTrustedDomain(long ZUID, String domain, String ipaddress) throws IAMException {
        return false;
    }
    public boolean deleteTrustedDomain(long ZUID, String domain) throws IAMException
    {
        AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);	
        if(userProto == null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2)
        {
            return false;
        }
        
        return RestProtoUtil.DELETE(Accounts.getTrustedDomainURI(userProto.getParent().getZaid(), Long.valueOf(ZUID), domain));
    }
    public java.util.List<String> getTrustedDomains(long ZUID) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null)
        {
            AccountsProto.Account.User.TrustedDomain tds[] = (AccountsProto.Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, Long.valueOf(ZUID)));
            if(tds != null && tds.length > 0)
            {
                List<String> domainList = new ArrayList<>(tds.length);
                for(AccountsProto.Account.User.TrustedDomain td : tds)
                {
                    domainList.add(td.getTrustedDomain());
                }
                return domainList;
            }
        }
        return null;
    }

    @Override
    public List<AccountsProto.Account.User.TrustedDomain> getAllTrustedDomains(long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null)
        {
            AccountsProto.Account.User.TrustedDomain tds[] = (AccountsProto.Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, Long.valueOf(ZUID)));
            if(tds != null && tds.length > 0)
            {
                List<AccountsProto.Account.User.TrustedDomain> domainList = new ArrayList<>(tds.length);
                for(AccountsProto.Account.User.TrustedDomain td : tds)
                {
                    domainList.add(td);
                }
                return domainList;
            }
        }
        return null;
    }

    @Override
    public List<UserSession> getAllSessions(long ZUID) throws IAMException 
    {
        return getAllSessions(String.valueOf(ZUID));
    }

  @SuppressWarnings("unchecked")
  public List<UserSession> getAllSessions(String ZUID) throws IAMException {
    try {
      String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
      if (zaid == null) {
        return null;
      }
      // Only API-type token-pair tokens are read as sub-resources. A session with none gets a null
      // API token.
      UserAllDomainsToken[] uADTs = (UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(zaid, ZUID).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())).GETS();
      if (uADTs == null || uADTs.length <= 0) {
    	  return null;
      }
      List<UserSession> usList = new ArrayList<UserSession>(uADTs.length);
      for (UserAllDomainsToken uADT : uADTs) {
        String apiToken = null;
        if (uADT.getTokenPairAuthTokenCount() > 0) {
        	// When several API tokens exist, only the first is attached to the session.
        	apiToken = uADT.getTokenPairAuthTokenList().get(0).getAuthToken();
        }
		usList.add(ProtoToZliteUtil.toUserSession(uADT, apiToken));
      }
      return usList;
    } catch (Exception ex) {
      if (ex instanceof IAMException) throw ((IAMException) ex);
      else throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
    }
  }

  @Override
  public boolean closeAllSessions(long ZUID) throws IAMException {
    User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
    // Any one of these roles is passed to the role check as allowing the signout.
    String[] roles = new String[] {"IAMAdmininistrator", "IAMOperator", "SupportAdmin", "IAMSupportAdmin"};
    // The role check runs only when a current user is set. Calls with no current user skip it.
    if (IAMUtil.getCurrentUser() != null && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, roles)) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
    return RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID).addAttribute("signout_type".toString(), AuditOperation.RTO.dbValue()));
  }
  
  @Override
  public boolean closeOtherSessions(long ZUID, String ticket) throws IAMException {
	if (IAMUtil.isValid(ticket)) {
      User user = Util.USERAPI.getUser(ZUID);
      if (IAMUtil.getCurrentUser() != null && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, null)) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      }
      if (AccountsUtil.isTokenPair(ticket)) {
        TokenPairAuthHeader header = null;
        String digestAdt = null;
        if (AccountsUtil.isTokenPairAPI(ticket)) {
          // For an API token pair, the session to keep is the parent all-domains token of the API
          // token, looked up by its auth token.
          header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, null, false);
          UserAllDomainsToken.TokenPairAuthToken apiToken = (UserAllDomainsToken.TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()));
          if (apiToken != null) {
            digestAdt = apiToken.getParent().getToken();
          }
        } else {
          header = TokenPairAuthHeader.getInstance(ticket, null, false);
          digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
        }
        if (digestAdt != null) {
          // Every token of the user is deleted except the one whose value equals digestAdt, so the
          // session behind the ticket stays signed in.
          Accounts.UserAllDomainsTokenURI uadturi = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Comparator.NOT_EQUALS, digestAdt)).build();
          uadturi.addAttribute("signout_type".toString(), AuditOperation.RTO.dbValue());
          // Temporary session tokens are cleared before the delete, so they are gone even if the
          // delete returns false.
          CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
          return RestProtoUtil.DELETE(uadturi);
        }
      }
	}
    return false;
  }
  
  @Override
  public boolean isPasswordPolicyMatches(long ZUID, String password) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if(user == null) {
    	throw new IAMException(IAMException.IAMErrorCode.U101);
    }
    List<UserEmail> emails = user.getEmails();
	if (emails != null) {
      for (UserEmail userEmail : emails) {
        // A password equal to any of the user's email addresses is rejected before any length or
        // policy check.
        if (userEmail != null && userEmail.getEmailId().equals(password)) {
          throw new IAMException(IAMException.IAMErrorCode.PP104);
        }
      }
    }
    // Org users are checked against the org policy. For other users only the length is checked,
    // and only when the config flag is "true". Otherwise any password passes.
    if (user.isOrgUser()) {
      return CSPersistenceAPIImpl.isPasswordPolicyMatches(user.getZUID() + "", password);
    } else if ("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
      int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
      int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
      if (!Util.isValid(password)) {
        throw new IAMException(IAMException.IAMErrorCode.U110);
      }
      if (password.length() < userPasswordMinLen) {
        throw new IAMException(IAMException.IAMErrorCode.PP101, "Password length should not be less than " + userPasswordMinLen + " character");
      }
      if (password.length() > userPasswordMaxLen) {
        throw new IAMException(IAMException.IAMErrorCode.PP106, "Password length should not be greater than " + userPasswordMaxLen + " character");
      }
    }
    return true;
  }
  
  @SuppressWarnings("unchecked")
  public Properties getPasswordHistory(long ZUID, int total) throws IAMException {
    String zidStr=String.valueOf(ZUID);
    String zaid = RestProtoUtil.getZAIDFromZUID(zidStr);
    if (zaid == null) {
      return null;
    }
    Accounts.PasswordHistoryURI phuri = Accounts.getPasswordHistoryURI(zaid, zidStr);
    // Newest entries come first and at most total rows are read. The modified time then becomes
    // the Properties key.
    phuri.setQueryString(phuri.getQueryString().setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false).setLimit(0, total));
    PasswordHistory[] phs = (PasswordHistory[]) RestProtoUtil.GETS(phuri);
    if (phs == null) {
      return null;
    }
    Properties passwordProps = new Properties();
    for (PasswordHistory ph : phs) {
      passwordProps.put(ph.getModifiedTime(), ProtoConverterUtil.getUserPassInfo(ph.getPassword(), ph.getSalt(), null, null));
    }
    return passwordProps;
  }
  
  @Override
  public int getRemainingDaysOfPasswordExpiry(long ZUID) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if(user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    } else if(!user.isOrgUser()) {
      // -1 means no expiry applies: the user is not an org user, has no recorded password set
      // time, or has no policy.
      return -1;
    }
    long passwordSetTime = RestProtoUtil.getUserPasswordSetTime(ZUID);
    if (passwordSetTime == -1) {
      return -1;
    }
    ArrayList<AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZoid(), String.valueOf(ZUID));
    if (pps == null || pps.size() == 0) {
      return -1;
    }
    // Only the first policy in the returned order decides the expiry.
    AuthDomain.PasswordPolicy pp = pps.get(0);
    try {
      return AuthUtil.getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());
    } catch (ResourceException e) {
      com.zoho.accounts.internal.util.Util.throwIAMException(e);
    }
    // Reached only if throwIAMException returns without throwing.
    return -1;
  }
  
  @Override
  public boolean addPasswordHistory(long ZUID, String passInfo) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if (user == null || user.getZOID() == -1) {
      return false;
    }
    PasswordPolicy policy = getPasswordPolicy(user.getZUID() + "");
    if (policy == null || policy.getNumberOfPasswordsToRember() <= 0) {
      return false;
    }
    Properties props = getPasswordHistory(ZUID, policy.getNumberOfPasswordsToRember());
    // lowestTime ends up as the oldest modified time among the remembered entries. If the history
    // returned no keys, it stays equal to currentTime.
    long currentTime = System.currentTimeMillis(), lowestTime = currentTime;
    if (props != null) {
      Enumeration e = props.keys();
      while (e.hasMoreElements()) {
        long key = VO.getLong(e.nextElement());
        if (key < lowestTime) {
          lowestTime = key;
        }
      }
    }
    // The new password overwrites the oldest entry, keyed by that entry's time, so the history is
    // rotated in place.
    if (lowestTime != currentTime) {
      // passInfo must hold the password and the salt separated by '|'. For "h|s", the password is
      // "h" and the salt is "s".
      PasswordHistory ph = PasswordHistory.newBuilder().setPassword(passInfo.split("\\|")[0]).setSalt(passInfo.split("\\|")[1]).build();
      RestProtoUtil.PUT(Accounts.getPasswordHistoryURI(user.getZaid(), ZUID, lowestTime), ph);
    }
    return true;
  }

  @Override
  public List<User> getUsers(Long[] zuids) throws IAMException {
    if (!IAMUtil.isValidArray(zuids)) {
      return null;
    }
    // More than 1000 ids are still processed. The call is only logged for threshold stats.
    if (zuids.length > 1000) {
      String message = "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+ " Service threshold limit - " +zuids.length+ "in getUsersByZuid method ---@@@@@";
      LOGGER.log(Level.INFO, message);
    }
    // Duplicate ids collapse into one lookup. The result follows map order, not the order of the
    // input.
    HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(zuids).map(String::valueOf).collect(Collectors.toSet());
    Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
    // Returns null rather than an empty list when no user is found.
    return IAMUtil.isValidMap(users)?new ArrayList<User>(users.values()):null;
  }
  
  @Override
  public List<LoginRecord> getLoginHistory(long zuid, int month, int start, int limit) throws IAMException {
    return Util.auditAPI.getUserLoginHistory(zuid, month, start, limit);
  }

  @Override
  public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress) throws IAMException {
    return sendResetPasswordEmail(fromAddress, toAddress, subject, message, language, ipAddress, Util.getIAMURL());
  }

  @Override
  public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress, String serviceURL) throws IAMException {
    if (!IAMUtil.isIP(ipAddress)) {
      throw new IAMException(IAMException.IAMErrorCode.IP101);
    }
    if (!IAMUtil.isValidEmailId(toAddress)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    User user = Util.USERAPI.getUser(toAddress);
    if (user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U102);
    }
    if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    if (!user.isActive()) {
      throw new IAMException(IAMException.IAMErrorCode.U120);
    }
    // An invalid or missing sender falls back to the admin address. A missing language falls back
    // to the user's own language.
    fromAddress = IAMUtil.isValidEmailId(fromAddress) ? fromAddress : Util.getAdminEmailId(); 
    try {
      language = IAMUtil.isValid(language) ? language : user.getLanguage();
      language = Util.getSupportedLanguageCode(language);
      String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceURL, toAddress);
      // The placeholders are filled in the text supplied by the caller. Any failure here or in
      // sending surfaces as Z101.
      message = message.replace("$FULL_NAME", user.getFullName()).replace("$URL", url).replace("$LOGIN_NAME", user.getLoginName()).replace("$IP", ipAddress);
      SendMail.DO(fromAddress, toAddress, subject, message, language);
      LOGGER.log(Level.FINE, "Reset password mail sent to {0}", new Object[] {toAddress});
      return true;
    } catch (ResourceException re) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, re);
    } catch (JSONException je) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, je);
    } catch (Exception e) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<UserEmail> getPrimaryEmails(Long[] ZUIDs) throws IAMException {

    List<UserEmail> userList;
    if (IAMUtil.isValidArray(ZUIDs)) {
      HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs).map(String::valueOf).collect(Collectors.toSet());
      Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
      if (IAMUtil.isValidMap(users)) {
        userList = new ArrayList<>(users.size());
        for (User user : users.values()) {
          if (user.getEmails() != null) {
            for (UserEmail userEmail : user.getEmails()) {
              // At most one primary address is taken per user. Users without one add nothing.
              if (userEmail.isPrimary()) {
                userList.add(userEmail);
                break;
              }
            }
          }
        }
      } else {
        return null;
      }
      // An empty result is reported as null.
      return userList.isEmpty() ? null : userList;
    } else {
      return null;
    }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<String> getOpenIDEmailList(long ZUID, int idp) throws IAMException {
    String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    if (zaid == null) {
      return null;
    }
    OpenId[] ops = (OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, idp)).build());
    if (ops == null) {
      return null;
    }
    List<String> openIDEmailIds = new ArrayList<String>();
    for (OpenId o : ops) {
      openIDEmailIds.add(o.getEmailId());
    }
    return openIDEmailIds;
  }
  
  @Override
  public String getOpenIDEmail(long ZUID, int idp) throws IAMException {
	// Goes through Util.USERAPI, not this instance, and returns only the first address, or null
	// when there is none.
	List<String> openIDEmailIds = Util.USERAPI.getOpenIDEmailList(ZUID, idp);
	if (openIDEmailIds != null && openIDEmailIds.size() > 0) {
	  return openIDEmailIds.get(0);
	}
	return null;
  }
  
  private boolean checkEmailPolicy(User user, boolean primary) throws IAMException {
	if (user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    } else if (user.isClosed()) {
      throw new IAMException(IAMException.IAMErrorCode.U127);
    }
    User currentUser = IAMUtil.getCurrentUser();
    // Org users need a current user whose org policy allows the change. Primary and secondary
    // changes are checked against different policies.
    if (user.isOrgUser()) {
      if (currentUser == null) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      } else if((primary && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) ) {
        throw new IAMException(IAMException.IAMErrorCode.U114);
      } else if (!primary && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
          throw new IAMException(IAMException.IAMErrorCode.U115);
      } else if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      }
    } else if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && (currentUser == null || currentUser.getZUID() != user.getZUID())) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    
    if (!user.isConfirmed()) {
      // An unconfirmed user can never add a secondary email. A primary one is allowed, with a
      // warning, unless the config blocks it.
      if(!primary || AccountsConfiguration.BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER.toBooleanValue()) {
        throw new IAMException(IAMException.IAMErrorCode.U121);
      }
      LOGGER.log(Level.WARNING, "Primary email addition for unconfirmed user : {0} trigerred by user : {1}", new Object[] {user.getZuid(), currentUser != null ? currentUser.getZuid() : null});
    }
    return true;
  }

  @Override
  public List<Long> getUserGroupIds(long ZUID) throws IAMException 
  {
	return getUserGroupIds(String.valueOf(ZUID));
  }
  
  public List<Long> getUserGroupIds(String ZUID) throws IAMException 
  {
	long zuid=IAMUtil.getLong(ZUID);
    List<Long> groupList = Util.USERAPI.getOrgGroupIds(zuid);
    List<Long> personalGroupList = Util.USERAPI.getPersonalGroupIds(zuid);
    if(groupList == null)
    {
      return personalGroupList;
    }     
    if(personalGroupList != null)
    {
        // Personal group ids are appended to the org list. If the org lookup returned null, the
        // personal list alone is returned, and it may also be null.
        groupList.addAll(personalGroupList);
    }
    return groupList;
  }
  
  @Override
  public List<Long> getOrgGroupIds(long ZUID) throws IAMException 
  {
	String zaid=RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    if(zaid == null)
    {
      return null;
    }
    GroupURI uri = Accounts.getGroupURI(zaid);
    // Matches groups the user belongs to whose type is IAM or DEPARTMENT. The OR applies only to
    // the two group types.
    uri.setQueryString(uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                                    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType())
                                        .or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()))));
    return getZGIDs(uri);  
  }
  
  @Override
  public List<Long> getPersonalGroupIds(long ZUID) throws IAMException 
  {
	// Personal groups live in a shared group space, not under the user's own account.
	GroupURI uri=Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
    Criteria criteria = new Criteria(RESOURCE.GROUPMEMBER.ZUID, ZUID).and(RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType());
    uri = uri.getQueryString().setCriteria(criteria).build();
    return getZGIDs(uri);
  }
  
  private List<Long> getZGIDs(GroupURI uri) throws IAMException{
	AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(uri.addSubResource(RESOURCE.PARENTGROUP.table()));
    if (grps != null && grps.length > 0)
    {
      // A set is used so that a group reached both directly and as an ancestor is listed once.
      Set<Long> groupIDS = new HashSet<Long>();
      for(AccountsProto.Account.Group g : grps)
      {
        groupIDS.add(IAMUtil.getLong(g.getZgid()));
        // Ancestors are fetched only for groups that report at least one parent group.
        if (g.getParentGroupCount() > 0)
        {
          List<Long> parent_groups = Util.GROUPAPI.getAllParentGroupIDs(IAMUtil.getLong(g.getZgid()));
          if (parent_groups != null && (!parent_groups.isEmpty()))
          {
            groupIDS.addAll(parent_groups);
          }
        }        
      }
      // Returns null rather than an empty list when no group is found.
      return (!groupIDS.isEmpty())?new ArrayList(groupIDS):null;
    }
    return null;
  }
    
	@Override
	public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException
	{
		// Any IAMException is rethrown unchanged, and every other failure is wrapped as Z101.
		try 
		{
			AgentResourceProto.ZAID.ZUID.ISCTicket[] its = RestProtoUtil.GETS(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@",(zuid+""))
					.getQueryString().setOrderBy(AgentResource.RESOURCE.ISCTICKET.CREATED_TIME.column(), false)
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, (internal?1:0)))
					.build());
			// No tickets yields null rather than an empty list.
			if(its == null || its.length <= 0)
			{
				return null;
			}
			final List<ISCTicket> isList = new ArrayList<>(its.length);
			for(AgentResourceProto.ZAID.ZUID.ISCTicket it : its)
			{
				isList.add(ProtoToZliteUtil.toISCTicket(it));
			}
			return isList;
		} 
		catch (Exception ex) 
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<String>  suggestUserName(String firstName,String lastName,boolean withDomain,int noOfSuggestions) throws IAMException
	{
		// Suggestions with a domain are not supported here and always fail with Z103.
		if(withDomain)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
	}
	
	public List<String> suggestUserName(String firstName,String lastName,int noOfSuggestions) throws IAMException
	{
		return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
	}

	/**
	 * Suggests user names from the given email id
	 */
	@Override
	public List<String>  suggestUserName(String emailAddress,boolean withDomain,int noOfSuggestions) throws IAMException
	{
		if(withDomain)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		return suggestUserName(emailAddress, noOfSuggestions);
	}
	
	public List<String> suggestUserName(String emailAddress,int noOfSuggestions) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailAddress))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		int atIdx = emailAddress.indexOf('@');
		String localPart =  emailAddress.substring(0, atIdx);
		String domainPart =  emailAddress.substring(atIdx + 1, emailAddress.indexOf('.', atIdx));
		return CSPersistenceAPIImpl.suggestUserName(localPart, domainPart, noOfSuggestions);
	}

	/**
	 * Returns ISCTicket details
	 *
	 * @param iscTicket ISC ticket for which details has to be found.
	 * @return ISC ticket details.
	 * @throws IAMException occurs if any error happens.
	 */
	@Override
	public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {
		if (iscTicket == null || iscTicket.length() == 0) {
			return null;
		}
		try {
			AgentResourceProto.ZAID.ZUID.ISCTicket it = RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",iscTicket)
					.getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, (internal?1:0)))
					.build());
			return it == null ? null : ProtoToZliteUtil.toISCTicket(it);
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Gets all the accounts where the user is already signed up.
	 *
	 * @param zuid the ZUID
	 * @return the used accounts
	 * @throws IAMException the IAM exception
	 */
	@Override
	public List<UserAccount> getUsedAccounts(long zuid) throws IAMException
	{
		return getUsedAccounts(zuid+"", false);
	}
	
	public List<UserAccount> getUsedAccounts(String zuid) throws IAMException
	{
		return getUsedAccounts(zuid, false);
	}

	@Override
	public List<UserAccount> getUsedAccounts(String zuid, boolean isInternal) throws IAMException
	{
		try
		{
			// An invalid ZUID yields null rather than an exception.
			if(!IAMUtil.isValidZid(zuid))
			{
				return null;
			}
			List<UserAccount> userAccounts = new ArrayList<UserAccount>();
			SystemResource.UserAppURI userAppURI = SystemResource.getUserAppURI()
					.getQueryString()
					.setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid))
					.build();
			SystemResourceProto.UserApp[] userApp = userAppURI.GETS();
			if(userApp == null)
			{
				return null;
			}
			for (SystemResourceProto.UserApp app : userApp)
			{
				// Apps whose ID does not map to a known service are skipped.
				Service service = Util.SERVICEAPI.getService(IAMUtil.getInt(app.getAppId()));
				if(service != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>(5);
					map.put("SERVICE_ID", service.getServiceId());
					map.put("ZUID", zuid);
					map.put("CREATED_TIME", app.getCreatedTime());
					com.adventnet.iam.UserAccount account = null;
					if(isInternal)
					{
						account = getAccount(zuid,service.getServiceId(),true);
					}
					else
					{
						account = Util.USERAPI.getAccount(IAMUtil.getLong(zuid), service.getServiceId());
					}
					// Status is 1 only when an account exists and is enabled, and 0 otherwise.
					map.put("ACCOUNT_STATUS", (account != null && account.isEnabled())?1:0);
					userAccounts.add(new UserAccount(map));
				}
			}
			return userAccounts;
		}
		catch (ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
		
	@Override
	public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException
	{
		// -1 is treated as "no user" and yields null.
		if(zuid == -1)
		{
			return null;
		}
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(service == null)
		{
			return null;
		}

		List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid);

		if(userAccounts != null) {
			for (com.adventnet.iam.UserAccount ua : userAccounts)
			{
				// The first used account whose service ID matches is returned.
				if(ua.getServiceId() == service.getServiceId())
				{
					return ua;
				}
			}
		}
		return null;
	}

	/**
	 * Change user's TFA status
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param currentUserPassword  the current user's password
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean changeUserTFAStatus(long changeUserZuid, String currentUserPassword, int tfaStatus) throws IAMException
	{
		if (changeUserZuid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// The caller's own password must be given and verified before another user's TFA status
		// can be changed.
		if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}
		return changeUserTFAStatusCommon(changeUserZuid+"", tfaStatus);
	}

	/**
	 * Change user's TFA status
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean changeUserTFAStatusByZUID(String changeUserZuid, int tfaStatus) throws IAMException
	{
		if(!IAMUtil.isValid(changeUserZuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		return changeUserTFAStatusCommon(changeUserZuid, tfaStatus);
	}

	/**
	 * Changes user's TFA status - common method
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	private boolean changeUserTFAStatusCommon(String changeUserZuid, int tfaStatus) throws IAMException
	{
		User user = com.adventnet.iam.internal.Util.getValidatedUser(changeUserZuid);

		// Both TFA entry points pass through this role check, so the target user must be
		// manageable by the current user.
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		// For org users the requested status is translated by whether the TFA preference option is
		// on: with it on, 1 becomes 3 and 0 becomes 2; with it off, 3 becomes 1 and 2 becomes 0.
		// Any other value passes through unchanged.
		if (user.isOrgUser())
		{
			boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());
			if (isTFAEnableduser)
			{
				if (tfaStatus == 1)
				{
					tfaStatus = 3;
				}
				else if (tfaStatus == 0)
				{
					tfaStatus = 2;
				}
			}
			else
			{
				if (tfaStatus == 3)
				{
					tfaStatus = 1;
				}
				else if (tfaStatus == 2)
				{
					tfaStatus = 0;
				}
			}
		}
		else
		{
			// Non-org users keep only two states: 1 or 3 becomes 1, and anything else becomes 0.
			tfaStatus = (tfaStatus == 1 || tfaStatus == 3) ? 1 : 0;
		}

		// The configured-mode check runs only when the final status is 1. A status of 3 from the
		// org mapping above does not reach it, and enabling TFA with no MFA mode set up fails with
		// TFA109.
		if(tfaStatus == 1)
		{
			int mfaModesCount = WebClientUtil.mfaModesCount(user);
			if (mfaModesCount == 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.TFA109);
			}
		}

		// If the user has no stored preference, a fresh one is built only to supply the preference
		// option for the update.
		UserPreference userPref = Util.USERAPI.getUserPreference(user.getZUID());
		if(userPref == null)
		{
			userPref = new UserPreference();
			userPref.setZUID(user.getZUID());
		}
		userPref.setUserTFAStatus(tfaStatus);
		return CSPersistenceAPIImpl.changeTFAPreference(user.getZUID() , tfaStatus, userPref.getTFAPrefOption());
	}

	/**
	 * Reset TFA by admin
	 *
	 * @param resetUserZuid        the ZUID of the user whose TFA status has to be reset
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean resetTFAByAdmin(String resetUserZuid) throws IAMException
	{
		if(!IAMUtil.isValid(resetUserZuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		return resetTFAByAdminCommon(resetUserZuid);
	}

	/**
	 * Reset TFA by admin
	 *
	 * @param resetUserZuid        the ZUID of the user whose TFA status has to be reset
	 * @param currentUserPassword  password of the admin user
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean resetTFAByAdmin(long resetUserZuid, String currentUserPassword) throws IAMException
	{
		if(resetUserZuid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}
		return resetTFAByAdminCommon(resetUserZuid+"");
	}

	/**
	 * Returns true only when the user has a preference and at least one configured MFA mode, and
	 * every removal step completed.
	 */
	private boolean resetTFAByAdminCommon(String zuid) throws IAMException
	{
		long resetUserZuid = IAMUtil.getLong(zuid);
		User user = Util.USERAPI.getUser(resetUserZuid);

		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		if (Objects.nonNull(user.getUserPreference()))
		{
			Map<Integer, Integer> configuredModes  = WebClientUtil.getUserConfiguredModesVsCount(user);
			if (configuredModes != null && !configuredModes.isEmpty())
			{
				try {
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.TOTP.dbValue())) {
						Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid())
								.getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()))
								.build()
								.DELETE();
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.SMS.dbValue())) {
						UserEmail ue = user.getMobileScreenName();
						String mobileScreen = (ue != null) ? ue.getEmailId() : "";
						Criteria modeCriteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
						AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
								.getQueryString()
								.setCriteria(modeCriteria)
								.build()
								.GETS();

						// A TFA number matching the user's mobile screen name is kept as a
						// recovery number, and every other TFA number is deleted. With no mobile
						// screen name the compared value is "", so no number matches.
						for (AccountsProto.Account.User.UserMobile userMobile : ums) {
							if (mobileScreen.equals(UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(userMobile.getCountryCode()), userMobile.getMobile()))) {
								RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()), userMobile.toBuilder()
										.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
										.build());
							} else {
								Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()).DELETE();
							}
						}
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue())) {
						Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).DELETE();
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue())) {
						// One lookup covers all the app-based modes. For apps above version 2.0
						// only devices in mfa mode are removed. For older apps a device is removed
						// only if it is verified and its setup mode is a OneAuth app mode.
						for (AccountsProto.Account.User.UserDevice ud : Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS()) {
							if (UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0")) {
								if (ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
									UserDeviceUtil.deleteUserDevice(ud);
								}
							}
							else {
								if (ud.getIsVerified() && AccountsConstants.MFAPreference.isOneAuthAppMode(ud.getSetupMode())) {
										UserDeviceUtil.deleteUserDevice(ud);
								}
							}
						}
					}

					// This runs only after all the configured factors above were removed without
					// an exception.
					DataCenterCustomImpl.getInstance().handleUserResourceOperation(DataCenterCustomImpl.DCCustomization.USER_TFA_RESET, user);
					try {
						User currentUser = IAMUtil.getCurrentUser();
						// An admin resetting their own TFA keeps the current session and loses all
						// others. Resetting another user closes all of that user's sessions. With
						// no current user, no session is closed.
						if (currentUser != null) {
							if (currentUser.getZUID() == resetUserZuid) {
								Util.USERAPI.closeOtherSessions(resetUserZuid, IAMUtil.getCurrentTicket());
							} else {
								Util.USERAPI.closeAllSessions(resetUserZuid);
							}
						}
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING,"Exception occurred while close old sessions for the ZUID " + resetUserZuid, e);
					}
					Util.clearTFACredentials(user);
					return true;

				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "@@@@Exception during resetting TFA by Admin : ", e);
				}
			}
		}
		// This runs on every path that returns false: no preference, no configured modes, or an
		// exception above. If that exception came after the call at the success path, the handler
		// runs twice.
		DataCenterCustomImpl.getInstance().handleUserResourceOperation(DataCenterCustomImpl.DCCustomization.USER_TFA_RESET, user);
		return false;
	}

	/**
	 * Returns user list from Zids.
	 */
	@Override
	public List<User> getUsersInternal(List<String> uniqueZuids) throws IAMException
	{

		try
		{
			if(uniqueZuids == null || uniqueZuids.size() < 1)
			{
				return null;
			}
			final List<User> userList = new ArrayList<>(uniqueZuids.size());
			final HashMap<String, List<String>> map = new HashMap<>(uniqueZuids.size());

			if (!uniqueZuids.isEmpty())
			{
				// The IDs are first resolved to their account IDs, because users are then fetched
				// one account at a time.
				Criteria c = new Criteria(AgentResource.RESOURCE.ZUID.ZUID,Criteria.Comparator.IN,uniqueZuids);
				AgentResource.ZUIDURI zuidUri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString()
						.setCriteria(c)
						.build();
				// The Redis cache is bypassed for this lookup, so the ID-to-account mapping comes
				// from the backing store.
				zuidUri.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");
				AgentResourceProto.ZAID.ZUID[] zuidObj = RestProtoUtil.getAllMessages(zuidUri);
				if(zuidObj != null && zuidObj.length > 0)
				{
					for(AgentResourceProto.ZAID.ZUID zuid : zuidObj)
					{
						List<String> zuidList = map.get(zuid.getZaid());
						if(zuidList ==null)
						{
							zuidList = new ArrayList<>();
							map.put(zuid.getZaid(), zuidList);
						}
						zuidList.add(zuid.getZuid());
					}
				}
			}

			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				String zaid = entry.getKey();
				List<String> zuidList = entry.getValue();
				List<User> fetchedUserList = getUsersInternalLocal(zaid, zuidList);
				if(fetchedUserList != null)
				{
					userList.addAll(fetchedUserList);
				}
			}
			// An empty result is reported as null, not as an empty list, the same as for empty
			// input.
			return userList.isEmpty() ? null : userList;
		}
		catch (Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<User> getUsersInternal(String zaid,List<String>zuidList) throws IAMException
	{
		return getUsersInternalLocal(zaid, zuidList);
	}
	
	public List<User> getUsersInternalLocal(String zaid,List<String> zuidList) throws IAMException
	{
		if(zaid == null || zuidList == null)
		{
			return null;
		}
		final List<User> userList = new ArrayList<User>(zuidList.size());
		Criteria zuidCri = new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN,zuidList.toArray(new String[zuidList.size()]));
		// Users whose status equals 4 are excluded from the result.
		Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS,4);
		Accounts.AccountURI accUri = ProtoToZliteUtil.addUserSubResourcesAndCriteriaWithAccountURI(Accounts.getAccountURI(zaid),null,zuidCri.and(statusCri));
		try 
		{
			Map<String, User> protoToUsers = ProtoToZliteUtil.toUsers(accUri.GET());		
			if(IAMUtil.isValidMap(protoToUsers))
			{
				userList.addAll(protoToUsers.values());
			}
		} 
		catch (ResourceException e) 
		{
			// The cause is logged here because the thrown IAMException does not carry it.
			LOGGER.log(Level.WARNING,"Exception while fetching Users from DB", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		} 
		return userList;
	}

	/**
	 * Checks whether the user entered a captcha or not
	 *
	 * @param zuid ZUID of the user to be checked
	 * @return true if the user entered a captcha else false
	 * @throws IAMException if any internal error occurs.
	 */
	public boolean isCaptchaEnteredUser(long zuid) throws IAMException
	{
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		// An unresolved account ID counts as "not entered", not as an error.
		if (zaid != null)
		{
			com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties u = RestProtoUtil.GET(Accounts.getUserSystemPropertiesURI(zaid, zuid));
			return( u!= null && u.getCaptchaEnteredStatus());
		}
		return false;
	}

	/**
	 * Fetch user properties using zuid
	 * @param zuid user identifier
	 * @return list of User Properties objects
	 * @throws IAMException throws when any error occurs in the Accounts server
	 */
	@Override
	public List<com.zoho.accounts.AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
		// Null is returned both when the account cannot be resolved and when there are no
		// properties. The returned list is a new, modifiable copy.
		if(zaid != null) 
		{
			com.zoho.accounts.AccountsProto.Account.User.Properties[] props = RestProtoUtil.GETS(Accounts.getPropertiesURI(zaid,zuid));
			if(props != null) 
			{
				return new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties> (Arrays.asList(props));
			}
		}
		return null;
		
	}

	/**
	 * Fetch user's address
	 *
	 * @param zuid user identifier
	 * @return Address object
	 * @throws IAMException throws when any error occurs in the Accounts server
	 */
	public com.adventnet.iam.Address getUserAddress(long zuid) throws IAMException
	{
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if (zaid != null) {
			com.zoho.accounts.AccountsProto.Account.User.Address address = RestProtoUtil.GET(Accounts.getAddressURI(zaid,zuidStr, 2));
			return ProtoToZliteUtil.toAddress(address);
		}
		return null;
	}

	public OrgLocation getUserWorkAddress(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if (user != null) {
			
			// Org users in orgs outside the configured list get their assigned location first. The
			// personal work address is the fallback when no location name or location record is
			// found.
			if( user.isOrgUser() && !AccountsConfiguration.WORK_ADDRESS_ONLY_SUPPORTED_ZOIDS.checkCommaSpearatedList(user.getZoid(), false) ) {
				AccountsProto.Account.User.UserLocation usrLoc =  (AccountsProto.Account.User.UserLocation) RestProtoUtil.GET(Accounts.getUserLocationURI(user.getZaid() ,zuid).getQueryString().build());
				if(usrLoc !=null && IAMUtil.isValid(usrLoc.getLocationNameApl())) {
					AccountsProto.Account.Location loc = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(),usrLoc.getLocationNameApl()).getQueryString().build());
					if(loc != null) {
						return ProtoToZliteUtil.toOrgLocation(user.getZOID(),loc);
					}
				}
			}
			AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(user.getZaid(), zuid, AccountsConstants.AddressType.WORK.getIntType()));
			return ProtoToZliteUtil.toOrgLocation(user.getZOID(),address);
		}
		return null;
	}
	
	@Override
	public UserPhone getPrimaryMobile(long zuid) throws IAMException {
		return null;
	}


	public boolean hasVerifiedMobile(String ZUID) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        if (zaid != null) {
            // True when at least one mobile is marked verified. An unresolvable ZAID gives false.
            int count = (int) RestProtoUtil.COUNT(Accounts.getUserMobileURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true)).build());
            if (count > 0) {
                return true;
            }
        }
		return false;
	}
	
	@Override
	public List<User> _getUsers(Long[] zuids) throws IAMException {
		return getUsers(zuids);
	}

	@Override
	public Iterator<Group> getUserPersonalGroupsIterator(long zuid)throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<Group> getUserOrgGroupsIterator(long zuid)
			throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public List<Group> getUserOrgGroups(long zuid, int start, int limit)
			throws IAMException {
		// Rejects a negative start, a non-positive limit, or a limit above the iterator threshold.
		// The call then goes through Util.USERAPI rather than straight to this class.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);// params supplied are not supported.
		}
		return Util.USERAPI.internalGetUserOrgGroups(zuid,start,limit);
	}
	
	@Override
	public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit)
			throws IAMException {
		try {
		    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		    if (zaid == null) {
                return null;
            }
            Accounts.GroupURI guri = Accounts.getGroupURI(zaid);
            guri.setQueryString(
               guri.getQueryString().setCriteria(
                       new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()))).addSubResource(Accounts.RESOURCE.PARENTGROUP.table())
            );
            
            // Members are loaded eagerly only when lazy group loading is off.
            if (!Util.isEnabledLazyGroupLoading()) {
                guri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
            }
            
            Set<String> zgids = new HashSet<String>();
            List<Group> userGrps = new ArrayList<Group>();
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(guri);
            // Direct groups fill the page first, and parent groups follow in the order their child
            // groups were returned. The shared zgids set keeps a parent that is also a direct
            // group, or a parent shared by two groups, from appearing twice.
            userGrps = checkForLimit(ProtoToZliteUtil.toGroups(grps), zgids, userGrps, start, limit);
            
            if(grps!=null) {
            	for(AccountsProto.Account.Group g:grps) {
            		if(g.getParentGroupCount()>0) {
            			List<Group> parentGroups = Util.GROUPAPI.getAllParentGroups(Long.valueOf(g.getZgid()));
            			userGrps = checkForLimit(parentGroups,zgids,userGrps,start,limit);
            		}
            		// Stops fetching parent groups once the page is full, because checkForLimit
            		// would add nothing more.
            		if(userGrps.size() == limit) {
            			break;
            		}
            	}
            }
            // An empty result is reported as null rather than as an empty list.
            if (userGrps.isEmpty()) {
                return null;
            }
            return userGrps;
        } catch (Exception ex) {
            // IAMExceptions pass through unchanged, and any other failure is wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
	}
	
	/**
	 * Pages across several calls that share zgids and userGroups. The counter starts at the number
	 * of groups already seen, so positions carry on from the previous call, and a group seen twice
	 * is counted once. For example, with start=3 and limit=2, the groups at positions 3 and 4 are
	 * kept and the rest are skipped.
	 */
	private List<Group> checkForLimit(List<Group> grps,Set<String> zgids,List<Group> userGroups,int start,int limit) throws IAMException {
		int i= zgids.size();
        if(grps!=null) {
	        for(Group g:grps) {
	        	if(!zgids.contains(String.valueOf(g.getZGID()))) {
	        		 zgids.add(String.valueOf(g.getZGID()));
	        		 i++;
	        		 // The counter is bumped before this test, so positions count from 1 and a
	        		 // start of 0 behaves the same as 1.
	        		 if(i>=start) {
	        			 // Once the page is full, further new groups are still not counted past
	        			 // this point because the method returns here.
	        			 if(userGroups.size() == limit) {
	        				 return userGroups;
	        			 }
	        			 userGroups.add(g);
	        		 }
	        	}
	        }
		}
		return (!userGroups.isEmpty() && userGroups !=null) ? userGroups : new ArrayList<Group>();
	}

	public List<Group> getUserPersonalGroups(long zuid, int start, int limit)
			throws IAMException {
		// Same paging bounds as getUserOrgGroups.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);// params supplied are not supported.
		}
		return Util.USERAPI.internalGetUserPersonalGroups(zuid,start,limit);
	}
	
	@Override
	public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit)
			throws IAMException {
		try {
            // Personal groups live in the shared personal group space, not in the user's account.
            Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
            Criteria c = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()));
            uri = uri.getQueryString().setCriteria(c).build();
            if (!Util.isEnabledLazyGroupLoading()) {
                uri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
                uri.addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
            }
            // Paging applies only when neither start nor limit is -1. Otherwise every matching
            // group is fetched.
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri, start, limit) : RestProtoUtil.getAllMessages(uri));
            if (grps == null || grps.length <= 0) {
                return null;
            }
            return ProtoToZliteUtil.toGroups(grps);
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);            
        }		
	}
	

	public Iterator<Group> getUserGroupsIterator(long zuid)
			throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public String _updateAndGetPrimaryEmail(String zaid, long zuid) throws IAMException{
		String semail = null;
		AccountsProto.Account.User.UserEmail[] uemails = (AccountsProto.Account.User.UserEmail[]) RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid,zuid));
		if (uemails != null && uemails.length > 0) {
			// The first email in the returned order that is either primary or verified decides the
			// result. A verified non-primary email that comes before the primary one is promoted.
			for(AccountsProto.Account.User.UserEmail uemail : uemails) {
				if (uemail.getIsPrimary()) {
					return uemail.getEmailId();
				} 
				else if(!uemail.getIsPrimary()&& uemail.getIsVerified()){
					semail =  uemail.getEmailId();
					break;
				}
			}
			if(semail != null){
			  // Promotes the chosen verified email to primary, so later calls return it directly.
			  RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, semail),AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
			}
			// Null when no email is primary or verified.
			return semail;
		}
		return semail;
	}
	@Override
	public String sendVerificationCode(long zuid, String mobileNumber, String countryCode, String message, String validity, int type, String vcid) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser != null )
		{
			try
			{
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
				// The number is validated before any lookup, so a bad number fails with PH105 even
				// for a user who could not send a code anyway.
				if( !mnv.isValidMobileWithCountryCode() )
				{
					throw new IAMException(IAMException.IAMErrorCode.PH105);
				}
				AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(RestProtoUtil.getUserURI(zuid));
				// Only the user themselves, or a user whose org matches the target user's parent
				// ZAID, may send a code. Otherwise the method returns null without sending.
				if(u!=null && (String.valueOf(currentUser.getZUID()).equals(u.getZuid()) || u.getParent().getZaid().equals(String.valueOf(currentUser.getZOID())))){
					// Any type value other than the SMS one results in a voice call.
					SMS.SMSType s = type == SMS.SMSType.verification_sms.getIntegerValue() ? SMS.SMSType.verification_sms : SMS.SMSType.verification_call;
					String newVcid =  SMS.sendVerificationCode(u.getParent().getZaid(),u.getZuid(), mobileNumber, countryCode,u.getLanguageCode(),u.getLanguageVariant(), message, validity, s, vcid, AccountsInternalConst.MobileSMSUseCase.userapi_send_code,ProtoToZliteUtil.toUser(u));
					return newVcid;
				}
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "@@@@Exception while send verfication code the mobile number : ", ex);
				if(ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
			}
		}
		return null;
	}

	@Override
	public boolean verifyCode(long zuid, String code, String vcid) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser != null )
		{
			boolean verify = false;
			User user = Util.USERAPI.getUser(zuid);
			// The code is checked only after the role check passes. Without a current user or
			// permission, false is returned without touching the code.
			if(CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
				verify = true;
			}
			if( verify )
			{
				try
				{
					return SMS.validateCode(String.valueOf(zuid), code, vcid);
				}
				catch(ResourceException ex){
					LOGGER.log(Level.WARNING, "@@@@Exception while verifying verfication code for the mobile number : ", ex);
					throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
				}
			}
		}
		return false;
	}

	public boolean isOpenIDExists(String openid,boolean isSystemOpenID) throws IAMException {
		try {
			// An invalid id throws here and is then caught below. As a result, an invalid id, like
			// any other failure, is reported as existing.
			if(!IAMUtil.isValid(openid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			return OpenIDUtil.getOpenId(openid) != null;
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "exception in open id exists check",e);
			// Any error makes the id look taken rather than free.
			return true;
		}
	}

	@Override
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> mobileNo){
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}
		
	@Override
	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException {
		List<UserPhone> listOfMobiles = new ArrayList<UserPhone>();
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if(zaid != null) {
			AccountsProto.Account.User.UserMobile[] userMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid,zuidStr));		
			if (userMobiles != null) {
				for(AccountsProto.Account.User.UserMobile u : userMobiles) {
					listOfMobiles.add(ProtoToZliteUtil.toUserPhoneNumber(u));
				}
			}
			// An empty list means the user was found but has no mobiles. Null means no ZAID could
			// be resolved.
			return listOfMobiles;
		}
		return null;
	}

	@Override
	public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId) throws ResourceException {
		SystemResourceProto.UserAnnouncementStatus status = SystemResource.getUserAnnouncementStatusURI().getQueryString().setCriteria
				(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, zuid)
				.and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID, announcementId)
						).build().GET();
		return status;
	}

    @Override
    public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }

    @Override
    public String getFederatedSigninCredentials(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        // Goes through Util.USERAPI because this class's own getFederatedSigninProviderResponse
        // always throws.
        VOMap fsData = Util.USERAPI.getFederatedSigninProviderResponse(zuid, emailId, idp);
        if(fsData != null) {
            return (String)fsData.get("fs_credentials");
        }
        return null;
    }
    
    @Override
    public String getZAIDFromZUID(String zuid) throws IAMException {
        if (zuid != null) {
            AgentResource.ZUIDURI uri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid);
            // The slave-fetch header is added only when the configuration enables it.
            if (uri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
                uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
            }
            AgentResourceProto.ZAID.ZUID zuidObj = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(uri);
            return zuidObj != null ? zuidObj.getZaid() : null;
        }
        return null;
    }

    @Override
    public List<User> importUsersToOrg(long zaaid, List<User> users) throws IAMException {
        AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccountInternal(zaaid);
        return importUsersToOrg(aa.getServiceType(), zaaid, users);
    }

    public List<User> importUsersToOrg(int type, long zaaid, List<User> users) throws IAMException {
        return importUsersToOrg(type, zaaid, users, false);
    }

    public List<User> importUsersToOrg(int type, long zaaid, List<User> users, boolean skipNotify) throws IAMException {
        // -1 marks an unset type or zaaid, and an empty user list is rejected before any lookup.
        if (type == -1 || zaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        } else if (users == null || users.isEmpty()) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        // Handles App Level Validation Check
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        AppModelUtil.validateAppService(appAccount);
        long ZOID = appAccount.getZOID();

        Org org = Util.ORGAPI.getOrg(ZOID);

        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        } else if (org.getOrgStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.O123);// Not active Org
        }

        //Admin check for current user.
        User currentUser = IAMUtil.getCurrentUser();
        // The caller must be an admin of the same org the app account belongs to.
        if (currentUser == null || !currentUser.isOrgAdmin() || currentUser.getZOID() != (ZOID)){
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        Service currentService = Util.getCurrentService();

        String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());

        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

        String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;

        // A private or missing client IP is sent as an empty string.
        remoteIPAddress = remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress : "";
        List<User> failedUsers = new ArrayList<>();
        for (User u: users){
            try {
                // Status 7 marks a user to be imported as inactive.
                boolean isImportedInactive = (u.getUserStatus() == 7);
                // Only the user's first email is used, so each user must have at least one email.
                String response =
                        addUser1(((UserEmail) u.getEmails().get(0)).getEmailId(), null, null, org.getOrgName(), ZOID, null, u.getFullName(),
                                u.getDisplayName(), u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress,
                                referrer, null, false, null, true, isImportedInactive, -1, false, AccountsConstants.IdentityProvider.ZOHO.dbValue(), skipNotify);
                // A response without the SUCCESS: prefix, or any exception, marks that user as
                // failed. The loop continues with the rest.
                if(!response.startsWith("SUCCESS:")){
                    failedUsers.add(u);
                }
            } catch (Exception e) {
                failedUsers.add(u);
                LOGGER.log(Level.WARNING,"@@@Importing users to org", e);
            }
        }
        // An empty list means every user was imported.
        return failedUsers;
    }

    public Map<String, List<String>> activateImportedActiveUsers(int orgType, String zaaid, List<String> emails) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid) || !IAMUtil.isValidCollection(emails)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long zaaidLong = IAMUtil.getLong(zaaid);
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaidLong);
        AppModelUtil.validateAppService(appAcc);
        // The app account's ZAID is used as the org id for the lookup and the admin check below.
        String ZOID = appAcc.getZaid();
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        } else if (org.getOrgStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.O123);// Not active Org
        }
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null || !currentUser.isOrgAdmin() || !currentUser.getZoid().equals(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // Falls back to this name when there is no current service.
        String appName = "AaaServer";
        if(Util.getCurrentService() != null) {
        	appName = Util.getCurrentService().getServiceName();
        }
        AgentResourceProto.ZAID currentZAID = (AgentResourceProto.ZAID) (Object) RestProtoUtil.GET(AgentResource.getZAIDURI(ZOID));
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (String emailID : emails) {
            try {
                User user = Util.USERAPI.getUser(emailID);
                if (user == null) {
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }
                // Only users whose real status is 6 can be activated, and others fail with U417.
                if (user.getUserRealStatus() != 6) {
                    throw new IAMException(IAMException.IAMErrorCode.U417);
                }
                boolean isNewUser = true;
                // For ZOHO-authenticated accounts, an email whose primary ZUID belongs to another
                // account is treated as an existing user rather than a new one.
                if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())) {
                	AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailID);
                	if (primaryZUID != null && !primaryZUID.getZaid().equals(user.getZaid())) {
                		isNewUser = false;
                	}
                }
                sendMail(user, org, emailID, appName, true, isNewUser);
            } catch (Exception ex) {
                // Failures are grouped by IAM error code, or by exception message for other
                // errors, with the emails that hit each one listed under it.
                String errorKey = (ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : ex.getMessage();
                if (!result.containsKey(errorKey)) {
                    result.put(errorKey, new ArrayList<String>());
                }
                result.get(errorKey).add(emailID);
            }
        }
        // Null means every email was processed without error.
        return !result.isEmpty() ? result : null;
    }

	private void sendMail(User user,Org org,String emailId,String appName,boolean sendPassword,boolean isNewUser) throws Exception{
		// Only users whose real status is 6 are mailed; any other status fails with U417 before
		// any mail data is built.
		if(user.getUserRealStatus()!=6){
			throw new IAMException(IAMException.IAMErrorCode.U417);
		}
		com.zoho.accounts.mail.SendMail.MailType mType = com.zoho.accounts.mail.SendMail.MailType.W_PL_ACCOUNT;
		JSONObject dataJson = new JSONObject();
		String fullName = user.getFullName();
		dataJson.put(MailUtil.MailConstants.FULL_NAME.toString(), fullName);
		dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		dataJson.put(MailUtil.MailConstants.LAST_NAME.toString(), user.getLastName(true));
		String accountName=org.getDisplayName();
		dataJson.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), accountName);
		dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.vendor.example/portal/helpdesk"));
		dataJson.put("SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
		dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user.getCountry()));
		dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
		
		dataJson.put("SHOW_DIGEST_URL", true);
		dataJson.put("CONFIRMED_USER", false);
		dataJson.put("IMPORTED_USER", true);
		dataJson.put("ACCOUNT_NAME",accountName);
		if(Util.isValid(org.getOrgContact())){
			User admin = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
			if(admin!=null){
				dataJson.put("ADMIN_FULL_NAME",Util.isValid(admin.getFullName())?admin.getFullName():admin.getContactEmail());
				dataJson.put("ADMIN_EMAIL_ID", admin.getContactEmail());
			}
		}
		String loginUserFullName = "Administrator";
		String loginUserEmail = "";
		User current_user = IAMUtil.getCurrentUser();
		if(current_user != null) {
			loginUserFullName = current_user.getFullName();
			if(! current_user.getEmails().isEmpty()) {
				// The loop stops at the first email that is both primary and confirmed. If there
				// is none, loginUserEmail is left holding the last email in the list.
				for(UserEmail uEmail : current_user.getEmails() ) {
					loginUserEmail = uEmail.getEmailId();
					if(uEmail.isPrimary() && uEmail.isConfirmed()) {
						break;
					}
				}
			}
		}
		dataJson.put(MailUtil.MailConstants.LOGIN_USER_FIRST_NAME.toString(), loginUserFullName);
		dataJson.put(MailUtil.MailConstants.ACCOUNT_TYPE.toString(), org.getAccountType());
		dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), emailId);
		// An invalid registration IP is sent as an empty string. The country falls back to US when
		// the IP lookup returns null.
		String ipAddress = Util.isValid(user.getRegistrationIpAddress()) ? user.getRegistrationIpAddress() : "";
		IPInfo ipf = IPInfo.getIPInfo(ipAddress);
		String countryCode = "US";
		if(ipf != null) {
			countryCode = ipf.getCountryCode();
		}
		dataJson.put(MailUtil.MailConstants.IP_COUNTRY.toString(), countryCode);
		dataJson.put(MailUtil.MailConstants.IP_ADDRESS.toString(), ipAddress);
		String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@vendor.example");
		dataJson.put("ABUSE_EMAILID", abuseEmailId);
		if(Util.isValid(loginUserEmail)) {
			dataJson.put("current_user_mailId", loginUserEmail);
		}
		String serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName);
		AccountsProto.Account.Digest.Builder digestBuilder = null;
		int confirmationPeriodDays = MailUtil.getConfirmationPeriod(user.getZaid());
		// mType is fixed to W_PL_ACCOUNT, so whether a digest is built depends only on that type.
		// Without a URL, digestBuilder stays null when it is passed to setDigestBuilder.
		if (mType.hasURL()) {
			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
			json.put(AccountsConstants.DigestParams.ZAID.dbValue(), user.getZaid());
			json.put(AccountsConstants.DigestParams.ZUID.dbValue(), user.getZuid());
			json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
			json.put("Generated_Time", System.currentTimeMillis());
			String argsData = json.toString();
			// The long literal keeps the multiplication in long arithmetic, so large day counts do
			// not overflow int. For example, 7 days adds 604,800,000 ms to the current time.
			long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
			digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData).setZidType("user").setEmailId(emailId).setAppName(appName).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
		}
		// valueOf throws IllegalArgumentException if the org's account type string matches no
		// AccountType constant.
		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.valueOf(org.getAccountType());
		com.zoho.accounts.mail.SendMail sendMail = com.zoho.accounts.mail.SendMail.getNewInstance(mType, emailId, accountType, dataJson);
		sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(I18NUtil.getLanguageCode(user.getLanguage(),user.getLanguageVariant())).setDigestBuilder(digestBuilder);
		sendMail.addOptData(MailUtil.MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
		sendMail.send();
	}
	public long addNewOpenidUser(String newUserEmail,String servicename,String referrer,String useragent,AccountsConstants.IdentityProvider idp, String ipAddress) throws IAMException{
		if (IAMUtil.getCurrentUser() == null) {
			throw new IAMException(IAMException.IAMErrorCode.OA101);
		}
		if(!IAMUtil.isValidEmailId(newUserEmail)){
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		String response=null;
		switch(idp){
		case AZURE:{
			try{
				String url=AccountsConfiguration.getConfiguration("gadgets.azure.api.url", "https://gadgets.vendor.example/api/office365/v1/users") +
						"?select="+com.adventnet.iam.security.SecurityUtil.encode(AccountsConfiguration.getConfiguration("gadgets.userinfo.fields", "givenName,displayName,surname,id"))+
						"&zservice=ZohoAccounts&from_iam_servicename="+servicename+
						"&filter="+URLEncoder.encode("userPrincipalName eq '"+newUserEmail+"' or mail eq '"+newUserEmail+"'","UTF-8");
				// The token type decides how the call is authenticated. An OAuth token goes in the
				// Authorization header, and a ticket goes in the query string. With any other
				// type, response stays null and the call fails with API119.
				if(IAMUtil.TokenType.OAUTHTOKEN==IAMUtil.getCurrentTokenType()){
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Zoho-oauthtoken "+IAMUtil.getCurrentTicket());
					response=CSUtil.connectAndGet(url, headers);
				}else if(IAMUtil.TokenType.TICKET==IAMUtil.getCurrentTokenType()){
					url+="&ticket="+IAMUtil.getCurrentTicket();
					Map<String, String> headers=null;
					// The signed remote-IP and user-agent headers are sent only when a request is
					// bound to the current thread; otherwise headers stay null.
					if (IAMUtil.getCurrentRequest() != null) {
						headers = new HashMap<>();
						headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
						headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
					}
					response=CSUtil.connectAndGet(url, headers);
				}
				// A null response or one without a "response" object gives API119. Malformed JSON
				// throws here and is wrapped as Z101 below.
				JSONObject responseJson=response!=null?new JSONObject(response).optJSONObject("response"):null;
				if(!Util.isValid(responseJson)){
					LOGGER.log(Level.WARNING, "@@@Token Type :: {0}", IAMUtil.getCurrentTokenType().name());
					throw new IAMException(IAMException.IAMErrorCode.API119);
				}
				if(!responseJson.has("value")){
					LOGGER.log(Level.WARNING, "Response from Gadgets::{0}", responseJson);
					throw new IAMException(IAMException.IAMErrorCode.Z101, response);
				}
				JSONArray dataJsonArray = responseJson.getJSONArray("value");
				// An empty "value" array means the directory has no such user (PH107). Only the
				// first entry is used.
				if(dataJsonArray.length()<=0){
					LOGGER.log(Level.SEVERE,"@@@Invalid User: "+response);
					throw new IAMException(IAMException.IAMErrorCode.PH107);
				}
				responseJson=dataJsonArray.getJSONObject(0);
				// An account that already exists for this email only gets the OpenID linked and
				// returns its ZUID. The routing policy check below is never applied to it.
				User user=Util.USERAPI.getUser(newUserEmail);
				if(user!=null){
					IAMException.IAMErrorCode errorCode = FSConsumerUtil.isFederatedBlockedUser(user,idp);
					if(errorCode != null){
						throw new IAMException(errorCode);
					}
					OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), newUserEmail,responseJson.optString("id"), idp.dbValue());
					return user.getZUID();
				}
				AgentResourceProto.ZAID.ZUID.SystemOpenId obj = OpenIDUtil.getOpenId(responseJson.optString("id"));
				AccountsProto.Account.User userObj=null;
				// When the OpenID id is already stored for the same IdP, that account's email is
				// updated instead of creating a new user.
				if(obj!=null && obj.getIdp()==idp.dbValue()){
					userObj = OpenIDUtil.updateOpenIDEmail(obj.getParent().getZaid(), obj.getParent().getZuid(), newUserEmail, obj.getEmailId(), obj.getOpenId(), idp.dbValue());
				} else{
					// Only an org admin's ZAID is used. For other callers, zaid is null, the
					// routing policy check is skipped, and null is passed to addNewOpenIDUser.
					String zaid = IAMUtil.getCurrentUser().isOrgAdmin() ? IAMUtil.getCurrentUser().getZaid():null; 
					if(zaid != null && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
						List<RoutingPolicy> routingPolicyList = Util.routingPolicyAPI.getAllRoutingPolicy(zaid);
						if(routingPolicyList != null && !routingPolicyList.isEmpty()){
							List<AccountsConstants.SignInPrimaryModes> modes = null;
							// Only the first enabled policy with appliesTo 0 is checked
							for(RoutingPolicy policy:routingPolicyList){
								if(policy.isEnabled() && policy.getAppliesTo() == 0){
									if(policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)){
										modes = policy.getSigninPrimaryModes();
										// A policy with null modes places no restriction on the
										// sign-in mode.
										if(modes != null && !modes.contains(AccountsConstants.SignInPrimaryModes.getSignInPrimaryModes(idp))){
											throw new IAMException(IAMException.IAMErrorCode.U169);
										}
									}
									break;
								}
							}
						}
					}
					// givenName is the first name when present; otherwise displayName is used.
					userObj = OpenIDUtil.addNewOpenIDUser(zaid, newUserEmail,responseJson.has("givenName")?responseJson.optString("givenName"):responseJson.optString("displayName"), 
							responseJson.optString("surname"), responseJson.optString("displayName"),responseJson.optString("id"), null, null, null, IAMUtil.getCurrentRequest().getLocale(),ipAddress,referrer,idp.dbValue());
				}
				if (userObj!=null) {
					LOGGER.log(Level.INFO,"Zuid of created user is "+userObj.getZuid());
					return IAMUtil.getLong(userObj.getZuid());
				}
				LOGGER.log(Level.SEVERE,"@@@Unable to add the user: "+newUserEmail);
			}catch(Exception e){
				// IAMExceptions raised inside the try keep their own error code. Everything else
				// becomes Z101, and the raw response is logged.
				if(e instanceof IAMException){
					throw (IAMException)e;
				}
				LOGGER.log(Level.SEVERE,"@@@addNewOpenidUser Exception while adding new openid user. Response from Gadgets Api :: "+response,e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,e);
			}
			break;
		}
		default:{
			throw new IAMException(IAMException.IAMErrorCode.U125);
		}
		}
		// Reached only when the AZURE branch got a null user object back.
		return -1;
	}
	
	@Override
	public boolean isTFAEnabled(long zuid) throws IAMException {
		return Util.isTFAEnabled(Util.USERAPI.getUser(zuid));
	}
	
	@Override
	public boolean isPasswordPolicyExists(String zuid) throws IAMException {
		return getPasswordPolicy(zuid)!=null;
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zuid) throws IAMException {
		return com.zoho.accounts.internal.util.Util.getPasswordPolicy(Util.USERAPI.getUserFromZUID(zuid));
	}
	
	@Override
	public boolean isTFAPrefOptionEnabled(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if(user != null && user.isOrgUser()) {
			// With the routing policy flag on, the answer comes only from conditional policies.
			// Auth domain MFA policies are consulted only when the flag is off.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
				Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
				String modifiedTimeStr = null;
				// The "con_pol" entry supplies the modified time that scopes the allowed policy
				// lookup. If it is absent or invalid, the result is false.
				if(conditionMap != null && IAMUtil.isValid(modifiedTimeStr = conditionMap.get("con_pol"))){
					long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
					List<String> policyIds = Util.conditionalPolicyAPI.getAllowedConditionalPolicy(user.getZaid(), user.getZuid(), modifiedTime);
					if(policyIds != null && !policyIds.isEmpty()) {
						List<String> cpolicyIds = new ArrayList<>();
						for(String cPolicyId:policyIds){
							ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
							// The lite strings are filtered to ALLOW_WITH_MFA before the full
							// policies are fetched. The full policy must still be enabled, be
							// ALLOW_WITH_MFA and include WEBCLIENT.
							if(policyLite!=null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() == policyLite.getAccessControl().getValue()){
								cpolicyIds.add(policyLite.getConditionalId());
							}
						}	
						if(cpolicyIds.isEmpty()){
							return false;
						}
						List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getConditionalPolicyList(user.getZaid(), cpolicyIds);
						if(policies!= null && ! policies.isEmpty()){
							for(ConditionalPolicy policy:policies){
								if(policy.isEnabled() && policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)){
									return true;
								}
							}
						}
					}
				}
				return false;
			}
			Boolean isTFAEnabled = false;
			ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
			if(authDomains != null && authDomains.size() > 0) {
				AccountsProto.Account.AuthDomain.MFAPolicy mp = null;
				for(int i=0;i<authDomains.size();i++) {
					mp = Util.authDomainAPI.getMFAPolicy(user.getZaid(), authDomains.get(i).getDomainName());
					// The first auth domain, in the returned order, whose MFA policy has
					// getEnable() equal to 1 makes the result true.
					if(mp != null && mp.getEnable() == 1) {
						isTFAEnabled = true;
						break;
					}
				}
			}
			return isTFAEnabled;
		}
		return false;
	}
	
	public String getZuidFromOpenID(String openID,AccountsConstants.IdentityProvider idp) throws IAMException {
		AgentResourceProto.ZAID.ZUID.SystemOpenId soid=null;
		try {
			// A lookup failure is logged and yields null, so null means either no match or a
			// failed lookup.
			soid=AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",openID).getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.SYSTEMOPENID.IDP, idp.dbValue())).build().GET();
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "@@@ Exception while getting openid user zuid openid:"+openID+",idp:"+idp.name(),e);
		}
		return soid!=null?soid.getParent().getZuid():null;
	}
	
	/**
	 * To get users reset password history last modified time 
	 */
	public long getPasswordLastModifiedTime(String zuid) throws IAMException {
		
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (user.isClosed()) {
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		
		if(user.getUserStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.AT104);
		}
		AccountsProto.Account.User.Password pwd = RestProtoUtil.GET(Accounts.getPasswordURI(RestProtoUtil.getZAIDFromZUID(IAMUtil.getLong(zuid)), zuid));
		// Returns -1 when no password record exists.
		return pwd != null ? pwd.getModifiedTime() : -1;
	}

	public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException, ResourceException{
		return getUserLastLoginTime(zuid);
	}
	
	/**
	 * To get users latest login time
	 */
	@Override
	public long getUserLastLoginTime(String zuid) throws IAMException, ResourceException {

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		//Allowing user's info who is not active Admin to super admin
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed = false;
		if(req != null){
			isAllowed =	Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));	
		}
		if(!isAllowed){
			if (user.isClosed()) {
				throw new IAMException(IAMException.IAMErrorCode.U127);
			}
			if(user.getUserStatus() == 0) {
				throw new IAMException(IAMException.IAMErrorCode.AT104);
			}
		}
		
		AccountsProto.Account.User.UserAccountsProperties uap = Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).GET();
		// Returns -1 when the properties are missing or the last login time is 0.
		return uap != null && uap.getLastLoginTime() != 0 ? uap.getLastLoginTime() : -1;
	}
	
	public boolean resetUserPassword(String ZUID, String newPassword, boolean removeAuthTokens) throws IAMException {
		try {
			User user = Util.getValidatedUser(ZUID);
			if (!IAMUtil.isValid(newPassword)) {
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			// The new password is stored marked as one-time.
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(true).build();
			Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);
			RestProtoUtil.POSTonPUT(passwordURI, p);
			if(removeAuthTokens) {
				AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID);
				// Only ISC tickets whose INTERNAL field is 0 are deleted.
				iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, 0));
				RestProtoUtil.DELETE(iscTicketURI);
				com.zoho.accounts.internal.oauth2.OAuth2Util.removeAllApiSessions(user);
			}
			/*removing the user's tokens across all domains on password reset*/
			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID));
			return true;
		} catch (IAMException sqe) {
			// Error codes that PasswordValidator has a message for are rethrown with the password
			// policy message. Other codes are rethrown unchanged.
			if (Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj()))) {
				throw new IAMException(sqe.getErrorCodeObj(), Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
			} else {
				throw sqe;
			}
		}
	}

    public boolean changeUserProfile(String ZUID, String firstname, String lastname, String middlename, int gender, Address addr, VOMap<Object> cfield) throws IAMException {
    	User user = Util.getValidatedUser(ZUID);
    	String zaid = user.getZaid();
    	Account.User.Builder userBuilder = Account.User.newBuilder();
    	if(IAMUtil.isValid(firstname)) {
    		userBuilder.setFirstName(firstname);
    	}
    	if(lastname != null) {
    		userBuilder.setLastName(lastname);
    	}
    	if(middlename != null) {
    		userBuilder.setDisplayName(middlename);
    	}
    	userBuilder.setGender(ProtoConverterUtil.getUserGender(gender)); 
    	RestProtoUtil.PUT(Accounts.getUserURI(zaid, ZUID), userBuilder.build());
    	
    	if(addr != null) {
    	 Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
		Account.User.Address.Builder addrBuilder = Account.User.Address.newBuilder();
		addrBuilder.setAddressType(2);
		addrBuilder.setPostBox(addr.getPoBox());
	    addrBuilder.setStreetAddress(addr.getStreetAddr());
	    addrBuilder.setState(addr.getState());
	    addrBuilder.setCity(addr.getCity());
	    addrBuilder.setCountry(addr.getCountry());
	    addrBuilder.setPostalCode(addr.getPostalCode());
	    addrBuilder.setPhone(addr.getPhone());
	    addrBuilder.setMobile(addr.getMobile());
	    addrBuilder.setFax(addr.getFax());
	    
	    addrBuilder.setBlogUrl(addr.getBlogUrl());
	    addrBuilder.setDeliciousUrl(addr.getDeliciousUrl());
	    addrBuilder.setLinkedinUrl(addr.getLinkedinUrl());
	    addrBuilder.setFlickrUrl(addr.getFlickrUrl());
	    addrBuilder.setAmazonUrl(addr.getAmazonUrl());
	    addrBuilder.setWebsiteUrl(addr.getWebsiteUrl());
	    addrBuilder.setCompanyName(addr.getCompanyName());
	    addrBuilder.setLanguage(addr.getLanguage());
	    addrBuilder.setTimezone(addr.getTimezone());
	    addrBuilder.setJobTitle(addr.getJobTitle());
	    addrBuilder.setLocationName(addr.getLocationName());
	    
	    RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
    	}
    	if(cfield != null) {
			Util.USERAPI.addCustomField(ZUID, cfield);
		}
        return true;
    }

    public boolean changeUserLocale(String ZUID, String country, String language, String timezone) throws IAMException { 
    	Account.User.Builder userBuilder = Account.User.newBuilder();
        if(country != null ) {
        	userBuilder.setCountryCode(country);
        }
        if(language != null ) {
        	userBuilder.setLanguageCode(language);
        }
        if(timezone != null ) {
        	userBuilder.setTimezone(timezone);
        }
        RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID), userBuilder.build());
		return true;
    }
    
	public boolean changeUserRole(String ZUID, int userRole) throws IAMException {	 
		User user = Util.USERAPI.getUserFromZUID(ZUID);
		return RestProtoUtil.changeUserRole(user, userRole, false);
	}

	public boolean addUserName(String ZUID, String userName) throws IAMException {
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName ) || Util.USERAPI.isUserExist(userName)) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		RestProtoUtil.POST(Accounts.getScreenNameURI(IAMUtil.getCurrentUser().getZaid(), ZUID), Account.User.ScreenName.newBuilder().setScreenName(userName).setIsZohoEmailId(true).build());
		return true;
	}

	public boolean changeUserTFAStatus(String zuid, int tfaStatus) throws IAMException {
		if(tfaStatus != 0 && tfaStatus != 1 && tfaStatus != 2 && tfaStatus != 3) {
			throw new IAMException(IAMException.IAMErrorCode.U157);
		}
		Account.User.Preference.Builder userpref = Account.User.Preference.newBuilder().setUserTfaStatus(tfaStatus);
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(IAMUtil.getCurrentUser().getZaid(), zuid), userpref.build());		
		return true; 
	}

	@Override
	public boolean updateUserExpiryDays(String zuid, int expiryDays) throws IAMException {
		User user = Util.getValidatedUser(zuid);
		long expiryInMillis = -1L;		
		if(expiryDays > 0){			
			expiryInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(expiryDays);
		}
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(user.getZuid()), user.getZuid()), Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
		return true;
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuidList, int expiryDays) throws IAMException {
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, zuidList, expiryDays);
    }
    
    @Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> data) throws IAMException {
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, data);
	}

	public long getUserExpiryTimeInMillis(String zuid) throws IAMException {
		if (Util.isValid(zuid)) {
			Account.User.UserExtendedInfo uap = RestProtoUtil.GET(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid));
		    if (uap != null && uap.hasExpiryTime()) {
				return uap.getExpiryTime();
            }
        }
		return -1;
    }
    
    @Override
	public boolean addCustomField(String ZUID, VOMap<Object> data) throws IAMException {
    	User user = Util.getValidatedUser(ZUID);
    	String zaid = user.getZaid();
    	Account.CustomFields[] protoCustomField = RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
    	Map<String, Account.CustomFields> data1 = new HashMap<String, Account.CustomFields>();
    	if(protoCustomField != null) {
	    	for(Account.CustomFields customField : protoCustomField) {
	    		data1.put(customField.getCustomFieldId(), customField);
	    	}
    	}
    	Account.User.UserCustomField userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
    	Set<String> keys = data.keySet();
    	for(String key : keys) {
    		if(!data1.containsKey(key)) {
    			Account.CustomFields.Builder builder = Account.CustomFields.newBuilder().setCustomFieldId(key).setDataType("string").setNullable(true).setCustomFieldName(key);
    			data1.put(key, RestProtoUtil.<Account.CustomFields>GET(RestProtoUtil.POST(Accounts.getCustomFieldsURI(zaid), builder.build())));
        	}
    		Account.CustomFields customField = data1.get(key);
    		Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" + customField.getColumnNumber());
    		Account.User.UserCustomField.Builder builder = Account.User.UserCustomField.newBuilder().setField(fieldDescriptor, data.get(key));
    		if(userCField != null) {
    			RestProtoUtil.PUT(Accounts.getUserCustomFieldURI(zaid, ZUID), builder.build());
    		}
    		else {
    			RestProtoUtil.POST(Accounts.getUserCustomFieldURI(zaid, ZUID), builder.build());
    			userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
    		}
    	}
    	return true;
    }

	public VOMap<String> getCustomFields(String ZUID) throws IAMException {
    	String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
    	if(zaid != null) {
    		Account.CustomFields[] customFields = RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
        		if(customFields != null) {
        			Account.User.UserCustomField userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
        			if(userCField != null) {
		        		VOMap<String> map = new VOMap<String>();
		        		for(Account.CustomFields customField : customFields) {
		        				Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" + customField.getColumnNumber());
	        				if(fieldDescriptor != null && userCField.hasField(fieldDescriptor)) {
	        					map.put(customField.getCustomFieldName(), (String) userCField.getField(fieldDescriptor));
	        				}
		        		}
		        		return map;
        			}
        		}
    	}
    	return null;
    }
    
    @Override
	public boolean deleteUser(String ZUID) throws IAMException {
    	return deleteUser(IAMUtil.getLong(ZUID));
    }
    

    public Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException {
		return RestProtoUtil.GET(Accounts.getUserPhotoURI(zaid, zid));
	}

	/**
	 * The restriction state and the restricted access groups of a user are kept in the agent
	 * cache only; nothing on the server stores them.
	 */
	@Override
	public int getUserRestrictionStatus(String zuid) throws IAMException {
		throw new UnsupportedOperationException("operation is not Supported here."); //No I18N
	}

	@Override
	public List<String> getUserRestrictAccessGroupIds(String zuid) throws IAMException {
		throw new UnsupportedOperationException("operation is not Supported here."); //No I18N
	}

	@Override
	public com.adventnet.iam.UserPhoto getUserLogoVO(String zaid, String zuid) throws IAMException {
		if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		Account.User.UserPhoto photo = getUserLogo(zaid, zuid);
		return photo != null ? ProtoToZliteUtil.toUserPhoto(photo) : null;
	}

	/**
	 * The org's custom fields, each with the user's value where the user has one.
	 */
	@Override
	public VOMap<com.adventnet.iam.CustomField> getUserCustomFields(String zuid) throws IAMException {
		User user = Util.getValidatedUser(zuid);
		VOMap<com.adventnet.iam.CustomField> orgCustomFields = Util.ORGAPI.getCustomFields(user.getZaid());
		if (orgCustomFields == null || orgCustomFields.isEmpty()) {
			return orgCustomFields;
		}
		VOMap<String> values = getCustomFields(zuid);
		if (values != null) {
			for (Map.Entry<String, com.adventnet.iam.CustomField> customField : orgCustomFields.entrySet()) {
				if (values.containsKey(customField.getKey())) {
					customField.getValue().setCustomFieldValue(values.get(customField.getKey()));
				}
			}
		}
		return orgCustomFields;
	}

	@Override
	public com.adventnet.iam.Address getUserWorkAddress(String zuid) throws IAMException {
		User user = Util.getValidatedUser(zuid);
		HashSet<String> zuids = new HashSet<String>();
		zuids.add(zuid);
		Map<String, com.adventnet.iam.Address> addresses = Util.bulkUserAPI.getUserWorkAddress(user.getZaid(), zuids);
		return addresses != null ? addresses.get(zuid) : null;
	}

	@Override
	public com.adventnet.iam.UserOrgLocation getUserOrgLocation(String zuid) throws IAMException {
		User user = Util.getValidatedUser(zuid);
		HashSet<String> zuids = new HashSet<String>();
		zuids.add(zuid);
		Map<String, com.adventnet.iam.UserOrgLocation> locations = Util.bulkUserAPI.getUserOrgLocation(user.getZaid(), zuids);
		return locations != null ? locations.get(zuid) : null;
	}

	@Override
	public List<Long> getExistingGroupIdsOfUser(String ZUID) throws IAMException {
		List<Group> groups = getUserGroups(IAMUtil.getLong(ZUID));
		List<Long> groupIds = new ArrayList<Long>();
		if (groups != null) {
			for (Group group : groups) {
				groupIds.add(group.getZGID());
			}
		}
		return groupIds;
	}

	/**
	 * The groups of another org (zoid) that the user is a member of, from start, at most limit.
	 */
	@Override
	public List<Group> getUserExternalOrgGroups(String zoid, String zuid, int start, int limit) throws IAMException {
		List<Group> groups = getUserGroups(IAMUtil.getLong(zuid));
		List<Group> orgGroups = new ArrayList<Group>();
		if (groups != null) {
			for (Group group : groups) {
				if (group.getZOID() == IAMUtil.getLong(zoid)) {
					orgGroups.add(group);
				}
			}
		}
		return orgGroups.subList(Math.min(start, orgGroups.size()), Math.min(start + limit, orgGroups.size()));
	}

	@Override
	public long getPartnerZUID(String partnerDomain) throws IAMException {
		SystemResourceProto.Partner partner = RestProtoUtil.GET(SystemResource.getPartnerURI(partnerDomain));
		return partner != null ? IAMUtil.getLong(partner.getPartnerZuid()) : -1;
	}

	@Override
	public String getPartnerDomain(Long partnerZUID) throws IAMException {
		SystemResourceProto.Partner[] partners = RestProtoUtil.GETS(SystemResource.getPartnerURI());
		if (partners != null) {
			for (SystemResourceProto.Partner partner : partners) {
				if (String.valueOf(partnerZUID).equals(partner.getPartnerZuid())) {
					return partner.getPartnerDomain();
				}
			}
		}
		return null;
	}
	@Override
    public void updateReAuthAttributeInTokenPairDetails(String ticket){
        try{
            if(Util.isValid(ticket)) {
                Account.User.UserAllDomainsToken.TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), "_@DOUBLE_SLASH@", ticket).GET();
                String rawADT = userADT.getParent().getToken();
				Account.User.UserAllDomainsToken.UserTokenPairDetails details = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
                JSONObject tokenpairDetails;
				if (details != null) {
					tokenpairDetails = new JSONObject(details.getDetails());
                }
                else {
                    tokenpairDetails = new JSONObject();
                }
                tokenpairDetails.put("reauth_signin", "true");
				Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =
    						Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(tokenpairDetails.toString());
    			RestProtoUtil.PUT(Accounts.getUserTokenPairDetailsURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), rawADT), tokenPairDetails.build());
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating reauth attribute in token pair details", e);
        }
    }
	@Override
	public boolean _validateTOTPWithUsedTOTP(String zuid, String code, int timePeriod) {
		if (code != null) {
			MemCacheKey key = MemCacheConstants.getTOTPListKey(zuid);
			List<String> usedOtp = Util.cacheInternalAPI.getList(MemCacheConstants.AUDIT, key);
			String cacheHash = "";
			try {
				cacheHash = CodecUtil.getTruncatedSHA512Hash(null, 32, new String[] { code });
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "exception while generating hash", e);
			}
			if (usedOtp == null) {
				usedOtp = new ArrayList<String>();
				usedOtp.add(cacheHash);
			} else {
				if (usedOtp.contains(cacheHash)) {
					return false;// returning false as already this otp used within the accepted slots
				} else {
					usedOtp.add(cacheHash);
				}
			}
			int acceptedSlots = (AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue() * 2) + 1;
			if (usedOtp.size() > acceptedSlots) {
				usedOtp.remove(0);
			}
			// usedOtp keeps hashes only for the accepted slots (previous, current and next);
			// each code lives for timePeriod, so the list expires after timePeriod*acceptedSlots
			Util.cacheInternalAPI.upsertList(MemCacheConstants.AUDIT, key, (ArrayList<String>) usedOtp, timePeriod * acceptedSlots);
			return true;// we can use this otp
		}
		return false;
	}
	public UserInfo _getUserInfo(String ZUID) throws IAMException {
		if (!IAMUtil.isValid(ZUID)) {
			return null;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		if (zaid == null) {
			return null;
		}
		return ProtoToZliteUtil.toUserInfo(RestProtoUtil.<Account.User.UserInfo>GET(Accounts.getUserInfoURI(zaid, ZUID)));
	}

	public boolean updateUserExtendedInfo(String ZUID, Account.User.UserExtendedInfo info) throws IAMException {
		if (info == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		User user = Util.getValidatedUser(String.valueOf(ZUID),
				"true"
						.equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")),
				false);
		if (user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();		
		if (currentUser == null || (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true, AccountsConstants.AppRoleOperation.USER_MANAGEMENT)
			&& (!(currentUser.getZuid()).equals(ZUID) || !currentUser.isOrgSuperAdmin()))) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		try {
			Account.User.UserExtendedInfo.Builder uexInfo = Account.User.UserExtendedInfo.newBuilder();
			boolean infoExists = false;
			if (info.hasEmployeeId()) {
				infoExists = true;
				uexInfo.setEmployeeId(info.getEmployeeId());
			}
			if (info.hasManagerZuid()) {
				infoExists = true;
				uexInfo.setManagerZuid(info.getManagerZuid());
			}
			if (info.hasDesignationId()) {
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}

			if (info.hasDeptId()) {
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			if (info.hasExpiryTime()) {
				infoExists = true;
				uexInfo.setExpiryTime(info.getExpiryTime());
			}

			if (infoExists) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(uexInfo.build());
			}
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
		return true;
	}

	public boolean updateCurrentUserExtendedInfo(String ZUID, Account.User.UserExtendedInfo info) throws IAMException {
		try {
			if (info == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			boolean infoExists = false;
			User user = Util.getValidatedUser(ZUID);
			Account.User.UserExtendedInfo.Builder uexInfo = Account.User.UserExtendedInfo.newBuilder();
			if (info.hasDesignationId()) {
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			if (info.hasDeptId()) {
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			if (infoExists) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(uexInfo.build());
			}
			return true;
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	public boolean updateUsersExtendedInfo(List<String> zuids, Account.User.UserExtendedInfo info) throws IAMException {
		if (zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		
		if (users == null || users.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		Iterator<User> itr = users.iterator();
		
		while (itr.hasNext()) {
            User user = itr.next();
			if (user.isGroup()) {
				itr.remove();
			}
			if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false, AccountsConstants.AppRoleOperation.USER_MANAGEMENT)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		
		try {
			if (users.isEmpty()) {
				return false;
			}
			for (User user : users) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(info);
			}
		}
		catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		return true;
	}
	
	@Override
	public UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException {

		User user = Util.getValidatedUser(ZUID);
		if (user.isGroup())
			return null;
		UserExtendedInfo info = null;
		try {
			info = Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).GET();
		}
		catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		return info;
	}

	public VOMap<UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
		
		if(zuids.size() > 1000) {
			String message =   "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+" Service threshold limit - "+zuids.size()+ "in getUsersExtendedInfo method ---@@@@@";
			LOGGER.log(Level.INFO, message);
		}
		
		if (zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
	
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		
		if (users == null || users.isEmpty()) {
			return null;
		}
		
		try {
			Criteria crit = new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN, zuids)
			.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.IN, new String[] {"0", "1"}));
			
			UserExtendedInfo[] infos = Accounts.getUserExtendedInfoURI(users.get(0).getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crit).build().GETS();
			VOMap<UserExtendedInfo> toReturn = new VOMap<>();
			if(infos!=null) {
				for(UserExtendedInfo info : infos) {
					toReturn.put(info.getParent().getZuid(), info);
				}
			}
			return toReturn;
		}
		catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	public VOMap<UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z121);
	}

    @Override
    public VOMap<User> _getUsersInternal(String[] userNames) throws IAMException {
        if (userNames == null) {
            return null;
        }
        // This log is separate from the configured limit and fires even when the array is rejected
        // just below.
        if (userNames.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + userNames.length + "in _getUsersInternal method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        if (userNames.length > AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        try {
            List<String> userNamesList = new ArrayList<>(userNames.length);
            List<String> emailsList = new ArrayList<>(userNames.length);
            Map<String, List<String>> userNameZuidMap = new HashMap<>(userNames.length);
            for (String userName : userNames) {
                // A null element throws here and surfaces as Z101 through the catch below.
                if (userName.contains("@")) {
                    // List.contains is a linear scan, so de-duplication costs grow quadratically,
                    // bounded by the array limit above.
                    if (!emailsList.contains(userName)) {
                        emailsList.add(userName);
                    }
                } else {
                    if (!userNamesList.contains(userName)) {
                        userNamesList.add(userName);
                    }
                }
            }
            ArrayList<Long> zuidList = new ArrayList<>(userNames.length);
            if (userNamesList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, Criteria.Comparator.IN, userNamesList.toArray(new String[userNamesList.size()]));
                AgentResource.UserNameURI usernameuri = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.UserName[] userNamesObj = (AgentResourceProto.ZAID.ZUID.UserName[]) RestProtoUtil.getAllMessages(usernameuri);
                if (userNamesObj != null) {
                    for (AgentResourceProto.ZAID.ZUID.UserName userName : userNamesObj) {
                        zuidList.add(Util.getLong(userName.getZuid()));
                        // Keyed by ZUID, because several names, such as a username and an email,
                        // can resolve to one user.
                        if (!userNameZuidMap.containsKey(userName.getZuid())) {
                            userNameZuidMap.put(userName.getZuid(), new ArrayList<String>());
                        }
                        userNameZuidMap.get(userName.getZuid()).add(userName.getUserName());
                    }
                }
            }
            if (emailsList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, emailsList.toArray(new String[emailsList.size()]));
                AgentResource.EmailURI emailuri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.Email[] emailObj = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(emailuri);
                if (emailObj != null) {
                    for (AgentResourceProto.ZAID.ZUID.Email email : emailObj) {
                        zuidList.add(Util.getLong(email.getZuid()));
                        if (!userNameZuidMap.containsKey(email.getZuid())) {
                            userNameZuidMap.put(email.getZuid(), new ArrayList<String>());
                        }
                        userNameZuidMap.get(email.getZuid()).add(email.getEmailId());
                    }
                }
            }

            VOMap<User> voMap = new VOMap<>();
            // A user found by both username and email appears twice in zuidList. The set collapses
            // the duplicates.
            HashSet<String> zuidsSet = (HashSet<String>) zuidList.stream().map(String::valueOf).collect(Collectors.toSet());

            Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
            if (IAMUtil.isValidMap(users)) {
                for (User user : users.values()) {
                    List<String> unames = userNameZuidMap.get(user.getZuid());
                    for (String uname : unames) {
                        // Keys are lowercased, so lookups must use lowercase names.
                        voMap.put(uname.toLowerCase(), user);
                    }
                }
            }
            return voMap;
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                LOGGER.log(Level.INFO, null, ex);
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Returns one entry per resolved name, so a user reached by both username and email appears
     * twice.
     */
    @Override
    public List<User> _getUsers(String[] userNames) throws IAMException {
        VOMap<User> users = _getUsersInternal(userNames);
        List<User> toReturn = new ArrayList<>(userNames.length);
        for (String userName : users.keySet()) {
            toReturn.add((User) users.get(userName));
        }
        return toReturn;
    }

    
    /**
     * Returns one UserAccount per requested service id, in request order. An unknown user gives
     * U102. A user that is neither active nor active-group gets status 0 and its last-modified
     * time. Otherwise the service details are used, and where none exist the status is 1 and the
     * created time -1.
     */
    public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {
        User user = Util.USERAPI.getUser(zuid);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        List<UserAccount> accounts = new ArrayList<>();
        HashMap<String, com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails> usdmap = null;
        try {
            Criteria crit = new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.APP_ID, Criteria.Comparator.IN, serviceIds.toArray(new Integer[serviceIds.size()]));
            com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails[] serviceDetails = Accounts.getUserServiceDetailsURI(user.getZaid(), Long.valueOf(zuid)).getQueryString().setCriteria(crit).build().GETS();
            if (serviceDetails != null) {
                usdmap = new HashMap<>(serviceDetails.length);
                for (com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
                    // Keyed by the app id string. The lookup below converts each Integer with
                    // String.valueOf to match.
                    usdmap.put(usd.getAppId(), usd);
                }
            }
            for (Integer serviceId : serviceIds) {
                com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(serviceId));
                HashMap<String, Object> accountMap = new HashMap<>(5);
                int active = 1;
                long createdTime = -1L;
                if (!user.isActive() && !user.isActiveGroup()) {
                    active = 0;
                    createdTime = user.getLastModifiedTime();
                } else {
                    if (usd != null) {
                        active = usd.getIsActive();
                        createdTime = usd.getCreatedTime();
                    }
                }
                String roleId = ProtoUtil.getUserRoleIds(user, Util.SERVICEAPI.getService(serviceId.intValue()).getServiceName()); 
                accountMap.put("SERVICE_ID", serviceId);
                accountMap.put("ZUID", user.getZUID());
                accountMap.put("ROLE_IDS", roleId == null ? "" : roleId);
                accountMap.put("CREATED_TIME", createdTime);
                accountMap.put("ACCOUNT_STATUS", active);
                UserAccount ua = new UserAccount(accountMap);
                accounts.add(ua);
            }
            return accounts;
        } catch (ResourceException e) {
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
        }
    }

    /**
     * Always -1. This implementation keeps no failure audit count.
     */
    @Override
    public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
        return -1L;
    }

    @Override
    public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
        return null;
    }

    /**
     * Clears the lock by setting lockedUntil to -1. A ZUID with no valid ZAID is silently ignored.
     */
    @Override
    public void releaseSigninFailureLock(String ZUID) throws IAMException {
        String zaid = Util.USERAPI.getZAIDFromZUID(ZUID);
        if (IAMUtil.isValid(zaid)) {
            com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.Builder aub = com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(-1L);
            RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(zaid, ZUID), aub.build());
        }
    }

    @Override
    public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {
    }

    @Override
    public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {
    }

    /**
     * Returns false for a null location, a blank name, or a failed delete of the old location.
     * Returns true when the location is unchanged or was stored. The name is normalised with
     * computeAutoPermaLink before lookup and comparison. An unknown location gives O139.
     */
    public boolean upsertUserLocationByZUID(String zuid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
        com.zoho.accounts.AccountsProto.Account.User.UserLocation oldUserLocation = null;
        User user = null;
        try {
            if (userlocation == null || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
                return false;
            }
            // Whether inactive users are rejected depends on the calling service's
            // inactive.user.exclusion setting.
            user = Util.getValidatedUser(zuid, "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
            String locationNameApl = AccountsUtil.computeAutoPermaLink(userlocation.getLocationNameApl());

            com.zoho.accounts.AccountsProto.Account.Location location = (com.zoho.accounts.AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(), locationNameApl));
            if (location == null) {
                throw new IAMException(IAMException.IAMErrorCode.O139);
            }
            oldUserLocation = Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).GET();
            if (oldUserLocation != null) {

                if (oldUserLocation.getLocationNameApl().equals(locationNameApl)) {
                    // Cleared before returning so the finally block does not post the unchanged
                    // location again.
                    oldUserLocation = null;
                    return true;
                }
                if (!RestProtoUtil.DELETE(Accounts.getUserLocationURI(user.getZaid(), user.getZuid()))) {
                    LOGGER.log(Level.WARNING, "Issue while deleting User Location");
                    return false;
                }
            }
            com.zoho.accounts.AccountsProto.Account.User.UserLocation updateUserLoc = com.zoho.accounts.AccountsProto.Account.User.UserLocation.newBuilder()
                    .setLocationNameApl(locationNameApl)
                    .setZuid(zuid).setLocationId(location.getLocationId()).build();
            Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).POST(updateUserLoc);
            // Cleared once the new location is stored, which leaves the finally block with nothing
            // to restore.
            oldUserLocation = null;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while upsertUserLocation : ", e);
            // A Z103 from the resource layer is reported as O139. Other codes pass through with
            // their message.
            if (e.getErrorCodeObj().getErrorCode() == IAMException.IAMErrorCode.Z103.getErrorCode()) {
                throw new IAMException(IAMException.IAMErrorCode.O139);
            }
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } finally {
            // Restore the previous location if the new one could not be stored
            try {
                // user is never null here: oldUserLocation is only set after user has been loaded,
                // so a non-null value implies a loaded user.
                if (oldUserLocation != null) {
                    Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).POST(oldUserLocation);
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while updating old User Location : ", e);
            }
        }
        return true;
    }

    @Override
    public boolean upsertUserLocation(String zaid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
        // Returns false for an invalid ZAID or ZUID, a null location or a blank name.
        if (!(IAMUtil.isValidZid(zaid)) || userlocation == null || !(IAMUtil.isValidZid(userlocation.getZuid())) || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
            return false;
        }
        User user = Util.USERAPI.getUserFromZUID(userlocation.getZuid());
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        } else if (!zaid.equals(user.getZaid())) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        } else {
            return upsertUserLocationByZUID(userlocation.getZuid(), userlocation);
        }
    }
    
    public List<AccountsProto.Account.User> createUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {
        // Only a current user whose role allows this API on the org may create users. Others get
        // ACL01.
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), Long.parseLong(zoid), true, null)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return createOrgUsers(zoid, usersList, sendMail);
    }
    
    /**
     * Rejects an empty list with Z103 and checks the org and its maximum user count once for the
     * whole batch, before any user is created. The returned list holds every user whose response
     * was not SUCCESS, so users created without their location (PARTIALSUCCESS) are listed even
     * though their accounts exist.
     */
    public List<AccountsProto.Account.User> createOrgUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {
        if (usersList.isEmpty()) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        Util.validateOrgAndMaximumCountPolicy(zoid, usersList.size());
        List<AccountsProto.Account.User> failedList = new ArrayList<>();
        for (AccountsProto.Account.User user : usersList) {
            IAM2APIResponse response = commonCreateUser(zoid, user, sendMail);
            if (response.getStatus() != IAM2APIResponse.Status.SUCCESS) {
                failedList.add(user);
            }
        }
        return failedList;
    }
    
    public IAM2APIResponse createOrgUserWithProto(String zoid, AccountsProto.Account.User user, boolean disableMail) throws IAMException {
        Util.validateOrgAndMaximumCountPolicy(zoid, 1);
        return commonCreateUser(zoid, user, disableMail);
    }

    /**
     * Never throws. The outcome is in the response: FAILURE if anything goes wrong up to and
     * including the POST, PARTIALSUCCESS with the new id if only the location step fails, and
     * SUCCESS otherwise.
     */
    public static IAM2APIResponse commonCreateUser(String zoid, AccountsProto.Account.User user, boolean disableMail) {
        IAM2APIResponse response = new IAM2APIResponse();
        try {
            com.zoho.accounts.Accounts.UserURI userUri = Accounts.getUserURI(zoid);
            userUri = (com.zoho.accounts.Accounts.UserURI) userUri.addHeader((RESTConstants.HTTPHeader.DISABLE_MAIL).getName(), disableMail ? "true" : "false");
            // The create call skips the max-users policy. createOrgUsers and
            // createOrgUserWithProto check it beforehand through validateOrgAndMaximumCountPolicy.
            userUri.addAttribute("Ignore.maxusers.orgpolicy", "true");

            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

            // At least one email is required. Without one, U102 is recorded as a FAILURE.
            if (user.getUserEmailCount() < 1) {
                throw new IAMException(IAMException.IAMErrorCode.U102);
            }
            // Only the fields copied below reach the new user. Anything else set on the input is
            // dropped.
            AccountsProto.Account.User.Builder newBuilder = AccountsProto.Account.User.newBuilder().setFirstName(user.getFirstName());
            newBuilder.setLastName(user.getLastName());
            newBuilder.setDisplayName(user.getDisplayName());
            newBuilder.setUserStatus(user.getUserStatus());
            int userRole = user.getUserRole();
            // A non-zero role is always logged. If the calling service has
            // enforce.least.privilege.role set to "true", the role is forced to 0.
            if (userRole != 0) {
                LOGGER.log(Level.INFO, "Assigned higher role by : {0}", InvokerUtil.getActualServiceName());
                if ("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "enforce.least.privilege.role", "false"))) {
                    userRole = 0;
                }
            }
            newBuilder.setUserRole(userRole);
            newBuilder.setUserType(user.getUserType());
            newBuilder.setGender(user.getGender());
            newBuilder.setCountryCode(user.getCountryCode());
            newBuilder.setLanguageCode(user.getLanguageCode());
            newBuilder.setLanguageVariant(user.getLanguageVariant());
            String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null; 
            // A missing or private address is stored as an empty string.
            remoteIPAddress = (remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress)) ? "" : remoteIPAddress;
            newBuilder.setRegistrationIpAddress(remoteIPAddress);
            if (user.hasTimezone()) {
                newBuilder.setTimezone(user.getTimezone());
            }
            newBuilder.setDateOfBirth(user.getDateOfBirth());
            newBuilder.setDateOfJoining(user.getDateOfJoining());
            newBuilder.setAboutMe(user.getAboutMe());
            if (user.hasIdp()) {
                // A SAML idp is not stored on the user. It is passed only as an audit attribute on
                // the request.
                if (user.getIdp() == AccountsConstants.IdentityProvider.SAML.dbValue()) {
                    userUri.addAttribute("audit.user.idp", user.getIdp());
                } else {
                    newBuilder.setIdp(user.getIdp());
                }
            }
            newBuilder.setSkypeId(user.getSkypeId());
            newBuilder.setAuthType(user.getAuthType());
            
            newBuilder.addAllUserEmail(validateUserEmail(zoid, user.getUserEmailList()));
            // Only these five extended fields are copied, each only when it is set.
            if (user.hasUserExtendedInfo()) {
                com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo extndinfo = user.getUserExtendedInfo();
                com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
                if(extndinfo.hasEmployeeId()){
                    userExtendedInfo.setEmployeeId(extndinfo.getEmployeeId());
                }
                if(extndinfo.hasManagerZuid()){
                    userExtendedInfo.setManagerZuid(extndinfo.getManagerZuid());
                }
                if(extndinfo.hasDesignationId()){
                    userExtendedInfo.setDesignationId(extndinfo.getDesignationId());
                }
                if(extndinfo.hasDeptId()){
                    userExtendedInfo.setDeptId(extndinfo.getDeptId());
                }
                if(extndinfo.hasExpiryTime()){
                    userExtendedInfo.setExpiryTime(extndinfo.getExpiryTime());
                }
                newBuilder.setUserExtendedInfo(userExtendedInfo);
            }
            if (user.hasPassword()) {
                com.zoho.accounts.AccountsProto.Account.User.Password password = user.getPassword();
                newBuilder.setPassword(com.zoho.accounts.AccountsProto.Account.User.Password.newBuilder().setPassword(password.getPassword()).setIsOneTimePassword(password.getIsOneTimePassword()).build());
            }

            if (user.getAddressList() != null && !user.getAddressList().isEmpty()) {
                newBuilder.addAllAddress(user.getAddressList());
            }

            String referrer = null;
            // With no referrer given, the domain of the current service's web URL is used, or the
            // IAM URL's domain when there is no current service.
            if (!user.hasReferrer()) {
                Service currentService = Util.getCurrentService();
                referrer = (currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL()));
            } else {
                referrer = user.getReferrer();
            }
            newBuilder.setReferrer(referrer); 

            // The location is checked against the org before the POST, so an unknown location
            // fails with O108 and no user is created.
            if (!user.getUserLocation().toString().isEmpty() && Util.ORGAPI.getOrgLocation(IAMUtil.getLong(zoid),user.getUserLocation().getLocationNameApl()) == null) {
                 throw new IAMException(IAMException.IAMErrorCode.O108);
            }
                
            // From here on the user exists. A later failure gives PARTIALSUCCESS with this id,
            // never FAILURE.
            String zuid = RestProtoUtil.POST(userUri, newBuilder.build()).getResourceInstance();
            response.setStatus(IAM2APIResponse.Status.PARTIALSUCCESS);
            response.setId(zuid);
            try{
                if (!user.getUserLocation().toString().isEmpty() && zuid !=null) {
                    com.zoho.accounts.AccountsProto.Account.User.UserLocation location = com.zoho.accounts.AccountsProto.Account.User.UserLocation.newBuilder().setLocationNameApl(user.getUserLocation().getLocationNameApl()).setZuid(zuid).build();
                    Util.USERAPI.upsertUserLocation(zoid, location);
                }
                response.setStatus(IAM2APIResponse.Status.SUCCESS);
            } catch (Exception ex) {
                if (ex instanceof IAMException) {
                    response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
                } else {
                    response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
                }
                LOGGER.log(Level.WARNING, "User cretaed but not updated userLocation", ex);
            } 
        } catch (Exception ex) {
            response.setStatus(IAM2APIResponse.Status.FAILURE);
            if (ex instanceof IAMException) {
                response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
            } else {
                response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
            }
            LOGGER.log(Level.WARNING, "Exception while Creating Users with subresources", ex);
        }
        response.build();
        return response;
    }

    /**
     * True only when the domain is verified and its type allows user provisioning. It must also
     * belong to this org, or to the org's parent when the parent's policy lets child orgs use its
     * domains. The domain is looked up within the org first, then globally. Example: org 200 with
     * parent 100, and a verified domain owned by 100 whose policy allows child use, gives true.
     */
    public static boolean validateEmailDomain(long zoid,String newEmailId) throws IAMException{
        if(zoid <= 0 || !IAMUtil.isValidEmailId(newEmailId)){
            return false;
        }
        String emailDomain = Util.getEmailDoamin(newEmailId);
        
        OrgDomain domain = Util.ORGAPI.getOrgDomain(String.valueOf(zoid), emailDomain);
        
        if(domain == null){
            domain = Util.ORGAPI.getOrgDomain(emailDomain);
        }
        OrgPolicy orgPolicy = null;
        Org org = null;
        return ((domain != null) && domain .isVerified() && domain.getDomainType().canAllowUserProvisioning() && (domain.getZOID() == zoid || ((org = Util.ORGAPI.getOrg(zoid)) != null && domain.getZOID() == org.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(domain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild())));
    }

	private static List<AccountsProto.Account.User.UserEmail> validateUserEmail(String zoid, List<AccountsProto.Account.User.UserEmail> userEmails) throws IAMException
	{
		List<AccountsProto.Account.User.UserEmail> result = new ArrayList<>();
		for (AccountsProto.Account.User.UserEmail ue : userEmails)
		{
			if (!IAMUtil.isValidEmailId(ue.getEmailId()))
			{
				throw new IAMException(IAMErrorCode.U104);
			}
			else if (ue.getIsVerified())
			{
				ue = ue.toBuilder().setIsVerified(UserAPIRestProtoImpl.validateEmailDomain(IAMUtil.getLong(zoid), ue.getEmailId())).build();
			}
			result.add(ue);
		}

		return result;
	}

	@Override
	public boolean deleteUnConfirmedEmailAccount(String emailId) throws IAMException
	{
		// Deletes a user account whose email has not been confirmed.
	
		try
		{
			if (!IAMUtil.isValidEmailId(emailId))
			{
				throw new IAMException(IAMErrorCode.U104);
			}
			User cuser = IAMUtil.getCurrentUser();
			if (cuser == null)
			{
				throw new IAMException(IAMErrorCode.AA126);
			}
			if (!cuser.isOrgAdmin())
			{
				throw new IAMException(IAMErrorCode.ACL01);
			}
	
			String[] edomain = emailId.toLowerCase().split("@");
			AccountsProto.Account.Domain domain = Accounts.getDomainURI(cuser.getZOID(), edomain[1]).GET();
			if (domain == null)
			{
				throw new IAMException(IAMErrorCode.ODM03);
			}
			if (!domain.getIsVerified())
			{
				throw new IAMException(IAMErrorCode.O135);
			}
			User exuser = Util.USERAPI.getUser(emailId);
			// email id does not exist
			if (exuser == null)
			{
				throw new IAMException(IAMErrorCode.U154);
			}
			if (exuser.isConfirmed())
			{
				throw new IAMException(IAMErrorCode.U153);
			}
			if (exuser.isOrgUser())
			{
				throw new IAMException(IAMErrorCode.U155); 
			}
	
			return Util.USERAPI.deleteUser(exuser.getZuid());
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleteUnverifiedUserAccount ", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}
	
	public String getUserDCLocation(String emailOrUserName) throws IAMException
	{
		User user = Util.USERAPI.getUser(emailOrUserName); // Check the user exists in the current location.
		
		if(user != null)
		{
			return DCLUtil.getPresentLocation().getLocation();
		}
		else
		{
			SystemResourceProto.DCLocation dcl = GeoDCHandler.getUserLocation(emailOrUserName);
			
			if(dcl != null)
			{
				LOGGER.log(Level.INFO,"User is present in the {0} DC. API is called by the service: {1}", new Object[]{dcl.getLocation().toUpperCase(), InvokerUtil.getRequestServiceName()});
				
				return dcl.getLocation();
			}
		
			LOGGER.log(Level.INFO,"User does not exist. API is called by the service: {0}", InvokerUtil.getRequestServiceName());
		}
		
		return null;
	}

	public Group getDepartment(String zuid) throws IAMException
	{
		try
		{
			if(!Util.isValid(zuid))
			{
				return null;
			}
			
			User user = Util.USERAPI.getUserFromZUID(zuid) ;
			if(user == null)
			{
				throw new IAMException(IAMErrorCode.U101);
			}
			String zaid = user.getZaid();
			AccountsProto.Account.User.UserExtendedInfo uExInfo = Util.USERAPI.getUserExtendedInfo(zuid);
			if(uExInfo != null && uExInfo.hasDeptId())
			{
				return Util.GROUPAPI.getGroup(IAMUtil.getLong(uExInfo.getDeptId()));
			}
			String deptZGID = GroupUtil.getDepartmentZGID(zaid, zuid);
			if(deptZGID != null)
			{
				AccountsProto.Account.User.UserExtendedInfo ueinfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId(deptZGID).build();
				Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(ueinfo);
			}
			return Util.GROUPAPI.getGroup(IAMUtil.getLong(deptZGID));
			
		}
		catch(ResourceException ex)
		{
			LOGGER.log(Level.WARNING, "Exception while getDepartment : " ,ex);
			throw new IAMException(ex.getErrorCodeObj().getErrorCode(), ex.getMessage());
		}
		
	}

	public String getDesignationName(String zuid) throws IAMException
	{
		try
		{
			if (!Util.isValid(zuid))
			{
				return null;
			}
			String zaid = Util.USERAPI.getZAIDFromZUID(zuid);
			if (zaid == null)
			{
				throw new IAMException(IAMErrorCode.U101);
			}
			AccountsProto.Account.User.UserExtendedInfo extendedInfo = Util.USERAPI.getUserExtendedInfo(zuid);
			if (extendedInfo == null || !Util.isValid(extendedInfo.getDesignationId()))
			{
				throw new IAMException(IAMErrorCode.U159);
			}

			AccountsProto.Account.Designations designation = Accounts.getDesignationsURI(zaid,extendedInfo.getDesignationId()).GET();
			if (designation == null)
			{
				return null;
			}
			return designation.getDisplayName();
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getDesignation : ", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}

	@Override
	public Iterator<User> getUsersIteratorForCloseAccount(HandlerType handler,String requestid, String zsoidOrZaaid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<User> getUsersIteratorForCloseAccount(HandlerType handler,String requestid, int orgType, String zsoidOrZaaid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public List<User> getUsersForCloseAccount(HandlerType handler,String requestid, int orgTypeInt, String zsoidOrZaaid, int start, int limit) throws IAMException
	{
		if(!(Util.isValid(requestid) && Util.isValid(zsoidOrZaaid)) || handler == null)
		{
			return null;
		}
		
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
		{
			throw new IAMException(IAMErrorCode.U122);
		}
		
		try
		{
			CloseAccountInfo caInfo = CloseAccountInfo.loadCAReqInfo(requestid);
			CloseAccountUtil.AccountCloseType cltype = caInfo.getCloseType();
			if ("user".equals(cltype.getZIDType()))
			{
				String zuid = caInfo.getZuid();
				List<User> userToClose = new ArrayList<>();
				User u = Util.USERAPI.getUserFromZUID(zuid);
				userToClose.add(u);
				return userToClose;
			}

			String usersFromCache = null;
			switch (handler)
			{
				case pre_close_members_check:
					usersFromCache = caInfo.getProperty("users_can_be_deleted");
					break;

				case close_members:
				case handle_pre_close_members:
					usersFromCache = caInfo.getProperty("users_to_delete");
					break;

				default:
					break;
			}
			
			if(Util.isValid(usersFromCache))
			{
				if (orgTypeInt == -1)
				{
					MemCacheKey caSerOrgInfoKey = MemCacheConstants.getCloseAccountServiceOrgsInfo(requestid);
					List<String> caSerOrgInfo = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, caSerOrgInfoKey);
					// [orgtype]_[serviceorgid]
					if (caSerOrgInfo == null || caSerOrgInfo.isEmpty())
					{
						LOGGER.log(Level.WARNING,"ServiceInfo for RequestId {0} and zsoidOrZaaid {1} not found", new Object[] { requestid, zsoidOrZaaid });
						return null;
					}

					String endsWithStr = "_" + zsoidOrZaaid;
					for (String serOrgDetail : caSerOrgInfo)
					{
						if (serOrgDetail.endsWith(endsWithStr))
						{
							String orgTypeStr = serOrgDetail.split("_")[0]; // 0_1234
							try
							{
								orgTypeInt = Integer.valueOf(orgTypeStr);
								break;
							}
							catch (Exception ex)
							{
								LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] { orgTypeStr, ex.getMessage() });
								return null;
							}
						}
					}
				}

				AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(orgTypeInt, false, true, true);
				if (orgType == null)
				{
					LOGGER.log(Level.WARNING, "OrgType {0}  not found for requestId {1} zsoidOrZaaid {2}", new Object[] { orgTypeInt, requestid, zsoidOrZaaid });
					return null;
				}

				int startIndex = 0;
				List<Long> usrs = null;
				List<User> users = null;
				List<User> usersToReturn = new ArrayList<>();
				do
				{
					usrs = MemCacheUtil.getZIDs(usersFromCache, startIndex, limit);
					if(usrs.isEmpty())
					{
						break;
					}
					
					startIndex = startIndex + 1000;
					users = orgType.isServiceOrg() ? CloseAccountInternalUtil.getUsersUnderZsoid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()])) : CloseAccountInternalUtil.getUsersUnderZaaid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()]));
					if (Util.isValidCollection(users))
					{
						usersToReturn.addAll(users);
					}
					
				}while(usrs != null && usrs.size() >= limit && usersToReturn.size() < (start + limit));
				
				if(usersToReturn.size() >= start)
				{
					int to = usersToReturn.size() >= (start + limit) ? (start + limit) : usersToReturn.size() ;
					return usersToReturn.subList(start, to);
				}
				else
				{
					return null;
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting close account users", e);
			throw e;
		}
		
		
		return null;
	}

	@Override
	public List<User> getUsersForCloseAccount(HandlerType handler,String requestid, String zsoidOrZaaid, int start, int limit) throws IAMException
	{
		return getUsersForCloseAccount(handler, requestid, -1, zsoidOrZaaid, start, limit);
	}
	
	public String generateMFARecoveryCode(String zuid) throws IAMException
	{
		if (Util.isValid(zuid))
		{
			try
			{
				User currentUser = IAMUtil.getCurrentUser();
				if (currentUser == null)
				{
					throw new IAMException(IAMErrorCode.AA126); 
				}

				User user = Util.USERAPI.getUserFromZUID(zuid);
				if (user == null)
				{
					throw new IAMException(IAMErrorCode.U101); 
				}
				if (user.isActive() == false)
				{
					throw new IAMException(IAMErrorCode.U120); 
				}

				return CSPersistenceAPIImpl.generateRecoveryCodeForRecovery(user, AccountsInternalConst.RecoveryCodeCreators.ORG_ADMIN);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while getting backup code for the user", e);
				throw new IAMException(((IAMException) e).getErrorCodeObj().getErrorCode(), e.getMessage());
			}
		}
		return null;
	}

	@Override
	public Map<Long, List<AccountsProto.Account.User.Properties>> getUserProperties(String zaid, List<Long> uZuids) throws IAMException
	{		
		try
		{
			if(zaid == null || uZuids == null)
			{
				return null;
			}
			if(uZuids.size() > 300)
			{
				 throw new IAMException(IAMErrorCode.U122);
			}
			Map<Long, List<AccountsProto.Account.User.Properties>> pMap = new HashMap<>();
			Accounts.PropertiesURI puri =  Accounts.getPropertiesURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN, uZuids.toArray(new Long[uZuids.size()]))).build();
			AccountsProto.Account.User.Properties[] props =  RestProtoUtil.getAllMessages(puri);
			if(props == null)
			{
				return null;
			}
			for(AccountsProto.Account.User.Properties p: props)
			{
				long zuid = IAMUtil.getLong(p.getParent().getZuid());
				List<AccountsProto.Account.User.Properties> tempProps;
				if (pMap.containsKey(zuid))
				{
					tempProps = pMap.get(zuid);
				}
				else
				{
					tempProps = new ArrayList<>();
				}
				tempProps.add(p);
				pMap.put(zuid, tempProps);
			}
			return pMap;
		}
		catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode());
		}
	}

	public String generateServiceKeyPair(String zuid, String serviceName,
			String label) throws IAMException {
		if(!IAMUtil.isValid(label))
		{
			throw new IAMException (IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
		}
		User user = Util.getValidatedUser(zuid);
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(!IAMUtil.isValid(service))
		{
			throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
		}
		String[] keys = Util.generatePrivateKeyAndPublicKey();
		int appID = service.getServiceId();
		label = service.getServiceName()+ '_' + label;
		AccountsProto.Account.User.UserAppKeyStore.Builder builder = AccountsProto.Account.User.UserAppKeyStore.newBuilder();
		builder.setLabel(label);
		builder.setPublicKey(keys[0]);
		builder.setAppId(appID);
		RestProtoUtil.POSTonPUT(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label), builder.build());
		return keys[1];
	}

	public String getServicePublicKey(String zuid, String serviceName,
			String label) throws IAMException {
		if(!IAMUtil.isValid(label))
		{
			throw new IAMException (IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
		}
		User user = Util.getValidatedUser(zuid);
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(!IAMUtil.isValid(service))
		{
			throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
		}
		label = service.getServiceName()+ '_' + label;
		AccountsProto.Account.User.UserAppKeyStore userAppKeystore = RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label));
		if(IAMUtil.isValid(userAppKeystore))
		{
			return userAppKeystore.getPublicKey();
		}
		return null;
	}

	public String getDevicePublicKey(String zuid, String serviceName,
			String label) throws IAMException {
		if(!IAMUtil.isValid(label))
		{
			throw new IAMException (IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
		}
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(!IAMUtil.isValid(service))
		{
			throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
		}
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(!IAMUtil.isValid(user))
		{
			throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
		}
		String deviceToken = null;
		try
		{
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", label, false);
		}
		catch(Exception e)
		{
			throw new IAMException(IAMErrorCode.E101,IAMErrorCode.E101.getDescription());
		}
		AccountsProto.Account.User.UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)));
		if(!IAMUtil.isValid(device))
		{
			throw new IAMException(IAMErrorCode.Z221,IAMErrorCode.Z221.getDescription());
		}
		AccountsProto.Account.User.UserAppKeyStore userAppKeystore = RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, device.getDeviceTokenApl()));
		if(IAMUtil.isValid(userAppKeystore))
		{
			return userAppKeystore.getPublicKey();
		}
		return null;
	}

	public JSONObject getUserDevices(String zuid) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		JSONObject userDeviceJson = new JSONObject();
		
	    if (IAMUtil.isValid(user) && user.getZuid().equals(zuid))
	    {
	    	AccountsProto.Account.User.UserDevice[] userDevices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);
	    	
	    	JSONArray primaryDevices = new JSONArray();
	    	JSONArray secondaryDevices = new JSONArray();
	    	
	    	if(null != userDevices)
	    	{
		    	for (AccountsProto.Account.User.UserDevice userDevice : userDevices)
		    	{	 
		    		try 
		    		{
			    		if (userDevice.getIsPrimary())
						{
			    			JSONObject primaryDevice = new JSONObject().put("device_name", userDevice.getDeviceName()).put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false)).put("device_type", userDevice.getDeviceType());
							primaryDevices.put(primaryDevice);
						}
			    		else
			    		{
			    			JSONObject secondaryDevice = new JSONObject().put("device_name", userDevice.getDeviceName()).put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false)).put("device_type", userDevice.getDeviceType());
			    			secondaryDevices.put(secondaryDevice);
			    		}
		    		}
		    		catch (Exception e)
					{
		    			throw new IAMException(IAMErrorCode.E100, IAMErrorCode.E100.getDescription());
					}
		    	}
	    	}
	    	
	    	if(primaryDevices.length() != 0)
	    	{
	    		userDeviceJson.put("primary", primaryDevices);
	    	}
	    	
	    	if(secondaryDevices.length() != 0)
	    	{
	    		userDeviceJson.put("secondary", secondaryDevices);
	    	}
	    	
	    	return userDeviceJson;
	    }
	    else
	    {
	    	throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
	    }
	}

	public boolean changeUserDetails(AccountsProto.Account.User userProto) throws IAMException {

		if(userProto == null) {
			return false;
		}
		User user = Util.getValidatedUser(userProto.getZuid(), ("true").equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
		User currentUser = IAMUtil.getCurrentUser();

		Service service = Util.getCurrentService();
		if(currentUser != null && service != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(service.getServiceName())){
			if(!currentUser.getZaid().equalsIgnoreCase(user.getZaid()) && !currentUser.getZaid().equalsIgnoreCase(user.getParentZAID())){
				LOGGER.log(Level.INFO, "changeUserDetails API zaid mismatched");
			}
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		boolean isProfileChanged = false;
		String language = null;

		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();

		if(IAMUtil.isValid(userProto.getTimezone()))//change timezone
		{
			String timeZone = userProto.getTimezone();

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_TIMEZONE.getName()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U146); // no i18n
			}
			if(!timeZone.equals(user.getTimezone()))
			{
				uB.setTimezone(timeZone);
				isProfileChanged = true;
			}
		}


		boolean isFulNameChanged = (IAMUtil.isValid(userProto.getFirstName()) && !userProto.getFirstName().equals(user.getFirstName())) || userProto.hasLastName()&& !userProto.getLastName().equals(user.getLastName());

		if(IAMUtil.isValidZid(user.getZoid()) && isFulNameChanged && currentUser != null && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U119);
		}

		if(IAMUtil.isValid(userProto.getFirstName()) && !userProto.getFirstName().equals(user.getFirstName()))
		{
			uB.setFirstName(userProto.getFirstName());
			isProfileChanged = true;
		}

		if(userProto.hasLastName() && !userProto.getLastName().trim().equals(user.getLastName()))
		{
			uB.setLastName(userProto.getLastName().trim());
			isProfileChanged = true;
		}


		if(IAMUtil.isValid(userProto.getDisplayName().trim()) && !userProto.getDisplayName().trim().equals(user.getDisplayName()))
		{
			uB.setDisplayName(userProto.getDisplayName().trim());
			isProfileChanged = true;
		}

		int gender = IAMUtil.isValid(userProto.getGender().trim()) && !IAMUtil.isAlphabetsOnly(userProto.getGender()) ? Integer.parseInt(userProto.getGender()) : -1;
		if(gender != -1 && user.getGender() != gender)
		{

			uB.setGender(ProtoConverterUtil.getUserGender(gender));
			isProfileChanged = true;
		}
		if(userProto.hasDateOfBirth() && user.getDateOfBirth() != userProto.getDateOfBirth())
		{
			uB.setDateOfBirth(userProto.getDateOfBirth());
			isProfileChanged = true;
		}
		if(IAMUtil.isValid(userProto.getCountryCode()) && !userProto.getCountryCode().equals(user.getCountry()))
		{
			uB.setCountryCode(userProto.getCountryCode());
			isProfileChanged = true;
		}
		if(IAMUtil.isValid(userProto.getSkypeId()) && !userProto.getSkypeId().equals(user.getSkypeId()))
		{
			uB.setSkypeId(userProto.getSkypeId());
			isProfileChanged = true;
		}
		if(userProto.hasLanguageCode())
		{
			language = userProto.getLanguageCode()+(IAMUtil.isValid(userProto.getLanguageVariant()) ? "_"+userProto.getLanguageVariant() : "");	
			if(IAMUtil.isValid(language) && !language.equals(user.getLanguageWithVariant()))
			{
				uB.setLanguageCode(userProto.getLanguageCode());
				uB.setLanguageVariant(userProto.getLanguageVariant());
				isProfileChanged = true;
			}
		}
		if(userProto.hasDateOfJoining())
		{
			if(userProto.getDateOfJoining() != user.getDateOfJoining())
			{
				uB.setDateOfJoining(userProto.getDateOfJoining());
				isProfileChanged = true;
			}
		}

		if(userProto.hasAboutMe())
		{
			uB.setAboutMe(userProto.getAboutMe());
			isProfileChanged = true;
		}

		if(isProfileChanged)
		{
			Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), user.getZuid());
			uuri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.PUT(uuri	, uB.build());
		}

		return true;
	}

	public boolean isOriginAccountExist(String emailOrScreenName) throws IAMException {
		User u = Util.USERAPI.getUser(emailOrScreenName);
		return u != null && !u.isClonedUser();
	}

	@Override
	public boolean deleteUserMobileAppSessions(String zuid, String clientID, boolean removeAllSessions, List<String> encRefreshTokens) throws IAMException
	{
		if(removeAllSessions || (encRefreshTokens != null && !encRefreshTokens.isEmpty())) {
			String oauthAppGroupId = OAuth2Util.getOAuthGroupForClientID(clientID);
			OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(oauthAppGroupId, clientID, false);
			if(oauthclient == null) {
				throw new IAMException(IAMException.IAMErrorCode.OA105);
			}

			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] oauthRefreshtokens = null;
			if(removeAllSessions) {
				oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId, clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build());
			} else {
				ArrayList<String> refreshTokens = new ArrayList<>(encRefreshTokens.size());
				try {
					for(String encToken : encRefreshTokens) {
						refreshTokens.add(CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encToken, true));
					}
				} catch(Exception e) {
					throw new IAMException(IAMException.IAMErrorCode.OA107);
				}
				if(!refreshTokens.isEmpty()) {
					oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId, clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN, Criteria.Comparator.IN, refreshTokens))).build());
				}
			}
			if(oauthRefreshtokens != null && oauthRefreshtokens.length > 0 ) {
				OAuth2Util.checkAndDeleteSSOToken(oauthclient, Arrays.asList(oauthRefreshtokens), user, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked, false);
				return true;
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.U137);
	}

	public boolean deleteUserConnectedApps(String zuid, List<String> clientZids) throws IAMException
	{
		if(clientZids != null && clientZids.size() > 0) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}

			return RestProtoUtil.DELETE(Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OAUTHACCESSGRANT.CLIENT_ZID , Criteria.Comparator.IN, clientZids)).build());
		}
		return false;
	}

	public Map<String, IAMException.IAMErrorCode> activateUser(String zaid, List<String> zuids, boolean activate) throws IAMException
	{      
		if(zuids != null && zuids.size() > 0)
		{
			if(zuids.size() > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122); //No I18N
			}

			List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
			List<String> validZuids = new ArrayList<>();
			Map<String, IAMException.IAMErrorCode> failedUsers = new HashMap<>();

			if(users != null)
			{
				for (User user : users) {
					validZuids.add(user.getZuid());
				}
			}

			zuids.removeAll(validZuids);
			if(!validZuids.isEmpty()) {
				Criteria c = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray());
				Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

				RestProtoUtil.PUT(uri, AccountsProto.Account.User.newBuilder().setUserStatus(activate ? 1 : 0).build());
				if(!activate) {
					Accounts.UserAllDomainsTokenURI uadURI = Accounts.getUserAllDomainsTokenURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
					uadURI.addAttribute("signout_type".toString(), AccountsConstants.AuditOperation.RTO.dbValue());
					RestProtoUtil.DELETE(uadURI);
				}
			}
			if(!zuids.isEmpty()) {
				for(String zuid : zuids) {
					failedUsers.put(zuid, IAMException.IAMErrorCode.PH107);
				}
			}
			if(!failedUsers.isEmpty()) {
				return failedUsers;
			}
		}
		return null;
	}


	@Override
	public User getUser(String zaid, String emailorphone) throws IAMException {
		if(Util.isValid(zaid) && Util.isValid(emailorphone))
		{
			Criteria criteria = null;
			if(IAMUtil.isValidEmailId(emailorphone))
			{
				criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone);
			}
			else if(IAMUtil.isValidIAMMobileFormat(emailorphone))
			{
				criteria = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone);
			}
			else if(IAMUtil.isValidPhoneNumber(emailorphone)) {
				criteria = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone)
						.or(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
			else
			{
				criteria = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}

			Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();

			return ProtoToZliteUtil.toUser((AccountsProto.Account.User) RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri)));
		}
		return null;
	}

	public boolean addUserRecoveryMobileNumber(String zuid, String countryCode, String mobileNumber) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(zuid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103,"Invalid ZUID parameter passed");
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			boolean isRecoveryMobileAddAllowed = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.recovery.mobile.api", false);
			if(!isRecoveryMobileAddAllowed) {
				OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if(orgPolicy == null || !orgPolicy.isAddRecoveryMobileApiAllowed()) {
					throw new IAMException(IAMException.IAMErrorCode.ACL06);
				}
			}
			if(!Util.isValidCountryCode(countryCode)) {
				throw new IAMException(IAMException.IAMErrorCode.ZCC100);
			}

			if(!IAMUtil.isValidPhoneNumber(mobileNumber)) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}

			user = Util.getValidatedUser(user);
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP121); //No I18N
			}

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}

			countryCode = countryCode.toUpperCase();
			MobileNoValidator.getInstance(countryCode, mobileNumber, 
					AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, IAMUtil.getCurrentRequest(), user)	// No I18N
			.validateUserMobile();


			//Add user recovery mobile number
			AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder()
			.setMobile(mobileNumber)
			.setCountryCode(countryCode)
			.setVerificationCode("0").setIsVerified(false)
			.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
			Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).POST(userMobile);
			DataCenterCustomImpl.getInstance().handleUserResourceOperation(
					DataCenterCustomImpl.DCCustomization.USER_RECOVERY_TFA_MOBILE_PREFERENCE, user);
		}
		catch(IAMException e) {
			throw e;
		} catch(ResourceException e) {
			if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
				throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given recovery number already exists for the given user.");
			}
			else {
				LOGGER.log(Level.SEVERE,"Exception while adding user recovery mobile number", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while adding user recovery mobile number");
			}
		}
		return true;
	}

	@Override
	public List<UserPhone> getUserRecoveryMobileNumbers(String zuid) throws IAMException {
		if(!IAMUtil.isValidZid(zuid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103,"Invalid ZUID parameter passed");
		}
		User user = Util.USERAPI.getUserFromZUID(zuid);
		user = Util.getValidatedUser(user);

		if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
			throw new IAMException(IAMException.IAMErrorCode.OP121); //No I18N
		}

		AccountsProto.Account.User.UserMobile[] recUserMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(
				new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())).build());
		return ProtoToZliteUtil.toUserPhoneNumbers(recUserMobiles);
	}
	
	@Override
	public boolean deleteUserRecoveryMobileNumber(String zuid, String mobileNumber) throws IAMException {
		User user = Util.USERAPI.getUserFromZUID(zuid);
		user = Util.getValidatedUser(user);
		try {
			UserPhone mobile = ProtoToZliteUtil.toUserPhoneNumber((AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber)));
			if(mobile == null) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			if(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
				throw new IAMException(IAMException.IAMErrorCode.MOB505);
			}
			boolean isLoginMobile = user.getMobileScreenName() != null ? mobile.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId()) : false;
			
			if(isLoginMobile) {	
				
				if(user.getPrimaryEmail().equals(mobile.getIAMFormatMobile())) {
					throw new IAMException(IAMException.IAMErrorCode.MOB503);
				}
				if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
					throw new IAMException(IAMException.IAMErrorCode.U114,"MOBILESCREEN");
				}
				if (AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
					boolean isUserAllowedToDeleteThisPFAMode = true;
					List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
					if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(AccountsConstants.SignInPrimaryModes.MOBILE_OTP)) {
						isUserAllowedToDeleteThisPFAMode = AuthFactorUtil.isUserHasOtherPFAMode(user, AccountsConstants.SignInPrimaryModes.MOBILE_OTP, primaryModes);
					}
					if(!isUserAllowedToDeleteThisPFAMode) {
						throw new IAMException(IAMException.IAMErrorCode.U416, AccountsConstants.MFAPreference.SMS.getDisplayName());
					}
				}
			}
			
			AccountsProto.Account.User.UserMobile[] userOtherMobiles = null;
			boolean isMobileDataFetched = false;
			
			Criteria mobileCriteria =  new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE,Criteria.Comparator.NOT_EQUALS,mobile.getPhoneNumber());
			
			if(!DataCenterCustomImpl.getInstance().isCustomizationEnabled(DataCenterCustomImpl.DCCustomization.SKIP_VERIFIED_RECOVERY_NUMBER_CHECK)) {
				mobileCriteria.and(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, Boolean.valueOf(true));
			}
			
			if (AccountsConfiguration.ENABLE_VERIFIED_MOBILE_ANNOUNCEMENT.toBooleanValue() && com.zoho.accounts.internal.util.Util.isOrgSuperAdminOrServiceAdmin(user)) {
				userOtherMobiles = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(mobileCriteria).build().GETS();
				isMobileDataFetched = true;
				if(userOtherMobiles == null) {
					throw new IAMException(IAMException.IAMErrorCode.MOB502);
				}
			}
			
			if (user.isOrgUser() && Boolean.valueOf(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.ADD_RECOVERY_MOBILENUMBER))) {

				if(userOtherMobiles == null) {				
					if(isMobileDataFetched) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}
					
					AccountsProto.Account.User.UserMobile userOtherMobile = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(mobileCriteria.and(Accounts.RESOURCE.USERMOBILE.MODE,Integer.valueOf(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()))).build().GET();
					if(userOtherMobile == null) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}			

				}else {
					
					boolean hasOtherRecoveryNo = false;
					for (AccountsProto.Account.User.UserMobile um : userOtherMobiles) {
						if(um.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
							hasOtherRecoveryNo = true;
						}
					}
					
					if(!hasOtherRecoveryNo) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}				
				}
			}
			if(mobile.isVerified() && IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()) && !WebClientUtil.hasOtherRecoveryOption(user, mobile.getPhoneNumber())) {
					throw new IAMException(IAMException.IAMErrorCode.MOB502);
			}
			if (RestProtoUtil.DELETE(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(),mobileNumber))) {
				if(isLoginMobile) {
					Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()), mobile.getIAMFormatMobile()).DELETE();
				}
			} else {
				return false;
			}
		} catch(IAMException e) {
			throw e;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting user recovery ", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode() ,"While deleting Existing user recovery number : "
					+ e.getMessage());
		}
		return true;
	}
	
	public boolean upsertUserMobileScreenName(String zuid, String countryCode, String mobileNumber) throws IAMException {
		
		try {
			
			if(!IAMUtil.isValidZid(zuid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
			}			
			if(!Util.isValidCountryCode(countryCode)) {
				throw new IAMException(IAMException.IAMErrorCode.ZCC100);
			}			
			if(!IAMUtil.isValidPhoneNumber(mobileNumber)) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			
			User user = Util.getValidatedUser(zuid);
			
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			
			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.U114);
			}
			
			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}
			
			countryCode = countryCode.toUpperCase();
			
			MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_login_mobile, IAMUtil.getCurrentRequest(), user);
			
			String iamFormatMobile = mnv.getIAMFormatMobile();

			User mobileUser = Util.USERAPI.getUser(iamFormatMobile);
			
			if(mobileUser != null) {
				if(mobileUser.getZuid().equals(user.getZuid())) {
					throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given Screen Name already exists for the given user.");
				}
				throw new IAMException(IAMException.IAMErrorCode.U138);
			}
			
			UserEmail userEmail = user.getMobileScreenName();

			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(),user.getZuid(),mobileNumber).GET();
			
			if(userMobile != null) {
				if(!userMobile.getIsVerified()) {
					mnv.validateMobileScreenName();
				}
				RestProtoUtil.POST(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(userMobile.getIsVerified() ? 1 : 0).build());
			}
			else {
				mnv.validateMobileScreenName();
				
				userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
				RestProtoUtil.POST(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(),mobileNumber).addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
			}
			
			if(userEmail != null) {
				try {
					UserPhone userPhone = new UserPhone(userEmail.getEmailId());
					Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userPhone.getPhoneNumber()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, Integer.valueOf(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()))).build().DELETE();
				}catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while deleting exisiting user mobile", e);
				}
			}
		} catch (IAMException e) {
			throw e;
		} catch (ResourceException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw new IAMException(IAMException.IAMErrorCode.Z112, "Given login number already exists in another Data Center");
			}
			LOGGER.log(Level.SEVERE, "Exception while updating user screen name & user mobile", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while updating user login number");
		}
		return true;
	}

	public boolean deleteUserMobileScreenName(String zuid, String iamFormatMobileNumber) throws IAMException {
		
		if(!IAMUtil.isValidZid(zuid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
		}	
		if (!IAMUtil.isValidIAMMobileFormat(iamFormatMobileNumber)) {
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		
		User user = Util.getValidatedUser(zuid);
		
		return Util.deleteUserMobileScreenName(user, new UserPhone(iamFormatMobileNumber).getPhoneNumber());
	}
	
	@Override
	public boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, String ipAddress) throws IAMException {
	
		GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
		
		if (geoInfo != null) {
			
			ConditionalPolicy.ClientApp clientApp = (AccountsConstants.AuthMode.TPCLIENT == authMode) ? ConditionalPolicy.ClientApp.TPCLIENT : ConditionalPolicy.ClientApp.WEBCLIENT;

			// IP ranges are checked for web clients always, for third-party clients only where the feature is enabled
			if (clientApp == ConditionalPolicy.ClientApp.TPCLIENT
					&& !(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction",
							"tpclient.ip.restriction.enabled.orgs", zaid, zuid))) {
			} else {

				List<IPRange> matchedIPRanges = geoInfo.getIPRanges(clientApp);

				if (clientApp == ConditionalPolicy.ClientApp.TPCLIENT && geoInfo.isUserAllowedIPEnforced() && (matchedIPRanges == null || matchedIPRanges.isEmpty())) {
					throw new IAMException(IAMException.IAMErrorCode.IP107);
				}

				if (!GeoInfo.isIPWithinRange(ipAddress, matchedIPRanges)) {
					throw new IAMException(IAMException.IAMErrorCode.T102);
				}
			}

			if (AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				
				List<GeoLocation> geoLocations = geoInfo.getGeoLocations(authMode);
				
				if(geoLocations != null && !geoLocations.isEmpty()) {
					
					IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipAddress);
					
					if(ipinfo != null) {
						
						boolean isIPMatched = false;
						
						for(GeoLocation geoLoc: geoLocations) {
							if(isIPInfoMatchingWithAddress(ipinfo, geoLoc)) {
								isIPMatched = true;
								break;
							}
						}
						
						boolean isGeoFencingAllow = AccountsConstants.LocationType.GEOFENCING_ALLOW.getIntType() == geoLocations.get(0).getLocationType();
						
						if(isGeoFencingAllow != isIPMatched) {
							throw new IAMException(IAMException.IAMErrorCode.GEO100);
						}
					}
				}
			}
		}
		return true;
	}
	
	
	public static boolean isIPInfoMatchingWithAddress(IPInfo ipinfo, GeoLocation address) {
		
		boolean isMatching = false;
		
		if(IAMUtil.isValid(address.getCountry())) {
			isMatching = address.getCountry().equalsIgnoreCase(ipinfo.getCountryCode());
		}		
		if (isMatching && IAMUtil.isValid(address.getState())) {
			isMatching = address.getState().equalsIgnoreCase(ipinfo.getRegion());
		}		
		if(isMatching && IAMUtil.isValid(address.getCity())) {
			isMatching = address.getCity().equalsIgnoreCase(ipinfo.getCity());
		}
		
		return isMatching;
	}
	
	@Override
	public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException {
		
		User user = null;
		if (IAMUtil.isValid(ZUID) && (user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(ZUID)) != null) {
			if(AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if(policy == null || !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) {
					return _getAllGeoLocationsV1(user.getZaid(), ZUID);
				}
			}
		}
		return null;
	}
	@Override
	public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
		
		try {
			if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
				return null;
			}

			OrgPolicy policy = null;
			
			boolean isUserIPEnabled = true;
			boolean isGeoResEnabled = true;
			
			if(isOrgUser) {
				policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
				if(policy != null) {
					isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
					isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
				}
			}
				
			boolean isUserAllowedIPEnforced = false;

			if (isUserIPEnabled && isOrgUser && Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction",
					"tpclient.ip.restriction.enabled.orgs", zaid, zuid)) {

				List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
				if (domains != null && !domains.isEmpty()) {

					for (AccountsProto.Account.AuthDomain domain : domains) {
						String domainName = domain.getDomainName();
						Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI()
								.getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
						String policyValue;
						if (policies != null && IAMUtil.isValid(
								policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))) {
							isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
							// consider atleast one of the domain is restricted
							if (isUserAllowedIPEnforced) {
								break;
							}

						}
					}
				}
			}
			
			List<IPRange> ipranges = null;
			if(isUserIPEnabled && AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
				ipranges = _getAllIPRanges(zaid, zuid);
			}

			GeoInfo geoInfoBuilder = null;
			if(ipranges != null || isUserAllowedIPEnforced) {
				geoInfoBuilder = new GeoInfo(ipranges, null, false, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false),isUserAllowedIPEnforced);
			}
			if(isGeoResEnabled && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				
				boolean doPopulateGeoLocation = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false) ||
						authMode != AccountsConstants.AuthMode.ALL_OTHER;
				
				if (doPopulateGeoLocation) {
					List<GeoLocation> geoLocationList = _getAllGeoLocations(zaid, zuid);
					
					if(geoInfoBuilder != null) {
						geoInfoBuilder.setGeoLocationList(geoLocationList, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false));
					}
					else if(geoLocationList != null) {
						geoInfoBuilder = new GeoInfo(ipranges, geoLocationList, true,AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false),isUserAllowedIPEnforced);
					}	
				}				
			}
			return geoInfoBuilder;
		} catch (Exception e) {
			String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " + authMode + " zuid : " + zuid;
			LOGGER.log(Level.SEVERE, msg, e);
			if (e instanceof IAMException) {
				throw e;
			}
			return null;
		}
	}
	
	public static List<IPRange> _getAllIPRanges(String zaid, String zuid) throws IAMException {
		if(AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
			AccountsProto.Account.User.UserAuthorizedIp[] uais = (AccountsProto.Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(Accounts.getUserAuthorizedIpURI(zaid, zuid));
			if(uais != null) {
				List<IPRange> ipRangeList = new ArrayList<IPRange>(uais.length);
				for(AccountsProto.Account.User.UserAuthorizedIp uai : uais) {
					IPRange ip = ProtoToZliteUtil.toIPRange(uai);
					ipRangeList.add(ip);
				}
				return ipRangeList;
			}
		}
		return null;
	}
    
    /**
     * Returns null both when the global geo switch is off and when the fetch yields no array.
     * Callers needing a list use the V1 variant.
     */
    public static List<GeoLocation> _getAllGeoLocations( String zaid, String zuid ) throws IAMException
    {
        if( AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() )
        {
            AccountsProto.Account.User.GeoLocation[] geoLocations = (AccountsProto.Account.User.GeoLocation[]) RestProtoUtil.GETS( Accounts.getGeoLocationURI( zaid, zuid ) );
            
            if( geoLocations != null ) {
                List<GeoLocation> geoLocs = new ArrayList<>( geoLocations.length );
                
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations)
                {
                    GeoLocation geo = ProtoToZliteUtil.toGeoLocation(geoLocation);
                    geoLocs.add( geo );
                }
                return geoLocs;
            }
        }
        
        return null;
    }
    
    /**
     * Used to fetch List of GeoLocations ( Fences ). For orgs configured for it, all other auth modes are added to each location.
     *
     * @return The GeoLocation Object List, empty if none are found
     * @throws IAMException
     */

    public static List<GeoLocation> _getAllGeoLocationsV1( String zaid, String zuid ) throws IAMException
    {
        List<GeoLocation> geoLocationList = _getAllGeoLocations( zaid, zuid );

        if( geoLocationList != null )
        {
            boolean isOtherAuthModesEnforced = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false);
            if(isOtherAuthModesEnforced)
            {
                for( GeoLocation geoLocation : geoLocationList )
                {
                    // Adds the remaining auth modes to the objects in this returned list only.
                    geoLocation.addAllOtherAuthMode();
                }
            }   

            return geoLocationList;
        }
        // Null from the fetch becomes an empty list, so callers never see null here.
        return new ArrayList<>(0);
    }


    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException
    {
        try
        {
            // Invalid ids or a missing auth mode return null without any lookup.
            if( ! (IAMUtil.isValid( zaid ) && IAMUtil.isValid( zuid ) ) || authMode == null )
            {
                return null;
            }

            OrgPolicy policy = null;
            // Both checks default to on, so non-org users and orgs without a policy keep IP and
            // geo restriction.
            boolean isUserIPEnabled  = true, isGeoResEnabled = true;
            if(isOrgUser)
            {
                policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
                if(policy != null)
                {
                    isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP );
                    isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO );
                }
            }

            boolean isUserAllowedIPEnforced = false;
            // IP enforcement applies only to org users whose org has not disabled IP restriction.
            if( isUserIPEnabled && isOrgUser)
            {
                isUserAllowedIPEnforced = _getIsIPEnforced(zaid,zuid);
            }

            List<IPRange> ipRanges = null;

            if(isUserIPEnabled)
            {
                ipRanges = _getAllIPRanges( zaid, zuid );
            }

            List<GeoLocation> geoLocationList = null;

            // Fences are loaded only if the org allows geo restriction, the global switch is on,
            // and the org applies fences to this auth mode.
            if( isGeoResEnabled && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() && com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid) )
            {
                geoLocationList = _getAllGeoLocationsV1( zaid, zuid );
            }

            return new GeoInfo(ipRanges,geoLocationList,isUserAllowedIPEnforced);
        }
        catch( Exception e )
        {
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " +authMode+ " zuid : " +zuid;
            LOGGER.log( Level.SEVERE, msg, e );
            // Only IAMException is rethrown. Any other failure is logged and the method returns
            // null.
            if(e instanceof IAMException)
            {
                throw (IAMException)e;
            }
        }
        return null;
    }

    /**
     * Used to check if  user is enforced with IP Restriction/Filtering.
     * @return boolean : If true. User is enforced with IP Restriction.
     *
     * @throws IAMException
     */

    @Override
    public boolean _getIsIPEnforced( String zaid, String zuid) throws IAMException
    {
        boolean isUserAllowedIPEnforced = false;

        // Off for users and orgs outside this feature rollout, which leaves the result false.
        if(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
            List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains( zuid );
            if ( domains != null && !domains.isEmpty() )
            {
                for ( AccountsProto.Account.AuthDomain domain : domains )
                {
                    String domainName = domain.getDomainName();
                    String policyValue;
                    Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue( IAMUtil.getLong( zaid), domainName );
                    // The policy value is an integer bitmask of client apps, and only the TPCLIENT
                    // bit counts. For example, a value of 5 (bits 0 and 2) enforces only if
                    // TPCLIENT's index is 0 or 2.
                    if ( policies != null && IAMUtil.isValid(policyValue = policies.get( AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName() )))
                    {
                        isUserAllowedIPEnforced =  AccountsUtil.toBitSet( IAMUtil.getInt( policyValue ) ).get( ConditionalPolicy.ClientApp.TPCLIENT.getValue() );

                        if( isUserAllowedIPEnforced )//Even if one policy is enforced. Entire user is enforced.
                            break;
                    }
                }
            }
        }
        return isUserAllowedIPEnforced;
    }

    /**
     * Returns null when the id is invalid, the user is unknown or no app passwords are returned.
     */
    public List<AppPassword> getAllAppPasswords(String zuid) throws IAMException
    {
        if (IAMUtil.isValid(zuid)) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user != null) {
                AccountsProto.Account.User.AppPassword[] appPasswords = (AccountsProto.Account.User.AppPassword[]) RestProtoUtil.GETS(Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()));
                if (appPasswords != null){
                    List<AppPassword> appPasswordDetails=new ArrayList<>(appPasswords.length);
                    for (AccountsProto.Account.User.AppPassword appPassword : appPasswords){
                        appPasswordDetails.add(ProtoToZliteUtil.toAppPassword(appPassword));
                    }
                    return appPasswordDetails;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the id is invalid, the user is unknown or no devices are returned.
     */
    public List<UserDevice> getAllUserDevices(String zuid) throws IAMException
    {
        if (IAMUtil.isValid(zuid)) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user != null) {
                AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                if(userDevices != null) {
                    List<UserDevice> deviceList = new ArrayList<>(userDevices.length);
                    for(AccountsProto.Account.User.UserDevice device : userDevices) {
                        deviceList.add(ProtoToZliteUtil.toUserDevice(device));
                    }
                    return deviceList;
                }   
            }
        }
        return null;
    }

    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> attributeNames) throws IAMException
    {
        throw new UnsupportedOperationException("This method won't get a call");
    }

    /**
     * Returns null for an invalid id or an absent user record. Resource failures are reported as
     * Z101, while IAM errors pass through unchanged.
     */
    public String getUserAboutMe(String ZUID)
            throws IAMException {
        if (IAMUtil.isValidZid(ZUID)) {
            try {
                User user = Util.getValidatedUser(ZUID);
                AccountsProto.Account.User userGet = Accounts.getUserURI(user.getZaid(), ZUID).GET();
                if (userGet == null) return null;
                return userGet.getAboutMe();
            } catch (IAMException e) {
                throw e;
            } catch (ResourceException e) {
                throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while fetching user about me");
            }
        }
        return null;
    }

    @Override
    public boolean deleteGeoLocations(String zuid, List<String> geoLocationIds) throws IAMException {
        // A null or empty id list deletes nothing and returns false without looking up the user.
        if ( geoLocationIds != null && geoLocationIds.size() > 0 ) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if(user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            if (null != orgPolicy && orgPolicy.isUserGeoLocationEnforced()) {
                // When the org enforces geofences, count the fences that would remain after this
                // delete and refuse with GEO104 if none would. For example, a user with 3 fences
                // deleting all 3 leaves 0 and is refused, while deleting 2 leaves 1 and proceeds.
                long geofenceLength = RestProtoUtil.COUNT(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.NOT_IN, geoLocationIds.toArray())).build());
                if (geofenceLength <= 0) {
                    throw new IAMException(IAMException.IAMErrorCode.GEO104);
                }
            }
            
            // Deletes only the given ids, scoped to this user's fence URI.
            URI geoLoctionURI = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.IN, geoLocationIds.toArray())).build();
            boolean deleted = RestProtoUtil.DELETE(geoLoctionURI);
            return deleted;
        }
        return false;        
    }

    @Override
    public boolean deleteAllGeoLocations(String zuid) throws IAMException {
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
        // Deleting every fence would leave an enforced user with none, so it is refused outright
        // rather than counted.
        if (null != orgPolicy && orgPolicy.isUserGeoLocationEnforced()) {
            throw new IAMException(IAMException.IAMErrorCode.GEO104);
        }
        boolean deleted = RestProtoUtil.DELETE(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()));
        return deleted;
    }

    public List<GeoLocation> addGeoLocations(String zuid, List<GeoLocation> geoLocs, AccountsConstants.LocationType locType) throws IAMException {
        
        // Returns null without validation when there is nothing to add or the geo feature is off.
        if(geoLocs == null || geoLocs.isEmpty() || !AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() ) {
            return null;
        }
        
        User user = Util.getValidatedUser(zuid, true, true);
        OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
        // An org that has disabled geo restriction may not gain new fences.
        if(policy!=null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) 
        {
            throw new IAMException(IAMException.IAMErrorCode.GEO105);
        }
        
        List<GeoLocation> existingLocs = Util.USERAPI.getGeoLocations(zuid);
        // When access control is not exposed, the caller's type is ignored and every fence becomes
        // an allow fence.
        if(!AccountsConfiguration.SHOW_GEO_LOCATION_ACCESS_CTRL.toBooleanValue()) 
        {
            locType = AccountsConstants.LocationType.GEOFENCING_ALLOW;
        }
        if( existingLocs != null && !existingLocs.isEmpty() ) 
        {
            // All of a user's fences share one location type, and the first existing fence decides
            // it. A null type inherits it, while a different type is rejected with GEO102.
            AccountsConstants.LocationType oldLocType = AccountsConstants.LocationType.getType(existingLocs.get(0).getLocationType());
            if(locType == null) 
            {
                locType = oldLocType;
            }
            else if( locType != oldLocType ) 
            {
                throw new IAMException(IAMException.IAMErrorCode.GEO102);
            }
        }
        else
        {
             // With no existing fences there is nothing to inherit, so a type is required.
             if( locType == null ) 
             {
                throw new IAMException(IAMException.IAMErrorCode.GEO102);
             }
             
        }
        
        List<String> countryList = IAMGeoDetails.getInstance("en").getCountryCodeList();
        HashMap<String, List<String>> countryVsState = null;
        // State checks run only under this setting. When it is off, any supplied state is dropped
        // and stored as null.
        if((Boolean) AccountsConfiguration.getConfigurationTyped( "enabled.geolocation.state.configuraion", false ))
        {
            countryVsState = Util.getCountryVsStateList();
        }
        ArrayList<AccountsProto.Account.User.GeoLocation> addressList = new ArrayList<>();
        // A single bit at the SIGNIN index. For example, index 3 gives 8.
        int defaultAuthMode = 1<<AccountsConstants.AuthMode.SIGNIN.getValue();
        if( ! AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue() )
        {
            // When auth modes are not exposed, new fences apply to SIGNIN, TPCLIENT and OAUTH
            // together.
            BitSet bitSet = new BitSet();
            bitSet.set( AccountsConstants.AuthMode.SIGNIN.getValue() );
            bitSet.set( AccountsConstants.AuthMode.TPCLIENT.getValue() );
            bitSet.set( AccountsConstants.AuthMode.OAUTH.getValue() );
            defaultAuthMode = AccountsUtil.toInt( bitSet );
        }
        
        // Every location is validated before the single POST below, so one bad country or state
        // rejects the whole batch and nothing is saved.
        for( GeoLocation geoLoc : geoLocs)
        {
            String countryCode = geoLoc.getCountry();
            if(!countryList.contains( countryCode ))
            {
                throw (IAMException)new IAMException( IAMException.IAMErrorCode.ZCC100 ).setErrorResource( countryCode );
            }
            
            String state = null;
            if( geoLoc.getState() != null && countryVsState != null )
            {
                // The country map is keyed by lower-case code, but the state must match the list
                // exactly as given.
                List<String> allowedStates = countryVsState.get( countryCode.toLowerCase() );
                if( allowedStates == null || !allowedStates.contains( geoLoc.getState() ) )
                {
                    throw new IAMException( IAMException.IAMErrorCode.GEO103 );
                }
                state = geoLoc.getState();
            }

            // A blank name is stored as "default".
            String name = IAMUtil.isValid( geoLoc.getName() ) ? geoLoc.getName() : "default";

            // -1 means the caller gave no auth modes, so the default mask is used.
            int authMode = geoLoc.getAuthModes() == -1 ? defaultAuthMode : geoLoc.getAuthModes();
            addressList.add(AccountsProto.Account.User.GeoLocation.newBuilder()
                    .setLocationName(name)
                    .setLocationType( locType.getIntType() )
                    .setCountry( countryCode )
                    .setState( state )
                    .setAuthModes( authMode )
                    .build());
        }
        
        if( ! addressList.isEmpty() )
        {
            URI uri = Accounts.getGeoLocationURI( user.getZaid(), user.getZuid() );
            
            RestProtoUtil.POST( uri, addressList.toArray( new AccountsProto.Account.User.GeoLocation[addressList.size()] ) );
                
            
            // The created records are read back from the URI after the POST. Null is returned if
            // none are reported.
            List<Message> modifiedResources = uri.getAllModifiedMessages();
            if( modifiedResources != null && !modifiedResources.isEmpty() )
            {
                List<GeoLocation> newGeoLocations = new ArrayList<>();
                for( Message msg : modifiedResources )
                {
                    AccountsProto.Account.User.GeoLocation geoLoc = (AccountsProto.Account.User.GeoLocation)msg;
                    newGeoLocations.add( ProtoToZliteUtil.toGeoLocation( geoLoc ) );
                }
                return newGeoLocations;
            }
        }
        
        return null;
    }

    /**
     * Returns false when there is no input or the geo feature is off. Non-IAM failures are logged
     * and surface as Z101.
     */
    public boolean updateGeoLocation( String zuid, String geoLocationId, GeoLocation geoLoc ) throws IAMException
    {
        if( geoLoc != null && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() )
        {
            String newCountryCode = null;
            try
            {
                User user = Util.getValidatedUser(zuid, true, true);
                newCountryCode = geoLoc.getCountry();
                // The country is checked only when supplied, since a null country keeps the stored
                // one for the state check.
                if(newCountryCode != null )
                {
                    List<String> countryList = IAMGeoDetails.getInstance("en").getCountryCodeList();
                    if(!countryList.contains( newCountryCode ))
                    {
                        throw (IAMException)new IAMException( IAMException.IAMErrorCode.ZCC100 ).setErrorResource( newCountryCode );
                    }
                }
                AccountsProto.Account.User.GeoLocation oldLocation = Accounts.getGeoLocationURI( user.getZaid(),  user.getZuid(), geoLocationId ).GET();
                // An unknown fence id fails with GEO106 before any write.
                if(oldLocation == null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.GEO106);
                }
                String state = null;
                if( geoLoc.getState() != null && (Boolean) AccountsConfiguration.getConfigurationTyped( "enabled.geolocation.state.configuraion", false ) )
                {
                    HashMap<String, List<String>> countryVsState = Util.getCountryVsStateList();
                    // A state is validated against the new country if one was given, otherwise
                    // against the stored one.
                    String country = newCountryCode == null ? oldLocation.getCountry() : newCountryCode;
                    List<String> allowedStates = countryVsState.get( country.toLowerCase() );
                    if( allowedStates == null || !allowedStates.contains( geoLoc.getState() ) )
                    {
                        throw new IAMException( IAMException.IAMErrorCode.GEO103 );
                    }
                    state = geoLoc.getState();
                }
                
                AccountsProto.Account.User.GeoLocation.Builder geoLocBuilder = AccountsProto.Account.User.GeoLocation.newBuilder()
                        .setLocationName( geoLoc.getName() )
                        .setCountry( geoLoc.getCountry() )
                        .setState( state ) ;
                
                // When the country changes and no validated state was set, the builder still gets
                // a state value, so the update carries a state field instead of omitting it
                // alongside the new country.
                if( newCountryCode != null && !oldLocation.getCountry().equals( newCountryCode ) && !geoLocBuilder.hasState() )
                {
                    geoLocBuilder.setState( "" );
                }
                // Auth modes change only when they are exposed and the caller supplied them (not
                // -1). Otherwise the stored modes are left out of the update.
                if( AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue() && geoLoc.getAuthModes() != -1)
                {
                    geoLocBuilder.setAuthModes(geoLoc.getAuthModes());
                }
                RestProtoUtil.PUT( Accounts.getGeoLocationURI( user.getZaid(),  user.getZuid(), geoLocationId ), geoLocBuilder.build() );
                return true;
            }
            catch( Exception e )
            {
                String msg = "!!!Exception while update geolocations zuid : " +zuid+ ", geoLocationId : "+geoLocationId+", country : "+newCountryCode;
                LOGGER.log( Level.SEVERE, msg, e );
                if( e instanceof IAMException )
                {
                    throw (IAMException)e;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
        return false;
    }
    
    
    /**
     * Only existing org users can be counted, otherwise U101 or U176 is thrown. Each non-empty
     * filter list adds an IN condition joined by AND, and empty or null lists leave that filter
     * out.
     */
    public long getUserUnifiedGroupsCount(String zuid, List<AccountsConstants.UnifiedGroupType> groupTypes, List<AccountsConstants.UnifiedSmartGroup> smartGroupStatus) throws IAMException{
        User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
        if(!IAMUtil.isValid( user )) {
            throw new IAMException( IAMException.IAMErrorCode.U101 );
        }
        if (!user.isOrgUser()){
            throw new IAMException( IAMException.IAMErrorCode.U176 );
        }
        Criteria countCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid);
        if(IAMUtil.isValidCollection(groupTypes)) {
            List<Integer> groupTypesInt = groupTypes.stream().map(AccountsConstants.UnifiedGroupType::getValue).collect(Collectors.toList());
            countCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypesInt.toArray()));
        }
        if(IAMUtil.isValidCollection(smartGroupStatus)){
            List<Integer> smartGroupStatusInt = smartGroupStatus.stream().map(AccountsConstants.UnifiedSmartGroup::getSmartGroupStatus).collect(Collectors.toList());
            countCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Criteria.Comparator.IN, smartGroupStatusInt.toArray()));
        }
        Accounts.UnifiedGroupURI ugURI = Accounts.getUnifiedGroupURI(user.getZaid()).getQueryString().setCriteria(countCriteria).build();
        return RestProtoUtil.COUNT(ugURI);
    }

    /**
     * Delegates with null for the extra trailing argument.
     */
    public Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        return addUserIPAddress(ZUID, groupName, ipRanges, clientApps, expiryTime, null);
    }

    @Override
    public Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime, AccountsConstants.IPType ipType) throws IAMException {
        // The group name is checked even when there are no ranges to add.
        if(!IAMUtil.isValid(groupName)) {
            throw new IAMException(IAMException.IAMErrorCode.IP111);
        }

        // Null or empty ranges add nothing and return null, before the user or settings are
        // validated.
        if(ipRanges != null && !ipRanges.isEmpty()) {
            User user = Util.getValidatedUser(ZUID);
            validateUserIPAddress(user, ipRanges, clientApps, expiryTime);
            // All of a user's IP entries share one IP type. A request for a different type is
            // rejected, and the first entry defaults to ALLOW.
            AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()));
            AccountsConstants.IPType existingIPType = null;
            if(uaip!=null) {
                existingIPType = AccountsConstants.IPType.getIPType(uaip.getIpType());
                if(ipType!=null && ipType != existingIPType) {
                    throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP112).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.INVALID.IPTYPE"));
                }
            } else {
                existingIPType = ipType == null ? AccountsConstants.IPType.ALLOW : ipType;
            }

            int allowedClients = -1;
            BitSet bitSet = new BitSet();
            // With no client apps given, only the web client is allowed.
            if(clientApps == null || clientApps.isEmpty()) {
                bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue(), true);
            } else {
                for(ConditionalPolicy.ClientApp client : clientApps) {
                    bitSet.set(client.getValue(), true);
                }
            }
            // Each client's value is a bit position, so WEBCLIENT plus TPCLIENT sets both of their
            // bits in one int.
            allowedClients = AccountsUtil.toInt(bitSet);

            // One ID is shared by every range in this call. It is the group handle the caller uses
            // for later updates.
            Long groupIpId = UniqueIDGenerator.getNextLongID();
            AccountsProto.Account.User.UserAuthorizedIp[] uaips = new AccountsProto.Account.User.UserAuthorizedIp[ipRanges.size()];
            int i=0;
            for(IPRange iprange : ipRanges) {
                // A range with no valid to-IP is stored as a single address (from equals to). The
                // name "Unnamed" is stored as no name.
                AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                .setFromIp(iprange.getFromIPAsString())
                .setToIp(IAMUtil.isValid(iprange.getToIPAsString()) ? iprange.getToIPAsString() : iprange.getFromIPAsString())
                .setIpid(groupIpId)
                .setIpType(existingIPType.getIntType())
                .setAllowedClients(allowedClients)
                .setIpName("Unnamed".equals(groupName) ? null : groupName);
                // Null or 0 means no expiry, so the field is left unset.
                if(expiryTime != null && expiryTime != 0) {
                    uaipBuilder.setExpiryTime(expiryTime);
                }
                uaips[i++] = uaipBuilder.build(); 
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaips);
            return groupIpId;
        }
        return null;
    }

    @Override
    public boolean updateUserIPAddress(String ZUID, Long groupIpId, String groupIpName, List<IPRange> groupIPRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        // Returns false without any lookup when there is no group ID or nothing to change. A blank
        // name counts as no change.
        if(groupIpId == null || ((groupIPRanges == null || groupIPRanges.isEmpty()) && (clientApps == null || clientApps.isEmpty()) && expiryTime==null && !IAMUtil.isValid(groupIpName))) {
            return false;
        }
        User user = Util.getValidatedUser(ZUID);
        validateUserIPAddress(user, groupIPRanges, clientApps, expiryTime);
        // The group is looked up by its ID. A missing group fails with IP106 before anything is
        // written.
        AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid())
                                                                    .getQueryString()
                                                                    .setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, groupIpId))
                                                                    .build());
        if(uaip == null) {
            throw new IAMException(IAMException.IAMErrorCode.IP106);
        }

        // -1 means no clients were supplied; the stored mask is used instead.
        int allowedClients = -1;
        if(clientApps != null && !clientApps.isEmpty()) {
            BitSet bitSet = new BitSet();
            for(ConditionalPolicy.ClientApp client : clientApps) {
                bitSet.set(client.getValue(), true);
            }
            allowedClients = AccountsUtil.toInt(bitSet);
        }
        
        // Only the supplied fields go into the PUT builder. An omitted field takes its stored
        // value into the local, so newly posted ranges match the group.
        AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder();
        if(expiryTime != null) {
            uaipBuilder.setExpiryTime(expiryTime);
        } else {
            expiryTime = uaip.getExpiryTime();
        }
    
        if(allowedClients!=-1) {
            uaipBuilder.setAllowedClients(allowedClients);
        } else {
            allowedClients = uaip.getAllowedClients();
        }
 
        if(IAMUtil.isValid(groupIpName)) {
            uaipBuilder.setIpName(groupIpName);
        } else {
            groupIpName = uaip.getIpName();
        }

        // The PUT is skipped when only ranges changed.
        if(uaipBuilder.hasAllowedClients() || uaipBuilder.hasExpiryTime() || uaipBuilder.hasIpName()){
            RestProtoUtil.PUT(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid())
                                .getQueryString()
                                .setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, groupIpId))
                                .build(), uaipBuilder.build());
        }

        // New ranges are posted under the existing group ID. They take the IP type from the stored
        // record and the name, clients and expiry as merged above.
        if(groupIPRanges != null && !groupIPRanges.isEmpty()) {
            AccountsProto.Account.User.UserAuthorizedIp[] uaips = new AccountsProto.Account.User.UserAuthorizedIp[groupIPRanges.size()];
            int i=0;
            for(IPRange iprange : groupIPRanges) {
                uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                .setFromIp(iprange.getFromIPAsString())
                .setToIp(IAMUtil.isValid(iprange.getToIPAsString()) ? iprange.getToIPAsString() : iprange.getFromIPAsString())
                .setIpName(groupIpName)
                .setAllowedClients(allowedClients)
                .setIpid(groupIpId)
                .setIpType(uaip.getIpType())
                .setExpiryTime(expiryTime);
                uaips[i++] = uaipBuilder.build(); 
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaips);
        }
        return true;
    }

    /**
    * validation for user ip address.
    *
    * @param user          user details.
    * @param ipr           IPRange list.
    * @param clientApps    client apps.
    * @param expiryTime    expiry time, 0 or null for none.
    * @throws IAMException if user IP validation is disabled, if the third party client is selected without the feature being allowed,
    *                      if the expiry time has passed, if the configuration is restricted by the user's organization policy
    *                      or if an IP range is invalid.
    */
    public static void validateUserIPAddress(User user,List<IPRange> ipr, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        // The feature switch is checked first, so IP109 hides every other validation error.
        if(!AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
            throw new IAMException(IAMException.IAMErrorCode.IP109);
        }
        // The third-party client needs a per-user or per-org feature allowance.
        if((clientApps!= null && !clientApps.isEmpty()) && clientApps.contains(ConditionalPolicy.ClientApp.TPCLIENT) && !Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", user.getZaid(), user.getZuid())) {
            throw new IAMException(IAMException.IAMErrorCode.IP108);
        }

        // Null or 0 means no expiry. Any other time must not have passed yet.
        if(expiryTime != null && expiryTime != 0 && expiryTime < System.currentTimeMillis()) {
            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP110).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.INVALID.EXPIRY.TIME"));
        }

        // Only org users are bound by the org policy. It is read through the current ZAID, not the
        // user's own.
        if(user.isOrgUser()) {
            OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP)){
                throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP105).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
            }
        }
        validateIPAddress(ipr);
    }

    /**
     * Each range must start at an IPv4 or IPv6 address and, when it has an end, end at an address
     * of the same kind that is not below the start.
     */
    public static void validateIPAddress(List<IPRange> ipr) throws IAMException {
        if(ipr != null && !ipr.isEmpty()) {
            for(IPRange iprange : ipr) {
                String fromIpRange = iprange.getFromIPAsString();
                String toIpRange = iprange.getToIPAsString();
                if (IAMUtil.isIP4(fromIpRange)) {
                    if (IAMUtil.isValid(toIpRange)) {
                        if (!IAMUtil.isIP4(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                        }
                        if (IPUtil.IP_LONG(fromIpRange) > IPUtil.IP_LONG(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP102, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.ERROR.NOT.IN.RANGE", fromIpRange, toIpRange));
                        }
                    }
                } else if (IAMUtil.isIP6(fromIpRange)) {
                    if (IAMUtil.isValid(toIpRange)) {
                        if (!IAMUtil.isIP6(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                        }
                        // Both addresses are formatted first, so short and full forms of IPv6
                        // compare alike.
                        if (!IPUtil.compareIpv6Address(IPUtil.toIpv6FormattedAddress(fromIpRange), IPUtil.toIpv6FormattedAddress(toIpRange))) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP102, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.ERROR.NOT.IN.RANGE", fromIpRange, toIpRange));
                        }
                    }
                } else {
                    throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                }
            }
        }
    }

    public String addAgentUserToOrg(String zoid, int orgType, String zsoidOrZaaid, String firstName, String lastName, String emailIdOrUserName) throws IAMException {
        // The identifier may be an email ID or a user name; all checks fail with the same U104.
        if (!IAMUtil.isValid(zoid) || !IAMUtil.isValid(zsoidOrZaaid) || ( !IAMUtil.isValidEmailId(emailIdOrUserName) && !IAMUtil.isValidUserName(emailIdOrUserName)) ) {
            throw new IAMException(IAMException.IAMErrorCode.U104, "Invalid UserName or Email id");
        }
        // An unknown org type fails here, before any role check.
        AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        if (orgTypeObj == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zidType = orgTypeObj.isServiceOrg() ? "sorg" : "appaccount";
        AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, zsoidOrZaaid, zidType, true);
        User currentUser = IAMUtil.getCurrentUser();
        // A caller from another org may add the user only when the target org is the directory app
        // account of the given service org. For non-service org types the directory ZAAID stays
        // -1, so the request always fails with ACL01.
        if (!currentUser.getZoid().equals(zoid)) {
            long directoryZaaid = -1L;
            if (orgTypeObj.isServiceOrg()) {
                ServiceOrg serviceOrg = null;
                if ((serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoidOrZaaid))) != null) {
                    directoryZaaid = serviceOrg.getDirectoryZaaid();
                }
            }
            AppAccount parentAppAccount = (directoryZaaid != -1L) ? Util.appAccountVOAPI.getAppAccount(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid) : null;
            if (parentAppAccount == null || !parentAppAccount.getZaid().equals(zoid)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        // A last name alone is dropped. "Ann" and "Lee" give "Ann Lee".
        String fullName = null;
        if(IAMUtil.isValid(firstName)) {
            fullName = firstName;
            if(IAMUtil.isValid(lastName)) {
                fullName += " "+lastName;
            }
        }

        Service currentService = Util.getCurrentService();
        // The referrer is the domain of the current service, or of the IAM URL when no service is
        // set.
        String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl())
                : IAMUtil.getDomain(Util.getIAMURL());
        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
        String remoteIPAddress = (currentRequest != null) ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
        // Missing and private addresses are passed as an empty string.
        remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
        // Country, language and timezone are taken from the admin making the call.
        return addUser1(emailIdOrUserName, null, null, null, IAMUtil.getLong(zoid), null, fullName, null, currentUser.getCountry(), currentUser.getLanguage(), currentUser.getTimezone(), remoteIPAddress, referrer, null, false, null, false, false, -1, true, -1, true, true);
    }
    
    /**
     * <p>
     * Method to fetch user zuid multi dc info data.
     * </p>
     * 
     * @param zuid user's zuid
     * @return User multi dc info details
	 * @throws IAMException 
     */
    @Override
	public List<UserMultiDCInfo> _getUserMultiDCInfoList(String zuid) throws IAMException {
		// Returns null, never an empty list, for an invalid ZUID, an unknown or non-multi-DC user,
		// or no records.
		if(IAMUtil.isValidZid(zuid)) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null && user.isMultiDCUser()) {
				AccountsProto.Account.User.UserMultiDCInfo[] multiDCInfoArr = (AccountsProto.Account.User.UserMultiDCInfo[]) RestProtoUtil.GETS(Accounts.getUserMultiDCInfoURI(user.getZaid(), zuid));
				if(multiDCInfoArr != null && multiDCInfoArr.length > 0) {
					List<UserMultiDCInfo> voList = new ArrayList<>(multiDCInfoArr.length);
					for(AccountsProto.Account.User.UserMultiDCInfo infoProto : multiDCInfoArr) {
						voList.add(ProtoToZliteUtil.toUserMultiDCInfoVO(zuid, infoProto));
					}
					return voList;
				}
			}
		}
		return null;
	}

    public boolean resetTFAAndEnforceOneauthByAdmin(String resetUserZuid, boolean isEnforcementRequired) throws IAMException {
        // The reset runs outside the try, so its failures propagate without the warning log.
        resetTFAByAdmin(resetUserZuid);
        try {
            User user = Util.USERAPI.getUserFromZUID(resetUserZuid);
            AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED")); 
            if(isEnforcementRequired) {
                // Any stored value other than "true" counts as not enforced and is overwritten.
                if(prop == null || !Boolean.valueOf(prop.getPropValue())) {
                    RestProtoUtil.POSTonPUT(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED"), AccountsProto.Account.User.Properties.newBuilder().setPropValue("true").build());
                }
            } else {
                // Disabling deletes the property whatever its value.
                if(prop != null) {
                    RestProtoUtil.DELETE(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED"));
                }
            }
            return true;
        } catch(IAMException ex) {
            LOGGER.log(Level.WARNING, "Enforce Oneauth : Error occured while enforceing oneauth for the user  ZUID : {0}", new Object[] { resetUserZuid });
            throw ex;
        }
    }
    
    public boolean updateAffiliateAutoCloneAccountCreationStatus(String zuid, boolean enable) throws IAMException {
        // The calling service is checked before the ZUID is even validated.
        MultiDCUtil.validateServiceForAffiliateAPIAccess();
        if(IAMUtil.isValidZid(zuid)) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null) {
                if (!user.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.U120);
                }
                if (user.isOrgUser()) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                String allowedDCs = MultiDCUtil.getUserAllowedDCsToClone(user);
                URI uri = Accounts.getUserMultiDCInfoURI(user.getZaid(), user.getZuid());
                if (enable) {
                    // Enabling is a no-op when cloning to all DCs is already allowed.
                    if ("all_dcs".equals(allowedDCs)) {
                        return true;
                    }
                    // The all-DC permission is a marker record whose multi-DC ZUID is "-1".
                    RestProtoUtil.POST(uri, AccountsProto.Account.User.UserMultiDCInfo.newBuilder().setMultidcZuid("-1").setDc("all_dcs").setDcType(UserMultiDCInfo.MultiDCType.CLONED_DC.getType()).build());
                } else {
                    if ("all_dcs".equals(allowedDCs)) {
                        // Disabling removes only the "-1" marker. When it is absent, the method
                        // returns true with no change.
                        return RestProtoUtil.DELETE(uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.MULTIDC_ZUID, Criteria.Comparator.EQUALS, "-1")).build());
                    }
                }
				return true;
			}
		}
		// False means an invalid ZUID or no such user.
		return false;
    }

    /**
     * Every call fails with Z101.
     */
    public boolean createAffiliateCloneAccount(String zuid, String dc, VOMap<Object> customParam) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

}
