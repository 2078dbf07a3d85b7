/*
 * Decides whether a two-factor user should be shown the recovery (backup) code update
 * announcement, and builds the data its page needs. The request-level check stores the
 * announcement's id and period in static fields, applies mode and policy rules, and then delegates
 * to the static age-based check. That static check reads the last-visit status and three user
 * properties from getBkpCodeRelatedProperties, and it depends on those static fields having
 * already been set. handleStatusUpdate keeps the remind-me-later counter that the static check
 * later reads.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 *
 * Announcement type for backup code (recovery code) update.
 */
public class TFARecoveryModesUpdate extends AnnouncementInterface
{

    private static final Logger LOGGER = Logger.getLogger(TFARecoveryModesUpdate.class.getName()); 

    /**
     * Static and shared by every instance and request; the static isAnnouncementRequired overload
     * reads whatever value the request-level check stored last.
     */
    private static String announcementID="";

	/**
	 * Number of days after a visit during which the announcement stays suppressed; it is compared
	 * with whole days since the last visit.
	 */
	private static int announcementDays = 0;
    
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, com.adventnet.iam.User user, AppResourceProto.App.AppAnnouncement appAnnouncement, SignInParams param)
	{
		try
		{

			// These must be stored before the static overload runs at the end of this method,
			// because that overload has no other way to get them.
			announcementID = appAnnouncement.getAnnouncementId();
			announcementDays = appAnnouncement.getPeriodOfDays();
			
	            // Mobile user agents never see this announcement, whatever their two-factor state.
	            if (Util.isMobileUserAgent(req)) {
	                return false;
	            }
			
			UserPreference uPref = user.getUserPreference();
			// Only users with two-factor enabled qualify; every other path falls through to the
			// final false.
			if (uPref != null && uPref.isTFAEnabled())
			{

				if (param != null) {
					// An admin restriction on backup codes suppresses the announcement before any
					// count is read.
					if(param.isBkpcodeRestrictedByAdmin()){
						return false;
					}
					// Only a sign-in made with a recovery code forces the announcement here; other
					// sign-in modes go on to the age-based check.
					if (AccountsConstants.MFAPreference.RECOVERY_CODE == param.getSecondarySignInMode()) {
						AccountsInternalConst.RecoveryCodeCreators creator = param.getBckCreatedBy();
						if (creator != null && AccountsInternalConst.RecoveryCodeCreators.SELF != creator) {
							 //Backup codes created by someone other than the user: regeneration is mandatory.
							return true;
						}
						// At most one recovery code left: show the announcement
						if (RestProtoUtil.COUNT(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid())) <= 1) {
							return true;
						}
					}
				} else {
					AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = null;
					if (user.isOrgUser()) {
						// For org users, the configuration flag picks the source of the MFA
						// policy, either conditional routing or the auth domain; non-org users
						// keep a null policy.
						mfaPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAMode(user) : Util.getUserAuthDomainMFAPolicy(user);
					}
					if (mfaPolicy != null && mfaPolicy.getRestrictBackup()) {
						 return false;
					}
				}
				// Passing a count of 0 means the "codes exist without a generation time" branch of
				// the static check can never fire from here.
				return isAnnouncementRequired(user, 0, false);
			}
			
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@TFARecoveryModeUpdate exception : ZUID : {0}, Exception : {1} ",  new Object[]{user.getZuid(), e});
		}
		return false;
    }

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, com.adventnet.iam.User user, SignInParams params) 
	{
        HashMap<String,Object> data = new HashMap<>();

		try 
		{
			// The live code count is sent to the page and also passed on, so the static check can
			// apply its count-based branch.
			long count = RestProtoUtil.COUNT(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()));
            data.put("count", count);
            // The backup sign-in flags are set only when the current user is a Ticket whose
            // secondary mode matches the recovery-code db value.
            if(IAMUtil.getCurrentUser() instanceof Ticket){
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                if (ticket != null) {
                	AccountsConstants.MFAPreference mfaMode = ticket.getSecondaySignInMode();
                	if (IAMUtil.isValid(mfaMode) && mfaMode.dbValue() == AccountsConstants.MFAPreference.RECOVERY_CODE.dbValue()) {
                		data.put("signin_using_bkp", true);
                		AccountsInternalConst.RecoveryCodeCreators creator = params.getBckCreatedBy();
            			if (AccountsInternalConst.RecoveryCodeCreators.ZOHO_SUPPORT_ADMIN == creator) {
            				data.put("createdBySupportAdmin", true);
            			} else if (AccountsInternalConst.RecoveryCodeCreators.ORG_ADMIN == creator) {
            				data.put("createdByOrgAdmin", true);
            			}
						if(count == 0){
							LOGGER.log(Level.INFO, "TFADEBUG--> Mandatory announcement shown : {0}", user.getZuid());
						}
                	}
                }
            }
			// This uses the announcementID and announcementDays last stored by the request-level
			// check.
			if (isAnnouncementRequired(user, count, true))
            {
            	data.put("regenerate", true);
            }
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Error while fetching Backupcodes count", e);
		}
		// These three entries are added even when the block above threw, so the page always gets
		// its name and URLs.
		data.put("username", user.getDisplayName());
		data.put("visited_url", Announcement.getVisitedNextURL(req));
        data.put("remind_me_later_url", Announcement.getRemindMeLaterURL(req));
		
        return data;
	}

	public static boolean isAnnouncementRequired(com.adventnet.iam.User user, long backupCodesCount, boolean regeneratePage) 
	{
		try
		{
			// A null status means the user has no recorded interaction with this announcement.
			SystemResourceProto.UserAnnouncementStatus status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), announcementID);

			int lastVisitiedTimeInDays=0;
			if(status != null){
			// Whole days are truncated, so for example 47 hours since the visit gives 1.
			lastVisitiedTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()- status.getVisitedTime());
			}
			// If no properties are found or the fetch fails, the map is empty and every lookup
			// below returns null.
			Map<String,String> data = getBkpCodeRelatedProperties(user); 
			String bkpCodeGenerateTime = data.get(Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME"));
			String bkpCodeLastUsedTime = data.get(Util.appendIAMPropertyPrefix("TFA_BKPCODE_LAST_USED_TIME"));
			String remindMeLaterCounter = data.get(Util.appendIAMPropertyPrefix("TFA_REC_REMIND_ME_LATER_COUNTER"));
			
			// First-time case: no visit and no recorded generation time shows the announcement,
			// except on the regenerate page.
			if(status==null && bkpCodeGenerateTime == null && !regeneratePage){
				return true;
			} else if(status != null && bkpCodeGenerateTime == null && (announcementDays < lastVisitiedTimeInDays) && !regeneratePage){
				// Visited before, still no generation time, and the suppression period has passed.
				return true;
			} else if (status != null && (announcementDays >= lastVisitiedTimeInDays)) {
				// Inside the suppression period nothing else is checked; for example, with
				// announcementDays 7, a visit 7 days ago still returns false.
				return false;
			}
			
			// With no generation time, the age becomes 0, so only the count-based condition below
			// can match.
			long createdTime = bkpCodeGenerateTime != null ? IAMUtil.getLong(bkpCodeGenerateTime) : System.currentTimeMillis();
            // The three intervals default to 180, 30 and 60 days when they are not configured.
            long interval = TimeUnit.DAYS.toMillis((int) com.zoho.accounts.AccountsConfiguration
                    .getConfigurationTyped(AccountsConfiguration.BACKUPCODE_REGENERATION_INTERVAL_DAYS.getConfigName(), 180));
        	int oldBkpCodesInterval = (int) com.zoho.accounts.AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.OLD_BKP_CODES_ANNOUNCEMENT_INTERVAL.getConfigName(), 30);
        	long bkpCodeLastUsedInterval =  TimeUnit.DAYS.toMillis((int) com.zoho.accounts.AccountsConfiguration
                    .getConfigurationTyped(AccountsConfiguration.BKP_CODE_LAST_USED_INTERVAL.getConfigName(), 60));
        	
        // Codes are old and not used recently, or codes exist without a recorded generation time
        if ((((System.currentTimeMillis() - createdTime) > interval) && (bkpCodeLastUsedTime == null || ((System.currentTimeMillis() - IAMUtil.getLong(bkpCodeLastUsedTime)) > bkpCodeLastUsedInterval))) || (bkpCodeGenerateTime == null && backupCodesCount > 0 )) {
        
    			 // Because && binds tighter than ||, a null status alone returns true; a VISITED
    			 // or USED status also needs more than oldBkpCodesInterval days since the visit.
    			 if (status == null || (status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.VISITED.getType() || status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.USED.getType())
    					&& oldBkpCodesInterval  < lastVisitiedTimeInDays ) {
    				return true;
    			} else if (status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.REMINDMELATER.getType()) {
    				// A REMINDMELATER status here is never null, because the null case returned on
    				// the line above.
    				int counter = remindMeLaterCounter != null ? IAMUtil.getInt(remindMeLaterCounter) : 1;
    				// With the cap, the wait is oldBkpCodesInterval times (counter + ... + 1);
    				// with the default of 30, a counter of 2 gives 90 days and 3 gives 180.
    				counter = counter > 3 ? 3 : counter;
    				
    				long timeInterval = 0;
    				while(counter > 0){
    					timeInterval = timeInterval + (long) (oldBkpCodesInterval * counter);
    					counter--;
    				}
    				// The announcement shows again only once the days since the visit exceed that
    				// summed wait.
    				if (timeInterval < lastVisitiedTimeInDays) {
    					return true;
    				}
    			}
    	   }
		}
		catch (Exception e)
		{ 
			LOGGER.log(Level.WARNING, "Exception while fetching old backup codes info", e);
		}
		return false;
	}
	
	public static Map<String,String> getBkpCodeRelatedProperties(com.adventnet.iam.User user) {
		
		
		Map<String,String> propsData = new HashMap<>();
		try {

			// These are the same three property names that the static check looks up.
			List<String> propertyPrefix = new ArrayList<String>();
			propertyPrefix.add(Util.appendIAMPropertyPrefix("TFA_BKPCODE_LAST_USED_TIME"));
			propertyPrefix.add(Util.appendIAMPropertyPrefix("TFA_REC_REMIND_ME_LATER_COUNTER"));
			propertyPrefix.add(Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME"));
			
			com.zoho.accounts.AccountsProto.Account.User.Properties[] props = (com.zoho.accounts.AccountsProto.Account.User.Properties[]) RestProtoUtil.GETS(
					Accounts.getPropertiesURI(user.getZaid(),user.getZuid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.PROPERTIES.PROP_NAME, Criteria.Comparator.IN, propertyPrefix))
					.build());
							
			if(props != null){

				for(com.zoho.accounts.AccountsProto.Account.User.Properties prop : props){
					// Keys are stored uppercased, so a lookup finds its value only if its name is
					// uppercase as well.
					propsData.put(prop.getPropName().toUpperCase(), prop.getPropValue());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching backup codes related properties", e);
		}
		return propsData;
	}

	@Override
	public void handleStatusUpdate(User user, AccountsInternalConst.AppAnnouncementStatus status) {
		
		// Other statuses leave the properties untouched.
		if (status == AccountsInternalConst.AppAnnouncementStatus.REMINDMELATER) {
			try {
				
				com.zoho.accounts.AccountsProto.Account.User.Properties prop = (com.zoho.accounts.AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(),user.getZuid(), Util.appendIAMPropertyPrefix("TFA_REC_REMIND_ME_LATER_COUNTER")));
				// A missing property starts the counter at 1; an existing one is incremented.
				int counter = 1;
				if (prop != null) {
					counter = IAMUtil.getInt(prop.getPropValue()) + 1;
				}
				// A value above 3 is never written, so the stored counter stays at 3 at most,
				// matching the cap applied when it is read.
				if(counter <= 3){
					RestProtoUtil.POSTonPUT(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_REC_REMIND_ME_LATER_COUNTER")),
							AccountsProto.Account.User.Properties.newBuilder().setPropValue(""+counter).build());
				}
					
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while updating remind me later counter", e);
			}
		}
		
	}
}
