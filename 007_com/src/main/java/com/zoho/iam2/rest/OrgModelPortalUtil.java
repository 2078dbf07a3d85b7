/*
 * Reads and changes app accounts that belong to a client portal, together with their per-type
 * services, members and member roles, addresses, logos, attributes, portal mappings, account
 * emails and app passwords. Most methods first pass orgType through
 * ServiceOrgUtil.getconvertedOrgType and reject a result of -1 with AA115. They then resolve the
 * owning zaid, build a resource URI through Accounts, and run it through RestProtoUtil or through
 * the URI's own GET, POST, PUT or DELETE. The zaid comes from the client portal bound to the
 * current thread when there is one, and otherwise from a lookup by zaaid or zuid. getAppAccountURI
 * is the shared query builder behind the app account reads.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Declares no fields besides the logger, so every result depends only on the arguments and on the
 * request and portal context that the helper calls read from the current thread. Most methods are
 * instance methods, so callers need an instance even though no state is kept between calls.
 */
public class OrgModelPortalUtil {

    /**
     * One class-wide logger. It records the zaid fallbacks, CRM push progress, failures while
     * closing accounts or auditing, and API usage with ids in the portal range.
     */
    public static final Logger LOGGER = Logger.getLogger(OrgModelPortalUtil.class.getName());

    /**
     * Builds the read URI that every app account getter here uses. A zaaid of -1 targets every app
     * account under zaid, and any other value targets that single account. The URI always asks for
     * the service, configuration and service-info sub-resources. orgType is -1 when the caller
     * wants no service-type filter, and orgOrgType is only consulted in that case.
     */
    public static Accounts.AppAccountURI getAppAccountURI(String zaid, int orgOrgType, long zaaid, int orgType, Criteria criteria) throws IAMException {
        Accounts.AppAccountURI appAccountURI = null;
        if (zaaid == -1l) {
            appAccountURI = Accounts.getAppAccountURI(zaid);
        } else {
            appAccountURI = Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid));
        }
        QueryString queryString = null;
        Criteria subServiceCriteria = null;
        // A real orgType narrows the APPACCOUNTSERVICE sub-resource to that sub-service type. The
        // same Criteria object is later merged into the main query so that the parent rows are
        // filtered as well.
        if (orgType != -1) {
            subServiceCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Integer.valueOf(orgType));
        } else {
            orgType = orgOrgType;
        }
        // Only the two configuration rows named by IS_CRM_PUSH_DISABLED and PAYMENT_STATUS are
        // fetched. The service and service-info sub-resources come back in full, apart from the
        // type filter on services.
        queryString = appAccountURI.getQueryString()
                .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), subServiceCriteria)
                .addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(),
                        new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName()).or(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName()))
                .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table());
        // Worked case: orgType 5 with criteria zid=7 gives query criteria zid=7 AND sub-service
        // type 5. orgType 5 with null criteria gives just the type filter. Caller criteria are
        // accepted only together with a type filter. orgType -1 with any criteria ends in Z101,
        // carrying the R103 description, instead of running an unfiltered query.
        if (subServiceCriteria != null) {
            criteria = criteria != null ? criteria.and(subServiceCriteria) : subServiceCriteria;
            queryString = queryString.setCriteria(criteria);
        } else if (criteria != null){
            throw new IAMException(IAMException.IAMErrorCode.Z101, ResourceException.ResourceErrorCode.R103.getDescription());
        }
        return (Accounts.AppAccountURI) queryString.build();
    }


    @Deprecated
    public String getZaid(long zaaid) throws IAMException {
        return getZaid(String.valueOf(zaaid));
    }

    /**
     * Prefers the zaid of the client portal bound to the current thread. When that is null it
     * resolves the zaid from the zaaid itself, and it logs that case at INFO with a fresh
     * Exception so the stack shows which caller had no portal context. The lookup result is
     * returned as is, and several callers test it for null.
     */
    public String getZaid(String zaaid) throws IAMException {
        String zaid = Util.getCurrentClientPortalZAID();
        if (zaid == null) {
            zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            String msg = "Thread Local ZAID null for : " + zaaid + " Fetched ZAID : " + zaid;
            LOGGER.log(Level.INFO, msg, new Exception());
        }        
        return zaid;
    }

    /**
     * Tries three sources in turn: the thread-bound client portal zaid, the zaid parsed from the
     * current request URI, and then IAMUtil's current client portal. If all three are null the
     * call fails with CP102, so unlike the zaaid overload it never returns null.
     */
    public String getZaid() throws IAMException {
        String zaid = Util.getCurrentClientPortalZAID();
        zaid = zaid == null ? ClientPortalUtil.getZAIDFromURI(IAMUtil.getCurrentRequest()) : zaid;
        if (zaid == null) {
            zaid = IAMUtil.getCurrentClientPortal();
        }
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.CP102);
        }
        return zaid;

    }

    /**
     * Fetches one app account by zaaid, limited to services of the given orgType. It returns null
     * when no zaid can be resolved, and also when the GET itself finds nothing.
     */
    public AccountsProto.Account.AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(zaaid);
        if (zaid == null) {
            return null;
        }
        AccountsProto.Account.AppAccount appAccount = RestProtoUtil.GET(getAppAccountURI(zaid, porgType, zaaid, orgType, null));
        return appAccount;
    }

    /**
     * Lists every app account the user zuid belongs to that carries a service of orgType. The zaid
     * is looked up from the zuid. The first GETS batch is collected and then each further page is
     * pulled while the URI reports hasNext, so large result sets are returned whole. An empty or
     * missing first batch gives null, not an empty list.
     */
    public List<AccountsProto.Account.AppAccount> getAllAppAccounts(final int orgType, final long zuid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null) {
            return null;
        }
        // The membership filter uses ACCOUNTMEMBER.ZID. getAppAccountURI ANDs it with the
        // sub-service type filter, so this call relies on orgType not being -1. A -1 there would
        // make getAppAccountURI throw Z101.
        Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Long.valueOf(zuid));
        Accounts.AppAccountURI uri = getAppAccountURI(zaid, orgOrgType, -1, orgType, accountMemCri);
        AccountsProto.Account.AppAccount[] appAccounts = RestProtoUtil.GETS(uri);
        if (appAccounts != null && appAccounts.length >= 1) {
            List<AccountsProto.Account.AppAccount> result = new ArrayList<>();
            for (int i = 0; i < appAccounts.length; i++) {
                result.add(appAccounts[i]);
            }
            if (uri.hasNext()) {
                while (uri.hasNext()) {
                    appAccounts = RestProtoUtil.next(uri);
                    for (int i = 0; i < appAccounts.length; i++) {
                        result.add(appAccounts[i]);
                    }
                }
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the app accounts in which the user zuid holds role zarid, limited to orgType
     * services. The guard reads as follows: a zarid that passes IAMUtil.isValid goes straight
     * through, and any other zarid must pass ServiceOrgUtil.isValidRole for orgType. When the
     * guard fails the method returns null rather than throwing. Only the single GETS result is
     * read.
     */
    public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType, long zuid, String zarid) throws IAMException {
        if (IAMUtil.isValid(zarid) || (!IAMUtil.isValid(zarid) && ServiceOrgUtil.isValidRole(orgType, zarid, true))) {
            int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
            if (porgType == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
            if (zaid == null) {
                return null;
            }
            Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Long.valueOf(zuid)).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid);
            AccountsProto.Account.AppAccount[] appAccounts = RestProtoUtil.GETS(getAppAccountURI(zaid, porgType, -1, orgType, criteria));
            if (appAccounts == null) {
                return null;
            }
            List<AccountsProto.Account.AppAccount> appAccountList = new ArrayList<>(appAccounts.length);
            for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
                appAccountList.add(appAccount);
            }
            return appAccountList;
        } else {
            return null;
        }
    }

    /**
     * Lists the user's app accounts of orgType filtered by membership state. memberStatus is used
     * directly as the IS_ACTIVE value, except that 2 is replaced by the closed-member criteria
     * from AppModelUtil. All pages are gathered through hasNext and next. A null first batch gives
     * null.
     */
    public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType, long zuid, int memberStatus) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null) {
            return null;
        }
        Criteria memStatusCriteria;
        // 2 : closed member
        if (memberStatus == 2) {
            memStatusCriteria = AppModelUtil.getCriteriaForClosedAppAccountMember();
        } else {
            memStatusCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(memberStatus));
        }
        Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Long.valueOf(zuid)).and(memStatusCriteria);
        Accounts.AppAccountURI uri = getAppAccountURI(zaid, porgType, -1, orgType,criteria);
        AccountsProto.Account.AppAccount[] appAccounts = RestProtoUtil.GETS(uri);
        if (appAccounts == null) {
            return null;
        }
        List<AccountsProto.Account.AppAccount> appAccountList = new ArrayList<>();
        for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
            appAccountList.add(appAccount);
        }
        while (uri.hasNext()) {
            appAccounts = RestProtoUtil.next(uri);
            for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
                appAccountList.add(appAccount);
            }
        }
        return appAccountList;
    }

    /**
     * Fetches up to 1000 app accounts by zaaid in one IN query. Null or empty input gives null,
     * and more than 1000 ids gives U122 before any lookup. The zaid is resolved from the first
     * zaaid only and used for the whole query, so every id is expected to sit under that same
     * zaid.
     */
    public List<AccountsProto.Account.AppAccount> _getAppAccounts(int orgType, final Long[] zaaids) throws IAMException {
        if (zaaids == null || zaaids.length < 1) {
            return null;
        }
        if (zaaids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (zaaids.length > 0) {
            String zaid = getZaid(zaaids[0].longValue());
            Criteria criteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids);
            AccountsProto.Account.AppAccount[] aas = RestProtoUtil.GETS(getAppAccountURI(zaid, orgOrgType, -1, orgType, criteria));
            if (aas != null) {
                List<AccountsProto.Account.AppAccount> apps = new ArrayList<>();
                for (AccountsProto.Account.AppAccount appAccount : aas) {
                    apps.add(appAccount);
                }
                return apps;
            }
        }
        return null;
    }


    /**
     * Groups the zaaids of the app accounts each user belongs to, keyed by the member's zid. The
     * input is capped at 1000 like _getAppAccounts, and the zaid is taken from the first zuid.
     * Example: members (zid 5, zaaid 10), (zid 5, zaaid 11) and (zid 6, zaaid 10) give {5: [10,
     * 11], 6: [10]}.
     */
    public VOMap<List<Long>> getZIDS(int orgType, final Long[] zuids) throws IAMException {
        if(zuids==null||zuids.length<1)
            return null;
        if(zuids.length>1000)
            throw new IAMException(IAMException.IAMErrorCode.U122);

        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
         if(porgType==-1)
             throw new IAMException(IAMException.IAMErrorCode.AA115);

        String zaid=RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
        Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids);
        // The literal marker string is passed where the other member URIs take a zaaid, and the
        // ZID IN criteria pick out the requested users. The orgType passed here is the caller's
        // value, not the converted one.
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid,"_@DOUBLE_SLASH@",Integer.valueOf(orgType)).getQueryString().setCriteria(criteria).build());
        if(members==null)
            return null;
        VOMap<List<Long>> voMap=new VOMap<>();
        for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member:members){
            String zuid=member.getZid();
            // A list is created on the first sighting of each zid and then reused, so the order of
            // zaaids per user follows the order the members came back in.
            List<Long> zaaids=voMap.get(zuid);
            if(zaaids==null){
                zaaids=new ArrayList<>();
                voMap.put(zuid,zaaids);
            }
            zaaids.add(IAMUtil.getLong(member.getParent().getZaaid()));
        }
        return voMap;
    }

    /**
     * Reads one app account by zaaid, asking the query to include only the member row for zuid. It
     * returns null when the GET finds no match.
     */
    public AccountsProto.Account.AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Long.valueOf(zuid));
        memberCriteria.and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(1));
        AccountsProto.Account.AppAccount appAccount = RestProtoUtil.GET(getAppAccountURI(getZaid(String.valueOf(zaaid)), orgOrgType, zaaid, orgType, memberCriteria));
        return appAccount;
    }

    /**
     * Returns every app account under zaid that has an orgType service, read through
     * RestProtoUtil.getAllMessages. A zaid of -1 short-circuits to null before any type check. An
     * empty result also gives null.
     */
    public List<AccountsProto.Account.AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException {
        if (zaid == -1l) {
            return null;
        }
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        AccountsProto.Account.AppAccount[] apps = RestProtoUtil.getAllMessages(getAppAccountURI(String.valueOf(zaid), porgType, -1, orgType, null));
        if (apps != null && apps.length > 0) {
            List<AccountsProto.Account.AppAccount> appAccounts = new ArrayList<>();
            for (AccountsProto.Account.AppAccount app : apps) {
                appAccounts.add(app);
            }
            return appAccounts;
        }
        return null;
    }


    /**
     * Reads the single member record for zuid in the orgType service of the app account, with that
     * member's role rows attached through the ACCOUNTMEMBERROLE sub-resource.
     */
    public AccountsProto.Account.AppAccount.AppAccountService.AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        return RestProtoUtil.GET(Accounts.getAccountMemberURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
    }

    /**
     * @deprecated use {@link #getMemberCount(int, java.lang.String, int) }
     */
    @Deprecated
    public long getMemberCount(int orgType, long zaaid, int status) throws IAMException {
        // Kept only for long callers. It forwards to the String overload unchanged.
        return getMemberCount(orgType, String.valueOf(zaaid), status);
    }
    
    /**
     * Counts the members of the orgType service on the app account. A status of -1 counts every
     * member. Any other status is turned into criteria by
     * AppModelUtil.getCriteriaForAccountMemberStatus and the URI is rebuilt with that filter
     * before COUNT.
     */
    public long getMemberCount(int orgType, String zaaid, int status) throws IAMException {
        Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(getZaid(zaaid), zaaid, Integer.valueOf(orgType));
        if(status != -1) {
            accURI = accURI.getQueryString().setCriteria(AppModelUtil.getCriteriaForAccountMemberStatus(status)).build();
        }
        return RestProtoUtil.COUNT(accURI);
    }

    /**
     * Reports whether a logo resource exists for the app account. It returns false, without a
     * request, when no zaid can be resolved.
     */
    public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException {
        String zaid = getZaid(zaaid);
        if (zaid != null) {
            AccountsProto.Account.AppAccount.AppAccountLogo logo = RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid));
            return logo != null;
        }
        return false;
    }

    /**
     * Returns logo metadata under the keys view_permission, modified_time and created_time, or
     * null when there is no zaid or no logo. Missing fields fall back to defaults: the PUBLIC
     * permission value as a string, and -1 for each time.
     */
    public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException {
        String zaid = getZaid(zaaid);
        if (zaid != null) {
            AccountsProto.Account.AppAccount.AppAccountLogo logo = RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid));
            if (logo == null) {
                return null;
            }
            VOMap<Object> vomap = new VOMap<>();
            vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
            vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
            vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
            return vomap;
        }
        return null;
    }

    /**
     * Reads the address of the given type and converts it with ProtoToZliteUtil.toAddress. The
     * proto is passed on even when the GET finds nothing, so the result for a missing address
     * depends on that converter.
     */
    public Address getAddress(int orgType, long zaaid, int addressType) throws IAMException {
        AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = RestProtoUtil.GET(Accounts.getAppAccountAddressURI(getZaid(zaaid), zaaid, addressType));
        return ProtoToZliteUtil.toAddress(appAccountAddress);
    }

    /**
     * Like the zuid/zarid lookup above, but it uses the caller's zaid directly instead of deriving
     * it from zuid. It converts and checks orgType itself, and it returns null when the GETS finds
     * nothing.
     */
    public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        Criteria appAccCri = new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, Integer.valueOf(orgOrgType));
        appAccCri.and(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Long.valueOf(zuid)).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid);
        Accounts.AppAccountURI appUri = getAppAccountURI(String.valueOf(zaid), orgOrgType, -1, orgType, appAccCri);
        AccountsProto.Account.AppAccount[] accounts = RestProtoUtil.GETS(appUri);
        List<AccountsProto.Account.AppAccount> appAccounts = null;
        if (accounts != null) {
            appAccounts = new ArrayList<>();
            for (AccountsProto.Account.AppAccount aa : accounts) {
                appAccounts.add(aa);
            }
            return appAccounts;
        }
        return null;
    }

    /**
     * Returns the zaaid the user marked as default for the service tied to orgType, or -1 when
     * none is stored. The environment is normalised first. Production reads from
     * UserServiceDetails once the default.servicedetails.migrated configuration is "true", and
     * every other case reads a per-environment user preference.
     */
    public Long getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        String appID = CSUtil.getServiceAppID(orgType);
        // In a development setup, only the current service's app accounts are checked
        if (Util.isDevelopmentSetup()) {
            Service serv = Util.getCurrentService();
            if (serv != null) {
                appID = String.valueOf(serv.getServiceId());
            }
        }
        // A null app ID means orgType maps to no service app, even after the development override
        // above, so the call stops with AA115.
        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        Long defZaaid = -1l;
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        // Both branches only overwrite defZaaid when the stored value passes Util.isValid. An
        // empty or absent setting therefore leaves the -1 default in place.
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
            AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
            }
        } else {
            // The preference key depends on the environment through Util.getDefaultOrgKey, so each
            // environment keeps its own default.
            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
            }
        }
        return defZaaid;
    }

    /**
     * Pages through the members of the orgType service on the app account, with their role rows
     * attached. A null zarid lists every member, and otherwise only members holding that role.
     * start and limit go straight to setLimit. A null GETS result gives null.
     */
    public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
        String zaid = getZaid(zaaid);
        Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType));
        Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();
        qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
        if (zarid != null) {
            qs.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
        }
        qs.setLimit(start, limit);
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = RestProtoUtil.GETS(uri);
        if (members == null) {
            return null;
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accountMems = new ArrayList<>(members.length);
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
            accountMems.add(member);
        }
        return accountMems;
    }


    /**
     * Creates a new app account with one service of orgType and the given initial members, then
     * returns the new zaaid. It returns -1 and creates nothing when both the ZOID and the creator
     * are -1. Once the POST succeeds, the CRM push and the ticket-clear notification follow. A
     * failure inside the CRM push is only logged and never undoes the creation.
     */
    public long addAppAccount(int orgType, AppAccount appAccount, List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members) throws IAMException {
        if (appAccount.getZOID() == -1l && appAccount.getCreatedBy() == -1l) {
            return -1;//don't add app account for ZOID;
        }
        // Passing -1 as the zaaid means the zaid comes from the thread-bound client portal when
        // there is one. Otherwise it comes from a lookup by the id -1, which is logged.
        String zaid = getZaid(-1l);
        int isExposed = appAccount.isExposed();

        // An isExposed value that is not a known OrgExposedTypes value is replaced by NORMAL_ORG,
        // so the stored flag always names a defined type.
        if (AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed) == null) {
            isExposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
        }
        int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
        int serviceType = -1;
        String appName = null;
        // A missing screen name is generated as the org name plus the current epoch milliseconds.
        // For example, org name Sales at 1234 ms becomes "Sales_1234".
        if (appAccount.getScreenName() == null) {
            String screenName = appAccount.getOrgName() + "_" + System.currentTimeMillis();
            appAccount.setScreenName(screenName);
        }
        serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (serviceType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // The app account row is named after the converted serviceType. The service row below is
        // named after the caller's orgType, so the two names can differ when orgType is a
        // sub-type.
        appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);

        // If the app is not available, get app name from the current service
        String serviceAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        // When orgType's service name does not resolve to a registered app, the current service's
        // name is used instead when there is one. If no name remains, the service row gets an
        // empty app name.
        if (serviceAppName != null && com.zoho.accounts.internal.util.Util.getApp(serviceAppName) == null) {
            serviceAppName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceAppName;
        }

        final AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
                .setSubServiceType(orgType)
                .setAppName(serviceAppName != null ? serviceAppName : "")
                .setZuid(String.valueOf(appAccount.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment);

        if (members != null) {
            for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : members) {
                accBuilder.addAccountMember(mem);
            }
        }
        Accounts.AppAccountURI appURI = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid);
        // The POST carries the x-appaccount-type-missmatch attribute whenever the converted type
        // differs from the requested orgType, marking the request as creating an account under a
        // parent type.
        if (serviceType != orgType) {
            appURI.addAttribute("x-appaccount-type-missmatch", true);
        }

        // The POST response's resource instance is the new zaaid as a string. The CRM push logs
        // use it, and it is parsed to long on return.
        final String zaaid = RestProtoUtil.POST(appURI, AccountsProto.Account.AppAccount.newBuilder()
                .setAppName(appName)
                .setScreenName(appAccount.getScreenName())
                .setDisplayName(appAccount.getOrgName())
                .setZuid(String.valueOf(appAccount.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment)
                .addAppAccountService(accBuilder)
                .setServiceType(serviceType)
                .build()).getResourceInstance();
        // CRM data push
        try {
            // The push runs only when this zaid appears in the CRM_PUSH_ENABLED_CLIENT_PORTALS
            // comma-separated list and Util.isCRMPushEnabledForAppAccount also agrees for this
            // account.
            if (AccountsConfiguration.CRM_PUSH_ENABLED_CLIENT_PORTALS.checkCommaSpearatedList(zaid, false) && Util.isCRMPushEnabledForAppAccount(zaaid, appAccount, appName, appAccount.getIsPartnersOrg())) {
                LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
                boolean isValidIp = false;
                String remoteIP = null;
                try {
                    // IP resolution: when the CRM mark data already holds IP_Address, isValidIp is
                    // set and that stored value is sent. Otherwise the request's remote IP is
                    // added to the mark data, creating the JSON object if needed, only when it is
                    // valid and not private. In every other case remoteIP, which may still be null
                    // or private, is what gets sent. Errors here are logged and do not stop the
                    // push.
                    if (appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address")) {
                        isValidIp = true;
                    } else if (IAMUtil.getCurrentRequest() != null) {
                        remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                        if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                            JSONObject crmData = appAccount.getCRMMarkData();
                            if (crmData != null) {
                                crmData.put("IP_Address", remoteIP);
                                appAccount.setCRMMarkData(crmData);
                            } else {
                                crmData = new JSONObject();
                                crmData.put("IP_Address", remoteIP);
                                appAccount.setCRMMarkData(crmData);
                            }
                        } else {
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid {0} ip {1}", new Object[]{zaaid, remoteIP});
                        }
                    } else {
                        LOGGER.log(Level.INFO, "Current request not found while creating zaaid {0}", zaaid);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip", e);
                }
                String portalName = Util.clientPortalAPI.getClientPortalConfiguration(zaid, "portal.name");
                String orgName = appAccount.getOrgName();
                // For a CRM-type account the placeholder org name "CRMUser" is sent as an empty
                // string, and the log uses appAccount.getZaaid() rather than the new zaaid.
                if (serviceType == AccountsConstants.OrgType.CRM.getType() && "CRMUser".equals(orgName)) // CRMUser is dummy name, avoid it while posting AppAccounts of crm service
                {
                    orgName = "";
                    LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[]{appAccount.getZaaid(), appAccount.getCreatedBy()});
                }
                // A push.crm.is.bundle setting of "false" for the app, which is also the default,
                // pushes under appName with the cleaned org name. Otherwise a push happens only
                // when a bundle type is set. It uses the bundle's service name when that is valid,
                // keeps appName when it is not, and sends the raw org name.
                if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
                    LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
                    AuditProxy.getAuditAPI().sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, "" + appAccount.getCreatedBy(), appAccount.getCRMMarkData(), portalName, isValidIp ? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
                } else if (appAccount.getBundleType() != -1) {
                    String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
                    if(!IAMUtil.isValid(customServiceName)){
                        LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid, appName});
                    }
                    LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, appAccount.getBundleType(), customServiceName, appName});
                    appName = IAMUtil.isValid(customServiceName)? customServiceName:appName;
                    AuditProxy.getAuditAPI().sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, "" + appAccount.getCreatedBy(), appAccount.getCRMMarkData(), portalName, isValidIp ? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }

        // clearing the ticket for the org creator
        NotificationUtil.notifyUserTicketClear(String.valueOf(appAccount.getCreatedBy()), orgType);

        return Long.parseLong(zaaid);
    }

    /**
     * Sets the account status on the orgType service of the app account, not on the parent
     * account. It returns true whenever the PUT does not throw.
     */
    public boolean changeAppAccountStatus(int orgType, long zaaid, int status) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType)), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());
        return true;
    }

    /**
     * Closing takes two steps. First every member of the orgType service is deleted, with member
     * auditing skipped. Then the parent account is closed, but only when it exists, is not already
     * at status 2, has at least one service, and every service is closed according to
     * AppModelUtil. Any of those misses gives false. The member deletion happens first and stays
     * in effect whatever the second step returns.
     */
    public boolean closeAppAccount(final int orgType, final long zaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(String.valueOf(zaaid));
        // Close member
        RestProtoUtil.DELETE((Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)).addAttribute("skip.member.audit", "true"));
        // Close Application
        try {
            // Re-reads the account with its services after the member deletion, so the
            // closed-service check sees the state left by that deletion.
            AccountsProto.Account.AppAccount app = RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid)).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));

            // close only if the account is not already closed (status 2) and all its services are closed
            if (app == null || app.getAccountStatus() == 2 || app.getAppAccountServiceCount() <= 0) {
                return false;
            }
            for (AccountsProto.Account.AppAccount.AppAccountService service : app.getAppAccountServiceList()) {
                if (!AppModelUtil.isClosedAppAccountService(service)) {
                    return false;
                }
            }
            // The status 2 update renames the screen name with a _closed_ suffix and the epoch
            // millis. For example, team at 1234 ms becomes team_closed_1234. The type mismatch
            // attribute is added when the stored service type differs from orgType.
            Accounts.AppAccountURI appURI = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid));
            if (app.getServiceType() != orgType) {
                appURI.addAttribute("x-appaccount-type-missmatch", true);
            }
            RestProtoUtil.PUT(appURI, AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName() + "_closed_" + System.currentTimeMillis()).build());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when closing AppAccount and setting its screenname", e);
            return false;
        }

        return true;
    }

    /**
     * Adds one member to the orgType service after checking roles with ServiceOrgUtil.isValidRole.
     * When the member carries role rows each zarid is checked, and otherwise the member's own
     * zarid is checked. The first invalid role raises AA105 before anything is posted.
     */
    public boolean addMember(int orgType, long zaaid, AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (member.getAccountMemberRoleCount() > 0) {
            for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole : member.getAccountMemberRoleList()) {
                if (!ServiceOrgUtil.isValidRole(orgType, memberRole.getZarid(), true)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
            }
        } else {
            if (!ServiceOrgUtil.isValidRole(orgType, member.getZarid(), true)) {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
        }
        RestProtoUtil.POST(Accounts.getAccountMemberURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType)), member);
        return true;
    }

    /**
     * Posts the whole member list as one array in a single request to the orgType service of the
     * app account. An empty list still makes the POST call.
     */
    public boolean addMembers(int orgType, long zaaid, List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        RestProtoUtil.POST(Accounts.getAccountMemberURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType)), members.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[members.size()]));
        return true;
    }

    /**
     * @deprecated use {@link #getMembers(int, java.lang.String, java.util.List) }
     */
    @Deprecated
    public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getMembers(int orgType, String zaaid, final Long[] zuids) throws IAMException {
        // Kept only for callers with a Long array. It converts the ids to strings and forwards.
        return getMembers(orgType, zaaid, IAMUtil.convertToStringList(zuids));
    }

    /**
     * Looks up the members among the given user ids, with their roles, in one IN query on the
     * orgType service. A null or empty list gives null. More than 1000 ids gives U122 before any
     * lookup.
     */
    public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getMembers(int orgType, String zaaid, List<String> zuids) throws IAMException {
        if (!IAMUtil.isValidCollection(zuids)) {
            return null;
        }
        if (zuids.size() > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(getZaid(zaaid), zaaid, Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, zuids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = RestProtoUtil.GETS(uri);
        if (members == null) {
            return null;
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> memberList = new ArrayList<>(members.length);
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
            memberList.add(member);
        }

        return memberList;
    }

    /**
     * Replaces the role of up to 500 members with zarid. It validates the role first, then deletes
     * the listed users' current role rows in one criteria DELETE, then posts the new role to each
     * user in turn. A failure partway through leaves the earlier users changed and the rest
     * without roles. A ResourceException from this work is rethrown as Z101.
     */
    public boolean updateMembersRole(int orgType, long zaaid, Long[] zuids, String zarid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if (!ServiceOrgUtil.isValidRole(orgType, zarid, true)) {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        try {

            //Deleting the prev roles
            Accounts.getAccountMemberRoleURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids)).build().DELETE();
            //adding new roles
            for (Long zuid : zuids) {
                Accounts.getAccountMemberRoleURI(getZaid(zaaid), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
            }
            return true;
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        }
    }

    /**
     * Writes the address of the given type, or deletes that address when address is null. A
     * non-null address is converted to its proto and sent with POSTonPUT on the address URI.
     */
    public boolean updateAppAccountAddress(int orgType, long zaaid, int addressType, Address address) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (address != null) {
            AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType, address);
            RestProtoUtil.POSTonPUT(Accounts.getAppAccountAddressURI(getZaid(zaaid),zaaid,addressType), appAccountAddress);
        } else {
            RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(getZaid(zaaid),zaaid,addressType));
        }
        return true;
    }

    /**
     * Sets IS_ACTIVE to 1 for true and 0 for false on up to 500 listed members in one criteria
     * PUT. The size check comes before the orgType check, so an oversized list fails with U122
     * even for a bad type.
     */
    public boolean updateMembersStatus(int orgType, long zaaid, final Long[] zuids, boolean active) throws IAMException, ResourceException {
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(zaaid);
        Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids);
        RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(active ? 1 : 0).build());
        return true;
    }

    /**
     * Deletes the listed users from the orgType service in one criteria DELETE and returns
     * RestProtoUtil's result. This method applies no size cap.
     */
    public boolean deleteMembers(int orgType, long zaaid, final Long[] zuids) throws IAMException, ResourceException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(zaaid);
        Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids);
        return RestProtoUtil.DELETE((Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)).getQueryString().setCriteria(c).build());
    }

    /**
     * Adds an orgType service, with initial members, to an existing app account. The exposed type
     * falls back to NORMAL_ORG and the environment is normalised. When orgType's service name does
     * not resolve, the service is looked up by the app ID from CSUtil, and a missing ID raises
     * AA117.
     */
    public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members, int isExposedToUser, int environment) throws IAMException {
        String zaid = getZaid(zaaid);
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
        if (exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
        Service ser = Util.SERVICEAPI.getService(ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
        if (ser == null) {
            String sid = CSUtil.getServiceAppID(orgType);
            if (sid == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA117);
            }
            ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
        }
        aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
        if (members != null) {
            for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : members) {
                aasb.addAccountMember(mem);
            }
        }
        RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, Long.valueOf(zaaid)), aasb.build());
        return true;
    }

    /**
     * Same as the overload above, but it takes the zaaid, creator, exposure and environment from
     * the AppAccount object. The zaaid string is parsed to long only to resolve the zaid. The POST
     * uses the string form.
     */
    public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members) throws IAMException {
        String zaaid = appAccount.getZaaid();
        String zaid = getZaid(IAMUtil.getLong(zaaid));
        AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(appAccount.getCreatedBy()));
        if (AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed()) == null) {
            aasb.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
        } else {
            aasb.setIsExposed(appAccount.isExposed());
        }
        aasb.setEnvironment(AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment()));
        Service service = Util.SERVICEAPI.getService(ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
        if (service == null) {
            String serviceAppID = CSUtil.getServiceAppID(orgType);
            if (serviceAppID == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA117);
            }
            service = Util.SERVICEAPI.getService(IAMUtil.getInt(serviceAppID));
        }
        aasb.setSubServiceType(orgType);
        aasb.setAppName(service.getServiceName());

        if (members != null) {
            for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accountMember : members) {
                aasb.addAccountMember(accountMember);
            }
        }
        RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, zaaid), aasb.build());
        return true;
    }

    /**
     * Returns one copy of the app account per service it has, each copy carrying just that one
     * service. The first GET with a SERVICE_TYPE filter only checks that an account of the
     * converted type exists, and it yields null otherwise. Example: services A and B give two
     * AppAccounts, one holding only A and one holding only B. No services gives null.
     */
    public List<AccountsProto.Account.AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException {
        String zaid = getZaid(zaaid);
        AccountsProto.Account.AppAccount aap = RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, Integer.valueOf(ServiceOrgUtil.getconvertedOrgType(orgType, true, true)))).build());
        if (aap == null) {
            return null;
        }
        AccountsProto.Account.AppAccount appAccount = RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid)).getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).build());
        if (appAccount.getAppAccountServiceCount() > 0) {
            List<AccountsProto.Account.AppAccount> appAccountList = new ArrayList<>(appAccount.getAppAccountServiceCount());
            List<AccountsProto.Account.AppAccount.AppAccountService> appServices = appAccount.getAppAccountServiceList();
            AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();
            for (AccountsProto.Account.AppAccount.AppAccountService appService : appServices) {
                // The builder is reused across iterations, so clearing the service list before
                // each add keeps every built copy to a single service.
                appAccB.clearAppAccountService();
                appAccB.addAppAccountService(appService);
                appAccountList.add(appAccB.build());
            }
            return appAccountList;
        }

        return null;
    }


    /**
     * Updates the description, exposure and environment on the account itself when orgType is
     * already the converted parent type, and on the orgType service otherwise. An argument of -1
     * for either int, or null for description, leaves that field unchanged. Unknown exposure
     * values become NORMAL_ORG. The service-level PUT carries aa.sync.parentappaccount.
     */
    public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        boolean isParent = false;
        AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
        AccountsProto.Account.AppAccount.AppAccountService.Builder apsb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
        if (orgType == orgOrgType) {
            isParent = true;
        }
        if (isExposed != -1) {
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
            if (exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            if (isParent) {
                apb.setIsExposed(exposedType.getType());
            } else {
                apsb.setIsExposed(exposedType.getType());
            }
        }
        if (environment != -1) {
            int venvironment = AccountsConstants.Environment.getValidEnvironment(environment);
            if (isParent) {
                apb.setEnvironment(venvironment);
            } else {
                apsb.setEnvironment(venvironment);
            }
        }
        if (description != null) {
            if (isParent) {
                apb.setDescription(description);
            } else {
                apsb.setDescription(description);
            }
        }

        if (displayName != null) {
            apb.setDisplayName(displayName);
        }
        String zaid = getZaid(zaaid);
        if (isParent) {
            RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid)), apb.build());
        } else {
            RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)).addAttribute("aa.sync.parentappaccount", "true"), apsb.build());
        }
        return true;
    }

    /**
     * Changes the owner zuid of the orgType service and then of the parent account. It does this
     * only when zuid is already a member of that service, and otherwise raises AA101. The result
     * reflects only the second PUT, so a successful service update with a null account response
     * returns false.
     */
    public boolean updateAppAccountOwner(int orgType, long zaaid, long zuid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(zaaid);
        if (RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid))) != null) {
            RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build());
            return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, Long.valueOf(zaaid)), AccountsProto.Account.AppAccount.newBuilder().setZuid(String.valueOf(zuid)).build()) != null;
        } else {
            throw new IAMException(IAMException.IAMErrorCode.AA101);
        }
    }

    /**
     * Adds an email to the app account's user. ClientPortalUtil.validateIAM2APIPortal supplies the
     * account and AppAccount under "account" and "appAccount". An email already present on the
     * zaaid user gives U106, and then the caller's role is checked. If no user exists with zuid
     * equal to the zaaid, a group user is created carrying the email, the optional password and a
     * referrer.
     */
    public boolean addAppAccountEmail(final int orgType, final long zaaid, final String email, String password) throws ResourceException {
        if (!IAMUtil.isValidEmailId(email)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(zaaid));
        AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
        String zaid = account.getZaid();
        AccountsProto.Account.User.UserEmail userEmailProto = RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, String.valueOf(zaaid), email));
        if (userEmailProto != null) {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
        AppAccount appAccount = (AppAccount)validatedMap.get("appAccount");
        ClientPortalUtil.validateCurrentUserRoleForAppaccountEmail(orgType, String.valueOf(zaaid));
        AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
        User user = null;
        AccountsProto.Account.User userProto = RestProtoUtil.GET(Accounts.getUserURI(zaid, String.valueOf(zaaid)));
        user = ProtoToZliteUtil.toUser(userProto);
        String referrer = null;
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        Service service = Util.SERVICEAPI.getService(serviceName);
        // The referrer is the web URL of orgType's service, or the IAM URL when that service
        // cannot be found.
        if (service != null) {
            referrer = service.getWebUrl();
        } else {
            referrer = Util.getIAMURL();
        }

        // The new user gets status 3, the GROUP user type, and the account's screen name as both
        // display and first name. The method returns right after creating it, so no second email
        // POST follows.
        if (user == null) {
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
                    .setZuid(String.valueOf(zaaid))
                    .setDisplayName(appAccount.getScreenName())
                    .setFirstName(appAccount.getScreenName())
                    .setUserStatus(3)
                    .setUserType(AccountsConstants.UserType.GROUP.getValue())
                    .setReferrer(referrer).addUserEmail(ue);
            if (password != null) {
                AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
                uB.setPassword(p);
            }
            RestProtoUtil.POST(Accounts.getUserURI(zaid), uB.build());
            return true;
        } else if (!user.isGroup()) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), IAMUtil.getLong(user.getZuid()), password)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }
        RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, user.getZuid()), ue);
        return true;
    }

    /**
     * Deletes an email from the app account's user. It validates the email format, the portal and
     * the caller's role before the DELETE, and returns RestProtoUtil's result.
     */
    public boolean deleteAppAccountEmail(final int orgType, final long zaaid, String email) throws IAMException {
        if (!IAMUtil.isValidEmailId(email)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(zaaid));
        ClientPortalUtil.validateCurrentUserRoleForAppaccountEmail(orgType, String.valueOf(zaaid));
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
        String zaid = account.getZaid();
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, Long.valueOf(zaaid), email);
        return RestProtoUtil.DELETE(emailuri);
    }

    /**
     * Rejects an invalid password with U110 before any portal or role check, then hands the reset
     * to CSPersistenceAPIImpl.
     */
    public boolean resetAppAccountPassword(final int orgType, final long zaaid, final String password) throws IAMException {
        if (!IAMUtil.isValid(password)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }

        ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(zaaid));
        ClientPortalUtil.validateCurrentUserRoleForAppaccountEmail(orgType, String.valueOf(zaaid));
        return CSPersistenceAPIImpl.resetPassword(zaaid, password);
    }

    /**
     * Sets the user type of every listed member in one criteria PUT on the orgType service. This
     * method applies no size cap.
     */
    public boolean updateMembersType(final int orgType, final long zaaid, final Long[] zuids, final int type) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = getZaid(zaaid);
        Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids);
        RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType)).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setUserType(type).build());
        return true;
    }

    /**
     * Stores a key/value attribute on the app account under the attribute name, using POSTONPUT on
     * the attribute URI. A ResourceException becomes Z101, and otherwise the result is always
     * true.
     */
    public boolean updateProperty(int orgType, long zaaid, String name, String value) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        AccountsProto.Account.AppAccount.AccountAttribute attr = AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(name).setAttributeValue(value).build();
        try {
            Accounts.getAccountAttributeURI(getZaid(zaaid), Long.valueOf(zaaid), name).POSTONPUT(attr);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
        return true;
    }

    /**
     * Deletes the named attribute and returns the URI's DELETE result. A ResourceException becomes
     * Z101.
     */
    public boolean deleteProperty(int orgType, long zaaid, String name) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        try {
            return Accounts.getAccountAttributeURI(getZaid(zaaid), Long.valueOf(zaaid), name).DELETE();
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Collects all attributes of the app account into a VO keyed by attribute key. A null GETS
     * gives null. orgType plays no part in the lookup. If a key appears twice, the later value
     * wins because of the HashMap put.
     */
    public VO getServiceOrgProperties(int orgType, long zaaid) throws IAMException, ResourceException {

        AccountsProto.Account.AppAccount.AccountAttribute[] atrs = Accounts.getAccountAttributeURI(getZaid(zaaid), Long.valueOf(zaaid)).GETS();
        if (atrs == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(atrs.length);
        for (AccountsProto.Account.AppAccount.AccountAttribute atr : atrs) {
            map.put(atr.getAttributeKey(), atr.getAttributeValue());
        }

        return new VO(map);
    }

    /**
     * Returns the service type stored on the app account found by zsoid, or -1 when there is no
     * such account.
     */
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException, ResourceException {
        AccountsProto.Account.AppAccount app = Accounts.getAppAccountURI(getZaid(zsoid), Long.valueOf(zsoid)).GET();
        if (app == null) {
            return -1;
        }

        return app.getServiceType();
    }

    /**
     * Long entry point. It converts zsoid to a string and defers to the String overload.
     */
    public static void isValidServiceOrgAPIUsage(int orgType, long zsoid) throws IAMException {
        isValidServiceOrgAPIUsage(orgType, String.valueOf(zsoid));
    }

    /**
     * INTERNAL API: Logs (and optionally rejects) calls made with an id in the
     * portal id range using OrgMethods
     */
    public static void isValidServiceOrgAPIUsage(int orgType, String zsoid) throws IAMException {
        // Reads throw.exception.invalid.apiusage for the current service, or for AaaServer when
        // there is none, with "ignore" as the default. Any other value logs at SEVERE a zsoid in
        // the portal id range together with a trimmed stack trace. Only "throw" also raises Z121.
        // For example, a setting of "log" records the call and lets it continue.
        String appName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "AaaServer";
        String configValue = AppConfiguration.getInstance(appName).getAccountsValueIfNull("throw.exception.invalid.apiusage", "ignore");
        if (!"ignore".equals(configValue) && IAMUtil.isValidPortalIdRange(zsoid)) {
            String errorTrace = IAMUtil.getMinimalErrorTrace(new Exception(), -1, true, true);
            LOGGER.log(Level.SEVERE, "{0} - Invalid API Usage found for ZSOID - {1} : TYPE - {2}, ex trace {3}", new Object[]{appName, zsoid, orgType, errorTrace});
            if ("throw".equals(configValue)) {
                throw new IAMException(IAMException.IAMErrorCode.Z121);
            }
        }
    }

    /**
     * INTERNAL API: Logs (and optionally rejects) calls made with a ZUID in the
     * portal id range using OrgMethods
     */
    public static void isValidServiceOrgAPIUsageForZUID(int orgType, long zuid) throws IAMException {
        // Same policy as isValidServiceOrgAPIUsage, applied to a zuid. The logged trace is the
        // full Exception object rather than the trimmed form.
        String appName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "AaaServer";
        String configValue = AppConfiguration.getInstance(appName).getAccountsValueIfNull("throw.exception.invalid.apiusage", "ignore");
        if (!"ignore".equals(configValue) && IAMUtil.isValidPortalIdRange(String.valueOf(zuid))) {
            LOGGER.log(Level.SEVERE, "{0} - Invalid API Usage found for ZUID - {1} : TYPE - {2}, ex trace {3}", new Object[]{appName, zuid, orgType, new Exception()});
            if ("throw".equals(configValue)) {
                throw new IAMException(IAMException.IAMErrorCode.Z121);
            }
        }
    }

    /**
     * ClientPortal Specific API: maps a ZAAID to a ZAID
     */
    public boolean addPortalZaidMapping(int orgType, String zaaidOrZsoid, String zaid) throws IAMException {
        // Uses the two-argument conversion here and does no -1 check. zaaidOrZsoid must parse as a
        // long for the zaid lookup, and a non-numeric value throws NumberFormatException. The
        // mapping record stores the type "ZAID" and the given zaid as its key.
        int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        AccountsProto.Account.ClientPortalOrgType.PortalMapping.Builder portalMap = AccountsProto.Account.ClientPortalOrgType.PortalMapping.newBuilder()
                .setZaaid(zaaidOrZsoid)
                .setMappingType("ZAID")
                .setMappingKey(zaid);
        RestProtoUtil.POST(Accounts.getPortalMappingURI(getZaid(Long.parseLong(zaaidOrZsoid)), Integer.valueOf(parentOrg)), portalMap.build());
        return true;
    }

    /**
     * ClientPortal Specific API: deletes the ZAAID mapping for a ZAID
     */
    public boolean deletePortalZaidMapping(int orgType, String zaaidOrZsoid, String zaid) throws IAMException {
        // Converts orgType the same way as addPortalZaidMapping but rejects -1 with AA115. The
        // DELETE is limited to ZAID-type mappings for this exact zaaidOrZsoid under the given zaid
        // key.
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (parentOrg == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        final QueryString queryString = Accounts.getPortalMappingURI(getZaid(Long.parseLong(zaaidOrZsoid)), Integer.valueOf(parentOrg), zaid).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zaaidOrZsoid)));
        return RestProtoUtil.DELETE((Accounts.PortalMappingURI)queryString.build());
    }

    /**
     * ClientPortal Specific API: get the zaaid mapping for ZAID
     *
     * @return ZAAID
     */
    public String getPortalMappedZAAID(final int orgType, String zaid) throws IAMException {
        // Uses the single-argument conversion. The zaid for the lookup is resolved from the
        // thread-bound client portal, with -1 as the zaaid fallback. It returns the mapped zaaid
        // for the ZAID-type mapping, or null when there is none.
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsProto.Account.ClientPortalOrgType.PortalMapping map = RestProtoUtil.GET((Accounts.PortalMappingURI) Accounts.getPortalMappingURI(getZaid(-1l), Integer.valueOf(parentOrg), zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID")).build());
        if (map == null) {
            return null;
        } else {
            return map.getZaaid();
        }
    }

    public String generateAppSpecificPassword(final int orgType, final long zaaid, String keyLabel, String ipAddress) throws IAMException {
        // ClientPortalUtil.validateAppAccountForAppPassword checks the request and returns the
        // user whose zaid and zuid the password is created under, with orgType passed along.
        User user = ClientPortalUtil.validateAppAccountForAppPassword(orgType, String.valueOf(zaaid));
        return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipAddress, orgType);
    }

    public boolean deleteAppSpecificPassword(final int orgType, final long zaaid, String keyLabel) throws IAMException {
        // Deletes the app passwords with this key label for the validated user. A
        // ResourceException goes through Util.throwIAMException. The false return only matters if
        // that call does not throw.
        User user = ClientPortalUtil.validateAppAccountForAppPassword(orgType, String.valueOf(zaaid));
        try {
            return Accounts.getAppPasswordURI(user.getZaid(), user.getZuid())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel))
                .build()
                .DELETE();

        } catch (ResourceException re) {
            com.zoho.accounts.internal.util.Util.throwIAMException(re);
            return false;
        }
    }

    /**
     * Verifies the app password and audits a successful mail client login
     */
    public boolean verifyAppPassword(final int orgType, final long zaaid, final String password) throws IAMException {
        // Checks the password against the validated user through AUTHAPI. A match records a
        // server-type mail client success audit. An audit failure is only logged, and the method
        // still returns true.
        User user = ClientPortalUtil.validateAppAccountForAppPassword(orgType, String.valueOf(zaaid));
        boolean isSuccess = Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password);
        if (isSuccess) {
            try {
                AuditProxy.getAuditAPI().doClientMailClientSuccessAudit(user.getZaid(), "" + zaaid, user.getPrimaryEmail(), System.currentTimeMillis(), AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while auditing mail client audit success", e);
            }
            return true;
        } else {
            return false;
        }
    }

}
