/*
 * Issues U2F challenges for a user's registered hardware key and checks the signed answers. In
 * secondary sign-in, the challenge is saved into the auth token's details over REST; in account
 * recovery, it goes into a cache entry keyed by the user's zuid and a hash of the thread-local
 * "sid". Verification later gets the stored challenge back (from the token details or from the
 * thread-local "ar_data" map) and checks it with the keyHandle, clientData and signatureData in
 * the resource object. The yrd registration data is needed by generate, verify and toJson.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.internal.YubikeyUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class YubikeyAuthFactor extends AuthFactor {

    private static final Logger LOGGER = Logger.getLogger(YubikeyAuthFactor.class.getName());

    private AccountsProto.Account.User.YubikeyRegistrationData yrd = null;

    public YubikeyAuthFactor(){}

    public YubikeyAuthFactor(AccountsProto.Account.User.YubikeyRegistrationData yrd, User user, HttpServletRequest request) {
        this(null, yrd, user, request);
    }

    public YubikeyAuthFactor(ResourceObject resourceObject, AccountsProto.Account.User.YubikeyRegistrationData yrd, User user, HttpServletRequest request) {
        super(resourceObject, user, request);
        this.yrd = yrd;
    }

    @Override
    public JSONObject generateForSecondaryAuthentication(AccountsProto.Account.User.AuthToken authToken) throws IAMException {
        JSONObject json = null;
        // Existing details are kept, so only the "yubikey_signin" entry is replaced and the
        // token's other keys survive.
        if(authToken != null && authToken.hasAuthTokenDetails() && IAMUtil.isValid(authToken.getAuthTokenDetails().getDetails())) {
            json = new JSONObject(authToken.getAuthTokenDetails().getDetails());
        } else {
            json = new JSONObject();
        }
        JSONObject data = generate();
        json.put("yubikey_signin", new JSONObject().put("challenge", data.get("challenge")));
        // Writes the merged JSON back onto the token; verifySecondaryAuthentication later reads
        // the challenge from these same details.
        RestProtoUtil.POSTonPUT(Accounts.getAuthTokenDetailsURI(authToken.getParent().getZaid(), authToken.getParent().getZuid(), authToken.getToken()), AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(json.toString()).build());
        return data;
    }

    @Override
    public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException {
        JSONObject data = generate();
        try {
            // A cache failure is only logged, so the caller still gets a challenge that recovery
            // verification may then fail to find.
            Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(getUser().getZuid(), CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"))), "challenge", data.getString("challenge"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating redis data with yubikey challenge", e);
        }
        return data;
    }

    public JSONObject generate() throws IAMException {
        String challenge = YubikeyUtil.generateRandomChallenge();
        JSONObject response = new JSONObject();
        response.put("version", "U2F_V2");
        response.put("challenge", challenge);
        // The appid is the server URL from the request, the same value verify passes to
        // YubikeyUtil, so both steps must run against the same server URL.
        response.put("appid", Util.getServerUrl(getRequest()));
        response.put("keyhandle", yrd.getKeyhandle());
        return response;
    }

    @Override
    public IAMStatusCode.StatusCode verifySecondaryAuthentication(AccountsProto.Account.User.AuthToken at) throws IAMException {
        // A null token, missing details or blank details all end in the validation-failed code
        // below.
        String details = at != null ? at.hasAuthTokenDetails() ? at.getAuthTokenDetails().getDetails() : null : null;
        if(IAMUtil.isValid(details)) {
            JSONObject jDetails = new JSONObject(details);
            if(jDetails.has("yubikey_signin")) {
                // optString gives an empty string when the challenge key is absent, so verify is
                // still called and decides the outcome.
                String challenge = jDetails.optJSONObject("yubikey_signin").optString("challenge");
                return verify(challenge);
            }
        }
        return IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
    }

    @Override
    public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException {
        // Takes the challenge from the "ar_data" map that the recovery flow has put in
        // thread-local storage.
        return verify((String) ((HashMap) ThreadLocalObjects.getThreadLocal("ar_data")).get("challenge"));
    }

    public IAMStatusCode.StatusCode verify(String challenge) throws IAMException {
        try {
            if(YubikeyUtil.validateResponse(Util.getServerUrl(getRequest()), 
                                            String.valueOf(getResourceObject().get("keyHandle")), 
                                            String.valueOf(getResourceObject().get("clientData")), 
                                            String.valueOf(getResourceObject().get("signatureData")),
                                            challenge,
                                            yrd, getUser())) {
                // Null means success here; a false result or any exception from validation gives
                // the failure code instead.
                return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying yubikey", e);
        }
        return IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject().put("yub-name", yrd.getYubikeyId());
    }

    @Override
    public AccountsConstants.MFAPreference getMFASigninMode() {
        return AccountsConstants.MFAPreference.HARDWARE_KEY;
    }

    @Override
    public AccountsConstants.RecoveryAuditData getRecoveryMode() {
        return AccountsConstants.RecoveryAuditData.YUBIKEY;
    }
}
