/*
 * Turns one of the current user's verified mobile numbers, named by the parent URI identifier,
 * into a recovery number. Checks run in this order: the org's password-recovery policy (org users
 * only), the policy allowing a recovery mobile to be configured, that the number exists and is
 * verified, and that it is not the primary TFA number while SMS MFA is active. Only then is the
 * mode rewritten if needed. The record is then returned as UI JSON with a success code and a
 * localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PhoneMakeRecoveryResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PhoneMakeRecoveryResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String phonenumber = (String) uri.getParentIdentifier();
		User user = IAMUtil.getCurrentUser();

		try {
			// Only org users are checked against the password-recovery policy; personal users go
			// straight to the next check.
			if (user.isOrgUser() && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode())
						.setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
			}

			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
						.setCustomErrorMessage(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));
			}
			
			// The mobile record is keyed by ZAID, numeric ZUID and the phone number from the URI.
			UserMobileURI umURI = Accounts.getUserMobileURI(RestProtoUtil.getZAID(user),Long.valueOf(user.getZUID()), phonenumber);
			UserMobile um = umURI.GET();
			// A missing or unverified number is reported as user-not-exists, so an unverified
			// number can never become a recovery number.
			if(um == null || !um.getIsVerified()){
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.USER.ERROR.NOT.EXISTS"));
			}
			
			// A primary number in TFA mode is blocked only while MFA status is non-zero and SMS is
			// the preferred MFA option, since switching the mode would take that number out of TFA
			// mode.
			if(um.getIsPrimary() && um.getMode() == UserMobileMode.TFA_NUMBER.getValue()) {
				
				UserPreference up = user.getUserPreference();
				if(up != null && up.getUserTFAStatus() != 0
						&& up.getTFAPrefOption() == MFAPreference.SMS.dbValue()) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request,"IAM.PHONEMAKERECOVERY.MFA.BACKUP.CANT.CHANGE.RECOVERY"));
				}
				
			}
			
			// The write is skipped when the number is already in recovery mode, so repeating the
			// request succeeds without a second PUT.
			if(um.getMode() != UserMobileMode.RECOVERY_NUMBER.getValue()) {
				
				// The PUT body sets only the mode field on the stored record.
				Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), phonenumber).PUT(UserMobile.newBuilder().setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).build());
				
				// Read again so the response reflects the record as stored after the change.
				um = umURI.GET();
				
			}

			// The success code and localized message go on the URI's representation, alongside the
			// body returned below.
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_RECOVERY_CHANGE_SUCCESS.getCode()).setMessage(StatusCode.MOBILE_RECOVERY_CHANGE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.PHONEMAKERECOVERY.BACKUP.TO.RECOVERY.SUCCESS"));

			JSONObject updatephone=WebClientUtil.toUiUserMobileJson(ProtoToZliteUtil.toUserPhoneNumber(um));

			// Formats created_time for the current user and request before the JSON is sent.
			WebClientUtil.includeFormatedTimeInJson(user, request, updatephone,"created_time");

			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(updatephone));

		}catch (ICRESTException e1) {
			// Rethrown as is, so the specific permission and not-found codes reach the client
			// instead of the general error below.
			throw e1;
		}catch (Exception e) {
			// Any other failure is logged with the phone number and reported as a general error
			// with a localized message.
			LOGGER.log(Level.WARNING,"ERROR WHILE setting mobile number ::: " +phonenumber + " as login name::::" + e, e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}

	}
}
