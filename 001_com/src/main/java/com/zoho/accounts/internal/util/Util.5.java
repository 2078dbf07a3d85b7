package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.zat.guava.common.net.HostAndPort;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class Util {

  private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

   /**
   * Builds the oauthorize url on the host of the given service url.
   * @param serviceurl service url
   * @return the url
   */
  public static String getOAuthorizeUrl(String serviceName, String serviceurl,
      String contextPath) {

    String returnurl = "";

    if (AccountsUtil.startsWithHttp(serviceurl)) {
      int hashIndex = serviceurl.indexOf('/', 8);
      int paramIndex = -1;
      if (hashIndex != -1) {
        returnurl = serviceurl.substring(0, hashIndex);
      }
      else if ((paramIndex = serviceurl.indexOf('?', 8)) != -1) {
        returnurl = serviceurl.substring(0, paramIndex);
      }
      else {
        returnurl = serviceurl;
      }
    }

    if (isValid(contextPath)) {
      returnurl = URI.trim_slash(returnurl) + (contextPath.startsWith("/")
          ? contextPath : "/" + contextPath);
    }

    if ("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName,"custom.oauthorize.url","false"))) {
      returnurl = URI.trim_slash(returnurl) + "/~oauthrize~";
    }
    else {
      returnurl = URI.trim_slash(returnurl) + "/oauthorize";
    }
    String state = AccountsUtil.encode(serviceurl);
    returnurl = IAMUtil.appendParam(returnurl, "state", state);
    if (isValid(serviceName)) {
      returnurl = IAMUtil.appendParam(returnurl, "servicename", serviceName);
    }
    return returnurl;
  }

  public static String getReAuthAuthorizeUrl(String serviceurl, String ticket) {
    String returnurl = "";
  
    if (AccountsUtil.startsWithHttp(serviceurl)) {
      
      int hashIndex = serviceurl.indexOf('/', 8);
      int paramIndex = -1;
      if (hashIndex != -1) {
        returnurl = serviceurl.substring(0, hashIndex);
      }
      else if ((paramIndex = serviceurl.indexOf('?', 8)) != -1) {
        returnurl = serviceurl.substring(0, paramIndex);
      }
      else {
        returnurl = serviceurl;
      }
    }
  
    returnurl = URI.trim_slash(returnurl) + "/reauth/authorize";
    returnurl = IAMUtil.appendParam(returnurl, "reauthtoken", ticket);
    returnurl = IAMUtil.appendParam(returnurl, "serviceurl",
        AccountsUtil.encode(serviceurl));
  
    return returnurl;
  }


  public static boolean isOAuthorizeEnabled(boolean isTokenPair, boolean isCientUser) {

    return isTokenPair || isCientUser;
  }

  public static boolean isClientTokenPairEnabled(String serviceName) {
    if ((serviceName != null)) {
      return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName,"enable.client.tokenpair","true"));
    }
    return false;
  }

  public static String getEncodedCharacter(String data)
  {

    return IAMEncoder.encodeHTML(data);
  }

  /**
   * Gets the time zones of the country that the given IP info belongs to,
   * sorted by raw offset.
   *
   * @param request
   *          Servlet object of HttpServletRequest class.
   * @return the time zones, or null if none are known.
   */
  public static ArrayList<TimeZone> getTimeZones(HttpServletRequest request,
      IPInfo ipInfo)
  {
    if (ipInfo != null && isValid(ipInfo.getTimeZone())
        && !"-".equals(ipInfo.getTimeZone())) {

      ArrayList<TimeZone> timeZoneList = new ArrayList<TimeZone>();

      String countryCode = ipInfo.getCountryCode();
      String tzId = com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);

      if (tzId != null) {
        ArrayList<String> fileList = new ArrayList<String>(Arrays.asList(tzId.split(",")));

        if (fileList.size() > 0) {

          TreeMap<Integer, TimeZone> timeZoneMap = new TreeMap<Integer, TimeZone>();

          for (String s : fileList) {
            s = s.trim();
            timeZoneMap.put(TimeZone.getTimeZone(s).getRawOffset(),
                TimeZone.getTimeZone(s));
          }

          timeZoneList.addAll(timeZoneMap.values());
          return timeZoneList;
        }
      }
    }
    return null;
  }

  public static ArrayList<String> getTimeZoneIdsAsString(ArrayList<TimeZone> tzList) {

    ArrayList<String> timeZoneString = new ArrayList<String>();

    for (TimeZone tz : tzList) {
      timeZoneString.add(tz.getID());
    }

    return timeZoneString;
  }

  public static String getFormattedTimeZone(String tzone)
  {
    TimeZone tz = TimeZone.getTimeZone(tzone);

    if (tz != null) {
      long currentTime = System.currentTimeMillis();
      int offset = tz.getOffset(currentTime);
      boolean isInDST = tz.inDaylightTime(new Date(currentTime));

      String displayName = I18NUtil.getMessage(
          I18NUtil.getDefaultLocale(), "IAM.TIMEZONE.DISPLAYNAME." + tz.getDisplayName(isInDST, TimeZone.LONG).replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());

      if (displayName.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        displayName = tz.getDisplayName(isInDST, TimeZone.LONG);
      }

      // a negative hour value already carries its minus sign
      return String.format("(GMT %s%d:%02d) %s (%s)", offset < 0 ? "" : "+",
          offset / (60 * 60 * 1000), Math.abs((offset / (60 * 1000)) % 60), displayName,
          tz.getID());

    }

    return tzone;
  }

  public static String generateMD5Ticket(String zaid,String zuid) throws Exception {

    return CodecUtil.md5(new String[] {zaid + "",zuid + "",String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate()});
  }

  public static String generateSHA512Ticket(String inp1, String inp2) throws Exception {

    return CodecUtil.sha512Hex(new String[] {inp1 + "",inp2 + "",String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate()});
  }

  public static long getDCStandardTimeStamp() {

    Calendar calendar = Calendar.getInstance();
    TimeZone tz = TimeZone.getTimeZone(
        AccountsConfiguration.getConfiguration("iam.multidc.timezone",
            "America/Los_Angeles"));
    calendar.setTimeZone(tz);

    return calendar.getTimeInMillis();
  }

  public static String generateDCCsrfCookie(String email) {

    return generateDCCsrfCookie(email, (getDCStandardTimeStamp() / (100000))); // time slot of 100 seconds
  }

  /**
   * Hashes the email and time slot with SHA-512 and signs the hash
   * with the DC private key.
   * @param email
   * @param timeStamp
   * @return the signature, or null if signing fails
   */
  public static String generateDCCsrfCookie(String email, long timeStamp) {

    return getDCSignature(IAMUtil.sha512Hex(new String[] {email + "_" + timeStamp})); // csrf cookie;
  }

  /**
   * Checks the signature against the hash of the email for every time slot
   * within the configured window, using the public key of the given location.
   * @param email
   * @param dcdigest
   * @param location
   * @return true if one of the time slots matches
   */
  public static boolean validateDCCsrfCookie(String email, String dcdigest, String location) {

    long time = (getDCStandardTimeStamp() / (100000));
    int window = (Integer) AccountsConfiguration.getConfigurationTyped(
        "iam.multidc.window", 2);
    for (int i = -window; i <= window; i++) {
      if (validateDCSignature(
          IAMUtil.sha512Hex(new String[] {email + "_" + (time + i)}),
          DCLUtil.getDCLocation(location), dcdigest)) {
        return true;
      }
    }

    return false;
  }

  public static boolean validateDCSignature(String digest, SystemResourceProto.DCLocation location, String signature) {
    try {
      PublicKey key = DCLUtil.getPublicKey(location);

      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      sig.update(digest.getBytes("ISO-8859-1"));

      return sig.verify(IAMUtil.BASE64_DECODE(signature.replaceAll(" ", "+")));
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING, "cant validate signed content", e);
    }
    return false;
  }

  public static String getDCSignature(String plainText) {
    try {
      PrivateKey priv = DCLUtil.getPrivateKey();

      Signature signature = Signature.getInstance("SHA1withRSA");
      signature.initSign(priv);
      signature.update(plainText.getBytes("ISO-8859-1"));

      return IAMUtil.BASE64_ENCODE(signature.sign(), true);
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING, "cant sign content", e);
    }
    return null;
  }

  public static String getServerHome() {

    return AccountsSetup.getInstance().getServerHome();
  }

  public static String getAppAccountRoleForOrgRole(int userRole, String appName, String zarid)
      throws IAMException {

    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }

    String newzarid = null;

    // Check if user has to be promoted/demoted
    if (1 == userRole) {

      // Admin;
      newzarid = ProtoUtil.getZarid(appName, "Admin"); // No I18N
    }
    else if (2 == userRole) {
      // SuperAdmin
      newzarid = ProtoUtil.getZarid(appName, "SuperAdmin"); // No I18N
    }

    if (newzarid != null) {

      String userZarid = ProtoUtil.getZarid(appName, "User", true); // No I18N

      if (zarid != null && zarid.equals(userZarid)) {
        return newzarid;
      }
      else {
        if (zarid != null) {
          return zarid;
        }
        return newzarid;
      }
    }
    else {
      return ProtoUtil.getZarid(appName, "User", true); // No I18N

    }

  }
  
  public static String getAppAccountRoleForOrgRole(int userRole, String appName)
      throws IAMException {

    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }

    // Check if user has to be promoted/demoted
    if (1 == userRole) {

      // Admin;
      return ProtoUtil.getZarid(appName, "Admin"); // No I18N
    }
    else if (2 == userRole) {
      // SuperAdmin
      return ProtoUtil.getZarid(appName, "SuperAdmin"); // No I18N
    }

    return ProtoUtil.getZarid(appName, "User", true);
  }

  public static String getAppAccountRoleForAnotherAppRole(String zarid, String zaridAppName, String appName)
      throws IAMException {

    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }
    String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);

    return ProtoUtil.getZarid(appName, roleName);

  }

  public static boolean isAppAccountRoleSyncNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
  }

  public static boolean isAppAccountRoleUpdateNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
  }

  private static String getDefaultZarid(String appName) throws IAMException {
    return ProtoUtil.getZarid(appName, AppConfiguration.getConfiguration(appName, "default.role", "user"), true);
  }

  public static boolean isAppAccountStatusUpdateNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.status", "true"));
  }
  
  
  public static int getSorgRoleFromSorg(int role) {

    return (role != 1 && role != 2) ? 0 : 1;
  }
  
  /**
  * Gets Actual Sorg Org Role values from Service Org Account Roles
  */
 public static int getSorgRoleFromAppAccount(String zarid, String zaridAppName, String appName)
     throws IAMException {

   if (!isSorgRoleSyncNeeded(appName)) {
     return getDefaultSorgRole(appName);
   }
   String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);

   return getSorgRole(roleName);

 }

 /**
  * Checks if Role And Status Sync is needed for Sorg Orgs
  */
 public static boolean isSorgRoleSyncNeeded(String appName) {
   return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
 }

 /**
  * Checks if Role Update is needed for Sorg
  */
 public static boolean isSorgRoleUpdateNeeded(String appName) {
   return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
 }
 
 private static int getDefaultSorgRole(String appName) {
   String confValue = AppConfiguration.getConfiguration(appName, "default.role", "user");
   return getSorgRole(confValue);
 }

 private static int getSorgRole(String roleName) {
   if ("SuperAdmin".equalsIgnoreCase(roleName))
     return 1;
   else if ("Admin".equalsIgnoreCase(roleName))
     return 1;
   return 0;
 }
 
 public static boolean isOrgAccount(String accountType) {
   if(!(AccountsConstants.AccountType.ORG.name().equals(accountType)
      || AccountsConstants.AccountType.PARTNER.name().equals(accountType))) {
     return false;
   }
   return true;
 }
 
 public static AccountsProto.Account.User.UserMobile getUserPrimaryMobileNo(String zaid, String zuid) throws ResourceException {
   
   AccountsProto.Account.User.UserMobile[] userMobileList = Accounts.getUserMobileURI(zaid, zuid).GETS();
   
   for(AccountsProto.Account.User.UserMobile um : userMobileList) {
     if(um.getIsPrimary() && um.getIsVerified()) {
       return um;
     }
   }
   return null;
 }
 
 public static String getDigestADTFromTokenPair(TokenPairManager.TokenPairAuthHeader tokenPairAuth)
  {
    if(tokenPairAuth != null)
    {
      try {
        
        String rawAdtToken = com.adventnet.iam.CryptoUtil.decrypt("iamsecret", tokenPairAuth.getAdtToken());
          String[] ids = rawAdtToken.split("-");
          if(ids.length <= 1)
          {
            return null;
          }
          String zuid = ids[0];
          tokenPairAuth.setZuid(zuid);
          
          String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
          tokenPairAuth.setZaid(zaid);
          return ids[1];
      }
      catch (Exception e) {
        LOGGER.log(Level.WARNING,
            "@@@@TOKENPAIR: Exception while getting the digest adt token from token pair",
            e);
      }
    }
    return null;
  }
  
  public static String getDigestBDTFromTokenPair(String rawAdt, String bdtToken)
  {
    try {
      String digestBDToken = CodecUtil.sha512Hex(new String[]{rawAdt, bdtToken});
      return digestBDToken;
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING,
          "@@@@TOKENPAIR: Exception while getting digest bdt from token pairr ", e);
    }
    return null;
  }
  
  public static boolean deleteTokenPairDBTicket(User user, String ticket) throws ResourceException {
    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null, false);
    if (header != null) {
      ticket = header.getAdtToken();
    }
    return Util.deleteTokenPairADTToken(user, ticket);
  }

  public static boolean deleteTokenPairADTToken(User user, String rawADT,
      String ipAddress) throws ResourceException {

    Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(
        user.getZaid(), Long.valueOf(user.getZUID()), rawADT);

    if (ipAddress != null) {
      adtURI.setRemoteIp(ipAddress);
    }

    adtURI.addAttribute("signout_type",
        AccountsConstants.AuditOperation.RTO.dbValue());

    return adtURI.DELETE();
  }

  /**
   * Deletes the user's ADT tokens: all but excludedADT when it is given,
   * otherwise the ones in tobeDeletedADTs.
   */
  public static boolean deleteTokenPairADTToken(User user, String excludedADT,
      List<String> tobeDeletedADTs, String ipAddress) throws ResourceException {

    com.zoho.resource.Criteria c = null;

    if (excludedADT != null) {
      c = new com.zoho.resource.Criteria(
          Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.NOT_EQUALS,
          excludedADT);
    }
    else {
      c = new com.zoho.resource.Criteria(
          Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN,
          tobeDeletedADTs);
    }

    Accounts.UserAllDomainsTokenURI adtURI = Accounts
        .getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).getQueryString()
        .setCriteria(c).build();

    adtURI.setRemoteIp(ipAddress);

    adtURI.addAttribute("signout_type",
        AccountsConstants.AuditOperation.RTO.dbValue());

    return adtURI.DELETE();
  }

  public static boolean deleteTokenPairADTToken(User user, String rawADT)
      throws ResourceException {

    return deleteTokenPairADTToken(user, rawADT, null);
  }
  
  public static TokenPairManager.TokenPairAuthHeader getInstanceForAPITokenWithZAID(String apiToken, String domain, boolean isClientUser)
      throws IAMException {
    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(apiToken, domain, isClientUser);
    if (header != null) {

      if (header.getZaid() == null) {
        header.setZaid(RestProtoUtil.getZAIDFromZUID(header.getZuid()));
      }
    }
    return header;
  }
  
  public static String getUserAgent(HttpServletRequest request, int strSize) {
    
    String userAgent = request.getHeader("User-Agent");
    
    return getUserAgent(userAgent, strSize);
  }

  public static String getUserAgent(String userAgent, int strSize) {

    if (userAgent != null && userAgent.length() > strSize) {
      userAgent = userAgent.substring(0, strSize);
    }

    return userAgent;
  }
  
  
  public static boolean isBlockedUserRegisteredEmailDomain(String domain) {
    if (isValid(domain)) {
      return AccountsConfiguration.USER_BLOCKED_EMAIL_DOMAINS.checkCommaSpearatedList(domain, false);
    }
    else {
      return false;
    }
  }

  /**
   * Joins the given strings with commas.
   *
   * @param strArr the strings to join
   * @return the joined string, or null if strArr is null
   */
  public static String toCommaSperated(String[] strArr) {
    if (strArr == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String s : strArr) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(s);
    }
    return sb.toString();
  }

  //ip is a list of app servers
  public static List<String> clearCache(String[] ip, String csmode) throws Exception
  {
    if (ip == null || ip.length < 1) {
      ip = new String[1];
      ip[0] = "localhost"; // No I18N
    }
    List<String> res = new ArrayList<String>();
    for (String i : ip) {

      String actionurl = "internal/clearcache.jsp"; // No I18N
      String iscSignature = SecurityUtil.sign();

      Map<String, String> headers = new HashMap<String,String>();
      headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
      if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
        actionurl += "?iscsignature="+iscSignature;
      }
      if(csmode != null) {
        actionurl += (actionurl.contains("?") ? "&" : "?") + "csmode="+csmode;
      }
      i = i.trim();

      if (i.endsWith("/")) {
        i = i.substring(0, i.length() - 1);
      }

      HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
      i = hostPort.toString() + "/";
      Properties pro = com.adventnet.iam.internal.Util.getResponseAsProperties("http://" + i + actionurl,
              10, headers);

      String resp = pro.toString();

      LOGGER.log(Level.INFO, "Clear Cache AppServer IP ::{0} and Response ::{1}", new Object[]{i,resp});

      res.add(resp);
    }
    return res;
  }
  
  public static List<String> clearTemplateTableIDs(String[] ip) throws Exception
  {
    if (ip == null || ip.length < 1) {
      ip = new String[1];
      ip[0] = "localhost"; // No I18N
    }
    List<String> res = new ArrayList<String>();
    for (String i : ip) {

      String actionurl = "internal/clearTemplateTableID.jsp"; // No I18N
      String iscSignature = SecurityUtil.sign();
      Map<String, String> headers = new HashMap<String,String>();
      headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
      if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
        actionurl += "?iscsignature="+iscSignature;
      }
      i = i.trim();

      if (i.endsWith("/")) {
        i = i.substring(0, i.length() - 1);
      }

      HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
      i = hostPort.toString() + "/";
      Properties pro = com.adventnet.iam.internal.Util.getResponseAsProperties("http://" + i + actionurl,
              10, 10, headers);

      String resp = pro.toString();

      LOGGER.log(Level.INFO, "Clear template ids AppServer IP ::{0} and Response ::{1}", new Object[]{i,resp});

      res.add(resp);
    }
    return res;
  }


}
