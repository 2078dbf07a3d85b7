/*
 * Runs a second sign-in factor through a registered mobile device. generate starts a push-type or
 * QR challenge, and verify checks whether that challenge was approved or whether a submitted TOTP
 * code matches. Both first call validateDevice, which rejects a locked device, a preference that
 * differs from the device's stored setup mode, and a device whose refresh token is inactive.
 * generate writes sign-in status 0 into the auth token's details and links a WMS id through
 * createWMSSession. verify reads those details back and succeeds only once the stored status is 1.
 * toJson describes the device for display.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

public class OneAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(OneAuthFactor.class.getName());
	
	
	/**
	 * Device whose lock flag, setup mode, refresh token and tokens drive every check and payload
	 * here.
	 */
	private UserDevice device = null;
	/**
	 * Mode this factor was built for; validateDevice compares it with the device's setup mode.
	 */
	private MFAPreference pref = null;

	public OneAuthFactor(UserDevice device, User requester, HttpServletRequest request) {
		// Takes the preference from getMode rather than getSetupMode, so if the two differ,
		// validateDevice returns INVALID_DEVICE.
		this(null, device, MFAPreference.valueOfInt(device.getMode()), requester, request);
	}

	public OneAuthFactor(ResourceObject resourceObject, UserDevice device, MFAPreference devicePref, User requester, HttpServletRequest request) {
		super(resourceObject, requester, request);
		this.device = device;
		// A null devicePref falls back to the setup mode, so the preference check in
		// validateDevice always passes for that case.
		this.pref = (devicePref == null) ? MFAPreference.valueOfInt(device.getSetupMode()) : devicePref;
	}

	/**
	 * Returns null when the device may be used, or the first failing status in this order: lock,
	 * preference mismatch, then inactive refresh token. A failed token lookup is logged and
	 * treated as usable.
	 */
	@SuppressWarnings({ "incomplete-switch" })
	StatusCode validateDevice() {
		// check if device is blocked
		if (device.getIsLocked()) {
			return StatusCode.RESTRICT_SIGNIN_ENABLED;
		}
		// check preference match with db
		if (MFAPreference.valueOfInt(device.getSetupMode()) != pref) {
			return StatusCode.INVALID_DEVICE;
		}
		
		// Devices without a refresh token skip the token check entirely.
		if(IAMUtil.isValid(device.getRefreshToken())) {
			try {
				OAuthRefreshToken refreshToken= Util.oAuthInternalAPI.getRefreshToken(device.getRefreshToken(), true);
				// status 2 marks an inactive refresh token
				if(refreshToken != null && refreshToken.getIsActive() == 2) {
					return StatusCode.DEVICE_REFRESHTOKEN_INACTIVE;
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while checking refreshtoken status for OneAuthDevice", e);
			}
		}
		
		return null;
	}

	private JSONObject generate(AuthType type, AuthToken authToken ) throws IAMException {
		// A validation failure returns null with no challenge, except an inactive refresh token,
		// which the caller sees as OA114.
		StatusCode code = validateDevice();
		if (code != null) {
			if(code == StatusCode.DEVICE_REFRESHTOKEN_INACTIVE) {
				throw new IAMException(IAMErrorCode.OA114);
			}
			return null;
		}
		try {
			String details ;
			// On first use the token has no details, so fresh details with status 0 are POSTed and
			// the same string is used below.
			if(!authToken.hasAuthTokenDetails()) {
				TFAUserDetails tud = new TFAUserDetails(getUser().getZUID(), getUser().getUserPreference().getTFAPrefOption(), null, null);
				tud.setSigninStatus(0);
				details = tud.toJsonString();
				RestProtoUtil.POST(Accounts.getAuthTokenDetailsURI(authToken.getParent().getZaid(), authToken.getParent().getZuid(), authToken.getToken()),
						AuthTokenDetails.newBuilder().setDetails(details).build());
			}
			else {
				details = authToken.getAuthTokenDetails().getDetails();
			}
			JSONObject authTokenDetails = Util.convertToJson(details);
			if (pref == MFAPreference.ONEAUTH_PUSH_NOTIF || pref == MFAPreference.ONEAUTH_TOUCH_ID
					|| pref == MFAPreference.ONEAUTH_FACE_ID) {
				// If no push category matches the preference, a null category is passed to the
				// push call.
				PushUtil.PushCatergory cat = PushUtil.PushCatergory.valueOf(pref.dbValue(), true);
				String category = cat != null ? cat.getCategory() : null;
				PushUtil.sendPushNotificationForSignIn(getRequest(), authToken.getTokenId() + "", getUser(), device, null, AuthType.mfa,
						DevicePrefOption.push, category);
				
				JSONObject data = new JSONObject();
				// createWMSSession returns null on any failure, and org.json's put with a null
				// value leaves the WmsId key out.
				data.put("WmsId", createWMSSession(authToken, details));
				data.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", authToken.getToken(), true) );
				// Resetting the status to 0 keeps verify returning DEVICE_PUSH_PENDING until the
				// stored status becomes 1.
				authTokenDetails.put("signin_status", 0);
				SigninUtil.setUserRequestData(getRequest(), authTokenDetails);
				CSPersistenceAPIImpl.updateTempTokenDetails(getUser(), authToken.getToken(), authTokenDetails.toString());
				return data;
			}

			else if( pref == MFAPreference.ONEAUTH_SCAN_QR ) {
				// The QR payload carries the token id and server URL; token id 42 gives
				// "code=42&url=" followed by the server URL.
				String qrCode = "code=" + String.valueOf(authToken.getTokenId()) + "&url=" + Util.getServerUrl(getRequest());
				BufferedImage bufferedImage = CSPersistenceAPIImpl.getQrForCode(qrCode);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The QR image is encoded as JPEG, then Base64, and returned as a data URI under
				// "img".
				ImageIO.write(bufferedImage, "jpg", baos);
				baos.flush();
				byte[] imageInByteArray = baos.toByteArray();
				baos.close();
				String b64image = DatatypeConverter.printBase64Binary(imageInByteArray);

				JSONObject data = new JSONObject();
				data.put("WmsId", createWMSSession(authToken, details));
				data.put("img", "data:image/jpg;base64,"+ b64image);
				data.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", authToken.getToken(), true) );
				authTokenDetails.put("signin_status", 0);
				SigninUtil.setUserRequestData(getRequest(), authTokenDetails);
				CSPersistenceAPIImpl.updateTempTokenDetails(getUser(), authToken.getToken(), authTokenDetails.toString());	
				// For an SSO mobile-app client named by IAM_CID, the response leaves out
				// temptokenid; every other caller gets it.
				String clientID = getRequest().getParameter("IAM_CID");
				if(IAMUtil.isValid(clientID)) {
					OAuthClient oauthClient= Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false); 
					if(oauthClient != null && oauthClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
					{
						return data;
					}
				}
				data.put("temptokenid", authToken.getTokenId());
				return data;
			}
		}

		catch (Exception ex) {
			// IAMExceptions pass through unchanged; any other failure is wrapped as Z101.
			LOGGER.log(Level.WARNING, "Exception while verifying device push", ex);
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		// Reached for modes other than push-type and QR, such as TOTP, which need no generated
		// challenge.
		return null;
	}
	
	/**
	 * Registers an anonymous user keyed by the token and reads back its WMS id. It then builds
	 * details holding the preference's db value and that id and overlays the existing details on
	 * them. The merged JSON is PUT back to the token, and the id is returned, or null on any
	 * exception.
	 */
	private String createWMSSession(AuthToken authToken, String details) {
		try {
			Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(authToken.getToken());
			if (annonUser == null) {
				return null;
			}
			String WmsId = annonUser.get(authToken.getToken()).toString();
			if (WmsId == null) {
				return null;
			}

			TFAUserDetails tud = new TFAUserDetails(getUser().getZUID(), pref.dbValue(), null, null);
			tud.setWMSId(WmsId);

			JSONObject json = new JSONObject( tud.toJsonString() );
			JSONObject existingDetails = new JSONObject(details);

			// Keys from the existing details overwrite the new ones, so an existing signin_status
			// survives the merge.
			JSONObject merged = new JSONObject(json, JSONObject.getNames(json));
			for (String key : JSONObject.getNames(existingDetails)) {
				merged.put(key, existingDetails.get(key));
			}

			RestProtoUtil.PUT(Accounts.getAuthTokenDetailsURI(authToken.getParent().getZaid(), authToken.getParent().getZuid(), authToken.getToken()), AuthTokenDetails.newBuilder().setDetails(merged.toString()).build());
			return WmsId;

		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while generating wms id annonuser register", e);
			return null;
		}
	}
	

	@Override
	public JSONObject generateForSecondaryAuthentication(AuthToken authToken ) throws IAMException {
		return generate(AuthType.mfa, authToken);
	}
	/**
	 * Returns null on success, otherwise a status explaining why the factor is not yet satisfied.
	 */
	private StatusCode verify(AuthType type, AuthToken authToken) throws IAMException {
		StatusCode code = validateDevice();
		if (code != null) {
			return code;
		}
		if (pref != null) {
			try {

				switch (pref) {

				case ONEAUTH_PUSH_NOTIF:
				case ONEAUTH_SCAN_QR:
				case ONEAUTH_TOUCH_ID:
				case ONEAUTH_FACE_ID:
					
						String details = null;
						// Push-type and QR modes read the details written by generate. If the
						// token or its details are missing, the break leads to INVALID_INPUT.
						if(authToken != null && authToken.hasAuthTokenDetails() 
								&&  ((details = authToken.getAuthTokenDetails().getDetails()) != null)) {
							
							TFAUserDetails userDetails = new TFAUserDetails(details, authToken.getToken());
							// check status set in db
							if(userDetails.getSigninStatus() == 1 ) {
								return null;
							}
							return StatusCode.DEVICE_PUSH_PENDING;
						}
						break;

				case ONEAUTH_TOTP:
					// The submitted "code" goes through String.valueOf, so an absent code becomes
					// the text "null" and fails TOTP verification.
					String c = String.valueOf(getResourceObject().get("code"));
					if (CSPersistenceAPIImpl.verifyTOTP(getUser(), c, TotpType.oneauth)) {
						return null;
					}
					return StatusCode.INVALID_VERIFICATION_CODE;

				default: 
				}

			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while verifying device push", ex);
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				} else {
					throw new IAMException(IAMErrorCode.Z101, ex);
				}

			}
		}
		// Reached for a null preference, modes outside the switch, or push-type and QR tokens
		// without details.
		return StatusCode.INVALID_INPUT;
	}
	@Override
	public StatusCode verifySecondaryAuthentication(AuthToken authToken) throws IAMException {
		return verify(AuthType.mfa,authToken);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		String eDeviceToken = null;
		try {
			// If encryption fails, device_id is left out, but the rest of the object is still
			// filled.
			eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", device.getDeviceToken(), true);
			jsonObject.put("device_id", eDeviceToken);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while enncrypting device token : ", ex);
		}
		jsonObject.put("device_name", device.getDeviceName());
		// A missing or invalid app version is reported as "1.0".
		jsonObject.put("app_version", !IAMUtil.isValid(device.getAppVersion()) ? "1.0" : device.getAppVersion());
		jsonObject.put("is_primary", device.getIsPrimary());
		// This local value shadows the field. A setup mode of 0 is shown as touch ID.
		MFAPreference pref = (device.getSetupMode() != 0) ? MFAPreference.valueOfInt(device.getSetupMode())
				: MFAPreference.ONEAUTH_TOUCH_ID;

		boolean isFaceId = false;

		// Touch-ID devices are matched against the configured face-ID list after removing
		// whitespace and lowercasing. For example, "Phone X 10" becomes "phonex10", which matches
		// an entry "phonex". Entries are compared as configured, without lowercasing.
		if (pref == MFAPreference.ONEAUTH_TOUCH_ID) {
			String deviceInfo = device.getDeviceInfo();
			deviceInfo = deviceInfo.replaceAll("\\s", "");
			deviceInfo = deviceInfo.toLowerCase();

			List<String> faceIdDevices = AccountsConfiguration.FACEID_DEVICES.getPartitionedValueAsList();

			for (String fdevice : faceIdDevices) {
				if (deviceInfo.contains(fdevice)) {
					isFaceId = true;
					break;
				}
			}
		}
		jsonObject.put("preference_name", pref.getDisplayName());
		jsonObject.put("prefer_option", pref.name());
		jsonObject.put("isFaceid", isFaceId);
		jsonObject.put("pref_option", pref.dbValue());
		return jsonObject;

	}
	
	@Override
	public MFAPreference getMFASigninMode() {
		// Reports the device's stored setup mode, not the preference this factor was built with.
		return MFAPreference.valueOfInt(device.getSetupMode());
	}
	
}
