/*
 * Completes TFA mobile setup by checking the "code" request parameter against the verification
 * code stored for the number given as the parent URI identifier. The vcid comes from the token
 * pair details entry that MobileResource wrote. On a match within TMP_TOKEN_VALIDTY minutes, the
 * number becomes the TFA primary mobile, SMS TFA is enabled and other sessions are closed. A
 * status mail is then sent, and the token pair details and the code are deleted. Any mismatch or
 * missing data yields error U117.
 */
package com.zoho.accounts.webclient.handlers.mfa.setup.mobile;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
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
 * the <code>MobileVerifyResource</code> implements the api to verify mobile.
 *
 */
public class MobileVerifyResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(MobileVerifyResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String mobile = (String)uri.getParentIdentifier();
		User user = IAMUtil.getCurrentUser();
		
		String countryCode = request.getParameter("cc");
		String verCode = request.getParameter("code");
		
		WriteResourceObject wro = new WriteResourceObject(uri,identifier).setResourceObject(resourceObject);
		
		try {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			String vcid = null;
			
			if( (tokenPairDetails != null && tokenPairDetails.hasDetails())) {
				String details = tokenPairDetails.getDetails();
				JSONObject json = new JSONObject(details);
				String data = json.optString(mobile);
				if(Util.isValid(data)) {
					json = new JSONObject(data);
					vcid = json.optString("vcid");					
				}
				if(Util.isValid(vcid)) {

					AccountsProto.Account.User.UserVerificationCode vcode = Accounts.getUserVerificationCodeURI(user.getZaid(), Long.valueOf(user.getZUID()), vcid).GET();
					// All three conditions must hold: the code exists, it matches exactly, and it
					// is no older than the window. For example, 15 minutes gives 15 * 60 * 1000 =
					// 900,000 ms.
					if( vcode != null && verCode.equals(vcode.getVerificationCode()) && (System.currentTimeMillis() - vcode.getCreatedTime()) <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))
					{
						// The mobile and the TFA preference are saved before other sessions are
						// closed and the notification mail is sent.
						CSPersistenceAPIImpl.changeTFAPrimaryMobile(user, mobile, countryCode);
						CSPersistenceAPIImpl.changeTFAPreference(user.getZUID(),1,AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
						
						Util.USERAPI.closeOtherSessions(user.getZUID(), IAMUtil.getCurrentTicket());
						Util.sendTFAStatusNotificationMail(request, user, false);
						
						// The details and the code are deleted only after success, so a repeated
						// call finds no details and gets the U117 error.
						Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZUID(), tokenPairDetails.getParent().getToken()).DELETE();
						Accounts.getUserVerificationCodeURI(user.getZaid(), Long.valueOf(user.getZUID()), vcid).DELETE();
						
						// The current user's cache is cleared only after every change above is
						// written.
						TicketManager.clearCurrentUserCache();
						
						wro.addCustomProperty("status", "success")
						.addCustomProperty("i18_message", Util.getI18NMsg(request, "IAM.VERIFIED"))
						.addCustomProperty("message", "Mobile Verified");
					
						return wro;
					}
				}
			}
			
			// Reached when the details are absent, the number has no entry, or the code is
			// missing, wrong or too old.
			wro.addCustomProperty("status", "error")
			.addCustomProperty("i18_message", Util.getI18NMsg(request, "IAM.GENERAL.OTP.WRONG"))
			.addCustomProperty("code", IAMException.IAMErrorCode.U117.getErrorCode())
			.addCustomProperty("message", "Invalid Verificaiton Code");
			
			return wro;
		}
		catch(Exception e1) {
			LOGGER.log(Level.SEVERE,"@@@@Exception during Mobile verification : ",e1);
			
			// Exceptions are reported with status "exception" and the support address for this
			// user.
			String supportEmail = Util.getSupportEmailId(user);
			return wro.addCustomProperty("status", "exception")
			.addCustomProperty("i18_message",Util.getI18NMsg(request, "IAM.TFA.BANNER.TRY.OTHER.OPTION", supportEmail))
			.addCustomProperty("message", "Error occured during mobile verification");
		}
	}

}
