/*
 * Supplies the device (mobile app) sign-in factor for primary sign-in, MFA, extension,
 * re-authentication and account recovery. Each flow runs in two steps: a generate method records a
 * PENDING push status and then sends a push, builds a QR payload, or prompts for a TOTP code; a
 * later verify method reads back the status that the device flow stored, or checks the submitted
 * TOTP code. Sign-in state lives in the temp-token detail JSON in thread local, re-auth state
 * lives in the USER_AUX cache keyed by a hash of the API ticket, and recovery state is the
 * thread-local ar_data map. The static helpers handle device deletion, TOTP matching across
 * devices, QR images and thread-local token lookup.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePushStatus;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.PushUtil.PushType;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.webclient.authorization.SecondaryFactorAuthorization;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the Device Mode of Authentication
 */
public class DeviceAuthFactor extends AuthFactor{
	
	private static final Logger LOGGER = Logger.getLogger(DeviceAuthFactor.class.getName());
	
	/**
	 * The device this factor acts for. The list constructor sets it to the primary device of the
	 * list, or else the first one.
	 */
	private UserDevice device = null;
	/**
	 * Set only by the list constructor. When it is set, generateForReAuthentication pushes to
	 * every device in it rather than to the single device.
	 */
	private List<UserDevice> devices = null;
	/**
	 * Selects the branch in every generate and verify method: totp, push or scanqr. It can be null
	 * only through the list constructor, and the verify methods then return INVALID_INPUT.
	 */
	private DevicePrefOption pref = null;
	/**
	 * Extra secret values passed to every push call. Either tpsecret from the temp token replaces
	 * it wholesale, or addSecretParams fills it one key at a time (for example rand_number).
	 */
	private JSONObject params = null;

	public DeviceAuthFactor() {
	}
	
	/**
	 * Used by getAuthFactors, so the preference always comes from the device's own stored
	 * prefOption.
	 */
	public DeviceAuthFactor(UserDevice usDevice, User user, HttpServletRequest request) {
		this(null, usDevice, null, user, request);
	}
	
	public DeviceAuthFactor(ResourceObject persistanceObject, UserDevice userDevice, DevicePrefOption devicePref, User user, HttpServletRequest request) {
		super(persistanceObject,user, request);
		this.device = userDevice;
		// When no preference is given, userDevice must be non-null because its stored prefOption
		// is read.
		this.pref = devicePref == null ? DevicePrefOption.valueOf(userDevice.getPrefOption()) : devicePref;
	}

	/**
	 * Reauthentication through any of the given devices: the push goes to each of them, a TOTP
	 * code may come from any device of the user. The primary device, else the first, names them.
	 */
	public DeviceAuthFactor(ResourceObject persistanceObject, List<UserDevice> userDevices, DevicePrefOption devicePref, User user, HttpServletRequest request) {
		super(persistanceObject, user, request);
		this.devices = userDevices;
		// This constructor does not fall back to the device's stored preference, so a null
		// devicePref stays null.
		this.pref = devicePref;
		if(userDevices != null && !userDevices.isEmpty()) {
			this.device = userDevices.get(0);
			for(UserDevice userDevice : userDevices) {
				if(userDevice.getIsPrimary()) {
					this.device = userDevice;
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the device auth factors of the user, with the primary device first,
	 * when device is a valid primary mode or the current auth type is mfa
	 * 
	 * @param modesManager auth modes manager for processing
	 */
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {
	    // Builds factors in two cases: a primary sign-in where the device is the default
	    // preference and is a valid primary mode, or any MFA sign-in. Every other case, and any
	    // ResourceException, returns null.
	    try {
			// Device counts as a valid primary mode when the manager has allowed modes, or when
			// TFA is enabled and the allowed list is either absent or contains the app or
			// biometric MFA preference.
			boolean isValidPrimaryMode = modesManager.hasAllowedModes() || ((modesManager.getUser().getUserPreference() != null && modesManager.getUser().getUserPreference().isTFAEnabled()) // Checking UserPreference object is not null
					&& (modesManager.getAllowedList() == null // Checking allowed list is null or not
					|| modesManager.getAllowedList().contains(AccountsConstants.MFAPreference.MYZOHO_APP.dbValueAsString())
					|| modesManager.getAllowedList().contains(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValueAsString()))); // Checking the allowed mode is One Auth or not

			if((modesManager.getAuthType() == AuthType.primary
					&& AccountsInternalConst.SigninPreference.device.getIntValue() == modesManager.getDefaultPreference() && isValidPrimaryMode) || modesManager.getAuthType() == AuthType.mfa) {
				
				// When the user has no MFA devices the result is null rather than an empty array,
				// so callers must treat null as "no device factors".
				UserDevice[] devices = UserDeviceUtil.getMFAUserDevice(modesManager.getUser());
				if(devices == null) {
					return null;
				}
				int i = 0;
				DeviceAuthFactor deviceObj[] = new DeviceAuthFactor[devices.length];
				for(UserDevice device : devices) {
					if(device.getIsPrimary()) {
						// Moves whatever sits in slot 0 to the current slot, then places the
						// primary there. For example, devices [A, P, B] with P primary give A→0,
						// then P moves A to slot 1 and takes slot 0, then B→2, ending as [P, A,
						// B]. If the primary comes first, slot 0 still holds null and is simply
						// overwritten.
						deviceObj[i++] = deviceObj[0];
						deviceObj[0] = new DeviceAuthFactor(device, modesManager.getUser(), modesManager.getRequest());
					} else {
						deviceObj[i++] = new DeviceAuthFactor(device, modesManager.getUser(), modesManager.getRequest());
					}
				}
				return deviceObj; 
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting Devices data",e);
		}
		return null;
	}
	
	/**
	 * returns list of devices that support MZA methods like biometric and mobile push
	 * multiple devices can be returned by this fetch
	 * 
	 * @param enforcedMZAModes the list of MZA methods that is enforced
	 * @param modesManager auth modes manager of the user whose one auth is to be fetched
	 * @return array of user device matching the MZA criteria
	 */
	public static UserDevice[] getEnforcedMZADevices(List<Integer> enforcedMZAModes, AuthModesManager modesManager) {
		// Filters the user's MFA devices by the enforced MFA modes. Each device it accepts also
		// calls addEnforcedModes on the manager, so the manager's state changes as a side effect.
		try {
			UserDevice devices[] = UserDeviceUtil.getMFAUserDevice(modesManager.getUser());
			if(devices == null) {
				return null;
			}
			UserDevice device = null;
			boolean isBioMetricEnforced = enforcedMZAModes.contains(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
			boolean isDeviceEnforced = enforcedMZAModes.contains(MFAPreference.MYZOHO_APP.dbValue());
			List<UserDevice> mzaDevices = new ArrayList<UserDevice>();
			for(int i = 0; i < devices.length; i++) {
				device = devices[i];
				// Biometric devices are accepted only if biometric is enforced, and non-biometric
				// devices only if the app mode is enforced. So a biometric device is dropped when
				// only the app mode is enforced, and the reverse also holds.
				if(isBioMetricEnforced && BioType.isBio(device.getBioType())) {
					modesManager.addEnforcedModes(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
					mzaDevices.add(device);
				} else if(isDeviceEnforced && !BioType.isBio(device.getBioType())) {
					modesManager.addEnforcedModes(MFAPreference.MYZOHO_APP.dbValue());
					mzaDevices.add(device);
				}
			}
			// Returns null rather than an empty array when no device matches, which matches
			// getAuthFactors.
			return mzaDevices.size() > 0 ? mzaDevices.toArray(new UserDevice[mzaDevices.size()]): null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting MZA Devices data",e);
		}
		return null;
	}
	
	/**
	 * helper method to get device status code for signin
	 * @param authType current auth type
	 * @return {@link StatusCode} 
	 * @throws IAMException exception while checking device status
	 */
	StatusCode validateDeviceForSignin(AuthType authType) throws IAMException {
		
		// Extension requests skip every check here and are always treated as valid.
		if(AuthType.extension != authType){
			String enforcedModes = (String) getRequest().getAttribute("enforced_modes");
			
			JSONArray enforcedModesArr = IAMUtil.isValid(enforcedModes) ? new JSONArray(enforcedModes) : null;
			// Marks the device INVALID_DEVICE in three cases. First, its app version is missing or
			// is exactly "1.0". Second, it is a recovery-mode device, unless this is an MFA
			// sign-in that is also flagged as suspicious. Third, the request's enforced_modes
			// attribute does not allow the DEVICE primary mode.
			if(!IAMUtil.isValid(device.getAppVersion()) || "1.0".equals(device.getAppVersion()) ||
				(device.getMode() == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() && (authType != AuthType.mfa || !isSuspiciousSigniIn()) || !SigninUtil.isCurrentModeAllowed(enforcedModesArr,SignInPrimaryModes.DEVICE.getPrimaryMode()))) {
			
				return StatusCode.INVALID_DEVICE;
			}
		}
		return null;
	}
	
	/**
	 * helper method to generate the signin data based on user device
	 * 
	 * @param type the auth type for current signin
	 * @param sestoken primary/mfa token ticket
	 * @return {@link JSONObject} response data for signin
	 * @throws IAMException exception occurred while computing the signin data
	 */
	private JSONObject generateForSignin(AuthType type, String sestoken) throws IAMException {
		
		// An invalid device gives a null response here, while verifyForSignin returns the status
		// code itself for the same check.
		StatusCode code = validateDeviceForSignin(type);
		if(code != null) {
			return null;
		}
		
		try {
		    
			boolean isJWTFlowReq = isMFAJWTFlowRequest();
		    
			// For TOTP nothing is stored. The primary device gets a sign-in push with a null
			// session id, and the caller gets back only the token: raw in the JWT flow,
			// EAR-encrypted otherwise.
			if(pref == DevicePrefOption.totp) {// for TOTP only the primary device gets a push
				SendPushToPrimaryDevice(type, PushType.SIGNIN_PUSH, null);
				
				JSONObject data = new JSONObject();
				if(sestoken != null) {
					data.put("token",isJWTFlowReq ? sestoken : CryptoUtil.EAREncrypt("accounts.ear.secret.label",sestoken,true));
				}
				return data;
			}
			
			JSONObject deviceJSON = null;
			String wmsId = null;
			// The mdigest request attribute identifies the requesting device. String.valueOf turns
			// a missing attribute into the text "null" rather than a null reference.
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
			
			// Reads the state left by an earlier call for this temp token. wmsId stays null only
			// when there is no device_auth entry, because optString never returns null.
			JSONObject authTokenDetails = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
			if(authTokenDetails != null){
				if(authTokenDetails.has("device_auth")){
					deviceJSON = authTokenDetails.getJSONObject("device_auth");
					wmsId = authTokenDetails.optString("WmsId");
				}
			
				// Must run before generateRandNumber: this call replaces params wholesale, so
				// running it later would discard the rand_number that generateRandNumber adds.
				if(authTokenDetails.has("tpsecret")){
					addSecretParams(authTokenDetails.optJSONObject("tpsecret"));
				}
			}else{
				 authTokenDetails = new JSONObject();
			}
			
			String allowedRandomNumber = null;
			boolean updateTempToken = false;
			
			// Push state is rewritten in two cases: a new number-match value was produced, or the
			// stored device_token differs from this request's mdigest, meaning another device
			// asked.
			if(pref == DevicePrefOption.push){
				allowedRandomNumber = generateRandNumber(type);
				updateTempToken = allowedRandomNumber != null;
				if(!updateTempToken && deviceJSON != null){
					updateTempToken = !eDeviceToken.equals(deviceJSON.optString("device_token"));
				}
			}
			
			// A fresh PENDING record is written when there is none, when the previous one is no
			// longer pending (accepted, rejected or wrong click), or when the step above requires
			// an update. Otherwise the pending record is reused and only the push or QR is sent
			// again.
			if( deviceJSON == null ||
					DevicePushStatus.PENDING.getStatus() != deviceJSON.optInt("signin_status") ||
					updateTempToken) {
				//setting the push status as pending and sending push
				deviceJSON = new JSONObject();
				deviceJSON.put("signin_status", DevicePushStatus.PENDING.getStatus());
				deviceJSON.put("device_token", eDeviceToken);
				deviceJSON.put("device_name", device.getDeviceName());
				deviceJSON.put("rand_number", allowedRandomNumber);
				authTokenDetails.put("device_auth", deviceJSON);
				// A primary sign-in without a session token, such as a web request with no
				// Z-Authorization header, first needs a temp token, and the state just built is
				// placed into it.
				if(sestoken == null && type == AuthType.primary) {
					
					String tempToken = SigninUtil.generateTempAuthToken(getRequest(), getUser(),authTokenDetails,AccountsConstants.TokenType.primary);
					// A valid JWT switches the rest of this call to the JWT flow. Otherwise the
					// value is EAR-decrypted to get the session token, and its AuthToken is stored
					// so that getSessionId can find it below.
					if(JSONWebEncryption.isValidToken(tempToken)) {
						TempAuthToken token = new TempAuthToken(tempToken);
						ThreadLocalObjects.addToThreadLocal("jwt_token", token);
						sestoken = tempToken;
						isJWTFlowReq = true;
					} else {
						sestoken = CryptoUtil.EARDecrypt("accounts.ear.secret.label",tempToken,true);
						AuthToken authToken = CSPersistenceAPIImpl.getTokenForTempToken(sestoken,device,AccountsConstants.TokenType.primary);
						ThreadLocalObjects.addToThreadLocal("temp_authtoken", authToken);
					}
				}
				// The anonymous user is keyed by the session token, and its id is returned as
				// WmsId so the page can wait for the device's answer.
				if(wmsId == null) {
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(sestoken);
					if(annonUser != null ) {
						wmsId = annonUser.get(sestoken).toString();
						authTokenDetails.put("WmsId", wmsId);
					}
				}
				// Persists the updated detail JSON. Without this, verifyForSignin would never see
				// the PENDING record.
				SigninUtil.setUserRequestData(getRequest(),authTokenDetails);
				CSPersistenceAPIImpl.updateRedisTempToken(getUser(),authTokenDetails);
			} 
			// Read after the temp-token setup above, so it reflects any JWT or AuthToken stored in
			// thread local during this call.
			String sessionId = getSessionId();
			// In the JWT flow the push carries the JWT itself; otherwise it carries the session
			// id. The caller gets WmsId, the number to show (null when number matching is off) and
			// the token.
			if(pref == DevicePrefOption.push){
			//sending the push notification for the device
				PushUtil.sendPushNotificationForSignIn(getRequest(), isJWTFlowReq ? sestoken : sessionId, getUser(), device, params, type, pref, PushType.SIGNIN_PUSH.name());
				JSONObject data = new JSONObject();
				data.put("WmsId", wmsId);
				data.put("rnd", allowedRandomNumber);
				data.put("token",isJWTFlowReq ? sestoken : CryptoUtil.EAREncrypt("accounts.ear.secret.label",sestoken,true));
				
				return data;
			}else if(pref == DevicePrefOption.scanqr) {

				// QR mode: the code embedded in the QR is the JWT or the session id, chosen the
				// same way as for push.
				JSONObject data = getScanQRData(getRequest(), getUser(), isJWTFlowReq ? sestoken : sessionId, sestoken, wmsId, PushType.SIGNIN_PUSH, isJWTFlowReq);
				//sending the push only for non mobile request
				if(!Util.isMobileUserAgent(getRequest())) {
					SendPushToPrimaryDevice(type, PushType.SIGNIN_PUSH, null);
				}
				return data;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while generating device push for signin", ex);
			if(ex instanceof IAMException) {
				throw((IAMException)ex);
			}
			throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
		}
		return null;
	}
	
    /**
     * Overload for callers outside the JWT flow, so the token is always EAR-encrypted in the
     * result.
     */
    public static JSONObject getScanQRData(HttpServletRequest request, User user, String token_id, String token,  
			String wmsId, PushType type) {
		return getScanQRData(request, user, token_id, token, wmsId, type, false);
	}
    
	/**
	 * Builds a base64 JPG QR image of a query-string payload (code, server url, zuid, push type)
	 * together with WmsId and the token. Any exception is logged and turned into a null result.
	 */
	public static JSONObject getScanQRData(HttpServletRequest request, User user, String token_id, String token,  
			String wmsId, PushType type, boolean isJWTCacheEnabled) {
        try{
			String qrCode = "code="+token_id+"&url="+Util.getServerUrl(request)+"&zuid="+user.getZuid()+"&type="+type.name();
			String b64image = getQRBinaryImage(qrCode);
			JSONObject data = new JSONObject();
			data.put("WmsId", wmsId);
			data.put("img", b64image);
			// In JWT-cache mode the token is returned as is; otherwise it is EAR-encrypted.
			data.put("token", isJWTCacheEnabled ? token : CryptoUtil.EAREncrypt("accounts.ear.secret.label",token,true));
			
			// When the IAM_CID parameter names an OAuth client of the SSO mobile app type, the
			// result returns without temptokenid. Every other caller also gets the raw token_id.
			String clientID = request.getParameter("IAM_CID");
			if(IAMUtil.isValid(clientID)) {
				String group = OAuth2Util.getOAuthGroupForClientID(clientID);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(group, clientID,false);
				if(oauthClient != null) {
					if(oauthClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
						return data;
					}
				}
			}
			data.put("temptokenid", token_id);
			return data;
			
        }catch(Exception e){
        	LOGGER.log(Level.WARNING,"Exception while generating scan qr data",e);
        }
        return null;
	}
	
	/**
	 * helper method to generate account recovery data for device mode
	 * @param type current auth type
	 * @return {@link JSONObject} 
	 * @throws IAMException unable to process the request for generating data
	 */
	@SuppressWarnings("unchecked")
	private JSONObject generateForAccountRecovery(AuthType type) throws IAMException {
		try {
			RecoveryFactor factor = RecoveryFactor.getInstance();
			PushType pType = factor.getPushType();
			// Recovery keys everything on the sid session id from thread local; it is hashed with
			// SHA-512 to form the recovery cache key.
			String sessionID = (String) ThreadLocalObjects.getThreadLocal("sid");

			if(pref == DevicePrefOption.totp) {
				SendPushToPrimaryDevice(type, pType, sessionID);
				JSONObject data = new JSONObject();
				if(sessionID != null) {
					data.put("token",CryptoUtil.EAREncrypt("accounts.ear.secret.label",sessionID,true));
				}
				return data;
			}

			// Expects the recovery flow to have placed the ar_data map in thread local. The map
			// holds WmsId, rand_number and one status entry per device token, and this method
			// changes it in place.
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String wmsId = null;
			if(arData.containsKey("WmsId")){
				wmsId = arData.get("WmsId");
			}
			
			String allowedRandomNumber = null;
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
			boolean updateCache = false;
			
			// Any earlier number-match value is removed from both the cache hash and the map
			// before a new one may be generated, so an old number is never offered again.
			if(arData.containsKey("rand_number")){
				MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(getUser().getZuid(), CodecUtil.sha512Hex(sessionID)),"rand_number");
				arData.remove("rand_number");
			}
			if(pref == DevicePrefOption.push){
				allowedRandomNumber = generateRandNumber(type);
				if(allowedRandomNumber != null){					
					arData.put("rand_number", allowedRandomNumber);
					updateCache = true;							
				}				
			}
			
			// The status entry for this device token is reset to PENDING in three cases: it is
			// absent, it is no longer pending, or a new number was generated. A WmsId is created
			// from the session id only if none is known yet.
			if(!arData.containsKey(eDeviceToken)
					|| (arData.get(eDeviceToken) != null && DevicePushStatus.PENDING.getStatus() != IAMUtil.getInt(arData.get(eDeviceToken)))
					 || updateCache){
				//setting the push status as pending and sending push
				arData.put(eDeviceToken, String.valueOf(DevicePushStatus.PENDING.getStatus()));
				if(wmsId == null){
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(sessionID);
					if(annonUser != null ) {
						wmsId = annonUser.get(sessionID).toString();
						arData.put("WmsId", wmsId);
					}
				}
				
			} 
			// The push result returns the encrypted session id as the token, together with WmsId
			// and the number to show.
			if(pref == DevicePrefOption.push){
			//sending the push notification for the device
				PushUtil.sendPushNotificationForAccountRecovery(getRequest(), sessionID, getUser(), device, params, pref, pType);
				JSONObject data = new JSONObject();
				data.put("WmsId", wmsId);
				data.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label",sessionID,true));
				data.put("rnd", allowedRandomNumber);
				return data;
			}else if(pref == DevicePrefOption.scanqr) {

				// Here the session id is both the QR code value and the token, and the token is
				// always EAR-encrypted because the non-JWT overload is used.
				JSONObject data = getScanQRData(getRequest(), getUser(), sessionID, sessionID, wmsId, pType);
			//sending the push only for non mobile request
				if(!Util.isMobileUserAgent(getRequest())) {
					SendPushToPrimaryDevice(type, pType, null);
				}
				return data;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while generating device push for account recovery", ex);
			if(ex instanceof IAMException) {
				throw((IAMException)ex);
			}
			throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
		}
		return null;
	}
	
	/**
	 * Primary device sign-in. API callers may pass an existing primary token in the
	 * Z-Authorization header; otherwise sesToken stays null and generateForSignin creates a temp
	 * token.
	 */
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		
		try {
			String sesToken = null;
			AuthHeader authHeader=null;
		    if(IAMUtil.isValid(getRequest().getHeader("Z-Authorization")))
	        {	
		    	authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(getRequest());
	        	if(authHeader!=null)
	        	{	
	        		String token =  authHeader.getAuthtoken();
	        		if(IAMUtil.isValid(token)) {
	        			// Validates the header token as a primary token and sets the matching
	        			// thread-local state, returning the session token that generateForSignin
	        			// will use.
	        			sesToken = SecondaryFactorAuthorization.validateTokenAndSetThreadLocal(getUser(), AccountsConstants.TokenType.primary, token);
	        		}
	        	}
	        }
			return generateForSignin(AuthType.primary,sesToken);
		} catch(Exception ex) {
			if(ex instanceof IAMException) {
				throw((IAMException)ex);
			}
			throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
		}
	}

	@Override
	public JSONObject generateForReAuthentication() throws IAMException {
		// Re-auth state is keyed by the SHA-512 of the current API ticket. The same hash also
		// serves as the push session id and the QR code value, and verifyReAuthentication reads
		// the same key.
		String mfaKeyString = com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
		MemCacheKey reauthKey = MemCacheConstants.getReauthTempDataKey(mfaKeyString);
		String reauthData = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthKey);
		JSONObject reauthJson = Util.convertToJson(reauthData);
		try {
			JSONObject deviceJSON = null;
			String wmsId = null;
			
			JSONObject tempMfaDetails = new JSONObject();
			String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));

			// An earlier call's device_auth and WmsId are reused from temp_mfa_details. If the
			// cached JSON or that entry is missing, the state is built from scratch below.
			if(reauthJson != null && reauthJson.has("temp_mfa_details")) {
				tempMfaDetails = reauthJson.getJSONObject("temp_mfa_details");
				if(tempMfaDetails.has("device_auth")){
					deviceJSON = tempMfaDetails.getJSONObject("device_auth");
					wmsId = tempMfaDetails.optString("WmsId");
				}
				
			}
			String allowedRandomNumber = null;
			boolean updateTempToken = false;
			
			if(pref == DevicePrefOption.push){
				AuthType type = AuthType.mfa;
				// Number matching follows primary rules when the user's default sign-in preference
				// is device; otherwise it uses MFA rules, which also require the
				// enable.rand.number.verify.for.mfa setting.
				AccountsProto.Account.User.SigninPreference signinPref = Accounts.getSigninPreferenceURI(getUser().getZaid(), getUser().getZuid()).GET();
				if(signinPref != null && signinPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()){
					type = AuthType.primary;
				}
				allowedRandomNumber = generateRandNumber(type);
				updateTempToken = allowedRandomNumber != null;
				if(!updateTempToken && deviceJSON != null){
					updateTempToken = !eDeviceToken.equals(deviceJSON.optString("device_token"));
				}
			}
			
			if( deviceJSON == null ||
					DevicePushStatus.PENDING.getStatus() != deviceJSON.optInt("reauth_status") ||
					updateTempToken) {
				//setting the push status as pending and sending push
				deviceJSON = new JSONObject();
				deviceJSON.put("reauth_status", DevicePushStatus.PENDING.getStatus());
				deviceJSON.put("device_token", eDeviceToken);
				deviceJSON.put("device_name", device.getDeviceName());
				// When no number is generated, the ACCEPTED status value is stored in place of
				// rand_number.
				deviceJSON.put("rand_number", IAMUtil.isValid(allowedRandomNumber) ? allowedRandomNumber : DevicePushStatus.ACCEPTED.getStatus());
				tempMfaDetails.put("device_auth", deviceJSON);
				tempMfaDetails.put("zuid", getUser().getZuid());
				
				// Starts a new cache entry only when nothing was cached, attaching the fresh
				// temp_mfa_details to it.
				if(reauthJson == null) {
					reauthJson = new JSONObject().put("temp_mfa_details", tempMfaDetails);
				}
				
				// The browser session and request context (IP, service name, user agent, service
				// URL) are captured only once per re-auth entry, the first time a current IAM
				// ticket exists.
				if(!reauthJson.has("browser_session") && IAMUtil.getCurrentIAMTicketValue() != null) {
					String currentTicket = IAMUtil.getCurrentIAMTicketValue();
					reauthJson.put("browser_session",CryptoUtil.EAREncrypt("accounts.ear.secret.label",currentTicket,true));
					
					String ipAddress =  getRequest().getRemoteAddr();
					String serviceName = getRequest().getParameter("servicename");
					String userAgent = IAMUtil.getUserAgent(getRequest());
					String serviceUrl = getRequest().getParameter("serviceurl");
					// The service URL kept is the one returned by Util.getTrustedURL for this user
					// and service, not the raw parameter.
					serviceUrl = Util.getTrustedURL(getUser().getZUID(), serviceName, serviceUrl);
					
					if(IAMUtil.isValid(ipAddress)) {
						reauthJson.put("ip_address", ipAddress);
					}
					if(IAMUtil.isValid(serviceName)) {
						reauthJson.put("serviceName", serviceName);
					}
					if(IAMUtil.isValid(userAgent)) {
						reauthJson.put("userAgent", userAgent);
					}
					if(IAMUtil.isValid(serviceUrl)) {
						reauthJson.put("serviceUrl", serviceUrl);
					}
				}
				// The anonymous user is keyed by the ticket hash, and its id is stored under
				// temp_mfa_details so later calls reuse it.
				if(wmsId == null) {
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(mfaKeyString);
					if(annonUser != null ) {
						wmsId = annonUser.get(mfaKeyString).toString();
						reauthJson.getJSONObject("temp_mfa_details").put("WmsId", wmsId);
					}
				} 
				// Expiry is getTempTokenValidity() seconds converted to milliseconds, so the
				// pending re-auth state ends with the temp-token lifetime.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, reauthKey, reauthJson.toString(), Util.getTempTokenValidity() * 1000);
			} 
			
			// TOTP re-auth only pushes to the primary device and returns an empty object; the code
			// itself is checked in verifyReAuthentication.
			if(pref == DevicePrefOption.totp) {
				SendPushToPrimaryDevice(null, PushType.REAUTH_PUSH, mfaKeyString);
				return new JSONObject();
			} else if(pref == DevicePrefOption.push){
				boolean reauthResult = false;
				// Pushes to every device in the list, or only to the single device. Because
				// reauthResult sits on the right of ||, every device still gets its push after one
				// has succeeded. If no push succeeds, the method falls through and returns null.
				for(UserDevice pushDevice : devices != null ? devices : java.util.Collections.singletonList(device)) {
					reauthResult = PushUtil.sendPushNotificationForReauth(getRequest(), mfaKeyString, pushDevice, pref, params ) || reauthResult;
				}
				if(reauthResult) {
					JSONObject data = new JSONObject();	
					data.put("rnd", allowedRandomNumber);
					data.put("WmsId",wmsId);
					return data;
				}
			}else if(pref == DevicePrefOption.scanqr) {
				// Re-auth QR uses the ticket hash as both the code and the token, EAR-encrypted in
				// the result.
				JSONObject data = getScanQRData(getRequest(), getUser(), mfaKeyString, mfaKeyString, wmsId, PushType.REAUTH_PUSH);
				
				//sending the push only for non mobile request
				if(!Util.isMobileUserAgent(getRequest())) {
					SendPushToPrimaryDevice(null, PushType.REAUTH_PUSH, mfaKeyString);
				}
				return data;
			}
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while generating device push", ex);	
			if(ex instanceof IAMException) {
				throw((IAMException)ex);
			}
			throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
		}
		return null;
	}

	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException {
	
		// Sign-in MFA and extension both reuse the temp token from thread local: the JWT first,
		// then the temp AuthToken, otherwise null.
		String sesToken = fetchMFAAuthTokenFromThreadLocal();

		return generateForSignin(AuthType.mfa,sesToken);
	}
	
	/**
	 * Same generation path as MFA, but validateDeviceForSignin skips its device checks for the
	 * extension type.
	 */
	public JSONObject generateForExtensionAuthentication() throws IAMException {
		String sesToken = fetchMFAAuthTokenFromThreadLocal();
		return generateForSignin(AuthType.extension,sesToken);

	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AuthType authType) throws IAMException {
		// Recovery requires a known app version other than "1.0" and a valid device mode. Primary
		// recovery accepts only recovery-mode devices, and MFA recovery accepts only devices that
		// are not in recovery mode. If these checks fail, the result is null.
		if(IAMUtil.isValid(device.getAppVersion()) && !"1.0".equals(device.getAppVersion()) && IAMUtil.isValid(device.getMode()) 
				&& (authType != AuthType.primary || DeviceAuthMode.recovery.getIntValue() == device.getMode())
				&& (authType != AuthType.mfa || DeviceAuthMode.recovery.getIntValue() != device.getMode())){
			return generateForAccountRecovery(authType);			
		}
		return null;
	}

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {
		return verifyForSignin(AuthType.primary);
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException {
		return verifyForSignin(AuthType.mfa);
	}
	
	public StatusCode verifyExtensionAuthentication() throws IAMException {
		return verifyForSignin(AuthType.extension);
	}

	@Override
	public StatusCode verifyReAuthentication() throws IAMException {
		// Reads the same cache entry that generateForReAuthentication wrote, using the same ticket
		// hash.
		String mfaKeyString = com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
		MemCacheKey reauthKey = MemCacheConstants.getReauthTempDataKey(mfaKeyString);
		
		String reauthData = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthKey);
		JSONObject reauthJson = Util.convertToJson(reauthData);
		
		if(pref != null) {
			try {
					switch (pref) {
					case push:
					case scanqr:
						// For push and QR, the device's answer is read from
						// temp_mfa_details.device_auth.reauth_status. If any level is missing, the
						// switch breaks and the method returns INVALID_INPUT.
						if(reauthJson != null && reauthJson.has("temp_mfa_details")) {
							JSONObject json = reauthJson.getJSONObject("temp_mfa_details");
							String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
							if(json.has("device_auth")) {
								JSONObject data = json.getJSONObject("device_auth");
								if(data.has("reauth_status")) {
									int status = data.getInt("reauth_status");
									if(DevicePushStatus.ACCEPTED.getStatus() == status) {
										// When the recorded mode_pref is push, an acceptance
										// counts only if this request carries the device_token
										// that was recorded. A different requesting device gets
										// INVALID_INPUT.
										if(DevicePrefOption.valueOf(data.optInt("mode_pref")) == DevicePrefOption.push && !eDeviceToken.equals(data.optString("device_token"))){
											return StatusCode.INVALID_INPUT;
										}
										// The cache entry is deleted on acceptance, so the same
										// re-auth approval cannot be used twice.
										Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX, reauthKey);
										return null;
									} else if(DevicePushStatus.REJECTED.getStatus() == status) {
										// A rejection also clears the entry and is logged against
										// the current user's zuid before the rejected status code
										// is returned.
										Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX, reauthKey);
										LOGGER.log(Level.WARNING, "Device push rejected while reauth::logging out the user {0}", IAMUtil.getCurrentUser().getZuid());
										return DevicePushStatus.REJECTED.getStatusCode();	
									} else if(DevicePushStatus.WRONG_CLICK.getStatus() == status) {
										// A wrong-number click keeps the cache entry, so the
										// pending state stays in place for a later check.
										return DevicePushStatus.WRONG_CLICK.getStatusCode();	
									}
									// Any other stored status value counts as still pending.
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
	        } catch(Exception ex) {
	        	LOGGER.log(Level.WARNING,"Exception while verifying device push", ex);
	        	if(ex instanceof IAMException) {
	    			throw((IAMException)ex);
	    		}
	    		throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
	    	}
			
		}
		// Reached when pref is null, when the cached push data is incomplete, or for an unhandled
		// preference.
		return StatusCode.INVALID_INPUT;
	}

	@Override
	public StatusCode verifyRecoveryAuthentication(AuthType authType) throws IAMException {
		// Uses the same device checks as generateForRecoveryAuthentication, but a device that
		// fails them gets INVALID_DEVICE instead of null.
		if(IAMUtil.isValid(device.getAppVersion()) && !"1.0".equals(device.getAppVersion()) && IAMUtil.isValid(device.getMode()) 
				&& (authType != AuthType.primary || DeviceAuthMode.recovery.getIntValue() == device.getMode())
				&& (authType != AuthType.mfa || DeviceAuthMode.recovery.getIntValue() != device.getMode())){
			return verifyForAccountRecovery();
		}
		return StatusCode.INVALID_DEVICE;
	}
	
	/**
	 * helper method to check the account recovery data related to device
	 * @return {@link StatusCode}
	 * @throws IAMException exception occurred while processing the account recovery data
	 */
	@SuppressWarnings("unchecked")
	private StatusCode verifyForAccountRecovery() throws IAMException {
		if(pref != null) {
			try {
				switch (pref) {
				case push:
				case scanqr:
					// Reads the status that the device flow stored in ar_data under this request's
					// device token.
					HashMap<String, String> ardata = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
					String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
					if(IAMUtil.isValid(ardata) && ardata.containsKey(eDeviceToken)) {
						int status = IAMUtil.getInt(ardata.get(eDeviceToken));
						// ACCEPTED gives null (success) and REJECTED gives its status code. Every
						// other value, including wrong click, counts as pending.
						return DevicePushStatus.ACCEPTED.getStatus() == status	?	null : 
					   (DevicePushStatus.REJECTED.getStatus() == status ? DevicePushStatus.REJECTED.getStatusCode() : DevicePushStatus.PENDING.getStatusCode());
					}
					// no push status for this device, fall back to TOTP
				case totp:
					// Reached directly for TOTP, and also by fall-through from push or QR when
					// this device token has no status entry in ar_data.
					return verifyTOTP();
				default:
					break;
				} 
		    } catch(Exception ex) {
		    	LOGGER.log(Level.WARNING,"Exception while verifying device push", ex);
		    	if(ex instanceof IAMException) {
					throw((IAMException)ex);
				}
				throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
			}
		}
		return StatusCode.INVALID_INPUT;
	}
	
	/**
	 * helper method to verify device status for signin
	 * @param type current auth type
	 * @return {@link StatusCode}
	 * @throws IAMException exception while processing the request
	 */
	private StatusCode verifyForSignin(AuthType type) throws IAMException {
		// Unlike generateForSignin, an invalid device returns its status code here.
		StatusCode code = validateDeviceForSignin(type);
		if(code != null) {
			return code;
		}
		
		if(pref != null) {
			try {
				switch (pref) {
				case push:
				case scanqr:
					JSONObject json = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
					if(json != null) {
						String eDeviceToken = String.valueOf(getRequest().getAttribute("mdigest"));
						if(json.has("device_auth")) {
							JSONObject data = json.optJSONObject("device_auth");
							if(data.has("signin_status")) {
								int status = data.getInt("signin_status");
								if(DevicePushStatus.ACCEPTED.getStatus() == status) {
									// When the recorded mode_pref is push, the acceptance must
									// come from the same device_token. Any other requesting device
									// gets INVALID_INPUT even though the push was accepted.
									if(DevicePrefOption.valueOf(data.optInt("mode_pref")) == DevicePrefOption.push && !eDeviceToken.equals(data.optString("device_token"))){
										return StatusCode.INVALID_INPUT;
									}
									// Primary and extension sign-ins delete the temp data on
									// success, so an acceptance cannot be replayed. MFA keeps it.
									if(AuthType.primary == type || AuthType.extension == type) {
										CSPersistenceAPIImpl.deleteRedisTempData(getUser());
										if(AuthType.extension==type) {
											// Extension flows pass the totp_code recorded with the
											// acceptance to later processing through the "totp"
											// request attribute.
											getRequest().setAttribute("totp", data.optString("totp_code"));
										}
									} 
									return null;
								} else if(DevicePushStatus.REJECTED.getStatus() == status) {
									return DevicePushStatus.REJECTED.getStatusCode();	
								}else if(DevicePushStatus.WRONG_CLICK.getStatus() == status) {
									return DevicePushStatus.WRONG_CLICK.getStatusCode();	
								}
								// Any status other than accepted, rejected or wrong click counts
								// as still pending.
								return DevicePushStatus.PENDING.getStatusCode();
							}
						}
					}
					break;
				case totp:
					// TOTP checks the submitted code directly, with no stored push state.
					return verifyTOTP();
				default:
					break;
				} 
			} catch(Exception ex) {
				LOGGER.log(Level.WARNING,"Exception while verifying device push", ex);
				if(ex instanceof IAMException) {
					throw((IAMException)ex);
				}
				throw(new IAMException(IAMException.IAMErrorCode.Z101, ex));
			}
		}
		return StatusCode.INVALID_INPUT;
	}
	
	/**
	 * helper method to verify the totp for device auth
	 * @return {@link StatusCode}
	 */
	private StatusCode verifyTOTP() {
		// The submitted code comes from the "code" field of the resource object. String.valueOf
		// turns a missing field into the text "null", which then simply fails validation.
		try{
				//Get code from the resource object
				String  c = String.valueOf(getResourceObject().get("code"));
				// decrypt the device secret key
			
				String secretKey = device == null ? null : CryptoUtil.EARDecryptWithBackwardCompatibility(AccountsInternalConst.AccountsEARLabel.DEVICE_TOTP_SECRET_LABEL.getLabel(),
					AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel(), device.getSecretKey(), false);
			
			
				// Algorithm, period and code length all come from the TFA TOTP configuration, so
				// every device is checked with the same parameters.
				String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue()	;
				int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
				int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();
				
				boolean isValidated = device != null && ProtoUtil.validateTOTPCode(device.getParent().getZuid(), c, secretKey, hMacAlgo, timePeriod, codeSize);
				UserDevice validatedUserDevice =null;
				// If the code does not match this device, every other MFA device of the user is
				// tried. The code is accepted from whichever device generated it.
				if(!isValidated) {
					// try the other devices of the user
					isValidated = (validatedUserDevice=verifyAllTOTP(getUser(), hMacAlgo, timePeriod, c, codeSize, device))!= null;
				}else {
					validatedUserDevice=device;
				}
			
			if(!isValidated){
				return StatusCode.INVALID_TOTP;
			}else {
				// A matching code is still rejected with DEVICE_REFRESHTOKEN_INACTIVE when the
				// matched device's token is no longer active.
				if(!OAuth2Util.isActiveToken(validatedUserDevice))return StatusCode.DEVICE_REFRESHTOKEN_INACTIVE;
			}
			return null;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while verifying device totp", ex);
		}
		// Any exception, including a failed secret decryption, is logged and reported as
		// INVALID_TOTP rather than thrown.
		return StatusCode.INVALID_TOTP;
	}
	
	/** 
	 * Deletes a OneAuth device of the user. The primary device cannot be deleted by an
	 * authenticated user while other OneAuth devices exist.
	 * 
	 * @param user User to delete device to 
	 * @param encryptedDevice encrypted form of the users device token
	 * @return true if the device was removed, else an exception is thrown
	 */
	public static boolean deleteOneAuthMode(User user, String encryptedDevice) throws Exception {
		
		// The caller passes the EAR-encrypted device token. The device is looked up by the
		// permalink computed from the decrypted token.
		String device = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedDevice, false);
		UserDevice userDevice = (UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(device)));

		if( userDevice != null ) {
			// Counts the user's devices that are in MFA mode and meet the 2.0 version requirement;
			// the device being deleted counts too. For example, a primary and one other such
			// device give a count of 2.
			UserDevice userDevices[] = (UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
			int oneAuthCount = 0;
			for( UserDevice ud : userDevices ) {
				if( UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0") 
						&& ud.getMode() == DeviceAuthMode.mfa.getIntValue()){
					oneAuthCount++;
				} 
			}
			
			// Logged-in callers (with a valid current ticket) face the permission checks below. A
			// call without a ticket skips them but still deletes the device and may still disable
			// MFA.
			boolean isAuthenticated = IAMUtil.isValid(IAMUtil.getCurrentTicket());
			
			boolean hasMoreThanOne = oneAuthCount > 1;
			boolean isOneAuthEnforcedAsPrimaryFactor = false;
			if(isAuthenticated) {
				// With two or more such devices, a logged-in user cannot delete the primary one
				// but may delete the others.
				if(hasMoreThanOne) {
					if(userDevice.getIsPrimary()) {
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getCode())
						.setCustomErrorMessage(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.DEVICE.ERROR.PRIMARY.DELETE"));
					}
				}else if(AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
					boolean isUserAllowedToDeleteThisPFAMode = true; 
					List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
					// Under the routing-policy flow, if DEVICE is among the user's enforced
					// primary sign-in modes, the user must have another allowed primary mode
					// before this device can go.
					isOneAuthEnforcedAsPrimaryFactor = primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(SignInPrimaryModes.DEVICE);
					if (isOneAuthEnforcedAsPrimaryFactor) {
						isUserAllowedToDeleteThisPFAMode= AuthFactorUtil.isUserHasOtherPFAMode(user,SignInPrimaryModes.DEVICE,primaryModes);
						if(!isUserAllowedToDeleteThisPFAMode) {
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode())
							.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE","OneAuth"));
						}
					}
				}
			}
			
			// disableMFA is true only when this is the last qualifying device and the user has no
			// other MFA mode. The modes checked come from the auth-domain policy, or else all
			// enabled MFA modes.
			boolean disableMFA = false;
			if(!hasMoreThanOne) {
				List<String> allowedModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
				disableMFA = !AuthFactorUtil.isUserHasOtherMFAMode(user, MFAPreference.MYZOHO_APP,
						allowedModeList == null ? MFAPreference.getAllEnabledMFAModesStrList() : allowedModeList);
				
				// A logged-in user whose policy allows the app or biometric mode cannot remove
				// their last MFA method this way.
				if(isAuthenticated && disableMFA && allowedModeList != null &&
						(allowedModeList.contains(""+MFAPreference.MYZOHO_APP.dbValue()) 
								|| allowedModeList.contains(""+MFAPreference.MYZOHO_BIOMETRIC.dbValue()))) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE"));
				}
			}
			
			// MFA is turned off only after the delete succeeds. A failed delete, or an unknown
			// device, ends in the INVALID_IDENTIFIER error below.
			if(UserDeviceUtil.deleteUserDevice(userDevice)) {
				// disable MFA when one auth was the last MFA mode of the user
				if(disableMFA) {
					WebClientUtil.changeMFAPreference(user,0,-1);
				}
				return true;
			}
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage());
	}
	
	/**
	 * This method FetchAllDevice and iterate FetchAllDevice for Validate totp <br/>
	 * If totp match then return user device
	 * 
	 * @param user User whose devices are checked
	 * @param hMacAlgo This is for totp
	 * @param timePeriod This is for totp
	 * @param code this is for totp
	 * @param codeSize this is for totp
	 * @return Return User Device 
	 */
	public static UserDevice verifyAllTOTP(User user, String hMacAlgo, int timePeriod, String code, int codeSize
			) throws IAMException {
		// Public entry point that checks every MFA device of the user, with none excluded.
		return verifyAllTOTP(user, hMacAlgo, timePeriod, code, codeSize, null);
	}

	/**
	 * Returns the first device whose secret validates the code, or null. excludeDevice is skipped
	 * by comparing device tokens case-insensitively, so verifyTOTP does not check the same device
	 * twice.
	 */
	private static UserDevice verifyAllTOTP(User user, String hMacAlgo, int timePeriod, String code, int codeSize, UserDevice excludeDevice
			) throws IAMException {
		try {	
			UserDevice[] userDevices = UserDeviceUtil.getMFAUserDevice(user);
			if(userDevices != null){
				for (UserDevice userDevice : userDevices) {
					if(excludeDevice == null || !userDevice.getDeviceToken().equalsIgnoreCase(excludeDevice.getDeviceToken())) { 
						String secretKey=CryptoUtil.EARDecryptWithBackwardCompatibility(AccountsInternalConst.AccountsEARLabel.DEVICE_TOTP_SECRET_LABEL.getLabel(),
								AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel(),userDevice.getSecretKey(), false);
						if(ProtoUtil.validateTOTPCode(userDevice.getParent().getZuid(), code, secretKey, hMacAlgo, timePeriod, codeSize)){
							return userDevice;
						}
					}
				}
			}		
		}catch(Exception e){
			// Any failure, such as decrypting a secret, is wrapped as Z101 and ends the search
			// rather than skipping that device.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		return null;		
	}
	/**
     * Returns JSON containing device details.
     */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		String eDeviceToken = null;
		try {
			// If encryption fails, device_id is simply left out of the JSON.
			eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", device.getDeviceToken(), false);
			jsonObject.put("device_id", eDeviceToken);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while enncrypting device token : ",ex);
		}
		jsonObject.put("device_name", device.getDeviceName());
		jsonObject.put("device_type", device.getDeviceType());
		jsonObject.put("app_version", device.getAppVersion());
		jsonObject.put("is_primary", device.getIsPrimary());
		// prefer_option is the name of the device's stored preference option, while pref_option is
		// the database value of the MFA mode (biometric or app).
		DevicePrefOption pref = DevicePrefOption.valueOf(device.getPrefOption());
		jsonObject.put("prefer_option", pref.name());
		jsonObject.put("pref_option", getMFASigninMode().dbValue());
		jsonObject.put("bio_type", BioType.getBioType(device.getBioType()));
		jsonObject.put("is_active", UserDeviceUtil.isUserDeviceActive(device));
		return jsonObject;
	}

	/**
	 * A user counts as passwordless when the default sign-in preference is device and the device
	 * mode is allowed. Which rule decides that depends on the routing-policy setting.
	 */
	public static boolean isPasswordlessUser(User user) throws IAMException {

		// With the routing-policy flow on, the device must be an allowed primary factor for the
		// user.
		if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
			if (AuthFactorUtil.isUserAllowedForPrimaryFactor(user, SignInPrimaryModes.DEVICE)) {
				AccountsProto.Account.User.SigninPreference signinPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil
						.GET(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()));
				if (signinPref != null && signinPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
					return true;
				}
			}
		} else {
			// Otherwise, users outside an organisation, and organisation users with no MFA policy,
			// pass. Organisation users with a policy pass only if it enables passwordless sign-in.
			AccountsProto.Account.AuthDomain.MFAPolicy policy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
			if (policy == null || policy.getIsPasswordLessEnabled()) {
				AccountsProto.Account.User.SigninPreference signinPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil
						.GET(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()));
				if (signinPref != null && signinPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return SignInPrimaryModes.DEVICE; 
	}

	@Override
	public MFAPreference getMFASigninMode() {
		// The biometric type of the bound device decides whether this factor reports the biometric
		// or the app MFA mode.
		return BioType.isBio(device.getBioType()) ? MFAPreference.MYZOHO_BIOMETRIC : MFAPreference.MYZOHO_APP;
	}

	@Override
	public AccountsConstants.RecoveryAuditData getRecoveryMode() {
		return AccountsConstants.RecoveryAuditData.DEVICE;  
	}

	/**
	 * Sends the push notification to the primary device of the user
	 * @param type authType
	 * @param pushType PUSH type to be sent
	 * @param sessionId temp token in case of not auth user, auth ticket in case of auth user
	 */
	private void SendPushToPrimaryDevice(AuthType type, PushType pushType, String sessionId) {
		
		try {
			// Pushes always go to the user's primary device. If this factor's device is not
			// primary, the primary device is fetched by an IS_PRIMARY criteria query.
			UserDevice primaryDevice = device;
			if(!primaryDevice.getIsPrimary()) { //push to primary device
				primaryDevice = (UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(getUser().getZaid(), getUser().getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build());
			}
			// Devices with a system-generated token are skipped, so they receive no push.
			if(!UserDeviceUtil.isSystemGeneratedDeviceToken(primaryDevice.getDeviceToken())) {
				
				// Sign-in, re-auth and the two recovery push types each use their own PushUtil
				// call, and any other push type sends nothing. Errors are logged and never reach
				// the caller.
				if(pushType == PushType.SIGNIN_PUSH) {
					PushUtil.sendPushNotificationForSignIn(getRequest(), sessionId , getUser(), primaryDevice, params, type, pref, PushType.SIGNIN_PUSH.name());
				}else if(PushType.REAUTH_PUSH == pushType) {
					PushUtil.sendPushNotificationForReauth(getRequest(), sessionId, primaryDevice, pref, params);
				}else if(PushType.PWD_RECOVERY_PUSH == pushType || PushType.REMOVE_IP_RESTRICTION_PUSH == pushType) {
					PushUtil.sendPushNotificationForAccountRecovery(getRequest(),sessionId,getUser(), primaryDevice, params, pref, pushType);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error Occured on sending push notification",e);
		}		
	}
	
	/**
	 * Renders the QR for the given text and returns it as a data URI holding a base64 JPG.
	 */
	public static String getQRBinaryImage( String qrCode ) throws Exception {
		BufferedImage bufferedImage = CSPersistenceAPIImpl.getQrForCode(qrCode);
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();

		ImageIO.write(bufferedImage, "jpg", baos);
		baos.flush();

		byte[] imageInByteArray = baos.toByteArray();
		baos.close();

		// The data URI prefix lets the result be used directly as an image source.
		return "data:image/jpg;base64,"+DatatypeConverter.printBase64Binary(imageInByteArray);
	}
	
	/**
	 * Returns the number the user must pick on the device, or null when number matching does not
	 * apply. The full list of three numbers goes to the device through params under rand_number.
	 */
	private String generateRandNumber(AuthType type) {
		// Applies to every primary sign-in, but to MFA only when enable.rand.number.verify.for.mfa
		// is configured true. Other auth types, such as extension, never get a number.
		if(type == AuthType.primary || (type == AuthType.mfa && (boolean)AccountsConfiguration.getConfigurationTyped("enable.rand.number.verify.for.mfa", false))){
			// The minimum app version is configured per device type under the key "<type
			// name>.rnd.supported.ver". With no such setting, number matching is off for that
			// device type.
			String allowedVersion = (String) AccountsConfiguration.getConfigurationTyped(OAuthAgentConstants.MobileDevicesType.getDeviceType(device.getDeviceType()).name()+".rnd.supported.ver", null);
			// The device's app version must be equal to or newer than the configured one.
			if(allowedVersion != null && Version.parse(device.getAppVersion()).compareTo(Version.parse(allowedVersion)) >= 0) {
				String[] randNums = generateTupleOfRandomNumbersWithAllowedValue();
				
				addSecretParams("rand_number", randNums[0]);
				
				return randNums[1];
			}
		}
		return null;
	}
	/**
	 * helper method to get triple of Random numbers within two digits - sorted
	 * @return Array of 2 records, 0th record - Random numbers, 1th record is the allowed number
	 */
	public static String[] generateTupleOfRandomNumbersWithAllowedValue(){
		// Returns two strings: the three distinct numbers, sorted ascending and comma-separated,
		// and the one the user must match.
		String[] array = new String[2];
		SecureRandom random = new SecureRandom();
		Set<Integer> orderSet = new TreeSet<Integer>();
		int rnd =0;
		// Draws until three distinct values exist. The TreeSet removes repeats and keeps the
		// values sorted.
		while(orderSet.size() < 3){
			// nextInt(89) gives 0 to 88, so every value falls between 10 and 98.
			rnd = random.nextInt(89) + 10;
			orderSet.add(rnd);
		}
		
		StringBuilder sb = new StringBuilder();
		for(Integer num :orderSet){
			sb.append(num.toString()).append(", ");
		}
		String randomNumbers =  sb.substring(0, sb.length() -2);
		array[0] = randomNumbers;
		// The last value drawn is always one of the three, because the loop ends only when that
		// draw adds the third distinct value. For example, draws 42, 17, 42, 85 give "17, 42, 85"
		// with 85 as the number to match.
		array[1] = "" + rnd;
		return array;
	}
	
	public UserDevice getUserDevice() {
		return device;
	}

	public DevicePrefOption getDevicePref() {
		return pref;
	}
	
	/**
	 * Creates params on first use, so values added before any push are kept.
	 */
	public void addSecretParams(String key, String value ) {
		if(params == null) {
			params = new JSONObject();
		}
		params.put(key, value);
	}
	
	/**
	 * Replaces any earlier params entirely, including values added by the other overload.
	 */
	public void addSecretParams(JSONObject secretParams) {
		this.params = secretParams;
	}

	/**
	 * Use this method to get the session id of the current temp token (JWT or auth token)
	 */
	public static String getSessionId() {
		// The JWT in thread local takes precedence over the temp AuthToken. With neither present
		// the result is null, which non-JWT push and QR calls then pass on as their session id.
		if(ThreadLocalObjects.getThreadLocal("jwt_token") != null) {
			return ((TempAuthToken)ThreadLocalObjects.getThreadLocal("jwt_token")).getSessionId();
		} 
		AuthToken authToken = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
		if(authToken != null) {
			return ""+authToken.getTokenId();
		}
		return null;
	}

	/**
	 * Use this method to fetch the MFA token (mfa / temp token) of AuthToken or JWT token 
	 * from thread local based on the flow
	 */
	public static String fetchMFAAuthTokenFromThreadLocal() {
		// Same precedence as getSessionId, but this returns the token string itself rather than
		// its session id.
		if(ThreadLocalObjects.getThreadLocal("jwt_token") != null) {
			return ((TempAuthToken)ThreadLocalObjects.getThreadLocal("jwt_token")).getToken();
		}else if(ThreadLocalObjects.getThreadLocal("temp_authtoken") instanceof AuthToken) {
			return ((AuthToken)ThreadLocalObjects.getThreadLocal("temp_authtoken")).getToken();
		}
		return null;
	}
	
	/**
	 * Use this method to find if this is a JWT MFA flow or not 
	 */
	public static boolean isMFAJWTFlowRequest() {
		// The JWT flow is detected purely by a jwt_token entry in thread local. generateForSignin
		// sets that entry when it creates a JWT temp token.
		return ThreadLocalObjects.getThreadLocal("jwt_token") != null;
	}

	/**
	 * fetching the user device if it is exists, else throw error to log 
	 * 
	 * @param request {@link HttpServletRequest} to get additional parameters
	 * @param user {@link User} to check the device against
	 * @param encryptedDeviceToken {@link String} encoded string to decode and take out the device token
	 * @return {@link UserDevice} object if exists, else null
	 */
	public static AccountsProto.Account.User.UserDevice validateAndGetUserDevice(HttpServletRequest request, User user, String encryptedDeviceToken) throws Exception {

		String deviceToken = null;
		try {
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedDeviceToken, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while decrypting mobile request paramenter",e);
			// A token that cannot be decrypted counts as a failed sign-in through
			// incrementCaptchaAndThrowError. Null comes back only if that call returns instead of
			// throwing.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,null, AccountsConstants.IdentityProvider.ZOHO);
			return null;
		}
	
		// Looks up the device by the permalink computed from the decrypted token. The result is
		// null when the user has no such device.
		UserDevice device = (UserDevice) Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
	
		return device;
	}
}
