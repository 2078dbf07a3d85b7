/*
 * Handles the current user's passkeys over REST in a two-step registration. create issues a
 * WebAuthn challenge and caches it under a per-user key with an expiry, and update reads that
 * cached challenge back to check and store the authenticator's response, so create must come
 * first. delete removes one stored passkey. validate gates create and update.
 * validatePasskeyToBeDeleted checks that the passkey exists and, under the routing-policy flow,
 * stops a user from removing their last enforced passkey. Failures are turned into ICRESTException
 * with a status code, a message and a localized_message.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import static com.adventnet.iam.internal.Util.cacheInternalAPI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.internal.util.WebAuthnUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorKeyType;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MFAPasskeyResource extends ICRESTResourceHandler{
	
	private static final Logger LOGGER = Logger.getLogger(MFAPasskeyResource.class.getName());
	
	/**
	 * Runs validate, then builds passkey creation options for the user and returns them as the
	 * resource. The options' "challenge" field is also cached so that a later update can check the
	 * browser's response against it.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try{
			User user=IAMUtil.getCurrentUser();
			validate(user);	

			MemCacheKey memCacheKey = MemCacheConstants.getCurrentUserPassKeyChallengeKey();

			// Without a per-user cache key the challenge could not be found again during update,
			// so the request fails here before any options are generated.
			if(memCacheKey==null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			DataHandler dataHandler = DataHandler.getInstance();
			// The relying party domain comes from the request's cookie domain and its name from
			// DataHandler, and the server URL is passed as well. The returned JSON must hold a
			// "challenge" string, or getString throws and the generic catch reports a general
			// error.
			JSONObject jo = WebAuthnUtil.generate(user, AuthenticatorKeyType.passkey, dataHandler.getCookieDomain(IAMUtil.getCurrentRequest()), dataHandler.getWebAuthnRelyingPartyName(), Util.getServerURL(IAMUtil.getCurrentRequest(),true));
			// The upsert replaces any challenge left by an earlier create, so only the newest
			// options can be registered. The temp-token validity is multiplied by 1000 because the
			// expiry is given in milliseconds; for example, 300 becomes 300000.
			cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(),memCacheKey,jo.getString("challenge"),com.adventnet.iam.internal.Util.getTempTokenValidity()*1000);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jo));
		} catch (ICRESTException ie) { 
			throw ie;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "@@@@Exception occured while generating challenge for passkey ",ex);
			// A ResourceException keeps its own error code and description in the response, while
			// any other exception gets the general status code.
			if(ex instanceof ResourceException){
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException)ex).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException)ex).getErrorCodeObj().getDescription())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} 
	}

	/**
	 * Completes registration: checks the user, reads the cached challenge, and passes the client's
	 * response to WebAuthnUtil.register under a display name. A non-null result is returned as the
	 * new passkey, with a success message.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {

		MemCacheKey memCacheKey = null;
		JSONObject passkey_details=null;
		String authenticatorName = (String) resourceObject.get("key_name");
		// If no usable key_name is sent, the path identifier becomes the name; for example, an
		// empty key_name with identifier "laptop" registers the key as "laptop".
		if(!IAMUtil.isValid(authenticatorName)){
			authenticatorName = identifier;
		}
		try
		{
			User user=IAMUtil.getCurrentUser();
			validate(user);
			String challenge;
			memCacheKey = MemCacheConstants.getCurrentUserPassKeyChallengeKey();
			if(memCacheKey!=null) {
				challenge = cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),memCacheKey);
				passkey_details = WebAuthnUtil.register(user, resourceObject, authenticatorName, challenge, AuthenticatorKeyType.passkey, DataHandler.getInstance().getCookieDomain(IAMUtil.getCurrentRequest()), Util.getServerURL(IAMUtil.getCurrentRequest(),true));	
				// A null result, like a missing cache key, falls through to the general error
				// thrown below.
				if(passkey_details!=null) {
					restURI.getRESTRepresentation().addCustomProperty("code",StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getCode()).setMessage(StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.CONFIGURATION",authenticatorName));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(passkey_details));	
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));		
		}catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering passkey ",e);
			ErrorCode errorCode = e.getErrorCodeObj();

			// A duplicate name is reported before the cached challenge is deleted, so the client
			// can retry with another name until the challenge expires.
			if(errorCode == IAMErrorCode.WEBAUTH004) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getMessage())			
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.ALREADY.NAME.EXISTS",authenticatorName));
			}	
			// For every other IAMException the challenge is removed, so the failed response cannot
			// be replayed and the client must call create again.
			cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),memCacheKey);
				// These codes all map to one response-validation failure with the general
				// localized text.
				if (errorCode == IAMErrorCode.WEBAUTH001 || errorCode == IAMErrorCode.WEBAUTH002 || errorCode == IAMErrorCode.WEBAUTH003 || errorCode == IAMErrorCode.WEBAUTH006 || errorCode == IAMErrorCode.WEBAUTH007) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
					.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));		
				}
				// Z102 is reported as this passkey already being registered.
				if (errorCode == IAMErrorCode.Z102) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.ERROR.DUPLICATE.PASSKEY"));
				}
				else if(errorCode == IAMErrorCode.WEBAUTH008) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
				else if(errorCode == IAMErrorCode.WEBAUTH010) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_INVALID_PASSKEY.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_INVALID_PASSKEY.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.INVALID.PASSKEY.CONFIGURE"));			
				}
				// Any code not matched above becomes a general error.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
		}
		catch(Exception ex) {
			// Non-IAM failures also discard the cached challenge before being mapped the same way
			// as in create.
			cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),memCacheKey);
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering passkey ",ex);
			if(ex instanceof ResourceException){
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException)ex).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException)ex).getErrorCodeObj().getDescription())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
		}
	}

	/**
	 * The identifier may be EAR-encrypted. If decryption throws, the raw value is used as the
	 * passkey id.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String e_passkey_id) throws ICRESTException {
		String passkey_id = null;
		try{
			passkey_id = CryptoUtil.EARDecrypt("accounts.ear.secret.label", e_passkey_id , true);	
		}
		catch(Exception ex){
			// Identifier was not encrypted; use it as it is
			passkey_id = e_passkey_id;
		}
		try {
			User user=IAMUtil.getCurrentUser();
			
			// These two checks match the first two in validate, but the PFA policy check is not
			// run, so a user whose policy no longer allows passkeys can still remove one.
			if(!Util.isPassKeyFeatureEnabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage())					
				.addCustomData("localized_message", StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());			
			}
			
			if(!user.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode())
				.setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage())					
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));			
			}

			// The lookup is scoped to the current user's zaid and zuid, so an id that belongs to
			// another user returns null and is reported as not existing.
			YubikeyRegistrationData passkey = (YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id));
			if(passkey==null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage())					
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
			}
			
			// keyHandle is null, so the helper looks the passkey up by id again and then applies
			// the routing-policy rule on removing the last passkey.
			validatePasskeyToBeDeleted(user, null, passkey_id);
		
			// If DELETE returns false, the passkey is reported as not existing, the same as a
			// failed lookup.
			if(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id).DELETE()) {
				uri.getRESTRepresentation().addCustomProperty("code",StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getCode()).setMessage(StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.DELETE",passkey_id));
				return true;				
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode())
			.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage())					
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
		} catch (ICRESTException ie) {
			throw ie;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while deleting passkey ",ex);
			if(ex instanceof ResourceException){
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException)ex).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException)ex).getErrorCodeObj().getDescription())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
		}
	}
	
	/**
	 * Three gates are checked in order: the feature flag, account confirmation, then the PFA
	 * policy. The first one that fails decides the error.
	 */
	public static void validate(User user) throws ICRESTException, IAMException {
		if(!Util.isPassKeyFeatureEnabled()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
			.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode())
			.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage())					
			.addCustomData("localized_message", StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());
		}
		if(!user.isConfirmed()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
			.setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode())
			.setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage())					
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));
		}
		// The localized text differs for organization users and other users; the status code is
		// the same.
		if(!isUserAllowedForPFA(user)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
			.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getCode())
			.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getMessage())					
			.addCustomData("localized_message", I18NUtil.getMessage(user.isOrgUser() ? "IAM.WEBAUTHN.ERROR.ORG.USER.NOT.ALLOWED" : "IAM.WEBAUTHN.ERROR.USER.NOT.ALLOWED"));
		}
		
	}

	/**
	 * Returns false when the routing-policy flow is off and ZOHO sign-in is not an allowed auth
	 * type. An org user is allowed if the conditional-policy MFA list holds the passkey value.
	 * Otherwise, with routing on, the result depends on whether PASSKEY is among the enforced
	 * primary modes. Example: an org user with routing on, a list without passkey and enforced
	 * modes [PASSWORD] gets false. Users who are not org users, and org users with no enforced
	 * modes, get true.
	 */
	private static boolean isUserAllowedForPFA(User user) throws IAMException {
		boolean isRoutingPolicyFlowEnabled = AuthFactorUtil.isRoutingPolicyFlowEnabled();
		if(!isRoutingPolicyFlowEnabled && !com.adventnet.iam.internal.Util.isAllowedAuthType(user, SignInType.ZOHO, true)) {
			return false;
		}
		if(user.isOrgUser()) {
			List<String> allowedList = Util.getConditionalPolicyMFAModeList(user);
			// The list holds strings, so the passkey preference's database value is concatenated
			// to a string before the lookup.
			if(allowedList !=null && allowedList.contains(""+MFAPreference.PASSKEY.dbValue())){
				return true;
			}
			// Enforced primary modes are only read when the routing-policy flow is on. Otherwise
			// the value is null and the method falls through to true.
			List<SignInPrimaryModes> primaryModes = isRoutingPolicyFlowEnabled?AuthFactorUtil.getEnforcedSigninPrimaryModes(user):null;
			if(primaryModes!=null){
				return primaryModes.contains(SignInPrimaryModes.PASSKEY);
			}
		}
		return true;
	}
	
	/**
	 * Finds the passkey by key handle when one is given, or else by passkey id, and fails if it is
	 * not found. Under the routing-policy flow it also blocks removing the user's only passkey
	 * when passkey is an enforced primary mode and no other enforced mode is set up.
	 */
	public static void validatePasskeyToBeDeleted(User user, String keyHandle, String passkey_id) throws IAMException, ICRESTException {
		
		YubikeyRegistrationData passkey = null;
		
		// A valid keyHandle takes priority, and passkey_id is then ignored.
		if(IAMUtil.isValid(keyHandle)) {
			passkey = (YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE,keyHandle)).build());
		}
		else{
			passkey = (YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id));
		}
		
		if(passkey==null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode())
			.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage())					
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));			
		}
		
		// Without the routing-policy flow there is no rule on the last passkey, and finding the
		// passkey is enough.
		if(AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
			boolean isUserAllowedToDeleteThisPFAMode = true;
			List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
			// Only when PASSKEY is enforced are the user's passkeys counted. More than one allows
			// the removal. With one left, removal is allowed only if another enforced primary mode
			// is available. Example: a count of 2 is allowed, while a count of 1 with no other
			// mode throws USER_NOT_ALLOWED_TO_DISABLE_PFA.
			if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(SignInPrimaryModes.PASSKEY)) {
				// The count filters on the passkey key type, so other authenticator kinds stored
				// in the same registration data are not counted.
				int passKeysCount = (int) RestProtoUtil.COUNT(Accounts.getYubikeyRegistrationDataURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE,AuthenticatorKeyType.passkey.getIntValue())).build());
				isUserAllowedToDeleteThisPFAMode = passKeysCount>1?true:AuthFactorUtil.isUserHasOtherPFAMode(user, SignInPrimaryModes.PASSKEY, primaryModes);	
			}
			
			if(!isUserAllowedToDeleteThisPFAMode) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode())
				.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage())					
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE",AccountsConstants.MFAPreference.PASSKEY.getDisplayName()));
			}
		}
	}
}
