/*
 * Decides whether to promote an authenticator app to a user who has MFA on, and builds the banner
 * data. isAnnouncementRequired covers two cases. The first is users on SMS or TOTP with no
 * registered device; they see the banner unless their org policy lists modes and isMyzohoAppMode
 * accepts none of them. The second is users already on such an app mode; they see it when the
 * feature is enabled and UserDeviceUtil does not report the 3.0 version. getDataMap sets
 * new_version_banner for that second case by reading the preference again.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OneAuthBanner extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(OneAuthBanner.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		try
		{
			UserPreference up;
			if((up = user.getUserPreference())!=null && up.isTFAEnabled())
			{
				// The SMS or TOTP case applies only when the count at the user device URI is zero.
				if((AccountsConstants.MFAPreference.SMS.dbValue() == up.getTFAPrefOption() || AccountsConstants.MFAPreference.TOTP.dbValue() == up.getTFAPrefOption())
						&& RestProtoUtil.COUNT(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())) == 0)
				{
					if(user.isOrgUser())
					{
						List<String> userAllowedMFAModeList = Util.getUserAuthDomainMFAPolicyModesList(user);
						// A null or empty policy falls through to true, so only a non-empty list
						// can block the banner.
						if(userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty())
						{
							//show only if the policy allows a OneAuth app mode
							for(String mode : userAllowedMFAModeList)
							{
								if(AccountsConstants.MFAPreference.isMyzohoAppMode(Integer.parseInt(mode)))
									return true;
							}
							// This is reached when no listed mode passes isMyzohoAppMode.
							return false;
						}
					}
					return true;
				}
				
				if(AccountsConstants.MFAPreference.isMyzohoAppMode(up.getTFAPrefOption()) && com.adventnet.iam.internal.Util.isUserAllowedForFeature("oneauth.new.version.banner.release", "oneauth.new.banner.enabled.orgs", user.getZoid(),user.getZuid()))
				{
					// When UserDeviceUtil reports the required 3.0 version, the banner is
					// suppressed.
					if(UserDeviceUtil.isUserHavingOneAuthAboveRequiredVersion(user, "3.0"))
						return false;
					
					return true;
				}
			}
		}
		catch(IAMException e) 
		{
			// Only IAMException is caught here, which returns false; unchecked exceptions
			// propagate to the caller.
			LOGGER.log(Level.WARNING,"@@@@ONEAUTHBANNER: Exception while showing OneAuthBanner Announcement "+user.getZuid(), e);
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try
		{
			// The preference is reloaded by ZUID rather than taken from the User object; if this
			// fails, only the new_version_banner key is left out.
			UserPreference up = com.adventnet.iam.internal.Util.USERAPI.getUserPreference(IAMUtil.getLong(user.getZuid()));
			if(AccountsConstants.MFAPreference.isMyzohoAppMode(up.getTFAPrefOption())) {
				dataMap.put("new_version_banner", true);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@ONEAUTHBANNER: Exception while fetching userdevice details for promotion banner "+user.getZuid(), e);
		}
		// These keys are set after the try, so they are present even when the preference lookup
		// fails.
		dataMap.put("isZohoCN",com.adventnet.iam.internal.Util.isZohoCN());
		dataMap.put("one_auth_url", AccountsConfiguration.TFA_BANNER_ONE_AUTH_URL.getValue());
		dataMap.put("reminder_content_in_two_weeks","true".equals(AccountsConfiguration.getConfiguration("reminder.content.in.two.weeks", "false")));
		return dataMap;
	}

}
