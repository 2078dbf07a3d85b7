/*
 * Handles the send, resend and verify steps for adding a recovery mobile number for the current
 * user, choosing the step by the request URI under the context path. Org users need SMS operations
 * allowed, and they also need both password recovery and recovery-mobile configuration permitted.
 * Sending checks the captcha, validates the number, refuses a number this user already has
 * verified, and then sends the OTP. Verifying checks the submitted OTP. Captcha failures return a
 * fresh captcha digest, and resource errors are answered with their own code and localized
 * message.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AddRecoveryMobile extends HttpServlet {

    private static final long serialVersionUID = 3361982707409118762L;
    static final Logger LOGGER = Logger.getLogger(AddRecoveryMobile.class.getName());
    /**
     * This key is passed with each send and verify call, so the three steps use the same key,
     * which differs from the one the login-mobile servlet uses.
     */
    private static String key = "recovery_details";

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
                // Either a disabled recovery policy or a user who is not allowed to configure a
                // recovery number gives OP116.
                if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()) || 
                        !IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            }
            if (uri.equals(cPath + "/setup/recoverymobile/otp/send")) {
                MobileNoValidator mnv = MobileNoValidator.getInstance(request.getParameter("country_code"), mobile,
                    AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, request, user);
                // Unlike the login-mobile flow, the captcha is checked before the number is
                // validated and before any existing entry is read.
                mnv.doCaptchaCheck(request, request.getParameter("cdigest"), request.getParameter("captcha"));

                mnv.validateUserMobile();
                
                // Reads this user's own entry for the raw mobile parameter, not for the number
                // normalized by the validator.
                AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile));
                
                if (um != null) {
                    // Only a verified entry blocks the send, while an unverified one falls through
                    // so that a new OTP is sent. The message names MFA when the stored mode is the
                    // TFA number.
                    if (um.getIsVerified()) {
                        Util.setErrorResponse(response,
                                I18NUtil.getMessage(um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()
                                        ? "IAM.PHONE.NUMBER.ALREADY.EXISTS.MFA"
                                        : "IAM.PHONE.NUMBER.ALREADY.EXIST"));
                        return;
                    }
                }

                if (OTPUtil.sendSetupVerificationSMS(user, mnv.getCountryCode(), mnv.getMobileNo(), false,
                        AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, key)) {
                    Util.setSuccessResponse(response, null, "vercode");
                } else {
                    Util.setErrorResponse(response, I18NUtil.getMessage("IAM.ERROR.CODE.PH105"));
                }
            } else if (uri.equals(cPath + "/setup/recoverymobile/otp/resend")) {
                // A false result from resend leaves the response unwritten.
                if (OTPUtil.sendSetupVerificationSMS(user, null, mobile, true,
                        AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile_resend, key)) {
                    Util.setSuccessResponse(response, null, Util.getI18NMsg(request, "IAM.USER.ACTIONS.CODE.SENT"));
                }
            } else if (uri.equals(cPath + "/setup/recoverymobile/otp/verify")) {
                // The flag passed here is false, where the login-mobile flow passes true with the
                // same recovery-number mode.
                if (OTPUtil.verifySetupMobile(user, mobile, request.getParameter("otp"),
                        AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER, false, key)) {
                    Util.setSuccessResponse(response, null, null);
                } else {
                    Util.setErrorResponse(response, I18NUtil.getMessage("IAM.PHONE.INVALID.VERIFY.CODE"));
                }
            }
        } catch (ICRESTException e) {
            JSONObject jsonObj = new JSONObject();
            if (e.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
                    || e.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
                try {
                    // A missing or wrong captcha gets a new digest in the error body for the
                    // client to show. If generating the digest fails, that failure is reported
                    // instead.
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
            LOGGER.log(Level.WARNING, "@@@@Excetpion while recovery mobile using " + mobile, e);
            // Every resource error is answered with its own code and message, without the
            // remapping that the login-mobile flow does.
            String errorCode =  e instanceof ResourceException ? ((ResourceException) e).getErrorCodeObj().getErrorCode() :"";
            Util.setErrorResponse(response, errorCode, I18NUtil.getExceptionMessage(e, "ADDMOBILE"));
        }
    }

}
