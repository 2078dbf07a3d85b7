/*
 * Implements the internal auth-domain API by turning each call into REST requests on account
 * resource URIs through RestProtoUtil. The requests carry protobuf AuthDomain messages and their
 * sub-resources: authorized IP ranges, user and group membership rows, policies, MFA and JWT
 * settings, whitelisted clients and authorized devices. The add, delete and update calls on
 * domains, IP ranges, members and policies first check the current user's role for the org with
 * CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole and throw ACL01 when refused. Several
 * long-id overloads convert their ids to strings and call back through Util.authDomainAPI, so the
 * string overloads hold the logic. Apart from the static logger, the class keeps no state between
 * calls.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.ZIDType;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthDomainInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.JWTConfigurationURI;
import com.zoho.accounts.Accounts.JWTParamsURI;
import com.zoho.accounts.Accounts.MFAPolicyURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserDomainURI;
import com.zoho.accounts.Accounts.WhiteListedClientsURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthDomainPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each method builds its URI from the org or account id and the domain name per call. Nothing is
 * cached on the instance, so calls can run in any order.
 */
@SuppressWarnings({"rawtypes"})
public class AuthDomainAPIRestProtoImpl extends Cacheable implements AuthDomainInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(AuthDomainAPIRestProtoImpl.class.getName());
    
    // Creates the domain and its IP ranges and member rows in a single POST, then returns the
    // instance id taken from the POST response. Every range is validated before the POST, so one
    // bad range rejects the whole domain.
    @Override
    public String addAuthDomain(long zoid, String domainName, String serviceName, Account.AuthDomain.AuthorizedIp[] authorizedIps, Long[] zuids) throws IAMException
    {
        // The role check comes before the builder is touched, so a refused caller gets ACL01 and
        // nothing is sent.
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        AuthDomain.Builder authDomainB = Account.AuthDomain.newBuilder().setDomainName(domainName);
            
        if (authorizedIps != null)
        {
            for (AuthDomain.AuthorizedIp authIP : authorizedIps)
            {
                long fromIpInLong = IPUtil.IP_LONG(authIP.getFromIp());
                // -1 marks a range with no end address, that is, a single address, and the order
                // check below is skipped for it. With from 200 and to 100 (as longs), from > to
                // gives IP102.
                long toIpInLong = authIP.hasToIp() ? IPUtil.IP_LONG(authIP.getToIp()) : -1L;

                if (toIpInLong != -1L)
                {

                    if (fromIpInLong > toIpInLong)
                    {
                        throw new IAMException(IAMErrorCode.IP102);
                    }
                }
                // The range message is added unchanged, so any name it carries is stored with it.
                authDomainB.addAuthorizedIp(authIP);
            }
        }
        if (zuids != null)
        {
            for (Long zuid : zuids)
            {
                // Entries equal to -1 are skipped silently. The comparison unboxes the Long, so a
                // null element throws NullPointerException.
                if(zuid != -1){
                    AuthDomain.UserDomain.Builder ud = AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid));
                    // An id that names an existing group is stored with the GROUP zid type.
                    // Otherwise the row keeps the builder's default type and is treated as a
                    // single user.
                    if (Util.GROUPAPI.isGroupExist(zuid))
                    {
                        ud.setZidType(ZIDType.GROUP.getOperationType());
                    }
                    authDomainB.addUserDomain(ud);
                }
            }
        }
        return RestProtoUtil.POST(Accounts.getAuthDomainURI(zoid), authDomainB.build()).getResourceInstance();
    }

    // Removes the whole domain by its name under the org and returns the boolean result of the
    // DELETE. This only runs after the same role check as creation.
    public boolean deleteAuthDomain(long zoid, String domainName, String serviceName) throws IAMException
    {
       if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
       {
           throw new IAMException(IAMErrorCode.ACL01);
       }
       return (boolean) RestProtoUtil.DELETE(Accounts.getAuthDomainURI(zoid, domainName));
    }

    // The range is validated before the role check, so a malformed range fails with
    // NullPointerException or IP102 even for a caller who would be refused. The method returns
    // true whenever the POST does not throw.
    public boolean addAuthorizedIP(long zoid, String domainName, String serviceName, AuthDomain.AuthorizedIp authorizedIp) throws IAMException
    {
        // The check only rejects a range where both ends are missing. A range with just one end
        // passes on to the conversion below.
        if(!authorizedIp.hasFromIp() && !authorizedIp.hasToIp())
        {
            throw new NullPointerException("Invalid From and To IP");
        }
        long fromIpInLong = IPUtil.IP_LONG(authorizedIp.getFromIp());
        long toIpInLong = authorizedIp.hasToIp() ? IPUtil.IP_LONG(authorizedIp.getToIp()):-1L;

        if (toIpInLong != -1L)
        {
            if (fromIpInLong > toIpInLong)
            {
                throw new IAMException(IAMErrorCode.IP102);
            }
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zoid, domainName), authorizedIp);
        return true;
    }

    // An invalid fromIp returns false at once, without a role check or any request.
    public boolean deleteAuthorizedIP(long zoid, String domainName, String serviceName, String fromIp, String toIp) throws IAMException
    {
        if(!IAMUtil.isValid(fromIp))
        {
            return false;
        }
        // These role names are passed as an extra allowance to the role check. The other methods
        // in this class pass null here.
        String[] roles = {"IAMAdmininistrator","SupportAdmin","IAMSupportAdmin"};
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, roles))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        Accounts.AuthorizedIpURI uri = Accounts.getAuthorizedIpURI(zoid, domainName, fromIp);
        // The URI already selects entries by their start address. When toIp is given, the TO_IP
        // criteria narrows the delete to the range with that end as well.
        if(Util.isValid(toIp))
        {
            uri.getQueryString().setCriteria(new Criteria(RESOURCE.AUTHORIZEDIP.TO_IP, toIp));
        }
        return RestProtoUtil.DELETE(uri);
    }

    // Renames the range picked by start address, and by end address if one is given, through a PUT
    // whose message carries only the name. The method returns true unless something throws.
    public boolean updateAuthorizedIPName(long zoid, String domainName, String serviceName, String fromIp, String toIp, String name) throws IAMException
    {
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        Accounts.AuthorizedIpURI uri = Accounts.getAuthorizedIpURI(zoid, domainName, fromIp);
        if (Util.isValid(toIp))
        {
            uri.getQueryString().setCriteria(new Criteria(RESOURCE.AUTHORIZEDIP.TO_IP, toIp));
        }
        // Protobuf setters throw NullPointerException on null, so a null name is replaced before
        // setName.
        if(name == null)
        {
            name = "";
        }
        RestProtoUtil.PUT(uri, AuthDomain.AuthorizedIp.newBuilder().setName(name).build());
        return true;
    }
    
    @Override
    public List<AuthorizedIp> getAuthorizedIPs(String zoid, String[] domainNames, String serviceName) throws IAMException
    {
        // More than 1000 names is refused with U122, checked before any request. A null array
        // throws NullPointerException here.
        if(domainNames.length > 1000)
        {
        	throw new IAMException(IAMErrorCode.U122);
        }
        // The path segment in place of a domain name is a fixed token. The domains actually
        // matched come from the IN criteria on DOMAIN_NAME added next.
        URI uri = Accounts.getAuthorizedIpURI(zoid, "_@DOUBLE_SLASH@");
        uri.getQueryString().setCriteria(new Criteria(RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Comparator.IN, (Object[]) domainNames));
        AuthorizedIp[] authorizedIps = (AuthorizedIp[]) RestProtoUtil.getAllMessages(uri);
        // When nothing is found, null is passed through. Arrays.asList returns a fixed-size view,
        // so callers get UnsupportedOperationException if they add or remove.
        return authorizedIps != null ? Arrays.asList(authorizedIps) : null;
    }
    
    @Override
    public List<AuthorizedIp> getAuthorizedIPs(String zoid, String domainName, String serviceName) throws IAMException
    {
        AuthorizedIp[] authorizedIps = (AuthorizedIp[]) RestProtoUtil.getAllMessages(Accounts.getAuthorizedIpURI(zoid, domainName));
        return authorizedIps != null ? Arrays.asList(authorizedIps) : null;
    }

    // Resolves the user first and refuses with U101 if the user is unknown. If the user belongs to
    // a different org, the method logs both org ids and refuses with O121. Only then does it
    // collect the user's ranges through IAMUtil.
    @Override
    public List<AuthorizedIp> getAllAuthorizedIPsOfUser(String zoid, String serviceName, String zuid) throws IAMException
    {
        User user=Util.USERAPI.getUserFromZUID(zuid);
        if (user == null)
        {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (!user.getZoid().equals(zoid))
        {
            LOGGER.log(Level.WARNING, "Invalid ZOID and User given. ZOID: {0}, ZUID: {1}, Actual ZOID : {2}", new Object[]
            {
                zoid, zuid, user.getZoid()
            });
            throw new IAMException(IAMErrorCode.O121);
        }
        return IAMUtil.getAuthorizedIPsOfUser(zoid, serviceName, zuid);
    }

    // Goes through Util.authDomainAPI rather than this, so the call reaches whatever
    // implementation is registered there.
    @Override
    public List<AuthorizedIp> getAllAuthorizedIPsOfUser(long zoid, String serviceName, long zuid) throws IAMException
    {
        return Util.authDomainAPI.getAllAuthorizedIPsOfUser(String.valueOf(zoid), serviceName, String.valueOf(zuid));
    }

    @Override
    public List<AuthorizedIp> getAllAuthorizedIPsOfOrg(long zoid, String serviceName) throws IAMException
    {
        return Util.authDomainAPI.getAllAuthorizedIPsOfOrg(String.valueOf(zoid), serviceName);
    }

    // An empty array returns false before the role check. A null array throws
    // NullPointerException. Group ids are tagged as GROUP rows, the same way addAuthDomain does
    // it.
    @Override
    public boolean addUsers(long zoid, String domainName, String serviceName, Long[] zuids) throws IAMException
    {
        if(zuids.length < 1)
        {
            return false;
        }
        // Unlike most checks in this class, this one passes true as the third argument. Refused
        // callers may still add exactly one id when that id is their own ZUID. Any other case
        // throws ACL01.
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, true, null))
        {
            // getZUID() is compared with the unboxed Long, so this is a numeric comparison, not a
            // reference comparison.
            if (zuids.length == 1 && IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().getZUID() == zuids[0])
            {
            }
            else
            {
                throw new IAMException(IAMErrorCode.ACL01);
            }
        }
        List<AuthDomain.UserDomain> userDomains = new ArrayList<>(zuids.length);
        for (Long zuid : zuids)
        {
            AuthDomain.UserDomain.Builder ud = AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid));
            if (Util.GROUPAPI.isGroupExist(zuid))
            {
                ud.setZidType(ZIDType.GROUP.getOperationType());
            }
            userDomains.add(ud.build());
        }
        UserDomainURI uri = Accounts.getUserDomainURI(zoid, domainName);
        // A single row is posted as one message and several rows as one array POST. Either way it
        // is one request.
        if (userDomains.size() == 1) 
        {
            RestProtoUtil.POST(uri, userDomains.get(0));
        }
        else
        {
            RestProtoUtil.POST(uri, userDomains.toArray(new UserDomain[userDomains.size()]));
        }
        return true;
    }
    
    // Removes every membership row whose ZUID is in the array with one DELETE, after a role check
    // that passes true. Group ids are matched the same way as user ids.
    @Override
    public boolean deleteUsers(long zoid, String domainName, String serviceName, Long[] zuids) throws IAMException
    {
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, true, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        URI uri = Accounts.getUserDomainURI(zoid, domainName).getQueryString().setCriteria(new Criteria(RESOURCE.USERDOMAIN.ZUID,Comparator.IN,(Object[])zuids)).build();
        return RestProtoUtil.DELETE(uri);
    }

    // Returns the member ids as a deduplicated list in no set order. The default domain gives null
    // because it has no explicit member list here.
    public List<Long> getUsers(long zoid, String domainName, String serviceName) throws IAMException
    {
        if(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(domainName))
        {
            return null;
        }
        Set<Long> zuids = new HashSet<>();
        // For org auth domains, membership comes from the user's role: the users counted are those
        // whose role maps to this domain name and whose status is 1.
        if (AccountsConstants.AuthDomain.isOrgAuthDomain(domainName))
        {
            Account.User[] authDomainUsers = (Account.User[]) RestProtoUtil.getAllMessages(Accounts.getUserURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_ROLE, AccountsConstants.AuthDomain.getUserRole(domainName)).and(Accounts.RESOURCE.USER.USER_STATUS, 1)).build());
            if (authDomainUsers != null)
            {
                for (Account.User authDomainUser : authDomainUsers)
                {
                    zuids.add(IAMUtil.getLong(authDomainUser.getZuid()));
                }
            }
        }
        else
        {
            // For other domains the stored rows decide membership. If there are no rows at all,
            // the method returns null rather than an empty list.
            UserDomain[] userDomains = (UserDomain[]) RestProtoUtil.getAllMessages(Accounts.getUserDomainURI(zoid, domainName));
            if (userDomains == null)
            {
                return null;
            }
            for (UserDomain ud : userDomains)
            {
                // Rows marked excluded add nothing. Group rows are expanded into their current
                // members below.
                if (!ud.getIsExcluded())
                {
                    if (ud.getZidType() == ZIDType.GROUP.getOperationType())
                    {
                        // Members are read through the group iterator at call time, so later
                        // changes to the group show up on the next call.
                        Iterator<GroupMember> groupIterator = Util.GROUPAPI.getGroupMembersIterator(IAMUtil.getLong(ud.getZuid()));
                        while (groupIterator.hasNext())
                        {
                            zuids.add(groupIterator.next().getZUID());
                        }
                    }
                    else
                    {
                        zuids.add(IAMUtil.getLong(ud.getZuid()));
                    }
                }
            }
        }
        // The HashSet removes duplicates. A user listed directly and also through a group appears
        // once, and the list order follows the set's iteration order.
        List<Long> zuidsL = new ArrayList<>(zuids);
        return zuidsL;
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(long zoid) throws IAMException
    {
        return Util.authDomainAPI.getAllAuthDomains(String.valueOf(zoid));
    }
    
    // One GETS for all the org's domains. An empty result gives null, and a non-empty result gives
    // a fixed-size list backed by the array.
    @Override
    public List<AuthDomain> getAllAuthDomains(String zoid) throws IAMException
    {
        AuthDomain[] authDomains = (AuthDomain[]) RestProtoUtil.GETS(Accounts.getAuthDomainURI(zoid));
        if (authDomains != null)
        {
            return Arrays.asList(authDomains);
        }
        return null;
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(long zuid, boolean exclusionFlag) throws IAMException
    {
        return Util.authDomainAPI.getUserAuthDomains(String.valueOf(zuid), exclusionFlag);
    }
    
    // Returns the enabled domains of the user's org that apply to this user, or null if the user
    // is unknown, not an org user, or matches none. The default and "saml" domains apply to
    // everyone unless excluded. Org auth domains apply by user role. Other domains apply only
    // through a direct row or a group row.
    @Override
    public List<AuthDomain> getUserAuthDomains(String zuid, boolean exclusionFlag) throws IAMException
    {
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if (user == null || !user.isOrgUser())
        {
            return null;
        }
        
        // Return Auth Domains associated with User
        List<AuthDomain> authDomains = Util.authDomainAPI.getAllAuthDomains(user.getZoid());
        if (authDomains != null)
        {
            ArrayList<AuthDomain> adlist = new ArrayList<>(authDomains.size());
            for (AuthDomain authDomain : authDomains)
            {
                if (!authDomain.getIsEnabled())
                {
                    continue;
                }
                // In this branch, stored rows record exclusions and exclusionFlag is not
                // consulted. If no rows are stored, the domain is added.
                if (AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(authDomain.getDomainName()) || "saml".equalsIgnoreCase(authDomain.getDomainName()))
                {
                    UserDomain[] userDomainList = (UserDomain[]) RestProtoUtil.GETS(Accounts.getUserDomainURI(user.getZOID(), authDomain.getDomainName()));
                    if (userDomainList != null)
                    {
                        // Despite its name, excludedFlag stays true, and the domain is added,
                        // unless a matching row is marked excluded.
                        boolean excludedFlag = true;
                        for (UserDomain ud : userDomainList)
                        {
                            // A row matches when its zuid equals the user's id, or when it is a
                            // group-type row whose group contains the user.
                            if (ud.getZuid().equals(zuid) || (ud.getZidType()==ZIDType.GROUP.ordinal() && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(ud.getZuid()), IAMUtil.getLong(zuid))))
                            {
                                if (ud.getIsExcluded())
                                {
                                    excludedFlag = false;
                                    break;
                                }
                            }
                        }
                        if (excludedFlag)
                        {
                            adlist.add(authDomain);
                        }
                    }
                    else
                    {
                        adlist.add(authDomain);
                    }
                }
                else 
                {
                    // An org auth domain is added only when its name equals, ignoring case, the
                    // name of the AuthDomain constant for the user's role.
                    if (AccountsConstants.AuthDomain.isOrgAuthDomain(authDomain.getDomainName()))
                    {
                        String userRoleAuthDomain = AccountsConstants.AuthDomain.get(user.getUserRole()).name();
                        if (userRoleAuthDomain.equalsIgnoreCase(authDomain.getDomainName()))
                        {
                            adlist.add(authDomain);
                        }
                    }
                    else
                    {
                        // notExcludedFlag is cleared by an excluding row, and authDomainFlag is
                        // set by any matching row. The domain is added only when both are true at
                        // the end.
                        boolean notExcludedFlag = true;
                        boolean authDomainFlag = false;

                        // Looks up the user's own row by account id, domain name and user id,
                        // which yields null when there is none. Its exclusion mark only counts
                        // when exclusionFlag is true.
                        UserDomain userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZaid(), authDomain.getDomainName(), zuid));
                        if (userDomain != null)
                        {
                            authDomainFlag = true;
                            if (exclusionFlag)
                            {
                                if (userDomain.getIsExcluded())
                                {
                                    notExcludedFlag = false;
                                }
                            }
                        }
                        if (notExcludedFlag)
                        {
                            UserDomainURI userDomainUri = Accounts.getUserDomainURI(user.getZaid(), authDomain.getDomainName());
                            // Only group-type rows are paged through. Each page is checked for
                            // groups that contain the user.
                            userDomainUri = (UserDomainURI) userDomainUri.getQueryString().setCriteria(new Criteria(RESOURCE.USERDOMAIN.ZID_TYPE, ZIDType.GROUP.ordinal())).build();

                            while (userDomainUri.hasNext())
                            {
                                UserDomain[] userDomainList = null;
                                try
                                {
                                    // A fetch error is logged and leaves the page null, which ends
                                    // the paging below.
                                    userDomainList = (UserDomain[]) userDomainUri.next();
                                }
                                catch (ResourceException e)
                                {
                                    LOGGER.log(Level.SEVERE, "Exception while fetching all userdomains associated to authdomain", e);
                                }
                                if (userDomainList == null)
                                {
                                    break;
                                }
                                else
                                {
                                    for (UserDomain ud : userDomainList)
                                    {
                                        if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(ud.getZuid()), IAMUtil.getLong(zuid)))
                                        {
                                            authDomainFlag = true;
                                            if (exclusionFlag)
                                            {
                                                if (ud.getIsExcluded())
                                                {
                                                    notExcludedFlag = false;
                                                    // This break only leaves the loop over the current
                                                    // page. The check after the page decides whether to
                                                    // stop paging.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Paging stops once a membership is found, unless exclusions are
                                // being looked for and none has been seen yet. Then the remaining
                                // group rows are still checked for an excluding one. For example,
                                // a user in group G whose row is excluded is dropped when
                                // exclusionFlag is true and kept when it is false.
                                if (authDomainFlag && (!exclusionFlag || !notExcludedFlag))
                                {
                                    break;
                                }
                            }
                        }
                        if (authDomainFlag && notExcludedFlag)
                        {
                            adlist.add(authDomain);
                        }
                    }
                }
            }
            // An empty result becomes null, so callers never receive an empty list from this
            // method.
            if (!adlist.isEmpty())
            {
                return adlist;
            }
        }
        return null;
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(long zoid) throws IAMException
    {
        return Util.authDomainAPI.getAuthDomainNamesInOrder(String.valueOf(zoid));
    }
    
    // Reads the comma-separated "authdomains.order" setting and splits it. For example,
    // "sales,support" becomes ["sales", "support"]. If the default domain is not listed and
    // exists, its stored name is appended last. A missing setting returns null.
    @Override
    public List<String> getAuthDomainNamesInOrder(String zoid) throws IAMException
    {
        AccountConfiguration conf = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoid, "authdomains.order"));
        if (Util.isValid(conf))
        {
            List<String> order = com.zoho.resource.URI.split(conf.getConfigValue(), ",");
            if (!order.contains(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME))
            {
                try
                {
                    AuthDomain defaultAD  = (AuthDomain)Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
                    if(defaultAD != null)
                    {
                        order.add(defaultAD.getDomainName());
                    }
                }
                catch (ResourceException e)
                {
                    LOGGER.log(Level.INFO, "Exception while getting default authdomain", e);
                }
            }
            return order;
        }
        return null;
    }

    // Joins the names with commas into the same "authdomains.order" setting that
    // getAuthDomainNamesInOrder splits. It always returns true when nothing throws.
    public boolean updateAuthDomainNamesInOrder(long zoid, List<String> authDomainNamesInOrder) throws IAMException
    {
        String authDomainsString = com.zoho.resource.URI.concat(authDomainNamesInOrder, ",");
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zoid, "authdomains.order"), AccountConfiguration.newBuilder().setConfigValue(authDomainsString).build());
        return true;
    }

    // Same as the two-argument form with exclusionFlag true, so exclusion rows are honoured.
    @Override
    public List<AuthDomain> getUserAuthDomains(String zuid) throws IAMException
    {
        return Util.authDomainAPI.getUserAuthDomains(zuid, true);
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(long zuid) throws IAMException
    {
        return Util.authDomainAPI.getUserAuthDomains(String.valueOf(zuid), true);
    }

    // Flattens the domain's policy rows into a key-to-value map. If a key repeats, the later row's
    // value wins. No rows, or a null result, gives null instead of an empty map.
    @Override
    public Map<String,String> getAuthDomainPolicyValue(long zoid, String domainName) throws IAMException
    {
        AuthDomainPolicy[] policies = (AuthDomainPolicy[]) RestProtoUtil.GETS(Accounts.getAuthDomainPolicyURI(zoid, domainName));
        if(policies != null && policies.length >= 1)
        {
            Map<String, String> policyMap  = new HashMap<>();
            for (AuthDomainPolicy policy : policies)
            {
                policyMap.put(policy.getPolicyKey(), policy.getPolicyValue());
            }
            return policyMap;
        }
        return null;
    }

    @Override
    public boolean updateAuthDomainPolicy(long zoid, String domainName, String policyName, String policyValue) throws IAMException
    {
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        // Only IDLE_DAYS_ALLOWED is range-checked. A value below
        // AccountsConfiguration.MIN_IDLE_DAYS_ALLOWED is refused with O136. Other policy names are
        // written without validation.
        if ("IDLE_DAYS_ALLOWED".equals(policyName))
        {
            if (IAMUtil.getLong(policyValue) < AccountsConfiguration.MIN_IDLE_DAYS_ALLOWED.toLongValue())
            {
                throw new IAMException(IAMErrorCode.O136);
            }
        }
        // The policy is addressed by its name under the domain, and the message repeats the key
        // alongside the value.
        RestProtoUtil.POSTonPUT(Accounts.getAuthDomainPolicyURI(zoid, domainName, policyName), AuthDomainPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
        return true;
    }

    // Deletes the policy row by name. The value argument does not affect which row is removed.
    @Override
    public boolean deleteAuthDomainPolicy(long zoid, String domainName, String policyName, String policyValue) throws IAMException
    {
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
        {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        return RestProtoUtil.DELETE(Accounts.getAuthDomainPolicyURI(zoid, domainName, policyName));
    }

    // Refused callers may still add themselves, but only when the ZUID they pass is their own. A
    // null list returns false after that check.
    public boolean addUserToMultipleAuthDomains(long zoid, long zuid, List<String> authDomains) throws IAMException
    {
           if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null))
           {
               if(IAMUtil.getCurrentUser() == null || (IAMUtil.getCurrentUser().getZUID() != zuid))
               {
                   throw new IAMException(IAMErrorCode.ACL01);
               }
           }
        // No group lookup is done, so the row keeps the builder's default zid type. The same built
        // row is posted to each listed domain.
        AuthDomain.UserDomain.Builder userDomain = AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(zuid));
        
        if (authDomains != null)
        {
            for (String authDomain : authDomains)
            {
                UserDomainURI uri = Accounts.getUserDomainURI(zoid, authDomain);
                // The posts are independent. If one throws, the loop stops, and the domains before
                // it keep their new row.
                RestProtoUtil.POST(uri, userDomain.build());
            }
            return true;
        }
        else
        {
            return false;
        }
    }
    
    // Writes the policy at the domain's MFA URI. Failures are logged and rethrown unchanged, and
    // success returns true.
    public boolean updateMFAPolicy(String zaid,String domainName,AuthDomain.MFAPolicy policy) throws IAMException
    {
        try 
        {
            MFAPolicyURI mfaPolicyURI = Accounts.getMFAPolicyURI(zaid, domainName);
            RestProtoUtil.POSTonPUT(mfaPolicyURI, policy);
        } 
        catch (IAMException e) 
        {
            LOGGER.log(Level.WARNING, "Exception while Updateing MFA Policy ", e);
            throw e;
        }
        return true;
    }
    
    public boolean deleteMFAPolicy(String zaid,String domainName) throws IAMException
    {
        MFAPolicyURI mfaPolicyURI = Accounts.getMFAPolicyURI(zaid, domainName);
        return (boolean) RestProtoUtil.DELETE(mfaPolicyURI);
    }
    
    @Override
    public MFAPolicy getMFAPolicy(String zaid, String domainName) throws IAMException
    {
        MFAPolicyURI mfaPolicyURI = Accounts.getMFAPolicyURI(zaid, domainName);
        return (MFAPolicy) RestProtoUtil.GET(mfaPolicyURI);
    }

    // Returns the stored whitelist type for the client, or -1 when an argument is invalid or no
    // record exists. A ResourceException from the GET is logged and turned into Z101.
    @Override
    public int getClientWhiteListedType(String zaid, String domainName, String clientZid) throws IAMException 
    {
        if(Util.isValid(zaid) && Util.isValid(domainName) && Util.isValid(clientZid))
        {
            try 
            {
                WhiteListedClientsURI clientsURI = Accounts.getWhiteListedClientsURI(zaid,domainName,clientZid);
                Account.AuthDomain.WhiteListedClients wlClient = (Account.AuthDomain.WhiteListedClients)clientsURI.GET();
                return wlClient == null ? -1 : wlClient.getIsWhitelisted();  
            }
            catch (ResourceException e)
            {
                LOGGER.log(Level.WARNING,null, e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        }
        return -1;
    }

    // Collects the name of every domain in the org and fetches all their ranges in one request
    // through the array overload. That overload refuses more than 1000 names, and an org with no
    // domains gives null.
    @Override
    public List<AuthorizedIp> getAllAuthorizedIPsOfOrg(String zoid, String serviceName) throws IAMException 
    {
        List<AuthDomain> authdomains = Util.authDomainAPI.getAllAuthDomains(zoid);
        if (authdomains == null)
        {
            return null;
        }
        String[] authDomains = new String[authdomains.size()];
        int i = 0;
        for (AuthDomain authDomain : authdomains)
        {
            authDomains[i] = authDomain.getDomainName();
            i++;
        }
        // String.valueOf is applied to a value that is already a string, so this passes it through
        // unchanged.
        List<AuthorizedIp> authorizedIps = Util.authDomainAPI.getAuthorizedIPs(String.valueOf(zoid), authDomains, serviceName);
        return authorizedIps == null ? null : authorizedIps;
    }

    @Override
    public List<AuthorizedIp> getAuthorizedIPs(long zoid, String domainName, String serviceName)throws IAMException
    {
        return Util.authDomainAPI.getAuthorizedIPs(String.valueOf(zoid), domainName, serviceName);
    }

    @Override
    public List<AuthorizedIp> getAuthorizedIPs(long zoid, String[] domainNames, String serviceName) throws IAMException
    {
        return Util.authDomainAPI.getAuthorizedIPs(String.valueOf(zoid), domainNames, serviceName);
    }

    @Override
    public JWTConfiguration getJWTConfiguration(String zoid, String authdomain) throws IAMException 
    {
        // Both ids must be valid. Otherwise null is returned and no request is made.
        if(IAMUtil.isValid(zoid) && IAMUtil.isValid(authdomain))
        {
            JWTConfigurationURI uri = Accounts.getJWTConfigurationURI(zoid, authdomain, 0);
            return (JWTConfiguration) RestProtoUtil.GET(uri);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<JWTConfiguration.JWTParams> getJWTParams(String zoid, String authdomain) throws IAMException
    {
        // Issues two GETS, one filtered to login-request params and one to logout-request params.
        // The results are joined with login params first. Null is returned only when both lookups
        // return null.
        if(IAMUtil.isValid(zoid) && IAMUtil.isValid(authdomain))
        {
            JWTParamsURI uri = Accounts.getJWTParamsURI(zoid, authdomain, 0).getQueryString().setCriteria(new Criteria(RESOURCE.JWTPARAMS.REQUEST_TYPE,JWTUtil.JWTRequestType.LOGIN_REQUEST.getValue())).build();
            JWTParams [] loginParams = (JWTParams [])(RestProtoUtil.GETS(uri));
            uri = Accounts.getJWTParamsURI(zoid, authdomain, 0).getQueryString().setCriteria(new Criteria(RESOURCE.JWTPARAMS.REQUEST_TYPE,JWTUtil.JWTRequestType.LOGOUT_REQUEST.getValue())).build();
            JWTParams [] logoutParams = (JWTParams [])(RestProtoUtil.GETS(uri));
            if(loginParams == null && logoutParams == null)
            {
                return null;
            }
            List<JWTParams> paramsList = new ArrayList<>();
            if(loginParams != null)
            {
                paramsList.addAll(Arrays.asList(loginParams));
            }
            if(logoutParams != null)
            {
                paramsList.addAll(Arrays.asList(logoutParams));
            }  
            return paramsList;
        }
        return null;
    }

    // Creates or updates the domain's JWT setup and returns its sign-in URL, or null when nothing
    // was written. The domain is first fetched together with its JWT sub-resource, and the result
    // picks one of three paths.
    public String updateJWTConfiguration(String zaid, String domainName, String displayName,List<UserDomain> domains, SignInType[] allowedAuthTypes, JWTConfiguration jwtConfig, List<JWTParams>jwtParams, List<JWTParams> removedParams) throws IAMException 
    {
        try 
        {
            AuthDomain authdomian = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName).addSubResource(RESOURCE.JWTCONFIGURATION.table()));
            boolean isupdated = false;
            // If the domain is missing, it is created only when jwtConfig is given. displayName,
            // allowedAuthTypes and domains are used only on this path.
            if(authdomian == null)
            {
                AuthDomain.Builder authdomianBuilder = AuthDomain.newBuilder().setDisplayName(displayName).setDomainName(domainName);
                if(jwtConfig != null)
                {
                    JWTConfiguration.Builder jwtBuilder = jwtConfig.toBuilder();
                    if(jwtParams != null)
                    {
                        jwtBuilder.addAllJWTParams(jwtParams);
                    }
                    authdomianBuilder.setJWTConfiguration(jwtBuilder);
                    if(allowedAuthTypes != null){
                        // JWT is appended to the given sign-in types, and
                        // Util.getAllowedLoginTypes combines them starting from 0. Without given
                        // types, JWT alone is set as both allowed and configured types.
                        SignInType[] temp = new SignInType[allowedAuthTypes.length+1];
                        System.arraycopy(allowedAuthTypes, 0, temp, 0, allowedAuthTypes.length);
                        temp[allowedAuthTypes.length] = SignInType.JWT;
                        authdomianBuilder.setAllowedAuthTypes(Util.getAllowedLoginTypes(0, temp));   
                    }
                    else
                    {
                        int allowedAuthType = Util.getAllowedLoginTypes(0, SignInType.JWT);
                        authdomianBuilder.setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType);
                    }
                    if(domains != null)
                    {
                        authdomianBuilder.addAllUserDomain(domains);             
                    }
                    // The new domain, its JWT config, params and member rows go out in one POST.
                    RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), authdomianBuilder.build());
                    isupdated = true;
                }
            }
            else if(!authdomian.hasJWTConfiguration() && jwtConfig != null)
            {
                // If the domain exists without a JWT config, the config and any new params are
                // created in one POST under the domain.
                JWTConfiguration.Builder jwtBuilder = jwtConfig.toBuilder();
                    if(jwtParams != null)
                    {
                        jwtBuilder.addAllJWTParams(jwtParams);
                    }
                RestProtoUtil.POST(Accounts.getJWTConfigurationURI(zaid, domainName), jwtBuilder.build());
                isupdated = true;               
            }
            else
            {
                // If a config already exists, the config is replaced by PUT when one is given.
                // Removed params are deleted, and new params are posted as one array.
                if(jwtConfig != null)
                {
                    RestProtoUtil.PUT(Accounts.getJWTConfigurationURI(zaid, domainName, 0), jwtConfig);
                    isupdated = true;
                }
                if(removedParams != null && removedParams.size() > 0)
                {
                    Criteria criteria = null;
                    for(JWTParams param : removedParams)
                    {
                        // Each removed param matches on both name and request type, so a param
                        // with the same name but the other request type is kept. The first pair
                        // seeds criteria, and later pairs are passed to criteria.or.
                        Criteria temp = new Criteria(RESOURCE.JWTPARAMS.PARAM_NAME,param.getParamName()).and(new Criteria(RESOURCE.JWTPARAMS.REQUEST_TYPE, param.getRequestType()));
                        if(criteria == null)
                        {
                            criteria = temp;
                        }
                        else {
                            criteria.or(temp);
                        }
                    }
                    JWTParamsURI paramURI = (JWTParamsURI) Accounts.getJWTParamsURI(zaid, domainName, 0).getQueryString().setCriteria(criteria).build();
                    RestProtoUtil.DELETE(paramURI);
                    isupdated = true;
                }
                if(jwtParams != null && jwtParams.size() > 0){
                    RestProtoUtil.POST(Accounts.getJWTParamsURI(zaid, domainName, 0), jwtParams.toArray(new JWTParams[jwtParams.size()]));
                    isupdated = true;
                }
            }
            if(!isupdated)
            {
                return null;
            }
            // Builds the URL from the IAM URL, "/signin/jwt/" and the account id. The domain name
            // is appended unless it is "saml". For account 123 and domain hr, the result ends in
            // /signin/jwt/123/hr.
            StringBuilder url = new StringBuilder(Util.getIAMURL()).append("/signin/jwt/").append(zaid);
            if(!"saml".equals(domainName))
            {
                url.append("/").append(domainName);
            }
            return url.toString(); 
        } 
        catch (IAMException ex) 
        {
            LOGGER.log(Level.WARNING, "Exception while updating JWT configuration", ex);
            throw ex;
        }
    }

    public boolean deleteJWTConfiguration(String zaid, String domainName) throws IAMException
    {
        JWTConfigurationURI uri = Accounts.getJWTConfigurationURI(zaid, domainName);
        return (boolean) RestProtoUtil.DELETE(uri);
    }

    // Syncs member rows one by one. For the default and "saml" domains, rows record exclusions, so
    // excluded entries are written and included ones deleted. For other domains, rows record
    // inclusions, so included entries are written and excluded ones deleted. Invalid ids or a null
    // list do nothing.
    public void addOrDeleteUserDomain(String zaid, String domainName, List<UserDomain> userDomains) throws IAMException 
    {
        if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName) && userDomains != null)
        {
            boolean isDefault = domainName.equalsIgnoreCase(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME) || domainName.equalsIgnoreCase("saml");    
            for (UserDomain userDomain : userDomains) 
            {     
               if( (isDefault && userDomain.getIsExcluded()) || ( !isDefault && !userDomain.getIsExcluded())  )
                {
                    RestProtoUtil.POSTonPUT(Accounts.getUserDomainURI(zaid, domainName, userDomain.getZuid()), userDomain);
                } 
                else{
                    RestProtoUtil.DELETE(Accounts.getUserDomainURI(zaid, domainName, userDomain.getZuid()));
                }
            }
        }
    }

    // Writes display name, domain name and, if given, the combined allowed sign-in types at the
    // domain URI. A null displayName makes the protobuf setter throw NullPointerException. Invalid
    // ids do nothing.
    public void updateAuthDomain(String zaid, String domainName, String displayName,SignInType[] allowedAuthTypes) throws IAMException 
    {
         if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName))
         {
            AuthDomain.Builder authdomianBuilder = AuthDomain.newBuilder().setDisplayName(displayName).setDomainName(domainName);
            if(allowedAuthTypes != null)
            {
                authdomianBuilder.setAllowedAuthTypes(Util.getAllowedLoginTypes(0, allowedAuthTypes));
            }
            RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, domainName), authdomianBuilder.build());
         }
    }

    @Override
    public AuthDomain.PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException
    {
        // Invalid ids return null without a request.
        if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName))
        {
            return (AuthDomain.PasswordPolicy) RestProtoUtil.GET(Accounts.getPasswordPolicyURI(zaid, domainName));
        }
        return null;
    }

    // Resolves the OAuth client id to its client zid and refuses with OA105 if none is found. It
    // then stores wlType's type in a record keyed by that zid. The return value reports whether
    // the write returned a result. Invalid arguments return false.
    public boolean addWhiteListClient(String zaid, String authdomain, String clientId, ClientWhiteListedType wlType) throws IAMException
    {
        if(IAMUtil.isValid(new Object[]{zaid, authdomain, clientId, wlType}))
        {
            String clientZid = Util.oauthAPI.getClientZid(clientId);
            if(!IAMUtil.isValid(clientZid))
            {
                throw new IAMException(IAMErrorCode.OA105);
            }
            AuthDomain.WhiteListedClients wlClient = AuthDomain.WhiteListedClients.newBuilder().setClientZid(clientZid).setIsWhitelisted(wlType.getType()).build();
            return RestProtoUtil.POSTonPUT(Accounts.getWhiteListedClientsURI(zaid, authdomain,clientZid), wlClient) != null;
        }
            return false;
    }

    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException
    {
        // Devices are authorized in the default auth domain; -1 for an unknown device.
        if (!Util.isValid(zaid) || !Util.isValid(deviceToken))
        {
            return -1;
        }
        AuthDomain.AuthorizedDevices device = RestProtoUtil.GET(Accounts.getAuthorizedDevicesURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, deviceToken));
        // The status is returned as stored, so callers compare it against their own status codes.
        return device == null ? -1 : device.getStatus();
    }

    public List<String> getAuthorizedDevicesForAuthDomain(long zoid, String authdomain) throws IAMException
    {
        // The device tokens of the devices authorized in the auth domain.
        AuthDomain.AuthorizedDevices[] devices = RestProtoUtil.getAllMessages(Accounts.getAuthorizedDevicesURI(zoid, authdomain));
        // Unlike most readers in this class, this one returns an empty list rather than null when
        // no devices are found.
        List<String> deviceTokens = new ArrayList<>();
        if (devices != null)
        {
            for (AuthDomain.AuthorizedDevices device : devices)
            {
                // Each device contributes its API token, in the order the devices were returned.
                deviceTokens.add(device.getApiToken());
            }
        }
        return deviceTokens;
    }
}
