/*
 * Decides whether to show a banner urging two-factor setup, and builds the data for that banner.
 * The banner is considered only when TFA configuration is on and the user signs in through the
 * built-in identity provider. Org users on SAML sign-in can be excluded by a configuration switch.
 * getDataMap reports which MFA methods are enabled along with request details.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TFAAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(TFAAnnouncement.class.getName());
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		try {
			// A null user, TFA configuration being off, or any other identity provider means no
			// banner.
			if(user == null || !AccountsUtil.isTFAConfigurationEnabled() || AccountsConstants.IdentityProvider.ZOHO.dbValue() != user.getIDP()) {
				return false;
			}
			// SAML users are excluded only when "show.tfabanner.samlauth" is set to "false", and
			// only for org users whose org is found and uses SAML.
			if(("false".equals(AccountsConfiguration.getConfiguration("show.tfabanner.samlauth","true"))) && user.isOrgUser()) {
			    Org org = Util.ORGAPI.getOrg(user.getZOID());
    		    if(org != null && org.isUsingSAMLAuthentication()) {
    		        return false;
    		    }
			}
			// The banner shows only when TFA is not enabled and the user's stored TFA status is
			// not 2; a user with no preferences counts as not 2.
			return (!Util.isTFAEnabled(user)) && (user.getUserPreference() == null || user.getUserPreference().getUserTFAStatus() != 2) ;
		} catch (IAMException e) {
		    LOGGER.log(Level.WARNING,"@@@@TFAANNOUNCEMENT: ZUID : {0}, Exception : {1} ",new Object[] {user.getZUID(),e});
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String, Object> rootMap =  null;
		try {
			 rootMap = new HashMap<>();
 			 
 			 // Each mode's flag is added only when that mode is enabled, so the banner sees a
 			 // missing key for a disabled mode, never false.
 			 if(AccountsConstants.MFAPreference.SMS.isEnabled()) {
 			      rootMap.put("country_code", Util.getCountryList());
 			      rootMap.put("allow_sms_mode", true);
 			 }
 			 if(AccountsConstants.MFAPreference.TOTP.isEnabled()) {
 			     rootMap.put("allow_totp_mode", true);
 			     rootMap.put("totp_config_size", AccountsConfiguration.getConfiguration("tfa.totp.code.size","6"));
 			 }
 			 if(AccountsConstants.MFAPreference.MYZOHO_APP.isEnabled()) {
 			     rootMap.put("allow_oneauth_mode", true);
 			 }
 			 if(AccountsConstants.MFAPreference.HARDWARE_KEY.isEnabled()) {
 			     rootMap.put("allow_yubikey_mode", true);
 			 }
 			 
 			 rootMap.put("is_mobile", Util.isMobileUserAgent(req));
 			 // Defaults to false when the backup-code download setting is absent.
 			 rootMap.put("mandate_backup_codes", AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory", false));
 			 rootMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
 			 rootMap.put("mfa_data", WebClientUtil.getCurrentUserMfaDetails());
  		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting data mfa data in mfa banner ",e);
			// Any failure returns null rather than a partly filled map.
			rootMap = null ;
		}
		return rootMap;	
	}
}
