/*
 * Drives a two-step, OTP-confirmed removal of an unconfirmed email address from a user. create
 * runs first: after checking terms acceptance and the digest, it reads the address from the
 * temporary token details, decides whether only the address is deleted or the whole account is
 * closed, mails an OTP and returns the encrypted email. update is then called with that encrypted
 * email as its identifier: with a code it verifies the OTP and performs the deletion or the
 * closure, and without one it resends the OTP. Both methods repeat the same user and email checks
 * and convert any failure to an ICRESTException through a shared helper.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.servlet.EmailDetachAction;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Handles email detach actions that are either
 * {@link AccountsInternalConst.DetachEmailAction#CLOSE_ACCOUNT} or
 * {@link AccountsInternalConst.DetachEmailAction#DELETE_EMAIL} to send and
 * verify OTP
 */
public class EmailDetachActionResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EmailDetachActionResource.class.getName());

	/**
	 * Generates and sends OTP to the email address being detached
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			// Both methods refuse to go on unless tos is true, and the error names tos as the
			// offending column so the client can mark that field.
			if (!resourceObject.getBoolean("tos")) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT"))
						.setErrorColumn("tos");
			}
			// The digest from the resource identifier is checked before the temporary token
			// details are read.
			String digest = String.valueOf(restURI.getResourceIdentifer());
			EmailDetachAction.validateDigest(digest);

			JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail();
			// Each step yields null when the token or its details object is missing, so an absent
			// email ends up as a null lookup and, if no user is found, the U101 error below.
			JSONObject details = tempTokenDetail != null ? (JSONObject) tempTokenDetail.opt("details") : null;
			String emailId = details != null ? details.optString("emailid") : null;

			User user = Util.USERAPI.getUser(emailId);

			if (user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMException.IAMErrorCode.U101.getErrorCode())
						.setCustomErrorMessage(IAMException.IAMErrorCode.U101.getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.EXISTS"));
			}
			UserEmail ue = user.getEmail(emailId);

			if (ue == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
						.setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.NO.EMAIL"));
			}

			// Only unconfirmed addresses can be detached here; a confirmed one is rejected with
			// ACCOUNT_ALREADY_CONFIRMED.
			if (ue.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.EMAIL.ALREADY.VERIFIED.TEXT"));
			}

			AccountsInternalConst.DetachEmailAction action = null;

			// If the user can still sign in or recover through something other than this address,
			// only the address is deleted, after validateEmail passes. An org user without such
			// options is refused, and anyone else gets CLOSE_ACCOUNT. action is non-null past this
			// block because the only other branch throws.
			if (WebClientUtil.hasOtherLoginOptions(user, emailId)
					|| WebClientUtil.hasOtherRecoveryOption(user, emailId)) {
				EmailMobileICRESTUtil.validateEmail(user, emailId, ue);
				action = AccountsInternalConst.DetachEmailAction.DELETE_EMAIL;

			} else if (user.isOrgUser()) {
				throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.ERROR.NOT.SUPPORTED"));
			} else {
				action = AccountsInternalConst.DetachEmailAction.CLOSE_ACCOUNT;
			}

			// The action type is placed on the current request before the OTP mail of type
			// EMAIL_DETACH_ACTION is sent.
			IAMUtil.getCurrentRequest().setAttribute("action", action.getType());

			// The returned encrypted email is the value the client must pass as the identifier to
			// update.
			String encryptedEmail = OTPUtil.sendVerificationEmail(user, emailId, SendMail.MailType.EMAIL_DETACH_ACTION);

			restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.MAIL_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MAIL_OTP_SENT.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));

			// The body echoes action, tos and encryptedEmail, while the success code and message
			// go on the REST representation.
			return new WriteResourceObject(restURI)
					.setResourceObject(new DefaultResourceObject(new JSONObject()
							.put("action", action.getType())
							.put("tos", resourceObject.getBoolean("tos"))
							.put("encryptedEmail", encryptedEmail)));

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending the otp", ex);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(ex);
		}
	}

	/**
	 * With a code, the OTP sent to the email id is verified and then, depending on
	 * the action, either the account is closed or the email is deleted from the
	 * user's account. Without a code, the OTP is sent again.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedEmail, ResourceObject resourceObject)
			throws ICRESTException {
		try {
			if (!resourceObject.getBoolean("tos")) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT"))
						.setErrorColumn("tos");
			}
			// The identifier is decrypted back to the plain address, and the user, existence and
			// unconfirmed checks from create are repeated, because the encrypted email is all that
			// links the two calls.
			String emailId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedEmail, false);

			User user = Util.USERAPI.getUser(emailId);

			if (user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMException.IAMErrorCode.U101.getErrorCode())
						.setCustomErrorMessage(IAMException.IAMErrorCode.U101.getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.EXISTS"));
			}
			UserEmail ue = user.getEmail(emailId);

			if (ue == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
						.setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.NO.EMAIL"));
			}

			if (ue.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.EMAIL.ALREADY.VERIFIED.TEXT"));
			}

			// Whether the body has a code key decides between verifying the OTP and resending it.
			boolean isVerifyOtp = resourceObject != null
					? resourceObject.has("code")
					: false;

			// OTP validation comes before any change to the account or its emails.
			if (isVerifyOtp) {
				// Validates OTP
				OTPUtil.validateUserVerificationEmail(user, encryptedEmail,
						(String) resourceObject.get("code"));
				String redirectUrl = AccountsConfiguration.getConfiguration("launcher.page.url", "https://launcher.example");

				// The close-or-delete choice is recomputed here rather than carried over from
				// create, so it follows the user's login and recovery options at the time of
				// verification.
				if (!WebClientUtil.hasOtherLoginOptions(user, emailId)
						&& !WebClientUtil.hasOtherRecoveryOption(user, emailId)) {
					// closes the account
					if (Util.USERAPI.closeUserAccount(IAMUtil.getLong(user.getZuid()), null, null)) {
						if (Util.isValid(user.getContactEmail())) {
							Confirmation.sendCloseAccountNotification(redirectUrl, user);
						}

						restURI.getRESTRepresentation()
								.addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode())
								.setMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
								.addCustomProperty("localized_message",
										I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"))
								.addCustomProperty("redirectUrl", redirectUrl);
					}
				} else {
					// delete email
					RestProtoUtil.DELETE(Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailId));

					// After the email resource is deleted, any OpenID record tied to the address
					// is removed and the cached user is cleared, so later reads no longer see the
					// old address.
					CSPersistenceAPIImpl.deleteOpenIdEmail(IAMUtil.getLong(user.getZuid()), emailId);

					// clear cache
					Util.clearCurrentUserCache(user);

					restURI.getRESTRepresentation()
							.addCustomProperty("code",
									IAMStatusCode.StatusCode.EMAIL_DELETED_SUCCESSFULL.getCode())
							.setMessage(IAMStatusCode.StatusCode.EMAIL_DELETED_SUCCESSFULL.getMessage())
							.addCustomProperty("localized_message",
									I18NUtil.getMessage("IAM.EMAIL.SUCCESS.EMAIL.DELETE"))
							.addCustomProperty("redirectUrl", redirectUrl);
				}
				// The _iamtt cookie is removed after every verification that reaches this point,
				// whichever branch ran.
				new IAMResponse(restURI).removeCookie("_iamtt");
			} else {
				// Same rule as above: no other login option and no other recovery option means
				// CLOSE_ACCOUNT. The type goes on the request before the resend, just as create
				// sets it before the first send.
				int action = !WebClientUtil.hasOtherLoginOptions(user, emailId)
						&& !WebClientUtil.hasOtherRecoveryOption(user, emailId)
								? AccountsInternalConst.DetachEmailAction.CLOSE_ACCOUNT.getType()
								: AccountsInternalConst.DetachEmailAction.DELETE_EMAIL.getType();
				IAMUtil.getCurrentRequest().setAttribute("action", action);
				// resend otp
				OTPUtil.resendVerificationEmail(user, encryptedEmail, SendMail.MailType.EMAIL_DETACH_ACTION);
				restURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.EMAIL_SENT_SUCCESS.getCode())
						.setMessage(IAMStatusCode.StatusCode.EMAIL_SENT_SUCCESS.getMessage())
						.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
			}

			// The response body is empty; each branch's result travels on the REST representation
			// it set.
			return new WriteResourceObject(restURI);

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while verifying the otp", ex);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(ex);
		}
	}
}
