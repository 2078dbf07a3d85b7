/*
 * Resends the TFA setup code for the number given as the parent URI identifier. update looks up
 * that number's entry in the token pair details written by MobileResource. It refuses when the
 * entry's "ct" is older than TMP_MOBILE_TIME_VALIDITY minutes, then loads the stored code by vcid.
 * It sends that same code again if the code is within TMP_TOKEN_VALIDTY minutes and
 * MobileNoValidator reports no limit reached. A missing entry or a missing or expired code ends in
 * an "Invalid token details" error.
 */
package com.zoho.accounts.webclient.handlers.mfa.setup.mobile;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * the <code>MobileResendResource</code> implements the api for mobile resend verification code.
 *
 */
public class MobileResendResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(MobileResendResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String mobile = (String)uri.getParentIdentifier();
		User user = IAMUtil.getCurrentUser();
		
		String countryCode = request.getParameter("cc");
		
		WriteResourceObject wro = new WriteResourceObject(uri,identifier).setResourceObject(resourceObject);
		
		try {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			String vcid = null;
			
			if( (tokenPairDetails != null && tokenPairDetails.hasDetails())) {
				String details = tokenPairDetails.getDetails();
				JSONObject json = new JSONObject(details);
				String data = json.optString(mobile);
				if(Util.isValid(data)) {
					// json is replaced by the number's own entry, so the "ct" read below comes
					// from that entry. When there is no entry, vcid stays null and the age check
					// is skipped.
					json = new JSONObject(data);
					vcid = json.optString("vcid");
				}
				AccountsProto.Account.User.UserVerificationCode vcode = null;
				// -1 is used when "ct" is absent; such an entry is then always older than the
				// limit and is refused.
				long mobileCreatedTime = json.optLong("ct", -1);
				if(Util.isValid(vcid)) {
                    
					// Worked example: with TMP_MOBILE_TIME_VALIDITY set to 30, the limit is 30 *
					// 60 * 1000 = 1,800,000 ms, so an entry created 31 minutes ago is refused.
					if((System.currentTimeMillis() - mobileCreatedTime) > (AccountsConfiguration.TMP_MOBILE_TIME_VALIDITY.toIntValue() * 60 * 1000))
					{
						return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.MOBILE.TIME.EXCEEDED"))
						.addCustomProperty("message","Mobile validity time expired.")
						.addCustomProperty("status","error");
					}
                    
					vcode = Accounts.getUserVerificationCodeURI(user.getZaid(), Long.valueOf(user.getZUID()), vcid).GET();
				}
				
				// The code has its own age limit, measured from its creation time. vcode stays
				// null when vcid was not valid, which also skips this branch.
				if( vcode != null && (System.currentTimeMillis() - vcode.getCreatedTime()) <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))
				{
					
					
					MobileNoValidator mval = MobileNoValidator.getInstance(countryCode, mobile, AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend ,  request, user);
					// The resend use case is checked for its limit before any SMS goes out, and
					// exceeding it ends resends for this request.
					if(mval.isMobileLimitExceeded())
					{
						return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TRANSACTION.LIMIT.EXCEEDED"))
						.addCustomProperty("message","Mobile transaction limit exceeded. No more resends")
						.addCustomProperty("status","error");
					}
					
					// The stored code is sent again instead of a new one, so the earlier SMS and
					// this one carry the same code. The original mobileCreatedTime is passed
					// along.
					SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), mobile, vcode.getVerificationCode(), SMS.SMSType.sms.getIntegerValue(),countryCode, user.getLanguage(), user.getLanguageVariant(),null, AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend,mobileCreatedTime,user);	
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.USER.ACTIONS.CODE.SENT"))
					.addCustomProperty("message","Verification code sent")
					.addCustomProperty("status","success");
				}
			}
			
			// Reached when the details are absent, the number has no entry, or the code is missing
			// or too old.
			return wro.addCustomProperty("status", "error")
			.addCustomProperty("i18_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER"))
			.addCustomProperty("message", "Invalid token details");
		}
		catch(Exception e1)
		{
			LOGGER.log(Level.SEVERE, "@@@@Exception while sending verification code : ",e1);

			String supportEmail = Util.getSupportEmailId(user);
			// Any exception, including one from the lookups or the SMS send, is reported with
			// status "exception" and the support address.
			return wro.addCustomProperty("status","exception")
			.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.TRY.OTHER.OPTION", supportEmail))
			.addCustomProperty("message","Error occured during resend code.");
		}
		
	}
}
