/*
 * Decides whether restriction applies to an OAuth client for a user under the
 * TRUSTED_OAUTHAPP_ACCESS policy. Unlike the third-party check, it never denies access and only
 * answers true or false. The value comes from the base-class lookup and defaults to
 * APPLY_RESTRICTION_TO_ALL when the user has none. The two "few" values check the client's
 * whitelist status in the domain the value came from.
 */
package com.zoho.accounts.internal.oauth2.authdomain;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TrustedOAuthAppAccessPolicy extends OAuthAuthDomainPolicy<Boolean> {
	
	private static final Logger LOGGER = Logger.getLogger(TrustedOAuthAppAccessPolicy.class.getName());
	private static final TrustedOAuthAppAccessConst DEF_POLICY_VAL = TrustedOAuthAppAccessConst.APPLY_RESTRICTION_TO_ALL;
	
	private String clientZid;
	
	public TrustedOAuthAppAccessPolicy(String zoid, String zuid, String clientZid) {
		super(AccountsConstants.AuthDomainPolicy.TRUSTED_OAUTHAPP_ACCESS, zoid, zuid);
		this.clientZid = clientZid;
	}

	/*
	 * TrustedOAuthAppAccess
	 * For the "few" values, checks whether the client is whitelisted for the domain.
	 * Returns whether restriction is required.
	 */
	@Override
	public Boolean validatePolicy() throws IAMException {
		try {
			TrustedOAuthAppAccessConst trustedOAuthAppAccessPolicyValue = getOrDefaultPolicyValue();
			switch (trustedOAuthAppAccessPolicyValue) {
				case BYPASS_RESTRICTION_TO_ALL:
					return false;
				case APPLY_RESTRICTION_TO_ALL:
					return true;
					
				case BYPASS_RESTRICTION_TO_FEW:
				case APPLY_RESTRICTION_TO_FEW:
					// This depends on the domain name that getOrDefaultPolicyValue set during the
					// lookup above.
					int wlTypeInt = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(zoid,getHighPriorityAuthDomainName(),clientZid);
					AccountsConstants.ClientWhiteListedType wlType  = AccountsConstants.ClientWhiteListedType.getWLType(wlTypeInt);
					// A whitelisted client gets the value's own flag and any other client gets the
					// opposite. With APPLY_RESTRICTION_TO_FEW, a whitelisted client gets true and
					// others false; BYPASS_RESTRICTION_TO_FEW reverses that.
					if(wlType == AccountsConstants.ClientWhiteListedType.WHITELISTED) {
						return trustedOAuthAppAccessPolicyValue.isRestrictionRequired();
					} else { // either invalid/not whitelisted
						return !trustedOAuthAppAccessPolicyValue.isRestrictionRequired();
					}
			}
		} catch (IAMException ie) {
			// The exception is logged with the policy name, then rethrown unchanged.
			LOGGER.log(Level.SEVERE, "Error while checking {0} authdomainpolicy ", new Object[] { this.getAuthDomainPolicy().getPolicyName() });
			throw ie;
		}
		return null;
	}
	
	private TrustedOAuthAppAccessConst getOrDefaultPolicyValue() throws IAMException {
		String val = super.fetchHighPriorityAuthPolicyForUser();
		// A missing value becomes -1, which picks DEF_POLICY_VAL; otherwise the number is matched
		// against the enum.
		int valAsInt = val != null ? Integer.parseInt(val) : -1; 
		return valAsInt != -1 ? TrustedOAuthAppAccessConst.getTrustedAppAccessVal(valAsInt) : DEF_POLICY_VAL;
	}
	
	public static enum TrustedOAuthAppAccessConst {
		BYPASS_RESTRICTION_TO_ALL(0), 
		APPLY_RESTRICTION_TO_ALL(1, true),
		BYPASS_RESTRICTION_TO_FEW(2), 
		APPLY_RESTRICTION_TO_FEW(3, true);
		
		private int value;
		/**
		 * Constants built with the one-argument constructor leave this false, so only values 1 and
		 * 3 report true. The "all" cases in validatePolicy return fixed booleans that match these
		 * flags.
		 */
		private boolean isRestrictionRequired;
		TrustedOAuthAppAccessConst(int val) {
			this.value = val;
		}
		
		TrustedOAuthAppAccessConst(int val, boolean isRestrictionRequired) {
			this.value = val;
			this.isRestrictionRequired = isRestrictionRequired;
		}
		
		public int getAsInt() {
			return this.value;
		}
		
		public boolean isRestrictionRequired() {
			return this.isRestrictionRequired;
		}
		
		public static TrustedOAuthAppAccessConst getTrustedAppAccessVal(int value) {
			TrustedOAuthAppAccessConst[] list = values();
			for (TrustedOAuthAppAccessConst val : list) {
				if(value == val.getAsInt()) {
					return val;
				}
			}
			return null;
		}
	}
}
