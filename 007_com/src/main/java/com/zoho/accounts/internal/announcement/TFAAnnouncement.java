/*
 * Decides whether to prompt a user to turn on MFA, and collects the data the setup prompt needs.
 * isAnnouncementRequired has four conditions. MFA configuration must be enabled, and the user must
 * come from the one identity provider it checks. The org must not use SAML login when
 * show.tfabanner.samlauth is false, and MFA must not already be on for the user. getDataMap walks
 * the modes the user may use, sets one allow flag for each family of modes along with its extra
 * settings, and then adds request and configuration data shared by all modes.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TFAAnnouncement extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(TFAAnnouncement.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		try
		{
			
			if(user==null || !AccountsUtil.isTFAConfigurationEnabled() || AccountsConstants.IdentityProvider.ZOHO.dbValue() != user.getIDP())
			{
				return false;
			}
			// The SAML exemption applies only when the setting is exactly false and the user
			// belongs to an org; the default of true keeps the banner for SAML orgs.
			if("false".equals(AccountsConfiguration.getConfiguration("show.tfabanner.samlauth","true")) && user.isOrgUser())
			{
				Org org = Util.ORGAPI.getOrg(user.getZOID());
				if(org!=null && org.isUsingSAMLAuthentication())
				{
					return false;
				}
			}
			// A user TFA status of 2 also suppresses the banner; a missing preference does not.
			return (!Util.isTFAEnabled(user)) && (user.getUserPreference() == null || user.getUserPreference().getUserTFAStatus() != 2);	
		}
		catch(IAMException e)
		{
			// Only IAMException is caught; it is logged with the ZUID, and the method returns
			// false.
			LOGGER.log(Level.WARNING,"@@@@TFAANNOUNCEMENT: ZUID : {0}, Exception : {1} ",new Object[] {user.getZuid(),e});
		}
		return false;
		
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {

		HashMap<String, Object> rootMap = null;

		try
		{
			rootMap = new HashMap<String, Object>();
			List<String> userAllowedMFAModeList = com.zoho.accounts.internal.util.Util.getUserAllowedMfaModes(user);
			for (String modeStr : userAllowedMFAModeList) {

				// Enum constants that have no case here add no keys.
				switch(AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(modeStr))) {
					case ONEAUTH_FACE_ID:
					case ONEAUTH_TOUCH_ID:
					case ONEAUTH_SCAN_QR:
					case ONEAUTH_PUSH_NOTIF:
					case MYZOHO_APP:
					case MYZOHO_BIOMETRIC:
					case ONEAUTH_TOTP:{
						// All seven app-based modes write the same keys, so listing several of
						// them still produces a single flag.
						rootMap.put("allow_oneauth_mode", true);
						rootMap.put("isZohoCN",Util.isZohoCN());
						//enable rev signin only if orgs are allowed for the feature
						if(Util.isUserAllowedForFeature("enable.rev.signin.in.tfabanner", "rev.signin.in.tfabanner.allowed.orgs", user.getZaid(), user.getZuid())) {
							rootMap.put("enable_rev_sn", true);
							rootMap.put("rev_otp_size",AccountsConfiguration.REVERSE_SIGNIN_OTP_CODE_SIZE.toIntValue());
						}
						break;
					}
					case HARDWARE_KEY: {
						rootMap.put("allow_yubikey_mode", true);
						break;
					}
					case TOTP:{
						rootMap.put("allow_totp_mode", true);
						rootMap.put("totp_config_size",AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
						break;
					}
					case SMS:{
						// The SMS case also supplies the country list for entering a phone number.
						rootMap.put("country_code", com.adventnet.iam.internal.Util.getCountryList());
						rootMap.put("allow_sms_mode", true);
						break;
					}
				}
			}

			// The default is true, so downloading backup codes is mandatory unless configured
			// otherwise.
			rootMap.put("mandate_backup_codes",AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory",true));
			rootMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
			rootMap.put("mfa_data",WebClientUtil.getCurrentUserMfaDetails(userAllowedMFAModeList));
			rootMap.put("murph_data",WebClientUtil.getMurphyDetails(user));
			rootMap.put("totpLearMore", AccountsConfiguration.getConfiguration("iam.totp.learn.more", "https://links.example/setuptotp"));	
			rootMap.put("reminder_content_in_two_weeks","true".equals(AccountsConfiguration.getConfiguration("reminder.content.in.two.weeks", "false")));
			
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting data mfa data in mfa banner ",e);
			// Any failure discards the partly built map and returns null, so this method never
			// returns a half-filled map.
			rootMap = null;
		}
		return rootMap;
	}
}
