package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentEncryptor;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.agent.CryptoHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTUtil;

import freemarker.template.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in helpers. Banner caches are kept per service and per org, and the mode-of-signin value
 * travels as a request attribute or a JSON key.
 */
public class SigninUtil
{

    private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());
    private static      Configuration config = new Configuration();

    //Posts a ticket to the custom domain and checks that the encrypted reply decrypts back to the same ticket
    private static boolean isCustomDomainPointedToZoho(String serviceName, String serviceDomain)
    {
        // This is only a debug log switch. The check below runs either way.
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
                // The ticket hashes the raw ADT, the domain and the current time, so each check
                // sends a different value and an old reply cannot match.
                String tokenID = CodecUtil.sha512Hex(new String[]{rawAdt, serviceDomain, String.valueOf(System.currentTimeMillis())});
                String params = AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket") + "=" + tokenID;
                String url = new StringBuilder("https://").append(serviceDomain).append("/oauthorize/verify").toString();
                cipherText = CSUtil.connectAndPost(url, 5000, params, IAMUtil.getRemoteUserIPAddress(request));
                String[] responseStr;
                //Reply format is <encryptor>:<encrypted ticket>
                if(IAMUtil.isValid(cipherText) && (responseStr = cipherText.split(":")).length == 2)
                {
                    // The first part chooses the decryptor. A name containing "CryptoHandler" uses
                    // the agent secret label, and any other value is passed on as the key
                    // identifier for the system app group's private key.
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
                        // If no encryptor is found for that identifier, the check fails instead of
                        // throwing.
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
        // Converts trusted days to seconds. For example, 30 days gives 30*24*60*60 = 2,592,000.
        return(AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue()*24*60*60);
    }
    
    //Appends the given values to mode, joined by "-"
    public static String toModeofSigninString(String mode,int ...foo)
    {
        // A null or empty foo returns mode unchanged. Otherwise "pwd" with 3,5 gives "pwd-3-5",
        // and a null or empty mode gives "3-5".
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
    
    public static void setModeofSigninAttribute(String mode,int ...foo)
    {
        HttpServletRequest req = IAMUtil.getCurrentRequest();
        // Does nothing outside a request. The attribute is set only when the built string is
        // non-empty.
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
            // Returns "" rather than null when the key is absent.
            return jobj.optString("mode.of.signin");
        }
        return null;
    }

    /**
     * Never returns normally. It always throws, carrying the localized message as
     * "localized_message" custom data.
     */
    public static void seti18nParamsForBlock(HttpServletRequest request, String i18nKey, IAMStatusCode.StatusCode code, long lockMins) throws ICRESTException
    {
        switch(code)
        {
            case SIGNIN_FAILURE_LIMIT_REACHED:
                ArrayList<Object> i18nParams = new ArrayList<>();
                // Zero or negative minutes also take this branch and use the caller's key.
                if(lockMins <= 60L)
                {
                    i18nKey = I18NUtil.getMessage(i18nKey,lockMins);
                }
                else if(lockMins > 60L && lockMins <= 24*60L)
                {
                    // Splits into hours and minutes. For example, 125 gives [2, "05"] with the
                    // HOURMIN key, and 120 gives [2] with the HOUR key. Exactly 1440 stays here as
                    // 24 hours.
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
                    // Whole days only, with any remainder dropped. For example, 1500 gives 1 and
                    // the ONEDAY key, and 2880 gives 2 and the DAYS key.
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
     * Cache of rendered sign-in banners per service name. An empty list is cached too, so a
     * service with no banners is not fetched again.
     */
    private static Map<String, List<AppResourceProto.App.AppTemplate>> serviceBanners = new HashMap<>();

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
                                // Templates without BANNERID are skipped. BANNERID is removed
                                // before rendering so it is not passed as a template value.
                                if(templateJson != null && templateJson.has("BANNERID"))
                                {
                                    AccountsInternalConst.ServiceBannerType banner = AccountsInternalConst.ServiceBannerType.getBannerType(templateJson.getInt("BANNERID"));
                                    templateJson.remove("BANNERID");
                                    String template = com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJson, banner.getTemplatePath(), banner.getBannertemplateName());
                                    // Templates that render to an empty string are dropped.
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
                        // On failure nothing is cached, so the next call tries the fetch again.
                        // This call gets an empty list.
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

    public static void sortTemplates(List<AppResourceProto.App.AppTemplate> templatesList)
    {
        // Higher priority comes first. On equal priority, AaaServer templates come before others.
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
     * Cache of rendered custom banner HTML per org ID.
     */
    private static Map<String, List<String>> orgCustomBanners = new HashMap<>();
    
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
                        // Files are looked up as signinbanner_1.png up to
                        // signinbanner_<noOfBanners>.png. Missing files are skipped, so the list
                        // can be shorter than noOfBanners.
                        for(int banner = 1; banner <= noOfBanners; banner++)
                        {
                            bannerStream = AccountsSetup.getInstance().getDFile(filePath+banner+".png");
                            if(bannerStream != null)
                            {
                                bannerOutStream = new ByteArrayOutputStream();
                                // Each image is re-encoded as PNG and embedded as a base64 data
                                // URI in the first component of BANNER5.
                                ImageIO.write(ImageIO.read(bannerStream), "png", bannerOutStream);
                                bannerOutStream.flush();

                                templateJSON = new JSONObject().put(components[0].getKeyName(), "data:image/png;base64," + DatatypeConverter.printBase64Binary(bannerOutStream.toByteArray()));
                                orgCustomBannerList.add(com.zoho.accounts.internal.util.Util.renderTemplate(config, templateJSON, bannerType.getTemplatePath(), bannerType.getBannertemplateName()));
                            }
                        }
                        // The cache key ignores noOfBanners. A later call with a different count
                        // gets the list cached by the first call.
                        orgCustomBanners.put(orgID, orgCustomBannerList);
                    }
                    catch(Exception e)
                    {
                        // On failure the partly filled list is returned but not cached, so the
                        // next call retries.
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
    
    public static void clearCache()
    {
        // Replaces both maps rather than clearing them, so the next lookups rebuild from the
        // store.
        serviceBanners = new HashMap<>();
        orgCustomBanners = new HashMap<>();
    }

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
        // POST always reads LOGIN_ID. GET reads it only while the config value is "true", which is
        // the default.
        if("GET".equals(request.getMethod()) && !"true".equals(AccountsConfiguration.getConfiguration("loginid.parameter.get.accept","true")) )
        {
            return null;
        }
        return (request.getParameter("LOGIN_ID"));
    }

    public static String getRedirectUrlForExistSession(User user, SignInParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        TokenPairManager.TokenPairAuthHeader header = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, ClientPortalUtil.getCurrentZAID(), DataHandler.getInstance().isClientPortal());
        if(header != null)
        {
            String rawAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
            if(IAMUtil.isValid(rawAdt))
            {
                // The raw ADT is stored on the request so later steps in the same request can read
                // it, as isCustomDomainPointedToZoho does.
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
        // Values of 5 characters or fewer, and invalid values, are returned unmasked. For example,
        // "johnsmith" becomes "jo**s**th".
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
        // Checked in order: email, then mobile, then anything else is masked as a user name.
        return IAMUtil.isValidEmailId(identifier) ? getMorphedEmail(identifier) : IAMUtil.isValidIAMMobileFormat(identifier) ? getMorphedMobile(identifier) : getMorphedUserName(identifier);
    }

    //Masks the second half of every label of the domain
    public static String getMorphedDomain(String domain)
    {
        // Labels shorter than 2 characters stay as they are. "mail.com" becomes "ma**.c**".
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

    public static String getSigninURLWithParams()
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        String serviceurl = request.getParameter("serviceurl");
        // Client portal sign-in goes straight back to serviceurl without building a sign-in URL.
        if(DataHandler.getInstance().isClientPortal() && IAMUtil.isValid(serviceurl))
        {
            return serviceurl;
        }
        String servicename = request.getParameter("servicename");
        String signupUrl = request.getParameter("signupurl");
        String redirectURL = Util.getCurrentIAMServerURL(request) + "/signin";
        redirectURL = IAMUtil.isValid(servicename) ? IAMUtil.appendParam(redirectURL, "servicename", servicename) : redirectURL;
        // serviceurl and signupurl are encoded with Util.encode. The QUERY_PARAMS values below are
        // appended as given.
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

    public static JSONObject handleManagedDeviceEnroll(User user, SignInParams params) throws Exception
    {
        String mdmUrl = getMDMRedirectionUrl();
        String domain = IAMUtil.getDomain(mdmUrl);
        JSONObject details = new JSONObject().put("zuid", user.getZuid());
        details.put("service_domain", domain);
        // The temp ticket carries the zuid and the MDM domain.
        String tempTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.tmpticket.name(), details.toString(), 120000L);
        StringBuilder mdmRedirectUrl = new StringBuilder(mdmUrl).append("?digest=").append(tempTicket)
                .append("&servicename=").append(params.getServiceName())
                .append("&serviceurl=").append(Util.encode(params.getServiceUrl()));
        return new JSONObject().put("redirect_uri", mdmRedirectUrl.toString());
    }

    //No enforced modes means every mode is allowed
    public static boolean isCurrentModeAllowed(JSONArray enforcedModesArr, int mode)
    {
        // A null array allows every mode, but an empty array allows none.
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

    public static String generateMultiDCStateParam(String dc, AccountsConstants.UserOperation userOpr)
    {
        try
        {
            // The state holds the target DC and the user operation. parseMultiDCStateParam must
            // use the same EAR label to read it back.
            JSONObject stateData = new JSONObject().put("dc", dc).put("usr_opr", userOpr.getValue());
            return CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), stateData.toString(), true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while EAREncrypting State Param", e);
            // Callers get null on failure and must handle it.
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
            // A state that fails to decrypt or is not JSON yields null instead of throwing.
            return null;
        }
    }

    public static AccountsAuditConstants.SigninRequestType getRequestType()
    {
        // Any URI containing "primary" anywhere counts as primary auth. Everything else is
        // secondary.
        return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") ? AccountsAuditConstants.SigninRequestType.PRIMARYAUTH : AccountsAuditConstants.SigninRequestType.SECONDARYAUTH;
    }

    //True when the user agent was last accessed before the start of today
    public static boolean isLATPriorToday(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent)
    {
        if(userAgent != null)
        {
            // Compares against midnight at the start of today in the JVM default time zone. A null
            // user agent gives false.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return userAgent.getLastAccessedTime() < calendar.getTimeInMillis();
        }
        return false;
    }
    
}
