/*
 * Builds the recovery options offered to a user: primary recovery modes returned as JSON, and MFA
 * recovery modes returned as a populated AuthModesManager. Each source (devices, service apps,
 * mobile numbers, org domains, emails, password, passkey, TOTP, keys, recovery codes) is read in
 * its own try block, so a failing lookup is only logged and that mode is left out while the others
 * still get added. The user and request given to the constructor are shared by every instance
 * method. The recovery type decides which sources apply, and getAvailableApps also writes the
 * qualifying app tokens into the recovery data cache, keyed by the request's token parameter.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorKeyType;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecoveryModes {

    private static final Logger LOGGER = Logger.getLogger(RecoveryModes.class.getName());

    /**
     * Set once by the constructor; the instance methods read the user through this field rather
     * than taking it as a parameter, except the helpers that receive it explicitly.
     */
    private User user = null;
    private HttpServletRequest request;

    public RecoveryModes(User user, HttpServletRequest request) {
        this.user = user;
        this.request = request;
    }

    /**
     * Fetches the Recovery Primary Modes.
     *
     * @return JSONObject
     */
    public JSONObject initRecoveryPrimaryModes(String username, AccountsInternalConst.RecoveryType type) {
        // Primary manager with preference -1; every later block adds into it, and the email block
        // reads its isModePresent flag, so the email step must stay after the device, app, mobile
        // and domain steps.
        AuthModesManager modes = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, -1, request, username, UserOperation.RECOVERY);
        JSONObject primarymodes = null;

        try {
            // Fetching the oneauth recovery devices
            if (RecoveryType.password == type) {
                // Device lookup runs only for password recovery; a null result adds nothing.
                UserDevice[] oneauthdevices = getOneAuthRecoveryDevicesData(user);
                if (oneauthdevices != null) {
                    modes.addMZADevices(oneauthdevices);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Oneauth recovery devices", e);
        }

        try {
            // Fetching the available service apps
            if (RecoveryType.password == type && Util.isUserAllowedForFeature("enable.recovery.using.zoho.apps", "recovery.using.zoho.apps.allowed.orgs", user.getZaid(), user.getZuid())) {
                List<String> apps = getAvailableApps(user);
                if (apps != null && apps.size() > 0) {
                    modes.addMobileApps(apps);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching available service apps", e);
        }

        try {
            // Mobile recovery needs both org policies to allow it and, after that,
            // isMobileOTPAllowed to pass.
            if (IAMUtil.checkOrgPolicy(user, Policy.ALLOW_SMS_OPERATIONS.getName()) && IAMUtil.checkOrgPolicy(user, Policy.ALLOW_RECOVERY_MOBILE_NUMBER.getName())) {
                if (isMobileOTPAllowed()) {
                    UserMobile[] recovery_mobiles = PhoneUtil.getUserRecoveryNumbers(user);
                    // Unverified numbers are used only when the verified lookup returns null, not
                    // when it returns an empty array.
                    if (recovery_mobiles == null) {
                        recovery_mobiles = PhoneUtil.getUnverifiedUserRecoveryNumbers(user);
                    }
                    if (recovery_mobiles != null) {
                        // The number equal to the typed username is moved out of the list and
                        // recorded as username data instead of being offered as a recovery target.
                        recovery_mobiles = filterUsernameFromRecoveryMobile(recovery_mobiles, username, modes);
                    }
                    // Filtering can leave the array empty, so emptiness is checked again before
                    // adding.
                    if (recovery_mobiles != null && recovery_mobiles.length != 0) {
                        modes.addMobile(recovery_mobiles);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching recovery mobile numbers", e);
        }

        // Adding Domain Verification Mode
        if (RecoveryUtil.isCurrentModeAllowedForRecovery(AccountsConstants.AuthModes.domain)) {
            try {
                if (!(DataHandler.getInstance().isClientPortal())) {
                    if (user.isOrgAdmin()) {
                        List<OrgDomain> dom = Util.ORGAPI.getAllOrgDomain(Long.valueOf(user.getZoid()).longValue(), AccountsConstants.OrgDomainType.USER_PROVISIONING);
                        if (dom != null) {
                            // Iterating over an array copy lets dom.remove run during the loop
                            // without disturbing the iteration; for domains A (verified) and B
                            // (unverified), only A reaches addDomainVerificationMode.
                            OrgDomain[] domain = dom.toArray(new OrgDomain[dom.size()]);
                            if (domain != null && domain.length > 0) {
                                for (OrgDomain i : domain) {
                                    if (!i.isVerified()) {
                                        dom.remove(i);
                                    }
                                }
                            }
                            if (dom != null && !dom.isEmpty()) {
                                modes.addDomainVerificationMode(dom);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while adding domain verification mode", e);
            }
        }
        // Adding Recovery Email
        try {
            if (RecoveryUtil.isCurrentModeAllowedForRecovery(AccountsConstants.AuthModes.email)) {
                UserEmail[] email = getConfirmedUserEmailsData(user);
                boolean loadUnConfEmails = false;
                if (email != null && email.length > 0) {
                    // Unconfirmed emails are considered only when no other mode was added so far
                    // and the user has at most one confirmed email.
                    loadUnConfEmails = !(modes.isModePresent) && (email.length <= 1);
                    email = filterUsernameFromRecoveryMail(email, username, modes);
                    if (loadUnConfEmails) {
                        // They are then loaded only if the remaining confirmed address, or the
                        // username when the only confirmed address was the username, has a blocked
                        // email domain.
                        loadUnConfEmails = (email.length == 0) ? IAMUtil.isEmailHavingBlockedEmailDomain(username) : IAMUtil.isEmailHavingBlockedEmailDomain(email[0].getEmailId());
                        email = loadUnConfEmails ? getUserEmailsData(user) : email;
                    }
                } else if (!(modes.isModePresent)) {
                    email = getUserEmailsData(user);
                    loadUnConfEmails = true;
                }
                if (email != null && email.length > 0) {
                    // A reloaded list again contains the username address, so it is filtered a
                    // second time; a list that was not reloaded was already filtered above.
                    email = (loadUnConfEmails) ? filterUsernameFromRecoveryMail(email, username, modes) : email;
                    if (email.length != 0) {
                        modes.addEmail(email);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching recovery mails", e);
        }

        try {
            // Password mode needs sign-in during recovery to be enabled and a password recovery
            // type.
            if (DataHandler.getInstance().isSigninOnRecovery() && RecoveryType.password == type) {
                modes.addPasswordMode(user);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding password mode", e);
        }
        try {
            // Passkey registrations are selected by key type; a null result adds no passkey mode.
            YubikeyRegistrationData passKey = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.passkey.getIntValue())).build().GET();
            if (passKey != null) {
                modes.addPasskey(passKey);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding passkey mode", e);
        }
        try {
            // If serialization fails the method returns null, so callers must accept a null
            // result.
            primarymodes = modes.toJsonString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding primary recovery modes", e);
        }

        return primarymodes;
    }

    /**
     * Defaults to allowed; only when the restriction config flag is on is the stored password
     * read, and a password marked as one-time blocks mobile OTP. No password record keeps it
     * allowed. Lookup failures propagate as ResourceException.
     */
    public boolean isMobileOTPAllowed() throws ResourceException {
        boolean isOTPAllowed = true;
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("restrict.recovery.via.mobile.otp.for.migrated.users", false)) {
            Password pwd = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
            isOTPAllowed = pwd == null || !pwd.getIsOneTimePassword();
        }
        return isOTPAllowed;
    }

    /**
     * Returns a copy without the first number matching the username, formed as the ISD code from
     * SMSUtil, a hyphen, and the number; e.g. an ISD code X and number 9876543210 match username
     * "X-9876543210".
     */
    private static UserMobile[] filterUsernameFromRecoveryMobile(UserMobile[] recovery_mobiles, String username, AuthModesManager modes) {
        List<UserMobile> mobiles = new ArrayList<>(Arrays.asList(recovery_mobiles));
        // Loops over the original array while removing from the list copy, and stops at the first
        // match.
        for (UserMobile mobile : recovery_mobiles) {
            if (username != null && username.equals(SMSUtil.getISDCode(mobile.getCountryCode()) + "-" + mobile.getMobile())) {
                mobiles.remove(mobile);
                modes.addUserNameData(mobile);
                break;
            }
        }
        return mobiles.toArray(new UserMobile[mobiles.size()]);
    }

    /**
     * Null entries are dropped; the username match is case-insensitive and is passed to the
     * manager as username data.
     */
    private static UserEmail[] filterUsernameFromRecoveryMail(UserEmail[] recovery_mail, String username, AuthModesManager modes) {
        List<UserEmail> mails = new ArrayList<>(Arrays.asList(recovery_mail));
        for (UserEmail mail : recovery_mail) {
            if (mail == null) {
                mails.remove(mail);
            } else if (username != null && username.equalsIgnoreCase(mail.getEmailId())) {
                mails.remove(mail);
                modes.addUserNameData(mail);
                break;
            }
        }
        return mails.toArray(new UserEmail[mails.size()]);
    }

    /**
     * Fetches the recovery MFA Modes.
     *
     * @return AuthModesManager
     */
    public AuthModesManager initRecoveryMFAModes(RecoveryType type) {

        // The user's stored MFA preference comes from SignInModes and seeds the MFA manager.
        SignInModes modes = new SignInModes(user, request, null, UserOperation.RECOVERY);
        int tfaPreference = modes.getPreference(AccountsInternalConst.AuthType.mfa);
        AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa, tfaPreference, request, UserOperation.RECOVERY);
        List<String> allowedList = null;

        try {
            // The configuration flag picks the allowed-mode source: the routing policy for the
            // current request or the user's auth-domain MFA policy.
            if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
                allowedList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, request, null);
            } else {
                allowedList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
            }
            if (allowedList != null) {
                // For resetip recovery the two app-based preferences are removed, compared as
                // their database values in string form.
                if (RecoveryType.resetip == type) {
                    allowedList.remove(MFAPreference.MYZOHO_APP.dbValue() + "");
                    allowedList.remove(MFAPreference.MYZOHO_BIOMETRIC.dbValue() + "");
                }
                // Returns early with only enforced data when the list is non-empty, contains the
                // user's preference, and loadEnforcedData succeeds; otherwise every mode below is
                // gathered.
                if (allowedList.size() > 0 && allowedList.contains(tfaPreference + "") && modes.loadEnforcedData(modesManager, allowedList)) {
                    return modesManager;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching enforced modes", e);
        }

        try {
            // Fetching the one auth devices
            if (RecoveryType.password == type) {
                // MFA-mode devices are added only for password recovery.
                UserDevice[] devices = getOneAuthDevicesData(user);
                if (devices != null) {
                    modesManager.addMZADevices(devices);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching one auth devices", e);
        }
        try {
            // With lookup-table fetching on, the TOTP factors replace the totp entry in the modes
            // map; otherwise a single verified TOTP secret key is queried.
            if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
                AuthFactor[] totpAuthfactor = AuthModesManager.getFactorForDataFetch(AuthModes.totp).getAuthFactors(modesManager);
                modesManager.getModes().put(AuthModes.totp, totpAuthfactor);
            } else {
                // Fetching the UserSecretKey for Setup Authenticator Mode
                UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
                if (usk != null) {
                    modesManager.addTOTP(usk);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching UserSecretKey", e);
        }
        try {
            // Fetching the UserMobile
            UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
            if (mobiles != null) {
                modesManager.addMobile(mobiles);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while MFA mobile", e);
        }
        try {
            // Fetching the yubi key data
            YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.yubikey.getIntValue())).build().GET();
            if (yrd != null) {
                modesManager.addYubikey(yrd);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching yubi key data", e);
        }
        try {
            // Recovery codes are offered only for password recovery when password is the single
            // enforced primary sign-in mode and codes exist.
            if (RecoveryType.password == type) {
                List<SignInPrimaryModes> enforcedSpModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
                if (enforcedSpModes != null && enforcedSpModes.size() == 1 && enforcedSpModes.contains(SignInPrimaryModes.PASSWORD)) {
                    if (CSPersistenceAPIImpl.isRecoveryCodeExist(user)) {
                        modesManager.addRecoveryCodes();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking recovery code allowed or not", e);
        }
        // String.valueOf turns a missing request attribute into the string "null", so the fallback
        // handler always receives a non-null identifier.
        DataCenterCustomImpl.getInstance().handleDCFallbackMFAModes(user, modesManager, String.valueOf(request.getAttribute("rec.primary.mode.identifier")));
        return modesManager;
    }

    public UserDevice[] getOneAuthDevicesData(User user) throws ResourceException {
        // Excludes devices whose app version is the string "null" or "1.0", then keeps only the
        // MFA device mode.
        Criteria myZoho = (new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null").and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0")));
        Criteria cri = myZoho.and(Accounts.RESOURCE.USERDEVICE.MODE, DeviceAuthMode.mfa.getIntValue());
        UserDevice[] deviceData = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(cri).build().GETS();
        return deviceData;
    }

    public static UserEmail[] getUserEmailsData(User user) {
        // Confirmed addresses come first, then unconfirmed ones are appended to the same list.
        ArrayList<UserEmail> email = user.getConfirmedEmailIds();
        email.addAll(user.getUnConfirmedEmailIds());
        return email.toArray(new UserEmail[email.size()]);
    }

    public static UserEmail[] getConfirmedUserEmailsData(User user) {
        ArrayList<UserEmail> email = user.getConfirmedEmailIds();
        return email.toArray(new UserEmail[email.size()]);
    }

    public static UserDevice[] getOneAuthRecoveryDevicesData(User user) throws ResourceException {
        // Same app-version exclusions as the MFA query, but the mode must be unset or the recovery
        // mode.
        Criteria criteria = ((new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null")).and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0"))).and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, null).or(Accounts.RESOURCE.USERDEVICE.MODE, DeviceAuthMode.recovery.getIntValue()));
        return Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build().GETS();
    }

    /**
     * Fetches all the available service apps for password reset and sets their tokens, keyed by app name, in recovery data cache
     *
     * @param user
     * @return List<String>
     * @throws ResourceException
     */
    public List<String> getAvailableApps(User user) throws ResourceException {
        try {
            // Without a valid base SSO version configured, no app can qualify, so an empty list is
            // returned.
            String ssoBaseVersion = (String) AccountsConfiguration.getConfigurationTyped("pns.push.supported.sso.base.version", "");
            if (!IAMUtil.isValid(ssoBaseVersion)) {
                return Collections.emptyList();
            }
           
            // Selects this user's device clients with a non-null app version and asks for their
            // sub-clients in the same request.
            OAuthResource.OAuthMobileUserDeviceClientsURI uri = OAuthResource.getOAuthMobileUserDeviceClientsURI("_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID, user.getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.APP_VERSION, Criteria.Comparator.NOT_EQUALS, new Object[]{null})))
                    .build();
			uri.addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICESUBCLIENTS.table());
			OAuthMobileUserDeviceClients[] clients = uri.GETS();
            if (clients == null) {
                return Collections.emptyList();
            }
            JSONObject services = new JSONObject();
            List<String> apps = new ArrayList<>();
            Version ssoBaseVer = Version.parse(ssoBaseVersion);
            // A mobile-app client is checked with its own versions; an SSO mobile app is checked
            // once per sub-client with that sub-client's versions and client, while the parent's
            // refresh token and client are still used for the token.
            for (OAuthMobileUserDeviceClients client : clients) {
                OAuthClient cli = OAuth2Util.getOAuthClient(client.getClientZid());
                if (OAuthClientType.MOBILE_APP.getType() == cli.getClientType()) {
                    processAppDetails(services, apps, client.getRefreshToken(), cli, client.getAppVersion(), client.getSsokitVersion(), ssoBaseVer, cli);
                } else if (OAuthClientType.SSO_MOBILEAPP.getType() == cli.getClientType()) {
                    List<OAuthMobileUserDeviceSubClients> subClients = client.getOAuthMobileUserDeviceSubClientsList();
                    if (subClients != null) {
                        for (OAuthMobileUserDeviceSubClients subClient : subClients) {
                            processAppDetails(services, apps, client.getRefreshToken(), cli, subClient.getAppVersion(), subClient.getSsokitVersion(), ssoBaseVer, OAuth2Util.getOAuthClient(subClient.getClientZid()));
                        }
                    }
                }
            }
            // An empty list is returned when configuration or clients are missing, but null when
            // no app qualifies or any exception occurs; the caller checks both.
            if (apps != null && apps.size() > 0) {
                apps = RecoveryUtil.orderList(apps, AccountsConfiguration.PASSWORD_RESET_USING_MOBILE_APP_SUPPORTED_APPS.getPartitionedValueAsList());
                // The tokens JSON is stored under "available_apps" in the cache entry keyed by the
                // user and the decrypted token request parameter; the order of apps follows the
                // configured supported-apps list.
                RecoveryUtil.updateRecoveryDataCacheValue(user.getZuid(), CryptoUtil.EARDecrypt("accounts.ear.secret.label", request.getParameter("token"), false), "available_apps", services.toString());
                return apps;
            }
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching mobile app details", e);
            return null;
        }
    }

    /**
     * Adds an app only if its name is in the supported list, all three versions are present, the
     * SSO kit version meets the base SSO version and the app version meets the app's base version.
     */
    public void processAppDetails(JSONObject services, List<String> apps, String refreshToken, OAuthClient cli, String clientVersion, String clientSSOVersion, Version ssoBaseVersion, OAuthClient client) throws ResourceException {
        OAuthMobileDetails appDetails = OAuthMobileSSOUtil.getAppDetails(client.getClientId());
        String appName = appDetails.getAppName();
        if (!(AccountsConfiguration.PASSWORD_RESET_USING_MOBILE_APP_SUPPORTED_APPS.checkCommaSpearatedList(appName, false))) {
            return;
        }
        String appBaseVersion = AppConfiguration.getConfiguration(appDetails.getAppService(), "pns.push.supported.base.version", "");
        if (!(IAMUtil.isValid(clientVersion) && IAMUtil.isValid(clientSSOVersion) && IAMUtil.isValid(appBaseVersion))) {
            return;
        }
        // The suffix after the first hyphen is dropped, so "2.1.0-beta" is compared as "2.1.0"; a
        // lower version skips the app.
        String ssoVersion = clientSSOVersion.split("-")[0];
        if (Version.parse(ssoVersion).compareTo(ssoBaseVersion) < 0) {
            return;
        }
        clientVersion = clientVersion.split("-")[0];

        if (Version.parse(clientVersion).compareTo(Version.parse(appBaseVersion)) >= 0) {
            // The access token is derived from the refresh token with the parent client; a null
            // token skips the app.
            OAuthClient.OAuthRefreshToken.OAuthInternalToken acsToken = OAuth2Util.getACSTokenFromRefereshToken(refreshToken, cli);
            if (acsToken != null) {
                // Tokens for one app name accumulate in a JSON array, and the name is appended
                // once per token, so apps can list the same name more than once.
                JSONArray tokens = services.has(appName) ? services.getJSONArray(appName) : new JSONArray();
                tokens.put(acsToken.getTokenValue());
                services.put(appName, tokens);
                apps.add(appName);
            }
        }
    }
}
