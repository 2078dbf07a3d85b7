/*
 * Decides whether an organisation user must be shown the primary sign-in mode setup announcement,
 * and builds the data that announcement's page renders. Both public methods apply the same gate.
 * The user must belong to an organisation, the routing policy flow and the pre-announcement
 * configuration flag must be on, and the user must have a non-empty list of enforced primary
 * modes. getDataMap then walks those modes, reading what the user already has configured for each
 * into one JSON object and setting a flag plus supporting values per mode in the returned map.
 * Failures in either method are logged and answered with false or null, so a failed lookup
 * suppresses the announcement instead of failing the request.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.FederatedAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPFASetupAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger( UserPFASetupAnnouncement.class.getName() );

    /**
     * The announcement is needed only when none of the enforced primary modes is already set up.
     * For example, enforced [PASSKEY, TOTP] with a passkey already registered gives false.
     */
    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
            if(!user.isOrgUser() || !AuthFactorUtil.isRoutingPolicyFlowEnabled() || !AccountsConfiguration.ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT.toBooleanValue()) {
                return false;
            }
            List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
            if(primaryModes == null || primaryModes.isEmpty()) {
                return false;
            }
            // check whether user has one of the enforced pfa modes already or not
            return !AuthFactorUtil.isUserHasPFAMode(user,primaryModes);
        } catch(Exception e) {
            // Any failure, including in the enforced-mode lookup, is logged and treated as no
            // announcement needed.
            LOGGER.log(Level.WARNING, "Exception while getting primarymodes of user in routing policy preannouncement ", e);
        }
        return false;
    }

    /**
     * Returns null when the gate fails or on any exception. Otherwise the map holds a true flag
     * per handled enforced mode name, extra values those modes need, a configured_data JSON object
     * keyed by auth mode, and primary_modes_order.
     */
    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user, SignInParams params) {

        try {
            // handled Routing policy enforcement
            if (!user.isOrgUser() || !AuthFactorUtil.isRoutingPolicyFlowEnabled() || !AccountsConfiguration.ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT.toBooleanValue()) {
                return null;
            }
            List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
            if (primaryModes == null || primaryModes.isEmpty()) {
                return null;
            }
            // rootMap carries flags and page values, dataJson collects what each mode already has
            // configured, and fsMode accumulates the identity provider database values of enabled
            // federated modes.
            HashMap<String, Object> rootMap = new HashMap<>();
            JSONObject dataJson = new JSONObject();
            List<Integer> fsMode = new ArrayList<>();
            for (AccountsConstants.SignInPrimaryModes mode : primaryModes) {
                switch (mode) {
                case PASSKEY:
                    // Reads the user's registration data filtered to the passkey key type. A null
                    // result leaves the mode flagged but with no configured entry.
                    AccountsProto.Account.User.YubikeyRegistrationData passKey = RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());
                    if (passKey != null) {
                        // The key name is sent twice: encrypted as e_keyName and HTML-encoded for
                        // display as key_name.
                        String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label", passKey.getYubikeyId(), true);
                        JSONObject passKeyJSON = new JSONObject().put("key_name", IAMEncoder.encodeHTML(passKey.getYubikeyId())).put("e_keyName", e_keyName).put("created_time", passKey.getCreatedTime());
                        WebClientUtil.includeFormatedTimeInJson(user, req, passKeyJSON, "created_time");
                        dataJson.put(AccountsConstants.AuthModes.passkey.toString(), passKeyJSON);
                    }
                    rootMap.put(mode.name(), true);
                    break;
                case EMAIL_OTP:
                    List<UserEmail> userEmails = user.getEmails();
                    if (userEmails != null && !userEmails.isEmpty()) {
                        JSONArray emailsJson = new JSONArray();
                        for (UserEmail iter : userEmails) {
                            // Only entries whose isEmailId() is true are listed. When none
                            // qualify, no email entry is written, but the mode flag is still set.
                            if (iter.isEmailId()) {
                                JSONObject emailJSON = WebClientUtil.toUiEmailJson(iter);
                                WebClientUtil.includeFormatedTimeInJson(user, req, emailJSON, "created_time");
                                emailsJson.put(emailJSON);
                            }
                        }
                        if (!emailsJson.isEmpty()) {
                            dataJson.put(AccountsConstants.AuthModes.email.toString(), emailsJson);
                        }
                    }
                    rootMap.put(mode.name(), true);
                    break;
                case TOTP:
                    // Only a secret key of the pfa TOTP type counts as configured for this mode.
                    AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.pfa.getIntValue())).build());
                    if (usk != null) {
                        JSONObject usJson = new JSONObject().put("created_time", usk.getCreatedTime());
                        WebClientUtil.includeFormatedTimeInJson(user, req, usJson, "created_time");
                        dataJson.put(AccountsConstants.AuthModes.totp.toString(), usJson);
                    }
                    // The configured TOTP code size is added whether or not a key exists.
                    rootMap.put("totp_config_size", AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
                    rootMap.put(mode.name(), true);
                    break;
                case PASSWORD:
                    // Only the presence of a password is reported, as true; no password data goes
                    // into the JSON. The password policy is added either way.
                    AccountsProto.Account.User.Password password = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
                    if (password != null) {
                        dataJson.put(AccountsConstants.AuthModes.password.toString(), true);
                    }
                    rootMap.put("password_policy", WebClientUtil.getPasswordPolicy(user, null));
                    rootMap.put(mode.name(), true);
                    break;
                case MOBILE_OTP:
                    UserEmail userMobileScreenName = user.getMobileScreenName();
                    // The mobile is reported only when the mobile screen name has a matching
                    // mobile record that is verified and in RECOVERY_NUMBER mode. The country list
                    // and request country are added even without one.
                    if (userMobileScreenName != null) {
                        String mobile = new UserPhone(userMobileScreenName.getEmailId()).getPhoneNumber();
                        AccountsProto.Account.User.UserMobile userMobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile));
                        boolean isMobileConfigured = userMobile != null && AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() == userMobile.getMode() && userMobile.getIsVerified();
                        if (isMobileConfigured) {
                            UserPhone userPhone = new UserPhone(userMobileScreenName.getEmailId());
                            // code holds the country code looked up from the dialing code, and
                            // dcode holds the dialing code itself.
                            JSONObject mobileJSON = new JSONObject().put("code", SMSUtil.getCountryCode(userPhone.getDialingCode())).put("dcode", userPhone.getDialingCode()).put("mobile", userPhone.getPhoneNumber());
                            mobileJSON.put("created_time", userMobile.getCreatedTime());
                            WebClientUtil.includeFormatedTimeInJson(user, req, mobileJSON, "created_time");
                            dataJson.put(AccountsConstants.AuthModes.otp.toString(), mobileJSON);
                        }
                    }
                    rootMap.put("country_list", Util.getCountryList());
                    rootMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
                    rootMap.put(mode.name(), true);
                    break;
                case DEVICE:
                    // Only the primary device registered in mfa mode is read; its name, type and
                    // app version form the device entry.
                    Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true);
                    criteria.and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()));
                    AccountsProto.Account.User.UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
                    if (device != null) {
                        JSONObject deviceJSON = new JSONObject();
                        deviceJSON.put("device_name", device.getDeviceName());
                        deviceJSON.put("device_type", device.getDeviceType());
                        deviceJSON.put("app_version", device.getAppVersion());
                        dataJson.put(AccountsConstants.AuthModes.oadevice.toString(), deviceJSON);
                    }
                    rootMap.put("isZohoCN", Util.isZohoCN());
                    // handleForcedOneAuth may add redirect_to_oneauth to rootMap. It logs its own
                    // failures, so a failure there does not abort this map.
                    UserTFASetupAnnouncement.handleForcedOneAuth(req, user, params, rootMap);
                    rootMap.put(mode.name(), true);
                    break;
                default:
                    // check for FS modes
                    if (mode.getSigninType() == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN && Util.isCommonFSEnabledFor(mode.name())) {
                        fsMode.add(mode.getIDP().dbValue());
                        rootMap.put(mode.name(), true);
                    }
                    break;
                }
                // This block sits inside the loop, so it runs after every mode once any federated
                // mode has been collected. Each run queries OpenId records for all IDP values
                // gathered so far and replaces the federated entry, so the last run covers every
                // federated mode.
                if (!fsMode.isEmpty()) {
                    AccountsProto.Account.User.OpenId[] openIDS = RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, fsMode.toArray())).build());
                    if (openIDS != null) {
                        JSONArray federatedIds = new JSONArray();
                        for (AccountsProto.Account.User.OpenId openID : openIDS) {
                            // Each linked OpenId record becomes one JSON entry through
                            // FederatedAuthFactor.
                            federatedIds.put(new FederatedAuthFactor(openID, user, req).toJson());
                        }
                        dataJson.put(AccountsConstants.AuthModes.federated.toString(), federatedIds);
                    }
                    // The FEDERATED_SIGNIN flag is set even when the OpenId query returns null.
                    rootMap.put(AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN.name(), true);
                }
            }

            // Fixed display order that includes only the modes flagged above. For example,
            // enforced [PASSWORD, TOTP, PASSKEY] gives ["PASSKEY", "TOTP", "PASSWORD"]. Federated
            // modes never appear here and are signalled by the FEDERATED_SIGNIN flag instead.
            List<AccountsConstants.SignInPrimaryModes> defaultOrderList = new ArrayList<>();
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.DEVICE);
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.PASSKEY);
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.TOTP);
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.EMAIL_OTP);
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.MOBILE_OTP);
            defaultOrderList.add(AccountsConstants.SignInPrimaryModes.PASSWORD);
            JSONArray primaryModesArray = new JSONArray();
            for (AccountsConstants.SignInPrimaryModes primaryMode: defaultOrderList) {
                if (rootMap.containsKey(primaryMode.name())) {
                    primaryModesArray.put(primaryMode.name());
                }
            }
            rootMap.put("configured_data", dataJson);
            rootMap.put("primary_modes_order", primaryModesArray);

            // The organisation display name is preferred; the organisation name is used when the
            // display name is not valid.
            Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(user.getZOID());
            rootMap.put("org_name", IAMUtil.isValid(org.getDisplayName()) ? org.getDisplayName() : org.getOrgName());

            // otp_length is the length of generated verification codes. The help links below come
            // from configuration, with built-in defaults.
            rootMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
            rootMap.put("totpLearMore", AccountsConfiguration.getConfiguration("iam.totp.learn.more", "https://zurl.to/setuptotp"));

            rootMap.put("passkeyDevicesURL", AccountsConfiguration.getConfiguration("passkey.device", "https://help.zoho.com/portal/en/kb/accounts/sign-in-za/articles/passkey#Passkey_Works_On"));
            rootMap.put("passkeyLearnMoreURL", AccountsConfiguration.getConfiguration("passkey.learnmore", "https://help.zoho.com/portal/en/kb/accounts/sign-in-za/articles/passkey#How_to_set_up_passkey"));
            return rootMap;
        } catch (Exception e) {
            // A failure in any lookup discards the whole map and returns null rather than a
            // partial map.
            LOGGER.log(Level.WARNING, "Exception while getting allowed pfa modes of user ", e);
        }
        return null;
    }
}
