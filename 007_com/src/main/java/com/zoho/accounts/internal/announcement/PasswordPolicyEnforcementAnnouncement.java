/*
 * Decides during sign-in whether an organization user should be prompted to bring their password
 * in line with the password policy, and builds the data for that prompt. When
 * isAnnouncementRequired returns true it stores the validation status on the SignInParams, and
 * getDataMap reads it back from that same object, so getDataMap must follow a true result for the
 * same params.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PasswordPolicyEnforcementAnnouncement  extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(PasswordPolicyEnforcementAnnouncement.class.getName());
    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement, SignInParams params) {
        try {
            if (user == null || !user.isOrgUser() || params == null ) {
                return false;
            }
			// A sign-in whose primary mode was already password gets no prompt.
			if(AccountsConstants.SignInPrimaryModes.PASSWORD == params.getPrimarySignInMode()) {
				return false;
			}
			String enforcedModes = Util.getHighPriorityAuthPolicy(user.getZuid(),
					AccountsConstants.AuthDomainPolicy.ALLOWED_PRIMARY_SIGNIN_MODES);
			// The policy value is a comma-separated list of mode codes; when it is present and
			// lacks the password code, password is not an allowed primary mode, so there is
			// nothing to prompt for. An empty or invalid policy value lets the check pass.
			if(IAMUtil.isValid(enforcedModes) && !Arrays.asList(enforcedModes.split(",")).contains(String.valueOf(AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode()))) {
				return false;
            }
			if(!AuthFactorUtil.isUserAllowedToConfigurePFA(user, AccountsConstants.SignInPrimaryModes.PASSWORD)) {
				return false;
            }
			
			// A null status means the password passes the policy. A non-null status triggers the
			// prompt, but only if the feature flag also admits this ZUID.
			IAMStatusCode.StatusCode code = Util.validatePasswordWithPasswordPolicy(user, null, null, true);
		    if(code == null ||
		       !Util.isUserAllowedForFeature("passwordpolicyannouncement.release.mode", null, null, user.getZuid())) {
		        return  false;	 
		    }
		    // Saved so getDataMap can pick the prompt variant without validating the password
		    // again.
		    params.setPasswordExpiredorADPPVerificationStatus(code);
		   return true;
		} 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating password policy check for password reset enforcement", e);
        }
        return false;
    }
    
    @Override
    public HashMap<String,Object> getDataMap(HttpServletRequest req, User user, SignInParams params) {
        HashMap<String,Object> dataMap = new HashMap<>();
        try {
        	// With no stored code the map stays empty. A null params throws here, which is caught
        	// and also yields an empty map.
        	IAMStatusCode.StatusCode code = params.getPasswordExpiredorADPPVerificationStatus();
			if(code != null) {
            	dataMap.put("loginid",user.getZuid());
				dataMap.put("identifier", user.getPrimaryEmail());
            	dataMap.put("current_password_required", true);
				dataMap.put("PassValidation_type", code.getCode());
 			    dataMap.put("uriPrefix",DataHandler.getInstance().getRequestUriPrefix());
				// Only these two statuses ask for a new password and send the policy rules; for
				// any other status the prompt asks just for the current password.
				if(code == IAMStatusCode.StatusCode.OTP_EXPIRED || code == IAMStatusCode.StatusCode.PASSWORD_EXPIRED) {
					dataMap.put("new_password_required", true);
					dataMap.put("pwdpolicy",WebClientUtil.getPasswordPolicy(user, null));
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while preparing dataMap for password policy enforcement announcement ", e);
        }
        return dataMap;
    }
}
