/*
 * Starts TFA mobile setup by sending a verification code to the number the user submits in "ph"
 * with country code "cc". create first checks the user's token pair details for an entry keyed by
 * that number, then checks whether the number is already on the account. It then validates the
 * number with MobileNoValidator, saves a new code through SMS.addVerificationCode and records the
 * code's vcid and creation time under the number before sending the SMS. MobileResendResource and
 * MobileVerifyResource later read that vcid and time. Errors thrown inside the main block are
 * caught and returned as custom properties instead of being raised.
 */
package com.zoho.accounts.webclient.handlers.mfa.setup;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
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
 * the <code>MobileResource</code> implements the api for mobile setup for TFA.
 *
 */
public class MobileResource extends ICRESTResourceHandler
{
	
	private static final Logger LOGGER = Logger.getLogger(MobileResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		String mobile = (String)resourceObject.get("ph");
		String countryCode = (String)resourceObject.get("cc");
		User user = IAMUtil.getCurrentUser();
		
		WriteResourceObject wro = new WriteResourceObject(uri).setResourceObject(resourceObject);
		
		try {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			
			if( (tokenPairDetails != null && tokenPairDetails.hasDetails()))
			{
				String details = tokenPairDetails.getDetails();
				
				JSONObject json = new JSONObject(details);
				
				// An existing entry for this number means a code was already issued, so success is
				// returned without generating or sending a new code.
				if(json.has(mobile))
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.USER.ACTIONS.CODE.SENT"))
					.addCustomProperty("message","Verification Code Sent")
					.addCustomProperty("status","success");
				}
			}
			
			// A non-null UserMobile means the number is already stored on the account, so setup is
			// refused with code U118.
			AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();

			if(um != null)
			{
				return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.MOBILE.ALREADY.FOR.RECOVERY", "/home#profile/phonenumbers"))
				.addCustomProperty("message","Mobile already exists")
				.addCustomProperty("status","error")
				.addCustomProperty("code",IAMException.IAMErrorCode.U118);
			}
			else
			{
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobile, AccountsInternalConst.MobileSMSUseCase.tfa_setup , request, user);
				// Validation runs before any code is generated, so if it throws, the catch block
				// replies before anything is stored or sent.
				mnv.validateUserMobile();
				
				String verCode = MailUtil.Generator.VerificationCode.generate();
				String vcid = SMS.addVerificationCode(user.getZaid(), user.getZuid(), mobile, verCode);
				// The stored JSON maps the number to an object holding the saved code's vcid and
				// its creation time "ct" in milliseconds.
				JSONObject jsonObj = new JSONObject();
				// The same createdTime is stored in "ct" and passed to sendUserPhoneVerification,
				// so the resend age check measures from this moment.
				long createdTime = System.currentTimeMillis();
				jsonObj.put(mobile, new JSONObject().put("vcid", vcid).put("ct", createdTime));
				// Details that already exist are updated, and absent ones are generated.
				if(tokenPairDetails != null) {
					CSPersistenceAPIImpl.updateUserTokenPairDetails(user, jsonObj.toString());
				}else {
					CSPersistenceAPIImpl.generateUserTokenPairDetails(user, jsonObj.toString());
				}
				
				SMS.sendUserPhoneVerification(user.getZaid(), user.getZuid(), user.getZoid(), mobile, verCode, SMS.SMSType.sms.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, AccountsInternalConst.MobileSMSUseCase.tfa_setup ,createdTime,user);
				
				return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.USER.ACTIONS.CODE.SENT"))
				.addCustomProperty("message","Code sent successfully")
				.addCustomProperty("status","success");
			}
		}
		catch(Exception e1) {
			LOGGER.log(Level.SEVERE, "@@@@Exception while adding mobile: ",e1);
			
			// Every caught error gets status "exception"; the branches below only choose the
			// message.
			wro.addCustomProperty("status", "exception");
			
			if(e1 instanceof IAMException) {
				IAMException e = (IAMException)e1;
				
				// Each listed IAMException code maps to its own message. Any other code, or an
				// exception that is not an IAMException, falls through to the generic reply below.
				if(e.getErrorCodeObj()== IAMException.IAMErrorCode.U116)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER"))
					.addCustomProperty("message","Invalid Mobile Number");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.AS108)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TRANSACTION.LIMIT.EXCEEDED"))
					.addCustomProperty("message","Mobile transaction limit exceeded");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.AS111)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.SMS.BLOCKED.ANTISPAM"))
					.addCustomProperty("message","Blocked as spam mobile");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.AS106)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.SMS.COUNTRY.BLOCKED"))
					.addCustomProperty("message","Country blocked");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.U132)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.MOBILE.COUNT.EXCEEDED"))
					.addCustomProperty("message","Mobile linked to too many accounts");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.AS101)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.ERROR.SPAM.MOBILE.RESTRICTED"))
					.addCustomProperty("message","Marked as SPAM Number");
				}
				else if(e.getErrorCodeObj()== IAMException.IAMErrorCode.AS110)
				{
					return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.CROSS.COUNTRY.SMS.BLOCKED"))
					.addCustomProperty("message","User attempting from different locatoin");
				}
			}
			
			// The generic reply asks the user to try another option and includes the support
			// address for this user.
			String supportEmail = Util.getSupportEmailId(user);
			
			return wro.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.TRY.OTHER.OPTION", supportEmail))
			.addCustomProperty("message","Error occured during adding mobile.");
			
		}
	}

}
