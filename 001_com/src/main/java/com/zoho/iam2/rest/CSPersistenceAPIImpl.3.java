package com.zoho.iam2.rest;
import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.EnterpriseUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.photo.servlet.DownloadPhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class CSPersistenceAPIImpl {

    private final static Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());
    private static Map<String, Pattern> wmsTrustedDomainCache = null;
    public static Map<Integer, ISCScope> iscScopeIDToScopeCache = null;
    public static Map<String, Map<String, ISCScope>> iscServiceScopeToScopeCache = null;

    private static Map<String, String> serviceNameVsAliasNameCache = null;


    // ################################################################################
    // ############################### USER PHOTO - START ############################
    // ################################################################################
    public static byte[] getTempPhoto(PhotoUtil.PhotoRequestInfo info, PhotoUtil.Size size) throws IAMException {
        // With the cache enabled the photo is read only from memcache, with no fallback to
        // getPhoto on a miss.
        if (BeanProxy.isCacheEnabled()) {
            return MemCacheUtil.getBytes(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKey(info.getZid(), size.fileSizeType));
        }

        return getPhoto(info, size);
    }

    /**
     * Drops both temporary photo sizes and the last-modified marker together, so no stale
     * timestamp outlives the temp bytes it describes.
     */
    private static void deletedTempPhotosFromCache(String zuid) {
        List<MemCacheKey> keys = new ArrayList<>(3);
        keys.add(MemCacheConstants.getPhotoKey(zuid, PhotoUtil.Size.TEMP.fileSizeType));
        keys.add(MemCacheConstants.getPhotoKey(zuid, PhotoUtil.Size.TEMPNORMAL.fileSizeType));
        keys.add(MemCacheConstants.getPhotoKeyForLastModifiedTime(zuid));

        MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, keys);
    }

    public static byte[] getPhoto(PhotoUtil.PhotoRequestInfo info, PhotoUtil.Size size) throws IAMException {
        try {
            // A null size means "use the size carried in the request"; a new request object is
            // built so the caller's info is not changed.
            if (size == null) {
                size = info.getSize();
            }

            return DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(info.getOrgType(), info.getZid(), info.getType(), size));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            // Any download failure is logged and rethrown as Z101, whatever its cause.
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public static Long getPhotoTimestamp(PhotoUtil.PhotoRequestInfo photo) throws IAMException {
        try {
            PhotoUtil.PhotoInfo photoInfo = PhotoUtil.getPhotoInfo(photo);
            // -1 means no photo info. A modifiedTime of 0 means never modified, so the created
            // time is used instead.
            return photoInfo == null ? -1L : (photoInfo.modifiedTime == 0 ? photoInfo.createdTime : photoInfo.modifiedTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            // Lookup failures also yield -1 rather than an exception.
            return -1L;
        }
    }

    /**
     * Builds the maps only while both are null, so concurrent callers build once. If no apps come
     * back, both stay null and the next call queries again.
     */
    public synchronized static void initISCScopeCache() throws IAMException {
        if (iscScopeIDToScopeCache == null && iscServiceScopeToScopeCache == null) {

            // Fetches scopes with INTERNAL 0 or 1, so both auth and ISC scopes land in the same
            // maps.
            Criteria authCriteria = new Criteria(AppResource.RESOURCE.SCOPE.INTERNAL, 0);
            Criteria iscCriteira = new Criteria(AppResource.RESOURCE.SCOPE.INTERNAL, 1);

            AppResourceProto.App apps[] = RestProtoUtil.getAllMessages(AppResource.getAppURI().addSubResource(AppResource.RESOURCE.SCOPE.table(), (authCriteria.or(iscCriteira))));

            if (apps != null && apps.length > 0) {
                iscScopeIDToScopeCache = new HashMap<>();
                iscServiceScopeToScopeCache = new HashMap<>();

                for (AppResourceProto.App app : apps) {
                    if (app.getScopeCount() > 0) {
                        List<AppResourceProto.App.Scope> scopeList = app.getScopeList();
                        for (AppResourceProto.App.Scope scope : scopeList) {
                            ISCScope iscScope = ProtoToZliteUtil.toISCScope(app.getAppId(), scope);
                            // Scope ids arrive as strings and are keyed as ints; a non-numeric id
                            // throws NumberFormatException out of the build.
                            iscScopeIDToScopeCache.put(Integer.parseInt(scope.getScopeId()), iscScope);

                            // the common service's scopes are keyed under service id -1
                            String key = (app.getAppName().equalsIgnoreCase("ZohoCommonService") ? Integer.valueOf(-1) : app.getAppId()) + "_" + scope.getInternal();
                            // Keys look like "<appId>_<internal>", e.g. "-1_1" for an internal
                            // scope of the common service. Within one key a repeated scope name
                            // keeps the last one seen.
                            Map<String, ISCScope> serviceScopeCache = iscServiceScopeToScopeCache.get(key);
                            if (serviceScopeCache == null) {
                                serviceScopeCache = new HashMap<>();
                                iscServiceScopeToScopeCache.put(key, serviceScopeCache);
                            }

                            serviceScopeCache.put(scope.getScope(), iscScope);
                        }
                    }
                }
            }
        }
    }

    public static List<ISCScope> getISCTicketScopes(String ticket) throws IAMException {
        // Only 32-character tickets are looked up; anything else returns null without a remote
        // call.
        if (Util.isValid(ticket) && ticket.length() == 32) {
            AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope its[] = RestProtoUtil.GETS(AgentResource.getISCTicketScopeURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", ticket)); // "_@DOUBLE_SLASH@" escape "//"
            if (its != null && its.length > 0) {
                List<ISCScope> iscScopes = new ArrayList<>(its.length);
                for (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope it : its) {
                    // Scope ids not known to the cache are silently dropped, so the result can be
                    // an empty list, unlike the null returned when the ticket has no scopes.
                    ISCScope iscScope = getIDToISCScopeCache().get(it.getScopeId());
                    if (iscScope != null) {
                        iscScopes.add(iscScope);
                    }
                }
                return iscScopes;
            }
        }

        return null;
    }

    public static List<EnterpriseDomain> getEnterpriseDomains() throws IAMException {
        AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvass[] = RestProtoUtil.GETS(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@")); // "_@DOUBLE_SLASH@" escape "//"
        // Returns null, not an empty list, when no domain has a secret.
        if (dvass != null && dvass.length > 0) {
            List<EnterpriseDomain> enterpriseDomains = new ArrayList<>(dvass.length);
            for (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas : dvass) {
                enterpriseDomains.add(ProtoToZliteUtil.toEnterpriseDomain(dvas.getZaid(), dvas.getAccountName(), dvas.getAuthSecret()));
            }
            return enterpriseDomains;
        }
        return null;
    }

    public static EnterpriseDomain getEnterpriseDomain(String apiKeyOrDomainName, boolean isAPISecretKey) throws IAMException {
        AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas = null;
        // The three-argument URI looks up by auth secret; the two-argument one looks up by account
        // name.
        if (isAPISecretKey) {
            dvas = RestProtoUtil.GET(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", apiKeyOrDomainName));
        } else {
            dvas = RestProtoUtil.GET(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", apiKeyOrDomainName));
        }

        if (dvas == null) {
            return null;
        }

        return ProtoToZliteUtil.toEnterpriseDomain(dvas.getZaid(), dvas.getAccountName(), dvas.getAuthSecret());
    }

    public static boolean addEnterpriseDomain(String domainName, long zuid, int serviceType, String serviceName, String[] startRangeIP, String[] endRangeIP) throws IAMException {

        User user = Util.USERAPI.getUser(zuid);
        EnterpriseDomain d = EnterpriseUtil.getEnterpriseDomain(domainName);

        // Returns false without writing anything if the domain already exists or the user is
        // unknown.
        if (d == null && user != null) {
            AccountsProto.Account.AuthDomain.Builder atB = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(domainName).setAllowedAuthTypes(128);

            // endRangeIP is indexed alongside startRangeIP and must be at least as long. Rows
            // whose start is not an IP, or whose non-blank end is not an IP, are skipped.
            for (int i = 0; i < startRangeIP.length; i++) {
                String startIP = startRangeIP[i];
                String endIP = endRangeIP[i];

                if (IAMUtil.isIP(startIP)) {
                    if (!Util.isValid(endIP)) {
                        endIP = startIP;
                    } else if (!IAMUtil.isIP(endIP)) {
                        continue;
                    }

                    long startIPLong = IPUtil.IP_LONG(startIP);
                    long endIPLong = Util.isValid(endIP) ? IPUtil.IP_LONG(endIP) : -1;

                    if (endIPLong != -1 && startIPLong > endIPLong) {
                        // Thrown before any write, so a bad range leaves nothing created.
                        throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
                    }

                    atB.addAuthorizedIp(AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(startIP).setToIp(endIP).build());
                }
            }

            AccountsProto.Account.AuthDomain.AuthSecret at = AccountsProto.Account.AuthDomain.AuthSecret.newBuilder().setAuthSecret("").setIsInternal(serviceType).setServiceName(serviceName).build();
            AccountsProto.Account.Domain domain = AccountsProto.Account.Domain.newBuilder().setDomain(domainName).setIsVerified(true).setIsPrimary(1).build();
            AccountsProto.Account account = AccountsProto.Account.newBuilder().addDomain(domain).setAccountName(domainName).setAccountType("ED").setParentZaid(RestProtoUtil.getZAID(user)).setCreatedBy(zuid + "").setIsEnabled(true).build();

            // The account must exist first: its zaid is taken from the returned URI and is needed
            // for the auth-domain POST.
            URI uri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), account);

            String zaid = uri.getResourceInstance();

            RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), atB.addAuthSecret(at).build());

            // Cleared after both writes so later lookups see the new domain.
            EnterpriseUtil.clearEnterpriseCache();

            return true;
        }

        return false;
    }

    public static boolean updateEnterpriseDomain(String apiKey, String cDomainName, long zuid, int serviceType, int state, String sIP[], String eIP[]) throws IAMException {
        try {
            EnterpriseDomain etrDomain = EnterpriseUtil.getEnterpriseDomainByApikey(apiKey);
            // Returns false for an unknown API key or an invalid zuid, before anything is written.
            if (etrDomain == null || !Util.USERAPI.isValidZUID(zuid)) {
                return false;
            }

            String crDomainName = etrDomain.getDomainName();

            AgentResourceProto.ZAID.AccountName an = RestProtoUtil.GET(AgentResource.getAccountNameURI("_@DOUBLE_SLASH@", crDomainName).addSubResource(AgentResource.RESOURCE.DOMAINVSAUTHSECRET.table(), new Criteria(AgentResource.RESOURCE.DOMAINVSAUTHSECRET.AUTH_SECRET, apiKey))); // "_@DOUBLE_SLASH@" escape "//"

            // Also returns false when the key has no secret entry under the current domain name.
            if (an == null || an.getDomainVsAuthSecretCount() <= 0) {
                return false;
            }

            String zaid = an.getZaid();

            AccountsProto.Account account = AccountsProto.Account.newBuilder().setCreatedBy(zuid + "").setIsEnabled(ProtoConverterUtil.toBoolean(state)).build();

            RestProtoUtil.PUT(Accounts.getAccountURI(zaid), account);

            // A rename moves the domain, recreates the account-name entry with the old secret
            // entry copied under the new name, then renames the auth domain. The steps after this
            // block address everything by cDomainName, so they rely on the rename having run
            // first.
            if (!crDomainName.equals(cDomainName)) {
                AccountsProto.Account.Domain dm = AccountsProto.Account.Domain.newBuilder().setDomain(cDomainName).build();
                RestProtoUtil.PUT(Accounts.getDomainURI(zaid, crDomainName), dm);

                RestProtoUtil.DELETE(AgentResource.getAccountNameURI(zaid, crDomainName));

                AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas = AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret.newBuilder().mergeFrom(an.getDomainVsAuthSecret(0)).setZaid(zaid).setAccountName(cDomainName).build();
                AgentResourceProto.ZAID.AccountName newAccountName = AgentResourceProto.ZAID.AccountName.newBuilder().setAccountName(cDomainName).setZaid(zaid).addDomainVsAuthSecret(dvas).build();
                RestProtoUtil.POST(AgentResource.getAccountNameURI(zaid), newAccountName);

                // authdomain
                AccountsProto.Account.AuthDomain at = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(cDomainName).build();
                RestProtoUtil.PUT(Accounts.getAuthDomainURI(zaid, crDomainName), at);
            }

            AccountsProto.Account.AuthDomain.AuthSecret at = AccountsProto.Account.AuthDomain.AuthSecret.newBuilder().setIsInternal(serviceType).build();

            RestProtoUtil.PUT(Accounts.getAuthSecretURI(zaid, cDomainName, apiKey), at);

            // Authorized IPs are replaced wholesale: all existing ones are deleted before the new
            // list is posted.
            RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(zaid, cDomainName));

            AccountsProto.Account.AuthDomain.AuthorizedIp[] aips = new AccountsProto.Account.AuthDomain.AuthorizedIp[sIP.length];

            for (int i = 0; i < sIP.length; i++) {
                String startIP = sIP[i];
                String endIP = eIP[i];

                if (IAMUtil.isIP(startIP)) {
                    if (!Util.isValid(endIP)) {
                        endIP = startIP;
                    } else if (!IAMUtil.isIP(endIP)) {
                        continue;
                    }

                    long startIPLong = IPUtil.IP_LONG(startIP);
                    long endIPLong = Util.isValid(eIP) ? IPUtil.IP_LONG(endIP) : -1;

                    if (endIPLong != -1 && startIPLong > endIPLong) {
                        // This IP102 is caught below and rethrown as Z101. By then the account,
                        // the secret and the IP deletion are already applied.
                        throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
                    }

                    aips[i] = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(startIP).setToIp(endIP).build();
                }
            }

            RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, cDomainName), aips);

            EnterpriseUtil.clearEnterpriseCache();

            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public static boolean deleteEnterpriseDomain(String domainName) throws IAMException {
        EnterpriseDomain etrDomain = EnterpriseUtil.getEnterpriseDomain(domainName);
        boolean deleted = false;

        if (etrDomain != null) {
            try {
                String zaid = RestProtoUtil.getZAIDFromAccountName(domainName);
                if (zaid != null) {
                    // The account is disabled before its domain is deleted, so a failed delete
                    // still leaves it disabled.
                    AccountsProto.Account account = AccountsProto.Account.newBuilder().setIsEnabled(false).build();
                    RestProtoUtil.PUT(Accounts.getAccountURI(zaid), account);

                    deleted = RestProtoUtil.DELETE(Accounts.getDomainURI(zaid, domainName));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }

            // Caches are cleared only when the delete reported success; the memcache entries are
            // keyed by both domain name and API key.
            if (deleted) {
                if (BeanProxy.isCacheEnabled()) {
                    List<MemCacheKey> keys = new ArrayList<>(2);

                    keys.add(MemCacheConstants.getEnterpriseDomainKey(domainName));
                    keys.add(MemCacheConstants.getEnterpriseApiKey(etrDomain.getApiKey()));
                    MemCacheInternalUtil.clear(MemCacheConstants.ENTERPRISE, keys);
                }
                EnterpriseUtil.clearEnterpriseCache();
            }
        }
        return deleted;
    }

    public static void migrateUser(long ZUID) throws IAMException {
        String zuid = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        if (Util.isValid(zaid)) {
            // The user is read with all sub-resources before the delete, because that copy is the
            // only source for recreating it.
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));

            if (usr == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "User is not in iamdb space");
            }

            boolean deletedAccount = RestProtoUtil.DELETE(Accounts.getUserURI(zaid, zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));

            // If the delete reports false, nothing further happens and no error is raised.
            if (deletedAccount) {
                // The new personal account is named after the user's first name.
                AccountsProto.Account.Builder aB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), aB.build());

                try {
                    AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                    RedisMessageInterface.notifyUserTicketClear(zuid);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, null, ex);
                }
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "zuid is not in system space");
        }
    }

    public static void clearCache() {
        // Resetting these to null makes each lazy cache rebuild on next use.
        wmsTrustedDomainCache = null;
        ProtoUtil.clearCache();
        com.zoho.accounts.internal.util.Util.clearConfigurations();
        serviceNameVsAliasNameCache = null;
        MailUtil.clearTemplateCache();
        clearISCCache();
        ProtoUtil.clearRolesCache();
    }

    public static void clearISCCache() {
        // Both maps must be null for initISCScopeCache to rebuild them.
        iscScopeIDToScopeCache = null;
        iscServiceScopeToScopeCache = null;
    }


    public static String generateISCTicket(long zuid, String scope, boolean internal, String ipAddress) throws IAMException {
        return ProtoUtil.generateISCTicket(null, zuid, scope, internal, ipAddress);
    }

    public static String generateISCTicket(long zuid, String[] iscScopes, String description, boolean internal, String ipAddress, String useragent, String referer) throws IAMException {
        return ProtoUtil.generateISCTicket(null, zuid, iscScopes, description, internal, ipAddress, useragent, referer);
    }

    public static void createISCScope(int serviceID, String scopeName, String description, int parentScopeID, int internal) throws IAMException {
        // A blank scope name is a silent no-op.
        if (Util.isValid(scopeName)) {
            ISCScope isc = getISCScope(serviceID, scopeName, internal);

            // Duplicates are checked per service and internal flag; the same name may exist under
            // the other flag.
            if (isc != null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE EXISTS:" + scopeName);
            }

            String serviceName = ProtoUtil.getServiceName(serviceID);
            RestProtoUtil.POST(AppResource.getScopeURI(serviceName), AppResourceProto.App.Scope.newBuilder().setScope(scopeName).setDescription(description).setParentScopeId(parentScopeID + "").setInternal(internal).build());


        }
    }

    public static void updateISCScope(int serviceID, String currentScope, String newScope, String description, int parentScopeID, int internal) throws IAMException {
        // Does nothing unless both the current and new names are non-blank.
        if (Util.isValid(currentScope) && Util.isValid(newScope)) {
            ISCScope isc = getISCScope(serviceID, currentScope, internal);

            if (isc == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE DOES NOT EXIST:" + currentScope);
            }

            String serviceName = ProtoUtil.getServiceName(serviceID);
            AppResourceProto.App.Scope scope = AppResourceProto.App.Scope.newBuilder().setDescription(description).setScope(newScope).setParentScopeId(parentScopeID + "").setInternal(internal).build();

            // Addressed by the existing scope id, so the name itself can change.
            RestProtoUtil.PUT(AppResource.getScopeURI(serviceName, isc.scopeID), scope);

        }
    }


}
