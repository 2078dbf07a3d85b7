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

/**
 * Implements UserInternalAPI by building AccountsProto resources and sending them through
 * RestProtoUtil to Accounts URIs, after the local validation done in each method.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

  private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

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
   * Shared path for every add-email overload. The order matters: validate, load the user, settle
   * the primary flag, check policy, then handle blocked domains and duplicates, then set the
   * verified flag for org users, then POST.
   */
  private boolean commonAddEmail(String ZUID, AccountsProto.Account.User.UserEmail ue, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException {
    try {
      if(ue==null) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      if (!IAMUtil.isValidEmailId(ue.getEmailId())) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      User user = Util.getValidatedUser(ZUID);
      // A user without a valid primary email always gets this email as primary. For example,
      // adding a secondary email to such a user makes it primary. This runs before
      // checkEmailPolicy so the policy sees the final flag.
      ue = !ue.getIsPrimary() && !IAMUtil.isValidEmailId(user.getPrimaryEmail()) ?
        ue.toBuilder().setIsPrimary(true).build() : ue;
      if(!checkEmailPolicy(user, ue.getIsPrimary())){
        throw new IAMException(IAMException.IAMErrorCode.Z101);
      }

      boolean isZohoMail = false;
      // Only the user's own zohoID plus the blocked domain may be added from a blocked domain, and
      // it is forced to verified. Such an email skips the duplicate lookup below.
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
        // For org users the verified flag comes only from the domain check. This replaces whatever
        // confirmed value the caller passed, including ue.isConfirmed() from addEmail(UserEmail).
        ue = ue.toBuilder().setIsVerified(validateEmailDomain(user.getZOID(), ue.getEmailId())).build();
        // Notification exclusions are sent only when the caller opted out of notifying and the
        // email ended up verified.
        if(!notifyAddedEmail && ue.getIsVerified()){
          euri.addAttribute("notification.email.exclusion", "true");
          euri.addAttribute("notification.primaryEmailChange.exclusion", "true");
        }
      }
      if (sendConfirmationEmail) {
        euri.addAttribute("send.mail","true");
      }      
      euri.addAttribute("X_FWD_IAM2_API", "true");
      RestProtoUtil.POST(euri, ue);
      // A new primary email triggers a language-change notification. A failure there is logged at
      // FINE and does not fail the add, since the email is already stored.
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
      // Any exception whose message contains "Duplicate", including one raised by the POST,
      // becomes U106. This keeps duplicates on one error code however they surface.
      if((ex.getMessage() != null) && ex.getMessage().indexOf("Duplicate") != -1) {
        throw new IAMException(IAMException.IAMErrorCode.U106);
      }
      if(ex instanceof IAMException) {
        throw (IAMException) ex;
      } else {
        // Non-IAM failures are wrapped as Z101, with the cause kept.
        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
      }
    }
  }

  public boolean addEmail(long ZUID, String emailId, boolean confirmed, boolean primary) throws IAMException
  {
      if (!IAMUtil.isValidEmailId(emailId)) {
        throw new IAMException(IAMException.IAMErrorCode.U104);
      }
      AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).setIsVerified(confirmed).build();
      return commonAddEmail(String.valueOf(ZUID), uemail, true, false);
  }

  public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail) throws IAMException
  {
    if (!IAMUtil.isValidEmailId(emailId)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    // isVerified is left unset here, unlike addEmail(long, ...).
    AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
    return commonAddEmail(ZUID, uemail, notifyAddedEmail, false);
  }
  
  public boolean addUserEmail(String ZUID, String emailId, boolean primary, boolean notifyAddedEmail, boolean sendConfirmationEmail) throws IAMException
  {
    if (!IAMUtil.isValidEmailId(emailId)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(primary).build();
    return commonAddEmail(ZUID, uemail, notifyAddedEmail, sendConfirmationEmail);
  }

  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,boolean isOneTimePassword,boolean isImportingUser,boolean isImportedInactive) throws IAMException
  {
    return addUser1(emailId,userName,orgName,ZOID,password,fullName,displayName,country,language,timezone,ipAddress,referrer,null,isOneTimePassword,isImportingUser,isImportedInactive);
  }

  public String addUser1(String emailId,String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,boolean isImportingUser,boolean isImportedInactive) throws IAMException
  {
    return addUser1(emailId, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, null, isImportingUser, isImportedInactive);
  }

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
    return addUser1(emailId, null, userName, orgName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, isOnetimePassword, passwordHashFunction, isImportingUser, isImportedInactive, expiry, isConfirmed, AccountsConstants.IdentityProvider.ZOHO.dbValue());
  }


  /**
   * Create a new account.
   */
  public String addUser1(String emailId,String screenName, String userName,String orgName,long ZOID,String password,String fullName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean isOnetimePassword,String passwordHashFunction, boolean isImportingUser,boolean isImportedInactive,int expiry, boolean isConfirmed, int idp) throws IAMException
  {
    Org o = Util.ORGAPI.getOrg(ZOID);
    if (o == null) {
      throw new IAMException(IAMException.IAMErrorCode.O111);
    }
    // Users are added only to orgs whose status is 1.
    if (o.getOrgStatus() != 1) {
      throw new IAMException(IAMException.IAMErrorCode.O123);
    }
    boolean isEmailNotNull = IAMUtil.isValid(emailId);
    // A valid screenName is enough on its own. Without one, a well-formed email is required.
    if ((!IAMUtil.isValid(screenName)) && (!isEmailNotNull || !IAMUtil.isValidEmailId(emailId))) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    // check if user is still pending activation
    // delete it if yes i.e allow second signup
    try {
        // An existing account for this email is removed through deleteUnConfirmedEmailAccount so
        // the signup can proceed. A U153 from that path is reported as U170.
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
      LOGGER.log(Level.WARNING,"Exception while adduser ", e);
      throw new IAMException(e.getErrorCodeObj().getErrorCode(), "While deleteing Existing Email Account : "+e.getMessage());
    }
    if (userName != null && !IAMUtil.isValidUserName(userName)) {
      throw new IAMException(IAMException.IAMErrorCode.U103);
    }
    // The domain check applies only to non-imported users with an email. It accepts a domain owned
    // by this org, or one owned by the parent org whose policy allows child use. When
    // "exclude.adduser.domain.check" is true, a failing domain does not reject the user but leaves
    // the email unconfirmed.
    if (!isImportingUser && IAMUtil.isValid(emailId)) {
      boolean isDomainValidationExcluded = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("exclude.adduser.domain.check", "false"));
      isConfirmed = true; // emails on a registered, verified org domain are treated as confirmed
      String domainNameFromEmail = emailId.substring(emailId.indexOf('@') + 1);
      OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainNameFromEmail);
      OrgPolicy orgPolicy = null;
      if (orgDomain == null || 
              !(orgDomain.getZOID() == ZOID || (orgDomain.getZOID() == o.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(orgDomain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild()))) {
        if (!isDomainValidationExcluded) {
          throw new IAMException(IAMException.IAMErrorCode.O104, domainNameFromEmail+" is not registered");
        }
        else {
          isConfirmed = false;
        }
      }
      if (orgDomain != null && !orgDomain.isVerified()) {
        if (!isDomainValidationExcluded) {
          throw new IAMException(IAMException.IAMErrorCode.ODM01, domainNameFromEmail+" is not verified");
        }
        else {
          isConfirmed = false;
        }
      }
    }
    // Usernames are compared in lower case, so "Bob" collides with an existing "bob".
    if(userName!=null && Util.USERAPI.isUserExist(userName.toLowerCase()))
    {
      throw new IAMException(IAMException.IAMErrorCode.U105);
    }
    if(screenName!= null && IAMUtil.isValid(RestProtoUtil.getZUIDFromScreenName(String.valueOf(ZOID), screenName))){
        throw new IAMException(IAMException.IAMErrorCode.U105);
    }
    // Blocked email domains are rejected only when the email is not confirmed. The domain check
    // above can make it confirmed.
    if (!isConfirmed && isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))) {
      throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
    }
    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
    long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
    // The add is rejected once the count reaches the limit. For example, a max of 10 with 10
    // counted users gives O116.
    if (policy.getMaxAllowedUsers() <= count) {
      throw new IAMException(IAMException.IAMErrorCode.O116);
    }
    fullName = computeFullName(userName, fullName, emailId);
    displayName = displayName == null ? fullName : displayName;
    referrer = (referrer == null ? "" : referrer);
    // An unknown ID makes TimeZone.getTimeZone return GMT, which no longer equals the input. For
    // example, "Foo/Bar" falls back to the default zone.
    timezone = IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone) ? timezone : Util.getDefaultTimeZoneID();
    String zaid = String.valueOf(ZOID);
    String zuid = null;
    Accounts.UserURI usrUri = Accounts.getUserURI(zaid);
    AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setReferrer(referrer);
    RestProtoUtil.setName(userBuilder, fullName);
    // Status mapping: an inactive import gets 7, any other import gets 6, and a normal signup gets
    // 1.
    userBuilder = isImportingUser && isImportedInactive ? userBuilder.setUserStatus(7) : isImportingUser ? userBuilder.setUserStatus(6)
      : userBuilder.setUserStatus(1);
    if (IAMUtil.isValid(country)) {
      userBuilder.setCountryCode(country.toLowerCase());
    }
    if (IAMUtil.isValid(language)) {
      userBuilder.setLanguageCode(language.toLowerCase());
    }
    if (IAMUtil.isValid(ipAddress)) {
      userBuilder.setRegistrationIpAddress(ipAddress);
    }

    if (userName != null || screenName != null) {
      // When both names are given, screenName wins. A userName is stored as the login name and
      // flagged as a Zoho email id.
      boolean isUserName = !IAMUtil.isValid(screenName);
      AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(isUserName ? userName : screenName).setIsLoginName(isUserName).setIsZohoEmailId(isUserName).build();
      userBuilder.addScreenName(sn);
    }
    if (password != null) {

      // create user password child resource
      AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
      userBuilder.setPassword(userPass);
    }
    if (isEmailNotNull) {
      AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(isConfirmed).build();
      userBuilder.addUserEmail(userEmail);
    }
    userBuilder = userBuilder.setUserRole(0);
    if (passwordHashFunction != null && !passwordHashFunction.trim().equals("")) {
      usrUri.addAttribute("password-hash-function", passwordHashFunction);
    }
    // Only imported users that are active get "send.mail".
    if (isImportingUser && !isImportedInactive) {
      usrUri.addAttribute("send.mail", "true");
    }
    // A SAML idp goes only as an audit attribute. Any other idp is stored on the user.
    if (idp == AccountsConstants.IdentityProvider.SAML.dbValue()) {
      usrUri.addAttribute("audit.user.idp", idp);
    }
    else {
      userBuilder.setIdp(idp);
    }
    // The user limit was already checked above against the org policy.
    usrUri.addAttribute("Ignore.maxusers.orgpolicy", "true");
    zuid =RestProtoUtil.POST(usrUri, userBuilder.build()).getResourceInstance();

    LOGGER.log(Level.INFO, "Sign up : Org User ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});

    // Expiry is in days and only positive values apply, so -1 means no expiry. For example, 30
    // gives now + 2,592,000,000 ms.
    if (expiry > 0) {
      long expiryInMillis = System.currentTimeMillis()+TimeUnit.DAYS.toMillis(expiry);
      RestProtoUtil.POST(Accounts.getUserExtendedInfoURI(zaid, zuid), AccountsProto.Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
    }
    LOGGER.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});

    if (zaid == null || zuid == null) {
      throw new IAMException(IAMException.IAMErrorCode.Z101);
    }
    LOGGER.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
    // Callers detect success by the "SUCCESS:" prefix.
    return "SUCCESS:" + zuid + ":" + zaid;
  }

  /**
   * A null fullName becomes userName, or "" if that is also null. A non-null fullName, even an
   * empty one, is kept as is.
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

  @Override
  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed) throws IAMException {
    return addUserToOrg(ZOID, emailId, password, isConfirmed, false);
  }

  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword) throws IAMException{
    return addUserToOrg(ZOID, emailId, password, isConfirmed, isOneTimePassword, -1);
  }

  public String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException{
    return addUserToOrg(ZOID, emailId, password, null, null, isConfirmed, isOneTimePassword, expiryDays);
  }

  @Override
  public String addUserToOrg(long ZOID, String emailId, String password, String fullName, String displayName, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException
  {
    // Country, language and timezone come from the org's contact user. The referrer is the current
    // service's domain, or the IAM URL's domain if there is no current service.
    if (emailId != null && IAMUtil.isValidEmailId(emailId)) {
      Service currentService = Util.getCurrentService();
      String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
      HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
      String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
      // A missing or private client IP is stored as "".
      remoteIPAddress = remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress) ? "" : remoteIPAddress;
      Org o = Util.ORGAPI.getOrg(ZOID);
      if (o == null) {
        throw new IAMException(IAMException.IAMErrorCode.O111);
      }
      if (o.getOrgStatus() != 1) {
        throw new IAMException(IAMException.IAMErrorCode.O123);
      }
      User u = Util.USERAPI.getUser(o.getOrgContact());
      String response = addUser1(emailId, null, null, ZOID, password, fullName, displayName, u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, null, isOneTimePassword, null, false, false, expiryDays, isConfirmed);
      // The confirmation mail depends on the caller's isConfirmed, not the value addUser1 derives
      // for the stored email.
      if (!isConfirmed && response != null && response.startsWith("SUCCESS:")) {
        // The IP sent with the confirmation falls back to the org contact's IP_ADDRESS property.
        String ipAddress = Util.isValid(remoteIPAddress) ? remoteIPAddress : u.getProperty("IP_ADDRESS", null);
        Confirmation.SEND(emailId, null, ipAddress);
      }
      return response;
    }
    throw new IAMException(IAMException.IAMErrorCode.U104);
  }

  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer) throws IAMException
  {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer,false,false,false);
  }

  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException
  {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent,false,false,false);
  }

  @Override
  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException
  {
    return addUserToOrg(emailId, userName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, isOnetimePassword, null);
  }

  public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword, String passwordHashFunction) throws IAMException {
    return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, null, isOnetimePassword, passwordHashFunction, false, false);
  }

  public String addUserToOrg(String emailId, long ZOID,String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,boolean isOnetimePassword) throws IAMException
  {
    return addUser1(emailId, null, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer,isOnetimePassword, false, false);
  }

  public String addUserToOrg(String emailId, String ZOID, String userName, String screenName, String password , String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,boolean isOnetimePassword) throws IAMException
  {
    // The ZOID arrives as a string and is parsed with IAMUtil.getLong. This overload creates a
    // ZOHO-idp user with no expiry.
    return addUser1(emailId, screenName, userName, null, IAMUtil.getLong(ZOID), password, fullName, displayName, country, language, timezone, ipAddress, referrer,null,isOnetimePassword,null,false,false,-1, false, AccountsConstants.IdentityProvider.ZOHO.dbValue());
  }
}
