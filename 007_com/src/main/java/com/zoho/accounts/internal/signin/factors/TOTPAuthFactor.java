/*
 * Handles TOTP (authenticator app) sign-in: it finds a user's stored secret key for primary (pfa)
 * or secondary (totp) use, checks a submitted "code" against it, and manages enrolment and removal
 * of that key. Enrolment takes two calls: generateSecretKey creates or reuses a pending secret,
 * kept encrypted in a per-user temp token, and returns a QR image, the plain secret and a random
 * challenge. verifySecretKey then needs that same challenge plus a valid code; it replaces any
 * stored key of that type with a verified one and clears the pending entry. Every verify* override
 * delegates to verify(), which relies on the usk field that getAuthFactors fills in.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserSecretKeyURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class is used for Factor authentication with TOTP (OTP using authenticator)
 */
public class TOTPAuthFactor extends AuthFactor
{
	/**
	 * Key that verify() and toJson() work from; only the four-argument constructor sets it. While
	 * it is null, verify returns INVALID_INPUT and toJson returns null.
	 */
	private AccountsProto.Account.User.UserSecretKey usk = null;
	
	private static final Logger LOGGER = Logger.getLogger(TOTPAuthFactor.class.getName());
	
	public TOTPAuthFactor()
	{
		super();
	}
	
	public TOTPAuthFactor(ResourceObject resourceObject, User user,  AccountsProto.Account.User.UserSecretKey usk , HttpServletRequest request) 
	{
		super(resourceObject, user, request);
		this.usk = usk;
	}
	
	public TOTPAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) 
	{
		super(resourceObject, user, request);
	}
	

	/**
	 * Primary sign-in looks up the pfa key without a verified filter; other auth types require a
	 * verified totp key. The result is a one-element array whose instance carries only the key
	 * (resource, user and request are null), or null when no key is found. An unverified pfa key
	 * is still returned here, but verify() then rejects it with INVALID_INPUT.
	 */
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException
	{
		AccountsProto.Account.User.UserSecretKey userSecretKey = null;
		
		if(modesManager.getAuthType() == AuthType.primary)
		{
			userSecretKey = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(modesManager.getUser().getZaid(), modesManager.getUser().getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.pfa.getIntValue())).build());
		}
		else
		{
			userSecretKey = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(modesManager.getUser().getZaid(), modesManager.getUser().getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.totp.getIntValue()).and(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
		}
		
		if(userSecretKey != null)
		{
			return new TOTPAuthFactor[] {new TOTPAuthFactor(null, null, userSecretKey, null)};
		}
		
		return null;	
	}
	
	/**
	 * Uses the per-user temp token key, so this call and the matching verifyFor* call read and
	 * write the same pending entry.
	 */
	public JSONObject generateForPrimaryModeConfiguration() throws Exception
	{
		return generateSecretKey(AuthType.primary , TotpType.pfa , AuthFactorUtil.getRedisTempTokenKey(getUser()));
	}
	
	public JSONObject generateForSecondaryModeConfiguration() throws Exception
	{
		return generateSecretKey(AuthType.mfa , TotpType.totp , AuthFactorUtil.getRedisTempTokenKey(getUser()));
	}
	

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException
	{
		return verify();
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException
	{
		return verify();
	}
	
	@Override
	public StatusCode verifyRecoveryAuthentication(AuthType authType) throws IAMException
	{
		return verify();
	}
	
	

	/**
	 * The argument is the challenge that generateSecretKey returned under "encryptedSecretKey",
	 * not an encrypted secret.
	 */
	public StatusCode verifyForPrimaryModeConfiguration(String encryptedSecretKey) throws Exception
	{
		return verifySecretKey(AuthType.primary , encryptedSecretKey, TotpType.pfa , AuthFactorUtil.getRedisTempTokenKey(getUser()));
	}
	
	public StatusCode verifyForSecondaryModeConfiguration(String encryptedSecretKey) throws Exception
	{
		return verifySecretKey(AuthType.mfa , encryptedSecretKey, TotpType.totp , AuthFactorUtil.getRedisTempTokenKey(getUser()));
	}
	

	/**
	 * Returns null on success. It returns INVALID_TOTP when a verified key exists but the code is
	 * missing or wrong, and INVALID_INPUT when there is no verified key. String.valueOf lets a
	 * numeric "code" value pass as well as a string.
	 */
	public StatusCode verify() throws IAMException 
	{
		if (usk != null && usk.getIsVerified()) 
		{
			if(getResourceObject() != null && getResourceObject().get("code") != null)
			{
				String c = String.valueOf((Object) getResourceObject().get("code"));
				if(ProtoUtil.validateTOTPCode(usk, c))
				{
					return null;
				}
			}
			return StatusCode.INVALID_TOTP;
		}
		return StatusCode.INVALID_INPUT;
	}

	public boolean deletePrimaryMode() throws Exception
	{
		return deleteUserSecretKey(AuthType.primary, TotpType.pfa);
	}
	
	public boolean deleteSecondaryMode() throws Exception
	{
		return deleteUserSecretKey(AuthType.mfa, TotpType.totp);
	}
	

	@Override
	public MFAPreference getMFASigninMode() 
	{
		return MFAPreference.TOTP;
	}


	@Override
	public RecoveryAuditData getRecoveryMode() 
	{
		return RecoveryAuditData.TOTP;
	}


	@Override
	public StatusCode verifyReAuthentication() throws IAMException 
	{
		return verify();
	}


	@Override
	public SignInPrimaryModes getPrimarySigninMode() 
	{
		return SignInPrimaryModes.TOTP;
	}
	
	/**
	 * The e_token ties the key to the current session: key type K, token id T and session id S are
	 * encrypted as "K_T_S". It returns null when there is no key, no session id, or encryption
	 * throws; the exception is logged.
	 */
	@Override
	public JSONObject toJson() 
	{
		if(usk != null)
		{
			String uniqueID = getTOTPSessionID();
			if(IAMUtil.isValid(uniqueID)) {
				try 
				{
					return new JSONObject()
							.put("e_token",CryptoUtil.EAREncrypt("accounts.ear.secret.label", usk.getKeyType() + "_" + usk.getTokenId() + "_" + uniqueID, false))
							.put("is_pfa",usk.getKeyType() == TotpType.pfa.getIntValue());
				}
				catch (Exception e) 
				{
					LOGGER.log(Level.WARNING, "Exception while encrypting TOTP token id : ", e);
				}
			}
		}
		return null;
	}


	
	/**
	 * 
	 * @param authType -- primary / mfa
	 * @param totpType -- time para self strategy or normal totp(time based otp)
	 * @param memCacheKey
	 * @return
	 * @throws Exception
	 */
	public JSONObject generateSecretKey(AuthType authType, TotpType totpType, MemCacheKey memCacheKey ) throws Exception
	{
		User user = getUser();
		
		// Runs before any secret is created, so an unconfirmed or disallowed user gets an
		// exception and nothing is written to the temp token.
		validateUser(authType, user);
		
		JSONObject totpJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
		
		// The numeric TOTP type is used as the JSON field name, so pending pfa and totp enrolments
		// sit side by side in one temp token.
		String keyType = totpType.getIntValue()+"";
		
		String encryptedChallenge = null, encryptedSecretKey  = null;

		String secretKey = null;
		
		// A pending pair is reused only when no verified key of this type exists yet. Repeated
		// calls therefore show the same QR until it is verified. Otherwise a fresh secret and
		// challenge overwrite this type's entry.
		if(totpJson.has(keyType) && !CSPersistenceAPIImpl.hasVerifiedSecretKey(user, totpType))
		{
			JSONArray totpDataArray = totpJson.getJSONArray(keyType);
			// Array layout: index 0 holds the challenge and index 1 holds the encrypted secret;
			// verifySecretKey reads the same positions.
			encryptedChallenge = totpDataArray.optString(0);
			encryptedSecretKey = totpDataArray.optString(1);					
			secretKey = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", encryptedSecretKey, false);
		}
		else
		{
			secretKey = MailUtil.Generator.SecretKey.generate();
			// The challenge is a random code, base64url-encoded and unrelated to the secret. The
			// client must send it back to verifySecretKey to prove which pending entry it is
			// confirming.
			encryptedChallenge = CodecUtil.BASE64_URL_ENCODE(MailUtil.Generator.RandomCode.generate().getBytes());					
			encryptedSecretKey = CryptoUtil.EAREncrypt("recovery_secret", secretKey, false);
			
			AuthFactorUtil.updateRedisTempToken(memCacheKey, totpJson.put(keyType, new JSONArray().put(encryptedChallenge).put(encryptedSecretKey)));
		}
		
		// The plain secret is returned next to the QR image, so the user can enter it by hand.
		return new JSONObject()
				.put("qr_image"				,	CSPersistenceAPIImpl.generateTOTPQR(user, secretKey))
				.put("secretkey"			,	secretKey)
				.put("encryptedSecretKey"	,	encryptedChallenge);
	}


	/**
	 * VERIFY SECRET KEY
	 * @param 	authType - PRIMARY OR MFA
	 * @param 	encryptedChallenge
	 * @param 	totpType - TIME_PARA_SELF_STRATOGY OR NORMAL_TOTP
	 * @param 	memCacheKey
	 * @return 	return TOTP REGISTRATION SUCCESS OR ERROR
	 * @throws  Exception
	 */
	public StatusCode verifySecretKey(AuthType authType, String encryptedChallenge, TotpType totpType, MemCacheKey memCacheKey) throws Exception
	{
		User user = getUser();
		
		String vcode  = (String) getResourceObject().get("code");

		if(IAMUtil.isValid(vcode))
		{
			JSONObject totpJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
			
			String keyType = totpType.getIntValue()+"";

			// If the temp token is empty, or the challenge does not match index 0 of this type's
			// entry, the code falls through to INVALID_VERIFICATION_CODE and the pending entry
			// stays in place.
			if(!totpJson.isEmpty())
			{
				JSONArray totpDataArray = totpJson.optJSONArray(keyType);

				if(IAMUtil.isValid(totpDataArray) && encryptedChallenge.equals(totpDataArray.optString(0)))
				{
					// Algorithm, period and code size come from configuration. They are used both
					// to check this code and to build the stored key, so later verify() calls use
					// the same settings.
					String hMacAlgo 	= 	(String) 	AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();

					int timePeriod  	= 	AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();

					int codeSize    	= 	AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();

					String encryptedSecretKey = totpDataArray.optString(1);					

					String secretKey = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", encryptedSecretKey, false);
					
					if(ProtoUtil.validateTOTPCode(user.getZuid(), vcode, secretKey, hMacAlgo, timePeriod, codeSize))
					{		
						// The user is checked again after a correct code and before any store is
						// changed, so one who lost permission after generating is rejected here.
						validateUser(authType, user);

						String keyLabel = DataHandler.getInstance().getMFAIssuerName()+":"+user.getPrimaryEmail();
						
						// Any existing key of this type, verified or not, is deleted first. The
						// later POST then leaves exactly the newly verified key for this type.
						UserSecretKeyURI uskUri = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, totpType.getIntValue())).build();
						
						RestProtoUtil.DELETE(uskUri);
		
						uskUri = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, totpType.getIntValue())).build();
						
						// The key is stored in the encrypted form taken from the temp token, never
						// as the decrypted secret.
						UserSecretKey usk = UserSecretKey.newBuilder()
								.setKeyLabel(keyLabel)
								.setSecretKey(encryptedSecretKey)
								.setTimePeriod(timePeriod)
								.setHmacAlgorithm(hMacAlgo)
								.setCodeSize(codeSize)
								.setIsVerified(true)
								.setIsPrimary(true)
								.setKeyType(totpType.getIntValue())
								.build();
						
						RestProtoUtil.POST(uskUri, usk);
						
						// Applies only with a valid ticket and the totp type. If MFA is not
						// already enabled, it turns MFA on with TOTP as the preference. Enrolling
						// a pfa key never changes the MFA preference.
						boolean isAuthenticated = IAMUtil.isValid(IAMUtil.getCurrentTicket());
						
						if(isAuthenticated && TotpType.totp == totpType)
						{
							UserPreference uPref = user.getUserPreference();
							
							if(uPref == null || !uPref.isTFAEnabled())
							{
								WebClientUtil.changeMFAPreference(user, 1 , MFAPreference.TOTP.dbValue());
							}
						}

						// The pending entry is removed only after success, so failed codes can be
						// retried against the same QR.
						AuthFactorUtil.deleteKeyInRedisTempToken(memCacheKey, totpJson, keyType);

						return StatusCode.TOTP_REGISTRATION_SUCCESS;
					}
				}
			}
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	
	/**
	 * DELETE SECRET KEY
	 * @param 	authType
	 * @param 	keyType
	 * @return	return true if deleted else false
	 * @throws  Exception
	 */
	public boolean deleteUserSecretKey(AuthType authType, TotpType keyType) throws Exception
	{
		User user = getUser();

		// Only a verified key of this type counts. Without one the method returns false and
		// changes nothing.
		UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue()))).build());

		if(usk != null)
		{
			boolean isAuthenticated = IAMUtil.isValid(IAMUtil.getCurrentTicket());
			boolean disableMFA = false;
			
			// For primary mode with a ticket: if the highest-priority routing policy enforces TOTP
			// among primary modes and the user has no other allowed primary mode, removal is
			// refused with an exception.
			if(AuthType.primary == authType)
			{
				RoutingPolicy routingPolicy = isAuthenticated ? ConditionalAccessUtil.getHighPriorityRoutingPolicy(user) : null;
				List<SignInPrimaryModes> primaryModesList = routingPolicy != null ? routingPolicy.getEnforcedSigninPrimaryModes() : null;	
				
				if (primaryModesList != null && !primaryModesList.isEmpty() && primaryModesList.contains(SignInPrimaryModes.TOTP)) 
				{
					if(!AuthFactorUtil.isUserHasOtherPFAMode(user, getPrimarySigninMode(),primaryModesList))
					{
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode())
						.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE", MFAPreference.TOTP.getDisplayName()));
					}	
				}	
				
			}
			else if(AuthType.mfa == authType)
			{
				// disableMFA is true when TOTP is the user's last MFA mode. The check uses the
				// domain policy's mode list, or every enabled mode when there is no policy.
				// Removal is refused only for a signed-in user when MFA is mandated by
				// configuration or the policy lists TOTP.
				List<String> allowedModeList =  Util.getUserAuthDomainMFAPolicyModesList(user);
				
				disableMFA = !AuthFactorUtil.isUserHasOtherMFAMode(user, MFAPreference.TOTP, allowedModeList == null ? MFAPreference.getAllEnabledMFAModesStrList() : allowedModeList);

				if (isAuthenticated
						&& disableMFA
						&& ((boolean)AccountsConfiguration.getConfigurationTyped("mfa.mode.mandated", false)
								|| (allowedModeList != null && allowedModeList.contains(MFAPreference.TOTP.dbValueAsString()))))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DELETE", MFAPreference.TOTP.getDisplayName()));

				}
			}

			// This deletion filters by key type only, so an unverified key of the same type is
			// removed too.
			boolean isTOTPSecretKeyDeleted = RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue())).build());

			if(isTOTPSecretKeyDeleted)
			{
				// MFA is switched off only when the delete succeeded and TOTP was the user's last
				// MFA mode.
				if(disableMFA)
				{
					WebClientUtil.changeMFAPreference(user, 0 , -1);
				}

				return true;
			}

		}
		return false;
	}

	
	/**
	 * UTILITY METHOD
	 * * 1.Check user confirmed or not.
	 * * 2.Check whether PFA can be used or not (applies only if authtype is primary) 
	 * * 3.Check whether MFA can be used or not (applies only if authtype is mfa) 
	 * @param 	authType
	 * @param 	user
	 * @throws 	Exception
	 */
	public static void validateUser(AuthType authType, User user) throws Exception
	{
		// Confirmation is checked before the mode-specific rules, so an unconfirmed user always
		// gets USER_NOT_CONFIRMED whatever the auth type.
		if(!user.isConfirmed()) 
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.CONFIRM.ACCOUNT", MFAPreference.TOTP.getDisplayName()));
		}
		
		// Primary checks whether TOTP may be configured as a primary mode, and mfa checks whether
		// TOTP is allowed for MFA. Any other auth type passes after the confirmation check.
		if(AuthType.primary == authType)
		{
			if(!AuthFactorUtil.isUserAllowedToConfigurePFA(user, SignInPrimaryModes.TOTP))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_PFA.getCode())
				.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_PFA.getMessage()+" : "+MFAPreference.TOTP.name())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.ENABLE", MFAPreference.TOTP.getDisplayName()));
			}	
		}
		else if(AuthType.mfa == authType && !Util.isUserAllowedForMfa(user, MFAPreference.TOTP))
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+MFAPreference.TOTP.name())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.ORG.USER.CANNOT.ENABLE", MFAPreference.TOTP.getDisplayName()));
		}
	}
	
	/**
	 * TO GET THE SESSION UNIQUE ID OF THE CURRENT OAUTH TOKEN OR TICKET
	 */
	public static String getTOTPSessionID() 
	{
		// An OAuth token's session id takes precedence. Otherwise the ticket's session id is used,
		// and with neither it returns null, which makes toJson return null.
		if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN && IAMUtil.isValid(AccountsUtil.getCurrentOAuthToken()))
		{
			return AccountsUtil.getCurrentOAuthToken().getSessionUniqueID();
		}					
		if(IAMUtil.isValid(IAMUtil.getCurrentTicket()))
		{
			return ((Ticket)IAMUtil.getCurrentUser()).getSessionUniqueID();
		}
		return null;
	}
}
