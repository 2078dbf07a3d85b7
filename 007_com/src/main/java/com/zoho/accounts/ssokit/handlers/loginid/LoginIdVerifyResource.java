/*
 * Checks the verification code a user enters during mobile sign-in or sign-up and, on success,
 * returns an OAuth grant token for a mobile client. The user and auth token come from thread-local
 * storage. An existing user who is on a configured list and has recovery codes is checked against
 * those codes; every other case goes through OTP validation, whose JSON result (mobile number,
 * anti-spam data) drives sign-up when no user exists. After the user is settled, the method builds
 * OAuthParams from the request and body, requires a mobile client type, registers the device,
 * generates an authorization code and returns it with the mode.
 */
package com.zoho.accounts.ssokit.handlers.loginid;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.ssokit.handlers.LoginIdResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginIdVerifyResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(LoginIdVerifyResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException
	{
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try
		{
			JSONObject mobileJson = null;
			// Short-circuits: with no user the recovery-code path is never taken, so a new user is
			// always checked by OTP.
			boolean isBackup = user != null && AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(), false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user);
			if(isBackup)
			{
				// On success the temporary token is deleted, and an empty JSON object stands in
				// for the OTP result so the null check below passes; this path always has a user,
				// so the sign-up branch never reads it.
				if(CSPersistenceAPIImpl.verifyRecoveryCode((String) resourceObject.get("ver_code"), user))
				{
					CSPersistenceAPIImpl.deleteTempToken(authToken.getToken());
					mobileJson = new JSONObject();
				}
			}
			else
			{
				// Returns null for a wrong code; otherwise a JSON object whose mobile and antispam
				// fields are used for sign-up.
				mobileJson = OTPUtil.validateUnauthVerificationCode(authToken, (String) resourceObject.get("ver_code"), (String) uri.getParentIdentifier());
			}
			if(mobileJson == null)
			{
				// The localized message names a backup code or a verification code, depending on
				// which path rejected it.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage())
				.addCustomData("localized_message", I18NUtil.getUnencodedMessage(isBackup ? "IAM.PHONE.INVALID.BACKUP.CODE" : "IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"));
			}
			// Stays "signin" unless a new account is created; the final value goes into the
			// response and sets the sign-up request attribute.
			String mode = "signin";
			SignInParams sparams = new SignInParams(request);
			if(user == null)
			{
				//Signup with phone number
				Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
	            // Registration skips session creation, marks the number verified through a key
	            // built as the mobile value plus "_verified", and passes the anti-spam status from
	            // the OTP result.
	            registerURI.addAttribute("skip.session", "true");
	            registerURI.addAttribute(mobileJson.optString("mobile")+"_verified", "true");
	            registerURI.addAttribute("asresponse",new IAMSpamStatus(mobileJson.optString("antispam"), false));
	            // The terms-of-service flag from the body is copied into the OTP JSON, which then
	            // becomes the sign-up parameters.
	            mobileJson.put("tos", resourceObject.getBoolean("tos"));
	            SignupParams signupParams = new SignupParams(new DefaultResourceObject(mobileJson));
	            signupParams.setMode(AccountsInternalConst.SignupMode.PASSWORD_LESS_SINGUP_WITH_MOBILE_NUMBER);
	            AccountsProto.Register register = SignupUtil.addUser(request, new IAMResponse(uri), registerURI, signupParams);
	            // The new account is loaded by its zuid so that the rest of the method works with
	            // a real user, as it does in the sign-in path.
	            user = Util.USERAPI.getUserFromZUID(register.getZuid());
				mode = "signup";
			}
			else
			{
				// Runs only for existing users and throws when a sign-in policy blocks them.
				LoginIdResource.checkPolicyAndThrowError(uri, request, false, user, null, sparams);
			}
			
			OAuthParams oauthParams = new OAuthParams(request);
			// The client comes from the request parameter client_id, not from the body.
			oauthParams.setClientId(request.getParameter("client_id"));
			JSONArray scope = (JSONArray) resourceObject.get("scopes");
			// Body scopes are used only when given and the client's default-scopes property does
			// not parse as true; a missing property parses as false, so a client without it uses
			// the body's scopes.
			if(scope != null && ! Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES.getOAuthClientProperty())))
			{
				String[] scopes = (String[]) scope.toList().toArray(new String[0]);
				oauthParams.setScopes(scopes);
			}
			else
			{
				oauthParams.initDefaultScopes();
			}
			
			oauthParams.setAccessType(AccountsInternalConst.OAuthConstants.OAuthAccessType.OFFLINE);
			oauthParams.setRedirectURI((String) resourceObject.get("redirect_uri"));
			
			if(oauthParams.getOAuthClientObject().getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType() && oauthParams.getOAuthClientObject().getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_CLIENT_TYPE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_CLIENT_TYPE.getMessage())
				.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
			}
			
			JSONObject appDetails = (JSONObject) request.getAttribute("app_details");
			// With no app_details attribute the device id is an empty string; otherwise the device
			// is added or updated, and a missing appType becomes 0 through optInt.
			String deviceId = appDetails == null ? "" : OAuthDBUtil.addOrModifyUserDevice(appDetails, appDetails.optInt("appType"));
			
			// Its JSON result is the response body, which gets grant_token and mode added later.
			JSONObject response = OAuthMobileAction.handelMobileAppRequest(oauthParams, (String) resourceObject.get("ss_id"), deviceId, user);
			
			if(mode.equalsIgnoreCase("signup"))
			{
				request.setAttribute("is_arattai_mob_signup", true);
			}
			else
			{
				request.setAttribute("is_arattai_mob_signup", false);
			}
			
			//Authorize mobile app and add the grant token to the response
			OAuthResponse oAuthResponse = OAuth2Util.generateAuthorizationCode(oauthParams, user.getZuid(), user.getZaid());
			// Errors from code generation are reported as ERROR_IN_PROCESS with the generator's
			// own error message.
			if (oAuthResponse.hasError())
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(oAuthResponse.getErrorMessage())
				.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
			}
			
			response.put("grant_token", oAuthResponse.getGrantToken());
			response.put("mode", mode);
			
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(response));

		}
		catch(ICRESTException e)
		{
			// Rethrown as is, so errors built above are not rewrapped by the generic handler
			// below.
			throw e;
		}
		catch (OAuthException e)
		{
			LOGGER.log(Level.WARNING, "IAMException while verify OTP", e);
			// The OAuth error description is used as both the custom code and the message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(e.getErrorCode().getDescription())
				.setCustomErrorMessage(e.getErrorCode().getDescription())
				.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING, "IAMException while verify OTP", e);
			if(e instanceof IAMException)
			{
				// A known IAM status code is returned as its own code and message, without a
				// localized message; otherwise the generic IAM_EXCEPTION error below is used.
				IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode((IAMException)e);
				if(code != null)
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(code.getCode())
							.setCustomErrorMessage(code.getMessage());
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode())
			.setCustomErrorMessage(e.getErrorMessage())
			.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while verify OTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
		}
	}
}
