/*
 * Runs the one-time-code step of signup. sendOTP texts a code to a phone id or mails it to any
 * other id. It stores the id, mode, country and verification code id (vcid) as temp-token data,
 * either in a new signup temp-token cookie or by updating the current token. verifySignupOtp reads
 * that same data from the thread-local temp token, so it must follow sendOTP. On a match it
 * removes the cookie, token and code record and returns "success"; every failure is written to the
 * response as JSON and null is returned.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.sql.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SignupHelper extends ZohoActionSupport{

    private static final long serialVersionUID = 897304197112850047L;

    private static final Logger LOGGER = Logger.getLogger(SignupHelper.class.getName());
    
    String mode = null;

    /**
     * Returns null on every path; the outcome is written straight to the response.
     */
    public String sendOTP() throws Exception {
        CrossDomainUtil.setAccessControlHeaders(request, response);
        AccountsProto.Account.User.AuthToken at=Util.getTempAuthTokenFromThreadLocal();
        String id = SignUp.getEmailOrMobile(request);
        String mode = null;
        // When the email-or-mobile value is not valid, the id falls back to the rmobile parameter.
        if(!Util.isValid(id)) {
            id = request.getParameter("rmobile");
        }
        JSONObject atdetails = Util.getTempAuthTokenDataFromThreadLocal();
        String country = null;
        String vcid = null, language = null;
        // With no temp-token data this is a first send: the data is built from the request, and at
        // is cleared so that a new cookie is written further down.
        if(atdetails == null) {
            at = null;
            atdetails = new JSONObject();
            atdetails.put("id", id);
            atdetails.put("mode", request.getParameter("mode"));
            if (Util.isValidPhone(id)) {
                if (!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(id, request.getParameter("country_code"))) {
                    AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
                    // The error is keyed to whichever field the client submitted, so the form can
                    // mark the right input.
                    if (request.getParameter("emailormobile") != null) {
                        ar.addError("emailormobile", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE"));
                    } else {
                        ar.addError("mobile", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE"));
                    }
                    response.getWriter().print(CrossDomainUtil.getResponse(request, response, (ar.toString()), false));
                    return null;
                }else {
                    atdetails.put("country", request.getParameter("country_code"));
                }
            }
        }
        // The mode is read from the token data, so a resend keeps the mode of the first request
        // rather than the current parameter.
        mode = atdetails.optString("mode", null);
        // OTP sending is only supported for modes other than the email based signup modes
        if(mode == null || AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION.getMode().equals(mode) || AccountsInternalConst.SignupMode.SIGNUP_WITHOUT_PASSWORD_USING_EMAIL.getMode().equals(mode)) {
            Util.setErrorResponse(response, "operation not supported");
            return null;
        }
        // An existing token only serves the id it was issued for.
        if(at != null && !atdetails.optString("id","").equals(id)) {
          Util.setErrorResponse(response, "INVAID_TEMP_TOKEN");
            return null;
        }
        // A stored vcid marks this as a resend; it is passed on so the SMS use case becomes
        // signup_resend.
        String ovcid = atdetails.optString("vcid",null);
        language = request.getLocale() != null ? request.getLocale().toString() : null;
        // Keeps only the language part of the locale, e.g. "en_US" gives "en" here and "US" as the
        // variant below.
        String cLang = (language != null) ? language.split("_")[0] : null;
        if (IAMUtil.isValidPhoneNumber(id)) {
            // Expiry is now plus TMP_TOKEN_VALIDTY minutes, e.g. a value of 10 gives 10*60*1000 =
            // 600000 ms ahead.
            String validitytime = Util.getDateFormat(true, true).format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)));
            country = atdetails.optString("country", "");
           
            String languageVariant = (language != null && language.contains("_") && language.split("_").length >= 2) ? language.split("_")[1] : null;	
            String i18NMsg = AccountsConfiguration.getConfiguration("use.new.sms.templates","false").equalsIgnoreCase(String.valueOf(true))?I18NUtil.getMessage(I18NUtil.getLocale(cLang),"IAM.ZOHO.GENERAL.VERIFY.MSG","$REBRAND_PARTNER_NAME", validitytime):I18NUtil.getMessage(I18NUtil.getLocale(cLang),"IAM.ZOHO.NEW.GENERAL.VERIFY.MSG","$REBRAND_PARTNER_NAME", validitytime);
            vcid = SMS.sendVerificationCode("system","system_zuid","system", new UserPhone(atdetails.getString("id")).getPhoneNumber(),country,cLang,languageVariant,i18NMsg,validitytime,SMS.SMSType.verification_sms,ovcid,Util.isValid(ovcid) ? AccountsInternalConst.MobileSMSUseCase.signup_resend : AccountsInternalConst.MobileSMSUseCase.signup,null);
        }else {
			String validitytime = Util.getDateFormat(true, false).format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)));

            vcid = MailUtil.sendSignupOTPMailUsingVCID("system","system_zuid", id, ovcid, cLang, validitytime );
        }
        // A first send writes the data, including the vcid, into a signup temp-token cookie with
        // SameSite NONE so cross-domain calls can send it back.
        if(at == null){
            atdetails.put("vcid", vcid);
            Util.setTempTokenCookie(request, new IAMResponse(response), atdetails.toString(), AccountsConstants.TokenType.signup, null, -1L,IAMCookie.SameSiteCookie.NONE);
        }else if(!vcid.equals(ovcid)) {
            atdetails.put("vcid", vcid);
            CSPersistenceAPIImpl.updateTempTokenDetails(null, at.getToken(), atdetails.toString());
        }
        Util.setSuccessResponse(response, null,"send");
        return null;
    
    }
    /**
     * Returns "success" only when the submitted otp equals the stored code; otherwise it writes an
     * error and returns null.
     */
    public String verifySignupOtp() throws IOException {
        String vcid = null;
        String id = SignUp.getEmailOrMobile(request);
        if(!Util.isValid(id)) {
            id = request.getParameter("rmobile");
        }
        String userCode = request.getParameter("otp");
        JSONObject atdetails = Util.getTempAuthTokenDataFromThreadLocal();
        AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
        try {
			// The id must match the token, and for a phone id the country_code must also match the
			// stored country.
			if(atdetails.optString("id","").equals(id) && (!(IAMUtil.isValidPhoneNumber(id)) || (atdetails.optString("country","").equals(request.getParameter("country_code"))))) {
				vcid = atdetails.getString("vcid");
			    AccountsProto.Account.User.UserVerificationCode  uvc = Util.getValidUserVerificationCode("system","system_zuid", vcid);
			    if(uvc != null && uvc.getVerificationCode().equals(userCode)) {
			        // Clearing the cookie, the temp token and the code record makes the code
			        // single-use.
			        IAMUtil.removeCookie(request, response, "_iamtt");
			        CSPersistenceAPIImpl.deleteTempToken(Util.getTempAuthTokenFromThreadLocal().getToken());
			        Accounts.getUserVerificationCodeURI("system","system_zuid", vcid).DELETE();
			        // Marks the id as verified for the code that handles the "success" result.
			        request.setAttribute("verified", id+"_verified");
			        return "success";
			    }else {
			        ar.addError("otp",I18NUtil.getMessage("IAM.ERROR.VALID.OTP"));
			        CrossDomainUtil.setAccessControlHeaders(request, response);
			        response.getWriter().print(CrossDomainUtil.getResponse(request, response, (ar.toString()), false));
					return null;
			    }
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE,"json exception while signup verification or temptoken deletion");
		}
        // Reached when the id or country does not match, or after an exception.
        CrossDomainUtil.setAccessControlHeaders(request, response);
        ar.addError(I18NUtil.getMessage("IAM.TFA.BANNER.TOKEN.EXPIRED.REFRESH"));
        response.getWriter().print(CrossDomainUtil.getResponse(request, response, (ar.toString()), false));
		return null;
		
    }
    
}
