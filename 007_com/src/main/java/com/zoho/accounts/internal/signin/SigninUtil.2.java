package com.zoho.accounts.internal.signin;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.alert.SendAlert;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserSigninLocation;
import com.zoho.accounts.AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.audit.AuditSubscriber;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Helpers for sign-in devices, trusted sign-in locations and mail fetch locations. Each user's
 * records are stored per location, with the user agents seen at that location under it.
 */
public class SigninUtil
{
	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());

	public static enum Action {
		ALLOW, ALERT, VERIFY
	}
	
	/**
	 * A lower type means a closer match. isMailClientTrustedLocation keeps the level with the
	 * smallest type.
	 */
	public static enum TrustedLocation {
		CITY(0), STATE(1), COUNTRY(2);
		
		private int location;
		
		TrustedLocation(int type)
		{
			this.location = type;
		}
		public int getType()
		{
			return location;
		}
	}
	
	/**
	 * Keeps only the current session's location and user agent, then revokes the other sessions.
	 * Returns false when there is no valid current ticket, no matching session, or no region for
	 * its IP.
	 */
	public static boolean deleteAllDevicesAndSessions(User user) throws Exception
	{	
		String currentTicket = IAMUtil.getCurrentTicket();
		if(IAMUtil.isValid(currentTicket))
		{
			Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN,currentTicket);
			UserAllDomainsToken currentSession = (UserAllDomainsToken) Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(c).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), c).build().GET();
			if(currentSession!= null)
			{
				JSONObject currentSessionUserAgent = SigninUtil.getUserAgentDetails(currentSession.getUserAgent());
				// Built as "deviceName|os", the same form in which DEVICE is stored, so the lookup
				// below can match it.
				String sessionDevice = currentSessionUserAgent.optString("deviceName")+"|"+currentSessionUserAgent.optString("os") ;
				IPInfo sessionLoc = new IPInfo( new JSONObject(currentSession.getIpAuditInfo()));
				JSONObject location = parseLocation(sessionLoc);
				String sessionLocation = location !=null?location.optString("region"):null;
				if(sessionLocation != null)
				{
					Criteria cri  = new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, Criteria.Comparator.EQUALS,currentSessionUserAgent.optString("browser"));
					cri=  cri.and(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE, Criteria.Comparator.EQUALS,sessionDevice) );
					UserSigninUserAgent userAgent = Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(),sessionLocation).getQueryString().setCriteria(cri).build().GET();
					// The current device is not recorded under its location, so every location of
					// the user is deleted, not only the others.
					if(userAgent == null)
					{
						RestProtoUtil.DELETE(Accounts.getUserSigninLocationURI(user.getZaid(),user.getZuid()).getQueryString().build());
						com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, currentSession.getToken(),null,IAMUtil.getCurrentRequest().getRemoteAddr());
						return true;
					}
					// Deletes the other locations first, then the other user agents under the
					// current location.
					boolean locStatus  = RestProtoUtil.DELETE(Accounts.getUserSigninLocationURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINLOCATION.LOCATION, Criteria.Comparator.NOT_EQUALS,sessionLocation)).build());
					boolean uaStatus  = RestProtoUtil.DELETE(Accounts.getUserSigninUserAgentURI(user.getZaid(),user.getZuid(),sessionLocation).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID, Criteria.Comparator.NOT_EQUALS,userAgent.getUserAgentId())).build());
					// Tokens are revoked only when at least one record was deleted.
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
	
	public static boolean deleteDevicesAndSessions(User user,String [] userAgentIDs) throws Exception
	{
		URI uri = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
		uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID,Criteria.Comparator.IN, userAgentIDs)).build();
		
        // The deleted rows are read back from the URI so their sessions can be found and revoked.
        if(RestProtoUtil.DELETE(uri))
        {
        	List<Message> deletedList = uri.getDeletedMessages();
        	if(deletedList !=null && deletedList.size() >0)
        	{
        		UserAllDomainsToken[] sessions =  Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).GETS();
        		if (sessions != null)
        		{
        			Map<String, String> sessionData = new HashMap<>();
        			for (UserAllDomainsToken session : sessions)
        			{
        				// Sessions without IP audit info cannot be matched to a location, so they
        				// are never revoked here.
        				if (session.getIpAuditInfo() != null)
        				{
        					JSONObject uagent = SigninUtil.getUserAgentDetails(session.getUserAgent());

        					String userAgentData = uagent.optString("deviceName") + "|" + uagent.optString("os");
        					userAgentData += "-" + uagent.optString("browser");

        					IPInfo sessionLoc = new IPInfo( new JSONObject(session.getIpAuditInfo()));
        					JSONObject location = parseLocation(sessionLoc);
        					
        					String sessionLocation = location != null ? location.optString("region") : null;
        					// Example key: deviceName "iPhone", os "iOS", browser "Safari", region
        					// "Chennai, Tamil Nadu, India" gives "iphone|ios-safari-chennai, tamil
        					// nadu, india". It must match the key built from each deleted row
        					// below.
        					userAgentData += "-" + sessionLocation;

        					// A later session with the same key replaces an earlier one, so only
        					// one token per key is kept.
        					sessionData.put(userAgentData.toLowerCase(), session.getToken());
        				}
        			}
        			List<String> toBeDeletedtokens =new ArrayList<>();
        			for(Iterator<Message> userAgents = deletedList.iterator();userAgents.hasNext();)
        			{
        				UserSigninUserAgent ua = (UserSigninUserAgent) userAgents.next();
        				if(ua!= null)
        				{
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
        		
        		// Returns true once rows were deleted, even when no session matched.
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * Groups browser sign-ins by device name in query order. Mobile app agents and "mob|"
	 * locations are left out. Returns null when the query returns nothing or fails. Returns an
	 * empty map when every row was filtered out.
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
					// A fresh list is used unless this device already has one in the map.
					userSigninDevices =new ArrayList<>();
					String device = ua.getDevice();
					if(IAMUtil.isValid(device))
					{
						String[] deviceWithOs = device.split(Pattern.quote("|"));
						// Stored devices look like "name|os". For "Other|Windows" the OS is used
						// as the name, giving "Windows". For "iPhone|iOS" the name is "iPhone".
						device =  "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
						if(devices.containsKey(device))
						{
							userSigninDevices = devices.get(device);
						}
						// The OS is set only when the second part exists and is not empty.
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
	 * Builds device, then browser, then the sign-ins at each location. Unlike getUserSigninDevices
	 * it includes every agent. Null means the query returned nothing or failed.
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
				// These empty holders are replaced below when this device and browser already have
				// entries.
				LinkedHashMap<String, List<UserSigninDevice>> browserDetails = new LinkedHashMap<>();
				List<UserSigninDevice> locationDetails =new ArrayList<>();
				String device = ua.getDevice();
				if(IAMUtil.isValid(device))
				{
					String[] deviceWithOs = device.split(Pattern.quote("|"));
					device =  "Other".equalsIgnoreCase(deviceWithOs[0]) ? deviceWithOs[1] : deviceWithOs[0];
					String browser = ua.getBrowser();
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
		// Creates the location with this agent when the region is new. Otherwise it adds the agent
		// only when this device and browser pair is not yet stored at that region.
		String device = SigninUtil.getDeviceDetails(ua);
		long userAgentID = -1;
		if(Accounts.getUserSigninLocationURI(zaid,zuid, location.optString("region")).GET() == null)
		{
			userAgentID = UniqueIDGenerator.getNextDefaultLongID();
			UserSigninUserAgent signinUA =  UserSigninUserAgent.newBuilder().setDevice(device).setBrowser(ua.optString("browser")).setUserAgentId(userAgentID).setUserAgent(userAgent).build();
			Accounts.getUserSigninLocationURI(zaid,zuid).POST(UserSigninLocation.newBuilder().setLocation(location.optString("region")).setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).addUserSigninUserAgent(signinUA).build());
		}
		else
		{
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
	 * Failures are logged and never thrown to the caller.
	 */
	public static void sendAlertMailForMailFetch(String emailID, User user, String ipAddress, String userAgent, String serviceName, boolean isAppPwdValidation)
	{
		try
		{
			if(Util.isUserAllowedForFeature("enable.mailfetch.suspicious.alert", "alert.mailfetch.org.pattern", user.getZaid(), user.getZuid()))
			{
				JSONObject mailFetchLoc = SigninUtil.getLocation(ipAddress);
				SuspiciousSigninAction ssa = getTrustedDeviceAction(null, user, mailFetchLoc, null, true);
				if (ssa.getAction() != Action.ALLOW)
				{
					// The location is stored before the alert is sent. The alert goes out only if
					// storing returned a valid ID and both the user setting and the configuration
					// allow it.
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
						// The client's user agent is shown as the protocol only for services in
						// the configured list.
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
	 * An exact region match is trusted without setting a level. Otherwise a stored "city, state,
	 * country" entry in the same country counts when it lies within the configured distance, 150
	 * miles by default. The best level found is recorded on ssa in every case except the exact
	 * match.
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
        	
        	if (userLocations == null)
        	{
        		return false;	
        	}
        	String curRegion = location.optString("region");
        	// Regions are expected as "city, state, country". Other shapes never get a level.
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
        				// overAllTrustedLevel keeps the closest level seen so far. The level
        				// recorded on a distance match may therefore come from an earlier entry.
        				if(overAllTrustedLevel == null || (currentLocationTrustedLevel.getType() < overAllTrustedLevel.getType()))
        				{
        					overAllTrustedLevel = currentLocationTrustedLevel;
        				}
        				
        				long dis = distanceBetweenTwoLocations(location.optString("latitude"),location.optString("longitute"), userLoc.getLatitude(), userLoc.getLongitude());
        				// A distance of -1 means it could not be computed, so that entry is
        				// skipped.
        				if(dis != -1)
        				{
        					if(dis <= IAMUtil.getLong(AccountsConfiguration.getConfiguration("trusted.location.distance.in.miles", "150")))
        					{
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
	 * Compares "city, state, country" arrays. The country must match. A matching state gives
	 * STATE, otherwise COUNTRY. Cities are not compared, so CITY is never returned. Returns null
	 * when either array is not three parts or the countries differ. Example: "Chennai, Tamil Nadu,
	 * India" against "Madurai, Tamil Nadu, India" gives STATE.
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
		// The ID returned is the resource instance from the POST response.
		return Accounts.getUserMailFetchLocationURI(zaid,zuid).POST(AccountsProto.Account.User.UserMailFetchLocation.newBuilder().setLocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocation(location.optString("region")).setLatitude(location.optString("latitude")).setLongitude(location.optString("longitute")).build()).getResourceInstance();
	}
	
	public static List<UserSigninDevice> getUserMailFetchDevices(User user)
	{
		// Stays null when there are no mail fetch locations or the query fails.
		List<UserSigninDevice> userSigninDevices = null;
		try
		{
			AccountsProto.Account.User.UserMailFetchLocation[] mailFetchLocations =  Accounts.getUserMailFetchLocationURI(user.getZaid(),user.getZuid()).getQueryString().setOrderBy(Accounts.RESOURCE.USERMAILFETCHLOCATION.CREATED_TIME.column(), false).build().GETS();
		
			if(mailFetchLocations != null)
			{
				userSigninDevices =new ArrayList<>();
				for(AccountsProto.Account.User.UserMailFetchLocation mailFetchLoc : mailFetchLocations)
				{
					// The location ID takes the place of the user agent ID so entries can be
					// deleted through deleteMailFetchDevice.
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
		// Passes true as the extra flag before isClientPortal.
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, true, isClientPortal);
	}
}
