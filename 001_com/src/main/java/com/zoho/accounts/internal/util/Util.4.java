package com.zoho.accounts.internal.util;

import com.adventnet.iam.AuditAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.audit.ProcessAuditQueue;
import com.zoho.resource.util.RESTUtil;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import org.yaml.snakeyaml.Yaml;

public class Util
{
    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());  
    private static  String ipAddress="localhost";
    
    public static final Pattern STARTS_WITH_PATTERN = Pattern.compile("^[\\p{L}\\p{M}\\p{N}](.)*");
    public static final Pattern ENDS_WITH_PATTERN = Pattern.compile("(.)*[\\p{L}\\p{M}\\p{N}]$");
    public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_.]+$");
    public static final Pattern CONTINUE_DOTS_PATTERN = Pattern.compile("(.)*([._][._])+(.)*");
    public static final Pattern ONLY_NUMBERS_PATTERN = Pattern.compile("^[0-9]+$");
    private static Map<String, String> jscssMap=null;
    public static void initAccountsConf(){
        initAccountsRestConf();
    	AuthHeader.initCookieDomain((String) AccountsConfiguration.IAM_COOKIE_NAME.getValue() ,(String) AccountsConfiguration.COOKIE_DOMAIN.getValue());		
        CodecUtil.setBCryptLogRounds(AccountsConfiguration.BCRYPT_LOG_ROUNDS.toIntValue());
        
        String contactsURL = "contacts.server.url";
        AccountsConfiguration.getConfiguration(contactsURL, "http://localhost:8080");
        
        //initialize jsCss map
        initStaticJsCssMap();

        AppConfiguration.clearAllConfiguration();
        
        I18NUtil.initSupportedLanguages();
        DCLUtil.reinitConfigurations();
        if(!AccountsConfiguration.USE_ARM_SERVRE.toBooleanValue()) {
            IAMProxy.serv_auditAPI = (AuditAPI)com.adventnet.zoho.BeanUtil.lookup("auditapi");
        }
        else {
    		IAMProxy.serv_auditAPI = null;
    	}
    }
    
    public static void initAccountsSpaces() {
        RESTProperties rp = RESTProperties.getInstance("Accounts");
        AccountsService.Space[] spaces = AccountsService.Space.values();
        
        for (AccountsService.Space space : spaces) {
            rp.setSwitchSpace(space.getDefaultValue(), space.getValue());
        }
    }
    
    public static String getIpAddress() {
        return ipAddress;
    }

    
    public static void setIpAddress(String aIpAddress) {
        ipAddress = aIpAddress;
    }

	private static boolean installed = false;
    
	public static boolean isInstalled() 
	{
		return installed;
	}

	
	public static void setInstalled(boolean aInstalled) 
	{
		installed = aInstalled;
		ProcessAuditQueue.setStartConsume(aInstalled);
	}

	public static boolean isValidEmailId(String email) {
		return IAMUtil.isValidEmailId(email);
	}

	public static boolean isValidPhoneNumber(String phone) {
		return IAMUtil.isValidPhoneNumber(phone);
	}
	
	public static boolean isValidPhoneNumber(String phone, String countryCode) {
		if(isValid(countryCode)) {
			phone = phone.replaceAll("[^\\d.]", "");
			return PhoneUtil.isValidNumber(phone, countryCode.toUpperCase());
		}
		return false;
	}
	
	public static String getValidCountryCode(HttpServletRequest request, String countryCode) {
		if(!isValid(countryCode)) {
			countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);
		}
		return countryCode;
	}

	public static boolean isValidUserName(String username, boolean checkLength) {
		if(AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue() && isValidPhoneNumber(username)) {
			return true;
		}
		if(checkLength) 
		{
			if(!isValid(username)) {return false;}
			int minLength = AccountsConfiguration.MIN_USERNAME_LENGTH.toIntValue();
			if(minLength == -1)
			{
				minLength = 6;
			}
			if(username.length()<minLength || username.length() > 30) {return false;}
		}

		return USERNAME_VALID_CHARS.matcher(username).matches() && STARTS_WITH_PATTERN.matcher(username).matches() && ENDS_WITH_PATTERN.matcher(username).matches()
		        && !ONLY_NUMBERS_PATTERN.matcher(username).matches() && !CONTINUE_DOTS_PATTERN.matcher(username).matches();
	}

	public static boolean isValidUserName(String username)
	{
		return isValidUserName(username, true);
	}
	
	/**
	 * Returns true if the current request runs in the accounts context. Feeds requests always return false.
	 */
	public static boolean isIAM3Context() {
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null && currentRequest.getRequestURI().contains("/feeds")) {
			return false;
		}
		HttpServletRequest request  = SecurityUtil.getCurrentRequest();
		if(request != null) {
			String currentURI = SecurityUtil.getRequestURI(request);
			if(currentURI.contains("Accounts".toLowerCase())) {
				return true;
			}
		} 
		return false;
	}
	
	public static Properties getResponseAsProperties(String url ,int timeout) {
        Properties props = new Properties();
        InputStream is = null;
        LOGGER.log(Level.FINE, "The url in sendRequest is {0}", url );
        try {
        	URL u = new URL(url);
			URLConnection uc = u.openConnection();								
			uc.setRequestProperty("Connection", "close");
			uc.setConnectTimeout(timeout);
			is = uc.getInputStream();
			props.load(is);
			LOGGER.log(Level.FINE, "Response : {0}" , props);
        } catch (Exception e)
        {
        	LOGGER.log( Level.FINE, null, e );
        }
        finally
        {
        	RESTUtil.safeClose(is);
        }
        LOGGER.log(Level.FINE, "The response received is {0}" ,props);
        return props;
    }
		
	public static String getZSVersion() {
		String version = com.adventnet.iam.internal.Util.getVersion();
		return version+"/accounts";
	}

	public static boolean isMultiAccountDisabled() {
		return AccountsConfiguration.DISABLE_MULTIACCOUNT.toBooleanValue();
	}
	
	public static boolean isSmartTicketCachingEnabled() {
		return (AccountsConfiguration.SMART_TICKET_DELETE.toBooleanValue()) && 
				(
				AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue() ||
				(!AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue() && RESTProperties.getDefaultInstance().isMemcacheEnabled())				
				);
    
	}
	
	public static void reinitSecurityFilterProperties() throws Exception {

        String webapps = AccountsConfiguration.getConfiguration("reinit.webapps", "ROOT");
        LOGGER.log(Level.INFO, "@@@ Reinitialize security filter props for webapps \"{0}\"", webapps);
        SecurityFilterProperties secFilterProps = SecurityFilterProperties.getInstance(webapps);
        if(secFilterProps != null) {
        	long currentTime = System.currentTimeMillis();
        	LOGGER.log(Level.INFO, "@@@ Reinitializing security filter properties for webapps \"{0}\" , LastUpdatedTime - {1}, currentTime - {2}", new Object[]{webapps,secFilterProps.getLastUpdatedTime(),currentTime});
        	secFilterProps.reInit(currentTime);
        	LOGGER.info("@@@ Security filter properties reinited");
        }
    }
	public static String getRedirectUri(HttpServletRequest request)
	{
		String redirectUri = request.getParameter("redirect_uri");
		String serviceName = isValid(request.getParameter("servicename"))?request.getParameter("servicename"):"AaaServer";
		return isValid(redirectUri)?redirectUri:isValid(request.getParameter("serviceurl"))?request.getParameter("serviceurl"):getAppURL(serviceName);
	}
	
	public static boolean isTimeExpired(String zaid,long timeInMillis)
	{
		int expiryDays=MailUtil.getConfirmationPeriod(zaid);
        long expiryTime=expiryDays * 24 * 60 * 60 *1000L; 
        if(System.currentTimeMillis()-timeInMillis <= expiryTime)
        {
        	return false;
        }
        return true;
	}
	
	public static String getJSFiles(String templateName) {
		if(jscssMap != null) {
			return jscssMap.get(templateName+"_jsurls");
		}
		return null;
	}

	public static String getCSSFiles(String templateName) {
		if (jscssMap != null) {
			return jscssMap.get(templateName + "_cssurls");
		}
		return null;
	}
	public static String getJsContents(String templateName) {
		if(jscssMap != null) {
			String jsCondent = jscssMap.get(templateName+"_js");
			if(jsCondent != null) {
				return jsCondent;
			}
		}
		return "";
	}
	public static String getCssContents(String templateName) {
		if(jscssMap != null) {
			String cssCondent = jscssMap.get(templateName+"_css");
			if(cssCondent != null) {
				return cssCondent;
			}
		}
		return "";
	}
	public static void initStaticJsCssMap() {
		boolean isCompressed = AccountsConfiguration.USE_STATIC_COMPRESSEDFILES.toBooleanValue();
		String cssFilePath = Main.getConfPath() + "/Accounts/static/cssjsConfig.yml";
		String cssserver_url = "/accounts";
		String jsserver_url = "/accounts";
		String contextPath = AccountsConfiguration.IAM_CONTEXT_PATH.toStringValue();
		if (isValid(contextPath)) {
			cssserver_url = "/" + contextPath + cssserver_url;
			jsserver_url =	"/" + contextPath + jsserver_url;
		}
		FileInputStream cssFis = null;
		Map<String, String> staticMap = new HashMap<>();
		try {		
			cssFis = new FileInputStream(cssFilePath);
			Yaml yaml = new Yaml();
			Map<String, Object> cssjsConfigFileMap = (Map<String, Object>) yaml.load(cssFis);
			if(cssjsConfigFileMap != null) {
				Map staticFilesMap = (Map) cssjsConfigFileMap.get("templates");
				String temp_cssserver_url = cssserver_url;
				String temp_jsserver_url = jsserver_url;
				for( Object key: staticFilesMap.keySet()) {
					String templateName = (String) key;
					String root_css_js_server_url = (String)((Map)staticFilesMap.get(key)).get("path");
					if(root_css_js_server_url != null) {
						cssserver_url = isValid(contextPath)? "/" + contextPath +  root_css_js_server_url : root_css_js_server_url;
						jsserver_url = isValid(contextPath)? "/" + contextPath + root_css_js_server_url : root_css_js_server_url;
					} else {
						cssserver_url = temp_cssserver_url;
						jsserver_url = temp_jsserver_url;
					}
					Map staicTemplateMap = (Map)staticFilesMap.get(templateName);
					if(staicTemplateMap != null) {
						Map cssTemplateMap = (Map) staicTemplateMap.get("css");
						if(cssTemplateMap != null) {
							StringBuffer cssSb = new StringBuffer();
							StringBuffer cssURLsSB = new StringBuffer();
							List<String> cssfileList;
							if(isCompressed) {
								cssfileList = (List)cssTemplateMap.get("compressed");
							} else {
								cssfileList = (List)cssTemplateMap.get("local");
							}

							for(String fileName : cssfileList) {
								String tpcss_filepath = "/css/";
								if (fileName.contains("tp_pkg")) {
									tpcss_filepath = "/";
								}

								String url =  fileName.matches("^(//|http:|https:).*")?fileName:cssserver_url+"/css/"+fileName;
								url = StaticContentLoader.getStaticFilePath(url, "https");
								String cssUrl = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />".replace("$SRC_URL", url);
								cssSb.append(cssUrl);
								cssURLsSB.append(tpcss_filepath+fileName).append(',');
							}
							if(cssURLsSB.length() > 0) {
								cssURLsSB.deleteCharAt(cssURLsSB.length()-1);
							}
							staticMap.put(templateName+"_css", cssSb.toString());
							staticMap.put(templateName+"_cssurls", cssURLsSB.toString());
						}
						Map jsTemplateMap = (Map) staicTemplateMap.get("js");
						if(jsTemplateMap != null) {
							StringBuffer jsSb = new StringBuffer();
							StringBuffer jsURLsSB = new StringBuffer();
							List<String> jsfileList;
							if(isCompressed) {
								jsfileList = (List)jsTemplateMap.get("compressed");
							} else {
								jsfileList = (List)jsTemplateMap.get("local");
							}

							for(String fileName : jsfileList) {
								String tpjs_filepath = "/js/";
								if (fileName.contains("tp_pkg")) {
									tpjs_filepath = "/";
								}

								String url =  fileName.matches("^(//|http:|https:).*")?fileName:jsserver_url+"/js/"+fileName;
								url = StaticContentLoader.getStaticFilePath(url, "https");
								String jsUrl = "<script type='text/javascript' src='$SRC_URL'></script>".replace("$SRC_URL", url);
								jsSb.append(jsUrl);
								jsURLsSB.append(tpjs_filepath+fileName).append(','); 
							}
							if(jsURLsSB.length() > 0) {
								jsURLsSB.deleteCharAt(jsURLsSB.length()-1);
							}
							staticMap.put(templateName+"_js", jsSb.toString());
							staticMap.put(templateName+"_jsurls", jsURLsSB.toString());
						}
					}
				}
			}
			jscssMap = staticMap;
		} catch ( Exception ex) {
			LOGGER.log(Level.WARNING, "Error while initialising Js Css yaml", ex);
		} finally {
			if ( cssFis != null) {
				try {
					cssFis.close();
				} catch (IOException ex) {
					LOGGER.log(Level.WARNING, null, ex);
				}
			}			
		}		
	}

	public static String generateACPSecret(String zaid, String accountName) throws Exception {
	    if (accountName == null) {
	        accountName = "account";
        }
        // random component keeps the secret unpredictable
        return CodecUtil.sha512Hex(new String[]{zaid, accountName, String.valueOf(System.currentTimeMillis()), String.valueOf(new SecureRandom().nextLong())});
    }
	public static String getServerURL(HttpServletRequest request, boolean withScheme) {
	    return getServerURL(request,withScheme,true);//return with context path
	}
	public static String getServerURL(HttpServletRequest request, boolean withScheme, boolean withContext) {
	    StringBuilder sb = new StringBuilder();
	    if (withScheme) {
	        sb.append(request.getScheme()).append(':');
        }
	    sb.append("//");
	    sb = request.getServerName().contains(":")?sb.append("[").append(request.getServerName()).append("]"):sb.append(request.getServerName());
	    int port = request.getServerPort();
	    if(port != 80 && port != 443)
	    {
	        sb.append(':').append(port);
	    }
	    if (withContext) {
	        sb.append(request.getContextPath());
        }
	    return sb.toString();
	}
	
	public static String computeUserName(String userName,String emailId)
        {
            return computeUserName(userName,emailId, null);
        }
	
	public static String computeUserName(String userName,String emailId, String screenName)
	{
		try 
		{
			int maxTries = 10, tries=0;
			if(!isValid(userName) && (isValid(emailId) || isValid(screenName)) ) {
				userName = null;
				SecureRandom random = new SecureRandom();
				int randomMax = 100, count = 0;
				List<String> userNameList = new ArrayList<String>();
				while(userName == null && tries<maxTries) 
				{
					count += 1;
					String randomNumber = String.valueOf(random.nextInt(randomMax));
                    String newUserName;
                    if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("username.randomid.disable", "true"))) {
                      newUserName = "UN" + System.nanoTime() + "R" + randomNumber + "ID";
                    }
                    else{
                        String firstPart = null;
					if (isValid(screenName))
					{
						firstPart = screenName;
					}
					else
					{
						firstPart = emailId.substring(0, emailId.indexOf('@'));
					}
					newUserName = firstPart + randomNumber;
					newUserName = newUserName.replaceAll("[^A-Za-z0-9]", "");
                    }
					//Bulk username check
					if(count == 5) 
					{
						count = 0;
						if(userNameList.size() > 0) 
						{
							AgentResourceProto.ZAID.ZUID.UserName[] names = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@" ).getQueryString().setCriteria(new com.zoho.resource.Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME,com.zoho.resource.Criteria.Comparator.IN, userNameList)).build().GETS();
							if(names != null) {
								for(AgentResourceProto.ZAID.ZUID.UserName name : names) {
									userNameList.remove(name.getUserName());
								}
							}
							if(userNameList.size() > 0) {
								userName = userNameList.get(0);
							}
						}
					} else if(IAMUtil.isValidUserName(newUserName))
					{
						userNameList.add(newUserName);
					}
					randomMax *= 3;
					tries++;
				}
			}
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.INFO, null, e);
		}
		return userName;
	}
	
	public static boolean isMobileUserAgent(String userAgent) 
	{
	   String useragentList = AccountsConfiguration.getConfiguration("mobile.useragent.list", "blackberry|iphone|ipod|ipad|android|symbian|nokia|motorola|samsung|blazer|htc|sony|windows phone");
	   userAgent = userAgent.toLowerCase();
	   String[] devices = useragentList.split("\\|");
	   for(String device : devices) 
	   {
	       if(userAgent.contains(device)) 
	       {
	           return true;
           }
        }
	   return false;
	}

	/**
	 * To check whether user is marked as spam for the service
	 * @param serviceName name of the service to check
	 * @param zaid zaid of the user to be checked
	 * @param zuid zuid of the user to be checked
	 * @return true if spam for the service else false
	 */
	public static boolean isUserSpamForService(String serviceName, String zaid, String zuid) {
		if(isValid(serviceName) && isValid(zaid) && isValid(zuid)) {
			AccountsProto.Account.User.UserSystemProperties userSystemProperties = null;
			try {
				userSystemProperties = Accounts.getUserSystemPropertiesURI(zaid, zuid).GET();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while getting user old SPAM status", e);
			}
			if(userSystemProperties != null && isValid(userSystemProperties.getSpamCheckStatus())) {
				IAMSpamStatus spamStatus = new IAMSpamStatus(userSystemProperties.getSpamCheckStatus(), true);
				if(spamStatus != null) {
					List<String> blockedServices = spamStatus.getBlockedServicesAsList();
					if(blockedServices != null && blockedServices.contains(serviceName.toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * To check whether the email id belongs to a domain in the IAM blocked domain list
	 * @param email email Id of the user
	 * @return true if the email domain is blocked else false
	 */
	public static boolean isBlockedEmailDomain(String email) {
		return IAMUtil.isEmailHavingBlockedEmailDomain(email);
	}

	private static final Pattern SAFE_STRING_PATTERN = Pattern.compile("[0-9a-zA-Z_\\-\\.\\$@\\?\\,\\:\\'\\/\\!\\P{InBasicLatin}\\s]+");
	public static boolean isSafeString(String value) {
		try {
			return SAFE_STRING_PATTERN.matcher(value).matches();
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Safe string check",e);
		}
		return false;
	}
        
        private static final String TIMEZONE_FORMAT = "(GMT %s%d:%02d) %s (%s)";
}
