/*
 * Makes one of the current user's verified phone numbers that user's mobile login name. update
 * takes the number from the URI's parent identifier and loads it. It then checks, in order, that
 * the phone exists and is verified, two org policies, whether it is already the login name, and
 * whether any user already resolves from it. When the routing policy flow is on and the phone is
 * an MFA number while mobile OTP is an enforced sign-in mode, recovery checks also run. In that
 * case the phone's mode is switched to recovery after the login name is written, and the MFA
 * preference may be reset. Failures surface as ICRESTException with a custom code and localized
 * message, and the user cache is cleared on every exit.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.MobileScreenNameURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PhoneMakeLoginNumberResource extends ICRESTResourceHandler
{
	private static final Logger		LOGGER	= Logger.getLogger(PhoneMakeLoginNumberResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest req = IAMUtil.getCurrentRequest();
        // The number to promote is read from the URI's parent segment, and the loaded phone record
        // is used for every later comparison.
        String phonenumber = (String) uri.getParentIdentifier();
        User user = IAMUtil.getCurrentUser();
        try {


            // The number is looked up only among this user's own mobiles. A missing or unverified
            // entry ends the request as a user-not-exists error before any policy is consulted.
            UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), phonenumber).GET());
            if(up == null || !up.isVerified()){
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                        .setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode())
                        .setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage())
                        .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.USER.ERROR.NOT.EXISTS"));
            }

            // This is the first org-policy gate. A user excluded by the CHANGE_PRIMARY_EMAIL
            // policy gets NO_PERMISSION carrying error U114 and its localized text.
            if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                        .setCustomErrorCode(IAMException.IAMErrorCode.U114.name())
                        .setCustomErrorMessage(IAMException.IAMErrorCode.U114.getDescription())
                        .addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U114), "MOBILESCREEN"));
            }

			// Check whether current user is allowed to make his primary number his login number.
			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                        .setCustomErrorCode(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
                        .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.PRIMARY.NUMBER.CHANGE"));
			}
			// Already the login number: nothing to change.
			UserEmail msn = user.getMobileScreenName();
			// The current login name is compared case-insensitively with the IAM-format number. On
			// a match the method returns success without writing anything, and the finally block
			// still clears the cache.
			if (msn != null && msn.getEmailId().equalsIgnoreCase(up.getIAMFormatMobile())) {
                uri.getRESTRepresentation()
                        .addCustomProperty("code", StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getCode())
                        .setMessage(StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getMessage())
                        .addCustomProperty("localized_message", Util.getI18NMsg(req, "IAM.ERROR.UPDATE.SUCCESS.MESSAGE"));
                return new WriteResourceObject(uri);
			}
			// Any user that DataHandler resolves from this number blocks the change with
			// RESOURCE_ALREADY_EXISTS. This runs after the same-user short-circuit, so it only
			// sees numbers that are not already this user's login name.
			User existingUser = DataHandler.getInstance().getUser(up.getIAMFormatMobile(), req);
			if (existingUser != null) {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                        .setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                        .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                        .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.MOBILE.ERROR.NUMBER.ALREADY.EXIST"));
			}

			// Both flags stay false unless the routing-policy branch sets them. After the write
			// they decide whether the phone's mode changes and whether the MFA preference is
			// reset.
			boolean isMFADisabledIfChanged = false;
			boolean recoveryNumber = false;
			if (AuthFactorUtil.isRoutingPolicyFlowEnabled()) {					
				List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
				// Example: a TFA_NUMBER phone with enforced modes [MOBILE_OTP] gives true. A null
				// or empty mode list, or any other phone mode, gives false and skips every
				// recovery check below.
				recoveryNumber = up.getMode()  == UserMobileMode.TFA_NUMBER.getValue() && primaryModes != null && !primaryModes.isEmpty()  && primaryModes.contains(SignInPrimaryModes.MOBILE_OTP);
				if (recoveryNumber) {
					// A recovery-bound number needs password recovery enabled for the org and the
					// user's own permission to configure a recovery number. Either refusal throws
					// NO_PERMISSION.
					if(!(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()))) {
		                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
								   .setCustomErrorCode(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode())
								   .setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
					}
					if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
		                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
	                           .setCustomErrorCode(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
	                           .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
				               .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));
					}
					// The list may be null. A null list skips the SMS-preference block, and the
					// other-mode lookup then uses all enabled MFA modes instead.
					List<String> allowedList = com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAModeList(user);
					Criteria criteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, UserMobileMode.TFA_NUMBER.getValue()).and(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true));
					// This counts the user's verified TFA-mode numbers. The count includes this
					// phone, since it passed the verified check and has TFA_NUMBER mode, so a
					// count of 1 means it is the only one.
					int mfaCount = (int) RestProtoUtil.COUNT(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString()
							.setCriteria(criteria)
							.build());	
					boolean hasMoreThanOneRecoveryNumber = mfaCount > 1 ? true : false;

					UserPreference po = user.getUserPreference();
					// Moving the last SMS factor away is refused. Example: MFA on, SMS preferred
					// and allowed, and a count of 1 throws; a count of 2 passes, because another
					// verified MFA number remains.
					if (po.isTFAEnabled() &&  allowedList != null && allowedList.contains(MFAPreference.SMS.dbValue()+"") && po.getTFAPrefOption() == MFAPreference.SMS.dbValue() && !hasMoreThanOneRecoveryNumber) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	                           .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
	                           .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
						       .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.PHONEMAKERECOVERY.MFA.BACKUP.CANT.CHANGE.RECOVERY"));
					}

					// With MFA on and this as the only MFA number, the user loses SMS once it
					// becomes a recovery number. If no other allowed MFA mode exists, MFA is
					// marked for reset after the write.
					if(po.isTFAEnabled() && !hasMoreThanOneRecoveryNumber) { 
					    boolean hasOtherMode = AuthFactorUtil.isUserHasOtherMFAMode(user, MFAPreference.SMS, (allowedList == null ? MFAPreference.getAllEnabledMFAModesStrList() :allowedList));
					    if(!hasOtherMode) {
					    	isMFADisabledIfChanged = true;
					    }
				    }
				}
			}
			// If a login name exists, its record is addressed by the old name and receives the new
			// number. Otherwise the URI is keyed by the new number itself.
			MobileScreenNameURI msnURI = msn != null ? Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), msn.getEmailId())
					: Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), up.getIAMFormatMobile());

			// The login name is written before any recovery handling. A failure here therefore
			// jumps to the catch blocks, leaving the phone's mode and the MFA preference
			// unchanged.
			msnURI.POSTONPUT(MobileScreenName.newBuilder().setMobileScreenName(up.getIAMFormatMobile()).setUserMobileStatus(1).build());

			if (AuthFactorUtil.isRoutingPolicyFlowEnabled() && recoveryNumber) {
					// The same phone is rewritten with RECOVERY_NUMBER mode, using the URI built
					// from the original number string.
					RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), phonenumber), UserMobile.newBuilder().setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).build());

					if (isMFADisabledIfChanged) {
					    // This runs only when the earlier check found no MFA mode other than SMS
					    // for this user.
					    WebClientUtil.changeMFAPreference(user, 0 , -1);
				    }
			}

            uri.getRESTRepresentation()
                    .addCustomProperty("code", StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getCode())
                    .setMessage(StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", Util.getI18NMsg(req, "IAM.MOBILE.PRIMARY.UPDATED"));
            return new WriteResourceObject(uri);
        } catch(ICRESTException ex){
            throw ex;
        } catch (Exception e)
		{
			// Other failures are logged with the number and mapped by IAMException code. Anything
			// unmapped, including exceptions that are not IAMExceptions, becomes a general error
			// with the IAM.ERROR.GENERAL message.
			LOGGER.log(Level.WARNING, "@@@@Exception while updating mobile for the user. MobileNo:" + phonenumber, e);
			if (e instanceof IAMException) {
				String errCode = ((IAMException) e).getErrorCode();
				// These three codes get the same already-exists response as the duplicate-user
				// check above.
				if (errCode.equals(IAMErrorCode.U118.name()) || errCode.equals(IAMErrorCode.Z102.name()) || errCode.equals(IAMErrorCode.Z112.name())) {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                            .setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                            .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                            .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.MOBILE.ERROR.NUMBER.ALREADY.EXIST"));
				}
				// For U129 the configured MOBILE_MAP_COUNT_LIMIT value is placed into the
				// localized message.
				if (errCode.equals(IAMErrorCode.U129.name())) {
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                            .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                            .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                            .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.MOBILE.MAX.LINK.EXCEEDED", (String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
				}
			}
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", Util.getI18NMsg(req, "IAM.ERROR.GENERAL"));
		}
		finally
		{
			// This runs on every exit, including the early success return and every thrown error.
			Util.clearCurrentUserCache(user);
		}
	}

}
