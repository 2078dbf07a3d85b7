/*
 * Sends and checks one-time signup codes, keeping the state between the two steps in a temporary
 * signup token. sendOTP reads the email or mobile, falling back to the rmobile parameter. If no
 * temp token is on the thread it builds the token details itself. It then sends an SMS or mail
 * code and stores the returned verification-code id (vcid), either in a new temp-token cookie or
 * in the existing token record. verifySignupOtp needs the token details from a prior sendOTP: it
 * matches the id (and the country for phones), compares the otp, and on success clears the token
 * and code and returns "success".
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

public class SignupHelper extends ZohoActionSupport { 
	
	private static final long serialVersionUID = 897304197112850047L;
	private static final Logger LOGGER = Logger.getLogger(SignupHelper.class.getName());
	
	String mode = null;
	
	public String sendOTP()throws Exception {
		
		// Cross-domain headers are set before any branch, so each success or error reply written
		// later in this method carries them.
		CrossDomainUtil.setAccessControlHeaders(request, response);
		
		// When no token details are on the thread, at is set to null below, so the send is treated
		// as a first send and a new cookie is created.
		AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
		String id = SignUp.getEmailOrMobile(request);
		String mode = null;
		if(!Util.isValid(id)) {
			id = request.getParameter("rmobile");
		}
		JSONObject atdetails = Util.getTempAuthTokenDataFromThreadLocal();
		String country = null;
		String vcid = null;
		String languageWithVariant = null;
		if(atdetails == null) {
			at = null;
			atdetails = new JSONObject();
			atdetails.put("id", id);
			atdetails.put("mode", request.getParameter("mode"));
			// A phone id must be valid for the country_code parameter; the error is keyed to
			// emailormobile or mobile, whichever field the client sent.
			if(Util.isValidPhone(id)) {
              if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(id, request.getParameter("country_code"))) {
            	AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
      			if (request.getParameter("emailormobile") != null) {
      				ar.addError("emailormobile", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE_NUMBER"));
      			} else {
      				ar.addError("mobile", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE_NUMBER"));
      			}
      			response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
      			return null;
              }
			  // The country is recorded so that verifySignupOtp can require the same country_code
			  // later.
			  atdetails.put("country", request.getParameter("country_code"));
            }
		}
		mode = atdetails.optString("mode",null);
		// Only a non-null mode other than the two email-based signup modes sends a code here; a
		// null mode or either email mode gets "operation not supported".
		if(mode != null && !AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION.getMode().equals(mode) && !AccountsInternalConst.SignupMode.SIGNUP_WITHOUT_PASSWORD_USING_EMAIL.getMode().equals(mode)) {
			// With an existing token, the request id must equal the id the token was issued for;
			// otherwise the invalid-token error is returned.
			if(at == null || atdetails.optString("id").equals(id)) {
				// ovcid, the code id from an earlier send, marks this as a resend: it is passed to
				// both senders and selects the signup_resend SMS use case.
				String ovcid = atdetails.optString("vcid", null);
				languageWithVariant = request.getLocale().toString();
				if(IAMUtil.isValidPhoneNumber(id)) {
					// A locale such as en_US splits into language en and variant US; a locale like
					// en with no variant gives a null variant.
					String[]langWithVariantArr = languageWithVariant.split("_");
					// The expiry shown to the user is now plus TMP_TOKEN_VALIDTY minutes; for
					// example, 15 gives now + 900000 ms.
					String validitytime = Util.getDateFormat(true, true, languageWithVariant).format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)));
					country = atdetails.optString("country", "");
					String languageVariant = (langWithVariantArr.length>1) ? langWithVariantArr[1] : null;
					vcid = SMS.sendVerificationCode("system","system_zuid",new UserPhone(atdetails.getString("id")).getPhoneNumber(),country,langWithVariantArr[0],languageVariant,I18NUtil.getMessage(I18NUtil.getLocale(langWithVariantArr[0], languageVariant),"IAM.ZOHO.GENERAL.VERIFY.MSG",new Object[] {"$REBRAND_PARTNER_NAME",validitytime}),validitytime,SMS.SMSType.verification_sms,ovcid,Util.isValid(ovcid)?AccountsInternalConst.MobileSMSUseCase.signup_resend:AccountsInternalConst.MobileSMSUseCase.signup, null);
				} else {
					vcid = MailUtil.sendSignupOTPMailUsingVCID("system","system_zuid",id,ovcid, languageWithVariant,Util.getDateFormat(true, false, languageWithVariant).format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));
				}
				// A new token stores the vcid and is written as a signup temp-token cookie; an
				// existing token is rewritten in storage only when the returned vcid differs from
				// the earlier one.
				if(at == null) {
					atdetails.put("vcid", vcid);
					Util.setTempTokenCookie(request, new IAMResponse(response), atdetails.toString(), AccountsConstants.TokenType.signup, null, -1L, IAMCookie.getSameSiteForSecureCookies());
				} else if(!vcid.equals(ovcid)) {
					atdetails.put("vcid", vcid);
					CSPersistenceAPIImpl.updateTempTokenDetails(null, at.getToken(), atdetails.toString());
				}
	            Util.setSuccessResponse(response, null, "send");
	            return null;
			}
			Util.setErrorResponse(response, "INVAID_TEMP_TOKEN");
			return null;
		}
		Util.setErrorResponse(response, "operation not supported");
		return null;
	}
	
	public String verifySignupOtp() throws IOException {
		String vcid  = null;
		String id = SignUp.getEmailOrMobile(request);
		if(!Util.isValid(id)) {
			id = request.getParameter("rmobile");
		}
		String userCode = request.getParameter("otp");
		JSONObject atdetails = Util.getTempAuthTokenDataFromThreadLocal();
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
		try {
			// The id must match the token's id, and for a phone number the country_code must equal
			// the country saved at send time; a mismatch falls through to the generic U136 error.
			if(atdetails.optString("id").equals(id) && (!IAMUtil.isValidPhoneNumber(id) || atdetails.optString("country").equals(request.getParameter("country_code")))) {
				vcid = atdetails.getString("vcid");
				AccountsProto.Account.User.UserVerificationCode uvc = Util.getValidUserVerificationCode("system","system_zuid",vcid);
				// A null uvc means no valid code exists for this vcid, and it is reported the same
				// way as a wrong otp.
				if(uvc != null && uvc.getVerificationCode().equals(userCode)) {
					// On a match, the cookie, the stored temp token and the verification code are
					// all deleted so the code cannot be used twice, and id + "_verified" is set as
					// the verified attribute.
					IAMUtil.removeCookie(request, response, "_iamtt");
					CSPersistenceAPIImpl.deleteTempToken(Util.getTempAuthTokenFromThreadLocal().getToken());
					Accounts.getUserVerificationCodeURI("system","system_zuid", vcid).DELETE();
					request.setAttribute("verified", id+"_verified");
					return "success";
				}
				ar.addError("otp",I18NUtil.getMessage("IAM.ERROR.VALID.OTP"));
				CrossDomainUtil.setAccessControlHeaders(request, response);
				response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
				return null;
			}
		} catch (Exception e) {
            LOGGER.log(Level.FINE, "json exception while signup verification or temptoken deletion");
        }
		CrossDomainUtil.setAccessControlHeaders(request, response);
		ar.addError(I18NUtil.getMessage("IAM.ERROR.CODE.U136"));
		response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
		return null;
	}

	

}
