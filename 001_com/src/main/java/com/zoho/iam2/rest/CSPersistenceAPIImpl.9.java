package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.DBUtil;
import com.zoho.resource.ResourceException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSPersistenceAPIImpl {
    private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

    private static Map<String, String> serviceNameVsAliasNameCache = null;

	public static OrgUPAuthToken getOrgUPAuthToken(String authToken) throws IAMException {
        if (authToken != null) {
            // Unlike the overload below, both id segments are filled with a fixed placeholder, so
            // only the token identifies the record.
            AgentResourceProto.ZAID.ZUID.OrgUPAuthToken o = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",authToken));
            return ProtoToZliteUtil.toOrgUPAuthToken(o);
        }
        return null;
    }

    public static OrgUPAuthToken getOrgUPAuthToken(long ZOID, long zuid, String authToken) throws IAMException {
        if (authToken != null) {
           String zoidStr = String.valueOf(ZOID);
           String zuidStr = String.valueOf(zuid);
           AgentResourceProto.ZAID.ZUID.OrgUPAuthToken o = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI(zoidStr,zuidStr,authToken));
           return ProtoToZliteUtil.toOrgUPAuthToken(o);
        }
        return null;
    }
    
    public static long getUserIPID(User user) throws IAMException{
        if (user != null) {
            AccountsProto.Account.User.UserAuthorizedIp uaip = RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(),user.getZUID()));
            // -1 means no authorized IP record. It is also returned for a null user.
            return uaip == null ? -1 : uaip.getIpid();
        }
        return -1L;
    }
    
    public static void deleteUserPrecloseNotification(long zuid){
    	
    	// Notification is off unless this configuration is exactly "true".
    	if("true".equals(AccountsConfiguration.getConfiguration("iam.deleteuser.notify.service", "false"))){
    	
    		String ticket=IAMUtil.getCurrentTicket();
    		Collection<Service>  serviceList= getUserServices(zuid);
    		// The parameters begin with "&" because they are appended after the query string
    		// already in the service url.
    		String invokeURL = "&userdb=DELETE&closedusernotify=true&ZUID="+zuid+"&ticket="+ticket;
    		String iamservice=Util.getIAMServiceName();

            if (serviceList == null) {
                LOGGER.log(Level.WARNING, "@@@IAM_INFO_REMOTE_SERVICE_NOTIFICATION Skipped - No used services found for the user ZUID {0}", zuid);
            } else {
                for (Service service : serviceList) {
                    // The IAM service itself is skipped, and so is any service whose
                    // notify.email.change is not "true". That setting defaults to true.
                    if((service != null) && !iamservice.equals(service.getServiceName()) && "true".equals(AppConfiguration.getInstance(service.getServiceName()).getValue("notify.email.change","true"))){
                		try{
        		            String url = service.getWebUrl() +  "/internal/iamcontrolurl?iamcontrol=true";
        		            
        		            url+=invokeURL;

                            String iscSignature = SecurityUtil.sign("iam");
                            Map<String, String> headers = new HashMap<>();
                            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                            // The signature always travels in the header. It is added to the query
                            // string only when enabled.
                            if(Util.isParamIscSignatureEnabled()){
                                url += "&iscsignature=" + iscSignature;
                            }

                            Properties props = Util.getResponseAsProperties(url, 30000, headers);
                            // The full url carries the ticket and signature, so only the service url is logged
                            if(Boolean.parseBoolean(props.getProperty("RESULT"))){
                                LOGGER.log(Level.FINE, "Remote Service notification successful : {0}",service.getWebUrl());
                            }
                            else{
                                LOGGER.log(Level.WARNING,"Remote Service notification failed : {0}", service.getWebUrl());
                            }
                			 
                		} catch(Exception e){
                		    // A failure for one service is logged, and the remaining services are
                		    // still notified.
                		    LOGGER.log(Level.WARNING, null, e);
                		    
                		}
    	            }
                }
            }
    	}

    }
    
    private static String getEmailHostedKeyForThreadLocalCache(String email){
    	// The email is used verbatim, with no case normalization.
    	return (String)"thread_local_hosted_"+email;
    }

    @Deprecated
    public static JSONArray getAllBDTDomains(final String iamTicket) {
        try {
            if(iamTicket == null) {
                return null;
            }
            JSONArray jsonArr = new JSONArray();
            final String domainStr = (String) MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getIAMTicketBDTDomainsKey(iamTicket));
            if (domainStr == null || MemCacheUtil.isNullValue(domainStr)) {
                return null;
            }
            // Empty entries are skipped, so "a.com,,b.com" yields two domains. Each domain is
            // followed by the trimmed entries of its "<domain>_sstl7" configuration. The domain
            // itself is not trimmed.
            final String[] domains = domainStr.split(",");
            for (final String domain : domains) {
                if (!"".equals((Object)domain)) {
                    JSONObject json = new JSONObject();
                    json.put("DOMAIN", domain).put("DOMAIN_SCHEME", true);
                    jsonArr.put(json);
                    final String sstL7Domains = AccountsConfiguration.getConfiguration(domain + "_sstl7", null);
                    if (Util.isValid(sstL7Domains)) {
                        for (final String sstL7Domain : sstL7Domains.split(",")) {
                            json = new JSONObject();
                            json.put("DOMAIN", sstL7Domain.trim()).put("DOMAIN_SCHEME", true);
                            jsonArr.put(json);
                        }
                    }
                }
            }
            // null, not an empty array, signals that there are no domains. The same goes for a
            // missing ticket, a missing cache entry or any error.
            return (jsonArr.length() > 0) ? jsonArr : null;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return null;
        }
    }

    @Deprecated
    public static void removeBDTDomainFromCache(final String iamTicket) {
        try {
            if (iamTicket != null) {
                MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getIAMTicketBDTDomainsKey(iamTicket));
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    public static boolean isPasswordPolicyMatches(final String zuid, final String password) throws IAMException{
        // Only the first policy of the ordered list is applied. An empty list falls back to the
        // no-policy rules.
        ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(RestProtoUtil.getZAIDFromZUID(zuid), zuid);
        AccountsProto.Account.AuthDomain.PasswordPolicy pp = null;
        if(pps!=null && pps.size()>0){
            pp = pps.get(0);
        }
        return CSPersistenceAPIImpl.isPasswordPolicyMatches(pp,password);
    }

    public static boolean isPasswordPolicyMatches(long ZOID, final String password) throws IAMException{
    	// The org must exist before the default auth domain's policy is fetched. A missing org
    	// raises O101.
    	Org org = Util.ORGAPI.getOrg(ZOID);
	    if (org == null) {
	    	throw new IAMException(IAMException.IAMErrorCode.O101);
	    }
    	AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = RestProtoUtil.GET(Accounts.getPasswordPolicyURI(ZOID,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
    	return CSPersistenceAPIImpl.isPasswordPolicyMatches(passwordPolicy, password);
    }
    
    /**
     * Checks run in a fixed order: minimum length, maximum length, special, numeric, mixed case.
     * Only the first failure is reported.
     */
    public static boolean isPasswordPolicyMatches(AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy, String password) throws IAMException{
        try {
			
			if (!Util.isValid(password)) {
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			// Without a policy, any non-empty password passes unless default length validation is
			// switched on in configuration.
			if (passwordPolicy == null) {
				if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
					int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
					  int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
					  if(password.length()<userPasswordMinLen){
						  throw new IAMException(IAMException.IAMErrorCode.PP101,"Password length should not be less than " + userPasswordMinLen + " character");
					  }
					  else if(password.length()>userPasswordMaxLen){
						  throw new IAMException(IAMException.IAMErrorCode.PP106,"Password length should not be greater than " + userPasswordMaxLen + " character");
					  }
				}
				return true;

			}

			if(passwordPolicy.getMinLen()>password.length()) {
				throw new IAMException(IAMException.IAMErrorCode.PP101);
			}

			if(passwordPolicy.getMaxLen()<password.length()) {
				throw new IAMException(IAMException.IAMErrorCode.PP106);
			}

			if(passwordPolicy.getMinSpecialChars() > 0) {
				// \p{Alnum} covers only ASCII letters and digits. Spaces, punctuation and
				// non-ASCII letters all count as special, so "Ab1!é" has 2.
				int numberOfSpecialChars = password.replaceAll("\\p{Alnum}","").length();
				if(numberOfSpecialChars < passwordPolicy.getMinSpecialChars()) {
					throw new IAMException(IAMException.IAMErrorCode.PP107);
				}
			}

			if(passwordPolicy.getMinNumericChars() > 0) {
				// Only ASCII digits count. "a1b22" has 3.
				int numberOfNumericChars = password.replaceAll("[^0-9]", "").length();
				if(numberOfNumericChars < passwordPolicy.getMinNumericChars()) {
					throw new IAMException(IAMException.IAMErrorCode.PP108);
				}
			}

			// The check is enabled only by the value 1, and only ASCII letters count toward upper
			// or lower case.
			if(passwordPolicy.getMixedCase() == 1) {
				String upperCaseLetters = password.replaceAll("[^A-Z]", "");
				String lowerCaseLetters = password.replaceAll("[^a-z]", "");
				boolean containsMixedCase = upperCaseLetters.length() > 0 && lowerCaseLetters.length() > 0;
				if(!containsMixedCase) {
					throw new IAMException(IAMException.IAMErrorCode.PP109);
				}
			}
			return true;
		}
		catch (IAMException e) {
			// Any failure, including an empty password, stores the policy on the current request
			// before rethrowing. The stored policy may be null.
			IAMUtil.getCurrentRequest().setAttribute("PASSWORD_POLICY_ERROR_MESSSAGE", passwordPolicy);
			throw e;
		}
    }

    
    /**
     * 1,800,000 ms is 30 minutes.
     */
    private static int authISCUsageAuditIntervalTimeInMS = 1800000;
    public static void updateISCUserTicketUsageTime(String iscTicket, String serviceName, String iscScope, boolean internal, String accessedIP, long accessedTime, String userAgent) {
        if ("true".equals(AccountsConfiguration.getConfiguration("disable.iscusage.timeupdate", "false"))) {
            return;
        }
        // The default is "wmsacs". A null serviceName never matches, so it is audited.
        if (AccountsConfiguration.getConfiguration("disable.audit.authtoken", "wmsacs").equalsIgnoreCase(serviceName)) { // No i18N
        	return;
        }
        boolean isFineLevelLoggerEnabled = LOGGER.isLoggable(Level.FINE);
        // Only the last characters of the ticket are written to the log
        String maskedIscTicket = (iscTicket != null && iscTicket.length() > 5) ? "***" + iscTicket.substring(iscTicket.length() - 5) : "***";
        try {
        	String sqlQuery = CSUtil.getStatement("iscticket.usagetime.insert.update");
        	if(Util.isValid(sqlQuery)) {
        		long tokenPreviuosAccessedTime = -1;
          		String tokenPreviuosAccessedTimeStr = null;
          		// When the cache is enabled, a missing cache entry counts as a first access and
          		// the database is not consulted. The database is read only when the cache is
          		// disabled.
          		if (BeanProxy.isCacheEnabled()) {
          			tokenPreviuosAccessedTimeStr = (String) MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket));
              		if (tokenPreviuosAccessedTimeStr!= null) {
              			tokenPreviuosAccessedTime = MemCacheUtil.isNullValue(tokenPreviuosAccessedTimeStr) ? -1 : Util.getLong(tokenPreviuosAccessedTimeStr);
              			if (isFineLevelLoggerEnabled) {
              				LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is present in memcache. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
                  					new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
              			}
              			
              		}
              		else {
              			if (isFineLevelLoggerEnabled) {
              				LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is not present in memcache. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
                      				new Object[] {maskedIscTicket, serviceName, iscScope, internal});
              			}
              			
              		}
          		}
          		else {
          			AccountsInternalProto.ISCUserTicketUsage iscTktUsage = AccountsInternal.getISCUserTicketUsageURI(iscTicket).GET();
          			if (iscTktUsage != null) {
          				// A stored time of zero or less is treated the same as no record.
          				tokenPreviuosAccessedTime = iscTktUsage.getTokenAccessedTime() > 0 ? iscTktUsage.getTokenAccessedTime() : -1;
          				if (isFineLevelLoggerEnabled) {
          					LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is present in DB. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
                  					new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
              			}
          			}
          			else {
          				if (isFineLevelLoggerEnabled) {
          					LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is not present in DB. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
                      				new Object[] { maskedIscTicket, serviceName, iscScope, internal});
          				}
          			}
          		}
          		
          		// Updates are throttled per ticket. With the previous access at 1,000,000 and the
          		// current one at 2,500,000, the gap is 1,500,000, which is under 1,800,000, so
          		// nothing is written. With no known previous time (-1), any current epoch time
          		// passes.
          		if ((accessedTime - tokenPreviuosAccessedTime) < authISCUsageAuditIntervalTimeInMS) {
          			if (isFineLevelLoggerEnabled) {
          				LOGGER.log(Level.FINE, "ISCTicketUsage: Not updated. Trying to update last accessed time before the time interval. "
              					+ "ISCTicket is {0}, previousAccessedTime is {1}, currentAccessingTime is {2}",
              					new Object[] { maskedIscTicket, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
          			}
          			return;
          		}
          		int scopeID = ProtoUtil.getScopeID(iscScope,serviceName,internal,-1);

          		AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",iscTicket));
          		// A ticket that is not found is still recorded, with -1 as its creation time.
          		long iscTicketCreatedTime = (iscObj != null)?iscObj.getCreatedTime():-1;

          		// The argument order must match the placeholders of the configured statement.
          		DBUtil.getDataSourceBean(AccountsService.Space.IAMSUB.getDefaultValue()).executeUpdate(sqlQuery, new Object[]{iscTicket,scopeID,iscTicketCreatedTime,accessedTime,accessedIP,userAgent});

          		if (isFineLevelLoggerEnabled) {
          			LOGGER.log(Level.FINE, "ISCTicketUsage: UPDATED. iscTicket is {0}, serviceName is {1}, iscScope is {2}, "
              				+ "isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
              				new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
          		}
          		
  				// The cache is refreshed only after the database write succeeds. The usage-info
  				// entry is cleared so it is rebuilt from the new row.
  				if (BeanProxy.isCacheEnabled()) {
          			MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket), String.valueOf(accessedTime));
					MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
          		}
        	}
        	else {
        		LOGGER.log(Level.WARNING, "ISCTicketUsage: Could not find SQL query to update iscTicket usage time");
        	}
        }
        catch (final Exception e) {
        	String iscTicketToPrintInLog = Util.isValid(iscTicket) ? "***" + iscTicket.substring(iscTicket.length() - 5) : null;
        	LOGGER.log(Level.WARNING, "Exception occurred while updating ISCTicketUsage stats. iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
        			new Object[] { iscTicketToPrintInLog, serviceName, iscScope, internal});
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    public static boolean isServiceSupportedInCentralOrg(long zoid,long zuid,int type){
    	// This overload accepts every combination.
    	return true;
    }
    
    /**
     * If the centralized org account is of type CRM Plus, only the services
     * of the CRM Plus bundle are supported.
     */
    public static boolean isServiceSupportedInCentralOrg(long zoid,long zuid,String serviceName){
    	try {
			AccountsProto.Account.AccountConfiguration config = Accounts.getAccountConfigurationURI(zoid,"zo.account.type").GET();
			// Only a CRM_PLUS account type, compared ignoring case, restricts services. A missing
			// config or a lookup failure allows the service.
			if( config != null && config.getConfigValue().equalsIgnoreCase("CRM_PLUS") ) {
				return AccountsConfiguration.BUNDLE_CRMPLUS_SERVICES.checkCommaSpearatedList(serviceName.toLowerCase(),false);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, e.getMessage() +" ===> ZUID: "+ zuid +", serviceName : "+serviceName, e);
		}
    	return true;
    }
    
    /**
     * Check whether the ZUID has Admin or SuperAdmin role in the given service.
     * @param type - Account type 
     * @param zaaid - Account id
     * @param appName - Service name
     * @param zuid - Zoho User id
     * @return boolean
     * @throws IAMException 
     */
    public static boolean isServiceAdmin(final int type,final long zaaid,final String appName,final long zuid) throws IAMException{
    	AccountMember member = Util.appAccountVOAPI.getMember(type, zaaid, zuid);
    	// Holding either the SuperAdmin or the Admin role of the app is enough. A missing member
    	// or a null role list gives false.
    	if(member != null && member.getZarids()!=null){
    		String saZarid = ProtoUtil.getZarid(appName,"SuperAdmin",false);
    		String adminZarid = ProtoUtil.getZarid(appName,"Admin",false);
    		for(Object zarid : member.getZarids()){
    			if(zarid.equals(saZarid) || zarid.equals(adminZarid)){
    				return true;
    			}
    		}
    	}	
    	return false;
    }
    
    
    public static String getServiceNameForAliasName(String aliasName) throws IAMException{
    	if(!Util.isValid(aliasName)){
    		return null;
    	}
    	// This unsynchronized check lets later calls skip the lock. The method repeats the check
    	// under the lock, so only one caller builds the map.
    	if(serviceNameVsAliasNameCache == null){
    		initServiceNameForAliasName();
    	}
    	return serviceNameVsAliasNameCache != null ? serviceNameVsAliasNameCache.get(aliasName.toLowerCase()):null;
    }
    
    private static synchronized void initServiceNameForAliasName() throws IAMException{
    	if(serviceNameVsAliasNameCache == null){
    		AppResourceProto.App[] apps = RestProtoUtil.getAllMessages(AppResource.getAppURI());
	    	if(apps==null){
	    		// The cache is left null when the app list cannot be fetched, so the next lookup
	    		// tries again.
	    		return;
	    	}
	    	serviceNameVsAliasNameCache = new HashMap<String,String>();
	    	for(AppResourceProto.App app:apps){
	    		if(app!=null && Util.isValid(app.getAliasName())){
	    			// Keys are lower-cased here and on lookup, so aliases match regardless of
	    			// case. When two apps share an alias, the later one wins.
	    			serviceNameVsAliasNameCache.put(app.getAliasName().toLowerCase(), app.getAppName());
	    		}
	    	}
    	}
    }

	public static String generateTempToken(final HttpServletRequest request, final User user, final String details, final boolean isTmpTicket, final long validity, final String tokenType) throws IAMException {
        // A null user is replaced by the literal ids "system" and "system_zuid".
        return generateTempToken(request, user == null ? "system" : user.getZaid(), user == null ? "system_zuid" : user.getZuid(), details, isTmpTicket, validity, tokenType);
    }
    
    public static String generateDomainSpecificTempToken(final HttpServletRequest request, final User user, final String details, final boolean isTmpTicket, final long validity, final String tokenType , final String serviceurl) throws IAMException {
        // request is dereferenced even for a null user, so it must not be null.
        return generateDomainSpecificTempToken(user == null ? "system" : RestProtoUtil.getZAID(user), user == null ? "system_zuid" : user.getZuid(), details, isTmpTicket, validity, tokenType , request.getHeader("User-Agent") , request.getRemoteAddr() , serviceurl );
    }

    public static String generateTempToken(final HttpServletRequest request, final String zaid, final String zuid, final String details, final boolean isTmpTicket, final long validity, final String tokenType) throws IAMException {
        // The final argument is always null from this overload.
        return generateTempToken(zaid, zuid, details, isTmpTicket, validity, tokenType, request.getHeader("User-Agent"), request.getRemoteAddr(),null);
    }
}
