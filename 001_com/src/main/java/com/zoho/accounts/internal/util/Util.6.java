package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zat.guava.common.net.HostAndPort;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class Util {

	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	public static Map<String,String> getQueuesStatusOfAllServers(List<String> ipList) throws Exception
	{
		String[]ip =ipList.toArray(new String[0]);
		// An empty server list falls back to querying only localhost.
		if(ip==null || ip.length < 1)
		{
			ip=new String[1];
			ip[0] = "localhost";
		}
		Map<String,String> res = new HashMap<String,String>();
		for(String i: ip)
		{
			String actionurl= "internal/queueStatusInternal.jsp";
			// A fresh signature is produced for every server, and it is sent as a header and, when
			// enabled, also as a query parameter.
			String iscSignature= SecurityUtil.sign();
			Map<String,String> headers= new HashMap<String,String>();
			headers.put("ZS-SystemAuthorization","SystemAuth "+iscSignature);
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled())
			{
				actionurl+="?iscsignature="+iscSignature;
			}
			i=i.trim();
			if(i.endsWith("/"))
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			i=hostPort.toString();
			String resp= CSUtil.connectAndGet("http://"+i+"/"+actionurl,headers);
			LOGGER.log(Level.INFO, "Queue Status AppServer IP ::{0} and Response ::{1}", new Object[]{i, resp});
			res.put(i.substring(0,i.indexOf(":")),resp);
		}
		return res;
	}
	
	//a prefixed digest has at least one '-' separated prefix
	public static boolean hasPrefixInDigest(String digest)
	{
		// Examples: "ab-cd" splits into 2 parts and counts as prefixed, "abcd" into 1. A digest
		// ending in "-" such as "abcd-" still gives 1 part, because split drops trailing empty
		// strings. A null digest throws.
		if(digest.split("-").length>1)
		{
			return true;
		}
		return false;
	}
	public static Accounts.DigestURI getDigestUri(String digest, com.zoho.resource.Criteria criteria) throws Exception {
		return getDigestUri("system",digest,criteria);
	}
	
	
	public static Accounts.DigestURI getDigestUri(String space, String digest, com.zoho.resource.Criteria criteria) throws Exception 
	{
		if(Util.hasPrefixInDigest(digest))
		{
			// Only prefixed digests are encrypted and looked up; any other digest yields null, so
			// getDigest returns null without a request.
			Accounts.DigestURI digestURI = Accounts.getDigestURI(space,com.adventnet.iam.CryptoUtil.encrypt("iamsecret", digest));
			return criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
		}
		else
		{
			return null;
		}
	}
	
	public static AccountsProto.Account.Digest getDigest(String digest, com.zoho.resource.Criteria criteria) throws Exception
	{
		return Util.getDigest("system", digest, criteria);
	}

	public static AccountsProto.Account.Digest getDigest(String space, String digest, com.zoho.resource.Criteria criteria) throws Exception
	{
		Accounts.DigestURI digestURI = Util.getDigestUri(space,digest,criteria);
		return digestURI!=null?digestURI.GET():null;
	}
	
	public static void initialConfigurations()
	{
		ServiceAPIRestProtoImpl.reinitServiceCache();
		AccountsSetup.getInstance().initializeEAR();
		com.adventnet.iam.internal.Util.initializeCountryStates();
		// A configured "https.cipherSuites" value replaces the whole default list.
		System.setProperty("https.cipherSuites", AccountsConfiguration.getConfiguration("https.cipherSuites","TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_DSS_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,TLS_EMPTY_RENEGOTIATION_INFO_SCSV,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"));
	}

	public static void throwIAMException(ResourceException exception) throws IAMException
	{
		// IAMException is itself a ResourceException, so it must be checked first to be rethrown
		// unchanged. Every branch throws.
		if(exception instanceof IAMException)
		{
			throw (IAMException) exception;
		}
		else if(exception.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z102,exception.toString());
		}
		else if(exception.getErrorCodeObj() == ResourceException.ResourceErrorCode.INPUT_ERROR_101)
		{
			throw new IAMException(IAMException.IAMErrorCode.IN159,exception.setLocalizedMessage(I18NUtil.getMessage("IAM.USER.ERROR.SPECIAL.CHARACTERS.NOT.ALLOWED")));
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,exception);
		}
	}
	
	/**
	 * <p>
	 * Get {@code ICRESTException} type exception object based on the exception thrown.
	 * </p>
	 * 
	 * @param exception
	 * 			exception object.
	 * 
	 * @return {@code ICRESTException} object.
	 */
	public static ICRESTException getICRESTException(Exception exception)
	{
		if(exception instanceof ICRESTException)
		{
			return (ICRESTException) exception;
		}
		
		else if(exception instanceof ResourceException)
		{
			//special handling for IAM errors 
			if(exception instanceof IAMException)
			{
				IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode((IAMException) exception);
				// An IAMException with no mapped status code falls through to the generic
				// ResourceException mapping below.
				if(code != null)
				{
					//overriding default localized_message for IAMException.
					return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(code.getCode())
							.setCustomErrorMessage(code.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			
			ResourceException ex = (ResourceException) exception;
			
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(ex.getErrorCodeObj().getErrorCode())
					.setCustomErrorMessage(ex.getErrorCodeObj().getDescription())
					.addCustomData("localized_message",IAMUtil.isValid(ex.getLocalizedMessage())?ex.getLocalizedMessage():I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	
	public static String appendServiceParams(String redirecturl, HttpServletRequest request){
		
        if(redirecturl!=null){
            StringBuilder sb = new StringBuilder();
            String servicename = request.getParameter("servicename");
            if(IAMUtil.isValid(servicename)){
                sb.append("servicename=")
                .append(servicename);
            }
            String serviceurl = request.getParameter("serviceurl");
            if(IAMUtil.isValid(serviceurl)){
                if(sb.length()!=0)
                    sb.append('&');
                // Only serviceurl is URL-encoded; servicename is appended as given.
                sb.append("serviceurl=").append(encode(serviceurl));
            }
            // When neither parameter is present, an empty parameter string is passed to addParams.
            return RESTUtil.addParams(redirecturl,sb.toString());
        }
        return redirecturl;
    }


	public static List<String> getUserAuthDomainMFAPolicyModesList(User user) throws IAMException {
		// Null is returned for null or non-org users and when the auth domain has no MFA policy;
		// callers treat null and empty as "no restriction". Arrays.asList gives a fixed-size list.
		List<String> list = null;
		if(user!=null && user.isOrgUser()) {
			String allowedModes = com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicyModes(user);
			if (IAMUtil.isValid(allowedModes)) {
				list = Arrays.asList(allowedModes.split(","));
			}
		}
		return list;
	}

	public static boolean isUserAllowedForMfa(User user, String mfaMode) throws IAMException {
		if(user != null && IAMUtil.isValid(mfaMode)) {
			// Non-org users are allowed any MFA mode; org users are limited only when their policy
			// lists modes.
			if(!user.isOrgUser()) {
				return true;
			}
			List<String> allowedModes = getUserAuthDomainMFAPolicyModesList(user);
			if (allowedModes == null || allowedModes.isEmpty() || allowedModes.contains(mfaMode)) {
				return true;
			}
		}
		return false;
	}
	
	public static List<AccountsConstants.MFAPreference> getAllowedMFAModes(User user, List<AccountsConstants.MFAPreference> mfaModesList) throws IAMException, ResourceException {
		List<String> userAllowedMFAModeList = Util.getUserAuthDomainMFAPolicyModesList(user);
		List<AccountsConstants.MFAPreference> removeList = new ArrayList<AccountsConstants.MFAPreference>();
		if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {

			boolean enforcedDataLoaded = false;
			boolean enforcedDataExists = false;
			for (AccountsConstants.MFAPreference mfaMode : mfaModesList) {
				// Policy modes are strings, so each preference's numeric value is compared in its
				// string form.
				if (!userAllowedMFAModeList.contains(mfaMode.dbValue() + "")) {
					// The enforced sign-in data is loaded at most once, and only after the first
					// mode missing from the policy is found; if no enforced data exists, no mode
					// is removed.
					if(!enforcedDataLoaded && !enforcedDataExists) {
						SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest());
						AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa,
								modes.getPreference(AccountsInternalConst.AuthType.mfa), IAMUtil.getCurrentRequest());
						enforcedDataExists = modes.loadEnforcedData(modesManager, userAllowedMFAModeList);
						enforcedDataLoaded = true;
					}
					if(enforcedDataExists) {
						removeList.add(mfaMode);
					}
				}
			}
			if (!removeList.isEmpty()) {
				// This mutates the caller's list in place, so the list passed in must be
				// modifiable.
				mfaModesList.removeAll(removeList);
			}
		}
		return mfaModesList;
	}
	
	public static boolean isUserAllowedToDeleteMFAMode(User user, Map<Integer, Integer> configuredModes, int mfaMode) throws IAMException {
		boolean allowedToDelete = true;
		// Deletion is blocked only when the mode is configured with value 1, is in the policy, and
		// no other policy mode is configured; with policy "1,2", deleting mode 1 from {1:1} is
		// refused, but from {1:1,2:0} it is allowed.
		if (configuredModes != null && configuredModes.containsKey(mfaMode) && configuredModes.get(mfaMode) == 1) {
			List<String> allowedModeList = getUserAuthDomainMFAPolicyModesList(user);
			if (allowedModeList != null && !allowedModeList.isEmpty() && allowedModeList.contains(String.valueOf(mfaMode))) {
				allowedToDelete = false;
				for (String allowedMode : allowedModeList) {
					int mode = IAMUtil.getInt(allowedMode);
					if ((mfaMode != mode) && configuredModes.containsKey(mode)) {
						allowedToDelete = true;
						break;
					}
				}
			}
		}
		return allowedToDelete;
	}
	  
	/**
	 * Get the password policy for the given user
	 * 
	 * @param user user object
	 * @return password policy of the user's auth domain
	 * @throws IAMException in case of error
	 */
	public static PasswordPolicy getPasswordPolicy(User user) throws IAMException {
		if(user != null && user.isOrgUser()) {
			ArrayList<AccountsProto.Account.AuthDomain> ads = IAMUtil.getUserAuthDomainsInOrder(user);
			if(ads == null || ads.size() == 0) {
				return null;
			}
			AccountsProto.Account.AuthDomain ad = null;
			int i = 0;
			// Auth domains are tried in order until one has a password policy; if none has one,
			// the last domain fetched is still used to build the result.
			do {
			   ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(user.getZaid(), ads.get(i).getDomainName()));
			   i++;
			} while(!ad.hasPasswordPolicy()  && (i<ads.size()));
			return ad!=null ? ProtoToZliteUtil.toPasswordPolicy(user.getZaid(), ad) : null;

		}
		return null;
	}
	
	public static boolean isDomainMatchingWithExcludePattern(String domainName)
	{
		Pattern pattern = Pattern.compile(AccountsConfiguration.getConfiguration("domain.exclude.pattern", ".*\\.zoho\\.com"));
		// matches() requires the whole name to fit the pattern; with the default, "mail.zoho.com"
		// matches but "zoho.com" does not. The pattern is compiled again on each call.
		return pattern.matcher(domainName).matches();
	}
	
	public static boolean isParentDomainVerified(String domainName, List<String> verified)
	{
		if(IAMUtil.isValid(domainName) && verified != null && !verified.isEmpty())
		{
			for(String verifiedDomainName : verified)
			{
				// The leading "." makes only true subdomains count: "mail.example.com" matches
				// "example.com", but "badexample.com" and "example.com" itself do not.
				if(domainName.endsWith("."+verifiedDomainName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getDigestADT(String zaid, String zuid, String tpCookieOrAPITicket)
	{
		try
		{
			// On any failure or an unrecognised ticket type, the input is returned unchanged.
			if(AccountsUtil.isTokenPairCookie(tpCookieOrAPITicket))
			{
				TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(tpCookieOrAPITicket, null, false);
				if(header != null)
				{
					tpCookieOrAPITicket = Util.getDigestADTFromTokenPair(header);
				}
			}
			else if(AccountsUtil.isTokenPairAPI(tpCookieOrAPITicket))
			{
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpCookieOrAPITicket).GET();
				if(tokenPairAuthToken != null)
				{
					tpCookieOrAPITicket = tokenPairAuthToken.getParent().getToken();
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while fetching DB ADT token",e);
		}
		return tpCookieOrAPITicket;
	}
	
	public static int getTicketExpiryInSeconds()
	{
		return AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds();
	}
	
	public static String getAppURL(AppResourceProto.App app, boolean https)
	{
		return getAppURL(app, https, app.getHomePage());
	}

	public static String getAppURL(AppResourceProto.App app, boolean https, String path)
	{
		String appUrl=null;
		// A relative path gets a leading slash, e.g. "home" becomes "/home".
		path = ((path!=null && !path.startsWith("/")) ? "/"+path : path);
		String subdomain = null;
		if(app.getAppName().equalsIgnoreCase("AaaServer") && IAMUtil.getCurrentRequest()!=null)
		{
			subdomain = com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest());
		}
		else
		{
			subdomain = (app.hasDefaultRoSubDomain() && RESTUtil.isReadOnlyMode()) ? app.getDefaultRoSubDomain() : app.getDefaultSubDomain();
		}
		// When the subdomain does not start with "http", appUrl stays null and null is handed to
		// getPartnerURL.
		if(subdomain.startsWith("http"))
		{
			appUrl = (https ? AccountsUtil.toHTTPS(subdomain) : subdomain) + path;
		}
		return AccountsUtil.getPartnerURL(appUrl);
	} 
	
	public static boolean verifyDomainUsingTXTRecord(String domainName, String textRecord) throws IAMException, TextParseException {
		Lookup lk = new Lookup(domainName, Type.TXT);
		Record[] records = lk.run();
		// run() returns null when the lookup fails or finds nothing, which is treated as not
		// verified.
		if (records != null) {
			for (Record record : records) {
				String txtRecordFromResponse=record.rdataToString();
				txtRecordFromResponse=txtRecordFromResponse.replaceAll("\"", "");//TXT record from the DNS server will have extra quotes present in it.Form string without it for comparison
				// The comparison ignores case, after the quotes have been stripped.
				if (textRecord.equalsIgnoreCase(txtRecordFromResponse)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean verifyDomainUsingCNAMERecord(String domainCname, String cnameDestination) throws TextParseException {
		Lookup lk = new Lookup(domainCname, Type.CNAME);
		Record[] records = lk.run();
		if (records != null) {
			for (Record record : records) {
				/*
				 * rdataToString() returns the CNAME target as an absolute name with a trailing ".",
				 * so the destination is compared with a "." appended.
				 */
				if ((cnameDestination + ".").equals(record.rdataToString())) {
					return true;
				}
			}
		}
		return false;
	}
	public static List<OrgDomain> getAllDomains(long zoid) throws IAMException 
	{
		List<OrgDomain> domains=com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		if(domains!=null&&!domains.isEmpty())
		{
			// The exclude filter removes entries from the list the org API returned; an empty or
			// null result is reported as null.
			domains.removeIf((d)->isDomainMatchingWithExcludePattern(d.getDomainName()));//remove domains matching the exclude pattern
			return domains;
		}
		return null;
	}
	
	public static List<OrgDomain> getVerfiedOrgDomains(long zoid) throws IAMException {
		return getVerifiedDomains(getAllDomains(zoid));
	}
	
	public static List<OrgDomain> getVerifiedDomains(List<OrgDomain> allDomains) throws IAMException 
	{
		if(allDomains!=null&&!allDomains.isEmpty())
		{
			List<OrgDomain> verified=new ArrayList<>();
	        List<String> verifiedDomainsString=new ArrayList<>();
			allDomains.stream().filter((d)->d.isVerified()).forEach((d)->{
			verified.add(d);//collect verified Domain
			verifiedDomainsString.add(d.getDomainName());});
			// A domain that is both verified and under a verified parent is added in both passes.
			allDomains.stream().filter((d)-> isParentDomainVerified(d.getDomainName(),verifiedDomainsString)).forEach(verified::add);//collect child Domain when parent Domain is verified
			return verified;
		}
		return null;
	}
	
	public static List<OrgDomain> getUnVerfiedDomains(long zoid) throws IAMException {
		List<OrgDomain> allDomains=getAllDomains(zoid);
		List<OrgDomain> verified=getVerifiedDomains(allDomains);
		// When the org has no domains, null lists are passed on to the two-argument overload.
		return getUnVerfiedDomains(allDomains,verified);
	}
}
