/*
 * Checks one email address before signup, either for a client account scoped by zaid or for a
 * regular account, and turns IAM error codes into REST exceptions with a localized message.
 * validateEmailRegistration picks a chain of checks by isClient, and the first check that fails
 * throws an IAMException with its own code, so the order of checks decides which error the caller
 * sees. The plus-character, blocked-domain and other-DC checks store their answer in a result
 * field with a matching Done flag, so later calls on the same instance reuse it; isValidEmailId
 * and isEmailExist run again on every call. getICRESTException is static and uses no instance
 * state.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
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

public class EmailValidator {

    private static final Logger LOGGER = Logger.getLogger(EmailValidator.class.getName());

    private String email;
    private String zaid;
    private boolean isClient;

    private boolean isValidEmail;
    private boolean isEmailExists;
    private boolean hasBlockedCharacters = Boolean.FALSE;
    private boolean hasBlockedDomain = Boolean.FALSE;
    private boolean isEmailExistinOtherDC = Boolean.FALSE;
    private boolean hasOtherDCBlockedDomain = Boolean.FALSE;

    /**
     * Each Done flag is set once its result field holds a computed answer and is never cleared, so
     * each cached check runs at most once per instance.
     */
    private boolean hasBlockedCharactersDone = Boolean.FALSE;
    private boolean hasBlockedDomainDone = Boolean.FALSE;
    private boolean isEmailExistinOtherDCDone = Boolean.FALSE;
    private boolean hasOtherDCBlockedDomainDone = Boolean.FALSE;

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
		if (!hasBlockedCharactersDone) {
			// Eg: test+demo@gmail.com
			hasBlockedCharacters = email.contains("+") &&
									email.split("@").length == 2 &&
									// Domains matching the configured regex may use the plus character
									!isPlusCharacterAllowed(email.split("@")[1]);
			hasBlockedCharactersDone = true;
		}
		return hasBlockedCharacters;
    }

	/**
	 * The configured regex must match the whole domain, because matches() is used rather than
	 * find(); when the setting is empty, no domain may use '+'. The pattern is compiled again on
	 * each call.
	 */
	public static boolean isPlusCharacterAllowed(String domain) {
		String domains = AccountsConfiguration.getConfiguration("plus.character.allowed.domain.regex", "");
		if(IAMUtil.isValid(domains) && Pattern.compile(domains).matcher(domain).matches()) {
			return true;
		}
		return false;
	}

    /**
     * Client accounts are looked up under their zaid, other accounts through the agent email
     * resource; any non-null GET result counts as an existing address.
     */
    public boolean isEmailExist() throws ResourceException {
        if(isClient) {
            isEmailExists = Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email).GET() != null;
        } else {
            isEmailExists = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", email).GET() != null;
        }
        return isEmailExists;
    }

    public boolean isBlockedEmailDomain() {
		// For client instances this returns false and leaves the Done flag unset, so nothing is
		// cached.
		if (!hasBlockedDomainDone && !isClient) {
			hasBlockedDomain = IAMUtil.isEmailHavingBlockedEmailDomain(email) || Util.isBlockedUserRegisteredEmailDomain(IAMUtil.getDomainFromEmail(email));
			hasBlockedDomainDone = true;
		}
		return hasBlockedDomain;
    }

    public boolean isBlockedEmailDomainAcrossOtherDC() {
		if (!hasOtherDCBlockedDomainDone && !isClient) {
			// The && short-circuits, so DCLUtil is called only when iam.multidc.email.validate is
			// true.
			hasOtherDCBlockedDomain = (boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.email.validate", Boolean.FALSE) && DCLUtil.isBlockedEmailDomain(email);
			hasOtherDCBlockedDomainDone = true;
		}
		return hasOtherDCBlockedDomain;
    }

    public boolean isAccountExistinOtherDC() {
		if (!isEmailExistinOtherDCDone && !isClient) {
			isEmailExistinOtherDC = DCLUtil.isUserExistsInOtherDC(email);
			isEmailExistinOtherDCDone = true;
		}
		return isEmailExistinOtherDC;
    }

    /**
     * Checks run in order: format, plus character, existing address, blocked domain, domain
     * blocked in another DC, then account in another DC.
     */
    private void validateZohoEmailRegistration() throws ResourceException {
        if(!isValidEmailId()) {
            LOGGER.log(Level.WARNING, "Invalid Email:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U104);
        } else if(hasBlockedCharacters()) {
            LOGGER.log(Level.WARNING, "Email contains plus character :: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U131);
        } else if(isEmailExist()) {
            LOGGER.log(Level.WARNING, "Email exist:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U106);
        } else if(isBlockedEmailDomain()) {
            LOGGER.log(Level.WARNING, "Signup blocked with this domain:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U112);
        } else if(isBlockedEmailDomainAcrossOtherDC()) {
            LOGGER.log(Level.WARNING, "Email contains domain blocked in other DC:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U142);
        } else if(isAccountExistinOtherDC()) {
            LOGGER.log(Level.WARNING, "Account exists in other DC {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    /**
     * Client signups run only the first three checks of the regular chain, with the same error
     * codes.
     */
    private void validateClientEmailRegistration() throws ResourceException {
        if(!isValidEmailId()) {
            LOGGER.log(Level.WARNING, "Invalid Email:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U104);
        } else if(hasBlockedCharacters()) {
            LOGGER.log(Level.WARNING, "Email contains plus character :: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U131);
        } else if(isEmailExist()) {
            LOGGER.log(Level.WARNING, "Email exist:: {0}", new Object[] { email });
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
    }

	public void validateEmailRegistration() throws ResourceException {
        if(isClient) {
            validateClientEmailRegistration();
		} else {
            validateZohoEmailRegistration();
        }
    }

	/**
	 * A null statusCode becomes INVALID_EMAIL. Codes not listed return null, and a null iamErrCode
	 * makes the switch throw NullPointerException.
	 */
	public static ICRESTException getICRESTException(IAMStatusCode.StatusCode statusCode, IAMException.IAMErrorCode iamErrCode, String email) {
		String key;
		statusCode = statusCode != null ? statusCode : IAMStatusCode.StatusCode.INVALID_EMAIL;
		ICRESTErrorCode icrestCode = ICRESTErrorCode.INVALID_FIELD_VALUE;
		switch (iamErrCode) {
			// Z102 has no break, so it sets EMAIL_ADDRESS_ALREADY_EXISTS and then falls into U106
			// for the same REST code and key; U106 keeps the status that was passed in.
			case Z102:
				statusCode = IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS;
			case U106: {
				icrestCode=ICRESTErrorCode.RESOURCE_ALREADY_EXISTS;
				key = "IAM.EMAIL.ERROR.ALREADY.EXISTS.ACCOUNT";
				break;
			}
			case Z112: {
				icrestCode = ICRESTErrorCode.RESOURCE_ALREADY_EXISTS;
				key = "IAM.EMAIL.ERROR.ALREADY.EXISTS.ACCOUNT";
				break;
			}
			case AS101: {
				key = "IAM.EMAIL.ERROR.SPAM.EMAIL";
				break;
			}
			case U112: {
				key = "IAM.ERROR.BLOCKED.PRIVATE.DOMAIN.EMAIL";
				break;
			}
			case U130:
			case U142: {
				key = "IAM.EMAIL.ERROR.USER.RESTRICTED";
				break;
			}
			case U131: {
				key = "IAM.ERROR.EMAIL.SPECIAL.CHARACTER";
				break;
			}
			case OP113: {
				key = "IAM.EMAIL.ERROR.ADD.EMAIL.WITH.VERIFIED.DOMAIN";
				break;
			}
			default:
				return null;
		}
		// The message uses the current user or request locale, with the email's domain as the
		// first format argument. If the key is missing in both locales, the message is the key
		// wrapped in "???".
		return new ICRESTException(icrestCode)
				.setCustomErrorCode(statusCode.getCode())
				.setCustomErrorMessage(statusCode.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(key, IAMUtil.getDomainFromEmail(email)));
	}
}
