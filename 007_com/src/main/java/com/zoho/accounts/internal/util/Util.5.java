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
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.zat.guava.common.net.HostAndPort;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class Util 
{
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	
	/**
	 * Gets Redirect URL
	 * 
	 * @param serviceName
	 * @param serviceurl
	 * @param contextPath
	 * @param portalID
	 * @return
	 */
	public static String getOAuthorizeUrl(String serviceName, String serviceurl, String contextPath, String portalID)
	{
		// If serviceurl does not start with http, this stays empty and the URL is built only from
		// the context path and the endpoint.
		String returnurl = "";
		if(AccountsUtil.startsWithHttp(serviceurl))
		{
			int slashIdx = serviceurl.indexOf('/',8);
			if(slashIdx != -1)
			{
				returnurl = serviceurl.substring(0, slashIdx);
			}
			else if((slashIdx = serviceurl.indexOf('?',8)) != -1)
			{
				returnurl = serviceurl.substring(0, slashIdx);
			}
			else
			{
				returnurl = serviceurl;
			}
		}
		if(isValid(contextPath))
		{
			returnurl = URI.trim_slash(returnurl)+(contextPath.startsWith("/")?contextPath:"/"+contextPath);
		}
		if("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "custom.oauthorize.url", "false")))
		{
			returnurl = URI.trim_slash(returnurl)+"/~oauthrize~";	
		}
		else
		{
			returnurl = URI.trim_slash(returnurl)+"/oauthorize";
		}
		// The state carries the full serviceurl, including path and query, while returnurl keeps
		// only scheme, host and port.
		String state = com.zoho.accounts.AccountsUtil.encode(serviceurl);
		returnurl = IAMUtil.appendParam(returnurl, "state", state);
		if(isValid(serviceName))
		{
			returnurl = IAMUtil.appendParam(returnurl, "servicename", serviceName);
		}
        returnurl = IAMUtil.appendParam(returnurl, "portal", portalID);
		return returnurl;
	}

	/**
	 * tokenpair and resident user flow are needed
	 * 
	 * @param isTokenPair
	 * @param isCientUser
	 * @return
	 */
	public static boolean isOAuthorizeEnabled(boolean isTokenPair, boolean isCientUser)
	{
		// Either flag alone enables the flow.
		if(isTokenPair || isCientUser)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * tokenpair is enabled or not for this service
	 * 
	 * @param serviceName
	 * @return
	 */
	public static boolean isClientTokenPairEnabled(String serviceName)
	{
		if(serviceName != null)
		{
			// Enabled unless configured otherwise. A null service is never enabled.
			return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "enable.client.tokenpair", "true"));
		}
		return false;
	}
	
	public static String getEncodedCharacter(String data)
	{
		return IAMEncoder.encodeHTML(data);
	}
	
	public static ArrayList<TimeZone> getTimeZones(HttpServletRequest request, IPInfo ipInfo) 
	{
		ArrayList<String> fileList;
		if(ipInfo != null)
		{
			// A missing time zone, or "-", means the IP lookup has no zone, so no list is offered.
			// The list itself comes from the country code.
			if(!isValid(ipInfo.getTimeZone()) || "-".equals(ipInfo.getTimeZone())){//No i18N
				return null;
			}
			ArrayList<TimeZone> timeZoneList = new ArrayList<TimeZone>();
			String countryCode = ipInfo.getCountryCode();

			String tzId=com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);
			if(tzId==null)
			{
				return null;
			}
			fileList = new ArrayList<String>(Arrays.asList(tzId.split(",")));//No i18N
			if(fileList!=null && fileList.size() > 0)
			{
				// Keyed by raw offset, so zones come out sorted by offset and zones sharing an
				// offset collapse to the last one listed. "America/New_York,America/Toronto"
				// leaves only Toronto.
				TreeMap<Integer, TimeZone> timeZoneMap = new TreeMap<Integer, TimeZone>();
				for(String s:fileList)
				{
					s = s.trim();
					// TimeZone.getTimeZone returns GMT for an unrecognised id, so a bad entry
					// lands on offset 0 and can replace a real GMT zone.
					timeZoneMap.put(TimeZone.getTimeZone(s).getRawOffset(), TimeZone.getTimeZone(s));
				}
				timeZoneList.addAll(timeZoneMap.values());
				return timeZoneList;
			
			}
		}
		return null;
	}
	
	/**
	 * The year start is 1 Jan 00:00:00.000 in the JVM default time zone.
	 */
	public static long getYearStartingTime(long timeStamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(timeStamp);
		calendar.set(Calendar.MONTH,0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * The year end is 31 Dec 23:59:59.999 in the JVM default time zone.
	 */
	public static long getYearEndingTime(long timeStamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(timeStamp);
		calendar.set(Calendar.MONTH,11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}
	public static ArrayList<String> getTimeZoneIdsAsString(ArrayList<TimeZone> tzList)
	{
		ArrayList<String> timeZoneString = new ArrayList<String>();
		for(TimeZone tz : tzList)
		{
			timeZoneString.add(tz.getID());
		}
		return timeZoneString;
	}
	
	public static String getFormattedTimeZone(String tzone)
	{
		TimeZone tz = TimeZone.getTimeZone(tzone);
		// An unknown id yields the GMT zone, so the string then describes GMT.
		if(tz != null)
		{
			long currentTime = System.currentTimeMillis();
			// Uses the offset at the current instant, so it includes daylight saving when it is in
			// effect.
			int offset = tz.getOffset(currentTime);
			boolean isInDST = tz.inDaylightTime(new Date(currentTime));
			// Runs of '/', '\', '#', '?', whitespace, parentheses and '&' become one dot, then the
			// result is upper-cased. "Pacific Daylight Time" looks up
			// "IAM.TIMEZONE.DISPLAYNAME.PACIFIC.DAYLIGHT.TIME".
			String displayName = I18NUtil.getMessage(I18NUtil.getDefaultLocale(),"IAM.TIMEZONE.DISPLAYNAME."+tz.getDisplayName(isInDST, TimeZone.LONG).replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
			// A result starting with "???" marks a missing key, so the JDK display name is shown
			// instead.
			if(displayName.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")){//No I18N
				displayName = tz.getDisplayName(isInDST, TimeZone.LONG);
			}
			// Offset is split into hours and minutes with both parts made positive. +19800000 ms
			// gives "(GMT +05:30)", and -34200000 ms gives "(GMT -09:30)".
			return String.format("(GMT %s%02d:%02d) %s (%s)",offset < 0 ? "-" : "+", Math.abs(offset /(60*60*1000)),Math.abs((offset/(60*1000))%60), displayName, tz.getID());
		}
		return tzone;
	}
	
	public static String generateMD5Ticket(String zaid,String zuid) throws Exception{
		// Current time and a random code make each ticket differ for the same ids. A null id
		// hashes as "null".
		return CodecUtil.md5(new String[]{zaid+"",zuid+"",System.currentTimeMillis()+"",MailUtil.Generator.RandomCode.generate()});//No I18N
	}
	
	public static String generateSHA512Ticket(String inp1,String inp2) throws Exception{
		return CodecUtil.sha512Hex(new String[]{inp1+"",inp2+"",System.currentTimeMillis()+"",MailUtil.Generator.RandomCode.generate()});//No I18N
	}
	
	public static long getDCStandardTimeStamp()
	{
		Calendar calendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(AccountsConfiguration.getConfiguration("iam.multidc.timezone","America/Los_Angeles")); //No I18N
		calendar.setTimeZone(tz);
		return calendar.getTimeInMillis();
	}
	
	public static String getServerHome()
	{
		return AccountsSetup.getInstance().getServerHome();
	}
	
	/**
	 * Gets the zarid corresponding to inputted org role.
	 * An existing zarid is kept unless it is the user role zarid.
	 * 
	 * @param userRole
	 * @param appName
	 * @param zarid
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForOrgRole(int userRole, String appName, String zarid) throws IAMException
	{
		// With role sync off, the configured "default.role" (default "user") is returned whatever
		// the role.
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		String newzarid = null;
		if(1 == userRole)
		{
			newzarid = ProtoUtil.getZarid(appName, "Admin");
		}
		else if(2 == userRole)
		{
			newzarid = ProtoUtil.getZarid(appName, "SuperAdmin");
		}
			
		if(newzarid != null)
		{
			String userZarid = ProtoUtil.getZarid(appName, "User",true);
			// Only a zarid with the plain User role is promoted. Any other existing role is kept,
			// and null takes the new admin role.
			if(zarid != null && zarid.equals(userZarid))
			{
				return newzarid;
			}
			else if(zarid != null)
			{
				return zarid;
			}
			else
			{
				return newzarid;
			}
		}
		// Roles other than 1 and 2 always get the User zarid, even when a zarid was passed in.
		return ProtoUtil.getZarid(appName, "User",true);
	}
	
	/**
	 * 
	 * Gets the zarid corresponding to inputted org role.
	 * 
	 * @param userRole
	 * @param appName
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForOrgRole(int userRole, String appName) throws IAMException
	{
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		if(1 == userRole)
		{
			return ProtoUtil.getZarid(appName, "Admin");
		}
		else if(2 == userRole)
		{
			return ProtoUtil.getZarid(appName, "SuperAdmin");
		}
		else
		{
			return ProtoUtil.getZarid(appName, "User",true);
		}
	}
	
	/**
	 * Gets the App Account Role zarid for another App Account Role zarid of different service
	 * 
	 * @param zarid
	 * @param zaridAppName
	 * @param appName
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForAnotherAppRole(String zarid, String zaridAppName, String appName) throws IAMException
	{
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);
		return ProtoUtil.getZarid(appName, roleName);
	}
	
	public static boolean isAppAccountRoleSyncNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
	}
	
	public static boolean isAppAccountRoleUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
	}
	
	private static String getDefaultZarid(String appName) throws IAMException
	{
		return ProtoUtil.getZarid(appName, AppConfiguration.getConfiguration(appName, "default.role","user"),true);
	}
	
	public static boolean isAppAccountStatusUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.status", "true"));
	}
	
	public static boolean isServiceOrgRoleUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.roles", "true"));
	}
	
	public static boolean isServiceOrgStatusUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.status", "true"));
	}
	
	public static boolean isUserTypeUpdateNeeded(String appName) 
	{
		// Unlike the other sync switches, this one defaults to false.
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.usertype", "false"));
	}

	/**
	 * Corresponding Sorg Role of Org Role (admin and super admin as sorg admin, rest as member)
	 * 
	 * @param role
	 * @return
	 */
	public static int getSorgRoleFromSorg(int role)
	{
		// Org roles 1 and 2 map to 1, and every other value maps to 0.
		if(role == 1 || role == 2)
		{
			return 1;
		}
		return 0;
	}
	
	public static int getSorgRoleFromAppAccount(String zarid, String zaridAppName, String appName) throws IAMException
	{
		if(!Util.isSorgRoleSyncNeeded(appName))
		{
			return getDefaultSorgRole(appName);
		}
		String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);
		return getSorgRole(roleName);
	}
	
	public static boolean isSorgRoleSyncNeeded(String appName)
	{
		// Reads the same key as isAppAccountRoleSyncNeeded, so one setting controls both.
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
	}
	
	public static boolean isSorgRoleUpdateNeeded(String appName)
	{
		// Shares "sync.update.roles" with isAppAccountRoleUpdateNeeded.
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
	}

	private static int getDefaultSorgRole(String appName)
	{
		String confValue = AppConfiguration.getConfiguration(appName, "default.role","user");
		return getSorgRole(confValue);
	}
	
	private static int getSorgRole(String roleName)
	{
		// Matched ignoring case. SuperAdmin and Admin both map to 1, and anything else, including
		// null, maps to 0.
		if("SuperAdmin".equalsIgnoreCase(roleName))
		{
			return 1;
		}
		else if("Admin".equalsIgnoreCase(roleName))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	public static boolean isOrgAccount(String accountType) {
		// Only ORG and PARTNER count. Null and any other type give false.
		if(!AccountsConstants.AccountType.ORG.name().equals(accountType) && !AccountsConstants.AccountType.PARTNER.name().equals(accountType))
		{
			return false;
		}
		return true;
	}

	public static AccountsProto.Account.User.UserMobile getUserPrimaryMobileNo(String zaid, String zuid) throws ResourceException {
		AccountsProto.Account.User.UserMobile[] userMobileList =  Accounts.getUserMobileURI(zaid,zuid).GETS();
		for(AccountsProto.Account.User.UserMobile um:userMobileList)
		{
			// Returns the first mobile that is both primary and verified, or null if there is
			// none.
			if(um.getIsPrimary() && um.getIsVerified())
			{
				return um;
			}
		}
		return null;
	}

	public static String getDigestADTFromTokenPair(TokenPairManager.TokenPairAuthHeader tokenPairAuth)
	{
		if(tokenPairAuth != null)
		{
			try 
			{
				String rawAdtToken = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", tokenPairAuth.getAdtToken(), true);
				// The decrypted ADT is expected as "zuid-digest". Only the first two pieces are
				// used, and text after a second '-' is dropped.
				String ids[] = rawAdtToken.split("-");
                if(ids.length <= 1)
                {
                    return null;
                }
				String zuid = ids[0];
				// The header is changed as a side effect. If the zaid lookup throws, zuid is
				// already set but zaid is not, and null is returned.
				tokenPairAuth.setZuid(zuid);
				String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
				tokenPairAuth.setZaid(zaid);
				return ids[1];
			} 
			catch (Exception e) {
				LOGGER.log(Level.WARNING,"@@@@TOKENPAIR: Exception while getting the digest adt token from token pair: adt "+tokenPairAuth.getAdtToken(),e);
			} 
		}
		return null;
	}
	
	public static String getDigestBDTFromTokenPair(String rawAdt, String bdtToken)
	{
		try 
		{
			// Both values are hashed together in this order, so swapping them gives a different
			// digest.
			String digestBDToken =  CodecUtil.sha512Hex(new String[] {rawAdt,bdtToken});
			return digestBDToken;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"@@@@TOKENPAIR: Exception while getting digest bdt from token pairr ",e);
		}
		return null;
	}
	
    public static boolean deleteTokenPairDBTicket(User user, String ticket) throws ResourceException 
    {
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket,null,false);
		// A ticket that parses as a token pair header is deleted by its ADT. Any other ticket is
		// treated as the raw ADT itself.
		if(header != null)
		{
			ticket = header.getAdtToken();
		}
		return deleteTokenPairADTToken(user,ticket);
	}
    
    /**
	 * delete the given adt token of the user
	 * @param user
	 * @param rawADT adt token needed to be deleted
	 * @param ipAddress
	 * @param auditOperation Operation using which the signout should be audited
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user, String rawADT,String ipAddress, AccountsConstants.AuditOperation auditOperation) throws ResourceException
	{
        Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(),Long.valueOf(user.getZUID()),rawADT);
        if(ipAddress !=null)
        {
        	adtURI.setRemoteIp(ipAddress);
        }
		// auditOperation must be non-null here. A null ipAddress just leaves the remote IP unset.
		adtURI.addAttribute("signout_type".toString(), auditOperation.dbValue());  // set the operation through which the sign out happens..
		return adtURI.DELETE();
	}
	
	/**
	 * delete all adt tokens of the user except excludedADT, or, if it is null, the tokens in tobeDeletedADTs
	 * @param user
	 * @param excludedADT adt token needed to be excluded and should not be deleted
	 * @param tobeDeletedADTs tokens to be deleted when excludedADT is null
	 * @param ipAddress remote ip
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user, String excludedADT, List<String> tobeDeletedADTs, String ipAddress) throws ResourceException
	{
		Criteria c = null;
		// excludedADT wins: every other token of the user is deleted and tobeDeletedADTs is
		// ignored. The sign-out is always audited as RTO.
		if(excludedADT != null)
		{
			c = new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.NOT_EQUALS, excludedADT);
		}
		else
		{
			c = new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.IN, tobeDeletedADTs);
		}
        Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(c).build();
        adtURI.setRemoteIp(ipAddress);
		adtURI.addAttribute("signout_type".toString(), AccountsConstants.AuditOperation.RTO.dbValue());  // set the operation through which the sign out happens..
		return adtURI.DELETE();
	}

	/**
	 * delete the given adt token of the user
	 * @param user
	 * @param rawADT adt token needed to be deleted
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user,String rawADT) throws ResourceException{
    	return deleteTokenPairADTToken(user, rawADT, null,AccountsConstants.AuditOperation.RTO);
    }
    
	public static TokenPairManager.TokenPairAuthHeader getInstanceForAPITokenWithZAID(String apiToken, String domain, boolean isClientUser)
			throws IAMException
	{
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(apiToken, domain, isClientUser);
		// zaid is derived from zuid only when the header lacks it.
		if(header != null && header.getZaid() == null)
		{
			header.setZaid(RestProtoUtil.getZAIDFromZUID(header.getZuid()));
		}
		return header;
	}

	public static String getUserAgent(HttpServletRequest request,int strSize) {
		String userAgent = request.getHeader("User-Agent"); //No I18N
		return getUserAgent(userAgent, strSize);
	}

	public static String getUserAgent(String userAgent,int strSize) {
		// Null passes through. A negative strSize makes substring throw.
		if(userAgent != null && userAgent.length() > strSize)
		{
			userAgent = userAgent.substring(0,strSize);
		}
		return userAgent;
	}
	
	public static boolean isBlockedUserRegisteredEmailDomain(String domain) {
		boolean isBlockedDomain = false;
		if(isValid(domain))
		{
			isBlockedDomain = AccountsConfiguration.USER_BLOCKED_EMAIL_DOMAINS.checkCommaSpearatedList(domain,false);
		}
		return isBlockedDomain;
	}

	public static String toCommaSperated(String[] strArr) {
		if(strArr == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(String s : strArr){
			// The separator depends on the builder length, so leading empty strings add no comma:
			// {"", "a"} gives "a". Null elements print as "null", and an empty array gives "".
			if(sb.length() > 0){
				sb.append(","); //No I18N
			}
			sb.append(s);
		}
		return sb.toString();
	}


	/**
	 * Asks each given app server (localhost if none) to clear its cache.
	 * 
	 * @param ip
	 * @param csmode
	 * @param usecases
	 * @return
	 * @throws Exception
	 */
	public static List<String> clearCache(String[] ip, final String csmode,final String usecases) throws Exception{

		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}

		List<String> res = new ArrayList<String>();

		for(String i:ip){
			String actionurl = "internal/clearcache.jsp";//No I18N

			// A fresh signature is made for each server call. An exception on one server stops the
			// calls to the remaining ones.
			String iscSignature = SecurityUtil.sign();
			Map<String,String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
			String params ="";
			if(csmode!=null)
			{
				params+="csmode="+csmode;

			}
			if(IAMUtil.isValid(usecases))
			{
				params+="&usecases="+usecases;
			}

			if(IAMUtil.isValid(params))
			{
				params="?"+params;
				actionurl+=params;
			}
			i=i.trim();
			if(i.endsWith("/"))//No I18N
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			i=hostPort.toString()+"/";//No I18N
			String resp = com.adventnet.iam.internal.Util.getResponseAsProperties("http://"+i+actionurl,10,headers).toString();//No I18N
			LOGGER.log(Level.INFO,"Clear Cache AppServer IP ::{0} and Response ::{1}",new Object[]{i,resp});//No I18N
			res.add(resp);
		}
		return res;
	}

	/**
	 * 
	 * @param ip server id
	 * @return 
	 * @throws Exception
	 */
	public static List<String> clearTemplateTableIDs(String[] ip) throws Exception { 
	
		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}
	
		List<String> res = new ArrayList<String>();
	
		for(String i:ip){
			String actionurl = "internal/clearTemplateTableID.jsp";//No I18N
	
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			
			String servId = i.trim();
			
			if(servId.endsWith("/"))//No I18N
			{
				servId = servId.substring(0,servId.length()-1);
			}
			// Same host normalisation as clearCache, with port 8080 by default.
			HostAndPort hostPort = HostAndPort.fromString(servId).withDefaultPort(8080);
			servId = hostPort.toString() + "/";//No I18N
			String resp = com.adventnet.iam.internal.Util.getResponseAsProperties("http://"+servId+actionurl, 10, 10, headers).toString();//No I18N
			LOGGER.log(Level.INFO,"Clear template ids AppServer IP ::{0} and Response ::{1}",new Object[]{servId, resp});//No I18N
			res.add(resp);
		}
		return res;
	}
	
	public static Map<String, String> getQueuesStatusOfAllServers( List<String> ipList ) throws Exception {

		String[] ip = ipList.toArray(new String[0]);
		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}

		Map<String,String> res = new HashMap<String, String>();
		for(String i:ip){
			String actionurl = "internal/queueStatusInternal.jsp";//No I18N

			String iscSignature = SecurityUtil.sign();
			Map<String,String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N

			i=i.trim();
			if(i.endsWith("/"))//No I18N
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			i=hostPort.toString();//No I18N
			String resp = CSUtil.connectAndGet("http://"+i+"/"+actionurl,headers);//No I18N
			LOGGER.log(Level.INFO,"Queue Status AppServer IP ::{0} and Response ::{1}",new Object[]{i,resp});//No I18N
			// The key is the text before the first ':', so two ports on one host share a key and
			// the later response wins.
			res.put(i.substring(0, i.indexOf(":")), resp);
		}
		return res;
	}

	public static boolean hasPrefixInDigest(String digest) {
		// split drops trailing empty strings, so "abc-" counts as unprefixed while "-abc" counts
		// as prefixed. A null digest throws.
		if(digest.split("-").length > 1)
		{
			return true;
		}
		return false;
	}

	public static Accounts.DigestURI getDigestUri(String digest, Criteria criteria) throws Exception {
		return getDigestUri("system", digest, criteria); //no i18n
	}

	public static Accounts.DigestURI getDigestUri(String space, String digest, Criteria criteria) throws Exception {
		Accounts.DigestURI digestURI = null;
		// Only digests with a '-' separated prefix are looked up. For the rest, null is returned.
		if(Util.hasPrefixInDigest(digest)) {
			digestURI = Accounts.getDigestURI(space, CryptoUtil.EAREncrypt("iamsecret", digest, true));
			digestURI = criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
			// When EAR encryption is not enforced and nothing is stored under the EAR form, the
			// lookup is retried with the older encryption. This costs an extra GET.
			if (!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.digest.ear.encryption", false) && digestURI != null && digestURI.GET() == null) { //falls back to the digest stored with the older encryption
				digestURI = Accounts.getDigestURI(space, com.adventnet.iam.CryptoUtil.encrypt("iamsecret", digest, true));
				return criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
			}
			return digestURI;
		}
		return null;
	}	
}
