/*
 * Lets a signed-in user add a secondary email address by proving it with an emailed verification
 * code. create rejects an address already known here or in another data centre. It then mails a
 * code, reusing any code already pending for that address, and returns the address encrypted.
 * update takes that encrypted address back and checks the submitted code. On a match it posts the
 * address as verified and returns a redirect URL. Both methods share one cache entry (USER_AUX
 * with the current user's SSO kit temp data key). That entry holds a "secondary_email" JSON object
 * mapping each pending address to its code, plus a "redirect_uri" key, so create must run before
 * update for the same address.
 */
package com.zoho.accounts.webclient.handlers.ssokit;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailResource extends ICRESTResourceHandler{
    
	private static final Logger LOGGER = Logger.getLogger(EmailResource.class.getName());
    /**
     * Sends or resends the verification mail for the "email" property. Only when a new code is
     * generated is the cache entry rewritten.
     */
    @Override
    public WriteResourceObject create(ICRESTUri uri,ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        WriteResourceObject wro = new WriteResourceObject(uri);
        User user = IAMUtil.getCurrentUser();
        try {
            String email = (String) resourceObject.get("email");
            // Checks the local user store first and then other data centres, so each case gets its
            // own error code and message for the client.
            if(Util.USERAPI.isEmailExist(email)) {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setErrorColumn("email")
                        .setCustomErrorCode(IAMException.IAMErrorCode.U106.getErrorCode())
                        .setCustomErrorMessage(Util.getI18NMsg(request, "IAM.ERROR.CODE.U106"));
            }
            else if(DCLUtil.isUserExistsInOtherDC(email)){
                throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setErrorColumn("email")
                        .setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
                        .setCustomErrorMessage(Util.getI18NMsg(request, "IAM.EMAIL.ERROR.ALREADY.EXISTS.ACCOUNT"));
            }
            // getJSONObject throws if the entry lacks "secondary_email". That exception is not an
            // ICRESTException, so the catch turns it into a general error.
            String details = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserSSOKitTempDataKey());
            JSONObject json = Util.convertToJson(details);
            JSONObject emailDetails = json.getJSONObject("secondary_email");
            // Reusing a pending code means a resend does not invalidate a code already delivered
            // in an earlier mail.
            String vcode = emailDetails.has(email) ? emailDetails.getString(email) : null;
            if(Util.isValid(vcode)){
                Util.sendMailWithCode(user,email,vcode);
            }
            else{
                String newCode = MailUtil.Generator.VerificationCode.generate();
                Util.sendMailWithCode(user,email,newCode);
                emailDetails.put(email,newCode);
                OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
                // The entry's expiry is the token's expiry time minus the current millisecond
                // time; a token ending 300000 ms from now gives an expiry of 300000, so pending
                // codes vanish with the session token.
                Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserSSOKitTempDataKey(),json.toString(),(oauthToken.getExpiryTime() - System.currentTimeMillis()));
            }
            // The encrypted address is what update later receives as emailDigest and decrypts with
            // the same key name and flag.
            return wro.addCustomProperty("message",Util.getI18NMsg(request, "IAM.VERIFY.SECONDARY.EMAIL.OTP.TEXT"))
                    .addCustomProperty("email",CryptoUtil.EAREncrypt("iamsecret",email,false));
        } catch (Exception ex) {
            // Errors thrown on purpose inside the try also reach this catch, so they are rethrown
            // unchanged; anything else is logged and reported as a general error.
            if (ex instanceof ICRESTException) {
                throw (ICRESTException) ex;
            }
            LOGGER.log(Level.WARNING,"Exception while sending code",ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
        }
    }
    
    /**
     * Verifies the code for the address encoded in emailDigest; with no code supplied it only
     * resends the pending one.
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri,String emailDigest, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        WriteResourceObject wro = new WriteResourceObject(uri);
        User user = IAMUtil.getCurrentUser();
        try {
            // A missing body or missing "code" sends control to the resend branch rather than
            // failing.
            String verCode = resourceObject != null ? (String) resourceObject.get("code") : null;
            String email =  CryptoUtil.EARDecrypt("iamsecret",emailDigest,false);
            // The address is checked again because another account may have claimed it since the
            // code was sent.
            if (Util.USERAPI.isEmailExist(email)) { //No I18N
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMException.IAMErrorCode.U106.getErrorCode())
                        .setErrorColumn("email")
                        .setCustomErrorMessage(Util.getI18NMsg(request, "IAM.ERROR.CODE.U106"));
            }
            String details = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserSSOKitTempDataKey());
            JSONObject json = Util.convertToJson(details);
            JSONObject emailDetails = (JSONObject)json.get("secondary_email"); //No I18N
            // An address with no pending code gets the same invalid-code error as a wrong code, so
            // update cannot be called for an address create never handled.
            if(!emailDetails.has(email)){
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMException.IAMErrorCode.U104.getErrorCode())
                        .setErrorColumn("code")
                        .setCustomErrorMessage(Util.getI18NMsg(request, "IAM.PHONE.INVALID.VERIFY.CODE"));
            }
            String code = emailDetails.getString(email); //No I18N
            // Resending uses the stored code unchanged and leaves the cache untouched.
            if (!Util.isValid(verCode)) {
                Util.sendMailWithCode(user,email, emailDetails.getString(email));
                uri.getRESTRepresentation().setMessage(Util.getI18NMsg(request, "IAM.VERIFY.SECONDARY.EMAIL.OTP.TEXT"));
            } else {
                if (!verCode.equals(code)) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMException.IAMErrorCode.U104.getErrorCode())
                            .setErrorColumn("code")
                            .setCustomErrorMessage(Util.getI18NMsg(request, "IAM.PHONE.INVALID.VERIFY.CODE"));
                }
                // Only after the codes match exactly is the address stored against the user's zaid
                // and ZUID, already marked verified.
                RestProtoUtil.POST(Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID())), AccountsProto.Account.User.UserEmail.newBuilder() //No I18N
                            .setIsVerified(true)
                            .setEmailId(email)
                        .build());
                // The user cache is cleared so later reads see the new address. The pending entry
                // is removed and the cache rewritten, so the same code cannot be used twice.
                Util.clearCurrentUserCache(user);
                emailDetails.remove(email);
                OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
                Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserSSOKitTempDataKey(),json.toString(),(oauthToken.getExpiryTime() - System.currentTimeMillis()));
                // "redirect_uri" is read from the same secondary_email object; "/cb" becomes
                // "/cb?status=success&usecase=add_secondary_email", while "/cb?x=1" gets "&"
                // before the added parameters.
                String redirectUrl = emailDetails.getString("redirect_uri") + (emailDetails.getString("redirect_uri").contains("?") ? "&" : "?") + "status=success&usecase=add_secondary_email";  //No I18N
                uri.getRESTRepresentation().setMessage(Util.getI18NMsg(request,"IAM.TFA.EMAIL.ADDED")).addCustomProperty("redirect_url",redirectUrl);
            }
        } catch (Exception ex) {
            if (ex instanceof ICRESTException) {
                throw (ICRESTException) ex;
            }
            LOGGER.log(Level.WARNING,"Exception while adding the secondary email",ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
        }
        // Messages and the redirect URL were set on the uri's representation, not on wro, which is
        // returned with no custom properties.
        return wro;
    }
}
