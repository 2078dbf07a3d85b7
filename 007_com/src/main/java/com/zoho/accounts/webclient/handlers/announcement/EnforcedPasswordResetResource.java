/*
 * Handles the password step of a sign-in that carries a temporary token, where the current
 * password must be checked or replaced. create and update both load the current user and the
 * SignInParams stored in the temp token, and a missing user or params gives INVALID_AUTH_TOKEN.
 * create runs only for the auth-domain validation status: it verifies the current password, tests
 * it against the first password policy, and returns either the policy with a mismatch code or a
 * compliance code after storing the policy hash. update verifies the current password and writes
 * the new one for the expired-OTP, expired-password or auth-domain statuses. Any other status ends
 * in INVALID_AUTH_TOKEN.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PasswordURI;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EnforcedPasswordResetResource extends ICRESTResourceHandler{
	
	private static final Logger LOGGER = Logger.getLogger(EnforcedPasswordResetResource.class.getName());

	
	/**
	 * Checks whether the user's existing password meets the auth domain policy, without changing
	 * it.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user=IAMUtil.getCurrentUser();
			JSONObject json=CSPersistenceAPIImpl.getTempTokenDetail();
			// SignInParams are built only when the temp token detail exists and has a "params"
			// entry; otherwise the token counts as invalid.
			SignInParams params = json!=null && json.has("params")?new SignInParams(json.optJSONObject("params")):null;
			if(user==null || params==null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
						   .setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
				           .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}else {
				StatusCode code = params.getPasswordExpiredorADPPVerificationStatus();
				// Any other status, including null, skips this block and reaches the
				// INVALID_AUTH_TOKEN throw after it.
				if(code!=null && StatusCode.PASSWORD_REQUIRED_FOR_AUTHDOMAIN_VALIDATION==code) {
					// The cast to Object selects String.valueOf(Object), so a null value becomes
					// the text "null" instead of throwing.
					String currentPassword=String.valueOf((Object) resourceObject.get("currpwd"));
					Password p = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
					// A missing password record is rejected the same way as a wrong current
					// password.
					if(p==null || !AuthUtil.verifyPasswordTypes(p, currentPassword)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD).setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
					    .setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
					    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.CURRENT.PASSWORD"));
					}else {
						// Only the first policy in the returned order is applied; if there is
						// none, the policy check is skipped and the password is reported as
						// compliant.
						ArrayList<PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZaid(), user.getZuid());
						if(IAMUtil.isValidCollection(pps)) {
							PasswordPolicy passwordPolicy=pps.get(0);
							Map<String, Object> data=new HashMap<String, Object>();
							data.put("user",user);
							// Tells the validator to skip the current-password-history and
							// minimum-age checks, so only the policy's rules judge the existing
							// password.
							data.put("skip_current_password_history",true);
							data.put("skip_minimum_password_age",true);
							PasswordValidator validator=new PasswordValidator(currentPassword, passwordPolicy, data);
							if(validator.isPasswordWeak()) {
								// A weak password gets PASSWORD_AUTHDOMAIN_MISMATCH plus the
								// policy for the client to show; no hash is stored and the
								// compliant code is not sent.
								restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH.getCode())
								  .setMessage(StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH.getMessage());
								JSONObject jsonResp=new JSONObject();
								jsonResp.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));
								return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jsonResp));
							}else {
								try {
									// Saves a hash of the applied policy as user property
									// "_iam_hpp"; a failure is only logged and does not stop the
									// compliant reply.
									Util.USERAPI.addUserProperty(IAMUtil.getLong(user.getZuid()), "_iam_hpp",PasswordValidator.generatePasswordPolicyHash(passwordPolicy));
								}catch(Exception e) {
									LOGGER.log( Level.SEVERE, "Exception while posting pasword policy hash", e);
								}
							}
						}
					}
					// Reached when the password passed the policy or when no policy exists.
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_COMPLAINT_WITH_AUTHDOMAIN.getCode())
												  .setMessage(StatusCode.PASSWORD_COMPLAINT_WITH_AUTHDOMAIN.getMessage());
					return new WriteResourceObject(restURI);
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
					   .setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
			           .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		}catch(ICRESTException e) {
			throw e;
		}catch(Exception e) {
			LOGGER.log( Level.WARNING, "Error while validating the password against password policy in announcement", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		       .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
		       .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
		       .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Replaces the user's password after verifying the current one, for temp-token sign-ins
	 * flagged as expired OTP, expired password or auth-domain validation.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		try {
			User user=IAMUtil.getCurrentUser();
			JSONObject json=CSPersistenceAPIImpl.getTempTokenDetail();
			SignInParams params = json!=null && json.has("params")?new SignInParams(json.optJSONObject("params")):null;
			if(user==null || params==null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
						   .setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
				           .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}else {
				StatusCode code = params.getPasswordExpiredorADPPVerificationStatus();
				// A null status falls through to the INVALID_AUTH_TOKEN throw, as does any status
				// outside the three accepted below.
				if(code!=null) {
					String currentPassword=String.valueOf((Object) resourceObject.get("currpwd"));
					String newPassword=String.valueOf((Object) resourceObject.get("newpwd"));
					if(StatusCode.OTP_EXPIRED==code || StatusCode.PASSWORD_EXPIRED==code || StatusCode.PASSWORD_REQUIRED_FOR_AUTHDOMAIN_VALIDATION==code) {
						Password p = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
						if(p==null || !AuthUtil.verifyPasswordTypes(p, currentPassword)) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD).setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
						    .setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
						    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.CURRENT.PASSWORD"));
						}else{
							PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
							// Asks the password write to skip the minimum-age check, so the reset
							// is not refused because of a recent change.
							passuri.addAttribute("skip_minimum_password_age", true);
							// The new password is stored with the one-time and expired flags
							// cleared, so the flags that led to this step are reset.
							Password password = Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(false).setIsPasswordExpired(false).build();
							RestProtoUtil.PUT(passuri, password);
							// Runs only after the password write succeeded; a user whose identity
							// provider differs from this constant is switched to it.
							if(user.getIDP()!=IdentityProvider.ZOHO.dbValue()) {
								Util.USERAPI.changeIdentityProvider(user.getZUID(), IdentityProvider.ZOHO.dbValue());
							}
							restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_RESET_SUCCESS.getCode())
							  .setMessage(StatusCode.PASSWORD_RESET_SUCCESS.getMessage());
							return new WriteResourceObject(restURI);
						}
					}
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
					   .setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
			           .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		}catch(ICRESTException e) {
			throw e;
		}catch(Exception e) {
			LOGGER.log( Level.WARNING, "Error while validating the password against password policy in announcement", e);
			// IAMExceptions, such as rule violations from the password write, are mapped to a
			// StatusCode. Every result except PASSWORD_POLICY_NOT_MATCHED is returned as
			// PASSWORD_REQUIREMENTS_NOT_MATCHED with the exception's localized message.
			if(e instanceof IAMException) {
				IAMException ie = (IAMException) e;
				IAMException.IAMErrorCode iamErrorCode =ie.getErrorCodeObj();
				StatusCode statusCode = PasswordValidator.getStatusCode(iamErrorCode);
				if(statusCode!=StatusCode.PASSWORD_POLICY_NOT_MATCHED) {
					throw new ICRESTException(ICRESTErrorCode.PASSWORD_REQUIREMENTS_NOT_MATCHED)
				        .setCustomErrorCode(statusCode.getCode())
				        .setCustomErrorMessage(ie.getLocalizedMessage());
				}
			}
			// Non-IAM exceptions and PASSWORD_POLICY_NOT_MATCHED end here as a general error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			       .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			       .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			       .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

}
