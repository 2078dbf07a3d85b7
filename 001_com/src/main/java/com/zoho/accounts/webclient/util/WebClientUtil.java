package com.zoho.accounts.webclient.util;

import com.adventnet.iam.Address;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no instance state; the mutable static fields below
 * are shared by every thread that calls into it.
 */
public class WebClientUtil {
    public static final Logger LOGGER = Logger.getLogger(com.zoho.accounts.webclient.util.WebClientUtil.class.getName());
    /**
     * Paired with JS_REPL_SPECIALCHARS by index: the character at position i goes with the escape
     * string at the same position, so a carriage return pairs with backslash-r and a backslash
     * with a doubled backslash. Both arrays must keep the same length and order for that pairing
     * to hold.
     */
    public static final char[] JS_SPECIALCHARS = {
        '\r', '\n', '"', '\'', '/', '\\'};
    public static final String[] JS_REPL_SPECIALCHARS = {
        "\\r", "\\n", "\\\"", "\\'", "\\/", "\\\\"};
    
    public static Map<String, Boolean> isDomainHosted = new HashMap<String, Boolean>();
    /**
     * Ordered by pattern text alone, because the comparator looks only at toPattern(); two formats
     * with the same pattern but different locales therefore count as one element, which is how
     * getDateFormats ends up holding each pattern once.
     */
    private static TreeSet<SimpleDateFormat> uniqueDateFormats = new TreeSet<SimpleDateFormat>((SimpleDateFormat b1, SimpleDateFormat b2) -> b1.toPattern().compareTo(b2.toPattern()));
    /**
     * Lazily filled list of zone_name and zone_code objects read from the country time-zone file;
     * an empty list means not yet loaded, which is why clearCache resets it by assigning a fresh
     * empty list.
     */
    private static ArrayList<JSONObject> countryTimeZones = new ArrayList<JSONObject>();
    /**
     * Cached static resource version; null means not loaded, so getStaticVersion loads it on first
     * use, and reinitStaticVersion overwrites it only with a non-null value.
     */
    private static String staticVersion =null;

    /**
     * Resets the two reloadable caches differently: the static version is re-read at once, while
     * the time-zone list is only emptied and gets reloaded by the next tzCn or tzCnCommon call.
     */
    public static void clearCache()
    {
        reinitStaticVersion();
        countryTimeZones = new ArrayList<JSONObject>();
    }
    
    /**
     * Rejects null, the empty string and the literal text "null". The argument is an Object, so a
     * non-string value such as an Integer never equals either string and always counts as valid.
     */
    public static boolean isValid(Object str) {
        return (str != null && !(str.equals("null")) && !(str.equals("")));
    }

    /**
     * Synchronized so one thread parses the file at a time; a caller that waited on the lock finds
     * the list filled and returns it without reading again. Each line is split on '=' and kept
     * only when it has exactly two parts, so a line "A=B" becomes
     * {"zone_name":"B","zone_code":"A"}, while blank lines and lines whose value itself holds '='
     * are dropped. Any failure is logged and returns null, leaving the cache empty so a later call
     * tries again.
     */
    public static synchronized ArrayList<JSONObject> tzCnCommon(HttpServletRequest request) {
        try {
            if (countryTimeZones.isEmpty()) {

                // The list is built in a local and swapped in at the end, so the shared field
                // never holds a partly filled list.
                ArrayList<JSONObject> countryTimeZonesTemp = new ArrayList<JSONObject>();
                String timezone = Main.loadAsString(Main.getIAMPath() + "/locale/countries_timezones.properties");
                String[] timezones = timezone.split("\n");

                for (String tz : timezones) {
                    String[] tt = tz.split("=");
                    if (tt.length==2) {
                        countryTimeZonesTemp.add(new JSONObject().putOpt("zone_name", tt[1]).putOpt("zone_code", tt[0]));
                    }
                }
                countryTimeZones = countryTimeZonesTemp;
            }
            return countryTimeZones;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null,e);
            return null;
        }
    }
    /**
     * Takes the synchronized loader only while the cache is empty and then returns the shared
     * field; once the list is loaded, readers skip the lock.
     */
    public static ArrayList<JSONObject> tzCn(HttpServletRequest request){
        try{
            if (countryTimeZones.isEmpty()) {
            tzCnCommon(request);
        }
            return countryTimeZones;
        }
        catch(Exception e){
             LOGGER.log(Level.WARNING,null,e);
            return null;
        }
    }

    /**
     * Looks up the user's authorized-IP record keyed by fromIP and converts it to an IPRange. A
     * ResourceException that is already an IAMException is rethrown unchanged so its own error
     * code survives; any other resource failure becomes IAMErrorCode.Z101.
     */
    public static IPRange IPRangewithFromIP(String fromIP, long zuid) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zuid);
            AccountsProto.Account.User.UserAuthorizedIp userip = Accounts.getUserAuthorizedIpURI(user.getZaid(), zuid, fromIP).GET();
            return ProtoToZliteUtil.toIPRange(userip);
        } catch (com.zoho.resource.ResourceException ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
    }
    /**
     * Walks the user's OpenId links and returns the first whose identity provider differs from the
     * IdentityProvider.ZOHO value and whose email equals emailid exactly, case included. Returns
     * null when there are no links or none match; a failed user lookup or resource call propagates
     * as an exception.
     */
    public static AccountsProto.Account.User.OpenId IDPInfofromemailID(String emailid, String zuid) throws IAMException, ResourceException {        
                User user = Util.USERAPI.getUser(zuid);
                AccountsProto.Account.User.OpenId[] sysopenIDS = Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).GETS();
                if (sysopenIDS != null && sysopenIDS.length > 0) {
                    for (AccountsProto.Account.User.OpenId sys : sysopenIDS) {
                        if (sys.getIdp()!= AccountsConstants.IdentityProvider.ZOHO.dbValue() && sys.getEmailId().equals(emailid)) {
                            return sys;
                        }
                    }
                }
        return null;
    }

    /**
     * Accepts a request for callers that have one; the request is not used and the result equals
     * the two-argument form.
     */
    public static String returnDateString(DateFormat dateFormat, long milliSecs, HttpServletRequest request){
        return returnDateString(dateFormat, milliSecs);
    }
    /**
     * Turns an epoch-millisecond time into a localized relative phrase. Both the stored time and
     * now are converted to local date-times in the format's time zone, so day boundaries follow
     * the user's zone rather than the server's. A future time gives a today or days-to-go message;
     * a past time is bucketed from coarse to fine: calendar years, calendar months, then whole
     * days, hours and minutes of the exact elapsed duration, ending in a seconds-ago message.
     */
    public static String returnDateString(DateFormat dateFormat, long milliSecs) {
        
      LocalDateTime createdDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(milliSecs),
              dateFormat.getTimeZone().toZoneId());
      
      LocalDateTime currentLocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()),
              dateFormat.getTimeZone().toZoneId());
      
      // Only strictly future times take this branch; a time equal to now falls through to the past
      // buckets and ends as the seconds-ago message.
      if (milliSecs > System.currentTimeMillis()) {
          Period period = Period.between(currentLocalDateTime.toLocalDate(), createdDateTime.toLocalDate());
          long days = period.getDays();
          if (days == 0) {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.TODAY");
          }
          else {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.DAYS.TO.GO",days);
          }
      }

      // Years and months come from calendar dates, not elapsed milliseconds: a record made on the
      // 10th of one month and read on the 10th of the next counts as one month, and one made 45
      // days ago yields months=1 and the ONE.MONTH message.
      Period period = Period.between(createdDateTime.toLocalDate(), currentLocalDateTime.toLocalDate());
      if (period.getYears() > 0) {
            if (period.getYears() == 1) {
                return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.ONE.YEAR");
            }
            else {
                return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.YEARS.ELAPSED",period.getYears());
            }
        } else if (period.getMonths() > 0) {
            if (period.getMonths() == 1) {
                return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.ONE.MONTH");
            }
            else {
                return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.MONTHS.ELAPSED",period.getMonths());
            }
        }
        
      // Under a month the exact duration decides, and it can disagree with the calendar: created
      // at 23:00 and read at 01:00 the next day gives a period of zero years and months but a
      // duration of 2 hours, so the hours message is returned with 2.
      Duration duration = Duration.between(createdDateTime, currentLocalDateTime);
      long days = duration.toDays();
      if (days > 0) {
          if (days == 1) {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.ONEDAY.ELAPSED");
          }
          else {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.DAYS.ELAPSED",days);
              
          }
          
      }
      
      long hours = duration.toHours();
      if (hours > 0) {
          if (hours == 1) {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.ONE.HOUR");
          }
          else {
              return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.HOURS.ELAPSED",hours);
          }
          
      }
      
      
      // Durations under two minutes read as seconds ago; for example 90 seconds has toMinutes()
      // equal to 1 and lands in the else branch, while 2 minutes and up show the minute count.
      long miniutes = duration.toMinutes();
      if (miniutes >= 2) {
          return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.MINUTES.ELAPSED",miniutes);
      }
      else {
          return I18NUtil.getMessage("IAM.SETTINGS.AUTHORIZED.SECONDS.AGO");
      }
      
    }

    /**
     * Maps the parsed browser name to a localized label, an image key for the page and the major
     * version. The checks run in order and the first substring match wins, so a name holding
     * several of the tested substrings gets the earliest label. Unmatched names get the unknown
     * label and image with no version key; a JSON error is logged and whatever was already put is
     * returned.
     */
    public static JSONObject getBrowserDetails(UserAgent userAgent, HttpServletRequest request) {
        JSONObject BrowserDetails = new JSONObject();
        try {
            if (userAgent.getBrowserName().contains("Chrome")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.CHROME"));
                BrowserDetails.put("browser_image", "googlechrome");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else if (userAgent.getBrowserName().contains("Firefox")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.FIREFOX"));
                BrowserDetails.put("browser_image", "firefox");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else if (userAgent.getBrowserName().contains("Opera")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.OPERA"));
                BrowserDetails.put("browser_image", "opera");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else if (userAgent.getBrowserName().contains("Edg")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.EDGE"));
                BrowserDetails.put("browser_image", "microsoftedge");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else if (userAgent.getBrowserName().contains("IE")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.IE"));
                BrowserDetails.put("browser_image", "internetexplorer");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else if (userAgent.getBrowserName().contains("Safari")) {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.SAFARI"));
                BrowserDetails.put("browser_image", "safari");
                BrowserDetails.put("version", userAgent.getBrowserMajorVersion());
            } else {
                BrowserDetails.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.UNKNOWN"));
                BrowserDetails.put("browser_image", "browserunknown");
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Error while seqarching the browser details ", e);
        }
        return BrowserDetails;
    }

    /**
     * Wraps browser and device details under "browser" and "devicedetails". With no user-agent
     * string it skips parsing and fills fixed unknown-OS, personal-computer and unknown-browser
     * defaults, so both keys are present unless a JSON error is logged midway.
     */
    public static JSONObject useragentToDeviceDetails(String userAgentString, HttpServletRequest request) {
        JSONObject details = new JSONObject();
        try {
            JSONObject deviceDetails = new JSONObject();
            JSONObject browser = new JSONObject();
            if (userAgentString != null) {
                UserAgent ua = new UserAgent(userAgentString);
                browser = getBrowserDetails(ua, request);
                deviceDetails = getDeviceDetails(ua, userAgentString, request);
            } else {
                deviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.UNKNOWN"));
                deviceDetails.put("os_img", "osunknown");
                deviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.PC"));
                deviceDetails.put("device_img", "personalcomputer");
                browser.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.UNKNOWN"));
                browser.put("browser_image", "browserunknown");
            }
            details.put("browser", browser);
            details.put("devicedetails", deviceDetails);
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Error while seqarching the useragent to device details ", e);
        }
        return details;
    }

    /**
     * Fills the caller's session object in place and returns that same object. Browser and device
     * go under "browser_info" and "device_info" with the same null-user-agent defaults as
     * useragentToDeviceDetails. The IP block runs only for a valid ipInfo and the time block only
     * when createdTime is not -1, so -1 marks an unknown start time. Only JSONException is caught
     * here; other exceptions reach the caller.
     */
    public static JSONObject returnDateStringUserAgentDetails(User user, JSONObject tempSessions, long createdTime, String userAgentString, HttpServletRequest request,String ipInfo) throws Exception {
        try {
            JSONObject deviceDetails = new JSONObject();
            JSONObject browser = new JSONObject();
            if (userAgentString != null) {
                UserAgent ua = new UserAgent(userAgentString);
                browser = getBrowserDetails(ua, request);
                deviceDetails = getDeviceDetails(ua, userAgentString, request);
            } else {
                deviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.UNKNOWN"));
                deviceDetails.put("os_img", "osunknown");
                deviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.PC"));
                deviceDetails.put("device_img", "personalcomputer");
                browser.put("browser_name", Util.getI18NMsg(request, "IAM.BROWSER.NAME.UNKNOWN"));
                browser.put("browser_image", "browserunknown");
            }
            tempSessions.put("browser_info", browser);
            tempSessions.put("device_info", deviceDetails);
            if(Util.isValid(ipInfo)){
                // A private address is masked in the output, but the geolocation lookup below
                // still uses the real address string.
                if(IAMUtil.isPrivateIP(ipInfo)){
                    tempSessions.put("ip_address", "*******");
                }
                else{
                    tempSessions.put("ip_address", ipInfo);
                }
                IPInfo ipDetails = IPInfo.getIPInfo(ipInfo);
                // Location fields are added only when the lookup returns a record; without one the
                // session keeps its IP but gets no ip_info or location.
                if(ipDetails !=null){
                    tempSessions.put("ip_info",ipDetails.getAsJson());
                    String location=getLocationDetails(ipDetails);
                    tempSessions.put("location",location);
                }
            }
            if (createdTime != -1) {
                // The elapsed phrase and the formatted date both come from this one format, so
                // they use the same time zone as each other.
                DateFormat dateFormat=Util.getDateFormat(request, user);
                String dateElasp = returnDateString(dateFormat,createdTime);
                tempSessions.put("created_time_elapsed", dateElasp);
                tempSessions.put("created_time", createdTime);
                String dateFormatted = dateFormat.format(new Date(createdTime));
                tempSessions.put("created_date", dateFormatted);
            }  
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Error while seqarching the useragent to device details ", e);
        }
        return tempSessions;
    }

    /**
     * Joins city, region and country name with ", ", each turned into an upper-case first letter
     * followed by lower case, so "SAMPLE TOWN" becomes "Sample town". All three values must be
     * non-empty, since substring(0,1) on an empty string throws.
     */
    public static String getLocationDetails(IPInfo ipInfo){
        String location = ipInfo.getCity().substring(0,1).toUpperCase() + ipInfo.getCity().substring(1).toLowerCase() + ", " +
        ipInfo.getRegion().substring(0,1).toUpperCase() + ipInfo.getRegion().substring(1).toLowerCase() + ", " +
        ipInfo.getCountryName().substring(0,1).toUpperCase() + ipInfo.getCountryName().substring(1).toLowerCase();
        return location;
    }
    /**
     * Derives OS and device labels from both the parsed fields and raw substrings of the
     * user-agent string, and the first branch that matches decides. Windows is tested first, then
     * raw "macintosh", then the iPhone and iPad device names, then Linux or Ubuntu before Android,
     * so an OS name containing an earlier substring never reaches a later branch. Unrecognized
     * agents fall back to an unknown OS on a personal computer with no version.
     */
    public static JSONObject getDeviceDetails(UserAgent userAgent, String userAgentString, HttpServletRequest request) {
        JSONObject DeviceDetails = new JSONObject();
        try {
            if (userAgent.getOsName().contains("Windows")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.WINDOWS"));
                DeviceDetails.put("os_img", "windows");
                // Within the Windows branch the raw string decides phone versus PC; only the PC
                // path sets a version, with named labels for two releases and major.minor
                // otherwise.
                if (userAgentString.toLowerCase().contains("windows phone")) {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.WINDOWSPHONE"));
                    DeviceDetails.put("device_img", "windowsphone");
                } else {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.PC"));
                    DeviceDetails.put("device_img", "personalcomputer");
                    if (userAgent.getOsName().equals("Windows Vista")) {
                        DeviceDetails.put("version", Util.getI18NMsg(request, "IAM.OS.NAME.WINDOWS.VISTA"));
                    } else if (userAgent.getOsName().equals("Windows XP")) {
                        DeviceDetails.put("version", Util.getI18NMsg(request, "IAM.OS.NAME.WINDOWS.XP"));
                    } else {
                        DeviceDetails.put("version", userAgent.getOsMajorVersion() + "." + userAgent.getOsMinorVersion());
                    }
                }
            } else if (userAgentString.toLowerCase().contains("macintosh")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.MAC"));
                DeviceDetails.put("os_img", "osx");
                DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.MACBOOK"));
                DeviceDetails.put("device_img", "macbook");
                DeviceDetails.put("version", userAgent.getOsMajorVersion() + "." + userAgent.getOsMinorVersion());

            } else if (userAgent.getDeviceName().contains("iPhone")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.IOS"));
                DeviceDetails.put("os_img", "ios");
                DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.IPHONE"));
                DeviceDetails.put("device_img", "iphone");
                DeviceDetails.put("version", userAgent.getOsMajorVersion() + "." + userAgent.getOsMinorVersion());
            } else if (userAgent.getDeviceName().contains("iPad")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.IOS"));
                DeviceDetails.put("os_img", "ios");
                DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.IPAD"));
                DeviceDetails.put("device_img", "ipad");
                DeviceDetails.put("version", userAgent.getOsMajorVersion() + "." + userAgent.getOsMinorVersion());
            } else if (userAgent.getOsName().contains("Linux") || userAgent.getOsName().contains("Ubuntu")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.LINUX"));
                DeviceDetails.put("os_img", "linux");
                DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.PC"));
                DeviceDetails.put("device_img", "personalcomputer");
            } else if (userAgent.getOsName().contains("Android")) {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.ANDROID"));
                DeviceDetails.put("os_img", "android");

                // Android device makers are matched on the lower-cased raw string, and the order
                // matters: every string containing "sm-t" also contains "sm", so the tablet test
                // must come first. Strings matching no named maker are labelled mobile when they
                // contain "mobile" and Android tablet otherwise.
                if (userAgentString.toLowerCase().contains("nexus")) {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.NEXUS"));
                    DeviceDetails.put("device_img", "googlenexus");
                } else if (userAgentString.toLowerCase().contains("sm-t")) {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.SAMSUNG.TAB"));
                    DeviceDetails.put("device_img", "samsungtab");
                } else if (userAgentString.toLowerCase().contains("sm") || userAgentString.toLowerCase().contains("sg")) {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.SAMSUNG"));
                    DeviceDetails.put("device_img", "samsung");
                } else if(userAgentString.toLowerCase().contains("pixel")){
                    // The model suffix is the text after "Pixel " up to " Build" when the string
                    // mentions build, else up to the closing parenthesis; for "...Pixel 7
                    // Build/..." the label ends in "7".
                    String pixel_version;
                    if(userAgentString.toLowerCase().contains("build"))
                    {
                        pixel_version = StringUtils.substringBetween(userAgentString,"Pixel ", " Build");
                    }
                    else{
                        pixel_version = StringUtils.substringBetween(userAgentString,"Pixel ", ")");
                    }
                    DeviceDetails.put("device_name", Util.getI18NMsg(request,"IAM.DEVICE.NAME.GOOGLE_PIXEL")+ " " + pixel_version );
                    DeviceDetails.put("device_img", "pixel");
                } else if(userAgentString.toLowerCase().contains("oppo")){
                    DeviceDetails.put("device_name", Util.getI18NMsg(request,"IAM.DEVICE.NAME.OPPO"));
                    DeviceDetails.put("device_img", "oppo");
                } else if(userAgentString.toLowerCase().contains("vivo")){
                    DeviceDetails.put("device_name", Util.getI18NMsg(request,"IAM.DEVICE.NAME.VIVO"));
                    DeviceDetails.put("device_img", "vivo");
                } else if(userAgentString.toLowerCase().contains("oneplus")){
                    DeviceDetails.put("device_name", Util.getI18NMsg(request,"IAM.DEVICE.NAME.ONEPLUS"));
                    DeviceDetails.put("device_img", "oneplus");
                } else if(userAgentString.toLowerCase().contains("mobile")){
                    DeviceDetails.put("device_name", Util.getI18NMsg(request,"IAM.DEVICE.NAME.MOBILE"));
                    DeviceDetails.put("device_img", "mobiledevice");
                } else {
                    DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.ANDROID.TAB"));
                    DeviceDetails.put("device_img", "androidtablet");
                }
                

                // The parsed version is used only when both major and minor are known, that is not
                // -1; otherwise the text between "Android " and the next ";" is taken, so "Linux;
                // Android 10; K" gives "10".
                if (-1 !=userAgent.getOsMajorVersion() && -1 !=userAgent.getOsMinorVersion()) {
                    DeviceDetails.put("version", userAgent.getOsMajorVersion() + "." + userAgent.getOsMinorVersion());
                } else {
                    if (userAgentString.toLowerCase().contains("android")) {
                        DeviceDetails.put("version", StringUtils.substringBetween(userAgentString, "Android ", ";"));
                    }
                }
            } else {
                DeviceDetails.put("os_name", Util.getI18NMsg(request, "IAM.OS.NAME.UNKNOWN"));
                DeviceDetails.put("os_img", "osunknown");
                DeviceDetails.put("device_name", Util.getI18NMsg(request, "IAM.DEVICE.NAME.PC"));
                DeviceDetails.put("device_img", "personalcomputer");
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Error while seqarching the device details ", e);
        }
        return DeviceDetails;
    }
    /**
     * Returns the first app password whose label equals keyLabel, with its name, creation time in
     * raw, relative and formatted forms, the creating IP, its location when found, and its
     * password id. Any failure outside the location lookup is logged and, like a label with no
     * match, yields null.
     */
    public static JSONObject getAppPassFromLabel(String keyLabel, User user, HttpServletRequest request) {
        try {
            DateFormat dateFormat=Util.getDateFormat(request, user);
            List<Map> labels = CSPersistenceAPIImpl.getAppPasswords(user.getZUID());
            if (labels != null && labels.size() > 0) {
                for (Map app : labels) {
                    if (app.get("label").equals(keyLabel)) {
                        JSONObject app_info = new JSONObject();
                        app_info.put("app_name", keyLabel);
                        // generated_time must hold a Long; any other type fails the cast and lands
                        // in the outer catch, so the method returns null.
                        long createdTime = ((Long) app.get("generated_time"));
                        String date_elasp = returnDateString(dateFormat,createdTime, request);
                        app_info.put("created_time", createdTime);
                        app_info.put("created_time_elapsed", date_elasp);
                        String dateFormatted = dateFormat.format(new Date(createdTime));
                        app_info.put("created_date", dateFormatted);
                        app_info.put("created_ip", (String) app.get("generated_ip"));
                        // The location lookup has its own catch so that an IP lookup failure drops
                        // only the location field, not the whole entry.
                        try{
                            IPInfo ipInfo = IPInfo.getIPInfo((String) app.get("generated_ip"));
                            if(ipInfo !=null){
                                String locationDetails=getLocationDetails(ipInfo);
                                app_info.put("location",locationDetails);
                            }
                        }
                        catch(Exception e){
                            LOGGER.log(Level.WARNING,"Error while collecting location from the IP"+(String) app.get("generated_ip"), e);
                        }
                        String passID=(String) app.get("passwordid");
                        app_info.put("app_pass_id",passID);
                        return app_info;
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error while fetching app passwords for the user {0}", user.getZUID());
        }
        return null;
    }
    /**
     * Puts into obj whether the user has set the OneAuth pass phrase and, when so, the time it
     * was set, also as the user reads dates.
     */
    public static void includeUserOneAuthPassPhraseDetails(User user, HttpServletRequest request, JSONObject obj) throws IAMException
    {
            // A missing preference record leaves hasPassphrase false, so only has_passphrase is
            // written.
            AccountsProto.Account.User.OneAuthPreference pref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
            boolean hasPassphrase = pref != null && IAMUtil.isValid(pref.getPassPhrase());
            obj.put("has_passphrase", hasPassphrase);//No I18N
            if(hasPassphrase){
                    // The raw time must be put first because includeFormatedTimeInJson reads the
                    // field back from obj to build the elapsed and formatted variants.
                    obj.put("passphrase_time", pref.getPassPhraseTime());//No I18N
                    includeFormatedTimeInJson(user, request, obj, "passphrase_time");//No I18N
            }
    }

    /**
     * What the pages hand to the Murphy monitoring script: its configured app key and domain,
     * and the user's zuid; null when no app key is configured.
     */
    public static JSONObject getMurphyDetails(User user)
    {
            String appKey = AccountsConfiguration.getConfiguration("murphy.app.key", null);//No I18N
            if(!IAMUtil.isValid(appKey) || user == null){
                    return null;
            }
            return new JSONObject().put("app_key", appKey).put("domain", AccountsConfiguration.getConfiguration("murphy.domain", ""))//No I18N
                    .put("zuid", user.getZuid());//No I18N
    }

    /**
     * Builds the user's own date format through getUserDateFormat and delegates, so the output
     * follows the user's stored language, zone and pattern.
     */
    public static void includeFormatedTimeInJson(User user,HttpServletRequest request,JSONObject obj,String fieldName)
    {
            includeFormatedTimeInJson(getUserDateFormat(request, user), obj, fieldName);
    }

    /**
     * Adds fieldName_elapsed and fieldName_formated next to an epoch-millisecond field already in
     * obj. A null obj or invalid field name does nothing, and a stored value of -1 suppresses both
     * outputs.
     */
    public static void includeFormatedTimeInJson(DateFormat df,JSONObject obj,String fieldName)
    {
            if(obj!=null&& Util.isValid(fieldName)&& obj.optLong(fieldName)!=-1){
                    Long millis=obj.optLong(fieldName);
                    obj.put(fieldName+"_elapsed", returnDateString(df, millis,IAMUtil.getCurrentRequest()));
                    // With no format, the _formated field holds the Date object itself rather than
                    // formatted text.
                    obj.put(fieldName+"_formated", df!=null?df.format(new Date(millis)):new Date(millis));
            }
    }

    /**
     * Null in gives null out. The address is stored twice, HTML-encoded for markup and
     * JavaScript-encoded under email_id_ejs for script strings, so templates must pick the key
     * that matches where the value lands.
     */
    public static JSONObject toUiEmailJson(UserEmail ue){
        JSONObject jObj = null;
        if(ue!=null){
            jObj = new JSONObject();
            jObj.put("email_id", IAMEncoder.encodeHTML(ue.getEmailId()));
            jObj.put("email_id_ejs", IAMEncoder.encodeJavaScript(ue.getEmailId()));
            jObj.put("is_primary", ue.isPrimary());
            jObj.put("is_verified", ue.isConfirmed());
            jObj.put("created_time", ue.getCreatedTime());
        }
        return jObj;
    }
    /**
     * Null in gives null out. display_number joins dialing code and number, so dialing code 1 and
     * number 5550100 give "(+1) 5550100"; the bare number stays under mobile.
     */
    public static JSONObject toUiUserMobileJson(UserPhone up){
        JSONObject jObj = null;
        if(up!=null){
            jObj = new JSONObject();
            jObj.put("display_number", "(+"+up.getDialingCode()+") "+up.getPhoneNumber());
            jObj.put("mobile", up.getPhoneNumber());
            jObj.put("country_code", up.getCountryCode());
            jObj.put("is_verified", up.isVerified());
            jObj.put("is_primary", up.isPrimary());
            jObj.put("created_time", up.getCreatedTime());
            jObj.put("mode", up.getMode());
        }
        return jObj;
    }
    
    public static boolean hasOtherRecoveryOption(User user, String emailormobile) {
        boolean isemail = IAMUtil.isValidEmailId(emailormobile);
        try {
            List<String> confirmeduserEmails = com.zoho.accounts.internal.util.Util.getBlockedDomainEmails(user);
            if (!confirmeduserEmails.isEmpty()) {
                if (!isemail || confirmeduserEmails.size() > 1) {
                    return true;
                } else {
                    if (!emailormobile.equalsIgnoreCase(confirmeduserEmails.get(0))) {
                        return true;
                    }
                }
            }
            // Counts only verified numbers in recovery mode; when the input is a phone, its number
            // part is excluded so the input itself is not counted as another route.
            Criteria criteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).and(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true);
            if (!isemail) {
                UserPhone up = new UserPhone(emailormobile);
                criteria.and(Accounts.RESOURCE.USERMOBILE.MOBILE, Criteria.Comparator.NOT_EQUALS, up.getPhoneNumber());
            } 

            Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build();
            if (umURI.COUNT() > 0) {
                return true;
            }
            return false;
        }
        catch(ResourceException e) {
            LOGGER.log(Level.WARNING,"Exception while checking other recovery options");
            return false;
        }
    }

    /**
     * Walks the user's sign-in identifiers, which include phone-number entries as well as emails.
     * An entry for which isZohoEmail() is true returns true at once. An email entry counts unless
     * it is exactly the input email, case included; a phone entry counts when the input is an
     * email or when its id differs from the input. With no entries, or only the input itself, the
     * result is false.
     */
    public static boolean hasOtherLoginOptions(User user, String emailormobile) {
        boolean isemail = IAMUtil.isValidEmailId(emailormobile);
        List<UserEmail> list = user.getEmails();
        if (list != null && !list.isEmpty()) {
            for (UserEmail ue : list) {
                if (ue.isZohoEmail()) {
                    return true;
                } else if (ue.isEmailId()) {
                    if (isemail && ue.getEmailId().equals(emailormobile)) {
                        continue;
                    } else {
                        return true;
                    }
                } else if (ue.isPhoneNumber()) {
                    if (isemail) {
                        return true;
                    } else if(!ue.getEmailId().equals(emailormobile)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Each setting falls back in turn: language from the user, then the default language, then the
     * request locale; zone from the user, then the default zone id, then the JVM default; pattern
     * from the user preference, then the default pattern. SimpleDateFormat is not thread-safe, and
     * a new instance per call lets each caller use its own.
     */
    public static DateFormat getUserDateFormat(HttpServletRequest request,User user){
        String ulang = user.getLanguage()!= null ? user.getLanguage() : Util.getDefaultLanguage();
        Locale locale = (ulang != null) ? new Locale(ulang) : request.getLocale();
        String utz = user.getTimezone() != null ? user.getTimezone() : Util.getDefaultTimeZoneID();
        TimeZone tz = Util.isValid(utz) ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
        UserPreference upref = user.getUserPreference();
        DateFormat df = new SimpleDateFormat(upref != null && Util.isValid(upref.getDateFormat()) ? upref.getDateFormat() : Util.getDefaultDateFormat(), locale);
        df.setTimeZone(tz);
        return df;
    }
    /**
     * Fills the shared set on first call with the SHORT date format of every available locale plus
     * the default pattern; patterns repeated across locales collapse into one entry through the
     * set's comparator. Later calls return the same set object, so a change made by one caller is
     * seen by all.
     */
    public static TreeSet<SimpleDateFormat> getDateFormats(){
        if(uniqueDateFormats!=null&&!uniqueDateFormats.isEmpty())
            return uniqueDateFormats;
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            uniqueDateFormats.add((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale));
        }
        uniqueDateFormats.add(new SimpleDateFormat(Util.getDefaultDateFormat()));
        return uniqueDateFormats;
    }

    /**
     * Builds one member's view; a member record without a valid zuid yields an empty object. When
     * the member is the viewer given by zuid, the localized myself label replaces the encoded
     * name. The photo URL uses https or http to match the current request's scheme. An isModerator
     * value of 1 sets is_owner and 2 sets is_moderator; other values set neither.
     */
    public static JSONObject getGroupMemberDetails(AccountsProto.Account.Group.GroupMember mem, String zuid, String createdBy) throws Exception {
        JSONObject tmpMemeberJson = new JSONObject();

        String member_zuid = mem.getZuid();

        if (Util.isValid(member_zuid)) {
            User user = Util.USERAPI.getUser(Util.getLong(member_zuid));
            tmpMemeberJson.put("member_email", user.getDisplayId());
            if (member_zuid.equals(zuid)) {
                tmpMemeberJson.put("member_name", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.MEMBER.MYSELF"));
            } else {
                tmpMemeberJson.put("member_name", IAMEncoder.encodeHTML(mem.getFullName()));
                tmpMemeberJson.put("member_name_ejs", IAMEncoder.encodeJavaScript(mem.getFullName()));
            }

            String gmpid = IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().getScheme().equalsIgnoreCase("https")) + "/file?fs=thumb&ID=" + member_zuid + "&nps=404";
            tmpMemeberJson.put("member_photo_url", gmpid);

            if (mem.getIsModerator() == 1) {
                tmpMemeberJson.put("is_owner", true);
            } else if (mem.getIsModerator() == 2) {
                tmpMemeberJson.put("is_moderator", true);
            }
        }
        return tmpMemeberJson;
    }

    /**
     * Null input gives null. Each invited address becomes an entry keyed by the invitee's display
     * id when an account exists, else by the address itself; addresses that resolve to the same
     * key keep only the last. Known accounts also get encoded names and a photo URL.
     */
    public static JSONObject getGroupPendingInvitationDetails(List<String> pendingInvitations) throws Exception {
        if (pendingInvitations != null) {
            JSONObject invited_members = new JSONObject();
            for (String invited_email : pendingInvitations) {
                String usrpid;
                JSONObject tmpMemeberJson = new JSONObject();
                User usr = Util.USERAPI.getUser(invited_email);
                if (usr != null) {
                    usrpid = usr.getDisplayId();
                    tmpMemeberJson.put("invited_name", IAMEncoder.encodeHTML(usr.getDisplayName()));
                    tmpMemeberJson.put("invited_email", IAMEncoder.encodeHTML(invited_email));
                    tmpMemeberJson.put("invited_name_ejs", IAMEncoder.encodeJavaScript(usr.getDisplayName()));
                    tmpMemeberJson.put("invited_email_ejs", IAMEncoder.encodeJavaScript(invited_email));

                    String gmpid = IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().getScheme().equalsIgnoreCase("https")) + "/file?fs=thumb&ID=" + usr.getZUID() + "&nps=404";
                    tmpMemeberJson.put("invited_photo_url", gmpid);
                } else {
                    usrpid = invited_email;
                    tmpMemeberJson.put("invited_email", invited_email);
                }
                invited_members.put(usrpid, tmpMemeberJson);
            }
            return invited_members;
        }
        return null;
    }

    /**
     * Same shape as the pending-invitation builder with rejected_member_* keys; for a known
     * account the email field shows the account's display id rather than the invited address.
     */
    public static JSONObject getGroupRejectedInvitationDetails(List<String> rejectedInvitations) throws Exception {
        if (rejectedInvitations != null) {
            JSONObject rejected_members = new JSONObject();
            for (String rejected_email : rejectedInvitations) {
                String usrpid;
                JSONObject tmpMemeberJson = new JSONObject();
                User usr = Util.USERAPI.getUser(rejected_email);
                if (usr != null) {
                    usrpid = usr.getDisplayId();
                    tmpMemeberJson.put("rejected_member_name", IAMEncoder.encodeHTML(usr.getDisplayName()));
                    tmpMemeberJson.put("rejected_member_email", IAMEncoder.encodeHTML(usr.getDisplayId()));

                    String gmpid = IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().getScheme().equalsIgnoreCase("https")) + "/file?fs=thumb&ID=" + usr.getZUID() + "&nps=404";
                    tmpMemeberJson.put("rejected_member_photo_url", gmpid);
                } else {
                    usrpid = rejected_email;
                    tmpMemeberJson.put("rejected_member_email", rejected_email);
                }
                rejected_members.put(usrpid, tmpMemeberJson);
            }
            return rejected_members;
        }
        return null;
    }

    /**
     * Builds a group card for the viewer zuid; the viewer's own membership record sets
     * is_moderator. With needMembers the members are keyed by display id, skipping those whose
     * account is missing or closed. Invitation lists are added only when the viewer is a moderator
     * and isIncludedPendingInvitations is set; invite status 0 goes to pending, 2 to rejected, and
     * any other status is left out.
     */
    public static JSONObject getGroupDetails(Group group, boolean needMembers, boolean isIncludedPendingInvitations, String zuid) throws Exception {
        String grpid = String.valueOf(group.getZGID());
        String enzgid = IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().getScheme().equalsIgnoreCase("https")) + "/file?fs=thumb&ID=" + group.getZGID() + "&nps=404";
        GroupMember member = group.getMember(Util.getLong(zuid));
        String groupDesc = group.getDescription() == null ? "" : group.getDescription();
        JSONObject tmpGroupJson = new JSONObject();
        tmpGroupJson.put("group_id", grpid);
        tmpGroupJson.put("group_name", IAMEncoder.encodeHTML(group.getGroupName()));
        tmpGroupJson.put("group_description", IAMEncoder.encodeHTML(groupDesc));
        tmpGroupJson.put("group_name_ejs", IAMEncoder.encodeJavaScript(group.getGroupName()));
        tmpGroupJson.put("group_description_ejs", IAMEncoder.encodeJavaScript(groupDesc));

        tmpGroupJson.put("group_strength", group.getMembersSize());
        tmpGroupJson.put("group_photo_url", enzgid);

        if (member != null) {
            tmpGroupJson.put("is_moderator", member.isModerator());
        }

        if (needMembers) {

            // Members are fetched from the personal group space resource rather than taken from
            // the Group object passed in, so the list reflects stored membership at call time.
            AccountsProto.Account.Group.GroupMember[] groupMembers = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, group.getZGID()).GETS();

            JSONObject group_members = new JSONObject();

            for (AccountsProto.Account.Group.GroupMember groupMember : groupMembers) {
                User user = Util.USERAPI.getUser(Util.getLong(groupMember.getZuid()));
                if (user != null && !user.isClosed()) {
                    String createdBy = String.valueOf(group.getGroupOwnerZUID());
                    JSONObject memDetails = getGroupMemberDetails(groupMember, zuid, createdBy);
                    group_members.put(user.getDisplayId(), memDetails);
                }
            }
            tmpGroupJson.put("group_members", group_members);
        }

        if (member != null && member.isModerator() && isIncludedPendingInvitations) {

            List<String> pendingEmails = new ArrayList<>();
            List<String> rejectedEmails = new ArrayList<>();
            AccountsProto.Account.Group.GroupInvitation[] gis = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, group.getZGID()).GETS();
            if (gis != null && gis.length > 0) {
                for (AccountsProto.Account.Group.GroupInvitation gi : gis) {
                    if (gi.getInviteStatus() == 0) {
                        pendingEmails.add(gi.getInviteEmailId());
                    } else if (gi.getInviteStatus() == 2) {
                        rejectedEmails.add(gi.getInviteEmailId());
                    }
                }
            }

            if (pendingEmails != null) {
                JSONObject invited_members = getGroupPendingInvitationDetails(pendingEmails);
                tmpGroupJson.put("pending_invitations", invited_members);
            }

            if (rejectedEmails != null) {
                JSONObject rejectedMemberDetails = getGroupRejectedInvitationDetails(rejectedEmails);
                tmpGroupJson.put("rejected_invitations", rejectedMemberDetails);
            }
        }
        return tmpGroupJson;
    }

    /**
     * Counts configured MFA methods per preference, keyed by MFAPreference.dbValue(). SMS counts
     * verified TFA-mode numbers, TOTP counts verified secret keys of the totp type, HARDWARE_KEY
     * counts yubikey-type registrations, and EXO_STAR is 1 when its property is the text "true". A
     * mode the user lacks has no key rather than 0. Any resource failure is logged and yields
     * null, which callers must handle.
     */
    public static HashMap<Integer, Integer> getUserConfiguredModesVsCount(User user) {
        HashMap<Integer, Integer> configuredModesMap = new HashMap<>();
        try {
            int count = 0;
            Criteria c2 = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
                    .and(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true);        // Fetching count of verified TFA numbers
            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c2).build();
            count = (int) RestProtoUtil.COUNT(uri);
            if (count > 0) {
                configuredModesMap.put(AccountsConstants.MFAPreference.SMS.dbValue(), count);
            }

            count = (int) RestProtoUtil.COUNT(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())))
                    .build());
            if (count > 0) {
                configuredModesMap.put(AccountsConstants.MFAPreference.TOTP.dbValue(), count);
            }

            // Devices that isOneAuthAboveRequiredVersion accepts for "2.0" count only in mfa mode,
            // as MYZOHO_APP with no biometric or MYZOHO_BIOMETRIC with FaceID or TouchID; other
            // bio types add nothing. Older devices count when verified and set up in a OneAuth app
            // mode, under that setup mode's preference. Example: two TouchID devices plus one such
            // older device give MYZOHO_BIOMETRIC=2 and 1 under the older device's mode.
            AccountsProto.Account.User.UserDevice[] arr = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
            if (arr != null && arr.length > 0) {
                for (AccountsProto.Account.User.UserDevice ud : arr) {
                    if (UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0")) //fetches details of myzoho app
                    {
                        if (ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
                            if (ud.getBioType() == AccountsInternalConst.BioType.NoBIO.getIntValue()) {
                                configuredModesMap.put(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue(), configuredModesMap.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) ? configuredModesMap.get(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) + 1 : 1);
                            }
                            if (ud.getBioType() == AccountsInternalConst.BioType.FaceID.getIntValue() || ud.getBioType() == AccountsInternalConst.BioType.TouchID.getIntValue()) {
                                configuredModesMap.put(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue(), configuredModesMap.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) ? configuredModesMap.get(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) + 1 : 1);
                            }
                        }
                    } else {
                        if (ud.getIsVerified()) {
                            if (AccountsConstants.MFAPreference.isOneAuthAppMode(ud.getSetupMode())) {
                                Integer mfaPref = AccountsConstants.MFAPreference.valueOfInt(ud.getSetupMode()).dbValue();
                                configuredModesMap.put(mfaPref, configuredModesMap.containsKey(mfaPref) ? configuredModesMap.get(mfaPref) + 1 : 1);
                            }
                        }
                    }
                }
            }

            Criteria criteria = new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue());
            count = (int) RestProtoUtil.COUNT(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
            if (count > 0) {
                configuredModesMap.put(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue(), count);
            }

            AccountsProto.Account.User.Properties exoProp = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IAM_EXO_PROPERTY").GET();
            if (exoProp != null && "true".equals(exoProp.getPropValue())) {
                configuredModesMap.put(AccountsConstants.MFAPreference.EXO_STAR.dbValue(), 1);
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception occured when fetching user configured modes", e);
            return null;
        }
        return configuredModesMap;
    }

    /**
     * Maps a device's auth mode and bio type to a preference value: in mfa mode a biometric type
     * gives MYZOHO_BIOMETRIC and any other gives MYZOHO_APP; every other mode gives -1.
     */
    public static int getEquivalentPref(int mode, int biotype) {
        if (mode == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
            return AccountsInternalConst.BioType.isBio(biotype) ? AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue() : AccountsConstants.MFAPreference.MYZOHO_APP.dbValue();
        } else {
            return -1;
        }
    }

    /**
     * Passes through to the setup singleton, which picks the script URL for this request.
     */
    public static String getWMSJSURL(HttpServletRequest request) {

        return AccountsSetup.getInstance().getWMSJSUrl(request);
    }

    /**
     * The WMS script's integrity value, or with sriValues its SRI values, as the setup gives them.
     */
    public static String getWMSIntegritry(boolean sriValues) {
        return AccountsSetup.getInstance().getWMSJSIntegrity(sriValues);
    }
      /**
       * Returns the cached version, loading it on first use; a null load result is not cached, so
       * the next call tries to load again.
       */
      private static String getStaticVersion()
    {
        if(staticVersion != null)
        {
            return staticVersion;
        }
        staticVersion=loadStaticVersion(false);
        return staticVersion;
    }
    /**
     * The configured iam.new.static.version wins; only when it is unset is the StaticVersion
     * property read from a properties file under ../blog relative to the conf path. A read failure
     * is logged and returns null. The stream is closed in finally whether loading succeeded or
     * not.
     */
    private static String loadStaticVersion(boolean checkOnlyConf)
    {
        String staticVersiontemp=AccountsConfiguration.getConfiguration("iam.new.static.version",null);
        if(staticVersiontemp!= null && checkOnlyConf)
        {
            return staticVersiontemp;
        }
        FileInputStream fis = null;        
        try {
            if (staticVersiontemp== null) {
                Properties properties = new Properties();
                fis = new FileInputStream(Main.getConfPath() + "/../blog/zohoaccounts.txt");
                properties.load(fis);
                staticVersiontemp= (String) properties.get("StaticVersion");
            }
        }
        catch (Exception ex) {        
            LOGGER.log(Level.WARNING, null, ex);
            return staticVersiontemp;
        } finally {
            RESTUtil.safeClose(fis);
        }         
        return staticVersiontemp;
    }
    /**
     * Replaces the cache only with a non-null result, so a failed reload keeps the previous
     * version in use.
     */
    public static void reinitStaticVersion() {
        String staticVersiontmp=loadStaticVersion(true);
        if(staticVersiontmp != null)
        {
            staticVersion=staticVersiontmp;
        }
    }
    

    /**
     * Sums the user's configured MFA methods. When the auth-domain policy lists allowed modes,
     * only those keys are summed; otherwise every configured mode counts. Example: configured
     * {SMS:2, TOTP:1} with only the TOTP value allowed gives 1, and with no list gives 3. A null
     * map gives 0; each list entry must be a decimal integer or parseInt throws. A resource
     * failure becomes IAMErrorCode.Z101.
     */
    public static int mfaModesCount(User user) throws IAMException {
        try {
            HashMap<Integer, Integer> configurationsMap = getUserConfiguredModesVsCount(user);
            int count = 0;
            if(configurationsMap ==null){
                return 0;
            }
            List<String> allowedModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
            if (allowedModeList != null && !allowedModeList.isEmpty()) {
                for(String allowedMode : allowedModeList) {
                    if (configurationsMap.containsKey(Integer.parseInt(allowedMode))) {
                        count += configurationsMap.get(Integer.parseInt(allowedMode));
                    }
                }
            } else {
                for (int i : configurationsMap.keySet()) {
                    count += configurationsMap.get(i);
                }
            }
            return count;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching mfa data : ", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    /**
     * Defaults to sending the change alert and notification mail.
     */
    public static boolean changeMFAPreference(User user, int status, int preference) throws IAMException {
        return changeMFAPreference(user, status, preference, true);
    }

    /**
     * Sets the user's MFA status and preference; the alert and the mail of the change go out only
     * when sendAlert is true.
     */
    public static boolean changeMFAPreference(User user, int status, int preference, boolean sendAlert) throws IAMException {
        try {
            com.zoho.accounts.AccountsProto.Account.User.Preference prefer = (com.zoho.accounts.AccountsProto.Account.User.Preference) RestProtoUtil.GET(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()));
            // If the stored status and preference already match, nothing is written and no alert
            // is sent, though the finally block still clears the user cache.
            if (prefer != null && prefer.getUserTfaStatus() == status && prefer.getTfaPrefOption() == preference) {
                return true;
            }
            // Writes the new status and preference, then deletes every auth token of the tfaticket
            // type for the user; the alert and mail go out only after both calls return.
            RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()), com.zoho.accounts.AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(status).setTfaPrefOption(preference).build());
            RestProtoUtil.DELETE(Accounts.getAuthTokenURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name())).build());
            if (sendAlert) {
                AlertUtil.sendMFAUpdateAlert(IAMUtil.getCurrentRequest(), user, status, preference, -1L, System.currentTimeMillis());
                Util.sendTFAStatusNotificationMail(IAMUtil.getCurrentRequest(), user, false);
            }
            return true;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception Changing MFA preference : ", e);
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return false;
        } finally {
            // Runs on every exit path, the no-change return and failures included, so the cached
            // current user is cleared in each case.
            TicketManager.clearCurrentUserCache();
        }
    }

    /**
     * Only org users whose policy lookup returns a policy get org limits; everyone else gets the
     * configured default policy. Min age is reported when positive or -1, and expiry only when it
     * is not -1. With a password record it also reports the remaining min-age wait and the days
     * left before expiry.
     */
    public static JSONObject getPasswordPolicy(User user, AccountsProto.Account.User.Password password) throws IAMException {
        if (user != null) {
            JSONObject ppJson = new JSONObject();
            PasswordPolicy pp = user.isOrgUser() ? Util.USERAPI.getPasswordPolicy(user.getZuid()) : null;
            if (pp != null) {
                ppJson.put("min_length", pp.getMinimumPasswordLength());
                ppJson.put("max_length", pp.getMaximumPasswordLength());
                ppJson.put("check_contains_login_name", AccountsConfiguration.getConfiguration("enable.password.emailId.check", "true"));
                ppJson.put("min_length_to_ignore_char_checks", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.length.ignore.check", "12")));
                ppJson.put("min_spl_chars", pp.getMinimumSpecialChars());
                ppJson.put("min_numeric_chars", pp.getMinimumNumericChars());
                ppJson.put("mixed_case", pp.isMixedCaseEnforced());
                ppJson.put("password_history", pp.getNumberOfPasswordsToRember());
                if (pp.getPasswordMinAge() > 0 || pp.getPasswordMinAge() == -1) {
                    ppJson.put("password_min_age", pp.getPasswordMinAge());
                }
                if (pp.getPasswordExpiryDays() != -1) {
                    ppJson.put("expiry_days", pp.getPasswordExpiryDays());
                }

                if (password != null) {
                    if (pp.getPasswordMinAge() > 0 || pp.getPasswordMinAge() == -1) {
                        // -1 passes through unchanged; otherwise the wait is modified time plus
                        // min age minus now, in milliseconds. Example: a min age of 86,400,000 and
                        // a change 7,200,000 ms ago leave 79,200,000. A wait that has already run
                        // out is not reported.
                        long ageRemaining = pp.getPasswordMinAge() == -1 ? -1 : (password.getModifiedTime() + pp.getPasswordMinAge()) - System.currentTimeMillis();
                        if (ageRemaining > 0 || ageRemaining == -1) {
                            ppJson.put("password_age_remaining", ageRemaining);
                            // The request attribute is set before the PP116 message is built, and
                            // the same value goes into the JSON.
                            IAMUtil.getCurrentRequest().setAttribute("PASSWORD_AGE_EXPIRY_TIME", ageRemaining);
                            ppJson.put("password_age_warning", PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), IAMException.IAMErrorCode.PP116));
                        }
                    }
                    if (pp.getPasswordExpiryDays() != -1) {
                        // Whole days since the last change are subtracted from the expiry days; a
                        // modified time of 0 or less falls back to registration time. Example: 90
                        // expiry days and 30.5 days elapsed give 60, since toDays truncates; after
                        // 100 days it gives -10.
                        ppJson.put("days_remaining", pp.getPasswordExpiryDays() - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - (password.getModifiedTime() > 0 ? password.getModifiedTime() : user.getRegisteredTime())));
                    }
                }
                return ppJson;
            }
        }
        return getZohoDefaultPasswordPolicy();
    }

    /**
     * Same limits as the user-based overload but from a given policy and without per-password
     * fields; null falls back to the default policy.
     */
    public static JSONObject getPasswordPolicy(PasswordPolicy pp) {
        if (pp != null) {
            JSONObject ppJson = new JSONObject();
            ppJson.put("min_length", pp.getMinimumPasswordLength());
            ppJson.put("max_length", pp.getMaximumPasswordLength());
            ppJson.put("check_contains_login_name", AccountsConfiguration.getConfiguration("enable.password.emailId.check", "true"));
            ppJson.put("min_length_to_ignore_char_checks", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.length.ignore.check", "12")));
            ppJson.put("min_spl_chars", pp.getMinimumSpecialChars());
            ppJson.put("min_numeric_chars", pp.getMinimumNumericChars());
            ppJson.put("mixed_case", pp.isMixedCaseEnforced());
            ppJson.put("password_history", pp.getNumberOfPasswordsToRember());
            if (pp.getPasswordMinAge() > 0 || pp.getPasswordMinAge() == -1) {
                ppJson.put("password_min_age", pp.getPasswordMinAge());
            }
            if (pp.getPasswordExpiryDays() != -1) {
                ppJson.put("expiry_days", pp.getPasswordExpiryDays());
            }
            return ppJson;
        }
        return getZohoDefaultPasswordPolicy();
    }

    /**
     * Built entirely from configuration with fallbacks, so with nothing configured it gives one
     * special character, one digit, mixed case on, a history of 1 and the 12-character threshold.
     * Both boolean flags go through Boolean.valueOf, so any text other than "true", ignoring case,
     * turns them off.
     */
    private static JSONObject getZohoDefaultPasswordPolicy() {
        JSONObject ppJson = new JSONObject();
        ppJson.put("min_length", Util.getUserPasswordDefaultMinLength());
        ppJson.put("max_length", Util.getUserPasswordDefaultMaxLength());
        ppJson.put("check_contains_login_name", Boolean.valueOf(AccountsConfiguration.getConfiguration("enable.password.emailId.check", "true")));
        ppJson.put("min_length_to_ignore_char_checks", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.length.ignore.check", "12")));
        ppJson.put("min_spl_chars", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character", "1")));
        ppJson.put("min_numeric_chars", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character", "1")));
        ppJson.put("mixed_case", Boolean.valueOf(AccountsConfiguration.getConfiguration("enable.password.mixedcase.check", "true")));
        ppJson.put("password_history", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history", "1")));
        return ppJson;
    }
    /**
     * As below, and a provider whose sign-in mode is not among the allowed modes is also hidden.
     * A null list leaves every provider as below.
     */
    public static void checkFSEnabled(List<AccountsConstants.SignInPrimaryModes> allowedModes, Map<String, Object> rootMap, HttpServletRequest request){
        // The base pass runs first so this filter can switch off what it enabled. Only keys
        // already present under the lower-case mode name change, and they can only become false,
        // never true.
        checkFSEnabled(rootMap, request);
        if (allowedModes == null) {
            return;
        }
        for (AccountsConstants.SignInPrimaryModes mode : AccountsConstants.SignInPrimaryModes.values()) {
            if (rootMap.containsKey(mode.name().toLowerCase()) && !allowedModes.contains(mode)) {
                rootMap.put(mode.name().toLowerCase(), false);
            }
        }
    }

    /**
     * Writes a Boolean per federated sign-in provider name into rootMap. A valid show_idps list
     * takes precedence and shows only the providers it names, compared by lower-case name; for
     * example "google,apple" enables those two and disables the rest. Otherwise hide_idps and the
     * older per-provider flags build a hide set, hidden providers get false and the rest get
     * isCommonFSEnabledFor's answer. gapps and icloud are not written in either path.
     */
    public static void checkFSEnabled(Map<String, Object> rootMap,HttpServletRequest request){
        Set<String> hidefs=null;
        Set<String> showfs=null;
        if (Util.isValid(request.getParameter("show_idps"))) {
            showfs = new HashSet<>(Arrays.asList(request.getParameter("show_idps").split(",")));
            for(AccountsInternalConst.OAuthProvider oauthProvider :AccountsInternalConst.OAuthProvider.values()){
                if(oauthProvider != AccountsInternalConst.OAuthProvider.gapps && oauthProvider != AccountsInternalConst.OAuthProvider.icloud){        
                    rootMap.put(oauthProvider.name(), showfs.contains(oauthProvider.name().toLowerCase()));
                }
            }
        } else {
            if (Util.isValid(request.getParameter("hide_idps"))) {
                hidefs = new HashSet<>(Arrays.asList(request.getParameter("hide_idps").split(",")));
            } else {
                hidefs = new HashSet<>();
            }
            // Each legacy flag counts only when its value is exactly "true"; any other value,
            // "TRUE" included, leaves the provider to the list and the configured setting.
            if ("true".equals(request.getParameter("hidegooglesignin"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.google.name());
            }
            if ("true".equals(request.getParameter("hideazure"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.azure.name());
            }
            if ("true".equals(request.getParameter("hidefbconnect"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.facebook.name());
            }
            if ("true".equals(request.getParameter("hidebaidu"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.baidu.name());
            }
            if ("true".equals(request.getParameter("hidedouban"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.douban.name());
            }
            if ("true".equals(request.getParameter("hideweibo"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.weibo.name());
            }
            if ("true".equals(request.getParameter("hideqq"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.qq.name());
            }
            if ("true".equals(request.getParameter("hideslack"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.slack.name());
            }
            if ("true".equals(request.getParameter("hideyahoosignin"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.yahoo.name());
            }
            if ("true".equals(request.getParameter("hidewechat"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.wechat.name());
            }
            if ("true".equals(request.getParameter("hidelinkedin"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.linkedin.name());
            }
            if ("true".equals(request.getParameter("hidetwitter"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.twitter.name());
            }
            if ("true".equals(request.getParameter("hideapple"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.apple.name());
            }
            if ("true".equals(request.getParameter("hideintuit"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.intuit.name());
            }
            if ("true".equals(request.getParameter("hideadp"))) {
                hidefs.add(AccountsInternalConst.OAuthProvider.adp.name());
            }
            for(AccountsInternalConst.OAuthProvider oauthProvider :AccountsInternalConst.OAuthProvider.values()){
                if(oauthProvider.name() != AccountsInternalConst.OAuthProvider.gapps.name() && oauthProvider.name() != AccountsInternalConst.OAuthProvider.icloud.name()){
                    if (hidefs.contains(oauthProvider.name().toLowerCase())) {
                       rootMap.put(oauthProvider.name(), false);
                   }else{
                    rootMap.put(oauthProvider.name(),Util.isCommonFSEnabledFor(oauthProvider.name()));
                   }
               }
            }
        }
    }

    /**
     * The MFA settings view of the current user, with the MFA modes the user may set up under
     * "allowed_modes".
     */
    public static JSONObject getCurrentUserMfaDetails(List<String> userAllowedMFAModeList) throws Exception{
        JSONObject mfa = getCurrentUserMfaDetails();
        mfa.put("allowed_modes", new JSONArray(userAllowedMFAModeList)); //No I18N
        return mfa;
    }

    /**
     * The current user's MFA devices, one resource each, as getCurrentUserMfaDetails lists them.
     */
    public static ResourceObject[] fetchAllDeviceDetails() throws ICRESTException {
        try {
            JSONObject devices = getCurrentUserMfaDetails().optJSONObject("devices");
            JSONArray deviceArray = devices != null ? devices.optJSONArray("device") : null;
            // With no devices section the array has length zero, so the loop never reaches the
            // null deviceArray.
            ResourceObject[] resources = new ResourceObject[deviceArray != null ? deviceArray.length() : 0];
            for (int i = 0; i < resources.length; i++) {
                resources[i] = new DefaultResourceObject(deviceArray.getJSONObject(i));
            }
            return resources;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching the MFA devices", e);
            // Every failure, a JSON error included, is logged and converted to the REST exception
            // type by the shared helper.
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }

    /**
     * Builds the current user's MFA settings view: app devices, SMS numbers, TOTP key, security
     * keys and passkeys, the EXO setting, recovery-code info and preference flags, plus trusted
     * browsers and edit rights for a Ticket user. "modes" lists, in this order, devices, otp,
     * totp, yubikey and exo for each one present; passkeys are reported without being added to it.
     * Resource reads are not caught here, so a failure ends the whole call with an exception.
     */
    public static JSONObject getCurrentUserMfaDetails() throws Exception{
        User user = IAMUtil.getCurrentUser();
        UserPreference upref = user.getUserPreference();
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        // Only a Ticket-backed user counts as signed in; this flag gates the trusted-browser and
        // permission block at the end.
        boolean isAuthenticated = user instanceof Ticket;
        JSONObject mfa = new JSONObject();
        JSONArray modes = new JSONArray();      
        DateFormat dateFormat = Util.getDateFormat(request, user, false, false);
        AccountsProto.Account.User.UserDevice[] devices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
        if(devices != null) {
            int count = 0;
            JSONArray mfaDevices = new JSONArray();
            for(AccountsProto.Account.User.UserDevice device : devices) {
                JSONObject mfaDevice = new JSONObject();
                // Newer app devices appear only in mfa mode, built by DeviceAuthFactor; older ones
                // only when verified and set up in a OneAuth app mode, built by OneAuthFactor.
                // Skipped devices are not counted, and "devices" joins the mode list only when at
                // least one is shown.
                if(UserDeviceUtil.isOneAuthAboveRequiredVersion(device,"2.0")){
                    if(device.getMode() != (AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())) {
                        continue;
                    }
                    DeviceAuthFactor dev = new DeviceAuthFactor(device, user,request);
                    mfaDevice = dev.toJson();
                    mfaDevice.put("device_info", device.getDeviceInfo());
                }
                else{
                    if(!device.getIsVerified() || !AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) 
                       continue;
                    OneAuthFactor oaf = new OneAuthFactor(device, user,request);
                    mfaDevice = oaf.toJson();
                    mfaDevice.put("device_info", device.getDeviceInfo());
                }
                mfaDevice.put("created_time", device.getCreatedTime());
                includeFormatedTimeInJson(dateFormat, mfaDevice, "created_time");
                mfaDevices.put(mfaDevice);
                count ++ ;
            }
            if (count > 0) {
                mfa.put("devices", new JSONObject().put("device", mfaDevices).put("count", count));
                modes.put("devices");
            }
        }

        // MOBILE
        boolean isSmsAllowed = com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.SMS);
        // Recovery-mode numbers are listed only when SMS MFA is allowed for the user; TFA-mode
        // numbers are listed either way.
        AccountsProto.Account.User.UserMobile[] userMobileList = PhoneUtil.getUserVerifiedNumbers(user);
        if(userMobileList != null) {
            int count = 0;
            int recoveryCount = 0;
            JSONArray mobiles = new JSONArray();
            JSONArray recoveryMobiles = new JSONArray();
            JSONObject mobilesJson = new JSONObject();
            String loginNumber = null;
            // The login number is the number part of the user's mobile screen name, compared with
            // each stored number to set is_login_mobile.
            if(user.getMobileScreenName() != null) {
                loginNumber = new UserPhone(user.getMobileScreenName().getEmailId()).getPhoneNumber();
            }
            for(AccountsProto.Account.User.UserMobile mobile : userMobileList ) {
                if(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() || (isSmsAllowed && mobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())) {
                    MobileAuthFactor mob = new MobileAuthFactor(mobile,user,request);
                    JSONObject m = mob.toJsonData(true).put("created_time", mobile.getCreatedTime()).put("country_code", mobile.getCountryCode()).put("dailing_code", SMSUtil.getISDCode(mobile.getCountryCode()));
                    if(loginNumber != null && mobile.getMobile().equals(loginNumber)) {
                        m.put("is_login_mobile", true);
                    }
                    includeFormatedTimeInJson(dateFormat, m,"created_time");
                    if(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
                        mobiles.put(m);
                        count++;
                    }
                    else {
                        m.put("recovery_num", UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobile.getCountryCode()) + "",mobile.getMobile()));
                        recoveryMobiles.put(m);
                        recoveryCount++;
                    }
                }
            }

            if(count > 0) {
                mobilesJson.put("mobile",mobiles).put("count", count);
                modes.put(AccountsConstants.AuthModes.otp.toString());

            }
            // Recovery numbers are shown when there are two or more, or when
            // hasOtherRecoveryOption finds another route besides the single one.
            if(recoveryCount !=0 && (recoveryCount >1 || hasOtherRecoveryOption(user, recoveryMobiles.getJSONObject(0).getString("recovery_num")))) {
                mobilesJson.put("recovery_mobile",recoveryMobiles).put("recovery_count", recoveryCount);
            }
            if(mobilesJson.length() != 0){
                mfa.put(AccountsConstants.AuthModes.otp.toString(),mobilesJson);
            } 
        }
        else if(isSmsAllowed && !IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
            // Reached only when no verified numbers come back, SMS is allowed and there is no
            // valid current ticket; the work-address mobile is offered under address_mobile if it
            // is in the IAM mobile format.
            Address address = user.getWorkAddress().getAddress();
            if (address != null && IAMUtil.isValidIAMMobileFormat(address.getMobile())) {
                UserPhone userPhone = new UserPhone(address.getMobile());
                JSONObject mobData = new JSONObject().put("r_mobile", address.getMobile()).put("country_code",     SMSUtil.getCountryCode(userPhone.getDialingCode()));
                mfa.put(AccountsConstants.AuthModes.otp.toString(), new JSONObject().put("address_mobile", mobData));
            }
        }

        // TOTP
        AccountsProto.Account.User.UserSecretKey usk=  Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build().GET();
        // A single totp-type key is read; its creation time is formatted and its secretkey field
        // is added to the output.
        if (usk != null) {
            JSONObject usJson = new JSONObject().put("created_time", usk.getCreatedTime());
            includeFormatedTimeInJson(dateFormat, usJson,"created_time");
            usJson.put("secretkey", usk.getSecretKey());
            mfa.put(AccountsConstants.AuthModes.totp.toString(), usJson );
            modes.put(AccountsConstants.AuthModes.totp.toString());
        }

        // KEYS
        boolean isHidePasskey = (Boolean) AccountsConfiguration.getConfigurationTyped("hide.mfa.passkey.configuration", true) || IAMUtil.isClientUser();
        // Passkey setup is hidden when configuration says so, which is the default, or for client
        // users; the flag is sent whether or not any keys exist.
        mfa.put("hidePasskey", isHidePasskey);
        AccountsProto.Account.User.YubikeyRegistrationData[] yurd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZUID()).GETS();
        if (yurd != null) {
            int yubCount = 0, passKeyCount = 0;
            JSONArray ja = new JSONArray(), jPass = new JSONArray();
            // Registrations are split by isPassKey: the rest count as security keys with an
            // authenticator model, passkeys get their own section. Each key id is sent twice,
            // HTML-encoded for display and encrypted under e_keyName.
            for (AccountsProto.Account.User.YubikeyRegistrationData y : yurd) {
                String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label", y.getYubikeyId(), true);
                if(!com.zoho.accounts.internal.util.Util.isPassKey(y)) {
                    yubCount++;
                    ja.put(new JSONObject().put("authenticator_model", WebauthnConst.AuthenticatorModel.getAuthenticatorModel(y.getAaguid()))
                    .put("key_name", IAMEncoder.encodeHTML(y.getYubikeyId())).put("e_keyName", e_keyName)
                    .put("created_time_elapsed", returnDateString(dateFormat, y.getCreatedTime(), request) ));
                } else {
                    passKeyCount ++;
                    jPass.put(new JSONObject().put("key_name", IAMEncoder.encodeHTML(y.getYubikeyId()))
                    .put("e_keyName", e_keyName)
                    .put("created_time_elapsed", returnDateString(dateFormat, y.getCreatedTime(), request) ));
                }
            }
            if (yubCount > 0) {
                mfa.put(AccountsConstants.AuthModes.yubikey.toString(), new JSONObject().put("yubikey", ja).put("count", yubCount));
                modes.put(AccountsConstants.AuthModes.yubikey.toString());
            }
            if (passKeyCount >0) {
                mfa.put(AccountsConstants.AuthModes.passkey.toString(), new JSONObject().put("passkey", jPass).put("count", passKeyCount));
            }
        }
        AccountsProto.Account.User.Properties p = Accounts.getPropertiesURI(user.getZaid(),user.getZuid(),"IAM_EXO_PROPERTY").GET();
        if(p !=null && p.getPropValue().equalsIgnoreCase("true")) {
            AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(user.getZaid(),user.getZuid(), "IAM_EXO_CREATED_TIME").GET();
            // Without a creation-time property the elapsed field is -1 instead of a phrase.
            mfa.put(AccountsConstants.AuthModes.exo.toString(), new JSONObject().put("exo_star", true).put("created_time_elapsed", prop != null ? WebClientUtil.returnDateString(dateFormat, IAMUtil.getLong(prop.getPropValue()), IAMUtil.getCurrentRequest()) : -1));
            modes.put(AccountsConstants.AuthModes.exo.toString());
        }

        mfa.put("bc_cr_time",getRecoveryCodesInfo(user));
        // With no preference record MFA reads as off and primary as the text "-1".
        mfa.put("is_mfa_activated", upref != null ? upref.isTFAEnabled() : false);
        mfa.put("primary", upref != null ? upref.getTFAPrefOption() : "-1");
        if(DeviceAuthFactor.isPasswordlessUser(user)){
            mfa.put("is_passwordless", true);
        }
        mfa.put("modes", modes);
        
        if (isAuthenticated) {
            JSONObject trustedBrowsers = new JSONObject();
            List<UserSession> listSessions = CSPersistenceAPIImpl.getUserTFASession(user.getZUID());
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = Util.getUserAuthDomainMFAPolicy(user);
            // The auth-domain MFA policy's trust validity overrides the configured default unless
            // it is -1; the value is in days.
            int trustMFASess = mfaPolicy != null && mfaPolicy.getTrustMfaSessionValidity() != -1 ?
                    mfaPolicy.getTrustMfaSessionValidity() : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue();
            if(listSessions != null && !listSessions.isEmpty()) {
                if (trustMFASess > 0) {
                    JSONObject tempSessions = null;
                    List<String> invalidTickets = new ArrayList<>(listSessions.size());
                    for (UserSession us : listSessions) {
                        // The long literal makes the last multiplication long: 30 days is
                        // 2,592,000 seconds, and times 1000 gives 2,592,000,000 ms, above the int
                        // maximum. A session that started longer ago than the window is skipped
                        // and its ticket queued for clearing.
                        if ((System.currentTimeMillis() - us.getStartTime()) > (trustMFASess * 24 * 60 * 60 * 1000l)) {
                            invalidTickets.add(us.getTicket());
                            continue;
                        }
                        tempSessions = new JSONObject();
                        returnDateStringUserAgentDetails(user, tempSessions, us.getStartTime(), us.getUserAgent(), request, us.getFromIP());
                        // The ticket is encrypted before use as both the map key and a field, so
                        // the page data carries only the encrypted form.
                        String sessionTicket = CryptoUtil.EAREncrypt( "accounts.ear.secret.label", us.getTicket(), false);
                        tempSessions.put("session_ticket", sessionTicket);
                        trustedBrowsers.put(sessionTicket, tempSessions);
                    }
                    if (!invalidTickets.isEmpty()) {
                        UserTaskExecutionQueue.enqueue(UserTaskExecutionQueue.UserTask.CLEAR_TFA_TICKETS, user.getZaid(), user.getZuid(), invalidTickets);
                    }
                }
                else{
                    // A trust window of zero or less lists no browsers and queues the clearing
                    // task with a null ticket list instead of a chosen few.
                    UserTaskExecutionQueue.enqueue(UserTaskExecutionQueue.UserTask.CLEAR_TFA_TICKETS, user.getZaid(), user.getZuid(), null);
                }
            }
            mfa.put("confirmed_user", user.isConfirmed());
            mfa.put("trusted_browsers", trustedBrowsers);
            mfa.put("trusted_days", trustMFASess);
            mfa.put("tb_help", (Object) AccountsConfiguration.IAM_TRUSTEDBROWSER_FAQ_LINK.getValue());
            boolean isUserAllowedToDisableTFA = Util.isUserAllowedToDisableTFA(user);
            mfa.put("is_update_allowed",isUserAllowedToDisableTFA);
            // Deleting an MFA method is allowed when more than one allowed method is counted, or
            // when the user may turn MFA off entirely.
            mfa.put("is_mfa_delete_allowed", mfaModesCount(user)>1 || isUserAllowedToDisableTFA);
        }
        return mfa;
    }

    /**
     * An org policy that restricts backup codes returns only allow_codes=false. Otherwise
     * allow_codes is true, with a creation phrase when a recovery-code record exists; a failed
     * lookup is logged and still returns allow_codes=true without the phrase.
     */
    private static JSONObject getRecoveryCodesInfo(User user) throws IAMException {
        JSONObject rec=new JSONObject();
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) :null;
            if(mfaPolicy !=null && mfaPolicy.getRestrictBackup()){
            return rec.put("allow_codes",false);
            }
        try{
            AccountsProto.Account.User.RecoveryCode rc =Accounts.getRecoveryCodeURI(user.getZaid(),user.getZuid()).GET();
            if(rc != null) {
                DateFormat dateFormat = Util.getDateFormat(IAMUtil.getCurrentRequest(), user, false, false);
                rec.put("created_time_elapsed", WebClientUtil.returnDateString(dateFormat, rc.getCreatedTime(), IAMUtil.getCurrentRequest()));
            }
        }
        catch(com.zoho.resource.ResourceException e){
            LOGGER.log(Level.WARNING,"@@TFAResource: Exception while getting recovery codes info : ",e);
        }
    return rec.put("allow_codes",true);
    }

    /**
     * Tells whether a record exists for the given MFA mode: SMS needs a TFA-mode number, TOTP any
     * secret key, the OneAuth modes a verified device with app version 1.0 or none in that setup
     * mode, EXO_STAR the property and HARDWARE_KEY any registration. Other modes give false.
     */
    public static boolean checkMfaDetails(String zaid, String zuid, AccountsConstants.MFAPreference mode) throws com.zoho.resource.ResourceException{
        switch (mode){
            case SMS:
            if(Accounts.getUserMobileURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())).build().GET()!=null){
                return true;
            }
                break;
            case TOTP:
                if(Accounts.getUserSecretKeyURI(zaid, zuid).GET()!=null){
                    return true;
                }
                break;
            case ONEAUTH_TOUCH_ID:
            case ONEAUTH_SCAN_QR:
            case ONEAUTH_PUSH_NOTIF:
            case ONEAUTH_TOTP:
            case ONEAUTH_FACE_ID:
                Criteria oneauth = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, "1.0").or(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, null));
                if(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true).and(oneauth).and(new Criteria(Accounts.RESOURCE.USERDEVICE.SETUP_MODE, mode.dbValue()))).build().GETS() != null){
                    return true;
                }
                break;
            case MYZOHO_BIOMETRIC:
            case MYZOHO_APP:
                // Newer devices in mfa mode match when their bio type maps to the requested mode,
                // or when their stored preference option equals it.
                Criteria myZoho = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null").and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0"));
                AccountsProto.Account.User.UserDevice[] devices = Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(myZoho.and((new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())))).build().GETS();
                if(devices != null) {
                    for (AccountsProto.Account.User.UserDevice dev : devices) {
                        AccountsConstants.MFAPreference bioMode= AccountsInternalConst.BioType.isBio(dev.getBioType()) ? AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC : AccountsConstants.MFAPreference.MYZOHO_APP;
                        if(mode== bioMode){
                            return true;
                        }
                        if(AccountsConstants.MFAPreference.valueOfInt(dev.getPrefOption()) == mode){
                            return true;
                        }
                    }
                }
                break;
            case EXO_STAR:
                if(Accounts.getPropertiesURI(zaid, zuid, "IAM_EXO_PROPERTY").GET()!=null){
                    return true;
                }
                break;
            case HARDWARE_KEY:
                if(Accounts.getYubikeyRegistrationDataURI(zaid, zuid).GET()!= null){
                    return true;
                }
            default: break;
        }
    
    return false;
    }

    /**
     * Turns an existing recovery-mode number into an MFA number. It throws REST errors when SMS
     * MFA is not allowed for the user, when org policy forbids adding an MFA number, or when the
     * change would leave no other sign-in or recovery route. It returns false without changes when
     * the number does not exist or is not in recovery mode.
     */
    public static boolean convertToMfaMobile(String mobile, User user) throws Exception {
        if(!com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.SMS)) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : " + AccountsConstants.MFAPreference.SMS.getDisplayName())
                    .addCustomData("localized_message",
                            I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE", AccountsConstants.MFAPreference.SMS.getDisplayName()));
        }
        if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName())) {
            throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.MFA.NUMBER.ADD"));
        }

        boolean isAuthenticated = user instanceof Ticket;
        Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
        UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(umURI.GET());
        if(up == null || up.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() || up.getMode() != AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
            return false;
        }
        if(!hasOtherLoginOptions(user,up.getIAMFormatMobile()) || !hasOtherRecoveryOption(user, up.getPhoneNumber())) {
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message",
                            I18NUtil.getMessage("IAM.PHONEMAKEMFA.RECOVERY.CANT.CHANGE.TO.MFA"));
        }
        // The number becomes primary only when the user has no TFA-mode number yet.
        boolean isPrimary = false;
        if(Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
                .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()))
                .build().GET() == null) {
            isPrimary = true;
        }
        umURI.PUT(AccountsProto.Account.User.UserMobile.newBuilder()
                .setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
                .setIsPrimary(isPrimary)
                .build());
        // When mfaModesCount is exactly 1 after the write, changeMFAPreference sets status 1 with
        // SMS as the preference, which also sends its alert and mail.
        if(isAuthenticated){
            if(mfaModesCount(user) == 1)
                changeMFAPreference(user, 1, AccountsConstants.MFAPreference.SMS.dbValue());
        }
        TicketManager.clearCurrentUserCache();
        return true;
    }

    /**
     * Generates new recovery codes and, only if that succeeds and the codes read back, returns
     * them with the creation time raw, formatted and relative, and the user's first and last name.
     * Any other outcome returns null; exceptions propagate.
     */
    public static JSONObject generateBackupCodes(HttpServletRequest request,User user) throws Exception {
        JSONObject recoveryCodesJson=null;
        if (CSPersistenceAPIImpl.generateRecoveryCodes(user)) {
            Map<String, String> recoveryCodes = CSPersistenceAPIImpl.getRecoveryCodes(user);
            if (null != recoveryCodes) {
                String codes = recoveryCodes.get("RECOVERY_CODES");
                // CREATED_TIME comes back as text and is parsed to a long before formatting.
                Long time = IAMUtil.getLong(recoveryCodes.get("CREATED_TIME"));
                DateFormat df = Util.getDateFormat(request, user, false, false);
                String createdTime = df.format(new Date(time));
                recoveryCodesJson = new JSONObject();
                recoveryCodesJson.put("recovery_code", codes);
                recoveryCodesJson.put("created_date", createdTime);
                recoveryCodesJson.put("created_time", time);
                recoveryCodesJson.put("created_time_elapsed", returnDateString(df, time, request));
                recoveryCodesJson.put("user", user.getFirstName() + " " + user.getLastName());
            }
        }
        return recoveryCodesJson;
    }

    /**
     * Saves the current user's backup-code preference named by status, with the time and the
     * browser and OS parsed from the request's User-Agent. An unknown status gives false with
     * nothing written. The three property writes run in order and are not undone together, so a
     * failure on a later one leaves the earlier ones saved and returns false.
     */
    public static boolean updateCurrentUserBackupCodesStatus(String status) {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();
        AccountsInternalConst.TFARecoveryPreference trp = AccountsInternalConst.TFARecoveryPreference.getTFARecoveryPreference(status);
        if(trp!= null){
            try {
                Accounts.getPropertiesURI(user.getZaid(), user.getZuid(),Util.appendIAMPropertyPrefix(AccountsInternalConst.TFARecoveryCodesProperties.TFA_RECOVERY_PREFERENCE.getValue()))
                        .POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder().setPropValue(trp.getValue()).build());
                Accounts.getPropertiesURI(user.getZaid(), user.getZuid(),Util.appendIAMPropertyPrefix(AccountsInternalConst.TFARecoveryCodesProperties.TFA_RECOVERY_LAST_UPDATED_TIME.getValue()))
                        .POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis()+"").build());
                
                UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
                JSONObject json = new JSONObject();
                json.put(AccountsInternalConst.TFARecoveryCodesProperties.TFA_BROWSER_KEY.getValue(), userAgent.getBrowserName());
                json.put(AccountsInternalConst.TFARecoveryCodesProperties.TFA_OS_KEY.getValue(), userAgent.getOsName());
                Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix(AccountsInternalConst.TFARecoveryCodesProperties.TFA_BKPCODES_INFO.getValue())).
                        POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder().setPropValue(json.toString()).build());
                return true;
            }
            catch(JSONException e) {
                LOGGER.log(Level.WARNING, "Exception while saving TFA recovery code to json :: ",e);
                return false;
            }
            catch (com.zoho.resource.ResourceException e) {
                LOGGER.log(Level.WARNING, "Error while updating TFA properties for ZUID ::"+user.getZuid(),e);
                return false;
            }
        }
        return false;
    }

    /**
     * Logout-menu data: encoded display name, logout URL, photo URL matching the request scheme,
     * primary email and zuid. The present location's description is added only when
     * show.user.current.dc is on. Any failure is logged and gives null, which callers must handle.
     */
    public static JSONObject getLogoutData(HttpServletRequest req, User user) {
        try {
            JSONObject userMap = new JSONObject();
            userMap.put("displayName", IAMEncoder.encodeHTML(user.getDisplayName()));
            userMap.put("logoutUrl", Util.getCurrentLogoutURL(req,"AaaServer",""));
            userMap.put("profilePic", IAMProxy.getContactsServerURL(req.getScheme().equalsIgnoreCase("https")) + "/file?fs=thumb&ID=" + user.getZuid() + "&nps=404");
            userMap.put("email", user.getPrimaryEmail());
            boolean showUserCurrentDC =(Boolean)AccountsConfiguration.getConfigurationTyped("show.user.current.dc", Boolean.FALSE) ;
            userMap.put("showUserCurrentDC", showUserCurrentDC);
            if(showUserCurrentDC){
                userMap.put("currDC", DCLUtil.getPresentLocation().getDescription());
            }
            userMap.put("zuid", user.getZuid());
            return userMap;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting logout data", ex);
        }
        return null;
    }
}
