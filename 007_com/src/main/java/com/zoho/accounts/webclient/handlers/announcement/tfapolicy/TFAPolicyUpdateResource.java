/*
 * Lets an org super admin remove SMS as an MFA mode from the org's conditional policies in one
 * update. For each enabled policy that demands MFA and allows SMS, the request body maps the
 * policy's conditional id to comma-separated replacement mode numbers. These are filtered, and the
 * policy's existing fallback modes are added back. The result goes to the domain's auth-domain MFA
 * policy if one exists, otherwise to the conditional policy's mode bitmask. If no mode is left,
 * the policy is deleted.
 */
package com.zoho.accounts.webclient.handlers.announcement.tfapolicy;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TFAPolicyUpdateResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(TFAPolicyUpdateResource.class.getName());

    /**
     * <p>Removes SMS(fall back option is retained) as an MFA mode from all the policies
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException 
    {
        try {
            User user = IAMUtil.getCurrentUser();
            // This is thrown inside the try, so it also passes through the catch at the end.
            if(user == null || (!user.isOrgSuperAdmin() ) ) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                    .setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION.getCode())
                    .setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.USER.NOT.ALLOWED"));
            }
            List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(user.getZaid());
            // With no policies there is nothing to change, yet the same success code is reported.
            if( policies == null || policies.isEmpty() ) {
                uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MFA_POLICY_UPDATED.getCode())
                    .setMessage(StatusCode.MFA_POLICY_UPDATED.getMessage());
                return new WriteResourceObject(uri);
            }
            for(ConditionalPolicy policy: policies) {
                // Disabled policies, and policies that do not demand MFA, are left untouched.
                if( !policy.isEnabled() || policy.getAccessControl() != ConditionalPolicy.AccessControl.ALLOW_WITH_MFA)
                    continue;
                List<MFAPreference> allowedModes = policy.getMFAModes();
                if(allowedModes == null || !allowedModes.contains(MFAPreference.SMS))  // SMS is not allowed. Nothing to remove
                    continue;
                // remove SMS and keep other allowed Modes
                String newAllowedModes = (String)resourceObject.get(policy.getConditionalId());
            
                ConditionalPolicy.DefaultPolicy dp = ConditionalPolicy.DefaultPolicy.getDefaultPolicy(policy.getConditionalId());
                // When the id belongs to a default policy, the lower-cased default policy name is
                // used, otherwise the conditional id itself.
                String domainName = (dp != null) ? dp.name().toLowerCase() : policy.getConditionalId();
                List<String> newAllowedModesList = new ArrayList<>();
                // A missing or empty body entry yields an empty list, which leads to deletion
                // below.
                if(IAMUtil.isValid(newAllowedModes)){
	                	for(String newMode : newAllowedModes.split(",")) {
	                    MFAPreference pref = MFAPreference.valueOfInt(IAMUtil.getInt(newMode)); 
	                    // An item is kept only if it parses to a known preference that is neither
	                    // SMS nor a fallback option, so the client cannot add fallback modes here.
	                    if(pref != null && !(pref == MFAPreference.SMS) && !pref.isFallBackOption()){
	                    	newAllowedModesList.add(newMode);
	                    }
	                }
                }
                if( newAllowedModesList.isEmpty() ) { //if no mode is left
                    // Only when deleting the auth-domain MFA policy returns false is the
                    // conditional policy itself deleted.
                    if(!Util.authDomainAPI.deleteMFAPolicy(user.getZaid(), domainName)) {
                        Util.conditionalPolicyAPI.deleteConditionalPolicy(user.getZaid(), policy.getConditionalId());
                    }
                    continue;
                }
                // Fallback modes from the existing policy are appended after the filtered client
                // modes, so they survive the update.
                for(MFAPreference mode : allowedModes) {
                    if(mode.isFallBackOption()) {
                    	newAllowedModesList.add(mode.dbValueAsString());
                    }
                }
                
                // An existing auth-domain MFA policy takes precedence and stores the modes as a
                // comma-joined string.
                if(Util.authDomainAPI.getMFAPolicy(user.getZaid(), domainName) != null) {
                    Util.authDomainAPI.updateMFAPolicy(user.getZaid(), domainName, Account.AuthDomain.MFAPolicy.newBuilder()
                        .setAllowedModes(String.join(",", newAllowedModesList))
                        .build());
                } else {
                    // update the conditional policy
                    BitSet bit = new BitSet();
                    // Each mode number becomes a bit position; for example, modes "1" and "4" set
                    // bits 1 and 4, and AccountsUtil.toInt turns the set into the stored integer.
                    for(String mode : newAllowedModesList) {
                        bit.set(IAMUtil.getInt(mode));
                    }

                    Account.ConditionalPolicy.Builder updatedCPolicy = ProtoToZliteUtil.toConditionalPolicy(policy)
                        .toBuilder();
                    updatedCPolicy.setAllowedMfaModes(AccountsUtil.toInt(bit));
                    Util.conditionalPolicyAPI.updateConditionalPolicy(user.getZaid(), policy.getConditionalId(),
                        ProtoToZliteUtil.toConditionalPolicy(user.getZaid(), updatedCPolicy.build()),
                        null, null, null, null);
                }
            }
            // If any policy fails, the loop stops, and policies handled before it stay changed.
            uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MFA_POLICY_UPDATED.getCode())
                .setMessage(StatusCode.MFA_POLICY_UPDATED.getMessage());
            return new WriteResourceObject(uri);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@TFAPOLICY: Exception while updating tfa policy ", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }
    
}
