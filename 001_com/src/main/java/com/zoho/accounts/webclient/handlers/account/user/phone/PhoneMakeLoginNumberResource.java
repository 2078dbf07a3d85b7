/*
 * Makes one of the current user's verified phone numbers the user's mobile login name (the mobile
 * screen name) through a REST update. The number is read from the URI's parent identifier and its
 * stored mobile record is fetched and checked first. Two org-policy checks follow, then an early
 * success if the number is already the login name, then a check that no user already signs in with
 * it, and only then is the screen name written. IAM error codes raised by the write are mapped to
 * REST errors, and the user cache is cleared on every outcome through the finally block.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PhoneMakeLoginNumberResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PhoneMakeLoginNumberResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// The phone number is the parent path segment of the URI; identifier and resourceObject
		// are not read anywhere in this method.
		String phonenumber = (String) uri.getParentIdentifier();
		User user=IAMUtil.getCurrentUser();
		try {
			// The mobile record is read by account id, user id and number, then converted to a
			// UserPhone so its verified flag and IAM-format number can be used below.
			UserPhone up=ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), phonenumber).GET());
			// A number that is not on the account, or not yet verified, is reported as
			// USER_NOT_EXISTS, so only verified numbers can become login names.
			if(up==null || !up.isVerified()){
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
						.addCustomData("localized_message",Util.getI18NMsg(request, "IAM.USER.ERROR.NOT.EXISTS"));
			}
			// The mobile login name is held as a UserEmail (see msn below), and the
			// change-primary-email policy gates this change as well; a denied user gets U114.
			if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {

				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMException.IAMErrorCode.U114.name())
							.setCustomErrorMessage(IAMException.IAMErrorCode.U114.getDescription())
							.addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U114), "MOBILESCREEN"));
			}
			// A second, separate org policy on configuring the primary mobile number must also
			// pass; either check alone can refuse the request.
			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.PRIMARY.NUMBER.CHANGE"));
			}
			UserEmail msn=user.getMobileScreenName();
			// The match ignores case and uses the IAM-format number. When the number is already
			// the login name the same success response is returned without any write, so repeating
			// the call is harmless.
			if(msn!=null && msn.getEmailId().equalsIgnoreCase(up.getIAMFormatMobile())){
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getCode())
												 .setMessage(IAMStatusCode.StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getMessage())
												 .addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.ERROR.UPDATE.SUCCESS.MESSAGE"));
				return new WriteResourceObject(uri);
			}
			// This runs after the early return, so resubmitting the user's own login number is not
			// rejected here; any user found by the number makes the request fail with
			// MOBILE_NUMBER_ALREADY_EXISTS.
			if (DataHandler.getInstance().getUser(up.getIAMFormatMobile(), request) != null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
							.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.ERROR.NUMBER.ALREADY.EXIST"));
			}
			// With an existing login name the URI is keyed by that old name, otherwise by the new
			// number; the payload carries the new number with user mobile status 1 in both cases.
			Accounts.MobileScreenNameURI msnURI=msn!=null ? Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), msn.getEmailId()) : Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(),up.getIAMFormatMobile());
			msnURI.POSTONPUT(AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(up.getIAMFormatMobile()).setUserMobileStatus(1).build());
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getCode())
											 .setMessage(IAMStatusCode.StatusCode.MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS.getMessage())
											 .addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.ERROR.UPDATE.SUCCESS.MESSAGE"));
			return new WriteResourceObject(uri);
		} catch (ICRESTException ex) {
			throw ex;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Exception while updating mobile for the user. MobileNo:" + phonenumber , e);
			if (e instanceof IAMException) {
				String errCode=((IAMException)e).getErrorCode();
				// U118, Z102 and Z112 from the write produce the same already-exists response as
				// the pre-check, so the caller sees one error however the clash is found.
				if(errCode.equals(IAMException.IAMErrorCode.U118.name()) || errCode.equals(IAMException.IAMErrorCode.Z102.name()) || errCode.equals(IAMException.IAMErrorCode.Z112.name()))
				{
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
							.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.ERROR.NUMBER.ALREADY.EXIST"));
				}
				// U129 becomes a general error whose localized message includes the configured
				// MOBILE_MAP_COUNT_LIMIT value.
				if(errCode.equals(IAMException.IAMErrorCode.U129.name()))
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
							.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.MAX.LINK.EXCEEDED", (String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
			}
			// Any other failure, including IAMException codes not listed above, becomes a general
			// error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
            		 .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
            		 .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
            		 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}finally {
			// Running in finally, this clears the cache after the write, the early return and
			// every thrown error, so later reads of the user reload its login name.
			Util.clearCurrentUserCache(user);
	    }
	}
}
