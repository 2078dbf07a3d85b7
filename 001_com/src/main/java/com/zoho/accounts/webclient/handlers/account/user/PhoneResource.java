/*
 * Manages the signed-in user's recovery mobile numbers through REST create, update and delete
 * calls. create applies org-policy checks for org users, validates the number and runs a captcha
 * check before passing the request to EmailMobileICRESTUtil.createMobile. update decrypts the path
 * identifier to a mobile number, lets EmailMobileICRESTUtil.updateMobile handle the resend or
 * verification step, and returns the stored number when a code is supplied. delete runs a fixed
 * sequence of existence and policy checks, then removes the login screen name if there is one,
 * then the mobile record, and finally clears the user cache.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PhoneResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(PhoneResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
	User user = IAMUtil.getCurrentUser();
	// Org users need both the org-wide password-recovery policy and the per-user permission to
	// configure a recovery mobile; non-org users skip both checks.
	if (user.isOrgUser()) 
	{
	    try
	    {
		if (!IAMUtil.checkOrgPolicy(user, Policy.ENABLE_PASSWORD_RECOVERY.getName())) 
		{
		    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
		}
		if(!IAMUtil.isCurrentUserAllowed(Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName()))
		{
		    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getMessage())
		    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.MOBILE.ADDITION.RESTRICTED"));
		}
	    }
	    catch(IAMException e) {
		LOGGER.log(Level.WARNING,"Exception while checking org policy ",e);
		throw Util.getICRESTException(e);
	    }
	}
	String mobileNo = (String) resourceObject.get("mobile");
	// An invalid number skips the captcha and creation steps and ends in an invalid-input error.
	if (IAMUtil.isValidPhoneNumber(mobileNo)) 
	{
	    HttpServletRequest request = IAMUtil.getCurrentRequest();
	    try
	    {			
		// The validator is built for the add_recovery_mobile use case from the country code and
		// number, then checks the captcha digest and answer sent in the body; a failure surfaces
		// as an IAMException.
		MobileNoValidator.getInstance((String) resourceObject.get("countrycode"), mobileNo,MobileSMSUseCase.add_recovery_mobile, request,IAMUtil.getCurrentUser()).doCaptchaCheck(request,(String) resourceObject.get("cdigest"),(String)resourceObject.get("captcha"));
	    }
	    catch (IAMException e) 
	    {
		LOGGER.log(Level.WARNING,"Exception occured while sending user verification code" , e);
		IAMErrorCode errorCode = e.getErrorCodeObj();
		// The validator maps known error codes to field errors; a null result means no mapping, so
		// a general error carrying the raw IAM code is thrown instead.
		ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
		if(ie != null) 
		{
		    throw ie;
		}
		else 
		{				
		    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode())
		    .setCustomErrorMessage(errorCode.getDescription())
		    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	    }
	    // Creation uses the same use case as the captcha check and sends a verification SMS.
	    return EmailMobileICRESTUtil.createMobile(restURI, resourceObject, request, user, MobileSMSUseCase.add_recovery_mobile, SMSType.verification_sms, "recovery_mobile",false);
	} 
	else 
	{
	    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
	    .setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}
    }
    @Override
    public WriteResourceObject update(ICRESTUri uri,String encryptedData, ResourceObject resourceObject) throws ICRESTException {
	HttpServletRequest request = IAMUtil.getCurrentRequest();
	User user = IAMUtil.getCurrentUser();
	String mobileNo =null;
	try {
	    // The identifier arrives encrypted; a decryption failure is treated as invalid input and
	    // stops the request before any update.
	    mobileNo = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedData, false);
	}
	catch (Exception e) {
	    LOGGER.log(Level.SEVERE,"Exception while decrypting encrypted mobile",e);
	    throw  new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
	    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}
	try
	{
	    // updateMobile receives the still-encrypted identifier, not the decrypted number, with the
	    // resend use case.
	    WriteResourceObject wro = EmailMobileICRESTUtil.updateMobile(uri, encryptedData, resourceObject, request, user, MobileSMSUseCase.add_recovery_mobile_resend, SMSType.verification_sms, "recovery_mobile", false);
	    // When the body has a code field, the stored number is read back by its decrypted value
	    // and returned as mobile_num with created_time formatted in the user's date format;
	    // otherwise the response from updateMobile is returned as is.
	    if(resourceObject!= null && resourceObject.has("code"))
	    {
		UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNo).GET());
		JSONObject newmobile = WebClientUtil.toUiUserMobileJson(up);
		WebClientUtil.includeFormatedTimeInJson(WebClientUtil.getUserDateFormat(request, user), newmobile, "created_time");
		wro.setResourceObject(new DefaultResourceObject(new JSONObject().put("mobile_num", newmobile)));
	    }
	    return wro;
	}
	catch(Exception e)
	{
	    // Any failure here, including ICRESTExceptions from updateMobile, goes through the shared
	    // converter.
	    throw Util.getICRESTException(e);
	}
    }

    @Override
    public boolean delete(ICRESTUri uri,String mobileNo) throws ICRESTException
    {
	User user = IAMUtil.getCurrentUser();
	HttpServletRequest request = IAMUtil.getCurrentRequest();
	try
	{
	    // The lookup is scoped to the current user's account and user ids, so only the user's own
	    // numbers match; no match gives invalid input.
	    UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(),mobileNo).GET());
	    if(up == null)
	    {
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
		.setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
	    }
	    // A number registered in TFA mode cannot be deleted here.
	    if(up.getMode() == UserMobileMode.TFA_NUMBER.getValue())
	    {
		throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MFA_MOBILE_CANT_DELETE.getCode())
		.setCustomErrorMessage(StatusCode.MFA_MOBILE_CANT_DELETE.getMessage());
	    }
	    // The number counts as a login mobile only when the user has a mobile screen name whose id
	    // equals the number in IAM format; a user without one never takes this path.
	    boolean isLoginMobile = user.getMobileScreenName()!=null?up.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId()):false;
	    if(isLoginMobile)
	    {
		// A login mobile that is also the primary identifier cannot be removed, and removing any
		// other login mobile still needs the change-primary-email org policy.
		if(user.getPrimaryEmail().equals(up.getIAMFormatMobile()))
		{
		    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode())
		    .setCustomErrorMessage(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.ERROR.PRIMARY.CANT.DELETE"));
		}
		if(!com.adventnet.iam.internal.Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName()))
		{
		    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMErrorCode.U114.name()).setCustomErrorMessage(IAMErrorCode.U114.getDescription())
		    .addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMErrorCode.U114),"MOBILESCREEN"));
		}
	    }
	    // With password recovery enabled, the number can be removed only if another recovery
	    // option remains for the user.
	    if(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()))
	    {
		if(!WebClientUtil.hasOtherRecoveryOption(user, up.getPhoneNumber())) 
		{
		    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.RECOVERY_MOBILE_CANT_DELETE.getCode())
		    .setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.ERROR.CANT.DELETE.RECOVERY"));
		}
	    }

	    // The screen name is deleted before the mobile record, and both happen only after every
	    // check has passed, so a rejected request leaves both in place.
	    if(isLoginMobile)
	    {
		Long zuid = Long.valueOf(user.getZUID());
		Accounts.getMobileScreenNameURI(user.getZaid(), zuid, up.getIAMFormatMobile()).DELETE();
	    }

	    Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()),up.getPhoneNumber()).DELETE();
	    uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_DELETED_SUCCESS.getCode()).setMessage(StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
	    .addCustomProperty("localized_message",com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.SUCCESS.MOBILE.DELETE"));
	    // The user cache is cleared after both deletes so the next lookup reflects the removed
	    // number.
	    com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
	    return true;
	}
	catch(ICRESTException e1) {
	    // Rejections built above are rethrown unchanged; resource errors keep their own error
	    // code, and anything else becomes a general error.
	    throw e1;
	}
	catch(Exception e)
	{
	    LOGGER.log(Level.WARNING,"ERROR WHILE deleting mobile number ::: "+mobileNo+"::::",e);	
	    if(e instanceof ResourceException) {
		ResourceException re = (ResourceException) e;
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		.setCustomErrorCode(re.getErrorCodeObj().getErrorCode()).setCustomErrorMessage(re.getErrorCodeObj().getDescription())
		.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
	    }
	    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
	    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
	}
    }
}
