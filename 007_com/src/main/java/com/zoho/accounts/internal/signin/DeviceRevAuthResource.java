/*
 * Handles reverse sign-in, in which a device generates a QR code and a signed-in device then
 * confirms the user. create checks that the current user is confirmed and returns the data from
 * QRCodeAuthFactor. update looks up the cached state for the temporary token and compares its zuid
 * with the submitted list. On a match it marks the state DEVICE_ALREADY_SIGNED_IN and pushes once.
 * Otherwise it issues a fresh code and, on the first such call, sets up mobile WMS details.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.factors.QRCodeAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeviceRevAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DeviceRevAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			// An unconfirmed user is rejected before any QR code is generated. The catch below
			// rethrows this ICRESTException unchanged rather than turning it into a general error.
			if(!user.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.CONFIRM.ACCOUNT"));
			}
			QRCodeAuthFactor factor = new QRCodeAuthFactor(resourceObject, user, IAMUtil.getCurrentRequest());
			JSONObject respJson = factor.generateForDeviceAuthentication();
			
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(respJson));
		}catch(ICRESTException ie) {
			throw ie;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating QRCode for reverse signin. ",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			String tmpToken = (String)resourceObject.get("token");
			// The cached JSON under the token key holds the shared state: code, zuid, sts, wmsId
			// and the mobile WMS fields. A missing entry or one without "code" means the token is
			// unknown, which is reported as an invalid token.
			JSONObject data = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(tmpToken)));
			WriteResourceObject wro = null;
			
			if(data == null || !data.has("code")) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
			}
			
			// "type" is dropped so any copy written back to the cache below no longer carries it.
			data.remove("type");
			String zuid = data.optString("zuid");
			wro = new WriteResourceObject(restURI);
			
			// zuids is split on commas with no trimming, so only exact entries match. For example,
			// "11,22" matches zuid 22, but "11, 22" yields " 22" and does not.
			if(Arrays.asList(((String)resourceObject.get("zuids")).split(",")).contains(zuid)){
				//user authentication successful
				//if sts is not yet DEVICE_ALREADY_SIGNED_IN, set it and send push
				if(!data.optString("sts").equals(IAMStatusCode.StatusCode.DEVICE_ALREADY_SIGNED_IN.getCode())) {
					if(IAMUtil.isValid(data.optString("wmsId"))) {//To send reverse signin auth. success push.
						AccountsSetup.getInstance().sendCustomMessage(data.optString("wmsId"), "mfaConfig");
						// The wmsId is also cached under a key built from the zuid, with the
						// configured reverse sign-in expiry, in addition to the push.
						Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(zuid), data.optString("wmsId"), AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());
					}
					
					//Store sts as DEVICE_ALREADY_SIGNED_IN
					data.put("sts", IAMStatusCode.StatusCode.DEVICE_ALREADY_SIGNED_IN.getCode());
					Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(tmpToken), data.toString());
				}
				wro.addCustomProperty("zuid", zuid);
			}else {
				//User authentication failed: generate a new code and update cache with it; if the device call wasn't initiated yet, set up the mobile WMS details and send push
				String code = MailUtil.Generator.VerificationCode.generate(AccountsConfiguration.REVERSE_SIGNIN_OTP_CODE_SIZE.toIntValue());
				String mobWmsId = data.optString("mobWmsId");
				String wmsDomain = data.optString("wmsDomain");
				String wmsSubDomain = data.optString("wmsSubDomain");
				
				// The first failed attempt creates an anonymous WMS user named "mob_" plus the
				// token and looks up the mobile WMS domain. It then records
				// DEVICE_INITIAL_CALL_SUCCESS so later failures reuse the stored mobWmsId and
				// domains instead of creating another user.
				if(!data.optString("sts").equals(IAMStatusCode.StatusCode.DEVICE_INITIAL_CALL_SUCCESS.getCode())) {
					Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser("mob_"+tmpToken);
					
					if(annonUser != null) {
						// If either lookup returns null, the values read from the cache are kept
						// and written back unchanged.
						mobWmsId = annonUser.get("mob_"+tmpToken).toString();
						Hashtable wmsMobDomain =  AccountsSetup.getInstance().getWmsDomainForMobile();
						
						if(wmsMobDomain != null) {
							wmsDomain=wmsMobDomain.get("domain").toString();
							wmsSubDomain=wmsMobDomain.get("subdomain").toString();
						}
					}
					
					data.put("mobWmsId", mobWmsId);
					data.put("wmsDomain", wmsDomain);
					data.put("wmsSubDomain", wmsSubDomain);
					data.put("sts", IAMStatusCode.StatusCode.DEVICE_INITIAL_CALL_SUCCESS.getCode());
					
					if(IAMUtil.isValid(data.optString("wmsId"))) {
						AccountsSetup.getInstance().sendCustomMessage(data.optString("wmsId"), "CodeGen");
					}
				}
				// A new code is generated and stored on every mismatch, so earlier codes for this
				// token stop matching the cached state.
				data.put("code",code);
				Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(tmpToken),data.toString());
				
				User user = Util.USERAPI.getUserFromZUID(zuid);
				// The WMS fields are returned only when both mobWmsId and wmsDomain are valid.
				// Code, masked identifier, name and zuid are always returned on this path.
				if(IAMUtil.isValid(mobWmsId) && IAMUtil.isValid(wmsDomain)) {
					wro.addCustomProperty("mobWmsId", mobWmsId)
						.addCustomProperty("wmsDomain", wmsDomain)
						.addCustomProperty("wmsSubDomain", wmsSubDomain);
				}
				wro.addCustomProperty("code", code)
					.addCustomProperty("emailId", SigninUtil.getMorphedIdentifier(user.getDisplayId()))
					.addCustomProperty("name", user.getFirstName(true))
					.addCustomProperty("zuid", zuid);
			}
			return wro;
		}catch(ICRESTException ie) {
			throw ie;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occurred while verifying the token and generating/regenerating code. ",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	
}
