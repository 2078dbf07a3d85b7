/*
 * Authorizes secondary-factor and password-expiry sign-in steps. It resolves the user from the
 * URI, validates a temporary token from the Z-Authorization header, then checks the sign-in
 * failure lock policy. validateTokenAndSetThreadLocal accepts two token formats: JWE tokens whose
 * session details are read from Redis, and EAR-encrypted temp tokens validated through
 * persistence. Validated token objects are shared through the "jwt_token" or "temp_authtoken"
 * thread-local entries, and the user through "user".
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SecondaryFactorAuthorization extends IAMResourceAuthorization {
    
    private final static Logger LOGGER = Logger.getLogger(SecondaryFactorAuthorization.class.getName());
    
    @Override
    public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = null;
        try {
            String zuid;
            AccountsConstants.TokenType tokenType;
                // The loop body runs at most once: it breaks when the token validates and
                // otherwise throws, so the break only serves to skip the throw.
                while(true) {
                    // A parent resource named Password reads the zuid from the password segment
                    // and expects a passexp_or_adpp_mismatch token. Every other parent uses the
                    // secondaryauth segment and an mfaauth token.
                    if ("Password".equals(restUri.getRMD().getParent().getResourceName())) {
                        zuid = String.valueOf(restUri.getResourceIdentifer("password"));
                        tokenType = AccountsConstants.TokenType.passexp_or_adpp_mismatch;
                    }
                    else {
                        zuid = String.valueOf(restUri.getResourceIdentifer("secondaryauth"));
                        tokenType = AccountsConstants.TokenType.mfaauth;
                    }
                        
                    user = DataHandler.getInstance().getUserByZUID(zuid);
                    if (user == null) {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                                      .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
                                      .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
                                      .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
                    }
        
                    AuthHeader authHeader = null;
                    // The header must be present and must parse into an AuthHeader; the assignment
                    // inside the condition runs only when the header check passes.
                    if (IAMUtil.isValid(request.getHeader("Z-Authorization")) && (authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request)) != null) {
                        String token = authHeader.getAuthtoken();
                        if (IAMUtil.isValid(token)) {
                            // A null return means the token did not match this user and token
                            // type, which leads to the throw below.
                            token = validateTokenAndSetThreadLocal (user, tokenType, token);
                            if(token != null) {
                                break;
                            }
                        }
                    }
                    throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
                              .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
                              .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
                              .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
                }
                
                // The lock policy is checked only after the token is accepted. Only
                // SIGNIN_FAILURE_LIMIT_REACHED is acted on; any other code falls through.
                IAMStatusCode.StatusCode code = Authenticator.AuthPolicy.SigninFailureLimitBlockPolicy.checkPolicyAllowed(user, request, null, null);
                if(code == IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED) {
                    // In the locked case the block message parameters are put on the request, and
                    // the method returns normally without storing the user in thread-local
                    // storage.
                    SigninUtil.seti18nParamsForBlock(request, SigninUtil.getI18NKeyForPolicyErrors(code, user), code, (Long) request.getAttribute("remainingLockPeriodInMins"));
                    return;
                }
                ThreadLocalObjects.addToThreadLocal("user", user);
        } catch(ICRESTException e) {
            LOGGER.log(Level.SEVERE, "ICREST Exception while authorising for secondary signin", e);
            throw e;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while authorising for secondary signin", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }
    
    /**
     * Returns the token to keep on success or null on rejection, and throws INVALID_TOKEN when a
     * matching token has no stored details.
     */
    public static String validateTokenAndSetThreadLocal (User user, AccountsConstants.TokenType tokenType, String token) throws Exception {
        
        if(JSONWebEncryption.isValidToken(token)) {
            TempAuthToken tokenObj = new TempAuthToken(token);
            // validate checks both the user's zuid and the expected token type.
            if(tokenObj.validate(user.getZuid(), tokenType)) {
                String tempToken = tokenObj.getSessionId();
                // The JWE token's session id, together with the zuid, locates its details in
                // Redis.
                JSONObject data = CSPersistenceAPIImpl.getRedisData(user.getZuid(), tempToken);
                if(data == null) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
                              .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
                              .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
                              .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
                }
                tokenObj.setTokenDetails(data);
                ThreadLocalObjects.addToThreadLocal("jwt_token", tokenObj);
                return token;
            }
            else if(!tokenObj.verifyTimeCriteria()) {
                String sid = tokenObj.getSessionId();
                Set<String> keys = Collections.singleton(sid);
                Util.cacheInternalAPI.removeFromMap(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getTempTokenKey(user.getZuid()), keys);
            }
        }
        else {
            // A non-JWE token is EAR-decrypted with the labeled secret, then validated as a temp
            // token of the expected type name.
            String tempTokenStr = CryptoUtil.EARDecrypt("accounts.ear.secret.label", token, true);
            AccountsProto.Account.User.AuthToken authToken = CSPersistenceAPIImpl.validateTempToken(tempTokenStr, tokenType.name());
            // The token's parent must have the same zuid as the user from the URI; otherwise null
            // is returned.
            if(authToken != null && user.getZuid().equals(authToken.getParent().getZuid())) {
                // Stored before the details check, so it stays set even when the next check
                // throws.
                ThreadLocalObjects.addToThreadLocal("temp_authtoken", authToken);
                JSONObject data = Util.convertToJson(authToken.getAuthTokenDetails().getDetails());
                if(data == null) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
                              .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
                              .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
                              .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
                }
                // The params entry is itself a JSON string, and its sign-in identifier is copied
                // onto the current request.
                if(data.has("params")) {
                    HttpServletRequest request = IAMUtil.getCurrentRequest();
                    SignInParams params = new SignInParams(new JSONObject(data.getString("params")));
                    request.setAttribute("signinIdentifier", params.getSigninIdentifier());
                }
                // Returns the stored token value rather than the encrypted string that was passed
                // in.
                return authToken.getToken();
            }
        }

        return null;
    }
    
}
