/*
 * Decides whether a user has set up particular sign-in factors and which primary sign-in modes
 * they may use, and stores per-sign-in temporary JSON state. The factor checks query the user's
 * account resources (devices, mobiles, secret keys, security keys, properties, password, OpenId
 * links) through RestProtoUtil and stop at the first configured match. The permission checks take
 * the enforced modes from the highest-priority routing policy, or all primary modes trimmed by the
 * MFA modes allowed for the current request. The temporary-state methods share a cache key, built
 * by getRedisTempTokenKey, that the read, update and delete methods each branch on. Those methods
 * also share the "temp_authtoken" thread-local and the "_iamtt" cookie.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.RESOURCE.OPENID;
import com.zoho.accounts.Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheConstants.MemCacheSuffixConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorKeyType;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own, so each call's result depends on its
 * arguments, the current request and remote lookups.
 */
public class AuthFactorUtil {
    
    /**
     * Works on a copy of the list, removes the mode being dropped, and asks whether any remaining
     * mode is configured. A null or empty list gives false. For example, if mode is
     * MYZOHO_BIOMETRIC and the list holds the string forms of MYZOHO_APP and TOTP, both app
     * entries are removed and only TOTP is checked.
     */
    public static boolean isUserHasOtherMFAMode(User user, MFAPreference mode, List<String> userAllowedMFAModeList) throws IAMException
    {
        if(userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty())
        {
            // The copy keeps the caller's list unchanged; the removals below would otherwise alter
            // it.
            userAllowedMFAModeList = new ArrayList<String>(userAllowedMFAModeList);
            if (MFAPreference.isMyzohoAppMode(mode.dbValue())) {
                // Entries are the decimal string of each dbValue, so the value is turned into a
                // string to match. List.remove(Object) drops only the first equal entry.
                userAllowedMFAModeList.remove( ""+ MFAPreference.MYZOHO_APP.dbValue());
                userAllowedMFAModeList.remove( ""+ MFAPreference.MYZOHO_BIOMETRIC.dbValue());
            } else {
                userAllowedMFAModeList.remove("" + mode.dbValue());
            }
            return AuthFactorUtil.isUserHasMFAMode(user, userAllowedMFAModeList);
        }
        
        return false;
    }
    
    /**
     * Walks the modes in list order and returns true as soon as one is set up, so later modes are
     * not queried. Each case makes a remote lookup. Modes without a case here are skipped, and the
     * result is false when nothing matches.
     */
    public static boolean isUserHasMFAMode(User user, List<String> userAllowedMFAModeList) throws IAMException 
    {
        boolean isPresent = false;
        
        if(userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty())
        {
            for (String modeStr : userAllowedMFAModeList) 
            {
                MFAPreference modeID = MFAPreference.valueOfInt(IAMUtil.getInt(modeStr));
                switch(modeID) 
                {
                    case MYZOHO_APP:
                    case MYZOHO_BIOMETRIC:
                    {
                        // Both app modes check the same device list, so listing both never yields
                        // a different answer.
                        Accounts.UserDeviceURI myzohoAppsAPI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
                        
                        AccountsProto.Account.User.UserDevice[] userDevices = RestProtoUtil.GETS(myzohoAppsAPI);
                        if(userDevices!=null) {
                            for(AccountsProto.Account.User.UserDevice ud: userDevices) {
                                // A device counts only if UserDeviceUtil judges its OneAuth
                                // version above "2.0" and it is registered in mfa mode.
                                if(UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0") && ud.getMode() == DeviceAuthMode.mfa.getIntValue()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    }
                    case SMS:
                    {
                        Accounts.UserMobileURI userMobileAPI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid());
                        // Needs a verified mobile registered in TFA-number mode; any single
                        // matching record is enough.
                        UserMobile userMobile = RestProtoUtil.GET(userMobileAPI.getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.TFA_NUMBER.getValue()).and(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED,true))).build());
                        if(userMobile!=null)
                        {
                            return true;
                        }
                        
                        break;
                    }
                    case TOTP:
                    {
                        Accounts.UserSecretKeyURI userSecretKeyApi = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid());
                        
                        UserSecretKey usk = RestProtoUtil.GET(userSecretKeyApi.getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.totp.getIntValue()).and(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED,true))).build());
                        
                        if(usk !=null)
                        {
                            return true;
                        }
                        break;
                    }
                    case HARDWARE_KEY:
                    {
                        Accounts.YubikeyRegistrationDataURI yubikeyApi = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid());
                        
                        // Any registration of the yubikey key type counts; unlike SMS and TOTP, no
                        // verification filter is applied.
                        YubikeyRegistrationData yubikey = RestProtoUtil.GET(yubikeyApi.getQueryString().setCriteria(new Criteria(YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.yubikey.getIntValue())).build());
                        if(yubikey!=null)
                        {
                            return true;
                        }
                        break;
                    }
                    case EXO_STAR:
                    {
                        Accounts.PropertiesURI exoProp = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IAM_EXO_PROPERTY");
                        AccountsProto.Account.User.Properties exo = RestProtoUtil.GET(exoProp);
                        // The property must hold exactly the string "true"; a missing property or
                        // any other value leaves this mode unconfigured.
                        if(exo!=null && "true".equals(exo.getPropValue()))
                        {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return isPresent;
    }
    
    /**
     * Unlike the MFA variant, this removes the mode from the caller's list itself, so the caller
     * sees the change and must pass a list that supports removal. A null or empty list gives
     * false.
     */
    public static boolean isUserHasOtherPFAMode(User user, SignInPrimaryModes mode, List<SignInPrimaryModes> primaryModes) throws IAMException
    {
        if(primaryModes != null && !primaryModes.isEmpty())
        {
            primaryModes.remove(mode);
            return AuthFactorUtil.isUserHasPFAMode(user, primaryModes);
        }
        
        return false;
    }   
    
    /**
     * Returns true at the first mode that is set up. Federated modes are only counted and
     * collected during the loop, and are resolved after it from the count and one OpenId query.
     */
    public static boolean isUserHasPFAMode(User user, List<SignInPrimaryModes> primaryModes) throws IAMException
    {
        if(primaryModes != null && !primaryModes.isEmpty()) {
            // Collects IdentityProvider dbValues of federated modes that have common federated
            // sign-in enabled.
            List<Integer> fsMode = new ArrayList<>();
            // Counts every federated mode, with or without common federated sign-in, for the
            // all-federated check after the loop.
            int federatedModeCount = 0;
            for (SignInPrimaryModes signInPrimaryMode : primaryModes) 
            {
                switch (signInPrimaryMode) 
                {         
                    case PASSKEY:
                    {
                        Accounts.YubikeyRegistrationDataURI passkeyApi = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid());
                        // Same registration resource as the hardware-key check, filtered by the
                        // passkey key type instead.
                        YubikeyRegistrationData passKey = RestProtoUtil.GET(passkeyApi.getQueryString().setCriteria(new Criteria(YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.passkey.getIntValue())).build());
                        if(passKey != null)
                        {
                            return true;
                        }
                        break;
                    }
                    case EMAIL_OTP:
                    {
                        // A verified email alone makes email OTP usable; no remote lookup is done.
                        if(user.getVerifiedEmail() != null)
                        {   
                            return true;
                        }
                        break;
                    }
                    case TOTP:
                    {
                        Accounts.UserSecretKeyURI keyApi = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid());
                        // Requires a verified secret key of the pfa type.
                        UserSecretKey userSecretKey = RestProtoUtil.GET(keyApi.getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED,true).and(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE,TotpType.pfa.getIntValue()))).build());
                        if(userSecretKey != null)
                        {
                            return true;
                        }
                        break;
                    }
                    case MOBILE_OTP:
                    {
                        // Mobile OTP needs a mobile screen name. Without one, the mode is treated
                        // as not configured.
                        UserEmail msn = user.getMobileScreenName();
                        if(msn != null)
                        {
                            String mobile = new UserPhone(msn.getEmailId()).getPhoneNumber();
                            Accounts.UserMobileURI mobileAPI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
                            UserMobile userMobile = RestProtoUtil.GET(mobileAPI);
                            // The mobile record for that number must be in RECOVERY_NUMBER mode
                            // and verified. A record in any other mode does not count.
                            boolean isMobileConfigured = (userMobile != null && (UserMobileMode.RECOVERY_NUMBER.getValue() == userMobile.getMode()) && userMobile.getIsVerified());
                            if(isMobileConfigured)
                            {
                                return true;
                            }
                        }
                        break;
                    }
                    case DEVICE:
                    {
                        Accounts.UserDeviceURI myzohoAppsAPI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
                        
                        AccountsProto.Account.User.UserDevice[] userDevices = RestProtoUtil.GETS(myzohoAppsAPI);
                        if(userDevices!=null) {
                            for(AccountsProto.Account.User.UserDevice ud: userDevices) {
                                // Same device rule as the MFA check: OneAuth above "2.0" and
                                // registered in mfa mode.
                                if(UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0") && ud.getMode() == DeviceAuthMode.mfa.getIntValue()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    }
                    case PASSWORD:
                    {
                        Accounts.PasswordURI passwordAPI = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
                        Password p = RestProtoUtil.GET(passwordAPI);
                        // Any stored password record counts; its content is not inspected.
                        if(p != null)
                        {
                            return true;
                        }
                        break;
                    }
                    case LDAP:
                    {
                        // LDAP is always treated as configured
                        return true;
                    }
                    default   :
                    {
                        // Modes of any sign-in type other than federated or ZOHO count as
                        // configured at once.
                        if( signInPrimaryMode.getSigninType() == SignInType.FEDERATED_SIGNIN) 
                        {
                            if(Util.isCommonFSEnabledFor(signInPrimaryMode.name()))
                            {
                                IdentityProvider identityProvider = IdentityProvider.valueOfString(signInPrimaryMode.name());
                                if(identityProvider != null) {
                                    // Only modes that map to a known IdentityProvider go into the
                                    // OpenId query; unknown names are still counted below.
                                    fsMode.add(identityProvider.dbValue());
                                }
                            }
                            
                            federatedModeCount++;
                        } else if(signInPrimaryMode.getSigninType() == SignInType.ZOHO) {
                            // already checked for password present or not
                        } else {
                            return true;
                        }
                    }
                }
            }
            
            // When every listed mode is federated and none has common sign-in enabled, no link can
            // be checked, so the user is treated as configured. For example, two such modes give a
            // count of 2, equal to the size 2, with fsMode empty, so the result is true. Adding an
            // unconfigured PASSWORD makes the size 3, so this branch is skipped.
            if(primaryModes.size() == federatedModeCount && fsMode.size() == 0) {
                return true;
            }
            
            // One IN query over all collected providers; any linked OpenId for one of them is
            // enough. Federated modes mixed with non-federated ones and lacking common sign-in are
            // not verified here.
            if(!fsMode.isEmpty()) {
                Accounts.OpenIdURI openIdAPI = Accounts.getOpenIdURI(user.getZaid(), user.getZuid());
                AccountsProto.Account.User.OpenId[] openId = RestProtoUtil.GETS(openIdAPI.getQueryString().setCriteria(new Criteria(OPENID.IDP,Comparator.IN,fsMode.toArray())).build());
                if(openId != null) {
                    return true;
                }
            }
        }
        
        return false;
    }

    public static boolean isRoutingPolicyFlowEnabled() {
        // Only the exact string "true" enables the flow; a missing or differently cased value
        // disables it.
        return "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue());
    }
    
    /**
     * Returns true when mode is null or no routing policy enforces primary modes; otherwise the
     * mode must appear in the enforced list.
     */
    public static boolean isUserAllowedToConfigurePFA(User user, SignInPrimaryModes mode) throws IAMException {
        if(mode != null) {
            List<SignInPrimaryModes> primaryModes = getEnforcedSigninPrimaryModes(user);
            if(primaryModes != null && !primaryModes.isEmpty()) {
                return primaryModes.contains(mode);
            }
        }
        
        return true;
    }
    
    /**
     * Returns the policy's enforced modes when there are any. Otherwise it starts from all primary
     * modes and trims them by the MFA modes the current request allows.
     */
    public static List<SignInPrimaryModes> getSigninPrimaryModes(User user, RoutingPolicy policy) throws IAMException {
        
        List<SignInPrimaryModes> primaryModes =  (policy != null) ? policy.getEnforcedSigninPrimaryModes() : null;
        if(primaryModes == null || primaryModes.isEmpty()) {
            primaryModes = SignInPrimaryModes.getAllPrimaryModes();
            // Filtering myzoho modes
            UserPreference preference = (user != null) ? user.getUserPreference() : null;
            // Trimming applies only when the user has TFA enabled; a null user or preference
            // leaves all modes in place.
            List<String> allowedList = (preference != null && preference.isTFAEnabled()) ? com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, IAMUtil.getCurrentRequest(), null) : null;
            if (allowedList != null && !allowedList.isEmpty()) {
                // DEVICE and QR_CODE are removed only when neither app MFA mode is allowed; either
                // one keeps both.
                if (!allowedList.contains("" + MFAPreference.MYZOHO_APP.dbValue()) && !allowedList.contains("" + MFAPreference.MYZOHO_BIOMETRIC.dbValue())) {
                    primaryModes.remove(SignInPrimaryModes.DEVICE);
                    primaryModes.remove(SignInPrimaryModes.QR_CODE);
                }
                // PASSKEY stays only if the PASSKEY MFA mode is allowed.
                if(!allowedList.contains("" + MFAPreference.PASSKEY.dbValue())) {
                    primaryModes.remove(SignInPrimaryModes.PASSKEY);
                }
            }
        }
        
        return primaryModes;
    }
    
    public static boolean isUserAllowedForPrimaryFactor(User user, SignInPrimaryModes mode) throws IAMException {
        // Defaults to the sign-in token type when choosing the routing policy.
        return isUserAllowedForPrimaryFactor(user, mode, IAMUtil.TokenType.SIGNIN_TOKEN);
    }
    /**
     * Returns true when user or mode is null. Otherwise it applies the policy chosen for the token
     * type, or falls back to the same trimmed list as getSigninPrimaryModes.
     */
    public static boolean isUserAllowedForPrimaryFactor(User user, SignInPrimaryModes mode, IAMUtil.TokenType tokenType) throws IAMException {
        if(user != null && mode != null) {
            RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user, tokenType);
            List<SignInPrimaryModes> primaryModes =  (policy != null) ? policy.getEnforcedSigninPrimaryModes() : null;
            boolean isEnfocedPolicy = false;
            if(primaryModes != null && !primaryModes.isEmpty()) {
                isEnfocedPolicy = true;
                // An org super admin is not bound by a policy that enforces exactly one SAML, JWT
                // or OIDC mode. For example, with a policy of [SAML], a super admin asking for
                // PASSWORD is checked against the trimmed full list rather than rejected.
                if(user.isOrgSuperAdmin() && primaryModes.size() == 1) {
                    SignInPrimaryModes allowedMode = primaryModes.get(0);
                    if( SignInPrimaryModes.SAML == allowedMode || SignInPrimaryModes.JWT == allowedMode || SignInPrimaryModes.OIDC == allowedMode) {
                        isEnfocedPolicy = false;
                    }
                }
            }
            if(!isEnfocedPolicy) {
                primaryModes = SignInPrimaryModes.getAllPrimaryModes();
                // Filtering myzoho modes
                UserPreference preference = user.getUserPreference();
                List<String> allowedList = (preference != null && preference.isTFAEnabled()) ? com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, IAMUtil.getCurrentRequest(), null) : null;
                if (allowedList != null && !allowedList.isEmpty()) {
                    if (!allowedList.contains("" + MFAPreference.MYZOHO_APP.dbValue()) && !allowedList.contains("" + MFAPreference.MYZOHO_BIOMETRIC.dbValue())) {
                        primaryModes.remove(SignInPrimaryModes.DEVICE);
                        primaryModes.remove(SignInPrimaryModes.QR_CODE);
                    }
                    if(!allowedList.contains("" + MFAPreference.PASSKEY.dbValue())) {
                        primaryModes.remove(SignInPrimaryModes.PASSKEY);
                    }
                }
            }
            // When a policy is enforced, the trimming is skipped and only the policy's own list
            // decides.
            return primaryModes.contains(mode);
        }
        return true;
    }
    
    public static List<SignInPrimaryModes> getEnforcedSigninPrimaryModes(User user) throws IAMException {
        // Uses the overload without a token type, so the policy may differ from the one chosen in
        // isUserAllowedForPrimaryFactor. The result is null when there is no policy.
        RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
        return (policy != null) ? policy.getEnforcedSigninPrimaryModes() : null;
        
    }
    
    /**
     * Returns true if the enforced policy lists any of the six named modes or any federated mode.
     * It returns false with no policy or when only other modes are enforced.
     */
    public static boolean showPFAMode(User user) throws IAMException
    {
        List<SignInPrimaryModes> primaryModes = getEnforcedSigninPrimaryModes(user);
        if(primaryModes != null && !primaryModes.isEmpty())
        {
            for (SignInPrimaryModes mode : primaryModes) 
            {  
                switch(mode) {     
                    case PASSKEY:
                    case EMAIL_OTP:
                    case TOTP:
                    case MOBILE_OTP:
                    case DEVICE:
                    case PASSWORD:
                        return true;
                    default:
                        // Modes outside the six named cases count only when their sign-in type is
                        // federated.
                        if( mode.getSigninType() == SignInType.FEDERATED_SIGNIN) {
                            return true;
                        }
                }
            }
        }
        return false;
    }

    /**
     * This method is used to get the temporary information from the redis. 
     * 
     * @param memCacheKey The key used to get the temporary information from redis.
     * @return JSONObject The information present in the temporary JSON object
     */
    public static JSONObject getRedisTempToken(MemCacheKey memCacheKey){
        String tempTokenData = null;
        JSONObject tempTokenJson = null;
        // A temp-token key is read from the "details" entry of the thread-local "temp_authtoken"
        // object when that object exists. A missing "details" entry leaves the data null.
        if(MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX.getSuffix().equals(memCacheKey.getSuffixStr()) && (tempTokenJson= (JSONObject) ThreadLocalObjects.getThreadLocal("temp_authtoken")) != null) {
            tempTokenData = tempTokenJson.has("details") ? tempTokenJson.optString("details") : tempTokenData;
        } else {
                // Any other key, or a temp-token key with no thread-local object, is read from the
                // optional cache pool.
                tempTokenData = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
        }
        // The caller always gets a JSONObject and never null; absent or invalid data yields an
        // empty one.
        return IAMUtil.isValid(tempTokenData) ? new JSONObject(tempTokenData) : new JSONObject();
    }
    
    /**
     * This method is used to construct the key used to get the temporary information from the redis.
     * 
     * @param user The user for whom the redis key has to be constructed
     * @return MemCacheKey The key used to get the temporary information from redis
     */
    
    public static MemCacheKey getRedisTempTokenKey(User user) throws Exception {
        // The key source depends on the sign-in stage. A thread-local temp token means the pa temp
        // token from the "_iamtt" cookie is used; otherwise a valid ticket gives a per-session
        // key.
        if(ThreadLocalObjects.getThreadLocal("temp_authtoken") != null)  {

            String tempToken = CSPersistenceAPIImpl.getRawTempToken(IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt"), AccountsConstants.TokenType.pa);
            // If the cookie gives no raw token, the ticket branch is not tried and null is
            // returned.
            if(tempToken != null) {
                return MemCacheConstants.getTempTokenKey(tempToken, AccountsConstants.TokenType.pa.toString());
            }
        } else if(IAMUtil.isValid(IAMUtil.getCurrentTicket())){
            // Assumes the current user object is a Ticket. The cast throws ClassCastException
            // otherwise.
            String sessionUniqueId = ((Ticket) (IAMUtil.getCurrentUser())).getSessionUniqueID();
            return MemCacheConstants.getCurrentUserTicketKey(user.getZuid(),sessionUniqueId);
        }
        return null;
    }
    
    /**
     * This method is used to update the JSON object to the redis key. 
     * 
     * @param memCacheKey The key assigned to the JSON object in redis
     * @param redisData The information which has to be updated
     * @throws Exception
     */
    public static void updateRedisTempToken(MemCacheKey memCacheKey, JSONObject redisData) throws Exception {
        // Null or empty data writes nothing, so this cannot be used to clear stored state.
        if(redisData!=null && !redisData.isEmpty()) {
            if(MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX.getSuffix().equals(memCacheKey.getSuffixStr())) {
                // The temp-token store is written through the "_iamtt" cookie value; the key only
                // selects this path.
                CSPersistenceAPIImpl.updateRedisTempToken(IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt"), redisData.toString());
            } else {
                // The validity is multiplied by 1000 for the expiry argument. For example, a
                // validity of 300 gives 300000, and each update restarts that expiry.
                Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), memCacheKey, redisData.toString(), Util.getTempTokenValidity() * 1000); 
            }
        }
    }
    
    /**
     * This method is used to delete the key from the JSON object in redis. 
     * 
     * @param memCacheKey The key assigned to the JSON object in redis
     * @param redisData The JSON object whose key-value pair has to be removed.
     * @param key The key that is defined in the JSON object which has to be removed
     */
    public static void deleteKeyInRedisTempToken(MemCacheKey memCacheKey, JSONObject redisData, String key) {
        // The write happens only when the key was actually present, because remove returns null
        // for a missing key. This also changes the caller's redisData.
        if(redisData!=null && !redisData.isEmpty() && redisData.remove(key) != null) {
            if(MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX.getSuffix().equals(memCacheKey.getSuffixStr())) {
                // The temp-token store is rewritten even when the object is now empty; it is never
                // deleted here.
                CSPersistenceAPIImpl.updateRedisTempToken(IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt"), redisData.toString());
            } else {
                if(redisData.isEmpty()) {
                    // Removing the last entry deletes the cache entry instead of storing an empty
                    // object.
                    Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
                } else {
                    // Unlike updateRedisTempToken, this upsert passes no validity period.
                    Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(), memCacheKey, redisData.toString(), true);
                }               
            }
        }
    }
}
