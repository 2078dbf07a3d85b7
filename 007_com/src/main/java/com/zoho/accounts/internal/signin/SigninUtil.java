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

public class SigninUtil
{
    private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());
    public static final String SIGNIN_TRACK_COOKIE = "stk";
    private static Map<String, List<AppResourceProto.App.AppTemplate>> serviceBanners = new HashMap<>();
    private static Map<String, List<String>> orgCustomBanners = new HashMap<>();
    private static Configuration config = new Configuration();
    public static final String[] QUERY_PARAMS = {"hide_signup", "portal_name", "hide_fs", "hidegooglesignin",
            "hideyahoosignin", "hidefbconnect", "hidelinkedin", "hidetwitter", "hideweibo", "hidebaidu", "hidedouban",
            "hideqq", "hideazure", "hidewechat", "hideapple", "hideadp", "hideintuit", "hideslack", "hidezoho",
            "hide_idps", "show_idps", "hide_title", "hide_logo", "hiderightpanel", "hide_change", "hide_reg_link",
            "hide_secure", "darkmode", "QRLogin", "context", "idp", "appname", "IAM_CID", "service_language",
            "portal_id", "portal_domain", "orgtype", "iam_ovtt"};
    private static Map<String, String> zohoAllowedSigninModeKeys;

    static
    {
        // Maps each auth mode that needs an explicit check to its "<mode>.auth.allowed.for.signin" key
        Map<String, String> tempMap = new HashMap<>();
        AccountsConstants.AuthModes[] checkRequiredModes = {AccountsConstants.AuthModes.email};
        for (AccountsConstants.AuthModes mode : checkRequiredModes)
        {
            String modeString = mode.name();
            tempMap.put(modeString, modeString.toLowerCase() + ".auth.allowed.for.signin");
        }
        zohoAllowedSigninModeKeys = tempMap;
    }

    public enum Action {ALLOW,ALERT,VERIFY};

    public enum TrustedLocation {CITY(0),STATE(1),COUNTRY(2);
        private int location;
        TrustedLocation(int type){
            location = type;
        }
        public int getType(){
            return location;
        }
    };
    
    public static SuspiciousSigninAction getSuspiciousActivityAction(HttpServletRequest req,User user,String ipAddress,JSONObject userAgent)
    {
        SuspiciousSigninAction status = getSuspiciousActivityActionFromRequest(req);
        if(status != null && status.getAction() != Action.ALLOW)
        {
            return status;        
        }
        if(userAgent != null)
        {
            JSONObject location = getLocation(ipAddress);
            if(!isTrustedCookie(req, user, location, userAgent))
            {
                status = getTrustedDeviceAndLocationAction(req, user, location, userAgent);
            }
        }
        req.setAttribute("suspcs_actn", status);
        return status;
    }

    public static SuspiciousSigninAction getSuspiciousActivityActionFromRequest(HttpServletRequest req)
    {
        if(req.getAttribute("suspcs_actn") != null)
        {
            return (SuspiciousSigninAction)req.getAttribute("suspcs_actn");        
        }
        return new SuspiciousSigninAction().setAction(Action.ALLOW);
    }
    
    public static boolean isSuspiciousActivityTrackEnabled(String zaid,String zuid)
    {
        return Util.isUserAllowedForFeature("suspicious.login.alert.release", "alert.mail.zohocorp.org", zaid, zuid);
    }
    
    public static boolean isAlertMailFeatureEnabled(String zaid,String zuid)
    {
        return Util.isUserAllowedForFeature("suspicious.login.alert.admin.release", "orgadmin.alert.mail.org", zaid, zuid);
    }

    public static String getSuspiciousActivityCookieName(User user)
    {
        return AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK") + "_"+user.getZuid();
    }

    public static long getTrustedDeviceValidityTime()
    {
        return AccountsConfiguration.TRUSTED_DEVICES_CONFIRMATION_PERIOD.toIntValue() * 24L * 3600 * 1000;
    }
    
    public static long getCookieValidityTime()
    {
        return AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24L * 3600 * 1000;
    }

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

    public static JSONObject parseLocation(IPInfo ipInfo)
    {
        if(ipInfo != null)
        {
            String city = WordUtils.capitalizeFully(ipInfo.getCity());
            String region = WordUtils.capitalizeFully(ipInfo.getRegion());
            String country = WordUtils.capitalizeFully(ipInfo.getCountryName());

            if (IAMUtil.isValid(city) && IAMUtil.isValid(region) && IAMUtil.isValid(country))
            {
                StringBuilder location = new StringBuilder(city).append(", ").append(region).append(", ").append(country);
                StringBuilder mailLocation = new StringBuilder(region).append(", ").append(country);
                JSONObject locationDetails = new JSONObject();
                locationDetails.put("region", location.toString());
                locationDetails.put("region_for_mail",mailLocation.toString());//No I18N
                locationDetails.put("country", country);
                locationDetails.put("state", region);
                locationDetails.put("city", city);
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

    public static JSONObject getUserAgentDetails(HttpServletRequest req, String userAgent)
    {
        JSONObject json = getUserAgentDetails(userAgent);
        String clientID;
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

    public static String getDeviceDetails(JSONObject ua)
    {
        StringBuilder device = new StringBuilder(ua.optString("deviceName"));
        device.append("|").append(ua.optString("os"));
        return device.toString();
    }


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
                req.setAttribute("invalid_satck", true);
            }
        }
        return false;
    }

    private static SuspiciousSigninAction getTrustedDeviceAndLocationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua)
    {
        return getTrustedDeviceAction(req,user,locationDetails,ua,false);
    }

    private static SuspiciousSigninAction getTrustedDeviceAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua,boolean isMailFetchReq)
    {
        SuspiciousSigninAction ssa = new SuspiciousSigninAction();
        if (locationDetails != null)
        {
            ssa.setLocationDetails(locationDetails);
            try
            {
            	String location = locationDetails.optString("region");
            	if(isMailFetchReq && SigninUtil.isMailClientTrustedLocation(user.getZaid(), user.getZuid(), locationDetails, ssa))
            	{
            		return ssa.setAction(Action.ALLOW);
            	}
            	
    			AccountsProto.Account.User.UserSigninLocation userLocation = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid(), location).GET();
    			if(userLocation == null)
    			{
    				return getTrustedZoneVerificationAction(req, user, locationDetails, ua,isMailFetchReq);
    			}
    			else if (isMailFetchReq)
    			{
    			    SigninUtil.addTrustedMailClientDevice(user.getZaid(), user.getZuid(), locationDetails);
                    return ssa.setAction(Action.ALLOW);
    			}
    			else
    			{
    			    String device = getDeviceDetails(ua);
    			    Accounts.UserSigninUserAgentURI uuri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device).and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, ua.optString("browser"))).build(); // No I18N
    			    AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent = uuri.GET();
                    if(userAgent != null)
                    {
                    	req.setAttribute("useragent_id", userAgent.getUserAgentId());
                        if(SigninUtil.isLATPriorToday(userAgent))
                        {
                        	UserSigninDeviceUpdater.enqueue(user, location, device, ua.optString("browser"), Transferer.Method.PUT);// No I18N
                        }
                    }
                    else
                    {
                    	userAgent = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), location).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, device)).build().GET();// No I18N
                    	if(userAgent == null)
                    	{
                    		AuditSubscriber.pushSuspiciousLoginAudit(Action.ALERT.name(), req, user, null);
                    		return ssa.setAction(Action.ALERT);
                    	}
                        long userAgentId = UniqueIDGenerator.getNextDefaultLongID();
                        req.setAttribute("useragent_id", userAgentId);
                        UserSigninDeviceUpdater.enqueue(user, location, userAgentId, device, ua.optString("browser"), Transferer.Method.POST);// No I18N
                    }
                }
            }
            catch(ResourceException e)
            {
                LOGGER.log(Level.WARNING,"Exception while fetching the user location to detect suspicious activity",e);
            }
        }
        return ssa.setAction(Action.ALLOW);
    }

    private static SuspiciousSigninAction getTrustedZoneVerificationAction(HttpServletRequest req, User user, JSONObject locationDetails, JSONObject ua,boolean isMailFetchReq)
    {
        SuspiciousSigninAction ssa = new SuspiciousSigninAction();
        try
        {
        	Accounts.UserSigninLocationURI uri = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid());
        	AccountsProto.Account.User.UserSigninLocation[] userLocations = null;
        	if((userLocations = (AccountsProto.Account.User.UserSigninLocation[]) ThreadLocalObjects.getThreadLocal("trusted_location")) == null) {
                userLocations = uri.GETS();
            }
			if (userLocations != null)
			{
			    Map<String, Boolean> countryIsMobileTrusted = new HashMap<String, Boolean>();
			    String region = locationDetails.optString("region");
				String[] currentSigninLocation = region.split(", ");
				TrustedLocation overAllTrustedLevel = null;
				for (AccountsProto.Account.User.UserSigninLocation userLocation : userLocations)
				{
					String userLoc = userLocation.getLocation();
					String parsedLoc = stripPrefixAndGetLocation(userLoc);
					String[] location = parsedLoc.split(", ");
					if(location.length == 3)
					{
						TrustedLocation currentLocationTrustedLevel = getTrustedLocationLevel(currentSigninLocation, location);
						if(currentLocationTrustedLevel != null)
						{
							if (overAllTrustedLevel == null || currentLocationTrustedLevel.getType() < overAllTrustedLevel.getType())
							{
								overAllTrustedLevel = currentLocationTrustedLevel;
							}
							long dis = distanceBetweenTwoLocations(locationDetails.optString("latitude"),locationDetails.optString("longitute"),userLocation.getLatitude(),userLocation.getLongitude());
							if(dis != -1 && dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles","150")))
							{
								if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.signin.trusted.location.stats.logger", false))
								{
									LOGGER.log(Level.INFO,"Distance between users {0} locations is {1} and signing in from the same state - {2}",new Object[]{user.getZuid(),dis,overAllTrustedLevel == TrustedLocation.STATE});
								}
								if(isMailFetchReq)
								{
									return ssa.setAction(Action.ALLOW);
								}
								uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, getDeviceDetails(ua))).build();
								userLocations = uri.GETS();
								if(userLocations == null)
								{
									ssa.setTrustedLocationLevel(overAllTrustedLevel);
									return ssa.setAction(Action.VERIFY);
								}
								if(currentLocationTrustedLevel == TrustedLocation.STATE)
								{
									long userAgentID = SigninUtil.addTrustedDevice(user.getZaid(), user.getZuid(), locationDetails, ua,ua.getString("userAgent"));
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
									countryIsMobileTrusted.put(location[2], false);
								}
							}
						}
					}
				}
				ssa.setTrustedLocationLevel(overAllTrustedLevel);
				if(countryIsMobileTrusted.getOrDefault(currentSigninLocation[2], false))
				{
					ssa.setTrustedViaMobileAppLocation(true);
				}
			}
			if(!isMailFetchReq)
			{
				AuditSubscriber.pushSuspiciousLoginAudit(Action.VERIFY.name(),req,user,null);
			}
			return ssa.setAction(Action.VERIFY);
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING,"Exception while fetching the user location to detect suspicious activity based on longitude and lattitude",e);
        }
        return ssa.setAction(Action.ALLOW);
    }
    public static String stripPrefixAndGetLocation(String userLoc)
    {
        return userLoc.startsWith("mob|") ? userLoc.substring("mob|".length()) : userLoc;
    }

    public static long distanceBetweenTwoLocations(String latitude1, String longitude1,String latitude2,String longitude2) {
        
        if(IAMUtil.isValid(latitude1) && IAMUtil.isValid(longitude1) && IAMUtil.isValid(latitude2) && IAMUtil.isValid(longitude2))
        {
            int Rm = 3961; // Radius of earth in miles
            double lat1 = Float.valueOf(latitude1) * Math.PI / 180;
            double lon1 = Float.valueOf(longitude1) * Math.PI / 180;
            double lat2 = Float.valueOf(latitude2) * Math.PI / 180;
            double lon2 = Float.valueOf(longitude2) * Math.PI / 180;

            double a=Math.pow(Math.sin((lat2-lat1)/2), 2) + Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin((lon2-lon1)/2), 2);
            double c=2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            double dm=c*Rm;
            return Math.round(dm);
        }
        return -1;
    }

    public static boolean isAlertNeeded(String zuid,JSONObject locationDetails ,String userAgent) throws Exception
    {
        Criteria c = new Criteria(Accounts.RESOURCE.DIGEST.ZID, zuid).and(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ADD_TRUSTED_DEVICES.dbValue()).and(Accounts.RESOURCE.DIGEST.IS_VALIDATED, 0).and(Accounts.RESOURCE.DIGEST.EXPIRY_TIME,Criteria.Comparator.GREATER_THAN,System.currentTimeMillis());
        AccountsProto.Account.Digest[] digestObjs = Accounts.getDigestURI("system").getQueryString().setCriteria(c).build().GETS();
        if (digestObjs != null && digestObjs.length > 0)
        {
            for (AccountsProto.Account.Digest digestObj : digestObjs)
            {
                JSONObject userDetails = new JSONObject(digestObj.getArgsData());
                JSONObject location = new JSONObject(userDetails.optString(AccountsConstants.DigestParams.LOCATION.dbValue()));
                String ua = userDetails.optString(AccountsConstants.DigestParams.USER_AGENT.dbValue());
                if(IAMUtil.isValid(ua) && ua.equals(userAgent) && location != null)
                {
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
}
