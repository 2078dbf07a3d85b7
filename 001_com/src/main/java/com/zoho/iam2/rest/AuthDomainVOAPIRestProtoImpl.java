/*
 * Carries out auth-domain operations by building AccountsProto messages from IAM value objects,
 * sending them through RestProtoUtil to Accounts resource URIs and converting replies back with
 * ProtoToZliteUtil. Besides the auth domain itself, it works on its user domains, password policy
 * and named policies, and on the "authdomains.order" account configuration. Auth-domain and
 * user-domain writes tag their URI with IS_VOAPI=true. The public update methods first confirm
 * through Util.authDomainVOAPI.getAuthDomain that the domain exists and raise O145 when it does
 * not. User lists larger than IAMUtil.getIteratorThreshold() are refused with U122.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.AuthDomainVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link AuthDomainVOAPI} REST Proto Implementation.
 */
public class AuthDomainVOAPIRestProtoImpl extends Cacheable implements AuthDomainVOAPI {

    /**
     * Used only to record policy entries that the policy helper rejects or fails to write.
     */
    private static final Logger LOGGER = Logger.getLogger(AuthDomainVOAPIRestProtoImpl.class.getName());
    
    /**
     * Passes null for the password policy and the policy map, so the new domain carries only its
     * core fields and users.
     */
    public String addAuthDomain(String zaid, AuthDomain authDomain, List<PolicyUser> userDomains) throws IAMException {
        return addAuthDomain(zaid, authDomain, userDomains, null, null);
    }
    
    /**
     * A null authDomain returns null and sends nothing. Otherwise users, password policy and
     * policies are gathered into one AuthDomain message and sent as a single POST. Policy entries
     * with bad keys or values are logged and dropped rather than failing the create.
     */
    public String addAuthDomain(String zaid, AuthDomain authDomain, List<PolicyUser> userDomains, PasswordPolicy passwordPolicy, Map<String, String> authDomainPolicyMap) throws IAMException {
        if(authDomain != null) {
            AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder();
            if(userDomains != null && !userDomains.isEmpty()) {
            	// Checked before anything is built: if the threshold were 500, a list of 501 users
            	// fails with U122 and no request is made.
            	if(userDomains.size() > IAMUtil.getIteratorThreshold()) {
            		throw new IAMException(IAMException.IAMErrorCode.U122);
            	}
            	List<AccountsProto.Account.AuthDomain.UserDomain> authdomainlist = new ArrayList<>();
                for(PolicyUser userDomain : userDomains) {
                	// Users with a null zid are skipped silently, though they still count toward
                	// the threshold above.
                	if(userDomain.getZid()!=null) {
                        authdomainlist.add(AccountsProto.Account.AuthDomain.UserDomain.newBuilder().setZuid(userDomain.getZid())
                                .setIsExcluded(userDomain.isExcluded())
                                .setZidType(userDomain.getZidType())
                                .build());
                	}
                }
                authDomainBuilder.addAllUserDomain(authdomainlist);
            }
            // The password policy is set only when the conversion yields a message.
            AccountsProto.Account.AuthDomain.PasswordPolicy pwdPolicy = ProtoToZliteUtil.toPasswordPolicy(passwordPolicy);
            if(pwdPolicy != null) {
                authDomainBuilder.setPasswordPolicy(pwdPolicy);
            }
            // isCreate=true makes the helper validate and collect without sending requests; the
            // null domainName is used only on the helper's update path.
            List<AccountsProto.Account.AuthDomain.AuthDomainPolicy> policies = updateAuthDomainPolicy(zaid, null, authDomainPolicyMap, true);
            if(policies != null && !policies.isEmpty()) {
                authDomainBuilder.addAllAuthDomainPolicy(policies);
            }
            authDomainBuilder.setDomainName(authDomain.getDomainName()).setDisplayName(authDomain.getDisplayName()).setIsEnabled(authDomain.isEnabled());
            // NEXT_ID carries authDomain.getNextId(); the method returns the resource instance
            // reported by the POST response.
            return RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid).addAttribute("IS_VOAPI", "true").addAttribute("NEXT_ID", authDomain.getNextId()), authDomainBuilder.build())
                                                                                                                                                                .getResourceInstance();
        }
        return null;
    }
    
    /**
     * After the existence check, three steps run in turn and each sends its own requests: field
     * changes, added users, removed users. A U122 from the user lists is raised only after any
     * field changes have been sent.
     */
    public void updateAuthDomain(String zaid, String domainName, AuthDomain authDomain, List<PolicyUser> addUsers, String[] deleteZuids) throws IAMException {
        if(Util.authDomainVOAPI.getAuthDomain(zaid, domainName) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O145);
        }
        if(authDomain != null) {
            AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder();
            // -1 marks a numeric field as unset, and a display name is sent only when
            // IAMUtil.isValid accepts it, so only supplied fields reach the message.
            if(IAMUtil.isValid(authDomain.getDisplayName())) {
                authDomainBuilder.setDisplayName(authDomain.getDisplayName());
            }
            if(authDomain.getEnabled() != -1) {
                authDomainBuilder.setIsEnabled(authDomain.isEnabled());
            }
            if(authDomain.getLoginFailedAttempts() != -1) {
                authDomainBuilder.setAllowedFailedLoginAttempts(authDomain.getLoginFailedAttempts());
            }
            if(authDomain.getLockPeriod() != -1) {
                authDomainBuilder.setLockPeriod(authDomain.getLockPeriod());
            }
            if(authDomain.getDuration() != -1) {
                // Duration is sent as text, e.g. 30 becomes "30".
                authDomainBuilder.setDuration(String.valueOf(authDomain.getDuration()));
            }
            // Sent whenever authDomain is non-null, even if no field passed the checks above and
            // the message is empty.
            RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, domainName).addAttribute("IS_VOAPI", "true").addAttribute("NEXT_ID", authDomain.getNextId()), authDomainBuilder.build());
        }
        if(addUsers != null && !addUsers.isEmpty()) {
        	// The threshold check comes before any user request; each user is then written by its
        	// own request to a URI keyed by its zid.
        	if(addUsers.size() > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            for(PolicyUser user : addUsers) {
                RestProtoUtil.POSTonPUT(Accounts.getUserDomainURI(zaid, domainName, user.getZid()).addAttribute("IS_VOAPI", "true"),
                                                            AccountsProto.Account.AuthDomain.UserDomain.newBuilder()
                                                                                 .setZuid(user.getZid())
                                                                                 .setIsExcluded(user.isExcluded())
                                                                                 .setZidType(user.getZidType())
                                                                                 .build());
            }
        }
        if(deleteZuids != null && deleteZuids.length > 0) {
        	if(deleteZuids.length > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            // All listed zuids are removed in one request filtered by USERDOMAIN.ZUID IN
            // deleteZuids.
            RestProtoUtil.DELETE( Accounts.getUserDomainURI(zaid, domainName).addAttribute("IS_VOAPI", "true").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDOMAIN.ZUID, Criteria.Comparator.IN, deleteZuids)).build());
        }
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(String zaid) throws IAMException {
    	// Null names mean no filter, so every auth domain of the account is returned.
    	return _getAuthDomainList(zaid, null);
    }

    @Override
    public List<AuthDomain> _getAuthDomainList(String zaid, List<String> domainNames) throws IAMException {
    	Accounts.AuthDomainURI uri = Accounts.getAuthDomainURI(zaid);
    	if(domainNames != null && !domainNames.isEmpty()) {
    		// The DOMAIN_NAME IN filter is applied only for a non-empty list; a null or empty list
    		// falls through to listing all domains.
    		uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, domainNames)).build();
    	}
        // Messages are converted in response order; when nothing matches, null is returned rather
        // than an empty list.
        AccountsProto.Account.AuthDomain[] authDomains = (AccountsProto.Account.AuthDomain[]) RestProtoUtil.getAllMessages(uri);
        if(authDomains != null && authDomains.length > 0) {
            List<AuthDomain> authDomainsList = new ArrayList<>();
            for(AccountsProto.Account.AuthDomain authDomain : authDomains) {
                authDomainsList.add(ProtoToZliteUtil.toAuthDomain(authDomain));
            }
            return authDomainsList;
        }
        return null;
    }

    @Override
    public AuthDomain getAuthDomain(String zaid, String domainName) throws IAMException {
        // An invalid name returns null without a request.
        if(IAMUtil.isValid(domainName)) {
            return ProtoToZliteUtil.toAuthDomain((AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName)));
        }
        return null;
    }

    public boolean deleteAuthDomain(String zaid, String domainName) throws IAMException {
        if(IAMUtil.isValid(domainName)) {
            // An invalid name throws O145 instead of returning false; otherwise the DELETE result
            // is returned.
            return RestProtoUtil.DELETE(Accounts.getAuthDomainURI(zaid, domainName).addAttribute("IS_VOAPI", "true"));
        }
        throw new IAMException(IAMException.IAMErrorCode.O145);
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException {
        // The order is stored as one comma-joined string in the "authdomains.order" account
        // configuration; with no stored value the method returns null, even when a default domain
        // exists.
        AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "authdomains.order"));
        if(conf != null && IAMUtil.isValid(conf.getConfigValue())) {
            // For "corp,partners", the list becomes [corp, partners]; if the default domain is
            // absent from it but exists, it is appended last, giving [corp, partners, <default>].
            List<String> order = URI.split(conf.getConfigValue(), ",");
            String defaultAuthDomainName = AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME;
            if(!order.contains(defaultAuthDomainName) && Util.authDomainVOAPI.getAuthDomain(zaid, defaultAuthDomainName) != null) {
                order.add(defaultAuthDomainName);
            }
            return order;
        }
        return null;
    }

    /**
     * A non-empty list must name only existing domains: its size is compared with the count of
     * domains matching DOMAIN_NAME IN the list, and e.g. [a, b, c] with only a and b present gives
     * 3 > 2, so O145. A null or empty list deletes the stored order. Returns true whenever no
     * exception occurs.
     */
    public boolean updateAuthDomainNamesInOrder(String zaid, List<String> authDomainNamesInOrder) throws IAMException {
    	Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(zaid, "authdomains.order");
        if(authDomainNamesInOrder != null && !authDomainNamesInOrder.isEmpty()) {
            Accounts.AuthDomainURI authDomainUri = Accounts.getAuthDomainURI(zaid).getQueryString()
                                                  .setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, authDomainNamesInOrder)).build();
            if(authDomainNamesInOrder.size() > RestProtoUtil.COUNT(authDomainUri)) {
                throw new IAMException(IAMException.IAMErrorCode.O145); 
            }
            // Joined with "," so that getAuthDomainNamesInOrder can split it back, e.g. [a, b]
            // becomes "a,b".
            RestProtoUtil.POSTonPUT(uri, AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", authDomainNamesInOrder)).build());
        } else {
            RestProtoUtil.DELETE(uri);
        }
        return true;
    }
    
    public void updatePasswordPolicy(String zaid, String domainName, PasswordPolicy passwordPolicy) throws IAMException {
        // The domain must exist before its password policy is written.
        if(Util.authDomainVOAPI.getAuthDomain(zaid, domainName) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O145);
        }
        AccountsProto.Account.AuthDomain.PasswordPolicy passwordBuilder = ProtoToZliteUtil.toPasswordPolicy(passwordPolicy);
        // Nothing is sent when the conversion yields no message.
        if(passwordBuilder != null) {
            RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, domainName), passwordBuilder);
        }
    }
    
    @Override
    public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
        // Both zaid and domainName must be valid; otherwise null is returned without a request.
        if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName)) {
            return ProtoToZliteUtil.toPasswordPolicy(zaid, (AccountsProto.Account.AuthDomain.PasswordPolicy) RestProtoUtil.GET(Accounts.getPasswordPolicyURI(zaid, domainName)));
        }
        return null;
    }

    public boolean deletePasswordPolicy(String zaid, String domainName) throws IAMException {
        // An invalid name throws O145 rather than returning false.
        if(IAMUtil.isValid(domainName)) {
            return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, domainName));
        }
        throw new IAMException(IAMException.IAMErrorCode.O145);
    }
    
    /**
     * After the existence check, the helper runs in update mode, so each accepted policy is
     * written by its own request. Invalid entries and failed writes are only logged, and this
     * method does not throw for them.
     */
    public void updateAuthDomainPolicy(String zaid, String domainName, Map<String, String> authDomainPolicyMap) throws IAMException {
        if(Util.authDomainVOAPI.getAuthDomain(zaid, domainName) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O145);
        }
        updateAuthDomainPolicy(zaid, domainName, authDomainPolicyMap, false);
    }

    /**
     * Each key is looked up as an AccountsConstants.AuthDomainPolicy and its value checked with
     * matches. An unknown key (O130), a rejected value (O141) or any failure while writing is
     * caught per entry and logged at SEVERE, so the other entries still go through. Returns null
     * for a null or empty map; otherwise returns the collected list, which stays empty in update
     * mode. E.g. {goodKey: goodValue, bogus: x} in create mode yields one policy.
     */
    private List<AccountsProto.Account.AuthDomain.AuthDomainPolicy> updateAuthDomainPolicy(String zaid, String domainName, Map<String, String> authDomainPolicyMap, final boolean isCreate) {
        if(authDomainPolicyMap != null && !authDomainPolicyMap.isEmpty()) {
            Set<String> policyKeys = authDomainPolicyMap.keySet();
            List<AccountsProto.Account.AuthDomain.AuthDomainPolicy> authDomainPolicy = new ArrayList<>();
            for(String policyName : policyKeys) {
                try {
                    AccountsConstants.AuthDomainPolicy policy = AccountsConstants.AuthDomainPolicy.getAuthDomainPolicy(policyName);
                    if(policy == null) {
                        throw new IAMException(IAMException.IAMErrorCode.O130, "Invalid policy key : " + policyName);
                    }
                    String policyValue = authDomainPolicyMap.get(policyName);
                    if(!policy.matches(policyValue)) {
                        throw new IAMException(IAMException.IAMErrorCode.O141, "Invalid policy value : " + policyValue);
                    }
                    if(isCreate) {
                        // Create mode only collects; the caller puts the list into its create
                        // request.
                        authDomainPolicy.add(AccountsProto.Account.AuthDomain.AuthDomainPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
                    } else {
                        // Update mode writes the policy at once to a URI keyed by its name.
                        RestProtoUtil.POSTonPUT(Accounts.getAuthDomainPolicyURI(zaid, domainName, policyName), AccountsProto.Account.AuthDomain.AuthDomainPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
                    }
                } catch (Exception e) {
                	LOGGER.log(Level.SEVERE, "Exception occured while updating authdomainpolicy {0} : exception : {1}", new Object[] {policyName, e});
                }
            }
            return authDomainPolicy;
        }
        return null;
    }

    @Override
    public Map<String, String> getAuthDomainPolicies(String zaid, String domainName) throws IAMException {
        if(IAMUtil.isValid(domainName)) {
            // Replies become a key-to-value map; if a key appears twice, the later value wins. An
            // invalid name or an empty reply gives null.
            AccountsProto.Account.AuthDomain.AuthDomainPolicy[] policies = (AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) RestProtoUtil.GETS(Accounts.getAuthDomainPolicyURI(zaid, domainName));
            if(policies != null && policies.length > 0) {
                Map<String, String> policyMap = new HashMap<>();
                for(AccountsProto.Account.AuthDomain.AuthDomainPolicy policy : policies) {
                    policyMap.put(policy.getPolicyKey(), policy.getPolicyValue());
                }
                return policyMap;
            }
        }
        return null;
    }

    public boolean deleteAuthDomainPolicy(String zaid, String domainName, List<String> policyNames) throws IAMException {
        if(IAMUtil.isValid(domainName)) {
            // Every policy whose key is in policyNames is removed in one request; an invalid
            // domain name throws O145.
            return RestProtoUtil.DELETE(Accounts.getAuthDomainPolicyURI(zaid, domainName).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY, Criteria.Comparator.IN, policyNames)).build());
        }
        throw new IAMException(IAMException.IAMErrorCode.O145);
    }

    public Iterator<PolicyUser> getUsersIterator(String zaid, String domainName) throws IAMException {
        // Users of a domain can be read page by page through _getUsers instead.
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public List<PolicyUser> _getUsers(String zaid, String domainName, int start, int limit) throws IAMException {
        // Reads users through the conditional policy API with type AUTHDOMAIN_USER, passing start
        // and limit unchanged.
        return Util.conditionalPolicyAPI._getPolicyUsers(zaid, domainName, start, limit, PolicyUser.UserType.AUTHDOMAIN_USER);
    }

}
