/*
 * Supplies portal-specific sign-in, sign-up, recovery, and SAML, JWT and OIDC provisioning
 * behaviour by overriding DataHandler hooks with lookups scoped to the current portal. Many
 * methods first read the current account id (zaid), the optional app-account id (zaaid) and the
 * org type (-1 when unset) from ClientPortalUtil, and prefer zaaid over zaid when choosing which
 * portal configuration or user store to query. Redirect, CSS, recovery and sign-up URLs are all
 * vetted through isTrustedDomain. URL builders such as getServerURL, getSigninURL and the SAML
 * methods share the path produced by getRequestUriPrefix. Template maps are built by calling the
 * superclass first and then adding or overwriting portal keys.
 */
package com.zoho.accounts.internal.portal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.ClientUserAPILoginHandler;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.jwt.SigninJWSToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.servlet.SignupAction;
import com.zoho.accounts.templateengine.ClientPortalTemplateLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Portal specific data handler
 */

public class ClientPortalDataHandler extends DataHandler {
    
    private static final Logger LOGGER = Logger.getLogger(ClientPortalDataHandler.class.getName());

    /**
     * Resolves a login id to a portal user. An invalid current zaid raises O121 before any lookup
     * is made.
     */
    @Override
    public User getUser(String loginid, HttpServletRequest request) throws IAMException {
        String zaid = ClientPortalUtil.getCurrentZAID();
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        int orgType = ClientPortalUtil.getCurrentOrgType();
        // Both conditions are needed for the app-account lookup by email. With org type -1 the
        // zaid-scoped lookup below is used, even when a zaaid exists.
        if(Util.isValid(zaaid) && orgType != -1) {
            return Util.clientPortalAPI.getUserByEmail(orgType, zaaid, loginid);
        }
        return Util.clientPortalAPI.getUser(zaid, loginid);
    }

    /**
     * Looks the zuid up in the app account when a zaaid is valid, otherwise in the portal account.
     * A miss inside an app account is not final: if the current request marks the user as an
     * invited portal user, the user is fetched from the general user API instead. Without a zaaid,
     * a null result is returned as it is.
     */
    @Override
    public User getUserByZUID(String zuid) throws IAMException {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        User user = Util.clientPortalAPI.getUserByZuid(ClientPortalUtil.getCurrentOrgType(), Util.isValid(zaaid) ? zaaid : zaid, zuid);
        if (Util.isValid(zaaid) && user == null) {
            // Without a current request the flag is false. The attribute is read as a String and
            // parsed, so anything other than a case-insensitive "true", including a missing
            // attribute, counts as not invited.
            boolean isInvitedUser =  IAMUtil.getCurrentRequest() != null ? Boolean.parseBoolean((String) IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue())) : false;
            if(isInvitedUser) {
                return Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
            } else {
                return null;
            }
            
        }
        return user;
    }

    /**
     * Portal sign-ins have no geo data-centre routing, so this override returns null.
     */
    @Override
    public SystemResourceProto.DCLocation getGeoDCLocation(String loginid) {
        return null;
    }

    /**
     * The cookie domain is the exact host name of the request, so cookies are not widened to a
     * parent domain.
     */
    @Override
    public String getCookieDomain(HttpServletRequest request) {
        return request.getServerName();
    }

    /**
     * Decides whether the domain of serviceurl is trusted. It tries four sources in order and
     * returns true on the first match: a preview-domain regex (preview requests only), the app's
     * clientportal.trusted.domain regex, the portal org's verified domains, and the account's
     * custom.domain.name setting. The user argument is not read. A null domain from
     * IAMUtil.getDomain is rejected at once.
     */
    @Override
    public boolean isTrustedDomain(HttpServletRequest request, User user, String serviceName, String serviceurl) {
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String domain=IAMUtil.getDomain(serviceurl);
        if(domain == null){
            return false;
        }
        if(ClientPortalUtil.isPreviewRequest(request)) {
            String previewDomains = AccountsConfiguration.getConfiguration("portal.trusted.preview.domains", "");
            if (Util.isValid(previewDomains)) {
                // matches() anchors both ends against the lower-cased domain, so a pattern such as
                // .*\.example\.com accepts a.example.com but not example.com.other.
                Pattern previewDomainPattern = Pattern.compile(previewDomains);
                if (previewDomainPattern.matcher(domain.toLowerCase()).matches())
                {
                    return true;
                }
            }
        }
        // When the caller gives no service name, it is taken from the request. The generic
        // "AaaServer" name is then replaced by the current app account's app name, so that the
        // app's own trusted-domain pattern is used. If loading the app account fails, this is only
        // logged and the generic name stays.
        if (serviceName == null) {
            serviceName = getServiceName(request);
            if("AaaServer".equalsIgnoreCase(serviceName) && zaaid != null) {
                try {
                    AccountsProto.Account.AppAccount appa = Util.appAccountAPI.getAppAccount(IAMUtil.getLong(zaaid));
                    serviceName = appa.getAppName();
                } catch (IAMException e) {
                    LOGGER.log(Level.WARNING, null, e);
                }
            }
        }
        if ( serviceName != null) {
            // The trusted-domain pattern is per application, read from that app's configuration.
            // An empty value skips this source.
            String trustedDomain =AppConfiguration.getInstance(serviceName).getValue("clientportal.trusted.domain");
            if (Util.isValid(trustedDomain)) {
                Pattern trustedDomainPatten = Pattern.compile(trustedDomain);
                if (trustedDomainPatten.matcher(domain.toLowerCase()).matches())
                {
                    return true;
                }
            }
        }
        try {
            String zaid = ClientPortalUtil.getCurrentZAID();
            // An org domain trusts itself and every subdomain, but only once verified. With a
            // verified shop.example.com, both shop.example.com and eu.shop.example.com pass.
            // myshop.example.com fails, because the suffix test requires the leading dot.
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(IAMUtil.getLong(zaid));
            if (orgDomains != null) {
                for (OrgDomain orgDomain : orgDomains) {
                    if (orgDomain != null && (domain.equalsIgnoreCase(orgDomain.getDomainName())
                            || domain.endsWith("." + orgDomain.getDomainName())) && orgDomain.isVerified()) {
                        return true;
                    }
                }
            }
            // Last fallback: the account-level custom domain must equal the URL's domain exactly,
            // case-sensitively, unlike the case-insensitive org-domain test above.
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI (zaid, "custom.domain.name"));
            if(conf != null) {
                if(domain.equals(conf.getConfigValue())){
                    return true;
                }
            }
        } catch (IAMException ex) {
            // Lookup errors are logged and the method falls through to false, so a failed lookup
            // never grants trust.
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    /**
     * Form for callers without a request in hand; it uses the thread's current request.
     */
    @Override
    public String validateAndGetTrustedUrl(long zuid, String serviceName, String serviceurl) {
        return validateAndGetTrustedUrl(IAMUtil.getCurrentRequest(), zuid, serviceName, serviceurl);
    }

    /**
     * Returns the URL unchanged when trusted. Otherwise it returns a portal error URL carrying the
     * invalid_redirect_uri code rather than throwing, so callers still get a redirect target.
     */
    @Override
    public String validateAndGetTrustedUrl(HttpServletRequest request, long zuid, String serviceName, String serviceurl) {
        if(!isTrustedDomain(request, null, serviceName, serviceurl)) {
            return ClientPortalUtil.getClientErrorUrl(OAuthException.OAuthErrorCode.invalid_redirect_uri.name(), null, false);
        }
        return serviceurl;
    }

    /**
     * Just-in-time provisioning for SAML sign-in. It fails with SAML105 when signup is not
     * allowed. An existing user with the email is reused; otherwise a user is created and then
     * re-read. Finally the user joins the app account unless that portal disables member addition.
     */
    @Override
    public User addUserForSAML(String zoid, String zaaid, String emailId, JSONObject attributes, String jitArrStr, int orgType, String authdomain, String serviceName) throws ResourceException, IAMException {
        if (!isSignupAllowed()) {
            throw new IAMException(IAMException.IAMErrorCode.SAML105);
        }
        boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zoid, zaaid);
        if (!isUserAddAllowed) {
            // When the user limit is exceeded, O116 is thrown unless enable.max.user.check is set
            // to something other than true. In that case the overflow is only logged and the user
            // is still added.
            boolean isMaxUserCheckEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"));
            if(isMaxUserCheckEnabled)
                throw new IAMException(IAMException.IAMErrorCode.O116);
            else
                LOGGER.log(Level.INFO, "Maximum limt reached while adding user");
        }
        // Looks the email up under the account's USER.USEREMAIL path. A non-null result means the
        // email already belongs to a user of this account, and no user is created.
        AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zoid, Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), emailId).GET();
        if (user == null) {
            // IAMUtil.getCurrentRequest() is dereferenced here, so the creation path must run
            // within a request.
            String remoteAddr = IAMUtil.getCurrentRequest().getRemoteAddr();
            // The returned array is read as first name, last name and display name at indexes 0, 1
            // and 2 by the builder below.
            String[] userDetails = SAMLEngine.getUserDetails(zoid, authdomain, emailId, attributes, jitArrStr);
            // The POST flags the user for the admin-approval signup check and sets the
            // disable-mail header. The auth type is PORTAL and the identity provider is SAML.
            Accounts.getUserURI(zoid).addAttribute(AccountsInternalConst.Attributes.ADMIN_APPROVAL_SIGNUP_CHECK_REQUIRED.getValue(), "true").addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true").POST(AccountsProto.Account.User.newBuilder().
                    setAuthType("PORTAL").
                    setRegistrationIpAddress(remoteAddr).
                    setFirstName(userDetails[0]).
                    setDisplayName(userDetails[2]).
                    setLastName(userDetails[1]).
                    setIdp(AccountsConstants.IdentityProvider.SAML.dbValue()).
                    addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().
                            setEmailId(emailId)).
                    build());
            // The POST result is not used. The new user is re-read by email to obtain its zuid,
            // and that email is then marked verified with a PUT.
            user = (AccountsProto.Account.User)Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zoid, Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), emailId).GET();
            Accounts.getUserEmailURI(zoid, user.getZuid(), emailId).PUT(AccountsProto.Account.User.UserEmail.newBuilder().
                    setIsVerified(true).
                    build());
        }
        // Membership is added only when a zaaid is given and the disable-member-addition config is
        // not exactly "true". Existing users pass through here too, so every SAML sign-in calls
        // addPortalAccountMember.
        if (zaaid != null && !"true".equals(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.DISABLE_APPACCOUNT_MEMBER_ADDITION.getConfigName()))) {
            ClientPortalUtil.addPortalAccountMember(user.getZuid(), zaaid, serviceName);
        }
        // Converts the account-level proto to the User type under the numeric zoid.
        return ProtoToZliteUtil.toUser(IAMUtil.getLong(zoid), user);
    }

    /**
     * Builds the URL the IdP posts SAML responses to, in one of three shapes. The first is the
     * primary org domain plus /accounts/p/{zaaid}/signin/samlsp/{zaaid}. The second is the same
     * path on this server under the newer scheme. The third is the legacy
     * /accounts/csamlresponse/{zaid}, placed on the client server URL when accounts-domain
     * compatibility is on. The saml argument is not read. A configuration error gives null.
     */
    @Override
    public String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml saml) {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            boolean isUrlCompatibilityOnAccountsDomain =  "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_COMPATIBILITY_WITH_ACCOUNTS_DOMAIN.getConfigName()));
            boolean isNewSamlAuth = false;
            // Without a valid zaaid the per-app-account path cannot be formed, so only the legacy
            // shape remains.
            if(Util.isValid(zaaid)) {
                boolean usePrimaryDomain = "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.IDP_ACS_URL_IN_PRIMARY_DOMAIN.getConfigName()));
                if(usePrimaryDomain) {
                    OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
                    // If no primary domain exists, control falls through with isNewSamlAuth still
                    // false, which yields the legacy URL.
                    if(domain != null) {
                        // The context path is empty when there is no current request.
                        String contextPath = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getContextPath() : "";
                        return request.getScheme() + "://" + domain.getDomainName() + contextPath + "/accounts/p/" + zaaid + "/signin/samlsp/" + zaaid;
                    }
                } else {
                    // The newer scheme applies only when neither accounts-domain compatibility nor
                    // backward compatibility is set to true.
                    isNewSamlAuth = !isUrlCompatibilityOnAccountsDomain && !"true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_BACKWARD_COMPATIBILITY.getConfigName()));
                }
            }
            if(isNewSamlAuth) {
                return super.getServerURL(request) + "/accounts/p/" + zaaid + "/signin/samlsp/" + zaaid;
            } else {
                // Example: with compatibility on and zaid 42, the result is the client server URL
                // followed by /accounts/csamlresponse/42.
                return isUrlCompatibilityOnAccountsDomain ? IAMProxy.getClientServerURL() + "/accounts/csamlresponse/" + zaid : super.getServerURL(request) + "/accounts/csamlresponse/" + zaid;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching SAML ACS URLfor the portal zaid : " + zaid, e);
        }
        return null;
    }

    /**
     * The temporary auth step is skipped only when the service URL's domain equals the request
     * host's domain, ignoring case. A null domain on either side means it is needed.
     */
    @Override
    public boolean isServiceTempAuthNeeded(HttpServletRequest request, String serviceurl) {
        String reqDomain = IAMUtil.getDomain(request.getServerName());
        String serviceURLDomain = IAMUtil.getDomain(serviceurl);
        if (reqDomain != null && reqDomain.equalsIgnoreCase(serviceURLDomain)){
            return false ;
        }
        return true;
    }
    
    @Override
    public boolean isClientPortal() {
        return true;
    }

    
    /**
     * Signup is open only when four checks all pass, evaluated left to right with
     * short-circuiting: the global enable.portal.user.registration flag, the superclass rule, the
     * portal's own signup setting (zaaid preferred), and the max-user limit. A ResourceException
     * from any of them is logged, and the method then returns true.
     */
    @Override
    public boolean isSignupAllowed() {
        try {
            String zaid = ClientPortalUtil.getCurrentZAID();
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.portal.user.registration", true) &&
                    super.isSignupAllowed() && ClientPortalUtil.isPortalSignupAllowed(Util.isValid(zaaid) ? zaaid : zaid) &&
                    ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while checking issignup enabled/not ", e);
        }
        return true;
    }

    @Override
    public boolean isUserNameExists(String zaid, String userName) throws ResourceException {
        // A non-null GET on the account's screen-name resource means the user name is already
        // taken within that zaid.
        return Accounts.getScreenNameURI(zaid, "_@DOUBLE_SLASH@", userName).GET() != null;
    }

    @Override
    public boolean isMobileUserNameExists(String zaid, String country, String mobileNumber) throws ResourceException {
        // The number is formatted with the country's ISD code before the lookup, so the same local
        // number under two countries is checked as two different names.
        return Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", UserPhone.formatToIAMMobile( "" + SMSUtil.getISDCode(country), mobileNumber )).GET() != null;
    }
    
    /**
     * Captcha is required if either the app configuration or the portal configuration says "true".
     * The app value is checked first and short-circuits. A failure reading the portal
     * configuration is logged and treated as not required.
     */
    @Override
    public boolean isCaptchaRequiredForSignup(AppConfiguration ac) {
        if (Util.isValid(ac)) {
            String appConfig = ac.getValue(AppConfiguration.Config.CLIENT_SIGNUP_CAPTCHA_REQUIRED);
            if ("true".equalsIgnoreCase(appConfig)) {
                return true;
            }
        }
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String zaid = ClientPortalUtil.getCurrentZAID();
        try {
            String portalConfig = Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid)?zaaid:zaid, "signup.captcha.required");
            if (Util.isValid(portalConfig) && "true".equalsIgnoreCase(portalConfig)) {
                return true;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Portal configuration", e);
        }
        return false;
    }

    /**
     * Two-argument form with no request passed in; it runs the same checks as the four-argument
     * overload, with no user.
     */
    @Override
    public boolean isTrustedDomain(String serviceName, String serviceurl) {
        return isTrustedDomain(IAMUtil.getCurrentRequest(),null,serviceName,serviceurl);
    }

	/**
	 * Extends the superclass sign-in template hash with portal keys: identifiers, cookie domain,
	 * CSS, magic-link digest details, channel flags, recovery and sign-up links, federated sign-in
	 * buttons and the IDP request URL. A ResourceException stops filling keys at that point and is
	 * logged. The partly filled hash is still returned, and the preview flag is set in either
	 * case.
	 */
	@Override
	public SimpleHash loadSigninParams(HttpServletRequest request) {
        SimpleHash clientHash = super.loadSigninParams(request);
        try {
            String portalID=ClientPortalUtil.getCurrentZAID();
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            clientHash.put("app_display_name",ClientPortalUtil.getAppDisplayName());
            clientHash.put("clientid",portalID);
            clientHash.put("isClientPortal",1);
            clientHash.put("cookieDomain",request.getServerName());
            
            clientHash.put("hide_change", "true".equals(request.getParameter("hide_change")));
            // Fixed values that replace whatever the superclass stored under iamurl and UrlScheme.
            clientHash.put("iamurl", "/");
            clientHash.put("UrlScheme", "");
            
            // With no css_url parameter the template gets an empty string. A css_url whose domain
            // resolves and passes isTrustedDomain is kept; any other value is replaced by "/404".
            String css_url = "";
            if (request.getParameter("css_url") != null) {
                String tmpcss_url = request.getParameter("css_url");
                String domain=ClientPortalUtil.getDomain(tmpcss_url, request);
                if(Util.isValid(domain) && isTrustedDomain(request,null,null,domain)){
                    css_url=tmpcss_url;
                } else {
                    css_url="/404";
                }
            }
            clientHash.put("css_url", css_url);
            clientHash.put("supportEmailAddress", SigninUtil.getMorphedEmail(Util.getSupportEmailId()));
            
            if (request.getParameter("idp") != null) {
                clientHash.put("idp", request.getParameter("idp"));
            }
            
            // A magic-link digest is echoed as magicdigest. The service URL comes from the
            // serviceurl parameter if present, else from the stored digest, and is resolved
            // through getAppURL. Any failure here is logged and leaves serviceurl unset without
            // aborting the hash.
            String digest = request.getParameter("digest");
            if (digest != null) {
                clientHash.put("magicdigest", digest);
                try {
                    AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.MAGIC_LINK));
                    String serviceurl = com.zoho.accounts.internal.util.Util.getAppURL(getServiceName(request), request.getParameter("serviceurl")!=null?request.getParameter("serviceurl"):digestObj.getServiceUrl());
                    clientHash.put("serviceurl", serviceurl);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while getting digets info ", e);
                }

            }
            clientHash.put("rtlneeded", "true".equals(request.getParameter("rtlneeded")));
            // mobileOnly is set from isEmailBlocked and emailOnly from isMobileBlocked: blocking
            // one channel leaves only the other.
            clientHash.put("mobileOnly", ClientPortalUtil.isEmailBlocked());
            clientHash.put("emailOnly", ClientPortalUtil.isMobileBlocked());
            
            // These portal flags are parsed with Boolean.parseBoolean, so a missing configuration
            // value reads as false.
            clientHash.put("autocompleteoff", Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(portalID, AccountsInternalConst.ClientPortalConfiguration.AUTOCOMPLETE_OFF.getConfigName())));
            clientHash.put("captcha_prefix", "/accounts/p");
            clientHash.put("show_CC_onload", Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(portalID, "signin.showCC.onload")));
            clientHash.put("rendermovileUV", Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(portalID, "signin.renderUV.mobile")));
            
            // A recovery or sign-up link is accepted when IAMUtil.getDomain finds no valid domain,
            // as for a relative path, or when the link is trusted. Otherwise the key is left out
            // of the hash.
            String recoveryurl = request.getParameter("recoveryurl");
            if (recoveryurl != null) {
                String domain = IAMUtil.getDomain(recoveryurl);
                if (!Util.isValid(domain) || isTrustedDomain(request, null, null, recoveryurl))
                    clientHash.put("recoveryurl", recoveryurl);
            }

            String signupurl = request.getParameter("signupurl");
            if (signupurl != null) {
                String domain = IAMUtil.getDomain(signupurl);
                if (!Util.isValid(domain) || isTrustedDomain(request, null, null, signupurl))
                    clientHash.put("signupurl", signupurl);
            }

            // Federated sign-in buttons: hide_fs=true hides them all. Otherwise the portal's
            // client.allowed.idps regex must exist and fully match a provider's prefix for that
            // button to show, and each provider's own hide parameter can still switch it off.
            if (!"true".equalsIgnoreCase(request.getParameter("hide_fs"))){
                Pattern allowedIdpPattern = null;
                String allowedIDPs = Util.clientPortalAPI.getClientPortalConfiguration(portalID, "client.allowed.idps");
                if (Util.isValid(allowedIDPs)) {
                    allowedIdpPattern = Pattern.compile(allowedIDPs);
                } else {
                    clientHash.put("showfs", false);
                    allowedIdpPattern = null;
                }

                if (allowedIdpPattern != null) {
                    // Example: if the pattern matches exactly two provider prefixes and the
                    // request sets the hide parameter for one of them, one button remains and
                    // showfs is true. Hiding both leaves showfs false.
                    boolean showzoho = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()).matches();
                    boolean showgoogle = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.GOOGLE.getProviderPrefix()).matches();
                    boolean showlinkedin = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.LINKEDIN.getProviderPrefix()).matches();
                    boolean showazure = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.AZURE.getProviderPrefix()).matches();
                    boolean showfbconnect = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.FACEBOOK.getProviderPrefix()).matches();
                    boolean showapple = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.APPLE.getProviderPrefix()).matches();
                    showzoho = showzoho && !"true".equalsIgnoreCase(request.getParameter("hidezoho"));
                    showgoogle = showgoogle && !"true".equalsIgnoreCase(request.getParameter("hidegooglesignin"));
                    showlinkedin = showlinkedin && !"true".equalsIgnoreCase(request.getParameter("hidelinkedin"));
                    showazure = showazure && !"true".equalsIgnoreCase(request.getParameter("hideazure"));
                    showfbconnect = showfbconnect && !"true".equalsIgnoreCase(request.getParameter("hidefbconnect"));
                    showapple = showapple && !"true".equalsIgnoreCase(request.getParameter("hideapple"));
                    if (showzoho || showgoogle || showlinkedin || showazure || showfbconnect || showapple) {
                        clientHash.put("showfs", true);
                        clientHash.put("showzoho", showzoho);
                        clientHash.put("showgoogle", showgoogle);
                        clientHash.put("showlinkedin", showlinkedin);
                        clientHash.put("showazure", showazure);
                        clientHash.put("showfacebook", showfbconnect);
                        clientHash.put("showapple", showapple);

                        // IDPRequestURL is absolute on the primary org domain when the app account
                        // asks for it and that domain exists, and absolute on the client server
                        // URL under accounts-domain compatibility. If the primary domain is
                        // requested but missing, it stays relative because the compatibility
                        // branch is skipped. It always ends with the URI prefix and
                        // /clientidprequest; for example, zaaid 900 with no org type gives
                        // /accounts/p/900/clientidprequest.
                        boolean usePrimaryDomain;

                        StringBuilder IDPRequestURL = new StringBuilder();
                        usePrimaryDomain = false;
                        if(Util.isValid(zaaid)) {
                            usePrimaryDomain = "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.IDP_ACS_URL_IN_PRIMARY_DOMAIN.getConfigName()));
                            if(usePrimaryDomain) {
                                OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(Long.parseLong(portalID));
                                if(domain != null) {
                                    IDPRequestURL.append(request.getScheme()).append("://").append(domain.getDomainName());
                                }
                            }
                        }
                        if(!usePrimaryDomain) {
                            boolean isUrlCompatibilityOnAccountsDomain = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.IDP_URL_COMPATIBILITY_WITH_ACCOUNTS_DOMAIN.getConfigName()));
                            if(isUrlCompatibilityOnAccountsDomain) {
                                IDPRequestURL.append(IAMProxy.getClientServerURL());
                            }
                        }
                        IDPRequestURL.append(getRequestUriPrefix()).append("/clientidprequest");
                        clientHash.put("IDPRequestURL", IDPRequestURL);
                    } else {
                        clientHash.put("showfs", false);
                    }
                }
            } else {
                clientHash.put("showfs", false);
            }
            
            // Copied straight from the orgtype parameter, so the value may be null.
            clientHash.put("orgType", request.getParameter("orgtype"));
            
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting portal details", e);
        }
        // Set outside the try block, so the preview flag survives an earlier failure. It depends
        // on the request URI ending with the context path plus the preview sign-in URI.
        if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.PREVIEW_SIGNIN.getURI())) {
            clientHash.put("is_preview_signin", true);
        }
        return clientHash;
    }

    /**
     * Takes serviceurl from the parameter, else from the digest.serviceurl request attribute, else
     * returns null. Values recognised by startsWithHttp must pass isTrustedDomain, or an
     * IAMSecurityException with CP116's description is thrown. Other values are joined to the
     * superclass server URL (not the prefixed one from getServerURL), with a slash added when
     * missing: "home" becomes server URL plus "/home".
     */
    @Override
    public String getRedirectURL(HttpServletRequest request) {
        String redirectUrl = request.getParameter("serviceurl");
        if (!IAMUtil.isValid(redirectUrl)) {
            redirectUrl = (String) request.getAttribute("digest.serviceurl");
            if (!IAMUtil.isValid(redirectUrl)) {
                return null;
            }
        }
        if (AccountsUtil.startsWithHttp(redirectUrl)) {
            if (!isTrustedDomain(request, null, getServiceName(request), redirectUrl)) {
                throw new IAMSecurityException(IAMException.IAMErrorCode.CP116.getDescription());
            }
            return redirectUrl;
        }
        return super.getServerURL(request) + (redirectUrl.startsWith("/") ? redirectUrl : "/" + redirectUrl);
    }
    
    @Override
    public String getServerURL(HttpServletRequest request) {
        return super.getServerURL(request).concat(getRequestUriPrefix());
}
	
	/**
	 * Adds portal keys to the superclass recovery map. css_url follows the same trust rule as on
	 * sign-in, and the crossed mobileOnly/emailOnly flags work the same way. The preview flag is
	 * set only for the preview forgot-password URI.
	 */
	@Override
    public Map<String, Object> loadRecoveryParams(HttpServletRequest request) {
    	
        Map<String, Object> clientRecoveryMap = super.loadRecoveryParams(request);
        clientRecoveryMap.put("isClientPortal", 1);
        String css_url = "";
        if (request.getParameter("css_url") != null) {
            String tmpcss_url = request.getParameter("css_url");
            String domain=ClientPortalUtil.getDomain(tmpcss_url,request);
            if(Util.isValid(domain) && isTrustedDomain(request,null,null,domain)) {
                css_url=tmpcss_url;
            } else {
                css_url="/404";
            }
        }
        clientRecoveryMap.put("css_url", css_url);
        clientRecoveryMap.put("org_type", request.getParameter("orgtype"));
        clientRecoveryMap.put("mobileOnly", ClientPortalUtil.isEmailBlocked());
        clientRecoveryMap.put("emailOnly", ClientPortalUtil.isMobileBlocked());
        
        if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.PREVIEW_FORGOT_PASSWORD.getURI())) {
            clientRecoveryMap.put("is_preview_fp", true);
        }
        return clientRecoveryMap;
    }

    /**
     * Adds support_email only when the portal's org is found. Long.parseLong throws
     * NumberFormatException for a null or non-numeric zaid, and that propagates through the
     * declared Exception.
     */
    @Override
    public Map<String,Object> loadAnnouncementParams(HttpServletRequest request, SignInParams params) throws Exception {
    	Map<String,Object> clientAnnMap = super.loadAnnouncementParams(request, params);
    	Org org = Util.ORGAPI.getOrg(Long.parseLong(ClientPortalUtil.getCurrentZAID()));
    	if (org != null)
            clientAnnMap.put("support_email", getOrgContactSupportEmail(org));
        return clientAnnMap;
    }
    
    /**
     * Builds the sign-up script data. With no recognised mode parameter, the portal's default mode
     * is used and exposed as signup_defaultmode. An explicit mode must fully match the portal's
     * signup.allowed.modes regex when one is set, or an Exception aborts the page. For modes that
     * need a password, the minimum length and, if enabled, the password policy list are added.
     */
    @Override
    public Map<String, Object> loadSignupScript(HttpServletRequest request) throws Exception {
    	Map<String, Object> signupScriptMap = super.loadSignupScript(request);
    	String zaid = ClientPortalUtil.getCurrentZAID();
        // Read from the zaid-level configuration only; a missing value parses to false.
        signupScriptMap.put("autoReadSMSEnabled", Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(zaid, "portal.auto.read.otp.enabled")));
        signupScriptMap.put("isDataCenterChangeNeeded", (int)0);
        signupScriptMap.put("enableSignupStaticDomainFunction", AccountsConfiguration.getConfigurationTyped("enable.iam.customesignup.staticdomain.replace.function", false));
        signupScriptMap.put("captcha_prefix", "/accounts/p");
        // A null from getEnum, for example for a missing mode parameter, selects the default mode.
        AccountsInternalConst.SignupMode spMode = AccountsInternalConst.SignupMode.getEnum(request.getParameter("mode"));
        if(spMode == null) {
            spMode = getDefaultSignupMode();
            signupScriptMap.put("signup_defaultmode",spMode.getMode());
        } else {
            String spAllowed = Util.clientPortalAPI.getClientPortalConfiguration(zaid, "signup.allowed.modes");
            if(spAllowed != null && !Pattern.compile(spAllowed).matcher(spMode.getMode()).matches()) {
                throw new Exception("Signup Mode Not Allowed");
            }
        }
        // signUpConfig must already be in the map from the superclass. It is changed in place and
        // stored again under the same key.
        JSONObject signUpConfig = (JSONObject) signupScriptMap.get("signUpConfig");
        SignupAction.addSignupModeData(signUpConfig, spMode);
        String configPrefix = getConfigPrefix();
        if(spMode.isPasswordRequired) {
            signUpConfig.put("minpwdlen", Util.getUserPasswordDefaultMinLength(IAMUtil.getLong(zaid)));
            // Keys are built with getConfigPrefix, so they read portal.password.info.error.codes
            // (default true) and portal.password.info.common.error.message (default false).
            boolean isPasswordPolicyEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped(configPrefix + "password.info.error.codes",true);
            if (isPasswordPolicyEnabled) {
                JSONArray passwordInfo = new JSONArray();
                passwordInfo = ClientPortalUtil.getPasswordPolicyJSONArray(zaid);
                boolean isPasswordCommonErrorMessageEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped(configPrefix + "password.info.common.error.message", false);
                if (isPasswordCommonErrorMessageEnabled) {
                    // When the common message is on, one extra PP100 entry is appended to the
                    // policy array. It carries the localized policy message filled with the
                    // minimum length.
                    passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP100)
                            .put("message",
                                    I18NUtil.getMessage("IAM.ERROR.PASSWORD.POLICY.MESSAGE",
                                            Util.getUserPasswordDefaultMinLength(IAMUtil.getLong(zaid)))));
                }
                signupScriptMap.put("zaPasswordPolicy", passwordInfo);
            }
        }
        signupScriptMap.put("signUpConfig", signUpConfig);
        return signupScriptMap;
    }

    /**
     * Reads the allow-unconfirmed-signin setting from the app account when zaaid is non-null, else
     * from the portal account. Only a value that parses to true allows it.
     */
    @Override
    public boolean isUnconfirmedSigninModeAllowed() throws IAMException {
        if(Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration((ClientPortalUtil.getCurrentZAAID() != null ? ClientPortalUtil.getCurrentZAAID() : ClientPortalUtil.getCurrentZAID()), AccountsInternalConst.ClientPortalConfiguration.ALLOW_UNCONFIRMED_SIGNIN_MODE.getConfigName()))) {
            return true;
        }
        return false;
    }

    /**
     * Renders a portal screen template to the writer from a FreeMarker root map. Later putAll
     * calls overwrite earlier keys: the portal template map overrides the fixed entries, and the
     * caller's tagMap overrides everything. The template is picked by the screen enum's name and
     * the current locale, from the app's template configuration.
     */
    @Override
    public void loadScreenContent(HttpServletRequest request, AccountsInternalConst.ScreenFileTemplate templateScreen, Map<String, Object> tagMap, Writer writer) throws IOException {
        Locale locale = I18NUtil.getLocale();
        String appname = getServiceName(request);

        Map<String, Object> rootMap = new HashMap<>();
        rootMap.put("app_display_name", ClientPortalUtil.getAppDisplayName());
        rootMap.put("cp_contextpath", request.getContextPath() + getRequestUriPrefix());
        // Points at v2/ui/templates, reached by going one directory up from the server home.
        rootMap.put("location", com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "..","v2", "ui", "templates"));
        rootMap.put("za", templateScreen.getZAHash(request));
        rootMap.put("Encoder", IAMEncoder.encoder());
        rootMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
        rootMap.putAll(TemplateLoader.getClientPortalTemplateMap(ClientPortalUtil.getCurrentZAID(), ClientPortalUtil.getCurrentZAAID(), appname,null));
        if (tagMap != null) {
            rootMap.putAll(tagMap);
        }
        Template template = null;
        template = ClientPortalTemplateLoader.getTPLConfiguration(appname).getTemplate(templateScreen.name(), locale);
        TemplateLoader.doProcessAndWrite(template, rootMap, writer);
    }
    
    
    /**
     * Prefix for configuration keys built from it, as in loadSignupScript.
     */
    @Override
    public String getConfigPrefix() {
        return "portal.";
    }

    /**
     * Builds /accounts/p/, then an optional "{orgType}-", then the zaaid if valid, else the zaid.
     * With org type 5 and zaaid 900 this gives /accounts/p/5-900. With org type -1, or
     * portal.uri.append.orgtype=false, it gives /accounts/p/900.
     */
    @Override
    public String getRequestUriPrefix() {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        int orgType = ClientPortalUtil.getCurrentOrgType();
        boolean isOrgtypeEnabled = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("portal.uri.append.orgtype", "true"));
        StringBuilder uriPrefix = new StringBuilder("/accounts/p/");
        if (isOrgtypeEnabled) {
          if (orgType != -1) {
            uriPrefix.append(orgType + "-");
          }
        }
        return uriPrefix.append(Util.isValid(zaaid)? zaaid : zaid).toString();
    }

    /**
     * Uses the user's auth-domain MFA policy modes. A null or empty list falls back to a single
     * TOTP entry, holding its db value as a string, in a fixed-size list.
     */
    @Override
    public List<String> getAllowedModes(User user) throws IAMException {
        List<String> list = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
        if (list == null || list.isEmpty()) {
            list = Arrays.asList(new String[]{String.valueOf(AccountsConstants.MFAPreference.TOTP.dbValue())});
        }
        return list;
    }
    
    /**
     * A global clientportal.enable.announcement=true turns announcements on for every portal.
     * Otherwise the per-portal setting decides, with zaaid preferred. Any exception is logged and
     * disables announcements.
     */
    @Override
    public boolean isAnnouncementEnabled() {
        try {
            boolean isAnnouncementEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("clientportal.enable.announcement", "false"));
            if (isAnnouncementEnabled) {
                return true;
            }
            String zaid = ClientPortalUtil.getCurrentZAID();
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            return Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_ANNOUNCEMENT.getConfigName()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting announcement portal configuration", e);
            return false;
        }
    }
    
    /**
     * Prefers the portal's admin.emailid setting, read only when zaid is valid, from zaaid when it
     * is non-null. Failing that, it uses the contact email of the org's contact user, loading the
     * org by zaid when none is passed. Returns null when neither source yields a value.
     */
    @Override
    public String getOrgContactSupportEmail(Org org) throws IAMException {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String clientPortalOrgContact = null;
        try {
            if (Util.isValid(zaid)) {
                clientPortalOrgContact = Util.clientPortalAPI.getClientPortalConfiguration(zaaid != null ? zaaid : zaid, "admin.emailid");
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Portal Org contact Name", e);
        }
        if (!Util.isValid(clientPortalOrgContact)) {
            if (org == null) {
                org = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
            }
            // An org contact id of 0 or below counts as no contact.
            if (org != null && org.getOrgContact() > 0l) {
                User user = Util.USERAPI.getUser(org.getOrgContact());
                if (user != null) {
                    clientPortalOrgContact = user.getContactEmail();
                }
            }
        }
        return clientPortalOrgContact;
    }

    /**
     * Reads the zaid-level setting only; errors give false.
     */
    @Override
    public boolean isSignupOnSignin() {
        try {
            return Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.ENABLE_SIGNUP_ON_SIGNIN.getConfigName()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting signup on signin flow portal configuration", e);
            return false;
        }
    }

    /**
     * When the request has no org type, the org type is derived from the service name. The SMS
     * template is given the account name, or the display name when getAccountName returns null.
     * With no valid zaid, the name stays null.
     */
    @Override
    public String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String validity, String serviceName) throws IAMException {
        int orgType = ClientPortalUtil.getCurrentOrgType();
        if (orgType == -1) {
            orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
        }
        String zaid = ClientPortalUtil.getCurrentZAID();
        String accName = null;
        if (Util.isValid(zaid)) {
            AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
            if (account != null) {
                accName = account.getAccountName() != null ? account.getAccountName() : account.getDisplayName();
            }
        }
        return ClientPortalUtil.getPortalSMStemplate(usecase, locale, validity, orgType, accName);
    }
    
    /**
     * Locale falls back to the user's locale, then to English. Only the first extra param is
     * passed on, in the validity position. Nothing else about the user is used.
     */
    @Override
    public String getSMSMessageByUser(AccountsInternalConst.MobileSMSUseCase usecase, User user, Locale locale, String serviceName, String... param) throws IAMException {
        if(locale == null) {
            if(user != null) {
                locale = user.getUserLocale();
            } else {
                locale = new Locale("en");
            }
        }
        return getSMSTemplate(usecase, locale, param != null && param.length > 0 ? param[0] : null, serviceName);
    }
    
    /**
     * True when the portal setting enables it, or when the request's servicename has
     * SIGNIN_ON_RECOVERY_REQUIRED in its app configuration. Any exception, including a
     * NullPointerException when there is no current request, is logged and yields true.
     */
    @Override
    public boolean isSigninOnRecovery() {
        try {
            String serviceName;
            return Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.ENABLE_SIGNIN_ON_RECOVERY.getConfigName())) ||
                            (IAMUtil.isValid(serviceName = IAMUtil.getCurrentRequest().getParameter("servicename")) &&
                                            Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, AppConfiguration.Config.SIGNIN_ON_RECOVERY_REQUIRED)));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting recovery old password configuration", e);
            return true;
        }    
    }
    /**
     * Reads the default mode from the app account's configuration, else the portal's. An unknown
     * value, a missing value or an error falls back to SIGNUP_WITH_EMAIL_CONFIRMATION.
     */
    @Override
    public AccountsInternalConst.SignupMode getDefaultSignupMode() {
        AccountsInternalConst.SignupMode spMode = null;
        try {
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            spMode = AccountsInternalConst.SignupMode.getEnum(Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.DEFAULT_SIGNUP_MODE.getConfigName()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting default signup mode portal configuration", e);
        }
        return spMode != null ? spMode :  AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
    }

    /**
     * Builds the URL that starts a SAML login. It returns null when SAML is absent or disabled for
     * the portal, or when reading the configuration fails. The newer scheme uses context path plus
     * request URI prefix plus /samlauthrequest/{zaaid}; the legacy one uses
     * /accounts/csamlrequest/{zaid}. The servicename and serviceurl parameters are carried over as
     * a query string.
     */
    @Override
    public String getSAMLRedirectionURL(HttpServletRequest request) 
    {       
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        try {
            AccountsProto.Account.AuthDomain.Saml saml = Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(Util.isValid(zaaid) ? zaaid : zaid);
            boolean isNewSamlAuth = false;
            StringBuilder samlRequestURI = new StringBuilder();
            boolean isUrlCompatibilityOnAccountsDomain =  "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_COMPATIBILITY_WITH_ACCOUNTS_DOMAIN.getConfigName()));
            if(Util.isValid(zaaid)) {
                boolean usePrimaryDomain = "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.IDP_ACS_URL_IN_PRIMARY_DOMAIN.getConfigName()));
                // Choosing the primary domain forces the newer path even when no primary domain
                // exists, in which case the URL is relative to the host.
                if(usePrimaryDomain) {
                    isNewSamlAuth = true;
                        OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
                        if (domain != null) {
                        samlRequestURI.append(request.getScheme()).append("://").append(domain.getDomainName());
                    }
                }
                else {
                    isNewSamlAuth = !isUrlCompatibilityOnAccountsDomain && !"true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_BACKWARD_COMPATIBILITY.getConfigName()));
                }
            }
            // A null or disabled SAML configuration ends here, before any URL is assembled.
            if(saml == null || !saml.getIsSamlEnabled()) {
                return null;  
            }
            if(isNewSamlAuth) {
                samlRequestURI.append(request.getContextPath() + getRequestUriPrefix() + "/samlauthrequest/" + zaaid);
            } else {
                if(isUrlCompatibilityOnAccountsDomain) {
                    samlRequestURI.append(IAMProxy.getClientServerURL());
                } else {
                    // The legacy path stays relative to this host, under the context path.
                    samlRequestURI.append(request.getContextPath());
                }
                samlRequestURI.append("/accounts/csamlrequest/" + zaid);
            }

            // Each parameter that is present is appended as name=value&, URL-encoded when its
            // SigninParam requires it, and the trailing & is then dropped. With both present, the
            // query is the SERVICENAME pair, then the SERVICEURL pair, joined by a single &.
            StringBuilder requestParams = new StringBuilder();
            AccountsInternalConst.SigninParam[] params = new AccountsInternalConst.SigninParam[] { AccountsInternalConst.SigninParam.SERVICENAME, AccountsInternalConst.SigninParam.SERVICEURL };
            for (AccountsInternalConst.SigninParam param : params) {
                String value = request.getParameter(param.getParamName());
                if (Util.isValid(value)) {
                    if (param.getIsURLEncode()) {
                        value = ClientUserAPILoginHandler.encode(value);
                    }
                    requestParams.append(param.getParamName()).append("=").append(value).append("&");
                }
            }
            if (requestParams.length() > 0) {
                samlRequestURI.append("?").append(requestParams.deleteCharAt(requestParams.length() - 1));
            }
            return samlRequestURI.toString();
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, "Exception while fetching saml for the portal zaid : " + zaid, ex);
        }
        return null;
    }
    
    /**
     * Auto-provisions a user from a signed JWT when the portal allows it, and returns null
     * otherwise. The email claim serves as the login id: a valid email is stored as the email, a
     * valid screen name as the screen name, and anything else creates no user. Confirmation
     * follows the portal's JWT auto-confirmation setting. The new user is re-read by login id and
     * joins the app account only when both an org type and a zaaid are set.
     */
    @Override
    public User validateAndAddUserForJWT(String zoid, SigninJWSToken token) throws IAMException {
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        boolean isAutoProvisionEnabled = ClientPortalUtil.isAutoAddUserAllowedByJWT(IAMUtil.isValid(zaaid) ? zaaid : zoid);
        if (isAutoProvisionEnabled) {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String emailId = null;
            String screenName = null;
            String loginID = token.getEmail();
            String firstName = token.getFirstName();
            String displayName = token.getDisplayName();
            if (IAMUtil.isValidEmailId(loginID)) {
                emailId = loginID;
                firstName = IAMUtil.isValid(firstName) ? firstName : (emailId.split("@"))[0];
            } else if (IAMUtil.isValidScreenName(loginID)) {
                screenName = loginID;
                firstName = IAMUtil.isValid(firstName) ? firstName : screenName;
            }
            if (IAMUtil.isValid(emailId) || IAMUtil.isValid(screenName)) {
                displayName = IAMUtil.isValid(displayName) ? displayName : firstName;
                boolean autoConfirm = Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(IAMUtil.isValid(zaaid) ? zaaid : zoid, AccountsInternalConst.ClientPortalConfiguration.JWT_USER_AUTO_CONFIRMATION.getConfigName()));
                String zuid = ClientPortalUtil.addUser(IAMUtil.isValid(zaaid) ? zaaid : zoid, emailId, screenName, null, firstName, token.getLastName(), displayName, null, null, Util.getDefaultTimeZoneID(), request.getRemoteAddr(), null, com.zoho.accounts.internal.util.Util.getUserAgent(request, 100), false, AccountsConstants.IdentityProvider.JWT.dbValue(), autoConfirm);
                // A blank zuid from addUser means nothing was added, and the method returns null.
                if (IAMUtil.isValid(zuid)) {
                    User user = Util.clientPortalAPI.getUser(zoid, loginID);
                    if (user != null && ClientPortalUtil.getCurrentOrgType() != -1 && IAMUtil.isValid(zaaid)) {
                        ClientPortalUtil.addPortalAccountMember(user.getZuid(), zaaid, getServiceName(IAMUtil.getCurrentRequest()));
                    }
                    return user;
                }
            }
        }
        return null;
    }
    
    /**
     * portalid is the zaaid when valid, else the zaid. The federated list is rebuilt from the map.
     * hide_change is true when either the request parameter or the global hide.user.change
     * configuration is exactly "true".
     */
    @Override
    public Map<String, Object> loadSignupParams(HttpServletRequest request)
    {
        Map<String, Object> signupMap = super.loadSignupParams(request);
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        signupMap.put("portalid",IAMUtil.isValid(zaaid) ? zaaid : ClientPortalUtil.getCurrentZAID());
        JSONArray fedlist=SignupAction.updateIdpProviders(signupMap);
        signupMap.put("fedlist",fedlist);
        boolean hideChange=("true".equals(request.getParameter("hide_change")) || "true".equals(AccountsConfiguration.getConfiguration("hide.user.change","false")));
        signupMap.put("hide_change", hideChange);
        return signupMap;
    }
    
    /**
     * Either the zaid-level portal setting or the given service's app configuration can enable
     * magic links. Errors are logged and give false.
     */
    @Override
    public boolean isSigninViaMagicLinkAllowed(String serviceName)
    {
        try {
            return Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.ENABLE_MAGIC_LINK_SIGNIN.getConfigName()))
                || (IAMUtil.isValid(serviceName) && Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName,AppConfiguration.Config.MAGIC_LINK_SIGNIN_REQUIRED)));  
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while getting magic link configuration",e);
        }
        return false;
    }
    
    /**
     * Caps the portal's validity at magic.link.max.allowed.expiry.hours, default 24. A configured
     * -1, a missing value or an unparsable value yields the cap; otherwise the smaller of the two
     * is returned. With a cap of 24, a setting of 48 gives 24 and 6 gives 6. Zero or other
     * negative values pass through unchanged.
     */
    @Override
    public int getMagicLinkValidityInHours()
    {
        int maxAllowedValue = IAMUtil.getInt(AccountsConfiguration.getConfiguration("magic.link.max.allowed.expiry.hours","24"));
        try {
            int confVal = Integer.parseInt(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.MAGIC_LINK_VALIDITIY_IN_HOURS.getConfigName()));
            return confVal != -1 ? confVal <= maxAllowedValue ? confVal : maxAllowedValue : maxAllowedValue;
        } catch (Exception e) {
          return maxAllowedValue;
        }
    }

    @Override
    public String getSigninURL(HttpServletRequest request) {
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String zaid = ClientPortalUtil.getCurrentZAID();
        try {
            boolean isAgentFlowRedirectionEnabled =  "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.PORTAL_LOGIN_AGENT_REDIRECTION.getConfigName()));
            if(isAgentFlowRedirectionEnabled) {
                return super.getServerURL(request) + "/__handlecplogin?portal_id=" + (Util.isValid(zaaid) ? zaaid : zaid);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting portal configuration zaid : {0}", new Object[] { zaid });
        }
        return getServerURL(request) + "/signin";
    }
    
    
    /**
     * The MFA issuer comes from the portal setting, else the app display name, else "Portal". It
     * is cut to 20 characters, so a 25-character name keeps only its first 20.
     */
    @Override
    public String getMFAIssuerName() {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String issuerName = null;
        try {

            issuerName = Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid, AccountsInternalConst.ClientPortalConfiguration.PORTAL_MFA_ISSUER_NAME.getConfigName());

        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting portal configuration", e);
        }
        if (!IAMUtil.isValid(issuerName)) {
            String displayName = ClientPortalUtil.getAppDisplayName();
            issuerName = IAMUtil.isValid(displayName) ? displayName : "Portal";
        }
        return issuerName.length() > 20 ? issuerName.substring(0, 20) : issuerName;
    }
    
    /**
     * Refines the generic "AaaServer" service name. A set org type maps to a service name;
     * otherwise the current app account's app name is used if it can be loaded. Other superclass
     * results are returned as they are, and a failed load leaves "AaaServer".
     */
    @Override
    public String getServiceName(HttpServletRequest request) {
        String serviceName = super.getServiceName(request);
        if ("AaaServer".equalsIgnoreCase(serviceName)) {
            int orgType = ClientPortalUtil.getCurrentOrgType();
            if (orgType != -1) {
                serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
            }
            else {
                String zaaid = ClientPortalUtil.getCurrentZAAID();
                if (Util.isValid(zaaid)) {
                    try {
                        AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(ClientPortalUtil.getCurrentZAID(), zaaid));
                        if (appAcc != null) {
                            serviceName = appAcc.getAppName();
                        }
                    } catch (IAMException e) {
                        LOGGER.log(Level.FINE, "Exception while fetching AppAccount with zaaid {0}", new Object[] { zaaid });
                    }
                }
            }
        }
        return serviceName;
    }

    /**
     * Finds the account-level OpenId record by its auto-permalink form. Its fields, including the
     * parent zaid and zuid, are copied into a SystemOpenId; the parent zuid is set both on the
     * parent and as the record's own zuid. Returns null when no record exists.
     */
    @Override
    public AgentResourceProto.ZAID.ZUID.SystemOpenId getOpenId(String openID) throws ResourceException {
        String zaid = ClientPortalUtil.getCurrentZAID();
        AccountsProto.Account.User.OpenId openId = Accounts.getOpenIdURI(zaid, "_@DOUBLE_SLASH@", AccountsUtil.computeAutoPermaLink(openID)).GET();
        AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId = null;
        if(openId!=null) {
            AgentResourceProto.ZAID.ZUID.SystemOpenId.Parent sop=AgentResourceProto.ZAID.ZUID.SystemOpenId.Parent.newBuilder().setZaid(openId.getParent().getZaid()).setZuid(openId.getParent().getZuid()).build();
            systemOpenId=AgentResourceProto.ZAID.ZUID.SystemOpenId.newBuilder().setOpenId(openId.getOpenId()).setOpenIdApl(openId.getOpenIdApl()).setEmailId(openId.getEmailId()).setIdp(openId.getIdp()).setParent(sop).setZuid(openId.getParent().getZuid()).setCreatedTime(openId.getCreatedTime()).build();
        } 
        return systemOpenId;
    }

    @Override
    public User getUserByEmail(String emailId)throws IAMException {
        // Searches the app account when zaaid is non-null, else the portal account, with the
        // current org type, which may be -1.
        return Util.clientPortalAPI.getUserByEmail(ClientPortalUtil.getCurrentOrgType(), (ClientPortalUtil.getCurrentZAAID() != null ? ClientPortalUtil.getCurrentZAAID() : ClientPortalUtil.getCurrentZAID()),emailId);
    }

    /**
     * Only a valid configuration value is parsed. An absent value or a read error leaves MFA
     * status mails enabled.
     */
    @Override
    public boolean isMFAStatusMailDisabled() {
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        boolean isMailDisabled = false;
        try {
            String configValue = Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.DISABLE_MFA_STATUS_MAIL.getConfigName());
            if (Util.isValid(configValue)) {
                isMailDisabled = Boolean.parseBoolean(configValue);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching MFA status mail configuration");
        }
        return isMailDisabled;
    }

    /**
     * Provisions a user from OIDC sign-up info. It returns null when the handler gives none or the
     * email is blank, and getString throws JSONException for any missing key. The name claim fills
     * both the screen-name argument and the display name. After creation the user is re-read by
     * email under zaid and joins the app account when a zaaid is set.
     */
    @Override
    public User validateAndAddUserForOIDC(OIDCHandler oidcHandler, Map<String, String> userDataMap) throws IAMException {
        JSONObject userInfo = oidcHandler.getSignupUserInfo(userDataMap);
        if(userInfo == null) {
            return null;
        }
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String emailId = userInfo.getString("email");
        String firstName = userInfo.getString("first_name");
        String lastName = userInfo.getString("last_name");
        String displayName = userInfo.getString("name");
        // Only the exact string "true" marks the email as verified when the user is added.
        boolean isEmailVerified = userInfo.getString("email_verified").equals("true") ? true : false;
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        if (IAMUtil.isValid(emailId)) {
            String zuid = ClientPortalUtil.addUser(IAMUtil.isValid(zaaid) ? zaaid : zaid, emailId, displayName, null, firstName, lastName, displayName, null, null, Util.getDefaultTimeZoneID(), request.getRemoteAddr(), null, com.zoho.accounts.internal.util.Util.getUserAgent(request, 100), false, AccountsConstants.IdentityProvider.OIDC.dbValue(), isEmailVerified);
            if(IAMUtil.isValid(zuid)) {
                User user = Util.clientPortalAPI.getUser(zaid, emailId);
                if (user != null && IAMUtil.isValid(zaaid)) {
                    ClientPortalUtil.addPortalAccountMember(user.getZuid(), zaaid, getServiceName(request));
                }
                return user;
            }
        }
        return null;
    }
}
