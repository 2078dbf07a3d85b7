/*
 * Represents one registered authenticator-app device as a second factor for sign-in and
 * re-authentication. The static lookup reads the user's verified devices, keeps only app modes,
 * and keeps TOTP-mode devices only when a verified app secret key exists. getAuthFactors wraps
 * each kept device in its own instance, with the primary one first. The generate methods check the
 * device, open a WMS session through an anonymous user, send a push or build QR data, and store a
 * pending status: in the Redis temp token for sign-in, or in memcache under a ticket hash for
 * re-auth. The verify methods check the device again, then read that status back, where 1 means
 * approved, or check the submitted "code" in TOTP mode, so for push modes generate must run before
 * verify.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.PushUtil.PushCatergory;
import com.zoho.accounts.internal.util.PushUtil.PushType;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Each instance holds one device and the mode it is challenged in, and shares per-request state
 * with DeviceAuthFactor and CSPersistenceAPIImpl through thread-locals.
 */
public class OneAuthFactor extends AuthFactor{
	private static final Logger LOGGER = Logger.getLogger(OneAuthFactor.class.getName());
	/**
	 * Null only on the no-arg constructor, and validateDevice and toJson dereference it.
	 */
	private UserDevice device = null;
	/**
	 * The mode this factor runs in, which validateDevice requires to equal the device's setup
	 * mode.
	 */
	private MFAPreference pref = null;
	/**
	 * Leaves device and pref null, so such an instance suits only getAuthFactors, which builds new
	 * instances from modesManager.
	 */
	public OneAuthFactor()
	{ 
	}
	
	/**
	 * Takes the preference from the device's current mode rather than its setup mode, and passes
	 * no resource object.
	 */
	public OneAuthFactor(UserDevice device,User user,HttpServletRequest request){
		this(null,device,MFAPreference.valueOfInt(device.getMode()),user,request);
	}

	public OneAuthFactor(ResourceObject resourceObject, UserDevice device,MFAPreference devicePref,User user,HttpServletRequest request) {
		super(resourceObject,user,request);
		this.device = device;
		// A null devicePref falls back to the device's setup mode, so the mismatch check in
		// validateDevice then always passes.
		this.pref = devicePref == null ?MFAPreference.valueOfInt(device.getSetupMode()) : devicePref;
	}

	/**
	 * Returns null when usable, otherwise the first failing status, checked in order: locked, mode
	 * mismatch, then a refresh token whose isActive is 2. A failed refresh-token lookup is only
	 * logged, so the device is then treated as usable.
	 */
	IAMStatusCode.StatusCode validateDevice() {
		if(device.getIsLocked()) {
			return IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED;
		}
		if(AccountsConstants.MFAPreference.valueOfInt(device.getSetupMode()) != pref) {
			return IAMStatusCode.StatusCode.INVALID_DEVICE;
		}
		if(IAMUtil.isValid(device.getRefreshToken())) {
			try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken =  Util.oAuthInternalAPI.getRefreshToken(device.getRefreshToken(),true);
				if(refreshToken != null && refreshToken.getIsActive() == 2) {
					return StatusCode.DEVICE_REFRESHTOKEN_INACTIVE;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while checking refreshtoken status for OneAuthDevice",e);
			}
		}
		return null;
	}
	/**
	 * Only an inactive refresh token becomes an exception (OA114), and any other device failure
	 * returns null, meaning no challenge is offered.
	 */
	private JSONObject generate(AuthType type,String sesToken) throws IAMException{			
		StatusCode code = validateDevice();
		if(code != null) {
			if(code == StatusCode.DEVICE_REFRESHTOKEN_INACTIVE) {
				throw new IAMException(IAMErrorCode.OA114);
			}
			else {
				return null;
			}
		}
		try {
			// In the JWT flow sesToken serves as the push session id and is returned raw, and
			// otherwise the session id is used and the token is EAR-encrypted.
			boolean isJWTFlowReq = DeviceAuthFactor.isMFAJWTFlowRequest();
		    String sessionID = DeviceAuthFactor.getSessionId();
		    String details = null;
			JSONObject cacheDetails = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
			// With no temp-token details on the thread, fresh details with sign-in status 0 are
			// built and saved to Redis before the WMS session is created, which receives them as
			// its existing details.
			if(cacheDetails == null){
				TFAUserDetails tud = new TFAUserDetails(AccountsUtil.getLong(getUser().getZuid()),getUser().getUserPreference().getTFAPrefOption(),null, null);
	        	tud.setSigninStatus(0);
	        	details = tud.toJsonString();
				cacheDetails = Util.convertToJson(details);
		    	CSPersistenceAPIImpl.updateRedisTempToken(getUser(), cacheDetails);
			}else{
				details = cacheDetails.toString();
			}
			JSONObject data = null;
	    	String wmsId = createWMSSession(getUser().getZaid(),getUser().getZuid() , sesToken, details);
	    	// Push, touch ID and face ID all use the same push path, and the push category comes
	    	// from the preference's database value and is null if no category matches.
	    	if(this.pref == MFAPreference.ONEAUTH_PUSH_NOTIF || this.pref == MFAPreference.ONEAUTH_TOUCH_ID || this.pref == MFAPreference.ONEAUTH_FACE_ID) {
	    		PushCatergory cat = PushCatergory.valueOf(this.pref.dbValue(),true);
	    		String category = cat!=null?cat.getCategory() : null;
	        	PushUtil.sendPushNotificationForSignIn(getRequest(), isJWTFlowReq ? sesToken : sessionID, getUser(), this.device, null, AuthType.mfa, DevicePrefOption.push, category);
	        	data = new JSONObject();
	        	data.put("WmsId", wmsId);
	        	data.put("token", isJWTFlowReq ? sesToken :  CryptoUtil.EAREncrypt("accounts.ear.secret.label", sesToken, true));
	    	}
	    	else if(this.pref == MFAPreference.ONEAUTH_SCAN_QR) {
	    		data = DeviceAuthFactor.getScanQRData(getRequest(), getUser(),isJWTFlowReq?sesToken:sessionID,sesToken,wmsId,PushType.SIGNIN_PUSH,isJWTFlowReq);
	    	}
	    	// Modes with no branch here, such as TOTP, and QR data that comes back null both end
	    	// with null and leave the stored status untouched.
	    	if(data==null) {
	    		return null;
	    	}
	    	// Resets status to 0 (pending) even on reused details, so an earlier approval cannot
	    	// satisfy this new challenge in verify.
	    	cacheDetails.put("signin_status", 0);
	    	SigninUtil.setUserRequestData(getRequest(), cacheDetails);
    		CSPersistenceAPIImpl.updateRedisTempToken(getUser(), cacheDetails);
	    	return data;
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while verifying device push",ex);
			if(ex instanceof IAMException) {
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
		
	}
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException{
		try {
			UserDevice[] devices = getOneAuthDevicesData(modesManager.getUser());
			if(devices == null) {
				return null;
			}
			OneAuthFactor deviceObj[] = new OneAuthFactor[devices.length];
			int i=0;
			for (UserDevice device : devices) {			
				if(device.getIsPrimary()) {
					deviceObj[i++] = deviceObj[0];
					deviceObj[0] = new OneAuthFactor(device,modesManager.getUser(),modesManager.getRequest());
				}
				else {
					deviceObj[i++] = new OneAuthFactor(device,modesManager.getUser(),modesManager.getRequest());
				}
			}
			return deviceObj;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting Devices data",e);
			return null;
		}
	}

	/**
	 * Returns null, never an empty array, when nothing qualifies, and logs and rethrows query
	 * errors.
	 */
	private static UserDevice[] getOneAuthDevicesData(User user) throws ResourceException {
		try {
			List<String> appVersion = new ArrayList<>();
			// A null entry in the IN list also matches devices with no app version, alongside
			// version "1.0".
			appVersion.add(null);
			appVersion.add("1.0");
			com.zoho.resource.Criteria c = new com.zoho.resource.Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, com.zoho.resource.Criteria.Comparator.IN,appVersion )
					.and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
			UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build().GETS();
			if(oneAuthDevices == null) {
				return null;
			}
			// Removals go to a LinkedList copy while the loop walks the original array, so the
			// iteration is never disturbed.
			List<UserDevice> oaDevices = new LinkedList<UserDevice>(Arrays.asList(oneAuthDevices));
			for (UserDevice device : oneAuthDevices) {
				if(!AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) {
					oaDevices.remove(device);
				}
				else if(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
					// The secret-key check is per user, not per device, so one verified app key
					// keeps every TOTP-mode device.
					UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.oneauth.getIntValue())).build());
					if(usk == null) {
						oaDevices.remove(device);
					}
				}
			}
			return oaDevices.size() > 0 ? oaDevices.toArray(new UserDevice[oaDevices.size()]) : null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting Devices data",e);
			throw e;
		}
	}

	/**
	 * Keeps devices whose setup mode is in enforcedOAModes and is an app mode, and registers each
	 * kept device's mode with modesManager, once per device, so a mode shared by two devices is
	 * added twice. Any ResourceException yields null.
	 */
	public static UserDevice[] getEnforcedOneAuthDevicesData(List<Integer> enforcedOAModes,AuthModesManager modesManager) {
		try {
			User user = modesManager.getUser();
			UserDevice[] oneAuthDevices = OneAuthFactor.getOneAuthDevicesData(modesManager.getUser());
			if(oneAuthDevices == null) {
				return null;
			}
			List<UserDevice> oaDevices  = new ArrayList<>();
			for (UserDevice device : oneAuthDevices) {
				if(enforcedOAModes.contains(device.getSetupMode()) && AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) {
					if(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
						UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.oneauth.getIntValue())).build());
						if(usk == null) {
							continue;
						}				
					}
					modesManager.addEnforcedModes(device.getSetupMode());
					oaDevices.add(device);
				}
			}
			return oaDevices.size() > 0 ? oaDevices.toArray(new UserDevice[oaDevices.size()]) : null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting One Auth Devices data",e);
			return null;
		}

	}
	/**
	 * Any exception is logged and turned into null, so callers go on with a null WMS id.
	 */
	private String createWMSSession(String zaid,String zuid,String sessionID,String details) {
		/* Creates an anonymous user whose id is used as the WMS session id
    	 */
		try {
			Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(sessionID);
	    	if(annonUser == null) {
	    		return null;
	    	}
	    	// The anonymous-user map is keyed by the session id passed in, and its value gives the
	    	// WMS id.
	    	String WmsId = annonUser.get(sessionID).toString();//key same as session id for annonymous key
	    	if(WmsId == null) {
	    		return null;
	    	}
	    	//update to redis
	    	TFAUserDetails tud = new TFAUserDetails(this.getUser().getZUID(),this.pref.dbValue(),null, null);
	    	tud.setWMSId(WmsId);
	    	JSONObject json = new JSONObject(tud.toJsonString());
	    	JSONObject existingDetails = new JSONObject(details);
	    	// Copies the new fields first and then overlays the existing details, so keys in both
	    	// keep their existing values.
	    	JSONObject merged = new JSONObject(json, JSONObject.getNames(json));
	    	for(String key : JSONObject.getNames(existingDetails)) { 
	    	    merged.put(key, existingDetails.get(key)); 
	    	}
	    	CSPersistenceAPIImpl.updateRedisTempToken(this.getUser(), existingDetails);
	    	return WmsId;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while generating wms id annonuser register",e);
			return null;
		}
	}
	
	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException {
		// The sign-in session token is taken from the MFA auth token stored on the thread.
		String sessionId = DeviceAuthFactor.fetchMFAAuthTokenFromThreadLocal();
		return generate(AuthType.mfa,sessionId);
	}
	
	/**
	 * Returns null on success or a status code otherwise. Push and QR modes return pending until
	 * the stored sign-in status is 1. A missing session id or missing details falls through to
	 * INVALID_INPUT, as do a null pref and any unlisted mode.
	 */
	private StatusCode verify(AuthType type,String sessionId)throws IAMException{	
		StatusCode code = validateDevice();
		if(code != null) {
			return code;
		}
		if(this.pref != null){
			try {
				 switch(this.pref) {
				 case ONEAUTH_PUSH_NOTIF:
				 case ONEAUTH_SCAN_QR:
				 case ONEAUTH_TOUCH_ID:
				 case ONEAUTH_FACE_ID:
				 {
					JSONObject mfaData = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
					if(sessionId != null && mfaData != null) {
						TFAUserDetails userDetails = new TFAUserDetails(mfaData.toString(), sessionId);
    					if(userDetails.getSigninStatus()==1) {
    						return null;
    					}
    					return IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING;
	    			}
					break;
				 }
				case ONEAUTH_TOTP:
				{
					// String.valueOf turns the submitted code into text before TOTP checking
					// against the user's app-type key.
					String c = String.valueOf(getResourceObject().get("code"));
					if(CSPersistenceAPIImpl.verifyTOTP(getUser(), c, TotpType.oneauth)) {
						return null;
					}
					else {
						return IAMStatusCode.StatusCode.INVALID_TOTP;
					}
				}
				default:
					break;
				 }
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING,"Exception while verifying device push",ex);
				if(ex instanceof IAMException) {
					throw (IAMException)ex;
				}
				throw new IAMException(IAMErrorCode.Z101,ex);
			}
		}
		return IAMStatusCode.StatusCode.INVALID_INPUT;
		
	}

	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException {
		String sessionId = null;
		if(ThreadLocalObjects.getThreadLocal("jwt_token")!=null){
			sessionId = ((TempAuthToken)ThreadLocalObjects.getThreadLocal("jwt_token")).getSessionId();
		}else{
			sessionId = ((AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken")).getToken();
		}
    	return verify(AuthType.mfa, sessionId);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();	
	    String eDeviceToken = null;
		try {
			eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", device.getDeviceToken(), false);
			jsonObject.put("device_id", eDeviceToken);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while enncrypting device token : ",ex);
		}
		jsonObject.put("device_name", device.getDeviceName());
		// A blank app version is reported as "1.0", which matches the devices the lookup treats as
		// app devices.
		jsonObject.put("app_version",(!IAMUtil.isValid(device.getAppVersion())?"1.0":device.getAppVersion()));
		jsonObject.put("is_primary", device.getIsPrimary());
		// Uses the device's setup mode, not the pref field, and a setup mode of 0 is shown as
		// touch ID.
		MFAPreference pref = (device.getSetupMode() != 0) ? MFAPreference.valueOfInt(device.getSetupMode()) : MFAPreference.ONEAUTH_TOUCH_ID;
		boolean isFaceId = false;
		if(pref == MFAPreference.ONEAUTH_TOUCH_ID){
			String deviceInfo = device.getDeviceInfo();
			// Whitespace is removed and the text lowercased before matching, so "iPhone X" becomes
			// "iphonex" and matches a configured entry "iphonex".
			deviceInfo = deviceInfo.replaceAll("\\s", "");
			deviceInfo = deviceInfo.toLowerCase();
			List<String> faceIdDevices = AccountsConfiguration.FACEID_DEVICES.getPartitionedValueAsList();
			for(String fdevice : faceIdDevices) {
				if(deviceInfo.contains(fdevice)) {
					isFaceId = true;
					break;
				}
			}
		}
		jsonObject.put("preference_name",pref.getDisplayName());
		jsonObject.put("prefer_option",pref.name());
		jsonObject.put("isFaceid",isFaceId);
		jsonObject.put("pref_option",pref.dbValue());
		return jsonObject;
	}

	@Override
	public MFAPreference getMFASigninMode() {
		// Reports the device's setup mode, which can differ from the pref this instance was built
		// with.
		return MFAPreference.valueOfInt(device.getSetupMode());
	}
	@Override
	public JSONObject generateForReAuthentication() throws IAMException {
		StatusCode code = validateDevice();
		if(code != null) {
			if(code == StatusCode.DEVICE_REFRESHTOKEN_INACTIVE) {
				throw new IAMException(IAMErrorCode.OA114);
			}
			else {
				return null;
			}
		}
		try {
	    	// The challenge key is the SHA-512 hex of the current API ticket, so generate and
	    	// verify for re-auth must run under the same ticket to find the same cache entry.
	    	String mfaKeyString = com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
	    	String details = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getReauthTempDataKey(mfaKeyString));
	    	if(details == null) {
	    		JSONObject json = new JSONObject();
				json.put("zuid", getUser().getZuid());
				json.put("prefoption", getUser().getUserPreference().getTFAPrefOption());
				json.put("reauth_status", AccountsInternalConst.DevicePushStatus.PENDING.getStatus());
				// Expiry is the temp-token validity in seconds times 1000, for example 300 becomes
				// 300000 ms.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey(mfaKeyString), json.toString(), Util.getTempTokenValidity() * 1000);
				details = json.toString();
	    	}
	    	JSONObject reauthMfaDetails = Util.convertToJson(details);
	    	String wmsId = createWMSSession(getUser().getZaid(), getUser().getZuid(), mfaKeyString, details);
			JSONObject data = null;	
			// Unlike sign-in, re-auth has no JWT variant, and the returned token is always the
			// encrypted ticket hash.
			if(this.pref == MFAPreference.ONEAUTH_PUSH_NOTIF || this.pref == MFAPreference.ONEAUTH_TOUCH_ID || this.pref == MFAPreference.ONEAUTH_FACE_ID) {
				PushUtil.sendPushNotificationForReauth(getRequest(), mfaKeyString, this.device, DevicePrefOption.push, null);
				data = new JSONObject();
	        	data.put("WmsId", wmsId);
	        	data.put("token",  CryptoUtil.EAREncrypt("accounts.ear.secret.label", mfaKeyString, true));
	    	}
	    	else if(this.pref == MFAPreference.ONEAUTH_SCAN_QR) {
	    		data = DeviceAuthFactor.getScanQRData(getRequest(), getUser(),mfaKeyString,mfaKeyString,wmsId,PushType.REAUTH_PUSH);
	    	}
			if(data==null) {
	    		return null;
	    	}
			reauthMfaDetails.put("reauth_status", AccountsInternalConst.DevicePushStatus.PENDING.getStatus());
    		// Writing pending again also restarts the entry's expiry, so each new challenge gets
    		// the full validity window.
    		Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey(mfaKeyString), reauthMfaDetails.toString(), Util.getTempTokenValidity() * 1000);
	    	return data;
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while verifying device push",ex);
			if(ex instanceof IAMException) {
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public StatusCode verifyReAuthentication() throws IAMException {
		StatusCode code = validateDevice();
		if(code != null) {
			return code;
		}
		if(this.pref != null){
			try {
				 switch(this.pref) {
				 case ONEAUTH_PUSH_NOTIF:
				 case ONEAUTH_SCAN_QR:
				 case ONEAUTH_TOUCH_ID:
				 case ONEAUTH_FACE_ID:
				 {
					 String mfaKeyString = com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
					 String details = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getReauthTempDataKey(mfaKeyString));
					if(details != null) {
						JSONObject reauthMfaDetails = Util.convertToJson(details);
						if(reauthMfaDetails.optInt("reauth_status", -1) == 1) {
	    					return null;
	    				}
	    				return IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING;
	    			}
					break;
				 }
				case ONEAUTH_TOTP:
				{
					String c = String.valueOf(getResourceObject().get("code"));
					if(CSPersistenceAPIImpl.verifyTOTP(getUser(), c, TotpType.oneauth)) {
						return null;
					}
					else {
						return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
					}
				}
				default:
					break;
				 }
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING,"Exception while verifying device push",ex);
				if(ex instanceof IAMException) {
					throw (IAMException)ex;
				}
				throw new IAMException(IAMErrorCode.Z101,ex);
			}
		}
		return IAMStatusCode.StatusCode.INVALID_INPUT;
	}
	
	
}
