/*
 * Decides whether a third-party OAuth client may get a token for a user and, if it may, whether
 * restriction applies. validatePolicy reads the user's highest-priority TP_OAUTHAPP_ACCESS value
 * through the base class, and falls back to ALLOW_ALL_WITH_RESTRICTION when none is set. The two
 * "all" values return their restriction flag, the two "few" values first ask the auth-domain API
 * whether the client is whitelisted in the winning domain, and BLOCK_ALL throws.
 */
package com.zoho.accounts.internal.oauth2.authdomain;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThirdPartyOAuthAppAccessPolicy extends OAuthAuthDomainPolicy<Boolean> {
	
	private static final Logger LOGGER = Logger.getLogger(ThirdPartyOAuthAppAccessPolicy.class.getName());
	private static final ThirdPartyOAuthAppAccessConst DEF_POLICY_VAL = ThirdPartyOAuthAppAccessConst.ALLOW_ALL_WITH_RESTRICTION;
	
	private String clientZid;
	
	public ThirdPartyOAuthAppAccessPolicy(String zoid, String zuid, String clientZid) {
		super(AccountsConstants.AuthDomainPolicy.TP_OAUTHAPP_ACCESS, zoid, zuid);
		this.clientZid = clientZid;
	}

	/*
	 * TPOAuthAppAccess authpolicy decides whether a third party application is allowed to generate Token or not.
	 * For the "few" values, checks whether the client is whitelisted for the domain.
	 * Returns whether restriction is required, or throws if access is blocked.
	 */
	@Override
	public Boolean validatePolicy() throws IAMException {
		try {
			ThirdPartyOAuthAppAccessConst tpOAuthAppAccessPolicyValue = getOrDefaultPolicyValue();
			switch (tpOAuthAppAccessPolicyValue) {
				case ALLOW_ALL_WITHOUT_RESTRICTION:
				case ALLOW_ALL_WITH_RESTRICTION:
					return tpOAuthAppAccessPolicyValue.isRestrictionRequired();
					
				case ALLOW_FEW_WITH_RESTRICTION:
				case ALLOW_FEW_WITHOUT_RESTRICTION:
					// The domain name comes from the lookup in getOrDefaultPolicyValue above, so
					// that call must run first.
					int wlTypeInt = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(zoid,getHighPriorityAuthDomainName(),clientZid);
					AccountsConstants.ClientWhiteListedType wlType  = AccountsConstants.ClientWhiteListedType.getWLType(wlTypeInt);
					// Any type other than WHITELISTED, including one getWLType does not recognise,
					// denies the token with OAAC103, the same code as BLOCK_ALL.
					if(wlType == AccountsConstants.ClientWhiteListedType.WHITELISTED) {
						return tpOAuthAppAccessPolicyValue.isRestrictionRequired();
					} else { // either invalid/notwhitelisted
				    	throw new IAMException(IAMException.IAMErrorCode.OAAC103);
					}
				case BLOCK_ALL: // no tokens available for this policy
					throw new IAMException(IAMException.IAMErrorCode.OAAC103);
			}
		} catch (IAMException ie) {
			// Only the policy name is logged, and the same exception is rethrown so callers still
			// see its error code.
			LOGGER.log(Level.SEVERE, "Error while checking {0} authdomainpolicy ", new Object[] { this.getAuthDomainPolicy().getPolicyName() });
			throw ie;
		}
		return null;
	}
	
	private ThirdPartyOAuthAppAccessConst getOrDefaultPolicyValue() throws IAMException {
		String val = super.fetchHighPriorityAuthPolicyForUser();
		// A missing value becomes -1, which selects the default; a stored "3", for example, gives
		// ALLOW_FEW_WITH_RESTRICTION.
		int valAsInt = val != null ? Integer.parseInt(val) : -1; 
		return valAsInt != -1 ? ThirdPartyOAuthAppAccessConst.getTpOAuthAppAccess(valAsInt) : DEF_POLICY_VAL;
	}
	
	public static enum ThirdPartyOAuthAppAccessConst {
		ALLOW_ALL_WITHOUT_RESTRICTION(0), 
		ALLOW_ALL_WITH_RESTRICTION(1, true),
		ALLOW_FEW_WITHOUT_RESTRICTION(2), 
		ALLOW_FEW_WITH_RESTRICTION(3, true),
		BLOCK_ALL(4);
		
		private int value;
		/**
		 * Constants built with the one-argument constructor leave this false, so only values 1 and
		 * 3 report true.
		 */
		private boolean isRestrictionRequired;
		ThirdPartyOAuthAppAccessConst(int val) {
			this.value = val;
		}
		
		ThirdPartyOAuthAppAccessConst(int val, boolean isRestrictionRequired) {
			this.value = val;
			this.isRestrictionRequired = isRestrictionRequired;
		}
		
		public int getAsInt() {
			return this.value;
		}
		
		public boolean isRestrictionRequired() {
			return this.isRestrictionRequired;
		}
		
		/**
		 * This is a linear scan over values(); it returns null for any number other than 0 to 4.
		 */
		public static ThirdPartyOAuthAppAccessConst getTpOAuthAppAccess(int value) {
			ThirdPartyOAuthAppAccessConst[] list = values();
			for (ThirdPartyOAuthAppAccessConst val : list) {
				if(value == val.getAsInt()) {
					return val;
				}
			}
			return null;
		}
	}
}
