package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DomainAuthFactor;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * {@code DomainSecAuthResource} is a REST resource handler that manages 
 * domain-based secondary authentication for recovering AMFA. Secondary Auth Resources
 * contain those endpoints which will validate one auth method.
 *  
 * <p>
 * Supported methods:
 * <ul>
 *   <li>{@code POST} – Verifies if the current user is allowed to perform the requested domain operation.</li>
 *   <li>{@code PUT} – Sends a domain verification link to the given contact email.</li>
 * </ul>
 * </p>
 * 
 * @see DomainAuthFactor
 * @see ICRESTResourceHandler
 */
public class DomainSecAuthResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(DomainSecAuthResource.class.getName()); //No i18n
    
    /**
	 * Handles {@code POST} requests to verify if the current user is allowed to perform the
	 * requested domain operation to reset AMFA.
	 *
	 * @param restURI the REST URI of the request
	 * @param resourceObject the input resource containing the domain name
	 * @return a {@code WriteResourceObject} containing encrypted and morphed domain info on success
	 * @throws ICRESTException if the user is unauthorized or an error occurs during processing
	 */
    @Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// ICRESTException is caught and rethrown first so errors raised by the captcha error
		// helper keep their own codes. Otherwise the Exception catch would turn them into the
		// general error.
		try {
		    User user = (User) ThreadLocalObjects.getThreadLocal("user");
		    HttpServletRequest req = IAMUtil.getCurrentRequest();
		    String domain = (String) resourceObject.get("domain");
		    // A malformed or missing domain skips every lookup and is reported by the last error
		    // call as invalid input.
		    if(IAMUtil.isValidDomainName(domain)) {
		        // Only org admins get past this point; anyone else gets the not-allowed error.
		        if(user != null && user.isOrgAdmin()) {
		            OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(user.getZoid(), domain);
	                // The domain must belong to the admin's org, be verified, and have a type that
	                // allows user provisioning. Failing any one of these gives the not-matched
	                // error.
	                if(orgDomain != null && orgDomain.isVerified() && orgDomain.getDomainType().canAllowUserProvisioning()) {
	                    // e_domain is what update later receives as encDomain. The label and the
	                    // false flag here must match the decrypt call there, or the round trip
	                    // fails.
	                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("e_domain", CryptoUtil.EAREncrypt("accounts.ear.secret.label", domain, false)).put("r_domain", SigninUtil.getMorphedDomain(domain))));
	                }
	                // These if blocks have no else, so each failure depends on this helper ending
	                // the method. If it returned, execution would run on into the next error call.
	                SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_DOMAIN, "IAM.NEW.RECOVERY.ERROR.DOMAIN.NOT.MATCHED", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(req));
		        }
                SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_USER, StatusCode.USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION, "IAM.ERROR.USER.NOT.ALLOWED", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(req));
		    }
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.NEW.RECOVERY.ERROR.INVALID.DOMAIN", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(req));
		} catch (ICRESTException reste) {
            throw reste;
		} catch (Exception e) {
            // Any other failure is logged and returned as the general processing error.
            LOGGER.log(Level.SEVERE, "Exception while verifying domain for AMFA.\n", e); //NO i18n
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No i18n
        }
		// Reached only if the error helpers return without throwing.
		return null;
	}

    /**
     * Handles {@code PUT} requests to send a secondary authentication request 
     * to the given contact email for resetting AMFA.
     *
     * @param restURI The REST URI of the request
     * @param encDomain The encrypted domain name
     * @param resourceObject The request body containing contact email
     * @return A {@link WriteResourceObject} with email sent confirmation
     * @throws ICRESTException If request fails or contact email is invalid
     */
	@Override
	public WriteResourceObject update(ICRESTUri restURI,String encDomain, ResourceObject resourceObject) throws ICRESTException {
	    DomainAuthFactor domainFactor = null;
		try {
		    User user = (User) ThreadLocalObjects.getThreadLocal("user");
		    HttpServletRequest req = IAMUtil.getCurrentRequest();
    		String contactEmail = (String) resourceObject.get("contact_mail");
    		if(IAMUtil.isValidEmailId(contactEmail)) {
    	        // encDomain is replaced by the plain domain here. If decryption throws, the catch
    	        // below reports the general error.
    	        encDomain = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encDomain, false);
    		    domainFactor = new DomainAuthFactor(resourceObject,user,req,encDomain);
    		    StatusCode scode = StatusCode.DOMAIN_VERIFICATION_LINK_SENT;
    		    JSONObject jobj = SigninUtil.generateSecondaryAuthResponse(domainFactor, user, scode);
    	        if(null != jobj) {
    	            // The contact email is placed into the localized instruction text sent back
    	            // with the code.
    	            restURI.getRESTRepresentation().addCustomProperty("code",scode.getCode()).setMessage(scode.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.AC.DOMAIN.RESET.INSTRUCTION", contactEmail));//NO I18N
    	            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jobj));
    	        }
    		}
            // Reached both for an invalid email and when no response is generated. Both cases are
            // reported as invalid input with the invalid-email message.
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.ERROR.INVALID.EMAIL.TITLE", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(req));
		} catch (ICRESTException reste) {
            throw reste;
		} catch (Exception e) {
		    LOGGER.log(Level.SEVERE, "Exception while verifying contact email ID for AMFA.\n", e); //No i18n
		    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
		return null;
	}
}
