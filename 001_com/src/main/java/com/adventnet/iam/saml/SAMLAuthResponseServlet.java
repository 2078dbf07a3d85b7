/*
 * Turns a SAML response that an identity provider POSTs to a /samlresponse/ path into a signed-in
 * session. processRequest decodes the Base64 SAMLResponse and resolves the org and auth domain
 * from the URI. It then checks, in order, the status, the SAML config, decryption, signature,
 * conditions, destination, subject confirmation and email, and may auto-provision an unknown user.
 * Next it checks org membership, picks the target service from RelayState or the config default,
 * and ends with either a re-auth redirect or SignIn.authenticateUser. Failures write a localized
 * error and return, and any exception goes to a generic error page.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.servlet.SignIn;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Its only fields are static, so no per-request state is kept on the instance and one instance can
 * serve requests concurrently.
 */
public class SAMLAuthResponseServlet extends HttpServlet {

    private static final long serialVersionUID = -2173238436026000131L;
    private static final Logger logger = Logger.getLogger(SAMLAuthResponseServlet.class.getName());

    /**
     * Each branch ends in a return. The response is written only by
     * SAMLEngine.setSamlErrorMessage, a redirect, SignIn.authenticateUser or the catch-all
     * include, so at most one of these produces the output.
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Set before anything is written, so error pages from the helper or the include come out
        // as UTF-8.
        res.setContentType("text/html;charset=UTF-8");
        try {
            // Parameters and headers are read through the wrapper, but request attributes are set
            // on the raw req, which the sign-in step later receives.
            SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
            //SAML Response and ZOID
            String samlResponse = request.getParameter("SAMLResponse");
            // A missing parameter is rejected before any decoding, so a null never reaches the
            // Base64 step.
            if (samlResponse == null) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.INVALID_SAML_RESPONSE"), request, res);
                return;
            }
            // The decoded bytes become a String with the platform default charset before they are
            // parsed as XML.
            samlResponse = new String(IAMUtil.BASE64_DECODE(samlResponse));
            // Example: /x/samlresponse/acme.com/custom splits to "acme.com/custom", giving
            // orgDomain acme.com and responseAuthDomain custom. /x/samlresponse/acme.com gives
            // only orgDomain. Without the marker, both stay null.
            String[] uriParts = request.getRequestURI().split("/samlresponse/");
            String responseAuthDomain = null;
            String orgDomain = null;
            if (uriParts.length > 1 ) {
                //get responseAuth and orgDomain
                if (uriParts[1].contains("/")) {
                    String[] domainParts = uriParts[1].split("/");
                    responseAuthDomain = domainParts[1];
                    orgDomain = domainParts[0];
                } else {
                    orgDomain = uriParts[1];
                }
            }
            
            // SAMLEngine.getZoid returns -1 when no org matches the domain, and the request stops
            // here before the body is parsed.
            long zoid = SAMLEngine.getZoid(orgDomain);
            if (zoid == -1) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.NO.SUCH.ORG"), request, res);
                return;
            }
            Service service = null;
            // With no auth-domain segment, the default name "saml" is used. That same name later
            // skips the user-domain mapping for new users.
            responseAuthDomain = Util.isValid(responseAuthDomain) ? responseAuthDomain : "saml";
            //Get SAML Response as Document Object
            Document samlDocument = SAMLEngine.getAsDocument(samlResponse);
            // A null Document means the decoded text could not be turned into XML.
            if (samlDocument == null) {
                logger.log(Level.INFO, "SAML Response is Null");
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.INVALID_SAML_RESPONSE"), request, res);
                return;
            }
            // A null status means success. The two known failure codes get their own messages, and
            // any other non-null status gets the generic login-failed message.
            IAMStatusCode.StatusCode loginStatus = SAMLEngine.isLoginSuccess(samlDocument);
            //Check for Login Success
            if (loginStatus == IAMStatusCode.StatusCode.SAML_RESPONDER_LOGIN_FAILED) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.LOGIN.FAILED_RESPONDER"), request, res);
                return;
            } else if (loginStatus == IAMStatusCode.StatusCode.SAML_REQUESTER_LOGIN_FAILED) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.LOGIN.FAILED_REQUESTER"), request, res);
                return;
            } else if (loginStatus != null) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.LOGIN_FAILED"), request, res);
                return;
            }
            
            //Get Saml config of the org
            AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(zoid), responseAuthDomain);
            if( saml == null || !saml.getIsSamlEnabled()) {
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.SAML_NOT_ENABLED"), request, res);
                return; 
            }
            
            //decrypt the assertions if its encrypted
            SAMLEngine.checkIfEncrypted(samlDocument, saml);
            //Check for Signature and get Assertion
            Element assertion = SAMLEngine.verifySAMLSignatureAndFetchAssertion(samlDocument, saml);
            // A null assertion fails the request, and the Referer is logged to help trace where
            // the response came from.
            if (assertion == null) {
                logger.log(Level.INFO, "Invalid SAML Signature for the Organization {0}, Referer {1}", new Object[]{zoid, request.getHeader("Referer")});
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.SIGNATURE_VALIDATION_FAILED"), request, res);
                return;
            }
            
            //Validate Conditions
            if (!SAMLEngine.validateConditions(assertion)) {
                logger.log(Level.INFO, "Failed while validating the Conditions specified in the SAMLResponse for the Organization {0}, Referer {1}", new Object[]{zoid, request.getHeader("Referer")});
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.CONDITIONS_VALIDATION_FAILED"), request, res);
                return;
            }

            //Validate Destination Attribute
            if (!SAMLEngine.validateDestination(samlDocument, request)) {
                logger.log(Level.INFO, "Invalid Destination attribute specified for the Organization {0}, Referer {1}", new Object[]{zoid, request.getHeader("Referer")});
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.DESTINATION_ATTRIBUTE_NOT_SPECIFIED"), request, res);
                return;
            }

            //validate Subject Confirmation
            if (!SAMLEngine.validateSubjectConfirmation(assertion, request)) {
                logger.log(Level.INFO, "Failed while validating the Receipinet Information for the Organization {0}, Referer {1}", new Object[]{zoid, request.getHeader("Referer")});
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.INVALID_SUBJECT_CONFIRMATION"), request, res);
                return;
            }
            
            //Get emailId of authenticated user from Assertion
            String userEmailAddress = SAMLEngine.getUserName(assertion, SAMLConstants.NameIdentifier.getNameIdentifier(saml.getNameIdentifier()));
            if (userEmailAddress != null) {
                userEmailAddress = userEmailAddress.trim();
            }
            if (!userEmailAddress.contains("@")) {
                OrgDomain od = Util.ORGAPI.getPrimaryOrgDomain(zoid);
                if (od != null) {
                    userEmailAddress = userEmailAddress.concat("@").concat(od.getDomainName());
                }
            }
            
            if (!IAMUtil.isValidEmailId(userEmailAddress)) {
                logger.log(Level.INFO, "Invalid Email ID ::: {0}", new Object[] {userEmailAddress});
                // The address comes from the response, so it is HTML-encoded before it goes into
                // the message page.
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.INVALID_EMAIL_ADDRESS", IAMEncoder.encodeHTML(userEmailAddress)), request, res);
                return;
            }
            
            // Lowercased so that the lookup, provisioning and the inputEmail attribute all use one
            // form.
            userEmailAddress = userEmailAddress.toLowerCase().trim();
            User user = Util.USERAPI.getUser(userEmailAddress);
            // An existing user must belong to the same SAML auth domain as the URL. A user
            // excluded from SAML for that domain is turned away unless their role is 2.
            if (user != null) {
                String authDomain = Util.getSAMLAuthDomainNameForUser(user);
                if(!responseAuthDomain.equals(authDomain)) {
                    logger.log(Level.INFO, "Authdomain mismatched Expected ::: {0} Found ::: {1}", new Object[] {authDomain, responseAuthDomain});
                    SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.AUTHDOMAIN.MISMATCH"), request, res);
                    return;
                }
                else if(Util.isSAMLExcludedUser(user, authDomain) && user.getUserRole() != 2) {
                    logger.log(Level.INFO, "Excluded Saml User ZUID ::: {0}", new Object[] {user.getZUID()});
                    SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.SAML_USER_NOT_ALLOWED"), request, res);
                    return;
                }
            }
            // The admin is the org contact, and their email is shown in later error messages.
            // adminEmail stays null if that user is not found.
            Org org = Util.ORGAPI.getOrg(zoid);
            Long orgContact = org.getOrgContact();
            User adminuser = Util.USERAPI.getUser(orgContact.longValue());
            
            String adminEmail = adminuser != null ? adminuser.getPrimaryEmail() : null;
            Org partnerOrg = null;
            boolean isSignup = false;
            if (user == null) {
                OrgPolicy policy = Util.ORGAPI.getOrgPolicy(org.getZOID());
                
                AccountsProto.Account account = null;
                // Provisioning is refused when there is no policy or auto-provisioning is off. It
                // is also refused when the org inherits a partner SAML config and the parent
                // account's org has SAML enabled. Short-circuiting means account and partnerOrg
                // are assigned only on that inherited branch.
                if((policy == null) 
                        || !policy.isAutoProvisionAllowed() 
                        || (policy.isPartnerSamlConfigInherited() && (account = Accounts.getAccountURI(zoid).GET()) != null 
                            && IAMUtil.isValid(account.getParentZaid()) && (partnerOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(account.getParentZaid()))) != null && partnerOrg.getIsSamlEnabled())) {
                    logger.log(Level.INFO, "Auto Provisioning failed. ISAUTOPROVISIONALLOWED ::: {0}", new Object[] {(policy != null ? policy.isAutoProvisionAllowed() : null) });
                    SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.USER_AUTO_PROVISIONING_FAILED", IAMEncoder.encodeHTML(adminEmail)), request, res);
                    return;
                }
                try {
                    // The assertion's attributes supply the full name as "first last" and the
                    // display name. If the map is not valid, both are passed as null.
                    HashMap<String, String> map = SAMLEngine.getAttributeValues(assertion,saml);
                    SAMLEngine.addJitUserToOrg(String.valueOf(zoid), false, Util.isValid(map) ? map.get("first_name")+" "+map.get("last_name"):null, Util.isValid(map) ? map.get("display_name") : null, userEmailAddress, adminuser, true);
                    // The user is looked up again after creation so that the ZUID exists for the
                    // user-domain record and the later checks.
                    user = Util.USERAPI.getUser(userEmailAddress);
                    isSignup = true;
                    // A user created through a non-default auth domain is linked to it by POSTing
                    // a UserDomain record with the new ZUID to that org's auth-domain URI.
                    if( !"saml".equals(responseAuthDomain)) {
                        List<AccountsProto.Account.AuthDomain.UserDomain> userDomains = new ArrayList<>(1);
                        AccountsProto.Account.AuthDomain.UserDomain.Builder ud = AccountsProto.Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(user.getZUID()));
                        Accounts.UserDomainURI uri = Accounts.getUserDomainURI(zoid, responseAuthDomain);
                        userDomains.add(ud.build());
                        RestProtoUtil.POST(uri, userDomains.get(0));
                    }
                } catch (IAMException e) {
                        logger.log(Level.WARNING, null, e);
                    if((e instanceof IAMException) && IAMException.IAMErrorCode.O116.getErrorCode().equalsIgnoreCase(e.getErrorCodeObj().getErrorCode())) {
                        SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.USER_LIMIT_EXCEEDED"), request, res);
                        return;
                    } else if((e instanceof IAMException) && IAMException.IAMErrorCode.O104.getErrorCode().equalsIgnoreCase(e.getErrorCodeObj().getErrorCode())) {
                        SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.DOMAIN.MISMATCH"), request, res);
                        return;
                    }else if((e instanceof IAMException) && IAMException.IAMErrorCode.ODM01.getErrorCode().equalsIgnoreCase(e.getErrorCodeObj().getErrorCode())) {
                        SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.DOMAIN.NOT.VERIFIED"), request, res);
                        return;
                    }
                    SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.AUTOPROVISIONING_ERROR"), request, res);
                    return;
                }
            }
            
            // This reads the user's own org policy, which can differ from the URL org when a
            // partner config is inherited.
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            
            // A ZOID of -1 is rejected. If the user's org inherits the partner SAML config and the
            // parent org has SAML enabled, the parent ZAID must equal the URL zoid. Otherwise the
            // user's own ZOID must equal it. Example: a child-org user whose parent ZAID is 500
            // passes only through org 500's URL.
            if(( user.getZOID() == -1) || 
                             (((policy != null) && policy.isPartnerSamlConfigInherited() && user.getParentZAID() != null && (partnerOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getParentZAID()))) != null && partnerOrg.getIsSamlEnabled() ) 
                                        ? !user.getParentZAID().equals(String.valueOf(zoid)) : (zoid != user.getZOID()))) {
                logger.log(Level.INFO, "Not an SAML registered User. User ZOID ::: {0}, User ZUID ::: {1}, Parent ZAID ::: {2}, ZOID from URL ::: {3}", new Object[]{user.getZOID(), user.getZUID(), user.getParentZAID(), zoid});
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(request, "IAM.SAML.SAML_NOT_CONFIGURED"), request, res);
                return;
            }
            
            //Token Value containing the Service URL of requested application
            String serviceUrl = null;
            String serviceName = null;
            // RelayState carries "url__IAM__service", either Base64-encoded or plain. For example,
            // "app/home__IAM__svc" gives serviceUrl app/home and serviceName svc, and an empty
            // part becomes null.
            String encodedRelayStateParam = request.getParameter("RelayState");
            if (encodedRelayStateParam != null) {
                if (IAMUtil.checkIfBase64Encoded(encodedRelayStateParam)) {
                    String relayStateParam = new String(IAMUtil.BASE64_DECODE(encodedRelayStateParam));
                    String[] split = relayStateParam.split("__IAM__");
                    if (split.length > 0) {
                        serviceUrl = IAMUtil.isValid(split[0])  ? split[0] : null;
                    }
                    if (split.length > 1) {
                        serviceName = IAMUtil.isValid(split[1]) ? split[1] : null;
                    }
                } else {
                    String[] split = encodedRelayStateParam.split("__IAM__");
                    if (split.length > 0) {
                        serviceUrl = IAMUtil.isValid(split[0]) ? split[0] : null;
                    }
                    if (split.length > 1) {
                        serviceName = IAMUtil.isValid(split[1]) ? split[1] : null;
                    }
                }
            }
            // With no service named, the configured SAML service is used, with its web URL plus
            // home page when no URL was given. Without a configured service, the IAM service name
            // is used instead.
            if (serviceName == null) { // use default service if no service is specified
                if ((saml != null) && IAMUtil.isValid(saml.getSamlService())) {
                    serviceName = saml.getSamlService();
                    service = Util.SERVICEAPI.getService(serviceName);
                    if ((serviceUrl == null) && (service != null)) {
                        serviceUrl = service.getWebUrl() + service.getHomePage();
                    }
                } else {
                    serviceName = Util.getIAMServiceName();
                }
            }
            // A service already fetched from the config is reused. Otherwise it is looked up by
            // name, and its web URL fills a still-missing serviceUrl.
            service = (service == null) ? Util.SERVICEAPI.getService(serviceName) : service;
            if (serviceUrl == null) {
                serviceUrl = service.getWebUrl();
            }
            // On the re-login path, serviceUrl is decrypted whenever RelayState was sent, even if
            // the URL came from the defaults. A re-auth cookie is then added and the browser is
            // redirected, skipping the sign-in step.
            if (SAMLEngine.isReloginAllowed(samlDocument)) {
                if (encodedRelayStateParam != null) {
                    serviceUrl = CryptoUtil.decrypt("iamsecret", serviceUrl);
                }
                serviceUrl = Util.addReAuthCookie(request, res, user, serviceUrl);
                res.sendRedirect(serviceUrl);
                return;
            }

            //Not to relogin, session code will be from SAMLResposne
            int sessionTimeOut = SAMLEngine.getSessionTimeOut(assertion);
            // The ticket is tied to the caller's remote address. The -1 argument is passed as it
            // stands.
            String ticket = ProtoUtil.generateUserTicket(user, request.getRemoteAddr(), -1);

            if (sessionTimeOut > 0) {
                req.setAttribute("remember.cookie", sessionTimeOut / 1000);
            }
            // This is true when the SAML user is the one already signed in, and it sets the flag
            // that the sign-in step receives.
            boolean isCurrentUser = (IAMUtil.getCurrentUser() != null) && IAMUtil.getCurrentUser().getZUID() == user.getZUID();
            if (isCurrentUser) {
                req.setAttribute("skip.inc.tckt.saml", true);
            }
            // These attributes are set on req before SignIn.authenticateUser, which gets the same
            // req, so they must be in place before that call.
            req.setAttribute("inputEmail", userEmailAddress);
            req.setAttribute("iam.user", user);
            req.setAttribute("zoho.idp", AccountsConstants.IdentityProvider.SAML.getDomain());
            req.setAttribute("ticket", ticket);
            req.setAttribute("signinfwd", "true");
            if (isSignup) {
                req.setAttribute("is.signup", "true");
            }
            // A null cause means sign-in succeeded and the response has already been handled.
            // Otherwise the cause builds the message key IAM.ERROR.<cause>, and it is shown with
            // the admin email.
            String cause= SignIn.authenticateUser(req, res, user,null, false, serviceName, serviceUrl, getServletContext());
            if(cause == null) {
                // Only after a successful sign-in does the code delete, for the same user, the ADT
                // taken from the existing token-pair cookie.
                if(isCurrentUser) {
                    TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, IAMUtil.getCurrentUser().getZaid(), false);
                    String rawADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth);
                    com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user, rawADT);
                }
                return;
            }
            else {
                String message =  Util.getI18NMsg(req, "IAM.ERROR."+cause);
                SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.GENERAL_ERROR", message, IAMEncoder.encodeHTML(adminEmail)), request, res);
                return;
            }
        } catch (Exception e){
            logger.log(Level.WARNING, null, e);
            req.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(req, "IAM.SAML.ERROR_WHILE_PROCESSING"));
            req.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(req, res);
            return;
        }
    }
    
    /**
     * GET requests are never processed. They are logged at SEVERE and shown the invalid-response
     * error page.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.log(Level.SEVERE,"Saml Responce in GET  {0}", request.getRequestURI());
        request.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(request, "IAM.SAML.INVALID_SAML_RESPONSE"));
        request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
    }
    

    /**
     * Only POST runs the full SAML processing.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException{
        processRequest(request, response);
    }
}
