/*
 * Supplies the account-specific answers a sign-in, sign-up and recovery flow asks of its
 * DataHandler: how to find a user, whether a domain or URL is trusted, which SAML or single
 * sign-on steps apply, and which values a page template receives. Most methods are stateless
 * lookups over IAMUtil, Util, RestProtoUtil and AccountsConfiguration, and each request is handled
 * on its own. The load...Params methods first take the map built by the superclass and then add or
 * overwrite keys in it, so a key set here wins over the base value. Sign-in and recovery share a
 * portal logic: a portal_id that is an app-account id is turned into its org id, an org logo URL
 * is built, and getPortalDomains adds the domain list for autofill. loadScreenContent renders a
 * FreeMarker template with the same kind of root map.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.saml.SAMLAuthResponseServlet;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.signin.jwt.SigninJWSToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.servlet.SignupAction;
import com.zoho.accounts.templateengine.FileTemplateLoader;
import com.zoho.accounts.templateengine.I18NDirectiveModel;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZohoDataHandler extends DataHandler {

    /**
     * One logger for the class; only failed optional lookups are logged here (logos, org domains,
     * portal policy, contact email), and each is logged without stopping the flow.
     */
    private static final Logger LOGGER = Logger.getLogger(ZohoDataHandler.class.getName());

    @Override
    public User getUser(String loginid, HttpServletRequest request) throws IAMException {

        String portalid = request.getParameter("portal_id");
        if(IAMUtil.isValid(portalid)) {

            // A portal_id may be an app-account id or a bare org id; this lookup gives the owning
            // org id only in the first case.
            String zaid = RestProtoUtil.getZAIDFromZAAID(portalid);
            if(!IAMUtil.isValid(zaid)) {
                //provided id may be zaid without actual zaaid.
                return RestProtoUtil.getUser(portalid, loginid);
            } else {
                User user = RestProtoUtil.getUser(zaid, loginid);
                // A null here means the login id is not in that org, so control moves on to the
                // global lookup below.
                if(user != null) {
                    return user;
                }
            }
        }
        return Util.USERAPI.getUser(loginid);
    }

    @Override
    public User getUserByZUID(String zuid) throws IAMException {
        return Util.USERAPI.getUserFromZUID(zuid);
    }

    @Override
    public SystemResourceProto.DCLocation getGeoDCLocation(String loginid){
        if(GeoDCHandler.isGeoDCHandlerEnabled()){
            return GeoDCHandler.getUserLocation(loginid);
        }
        return null;
    }
    @Override
    public String getCookieDomain(HttpServletRequest request){
        // The configured IAM cookie domain is used first; the request host is used only when none
        // is configured, so cookies still get a domain on hosts with no such setting.
        String domain=IAMProxy.getIAMCookieDomain();
        if(!Util.isValid(domain)){
            domain = request.getServerName(); 
        }
        return domain;
    }

    @Override
    public boolean isTrustedDomain(HttpServletRequest request, User user, String serviceName, String serviceurl){
        // A missing user becomes zuid -1, so the trust checks below still run, but without any
        // user-linked domains.
        long zuid = (user != null) ? IAMUtil.getLong(user.getZuid()) : -1;
        // Three checks run in order and each is tried only while the URL is still untrusted: the
        // global or user-trusted domains, then the verified domains of the parent org for org
        // users, then service org domains when that service allows it.
        boolean isTrustedDomain = IAMUtil.isTrustedDomain(zuid, serviceurl);
        
        //ORG users may also use the verified domains of their parent org.
        if(!isTrustedDomain && user != null && user.isOrgUser()) {
            isTrustedDomain = Util.isVerifiedParentOrgDomain(user.getZOID(), serviceName, serviceurl);
        }

        //for service specific domains check with ORG domains.
        if(!isTrustedDomain && SigninUtil.isServiceOrgTrustedEnabled(serviceName)) {
            isTrustedDomain = Util.isServiceOrgTrustedDomain(zuid, serviceName, serviceurl);
        }

        return isTrustedDomain;
    }
    
    @Override
    public boolean isServiceTempAuthNeeded(HttpServletRequest request, String serviceurl) {
        // Temporary auth is needed when no shared cookie domain links the server host and the
        // service URL; for example a different registrable domain gives null, and so true.
        String cookiedomain=Util.getMatchedDomainForURLs(request.getServerName(), serviceurl);
        return cookiedomain == null ? true : false;
    }
    @Override
    public boolean isClientPortal() {
        return false;
    }

    @Override
    public boolean isSignupAllowed() {
        // Both checks must pass: the global registration flag (default true) and the superclass
        // rule. Turning either off stops sign-up and SAML auto-provisioning in addUserForSAML.
        return (boolean) AccountsConfiguration.getConfigurationTyped("enable.user.registration", true) && super.isSignupAllowed();
    }
    
    @Override
    public boolean isUserNameExists(String zaid, String userName) throws ResourceException {
        // The same placeholder segment is passed for both path parts of the user-name URI, and any
        // non-null GET result counts as a local match.
        boolean isUserNameExist = (AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", userName).GET() != null);
        // The other data centers are asked only when the name is not found locally, so a local hit
        // avoids the cross-DC call.
        return isUserNameExist ? isUserNameExist : DCLUtil.isUserExistsInOtherDC(userName);
    }
    
    @Override
    public boolean isMobileUserNameExists(String zaid, String country, String mobileNumber) throws ResourceException {
        // The number is turned into the stored IAM mobile format with the country's ISD code, so
        // the lookups below match on the same key that sign-up stores.
        String mobileWithISDCode = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(country), mobileNumber);            
        boolean isMobileExist = (AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", mobileWithISDCode).GET() != null); 
        return isMobileExist?isMobileExist:DCLUtil.isUserExistsInOtherDC(mobileWithISDCode);
    }
    

    @Override
    public boolean isCaptchaRequiredForSignup(AppConfiguration ac) {
        // Boolean.parseBoolean gives false for a missing or non-"true" value, so captcha is off
        // unless the app config sets it to "true".
        return Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_CAPTCHA_REQUIRED));
    }

    @Override
    public boolean isTrustedDomain(String serviceName, String serviceDomain){
        // A domain is trusted if it is in the global trusted list or, failing that, if it is a
        // CNAME that points to the platform domain for this service.
        return IAMUtil.isTrustedDomain(serviceDomain) || SigninUtil.isCNamePointedToZohoDomain(serviceName, serviceDomain);
    }
    
    @Override
    public String validateAndGetTrustedUrl(long zuid, String serviceName, String serviceurl){
        
        // An untrusted URL is not rejected but replaced by the IAM base URL, so callers always get
        // a URL they can redirect to.
        return IAMUtil.isTrustedDomain(zuid, serviceurl) ? serviceurl : Util.getIAMURL();
    }
    
    
    @Override
    public String validateAndGetTrustedUrl(HttpServletRequest request, long zuid, String serviceName, String serviceurl){
        
        // Works the same as the overload above; the request and service name are not used in the
        // check.
        return IAMUtil.isTrustedDomain(zuid, serviceurl) ? serviceurl : Util.getIAMURL();
    }

    /**
     * Matching is by substring: the language code only has to contain one of the configured RTL
     * entries. For example lang "ar" with RTL_SUPPORT entries "ar,he" gives true at the first
     * entry, and an empty or unset list gives false.
     */
    public boolean isRTLenabled(String lang) {
        if (Util.isValid(lang)) {
            List<String> service_List = AccountsConfiguration.RTL_SUPPORT.getPartitionedValueAsList();
            if (Util.isValid(service_List)) {
                for (String servlang : service_List) {
                    if (lang.contains(servlang)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public User addUserForSAML(String zoid, String zaaid, String emailId, JSONObject attributes, String jitArrStr, int orgType, String authdomain, String serviceName) throws ResourceException, IAMException {
    	if(isSignupAllowed())
    	{
	    	Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(zoid));
	        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(org.getZOID());
	    	// Auto-provisioning must be on in the org policy; a missing policy counts as off.
	    	if(policy != null && policy.isAutoProvisionAllowed())
			{
	    		Org partnerOrg =null;
				// The org provisions its own users unless it inherits the partner's SAML setup and
				// that parent org exists with SAML on; in that case this org adds no users and
				// falls through to SAML105.
				if(!policy.isPartnerSamlConfigInherited() || (((partnerOrg = Util.ORGAPI.getOrg(Util.getParentZAID(org.getZOID()))))==null || !partnerOrg.getIsSamlEnabled()))
				{
			        AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			        // Each service registered for the org's app account gives a status object; any
			        // status other than "success" stops the sign-up before a user is created.
			        JSONObject response = SAMLAuthResponseServlet.addUserPreCheck(configuration, zoid, emailId, authdomain);
			        if(response != null && response.length() > 0) {
			            Set<String> failedServices = new HashSet<>();
			            for(String key : response.keySet()) {
			                JSONObject result = response.optJSONObject(key);
			                if(!"success".equalsIgnoreCase(result.optString("status"))) {
			                    failedServices.add(key);
			                }
			            }
			            if(!failedServices.isEmpty()) {
			                // The failed service keys go on the current request so the error page
			                // can name them, then SIGNUP101 aborts the whole provisioning.
			                IAMUtil.getCurrentRequest().setAttribute("failed_services", failedServices);
			                throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
			            }
			        }	        
			        
			        Long orgContact = org.getOrgContact();
			        // The org contact user is passed as the admin that performs the add, so the
			        // org must have a resolvable contact.
			        User adminUser = Util.USERAPI.getUserFromZUID(String.valueOf(orgContact));
					String[] userDetails = SAMLEngine.getUserDetails(zoid, authdomain, emailId, attributes, jitArrStr);
			        // The first two entries of the user details are joined with a space as the
			        // display name, and the third is passed next; the email is the login id.
			        SAMLEngine.addJitUserToOrg(zoid, false, userDetails[0] + " " + userDetails[1] , userDetails[2] , emailId, adminUser, true);
			        // The user is read back from the org after the add, so the returned object
			        // shows what was stored, not the input values.
			        User user = RestProtoUtil.getUser(zoid, emailId);
			        
			        // Marks this request as a sign-up, so later steps in the same request can tell
			        // a new user from an existing one.
			        IAMUtil.getCurrentRequest().setAttribute("is.signup", "true");
			        // Only named auth domains get a user-domain mapping; the built-in "saml"
			        // domain and the default policy id are org-wide and need none.
			        if(!"saml".equals(authdomain)&&!ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(authdomain)) {
			        	List<AccountsProto.Account.AuthDomain.UserDomain> userDomains = new ArrayList<AccountsProto.Account.AuthDomain.UserDomain>(1);
			        	AccountsProto.Account.AuthDomain.UserDomain.Builder ud=AccountsProto.Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(user.getZuid()));
			        	com.zoho.accounts.Accounts.UserDomainURI uri=Accounts.getUserDomainURI(org.getZOID(), authdomain);
			            userDomains.add(ud.build());
			            // The list holds exactly one entry, and only that entry is posted.
			            RestProtoUtil.POST(uri, userDomains.get(0));
			        }
		            // Post-provisioning hooks for the app-account services run last, after the
		            // user and domain mapping exist.
		            SAMLAuthResponseServlet.addUserPostCheck(configuration, zoid, user.getZuid(), attributes);		            
		            return user;
				}
			}
    	}
    	IAMUtil.getCurrentRequest().setAttribute("email", emailId);
        throw new IAMException(IAMException.IAMErrorCode.SAML105);
    }
    
    @Override
    public String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml saml) {
        
        String acsUrl="";
        long zaid=Util.getLong(saml.getParent().getZaid());
        String currentUrl= Util.getCurrentIAMServerURL(IAMUtil.getCurrentRequest());
        
        if(saml.getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_OLD_ACS_URL.getValue()){
            acsUrl = new StringBuilder(currentUrl).append("/signin/samlsp/").append(zaid).toString();
        } else {
            OrgDomain primaryOrgDomain = null;
            try {
                primaryOrgDomain = Util.ORGAPI.getPrimaryOrgDomain(zaid);
                if (primaryOrgDomain == null) {
                    List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(zaid);
                    if (domains != null && domains.size() > 0) {
                        primaryOrgDomain = domains.get(0);
                    }
                }
            } catch (Exception e) {
                // A failed domain lookup is only logged, and the URL falls back to the zaid form
                // below.
                LOGGER.log(Level.WARNING, "@@@SAMLEngine Exception occured while getting primaryOrgDomain", e);
            }
            
            acsUrl = new StringBuilder(currentUrl).append("/samlresponse/").toString();
            acsUrl += primaryOrgDomain != null && !saml.getIsDomainless() ? primaryOrgDomain.getDomainName(): zaid;
        } 
        
        // Which auth-domain name counts as implicit depends on the routing-policy flag: the
        // default policy id when it is on, and "saml" when it is off. Only other names are
        // appended as a trailing path segment.
        if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            if(!saml.getParent().getDomainName().equals(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId())) {
                acsUrl += "/"+saml.getParent().getDomainName();
            }
        }else{
            if(!saml.getParent().getDomainName().equals("saml")){
                acsUrl += "/"+saml.getParent().getDomainName();
            }            
        }
        return acsUrl;
    }
    
    @Override
    public SimpleHash loadSigninParams(HttpServletRequest request){
        
        String portalid = request.getParameter("portal_id");
        String portalDomain = request.getParameter("portal_domain");
        String portalLogoURL = request.getParameter("portal_logo_src");
        boolean isOrgLogo = Boolean.parseBoolean(request.getParameter("org_logo"));
        
        String logoURL = null;
        boolean isPortalLogoURL = false;
        SimpleHash signinHash = super.loadSigninParams(request);

        String token = SigninUtil.getMDMTokenForSignin(request);
        // A valid MDM token marks an MDM app sign-in; it hides federated sign-in and is echoed to
        // the template as "token".
        boolean isMdmApp = IAMUtil.isValid(token);
        // Federated sign-in is shown only when the global hide flag is off, the request did not
        // pass hide_fs=true and this is not an MDM sign-in; the org policy below can still hide
        // it.
        boolean showFS = !"true".equals(AccountsConfiguration.getConfiguration("hide.federated.signin", "false")) && !"true".equals(request.getParameter("hide_fs")) && !isMdmApp;
        if(Util.isValid(portalid)){
            String zaaid = null;
            try {
                String zaid=null;
                // When portal_id is an app-account id, it is kept as zaaid for the app-account
                // logo and portalid is replaced by the org id, which every later lookup here uses.
                if (Util.isValid(zaid=RestProtoUtil.getZAIDFromZAAID(portalid))) {
                    zaaid = portalid;
                    portalid = zaid;
                }
            } catch (ResourceException e) {
            	//Possible that portal id is a direct zaid without an actual zaaid.
            	zaaid = null;
			} 
            
            AccountsProto.Account.AccountConfiguration orgLogoConf= null;
            try {
            	// The external logo config is read only when the caller passed a logo URL; any
            	// failure counts as not configured.
            	orgLogoConf = (Util.isValid(portalLogoURL) ? Accounts.getAccountConfigurationURI(portalid,"enable.external.source.logo").GET() : null);
            }catch(Exception e) {
            	//optional config
            	orgLogoConf = null;
            }
            // Logo priority: a caller-supplied URL allowed by org config, then the app-account
            // logo when the portal id was an app-account id and org_logo was not requested, then
            // the org logo by id. A portal_domain alone gives the org logo by domain.
            if(orgLogoConf != null && "true".equals(orgLogoConf.getConfigValue())) {
                logoURL = portalLogoURL;
            } else if(Util.isValid(zaaid) && !isOrgLogo){
                try {
                    AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(request.getParameter("servicename"));
                    if (orgType != null && Util.appAccountVOAPI.isAppAccountLogoExist(orgType.getType(), IAMUtil.getLong(zaaid))) {
                        // The nocache timestamp makes each page load fetch a fresh logo URL
                        // instead of a cached image.
                        logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=appaccount&ot=" + orgType.getType() + "&ID=" + zaaid + "&nocache=" + System.currentTimeMillis();
                    }
                } catch (IAMException e) {
                    LOGGER.log(Level.INFO, "Exception while getting appaccount logo exist info", e);
                }
            }
            
            if(!Util.isValid(logoURL)){
                logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + portalid + "&nocache=" + System.currentTimeMillis();
            }
            
            try {
                if(showFS) {
                    // An org policy can hide federated options; this is checked only while they
                    // are still shown, which saves the lookup otherwise.
                    OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(Long.valueOf(portalid));
                    if(orgPolicy != null && orgPolicy.hideFederatedOptionInSignin()) {
                        showFS = false;
                    }
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.INFO, "Exception while getting portal domain info", e);
            }
        } else if(Util.isValid(portalDomain)) {
            logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&domain=" + portalDomain + "&nocache=" + System.currentTimeMillis();
        }
        
        if(Util.isValid(logoURL)) {
            // The logo URL goes into an HTML attribute, so it is encoded here whichever branch
            // built it; isPortalLogoURL is true only when some logo was found.
            logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);
            isPortalLogoURL = true;
        }
        
    	String cssurl = request.getContextPath()+"/styles";
    	UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
    	String serviceName = request.getParameter("servicename");
    	// With no servicename parameter the IAM service itself is used, and an unknown service
    	// also falls back to it, so app is expected to be non-null for getDisplayName.
    	serviceName = Util.isValid(serviceName)?serviceName:Util.getIAMServiceName();
        Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
        if(app == null){
            app = IAMProxy._getIAMInstance().getServiceAPI().getService(Util.getIAMServiceName());
        }
        String app_display_name =  app.getDisplayName();
        // When this is on, a mobile sign-in with a known IAM_CID shows the mobile app's display
        // name, or its app name when no display name is set, instead of the service name.
        if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("show.mapp.name.on.mobile.signin","false"))) {
            String mobileCID = request.getParameter("IAM_CID");
            if(IAMUtil.isValid(mobileCID)) {
                OAuthMobileDetails mobiledetails = OAuthMobileSSOUtil.getAppDetails(mobileCID);
                if(mobiledetails != null) {
                    app_display_name = IAMUtil.isValid(mobiledetails.getDisplayName()) ? mobiledetails.getDisplayName():mobiledetails.getAppName();
                }   
            }
        }
        
        // Uses the resolved org id, so an app-account portal id still finds the org's autofill
        // domains; null or an empty list adds no key.
        JSONArray domainList = getPortalDomains(portalid);
        
        if(domainList != null && domainList.length() > 0) {
            signinHash.put("domainlist", domainList);
        }        
        
        signinHash.put("app_display_name", app_display_name);
        signinHash.put("servicename", serviceName);

	// The template gets 1 or 0 and not a boolean.
	signinHash.put("showIdps",showFS?1:0);
        signinHash.put("hiderightpanel",
                "true".equals(AccountsConfiguration.getConfiguration("hide.signin.rightpanel", "false")) || "true".equals(request.getParameter("hiderightpanel")));
        if(showFS) {
            Map<String, Object> rootMap = new HashMap<>();
            // Adds the flags for each federated provider enabled for the system sign-in modes, and
            // only when federated sign-in is still visible.
            WebClientUtil.checkFSEnabled(AccountsConstants.SignInPrimaryModes.getSystemAllowedSigninModes(), rootMap, request);
            signinHash.putAll(rootMap);
        }
        
        boolean isHideSignup = "true".equals(request.getParameter("hide_signup"));
        // The sign-up link is hidden when the request asks for it, when sign-up is not allowed, or
        // when the link config is off.
        if(!isSignupAllowed()||!"true".equals(AccountsConfiguration.getConfiguration("enable.signup.link", "true"))){
            isHideSignup = true;
        }
        boolean isIEBrowser = "IE".equalsIgnoreCase(userAgent.getBrowserName());
        // Tag-manager code is turned on only by config, and never for IE or mobile user agents.
        signinHash.put("isEnabledZTM", "true".equals(AccountsConfiguration.getConfiguration("enable.iam.signin.gtmcode", "false")) && !isIEBrowser && !Util.isMobileUserAgent(request));

        signinHash.put("enablePasswordlessBanner",
                       "true".equals(AccountsConfiguration.getConfiguration("signin.passwordless.banner.enabled", "false")));
        signinHash.put("enableServiceBasedBanner",
                       "true".equals(AccountsConfiguration.getConfiguration("signin.service.based.banner.enabled", "false")) ? 1 : 0);
        signinHash.put("oneAuthUrl", AccountsConfiguration.TFA_BANNER_ONE_AUTH_URL.getValue());

        signinHash.put("supportEmailAddress", Util.getSupportEmailId());
        signinHash.put("hideSignUpOption", isHideSignup);
        signinHash.put("portalLogoURL", logoURL);
        signinHash.put("isPortalLogoURL", isPortalLogoURL);
        signinHash.put("css_url",cssurl);
        signinHash.put("UrlScheme", AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme", "ZOA"));
        signinHash.put("iamurl", Util.getIAMURL());
        // The MDM token is echoed only for MDM sign-ins; otherwise it is an empty string, never
        // null.
        signinHash.put("token", isMdmApp ? token : "");
        signinHash.put("isGoogleVerifyNeeded", "true".equals(AccountsConfiguration.getConfiguration("is.google.verify.need.for.signin","false")));
        signinHash.put("device_validity_token",Util.isValid(request.getParameter("device_validity_token")) ? request.getParameter("device_validity_token"):"");
        signinHash.put("hide_fs",Util.isValid(request.getParameter("hide_fs")) ? request.getParameter("hide_fs") : "");
        signinHash.put("isZohoDomain", Util.isZoho());
        signinHash.put("passkeyURL",AccountsConfiguration.getConfiguration("passkey.howtoresolve.url","https://help.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/passkey-sign-in-failed-on-mac"));

    	String lang= I18NUtil.getLocale().getLanguage();
       	signinHash.put("lang",lang);
    	// RTL is decided from the locale language here, before any service_language below replaces
    	// lang, so "rtl" and the final "lang" can come from different sources.
    	boolean sRTLenabled = isRTLenabled(lang);
    	signinHash.put("rtl", sRTLenabled);
        // Each screen file path is mapped to its static-content path, and that path's checksum is
        // stored under it in one integrity map shared by the JS and CSS lists.
        String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(AccountsConstants.Screen.SIGNINNEW.getScreenName()).split(",");
        StringBuilder jsURLS = new StringBuilder();
        JSONObject integrityMap = new JSONObject();
        for(String s : jsUrlArray){
    		String jsCdnPath = StaticContentLoader.getStaticFilePath("/v2/components"+s);
    		integrityMap.put(jsCdnPath, StaticContentLoader.getContentChecksum("/v2/components" + s));
            jsURLS.append(jsCdnPath).append(",");
        }
        // Removes the trailing comma. split always gives at least one element, so the builder is
        // never empty here.
        jsURLS = jsURLS.deleteCharAt(jsURLS.length()-1);
        signinHash.put("jsURLs", jsURLS.toString());

        String cssUrlString = com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNINNEW.getScreenName());
        if(sRTLenabled) {
            // For RTL languages the RTL stylesheet list is added after the normal one, so its
            // rules come later in the same list.
            cssUrlString += "," + com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNINNEW.getScreenName() + "_rtl");    
        }
    	String[] cssUrlArray = cssUrlString.split(",");
        StringBuilder cssURLS = new StringBuilder();
        for (String s : cssUrlArray) {
        	String cssCdnPath = StaticContentLoader.getStaticFilePath("/v2/components" + s);
        	integrityMap.put(cssCdnPath, StaticContentLoader.getContentChecksum("/v2/components" + s));
            cssURLS.append(cssCdnPath).append(",");
        }
        cssURLS = cssURLS.deleteCharAt(cssURLS.length()-1);
        signinHash.put("cssURLs",cssURLS.toString());
        signinHash.put("resIntegrity", integrityMap);
        String serviceLanguage = request.getParameter("service_language");
        if(serviceLanguage != null){
            signinHash.put("service_language",serviceLanguage);
        	lang = serviceLanguage;
        }
        // "lang" is written again after the service_language override, so the template gets the
        // service language when one is passed.
        signinHash.put("lang", lang);
    	// The built sign-up URL is used only if it is on a trusted or CORS domain.
    	String signupUrl = com.zoho.accounts.internal.util.Util.getSignupURL(request.getParameter("servicename"), request.getParameter("signupurl"));
    	if(IAMUtil.isTrustedDomain(signupUrl) || IAMUtil.isCorsDomain(signupUrl))
    	{
    		signinHash.put("signupurl", signupUrl);
    	}
    	String signupurl = request.getParameter("signupurl");
    	if(signupurl != null)
    	{
    		// An explicit signupurl parameter, resolved for the service and passing the same
    		// domain check, replaces the URL set just above.
    		signupurl = com.zoho.accounts.internal.util.Util.getAppURL(request.getParameter("servicename"), signupurl);
    		if(IAMUtil.isTrustedDomain(signupurl) || IAMUtil.isCorsDomain(signupurl))
    		{
    			signinHash.put("signupurl", signupurl);
    		}
    	}
    	// When no trusted sign-up URL is found, the template gets the accounts register page on
    	// this server, ending in "?" so query parameters can be added.
    	if(!signinHash.containsKey("signupurl"))
    	{
    		signinHash.put("accountssignupurl", new StringBuilder(Util.getServerUrl(request)).append(Util.AccountsUIURLs.REGISTER_PAGE.getURI()).append("?").toString());
    	}

        signinHash.put("isSalesIQBotEnabled","true".equals(AccountsConfiguration.getConfiguration("signin.salesid.bot.enabled", "false")));
        signinHash.put("salesWidgetPopTime",AccountsConfiguration.getConfiguration("salesid.bot.wideget.poptime.millis", "10000"));
        signinHash.put("salesWidgetCode",AccountsConfiguration.getConfiguration("salesid.bot.wideget.code", ""));

        signinHash.put("suspisious_login_learn_more_link", AccountsConfiguration.SUSPISIOUS_LOGIN_LEARN_MORE.toStringValue());

        // Critical mode is set by whether the iam.server.url app resource property is present; it
        // picks the critical or the normal variant of several links below.
        Boolean iscritical = Util.isValid(AccountsSetup.getInstance().appResourcesSetProperty("iam.server.url"));

        //NIC related info
        signinHash.put("NIC_criticalUser", iscritical);
        signinHash.put("mailpolicy",AccountsConfiguration.NIC_MAIL_POLICY.toStringValue());
        signinHash.put("practicesGuide",AccountsConfiguration.NIC_PRACTICE_GUIDELINES.toStringValue());
        signinHash.put("nicFAQ",AccountsConfiguration.NIC_FAQ.toStringValue());
        signinHash.put("profileupdate", AccountsConfiguration.NIC_PROFILE_UPDATE.toStringValue());
        signinHash.put("helpguide",iscritical ? AccountsConfiguration.NIC_HELP_GUIDE_CRITICAL.toStringValue() : AccountsConfiguration.NIC_HELP_GUIDE_NORMAL.toStringValue());
        signinHash.put("FAQZTA",AccountsConfiguration.NIC_FAQ_ZTA.toStringValue());
        signinHash.put("FAQemail",AccountsConfiguration.NIC_FAQ_EMAIL.toStringValue());
        signinHash.put("videotutorial",iscritical ? AccountsConfiguration.NIC_VIDEO_TUTORIAL_CRITICAL.toStringValue() : AccountsConfiguration.NIC_VIDEO_TUTORIAL_NORMAL.toStringValue());
        signinHash.put("nicsupportmail",AccountsConfiguration.NIC_SUPPORT_EMAIL.toStringValue());
        signinHash.put("nicsupportmobile",AccountsConfiguration.NIC_SUPPORT_MOBILE.toStringValue());
        signinHash.put("nicforgetpassword",AccountsConfiguration.NIC_FORGET_PASSWORD.toStringValue());
        signinHash.put("nicX",AccountsConfiguration.NIC_X.toStringValue());
        signinHash.put("nicFB",AccountsConfiguration.NIC_FB.toStringValue());
        signinHash.put("nicYT",AccountsConfiguration.NIC_YT.toStringValue());
        signinHash.put("nicInsta",AccountsConfiguration.NIC_Insta.toStringValue());
        signinHash.put("usermanual",iscritical ? AccountsConfiguration.NIC_USERMANUAL_LINK_CRITICAL.toStringValue() : AccountsConfiguration.NIC_USERMANUAL_LINK_NORMAL.toStringValue());
        signinHash.put("nicchatboturl",iscritical ? AccountsConfiguration.NIC_CHATBOT_URL_CRITICAL.toStringValue() : AccountsConfiguration.NIC_CHATBOT_URL_NORMAL.toStringValue());
        signinHash.put("nicSigninLangs",IAMGeoDetails.getLanguageDetails());
        signinHash.put("recoveryviazoho",AccountsConfiguration.NIC_RECOVERY_VIA_ZOHO.toBooleanValue());
        signinHash.put("hideMobileDownload",AccountsConfiguration.NIC_HIDE_MOBILE_DOWNLOAD.toBooleanValue());
        signinHash.put("showMigBanner",AccountsConfiguration.NIC_show_MIGRATION_BANNER.toBooleanValue());
        signinHash.put("MigURL",iscritical ?AccountsConfiguration.NIC_MIG_URL_CRITICAL.toStringValue():AccountsConfiguration.NIC_MIG_URL_NORMAL.toStringValue());

        // Smart (QR) sign-in is offered when the client IP is allowed, or when the org is allowed;
        // "-1" stands in when no portal is given, so that check fails for a missing org.
        boolean isQRLoginEnabled = Util.isIPAllowedForFeature("enable.smartsignin",request.getRemoteAddr()) || Util.isUserAllowedForFeature("enable.smartsignin.for.allowedorgs","smart.signin.allowed.orgs",IAMUtil.isValid(portalid) ? portalid : "-1",null);
        // The banner shows (1) only when the feature applies and the banner config, default true,
        // is on.
        signinHash.put("trySmartSignin",(isQRLoginEnabled && (Boolean)AccountsConfiguration.getConfigurationTyped("enable.smartsignin.banner", true))?1:0);
        signinHash.put("partnerName",Util.getPartnerName());
        // Any non-empty enforceqr parameter sets the flag to "true", whatever its value.
        if(IAMUtil.isValid(request.getParameter("enforceqr"))) {
            signinHash.put("enforceqr","true");
        }

        signinHash.put("canShowResetIP", AccountsConfiguration.getConfiguration("enable.reset.ip.recovery", "true"));
        signinHash.put("currentIP", request.getRemoteAddr());
        signinHash.put("oneAuthLearnmore", AccountsConfiguration.ONEAUTH_LEARN_MORE.toStringValue());
        signinHash.put("ipRestrictionLearn", AccountsConfiguration.getConfiguration("ip.restriction.learn.why","https://help.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/you-are-not-allowed-to-sign-in-using-this-ip-address"));

        if (SigninUtil.isMultiDCAuthEnabled()) {
            List<SystemResourceProto.DCLocation> dcLocList = new ArrayList<SystemResourceProto.DCLocation>(DCLUtil.getLocationList());
            List<String> allowedDcList = AccountsConfiguration.MULTIDC_AUTH_ALLOWED_DCS.getPartitionedValueAsList();
            JSONObject dcUrlsInfo = new JSONObject();
            for (SystemResourceProto.DCLocation dcLoc : dcLocList) {
                // Only other data centers that are also in the allowed list are offered. Example:
                // current "us", locations us, eu, in, allowed "eu" gives dc_urls_info {"eu": <eu
                // server url>}.
                if (DCLUtil.getLocation().equals(dcLoc.getLocation()) == false && allowedDcList.contains(dcLoc.getLocation())) {
                    dcUrlsInfo.put(dcLoc.getLocation(), DCLUtil.getServerUrl(dcLoc));
                }
            }

            signinHash.put("current_dc", DCLUtil.getLocation());
            // The state parameter records the originating DC and the sign-in operation, so a flow
            // handed to another DC can be traced back to this one.
            signinHash.put("state_param", SigninUtil.generateMultiDCStateParam(DCLUtil.getLocation(), AccountsConstants.UserOperation.SIGNIN));
            signinHash.put("dc_urls_info", dcUrlsInfo);
            signinHash.put("multidc_info_uri", Util.AccountsUIURLs.USER_MULTIDC_INFO_PAGE.getURI());
            signinHash.put("multidc_origin_uri", Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI());
            signinHash.put("multidc_learn", AccountsConfiguration.MULTIDC_LOGIN_LEARN_MORE.toStringValue());
        }
        return signinHash;
    }

    @Override
    public Map<String, Object> loadRecoveryParams(HttpServletRequest request) {
        
        Map<String, Object> zohoRecoveryMap = super.loadRecoveryParams(request);
        
        String portalid = request.getParameter("portal_id");
        String portalDomain = request.getParameter("portal_domain");
        String portalLogoURL = request.getParameter("portal_logo_src");
        String logoURL = null;
        boolean isPortalLogoURL = false;
        zohoRecoveryMap.put("isClientPortal", 0);
        if(Util.isValid(portalid)) {
            String zaid = null;
            try {
                // Only the org id matters for recovery, so an app-account id is replaced and not
                // kept; a lookup error leaves portal_id as given.
                if (Util.isValid(zaid=RestProtoUtil.getZAIDFromZAAID(portalid))) { 
                	portalid = zaid;
                }
            } catch (ResourceException e) {
            	zaid = null;
			}
            
            
            AccountsProto.Account.AccountConfiguration orgLogoConf= null;
            try {
            	orgLogoConf = (Util.isValid(portalLogoURL) ? Accounts.getAccountConfigurationURI(portalid,"enable.external.source.logo").GET() : null);
            }catch(Exception ex){
            	//it is optional so continue
            	orgLogoConf= null;
            }
            // Unlike sign-in, there is no app-account logo step; any valid portal_id gets a logo
            // URL, so is_portal_logo_url is true in both branches.
            if(orgLogoConf != null && "true".equals(orgLogoConf.getConfigValue())) {
                logoURL = IAMEncoder.encodeHTMLAttribute(portalLogoURL);
            } else {
                logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + portalid + "&nocache=" + System.currentTimeMillis();
                logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);
            }
            
            isPortalLogoURL = true;
        } else if(Util.isValid(portalDomain)) {
            logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&domain=" + portalDomain + "&nocache=" + System.currentTimeMillis();
            logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);
            isPortalLogoURL = true;
        }

        // A sign-up URL is offered only when one is passed without a digest, and, unlike sign-in,
        // only a trusted domain is accepted, not a CORS one.
        if(Util.isValid(request.getParameter("signupurl")) && !Util.isValid(request.getParameter("digest"))){
        	
        	String signupurl = com.zoho.accounts.internal.util.Util.getAppURL((String)zohoRecoveryMap.get("service_name"), request.getParameter("signupurl"));
        	if(IAMUtil.isTrustedDomain(signupurl)){
        		zohoRecoveryMap.put("signup_url", signupurl);
        	}
        }
        JSONArray domainList = getPortalDomains(portalid);
        if(domainList != null && domainList.length() > 0) {
            zohoRecoveryMap.put("domainlist", domainList);
        }
        
        zohoRecoveryMap.put("is_portal_logo_url",isPortalLogoURL);
        zohoRecoveryMap.put("portal_logo_url", logoURL);
        zohoRecoveryMap.put("url_scheme", AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme", "ZOA"));
        // /resetip under the context path picks the IP-reset FAQ; every other recovery URI gets
        // the password-recovery FAQ.
        if(request.getRequestURI().equals(request.getContextPath()+"/resetip")){
            zohoRecoveryMap.put("user_guide_link", AccountsConfiguration.IAM_IPRESET_RECOVERY_FAQ.getValue());
        }else{
            zohoRecoveryMap.put("user_guide_link", AccountsConfiguration.IAM_PASSWORD_RECOVERY_FAQ.getValue());
        }
        
    	String uri = request.getRequestURI();
    	String cPath = request.getContextPath();
        // The same URI test picks which screen's JS and CSS lists are loaded.
        String screenName = uri.equals(cPath + "/resetip") ? AccountsConstants.Screen.RESETIP.getScreenName() : AccountsConstants.Screen.RECOVERYNEW.getScreenName();  
        String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(screenName).split(",");
        StringBuilder jsURLS = new StringBuilder();
		JSONObject integrityMap = new JSONObject();
        for (String s : jsUrlArray) {
        	String jsCdnPath = StaticContentLoader.getStaticFilePath("/v2/components"+s);
        	integrityMap.put(jsCdnPath, StaticContentLoader.getContentChecksum("/v2/components" + s));
            jsURLS.append(jsCdnPath).append(",");
        }
        jsURLS = jsURLS.deleteCharAt(jsURLS.length()-1);
        zohoRecoveryMap.put("jsURLs", jsURLS.toString());
        
        String[] cssUrlArray = com.zoho.accounts.internal.util.Util.getCSSFiles(screenName).split(",");
        StringBuilder cssURLS = new StringBuilder();
        for (String s : cssUrlArray) {
        	String cssCdnPath = StaticContentLoader.getStaticFilePath("/v2/components"+s);
        	integrityMap.put(cssCdnPath, StaticContentLoader.getContentChecksum("/v2/components" + s));
            cssURLS.append(cssCdnPath).append(",");
        }
        cssURLS = cssURLS.deleteCharAt(cssURLS.length()-1);
        zohoRecoveryMap.put("cssURLs",cssURLS.toString());

        zohoRecoveryMap.put("resIntegrity", integrityMap);

    	String lang= I18NUtil.getLocale().getLanguage();
        String serviceLanguage = request.getParameter("service_language");
        if(serviceLanguage != null){
            zohoRecoveryMap.put("service_language",serviceLanguage);
        	lang = serviceLanguage;
        }
        zohoRecoveryMap.put("lang",lang);
    	// Here RTL follows the final language, including any service_language override, unlike the
    	// sign-in map.
    	zohoRecoveryMap.put("rtl", isRTLenabled(lang));
    	zohoRecoveryMap.put("isSalesIQBotEnabled","true".equals(AccountsConfiguration.getConfiguration("recovery.salesid.bot.enabled", "false")));
        zohoRecoveryMap.put("salesWidgetPopTime",AccountsConfiguration.getConfiguration("salesid.bot.wideget.poptime.millis", "10000"));
        zohoRecoveryMap.put("salesWidgetCode",AccountsConfiguration.getConfiguration("salesid.bot.wideget.code", ""));
        zohoRecoveryMap.put("support_email_address", Util.getSupportEmailId());
        return zohoRecoveryMap;
    }

    @Override
    public Map<String, Object> loadAnnouncementParams(HttpServletRequest request, SignInParams params) throws Exception{
        // Adds the support email to the base announcement map, and the MDM token only when one is
        // present.
        Map<String, Object> zohoAnnMap = super.loadAnnouncementParams(request,params);
        zohoAnnMap.put("support_email", Util.getSupportEmailId());
        if(IAMUtil.isValid(params.getMdmToken())) {
            zohoAnnMap.put("token", params.getMdmToken());
        }
        return zohoAnnMap;
    }

    
    @Override
    public Map<String, Object> loadSignupScript(HttpServletRequest request) throws Exception {
        String serviceName = getServiceName(request);
        AppConfiguration ac = AppConfiguration.getInstance(serviceName);
        Map<String, Object> signupScriptMap = super.loadSignupScript(request);
        signupScriptMap.put("isDarkmode", "true".equals(request.getParameter("darkmode")) ? 1 : 0);
        Boolean isAccountsSignup = Boolean.parseBoolean(request.getParameter("isAccountsSignup"));
        // The data-center picker is shown only on the accounts' own sign-up and only when config
        // allows it.
        signupScriptMap.put("isDataCenterChangeNeeded", isAccountsSignup && (boolean)AccountsConfiguration.getConfigurationTyped("za.signup.datacenter.required", false));
        signupScriptMap.put("autoReadSMSEnabled",  AccountsConfiguration.getConfigurationTyped("auto.read.otp.enabled",false));
        signupScriptMap.put("isMobile", Util.isMobileUserAgent(request)?1:0);
        String scriptParams = TemplateUtil.getScriptParams(request, SignupAction.SIGNUP_SCRIPT_PARAMS);
        signupScriptMap.put("scriptParams", scriptParams);
        
        // Federated providers are left out on the global hide flag, on hide_fs=true, or when any
        // token parameter is present; an empty array is sent and not a missing key.
        boolean hideFS = "true".equals(AccountsConfiguration.getConfiguration("hide.federated.signin", "false")) || "true".equals(request.getParameter("hide_fs")) || IAMUtil.isValid(request.getParameter("token"));
        signupScriptMap.put("fedlist", hideFS ? new JSONArray() : SignupAction.updateIdpProviders(signupScriptMap));
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("iam.signup.locale.state.enabled", true)) {
            HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
            if (countryStates != null && !countryStates.isEmpty()) {
                JSONObject stateJson = new JSONObject();
                Iterator<String> stateCountries = countryStates.keySet().iterator();
                while (stateCountries.hasNext()) {
                    String stateCountry = stateCountries.next();
                    StringBuffer stateOptions = new StringBuffer();
                    // Builds ready HTML option tags for each country's states, keyed by country,
                    // so the script can insert them directly; for example a state "Kerala" gives
                    // <option value="Kerala">Kerala</option>.
                    for (String state : countryStates.get(stateCountry)) {
                        stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
                    }
                    stateJson.put(stateCountry, stateOptions.toString());
                }
                JSONArray countryStateDetails = new JSONArray();
                // The country-to-options object is sent wrapped as the only element of an array.
                countryStateDetails.put(stateJson);
                signupScriptMap.put("country_state_details", countryStateDetails);
            }
        }
        if ((boolean) AccountsConfiguration.getConfigurationTyped("password.info.error.codes", true)) {
            signupScriptMap.put("zaPasswordPolicy", SignupUtil.getPasswordPolicyInfo(WebClientUtil.getPasswordPolicy(null)));
        }
        signupScriptMap.put("zdtdomainUrl", AccountsConfiguration.getConfiguration("antispam.zdtoken.url", "https://su.example"));
        // Stylesheets are loaded unless loadcss=false. Their checksums are added to any integrity
        // map the superclass set, and not kept in a new map.
        if (!"false".equals(request.getParameter("loadcss"))) {
            String[] cssUrlArray = com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()).split(",");
            StringBuilder cssURLS = new StringBuilder();
            JSONObject integrityMap = signupScriptMap.containsKey("resIntegrity") ? (JSONObject) signupScriptMap.get("resIntegrity") : new JSONObject();
            for (String cssUrl : cssUrlArray) {
                String cssCdnPath = StaticContentLoader.getStaticFilePath("/accounts" + cssUrl);
                integrityMap.put(cssCdnPath, StaticContentLoader.getContentChecksum("/accounts" + cssUrl));
                cssURLS.append(cssCdnPath).append(",");
            }
            cssURLS = cssURLS.deleteCharAt(cssURLS.length() - 1);
            signupScriptMap.put("cssURLs", cssURLS.toString());
            signupScriptMap.put("resIntegrity", integrityMap);
        }
        AccountsInternalConst.SignupMode spMode = AccountsInternalConst.SignupMode.getEnum(AccountsConfiguration.DEFAULT_SIGNUP_MODE.toStringValue());
        // For accounts sign-up with a valid configured default, that configured mode is used.
        // Otherwise the app's default mode comes first, then the request's mode parameter, then
        // the system default. Example: app default unset and mode=mobile gives the mobile mode if
        // that name is known.
        if(isAccountsSignup && spMode != null) {
            spMode = getDefaultSignupMode();
        }else {
            String defaultMode = ac.getValue(AppConfiguration.Config.SIGNUP_DEFAULT_MODE);
            spMode = AccountsInternalConst.SignupMode.getEnum(IAMUtil.isValid(defaultMode) ? defaultMode : request.getParameter("mode"));
            spMode = spMode != null ? spMode : getDefaultSignupMode();
        }
        signupScriptMap.put("signup_defaultmode", spMode.getMode());
        JSONObject signUpConfig = (JSONObject) signupScriptMap.get("signUpConfig");
        SignupAction.addSignupModeData(signUpConfig, spMode);
        // Only modes that take a password get the minimum length sent to the client.
        if (spMode.isPasswordRequired) {
            signUpConfig.put("minpwdlen", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH.toStringValue());
        }
        signupScriptMap.put("signUpConfig", signUpConfig);
        return signupScriptMap;
    }    


    private JSONArray getPortalDomains(String portalid) {
        // Returns the org's configured autofill domains that are also verified, in the configured
        // order, or null when there is no portal, no config, or a lookup error.
        if(Util.isValid(portalid)) {
            try {
               AccountsProto.Account.AccountConfiguration orgDomainListConf = Accounts.getAccountConfigurationURI(portalid, "signin.autofill.domain.list").GET();

               if(orgDomainListConf != null && IAMUtil.isValid(orgDomainListConf.getConfigValue())) {
                    JSONArray domainList = null;
                    // The config value is a comma-separated list; each entry is used exactly as
                    // written, without trimming.
                    List<String> domainsToBeListed = Arrays.asList(orgDomainListConf.getConfigValue().split(","));
                    AccountsProto.Account.Domain [] domains = Accounts.getDomainURI(portalid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, domainsToBeListed).and(new Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, Criteria.Comparator.EQUALS, "1"))).build().GETS();
                    if(domains != null) {
                        // When the counts match, every listed domain is taken as verified and the
                        // configured list is used directly; otherwise the list is filtered.
                        // Example: config "a.test,b.test,c.test" with only a.test and c.test
                        // verified gives ["a.test","c.test"].
                        if(domainsToBeListed.size() == domains.length) {
                            domainList = new JSONArray(domainsToBeListed);
                        } else {
                            domainList = new JSONArray();
                            for(String domain : domainsToBeListed) {
                                for(AccountsProto.Account.Domain domainObj : domains) {
                                    if(domain.equals(domainObj.getDomain())) {
                                        domainList.put(domain);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A null result from the domain query leaves domainList null, so callers treat
                    // it like no config.
                    return domainList;
                }
            } catch(ResourceException e) {
                LOGGER.log(Level.INFO, "Exception while getting portal domain info", e);
            }
        }
        return null;
    }

    @Override
    public boolean isUnconfirmedSigninModeAllowed() throws IAMException {
        // Off unless config sets it to "true".
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("allow.unconfirmed.primary.signin.mode", "false"));
    }

	@Override
	public void loadScreenContent(HttpServletRequest request, AccountsInternalConst.ScreenFileTemplate templateScreen, Map<String, Object> tagMap, Writer writer) throws IOException {

		Locale locale = I18NUtil.getLocale();
		
		Map<String, Object> rootMap = new HashMap<>();
		rootMap.put("za", templateScreen.getZAHash(request));
		rootMap.put("i18n", new I18NDirectiveModel(false));
		rootMap.put("Encoder", IAMEncoder.encoder());
		// Points templates at the v2/ui/templates directory next to the server home, built as a
		// system file path.
		rootMap.put("location", com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(),"..","v2","ui", "templates"));
		
		if(tagMap != null) {
		    // Caller tags are added last, so they replace the built-in za, i18n, Encoder and
		    // location entries if the keys clash.
		    rootMap.putAll(tagMap);
		}
		
		Template template = FileTemplateLoader.getTPLConfiguration().getTemplate(templateScreen.getPath(), locale);
		TemplateLoader.doProcessAndWrite(template, rootMap, writer);
	}


    @Override
    public String getConfigPrefix() {
        // An empty prefix means config keys and request URIs are used as they are, with no variant
        // prefix.
        return "";
    }


    @Override
    public String getRequestUriPrefix() {
        return "";
    }

    @Override
    public List<String> getAllowedModes(User user) throws IAMException {
        // The MFA modes a user may use are those the shared utility allows for that user.
        return com.zoho.accounts.internal.util.Util.getUserAllowedMfaModes(user);
    }

    @Override
    public boolean isAnnouncementEnabled(){
        // Announcements are always on for this handler.
        return true;
    }

    @Override
    public String getOrgContactSupportEmail(Org org) throws IAMException {
        if(org == null) {
            return null;
        }
        User contactUser = null;
        try {
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(org.getZOID(), "contact.admin.emailid"));
            if(conf != null && IAMUtil.isValid(conf.getConfigValue()) ) {
                contactUser = Util.USERAPI.getUser(conf.getConfigValue());
                if(contactUser != null && contactUser.isOrgAdmin()) {
                    return conf.getConfigValue();
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE,"Exception occured while retrieving org contact email ", e);
        }
        contactUser = org.getOrgContact() > 0 ? Util.USERAPI.getUser(org.getOrgContact()) : null;
        return contactUser != null ? contactUser.getContactEmail() : null;
    }

    @Override
    public boolean isSignupOnSignin(){
        // Both the deployment check and the config flag, default false, must pass.
        return Util.isArattai() && (boolean) AccountsConfiguration.getConfigurationTyped("enable.signup.on.signin", false);
    }

    @Override
    public String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String param , String serviceName) throws IAMException {
        // The SMS text comes only from the use case and locale; the service name does not change
        // it.
        return usecase.getMessage(locale, param);
    }

    @Override
    public String getSMSMessageByUser(AccountsInternalConst.MobileSMSUseCase usecase, User user, Locale locale, String serviceName, String... params) throws IAMException {
        return usecase.getMessageByUser(user, locale, params);
    }

    @Override
    public boolean isSigninOnRecovery() {
        // Sign-in from the recovery flow is always allowed here.
        return true;
    }

    @Override
    public AccountsInternalConst.SignupMode getDefaultSignupMode() {
        // An unknown or unset configured mode falls back to sign-up with email confirmation, so
        // this never returns null.
        AccountsInternalConst.SignupMode spMode = AccountsInternalConst.SignupMode.getEnum(AccountsConfiguration.DEFAULT_SIGNUP_MODE.toStringValue());
        return spMode != null ? spMode : AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
    }

    @Override
    public String getSAMLRedirectionURL(HttpServletRequest request) {
        // No SAML redirection URL is given; callers get null.
        return null;
    }
    
    @Override
    public User validateAndAddUserForJWT(String zoid, SigninJWSToken token) throws IAMException {
    	// JWT sign-in does not provision users here; null is returned.
    	return null;
    }

    @Override
    public Map<String, Object> loadSignupParams(HttpServletRequest request) {
        Map<String, Object> signupMap = super.loadSignupParams(request);
        signupMap.put("isDarkmode", "true".equals(request.getParameter("darkmode")) ? 1 : 0);
        signupMap.put("isGoogleVerifyNeeded", (Boolean)AccountsConfiguration.getConfigurationTyped("is.google.verify.need.for.signin",false) ? 1 : 0);
        if (Util.isCharm()) {
            signupMap.put("validSignupURL", AccountsConfiguration.CHARM_VAILD_SIGNUP_URL.toStringValue());
        }
    	String lang = I18NUtil.getLocale().getLanguage();
    	signupMap.put("rtl", isRTLenabled(lang));
        return signupMap;
    }

    @Override
    public boolean isSigninViaMagicLinkAllowed(String serviceName) {
        // Magic-link sign-in is off unless config sets it to "true"; the service name is not used.
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.magic.link.signin", "false"));
    }

    @Override
    public int getMagicLinkValidityInHours() {
        // The validity defaults to 24 hours when no value is configured.
        return IAMUtil.getInt(AccountsConfiguration.getConfiguration("magic.link.max.allowed.expiry.hours","24"));
    } 
    @Override
	public String getSigninURL(HttpServletRequest request) {
		// The sign-in URL is the server URL for this request with "/signin" added.
		return getServerURL(request)+"/signin";
	}

    @Override
    public String getMFAIssuerName() {
        // The issuer label shown in authenticator apps is the configured TFA secret-key label.
        return (String)AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue();
    }
    
    @Override
    public AgentResourceProto.ZAID.ZUID.SystemOpenId getOpenId(String openId) throws ResourceException{
        return OpenIDUtil.getOpenId(openId);
    }

    @Override
    public User getUserByEmail(String emailId) throws IAMException{
        return Util.USERAPI.getUser(emailId);
    }
    
    @Override
    public boolean isMFAStatusMailDisabled() {
        return false;
    }

    @Override
    public User validateAndAddUserForOIDC(OIDCHandler oidcHandler, Map<String, String> userDataMap) throws IAMException {
        // OIDC sign-in does not provision users here; null is returned.
        return null;
    }
}
