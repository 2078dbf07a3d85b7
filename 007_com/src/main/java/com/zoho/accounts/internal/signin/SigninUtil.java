/*
 * Support code for the sign-in flow, in four main paths. It decides whether a sign-in looks
 * suspicious by turning the client IP into a "City, State, Country" region and checking it against
 * a trusted-device cookie and the user's stored trusted locations and user agents. It turns failed
 * attempts into audits, brute-force counters, captcha challenges and a thrown ICRESTException. It
 * runs the policy checks, then either redirects to MFA or builds the token-pair session cookies
 * and the redirect. Request attributes ("suspcs_actn", "useragent_id", "invalid_satck",
 * "X_USER_RAW_ADT") and the thread-local "trusted_location" pass state between steps. So
 * getSuspiciousActivityAction must run before setCookieAndReturnTokenPair, and
 * getTrustedLocationAndUserAgentData fills a cache that getTrustedZoneVerificationAction reads
 * later in the same thread.
 */
package com.zoho.accounts.internal.signin;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.audit.AuditSubscriber;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.ThreadLocalObjects;

import freemarker.template.Configuration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.alert.SendAlert;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserSigninLocation;
import com.zoho.accounts.AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util.AccountsUIURLs;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.AuditSubscriber.AuditEvents;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.ServiceSpecificConfigurations;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import java.util.Arrays;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONException;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.RoutingPolicy;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import java.util.Properties;
import java.util.TreeMap;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.Cookie;
import com.zoho.accounts.AgentEncryptor;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.agent.CryptoHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.RESTUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;
import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.security.SecurityUtil;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static helpers and static caches; callers never create an instance, so all shared
 * state lives in the static fields and in request or thread-local attributes.
 */
public class SigninUtil
{
    private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());
    /**
     * Name of the sign-in tracking cookie that setSignInTrackCookie creates and that the failure
     * and AMFA audits read; those methods spell "stk" as a literal, so a rename has to touch every
     * one of them.
     */
    public static final String SIGNIN_TRACK_COOKIE = "stk";
    /**
     * Cache of rendered sign-in banner templates keyed by service name, filled lazily by
     * getServiceBanners and dropped by clearCache; a service with no templates is cached as an
     * empty list so the store is not queried again.
     */
    private static Map<String, List<AppResourceProto.App.AppTemplate>> serviceBanners = new HashMap<>();
    /**
     * Cache of rendered org banner HTML keyed by org id, filled by getOrgCustomBanners and dropped
     * by clearCache.
     */
    private static Map<String, List<String>> orgCustomBanners = new HashMap<>();
    /**
     * One FreeMarker configuration shared by every banner render in getServiceBanners and
     * getOrgCustomBanners.
     */
    private static Configuration config = new Configuration();
    /**
     * Request parameters that getSigninURLWithParams copies, when present and valid, onto the
     * rebuilt sign-in URL; a new display option has to be listed here to survive that redirect.
     */
    public static final String[] QUERY_PARAMS = {"hide_signup", "portal_name", "hide_fs", "hidegooglesignin",
            "hideyahoosignin", "hidefbconnect", "hidelinkedin", "hidetwitter", "hideweibo", "hidebaidu", "hidedouban",
            "hideqq", "hideazure", "hidewechat", "hideapple", "hideadp", "hideintuit", "hideslack", "hidezoho",
            "hide_idps", "show_idps", "hide_title", "hide_logo", "hiderightpanel", "hide_change", "hide_reg_link",
            "hide_secure", "darkmode", "QRLogin", "context", "idp", "appname", "IAM_CID", "service_language",
            "portal_id", "portal_domain", "orgtype", "iam_ovtt"};
    /**
     * Maps an auth mode name to the configuration key that switches that mode on or off for
     * sign-in; modes missing from the map give a null key in getConfigurationKey.
     */
    private static Map<String, String> zohoAllowedSigninModeKeys;

    static
    {
        // Maps each auth mode that needs an explicit check to its "<mode>.auth.allowed.for.signin" key
        Map<String, String> tempMap = new HashMap<>();
        // Only email is listed, so the map ends up with one entry: "email" to
        // "email.auth.allowed.for.signin".
        AccountsConstants.AuthModes[] checkRequiredModes = {AccountsConstants.AuthModes.email};
        for (AccountsConstants.AuthModes mode : checkRequiredModes)
        {
            String modeString = mode.name();
            tempMap.put(modeString, modeString.toLowerCase() + ".auth.allowed.for.signin");
        }
        // The map is assigned once, after it is fully built, and nothing in this class writes to
        // it afterwards.
        zohoAllowedSigninModeKeys = tempMap;
    }

    /**
     * Outcome of the suspicious-sign-in check: ALLOW is the default and lets the sign-in go on,
     * ALERT is returned when the location is known but the device is new there, and VERIFY when
     * the location matches no stored trusted location closely enough.
     */
    public enum Action {ALLOW,ALERT,VERIFY};

    /**
     * How many hours a domain verification link of a sign-in (AMFA) stays valid.
     */
    public static int getAMFADigestExpiryHours() {
        // The setting is read as text with a default of "24" and parsed on each call, so a change
        // to the setting applies without a restart.
        return IAMUtil.getInt(AccountsConfiguration.getConfiguration("amfa.domain.verification.expiry.hours", "24")); //No I18N
    }

    /**
     * Granularity of a match against a stored location; a smaller type number means a closer
     * match, and callers keep the smallest one they see. getTrustedLocationLevel only ever yields
     * STATE or COUNTRY.
     */
    public enum TrustedLocation {CITY(0),STATE(1),COUNTRY(2);
        private int location;
        TrustedLocation(int type){
            location = type;
        }
        public int getType(){
            return location;
        }
    };
    
    /**
     * Entry point of the suspicious-sign-in check; the result is cached on the request so that
     * later steps, above all setCookieAndReturnTokenPair, can decide whether to issue a
     * trusted-device cookie.
     */
    public static SuspiciousSigninAction getSuspiciousActivityAction(HttpServletRequest req,User user,String ipAddress,JSONObject userAgent)
    {
        // A result already stored on this request wins when it is ALERT or VERIFY, so a second
        // call in the same request returns the same verdict without querying the store again.
        SuspiciousSigninAction status = getSuspiciousActivityActionFromRequest(req);
        if(status != null && status.getAction() != Action.ALLOW)
        {
            return status;        
        }
        // With no parsed user agent, no location or device check runs and the request keeps the
        // default ALLOW.
        if(userAgent != null)
        {
            JSONObject location = getLocation(ipAddress);
            // A valid trusted cookie for this user, device and location skips every store lookup
            // and leaves the status as ALLOW.
            if(!isTrustedCookie(req, user, location, userAgent))
            {
                status = getTrustedDeviceAndLocationAction(req, user, location, userAgent);
            }
        }
        // Stored even when it is ALLOW, so getSuspiciousActivityActionFromRequest returns this
        // same object later in the request.
        req.setAttribute("suspcs_actn", status);
        return status;
    }

    /**
     * Never returns null: with nothing stored on the request it gives a fresh ALLOW action.
     */
    public static SuspiciousSigninAction getSuspiciousActivityActionFromRequest(HttpServletRequest req)
    {
        if(req.getAttribute("suspcs_actn") != null)
        {
            return (SuspiciousSigninAction)req.getAttribute("suspcs_actn");        
        }
        return new SuspiciousSigninAction().setAction(Action.ALLOW);
    }
    
    /**
     * Gate for the whole trusted-location tracking feature, checked per account and user.
     */
    public static boolean isSuspiciousActivityTrackEnabled(String zaid,String zuid)
    {
        return Util.isUserAllowedForFeature("suspicious.login.alert.release", "alert.mail.zohocorp.org", zaid, zuid);
    }
    
    /**
     * Separate gate for the admin alert mail, checked per account and user.
     */
    public static boolean isAlertMailFeatureEnabled(String zaid,String zuid)
    {
        return Util.isUserAllowedForFeature("suspicious.login.alert.admin.release", "orgadmin.alert.mail.org", zaid, zuid);
    }

    /**
     * One cookie per user, so several users on the same browser keep separate trust; with the
     * default name, zuid 12345 gives "IAMSATCK_12345".
     */
    public static String getSuspiciousActivityCookieName(User user)
    {
        return AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK") + "_"+user.getZuid();
    }

    public static long getTrustedDeviceValidityTime()
    {
        // Days to milliseconds; 24L makes the product long before it grows, so 30 days gives
        // 2,592,000,000 without int overflow.
        return AccountsConfiguration.TRUSTED_DEVICES_CONFIRMATION_PERIOD.toIntValue() * 24L * 3600 * 1000;
    }
    
    public static long getCookieValidityTime()
    {
        // Same conversion as getTrustedDeviceValidityTime, for the trusted-cookie setting.
        return AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24L * 3600 * 1000;
    }

    /**
     * Returns null for an invalid IP, for a failed or empty IP lookup, for an incomplete location,
     * and for any exception, which is only logged.
     */
    public static JSONObject getLocation(String remoteIP)
    {
        try
        {
            if (!IAMUtil.isValid(remoteIP))
            {
                return null;
            }
            IPInfo ipInfo = IPInfo.getIPInfo(remoteIP);
            if (ipInfo == null)
            {
                return null;
            }
            return parseLocation(ipInfo);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while fetching the location details",e);
        }
        return null;
    }

    /**
     * Builds the location JSON used by every trust check; its "region" value ("City, State,
     * Country") is the key under which trusted locations are stored and looked up.
     */
    public static JSONObject parseLocation(IPInfo ipInfo)
    {
        if(ipInfo != null)
        {
            // capitalizeFully normalises case so that "NEW YORK" and "new york" both become "New
            // York" and compare equal to stored regions.
            String city = WordUtils.capitalizeFully(ipInfo.getCity());
            String region = WordUtils.capitalizeFully(ipInfo.getRegion());
            String country = WordUtils.capitalizeFully(ipInfo.getCountryName());

            // All three parts must be present; otherwise the result is null, and callers treat
            // that as "no location", which leads to ALLOW in getTrustedDeviceAction.
            if (IAMUtil.isValid(city) && IAMUtil.isValid(region) && IAMUtil.isValid(country))
            {
                StringBuilder location = new StringBuilder(city).append(", ").append(region).append(", ").append(country);
                // The mail text drops the city and shows only "State, Country".
                StringBuilder mailLocation = new StringBuilder(region).append(", ").append(country);
                JSONObject locationDetails = new JSONObject();
                locationDetails.put("region", location.toString());
                locationDetails.put("region_for_mail",mailLocation.toString());//No I18N
                locationDetails.put("country", country);
                locationDetails.put("state", region);
                locationDetails.put("city", city);
                // The key is spelled "longitute", and every reader in this class (the distance
                // checks, addTrustedDevice, auditARMScore) uses that same spelling, so a rename
                // has to change all of them together.
                locationDetails.put("longitute", ipInfo.getLongitude());
                locationDetails.put("latitude", ipInfo.getLatitude());
                locationDetails.put("ipAddress", ipInfo.getIPAddress());
                locationDetails.put("proxyDesc", ipInfo.getProxyDesc());
                locationDetails.put("zip_code", ipInfo.getZipCode());

                return locationDetails;
            }
        }
        return null;
    }

    /**
     * Same parse as the one-argument form, plus the OAuth client's name as "appName" when the
     * request carries IAM_CID for a mobile-app or SSO mobile-app client.
     */
    public static JSONObject getUserAgentDetails(HttpServletRequest req, String userAgent)
    {
        JSONObject json = getUserAgentDetails(userAgent);
        String clientID;
        // The client lookup runs only when the user agent parsed and IAM_CID is present; other
        // client types add nothing.
        if(json!=null && IAMUtil.isValid(clientID = req.getParameter("IAM_CID")))
        {
            OAuthResourceProto.OAuthAppGroup.OAuthClient cli = OAuth2Util.getClientFromClientID(clientID);
            if(cli != null && (cli.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType() || cli.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()))
            {
                json.put("appName",cli.getClientName());
            }
        }
        return json;
    }
    /**
     * Returns null for a missing or empty user-agent string; callers that dereference the result
     * have to handle that.
     */
    public static JSONObject getUserAgentDetails(String userAgent)
    {
        if (IAMUtil.isValid(userAgent))
        {
            UserAgent ua = new UserAgent(userAgent);
            JSONObject json = new JSONObject();
            json.put("browser", ua.getBrowserName());
            json.put("os", ua.getOsName());
            json.put("deviceName", ua.getDeviceName());
            json.put("deviceType", ua.getDeviceType());
            json.put("userAgent",userAgent);
            return json;
        }
        return null;
    }

    /**
     * Builds the "deviceName|os" string stored in the DEVICE column, e.g. "iPhone|iOS";
     * getUserSigninDevices splits it back on "|".
     */
    public static String getDeviceDetails(JSONObject ua)
    {
        StringBuilder device = new StringBuilder(ua.optString("deviceName"));
        device.append("|").append(ua.optString("os"));
        return device.toString();
    }


    /**
     * True only when this user's tracking cookie exists and TrustedJWEToken accepts it for this
     * user agent and location.
     */
    private static boolean isTrustedCookie(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua)
    {
        String cookie = IAMUtil.getCookie(req, getSuspiciousActivityCookieName(user));
        if (IAMUtil.isValid(cookie))
        {
            if(TrustedJWEToken.validate(cookie,user,ua,locationDetails))
            {
                LOGGER.log(Level.FINE,"Suspicious sign in check validated by cookie for the user Zoid {0} and Zuid {1}",new Object[]{user.getZoid(),user.getZuid()});
                return true;
            }
            else
            {
                // A present but rejected cookie is flagged so that setCookieAndReturnTokenPair
                // removes it from the browser.
                req.setAttribute("invalid_satck", true);
            }
        }
        return false;
    }

    private static SuspiciousSigninAction getTrustedDeviceAndLocationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua)
    {
        return getTrustedDeviceAction(req,user,locationDetails,ua,false);
    }

    /**
     * Main device and location check. With isMailFetchReq the request and user agent may be null
     * and only locations are checked; otherwise both the location and the device and browser pair
     * must be known.
     */
    private static SuspiciousSigninAction getTrustedDeviceAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua,boolean isMailFetchReq)
    {
        SuspiciousSigninAction ssa = new SuspiciousSigninAction();
        // With no location there is nothing to compare, so the method falls through to ALLOW.
        if (locationDetails != null)
        {
            ssa.setLocationDetails(locationDetails);
            try
            {
            	String location = locationDetails.optString("region");
            	// Mail fetches first try the separate mail-client location list; an exact or
            	// nearby match allows at once.
            	if(isMailFetchReq && SigninUtil.isMailClientTrustedLocation(user.getZaid(), user.getZuid(), locationDetails, ssa))
            	{
            		return ssa.setAction(Action.ALLOW);
            	}
            	
    			// Exact region match against the user's stored sign-in locations.
    			AccountsProto.Account.User.UserSigninLocation userLocation = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid(), location).GET();
    			if(userLocation == null)
    			{
    				// Unknown region: decide by closeness to the stored locations instead.
    				return getTrustedZoneVerificationAction(req, user, locationDetails, ua,isMailFetchReq);
    			}
    			else if (isMailFetchReq)
    			{
    			    // A known web sign-in location is copied into the mail-client list, so
    			    // isMailClientTrustedLocation matches it next time without this lookup.
    			    SigninUtil.addTrustedMailClientDevice(user.getZaid(), user.getZuid(), locationDetails);
                    return ssa.setAction(Action.ALLOW);
    			}
    			else
    			{
    			    String device = getDeviceDetails(ua);
    			    // Looks for the exact device and browser pair at this location.
    			    Accounts.UserSigninUserAgentURI uuri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device).and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, ua.optString("browser"))).build(); // No I18N
    			    AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent = uuri.GET();
                    if(userAgent != null)
                    {
                    	// The stored id is kept on the request so the trusted cookie issued after
                    	// sign-in refers to this user agent.
                    	req.setAttribute("useragent_id", userAgent.getUserAgentId());
                        // The last-access update is queued at most once per calendar day per user
                        // agent, so frequent sign-ins do not write on every request.
                        if(SigninUtil.isLATPriorToday(userAgent))
                        {
                        	UserSigninDeviceUpdater.enqueue(user, location, device, ua.optString("browser"), Transferer.Method.PUT);// No I18N
                        }
                    }
                    else
                    {
                    	// No exact pair was found, so the same device is looked up at this
                    	// location with any browser.
                    	userAgent = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device)).build().GET();// No I18N
                    	if(userAgent == null)
                    	{
                    		// The device was never seen at this location: ALERT, with an audit
                    		// entry.
                    		AuditSubscriber.pushSuspiciousLoginAudit(Action.ALERT.name(), req, user, null);
                    		return ssa.setAction(Action.ALERT);
                    	}
                        // Known device, new browser: a new id is made and the user agent is queued
                        // for creation (POST), and the sign-in is still allowed.
                        long userAgentId = UniqueIDGenerator.getNextDefaultLongID();
                        req.setAttribute("useragent_id", userAgentId);
                        UserSigninDeviceUpdater.enqueue(user, location, userAgentId, device, ua.optString("browser"), Transferer.Method.POST);// No I18N
                    }
                }
            }
            catch(ResourceException e)
            {
                // A store failure is logged and the method falls through to ALLOW instead of
                // blocking the sign-in.
                LOGGER.log(Level.WARNING,"Exception while fetching the user location to detect suspicious activity",e);
            }
        }
        return ssa.setAction(Action.ALLOW);
    }

    /**
     * Compares the current "City, State, Country" with each stored location. A stored location in
     * the same country and within the configured distance allows the sign-in (or needs VERIFY when
     * the device was never seen); otherwise the finest trust level found and the mobile-trust flag
     * are recorded and VERIFY is returned.
     */
    private static SuspiciousSigninAction getTrustedZoneVerificationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua,boolean isMailFetchReq)
    {
        SuspiciousSigninAction ssa = new SuspiciousSigninAction();
        try
        {
        	Accounts.UserSigninLocationURI uri = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid());
        	AccountsProto.Account.User.UserSigninLocation[] userLocations = null;
        	// Reuses the locations that getTrustedLocationAndUserAgentData cached earlier in the
        	// same thread, avoiding a second fetch.
        	if((userLocations = (AccountsProto.Account.User.UserSigninLocation[]) ThreadLocalObjects.getThreadLocal("trusted_location")) == null) {
                userLocations = uri.GETS();
            }
			if (userLocations != null)
			{
			    Map<String, Boolean> countryIsMobileTrusted = new HashMap<String, Boolean>();
			    String region = locationDetails.optString("region");
				// The current region is split the same way stored ones are; parseLocation always
				// gives three parts.
				String[] currentSigninLocation = region.split(", ");
				TrustedLocation overAllTrustedLevel = null;
				for (AccountsProto.Account.User.UserSigninLocation userLocation : userLocations)
				{
					String userLoc = userLocation.getLocation();
					String parsedLoc = stripPrefixAndGetLocation(userLoc);
					String[] location = parsedLoc.split(", ");
					// Stored locations that do not split into exactly three parts are ignored.
					if(location.length == 3)
					{
						TrustedLocation currentLocationTrustedLevel = getTrustedLocationLevel(currentSigninLocation, location);
						if(currentLocationTrustedLevel != null)
						{
							// Keeps the finest match seen: a STATE match (1) replaces an earlier
							// COUNTRY match (2) but never the other way round.
							if (overAllTrustedLevel == null || currentLocationTrustedLevel.getType() < overAllTrustedLevel.getType())
							{
								overAllTrustedLevel = currentLocationTrustedLevel;
							}
							// The distance is computed only for same-country matches; -1 means one
							// side lacks coordinates.
							long dis = distanceBetweenTwoLocations(locationDetails.optString("latitude"),locationDetails.optString("longitute"),userLocation.getLatitude(),userLocation.getLongitude());
							// Default threshold is 150 miles: a stored location 120 miles away
							// passes, 200 miles does not.
							if(dis != -1 && dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles","150")))
							{
								if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.signin.trusted.location.stats.logger", false))
								{
									LOGGER.log(Level.INFO,"Distance between users {0} locations is {1} and signing in from the same state - {2}",new Object[]{user.getZuid(),dis,overAllTrustedLevel == TrustedLocation.STATE});
								}
								if(isMailFetchReq)
								{
									// Mail fetches stop at the first nearby location, with no
									// device check.
									return ssa.setAction(Action.ALLOW);
								}
								// Reuses the location URI with a criterion on the user agent's
								// device, to see whether this device was ever stored.
								uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, getDeviceDetails(ua))).build();
								userLocations = uri.GETS();
								// A nearby location but a device never seen before still needs
								// verification, and the trust level is kept for the verification
								// step.
								if(userLocations == null)
								{
									ssa.setTrustedLocationLevel(overAllTrustedLevel);
									return ssa.setAction(Action.VERIFY);
								}
								// Only a same-state match stores the current location and device
								// as trusted; a country-only match allows without storing.
								if(currentLocationTrustedLevel == TrustedLocation.STATE)
								{
									long userAgentID = SigninUtil.addTrustedDevice(user.getZaid(), user.getZuid(), locationDetails, ua,ua.getString("userAgent"));
									// The request can be null here (the mail path reaches this
									// method), and -1 means the device was already trusted, so
									// only a real new id is kept.
									if(req != null && userAgentID > 0) {
										req.setAttribute("useragent_id", userAgentID);	
									}
								}
								return ssa.setAction(Action.ALLOW);
							}
							else if(!isMailFetchReq)
							{
								/*
								 * A country stays mobile trusted only while every trusted location
								 * in it is either a mobile ("mob|") location or has no state value;
								 * any other trusted location in that country marks it as not mobile trusted.
								 */
								if(userLoc.startsWith("mob|") || !IAMUtil.isValid(location[1]))
								{
									countryIsMobileTrusted.putIfAbsent(location[2], true);
								}
								else
								{
									// put overrides an earlier true, and the putIfAbsent above
									// never turns false back to true; so a country with one "mob|"
									// entry and one web entry with a state ends up false, whatever
									// the order.
									countryIsMobileTrusted.put(location[2], false);
								}
							}
						}
					}
				}
				// Recorded for the verification step even when it stays null because no country
				// matched.
				ssa.setTrustedLocationLevel(overAllTrustedLevel);
				// Index 2 is the country of the current sign-in; countries never seen default to
				// false.
				if(countryIsMobileTrusted.getOrDefault(currentSigninLocation[2], false))
				{
					ssa.setTrustedViaMobileAppLocation(true);
				}
			}
			if(!isMailFetchReq)
			{
				// Mail fetches skip this audit; their alert is audited separately in
				// sendAlertMailForMailFetch.
				AuditSubscriber.pushSuspiciousLoginAudit(Action.VERIFY.name(),req,user,null);
			}
			return ssa.setAction(Action.VERIFY);
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING,"Exception while fetching the user location to detect suspicious activity based on longitude and lattitude",e);
        }
        // A store failure is logged and treated as ALLOW, like in getTrustedDeviceAction.
        return ssa.setAction(Action.ALLOW);
    }
    public static String stripPrefixAndGetLocation(String userLoc)
    {
        // "mob|Pune, Maharashtra, India" gives "Pune, Maharashtra, India"; values without the
        // prefix come back unchanged.
        return userLoc.startsWith("mob|") ? userLoc.substring("mob|".length()) : userLoc;
    }

    /**
     * Haversine great-circle distance in miles, rounded to a whole number; -1 when any coordinate
     * is missing. Coordinates are parsed with Float.valueOf, so non-numeric text throws
     * NumberFormatException. Example: (0, 0) to (0, 1) is one degree, 0.017453 rad times 3961,
     * about 69 miles.
     */
    public static long distanceBetweenTwoLocations(String latitude1, String longitude1,String latitude2,String longitude2) {
        
        if(IAMUtil.isValid(latitude1) && IAMUtil.isValid(longitude1) && IAMUtil.isValid(latitude2) && IAMUtil.isValid(longitude2))
        {
            int Rm = 3961; // Radius of earth in miles
            // Degrees to radians; parsing as float first limits the precision to float.
            double lat1 = Float.valueOf(latitude1) * Math.PI / 180;
            double lon1 = Float.valueOf(longitude1) * Math.PI / 180;
            double lat2 = Float.valueOf(latitude2) * Math.PI / 180;
            double lon2 = Float.valueOf(longitude2) * Math.PI / 180;

            // a is the haversine of the central angle, and c is that angle in radians.
            double a=Math.pow(Math.sin((lat2-lat1)/2), 2) + Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin((lon2-lon1)/2), 2);
            double c=2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            double dm=c*Rm;
            return Math.round(dm);
        }
        return -1;
    }

    /**
     * Returns false, so no alert, when a still-valid, unvalidated add-trusted-device digest for
     * this user already has the same user agent and either the identical location or a
     * same-country location within the configured distance; otherwise true, including when no such
     * digest exists.
     */
    public static boolean isAlertNeeded(String zuid,JSONObject locationDetails ,String userAgent) throws Exception
    {
        Criteria c = new Criteria(Accounts.RESOURCE.DIGEST.ZID, zuid).and(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ADD_TRUSTED_DEVICES.dbValue()).and(Accounts.RESOURCE.DIGEST.IS_VALIDATED, 0).and(Accounts.RESOURCE.DIGEST.EXPIRY_TIME,Criteria.Comparator.GREATER_THAN,System.currentTimeMillis());
        AccountsProto.Account.Digest[] digestObjs = Accounts.getDigestURI("system").getQueryString().setCriteria(c).build().GETS();
        if (digestObjs != null && digestObjs.length > 0)
        {
            for (AccountsProto.Account.Digest digestObj : digestObjs)
            {
                JSONObject userDetails = new JSONObject(digestObj.getArgsData());
                // optString gives "" for an absent key and the JSONObject constructor throws on
                // it; that exception leaves through the throws clause.
                JSONObject location = new JSONObject(userDetails.optString(AccountsConstants.DigestParams.LOCATION.dbValue()));
                String ua = userDetails.optString(AccountsConstants.DigestParams.USER_AGENT.dbValue());
                if(IAMUtil.isValid(ua) && ua.equals(userAgent) && location != null)
                {
                    // Compares the JSON text, so the two objects must match exactly for this early
                    // return.
                    if (location.toString().equals(locationDetails.toString()))
                    {
                        return false;
                    }
                    if (location.optString("country").equals(locationDetails.optString("country")))
                    {
                        long dis = distanceBetweenTwoLocations(locationDetails.optString("latitude"),locationDetails.optString("longitute"),location.optString("latitude"),location.optString("longitute"));
                        if(dis != -1 && dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles","150")))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
	
	/**
	 * Keeps only the current session's location and user agent, deletes every other trusted
	 * location and user agent, and passes the current session's token to deleteTokenPairADTToken.
	 * Returns true when something was deleted.
	 */
	public static boolean deleteAllDevicesAndSessions(User user) throws Exception
	{	
		String currentTicket = IAMUtil.getCurrentTicket();
		if(IAMUtil.isValid(currentTicket))
		{
			// Finds the token pair whose API auth token in the API ticket domain equals the
			// current ticket.
			Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN,currentTicket);
			UserAllDomainsToken currentSession = (UserAllDomainsToken) Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(c).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), c).build().GET();
			if(currentSession!= null)
			{
				JSONObject currentSessionUserAgent = SigninUtil.getUserAgentDetails(currentSession.getUserAgent());
				// Same "deviceName|os" format as getDeviceDetails, so it matches the stored DEVICE
				// column.
				String sessionDevice = currentSessionUserAgent.optString("deviceName")+"|"+currentSessionUserAgent.optString("os") ;
				IPInfo sessionLoc = new IPInfo( new JSONObject(currentSession.getIpAuditInfo()));
				JSONObject location = parseLocation(sessionLoc);
				// If the session's IP details do not give a full location, nothing is deleted and
				// the method returns false.
				String sessionLocation = location !=null?location.optString("region"):null;
				if(sessionLocation != null)
				{
					Criteria cri  = new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, Criteria.Comparator.EQUALS,currentSessionUserAgent.optString("browser"));
					cri=  cri.and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, Criteria.Comparator.EQUALS,sessionDevice) );
					UserSigninUserAgent userAgent = Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(),sessionLocation).getQueryString().setCriteria(cri).build().GET();
					// The current device is not stored at its own location, so every location is
					// deleted, not just the other ones.
					if(userAgent == null)
					{
						RestProtoUtil.DELETE(Accounts.getUserSigninLocationURI(user.getZaid(),user.getZuid()).getQueryString().build());
						com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, currentSession.getToken(),null,IAMUtil.getCurrentRequest().getRemoteAddr());
						return true;
					}
					// Deletes locations other than the current one; the next line deletes the
					// other user agents within the current location.
					boolean locStatus  = RestProtoUtil.DELETE(Accounts.getUserSigninLocationURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINLOCATION.LOCATION, Criteria.Comparator.NOT_EQUALS,sessionLocation)).build());
					boolean uaStatus  = RestProtoUtil.DELETE(Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(),sessionLocation).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID, Criteria.Comparator.NOT_EQUALS,userAgent.getUserAgentId())).build());
					// Sessions are revoked only when one of the deletes removed something.
					if(locStatus || uaStatus)
					{
						com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, currentSession.getToken(),null,IAMUtil.getCurrentRequest().getRemoteAddr());
					}
					return  locStatus || uaStatus;
				}
			}
		}
		return false;
		
		
	}
	
	/**
	 * Deletes the given user agents and then revokes the sessions whose device, browser and
	 * location match one of them. Returns true whenever the delete removed at least one row, even
	 * if no session matched.
	 */
	public static boolean deleteDevicesAndSessions(User user,String [] userAgentIDs) throws Exception
	{
		// Uses the same placeholder location segment as getUserSigninDevices, with the id
		// criterion narrowing the rows.
		URI uri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
		uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID,Criteria.Comparator.IN, userAgentIDs)).build();
		
        if(RestProtoUtil.DELETE(uri))
        {
        	// The removed rows are needed to work out which sessions belong to them.
        	List<Message> deletedList = uri.getDeletedMessages();
        	if(deletedList !=null && deletedList.size() >0)
        	{
        		UserAllDomainsToken[] sessions =  Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).GETS();
        		if (sessions != null)
        		{
        			Map<String, String> sessionData = new HashMap<>();
        			for (UserAllDomainsToken session : sessions)
        			{
        				if (session.getIpAuditInfo() != null)
        				{
        					JSONObject uagent = SigninUtil.getUserAgentDetails(session.getUserAgent());

        					// Key format is "deviceName|os-browser-region", e.g.
        					// "iphone|ios-safari-pune, maharashtra, india" after lowercasing,
        					// built the same way as the key read from each deleted row below.
        					String userAgentData = uagent.optString("deviceName") + "|" + uagent.optString("os");
        					userAgentData += "-" + uagent.optString("browser");

        					IPInfo sessionLoc = new IPInfo( new JSONObject(session.getIpAuditInfo()));
        					JSONObject location = parseLocation(sessionLoc);
        					
        					String sessionLocation = location != null ? location.optString("region") : null;
        					userAgentData += "-" + sessionLocation;

        					// Two sessions with the same key keep only the token of the later one
        					// in the list.
        					sessionData.put(userAgentData.toLowerCase(), session.getToken());
        				}
        			}
        			List<String> toBeDeletedtokens =new ArrayList<>();
        			for(Iterator<Message> userAgents = deletedList.iterator();userAgents.hasNext();)
        			{
        				UserSigninUserAgent ua = (UserSigninUserAgent) userAgents.next();
        				if(ua!= null)
        				{
        					// Same key built from the stored row, with the parent location's
        					// region as the last part.
        					String locationInfo = (ua.getDevice() + "-" + ua.getBrowser() + "-" + ua.getParent().getLocation()).toLowerCase();
        					if(sessionData.containsKey(locationInfo))
        					{
        						toBeDeletedtokens.add(sessionData.get(locationInfo));
        					}
        				}
        			}
        			if(toBeDeletedtokens.size() > 0)
        			{
        				com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user,null,toBeDeletedtokens,IAMUtil.getCurrentRequest().getRemoteAddr());
        			}
        		}
        		
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * Groups the web sign-in devices by display name, newest first: rows with browser "MobileApp"
	 * and locations prefixed "mob|" are left out, and the LinkedHashMap keeps the first-seen order
	 * of the LAST_ACCESSED_TIME-descending result. Returns null when there are no rows or the
	 * fetch fails.
	 */
	public static LinkedHashMap<String, List<UserSigninDevice>> getUserSigninDevices(User user)
	{
		LinkedHashMap<String, List<UserSigninDevice>> devices = new LinkedHashMap<>();
		List<UserSigninDevice> userSigninDevices=null;
		try {
			UserSigninUserAgent[] uas =  Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, Criteria.Comparator.NOT_EQUALS,"MobileApp")).setOrderBy(Accounts.RESOURCE.USERSIGNINUSERAGENT.LAST_ACCESSED_TIME.column(), false).build().GETS();
		
			if(uas == null)
			{
				return null;
			}
			for(UserSigninUserAgent ua : uas)
			{
				
				if(!ua.getParent().getLocation().startsWith("mob|"))
				{
					// A fresh list each row; it is replaced by the existing list when the device
					// name was already seen.
					userSigninDevices =new ArrayList<>();
					String device = ua.getDevice();
					if(IAMUtil.isValid(device))
					{
						String[] deviceWithOs = device.split(Pattern.quote("|"));
						// When the device part is "Other" the OS is shown instead: "Other|Windows"
						// becomes "Windows" and "iPhone|iOS" becomes "iPhone".
						device =  "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
						if(devices.containsKey(device))
						{
							userSigninDevices = devices.get(device);
						}
						// The OS field is null when the stored value has nothing after "|".
						UserSigninDevice ud =new UserSigninDevice(ua.getUserAgentId(),device, ua.getBrowser(), deviceWithOs.length>1 && IAMUtil.isValid(deviceWithOs[1])?deviceWithOs[1]:null, ua.getParent().getLocation(), ua.getLastAccessedTime());
						userSigninDevices.add(ud);
						
						devices.put(device, userSigninDevices);
					}
				}
				
			}
		
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while fetching the user signin devices with location details",e);
			return null;
		}
		return devices;
	}
	
	/**
	 * Builds a device name to browser to list-of-sign-ins tree over all stored user agents,
	 * including mobile ones, newest first; returns null on no rows or a fetch error.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, List<UserSigninDevice>>> getDevicelogins(User user)
	{
		LinkedHashMap<String, LinkedHashMap<String, List<UserSigninDevice>>> devices = new LinkedHashMap<>();
		
		try {
			UserSigninUserAgent[] uas =  Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setOrderBy(Accounts.RESOURCE.USERSIGNINUSERAGENT.LAST_ACCESSED_TIME.column(), false).build().GETS();
		
			if(uas == null)
			{
				return null;
			}
			for(UserSigninUserAgent ua : uas)
			{
				LinkedHashMap<String, List<UserSigninDevice>> browserDetails = new LinkedHashMap<>();
				List<UserSigninDevice> locationDetails =new ArrayList<>();
				String device = ua.getDevice();
				if(IAMUtil.isValid(device))
				{
					String[] deviceWithOs = device.split(Pattern.quote("|"));
					device =  "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
					String browser = ua.getBrowser();
					// An existing device reuses its browser map, and within it the existing list
					// for the browser; a new device is registered with the fresh map before the
					// entry is added.
					if(devices.containsKey(device))
					{
						browserDetails = devices.get(device);
						if(browserDetails.containsKey(browser)) 
						{
							locationDetails = browserDetails.get(browser);
						}
					}
					else
					{
						devices.put(device, browserDetails);
					}					
					UserSigninDevice ud =new UserSigninDevice(ua.getUserAgentId(),device, ua.getBrowser(), device, ua.getParent().getLocation(), ua.getLastAccessedTime());
					locationDetails.add(ud);
					browserDetails.put(browser, locationDetails);
				}
				
			}
		
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while fetching the user signin devices with location details",e);
			return null;
		}
		return devices;
	}
	
	/**
	 * To add trusted sign in device or location for the particular user 
	 * 
	 * @param zaid The Account ID of the user
	 * @param zuid The User ID of the user
	 * @param location JSON Object of IP API service details corresponding to the IP Adress of the sign in location
	 * @param ua User agent object containing the parsed user agent details. Contains device and browser attributes
	 * @param userAgent User agent string of the request
	 * @return The newly generated device ID or -1 if the device is already trusted for that location
	 * @throws ResourceException
	 */
	public static long addTrustedDevice(String zaid,String zuid, JSONObject location , JSONObject ua, String userAgent) throws ResourceException 
	{
		String device = SigninUtil.getDeviceDetails(ua);
		long userAgentID = -1;
		// No stored location with this region yet: the location and its first user agent are
		// created in one POST.
		if(Accounts.getUserSigninLocationURI(zaid,zuid, location.optString("region")).GET() == null)
		{
			userAgentID = UniqueIDGenerator.getNextDefaultLongID();
			UserSigninUserAgent signinUA =  UserSigninUserAgent.newBuilder().setDevice(device).setBrowser(ua.optString("browser")).setUserAgentId(userAgentID).setUserAgent(userAgent).build();
			Accounts.getUserSigninLocationURI(zaid,zuid).POST(UserSigninLocation.newBuilder().setLocation(location.optString("region")).setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).addUserSigninUserAgent(signinUA).build());
		}
		else
		{
			// The location exists, so only a missing device and browser pair is added under it.
			Accounts.UserSigninUserAgentURI auri = Accounts.getUserSigninUserAgentURI(zaid,zuid, location.optString("region")).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE,device).and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER,ua.optString("browser")))).build();
			if(auri.GET() == null)
			{
				userAgentID = UniqueIDGenerator.getNextDefaultLongID();
				UserSigninUserAgent signinUA =  UserSigninUserAgent.newBuilder().setDevice(device).setBrowser(ua.optString("browser")).setUserAgentId(userAgentID).setUserAgent(userAgent).build();
				Accounts.getUserSigninUserAgentURI(zaid,zuid, location.optString("region")).POST(signinUA);
			}
		}
		return userAgentID;
	}
	
	/**
	 * Mail-client version of the suspicious check: an untrusted fetch location is recorded as
	 * trusted right away and an alert is sent when the user has the mail-client alert switched on.
	 * Every exception is logged and swallowed, so a failed alert never affects the fetch.
	 */
	public static void sendAlertMailForMailFetch(String emailID, User user, String ipAddress, String userAgent, String serviceName, boolean isAppPwdValidation)
	{
		try
		{
			if(Util.isUserAllowedForFeature("enable.mailfetch.suspicious.alert", "alert.mailfetch.org.pattern", user.getZaid(), user.getZuid()))
			{
				JSONObject mailFetchLoc = SigninUtil.getLocation(ipAddress);
				// No request and no user agent exist for a mail fetch, so the mail mode skips
				// every device and request step.
				SuspiciousSigninAction ssa = getTrustedDeviceAction(null, user, mailFetchLoc, null, true);
				if (ssa.getAction() != Action.ALLOW)
				{
					// The location is stored before the alert, so later fetches from there are
					// trusted; no alert goes out unless the store returned an id.
					String locID = addTrustedMailClientDevice(user.getZaid(), user.getZuid(), mailFetchLoc);
					if(IAMUtil.isValid(locID) && Util.isAlertMailEnabled(user, "mc_alert_enabled").getBoolean("alert_enabled") && !(Boolean) AccountsConfiguration.getConfigurationTyped("skip.sending.mailfetch.alert", false))
					{
						AuditSubscriber.pushSuspiciousMailFetchAudit(Action.ALERT.name(), user, ipAddress, userAgent);
						Map<String, String> data = new HashMap<>();
						data.put("EMAIL_ID", emailID);
						data.put("IP_ADDRESS", ipAddress);
						data.put("DEVICE", userAgent);
						data.put("TIME", String.valueOf(System.currentTimeMillis()));
						data.put("LOCATION_ID", locID);
						data.put("LOCATION", mailFetchLoc.optString("region_for_mail"));
						data.put("IS_APP_PWD", String.valueOf(isAppPwdValidation));
						String protocol ="";
						boolean isMailClientApp = false;
						// For services in the API-authentication list, the user agent is shown in
						// brackets as the protocol and the mail is marked as coming from a mail
						// client.
						if(AccountsConfiguration.AUTHENTICATE_API_SERVICES_LIST.checkCommaSpearatedList(serviceName, false))
						{
							protocol ="(" + userAgent + ")";
							isMailClientApp = true;
						}
						data.put("PROTOCOL",protocol);
						data.put("IS_MAIL_CLIENT", String.valueOf(isMailClientApp));
						data.put("CATEGORY", SendMail.MailType.SUSPICIOUS_LOGIN_ALERT.name());
						data.put("PUSHMSG", I18NUtil.getMessage("IAM.PUSH.SUSPICIOUS.LOGIN.ALERT"));
						data.put("CONSUMER_PRIVACY", mailFetchLoc.optString("proxyDesc"));
						
						SendAlert.sendAlert(SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT, user, data, AccountsInternalConst.Services.Zoho);
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while sending alert mail for Mail fetch, ZUID : {0}, Exception : {1}",new Object[]{user.getZuid(),e});
		}
	}
	
	/**
	 * True when the region is already a mail-client location, or when a stored one in the same
	 * country lies within the configured distance. On the way it records the finest trust level
	 * seen on ssa, which callers read afterwards.
	 */
	public static boolean isMailClientTrustedLocation(String zaid,String zuid, JSONObject location,SuspiciousSigninAction ssa) throws ResourceException 
	{
		AccountsProto.Account.User.UserMailFetchLocation mailFetchLoc = Accounts.getUserMailFetchLocationURI(zaid,zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMAILFETCHLOCATION.LOCATION,location.optString("region"))).build().GET();
		if(mailFetchLoc != null)
		{
			return true;
		}
		else
		{
        	AccountsProto.Account.User.UserMailFetchLocation[] userLocations = Accounts.getUserMailFetchLocationURI(zaid,zuid).GETS();
        	
        	// No stored mail-client locations at all: not trusted, and ssa is left unchanged.
        	if (userLocations == null)
        	{
        		return false;	
        	}
        	String curRegion = location.optString("region");
        	String currentMailFetchLocation[] = curRegion.split(", ");
        	TrustedLocation overAllTrustedLevel = null;
        	for (AccountsProto.Account.User.UserMailFetchLocation userLoc : userLocations)
			{
        		String locationInDB[] = userLoc.getLocation().split(", ");
        		if (locationInDB.length == 3)
        		{
        			TrustedLocation currentLocationTrustedLevel = getTrustedLocationLevel(currentMailFetchLocation, locationInDB);
        			if(currentLocationTrustedLevel != null)
        			{
        				if(overAllTrustedLevel == null || (currentLocationTrustedLevel.getType() < overAllTrustedLevel.getType()))
        				{
        					overAllTrustedLevel = currentLocationTrustedLevel;
        				}
        				
        				long dis = distanceBetweenTwoLocations(location.optString("latitude"),location.optString("longitute"), userLoc.getLatitude(), userLoc.getLongitude());
        				if(dis != -1)
        				{
        					if(dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles", "150")))
        					{
        						// The recorded level is the best seen so far, which may come from
        						// an earlier location than the nearby one that matched.
        						ssa.setTrustedMailFetchLocationLevel(overAllTrustedLevel);
        						return true;
        					}
        				}
        			}
        		}
			}
        	ssa.setTrustedMailFetchLocationLevel(overAllTrustedLevel);
		}
		return false;
	}
	
	/**
	 * Matches by country and state only; the city is not compared. "Pune, Maharashtra, India"
	 * against "Mumbai, Maharashtra, India" gives STATE, against "Delhi, Delhi, India" gives
	 * COUNTRY, and against any other country null. Both arrays must have three parts.
	 */
	public static TrustedLocation getTrustedLocationLevel(String[] currentSigninLocation, String[] location)
	{
		if(currentSigninLocation.length == 3 && location.length == 3 && currentSigninLocation[2].equalsIgnoreCase(location[2]))
		{
			if(currentSigninLocation[1].equalsIgnoreCase(location[1]))
			{
				return TrustedLocation.STATE;
			}
			return TrustedLocation.COUNTRY;
		}
		return null;
	}
	
	/**
	 * To add trusted mail client accessed location for the particular user 
	 * 
	 * @param zaid The Account ID of the user
	 * @param zuid The User ID of the user
	 * @param location JSON Object of IP API service details corresponding to the IP of the mail client sign in location
	 * @return The newly generated mail client location ID
	 * @throws ResourceException
	 */
	public static String addTrustedMailClientDevice(String zaid,String zuid, JSONObject location) throws ResourceException 
	{
		// The returned string is the resource instance id from the POST response, which the alert
		// mail carries as LOCATION_ID.
		return Accounts.getUserMailFetchLocationURI(zaid,zuid).POST(AccountsProto.Account.User.UserMailFetchLocation.newBuilder().setLocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocation(location.optString("region")).setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).build()).getResourceInstance();
	}
	
	/**
	 * Newest-created first; returns null when there are no locations or the fetch fails, so
	 * callers must tell null apart from an empty list.
	 */
	public static List<UserSigninDevice> getUserMailFetchDevices(User user)
	{
		List<UserSigninDevice> userSigninDevices = null;
		try
		{
			AccountsProto.Account.User.UserMailFetchLocation[] mailFetchLocations =  Accounts.getUserMailFetchLocationURI(user.getZaid(),user.getZuid()).getQueryString().setOrderBy(Accounts.RESOURCE.USERMAILFETCHLOCATION.CREATED_TIME.column(), false).build().GETS();
		
			if(mailFetchLocations != null)
			{
				userSigninDevices =new ArrayList<>();
				for(AccountsProto.Account.User.UserMailFetchLocation mailFetchLoc : mailFetchLocations)
				{
					// Only the location and its creation time are known, so the device, browser
					// and OS fields are null and the creation time is used as the access time.
					UserSigninDevice ud =new UserSigninDevice(mailFetchLoc.getLocationId(), null, null,null, mailFetchLoc.getLocation(), mailFetchLoc.getCreatedTime());
					userSigninDevices.add(ud);
				}
			}
		
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while fetching the user mail fetch location details",e);
		}
		return userSigninDevices;
	}
	
	public static boolean deleteMailFetchDevice(User user, long locationID) throws Exception 
	{
		return Accounts.getUserMailFetchLocationURI(user.getZaid(), user.getZuid(), locationID).DELETE();
	}
	
	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, IAMStatusCode.StatusCode statusCode, String i18nKey, boolean isClientPortal) throws ICRESTException
	{
		// This overload always allows the brute-force result to turn the error into a captcha
		// challenge.
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, true, isClientPortal);
	}

	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, Object... i18nParams) throws ICRESTException {

		SignInParams signinParams = new SignInParams(request);
		// A request with IAM_CID is audited as a mobile-login failure, any other as a web-login
		// failure.
		AccountsAuditConstants.SignInFailedRequestType type = IAMUtil.isValid(signinParams.getIAM_CID()) ? AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN;
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, throwCaptchaError, isClientPortal, type, signinParams, AccountsConstants.IdentityProvider.ZOHO, i18nParams);
	}
	
	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsConstants.IdentityProvider idp) throws ICRESTException {

		SignInParams signinParams = new SignInParams(request);
		AccountsAuditConstants.SignInFailedRequestType type = IAMUtil.isValid(signinParams.getIAM_CID()) ? AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN;
		// Passes an empty i18n parameter array, as this overload takes none.
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, true, isClientPortal, type, signinParams, idp, new Object[0]);
	}

	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, SignInParams signinParams, AccountsConstants.IdentityProvider idp, Object... i18nParams) throws ICRESTException {

		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, throwCaptchaError, isClientPortal, failedType, signinParams, idp, null, i18nParams);
	}
	
	/**
	 * Central failure handler; it never returns normally. It audits the failure, counts it against
	 * brute-force limits, may switch the error to a captcha challenge, notifies org admins of
	 * listed error codes, and throws an ICRESTException carrying the status code, a localized
	 * message and, where needed, a captcha digest.
	 */
	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, SignInParams signinParams, AccountsConstants.IdentityProvider idp, AuthFactor factor, Object... i18nParams) throws ICRESTException {

		boolean isUnderHip = false;
		if(signinParams == null) {
			signinParams = new SignInParams(request);
		}
		// A pending device push is not a failed attempt, so it is neither audited nor counted.
		if(statusCode != StatusCode.DEVICE_PUSH_PENDING) {
			
			String invalidInput = null;
			SignInPrimaryModes inputType = null;
			if(factor != null) {
				invalidInput = factor.getResourceIdentifier();
				inputType = factor.getPrimarySigninMode();
			}
			doSigninFailedAudit(loginID, zaid, zuid, request, statusCode, isClientPortal, failedType, idp, signinParams, invalidInput, inputType);
			String uri = request.getRequestURI();
			// Only the v2 sign-in endpoints with a known user push a security audit event, and a
			// captcha-required status is not pushed; the event type comes from the URI path, and
			// paths with neither segment push a null event.
			if(IAMUtil.isValid(zuid) && statusCode != StatusCode.HIP_REQUIRED && uri.contains("/signin/v2/")) {
				
				AuditSubscriber.AuditEvents event = null;
				if(uri.contains("/lookup/") || uri.contains("/primary/")) {
					event = AuditEvents.SignInFailure;
				}
				else if(uri.contains("/secondary/")) {
					event = AuditEvents.TFAFailure;
				}
				AuditSubscriber.pushSignInFailureAudit(statusCode.name(), request, zaid, zuid, event, loginID, invalidInput, inputType);
			}
			// When the request is already under a captcha challenge, the failure is not counted
			// again.
			isUnderHip = DosControllerUtil.isUnderSecurityHIP(request, true);
			if(!isUnderHip) {
				JSONObject actionJson = null;
				// Re-login failures are counted against the current session key, and new sign-ins
				// against login id, client IP and zuid.
				if(failedType.isRelogin()) {
					
					String[] bruteForceParams = {MemCacheConstants.getCurrentSessionKey(IAMUtil.getCurrentTokenType())};
					actionJson = BruteForceController.increment(AdvanceBruteForceControllerUsecases.reauth.name(),bruteForceParams);
				}
				else
				{
					String[] bruteForceParams = {loginID,request.getRemoteAddr(),zuid};
					actionJson = BruteForceController.increment(AdvanceBruteForceControllerUsecases.newsignin.name(), bruteForceParams);
				}
				// When the counter asks for a captcha and the caller allows it, the status becomes
				// HIP_REQUIRED, which leads to the captcha exception below instead of the original
				// error.
				if(actionJson != null && throwCaptchaError) {
					BruteForceController.Action action = (BruteForceController.Action) actionJson.opt("action");
					if(action == BruteForceController.Action.captcha) {
						isUnderHip = true;
						statusCode = StatusCode.HIP_REQUIRED;
					}
				}
			}
		}

	try {
			
			// Uses the user already resolved in this thread if present, so the lookup by zuid runs
			// only when needed.
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			if (user == null) {
				user = Util.USERAPI.getUserFromZUID(zuid);
			}
			com.adventnet.iam.OrgPolicy orgPolicy = null;
			String code = statusCode.getCode();
			// Admins are notified only when the code is both in the global notifiable list and in
			// the org policy's own comma-separated list.
			if (user != null && user.isOrgUser() && AccountsConfiguration.SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES.checkCommaSpearatedList(code, false)) {
				
				orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if (orgPolicy != null) {
					
					String signinFailureErrors = orgPolicy .getSigninFailureNotifiableErrorCodes();
					if (IAMUtil.isValid(signinFailureErrors)) {

						List<String> errorCodes = null;
						// Split on "," without trimming, so the policy value "E1, E2" matches "E1"
						// but not "E2".
						errorCodes = Arrays.asList(signinFailureErrors.split(","));
						if (errorCodes.contains(code)) {
							
							AlertUtil.notifySigninFailure(user, request, code);
						}
					}
				}
			}
		} catch (Exception e) {
			// A notification failure is logged only; the sign-in error is still thrown below.
			LOGGER.log(Level.WARNING, "Exception while sending unusual sign in attempt mail", e);
		}
		
		ICRESTException e = new ICRESTException(icrestError).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage());
		if(isUnderHip) {
			
			String digest = null;
			try {
				
				// The captcha digest is made only under a challenge; a failure leaves it null and
				// the exception still goes out.
				digest = Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.signin.getLevel());
			}
			catch(IAMException ex) {
				LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", ex);
			}
			// A wrong captcha keeps the original error and adds a new digest, while HIP_REQUIRED
			// replaces the error with an invalid-field exception that asks for the captcha; other
			// codes under a challenge carry no digest.
			if(statusCode == StatusCode.INVALID_HIP) {
				e.addCustomData("cdigest", digest);
			}
			else if(statusCode == StatusCode.HIP_REQUIRED) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED")).addCustomData("cdigest", digest);
			}
		}
		// Without a valid key no localized message is added, e.g. for codes that
		// getI18NKeyForPolicyErrors does not map.
		if(IAMUtil.isValid(i18nKey)) {
			e.addCustomData("localized_message", I18NUtil.getMessage(i18nKey, i18nParams));
		}
		if (statusCode == StatusCode.USER_NOT_ALLOWED_IP) {

			// IP-restriction failures also report the client IP the server saw.
			e.addCustomData("currentIp", IAMUtil.getRemoteUserIPAddress(request));
		}
		
		throw e;
	}

	/**
	 * Audits a failed sign-in. The login id falls back to the one in the sign-in params, and the
	 * client id is turned into the client's zid; any audit failure is only logged.
	 */
	public static void doSigninFailedAudit(String loginID, String zaid, String zuid, HttpServletRequest request, StatusCode statusCode, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, AccountsConstants.IdentityProvider idp, SignInParams signinParams, String invalidInput, SignInPrimaryModes inputType) {

		String clientId = null;
		if (signinParams != null) {
			clientId = signinParams.getIAM_CID();
			loginID = IAMUtil.isValid(loginID) ? loginID : signinParams.getSigninIdentifier();
		}
		OAuthToken oAuthToken;
		// A web re-login made with a current OAuth token is recorded as a mobile re-login under
		// that token's client.
		if (failedType == AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN && IAMUtil.isValid(oAuthToken = AccountsUtil.getCurrentOAuthToken())) {

			clientId = oAuthToken.getClientZID();
			failedType = AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_RELOGIN;
		}
		else if(IAMUtil.isValid(clientId))
		{
			try
			{
				clientId = Util.oauthAPI.getClientZid(clientId);
			}
			catch(IAMException e)
			{
				// When the zid lookup fails, the raw client id is audited instead.
				LOGGER.log(Level.WARNING, "Exception occured while fetching clientzid from client id", e);
			}
		}
		try {
			
			AuditProxy.getAuditAPI().doWebSignInFailedAudit(loginID, zuid, zaid, request.getRemoteAddr(), request.getParameter("servicename"), request.getHeader("Referer"), request.getHeader("User-Agent"), System.currentTimeMillis(), statusCode.getAuditCode(), IAMUtil.getCookie(request, "stk"), failedType.getValue(), clientId, isClientPortal, idp, invalidInput, inputType);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in Auditing", e);
		}
	}

	/**
	 * Resolves where a signed-in user goes next and, for a new session, sets the session cookies.
	 * Returns {"redirect_uri", "code"}: each check either sets a blocking code with an error-page
	 * URL or leaves code null for the next check, and the last block picks a success code from how
	 * far the target domain is trusted.
	 */
	public static JSONObject handleTokenPairSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse, boolean isNewSession) throws ResourceException {

		// Callers may pass null params; an empty set gives the default service and URL.
		if (params == null) {
			params = new SignInParams();
		}
		// Without a service name the default service is used.
		String servicename = IAMUtil.isValid(params.getServiceName()) ? params.getServiceName() : "AaaServer";
		String serviceurl = com.zoho.accounts.internal.util.Util.getAppURL(servicename, params.getServiceUrl());
		// The service URL is rewritten for the data center this server is in before any domain
		// check.
		serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
		String redirecturl = serviceurl;
		StatusCode code = null;
		DataHandler dataHandler = DataHandler.getInstance();
		if (isNewSession) {
			String domain = dataHandler.getCookieDomain(request);
			// Sets the remember seconds on params before setCookieAndReturnTokenPair reads them
			// for cookie lifetimes.
			getAndSetSessionValidityFromAuthPolicy(user, params);

			params.setIsSecureOnly(IAMUtil.isSecure(user != null ? user.getZOID() : -1, request.getRequestURL().toString()));

			String wmsCookieName = IAMUtil.getWMSCookieName(ClientPortalUtil.getCurrentZAID());
			// Clears any existing WMS cookie on the request host before the new session is set.
			iamResponse.removeCookie(request.getServerName(), wmsCookieName);
			// Client-portal sign-ins on a host other than the accounts server's own domain must
			// come from a domain trusted for the service, otherwise no session cookies are set and
			// the user goes to the portal error page.
			if (dataHandler.isClientPortal() && "true".equals(AccountsConfiguration.getConfiguration("enable.portal.signin.request.domain.validation", "true"))) {
				
				String accountsDomain = IAMUtil.getDomain(IAMProxy.getClientServerURL());
				boolean isAccountsOwnedDomain = accountsDomain != null && accountsDomain.equalsIgnoreCase(request.getServerName());
				if (!isAccountsOwnedDomain) {

					if (!dataHandler.isTrustedDomain(request, user, servicename, request.getServerName())) {

						redirecturl = new StringBuilder(AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(OAuthErrorCode.untrusted_request_domain.name()).toString();
						code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
					}
				}
				else {
					LOGGER.log(Level.INFO, "Request server name not checked against trusted domain due to isAccountsOwnedDomain : {0} ", new Object[] { isAccountsOwnedDomain });
				}
			}
			// Cookies are set only when the domain check above did not block.
			if (code == null) {

				TokenPairManager.TokenPairAuthHeader tokenPairAuth = SigninUtil.setCookieAndReturnTokenPair(request, iamResponse, user, domain, params);
				LOGGER.log(Level.INFO, "New SignIn success zuid {0}", user.getZuid());
				IAMCookie loginIdenCookie = new IAMCookie("_z_identity", "true");
				loginIdenCookie.setSecure(params.getIsSecureOnly());
				loginIdenCookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
				loginIdenCookie.setCurrentBrowserTime(params.getBrowserTime());
				// The identity cookie's lifetime is configured in hours and converted to seconds
				// here.
				loginIdenCookie.setMaxAge(AccountsConfiguration.LOGIN_IDENTITY_COOKIE_VALIDITY.toIntValue() * 60 * 60);
				loginIdenCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
				iamResponse.setCookie(loginIdenCookie);
				if (!params.isSignupRequest() && code == null) {

					// A post-announcement page, when one applies, replaces the service URL as the
					// target.
					String ret = Announcement.runPostAnnouncement(request, null, user, params, tokenPairAuth.getAdtToken());
					if (Util.isValid(ret)) {
						redirecturl = ret;
						code = StatusCode.POST_ANNOUCEMENT_REDIRECTION;
					}
				}
			}
			if (!params.isSignupRequest()) {
				// Reports the successful sign-in to the brute-force controller for the newsignin
				// use case, keyed only by the client IP; the first three slots are null.
				String[] parameters = { null, null, null, request.getRemoteAddr() };
				BruteForceController.updateThrottle(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), parameters, false);
			}
		}
		// When the service is unknown in this data center but exists in another, the user gets an
		// error page instead of a broken redirect.
		if (code == null && !params.isSignupRequest() && (Boolean) AccountsConfiguration.getConfigurationTyped("service.available.check.required", false)) {

			// Service missing in this DC but present in another DC
			if (Util.SERVICEAPI.getService(servicename) == null) {
				boolean isExists = DCLUtil.isServiceAvailableAcrossDCs(servicename.toLowerCase());
				if (isExists) {
					code = StatusCode.SERVICE_NOT_EXISTS;
					redirecturl = Util.getShowErrorPageURL(request, servicename, code);
				}
			}
		}
		String serviceDomain = IAMUtil.getDomain(serviceurl);
		if (code == null) {
			// Custom domains that fail verification are blocked here when the configuration says
			// so.
			code = verifyCustomDomainAndPrintLogs( dataHandler, servicename, serviceDomain );
			if( code != null ) {
				redirecturl = Util.getShowErrorPageURL(request, servicename, code);
			}			
		}

		if (code == null) {
			
			// Raw ADT for the current session, put on the request by getRedirectUrlForExistSession
			// or by earlier sign-in steps.
			String rawAdt = (String)request.getAttribute("X_USER_RAW_ADT");
			boolean isNewFlow = Boolean.parseBoolean((String) ServiceSpecificConfigurations.ENABLE_OAUTHORIZE_NEW_FLOW.getValue(servicename));
			boolean isTrustedDomain = dataHandler.isTrustedDomain(request, user, servicename, serviceurl);
			boolean isTempAuthorizedDomain = false;
			// Under the new authorize flow, a domain can also be trusted for this session alone
			// through the "temp_authorize_details" map stored with the token pair (domain name to
			// true).
			if(!isTrustedDomain && isNewFlow) {
				
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails usrTpDetails = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) RestProtoUtil.GET(Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt));
				JSONObject tempAuthorizeDetails = usrTpDetails != null && usrTpDetails.hasDetails() ? new JSONObject(usrTpDetails.getDetails()).optJSONObject("temp_authorize_details"):null;
				isTempAuthorizedDomain = tempAuthorizeDetails != null && tempAuthorizeDetails.optBoolean(serviceDomain);
			}

			if (isTrustedDomain || isTempAuthorizedDomain) {

				// Trusted domains that need temporary authorization are sent through the authorize
				// URL; a one-time ticket is attached, under the configured parameter (default
				// "ticket"), only when a verify token is present or the old flow is on, and either
				// this is the authorize callback or the domain has no BDT yet.
				if (dataHandler.isServiceTempAuthNeeded(request, serviceurl)) {
					redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"), dataHandler.isClientPortal() ? user.getZaid() : null);
					if ((IAMUtil.isValid(params.getOAuthorizeVerifyToken()) || !isNewFlow) && (params.getIsOauthorizeCallBack() || !com.zoho.accounts.internal.Authenticator.isBDTExitsInDB(user.getZaid(), user.getZuid(), serviceDomain,rawAdt,servicename))) {

						String tokenPairTmpTicket = com.zoho.accounts.internal.Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(),rawAdt, TokenPairAuthoTokenType.TEMPORARY, serviceurl, true,params.getOAuthorizeVerifyToken());
						redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
					}
					code = StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
				}
				else {
					code = StatusCode.SIGIN_SUCCESS;
				}
			}
			else if (Util.isSessionTrustedDomain(user.getZaid(),user.getZuid(),rawAdt,serviceDomain)) {

				redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"), dataHandler.isClientPortal() ? user.getZaid() : null);
				if ((IAMUtil.isValid(params.getOAuthorizeVerifyToken()) || !isNewFlow) && params.getIsOauthorizeCallBack()) {

					String tokenPairTmpTicket = com.zoho.accounts.internal.Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(),rawAdt, TokenPairAuthoTokenType.TEMPORARY, serviceurl, true,params.getOAuthorizeVerifyToken());
					redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
				}
				code = StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
			}
			else if (dataHandler.isClientPortal()) {
				redirecturl = new StringBuilder(AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(OAuthErrorCode.invalid_redirect_uri.name()).toString();
				code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
			} 
			else {
				
				// When service-org trust is on and the service blocks user-level trust (the
				// default), the untrusted domain is blocked.
				if(isServiceOrgTrustedEnabled(servicename) && Boolean.parseBoolean(AppConfiguration.getConfiguration(servicename, "block.usertrusted.for.sod", "true"))) {
					
					code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
					redirecturl = Util.getShowErrorPageURL(request, servicename, code);
				}
				else {
					// Otherwise the redirect goes through the user's own trusted-domain check.
					redirecturl = Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(user.getZUID()), request, servicename, serviceurl, params.getOAuthorizeVerifyToken());
					code = StatusCode.SIGNIN_SUCCESS_AUTHORIZE;
				}
			}
		}

		JSONObject json = new JSONObject();
		json.put("redirect_uri", redirecturl);
		json.put("code", code);
		if(iamResponse != null && iamResponse.getRestUri() != null) {
			
			// Only the REST response reports SIGNUP_SUCCESS for sign-ups; the returned JSON keeps
			// the original code.
			code = params.isSignupRequest() ? StatusCode.SIGNUP_SUCCESS : code;
			iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
		}
		return json;
	}

	public static void validateAndRedirectToSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response,AccountsConstants.UserOperation usrOpr,AccountsConstants.SignInPrimaryModes signPrimMode,boolean checkFederatedPolicy,String idp) throws Exception {
		validateAndRedirectToSession(user,params,request,response,usrOpr, signPrimMode,checkFederatedPolicy,idp,false);
	}
	
	/**
	 * Non-REST wrapper: on success it redirects, or for ajax stores the target on the request;
	 * otherwise it forwards to the error page with the status code.
	 */
	public static void validateAndRedirectToSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response,AccountsConstants.UserOperation usrOpr,AccountsConstants.SignInPrimaryModes signPrimMode,boolean checkFederatedPolicy,String idp, boolean isAjax) throws Exception {
		JSONObject json = validateAndHandleSession(user,params,request,new IAMResponse(response),usrOpr,signPrimMode,checkFederatedPolicy,idp);
		if(json != null && json.has("redirect_uri")) {
			if(isAjax) {
				request.setAttribute("redirect_uri", json.getString("redirect_uri"));
			}
			else {
			response.sendRedirect(json.getString("redirect_uri"));
			}
			return;
		}
		// org.json drops a key put with a null value, so a failed run with no code has no
		// "status_code" and shows GENERAL_ERROR.
		IAMStatusCode.StatusCode code = json != null && json.has("status_code") ? (IAMStatusCode.StatusCode)json.get("status_code") :  IAMStatusCode.StatusCode.GENERAL_ERROR;
		request.setAttribute("statuscode", code);
		request.setAttribute("serviceurl", params.getServiceUrl());
		request.getServletContext().getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
		
	}

	public static JSONObject verifyAndHandleNewSession(User user,AccountsInternalConst.AuthType authType,AuthFactor validatedFactor, HttpServletRequest request, ICRESTUri icrestURI) throws ICRESTException
	{
		return verifyAndHandleNewSession(user,authType,validatedFactor,request,icrestURI,new SignInParams(request));
	}

	/**
	 * Builds the MFA (or, for a suspicious sign-in, AMFA) mode list and issues an mfaauth temp
	 * token that stores the sign-in params and the enforced modes; the 2FA branch of
	 * verifyAndHandleNewSession reads both back. Returns null when no mode is available, and
	 * callers then go on with the remaining policies.
	 */
	public static JSONObject handleMFA(User user, SignInParams params,HttpServletRequest request,ICRESTUri icrestURI) throws Exception{
		JSONObject response = null;
		
		List<String> allowedList = null;
		// Suspicious sign-ins skip the policy-allowed list and use the AMFA modes.
		if(params.getIsSuspiciousSignin() != SuspiciousSignin.Suspicious.SUSPICIOUS.getType()){
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
				allowedList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user,request,params);
			}else{
				allowedList = user.isOrgUser() ? com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user) : null;
			}
		}
		SignInModes modes = new SignInModes(user, request, params);
		AuthModesManager secondaryModes = params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType() ? modes.initAMFAModes() : modes.initMFAModes(allowedList);
		JSONObject mfaModesJSON = secondaryModes.toJsonString();
		if(mfaModesJSON != null){
			response = new JSONObject();
			response.put("modes", mfaModesJSON);
			if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()){
				response.put("isAMFA", true);
				LOGGER.log(Level.INFO, "These are the allowed AMFA modes {0} for zuid {1}", new Object[]{secondaryModes.getAllowedModes(), user.getZuid()});
			}
			else{
				//0 hides the trust option, -1 falls back to the configured number of days
				int trustMFADays = IAMUtil.getInt(String.valueOf(request.getAttribute("mfa.trust.days")));
				// trustMFADays 7 gives trust_mfa_days 7; -1 gives the configured default; 0 only
				// sets restrict_trust_mfa and sends no day count.
				boolean hideTrustMFA = trustMFADays == 0;
				response.put("restrict_trust_mfa", hideTrustMFA);
				if(!hideTrustMFA){
					response.put("trust_mfa_days", trustMFADays != -1 ? trustMFADays : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue());
				}
				// The backup-code restriction comes from a thread-local set earlier in the
				// request, when present.
				if(ThreadLocalObjects.getThreadLocal("restrictBackup")!=null){
				params.setBkpcodeRestrictedByAdmin((Boolean)ThreadLocalObjects.getThreadLocal("restrictBackup"));
				}
			}

			JSONObject authTokenDetails = new JSONObject();
			if(params != null) {
				authTokenDetails.put("params", params.toJson().toString());
			}
			JSONArray enforcedModes = secondaryModes.toEnforcedModeJSON();
			if(enforcedModes != null){
				authTokenDetails.put("enforced_modes", enforcedModes.toString());
			}
			String token = generateTempAuthToken(request, user, authTokenDetails, AccountsConstants.TokenType.mfaauth);
			response.put("token", token);

			// Tells the REST client to move on to MFA verification.
			icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
		}
		return response;
	}

	/**
	 * Counts against the client IP when the user is unknown and against the zuid when known; the
	 * other two slots stay null.
	 */
	public static IAMStatusCode.StatusCode checkCaptcha(HttpServletRequest request, User user) throws JSONException {
		String[] bruteForceParams=null;
		bruteForceParams = new String[4];
		bruteForceParams[0] = null;
		bruteForceParams[1] = user == null ? request.getRemoteAddr() : null;
		bruteForceParams[2] = user == null ? null : user.getZuid();
		bruteForceParams[3] = null;
		return checkCaptcha(request,user, AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin,bruteForceParams);
	}

	/**
	 * Returns HIP_VERIFIED for a correct captcha, INVALID_HIP when a captcha was sent but failed,
	 * HIP_REQUIRED when a challenge is due but none was sent, and null when no challenge applies
	 * or the use case or parameters are missing. A captcha parameter in the request alone puts the
	 * request under a challenge.
	 */
	public static IAMStatusCode.StatusCode checkCaptcha(HttpServletRequest request, User user,AccountsInternalConst.AdvanceBruteForceControllerUsecases usecase,String[] bruteForceParams) {
		IAMStatusCode.StatusCode out = null;
		String captcha = request.getParameter("captcha");
		boolean isUnderHip = Util.isValid(captcha) ? true : DosControllerUtil.isUnderSecurityHIP(request, false);
		if(usecase != null && Util.isValid(bruteForceParams)){
			if(!isUnderHip){
				JSONObject actionJson=null;
				// Only reads the brute-force state; no counter is incremented here.
				actionJson = BruteForceController.getAction(usecase.name(),bruteForceParams);//check bfc

				if(actionJson !=null){//if code is captcha, then return with hip required state
					BruteForceController.Action action = (BruteForceController.Action) actionJson.opt("action");
					if(action == BruteForceController.Action.captcha) {
						isUnderHip = true;
					}
				}
			}
			if(isUnderHip){
				String cdigest = request.getParameter("cdigest");
				if(Util.isValid(captcha) && Util.isValid(cdigest)){
					if(JCaptcha.verifyCaptcha(cdigest,captcha)){
						return IAMStatusCode.StatusCode.HIP_VERIFIED;
					}
				}
				JSONObject data = new JSONObject();
				data.put("hip","true");
				// The captcha parameter's presence, not its validity, decides between INVALID_HIP
				// and HIP_REQUIRED.
				out = request.getParameter("captcha")!=null ? IAMStatusCode.StatusCode.INVALID_HIP : IAMStatusCode.StatusCode.HIP_REQUIRED;
			}
		}
		return out;
	}

	/**
	 * Appends the device preference after a dot: "1-2" and "5" give "1-2.5".
	 */
	public static String addDevicePreference(String mode,String devicepref) {
		return mode+"."+devicepref;
	}

	/**
	 * Sign-in completion for flows that arrive outside the REST endpoints (identity providers, QR,
	 * other DCs). Policies run in list order; the first blocking code is audited and returned as
	 * {"status_code"}, an MFA or suspicious result becomes an MFA redirect, and a clean pass goes
	 * to pre-announcements and session generation.
	 */
	public static JSONObject validateAndHandleSession(User user, SignInParams params,
			HttpServletRequest request, IAMResponse	response, AccountsConstants.UserOperation usrOpr, AccountsConstants.SignInPrimaryModes signPrimMode,
			boolean checkFederatedPolicy, String idp) {
		IAMStatusCode.StatusCode code=null;
		String loginId = null;
		AccountsConstants.IdentityProvider identityProvider = AccountsConstants.IdentityProvider.ZOHO;
		try
		{
			// E.g. operation 1 and primary mode 3 give "1-3", stored as both mode-of-sign-in
			// fields.
			String mos = SigninUtil.toModeofSigninString(null, usrOpr.getValue(),signPrimMode.getPrimaryMode());
			params.setModeOfSignin(mos);
			params.setModeOfSigninV1(mos);
			params.setUserOprValue(usrOpr.getValue());
			if(IAMUtil.isValid(idp)){
				request.setAttribute("zoho.idp", idp);
				identityProvider = AccountsConstants.IdentityProvider.valueOfDomain(idp);
			}
			ArrayList<Authenticator.AuthPolicy> policies = new ArrayList<Authenticator.AuthPolicy>();
			policies.add(Authenticator.AuthPolicy.UserActivePolicy);
			policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
			policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
			boolean isQRSigninMode = AccountsConstants.SignInPrimaryModes.QR_CODE == signPrimMode ? true : false;
			boolean isMultiDCMode = AccountsConstants.SignInPrimaryModes.MULTIDC == signPrimMode ? true : false;
			// Sign-ins handed over from another data center skip the routing and org sign-in
			// checks.
			if(!isMultiDCMode) {
					// With routing policy on, the mode must be in the enforced primary modes, and
					// the federated and QR org policies are not added.
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){//routing policy allowed mfa&primary modes check
						loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
					AuthModesManager manager = new SignInModes(user, request).initNewPrimaryModes(loginId);


					if(!isCurrentModeAllowed(manager.toEnforcedModeJSON(),signPrimMode.getPrimaryMode())) {
						code = IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED;
						SigninUtil.doSigninFailedAudit(loginId, user.getZaid(), user.getZuid(), request, code,com.zoho.accounts.internal.util.Util.isClientPortalUser(user),AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN,identityProvider,params,null,null);
						return new JSONObject().put("status_code",code);
					}
				}
				else if(checkFederatedPolicy){//check for federated login
					policies.add(Authenticator.AuthPolicy.OrgFederatedSigninPolicy);
				}else if(isQRSigninMode) {//check for QR code signin
					policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
				}
			}
			// The allowed-IP policy runs for every mode.
			policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
			
			// QR and multi-DC sign-ins skip the MFA policy.
			if(!isQRSigninMode && !isMultiDCMode) {
			policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}
			
			// The suspicious-sign-in policy runs only for password sign-ins.
			if(AccountsConstants.SignInPrimaryModes.PASSWORD == signPrimMode){
				policies.add(Authenticator.AuthPolicy.SuspiciousSigninPolicy);
			}
			
			for(Authenticator.AuthPolicy policy : policies){
				code = policy.checkPolicyAllowed(user, request,response, params);
				if(code == null){
					continue;
				}
				// MFA or suspicious results send the user to MFA when at least one mode is
				// available; otherwise the code is cleared and the next policy runs.
				if(IAMStatusCode.StatusCode.MFA_REDIRECTION == code||IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN == code){
					List<String> allowedList = null;
					boolean isSuspicious = params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType() ? true : false;
				if(!isSuspicious){
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
						allowedList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user,request,params);
					}else{
						allowedList = user.isOrgUser() ? com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user) :null ;
					}
				}

				SignInModes modes = new SignInModes(user, request,params);
				
				AuthModesManager secondaryModes = isSuspicious ? modes.initAMFAModes() : modes.initMFAModes(allowedList);

				JSONObject mfaModesJSON = secondaryModes.toJsonString();

					if(mfaModesJSON != null){
						String redirectURL = handleMFARedirection(user,params,request);
						return new JSONObject().put("redirect_uri",redirectURL);
					}
					code = null;
				}
				else {
					// Any other non-null code stops the loop and is reported below.
					break;
				}
			}
			if(code == null){
				// Self-enrolment on a managed device takes precedence over announcements and
				// session creation.
				if(params.isMDMSelfEnrollAllowed()) {
					return handleManagedDeviceEnroll(user, params);
				}
				String redirectURL = Announcement.runPreAnnouncement(user, params, request, response);
				if(IAMUtil.isValid(redirectURL)) {
					return new JSONObject().put("redirect_uri",redirectURL);
				}
				SigninUtil.setModeofSigninAttribute( usrOpr.getValue(),signPrimMode.getPrimaryMode());
				return SigninUtil.handleSessionGeneration(user, params, request,response);
			}
		}
		catch(Exception e)
		{
			// An exception is logged and reported as a failure with whatever code was set,
			// possibly null.
			LOGGER.log(Level.WARNING ,"Exception while handling signin from other sources", e);
		}
		
		SigninUtil.doSigninFailedAudit(loginId, user.getZaid(), user.getZuid(), request, code,com.zoho.accounts.internal.util.Util.isClientPortalUser(user),AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN,identityProvider,params,null,null);
		return new JSONObject().put("status_code",code);
	}

	/**
	 * Stores the sign-in params in an mfaauth temp token and builds the sign-in URL that resumes
	 * MFA; the "time:zuid:tokenId" triple is encrypted into the idp parameter.
	 */
	public static String handleMFARedirection(User user,SignInParams params,
			HttpServletRequest request) throws Exception {
		JSONObject authTokenDetails = new JSONObject();
		if(params != null)
		{
			authTokenDetails.put("params", params.toJson().toString());
		}
		String tokenId = CSPersistenceAPIImpl.generateRedisTempToken(user, request, authTokenDetails, AccountsConstants.TokenType.mfaauth);
		// A three-part token id is replaced by the stored auth token's numeric id; any other form
		// is wrapped by TempAuthToken.
		if(tokenId.split("\\.").length == 3) {
			AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(),user.getZuid(),tokenId));
			tokenId = ""+at.getTokenId();
		}
		else {
			tokenId = TempAuthToken.generateTempToken(user.getZuid(),tokenId,AccountsConstants.TokenType.mfaauth);
		}
		StringBuilder redirectURL = new StringBuilder();
			redirectURL.append(DataHandler.getInstance().getSigninURL(request));
			try{
				String digest = CryptoUtil.EAREncrypt("accounts.ear.secret.label",System.currentTimeMillis()+":"+user.getZuid()+":"+tokenId,false);
				// Uses ? or & depending on whether the sign-in URL already has a query.
				if(redirectURL.indexOf("?") == -1){
					redirectURL.append("?idp="+Util.encode(digest));
				}
				else{
					redirectURL.append("&idp="+Util.encode(digest));
				}
				String darkmode = request.getParameter("darkmode");
				if(IAMUtil.isValid(darkmode)) {
					redirectURL.append("&darkmode=").append(Util.encode(darkmode));
				}
				// The org type is sent when set (-1 means unset), and only otherwise the service
				// name.
				if(params.getOrgType() != -1) {
					redirectURL.append("&orgtype=").append(params.getOrgType());
				}
				else if(params.getServiceName() != null) {
					redirectURL.append("&servicename=").append(params.getServiceName());
				}
			}
			catch(Exception ex){
				LOGGER.log(Level.WARNING,"Exception while encrypting temp ticket : ",ex);
			}
		return redirectURL.toString();
	}
	
	
	/**
	 * REST sign-in completion for primary and second-factor steps. Primary verifies the factor and
	 * adds policies by mode; 2FA verifies within the enforced modes and rebuilds the params from
	 * the temp token. The shared policy loop then runs, and the result is an MFA response, an
	 * expiry token, a redirect, a session, or a thrown error through
	 * incrementCaptchaAndThrowError.
	 */
	public static JSONObject verifyAndHandleNewSession(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri icrestURI, SignInParams params) throws ICRESTException 
	{
		IAMStatusCode.StatusCode code = null;
		try 
		{
			// Policies every sign-in must pass; mode-specific ones are appended below.
			ArrayList<Authenticator.AuthPolicy> policies = new ArrayList<Authenticator.AuthPolicy>();
			policies.add(Authenticator.AuthPolicy.UserActivePolicy);
			policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
			policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
			policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
			
			AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.ZOHO;
			
			if(AccountsInternalConst.AuthType.primary == authType) {
				params.setUserOprValue(AccountsConstants.UserOperation.SIGNIN.getValue());
				
				boolean isOneAuthEnforced = false;
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					// Enforced modes computed earlier in the request are reused; without them they
					// are computed from the user's contact email or mobile.
					String enforcedModes = (String) request.getAttribute("enforced_modes");
					JSONArray enforcedModesArr = IAMUtil.isValid(enforcedModes) ? new JSONArray(enforcedModes) : null;
					if(enforcedModesArr == null){
						String loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
						enforcedModesArr = new SignInModes(user, request).initNewPrimaryModes( loginId ).toEnforcedModeJSON();
					}
					if(!isCurrentModeAllowed( enforcedModesArr, factor.getPrimarySigninMode().getPrimaryMode() )) {
						code = IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED;
					}
					// True only when the single enforced mode is device sign-in.
					isOneAuthEnforced = enforcedModesArr != null && enforcedModesArr.length() == 1 && isCurrentModeAllowed( enforcedModesArr, AccountsConstants.SignInPrimaryModes.DEVICE.getPrimaryMode() );
				}
				else {
					policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
				}
				  
				if(code == null) { 
					code = factor.verifyPrimaryAuthentication(); 
				}
				
				// These statuses mean the credentials were right, so they are parked on params and
				// the sign-in goes on through the policies first.
				if(code != null && (IAMStatusCode.StatusCode.PASSWORD_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH == code || IAMStatusCode.StatusCode.OTP_EXPIRED == code)) {
					params.setPasswordExpiredorADPPVerificationStatus(code);
					code = null; //expiry / mismatch status is handled after the policy checks
				}
				
				if(code == null) {
					// Mode of sign-in for the primary step, e.g. "1-3"; the 2FA step appends its
					// mode to this string.
					String mos = toModeofSigninString(null, AccountsConstants.UserOperation.SIGNIN.getValue(), factor.getPrimarySigninMode().getPrimaryMode());
					params.setModeOfSignin(mos);
					
					if(AccountsConstants.SignInPrimaryModes.DEVICE == factor.getPrimarySigninMode()) {
						if(isOneAuthEnforced) {
							// When only device sign-in is enforced, a stored default of password
							// is switched to device.
							AccountsProto.Account.User.SigninPreference signPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil.GET(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()));
							if(signPref != null && signPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.password.getIntValue()) {
								RestProtoUtil.PUT(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.SigninPreference.newBuilder().setDefaultPreference(AccountsInternalConst.SigninPreference.device.getIntValue()).build());
							}
						}
						
						// The device token and mode go into params so later steps can tie the
						// session to this device.
						DeviceAuthFactor dev =  (DeviceAuthFactor) factor;
						JSONObject details = new JSONObject();
						details.put("token", dev.getUserDevice().getDeviceToken());
						details.put("mode", dev.getUserDevice().getMode());

						params.setUserDeviceDetails(details);
						
						if(IAMUtil.isValid(dev.getDevicePref())) {
							mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
							request.setAttribute("mode.of.signin.v1", mos);
						}
					}
					else {
						// Passkey and QR sign-ins skip the MFA policy.
						if( AccountsConstants.SignInPrimaryModes.PASSKEY != factor.getPrimarySigninMode() && AccountsConstants.SignInPrimaryModes.QR_CODE != factor.getPrimarySigninMode()) {
							policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
						}
					}

					// Factors that can be brute-forced also get the suspicious-sign-in policy.
					if(factor.isBruteForcibleMode()) {
						policies.add(Authenticator.AuthPolicy.SuspiciousSigninPolicy);
					}

					params.setModeOfSigninV1(mos);

					// The risk-score audit is queued only for users without TFA; fetching the
					// trusted data also caches the user's locations in the thread-local that
					// getTrustedZoneVerificationAction reads.
					if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.arm.amfa.score.integration.on.signin",false)
							&& (user.getUserPreference() == null || !user.getUserPreference().isTFAEnabled())) {
						String trustedData= getTrustedLocationAndUserAgentData(user);
						UserTaskExecutionQueue.enqueue(UserTaskExecutionQueue.UserTask.AUDIT_AMFA_ARM_RESPONSE, user, params, IAMUtil.getCookie(request, "stk"), IAMUtil.getRemoteUserIPAddress(request),
								IAMUtil.getUserAgent(request), System.currentTimeMillis(),trustedData);
					}
				}				
			}    		
			
			else // 2fa
			{
				// The 2FA step reads the temp token loaded for this request, which holds the
				// enforced modes and the primary step's params.
				JSONObject json = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
				
				JSONArray enforcedMFAModes = json.has("enforced_modes") ? new JSONArray(json.optString("enforced_modes")) : null;
				// With no enforced list every MFA mode is accepted.
				if(isCurrentModeAllowed( enforcedMFAModes, factor.getMFASigninMode().dbValue() )) {
					code = factor.verifySecondaryAuthentication();
					if(code == null)//2FA success
					{
						if(json.has("params")) {
							// The primary step's params replace the ones passed in, so later
							// checks see the original sign-in state.
							params = new SignInParams( new JSONObject(json.optString("params")) );
						}
						params.setIsTFAValidated(true);
						
						String primarymodeOfSignin = params.getModeOfSignin();
						if(IAMUtil.isValid(primarymodeOfSignin))
						{
							// Appends the MFA mode: "1-3" plus 5 gives "1-3-5".
							String modeofSigninString = toModeofSigninString(primarymodeOfSignin, factor.getMFASigninMode().dbValue() );
							params.setModeOfSignin(modeofSigninString);
						}
						String primarymodeOfSigninV1 = params.getModeOfSigninV1();
						if(IAMUtil.isValid(primarymodeOfSigninV1)) {
							String mos = toModeofSigninString(primarymodeOfSigninV1, factor.getMFASigninMode().dbValue() );
							if(factor instanceof DeviceAuthFactor)
							{
								DeviceAuthFactor dev =  (DeviceAuthFactor) factor;
								if(IAMUtil.isValid(dev.getDevicePref())) {
									mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
								}
							}
							params.setModeOfSigninV1(mos);
						}
						
						// For app-based MFA modes the factor is a DeviceAuthFactor, and its device
						// token and mode are stored like a device sign-in.
						if(AccountsConstants.MFAPreference.isMyzohoAppMode(factor.getMFASigninMode().dbValue())) 
						{
							AccountsProto.Account.User.UserDevice device = ((DeviceAuthFactor) factor).getUserDevice();
							JSONObject devdetails = new JSONObject();
							devdetails.put("token", device.getDeviceToken());
							devdetails.put("mode", device.getMode());
							params.setUserDeviceDetails(devdetails);
						}
						
						// Successful AMFA steps are recorded with status 1;
						// generateSecondaryAuthResponse records sent challenges with 0.
						if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
							AuditUtil.doAudit(user.getZaid(), user.getZuid(), IAMUtil.getCookie(request, "stk"), SigninUtil.getRequestType().getType(),
									factor.getMFASigninMode().dbValue(), 1, null, null,AccountsAuditConstants.FeatureStatisticsAudit.AMFAAudit);
						}
					}
				}
				else {
					code = IAMStatusCode.StatusCode.CURRENT_MFA_NOT_IN_ENFORCED_MODE;
				}
				// The 2FA failure audit uses the identity provider named in the request.
				idp = Util.getIDP(request);
			}
			
			IAMResponse iamResponse = new IAMResponse(icrestURI);
			if(code == null) {
				for(Authenticator.AuthPolicy policy : policies)
    			{
					code = policy.checkPolicyAllowed(user, request, iamResponse,params);
   			
					if(code == null) {
						continue;
					}
					else if( (IAMStatusCode.StatusCode.MFA_REDIRECTION == code) || IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN == code)  {
						JSONObject response = handleMFA(user, params, request, icrestURI);
						if(response != null) {
							return response;
						}
						code = null;
						continue;
					}
					break;
    			}
				// A parked password-expiry or mismatch status comes back only after every policy
				// passed, and only for password sign-ins.
				if(code == null && AccountsConstants.SignInPrimaryModes.PASSWORD == params.getPrimarySignInMode()) {
					code = params.getPasswordExpiredorADPPVerificationStatus();
				}
				
    			// Expired or mismatched credentials get a temp token to change them instead of a
    			// session.
    			if(IAMStatusCode.StatusCode.OTP_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH == code) {
    				icrestURI.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
    				return handleExpiry(user, params, request, authType);
    			}
			}
			if(code == null)  {
				if(AccountsInternalConst.AuthType.primary == authType)  {
					if(params.isMDMSelfEnrollAllowed()) {
						icrestURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getCode())
						.setMessage(IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getMessage());
						return handleManagedDeviceEnroll(user, params);
					}

					String returnUrl = Announcement.runPreAnnouncement(user,params,request,iamResponse);
					if(returnUrl != null)  {
						JSONObject json = new JSONObject();
						json.put("redirect_uri", returnUrl);
						icrestURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode())
						.setMessage(IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getMessage());
						return json;
					}
					return handleSessionGeneration(user, params, request, iamResponse);
				}
				else {
					// A successful 2FA step saves the updated params back into the temp token and
					// tells the client to continue.
					if(CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal() != null) {
						JSONObject authTokenDetails = new JSONObject();
						if(params != null) {
							authTokenDetails.put("params", params.toJson().toString());
						}
						CSPersistenceAPIImpl.updateRedisTempToken(user, authTokenDetails);
						JSONObject json = new JSONObject();
						json.put("status", "success");
						return json;
					}
				}
			}
			
			// Only the "not active in service" message takes parameters: the service's display
			// name and the support email.
			Object[] i18nParams = new Object[2];
			if(code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
				Service service = Util.getServiceObject(request.getParameter("servicename"));
				i18nParams[0] = service != null ? service.getDisplayName() : "";
				i18nParams[1] = Util.getSupportEmailId(user);
			}
			
			// Always throws; captcha escalation is off here because these are policy and factor
			// results, not credential guesses.
			incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, getI18NKeyForPolicyErrors(code, user), false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), IAMUtil.isValid(params.getIAM_CID()) ?  AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, params, idp, factor, i18nParams);
			return null;
		} 
		catch(ICRESTException ex)
		{
			// A pending push also reports whether the device is still active, so the client can
			// tell the user.
			if(code == IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING) {
				ex.addCustomData("is_active", UserDeviceUtil.isUserDeviceActive(((DeviceAuthFactor)factor).getUserDevice()));
			}
			throw ex;
		}
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, "Exception while constructing response ", ex);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Chooses between a re-authentication session and a new token-pair session: re-auth applies
	 * when an IdP sign-in runs under an existing ticket whose token-pair details have
	 * "reauth_signin" set to "true", or when the thread-local custom auth mode is "true".
	 */
	public static JSONObject handleSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse) throws ResourceException {
		boolean isReAuth = false;
		if(IAMUtil.getCurrentTicket() != null && params.getPrimarySignInMode() != null && params.getPrimarySignInMode().isIDPZoho()) {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
			if(tokenPairDetails != null) {
				JSONObject details = new JSONObject(tokenPairDetails.getDetails());
				if(details != null && details.has("reauth_signin") && "true".equalsIgnoreCase(details.getString("reauth_signin"))) {
					isReAuth = true;
				}
			}
		}
		else if("true".equalsIgnoreCase((String) ThreadLocalObjects.optThreadLocal("custome_auth_mode", "false"))) {
			isReAuth = true;
		}

		if(isReAuth) {
			return ReauthUtil.handleReAuthSessionGeneration(user, params, request, iamResponse, null, null);
		}
		else {
			return handleTokenPairSessionGeneration(user, params, request, iamResponse, true);
		}
	}
	
	/**
	 * Starts a second-factor challenge; a suspicious sign-in's challenge is audited with status 0
	 * and the given code. A factor that produces no data gives an INVALID_INPUT error.
	 */
	public static JSONObject generateSecondaryAuthResponse(AuthFactor factor, User user, IAMStatusCode.StatusCode code) throws IAMException, ICRESTException 
	{
		JSONObject data = factor.generateForSecondaryAuthentication();
		if(data != null) {
			SignInParams sp = getSigninParamsFromTempToken();
			if(sp != null) {
				if(sp.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
					AuditUtil.doAudit(user.getZaid(), user.getZuid(), IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "stk"), SigninUtil.getRequestType().getType(),
							factor.getMFASigninMode().dbValue(), 0, code.getCode(), code.getMessage(),AccountsAuditConstants.FeatureStatisticsAudit.AMFAAudit);
				}
			}
			return data;
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}

	
	/**
	 * Gives the user a temp token to fix an expired or mismatched password, plus the password
	 * policy to check the new one against.
	 */
	private static JSONObject handleExpiry(User user, SignInParams params, HttpServletRequest request, AccountsInternalConst.AuthType authType) throws ICRESTException
	{
		try
		{
			if(AccountsInternalConst.AuthType.mfa == authType)
				CSPersistenceAPIImpl.deleteRedisTempData(user); //drop the existing temp token before issuing a new one
			JSONObject authTokenDetails = new JSONObject();
			if(params != null) {
				authTokenDetails.put("params", params.toJson().toString());
			}
			// A suspicious sign-in that got this far adds its location as trusted, so the next
			// sign-in from there is not challenged.
			if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
				Util.addTrustedLocation(user);
			}

			String token = generateTempAuthToken(request, user, authTokenDetails, AccountsConstants.TokenType.passexp_or_adpp_mismatch);
			JSONObject json = new JSONObject();
			json.put("token", token);
			
			json.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));
			return json;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while constructing temp token data", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Sets the tracking cookie only when the browser has none, so one value follows the browser
	 * across attempts; the value is an MD5 of IP, user agent, time and a random code.
	 */
	public static void setSignInTrackCookie(HttpServletRequest request, HttpServletResponse response)
	{
		String signIncookie = IAMUtil.getCookie(request, "stk");
		if(!Util.isValid(signIncookie))
		{
			signIncookie = IAMUtil.MD5(request.getRemoteAddr() + request.getHeader("User-Agent") + String.valueOf(System.currentTimeMillis()) + MailUtil.Generator.RandomCode.generate());
			IAMUtil.addCookie(response, "stk",signIncookie,null,-1,true, true);
		}		 
	}
	
	/**
	 * True when the user's stored last-login country equals this location's country; a fetch error
	 * counts as false.
	 */
	public static boolean isLastLoggedInCountry(User user, JSONObject location) {
		try {
			return Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).getQueryString()
				  .setCriteria(new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_COUNTRY, location.optString("country")))
				  .build()
				  .GET() != null;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching user last logged in country", e);
			return false;
		}
	}
	
	/**
	 * Masks all but the first and last two digits: "9876543210" gives "98******10". A value in the
	 * formatted mobile form is masked without its dialing code and then re-formatted; a value that
	 * is not a phone number gives null.
	 */
	public static String getMorphedMobile(String mobile)
	{
		String dialingCode = null;
		if(IAMUtil.isValidIAMMobileFormat(mobile)) 
		{
			UserPhone up = new UserPhone(mobile);
			mobile = up.getPhoneNumber();
			dialingCode = up.getDialingCode();
		}
		else if (!IAMUtil.isValidPhoneNumber(mobile))
		{
			return null;
		}
		StringBuilder morphedMobileBuilder = new StringBuilder();
		morphedMobileBuilder.append(mobile.substring(0, 2)).append(mobile.substring(2, mobile.length()-2).replaceAll(".", "*")).append(mobile.substring(mobile.length()-2));
		mobile = morphedMobileBuilder.toString();
		
		if(dialingCode != null) {
			mobile = UserPhone.formatToIAMMobile(dialingCode, mobile);
		}
		return mobile;
	}
	
	/**
	 * Default validity is 10 minutes: a digest made 11 minutes ago gives 660,000 ms, at least
	 * 600,000, so it is expired; -1 always counts as expired.
	 */
	public static boolean isDigestExpired(long time)
	{
		long validity = (Long) AccountsConfiguration.getConfigurationTyped("signin.digest.validity", 10L);
		if(time == -1 || (System.currentTimeMillis() - time) >= (validity * 1 * 1000 * 60))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the ADT and BDT tokens and sets their cookies, then a TFA trust cookie when the user
	 * chose to trust this browser, and a trusted-device cookie when the suspicious check on this
	 * request ended in ALLOW.
	 */
	public static TokenPairManager.TokenPairAuthHeader setCookieAndReturnTokenPair(HttpServletRequest req, IAMResponse iamResponse, User user, String domain, SignInParams params) throws IAMException {
		try {
			TokenPairManager.TokenPairAuthHeader tokenPairAuth = com.zoho.accounts.internal.Authenticator.generateAccountsTokenPair(req, user, params);
			setTokenPairCookiesInRes(user, iamResponse, params, tokenPairAuth, domain);
			// The TFA trust cookie lasts exactly the chosen trust period in seconds.
			if (params.isTFATrust()) {
				removeOldSuspiciousCookies(req, iamResponse);
				IAMCookie tfaCookie = new IAMCookie(AuthenticationUtil.getSecureTFACookieName(user.getZuid()), CSPersistenceAPIImpl.generateTFATicket(req, user, null, params.getTFATrustSec()));
				tfaCookie.setMaxAge(params.getTFATrustSec());
				tfaCookie.setHttpOnly(true);
				tfaCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
				tfaCookie.setSecure(true);
				tfaCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
				tfaCookie.setCurrentBrowserTime(params.getBrowserTime());
				iamResponse.setCookie(tfaCookie);
			}
			if (isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZuid())) {
				// A cookie that isTrustedCookie rejected earlier in this request is removed.
				if (com.zoho.accounts.internal.util.Util.getBoolean(req.getAttribute("invalid_satck"), false)) {
					iamResponse.removeCookie(getSuspiciousActivityCookieName(user));
				}
				SuspiciousSigninAction ssa = getSuspiciousActivityActionFromRequest(req);
				// Only an ALLOW result refreshes the trusted-device cookie, which carries the user
				// agent id from the request.
				if (ssa != null && ssa.getAction() == Action.ALLOW) {
					String userAgentID = String.valueOf(req.getAttribute("useragent_id"));
					// Old tracking cookies are pruned before another is added.
					removeOldSuspiciousCookies(req, iamResponse);
					String value = TrustedJWEToken.generateTrustedJWTToken(userAgentID);
					if (Util.isValid(value)) {
						IAMCookie sacn = new IAMCookie(getSuspiciousActivityCookieName(user), value);
						// The validity setting is in days and is converted to seconds.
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
			return null;
		}
	}

	/**
	 * Sets the ADT and BDT cookies with identical attributes; sign-ins that are not remembered
	 * keep -1 as the max age.
	 */
	private static void setTokenPairCookiesInRes(User user, IAMResponse iamResponse, SignInParams params, TokenPairManager.TokenPairAuthHeader tokenPairAuth, String domain) {
		int remember = -1;

		// An org that enforces session cookies overrides the user's "remember me".
		if(params.isRememberSignin() && user != null && user.isOrgUser()){
			try {
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
				if(policy != null && policy.isSessionCookiesEnabled()){
					params.setRemeberSignin(false);
				}
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING,"Exception while fetching org policy",e);
			}
		}

		if (params.isRememberSignin()) {
			remember = params.getRememberInSec();
			// E.g. 86,400 remember seconds with a 2-day minimum gives 86,400 + 172,800 = 259,200;
			// the smaller day count applies when a session timeout was set.
			remember += (int)(24l * 60 * 60 * (params.getSessionTimeout() > 0 ? AccountsConfiguration.SMART_TICKET_DELETE_MIN_DAYS.toLongValue() : AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue()));
		}

		IAMCookie adtCookie = new IAMCookie(tokenPairAuth.getAdtCookieName(), tokenPairAuth.getAdtToken());
		boolean setCPHostOnlyCookie = false;
		// On the client-portal server a service can ask for host-only cookies, in which case no
		// domain is set.
		if (ClientPortalUtil.isClientServer()) {
			setCPHostOnlyCookie = checkPortalSetHostOnlyCookieEnabledForService(params);
		}
		if (!setCPHostOnlyCookie) {
			adtCookie.setDomain(domain);
		}
		adtCookie.setMaxAge(remember);
		// Secure sign-ins use the secure SameSite value and the Secure flag; others use Lax.
		if (params.getIsSecureOnly()) {
			adtCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
			adtCookie.setSecure(true);
		} else {
			adtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
		}
		adtCookie.setHttpOnly(true);
		adtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		adtCookie.setCurrentBrowserTime(params.getBrowserTime());
		iamResponse.setCookie(adtCookie);

		IAMCookie bdtCookie = new IAMCookie(tokenPairAuth.getBdtCookieName(), tokenPairAuth.getBdtToken());
		if (!setCPHostOnlyCookie) {
			bdtCookie.setDomain(domain);
		}
		bdtCookie.setMaxAge(remember);
		if (params.getIsSecureOnly()) {
			bdtCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
			bdtCookie.setSecure(true);
		} else {
			bdtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
		}
		bdtCookie.setHttpOnly(true);
		bdtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		bdtCookie.setCurrentBrowserTime(params.getBrowserTime());
		iamResponse.setCookie(bdtCookie);
		LOGGER.log(Level.FINE, "ADT and BDT generated and Cookie set Successfully :: {0}", tokenPairAuth != null ? tokenPairAuth.getZuid() : "");

	}

	/**
	 * Runs only when the browser sends more than 20 cookies. It removes tracking cookies
	 * oldest-expiry first until five remain, and it always removes the first one: with 8 it
	 * removes 3, with 3 it removes 1. Cookies with equal expiry share one TreeMap key, so only one
	 * of them is seen.
	 */
	public static void removeOldSuspiciousCookies(HttpServletRequest request, IAMResponse iamResponse) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null && cookies.length > 20) {
			// Tracking cookies ordered by expiry time, earliest first
			Map<Long, String> satckCookie = new TreeMap<>();
			String cookieName = AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK");
			for (Cookie cookie : cookies) {
				if (cookie.getName().contains(cookieName)) {
					try {
						TrustedJWEToken tokenObj = new TrustedJWEToken(cookie.getValue());
						satckCookie.put(tokenObj.getExpiryTime(), cookie.getName());
					} catch (Exception e) {
						// Tracking cookies whose value cannot be parsed are skipped, so they are
						// never removed here.
						LOGGER.log(Level.WARNING, "Exception while validating trusted jwt token ", e);
					}
				}
			}
			int satckCookieSize = satckCookie.size();
			int thresholdLimit = 5;
			for (Map.Entry<Long, String> entry : satckCookie.entrySet()) {
				iamResponse.removeCookie(entry.getValue());
				satckCookieSize--;
				if (satckCookieSize <= thresholdLimit) {
					break;
				}
			}
		}
	}

	/**
	 * Extends the current session: the stored ADT row's validity becomes now plus the policy's
	 * remember seconds, and the cookies are set again with the same token pair.
	 */
	public static void extendValidityOfCookie(HttpServletRequest req, HttpServletResponse res, User user, SignInParams params) throws ResourceException {
		int rememberInSec = getAndSetSessionValidityFromAuthPolicy(user, params);
		TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(req, user.getZaid(), DataHandler.getInstance().isClientPortal());
		String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth);
		AccountsProto.Account.User.UserAllDomainsToken userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder().setValidityPeriod(System.currentTimeMillis() + (long) rememberInSec * 1000L).build();
		Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestAdt);
		uri.PUT(userADT);
		params.setIsSecureOnly(IAMUtil.isSecure(IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZOID() : -1L, req.getRequestURL().toString()));
		String domain = DataHandler.getInstance().getCookieDomain(req);
		setTokenPairCookiesInRes(user, new IAMResponse(res), params, tokenPairAuth, domain);
	}

	/**
	 * Seconds a session stays valid. An explicit remember time wins; org users without one take
	 * the auth policy's hours, or days times 24; a negative result falls back to the configured
	 * ticket expiry (remembered) or the minimum validity. E.g. a 2-day policy gives 48 hours, so
	 * 172,800 seconds.
	 */
	public static int getAndSetSessionValidityFromAuthPolicy(User user, SignInParams params) throws IAMException {
		int rememberInSec = params.getRememberInSec();
		if(rememberInSec < 0 && user.isOrgUser()) {
			//Check for session validity with auth policy
			int sessionPolicyValueInHours = -1;
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) { //No I18N
				RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
				if(policy != null && policy.getSessionTimeOut() > 0){
					sessionPolicyValueInHours = policy.getSessionTimeOut();
					// Only the routing path records the session timeout on params, which
					// setTokenPairCookiesInRes uses to choose the minimum day count.
					params.setSessionTimeout(sessionPolicyValueInHours);
				}
			} else {
				sessionPolicyValueInHours = IAMUtil.getInt((Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS)));
				if (sessionPolicyValueInHours < 0) {
					sessionPolicyValueInHours = IAMUtil.getInt((Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS))) * 24;
				}
			}
			rememberInSec = sessionPolicyValueInHours * 60 * 60;
		}
		if (rememberInSec < 0) {
			rememberInSec = params.isRememberSignin() ? AccountsConfiguration.TICKET_EXPIRY_HOURS.hoursToSeconds() : AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds();
		}
		params.setRememberInSec(rememberInSec);
		return rememberInSec;
	}

	/**
	 * Maps a blocking status to its message key; codes not listed give null, so no localized
	 * message is attached.
	 */
	public static String getI18NKeyForPolicyErrors(IAMStatusCode.StatusCode code, User user) {
		switch (code) {
			case USER_NOT_ACTIVE:
				if (user != null) {
					if (user.isGroup()) {
						return "IAM.SIGNIN.ERROR.GROUP.EMAIL.NOT.ALLOWED";//No I18N
					}
					if (user.isOrgUser()) {
						return "IAM.SIGNIN.ERROR.ORG.USER.NOT.ACTIVE";//No I18N
					}
				}
				return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE"; //No I18N
			case USER_ACCOUNT_CLOSED:
				return "IAM.SIGNIN.ERROR.USER.ACCOUNT.CLOSED"; //No I18N
			case USER_NOT_ACTIVE_IN_SERVICE:
				return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE.IN.SERVICE"; //No I18N
			case DAILY_SIGNIN_LIMIT_REACHED:
				return "IAM.SIGNIN.ERROR.USER.DAILY.SIGNIN.LIMIT.EXCEEDED"; //No I18N
			case UNAUTHORIZED_ORG_NETWORK_ACCESS:
				return "IAM.SIGNIN.ERROR.ORG.NETWORK.BLOCKED"; //No I18N
			case RESTRICT_SIGNIN_ENABLED:
				return "IAM.SIGNIN.ERROR.RESTRICT.SIGNIN.ENABLED"; //No I18N
			case USER_NOT_ALLOWED_IP:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.IP"; //No I18N
			case LOCATION_NOT_ALLOWED:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.LOCATION"; //No I18N
			case CONDITIONAL_ACCESS_BLOCK:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.REQUEST"; //No I18N
			case SIGNIN_THIRDPARTY_BLOCKED:
				return "IAM.SIGNIN.ERROR.THIRDPARTY.SIGNIN.BLOCKED"; //No I18N
			case USER_NOT_CONFIRMED:
				return "IAM.SIGNIN.ERROR.USER.NOT.CONFIRMED"; //No I18N
			case INVALID_PASSWORD:
				return "IAM.SIGNIN.ERROR.INVALID.PASSWORD"; //No I18N
			case OLD_PASSWORD_MATCHED:
				return "IAM.SIGNIN.ERROR.OLD.PASSWORD";//No I18N
			case USER_MOBILE_NOT_EXISTS:
				return "IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE";//No I18N
			case INVALID_TOTP:
			case INVALID_VERIFICATION_CODE:
				return "IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"; //No I18N
			case INVALID_BACKUPCODE:
				return "IAM.NEW.SIGNIN.ENTER.VALID.BACKUP.CODE"; //No I18N
			case INVALID_DEVICE:
				return "IAM.ERROR.GENERAL"; //No I18N
			case DEVICE_PUSH_REJECTED:
				return "IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED"; //No I18N
			case DEVICE_PUSH_PENDING:
				return "IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"; //No I18N
			case INVALID_INPUT:
				return "IAM.ERROR.GENERAL"; //No I18N
			case YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED:
				return "IAM.SIGNIN.ERROR.YUBIKEY.VALIDATION.FAILED";//No I18N
			case UNAUTHORIZED_PORTAL_ACCESS:
				return "IAM.SIGNIN.ERROR.UNAUTHORIZED.PORTAL.ACCESS";//No I18N
			case DEVICE_REFRESHTOKEN_INACTIVE:
				return "IAM.SIGNIN.ERROR.ONEAUTH.RELOGIN.REQUIRED";//No I18N
			case CURRENT_MFA_NOT_IN_ENFORCED_MODE:
				return "IAM.SIGNIN.ERROR.CURRENT.MFA.NOT.ENFORCED";//No I18N
			case INVALID_PASS_PHRASE:
				return "IAM.SIGNIN.ERROR.INVALID.PASSPHRASE";
			case INVALID_DIGEST:
				return "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN";
			case MDM_TOKEN_BLOCKED:
				return "IAM.SIGNIN.ERROR.MDM.TOKEN.BLOCKED";//NO I18N
			case SIGNIN_FAILURE_LIMIT_REACHED:
				return "IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED";//No I18N
			case MANAGED_DEVICE_USER_ACCESS_ONLY:
				return "IAM.SIGNIN.ERROR.MDM.USER.ACCESS.ONLY";//No I18N
			case MANAGED_DEVICE_UNAUTHORIZED:
				return "IAM.SIGNIN.ERROR.MDM.UNAUTHORIZED.DEVICE";//No I18N
			case MANAGED_DEVICE_SIGNIN_ONLY:
				return "IAM.SIGNIN.ERROR.MDM.UNTRUSTED.DEVICE";//No I18N
			case USER_MARKED_AS_SPAM:
				return "IAM.SIGNIN.ERROR.USER.SPAM";//No I18N
			case SMARTSIGNIN_NOT_ALLOWED:
				return "IAM.SIGNIN.ERROR.SMART.SIGNIN.NOT.ALLOWED";//No I18N
			case SIGNIN_ZOHO_BLOCKED:
				return "IAM.SIGNIN.ERROR.CUSTOM.SSO.NOT.ALLOWED";//No I18N
			case USER_NOT_APPROVED:
				return "IAM.SIGNIN.ERROR.USER.NOT.APPROVED";//No I18N
			case GEOFENCING_LOCATION_MISMATCH:
				return "IAM.SIGIN.ERROR.USER.GEO.LOCATIION.MISMATCH";
			case LOW_SECURITY_SCORE:
				return "IAM.SIGNIN.ERROR.LOW.SECURITY.SCORE";//No I18N
			case AD_SIGNIN_CONF_NOT_ADDED:
				return "IAM.AD.CONF.NOT.ADDED";//No I18N
			case AD_COMMUNICATION_ERROR:
				return "IAM.AD.COMMUNICATION.ERROR";//No I18N
			case AD_BIND_ERROR:
				return "IAM.AD.BIND.ERROR";//No I18N
			case INVALID_AD_PASSWORD:
				return "IAM.AD.ERROR.INVALID.PASSWORD";//No I18N
			case ORG_NOT_ACTIVE:
				if(user != null && !user.isOrgAdmin()){
					return "IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE.ORG.USER";//No I18N
				}
				return "IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE";//No I18N
			case AGENT_USER_NOT_ALLOWED_TO_SIGNIN:
				return "IAM.SIGNIN.ERROR.GROUP.EMAIL.NOT.ALLOWED";//No I18N
			default:
				return null;
		}
	}

	/**
	 * A signupurl parameter is used only when its domain is trusted or allowed for CORS; otherwise
	 * the default sign-up URL is used.
	 */
	public static String getSignupURL(HttpServletRequest request) {
		String signUpLink = null;
		String signupurl = request.getParameter("signupurl");
		if (Util.isValid(signupurl) && (DataHandler.getInstance().isTrustedDomain(IAMUtil.getCurrentRequest(), null, null, signupurl) || IAMUtil.isCorsDomain(signupurl))) {
			signUpLink = request.getParameter("signupurl");
		} else {
			signUpLink = SignupUtil.getSignupURL(request);
		}
		return signUpLink;
	}

	/**
	 * Returns SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED or null. An untrusted domain is blocked when
	 * the validation phase is anything but "false", or when the phase is "false" but blocking
	 * unverified domains is on globally and the service has not opted out.
	 */
	public static IAMStatusCode.StatusCode verifyCustomDomainAndPrintLogs(DataHandler dataHandler, String servicename, String serviceDomain) {
		if (!IAMUtil.isValid(servicename) || "AaaServer".equals(servicename)) {
			LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Service Name not passed for custom domain login, Domain : {0}, ServiceName : {1}", new Object[] {serviceDomain, servicename});
		}
		if (!dataHandler.isTrustedDomain(servicename, serviceDomain)) {
			LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, serviceName : {0} Domain : {1}", new Object[] {servicename, serviceDomain});
			boolean isCustomDomainBlocked = !"false".equals(AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false"));
			if (!isCustomDomainBlocked) {
				String serviceConfig = AppConfiguration.getConfiguration(servicename, "allow.service.unverified.customdomain", null);
				isCustomDomainBlocked = !"true".equalsIgnoreCase(serviceConfig) && (Boolean) AccountsConfiguration.getConfigurationTyped("block.unverified.customdomain", false);
			}

			return isCustomDomainBlocked ? IAMStatusCode.StatusCode.SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED : null;
		}

		return null;
	}

	public static boolean isCNamePointedToZohoDomain(String serviceName, String serviceDomain) {
		// Off unless enabled in configuration.
		if (!(Boolean) AccountsConfiguration.getConfigurationTyped("verify.zoho.custom.domains", false)) {
			return false;
		}

		if (isCustomDomainPointedToZoho(serviceName, serviceDomain)) {
			return true;
		}

		// The DNS CNAME lookup goes through JNDI's DNS provider; a CNAME that does not match the
		// pattern is only logged, and the method returns false after the lookup.
		String cnamePointedDomainPattern = AccountsConfiguration.getConfigurationValue("zoho.cname.domains.regex");
		if (cnamePointedDomainPattern != null) {
			try {
				Properties env = new Properties();
				env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory"); // No I18N
				InitialDirContext idc = new InitialDirContext(env);
				Attributes attrs = idc.getAttributes(serviceDomain, new String[] { "CNAME" }); // No I18N
				Attribute attr = attrs.get("CNAME"); // No I18N
				if (attr != null) {
					boolean domainMatched = Pattern.compile(cnamePointedDomainPattern).matcher(String.valueOf(attr.get())).matches();
					if (!domainMatched) {
						LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, pointed to {0}, custom domain : {1}", new Object[] { String.valueOf(attr.get()), serviceDomain });
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while checking CName mapping for domain : {0}, Exception : {1}", new Object[] { serviceDomain, e });
			}
		}

		return false;
	}

    //Posts a ticket to the custom domain and checks that the encrypted reply decrypts back to the same ticket
    private static boolean isCustomDomainPointedToZoho(String serviceName, String serviceDomain)
    {
        if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.custom.domain", false))
        {
            LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Custom domain Using Services. ServiceName : {0}", new Object[]{serviceName});
        }
        String cipherText = null;
        try
        {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String rawAdt = (String) request.getAttribute("X_USER_RAW_ADT");
            if(IAMUtil.isValid(rawAdt) && IAMUtil.isValid(serviceDomain))
            {
                // The ticket is a SHA-512 of the raw ADT, the domain and the current time, so it
                // differs on every check.
                String tokenID = CodecUtil.sha512Hex(new String[]{rawAdt, serviceDomain, String.valueOf(System.currentTimeMillis())});
                String params = AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket") + "=" + tokenID;
                String url = new StringBuilder("https://").append(serviceDomain).append("/oauthorize/verify").toString();
                cipherText = CSUtil.connectAndPost(url, 5000, params, IAMUtil.getRemoteUserIPAddress(request));
                String[] responseStr;
                //Reply format is <encryptor>:<encrypted ticket>
                if(IAMUtil.isValid(cipherText) && (responseStr = cipherText.split(":")).length == 2)
                {
                    // Replies from the CryptoHandler are decrypted with the custom-domain label;
                    // any other encryptor name selects an agent private key.
                    if(IAMUtil.isValid(responseStr[0]) && responseStr[0].contains("CryptoHandler"))
                    {
                        String decryptedToken = CryptoHandler.getInstance().decrypt(AccountsConstants.AccountsAgentEARLabel.CUSTOM_DOMAIN_ACCOUNTS_SCERET_LABEL.getLabel(), "AaaServer", responseStr[1], false);
                        if(tokenID.equals(decryptedToken))
                        {
                            return true;
                        }
                    }
                    else
                    {
                        AgentEncryptor en = CryptoUtil.getAgentPrivateKeyEncryptor(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), responseStr[0]);
                        if(en != null && tokenID.equals(en.decryptUsingPrivateKeyPair(responseStr[1])))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while checking custom domain pointed to Zoho Domain", e);
        }
        LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Custom domain is not pointed to Zoho Domain. ServiceName : {0}, Service Domain : {1}, CipherResponse : {2}", new Object[]{serviceName, serviceDomain, cipherText});
        return false;
    }
    
    public static int getTFATicketValidity()
    {
        // Trust days to seconds: 30 days gives 2,592,000.
        return(AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue()*24*60*60);
    }
    
    //Appends the given values to mode, joined by "-"
    public static String toModeofSigninString(String mode,int ...foo)
    {
        // (null, 1, 3) gives "1-3" and ("1-3", 5) gives "1-3-5"; with no values the mode is
        // returned unchanged, even when null.
        if(foo != null && foo.length > 0)
        {
            mode = Util.isValid(mode) ? mode + "-" : "";
            for(int i=0;i < foo.length; )
            {
                mode = mode + foo[i];
                if(++i < foo.length)
                {
                    mode = mode + "-";
                }
            }
        }
        return mode;
    }
    
    public static void setModeofSigninAttribute(int ...foo)
    {
        setModeofSigninAttribute(null,foo);
    }
    
    /**
     * Does nothing without a current request, and an empty mode is not stored.
     */
    public static void setModeofSigninAttribute(String mode,int ...foo)
    {
        HttpServletRequest req = IAMUtil.getCurrentRequest();
        if(req == null) return;
        mode = toModeofSigninString(mode,foo);
        if(Util.isValid(mode))
        {
            req.setAttribute("mode.of.signin", mode);
        }
    }
    
    public static String getModeOfSigninAttribute()
    {
    	HttpServletRequest req = IAMUtil.getCurrentRequest();
        if(req != null && req.getAttribute("mode.of.signin") != null)
        {
        	return String.valueOf(req.getAttribute("mode.of.signin"));
        }
        return null;
    }
    
    public static void setModeofSigninToJson(JSONObject jobj,String foo)
    {
        if(Util.isValid(jobj) && Util.isValid(foo))
        {
            jobj.put("mode.of.signin",foo);
        }
    }
    
    public static String getModeofSigninFromJson(JSONObject jobj)
    {
        if(Util.isValid(jobj))
        {
            return jobj.optString("mode.of.signin");
        }
        return null;
    }

    /**
     * Always throws. For the failure-limit block the message states the lock time: up to 60
     * minutes in minutes, up to a day as hours and minutes, and beyond that as days. Any other
     * code gets the generic message, whatever key was given.
     */
    public static void seti18nParamsForBlock(HttpServletRequest request, String i18nKey, IAMStatusCode.StatusCode code, long lockMins) throws ICRESTException
    {
        switch(code)
        {
            case SIGNIN_FAILURE_LIMIT_REACHED:
                ArrayList<Object> i18nParams = new ArrayList<>();
                // 45 minutes fills the caller's key with 45; 90 gives hours 1 and minutes 30; 125
                // gives 2 and "05"; 120 gives HOUR with 2; exactly 1440 still falls here and gives
                // HOUR with 24.
                if(lockMins <= 60L)
                {
                    i18nKey = I18NUtil.getMessage(i18nKey,lockMins);
                }
                else if(lockMins > 60L && lockMins <= 24*60L)
                {
                    i18nParams.add(lockMins / 60L);
                    lockMins = (lockMins % 60L);
                    if(lockMins > 0L)
                    {
                        i18nParams.add(lockMins < 10L ? "0"+lockMins : lockMins);
                        i18nKey = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.HOURMIN",i18nParams.toArray());
                    }
                    else
                    {
                        i18nKey = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.HOUR",i18nParams.toArray());
                    }
                }
                else if(lockMins > 24*60L)
                {
                    // Whole days only: 2880 gives DAYS with 2, and 1500 gives ONEDAY.
                    long lockDays = lockMins / (24*60L);
                    i18nParams.add(lockDays);
                    i18nKey = I18NUtil.getMessage((lockDays > 1L) ? "IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.DAYS" : "IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED.ONEDAY",i18nParams.toArray());
                }
                
                break;
            
            default :
                i18nKey = I18NUtil.getMessage("IAM.ERROR.GENERAL");
        }
        
        
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage()).addCustomData("localized_message", i18nKey);
    }

    /**
     * Returns the service's sign-in banners, rendered once and cached. The map is read without the
     * lock first; on a miss the lock is taken and the key rechecked, so only one thread loads a
     * service. A failed load returns an empty list without caching it, so the next call tries
     * again.
     */
    public static List<AppResourceProto.App.AppTemplate> getServiceBanners(String serviceName)
    {
        List<AppResourceProto.App.AppTemplate> temp = serviceBanners.get(serviceName);
        if(temp == null)
        {
            synchronized(serviceBanners)
            { 
                if (!serviceBanners.containsKey(serviceName)) 
                {

                    AppResourceProto.App.AppTemplate[] servicetemplates = null;
                    try
                    {
                        temp = new ArrayList<>();
                        servicetemplates = (AppResourceProto.App.AppTemplate[]) RestProtoUtil.getAllMessages(
                                AppResource.getAppTemplateURI(serviceName)
                                    .getQueryString()
                                    .setCriteria(new Criteria(AppResource.RESOURCE.APPTEMPLATE.TEMPLATE_TYPE, AccountsInternalConst.Template.SIGNIN_BANNER.getTemplateType()))
                                    .addSubResource(AppResource.RESOURCE.BANNERTEMPLATEPROPS.table()).build());
                        if(servicetemplates != null)
                        {
                            for(AppResourceProto.App.AppTemplate t : servicetemplates)
                            {   
                                JSONObject templateJson = Util.convertToJson(t.getTemplate());
                                // Templates without a BANNERID are skipped; the id picks the
                                // banner type whose template file renders the rest of the JSON.
                                if(templateJson != null && templateJson.has("BANNERID"))
                                {
                                    AccountsInternalConst.ServiceBannerType banner = AccountsInternalConst.ServiceBannerType.getBannerType(templateJson.getInt("BANNERID"));
                                    templateJson.remove("BANNERID");
                                    String template = com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJson, banner.getTemplatePath(), banner.getBannertemplateName());
                                    // A template that renders to nothing is left out of the list.
                                    if(Util.isValid(template))
                                    {
                                        AppResourceProto.App.AppTemplate appTemplate = t.toBuilder().setTemplate(template).build();
                                        temp.add(appTemplate);
                                    }
                                }
                            }
                            serviceBanners.put(serviceName, temp);
                        }
                        else
                        {
                            serviceBanners.put(serviceName, temp);
                        }
                    }
                    catch (Exception e) 
                    {
                        LOGGER.log(Level.WARNING, "@@SIGNIN:Exception while fetching templates ", e);
                        temp = new ArrayList<>();
                    }
                
                }
                else
                {
                    temp = serviceBanners.get(serviceName);
                }
            }
        }
        return temp;
    }

    /**
     * Sorts in place: higher priority first (10 before 5); at equal priority, templates of the
     * default service come first.
     */
    public static void sortTemplates(List<AppResourceProto.App.AppTemplate> templatesList)
    {
        Collections.sort(templatesList, new Comparator<AppResourceProto.App.AppTemplate>()
        {
            @Override
            public int compare(AppResourceProto.App.AppTemplate o1, AppResourceProto.App.AppTemplate o2) {
                if(o1.getBannerTemplateProps().getPriority() == o2.getBannerTemplateProps().getPriority())
                {
                    if(o1.getParent().getAppName().equalsIgnoreCase("AaaServer"))
                    {
                        return -1;
                    }
                    if(o2.getParent().getAppName().equalsIgnoreCase("AaaServer"))
                    {
                        return 1;
                    }
                    return 0;
                }
                else
                {
                    return o2.getBannerTemplateProps().getPriority() - o1.getBannerTemplateProps().getPriority();
                }
            }
        });
    }
    
    /**
     * Renders the org's uploaded banner images, cached by org id. Files are looked up as
     * template/org_<id>/signinbanner_1.png up to noOfBanners, and missing ones are skipped. Once
     * an org is cached, later calls return the cached list whatever noOfBanners is. A failure logs
     * and returns the partial list without caching it.
     */
    public static List<String> getOrgCustomBanners(String orgID, int noOfBanners)
    {
        List<String> orgCustomBannerList = orgCustomBanners.get(orgID);
        if(orgCustomBannerList == null)
        {
            synchronized(orgCustomBanners) 
            {
                if (orgCustomBanners.containsKey(orgID))
                {
                    orgCustomBannerList = orgCustomBanners.get(orgID);
                    return orgCustomBannerList;
                }
                else
                {
                    InputStream bannerStream = null;
                    ByteArrayOutputStream bannerOutStream = null;

                    try{
                        orgCustomBannerList = new ArrayList<>();
                        JSONObject templateJSON = null;

                        AccountsInternalConst.ServiceBannerType bannerType = AccountsInternalConst.ServiceBannerType.BANNER5;
                        AccountsInternalConst.BannerComponent components[] = bannerType.getBannerComponent();

                        String filePath  = new StringBuilder("template/org_").append(orgID).append("/").append("signinbanner_").toString();
                        for(int banner = 1; banner <= noOfBanners; banner++)
                        {
                            bannerStream = AccountsSetup.getInstance().getDFile(filePath+banner+".png");
                            if(bannerStream != null)
                            {
                                bannerOutStream = new ByteArrayOutputStream();
                                // The image is decoded and written back as PNG before being
                                // embedded in the page as a base64 data URL.
                                ImageIO.write(ImageIO.read(bannerStream), "png", bannerOutStream);
                                bannerOutStream.flush();

                                templateJSON = new JSONObject().put(components[0].getKeyName(), "data:image/png;base64," + DatatypeConverter.printBase64Binary(bannerOutStream.toByteArray()));
                                orgCustomBannerList.add(com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJSON, bannerType.getTemplatePath(), bannerType.getBannertemplateName()));
                            }
                        }
                        orgCustomBanners.put(orgID, orgCustomBannerList);
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "@@Signin Portal Banners : Exception while fetching portalBanners ", e);
                    }
                    finally{
                        RESTUtil.safeClose(bannerStream);
                        RESTUtil.safeClose(bannerOutStream);
                    }
                }
            }
        }
        return orgCustomBannerList;
    }
    
    /**
     * Replaces both caches with empty maps, so the next call renders banners again.
     */
    public static void clearCache()
    {
        serviceBanners = new HashMap<>();
        orgCustomBanners = new HashMap<>();
    }

    /**
     * Records the client IP, user agent, tracking cookie and referer under "request_data" in the
     * token details.
     */
    public static void setUserRequestData(HttpServletRequest request, JSONObject authTokenDetails)
    {
        JSONObject jsonDetails = new JSONObject();
        jsonDetails.put("ipAddress", request.getRemoteAddr());
        jsonDetails.put("userAgent", request.getHeader("User-Agent"));
        jsonDetails.put("stk", IAMUtil.getCookie(request, "stk"));
        jsonDetails.put("referer", request.getHeader("Referer"));
        authTokenDetails.put("request_data", jsonDetails);
    }
    
    public static String getLoginIDfromRequest(HttpServletRequest request)
    {
        // GET requests may carry LOGIN_ID unless the setting is changed from its default "true".
        if("GET".equals(request.getMethod()) && !"true".equals(AccountsConfiguration.getConfiguration("loginid.parameter.get.accept","true")) )
        {
            return null;
        }
        return (request.getParameter("LOGIN_ID"));
    }

    /**
     * For a user who already has a session, puts the raw ADT on the request and runs the redirect
     * resolution without creating cookies; returns null when there is no session cookie or no ADT.
     */
    public static String getRedirectUrlForExistSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        TokenPairManager.TokenPairAuthHeader header = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, ClientPortalUtil.getCurrentZAID(), DataHandler.getInstance().isClientPortal());
        if(header != null)
        {
            String rawAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
            if(IAMUtil.isValid(rawAdt))
            {
                request.setAttribute("X_USER_RAW_ADT", rawAdt);
                IAMResponse iamResponse = response != null ? new IAMResponse(response) : null;
                JSONObject tpJson = handleTokenPairSessionGeneration(user, params, request, iamResponse, false);
                if(tpJson != null)
                {
                    return tpJson.optString("redirect_uri");
                }
            }
        }
        return null;
    }

    //Keeps the first two, middle and last two characters, masks the rest
    public static String getMorphedUserName(String username)
    {
        // Strings of five characters or fewer are returned as they are; "johnsmith" gives
        // "jo**s**th".
        return IAMUtil.isValid(username) && username.length() > 5
                ? username.substring(0, 2) + username.substring(2, username.length()/2).replaceAll(".", "*")
                + username.charAt(username.length()/2)
                + username.substring(username.length()/2 + 1, username.length() - 2).replaceAll(".", "*")
                + username.substring(username.length() - 2) : username;
    }

    public static String getMorphedEmail(String emailId)
    {
        if(com.zoho.accounts.internal.util.Util.isValidEmailId(emailId))
        {
            int index = emailId.indexOf('@');
            int visibleChars = emailId.substring(0, index).length() > 8 ? 4 : emailId.substring(0, index).length() > 2 ? emailId.substring(0, index).length()/2 : 1;
            return emailId.substring(0, visibleChars >= 2 ? visibleChars/2 : visibleChars)
                    + emailId.substring(visibleChars >= 2 ? visibleChars/2 : visibleChars, index - visibleChars/2).replaceAll(".", "*")
                    + emailId.substring(index - visibleChars/2, index + 1)
                    + getMorphedDomain(emailId.substring(index + 1));
        }
        return emailId;
    }

    public static String getMorphedIdentifier(String identifier)
    {
        return IAMUtil.isValidEmailId(identifier) ? getMorphedEmail(identifier) : IAMUtil.isValidIAMMobileFormat(identifier) ? getMorphedMobile(identifier) : getMorphedUserName(identifier);
    }

    //Masks the second half of every label of the domain
    public static String getMorphedDomain(String domain)
    {
        // Labels shorter than two characters stay as they are; "mail.example.org" gives
        // "ma**.exa****.o**".
        String[] dom = domain.split("[.]");
        String mdomain = null;
        for(String d : dom)
        {
            int maskCharCount = d.length()/2;
            if(d.length() >= 2)
            {
                d = d.substring(0, maskCharCount) + d.substring(maskCharCount, d.length()).replaceAll(".", "*");
            }
            mdomain = mdomain == null ? d + "." : mdomain + d + ".";
        }
        return mdomain.substring(0, mdomain.length() - 1);
    }

    /**
     * Rebuilds a sign-in URL that keeps the service, encoded service and sign-up URLs, and every
     * QUERY_PARAMS value in the current request; client portals with a serviceurl go straight back
     * to it.
     */
    public static String getSigninURLWithParams()
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        String serviceurl = request.getParameter("serviceurl");
        if(DataHandler.getInstance().isClientPortal() && IAMUtil.isValid(serviceurl))
        {
            return serviceurl;
        }
        String servicename = request.getParameter("servicename");
        String signupUrl = request.getParameter("signupurl");
        String redirectURL = Util.getCurrentIAMServerURL(request) + "/signin";
        redirectURL = IAMUtil.isValid(servicename) ? IAMUtil.appendParam(redirectURL, "servicename", servicename) : redirectURL;
        redirectURL = IAMUtil.isValid(serviceurl) ? IAMUtil.appendParam(redirectURL, "serviceurl", Util.encode(serviceurl)) : redirectURL;
        redirectURL = IAMUtil.isValid(signupUrl) ? IAMUtil.appendParam(redirectURL, "signupurl", Util.encode(signupUrl)) : redirectURL;
        for(String param : QUERY_PARAMS)
        {
            redirectURL = IAMUtil.isValid(request.getParameter(param)) ? IAMUtil.appendParam(redirectURL, param, request.getParameter(param)) : redirectURL;
        }
        return redirectURL;
    }

    public static boolean isMultiDCAuthEnabled()
    {
        return AccountsConfiguration.ENABLE_MULTIDC_AUTHENTICATION.toBooleanValue();
    }

    public static String getMDMRedirectionUrl()
    {
        return AccountsConfiguration.getConfiguration("mdm.redirect.url", "https://mdm.manageengine.com/endpoint/register");
    }

    /**
     * Sends the user to the managed-device enrolment page with a temp ticket holding the zuid and
     * the enrolment page's domain, plus the service name and encoded service URL; 120000L is
     * passed as the ticket's lifetime.
     */
    public static JSONObject handleManagedDeviceEnroll(User user, SignInParams params) throws Exception
    {
        String mdmUrl = getMDMRedirectionUrl();
        String domain = IAMUtil.getDomain(mdmUrl);
        JSONObject details = new JSONObject().put("zuid", user.getZuid());
        details.put("service_domain", domain);
        String tempTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.tmpticket.name(), details.toString(), 120000L);
        StringBuilder mdmRedirectUrl = new StringBuilder(mdmUrl).append("?digest=").append(tempTicket)
                .append("&servicename=").append(params.getServiceName())
                .append("&serviceurl=").append(Util.encode(params.getServiceUrl()));
        return new JSONObject().put("redirect_uri", mdmRedirectUrl.toString());
    }

    //No enforced modes means every mode is allowed
    public static boolean isCurrentModeAllowed(JSONArray enforcedModesArr, int mode)
    {
        // A null list allows every mode, but an empty list allows none; [1, 3] with mode 3 gives
        // true.
        if(enforcedModesArr != null)
        {
            for(int i = 0; i < enforcedModesArr.length(); i++)
            {
                if(enforcedModesArr.getInt(i) == mode)
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Encrypts {"dc", "usr_opr"} as the state carried across data centers; parseMultiDCStateParam
     * reverses it. Both return null on any failure.
     */
    public static String generateMultiDCStateParam(String dc, AccountsConstants.UserOperation userOpr)
    {
        try
        {
            JSONObject stateData = new JSONObject().put("dc", dc).put("usr_opr", userOpr.getValue());
            return CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), stateData.toString(), true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while EAREncrypting State Param", e);
            return null;
        }
    }

    public static JSONObject parseMultiDCStateParam(String state)
    {
        try
        {
            String stateStr = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), state, true);
            return new JSONObject(stateStr);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while EARDecrypting State Param", e);
            return null;
        }
    }

    public static AccountsAuditConstants.SigninRequestType getRequestType()
    {
        // Any URI containing "primary" counts as the primary step; everything else is recorded as
        // secondary.
        return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") ? AccountsAuditConstants.SigninRequestType.PRIMARYAUTH : AccountsAuditConstants.SigninRequestType.SECONDARYAUTH;
    }

    //True when the user agent was last accessed before the start of today
    public static boolean isLATPriorToday(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent)
    {
        if(userAgent != null)
        {
            // Midnight in the server's default time zone; a user agent last used at 23:00
            // yesterday is before it, one used at 00:05 today is not.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return userAgent.getLastAccessedTime() < calendar.getTimeInMillis();
        }
        return false;
    }

	/**
	 * Reads the token from the parameter or the X-MDM-Token header. A "mdmtoken-" value is
	 * returned as is, and a "mdm-" value is first resolved from its digest. Then the part after
	 * the last ":" decides: longer than 20 characters returns the token unless a config blocks it,
	 * otherwise it is converted with GCM, unless only secret validation is allowed, which gives
	 * null.
	 */
	public static String getMDMTokenForSignin(HttpServletRequest request) {
		
		String token = request.getParameter("token");//No I18N
		
		token = !IAMUtil.isValid( token ) ? request.getHeader("X-MDM-Token") : token;//No I18N
		
		if( IAMUtil.isValid( token ) ) {
			
			if (token.startsWith("mdmtoken-")) {//no i18n
				return token;
			}
			
			if (token.startsWith("mdm-")) {//No I18N
				token = OAuth2Util.getMDMTokenFromDigest(token.substring("mdm-".length()));//No I18N
			}
			String encSecret = token.substring(token.lastIndexOf(":") + 1);
			if (encSecret.length() > 20) {//No I18N
				if (token.startsWith("mdmtoken-")) {//no i18n
					return token;
				}
				else if((boolean) AccountsConfiguration.getConfigurationTyped("block.cbc.mdmtoken", false))
				{
					return null;
				}
				return token;
			} else {
				if (AbstractTokenManager.isOnlyMDMSecretValidationEnabled()) {
					return null;
				}
				return OAuth2Util.getGCMEncryptionForMDMToken(token);
			}
		}
		return null;
	}
	
	/**
	 * Defaults to false; the service comes from params or, failing that, from the portal's org
	 * type, and the default service is never host-only.
	 */
	private static boolean checkPortalSetHostOnlyCookieEnabledForService(SignInParams params) {
		boolean setCPHostOnlyCookie = false;
		try {
			String serviceName = params.getServiceName();
			serviceName = Util.isValid(serviceName) ? serviceName : params.getOrgType() != -1 ? ClientPortalUtil.validateAndGetAppNameFromOrgType(params.getOrgType()) : null;

			if(serviceName!=null && !"AaaServer".equalsIgnoreCase(serviceName))
			{
				setCPHostOnlyCookie = "true".equals(AppConfiguration.getConfiguration(serviceName, AccountsInternalConst.ServiceSpecificConfigurations.SET_CP_HOST_ONLY_COOKIE.getConfigName(), "false"));//No I18N
			}
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while fetching the servciename for portal", e);
		}

		return setCPHostOnlyCookie;
	}

	/**
	 * Posts the sign-in details to the risk service for an EXTRA_VERIFICATION score and audits the
	 * returned risk or error. Runs from the task queue, and every failure is logged and swallowed.
	 */
	public static void auditARMScore(User user, SignInParams params,String sessionId,String ipAddr, String userAgent, long time, String trustedData) {
		try
		{
			String url = AccountsConfiguration.ARM_DOMAIN_URL.toStringValue();
			url+="/v1/amfa/getscore";//no i18n
			StringBuilder param=new StringBuilder();

			param.append("zuid=").append(user.getZuid()).append("&zaid=").append(user.getZaid()).append("&scoretype=EXTRA_VERIFICATION").append("&sessionid=").append(sessionId);//no i18n

			JSONObject amfaData = new JSONObject();
			amfaData.put("auditedtime",time); //no i18n
			amfaData.put("useragent", userAgent); //no i18n
			if(params!=null)
			{
				// The primary mode is sent as text.
				amfaData.put("spmode", ""+params.getPrimarySignInMode().getPrimaryMode()); //no i18n
				amfaData.put("identifier", params.getSigninIdentifier()); //no i18n
			}
			
			if(IAMUtil.isValid(ipAddr))
			{
				amfaData.put("ipaddress", ipAddr); //no i18n
				org.json.JSONObject location = getLocation(ipAddr);//No I18N
				if(location != null) {
					amfaData.put("latitude", location.get("latitude"));//No I18N
					amfaData.put("longitude", location.get("longitute"));//No I18N
					amfaData.put("country", location.get("country"));//No I18N
					amfaData.put("zipcode", location.get("zip_code"));//No I18N
					amfaData.put("city", location.get("city"));//No I18N
					amfaData.put("region", location.get("state"));//No I18N
				}
			}
			String encodedAmfaData = URLEncoder.encode(amfaData.toString(),"UTF-8");
			param.append("&auditdata=").append(encodedAmfaData);
			if(IAMUtil.isValid(trustedData)) {
				String encodedTrustedData = URLEncoder.encode(trustedData,"UTF-8");
				param.append("&trustedData=").append(encodedTrustedData);
			}
			Map<String,String> headers=new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());//No I18N
			// Read timeout defaults to 3000 and is configurable.
			int readTimeOut = (int) AccountsConfiguration.getConfigurationTyped("arm.amfa.score.integration.read.timeout", 3000);//No I18N
			String armResponse = CSUtil.connectAndPost(url, readTimeOut, param.toString(), ipAddr, headers, null);
			String risk = null;
			String additionalInfo = null;
			if(IAMUtil.isValid(armResponse)) {
				JSONObject response = Util.convertToJson(armResponse);
				if(response == null) {
					LOGGER.log(Level.INFO, "ARM response is null for the user {0}", user.getZuid());
					return;
				}
				// A SUCCESS reply gives the risk and individual risk details; any other status
				// records the ERROR text.
				if("SUCCESS".equalsIgnoreCase(response.optString("STATUS"))) {//No I18N
					JSONObject armRes = response.optJSONObject("RESPONSE");//No I18N
					if(armRes != null) {
						risk = armRes.optString("risk");//No I18N
						additionalInfo = armRes.optString("IndividualRisk");//No I18N
					}
				}
				else {
					additionalInfo = response.optString("ERROR");//No I18N
				}
			}
			else {
				LOGGER.log(Level.INFO, "ARM response is null for the user {0}", user.getZuid());
				return;
			}

			AuditProxy.getAuditAPI().doFeatureStatisticsAudit(user.getZaid(), user.getZuid(), AccountsAuditConstants.FeatureStatisticsAudit.AMFAARMScoreAudit.getAsInt(), -1, null, ipAddr, userAgent, sessionId, System.currentTimeMillis(), AccountsAuditConstants.SigninRequestType.PRIMARYAUTH.getType(), params.getPrimarySignInMode().getPrimaryMode(), 0, risk, additionalInfo, ClientPortalUtil.isClientServer());
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while invoking ARM API for the user "+user.getZuid(), e);
		}
	}

	// Extracts the user agent and location information from stored Resource
	private static String getTrustedLocationAndUserAgentData(User user) throws ResourceException {
		Accounts.UserSigninLocationURI uri = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid());
		uri = (Accounts.UserSigninLocationURI) uri.addSubResource(Accounts.RESOURCE.USERSIGNINUSERAGENT.table())
				.getQueryString()
				.build();

		AccountsProto.Account.User.UserSigninLocation[] userLocations = uri.GETS();
		// Cached even when null, so getTrustedZoneVerificationAction in the same thread reuses it.
		ThreadLocalObjects.addToThreadLocal("trusted_location", userLocations);
		if (userLocations != null) {
			JSONObject trustedData = new JSONObject();
			Set<String> cities = new HashSet<>();
			Set<String> states = new HashSet<>();
			Set<String> countries = new HashSet<>();
			Set<String> userAgents = new HashSet<>();

			for (AccountsProto.Account.User.UserSigninLocation ul : userLocations) {
				String locationInDB = ul.getLocation();
				locationInDB = stripPrefixAndGetLocation(locationInDB);
				String[] locationInDBArr = locationInDB.split(", ");
				if (locationInDBArr.length == 3) {
					if (IAMUtil.isValid(locationInDBArr[0]))
						cities.add(locationInDBArr[0]);
					if (IAMUtil.isValid(locationInDBArr[1]))
						states.add(locationInDBArr[1]);
					if (IAMUtil.isValid(locationInDBArr[2]))
						countries.add(locationInDBArr[2]);
				}

				List<AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent> userAgentInDB = ul.getUserSigninUserAgentList();
				for (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent ua : userAgentInDB) {
					if (IAMUtil.isValid(ua.getUserAgent()))
						userAgents.add(ua.getUserAgent());
				}
			}

			trustedData.put("USERAGENT", userAgents);// No I18N
			trustedData.put("LOCATION_CITY", cities);// No I18N
			trustedData.put("LOCATION_STATE", states);// No I18N
			trustedData.put("LOCATION_COUNTRY", countries);// No I18N

			return trustedData.toString();
		}

		return null;
	}

	private static String getConfigurationKey(String mode) {
		// Null for any mode not in the map, i.e. any mode other than email.
		return zohoAllowedSigninModeKeys.get(mode);
	}

	public static boolean isCurrentModeAllowedForSignin(AccountsConstants.AuthModes mode) {
		// Modes default to allowed when the setting is absent.
		return (boolean) AccountsConfiguration.getConfigurationTyped(getConfigurationKey(mode.name()), true);
	}
	
	/**
	 * Generate a temporary authentication token for use during sign in the
	 * specified user
	 * 
	 * @param request      - the active request
	 * @param user         - the user for whom to generate token
	 * @param cacheDetails - the details stored along with the token
	 * @param type         - the token type
	 * @return the token that can be used in another servlet request
	 * @throws Exception if an error occurs
	 */
	public static String generateTempAuthToken(HttpServletRequest request, User user,JSONObject cacheDetails,AccountsConstants.TokenType type)
			throws Exception {
		 // A three-part id is EAR-encrypted; any other form is wrapped by TempAuthToken.
		 String sessionId = CSPersistenceAPIImpl.generateRedisTempToken(user,request,cacheDetails,type);
			
		 if(sessionId.split("\\.").length==3) //No I18N
		 {
		 	 return CryptoUtil.EAREncrypt("accounts.ear.secret.label",sessionId, true);//No I18N
		 }

		 return TempAuthToken.generateTempToken(user.getZuid(), sessionId, type);
	}
	
	public static SignInParams getSigninParamsFromTempToken()
	{
		// Params from the temp token loaded for this request; null when there is none.
		JSONObject cacheDetails = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
		return getSigninParamsFromJSON(cacheDetails);
	}

	public static SignInParams getSigninParamsFromTempTokenForPreAnnouncement()
	{
		// Same as getSigninParamsFromTempToken, but it loads the token details through
		// getTempTokenDetail.
		JSONObject details =CSPersistenceAPIImpl.getTempTokenDetail();
		if(details!=null)
		{
			if(details.has("params") && !(details.optString("params") ==null))
			{
				return new SignInParams(new JSONObject(details.optString("params")));
			}
		}
		return null;
	}
	
	public static SignInParams getSigninParamsFromJSON(JSONObject json)
	{
		String sp=json!=null ?json.optString("params"):null;
		// A missing or empty "params" value gives null rather than empty params.
		SignInParams params = IAMUtil.isValid(sp)?new SignInParams(new JSONObject(sp)):null;
		return params;
	}
	
	/**
	 * A sign-in started at an identity provider goes on to it without asking the user when the
	 * page that sent the user (Referer) is trusted by the accounts server, or lies in a verified
	 * domain of the org (or of its parent org, for the services that share the parent's domains).
	 * -1 names no org.
	 */
	public static boolean canRedirectWithoutUserConsent(long zoid, String serviceName, String referer) {
		String domain = IAMUtil.getDomain(referer);
		// A referer without a readable domain is never trusted.
		if(domain == null) {
			return false;
		}
		if(IAMUtil.isTrustedDomain(referer)) {
			return true;
		}
		// Without an org only the server-level trust applies.
		if(zoid == -1) {
			return false;
		}
		try {
			if(IAMUtil.isVerifiedOrgDomain(zoid, domain.toLowerCase())) {
				return true;
			}
		} catch(IAMException e) {
			// A lookup failure is logged and the parent-org check still runs.
			LOGGER.log(Level.WARNING, "Exception while reading the domains of org " + zoid, e);
		}
		return Util.isVerifiedParentOrgDomain(zoid, serviceName, referer);
	}

	/**
	 * Asks the user before sending them on to the identity provider named by redirect_uri: the
	 * authorize-domain page shows the provider's domain and goes on to the address once the user
	 * accepts it.
	 */
	public static void handleUntrustedRedirectConsentPage(HttpServletRequest request, HttpServletResponse response, long zoid, JSONObject redirectData) throws java.io.IOException {
		String redirectUrl = redirectData.getString("redirect_uri");
		String domain = IAMUtil.getDomain(redirectUrl);
		LOGGER.log(Level.INFO, "Sign-in for org {0} came from an untrusted page, asking the user before going to {1}", new Object[] {zoid, domain});
		// Redirects to the authorize-domain page instead of the identity provider itself.
		response.sendRedirect(com.zoho.accounts.internal.util.Util.getAsAuthorizeDomainUrl(request, redirectUrl, domain));
	}

	public static boolean isServiceOrgTrustedEnabled(String serviceName) {
		String config = AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false");//No I18N
		// On in the BETA and GAMMA validation phases, or when the service opts in;
		// handleTokenPairSessionGeneration uses it to block user-level trust.
		return "BETA".equalsIgnoreCase(config) || "GAMMA".equalsIgnoreCase(config) || Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, "trust.serviceorg.custom.domain", "false"));//No I18N
	}
}
