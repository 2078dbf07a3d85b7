/*
 * Checks whether a user has actually set up other multi-factor (MFA) or primary sign-in (PFA)
 * modes, and works out which primary sign-in modes a user may use. The "has mode" checks read the
 * user's stored records over REST one mode at a time and return true at the first configured
 * match. The "other mode" variants first drop the mode in question and then delegate. The
 * allow-list methods take the enforced primary modes from the user's highest-priority routing
 * policy; when none are enforced, they start from all primary modes and remove the device, QR-code
 * and passkey modes that the user's current MFA mode list leaves out.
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
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.List;

public class AuthFactorUtil {

    /**
     * Returns false for a null or empty list. Otherwise it removes the given mode and reports
     * whether any remaining allowed mode is configured. The MYZOHO_APP and MYZOHO_BIOMETRIC modes
     * count as one mode: if the mode is either of them, both are removed. For example, with a list
     * holding APP, BIOMETRIC and TOTP and a mode of BIOMETRIC, only TOTP is checked.
     */
    public static boolean isUserHasOtherMFAMode(com.adventnet.iam.User user, AccountsConstants.MFAPreference mode,  List<String> userAllowedMFAModeList) throws IAMException {
        if(userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {
            // Copied so that the removals below never change the caller's list. Entries are mode
            // database values held as strings, which is why the removals use dbValue()+"".
            userAllowedMFAModeList = new ArrayList(userAllowedMFAModeList);
            if(AccountsConstants.MFAPreference.isMyzohoAppMode(mode.dbValue())) {
                userAllowedMFAModeList.remove(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()+"");
                userAllowedMFAModeList.remove(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()+"");
            }
            else {
                userAllowedMFAModeList.remove(mode.dbValue()+"");
            }
            return isUserHasMFAMode(user, userAllowedMFAModeList);
        }
        return false;
    }

    /**
     * Each entry is parsed to an int and mapped to an MFAPreference. Each recognised mode triggers
     * its own REST lookup, and the first one that finds a configured record returns true. Modes
     * without a case are skipped, so a list of only such modes yields false.
     */
    public static boolean isUserHasMFAMode(com.adventnet.iam.User user, List<String> userAllowedMFAModeList) throws IAMException {
        if(userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()){
            for (String modeStr : userAllowedMFAModeList) {
                switch (AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(modeStr))) {
                    case EXO_STAR:
                        // EXO_STAR counts only when the IAM_EXO_PROPERTY property value is exactly
                        // the string "true".
                        AccountsProto.Account.User.Properties exoProp = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IAM_EXO_PROPERTY"));
                        if (exoProp != null && "true".equals(exoProp.getPropValue())) {
                            return true;
                        }
                        break;
                    case MYZOHO_BIOMETRIC:
                    case MYZOHO_APP:
                        // Any single device of the user is enough, provided it passes the version
                        // check against "2.0" and is registered in mfa mode.
                        AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                        if (userDevices != null) {
                            for (AccountsProto.Account.User.UserDevice ud : userDevices) {
                                if (UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0") && ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case SMS:
                        // SMS needs a mobile record that is both in TFA_NUMBER mode and verified.
                        // Recovery-only numbers do not qualify here.
                        AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())).and(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true))).build());
                        if(userMobile!=null) {
                            return true;
                        }
                        break;
                    case TOTP:
                        // The lookup is filtered to verified keys of the totp type, which keeps
                        // them apart from the pfa-type keys that the primary-factor check uses.
                        AccountsProto.Account.User.UserSecretKey usk = (AccountsProto.Account.User.UserSecretKey)RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
                        if(usk!=null) {
                            return true;
                        }
                        break;
                    case HARDWARE_KEY:
                        // Unlike the other lookups, this one filters only on the yubikey key type
                        // and does not ask for a verified flag.
                        AccountsProto.Account.User.YubikeyRegistrationData yubikey = (AccountsProto.Account.User.YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build());
                        if (yubikey != null) {
                            return true;
                        }
                        break;

                }
            }
        }
        return false;
    }

    /**
     * Unlike the MFA variant, this removes the mode from the caller's own list, so callers that
     * reuse the list will find the mode gone afterwards. remove drops only the first occurrence.
     */
    public static boolean isUserHasOtherPFAMode(com.adventnet.iam.User user, AccountsConstants.SignInPrimaryModes mode, List<AccountsConstants.SignInPrimaryModes> primaryModes) throws IAMException {
        if(primaryModes != null && !primaryModes.isEmpty()) {
            primaryModes.remove(mode);
            return isUserHasPFAMode(user, primaryModes);
        }
        return false;
    }

    /**
     * Non-federated modes are checked as they are met and return true on the first configured one.
     * Federated modes are only collected during the loop and are settled afterwards. Modes of the
     * ZOHO sign-in type that have no case contribute nothing.
     */
    public static boolean isUserHasPFAMode(com.adventnet.iam.User user,  List<AccountsConstants.SignInPrimaryModes> primaryModes) throws IAMException {
        if(primaryModes != null && !primaryModes.isEmpty()){
            // These are the identity-provider database values for federated modes that have common
            // federated sign-in enabled. They feed the single OpenId lookup after the loop.
            List<Integer> fsMode = new ArrayList<>();
            int federatedModeCount = 0;
            for(AccountsConstants.SignInPrimaryModes signInPrimaryMode : primaryModes) {
                switch (signInPrimaryMode) {
                    case PASSKEY:
                        AccountsProto.Account.User.YubikeyRegistrationData passKey = (AccountsProto.Account.User.YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());
                        if (passKey != null) {
                            return true;
                        }
                        break;
                    case EMAIL_OTP:
                        // Email OTP needs only that the user object reports a verified email. No
                        // REST call is made.
                        if(user.getVerifiedEmail() != null){
                            return true;
                        }
                        break;
                    case TOTP:
                        // Only verified secret keys of the pfa type count. An MFA-only TOTP key
                        // does not make TOTP usable as a primary factor.
                        AccountsProto.Account.User.UserSecretKey userSecretKey = (AccountsProto.Account.User.UserSecretKey)RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true)).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.pfa.getIntValue()))).build());
                        if(userSecretKey != null){
                            return true;
                        }
                        break;
                    case MOBILE_OTP:
                        // The mobile screen name is stored as an email-style identifier. Its id is
                        // parsed into a phone number and used to fetch that exact mobile record.
                        UserEmail msn = user.getMobileScreenName();
                        if(msn != null) {
                            String mobile = new UserPhone(msn.getEmailId()).getPhoneNumber();
                            AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile));
                            // The number must be in RECOVERY_NUMBER mode and verified. A TFA-only
                            // number does not qualify.
                            boolean isMobileConfigured = (userMobile != null) && (AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() == userMobile.getMode()) && userMobile.getIsVerified();
                            if (isMobileConfigured) {
                                return true;
                            }
                        }
                        break;
                    case DEVICE:
                        AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                        if (userDevices != null) {
                            for (AccountsProto.Account.User.UserDevice ud : userDevices) {
                                if (UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0") && ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case PASSWORD:
                        AccountsProto.Account.User.Password p = (AccountsProto.Account.User.Password)RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
                        if(p!=null) {
                            return true;
                        }
                        break;

                    case LDAP:
                        // LDAP is treated as available without any lookup.
                        return true;

                    default:
                        // The mode is counted as federated even when it cannot be mapped to a
                        // provider. The break here also keeps federated modes away from the
                        // non-ZOHO return below.
                        if(signInPrimaryMode.getSigninType() == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN) {
                            AccountsConstants.IdentityProvider idp = null;
                            if(Util.isCommonFSEnabledFor(signInPrimaryMode.name()) && (idp = AccountsConstants.IdentityProvider.valueOfString(signInPrimaryMode.name())) != null){
                                fsMode.add(idp.dbValue());
                            }
                            federatedModeCount++;
                            break;
                        }
                        if(signInPrimaryMode.getSigninType() != AccountsConstants.IdentityProvider.SignInType.ZOHO) {
                            // Any remaining mode that is neither federated nor of the ZOHO type is
                            // accepted as available without a lookup.
                            return true;
                        }
                }
            }
            // If every mode was federated and none had common sign-in enabled, nothing can be
            // checked, so the answer is true. For example, two federated modes with sign-in
            // disabled give a count of 2, equal to the size of 2, with an empty fsMode. A mix of
            // one such federated mode and a PASSWORD mode with no password record gives a count of
            // 1 against a size of 2, so the method falls through to false.
            if(primaryModes.size() == federatedModeCount && fsMode.size() == 0) {
                return true;
            }
            if(!fsMode.isEmpty()) {
                // A single query asks for linked OpenId records whose IDP is in any of the
                // collected values. Any returned array counts as configured.
                AccountsProto.Account.User.OpenId[] openID = (AccountsProto.Account.User.OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, fsMode.toArray())).build());
                if (openID != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact string "true" enables the flow. A missing or differently spelled value leaves
     * it off.
     */
    public static boolean isRoutingPolicyFlowEnabled() {
        return "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue());
    }

    public static String getSessionID() {
        // With a valid current ticket, the session id comes from the current user, cast to Ticket.
        // Otherwise it falls back to the "_iamtt" cookie of the current request.
        return IAMUtil.isValid(IAMUtil.getCurrentTicket()) ? ((Ticket)IAMUtil.getCurrentUser()).getSessionUniqueID() : IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt");
    }

    /**
     * A null mode, or no enforced modes from a routing policy, means any mode is allowed. Only an
     * enforcing policy restricts the result, to an exact membership test.
     */
    public static boolean isUserAllowedToConfigurePFA(User user, AccountsConstants.SignInPrimaryModes mode) throws IAMException {
        if(mode != null){
            List<AccountsConstants.SignInPrimaryModes> primaryModes = getEnforcedSigninPrimaryModes(user);
            if (primaryModes != null && !primaryModes.isEmpty()) {
                return primaryModes.contains(mode);
            }
        }
        return true;
    }

    /**
     * Policy modes take precedence whenever the policy lists at least one. Otherwise the full set
     * is filtered by the user's MFA modes for the current request, and only when TFA is enabled
     * and that list is non-empty. A null user gets the unfiltered full set.
     */
    public static List<AccountsConstants.SignInPrimaryModes> getSigninPrimaryModes(User user, RoutingPolicy policy) throws IAMException {
        List<AccountsConstants.SignInPrimaryModes> primaryModes  = null;
        if (policy != null) {
            primaryModes = policy.getEnforcedSigninPrimaryModes();
        }

        if ((primaryModes == null || primaryModes.isEmpty())) {
            primaryModes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();

            UserPreference preference = user !=null ? user.getUserPreference() : null;
            List<String> allowedList = (preference != null && preference.isTFAEnabled()) ? com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, IAMUtil.getCurrentRequest(), null) : null;

            if (allowedList != null && !allowedList.isEmpty()) {
                if (!allowedList.contains(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue() + "") && !allowedList.contains(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue() + "")) {
                    // DEVICE and QR_CODE are dropped only when neither the app nor the biometric
                    // MFA mode is allowed. Allowing either one keeps both.
                    primaryModes.remove(AccountsConstants.SignInPrimaryModes.DEVICE);
                    primaryModes.remove(AccountsConstants.SignInPrimaryModes.QR_CODE);
                }
                if (!allowedList.contains(AccountsConstants.MFAPreference.PASSKEY.dbValue() + "")) {
                    primaryModes.remove(AccountsConstants.SignInPrimaryModes.PASSKEY);
                }
            }
        }

        return  primaryModes;
    }


    /**
     * The filtering is the same as in getSigninPrimaryModes, with one exception. For an org super
     * admin whose policy enforces exactly one mode, and that mode is SAML, JWT or OIDC, the policy
     * is ignored. The admin then falls back to the filtered full set, so a request for PASSWORD
     * can still pass. A null user or mode returns true.
     */
    public static boolean isUserAllowedForPrimaryFactor(User user, AccountsConstants.SignInPrimaryModes mode) throws IAMException {

        if(user != null && mode != null){
            RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);

            List<AccountsConstants.SignInPrimaryModes> primaryModes  = null;
            if (policy != null) {
                primaryModes = policy.getEnforcedSigninPrimaryModes();
            }

            boolean isEnfocedPolicy = false;
            if(primaryModes != null && !primaryModes.isEmpty()){
                isEnfocedPolicy = true;
                if(user.isOrgSuperAdmin() && primaryModes.size() == 1){
                        AccountsConstants.SignInPrimaryModes allowedMode = primaryModes.get(0);

                    if(AccountsConstants.SignInPrimaryModes.SAML == allowedMode || AccountsConstants.SignInPrimaryModes.JWT == allowedMode || AccountsConstants.SignInPrimaryModes.OIDC == allowedMode){
                        isEnfocedPolicy = false;
                    }
                }
            }

            if(!isEnfocedPolicy) {
                primaryModes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();


                UserPreference preference = user.getUserPreference();
                List<String> allowedList = (preference != null && preference.isTFAEnabled()) ? com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, IAMUtil.getCurrentRequest(), null) : null;

                if(allowedList != null && !allowedList.isEmpty()){
                    if(!allowedList.contains(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()+"") && !allowedList.contains(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()+"")) {
                        primaryModes.remove(AccountsConstants.SignInPrimaryModes.DEVICE);
                        primaryModes.remove(AccountsConstants.SignInPrimaryModes.QR_CODE);
                    }
                    if(!allowedList.contains(AccountsConstants.MFAPreference.PASSKEY.dbValue()+"")) {
                        primaryModes.remove(AccountsConstants.SignInPrimaryModes.PASSKEY);
                    }
                }
            }
            // When the policy is enforced, this tests the policy's own list. Otherwise it tests
            // the filtered full set built above.
            return primaryModes.contains(mode);
        }
        return true;
    }

    /**
     * Returns null when the user has no routing policy. Otherwise it returns whatever list the
     * policy holds, which may also be empty.
     */
    public static List<AccountsConstants.SignInPrimaryModes> getEnforcedSigninPrimaryModes(User user) throws IAMException {
        RoutingPolicy routingPolicy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);

        List<AccountsConstants.SignInPrimaryModes> result= null;
        if (routingPolicy!=null) {
            result = routingPolicy.getEnforcedSigninPrimaryModes();
        }
        return result;
    }

    /**
     * Returns true as soon as an enforced mode is one of the six named modes or any federated
     * mode. Other modes are passed over, and with no policy or an empty list the result is false.
     */
    public static boolean showPFAMode(User user) throws IAMException {
        List<AccountsConstants.SignInPrimaryModes> primaryModes= getEnforcedSigninPrimaryModes(user);
        if (primaryModes != null && !primaryModes.isEmpty()) {
            for(AccountsConstants.SignInPrimaryModes mode : primaryModes) {
                switch (mode) {
                    case PASSKEY:
                        return true;
                    case EMAIL_OTP:
                        return true;
                    case TOTP:
                        return true;
                    case MOBILE_OTP:
                        return true;
                    case DEVICE:
                        return true;
                    case PASSWORD:
                        return true;
                    default:
                        if (mode.getSigninType() == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN) {
                            return true;
                        }
                }
            }
        }
        return false;
    }
}
