/*
 * Extends the base sign-in mode selection so that org users whose org policy enables directory
 * (AD) sign-in can be offered LDAP as a primary mode. initPrimaryModesManager starts from the
 * superclass manager and, when the LDAP settings are complete, either adds LDAP to it for super
 * admins or replaces it with a fresh primary manager carrying LDAP for other users.
 * isModeAllowedInSetup applies the same completeness test to the LDAP mode of a routing policy. A
 * single shared LDAPAuthFactor performs the check when the lookup-table flag selects it.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.LDAPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class OnPremSignInModes extends SignInModes {

    /**
     * Created with the empty constructor, so its fields stay null; only getAuthFactors is called
     * on it, and that reads the user from the passed manager, so one instance serves every
     * request.
     */
    private static LDAPAuthFactor ldap = new LDAPAuthFactor();

    public OnPremSignInModes(User user, HttpServletRequest req, SignInParams signinParams, AccountsConstants.UserOperation operation) {
        super(user, req, signinParams, operation);
    }

    @Override
    public AuthModesManager initPrimaryModesManager(String loginid) throws ResourceException, ICRESTException {
        AuthModesManager modesManager = super.initPrimaryModesManager(loginid);
         if (user.isOrgUser()) {
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            if (orgPolicy != null && orgPolicy.isSigninUsingADEnabled()) {
                boolean isSuperAdmin = user.isOrgSuperAdmin();
                // When SAML is already allowed, ordinary users keep the superclass modes unchanged
                // and never get LDAP; only super admins go on to the checks below.
                if (modesManager.getAllowedModes().contains(AccountsConstants.AuthModes.saml)) {
                    if (!isSuperAdmin) {
                        return modesManager;
                    }                    
                    List<AccountsProto.Account.AuthDomain.Saml> samlList = Util.getAllSAMLAuth(user);
                    int samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
                    // A super admin also keeps the SAML modes when their first SAML configuration
                    // belongs to another zaid, or when the allowed SAML auth types read from the
                    // request attribute include LDAP.
                    if ((Util.isValidCollection(samlList) && !samlList.get(0).getParent().getZaid().equals(user.getZaid()))
                            || Util.isAllowed(samlAllowedType, AccountsConstants.IdentityProvider.SignInType.LDAP)) {
                        return modesManager;
                    }
                }
                // Two equivalent completeness tests are chosen by configuration: the lookup-table
                // path asks LDAPAuthFactor.getAuthFactors for a non-null result, and the other
                // reads the configuration map directly; both end in the same size-3, no-null rule.
                if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
                    if (ldap.getAuthFactors(modesManager) != null) {
                        if (!isSuperAdmin) {
                            // Non-super-admins get a new primary manager, so LDAP is added to a
                            // fresh mode set rather than to the one built by the superclass, while
                            // super admins keep their existing modes and gain LDAP.
                            modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, getPreference(AccountsInternalConst.AuthType.primary), request, loginid, authType);
                        }
                        modesManager.addLDAP();
                        return modesManager;
                    }
                } else {
                    Map<String, String> ldapConfiguration = LDAPAuthFactor.getLDAPAuthConfigurations(user);
                    // The map holds the domain-controller and SSL entries plus
                    // ldap_login_attribute, so a size of 3 means both settings were found, and the
                    // null test rejects a user without a login attribute.
                    if (ldapConfiguration != null && ldapConfiguration.size() == 3 && !ldapConfiguration.containsValue(null)) {
                        if (!isSuperAdmin) {
                            modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, getPreference(AccountsInternalConst.AuthType.primary), request, loginid, authType);
                        }
                        modesManager.addLDAP();
                        return modesManager;
                    }
                }
            }
        }
        return modesManager;
    }

    @Override
    protected boolean isModeAllowedInSetup(AccountsConstants.SignInPrimaryModes mode, RoutingPolicy policy, AuthModesManager modesManager) throws IAMException {
        // Only the LDAP mode can be allowed here; every other mode, and a null policy, gives
        // false.
        if (mode == AccountsConstants.SignInPrimaryModes.LDAP) {
            if (policy != null) {
                AccountsProto.Account.RoutingPolicy.RoutingPolicyMode routingPolicyMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(user.getZaid(), policy.getPolicyId(), mode.getPrimaryMode()));
                // The policy's stored mode must exist and have a valid auth mode before the LDAP
                // configuration is checked; when it passes, addLDAP is called on the passed
                // manager as a side effect of returning true.
                if (routingPolicyMode != null && IAMUtil.isValid(routingPolicyMode.getAuthMode())) {
                    if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
                        if (ldap.getAuthFactors(modesManager) != null) {
                            modesManager.addLDAP();
                            return true;
                        }
                    } else {
                        Map<String, String> ldapConfiguration = LDAPAuthFactor.getLDAPAuthConfigurations(user);
                        if (ldapConfiguration != null && ldapConfiguration.size() == 3 && !ldapConfiguration.containsValue(null)) {
                            modesManager.addLDAP();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
