/*
 * Renders the page where the owner of an unconfirmed email chooses what to do with it. doGet
 * validates the digest with validateDigest and takes the email from the digest or from its
 * argument data. It loads the user and picks an action: DELETE_EMAIL when other login or recovery
 * options exist, else CLOSE_ACCOUNT. Problems are gathered in errorMap instead of thrown. A
 * temp-token cookie holding the email is set, and the template is always rendered with the errors,
 * even after an exception.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EmailDetachAction extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(EmailDetachAction.class.getName());
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/html"); //No I18N
		// Filled step by step; an exception part way through still renders whatever was added so
		// far.
		Map<String,Object> tagMap = new HashMap<String, Object>();
		JSONObject errorMap = new JSONObject();
		try
		{
			String digest = request.getParameter("digest"); //No I18N
			AccountsProto.Account.Digest digestObj = validateDigest(digest);
			
			String emailId=digestObj.getEmailId();
			if(!Util.isValid(emailId))
			{
				// When the digest has no email of its own, the email is looked for in its JSON
				// argument data.
				JSONObject args = new JSONObject(digestObj.getArgsData());
				if(args.has(AccountsConstants.DigestParams.EMAIL_ID.name()))
				{
					emailId = args.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
				}
			}
			
			User user = Util.USERAPI.getUser(emailId);
			if (user != null) 
			{
				UserEmail ue = user.getEmail(emailId);
				// Only an email that exists on the user and is still unconfirmed gets past these
				// two checks.
				if(ue == null)
				{
					errorMap.put("error_code", IAMStatusCode.StatusCode.EMAIL_ADDRESS_NOT_EXISTS.getCode());
				}
				else if(ue.isConfirmed())
				{
					errorMap.put("error_code", IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode());
				}
			
				if(errorMap.isEmpty())
				{
					AccountsInternalConst.DetachEmailAction action = null;
					// Either option is enough to offer removing just this email instead of closing
					// the account.
					if (WebClientUtil.hasOtherLoginOptions(user,emailId) || WebClientUtil.hasOtherRecoveryOption(user,emailId))
					{
						try
						{
							// A failed email check is recorded with whether the email is primary,
							// but the action is still set to DELETE_EMAIL.
							EmailMobileICRESTUtil.validateEmail(user,emailId,ue);
						}
						catch (ICRESTException e)
						{
                            errorMap.put("isPrimary", ue.isPrimary());
                            errorMap.put("error_code", e.getCustomErrorCode());
						}
						
						action = AccountsInternalConst.DetachEmailAction.DELETE_EMAIL;
						
					}
					else
					{
						// Org users get an error code here, yet the action is still set to
						// CLOSE_ACCOUNT for the template.
						if(user.isOrgUser())
						{
							errorMap.put("error_code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION.getCode());
						}
						
						action = AccountsInternalConst.DetachEmailAction.CLOSE_ACCOUNT;
					}
					
					tagMap.put("action", action.getType()); //No I18N

					// Falls back to "AaaServer" when no valid service name is given.
					String serviceName = IAMUtil.isValid(request.getParameter("servicename")) ? request.getParameter("servicename") : "AaaServer";
					tagMap.put("termsOfServiceUrl", Util.getTermsOfServiceURL(request, serviceName)); //No I18N
					tagMap.put("privacyPolicyUrl", Util.getPrivacyURL(request, serviceName)); //No I18N
				}

				tagMap.put("email", emailId); //No I18N

				// The same validity span is passed in milliseconds for the token and unscaled for
				// the cookie on the next line; for example, 300 gives 300000 for the token and 300
				// for the cookie.
				String token = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.tmpticket.name(), new JSONObject().put("details", new JSONObject().put("emailid", emailId)).toString(), Util.getTempTokenValidity()*1000); 
		
				IAMUtil.addCookie(response, "_iamtt", token, Util.getTempTokenValidity(), true); //No I18N
			}
			else
			{
				// No account for the email gives U101.
				errorMap.put("error_code", IAMException.IAMErrorCode.U101.getErrorCode());
			}
			tagMap.put("digest", digest); //No I18N
		}
		catch(Exception ex)
		{
			// ICRESTException, such as those from validateDigest, supplies its custom code; other
			// exceptions are only logged.
			if(ex instanceof ICRESTException)
			{
				errorMap.put("error_code", ((ICRESTException)ex).getCustomErrorCode());
			}
			LOGGER.log(Level.SEVERE, "Exception occured ", ex);
		}
		tagMap.put("supportEmail", AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
		tagMap.put("errors", errorMap);
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.EMAIL_DETACH_ACTION, tagMap, response.getWriter());
    }
	
	/**
	 * The digest must be an account-confirmation, email-detach or reset-password digest. It is
	 * then checked in this order: it exists, it is not already validated, and it has not expired.
	 * Each failure throws an ICRESTException with a status code, a message and a localized
	 * message.
	 */
	public static AccountsProto.Account.Digest validateDigest(String digest) throws Exception
	{
		Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, new Object[]{
			AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue(),
			AccountsConstants.DigestType.EMAIL_DETACH_DIGEST.dbValue(),
			AccountsConstants.DigestType.RESET_PASSWORD.dbValue()
		});
		
		AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest,criteria);
		
		if(digestObj==null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
		}
		
		if(digestObj.getIsValidated()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.EMAIL.ALREADYCONFIRM.TITLE"));
		}
		
		// Expiry is compared with the current epoch milliseconds; a digest whose expiry equals the
		// current time still passes.
		if(digestObj.getExpiryTime()<System.currentTimeMillis()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
		}
		
		return digestObj;
	}
}
