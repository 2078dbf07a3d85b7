/*
 * Switches one of the current user's verified phone numbers to recovery mode and returns the
 * updated record as UI JSON. Org policy checks come first, then the stored record is read and must
 * be verified. A primary number in TFA mode is refused while the user's MFA is on and set to SMS.
 * The mode is written only when it is not already recovery, the record is read again, and the
 * response carries it with created_time formatted in the user's date format.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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

	private static final Logger LOGGER=Logger.getLogger(PhoneMakeRecoveryResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
	
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String phonenumber = (String) uri.getParentIdentifier();
		User user=IAMUtil.getCurrentUser();
		try
		{
			// Only org users are checked against ENABLE_PASSWORD_RECOVERY; personal accounts skip
			// this policy.
			if(user.isOrgUser() && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					 .setCustomErrorCode(IAMStatusCode.StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode())
            		 .setCustomErrorMessage(IAMStatusCode.StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
			}

			// This policy is checked for every user, org or not.
			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));
			}

			// The URI is kept so the same record can be read again after the mode change.
			Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), Long.valueOf(user.getZUID()), phonenumber);
			AccountsProto.Account.User.UserMobile um = umURI.GET();
			// A missing or unverified number is reported as USER_NOT_EXISTS and nothing is
			// changed.
			if( um == null || !um.getIsVerified())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
						.addCustomData("localized_message",Util.getI18NMsg(request, "IAM.USER.ERROR.NOT.EXISTS"));
			}
			// The restriction applies only when the number is both primary and in TFA mode; any
			// other primary number, or a TFA number that is not primary, can be moved.
			if(um.getIsPrimary() && um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
			{
				UserPreference up = user.getUserPreference();
				// The change is blocked only when preferences exist, TFA status is non-zero and
				// the preferred option is SMS; otherwise processing continues.
				if(up!=null && up.getUserTFAStatus()!=0 && up.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()){
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	             		 .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
	             		 .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
	             		 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.PHONEMAKERECOVERY.MFA.BACKUP.CANT.CHANGE.RECOVERY"));
				}
			}
			// A number already in recovery mode gets no write and still receives the same success
			// response.
			if(um.getMode()!= AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
			{
				// The PUT body sets only the mode field.
				Accounts.getUserMobileURI(user.getZaid(), user.getZuid(),phonenumber)
						.PUT(AccountsProto.Account.User.UserMobile.newBuilder()
									   .setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
									   .build());
				// Re-reading makes the response reflect the stored record after the update rather
				// than the copy read before it.
				um = umURI.GET();
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_RECOVERY_CHANGE_SUCCESS.getCode())
											 .setMessage(IAMStatusCode.StatusCode.MOBILE_RECOVERY_CHANGE_SUCCESS.getMessage())
											 .addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.PHONEMAKERECOVERY.BACKUP.TO.RECOVERY.SUCCESS"));
			// The proto is converted to a UserPhone, then to the UI JSON shape; created_time is
			// then formatted in place with the user's date format.
			JSONObject updatephone=WebClientUtil.toUiUserMobileJson(ProtoToZliteUtil.toUserPhoneNumber(um));
			WebClientUtil.includeFormatedTimeInJson(WebClientUtil.getUserDateFormat(request,user), updatephone, "created_time");
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(updatephone));
		}
		catch (ICRESTException ex) {
			// Errors built above pass through unchanged instead of being reduced to a general
			// error.
			throw ex;
		}
		catch (Exception e) {
			// Any other failure is logged with the number and returned as a general error.
			LOGGER.log(Level.WARNING, "ERROR WHILE setting mobile number ::: "+phonenumber+" as login name::::"+e, e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
            		 .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
            		 .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
            		 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}
}
