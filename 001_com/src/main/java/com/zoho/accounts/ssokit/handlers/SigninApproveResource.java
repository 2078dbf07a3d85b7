/*
 * Lets a signed-in user act on a pending device sign-in whose device code is the REST resource
 * identifier. The matching device token is loaded and checked for existence, age and prior
 * verification. The token then initialises the thread-local OAuth parameters, which supply the
 * client. Clients restricted for the user are refused. After that, approve_type selects one of two
 * actions: record the user's approve-or-reject decision on the token, or return the requested
 * scopes and app name for a consent screen. Any exception is logged and converted through the
 * shared util.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SigninApproveResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(SigninApproveResource.class.getName());


    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            OAuthParams oauthParams = (OAuthParams) ThreadLocalObjects.getThreadLocal("OAuthParams");
            // The token is looked up only when OAuthParams exist in the thread-local store.
            // Otherwise deviceToken stays null and the call fails with invalid_code.
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken deviceToken = oauthParams != null ? OAuthDBUtil.fetchOAuthDeviceToken((String) restURI.getResourceIdentifer(), null, OAuthDCHandling.DetailType.DEVICE) : null;
            // device codes are valid for five minutes and can be verified only once
            OAuthException.OAuthErrorCode errorCode = deviceToken == null ? OAuthException.OAuthErrorCode.invalid_code : (((deviceToken.getCreatedTime() + 300000L) < System.currentTimeMillis()) ? OAuthException.OAuthErrorCode.expired : (deviceToken.getVerificationStatus() != 0 ? OAuthException.OAuthErrorCode.already_verified : null));
            if (errorCode != null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(errorCode.getIAMErrorCode())
                        .setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", OAuth2Util.getI18nKeyForOAuthErrorCode(errorCode));
            }
            // The client object is read from oauthParams only after this initialisation. If it is
            // still null, the call fails with invalid_client.
            oauthParams.initForDeviceRequest(deviceToken);
            if (oauthParams.getOAuthClientObject() == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(OAuthException.OAuthErrorCode.invalid_client.getIAMErrorCode())
                        .setCustomErrorMessage(OAuthException.OAuthErrorCode.invalid_client.getDescription()).addCustomData("localized_message", OAuth2Util.getI18nKeyForOAuthErrorCode(OAuthException.OAuthErrorCode.invalid_client));
            }
            User user = IAMUtil.getCurrentUser();
            // The restriction type is looked up from the current user's two ids and the client's
            // id. Permanent and temporary restriction both deny with access_denied_admin, and
            // every other type is let through.
            AccountsConstants.ClientWhiteListedType wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), user.getZuid(), oauthParams.getOAuthClientObject().getClientZid());
            if (AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED == wlType || AccountsConstants.ClientWhiteListedType.TEMPORARY_RESTRICTED == wlType) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(OAuthException.OAuthErrorCode.access_denied_admin.getIAMErrorCode())
                        .setCustomErrorMessage(OAuthException.OAuthErrorCode.access_denied_admin.getDescription()).addCustomData("localized_message", OAuth2Util.getI18nKeyForOAuthErrorCode(OAuthException.OAuthErrorCode.access_denied_admin));
            }
            // As with the token checks, a missing body leaves type null, and the call ends in the
            // generic invalid-input error.
            AccountsInternalConst.SigninApproveType type = resourceObject != null ? AccountsInternalConst.SigninApproveType.getApproveType(resourceObject.getInt("approve_type")) : null;
            if (AccountsInternalConst.SigninApproveType.SSOKIT_DEVICE_APPROVE == type) {
                IAMStatusCode.StatusCode statusCode = null;
                String message = null;
                // Only the VERIFIED status value approves. Any other number, including unexpected
                // ones, is recorded as a rejection.
                int status = resourceObject.getInt("status");
                if (AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus() == status) {
                    // Scopes are granted before the token is marked verified. If granting throws,
                    // the update below never runs and the token keeps its current status.
                    OAuthUserAction.addApprovedScopesToUser(request, oauthParams);
                    OAuth2Util.updateApproveForDevice(oauthParams, deviceToken, AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
                    statusCode = IAMStatusCode.StatusCode.DEVICE_SIGNIN_APPROVED;
                    message = "IAM.DEVICEOAUTH.REQ.APPROVED.MESSAGE";
                } else {
                    OAuth2Util.updateApproveForDevice(oauthParams, deviceToken, AccountsInternalConst.DeviceVerificationStatus.REJECTED.getDeviceVerificationStatus());
                    statusCode = IAMStatusCode.StatusCode.DEVICE_SIGNIN_REJECTED;
                    message = "IAM.DEVICEOAUTH.REQ.REJECTED";
                }
                // The reply carries only a status code, message and localized text. No resource
                // object is attached.
                restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage())
                        .addCustomProperty("localized_message", I18NUtil.getMessage(message));
                return new WriteResourceObject(restURI);
            } else if (AccountsInternalConst.SigninApproveType.SSOKIT_DEVICE_CONSENT == type) {
                // The consent path writes nothing in this method. It returns the requested scopes
                // rendered as JSON together with the client's name.
                List<OAuthScopeDetails> scopeDetails = oauthParams.getScopesDetail();
                JSONObject response = new JSONObject().put("scopes_consent", OAuth2Util.scopesasJSON(scopeDetails, request));
                response.put("app_name", oauthParams.getOAuthClientObject().getClientName());
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
            }
            // Reached when approve_type is missing or maps to neither supported type.
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        } catch (Exception e) {
            // The ICRESTExceptions thrown above are caught here as well, so every failure is
            // logged before conversion.
            LOGGER.log(Level.SEVERE, "Error while signin approve", e);
            throw Util.getICRESTException(e);
        }
    }

}
