/*
 * Records a signed-in user's answer to a consent request for pending email addresses, and offers
 * static helpers for other consent handlers. A pending email is an unconfirmed email of the user
 * that has a user property named by getConsentEmailIdKey. update reads the status, and
 * handlePendingEmailOperation uses getPendingEmailList to find these addresses. One
 * criteria-filtered call then marks them all verified or deletes them all, and update writes a
 * code and a localized message onto the URI representation. validateDigest, isPendingEmail and
 * isConsentFlowEnabled are independent checks that this class's request path does not call.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserEmailURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.User.Properties;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.jedis.v448.util.MurmurHash;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ConsentApprovalResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(ConsentApprovalResource.class.getName());
	/**
	 * Appended to the hex hash in getConsentEmailIdKey to form the property name that flags an
	 * address as pending consent.
	 */
	private static final String PENDING_EMAIL_SUFFIX = "_pe";
	@Override
	public WriteResourceObject update(ICRESTUri uri, String resourceId,ResourceObject ro) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			com.zoho.iam.rest.representation.WriteResourceObject ncro = new com.zoho.iam.rest.representation.WriteResourceObject(uri);
			// Only status 1 approves; any other integer takes the reject path and deletes the
			// pending addresses.
			boolean isEmailApproveFlow = ro.getInt("status") == 1;
			String i18nMsg;
			StatusCode statusCode;
			// False means the user had no pending emails: nothing is changed or cleared, and the
			// reply carries OPERATION_NOT_ALLOWED.
			if(handlePendingEmailOperation(user, isEmailApproveFlow)) {
				// Runs only after the emails were verified or deleted, so later reads of the
				// current user are not served the cached unconfirmed list.
				Util.clearCurrentUserCache(user);
				if(isEmailApproveFlow) {
					i18nMsg = I18NUtil.getMessage("IAM.CONSENT.APPROVED.SUCCESS");
					statusCode = StatusCode.USER_CONSENT_APPROVED;
				}else {
					i18nMsg = I18NUtil.getMessage("IAM.CONSENT.REJECTED.SUCCESS");
					statusCode = StatusCode.USER_CONSENT_REJECTED;
				}
			}else {
				i18nMsg = I18NUtil.getMessage("IAM.NO_PENDING_CONSENT");
				statusCode = StatusCode.OPERATION_NOT_ALLOWED;
			}
			// The outcome travels in the representation's code, message and localized_message,
			// while the returned body is an empty JSON object.
			uri.getRESTRepresentation()
					.addCustomProperty("code", statusCode.getCode())
					.setMessage(statusCode.getMessage())
					.addCustomProperty("localized_message",i18nMsg);
			ncro.setResourceObject(new DefaultResourceObject(new JSONObject()));
			return ncro;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while verifying pending email", e);
			// Every exception, including lookup or message failures, is logged and converted into
			// an ICRESTException.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	private static boolean handlePendingEmailOperation(User user,boolean isConfirmation) throws IAMException {
		List<UserEmail> pendingEmailList = getPendingEmailList(user);
		if(IAMUtil.isValidCollection(pendingEmailList)) {
			// The addresses are gathered into one IN criteria, so a single PUT or DELETE on the
			// user's email URI covers every pending address at once.
			List<String> emailIdStringList = pendingEmailList.stream()
																			 .map(UserEmail::getEmailId)
																			 .collect(Collectors.toList());
			Criteria criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,Criteria.Comparator.IN,emailIdStringList);
			UserEmailURI userEmailURI = Accounts.getUserEmailURI(user.getZaid(), user.getZuid())
												      	      .getQueryString()
												       	      .setCriteria(criteria)
												       	      .build();
			// A failed PUT or DELETE is only logged; the method still returns true, so update
			// reports approval or rejection either way.
			try {
				if(isConfirmation) {
					//Marking the pending emails as verified
					RestProtoUtil.PUT(userEmailURI, AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
				}else {
					//Deleting the pending emails
					RestProtoUtil.DELETE(userEmailURI);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, String.format("@@@@Error while handleing pending email: %s", isConfirmation ? "confirmation" :"deletion") ,e);
				//Ignored
			}
			return true;
		}
		return false;		
	}
	
	public static List<UserEmail> getPendingEmailList(User user) throws IAMException{
		// Stays null when the user is null or has no unconfirmed emails; it becomes an empty list
		// when unconfirmed emails exist but none has a consent property.
		List<UserEmail> pendingEmailList = null;
		List<UserEmail> unconfirmedEmailList = user != null ? user.getUnConfirmedEmailIds() : null;
		if(user!=null && IAMUtil.isValidCollection(unconfirmedEmailList)) {
			pendingEmailList = new ArrayList<UserEmail>();
			List<Properties> properties = Util.USERAPI.getUserProperties(Long.valueOf(user.getZuid()));
			// Keyed by property name so each email needs one lookup; only the presence of a key is
			// used, not the property's value.
			HashMap<String,Properties> propertiesMap = new HashMap<String,Properties>();
			if(IAMUtil.isValidCollection(properties)) {
				for(Properties prop:properties) {
					propertiesMap.put(prop.getPropName(), prop);
				}
			}
			for(UserEmail unconfirmedEmail:unconfirmedEmailList) {
				// An email is pending only if its hashed key exists, e.g. property "ff_pe" marks
				// the address whose hash is 255.
				if(propertiesMap.containsKey(getConsentEmailIdKey(unconfirmedEmail.getEmailId()))) {
					pendingEmailList.add(unconfirmedEmail);
				}
			}
		}
		return pendingEmailList;
	}
	
	public static boolean isPendingEmail(User user,String emailId) throws IAMException {
		List<UserEmail> pendingEmailList = getPendingEmailList(user);
		if(IAMUtil.isValidCollection(pendingEmailList)) {
			for(UserEmail userEmail:pendingEmailList) {
				// The address match is exact and case-sensitive.
				if(userEmail.getEmailId().equals(emailId)) {
					// Entries come from the unconfirmed list, so this normally returns true; a
					// match whose isConfirmed is true returns false.
					return !userEmail.isConfirmed();
				}
			}
		}
		return false;
	}
	
	public static Digest validateDigest(String digest) throws Exception {
		// Restricts the lookup to consent-approval digests, so a digest of any other type comes
		// back as null.
		Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.USER_CONSENT_APPROVAL.dbValue());
		Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest,criteria);
		// The checks run in order (missing, already validated, then expired), and the first that
		// fails decides the error; an expiry time equal to the current millisecond still passes.
		if (digestObj == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode())
																										  .setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage())
																									  .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
		}else if (digestObj.getIsValidated()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode())
																										 .setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
																								     	 .addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ALREADYCONFIRM.TITLE"));
		}else if(digestObj.getExpiryTime() < System.currentTimeMillis()) { 
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_EXPIRED.getCode())
																										 .setCustomErrorMessage(StatusCode.DIGEST_EXPIRED.getMessage())
																								     	 .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
		}
		return digestObj;
	}
	
	public static boolean isConsentFlowEnabled(String requestServiceName,User user) {
		String allowedService = (String) AccountsConfiguration.getConfigurationValue("consentflow.allowed.service.list");
		// The feature flag defaults to false; an empty service list allows every service,
		// otherwise the lowercased service name must match it. The short-circuit means
		// requestServiceName is lowercased only when the flag is on and a list is set.
		boolean isEnabled =  (Boolean)AccountsConfiguration.getConfigurationTyped("enable.consent.approval.flow", false) && 
				(!IAMUtil.isValid(allowedService) || IAMUtil.isMatches(allowedService, requestServiceName.toLowerCase()));
		// Even when enabled, a user or organisation in the disable-consent feature is excluded;
		// user is read only when isEnabled is true.
		return isEnabled && !Util.isUserAllowedForFeature("disable.consent.email.flow.org","disable.consent.email.flow.org.alpha", user.getZaid(), user.getZuid());
	}
	
	// User property key that marks an email address as pending consent
	public static String getConsentEmailIdKey(String consentEmailKey) {
		String emailKey = null;
		try {
			if(IAMUtil.isValid(consentEmailKey)) {
				// Hashes the platform-default bytes of the email with a fixed seed and takes the
				// absolute value before hex encoding, so a given address always yields the same
				// key.
				long hashValue= Math.abs(MurmurHash.hash64A(consentEmailKey.getBytes(), 133455));
				emailKey = Long.toHexString(hashValue).concat(PENDING_EMAIL_SUFFIX);
			}
		}catch (Exception e) {
			// On any hashing error the method returns null, as it does for an invalid email; no
			// property name can then match.
			LOGGER.log(Level.WARNING, "Error occured while hashing pending email key", e);
		}
		return emailKey;
	}
}
