/*
 * Decides whether a user must be shown the multi-factor authentication setup announcement, and
 * builds the data its page renders. An organisation user qualifies when enforcement applies, the
 * allowed MFA modes are non-empty and the current preference is not among them, subject to a final
 * data-centre-specific check. A device flagged as DC-migrated on an account that is not
 * DC-migrated also qualifies. getDataMap turns the allowed mode values into page flags and message
 * keys, falling back to the two app modes for such a device. handleForcedOneAuth is also used by
 * the primary mode announcement to add a forced redirect URL.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserTFASetupAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(UserTFASetupAnnouncement.class.getName());

    /**
     * The organisation branch returns only through DataCenterCustomImpl, which can still decline.
     * If that branch does not return, the DC-migrated device check decides.
     */
    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement, SignInParams params) {
        try {
            if (user.isOrgUser()) {
                boolean isRoutingPolicyFlowEnabled = AuthFactorUtil.isRoutingPolicyFlowEnabled();
                // Enforcement stays on unless the routing policy flow and the pre-announcement
                // flag are both on and the highest-priority routing policy has only FIDO
                // compliance modes.
                boolean enforceMfa = true;
                if (isRoutingPolicyFlowEnabled && AccountsConfiguration.ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT.toBooleanValue()) {
                    RoutingPolicy routingPolicy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
                    if (routingPolicy != null) {
                        // ignore enforcing mfa for fido only primary mode policy
                        enforceMfa = !routingPolicy.hasOnlyFIDOComplianceModes();
                    }
                }
                if (enforceMfa) {
                    UserPreference uPref = user.getUserPreference();
                    // A missing preference counts as not set up. A TFA status of 2 skips the
                    // enforcement check entirely.
                    if (uPref == null || uPref.getUserTFAStatus() != 2) {
                        // Allowed modes come from the current request under the routing policy
                        // flow, otherwise from the user's auth domain MFA policy. Each entry is a
                        // numeric string.
                        List<String> userAllowedMFAModeList = isRoutingPolicyFlowEnabled ? Util.getCurrentRequestMFAModeList(user, req, params) : Util.getUserAuthDomainMFAPolicyModesList(user);
                        if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {
                            // Comparison is by string. For example, preference option 3 against
                            // allowed ["1","2"] finds no "3", so the announcement is required.
                            boolean isAnnouncementRequired = uPref == null || !uPref.isTFAEnabled() || !userAllowedMFAModeList.contains(String.valueOf(uPref.getTFAPrefOption()));
                            if (isAnnouncementRequired) {
                                // check Datacenter custom logic to skip MFA enforcement
                                return DataCenterCustomImpl.getInstance().isAnnouncementRequired(user, req, params, appAnnouncement.getName());
                            }
                        }
                    }
                }
            }
            // Reached by non-organisation users and by organisation users needing no MFA setup. It
            // is true only when the device details carry the dcmigrated mode and the account is
            // not DC-migrated; optInt gives 0 when mode is absent.
            if (params != null && !user.isDCMigratedAccount()) {
                JSONObject device = params.getUserDeviceDetails();
                return device != null && AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue() == device.optInt("mode");
            }
        } catch (Exception e) {
            // Errors are logged and answered with false.
            LOGGER.log(Level.SEVERE, "Exception while checking for TFA enforcement announcement", e);
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user, SignInParams params) {

        HashMap<String, Object> rootMap = null;
        List<String> userAllowedMFAModeList = null;
        try {
            if (user.isOrgUser()) {
                // Only organisation users get a policy-based list; others start with null and can
                // only use the device fallback.
                userAllowedMFAModeList = AuthFactorUtil.isRoutingPolicyFlowEnabled() ? Util.getCurrentRequestMFAModeList(user, req, params) : Util.getUserAuthDomainMFAPolicyModesList(user);
            }
            // without allowed mfa modes, fall back to OneAuth modes for a dc migrated device
            if ((userAllowedMFAModeList == null || userAllowedMFAModeList.isEmpty()) && params != null) {
                JSONObject device = params.getUserDeviceDetails();
                if (device != null && AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue() == device.optInt("mode")) {
                    // Both app values are stored as database strings, so the switch below parses
                    // them exactly like policy values.
                    userAllowedMFAModeList = new ArrayList<>();
                    userAllowedMFAModeList.add(AccountsConstants.MFAPreference.MYZOHO_APP.dbValueAsString());
                    userAllowedMFAModeList.add(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValueAsString());
                }
            }
            if (userAllowedMFAModeList == null || userAllowedMFAModeList.isEmpty()) {
                return null;
            }
            rootMap = new HashMap<String, Object>();
            if (user.isOrgUser()) {
                Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(user.getZOID());
                rootMap.put("org_name", IAMUtil.isValid(org.getDisplayName()) ? org.getDisplayName() : org.getOrgName());
            }

            // allowed_mode_count counts every list entry, including values the switch ignores.
            rootMap.put("allowed_mode_count", userAllowedMFAModeList.size());

            for (int i = 0; i < userAllowedMFAModeList.size(); i++) {
                // These message keys are reset on each iteration. The MYZOHO_BIOMETRIC and
                // MYZOHO_APP cases overwrite them with V2 keys before the shared block uses them.
                String oneAuthHeading = "IAM.TFA.BANNER.ENABLE.MFA";
                String oneAuthDesc = "IAM.MFA.ENFORCE.ONE.AUTH.DESC";
                String oneAuthTitle = "IAM.NEW.SIGNIN.VERIFY.VIA.ONEAUTH";
                String oneAuthSupportedList = "IAM.TFA.BANNER.ONE.AUTH.DESCRIPTION";
                // A non-numeric entry makes parseInt throw, which the catch turns into a null map.
                AccountsConstants.MFAPreference mode = AccountsConstants.MFAPreference.valueOfInt(Integer.parseInt(userAllowedMFAModeList.get(i)));
                switch (mode) {
                case SMS:
                    rootMap.put("country_code", com.adventnet.iam.internal.Util.getCountryList());
                    rootMap.put("req_country", com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(req));
                    rootMap.put("allow_sms_mode", true);
                    break;
                case TOTP:
                    rootMap.put("allow_totp_mode", true);
                    rootMap.put("totp_config_size", AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
                    break;
                case MYZOHO_BIOMETRIC:// biometric type only when the OneAuth app mode is not allowed as well; falls through
                    if (!userAllowedMFAModeList.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()))) {
                        rootMap.put("oneauth_bio_type", true);
                    }
                case MYZOHO_APP:
                    oneAuthHeading = "IAM.TFA.BANNER.ENABLE.MFA.V2";
                    oneAuthDesc = "IAM.MFA.ENFORCE.ONE.AUTH.DESC.V2";
                    oneAuthTitle = "IAM.MFA.BANNER.ONE.AUTH.RECOMMENDED.TITLE.V2";
                    oneAuthSupportedList = "IAM.TFA.BANNER.ONE.AUTH.DESCRIPTION.V2";
                    // Data-centre-specific template content for the TFA enforcement screen is
                    // merged when valid, and its keys can overwrite earlier entries.
                    Map<String, Object> dataMap = DataCenterCustomImpl.getInstance().getTplScreenContent(user, AccountsInternalConst.ScreenFileTemplate.TFA_ENFORCEMENT);
                    if (IAMUtil.isValid(dataMap)) {
                        rootMap.putAll(dataMap);
                    }
                case ONEAUTH_TOUCH_ID:
                case ONEAUTH_SCAN_QR:
                case ONEAUTH_PUSH_NOTIF:
                case ONEAUTH_TOTP:
                case ONEAUTH_FACE_ID:
                    // Only the first app-style mode in list order writes these keys, so the order
                    // decides whether V2 or base message keys appear. For example, a list with the
                    // ONEAUTH_TOTP value before MYZOHO_APP's keeps the base keys. Nothing is
                    // written while MYZOHO_APP is not enabled.
                    if (AccountsConstants.MFAPreference.MYZOHO_APP.isEnabled() && !rootMap.containsKey("allow_oneauth_mode")) {
                        String oneAuthUrl = AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url", "https://www.zoho.com/accounts/oneauth.html?utm_source=tfa-banner-accounts&utm_medium=web&utm_campaign=oenauth-ms");
                        rootMap.put("oneAuthUrl", oneAuthUrl);
                        rootMap.put("allow_oneauth_mode", true);
                        rootMap.put("oneAuthHeading", oneAuthHeading);
                        rootMap.put("oneAuthDesc", oneAuthDesc);
                        rootMap.put("oneAuthTitle", oneAuthTitle);
                        rootMap.put("oneAuthSupportedList", oneAuthSupportedList);
                        rootMap.put("isZohoCN", com.adventnet.iam.internal.Util.isZohoCN());
                        // Reverse sign-in values are added only when the feature check passes for
                        // the user's account and user ids.
                        if (com.adventnet.iam.internal.Util.isUserAllowedForFeature("enable.rev.signin.in.tfaenforcement", "rev.signin.in.tfaenforcement.allowed.orgs", user.getZaid(), user.getZuid())) {
                            rootMap.put("enable_rev_sn", true);
                            rootMap.put("rev_otp_size", AccountsConfiguration.REVERSE_SIGNIN_OTP_CODE_SIZE.toIntValue());
                        }
                        handleForcedOneAuth(req, user, params, rootMap);
                    }
                    break;
                case HARDWARE_KEY:
                    // HARDWARE_KEY then falls into default, which adds nothing more.
                    rootMap.put("allow_yubikey_mode", true);
                default:

                    break;
                }
            }
            // These four entries are added to every built map, whichever modes were allowed.
            rootMap.put("mandate_backup_codes", AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory", true));
            rootMap.put("mfa_data", WebClientUtil.getCurrentUserMfaDetails(userAllowedMFAModeList));
            rootMap.put("murph_data", WebClientUtil.getMurphyDetails(user));
            rootMap.put("totpLearMore", AccountsConfiguration.getConfiguration("iam.totp.learn.more", "https://zurl.to/setuptotp"));

        } catch (Exception e) {
            // Any failure returns null rather than the partly filled map.
            LOGGER.log(Level.WARNING, "Exception while getting allowed mfa modes of user ", e);
            return null;
        }
        return rootMap;
    }

    /**
     * Asks OAuthMobileAction for a forced redirect URL and stores a valid one, JavaScript-encoded,
     * as redirect_to_oneauth. Failures are only logged, so the caller's map stays usable.
     */
    public static void handleForcedOneAuth(HttpServletRequest request, User user, SignInParams params, HashMap<String, Object> rootMap) {
        try {
            String oneAuthURL = OAuthMobileAction.handleForcedOneAuthCase(request, user, params);
            if (IAMUtil.isValid(oneAuthURL)) {
                rootMap.put("redirect_to_oneauth", IAMEncoder.encodeJavaScript(oneAuthURL));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting EnforcedOneAuth Return url", e);
        }

    }
}
