/*
 * Adapts the auth-domain VO API to client portals. Every method except getUsersIterator maps the
 * incoming zaid to the portal's zaid with ClientPortalUtil.getPortalZaid. It then passes the call,
 * with all other arguments unchanged, to one AuthDomainVOAPIRestProtoImpl and returns that result.
 * The delegate does the REST work and the validation, so this class adds only the zaid mapping and
 * holds no state apart from that delegate.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.AuthDomainVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.PolicyUser;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuthDomainPortalVOAPIRestProtoImpl extends Cacheable implements AuthDomainVOAPI {

    /**
     * Delegate that every forwarding method uses; it is created together with this object and
     * never replaced.
     */
    AuthDomainVOAPIRestProtoImpl restProtoImpl = new AuthDomainVOAPIRestProtoImpl();

    public String addAuthDomain(String zaid, AuthDomain authDomain, List<PolicyUser> userDomains) throws IAMException {
        // The delegate's three-argument overload forwards to its five-argument version with a null
        // password policy and a null policy map, so only users are attached here.
        return restProtoImpl.addAuthDomain(ClientPortalUtil.getPortalZaid(zaid), authDomain, userDomains);
    }

    public void updateAuthDomain(String zaid, String domainName, AuthDomain authDomain, List<PolicyUser> addUsers, String[] deleteZuids) throws IAMException {
        restProtoImpl.updateAuthDomain(ClientPortalUtil.getPortalZaid(zaid), domainName, authDomain, addUsers, deleteZuids);
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(String zaid) throws IAMException {
        // Calls the delegate's _getAuthDomainList with null names, which applies no DOMAIN_NAME
        // filter and so lists every auth domain of the portal account; the result is null, not an
        // empty list, when there are none.
        return restProtoImpl._getAuthDomainList(ClientPortalUtil.getPortalZaid(zaid), null);
    }

    @Override
    public List<AuthDomain> _getAuthDomainList(String zaid, List<String> domainNames) throws IAMException {
        return restProtoImpl._getAuthDomainList(ClientPortalUtil.getPortalZaid(zaid), domainNames);
    }

    @Override
    public AuthDomain getAuthDomain(String zaid, String domainName) throws IAMException {
        return restProtoImpl.getAuthDomain(ClientPortalUtil.getPortalZaid(zaid), domainName);
    }

    public boolean deleteAuthDomain(String zaid, String domainName) throws IAMException {
        return restProtoImpl.deleteAuthDomain(ClientPortalUtil.getPortalZaid(zaid), domainName);
    }

    public void updatePasswordPolicy(String zaid, String domainName, PasswordPolicy passwordPolicy) throws IAMException {
        restProtoImpl.updatePasswordPolicy(ClientPortalUtil.getPortalZaid(zaid), domainName, passwordPolicy);
    }

    public boolean deletePasswordPolicy(String zaid, String domainName) throws IAMException {
        return restProtoImpl.deletePasswordPolicy(ClientPortalUtil.getPortalZaid(zaid), domainName);
    }

    @Override
    public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
        return restProtoImpl.getPasswordPolicy(ClientPortalUtil.getPortalZaid(zaid), domainName);
    }

    public void updateAuthDomainPolicy(String zaid, String domainName, Map<String, String> authDomainPolicyMap) throws IAMException {
        restProtoImpl.updateAuthDomainPolicy(ClientPortalUtil.getPortalZaid(zaid), domainName, authDomainPolicyMap);
    }

    @Override
    public Map<String, String> getAuthDomainPolicies(String zaid, String domainName) throws IAMException {
        return restProtoImpl.getAuthDomainPolicies(ClientPortalUtil.getPortalZaid(zaid), domainName);
    }

    public boolean deleteAuthDomainPolicy(String zaid, String domainName, List<String> policyNames) throws IAMException {
        return restProtoImpl.deleteAuthDomainPolicy(ClientPortalUtil.getPortalZaid(zaid), domainName, policyNames);
    }

    public boolean updateAuthDomainNamesInOrder(String zaid, List<String> authDomainNamesInOrder) throws IAMException {
        // The delegate checks these names against the domains of the mapped portal zaid, so names
        // that exist only under the caller's own zaid are rejected with O145.
        return restProtoImpl.updateAuthDomainNamesInOrder(ClientPortalUtil.getPortalZaid(zaid), authDomainNamesInOrder);
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException {
        return restProtoImpl.getAuthDomainNamesInOrder(ClientPortalUtil.getPortalZaid(zaid));
    }

    public Iterator<PolicyUser> getUsersIterator(String zaid, String domainName) throws IAMException {
        // No iterator is offered; users of a domain can be read page by page through _getUsers
        // instead.
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public List<PolicyUser> _getUsers(String zaid, String domainName, int start, int limit) throws IAMException {
        // start and limit pass through untouched; the delegate reads users of type AUTHDOMAIN_USER
        // through the conditional policy API.
        return restProtoImpl._getUsers(ClientPortalUtil.getPortalZaid(zaid), domainName, start, limit);
    }

    public String addAuthDomain(String zaid, AuthDomain authDomain, List<PolicyUser> userDomains, PasswordPolicy passwordPolicy, Map<String, String> authDomainPolicyMap) throws IAMException {
        // Full create: the password policy and policy map are validated and bundled into the
        // single create request by the delegate.
        return restProtoImpl.addAuthDomain(ClientPortalUtil.getPortalZaid(zaid), authDomain, userDomains, passwordPolicy, authDomainPolicyMap);
    }

}
