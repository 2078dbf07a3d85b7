/*
 * Verifies a code sent for a login id, then signs in the user or signs up a new one from the
 * verified mobile data, and returns an OAuth grant token for a mobile-app client. The current user
 * and auth token come from thread-local storage, and a null user selects the signup path. Control
 * runs in order: check the code, sign up if needed, build OAuthParams from the request's client_id
 * and the body's scopes and redirect_uri, reject clients that are not mobile apps, register the
 * device, and generate the grant. Each failure is turned into an ICRESTException carrying a status
 * code and a localized message.
 */
package com.zoho.accounts.ssokit.handlers.loginid;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RegisterURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Register;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.internal.util.SignupUtil;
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

public class LoginIdVerifyResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(LoginIdVerifyResource.class.getName());

	/*Verify and signin/signup user*/
	@Override
	public WriteResourceObject update(ICRESTUri uri, String loginId, ResourceObject resourceObject) throws ICRESTException {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		AuthToken authToken = (AuthToken) ThreadLocalObjects.getThreadLocal("token");
		HttpServletRequest request = IAMUtil.getCurrentRequest();

		try {
			final JSONObject mobileJson;

			// The recovery-code path applies only when a user is present, their zuid appears in
			// the configured comma-separated exclusion list, and a recovery code exists. In that
			// case ver_code is checked as a recovery code instead of an unauthenticated OTP.
			final boolean isBackup = user != null && (AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS).checkCommaSpearatedList(user.getZuid(), false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user);
			if(isBackup) {
				// On success the temporary token is deleted and an empty JSON object marks
				// success. The empty object is never read by the signup branch, because isBackup
				// requires a non-null user.
				if(CSPersistenceAPIImpl.verifyRecoveryCode((String)resourceObject.get("ver_code"), user)) {
					CSPersistenceAPIImpl.deleteTempToken(authToken.getToken());
					mobileJson = new JSONObject();
				} else {
					mobileJson = null;
				}
			}else {
				mobileJson = OTPUtil.validateUnauthVerificationCode(authToken, (String)resourceObject.get("ver_code"), (String)uri.getParentIdentifier());
			}
			// Null means verification failed on either path. isBackup picks the localized message,
			// so recovery-code users get the backup-code wording.
			if( mobileJson == null ) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage( isBackup ? "IAM.PHONE.INVALID.BACKUP.CODE" : "IAM.MFA.MOBILE.ERROR.INVALID.VERIFY.CODE"));
			}

			String mode ="signin";

			// Signup is built from the verified mobileJson. The verified-flag attribute key is
			// formed from the mobile value, so mobile "12345" gives the key "12345_verified".
			if(user == null) { //signup
				RegisterURI registerURI = Accounts.getRegisterURI();
				registerURI.addAttribute("skip.session", "true");
				registerURI.addAttribute(mobileJson.optString("mobile")+"_verified", "true");
				registerURI.addAttribute("asresponse", new IAMSpamStatus(mobileJson.optString("antispam"), false));
				// This needs a tos field in the request body, and it is copied into the signup
				// parameters alongside the verified data.
				mobileJson.put("tos", resourceObject.getBoolean("tos")); // tos is taken from the request resource object

				SignupParams signupParams = new SignupParams(new DefaultResourceObject(mobileJson));
				signupParams.setMode(SignupMode.PASSWORD_LESS_SINGUP_WITH_MOBILE_NUMBER);
				Register response = SignupUtil.addUser(request, new IAMResponse(uri), registerURI, signupParams);

				// The user is re-read by the zuid that signup returned, so the grant below is
				// issued for the new account. The mode value tells the caller a signup happened.
				user = Util.USERAPI.getUserFromZUID(response.getZuid());
				mode = "signup";
			}

			OAuthParams oAuthParams = new OAuthParams(request);
			oAuthParams.setClientId(request.getParameter("client_id"));
			String scopes[];
			JSONArray scope = (JSONArray) resourceObject.get("scopes");

			// Explicit scopes are used only when the body has them and the client's default-scopes
			// property does not parse as true. A missing property parses as false, so the
			// request's scopes win.
			if((scope != null) && (!Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oAuthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES.getOAuthClientProperty())))) {
				scopes = (String[]) scope.toList().toArray(new String[0]);
				oAuthParams.setScopes(scopes);
			} else {
				oAuthParams.initDefaultScopes();
			}

			oAuthParams.setAccessType(OAuthAccessType.OFFLINE);
			oAuthParams.setRedirectURI((String)resourceObject.get("redirect_uri"));

			// Only mobile-app clients may receive a grant here. This check runs after any signup
			// above has already completed.
			if(oAuthParams.getOAuthClientObject().getClientType() != OAuthClientType.MOBILE_APP.getType()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.INVALID_CLIENT_TYPE.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_CLIENT_TYPE.getMessage());
			}

			JSONObject appAttrs = (JSONObject)request.getAttribute("app_details");
			// Without an app_details request attribute, no device is registered and an empty
			// device id is passed on.
			String deviceId = (appAttrs != null) ? OAuthDBUtil.addOrModifyUserDevice(appAttrs, appAttrs.optInt("appType")) : "";
			JSONObject response = OAuthMobileAction.handelMobileAppRequest(oAuthParams, (String)resourceObject.get("ss_id"), deviceId, user);

			// The grant is created for the signed-in or newly created user. An error response
			// becomes a general error that carries the OAuth error message.
			OAuthResponse oAuthResponse = OAuth2Util.generateAuthorizationCode(oAuthParams, user.getZuid(), user.getZaid());
			if(oAuthResponse.hasError()) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(oAuthResponse.getErrorMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			response.put("grant_token", oAuthResponse.getGrantToken());
			response.put("mode", mode);

			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(response));

		} catch(ICRESTException ce) {
			// Errors already shaped as ICRESTException are rethrown unchanged, so the generic
			// handler below does not replace their codes.
			throw ce;
		} catch(OAuthException ex) {
			LOGGER.log(Level.WARNING,"IAMException while verify OTP",ex);
			// The OAuth error code's description serves as both the custom code and the message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode().getDescription()).setCustomErrorMessage(ex.getErrorCode().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (ResourceException ie) {
			LOGGER.log(Level.WARNING,"IAMException while verify OTP",ie);

			// An IAMException with a known status code is reported with that code. Any other
			// ResourceException falls to IAM_EXCEPTION with its own error message.
			if(ie instanceof IAMException) {
				IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode ((IAMException)ie);
				if( statusCode!= null ) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(statusCode.getCode())
					.setCustomErrorMessage(statusCode.getMessage());
				}
			}

			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.IAM_EXCEPTION.getCode())
			.setCustomErrorMessage(ie.getErrorMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while verify OTP",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
			.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
