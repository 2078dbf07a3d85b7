/*
 * Supports the sign-in flow. It rates a login as allowed, alerted or needing verification by
 * comparing the IP's resolved location and the browser's device string with the user's stored
 * sign-in locations and user agents. It then issues session cookies and picks the redirect after
 * sign-in, MFA, re-authentication or password expiry. Request attributes carry state between
 * steps: getSuspiciousActivityAction stores its result and a user-agent id, which
 * setCookieAndReturnTokenPair later reads to mint the trusted-device cookie. Policy lists run in
 * order and stop at the first status code; failures go through incrementCaptchaAndThrowError,
 * which audits, counts brute-force attempts and always throws.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.alert.SendAlert;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentEncryptor;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.AuditSubscriber;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import freemarker.template.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the mutable state is the two banner caches and the shared template
 * configuration, all static, so every request thread shares them.
 */
public class SigninUtil
{
  private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());
  /**
   * Outcome of the suspicious-login check: ALLOW when the device and location are known or no
   * check applies, ALERT when the location is known but no stored user agent has the same device,
   * VERIFY when no stored location is close enough.
   */
  public static enum Action
  {
    ALLOW, ALERT, VERIFY
  }

  /**
   * Closeness codes written to the trusted.location request attribute by
   * getTrustedZoneVerificationAction; a value of -1 there means no stored location shares the
   * country.
   */
  public static enum TrustedLocation
  {
    CITY(0), STATE(1), COUNTRY(2);
    private int location;

    private TrustedLocation(int type)
    {
      this.location = type;
    }

    public int getType()
    {
      return this.location;
    }
  }
  /**
   * Name of the sign-in tracking cookie; the other methods here read the literal "stk" directly
   * rather than this constant, so renaming the cookie means changing both.
   */
  public static final String SIGNIN_TRACK_COOKIE = "stk";

  /**
   * Cache of rendered sign-in banner templates per service name, filled lazily by
   * getServiceBanners under a lock on the map; an empty list is cached for services without
   * banners, so the lookup is not repeated for them.
   */
  private static Map<String, List<AppResourceProto.App.AppTemplate>> serviceBanners = new HashMap();
  /**
   * Cache of rendered custom banner HTML per org id, filled by getOrgCustomBanners; clearCache
   * replaces both caches.
   */
  private static Map<String, List<String>> orgCustomBanners = new HashMap();

  /**
   * Shared FreeMarker configuration passed to renderTemplate for every banner render.
   */
  private static Configuration config = new Configuration();

  /**
   * Sign-in page parameters that getSigninURLWithParams copies unencoded from the current request
   * when it rebuilds the sign-in URL; servicename, serviceurl and signupurl are handled
   * separately, and the last two are encoded.
   */
  public static final String[] QUERY_PARAMS = { "hide_signup", "portal_name", "hide_fs", "hidegooglesignin", "hideyahoosignin", "hidefbconnect", "hidelinkedin", "hidetwitter", "hideweibo", "hidebaidu", "hidedouban", "hideqq", "hideazure", "hidewechat", "hideapple", "hideadp", "hideintuit", "hideslack", "hidezoho", "hide_idps", "show_idps", "hide_title", "hide_logo", "hiderightpanel", "hide_change", "hide_reg_link", "hide_secure", "darkmode", "QRLogin", "context", "idp", "appname", "IAM_CID", "service_language", "portal_id", "portal_domain", "orgtype" };

  /**
   * Decides the suspicious-login action once per request. An earlier non-ALLOW result stored in
   * the request is reused, and a valid trusted-device cookie skips the device and location lookup.
   * The final action is stored as the suspcs_actn attribute, which setCookieAndReturnTokenPair
   * checks before minting a new trusted cookie. A null userAgent leaves the result at ALLOW.
   */
  public static Action getSuspiciousActivityAction(HttpServletRequest req, User user, String ipAddress, JSONObject userAgent) {
    Action status = getSuspiciousActivityActionFromRequest(req);
    if (status != Action.ALLOW)	{
    	return status;
    }
    if (userAgent != null && !isTrustedCookie(req, user, userAgent)) {
      status = getTrustedDeviceAndLocationAction(req, user, getLocation(ipAddress), userAgent);
    }
    req.setAttribute("suspcs_actn", status);
    return status;
  }
  /**
   * Reads the action cached by getSuspiciousActivityAction; ALLOW when none has been stored yet.
   */
  public static Action getSuspiciousActivityActionFromRequest(HttpServletRequest req) {
    if (IAMUtil.isValid(req.getAttribute("suspcs_actn"))) {
      return (Action)req.getAttribute("suspcs_actn");
    }
    return Action.ALLOW;
  }

  /**
   * Feature gate for suspicious-login tracking; setCookieAndReturnTokenPair manages the
   * trusted-device cookie only when this returns true.
   */
  public static boolean isSuspiciousActivityTrackEnabled(String zaid, String zuid) {
    return Util.isUserAllowedForFeature("suspicious.login.alert.release", "alert.mail.zohocorp.org", zaid, zuid);
  }
  
  public static boolean isAlertMailFeatureEnabled(String zaid, String zuid) {
    return Util.isUserAllowedForFeature("suspicious.login.alert.admin.release", "orgadmin.alert.mail.org", zaid, zuid);
  }

  /**
   * Per-user trusted-device cookie name: the configured prefix (default IAMSATCK), an underscore
   * and the zuid, e.g. IAMSATCK_1234. removeOldSuspiciousCookies finds these cookies by matching
   * the prefix alone.
   */
  public static String getSuspiciousActivityCookieName(User user) {
    return AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK") + "_" + user.getZuid();
  }

  /**
   * Converts the configured confirmation period from days to milliseconds. The 24L forces long
   * arithmetic, so 30 days gives 30 × 86,400,000 = 2,592,000,000 ms, which would not fit in an
   * int.
   */
  public static long getTrustedDeviceValidityTime() {
    return AccountsConfiguration.TRUSTED_DEVICES_CONFIRMATION_PERIOD.toIntValue() * 24L * 60 * 60 * 1000;
  }

  /**
   * Same day-to-millisecond conversion for the trusted cookie validity;
   * setCookieAndReturnTokenPair uses the same setting in seconds for the cookie max age.
   */
  public static long getCookieValidityTime() {
    return AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24L * 60 * 60 * 1000;
  }

  /**
   * Resolves an IP to the location JSON built by parseLocation. An lPriority of -1 uses the
   * default lookup, and any other value requests that lookup priority (the fallback lookup passes
   * 2). Returns null for a blank or unknown IP, for incomplete city, region or country data, and
   * for any lookup exception.
   */
  public static JSONObject getLocation(String remoteIP, int lPriority) {
    try {
      if (!IAMUtil.isValid(remoteIP)) {
        return null;
      }
      IPInfo ipInfo = lPriority == -1 ? IPInfo.getIPInfo(remoteIP) : IPInfo.getIPInfoWithPriority(remoteIP, lPriority);
      if (ipInfo == null) {
        return null;
      }

      return parseLocation(ipInfo);
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception while fetching the location details", e);
    }		return null;
  }

  /**
   * Builds location JSON only when city, region and country are all present, each title-cased. For
   * example, city austin, region texas and country united states give region "Austin, Texas,
   * United States" and region_for_mail "Texas, United States". The distance checks and
   * addTrustedDevice read the key longitute back under this exact spelling.
   */
  public static JSONObject parseLocation(IPInfo ipInfo)
  {
    if (ipInfo != null) {
      String city = WordUtils.capitalizeFully(ipInfo.getCity());
      String region = WordUtils.capitalizeFully(ipInfo.getRegion());
      String country = WordUtils.capitalizeFully(ipInfo.getCountryName());
      if ((IAMUtil.isValid(city)) && (IAMUtil.isValid(region)) && (IAMUtil.isValid(country))) {
        StringBuilder location = new StringBuilder(city).append(", ").append(region).append(", ").append(country);
        StringBuilder mailLocation = new StringBuilder(region).append(", ").append(country);
        JSONObject locationDetails = new JSONObject();
        locationDetails.put("region", location.toString());
        locationDetails.put("region_for_mail", mailLocation.toString());
        locationDetails.put("country", country);
        locationDetails.put("city", city);
        locationDetails.put("longitute", ipInfo.getLongitude());
        locationDetails.put("latitude", ipInfo.getLatitude());
        locationDetails.put("ipAddress", ipInfo.getIPAddress());
        locationDetails.put("proxyDesc", ipInfo.getProxyDesc());
        return locationDetails;
      }
    }
    return null;
  }
  public static JSONObject getLocation(String remoteIP) {
    return getLocation(remoteIP, -1);
  }

  /**
   * Adds appName when the IAM_CID request parameter names an OAuth client of type mobile app or
   * SSO mobile app, so the device recorded for that sign-in carries the app's name.
   */
  public static JSONObject getUserAgentDetails(HttpServletRequest req, String userAgent) {
    JSONObject json = getUserAgentDetails(userAgent);
    String clientID;
    if ((json != null) && (IAMUtil.isValid(clientID = req.getParameter("IAM_CID")))) {
      OAuthResourceProto.OAuthAppGroup.OAuthClient cli = OAuth2Util.getClientFromClientID(clientID);
      if ((cli != null) && ((cli.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType()) || (cli.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()))) {
        json.put("appName", cli.getClientName());
      }
    }
    return json;
  }
  /**
   * Parses a raw User-Agent header. deviceType is desktop exactly when the parsed device name is
   * Other, and mobile otherwise. A blank header gives null.
   */
  public static JSONObject getUserAgentDetails(String userAgent) {
    if (IAMUtil.isValid(userAgent)) {
      UserAgent ua = new UserAgent(userAgent);
      JSONObject json = new JSONObject();
      json.put("browser", ua.getBrowserName());
      json.put("os", ua.getOsName());
      json.put("deviceName", ua.getDeviceName());
      json.put("deviceType", ua.getDeviceName().equals("Other") ? "desktop" : "mobile");
      return json;
    }
    return null;
  }

  /**
   * Forms the device key stored in the user agent DEVICE column as deviceName|os, e.g. iPhone|iOS
   * or Other|Windows; getUserSigninDevices later splits on the bar to pick the display name.
   */
  public static String getDeviceDetails(JSONObject ua) {
    StringBuilder device = new StringBuilder(ua.optString("deviceName"));
    device.append("|").append(ua.optString("os"));
    return device.toString();
  }

  /**
   * True only when the per-user cookie holds a token that TrustedJWEToken.validate accepts for
   * this user and agent. A value containing the zuid between dots is not passed to validate. In
   * that case, as with a failed validation, invalid_satck is set, and setCookieAndReturnTokenPair
   * then removes the cookie.
   */
  private static boolean isTrustedCookie(HttpServletRequest req, User user, JSONObject ua)
  {
    String cookie = IAMUtil.getCookie(req, getSuspiciousActivityCookieName(user));
    if (IAMUtil.isValid(cookie)) {
      if (cookie.contains("." + user.getZuid() + ".")) {
      }
      else if (TrustedJWEToken.validate(cookie, user, ua)) {
        return true;
      }
      req.setAttribute("invalid_satck", Boolean.valueOf(true));
    }
    return false;
  }
  /**
   * Non-mail path: the device and location check with the same fallback lookup that mail fetch
   * uses.
   */
  private static Action getTrustedDeviceAndLocationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua) {
	  return getTrustedDeviceActionWithAlternativeLookUps(req, user, locationDetails, ua, false);
  }
  /**
   * When the first pass says VERIFY and the fallback setting (default true) is on, the IP is
   * resolved again with lookup priority 2. The check reruns only if that source yields a different
   * region, compared case-insensitively, and the second result replaces the first. VERIFY can only
   * come back with a non-null location, so ipAddress is available here.
   */
  private static Action getTrustedDeviceActionWithAlternativeLookUps(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua, boolean isMailFetchReq) {
	    Action action = getTrustedDeviceAction(req, user, locationDetails, ua, isMailFetchReq);
	    if(action == Action.VERIFY && "true".equals(AccountsConfiguration.getConfiguration("suspicious.location.alternative.fetch", "true"))) {
	    	String region = locationDetails.optString("region");
	    	locationDetails = getLocation(locationDetails.getString("ipAddress"), 2);
	    	if(locationDetails != null && !region.equalsIgnoreCase(locationDetails.optString("region"))) {
	    		action = getTrustedDeviceAction(req, user, locationDetails, ua, isMailFetchReq);    		
	      }
	    }
	    return action;
  }
  /**
   * Core check against stored data. For mail fetch, a stored mail-fetch location is accepted
   * first. A stored sign-in location with exactly this region string is required; without one the
   * decision moves to getTrustedZoneVerificationAction. With the location known, an agent with the
   * same device and browser is refreshed by a queued PUT, and the same device with another browser
   * gets a new id queued as a POST. No agent with that device gives ALERT. A null location or a
   * ResourceException yields ALLOW.
   */
  private static Action getTrustedDeviceAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua, boolean isMailFetchReq) {
    if (locationDetails != null) {
      try {
        String location = locationDetails.optString("region");
        if(isMailFetchReq && isMailClientTrustedLocation(user.getZaid(), user.getZuid(), locationDetails)) {
        	return Action.ALLOW;
        }
        AccountsProto.Account.User.UserSigninLocation userLocation = (AccountsProto.Account.User.UserSigninLocation)Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid(), location).GET();
        
        if (userLocation == null) {
          return getTrustedZoneVerificationAction(req, user, locationDetails, ua, isMailFetchReq);
        }
        // For mail fetch a known sign-in region is enough; it is copied into the mail-fetch
        // locations, so the next fetch from there matches in isMailClientTrustedLocation.
        if(isMailFetchReq) {
        	addTrustedMailClientDevice(user.getZaid(), user.getZuid(), locationDetails);
          return Action.ALLOW;
        }
        String device = getDeviceDetails(ua);
        Accounts.UserSigninUserAgentURI uuri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device).and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, ua.optString("browser"))).build();
        

        AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)uuri.GET();
        if (userAgent != null) {
          // The id is kept in the request for setCookieAndReturnTokenPair, which embeds it in the
          // trusted-device cookie.
          req.setAttribute("useragent_id", Long.valueOf(userAgent.getUserAgentId()));
          
          UserSigninDeviceUpdater.enqueue(user, location, device, (String)ua.optString("browser"), Transferer.Method.PUT);
        }
        else {
          userAgent = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device)).build().GET();
          if (userAgent == null) {
            // The ALERT is audited here; getSuspiciousActivityAction stores it, so no trusted
            // cookie is minted for this sign-in.
            AuditSubscriber.pushSuspiciousLoginAudit(Action.ALERT.name(), req, user, null);
            return Action.ALERT;
          }
          
          // The id is generated here, before the queued POST writes the row, so the cookie minted
          // later in this same request can carry it.
          long userAgentId = UniqueIDGenerator.getNextDefaultLongID();
          req.setAttribute("useragent_id", Long.valueOf(userAgentId));
          UserSigninDeviceUpdater.enqueue(user, location, userAgentId, device, (String)ua.optString("browser"), Transferer.Method.POST);
        }
      }
      catch (ResourceException e) {
        LOGGER.log(Level.WARNING, "Exception while fetching the user location to detect suspicious activity", e);
      }
    }
    return Action.ALLOW;
  }

  /**
   * Looks for a stored location near the current one. Unless this is mail fetch, only locations
   * holding an agent with the same device key are fetched. A stored location in the same country
   * within the configured distance (default 150 miles) returns ALLOW. Otherwise trusted.location
   * records how close the best match came, and the result is VERIFY, audited except for mail
   * fetch. A ResourceException yields ALLOW.
   */
  private static Action getTrustedZoneVerificationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua, boolean isMailFetchReq) {
    try {
      Accounts.UserSigninLocationURI uri = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid());
      if(!isMailFetchReq)
    	uri = (Accounts.UserSigninLocationURI)uri.addSubResource(Accounts.RESOURCE.USERSIGNINUSERAGENT.table()).getQueryString().setCriteria(	
    	          new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, getDeviceDetails(ua))	
    	        	).build();
      
      AccountsProto.Account.User.UserSigninLocation[] userLocations = (AccountsProto.Account.User.UserSigninLocation[])uri.GETS();
      if (userLocations != null) {
        String region = locationDetails.optString("region");
        // Index 1 is the state part of "city, state, country", the three-part form built by
        // parseLocation.
        String[] currentSigninLocation = region.split(", ");
        
    int trustedRegion = -1;
        for (AccountsProto.Account.User.UserSigninLocation userLocation : userLocations)
        {if (userLocation.getUserSigninUserAgentCount() > 0)
          {String[] location = userLocation.getLocation().split(", ");
            if ((location.length == 3) && (locationDetails.optString("country").equals(location[2]))) {
              // Once STATE has been recorded it is kept; otherwise any same-country match sets the
              // value to COUNTRY (2).
              trustedRegion = trustedRegion == TrustedLocation.STATE.getType() ? trustedRegion : TrustedLocation.COUNTRY.getType();
              
              long dis = distanceBetweenTwoLocations(locationDetails.optString("latitude"), locationDetails.optString("longitute"), userLocation.getLatitude(), userLocation.getLongitude());
              // A missing coordinate (-1) counts as too far. Example: current Austin, Texas and
              // stored Dallas, Texas are about 180 miles apart, which exceeds 150; the states
              // match, so trusted.location becomes STATE (1) and the result is VERIFY.
              if ((dis == -1L) || (dis > IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles", "150")))) {
             if (currentSigninLocation[1].equalsIgnoreCase(location[1])) {
                  trustedRegion = TrustedLocation.STATE.getType();
                }
              }
              else {
                return Action.ALLOW;
              }
            }
          } }
        // -1 means no same-country location, 2 means the same country, and 1 means the same state.
        req.setAttribute("trusted.location", Integer.valueOf(trustedRegion));
      }
      if(!isMailFetchReq)
    	AuditSubscriber.pushSuspiciousLoginAudit(Action.VERIFY.name(), req, user, null);
      return Action.VERIFY;
    }
    catch (ResourceException e) {
      LOGGER.log(Level.WARNING, "Exception while fetching the user location to detect suspicious activity based on longitude and lattitude", e);
    }
    return Action.ALLOW;
  }

  // Great-circle (haversine) distance in miles, or -1 if any coordinate is missing
  public static long distanceBetweenTwoLocations(String latitude1, String longitude1, String latitude2, String longitude2)
  {
    // Any blank coordinate returns -1, which each caller here treats as not close.
    if ((!IAMUtil.isValid(latitude1)) || (!IAMUtil.isValid(longitude1)) || (!IAMUtil.isValid(latitude2)) || (!IAMUtil.isValid(longitude2)))
    {
      return -1L;
    }

    // Converts degrees to radians and applies the haversine formula; the result is c × Rm,
    // rounded. Example: latitudes 0 and 1 at equal longitude give a = sin²(0.008727) ≈ 7.615e-5
    // and c ≈ 0.017453; 0.017453 × 3961 ≈ 69.1, returned as 69.
    int Rm = 3961;
    // Non-numeric coordinate text makes Float.valueOf throw NumberFormatException to the caller.
    double lat1 = Float.valueOf(latitude1).floatValue() * 3.141592653589793D / 180.0D;
    double lon1 = Float.valueOf(longitude1).floatValue() * 3.141592653589793D / 180.0D;
    double lat2 = Float.valueOf(latitude2).floatValue() * 3.141592653589793D / 180.0D;
    double lon2 = Float.valueOf(longitude2).floatValue() * 3.141592653589793D / 180.0D;

    double a = Math.pow(Math.sin((lat2 - lat1) / 2.0D), 2.0D) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2.0D), 2.0D);

    double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
    double dm = c * Rm;

    return Math.round(dm);
  }

  /**
   * Returns false when a pending, unvalidated and unexpired add-trusted-device digest for the zuid
   * already covers this sign-in. It covers it when it has the same raw user agent string and
   * either identical location JSON or the same country within the configured distance. Every other
   * case, including no digests, returns true. The digest args must hold JSON under the location
   * key, or the JSONObject constructor throws to the caller.
   */
  public static boolean isAlertNeeded(String zuid, JSONObject locationDetails, String userAgent)
    throws Exception
  {
    Criteria c = new Criteria(Accounts.RESOURCE.DIGEST.ZID, zuid).and(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ADD_TRUSTED_DEVICES.dbValue()).and(Accounts.RESOURCE.DIGEST.IS_VALIDATED, Integer.valueOf(0)).and(Accounts.RESOURCE.DIGEST.EXPIRY_TIME, Criteria.Comparator.GREATER_THAN, Long.valueOf(System.currentTimeMillis()));
    AccountsProto.Account.Digest[] digestObjs = (AccountsProto.Account.Digest[])Accounts.getDigestURI("system").getQueryString().setCriteria(c).build().GETS();

    if ((digestObjs != null) && (digestObjs.length > 0)) {
      for (AccountsProto.Account.Digest digestObj : digestObjs) {
        JSONObject userDetails = new JSONObject(digestObj.getArgsData());
        JSONObject location = new JSONObject(userDetails.optString(AccountsConstants.DigestParams.LOCATION.dbValue()));
        String ua = userDetails.optString(AccountsConstants.DigestParams.USER_AGENT.dbValue());

        if ((IAMUtil.isValid(ua)) && (ua.equals(userAgent)) && (location != null)) {
          if (location.toString().equals(locationDetails.toString())) {
            return false;
          }

          if (location.optString("country").equals(locationDetails.optString("country"))) {
            long dis = distanceBetweenTwoLocations(locationDetails.optString("latitude"), locationDetails.optString("longitute"), location.optString("latitude"), location.optString("longitute"));

            if ((dis == -1L) || (dis > IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles", "150")))) {
              continue;
            }

            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Removes every stored device except the current session's one. It finds the current API
   * ticket's token pair session and derives that session's device key, browser and region the same
   * way getUserAgentDetails and parseLocation do. It then fetches that agent record, deletes every
   * other agent, then every other location, and calls deleteTokenPairADTToken with the current
   * session's token. Returns false when there is no current ticket, session or resolvable region,
   * or when the agent delete reports failure.
   */
  public static boolean deleteAllDevicesAndSessions(User user) throws Exception {
    boolean status = false;
    String currentTicket = IAMUtil.getCurrentTicket();
    if (IAMUtil.isValid(currentTicket)) {
      Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, Integer.valueOf(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN, currentTicket);

      AccountsProto.Account.User.UserAllDomainsToken currentSession = (AccountsProto.Account.User.UserAllDomainsToken)Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), c).build().GET();

      if (currentSession != null) {
        JSONObject currentSessionUserAgent = getUserAgentDetails(currentSession.getUserAgent());
        String sessionDevice = currentSessionUserAgent.optString("deviceName") + "|" + currentSessionUserAgent.optString("os");
        IPInfo sessionLoc = new IPInfo(new JSONObject(currentSession.getIpAuditInfo()));
        JSONObject location = parseLocation(sessionLoc);
        String sessionLocation = location != null ? location.optString("region") : null;
        if (sessionLocation != null) {
          Criteria cri = new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, Criteria.Comparator.EQUALS, currentSessionUserAgent.optString("browser"));

          cri = cri.and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, Criteria.Comparator.EQUALS, sessionDevice));

          AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), sessionLocation).getQueryString().setCriteria(cri).build().GET();
          status = RestProtoUtil.DELETE(Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID, Criteria.Comparator.NOT_EQUALS, Long.valueOf(userAgent.getUserAgentId()))).build());
          if (status) {
            RestProtoUtil.DELETE(Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINLOCATION.LOCATION, Criteria.Comparator.NOT_EQUALS, userAgent.getParent().getLocation())).build());
            com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, currentSession.getToken(), null, IAMUtil.getCurrentRequest().getRemoteAddr());
          }
        }
      }
    }
    return status;
  }

	/**
	 * Deletes the given user agent ids, then revokes sessions that match a deleted agent. Each
	 * session with IP audit info is keyed as device|os-browser-region in lower case, e.g.
	 * iphone|ios-safari-austin, texas, united states. That equals the key built from a deleted
	 * agent's device, browser and parent location. Sessions sharing a key keep only the last token
	 * in the map. Returns true once agents were deleted, even when no session matched.
	 */
	public static boolean deleteDevicesAndSessions(User user, String[] userAgentIDs) throws Exception {
		URI uri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
		uri = uri.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID, Criteria.Comparator.IN, userAgentIDs))
				.build();
		if (RestProtoUtil.DELETE(uri)) {
			List<Message> deletedList = uri.getDeletedMessages();
			if ((deletedList != null) && (deletedList.size() > 0)) {
				AccountsProto.Account.User.UserAllDomainsToken[] sessions = (AccountsProto.Account.User.UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).GETS();
				if (sessions != null) {
					Map<String, String> sessionData = new HashMap();
					for (AccountsProto.Account.User.UserAllDomainsToken session : sessions) {
						if (session.getIpAuditInfo() != null) {
							JSONObject uagent = getUserAgentDetails(session.getUserAgent());
							String userAgentData = uagent.optString("deviceName") + "|" + uagent.optString("os");
							userAgentData = userAgentData + "-" + uagent.optString("browser");
							IPInfo sessionLoc = new IPInfo(new JSONObject(session.getIpAuditInfo()));
							JSONObject location = parseLocation(sessionLoc);
							String sessionLocation = location != null ? location.optString("region") : null;
							userAgentData = userAgentData + "-" + sessionLocation;
							sessionData.put(userAgentData.toLowerCase(), session.getToken());
						}
					}
					List<String> toBeDeletedtokens = new ArrayList();
					Iterator<Message> userAgents = deletedList.iterator();
					while (userAgents.hasNext()) {
						AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent ua = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent) userAgents.next();
						if (ua != null) {
							String locationInfo = (ua.getDevice() + "-" + ua.getBrowser() + "-" + ua.getParent().getLocation()).toLowerCase();
							if (sessionData.containsKey(locationInfo)) {
								toBeDeletedtokens.add((String) sessionData.get(locationInfo));
							}
						}
					}
					if (toBeDeletedtokens.size() > 0) {
						com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, null, toBeDeletedtokens,	IAMUtil.getCurrentRequest().getRemoteAddr());
					}
				}
				return true;
			}
		}
		return false;
	}
  /**
   * Groups the user's agents by display device: the part before the bar, or the OS part when that
   * is Other. So Other|Windows groups under Windows and iPhone|iOS under iPhone. The LinkedHashMap
   * keeps keys in the order first seen under the query's last-accessed ordering. Agents with a
   * blank device are skipped, and a ResourceException or no rows returns null.
   */
  public static LinkedHashMap<String, List<UserSigninDevice>> getUserSigninDevices(User user) {
    LinkedHashMap<String, List<UserSigninDevice>> devices = new LinkedHashMap();
    List userSigninDevices = null;
    try {
      AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] uas = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setOrderBy(Accounts.RESOURCE.USERSIGNINUSERAGENT.LAST_ACCESSED_TIME.column(), false).build().GETS();

      if (uas == null) {
       return null;
      }
      for (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent ua : uas) {
        userSigninDevices = new ArrayList();
        String device = ua.getDevice();
        if (IAMUtil.isValid(device)) {
          String[] deviceWithOs = device.split(Pattern.quote("|"));
          device = "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
          if (devices.containsKey(device)) {
            userSigninDevices = (List)devices.get(device);
          }
          UserSigninDevice ud = new UserSigninDevice(ua.getUserAgentId(), device, ua.getBrowser(), device, ua.getParent().getLocation(), ua.getLastAccessedTime());

          userSigninDevices.add(ud);
          devices.put(device, userSigninDevices);
        }
      }
      return devices;
    } catch (ResourceException e) {
      LOGGER.log(Level.SEVERE, "Exception while fetching the user signin devices with location details", e);
    }		return null;
  }

	/**
	 * Same grouping as getUserSigninDevices with one more level: display device, then browser,
	 * then the list of locations in query order.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, List<UserSigninDevice>>> getDevicelogins(User user) {
		LinkedHashMap<String, LinkedHashMap<String, List<UserSigninDevice>>> devices = new LinkedHashMap();
		try {
			AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] uas = (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) Accounts
					.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").getQueryString()
					.setOrderBy(Accounts.RESOURCE.USERSIGNINUSERAGENT.LAST_ACCESSED_TIME.column(), false).build()
					.GETS();

			if (uas == null) {
				return null;
			}
			for (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent ua : uas) {
				LinkedHashMap<String, List<UserSigninDevice>> browserDetails = new LinkedHashMap();
				List<UserSigninDevice> locationDetails = new ArrayList();
				String device = ua.getDevice();
				if (IAMUtil.isValid(device)) {
					String[] deviceWithOs = device.split(Pattern.quote("|"));
					device = "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
					String browser = ua.getBrowser();
					if (devices.containsKey(device)) {
						browserDetails = (LinkedHashMap) devices.get(device);
						if (browserDetails.containsKey(browser)) {
							locationDetails = (List) browserDetails.get(browser);
						}
					} else {
						devices.put(device, browserDetails);
					}
					UserSigninDevice ud = new UserSigninDevice(ua.getUserAgentId(), device, ua.getBrowser(), device,
							ua.getParent().getLocation(), ua.getLastAccessedTime());

					locationDetails.add(ud);
					browserDetails.put(browser, locationDetails);
				}
			}
			return devices;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching the user signin devices with location details", e);
		}
		return null;
	}

  /**
   * Records a device as trusted for the location's region. With no location row, it posts the
   * location with this agent nested and returns the new id. With the location present but no
   * matching agent, it posts the agent alone. When a matching agent exists, it returns -1 and
   * writes nothing. The stored DEVICE value is the deviceName|os key from getDeviceDetails.
   */
  public static long addTrustedDevice(String zaid, String zuid, JSONObject location, JSONObject ua, String userAgent)
    throws ResourceException
  {
    AccountsProto.Account.User.UserSigninLocation signinLocation = (AccountsProto.Account.User.UserSigninLocation)Accounts.getUserSigninLocationURI(zaid, zuid, location.optString("region")).GET();

    if (signinLocation == null) {
      long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
      AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice(getDeviceDetails(ua)).setBrowser(ua.optString("browser")).setUserAgentId(userAgentID).setUserAgent(userAgent).build();

      Accounts.getUserSigninLocationURI(zaid, zuid).POST(AccountsProto.Account.User.UserSigninLocation.newBuilder().setLocation(location.optString("region")).setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).addUserSigninUserAgent(signinUA).build());
      return userAgentID;
    }

    Accounts.UserSigninUserAgentURI auri = Accounts.getUserSigninUserAgentURI(zaid, zuid, location.optString("region")).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, ua.optString("deviceName")).and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, ua.optString("browser")))).build();

    if (auri.GET() == null) {
      long userAgentID = UniqueIDGenerator.getNextDefaultLongID();
      AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice(getDeviceDetails(ua)).setBrowser(ua.optString("browser")).setUserAgentId(userAgentID).setUserAgent(userAgent).build();

      Accounts.getUserSigninUserAgentURI(zaid, zuid, location.optString("region")).POST(signinUA);
      return userAgentID;
    }
    return -1L;
  }
  
  /**
   * Alerts on mail-client access from a new place. It needs the mail-fetch feature gate and the
   * user's mc_alert_enabled setting, and the location check runs in mail mode with no request or
   * agent. Any non-ALLOW result records the location first. The alert goes out only when that
   * insert returned an id, so a repeat from the same place matches in isMailClientTrustedLocation.
   * An IP with no full location gives ALLOW, so no alert. All exceptions are logged.
   */
  public static void sendAlertMailForMailFetch(String emailID, User user, String ipAddress, String userAgent, String serviceName, boolean isAppPwdValidation) {
	    try {
			if(Util.isUserAllowedForFeature("enable.mailfetch.suspicious.alert", "alert.mailfetch.org.pattern", user.getZaid(), user.getZuid())) {
				if (Util.isAlertMailEnabled(user, "mc_alert_enabled").getBoolean("alert_enabled")) {
					JSONObject mailFetchLoc = getLocation(ipAddress);
					if(getTrustedDeviceActionWithAlternativeLookUps(null, user, mailFetchLoc, null, true) != Action.ALLOW) {
						String locID = addTrustedMailClientDevice(user.getZaid(), user.getZuid(), mailFetchLoc);
						if(IAMUtil.isValid(locID)) {
							AuditSubscriber.pushSuspiciousMailFetchAudit(Action.ALERT.name(), user, ipAddress, userAgent);
							Map<String, String> data = new HashMap<String, String>();
							data.put("EMAIL_ID", emailID);
							data.put("IP_ADDRESS", ipAddress);
							data.put("DEVICE", userAgent);
							data.put("TIME", String.valueOf(System.currentTimeMillis()));
							data.put("LOCATION_ID", locID);
							data.put("LOCATION", mailFetchLoc.optString("region_for_mail"));
							data.put("IS_APP_PWD", String.valueOf(isAppPwdValidation));
							String protocol = "";
							boolean isMailClientApp = false;
							// PROTOCOL carries the user agent in parentheses only for services in
							// the authenticate-API configuration list, which also sets
							// IS_MAIL_CLIENT to true.
							if(AccountsConfiguration.AUTHENTICATE_API_SERVICES_LIST.checkCommaSpearatedList(serviceName, false)) {
								protocol = "(" + userAgent + ")";
								isMailClientApp = true;
							}
							data.put("PROTOCOL", protocol);
							data.put("IS_MAIL_CLIENT", String.valueOf(isMailClientApp));
							data.put("CATEGORY", SendMail.MailType.SUSPICIOUS_LOGIN_ALERT.name());
							data.put("PUSHMSG", I18NUtil.getMessage("IAM.PUSH.SUSPICIOUS.LOGIN.ALERT"));
							data.put("CONSUMER_PRIVACY", mailFetchLoc.optString("proxyDesc"));
							SendAlert.sendAlert(SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT, user, data, AccountsInternalConst.Services.Zoho);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending alert mail for Mail fetch, ZUID : {0}, Exception : {1}", new Object[] {user.getZuid(), e});
		}
	  }
  
  /**
   * Trusted when a mail-fetch location with the same region string exists, or when any stored one
   * with a three-part region shares the country and lies within the configured distance. Unlike
   * getTrustedZoneVerificationAction, a missing coordinate never counts as a match here.
   */
  public static boolean isMailClientTrustedLocation(String zaid, String zuid, JSONObject location) throws ResourceException {
	  AccountsProto.Account.User.UserMailFetchLocation mailFetchLoc = (AccountsProto.Account.User.UserMailFetchLocation)Accounts.getUserMailFetchLocationURI(zaid, zuid).getQueryString().
	  setCriteria(new Criteria(Accounts.RESOURCE.USERMAILFETCHLOCATION.LOCATION, location.optString("region"))).build().GET();
	  if(mailFetchLoc != null) {
		  return true;
	  }
	  else {
		  AccountsProto.Account.User.UserMailFetchLocation[] userLocations = (AccountsProto.Account.User.UserMailFetchLocation[])Accounts.getUserMailFetchLocationURI(zaid, zuid).GETS();
		  if(userLocations != null) {
			  for(AccountsProto.Account.User.UserMailFetchLocation userLoc : userLocations) {
				  String[] region = userLoc.getLocation().split(", ");
				  if (region.length == 3 && location.optString("country").equals(region[2])) {
			          long dis = distanceBetweenTwoLocations(location.optString("latitude"), location.optString("longitute"), userLoc.getLatitude(), userLoc.getLongitude());
			          if ((dis != -1L) && (dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles", "150")))) {
				        return true;
			          }
				  }
			  }
		  }
	  }
	  return false;
  }

  /**
   * Posts a new mail-fetch location with a freshly generated id and returns the resource instance
   * string from the POST, which sendAlertMailForMailFetch sends as LOCATION_ID.
   */
  public static String addTrustedMailClientDevice(String zaid, String zuid, JSONObject location) throws ResourceException {
	  return Accounts.getUserMailFetchLocationURI(zaid,	zuid).POST(AccountsProto.Account.User.UserMailFetchLocation.newBuilder()
	        .setLocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocation(location.optString("region"))
			.setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).build()).getResourceInstance();
  }
  
  /**
   * Lists mail-fetch locations as UserSigninDevice entries carrying only id, location and created
   * time; returns null when none are stored or the query fails.
   */
  public static List<UserSigninDevice> getUserMailFetchDevices(User user) {
	    List<UserSigninDevice> userSigninDevices = null;
	    try {
	    	AccountsProto.Account.User.UserMailFetchLocation[] mailFetchLocations = (AccountsProto.Account.User.UserMailFetchLocation[])Accounts.getUserMailFetchLocationURI(user.getZaid(),
			        user.getZuid()).getQueryString()
			        .setOrderBy(Accounts.RESOURCE.USERMAILFETCHLOCATION.CREATED_TIME.column(), false).build().GETS();

			  if (mailFetchLocations == null) {
			    return null;
			  }
			  userSigninDevices = new ArrayList<UserSigninDevice>();
			  for (AccountsProto.Account.User.UserMailFetchLocation mailFetchLoc : mailFetchLocations) {
			    UserSigninDevice ud = new UserSigninDevice(mailFetchLoc.getLocationId(), null, null, null, mailFetchLoc.getLocation(), mailFetchLoc.getCreatedTime());
			    userSigninDevices.add(ud);
			  }
	    } catch (ResourceException e) {
	      LOGGER.log(Level.SEVERE, "Exception while fetching the user mail fetch location details", e);
	    }
	    return userSigninDevices;
	  }
  
  /**
   * Deletes by the location id set with setLocationId in addTrustedMailClientDevice.
   */
  public static boolean deleteMailFetchDevice(User user, long locationID) throws Exception {
	  return Accounts.getUserMailFetchLocationURI(user.getZaid(), user.getZuid(), Long.valueOf(locationID)).DELETE();
  }

  /**
   * Web-login shortcut: it always allows captcha escalation and audits the failure as a web login,
   * with no message parameters.
   */
  public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, IAMStatusCode.StatusCode statusCode, String i18nKey, boolean isClientPortal)
    throws ICRESTException
  {
	  incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, true, isClientPortal, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, new Object[0]);
  }

  /**
   * Same as the full form, using the web-login failure type.
   */
  public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, IAMStatusCode.StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, Object... i18nParams)
    throws ICRESTException
  {
	  incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, throwCaptchaError, isClientPortal, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, i18nParams);
  }
  
/**
 * Always throws. Unless the code is DEVICE_PUSH_PENDING, it audits the failure. If the request is
 * not already under a security HIP and the type is not relogin, it also increments the new-sign-in
 * brute-force counter keyed by login id, IP and zuid. A captcha action with throwCaptchaError set
 * turns the code into HIP_REQUIRED. Under HIP a captcha digest is generated: INVALID_HIP adds it
 * to the error, while HIP_REQUIRED throws a separate captcha-required error instead. A null
 * i18nKey leaves out localized_message.
 */
public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, IAMStatusCode.StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType type, Object... i18nParams)
    throws ICRESTException
  {
    boolean isUnderHip = false;
    if (statusCode != IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING)
    {
      try
      {
        AuditProxy.getAuditAPI().doWebSignInFailedAudit(loginID, zuid, zaid, request.getRemoteAddr(), request.getParameter("servicename"), request.getHeader("Referer"), request.getHeader("User-Agent"), System.currentTimeMillis(), statusCode.getAuditCode(), IAMUtil.getCookie(request, "stk"), type.getValue(), isClientPortal);
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, "Exception in Auditing", e);
      }
      isUnderHip = DosControllerUtil.isUnderSecurityHIP(request, true);
      if ((!isUnderHip) && (type != AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_RELOGIN)) {
    	  String[] bruteForceParams = { loginID, request.getRemoteAddr(), zuid };
          JSONObject actionJson = BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), bruteForceParams);

          if ((actionJson != null) && (throwCaptchaError)) {
        	  BruteForceController.Action action = (BruteForceController.Action) actionJson.opt("action");
        	  if (action == BruteForceController.Action.captcha) {
        		  isUnderHip = true;
        		  IAMStatusCode.StatusCode code = statusCode;
        		  statusCode = IAMStatusCode.StatusCode.HIP_REQUIRED;
        	  }
          	}
      }
    }
    ICRESTException e = new ICRESTException(icrestError).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage());

    if (isUnderHip) {
      String digest = null;
      try {
        digest = Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.signin.getLevel());
      } catch (IAMException ex) {
        LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", ex);
      }
      // Codes other than INVALID_HIP and HIP_REQUIRED get no digest, even under HIP.
      if (statusCode == IAMStatusCode.StatusCode.INVALID_HIP)
        e.addCustomData("cdigest", digest);
      else if (statusCode == IAMStatusCode.StatusCode.HIP_REQUIRED) {
        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED")).addCustomData("cdigest", digest);
      }
    }
    if (IAMUtil.isValid(i18nKey)) {
      e.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), i18nKey, i18nParams));
    }
    throw e;
  }

  /**
   * Completes a re-authentication. With an SSO kit reauth URL, it appends
   * status=success&usecase=reauth after & when the URL already has a ?, and after ? otherwise.
   * Otherwise, unless configuration disables reauth cookies, a service URL outside the server's
   * cookie domain gets a domain-specific temporary token in a reauth authorize URL (code
   * REAUTH_SUCCESS_OAUTHORIZE). A service URL sharing the cookie domain gets a Secure, HttpOnly
   * reauth cookie instead.
   */
  private static JSONObject handleReAuthSessionGeneration(User user, SignInParams params, HttpServletRequest request,
    IAMResponse iamResponse)
    throws IAMException, JSONException
  {
	String actionId = request.getParameter("actionid");
	String serviceName = request.getParameter("servicename");
	Util.updateUserLastReauthTime(actionId, serviceName);
    String serviceUrl = params.getServiceUrl();
    String appUrl = com.zoho.accounts.internal.util.Util.getCurrentSSOKitReauthRedirectUrl();
    IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.REAUTH_SUCCESS;
    if (appUrl == null) {
      if (!((Boolean)AccountsConfiguration.getConfigurationTyped("disable.reauth.cookie", Boolean.valueOf(false))).booleanValue())
      {
        serviceUrl = com.zoho.accounts.internal.util.Util.getAppURL(params.getServiceName(), params.getServiceUrl());

        String cookiedomain = Util.getMatchedDomainForURLs(request.getServerName(), serviceUrl);

        if (cookiedomain == null) {
          String token = CSPersistenceAPIImpl.generateDomainSpecificTempToken(request, user, null, true, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauthtemp.dbValue(), serviceUrl);

          serviceUrl = com.zoho.accounts.internal.util.Util.getReAuthAuthorizeUrl(serviceUrl, token);
          code = IAMStatusCode.StatusCode.REAUTH_SUCCESS_OAUTHORIZE;
        } else {
          String token = CSPersistenceAPIImpl.generateTempToken(request, user, null, false, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauth.dbValue());

          IAMCookie reauthCook = new IAMCookie(AccountsConfiguration.REAUTH_COOKIE_NAME.getValue().toString(), token);

          reauthCook.setDomain(IAMProxy.getIAMCookieDomain());
          reauthCook.setMaxAge(AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue());

          reauthCook.setSecure(true);
          reauthCook.setHttpOnly(true);
          reauthCook.setCurrentBrowserTime(params.getBrowserTime());
          reauthCook.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
          iamResponse.setCookie(reauthCook);
        }
        // A blank service URL falls back to the server URL; either way the result is checked again
        // with no service name.
        if (IAMUtil.isValid(serviceUrl)) {
          serviceUrl = Util.getRedirectURLWithTrustedDomainCheck(user.getZUID(), request, serviceName, serviceUrl);
        }
        else {
          serviceUrl = Util.getServerUrl(request);
        }
        serviceUrl = Util.getRedirectURLWithTrustedDomainCheck(user.getZUID(), request, null, serviceUrl);
      }
    }
    else {
      serviceUrl = appUrl + (appUrl.contains("?") ? "&" : "?") + "status=success&usecase=reauth";
    }
    JSONObject json = new JSONObject();
    json.put("redirect_uri", serviceUrl);

    if (iamResponse.getRestUri() != null)
    {
      iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
    }
    return json;
  }

  /**
   * Builds the post-sign-in redirect and status code. For a new session it sets the token pair and
   * _z_identity cookies, may redirect to a post announcement carrying the service parameters, and
   * updates the IP's sign-in throttle. The service domain is then verified and a code chosen:
   * trusted domains needing temp auth get an oauthorize URL, and session-trusted domains get one
   * with a ticket only on callback. Other domains are blocked or sent to authorize.
   */
  public static JSONObject handleTokenPairSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse, boolean isNewSession) throws ResourceException
  {
    if (params == null) {
      params = new SignInParams();
    }
    // A null params is replaced, and a blank service name defaults to the accounts server service;
    // the service URL is resolved and transformed by DCLUtil for the present location before any
    // domain check.
    String servicename = IAMUtil.isValid(params.getServiceName()) ? params.getServiceName() : "AaaServer";
    String serviceurl = com.zoho.accounts.internal.util.Util.getAppURL(servicename, params.getServiceUrl());
    serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
    String redirecturl = serviceurl;
    IAMStatusCode.StatusCode code = null;
    DataHandler dataHandler = DataHandler.getInstance();

    if (isNewSession) {
      String domain = dataHandler.getCookieDomain(request);
      // The session lifetime comes from the org auth policy when the caller left it negative; the
      // same value later sets the max age of the identity cookie.
      int rememberInSec = getSessionValidityFromAuthPolicy(user, params.getRememberInSec());
      params.setRememberInSec(rememberInSec);

      params.setIsSecureOnly(IAMUtil.isSecure(user != null ? user.getZOID() : -1L, request.getRequestURL().toString()));
      String wmsCookieName = IAMUtil.getWMSCookieName(ClientPortalUtil.getCurrentZAID());
      iamResponse.removeCookie(request.getServerName(), wmsCookieName);

      setCookieAndReturnTokenPair(request, iamResponse, user, domain, params);

      LOGGER.log(Level.INFO, "New SignIn success zuid {0}", user.getZuid());

      IAMCookie loginIdenCookie = new IAMCookie("_z_identity", "true");
      loginIdenCookie.setMaxAge(params.getRememberInSec());
      loginIdenCookie.setSecure(params.getIsSecureOnly());
      loginIdenCookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
      loginIdenCookie.setCurrentBrowserTime(params.getBrowserTime());
      iamResponse.setCookie(loginIdenCookie);

      if (!params.isSignupRequest())
      {
        int orgType;
        boolean hasIAMCid = false;

        if (hasIAMCid = IAMUtil.isValid(params.getIAM_CID())) {
          request.setAttribute("IAM_CID", params.getIAM_CID());
        }
        String ret = Announcement.runPostAnnouncement(request, null, user);
        if (Util.isValid(ret)) {
          redirecturl = ret;
          redirecturl = IAMUtil.appendParam(redirecturl, "servicename", servicename);
          redirecturl = IAMUtil.appendParam(redirecturl, "serviceurl", Util.encode(serviceurl));
          redirecturl = hasIAMCid ? IAMUtil.appendParam(redirecturl, "IAM_CID", Util.encode(params.getIAM_CID())) : redirecturl;

          // orgtype is appended only when it is not -1.
          redirecturl = (orgType = params.getOrgType()) != -1 ? IAMUtil.appendParam(redirecturl, "orgtype", String.valueOf(orgType)) : redirecturl;
          code = IAMStatusCode.StatusCode.POST_ANNOUCEMENT_REDIRECTION;
        }

        // Updates the new-sign-in throttle with only the IP, in the fourth slot; the other slots
        // are null.
        String[] parameters = { null, null, null, request.getRemoteAddr() };
        BruteForceController.updateThrottle(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), parameters, false);
      }

    }

    String serviceDomain = IAMUtil.getDomain(serviceurl);
    // A non-null code here clears the redirect and skips the trusted-domain branches below.
    IAMStatusCode.StatusCode statusCode = verifyCustomDomainAndPrintLogs(dataHandler, servicename, serviceDomain);
    if (statusCode != null) {
    	redirecturl = null;
        code = statusCode;
    }
    if (code == null) {
      // X_USER_RAW_ADT is the raw token pair value placed in the request, e.g. by
      // getRedirectUrlForExistSession; it keys the BDT lookup and the temporary ticket.
      String rawAdt = (String)request.getAttribute("X_USER_RAW_ADT");
      if (dataHandler.isTrustedDomain(request, user, servicename, serviceurl)) {
        if (dataHandler.isServiceTempAuthNeeded(request, serviceurl))
        {
          redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"));
          if ((params.getIsOauthorizeCallBack()) || 
            (!com.zoho.accounts.internal.Authenticator.isBDTExitsInDB(user.getZaid(), user.getZuid(), serviceDomain, rawAdt, servicename)))
          {
            String tokenPairTmpTicket = com.zoho.accounts.internal.Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(), rawAdt, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY, serviceurl);

            // The ticket parameter name is configurable (default ticket), so the receiving service
            // must read the same name.
            redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
          }

          if (dataHandler.isClientPortal()) {
            redirecturl = IAMUtil.appendParam(redirecturl, "portal", user.getZaid());
          }
          code = IAMStatusCode.StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
        }
        else {
          code = IAMStatusCode.StatusCode.SIGIN_SUCCESS;
        }
      }
      else if (Util.isSessionTrustedDomain(user.getZaid(), user.getZuid(), rawAdt, IAMUtil.getDomain(serviceurl)))
      {
        redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"));
         
        if (params.getIsOauthorizeCallBack())
        {
          String tokenPairTmpTicket = com.zoho.accounts.internal.Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(), rawAdt, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY, serviceurl);

          redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
        }

        code = IAMStatusCode.StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
      }
      else
      {
        if (dataHandler.isClientPortal()) {
          redirecturl = new StringBuilder(Util.AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(OAuthException.OAuthErrorCode.invalid_redirect_uri.name()).toString();
          code = IAMStatusCode.StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
        }
        else if ("GAMMA".equalsIgnoreCase(AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false"))) {
          code = IAMStatusCode.StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
          redirecturl = null;
        }
        else {
          redirecturl = Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(Long.valueOf(user.getZUID())), request, servicename, serviceurl);

          code = IAMStatusCode.StatusCode.SIGNIN_SUCCESS_AUTHORIZE;
        }
      }
    }
    JSONObject json = new JSONObject();
    json.put("redirect_uri", redirecturl);
    json.put("code", code);
    if ((iamResponse != null) && (iamResponse.getRestUri() != null))
    {
      // Signup requests report SIGNUP_SUCCESS in the REST response, while the returned JSON keeps
      // the computed code.
      code = params.isSignupRequest() ? IAMStatusCode.StatusCode.SIGNUP_SUCCESS : code;
      iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
    }

    return json;
  }

  /**
   * Builds the MFA step response. Outside a suspicious sign-in, org users are limited to their
   * auth-domain MFA policy modes; a suspicious sign-in uses the AMFA modes and is marked isAMFA.
   * Returns null when no mode is available. Otherwise the sign-in params and enforced modes are
   * stored in a temporary mfaauth token and encrypted into the token field.
   * verifyAndHandleNewSession later reads enforced_modes from that token to reject other modes.
   */
  public static JSONObject handleMFA(User user, SignInParams params, HttpServletRequest request, ICRESTUri icrestURI)
    throws JSONException, ResourceException
  {
    List<String> allowedList = null;
    if (params.getIsSuspiciousSignin() != SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
      if (user.isOrgUser()) {
        allowedList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
      }

    }

    SignInModes modes = new SignInModes(user, request, params);
    AuthModesManager secondaryModes = params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType() ? modes.initAMFAModes() : modes.initMFAModes(allowedList);

    JSONObject mfaModesJSON = secondaryModes.toJsonString();
    if (mfaModesJSON != null) {
      JSONObject json = new JSONObject();
      json.put("modes", mfaModesJSON);
      if (params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
        json.put("isAMFA", Boolean.valueOf(true));
        LOGGER.log(Level.INFO, "These are the allowed AMFA modes {0} for zuid {1}", new Object[] { secondaryModes.getAllowedModes(), user.getZuid() });
      }
      else {
        // mfa.trust.days: 0 hides the trust option, -1 uses the configured default, and any other
        // value is offered as is; e.g. -1 with a default of 180 gives trust_mfa_days 180.
        int trustMFADays = IAMUtil.getInt(String.valueOf(request.getAttribute("mfa.trust.days")));
        boolean hideTrustMFA = trustMFADays == 0;
        json.put("restrict_trust_mfa", Boolean.valueOf(hideTrustMFA));
        if (!hideTrustMFA) {
          json.put("trust_mfa_days", Integer.valueOf(trustMFADays != -1 ? trustMFADays : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue()));
        }
        // A restrictBackup thread-local value, when present, is copied into params before they are
        // serialized into the token below.
        if (ThreadLocalObjects.getThreadLocal("restrictBackup") != null)
        {
          params.setBkpcodeRestrictedByAdmin(((Boolean)ThreadLocalObjects.getThreadLocal("restrictBackup")).booleanValue());
        }
      }
      JSONObject authTokenDetails = new JSONObject();
      if (params != null) {
        authTokenDetails.put("params", params.toJson().toString());
      }
      JSONArray enforcedModes = secondaryModes.toEnforcedModeJSON();
      if (enforcedModes != null) {
        authTokenDetails.put("enforced_modes", enforcedModes.toString());
      }
      String tempTicket = CSPersistenceAPIImpl.generateTempToken(request, user, authTokenDetails.toString(), true, Util.getTempTokenValidity(), AccountsConstants.TokenType.mfaauth.name());

      try
      {
        String eTempTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", tempTicket, true);

        json.put("token", eTempTicket);
      }
      catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Exception while encrypting temp ticket : ", ex);
      }

      icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getMessage());

      return json;
    }
    return null;
  }

  /**
   * Returns null when no captcha is needed or the submitted one verifies. A captcha parameter in
   * the request forces the check; otherwise a security HIP or a captcha action from the
   * new-sign-in brute-force controller does. That controller is keyed by zuid when a user is known
   * and by IP otherwise. A failed check returns INVALID_HIP when a captcha parameter was sent,
   * even an empty one, and HIP_REQUIRED when none was.
   */
  public static IAMStatusCode.StatusCode checkCaptcha(HttpServletRequest request, User user) throws JSONException
  {
    String captcha = request.getParameter("captcha");
    boolean isUnderHip = Util.isValid(captcha) ? true : DosControllerUtil.isUnderSecurityHIP(request, false);
    if (!isUnderHip) {
    	String[] bruteForceParams = { null, user != null ? null : request.getRemoteAddr(), user != null ? user.getZuid() + "" : null, null };
    	JSONObject actionJson = BruteForceController.getAction(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), bruteForceParams);

    	if (actionJson != null) {
    		BruteForceController.Action action = (BruteForceController.Action) actionJson.opt("action");
    		if (action == BruteForceController.Action.captcha) {
    			isUnderHip = true;
    		}
    	}
    }
    if (isUnderHip) {
      String cdigest = request.getParameter("cdigest");

      if ((!Util.isValid(captcha)) || (!Util.isValid(cdigest)) || (!JCaptcha.verifyCaptcha(cdigest, captcha))) {
        JSONObject data = new JSONObject();
        data.put("hip", "true");
        return request.getParameter("captcha") != null ? IAMStatusCode.StatusCode.INVALID_HIP : IAMStatusCode.StatusCode.HIP_REQUIRED;
      }
    }
    return null;
  }

  /**
   * Completes sign-in for modes that arrive already authenticated, such as federated or QR. It
   * records the operation and primary mode as the mode-of-signin string and runs the policies
   * until one returns a code. It then redirects to MFA, redirects to a pre-announcement, or
   * generates the session. Any failure returns status_code with the last code. org.json drops a
   * null value, so validateAndRedirectToSession then falls back to GENERAL_ERROR.
   */
  public static JSONObject validateAndHandleSession(User user, SignInParams params, HttpServletRequest request, IAMResponse response, AccountsConstants.UserOperation usrOpr, AccountsConstants.SignInPrimaryModes signPrimMode, boolean checkFederatedPolicy, String idp)
  {
    IAMStatusCode.StatusCode code = null;
    try {
      // Example: operation value 1 and primary mode 3 give "1-3".
      String mos = toModeofSigninString(null, new int[] { usrOpr.getValue(), signPrimMode.getPrimaryMode() });
      params.setModeOfSignin(mos);
      params.setModeOfSigninV1(mos);
      if (IAMUtil.isValid(idp)) {
    	  request.setAttribute("zoho.idp", idp);
      }
      ArrayList<Authenticator.AuthPolicy> policies = new ArrayList();
      policies.add(Authenticator.AuthPolicy.UserActivePolicy);
      policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
      policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
      policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
      // QR sign-in skips the MFA policy and, unless the federated policy is requested, adds the
      // org sign-in policy instead; the federated policy takes precedence.
      boolean isQRSigninMode = AccountsConstants.SignInPrimaryModes.QR_CODE == signPrimMode;
      if (checkFederatedPolicy)
        policies.add(Authenticator.AuthPolicy.OrgFederatedSigninPolicy);
      else if (isQRSigninMode)
        policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
      policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
      if (!isQRSigninMode) {
        policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
      }

      // The first policy returning a code stops the loop, so list order decides which failure is
      // reported.
      for (Authenticator.AuthPolicy policy : policies) {
        code = policy.checkPolicyAllowed(user, request, response, params);
        if (code != null) {
          break;
        }

      }

      // MFA is required, but if no second-factor mode is available the sign-in proceeds as if no
      // policy objected.
      if (IAMStatusCode.StatusCode.MFA_REDIRECTION == code) {
        List<String> allowedList = null;
        if (user.isOrgUser()) {
          allowedList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
        }

        SignInModes modes = new SignInModes(user, request, params);
        AuthModesManager secondaryModes = modes.initMFAModes(allowedList);

        JSONObject mfaModesJSON = secondaryModes.toJsonString();
        if (mfaModesJSON != null) {
          String redirectURL = handleMFARedirection(user, params, request);
          return new JSONObject().put("redirect_uri", redirectURL);
        }
        code = null;
      }
      if (code == null) {
        String redirectURL = Announcement.runPreAnnouncement(user, params, request, response);
        if (IAMUtil.isValid(redirectURL)) {
          return new JSONObject().put("redirect_uri", redirectURL);
        }
        setModeofSigninAttribute(new int[] { usrOpr.getValue(), signPrimMode.getPrimaryMode() });
        return handleSessionGeneration(user, params, request, response);
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception while handling signin from other sources", e);
    }		return new JSONObject().put("status_code", code);
  }

  /**
   * Servlet wrapper: redirects when redirect_uri is present; otherwise it forwards to the error
   * page with the status code and service URL as request attributes.
   */
  public static void validateAndRedirectToSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response, AccountsConstants.UserOperation usrOpr, AccountsConstants.SignInPrimaryModes signPrimMode, boolean checkFederatedPolicy, String idp) throws Exception {
    JSONObject json = validateAndHandleSession(user, params, request, new IAMResponse(response), usrOpr, signPrimMode, checkFederatedPolicy, idp);

    if ((json != null) && (json.has("redirect_uri"))) {
      response.sendRedirect((String)json.getString("redirect_uri"));
    } else {
      IAMStatusCode.StatusCode code = (json != null) && (json.has("status_code")) ? (IAMStatusCode.StatusCode)json.get("status_code") : IAMStatusCode.StatusCode.GENERAL_ERROR;

      request.setAttribute("statuscode", code);
      request.setAttribute("serviceurl", params.getServiceUrl());
      request.getServletContext().getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
    }
  }

  /**
   * Stores the sign-in params in a temporary mfaauth token and returns the sign-in URL with idp
   * set to an encrypted currentMillis:zuid:tokenId digest, e.g. zuid 123 and token id 77 encrypt
   * currentMillis:123:77. If reading the token or encrypting fails, the plain /signin URL is
   * returned.
   */
  public static String handleMFARedirection(User user, SignInParams params, HttpServletRequest request)
    throws JSONException, ResourceException
  {
    JSONObject authTokenDetails = new JSONObject();
    if (params != null) {
      authTokenDetails.put("params", params.toJson().toString());
    }
    String tempTicket = CSPersistenceAPIImpl.generateTempToken(request, user, authTokenDetails.toString(), true, Util.getTempTokenValidity(), AccountsConstants.TokenType.mfaauth.name());

    String redirectURL = Util.getServerUrl(request) + "/signin";

    try {
      AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken)RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZuid(), tempTicket));

      String digest = CryptoUtil.EAREncrypt("accounts.ear.secret.label", System.currentTimeMillis() + ":" + user.getZuid() + ":" + at.getTokenId(), false);

      redirectURL = redirectURL + "?idp=" + Util.encode(digest);
    }
    catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Exception while encrypting temp ticket : ", ex);
    }
    return redirectURL;
  }

  /**
   * Convenience form that builds SignInParams from the request.
   */
  public static JSONObject verifyAndHandleNewSession(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri icrestURI) throws ICRESTException {
    return verifyAndHandleNewSession(user, authType, factor, request, icrestURI, new SignInParams(request));
  }

  /**
   * Central verifier for both factors. Primary: verifies the factor, records the mode string and
   * adds policies by mode. MFA: checks the factor against the enforced modes in the temporary
   * token, verifies it, restores the saved params and appends the MFA mode. The policies then run
   * in order: MFA or suspicious codes lead to handleMFA, and expiry codes to handleExpiry. Primary
   * success generates the session after any pre-announcement, while MFA success saves params back
   * into the token. Remaining codes go to incrementCaptchaAndThrowError.
   */
  public static JSONObject verifyAndHandleNewSession(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri icrestURI, SignInParams params) throws ICRESTException
  {
    try {
      IAMStatusCode.StatusCode code;
    	
      ArrayList<Authenticator.AuthPolicy> policies = new ArrayList();
      policies.add(Authenticator.AuthPolicy.UserActivePolicy);
      policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
      policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
      policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
      policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
      code = null;

      if (AccountsInternalConst.AuthType.primary == authType) {
        policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
        code = factor.verifyPrimaryAuthentication();
        if (code == null)
        {
          // Example: sign-in operation 1 and primary mode 2 give "1-2"; a device preference of 4
          // makes the v1 string "1-2.4" through addDevicePreference.
          String mos = toModeofSigninString(null, new int[] { AccountsConstants.UserOperation.SIGNIN.getValue(), factor.getPrimarySigninMode().getPrimaryMode() });

          params.setModeOfSignin(mos);
          if (AccountsConstants.SignInPrimaryModes.DEVICE == factor.getPrimarySigninMode()) {
            DeviceAuthFactor dev = (DeviceAuthFactor)factor;
            params.setDeviceToken(dev.getUserDevice().getDeviceToken());
            if (IAMUtil.isValid(dev.getDevicePref())) {
              mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
              request.setAttribute("mode.of.signin.v1", mos);
            }
          }
          else if ((AccountsConstants.SignInPrimaryModes.PASSKEY != factor.getPrimarySigninMode()) && (AccountsConstants.SignInPrimaryModes.QR_CODE != factor.getPrimarySigninMode()))
          {
            // Only primaries other than device, passkey and QR reach this branch, so those three
            // skip the MFA policy.
            policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
          }
          // A brute-forcible factor also adds the suspicious sign-in policy, whose
          // SUSPICIOUS_SIGNIN code is routed to handleMFA below.
          if (factor.isBruteForcibleMode()) {
            policies.add(Authenticator.AuthPolicy.SuspiciousSigninPolicy);
          }
          params.setModeOfSigninV1(mos);
        }
      } else {
        // The MFA path relies on the temporary token placed in the thread-local under token before
        // this call; its details hold the JSON written by handleMFA or handleMFARedirection.
        AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken)ThreadLocalObjects.getThreadLocal("token");

        String details = at.getAuthTokenDetails().getDetails();
        JSONObject json = new JSONObject(details);

        boolean currentModeAllowed = false;
        JSONArray enforcedMFAModes;
        // Without enforced_modes, any MFA mode is accepted.
        if (json.has("enforced_modes")) {
          enforcedMFAModes = new JSONArray(json.optString("enforced_modes"));
          for (int i = 0; i < enforcedMFAModes.length(); i++) {
            if (enforcedMFAModes.getInt(i) == factor.getMFASigninMode().dbValue()) {
              currentModeAllowed = true;
              break;
            }
          }
        }
        else {
          currentModeAllowed = true;
        }
        if (currentModeAllowed) {
          code = factor.verifySecondaryAuthentication(at);

          if (code == null) {
            if (json.has("params")) {
              // The params saved at the primary step replace the request's, so the policies and
              // session generation see the primary sign-in's settings, now marked TFA validated.
              params = new SignInParams(new JSONObject(json.optString("params")));
            }
            params.setIsTFAValidated(true);
            String primarymodeOfSignin = params.getModeOfSignin();
            if (IAMUtil.isValid(primarymodeOfSignin)) {
              // Example: a saved "1-2" plus MFA mode 5 becomes "1-2-5".
              String modeofSigninString = toModeofSigninString(primarymodeOfSignin, new int[] { factor.getMFASigninMode().dbValue() });

              params.setModeOfSignin(modeofSigninString);
            }
            String primarymodeOfSigninV1 = params.getModeOfSigninV1();
            if (IAMUtil.isValid(primarymodeOfSigninV1)) {
              String mos = toModeofSigninString(primarymodeOfSigninV1, new int[] { factor.getMFASigninMode().dbValue() });

              if ((factor instanceof DeviceAuthFactor)) {
                DeviceAuthFactor dev = (DeviceAuthFactor)factor;
                if (IAMUtil.isValid(dev.getDevicePref()))
                {
                  mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
                }
              }
              params.setModeOfSigninV1(mos);
            }
            if (AccountsConstants.MFAPreference.isMyzohoAppMode(factor.getMFASigninMode().dbValue())) {
              params.setDeviceToken(((DeviceAuthFactor)factor).getUserDevice().getDeviceToken());
            }
          }
        } else {
          code = IAMStatusCode.StatusCode.CURRENT_MFA_NOT_IN_ENFORCED_MODE;
        }
      }
      IAMResponse iamResponse = new IAMResponse(icrestURI);
      if (code == null) {
        // Password expiry is checked only for password primary sign-ins and runs last, after the
        // shared policies.
        if (AccountsConstants.SignInPrimaryModes.PASSWORD == params.getPrimarySignInMode()) {
          policies.add(Authenticator.AuthPolicy.UserPasswordExpiryPolicy);
        }
        for (Authenticator.AuthPolicy policy : policies) {
          code = policy.checkPolicyAllowed(user, request, iamResponse, params);
          if (code != null) {
            break;
          }
        }

        if ((IAMStatusCode.StatusCode.MFA_REDIRECTION == code) || (IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN == code)) {
          JSONObject response = handleMFA(user, params, request, icrestURI);

          if (response != null) {
            return response;
          }
          // With no MFA modes available, the sign-in continues as if allowed.
          code = null;
        }

        // OTP expiry is also reported to the client with the PASSWORD_EXPIRED code.
        if ((IAMStatusCode.StatusCode.OTP_EXPIRED == code) || (IAMStatusCode.StatusCode.PASSWORD_EXPIRED == code))
        {
          icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSWORD_EXPIRED.getCode()).setMessage(IAMStatusCode.StatusCode.PASSWORD_EXPIRED.getMessage());

          return handleExpiry(user, params, request, authType);
        }
      }
      if (code == null) {
        if (AccountsInternalConst.AuthType.primary == authType)
        {
          String returnUrl = Announcement.runPreAnnouncement(user, params, request, iamResponse);
          if (returnUrl != null) {
            JSONObject json = new JSONObject();
            json.put("redirect_uri", returnUrl);
            icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getMessage());

            return json;
          }

          return handleSessionGeneration(user, params, request, iamResponse);
        }

        // After a successful MFA step, the updated params are written back to the temporary token;
        // no session is created in this branch.
        AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken)ThreadLocalObjects.getThreadLocal("token");

        if (at != null) {
          JSONObject authTokenDetails = new JSONObject();
          if (params != null) {
            authTokenDetails.put("params", params.toJson().toString());
          }
          CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), authTokenDetails.toString());

          JSONObject json = new JSONObject();
          json.put("status", "success");

          return json;
        }
      }
      // USER_NOT_ACTIVE_IN_SERVICE messages take the service display name (blank when the service
      // is unknown) and the support email as parameters.
      List<Object> i18nParams = new ArrayList();
      if (code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
        Service service = Util.getServiceObject(request.getParameter("servicename"));
        i18nParams.add(service != null ? service.getDisplayName() : "");
        i18nParams.add(Util.getSupportEmailId(user));
      }
      incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, getI18NKeyForPolicyErrors(code, user), false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), i18nParams);
    }
    catch (ICRESTException ex) {
      throw ex;
    }
    catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Exception while constructing response ", ex);
      throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }
    return null;
  }

  /**
   * Re-authentication for a signed-in user. Only primary factors are accepted, and a rejected
   * device push is answered as unauthorized. Success goes to handleReAuthSessionGeneration. Other
   * codes are thrown with the relogin failure type, which audits but skips the brute-force
   * counter.
   */
  public static JSONObject verifyAndHandleReauthSession(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri icrestURI) throws ICRESTException
  {
    try {
      IAMStatusCode.StatusCode code = null;
      SignInParams params = new SignInParams(request);
     
      if (AccountsInternalConst.AuthType.primary != authType) {
        throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION).setCustomErrorCode(IAMStatusCode.StatusCode.UNSUPPORTED_OPERATION.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.UNSUPPORTED_OPERATION.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.UNSUPPORTED.OPERATION"));
      }

      code = factor.verifyReauthPrimaryAuthentication();

      if (code == IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED) {
        throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
      }

      IAMResponse iamResponse = new IAMResponse(icrestURI);
      if (code == null)
      {
        return handleReAuthSessionGeneration(user, params, request, iamResponse);
      }
      List<Object> i18nParams = new ArrayList();
      if (code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
        Service service = Util.getServiceObject(request.getParameter("servicename"));
        i18nParams.add(service != null ? service.getDisplayName() : "");
        i18nParams.add(Util.getSupportEmailId(user));
      }
      incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, getI18NKeyForPolicyErrors(code, user), false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_RELOGIN, new Object[] { i18nParams });
    }
    catch (ICRESTException ex) {
      throw ex;
    }
    catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Exception while constructing response ", ex);
      throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }
    return null;
  }

  /**
   * Chooses re-authentication over a new token pair session in two cases. One is a current ticket
   * with an identity-provider primary mode (per the mode's IDP check) whose token pair details
   * carry reauth_signin true. The other is a thread-local custome_auth_mode of true.
   */
  public static JSONObject handleSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse) throws ResourceException
  {
    boolean isReAuth = false;
    
    if((IAMUtil.getCurrentTicket() != null) && (params.getPrimarySignInMode() != null) && params.getPrimarySignInMode().isIDPZoho()) {
    
    AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
    
    if(tokenPairDetails != null) {
    JSONObject details = new JSONObject(tokenPairDetails.getDetails());
    if(details != null && details.has("reauth_signin") && "true".equalsIgnoreCase(details.getString("reauth_signin"))) {
    	isReAuth = true;
        }
    }	
    } else if("true".equalsIgnoreCase((String)ThreadLocalObjects.getThreadLocal("custome_auth_mode", "false"))) {
    	isReAuth = true;
    }
    
    if(isReAuth) {
    	return handleReAuthSessionGeneration(user, params, request, iamResponse);
    }
    return handleTokenPairSessionGeneration(user, params, request, iamResponse, true);
  }

  /**
   * Handles password or OTP expiry. The MFA temporary token is deleted when the user came through
   * MFA. A new passexp temporary token carrying the params is then encrypted and returned with the
   * password policy for the change-password step. Any failure becomes ERROR_IN_PROCESS.
   */
  private static JSONObject handleExpiry(User user, SignInParams params, HttpServletRequest request, AccountsInternalConst.AuthType authType) throws ICRESTException
  {
    try {
      if (AccountsInternalConst.AuthType.mfa == authType)
      {
        AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken)ThreadLocalObjects.getThreadLocal("token");

        CSPersistenceAPIImpl.deleteTempToken(at.getToken());
      }

      JSONObject authTokenDetails = new JSONObject();
      if (params != null) {
        authTokenDetails.put("params", params.toJson().toString());
      }
      String tempTicket = CSPersistenceAPIImpl.generateTempToken(request, user, authTokenDetails.toString(), true, Util.getTempTokenValidity(), AccountsConstants.TokenType.passexp.name());

      String eTempTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", tempTicket, true);
      JSONObject json = new JSONObject();
      json.put("token", eTempTicket);
      json.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));

      return json;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Expiry while constructing temp token data");
      throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
    }
  }

  /**
   * Gives the browser a tracking id if it has none: the MD5 of IP, user agent, current time and a
   * random code, set on the IAM cookie domain. The same cookie is read for failure audits and by
   * setUserRequestData.
   */
  public static void setSignInTrackCookie(HttpServletRequest request, HttpServletResponse response) {
    String signIncookie = IAMUtil.getCookie(request, "stk");
    if (!Util.isValid(signIncookie)) {
      signIncookie = IAMUtil.MD5(request.getRemoteAddr() + request.getHeader("User-Agent") + String.valueOf(System.currentTimeMillis()) + MailUtil.Generator.RandomCode.generate());

      IAMUtil.addCookie(response, "stk", signIncookie, IAMProxy.getIAMCookieDomain(), -1, true, true);
    }
  }

  /**
   * True when the stored last login country equals the location's country; a lookup failure counts
   * as false.
   */
  public static boolean isLastLoggedInCountry(User user, JSONObject location) {
    try {
      AccountsProto.Account.User.UserAccountsProperties userAccountsProperties = (AccountsProto.Account.User.UserAccountsProperties)Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_COUNTRY, location.optString("country"))).build().GET();

      return userAccountsProperties != null;
    } catch (ResourceException e) {
      LOGGER.log(Level.SEVERE, "Exception while fetching user last logged in country", e);
    }
    return false;
  }

  /**
   * Keeps the first and last two characters: 9876543210 becomes 98******10. The input needs at
   * least two characters, or substring throws.
   */
  public static String getMorphedMobile(String mobile)
  {
    return mobile.substring(0, 2) + "******" + mobile.substring(mobile.length() - 2);
  }

  /**
   * A digest time of -1 is always expired. Otherwise it expires once the configured minutes
   * (default 10) have passed, which is 600,000 ms by default.
   */
  public static boolean isDigestExpired(long time)
  {
    long validity = ((Long)AccountsConfiguration.getConfigurationTyped("signin.digest.validity", Long.valueOf(10L))).longValue();
    if ((time == -1L) || (System.currentTimeMillis() - time >= validity * 1000L * 60L)) {
      return true;
    }
    return false;
  }

  /**
   * Generates the accounts token pair and writes its cookies, optionally adds the TFA trust
   * cookie, and, when tracking is on, replaces the trusted-device cookie. A new trusted cookie is
   * minted only when the action stored by getSuspiciousActivityAction is ALLOW, using the
   * useragent_id set during the device check. Both extra cookies call removeOldSuspiciousCookies
   * first. A ResourceException is passed to throwIAMException.
   */
  public static TokenPairManager.TokenPairAuthHeader setCookieAndReturnTokenPair(HttpServletRequest req, IAMResponse iamResponse, User user, String domain, SignInParams params) throws IAMException
  {
    try {
      TokenPairManager.TokenPairAuthHeader tokenPairAuth = com.zoho.accounts.internal.Authenticator.generateAccountsTokenPair(req, user.getZaid(), user.getZuid(), params);

      setTokenPairCookiesInRes(iamResponse, params, tokenPairAuth, domain);
      if (params.isTFATrust()) {
        removeOldSuspiciousCookies(req, iamResponse);
        // The TFA trust cookie lasts TFATrustSec seconds and holds a freshly generated TFA ticket.
        IAMCookie tfaCookie = new IAMCookie(Util.getTFACookieName(user.getZuid()), CSPersistenceAPIImpl.generateTFATicket(req, user, null, params.getTFATrustSec()));

        tfaCookie.setMaxAge(params.getTFATrustSec());
        tfaCookie.setHttpOnly(true);
        tfaCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
        tfaCookie.setSecure(true);
        tfaCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
        tfaCookie.setCurrentBrowserTime(params.getBrowserTime());
        iamResponse.setCookie(tfaCookie);
      }

      if (isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZuid())) {
        if (com.zoho.accounts.internal.util.Util.getBoolean(req.getAttribute("invalid_satck"), false)) {
          iamResponse.removeCookie(getSuspiciousActivityCookieName(user));
        }
        if (getSuspiciousActivityActionFromRequest(req) == Action.ALLOW)
        {
          String userAgentID = String.valueOf(req.getAttribute("useragent_id"));
          removeOldSuspiciousCookies(req, iamResponse);
          String value = TrustedJWEToken.generateTrustedJWTToken(userAgentID);
          if (Util.isValid(value)) {
            IAMCookie sacn = new IAMCookie(getSuspiciousActivityCookieName(user), value);

            // Max age in seconds from the same day setting that getCookieValidityTime converts to
            // milliseconds.
            sacn.setMaxAge(AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24 * 60 * 60);
            sacn.setSecure(params.getIsSecureOnly());
            sacn.setHttpOnly(true);
            sacn.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
            sacn.setCurrentBrowserTime(params.getBrowserTime());
            iamResponse.setCookie(sacn);
          }
        }
      }
      return tokenPairAuth;
    } catch (ResourceException rex) {
      com.zoho.accounts.internal.util.Util.throwIAMException(rex);
    }		return null;
  }
  /**
   * Both token pair cookies get the same lifetime. Without remember-signin the max age stays -1.
   * With it, the lifetime is the remembered seconds (the ticket expiry days when -1) plus the
   * smart-delete idle days; e.g. 86,400 s and 2 idle days give 86,400 + 172,800 = 259,200 s.
   * Secure-only requests use SameSite None with Secure, and others use Lax.
   */
  private static void setTokenPairCookiesInRes(IAMResponse iamResponse, SignInParams params, TokenPairManager.TokenPairAuthHeader tokenPairAuth, String domain) {
    int remember = -1;
    if (params.isRememberSignin())
    {
      remember = params.getRememberInSec();
      if (remember == -1) {
        remember = AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds();
      }

      long allowedIdleDays = AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue();
      remember = (int)(remember + allowedIdleDays * 24L * 60L * 60L);
    }

    IAMCookie adtCookie = new IAMCookie(tokenPairAuth.getAdtCookieName(), tokenPairAuth.getAdtToken());

    adtCookie.setDomain(domain);
    adtCookie.setMaxAge(remember);
    if (params.getIsSecureOnly()) {
      adtCookie.setSecure(true);
      adtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
    }
    else {
      adtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
    }
    adtCookie.setHttpOnly(true);
    adtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
    adtCookie.setCurrentBrowserTime(params.getBrowserTime());
    iamResponse.setCookie(adtCookie);

    IAMCookie bdtCookie = new IAMCookie(tokenPairAuth.getBdtCookieName(), tokenPairAuth.getBdtToken());

    bdtCookie.setDomain(domain);
    bdtCookie.setMaxAge(remember);
    if (params.getIsSecureOnly()) {
      bdtCookie.setSecure(true);
      bdtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
    }
    else {
      bdtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
    }
    bdtCookie.setHttpOnly(true);
    bdtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
    bdtCookie.setCurrentBrowserTime(params.getBrowserTime());
    iamResponse.setCookie(bdtCookie);
  }
  // Once the request carries too many cookies, drop the earliest-expiring trusted-device cookies down to the threshold
  public static void removeOldSuspiciousCookies(HttpServletRequest request, IAMResponse iamResponse) {
	    Cookie[] cookies = request.getCookies();
	    // Nothing is removed until the request carries more than 20 cookies.
	    if (cookies != null && cookies.length > 20) {
	      // The TreeMap orders trusted cookies by expiry, earliest first. Two cookies with the
	      // same expiry keep only the later name, and values that fail to parse are skipped.
	      Map<Long, String> satckCookie = new TreeMap();
	      String cookieName = AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK");
	      for (Cookie cookie : cookies) {
	        if (cookie.getName().contains(cookieName)) {
	          try {
	            TrustedJWEToken tokenObj = new TrustedJWEToken(cookie.getValue());
	            satckCookie.put(Long.valueOf(tokenObj.getExpiryTime()), cookie.getName());
	          } catch (Exception e) {
	            LOGGER.log(Level.WARNING, "Exception while validating trusted jwt token ", e);
	          }
	        }
	      }
	      int satckCookieSize = satckCookie.size();
	      int thresholdLimit = 5;
	      // Removes from the earliest until five or fewer remain, and removes at least one entry
	      // whenever any exist: 9 trusted cookies lose the 4 earliest, while 3 lose just the
	      // earliest.
	      for (Map.Entry<Long, String> entry : satckCookie.entrySet()) {
	        iamResponse.removeCookie((String)entry.getValue());
	        --satckCookieSize;
	        if (satckCookieSize <= thresholdLimit)
	          break;
	      }
	    }
	  }
  /**
   * Extends the current session: it reads the token pair from cookies and stores a new validity of
   * now plus the remembered seconds (the ticket expiry days when -1) on the user's all-domains
   * token. It then rewrites both cookies under the lifetime rules of setTokenPairCookiesInRes.
   */
  public static void extendValidityOfCookie(HttpServletRequest req, HttpServletResponse res, User user, SignInParams params)
    throws ResourceException
  {
    int rememberInSec = getSessionValidityFromAuthPolicy(user, params.getRememberInSec());
    params.setRememberInSec(rememberInSec);
    TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(req, user.getZaid(), DataHandler.getInstance().isClientPortal());
    String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth);
    rememberInSec = rememberInSec == -1 ? AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds() : rememberInSec;
    AccountsProto.Account.User.UserAllDomainsToken userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder().setValidityPeriod(System.currentTimeMillis() + rememberInSec * 1000L).build();

    Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestAdt);
    uri.PUT(userADT);
    params.setIsSecureOnly(IAMUtil.isSecure(IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZOID() : -1L, req.getRequestURL().toString()));
    String domain = DataHandler.getInstance().getCookieDomain(req);
    setTokenPairCookiesInRes(new IAMResponse(res), params, tokenPairAuth, domain);
  }

  /**
   * Only a negative requested value for an org user is replaced. The hours policy wins, and a
   * negative hours value falls back to days × 24. A positive result is converted to seconds;
   * otherwise the ticket expiry days apply. Example: a days policy of 7 gives 168 hours, or
   * 604,800 s.
   */
  private static int getSessionValidityFromAuthPolicy(User user, int rememberInSec)
  {
    if ((rememberInSec < 0) && (user.isOrgUser())) {
      int r = IAMUtil.getInt(Util.getHighPriorityAuthPolicy(user.getZuid(), "SESSION_VALIDITY_IN_HOURS"));

      if (r < 0)
      {
        r = IAMUtil.getInt(Util.getHighPriorityAuthPolicy(user.getZuid(), "SESSION_VALIDITY_IN_DAYS")) * 24;
      }
      rememberInSec = r > 0 ? r * 60 * 60 : AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds();
    }
    return rememberInSec;
  }

  /**
   * Maps a policy failure code to a message key; USER_NOT_ACTIVE picks group or org variants.
   * Unlisted codes return null, which makes incrementCaptchaAndThrowError leave out
   * localized_message.
   */
  public static String getI18NKeyForPolicyErrors(IAMStatusCode.StatusCode code, User user) {
    switch (code) {
    case USER_NOT_ACTIVE:
      if (user != null) {
        if (user.isGroup()) {
          return "IAM.SIGNIN.ERROR.GROUP.EMAIL.NOT.ALLOWED";
        }
        if (user.isOrgUser()) {
          return "IAM.SIGNIN.ERROR.ORG.USER.NOT.ACTIVE";
        }
      }
      return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE";
    case USER_ACCOUNT_CLOSED:
      return "IAM.SIGNIN.ERROR.USER.ACCOUNT.CLOSED";
    case USER_NOT_ACTIVE_IN_SERVICE:
      return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE.IN.SERVICE";
    case DAILY_SIGNIN_LIMIT_REACHED:
      return "IAM.SIGNIN.ERROR.USER.DAILY.SIGNIN.LIMIT.EXCEEDED";
    case UNAUTHORIZED_ORG_NETWORK_ACCESS:
      return "IAM.SIGNIN.ERROR.ORG.NETWORK.BLOCKED";
    case RESTRICT_SIGNIN_ENABLED:
      return "IAM.SIGNIN.ERROR.RESTRICT.SIGNIN.ENABLED";
    case USER_NOT_ALLOWED_IP:
      return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.IP";
    case LOCATION_NOT_ALLOWED:
      return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.LOCATION";
    case SIGNIN_THIRDPARTY_BLOCKED:
      return "IAM.SIGNIN.ERROR.THIRDPARTY.SIGNIN.BLOCKED";
    case USER_NOT_CONFIRMED:
      return "IAM.SIGNIN.ERROR.USER.NOT.CONFIRMED";
    case INVALID_PASSWORD:
      return "IAM.SIGNIN.ERROR.INVALID.PASSWORD";
    case OLD_PASSWORD_MATCHED:
      return "IAM.SIGNIN.ERROR.OLD.PASSWORD";
    case USER_MOBILE_NOT_EXISTS:
      return "IAM.SIGNIN.ERROR.INVALID.MOBILE";
    case INVALID_VERIFICATION_CODE:
      return "IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE";
    case INVALID_BACKUPCODE:
      return "IAM.NEW.SIGNIN.ENTER.VALID.BACKUP.CODE";
    case INVALID_DEVICE:
      return "IAM.ERROR.GENERAL";
    case DEVICE_PUSH_REJECTED:
      return "IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED";
    case DEVICE_PUSH_PENDING:
      return "IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING";
    case INVALID_INPUT:
      return "IAM.ERROR.GENERAL";
    case YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED:
      return "IAM.SIGNIN.ERROR.YUBIKEY.VALIDATION.FAILED";
    case UNAUTHORIZED_PORTAL_ACCESS:
      return "IAM.SIGNIN.ERROR.UNAUTHORIZED.PORTAL.ACCESS";
    case DEVICE_REFRESHTOKEN_INACTIVE:
      return "IAM.SIGNIN.ERROR.ONEAUTH.RELOGIN.REQUIRED";
    case CURRENT_MFA_NOT_IN_ENFORCED_MODE:
      return "IAM.SIGNIN.ERROR.CURRENT.MFA.NOT.ENFORCED";
    case INVALID_PASS_PHRASE:
      return "IAM.SIGNIN.ERROR.INVALID.PASSPHRASE";
    case INVALID_DIGEST:
      return "IAM.SIGNIN.ERROR.INVALID.DIGEST";
    case MDM_TOKEN_BLOCKED:
      return "IAM.SIGNIN.ERROR.MDM.TOKEN.BLOCKED";
    case SIGNIN_FAILURE_LIMIT_REACHED:
      return "IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED";
    case MANAGED_DEVICE_USER_ACCESS_ONLY:
      return "IAM.SIGNIN.ERROR.MDM.USER.ACCESS.ONLY";
    case MANAGED_DEVICE_UNAUTHORIZED:
      return "IAM.SIGNIN.ERROR.MDM.UNAUTHORIZED.DEVICE";
    case MANAGED_DEVICE_SIGNIN_ONLY:
      return "IAM.SIGNIN.ERROR.MDM.UNTRUSTED.DEVICE";
    case USER_MARKED_AS_SPAM:
      return "IAM.SIGNIN.ERROR.USER.SPAM";
    case SMARTSIGNIN_NOT_ALLOWED:
      return "IAM.SIGNIN.ERROR.SMART.SIGNIN.NOT.ALLOWED";
    case SIGNIN_ZOHO_BLOCKED:
      return "IAM.SIGNIN.ERROR.CUSTOM.SSO.NOT.ALLOWED";
    case USER_NOT_APPROVED:
      return "IAM.SIGNIN.ERROR.USER.NOT.APPROVED";
    }
    return null;
  }

  /**
   * Uses the request's signupurl only when it is on a trusted or CORS domain; otherwise it falls
   * back to the default sign-up URL.
   */
  public static String getSignupURL(HttpServletRequest request) {
    String signUpLink = null;
    String signupurl = request.getParameter("signupurl");
    if (Util.isValid(signupurl) && (
      (DataHandler.getInstance().isTrustedDomain(IAMUtil.getCurrentRequest(), null, null, signupurl)) || (IAMUtil.isCorsDomain(signupurl)))) {
      signUpLink = request.getParameter("signupurl");
    } else {
      signUpLink = SignupUtil.getSignupURL(request);
    }
    return signUpLink;
  }
  

  
  /**
   * Logs when no real service name was passed and when the domain is not trusted for the service.
   * The blocking code is returned only for an untrusted domain while
   * custom.domain.validation.phase is anything other than its default, false.
   */
  public static IAMStatusCode.StatusCode verifyCustomDomainAndPrintLogs(DataHandler dataHandler, String servicename, String serviceDomain) {
	    if (!IAMUtil.isValid(servicename) || "AaaServer".equals(servicename)) {
	      LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Service Name not passed for custom domain login, Domain : {0}, ServiceName : {1}", new Object[] {serviceDomain, servicename});
	    }
	    if (!dataHandler.isTrustedDomain(servicename, serviceDomain)) {
	      LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, serviceName : {0} Domain : {1}", new Object[] {servicename, serviceDomain});
	      if (!"false".equals(AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false"))) {
	    	  return IAMStatusCode.StatusCode.SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED;
	      }
	    }
	    return null;
	  }
  
  /**
   * Returns false unless verification is enabled and a CNAME regex is configured. The DNS CNAME
   * lookup through the JNDI DNS provider only logs a mismatch; the returned answer comes from the
   * callback check in the next method.
   */
  public static boolean isCNamePointedToZohoDomain(String serviceName, String serviceDomain) {
	  if (!(Boolean)AccountsConfiguration.getConfigurationTyped("verify.zoho.custom.domains", false)) {
	      return false;
	    }
	    String cnamePointedDomainPattern = AccountsConfiguration.getConfigurationValue("zoho.cname.domains.regex");
	    if (cnamePointedDomainPattern != null) {
	      try {
	        Properties env = new Properties();
	        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
	        InitialDirContext idc = new InitialDirContext(env);
	        Attributes attrs = idc.getAttributes(serviceDomain, new String[] { "CNAME" });
	        Attribute attr = attrs.get("CNAME");
	        if (attr != null) {
	          boolean domainMatched = Pattern.compile(cnamePointedDomainPattern).matcher(String.valueOf(attr.get())).matches();
	          if (!domainMatched) {
	            LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, pointed to {0}, custom domain : {1}", new Object[] {String.valueOf(attr.get()), serviceDomain});
	          }
	        }
	      }
	      catch (Exception e) {
	        LOGGER.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while checking CName mapping for domain : {0}, Exception : {1}", new Object[] {serviceDomain, e});
	      }
	      return isCustomDomainPointedToZoho(serviceName, serviceDomain);
	    }
	    return false;
  }
  
  /**
   * Posts a one-time ticket (the MD5 of raw ADT, domain and current time) to the verify path on
   * the service domain over HTTPS. It expects back two colon-separated parts: the first selects
   * the agent private-key encryptor, and the second must decrypt to the same ticket. A missing raw
   * ADT, a malformed reply or any exception gives false.
   */
  private static boolean isCustomDomainPointedToZoho(String serviceName, String serviceDomain) {
	    try {
	      HttpServletRequest request = IAMUtil.getCurrentRequest();
	      String rawAdt = (String)request.getAttribute("X_USER_RAW_ADT");
	      if ((IAMUtil.isValid(rawAdt)) && (IAMUtil.isValid(serviceDomain))) {
	        String tokenID = CodecUtil.md5(new String[] { rawAdt, serviceDomain, String.valueOf(System.currentTimeMillis()) });
	        String params = AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket") + "=" + tokenID;
	        String cipherText = CSUtil.connectAndPost("https://" + serviceDomain + "/oauthorize/verify", 5000, params, IAMUtil.getRemoteUserIPAddress(request));
	        String[] responseStr;
	        if ((IAMUtil.isValid(cipherText)) && ((responseStr = cipherText.split(":")).length == 2)) {
	          AgentEncryptor en = CryptoUtil.getAgentPrivateKeyEncryptor(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), responseStr[0]);

	          if ((en != null) && (tokenID.equals(en.decryptUsingPrivateKeyPair(responseStr[1]))))
	          {
	            return true;
	          }
	        }
	      }
	    } catch (Exception e) {
	      LOGGER.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while checking custom domain pointed to Zoho Domain", e);
	    }

	    LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Custom domain is not pointed to Zoho Domain. ServiceName : {0}, Service Domain : {1}", new Object[] {serviceName, serviceDomain});
	    return false;
  }
  
  /**
   * Converts days to seconds in int arithmetic; 90 days gives 7,776,000 s.
   */
  public static int getTFATicketValidity() {
    return AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue() * 24 * 60 * 60;
  }

  /**
   * Appends the device preference after a dot, e.g. 1-2 and 4 give 1-2.4.
   */
  public static String addDevicePreference(String mode, String devicepref) {
    return mode + "." + devicepref;
  }
  /**
   * Joins codes with hyphens after an optional prefix: (null, 1, 2) gives "1-2" and ("1-2", 5)
   * gives "1-2-5". With no codes the mode is returned unchanged, even when it is null.
   */
  public static String toModeofSigninString(String mode, int... foo) {
    if ((foo != null) && (foo.length > 0)) {
      mode = Util.isValid(mode) ? mode + "-" : "";

      for (int i = 0; i < foo.length; i++) {
        mode = mode + foo[i];
        if (i + 1 < foo.length)
          mode = mode + "-";
      }
    }
    return mode;
  }

  public static void setModeofSigninAttribute(int... foo)
  {
    setModeofSigninAttribute(null, foo);
  }

  /**
   * Stores the mode string as the mode.of.signin request attribute; does nothing without a current
   * request or when the string is blank.
   */
  public static void setModeofSigninAttribute(String mode, int... foo) {
    HttpServletRequest req = IAMUtil.getCurrentRequest();
    if (req == null) {
      return;
    }
    mode = toModeofSigninString(mode, foo);
    if (Util.isValid(mode))
      req.setAttribute("mode.of.signin", mode);
  }

  public static String getModeOfSigninAttribute()
  {
    HttpServletRequest req = IAMUtil.getCurrentRequest();
    if ((req != null) && (req.getAttribute("mode.of.signin") != null)) {
      return String.valueOf(req.getAttribute("mode.of.signin"));
    }
    return null;
  }

  public static void setModeofSigninToJson(JSONObject jobj, String foo)
  {
    if ((Util.isValid(jobj)) && (Util.isValid(foo))) {
      jobj.put("mode.of.signin", foo);
    }
  }

  public static String getModeofSigninFromJson(JSONObject jobj)
  {
    if (Util.isValid(jobj)) {
      return jobj.optString("mode.of.signin");
    }
    return null;
  }

  /**
   * Always throws. For SIGNIN_FAILURE_LIMIT_REACHED the lock time is formatted: up to 60 minutes
   * with the given key, and 61 to 1440 as hours and minutes. For example, 125 gives 2 and "05"
   * under the HOURMIN key, and 120 gives 2 under the HOUR key. Above 1440 the given key is sent
   * unformatted. Any other code sends the general error message.
   */
  public static void seti18nParamsForBlock(HttpServletRequest request, String i18nKey, IAMStatusCode.StatusCode code, long lockMins)
    throws ICRESTException
  {
    switch (code) {
    case SIGNIN_FAILURE_LIMIT_REACHED:
      ArrayList i18nParams = new ArrayList();

      if (lockMins <= 60L) {
        i18nKey = I18NUtil.getMessage(i18nKey, new Object[] { Long.valueOf(lockMins) });
      }
      else if ((lockMins > 60L) && (lockMins <= 1440L)) {
        i18nParams.add(Long.valueOf(lockMins / 60L));
        lockMins %= 60L;
        if (lockMins > 0L) {
          i18nParams.add(lockMins < 10L ? "0" + lockMins : Long.valueOf(lockMins));
          i18nKey = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.HOURMIN", i18nParams.toArray());
        }
        else {
          i18nKey = 
            I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.HOUR", i18nParams.toArray());
        }

      }

      break;
    default:
      i18nKey = I18NUtil.getMessage("IAM.ERROR.GENERAL");
    }

    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage()).addCustomData("localized_message", i18nKey);
  }

  /**
   * Double-checked lookup: a cached list is returned without locking. Otherwise, under the map's
   * lock, the service's sign-in banner templates are fetched. Each with a BANNERID is rendered
   * through its banner type's template and kept when non-blank, and the list is cached, empty if
   * there are none. On an exception an empty list is returned but not cached, so the next call
   * fetches again.
   */
  public static List<AppResourceProto.App.AppTemplate> getServiceBanners(String serviceName)
  {
    List temp = (List)serviceBanners.get(serviceName);
    if (temp == null) {
      synchronized (serviceBanners) {
        if (!serviceBanners.containsKey(serviceName)) {
          AppResourceProto.App.AppTemplate[] servicetemplates = null;
          try {
            temp = new ArrayList();
            servicetemplates = (AppResourceProto.App.AppTemplate[])RestProtoUtil.getAllMessages(AppResource.getAppTemplateURI(serviceName).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.APPTEMPLATE.TEMPLATE_TYPE, Integer.valueOf(AccountsInternalConst.Template.SIGNIN_BANNER.getTemplateType()))).addSubResource(AppResource.RESOURCE.BANNERTEMPLATEPROPS.table()).build());

            if (servicetemplates != null) {
              for (AppResourceProto.App.AppTemplate t : servicetemplates) {
                JSONObject templateJson = Util.convertToJson(t.getTemplate());

                if ((templateJson != null) && (templateJson.has("BANNERID"))) {
                  AccountsInternalConst.ServiceBannerType banner = AccountsInternalConst.ServiceBannerType.getBannerType(templateJson.getInt("BANNERID"));

                  templateJson.remove("BANNERID");
                  String template = com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJson, banner.getTemplatePath(), banner.getBannertemplateName());
                  if (Util.isValid(template)) {
                    AppResourceProto.App.AppTemplate appTemplate = t.toBuilder().setTemplate(template).build();
                    temp.add(appTemplate);
                  }
                }
              }
              serviceBanners.put(serviceName, temp);
            } else {
              serviceBanners.put(serviceName, temp);
            }
          }
          catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@SIGNIN:Exception while fetching templates ", e);
            temp = new ArrayList();
          }
        } else {
          temp = (List)serviceBanners.get(serviceName);
        }
      }
    }
    return temp;
  }

  /**
   * Sorts by priority, highest first: priorities 5 and 2 compare as 2 − 5 = −3, so 5 comes first.
   * On equal priority, a template whose parent app is the default service name used in
   * handleTokenPairSessionGeneration goes first.
   */
  public static void sortTemplates(List<AppResourceProto.App.AppTemplate> templatesList) {
    Collections.sort(templatesList, new Comparator<AppResourceProto.App.AppTemplate>()
    {
      public int compare(AppResourceProto.App.AppTemplate o1, AppResourceProto.App.AppTemplate o2)
      {
        if (o1.getBannerTemplateProps().getPriority() == o2.getBannerTemplateProps().getPriority()) {
          if (o1.getParent().getAppName().equalsIgnoreCase("AaaServer")) {
            return -1;
          }
          if (o2.getParent().getAppName().equalsIgnoreCase("AaaServer")) {
            return 1;
          }
          return 0;
        }
        return o2.getBannerTemplateProps().getPriority() - o1.getBannerTemplateProps().getPriority();
      }
    });
  }
  /**
   * Loads up to noOfBanners images named signinbanner_1.png, signinbanner_2.png and so on from
   * template/org_<orgID>/, skipping missing files. Each is re-encoded as PNG, embedded as a base64
   * data URI in the first BANNER5 component, and rendered. The list is cached per org, so a later
   * call with a different noOfBanners gets the cached list. On an exception the partial list is
   * returned uncached.
   */
  public static List<String> getOrgCustomBanners(String orgID, int noOfBanners) {
    List orgCustomBannerList = (List)orgCustomBanners.get(orgID);
    if (orgCustomBannerList == null) {
      synchronized (orgCustomBanners) {
        if (orgCustomBanners.containsKey(orgID)) {
          orgCustomBannerList = (List)orgCustomBanners.get(orgID);
        } else {
          InputStream bannerStream = null;
          ByteArrayOutputStream bannerOutStream = null;
          try {
            orgCustomBannerList = new ArrayList();

            JSONObject templateJSON = null;
            AccountsInternalConst.ServiceBannerType bannerType = AccountsInternalConst.ServiceBannerType.BANNER5;
            AccountsInternalConst.BannerComponent[] components = bannerType.getBannerComponent();
            String filePath = new StringBuilder().append("template/org_").append(orgID).append("/").append("signinbanner_").toString();

            for (int banner = 1; banner <= noOfBanners; banner++) {
              bannerStream = AccountsSetup.getInstance().getDFile(filePath + banner + ".png");

              if (bannerStream != null) {
                bannerOutStream = new ByteArrayOutputStream();
                ImageIO.write(ImageIO.read(bannerStream), "png", bannerOutStream);
                bannerOutStream.flush();
                templateJSON = new JSONObject().put(components[0].getKeyName(), "data:image/png;base64," + DatatypeConverter.printBase64Binary(bannerOutStream.toByteArray()));

                orgCustomBannerList.add(com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJSON, bannerType.getTemplatePath(), bannerType.getBannertemplateName()));
              }

            }

            orgCustomBanners.put(orgID, orgCustomBannerList);
          } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@Signin Portal Banners : Exception while fetching portalBanners ", e);
          } finally {
            RESTUtil.safeClose(bannerStream);
            RESTUtil.safeClose(bannerOutStream);
          }
        }
      }
    }
    return orgCustomBannerList;
  }

  /**
   * Replaces both banner caches with empty maps so the next lookups rebuild them.
   */
  public static void clearCache() {
    serviceBanners = new HashMap();
    orgCustomBanners = new HashMap();
  }

  /**
   * Stores the caller's IP, user agent, stk tracking cookie and referer under request_data in the
   * given token details JSON.
   */
  public static void setUserRequestData(HttpServletRequest request, JSONObject authTokenDetails) {
    JSONObject jsonDetails = new JSONObject();
    jsonDetails.put("ipAddress", request.getRemoteAddr());
    jsonDetails.put("userAgent", request.getHeader("User-Agent"));
    jsonDetails.put("stk", IAMUtil.getCookie(request, "stk"));
    jsonDetails.put("referer", request.getHeader("Referer"));
    authTokenDetails.put("request_data", jsonDetails);
  }

  /**
   * A GET request yields no login id when loginid.parameter.get.accept is set to anything other
   * than true; other methods always read LOGIN_ID.
   */
  public static String getLoginIDfromRequest(HttpServletRequest request) {
    return ("GET".equals(request.getMethod())) && (!"true".equals(AccountsConfiguration.getConfiguration("loginid.parameter.get.accept", "true"))) ? null : request.getParameter("LOGIN_ID");
  }

  /**
   * For a browser that already has a session, reads the token pair from cookies, exposes its raw
   * ADT as X_USER_RAW_ADT, and reuses handleTokenPairSessionGeneration without starting a new
   * session. No cookies are written, so a null response is allowed. A computed null redirect comes
   * back as an empty string, since put drops null values and optString defaults to empty.
   */
  public static String getRedirectUrlForExistSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, ClientPortalUtil.getCurrentZAID(), DataHandler.getInstance().isClientPortal());

    if (header != null) {
      String rawAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
      if (IAMUtil.isValid(rawAdt)) {
        request.setAttribute("X_USER_RAW_ADT", rawAdt);
        IAMResponse iamResponse = response != null ? new IAMResponse(response) : null;
        JSONObject tpJson = handleTokenPairSessionGeneration(user, params, request, iamResponse, false);

        if (tpJson != null) {
          return tpJson.optString("redirect_uri");
        }
      }
    }
    return null;
  }

  /**
   * Keeps the first two, the middle and the last two characters and masks the rest; replaceAll
   * with the regex dot matches every character. Example: johnsmith (9 chars, middle index 4)
   * becomes jo**s**th. Names of five characters or fewer are returned as is.
   */
  public static String getMorphedUserName(String username)
  {
    if ((!IAMUtil.isValid(username)) || (username.length() <= 5)) {
      return username;
    }
    return username.substring(0, 2) + username.substring(2, username.length() / 2).replaceAll(".", "*") + username.charAt(username.length() / 2) + username.substring(username.length() / 2 + 1, username.length() - 2).replaceAll(".", "*") + username.substring(username.length() - 2);
  }

  public static String getMorphedEmail(String emailId)
  {
    if (com.zoho.accounts.internal.util.Util.isValidEmailId(emailId)) {
      int index = emailId.indexOf(64);
      int visibleChars = emailId.substring(0, index).length() > 8 ? 4 : emailId.substring(0, index).length() > 2 ? emailId.substring(0, index).length() / 2 : 1;

      return emailId.substring(0, visibleChars < 2 ? visibleChars : visibleChars / 2) + emailId.substring(visibleChars < 2 ? visibleChars : visibleChars / 2, index - visibleChars / 2).replaceAll(".", "*") + emailId.substring(index - visibleChars / 2, index + 1) + getMorphedDomain(emailId.substring(index + 1));
    }
    return emailId;
  }
  
  /**
   * Uses email masking first, then mobile masking, and otherwise user-name masking.
   */
  public static String getMorphedIdentifier(String identifier) {
	    return IAMUtil.isValidEmailId(identifier) ? getMorphedEmail(identifier) : IAMUtil.isValidIAMMobileFormat(identifier) ? getMorphedMobile(identifier) : getMorphedUserName(identifier);
	  }

  /**
   * Masks the back half of each dot-separated label, rounding the visible part down: example
   * becomes exa**** and com becomes c**. One-character labels stay as they are.
   */
  public static String getMorphedDomain(String domain)
  {
    String mdomain = null;
    String[] dom = domain.split("[.]");
    for (String d : dom) {
      int maskCharCount = d.length() / 2;
      if (d.length() >= 2) {
        d = d.substring(0, maskCharCount) + d.substring(maskCharCount, d.length()).replaceAll(".", "*");
      }
      if (mdomain == null) {
        mdomain = d + '.';
      } else {
        mdomain = mdomain + d + '.';
      }
    }
    return mdomain.substring(0, mdomain.length() - 1);
  }
  
  /**
   * Rebuilds the sign-in URL from the current request. A client portal with a trusted serviceurl
   * goes straight to that URL. Otherwise the IAM server's /signin gets servicename, serviceurl and
   * signupurl (the last two encoded), plus every non-blank parameter from QUERY_PARAMS copied as
   * given.
   */
  public static String getSigninURLWithParams() {
    HttpServletRequest request = IAMUtil.getCurrentRequest();
    String servicename = request.getParameter("servicename");
    String serviceurl = request.getParameter("serviceurl");
    String signupUrl = request.getParameter("signupurl");
    String redirectURL = null;
    DataHandler dataHandler = DataHandler.getInstance();
    if (dataHandler.isClientPortal() && IAMUtil.isValid(serviceurl) && dataHandler.isTrustedDomain(request, null, servicename, serviceurl)) {
      redirectURL = serviceurl;
    }
    else {
      redirectURL = Util.getCurrentIAMServerURL(request) + "/signin";
      redirectURL = IAMUtil.isValid(servicename) ? IAMUtil.appendParam(redirectURL, "servicename", servicename) : redirectURL;
      redirectURL = IAMUtil.isValid(serviceurl) ? IAMUtil.appendParam(redirectURL, "serviceurl", Util.encode(serviceurl)) : redirectURL;
      redirectURL = IAMUtil.isValid(signupUrl) ? IAMUtil.appendParam(redirectURL, "signupurl", Util.encode(signupUrl)) : redirectURL;
      for (String param : QUERY_PARAMS) {
    	  redirectURL = IAMUtil.isValid(request.getParameter(param)) ? IAMUtil.appendParam(redirectURL, param, request.getParameter(param)) : redirectURL;
      }
    }
    return redirectURL;
  }
}
