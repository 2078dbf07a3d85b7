/*
 * Handles a TOTP reauthentication update. The encrypted path token is decrypted into
 * underscore-separated parts, and its key type and session are checked against the TOTP data in
 * the user's allowed reauth modes. Captcha state is then checked, and the user's secret key with
 * the token's id is loaded to build a TOTPAuthFactor for ReauthUtil.verifyAndHandleReauthSession.
 * If no secret key matches, the request is reported through SigninUtil as INVALID_INPUT.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TOTPReauthResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(TOTPReauthResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String encryptedToken, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();

		DosControllerUtil.validateReauthRequest(request);
		User user = null;

		try {
			user = IAMUtil.getCurrentUser();
			String token = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedToken, false);
			// Part 0 is the key type compared in validateUserReauthMode, and part 1 is used below
			// as the secret key's TOKEN_ID; for example, a token "k_7_s1" gives key type "k" and
			// TOKEN_ID "7".
			String keyType = token.split("_")[0];

			if (!validateUserReauthMode(user, keyType)) {
				throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION)
						.setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			// A non-null captcha status stops the request: HIP_REQUIRED maps to the
			// captcha-required message, and any other status maps to captcha-invalid, with the
			// failure counted.
			StatusCode code = SigninUtil.checkCaptcha(request, user);
			if (code != null) {
				String i18nKey = code == StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"
						: "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
						ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, true, Util.isClientPortalUser(user),com.adventnet.iam.internal.Util.getIDP(request));
				return null;
			}
			UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.TOKEN_ID, token.split("_")[1])).build());
			// A null secret key leaves the try block and falls through to the INVALID_INPUT report
			// at the end.
			if (usk != null) {
				TOTPAuthFactor factor = new TOTPAuthFactor(resourceObject, user, usk, request);
				return new WriteResourceObject(uri).setResourceObject(
						new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user, factor, request, uri)));
			}
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in validating TOTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only when no secret key matched the token id, so the attempt is counted like
		// other sign-in failures.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
				ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, null, true, Util.isClientPortalUser(user),com.adventnet.iam.internal.Util.getIDP(request));
		return null;
	}

	/**
	 * The key type passes only when the totp entry of the user's reauth modes holds an "e_token"
	 * whose decrypted first part equals keyType and whose third part equals the current TOTP
	 * session id. For example, an e_token decrypting to "k_7_s1" accepts "k" only while
	 * getTOTPSessionID() returns "s1". A missing modes object, totp entry or e_token gives false.
	 */
	private static boolean validateUserReauthMode(User user, String keyType) throws Exception {

		SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest(), null, AccountsConstants.UserOperation.REAUTH);
		JSONObject reauthModes = modes.initReauthModes(null);
		if (reauthModes != null) {
			JSONObject totpJson = reauthModes.optJSONObject(AccountsConstants.AuthModes.totp.name());
			if (totpJson != null) {
				totpJson = totpJson.optJSONObject("data");
				String encryptedToken = totpJson.optString("e_token");
				if (IAMUtil.isValid(encryptedToken)) {
					// Token layout: keyType_tokenId_sessionId
					String token = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedToken, false);
					String uniqueId = TOTPAuthFactor.getTOTPSessionID();
					if (keyType.equals(token.split("_")[0])) {
						if (uniqueId.equals(token.split("_")[2])) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
