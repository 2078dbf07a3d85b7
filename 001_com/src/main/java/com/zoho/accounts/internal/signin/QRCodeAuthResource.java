/*
 * Serves the REST calls for signing in by QR code. create asks a QRCodeAuthFactor for the JSON
 * that starts a primary-authentication QR sign-in. update takes the resulting token from the
 * Z-Authorization header and reads it as a QRCodeJWEToken. It then looks up a cache hash keyed by
 * the token's session id and deletes it, so each stored result is handed out once. From that hash
 * it reports a pending or error status, answers with a redirect to another data centre, or
 * finishes the sign-in on this server through SigninUtil.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.factors.QRCodeAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class QRCodeAuthResource  extends ICRESTResourceHandler{
    private static final Logger LOGGER = Logger.getLogger(QRCodeAuthResource.class.getName());
	
	/**
	 * Any failure while generating is logged and turned into a GENERAL_ERROR carrying the
	 * ERROR_IN_PROCESS code. On success, the QRCODE_GENERATED_SUCCESS code and message are added
	 * to the representation.
	 */
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            QRCodeAuthFactor factor= new QRCodeAuthFactor(resourceObject,null,IAMUtil.getCurrentRequest());
            JSONObject respJson= factor.generateForPrimaryAuthentication();
            restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getMessage());
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(respJson));
        } 
        catch (Exception ex) 
        {
            LOGGER.log(Level.WARNING, "Exception while generating QRCodeJWEToken", ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        AuthHeader authHeader;
        // Only the Z-Authorization header is looked at. If it is absent, cannot be parsed into an
        // AuthHeader, or holds no valid and unexpired QR token, control falls through to the
        // INVALID_TOKEN exception at the end of the method.
        if(IAMUtil.isValid(request.getHeader("Z-Authorization"))) 
        {
            authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
            if (authHeader != null) {
                try{
                    // The token must pass the JWE validity check and then the time check in
                    // getQRCodeTokenObj; failing either gives null.
                    QRCodeJWEToken jweToken = JSONWebEncryption.isValidToken(authHeader.getAuthtoken()) ? QRCodeJWEToken.getQRCodeTokenObj(authHeader.getAuthtoken()) : null;
                    if (jweToken != null) {
                        // The hash is kept in the optional cache pool under a key built from the
                        // token's session id. Its fields error_status, user_location,
                        // signin_status and zid decide the outcome below.
                        Map<String, String> map =  (Map<String, String>) Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getQRCodeSigninKey(jweToken.getSessionId()));
                        // A missing entry is answered with DEVICE_PUSH_PENDING rather than an
                        // invalid-token error.
                        if(map== null)
                            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"));

                        else if(map.containsKey("error_status")) {
                        	// The stored integer is mapped to a SmartSigninStatus. Its status code
                        	// and the matching policy i18n key are passed to the captcha-and-error
                        	// helper.
                        	AccountsInternalConst.SmartSigninStatus status = AccountsInternalConst.SmartSigninStatus.getInstance(IAMUtil.getInt(map.get("error_status")));
                        	SigninUtil.incrementCaptchaAndThrowError(null, null, null, request, ICRESTErrorCode.INVALID_AUTHTOKEN, status.getStatusCode(), SigninUtil.getI18NKeyForPolicyErrors(status.getStatusCode(), null), false, false);
                        }
                        // The entry is deleted before it is used further. A rejected request or a
                        // later exception therefore still uses up the stored result.
                        Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getQRCodeSigninKey(jweToken.getSessionId()));
                        JSONObject responseData = null;
                        
                        // A user_location entry sends the sign-in to another data centre, which is
                        // only allowed when signin_status equals ACCEPTED.
                        if(map.containsKey("user_location")) {
                        	
                        	if(AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() != IAMUtil.getInt(map.get("signin_status")))
                        		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED"));
                        	SystemResourceProto.DCLocation dcLocation = DCLUtil.getDCLocation(map.get("user_location"));
                        	SignInParams sparams = new SignInParams(request);
                            // The redirect is built from the target DC's server URL and the
                            // cross-DC QR sign-in path, with the raw token as digest. The service
                            // name and URL are then added URL-encoded. IAM_CID and the MDM token
                            // are appended unencoded, and only when they are valid.
                            StringBuilder redirectUrl = new StringBuilder(dcLocation.getServerUrl()).append(Util.AccountsUIURLs.CROSSDC_QRSIGNIN_REDIRECT.getURI()).append("?digest=").append(authHeader.getAuthtoken());
                            redirectUrl.append("&servicename=").append(Util.encode(sparams.getServiceName())).append("&serviceurl=").append(Util.encode(sparams.getServiceUrl()));
                            if(IAMUtil.isValid(sparams.getIAM_CID()))
                                redirectUrl.append("&").append("IAM_CID").append("=").append(sparams.getIAM_CID());
                            if(IAMUtil.isValid(sparams.getMdmToken()))
                                redirectUrl.append("&token=").append(sparams.getMdmToken());
                            responseData = new JSONObject().put("redirect_uri", redirectUrl.toString()).put("code", IAMStatusCode.StatusCode.CROSSDC_SMART_SIGNIN_SUCCESS);
                            restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.CROSSDC_SMART_SIGNIN_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.CROSSDC_SMART_SIGNIN_SUCCESS.getMessage());
                        }
                        else {
                        	// The cache map is stored under "ar_data" in the thread-local objects,
                        	// where code running later on this thread can reach it.
                        	ThreadLocalObjects.addToThreadLocal("ar_data", map);
    		                SignInParams params = new SignInParams(request);
    		                // Keep-me-signed-in is turned off only when the enable.keepme.signin
    		                // setting is true and the request body's remember flag is false. Each
    		                // such case is counted in the audit stats.
    		                if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.keepme.signin", false) && !resourceObject.getBoolean("remember") ) {
    		                	params.setRemeberSignin(false);
    		                	AccountsSetup.getInstance().incrementAuditStats("DISABLE_KEEP_ME_SIGNIN");
    		                }
                        	QRCodeAuthFactor factor = new QRCodeAuthFactor(resourceObject,null,IAMUtil.getCurrentRequest());
                        	// The user comes from the zid recorded in the cache entry, not from
                        	// the request. verifyAndHandleNewSession then builds the response for
                        	// the new session.
                        	User user = Util.USERAPI.getUserFromZUID((String)map.get("zid"));
		                	responseData = SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, request, restURI, params);
                        }
	
                        return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseData));
                    }
                }
                catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while verifing QRCodeJWEToken", ex);
                    if(ex instanceof ICRESTException)
                        throw (ICRESTException)ex;
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
            }
		}
        // Reached when the header is missing, the AuthHeader is null, or the token was not
        // accepted.
        throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
    }

}
