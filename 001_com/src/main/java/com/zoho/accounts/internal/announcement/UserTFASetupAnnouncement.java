/*
 * Decides whether an org user under enforced two-factor authentication must be prompted to set up
 * MFA, and builds the banner data for the modes their auth-domain policy allows. Both methods read
 * the same allowed-mode list from getUserAuthDomainMFAPolicyModesList. isAnnouncementRequired
 * compares that list with the user's current TFA preference. getDataMap turns each allowed mode
 * into flags and message keys for the banner.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserTFASetupAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(UserTFASetupAnnouncement.class.getName());

	public boolean isAnnouncementRequired(HttpServletRequest req, User user,
			AppResourceProto.App.AppAnnouncement appAnnouncement) {
		try {
			// Not required for users outside an org or without TFA enforced
			if (!user.isOrgUser() || !Util.isTFAEnabled(user)) {
				return false;
			}

			UserPreference uPref = user.getUserPreference();
			// A user with no preference or with TFA switched off is always prompted.
			if (uPref == null || !uPref.isTFAEnabled()) {
				return true;
			}

			List<String> userAllowedMFAModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
			// A null or empty policy list accepts any mode. Otherwise the preference option is
			// compared as text, so an option of 2 matches a list entry "2".
			if (userAllowedMFAModeList == null || userAllowedMFAModeList.isEmpty() || userAllowedMFAModeList.contains(uPref.getTFAPrefOption() + "")) {
				return false;
			}
			return true;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking for TFA enforcement announcement", e);
		}
		// Errors are logged and the banner is suppressed.
		return false;
	}

	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap rootMap = null;
		List<String> userAllowedMFAModeList = null;
		try {
			if (user.isOrgUser()) {

				userAllowedMFAModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);

				rootMap = new HashMap();
				rootMap.put("org_name", Util.ORGAPI.getOrg(user.getZOID()).getOrgName());
				// The count includes every list entry, even modes that are disabled or unhandled
				// in the switch.
				rootMap.put("allowed_mode_count", userAllowedMFAModeList.size());

				for (int i = 0; i < userAllowedMFAModeList.size(); i++) {
					// These keys reset to the default variants on each pass; only the MYZOHO_APP
					// path switches them to V2.
					String oneAuthHeading = "IAM.TFA.BANNER.ENABLE.MFA";
					String oneAuthDesc = "IAM.MFA.ENFORCE.ONE.AUTH.DESC";
					String oneAuthTitle = "IAM.MFA.BANNER.ONE.AUTH.RECOMMENDED.TITLE";
					String oneAuthSupportedList = "IAM.TFA.BANNER.ONE.AUTH.DESCRIPTION";

					// Each entry must parse as an int. A non-numeric entry throws, and the outer
					// catch makes the whole method return null.
					AccountsConstants.MFAPreference mode = AccountsConstants.MFAPreference.valueOfInt(Integer.parseInt(userAllowedMFAModeList.get(i)));
					switch (mode) {
						case SMS:
							if (AccountsConstants.MFAPreference.SMS.isEnabled()) {
								rootMap.put("country_code", Util.getCountryList());
								rootMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
								rootMap.put("allow_sms_mode", true);
							}
							break;
						case TOTP:
							if (AccountsConstants.MFAPreference.TOTP.isEnabled()) {
								rootMap.put("allow_totp_mode", true);
								rootMap.put("totp_config_size", AccountsConfiguration.getConfiguration("tfa.totp.code.size", "6"));
							}
							break;
						// MYZOHO_BIOMETRIC falls through to MYZOHO_APP, which switches to the V2
						// keys and falls into the shared OneAuth block. The biometric flag is set
						// only when the plain app mode is not also allowed.
						case MYZOHO_BIOMETRIC:
							if(!userAllowedMFAModeList.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()))){
								rootMap.put("oneauth_bio_type",true);
							}
						case MYZOHO_APP:
							oneAuthHeading = "IAM.TFA.BANNER.ENABLE.MFA.V2";
							oneAuthDesc = "IAM.MFA.ENFORCE.ONE.AUTH.DESC.V2";
							oneAuthTitle = "IAM.MFA.BANNER.ONE.AUTH.RECOMMENDED.TITLE.V2";
							oneAuthSupportedList = "IAM.TFA.BANNER.ONE.AUTH.DESCRIPTION.V2";
						case ONEAUTH_TOUCH_ID:
						case ONEAUTH_SCAN_QR:
						case ONEAUTH_PUSH_NOTIF:
						case ONEAUTH_TOTP:
						case ONEAUTH_FACE_ID:
							// The containsKey guard lets only the first OneAuth-family mode in
							// list order fill these entries. So if ONEAUTH_TOTP precedes
							// MYZOHO_APP, the default, non-V2 keys are kept.
							if (AccountsConstants.MFAPreference.MYZOHO_APP.isEnabled() && !rootMap.containsKey("allow_oneauth_mode")) {
								String oneAuthUrl = AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url", "https://www.vendor.example/accounts/oneauth.html?utm_source=tfa-banner-accounts&utm_medium=web&utm_campaign=oenauth-ms");

								rootMap.put("oneAuthUrl", oneAuthUrl);
								rootMap.put("allow_oneauth_mode", true);
								rootMap.put("oneAuthHeading", oneAuthHeading);
								rootMap.put("oneAuthDesc", oneAuthDesc);
								rootMap.put("oneAuthTitle", oneAuthTitle);
								rootMap.put("oneAuthSupportedList", oneAuthSupportedList);

								//we can use the following method to show oneauth url to oauth login case
								JSONObject json = CSPersistenceAPIImpl.getTempTokenDetail();
								// The inner catch keeps a redirect failure from discarding the
								// rest of the banner data.
								try {
									SignInParams params = null;
									if (json != null && json.has("params")) {
										params = new SignInParams(json.optJSONObject("params"));
									}
									if (params != null) {

										String ret = OAuthMobileAction.handleForcedOneAuthCase(IAMUtil.getCurrentRequest(), user, params);
										if (ret != null) {
											rootMap.put("redirect_to_oneauth", IAMEncoder.encodeJavaScript(ret));
										}

									}
								} catch (Exception e) {
									LOGGER.log(Level.SEVERE, "Exception while getting enforcedOneAuth return url", e);
								}

							}
							break;
						case HARDWARE_KEY:
							if (AccountsConstants.MFAPreference.HARDWARE_KEY.isEnabled()) {
								rootMap.put("allow_yubikey_mode", true);
							}
							break;
					}
				}
			}

			// These entries are added whatever modes were allowed.
			rootMap.put("is_mobile", Util.isMobileUserAgent(req));
			rootMap.put("mandate_backup_codes", AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory", false));
			rootMap.put("mfa_data", WebClientUtil.getCurrentUserMfaDetails());

		} catch (Exception e) {
			// Any failure, including a bad mode entry, returns null instead of partial data.
			LOGGER.log(Level.WARNING, "Exception while getting allowed mfa modes of user ", e);
			return null;
		}
		return rootMap;
	}
}
