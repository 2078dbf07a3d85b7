package com.adventnet.iam.internal;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Hex;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Util
{
	public static final Logger logger = Logger.getLogger(Util.class.getName());
	public static ServiceInternalAPI SERVICEAPI = null;
	public static OrgInternalAPI ORGAPI = null;
	public static UserInternalAPI USERAPI = null;
	private static List<String> adminIPsCache = null;
    private static List<String> adminIPsRangeCache = null;
    static SendMail.MailType mailtype =null;
	
	public static java.text.DateFormat getDateFormat(String zuid,boolean mandateTime,boolean isSMSUsecase) throws IAMException
	{
		User u = USERAPI.getUserFromZUID(zuid);
		return getDateFormat(null, u, mandateTime, isSMSUsecase);
	}
	
	public static java.text.DateFormat getDateFormat(Locale locale,User user) throws IAMException
	{
		if(user != null)
		{
			DateFormat  df = null;
			String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : getDefaultLanguage();
			UserPreference upref = user.getUserPreference();
			String udf = (upref != null && isValid(upref.getDateFormat()))? upref.getDateFormat():getDefaultDateFormat();
			locale = ulang != null ? com.zoho.accounts.internal.util.I18NUtil.getLocale(com.zoho.accounts.internal.util.I18NUtil.getAccountsI18NSupportedLanguage(ulang)) : locale;
			String utz = user.getTimezone() != null ? user.getTimezone() : getDefaultTimeZone();
			TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
			try{
			df= new SimpleDateFormat(udf,locale);
			}
			catch(IllegalArgumentException e){
				logger.log(Level.WARNING,"User {0} has invalid DateFormat {1} So continue with default DateFormat",new Object[]
						{user.getZuid(),udf});  
			df= new SimpleDateFormat(getDefaultDateFormat(),locale);
			}
			df.setTimeZone(tz);
			return df;
		}
		return null;
	}
	
	public static java.text.DateFormat getDateFormat(User user,String userLang)
	{
		return getDateFormat(user, userLang, "dd MMM yyyy hh:mm a");
	}

	public static java.text.DateFormat getDateFormat(User user, String userLang, String dateFormat)
	{
		Locale locale = userLang != null ? com.zoho.accounts.internal.util.I18NUtil.getLocale(com.zoho.accounts.internal.util.I18NUtil.getAccountsI18NSupportedLanguage(userLang)) : Locale.getDefault();
		String utz = user.getTimezone() != null ? user.getTimezone() : getDefaultTimeZone();
		TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
		java.text.DateFormat df= new SimpleDateFormat(dateFormat,locale);
		df.setTimeZone(tz);
		return df;
	}

	public static String getServiceName(HttpServletRequest request)
	{
		Service service = getServiceObject(request,null);
		return service.getServiceName();
	}

	public static Service getServiceObject(HttpServletRequest request,URI uri)
	{
		String serviceName = request.getParameter("servicename");
		serviceName = isValid(serviceName) ? serviceName : (String)request.getAttribute("servicename");
		serviceName = isValid(serviceName) ? serviceName : (uri != null ? uri.getAppName() : null);
		return getServiceObject(serviceName);
	}

	public static Service getServiceObject(String serviceName)
	{
		if(isValid(serviceName))
		{
			Service service = SERVICEAPI.getService(serviceName);
			if(service != null)
			{
				return service;
			}
		}

		return SERVICEAPI.getService("AaaServer");
	}

	public static int getServiceId(String serviceName)
	{
		Service service = getServiceObject(serviceName);
		return service.getServiceId();
	}

	public static boolean sendTFAStatusNotificationMail(HttpServletRequest request, User user, boolean isFromMfa) throws JSONException
	{
		
		try
		{	
		JSONObject dataJson = new JSONObject();
		dataJson.put("FIRST_NAME", user.getDisplayName());
		long ZUID = user == null ? -1L : user.getZUID();
		UserPreference userPref =  USERAPI.getUserPreference(ZUID);
		if(userPref == null){
			userPref = new UserPreference();
			userPref.setZUID(ZUID);
		}
		if(userPref.isTFAEnabled()){
			dataJson.put("activated",true);
			dataJson.put("HELP_GUIDE",AccountsConfiguration.MFA_TROUBLESHOOT_HELP_GUIDE.toStringValue());
			if(!userPref.isUsingApp() && ! isFromMfa){
				if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.NEW.MOBILE.OTP"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
					
				}else if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.MFA.YUBIKEY"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
					
				}else if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.TOTP.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.NEW.MFA.AUTHENTICATOR.APP"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
				}
			}else{
				dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.ONE.AUTH.APP"));
				dataJson.put("ONEAUTH_APP",getI18NMsg(request, "IAM.NEW.MAIL.MFA.ONEAUTH.APP"));
				URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),user.getZUID());
				deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
				AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
				if(userPrimaryDevice != null)
				{
					dataJson.put("has_configured_device",true);
					if(!Objects.equals(userPrimaryDevice.getDeviceInfo(), userPrimaryDevice.getDeviceName())){
						String device_name = userPrimaryDevice.getDeviceInfo()+"-"+userPrimaryDevice.getDeviceName();
						dataJson.put("configured_device_name",device_name);
					}else{
						dataJson.put("configured_device_name",userPrimaryDevice.getDeviceName());
					}
							
		     		if(UserDeviceUtil.isOneAuthAboveRequiredVersion(userPrimaryDevice,"2.0") && (AccountsConstants.MFAPreference.isMyzohoAppMode(userPref.getTFAPrefOption())))
		    		{
		     			if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.push.getValue()){
							dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
			 			}else if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.scanqr.getValue()){
			 				dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue());
						}else if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.totp.getValue()){
							dataJson.put("tfapref",AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue());
						}
		    		}
					
				}
				else{
					dataJson.put("has_configured_device",false);
				}

				if(AccountsConstants.MFAPreference.isOneAuthAppMode(userPref.getTFAPrefOption()))
	            {
					if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()){
						if(isFaceIdEnabled(user.getZaid(), user.getZUID())){
							dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue());
						}else{
							dataJson.put("tfapref",AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue());
						}
						
					}else{
	            	dataJson.put("tfapref", userPref.getTFAPrefOption());
					}
	             }
			}
		}
		else{
			dataJson.put("activated",false);
		}	
		dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
		String serverLink = AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL();
		dataJson.put("SERVER_LINK",serverLink);
		dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator+".."+File.separator+"images");
		mailtype =SendMail.MailType.MFA_STATUS_NOTIFICATION;
		String appName = getServiceName(request);
		SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(),dataJson);
		sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
		if(DataHandler.getInstance().isClientPortal() && isValid(ClientPortalUtil.getCurrentZAID()))
		{
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID()); 
		}
		sendMail.send();
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Error while sending mail for ZUID "+user.getZUID(),ex);
		}
		return false;
	}
	
	public static String getResetPassordLink(String emailid,int expiryTimeInHours,String serviceurl) throws IAMException
	{
		if(!isValid(emailid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		emailid = emailid.toLowerCase();
		
		User user = null;
		
		try
		{
			user = USERAPI.getUser(emailid);
		}
		catch(Exception  sqe)
		{
			logger.log(Level.WARNING,"@@@Util :Exception occured while fetching user",sqe);
		}
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
        try
        {
            Org org = user.isOrgUser() ? ORGAPI.getOrg(user.getZOID()) : null;
            if(org != null && org.isUsingSAMLAuthentication())
            {
                logger.log(Level.FINE, "Password reset request for SAML account. emailId is {0}, SAML is {1}", new Object[]{emailid, org.getChangePasswordURL()});
                throw new IAMException(IAMException.IAMErrorCode.U104, "SAML User");
            }
        }
        catch(IAMException ex)
        {
            logger.log(Level.SEVERE, null, ex);
        }
		try
		{
			String digestEmail = IAMUtil.isValidEmailId(emailid) ? emailid : user.getPrimaryEmail();

			return getResetPassordLink(user, expiryTimeInHours, serviceurl,digestEmail);
		}
		catch(Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}

	public static String getResetPassordLink(User user,int expiryTimeInHours,String serviceurl,String emailid) throws Exception
	{
		return getResetPassordLink(user, expiryTimeInHours, serviceurl, emailid, null);
	}
	
	public static String getResetPassordLink(User user,int expiryTimeInHours,String serviceurl,String emailid,HttpServletRequest request) throws Exception
	{
		long expiryinMilliSec = (60 * 60 * 1000 * expiryTimeInHours);
		String serviceName = request != null ? com.zoho.accounts.internal.util.Util.getAppName(request.getParameter("servicename")) :getIAMServiceName();
		serviceurl =(isValid(serviceurl))? serviceurl :getIAMURL();
		try
		{
			long digestExpiry = System.currentTimeMillis()+expiryinMilliSec;
			emailid = isValid(emailid) ? emailid : user.getPrimaryEmail();
			serviceurl = getTrustedURL(user.getZUID(),serviceurl);
			Accounts.DigestURI digestUri =  Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder()
					.setZid(user.getZuid())
					.setServiceUrl(serviceurl)
					.setExpiryTime(digestExpiry)
					.setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue())
					.setZidType("user")
					.setAppName(serviceName)
					.setEmailId(emailid)
					.build());
			String digest = digestUri.getResourceInstance();
			digest = CryptoUtil.decrypt("iamsecret", digest);
			
			String url = new StringBuilder(getIAMURL())
				     .append(AccountsUIURLs.RECOVERY_PAGE.getURI())
				     .append("?digest=")
				     .append(digest)
				     .toString();
			if (request != null)
			{
				if (isValid(request.getParameter("portal_id")))
				{
					url = url + "&portal_id=" + request.getParameter("portal_id");
				}
				if (isValid(request.getParameter("portal_domain")))
                {
					url = url + "&portal_domain=" + request.getParameter("portal_domain");
                }
				if (isValid(request.getParameter("portal_name")))
				{
					url = url + "&portal_name=" + request.getParameter("portal_name");
				}
			}
			return url;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured while generating reset password link for the user "+ user.getZuid(),e);
			throw e;
		}
	}
	
	public static JSONObject convertToJson(String jsonString)
	{
		try
		{
			if(!isValid(jsonString))
			{
				return null;
			}
			
			return new JSONObject(jsonString);
		}
		catch(Exception ex)
		{
			String message = "JSON String value::" + jsonString;
			logger.log(Level.WARNING, message, ex);
		}
		
		return null;
	}
	
	public static String getCopyRightYear()
	{
		return AccountsConfiguration.getConfiguration("iam.copyright.year", "2010");
	}
	
	public static boolean isAdminIP(String ipAddress)
    {
		try
		{
			if (adminIPsCache == null && adminIPsRangeCache == null)
			{
				String ips = AccountsConfiguration.getConfiguration("admin.ip", ".*");

				if (!isValid(ips) || ".*".equals(ips))
				{
					return true;
				}

				adminIPsCache = new ArrayList<String>();
				adminIPsRangeCache = new ArrayList<String>();

				String[] splits = ips.split("\\|");
				for (String ipStr : splits)
				{
					if (ipStr.indexOf('-') != -1)
					{
						adminIPsRangeCache.add(ipStr);
					}
					else
					{
						adminIPsCache.add(ipStr);
					}
				}
				logger.log(Level.FINE, "Configuration values for admin ip after initialization. requested ipAddress is {0}, adminIPsCache values {1}, adminIPsRangeCache values {2}", new Object[]
                {
					ipAddress, adminIPsCache, adminIPsRangeCache
                });
			}
			if(!isValid(ipAddress))
			{
				return false;
			}
			if (adminIPsCache != null && adminIPsCache.contains(ipAddress))
			{
				return true;
			}
			if(adminIPsRangeCache == null || adminIPsRangeCache.isEmpty())
			{
				return false;
			}
			for (String ipRange : adminIPsRangeCache)
			{
				String[] ipRangeArr = ipRange.split("-");
				if (IPUtil.IS_IP_IN_RANGE(ipAddress, ipRangeArr[0], ipRangeArr[1]))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception occured while checking admin ip for " + ipAddress, e);
			return false;
		}
		return false;
	}
	
	public static int getPasswordDigestExpiryHours()
	{
		int expiryHours = IAMUtil.getInt(AccountsConfiguration.getConfiguration("resetpassword.url.expiry.hours", "6"));
		return expiryHours != -1 ? expiryHours : 48;
	}
	
	public static boolean isEnabledLazyGroupLoading()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.lazyload.group", "true"));
	}
	
	public static boolean isMobileUserAgent(HttpServletRequest request)
	{
		boolean isMobileView = Boolean.parseBoolean(request.getParameter("m_redirect"));
		if(isMobileView)
		{
			return true;
		}
		
		boolean stopMobileRedict = Boolean.parseBoolean(request.getParameter("stop_mredirect"));
		if(!stopMobileRedict && request.getHeader("User-Agent") != null)
		{
			UserAgent userAgent = new UserAgent(SecurityRequestWrapper.getInstance(request),request.getHeader("User-Agent"));  //No I18N
			
			return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());  //No I18N
		}
		return false;
	}
	
	public static boolean isMobileOnlyUserAgent(HttpServletRequest request)
	{
		UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));  //No I18N
		
		return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());  //No I18N
	}
	
	public static String updatePrivateKeyAndPublicKey(String servicename,String type) throws IAMException
	{
		return updatePrivateKeyAndPublicKey(servicename,type,"isc");
			
	}
		
	public static String updatePrivateKeyAndPublicKey(String servicename,String type,String defaultsetup) throws IAMException
	{
		String[] keys = generatePrivateKeyAndPublicKey();
		String publicKey = keys[0];
		String privateKey = keys[1];
		String xmlContent =null;
		if(defaultsetup.equals("Local"))
		{
			 publicKey = publicKey+"-"+defaultsetup;
		}
		if(type.equals("key"))
		{
		  xmlContent = publicKey;
		}
		if(type.equals("download"))
		{
		  SERVICEAPI.updateKeyStore(servicename, defaultsetup, publicKey);
		  ServiceAPIRestProtoImpl.updatePublicKey(servicename, publicKey);
		  xmlContent = privateKey;
		}
		return xmlContent;
	}
		
	public static String[] generatePrivateKeyAndPublicKey()
	{
		String privateKey = null;
		String publicKey  = null;
		
		Hex hex = new Hex();
		
	    try
	    {
	    	KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

	    	SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");

	    	keyGen.initialize(512, random);

	    	KeyPair pair = keyGen.generateKeyPair();
	    	PrivateKey priv = pair.getPrivate();
	    	PublicKey pub = pair.getPublic();
	    	
	    	publicKey = Hex.encodeHexString(pub.getEncoded());
	    	privateKey = Hex.encodeHexString(priv.getEncoded());
	    	
	    	return new String[]
	        { publicKey, privateKey };
	    }
	    catch (Exception e)
	    {
	    	logger.log(java.util.logging.Level.WARNING, null, e);
	    }
	    return null;
	}
		
	public static String getPrivateKeyFileContent(String serviceName,String privatekey)throws IOException,ParserConfigurationException
	{
		StringWriter writer = new StringWriter();
	    String xmlFile = constructXML(serviceName, privatekey,writer);
	    return xmlFile;
	}
		
	private static String constructXML(String serviceName,String privatekey,StringWriter writer) throws IOException,ParserConfigurationException
	{

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			
		Document document = docBuilder.newDocument();
			
		java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date currentTime = new Date();
		String timeInMillis = dateFormat.format(currentTime);
		Comment generatedTimeComment = document.createComment(" Generated Time : "+timeInMillis+" & Service Name : "+serviceName+" ");
		document.appendChild(generatedTimeComment);
		Element rootElement = document.createElement("security");
		document.appendChild(rootElement);
			
		rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //No I18N
		rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "security.xsd");  //No I18N
			
		Element propertiesElement = document.createElement("properties");
		Element propertyElement = document.createElement("property");
		propertyElement.setAttribute("name", "internalrequest.privatekey");  //No I18N
		propertyElement.setAttribute("value", privatekey);  //No I18N
			
		propertiesElement.appendChild(propertyElement);
		rootElement.appendChild(propertiesElement);
			
		OutputFormat format = new OutputFormat(document);
		format.setIndenting(true);
			
		XMLSerializer serializer = new XMLSerializer(writer, format);
		serializer.serialize(document);
		return writer.toString();
	}
}
