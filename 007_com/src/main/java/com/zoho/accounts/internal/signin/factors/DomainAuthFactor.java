/*
 * Implements domain verification as a second factor and as a recovery factor. Each generate method
 * creates a random challenge code and shapes it into an HTML value, a CNAME or a TXT record,
 * depending on the resource's type. It stores the code with the domain in a digest and mails the
 * user a link that carries that digest. The recovery path builds the digest and link through
 * RecoveryFactor. The MFA path stores an AMFA_DOMAIN_VERIFICATION digest itself and links to the
 * sign-in page. toJson gives a view of the domain that includes an encrypted copy.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DomainAuthFactor extends AuthFactor
{
	private static final Logger LOGGER = Logger.getLogger(DomainAuthFactor.class.getName());
	private String domain = null;
	/**
	 * Set only through the constructor that takes this flag, and read only by toJson.
	 */
	private boolean isPrimary = false;
	
	/**
	 * Leaves domain null and isPrimary false.
	 */
	public DomainAuthFactor() {}
	
	public DomainAuthFactor(String domain, User user, HttpServletRequest request,boolean isPrimary){
		super(null, user, request);
		this.domain = domain;
		this.isPrimary = isPrimary;
	}
	
	/**
	 * The generate methods read contact_mail and type from the resource object, so they depend on
	 * this constructor's argument; isPrimary stays false here.
	 */
	public DomainAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request, String domain) 
	{
		super(resourceObject, user, request);
		this.domain = domain;
	}
	
	@Override
	public AccountsConstants.RecoveryAuditData getRecoveryMode() 
	{
		return AccountsConstants.RecoveryAuditData.DOMAIN;
	}
	
	@Override
	public AccountsConstants.MFAPreference getMFASigninMode() 
	{
		return AccountsConstants.MFAPreference.DOMAIN_VERIFICATION;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public JSONObject toJson(String morphedDomain) {
		
		JSONObject mjson = new JSONObject();
		mjson.put("r_domain",morphedDomain);
		String eDomain = null;
		try
		{
			// If encryption throws, e_domain is left out and the JSON is still returned with
			// r_domain.
			eDomain = CryptoUtil.EAREncrypt("accounts.ear.secret.label",domain,false);
			mjson.put("e_domain",eDomain);
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while encrypting domain : ", e);
		} 
		
		if(isPrimary) {
			mjson.put("is_primary", true);
		}
		return mjson;
	}
	
	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException
	{ 
		try { 
			// A domain link is sent only for sign-ins flagged as suspicious; otherwise MFA101 is
			// raised.
			if(!isSuspiciousSigniIn()) {
				throw new IAMException(IAMException.IAMErrorCode.MFA101);
			}
			generateAndSendDomainVerificationLink(null); 
			return new JSONObject(); 
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while generating domain verification link",e);
			// IAMExceptions, including the MFA101 above, pass through unchanged; any other failure
			// is wrapped as Z101.
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e); 
		}
	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException
	{ 
		try { 
			// Passing a RecoveryFactor switches the shared generator to the recovery digest type,
			// URI and mail type.
			RecoveryFactor recoveryFactor = RecoveryFactor.getInstance();
			generateAndSendDomainVerificationLink(recoveryFactor); 
			return new JSONObject(); 
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while generating domain verification link",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e); 
		}
	}

	private void generateAndSendDomainVerificationLink(RecoveryFactor recoveryFactor) throws Exception
	{
		User user = getUser();
		String emailid = getResourceObject().get("contact_mail").toString();
		// The type picks the challenge form: 0 for an HTML value, 1 for a CNAME, 2 for a TXT
		// record; any other value mails the bare code and adds no record key to the JSON.
		int type = getResourceObject().getInt("type");

		String serviceName = Util.getAppName(getRequest().getParameter("servicename"));
		// The service URL is resolved through getTrustedURL for this user and app, rather than
		// used as received.
		String serviceurl = com.adventnet.iam.internal.Util.getTrustedURL(Long.parseLong(user.getZuid()), serviceName, getRequest().getParameter("serviceUrl"));
		JSONObject json = new JSONObject();
		json.put("domain", domain);
		json.put("type",type);
		// This 10-character random code is the challenge for every type.
		String cName = AccountsUtil.generateRandomCode(10);
		switch (type) 
		{
			case 0:
				json.put("htmlValue",cName);
				break;
			case 1:
				// For a subdomain, the code is put in front of the subdomain part: with domain
				// shop.example.com and root example.com, subDomain is 16 - 11 - 1 = 4 characters,
				// "shop", so the CNAME becomes code.shop; for the root domain itself, the bare
				// code is used.
				String rootDomain = IAMUtil.getWildCardDomain(domain);
				boolean isRootDomain = domain.equalsIgnoreCase(rootDomain);
				if(!isRootDomain) 
				{	
					String subDomain = domain.substring(0,domain.length()- rootDomain.length() - 1);
					StringBuilder sb = new StringBuilder(cName.length()+1+subDomain.length()).append(cName).append('.').append(subDomain);
					cName = sb.toString();
				}
				json.put("cname",cName);
				break;
			case 2:
				// The TXT value has the form prefix=code.suffix, with prefix and suffix read from
				// configuration or taken from the defaults given.
				StringBuilder recordToMatch = new StringBuilder(AccountsConfiguration.getConfiguration("txt.domain.verification.prefix", "example-verification")).append("=");
				recordToMatch.append(cName).append(".").append(AccountsConfiguration.getConfiguration("txt.domain.verification.suffix", "domain.example"));
				cName = recordToMatch.toString();
				json.put("txtRecord", cName);
				break;
		}

		if(recoveryFactor != null) {
			AccountsInternalConst.RecoveryType recType = recoveryFactor.getRecoveryType();
			// The recovery type is added to the JSON that is handed to the recovery digest builder
			// and the mail.
			json.put("recovery_type", recType);
			String digestUriInstance = RecoveryUtil.getRecoveryDigestUri(user, emailid, serviceName, serviceurl, recoveryFactor.getDigestType(true), json);
			String domainVerificationLink = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(getRequest())).append(recoveryFactor.getRecoveryURI()).append("?digest=").append(digestUriInstance).toString();
			// The mail carries both the link and the final cName, so the user receives the exact
			// record or value to publish.
			MailUtil.sendDomainVerificationLink(user, emailid, domain, domainVerificationLink,cName, recType , recoveryFactor.getMailType(true), type); 
		}
		else {
			String digestUriInstance = getAMFADomainDigestURI(user, emailid, serviceName, serviceurl, json);
			String domainVerificationLink = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(getRequest())).append(com.adventnet.iam.internal.Util.AccountsUIURLs.SIGNIN_PAGE.getURI()).append("?digest=").append(digestUriInstance).toString();
			MailUtil.sendAMFADomainVerificationLink(user, emailid, domain, domainVerificationLink, cName, SendMail.MailType.AMFA_USING_DOMAIN_VERIFICATION, type); 
		}
	}

    public String getAMFADomainDigestURI(User user, String emailid, String serviceName, String serviceurl, JSONObject json)
            throws ResourceException, Exception
    {
        int resetPeriodHours = SigninUtil.getAMFADigestExpiryHours();
        // The expiry is absolute: the current time plus the configured hours in milliseconds, so
        // 24 hours adds 86,400,000 ms.
        long resetPeriodinMilliseconds =System.currentTimeMillis() + resetPeriodHours*3600000 ;
        AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder()
                                    .setZid(user.getZuid())
                                    .setExpiryTime(resetPeriodinMilliseconds)
                                    .setZidType("user")
                                    .setEmailId(emailid)
                                    .setAppName(serviceName)
                                    .setServiceUrl(serviceurl)
                                    .setArgsData(json.toString())
                                    .setDigestType(AccountsConstants.DigestType.AMFA_DOMAIN_VERIFICATION.dbValue())
                                    .build();

        // The digest is posted under "system"; the returned resource instance is decrypted, and
        // that plaintext becomes the digest parameter in the link.
        Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(digest);
        return CryptoUtil.EARDecrypt("iamsecret", digestUri.getResourceInstance(), true);
    }
}
