/*
 * Checks that requests come from registered mobile apps, using a lazily loaded static cache that
 * maps OAuth client IDs to OAuthMobileDetails built from mobile app, device and device-detail
 * resources. Most public methods call initTokenVerifier when the cache is null, then look up the
 * client's entry; clearMobileAudienceCache drops the cache so the next call reloads it. Android
 * instance tokens are checked by querying a remote instance-ID service and comparing package,
 * signer and project. Encrypted app identifiers are AES-decrypted with the device's stored
 * signature as key, then parsed either as separator-delimited fields or as JSON, and their
 * timestamps must fall within 30 minutes of now.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileClientTypes;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileDevicesType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class OAuthMobileSSOUtil {

	private static final Logger LOGGER = Logger.getLogger(OAuthMobileSSOUtil.class.getName());
	/**
	 * Half-width of the accepted window around the current time for payload generation times, in
	 * milliseconds: 30*60*1000 = 1,800,000, i.e. 30 minutes.
	 */
	private static final long IOS_THRESHOLD = 30*60*1000L;

	/**
	 * Null means not loaded. initTokenVerifier replaces it as a whole. Lookups for Android may
	 * also try the key with "_migration" appended.
	 */
	private static Map<String, OAuthMobileDetails> oauthClientIDvsMobileDetails = null;

	private static final String INSTANCEIDSERVICEURL	= "https://iid.googleapis.com/iid/info/";

	public static final String IOS_PROJECT_ID		= "<IOS_PROJECT_ID>";
	public static final String ANDROID_PROJECT_ID	= "<ANDROID_PROJECT_ID>";
	public static final String IOS_AUDIENCE_ID		= "1";
	public static final String APNS_MODE			= "PRD";
	public static final long MOBILE_DEVICE_VERIFY_EXPIRY = 24*60*60*1000L;

	/**
	 * Maps each logical device field to the JSON key used in decrypted payloads and in the objects
	 * returned to callers.
	 */
	public enum MobileDeviceDetails 
	{
		DEVICE_NAME("deviceName"), 
		DEVICE_ID("deviceId"),
		DEVICE_MODEL("deviceModel"),
		MDM_TOKEN("mdm_token"),
		TIME_STAMP("timestamp"),
		PACKAGE_NAME("packageName");

		private String jsonName; 

		MobileDeviceDetails(String jsonName) 
		{ 
			this.jsonName = jsonName; 
		} 

		public String getJsonKey() 
		{
			return this.jsonName;
		}

	}

	/**
	 * Configured build signature with colons removed. verifyAppInstance accepts it as an
	 * alternative to the device's own signer.
	 */
	private static String buildSignature = null;
	/**
	 * Returns true only when the token is valid, the client has cached device details with an
	 * audience ID, the remote lookup succeeds and verifyAppInstance accepts the response. The
	 * token is Base64-decoded and appended to the service URL, and the audience ID is sent as the
	 * Authorization key. Failures during the lookup yield false; only verifyAppInstance can throw
	 * to the caller.
	 */
	public static boolean verifyToken(String instanceToken, String clientId) throws OAuthException 
	{
		String audienceId= null;
		if(oauthClientIDvsMobileDetails == null) 
			initTokenVerifier();

		OAuthMobileDetails mobileDetails = oauthClientIDvsMobileDetails.get(clientId);
		
		if(Util.isValid(instanceToken)) 
		{	
			String url = INSTANCEIDSERVICEURL + new String(CodecUtil.BASE64_DECODE(instanceToken));	
			Map<String, String> headers = new HashMap<String, String>();

			JSONObject token = new JSONObject();
			try {
				// The handler below catches this exception, so a client without device details
				// gets false rather than an exception.
				if(!Util.isValid(mobileDetails) || !Util.isValid(mobileDetails.getDeviceDetails())) 
				{
					throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
				}
				audienceId = mobileDetails.getDeviceDetails().getAudienceId();
				if(audienceId== null) 
				{
					LOGGER.log(Level.INFO, "Noting configured for the client");
					return false;
				}
				headers.put("Authorization", "Key="+audienceId);
				String tokenResponse = CSUtil.connectAndGet(url, headers);
				token = new JSONObject(tokenResponse);
			} 
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Error while verifying mobile app ",e);
				return false;
			} 
			LOGGER.log(Level.INFO, "Instance Id token {0} for client_id {1}", new String[]{token.toString(), clientId});
			return verifyAppInstance(token, mobileDetails);
		}
		return false;
	}

	/**
	 * Accepts when the package equals "application", the signer matches the device or build
	 * signature ignoring case, and "authorizedEntity" equals the configured project ID or
	 * ANDROID_PROJECT_ID. A mismatch throws unauthorized_client when appSigner passes
	 * Util.isValid, and returns false otherwise. A missing required field makes getString throw,
	 * which also becomes unauthorized_client.
	 */
	private static boolean verifyAppInstance(JSONObject tokenResponse, OAuthMobileDetails mobileAppDetails) throws OAuthException 
	{
		try 
		{
			String packName= tokenResponse.getString("application");
			String projectNumber= tokenResponse.getString("authorizedEntity");
			String signature= tokenResponse.optString("appSigner");
			
			// Colons are removed so that, for example, a stored "AB:CD" compares equal to an
			// appSigner of "abcd".
			String buildMachSign = mobileAppDetails.getDevice().getSignature().replaceAll(":", "") ;
			if(mobileAppDetails.getDevice().getPackageName().equals(packName) && (buildMachSign.equalsIgnoreCase(signature) || buildSignature.equalsIgnoreCase(signature))
					&& (mobileAppDetails.getDeviceDetails().getProjectId().equals(projectNumber) || projectNumber.equals(ANDROID_PROJECT_ID))) 
			{
				return true;
			}
			else if(Util.isValid(signature)) 
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
			}
		}
		catch (Exception e) 
		{

			throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
		}
		return false;
	}

	/**
	 * Synchronized, and the null check is repeated inside, so concurrent first callers build the
	 * map only once. The build signature is re-read on every call, even when the map already
	 * exists. On ResourceException the error is logged and the map is left as it was.
	 */
	public synchronized static void initTokenVerifier() 
	{
		try {
			buildSignature = AccountsConfiguration.getConfiguration("cmtools.build.signature", "").replaceAll(":", "");

			if(oauthClientIDvsMobileDetails == null) {
				Map<String, OAuthMobileDetails> oauthCIDvsMobileDetails = new HashMap<String, OAuthMobileDetails>();

				OAuthMobileAppName[] apps = (OAuthMobileAppName[]) OAuthResource.getOAuthMobileAppNameURI("_@DOUBLE_SLASH@").addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEDEVICES.table())
						.addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEDEVICESDETAILS.table()).GETS();
				if(apps != null ) 
				{
					for(OAuthMobileAppName app:apps) 
					{
						List<OAuthMobileDevices> devices = app.getOAuthMobileDevicesList();
						for(OAuthMobileDevices device:devices) 
						{
							// Only the first details record is used. A device with none gets null,
							// which verifyToken treats as unauthorized and verifyAppClientId as a
							// mismatch.
							OAuthMobileDevicesDetails deviceDetails = (device.getOAuthMobileDevicesDetailsCount()> 0) ? device.getOAuthMobileDevicesDetails(0) : null;

							OAuthMobileDetails details = new OAuthMobileDetails(app, device, deviceDetails);
							// If two devices share a client ID, the later one overwrites the
							// earlier.
							oauthCIDvsMobileDetails.put(device.getOauthClientId(), details);
						}
					}
				}
				// The map is assigned only after it is fully built, so readers never see a partial
				// map.
				oauthClientIDvsMobileDetails = oauthCIDvsMobileDetails;
			}
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING, "Exception in loading static cache for google id token verification", e);
		}
	}

	/**
	 * Callers test the map for null, so the next lookup reloads it from the resource store.
	 */
	public static void clearMobileAudienceCache() 
	{
		buildSignature = null;
		oauthClientIDvsMobileDetails = null;
	}


	/**
	 * Decrypts the token with the client's device signature bytes as the AES key and parses the
	 * plaintext split on "__i__". Returns null for a null token, an unknown client or a decryption
	 * failure. An OAuthException from parsing, such as invalid_timestamp, propagates.
	 */
	public static JSONObject getTokenForIOS(String signedToken, String clientID, boolean is_android, boolean is_new_encr) throws OAuthException 
	{

		if(signedToken != null) 
		{
			try 
			{
				if(oauthClientIDvsMobileDetails == null) 
				{
					initTokenVerifier();
				}
				
				if(is_android && oauthClientIDvsMobileDetails.containsKey(clientID + "_migration"))
				{
					clientID = clientID + "_migration";
				}
				
				String key = null;
				OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientID);
				if(details!=null) {
					key = details.getDevice().getSignature();
				}
				if(key == null) {
					return null;
				}
				// The signature must be 16, 24 or 32 bytes long to form an AES key. Otherwise
				// cipher init throws, and the handler turns that into null.
				SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");  
				Cipher cipher = null;
				
				// CBC with the first 16 characters of the client ID as IV is used only for Android
				// devices when is_new_encr is set; all other cases use ECB without an IV. A client
				// ID shorter than 16 characters throws, which yields null.
				if(details.getDevice().getAppType() == MobileDevicesType.ANDROID.getDeviceOrdinal() && is_new_encr) {
					IvParameterSpec iv = new IvParameterSpec(clientID.substring(0,16).getBytes());
					cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
					cipher.init(Cipher.DECRYPT_MODE, aesKey, iv); 
				}else {
					cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); 
					cipher.init(Cipher.DECRYPT_MODE, aesKey);  
				}
				

				byte[] decordedValue = CodecUtil.BASE64_DECODE(signedToken);
				String decrypted = new String(cipher.doFinal(decordedValue));

				return getTokenForMobile(decrypted,"__i__");
			} 
			catch (Exception e) 
			{
				if(e instanceof OAuthException) {
					throw (OAuthException)e;
				}
				LOGGER.log(Level.WARNING, "Exception in validating IOS key", e);
			}
		}
		return null;
	}

	/**
	 * Chooses a layout by field count. Example with separator "__i__" and T as the current millis:
	 * "m__i__x__T__n__k" gives 5 fields, so deviceModel "m", deviceName "n" and deviceToken "k".
	 * String.split drops trailing empty fields, and a non-numeric timestamp is caught and returns
	 * null.
	 */
	public static JSONObject getTokenForMobile(String decrypted, String sepeartor) throws OAuthException 
	{
		try
		{
			if(decrypted == null)
				return null;
			
			String[] splited = decrypted.split(sepeartor);
			JSONObject job = new JSONObject();

			if(splited.length == 3) 
			{
				long genTime = Long.parseLong(splited[2]);
				// A 3-field payload outside the window falls through to the count check below and
				// returns null.
				if(genTime < System.currentTimeMillis()+IOS_THRESHOLD &&  genTime > System.currentTimeMillis()-IOS_THRESHOLD)
				{
					job.put(MobileDeviceDetails.DEVICE_MODEL.getJsonKey(), splited[0]);
					return job;
				}
			}

			// Two fields carry only an MDM token, and no timestamp is checked.
			if(splited.length == 2) 
			{
				job.put("mdmToken", splited[0]);
				return job;
			}

			// Only 4, 5, 7 or 8 fields pass here. The timestamp sits at index 2, the model at 0
			// and the name at 3.
			if(!(splited.length == 4 || splited.length == 7 || splited.length == 5 || splited.length == 8))
				return null;

			long genTime = Long.parseLong(splited[2]);
			// Both bounds are exclusive, so a payload exactly 30 minutes old is rejected with
			// invalid_timestamp.
			if(!(genTime < System.currentTimeMillis()+IOS_THRESHOLD &&  genTime > System.currentTimeMillis()-IOS_THRESHOLD)) 
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_timestamp);
			}

			job.put(MobileDeviceDetails.DEVICE_MODEL.getJsonKey(), splited[0]);
			job.put(MobileDeviceDetails.DEVICE_NAME.getJsonKey(), splited[3]);

			if(splited.length == 7) 
			{
				job.put("clientID", splited[4]);
				job.put("app_name", splited[5]);
				job.put("authtoken", splited[6]);
			}
			if(splited.length == 5) 
			{
				job.put("deviceToken", splited[4]);
			}
			if(splited.length == 8) 
			{
				job.put("deviceToken", splited[7]);
			}

			return job;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception in validating IOS key", e);
			if(e instanceof OAuthException) 
			{
				throw (OAuthException)e;
			}
		}
		return null;
	}

	/**
	 * True when the cached device details' app client ID equals googleClientId ignoring case. A
	 * null googleClientId makes equalsIgnoreCase false.
	 */
	public static boolean verifyAppClientId(String clientId, String googleClientId) 
	{

		if(Util.isValid(clientId)) {
			if(oauthClientIDvsMobileDetails == null) {
				initTokenVerifier();
			}
			OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientId);
			
			if(details != null && details.getDeviceDetails() != null && details.getDeviceDetails().getAppClientId().equalsIgnoreCase(googleClientId)) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The Android token is not encrypted. It is only Base64-decoded with the platform charset and
	 * split on "__and__".
	 */
	public static JSONObject getTokenForAndroid(String token) throws OAuthException 
	{
		try 
		{
			byte[] decordedValue = CodecUtil.BASE64_DECODE(token);
			String decrypted = new String(decordedValue);
			return getTokenForMobile(decrypted,"__and__");
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception in validating Android key", e);
			if(e instanceof OAuthException) 
			{
				throw (OAuthException)e;
			}
		}
		return null;
	}

	/**
	 * Plain cache lookup. Unlike getSignature, it never tries the "_migration" key.
	 */
	public static OAuthMobileDetails getAppDetails(String clientId) 
	{

		if(Util.isValid(clientId)) 
		{
			if(oauthClientIDvsMobileDetails == null) 
			{
				initTokenVerifier();
			}
			OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientId);
			return details;
		}
		return null;
	}

	/**
	 * Returns the production mobile app details matching the given types
	 * @param appType -1 if it has to fetch all the app details
	 * @param deviceType device type the details must match
	 * @return List of OAuthMobileDetails
	 */
	public static List<OAuthMobileDetails> getMobileDetails(int appType, int deviceType) 
	{
		List<OAuthMobileDetails> appDetals = new ArrayList<>();

		if(oauthClientIDvsMobileDetails == null) 
		{
			initTokenVerifier();
		}
		// Keeps production clients whose device app type equals deviceType; an appType of -1
		// matches any app type. The result follows HashMap iteration order.
		for(Map.Entry<String, OAuthMobileDetails> entry : oauthClientIDvsMobileDetails.entrySet())
		{
			OAuthMobileDetails detail = oauthClientIDvsMobileDetails.get(entry.getKey());
			if((appType == -1 || detail.getAppType().getType() == appType)&& (detail.getDevice().getClientType() == MobileClientTypes.PRODUCTION.getType()) && (detail.getDevice().getAppType() == deviceType)) 
			{
				appDetals.add(detail);
			}
		}
		return appDetals;
	}
	
	
	/**
	 * Resolves the OAuthClient from its group and ID, then delegates with is_android false, so the
	 * "_migration" key is never consulted on this path.
	 */
	public static JSONObject verifyMobileAppRequest(String appIdentifier, String clientID,
			boolean isClientPortal, boolean is_new_encr) throws Exception 
	{
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
			return verifyMobileAppRequest(appIdentifier, client , isClientPortal, false, is_new_encr);
	}

	/**
	 * To validate mobile app request
	 * @param appIdentifier string
	 * @param client OAuthClient
	 * @param is_android 
	 * @return JSONObject
	 * @throws Exception
	 */
	public static JSONObject validateMobileAppRequest(String appIdentifier, OAuthClient client, boolean is_android, boolean is_new_encr) throws Exception 
	{
		// Selects key and cipher as getTokenForIOS does, but expects the plaintext to be JSON with
		// a "timestamp" field. Decryption or JSON errors, including a missing timestamp, are
		// logged and return null. OAuthException propagates.
		OAuthMobileDetails details = OAuthMobileSSOUtil.getSignature(client.getClientId(), is_android);
		if(details != null) 
		{
			try {
				SecretKeySpec aesKey = new SecretKeySpec(details.getDevice().getSignature().getBytes(), "AES");  
				Cipher cipher = null;
				
				if(details.getDevice().getAppType() == MobileDevicesType.ANDROID.getDeviceOrdinal() && is_new_encr) {
					IvParameterSpec iv = new IvParameterSpec(client.getClientId().substring(0,16).getBytes());
					cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
					cipher.init(Cipher.DECRYPT_MODE, aesKey, iv); 
				}else {
					cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); 
					cipher.init(Cipher.DECRYPT_MODE, aesKey);  
				}
				
	
				byte[] decordedValue = CodecUtil.BASE64_DECODE(appIdentifier);
				String decrypted = new String(cipher.doFinal(decordedValue));
	
				JSONObject appDetails = new JSONObject(decrypted);
	
				long genTime = appDetails.getLong(MobileDeviceDetails.TIME_STAMP.getJsonKey());
				// The inverse of the window check, so an exact ±30-minute value is rejected.
				// SSO_MOBILEAPP clients are exempt and accept any timestamp.
				if(genTime >= System.currentTimeMillis()+IOS_THRESHOLD || genTime <= System.currentTimeMillis()-IOS_THRESHOLD) 
				{
					if(client.getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
						throw new OAuthException(OAuthException.OAuthErrorCode.invalid_timestamp);
					}
					
				}
				// The app type is added so verifyMobileAppRequest can pass it to the device store.
				appDetails.put("appType", details.getAppType().getType());
				return appDetails;
			}
			catch(Exception e) {
				if(e instanceof OAuthException) {
					throw (OAuthException)e;
				}
				LOGGER.log(Level.INFO, "@@@ App Identifier : {0}", appIdentifier);
				LOGGER.log(Level.SEVERE, "Exception while decrypting the app Identifier ",e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * To verify mobile app request
	 * @param appIdentifier string
	 * @param client OAuthClient
	 * @param isClientPortal
	 * @param is_android 
	 * @return JSONObject
	 * @throws Exception
	 */
	public static JSONObject verifyMobileAppRequest(String appIdentifier, OAuthClient client, boolean isClientPortal, boolean is_android, boolean is_new_encr) throws Exception 
	{
		// Returns null when validation fails. Client-portal requests get an empty object. Other
		// requests record the device through addOrModifyUserDevice and return its ID with the
		// "mdm_token" value, which is empty if absent.
		JSONObject appDetails = validateMobileAppRequest(appIdentifier, client, is_android, is_new_encr);
		
		if(appDetails != null) {
			JSONObject output = new JSONObject();
			 
				if(!isClientPortal) 
				{
					output.put("deviceToken", appDetails.optString(MobileDeviceDetails.MDM_TOKEN.getJsonKey()));

					String deviceId = OAuthDBUtil.addOrModifyUserDevice(appDetails, appDetails.optInt("appType"));
					output.put("deviceId", deviceId);
				}

			return output;
		}
		
		return null;
	}
	
	
	/**
	 * Returns the whole cached details entry, not just a signature, and prefers the "_migration"
	 * entry for Android when it exists.
	 */
	public static OAuthMobileDetails getSignature(String clientID, boolean is_android) 
	{
		if(oauthClientIDvsMobileDetails == null) 
		{
			initTokenVerifier();
		}
		
		if(is_android && oauthClientIDvsMobileDetails.containsKey(clientID + "_migration"))
		{
			clientID = clientID + "_migration";
		}
		
		OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientID);
		return details;
	}

	public static final String PRE_SHARED_KEY = "<PRE_SHARED_KEY>"; 
	/**
	 * AES/ECB with the PRE_SHARED_KEY bytes as key, UTF-8 plaintext and URL-safe Base64 output.
	 * decryptWithAESForToken reverses it. Any failure, including null input, is logged and returns
	 * null.
	 */
	public static String encryptWithAESForMDMToken(String plainText)
	{
		try {
		    SecretKeySpec aesKey = new SecretKeySpec(PRE_SHARED_KEY.getBytes(), "AES");  
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] encryptedValue = plainText.getBytes("UTF-8"); 
			return CodecUtil.BASE64_URL_ENCODE(cipher.doFinal(encryptedValue));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating aes encrypted token ",e);
			return null;
		}
	}

	/**
	 * Reverses encryptWithAESForMDMToken but builds the result with the platform default charset.
	 * A malformed or tampered token makes doFinal throw, which returns null.
	 */
	public static String decryptWithAESForToken(String token)
	{
		try {
			SecretKeySpec aesKey = new SecretKeySpec(PRE_SHARED_KEY.getBytes(), "AES");  
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			byte[] decordedValue = CodecUtil.BASE64_URL_DECODE(token);
            return new String(cipher.doFinal(decordedValue));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting token",e);
			return null;
		}
	}

}
