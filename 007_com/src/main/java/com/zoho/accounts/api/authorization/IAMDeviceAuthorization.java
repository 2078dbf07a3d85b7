/*
 * Authorizes REST calls from a registered mobile device by checking a signature over its device
 * token and a nonce. authorize() first lets excluded resources through via SSO-kit token
 * authorization or a private-IP check. Other calls need an SSO_MOBILEAPP OAuth token, a two-part
 * Z-Authorization header and a device_token that resolves to a stored user device. It may update a
 * migrated device's mode, rejects stale nonces on non-GET calls, verifies the signature with the
 * device's public key, and stores the device in a thread local. Any failure is rethrown through
 * getICRESTException.
 */
package com.zoho.accounts.api.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class IAMDeviceAuthorization extends IAMResourceAuthorization {
  
  private static final Logger LOGGER = Logger.getLogger(IAMDeviceAuthorization.class.getName());
  
  @Override
  public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
    User user = IAMUtil.getCurrentUser();
    try
    {
      HttpServletRequest request = IAMUtil.getCurrentRequest();
      String resourceName = restUri.getRMD().getResourceName();
      // When Util.isArattai() holds and the resource matches the exclude pattern, device signing
      // is skipped: OAuth calls use IAMSSOKitTokenAuthorization, and other calls must come from a
      // private IP.
      if (Util.isArattai() && ((Pattern) AccountsConfiguration.DEVICE_AUTHORIZE_EXCLUDE_RESOURCE_PATTERN.getValue()).matcher(resourceName).matches()) {
        if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
          new IAMSSOKitTokenAuthorization().authorize(restUri, method, rr);
        }
        else {
          if(!IAMUtil.isPrivateIP(request)) {
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.OA107.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.OA107.name());
          }
        }
        return;
      }
      OAuthToken oauth = AccountsUtil.getCurrentOAuthToken();
      // Only a token whose client type maps to SSO_MOBILEAPP passes; a null token fails without a
      // log line.
      if (oauth == null || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oauth.getClientType()) !=  AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP) {
        if (oauth != null) {
          LOGGER.log(Level.INFO, "Calls should only come from Zoho OneAuth Apps, client Zid {0}, client Type {1}", new Object[] { oauth.getClientZID(), oauth.getClientType() });
        }
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.OA107.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.OA107.name());
      }
      String authheader = request.getHeader("Z-Authorization");
      // The header must split on whitespace into exactly two parts with "Zoho-device" first; one
      // part or three parts leave signature null and raise Z222.
      String signaturescheme[] = authheader != null ? authheader.split("\\s+") : null;
      String signature = signaturescheme != null && signaturescheme.length == 2 && signaturescheme[0].equals("Zoho-device") ? signaturescheme[1] : null;
      if (!IAMUtil.isValid(signature)) {
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SIGNATURE.HEADER")).setCustomErrorMessage(IAMException.IAMErrorCode.Z222.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.Z222.name());
      }
      String deviceToken = request.getParameter("device_token");
      String nonce = request.getParameter("nonce");  
      if (deviceToken == null) {
        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorMessage(IAMException.IAMErrorCode.Z221.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.Z221.name()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
      }
      // For LaunchSync the token arrives Base32-encoded, and for other resources it is
      // EAR-decrypted with the accounts secret label; this decoded value is what the signature
      // covers.
      deviceToken = resourceName != null && resourceName.equals("LaunchSync") ? new String(CodecUtil.BASE32_DECODE(deviceToken), "UTF-8") : CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceToken, false);
      // The device is looked up by the permalink computed from the decoded token.
      AccountsProto.Account.User.UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
      if(userDevice==null) {
        LOGGER.log(Level.INFO, "No user device found for the decrypted device token");
        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorMessage(IAMException.IAMErrorCode.Z221.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.Z221.name()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
      }

      UserDeviceUtil.verifySupportedVersion(restUri.getRMD().getUniqueName(),userDevice.getAppVersion(),userDevice.getDeviceType(), "oneauth");

      // Outside LaunchSync and Migration, a dcmigrated device becomes mfa and a
      // recovery_dcmigrated device becomes recovery, both in storage and in the local copy used
      // below.
      if(IAMUtil.isValid(resourceName) && !resourceName.equals("LaunchSync") && !resourceName.equals("Migration")) {
        AccountsInternalConst.DeviceAuthMode authMode = null;
        if(userDevice.getMode() == AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue()) {
          authMode = AccountsInternalConst.DeviceAuthMode.mfa;
        }
        else if(userDevice.getMode() == AccountsInternalConst.DeviceAuthMode.recovery_dcmigrated.getIntValue()) {
          authMode = AccountsInternalConst.DeviceAuthMode.recovery;
        }
        if(authMode != null) {
          RestProtoUtil.PUT(Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),userDevice.getDeviceTokenApl()), AccountsProto.Account.User.UserDevice.newBuilder().setMode(authMode.getIntValue()).build());
          userDevice = userDevice.toBuilder().setMode(authMode.getIntValue()).build();
        }
      }

      String publicKey = userDevice.getPublicKey();      
      // The nonce is the device's time in epoch milliseconds; a missing or non-numeric nonce
      // throws NumberFormatException, which the outer catch converts.
      long deviceTime = Long.valueOf(nonce);
      long currentTime = System.currentTimeMillis();
      // GET calls skip this age check; for other methods, a nonce more than 120000 ms older than
      // server time (for example, 120001 ms) fails with Z223.
      if(!method.equals(ICRESTConstants.Method.GET) && (currentTime - deviceTime) > (2*60*1000)) {
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.Z223.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.Z223.name()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.NONCE.TIME"));
      }
      // The signed payload is the decoded device token, a colon, then the nonce exactly as sent.
      String signedData = deviceToken+":"+nonce;
      boolean isvalid = false;
      // RSA-SHA256 verification is tried first, and an exception here only leaves isvalid false.
      // PushUtil.verifySignedData then gets a second try, and OA104 is raised only when both fail.
      try {
        byte[] pubByte = Base64.getDecoder().decode(publicKey);
        byte[] sigToVerify = Base64.getDecoder().decode(signature);
        isvalid = CodecUtil.RSA.SHA256.verifySignature(pubByte,
            sigToVerify,
          signedData);
        LOGGER.log(Level.FINE, "SHA256 Signature verification done sucessfully....!");
      }
      catch(Exception e) {
        LOGGER.log(Level.FINE, "Unable to verify signature with SHA256", e);
      }
      if (!isvalid && !PushUtil.verifySignedData(publicKey, signedData, signature)) {
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.OA104.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.OA104.name()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SIGNATURE.VERIFY"));
      }
      // Handlers later in this request's thread read the verified device under
      // CURRENT_USER_DEVICE.
      ThreadLocalObjects.addToThreadLocal("CURRENT_USER_DEVICE", userDevice);
    }catch(Exception e) {
      // The user is fetched before the try block, so its zuid is available for this log line.
      LOGGER.log(Level.SEVERE, e.getMessage() + " for user "+ user.getZuid(), e);
      throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
    }
  }

}
