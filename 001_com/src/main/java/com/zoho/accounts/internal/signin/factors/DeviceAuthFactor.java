/*
 * Implements a sign-in factor that proves identity through a registered mobile device, in one of
 * three modes held in pref: a push notification the user approves, a QR code the app scans, or a
 * TOTP code from the app. Each flow has a generate step and a later verify step that share pending
 * state. For sign-in that state lives in the temp auth token's details, for re-authentication in a
 * cache entry keyed by a SHA-512 hash of the current ticket, and for account recovery in a cached
 * hash map keyed by user and session. The generate step writes a pending status, the device digest
 * and an optional random number into that state, then sends the push or builds the QR data. The
 * verify step reads the status back and turns it into a StatusCode, where null means success. The
 * params field gathers extra values for the push payload, so generateRandNumber has to run before
 * any push is sent.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePushStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.PushUtil.PushType;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

public class DeviceAuthFactor extends AuthFactor
{
	private static final Logger LOGGER = Logger.getLogger(DeviceAuthFactor.class.getName());
	/**
	 * Label passed to the EAR encrypt and decrypt calls for tokens handed to clients, device
	 * tokens and stored TOTP secrets.
	 */
	private static final String ACCOUNTS_EAR_SECRET_LABEL = "accounts.ear.secret.label";
	/**
	 * Device this factor acts on; apart from the constructors, every method reads it, so it must
	 * be non-null before any generate, verify or toJson call.
	 */
	private UserDevice device = null;
	/**
	 * Delivery mode used by all generate and verify paths; a null pref makes the verify methods
	 * return INVALID_INPUT.
	 */
	private DevicePrefOption pref = null;
	/**
	 * Extra values forwarded with every push; built lazily by addSecretParams(key, value) or
	 * replaced wholesale by addSecretParams(JSONObject).
	 */
	private JSONObject params = null;

	/**
	 * Leaves device, pref and params null.
	 */
	public DeviceAuthFactor()
	{
	}
	
	/**
	 * With no explicit preference, the delegated constructor takes pref from the device's stored
	 * option.
	 */
	public DeviceAuthFactor(final UserDevice device, final User user, final HttpServletRequest request)
	{
			this(null, device, null, user, request);
	}

	public DeviceAuthFactor(final ResourceObject resourceObject, final UserDevice device, final DevicePrefOption devicePref,
			final User user, final HttpServletRequest request)
	{
		super(resourceObject, user, request);
		this.device = device;
		// An explicit devicePref overrides the option stored on the device; otherwise the stored
		// integer is mapped through DevicePrefOption.valueOf.
		this.pref = devicePref == null ? DevicePrefOption.valueOf(device.getPrefOption()) : devicePref;
	}

	/**
	 * Returns null when the device may be used and INVALID_DEVICE otherwise. Extension requests
	 * skip every check; for other types a blank or "1.0" app version fails, and primary sign-in
	 * also requires a passwordless user. Example: an mfa request from app version "2.3" passes,
	 * while a primary request from the same device fails if the user's default sign-in preference
	 * is not the device.
	 */
	StatusCode validateDevice(final AuthType authType) throws IAMException
	{
		if ((AuthType.extension != authType) && ((!IAMUtil.isValid(device.getAppVersion())) || ("1.0".equals(device.getAppVersion()))
				|| ((AuthType.primary == authType) && !isPasswordlessUser(getUser()))))
		{
			return StatusCode.INVALID_DEVICE;
		}

		return null;
	}
	
	
	/**
	 * Re-authentication version of generateForSignin; its state lives in the cache instead of a
	 * temp token, and the caller passes any earlier entry as reauthData. Returns null for an
	 * invalid device, an unmatched pref or a failed push.
	 */
	private JSONObject generateForReauth(final AuthType type, JSONObject reauthData) throws IAMException
	{
		StatusCode code = validateDevice(type);
		if (code != null)
		{
			return null;
		}
		// This hash of the current ticket is used as the anonymous-user key, the push reference
		// and the QR code; the cache key is built from the same hash.
		String mfaKeyString = CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket());
		try
		{
			// TOTP mode stores nothing: it only nudges the primary device and returns an empty
			// object so the client can ask for the code.
			if (DevicePrefOption.totp == pref)
			{
				SendPushToPrimaryDevice(type, PushType.REAUTH_PUSH);
				return new JSONObject();
			}
			JSONObject deviceJSON = null;
			String wmsId = null;
			JSONObject tempMfaDetails = new JSONObject();
			// Digest that identifies the requesting device; String.valueOf gives the text "null"
			// when the attribute is absent, so the comparisons below never meet a null reference.
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));

			// Reusing an earlier entry keeps its WmsId and its pending status across repeated
			// generate calls.
			if (reauthData != null && reauthData.has("temp_mfa_details"))
			{
				tempMfaDetails = reauthData.getJSONObject("temp_mfa_details");
				if (tempMfaDetails.has("device_auth"))
				{
					deviceJSON = tempMfaDetails.getJSONObject("device_auth");
					wmsId = tempMfaDetails.optString("WmsId");
				}
			}
			String allowedRandomNumber = null;
			boolean updateTempToken = false;
			if (DevicePrefOption.push == pref)
			{
				// A newly drawn random number forces a rewrite so the stored value matches the one
				// pushed; without one, a rewrite happens only when a different device digest asks.
				updateTempToken = (allowedRandomNumber = generateRandNumber(type)) != null;
				if (!updateTempToken && deviceJSON != null)
				{
					updateTempToken = !eDeviceToken.equals(deviceJSON.optString("device_token"));
				}
			}
			// The entry is rebuilt when none exists, when the earlier status is no longer pending
			// (for example an old approval or rejection), or when a rewrite was forced above.
			if (deviceJSON == null || (DevicePushStatus.PENDING.getStatus() != deviceJSON.optInt("reauth_status"))
					|| updateTempToken)
			{
				
				deviceJSON = new JSONObject();
				deviceJSON.put("reauth_status", DevicePushStatus.PENDING.getStatus());
				deviceJSON.put("device_token", eDeviceToken);
				deviceJSON.put("device_name", device.getDeviceName());
				// When no random number was drawn, rand_number holds the ACCEPTED status value
				// instead.
				deviceJSON.put("rand_number",
						(IAMUtil.isValid(allowedRandomNumber) ? allowedRandomNumber : DevicePushStatus.ACCEPTED
								.getStatus()));
				tempMfaDetails.put("device_auth", deviceJSON);

				// When reauthData already existed, tempMfaDetails is the same object nested inside
				// it, so the put above has already reached it; only a first call needs a new
				// wrapper.
				if (reauthData == null)
				{
					reauthData = new JSONObject().put("temp_mfa_details", tempMfaDetails);
				}
				if (wmsId == null)
				{
					// The anonymous user is created once per key and its id is stored as WmsId, so
					// later calls reuse it instead of creating another.
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(mfaKeyString);
					if (annonUser != null)
					{
						wmsId = annonUser.get(mfaKeyString).toString();
						reauthData.getJSONObject("temp_mfa_details").put("WmsId", wmsId);
					}

				}
				// The entry expires after the temp token validity, which is given in seconds and
				// multiplied by 1000 for milliseconds; for example 300 seconds becomes 300000 ms.
				// verifyForReauth reads the same key.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX,
						MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket())),
						reauthData.toString(), Util.getTempTokenValidity() * 1000);

			}
			if (DevicePrefOption.push == pref)
			{
				// The client receives rnd and WmsId only when the push call reports success;
				// otherwise null is returned.
				if (PushUtil.sendPushNotificationForReauth(getRequest(), mfaKeyString, device, pref, params,
						PushType.REAUTH_PUSH.name(), type))
				{
					JSONObject data = new JSONObject();
					data.put("rnd", allowedRandomNumber);
					data.put("WmsId", wmsId);
					return data;
				}
				return null;
			}
			else if (DevicePrefOption.scanqr == pref)
			{
				// The ticket hash serves as both the QR code id and the token that is encrypted
				// into the response.
				JSONObject data = getScanQRData(mfaKeyString, mfaKeyString, wmsId, PushType.REAUTH_PUSH);
				// Only non-mobile user agents also push to the primary device; a mobile browser
				// gets just the QR data.
				if (!Util.isMobileUserAgent(getRequest()))
				{
					SendPushToPrimaryDevice(type, PushType.REAUTH_PUSH);
				}
				return data;
			}
		}
		catch (Exception ex)
		{
			// Every failure is logged, and anything that is not an IAMException is wrapped as
			// Z101, so callers only ever see IAMException.
			LOGGER.log(Level.WARNING, "Exception while generating device push", ex);
			if (ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}

		// Reached only when pref is none of totp, push or scanqr.
		return null;

	}

	/**
	 * Shared by primary, mfa and extension sign-in; pending state goes into the temp auth token's
	 * details through CSPersistenceAPIImpl, and verifyForSignin reads it back.
	 */
	private JSONObject generateForSignin(final AuthType type, AuthToken authToken) throws IAMException
	{
		StatusCode code = validateDevice(type);
		if (code != null)
		{
			return null;
		}

		try
		{
			if (DevicePrefOption.totp == pref)
			{
				SendPushToPrimaryDevice(type, PushType.SIGNIN_PUSH);
				JSONObject data = new JSONObject();
				if (authToken != null)
				{
					// The encrypted token lets the client send it back with the TOTP code; it is
					// omitted when there is no token yet.
					data.put("token",
							com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, authToken.getToken(), true));
				}
				return data;
			}
			JSONObject deviceJSON = null;
			String wmsId = null;
			JSONObject authTokenDetails = new JSONObject();
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
			String details = null;
			// The assignment inside the condition captures the details string, which is parsed
			// only when every part of the chain is present.
			if ((authToken != null) && authToken.hasAuthTokenDetails()
					&& ((details = authToken.getAuthTokenDetails().getDetails()) != null))
			{
				authTokenDetails = new JSONObject(details);
				if (authTokenDetails.has("device_auth"))
				{
					deviceJSON = authTokenDetails.getJSONObject("device_auth");
					wmsId = authTokenDetails.optString("WmsId");
				}

				if (authTokenDetails.has("tpsecret"))
				{
					// Secrets saved with the token become params before generateRandNumber runs.
					// Because this call replaces params, reversing the order would drop the
					// rand_number that generateRandNumber adds.
					addSecretParams(authTokenDetails.optJSONObject("tpsecret"));
				}
			}
			String allowedRandomNumber = null;
			boolean updateTempToken = false;
			if (DevicePrefOption.push == pref)
			{
				updateTempToken = (allowedRandomNumber = generateRandNumber(type)) != null;
				if (!updateTempToken && deviceJSON != null)
				{
					updateTempToken = !eDeviceToken.equals(deviceJSON.optString("device_token"));
				}
			}
			// Same rebuild rule as the re-authentication flow, but it is keyed on signin_status.
			if (deviceJSON == null || (DevicePushStatus.PENDING.getStatus() != deviceJSON.optInt("signin_status"))
					|| updateTempToken)
			{
				deviceJSON = new JSONObject();
				deviceJSON.put("signin_status", DevicePushStatus.PENDING.getStatus());
				deviceJSON.put("device_token", eDeviceToken);
				deviceJSON.put("device_name", device.getDeviceName());
				// With org.json, a null allowedRandomNumber removes the key, so the stored JSON
				// has no rand_number when none was drawn.
				deviceJSON.put("rand_number", allowedRandomNumber);
				authTokenDetails.put("device_auth", deviceJSON);
				// A primary sign-in without a token creates a temp token holding these details and
				// loads it, so the steps below always have a token to work with.
				if ((authToken == null) && (type == AuthType.primary))
				{
					String token = CSPersistenceAPIImpl.generateTempToken(getRequest(), getUser(),
							authTokenDetails.toString(), true, Util.getTempTokenValidity(),
							TokenType.primary.name());
					authToken = CSPersistenceAPIImpl.getTokenForTempToken(token, device, TokenType.primary);
				}
				if (wmsId == null)
				{
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(authToken.getToken());
					if (annonUser != null)
					{
						wmsId = annonUser.get(authToken.getToken()).toString();
						authTokenDetails.put("WmsId", wmsId);
					}

				}

				SigninUtil.setUserRequestData(getRequest(), authTokenDetails);
				// Persists the details again, this time including any new WmsId, on the token that
				// verifyForSignin will later read.
				CSPersistenceAPIImpl.updateTempTokenDetails(getUser(), authToken.getToken(),
						authTokenDetails.toString());

			}
			if (DevicePrefOption.push == pref)
			{
				// The push refers to the token by its id, while the response carries the encrypted
				// token itself for the later verify call.
				PushUtil.sendPushNotificationForSignIn(getRequest(), String.valueOf(authToken.getTokenId()),
						getUser(), device, params, type, pref, PushType.SIGNIN_PUSH.name());
				JSONObject data = new JSONObject();
				data.put("WmsId", wmsId);
				data.put("rnd", allowedRandomNumber);
				data.put("token", com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, authToken.getToken(), true));
				return data;
			}
			else if (DevicePrefOption.scanqr == pref)
			{
				// The QR code encodes the token id, and the encrypted token is returned beside the
				// image.
				JSONObject data = getScanQRData(String.valueOf(authToken.getTokenId()), authToken.getToken(),
						wmsId, PushType.SIGNIN_PUSH);
				if (!Util.isMobileUserAgent(getRequest()))
				{
					SendPushToPrimaryDevice(type, PushType.SIGNIN_PUSH);
				}
				return data;
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while generating device push for signin", ex);
			if (ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}

		return null;
	}

	/**
	 * Builds the QR payload: a query-like string such as
	 * "code=42&url=...&zuid=...&type=SIGNIN_PUSH" is rendered as a base64 JPEG data URL. Any
	 * exception is logged and gives null, which callers return unchanged.
	 */
	private JSONObject getScanQRData(String token_id, String token, String wmsId, final PushType type)
	{
		JSONObject data = new JSONObject();
		try
		{
			String qrCode = "code=" + String.valueOf(token_id) + "&url=" + Util.getServerUrl(getRequest()) + "&zuid="
					+ getUser().getZuid() + "&type=" + type.name();
			String b64image = getQRBinaryImage(qrCode);
			data.put("WmsId", wmsId);
			data.put("img", b64image);
			data.put("token", com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, token, true));

			// Clients registered as SSO mobile apps get the data without temptokenid; every other
			// caller, including requests without IAM_CID, also receives it.
			String clientID = getRequest().getParameter("IAM_CID");
			if (IAMUtil.isValid(clientID))
			{
				OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(
						OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
				if (oauthClient != null
						&& (oauthClient.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()))
				{
					return data;
				}
			}
			data.put("temptokenid", token_id);
			return data;

		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while generating scan qr data", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private JSONObject generateForAccountRecovery(final AuthType type) throws IAMException
	{
		try
		{
			RecoveryType recType = (RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
			// Any recovery type other than password, including null, is treated as removing an IP
			// restriction.
			PushType pType = RecoveryType.password == recType ? PushType.PWD_RECOVERY_PUSH
					: PushType.REMOVE_IP_RESTRICTION_PUSH;
			String sessionID = (String) ThreadLocalObjects.getThreadLocal("sid");

			if (DevicePrefOption.totp == pref)
			{
				SendPushToPrimaryDevice(type, pType);
				JSONObject data = new JSONObject();
				if (sessionID != null)
				{
					data.put("token", com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, sessionID, true));
				}
				return data;
			}

			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String wmsId = null;
			if (arData.containsKey("WmsId"))
			{
				wmsId = (String) arData.get("WmsId");
			}
			if (RecoveryType.resetip == recType)
			{
				arData.put("rec_type", recType.toString());
			}
			String allowedRandomNumber = null;
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
			boolean updateCache = false;
			// Any old random number is removed from both the cache and the local map before a new
			// one may be drawn, so a stale number cannot match.
			if (arData.containsKey("rand_number"))
			{
				MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getAccountRecoveryKey(getUser().getZuid(),
								CodecUtil.sha512Hex(new String[] { sessionID })), "rand_number");
				arData.remove("rand_number");
			}
			// The && stops generateRandNumber from running unless the mode is push.
			if (DevicePrefOption.push == pref && (allowedRandomNumber = generateRandNumber(type)) != null)
			{
				arData.put("rand_number", allowedRandomNumber);
				updateCache = true;
			}
			// The device digest is a map key whose value is the push status as text. The map is
			// rewritten when this device has no entry, when its stored status is no longer
			// pending, or when a new random number was added.
			if (!arData.containsKey(eDeviceToken)
					|| (((arData.get(eDeviceToken) != null) && DevicePushStatus.PENDING.getStatus() != IAMUtil
							.getInt(arData.get(eDeviceToken))) || updateCache))
			{
				arData.put(eDeviceToken, String.valueOf(DevicePushStatus.PENDING.getStatus()));
				if (wmsId == null)
				{
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(sessionID);
					if (annonUser != null)
					{
						wmsId = annonUser.get(sessionID).toString();
						arData.put("WmsId", wmsId);
					}
				}
				// Writes the whole map back under the same key that the removal above used.
				Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getAccountRecoveryKey(getUser().getZuid(),
								CodecUtil.sha512Hex(new String[] { sessionID })), arData);

			}
			if (DevicePrefOption.push == pref)
			{
				PushUtil.sendPushNotificationForAccountRecovery(getRequest(), sessionID, getUser(), device, params, pref,
						pType);
				JSONObject data = new JSONObject();
				data.put("WmsId", wmsId);
				data.put("token", com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, sessionID, true));
				data.put("rnd", allowedRandomNumber);
				return data;
			}
			else if (DevicePrefOption.scanqr == pref)
			{
				JSONObject data = getScanQRData(sessionID, sessionID, wmsId, pType);
				if (!Util.isMobileUserAgent(getRequest()))
				{
					SendPushToPrimaryDevice(type, pType);
				}
				return data;
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while generating device push for account recovery", ex);
			if (ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}

		return null;
	}

	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException
	{
		try
		{
			AuthHeader authHeader;
			AuthToken authToken = null;
			if (IAMUtil.isValid(getRequest().getHeader("Z-Authorization")))
			{
				if ((authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(getRequest())) != null)
				{
					String token = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt(ACCOUNTS_EAR_SECRET_LABEL, authHeader.getAuthtoken(), true);
					authToken = CSPersistenceAPIImpl.getTokenForTempToken(token, device, TokenType.primary);
				}
			}
			return generateForSignin(AuthType.primary, authToken);
		}
		catch (Exception ex)
		{
			if (ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			// Non-IAM failures, such as a decryption error, are wrapped as Z101.
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public JSONObject generateForReauthPrimaryAuthentication() throws IAMException
	{
		// Loads the cached re-authentication entry under the ticket-hash key written by
		// generateForReauth; a null result leads generateForReauth to start a fresh entry.
		String reauthData = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,
				MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket())));
		return generateForReauth(AuthType.primary, Util.convertToJson(reauthData));
	}

	@Override
	public JSONObject generateForSecondaryAuthentication(final AuthToken authToken) throws IAMException
	{
		return generateForSignin(AuthType.mfa, authToken);
	}

	public JSONObject generateForExtensionAuthentication(final AuthToken authToken) throws IAMException
	{
		return generateForSignin(AuthType.extension, authToken);
	}

	@Override
	public JSONObject generateForRecoveryAuthentication(final AuthType authType) throws IAMException
	{
		// Recovery needs a valid app version other than "1.0" and a set mode. Primary recovery
		// requires the device to be in recovery mode, mfa recovery requires that it is not, and
		// other types have no mode rule. Returns null when these fail.
		if (IAMUtil.isValid(device.getAppVersion()) && (!"1.0".equals(device.getAppVersion()))
				&& IAMUtil.isValid(device.getMode())
				&& (AuthType.primary != authType || (DeviceAuthMode.recovery.getIntValue() == device.getMode()))
				&& (AuthType.mfa != authType || (DeviceAuthMode.recovery.getIntValue() != device.getMode())))
		{
			return generateForAccountRecovery(authType);
		}
		return null;
	}

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException
	{
		// The temp token comes from the "token" thread local instead of a parameter.
		return verifyForSignin(AuthType.primary, (AuthToken) ThreadLocalObjects.getThreadLocal("token"));
	}

	@Override
	public StatusCode verifySecondaryAuthentication(final AuthToken authToken) throws IAMException
	{
		return verifyForSignin(AuthType.mfa, authToken);
	}

	public StatusCode verifyExtensionAuthentication(final AuthToken authToken) throws IAMException
	{
		return verifyForSignin(AuthType.extension, authToken);
	}

	@Override
	public StatusCode verifyReauthPrimaryAuthentication() throws IAMException
	{
		String reauthData = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,
				MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket())));
		return verifyForReauth(AuthType.primary, Util.convertToJson(reauthData));
	}

	@Override
	public StatusCode verifyRecoveryAuthentication(final AuthType authType) throws IAMException
	{
		// Uses the same gate as generateForRecoveryAuthentication, but fails with INVALID_DEVICE
		// instead of null.
		if (IAMUtil.isValid(device.getAppVersion()) && !"1.0".equals(device.getAppVersion()) && IAMUtil.isValid(device.getMode())
				&& ((AuthType.primary != authType) || (DeviceAuthMode.recovery.getIntValue() == device.getMode()))
				&& ((AuthType.mfa != authType) || (DeviceAuthMode.recovery.getIntValue() != device.getMode())))
		{
			return verifyForAccountRecovery();
		}
		return StatusCode.INVALID_DEVICE;
	}

	@SuppressWarnings("unchecked")
	private StatusCode verifyForAccountRecovery() throws IAMException
	{
		if (pref != null)
		{
			try
			{
				switch (pref)
				{
				case push:
				case scanqr:
					HashMap<String, String> ardata = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
					String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
					if (IAMUtil.isValid(ardata) && ardata.containsKey(eDeviceToken))
					{
						int status = IAMUtil.getInt(ardata.get(eDeviceToken));
						// ACCEPTED gives null for success, REJECTED gives its status code, and
						// every other value, pending included, gives the pending code.
						return DevicePushStatus.ACCEPTED.getStatus() == status ? null
								: (DevicePushStatus.REJECTED.getStatus() == status ? DevicePushStatus.REJECTED
										.getStatusCode() : DevicePushStatus.PENDING.getStatusCode());
					}
					return verifyTOTP();
				case totp:
					return verifyTOTP();
				default:
					break;
				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception while verifying device push", ex);
				if (ex instanceof IAMException)
				{
					throw (IAMException) ex;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return StatusCode.INVALID_INPUT;
	}

	/**
	 * Reads the device_auth block that generateForSignin stored on the temp token; missing
	 * details, block or status all end in INVALID_INPUT.
	 */
	private StatusCode verifyForSignin(final AuthType type, final AuthToken authToken) throws IAMException
	{
		StatusCode code = validateDevice(type);
		if (code != null)
		{
			return code;
		}

		if (pref != null)
		{
			try
			{
				switch (pref)
				{
				case push:
				case scanqr:
					if ((authToken != null) && authToken.hasAuthTokenDetails()
							&& (authToken.getAuthTokenDetails().getDetails() != null))
					{
						JSONObject json = new JSONObject(authToken.getAuthTokenDetails().getDetails());
						String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));

						if (json.has("device_auth"))
						{
							JSONObject data = json.optJSONObject("device_auth");
							if (data.has("signin_status"))
							{
								int status = data.getInt("signin_status");
								if (DevicePushStatus.ACCEPTED.getStatus() == status)
								{
									// An approval recorded with push as its mode must come from
									// the same device digest stored at generate time; approvals
									// recorded in other modes skip this check.
									if ((DevicePrefOption.valueOf(data.optInt("mode_pref")) == DevicePrefOption.push)
											&& !eDeviceToken.equals(data.optString("device_token")))
									{
										return StatusCode.INVALID_INPUT;
									}

									if ((AuthType.primary == type) || (AuthType.extension == type))
									{
										// Primary and extension sign-in use up the temp token once
										// approved, so it cannot be reused; mfa keeps it.
										CSPersistenceAPIImpl.deleteTempToken(authToken.getToken());
										if (AuthType.extension == type)
										{
											// Extension callers receive the approving app's TOTP
											// code as the "totp" request attribute.
											getRequest().setAttribute("totp", data.optString("totp_code"));
										}
									}

									return null;
								}
								return (DevicePushStatus.REJECTED.getStatus() == status) ? DevicePushStatus.REJECTED
										.getStatusCode() : DevicePushStatus.PENDING.getStatusCode();

							}
						}

					}
					break;

				case totp:
					return verifyTOTP();
				default:
					break;
				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception while verifying device push", ex);
				if (ex instanceof IAMException)
				{
					throw (IAMException) ex;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}

		return StatusCode.INVALID_INPUT;
	}

	/**
	 * Checks the submitted "code" against this device's secret first, then against the user's
	 * other MFA devices, skipping any whose device token equals this one regardless of case. The
	 * first match wins; for example, a match on a second device B makes B the device whose refresh
	 * token must then be active. Any exception gives INVALID_VERIFICATION_CODE.
	 */
	private StatusCode verifyTOTP()
	{
		try
		{
			String c = String.valueOf(getResourceObject().get("code"));
			String secretKey = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt(ACCOUNTS_EAR_SECRET_LABEL, device.getSecretKey(), false);
			// Algorithm, period and code length come from configuration, so they must match what
			// the apps use to generate codes.
			String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
			int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
			int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();
			boolean isValidated = ProtoUtil.validateTOTPCode(device.getParent().getZuid(), c, secretKey, hMacAlgo,
					timePeriod, codeSize);
			UserDevice validatedUserDevice = null;
			if (!isValidated)
			{
				UserDevice[] userDevices = UserDeviceUtil.getMFAUserDevice(getUser());
				for (UserDevice userDevice : userDevices)
				{
					if (!userDevice.getDeviceToken().equalsIgnoreCase(device.getDeviceToken()))
					{
						secretKey = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt(ACCOUNTS_EAR_SECRET_LABEL, userDevice.getSecretKey(), false);
						if (ProtoUtil.validateTOTPCode(userDevice.getParent().getZuid(), c, secretKey, hMacAlgo,
								timePeriod, codeSize))
						{
							isValidated = true;
							validatedUserDevice = userDevice;
							break;
						}
					}
				}
			}
			else
			{
				validatedUserDevice = device;
			}

			if (!isValidated)
			{
				return StatusCode.INVALID_VERIFICATION_CODE;
			}

			// A correct code still fails with DEVICE_REFRESHTOKEN_INACTIVE when the matched
			// device's token is no longer active.
			if(OAuth2Util.isActiveToken(validatedUserDevice)) {
				return null;
			}
			return StatusCode.DEVICE_REFRESHTOKEN_INACTIVE;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying device totp", e);
			return StatusCode.INVALID_VERIFICATION_CODE;
		}
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		String eDeviceToken = null;
		try
		{
			eDeviceToken = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt(ACCOUNTS_EAR_SECRET_LABEL, device.getDeviceToken(), true);
			jsonObject.put("device_id", eDeviceToken);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while enncrypting device token : ", ex);
		}

		jsonObject.put("device_name", device.getDeviceName());
		jsonObject.put("device_type", device.getDeviceType());
		jsonObject.put("app_version", device.getAppVersion());
		jsonObject.put("is_primary", device.getIsPrimary());
		// This local shadows the field, so prefer_option reflects the device's stored option, not
		// a preference passed to the constructor.
		DevicePrefOption pref = DevicePrefOption.valueOf(device.getPrefOption());
		jsonObject.put("prefer_option", pref.name());
		
		// The account recovery flow always advertises push, whatever the device stores.
		if ("account_recovery".equals(ThreadLocalObjects.getThreadLocal("type"))) 
		{
			jsonObject.put("prefer_option", DevicePrefOption.push.name());
		}
		// pref_option is a different field from prefer_option: it carries the database value of
		// the MFA mode from getMFASigninMode.
		jsonObject.put("pref_option", getMFASigninMode().dbValue());
		jsonObject.put("bio_type", BioType.getBioType(device.getBioType()));
		return jsonObject;
	}

	/**
	 * Org users are blocked when their auth domain's MFA policy disables passwordless; users
	 * without a policy and non-org users go straight to the preference check. Returns true only
	 * when the default sign-in preference is the device.
	 */
	public static boolean isPasswordlessUser(final User user) throws IAMException
	{
		AccountsProto.Account.AuthDomain.MFAPolicy policy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;

		if ((policy == null) || policy.getIsPasswordLessEnabled())
		{
			AccountsProto.Account.User.SigninPreference signinPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil.GET(
					Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()));
			if (signinPref != null
					&& signinPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue())
			{
				return true;
			}
		}
		return false;

	}

	@Override
	public SignInPrimaryModes getPrimarySigninMode()
	{
		return SignInPrimaryModes.DEVICE;
	}

	@Override
	public MFAPreference getMFASigninMode()
	{

		// Devices with a biometric type report the biometric MFA mode; all others report the app
		// mode.
		return BioType.isBio(device.getBioType()) ? MFAPreference.MYZOHO_BIOMETRIC : MFAPreference.MYZOHO_APP;

	}

	@Override
	public RecoveryAuditData getRecoveryMode()
	{

		return RecoveryAuditData.DEVICE;
	}

	/**
	 * Pushes to the user's primary device, looking it up by the IS_PRIMARY criteria when this
	 * device is not primary. System-generated device tokens get no push, and the reference id is
	 * null. Errors are logged and swallowed, so a failed push never fails the generate call.
	 */
	private void SendPushToPrimaryDevice(final AuthType type, final PushType pushType)
	{
		try
		{
			UserDevice primaryDevice = device;
			if (!primaryDevice.getIsPrimary())
			{
				primaryDevice = (UserDevice) RestProtoUtil
						.GET(Accounts.getUserDeviceURI(getUser().getZaid(), getUser().getZuid()).getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build());
			}
			if (!UserDeviceUtil.isSystemGeneratedDeviceToken(primaryDevice.getDeviceToken()))
			{
				if (pushType == PushType.SIGNIN_PUSH)
				{
					PushUtil.sendPushNotificationForSignIn(getRequest(), null, getUser(), primaryDevice, params, type,
							pref, PushType.SIGNIN_PUSH.name());
				}
				else if (PushType.REAUTH_PUSH == pushType)
				{
					PushUtil.sendPushNotificationForReauth(getRequest(), null, primaryDevice, pref, params,
							PushType.REAUTH_PUSH.name(), type);
				}
				else if (PushType.PWD_RECOVERY_PUSH == pushType || PushType.REMOVE_IP_RESTRICTION_PUSH == pushType)
				{
					PushUtil.sendPushNotificationForAccountRecovery(getRequest(), null, getUser(), primaryDevice,
							params, pref, pushType);

				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Error Occured on sending push notification", e);
		}

	}

	public static String getQRBinaryImage(final String qrCode) throws Exception
	{

		BufferedImage bufferedImage = CSPersistenceAPIImpl.getQrForCode(qrCode);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG bytes are base64-encoded into a data URL that can be placed straight into an image
		// tag; exceptions propagate to the caller.
		ImageIO.write(bufferedImage, "jpg", baos);
		baos.flush();
		byte[] imageInByteArray = baos.toByteArray();
		baos.close();
		return "data:image/jpg;base64," + DatatypeConverter.printBase64Binary(imageInByteArray);
	}

	/**
	 * Primary sign-in always qualifies and mfa only when enable.rand.number.verify.for.mfa is set;
	 * other types get null. The app version must be at least the version configured for its device
	 * type, and with no such setting the result is null. Example: if the draws give 45, 12 and
	 * then 87, params gets "12, 45, 87" and "87" is returned.
	 */
	private String generateRandNumber(final AuthType type)
	{
		if ((type == AuthType.primary)
				|| ((type == AuthType.mfa)
						&& ((boolean) AccountsConfiguration.getConfigurationTyped(
								"enable.rand.number.verify.for.mfa", false))))
		{
			String allowedVersion = (String) AccountsConfiguration.getConfigurationTyped((AccountsInternalConst.MobileDevicesType
					.getDeviceType(device.getDeviceType())).name() + ".rnd.supported.ver", null);
			if ((allowedVersion != null)
					&& (Version.parse(device.getAppVersion()).compareTo(Version.parse(allowedVersion)) >= 0))
			{
				// three distinct two-digit choices go to the app; the last one drawn is returned
				Random random = new SecureRandom();
				Set<Integer> orderSet = new TreeSet();
				int rnd = 0;
				while (orderSet.size() < 3)
				{
					// nextInt(89) yields 0 to 88, so every choice falls between 10 and 98.
					rnd = random.nextInt(89) + 10;
					orderSet.add(rnd);
				}
				// TreeSet prints its elements sorted, for example "[12, 45, 87]", and the regex
				// strips the brackets, so the order shown does not reveal which number was drawn
				// last.
				addSecretParams("rand_number", orderSet.toString().replaceAll("[\\[\\]]", ""));
				// The loop exits only right after a new value is added, so rnd is always one of
				// the three choices sent.
				return String.valueOf(rnd);
			}
		}

		return null;

	}

	public UserDevice getUserDevice()
	{
		return this.device;
	}

	public DevicePrefOption getDevicePref()
	{
		return this.pref;
	}

	/**
	 * Creates params on first use; a repeated key overwrites its earlier value.
	 */
	public void addSecretParams(String key, String value)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		params.put(key, value);
	}

	public void addSecretParams(JSONObject secretParams)
	{
		// Replaces the reference, so later key additions change the passed object itself.
		params = secretParams;
	}

	/**
	 * Re-authentication counterpart of verifyForSignin, working on the cached entry. Approval
	 * deletes the entry for primary and extension, rejection always deletes it so the next
	 * generate starts fresh, and a pending status leaves it in place.
	 */
	private StatusCode verifyForReauth(final AuthType type, final JSONObject reauthData) throws IAMException
	{
		StatusCode code = validateDevice(type);
		if (code != null)
		{
			return code;
		}

		if (pref != null)
		{
			try
			{
				switch (pref)
				{
				case push:
				case scanqr:
					if (reauthData != null && reauthData.has("temp_mfa_details"))
					{
						JSONObject json = reauthData.getJSONObject("temp_mfa_details");
						String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));

						if (json.has("device_auth"))
						{
							JSONObject data = json.getJSONObject("device_auth");
							if (data.has("reauth_status"))
							{
								int status = data.getInt("reauth_status");
								if (DevicePushStatus.ACCEPTED.getStatus() == status)
								{
									if ((DevicePrefOption.valueOf(data.optInt("mode_pref")) == DevicePrefOption.push)
											&& !eDeviceToken.equals(data.optString("device_token")))
									{
										return StatusCode.INVALID_INPUT;
									}

									if ((AuthType.primary == type) || (AuthType.extension == type))
									{
										Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX,
												MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket())));
										if (AuthType.extension == type)
										{
											getRequest().setAttribute("totp", data.optString("totp_code"));
										}
									}

									return null;
								}
								else if (DevicePushStatus.REJECTED.getStatus() == status)
								{
									Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX,
											MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket())));
									// Logs the zuid of the current user, not that of the device
									// owner read elsewhere.
									LOGGER.log(Level.WARNING, "Device push rejected while reauth::logging out the user {0}", IAMUtil.getCurrentUser().getZuid());

									return DevicePushStatus.REJECTED.getStatusCode();
								}
								return DevicePushStatus.PENDING.getStatusCode();


							}
						}

					}
					break;

				case totp:
					return verifyTOTP();
				default:
					break;
				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception while verifying device push", ex);
				if (ex instanceof IAMException)
				{
					throw (IAMException) ex;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}

		return StatusCode.INVALID_INPUT;
	}
}
