/*
 * Handles the send, resend and verify steps for adding a login mobile number for the current user,
 * choosing the step by the request URI under the context path. Org users must first pass the SMS,
 * primary-email-change and primary-mobile policy checks. Sending validates the number, rejects it
 * when another account here or in another data centre already holds it, checks the captcha and the
 * screen name, and then sends the OTP. Verifying checks that OTP. Captcha failures get a fresh
 * captcha digest in the error, and resource errors are mapped to localized messages.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AddLoginMobile extends HttpServlet {

    private static final long serialVersionUID = 3361982707409118761L;
    static final Logger LOGGER = Logger.getLogger(AddLoginMobile.class.getName());
    /**
     * This key is passed with every send and verify call, so all three steps use the same key.
     */
    private static String key = "add_mobile_details";

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        String uri = request.getRequestURI();
        String cPath = request.getContextPath();
        User user = IAMUtil.getCurrentUser();
        String mobile = request.getParameter("mobile");
        try {
            if(user.isOrgUser()) {
                if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.OP121);
                }
                if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.U114);
                }
                if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            }
            // A URI that matches none of the three paths writes no response.
            if (uri.equals(cPath + "/setup/screenmobile/otp/send")) {
                
                MobileNoValidator mnv = MobileNoValidator.getInstance(request.getParameter("country_code"), mobile,
                    AccountsInternalConst.MobileSMSUseCase.add_login_mobile, request, user);
                
                String iamMobile = mnv.getIAMFormatMobile();
                
                // Looks up any existing user whose identifier is this mobile in its IAM format.
                User mobileUser = Util.USERAPI.getUser(iamMobile);

                boolean isSameUser = false;
                
                // Here && binds tighter than ||. If the mobile belongs to another user, U138 is
                // thrown. If it belongs to this user, isSameUser is true and both halves fail. If
                // no user holds it, isSameUser stays false and the other-data-centre check
                // decides.
                if(mobileUser != null && !(isSameUser = mobileUser.getZuid().equals(user.getZuid())) || 
                    (!isSameUser && DCLUtil.isUserExistsInOtherDC(iamMobile))) {
                    throw new IAMException(IAMException.IAMErrorCode.U138);
                }
                
                // The captcha is checked only after the ownership check passes.
                mnv.doCaptchaCheck(request, request.getParameter("cdigest"), request.getParameter("captcha"));
                
                mnv.validateMobileScreenName();
                
                if (OTPUtil.sendSetupVerificationSMS(user, mnv.getCountryCode(), mnv.getMobileNo(), false,
                        AccountsInternalConst.MobileSMSUseCase.add_login_mobile, key)) {
                    Util.setSuccessResponse(response, null, "vercode");
                } else {
                    Util.setErrorResponse(response, I18NUtil.getMessage("IAM.ERROR.CODE.PH105"));
                }
            } else if (uri.equals(cPath + "/setup/screenmobile/otp/resend")) {
                // Resend passes no country code, and when it returns false no response is written.
                if (OTPUtil.sendSetupVerificationSMS(user, null, mobile, true, AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend, key)) {
                    Util.setSuccessResponse(response, null, Util.getI18NMsg(request, "IAM.USER.ACTIONS.CODE.SENT"));
                }
            } else if (uri.equals(cPath + "/setup/screenmobile/otp/verify")) {
                // Verification passes the recovery-number mode with true for the flag that the
                // recovery-mobile servlet passes as false.
                if (OTPUtil.verifySetupMobile(user, request.getParameter("mobile"), request.getParameter("otp"),
                        AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER, true, key)) {
                    Util.setSuccessResponse(response, null, null);
                } else {
                    Util.setErrorResponse(response, I18NUtil.getMessage("IAM.PHONE.INVALID.VERIFY.CODE"));
                }
            }
        } catch (ICRESTException e) {
            JSONObject jsonObj = new JSONObject();
            if (e.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
                    || e.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
                // For a missing or wrong captcha, a new captcha digest is returned with the error
                // so the client can show a fresh challenge. If generating the digest fails, that
                // error is sent instead.
                try {
                    jsonObj.put("cdigest", Util.AUTHAPI
                            .generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
                } catch (IAMException ex) {
                    Util.setErrorResponse(response, ex.getErrorCodeObj().getErrorCode(), I18NUtil.getExceptionMessage(e, "ADDMOBILE"));
                    return;
                }
                jsonObj.put("error_msg", (Object) e.getCustomData("localized_message"));
            }
            Util.setErrorResponse(response, e.getCustomErrorCode(), e.getCustomErrorMessage(), jsonObj);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "@@@@Excetpion while configuring mobile screen name using  " + mobile, e);
            String errorCode =  e instanceof ResourceException ? ((ResourceException) e).getErrorCodeObj().getErrorCode() :"";
            // U118, Z102 and Z112 are all reported with the message of U138, the code used above
            // for a mobile that is already in use. U114 keeps its own message.
            if(IAMException.IAMErrorCode.U118.name().equals(errorCode) || ResourceException.ResourceErrorCode.Z102.name().equals(errorCode) || IAMException.IAMErrorCode.Z112.name().equals(errorCode)) {
                Util.setErrorResponse(response, errorCode, I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U138), "ADDMOBILE"));
            }else if (IAMException.IAMErrorCode.U114.name().equals(errorCode)){
                Util.setErrorResponse(response, errorCode, I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U114), "ADDMOBILE"));
            }else {
             Util.setErrorResponse(response, errorCode, I18NUtil.getExceptionMessage(e, "ADDMOBILE"));
            }
        }
    }
}
