/*
 * Removes a phone number as the user's mobile login name through a REST delete on the number's
 * sub-resource. The number comes from the URI's parent identifier and is checked against the
 * recovery-number policy. Its stored record must exist and match the current login name, and the
 * user must have another way to sign in. The screen name is then deleted, and the mobile record
 * too when it is a recovery number and the org disallows password recovery. Success returns true
 * after clearing the user cache; every other outcome throws.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PhoneRemoveLoginNumberResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PhoneRemoveLoginNumberResource.class.getName());
	
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {

		User user=IAMUtil.getCurrentUser();
		String mobileNo = (String) uri.getParentIdentifier();
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try 
		{
			// The recovery-number policy gates this removal; a denied user gets
			// MOBILE_NUMBER_CHANGE_RESTRICTED.
			if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));
			}

			Accounts.UserMobileURI umUri=Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNo);
			AccountsProto.Account.User.UserMobile um=umUri.GET();
			// A null result means the number is not on the account and leads to the INVALID_INPUT
			// error in the else branch.
			UserPhone up=ProtoToZliteUtil.toUserPhoneNumber(um);
			if(up!=null){
			
				// The comparison uses equals, so case matters; a user with no login name is
				// treated as not matching.
				boolean isLoginMobile = (user.getMobileScreenName() != null) ? up.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId())
																			 : false;
				if(isLoginMobile)
				{
					// The last remaining login option cannot be removed; the check excludes this
					// number when looking for alternatives.
					if(!WebClientUtil.hasOtherLoginOptions(user, up.getIAMFormatMobile()))
					{
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
								 .setCustomErrorCode(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode())
			            		 .setCustomErrorMessage(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage())
			            		 .addCustomData("localized_message",Util.getI18NMsg(request, "IAM.MOBILE.ERROR.PRIMARY.CANT.DELETE"));
					}
					// The screen name record is keyed by the IAM-format number and deleted first.
					Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()), up.getIAMFormatMobile()).DELETE();
				
					// A recovery number is dropped entirely when the org does not allow password recovery
					if(um.getMode()==AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && user.isOrgUser() && !IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())){
						// The mobile record itself is deleted only here, after the screen name; in
						// every other case it stays on the account with its mode unchanged.
						umUri.DELETE();
					}
				}else{
					// A number that exists but is not the login name gets the same INVALID_INPUT
					// response as a number that is not on the account.
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							 .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
							 .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
							 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
				}
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getCode())
											 	 .setMessage(IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
											 	 .addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.SUCCESS.MOBILE.REMOVE.LOGIN"));
				// The cache is cleared only on this success path; error paths leave it as it was.
				Util.clearCurrentUserCache(user);	
				return true;
			}else{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						 .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						 .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
	            		 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
			}
		}catch (ICRESTException ex) {
			throw ex;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while removing login number", e);
			// For a ResourceException the client receives that exception's own error code and
			// description, paired with the generic localized message.
			if(e instanceof ResourceException)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
				
			// All other failures become a general error with the general code and message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	     		 .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
	     		 .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
	     		 .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));			
		}
	}
}
