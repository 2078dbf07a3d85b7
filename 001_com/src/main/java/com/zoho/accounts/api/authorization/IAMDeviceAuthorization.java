/*
 * Authorizes device requests by checking a signature the device makes over its device token and a
 * nonce. The signature comes from a Z-Authorization header of the form "Zoho-device <signature>",
 * and the token and nonce come from request parameters. The decoded token locates the user's
 * registered device, whose public key verifies the string "token:nonce", first as an RSA SHA256
 * signature and then through PushUtil as a fallback. On success the device record is put in a
 * thread local as CURRENT_USER_DEVICE; any failure is logged with the user's zuid and converted by
 * Util.getICRESTException.
 */
package com.zoho.accounts.api.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class IAMDeviceAuthorization extends IAMResourceAuthorization{
    private static final Logger LOGGER = Logger.getLogger(IAMDeviceAuthorization.class.getName());

    @Override
    public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
        User user = IAMUtil.getCurrentUser();
        try {
            String resourceName = restUri.getRMD().getResourceName();
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String authheader = request.getHeader("Z-Authorization");
            // Splitting on whitespace means the header must hold exactly two parts with the
            // literal scheme first. For example, "Zoho-device QUJD" yields the signature "QUJD",
            // while a missing header, a third part or any other scheme leaves the signature null.
            String[] signaturescheme = (authheader != null ? authheader.split("\\s+") : null);
            String signature = (signaturescheme != null && signaturescheme.length == 2 && signaturescheme[0].equals("Zoho-device") ? signaturescheme[1] : null);

            if (!IAMUtil.isValid(signature)) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SIGNATURE.HEADER"))
                        .setCustomErrorMessage(IAMException.IAMErrorCode.Z222.getDescription())
                        .setCustomErrorCode(IAMException.IAMErrorCode.Z222.name());
            }

            String deviceToken =  request.getParameter("device_token");
            String nonce = request.getParameter("nonce");

            if(deviceToken == null){
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                        .setCustomErrorMessage(IAMException.IAMErrorCode.Z221.getDescription())
                        .setCustomErrorCode(IAMException.IAMErrorCode.Z221.name())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
            }
            // The name is compared case-sensitively here: LaunchSync tokens arrive Base32-encoded
            // and are read as UTF-8 text, while every other resource's token is EAR-decrypted.
            if(resourceName != null && resourceName.equals("LaunchSync")){
                deviceToken = new String(CodecUtil.BASE32_DECODE(deviceToken),"UTF-8");
            }else{
                deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceToken, false);
            }
            // The device is looked up by the permalink computed from the decoded token, scoped to
            // the current user's zaid and zuid.
            AccountsProto.Account.User.UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).GET();

            if(userDevice == null){
                LOGGER.log(Level.INFO,"No user device found for the decrypted device token");
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                        .setCustomErrorMessage(IAMException.IAMErrorCode.Z221.getDescription())
                        .setCustomErrorCode(IAMException.IAMErrorCode.Z221.name())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
            }

            String publicKey = userDevice.getPublicKey();
            // A missing or non-numeric nonce makes Long.valueOf throw, and that exception falls to
            // the outer catch.
            long deviceTime = Long.valueOf(nonce);
            long currentTime = System.currentTimeMillis();

            //CheckPoint 1: Compare device provided time with actual time.
            if (!method.equals(ICRESTConstants.Method.GET) && ((currentTime - deviceTime) > (2 * 60 * 1000))) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorMessage(IAMException.IAMErrorCode.Z223.getDescription())
                        .setCustomErrorCode(IAMException.IAMErrorCode.Z223.name())
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.NONCE.TIME"));
            }

            // The signed payload uses the decoded token, not the raw parameter, so with token
            // "tok" and nonce "850000" the device must have signed "tok:850000".
            String signedData = deviceToken + ":" + nonce;

            //CheckPoint 2: SHA256 Signature verification check
            boolean isvalid = false;
            // The public key and the signature are both decoded as standard Base64. Any decoding
            // or verification exception is only logged at FINE and leaves isvalid false, so the
            // fallback still runs.
            try
            {
                byte[] pubByte = Base64.getDecoder().decode(publicKey);
                byte[] sigToVerify = Base64.getDecoder().decode(signature);
                isvalid = CodecUtil.RSA.SHA256.verifySignature(pubByte, sigToVerify, signedData);
                LOGGER.log(Level.FINE,"SHA256 Signature verification done sucessfully....!");
            }catch(Exception e){
                LOGGER.log(Level.FINE,"Unable to verify signature with SHA256",e);
            }

            //CheckPoint 3: Fallback signature verification check
            if(!isvalid && !PushUtil.verifySignedData(publicKey,signedData,signature)){
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorMessage(IAMException.IAMErrorCode.OA104.getDescription())
                        .setCustomErrorCode(IAMException.IAMErrorCode.OA104.name())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.SIGNATURE.VERIFY"));
            }
            // The device is published only after every check passes, so later code on this thread
            // can read the authorized device.
            ThreadLocalObjects.addToThreadLocal("CURRENT_USER_DEVICE", userDevice);
        } catch (Exception e) {
            // This also catches the ICRESTExceptions thrown above, so each failure is logged at
            // SEVERE before it is converted.
            LOGGER.log(Level.SEVERE,e.getMessage() + " for user "+user.getZuid(),e);
            throw Util.getICRESTException(e);
        }
    }
}
