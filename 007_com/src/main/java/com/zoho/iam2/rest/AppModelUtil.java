/*
 * Static helpers behind the REST layer for app services, which exist either as service orgs or as
 * app accounts (the org type decides which). The helpers build resource URIs with the right
 * sub-resources, validate and record parent–child relations between zids, and check whether the
 * current user may call an API. They also validate, sanitize, store and read back invitation
 * templates, and they grant, transfer and remove temporary access and temporary members. The
 * public relation methods work out the zid type with getZidType and pass it to overloads that do
 * the work. The temp-member entry points run a fixed chain of validate* helpers before any write.
 * State shared across calls is limited to the populatedOrgTypes cache, the mandatory template key
 * set and a per-thread app service slot.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.scheduler.CacheStatsPush;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import freemarker.core.ParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without an instance; the only mutable state is
 * the org type cache and the thread-local slot.
 */
public class AppModelUtil {

    private static final Logger LOGGER = Logger.getLogger(AppModelUtil.class.getName());

    /**
     * Key in the thread-local map shared by setResourceAppService and getResourceAppService; both
     * must use the same key or the getter sees nothing.
     */
    private static final String RESOURCE_APP_SERVICE = "resource_app_service"; //No I18N

    /**
     * Keeps, for the current thread, the app service that a validated relation call works on;
     * null clears it.
     */
    public static void setResourceAppService(AppService appService) {
        ThreadLocalObjects.addToThreadLocal(RESOURCE_APP_SERVICE, appService);
    }

    /**
     * Returns whatever setResourceAppService last stored on the calling thread, cast to
     * AppService.
     */
    public static AppService getResourceAppService() {
        return (AppService) ThreadLocalObjects.getThreadLocal(RESOURCE_APP_SERVICE);
    }

    /**
     * Process-wide cache of org types already confirmed or created on the server by addOrgType;
     * entries are only ever added, so after the first success for a type no further lookups are
     * made for it.
     */
    private static List<Integer> populatedOrgTypes = new ArrayList<>();

    /**
     * Matches IAM placeholders such as "@{ACCEPT_URL}"; group() returns the whole text with
     * delimiters, which is the form stored in MANDATORY_INVITATION_KEYS.
     */
    private static final Pattern IAM_TEMPLATE_LITERAL_PATTERN = Pattern.compile("\\@\\{([^}]+)}");

    /**
     * Matches any FreeMarker interpolation "${...}"; sanitaizeTemplateAndStore rejects a template
     * that contains even one.
     */
    private static final Pattern FREEMARKER_TEMPLATE_LITERAL_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * Finds links with an http, https, ftp, ftps, ws, wss or mailto: prefix, followed by a letter
     * or digit and then URL characters; leading and trailing whitespace can be part of the match,
     * so validateTemplateURLs trims each hit.
     */
    private static final Pattern WAF_URL_FORMAT = Pattern.compile("(\\s)*((((ht|f)tp(s?))|ws(s?))://|mailto:)[\\p{L}\\p{N}]+[0-9a-zA-Z\\.\\#@\\$%\\+&amp;:\\-_~,\\?=/!\\(\\)\\P{InBasicLatin}]*(\\s)*");

    /**
     * Placeholders every stored invitation template must contain, compared as full match text
     * including the "@{" and "}" delimiters.
     */
    private static final Set<String> MANDATORY_INVITATION_KEYS = new HashSet();

    static {
        MANDATORY_INVITATION_KEYS.add("@{ACCEPT_URL}");
    }

    /**
     * Makes sure the server has a record for an org type. The cache is checked first; on a miss
     * the type is fetched, and if it is absent it is posted with the service name from the OrgType
     * enum. The type is cached only after that succeeds, so a call that throws is retried in full
     * next time.
     */
    public static void addOrgType(int orgType) throws IAMException {
        if (populatedOrgTypes.contains(orgType)) {
            return;
        }
        AccountsInternalProto.ServiceOrgType type = (AccountsInternalProto.ServiceOrgType) RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(orgType));
        if (type == null) {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", orgType), AccountsInternalProto.ServiceOrgType.newBuilder().setOrgType(orgType).setServiceName(sot.getServiceName()).build());
            LOGGER.log(Level.INFO, "New Org Type `{0} - {1}` has been populated", new Object[] { orgType, sot });
        }
        // Reached both when the type already existed and when it was just created; either way
        // later calls return at the cache check.
        populatedOrgTypes.add(orgType);
    }

    /**
     * Whether the zid (of a user or an app service) lies in the id range of client portals.
     */
    public static boolean isClientPortalRequest(String zid) {
        return IAMUtil.isValidPortalIdRange(zid);
    }

    /**
     * Whether a client portal's zid reached the accounts server rather than a client portal server.
     */
    public static boolean isPortalZidAndAccountsServer(String zid) {
        return isClientPortalRequest(zid) && !com.zoho.accounts.internal.util.ClientPortalUtil.isClientServer();
    }

    /**
     * Builds a service org URI: zsoid -1 lists every org of orgOrgType with the default criteria
     * switched off, and any other value addresses one org. orgType -1 means no sub-service filter.
     * Extra criteria are accepted only together with a sub-service filter.
     */
    public static AccountsInternal.ServiceOrgURI getServiceOrgURI(int orgOrgType, long zsoid, int orgType, Criteria criteria) throws IAMException {
        AccountsInternal.ServiceOrgURI orgURI = null;
        if (zsoid == -1L) {
            orgURI = (AccountsInternal.ServiceOrgURI) AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");
        } else {
            orgURI = AccountsInternal.getServiceOrgURI(orgOrgType, zsoid);
        }
        Criteria subSercriteria = null;
        if (orgType != -1) {
            subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
        } else {
            orgType = orgOrgType;
        }
        // Attaches three sub-resources: sub-services (filtered when subSercriteria is set),
        // configurations limited to the CRM-push-disabled and payment-status names, and
        // sub-service info.
        QueryString qs = orgURI.getQueryString().addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), subSercriteria).addSubResource(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.table(), (new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName()))).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICEINFO.table());
        // Caller criteria are ANDed with the sub-org-type filter; for example orgType 5 with
        // criteria C gives "C and SUB_ORG_TYPE = 5" on the whole query.
        if (subSercriteria != null) {
            if (criteria != null) {
                criteria = criteria.and(subSercriteria);
            } else {
                criteria = subSercriteria;
            }
            qs = qs.setCriteria(criteria);
        } else if (criteria != null) {
            // Caller criteria without an orgType filter are rejected with Z101 instead of being
            // silently dropped.
            throw new IAMException(IAMException.IAMErrorCode.Z101, ResourceException.ResourceErrorCode.R103.getDescription());
        }
        return (AccountsInternal.ServiceOrgURI) qs.build();
    }

    /**
     * App account form of getServiceOrgURI: zaaid -1 lists the app accounts under zaid, and the
     * orgType and criteria rules are the same, using the app account service, configuration and
     * service info sub-resources.
     */
    public static Accounts.AppAccountURI getAppAccountURI(String zaid, int orgOrgType, long zaaid, int orgType, Criteria criteria) throws IAMException {
        Accounts.AppAccountURI orgURI = null;
        if (zaaid == -1L) {
            orgURI = Accounts.getAppAccountURI(zaid);
        } else {
            orgURI = Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid));
        }
        Criteria subSercriteria = null;
        if (orgType != -1) {
            subSercriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
        } else {
            orgType = orgOrgType;
        }
        QueryString qs = orgURI.getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), subSercriteria).addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(), (new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())).or(new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName()))).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table());
        if (subSercriteria != null) {
            if (criteria != null) {
                criteria = criteria.and(subSercriteria);
            } else {
                criteria = subSercriteria;
            }
            qs = qs.setCriteria(criteria);
        } else if (criteria != null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ResourceException.ResourceErrorCode.R103.getDescription());
        }
        return (Accounts.AppAccountURI) qs.build();
    }

    /**
     * With a valid zuid the URI names that single member; otherwise it addresses all members of
     * the sub-service. The member role sub-resource is added in both cases.
     */
    public static AccountsInternal.ServiceOrgMemberURI getServiceOrgMemberURI(int orgType, String zsoid, int subOrgType, String zuid) {
        AccountsInternal.ServiceOrgMemberURI memberURI = null;
        if (IAMUtil.isValidZid(zuid)) {
            memberURI = AccountsInternal.getServiceOrgMemberURI(orgType, zsoid, subOrgType, zuid);
        } else {
            memberURI = AccountsInternal.getServiceOrgMemberURI(orgType, zsoid, subOrgType);
        }
        memberURI.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
        return memberURI;
    }

    /**
     * Case-insensitive match against the name of each internal AppServiceConfiguration constant; a
     * null configName matches nothing and yields false.
     */
    public static boolean isInternalAppServiceConfiguration(String configName) {
        for (AccountsInternalConst.AppServiceConfiguration internalConfig : AccountsInternalConst.AppServiceConfiguration.values()) {
            if (internalConfig.getConfigName().equalsIgnoreCase(configName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the parent side of a relation. rel must map to a known relation type, zidOrgType
     * 34 is refused, and the parent zid must resolve, as an app account or a service org by its
     * type, to an enabled app service. The switch then checks account types per relation.
     */
    public static void validateZidByOrgTypeAndRelation(int spaceOrgType, int zidOrgType, String zid, AppService childApp, int rel) throws IAMException {
        AccountsConstants.ZIDRelationType relType = AccountsConstants.ZIDRelationType.getRelationType(rel);
        if (relType == null) {
            throw new IAMException(IAMException.IAMErrorCode.ZP104);
        }
        if (zidOrgType == 34) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        AppService app = null;
        if (AccountsConstants.OrgType.isAppAccountType(zidOrgType)) {
            app = Util.appAccountVOAPI.getAppAccount(zidOrgType, IAMUtil.getLong(zid));
        } else {
            app = Util.serviceOrgAPI.getServiceOrg(zidOrgType, IAMUtil.getLong(zid));
        }
        if (app == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!app.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // B2A and BD2A need only the checks above. D2C, D2D and P2C also require spaceOrgType to
        // equal the parent's org type and fixed parent and child account types: D2C needs parent 2
        // or 3 and child -1, D2D parent 2 and child 3, P2C parent 1 and child -1.
        switch (relType) {
            case B2A:
                break;

            case BD2A:
                break;

            case D2C:
                if (spaceOrgType != zidOrgType) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP105);
                }
                if (app.getAccountType() != 2 && app.getAccountType() != 3) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP103);
                }
                if (childApp.getAccountType() != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP106);
                }
                break;

            case D2D:
                if (spaceOrgType != zidOrgType) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP105);
                }
                if (app.getAccountType() != 2) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP103);
                }
                if (childApp.getAccountType() != 3) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP106);
                }
                break;

            case P2C:
                if (spaceOrgType != zidOrgType) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP105);
                }
                if (app.getAccountType() != 1) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP102);
                }
                if (childApp.getAccountType() != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.ZP107);
                }
                break;

            // getRelationType can return values with no case here; they are refused the same way
            // as an unknown rel.
            default:
                throw new IAMException(IAMException.IAMErrorCode.ZP104);
        }
    }

    /**
     * "appaccount" for an org type of app accounts, "sorg" for one of service orgs.
     */
    private static String getZidType(int orgType) {
        // An org type the enum cannot resolve (null) falls through to "sorg", so only known app
        // account types are routed to the app account APIs.
        AccountsConstants.OrgType type = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
        return type != null && type.isAppAccountType() ? "appaccount" : "sorg"; //No I18N
    }

    /**
     * Wrapper that picks the zid type from orgType; IAMExceptions pass through unchanged and any
     * other exception is wrapped as Z101.
     */
    public static AppService associateRelation(int orgType, String zid, int parentType, String parentZid, int relType) throws IAMException {
        try {
            return associateRelation(orgType, zid, parentType, parentZid, relType, getZidType(orgType));
        } catch (IAMException e) {
            throw e;
        } catch (Exception e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    public static AppService validateDissociateRelation(int orgType, String zid) throws IAMException {
        return validateDissociateRelation(orgType, zid, getZidType(orgType));
    }

    public static Map<String, String> getRelatedZids(int parentOrgType, String parentZid, int relType) throws IAMException {
        return getRelatedZids(parentOrgType, parentZid, relType, getZidType(parentOrgType));
    }

    public static boolean hasChildAccounts(int orgType, String zid) throws IAMException {
        return hasChildAccounts(orgType, IAMUtil.getLong(zid), getZidType(orgType));
    }

    /**
     * Links a child zid to a parent. The child is loaded through the API its zidType selects and
     * must exist, be enabled and have no partner yet (a null partner zid or "-1" counts as none).
     * The parent is then validated with the child's partner org type as the space type, so D2C,
     * D2D and P2C need parentType to equal that partner type. Finally one PartnerZAAID record is
     * posted.
     */
    public static AppService associateRelation(int orgType, String zid, int parentType, String parentZid, int relType, String zidType) throws Exception {
        int orgOrgType = ServiceOrgUtil.getPartnerType(orgType, zidType);
        AppService app = null;
        if ("appaccount".equals(zidType)) {
            app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zid));
            if (app == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            }
            if (!app.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            if (app.getPartnerZID() != null && !"-1".equalsIgnoreCase(app.getPartnerZID())) {
                throw new IAMException(IAMException.IAMErrorCode.AA125);
            }
            // Only app account children register their partner org type here; the service org
            // branch does not call addOrgType.
            addOrgType(orgOrgType);
        } else {
            app = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zid));
            if (app == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!app.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            if (app.getPartnerZID() != null && !"-1".equalsIgnoreCase(app.getPartnerZID())) {
                throw new IAMException(IAMException.IAMErrorCode.SORG131);
            }
        }
        validateZidByOrgTypeAndRelation(orgOrgType, parentType, parentZid, app, relType);
        // parentZid fills both the parent-zid and partner-zoid fields and zid fills both child
        // fields; the child's org name becomes the display name that getRelatedZids returns later.
        AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder().setParentZid(parentZid).setPartnerZoid(parentZid).setChildZid(zid).setChildZaaid(zid).setDisplayName(app.getOrgName()).setZidType(orgType).setZidRelation(relType).build();
        AccountsInternal.getPartnerZAAIDURI(parentType, zid).POST(paz);
        return app;
    }

    /**
     * Unlike associateRelation there is no enabled check, so a disabled app service can still be
     * dissociated. A null return means the app service has no partner zid and there is nothing to
     * dissociate.
     */
    public static AppService validateDissociateRelation(int orgType, String zid, String zidType) throws IAMException {
        AppService app = null;
        if ("appaccount".equals(zidType)) {
            app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zid));
            if (app == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            }
        } else {
            app = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zid));
            if (app == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
        }
        if (app.getPartnerZID() == null) {
            return null;
        }
        return app;
    }

    /**
     * Lists relation records under a parent. relType -1 selects only D2C and D2D rows, a
     * recognised relType selects just that relation, and an unrecognised value other than -1 adds
     * no relation filter, so every row for the parent comes back. An empty result becomes null.
     */
    private static List<AccountsInternalProto.ServiceOrgType.PartnerZAAID> getPartnerZids(int orgType, String parentZid, int relType, String zidType) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getPartnerType(orgType, zidType);
        Criteria crit = new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID, parentZid);
        if (relType == -1) {
            crit = crit.and((new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.ZID_RELATION, Integer.valueOf(AccountsConstants.ZIDRelationType.D2C.getType()))).or(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.ZID_RELATION, Integer.valueOf(AccountsConstants.ZIDRelationType.D2D.getType()))));
        } else if (AccountsConstants.ZIDRelationType.getRelationType(relType) != null) {
            crit = crit.and(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.ZID_RELATION, Integer.valueOf(relType)));
        }
        AccountsInternal.PartnerZAAIDURI uri = AccountsInternal.getPartnerZAAIDURI(orgOrgType).getQueryString().setCriteria(crit).build();
        AccountsInternalProto.ServiceOrgType.PartnerZAAID[] relatedIds = (AccountsInternalProto.ServiceOrgType.PartnerZAAID[]) RestProtoUtil.getAllMessages(uri);
        if (relatedIds != null && relatedIds.length > 0) {
            return Arrays.asList(relatedIds);
        }
        return null;
    }

    /**
     * Maps child zid to display name; if the same child appears twice, the later row's name wins.
     * If the ResourceException helper returns instead of throwing, relatedIds stays null and null
     * is returned.
     */
    public static Map<String, String> getRelatedZids(int parentOrgType, String parentZid, int relType, String zidType) throws IAMException {
        List<AccountsInternalProto.ServiceOrgType.PartnerZAAID> relatedIds = null;
        try {
            relatedIds = getPartnerZids(parentOrgType, parentZid, relType, zidType);
        } catch (ResourceException e) {
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }
        if (relatedIds == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (AccountsInternalProto.ServiceOrgType.PartnerZAAID relatedId : relatedIds) {
            result.put(relatedId.getChildZid(), relatedId.getDisplayName());
        }
        return result;
    }

    /**
     * True when the partner type holds any relation row naming zid as parent, whatever the
     * relation type.
     */
    public static boolean hasChildAccounts(int orgType, long zid, String zidType) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getPartnerType(orgType, zidType);
        try {
            Criteria crit = new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID, Long.valueOf(zid));
            AccountsInternal.PartnerZAAIDURI uri = AccountsInternal.getPartnerZAAIDURI(orgOrgType).getQueryString().setCriteria(crit).build();
            return (uri.GET() != null);
        } catch (ResourceException e) {
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            // Only reached if throwIAMException returns without throwing.
            return false;
        }
    }

    /**
     * Users in either IAM role always pass. Other users are refused for account types 1 and 2, and
     * for account type 3 unless they currently act in an app service of account type 2 for
     * orgType; any other account type passes.
     */
    public static void validateDistributor(int orgType, int accountType) throws IAMException {
        User currentUser = IAMUtil.getCurrentUser();
        String[] roles = { "IAMPartnerAdmin", "IAMAdmininistrator" };
        boolean isAllowed = Util.isUserinIAMRole(currentUser, roles);
        if (!isAllowed) {
            if (accountType == 2 || accountType == 1) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            if (accountType == 3 &&
                    getCurrentAppService(orgType, 2, null) == null) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
    }

    /**
     * Resolves the app service the current user acts in. With no signed-in user the result is
     * null. A current app service of the same orgType is used as is. Otherwise a lookup happens
     * only when the current service's name matches the payments service named in the code,
     * case-insensitively; for any other service the result is null.
     */
    public static AppService getCurrentAppService(int orgType, int accountType, AppService distApp) throws IAMException {
        long zuid = (IAMUtil.getCurrentUser() != null) ? IAMUtil.getCurrentUser().getZUID() : -1L;
        if (zuid == -1L) {
            return null;
        }
        AppService app = IAMUtil.getCurrentAppService();
        if (app == null || app.getOrgType() != orgType) {
            if (Util.getCurrentService() == null || !"ZohoPayments".equalsIgnoreCase(Util.getCurrentService().getServiceName())) {
                return null;
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
            AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true, true);
            // Without distApp the user's own app services are searched: the service org branch
            // stops at the first match of accountType, while the app account loop has no break, so
            // its last match wins.
            if (distApp == null) {
                if (oit.isServiceOrg()) {
                    List<ServiceOrg> sorgs = Util.serviceOrgAPI.getServiceOrgs(orgType, zuid);
                    if (sorgs != null && !sorgs.isEmpty()) {
                        for (ServiceOrg sorg : sorgs) {
                            if (sorg.getAccountType() == accountType) {
                                app = sorg;
                                break;
                            }
                        }
                    }
                } else if (oit.isAppAccountType()) {
                    List<AppAccount> apps = Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
                    if (apps != null && !apps.isEmpty()) {
                        for (AppAccount appAcc : apps) {
                            if (appAcc.getAccountType() == accountType) {
                                app = appAcc;
                            }
                        }
                    }
                }
            } else {
                // With distApp the result is distApp only when the user is a member of it;
                // membership goes through the API that matches the org type kind.
                boolean isMember = false;
                if (oit.isServiceOrg()) {
                    isMember = Util.serviceOrgAPI.isMember(orgType, distApp.getZID(), zuid);
                } else if (oit.isAppAccountType()) {
                    isMember = Util.appAccountVOAPI.isMember(orgType, distApp.getZID(), zuid);
                }
                if (isMember)
                    app = distApp;
            }
        }
        // Final filter applied to every path, including the direct current-app-service case: for
        // example a current app of account type 1 asked for with accountType 2 becomes null.
        // accountType -1 skips the filter.
        if (accountType != -1)
            if (app != null && app.getAccountType() != accountType)
                app = null;
        return app;
    }

    /**
     * Reads configName from the current service's configuration, or from a fixed default service
     * name when there is no current service, falling back to defaultValue. Only the exact
     * lowercase "true" counts, so "TRUE" gives false.
     */
    public static boolean isAPIConfigEnabled(String configName, String defaultValue) {
        if (!IAMUtil.isValid(configName)) {
            return false;
        }
        String appName = (Util.getCurrentService() != null) ? Util.getCurrentService().getServiceName() : "AaaServer";
        return "true".equals(AppConfiguration.getInstance(appName).getAccountsValueIfNull(configName, defaultValue));
    }

    /**
     * Logs org types used by the wrong kind of API or by a service they do not belong to. It
     * throws only when "throw.invalid.orgtype.usage" is enabled and an external caller uses an org
     * type whose related service names do not include its own. With the logging config off,
     * nothing is checked.
     */
    public static void isValidOrgTypeUsage(int orgType, String apiType, String methodName, boolean isInternalCall) throws Exception {
        if (isAPIConfigEnabled("log.invalid.orgtype.usage", "true")) {
            if (Util.getCurrentService() == null && !isInternalCall) {
                LOGGER.log(Level.FINE, "invalid service invoking api {0} for orgType {1}", new Object[] { methodName, Integer.valueOf(orgType) });
            } else {
                Service service = Util.getCurrentService();
                AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
                if (ot == null) {
                    LOGGER.log(Level.WARNING, "Invalid OrgType : {0} in method {1}", new Object[] { Integer.valueOf(orgType), methodName });
                    return;
                }
                // A mismatch means an app account API got a non-app-account type, or a service org
                // API got a non-service-org type. Internal calls log a fresh Exception to record
                // the calling stack; external calls are checked against the org type's related
                // service names.
                if ((!ot.isAppAccountType() && apiType.equals("appaccount")) || (!ot.isServiceOrg() &&
                        apiType.equals("sorg"))) if (isInternalCall) {
                    String serviceName = (service == null) ? "AaaServer" : service.getServiceName();
                    LOGGER.log(Level.INFO, "Different orgtype - {0} for zidType {1} invoked by {2}, Ex trace - {3}", new Object[] { Integer.valueOf(orgType), apiType, serviceName, new Exception() });
                } else if (!ServiceOrgUtil.getRelatedServiceNamesFromOrgType(orgType).contains(service.getServiceName())) {
                    LOGGER.log(Level.INFO, "Different orgtype - {0} for zidType {1} invoked by {2}", new Object[] { Integer.valueOf(orgType), apiType, service.getServiceName() });
                    if (isAPIConfigEnabled("throw.invalid.orgtype.usage", "false")) {
                        throw new IAMException(IAMException.IAMErrorCode.ACL05);
                    }
                }
                // The remaining step needs the service id, so internal calls with no current
                // service stop here.
                if (isInternalCall && service == null) {
                    return;
                }
                // The current service's own org type comes from the lookup matching the org type
                // kind; a different type is logged at FINE only and never rejected.
                int currentServiceType = -1;
                if (ot.isServiceOrg()) {
                    currentServiceType = ServiceOrgUtil.getServiceOrgType(String.valueOf(service.getServiceId()));
                } else if (ot.isAppAccountType()) {
                    currentServiceType = ServiceOrgUtil.getOrgType(String.valueOf(service.getServiceId()));
                }
                if (currentServiceType != orgType) {
                    LOGGER.log(Level.FINE, "Other services orgType {0} being invoked by service {1} for api {2}", new Object[] { Integer.valueOf(orgType), service.getServiceName(),
                            methodName });
                }
            }
        }
    }

    /**
     * The app account form of the role check: the caller must be an admin of the account (zaid)
     * or of the app account (zaaid), or a partner admin where that is allowed.
     */
    public static void validateCurrentUserRoleForAPIAccess(int orgType, String zaid, String zaaid, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
        new AppAccountVOAPIRestProtoImpl().validateCurrentUserRoleForAPIAccess(orgType, zaid, IAMUtil.getLong(zaaid), invokerMethod, isPartnerAdminAllowed);
    }

    /**
     * The external member (a member through a service org) of an app account; null when none.
     */
    public static com.adventnet.iam.AccountMember getExternalMember(int orgType, String zaaid, String zuid) throws IAMException {
        return new AppAccountVOAPIRestProtoImpl().getExternalMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
    }

    /**
     * Checks that the current user may use the API of one app service. The threshold comes from
     * "api.access.service.roles" in the org type's service (0 when unset). Active members pass on
     * their role, and others may pass through admin or system roles. ACL01 is thrown only when the
     * setting is present and not "0", so with no setting the method never rejects and only logs.
     */
    public static void validateCurrentUserRoleForAPIAccess(int orgType, String zid, String zidType, boolean skipSystemRoleValidation) throws IAMException {
        boolean isRoleVerfied = false;
        String serviceName = ProtoUtil.getServiceNameByType(orgType);
        String configValue = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("api.access.service.roles", null);
        // A non-numeric setting makes parseInt throw NumberFormatException before any member is
        // looked up.
        int configuredRole = (configValue == null) ? 0 : Integer.parseInt(configValue);
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null) {
            VO member;
            AppServiceMember memObj = null;
            if ("appaccount".equals(zidType)) {
                member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zid), IAMUtil.getLong(currentUser.getZuid()));
            } else {
                member = Util.serviceOrgAPI.getMember(orgType, IAMUtil.getLong(zid), IAMUtil.getLong(currentUser.getZuid()));
            }
            String userRoles = null;
            if (member != null) {
                // userRoles is null for non-members and collects role text for members; it is used
                // only in the log line below.
                userRoles = "";
                // For service orgs without zarid support, the single user role is compared with
                // the threshold; otherwise each zarid is turned into a role type and the first one
                // at or above the threshold passes. For example, threshold 3 with role types 1 and
                // 4 passes on the second. A zarid whose lookup throws is logged and skipped.
                if (((AppServiceMember) (Object) member).isActive())
                    if ("sorg".equals(zidType) && "false".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "sorg.zarids.supported", "false"))) {
                        ServiceOrgMember sorgMem = (ServiceOrgMember) member;
                        if (sorgMem.getUserRole() >= configuredRole) {
                            isRoleVerfied = true;
                        }
                        userRoles = " " + sorgMem.getUserRole();
                    } else {
                        List<String> zarids = ((AppServiceMember) (Object) member).getZarids();
                        if (zarids != null && zarids.size() > 0)
                            for (String zarid : zarids) {
                                try {
                                    String roleType = ProtoUtil.getRoleType(serviceName, zarid);
                                    int roleTypeInt = IAMUtil.getInt(roleType);
                                    userRoles = userRoles + " " + zarid + "(" + roleTypeInt + ")";
                                    if (roleTypeInt >= configuredRole) {
                                        isRoleVerfied = true;
                                        break;
                                    }
                                } catch (IAMException e) {
                                    LOGGER.log(Level.WARNING, "Exception while getting AccountMember role_type", (Throwable) e);
                                }
                            }
                    }
            }
            if (!isRoleVerfied) {
                LOGGER.log(Level.INFO, "CurrentUser role Validation. ORG_TYPE {0} :: ZID {1} :: CurrentUser {2} :: Member Status {3} :: UserRole {4}", new Object[] { Integer.valueOf(orgType), zid, currentUser
                        .getZuid(),
                        Integer.valueOf((member == null) ? -1 : ((AppServiceMember) (Object) member).getUserStatus()), userRoles });
                // Callers can skip this step; when it runs, either IAM role passes, and so does a
                // ServiceSupportAdmin system role in the org type's service.
                if (!skipSystemRoleValidation) {
                    String[] roles = { "IAMAdmininistrator", "IAMSupportAdmin" };
                    if (Util.isUserinIAMRole(currentUser, roles)) {
                        isRoleVerfied = true;
                    } else if (IAMUtil.isValid(serviceName)) {
                        AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = (AppResourceProto.App.AppSystemRole.UserSystemRoles) RestProtoUtil.GET(AppResource.getUserSystemRolesURI(serviceName, "ServiceSupportAdmin", currentUser.getZuid()));
                        if (roleinfo != null) {
                            isRoleVerfied = true;
                        }
                    }
                }
            }
            if (!isRoleVerfied && configValue != null &&
                    !configValue.equals("0")) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        } else {
            LOGGER.log(Level.INFO, "CurrentUser is Not Valid. ORG_TYPE {0} :: ZID {1}", new Object[] { Integer.valueOf(orgType), zid });
        }
    }

    /**
     * Checks in order: subject (TPL005), template name (TPL006), sender email (TPL003), reply-to
     * email (TPL004), mandatory body (TPL007) and total size (TPL008). With validateMandatory
     * false, as for a partial update, a null subject or name is accepted, but a supplied one must
     * be valid and free of XSS.
     */
    public static void validateTemplate(InvitationTemplate obj, boolean validateMandatory) throws IAMException {
        if ((!validateMandatory && obj.getEmailSubject() == null) || (IAMUtil
                .isValid(obj.getEmailSubject()) && !SecurityUtil.detectXSS(obj.getEmailSubject()))) {
            if ((!validateMandatory && obj.getTemplateName() == null) || (IAMUtil
                    .isValid(obj.getTemplateName()) && !SecurityUtil.detectXSS(obj.getTemplateName()))) {
                if (obj.getSenderEmail() != null && !IAMUtil.isValidEmailId(obj.getSenderEmail())) {
                    throw new IAMException(IAMException.IAMErrorCode.TPL003);
                }
                if (obj.getReplyToEmail() != null && !IAMUtil.isValidEmailId(obj.getReplyToEmail())) {
                    throw new IAMException(IAMException.IAMErrorCode.TPL004);
                }
                if (validateMandatory && obj.getBody() == null) {
                    throw new IAMException(IAMException.IAMErrorCode.TPL007);
                }
                // Size is the sum of the header, body and footer byte lengths; null parts count 0.
                // For example 1000 + 3000 + 500 = 4500 bytes, which is compared with
                // INVITATION_TEMPLATE_MAX_SIZE.
                int templateSize = 0;
                for (byte[] part : new byte[][] { obj.getHeader(), obj.getBody(), obj.getFooter() }) {
                    if (part != null) {
                        templateSize += part.length;
                    }
                }
                if (templateSize >
                        AccountsConfiguration.INVITATION_TEMPLATE_MAX_SIZE.toIntValue()) {
                    throw new IAMException(IAMException.IAMErrorCode.TPL008);
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.TPL006);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.TPL005);
        }
    }

    /**
     * Validates and writes a template. The joined header, body and footer must parse as a
     * FreeMarker template, contain no "${...}", contain every mandatory "@{...}" key and pass the
     * URL check. Each part is then XSS-filtered and written under the template's DFS path. Returns
     * false at the first failed write; parts written before it stay.
     */
    public static boolean sanitaizeTemplateAndStore(int orgType, String zsoidOrZaaid, long templateID, InvitationTemplate obj) throws ResourceException {
        String header = obj.getHeaderAsString();
        String body = obj.getBodyAsString();
        String footer = obj.getFooterAsString();
        // StringUtils.join treats null parts as empty, so a template with only a body is still
        // checked as one string.
        String inputFile = StringUtils.join(new String[] { header, body, footer });

        try {
            TemplateLoader.parseTemplate(inputFile);
        } catch (Exception e) {
            // Syntax errors get their own code (TPL012, with the cause attached); any other parse
            // failure is logged and reported as TPL001.
            if (e instanceof ParseException) {
                throw new IAMException(IAMException.IAMErrorCode.TPL012, e);
            }
            LOGGER.log(Level.WARNING, "Exception occurred while parsing the freemarker template.", e);
            throw new IAMException(IAMException.IAMErrorCode.TPL001);
        }

        // Only the first "${...}" found is reported in the localized message.
        Matcher freeMarkerLiteralMatcher = FREEMARKER_TEMPLATE_LITERAL_PATTERN.matcher(inputFile);
        if (freeMarkerLiteralMatcher.find()) {
            throw new IAMException(IAMException.IAMErrorCode.TPL009)
                    .setLocalizedMessage(I18NUtil.getMessage("IAM.CUSTOMTEMPLATE.ERROR.KEY.NOT.ALLOWED", new Object[] { freeMarkerLiteralMatcher.group() }));
        }

        Set<String> matchedKeys = new HashSet();

        Matcher iamTemplateiteralMatcher = IAM_TEMPLATE_LITERAL_PATTERN.matcher(inputFile);

        while (iamTemplateiteralMatcher.find()) {
            String matchedKey = iamTemplateiteralMatcher.group();

            if (MANDATORY_INVITATION_KEYS.contains(matchedKey)) {
                matchedKeys.add(matchedKey);
            }
        }

        // matchedKeys only ever holds mandatory keys, so a smaller size means at least one is
        // missing; all missing keys are listed, joined with commas.
        if (MANDATORY_INVITATION_KEYS.size() > matchedKeys.size()) {
            List<String> missingKeysList = new ArrayList<>();

            for (String mandatoryKey : MANDATORY_INVITATION_KEYS) {
                if (!matchedKeys.contains(mandatoryKey)) {
                    missingKeysList.add(mandatoryKey);
                }
            }

            throw new IAMException(IAMException.IAMErrorCode.TPL011)
                    .setLocalizedMessage(I18NUtil.getMessage("IAM.CUSTOMTEMPLATE.ERROR.MANDATORY.KEY.MISSING", new Object[] { String.join(",", missingKeysList) }));
        }

        validateTemplateURLs(inputFile, orgType, zsoidOrZaaid, templateID);

        String filePath = constructInvitationTemplateDFSFilePath(orgType, zsoidOrZaaid, templateID);

        String[] inputHtmls = { header, body, footer };
        List<byte[]> chunks = new ArrayList<>(3);
        for (String inputHtml : inputHtmls) {
            chunks.add(com.zoho.accounts.internal.util.Util.getXssFilteredPureContent(inputHtml, "anitsamy_without_url_validation"));
        }

        if (SecurityUtil.detectXSS(StringUtils.join(new List[] { chunks }))) {
            throw new IAMException(IAMException.IAMErrorCode.TPL009);
        }

        for (int i = 0; i < chunks.size(); i++) {
            // File names are the path plus the DOMNode name for the index plus ".tpl", and
            // getInvitationTemplate reads them back by the same indices. A part whose filtered
            // content is null is not written.
            if (chunks.get(i) != null && !AccountsSetup.getInstance().addDFile(filePath + AccountsInternalConst.DOMNode.getNode(i).name() + ".tpl", chunks.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rewrites each IAM placeholder into a FreeMarker lookup under "ztpl": substring(2) drops "@{"
     * and keeps the closing brace. For example "Hi @{NAME}!" becomes "Hi ${ztpl.NAME}!". The
     * backslash in the replacement stops appendReplacement from treating "$" as a group reference.
     */
    public static String convertIAMToFreeMarkerTemplate(String inputIAMTemplateHtml) {
        Matcher matcher = IAM_TEMPLATE_LITERAL_PATTERN.matcher(inputIAMTemplateHtml);
        StringBuffer convertedTemplate = new StringBuffer();
        while (matcher.find()) {
            String templateKey = matcher.group();
            matcher.appendReplacement(convertedTemplate, "\\${ztpl." + templateKey.substring(2, templateKey.length()));
        }
        matcher.appendTail(convertedTemplate);
        return convertedTemplate.toString();
    }

    /**
     * Directory for a template's part files, for example zid "123", orgType 7 and template 9 give
     * "123_7/9/"; sanitaizeTemplateAndStore and callers of getInvitationTemplate must build it the
     * same way.
     */
    public static String constructInvitationTemplateDFSFilePath(int orgType, String zsoidOrZaaid, long templateID) {
        StringBuilder sb = new StringBuilder();
        sb.append(zsoidOrZaaid).append("_").append(orgType).append("/").append(templateID).append("/");
        return sb.toString();
    }

    /**
     * Each matched URL is trimmed and passes if its domain is trusted, or if it is a mailto: whose
     * address is a valid email id (substring(7) drops "mailto:"). Any other URL throws TPL010
     * naming it when the restrict setting is on, and is only logged as a warning when it is off.
     */
    public static void validateTemplateURLs(String str, int orgType, String zsoidOrZaaid, long templateID) throws ResourceException {
        Matcher matcher = WAF_URL_FORMAT.matcher(str);
        while (matcher.find()) {
            String url = matcher.group().trim();
            if (!IAMUtil.isTrustedDomain(url)) {
                if (!url.startsWith("mailto:") || !IAMUtil.isValidEmailId(url.substring(7).trim())) {
                    if (((Boolean)AccountsConfiguration.getConfigurationTyped("enable.template.untrusted.domains.urls.restrict", Boolean.valueOf(false))).booleanValue()) {
                        LOGGER.log(Level.WARNING, "@@@Untrusted template url blocked : {0}, orgType : {1}, zsoidOrZaaid : {2}, templateID : {3} ", new Object[] { url, Integer
                                .valueOf(orgType), zsoidOrZaaid, Long.valueOf(templateID) });
                        throw new IAMException(IAMException.IAMErrorCode.TPL010)
                                .setLocalizedMessage(I18NUtil.getMessage("IAM.CUSTOMTEMPLATE.ERROR.URL.NOT.ALLOWED", new Object[] { url }));
                    }
                    LOGGER.log(Level.WARNING, "@@@Untrusted template url : {0}, orgType : {1}, zsoidOrZaaid : {2}, templateID : {3} ", new Object[] { url, Integer
                            .valueOf(orgType), zsoidOrZaaid, Long.valueOf(templateID) });
                }
            }
        }
    }

    /**
     * Reads the three part files in index order 0, 1 and 2 and passes them to InvitationTemplate
     * as header, body and footer, in the order sanitaizeTemplateAndStore wrote them.
     */
    public static InvitationTemplate getInvitationTemplate(String filePath, long templateId, String templateName, String senderEmail, String replyToEmail, String emailSubject) throws Exception {
        List<byte[]> chunks = new ArrayList<>(3);
        for (int i = 0; i < 3; i++)
            chunks.add(AccountsSetup.getInstance().getDFileBytes(filePath + AccountsInternalConst.DOMNode.getNode(i).name() + ".tpl"));
        return new InvitationTemplate(templateId, templateName, senderEmail, replyToEmail, emailSubject, chunks
                .get(0), chunks
                .get(1), chunks
                .get(2));
    }

    /**
     * A null zid gives null without any lookup; an org type that is not a service org is fetched
     * as an app account.
     */
    public static AppService getAppServiceFromZID(int orgType, String zid) throws IAMException {
        if (zid == null) {
            return null;
        }
        AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        if (oit.isServiceOrg()) {
            return Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zid));
        }
        return Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zid));
    }

    public static void validateAppService(AppService appservice) throws IAMException {
        validateAppService(appservice, true);
    }

    /**
     * Null fails with SORG108; a disabled app service fails with SORG111 only when validateStatus
     * is true.
     */
    public static void validateAppService(AppService appservice, boolean validateStatus) throws IAMException {
        if (appservice == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (validateStatus && !appservice.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
    }

    /**
     * May return a disabled app service when validateStatus is false, but never null, since
     * validateAppService rejects null.
     */
    public static AppService validateAndGetAppServiceFromZID(int orgType, String zid, boolean validateStatus) throws IAMException {
        AppService app = getAppServiceFromZID(orgType, zid);
        validateAppService(app, validateStatus);
        return app;
    }

    /**
     * Loads an app service and, for app accounts, makes sure a matching service org record exists,
     * because temp access and temp members are stored under service org URIs. Service orgs are
     * returned as loaded. App accounts need external user support (AA121 otherwise) and a
     * registered partner org type. An org type of neither kind gives null.
     */
    public static AppService checkAndGetAppService(int type, long zid) throws IAMException {
        if (zid == -1L) {
            return null;
        }
        try {
            AppService sorg = null;
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(type, true);
            AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true, true);
            if (oit.isServiceOrg()) {
                sorg = Util.serviceOrgAPI.getServiceOrg(type, zid);
            } else if (oit.isAppAccountType()) {
                AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
                if (!det.isExternalUserSupportAdded()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA121);
                }
                addOrgType(orgOrgType);
                AppAccount app = Util.appAccountVOAPI.getAppAccount(type, zid);
                // The mirror is created only when the app account exists and the service org has
                // no sub-service for this type, so repeated calls do not post again.
                if (app != null &&
                        AccountsInternal.getServiceOrgURI(orgOrgType, zid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, Integer.valueOf(type)))
                                .GET() == null) {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
                    // An exposed flag the enum does not map falls back to NORMAL_ORG, and the
                    // environment is normalised before it is copied.
                    AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(app.isExposed());
                    if (exposedType == null) {
                        exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
                    }
                    int isExposed = exposedType.getType();
                    int environment = AccountsConstants.Environment.getValidEnvironment(app.getEnvironment());
                    serviceOrgB.setOrgName(app.getOrgName()).setDescription(app.getDescription()).setCreatedBy(String.valueOf(app.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
                    // The mirror reuses the app account's zaaid as its zsoid, so later service org
                    // URIs built from the same zid reach it.
                    serviceOrgB.setZsoid(app.getZaaid());
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(type);
                    suborg.setDescription(app.getDescription()).setZuid(String.valueOf(app.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
                    serviceOrgB.addServiceOrgSubService(suborg);
                    RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build());
                }
                sorg = app;
            }
            return sorg;
        } catch (IAMException e) {
            throw e;
        } catch (ResourceException e) {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
        } catch (Exception e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Fetches a member through the API matching the org type kind; an org type of neither kind
     * leaves vo null and returns null.
     */
    public static AppServiceMember getMember(int type, String zid, String zuid) throws IAMException {
        AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(type, false, true, true);
        VO vo = null;
        long zidL = IAMUtil.getLong(zid);
        long zuidLong = IAMUtil.getLong(zuid);
        if (oit.isServiceOrg()) {
            vo = Util.serviceOrgAPI.getMember(type, zidL, zuidLong);
        } else if (oit.isAppAccountType()) {
            vo = Util.appAccountVOAPI.getMember(type, zidL, zuidLong);
        }
        return (AppServiceMember) (Object) vo;
    }

    /**
     * Checks that the caller may change temp access on the current app service. The user must be
     * valid, and the current app service must exist and be enabled. For a real expiry (not -1),
     * when parent validation is on, the parent must be enabled, hold temp access itself and expire
     * no earlier than the request. The caller must be an active member.
     */
    private static void validateAccess(long expiryTimeInMills) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        Util.getValidatedUser(user);
        AppService appService = IAMUtil.getCurrentAppService();
        if (appService == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!appService.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        if (expiryTimeInMills != -1L) {
            long parentZaaid = appService.getParentZaaid();
            int parentOrgType = appService.getParentOrgType();
            if (parentZaaid != -1L && parentOrgType != -1 && Util.isTempAccessParentValidationEnabled(parentOrgType)) {
                AppService parentAppService = checkAndGetAppService(parentOrgType, parentZaaid);
                if (parentAppService == null || !parentAppService.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG117);
                }
                AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(parentOrgType, true, true, true);
                AppServiceTempAccess parentTempAccess = null;
                if (orgTypeObj.isServiceOrg()) {
                    parentTempAccess = Util.serviceOrgAPI.getTempAccess(parentOrgType, parentZaaid);
                } else if (orgTypeObj.isAppAccountType()) {
                    parentTempAccess = Util.appAccountVOAPI.getTempAccess(parentOrgType, String.valueOf(parentZaaid));
                }
                if (parentTempAccess == null) {
                    throw new IAMException(IAMException.IAMErrorCode.TEMP108);
                }
                // Example: the parent's access ends at T and a child asks for T + 1 ms, so
                // TEMP109; asking for exactly T is allowed.
                if (expiryTimeInMills > parentTempAccess.getExpiryTime()) {
                    throw new IAMException(IAMException.IAMErrorCode.TEMP109);
                }
            }
        }
        AppServiceMember member = IAMUtil.getCurrentAppServiceMember();
        if (member == null || !member.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
    }

    /**
     * True only when the expiry lies strictly before the time CacheStatsPush.atEndOfNthDay returns
     * for the service's configured day count.
     */
    public static boolean isValidExpiry(String serviceName, long expiryTimeMillis) {
        String configVal = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull(com.zoho.accounts.internal.util.AppConfiguration.Config.APPSERVICE_TEMP_ACCESS_EXPIRY_DAYS);
        long configuredTimeInMillis = CacheStatsPush.atEndOfNthDay(IAMUtil.getLong(configVal));
        if (expiryTimeMillis < configuredTimeInMillis) {
            return true;
        }
        return false;
    }

    /**
     * Grants or extends temp access. An expiry below 1 is refused, validateAccess and
     * isValidExpiry run, and checkAndGetAppService ensures the service org record exists. The
     * record filtered by sub-org type is then posted when absent or replaced with PUT, and true is
     * returned on every path that does not throw.
     */
    public static boolean updateAppServiceTempAccess(int orgType, String zid, long expiryTimeInMills) throws IAMException {
        if (expiryTimeInMills < 1L) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        validateAccess(expiryTimeInMills);
        String serviceName = ProtoUtil.getServiceNameByType(orgType);
        if (!isValidExpiry(serviceName, expiryTimeInMills)) {
            throw new IAMException(IAMException.IAMErrorCode.TEMP107);
        }
        checkAndGetAppService(orgType, IAMUtil.getLong(zid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess.newBuilder().setEnabledBy(IAMUtil.getCurrentUser().getZuid()).setZsoid(IAMUtil.getLong(zid)).setSubOrgType(orgType).setExpiryTime(expiryTimeInMills).build();
        Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, Integer.valueOf(orgType));
        AccountsInternal.ServiceOrgTempAccessURI tempAccessURI = AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zid).getQueryString().setCriteria(crit).build();
        if (RestProtoUtil.GET(tempAccessURI) == null) {
            RestProtoUtil.POST(AccountsInternal.getServiceOrgTempAccessURI(orgOrgType), temp);
        } else {
            tempAccessURI = AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zid).getQueryString().setCriteria(crit).build();
            RestProtoUtil.PUT(tempAccessURI, temp);
        }
        return true;
    }

    /**
     * Removes the temp access rows for this sub-org type. Passing -1 to validateAccess skips the
     * parent expiry checks, and an org type with no converted type is refused with SORG101.
     */
    public static boolean disableAppServiceTempAccess(int orgType, String zid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValidZid(zid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        validateAccess(-1L);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, Integer.valueOf(orgType));
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zid).getQueryString().setCriteria(crit).build());
    }

    /**
     * The caller's current app service must be exactly this orgType and zid (Z233 otherwise), so
     * transfer and delete only act inside the app service being worked on.
     */
    private static void validateCurrentAppService(int orgType, String zid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        AppService appService = IAMUtil.getCurrentAppService();
        if (appService == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!appService.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        if (appService.getOrgType() != orgType || !appService.getZid().equals(zid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

    /**
     * Temp access is read through the service org API for every org type; it must exist and be
     * enabled, or TEMP101 is thrown.
     */
    private static void validateAppServiceTempAccess(int orgType, String zid) throws IAMException {
        AppServiceTempAccess access = Util.serviceOrgAPI.getTempAccess(orgType, IAMUtil.getLong(zid));
        if (access == null || !access.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.TEMP101);
        }
    }

    /**
     * The child is loaded with checkAndGetAppService, must be enabled, and must point back to
     * exactly this parent zid and org type, otherwise SORG117.
     */
    private static void validateChildAppService(int orgType, String zid, int childOrgType, String childZid) throws IAMException {
        if (childOrgType == -1 || !IAMUtil.isValid(childZid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        AppService appService = checkAndGetAppService(childOrgType, IAMUtil.getLong(childZid));
        if (appService == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!appService.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        if (appService.getParentZaaid() != IAMUtil.getLong(zid) || appService
                .getParentOrgType() != orgType) {
            throw new IAMException(IAMException.IAMErrorCode.SORG117);
        }
    }

    /**
     * Acting on oneself needs the TempSupportUser system role in the org type's service. Acting on
     * another user needs a valid target, and both users must hold that role: the IN query must
     * return exactly 2 rows, so a role held by only one of them gives ACL01. The target must also
     * be an org user of the org set by "temp.user.allowed.org".
     */
    private static void validateUser(int orgType, String zuid) throws IAMException {
        User currentUser = IAMUtil.getCurrentUser();
        Util.getValidatedUser(currentUser);
        boolean isUserAllowed = false;
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        User user = null;
        try {
            if (currentUser.getZuid().equals(zuid)) {
                user = currentUser;
                AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser", zuid).GET();
                isUserAllowed = (roleinfo != null);
            } else {
                user = Util.USERAPI.getUserFromZUID(zuid);
                Util.getValidatedUser(user);
                Criteria crit = new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, Criteria.Comparator.IN, new Object[] { currentUser.getZuid(), zuid });
                AppResourceProto.App.AppSystemRole.UserSystemRoles[] roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser").getQueryString().setCriteria(crit).build().GETS();
                isUserAllowed = (roleinfo != null && roleinfo.length == 2);
            }
        } catch (ResourceException re) {
            LOGGER.log(Level.SEVERE, "Exception when validating system role", (Throwable) re);
            throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
        }
        if (!isUserAllowed) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        String zaid = AccountsConfiguration.getConfiguration("temp.user.allowed.org", "456089");
        if (!user.isOrgUser() || !user.getZoid().equals(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.TEMP103);
        }
    }

    /**
     * Builds an admin member of user type 6 with one role entry per zarid; an invalid array fails
     * with Z103 and any zarid the org type does not accept fails with AA105 before anything is
     * built.
     */
    private static AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember convertToMemberProto(int orgType, String zid, String zuid, String[] zarids) throws IAMException {
        if (!IAMUtil.isValidArray(zarids)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        memberB.setZuid(zuid);
        memberB.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt());
        memberB.setUserType(6);
        for (String zarid : zarids) {
            if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            memberB.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
        }
        return memberB.build();
    }

    /**
     * Service org temp members are posted without roles, and app account temp members carry their
     * zarids. Both are posted to the converted service org type with the temp_user attribute.
     */
    private static boolean addTempMemberToAppService(int orgType, String zid, String zuid, String[] zarids) throws IAMException {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = null;
        AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        if (orgTypeObj.isServiceOrg()) {
            memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid).setUserType(6).setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt()).build();
        } else if (orgTypeObj.isAppAccountType()) {
            memb = convertToMemberProto(orgType, zid, zuid, zarids);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType).addAttribute("temp_user", Boolean.valueOf(true)), memb);
        return true;
    }

    /**
     * Validation order: the app service exists and is enabled, its temp access is enabled, then
     * the target user's role and org are checked; the member is added only when all pass.
     */
    public static boolean addTempMember(int orgType, String zid, String zuid, String[] zarids) throws IAMException {
        validateAndGetAppServiceFromZID(orgType, zid, true);
        validateAppServiceTempAccess(orgType, zid);
        validateUser(orgType, zuid);
        return addTempMemberToAppService(orgType, zid, zuid, zarids);
    }

    /**
     * Temp access is checked on the parent and the user's role against the child's service, but
     * the member is added to the parent zid, not to the child.
     */
    public static boolean addTempMemberForParent(int orgType, String zid, int childOrgType, String childZid, String zuid, String[] zarids) throws IAMException {
        validateAndGetAppServiceFromZID(orgType, zid, true);
        validateAppServiceTempAccess(orgType, zid);
        validateChildAppService(orgType, zid, childOrgType, childZid);
        validateUser(childOrgType, zuid);
        return addTempMemberToAppService(orgType, zid, zuid, zarids);
    }

    /**
     * Replaces the single user-type-6 member. None gives TEMP105 and the same zuid gives TEMP106.
     * The old member is deleted first and the new one is added only when the delete reports
     * success; otherwise false is returned and nothing is added.
     */
    private static boolean transferTempMemberToAppService(int orgType, String zid, String zuid, String[] zarids) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldTempMem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE, Integer.valueOf(6))).build());
        if (oldTempMem == null) {
            throw new IAMException(IAMException.IAMErrorCode.TEMP105);
        }
        if (oldTempMem.getZuid().equals(zuid)) {
            throw new IAMException(IAMException.IAMErrorCode.TEMP106);
        }
        boolean isTempUserDeleted = RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType, oldTempMem.getZuid()).addAttribute("temp_user", true));
        if (isTempUserDeleted) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = null;
            AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
            if (orgTypeObj.isServiceOrg()) {
                memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid).setUserType(6).setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt()).build();
            } else if (orgTypeObj.isAppAccountType()) {
                memb = convertToMemberProto(orgType, zid, zuid, zarids);
            }
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType).addAttribute("temp_user", Boolean.valueOf(true)), memb);
            return true;
        }
        return false;
    }

    /**
     * Same checks as addTempMember, except that the caller must also be working inside this app
     * service (validateCurrentAppService).
     */
    public static boolean transferTempMember(int orgType, String zid, String zuid, String[] zarids) throws IAMException {
        validateCurrentAppService(orgType, zid);
        validateAppServiceTempAccess(orgType, zid);
        validateUser(orgType, zuid);
        return transferTempMemberToAppService(orgType, zid, zuid, zarids);
    }

    /**
     * Parent variant of transferTempMember: the child must belong to the parent and the user is
     * checked against the child's service, while the swap happens on the parent.
     */
    public static boolean transferTempMemberForParent(int orgType, String zid, int childOrgType, String childZid, String zuid, String[] zarids) throws IAMException {
        validateCurrentAppService(orgType, zid);
        validateAppServiceTempAccess(orgType, zid);
        validateChildAppService(orgType, zid, childOrgType, childZid);
        validateUser(childOrgType, zuid);
        return transferTempMemberToAppService(orgType, zid, zuid, zarids);
    }

    /**
     * Deletes every member of user type 6 under this sub-org type in one call, after checking the
     * caller is working inside this app service.
     */
    public static boolean deleteTempMember(int orgType, String zid) throws IAMException {
        validateCurrentAppService(orgType, zid);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        return RestProtoUtil.DELETE(AccountsInternal
                .getServiceOrgMemberURI(orgOrgType, zid, orgType)
                .getQueryString()
                .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE, Integer.valueOf(6)))
                .build()
                .addAttribute("temp_user", Boolean.valueOf(true)));
    }

    /**
     * Copies the custom params into a JSONObject. Values that are valid email ids are logged in
     * masked form and cause SORG157 when "validate.invitation.custom.param" is on. Any other
     * exception is logged and stops the loop, so the keys copied so far are still returned. An
     * empty or null map, or an empty result, gives null.
     */
    public static JSONObject validateCustomParams(int orgType, String zid, VOMap<Object> customParam) throws IAMException {
        JSONObject job = null;
        if (customParam != null && !customParam.isEmpty()) {
            try {
                Set<String> keys = customParam.keySet();
                job = new JSONObject();
                for (String key : keys) {
                    Object value = customParam.get(key);
                    if (value instanceof String && IAMUtil.isValidEmailId((String) value)) {
                        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
                        LOGGER.log(Level.WARNING, "Invitation CustomParam contains EmailId :: SERVICE_NAME : {0} ORG_TYPE : {1} ZAAID : {2} CUSTOM_KEY : {3} CUSTOM_VALUE : {4}", new Object[] { serviceName, Integer.valueOf(orgType), zid, key, IAMUtil.getMorphedValue("@", (String) value) });
                        if (Boolean.valueOf(AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("validate.invitation.custom.param", "false")).booleanValue()) {
                            throw new IAMException(IAMException.IAMErrorCode.SORG157);
                        }
                    }
                    job.put(key, value);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Invalid param map", e);
                if (e instanceof IAMException) {
                    IAMException ex = (IAMException) e;
                    if (IAMException.IAMErrorCode.SORG157.getErrorCode().equals(ex.getErrorCode())) {
                        throw ex;
                    }
                }
            }
            return !job.isEmpty() ? job : null;
        }
        return null;
    }

    /**
     * Adds or removes a child zid on a bundle. App account bundles are loaded without the enabled
     * check to get the owning zaid the URI needs; service org bundles are addressed directly by
     * org type. Removal filters on the child org type as well as the child zid.
     */
    public static void addChildZIDToBundle(int orgType, String bundleZid, int childOrgType, String childZid, boolean isAssociating) throws Exception {
        if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
            AppService app = validateAndGetAppServiceFromZID(orgType, bundleZid, false);
            if (isAssociating) {
                AccountsProto.Account.AppAccount.AppAccountChildZID.Builder builder = AccountsProto.Account.AppAccount.AppAccountChildZID.newBuilder().setChildOrgType(childOrgType).setChildZid(childZid);
                Accounts.getAppAccountChildZIDURI(app.getZaid(), bundleZid).POST(builder.build());
            } else {
                Accounts.getAppAccountChildZIDURI(app.getZaid(), bundleZid, childZid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNTCHILDZID.CHILD_ORG_TYPE, Integer.valueOf(childOrgType))).build().DELETE();
            }
        } else if (isAssociating) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID child = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID.newBuilder().setChildOrgType(childOrgType).setChildZid(childZid).build();
            AccountsInternal.getServiceOrgChildZIDURI(orgType, bundleZid).POST(child);
        } else {
            AccountsInternal.getServiceOrgChildZIDURI(orgType, bundleZid, childZid).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCHILDZID.CHILD_ORG_TYPE, Integer.valueOf(childOrgType))).build().DELETE();
        }
    }

    /**
     * Removes zaaid's auto-provision sync entries for the service, first from the account-level
     * setting and then from every app account setting of the same name. A null result from
     * getRemovedSyncConfiguration means nothing was removed there, an empty one deletes the
     * setting, and any other value is written back. If nothing was removed anywhere, AA114 is
     * thrown.
     */
    public static void removeAllAccountMemberSync(String zaid, int orgType, String zaaid) throws IAMException {
        if (!IAMUtil.isValid(new Object[] { zaid, zaaid })) {
            return;
        }
        boolean isOrgSyncRemoved = false;
        boolean isAppAccSyncRemoved = false;
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
        // In a development setup the current service's name replaces the one derived from the org
        // type, when there is a current service.
        if (Util.isDevelopmentSetup()) {
            serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        AccountsProto.Account.AccountConfiguration orgConf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if (orgConf != null) {
            String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), zaaid, serviceName, false);
            if (newpolVal != null) {
                isOrgSyncRemoved = true;
                if (!newpolVal.isEmpty()) {
                    RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), AccountsProto.Account.AccountConfiguration.newBuilder()
                            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                            .setConfigValue(newpolVal).build());
                } else {
                    RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                }
            }
        }
        // The same placeholder is passed for the zaaid and sub-service type and an array is read
        // back; each element's parent supplies the real zaaid and type for the update or delete.
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAppAccountConfigurationURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID
                .getConfigName()));
        if (appConfs != null) {
            for (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs) {
                String newpolVal = CSUtil.getRemovedSyncConfiguration(appConf.getConfigValue(), zaaid, serviceName, false);
                if (newpolVal != null) {
                    isAppAccSyncRemoved = true;
                    if (!newpolVal.isEmpty()) {
                        RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID
                                .getConfigName()), AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                                .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                                .setConfigValue(newpolVal).build());
                    } else {
                        RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID
                                .getConfigName()));
                    }
                }
            }
        }
        if (!isAppAccSyncRemoved && !isOrgSyncRemoved) {
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
    }

    /**
     * Same value as the literal fallback used for ordinary app accounts in
     * getOrgAppAccountServicePolicyCount.
     */
    public static final String DEFAULT_APPACCOUNT_SERVICE_COUNT = "10";

    /**
     * Same value as the literal fallback used for client app accounts in
     * getOrgAppAccountServicePolicyCount.
     */
    public static final String DEFAULT_CLIENT_APPACCOUNT_SERVICE_COUNT = "100";

    /**
     * Lookup order: the org's policy named appName plus the count suffix, then the app's own
     * setting, then the accounts-wide setting with a built-in default. A CLIENT accountType
     * (case-insensitive) switches to the client setting names and the default 100 instead of 10.
     * Values that are not numbers make parseInt throw.
     */
    public static int getOrgAppAccountServicePolicyCount(String zaid, String appName, String accountType) throws Exception {
        if (!Util.isValid(appName)) {
            throw new IAMException(IAMException.IAMErrorCode.AA100);
        }
        AccountsProto.Account.Policy policy = Accounts.getPolicyURI(zaid, appName + AccountsInternalConst.AccountsInternalPolicy.APP_ACCOUNT_COUNT_SUFFIX.getPolicyName()).GET();
        int allowedappAcc = 10;
        if (policy != null) {
            allowedappAcc = Integer.parseInt(policy.getPolicyValue());
        } else {
            String confName = "default.appaccount.service.count";
            String defaultCount = "10";
            String appConfigName = "default.appaccount.count";
            if (accountType != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(accountType)) {
                confName = "default.client.appaccount.service.count";
                defaultCount = "100";
                appConfigName = "default.client.appaccount.count";
            }
            String appConfig = AppConfiguration.getConfiguration(appName, appConfigName, null);
            appConfig = (appConfig != null) ? appConfig : AccountsConfiguration.getConfiguration(confName, defaultCount);
            if (Util.isValid(appConfig)) {
                allowedappAcc = Integer.parseInt(appConfig);
            }
        }
        return allowedappAcc;
    }

    /**
     * Appends value to the list under key, creating the list on first use; duplicate values are
     * kept.
     */
    public static void addErrorResponse(String key, String value, Map<String, List<String>> result) {
        if (!result.containsKey(key)) {
            result.put(key, new ArrayList());
        }
        ((List<String>) result.get(key)).add(value);
    }

    /**
     * Same as addErrorResponse for a VOMap, except that a null map is ignored instead of failing.
     */
    public static void addResponse(String key, String value, VOMap<List<String>> result) {
        if (result == null) {
            return;
        }
        if (!result.containsKey(key)) {
            result.put(key, new ArrayList());
        }
        ((List) result.get(key)).add(value);
    }

    /**
     * Pausing writes the PAYMENT_STATUS setting with value 5 and resuming deletes it. App accounts
     * address it by zaid, zid and sub-service type; service orgs use the converted org type.
     * Returns true unless a call throws.
     */
    private static boolean pauseAppService(String zaid, int orgType, String zid, boolean toPause, boolean isAppAccount) throws IAMException {
        URI appServConfigURI = null;
        Message appServConfig = null;
        if (isAppAccount) {
            appServConfigURI = Accounts.getAppAccountConfigurationURI(zaid, zid, orgType, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName());
            if (toPause) {
                appServConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                        .setConfigName(AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName())
                        .setConfigValue(String.valueOf(5)).build();
            }
        } else {
            appServConfigURI = AccountsInternal.getServiceOrgConfigurationURI(ServiceOrgUtil.getconvertedOrgType(orgType), zid, orgType, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS
                    .getConfigName());
            if (toPause) {
                appServConfig = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
                        .setConfigName(AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName())
                        .setConfigValue(String.valueOf(5)).build();
            }
        }
        if (toPause) {
            RestProtoUtil.POSTonPUT(appServConfigURI, appServConfig);
        } else {
            RestProtoUtil.DELETE(appServConfigURI);
        }
        return true;
    }

    /**
     * Only top-level app services can be paused here (APSER105 when a parent is set), asking for
     * the state already held gives APSER106, and app accounts must have a zaid (O101).
     */
    public static boolean pauseAppService(int orgType, String zid, boolean toPause) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        AppService appservice = validateAndGetAppServiceFromZID(orgType, zid, true);
        if (appservice.getParentOrgType() != -1 || appservice
                .getParentZaaid() != -1L) {
            throw new IAMException(IAMException.IAMErrorCode.APSER105);
        }
        if (appservice.isPaused() == toPause) {
            throw new IAMException(IAMException.IAMErrorCode.APSER106);
        }
        AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        String zaid = appservice.getZaid();
        if (orgTypeObj.isAppAccountType() && !IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        return pauseAppService(zaid, orgType, zid, toPause, orgTypeObj.isAppAccountType());
    }

    /**
     * Pauses or resumes the parent first, so any error there aborts the whole call, and then each
     * child. Child failures are collected as error code mapped to "orgType:zid" entries instead of
     * thrown; the result is null when every child succeeded.
     */
    public static Map<String, List<String>> pauseAppService(int parentOrgType, String parentZid, Map<String, List<String>> childAppServices, boolean toPause) throws IAMException {
        if (parentOrgType == -1 || !IAMUtil.isValid(parentZid) || !IAMUtil.isValidMap(childAppServices)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        pauseAppService(parentOrgType, parentZid, toPause);
        Map<String, List<String>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : childAppServices.entrySet()) {
            // Keys are org types as text; Integer.parseInt throws on a non-numeric key, which
            // leaves the method after the parent has already been changed.
            int orgType = Integer.parseInt(entry.getKey());
            List<String> zids = entry.getValue();
            if (orgType == -1 || !IAMUtil.isValidCollection(zids)) {
                LOGGER.log(Level.INFO, "Invalid paramater passed : ", entry.getKey());
            } else {
                AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
                if (orgTypeObj == null) {
                    addErrorResponse(IAMException.IAMErrorCode.AA115.getErrorCode(), orgType + ":" + String.join(", ", zids), result);
                } else {
                    for (String zid : zids) {
                        if (!IAMUtil.isValid(zid)) {
                            addErrorResponse(IAMException.IAMErrorCode.Z103.getErrorCode(), orgType + ":" + zid, result);
                        } else {
                            try {
                                AppService appservice = validateAndGetAppServiceFromZID(orgType, zid, true);
                                String zaid = appservice.getZaid();
                                if (orgTypeObj.isAppAccountType() && !IAMUtil.isValid(zaid)) {
                                    addErrorResponse(IAMException.IAMErrorCode.O101.getErrorCode(), orgType + ":" + zid, result);
                                } else if (appservice.isPaused() == toPause) {
                                    addErrorResponse(IAMException.IAMErrorCode.APSER106.getErrorCode(), orgType + ":" + zid, result);
                                } else if (parentOrgType != appservice.getParentOrgType() || !parentZid
                                        .equals(String.valueOf(appservice.getParentZaaid()))) {
                                    LOGGER.log(Level.INFO, "Invalid Parent AppService. ORG_TYPE {0}, ZID {1}, PARENT_ORG_TYPE {2}, PARENT_ZID {3}", new Object[] { Integer.valueOf(appservice.getOrgType()), appservice
                                            .getZid(),
                                            Integer.valueOf(appservice.getParentOrgType()), Long.valueOf(appservice.getParentZaaid()) });
                                    addErrorResponse(IAMException.IAMErrorCode.APSER104.getErrorCode(), orgType + ":" + zid, result);
                                } else {
                                    pauseAppService(zaid, orgType, zid, toPause, orgTypeObj.isAppAccountType());
                                }
                            } catch (Exception e) {
                                LOGGER.log(Level.INFO, "Exception while pause AppService. ORG_TYPE {0}, ZID {1} -- {2}", new Object[] { Integer.valueOf(orgType), zid, e });
                                // The error code is the key for IAMExceptions; for any other
                                // exception its message is used, so unrelated failures with the
                                // same message share one list.
                                String errorKey = e instanceof IAMException ? ((IAMException) e).getErrorCode() : e.getMessage();
                                addErrorResponse(errorKey, orgType + ":" + zid, result);
                            }
                        }
                    }
                }
            }
        }
        return IAMUtil.isValidMap(result) ? result : null;
    }

    /**
     * Excludes app account services whose status is 2 or 4, the same pair
     * isClosedAppAccountService treats as closed.
     */
    public static Criteria getCriteriaForNotClosedAppAccountService() {
        return new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_IN, new Object[] { Integer.valueOf(2), Integer.valueOf(4) });
    }

    /**
     * Member status counterpart of the service filter: status 2 and 4 are left out.
     */
    public static Criteria getCriteriaForNotClosedAppAccountMember() {
        return new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_IN, new Object[] { Integer.valueOf(2), Integer.valueOf(4) });
    }

    /**
     * Exact complement of getCriteriaForNotClosedAppAccountMember.
     */
    public static Criteria getCriteriaForClosedAppAccountMember() {
        return new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[] { Integer.valueOf(2), Integer.valueOf(4) });
    }

    public static Criteria getCriteriaForClosedServiceOrgMember() {
        return new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[] { Integer.valueOf(2), Integer.valueOf(4) });
    }

    /**
     * Uses the same two status values as the closed and not-closed criteria above, so an in-memory
     * check agrees with the query filters.
     */
    public static boolean isClosedAppAccountService(AccountsProto.Account.AppAccount.AppAccountService appService) {
        return (appService.getAccountStatus() == 2 || appService.getAccountStatus() == 4);
    }

    public static boolean isClosedAppAccountMemberStatus(int memberStatus) {
        return (memberStatus == 2 || memberStatus == 4);
    }

    /**
     * Status 2 widens to both closed values (2 or 4), -1 selects everything not closed, and any
     * other value is matched exactly; for example 4 matches only 4, while 2 matches 2 and 4.
     */
    public static Criteria getCriteriaForAccountMemberStatus(int memberStatus) {
        if (memberStatus == 2) {
            return getCriteriaForClosedAppAccountMember();
        }
        if (memberStatus != -1) {
            return new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(memberStatus));
        }
        return getCriteriaForNotClosedAppAccountMember();
    }
}
