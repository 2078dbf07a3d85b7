/*
 * Handles the REST step in which a user stopped at sign-in by an expired password, an expired
 * one-time password or an auth-domain mismatch sets a new password. create checks the signed-in
 * user and the temp token type from thread locals, then sets the password with the minimum-age
 * rule skipped. It clears the pending status in the sign-in params, writes them back to the temp
 * token data and returns the session termination tokens. Clearing that status is what lets
 * PasswordExpirySessionTerminateResource proceed, so the two calls must happen in this order.
 */
package com.zoho.accounts.internal.signin.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PasswordURI;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordExpiryResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(PasswordExpiryResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		User user=(User)ThreadLocalObjects.getThreadLocal("user");
		if(user!=null)
		{
			try
			{
				// Only a temp token of type passexp_or_adpp_mismatch may use this endpoint; any
				// other type, including a null type, is rejected as an invalid auth token.
				TokenType tokenType = getTokenTypeFromThreadLocal();
				if(TokenType.passexp_or_adpp_mismatch != tokenType)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
							.setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
				}
				
				SignInParams params = SigninUtil.getSigninParamsFromTempToken();
				// Params come from the temp token when present and otherwise are built from the
				// current request, so params is never null below.
				params = params == null ? new SignInParams(IAMUtil.getCurrentRequest()) : params;
				StatusCode code = params.getPasswordExpiredorADPPVerificationStatus();
				// The step is allowed only while one of these three pending statuses is set; once
				// an earlier call has cleared the status, a repeat call fails here.
				if(StatusCode.OTP_EXPIRED != code && StatusCode.PASSWORD_EXPIRED != code && StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH != code)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI)
							.setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
				}
				
				//Update the password
				String newPassword=(String)resourceObject.get("newpwd");
				if(newPassword!=null)
				{
					// Surrounding whitespace is removed before the password is validated and
					// stored.
					newPassword=newPassword.trim();
				}	
				if(!Util.isValid(newPassword))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD)
							.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS"));
				}
				
				PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
				// This attribute asks the password update to skip the minimum password age rule
				// for this change.
				passuri.addAttribute("skip_minimum_password_age", true);
				
				Password p = Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(false).setIsPasswordExpired(false).build();
				RestProtoUtil.PUT(passuri, p);
				// After the password is set, a user whose identity provider is not ZOHO is moved
				// to ZOHO.
				if(user.getIDP()!=IdentityProvider.ZOHO.dbValue())
				{
					Util.USERAPI.changeIdentityProvider(user.getZUID(), IdentityProvider.ZOHO.dbValue());
				}
				// Clearing the status stops this endpoint from running again for the same temp
				// token, and it is the condition the session-terminate step checks. The params are
				// saved into the temp token data in Redis so that the next request sees the
				// change.
				params.setPasswordExpiredorADPPVerificationStatus(null);
				JSONObject cData =  CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
				if(cData == null)
				{
					cData = new JSONObject();
				}
				cData.put("params", params.toString());
				CSPersistenceAPIImpl.updateRedisTempToken(user, cData); // To update params in redis tokendata
				
				JSONObject resJson = new JSONObject();
				// The response carries the session termination tokens that the persistence layer
				// returns for this user.
				resJson.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
				resJson.put("status","success");
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(resJson));
			}
			catch (Exception e)
			{
				// Errors built above pass through unchanged. An IAMException whose code maps to a
				// password policy message becomes an invalid-password error with that message, and
				// anything else is logged and reported as a general error.
				if(e instanceof ICRESTException)
				{
					throw (ICRESTException) e;
				}
				if(e instanceof IAMException)
				{
					IAMException ie = ((IAMException) e);
					String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
					if(i18nMsg !=null)
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
								.setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
								.addCustomData("localized_message",i18nMsg);
					}
				}
				LOGGER.log(Level.WARNING, "Exception while resetting expired password",e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		else
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(IAMErrorCode.U101.getErrorCode())
					.setCustomErrorMessage(IAMErrorCode.U101.getDescription())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));				
		}
	}
	
	/**
	 * Reads the token type from temp_authtoken when it holds an AuthToken, and otherwise from the
	 * TempAuthToken stored as jwt_token; the session-terminate resource uses this same lookup.
	 */
	public static TokenType getTokenTypeFromThreadLocal()
	{
		TokenType tokenType = null;
		Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");
		if(tempToken instanceof AuthToken)
		{
			String tempRawToken = ((AuthToken) tempToken).getTokenType();
			tokenType = TokenType.getTokenType(tempRawToken);
		}
		else
		{
			tempToken = (TempAuthToken) ThreadLocalObjects.getThreadLocal("jwt_token");
			tokenType = ((TempAuthToken) tempToken).getTokenType();
		}
		return tokenType;
	}
}
