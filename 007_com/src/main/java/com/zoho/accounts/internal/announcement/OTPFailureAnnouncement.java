/*
 * Decides whether to show a banner to users who use SMS as their second factor and have needed an
 * SMS code resent, and supplies the banner's link and flags. isAnnouncementRequired passes three
 * gates in turn. First, SMS must be the preferred MFA mode. Second, for org users, the policy must
 * allow a mode that isOneAuthAppMode accepts. Third, one of the user's MFA numbers must have a
 * resend count above zero. getDataMap does not depend on these checks; it reads only configuration
 * and the request's user agent.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OTPFailureAnnouncement extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(OTPFailureAnnouncement.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		
		if(user!=null)
		{
			try
			{
				UserPreference userPref = user.getUserPreference();
				
				// Users without preferences, without MFA, or with a different preferred mode are
				// excluded first.
				if(userPref==null || !userPref.isTFAEnabled() || userPref.getTFAPrefOption() != AccountsConstants.MFAPreference.SMS.dbValue()) //only for users with SMS as their MFA mode
				{
					return false;
				}
				
				if(user.isOrgUser())
				{
					//only when the policy allows a OneAuth app mode
					List<String> allowedModes = Util.getUserAuthDomainMFAPolicyModesList(user);
		        	// A null or empty policy list skips this check, so org users without a mode
		        	// policy go straight on to the resend test.
		        	if(allowedModes!=null && !allowedModes.isEmpty())
		        	{
		        		int mode = -1;
		        		boolean isOneAuthPresent = false;
		        		for(String allowedMode : allowedModes)
		        		{	
		        			// Policy modes are numeric strings; a non-numeric entry throws, is
		        			// caught below, and the method returns false.
		        			mode =Integer.parseInt(allowedMode);
		        			if(AccountsConstants.MFAPreference.isOneAuthAppMode(mode))
		        			{
		        				 isOneAuthPresent = true;
		        				 break;
		        			}
		        		}
		        		if(!isOneAuthPresent)
		        			return false;
		        	}
				}

				AccountsProto.Account.User.UserMobile userMobiles[] = PhoneUtil.getUserTFANumbers(user);

				for(AccountsProto.Account.User.UserMobile um : userMobiles)
				{
					// Each number is keyed as ISD code plus mobile number under the
					// mfa_signin_resend use case, and the first number with a positive count is
					// enough.
					if(SMSQueue.getMobileNumberUseCaseRetryCount(user.getZuid(),SMSUtil.getISDCode(um.getCountryCode())+um.getMobile(),AccountsInternalConst.MobileSMSUseCase.mfa_signin_resend)>0) //mobile no used for resend > 0
					{
						return true;
					}							
				}
				
			}catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception during otp failure announcement",e);
			}
		}
		return false;
		
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("isZohoCN",com.adventnet.iam.internal.Util.isZohoCN());
		// A configured URL takes precedence; otherwise the default depends on whether the request
		// comes from a mobile user agent.
		dataMap.put("oneauth_url", AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url",com.adventnet.iam.internal.Util.isMobileUserAgent(req)?"https://links.example/oa_acc_mfa_otpdelay":"https://links.example/MFA_OTPdelay"));
		// Only the exact string true enables the flag; any other value, including the default,
		// gives false.
		dataMap.put("reminder_content_in_two_weeks","true".equals(AccountsConfiguration.getConfiguration("reminder.content.in.two.weeks", "false")));
		return dataMap;
	}

}
