/*
 * Acts as a domain-based recovery factor: it can describe its domain as JSON with an encrypted
 * copy, and for recovery it mails a domain verification link. Generation builds a random code,
 * packs the domain, code and thread-local recovery type into a recovery digest, and puts that
 * digest into a recovery or IP-reset page URL. The link and code are then sent by mail to the
 * contact address in the resource object, and an empty JSON result is returned.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DomainAuthFactor extends AuthFactor{
	private static final Logger LOGGER = Logger.getLogger(DomainAuthFactor.class.getName());
	/**
	 * The domain stays null after the no-argument constructor, and isPrimary stays false except
	 * through the four-argument constructor that takes it.
	 */
	private String domain=null;
	private boolean isPrimary=false;
	public DomainAuthFactor(){
		
	}
	/**
	 * This constructor passes no resource object, so recovery generation, which reads
	 * "contact_mail" from it, needs the other constructor.
	 */
	public DomainAuthFactor(String domain, User user, HttpServletRequest request, boolean isPrimary){
		super(null,user,request);
		this.domain=domain;
		this.isPrimary=isPrimary;
	}
	public DomainAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request, String domain){
		super(resourceObject,user,request);
		this.domain=domain;
	}
	
	public AccountsConstants.RecoveryAuditData getRecoveryMode(){
		return AccountsConstants.RecoveryAuditData.DOMAIN;
	}
	public String getDomain(){
		return domain;
	}
	
	/**
	 * This overload takes a parameter, so the inherited no-argument toJson still throws.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJson(String morphedDomain){
		JSONObject mjson = new JSONObject();
		mjson.put("r_domain", morphedDomain);
		String eDomain = null;
		try {
			// If encryption fails, the warning is logged and "e_domain" is simply left out while
			// "r_domain" is still returned.
			eDomain = CryptoUtil.EAREncrypt("accounts.ear.secret.label", domain, false);
			mjson.put("e_domain", eDomain);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while encrypting domain : ", e);
		}
		
		// "is_primary" appears only when true; when it is absent, the caller must read that as not
		// primary.
		if(isPrimary){
			mjson.put("is_primary", true); //No I18N
		}
		return mjson;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException {
		// The recovery type comes from a thread-local set earlier in the request; any value other
		// than password, including null, selects the reset-IP digest and page below.
		AccountsInternalConst.RecoveryType recType = (AccountsInternalConst.RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
        try {
            User user = getUser();
           
            // The same 10-character code goes into the digest JSON and into the mail, so the two
            // can be matched later.
            String cName = AccountsUtil.generateRandomCode(10);
            String emailid = getResourceObject().get("contact_mail").toString();

            String serviceName = Util.getAppName(getRequest().getParameter("servicename"));//No I18N
            String serviceurl = com.adventnet.iam.internal.Util.getTrustedURL(Long.parseLong(user.getZuid()), serviceName,getRequest().getParameter("serviceUrl"));

            JSONObject json = new JSONObject();
            json.put("domain", domain);
            json.put("cname", cName);
            json.put("recovery_type", recType);
            // Password recovery uses DOMAIN_VERIFICATION and the recovery page; every other type
            // uses DOMAIN_VERIFICATION_RESET_IP and the reset-IP page.
            String digestUriInstance = RecoveryUtil.getRecoveryDigestUri(user, emailid, serviceName, serviceurl, AccountsInternalConst.RecoveryType.password ==recType ? AccountsConstants.DigestType.DOMAIN_VERIFICATION : AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP, json);
            String domainVerificationLink = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(getRequest())).append(AccountsInternalConst.RecoveryType.password ==recType ? com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI() : com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI())/*No I18N*/.append("?digest=")/*No I18N*/.append(digestUriInstance).toString();
            MailUtil.sendDomainVerificationLink(user, emailid, domain, domainVerificationLink, cName, recType);
            // Nothing is returned to the caller because the result reaches the user only through
            // the mailed link.
            return new JSONObject();
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, "Exception while generating domain verification link", e);
        	// IAM errors pass through unchanged; any other failure, such as a zuid that is not
        	// numeric, is wrapped as Z101.
        	if(e instanceof IAMException){
        		throw (IAMException)e;
        	}
        	throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
	}
}
