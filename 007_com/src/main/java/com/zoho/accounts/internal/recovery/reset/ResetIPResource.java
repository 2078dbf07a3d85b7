/*
 * Resets IP restrictions during account recovery, depending on the "option" field. "orgIp" from an
 * org admin, when configuration allows it, clears the org's allowed IP ranges. "userIp" clears the
 * user's authorized IPs and sets "rec.update" in the cached recovery map. After either branch (or
 * neither), create adds a trusted location, audits success with the chosen mode and deletes the
 * user's IP-reset digests. It then returns the status, the selected option, the sign-in URL and
 * the caller's remote address. Failures are audited with the user and sid captured so far.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResetIPResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(ResetIPResource.class.getName());
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        // Declared outside the try so the catch block can audit with them. requestMode stays 0
        // when no reset branch runs.
        User user = null;String hashedSID = null;int requestMode = 0;
        try
        {
            user = (User) ThreadLocalObjects.getThreadLocal("user");
            hashedSID = (String)ThreadLocalObjects.getThreadLocal("sid");
            String selectedOpt = null; 
            // Put into thread-local storage as the string "true" before any of the delete calls
            // below run on this thread.
            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
            if(resourceObject.has("option"))
            {
                selectedOpt = (String)resourceObject.get("option");
            }
            
            if(user != null)
            {
                // "orgIp" needs both an org admin and that option. Otherwise control falls through
                // to the "userIp" test; for example, a non-admin sending "orgIp" matches neither
                // branch, so no IPs are deleted and requestMode stays 0.
                if(user.isOrgAdmin() && "orgIp".equals(selectedOpt))
                {
                    // org IP reset from this page is allowed only when enabled in configuration
                    if(AccountsConfiguration.ALLOW_ORG_IP_RESET_FROM_UNAUTH_PAGE.toBooleanValue())
                    {
                        requestMode = AccountsConstants.RecoveryAuditData.ORG_IP_RESET.getMode();
                        Util.ORGAPI.deleteAllAllowedIPRangeForOrg(IAMUtil.getLong(user.getZoid()));
                    }
                    else{
                        // When the configuration forbids it, the localized message includes the
                        // user's support email id.
                        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RESET.ORG.IP.CONTACT.SUPPORT",Util.getSupportEmailId(user)));
                    }
                }
                else if("userIp".equals(selectedOpt))
                {
                    requestMode = AccountsConstants.RecoveryAuditData.IP_RESET.getMode();
                    Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).DELETE();
                    HashMap<String, String> arData = (HashMap<String, String>)ThreadLocalObjects.getThreadLocal("ar_data");
                    // String.valueOf(true) stores "true", the same value that PasswordResource
                    // writes for this key.
                    arData.put("rec.update", String.valueOf(true));
                    Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(hashedSID)),arData);
                }
            }
            Util.addTrustedLocation(user);
            // Success is audited with the mode picked above, which is 0 when neither branch ran.
            RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESETIP.getType(), requestMode,1,StatusCode.IP_RESET_SUCCESS.getCode());

            String[] deleteSet = { AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP.name(), AccountsConstants.DigestType.RESET_IP.name() };
            // Matches digests whose type is either DOMAIN_VERIFICATION_RESET_IP or RESET_IP and
            // whose ZID is this user's ZUID, then deletes them through the "system" digest URI.
            Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, deleteSet).and(Accounts.RESOURCE.DIGEST.ZID, user.getZuid());
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();

            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.IP_RESET_SUCCESS.getCode()).setMessage(StatusCode.IP_RESET_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.RESETIP.SUCCESS.RESET"));            
            // "current_ip" is the remote address of the current servlet request.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("status","success").put("selectedOpt", selectedOpt).put("redirect_url", SigninUtil.getSigninURLWithParams()).put("current_ip", IAMUtil.getCurrentRequest().getRemoteAddr())));
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while Resetting IP",e);
            ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
            // Uses the doAudit overload that takes the user and sid directly, passing whatever was
            // read before the failure (null if the failure came first).
            RecoveryUtil.doAudit(user,hashedSID,AccountsConstants.RecoveryRequestTypes.RESETIP.getType(), requestMode,0,ie.getCustomErrorCode());
            throw ie;
        }
    }
}
