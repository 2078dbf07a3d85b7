/*
 * Copies one of the current user's verified mobile numbers into the phone field of the user's work
 * address. The number comes from the parent URI identifier, is looked up and converted to a
 * UserPhone, and is rejected as user-not-exists when absent or unverified. The address is then
 * written with POSTONPUT and the current user's cache is cleared. The response carries a success
 * message that names the number in display form, plus the number as UI JSON with created_time in
 * the user's date format.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AddressURI;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsProto.Account.User.Address;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PhoneUpdateAddressResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PhoneUpdateAddressResource.class.getName());


	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {

		try {

			HttpServletRequest request = IAMUtil.getCurrentRequest();
			User user = IAMUtil.getCurrentUser();
			String mobile = (String) uri.getParentIdentifier();

			UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);

			UserMobile um = umURI.GET();

			// The existence and verified checks below are made on the converted UserPhone rather
			// than on the proto record.
			UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(um);

			if(up == null || !up.isVerified()){
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.EXISTS"));
			}

			// Only the WORK address type is targeted; other address types are left untouched.
			AddressURI addressUri = Accounts.getAddressURI(user.getZaid(), user.getZuid(), AddressType.WORK.getIntType());

			// Only the phone field is set, using the IAM-format mobile from the converted record.
			addressUri.POSTONPUT(Address.newBuilder().setPhone(up.getIAMFormatMobile()).build());

			// Cleared after the write so cached data for the current user does not keep the old
			// address.
			Util.clearCurrentUserCache(user);

			// The localized message embeds the number in display form, built from its dialing code
			// and phone number.
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_UPDATE_ADDRESS_SUCCESS.getCode()).setMessage(StatusCode.MOBILE_UPDATE_ADDRESS_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MOBILE.SUCCESS.ADDRESS.UPDATED", UserPhone.formatToDisplayMobile(up.getDialingCode(), up.getPhoneNumber())));

			JSONObject updatephone=WebClientUtil.toUiUserMobileJson(up);

			// The date format comes from both the request and the user, so created_time matches
			// the user's display settings.
			WebClientUtil.includeFormatedTimeInJson(WebClientUtil.getUserDateFormat(request,user), updatephone,"created_time");

			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(updatephone));

		}catch (ICRESTException ie) {
			// Rethrown unchanged so the user-not-exists error keeps its own code instead of
			// becoming a general error.
			throw ie;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while updating mobile number in address ",e);
			// Any other failure is logged and answered with a general error and a localized
			// generic message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));		
		}
	}


}
