/*
 * Issues a QR code for device sign-in, but only for the TV app QR type. It takes OAuth parameters
 * that earlier request handling placed in thread-local state and uses them to get a device code.
 * From the verification code and QR type it builds a link to the QR sign-in association page. That
 * link is rendered as a QR image and returned inside the device response. Every exception,
 * including those thrown here, goes through one catch that logs it and passes it through the
 * shared conversion.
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
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject rObject) throws ICRESTException {
		try {
			JSONObject response = null;
			String qrInfo = null;
			// A null body leaves qrType null, which falls through to the invalid-input error
			// below.
			AccountsInternalConst.QRType qrType = rObject != null ? AccountsInternalConst.QRType.getQRType(rObject.getInt("qr_type")) : null;
			if (AccountsInternalConst.QRType.TV_APP == qrType) {
				OAuthParams oauthParams = (OAuthParams) ThreadLocalObjects.getThreadLocal("OAuthParams");
				if (oauthParams != null) {
					OAuthResponse oAuthResponse = OAuth2Util.generateDeviceCode(oauthParams);
					// An OAuth error message takes precedence over any verification code. Only
					// messages that map to a known OAuth error code produce a specific error; any
					// other message leaves response null.
					if (IAMUtil.isValid(oAuthResponse.getErrorMessage())) {
						OAuthException.OAuthErrorCode errorCode = OAuthException.OAuthErrorCode.getErrorCode(oAuthResponse.getErrorMessage());
						if (errorCode != null) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
									.setCustomErrorCode(errorCode.getIAMErrorCode())
									.setCustomErrorMessage(errorCode.getDescription())
									.addCustomData("localized_message",
											I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(errorCode)));
						}
					} else {
						if (IAMUtil.isValid(oAuthResponse.getVerificationCode())) {
							response = oAuthResponse.getDeviceResponse();
							// The text encoded in the image is the server URL, then the
							// association page path, then "?code=" with the verification code and
							// "&qrtype=" with the type value.
							StringBuilder qrString = new StringBuilder();
							qrString.append(Util.getServerUrl(IAMUtil.getCurrentRequest()))
									.append(Util.AccountsUIURLs.ASSOCIATE_QRSIGNIN_PAGE.getURI()).append("?code=")
									.append(oAuthResponse.getVerificationCode()).append("&qrtype=")
									.append(qrType.getType());
							qrInfo = qrString.toString();
						}
					}
				}
			}

			// A single gate for every path that produced nothing: non-TV types, missing OAuth
			// parameters, unmapped OAuth errors or an empty verification code.
			if (response ==  null || !IAMUtil.isValid(qrInfo)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
			}
			
			// The image comes from the link text built above, so scanning it leads to the
			// association page with the same verification code.
			String qrCodeImage = QRCodeAuthFactor.getQRBinaryImage(qrInfo);

			// The image is added to the device response itself, so the client receives the
			// device-flow fields and the QR code in one object.
			response.put("qr_code", qrCodeImage);

			restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));

		} catch (Exception e) {
			// Logged as severe before conversion, including errors that were already REST errors,
			// such as those built from OAuth error codes.
			LOGGER.log(Level.SEVERE, "Error while generating QRCode", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
