/*
 * Adjusts primary sign-in mode selection for on-premise setups, adding LDAP for org users whose
 * org policy enables AD sign-in.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import javax.servlet.http.HttpServletRequest;

public class OnPremSignInModes extends SignInModes {

	public OnPremSignInModes(User user, HttpServletRequest request,SignInParams sp, AccountsConstants.UserOperation authType) {
		super(user, request,sp,authType);
	}

	@Override
	public AuthModesManager initPrimaryModesManager(String loginId) throws ResourceException, ICRESTException {

		OrgPolicy orgPolicy;
		// The policy lookup happens only for org users because of short-circuit evaluation. The
		// policy is assigned inside the condition so it can be reused below.
		if(user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID())) != null && orgPolicy.isSigninUsingADEnabled()) {
			boolean isADSigninEnforced = orgPolicy.isADSigninEnforced();
			// With AD sign-in enforced, the superclass setup is skipped. A new manager is built
			// from the default primary preference, and then LDAP is added.
			if(isADSigninEnforced) {
				
				int defaultPref = this.getPreference(AccountsInternalConst.AuthType.primary);
				AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, defaultPref, request, loginId,authType);
				modesManager.addLDAP();
				return modesManager;
			}
			
			// With AD sign-in enabled but not enforced, the usual modes are kept and LDAP is added
			// on top.
			AuthModesManager modesManager = super.initPrimaryModesManager(loginId);
			modesManager.addLDAP();
			return modesManager;
		}
		
		return super.initPrimaryModesManager(loginId);
	}
	
	/**
	 * Allows LDAP only when the count of configuration rows matching either name equals the two
	 * names asked for. For example, a domain controller with no base domain counts 1, so the
	 * result is false. Every other mode returns false here.
	 */
	protected boolean isModeAllowedInSetup(AccountsConstants.SignInPrimaryModes mode,
			AuthModesManager modesManager) throws IAMException {
		if(mode == AccountsConstants.SignInPrimaryModes.LDAP) {
			Object[] configNames = new Object[] {LDAPAuthentication.Configuration.AD_DOMAIN_CONTROLLER, LDAPAuthentication.Configuration.AD_BASEDOMAIN};
			Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME,Criteria.Comparator.IN, configNames);
			Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(this.user.getZoid()).getQueryString().setCriteria(c).build();
			if(RestProtoUtil.COUNT(uri) == configNames.length) {
				modesManager.addLDAP();
				return true;
			}
		}
		
		return false;
	}

}
