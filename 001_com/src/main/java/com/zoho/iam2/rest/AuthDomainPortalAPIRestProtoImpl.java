/*
 * Maps the auth-domain operations of AuthDomainInternalAPI onto REST resources for a client
 * portal. Methods turn the incoming org id into a portal zaid with ClientPortalUtil.getPortalZaid,
 * build the resource URI through the Accounts helpers, and read or write protobuf messages with
 * RestProtoUtil. Some writes check their input locally, such as IP range order and minimum idle
 * days, before any request is sent. Reads that collect arrays give null rather than an empty list
 * when nothing comes back, except the device-token read. The long-keyed overloads convert ids to
 * strings and delegate through Util.authDomainAPI, and several MFA, JWT, user-domain and whitelist
 * operations throw UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthDomainInternalAPI;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthDomainPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.WhiteListedClients;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state, so each call does its own id conversion and requests and calls need no
 * set order. The one coupling is that the order list written by updateAuthDomainNamesInOrder is
 * the one read back by getAuthDomainNamesInOrder.
 */
public class AuthDomainPortalAPIRestProtoImpl implements AuthDomainInternalAPI {

    /**
     * Shared logger, used only to record warnings when a user's zaid does not match the requested
     * org and when a whitelist lookup fails with ResourceException.
     */
    private static final Logger LOGGER = Logger.getLogger(AuthDomainPortalAPIRestProtoImpl.class.getName());

    @Override
    public String addAuthDomain(long zoid, String domainName, String serviceName, Account.AuthDomain.AuthorizedIp[] authorizedIps, Long[] zuids) throws IAMException {
        // The zoid goes through getPortalZaid before any URI is built, so the resource path below
        // is keyed by the portal zaid rather than the raw org id.
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        Account.AuthDomain.Builder authdomain = Account.AuthDomain.newBuilder().setDomainName(domainName);

        // Each range is checked before it joins the builder. One bad range throws IP102 out of the
        // loop, so the POST below never runs and no part of the domain is created. A null array
        // just creates the domain with no IPs.
        if (authorizedIps != null) {
            for (Account.AuthDomain.AuthorizedIp ip : authorizedIps) {
                long fromIP = IPUtil.IP_LONG(ip.getFromIp());
                // A missing toIp becomes -1, which marks a single address with no upper bound to
                // compare. Otherwise the numeric forms from IPUtil.IP_LONG must not descend: if
                // fromIP is 20 and toIP is 10, 20 > 10 and IP102 is thrown, while equal values
                // pass.
                long toIP = ip.hasToIp() ? IPUtil.IP_LONG(ip.getToIp()) : -1;
                if (toIP != -1 && fromIP > toIP) {
                    throw new IAMException(IAMErrorCode.IP102);
                }
                authdomain.addAuthorizedIp(ip);
            }
        }
        // Each zuid is added as a UserDomain with the id written as a string, and a null array
        // adds no users.
        if (zuids != null) {
            for (Long zuid : zuids) {
                authdomain.addUserDomain(Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid)));
            }
        }

        // The built domain is sent in a single POST, and the value returned is the resource
        // instance reported for that POST.
        return RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), authdomain.build()).getResourceInstance();
    }

    public boolean deleteAuthDomain(long zoid, String domainName, String serviceName) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        return RestProtoUtil.DELETE(Accounts.getAuthDomainURI(zaid, domainName));
    }

    @Override
    public boolean updateAuthDomainPolicy(long zoid, String domainName, String policyName, String policyValue) throws ResourceException, IAMException {
        // Only the IDLE_DAYS_ALLOWED policy has a lower bound. Its value is read as a long and
        // compared with the configured MIN_IDLE_DAYS_ALLOWED: with a minimum of 30, a value of 10
        // throws O136 before any request, while 30 passes. Other policy names are sent unchecked.
        if ("IDLE_DAYS_ALLOWED".equals(policyName)
                && IAMUtil.getLong(policyValue) < AccountsConfiguration.MIN_IDLE_DAYS_ALLOWED.toLongValue()) {
            throw new IAMException(IAMErrorCode.O136);
        }

        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // The policy is addressed by its name in the URI and also carries that name as policyKey
        // in the body, with the value as a string. The method reports true whenever POSTonPUT
        // returns without an exception.
        RestProtoUtil.POSTonPUT(Accounts.getAuthDomainPolicyURI(zaid, domainName, policyName), Account.AuthDomain.AuthDomainPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
        return true;
    }

    @Override
    public boolean deleteAuthDomainPolicy(long zoid, String domainName, String policyName, String policyValue) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        return RestProtoUtil.DELETE(Accounts.getAuthDomainPolicyURI(zaid, domainName, policyName));
    }

    public boolean addAuthorizedIP(long zoid, String domainName, String serviceName, Account.AuthDomain.AuthorizedIp authorizedIp) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // Same range rule as addAuthDomain: a missing toIp is -1, and a from value above the to
        // value throws IP102 before the POST, so an invalid range is never sent.
        long fromIP = IPUtil.IP_LONG(authorizedIp.getFromIp());
        long toIP = authorizedIp.hasToIp() ? IPUtil.IP_LONG(authorizedIp.getToIp()) : -1;
        if (toIP != -1 && fromIP > toIP) {
            throw new IAMException(IAMErrorCode.IP102);
        }
        RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, domainName), authorizedIp);
        return true;
    }

    public boolean deleteAuthorizedIP(long zoid, String domainName, String serviceName, String fromIp, String toIp) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // The authorized IP is addressed by domain and fromIp only, and the result of the DELETE
        // is returned as is.
        return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(zaid, domainName, fromIp));
    }

    public boolean updateAuthorizedIPName(long zoid, String domainName, String serviceName, String fromIp, String toIp, String name) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // The body carries only the new name, and the entry is picked by its fromIp in the URI, so
        // no other field of the IP entry is in the PUT body.
        Account.AuthDomain.AuthorizedIp authIp = Account.AuthDomain.AuthorizedIp.newBuilder().setName(name).build();
        RestProtoUtil.PUT(Accounts.getAuthorizedIpURI(zaid, domainName, fromIp), authIp);
        return true;
    }

    public boolean updateAuthDomainNamesInOrder(long zoid, List<String> authDomainNamesInOrder) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // The names are joined with commas and stored as the account configuration
        // "authdomains.order", and getAuthDomainNamesInOrder splits the same key on commas. So
        // ["default","saml"] is stored as "default,saml" and read back as the same two names. The
        // round trip holds only for names without a comma.
        String namesInOrder = URI.concat(authDomainNamesInOrder, ",");
        AccountConfiguration config = AccountConfiguration.newBuilder().setConfigName("authdomains.order").setConfigValue(namesInOrder).build();
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "authdomains.order"), config);
        return true;
    }

    public boolean addUserToMultipleAuthDomains(long zoid, long zuid, List<String> authDomains) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        Account.AuthDomain.UserDomain userDomain = Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid)).build();
        // One POST is sent per domain, in list order, reusing the same built UserDomain. If a call
        // throws, the domains before it already hold the user and the rest are not touched.
        for (String domain : authDomains) {
            RestProtoUtil.POST(Accounts.getUserDomainURI(zaid, domain), userDomain);
        }
        return true;
    }

    public boolean updateMFAPolicy(String zaid, String domainName, Account.AuthDomain.MFAPolicy policy) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteMFAPolicy(String zaid, String domainName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public String updateJWTConfiguration(String zaid, String domainName, String displayName, List<Account.AuthDomain.UserDomain> domains, IdentityProvider.SignInType[] allowedAuthTypes, Account.AuthDomain.JWTConfiguration jwtConfig, List<Account.AuthDomain.JWTConfiguration.JWTParams> params, List<Account.AuthDomain.JWTConfiguration.JWTParams> removedParams) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteJWTConfiguration(String zaid, String domainName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public void addOrDeleteUserDomain(String zaid, String domainName, List<Account.AuthDomain.UserDomain> userDomains) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public void updateAuthDomain(String zaid, String domainName, String displayName, IdentityProvider.SignInType[] allowedAuthTypes) throws IAMException {
        // This writer receives zaid as a string and converts it in place, so the parameter itself
        // holds the portal zaid from here on.
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        // Only the display name and, when given, the allowed sign-in types go into the body, so a
        // null allowedAuthTypes leaves that field unset. The types are packed by
        // Util.getAllowedLoginTypes with 0 as its first argument.
        Account.AuthDomain.Builder adBuilder = Account.AuthDomain.newBuilder().setDisplayName(displayName);

        if (allowedAuthTypes != null) {
            adBuilder.setAllowedAuthTypes(com.adventnet.iam.internal.Util.getAllowedLoginTypes(0, allowedAuthTypes));
        }
        RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, domainName), adBuilder.build());

    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String zoid, String[] domainNames, String serviceName) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        // A fixed marker string goes in the domain-name slot instead of a single name. The
        // DOMAIN_NAME IN criteria then restricts the fetch to the names in domainNames, and the
        // (Object[]) cast hands those names to the varargs criteria as separate values rather than
        // as one array element.
        URI uri = Accounts.getAuthorizedIpURI(zoid, "_@DOUBLE_SLASH@");
        uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, (Object[]) domainNames));
        AuthDomain.AuthorizedIp[] authorizedIps = RestProtoUtil.getAllMessages(uri);
        // Arrays.asList gives a fixed-size list backed by the fetched array, so callers cannot add
        // to it. A null fetch is passed on as null, not as an empty list.
        return authorizedIps != null ? Arrays.asList(authorizedIps) : null;
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String zoid, String domainName, String serviceName) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        AuthDomain.AuthorizedIp[] ips = RestProtoUtil.getAllMessages(Accounts.getAuthorizedIpURI(zoid, domainName));
        return ips != null ? Arrays.asList(ips) : null;
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfUser(String zoid, String serviceName, String zuid) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        // The user must exist, else U101, and must belong to the same portal zaid as the request.
        // A mismatch is logged with both zaids and rejected with O121 before any IPs are read.
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        } else if (!user.getZaid().equals(zoid)) {
            LOGGER.log(Level.WARNING, "Invalid ZAID and User given. ZAID: {0}, ZUID: {1}, Actual ZAID : {2}", new Object[]{zoid, zuid, user.getZaid()});
            throw new IAMException(IAMErrorCode.O121);
        }

        // The IP lookup itself is done by IAMUtil.getAuthorizedIPsOfUser with the converted zaid.
        return IAMUtil.getAuthorizedIPsOfUser(zoid, serviceName, zuid);
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfOrg(String zoid, String serviceName) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        // Uses the same marker string as the multi-domain lookup but with no criteria, so the
        // fetch is not narrowed to any domain names.
        AuthDomain.AuthorizedIp[] ips = RestProtoUtil.getAllMessages(Accounts.getAuthorizedIpURI(zoid, "_@DOUBLE_SLASH@"));
        return ips != null ? Arrays.asList(ips) : null;
    }

    public List<Long> getUsers(long zoid, String domainName, String serviceName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(String zoid) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        // Gives null when the fetch returns nothing, so callers must check before iterating.
        AuthDomain[] domains = RestProtoUtil.getAllMessages(Accounts.getAuthDomainURI(zoid));
        if (domains != null) {
            return Arrays.asList(domains);
        }
        return null;
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(String zuid) throws IAMException {
        // Delegates through Util.authDomainAPI with exclusionFlag set to true.
        return Util.authDomainAPI.getUserAuthDomains(zuid, true);
    }

    @Override
    public Map<String, String> getAuthDomainPolicyValue(long zoid, String domainName) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // Policies come back as separate messages and are folded into a map of key to value. If
        // two share a key, the later one in the array wins. A null fetch gives null rather than an
        // empty map.
        AuthDomainPolicy[] authPolicies = RestProtoUtil.getAllMessages(Accounts.getAuthDomainPolicyURI(zaid, domainName));
        if (authPolicies == null) {
            return null;
        }
        Map<String, String> policyMap = new HashMap();
        for (AuthDomainPolicy policy : authPolicies) {
            policyMap.put(policy.getPolicyKey(), policy.getPolicyValue());
        }
        return policyMap;
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(String zuid, boolean exclusionFlag) throws IAMException{
        // The user's own zaid, not a converted portal zaid, keys both the domain list and the
        // per-domain UserDomain lookups below. Only enabled domains are considered, and each one
        // falls into one of three branches by name.
        User user = Util.USERAPI.getUserFromZUID(zuid);
        List<AuthDomain> authDomains = Util.authDomainAPI.getAllAuthDomains(user.getZaid());
        
        if (authDomains != null) {
            ArrayList<AuthDomain> adlist = new ArrayList(authDomains.size());
            for (AuthDomain authDomain : authDomains) {
                if (authDomain.getIsEnabled()) {
                    // For the default domain and "saml", membership is opt-out: the domain is kept
                    // unless the user-domain list holds an entry with this zuid marked excluded,
                    // and a null list keeps it too. With entries {zuid 5, excluded} and {zuid 7,
                    // not excluded}, the domain is kept for zuid 7 and dropped for zuid 5.
                    if (AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(authDomain.getDomainName()) || "saml".equalsIgnoreCase(authDomain.getDomainName())) {
                        UserDomain[] userDomainList = RestProtoUtil.GETS(Accounts.getUserDomainURI(user.getZaid(), authDomain.getDomainName()));
                        if (userDomainList != null) {
                            boolean excludedFlag = false;
                            for (UserDomain ud : userDomainList) {
                                if (ud.getZuid().equals(zuid) && ud.getIsExcluded()) {
                                    excludedFlag = true;
                                    break;
                                }
                                
                            }
                            if (!excludedFlag) {
                                adlist.add(authDomain);
                            }
                        }else{
                            adlist.add(authDomain);
                        }
                    } else if (AccountsConstants.AuthDomain.isOrgAuthDomain(authDomain.getDomainName())) {
                        String userRoleAuthDomain = AccountsConstants.AuthDomain.get(user.getUserRole()).name();
                        if (userRoleAuthDomain.equalsIgnoreCase(authDomain.getDomainName())) {
                            adlist.add(authDomain);
                        }
                    } else {
                        // Any other domain is opt-in: it is added only when a UserDomain exists
                        // for this zuid, exclusionFlag is true, and the entry is not marked
                        // excluded.
                        UserDomain userDomain = RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZaid(), authDomain.getDomainName(), zuid));
                        if (userDomain != null && exclusionFlag && !userDomain.getIsExcluded()) {
                            adlist.add(authDomain);
                        }
                    }
                }
            }
            // An empty result is reported as null, the same as when the org has no domains.
            if (!adlist.isEmpty()) {
                return adlist;
            }
        }
        return null;
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(String zoid) throws IAMException {
        zoid = ClientPortalUtil.getPortalZaid(zoid);
        // Reads the comma-joined list written by updateAuthDomainNamesInOrder, and gives null when
        // no configuration is stored.
        AccountConfiguration config = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoid, "authdomains.order"));
        if (config != null) {
            return URI.split(config.getConfigValue(), ",");
        }
        return null;
    }

    @Override
    public MFAPolicy getMFAPolicy(String zaid, String domainName) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        return RestProtoUtil.GET(Accounts.getMFAPolicyURI(zaid, domainName));
    }

    @Override
    public int getClientWhiteListedType(String zaid, String domainName, String clientZid) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        try {
            // This lookup calls GET on the URI directly rather than through RestProtoUtil, so
            // ResourceException is caught here, logged, and replaced by Z101. No record gives -1;
            // otherwise the stored isWhitelisted value is returned.
            WhiteListedClients wlClient = Accounts.getWhiteListedClientsURI(zaid, domainName, clientZid).GET();
            if (wlClient == null) {
                return -1;
            }
            return wlClient.getIsWhitelisted();
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, null, e);
            throw new IAMException(IAMErrorCode.Z101);
        }
    }

    @Override
    public JWTConfiguration getJWTConfiguration(String zaid, String authdomain) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        // Both JWT reads pass 0 as the last URI argument.
        return RestProtoUtil.GET(Accounts.getJWTConfigurationURI(zaid, authdomain, 0));
    }

    @Override
    public List<JWTConfiguration.JWTParams> getJWTParams(String zaid, String authdomain) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        // Login and logout params are fetched in two requests filtered on REQUEST_TYPE, then
        // merged with login entries first. Null is returned only when both fetches return null,
        // and a null on one side just contributes nothing.
        JWTConfiguration.JWTParams[] loginParams = RestProtoUtil.GETS(Accounts.getJWTParamsURI(zaid, authdomain, 0)
                .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.JWTPARAMS.REQUEST_TYPE, JWTUtil.JWTRequestType.LOGIN_REQUEST.getValue())).build());
        JWTConfiguration.JWTParams[] logoutParams = RestProtoUtil.GETS(Accounts.getJWTParamsURI(zaid, authdomain, 0)
                .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.JWTPARAMS.REQUEST_TYPE, JWTUtil.JWTRequestType.LOGOUT_REQUEST.getValue())).build());
        
        if (loginParams == null && logoutParams == null) {
            return null;
        } else {
            List<JWTConfiguration.JWTParams> paramsList = new ArrayList();
            if (loginParams != null) {
                paramsList.addAll(Arrays.asList(loginParams));
            }
            if (logoutParams != null) {
                paramsList.addAll(Arrays.asList(logoutParams));
            }
            return paramsList;
        }
    }

    @Override
    public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        // Returns whatever GET yields for the converted zaid and domain, without further checks.
        return RestProtoUtil.GET(Accounts.getPasswordPolicyURI(zaid, domainName));
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(long zoid) throws IAMException {
        // The long-keyed overloads from here on only turn ids into strings and delegate to the
        // String-keyed forms behind Util.authDomainAPI.
        return Util.authDomainAPI.getAuthDomainNamesInOrder(String.valueOf(zoid));
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(long zuid, boolean exclusionFlag) throws IAMException {
        return Util.authDomainAPI.getUserAuthDomains(String.valueOf(zuid), exclusionFlag);
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(long zuid) throws IAMException {
        // Uses exclusionFlag true, matching the String-keyed single-argument overload.
        return Util.authDomainAPI.getUserAuthDomains(String.valueOf(zuid), true);
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(long zoid, String domainName, String serviceName) throws IAMException {
        return Util.authDomainAPI.getAuthorizedIPs(String.valueOf(zoid), domainName, serviceName);
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(long zoid, String[] domainNames, String serviceName) throws IAMException {
        return Util.authDomainAPI.getAuthorizedIPs(String.valueOf(zoid), domainNames, serviceName);
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfOrg(long zoid, String serviceName) throws IAMException {
        return Util.authDomainAPI.getAllAuthorizedIPsOfOrg(String.valueOf(zoid), serviceName);
    }

    @Override
    public List<Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfUser(long zoid, String serviceName, long zuid) throws IAMException {
        return Util.authDomainAPI.getAllAuthorizedIPsOfUser(String.valueOf(zoid), serviceName, String.valueOf(zuid));
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(long zoid) throws IAMException {
        return Util.authDomainAPI.getAllAuthDomains(String.valueOf(zoid));
    }

    @Override
    public boolean addUsers(long zoid, String domainName, String serviceName, Long[] zuids) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // The list is sized to zuids.length, and each zuid becomes a UserDomain message with its
        // id as a string.
        List<Account.AuthDomain.UserDomain> userDomains = new ArrayList(zuids.length);
        for (Long zuid : zuids) {
            userDomains.add(Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid)).build());
        }
        Accounts.UserDomainURI uri = Accounts.getUserDomainURI(zaid, domainName);

        // One user is POSTed as a single message and two or more as one array POST, so [101] makes
        // a single-message request and [101, 102] one batch request. An empty array reaches the
        // array branch with no elements.
        if (userDomains.size() == 1) {
            RestProtoUtil.POST(uri, userDomains.get(0));
        } else {
            RestProtoUtil.POST(uri, userDomains.toArray(new UserDomain[userDomains.size()]));
        }

        return true;
    }

    @Override
    public boolean deleteUsers(long zoid, String domainName, String serviceName, Long[] zuids) throws IAMException {
        String zaid = ClientPortalUtil.getPortalZaid(String.valueOf(zoid));
        // All zuids are removed in one DELETE whose ZUID IN criteria lists them, and the
        // (Object[]) cast spreads the Long array into separate criteria values.
        URI uri = Accounts.getUserDomainURI(zaid, domainName).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDOMAIN.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
        return RestProtoUtil.DELETE(uri);
    }

    public boolean addWhiteListClient(String zaid, String authdomain, String clientId, ClientWhiteListedType wlType) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException {
        // Devices are authorized in the default auth domain; -1 for an unknown device.
        if (!Util.isValid(zaid) || !Util.isValid(deviceToken)) {
            return -1;
        }
        AuthDomain.AuthorizedDevices device = RestProtoUtil.GET(Accounts.getAuthorizedDevicesURI(ClientPortalUtil.getPortalZaid(zaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, deviceToken));
        return device == null ? -1 : device.getStatus();
    }

    public List<String> getAuthorizedDevicesForAuthDomain(long zoid, String authdomain) throws IAMException {
        // The device tokens of the devices authorized in the auth domain.
        AuthDomain.AuthorizedDevices[] devices = RestProtoUtil.getAllMessages(Accounts.getAuthorizedDevicesURI(ClientPortalUtil.getPortalZaid(String.valueOf(zoid)), authdomain));
        // Unlike the other list reads, this one returns an empty list, never null, when nothing is
        // found. Each entry contributes its getApiToken value, in fetch order.
        List<String> deviceTokens = new ArrayList<>();
        if (devices != null) {
            for (AuthDomain.AuthorizedDevices device : devices) {
                deviceTokens.add(device.getApiToken());
            }
        }
        return deviceTokens;
    }
}
