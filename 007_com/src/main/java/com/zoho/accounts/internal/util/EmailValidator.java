/*
 * Decides whether an email address may be registered, either as a client portal user under the
 * given zaid or as a main account signup, and signals the first rule it breaks by throwing an
 * IAMException with a rule-specific error code. validateEmailRegistration uses isClient to choose
 * one of two check sequences, and each sequence calls the public check methods in a fixed order.
 * Four checks cache their answer in a result field paired with a "Done" flag, so calling them
 * again on the same instance does not repeat the lookup. The static helpers turn an error code
 * into a localized REST exception or a servlet error response.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EmailValidator {
	
	private static final Logger LOGGER = Logger.getLogger(EmailValidator.class.getName());
	
	private String email;
	private String zaid;
	private boolean isClient;
	private boolean isValidEmail;
	private boolean isEmailExists;
	/**
	 * Each result flag from here down to hasOtherDCBlockedDomain is paired with a "Done" flag. The
	 * result is only valid once its Done flag is true, and it stays cached for the life of the
	 * instance.
	 */
	private boolean hasBlockedCharacters = false;
	private boolean hasBlockedDomain = false;
	private boolean isEmailExistinOtherDC = false;
	private boolean hasOtherDCBlockedDomain = false;
	private boolean hasBlockedCharactersDone = false;
	private boolean hasBlockedDomainDone = false;
	private boolean isEmailExistinOtherDCDone = false;
	private boolean hasOtherDCBlockedDomainDone = false;
    /**
     * Only assigned when the domain is verified and owned by another org, so in every other case
     * it keeps its default false.
     */
    private boolean isDomainrestricted = false; 
	
	public EmailValidator(String email, String zaid, boolean isClient) {
		this.email = email;
		this.zaid = zaid;
		this.isClient = isClient;
	}
	
	public boolean isValidEmailId() {
		isValidEmail = IAMUtil.isValidEmailId(email);
		return isValidEmail;
	}
	
	public boolean hasBlockedCharacters() {
		
		if(!hasBlockedCharactersDone) {
			hasBlockedCharacters = (email.contains("+") && email.split("@").length == 2 && !isPlusCharacterAllowed(email.split("@")[1]));
			hasBlockedCharactersDone = true;
		}
		
		return hasBlockedCharacters;
	}
	
	
	public static boolean isPlusCharacterAllowed(String domain) {
		
		String domains = AccountsConfiguration.getConfiguration("plus.character.allowed.domain.regex", "");
		
		// The lowercased domain is matched only when IAMUtil.isValid accepts the configured regex
		// and the domain. matches() requires the whole domain to fit the pattern, so a partial
		// match is not enough.
		if(IAMUtil.isValid(domains, domain)) {
			
			Pattern pattern = Pattern.compile(domains);
			java.util.regex.Matcher regEXMatcher = pattern.matcher(domain.toLowerCase());
			
			return regEXMatcher.matches();
		}
		
		return false;
	}
	
	/**
	 * Not cached: each call performs a fresh GET. A non-null result means the email is already
	 * registered, under the zaid's users for clients and through AgentResource otherwise.
	 */
	public boolean isEmailExist() throws ResourceException  {
		if(isClient) {
			isEmailExists = Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email).GET()!= null;
		}
		else {
			isEmailExists = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", email).GET() != null;
		}
		
		return isEmailExists;
	}
	
	
	public boolean isBlockedEmailDomain() {
		
		// Clients skip this lookup and always get false.
		if(!hasBlockedDomainDone && !isClient) {
			
			// The domain is blocked if either the general blocked-email-domain check or the
			// blocked-registration-domain list reports it.
			hasBlockedDomain =  IAMUtil.isEmailHavingBlockedEmailDomain(email) || Util.isBlockedUserRegisteredEmailDomain(IAMUtil.getDomainFromEmail(email));
			hasBlockedDomainDone = true;
		}
		return hasBlockedDomain;
	}
	
	
	public boolean isBlockedEmailDomainAcrossOtherDC() {
		
		if(!hasOtherDCBlockedDomainDone && !isClient) {
			
			// The && short-circuits, so DCLUtil is not called when the multi-DC validation flag is
			// off.
			hasOtherDCBlockedDomain = (Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.email.validate", false) && DCLUtil.isBlockedEmailDomain(email);
			hasOtherDCBlockedDomainDone = true;
		}
		return hasOtherDCBlockedDomain;
	}
	
	
	public boolean isAccountExistinOtherDC() {
		if(!isEmailExistinOtherDCDone && !isClient) {
			
			isEmailExistinOtherDC = DCLUtil.isUserExistsInOtherDC(email);
			isEmailExistinOtherDCDone = true;
		}
		return isEmailExistinOtherDC;
	}
	
	public boolean isDomainRestricted() throws IAMException {
		
		// A domain counts as restricted only when it is verified, belongs to an org other than
		// zaid, and that org's policy allows domain restriction for signup.
		OrgDomain orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(IAMUtil.getDomainFromEmail(email));
	    
	    if(orgDomain != null && orgDomain.isVerified()) {
	        
	    	if(orgDomain.getZOID() != IAMUtil.getLong(zaid)) {
	            
	            OrgPolicy policy= com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(orgDomain.getZOID());  
	            isDomainrestricted = ( policy != null && policy.isDomainRestrictionAllowedforsignup());
	        }
	    }
		
		// Records on the current request, when there is one, that this check ran, whether or not a
		// restriction was found.
		if(IAMUtil.getCurrentRequest() != null) {
			IAMUtil.getCurrentRequest().setAttribute("domain.restriction.validated", true);
		}
		return isDomainrestricted;
	}
	
	
	/**
	 * Stops at the first failing check. U106 covers both a local match and an account in another
	 * DC, and U130 covers both a domain blocked in another DC and a restricted domain.
	 */
	private void validateZohoEmailRegistration() throws ResourceException {
		
		if(!isValidEmailId()) {
			LOGGER.log(Level.WARNING, "Invalid Email:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U104);
		}
		
		if(SignupUtil.isSignupRestrictedToTestDomain(email)) {
			LOGGER.log(Level.WARNING, "Signup allowed only for test domains", new Object[] {email});
			throw new IAMException(IAMErrorCode.SIGNUP103);
		}
		
		if(hasBlockedCharacters()) {
			LOGGER.log(Level.WARNING, "Email contains plus character :: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U131);
		}
		
		if(isEmailExist()) {
			LOGGER.log(Level.WARNING, "Email exist:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U106);
		}
		
		if(isBlockedEmailDomain()) {
			LOGGER.log(Level.WARNING, "Signup blocked with this domain:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U112);
		}
		
		if(isBlockedEmailDomainAcrossOtherDC()) {
			LOGGER.log(Level.WARNING, "Email contains domain blocked in other DC:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U130);
		}
		
		if(isAccountExistinOtherDC()) {
			LOGGER.log(Level.WARNING, "Account exists in other DC {0}", new Object[]{email});
			throw new IAMException(IAMErrorCode.U106);
		}
		
		if(isDomainRestricted() ) {
			LOGGER.log(Level.WARNING, "Domain restricted for this domain", new Object[] {email});
			throw new IAMException(IAMErrorCode.U130);
		}
	}
	
	
	/**
	 * Clients are only checked for format, blocked plus characters and existence. An existing
	 * email can still pass here through the invited-user path.
	 */
	private void validateClientEmailRegistration() throws ResourceException {
		
		if(!isValidEmailId()) {
			LOGGER.log(Level.WARNING, "Invalid Email:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U104);
		}
		
		if(hasBlockedCharacters()) {
			LOGGER.log(Level.WARNING, "Email contains plus character :: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U131);
		}
		
		if(isEmailExist()) {
			
			boolean isInvitedUserSignupEnabled = false;
			
			if(IAMUtil.getCurrentRequest() != null) {
				Object obj = IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.PORTAL_INVITED_USER_SIGNUP.getValue());
				
				if(obj != null) {
					isInvitedUserSignupEnabled = Boolean.parseBoolean(obj.toString());
				}
			}
			
			// Example: the request attribute is "true", invited signup is allowed, and the invite
			// info shows isEmailConfirmed false and isPasswordExists false. The method then
			// returns without error. If a password exists it throws CP148, and every other case
			// falls through to U106.
			if(isInvitedUserSignupEnabled && ClientPortalUtil.isInvitedUserSignupAllowed()) {
				
				JSONObject invitedUserInfo = ClientPortalUtil.getInvitedUserInfo(email);
				
				if(invitedUserInfo != null && !invitedUserInfo.optBoolean("isEmailConfirmed")) {
					
					if(!invitedUserInfo.optBoolean("isPasswordExists")) {
						return;
					}
					else {
						LOGGER.log(Level.WARNING, "Email already invited by admin :: {0}", new Object[] {email});
						throw new IAMException(IAMErrorCode.CP148);
					}
				}
			}
			
			
			LOGGER.log(Level.WARNING, "Email exist:: {0}", new Object[] {email});
			throw new IAMException(IAMErrorCode.U106);
		}
	}
	
	
	public void validateEmailRegistration() throws ResourceException {
		
		if(isClient) {
			validateClientEmailRegistration();
		}
		else {
			validateZohoEmailRegistration();
		}
	}
	
	private static String getI18NMsgForEmailErrors(IAMErrorCode iamErrCode, String email) {
		// The message is looked up under the "ADDEMAIL" key, with the email's domain as its
		// argument.
		return I18NUtil.getExceptionMessage(iamErrCode.getErrorCode(), "ADDEMAIL", IAMUtil.getDomainFromEmail(email));
	}
	
	public static ICRESTException getICRESTException(StatusCode statusCode, IAMErrorCode iamErrCode, String email) {

		// A null status defaults to INVALID_EMAIL. U106 and Z112 map to RESOURCE_ALREADY_EXISTS,
		// and every other code maps to INVALID_FIELD_VALUE.
		statusCode = statusCode != null ? statusCode : IAMStatusCode.StatusCode.INVALID_EMAIL;
		ICRESTErrorCode iamErr = (iamErrCode == IAMErrorCode.U106 || iamErrCode == IAMErrorCode.Z112) ? ICRESTErrorCode.RESOURCE_ALREADY_EXISTS : ICRESTErrorCode.INVALID_FIELD_VALUE;

		String msg = getI18NMsgForEmailErrors(iamErrCode, email);

		if (msg != null) {
			return new ICRESTException(iamErr).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage()).addCustomData("localized_message", msg);
		}

		// Returns null when no localized message exists for the code, so callers must handle a
		// null exception.
		return null;
	}
	
	/**
	 * Returns true only when a localized message existed and the error response was written, and
	 * false when the response was left untouched.
	 */
	public static boolean handleIAMErrorResponse(HttpServletResponse response, IAMErrorCode iamErrCode, String email) {

		String msg = getI18NMsgForEmailErrors(iamErrCode, email);
		
		if (msg != null) {
			com.adventnet.iam.internal.Util.setErrorResponse(response, iamErrCode.getErrorCode(), msg);
			return true;
		}
		
		return false;
	}
}
