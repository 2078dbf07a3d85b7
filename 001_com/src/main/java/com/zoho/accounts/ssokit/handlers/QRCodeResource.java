/*
 * Builds a QR code for a TV-app device sign-in in response to a REST create call. When the body's
 * qr_type maps to TV_APP and OAuth parameters are in the thread-local store, it asks OAuth2Util
 * for a device code. It then builds a sign-in URL that carries the verification code, renders that
 * URL as an image and returns the image inside the device response. Every other path ends in an
 * error, and any exception is logged and converted by the shared util.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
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
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class QRCodeResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(QRCodeResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        try {
            JSONObject response = null;
            String qrInfo = null;
            // qr_type is read only when a body is present. A null body leaves qrType null, so no
            // branch matches and the call falls through to the invalid-input error.
            AccountsInternalConst.QRType qrType = resourceObject != null ? AccountsInternalConst.QRType.getQRType(resourceObject.getInt("qr_type")) : null;
            if (AccountsInternalConst.QRType.TV_APP == qrType) {
                // The OAuth parameters must have been stored earlier in the same request thread.
                // Without them nothing is generated and the generic error follows.
                OAuthParams oauthParams = (OAuthParams) ThreadLocalObjects.getThreadLocal("OAuthParams");
                if (oauthParams != null) {
                    OAuthResponse oAuthResponse = OAuth2Util.generateDeviceCode(oauthParams);
                    // An error message takes precedence over any verification code. A message that
                    // maps to a known error code is returned with that code's IAM code,
                    // description and i18n key. An unmapped message leaves response null, which
                    // ends in the generic error.
                    if (IAMUtil.isValid(oAuthResponse.getErrorMessage())) {
                        OAuthException.OAuthErrorCode errorCode = OAuthException.OAuthErrorCode.getErrorCode(oAuthResponse.getErrorMessage());
                        if (errorCode != null) {
                            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(errorCode.getIAMErrorCode())
                                    .setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", OAuth2Util.getI18nKeyForOAuthErrorCode(errorCode));
                        }
                    } else if (IAMUtil.isValid(oAuthResponse.getVerificationCode())) {
                        // The device response object itself becomes the reply body, and qr_code is
                        // added onto it below.
                        response = oAuthResponse.getDeviceResponse();
                        // QR payload: sign-in association page URL carrying the verification code and QR type
                        qrInfo = new StringBuilder(Util.getServerUrl(IAMUtil.getCurrentRequest())).append(Util.AccountsUIURLs.ASSOCIATE_QRSIGNIN_PAGE.getURI()).append("?code=").append(oAuthResponse.getVerificationCode()).append("&qrtype=")
                                .append(qrType.getType()).toString();
                    }
                }
            }
            // Both checks are needed because response and qrInfo are set together only in the
            // verification-code branch.
            if (response != null && IAMUtil.isValid(qrInfo)) {
                // Whatever getQRBinaryImage returns is stored as a string under qr_code, next to
                // the device-code fields.
                String qrCodeImage = QRCodeAuthFactor.getQRBinaryImage(qrInfo);
                response.put("qr_code", qrCodeImage);
                restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getMessage());
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
            }
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while generating QRCode", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }

}
