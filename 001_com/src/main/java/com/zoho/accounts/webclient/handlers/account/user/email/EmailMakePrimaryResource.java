/*
 * Makes one of the signed-in user's email addresses primary; the address comes from the URI's
 * parent identifier, not from the identifier argument. Checks run in order: the account is
 * confirmed, the address exists on the user, and the address is confirmed. Only if the address is
 * not already primary does it check the org policy that allows changing the primary email, and
 * then PUT a protobuf UserEmail with isPrimary set. Once the try block is entered, the finally
 * block clears the user's cached data on both success and error.
 */
package com.zoho.accounts.webclient.handlers.account.user.email;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class EmailMakePrimaryResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(EmailMakePrimaryResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String emailid = (String)uri.getParentIdentifier();
		User user = IAMUtil.getCurrentUser();
		// ue may be null here; the null check sits inside the try, so that case still gets its own
		// status code and still passes through the cache-clearing finally block.
		UserEmail ue = user.getEmail(emailid);
		try
		{
			// Account confirmation is checked before the address lookup, so an unconfirmed user
			// gets USER_NOT_CONFIRMED even when the address is unknown.
			if(!user.isConfirmed())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.EMAIL.ERROR.MYEMAIL.CONFIRM.PRIMARY"));
			}
			if(ue == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.EMAIL.ERROR.NO.EMAIL"));
			}
			if(!ue.isConfirmed())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.RECOVERY_EMAIL_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.RECOVERY_EMAIL_NOT_CONFIRMED.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.EMAIL.ERROR.MYEMAIL.CONFIRM.RECOVERY"));
			}
			// For an address that is already primary, nothing is written and the success response
			// below is still set, so a repeated call reports success.
			if(!ue.isPrimary()){
				
				IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());
				IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
				if(!IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())){
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL"));
				}

				// Only isPrimary is set on the message; the PUT targets the address by zaid, zuid
				// and emailid.
				AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build();
				Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailid).PUT(userEmail);
			}
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_PRIMARY_CHANGE_SUCCESS.getCode()).setMessage(StatusCode.EMAIL_PRIMARY_CHANGE_SUCCESS.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(request,"IAM.EMAIL.SUCCESS.PRIMARY.CHANGED"));
		}
		catch(ICRESTException ice)
		{
			throw ice;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@Error while making email as primary",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
		}
		finally
		{
			// Clearing here means the next read of this user's email data does not use the cached
			// copy from before the change.
			Util.clearCurrentUserCache(user);
		}
		return new WriteResourceObject(uri);
	}
}
