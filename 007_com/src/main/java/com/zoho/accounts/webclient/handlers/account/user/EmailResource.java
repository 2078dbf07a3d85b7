/*
 * Serves REST calls that let the signed-in user add, confirm and remove their own email addresses.
 * Each call takes the current user and request from IAMUtil. Create passes the body's email_id to
 * EmailAuthFactor to send a code and returns the generated data. Update hands its identifier to
 * EmailAuthFactor as encrypted data, then either checks a submitted code or resends one. Delete
 * runs a chain of checks, including an enforced sign-in mode check when routing policy is on,
 * before removing the OpenId link and the email record.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailResource extends ICRESTResourceHandler {
	
	/**
	 * One logger is shared by all instances; the messages here go to WARNING or INFO.
	 */
	private static final Logger LOGGER = Logger.getLogger(EmailResource.class.getName());
	/**
	 * Read from configuration, falling back to the default given here; this and the mailbox link
	 * are only used in the super-admin message for hosted-mail addresses in delete.
	 */
	private String aliasHelplink = AccountsConfiguration.getConfiguration("hosted.mail.creadtealias.helplink", "https://mail-help.example/adminconsole/email-administration.html#alink1");
	private String mailboxHelpLink = AccountsConfiguration.getConfiguration("hosted.mail.changemailbox.helplink", "https://mail-help.example/adminconsole/email-administration.html#alink5");
	
	/**
	 * Succeeds only when the generated data carries a non-empty encrypted_data value; the whole
	 * data object becomes the response body. Anything else ends as an INVALID_INPUT error.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI,
			ResourceObject resourceObject) throws ICRESTException {
		try {
			EmailAuthFactor emailAuthFactor = new EmailAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest(), (String)resourceObject.get("email_id"));
			JSONObject data = emailAuthFactor.generateForPrimaryModeConfiguration();
			if(IAMUtil.isValid(data.optString("encrypted_data"))) {
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_SENT_SUCCESS.getCode()).setMessage(StatusCode.EMAIL_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
		} catch (ICRESTException iex) {
			throw iex;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
			// Other failures are turned into a REST error by EmailAuthFactor.getICRESTException,
			// which is given the address from the request body.
			throw EmailAuthFactor.getICRESTException(e, (String)resourceObject.get("email_id"));
		}
	}
	
	/**
	 * A body holding a "code" key means verify; a null body or one without it means resend. For
	 * example, a body of {"code": "..."} calls verifyForPrimaryModeConfiguration, and an empty
	 * body calls resendForPrimaryModeConfiguration.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String encryptedData,
			ResourceObject resourceObject) throws ICRESTException {
		
		boolean isVerification = resourceObject != null && resourceObject.has("code");
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User currentUser = IAMUtil.getCurrentUser();
		String decryptedEmail = null;
		try {
			EmailAuthFactor emailAuthFactor = new EmailAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest(), null,null,encryptedData);
			StatusCode statusCode = isVerification ? emailAuthFactor.verifyForPrimaryModeConfiguration() : emailAuthFactor.resendForPrimaryModeConfiguration();
			// Captured right after the factor call so the catch block can report the address; if
			// the constructor or the call throws first, null is passed to getICRESTException.
			decryptedEmail = emailAuthFactor.getEmail();
			if(StatusCode.EMAIL_VERIFIED_SUCCESS == statusCode) {
				WriteResourceObject wro = new WriteResourceObject(uri);
				// The returned entry uses the lower-cased address, the current time and a type of
				// 1 when the address was set as primary, otherwise 2. For example, a primary
				// address gives UserEmail(addr, -1, now, 1).
				JSONObject newEmail = WebClientUtil.toUiEmailJson(new UserEmail(decryptedEmail.toLowerCase(), -1, System.currentTimeMillis(), emailAuthFactor.emailAsPrimary() ? 1 : 2));
				// Adds a display-formatted form of created_time, using the user and the request,
				// before the JSON is wrapped as the response.
				WebClientUtil.includeFormatedTimeInJson(currentUser, request, newEmail, "created_time");
				wro.setResourceObject(new DefaultResourceObject(newEmail));
				final String i18nMessage = I18NUtil.getMessage(emailAuthFactor.emailAsPrimary() ? "IAM.EMAIL.SUCCESS.PRIMARY.UPDATED" : "IAM.EMAIL.SUCCESS.UPDATE", emailAuthFactor.getEmail());
				uri.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage()).addCustomProperty("localized_message", i18nMessage);
				return wro;
			}
			else if(StatusCode.EMAIL_SENT_SUCCESS == statusCode) {
				uri.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
				return new WriteResourceObject(uri);
			}
			// Any other status, including a failed verification, is reported as an invalid
			// verification code.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
		} catch (ICRESTException iex) {
			throw iex;
		} catch (Exception e) {
			String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code";
			LOGGER.log(Level.WARNING, logMsg , e);
			throw EmailAuthFactor.getICRESTException(e, decryptedEmail);
		}
	}
	
	/**
	 * The identifier is the email address itself. Checks run in order: the address exists,
	 * validateEmail passes, another login option remains, and another recovery option remains.
	 * Only then, with routing policy on, is the enforced sign-in mode check run, and after that
	 * the deletion.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier)
			throws ICRESTException {
		String emailid = identifier;
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		try {
			UserEmail ue = user.getEmail(emailid);
			if(ue == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.EMAIL.ERROR.NO.EMAIL"));
			}
			EmailMobileICRESTUtil.validateEmail(user, emailid, ue);
			if(WebClientUtil.hasOtherLoginOptions(user,emailid)) {
				if(WebClientUtil.hasOtherRecoveryOption(user, emailid)) {
					
					// Refuse deleting the last sign-in mode enforced by the routing policy
					if(AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
						boolean isUserAllowedToDeleteThisPFAMode = true;
						// An OpenId record linked to this address decides the sign-in mode being
						// removed: its identity provider's mode if one exists, otherwise
						// EMAIL_OTP.
						OpenId openID = (OpenId) RestProtoUtil.GET(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailid)).build());
						boolean isOpenID = openID != null;
						SignInPrimaryModes primaryMode = isOpenID
								? SignInPrimaryModes.getSignInPrimaryModes(AccountsConstants.IdentityProvider.valueOfInt(openID.getIdp()))
								: SignInPrimaryModes.EMAIL_OTP;
						List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
						// The restriction applies only when that mode is among the enforced modes;
						// otherwise deletion stays allowed.
						if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(primaryMode)) {
							// Counts how many entries of this mode the user holds. For OpenId,
							// this is the records with the same IDP; otherwise it is the confirmed
							// addresses. For example, two confirmed addresses give 2, which allows
							// the delete, while one address allows it only if
							// isUserHasOtherPFAMode is true.
							int modeCount = 0;
							if(isOpenID) {
								modeCount = (int) RestProtoUtil.COUNT(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.EQUALS, openID.getIdp()))
										.build());
							}
							else {
								List<UserEmail> emails = user.getConfirmedEmailIds();
								if(emails != null && !emails.isEmpty()) {
									modeCount = emails.size();
								}
							}
							isUserAllowedToDeleteThisPFAMode = modeCount > 1 || AuthFactorUtil.isUserHasOtherPFAMode(user, primaryMode, primaryModes);
						}
						
						if(!isUserAllowedToDeleteThisPFAMode) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode()).
							setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage()).
							addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE", !isOpenID ? AccountsConstants.MFAPreference.EMAIL.getDisplayName() : primaryMode.name()));
						}
					}
					// The OpenId link is removed before the email record. The cache clear comes
					// after both deletes, so it follows the removed state.
					CSPersistenceAPIImpl.deleteOpenIdEmail(IAMUtil.getLong(user.getZuid()), emailid);
					Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailid).DELETE();
					Util.clearCurrentUserCache(user);
					uri.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_DELETED_SUCCESSFULL.getCode()).setMessage(StatusCode.EMAIL_DELETED_SUCCESSFULL.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.EMAIL.SUCCESS.EMAIL.DELETE"));
					return true;
				}
				// Reached when login options remain but no other recovery option would be left.
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.RECOVERY_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.RECOVERY_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.EMAIL.ERROR.NO.RECOVERY.OPTION.MESSAGE"));
			}
			// Reached when removing this address would leave no other login option.
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.SCREEN_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.SCREEN_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.EMAIL.ERROR.PRIMARY.NOTDELETE"));
		} catch (ICRESTException e1) {
			throw e1;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Error while deleting email id", e);
			// IAMException code DHE101 is treated as an address hosted with mail. A super admin
			// gets a message carrying both help links and the HTML-encoded address. Other users
			// get the org owner's address instead.
			if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj() == IAMException.IAMErrorCode.DHE101) {
				LOGGER.log(Level.INFO, "Access denied :: Email is hosted with mail {0}", user.getZuid());
				if(user.isOrgSuperAdmin()) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).setCustomErrorMessage(Util.getI18NMsg(request, "HOSTED_"+Util.getI18NMsg(request, "IAM.EMAIL.HOSTED.EMAIL.DELETE.CHECK.SUPERADMIN", aliasHelplink, mailboxHelpLink, IAMEncoder.encodeHTML(emailid), IAMEncoder.encodeHTML("support@mail-help.example")))); 
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).setCustomErrorMessage(Util.getI18NMsg(request, "IAM.EMAIL.HOSTED.EMAIL.DELETE.CHECK", IAMEncoder.encodeHTML(getCurrentOrgOwnerAddress(user.getZOID())))); 
			}
			// Every other unexpected failure becomes a general error with a localized generic
			// message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Finds the org's contact user and returns that user's primary address. It returns an empty
	 * string when the org is not found, so the contact is -1, or when an IAMException occurs.
	 */
	private static String getCurrentOrgOwnerAddress(long zoid) {
		try {
			Org currentOrg = Util.ORGAPI.getOrg(zoid);
			long orgOwnerZUID = currentOrg != null ? currentOrg.getOrgContact() : -1;
			return orgOwnerZUID != -1 ? Util.USERAPI.getPrimaryEmail(orgOwnerZUID).getEmailId() : "";
		} catch (IAMException e) {
			// Only the text is logged, not the exception, and control falls through to the
			// empty-string return.
			LOGGER.log(Level.WARNING, "ERROR WHILE GETTING CURRENT ORG OWNER EMAIL :::");
		}
		return "";
	}
}
