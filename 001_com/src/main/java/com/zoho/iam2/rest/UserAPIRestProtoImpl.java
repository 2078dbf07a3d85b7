/*
 * Implements the user API by turning each call into REST reads and writes on protobuf resources
 * through RestProtoUtil and the URI builders: mainly Accounts user sub-resources, plus
 * AgentResource lookups, app roles, OAuth tokens and system records. Most methods follow one path:
 * resolve the user or its ZAID from the ZUID, check the acting user's rights through
 * CSPersistenceAPIImpl and org policies, build a partial protobuf message, write it, then send
 * language-change and ticket-clear notifications whose failures are only logged. Overload families
 * funnel into one fullest form, such as addUser1, addUserToOrg, resetPassword and changeProfile.
 * Other users are often looked up through Util.USERAPI rather than through this instance, and the
 * acting user, request and service are read from thread-bound helpers at call time. Results come
 * back as booleans, nulls, status strings or IAMException error codes, and non-IAM failures are
 * usually wrapped as Z101.
 */
package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.ResourceException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.List;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import java.text.SimpleDateFormat;
import com.adventnet.iam.Group;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.GeoRestrictionType;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.UserSession;
import com.zoho.accounts.Accounts.PasswordHistoryURI;
import com.zoho.accounts.Accounts.UserAllDomainsTokenURI;
import com.zoho.accounts.Accounts.UserAuthorizedIpURI;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.AccountsProto.Account.User.TrustedDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAuthorizedIp;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import java.util.BitSet;
import java.util.Properties;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.zoho.SendMail;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.webclient.util.WebClientUtil;
import java.util.Enumeration;
import org.json.JSONException;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.util.RESTConstants;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.phone.SMS;
import java.net.URLEncoder;
import com.adventnet.iam.UserInfo;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.protobuf.Descriptors;
import org.json.JSONObject;
import com.zoho.accounts.IAM2APIResponse;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import org.json.JSONArray;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.UserDevice;
import com.zoho.accounts.internal.util.IPInfo;

/**
 * Holds no instance fields besides the static logger, so nothing is carried from one call to the
 * next on an instance. Writes go through RestProtoUtil or through the URI objects' own
 * GET/POST/PUT/DELETE methods.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

  private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

  /**
   * Activation and deactivation share one write: a User message with only userStatus set (1 to
   * activate, 0 otherwise) is PUT to the user's URI under its own ZAID. Groups and unknown ZUIDs
   * fall through to U101. The role check runs before the write and throws ACL01, so a refused
   * caller changes nothing. Unlike the bulk overload further down, no sessions are removed when
   * deactivating here.
   */
  @Override
  public boolean activateUser(long ZUID, boolean activate) throws IAMException
  {
    User user = Util.USERAPI.getUser(ZUID);
    if (user != null && !user.isGroup()) {
      if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      }
      RestProtoUtil.PUT(Accounts.getUserURI(user.getZaid(), ZUID), AccountsProto.Account.User.newBuilder().setUserStatus(activate ? 1 : 0).build());
      return true;
    }
    throw new IAMException(IAMException.IAMErrorCode.U101);
  }

  /**
   * Converts the lite UserEmail to its protobuf form, carrying isConfirmed over as isVerified, and
   * hands it to commonAddEmail with added-email notifications on and no confirmation mail. The
   * null check comes first because every getter below would fail on a null argument.
   */
  @Override
  public boolean addEmail(UserEmail ue) throws IAMException
  {
    if (ue == null) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(ue.getEmailId()).setIsPrimary(ue.isPrimary()).setIsVerified(ue.isConfirmed()).build();
    return commonAddEmail(String.valueOf(ue.getZUID()), uemail, true, false);
  }

  /**
   * Shared path for every add-email entry point. The incoming primary and verified flags are only
   * a request. Primary can be forced when the user has no usable primary address. Verified can be
   * forced for the user's own blocked-domain address, or recomputed from the org's domains for org
   * users. The try block sends every failure through the final catch, so callers see any Exception
   * as an IAMException.
   */
  private boolean commonAddEmail(String ZUID, AccountsProto.Account.User.UserEmail ue, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException {
    try {
      if(ue==null) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      // Validation happens before the user lookup, so malformed input fails with U104 without a
      // backend read.
      if (!IAMUtil.isValidEmailId(ue.getEmailId())) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      User user = Util.getValidatedUser(ZUID);
      ue = !ue.getIsPrimary() && !IAMUtil.isValidEmailId(user.getPrimaryEmail()) ?
        ue.toBuilder().setIsPrimary(true).build() : ue;
      // The policy check runs after the primary flag is final, because checkEmailPolicy picks the
      // change-primary or the add-secondary org policy from that flag. It throws its own error
      // codes when it refuses.
      if(!checkEmailPolicy(user, ue.getIsPrimary())){
        throw new IAMException(IAMException.IAMErrorCode.Z101);
      }

      boolean isZohoMail = false;
      // An address under a blocked email domain is allowed only when it equals the user's own ID
      // from the User object followed by that blocked domain. That one address is marked verified
      // and skips the org-domain recomputation below. Any other address in a blocked domain fails
      // with U112.
      if(IAMUtil.isEmailHavingBlockedEmailDomain(ue.getEmailId())) {
        String blockedEmailDomain = Util.getBlockedEmailDomain();
        if(ue.getEmailId().equals(user.getZohoID()+blockedEmailDomain)) {
          isZohoMail = true;
          ue = ue.toBuilder().setIsVerified(true).build();
        }else {
          throw new IAMException(IAMException.IAMErrorCode.U112,blockedEmailDomain+" mail id cannot be added");
        }
      }
      else if (Util.USERAPI.getEmail(ue.getEmailId()) != null) {
        throw new IAMException(IAMException.IAMErrorCode.U106);
      }
      Accounts.UserEmailURI euri = Accounts.getUserEmailURI(user.getZaid(), ZUID);
      if (!isZohoMail && user.isOrgUser()) {
        ue = ue.toBuilder().setIsVerified(validateEmailDomain(user.getZOID(), ue.getEmailId())).build();
        // When the caller turned notifications off and the address came out verified, the two
        // notification exclusion attributes are added to the request. Unverified addresses never
        // get them, whatever the caller asked.
        if(!notifyAddedEmail && ue.getIsVerified()){
          euri.addAttribute("notification.email.exclusion", "true");
          euri.addAttribute("notification.primaryEmailChange.exclusion", "true");
        }
      }
      // The confirmation mail is requested only through this attribute, and it is set
      // independently of the verified flag.
      if (sendConfirmationEmail) {
        euri.addAttribute("send.mail","true");
      }      
      // Every add carries X_FWD_IAM2_API=true. The same attribute is set on the email updates in
      // changeEmailStatus1 and changeEmailStatus, and on profile updates in changeUserDetails.
      euri.addAttribute("X_FWD_IAM2_API", "true");
      RestProtoUtil.POST(euri, ue);
      // A new primary email triggers notifyLanguageChange with an empty language. Any failure
      // there is logged at FINE and ignored, so the email stays added and the method still returns
      // true.
      if (ue.getIsPrimary()) {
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
      // Backend errors whose message contains "Duplicate" are mapped to U106, which is the same
      // code the explicit existence check above uses.
      if((ex.getMessage() != null) && ex.getMessage().indexOf("Duplicate") != -1) {
        throw new IAMException(IAMException.IAMErrorCode.U106);
      }
      // Other IAMExceptions, including the validation codes thrown inside the try, pass through
      // unchanged. Anything else is wrapped as Z101 with the cause attached.
      if(ex instanceof IAMException) {
        throw (IAMException) ex;
      } else {
        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
      }
    }
  }

  /**
   * Runs the same email validation as the shared path, but first; both flags come from the caller,
   * notifications stay on and no confirmation mail is sent. changePrimaryEmail uses this form with
   * confirmed=false and primary=true.
   */
  public boolean addEmail(long ZUID, String emailId, boolean confirmed, boolean primary) throws IAMException
  {
      if (!IAMUtil.isValidEmailId(emailId)) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).setIsVerified(confirmed).build();
      return commonAddEmail(String.valueOf(ZUID), uemail, true, false);
  }

  /**
   * isVerified is left unset, so the protobuf default of false is sent unless commonAddEmail
   * recomputes it for an org user or for the blocked-domain case. The caller decides whether the
   * added-email notification is suppressed.
   */
  public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail) throws IAMException
  {
    if (!IAMUtil.isValidEmailId(emailId)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
    return commonAddEmail(ZUID, uemail, notifyAddedEmail, false);
  }
  
  /**
   * Same as the four-argument form, but it also lets the caller request the confirmation mail
   * through the send.mail attribute.
   */
  public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException
  {
    if (!IAMUtil.isValidEmailId(emailId)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
    return commonAddEmail(ZUID, uemail, notifyAddedEmail, sendConfirmationEmail);
  }

  /**
   * Shortest signup overload: forwards everything with a null user agent.
   */
  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,boolean isOneTimePassword,boolean isImportingUser,boolean isImportedInactive) throws IAMException
  {
    return addUser1(emailId,userName,orgName,ZOID,password,fullName,displayName,country,language,timezone,ipAddress,referrer,null,isOneTimePassword,isImportingUser,isImportedInactive);
  }

  /**
   * Adds the user agent and forwards with no password hash function.
   */
  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,boolean isImportingUser,boolean isImportedInactive) throws IAMException
  {
    return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, null, isImportingUser, isImportedInactive);
  }

  /**
   * Forwards with expiry -1, which skips the extended-info write, and with isConfirmed=false.
   */
  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,String passwordHashFunction, boolean isImportingUser,boolean isImportedInactive) throws IAMException
  {
    return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, -1, false);
  }

  /**
   * Create a new Account/user.
   *
   * @param expiry to mark user account to expire after expiry days
   */
  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,String passwordHashFunction, boolean isImportingUser,boolean isImportedInactive,int expiry, boolean isConfirmed) throws IAMException
  {
    // Forwards with no screen name and with the default identity provider's database value.
    return addUser1(emailId, null, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, expiry, isConfirmed, AccountsConstants.IdentityProvider.ZOHO.dbValue());
  }


  /**
   * Create a new account.
   */
  public String addUser1(String emailId,String screenName, String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,String passwordHashFunction, boolean isImportingUser,boolean isImportedInactive,int expiry, boolean isConfirmed, int idp) throws IAMException
  {
    // Core account creation. The order of steps matters: org checks come first, then the email or
    // screen-name check, then removal of an earlier signup for the same address. Name and domain
    // checks and the org user limit follow, and only then comes the single POST that creates the
    // user with its screen name, password and primary email as child resources. The new ids come
    // back in the returned string, not through an exception.
    Org o = Util.ORGAPI.getOrg(ZOID);
    if (o == null) {
      throw new IAMException(IAMException.IAMErrorCode.O111);
    }
    // Only an org whose status is exactly 1 can receive users; any other status fails with O123.
    if (o.getOrgStatus() != 1) {
      throw new IAMException(IAMException.IAMErrorCode.O123);
    }
    boolean isEmailNotNull = IAMUtil.isValid(emailId);
    // At least one identifier is required: either a non-blank screen name or a syntactically valid
    // email. Example: screenName "sales01" with a null email passes, while a null screen name with
    // "not-an-email" fails with U104.
    if ((!IAMUtil.isValid(screenName)) && (!isEmailNotNull || !IAMUtil.isValidEmailId(emailId))) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    // check if user is still pending activation
    // delete it if yes i.e allow second signup
    try {
        // A ZUID found for the email is passed to deleteUnConfirmedEmailAccount. In this class
        // that method throws U153 for an account that is already confirmed, and the catch below
        // translates U153 to U170. Other codes are re-thrown with a prefix that names the step
        // that failed.
        if (isEmailNotNull) {
          String zuid = RestProtoUtil.getZUIDFromEmail(emailId);
          if (zuid != null) {
              Util.USERAPI.deleteUnConfirmedEmailAccount(emailId);
            }
          }
        }
      catch (IAMException e) {
        if (IAMException.IAMErrorCode.U153.getErrorCode().equals(e.getErrorCode())) {
          throw new IAMException(IAMException.IAMErrorCode.U170);
        }
        throw new IAMException(e.getErrorCodeObj().getErrorCode(), "While deleteing Existing Email Account : "+e.getMessage());
      }
    catch (ResourceException e) {
      // Resource-level failures are logged at WARNING and then converted, keeping the backend
      // error code in the IAMException.
      LOGGER.log(Level.WARNING,"Exception while adduser ", e);
      throw new IAMException(e.getErrorCodeObj().getErrorCode(), "While deleteing Existing Email Account : "+e.getMessage());
    }
    // A null userName is allowed for screen-name or email-only signups; a non-null one must pass
    // IAMUtil.isValidUserName, or U103 is thrown.
    if (userName != null && !IAMUtil.isValidUserName(userName)) {
      throw new IAMException(IAMException.IAMErrorCode.U103);
    }
    // For non-import signups with an email, the caller's isConfirmed is overwritten. It starts as
    // true and is cleared only when configuration excludes domain validation and the domain is
    // unregistered or unverified. Imports keep the caller's value.
    if (!isImportingUser && IAMUtil.isValid(emailId)) {
      // Reads "exclude.adduser.domain.check" once. When it is "true" in any case, domain problems
      // downgrade the email to unconfirmed instead of failing the signup.
      boolean isDomainValidationExcluded = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("exclude.adduser.domain.check", "false"));
      isConfirmed = true; // emails on a registered, verified org domain are treated as confirmed
      String domainNameFromEmail = emailId.substring(emailId.indexOf('@') + 1);
      OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainNameFromEmail);
      OrgPolicy orgPolicy = null;
      // The domain passes when it belongs to this org, or to this org's parent (getParentZAID)
      // whose policy has isOrgDomainAllowedToChild set. Because of short-circuit evaluation, the
      // parent's policy is fetched only when the parent matches.
      if (orgDomain == null || 
              !(orgDomain.getZOID() == ZOID || (orgDomain.getZOID() == o.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(orgDomain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild()))) {
        if (!isDomainValidationExcluded) {
          throw new IAMException(IAMException.IAMErrorCode.O104, domainNameFromEmail+" is not registered");
        }
        else {
          isConfirmed = false;
        }
      }
      // Verification is checked separately from ownership, so a registered but unverified domain
      // fails with ODM01, or downgrades the email, even when the ownership test passed.
      if (orgDomain != null && !orgDomain.isVerified()) {
        if (!isDomainValidationExcluded) {
          throw new IAMException(IAMException.IAMErrorCode.ODM01, domainNameFromEmail+" is not verified");
        }
        else {
          isConfirmed = false;
        }
      }
    }
    // User names are compared in lower case, so "Ann" and "ann" collide with U105.
    if(userName!=null && Util.USERAPI.isUserExist(userName.toLowerCase()))
    {
      throw new IAMException(IAMException.IAMErrorCode.U105);
    }
    // Screen names only need to be unique within this org, because the ZUID lookup is scoped to
    // the ZOID string.
    if(screenName!= null && IAMUtil.isValid(RestProtoUtil.getZUIDFromScreenName(String.valueOf(ZOID), screenName))){
        throw new IAMException(IAMException.IAMErrorCode.U105);
    }
    // Blocked-domain addresses are refused only when the email is still unconfirmed at this point,
    // so a confirmed import or a verified org domain bypasses this check.
    if (!isConfirmed && isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))) {
      throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
    }
    // The limit is compared with the count that getOrgUsersCount returns for filter 1. When
    // maxAllowedUsers is less than or equal to that count, the signup fails with O116. Example: a
    // maximum of 25 with 25 counted users fails, while 24 counted users passes.
    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
    long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
    if (policy.getMaxAllowedUsers() <= count) {
      throw new IAMException(IAMException.IAMErrorCode.O116);
    }
    // Defaults: the full name falls back to the user name or "", the display name to the full
    // name, and the referrer to "".
    fullName = computeFullName(userName, fullName, emailId);
    displayName = displayName == null ? fullName : displayName;
    referrer = (referrer == null ? "" : referrer);
    // A timezone is kept only when java.util.TimeZone recognises the exact ID. Unknown IDs resolve
    // to GMT, whose ID differs, so they fall back to Util.getDefaultTimeZoneID(). Example:
    // "Europe/Paris" is kept, while "Mars/Base" becomes the default.
    timezone = IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone) ? timezone : Util.getDefaultTimeZoneID();
    String zaid = String.valueOf(ZOID);
    String zuid = null;
    Accounts.UserURI usrUri = Accounts.getUserURI(zaid);
    AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setReferrer(referrer);
    RestProtoUtil.setName(userBuilder, fullName);
    // The status depends only on the import flags: imported and inactive gives 7, imported gives
    // 6, and a normal signup gives 1. resendConfirmation tests for 6 and 7, and importUsersToOrg
    // marks inactive imports by status 7.
    userBuilder = isImportingUser && isImportedInactive ? userBuilder.setUserStatus(7) : isImportingUser ? userBuilder.setUserStatus(6)
      : userBuilder.setUserStatus(1);
    // Country and language are stored lower-cased and only when non-blank. The registration IP is
    // stored only when present.
    if (IAMUtil.isValid(country)) {
      userBuilder.setCountryCode(country.toLowerCase());
    }
    if (IAMUtil.isValid(language)) {
      userBuilder.setLanguageCode(language.toLowerCase());
    }
    if (IAMUtil.isValid(ipAddress)) {
      userBuilder.setRegistrationIpAddress(ipAddress);
    }

    // One screen name is added. Without a screen name, the user name becomes the login name with
    // both the login-name and the email-id flags set. With a screen name both flags are false, and
    // the user name, if any, is not stored here. Example: userName "ann" with a null screenName
    // gives a login-name entry "ann".
    if (userName != null || screenName != null) {
      boolean isUserName = !IAMUtil.isValid(screenName);
      AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(isUserName ? userName : screenName).setIsLoginName(isUserName).setIsZohoEmailId(isUserName).build();
      userBuilder.addScreenName(sn);
    }
    // When a password is given, it travels as a child resource of the same POST together with its
    // one-time flag. This method does no hashing itself.
    if (password != null) {

      // create user password child resource
      AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
      userBuilder.setPassword(userPass);
    }
    // The single email added at signup is always primary and carries the confirmed flag settled
    // above.
    if (isEmailNotNull) {
      AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(isConfirmed).build();
      userBuilder.addUserEmail(userEmail);
    }
    // New users always start with role 0 here; assignUserToOrg and changeUserRole change it later.
    userBuilder = userBuilder.setUserRole(0);
    // The hash-function attribute is sent only when the value is non-blank after trimming.
    if (passwordHashFunction != null && !passwordHashFunction.trim().equals("")) {
      usrUri.addAttribute("password-hash-function", passwordHashFunction);
    }
    // Only active imports (status 6) set send.mail; inactive imports (status 7) and normal signups
    // do not.
    if (isImportingUser && !isImportedInactive) {
      usrUri.addAttribute("send.mail", "true");
    }
    // A SAML identity provider is not stored on the user; it is passed as the audit.user.idp
    // attribute instead. Any other provider value is set on the user record.
    if (idp == AccountsConstants.IdentityProvider.SAML.dbValue()) {
      usrUri.addAttribute("audit.user.idp", idp);
    }
    else {
      userBuilder.setIdp(idp);
    }
    // The org limit was checked above. The POST also carries Ignore.maxusers.orgpolicy=true, the
    // same attribute that commonCreateUser and assignUserToOrg send.
    usrUri.addAttribute("Ignore.maxusers.orgpolicy", "true");
    // The new ZUID is the resource instance of the POST response, and a null instance is caught by
    // the check further down.
    zuid =RestProtoUtil.POST(usrUri, userBuilder.build()).getResourceInstance();

    LOGGER.log(Level.INFO, "Sign up : Org User ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});

    // A positive expiry is converted from days to an absolute time. Example: an expiry of 30 adds
    // 30 × 86,400,000 = 2,592,000,000 ms to the current time. Zero or negative values skip the
    // extended-info write.
    if (expiry > 0) {
      long expiryInMillis = System.currentTimeMillis()+TimeUnit.DAYS.toMillis(expiry);
      RestProtoUtil.POST(Accounts.getUserExtendedInfoURI(zaid, zuid), AccountsProto.Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
    }
    LOGGER.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});

    // zaid comes from String.valueOf and cannot be null, so this check effectively tests whether
    // the POST returned a ZUID.
    if (zaid == null || zuid == null) {
      throw new IAMException(IAMException.IAMErrorCode.Z101);
    }
    LOGGER.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
    // Success is reported as "SUCCESS:<zuid>:<zaid>", e.g. "SUCCESS:7001:42". Callers such as
    // addUserToOrg and importUsersToOrg test only the "SUCCESS:" prefix.
    return "SUCCESS:" + zuid + ":" + zaid;
  }

  /**
   * A non-null fullName is returned unchanged, even when it is empty. Otherwise the user name is
   * used, and "" when that is also null.
   */
  public String computeFullName(String userName, String fullName, String emailId) {
    if (fullName == null) {
      if (userName != null) {
        fullName = userName;
      }
      else {
        fullName = "";
      }
    }
    return fullName;
  }

  /**
   * Defaults to a reusable (not one-time) password.
   */
  @Override
  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed) throws IAMException {
    return addUserToOrg(ZOID, emailId, password, isConfirmed, false);
  }

  /**
   * Defaults to no expiry (-1).
   */
  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword) throws IAMException{
    return addUserToOrg(ZOID, emailId, password, isConfirmed, isOneTimePassword, -1);
  }

  /**
   * Passes null full and display names, so addUser1 derives them.
   */
  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException{
    return addUserToOrg(ZOID, emailId, password, null, null, isConfirmed, isOneTimePassword, expiryDays);
  }

  /**
   * Adds an email-only user to an existing org. Country, language and timezone are borrowed from
   * the org's contact user, and the referrer and IP come from the current service and request.
   * Invalid or null emails fall through to U104 at the end.
   */
  @Override
  public String addUserToOrg(long ZOID, String emailId, String password, String fullName, String displayName, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException
  {
    if (emailId != null && IAMUtil.isValidEmailId(emailId)) {
      Service currentService = Util.getCurrentService();
      // The referrer is the domain of the current service's web URL, or of the IAM URL when no
      // service is bound to the thread.
      String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
      HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
      String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
      remoteIPAddress = remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress) ? "" : remoteIPAddress;
      Org o = Util.ORGAPI.getOrg(ZOID);
      if (o == null) {
        throw new IAMException(IAMException.IAMErrorCode.O111);
      }
      if (o.getOrgStatus() != 1) {
        throw new IAMException(IAMException.IAMErrorCode.O123);
      }
      // The org is checked here before getOrgContact is used; addUser1 repeats the same checks.
      User u = Util.USERAPI.getUser(o.getOrgContact());
      String response = addUser1(emailId, null, null, ZOID, password, fullName, displayName, u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, null, isOneTimePassword, null, false, false, expiryDays, isConfirmed);
      // The confirmation mail follows the caller's isConfirmed flag, not the value addUser1
      // derives from the email domain. An address on a verified domain still gets a mail when the
      // caller passed false.
      if (!isConfirmed && response != null && response.startsWith("SUCCESS:")) {
        // The mail records the request IP, or the contact user's IP_ADDRESS property when the
        // request gave none.
        String ipAddress = Util.isValid(remoteIPAddress) ? remoteIPAddress : u.getProperty("IP_ADDRESS", null);
        Confirmation.SEND(emailId, null, ipAddress);
      }
      return response;
    }
    throw new IAMException(IAMException.IAMErrorCode.U104);
  }

  /**
   * Full-profile form without a user agent: reusable password, not an import.
   */
  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer) throws IAMException
  {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer,false,false,false);
  }

  /**
   * Same as above, with a user agent.
   */
  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException
  {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent,false,false,false);
  }

  /**
   * Adds the one-time password flag and forwards with no hash function.
   */
  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException
  {
    return addUserToOrg(emailId, userName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, isOnetimePassword, null);
  }

  /**
   * Lets the caller choose the password hash function.
   */
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword, String passwordHashFunction) throws IAMException {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, null, isOnetimePassword, passwordHashFunction, false, false);
  }

  /**
   * Email-only variant without a user name.
   */
  public String addUserToOrg(String emailId, long ZOID,String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,boolean isOnetimePassword) throws IAMException
  {
    return addUser1(emailId, null, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer,isOnetimePassword, false, false);
  }

  /**
   * Takes the ZOID as a string, parsed with IAMUtil.getLong, and supports a screen name. The other
   * options take defaults: no expiry, unconfirmed, and the default identity provider.
   */
  public String addUserToOrg(String emailId, String ZOID, String userName, String screenName, String password , String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,boolean isOnetimePassword) throws IAMException
  {
    return addUser1(emailId, screenName, userName, null, IAMUtil.getLong(ZOID), password, fullName, displayName, country, language, timezone, ipAddress, referrer,null,isOnetimePassword,null,false,false,-1, false, AccountsConstants.IdentityProvider.ZOHO.dbValue());
  }
	
	/**
	 * Adds a unique lower-cased user name. Reserved names and names already in use fail with U105.
	 * A ZUID of -1 registers the name in the agent resource without any user. For real users the
	 * name becomes a screen name only when the user lacks a default ID or a login name, and the
	 * return value says whether anything was written.
	 */
	@Override
	public boolean addUserName(String userName, long ZUID) throws IAMException
	{
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMErrorCode.U103);
		}
		// Lower-casing happens before the reserved and existence checks, so both see the same form
		// that is stored.
		userName = userName.toLowerCase();		
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) ||  Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMErrorCode.U105);
		}
		//ZUID is -1: the user name is added directly through the agent resource, without a user
		if(ZUID == -1)
		{
			// With ZUID -1 the name is posted under the agent UserName resource for ZAID "-1" and
			// ZUID "-1", with no user, role or status checks.
			AgentResource.UserNameURI unameuri = AgentResource.getUserNameURI("-1","-1");
			AgentResourceProto.ZAID.ZUID.UserName.Builder uname = AgentResourceProto.ZAID.ZUID.UserName.newBuilder().setUserName(userName);
			RestProtoUtil.POST(unameuri, uname.build());
			return true;
		}
		
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null) {
			throw new IAMException(IAMErrorCode.U103);
		}
		if(! user.isActive()){
			throw new IAMException(IAMErrorCode.U120);
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
				throw new IAMException(IAMErrorCode.ACL01);
		}		
		String zaid = user.getZaid();
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid,ZUID);
		AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
		snameBuilder  = snameBuilder.setScreenName(userName);
		
		boolean add = false;
		// Each missing flag is filled independently: a missing default ID sets the email-id flag,
		// and a missing login name sets the login-name flag. Example: a user with a login name but
		// no default ID gets the new name with only the email-id flag. A user with both gets
		// nothing written, and false is returned.
		if(user.getZohoID() == null) {
			//user not having default zohoid, adding the screen name as default zohoid
			add = true;
			snameBuilder  = snameBuilder.setIsZohoEmailId(true);
		}
		if(!user.isLoginNameExists()) {
			add = true;
			snameBuilder  = snameBuilder.setIsLoginName(true);
		}
		
		if(add) {
			RestProtoUtil.POST(snameuri, snameBuilder.build());
		}
		return add;
	}
	
	/**
	 * User path of the shared screen-name add: asks for the user name to be populated too.
	 */
	public boolean addScreenName(long ZUID, String screenName) throws IAMException {
		return addCommonScreenName(String.valueOf(ZUID), screenName, true);
	}
	
	/**
	 * Org path: the same write with populate.username=false.
	 */
	public boolean addOrgScreenName(String ZUID, String screenName) throws IAMException{
		return addCommonScreenName(ZUID, screenName, false);
	}
	
	/**
	 * Adds a lower-cased, non-login screen name after validating the name, the user and the
	 * caller's role. The populateUserName flag travels as the populate.username attribute, which
	 * is the only difference between the user and org entry points.
	 */
	private boolean addCommonScreenName(String ZUID, String screenName, boolean populateUserName) throws IAMException {
		
		if(screenName == null || !IAMUtil.isValidScreenName(screenName)){
			throw new IAMException(IAMErrorCode.U103);
		}
		User user = Util.getValidatedUser(ZUID);
		if(!  CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true))
		{
						throw new IAMException(IAMErrorCode.ACL01);
		}
		AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
		snameBuilder = snameBuilder.setScreenName(screenName.toLowerCase())
							.setIsLoginName(false);
		String zaid = user.getZaid();
		
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid,ZUID);
		snameuri.addAttribute("populate.username",Boolean.toString(populateUserName)); // for user and org the same API is used accordingly (populate.username=false) indicates org call
		RestProtoUtil.POST(snameuri, snameBuilder.build());
		return true;

	}
	
	/**
	 * Lists only screen names that are not login names. Returns null when the ZUID has no account
	 * or the backend returns no rows. The criteria replaces the URI's query string before GETS.
	 */
	public List<String> getScreenNames(long ZUID) throws IAMException{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
		if(zaid == null) {
			return null;
		}
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
		snameuri.setQueryString(snameuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, false)));
		AccountsProto.Account.User.ScreenName[] ss = (AccountsProto.Account.User.ScreenName[]) RestProtoUtil.GETS(snameuri);
		if(ss == null){
			return null;
		}
		List<String> l = new ArrayList<String>(ss.length);
		for(AccountsProto.Account.User.ScreenName s: ss) {
			l.add(s.getScreenName());
		}
		return l;
	}
	
	/**
	 * Writes one property with POSTonPUT to the URI keyed by the property name, for active users
	 * only. Missing or inactive users give false without an error.
	 */
	@Override
	public boolean addUserProperty(long ZUID, String propertyName,String propertyValue) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null){
			return false;
		}
		if(user.isActive()){
				AccountsProto.Account.User.Properties p = AccountsProto.Account.User.Properties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
				Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), ZUID, propertyName);
				RestProtoUtil.POSTonPUT(propuri, p); 
				return true;
		}
		return false;
	}

	/**
	 * Defaults to checking the user's emails and domain.
	 */
	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole) throws IAMException {
		return assignUserToOrg(ZUID, ZOID, userRole,true);
	}
	
    /**
     * String form: parses both ids with IAMUtil.getLong and uses the default checks.
     */
    public boolean assignUserToOrg(String ZUID, String ZOID, int userRole) throws IAMException{
		return assignUserToOrg(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZOID), userRole);
    }
	
	/**
	 * Keeps the closed-user check on.
	 */
	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole,boolean userCheckNeeded) throws IAMException {
	    return assignUserToOrg(ZUID, ZOID, userRole, userCheckNeeded, false);
	}

	/**
	 * Moves a personal user into an org. A user already in the target account returns false, and
	 * an org user of another org fails with O113. After the checks, the full user with
	 * sub-resources is read, deleted from its old account and posted into the org with the new
	 * role, both calls in migration mode.
	 */
	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole,boolean userCheckNeeded, boolean skipClosedUserCheck) throws IAMException {
		if(ZOID == -1) {
			throw new IAMException(IAMErrorCode.O111);
		}
		
		Org org = Util.ORGAPI.getOrg(ZOID);
		if(org == null){
			throw new IAMException(IAMErrorCode.O101);
		}
		if(org.getOrgStatus() != 1) {
			throw new IAMException(IAMErrorCode.O123);
		}
			//check if user is active
			User assignUser = Util.getValidatedUser(String.valueOf(ZUID),true, skipClosedUserCheck);
			// Comparing ZAIDs detects a user who is already in this org, and the method reports
			// that as false rather than as an error.
			if(IAMUtil.getLong(assignUser.getZaid()) == ZOID){
				return false;
			}
			if(assignUser.isOrgUser())
			{
			    throw new IAMException(IAMErrorCode.O113);
			}

			//restrict for max users policy
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
			long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
			if(policy.getMaxAllowedUsers() <= count){
				throw new IAMException(IAMErrorCode.O116);
			}
			if ( userCheckNeeded ) {
                // isUserEmailsConfirmed becomes true at the first confirmed email. The loop only
                // stops early when a confirmed email's domain is a verified domain of this exact
                // org; unlike validateEmailDomain, there is no parent sharing here.
                boolean isUserEmailsConfirmed = false;
                boolean isDomainConfirmed = false;
                List<UserEmail> emails = assignUser.getEmails();
                for(UserEmail e :  emails ) {
                    if(e.isEmailId() && e.isConfirmed()) {
                         isUserEmailsConfirmed = true;
                         // Splitting on '@' must yield exactly two parts. Anything else is skipped
                         // as a domain candidate but still counts as a confirmed email.
                         String[] splitedMail = e.getEmailId().split("@");
                         if(splitedMail.length == 2) {
                             OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(splitedMail[1]);
                             if((orgDomain != null) && (orgDomain.getZOID() == ZOID)&& (orgDomain.isVerified())) {
                                 isDomainConfirmed = true;
                                 break;
                             }
                         }
                    }
                }
                if(!isUserEmailsConfirmed) {
                    throw new IAMException(IAMErrorCode.U167,"User Email ids not verified or not found");
                }
                if(!isDomainConfirmed) {
                    // Without a matching domain, the move is allowed only when
                    // "assignuser.domaincheck.enabled" is not "true", or when the acting user
                    // holds one of the two IAM roles listed. Otherwise it fails with U126.
                    String enableDomainCheck = AccountsConfiguration.getConfiguration("assignuser.domaincheck.enabled","true");
					if("true".equals(enableDomainCheck))
					{
					   String[] roles = {"IAMAdmininistrator","IAMSupportAdmin"};
                       if(! Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles))
                       {
                           throw new IAMException(IAMErrorCode.U126);
                       }
					}
                }
			}
			// The whole user with all sub-resources is read first, because the old record is
			// deleted next and the new POST must carry everything.
			AccountsProto.Account.User user = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(assignUser.getZaid(),ZUID));
			if (user != null) {
			    // The copy keeps every stored field and sub-resource and replaces only the role.
			    com.zoho.accounts.AccountsProto.Account.User.Builder builder = com.zoho.accounts.AccountsProto.Account.User.newBuilder().mergeFrom(user).setUserRole(userRole);
				    // The delete comes before the POST, and both carry the migration-mode and
				    // X-Dl-Migration attributes. The POST also carries the ignore-max-users
				    // attribute, since the limit was checked above.
				    RestProtoUtil.DELETE(Accounts.getUserURI(assignUser.getZaid(),ZUID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true"));
				RestProtoUtil.POST(Accounts.getUserURI(ZOID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("Ignore.maxusers.orgpolicy","true").addAttribute("X-Dl-Migration", "true"), 
						builder.build());
				try {
                            // Both notifications run after the move, and their failures are only
                            // logged at FINE. The thread's current-user cache is cleared
                            // afterwards in every case.
                            AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
                            NotificationUtil.notifyUserTicketClear(user.getZuid());
                        }
                        catch (Exception ex) {
                            LOGGER.log(Level.FINE, "Exception while notify language change or user ticket clear", ex);
                        }
				TicketManager.clearCurrentUserCache();
				return true;
			}
			// Returning false here means the full user could not be read, and nothing has been
			// deleted at that point.
			return false;
	}
	
		/**
		 * Sets a user's per-service active flag. Users that are missing or at status 5 or 2 return
		 * false. The role check against a list of four IAM roles is skipped only when the current
		 * service has one particular name. An existing service-details row is updated only when
		 * the status differs. Otherwise createAccount is called, which creates the row directly
		 * for status 0 and only queues an audit entry for any other status.
		 */
		@Override
		public boolean changeAccountStatus(long ZUID, int serviceId, int status) throws IAMException {

			String zuidStr = String.valueOf(ZUID);
			AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(zuidStr);
			if(userProto==null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2){
				return false;
			}
			String[] roles = {"IAMAdmininistrator","IAMOperator","SupportAdmin","IAMSupportAdmin" };
			User user = Util.USERAPI.getUser(ZUID);
			boolean isAclExcluded = false;
			Service service = Util.getCurrentService();
			if(service != null && service.getServiceName().equals("VirtualOffice")){
				isAclExcluded = true;
			}
			if(!isAclExcluded && !( CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),user,false,true,roles))  )
			{							
				throw new IAMException(IAMErrorCode.ACL01);
			}
			String zaid = user.getZaid();
			AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(zaid, zuidStr, String.valueOf(serviceId));
			if(usd != null){ //update
				// An unchanged status returns true before any write and before the notifications
				// below.
				if(status == usd.getIsActive()){//status is same
						return true;
				}
				Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceId);
				RestProtoUtil.PUT(usduri,AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).build());
			}else{ //otherwise create
				this.createAccount(user.getZaid(), ZUID, serviceId, status);
			}
			try {
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
            catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
			return true;
			
		}

	/**
	 * Writes up to two addresses: address as type 2 and workAddress as type 1, copying only
	 * non-null fields. Missing or inactive users give false. When both are given and their
	 * toString forms are equal, the work address is not written, and true is returned right after
	 * the first write.
	 */
	public boolean changeAddress(long ZUID, Address address, Address workAddress) throws IAMException {
		
	    User user = Util.USERAPI.getUser(ZUID);
	    if(user == null || !user.isActive()){
	    	return false;
	    }
	    
		String zaid = user.getZaid();
		if(address != null){
			// Type 2 is the slot that getUserAddress reads back. Type 1 is the work-address slot
			// that changeOrgUserAddress and getUserWorkAddress use.
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid,ZUID,2);
		    AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
    		addrBuilder.setAddressType(2);
    		if(address.getPoBox() != null){
    			addrBuilder.setPostBox(address.getPoBox());
    		}
    		if(address.getStreetAddr() != null){
    			addrBuilder.setStreetAddress(address.getStreetAddr());
    		}
    		if(address.getState() != null){
    			addrBuilder.setState(address.getState());
    		}
    		if(address.getCity() != null){
    			addrBuilder.setCity(address.getCity());
    		}
    		if(address.getCountry() != null){
    			addrBuilder.setCountry(address.getCountry());
    		}
    		if(address.getPostalCode() != null){
    			addrBuilder.setPostalCode(address.getPostalCode());
    		}
    		if(address.getPhone() != null){
    			addrBuilder.setPhone(address.getPhone());
    		}
    		if(address.getMobile() != null){
    			addrBuilder.setMobile(address.getMobile());
    		}
    		if(address.getFax() != null){
    			addrBuilder.setFax(address.getFax());
    		}
    		if(address.getBlogUrl() != null){
    			addrBuilder.setBlogUrl(address.getBlogUrl());
    		}
    		if(address.getDeliciousUrl() != null){
    			addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
    		}
    		if(address.getLinkedinUrl() != null){
    			addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
    		}
    		if(address.getFlickrUrl() != null){
    			addrBuilder.setFlickrUrl(address.getFlickrUrl());
    		}
    		if(address.getAmazonUrl() != null){
    			addrBuilder.setAmazonUrl(address.getAmazonUrl());
    		}
    		if(address.getWebsiteUrl() != null){
    			addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
    		}
    		if(address.getCompanyName() != null) {
    			addrBuilder.setCompanyName(address.getCompanyName());
    		}
    		if(address.getLanguage() != null){
    			addrBuilder.setLanguage(address.getLanguage());
    		}
    		if(address.getTimezone() != null){
    			addrBuilder.setTimezone(address.getTimezone());
    		}
    		if(address.getJobTitle() != null){
    			addrBuilder.setJobTitle(address.getJobTitle());
    		}
    		if(address.getLocationName()!=null){
                addrBuilder.setLocationName(address.getLocationName());
    		}
    		// POSTonPUT sends only the fields set above, so a null field in the input does not
    		// appear in the message at all.
    		RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}
		if(workAddress != null){
			// Equality is judged by toString, so two Address objects with the same printed form
			// count as the same address.
			if(address != null && address.toString().equals(workAddress.toString())){
				return true;
			}
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid,ZUID,1);
		    AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
    		addrBuilder.setAddressType(1);
    		if(workAddress.getPoBox() != null){
    			addrBuilder.setPostBox(workAddress.getPoBox());
    		}
    		if(workAddress.getStreetAddr() != null){
    			addrBuilder.setStreetAddress(workAddress.getStreetAddr());
    		}
    		if(workAddress.getState() != null){
    			addrBuilder.setState(workAddress.getState());
    		}
    		if(workAddress.getCity() != null){
    			addrBuilder.setCity(workAddress.getCity());
    		}
    		if(workAddress.getCountry() != null){
    			addrBuilder.setCountry(workAddress.getCountry());
    		}
    		if(workAddress.getPostalCode() != null){
    			addrBuilder.setPostalCode(workAddress.getPostalCode());
    		}
    		if(workAddress.getPhone() != null){
    			addrBuilder.setPhone(workAddress.getPhone());
    		}
    		if(workAddress.getMobile() != null){
    			addrBuilder.setMobile(workAddress.getMobile());
    		}
    		if(workAddress.getFax() != null){
    			addrBuilder.setFax(workAddress.getFax());
    		}
    		if(workAddress.getBlogUrl() != null){
    			addrBuilder.setBlogUrl(workAddress.getBlogUrl());
    		}
    		if(workAddress.getDeliciousUrl() != null){
    			addrBuilder.setDeliciousUrl(workAddress.getDeliciousUrl());
    		}
    		if(workAddress.getLinkedinUrl() != null){
    			addrBuilder.setLinkedinUrl(workAddress.getLinkedinUrl());
    		}
    		if(workAddress.getFlickrUrl() != null){
    			addrBuilder.setFlickrUrl(workAddress.getFlickrUrl());
    		}
    		if(workAddress.getAmazonUrl() != null){
    			addrBuilder.setAmazonUrl(workAddress.getAmazonUrl());
    		}
    		if(workAddress.getWebsiteUrl() != null){
    			addrBuilder.setWebsiteUrl(workAddress.getWebsiteUrl());
    		}
    		if(workAddress.getCompanyName() != null) {
    			addrBuilder.setCompanyName(workAddress.getCompanyName());
    		}
    		if(workAddress.getLanguage() != null){
    			addrBuilder.setLanguage(workAddress.getLanguage());
    		}
    		if(workAddress.getTimezone() != null){
    			addrBuilder.setTimezone(workAddress.getTimezone());
    		}
    		if(workAddress.getJobTitle() != null){
    			addrBuilder.setJobTitle(workAddress.getJobTitle());
    		}
    		if(workAddress.getLocationName()!=null){
                addrBuilder.setLocationName(workAddress.getLocationName());
            }
    		RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}

		return true;
	}
	
	/**
	 * Changes only the org location, by passing a null address through Util.USERAPI.
	 */
	public boolean changeCurrentOrgUserAddress(String ZUID, String orgLocationName)throws IAMException
    {
	    return Util.USERAPI.changeOrgUserAddress(IAMUtil.getLong(ZUID), null, orgLocationName);
    }
	
	/**
	 * Works for active org users only. An org location name replaces the user's location: the old
	 * link is deleted, then the user is linked to the org location whose auto-permalink matches.
	 * When the org has no such location, the name is stored as free text in the type 1 address. A
	 * non-null address is written as type 2. Returns true when either part was written.
	 */
	@Override
    public boolean changeOrgUserAddress(long ZUID, Address address, String orgLocationName) throws IAMException {
	    String zuidStr = String.valueOf(ZUID);
	    boolean ret = false;
	    User user = Util.USERAPI.getUserFromZUID(zuidStr);
	    if(user == null || !user.isActive() || !user.isOrgUser())
	    {
	        return false;
	    }
	    if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
            throw new IAMException(IAMErrorCode.ACL01);
	    }
	    String zaid = user.getZaid();
	    if(Util.isValid(orgLocationName)){
	        int workAddrType = 1;
	        // The old user-location link is removed before the lookup, so a name that matches no
	        // org location still leaves no old link behind.
	        RestProtoUtil.DELETE(Accounts.getUserLocationURI(zaid, zuidStr));
	        // Locations are addressed by their auto-permalink, the same key that
	        // upsertUserLocation and getUserWorkAddress use.
	        String orgLocationNameAPl = AccountsUtil.computeAutoPermaLink(orgLocationName);
            AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, orgLocationNameAPl));
            if(location!=null)
            {
                RestProtoUtil.POST(Accounts.getUserLocationURI(zaid, zuidStr), AccountsProto.Account.User.UserLocation.newBuilder().setZuid(zuidStr).setLocationNameApl(orgLocationNameAPl).build());
            }
            else
            {
                AccountsProto.Account.User.Address workAddr = AccountsProto.Account.User.Address.newBuilder().setAddressType(workAddrType).setLocationName(orgLocationName).build();
                RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, workAddrType), workAddr);
            }
	        ret = true;
	    }
	    if(address != null)
	    {
	        int addrType = 2;
	        // Unlike changeAddress, every field is copied without null checks, and the seating
	        // location is included.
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
	    return ret;
	}
	
	/**
	 * Succeeds when changeLocale1 returns 0 or more.
	 */
	@Override
	public boolean changeLocale(long ZUID,String country, String language,  String timeZone) throws IAMException {
		return changeLocale1(ZUID,country,language,timeZone) >= 0 ;
	}
    /**
     * Maps changeProfile's 1 (written) to 0 and anything else to -1. Only locale fields are
     * passed; names are null and gender is -1.
     */
    public int changeLocale1(long ZUID, String country, String language, String timeZone) throws IAMException
    {
        return changeProfile(String.valueOf(ZUID), null, null, null, -1, country, language, timeZone, -1l, null) == 1 ? 0 : -1;
    }

    /**
     * Writes the preference record and the photo record for a user. A ZUID that differs from the
     * one inside pref is only logged, and the write uses ZUID. Theme, date format and font are
     * sent only when non-blank, while the newsletter and password-expiry flags are always sent.
     */
    public boolean changeUserPreference(long ZUID, UserPreference pref) throws IAMException {
        if(ZUID != pref.getZUID()){
            LOGGER.log(Level.WARNING,"User Preference constructed manually by the Service :: {0}", IAMProxy.getServiceName());
        }
        String zuidStr = String.valueOf(ZUID);
        User user = Util.getValidatedUser(zuidStr);
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) throw new IAMException(IAMErrorCode.ACL01);
        String zaid = user.getZaid();
        AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder()
                                                                    .setNewsLetterSubscription(pref.getNewsLetterSubscription())
                                                                    .setPasswordExpiryNotification(pref.isPasswordExpiryNotificationEnabled());
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
        if(IAMUtil.isValid(pref.getTheme())){
            pbuilder.setTheme(pref.getTheme());
        }
        if(IAMUtil.isValid(pref.getDateFormat())){
            // Validates the date format pattern; throws on an invalid one
            new SimpleDateFormat(pref.getDateFormat());
            pbuilder.setDateFormat(pref.getDateFormat());
        }
        if(IAMUtil.isValid(pref.getUserFonts())){
            pbuilder.setFont(pref.getUserFonts());
        }
        RestProtoUtil.POSTonPUT(prefuri, pbuilder.build());
        // The view permission is converted and checked against the account only after the
        // preference write has happened, and before the photo record is written.
        int photoViewPermission = ProtoConverterUtil.convertViewPermission(pref.getPhotoViewPermission(), true);
        Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(zaid), photoViewPermission);
        Accounts.UserPhotoURI userPhotoURI = Accounts.getUserPhotoURI(zaid, ZUID);
        // isPhotoExists is copied from the preference object, so this write can also change the
        // stored photo flag.
        AccountsProto.Account.User.UserPhoto upBuilder = AccountsProto.Account.User.UserPhoto.newBuilder()
                .setViewPermission(photoViewPermission).setIsPhotoExists(pref.isUserPhotoExist()).build();
        RestProtoUtil.POSTonPUT(userPhotoURI,  upBuilder);
        // Notification failures are ignored except OP114, which is re-thrown after both records
        // were written.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
            TicketManager.clearCurrentUserCache();
        }
        catch (Exception ex) {
            if(ex instanceof IAMException && ((IAMException)ex).getErrorCodeObj()==IAMErrorCode.OP114){
                throw ex;
            }
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * Only the logged-in user can change their own password; anyone else gets ACL01. For org users
     * with a policy, a ChangePasswordAllowedRole of -1 blocks everyone, and otherwise the user's
     * role must be at least that value. Example: with allowed role 1, user role 0 gives OP115,
     * while roles 1 and 2 proceed.
     */
    public boolean changePassword(long ZUID, String oldPassword, String newPassword) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if(user == null || user.getZUID() != ZUID) throw new IAMException(IAMErrorCode.ACL01);
        // Called for its checks; the validated user it returns is not used.
        Util.getValidatedUser(String.valueOf(ZUID));
        OrgPolicy orgPolicy = null;
        if(user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) != null){
            if(orgPolicy.getChangePasswordAllowedRole() == -1 || user.getUserRole() < orgPolicy.getChangePasswordAllowedRole()){
                throw new IAMException(IAMErrorCode.OP115);
            }
        }
        return CSPersistenceAPIImpl.changePassword(user, oldPassword, newPassword, true);
    }

    /**
     * Turns the always-secure preference on or off. The XOR admits org users whose org does not
     * grant the always-secure policy, and personal users for whom isUserAllowed returns true. The
     * other two combinations return false, as do users that are missing or at status 5 or 2.
     */
    @Override
    public boolean changeAlwaysSecure(long ZUID, boolean secure) throws IAMException {
        AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);
        if( userProto == null
            || userProto.getUserStatus()== 5
            || userProto.getUserStatus()== 2
            || !( (Util.USERAPI.isOrgUser(ZUID)) ^ Util.AUTHAPI.isUserAllowed(ZUID, OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName()) )
        ) {
            return false;
        }
        String zaid = userProto.getParent().getZaid();
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
        AccountsProto.Account.User.Preference p = AccountsProto.Account.User.Preference.newBuilder().setAlwaysSecure(secure).build();
        RestProtoUtil.POSTonPUT(prefuri, p);
        return true;
    }

    /**
     * Replaces only the identity provider with a PUT; returns false when the ZUID has no account.
     */
    @Override
    public boolean changeIdentityProvider(long ZUID, int provider) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null) {
            AccountsProto.Account.User user = AccountsProto.Account.User.newBuilder().setIdp(provider).build();
            RestProtoUtil.PUT(Accounts.getUserURI(zaid, Long.valueOf(ZUID)), user);
            return true;
        }
        return false;
    }

    /**
     * First/last-name form without a date of birth; -1 leaves the date of birth out.
     */
    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender) throws IAMException
    {
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, -1l);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Full-name form: changeProfile1 splits the name at the first space.
     */
    @Override
    public boolean changeProfile(long ZUID, String fullName, String displayName, String skypeId, int gender) throws IAMException {
        int profile = changeProfile1(ZUID, fullName, null, displayName, skypeId, gender, true, -1l);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds the date of birth.
     */
    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, long dateOfBirth) throws IAMException{
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, dateOfBirth);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Converts the name arguments and delegates; returns 0 when a write was made and -1 otherwise.
     */
    public int changeProfile1(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, boolean isFullname, long dateOfBirth) throws IAMException {
        String fn = null, ln= null;
        // Full names are split at the first space: "Ann Marie Lee" gives first name "Ann" and last
        // name "Marie Lee". A full name without a space is kept whole as the first name, with an
        // empty last name.
        if(isFullname && firstName != null && firstName.contains(" ")) {
            fn = firstName.substring( 0, firstName.indexOf( ' ' ) );
            ln = firstName.substring(firstName.indexOf( ' ' ), firstName.length()).trim();
        } else if(isFullname) {
            fn = firstName;
            ln = "";
        } else {
            fn = firstName;
            ln = lastName;
        }
        return changeProfile(ZUID+"", fn, ln, displayName, gender, null, null, null, dateOfBirth, skypeId) == 1 ? 0 : -1;
    }

    /**
     * Builds a User message from the arguments and hands it to changeUserDetails, which compares
     * each field with the stored user and writes only what changed. Returns 1 when
     * changeUserDetails returns true, and 0 when it returns false or the ZUID is not a valid id.
     */
    public int changeProfile(String ZUID, String firstName, String lastName, String displayName, int gender, String country, String language, String timeZone, long dob, String skypeId) throws IAMException {
        if (!IAMUtil.isValidZid(ZUID)){
            return 0;
        }

        AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();
        uB.setZuid(ZUID);
        uB.setFirstName(firstName);
        uB.setLastName(lastName);
        uB.setDisplayName(displayName);
        uB.setCountryCode(country);
        uB.setTimezone(timeZone);
        uB.setSkypeId(skypeId);
        // -1 means "not given" for both gender and date of birth, so those fields stay unset in
        // the message.
        if(gender != -1){
            uB.setGender(Integer.toString(gender));
        }
        if(dob != -1){
            uB.setDateOfBirth(dob);
        }
        // Language codes are split on "_" after lower-casing. Example: "EN_US" gives code "en" and
        // variant "us", while "fr" gives code "fr" and an empty variant.
        if(IAMUtil.isValid(language)){
            String[] langSplit = language.toLowerCase().split("_");
            if(langSplit.length  == 2 ){
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant(langSplit[1]);
            } else {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant("");
            }
        }
        return changeUserDetails(uB.build()) ? 1 : 0;
    }

    /**
     * Changes one user's role after isValidUserForChangeRole, then clears the user's ticket
     * through NotificationUtil.
     */
    @Override
    public boolean changeUserRole(long ZUID, int userRole) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        User user = Util.USERAPI.getUserFromZUID(zuidStr);
        isValidUserForChangeRole(user, userRole);
        Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), zuidStr);
        AccountsProto.Account.User protoUser = AccountsProto.Account.User.newBuilder().setUserRole(userRole).build();
        RestProtoUtil.PUT(uuri, protoUser);
        NotificationUtil.notifyUserTicketClear(zuidStr);
        return true;
    }

    /**
     * Throws instead of returning: an unknown user gives U101, a closed one U127, an inactive user
     * with any role other than 0 gives U120, and a refused caller ACL01.
     */
    private void isValidUserForChangeRole(User user,int userRole)throws IAMException {
        if(user == null) throw new IAMException(IAMErrorCode.U101);
        if(user.isClosed()) throw new IAMException(IAMErrorCode.U127);
        if(!user.isActive() && userRole != 0) throw new IAMException(IAMErrorCode.U120);
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) throw new IAMException(IAMErrorCode.ACL01);
    }

    /**
     * Bulk role change for one org. The caller must belong to the same org, and role 2 can never
     * be set here. One PUT with an IN criteria writes every role. Notifications then run per ZUID,
     * and the first failure stops the rest of that loop but does not change the result.
     */
    public boolean changeUsersRole(long zoid, Long[] zuids, int userRole) throws IAMException
    {
        // The 500 cap is checked before the caller, so oversized batches fail with U122 even for
        // permitted callers.
        if(zuids.length > 500) throw new IAMException(IAMErrorCode.U122);
        if(zoid != IAMUtil.getCurrentUser().getZOID() || userRole == 2) throw new IAMException(IAMErrorCode.ACL01);

        Accounts.UserURI userURI = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
        RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
        try {
            for (Long zuid: zuids) {
                String zuidStr = String.valueOf(zuid);
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * Skips the status-transition check that changeEmailStatus adds.
     */
    @Override
    public boolean changeEmailStatusInternal(String emailid, int status) throws IAMException {
        //API Call Only . No Check Applicable
        return changeEmailStatus1(emailid, status);
    }

    /**
     * Guards changeEmailStatus1: an unknown email returns false and a closed user gives U127. A
     * move from status 3 or 4 to 1 or 2 is logged. It is refused with ACL01 only when
     * "disable.apierror.changeEmailStatus" is "false"; the default "true" lets it through.
     */
    public boolean changeEmailStatus(String emailid, int status) throws IAMException
    {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = apiUser != null ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        if (apiUser.isClosed()) {
            throw new IAMException(IAMErrorCode.U127);
        }
        if((ue.getStatus()==3 || ue.getStatus()==4) && (status==1 || status==2))
        {
            LOGGER.log(Level.INFO, "Email Confirmation called in changeEmailStatus + Zuid : {0}",apiUser.getZUID());
            if("false".equals(AccountsConfiguration.getConfiguration("disable.apierror.changeEmailStatus", "true")))
            {
                throw new IAMException(IAMErrorCode.ACL01);
            }
        }
        return changeEmailStatus1(emailid, status);
    }

    /**
     * Translates a numeric status into flag changes. Example: status 2 sets isPrimary=false and
     * isVerified=true on the email, status 0 sets the login-name flag, and 5 or 99 clear it. An
     * unknown status writes nothing but still sends notifications and returns true.
     */
    public boolean changeEmailStatus1(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = apiUser != null ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        Boolean isPrimary = null, isVerified = null, isLoginName = null;
        switch (status) {
            case 5:
            case 99:
                isLoginName = false;
                break;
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
        }

        User currentUser = IAMUtil.getCurrentUser();
        // Email flags are written only for statuses 1 to 4. The policy check runs only when a user
        // is logged in, so calls without a current user skip it.
        if ( isPrimary != null && isVerified != null) {
            if (currentUser != null && !checkEmailPolicy(apiUser, isPrimary) ) {
                throw new IAMException( IAMErrorCode.Z101 );
            }
            Accounts.UserEmailURI euri = Accounts.getUserEmailURI(apiUser.getZaid(), Long.valueOf(ue.getZUID()), emailid);
            euri.addAttribute("X_FWD_IAM2_API", "true");
            RestProtoUtil.PUT( euri, AccountsProto.Account.User.UserEmail.newBuilder()
                    .setIsPrimary(isPrimary).setIsVerified(isVerified).build() );
        }

        // Login-name changes go to the screen-name record with the same id. They are guarded by
        // the role check only when a current user exists and role validation is enabled.
        if (isLoginName != null) {
            if (currentUser != null && CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, false)) throw new IAMException(IAMErrorCode.ACL01);
            Accounts.ScreenNameURI sruri = Accounts.getScreenNameURI(apiUser.getZaid(), Long.valueOf(ue.getZUID()), emailid);
            AccountsProto.Account.User.ScreenName scrB = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build();
            RestProtoUtil.PUT( sruri, scrB );
        }
        try {
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID()+"", "");
            NotificationUtil.notifyUserTicketClear(""+ue.getZUID());
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * Marks one email of a user as verified. The self-role check is requested only when the
     * email's domain is a verified domain of the user's own org. With
     * "allow.confirmemail.verifieddomain.only" set to true, other domains fail with ODM01. An
     * email that is already confirmed returns true without a write.
     */
    public boolean confirmEmailAddress(long ZUID, String emailAddress) throws IAMException
    {
        User apiUser = Util.USERAPI.getUser(ZUID);
        boolean checkSelfRole = false;
        if(apiUser != null && apiUser.isOrgUser()){
            String emailDomain = IAMUtil.getDomainFromEmail(emailAddress);
            OrgDomain domain = Util.ORGAPI.getOrgDomain(emailDomain);
            if(domain != null && domain.getZOID() == apiUser.getZOID() && domain.isVerified()){
                checkSelfRole = true;
            }
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, checkSelfRole, true)) throw new IAMException(IAMErrorCode.ACL01);
        if((Boolean) AccountsConfiguration.getConfigurationTyped("allow.confirmemail.verifieddomain.only", false) && !checkSelfRole) throw new IAMException(IAMErrorCode.ODM01);
        UserEmail email = apiUser.getEmail(emailAddress);
        if(email == null) throw new IAMException(IAMErrorCode.U102);
        if(email.isConfirmed()) return true;
        String zaid = apiUser.getZaid();
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, Long.valueOf(ZUID), emailAddress);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if(e == null) return false;
        // The stored record is merged, so only isPrimary and isVerified change; isPrimary comes
        // from the lite view of the same email.
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e)
                .setIsPrimary(email.isPrimary()).setIsVerified(true).build();
        RestProtoUtil.PUT(emailuri, e);
        return true;
    }

    /**
     * Sets both flags of one email. No account gives false. With a logged-in caller, the email
     * policy is checked for the requested primary flag, and a missing email record gives false.
     * The stored record is merged, so its other fields are kept.
     */
    public boolean changeEmailStatus(long ZUID, String emailid, boolean isPrimary, boolean isConfirmed) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if(zaid == null) return false;

        if ( IAMUtil.getCurrentUser() != null && !checkEmailPolicy(Util.USERAPI.getUser(ZUID), isPrimary) ) {
            throw new IAMException( IAMErrorCode.Z101 );
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, Long.valueOf(ZUID), emailid);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if(e == null) return false;
        emailuri.addAttribute("X_FWD_IAM2_API", "true");
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e)
                .setIsPrimary(isPrimary).setIsVerified(isConfirmed).build();
        RestProtoUtil.PUT(emailuri, e);
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * Makes an address primary. An address the user lacks is added as an unconfirmed primary
     * through addEmail. An existing address must be confirmed, or, for org users, on a verified
     * org domain; otherwise result stays false with no error. An address that is already primary
     * returns true early, without notifications.
     */
    public boolean changePrimaryEmail(long ZUID, String emailAddress) throws IAMException
    {
        if(!IAMUtil.isValidEmailId(emailAddress)) throw new IAMException(IAMErrorCode.U104);

        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        if( user == null) {
            throw new IAMException(IAMErrorCode.U101);
        } else {
            UserEmail email = user.getEmail(emailAddress);
            if (email == null) {
                result = addEmail(ZUID, emailAddress, false, true);
            } else {
                // email is non-null on this branch, so isConfirmed starts as the stored
                // confirmation.
                boolean isConfirmed = email != null ? email.isConfirmed() : false;
                if (!isConfirmed && user.isOrgUser()) {
                    isConfirmed = validateEmailDomain(user.getZOID(), emailAddress);
                }
                if (isConfirmed) {
                    UserEmail primaryEmail = user.getEmail(user.getPrimaryEmail());
                    if (primaryEmail.getEmailId().equalsIgnoreCase(emailAddress)) {
                        return true;
                    }
                    result = changeEmailStatus(ZUID, emailAddress, true, true);
                }
            }
        }
        if(result){
            try {
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                NotificationUtil.notifyUserTicketClear(String.valueOf(ZUID));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        }
        return result;
    }

    /**
     * Grants app system roles by email and service name, with one UserSystemRoles POST per role.
     * The user and service must exist (U102, S101). A null or empty role list still returns true.
     */
    @Override
    public boolean createAccount(String emailId, String servicename, String[] roles, boolean notifyservice) throws IAMException
    {
        User user = Util.USERAPI.getUser(emailId);
        if(user == null) throw new IAMException(IAMErrorCode.U102);
        Service service = Util.SERVICEAPI.getService(servicename);
        if(service == null) throw new IAMException( IAMErrorCode.S101);

        if(roles != null && roles.length >0)
        {
            for (String role : roles) {
                RestProtoUtil.POST(AppResource.getUserSystemRolesURI(servicename, role),
                        AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(user.getZUID())).build());
            }
        }
        return true;
    }

    /**
     * Defaults to status 1.
     */
    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId) throws IAMException {
        return createAccount(ZUID, serviceId, 1);
    }

    /**
     * Looks up the ZAID from the ZUID first.
     */
    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId, int status) throws IAMException {
        return createAccount(RestProtoUtil.getZAIDFromZUID(ZUID), ZUID, serviceId, status);
    }

    /**
     * Defaults to status 1 with a known ZAID.
     */
    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId) throws IAMException {
        return createAccount(zaid, ZUID, serviceId, 1);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId, int status) throws IAMException {
        if(status == 0) return RestProtoUtil.createAccount(ZUID, serviceId, status);
        UserServiceAuditUpdater.enQueue(zaid, ZUID, serviceId, System.currentTimeMillis() , " 127.0.0.1 ".trim());
        return true;
    }
	
	/**
	 * 
	 * @param ZUID ZUID of the user
	 * @param fromIpRange From IP address. The IP(long value) which falls into this range is allowed.
	 * @param toIpRange To IP address.
	 * @return true or false.
	 * @throws IAMException
	 */
	public boolean deleteAllowedIPRangeForUser(long ZUID, Long fromIpRange, Long toIpRange) throws IAMException {
		// A from-address of null or -1 is rejected with IP102 before any lookup. The range is
		// addressed by its from-IP string (IPUtil.IP_STRING of the numeric value). When a to-IP is
		// also given, a TO_IP criteria narrows the delete to that exact range.
		if(fromIpRange == null || fromIpRange == -1){
			throw new IAMException(IAMException.IAMErrorCode.IP102);
		}
		User user = Util.USERAPI.getUser(ZUID);
		if (user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Accounts.UserAuthorizedIpURI authipuri = null;
		authipuri = Accounts.getUserAuthorizedIpURI(user.getZaid(),Long.valueOf(ZUID),IPUtil.IP_STRING(fromIpRange));
			
		if(toIpRange != null && toIpRange != -1){
			authipuri = authipuri.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.TO_IP,IPUtil.IP_STRING(toIpRange)))
					.build();
		}
		return RestProtoUtil.DELETE(authipuri);
	}

	@Override
	public boolean deleteEmail(String emailId) throws IAMException {
		// Removes an email through Util.deleteEmail, with -1 as the ZUID argument.
		return Util.deleteEmail(emailId, -1L);
	}

	/**
	 * A request to close the caller's own account returns false; any other ZUID is closed with an
	 * empty reason and comment, with the payments check on.
	 */
	@Override
	public boolean deleteUser(long ZUID) throws IAMException {
		if (IAMUtil.getCurrentUser().getZUID() != ZUID) {
			return closeUserAccount(ZUID, "", "");
		}
		return false;
	}

	@Override
	public boolean closeUserAccount(long ZUID, String reason, String comment) throws IAMException{
		return closeUserAccount(ZUID,reason,comment,false);
	}
	
	/**
	 * Closes an account and returns whether the backend delete succeeded. Org users with role 2
	 * cannot be closed (O112) unless the account is a client-portal account. Users without emails
	 * return false, as do status-5 users unless the caller has an IAM role. An already closed user
	 * only has its screen names deleted. Non-IAM failures after the delete are logged, and the
	 * result so far is returned.
	 */
	@Override
	public boolean closeUserAccount(long ZUID, String reason, String comment, boolean skipPaymentsCheck) throws IAMException {
		boolean result = false;
		User user = Util.USERAPI.getUser(ZUID);
		try {
			if(user == null){
				return result;
			}
			boolean isClientAccount = false;
			if(ClientPortalUtil.isClientServer()){
				isClientAccount = ClientPortalUtil.isClientAccount(user.getZaid());
			}
			if (!isClientAccount && user.isOrgUser() && user.getUserRole() == 2){
				throw new IAMException(IAMException.IAMErrorCode.O112);
			}
			if(!skipPaymentsCheck && !isClientAccount) {
				// Called for its checks only. Its return value is not read, so a refusal has to
				// come as an exception.
				Util.isUserInPaidSubscription(ZUID);
			}
			
			List<UserEmail> ues = user.getEmails();
			if(ues == null || ues.isEmpty()){
				return false;
			}
			String[] roles = {"IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin"};
			if(user.getUserStatus() == 5 && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
				return false;
			}
			
			// The pre-close notification is removed before the delete.
			CSPersistenceAPIImpl.deleteUserPrecloseNotification(ZUID);
			String zuid = String.valueOf(ZUID);
			// The login name defaults to the ZUID string and becomes the first email whose status
			// is 0. Example: emails with statuses 1 then 0 pick the second address.
			String loginName = zuid;
			for (UserEmail ue : ues) {
				if(ue.getStatus() == 0){
					loginName = ue.getEmailId();
					break;
				}
			}
			
			if(user.isClosed()){
				// For a closed user only the screen names are removed, using RestProtoUtil.getZAID
				// for the account, and the remaining close steps are skipped.
				result = RestProtoUtil.DELETE(Accounts.getScreenNameURI(RestProtoUtil.getZAID(user), zuid));
				return result;
			}

			String primaryEmail = user.getDisplayId();
			List<ServiceOrg> serviceOrgs = null;
			// Service orgs and app accounts are collected before the delete and handed to the
			// dispatcher. A failure leaves that list null and only logs a warning.
			try{
				serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(ZUID);
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while getting soid group",e);
			}

			List<AccountsProto.Account.AppAccount> appAccs = null;
			try{
				appAccs = Util.appAccountAPI.getAppAccounts(ZUID);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while getting soid group",e);
			}

			if(user.isOrgUser()) {
				// For org users, a thread-local flag named checkmailbox_<zuid> is set to "false"
				// before the delete runs on this thread.
				ThreadLocalObjects.addToThreadLocal("checkmailbox_"+zuid, "false");
			}
			AnnouncementAuditQue.deleteUserAnnouncementStatus(zuid);
			Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(),zuid);
			if(skipPaymentsCheck) {
				uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue(), "true");
			}
			// Migration mode and the skip-GeoDC-screen-name attribute travel with the delete. The
			// payment-skip attribute is added only when the payments check was skipped.
			uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true")
					.addAttribute("skip.GeoDC.screenname.call", "true");
			// The delete result becomes the return value, and the dispatcher and sync steps below
			// run whatever it is.
			result = RestProtoUtil.DELETE(uuri);

			String controlQueryString = "&userdb=DELETE&LOGIN_NAME="+loginName+"&PRIMARY_EMAIL="+Util.encode(primaryEmail);
			UserUpdateDispatcher.enQ(user.getZaid(), ZUID, controlQueryString, serviceOrgs, appAccs);
			if(!user.isClientPortalUser()) {
				// Except for client-portal users, the CRM and campaign sync is told about the
				// close, with a placeholder address built from the ZUID, the old email list, the
				// primary email and the country fields.
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.CLOSE_USER_ACCOUNT,user.getZUID()+"@zohoclosedAccount.com",user.getEmailIds(),user.getPrimaryEmail(),user.getCountry(),user.getUserProperty("user_country"));
			}
		}
		catch (IAMException ex) {
			throw ex;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return result;
	}
	

	/**
	 * Deletes one name of a user: an "@" makes it an email, otherwise it is treated as a screen
	 * name. The ZAID is looked up before the ZUID -1 case is checked, so that branch needs a ZAID
	 * to resolve for "-1".
	 */
	@Override
	public boolean deleteUserName(long ZUID, String userName) throws IAMException {
		
		String zuid = String.valueOf(ZUID);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null || userName == null) return false;
		
		if(ZUID == -1){
			return RestProtoUtil.DELETE(AgentResource.getUserNameURI(zaid, zuid, userName));
		}
		else{
			if(userName.contains("@")){
				return RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, userName));
			}
			else{
				return RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid,zuid,userName));
			}
		}
	}

	/**
	 * Deletes the stored photo file and, when that worked and bean caching is enabled, the cached
	 * copy. A refused role gives ACL01, and resource errors become Z101.
	 */
	@Override
	public boolean deleteUserPhoto(long ZUID) throws IAMException {
		try{
			User user = Util.USERAPI.getUser(ZUID);
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			boolean result = SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo( String.valueOf(ZUID), PhotoUtil.Type.USER));
			if(result && BeanProxy.isCacheEnabled()){
				MemCacheInternalUtil.deletePhoto(String.valueOf(ZUID));
			}
			return result;
		}
		catch(ResourceException ex){
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Closed or unknown users return false; otherwise the property is deleted by name.
	 */
	public boolean deleteUserProperty(long ZUID, String propertyName) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null || user.isClosed()) {
			return false;
		}
		String zaid = user.getZaid();
		Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, Long.valueOf(ZUID), propertyName);
		return RestProtoUtil.DELETE(propuri);
	}
	
	/**
	 * Public form: not internal, so closed users are refused unless the request is flagged.
	 */
	@Override
	public UserAccount getAccount(long ZUID, int serviceId) throws IAMException {
		return getAccount(String.valueOf(ZUID), serviceId,false);
	}
	
	/**
	 * Builds a UserAccount for one service. Internal calls, or requests whose userInfoAdmin
	 * attribute is "true", may read closed users. Inactive users report status 0 with their
	 * last-modified time as created time. Active users use the service-details row if there is
	 * one, and otherwise 1 and -1. Role ids are filled in only for active accounts.
	 */
	public UserAccount getAccount(String ZUID, int serviceId,boolean isInternal) throws IAMException{
		String serviceName = ProtoUtil.getServiceName(serviceId);
		if(serviceName == null){
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		
		int active = 1;
		long createdTime = -1;

		final User user = Util.USERAPI.getUserFromZUID(ZUID);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed =isInternal;
		if(!isAllowed && req != null){
			// Boolean.valueOf treats null, or any value other than "true" ignoring case, as false.
			isAllowed = Boolean.valueOf((String)req.getAttribute("userInfoAdmin"));
		}
		if(!isAllowed && user.isClosed()){
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		// Example: a deactivated user reports ACCOUNT_STATUS 0 even if its service row says 1,
		// because the row is not read on this branch.
		if( !(user.isActive() || user.isActiveGroup()) ){
			active = 0;
			createdTime = user.getLastModifiedTime();
		}
		else{
			AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(user.getZaid(), String.valueOf(user.getZUID()), String.valueOf(serviceId));
			if(usd != null) {
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
		}
		
		String roleId = null;
		if(active != 0) {
			roleId = ProtoUtil.getUserRoleIds(user,serviceName);
		}
		
		// These five keys are what UserAccount is built from here, and in getAccounts,
		// _getAccounts and getUsedAccounts.
		HashMap<String,Object> map = new HashMap<>(5);
		map.put("SERVICE_ID", serviceId);
		map.put("ZUID", ZUID);
		map.put("ROLE_IDS", roleId == null ? "" : roleId);
		map.put("CREATED_TIME", createdTime);
		map.put("ACCOUNT_STATUS", active);
		UserAccount ua = new UserAccount(map);
		return ua;
	}

	/**
	 * Returns one UserAccount per known service, whether or not the user ever used it.
	 * Service-details rows are fetched once and matched by their app id string. Example: no row
	 * for service 5 gives status 1 and created time -1, and an inactive user gives 0 for every
	 * service. Role ids are looked up for every service.
	 */
	public List<UserAccount> getAccounts(long ZUID) throws IAMException{
		final User user = Util.USERAPI.getUser(ZUID);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		List<UserAccount> accounts = new ArrayList<>();
		AccountsProto.Account.User.UserServiceDetails[] serviceDetails = RestProtoUtil.getAllUserServiceDetails(null, ZUID);
		HashMap<String,AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		if(serviceDetails != null) {
			usdmap = new HashMap<>(serviceDetails.length);
			for (AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
				usdmap.put(usd.getAppId(), usd);
			}
		}
		for (Service service : Util.SERVICEAPI.getAllServices()) {
			AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(service.getServiceId()));
			HashMap<String,Object>accountMap = new HashMap<>(5);
			int active = 1;
			long createdTime = -1;
			if( !(user.isActive() || user.isActiveGroup()) ){
				active = 0;
				createdTime = user.getLastModifiedTime();
			}
			else if(usd != null){
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
			String roleId = ProtoUtil.getUserRoleIds(user,service.getServiceName());
			accountMap.put("SERVICE_ID", service.getServiceId());
			accountMap.put("ZUID", ZUID);
			accountMap.put("ROLE_IDS", roleId == null ? "" : roleId);
			accountMap.put("CREATED_TIME", createdTime);
			accountMap.put("ACCOUNT_STATUS", active);
			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);
		}
		
		return accounts;
	}
	
	/**
	 * Alias of getEmail.
	 */
	@Override
	public UserEmail getUserEmail(String emailId) throws IAMException {
		return getEmail(emailId);
	}
	
	/**
	 * Lower-cases the id, resolves the owning user through the IAMProxy user API and returns that
	 * user's entry for it. Returns null for a null id or an unknown address.
	 */
	@Override
	public UserEmail getEmail(String emailId) throws IAMException {
		UserEmail userEmail = null;
		if(emailId != null){
			emailId = emailId.toLowerCase();
			User user= IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
			userEmail = user != null ? user.getEmail(emailId) : null;
		}
		return userEmail;
	}
	
	/**
	 * Reads one name of a user directly: without "@" it is read as a screen name, with "@" as an
	 * email. The path uses the ZUID for both the account and user segments under the combined
	 * Account.User table, so no ZAID lookup is made. A null id fails with U102.
	 */
	public UserEmail getEmail(long ZUID, String emailId) throws IAMException {
		try{
			if(emailId == null){
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}
			String zuid = String.valueOf(ZUID);
			if(emailId.indexOf('@') == -1){
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.SCREENNAME.table(), emailId}); 
				AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName)RestProtoUtil.GET(uri);
				return ProtoToZliteUtil.toUserEmail(sn,zuid);
			}
			else{
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USEREMAIL.table(), emailId});
				AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(uri);
				return ProtoToZliteUtil.toUserEmail(ue,zuid);
			}
		}
		catch(Exception ex){
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Returns pending IAM-type group invitations for a ZUID, looked up in the personal group space
	 * with invite status "0". With lazy group loading the groups come without sub-resources.
	 * Returns null when the ZUID has no account or nothing matches.
	 */
	public List<Group> getInvitedGroups(long ZUID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			if(zaid == null){
				return null;
			}
			List<Group> grpList = null;
			Criteria c = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, Long.valueOf(ZUID)).and(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, "0")).and( new Criteria( Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.IAM.getType()) ) );
			Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString().setCriteria(c).build();
			AccountsProto.Account.Group[] grps;
			if(Util.isEnabledLazyGroupLoading()){
				grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(uri);
			} else{
				grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(ProtoToZliteUtil.toGroupURIWithSubResources(uri));
			}
			if(grps != null && grps.length > 0){
				grpList = new ArrayList<>(grps.length);
				for(AccountsProto.Account.Group grp : grps){
					grpList.add(ProtoToZliteUtil.toGroup(grp));
				}
			}
			return grpList;
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * 
	 * @param ticket Input ticket
	 * @return authenticated user of the input ticket
	 * @throws IAMException
	 */
	@Override
	public User getTicketUser(String ticket) throws IAMException {
		// Resolves the user behind a session ticket. Only token-pair tickets are handled; others
		// return null. An API token pair is matched on its created domain and API type. A normal
		// pair needs its all-domains digest and its base-domain digest, and the user is returned
		// only when the stored all-domains token has at least one matching base-domain token.
		try {
			LOGGER.log(Level.FINE,"ticket : :::: :: received");
			if(!Util.isValid(ticket)){
				return null;
			}
			boolean isTokenPair = AccountsUtil.isTokenPair(ticket);
			if (!isTokenPair) {
				return null;
			} 
			LOGGER.log(Level.FINE,"@@@TOKENPAIRVALIDATION");
			if(AccountsUtil.isTokenPairAPI(ticket)){
				// The API header carries the ZAID and ZUID, so the token-pair URI needs no
				// separate ZAID lookup.
				TokenPairManager.TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket,null,false);
				Criteria c = new Criteria( Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain())
						.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,Integer.valueOf(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()));
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()).getQueryString().setCriteria(c).build().GET();
				if(apiToken != null) {
					return ProtoToZliteUtil.toUser(apiToken.getParent().getZaid(),apiToken.getParent().getZuid());
				}
				return null;
			}
			TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null,false);
			// A null digest at either step means the ticket does not map to stored tokens, and
			// null is returned instead of an error.
			String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
			if(digestAdt == null){
				return null;
			}
			String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());
			if(digestBDT == null){
				return null;
			}
			AccountsProto.Account.User.UserAllDomainsToken userADT = (AccountsProto.Account.User.UserAllDomainsToken)(Object)Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt)
					.addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT)).GET();
			if(userADT != null && userADT.getUserBaseDomainTokenCount() > 0){
				return ProtoToZliteUtil.toUser(userADT.getParent().getZaid(),userADT.getParent().getZuid());
			}
			return null;
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * This method will be used for getting user from ISC ticket
	 * 
	 * @param iscTicket ISC ticket 
	 * @param ZUID  ZUID of the user who created the iscTicket
	 * @param scope Scope
	 * @return user from ticket
	 * @throws IAMException
	 */
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope) throws IAMException {
		// Uses internal=true, so the ticket must belong to ZUID.
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, true);
	}
	
	/**
	 * This method will be used for getting user from ISC ticket
	 * 
	 * @param iscTicket ISC ticket 
	 * @param ZUID  ZUID of the user who created the iscTicket
	 * @param scope Scope
	 * @param internal if true, the ticket's user must match the given ZUID
	 * @return user from ticket 
	 * @throws IAMException
	 */
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope, boolean internal) throws IAMException {
		// Accepts any service (-1).
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, -1,internal);
	}

	
	/**
	 * Looks up an ISC ticket and returns its owner. The ticket must be exactly 32 characters after
	 * trimming, and a scope is required; the untrimmed value is what gets looked up. For internal
	 * tickets the owner must equal ZUID1, while non-internal tickets return any owner. Otherwise
	 * the result is null.
	 */
	@Override
	public User getISCTicketUser(String iscTicket,long ZUID1,String scope, int serviceID, boolean internal) throws IAMException {
		
		if(iscTicket != null && iscTicket.trim().length() == 32 && scope != null){
			
			AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = ProtoUtil.getISCTicket(iscTicket, serviceID, scope, internal);
			if(iscTkt != null){
				long zuid = Long.parseLong(iscTkt.getZuid());
				if(zuid == ZUID1 || !internal){
					return Util.USERAPI.getUser(zuid);
				}
			}
		}
		return null;
	}

	@Override
	public User getUser(long zuid) throws IAMException{
		// -1 is treated as "no user" and returns null without a backend call.
		if(zuid == -1){
			return null;
		}
		String zuidStr = String.valueOf(zuid);
		return getUserFromZUID(zuidStr);
	}

    /**
     * Accepts only syntactically valid ZIDs other than "system_zuid". A ZID outside the valid
     * range is logged when ENABLE_ZID_VALIDATOR_LOG is on. It is rejected with U166 when the
     * per-service Redis setting, which falls back to the global BLOCK_INVALID_UNIQUEID value, is
     * "true". Otherwise the ZAID is looked up and the user is built from it.
     */
    @Override
    public User getUserFromZUID(String zuidStr) throws IAMException
    {
        if(IAMUtil.isValidZid(zuidStr) && !"system_zuid".equalsIgnoreCase(zuidStr))
        {
            if (!IAMUtil.isValidZidRange(zuidStr)) 
            {
                String seviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Unknown Service";
                if(AccountsConfiguration.ENABLE_ZID_VALIDATOR_LOG.toBooleanValue())
                {
                    LOGGER.log(Level.INFO, "Zuid {0} parameter given by the {1} was invalid", new Object[] {zuidStr, seviceName});
                }
                String configValue = IAMProxy._getIAMInstance().getCacheAPI().getRedisStreamConfiguration(seviceName, AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName(), 
                        AccountsConfiguration.getConfiguration(AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName(), "false"));
                if("true".equals(configValue))
                {
                    throw new IAMException(IAMException.IAMErrorCode.U166); 
                }
            }
            String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
            if(zaid == null)
            {
                return null;
            }
            return ProtoToZliteUtil.toUser(zaid, zuidStr);
        }
        return null;
    }

    /**
     * Resolves an email or name to a user after lower-casing it. When no ZUID is found for a valid
     * email, IAMUtil.getUserNameFromBlockedEmail may derive a login name from it, and that name is
     * looked up instead. Non-IAM failures become Z101.
     */
    @Override
    public User getUser(String emailid) throws IAMException
    {
        if(emailid == null)
        {
            return null;
        }
        try
        {
            emailid = emailid.toLowerCase();
            String zuid = RestProtoUtil.getZUIDFromEmail(emailid);
            if(zuid == null)
            {
                if (IAMUtil.isValidEmailId(emailid))
                {
                    String loginName = IAMUtil.getUserNameFromBlockedEmail(emailid);

                    if (IAMUtil.isValid(loginName))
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
    public UserEmail getPrimaryEmail(long ZUID) throws IAMException
    {
        return getPrimaryEmail(String.valueOf(ZUID));
    }

    /**
     * Fetches the user with only its primary email sub-resource and converts the first one,
     * passing the user status along. Returns null when there is none.
     */
    @Override
    public UserEmail getPrimaryEmail(String zuid) throws IAMException
    {
        try
        {
            URI uri = Accounts
                    .setPath( Accounts.RESOURCE.ACCOUNT.table()+"."+ Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid)
                    .addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));

            AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(uri);

            if( u != null && u.getUserEmailCount() > 0)
            {
                return ProtoToZliteUtil.toUserEmail(u.getUserEmail(0), zuid, u.getUserStatus());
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

    /**
     * Builds the full lite user to read its login name; returns null when the ZUID has no account.
     */
    @Override
    public String getUserName(long ZUID) throws IAMException
    {
        try
        {
            String zuid=String.valueOf(ZUID);
            String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

            if(zaid == null)
            {
                return null;
            }

            User u= ProtoToZliteUtil.toUser(zaid,zuid);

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

    /**
     * Returns emails followed by screen names, both converted to UserEmail with the user's status.
     * Example: 2 emails and 1 screen name give a list of 3 with the emails first. Returns null
     * when the user is missing or has neither.
     */
    @Override
    public List<UserEmail> getUserEmail(long ZUID) throws IAMException
    {
        try
        {
            String zuid=String.valueOf(ZUID);

            URI uri = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table()+"."+ Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid)
                    .addSubResource( Accounts.RESOURCE.USEREMAIL.table() ).addSubResource( Accounts.RESOURCE.SCREENNAME.table() );

            AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(uri);

            List<UserEmail> emailsList = null;

            if (user != null)
            {
                if( user.getUserEmailCount() > 0)
                {
                    emailsList = new ArrayList<UserEmail>( user.getUserEmailCount() + user.getScreenNameCount());

                    for( AccountsProto.Account.User.UserEmail ue: user.getUserEmailList() )
                    {
                        emailsList.add(ProtoToZliteUtil.toUserEmail(ue, zuid, user.getUserStatus()));
                    }
                }

                if( user.getScreenNameCount() > 0)
                {
                    if(emailsList == null)
                    {
                        emailsList = new ArrayList<UserEmail>( user.getUserEmailCount() + user.getScreenNameCount());
                    }

                    for(AccountsProto.Account.User.ScreenName scr: user.getScreenNameList())
                    {
                        emailsList.add(ProtoToZliteUtil.toUserEmail(scr, zuid, user.getUserStatus()));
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

    /**
     * Missing users and groups return null. The photo and preference records are read separately.
     * The result is null only when both are missing; otherwise the converter gets whichever exist.
     */
    @Override
    public UserPreference getUserPreference(long ZUID) throws IAMException
    {
        try
        {
            String zuidStr = String.valueOf(ZUID);

            User user=Util.USERAPI.getUser(ZUID);

            if(user == null || user.isGroup())
            {
                //can accept only user id
                return null;
            }

            Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(), ZUID);
            Accounts.UserPhotoURI photouri = Accounts.getUserPhotoURI(user.getZaid(), ZUID);

            AccountsProto.Account.User.UserPhoto photo = photouri.GET();
            AccountsProto.Account.User.Preference pref = prefuri.GET();

            if( photo == null && pref == null)
            {
                return null;
            }

            return ProtoToZliteUtil.toUserPreference(zuidStr, pref, photo);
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

    /**
     * Appends personal groups to the org group list returned by getOrgGroups, so that list object
     * is modified. When there are no org groups, the personal list is returned as is.
     */
    @Override
    public List<Group> getUserGroups(long ZUID) throws IAMException
    {
        List<Group> groupList = Util.USERAPI.getOrgGroups(ZUID);
        List<Group> personalGroupList = Util.USERAPI.getPersonalGroups(ZUID);
        if(groupList==null)
        {
            return personalGroupList;
        }
        if(personalGroupList!=null)
        {
            groupList.addAll(personalGroupList);
        }
        return groupList;
    }

    /**
     * Returns the first page only: start 0, with the proxy results threshold as the limit.
     */
    @Override
    public List<Group> getOrgGroups(long ZUID) throws IAMException
    {
        return Util.USERAPI.internalGetUserOrgGroups(ZUID, 0, Util.getProxyAPIResultsThreshold());
    }

    @Override
    public List<Group> getPersonalGroups(long ZUID) throws IAMException
    {
        return Util.USERAPI.internalGetUserPersonalGroups(ZUID, 0, Util.getProxyAPIResultsThreshold());
    }

    /**
     * Count = org group ids, including ancestors via getOrgGroupIds, plus a COUNT of the IAM-type
     * personal groups the user belongs to. Example: 3 org ids and 2 personal groups give 5.
     */
    public int getUserGroupsCount(long ZUID) throws IAMException 
    {
        List<Long> orgGrpIDS = Util.USERAPI.getOrgGroupIds(ZUID);

        int count = (orgGrpIDS != null) ? orgGrpIDS.size() : 0;

        Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);

        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,ZUID).and(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType());

        uri = uri.getQueryString().setCriteria(criteria).build();

        count = (int) (count + RestProtoUtil.COUNT(uri));

        return count;
    }

    /**
     * Reads the stored role; returns -1 when the user record is missing.
     */
    public int getUserRole(long ZUID,long ZOID) throws IAMException
    {
        try
        {
            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));

            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, ZUID));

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

    /**
     * Returns the ZAID as the ZOID only when the account type is an org. It returns -1 for ZUID
     * -1, for no account, and for a personal account. For org users, ZOID and ZAID are therefore
     * the same number.
     */
    @Override
    public long getZOID(long ZUID) throws IAMException
    {
        try
        {
            if(ZUID == -1)
            {
                return -1;
            }

            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
            if(zaid == null)
            {
                return -1;
            }

            AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));

            if(acc == null || !AccountsConstants.AccountType.getAccountType(acc.getAccountType()).isOrg())
            {
                return -1;
            }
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

    /**
     * Names on the blocked list count as existing even when nobody owns them.
     */
    @Override
    public boolean isEmailExist(String emailId) throws IAMException
    {
        if(IAMUtil.isValid(emailId) && Util.isUserNameBlocked(emailId))
        {
           return true;
        }

        return Util.USERAPI.getEmail(emailId) != null;
    }

    /**
     * True exactly when getZOID returns something other than -1.
     */
    @Override
    public boolean isOrgUser(long ZUID) throws IAMException
    {
        return Util.USERAPI.getZOID(ZUID) != -1;
    }

    /**
     * Delegates to isEmailExist, so user names go through the same blocked-name and lookup path as
     * emails.
     */
    @Override
    public boolean isUserExist(String userName) throws IAMException
    {
        return Util.USERAPI.isEmailExist(userName);
    }

    /**
     * True only when a photo record exists and its isPhotoExists flag is set.
     */
    @Override
    public boolean isUserPhotoExist(long ZUID) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid == null)
        {
            return false;
        }

        Accounts.UserPhotoURI puri = Accounts.getUserPhotoURI(zaid, ZUID);

        AccountsProto.Account.User.UserPhoto userPhoto = (AccountsProto.Account.User.UserPhoto) RestProtoUtil.GET(puri);

        return userPhoto!=null && userPhoto.getIsPhotoExists();
    }

    /**
     * Valid means the user exists and has a status other than 3 or 4.
     */
    @Override
    public boolean isValidZUID(long ZUID) throws IAMException
    {
        User user = Util.USERAPI.getUser(ZUID);

        return ( user != null && user.getUserStatus() != 3 && user.getUserStatus() != 4);
    }

    /**
     * Admin-facing reset. After the role check, sessions are revoked only when the caller is an
     * org admin of the user's own org and DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN is on. The
     * longer overloads validate the user and the role again, this time with the self-role flag
     * set.
     */
    public boolean resetPassword(long ZUID,String newPassword) throws IAMException
    {
        User user = Util.getValidatedUser(String.valueOf(ZUID));
        User currentUser = IAMUtil.getCurrentUser();
        boolean removeAuthTokens = false;

        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true) )
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        if( currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == user.getZOID() && AccountsConfiguration.DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN.toBooleanValue())
        {
            removeAuthTokens = true;
        }
        return resetPassword(ZUID, newPassword, removeAuthTokens);
    }

    /**
     * No hash function.
     */
    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthtokens) throws IAMException 
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null);
    }

    /**
     * Reusable password.
     */
    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthTokens,String hashFunction) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthTokens, hashFunction, false);
    }

    /**
     * Lets the caller mark the password as one-time, with default hashing.
     */
    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthtokens, boolean isOTP) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null, isOTP);
    }

    /**
     * Rejects blank passwords with U110, then validates the user and the role before the static
     * reset runs.
     */
    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthTokens,String hashFunction,boolean isOTP) throws IAMException
    {
        if(!Util.isValid(newPassword))
        {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }

        User user = Util.getValidatedUser(String.valueOf(ZUID));
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true) )
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return resetPassword(user, newPassword,removeAuthTokens,hashFunction,isOTP);
    }

    /**
     * Hands a bulk reset to the bulk user API.
     */
    @Override
    public Map<String, IAMException.IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, AccountsConstants.PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException
    {
        return Util.bulkUserAPI.resetPassword(zaid, userMap, hashFunction, isOTP);
    }

    /**
     * Performs the reset itself. The domain match between caller and user is checked first. A
     * password-policy error that PasswordValidator can describe is re-thrown with the policy
     * message; other errors pass unchanged.
     */
    public static boolean resetPassword(User user,String newPassword, boolean removeAuthTokens,String hashFunction, boolean isOTP) throws IAMException 
    {
        boolean result = false;
        try 
        {
            UserAPIRestProtoImpl.validatePublicEmailDomainForAPIUser(user);
            result = CSPersistenceAPIImpl.resetPassword(user, newPassword, hashFunction, isOTP);
        }
        catch(IAMException sqe)
        {
            if (Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(),sqe.getErrorCodeObj())))
            {
                throw new IAMException(sqe.getErrorCode(),Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
            }
            else
            {
                throw sqe;
            } 
        }
        // Revocation runs only after a successful reset when requested, so a rejected password
        // leaves sessions intact. It removes ISC tickets (with the false flag) and all OAuth API
        // sessions.
        if(result && removeAuthTokens)
        {
            Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
            OAuth2Util.removeAllApiSessions(user);
        }
        return result;
    }

    /**
     * Returns a new HashSet and leaves both inputs unchanged; the result is null only when both
     * inputs are null. Example: {a,b} and {b,c} give {b}.
     */
    public static Set<String> getInterSectionSet(Set<String> set1,Set<String> set2) 
    {
        if (set1==null && set2==null)
            return null;
        Set<String> intersection_data = new HashSet<String>(set1);
        intersection_data.retainAll(set2);
        return intersection_data;
    }

    /**
     * Returns a new set of the elements of set1 that are not in set2. Example: {a,b} minus {b,c}
     * gives {a}.
     */
    public static Set<String> getDifferenceSet(Set<String> set1,Set<String> set2) 
    {
        if (set1==null && set2==null)
            return null;
        Set<String> difference_data = new HashSet<String>(set1);
        difference_data.removeAll(set2);
        return difference_data;
    }

    /**
     * Guards password resets made through the API. With no logged-in caller it only logs.
     * Otherwise it collects the confirmed email domains of the caller and of the target. Shared
     * domains count only if at least one of them is not on the public domain list. With no shared
     * domain, the target must have a confirmed email on a verified domain of its org. A failed
     * match throws PP122 only when ENABLE_PASSOWRD_API_DOMAIN_VALIDATION is "true".
     */
    public static void validatePublicEmailDomainForAPIUser(User user) throws IAMException 
    {
        User currentUser = IAMUtil.getCurrentUser();
        if(currentUser!=null)
        {
            boolean isEmailDomainMatched = false;
            List<UserEmail> userEmails = currentUser.getEmails();
            Set<String> currentUserEmaildomainList = new HashSet<String>();
            if(userEmails!=null)
            {
                for(UserEmail userEmail : userEmails)
                {
                    if(userEmail.isEmailId() && userEmail.isConfirmed())
                    {
                        String currentUseremailId = userEmail.getEmailId();
                        // The domain is the text after the first '@'.
                        String emailDomain = currentUseremailId.substring(currentUseremailId.indexOf('@')+1);
                        currentUserEmaildomainList.add(emailDomain);
                    }
                }
            }
            Set<String> apiUserEmaildomainList = new HashSet<String>();
            List<UserEmail> emails = user.getEmails();
            if(emails!=null)
            {
                for(UserEmail userEmail : emails)
                {
                    if(userEmail.isEmailId() && userEmail.isConfirmed())
                    {
                        String email = userEmail.getEmailId();
                        String apiUserEmailDomain = email.substring(email.indexOf('@')+1);
                        apiUserEmaildomainList.add(apiUserEmailDomain);
                    }
                }
            }
            Set<String> usersMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, currentUserEmaildomainList);
            if(usersMatchedDomainList.size() > 0)
            {
                // Example: if caller and target share only a domain on the public list, the
                // difference is empty and the match fails. Sharing a company domain that is not on
                // that list passes.
                Set<String> differenceList = getDifferenceSet(usersMatchedDomainList, Util.getPublicDomainList());
                if(differenceList.size() > 0)
                {
                    isEmailDomainMatched = true;
                }
                else
                {
                    LOGGER.log(Level.INFO, "@@@@ Public Email domain matched for the request :: service - {0}, currentzuid {1}, apiUser zuid {2}", 
                            new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                }
            }
            else
            {
                // Only verified org domains are considered. An org without any verified domain
                // logs a message and fails the match.
                Set<String> domainList = new HashSet<String>();
                List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(user.getZOID());
                if(domains!=null)
                {
                    for(OrgDomain domain : domains)
                    {
                        if(domain.isVerified())
                        {
                            domainList.add(domain.getDomainName());
                        }
                    }
                }
                if(domainList.size() > 0)
                {
                    Set<String> apiUserMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, domainList);
                    if(apiUserMatchedDomainList.size() > 0)
                    {
                        isEmailDomainMatched = true;
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "@@@@  UserEmail domain does not matched with OrgDomain :: service - {0}, currentzuid {1}, apiUser zuid {2}", 
                                new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                    }
                }
                else
                {
                    LOGGER.log(Level.INFO, "@@@@ Org does not have any verified domains.");
                }
            }
            if(!isEmailDomainMatched && "true".equals(AccountsConfiguration.ENABLE_PASSOWRD_API_DOMAIN_VALIDATION.getValue()))
            {
                throw new IAMException(IAMException.IAMErrorCode.PP122);
            }
        }
        else
        {
            LOGGER.log(Level.INFO, "@@@@ RESET PASSWORD API DomainValidation for service - {0}, currentzuid is null", InvokerUtil.getRequestServiceName());
        }
    }

    /**
     * Alias of resendConfirmation.
     */
    public boolean resendConfirmationEmail(String emailId,String ipAddress)throws IAMException
    {
        return resendConfirmation(emailId, ipAddress);
    }

    /**
     * Resends the confirmation mail. Users must be active or have real status 6 or 7, the import
     * statuses set in addUser1; otherwise false is returned. The role check is skipped for one
     * named service. For imported users with no password record and the default identity provider,
     * sendPassword is set.
     */
    public boolean resendConfirmation(String emailId,String ipAddress)throws IAMException
    {
        User user = Util.USERAPI.getUser(emailId);

        if(user == null || !(user.isActive() || user.getUserRealStatus()==6 || user.getUserRealStatus()==7 ))
        {
            return false;
        }

        Service service = Util.getCurrentService();

        if( ! ((service!= null && service.getServiceName().equals("ZohoProjects")) || CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        AccountsProto.Account.User.Password p=null;
        try {
            // A failed password read is logged and treated as no password, which can turn
            // sendPassword on.
            p = Accounts.getPasswordURI(user.getZaid(), user.getZUID()+"").GET();
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, "Exception while getting user password for Resending confirmation", e);
        }

        boolean sendPassword = (p==null && user.getIDP()== AccountsConstants.IdentityProvider.ZOHO.dbValue() && (user.getUserRealStatus()==6 || user.getUserRealStatus()==7 ));
        String serviceName = service!=null?service.getServiceName():Util.getIAMServiceName();
        String serviceUrl = service!=null?service.getWebUrl():Util.getIAMURL();

        return Confirmation.SEND(emailId, user, null, ipAddress, serviceName, serviceUrl, sendPassword);
    }

    /**
     * Collects every login-name entry of the users. A user with several login names contributes
     * several entries, and one without contributes none. Returns null only when getUsers returns
     * null.
     */
    public List<UserEmail> getLoginNames(Long[] ZUIDs) throws IAMException
    {
        List<User> users = Util.USERAPI.getUsers(ZUIDs);
        List<UserEmail> l = null;
        if(users != null)
        {
            l = new ArrayList<UserEmail>(users.size());
            for (User user : users)
            {
                for (UserEmail userEmail : user.getEmails())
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

    /**
     * Maps each ZUID string to the display name, or to the full name when the display name is
     * null. Returns null when no users were found.
     */
    @Override
    public VO getDisplayNames(Long[] listZUID) throws IAMException
    {
        List<User> users = Util.USERAPI.getUsers(listZUID);
        if(users != null)
        {
            Map<String, Object> l = new HashMap<String, Object>(users.size());
            for (User user:users)
            {
                l.put(String.valueOf(user.getZUID()), user.getDisplayName()==null ? user.getFullName() : user.getDisplayName() );
            }
            return new VO(l);
        }
        return null;
    }

    /**
     * Logs a stats line above 1000 names and delegates to _getUsers, which enforces its own
     * configured limit.
     */
    public List<User> getUsers(String[] userNames) throws IAMException{
        if(userNames.length > 1000){
            String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName()
                    + " Service threshold limit - " + userNames.length + "in getUsersByuserNames method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        return Util.USERAPI._getUsers(userNames);
    }

    /**
     * Maps each requested name to the display name of the first user that owns it, and leaves out
     * names with no owner. The nested loops cost names × users.
     */
    public VO getDisplayNames(String[] userNames) throws IAMException{
        List<User> users = Util.USERAPI.getUsers(userNames);
        if(users == null){
            return null;
        }
        Map<String, Object> displayMap = new HashMap<String, Object>(users.size());
        for(String userName : userNames){
            for(User user : users){
                if(user.getEmail(userName) != null){
                    displayMap.put(userName, user.getDisplayName());
                    break;
                }
            }
        }
        return new VO(displayMap);
    }

    /**
     * Adds a single unnamed address.
     */
    public boolean addAllowedIPForUser(long ZUID, String ipAddress) throws IAMException{
	    return addAllowedIPRangeForUser(ZUID, ipAddress, null, null);
    }

    /**
     * Adds a single named address.
     */
    public boolean addAllowedIPForUser(long ZUID,String ipAddress, String name) throws IAMException{
        return addAllowedIPRangeForUser(ZUID, ipAddress, null, name);
    }

    /**
     * Adds an unnamed range.
     */
    public boolean addAllowedIPRangeForUser(long ZUID,String fromIpRange,String toIpRange) throws IAMException{
        return addAllowedIPRangeForUser(ZUID, fromIpRange, toIpRange, null);
    }

    /**
     * Wraps one range in a list and uses the list form.
     */
    public boolean addAllowedIPRangeForUser(long ZUID,String fromIpRange,String toIpRange, String name) throws IAMException{
        List<IPRange> ipRanges = new ArrayList<IPRange>();
        ipRanges.add(new IPRange(name, fromIpRange, toIpRange));
        return addAllowedIPRangeForUser(String.valueOf(ZUID), ipRanges);
    }

    /**
     * Adds allowed IP ranges. The checks run in order: user exists (U101), not closed (U127),
     * active (U120), feature enabled (IP109), caller's role (ACL01), and org has not disabled IP
     * restriction (IP105). An empty list returns false after these checks. All ranges are
     * validated before the single POST, so one bad range means none are stored.
     */
    public boolean addAllowedIPRangeForUser(String ZUID, List<IPRange> iprl) throws IAMException{
        User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user == null){
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if(user.isClosed()){
		    throw new IAMException(IAMException.IAMErrorCode.U127);
            }		
            if(!user.isActive()){
		    throw new IAMException(IAMException.IAMErrorCode.U120);
            }
            if(!Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", user.getZoid(), user.getZuid())){
                throw new IAMException(IAMException.IAMErrorCode.IP109);
            }
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            if(user.isOrgUser()){
                OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
                if(policy != null && policy.isGeoRestrictionDisabled(GeoRestrictionType.IP)){
                    throw new IAMException(IAMException.IAMErrorCode.IP105);
                }
            }
            if(iprl == null || iprl.isEmpty())
            {
                return false;
            }
            Account.User.UserAuthorizedIp[] uaips = new Account.User.UserAuthorizedIp[iprl.size()];
            int i=0;
            for(IPRange iprange : iprl)
            {
                // Ranges that include the third-party client need a separate feature flag, or they
                // fail with IP108.
                if(iprange.getAllowedClientsList().contains(ClientApp.TPCLIENT) && !Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", user.getZaid(), user.getZuid())){
                    throw new IAMException(IAMException.IAMErrorCode.IP108);
                }
                String fromIpRange = iprange.getFromIPAsString();
                String toIpRange = iprange.getToIPAsString();
		if(IAMUtil.isIP4(fromIpRange)) {
	                if(IAMUtil.isValid(toIpRange)) {
                        	if(!IAMUtil.isIP4(toIpRange))
	                        {
        	                    throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
                	        }

	                        if(IPUtil.IP_LONG(fromIpRange) > IPUtil.IP_LONG(toIpRange))
        	                {
                	            throw new IAMException(IAMException.IAMErrorCode.IP102,"Invalid To IP Range fromIPRange : "+ fromIpRange +" toIPRange : "+toIpRange);
	                        }
			}
		} else if(IAMUtil.isIP6(fromIpRange)) {
			if(IAMUtil.isValid(toIpRange)) {
		                if(!IAMUtil.isIP6(toIpRange))
                		{
	                            throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
                		}
		                // IPv6 order is checked by compareIpv6Address on the formatted addresses,
		                // and a false result gives IP102.
		                if(!IPUtil.compareIpv6Address(IPUtil.toIpv6FormattedAddress(fromIpRange),IPUtil.toIpv6FormattedAddress(toIpRange)))
                		{
	                            throw new IAMException(IAMException.IAMErrorCode.IP102,"Invalid To IP Range fromIPRange : "+ fromIpRange +" toIPRange : "+toIpRange);
                		}
			}
		} else {
			// A from-address that is neither IPv4 nor IPv6 fails with IP101.
			throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
		}
                // A missing to-address stores a single-address range, with from and to equal.
                toIpRange = IAMUtil.isValid(toIpRange)?toIpRange:fromIpRange;
                // Each allowed client sets the bit at its value, and the bit set is stored as an
                // int through AccountsUtil.toInt.
                BitSet bitSet = new BitSet();
                for(ClientApp client : iprange.getAllowedClientsList()){
                    bitSet.set(client.getValue(), true);
                }
                uaips[i++] = Account.User.UserAuthorizedIp.newBuilder().setFromIp(fromIpRange).setToIp(toIpRange).setIpName(iprange.getName()).setAllowedClients(AccountsUtil.toInt(bitSet)).build();
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(),Long.valueOf(user.getZUID())), uaips);
            return true;
    }

    /**
     * Returns the ranges for the web client.
     */
    public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException{
        return getAllowedIPRanges(ZUID, ClientApp.WEBCLIENT);
    }

    /**
     * @param clientApp the client app whose matching ranges are returned
     * @return the matching allowed IP ranges, or null if none
     */
    public List<IPRange> getAllowedIPRanges(String ZUID, ClientApp clientApp) throws IAMException{
        // Returns all ranges filtered to those that allow clientApp, or null when the user has
        // none.
        List<IPRange> allowedIps = _getAllAllowedIPRanges(ZUID);
        if(allowedIps != null && !allowedIps.isEmpty()){
            return IPRange.filterMathcingIPRanges(allowedIps, clientApp);
        }
        return null;
    }

    /**
     * Instance variant of the static helper. It looks up the ZAID and also returns null when the
     * org has disabled IP restriction. Returns null when there are no rows.
     */
    public List<IPRange> _getAllAllowedIPRanges(String ZUID) throws IAMException{
        try
        {
            String ZAID = RestProtoUtil.getZAIDFromZUID(ZUID);
            if(!Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", ZAID, ZUID)){
                return null;
            }
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(ZAID));
            if(policy != null && policy.isGeoRestrictionDisabled(GeoRestrictionType.IP)){
                return null;
            }
            UserAuthorizedIpURI uaiu = Accounts.getUserAuthorizedIpURI(ZAID,ZUID);
            Account.User.UserAuthorizedIp[] uais = (Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(uaiu);
            if(uais == null){
                return null;
            }
            List<IPRange> l = new ArrayList<IPRange>(uais.length);
            for(UserAuthorizedIp uai : uais)
            {
                IPRange ip = ProtoToZliteUtil.toIPRange(uai);
                l.add(ip);
            }
            return l;
        }
        catch(Exception ex)
        {
            if(ex instanceof IAMException){
                throw (IAMException)ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
        }
    }


    /**
     * Goes through Util.USERAPI with the web client filter.
     */
    public List<IPRange> getAllowedIPRanges(long ZUID) throws IAMException{
        return Util.USERAPI.getAllowedIPRanges(String.valueOf(ZUID));
    }

    public boolean isTrustedDomain(long ZUID, String serviceurl) throws IAMException{
        return IAMUtil.isTrustedDomain(ZUID, serviceurl);
    }

    /**
     * Form without an IP address.
     */
    public boolean addTrustedDomain(long ZUID,String domain) throws IAMException{
	    return addTrustedDomain(ZUID, domain, null);
    }

    public boolean addTrustedDomain(long ZUID, String domain, String ipaddress) throws IAMException{
        // Adding trusted domains is not supported
	    return false;
    }

    /**
     * Deletes one trusted domain for users that exist and are not at status 5 or 2; otherwise
     * returns false.
     */
    public boolean deleteTrustedDomain(long ZUID,String domain) throws IAMException{
        Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);
        if((userProto != null) && (userProto.getUserStatus() != 5 && userProto.getUserStatus() != 2)){
            return RestProtoUtil.DELETE(Accounts.getTrustedDomainURI(userProto.getParent().getZaid(), ZUID, domain));            
        }
        else{
            return false;
        }
    }

    /**
     * Returns domain names only, or null when there are none.
     */
    public List<String> getTrustedDomains(long ZUID) throws IAMException{
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null){
            Account.User.TrustedDomain[] tds = (Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, ZUID));
		if(tds != null && tds.length > 0) {
                    List<String> domainList = new ArrayList<String>(tds.length);
                    for(TrustedDomain td : tds) {
                	domainList.add(td.getTrustedDomain());
		    }
		    return domainList;
		}
	}
	return null;
    }
    
    /**
     * Returns the full records instead of names.
     */
    public List<TrustedDomain> getAllTrustedDomains(long ZUID) throws IAMException{
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null){
            Account.User.TrustedDomain[] tds = (Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, ZUID));
		if(tds != null && tds.length > 0) {
                    List<TrustedDomain> domainList = new ArrayList<TrustedDomain>(tds.length);
                    for(TrustedDomain td : tds) {
                	domainList.add(td);
		    }
		    return domainList;
		}
	}
	return null;
    }
    public List<UserSession> getAllSessions(long ZUID) throws IAMException{
        return getAllSessions(String.valueOf(ZUID));
    }

    /**
     * Lists sessions. Each all-domains token is fetched with its API-type token-pair auth tokens,
     * and the first one, if any, is handed to the converter as the session's API token. Returns
     * null when there is no account or no session.
     */
    public List<UserSession> getAllSessions(String ZUID) throws IAMException{
        try {
            String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
            if(zaid == null){
                return null;
            }
            // Fetch all sessions along with their API type token pair auth tokens
            UserAllDomainsToken[] uADTs = (UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(zaid, ZUID)
                                                        .addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(),
                                                            new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,TokenPairAuthoTokenType.API.getIntValue())
                                                        )
                                                        .GETS();
            if(uADTs == null || uADTs.length <= 0){
                return null;
            }
            List<UserSession> usList = new ArrayList<UserSession>(uADTs.length);
            for(UserAllDomainsToken uADT : uADTs){
                String apiToken = null;
                if(uADT.getTokenPairAuthTokenCount() > 0){
                    apiToken = uADT.getTokenPairAuthTokenList().get(0).getAuthToken();
                }
                usList.add(ProtoToZliteUtil.toUserSession(uADT, apiToken));
            }
            return usList;
        } catch (Exception ex) {
            if(ex instanceof IAMException)
                throw (IAMException)ex;
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Signs the user out everywhere: temporary session tokens are cleared, then every all-domains
     * token is deleted with signout_type RTO. The role check against four IAM roles runs only when
     * someone is logged in.
     */
    public boolean closeAllSessions(long userId) throws IAMException{
        User user = Util.USERAPI.getUser(userId);
        String[] roles = {"IAMAdmininistrator", "IAMOperator", "SupportAdmin", "IAMSupportAdmin"};
        if(IAMUtil.getCurrentUser() != null){
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, roles)){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        CSPersistenceAPIImpl.clearUserTempSessionTokens(user);   
        return RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), userId).addAttribute("signout_type", AccountsConstants.AuditOperation.RTO.dbValue()));
    }

    /**
     * Signs out every session except the one the token belongs to. For an API token pair, the
     * session digest is the parent token of the stored auth token; for a normal pair it is derived
     * from the header. The delete uses a NOT_EQUALS criteria on that digest. Blank tokens, tokens
     * that are not token pairs, and tokens whose session is not found return false without
     * changes.
     */
    public boolean closeOtherSessions(long userId, String token) throws IAMException{
        if(IAMUtil.isValid(token)){
            User user = Util.USERAPI.getUser(userId);
            if(IAMUtil.getCurrentUser() != null){
                if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, null)){
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            }
            if(AccountsUtil.isTokenPair(token)) {
                TokenPairAuthHeader header = null;
                String digestAdt = null;
                if(AccountsUtil.isTokenPairAPI(token)){
                    header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, null, false);
                    Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = (Account.User.UserAllDomainsToken.TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()));
                    if(apiToken != null){
                        digestAdt = apiToken.getParent().getToken();
                    }
                }
                else{
                    header = TokenPairAuthHeader.getInstance(token, null, false);
                    digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
                }
                if(digestAdt != null){
                    // Delete every session except the one the given token belongs to
                    UserAllDomainsTokenURI uadturi = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid())
                                                            .getQueryString()
                                                            .setCriteria(new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.NOT_EQUALS, digestAdt))
                                                            .build();
                    uadturi.addAttribute("signout_type", AccountsConstants.AuditOperation.RTO.dbValue());
                    CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
                    return RestProtoUtil.DELETE(uadturi);
                }
            }
        }
        return false;
    }


    /**
     * Checks a candidate password. A password equal to any of the user's email ids fails with
     * PP104, using an exact, case-sensitive comparison. Org users are checked against their
     * policy. Others are checked only when "enable.defaultpassword.len_validation" is "true",
     * using the default minimum and maximum lengths. Example: a minimum of 8 with "abc12" gives
     * PP101.
     */
    public boolean isPasswordPolicyMatches(long ZUID, String password) throws IAMException{
        User user = Util.USERAPI.getUser(ZUID);
        if(user == null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        List<UserEmail> emails = user.getEmails();
        if(emails != null){
            for(UserEmail userEmail : emails){
                if(userEmail != null && userEmail.getEmailId().equals(password)){
                    throw new IAMException(IAMException.IAMErrorCode.PP104);
                } 
            }
        }
        if(user.isOrgUser()){
            return CSPersistenceAPIImpl.isPasswordPolicyMatches(user.getZUID()+"", password);
        }
        else {
            if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
                int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
                int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
                if(!Util.isValid(password)) {
                    throw new IAMException(IAMException.IAMErrorCode.U110);
                }
                if(password.length() < userPasswordMinLen) {
                    throw new IAMException(IAMException.IAMErrorCode.PP101, "Password length should not be less than "+userPasswordMinLen+" character");
                }
                if(password.length() > userPasswordMaxLen) {
                    throw new IAMException(IAMException.IAMErrorCode.PP106, "Password length should not be greater than "+userPasswordMaxLen+" character");
                }
            }
            return true;
        }
    }
    
    /**
     * Returns up to total history rows, ordered by modified time, as Properties keyed by the
     * modified time with a password-info value. Returns null when there is no account or no row.
     * Rows with equal modified times collapse to one entry.
     */
    public Properties getPasswordHistory(long ZUID, int total) throws IAMException{
        String zidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zidStr);
	if(zaid == null)
            return null;
        PasswordHistoryURI phuri = Accounts.getPasswordHistoryURI(zaid, zidStr);
        phuri.setQueryString(phuri.getQueryString().setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(),false).setLimit(0,total));
        PasswordHistory[] phs = (PasswordHistory[]) RestProtoUtil.GETS(phuri);
        if((phs == null))
            return null;
        Properties passwordProps = new Properties();
        for(PasswordHistory ph : phs)
        {
            passwordProps.put(ph.getModifiedTime(),ProtoConverterUtil.getUserPassInfo(ph.getPassword(), ph.getSalt(), null, null));
        }
        return passwordProps;
    }
    
    /**
     * Returns the days left before the password expires, from the first password policy in order.
     * Returns -1 for personal users, for users without a password set time, and for users without
     * policies. Resource errors are converted by throwIAMException.
     */
    public int getRemainingDaysOfPasswordExpiry(long ZUID) throws IAMException{
        User user = Util.USERAPI.getUser(ZUID);
        if(user == null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if(!user.isOrgUser()){
            return -1;
        }
        long passwordSetTime = RestProtoUtil.getUserPasswordSetTime(ZUID);
        if(passwordSetTime == -1){
            return -1;
        }
        ArrayList<AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZoid(), String.valueOf(ZUID));
        if(pps != null && pps.size() != 0){
            AuthDomain.PasswordPolicy pp = pps.get(0);
            try
            {
                return AuthUtil.getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());
            }
            catch (ResourceException e) {
                    com.zoho.accounts.internal.util.Util.throwIAMException(e);
                    return -1;
            }

        }
        return -1;
    }


    /**
     * Records a password in the history by overwriting the oldest remembered entry. Up to the
     * policy's remember count of entries are read, the smallest modified time is found, and that
     * entry is PUT with the new values. passInfo is "password|salt", e.g. "abc|xyz". Personal
     * users, and policies that remember 0 passwords, return false.
     */
    @Override
    public boolean addPasswordHistory(long ZUID, String passInfo) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        if (user != null && user.getZOID() !=-1) {
            PasswordPolicy policy = getPasswordPolicy(user.getZUID()+"");
            if(policy !=null && policy.getNumberOfPasswordsToRember()> 0){
                Properties props = getPasswordHistory(ZUID, policy.getNumberOfPasswordsToRember());
                long currentTime = System.currentTimeMillis();
                long lowestTime = currentTime;
                if(props!=null){
                    Enumeration e = props.keys();
                    while(e.hasMoreElements()){
                        long key = VO.getLong(e.nextElement());
                        if(key < lowestTime){
                            lowestTime = key;
                        }                       
                    }
                }
                // Example: remembered rows at times 1000 and 2000 give lowestTime 1000, so the row
                // keyed 1000 is overwritten. With no rows, lowestTime stays equal to the current
                // time, nothing is written, and true is still returned.
                if(lowestTime != currentTime){
                    AccountsProto.Account.User.PasswordHistory ph = AccountsProto.Account.User.PasswordHistory.newBuilder()
                    .setPassword(passInfo.split("\\|")[0])
                    .setSalt(passInfo.split("\\|")[1])
                    .build();
                    RestProtoUtil.PUT(Accounts.getPasswordHistoryURI(user.getZaid(),ZUID,lowestTime), ph);
                }
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
    /**
     * Loads users by ZUID. Null or empty input gives null, and more than Util.getUsersThreshold()
     * entries gives U122. Duplicates, nulls and -1 are dropped, keeping first-seen order. Example:
     * [5, 5, -1, 7] loads "5" and "7".
     */
    @Override
    public List<User> getUsers(Long[] zuids) throws IAMException {
        if(zuids == null || zuids.length < 1) { return null; }
        if(zuids.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: "+ InvokerUtil.getRequestServiceName() +" Service threshold limit - "+ zuids.length +"in getUsersByZuid method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        if (zuids.length > Util.getUsersThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        List<String> uniqueZuids = new ArrayList<String>(zuids.length);
        for (Long zuid : zuids) {
            // The contains check on a list is linear, so deduplication is quadratic in the input
            // size, bounded by the threshold.
            String zuidStr = ( zuid != null && zuid != -1) ? String.valueOf(zuid) : "";
            if(Util.isValid(zuidStr) && !uniqueZuids.contains(zuidStr)) {
                uniqueZuids.add(zuidStr);
            }
        }

        return Util.USERAPI.getUsersInternal(uniqueZuids);
    }

    @Override
    public List<LoginRecord> getLoginHistory(long zuid,int month,int start,int limit) throws IAMException {
        return Util.auditAPI.getUserLoginHistory(zuid,month,start,limit);
    }

    @Override
    public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress) throws IAMException {
        return sendResetPasswordEmail( fromAddress,  toAddress,  subject,  message,  language,  ipAddress,  Util.getIAMURL() );
    }

    /**
     * Sends a reset-password mail built from a caller-supplied template. The request IP must be an
     * IP (IP101), and the recipient a valid email of an existing, active user the caller may
     * manage. An invalid sender address falls back to the admin email, and a blank language to the
     * user's, normalised to a supported code. $FULL_NAME, $URL, $LOGIN_NAME and $IP in the
     * template are replaced before sending. Any failure becomes Z101.
     */
    @Override
    public boolean sendResetPasswordEmail( String fromAddress,String toAddress,String subject,String message,String language,String ipAddress,String serviceURL) throws IAMException {
        if(!IAMUtil.isIP(ipAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.IP101);
        }

        if (!IAMUtil.isValidEmailId(toAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        User tUser = Util.USERAPI.getUser(toAddress);
        if (tUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }

        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(tUser, true, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        if (!tUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }
        fromAddress = IAMUtil.isValidEmailId(fromAddress) ? fromAddress : Util.getAdminEmailId();
        try {
            language = IAMUtil.isValid(language) ? language : tUser.getLanguage();
            language = Util.getSupportedLanguageCode(language);

            String url = Util.getResetPassordLink(tUser, Util.getPasswordDigestExpiryHours(), serviceURL, toAddress);
            message = message.replace("$FULL_NAME", tUser.getFullName()).replace("$URL", url).replace("$LOGIN_NAME", tUser.getLoginName()).replace("$IP", ipAddress);
            SendMail.DO(fromAddress, toAddress, subject, message, language);
            LOGGER.log(Level.FINE, "Reset password mail sent to {0}", toAddress);
            return true;
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        } catch (JSONException je) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, je);
        } catch(Exception e){
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    /**
     * Takes the first primary email of each user and skips users without one. An empty result
     * becomes null.
     */
    @Override
    public List<UserEmail> getPrimaryEmails(Long[] ZUIDs) throws IAMException{
        List<User> users = Util.USERAPI.getUsers(ZUIDs);
        if(users!=null) {
            List<UserEmail> userList = new ArrayList<UserEmail>(users.size());
            for(User user : users) {
                if(user.getEmails() != null) {
                    for(UserEmail userEmail : user.getEmails()) {
                        if(userEmail.isPrimary()) {
                            userList.add(userEmail);
                            break;
                        }
                    }
                }

            }
            return userList.isEmpty()?null:userList;
        }
        return null;
    }

    /**
     * Returns the email ids of the user's open ids for one identity provider, or null when there
     * is no account or no row.
     */
    @Override
    public List<String> getOpenIDEmailList(long ZUID, int idp) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid == null) {
            return null;
        }
        AccountsProto.Account.User.OpenId[] ops = (AccountsProto.Account.User.OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,idp)).build());
        if(ops == null) {
            return null;
        }
        List<String> openIDEmailIds = new ArrayList<String>();
        for(AccountsProto.Account.User.OpenId o : ops) {
            openIDEmailIds.add(o.getEmailId());
        }
        return openIDEmailIds;
    }

    /**
     * Returns the first of those, through Util.USERAPI, or null when there is none.
     */
    @Override
    public String getOpenIDEmail(long ZUID, int idp) throws IAMException {
        List<String> openIDEmailIds = Util.USERAPI.getOpenIDEmailList(ZUID, idp);
        if(openIDEmailIds != null && openIDEmailIds.size() > 0) {
            return openIDEmailIds.get(0);
        }
        return null;
    }

    /**
     * Decides whether an email may be added or changed for user, and either returns true or
     * throws. Missing users give U101 and closed ones U127. Org users need a logged-in caller
     * whose org policy allows changing the primary email (U114) or adding a secondary one (U115),
     * plus the role check when role validation is enabled. For personal users with role validation
     * on, only the user themself passes. Unconfirmed users may only get a primary email, and only
     * while BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER is off; otherwise U121.
     */
    private boolean checkEmailPolicy(User user, boolean primary) throws IAMException {
        if(user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        if(user.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }

        User currentUser = IAMUtil.getCurrentUser();

        if(user.isOrgUser()) {
            if(currentUser == null ) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            if(primary) {
                if(!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.U114);
                }
            } else {
                if(!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.U115);
                }
            }

            if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        else if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && (currentUser == null || currentUser.getZUID() != user.getZUID())) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        if(!user.isConfirmed()) {
            if(primary && (!AccountsConfiguration.BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER.toBooleanValue())) {
                LOGGER.log(Level.WARNING, "Primary email addition for unconfirmed user : {0} trigerred by user : {1}", new Object[]{user.getZuid(), currentUser != null ? currentUser.getZuid() : null});
            }
            else {
                throw new IAMException(IAMException.IAMErrorCode.U121);
            }
        }

        return true;
    }

    /**
     * Delegates to the string form.
     */
    @Override
    public List<Long> getUserGroupIds(long ZUID) throws IAMException {
        return getUserGroupIds(String.valueOf(ZUID));
    }

    /**
     * Returns org group ids, with ancestors, followed by personal ids. The org list is extended in
     * place.
     */
    public List<Long> getUserGroupIds(String ZUID) throws IAMException {
        long zuid = IAMUtil.getLong(ZUID);
        /*Organization Groups*/
        List<Long> groupList = Util.USERAPI.getOrgGroupIds(zuid);
        /*Personal Groups*/
        List<Long> personalGroupList = Util.USERAPI.getPersonalGroupIds(zuid);
        if (groupList == null) {
            return personalGroupList;
        }
        if(personalGroupList != null) {
            groupList.addAll(personalGroupList);
        }
        return groupList;
    }

    /**
     * Returns org-side ids of the IAM and department groups the user is a member of, with
     * ancestors; null when there is no account.
     */
    @Override
    public List<Long> getOrgGroupIds(long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null) {
            Accounts.GroupURI uri = Accounts.getGroupURI(zaid);
            uri.setQueryString(uri.getQueryString().setCriteria(
                    new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType())
                            .or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()))));
            return getZGIDs(uri);
        }
        return null;
    }

    /**
     * Returns IAM-type group ids from the personal space only; department groups are not included
     * here.
     */
    @Override
    public List<Long> getPersonalGroupIds(long ZUID) throws IAMException {
        Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                .and(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType());
        uri = uri.getQueryString().setCriteria(criteria).build();
        return getZGIDs(uri);
    }

    /**
     * Fetches the groups with their parent-group sub-resource and collects each group id. For
     * groups that have parents, it also collects all ancestor ids from GROUPAPI. The HashSet
     * removes repeats, so order is not kept. Example: membership of 10 and 11, where 11's
     * ancestors are 20 and 21, gives {10, 11, 20, 21}.
     */
    private List<Long> getZGIDs(Accounts.GroupURI uri) throws IAMException {
        AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(uri.addSubResource(Accounts.RESOURCE.PARENTGROUP.table()));
        if(grps != null && grps.length > 0) {
            Set<Long> groupIDS = new HashSet<Long>();
            for(AccountsProto.Account.Group g : grps) {
                groupIDS.add(g.getZgid());
                if(g.getParentGroupCount() > 0) {
                    List<Long> parent_groups = Util.GROUPAPI.getAllParentGroupIDs(g.getZgid());
                    if(parent_groups != null && !parent_groups.isEmpty()) {
                        groupIDS.addAll(parent_groups);
                    }
                }
            }
            return groupIDS.isEmpty() ? null : new ArrayList<Long>(groupIDS);
        }
        return null;
    }

    /**
     * Returns a user's ISC tickets ordered by created time and filtered by the internal flag as 1
     * or 0; null when there are none.
     */
    @Override
    public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException {
        try {
            AgentResourceProto.ZAID.ZUID.ISCTicket[] its = (AgentResourceProto.ZAID.ZUID.ISCTicket[]) RestProtoUtil.GETS(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", String.valueOf(zuid)).getQueryString()
                    .setOrderBy(AgentResource.RESOURCE.ISCTICKET.CREATED_TIME.column(), false)
                    .setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal ? 1:0)).build());
            if(its != null && its.length > 0) {
                List<ISCTicket> isList = new ArrayList<ISCTicket>(its.length);
                for(AgentResourceProto.ZAID.ZUID.ISCTicket it : its) {
                    isList.add(ProtoToZliteUtil.toISCTicket(it));
                }
                return isList;
            }
        } catch(Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        } 
        return null;
    }

    /**
     * Domain-based suggestions are not supported and fail with Z103.
     */
    public List<String> suggestUserName(String firstName, String lastName, boolean withDomain, int noOfSuggestions) throws IAMException {
        if(withDomain) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
    }

    public List<String> suggestUserName(String firstName, String lastName, int noOfSuggestions) throws IAMException {
        return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
    }

    /**
     * Rejects domain-based suggestions and otherwise uses the email form.
     */
    public List<String> suggestUserName(String emailAddress, boolean withDomain, int noOfSuggestions) throws IAMException {
        if(withDomain) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        return suggestUserName(emailAddress, noOfSuggestions);
    }

    public List<String> suggestUserName(String emailAddress, int noOfSuggestions) throws IAMException {
        if(!IAMUtil.isValidEmailId(emailAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        int atIdx = emailAddress.indexOf('@');
        String value1 = emailAddress.substring(0, atIdx);
        String value2 = emailAddress.substring(atIdx+1, emailAddress.indexOf('.', atIdx));
        return CSPersistenceAPIImpl.suggestUserName(value1, value2, noOfSuggestions);
    }

    /**
     * Looks up a ticket by its value with the internal flag; blank input returns null.
     */
    @Override
    public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {
        if(iscTicket == null || iscTicket.length() == 0) {
            return null;
        }
        try {
            AgentResourceProto.ZAID.ZUID.ISCTicket it = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket).getQueryString()
                    .setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal ? 1:0)).build());
            return (it == null)? null: ProtoToZliteUtil.toISCTicket(it);
        } catch(Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Non-internal form.
     */
    @Override
    public List<UserAccount> getUsedAccounts(long zuid) throws IAMException {
        return getUsedAccounts(String.valueOf(zuid), false);
    }

    public List<UserAccount> getUsedAccounts(String zuid) throws IAMException {
        return getUsedAccounts(zuid, false);
    }


    /**
     * Lists the services the user has used, from the system UserApp rows, and skips unknown
     * service ids. ACCOUNT_STATUS is 1 only when the matching account is enabled. Internal calls
     * read the account through the path that tolerates closed users. No ROLE_IDS key is set.
     * Returns null for an invalid ZUID or when there are no rows.
     */
    @Override
    public List<UserAccount> getUsedAccounts(String zuid, boolean isInternal) throws IAMException {
        try{
            if(!IAMUtil.isValidZid(zuid)){
                return null;
            }
            List<UserAccount> userAccounts = new ArrayList<>();
            SystemResource.UserAppURI userAppURI = SystemResource.getUserAppURI().getQueryString()
                    .setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid))
                    .build();
            SystemResourceProto.UserApp[] userApp = userAppURI.GETS();

            if(userApp == null){
                return null;
            }

            for(SystemResourceProto.UserApp app : userApp){
                Service service = Util.SERVICEAPI.getService(IAMUtil.getInt(app.getAppId()));
                if (service != null) {
                    HashMap<String, Object> map = new HashMap<>(5);
                    map.put("SERVICE_ID", service.getServiceId());
                    map.put("ZUID", zuid);
                    map.put("CREATED_TIME", app.getCreatedTime());
                    UserAccount account = null;
                    if(isInternal) {
                        account = getAccount(zuid, service.getServiceId(), true);
                    } else {
                        account = Util.USERAPI.getAccount(IAMUtil.getLong(zuid), service.getServiceId());
                    }
                    map.put("ACCOUNT_STATUS", ((account != null) && (account.isEnabled())) ? 1 : 0);
                    userAccounts.add(new UserAccount(map));
                }
            }
            return userAccounts;
        } catch(ResourceException e){
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Finds the used account for one service by id. Returns null for ZUID -1, an unknown service,
     * or no match.
     */
    @Override
    public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException {
        if(zuid == -1) {
            return null;
        }
        Service service = Util.SERVICEAPI.getService(serviceName);
        if(service == null) {
            return null;
        }
        List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid);
        if(userAccounts != null) {
            for(UserAccount ua : userAccounts) {
                if(ua.getServiceId() == service.getServiceId()) {
                    return ua;
                }
            }
        }
        return null;
    }

    /**
     * Requires the caller to re-enter their own password before a TFA status change; a wrong
     * password gives U110.
     */
    public boolean changeUserTFAStatus(long changeUserZuid, String currentUserPassword, int tfaStatus) throws IAMException
    {
        if (changeUserZuid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword,null)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }
        return changeUserTFAStatusCommon(String.valueOf(changeUserZuid), tfaStatus);
    }

    /**
     * No password re-check; only a non-blank ZUID is required.
     */
    public boolean changeUserTFAStatusByZUID(String changeUserZuid, int tfaStatus) throws IAMException
    {
        if (!IAMUtil.isValid(changeUserZuid)) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        return changeUserTFAStatusCommon(changeUserZuid, tfaStatus);
    }

    /**
     * Normalises and stores the TFA status. Org users are mapped by whether their TFA preference
     * option is enabled: when enabled, 1 maps to 3 and 0 to 2; when not, 3 maps to 1 and 2 to 0.
     * Example: an org user with the option enabled who requests 1 stores 3. The stored preference
     * supplies the option passed to changeTFAPreference.
     */
    private boolean changeUserTFAStatusCommon(String changeUserZuid, int tfaStatus) throws IAMException{

        User user = Util.getValidatedUser(changeUserZuid);

        if(! CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        if(user.isOrgUser())
        {
            boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());

            if (isTFAEnableduser) {
                if (tfaStatus == 1) {
                    tfaStatus = 3;
                } else if (tfaStatus == 0) {
                    tfaStatus = 2;
                }
            } else
            {
                if(tfaStatus == 3)
                {
                    tfaStatus = 1;
                }
                else if(tfaStatus == 2)
                {
                    tfaStatus = 0;
                }
            }
        }
        else
        {
            // non org users only have enabled (1) or disabled (0); 1 and 3 mean enabled
            tfaStatus = (tfaStatus != 1 && tfaStatus != 3) ? 0 : 1;
        }

        // Only a status of 1 after mapping needs a configured MFA mode (TFA109); a request that
        // maps to 3 is not checked for modes here.
        if(tfaStatus == 1)
        {
            if(WebClientUtil.mfaModesCount(user) == 0) {
                throw new IAMException(IAMException.IAMErrorCode.TFA109);
            }
        }

        UserPreference userPref = Util.USERAPI.getUserPreference(user.getZUID());
        if(userPref == null)
        {
            userPref = new UserPreference();
            userPref.setZUID(user.getZUID());
        }
        userPref.setUserTFAStatus(tfaStatus);

        return CSPersistenceAPIImpl.changeTFAPreference(user.getZUID(), tfaStatus, userPref.getTFAPrefOption());
    }

    /**
     * Admin reset without a password re-check.
     */
    public boolean resetTFAByAdmin(String resetUserZuid) throws IAMException {
        if(!IAMUtil.isValid(resetUserZuid)){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        return resetTFAByAdminCommon(resetUserZuid);
    }

	/**
	 * Admin reset that first re-verifies the caller's password (U110).
	 */
	public boolean resetTFAByAdmin(long resetUserZuid, String currentUserPassword) throws IAMException
	{
        if(resetUserZuid == -1){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}		

		return resetTFAByAdminCommon(String.valueOf(resetUserZuid));
	}

	/**
	 * Clears a user's TFA setup. With a preference and no configured MFA modes, TFA is switched
	 * off (status 0, option -1) and false is returned. Otherwise each configured mode's data is
	 * removed, TFA is switched off, sessions are closed and credentials cleared, and true is
	 * returned. Any failure during removal is logged and ends in the same switch-off with false,
	 * as does a user without a preference.
	 */
	private boolean resetTFAByAdminCommon(String zuid) throws IAMException
	{
        long resetUserZuid = IAMUtil.getLong(zuid);    

		User user = Util.USERAPI.getUser(resetUserZuid);
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
		if(Objects.nonNull( user.getUserPreference())){
            
            Map<Integer, Integer> configuredModes = WebClientUtil.getUserConfiguredModesVsCount(user);

			if(configuredModes == null || configuredModes.isEmpty()){
                		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder()
					.setUserTfaStatus(0)
					.setTfaPrefOption(-1)
					.build());
                return false;
            }

            try 
			{
                // For TOTP, only secret keys of the plain totp type are deleted.
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.TOTP.dbValue())){
					Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build().DELETE();
				}
                    
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.SMS.dbValue())){
					UserEmail ue = user.getMobileScreenName();
					String mobileScreen = ue != null ? ue.getEmailId() : "";
					Criteria c2 = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
					
					AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString()
							.setCriteria(c2).build().GETS();

					for (AccountsProto.Account.User.UserMobile userMobile : ums) 
					{
						// the number used as mobile screen name is kept as a recovery number, the other TFA numbers are removed
						if(mobileScreen.equals(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(userMobile.getCountryCode())+"", userMobile.getMobile()))) 
						{
							RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(), userMobile.getMobile()), userMobile.toBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()); 
						}
						else 
						{
							Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()).DELETE();
						}
					} 
				}
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue())){
					Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).DELETE();
				}
				
				if(configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) 
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) 
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue())){
					
						// For app-based modes, devices on app version 2.0 or later are deleted
						// only when registered in mfa mode; older devices are deleted when
						// verified and set up in an app mode.
						AccountsProto.Account.User.UserDevice[] arr = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
						for(AccountsProto.Account.User.UserDevice ud : arr)
						{					
							if(UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0")){
								if(ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()){
									UserDeviceUtil.deleteUserDevice(ud);
								}
							}
							else{
								if(ud.getIsVerified() && AccountsConstants.MFAPreference.isOneAuthAppMode(ud.getSetupMode())){
									UserDeviceUtil.deleteUserDevice(ud);
								}	
							}				
						}
				}
                
				RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
                
				// Resetting your own TFA keeps your current session and closes the others;
				// resetting someone else's closes all of their sessions. Failures here are logged
				// and do not change the result.
				try 
				{
					User currentUser = IAMUtil.getCurrentUser();
                    if( currentUser != null){
                    if(currentUser.getZUID() == resetUserZuid)
                    {
                            Util.USERAPI.closeOtherSessions(resetUserZuid, IAMUtil.getCurrentTicket());
					}
					else
                    {
                            Util.USERAPI.closeAllSessions(resetUserZuid);		
					}}
				} 
				catch (Exception e) 
				{					
                    LOGGER.log(Level.WARNING, "Exception occurred while close old sessions for the ZUID "+resetUserZuid, e);
				}
                Util.clearTFACredentials(user);
				return true;
			}
			
			catch (Exception e) 
			{
                LOGGER.log(Level.SEVERE, "@@@@Exception during resetting TFA by Admin : ", e);				
			}	
		}
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
		return false;
	}
	
	
    /**
     * Loads users from ZUIDs that may span accounts. The agent resource maps each ZUID to its
     * ZAID, bypassing the Redis cache; ZUIDs are grouped per ZAID, and each group is fetched with
     * one query. The result follows HashMap order, not input order, and unknown ZUIDs are dropped.
     * Returns null when nothing is found.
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
            List<User> userList= new ArrayList<>(uniqueZuids.size());
			HashMap<String, List<String>> map = new HashMap<>(uniqueZuids.size());
            if(!uniqueZuids.isEmpty())
            {
                // All ZUIDs go in one IN criteria to the agent resource, which returns each ZUID
                // with its ZAID.
                Criteria c = new Criteria(AgentResource.RESOURCE.ZUID.ZUID, Criteria.Comparator.IN, uniqueZuids);
                AgentResource.ZUIDURI zuidUri=AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                zuidUri.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE,"true");
                AgentResourceProto.ZAID.ZUID[] zuidObj= (AgentResourceProto.ZAID.ZUID[]) RestProtoUtil.getAllMessages(zuidUri);

                if(zuidObj != null && zuidObj.length > 0)
                {
				for (AgentResourceProto.ZAID.ZUID zuid : zuidObj) {
                        List<String> zuidList = map.get(zuid.getZaid());
                        if(zuidList == null)
                        {
                            zuidList= new ArrayList<String>();
                            map.put(zuid.getZaid(), zuidList);
                        }
                        zuidList.add(zuid.getZuid());
                    }
                }
            }
			for (Map.Entry<String, List<String>> q : map.entrySet()) {
				String zaid = q.getKey();
				List<String> zuidList = q.getValue();

				// Each ZAID group is fetched with one IN query by getUsersInternalLocal.
				List<User> fetchedUserList = this.getUsersInternalLocal(zaid, zuidList);

				if(fetchedUserList != null)
				{
					userList.addAll(fetchedUserList);
				}
			}
            return userList.isEmpty() ? null : userList;
        }catch (Exception ex)
		{
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

	@Override
	public List<User> getUsersInternal(String zaid, List<String> zuidList) throws IAMException
	{
		return this.getUsersInternalLocal(zaid, zuidList);
	}

	/**
	 * Fetches users of one account with all sub-resources, limited to user statuses of at most 3
	 * or equal to 5, 6, 7, 8, 9 or 11. Example: a ZUID at status 4 or 10 is left out. Returns an
	 * empty list, not null, when nothing matches; null only for null arguments.
	 */
	public List<User> getUsersInternalLocal(String zaid, List<String> zuidList) throws IAMException
	{
		if(zaid == null || zuidList == null)
		{
			return null;
		}

		List<User> userList = new ArrayList<>(zuidList.size());

		Criteria zuidCri = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])zuidList.toArray(new String[zuidList.size()]));
        Criteria statusCri = 
		 new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.LESS_EQUALS, 3) 
		 .or(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 5)
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,7))
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,6)) 
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,9)) 
         .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,11))
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,8));

		Accounts.UserURI uuri = Accounts.getUserURI(zaid).getQueryString()
		.setCriteria(zuidCri.and(statusCri))
		.build();

		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(ProtoToZliteUtil.toUserURIWithSubResources(uuri));
		if(users != null)
		{
			for (AccountsProto.Account.User user : users) {
				userList.add(ProtoToZliteUtil.toUser(user));
			}
		}

		return userList;
	}
    
    /**
     * True only when the system-properties record exists and its captcha-entered status is set.
     */
    public boolean isCaptchaEnteredUser(long zuid) throws IAMException{
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if(zaid != null){
            AccountsProto.Account.User.UserSystemProperties u = (AccountsProto.Account.User.UserSystemProperties) RestProtoUtil.GET(Accounts.getUserSystemPropertiesURI(zaid, zuid));
            return (u != null && u.getCaptchaEnteredStatus());
        }
        return false;
    }       
    
    /**
     * Returns the property records as a mutable list.
     */
    @Override
	public List<AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
		if(zaid != null){
			AccountsProto.Account.User.Properties[] props = (AccountsProto.Account.User.Properties[]) RestProtoUtil.GETS(Accounts.getPropertiesURI(zaid, zuid));
			if(props != null){
				return new ArrayList<>(Arrays.asList(props));
			}
		}
		return null;
	}

    /**
     * Converts the type 2 address; returns null when there is no account.
     */
    public Address getUserAddress(long zuid) throws IAMException
        {
            String zuidStr = String.valueOf(zuid);
            String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
            if(zaid != null)
        {
                AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(zaid, zuidStr,2));
                return ProtoToZliteUtil.toAddress(address);
            }
            return null;
        }



    /**
     * For org users, a user-location link to an existing org location wins; otherwise the type 1
     * address is converted. Returns null for unknown users.
     */
    public OrgLocation getUserWorkAddress(long zuid) throws IAMException
        {
            User user = Util.USERAPI.getUser(zuid);
            if(user != null)
            {
		if(user.isOrgUser()){
		    AccountsProto.Account.User.UserLocation usrLoc = (AccountsProto.Account.User.UserLocation) RestProtoUtil.GET(Accounts.getUserLocationURI(user.getZaid(), zuid).getQueryString().build());
		    if(usrLoc != null && IAMUtil.isValid(usrLoc.getLocationNameApl())){
			AccountsProto.Account.Location loc = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(), usrLoc.getLocationNameApl()).getQueryString().build());
			if(loc != null){
			    return ProtoToZliteUtil.toOrgLocation(user.getZOID(),loc);
			}
		    }
		}

		AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(user.getZaid(), zuid,1));
                return ProtoToZliteUtil.toOrgLocation(user.getZOID(),address);
            }
            return null;
    }

	@Override
	public UserPhone getPrimaryMobile(long zuid) throws IAMException
    {
       return null;
    }
     /**
      * Counts verified mobile numbers and returns true when there is at least one.
      */
     public boolean hasVerifiedMobile(String ZUID)throws IAMException
     {		 		 
  		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		if(zaid != null)
  		{
			int count = (int) RestProtoUtil.COUNT(Accounts.getUserMobileURI(zaid, ZUID).getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true))
 			.build());			
             if(count > 0){
  			return true;
			}
		}
		return false;
    }
	/**
	 * Deduplicates like getUsers, but without the size threshold or null handling.
	 */
	public List<User> _getUsers(Long[] zuids) throws IAMException
		{
        if(zuids != null && zuids.length > 0)
        {
            List<String> uniqueZuids = new ArrayList<String>(zuids.length);
            for(Long zuid : zuids)
            {
                if(zuid!=-1)
                {
                    String zuidStr = String.valueOf(zuid);
                    if(!uniqueZuids.contains(zuidStr))
                    {
                        uniqueZuids.add(zuidStr);
                    }
                }
            }
			return Util.USERAPI.getUsersInternal(uniqueZuids);
        }
        return null;
    }
	@Override
	public Iterator<Group> getUserPersonalGroupsIterator(long zuid) throws IAMException 
        {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
        }
	public Iterator<Group> getUserOrgGroupsIterator(long zuid) throws IAMException
    {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	/**
	 * Checks paging arguments: start must be 0 or more, and limit between 1 and the iterator
	 * threshold; otherwise U122.
	 */
	public List<Group> getUserOrgGroups(long zuid, int start, int limit) throws IAMException 
        {			
            if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
            return Util.USERAPI.internalGetUserOrgGroups(zuid, start, limit);		
        }

	/**
	 * Supports Lazy loading of groups
	 * Note: Row limit is maintained internally and not based on DB
	 */
	@Override
    	public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit) throws IAMException
            {
                // Returns a user's org groups with ancestors, paged in memory. Direct groups come
                // first, then, for each group with parents, all of its ancestors; checkForLimit
                // removes repeats and applies start and limit. The loop stops once limit groups
                // are collected. Returns null when nothing is collected.
                try
		{
                    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(zaid == null)
		    {
                        return null;
                    }

		    Accounts.GroupURI guri = Accounts.getGroupURI(zaid);
		    guri.setQueryString(guri.getQueryString()
			.setCriteria(
            new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
					    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()))
				    )
			    .addSubResource(Accounts.RESOURCE.PARENTGROUP.table()));

                    // Member sub-resources are fetched only when lazy group loading is off.
                    if(!Util.isEnabledLazyGroupLoading())
    		    {
					guri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
			}

		    Set<String> zgids = new HashSet<>();
		    List<Group> userGrps = new ArrayList<>();
			// this will get the groups that are directly mapped to the user along with parent groups that are mapped to this group
			AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(guri);
			// Direct groups go through checkForLimit before their ancestors, so they take the
			// first positions.
			userGrps = checkForLimit(ProtoToZliteUtil.toGroups(grps), zgids, userGrps, start, limit);
			if(grps != null)
            {
				for(AccountsProto.Account.Group g : grps){
					if(g.getParentGroupCount() > 0){
						List<Group> parentGroups = Util.GROUPAPI.getAllParentGroups(g.getZgid());
						userGrps = checkForLimit(parentGroups, zgids, userGrps, start, limit);
					}
					//if 'limit' groups obtained, exit group iteration
					if(userGrps.size() == limit){
						break;
					}
                }
            }
                    if(userGrps.isEmpty())
		    {    //No other groups found
				return null;
            }
                    return userGrps;
                }
                catch (Exception ex)
		    {
                    if(ex instanceof IAMException)
		    {
                        throw (IAMException) ex;
                    }
                    throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
            }



	/**
	 * Checks against 'start' limit and filters against duplicates
	 * 
	 * @param grps		List of groups to be checked
	 * @param zgids		Set of zgids that have already been obtained
	 * @param userGroups	List of groups to be returned
	 * @param start		Start value
	 * @param limit		No of records to be fetched at a time
	 * @return		List of groups
	 * @throws IAMException
	 */
	private List<Group> checkForLimit(List<Group> grps, Set<String> zgids, List<Group> userGroups, int start, int limit) throws IAMException	
	{
		// The position counter continues from the number of ids already seen in earlier calls with
		// the same set, so start applies across direct and ancestor groups. Example with start 0,
		// limit 2 and new groups A, B and C: A and B are added, and the call returns when C is
		// reached with the list full. Repeated ids are skipped without counting.
		int i = zgids.size(); //start from the number of groups already seen
		if(grps != null)
		{
			for(Group g : grps)
			{
				if(!zgids.contains(String.valueOf(g.getZGID())))
				{
					zgids.add(String.valueOf(g.getZGID()));
					i++;
					if(i >= start)
					{
						if(userGroups.size() == limit)
						{
							return userGroups;
						}		
						userGroups.add(g);
					}		
				}
			}
		}		
		// Always returns a list, never null.
		return (userGroups.isEmpty() || userGroups == null) ? new ArrayList<>() : userGroups;
	}

	public List<Group> getUserPersonalGroups(long zuid, int start, int limit) throws IAMException
        {
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}			
            return Util.USERAPI.internalGetUserPersonalGroups(zuid, start, limit);		
        }

    /**
     * Returns personal-space groups of IAM or department type. Paging is passed to getAllMessages
     * unless start or limit is -1, in which case everything is fetched. Members and invitations
     * are added unless lazy loading is on. Returns null when there are no rows.
     */
    @Override
    public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit) throws IAMException {
        try {
            Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
            Criteria criteria =  new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()));
            uri = uri.getQueryString().setCriteria(criteria).build();
            if(!Util.isEnabledLazyGroupLoading())
            {
                uri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
                uri.addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
            }
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri,start,limit) : RestProtoUtil.getAllMessages(uri));
            if(grps != null && grps.length > 0)
            {
                return ProtoToZliteUtil.toGroups(grps);
            }
            return null;
        }
        catch (Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public Iterator<Group> getUserGroupsIterator(long zuid) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");	    
	}

	/**
	 * Returns the primary email, promoting one if needed. The scan stops at the first email that
	 * is either primary, which is returned as is, or verified, which is set as primary with a PUT
	 * and returned. The result therefore depends on the order in which rows arrive. Users with
	 * only unverified, non-primary emails get null.
	 */
	public String _updateAndGetPrimaryEmail(String zaid, long zuid) throws IAMException {
		String semail = null;
		AccountsProto.Account.User.UserEmail[] uemails = (AccountsProto.Account.User.UserEmail[]) RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid, zuid));    // No I18N
		if (uemails != null && uemails.length > 0) {
			for (AccountsProto.Account.User.UserEmail uemail : uemails) {
				if (uemail.getIsPrimary()) {
					return uemail.getEmailId();
				}
				else if (!uemail.getIsPrimary() && uemail.getIsVerified()) {
					semail = uemail.getEmailId();
					break;
				}
			}

			if (semail != null) {
				RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, semail), AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
			}
			return semail;
		}
		return semail;
	}

	/**
	 * Sends an SMS or call code to a mobile number, only when a caller is logged in. The number
	 * must be valid for its country (PH105). The target user must be the caller or in the caller's
	 * org, or null is returned. Any type other than the SMS value means a call. Returns the
	 * verification id from SMS.sendVerificationCode, which also receives the caller-supplied vcid.
	 */
	@Override
	public String sendVerificationCode(long zuid, String mobileNumber, String countryCode, String message, String validity, int type, String vcid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {
			try {
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
				if (!mnv.isValidMobileWithCountryCode()) {
					throw new IAMException(IAMException.IAMErrorCode.PH105);
				}
				AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(RestProtoUtil.getUserURI(zuid));
				// ACL handling
				if (u == null || (!String.valueOf(currentUser.getZUID()).equals(u.getZuid()) && !(u.getParent().getZaid().equals(String.valueOf(currentUser.getZOID()))))) {
					return null;
				}				
				SMS.SMSType s = type == SMS.SMSType.verification_sms.getIntegerValue() ? SMS.SMSType.verification_sms : SMS.SMSType.verification_call;				
				String newVcid = SMS.sendVerificationCode(u.getParent().getZaid(), u.getZuid(), mobileNumber, countryCode, u.getLanguageCode(), u.getLanguageVariant(), message, validity, s,vcid,AccountsInternalConst.MobileSMSUseCase.userapi_send_code, ProtoToZliteUtil.toUser(u));
				return newVcid;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@Exception while send verfication code the mobile number : ", ex);
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}							
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return null;
	}

	/**
	 * Validates a code for a user the caller may manage. Returns false without a caller or without
	 * permission; resource errors become Z101.
	 */
	@Override
	public boolean verifyCode(long zuid, String code, String vcid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {	
			boolean verify = false;
			User user = Util.USERAPI.getUser(zuid);
			if (CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
				verify = true;
			}
			if(verify) {
				try {
					return SMS.validateCode(String.valueOf(zuid), code, vcid);
				} catch (ResourceException ex) {
					LOGGER.log(Level.WARNING, "@@@@Exception while verifying verfication code for the mobile number : ", ex);
					throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
				}				
			}
		}
		return false;
	}

	/**
	 * Any failure, including a blank openid, is logged and reported as true, so errors count as
	 * "exists".
	 */
	public boolean isOpenIDExists(String openid, boolean isSystemOpenID) throws IAMException {
		try { 
			if(!IAMUtil.isValid(openid)) {
					throw new IAMException(IAMException.IAMErrorCode.Z101);
			}	
			return OpenIDUtil.getOpenId(openid) != null;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "exception in open id exists check",e);
			return true;
		}
	}

	@Override
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> mobileNo) {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	/**
	 * Returns an empty list when the account exists but has no mobiles, and null when there is no
	 * account.
	 */
	@Override
	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException {
		List<UserPhone> listOfMobiles = new ArrayList<>();
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if (zaid != null) {
			AccountsProto.Account.User.UserMobile[] userMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, zuidStr));
			if (userMobiles != null) {
				for (AccountsProto.Account.User.UserMobile u : userMobiles) {
					listOfMobiles.add(ProtoToZliteUtil.toUserPhoneNumber(u));
				}
			}
			return listOfMobiles;
		}
		return null;
	}

	/**
	 * Reads one status record by ZUID and announcement id; resource errors propagate.
	 */
	@Override
	public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId) throws ResourceException{

		SystemResourceProto.UserAnnouncementStatus status = 
				SystemResource.getUserAnnouncementStatusURI().getQueryString()
				.setCriteria(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, Long.valueOf(zuid)).and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID, announcementId)).build()
				.GET();
		return status;
	}

	@Override
	public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	/**
	 * Returns the fs_credentials entry of the provider response fetched through Util.USERAPI.
	 */
	@Override
	public String getFederatedSigninCredentials(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
		VOMap fsData = Util.USERAPI.getFederatedSigninProviderResponse(zuid, emailId, idp);
		if(fsData != null) {
			return (String) fsData.get("fs_credentials");
		}
		return null;
	}

	/**
	 * Resolves the ZAID from the agent resource, adding the slave-fetch header when enabled.
	 * Returns null for null input or an unknown ZUID.
	 */
	@Override
	public String getZAIDFromZUID(String zuid) throws IAMException {
		if(zuid != null) {
			AgentResource.ZUIDURI uri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@",zuid);
			if(uri != null && AccountsUtil.isIAM2SlaveFetchEnabled())
				uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			AgentResourceProto.ZAID.ZUID zuidObj = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(uri);
			return zuidObj != null ? zuidObj.getZaid() : null;
		}
		return null;
	}

	/**
	 * Reads the app account to learn its service type.
	 */
	@Override
	public List<User> importUsersToOrg(long zaaid, List<User> users) throws IAMException {
		AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccountInternal(zaaid);
		return importUsersToOrg(aa.getServiceType(), zaaid, users);
	}

	/**
	 * Imports users into the org behind an app account. The app account must be active (AA111),
	 * the org present and at status 1, the list non-empty, and the caller an admin of that org.
	 * Each user is created from its first email through addUser1 as an import, inactive when its
	 * status is 7. Per-user failures are logged and collected; the returned list holds them and is
	 * empty when every user succeeds.
	 */
	public List<User> importUsersToOrg(int type, long zaaid, List<User> users) throws IAMException {
		if(zaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		long ZOID = Util.appAccountAPI.getZaid(type, zaaid);	
		if(ZOID == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		AppAccount aa = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		if(aa == null || (aa != null && aa.getAccountStatus() != 1)){
			throw new IAMException(IAMException.IAMErrorCode.AA111);			
		}
		Org o = Util.ORGAPI.getOrg(ZOID);
		if( o == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(o.getOrgStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		if(users == null || users.size() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}	
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null || (!currentUser.isOrgAdmin() || currentUser.getZOID() != ZOID)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Service currentService = Util.getCurrentService();
		String referrer =  currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null; 
		remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
		List<User> failedUsers = new ArrayList<User>();
		for(User u : users) {			
			try {
				boolean isImportedInactive = u.getUserStatus() == 7;
				String response = addUser1((((UserEmail)u.getEmails().get(0)).getEmailId()), null, o.getOrgName(), ZOID,null,u.getFullName(), u.getDisplayName(), u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, false, true, isImportedInactive);
				if(!response.startsWith("SUCCESS:")) {			
					failedUsers.add(u);
				}
			}
			catch(Exception e) {
				failedUsers.add(u);
				LOGGER.log(Level.WARNING, "@@@Importing users to org",e);
			}		
		}
		return failedUsers;
	}
	public long addNewOpenidUser(String newUserEmail, String servicename, String referrer, String useragent, AccountsConstants.IdentityProvider idp, String ipAddress) throws IAMException {
		// Creates or links a user from an external directory, only with a logged-in caller (OA101)
		// and only for the AZURE provider (U125 otherwise). The directory is queried for the email
		// as user principal name or mail, and the first match supplies the id and names. An
		// existing user gets the open id linked, an existing open id for this provider gets its
		// email updated, and otherwise a new user is created. Returns the ZUID or -1.
		if (IAMUtil.getCurrentUser() != null) {
			if (!IAMUtil.isValidEmailId(newUserEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			String response = null;
			switch (idp) {
				case AZURE: {
					try {
						String url = AccountsConfiguration.getConfiguration("gadgets.azure.api.url", "https://gadgets.example/api/office365/v1/users");
						url += "?select=" + SecurityUtil.encode(AccountsConfiguration.getConfiguration("gadgets.userinfo.fields", "givenName,displayName,surname,id")) + "&zservice=ZohoAccounts&from_iam_servicename=" + servicename + "&filter=" + URLEncoder.encode("userPrincipalName eq '" + newUserEmail + "' or mail eq '" + newUserEmail + "'", "UTF-8");
						// OAuth callers forward their token in an Authorization header. Ticket
						// callers append the ticket to the URL and send signed IP and user-agent
						// headers. Other token types make no request, so response stays null and
						// API119 follows.
						if (IAMUtil.TokenType.OAUTHTOKEN == IAMUtil.getCurrentTokenType()) {
							Map<String, String> headers = new HashMap<>();
							headers.put("Authorization", "Zoho-oauthtoken " + IAMUtil.getCurrentTicket());
							response = CSUtil.connectAndGet(url, headers);
						} else if (IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType()) {
							url += "&ticket=" + IAMUtil.getCurrentTicket();
							Map<String, String> headers = null;
							if (IAMUtil.getCurrentRequest() != null) {
								headers = new HashMap<>();
								headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
								headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
							}
							response = CSUtil.connectAndGet(url, headers);
						}
						// The payload must contain a "response" object (API119) with a "value"
						// array (Z101) holding at least one entry (PH107).
						org.json.JSONObject responseJson = response != null ? new org.json.JSONObject(response).optJSONObject("response") : null;
						if (!Util.isValid(responseJson)) {
							LOGGER.log(Level.WARNING, "@@@Token Type :: {0}", IAMUtil.getCurrentTokenType().name());
							throw new IAMException(IAMException.IAMErrorCode.API119);
						} else if (!responseJson.has("value")) {
							LOGGER.log(Level.WARNING, "Response from Gadgets::{0}", responseJson);
							throw new IAMException(IAMException.IAMErrorCode.Z101, response);
						}
						org.json.JSONArray dataJsonArray = responseJson.getJSONArray("value");
						if (dataJsonArray.length() <= 0) {
							LOGGER.log(Level.SEVERE, "@@@Invalid User: " + response);
							throw new IAMException(IAMException.IAMErrorCode.PH107);
						}
						responseJson = dataJsonArray.getJSONObject(0);
						User user = Util.USERAPI.getUser(newUserEmail);
						if (user != null) {
							if (FSConsumerUtil.isFederatedBlockedUser(user, idp)) {
								throw new IAMException(IAMException.IAMErrorCode.U141);
							}
							OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), newUserEmail, responseJson.optString("id"), idp.dbValue());
							return user.getZUID();
						}
						AgentResourceProto.ZAID.ZUID.SystemOpenId obj = OpenIDUtil.getOpenId(responseJson.optString("id"));
						AccountsProto.Account.User userObj = null;
						if (obj != null && obj.getIdp() == idp.dbValue()) {
							userObj = OpenIDUtil.updateOpenIDEmail(obj.getParent().getZaid(), obj.getParent().getZuid(), newUserEmail, obj.getEmailId(), obj.getOpenId(), idp.dbValue());
						} else {
							// New users go into the caller's org when the caller is an org admin,
							// and otherwise into a personal account with a null ZAID.
							String zaid = IAMUtil.getCurrentUser().isOrgAdmin() ? IAMUtil.getCurrentUser().getZaid() : null;
							// The while runs at most once because of the break at its end, so it
							// acts as an if. The first enabled policy that applies to the whole
							// org (appliesTo 0) decides, and it fails the call with U141 when its
							// sign-in modes exclude this provider.
							while (zaid != null && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
								List<RoutingPolicy> routingPolicyList = Util.routingPolicyAPI.getAllRoutingPolicy(zaid);
								if(routingPolicyList != null && !routingPolicyList.isEmpty()) {
									// Only the first enabled policy that applies to the whole org is checked
									for (RoutingPolicy policy : routingPolicyList) {
										List<AccountsConstants.SignInPrimaryModes> modes = null;
										if (policy.isEnabled() && policy.getAppliesTo() == 0) {
											modes = policy.getSigninPrimaryModes();
											if (modes != null && !modes.contains(AccountsConstants.SignInPrimaryModes.getSignInPrimaryModes(idp))) {
												throw new IAMException(IAMException.IAMErrorCode.U141);
											}
											break;
										}
									}
								}
								break;
							}
							// givenName is preferred for the first name, falling back to
							// displayName; the request locale, IP and referrer are passed through.
							userObj = OpenIDUtil.addNewOpenIDUser(zaid, newUserEmail, responseJson.has("givenName") ? responseJson.optString("givenName") : responseJson.optString("displayName"), responseJson.optString("surname"), responseJson.optString("displayName"), responseJson.optString("id"), null, null, null, IAMUtil.getCurrentRequest().getLocale(), ipAddress, referrer, idp.dbValue());
						}
						if (userObj != null) {
							LOGGER.log(Level.INFO, "Zuid of created user is " + userObj.getZuid());
							return IAMUtil.getLong(userObj.getZuid());
						} else {
							LOGGER.log(Level.SEVERE, "@@@Unable to add the user: " + newUserEmail);
							return -1;
						}
					} catch (Exception e) {
						if (e instanceof IAMException) {
							throw (IAMException) e;
						} else {
							LOGGER.log(Level.SEVERE, "@@@addNewOpenidUser Exception while adding new openid user. Response from Gadgets Api :: " + response, e);
							throw new IAMException(IAMException.IAMErrorCode.Z101, e);
						}
					}
				}
				default: {
					throw new IAMException(IAMException.IAMErrorCode.U125);
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.OA101);

	}

	@Override
	public boolean isTFAEnabled(long zuid) throws IAMException {
		// Delegates to Util.isTFAEnabled.
		return Util.isTFAEnabled(Util.USERAPI.getUser(zuid));
	}

	@Override
	public boolean isPasswordPolicyExists(String zuid) throws IAMException {		
		// True when getPasswordPolicy finds a policy.
		return getPasswordPolicy(zuid) != null;
	}	
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zuid) throws IAMException {
		return com.zoho.accounts.internal.util.Util.getPasswordPolicy(Util.USERAPI.getUserFromZUID(zuid));
	}

	/**
	 * Tells whether an org user must use MFA. With the routing-policy flow on, this needs an
	 * allowed conditional policy whose lite form has ALLOW_WITH_MFA and whose full record is
	 * enabled, uses ALLOW_WITH_MFA and covers the web client. Without that flow, the user's auth
	 * domains are checked in order, and the first MFA policy with enable set to 1 makes it true.
	 * Personal users get false.
	 */
	@Override
	public boolean isTFAPrefOptionEnabled(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if(user != null && user.isOrgUser()) {
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
				String modifiedTimeStr = null;
				// The allowed conditional policies are looked up with the org's con_pol modified
				// time; without that value the result is false.
				if(conditionMap != null &&  IAMUtil.isValid(modifiedTimeStr = conditionMap.get("con_pol")) ) {
					long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
					List<String> policyIds = Util.conditionalPolicyAPI.getAllowedConditionalPolicy(user.getZaid(),user.getZuid(),modifiedTime);
					if(policyIds != null && !policyIds.isEmpty()) {
						List<String> cpolicyIds = new ArrayList<>();
						for (String cPolicyId : policyIds) {
							ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
							if(policyLite != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() ==  policyLite.getAccessControl().getValue()) {
								cpolicyIds.add(policyLite.getConditionalId());
							}
						}
						if(cpolicyIds.isEmpty()) {
							return false;
						}
						List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getConditionalPolicyList(user.getZaid(),cpolicyIds);
						if(policies != null && !policies.isEmpty()) {
							for(ConditionalPolicy policy : policies) {
								if(policy.isEnabled() && policy.getAccessControl() ==  ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(ConditionalPolicy.ClientApp.WEBCLIENT)) {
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
			if(authDomains != null && authDomains.size() > 0){
				AccountsProto.Account.AuthDomain.MFAPolicy mp = null;
				int i = 0;
				do {
					mp = Util.authDomainAPI.getMFAPolicy(user.getZaid(), authDomains.get(i).getDomainName());				
					if(mp != null && (mp.getEnable() == 1)){
						isTFAEnabled = true;
						break;
					}	
					i++;
				}while(i < authDomains.size());	
			}
			return isTFAEnabled;
		}
		return false;
	}

	/**
	 * Finds the ZUID that owns an open id for one provider; lookup failures are logged and give
	 * null.
	 */
	public String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider idp) throws IAMException {
		AgentResourceProto.ZAID.ZUID.SystemOpenId soid = null;
		try {
			soid = AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@", openID).getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.SYSTEMOPENID.IDP, Integer.valueOf(idp.dbValue()))).build()
					.GET();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "@@@ Exception while getting openid user zuid openid:"+openID+",idp:"+idp.name(), e);
		}
		return soid != null ? soid.getParent().getZuid() : null;
	}

	/**
	 * Returns the last password change time. Unknown users give U101, closed ones U127 and status
	 * 0 AT104; -1 when there is no password record.
	 */
	public long getPasswordLastModifiedTime(String zuid) throws IAMException
	{
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(user.isClosed())
		{
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		if(user.getUserStatus() == 0)
		{
			throw new IAMException(IAMException.IAMErrorCode.AT104);
		}
		AccountsProto.Account.User.Password pwd = (AccountsProto.Account.User.Password)RestProtoUtil.GET(Accounts.getPasswordURI(RestProtoUtil.getZAIDFromZUID(IAMUtil.getLong(zuid)), zuid));
		return pwd != null ? pwd.getModifiedTime() : -1;
	}

	public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException,ResourceException
	{
		return getUserLastLoginTime(zuid);
	}

	/**
	 * Returns the last login time, or -1 when it is unset (0). Requests flagged userInfoAdmin skip
	 * the closed and status-0 checks.
	 */
	@Override
	public long getUserLastLoginTime(String zuid) throws IAMException,ResourceException
	{
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		HttpServletRequest req = IAMUtil.getCurrentRequest();

		boolean isAllowed = false;

		if(req != null)
		{
			isAllowed = Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
		}

		if(!isAllowed)
		{
			if(user.isClosed())
			{
				throw new IAMException(IAMException.IAMErrorCode.U127);
			}
			if(user.getUserStatus() == 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.AT104);
			}
		}

		AccountsProto.Account.User.UserAccountsProperties uap = Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).GET();

		if(uap != null && uap.getLastLoginTime() != 0)
		{
			return uap.getLastLoginTime();
		}

		return -1;
	}

	/**
	 * Sets a one-time password directly and signs the user out. Blank passwords fail with U110.
	 * With removeAuthTokens, ISC tickets and OAuth API sessions are removed too, and every
	 * all-domains token is deleted in all cases. Policy errors that PasswordValidator can describe
	 * are re-thrown with that message.
	 */
	public boolean resetUserPassword(String ZUID, String newPassword, boolean removeAuthTokens) throws IAMException
	{
		try
		{
			User user = Util.getValidatedUser(ZUID);
			if(!IAMUtil.isValid(newPassword))
			{
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(true).build();

			Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);

			RestProtoUtil.POSTonPUT(passwordURI, p);

			if(removeAuthTokens)
			{
				AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID);

				iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, 0));

				RestProtoUtil.DELETE(iscTicketURI);

				OAuth2Util.removeAllApiSessions(user);
			}

			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID));
			return true;
		}
		catch(IAMException sqe)
		{
			if(Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj())))
			{
				throw new IAMException(sqe.getErrorCodeObj(), Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
			}
			
			throw sqe;
		}
	}

	/**
	 * Updates the profile, home address and custom fields of a validated user. The first name is
	 * sent only when non-blank, last and display names whenever non-null, and gender always, after
	 * conversion. The address is written as type 2 with all fields copied. Custom fields go
	 * through Util.USERAPI.addCustomField.
	 */
	public boolean changeUserProfile(String ZUID, String firstName, String lastName, String displayName, int gender, Address address, VOMap<Object> customFields) throws IAMException
	{
		User user = Util.getValidatedUser(ZUID);
		String zaid = user.getZaid();

		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
		if(IAMUtil.isValid(firstName))
		{
			userBuilder.setFirstName( firstName);
		}
		if(lastName != null)
		{
			userBuilder.setLastName(lastName);
		}
		if(displayName != null)
		{
			userBuilder.setDisplayName(displayName);
		}
		userBuilder.setGender(ProtoConverterUtil.getUserGender(gender));

		RestProtoUtil.PUT(Accounts.getUserURI(zaid, ZUID), userBuilder.build());

		if(address != null)
		{
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
			AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();

			addrBuilder.setAddressType(2);

			addrBuilder.setPostBox(address.getPoBox());
			addrBuilder.setStreetAddress( address.getStreetAddr());
			addrBuilder.setState(address.getState());
			addrBuilder.setCity(address.getCity());
			addrBuilder.setCountry( address.getCountry());
			addrBuilder.setPostalCode( address.getPostalCode());
			addrBuilder.setPhone( address.getPhone());
			addrBuilder.setMobile(address.getMobile());
			addrBuilder.setFax(address.getFax());
			addrBuilder.setBlogUrl(address.getBlogUrl());
			addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
			addrBuilder.setLinkedinUrl( address.getLinkedinUrl());
			addrBuilder.setFlickrUrl( address.getFlickrUrl());
			addrBuilder.setAmazonUrl( address.getAmazonUrl());
			addrBuilder.setWebsiteUrl( address.getWebsiteUrl());
			addrBuilder.setCompanyName( address.getCompanyName());
			addrBuilder.setLanguage( address.getLanguage());
			addrBuilder.setTimezone( address.getTimezone());
			addrBuilder.setJobTitle( address.getJobTitle());
			addrBuilder.setLocationName( address.getLocationName());
			RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}
		if(customFields != null)
		{
			Util.USERAPI.addCustomField(ZUID, customFields);
		}
		return true;
	}

	/**
	 * Writes the locale fields that are non-null. The URI uses the current user's ZAID, so the
	 * target ZUID must be in the caller's account.
	 */
	public boolean changeUserLocale(String ZUID, String country, String language, String timeZone) throws IAMException
	{
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();

		if(country != null)
		{
			userBuilder.setCountryCode(country);
		}
		if(language != null)
		{
			userBuilder.setLanguageCode(language);
		}
		if(timeZone != null)
		{
			userBuilder.setTimezone( timeZone);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID), userBuilder.build());
		return true;
	}

	/**
	 * Accepts only roles 0, 1 and 2 (U156) and writes under the caller's ZAID.
	 */
	public boolean changeUserRole(String ZUID, int userRole) throws IAMException
	{
		if((userRole != 0) && (userRole != 1) && (userRole != 2) && (userRole != 2))
		{
			throw new IAMException(IAMException.IAMErrorCode.U156);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID),AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
		return true;
	}

	/**
	 * Adds the name as a screen name with the email-id flag under the caller's ZAID, after the
	 * same validity and uniqueness checks as addUserName(String, long).
	 */
	public boolean addUserName(String ZUID, String userName) throws IAMException
	{
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) || Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}

		RestProtoUtil.POST(Accounts.getScreenNameURI(IAMUtil.getCurrentUser().getZaid(), ZUID),AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsZohoEmailId(true).build());
		return true;
	}

	/**
	 * Accepts TFA statuses 0 to 3 (U157) and writes them as given, without the mapping done by
	 * changeUserTFAStatusCommon.
	 */
	public boolean changeUserTFAStatus(String zuid, int tfaStatus) throws IAMException
	{
		if((tfaStatus != 0) && (tfaStatus != 1) && (tfaStatus != 2) && (tfaStatus != 3))
		{
			throw new IAMException(IAMException.IAMErrorCode.U157);
		}
		AccountsProto.Account.User.Preference.Builder userpref = AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(tfaStatus);
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(IAMUtil.getCurrentUser().getZaid(), zuid), userpref.build());
		return true;
	}

	/**
	 * Positive days set the expiry to now plus that many days; zero or negative values store -1.
	 * Example: 7 days adds 604,800,000 ms.
	 */
	@Override
	public boolean updateUserExpiryDays(String zuid, int expiryDays) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);
		long expiryInMillis = -1;
		if(expiryDays>0){
			expiryInMillis = System.currentTimeMillis()+TimeUnit.DAYS.toMillis(expiryDays);
		}
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(user.getZuid()), user.getZuid()), AccountsProto.Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
		return true;
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuids, int expiryDays) throws IAMException
	{
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, zuids, expiryDays);
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> userExpiryMap) throws IAMException
	{
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, userExpiryMap);
	}

	/**
	 * Returns -1 for blank ZUIDs, missing records or a stored -1.
	 */
	public long getUserExpiryTimeInMillis(String zuid) throws IAMException
	{
		if(Util.isValid(zuid))
		{
			AccountsProto.Account.User.UserExtendedInfo uap = (AccountsProto.Account.User.UserExtendedInfo)RestProtoUtil.GET(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid));
			if(uap != null && uap.getExpiryTime() != -1)
			{
				return uap.getExpiryTime();
			}
		}
		return -1;
	}
	
	/**
	 * Stores custom field values for a user. The account's field definitions are loaded by id. A
	 * key without a definition gets a new nullable string field named after the key. Each value is
	 * written into the UserCustomField field "c_<column>", so column 3 gives "c_3".
	 */
	@Override
	public boolean addCustomField(String ZUID, VOMap<Object> customFields) throws IAMException
	{
		
		User user = Util.getValidatedUser(ZUID);
		String zaid = user.getZaid();
		AccountsProto.Account.CustomFields[] protoCustomField = (AccountsProto.Account.CustomFields[])RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
		Map<String,AccountsProto.Account.CustomFields> data = new HashMap<String,AccountsProto.Account.CustomFields>();
		if(protoCustomField != null)
		{
			for(AccountsProto.Account.CustomFields customField:protoCustomField)
			{
				data.put(customField.getCustomFieldId(),customField);
			}
		}
	
		AccountsProto.Account.User.UserCustomField userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
		Set<String> keys = customFields.keySet();
		
		for(String key : keys)
		{
			if(!data.containsKey(key))
			{
			    AccountsProto.Account.CustomFields.Builder builder = AccountsProto.Account.CustomFields.newBuilder().setCustomFieldId(key).setDataType("string").setNullable(true).setCustomFieldName(key);
			    // The created definition is read back from the POST's resource, so its assigned
			    // column number is known before the value is written.
			    data.put(key, (AccountsProto.Account.CustomFields)RestProtoUtil.GET(RestProtoUtil.POST(Accounts.getCustomFieldsURI(zaid), builder.build())));
			}
			AccountsProto.Account.CustomFields customField = data.get(key);
			Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" +customField.getColumnNumber()); 
		    AccountsProto.Account.User.UserCustomField.Builder builder = AccountsProto.Account.User.UserCustomField.newBuilder().setField(fieldDescriptor,customFields.get(key));
		    // The first value creates the record with a POST and then re-reads it, so later keys
		    // in the same call use PUT.
		    if(userCField != null){
		    	RestProtoUtil.PUT(Accounts.getUserCustomFieldURI(zaid,ZUID),builder.build());
			}
			else
			{
				RestProtoUtil.POST(Accounts.getUserCustomFieldURI(zaid,ZUID),builder.build());
				userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
			}
		}
		return true;
	}

	/**
	 * Reverse mapping: each definition whose "c_<column>" field is set on the user's record yields
	 * name → value, cast to String. Returns null when there is no account, no definition or no
	 * record.
	 */
	public VOMap<String> getCustomFields(String ZUID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);

		if(zaid != null )
		{
			AccountsProto.Account.CustomFields[] customFields = (AccountsProto.Account.CustomFields[])RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
			if(customFields != null )
			{
				AccountsProto.Account.User.UserCustomField userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
				if(userCField != null )
				{
					VOMap<String> map = new VOMap<String>();
					for(AccountsProto.Account.CustomFields customField:customFields)
					{
						Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" +customField.getColumnNumber()); 
                        // Definitions whose column has no matching field, or whose field is unset
                        // on this user, are skipped.
                        if(fieldDescriptor != null && userCField.hasField(fieldDescriptor)){
                        	map.put(customField.getCustomFieldName(),(String)userCField.getField(fieldDescriptor));
                        }
					}
					return map;
				}
			}
			
		}
		return null;
	}

	@Override
	public boolean deleteUser(String ZUID) throws IAMException
	{
		// String form: parses the ZUID and calls deleteUser.
		return deleteUser (IAMUtil.getLong(ZUID));
	}
	
	public AccountsProto.Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException
    {
    	return (AccountsProto.Account.User.UserPhoto)RestProtoUtil.GET(Accounts.getUserPhotoURI(zaid, zid));
    }

	/**
	 * Marks the caller's current session as re-authenticated. The token-pair auth token for the
	 * ticket gives its parent all-domains token. The caller's token-pair details JSON gets
	 * "reauth_signin":"true", and the record is PUT back. All failures are logged at SEVERE and
	 * swallowed.
	 */
	@Override
	public void updateReAuthAttributeInTokenPairDetails(String ticket) {
		try 
		{
			if(Util.isValid(ticket)) 
			{
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), Long.valueOf(IAMUtil.getCurrentUser().getZUID()), "_@DOUBLE_SLASH@", ticket).GET();
				String rawADT = userADT.getParent().getToken(); 
				
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails details = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
				JSONObject tokenpairDetails = null; 
				
				if(details != null) 
				{
					tokenpairDetails = new JSONObject(details.getDetails());
				}
				else 
				{
					tokenpairDetails = new JSONObject();
				}
			
				tokenpairDetails.put("reauth_signin","true");
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(tokenpairDetails.toString());
				RestProtoUtil.PUT(Accounts.getUserTokenPairDetailsURI(IAMUtil.getCurrentUser().getZaid(),IAMUtil.getCurrentUser().getZUID(), rawADT), tokenPairDetails.build());
			}
		}
		catch(Exception e) 
		{
			LOGGER.log(java.util.logging.Level.SEVERE, "Exception while updating reauth attribute in token pair details",e);
		}
	}
	
	/**
	 * Rejects a reused TOTP code. Each code is stored as a truncated SHA-512 hash in a cached
	 * list, and a hash that is already present returns false. The list keeps at most 2 ×
	 * TFA_TOTP_TRY_RANGE + 1 entries, and its expiry is timePeriod times that count. Example: a
	 * range of 1 gives 3 entries and, with a period of 30, an expiry of 90. A null code returns
	 * false.
	 */
	@Override
	public boolean _validateTOTPWithUsedTOTP(String zuid, String verificationCode, int timePeriod)
	{
		if (verificationCode != null)
		{
			MemCacheKey key = MemCacheConstants.getTOTPListKey(zuid);
			List<String> usedOtp = Util.cacheInternalAPI.getList(MemCacheConstants.AUDIT, key);
			String cacheHash = "";
			try
			{
				cacheHash = com.zoho.resource.CodecUtil.getTruncatedSHA512Hash(null, 32, verificationCode);
			}
			catch(Exception e)
			{
				LOGGER.log(java.util.logging.Level.WARNING, "exception while generating hash", e);
			}
			
			if (usedOtp == null)
			{
				usedOtp = new ArrayList<String>();
				usedOtp.add(cacheHash);
			}
			else if (usedOtp.contains(cacheHash))
			{
				return false;
			}
			else
			{
				usedOtp.add(cacheHash);
			}
			
			int acceptedSlots = (AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue() * 2) + 1;
			
			// Dropping index 0 removes the oldest hash, because new hashes are appended at the
			// end.
			if (usedOtp.size() > acceptedSlots)
			{
				usedOtp.remove(0);
			}
			
			Util.cacheInternalAPI.upsertList(MemCacheConstants.AUDIT, key, (ArrayList<String>) usedOtp, timePeriod * acceptedSlots);
			
			return true;
		}

		return false;
	}

	/**
	 * Returns null for blank or unknown ZUIDs; otherwise converts the user-info record.
	 */
	public UserInfo _getUserInfo(String ZUID) throws IAMException
	{
		if(!IAMUtil.isValid(ZUID))
		{
			return null;
		}
		
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		
		if(zaid == null)
		{
		    return null;
		}
		
		return ProtoToZliteUtil.toUserInfo((AccountsProto.Account.User.UserInfo)RestProtoUtil.GET(Accounts.getUserInfoURI(zaid, ZUID)));
	}

	
	/**
	 * Updates the extended info of one non-group user. The caller must hold user-management rights
	 * over the user, or be that user as org super admin. Only fields present in info are copied,
	 * and the write happens only when at least one is present. Resource errors become Z101.
	 */
	public boolean updateUserExtendedInfo(String ZUID, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException 
	{
		if(info == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		User user = Util.getValidatedUser(ZUID);
		
		if(user.isGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		User currentUser = IAMUtil.getCurrentUser();
		
		if(currentUser == null || ( ! ( CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true, AccountsConstants.AppRoleOperation.USER_MANAGEMENT) || ((currentUser.getZuid().equals(ZUID)) && currentUser.isOrgSuperAdmin()) ) ))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		AccountsProto.Account.User.UserExtendedInfo.Builder uexInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
		
		boolean infoExists = false;
		
		try
		{
			if(info.hasEmployeeId()) 
			{
				infoExists = true;
				uexInfo.setEmployeeId(info.getEmployeeId());
			}
			
			if(info.hasManagerZuid()) 
			{
				infoExists = true;
				uexInfo.setManagerZuid(info.getManagerZuid());
			}
			
			if(info.hasDesignationId()) 
			{
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			
			if(info.hasDeptId()) 
			{
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			
			if(info.hasExpiryTime()) 
			{
				infoExists = true;
				uexInfo.setExpiryTime(info.getExpiryTime());
			}
			
			if(infoExists) 
			{
				Accounts.getUserExtendedInfoURI(user.getZaid(),user.getZuid()).POSTONPUT(uexInfo.build());
			}
		}
		catch (ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		
		return true;
	}
	
	/**
	 * Copies only designation and department from info and ignores its other fields; the write
	 * happens only when one of the two is present.
	 */
	public boolean updateCurrentUserExtendedInfo(String ZUID, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException
	{
		try
		{
			if(info == null )
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			
			boolean infoExists = false;
			
			User user = Util.getValidatedUser(ZUID);
			
			AccountsProto.Account.User.UserExtendedInfo.Builder uexInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
			
			
			if(info.hasDesignationId()) 
			{
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			
			if(info.hasDeptId()) 
			{
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			
			if(infoExists) 
			{
				Accounts.getUserExtendedInfoURI(user.getZaid(),user.getZuid()).POSTONPUT(uexInfo.build());
			}
		}
		catch (ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		
		return true;
	}

	/**
	 * Bulk extended-info write. More users than the threshold gives U122, and no found users gives
	 * U101. Groups are removed, but every entry, group or not, goes through the role check, and
	 * one refusal aborts before any write. The whole info message is then posted to each user in
	 * turn.
	 */
	public boolean updateUsersExtendedInfo(List<String> zuids, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException {
		if(zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		if(users==null || users.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		{//filter out groups and check role access for each user
			Iterator<User> itr = users.iterator();
			while(itr.hasNext()) {
				User user = itr.next();
				if(user.isGroup()) {
					itr.remove();
				}
				if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false)) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}
		try			
		{
			if(users.isEmpty()) { return false; }
			for(User user : users) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(info);
			}
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		return true;
	}

	@Override
	public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException {
		User user = Util.getValidatedUser(ZUID);
		if(user.isGroup()) {
			return null;
		}
		AccountsProto.Account.User.UserExtendedInfo info = null;
		try {
			info = Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).GET();
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
		return info;
	}

	/**
	 * Returns extended info for many users, keyed by ZUID. Logs above 1000 and gives U122 above
	 * the threshold. It runs one query under the ZAID of the first found user, restricted to
	 * statuses 0 and 1, so users in other accounts or with other statuses are absent.
	 */
	public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
		if (zuids.size() > 1000) 
		{			
			String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + zuids.size() + "in getUsersExtendedInfo method " + "---@@@@@";
			LOGGER.log(Level.INFO, message);
		}

		if(zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		if(users==null || users.isEmpty()) {
			return null;
		}
		try			
		{
			Criteria crit = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuids )
									.and( new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, new String[]{"0","1"}) );
			AccountsProto.Account.User.UserExtendedInfo[] infos = Accounts.getUserExtendedInfoURI(users.get(0).getZaid(), "_@DOUBLE_SLASH@")
					.getQueryString().setCriteria(crit).build().GETS();
			VOMap<AccountsProto.Account.User.UserExtendedInfo> toReturn = new VOMap<>();
			if(infos != null) {
				for(AccountsProto.Account.User.UserExtendedInfo info : infos) {
					toReturn.put(info.getParent().getZuid(), info);
				}
			}
			return toReturn;
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
	}

	public VOMap<AccountsProto.Account.User.UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z121);
	}

    @Override
    public VOMap<User> _getUsersInternal(String[] userNames) throws IAMException {
        if (userNames == null) {
            return null;
        }
		if (userNames.length > 1000) 
		{			
			String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + userNames.length + "in _getUsersInternal method " + "---@@@@@";
			LOGGER.log(Level.INFO, message);
		}
		
        if (userNames.length > Integer.parseInt(AccountsConfiguration.getConfiguration("getusers.api.array.value", "1000"))) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        try {

            //classifying username and email
            List<String> userNamesList = new ArrayList<>(userNames.length);
            List<String> emailsList = new ArrayList<>(userNames.length);

			Map<String, List<String>> userNameZuidMap = new HashMap<>(userNames.length);

            for (String userName : userNames) {
                if (userName.contains("@")) {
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
            
            //getting zuid from agent service for all usernames
            if (userNamesList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, Criteria.Comparator.IN, (Object[]) userNamesList.toArray(new String[userNamesList.size()]));

                AgentResource.UserNameURI usernameuri = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

                AgentResourceProto.ZAID.ZUID.UserName[] userNamesObj = (AgentResourceProto.ZAID.ZUID.UserName[]) RestProtoUtil.getAllMessages(usernameuri);
                if (userNamesObj != null) {

                    for(AgentResourceProto.ZAID.ZUID.UserName userName : userNamesObj) {
                        zuidList.add(Util.getLong(userName.getZuid()));

						if(!userNameZuidMap.containsKey(userName.getZuid())) {
							userNameZuidMap.put(userName.getZuid(),new ArrayList<>());
						}
                        userNameZuidMap.get(userName.getZuid()).add(userName.getUserName());

                    }
                }
            }

            //getting zuid from agent service for all emails
            if (emailsList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailsList.toArray(new String[emailsList.size()]));

                AgentResource.EmailURI emailuri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

                AgentResourceProto.ZAID.ZUID.Email[] emailObj = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(emailuri);
                if (emailObj != null) {

                    for(AgentResourceProto.ZAID.ZUID.Email email : emailObj) {
                        zuidList.add(Util.getLong(email.getZuid()));

						if(!userNameZuidMap.containsKey(email.getZuid())) {
							userNameZuidMap.put(email.getZuid(),new ArrayList<>());
						}
                        userNameZuidMap.get(email.getZuid()).add(email.getEmailId());
                    }
                }
            }

			VOMap<User> voMap = new VOMap<>();
			List<User> users = Util.USERAPI.getUsers(zuidList.toArray(new Long[zuidList.size()]));
			if(users != null) {
				for(User user : users) {
					List<String> unames=  userNameZuidMap.get(user.getZuid());
					for(String uname : unames) {
						voMap.put(uname.toLowerCase(),user);
					}
				}
			}

			return voMap;
            
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.INFO, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }


	/**
	 * Produces one list entry per key, so a user matched by two names appears twice.
	 */
	@Override
	public List<User> _getUsers(String[] userNames) throws IAMException {

		VOMap<User> users = _getUsersInternal(userNames);
		List<User> toReturn = new ArrayList<>(userNames.length);
		for(String userName : users.keySet()) {
			toReturn.add(users.get(userName));
		}

		return toReturn;
	}

	/**
	 * Like getAccounts, but only for the listed service ids, using one filtered service-details
	 * query.
	 */
	public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {

		User user = Util.USERAPI.getUser(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}

		List<UserAccount> accounts = new ArrayList<>();

		HashMap<String, AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		try {

		    Criteria crit = new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.APP_ID, Criteria.Comparator.IN, serviceIds.toArray(new Integer[serviceIds.size()]));

            AccountsProto.Account.User.UserServiceDetails[] serviceDetails = Accounts.getUserServiceDetailsURI(user.getZaid(),Long.valueOf(zuid)).getQueryString().setCriteria(crit).build().GETS();

            if (serviceDetails != null) {
                usdmap = new HashMap<>(serviceDetails.length);
                for(AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
                    usdmap.put(usd.getAppId(),usd);
                }
            }

		for(Integer serviceId : serviceIds) {

			AccountsProto.Account.User.UserServiceDetails usd = (usdmap == null ? null :  usdmap.get(String.valueOf(serviceId)));
			HashMap<String, Object> accountMap = new HashMap<>(5);

			int active = 1;
			long createdTime = -1;

			if(!user.isActive() && !user.isActiveGroup()) {
				active = 0;
				createdTime = user.getLastModifiedTime();
			} else if(usd != null) {
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
			String roleId = ProtoUtil.getUserRoleIds(user, Util.SERVICEAPI.getService(serviceId.intValue()).getServiceName());

			accountMap.put("SERVICE_ID", serviceId);
			accountMap.put("ZUID", user.getZUID());
			accountMap.put("ROLE_IDS", (roleId == null ? "" : roleId));
			accountMap.put("CREATED_TIME", createdTime);
			accountMap.put("ACCOUNT_STATUS", active);

			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);

		}

		} catch (ResourceException e) {
		    if(e instanceof IAMException) {
		        throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }

		return accounts;
	}

	@Override
	public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
		return -1L;
	}

	@Override
	public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
		return null;
	}

	/**
	 * Clears a sign-in lock by setting lockedUntil to -1; returns without any write for an unknown
	 * ZUID.
	 */
	@Override
	public void releaseSigninFailureLock(String ZUID) throws IAMException {
		String zaid = Util.USERAPI.getZAIDFromZUID(ZUID);
		if(!IAMUtil.isValid(zaid)) {
			return;  // Invalid ZAID
		}
		AccountsProto.Account.User.UserExtendedInfo.Builder aub = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(-1L);
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(zaid, ZUID), aub.build());
		return;
	}

	@Override
	public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {

	}

	@Override
	public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {

	}
	
	/**
	 * Points a user at an org location, and returns true when the user is already at that
	 * location. A different location must exist (O139). The old link is deleted first, and a
	 * failed delete returns false. A Z103 resource error is reported as O139.
	 */
	@Override
	public boolean upsertUserLocation(String zaid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
		Accounts.UserLocationURI uri = null;
		AccountsProto.Account.User.UserLocation oldUserLocation = null;
		try {
			if(!IAMUtil.isValidZid(zaid) || userlocation == null ||  !IAMUtil.isValidZid(userlocation.getZuid()) || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
				return false;
			}
			uri = Accounts.getUserLocationURI(zaid, userlocation.getZuid());
			oldUserLocation = uri.GET();

			if(oldUserLocation != null){
				if(oldUserLocation.getLocationNameApl().equals(userlocation.getLocationNameApl())) 
				{
					return true;
				}else{
					// check that the new location exists
					AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, userlocation.getLocationNameApl()));
					if(location == null){
						throw new IAMException(IAMException.IAMErrorCode.O139);
					}
					// Delete the old userLocation
					boolean deleteUserLocation = RestProtoUtil.DELETE(uri);
					if(!deleteUserLocation){
						// Delete is failed we can't create new User Location
						LOGGER.log(Level.WARNING,"Issue while deleting User Location");
						return false;
					}
				}
			}

			// After the new POST succeeds, oldUserLocation is cleared so the finally block does
			// not re-post it.
			uri.POST(userlocation);
			oldUserLocation = null;
			return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while upsertUserLocation : ",e);
			if(e.getErrorCodeObj().getErrorCode() == IAMException.IAMErrorCode.Z103.getErrorCode()) {
				throw new IAMException(IAMException.IAMErrorCode.O139);
			} else {
				throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
			}
		} finally {
			try{
				if(oldUserLocation != null){
					uri.POST(oldUserLocation); // restore the old user location if the new one was not saved
				}
			}catch(ResourceException e){
				LOGGER.log(Level.WARNING,"Exception while updating old User Location : ",e);
			}
		}
		
	}

	public List<AccountsProto.Account.User> createUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {

		//Check current user role for given zoid using CSPersistence
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), Long.parseLong(zoid), true, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		return this.createOrgUsers(zoid, usersList, sendMail);
	}

	public List<AccountsProto.Account.User> createOrgUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {

		if(usersList.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		//Check threshold
		Util.validateOrgAndMaximumCountPolicy(zoid,usersList.size());

		List<AccountsProto.Account.User> failedList = new ArrayList<>();
		for (AccountsProto.Account.User user : usersList) {
			IAM2APIResponse response = commonCreateUser(zoid,user,sendMail);
			if(response.getStatus() != IAM2APIResponse.Status.SUCCESS) {
				failedList.add(user);
			}
		}
		return failedList;
	}

	public IAM2APIResponse createOrgUserWithProto(String zoid, AccountsProto.Account.User user, boolean disableMail) throws IAMException {
		Util.validateOrgAndMaximumCountPolicy(zoid,1);
		return commonCreateUser(zoid,user,disableMail);
	}


	public static IAM2APIResponse commonCreateUser(String zoid, AccountsProto.Account.User user, boolean disableMail) {
		IAM2APIResponse response = new IAM2APIResponse();
		try {

			Accounts.UserURI userUri = (Accounts.UserURI)Accounts.getUserURI(zoid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(),disableMail ? "true" : "false");
			userUri.addAttribute("Ignore.maxusers.orgpolicy","true");
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

			if(user.getUserEmailCount() < 1) {
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}

			AccountsProto.Account.User.Builder newBuilder = AccountsProto.Account.User.newBuilder().setFirstName(user.getFirstName());
			newBuilder.setLastName(user.getLastName());
			newBuilder.setDisplayName(user.getDisplayName());
			newBuilder.setUserStatus(user.getUserStatus());
			newBuilder.setUserRole(user.getUserRole());
			newBuilder.setUserType(user.getUserType());
			newBuilder.setGender(user.getGender());
			newBuilder.setCountryCode(user.getCountryCode());
			newBuilder.setLanguageCode(user.getLanguageCode());
			newBuilder.setLanguageVariant(user.getLanguageVariant());

			String remoteIPAddress  = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
			remoteIPAddress = (remoteIPAddress != null) ? (!IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress : "") : "";
			newBuilder.setRegistrationIpAddress(remoteIPAddress);

			if(user.hasTimezone()) {
				newBuilder.setTimezone(user.getTimezone());
			}

			newBuilder.setDateOfBirth(user.getDateOfBirth());
			newBuilder.setDateOfJoining(user.getDateOfJoining());
			newBuilder.setAboutMe(user.getAboutMe());
			if (user.hasIdp()) {
				if (user.getIdp() == AccountsConstants.IdentityProvider.SAML.dbValue()) {
					userUri.addAttribute("audit.user.idp", user.getIdp());
				} else {
					newBuilder.setIdp(user.getIdp());
				}
			}
			newBuilder.setSkypeId(user.getSkypeId());
			newBuilder.setAuthType(user.getAuthType());
			newBuilder.addAllUserEmail(validateUserEmail(zoid,user.getUserEmailList()));

			if(user.hasUserExtendedInfo()) {
				AccountsProto.Account.User.UserExtendedInfo extndinfo = user.getUserExtendedInfo();
				AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
				userExtendedInfo.setEmployeeId(extndinfo.getEmployeeId());
				userExtendedInfo.setManagerZuid(extndinfo.getManagerZuid());
				userExtendedInfo.setDesignationId(extndinfo.getDesignationId());
				userExtendedInfo.setDeptId(extndinfo.getDeptId());
				userExtendedInfo.setExpiryTime(extndinfo.getExpiryTime());
				newBuilder.setUserExtendedInfo(userExtendedInfo);
			}

			if(user.hasPassword()) {

				AccountsProto.Account.User.Password password = user.getPassword();
				newBuilder.setPassword( AccountsProto.Account.User.Password.newBuilder().setPassword(password.getPassword()).setIsOneTimePassword(password.getIsOneTimePassword()).build());
			}

			if(user.getAddressList() != null && !user.getAddressList().isEmpty()) {
				newBuilder.addAllAddress(user.getAddressList());
			}

			String referrer = null;

			if (!user.hasReferrer()) {
				//Referrer defaults to the domain of the current service, else the IAM domain
				Service currentService = Util.getCurrentService();
				referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
			}
			else {
				referrer = user.getReferrer();
			}
			newBuilder.setReferrer(referrer);
			if(!user.getUserLocation().toString().isEmpty() && Util.ORGAPI.getOrgLocation(IAMUtil.getLong(zoid), user.getUserLocation().getLocationNameApl()) == null) {
				throw new IAMException(IAMException.IAMErrorCode.O108);
			}
			String zuid = RestProtoUtil.POST(userUri, newBuilder.build()).getResourceInstance();
			response.setStatus(IAM2APIResponse.Status.PARTIALSUCCESS);
			response.setId(zuid); // Partial success response
			try{
				if(!user.getUserLocation().toString().isEmpty() && zuid != null) {
					AccountsProto.Account.User.UserLocation location = AccountsProto.Account.User.UserLocation.newBuilder()
							.setLocationNameApl(user.getUserLocation().getLocationNameApl())
							.setZuid(zuid)
							.build();
					Util.USERAPI.upsertUserLocation(zoid, location);
				}
				response.setStatus(IAM2APIResponse.Status.SUCCESS);
			} catch (Exception ex) {
				if(ex instanceof IAMException) {
					response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
				} else {
					response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
				}
				LOGGER.log(Level.WARNING, "User cretaed but not updated userLocation", ex);
			}
		} catch (Exception ex) {
		    response.setStatus(IAM2APIResponse.Status.FAILURE);
		    if(ex instanceof IAMException) {
                response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
            } else {
                response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
            }
            LOGGER.log(Level.WARNING, "Exception while Creating Users with subresources", ex);
		}
		response.build();
		return response;
	}
		public static boolean validateEmailDomain(long zoid, String newEmailId) throws IAMException {
			if(zoid > 0 && IAMUtil.isValidEmailId(newEmailId))
				{
					String emailDomain = Util.getEmailDoamin(newEmailId);
					OrgDomain domain = Util.ORGAPI.getOrgDomain(emailDomain);
					OrgPolicy orgPolicy = null;
					Org org = null;
					return domain != null && domain.isVerified() && (domain.getZOID() == zoid || (org = Util.ORGAPI.getOrg(zoid)) != null && domain.getZOID() == org.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(domain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild());
				}
			else
				{
					return false;
				}
		}

		private static List<AccountsProto.Account.User.UserEmail> validateUserEmail(String zoid, List<AccountsProto.Account.User.UserEmail> userEmails) throws IAMException
			{
				List<AccountsProto.Account.User.UserEmail> result = new ArrayList<>();
				for(AccountsProto.Account.User.UserEmail ue : userEmails)
					{
						if(!IAMUtil.isValidEmailId(ue.getEmailId()))
							{
								throw new IAMException(IAMErrorCode.U104);
							}
						if(ue.getIsVerified())
							{
								ue = ue.toBuilder().setIsVerified(validateEmailDomain(IAMUtil.getLong(zoid), ue.getEmailId())).build();
							}
						result.add(ue);
					}
				return result;
			}

		@Override
		public boolean deleteUnConfirmedEmailAccount(String emailId) throws IAMException
			{
				try
					{
						if(!IAMUtil.isValidEmailId(emailId))
							{
								throw new IAMException(IAMErrorCode.U104);
							}
						User cuser = IAMUtil.getCurrentUser();
						if(cuser == null)
							{
								throw new IAMException(IAMErrorCode.AA126);
							}
						if(!cuser.isOrgAdmin())
							{
								throw new IAMException(IAMErrorCode.ACL01);
							}
						String[] edomain = emailId.toLowerCase().split("@");
						AccountsProto.Account.Domain domain = Accounts.getDomainURI(Long.valueOf(cuser.getZOID()), edomain[1]).GET();
						if(domain == null)
							{
								throw new IAMException(IAMErrorCode.ODM03);
							}
						if(!domain.getIsVerified())
							{
								throw new IAMException(IAMErrorCode.O135);
							}
						User exuser = Util.USERAPI.getUser(emailId);
						if(exuser == null)
							{
								throw new IAMException(IAMErrorCode.U154);
							}
						if(exuser.isConfirmed())
							{
								throw new IAMException(IAMErrorCode.U153);
							}
						if(exuser.isOrgUser())
							{
								throw new IAMException(IAMErrorCode.U155);
							}
						return Util.USERAPI.deleteUser(exuser.getZuid());
					}
				catch(ResourceException e)
					{
						LOGGER.log(Level.WARNING, "Exception while deleteUnverifiedUserAccount ", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
					}
			}

		public String getUserDCLocation(String emailOrUserName) throws IAMException
			{
				User user = Util.USERAPI.getUser(emailOrUserName);
				if(user != null)
					{
						return DCLUtil.getPresentLocation().getLocation();
					}
				else
					{
						SystemResourceProto.DCLocation dcl = GeoDCHandler.getUserLocation(emailOrUserName);
						if(dcl != null)
							{
								return dcl.getLocation();
							}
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
						User user = Util.USERAPI.getUserFromZUID(zuid);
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
						Group group = GroupUtil.getDepartmentMember(zaid, zuid);
						if(group != null)
							{
								AccountsProto.Account.User.UserExtendedInfo ueinfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId(String.valueOf(group.getZGID())).build();
								Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(ueinfo);
							}
						return group;
					}
				catch(ResourceException ex)
					{
						LOGGER.log(Level.WARNING, "Exception while getDepartment : ", ex);
						throw new IAMException(ex.getErrorCodeObj().getErrorCode(), ex.getMessage());
					}
			}

		public String getDesignationName(String zuid) throws IAMException
			{
				try
					{
						if(!Util.isValid(zuid))
							{
								return null;
							}
						String zaid = Util.USERAPI.getZAIDFromZUID(zuid);
						if(zaid == null)
							{
								throw new IAMException(IAMErrorCode.U101);
							}
						AccountsProto.Account.User.UserExtendedInfo extendedInfo = Util.USERAPI.getUserExtendedInfo(zuid);
						if(extendedInfo == null || !Util.isValid(extendedInfo.getDesignationId()))
							{
								throw new IAMException(IAMErrorCode.U159);
							}
						AccountsProto.Account.Designations designation = Accounts.getDesignationsURI(zaid, extendedInfo.getDesignationId()).GET();
						if(designation == null)
							{
								return null;
							}
						return designation.getDisplayName();
					}
				catch(ResourceException e)
					{
						LOGGER.log(Level.WARNING, "Exception while getDesignation : ", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
					}
			}

		/**
		 * <p>
		 * This is not supported here.
		 * </p>
		 */
		public Iterator<User> getUsersIteratorForCloseAccount(CloseAccountUtil.HandlerType handler, String requestid, String zsoidOrZaaid) throws IAMException
			{
				throw new UnsupportedOperationException("VOIterator is not Supported here.");
			}

		public List<User> getUsersForCloseAccount(CloseAccountUtil.HandlerType handler, String requestid, String zsoidOrZaaid, int start, int limit) throws IAMException
			{
				if(!Util.isValid(requestid) || !Util.isValid(zsoidOrZaaid) || handler == null)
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
						if("user".equals(cltype.getZIDType()))
							{
								String zuid = caInfo.getZuid();
								List<User> userToClose = new ArrayList<User>();
								User u = Util.USERAPI.getUserFromZUID(zuid);
								userToClose.add(u);
								return userToClose;
							}
						String usersFromCache = null;
						switch(handler)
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
						if(!Util.isValid(usersFromCache))
							{
								return null;
							}
						MemCacheKey caSerOrgInfoKey = MemCacheConstants.getCloseAccountServiceOrgsInfo(requestid);
						List<String> caSerOrgInfo = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, caSerOrgInfoKey);
						if(caSerOrgInfo == null)
							{
								LOGGER.log(Level.WARNING, "ServiceInfo for RequestId {0} and zsoidOrZaaid {1} not found", new Object[] { requestid, zsoidOrZaaid });
								return null;
							}
						int orgTypeInt = -1;
						String endsWithStr = "_" + zsoidOrZaaid;
						for(String serOrgDetail : caSerOrgInfo)
							{
								if(!serOrgDetail.endsWith(endsWithStr))
									{
										continue;
									}
								String orgTypeStr = serOrgDetail.split("_")[0];
								try
									{
										orgTypeInt = Integer.valueOf(orgTypeStr);
									}
								catch(Exception e)
									{
										LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] { orgTypeStr, e.getMessage() });
										return null;
									}
								break;
							}
						AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(orgTypeInt, false, true, true);
						if(orgType == null)
							{
								LOGGER.log(Level.WARNING, "OrgType {0}  not found for requestId {1} zsoidOrZaaid {2}", new Object[] { orgTypeInt, requestid, zsoidOrZaaid });
								return null;
							}
						int startIndex = 0;
						List<Long> usrs = null;
						List<User> usersToReturn = new ArrayList<User>();
						do
							{
								usrs = MemCacheUtil.getZIDs(usersFromCache, startIndex, limit);
								if(usrs.isEmpty())
									{
										break;
									}
								startIndex += 1000;
								List<User> members = orgType.isServiceOrg() ? CloseAccountInternalUtil.getUsersUnderZsoid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()])) : CloseAccountInternalUtil.getUsersUnderZaaid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()]));
								if(Util.isValidCollection(members))
									{
										usersToReturn.addAll(members);
									}
							} while(usrs != null && usrs.size() >= limit && usersToReturn.size() < start + limit);
						if(usersToReturn.size() >= start)
							{
								int to = usersToReturn.size() >= start + limit ? start + limit : usersToReturn.size();
								return usersToReturn.subList(start, to);
							}
					}
				catch(Exception e)
					{
						LOGGER.log(Level.WARNING, "Exception while getting close account users", e);
						throw e;
					}
				return null;
			}

		public String generateMFARecoveryCode(String zuid) throws IAMException
			{
				if(Util.isValid(zuid))
					{
						try
							{
								User currentUser = IAMUtil.getCurrentUser();
								if(currentUser == null)
									{
										throw new IAMException(IAMErrorCode.AA126);
									}
								User user = Util.USERAPI.getUserFromZUID(zuid);
								if(user == null)
									{
										throw new IAMException(IAMErrorCode.U101);
									}
								else if(!user.isActive())
									{
										throw new IAMException(IAMErrorCode.U120);
									}
								if(Util.isTFAEnabled(user))
									{
										AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = null;
										if(user.isOrgUser())
											{
												mfaPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAMode(user) : Util.getUserAuthDomainMFAPolicy(user);
											}
										if(mfaPolicy != null)
											{
												if(mfaPolicy.getRestrictBackup())
													{
														throw new IAMException(IAMErrorCode.TFA108);
													}
											}
									}
								String resourceInstance = RestProtoUtil.POST(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()).addAttribute("exclude.tfa.enabled.check", "true"), AccountsProto.Account.User.RecoveryCode.newBuilder().build()).getResourceInstance();
								if(resourceInstance != null)
									{
										resourceInstance = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", resourceInstance, false);
									}
								return resourceInstance;
							}
						catch(Exception e)
							{
								LOGGER.log(Level.WARNING, "Exception while getting backup code for the user", e);
								throw new IAMException(((IAMException) e).getErrorCodeObj().getErrorCode(), e.getMessage());
							}
					}
				return null;
			}

		@Override
		public Map<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>> getUserProperties(String zaid, List<Long> uZuids) throws IAMException
			{
				if(zaid != null && uZuids != null)
					{
						try
							{
								if(uZuids.size() > 300)
									{
										throw new IAMException(IAMErrorCode.U122);
									}
								Map<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>> pMap = new HashMap<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>>();
								com.zoho.accounts.Accounts.PropertiesURI puri = Accounts.getPropertiesURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) uZuids.toArray(new Long[uZuids.size()]))).build();
								com.zoho.accounts.AccountsProto.Account.User.Properties[] props = (com.zoho.accounts.AccountsProto.Account.User.Properties[]) RestProtoUtil.getAllMessages(puri);
								if(props == null)
									{
										return null;
									}
								List<com.zoho.accounts.AccountsProto.Account.User.Properties> tempProps = new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties>();
								String zuid = null;
								for(com.zoho.accounts.AccountsProto.Account.User.Properties p : props)
									{
										if(zuid == null || !p.getParent().getZuid().equals(zuid))
											{
												if(zuid != null)
													{
														pMap.put(IAMUtil.getLong(zuid), tempProps);
														tempProps = new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties>();
													}
												zuid = p.getParent().getZuid();
											}
										tempProps.add(p);
									}
								pMap.put(IAMUtil.getLong(zuid), tempProps);
								return pMap;
							}
						catch(ResourceException e)
							{
								LOGGER.log(Level.WARNING, "Exception while getting user property", e);
								return null;
							}
					}
				return null;
			}

		public String generateServiceKeyPair(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			User user = Util.getValidatedUser(zuid);
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			String[] keys = Util.generatePrivateKeyAndPublicKey();
			int appID = service.getServiceId();
			label = service.getServiceName() + "_" + label;
			com.zoho.accounts.AccountsProto.Account.User.UserAppKeyStore.Builder builder = AccountsProto.Account.User.UserAppKeyStore.newBuilder().setLabel(label).setPublicKey(keys[0]).setAppId(appID);
			RestProtoUtil.POSTonPUT(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label), builder.build());
			return keys[1];
		}

		public String getServicePublicKey(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			User user = Util.getValidatedUser(zuid);
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			label = service.getServiceName() + "_" + label;
			AccountsProto.Account.User.UserAppKeyStore userAppKeystore = (AccountsProto.Account.User.UserAppKeyStore) RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label));
			if (IAMUtil.isValid(userAppKeystore)) {
				return userAppKeystore.getPublicKey();
			}
			return null;
		}

		public String getDevicePublicKey(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if (!IAMUtil.isValid(user)) {
				throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
			}
			String deviceToken = null;
			try {
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", label, false);
			} catch (Exception e) {
				throw new IAMException(IAMErrorCode.E101, IAMErrorCode.E101.getDescription());
			}
			AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)));
			if (!IAMUtil.isValid(device)) {
				throw new IAMException(IAMErrorCode.Z221, IAMErrorCode.Z221.getDescription());
			}
			AccountsProto.Account.User.UserAppKeyStore userAppKeystore = (AccountsProto.Account.User.UserAppKeyStore) RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, device.getDeviceTokenApl()));
			if (IAMUtil.isValid(userAppKeystore)) {
				return userAppKeystore.getPublicKey();
			}
			return null;
		}

		public JSONObject getUserDevices(String zuid) throws IAMException {
			User user = IAMUtil.getCurrentUser();
			JSONObject userDeviceJson = new JSONObject();
			if (IAMUtil.isValid(user) && user.getZuid().equals(zuid)) {
				AccountsProto.Account.User.UserDevice[] userDevices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);

				JSONArray primaryDevices = new JSONArray();
				JSONArray secondaryDevices = new JSONArray();

				if (userDevices != null) {
					for (AccountsProto.Account.User.UserDevice userDevice : userDevices) {
						try {
							if (userDevice.getIsPrimary()) {
								JSONObject primaryDevice = new JSONObject()
										.put("device_name", userDevice.getDeviceName())
										.put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false))
										.put("device_type", userDevice.getDeviceType());
								primaryDevices.put(primaryDevice);
							} else {
								JSONObject secondaryDevice = new JSONObject()
										.put("device_name", userDevice.getDeviceName())
										.put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false))
										.put("device_type", userDevice.getDeviceType());
								secondaryDevices.put(secondaryDevice);
							}
						} catch (Exception e) {
							throw new IAMException(IAMErrorCode.E100, IAMErrorCode.E100.getDescription());
						}
					}
				}

				if (primaryDevices.length() != 0) {
					userDeviceJson.put("primary", primaryDevices);
				}
				if (secondaryDevices.length() != 0) {
					userDeviceJson.put("secondary", secondaryDevices);
				}
				return userDeviceJson;
			} else {
				throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
			}
		}

    public boolean changeUserDetails(AccountsProto.Account.User userProto) throws IAMException
        {
        if (userProto == null) 
            {
            return false;
            }
        
        User user = Util.getValidatedUser(userProto.getZuid());
        User currentUser = IAMUtil.getCurrentUser();
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
            {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        
        boolean isProfileChanged = false;
        String language = null;
        AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();

        if (IAMUtil.isValid(userProto.getTimezone())) 
            {
            String timeZone = userProto.getTimezone();
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_TIMEZONE.getName()))
                {
                throw new IAMException(IAMException.IAMErrorCode.U146);
                }
            if (!timeZone.equals(user.getTimezone())) 
                {
                uB.setTimezone(timeZone);
                isProfileChanged = true;
                }
            }
        
        boolean isFulNameChanged = (IAMUtil.isValid(userProto.getFirstName()) && (!userProto.getFirstName().equals(user.getFirstName()))) || (userProto.hasLastName() && (!userProto.getLastName().equals(user.getLastName())));
        if( IAMUtil.isValidZid(user.getZoid()) && isFulNameChanged && currentUser != null && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
            {
            throw new IAMException(IAMException.IAMErrorCode.U119);
            }
        
        if (IAMUtil.isValid(userProto.getFirstName()) && (!userProto.getFirstName().equals(user.getFirstName()))) 
            {
            uB.setFirstName(userProto.getFirstName());
            isProfileChanged = true;
            }

        if (userProto.hasLastName() && ( !userProto.getLastName().trim().equals(user.getLastName())) ) 
            {
            uB.setLastName(userProto.getLastName().trim());
            isProfileChanged = true;
            }

        if (IAMUtil.isValid(userProto.getDisplayName().trim()) && ( !userProto.getDisplayName().trim().equals(user.getDisplayName()) )) 
            {
            uB.setDisplayName( userProto.getDisplayName().trim() );
            isProfileChanged = true;
            }

        int gender = IAMUtil.isValid( userProto.getGender().trim() ) && ( !IAMUtil.isAlphabetsOnly(userProto.getGender() ) ) ? Integer.parseInt( userProto.getGender() ) : -1;       
        if(gender != -1 && user.getGender() != gender)
            {
            uB.setGender(ProtoConverterUtil.getUserGender(gender));
            isProfileChanged = true;
            }
        
        if (userProto.hasDateOfBirth() && (user.getDateOfBirth() != userProto.getDateOfBirth())) 
            {
            uB.setDateOfBirth(userProto.getDateOfBirth());
            isProfileChanged = true;
            }

        if (IAMUtil.isValid(userProto.getCountryCode()) && (!userProto.getCountryCode().equals(user.getCountry()))) 
            {
            uB.setCountryCode(userProto.getCountryCode());
            isProfileChanged = true;
            }
        
        if (IAMUtil.isValid(userProto.getSkypeId()) && (!userProto.getSkypeId().equals(user.getSkypeId()))) 
            {
            uB.setSkypeId(userProto.getSkypeId());
            isProfileChanged = true;
            }

        if (userProto.hasLanguageCode()) 
            {
            language = userProto.getLanguageCode() + (IAMUtil.isValid(userProto.getLanguageVariant())? "_"+userProto.getLanguageVariant():"");

            if (IAMUtil.isValid(language) && (!language.equals(user.getLanguageWithVariant()))) 
                {
                uB.setLanguageCode(userProto.getLanguageCode());
                uB.setLanguageVariant(userProto.getLanguageVariant());
                isProfileChanged = true;
                }
            }
        
        if ( userProto.hasDateOfJoining() && (userProto.getDateOfJoining() != user.getDateOfJoining()) ) 
            {
            uB.setDateOfJoining(userProto.getDateOfJoining());
            isProfileChanged = true;
            }
        if(userProto.hasAboutMe())
            {
            uB.setAboutMe(userProto.getAboutMe());
            isProfileChanged = true;
            }
        
        if (isProfileChanged) 
            {
                Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), user.getZuid());
                uuri.addAttribute("X_FWD_IAM2_API", "true");
                RestProtoUtil.PUT(uuri, uB.build());
            }
        return true;
        }
    
    public boolean isOriginAccountExist(String emailOrScreenName) throws IAMException
        {
        User u = Util.USERAPI.getUser(emailOrScreenName);
        return (u!=null && !u.isClonedUser());
        }

    @Override
    public boolean deleteUserMobileAppSessions(String zuid,String clientID,boolean removeAllSessions, List<String> encRefreshTokens)throws IAMException
        {
        if(!removeAllSessions && (encRefreshTokens==null || encRefreshTokens.isEmpty()))
            {
            throw new IAMException(IAMException.IAMErrorCode.U137);
            }
        String oauthAppGroupId = OAuth2Util.getOAuthGroupForClientID(clientID);
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(oauthAppGroupId,clientID,false);
        if(oauthclient==null)
            {
            throw new IAMException(IAMException.IAMErrorCode.OA105);
            }
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(user == null)
            {
            throw new IAMException(IAMException.IAMErrorCode.U101);
            }
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] oauthRefreshtokens = null;
        if(removeAllSessions)
            {
            oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId,clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build());
            }
        else
            {
            ArrayList<String> refreshTokens = new ArrayList<>(encRefreshTokens.size() );
            try { for (String encToken : encRefreshTokens) { refreshTokens.add(CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encToken, true)); } }
            catch (Exception e) { throw new IAMException(IAMException.IAMErrorCode.OA107); }
            if (!refreshTokens.isEmpty())
                {
                oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId,clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN, Criteria.Comparator.IN, refreshTokens))).build());
                }
            }
        if( (oauthRefreshtokens != null) && (oauthRefreshtokens.length>0))
            {
            OAuth2Util.checkAndDeleteSSOToken(oauthclient,Arrays.asList(oauthRefreshtokens),user,AccountsInternalConst.OAuthTokenRevokeReason.user_revoked,false);
            return true;
            }
        throw new IAMException(IAMException.IAMErrorCode.U137);
        }
    
    public boolean deleteUserConnectedApps(String zuid, List<String> clientZids) throws IAMException 
        {
        if (clientZids != null && clientZids.size() > 0) 
            {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user == null) 
                {
                throw new IAMException(IAMException.IAMErrorCode.U101);
                }
            else
                {
                return RestProtoUtil.DELETE( Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria( new Criteria( Accounts.RESOURCE.OAUTHACCESSGRANT.CLIENT_ZID, Criteria.Comparator.IN, clientZids ) ).build());
                }                
            }
        return false;
        }
    
    public Map<String , IAMException.IAMErrorCode> activateUser(String zaid, List<String> zuids, boolean activate) throws IAMException
        {
        if(zuids != null && zuids.size() > 0)
            {
            if(zuids.size() > IAMUtil.getIteratorThreshold())
                {
                throw new IAMException(IAMException.IAMErrorCode.U122);
                }
            List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
            List<String> validZuids = new ArrayList<String>();
            Map<String , IAMException.IAMErrorCode> failedUsers = new HashMap<String, IAMException.IAMErrorCode>();
            if(users!=null)
                {
                for(User user : users)
                    {
                    validZuids.add(user.getZuid());
                    }
                }
            zuids.removeAll(validZuids);            
            if(!validZuids.isEmpty())
                {
                Criteria c = new Criteria( Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])validZuids.toArray() );
                Accounts.UserURI uri = Accounts.getUserURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();             
                RestProtoUtil.PUT(uri,  AccountsProto.Account.User.newBuilder().setUserStatus( activate ? 1 : 0 ).build());
                if(!activate)
                    {
                    Accounts.UserAllDomainsTokenURI uadURI = Accounts.getUserAllDomainsTokenURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                    uadURI.addAttribute("signout_type".toString(),AccountsConstants.AuditOperation.RTO.dbValue());
                    RestProtoUtil.DELETE(uadURI);
                    }
                }
            if(!zuids.isEmpty())
                {
                for(String zuid : zuids)
                    {
                    failedUsers.put( zuid, IAMException.IAMErrorCode.PH107 );
                    }
                }
            if(!failedUsers.isEmpty())
                {
                return failedUsers;
                }
            }
        return null;
        }
    
    @Override
    public User getUser( String zaid, String emailorphone ) throws IAMException
        {
        if( Util.isValid( zaid ) && Util.isValid( emailorphone ) )
            {
            Criteria criteria = null;
            if( IAMUtil.isValidEmailId( emailorphone ) )
                {
                criteria = new Criteria( Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone );
                }
            else if( IAMUtil.isValidIAMMobileFormat( emailorphone ) )
                {
                criteria = new Criteria( Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone );
                }
            else if( IAMUtil.isValidPhoneNumber( emailorphone ) )  //A phone number may be stored as mobile screen name or as plain screen name
                {
                criteria = new Criteria( Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone ).or( Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone );
                }
            else
                {
                criteria = new Criteria( Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone );
                }
            Accounts.UserURI uri = Accounts.getUserURI( zaid, "_@DOUBLE_SLASH@" ).getQueryString().setCriteria( criteria ).build();
            return ProtoToZliteUtil.toUser( (AccountsProto.Account.User) RestProtoUtil.GET( ProtoToZliteUtil.toUserURIWithSubResources( uri ) ) );            
            }
        return null;
        }
    
    public boolean addUserRecoveryMobileNumber(String zuid, String countryCode, String mobileNumber) throws IAMException
        {
        try
            {
            if(!IAMUtil.isValidZid(zuid))
                {
                throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
                }
            User user = Util.USERAPI.getUserFromZUID(zuid);
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()));
            if(orgPolicy == null || !orgPolicy.isAddRecoveryMobileApiAllowed())
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL06);
                }
            if(!Util.isValidCountryCode(countryCode))
                {
                throw new IAMException(IAMException.IAMErrorCode.ZCC100);
                }
            if(!IAMUtil.isValidPhoneNumber(mobileNumber))
                {
                throw new IAMException(IAMException.IAMErrorCode.PH105);
                }
            user = Util.getValidatedUser(user);
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false))
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName()))
                {               
                throw new IAMException(IAMException.IAMErrorCode.OP121);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            countryCode = countryCode.toUpperCase();
            MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, IAMUtil.getCurrentRequest(), user).validateUserMobile();
            AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
            Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).POST(userMobile);
            return true;
            }
        catch(IAMException e)
            {
            throw e;
            }
        catch (ResourceException e)
            {
            if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102)
                {
                throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given recovery number already exists for the given user.");
                }
            LOGGER.log(Level.SEVERE, "Exception while adding user recovery mobile number", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while adding user recovery mobile number");
            }        
        }

    public boolean upsertUserMobileScreenName(String zuid, String countryCode, String mobileNumber) throws IAMException 
        {
        try 
            {
            if(!IAMUtil.isValidZid(zuid))
                {
                throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
                }
            if(!Util.isValidCountryCode(countryCode))
                {
                throw new IAMException(IAMException.IAMErrorCode.ZCC100);
                }
            if(!IAMUtil.isValidPhoneNumber(mobileNumber))
                {
                throw new IAMException(IAMException.IAMErrorCode.PH105);
                }
            User user = Util.getValidatedUser(zuid);
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false))
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }        
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.U114);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            countryCode = countryCode.toUpperCase();
            MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_login_mobile, IAMUtil.getCurrentRequest(), user);
            String iamFormatMobile = mnv.getIAMFormatMobile();
            User mobileUser = Util.USERAPI.getUser(iamFormatMobile);
            if(mobileUser!=null)     //throw exception if login number already exists
                {
                if(mobileUser.getZuid().equals(user.getZuid()))
                    {
                    throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given Screen Name already exists for the given user."); 
                    }
                else
                    {
                    throw new IAMException(IAMException.IAMErrorCode.U138);
                    }
                }
            UserEmail userEmail = user.getMobileScreenName();
            Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber);
            AccountsProto.Account.User.UserMobile userMobile = umURI.GET();
            if(userMobile != null)
                {                        
                if(!userMobile.getIsVerified())
                    {
                    mnv.validateMobileScreenName();                                   //In case userMobile exists but is not verified
                    }
                RestProtoUtil.POST(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(userMobile.getIsVerified() ? 1 : 0).build());
                }
            else
                {
                mnv.validateMobileScreenName();     //validate the number before adding it as screen name
                userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
                RestProtoUtil.POST(umURI.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
                }
            if(userEmail != null)
                {
                try
                    {
                    UserPhone userPhone = new UserPhone(userEmail.getEmailId());
                    Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userPhone.getPhoneNumber()).DELETE();
                    }                
                catch(Exception e)         //to try delete previous mobile screen name if existing
                    {
                    LOGGER.log(Level.SEVERE, "Exception while deleting exisiting user mobile", e);
                    }
                }
            return true;
            } 
        catch(IAMException e)
            {
            throw e;
            }
        catch (ResourceException e)
            {
            if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z112)
                {
                throw new IAMException(IAMException.IAMErrorCode.Z112, "Given login number already exists in another Data Center"); 
                }
            LOGGER.log(Level.SEVERE, "Exception while updating user screen name & user mobile", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while updating user login number");
            }
        }

    @Override
    public boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser,
                                   String ipAddress) throws IAMException {
        GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
        if(geoInfo != null) {
            ConditionalPolicy.ClientApp clientApp = AccountsConstants.AuthMode.TPCLIENT == authMode ? ConditionalPolicy.ClientApp.TPCLIENT : ConditionalPolicy.ClientApp.WEBCLIENT;
            if(clientApp != ConditionalPolicy.ClientApp.TPCLIENT || Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)) {
                List<IPRange> matchedIPRanges = geoInfo.getIPRanges(clientApp);
                // Third party clients must have at least one allowed IP range when enforcement is on
                if(clientApp == ConditionalPolicy.ClientApp.TPCLIENT && geoInfo.isUserAllowedIPEnforced() && (matchedIPRanges == null || matchedIPRanges.isEmpty())) {
                    throw new IAMException(IAMException.IAMErrorCode.IP107);
                }
                if(!geoInfo.isIPWithinRange(ipAddress, matchedIPRanges)) {
                    throw new IAMException(IAMException.IAMErrorCode.T102);
                }
            }
            if(Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
                List<GeoLocation> geoLocations = geoInfo.getGeoLocations(authMode);
                if(geoLocations != null && !geoLocations.isEmpty()) {
                    IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipAddress);
                    if(ipinfo != null) {
                        boolean isIPMatched = false;
                        for(GeoLocation geoLoc : geoLocations) {
                            if(isIPInfoMatchingWithAddress(ipinfo, geoLoc)) {
                                isIPMatched = true;
                                break;
                            }
                        }
                        // An allow list needs a match, a deny list needs no match
                        boolean isGeoFencingAllow = AccountsConstants.LocationType.GEOFENCING_ALLOW.getIntType() == geoLocations.get(0).getLocationType();
                        if(isGeoFencingAllow != isIPMatched) {
                            throw new IAMException(IAMException.IAMErrorCode.GEO100);
                        }
                        return true;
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
        if(isMatching && IAMUtil.isValid(address.getState())) {
            isMatching = address.getState().equalsIgnoreCase(ipinfo.getRegion());
        }
        if(isMatching && IAMUtil.isValid(address.getCity())) {
            isMatching = address.getCity().equalsIgnoreCase(ipinfo.getCity());
        }
        return isMatching;
    }

    public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException
    {
        User user = null;
        if(IAMUtil.isValid(ZUID) &&
                (user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(ZUID)) != null) {
            if(!Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", user.getZaid(), ZUID)){
                return null;
            }

            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()));
            if (policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) {
                return null;
            }

            return _getAllGeoLocationsV1(user.getZaid(), ZUID );
        }
        return null;
    }

    @Override
    public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String zaid,
                              String zuid, boolean isOrgUser) throws IAMException {
        try{
            if(!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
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
            if(isUserIPEnabled && isOrgUser && Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
                List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
                if(domains != null && !domains.isEmpty()){
                    for(AccountsProto.Account.AuthDomain domain : domains){
                        String domainName = domain.getDomainName();
                        Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
                        String policyValue;
                        if(policies != null && IAMUtil.isValid(policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))){
                            isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
                            if(isUserAllowedIPEnforced){
                                break;
                            }
                        }
                    }
                }
            }

            List<IPRange> ipranges = null;
            if(isUserIPEnabled && Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", zaid, zuid)) {
                ipranges = _getAllAllowedIPRanges( zaid, zuid );
            }

            GeoInfo geoInfoBuilder = null;
            if(ipranges != null || isUserAllowedIPEnforced) {
                geoInfoBuilder = new GeoInfo( ipranges, null, false, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false) , isUserAllowedIPEnforced);
            }

            if(isGeoResEnabled && Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
                boolean doPopulateGeoLocation = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false) ? true : (authMode != AccountsConstants.AuthMode.ALL_OTHER);

                if(doPopulateGeoLocation) {
                    List<GeoLocation> geoLocationList = null;
                    geoLocationList = _getAllGeoLocations(zaid, zuid);
                    if(geoInfoBuilder != null) {
                        geoInfoBuilder.setGeoLocationList(geoLocationList, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false));
                    }
                    else if(geoLocationList != null) {
                            geoInfoBuilder = new GeoInfo(ipranges, geoLocationList, true, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false), isUserAllowedIPEnforced);
                    }
                }
            }
            return geoInfoBuilder;
        }
        catch (Exception ex){
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : "+authMode+" zuid : "+zuid;
            LOGGER.log(Level.SEVERE,msg,ex);
            if(ex instanceof IAMException){
                throw ex;
            }
            return null;
        }
    }


    public static List<IPRange> _getAllAllowedIPRanges(String zaid, String zuid) throws IAMException
    {
        if(Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", zaid, zuid)) {
            AccountsProto.Account.User.UserAuthorizedIp[] uais= (AccountsProto.Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(Accounts.getUserAuthorizedIpURI( zaid, zuid));
            if(uais!=null){
                List<IPRange> ipRangeList = new ArrayList<>(uais.length);
                for(AccountsProto.Account.User.UserAuthorizedIp uai: uais)
                {
                    IPRange ip = ProtoToZliteUtil.toIPRange(uai);
                    ipRangeList.add(ip);
                }
                return ipRangeList;
            }
        }
        return null;
    }

    public static List<GeoLocation> _getAllGeoLocations(String zaid, String zuid) throws IAMException
    {
        if(Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
            AccountsProto.Account.User.GeoLocation[] geoLocations = (AccountsProto.Account.User.GeoLocation[]) RestProtoUtil.GETS(Accounts.getGeoLocationURI(zaid, zuid));
            if(geoLocations!=null){
                List<GeoLocation> geoLocs = new ArrayList<>(geoLocations.length);
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations) {
                    GeoLocation geo = ProtoToZliteUtil.toGeoLocation(geoLocation);
                    geoLocs.add(geo);
                }
                return geoLocs;
            }
        }
        return null;
    }

    public static List<GeoLocation> _getAllGeoLocationsV1(String zaid, String zuid) throws IAMException {
        List<GeoLocation> geoLocationList = _getAllGeoLocations(zaid, zuid);
        if (geoLocationList != null) {
            boolean isOtherAuthModesEnforced = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false);
            if (isOtherAuthModesEnforced) {
                for (GeoLocation geoLocation : geoLocationList) {
                    geoLocation.addAllOtherAuthMode();
                }
            }
            return geoLocationList;
        } else {
            return new ArrayList<>(0);
        }
    }

    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
        try {
            if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
                return null;
            }

            OrgPolicy policy = null;
            boolean isUserIPEnabled = true;
            boolean isGeoResEnabled = true;
            if (isOrgUser) {
                policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
                if (policy != null) {
                    isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
                    isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
                }
            }

            boolean isUserAllowedIPEnforced = false;
            if(isUserIPEnabled && isOrgUser){
                isUserAllowedIPEnforced = _getIsIPEnforced(zaid,zuid);
            }

            List<IPRange> ipRanges = null;
            if(isUserIPEnabled) {
                ipRanges = _getAllAllowedIPRanges(zaid,zuid);
            }

            List<GeoLocation> geoLocationList = null;
            if(isGeoResEnabled && Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)){
                boolean doPopulateGeoLocation = com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid);
                if(doPopulateGeoLocation) {
                    geoLocationList = _getAllGeoLocationsV1(zaid, zuid);
                }
            }
            return new GeoInfo(ipRanges, geoLocationList, isUserAllowedIPEnforced);
        } catch (Exception ex) {
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " + authMode + " zuid : " + zuid;
            LOGGER.log(Level.SEVERE, msg, ex);
            if (ex instanceof IAMException) {
                throw ex;
            }
            return null;
        }
    }

    @Override
    public boolean _getIsIPEnforced(String zaid,String zuid ) throws IAMException {
        boolean isUserAllowedIPEnforced = false;
        if(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
            List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
            if(domains != null && !domains.isEmpty()){
                for(AccountsProto.Account.AuthDomain domain : domains){
                    String domainName = domain.getDomainName();
                    Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
                    String policyValue ;
                    if(policies != null && IAMUtil.isValid(policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))){
                        isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
                        if(isUserAllowedIPEnforced){
                            break;
                        }
                    }
                }
            }
        }
        return isUserAllowedIPEnforced;
    }

    public List<AppPassword> getAllAppPasswords(String ZUID) throws IAMException
    {
        if(IAMUtil.isValid(ZUID)) {
            User user = Util.USERAPI.getUserFromZUID(ZUID);

            if (user != null) {
                AccountsProto.Account.User.AppPassword[] appPasswords = (AccountsProto.Account.User.AppPassword[]) RestProtoUtil.GETS(Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()));

                if (appPasswords != null) {
                    List<AppPassword> appPasswordDetails = new ArrayList<>(appPasswords.length);

                    for (AccountsProto.Account.User.AppPassword appPassword : appPasswords) {
                        appPasswordDetails.add(ProtoToZliteUtil.toAppPassword(appPassword));
                    }
                    return appPasswordDetails;
                }
            }
        }
        return null;
    }

    public List<UserDevice> getAllUserDevices(String ZUID) throws IAMException
    {
        if(IAMUtil.isValid(ZUID)){
            User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user != null){
                AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                if(userDevices!=null){
                    List<UserDevice> deviceList = new ArrayList<>(userDevices.length);
                    for(AccountsProto.Account.User.UserDevice device : userDevices){
                        deviceList.add(ProtoToZliteUtil.toUserDevice(device));
                    }
                    return deviceList;
                }
            }
        }
        return null;
    }

    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> attributeNames) throws IAMException {
        throw new UnsupportedOperationException("This method won't get a call");
    }

    public String getUserAboutMe(String ZUID) throws IAMException {
        if(IAMUtil.isValidZid(ZUID)){
            try{
                User user = Util.getValidatedUser(ZUID);
                AccountsProto.Account.User userProto = Accounts.getUserURI(user.getZaid(), ZUID).GET();
                if(userProto == null){
                    return null;
                }
                return userProto.getAboutMe();
            }
            catch (IAMException ex){
                throw ex;
            }
            catch (ResourceException ex){
                throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while fetching user about me");
            }
        }
        return null;
    }
}
