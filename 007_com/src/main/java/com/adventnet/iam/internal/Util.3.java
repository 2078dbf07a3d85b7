package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.csvreader.CsvReader;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers shared across sign-in and admin pages. SERVICEAPI and USERAPI must be assigned
 * before isAccountEnabled is called, because it dereferences them without a null check.
 */
public class Util {
    
    private static String[] supportedAuthScopes=null;

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    public static ServiceInternalAPI SERVICEAPI = null;
    public static UserInternalAPI USERAPI = null;

    private static Pattern blockedUsersPattern=null;

    public static String getStringFromUploadedFile(HttpServletRequest request) {
        String fileStr = null;
        try {
            // Only the first uploaded item is read. A missing or empty list, or any exception,
            // yields null.
            ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");  
            if (filesList != null && filesList.size() > 0) {
				UploadedFileItem uploadedFileItem = filesList.get(0);
				fileStr=SecurityUtil.getFileAsString(uploadedFileItem.getUploadedFile());
            }
        }
        catch(Exception fue){
          logger.log(Level.WARNING, null, fue); 
        }
        return fileStr;
    }
    /**
     * Returns a stream on the first item whose file exists. The caller must close it.
     */
    public static InputStream getUploadedFile(HttpServletRequest request){
        InputStream is = null;
        try{
            if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					Iterator iterator = filesList.iterator();
					while (iterator.hasNext()) {
						UploadedFileItem uploadedFileItem = (UploadedFileItem) iterator.next();
						File f =uploadedFileItem.getUploadedFile(); 
						if(f!=null && f.exists()){
							is = new FileInputStream(f);
							break;
						}
					}
				}
			}
        }
        catch(Exception e){
            logger.log(Level.WARNING, null, e);
        }
        return is;
    }
    /**
     * The field name must match exactly. Returns a stream the caller must close, or null.
     */
    public static InputStream getUploadedFile(HttpServletRequest request,String fileName){
        InputStream is = null;
        try{
			if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					for(UploadedFileItem uploadedFileItem:filesList){
						if(uploadedFileItem.getFieldName().equals(fileName)){
							File f =uploadedFileItem.getUploadedFile();  
							if(f!=null && f.exists()){
							    is = new FileInputStream(f);
							    return is ;
							}
						} 
					}
				}
			}
        }
        catch(Exception e){
            logger.log(Level.WARNING, null, e);
        }
        return is;
    }
	
	/**
	 * Only the first uploaded file that exists is used. An .xml file has its X509Certificate text
	 * wrapped in PEM markers; any other file is returned verbatim. Any failure returns null rather
	 * than partial content.
	 */
	public static String getSAMLPublicKeyFromUploadedFile(HttpServletRequest request) {
		String publickey = null;
		InputStream is = null;
        BufferedReader reader = null;
		try {
			if(null!=request.getAttribute("MULTIPART_FORM_REQUEST")){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					Iterator iterator = filesList.iterator();
					while (iterator.hasNext()) {
						UploadedFileItem uploadedFileItem = (UploadedFileItem) iterator.next();
						File f =uploadedFileItem.getUploadedFile(); 
						if(f!=null && f.exists()){
							String fileName = f.getName();
							if (fileName != null && fileName.endsWith(".xml")) {
								Properties dbfFeatures = new Properties();
								// External entities are turned off so that parsing the uploaded
								// XML does not pull in outside content. Namespace awareness stays
								// on because getElementsByTagNameNS finds nothing without it.
								dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
								dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
								dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
								DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
								is = new FileInputStream(f);
								Document document = docBuilder.parse(is);
								NodeList nl = document != null ? document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate") : null;
								if (nl != null && !"".equals(nl)) {
									Node node = nl.item(0);
									if (node != null && node.getTextContent() != null && !node.getTextContent().isEmpty()) {
										publickey = "-----BEGIN CERTIFICATE-----\n"+node.getTextContent()+"\n-----END CERTIFICATE-----";
									}
								}
							} else {
								StringBuffer fileData = new StringBuffer(1000);
								char[] buf = new char[1024];
								int numRead = 0;
								reader = new BufferedReader(new FileReader(f));
								while ((numRead = reader.read(buf)) != -1) {
									String readData = String.valueOf(buf, 0, numRead);
									fileData.append(readData);
									buf = new char[1024];
								}
								publickey = fileData.toString();
							}
							break;
						}
					}
				}
			}
		} catch(Exception e){
            logger.log(Level.WARNING, "Exception while parsing the SAML public key file", e);
			return null;
        } finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "@@@Util:Exception occured while closing file", e);
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "@@@Util:Exception occured while closing file", e);
			}
		}
		return publickey;
	}

    /**
     * Escapes the five HTML-significant characters so that header text can sit in both an
     * attribute value and element text. For example, a<b becomes a&lt;b. Null becomes an empty
     * string.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds one option element per CSV header. For headers name,email this gives two options.
     * Returns a message string when there is no header row, and "" if parsing throws.
     */
    public static String getCSVHeaders(String fileStr){
        String result="";
        try{
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    String encodedHeader=escapeHtml(header);
                    result+="<option value=\""+encodedHeader+"\">"+encodedHeader+"</option>";
                }
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    public static String getCSVHeaders(HttpServletRequest request){
        String result="";
        try{
            // If nothing was uploaded this is null. The StringReader then throws, and the method
            // returns "".
            String fileStr=getStringFromUploadedFile(request);
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    String encodedHeader=escapeHtml(header);
                    result+="<option value=\""+encodedHeader+"\">"+encodedHeader+"</option>";
                }
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    /**
     * Joins the headers with commas and ends the line with a newline, so headers a,b give "a,b\n".
     * The substring drops the trailing comma.
     */
    public static String getCSVHeadersWithNoTags(String fileStr){
        String result="";
        try{
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    result+=header+",";
                }
                result=result.substring(0,result.length()-1)+"\n";
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    public static boolean isZohoDomain(String domain){
         try{
            // The pattern is compiled on every call and must match the whole domain. A null domain
            // throws inside the try and gives false.
            Pattern zohoDomainPattern=Pattern.compile(AccountsConfiguration.getConfiguration("zoho.domain.pattern",".*\\.zoho.com"));
            return zohoDomainPattern.matcher(domain).matches();
         }
         catch(Exception e){
            logger.log(Level.WARNING, null, e);
         }
         return false;
    }
    public static Set<String> getPublicDomainList(){
		// Entries are split on commas and not trimmed, so a space after a comma stays part of the
		// next entry. Returns null when the setting is blank.
		String publicDomains= AccountsConfiguration.getConfiguration("common.email.domains","gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
		if(IAMUtil.isValid(publicDomains)){
			return new HashSet<String>(Arrays.asList(publicDomains.split(",")));
		}
		return null;
	}
    
	public static String getPartnerName(){ 
    	// The app resource value wins over configuration. Either way the name is lowercased, so
    	// the isXxx checks below compare against lowercase names.
    	String partnerName = AccountsSetup.getInstance().appResourcesSetProperty("partner.name");
    	return IAMUtil.isValid(partnerName) ? partnerName.toLowerCase() : AccountsConfiguration.getConfiguration("partner.name", "zoho").toLowerCase();
    }
 	
    public static boolean isZoho(){
        return "zoho".equalsIgnoreCase(getPartnerName());
    }
	
	public static String getCustomCssUrl(String zaid){
		return null;
	}
	
	/**
	 * Stays false until a caller sets it at startup.
	 */
	private static boolean isOnPremiseBuild = false;
	public static void setIsOnPremiseBuild(boolean value){
		isOnPremiseBuild = value;
	}
	public static boolean isOnPremise(){
		logger.log(Level.FINE, "@@@ Returing Onprem status ::: {0}", isOnPremiseBuild);
		return isOnPremiseBuild;
	}

	public static boolean isArattai(){
        return "arattai".equalsIgnoreCase(getPartnerName());
    }

	public static boolean isCharm(){
        return "charm".equalsIgnoreCase(getPartnerName());
    }

	public static boolean isZohoCN(){
        return "baihui".equalsIgnoreCase(getPartnerName());
	}
	
	/**
	 * A null list means no restriction and allows every address. An empty list allows none.
	 */
	public static boolean isIPInRange(List<IPRange> ipRanges, String ipAddress) throws IAMException {
		if (ipRanges == null) {
			return true;
		}
		for (IPRange ipRange : ipRanges) {
			if (ipRange.isWithinRange(ipAddress)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the requested scope ID if the ticket holds it, or the parent ID if the ticket holds
	 * the parent. The first match in ticket order wins. Returns -1 when the requested scope is
	 * unknown or the ticket has no scopes. Throws ISCSCOPE_MISMATCH only when the ticket has
	 * scopes but none of them match.
	 */
	public static int getAllowedScopeIDForISCTicket(String iscTicket, int serviceID, String requestedISCScopeName, boolean internal) throws IAMException{
			int scopeID=-1;
			ISCScope requestedISCScope=CSPersistenceAPIImpl.getISCScope(serviceID, requestedISCScopeName, internal);
			List<ISCScope> iscTicketScopes= requestedISCScope!=null ? CSPersistenceAPIImpl.getISCTicketScopes(iscTicket): null;
			if(iscTicketScopes!=null && !iscTicketScopes.isEmpty()){
					int requestedScopeID = requestedISCScope.scopeID;
					int requestedScopeParentID = requestedISCScope.parentScopeID;
					for(ISCScope ticketScope: iscTicketScopes){
							int ticketScopeID = ticketScope.scopeID;
							if(ticketScopeID==requestedScopeID){
								scopeID = requestedScopeID;
								break;
							}
							else if(ticketScopeID== requestedScopeParentID){
								scopeID= requestedScopeParentID;
								break;
							}
					}
					if(scopeID==-1){
						throw new IAMSecurityException("ISCSCOPE_MISMATCH");
					}
				return scopeID;
			}
			return scopeID;
	}
	public static long getISCTicketsThreshold(){
			return IAMUtil.getLong(AccountsConfiguration.getConfiguration("isctickets.threshold","10")); 
	}

	public static long getIAMTicketsThresholdForWebLogin(){
		return AccountsConfiguration.WEBLOGIN_MAX_THRESHOLD.toLongValue();
	}
	public static long getIAMTicketsThresholdForMonitorAccountWebLogin(){
		return AccountsConfiguration.WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD.toLongValue();
	}

	/**
	 * Monitored accounts get their own cap and ignore the domain policy. Other accounts take the
	 * lower of the web-login cap and the policy, so a policy can only tighten the limit. For
	 * example, a cap of 20 and a policy of 5 gives 5.
	 */
	public static long getUserWebSessionThreshold(String zuid) {
		long webThresh = -1;
		if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid)) {
			webThresh = getIAMTicketsThresholdForMonitorAccountWebLogin();
		} else {
			webThresh = getIAMTicketsThresholdForWebLogin();
            String polThresh = getHighPriorityAuthPolicy(zuid, AccountsConstants.AuthDomainPolicy.MAX_SESSION_ALLOWED);
            if(IAMUtil.isValid(polThresh)) {
				webThresh = Math.min(webThresh, IAMUtil.getLong(polThresh));
			}
		}
		return webThresh;
	}

	/**
	 * The IDP is looked up in this order: the thread-local temp token data, then the request
	 * attribute, then the sign-in mode. A mode such as "a-3" yields primary mode 3, and that
	 * result is returned directly without going through valueOfDomain.
	 */
	public static AccountsConstants.IdentityProvider getIDP(HttpServletRequest request){
		String idpname = null;
		JSONObject fsJson = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		if(fsJson != null){
			idpname = fsJson.optString("zoho.idp");
		}
		if(!isValid(idpname)) {
			idpname = (String)request.getAttribute("zoho.idp");
			if(!isValid(idpname)) {
				SignInParams sp = SigninUtil.getSigninParamsFromTempToken();
				if(sp != null) {
					String mos = sp.getModeOfSigninV1();
					if(IAMUtil.isValid(mos)) {
						String[] mosArray = mos.split("-");
						if(mosArray.length > 1) {
							AccountsConstants.SignInPrimaryModes sininMode = AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getSafeInt(mosArray[1]));
							return sininMode != null ? sininMode.getIDP() : null;
						}
					}
				}
			}
		}
		if(isValid(idpname)){
			return AccountsConstants.IdentityProvider.valueOfDomain(idpname); 
		}
		return null;
	}
	
	public static String getErrorQS(){
		String lang = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getLanguage() : null;
		String param = "ln=" + getSupportedLanguageCode(lang); 
		return param;
	}
	
	/**
	 * The current time in milliseconds goes into encrypt along with the ZID, so the output depends
	 * on when it is called. Returns null on failure.
	 */
	public static String generateUniqueToken(long ZID){
		try{

		long time = System.currentTimeMillis();
		String secretValue = IAMUtil.encrypt(""+ZID, ""+time);

        return secretValue;
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        return null;
	}
	
	public static boolean isEnabledPartnerAccountStatic(VO partnerAccountConfiguration) {
  	  return (partnerAccountConfiguration != null && "true".equalsIgnoreCase(partnerAccountConfiguration.getProperty("enable.partnerdomain.iamstatic")));
  }
	/**
	 * Returns false only when the service exists, the user has an account in it, and that account
	 * is disabled. An unknown service or a missing account counts as enabled.
	 */
	public static boolean isAccountEnabled(long ZUID,String serviceName) throws IAMException {

		if (serviceName != null) {
			Service service = SERVICEAPI.getService(serviceName);
			if (service != null) {
				UserAccount ua = USERAPI.getAccount(ZUID, service.getServiceId());
				if (ua != null) {
					if (!ua.isEnabled()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static final char[] hexChars = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. The masks undo sign
	 * extension, so byte -81 (0xAF) gives high 10 and low 15, which is "AF".
	 */
	public static String toHexString (byte[] bytes)
	{
		StringBuilder buf= new StringBuilder();

		int len=bytes.length;
		int high=0;
		int low=0;
		for (int i=0; i<len; i++)
		{
			high=((bytes[i] & 0xf0)>>4);
			low=(bytes[i] & 0x0f);

			buf.append(hexChars[high]);
			buf.append(hexChars[low]);
		}
		return buf.toString();
	}

	public static boolean isUserNameBlocked(String usernameORemail){
		// Compiled once on first use, so later config changes are ignored. Input is lowercased
		// before a whole-string match, so the pattern must be written in lowercase. Null input
		// throws.
		if(blockedUsersPattern == null){
			String blockedUserName=AccountsConfiguration.getConfiguration("blocked.user.pattern","");
			blockedUsersPattern = Pattern.compile(blockedUserName);
		}
		return blockedUsersPattern.matcher(usernameORemail.toLowerCase()).matches();
	}

	public static String getDefaultDateFormat(){
		return AccountsConfiguration.getConfiguration("default.dateformat","MMM d, yyyy HH:mm ('GMT' XXX)");
	}
	public static String getDefaultSMSDateFormat(){
		return AccountsConfiguration.getConfiguration("default.sms.dateformat","MMM d, HH:mm");
	}
	public static String getDefaultLanguage(){
        return AccountsConfiguration.getConfiguration("default.language","en");
	}
	public static String getDefaultCountry(){
		return AccountsConfiguration.getConfiguration("default.country",null);
	}
	public static String getDefaultTimeZoneID(){
		// A configured value wins. Otherwise the JVM zone ID is passed through
		// updateToLatestTimeZone.
		return AccountsConfiguration.getConfiguration("default.timezone",updateToLatestTimeZone(TimeZone.getDefault().getID()));
	}
	public static TimeZone getDefaultTimeZone(){

		//Note: Returns GMT TimeZone, if the TimeZone is not valid.
		return TimeZone.getTimeZone(getDefaultTimeZoneID());
	}
	
	public static String getBlockedEmailDomain(){
        return (String) AccountsConfiguration.BLOCKED_EMAIL_DOMAIN.getValue();
	}
	
    public static String[] getSupportedAuthScopes(){
        // Cached after the first non-null read. While the setting is absent it stays null and is
        // read again on each call.
        if(supportedAuthScopes == null) {
            String tmpAuthScopes= AccountsConfiguration.getConfiguration("supportedauthscopes", null);
            logger.log(java.util.logging.Level.FINE, "Supported Auth Scopes ConfValue: {0}", tmpAuthScopes);
            if(tmpAuthScopes != null) {
                supportedAuthScopes = tmpAuthScopes.split(",");
            }
        }
        return supportedAuthScopes;
    }
	
    public static boolean isAuthScopeSupported(String authScope){
        String[] tmpAuthScopes= getSupportedAuthScopes();
        if(tmpAuthScopes != null) {
            for(String str : tmpAuthScopes){
                // The match ignores case but does not trim the entries.
                if(str.equalsIgnoreCase(authScope)){
                    return true;
                }
            }
        }
        return false;
    }

    public static String B2S(byte[] bytes){
		StringBuilder stringBuffer= new StringBuilder();

		for(byte c: bytes){
			stringBuffer.append((char)c);
		}
		return stringBuffer.toString();
	}

	/**
	 * Lookup order is the service setting for the language, then the service default, then the
	 * global setting for the language, then the global default, then the localized message.
	 */
	public static String getTermsOfServiceURL(HttpServletRequest request, String serviceName){
		String lang=getLocale(request).getLanguage();
		String url= null;
		if (isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("termsurl." + lang);
			if (url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("termsurl");
			}
		}
		if(url == null) {
			url= AccountsConfiguration.getConfiguration("termsurl."+lang,null);
	        if(url==null) {
				url =  AccountsConfiguration.getConfiguration("termsurl", getI18NMsg(lang, "IAM.TERMS.OFSERVICE.LINK"));
			}
		}
		return url;
	}
	
	public static String getPrivacyURL(HttpServletRequest request, String serviceName){
		String lang=getLocale(request).getLanguage();
		String url = null;
		if (isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("privacyurl."+lang);
			if (url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("privacyurl");
			}
		}
		if (url == null) {
            url = AccountsConfiguration.getConfiguration("privacyurl."+lang,null);
            if (url == null) {
                url = AccountsConfiguration.getConfiguration("privacyurl", getI18NMsg(lang, "IAM.PRIVACY.LINK"));
            }
		}
		return url;
	}
	
	public static String getTOSURL(HttpServletRequest request, String configName){
		String lang= getLocale(request).getLanguage();
		// The key joins name and language with an underscore, so "x" and "fr" look up "x_fr". The
		// methods above use a dot instead.
		String url= AccountsConfiguration.getConfiguration(configName+"_"+lang, null);
		if(url==null){
			url= AccountsConfiguration.getConfiguration(configName,null);
		}
		return url;
	}
	
	public static String getBackToURL(String serviceName, String serviceURL){
		return getBackToURL(serviceName, serviceURL, false);
	}

	public static String getBackToURL(String serviceName,String serviceURL,boolean useHomeURL){
		// With useHomeURL set, the service URL is dropped and null is passed on.
		serviceURL=useHomeURL?null:serviceURL;
		return com.zoho.accounts.internal.util.Util.getAppURL(serviceName,serviceURL);
	}
	
    public static String getReferer(HttpServletRequest request, AppResourceProto.App app, String serviceUrl){
        String referrer = null;
	    if(request != null) {
		    referrer = getReferrer(request.getHeader("Referer"), app, serviceUrl);
	    }
        // Falls back from the referrer to the domain of serviceUrl, then to the domain of the
        // app's default subdomain, then to null.
        return isValid(referrer) ? referrer : (isValid(serviceUrl) ? IAMUtil.getDomain(serviceUrl) : (app != null ? IAMUtil.getDomain(app.getDefaultSubDomain()) : null));
    }
}
