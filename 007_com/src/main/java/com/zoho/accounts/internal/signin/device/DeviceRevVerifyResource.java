/*
 * Runs the two REST steps of a reverse device sign-in, both working on one cache entry found by a
 * temporary token. The create step checks that the entry is in its initial state and that the
 * submitted code matches. It then moves the entry to the verified state, writes it back, and may
 * push a "chkVerSts" message to the mobile client. The update step accepts only a verified entry
 * and the same code. It validates the OAuth request of an SSO mobile app, derives a device id,
 * issues an authorization code for the stored zuid, and deletes the entry, so create must succeed
 * before update can.
 */
package com.zoho.accounts.internal.signin.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.GoogleInstanceIDTokenVerifier;
import com.zoho.accounts.internal.oauth2.IntegrityTokenVerifier;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DeviceRevVerifyResource extends ICRESTResourceHandler {
	
	private static final Logger  LOGGER   = Logger.getLogger(DeviceRevVerifyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			
			// The token from the request body is the only key to the cache entry; every state
			// check below reads fields of that entry.
			String tmpToken = (String) resourceObject.get("token");
			JSONObject data = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(tmpToken)));
			// An entry that cannot be found or converted to JSON falls through to the
			// INVALID_TOKEN error at the end.
			if(data != null) {
				String status = data.optString("sts");
				if(status.equals(IAMStatusCode.StatusCode.DEVICE_INITIAL_CALL_SUCCESS.getCode())) {
					// optString yields "" when the entry has no code, so the comparison then fails
					// for any submitted value and INVALID_VERIFICATION_CODE is thrown.
					if(!data.optString("code").equals(resourceObject.get("code"))) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.INVALID.VERIFY.CODE"));
					}
					// mobWmsId and wmsDomain are removed before the write-back so the stored entry
					// no longer carries them; the removed id is kept only for the push sent after
					// the write.
					String mobWmsId = (String) data.remove("mobWmsId");
					data.remove("wmsDomain");
					data.put("sts",IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode());
					// Rewriting the entry under the same key with the verified status is what lets
					// the later update call pass its status check.
					Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(tmpToken), data.toString());
					// The push is skipped when the entry held no valid mobile id; verification
					// still succeeds.
					if(IAMUtil.isValid(mobWmsId)) {
						AccountsSetup.getInstance().sendCustomMessage(mobWmsId,"chkVerSts");
	    			}
					restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED"));
					return new WriteResourceObject(restURI);
				}
				else if(status.equals(IAMStatusCode.StatusCode.DEVICE_ALREADY_SIGNED_IN.getCode())) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_ALREADY_SIGNED_IN.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_ALREADY_SIGNED_IN.getMessage());
				}
				else if(data.has("code"))  { 
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getMessage());
				}
			}
			// Reached when the entry is missing or its status matches none of the branches above.
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
		}
		catch (ICRESTException e) {
			// REST errors are rethrown unchanged so their specific codes are not replaced by the
			// generic ERROR_IN_PROCESS below.
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception when verifying random number : " ,e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String tmpToken, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			JSONObject data = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(tmpToken)));
			// An entry without an "sts" field is treated like a missing one and ends with
			// INVALID_TOKEN.
			if(data != null && data.has("sts") ) {
				String status = data.optString("sts");
				if(status.equals(IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode())) {
					// The same code checked in create must be sent again, so a caller holding only
					// the token cannot finish the sign-in.
					if(!data.optString("code").equals(resourceObject.get("code"))) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.INVALID.VERIFY.CODE"));
					}
					// The OAuth parameters come from the current servlet request, not from the
					// resource body.
					OAuthParams params = new OAuthParams(request);
					// Stays null on success; the catch blocks or a failed authorization code set
					// it, and a non-null value is turned into a REST error after the try.
					OAuthException.OAuthErrorCode oAuthErrorCode = null;
					try {
						params.validateParams();
						OAuthResourceProto.OAuthAppGroup.OAuthClient client = params.getOAuthClientObject();
						// A resolved client must be of the SSO mobile app type, and the request
						// must carry ss_id; either failure becomes an OAuth error code.
						if (client != null && client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
							throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
						}
						else if(request.getParameter("ss_id")==null) {
							throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
						}
						// The user is taken from the zuid stored in the cache entry, not from
						// anything in the request.
						String zuid = data.optString("zuid");
						User user = Util.USERAPI.getUserFromZUID(zuid);
						if (!OAuth2Util.isClientAccesable(client, user)) {
							throw new OAuthException(OAuthException.OAuthErrorCode.access_denied_admin);
						}
						else {
							String deviceId = null;
							// A deviceId from verified app details can be replaced below when both
							// a device model and a device name are found.
							if(request.getParameter("app_verify")!=null) {
								JSONObject appDetails = OAuthMobileSSOUtil.verifyMobileAppRequest(request.getParameter("app_verify"),client,params.isClientPortal(), false,Boolean.parseBoolean(request.getParameter("is_new_encr")));
								deviceId = appDetails.optString("deviceId");
							}
							String deviceModel="";  String deviceName = "";
							// The iOS path reads model and name from the signed rook_cook token; a
							// token that cannot be read rejects the client.
							if(request.getParameter("rook_cook")!=null && request.getParameter("ss_id")!=null) {
								String signedToken = request.getParameter("rook_cook");
								JSONObject token = OAuthMobileSSOUtil.getTokenForIOS(signedToken, params.getClientId(), false, false);
								if(token == null) {
									throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
								}
								deviceModel = token.optString("deviceModel");
								deviceName = token.optString("deviceName");
							}
							else if(! Boolean.parseBoolean(AccountsConfiguration.getConfiguration("google.apis.disabled","false")) && (request.getParameter("instcook")!=null && request.getParameter("ss_id")!=null)) {
								String signedToken = request.getParameter("instcook");
								IntegrityTokenVerifier verifier = new GoogleInstanceIDTokenVerifier();
								OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(params.getClientId());
								if(verifier.verifyToken(signedToken, params.getClientId(), details)) {
									JSONObject token = OAuthMobileSSOUtil.getTokenForAndroid(request.getParameter("token"));
									if(token!=null) {
										deviceModel = token.optString("deviceModel");
										deviceName = token.optString("deviceName");
									}
								}
							}
							// Both values must be valid for the derived device id to replace the
							// one from app_verify; with only one of them the earlier id is kept.
							if(IAMUtil.isValid(deviceName) && IAMUtil.isValid(deviceModel)) {
								deviceId = OAuthMobileAction.getDeviceInfo(deviceModel, deviceName);
							}
							String oAuthRespParams = OAuthMobileAction.getMobileAppParams(params,request.getParameter("ss_id"),deviceId, user);

							// The code is issued for the zuid and zaid of the stored user; a
							// non-null error message means no code was made.
							OAuthResponse oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
							if(oAuthResponse.getErrorMessage() == null) {
								String grantRedirectURL = oAuthResponse.getGrantRedirectURL(false, true);
								if(IAMUtil.isValid(oAuthRespParams)) {
									// Extra mobile parameters are appended with "&", so the grant
									// URL is assumed to already hold a query string.
									grantRedirectURL=grantRedirectURL+"&"+oAuthRespParams;
								}
								LogsThreadLocal.setTokenCreationStatus("true");
								// The entry is deleted only after a successful grant, so the token
								// cannot be used twice, while a failed attempt leaves it in place
								// for a retry.
								Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(tmpToken));
								if(IAMUtil.isValid(data.optString("wmsId"))) {
									// A stored wmsId is saved again under a key built from the
									// zuid, with the configured reverse sign-in expiry.
									Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(zuid), data.optString("wmsId"),AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());
								}
								restURI.getRESTRepresentation()
								.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getCode())
								.setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED"));
								return new WriteResourceObject(restURI).addCustomProperty("redirectURL",grantRedirectURL);
							}
							else {
								// The provider's error message is mapped to an OAuth error code
								// and thrown after the try.
								oAuthErrorCode = OAuthException.OAuthErrorCode.getErrorCode(oAuthResponse.getErrorMessage());
							}
						}
					}
					catch (ResourceException e) {
						LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode", e);
						oAuthErrorCode = OAuthException.OAuthErrorCode.general_error;
					}
					catch(OAuthException e) {
						oAuthErrorCode = e.getErrorCode();
					}
					// The error description is recorded as the token-creation status for logging
					// before the REST error is thrown.
					if(oAuthErrorCode != null) {
						LogsThreadLocal.setTokenCreationStatus(oAuthErrorCode.getDescription());
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(oAuthErrorCode.name())
						.setCustomErrorMessage(oAuthErrorCode.getDescription()).addCustomData("localized_message", oAuthErrorCode.getDescription());
					}
				}
				else if(status.equals(IAMStatusCode.StatusCode.DEVICE_INITIAL_CALL_SUCCESS.getCode())) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"));
				}
			}
			// Reached for a missing entry, an entry without a status, or any status other than the
			// two handled above.
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));	
		}
		catch (ICRESTException e) {
			throw e;
		}
		catch(Exception e) {
			// Any unexpected failure is logged and hidden behind the generic ERROR_IN_PROCESS
			// code.
			LOGGER.log(Level.WARNING, "Exception when generating oauth token for device : " ,e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
