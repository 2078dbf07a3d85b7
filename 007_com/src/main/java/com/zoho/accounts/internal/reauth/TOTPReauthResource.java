/*
 * Handles the TOTP step of re-authentication for the current user, as an update on a REST
 * resource. The resource id is an encrypted token. Its first part names a mode, and that mode must
 * match the TOTP entry in the user's current reauth modes. That entry's own token must also carry
 * the current TOTP session id. The second part of the resource id then selects the user's stored
 * secret key, and a TOTPAuthFactor built from it is passed to ReauthUtil to verify the code and
 * handle the reauth session.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
	public WriteResourceObject update(ICRESTUri uri, String resId, ResourceObject resource) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user;
		try {
			user = IAMUtil.getCurrentUser();
			// After decryption the token holds underscore-separated parts: a token "X_Y" gives
			// mode "X" and key token id "Y". A token with no underscore makes the index 1 lookup
			// below throw, which ends in the general error.
			String token = CryptoUtil.EARDecrypt("accounts.ear.secret.label", resId, false);
			String mode = token.split("_")[0];			
			// The mode is checked before any key lookup, so a mode that the user's current reauth
			// modes don't offer fails with INVALID_MODE.
			if(!validateUserReauthMode(user, mode)) {
				throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MODE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			AccountsProto.Account.User.UserSecretKey usk = (AccountsProto.Account.User.UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.TOKEN_ID, (token.split("_")[1]))).build());
			if (usk != null) {
				TOTPAuthFactor factor = new TOTPAuthFactor(resource, user, usk, request);
				// A key stored as the pfa TOTP type is verified as a primary factor; every other
				// key type is verified as MFA.
				com.zoho.accounts.internal.util.AccountsInternalConst.AuthType type =usk.getKeyType() == AccountsInternalConst.TotpType.pfa.getIntValue() ? AccountsInternalConst.AuthType.primary: AccountsInternalConst.AuthType.mfa  ;
				return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user, factor, type, request, uri)));
			}
		}catch(ICRESTException ice) {
			throw ice;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in validating TOTP",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when no secret key matches the token id; the failure is recorded through
		// SigninUtil with INVALID_INPUT.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, true, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request));
		return null;
	}
	
	/**
	 * Returns true only when the reauth modes built for this user and request contain a TOTP entry
	 * whose decrypted e_token has the same first part as mode and has the current TOTP session id
	 * as its third part. For example, "X_Y_S" passes for mode "X" when the session id is "S". A
	 * missing entry, data or e_token returns false.
	 */
	private static boolean validateUserReauthMode(User user, String mode) throws Exception {
		SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest(), null,AccountsConstants.UserOperation.REAUTH);
		JSONObject reauthModes = modes.initReauthModes(null);
		if(reauthModes != null) {
			JSONObject totpJson = reauthModes.optJSONObject(AccountsConstants.AuthModes.totp.name());
			if(totpJson != null) {
				// The shape of the data depends on this configuration flag: when it is on, data is
				// an array and only its first element is read; otherwise data is a single object.
				if(AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
				totpJson = totpJson.optJSONArray("data").getJSONObject(0);
				}
				else {
					totpJson = totpJson.optJSONObject("data");	
				}
				String e_token=totpJson.optString("e_token");
				if(IAMUtil.isValid(e_token)) {
					String token = CryptoUtil.EARDecrypt("accounts.ear.secret.label", e_token, false);
					String uniqueId = TOTPAuthFactor.getTOTPSessionID();
					if(mode.equals(token.split("_")[0]) && uniqueId.equals(token.split("_")[2])) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
