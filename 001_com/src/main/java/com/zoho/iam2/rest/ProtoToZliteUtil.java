/*
 * Converts the protobuf messages returned by the REST resource layer into map-backed IAM value
 * objects such as users, orgs, groups, addresses, policies and login records, and for a few types
 * builds protobuf messages back from those objects. Most converters copy proto fields into a
 * HashMap under the upper-case keys the target constructor reads, and return null for null input.
 * Nested parts are converted by calling sibling methods: toUser calls toUserEmail, toGroup calls
 * toGroupMember and toGroupMembers, and toOrgLocation calls toAddress. Several converters fetch
 * more data themselves through RestProtoUtil.GET or getAllMessages, for example service
 * configuration, the owning account, or user sub-resources loaded in batches. Login-history
 * conversion runs generated SQL against per-month audit tables and removes the rows it handles
 * from the caller's list. getLastModifiedTime folds child modified times into each parent's
 * LAST_MODIFIED_TIME, and the class keeps no state beyond its logger.
 */
package com.zoho.iam2.rest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.Event;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.zoho.data.DBUtil;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.util.RESTUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtoToZliteUtil
{
    /**
     * Receives WARNING entries when an optional lookup, query or encryption step fails and the
     * conversion carries on. It also receives one FINE entry in toEnterpriseDomain just before the
     * error is rethrown as an IAMException.
     */
    private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());

    /**
     * Builds a Service from an App message and returns null for null input. Besides copying
     * fields, it issues up to three configuration GETs for the app to work out the SOID,
     * app-account and ACCOUNT_TYPE keys, so each call costs extra round trips.
     */
    public static Service toService(AppResourceProto.App app)
    {
        if (app != null)
        {
            Map map = new HashMap(13);
            map.put("SERVICE_NAME", app.getAppName());
            map.put("DISPLAY_NAME", app.getDisplayName());
            map.put("DESCRIPTION", app.getDescription());
            map.put("ALLOW_REGISTRATION", app.getAllowRegistration());
            map.put("AUTO_REGISTRATION", app.getAutoRegistration());
            map.put("SERVICE_TYPE", app.getServiceType());
            map.put("SERVICE_ORDER", app.getListingOrder());
            map.put("HOME_PAGE", app.getHomePage() == null ? "" : app.getHomePage());
            // The Service map stores the login-name requirement as the integer 1 or 0 rather than
            // as the proto's boolean.
            map.put("LOGINNAME", app.getIsLoginnameRequired() ? 1 : 0);
            map.put("SERVICE_ID", ProtoUtil.getServiceId(app));
            map.put("IS_PUBLIC", ProtoConverterUtil.toBoolean(app.getListingEnabled()));
            // In read-only mode the read-only subdomain is used for WEB_URL, but only when the app
            // actually has one. Otherwise the normal default subdomain is used, so WEB_URL always
            // has a source.
            String subdomain = RESTUtil.isReadOnlyMode() && app.hasDefaultRoSubDomain() ? app.getDefaultRoSubDomain() : app.getDefaultSubDomain();
            if (!subdomain.startsWith("http"))
            {
                map.put("WEB_URL", "https://" + subdomain + ".zoho.com/");
            }
            else
            {
                map.put("WEB_URL", subdomain);
            }

            // RO_WEB_URL is filled whenever a valid read-only subdomain exists, regardless of
            // read-only mode. In read-only mode WEB_URL and RO_WEB_URL therefore end up holding
            // the same URL.
            String rosubdomain = app.getDefaultRoSubDomain();
            if (Util.isValid(rosubdomain))
            {
                if (!rosubdomain.startsWith("http"))
                {
                    map.put("RO_WEB_URL", "https://" + rosubdomain + ".zoho.com/");
                }
                else
                {
                    map.put("RO_WEB_URL", rosubdomain);
                }
            }

            map.put("SERVICE_CODE", app.getAppCode());
            map.put("ALIAS_NAME", app.getAliasName());

            // All three configuration lookups share one try block. If any GET throws IAMException,
            // the warning is logged and the remaining keys, including ACCOUNT_TYPE and SERVICE,
            // are left out. The Service is still built from the keys already set.
            try
            {
                // accountType starts as the SINGLE org model and is only raised to MULTIPLE by the
                // checks below.
                int accountType = Service.OrgModel.SINGLE.getValue();
                AppResourceProto.App.Configuration soidConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "soid.service"));
                // Only the exact values "single" or "multiple" of the "soid.service" configuration
                // mark the app as a SOID service. A missing configuration or any other value
                // leaves SOID_SERVICE and PARENT_SORG_TYPE unset.
                if (soidConf != null && ("single".equals(soidConf.getConfigValue()) || "multiple".equals(soidConf.getConfigValue())))
                {
                    // "single" keeps the SINGLE value; "multiple" switches accountType to
                    // MULTIPLE.
                    accountType = ("single".equals(soidConf.getConfigValue())) ? accountType : Service.OrgModel.MULTIPLE.getValue();
                    map.put("SOID_SERVICE", true);
                    map.put("PARENT_SORG_TYPE", CSUtil.getServiceOrgType(app.getAppName()));
                }

                AppResourceProto.App.Configuration appAccConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.enabled"));
                // The app-account keys are set only when "appaccount.enabled" is exactly the
                // lower-case string "true".
                if (appAccConf != null && ("true".equals(appAccConf.getConfigValue())))
                {
                    map.put("APPACCOUNT_SERVICE", true);
                    map.put("PARENT_APP_TYPE", CSUtil.getAppAccountTypeByServiceName(app.getAppName()));
                }

                AppResourceProto.App.Configuration appAcctype = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.type"));
                // This check runs last, so "appaccount.type" = "multiple" wins over
                // "soid.service". For example, soid "single" combined with appaccount.type
                // "multiple" yields ACCOUNT_TYPE = MULTIPLE.
                if (appAcctype != null && ("multiple".equals(appAcctype.getConfigValue())))
                {
                    accountType = Service.OrgModel.MULTIPLE.getValue();
                }
                map.put("ACCOUNT_TYPE", accountType);
                map.put("SERVICE", app.getService());
            }
            catch (IAMException e)
            {
                LOGGER.log(Level.WARNING, "Exception while getting serviceType", e);
            }

            return new Service(map);
        }

        return null;
    }

    /**
     * Asks for the four sub-resources that toUser(long, User) reads: preference, user emails,
     * screen names and mobile screen names. The user it fetches then carries everything needed for
     * EMAILS, ALWAYS_SECURE and LAST_MODIFIED_TIME. The URI returned by setSubResources is passed
     * back to the caller.
     */
    public static URI toUserURIWithSubResources(URI userURI) throws IAMException
    {
        List<String> list = new ArrayList<String>(7);
        Collections.addAll(list,
                                Accounts.RESOURCE.PREFERENCE.table(),
                                Accounts.RESOURCE.USEREMAIL.table(),
                                Accounts.RESOURCE.SCREENNAME.table(),
                                Accounts.RESOURCE.MOBILESCREENNAME.table());
        return userURI.setSubResources(list);

    }

    /**
     * Folds a later batch of user messages into the first batch, matching them by zuid. Each
     * stored message is rebuilt with protobuf mergeFrom: repeated fields from the new message are
     * appended and set singular fields overwrite. A null map or null array makes this a no-op.
     * Every zuid in otherusers is expected to already be a key of uMap.
     */
    private static void mergeUserSubResources(Map<String, AccountsProto.Account.User> uMap, AccountsProto.Account.User[] otherusers)
    {
        if (uMap != null && otherusers != null)
        {
            for (AccountsProto.Account.User user : otherusers)
            {
                uMap.put(user.getZuid(), uMap.get(user.getZuid()).toBuilder().mergeFrom(user).build());
            }
        }
    }

    /**
     * Loads every user under the URI with the full set of sub-resources, split into three GETs
     * with different sub-resource lists, and merges the results by zuid. setSubResources' return
     * value is ignored here, so the method relies on it changing userURI itself. The caller's URI
     * is left holding the third list. Returns null only when the first fetch returns null.
     */
    public static AccountsProto.Account.User[] toUsersWithAllSubResources(URI userURI) throws IAMException
    {

        List<String> list = new ArrayList<String>();
        Collections.addAll(list,
                                Accounts.RESOURCE.PASSWORD.table(),
                                Accounts.RESOURCE.USERMOBILE.table(),
                                Accounts.RESOURCE.PREFERENCE.table(),
                                Accounts.RESOURCE.ADDRESS.table(),
                                Accounts.RESOURCE.USEREMAIL.table(),
                                Accounts.RESOURCE.SCREENNAME.table(),
                                Accounts.RESOURCE.MOBILESCREENNAME.table(),
                                Accounts.RESOURCE.PROPERTIES.table(),
                                Accounts.RESOURCE.RECOVERYCODE.table(),
                                Accounts.RESOURCE.USERPHOTO.table(),
                                Accounts.RESOURCE.APPPASSWORD.table(),
                                Accounts.RESOURCE.OPENID.table());
        userURI.setSubResources(list);
        // The first batch decides which users exist. Later batches are merged only into these
        // entries.
        AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI);
        if (users == null)
        {
            return null;
        }


        // Removing the list from itself empties it, so the same list can be refilled for the next
        // batch.
        list.removeAll(list);
        // Keying by zuid lets each later batch be matched to the right user from the first batch.
        Map<String, AccountsProto.Account.User> uMap = new HashMap<String, AccountsProto.Account.User>();
        for (AccountsProto.Account.User user : users)
        {
            uMap.put(user.getZuid(), user);
        }

        Collections.addAll(list,
                                Accounts.RESOURCE.USERSERVICEDETAILS.table(),
                                Accounts.RESOURCE.USERSYSTEMPROPERTIES.table(),
                                Accounts.RESOURCE.USERACCOUNTSPROPERTIES.table(),
                                Accounts.RESOURCE.USERALLDOMAINSTOKEN.table(),
                                Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(),
                                Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table());
        userURI.setSubResources(list);
        // The second batch adds service details, system and accounts properties, and the domain
        // and token-pair tokens. A null result leaves the users unchanged, because
        // mergeUserSubResources ignores a null array.
        AccountsProto.Account.User[] otherusers = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI);
        mergeUserSubResources(uMap, otherusers);
        list.removeAll(list);

        Collections.addAll(list,
                                Accounts.RESOURCE.USERAUTHORIZEDIP.table(),
                                Accounts.RESOURCE.USERSECRETKEY.table(),
                                Accounts.RESOURCE.USERDEVICE.table(),
                                Accounts.RESOURCE.USERCUSTOMFIELD.table(),
                                Accounts.RESOURCE.OAUTHACCESSGRANT.table(),
                                Accounts.RESOURCE.USEROAUTHAPPS.table(),
                                Accounts.RESOURCE.OAUTHACCESSGRANTSCOPES.table(),
                                Accounts.RESOURCE.USERINFO.table());
        userURI.setSubResources(list);
        // The third batch adds authorized IPs, secret keys, devices, custom fields, OAuth grants,
        // apps and scopes, and user info.
        otherusers = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI);
        mergeUserSubResources(uMap, otherusers);

        // uMap is never null at this point, so an array is always returned. Its order follows
        // HashMap iteration, not the order the server sent.
        users = (uMap != null) ? uMap.values().toArray(new AccountsProto.Account.User[uMap.size()]) : null;

        return users;
    }

    /**
     * Single-user version of toUsersWithAllSubResources. It issues the same three GETs in sequence
     * on the same URI, each time replacing the sub-resource list, and merges each later result
     * into the first user with toBuilder().mergeFrom.
     */
    public static AccountsProto.Account.User toUserWithAllSubResources(Accounts.UserURI userURI) throws IAMException
    {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list,
                Accounts.RESOURCE.PASSWORD.table(),
                Accounts.RESOURCE.USERMOBILE.table(),
                Accounts.RESOURCE.PREFERENCE.table(),
                Accounts.RESOURCE.ADDRESS.table(),
                Accounts.RESOURCE.USEREMAIL.table(),
                Accounts.RESOURCE.SCREENNAME.table(),
                Accounts.RESOURCE.MOBILESCREENNAME.table(),
                Accounts.RESOURCE.PROPERTIES.table(),
                Accounts.RESOURCE.RECOVERYCODE.table(),
                Accounts.RESOURCE.USERPHOTO.table(),
                Accounts.RESOURCE.APPPASSWORD.table(),
                Accounts.RESOURCE.OPENID.table());
        userURI.setSubResources(list);
        AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);

        list.removeAll(list);
        Collections.addAll(list,
                Accounts.RESOURCE.USERSERVICEDETAILS.table(),
                Accounts.RESOURCE.USERSYSTEMPROPERTIES.table(),
                Accounts.RESOURCE.USERACCOUNTSPROPERTIES.table(),
                Accounts.RESOURCE.USERALLDOMAINSTOKEN.table(),
                Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(),
                Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table());
        userURI.setSubResources(list);
        user = user.toBuilder().mergeFrom(RestProtoUtil.GET(userURI)).build();

        list.removeAll(list);
        Collections.addAll(list,
                Accounts.RESOURCE.USERAUTHORIZEDIP.table(),
                Accounts.RESOURCE.USERSECRETKEY.table(),
                Accounts.RESOURCE.USERDEVICE.table(),
                Accounts.RESOURCE.USERCUSTOMFIELD.table(),
                Accounts.RESOURCE.OAUTHACCESSGRANT.table(),
                Accounts.RESOURCE.USEROAUTHAPPS.table(),
                Accounts.RESOURCE.OAUTHACCESSGRANTSCOPES.table(),
                Accounts.RESOURCE.USERINFO.table());
        userURI.setSubResources(list);
        user = user.toBuilder().mergeFrom(RestProtoUtil.GET(userURI)).build();
        return user;
    }

    /**
     * Fetches users with the four sub-resources toUser needs. A page is requested only when both
     * start and limit differ from -1; if either is -1, all users are fetched. A null fetch result
     * gives null.
     */
    public static Collection<com.adventnet.iam.User> toUsers(long zoid, URI userURI, int start, int limit) throws IAMException
    {
        URI uri = toUserURIWithSubResources(userURI);
        AccountsProto.Account.User[] us = (AccountsProto.Account.User[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri, start, limit) : RestProtoUtil.getAllMessages(uri));
        if (us == null)
        {
            return null;
        }

        return toUsers(zoid, us);
    }

    /**
     * Converts each user with the same zoid. A null or empty array returns null rather than an
     * empty collection, so callers must check for null.
     */
    public static Collection<com.adventnet.iam.User> toUsers(long zoid, AccountsProto.Account.User[] users) throws IAMException
    {
        if (users != null && users.length > 0)
        {
            Collection<com.adventnet.iam.User> userColl = new ArrayList<com.adventnet.iam.User>(users.length);
            for (AccountsProto.Account.User user : users)
            {
                userColl.add(toUser(zoid, user));
            }
            return userColl;
        }

        return null;
    }

    /**
     * Returns null if either id is null. Otherwise it fetches the user with the four sub-resources
     * toUser needs and delegates to toUser(User), which makes one more GET for the account to work
     * out the zoid.
     */
    public static com.adventnet.iam.User toUser(String zaid, String zuid) throws IAMException
    {
        if (zaid != null && zuid != null)
        {
            com.zoho.accounts.Accounts.UserURI uuri = com.zoho.accounts.Accounts.getUserURI(zaid, zuid);
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uuri));
            return toUser(user);
        }
        return null;
    }

    /**
     * Derives the zoid by fetching the user's parent account and passing it to
     * RestProtoUtil.checkPersonalAccount. For personal accounts that result is -1: toOrg then
     * refuses to build an Org, and toUser(long, User) forces USER_ROLE to 0.
     */
    public static com.adventnet.iam.User toUser(AccountsProto.Account.User user) throws IAMException
    {
        if (user != null)
        {
            AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(user.getParent().getZaid()));
            long zoid = RestProtoUtil.checkPersonalAccount(account);
            return toUser(zoid, user);
        }

        return null;
    }

    /**
     * Copies user fields into the User map. LAST_MODIFIED_TIME becomes the latest of the user's
     * own modified time and the modified times of its preference, every email, every screen name
     * and every mobile screen name. All three kinds of address go into one EMAILS list, in that
     * order.
     */
    public static com.adventnet.iam.User toUser(long zoid, AccountsProto.Account.User user) throws IAMException
    {
        if (user != null)
        {
            Map<String, Object> map = new HashMap<>(30);
            String zuid = user.getZuid();
            map.put("ZUID", zuid);
            map.put("ZOID", zoid);
            map.put("ZAID", user.getParent().getZaid());
            map.put("FIRST_NAME", user.getFirstName());
            map.put("LAST_NAME", user.getLastName());
            map.put("FULL_NAME", ProtoConverterUtil.getUserFullName(user.getFirstName(), user.getLastName()));
            int userStatus = user.getUserStatus();
            // Statuses 5, 6 and 7 are reported as 0 in USER_STATUS, while USER_REAL_STATUS keeps
            // the raw value. For example, status 6 gives USER_STATUS 0 and USER_REAL_STATUS 6, and
            // status 1 gives 1 for both.
            map.put("USER_STATUS", (userStatus==5) || (userStatus==7) || (userStatus==6) ? 0 : userStatus);
            map.put("USER_REAL_STATUS", userStatus);

            // Expiry is fetched here only when "userexpiry.lazyload.enabled" is "false", compared
            // case-insensitively; false is also the default. That costs one GET per user. Any
            // other value leaves EXPIRY_TIME out of the map.
            if ("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("userexpiry.lazyload.enabled", "false")))
            {
                SystemResourceProto.UserExpiry uex = (SystemResourceProto.UserExpiry) RestProtoUtil.GET(SystemResource.getUserExpiryURI(zuid));
                if (uex != null)
                {
                    map.put("EXPIRY_TIME", uex.getExpiryTime());
                }
            }
            map.put("DISPLAY_NAME", user.getDisplayName());
            map.put("GENDER", ProtoConverterUtil.getUserGender(user.getGender()));
            map.put("IDP", user.getIdp());
            map.put("LOCALE_INFO", ProtoConverterUtil.getUserLocale(user.getCountryCode(), user.getLanguageCode(), user.getTimezone(), user.getLanguageVariant()));
            map.put("REGISTERED_TIME", user.getCreatedTime());
            // An unset date of birth or joining date is stored as -1L, so callers can tell it
            // apart from the proto's default of 0.
            map.put("DATE_OF_BIRTH", user.hasDateOfBirth() ? user.getDateOfBirth() : -1L);
            map.put("DOJ", user.hasDateOfJoining() ? user.getDateOfJoining() : -1L);

            // Kept boxed so each sub-resource's time can be passed through getLastModifiedTime and
            // the running maximum carried forward.
            Long userModifiedtime = user.getModifiedTime();

            AccountsProto.Account.User.Preference pref = user.getPreference();
            if (pref != null)
            {
                map.put("ALWAYS_SECURE", pref.getAlwaysSecure());
                userModifiedtime = getLastModifiedTime(userModifiedtime, pref.getModifiedTime());
            }

            // Sized for all emails, screen names and mobile screen names, since all three kinds
            // are collected into this one list.
            List<com.adventnet.iam.UserEmail> ueList = new ArrayList<com.adventnet.iam.UserEmail>(user.getUserEmailCount() + user.getScreenNameCount() + user.getMobileScreenNameCount());
            if (user.getUserEmailCount() > 0)
            {
                for (AccountsProto.Account.User.UserEmail ue : user.getUserEmailList())
                {
                    // The user's status is passed in directly. This avoids the per-email
                    // RestProtoUtil.getUserStatus call that the two-argument overload would make.
                    ueList.add(toUserEmail(ue, zuid, user.getUserStatus()));
                    userModifiedtime = getLastModifiedTime(userModifiedtime, ue.getModifiedTime());
                }
            }

            if (user.getScreenNameCount() > 0)
            {
                for (AccountsProto.Account.User.ScreenName sn : user.getScreenNameList())
                {
                    ueList.add(toUserEmail(sn, zuid, user.getUserStatus()));
                    userModifiedtime = getLastModifiedTime(userModifiedtime, sn.getModifiedTime());
                }
            }

            if (user.getMobileScreenNameCount() > 0)
            {
                for (AccountsProto.Account.User.MobileScreenName msn : user.getMobileScreenNameList())
                {
                    // Mobile screen names use the overload that needs no user status, because
                    // their EMAIL_STATUS is a fixed value.
                    ueList.add(toUserEmail(msn, zuid));
                    userModifiedtime = getLastModifiedTime(userModifiedtime, msn.getModifiedTime());
                }
            }

            // EMAILS is left out entirely when the user has no addresses, rather than stored as an
            // empty list.
            if(!ueList.isEmpty()) {
                map.put("EMAILS", ueList);
            }
            // Personal users, marked by a zoid of -1, always get USER_ROLE 0, whatever role the
            // proto holds.
            map.put("USER_ROLE", (zoid == -1) ? 0 : user.getUserRole());
            map.put("IP_ADDRESS", user.getRegistrationIpAddress());
            if (Util.isValid(user.getSkypeId()))
            {
                map.put("SKYPE_ID", user.getSkypeId());
            }
            map.put("REFERRER", user.getReferrer());
            map.put("LAST_MODIFIED_TIME", userModifiedtime);
            return new com.adventnet.iam.User(map);
        }

        return null;
    }

    /**
     * Builds an Address from a user address under the lower-camel keys the Address map uses, plus
     * the short keys SL, LN, AT and AK. AK is set to the USERADDRESS kind, so the result records
     * which kind of source produced it.
     */
    public static com.adventnet.iam.Address toAddress(AccountsProto.Account.User.Address address)
    {
        if (address != null)
        {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", address.getStreetAddress());
            map.put("state", address.getState());
            map.put("postalCode", address.getPostalCode());
            map.put("phone", address.getPhone());
            map.put("fax", address.getFax());
            map.put("mobile", address.getMobile());
            map.put("city", address.getCity());
            map.put("country", address.getCountry());
            map.put("websiteUrl", address.getWebsiteUrl());
            map.put("blogUrl", address.getBlogUrl());
            map.put("poBox", address.getPostBox());
            map.put("companyname", address.getCompanyName());
            map.put("linkedinUrl", address.getLinkedinUrl());
            map.put("flickrUrl", address.getFlickrUrl());
            map.put("deliciousUrl", address.getDeliciousUrl());
            map.put("timezone", address.getTimezone());
            map.put("language", address.getLanguage());
            map.put("jobtitle", address.getJobTitle());
            map.put("amazonUrl", address.getAmazonUrl());
            map.put("SL", address.getSeatingLocation());
            map.put("LN", address.getLocationName());
            map.put("AT", address.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.USERADDRESS.getIntKind());

            return new com.adventnet.iam.Address(map);
        }

        return null;
    }

    /**
     * Service-org version of toAddress. The company name comes from the proto's name field, SL and
     * LN are not set, and AK is the SERVICEORG kind.
     */
    public static com.adventnet.iam.Address toAddress(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress)
    {
        if (sorgAddress != null)
        {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", sorgAddress.getStreetAddress());
            map.put("state", sorgAddress.getState());
            map.put("postalCode", sorgAddress.getPostalCode());
            map.put("phone", sorgAddress.getPhone());
            map.put("fax", sorgAddress.getFax());
            map.put("mobile", sorgAddress.getMobile());
            map.put("city", sorgAddress.getCity());
            map.put("country", sorgAddress.getCountry());
            map.put("websiteUrl", sorgAddress.getWebsiteUrl());
            map.put("blogUrl", sorgAddress.getBlogUrl());
            map.put("poBox", sorgAddress.getPostBox());
            map.put("linkedinUrl", sorgAddress.getLinkedinUrl());
            map.put("flickrUrl", sorgAddress.getFlickrUrl());
            map.put("deliciousUrl", sorgAddress.getDeliciousUrl());
            map.put("timezone", sorgAddress.getTimezone());
            map.put("language", sorgAddress.getLanguage());
            map.put("amazonUrl", sorgAddress.getAmazonUrl());
            map.put("companyname", sorgAddress.getName());
            map.put("AT", sorgAddress.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.SERVICEORG.getIntKind());
            return new com.adventnet.iam.Address(map);
        }

        return null;
    }

    /**
     * Location version of toAddress, used by toOrgLocation. It sets LN and AT but no AK, and has
     * no company name.
     */
    public static com.adventnet.iam.Address toAddress(AccountsProto.Account.Location location)
    {
        if (location != null)
        {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", location.getStreetAddress());
            map.put("state", location.getState());
            map.put("postalCode", location.getPostalCode());
            map.put("phone", location.getPhone());
            map.put("fax", location.getFax());
            map.put("mobile", location.getMobile());
            map.put("city", location.getCity());
            map.put("country", location.getCountry());
            map.put("websiteUrl", location.getWebsiteUrl());
            map.put("blogUrl", location.getBlogUrl());
            map.put("poBox", location.getPostBox());
            map.put("linkedinUrl", location.getLinkedinUrl());
            map.put("flickrUrl", location.getFlickrUrl());
            map.put("deliciousUrl", location.getDeliciousUrl());
            map.put("timezone", location.getTimezone());
            map.put("language", location.getLanguage());
            map.put("amazonurl", location.getAmazonUrl());
            map.put("LN", location.getLocationName());
            map.put("AT", location.getAddressType());
            return new com.adventnet.iam.Address(map);
        }

        return null;
    }

    /**
     * Wraps an account location as an OrgLocation. LOCATION_INFO holds the toString of the Address
     * built from the same location. IS_PRIMARY is true only when the proto's integer flag equals
     * 1.
     */
    public static OrgLocation toOrgLocation(long zoid, AccountsProto.Account.Location location)
    {
        if (location != null)
        {
            Map map = new HashMap(3);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", location.getLocationName());
            com.adventnet.iam.Address add = toAddress(location);
            map.put("LOCATION_INFO", add.toString());
            map.put("IS_PRIMARY", (location.getIsPrimary() == 1));
            return new OrgLocation(map);
        }
        return null;
    }

    /**
     * User-address version of toOrgLocation. It has no IS_PRIMARY key, since the source carries no
     * such flag.
     */
    public static OrgLocation toOrgLocation(long zoid, AccountsProto.Account.User.Address address)
    {
        if (address != null)
        {
            Map map = new HashMap(3);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", address.getLocationName());
            com.adventnet.iam.Address add = toAddress(address);
            map.put("LOCATION_INFO", add.toString());
            return new OrgLocation(map);
        }

        return null;
    }

    /**
     * Takes the zuid from the email's parent. The overload it calls then looks up the user's
     * status, which costs one extra call.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue) throws IAMException
    {
        if (ue != null)
        {
            return toUserEmail(ue, ue.getParent().getZuid());
        }

        return null;
    }

    /**
     * Looks up the user's status through RestProtoUtil.getUserStatus for each call. When
     * converting many emails of one user, the three-argument overload avoids repeating that
     * lookup.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid) throws IAMException
    {
        return toUserEmail(ue, zuid, RestProtoUtil.getUserStatus(zuid));
    }

    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid, int userStatus) throws IAMException
    {
        if (ue != null)
        {
            String emailid = ue.getEmailId();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", emailid);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", ue.getCreatedTime());
            // EMAIL_STATUS is derived by ProtoConverterUtil.getEmailStatus from the verified and
            // primary flags plus the user status. The login-name argument is passed as null
            // because plain emails have none.
            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(null, ue.getIsVerified(), ue.getIsPrimary(), userStatus));
            return new com.adventnet.iam.UserEmail(map);
        }
        return null;
    }

    /**
     * Looks up the user status, then delegates to the three-argument screen-name overload.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid) throws IAMException
    {
        return toUserEmail(sn, zuid, RestProtoUtil.getUserStatus(zuid));
    }
    /**
     * Takes the zuid from the screen name's parent, then delegates to the overload above.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn) throws IAMException
    {
        return toUserEmail(sn, sn.getParent().getZuid());
    }
    /**
     * Screen names are exposed as UserEmail entries, with the screen name stored under EMAIL_ID.
     * EMAIL_STATUS comes from the login-name flag and the user status, with the verified and
     * primary arguments passed as null. The screen name's email flag is also copied.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid, int userStatus) throws IAMException
    {
        if (sn != null)
        {
            String screenname = sn.getScreenName();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", screenname);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", sn.getCreatedTime());
            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(sn.getIsLoginName(), null, null, userStatus));
            map.put("IS_ZOHO_EMAIL", sn.getIsZohoEmailId());
            return new com.adventnet.iam.UserEmail(map);
        }
        return null;
    }

    /**
     * Mobile screen names also become UserEmail entries. TYPE and EMAIL_STATUS are both fixed at 6
     * rather than derived, and the mobile login status is kept separately. This overload never
     * looks up the user status.
     */
    public static com.adventnet.iam.UserEmail toUserEmail(AccountsProto.Account.User.MobileScreenName msn, String zuid) throws IAMException
    {
        if (msn != null)
        {
            String mobileScreenName = msn.getMobileScreenName();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", mobileScreenName);
            map.put("TYPE", 6);
            map.put("ZUID", zuid);
            map.put("EMAIL_STATUS", 6);
            map.put("MOBILE_LOGIN_STATUS", msn.getUserMobileStatus());
            map.put("CREATED_TIME", msn.getCreatedTime());

            return new com.adventnet.iam.UserEmail(map);
        }

        return null;
    }


    /**
     * Fetches the account and returns null when it is missing. The SAML record is fetched only
     * when "saml.backword.compatability" is "true", which is also the default. Otherwise saml
     * stays null and toOrg leaves every SAML key out.
     */
    public static Org toOrg(URI accountURI) throws IAMException
    {
        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(accountURI);
        if (account == null)
        {
            return null;
        }
        AccountsProto.Account.AuthDomain.Saml saml = ("true".equals(AccountsConfiguration.getConfiguration("saml.backword.compatability", "true"))) ? Util.ORGAPI.getSaml(account.getZaid(), "saml") : null;
        return toOrg(account, saml);
    }

    /**
     * Returns null both for null input and for personal accounts, where checkPersonalAccount gives
     * -1. Only the first domain and the first location are read. LAST_MODIFIED_TIME is the latest
     * of the account's time, the first domain's time, the first location's time and the SAML
     * record's time.
     */
    public static Org toOrg(AccountsProto.Account acc, AccountsProto.Account.AuthDomain.Saml saml)
    {
        if (acc != null && (RestProtoUtil.checkPersonalAccount(acc) != -1))
        {
            Map map = new HashMap(14);
            map.put("ZOID", acc.getZaid());
            if (Util.isValid(acc.getParentZaid())) {
                map.put("PARENT_ZAID", acc.getParentZaid());
            }
            map.put("ACCOUNT_TYPE", acc.getAccountType());
            map.put("ORG_NAME", acc.getAccountName());
            map.put("ORG_DISPLAY_NAME", acc.getDisplayName());

            Long orgModifiedTime =  acc.getModifiedTime();

            if (acc.getDomainCount() > 0)
            {
                map.put("ORG_SCREEN_NAME", acc.getDomain(0).getDomain());

                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getDomain(0).getModifiedTime());
            }
            map.put("ORG_STATUS", ProtoConverterUtil.toInt(acc.getIsEnabled()));
            // ORG_CONTACT falls back to -1 when the creator id is not valid.
            map.put("ORG_CONTACT", IAMUtil.isValid(acc.getCreatedBy()) ? acc.getCreatedBy() : -1);
            map.put("ORG_CREATED_TIME", acc.getCreatedTime());

            // MOBILE is set only from the first location and only when it is valid, but that
            // location's modified time is always folded in.
            if (acc.getLocationCount()>0)
            {
                String mobile = acc.getLocation(0).getMobile();
                if (Util.isValid(mobile)) {
                    map.put("MOBILE", mobile);
                }
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getLocation(0).getModifiedTime());
            }

            if (saml != null)
            {
                // Invalid SAML strings are stored as null, so Org readers see null rather than
                // whatever empty value the proto holds.
                map.put("SAML_LOGIN_URL", Util.isValid(saml.getSamlLoginUrl()) ? saml.getSamlLoginUrl() : null);
                map.put("SAML_LOGOUT_URL", Util.isValid(saml.getSamlLogoutUrl()) ?saml.getSamlLogoutUrl() : null);
                map.put("SAML_PASSWORD_URL", Util.isValid(saml.getSamlPasswordUrl()) ? saml.getSamlPasswordUrl() : null);
                map.put("PUBLIC_KEY", Util.isValid(saml.getPublicKey()) ? saml.getPublicKey() : null);
                map.put("ALGORITHM", Util.isValid(saml.getAlgorithm())? saml.getAlgorithm() : null);
                map.put("IS_SAML_LOGOUT_ENABLED", saml.getIsSamlLogoutEnabled());
                // The SP certificate expiry is stored only when SAML logout is enabled.
                if (saml.getIsSamlLogoutEnabled())
                {
                    map.put("SP_CERTIFICATE_EXPIRY_TIME", saml.getSpCertificateExpiryTime());
                }
                map.put("ISSUER", saml.getIssuer());
                map.put("IS_SAML_ENABLED", saml.getIsSamlEnabled());
                map.put("IS_DOMAINLESS", saml.getIsDomainless());
                map.put("SAML_SERVICE", saml.getSamlService());
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, saml.getModifiedTime());
            }

            map.put("LAST_MODIFIED_TIME", orgModifiedTime);
            return new Org(map);
        }

        return null;

    }

    /**
     * Builds the raw map behind an IAMSecretKey, with key bytes taken from the proto's byte
     * strings. CREATED_TIME takes the modified time when one is present and falls back to the
     * created time, so it reflects the latest change to the key. Null input gives null.
     */
    public static Map toIAMSecretKeyMap(AccountsProto.Account.SecretKey sec)
    {
        if (sec != null) {
            Map map = new HashMap(7);

            map.put("KEY_LABEL", sec.getKeyLabel());
            map.put("SECRET_KEY", sec.getSecretKey().toByteArray());
            // The previous key is added only when Util.isValid accepts its UTF-8 text form;
            // otherwise PREVIOUS_SECRET_KEY is absent.
            String prevSecretKey = sec.getPreviousSecretKey().toStringUtf8();
            if (Util.isValid(prevSecretKey)) {
                map.put("PREVIOUS_SECRET_KEY", sec.getPreviousSecretKey().toByteArray());
            }
            map.put("VALIDITY_PERIOD", sec.getValidityPeriod());
            map.put("KEY_ALGORITHM", sec.getKeyAlgorithm());
            map.put("KEY_LENGTH", sec.getKeyLength());
            map.put("CREATED_TIME", sec.hasModifiedTime() ? sec.getModifiedTime() : sec.getCreatedTime());

            return map;
        }

        return null;
    }


    /**
     * Builds a key map from an OAuth key pair's public key. EXPIRY_TIME is the pair's expiry minus
     * 300000, so an expiry of 1,000,000 is reported as 700,000. KEY_LENGTH is fixed at 2048 rather
     * than read from the pair.
     */
    public static Map<String, Object> toIAMPublicKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);

            map.put("KEY_LABEL", keyPair.getKeyId());
            map.put("SECRET_KEY", keyPair.getPublicKey().toByteArray());
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());

            return map;
        }

        return null;
    }

    /**
     * Same layout as toIAMPublicKeyMap, but holds the private key. The label gets a "_pri" suffix,
     * so key id "k1" yields "k1" for the public map and "k1_pri" for the private one, keeping the
     * two apart.
     */
    public static Map<String, Object> toIAMPrivateKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);

            map.put("KEY_LABEL", keyPair.getKeyId()+"_pri");
            map.put("SECRET_KEY", keyPair.getPrivateKey().toByteArray());
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());

            return map;
        }

        return null;
    }

    /**
     * Returns null when the map is null, which happens only for a null proto.
     */
    public static IAMSecretKey toIAMSecretKey(AccountsProto.Account.SecretKey sec)
    {
        Map map = toIAMSecretKeyMap(sec);
        return map != null ? new IAMSecretKey(map) : null;
    }

    /**
     * Adds the member and invitation sub-resources, unless lazy group loading is on, then fetches
     * and converts the group.
     */
    public static Group toGroup(Accounts.GroupURI groupURI) throws IAMException
    {
        return toGroup((AccountsProto.Account.Group) RestProtoUtil.GET(toGroupURIWithSubResources(groupURI)));
    }

    /**
     * With lazy group loading off, requests members plus only the invitations whose INVITE_STATUS
     * is 0. With it on, the URI is returned unchanged, and toGroup also skips GROUPMEMBERS. Both
     * checks read the same Util flag, so they stay consistent.
     */
    public static Accounts.GroupURI toGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException
    {
        if (!Util.isEnabledLazyGroupLoading()) {
            groupURI.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table(), new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0));
        }

        return groupURI;
    }

    /**
     * Same as toGroupURIWithSubResources, but requests invitations of every status. toGroupMembers
     * still keeps only status-0 invitations when converting.
     */
    public static Accounts.GroupURI toOrgGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException
    {
        if (!Util.isEnabledLazyGroupLoading()) {
            groupURI.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
        }

        return groupURI;
    }

    /**
     * A null array gives null, but an empty array gives an empty list. This differs from toUsers,
     * which returns null for empty input.
     */
    public static List<Group> toGroups(AccountsProto.Account.Group[] groups) throws ResourceException, IAMException
    {
        if (groups != null)
        {
            List<Group> groupsList  = new ArrayList<Group>(groups.length);
            for(AccountsProto.Account.Group grp : groups)
            {
                groupsList.add(toGroup(grp));
            }

            return groupsList;
        }

        return null;
    }

    /**
     * ZOID holds the group's zaid parsed to a long, while ZAID keeps the original string.
     * GROUPOWNER is the creator id parsed to a long, or -1 when the creator is null or empty;
     * CREATED_BY keeps the string form.
     */
    public static Group toGroup(AccountsProto.Account.Group grp) throws IAMException
    {
        if (grp != null)
        {
            String zaid = grp.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("DISPLAY_NAME", grp.getGroupName());
            map.put("ZGID", grp.getZgid());
            long mapZaid = IAMUtil.getLong(zaid);
            long groupOwner = -1;
            String createdBy = grp.getCreatedBy();
            Long grpModifiedTime = grp.getModifiedTime();
            groupOwner = createdBy==null || createdBy.isEmpty() ? -1 : Long.parseLong(createdBy);
            map.put("ZOID",  mapZaid);
            map.put("ZAID",  grp.getParent().getZaid());
            map.put("GROUP_NAME", grp.getGroupName());
            map.put("GROUP_DESCRIPTION", grp.getGroupDescription());
            map.put("IS_ACTIVE", grp.getIsActive());
            map.put("CREATED_TIME", grp.getCreatedTime());
            map.put("CREATED_BY", createdBy);
            map.put("GROUPOWNER", groupOwner);
            map.put("GROUP_TYPE", grp.getGroupType());
            map.put("IS_SERVICE_SYNC_ENABLED", grp.getIsServiceSyncEnabled());
            map.put("EXPOSURE_STATUS", grp.getExposure());
            // DEPARTMENT_HEAD is stored only for groups of the DEPARTMENT type.
            if(grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
                map.put("DEPARTMENT_HEAD", grp.getDepartmentHead());
            }

            // Members and invitations are read only when lazy loading is off, matching what
            // toGroupURIWithSubResources requested. Only members of type 1 are converted and
            // folded into the modified time. Invitations are appended after the members.
            if (!Util.isEnabledLazyGroupLoading()) {
                List<GroupMember> l = new ArrayList<GroupMember>(0);
                if (grp.getGroupMemberCount() > 0) {
                    for (AccountsProto.Account.Group.GroupMember gm : grp.getGroupMemberList()) {
                        if (gm.getType() == 1) {
                            l.add(toGroupMember(createdBy, gm));
                            grpModifiedTime = getLastModifiedTime(grpModifiedTime, gm.getModifiedTime());
                        }
                    }
                }

                if (grp.getGroupInvitationCount() > 0) {
                    l.addAll(toGroupMembers(zaid, grp.getZgid(), grp.getGroupInvitationList()));
                    // The modified time is taken over every invitation in the list, including ones
                    // whose non-zero status makes toGroupMembers leave them out.
                    for (AccountsProto.Account.Group.GroupInvitation gi : grp.getGroupInvitationList()) {
                        grpModifiedTime = getLastModifiedTime(grpModifiedTime, gi.getModifiedTime());
                    }
                }

                map.put("GROUPMEMBERS", l);
            }
            map.put("LAST_MODIFIED_TIME", grpModifiedTime);

            return new Group(map);
        }

        return null;

    }

    /**
     * Picks a login name in two stages. First it scans screen names: the first one flagged as
     * login name wins, and if none is flagged the last one seen is used. Only when that yields an
     * empty string does it scan emails: the first primary email wins, otherwise the last. For
     * example, screen names a (unflagged), b (flagged), c gives b; a and c, both unflagged, give
     * c. With neither kind it returns "".
     */
    public static String getLoginName(AccountsProto.Account.User user)
    {
        String loginName = "";
        if(user.getScreenNameCount() > 0)
        {
            for(AccountsProto.Account.User.ScreenName screenName : user.getScreenNameList())
            {
                if(screenName.getIsLoginName())
                {
                    loginName = screenName.getScreenName();
                    break;
                }
                else
                {
                    loginName = screenName.getScreenName();
                }

            }
        }
        if(loginName.isEmpty() && user.getUserEmailCount() > 0)
        {
            for(AccountsProto.Account.User.UserEmail userEmail : user.getUserEmailList())
            {
                if (userEmail.getIsPrimary())
                {
                    loginName = userEmail.getEmailId();
                    break;
                }
                else
                {
                    loginName = userEmail.getEmailId();
                }
            }
        }
        return loginName;
    }

    /**
     * ZOID is -1 for the personal group space and the zaid string otherwise, so the value's type
     * depends on the case. IS_ACTIVE 2 is reported as 0 and other values pass through.
     * IS_CONFIRMED is always 1. IS_OWNER is 1 only when the member's zuid equals the group creator
     * passed in.
     */
    public static GroupMember toGroupMember(String createdBy, AccountsProto.Account.Group.GroupMember gm) throws IAMException
    {
        if (gm != null)
        {
            String zaid = gm.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("ZGID", gm.getParent().getZgid());
            map.put("ZUID", gm.getZuid());
            map.put("ZOID", AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid)  ? -1 : zaid);
            map.put("CREATED_TIME", gm.getCreatedTime());
            map.put("IS_MODERATOR", gm.getIsModerator());
            int isActive = (gm.getIsActive() == 2) ? 0 : gm.getIsActive();
            map.put("IS_ACTIVE", isActive);
            map.put("IS_CONFIRMED", 1);
            map.put("EMAIL_ID", gm.getLoginName());
            map.put("DISPLAY_NAME", gm.getDisplayName());
            map.put("FULL_NAME", gm.getFullName());
            map.put("TYPE", gm.getType());

            if (gm.getZuid().equals(createdBy))
            {
                map.put("IS_OWNER", 1);
            }
            else
            {
                map.put("IS_OWNER", 0);
            }

            return new GroupMember(map);
        }

        return null;
    }

    /**
     * Converts pending invitations into GroupMember entries. A null list gives null, and
     * invitations with a non-zero status are skipped. An invitation without a valid invitee zuid,
     * or with "-1", becomes an email-only member through the (zgid, email, time) constructor.
     * Otherwise a full map is built.
     */
    public static List<GroupMember> toGroupMembers(String zaid, String zgid, List<AccountsProto.Account.Group.GroupInvitation> grpInvsList) throws IAMException
    {
        List<GroupMember> invitations = null;

        if (grpInvsList != null)
        {
            long zoid = IAMUtil.getLong(zaid);
            invitations = new ArrayList<GroupMember>(grpInvsList.size());

            for (AccountsProto.Account.Group.GroupInvitation gi : grpInvsList)
            {
                if (gi.getInviteStatus() != 0)
                {
                    continue;
                }

                if (!Util.isValid(gi.getInviteZuid()) || "-1".equals(gi.getInviteZuid()))
                {
                    // This constructor needs the zgid as a long, so it is parsed here.
                    invitations.add(new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime()));
                    continue;
                }

                String zuid = gi.getInviteZuid();
                if (zuid != null && !"-1".equals(zuid))
                {
                    Map map = new HashMap(7);
                    map.put("ZGID", zgid);
                    map.put("ZUID", gi.getInviteZuid());
                    map.put("CREATED_TIME", gi.getCreatedTime());
                    // EMAIL_ID prefers the invitee's login name and falls back to the address the
                    // invitation was sent to.
                    map.put("EMAIL_ID", Util.isValid(gi.getLoginName())  ? gi.getLoginName() : gi.getInviteEmailId());
                    map.put("ZOID", zoid);
                    map.put("DISPLAY_NAME", gi.getDisplayName());
                    map.put("FULL_NAME", gi.getFullName());

                    invitations.add(new GroupMember(map));
                }
                else
                {
                    invitations.add(new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime()));
                }
            }
        }

        return invitations;
    }

    /**
     * Returns null only when both the preference and the photo are null; either one alone still
     * yields a UserPreference. THEME and DATE_FORMAT are set only when valid. The photo keys
     * appear only when a photo record was given.
     */
    public static UserPreference toUserPreference(String zuid, AccountsProto.Account.User.Preference pref, AccountsProto.Account.User.UserPhoto up)
    {
        if (pref == null && up == null)
        {
            return null;
        }

        Map map = new HashMap(8);
        map.put("ZUID", zuid);
        if (pref != null)
        {
            if(Util.isValid(pref.getTheme())) {
                map.put("THEME", pref.getTheme());
            }
            if (Util.isValid(pref.getDateFormat())) {
                map.put("DATE_FORMAT", pref.getDateFormat());
            }
            map.put("NEWS_LETTER_SUBSCRIPTION", pref.getNewsLetterSubscription());
            map.put("USER_TFA_STATUS", pref.getUserTfaStatus());
            map.put("TFA_PREF_OPTION", pref.getTfaPrefOption());
            map.put("ENABLE_PASSWORD_EXPIRY_NOTIFICATION", pref.getPasswordExpiryNotification());
            map.put("USER_FONTS", pref.getFont());
        }

        if (up != null)
        {
            map.put("PHOTO_VIEW_PERMISSION", ProtoConverterUtil.convertViewPermission(up.getViewPermission(), false));
            map.put("USER_PHOTO_EXIST", up.getIsPhotoExists());
        }

        return new UserPreference(map);
    }

    /**
     * Replaces the URI's sub-resource list with the password policy alone. That is the part
     * toPasswordPolicy needs, since it returns null when the auth domain has no password policy.
     */
    public static AccountsProto.Account.AuthDomain toAuthDomain(Accounts.AuthDomainURI aduri) throws IAMException
    {
        List<String> list = new ArrayList<String>(1);
        list.add(Accounts.RESOURCE.PASSWORDPOLICY.table());
        return (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(aduri.setSubResources(list));
    }

    /**
     * Combines the org's password policy with configured limits. MIN_LEN is raised to the default
     * minimum and MAX_LEN lowered to the default maximum. Special and numeric character counts and
     * history are raised to their configured floors, each defaulting to "1"; for example, a policy
     * special-character count of 0 becomes 1. The dictionary, sequence and continuous-character
     * settings come only from configuration.
     */
    public static PasswordPolicy toPasswordPolicy(String zaid, AccountsProto.Account.AuthDomain ad)
    {
        if(ad != null && ad.hasPasswordPolicy()) {
            Map map = new HashMap(10);
            // The zaid is stored as a long under ZID.
            map.put("ZID", IAMUtil.getLong(zaid));
            map.put("MAX_INVALID_LOGINATTEMPT", ad.getAllowedFailedLoginAttempts());
            map.put("ACCOUNT_LOCK_PERIOD", ad.getLockPeriod());

            AccountsProto.Account.AuthDomain.PasswordPolicy pp = ad.getPasswordPolicy();
            map.put("MIN_LEN", Math.max(pp.getMinLen(), Util.getUserPasswordDefaultMinLength()));
            map.put("MAX_LEN", Math.min(pp.getMaxLen(), Util.getUserPasswordDefaultMaxLength()));
            map.put("MIN_SPECIAL_CHARS", Math.max(pp.getMinSpecialChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character", "1"))));
            map.put("MIN_NUMERIC_CHARS", Math.max(pp.getMinNumericChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character", "1"))));
            // True when the policy's flag is 1 or when "enable.password.mixedcase.check" is
            // "true". Because the default is "true", the result is true unless that configuration
            // is changed.
            map.put("MIXED_CASE", (pp.getMixedCase() == 1) || "true".equals(AccountsConfiguration.getConfiguration("enable.password.mixedcase.check", "true")));
            map.put("PASS_EXPIRY", (pp.getPassExpiry()));
            map.put("PASSWORD_HISTORY", Math.max(pp.getPasswordHistory(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history", "1"))));
            map.put("DICTIONARY_WORD_LENGTH", IAMUtil.getInt(AccountsConfiguration.getConfiguration("dictionary.word.check.length", "4")));
            map.put("MIN_LENGTH_TO_IGNORE_DICT", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.length.ignore.dictionary.check", "12")));
            map.put("MIN_SEQUENCE_LENGTH", IAMUtil.getInt(AccountsConfiguration.getConfiguration("password.sequence.length", "2")));
            map.put("MIN_CONTINUOUS_CHARS", IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.continous.character", "3")));
            map.put("PASSWORD_MIN_AGE", pp.getPasswordMinimumAge());

            return new PasswordPolicy(map);
        }
        return null;
    }

    /**
     * Converts an org domain. ZOID takes the parent zaid as a string and IS_VERIFIED is stored as
     * an int. VERIFIED_BY is parsed to a long, with -1 when empty.
     */
    public static OrgDomain toOrgDomain(AccountsProto.Account.Domain domain)
    {
        if (domain!= null)
        {
            Map map = new HashMap(10);
            map.put("ORG_DOMAIN",  domain.getDomain());
            map.put("ZOID",  domain.getParent().getZaid());
            map.put("IS_PRIMARY", domain.getIsPrimary());
            map.put("IS_REGISTERED_BY_ZOHO", domain.getIsRegisteredByZoho());
            map.put("DOMAIN_CREATED_TIME" , domain.getCreatedTime());
            map.put("VERIFICATION_CODE" , domain.getVerificationCode());
            map.put("VERIFICATION_MODE" , domain.getVerificationMode());
            map.put("IS_VERIFIED" , ProtoConverterUtil.booleanToInt(domain.getIsVerified()));
            map.put("VERIFICATION_DATE" , domain.getVerificationDate());
            map.put("VERIFIED_BY" , domain.getVerifiedBy()!=null && !domain.getVerifiedBy().isEmpty() ? Long.parseLong(domain.getVerifiedBy()) : -1L);
            map.put("PARENT_DOMAIN" , domain.getParentDomain());
            map.put("EXPIRY_DATE" , domain.getExpiryDate());
            return new OrgDomain(map);
        }

        return null;
    }

    /**
     * Builds login records from sign-in rows for one month, working out session length from the
     * audit tables. It removes each row it records from the caller's list. A row with a later
     * sign-out in that month's table gets DURATION = sign-out time minus sign-in time. In the
     * current month, a row without a sign-out is still recorded, with DURATION taken from a later
     * VALIDATE audit when one is found. Rows from past months with no sign-out stay in the list,
     * and the loop at the end retries them against following months.
     */
    public static List<LoginRecord> toLoginRecords(int month, int year, ResultTableHandler queryResult, List<Object[]> rows) throws IAMException
    {
        if (rows != null)
        {   int limit = rows.size();
            // Snapshot of now, used to recognise the current month and to stop advancing months.
            Calendar calendar = Calendar.getInstance();
            List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(limit);
            // Read once per call. When true, private sign-in IPs are masked as "****".
            Boolean excludePrivateIP = (Boolean) AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
            // Rows are removed inside the loop, so the index is moved back after each removal.
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] row = rows.get(i);

                // The row's column map is edited in place and becomes the LoginRecord's backing
                // map.
                Map<String, Object> map = queryResult.convertToMap(row);
                String zuid = (String) map.get("ZUID");
                String tokenDigest =  (String) map.get("TOKEN_DIGEST");

                List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_OUT);

                // The sign-out operation ids are copied into an int array so they can be used as
                // the value of an IN criterion.
                int[] operationArray = new int[operationList.size()];
                for (int j = 0; j < operationArray.length; j++)
                {
                    operationArray[j] = operationList.get(j);
                }

                SelectQuery selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
                com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
                              .and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
                              .and((new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray, Criteria.Comparator.IN.getOperatorType())))
                              .and((new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType())));
                selectquery.setCriteria(c);
                // At most two rows are fetched; only the first is read.
                selectquery.setRange(new com.adventnet.ds.query.Range(0, 2));
                selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
                // Ascending creation time makes the first row the earliest sign-out after the
                // sign-in.
                selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), true));
                // The index hint must be in the query before SQL is generated, because the
                // replacements below rewrite the hint's index name together with the table name.
                AccountsSetup.getInstance().setindexHint(selectquery);

                String sql = "";
                ResultTableHandler signOutQueryResult = null;
                try
                {
                    sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
                    String suffix = "";

                    // The current month's audit table is named by the template table's live
                    // instance id. Past months use a month_year suffix.
                    if (month == (calendar.get(Calendar.MONTH)+1) && year == calendar.get(Calendar.YEAR))
                    {
                        AccountsSetup.getInstance().auditTemplateTableInstanceID();
                        TemplateTableInterface tti = ((TemplateTableInterface)RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table()));
                        suffix = tti.getInstanceID();
                    }
                    else
                    {
                        // Months below 10 are zero-padded: month 3 gives "03_" followed by the
                        // year, and month 11 gives "11_" followed by the year.
                        suffix = ((month<10) ? "0" + month : month) + "_" + year;
                    }
                    String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_" + suffix;
                    // Points the generated SQL at the month's own table, T_suffix.
                    sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
                    // After the first replacement, the hint index name reads T_suffix_ZUIDndx.
                    // This step rewrites it to T_ZUIDndx_suffix, which is how the monthly index is
                    // named.
                    sql = sql.replace(newAuditTableName+"_ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_ZUIDndx_" + suffix);
                    // The generated SQL already embeds the criteria values, so it runs on the
                    // AUDIT data source with no bind parameters.
                    DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
                    signOutQueryResult = (ResultTableHandler) dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
                }
                catch (Exception e)
                {
                    // A failed lookup is only logged. The row is then handled as if no sign-out
                    // was found.
                    LOGGER.log(Level.WARNING,"Exception while fetching signout info for login history", e);
                }

                LoginRecord lRecord = null;

                // A sign-out exists, so the record gets an exact duration.
                if (signOutQueryResult != null && signOutQueryResult.rows.size()>0)
                {
                    Map<String, Object> signOutMap = signOutQueryResult.convertToMap((Object[]) signOutQueryResult.rows.get(0));
                    String ipAddress = (String) map.get("IP_ADDRESS");
                    // Masking needs a valid IP address, the exclusion setting on, and the address
                    // to be private.
                    if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
                        map.put("IP_ADDRESS","****");
                    }
                    map.put("START_TIME", map.get("CREATED_TIME"));
                    // The service name is resolved from the row's APP_ID through the service API.
                    Service service = Util.SERVICEAPI.getService((int) map.get("APP_ID"));

                    map.put("SERVICE_NAME", service.getServiceName());
                    // For example, a sign-in at 1000 and a sign-out at 4000 give DURATION 3000.
                    map.put("DURATION", (Long)signOutMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
                    lRecord = new LoginRecord(map);
                    loginRecords.add(lRecord);
                    // The recorded row is removed so later months and recursive calls do not see
                    // it again; i-- keeps the loop on the element that shifted into this slot.
                    rows.remove(i);
                    i--;

                }
                else if (month == (calendar.get(Calendar.MONTH)+1) && year == calendar.get(Calendar.YEAR))
                {
                    // No sign-out, but the month is the current one. The session is recorded
                    // anyway, and a VALIDATE audit after the sign-in is looked for to estimate its
                    // length. m and y track the month being searched.
                    int m= month;
                    int y = year;
                    ResultTableHandler validateQueryResult = null;
                    while (true)
                    {
                        Calendar secondCalendar = Calendar.getInstance();
                        // Setting the day to 10 before changing the month stops a lenient Calendar
                        // from rolling over. Without it, today being the 31st and setting the
                        // month to February would land in March.
                        secondCalendar.set(Calendar.DAY_OF_MONTH, 10);
                        secondCalendar.set(Calendar.MONTH, m-1);
                        secondCalendar.set(Calendar.YEAR, y);
                        // diff is the month-index distance from the current month, wrapped into 0
                        // to 11. For example, index 3 against current index 4 gives -1, wrapped to
                        // 11. A query runs only while diff is below 2.
                        int diff = (secondCalendar.get(Calendar.MONTH)) -  (calendar.get(Calendar.MONTH));
                        if (diff < 0)
                        {
                            diff = 12 + diff;
                        }
                        if(diff < 2)
                        {
                            selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
                            c = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
                                         .and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
                                         .and((new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), AccountsConstants.AuditOperation.VALIDATE.operationId(), Criteria.Comparator.EQUALS.getOperatorType())))
                                         .and((new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType())));
                            selectquery.setCriteria(c);
                            selectquery.setRange(new com.adventnet.ds.query.Range(0, 2));
                            selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
                            // Descending creation time makes the first row the latest VALIDATE
                            // audit after the sign-in.
                            selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
                            AccountsSetup.getInstance().setindexHint(selectquery);

                            sql = "";
                            try
                            {
                                sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
                                String suffix = "";

                                if (month == (calendar.get(Calendar.MONTH)+1) && year == calendar.get(Calendar.YEAR))
                                {
                                    AccountsSetup.getInstance().auditTemplateTableInstanceID();
                                    TemplateTableInterface tti = ((TemplateTableInterface)RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table()));
                                    suffix = tti.getInstanceID();
                                }
                                else
                                {
                                    suffix = ((month<10) ? "0" + month : month) + "_" + year;
                                }
                                String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_" + suffix;
                                sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
                                sql = sql.replace(newAuditTableName+"_ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_ZUIDndx_" + suffix);
                                DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
                                validateQueryResult = (ResultTableHandler) dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
                            }
                            catch (Exception e)
                            {
                                LOGGER.log(Level.WARNING,"Exception while fetching validate info for login history", e);
                            }
                            if (validateQueryResult == null || validateQueryResult.rows.size()==0)
                            {
                                // No VALIDATE found, so the search steps one month back.
                                // Calendar.add handles the year change, so month 1 steps to month
                                // 12 of the previous year.
                                secondCalendar.add(Calendar.MONTH, -1);
                                m = secondCalendar.get(Calendar.MONTH) + 1;
                                y = secondCalendar.get(Calendar.YEAR);
                            }
                            else
                            {
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }

                    // DURATION is set only when a VALIDATE audit was found. Otherwise the record
                    // is still added, without DURATION.
                    if (validateQueryResult != null && validateQueryResult.rows.size()>0)
                    {
                        Map<String, Object> validateMap = validateQueryResult.convertToMap((Object[]) validateQueryResult.rows.get(0));
                        map.put("DURATION", (Long)validateMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
                    }
                    String ipAddress = (String) map.get("IP_ADDRESS");
                    if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
                        map.put("IP_ADDRESS","****");
                    }
                    map.put("START_TIME", map.get("CREATED_TIME"));
                    Service service = Util.SERVICEAPI.getService((int) map.get("APP_ID"));
                    map.put("SERVICE_NAME", service.getServiceName());
                    lRecord = new LoginRecord(map);
                    loginRecords.add(lRecord);
                    // As with sign-outs, the recorded row is removed and the index moved back.
                    rows.remove(i);
                    i--;
                }

            }

            // Rows from past months that had no sign-out are still in the list. Each pass advances
            // one month and recurses on those rows, until enough records exist or the month
            // reached is no longer before now.
            while (loginRecords.size()<limit)
            {
                Calendar secondCalendar = Calendar.getInstance();
                secondCalendar.set(Calendar.DAY_OF_MONTH, 10);
                secondCalendar.set(Calendar.MONTH, month-1);
                secondCalendar.set(Calendar.YEAR, year);
                // Stops once the 10th of the month being handled is not earlier than now.
                if (calendar.compareTo(secondCalendar)<=0)
                {
                    break;
                }
                else
                {
                    // month and year are overwritten, so the next pass of this loop checks against
                    // the month just processed.
                    secondCalendar.add(Calendar.MONTH, 1);
                    month = secondCalendar.get(Calendar.MONTH)+1;
                    year = secondCalendar.get(Calendar.YEAR);
                    // The recursive call works on the same list, so rows it records are also
                    // removed for this caller.
                    List<LoginRecord> additionalList = toLoginRecords(month, year, queryResult, rows);
                    if (additionalList != null)
                    {
                        loginRecords.addAll(additionalList);
                    }
                }
            }


            return loginRecords;
        }

        return null;
    }

    /**
     * Groups audit entries by TOKEN_DIGEST into one record per session, returned newest first by
     * START_TIME. Entries without a valid digest are skipped. A null input, or one that yields no
     * records, gives null.
     */
    public static List<LoginRecord> toLoginRecords(List<Map<String, Object>> aas)
    {
        if (aas != null)
        {
            Map<String, Map> recordMap = new HashMap(aas.size());
            for (Map<String, Object> aa : aas)
            {
                String tokenDigest = (String) aa.get("TOKEN_DIGEST");
                if(Util.isValid(tokenDigest)) {
                    // CREATED_TIME is read through String.valueOf and parsed, so both numeric and
                    // text values are accepted.
                    long createdTime = Long.parseLong(String.valueOf(aa.get("CREATED_TIME")));
                    if (recordMap.containsKey(tokenDigest)) {
                        Map map = recordMap.get(tokenDigest);
                        // A later entry for the same digest widens the session: START_TIME becomes
                        // the earlier of the two times, and DURATION keeps the largest gap seen.
                        // With a start of 100, entries at 400 and then 250 give DURATION 300 and
                        // START_TIME 100. A start of 500 followed by an entry at 200 gives
                        // START_TIME 200 and DURATION 300.
                        if (map.containsKey("START_TIME")) {
                            long fromTime = (long) map.get("START_TIME");
                            long toTime = createdTime;
                            if (fromTime > toTime) {
                                toTime = fromTime;
                                fromTime = createdTime;
                            }
                            long duration = toTime - fromTime;
                            if (!map.containsKey("DURATION") || (map.containsKey("DURATION") && duration > (long) map.get("DURATION"))) {
                                map.put("DURATION", duration);
                            }
                            map.put("START_TIME", fromTime);
                        }
                    }
                    else {
                        // The first entry for a digest creates the record only when its APP_ID is
                        // valid. If it is not, a later entry for the same digest can create the
                        // record instead.
                        if(Util.isValid(String.valueOf(aa.get("APP_ID")))) {
                            Map map = new HashMap(5);
                            Service service = Util.SERVICEAPI.getService((int) aa.get("APP_ID"));
                            map.put("SERVICE_NAME", service.getServiceName());
                            map.put("IP_ADDRESS", aa.get("IP_ADDRESS"));
                            map.put("USER_AGENT", aa.get("USER_AGENT"));
                            map.put("REFERRER", aa.get("REFERRER"));
                            map.put("START_TIME", createdTime);
                            recordMap.put(tokenDigest, map);
                        }
                    }
                }
            }
            if (recordMap.size()>0)
            {
                // Records are ordered through a list of start times sorted in reverse and a map
                // from start time to record.
                Map<Long, LoginRecord> lrMap = new HashMap<Long, LoginRecord>(recordMap.size());
                List<Long> timeSort = new ArrayList<Long>(recordMap.size());
                Iterator<Map.Entry<String, Map>> iterator = recordMap.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, Map> next = iterator.next();
                    LoginRecord lr = new LoginRecord(next.getValue());
                    timeSort.add(lr.getStartTime());
                    lrMap.put(lr.getStartTime(), lr);
                }
                Collections.sort(timeSort, Collections.reverseOrder());
                List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(recordMap.size());
                for (long time : timeSort)
                {
                    loginRecords.add(lrMap.get(time));
                }

                return loginRecords;
            }
        }

        return null;
    }

    /**
     * Builds an OrgIPRange for one role of an org, with ROLE_ID resolved from the role name. The
     * IP list is stored under a key equal to the IPRange class's qualified name, and only when
     * there is at least one authorized IP. Each range's CREATED_TIME comes from that IP's modified
     * time.
     */
    public static OrgIPRange toOrgIPRange(String zaid, String roleName, List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips)
    {
        Map map = new HashMap(3);
        map.put("ZOID", zaid);
        map.put("ROLE_ID", ProtoConverterUtil.getUserRole(roleName));

        if (aips != null && aips.size() > 0)
        {
            List<IPRange> list = new ArrayList<IPRange>(aips.size());
            for (AccountsProto.Account.AuthDomain.AuthorizedIp aip : aips)
            {
                list.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
            }
            map.put("com.adventnet.iam.IPRange", list);
        }

        return new OrgIPRange(map);
    }

    /**
     * Unlike the org-level ranges, user authorized IPs carry their user agent into the IPRange.
     */
    public static IPRange toIPRange(AccountsProto.Account.User.UserAuthorizedIp uaip)
    {
        if (uaip != null)
        {
            return toIPRange(uaip.getIpid(), uaip.getFromIp(), uaip.getToIp(), uaip.getCreatedTime(), uaip.getIpName(), uaip.getUserAgent());
        }

        return null;
    }

    /**
     * Converts the IP strings to numbers with IPUtil.IP_LONG. Invalid or empty addresses become
     * -1, so an empty fromIp gives FROM_IP = -1.
     */
    public static IPRange toIPRange(long ipid, String fromIp, String toIp, long createdTime, String name, String userAgent)
    {
        Map map = new HashMap(3);
        map.put("IPID", ipid);
        map.put("FROM_IP", Util.isValid(fromIp) ? IPUtil.IP_LONG(fromIp) : -1L);
        map.put("TO_IP", Util.isValid(toIp) ? IPUtil.IP_LONG(toIp) : -1L);
        map.put("CREATED_TIME", createdTime);
        map.put("NAME", name);
        map.put("USER_AGENT", userAgent);

        return new IPRange(map);
    }

    /**
     * Returns an Invitation. _toOrgInvitation builds the same four keys but returns an
     * OrgInvitation.
     */
    public static Invitation toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv)
    {
        if (inv != null)
        {
            Map map = new HashMap(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());

            return new Invitation(map);
        }

        return null;
    }

    /**
     * Same keys as toOrgInvitation, but the result type is OrgInvitation.
     */
    public static OrgInvitation _toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv)
    {
        if (inv != null) {
            Map map = new HashMap(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());

            return new OrgInvitation(map);
        }
        return null;
    }

    /**
     * Adds IDP to the basic invitation keys. When details are given, it also adds the app-account
     * keys, with INVITATION_ID taken from the details' app-account invitation id.
     */
    public static com.adventnet.iam.Invitation toInvitation(String zaid, AccountsProto.Account.Invitation inv, AccountsProto.Account.Invitation.InvitationDetails invDet)
    {
        if (inv != null)
        {
            Map map = new HashMap(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            map.put("IDP", inv.getIdp());

            if (invDet != null)
            {
                map.put("ZAAID", invDet.getZaaid());
                map.put("ACCEPT_URL", invDet.getAcceptUrl());
                map.put("REJECT_URL", invDet.getRejectUrl());
                map.put("INVITED_BY", invDet.getInvitedBy());
                map.put("ROLE_NAME", invDet.getRoleName());
                map.put("INVITATION_STATUS", invDet.getStatus());
                map.put("ARGS_DATA", invDet.getArgsData());
                map.put("ORG_ROLE", invDet.getOrgRole());
                map.put("INVITATION_ID", invDet.getAppaccountInvitationId());
            }

            return new com.adventnet.iam.Invitation(map);
        }

        return null;
    }

    /**
     * ZOID takes the token's parent zaid. The creation and modification times are stored as
     * REGISTERED_TIME and LAST_UPDATED_TIME.
     */
    public static OrgUPAuthToken toOrgUPAuthToken(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken orgUpAuthToken)
    {
        if (orgUpAuthToken != null)
        {
            Map map = new HashMap(6);
            map.put("ZUID", orgUpAuthToken.getZuid());
            map.put("ZOID", orgUpAuthToken.getParent().getZaid());
            map.put("AUTH_TOKEN", orgUpAuthToken.getAuthToken());
            map.put("REGISTERED_TIME", orgUpAuthToken.getCreatedTime());
            map.put("LAST_UPDATED_TIME", orgUpAuthToken.getModifiedTime());
            map.put("VALID_UPTO", orgUpAuthToken.getValidityUpto());
            return new OrgUPAuthToken(map);
        }

        return null;
    }


    /**
     * SERVICE_ID is resolved from the service name, and IS_DEFAULT is always 0 for system roles.
     */
    public static com.adventnet.iam.Role toRole(String serviceName, AppResourceProto.App.AppSystemRole ar)
    {
        if (ar != null)
        {
            Map map = new HashMap(5);
            map.put("ROLE_ID", ar.getRoleId());
            map.put("ROLE_NAME", ar.getSystemRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(serviceName));
            map.put("ROLE_DESCRIPTION", ar.getDescription());
            map.put("CREATED_TIME", ar.getCreatedTime());
            map.put("IS_DEFAULT", 0);

            return new com.adventnet.iam.Role(map);
        }

        return null;
    }

    /**
     * Takes the zuid from the token's parent and passes the token fields to the private builder.
     */
    public static com.adventnet.iam.UserSession toUserSession(AccountsProto.Account.User.UserAllDomainsToken uADT, String apiToken)
    {
        if (uADT != null)
        {
            return toUserSession(uADT.getParent().getZuid(), uADT.getToken(), uADT.getIpAddress(), uADT.getCreatedTime(), uADT.getUserAgent(), apiToken);
        }

        return null;

    }

    /**
     * TICKET holds the result of CryptoUtil.EAREncrypt on the token, using the fixed label given
     * here. USER_AGENT and API_TOKEN are added only when valid.
     */
    private static com.adventnet.iam.UserSession toUserSession(String zuid, String ticket, String ipAddress, long createdTime, String userAgent, String apiToken)
    {
        Map map = new HashMap(4);
        map.put("ZUID", zuid);
        try{
            ticket = CryptoUtil.EAREncrypt("iamsecret",ticket,true);
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception while encrypting session ticket" , e);
        }
        map.put("TICKET", ticket);
        map.put("IP_ADDRESS", ipAddress);
        map.put("GENERATED_TIME", createdTime);
        if (Util.isValid(userAgent)) {
            map.put("USER_AGENT", userAgent);
        }
        if (Util.isValid(apiToken)) {
          map.put("API_TOKEN", apiToken);
        }

        return new com.adventnet.iam.UserSession(map);
    }

    /**
     * Copies each auth token's owner, token, IP, creation time and user agent into a UserSession.
     * A null array gives null, and an empty array gives an empty list.
     */
    public static List<com.adventnet.iam.UserSession> toUserSessions(AccountsProto.Account.User.AuthToken[] ats)
    {
        if (ats != null)
        {
            List<com.adventnet.iam.UserSession> userSessions = new ArrayList<com.adventnet.iam.UserSession>();
            for (AccountsProto.Account.User.AuthToken at : ats)
            {
                Map map = new HashMap(4);
                map.put("ZUID", at.getParent().getZuid());
                map.put("TICKET", at.getToken());
                map.put("IP_ADDRESS", at.getIpAddress());
                map.put("GENERATED_TIME", at.getCreatedTime());
                map.put("USER_AGENT", at.getUserAgent());
                userSessions.add(new com.adventnet.iam.UserSession(map));
            }
            return userSessions;
        }

        return null;
    }

    /**
     * ZUID is -1 when the audit has no valid user. The operation is upper-cased and parsed as a
     * Transferer.Method, so an unknown name makes Enum.valueOf throw IllegalArgumentException.
     * STATEMENT joins the resource type and the method name, so resource "user" with operation
     * "put" gives "user_PUT".
     */
    public static Event toEvent(String listenerId, AuditResourceProto.ResourceAuditTemplate ra)
    {
        if (ra != null)
        {
            Map map = new HashMap(9);
            map.put("ZUID", IAMUtil.isValid(ra.getZuid()) ? ra.getZuid() : -1);
            map.put("TICKET", ra.getTokenDigest());
            map.put("IP_ADDRESS", ra.getRemoteIp());
            Transferer.Method method = Transferer.Method.valueOf(ra.getOperation().toUpperCase());
            String operation = method.name();
            map.put("OPERATION", operation);
            map.put("THREAD_ID", ra.getThreadId());
            // Both data payloads go through toData, which may add a service name for
            // account-member changes.
            map.put("OLD_DATA", toData(listenerId, ra.getResourceType(), ra.getOldData()));
            map.put("NEW_DATA", toData(listenerId, ra.getResourceType(), ra.getNewData()));
            map.put("AUDITED_TIME", ra.getAuditedTime());
            String statement = ra.getResourceType() + '_' + method.name();
            map.put("STATEMENT", statement);

            return new Event(map);
        }

        return null;
    }

    /**
     * Rewrites audit data only for the listener named "USERUPDATELISTENER", compared
     * case-insensitively, on the account-member resource; other data is returned unchanged. The
     * data is parsed as a JSON array. For each element that names a parent app account, that
     * account is fetched and its app name added as "service_name".
     */
    private static String toData(String listenerId, String resourceType, String data)
    {
        if("USERUPDATELISTENER".equalsIgnoreCase(listenerId) && Accounts.RESOURCE.ACCOUNTMEMBER.table().equalsIgnoreCase(resourceType))
        {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();

            try
            {
                JSONArray dataJsonArray = new JSONArray(data);
                if(dataJsonArray.length() <= 0)
                {
                    // An empty array is returned as the original string without any lookups.
                    return data;
                }

                JSONArray newDataJsonArray = new JSONArray();
                for(int i = 0; i < dataJsonArray.length(); i++)
                {
                    JSONObject dataJson = (JSONObject) dataJsonArray.get(i);

                    // The element is parsed into the builder only to reach its parent zaid and
                    // zaaid.
                    JsonFormat.merge(dataJson.toString(), builder);
                    if(builder.hasParent())
                    {
                        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(builder.getParent().getZaid(), builder.getParent().getZaaid()));
                        if(aa != null)
                        {
                            dataJson.put("service_name", aa.getAppName());
                        }
                    }
                    newDataJsonArray.put(dataJson);
                }
                return newDataJsonArray.toString();
            }
            catch (Exception e)
            {
                // Any parse or lookup failure is logged, and the original data string is returned
                // by the final statement.
                LOGGER.log(Level.WARNING, null, e);
            }
        }
        return data;
    }

    /**
     * Collects org policies into one map keyed by the upper-cased policy key, so "allow_x" becomes
     * "ALLOW_X". Keys that differ only in case collapse, with the last one winning. ZOID is
     * written after the loop, so it overrides any policy keyed "zoid". A null or empty array gives
     * null.
     */
    public static OrgPolicy toOrgPolicy(String zaid, AccountsProto.Account.Policy[] ps)
    {
        if (ps != null && ps.length > 0)
        {
            Map policyMap = new HashMap(ps.length + 1);
            for (AccountsProto.Account.Policy p : ps)
            {
                policyMap.put(p.getPolicyKey().toUpperCase(), p.getPolicyValue());
            }

            policyMap.put("ZOID", zaid);

            return new OrgPolicy(policyMap);
        }

        return null;
    }

    /**
     * Copies the scope fields; the service id comes from the argument, not from the scope.
     */
    public static ISCScope toISCScope(String serviceid, AppResourceProto.App.Scope scope)
    {
        if (scope != null)
        {
            Map map = new HashMap(6);
            map.put("SCOPE", scope.getScope());
            map.put("SCOPE_ID", scope.getScopeId());
            map.put("PARENT_SCOPE_ID", scope.getParentScopeId());
            map.put("DESCRIPTION", scope.getDescription());
            map.put("SERVICE_ID", serviceid);
            map.put("INTERNAL", scope.getInternal());
            map.put("EXPOSED", scope.getExposed());

            return new ISCScope(map);
        }
        return null;

    }

    /**
     * Returns null when any argument is null, the account is missing, or the auth domain has no
     * auth secret matching the given one. Any exception, including IAMException, is logged and
     * rethrown as IAMException Z101.
     */
    public static EnterpriseDomain toEnterpriseDomain(String zaid, String domainName, String authSecret) throws IAMException
    {
        try
        {
            if (zaid == null || domainName == null || authSecret == null)
            {
                return null;
            }
            AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
            if (account == null)
            {
                return null;
            }

            // The auth secret sub-resource is filtered by the given secret on the server.
            // Authorized IPs are fetched in the same call.
            AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName)
                                                                    .addSubResource(Accounts.RESOURCE.AUTHSECRET.table(), new Criteria(Accounts.RESOURCE.AUTHSECRET.AUTH_SECRET, authSecret))
                                                                    .addSubResource(Accounts.RESOURCE.AUTHORIZEDIP.table()));
            if (ad == null || ad.getAuthSecretCount() <= 0)
            {
                return null;
            }

            AccountsProto.Account.AuthDomain.AuthSecret as = ad.getAuthSecret(0);
            // The returned secret is compared again with the argument, and a mismatch gives null.
            if (!authSecret.equals(as.getAuthSecret()))
            {
                return null;
            }

            Map map = new HashMap(9);
            map.put("DOMAIN_NAME", domainName);
            map.put("API_KEY", as.getAuthSecret());
            map.put("OWNER_ZUID", account.getCreatedBy());

            // IPID is the id of the first authorized IP, or -1 when there are none.
            long ipid = -1;
            List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips = ad.getAuthorizedIpList();
            if (aips != null && aips.size() > 0)
            {
                List<IPRange> ipList = new ArrayList<IPRange>(aips.size());
                for (AccountsProto.Account.AuthDomain.AuthorizedIp aip : aips)
                {
                    if (ipid == -1)
                    {
                        ipid = aip.getIpid();
                    }
                    ipList.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
                }
                map.put("IPRANGE_LIST", ipList);
            }
            map.put("IPID", ipid);
            map.put("IS_INTERNAL", as.getIsInternal());
            map.put("SERVICE_NAME", as.getServiceName());
            // IS_ACTIVE is 1 or 0, taken from whether the account is enabled.
            map.put("IS_ACTIVE", account.getIsEnabled() ? 1 : 0);
            map.put("CREATED_TIME", account.getCreatedTime());
            map.put("MODIFIED_TIME", account.getModifiedTime());

            return new EnterpriseDomain(map);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * SCOPES are looked up separately from the ticket value through CSPersistenceAPIImpl. INTERNAL
     * is the string "true" only when the proto value is 1. Any exception is rethrown as
     * IAMException Z101.
     */
    public static com.adventnet.iam.ISCTicket toISCTicket(AgentResourceProto.ZAID.ZUID.ISCTicket it) throws IAMException
    {
        try
        {
            if (it == null)
            {
                return null;
            }

            Map map = new HashMap(6);
            map.put("ZUID", it.getZuid());
            map.put("TICKET", it.getIscTicket());
            map.put("SCOPES", CSPersistenceAPIImpl.getISCTicketScopes(it.getIscTicket()));
            map.put("DISPLAY_NAME", it.getDisplayName());
            map.put("GENERATED_TIME", it.getCreatedTime());
            map.put("IP_ADDRESS", it.getIpAddress());
            map.put("INTERNAL", ((it.getInternal() == 1) ? "true" : "false"));

            return new com.adventnet.iam.ISCTicket(map);
        }
        catch (Exception ex)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Returns the larger of two times; when they are equal the second is returned. For example, 5
     * and 9 give 9. Both values are unboxed, so callers chain it to keep a running maximum.
     */
    public static Long getLastModifiedTime(Long modifiedTime1, Long modifiedTim2) {
        return  modifiedTime1 > modifiedTim2 ? modifiedTime1 : modifiedTim2;
    }

    /**
     * A null or empty array gives null rather than an empty list.
     */
    public static List<UserPhone> toUserPhoneNumbers(AccountsProto.Account.User.UserMobile[] ums)
    {
        if(ums!=null && ums.length>0) {
            List<UserPhone> ups = new ArrayList<>(ums.length);
            for (AccountsProto.Account.User.UserMobile um : ums) {
                ups.add(toUserPhoneNumber(um));
            }
            return ups;
        }    return null;
    }

    public static UserPhone toUserPhoneNumber(AccountsProto.Account.User.UserMobile um)
    {
        if (um!=null)
        {
            Map map = new HashMap(6);
            map.put("ZUID", um.getParent().getZuid());
            map.put("PHONE_NUMBER", um.getMobile());
            map.put("COUNTRY_CODE", um.getCountryCode());
            // DIAL_CODE holds SMSUtil's ISD code for the country, converted to a string.
            map.put("DIAL_CODE", SMSUtil.getISDCode(um.getCountryCode())+"");
            map.put("IS_PRIMARY", um.getIsPrimary());
            map.put("IS_VERIFIED", um.getIsVerified());
            map.put("CREATED_TIME", um.getCreatedTime());
            map.put("MODIFIED_TIME", um.getModifiedTime());
            map.put("MODE", um.getMode());

            return new UserPhone(map);
        }
        return null;
    }

    /**
     * Converts a service org using its first sub-service only.
     */
    public static com.adventnet.iam.ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg so)
    {
        if (so == null)
        {
            return null;
        }

        return toServiceOrg(so, so.getServiceOrgSubService(0));
    }


    /**
     * ZSOID is the parent zsoid parsed to a long. Every optional field is put only when set in the
     * proto, so unset fields are missing from the map rather than holding proto defaults.
     */
    public static ServiceOrgMember toServiceOrgMember(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member)
    {
        if (member == null)
        {
            return null;
        }

        Map<String,Object> map = new HashMap<>(5);
        map.put("ZSOID", Long.parseLong(member.getParent().getZsoid()));
        map.put("ORG_TYPE", member.getParent().getSubOrgType());
        if (member.hasZuid())
        {
            map.put("ZUID", member.getZuid());
        }
        if (member.hasIsActive())
        {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.hasUserRole())
        {
            map.put("USER_ROLE", member.getUserRole());
        }
        if (member.hasUserType())
        {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime())
        {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime())
        {
            map.put("CREATED_TIME", member.getCreatedTime());
        }

        return new ServiceOrgMember(map);
    }

    /**
     * ZSOID keeps the parent zsoid as a string. The industry, when set, is split into sector keys
     * by setIndustryData.
     */
    public static ServiceOrgKYC toServiceOrgKYC(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc)
    {
        if (sorgKYc == null)
        {
            return null;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("ZSOID", sorgKYc.getParent().getZsoid());
        map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
        if(sorgKYc.hasZuid())
        {
            map.put("ZUID", sorgKYc.getZuid());
        }
        if(sorgKYc.hasEmployeeCount())
        {
            map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
        }

        if(sorgKYc.hasIndustry()) {
            setIndustryData(sorgKYc.getIndustry(), map);
        }

        return new ServiceOrgKYC(map);
    }

    /**
     * Builds a ServiceOrgKYCContact holding only EMAIL_ID, and only when it is set.
     * toServiceOrgKYCContact builds the full KYCContact instead.
     */
    public static ServiceOrgKYCContact toServiceOrgKYCContact1(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact)
    {
        if (contact == null)
        {
            return null;
        }

        Map<String,Object> map = new HashMap<>();
        if (contact.hasEmailId()) {
            map.put("EMAIL_ID", contact.getEmailId());
        }

        return new ServiceOrgKYCContact(map);
    }

    /**
     * Collects the service org's KYC data with ZID taken from the parent zsoid. Each contact is
     * converted by toServiceOrgKYCContact. The given address is stored as is under ADDRESS.
     */
    public static KYCDetails toServiceOrgKYCDetails(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc, Address address)
    {
        if (sorgKYc == null)
        {
            return null;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("ZID", sorgKYc.getParent().getZsoid());
        map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
        map.put("ZUID", sorgKYc.getZuid());
        map.put("ORGANISATION_NAME", sorgKYc.getOrganisationName());
        // The industry is passed even when empty; setIndustryData then adds nothing.
        setIndustryData(sorgKYc.getIndustry(), map);
        map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
        map.put("EMAIL_ID", sorgKYc.getOrgContactEmailid());
        map.put("FIRST_NAME", sorgKYc.getFirstName());
        map.put("LAST_NAME", sorgKYc.getLastName());
        map.put("MOBILE_NUMBER", sorgKYc.getMobileNumber());
        map.put("DESIGNATION", sorgKYc.getDesignation());
        List<KYCContact> contacts = new ArrayList<>();
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact : sorgKYc.getServiceOrgKYCContactList())
        {
            contacts.add(ProtoToZliteUtil.toServiceOrgKYCContact(contact));
        }
        map.put("CONTACTS", contacts);
        map.put("ADDRESS", address);

        return new KYCDetails(map);
    }

    /**
     * Org-account version of toServiceOrgKYCDetails: ZOID comes from the parent zaid, and contacts
     * from the account KYC contact list.
     */
    public static KYCDetails toOrgKYC(AccountsProto.Account.AccountKYC orgKYc, Address address)
    {
        if(orgKYc == null)
        {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ZOID", orgKYc.getParent().getZaid());
        map.put("ZUID", orgKYc.getZuid());
        map.put("ORGANISATION_NAME", orgKYc.getOrganisationName());
        setIndustryData(orgKYc.getIndustry(), map);
        map.put("EMPLOYEE_COUNT", orgKYc.getEmployeeCount());
        map.put("EMAIL_ID", orgKYc.getOrgContactEmailid());
        map.put("FIRST_NAME", orgKYc.getFirstName());
        map.put("LAST_NAME", orgKYc.getLastName());
        map.put("MOBILE_NUMBER", orgKYc.getMobileNumber());
        map.put("DESIGNATION", orgKYc.getDesignation());
        List<KYCContact> contacts = new ArrayList<>();
        for (AccountsProto.Account.AccountKYC.AccountKYCContact contact : orgKYc.getAccountKYCContactList())
        {
            contacts.add(ProtoToZliteUtil.toOrgKYCContact(contact));
        }
        map.put("CONTACTS", contacts);
        map.put("ADDRESS", address);
        return new KYCDetails(map);
    }

    /**
     * Copies the contact's name, email and its five role flags under their short keys. There is no
     * null check, so callers pass non-null contacts.
     */
    public static KYCContact toServiceOrgKYCContact(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact)
    {
        Map<String,Object> map = new HashMap<>();
        map.put("EMAIL_ID", contact.getEmailId());
        map.put("FIRST_NAME", contact.getFirstName());
        map.put("LAST_NAME", contact.getLastName());
        map.put("DPO", contact.getDataProtectionOfficer());
        map.put("PR", contact.getPrivacyRepresentative());
        map.put("ADR", contact.getAccountDisputeResolution());
        map.put("BN", contact.getBreachNotification());
        map.put("SPN", contact.getSubprocessorNotification());
        return new KYCContact(map);
    }

    /**
     * Account-KYC version of toServiceOrgKYCContact, with the same keys and no null check.
     */
    public static KYCContact toOrgKYCContact(AccountsProto.Account.AccountKYC.AccountKYCContact contact)
    {
        Map<String,Object> map = new HashMap<>();
        map.put("EMAIL_ID", contact.getEmailId());
        map.put("FIRST_NAME", contact.getFirstName());
        map.put("LAST_NAME", contact.getLastName());
        map.put("DPO", contact.getDataProtectionOfficer());
        map.put("PR", contact.getPrivacyRepresentative());
        map.put("ADR", contact.getAccountDisputeResolution());
        map.put("BN", contact.getBreachNotification());
        map.put("SPN", contact.getSubprocessorNotification());
        return new KYCContact(map);
    }

    /**
     * ORG_TYPE is always set; every other field is put only when present in the proto.
     */
    public static ServiceOrgDomain toServiceOrgDomain(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain)
    {
        if (domain == null)
        {
            return null;
        }

        Map<String,Object> map = new HashMap<>(5);
        map.put("ORG_TYPE", domain.getParent().getOrgType());
        if (domain.hasZsoid())
        {
            map.put("ZSOID", domain.getZsoid());
        }
        if (domain.hasDomain())
        {
            map.put("DOMAIN", domain.getDomain());
        }
        if (domain.hasIsPrimary())
        {
            map.put("IS_PRIMARY", domain.getIsPrimary());
        }
        if (domain.hasIsVerified())
        {
            map.put("IS_VERIFIED", domain.getIsVerified());
        }
        if (domain.hasDomainType())
        {
            map.put("DOMAIN_TYPE", domain.getDomainType());
        }
        if (domain.hasEnvironment())
        {
            map.put("ENVIRONMENT", domain.getEnvironment());
        }
        if (domain.hasModifiedTime())
        {
            map.put("MODIFIED_TIME", domain.getModifiedTime());
        }
        if (domain.hasCreatedTime())
        {
            map.put("CREATED_TIME", domain.getCreatedTime());
        }

        return new ServiceOrgDomain(map);
    }

    /**
     * Copies user properties into a java.util.Properties, skipping entries whose name or value is
     * not valid. When a name repeats, the last value wins. A null array gives null, and an empty
     * array gives an empty Properties.
     */
    public static Properties convertToJavaProperties(AccountsProto.Account.User.Properties[] properties)
    {
        if(properties != null)
        {
            Properties prop = new Properties();
            for(AccountsProto.Account.User.Properties property : properties)
            {
                if(Util.isValid(property.getPropName()) && Util.isValid(property.getPropValue())) {
                    prop.put(property.getPropName(), property.getPropValue());
                }
            }
            return prop;
        }
        return null;
    }

    /**
     * Lighter counterpart of toUser that makes no remote calls. PRIMARY_EMAIL is the first email
     * entry, taken without checking its primary flag. USER_ROLE is copied as is. Statuses 5, 6 and
     * 7 become 0, as in toUser.
     */
    public static com.adventnet.iam.UserLite toUserLite(long zoid, AccountsProto.Account.User user)
    {
        if(user!=null) {
            HashMap<String, Object> map = new HashMap<String, Object>(15);
            map.put("ZUID", user.getZuid());
            map.put("FIRST_NAME", user.getFirstName());
            map.put("LAST_NAME", user.getLastName());
            map.put("FULL_NAME", ProtoConverterUtil.getUserFullName(user.getFirstName(), user.getLastName()));
            if (user.getUserEmailCount()>0)
            {
                String pemail = user.getUserEmail(0).getEmailId();
                map.put("PRIMARY_EMAIL", pemail);
            }
            map.put("DISPLAY_NAME", user.getDisplayName());
            map.put("TIMEZONE", user.getTimezone());
            map.put("LANGUAGE", user.getLanguageCode());
            map.put("ZAID", user.getParent().getZaid());
            map.put("ZOID", zoid);
            map.put("USER_ROLE", user.getUserRole());
            int userStatus = user.getUserStatus();
            map.put("USER_STATUS", (userStatus==5 || userStatus==7 || userStatus==6) ? 0 : userStatus);

            com.adventnet.iam.UserLite u = new com.adventnet.iam.UserLite(map);
            return u;
        }
        return null;
    }

    /**
     * Builds a ServiceOrgAddress from an Address, calling each setter only for non-null values,
     * because generated protobuf setters throw on null. The company name goes into the name field.
     */
    public static AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress toServiceOrgAddress(int addressType, com.adventnet.iam.Address address)
    {
        if(address != null)
        {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.Builder addrB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.newBuilder().setAddressType(addressType);

            if(address.getStreetAddr() != null)
            {
                addrB.setStreetAddress(address.getStreetAddr());
            }
            if(address.getState() != null)
            {
                addrB.setState(address.getState());
            }
            if(address.getCity() != null)
            {
                addrB.setCity(address.getCity());
            }
            if(address.getCountry() != null)
            {
                addrB.setCountry(address.getCountry());
            }
            if(address.getPostalCode() != null)
            {
                addrB.setPostalCode(address.getPostalCode());
            }
            if(address.getPoBox() != null)
            {
                addrB.setPostBox(address.getPoBox());
            }
            if(address.getCompanyName() != null)
            {
                addrB.setName(address.getCompanyName());
            }
            if(address.getPhone() != null)
            {
                addrB.setPhone(address.getPhone());
            }
            if(address.getFax() != null)
            {
                addrB.setFax(address.getFax());
            }
            if(address.getMobile() != null)
            {
                addrB.setMobile(address.getMobile());
            }
            if(address.getTimezone() != null)
            {
                addrB.setTimezone(address.getTimezone());
            }
            if(address.getLanguage() != null)
            {
                addrB.setLanguage(address.getLanguage());
            }
            if(address.getWebsiteUrl() != null)
            {
                addrB.setWebsiteUrl(address.getWebsiteUrl());
            }
            if(address.getBlogUrl() != null)
            {
                addrB.setBlogUrl(address.getBlogUrl());
            }
            if(address.getLinkedinUrl() != null)
            {
                addrB.setLinkedinUrl(address.getLinkedinUrl());
            }
            if(address.getFlickrUrl() != null)
            {
                addrB.setFlickrUrl(address.getFlickrUrl());
            }
            if(address.getDeliciousUrl() != null)
            {
                addrB.setDeliciousUrl(address.getDeliciousUrl());
            }
            if(address.getAmazonUrl() != null)
            {
                addrB.setAmazonUrl(address.getAmazonUrl());
            }
            return addrB.build();
        }

        return null;
    }

    /**
     * Builds an Invitation from invited-user details. The org id becomes the parent zaid, and a
     * missing status defaults to 1.
     */
    public static AccountsProto.Account.Invitation toInvitation(AccountsInternalProto.InvitedUserDetails invDetails)
    {
        if(invDetails == null)
        {
            return null;
        }
        AccountsProto.Account.Invitation.Builder invB = AccountsProto.Account.Invitation.newBuilder();
        if(invDetails.hasEmailId())
        {
            invB.setEmailId(invDetails.getEmailId());
        }
        if(invDetails.hasOrgId())
        {
            invB.setParent(AccountsProto.Account.Invitation.Parent.newBuilder().setZaid(invDetails.getOrgId()));
        }
        if(invDetails.hasStatus())
        {
            invB.setInviteStatus(invDetails.getStatus());
        }
        else
        {
            invB.setInviteStatus(1);
        }
        if(invDetails.hasArgsData())
        {
            invB.setArgsData(invDetails.getArgsData());
        }
        if(invDetails.hasInvitationTime())
        {
            invB.setCreatedTime(invDetails.getInvitationTime());
        }
        return invB.build();
    }

    /**
     * Builds records for failed web sign-ins. An entry is kept when its IP is invalid, exclusion
     * of private IPs is off, or the IP is not private. Kept private IPs are shown as "Private".
     * With exclusion on, a private IP is dropped; with it off, the same entry is kept as
     * "Private". SERVICE_NAME and REFERRER are empty strings.
     */
    public static List<LoginRecord> toLoginRecords(AuditResourceProto.WebSignInFailedAudit[] aas)
    {
        if(aas!=null)
        {
            Map<String, Map> recordMap = new HashMap<>(aas.length);
            Boolean excludePrivateIP = (Boolean) AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
            List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(aas.length);
            for (AuditResourceProto.WebSignInFailedAudit aa : aas)
            {
                boolean isPrivateIp = IAMUtil.isPrivateIP(aa.getIpAddress());
                if(!Util.isValid(aa.getIpAddress()) || !excludePrivateIP || !isPrivateIp)
                {
                    Map map = new HashMap(5);
                    map.put("SERVICE_NAME", "");
                    map.put("IP_ADDRESS", isPrivateIp ? "Private" : aa.getIpAddress());
                    map.put("USER_AGENT", aa.getUserAgent());
                    map.put("REFERRER", "");
                    map.put("ERROR_CODE", aa.getErrorCode());
                    map.put("START_TIME", aa.getCreatedTime());
                    LoginRecord lr = new LoginRecord(map);
                    loginRecords.add(lr);
                }
            }

            return loginRecords;
        }

        return null;
    }

    /**
     * Merges a service org and one of its sub-services into a ServiceOrg, returning null if either
     * is null. Most keys are set only when present. DESCRIPTION prefers the sub-service's value
     * and falls back to the org's. IS_ENABLED is true only for account status 1.
     */
    public static com.adventnet.iam.ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService subServiceOrg)
    {
        if(subServiceOrg!=null&&serviceOrg!=null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("ORG_TYPE", subServiceOrg.getSubOrgType());

            if (serviceOrg.hasZsoid()) {
                // ZSOID is parsed to a long here, while toServiceOrgDomain and toServiceOrgKYC
                // keep it as a string.
                map.put("ZSOID", Long.parseLong(serviceOrg.getZsoid()));
            }

            if (serviceOrg.hasOrgName()) {
                map.put("ORG_NAME", serviceOrg.getOrgName());
            }
            if (subServiceOrg.hasDescription())
            {
                map.put("DESCRIPTION", subServiceOrg.getDescription());
            }
            else if(serviceOrg.hasDescription())
            {
                map.put("DESCRIPTION", serviceOrg.getDescription());
            }

            if (subServiceOrg.hasAccountStatus()) {
                map.put("IS_ENABLED", subServiceOrg.getAccountStatus() == 1);
                map.put("ACCOUNT_STATUS", subServiceOrg.getAccountStatus());
            }

            // CREATED_BY comes from the sub-service's zuid, while CREATOR comes from the org's
            // creator.
            if (subServiceOrg.hasZuid() && IAMUtil.isValid(subServiceOrg.getZuid())) {
                map.put("CREATED_BY", subServiceOrg.getZuid());
            }

            if(serviceOrg.hasCreatedBy() && IAMUtil.isValid(serviceOrg.getCreatedBy()))
            {
                map.put("CREATOR", serviceOrg.getCreatedBy());
            }

            if (subServiceOrg.hasMigratedToOrg()) {
                map.put("MIGRATED_TO_ORG", subServiceOrg.getMigratedToOrg());
            }

            if (subServiceOrg.hasParentZaaid()) {

                String parentZaaid = subServiceOrg.getParentZaaid();
                // Valid ids are stored as strings; otherwise the value is the Long -1, so readers
                // must handle both types.
                map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid)?parentZaaid:Long.valueOf(-1L));
            }

            if (subServiceOrg.hasDirectoryZaaid()) {

                String directoryZaaid = subServiceOrg.getDirectoryZaaid();
                map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid)?directoryZaaid:Long.valueOf(-1L));
            }

            if (subServiceOrg.hasParentOrgType()) {
                map.put("PARENT_ORG_TYPE", subServiceOrg.getParentOrgType());
            }

            if (subServiceOrg.hasCreatedTime()) {
                map.put("CREATED_TIME", subServiceOrg.getCreatedTime());
            }

            if (serviceOrg.hasModifiedTime()) {
                map.put("MODIFIED_TIME", serviceOrg.getModifiedTime());
            }

            if (subServiceOrg.hasIsExposed()) {
                map.put("IS_EXPOSED", subServiceOrg.getIsExposed());
            }

            if (subServiceOrg.hasEnvironment()) {
                map.put("ENVIRONMENT", subServiceOrg.getEnvironment());
            }

            // Each configuration is checked against every AppServiceConfiguration constant. A
            // constant that is marked required in the VO and has the same config name stores the
            // value under that constant's VO key. Configurations with no matching constant are
            // dropped.
            if (subServiceOrg.getServiceOrgConfigurationCount() > 0) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf : subServiceOrg
                        .getServiceOrgConfigurationList()) {
                    for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
                        if (appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
                            map.put(appConf.getVOKey(), conf.getConfigValue());
                        }
                    }
                }
            }
            return new ServiceOrg(map);
        }

        return null;
    }

    /**
     * Same as toAppAccount(appAccount, false): non-portal, using the first service.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount)
    {
        return toAppAccount(appAccount, false);
    }

    /**
     * Converts with an explicitly chosen service, non-portal.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService)
    {
        return toAppAccount(appAccount, appAccountService, false);
    }

    /**
     * Needs at least one AppAccountService and converts using the first; with none it returns
     * null.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, boolean isPortal)
    {
        if(appAccount!=null && appAccount.getAppAccountServiceCount()>=1)
        {
            AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
            return toAppAccount(appAccount, appAccountService, isPortal);
        }

        return null;
    }

    /**
     * ZOID takes the parent zaid when present, and only portal conversions also copy it into ZAID.
     * APP_NAME prefers the service's app name and falls back to the account's. Configuration
     * matching works as in toServiceOrg.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService, boolean isPortal)
    {
        if(appAccount!=null && appAccountService!=null) {
            Map<String,Object> map = new HashMap<>(6);
            map.put("ORG_TYPE", appAccountService.getSubServiceType());

            if (appAccount.getParent().hasZaid())
            {
                map.put("ZOID", appAccount.getParent().getZaid());
            }
            if (isPortal) {
                map.put("ZAID", appAccount.getParent().getZaid());
            }
            if (appAccount.hasZaaid())
            {
                map.put("ZAAID", appAccount.getZaaid());
            }
            if (appAccount.hasDisplayName())
            {
                map.put("ORG_NAME", appAccount.getDisplayName());
            }
            if (appAccount.hasScreenName())
            {
                map.put("SCREEN_NAME", appAccount.getScreenName());
            }
            if (appAccountService.hasDescription())
            {
                map.put("DESCRIPTION", appAccountService.getDescription());
            }

            if (appAccountService.hasAccountStatus())
            {
                map.put("ACCOUNT_STATUS", appAccountService.getAccountStatus());
            }

            if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid()))
            {
                map.put("CREATED_BY", appAccountService.getZuid());
            }
            if(appAccount.hasZuid() && IAMUtil.isValid(appAccount.getZuid()))
            {
                map.put("CREATOR", appAccount.getZuid());
            }

            if (appAccountService.hasParentZaaid())
            {

                String parentZaaid = appAccountService.getParentZaaid();
                map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid)?parentZaaid:Long.valueOf(-1L));
            }

            if (appAccountService.hasDirectoryZaaid())
            {

                String directoryZaaid = appAccountService.getDirectoryZaaid();
                map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid)?directoryZaaid:Long.valueOf(-1L));
            }

            if (appAccountService.hasParentOrgType())
            {
                map.put("PARENT_ORG_TYPE", appAccountService.getParentOrgType());
            }

            if (appAccountService.hasCreatedTime())
            {
                map.put("CREATED_TIME", appAccountService.getCreatedTime());
            }

            if (appAccountService.hasModifiedTime())
            {
                map.put("MODIFIED_TIME", appAccountService.getModifiedTime());
            }

            if (appAccountService.hasIsExposed())
            {
                map.put("IS_EXPOSED", appAccountService.getIsExposed());
            }

            if (appAccountService.hasEnvironment())
            {
                map.put("ENVIRONMENT", appAccountService.getEnvironment());
            }
            if(appAccountService.hasAppName())
            {
                map.put("APP_NAME", appAccountService.getAppName());
            }
            else if(appAccount.hasAppName())
            {
                map.put("APP_NAME", appAccount.getAppName());
            }

            if (appAccountService.getAppAccountConfigurationCount() > 0)
            {
                for (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf : appAccountService.getAppAccountConfigurationList())
                {
                    for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values())
                    {
                        if (appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName()))
                        {
                            map.put(appConf.getVOKey(), conf.getConfigValue());
                        }
                    }
                }
            }

            return new AppAccount(map);
        }

        return null;
    }
    /**
     * USER_ROLE holds the first role's zarid, and USER_ROLES holds all zarids joined with commas,
     * so roles r1 and r2 give "r1,r2". Both keys are absent when the member has no roles.
     */
    public static com.adventnet.iam.AccountMember toAccountMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member)
    {
        if (member == null)
        {
            return null;
        }

        Map<String, Object> map = new HashMap<>(5);

        map.put("ZAAID", member.getParent().getZaaid());
        map.put("ZAID", member.getParent().getZaid());
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid())
        {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getAccountMemberRoleCount() > 0) {
            map.put("USER_ROLE", member.getAccountMemberRole(0).getZarid());
            String userRoles = member.getAccountMemberRoleList().stream().map(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole::getZarid).collect(Collectors.joining(","));
            map.put("USER_ROLES", userRoles);
        }
        if (member.hasUserType()) {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime())
        {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime())
        {
            map.put("CREATED_TIME", member.getCreatedTime());
        }

        return new com.adventnet.iam.AccountMember(map);
    }

    /**
     * Service-org version: ZAAID comes from the parent zsoid, no ZAID is set, and only USER_ROLES
     * is filled, without USER_ROLE.
     */
    public static com.adventnet.iam.AccountMember toAccountMember(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member)
    {
        if (member == null)
        {
            return null;
        }

        Map<String, Object> map = new HashMap<>(5);

        map.put("ZAAID", member.getParent().getZsoid());
        map.put("ORG_TYPE", member.getParent().getSubOrgType());
        if (member.hasZuid())
        {
            map.put("ZUID", member.getZuid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getServiceOrgMemberRoleCount() > 0) {
            String userRoles = member.getServiceOrgMemberRoleList().stream().map(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole::getZarid).collect(Collectors.joining(","));
            map.put("USER_ROLES", userRoles);
        }
        if (member.hasUserType()) {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime())
        {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime())
        {
            map.put("CREATED_TIME", member.getCreatedTime());
        }

        return new com.adventnet.iam.AccountMember(map);
    }

    /**
     * Reverse of toAddress for app accounts. Like toServiceOrgAddress it skips null values, and it
     * also carries the location name.
     */
    public static AccountsProto.Account.AppAccount.AppAccountAddress toAppAccountAddress(int addressType, Address address)
    {
        if (address != null) {
            AccountsProto.Account.AppAccount.AppAccountAddress.Builder addrB = AccountsProto.Account.AppAccount.AppAccountAddress.newBuilder().setAddressType(addressType);

            HashMap<String, Object> map = new HashMap<>(20);
            if (address.getStreetAddr() != null)
            {
                addrB.setStreetAddress(address.getStreetAddr());
            }
            if (address.getState() != null)
            {
                addrB.setState(address.getState());
            }
            if (address.getCity() != null)
            {
                addrB.setCity(address.getCity());
            }
            if (address.getCountry() != null)
            {
                addrB.setCountry(address.getCountry());
            }
            if (address.getPostalCode() != null)
            {
                addrB.setPostalCode(address.getPostalCode());
            }
            if (address.getPoBox() != null)
            {
                addrB.setPostBox(address.getPoBox());
            }
            if (address.getCompanyName() != null)
            {
                addrB.setName(address.getCompanyName());
            }
            if (address.getLocationName() != null)
            {
                addrB.setLocationName(address.getLocationName());
            }
            if (address.getPhone() != null)
            {
                addrB.setPhone(address.getPhone());
            }
            if (address.getFax() != null)
            {
                addrB.setFax(address.getFax());
            }
            if (address.getMobile() != null)
            {
                addrB.setMobile(address.getMobile());
            }
            if (address.getTimezone() != null)
            {
                addrB.setTimezone(address.getTimezone());
            }
            if (address.getLanguage() != null)
            {
                addrB.setLanguage(address.getLanguage());
            }
            if (address.getWebsiteUrl() != null)
            {
                addrB.setWebsiteUrl(address.getWebsiteUrl());
            }
            if (address.getBlogUrl() != null)
            {
                addrB.setBlogUrl(address.getBlogUrl());
            }
            if (address.getLinkedinUrl() != null)
            {
                addrB.setLinkedinUrl(address.getLinkedinUrl());
            }
            if (address.getFlickrUrl() != null)
            {
                addrB.setFlickrUrl(address.getFlickrUrl());
            }
            if (address.getDeliciousUrl() != null)
            {
                addrB.setDeliciousUrl(address.getDeliciousUrl());
            }
            if (address.getAmazonUrl() != null)
            {
                addrB.setAmazonUrl(address.getAmazonUrl());
            }
            return addrB.build();
        }

        return null;
    }

    /**
     * App-account version of toAddress. AK is the APPACCOUNT kind, and both LN and AT are set.
     */
    public static com.adventnet.iam.Address toAddress(AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress)
    {
        if (appAccountAddress != null)
        {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", appAccountAddress.getStreetAddress());
            map.put("state", appAccountAddress.getState());
            map.put("postalCode", appAccountAddress.getPostalCode());
            map.put("phone", appAccountAddress.getPhone());
            map.put("fax", appAccountAddress.getFax());
            map.put("mobile", appAccountAddress.getMobile());
            map.put("city", appAccountAddress.getCity());
            map.put("country", appAccountAddress.getCountry());
            map.put("websiteUrl", appAccountAddress.getWebsiteUrl());
            map.put("blogUrl", appAccountAddress.getBlogUrl());
            map.put("poBox", appAccountAddress.getPostBox());
            map.put("linkedinUrl", appAccountAddress.getLinkedinUrl());
            map.put("flickrUrl", appAccountAddress.getFlickrUrl());
            map.put("deliciousUrl", appAccountAddress.getDeliciousUrl());
            map.put("timezone", appAccountAddress.getTimezone());
            map.put("language", appAccountAddress.getLanguage());
            map.put("amazonUrl", appAccountAddress.getAmazonUrl());
            map.put("companyname", appAccountAddress.getName());
            map.put("LN", appAccountAddress.getLocationName());
            map.put("AT", appAccountAddress.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.APPACCOUNT.getIntKind());

            return new com.adventnet.iam.Address(map);
        }

        return null;
    }

    /**
     * ROLE_DESCRIPTION reuses the role name, and IS_DEFAULT comes from the caller's type.
     * ROLE_OPERATIONS joins the operation names with commas and is set only when the role has
     * operations.
     */
    public static com.adventnet.iam.Role toRole(AppResourceProto.App.Role ar, int type)
    {
        if (ar != null)
        {
            Map map = new HashMap(5);
            map.put("ZARID", ar.getZarid());
            map.put("ROLE_NAME", ar.getRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(ar.getParent().getAppName()));
            map.put("ROLE_DESCRIPTION", ar.getRoleName());
            map.put("IS_DEFAULT", type);
            if (ar.getAppRoleOperationsCount() > 0) {
                String roleOperationList = ar.getAppRoleOperationsList().stream().map(AppResourceProto.App.Role.AppRoleOperations::getOperation).collect(Collectors.joining(","));
                map.put("ROLE_OPERATIONS", roleOperationList);
            }
            return new com.adventnet.iam.Role(map);
        }

        return null;
    }

    /**
     * Builds a ServiceOrg from an app account's first service. ZSOID is the zaaid parsed to a
     * long, and ZAID is the parent zaid. Unlike the service-org version, no ACCOUNT_STATUS,
     * CREATOR or configuration keys are set.
     */
    public static ServiceOrg toServiceOrg(AccountsProto.Account.AppAccount appAccount) {
        if (appAccount != null && appAccount.getAppAccountService(0) !=null)
        {
            AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
            Map<String, Object> map = new HashMap<>(6);
            map.put("ORG_TYPE", appAccountService.getSubServiceType());

            if (appAccount.hasZaaid()) {
                map.put("ZSOID", Long.parseLong(appAccount.getZaaid()));
            }
            if (appAccount.getParent().hasZaid()) {
                map.put("ZAID", appAccount.getParent().getZaid());
            }

            if (appAccount.hasDisplayName()) {
                map.put("ORG_NAME", appAccount.getDisplayName());
            }
            if (appAccount.hasScreenName()) {
                map.put("SCREEN_NAME", appAccount.getScreenName());
            }

            if (appAccountService.hasDescription()) {
                map.put("DESCRIPTION", appAccountService.getDescription());
            }

            if (appAccountService.hasAccountStatus()) {
                map.put("IS_ENABLED", appAccountService.getAccountStatus() == 1);
            }

            if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
                map.put("CREATED_BY", appAccountService.getZuid());
            }

            if (appAccountService.hasParentZaaid()) {

                String parentZaaid = appAccountService.getParentZaaid();
                map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : Long.valueOf(-1L));
            }

            if (appAccountService.hasDirectoryZaaid()) {

                String directoryZaaid = appAccountService.getDirectoryZaaid();
                map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : Long.valueOf(-1L));
            }

            if (appAccountService.hasParentOrgType()) {
                map.put("PARENT_ORG_TYPE", appAccountService.getParentOrgType());
            }

            if (appAccountService.hasCreatedTime()) {
                map.put("CREATED_TIME", appAccountService.getCreatedTime());
            }

            if (appAccountService.hasModifiedTime()) {
                map.put("MODIFIED_TIME", appAccountService.getModifiedTime());
            }

            if (appAccountService.hasIsExposed()) {
                map.put("IS_EXPOSED", appAccountService.getIsExposed());
            }

            if (appAccountService.hasEnvironment()) {
                map.put("ENVIRONMENT", appAccountService.getEnvironment());
            }

            return new ServiceOrg(map);
        }

        return null;
    }


    /**
     * Maps an app-account member to a ServiceOrgMember, with ZSOID being the parent zaaid parsed
     * to a long. USER_ROLE comes from the first role's name, looked up for the app matching the
     * sub-service type. "SuperAdmin" maps to ADMIN, "Admin" to MODERATOR, and any other name to 0.
     * USER_ROLE is absent when the member has no roles.
     */
    public static ServiceOrgMember toServiceOrgMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) throws IAMException {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZSOID", Long.parseLong(member.getParent().getZaaid()));
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid()) {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getAccountMemberRoleCount() > 0)
        {
            String zarid = member.getAccountMemberRole(0).getZarid();
            String appName = ServiceOrgUtil.getServiceNameFromOrgType(member.getParent().getSubServiceType(), true, true);
            String roleName = ProtoUtil.getRoleName(appName,zarid);
            int role = 0;
            if("SuperAdmin".equals(roleName))
            {
                role = AppServiceMember.UserRole.ADMIN.getRoleInt();
            }
            else if("Admin".equals(roleName))
            {
                role = AppServiceMember.UserRole.MODERATOR.getRoleInt();
            }
            map.put("USER_ROLE", role);
        }
        if (member.hasUserType()) {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
       return new ServiceOrgMember(map);
    }

    /**
     * Only mappings of type "DOMAIN", compared case-sensitively, become a ServiceOrgDomain; every
     * other mapping, and null, gives null. The mapping key is stored as DOMAIN and the mapping
     * value as IS_PRIMARY.
     */
    public static ServiceOrgDomain toServiceOrgDomain(AccountsProto.Account.ClientPortalOrgType.PortalMapping mapping) {
        if (mapping != null && mapping.getMappingType().equals("DOMAIN")) {
            Map<String,Object> map = new HashMap<>(5);
            map.put("ORG_TYPE", mapping.getParent().getOrgType());
            if(mapping.hasZaaid()){
                map.put("ZSOID", mapping.getZaaid());
            }
            if(mapping.hasMappingKey()){
                map.put("DOMAIN", mapping.getMappingKey());
            }
            if(mapping.hasMappingValue()){
                map.put("IS_PRIMARY", mapping.getMappingValue());
            }
            if(mapping.hasModifiedTime()){
                map.put("MODIFIED_TIME", mapping.getModifiedTime());
            }
            if(mapping.hasCreatedTime()){
                map.put("CREATED_TIME", mapping.getCreatedTime());
            }
            return  new ServiceOrgDomain(map);
        }
        return null;
    }

    /**
     * STATE is stored only when set, so a user info without a state gives an empty map.
     */
    public static UserInfo toUserInfo(AccountsProto.Account.User.UserInfo userInfo){
        if(userInfo == null){
            return null;
        }
        Map<String,Object> map = new HashMap<>(1);
        if(userInfo.hasState()){
            map.put("STATE",userInfo.getState());
        }
        return new UserInfo(map);
    }

    /**
     * INVITE_STATUS and INVITATION_STATUS both take the invitation's status. EXPIRY_DAYS starts at
     * the configured confirmation period and is replaced by an "EXPIRY_DAYS" entry in the args
     * JSON when present, so args of {"EXPIRY_DAYS":3} give 3. Args that are not valid JSON make
     * org.json throw JSONException.
     */
    public static Invitation toInvitation(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv)
    {
        if (inv != null)
        {
            Map map = new HashMap(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getStatus());
            map.put("IDP", inv.getIdp());
            map.put("FIRST_NAME", inv.getFirstName());
            map.put("LAST_NAME", inv.getLastName());
            map.put("ZAAID", inv.getParent().getZsoid());
            map.put("ACCEPT_URL", inv.getAcceptUrl());
            map.put("REJECT_URL", inv.getRejectUrl());
            map.put("INVITED_BY", inv.getInvitedBy());
            map.put("INVITATION_STATUS", inv.getStatus());
            map.put("ARGS_DATA", inv.getArgsData());
            map.put("ORG_ROLE", inv.getUserRole());
            map.put("USER_TYPE", inv.getUserType());

            map.put("EXPIRY_DAYS", AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
            if(IAMUtil.isValid(inv.getArgsData()))
            {
                JSONObject argsDataJSON = new JSONObject(inv.getArgsData());
                if(argsDataJSON.has("EXPIRY_DAYS")) {
                    map.put("EXPIRY_DAYS", argsDataJSON.getInt("EXPIRY_DAYS"));
                }
            }
            return new Invitation(map);
        }

        return null;
    }

    /**
     * ZID takes the invited org's id, and CREATED_TIME takes the invitation time.
     */
    public static InvitationDetails toInvitationDetails(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails invitedOrgDetails)
    {
        if (invitedOrgDetails != null)
        {
            Map map = new HashMap(4);
            map.put("EMAIL_ID", invitedOrgDetails.getEmailId());
            map.put("CREATED_TIME", invitedOrgDetails.getInvitationTime());
            map.put("INVITE_STATUS", invitedOrgDetails.getStatus());
            map.put("ZID", invitedOrgDetails.getOrgId());
            return new InvitationDetails(map);
        }

        return null;
    }

    /**
     * Copies the temporary-access fields, storing the zsoid under ZID.
     */
    public static AppServiceTempAccess toAppSerivceTempAccess(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp)
    {
        if(temp!=null)
        {
            Map<String, Object> map = new HashMap<>(6);
            map.put("ZID", temp.getZsoid());
            map.put("ORG_TYPE", temp.getSubOrgType());
            map.put("ENABLED_BY", temp.getEnabledBy());
            map.put("EXPIRY_TIME", temp.getExpiryTime());
            map.put("CREATED_TIME", temp.getCreatedTime());
            map.put("MODIFIED_TIME", temp.getModifiedTime());
            return new AppServiceTempAccess(map);
        }
        return null;
    }

    /**
     * Adds industry keys to the caller's map. "3-7" gives sector type 3 and sub-sector type 7, and
     * both names come from DPAUtil. A value with any other number of parts uses only its first
     * part as the sector type. When that parses to -1, the whole string is appended to an I18N
     * message key to get the sector name. Invalid input leaves the map unchanged.
     */
    public static void setIndustryData(String industry, Map map) {
        if (IAMUtil.isValid(industry)) {
            String[] industryData = industry.split("-");
            if(industryData.length == 2){
                int industrySectorType = IAMUtil.getInt(industryData[0]);
                int industrySubSectorType = IAMUtil.getInt(industryData[1]);
                map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);
                map.put("INDUSTRY_SUB_SECTOR_TYPE", industrySubSectorType);
                map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
                map.put("INDUSTRY_SUB_SECTOR", DPAUtil.getIndustrySubSectorName(industrySectorType,industrySubSectorType));
            }
            else
            {
                int industrySectorType = IAMUtil.getInt(industryData[0]);
                map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);
                if(industrySectorType == -1 && IAMUtil.isValid(industry)){
                    map.put("INDUSTRY_SECTOR", I18NUtil.getMessage("IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY." + industry));
                }
                else {
                    map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
                }
            }
        }
    }

    /**
     * ZGID and ZOID come from the sync record's parent group.
     */
    public static GroupSyncServices toGroupSyncService(AccountsProto.Account.Group.GroupSyncServices gsync) throws IAMException
    {
        if(gsync!=null){
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("SERVICE_RESOURCE_ID", gsync.getServiceResourceId());
            map.put("SERVICE_RESOURCE_TYPE", gsync.getServiceResourceType());
            map.put("APP_ID",gsync.getAppId());
            map.put("IS_ENABLED", gsync.getIsEnabled());
            map.put("CREATED_TIME", gsync.getCreatedTime());
            map.put("ZGID", gsync.getParent().getZgid());
            map.put("ZOID", gsync.getParent().getZaid());
            return new GroupSyncServices(map);
        }
        return null;
    }
    /**
     * A null array gives null, and an empty array gives an empty list.
     */
    public static List<GroupSyncServices> toGroupSyncServices(AccountsProto.Account.Group.GroupSyncServices[] gsync) throws IAMException
    {
        List<GroupSyncServices> groupSyncList=new ArrayList<>();
        if(gsync!=null)
        {
            for(AccountsProto.Account.Group.GroupSyncServices grpSync : gsync)
            {
                groupSyncList.add(ProtoToZliteUtil.toGroupSyncService(grpSync));
            }
            return groupSyncList;
        }
        return null;
    }

    /**
     * ENABLED is stored as 1 or 0. MODIFIED_TIME is the latest of the policy's time and every
     * mode's time, each falling back to its created time when no modified time is set. SAML and
     * JWT modes fill SAML_IDS and JWT_IDS from their auth mode; if two modes share a type, the
     * later one wins.
     */
    public static RoutingPolicy toRoutingPolicy(String zaid, AccountsProto.Account.RoutingPolicy routingPolicy)
    {
        if(routingPolicy == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("POLICY_ID",routingPolicy.getPolicyId());
        map.put("DISPLAY_NAME",routingPolicy.getDisplayName());
        map.put("ENABLED",routingPolicy.getIsEnabled()?1:0);
        map.put("APPLIES_TO",routingPolicy.getAppliesTo());
        map.put("IDLE_TIMEOUT",routingPolicy.getIdleTimeout());
        map.put("SESSION_TIMEOUT",routingPolicy.getSessionTimeout());
        map.put("ALLOWED_MODES",routingPolicy.getAllowedModes());
        Long modifiedTime = routingPolicy.hasModifiedTime() ? routingPolicy.getModifiedTime() : routingPolicy.getCreatedTime();

        if(routingPolicy.getRoutingPolicyModeCount() > 0){
            for(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode : routingPolicy.getRoutingPolicyModeList()){
                modifiedTime = getLastModifiedTime(modifiedTime,
                        mode.hasModifiedTime() ? mode.getModifiedTime() : mode.getCreatedTime());
                if(mode.getAuthType() == AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())
                {
                    map.put("SAML_IDS",mode.getAuthMode());
                }
                else if(mode.getAuthType() == AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())
                {
                    map.put("JWT_IDS",mode.getAuthMode());
                }
            }
        }
        map.put("MODIFIED_TIME", modifiedTime);
        map.put("ZAID", zaid);
        return new RoutingPolicy(map);
    }

    /**
     * Reverse conversion where -1 means not set. Each setter runs only for values other than -1,
     * and the display name only when valid, so unset fields stay absent from the message.
     */
    public static AccountsProto.Account.RoutingPolicy toRoutingPolicy(RoutingPolicy routingPolicy)
    {
        AccountsProto.Account.RoutingPolicy.Builder routingPolicyBuilder = AccountsProto.Account.RoutingPolicy.newBuilder();
        if(Util.isValid(routingPolicy.getDisplayName()))
        {
            routingPolicyBuilder.setDisplayName(routingPolicy.getDisplayName());
        }
        if(routingPolicy.getEnabled() != -1)
        {
            routingPolicyBuilder.setIsEnabled(routingPolicy.isEnabled());
        }
        if(routingPolicy.getAppliesTo()!=-1)
        {
            routingPolicyBuilder.setAppliesTo(routingPolicy.getAppliesTo());
        }
        if(routingPolicy.getIdleTimeOut()!=-1)
        {
            routingPolicyBuilder.setIdleTimeout(routingPolicy.getIdleTimeOut());
        }
        if(routingPolicy.getSessionTimeOut()!=-1)
        {
            routingPolicyBuilder.setSessionTimeout(routingPolicy.getSessionTimeOut());
        }
        if(routingPolicy.getAllowedModes()!=-1)
        {
            routingPolicyBuilder.setAllowedModes(routingPolicy.getAllowedModes());
        }
        return routingPolicyBuilder.build();
    }

    /**
     * Copies the user or group id, its type and the exclusion flag.
     */
    public static PolicyUser toRoutingPolicyUser(AccountsProto.Account.RoutingPolicy.RoutingPolicyUser routingPolicyUser)
    {
        if(routingPolicyUser == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("ZID",routingPolicyUser.getZid());
        map.put("ZID_TYPE",routingPolicyUser.getZidType());
        map.put("IS_EXCLUDED",routingPolicyUser.getIsExcluded());
        return new PolicyUser(map);
    }

    /**
     * Reverse of toRoutingPolicyUser. There is no null check.
     */
    public static AccountsProto.Account.RoutingPolicy.RoutingPolicyUser toRoutingPolicyUser(PolicyUser policyUser)
    {
        AccountsProto.Account.RoutingPolicy.RoutingPolicyUser.Builder policyUserBuilder = AccountsProto.Account.RoutingPolicy.RoutingPolicyUser.newBuilder();
        policyUserBuilder.setZid(policyUser.getZid());
        policyUserBuilder.setZidType(policyUser.getZidType());
        policyUserBuilder.setIsExcluded(policyUser.isExcluded());

        return policyUserBuilder.build();
    }

    /**
     * ENABLED and SIGN_ENABLED are stored as 1 or 0. The name-id format goes under NAME_ID.
     */
    public static SAMLAuthentication toSAMLAuthentication(String zaid, AccountsProto.Account.SAMLAuthentication samlAuth)
    {
        if(samlAuth == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("ZAID",zaid);
        map.put("SAML_ID",samlAuth.getSamlId());
        map.put("DISPLAY_NAME",samlAuth.getDisplayName());
        map.put("LOGIN_URL",samlAuth.getLoginUrl());
        map.put("LOGOUT_URL",samlAuth.getLogoutUrl());
        map.put("ARTIFACT_URL",samlAuth.getArtifactUrl());
        map.put("ISSUER",samlAuth.getIssuer());
        map.put("ENABLED",samlAuth.getIsEnabled()?1:0);
        map.put("SIGN_ENABLED",samlAuth.getIsSignEnabled()?1:0);
        map.put("LOGIN_BINDING",samlAuth.getLoginBinding());
        map.put("LOGOUT_BINDING",samlAuth.getLogoutBinding());
        map.put("NAME_ID",samlAuth.getNameIdentifier());
        return new SAMLAuthentication(map);
    }

    /**
     * Builds the SAML message from the object. The enabled flags are set only when they are not
     * -1, and the binding and name-id enums are set through getValue only when non-null.
     */
    public static AccountsProto.Account.SAMLAuthentication toSAMLAuthentication(SAMLAuthentication samlAuth)
    {
        AccountsProto.Account.SAMLAuthentication.Builder samlAuthBuilder = AccountsProto.Account.SAMLAuthentication.newBuilder();
        samlAuthBuilder.setDisplayName(samlAuth.getDisplayName());
        samlAuthBuilder.setLoginUrl(samlAuth.getLoginURL());
        samlAuthBuilder.setLogoutUrl(samlAuth.getLogoutURL());
        samlAuthBuilder.setArtifactUrl(samlAuth.getArtifactURL());
        samlAuthBuilder.setPublicKey(samlAuth.getPublicKey());
        samlAuthBuilder.setIssuer(samlAuth.getIssuer());
        if(samlAuth.getEnabled() != -1)
        {
            samlAuthBuilder.setIsEnabled(samlAuth.isEnabled());
        }
        if(samlAuth.getSignEnabled() != -1)
        {
            samlAuthBuilder.setIsSignEnabled(samlAuth.isSignEnabled());
        }
        if(samlAuth.getLoginBinding()!=null)
        {
            samlAuthBuilder.setLoginBinding(samlAuth.getLoginBinding().getValue());
        }
        if(samlAuth.getLogoutBinding() != null)
        {
            samlAuthBuilder.setLogoutBinding(samlAuth.getLogoutBinding().getValue());
        }
        if(samlAuth.getNameIdFormat() != null)
        {
            samlAuthBuilder.setNameIdentifier(samlAuth.getNameIdFormat().getValue());
        }

        return samlAuthBuilder.build();
    }

    /**
     * Copies the request type, parameter name and value of a SAML request parameter.
     */
    public static RequestParameter toRequestParameter(AccountsProto.Account.SAMLAuthentication.SAMLReqParam param)
    {
        if(param == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("REQUEST_TYPE",param.getRequestType());
        map.put("PARAM_NAME",param.getParamName());
        map.put("PARAM_VALUE",param.getParamValue());
        return new RequestParameter(map);
    }

    /**
     * The request type enum is written through getValue.
     */
    public static AccountsProto.Account.SAMLAuthentication.SAMLReqParam toSAMLReqParam(RequestParameter param)
    {
        AccountsProto.Account.SAMLAuthentication.SAMLReqParam.Builder samlReqParamBuilder = AccountsProto.Account.SAMLAuthentication.SAMLReqParam.newBuilder();
        samlReqParamBuilder.setParamName(param.getParamName());
        samlReqParamBuilder.setParamValue(param.getParamValue());
        samlReqParamBuilder.setRequestType(param.getRequestType().getValue());
        return samlReqParamBuilder.build();
    }
    /**
     * JWT version of toRequestParameter, with the same three keys.
     */
    public static RequestParameter toRequestParameter(AccountsProto.Account.JWTAuthentication.JWTReqParam param)
    {
        if(param == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("REQUEST_TYPE",param.getRequestType());
        map.put("PARAM_NAME",param.getParamName());
        map.put("PARAM_VALUE",param.getParamValue());
        return new RequestParameter(map);
    }

    /**
     * JWT version of toSAMLReqParam.
     */
    public static AccountsProto.Account.JWTAuthentication.JWTReqParam toJWTReqParam(RequestParameter param)
    {
        AccountsProto.Account.JWTAuthentication.JWTReqParam.Builder jwtReqParamBuilder = AccountsProto.Account.JWTAuthentication.JWTReqParam.newBuilder();
        jwtReqParamBuilder.setParamName(param.getParamName());
        jwtReqParamBuilder.setParamValue(param.getParamValue());
        jwtReqParamBuilder.setRequestType(param.getRequestType().getValue());
        return jwtReqParamBuilder.build();
    }

    /**
     * ENABLED is stored as 1 or 0, and the proto's key goes under SECRET_KEY.
     */
    public static JWTAuthentication toJWTAuthentication(String zaid, AccountsProto.Account.JWTAuthentication jwtAuth)
    {
        if(jwtAuth == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("ZAID",zaid);
        map.put("JWT_ID",jwtAuth.getJwtId());
        map.put("DISPLAY_NAME",jwtAuth.getDisplayName());
        map.put("LOGIN_URL",jwtAuth.getLoginUrl());
        map.put("LOGOUT_URL",jwtAuth.getLogoutUrl());
        map.put("ENABLED",jwtAuth.getIsEnabled()?1:0);
        map.put("ALGORITHM",jwtAuth.getAlgorithm());
        map.put("SECRET_KEY",jwtAuth.getKey());
        return new JWTAuthentication(map);
    }

    /**
     * The enabled flag is set only when it is not -1, and the algorithm through getValue only when
     * non-null.
     */
    public static AccountsProto.Account.JWTAuthentication toJWTAuthentication(JWTAuthentication jwtAuth)
    {
        AccountsProto.Account.JWTAuthentication.Builder jwtAuthBuilder = AccountsProto.Account.JWTAuthentication.newBuilder();
        jwtAuthBuilder.setDisplayName(jwtAuth.getDisplayName());
        jwtAuthBuilder.setLoginUrl(jwtAuth.getLoginURL());
        jwtAuthBuilder.setLogoutUrl(jwtAuth.getLogoutURL());
        jwtAuthBuilder.setKey(jwtAuth.getSecretKey());
        if(jwtAuth.getEnabled() != -1)
        {
            jwtAuthBuilder.setIsEnabled(jwtAuth.isEnable());
        }
        if(jwtAuth.getAlgorithm() != null)
        {
            jwtAuthBuilder.setAlgorithm(jwtAuth.getAlgorithm().getValue());
        }

        return jwtAuthBuilder.build();
    }

    /**
     * Converts each condition with toConditionalAccess and stores the list only when there is at
     * least one. MODIFIED_TIME uses the policy's modified time, or its created time when unset.
     * Unlike toRoutingPolicy, the children's times are not folded in.
     */
    public static ConditionalPolicy toConditionalPolicy(String zaid, AccountsProto.Account.ConditionalPolicy conditionalPolicy)
    {
        if(conditionalPolicy == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("CONDITION_ID",conditionalPolicy.getConditionId());
        map.put("DISPLAY_NAME",conditionalPolicy.getDisplayName());
        map.put("ENABLED",conditionalPolicy.getIsEnabled()?1:0);
        map.put("APPLIES_TO",conditionalPolicy.getAppliesTo());
        map.put("MFA_LIFETIME", conditionalPolicy.getMfaLifetime());
        map.put("CONDITION_MATCH",conditionalPolicy.getConditionMatch());
        map.put("ALLOWED_MODES",conditionalPolicy.getAllowedMfaModes());
        map.put("ALLOWED_CLIENTS",conditionalPolicy.getAllowedClients());
        map.put("ACCESS_CONTROL",conditionalPolicy.getAccessControl());

        if(conditionalPolicy.getConditionalAccessCount() > 0){
        	List<ConditionalAccess> conditionList = new ArrayList<ConditionalAccess>();
            for(AccountsProto.Account.ConditionalPolicy.ConditionalAccess access : conditionalPolicy.getConditionalAccessList()){
                conditionList.add(toConditionalAccess(zaid, access));
            }
            map.put("CONDITION_LIST",conditionList);
        }
        map.put("ZAID", zaid);
        map.put("MODIFIED_TIME",conditionalPolicy.hasModifiedTime() ?
                conditionalPolicy.getModifiedTime() : conditionalPolicy.getCreatedTime());

        return new ConditionalPolicy(map);
    }

    /**
     * Reverse conversion: -1 for numbers and null for enums mean not set, so those fields are left
     * out. The display name is always set.
     */
    public static AccountsProto.Account.ConditionalPolicy toConditionalPolicy(ConditionalPolicy conditionalPolicy)
    {
        AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder();
        policyBuilder.setDisplayName(conditionalPolicy.getDisplayName());
        if(conditionalPolicy.getEnabled() != -1)
        {
            policyBuilder.setIsEnabled(conditionalPolicy.isEnabled());
        }
        if(conditionalPolicy.getAppliesTo() != -1)
        {
            policyBuilder.setAppliesTo(conditionalPolicy.getAppliesTo());
        }
        if(conditionalPolicy.getAccessControl() != null)
        {
            policyBuilder.setAccessControl(conditionalPolicy.getAccessControl().getValue());
        }
        if(conditionalPolicy.getConditionMatch() != null)
        {
            policyBuilder.setConditionMatch(conditionalPolicy.getConditionMatch().getValue());
        }
        if(conditionalPolicy.getMfaLifeTime() != -1)
        {
            policyBuilder.setMfaLifetime(conditionalPolicy.getMfaLifeTime());
        }
        if(conditionalPolicy.getAllowedModes() != -1)
        {
            policyBuilder.setAllowedMfaModes(conditionalPolicy.getAllowedModes());
        }
        if(conditionalPolicy.getAllowedClients() != -1)
        {
            policyBuilder.setAllowedClients(conditionalPolicy.getAllowedClients());
        }

        return policyBuilder.build();
    }

    /**
     * MODIFIED_TIME falls back to the created time when the condition has no modified time.
     */
    public static ConditionalAccess toConditionalAccess(String zaid, AccountsProto.Account.ConditionalPolicy.ConditionalAccess condition)
    {
        if(condition == null)
        {
            return null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("CONDITION_TYPE",condition.getConditionType());
        map.put("CONDITION_CRITERIA",condition.getConditionCriteria());
        map.put("CONDITION_VALUE",condition.getConditionValue());
        map.put("MODIFIED_TIME",condition.hasModifiedTime() ?
                condition.getModifiedTime() : condition.getCreatedTime());

        return new ConditionalAccess(map);
    }

    /**
     * The condition's values are joined with commas, so the values a and b give "a,b".
     */
    public static AccountsProto.Account.ConditionalPolicy.ConditionalAccess toConditionalAccess(ConditionalAccess condition)
    {
        AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder();
        accessBuilder.setConditionType(condition.getConditionType().getValue());
        accessBuilder.setConditionCriteria(condition.getConditionCriteria().getValue());
        accessBuilder.setConditionValue(String.join(",",condition.getConditionValues()));

        return accessBuilder.build();
    }

    /**
     * Copies the id, its type and the exclusion flag into a ConditionalUser.
     */
    public static AccountsProto.Account.ConditionalPolicy.ConditionalUser toConditionalUser(PolicyUser policyUser)
    {
        AccountsProto.Account.ConditionalPolicy.ConditionalUser.Builder policyUserBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalUser.newBuilder();
        policyUserBuilder.setZid(policyUser.getZid());
        policyUserBuilder.setZidType(policyUser.getZidType());
        policyUserBuilder.setIsExcluded(policyUser.isExcluded());

        return policyUserBuilder.build();
    }
    /**
     * The string IP id is converted with IAMUtil.getLong, and no user agent is set.
     */
    public static IPRange toIPRange(AccountsProto.Account.IpAddress ipAddress)
    {
    	if(ipAddress != null) {
            return toIPRange(IAMUtil.getLong(ipAddress.getIpId()), ipAddress.getFromIp(), ipAddress.getToIp(),
            		ipAddress.getCreatedTime(), ipAddress.getIpName(), null);
    	}
    	return null;
    }

    /**
     * Uses the IPRange's string forms of both addresses, and takes the id from the caller.
     */
    public static AccountsProto.Account.IpAddress toIpAddress(String ipId , IPRange ipRange)
    {
        AccountsProto.Account.IpAddress.Builder ipBuilder = AccountsProto.Account.IpAddress.newBuilder();
        ipBuilder.setFromIp(ipRange.getFromIPAsString());
        ipBuilder.setToIp(ipRange.getToIPAsString());
        ipBuilder.setIpName(ipRange.getName());
        ipBuilder.setIpId(ipId);

        return ipBuilder.build();
    }

}
