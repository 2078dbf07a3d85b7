/*
 * Answers app account lookups from cached entries in several cache regions (APPACCOUNT,
 * SERVICEORG, ORG, FILE, USER) read through MemCacheUtil, and falls back to the AppAccountVOAPI or
 * other IAM APIs when entries are absent. A common pattern reads one comma-separated list of ids
 * under a list key, builds a per-id key for each, fetches them in one multi-get, and then splits
 * the results three ways: absent entries are fetched from the backing API, entries holding the
 * cache's null marker are skipped, and the rest are converted to VOs. Simpler lookups go through
 * generic helpers inherited from the base class, which is typed on AppAccount and AccountMember.
 * The two convert methods at the end narrow that base class's AppService and AppServiceMember
 * values to these types. The zaid passed to a constructor is handed to the base class, and the
 * bulk loaders here receive the base class's getZaid().
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AppAccountVOAPIAgentCache;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Binds the generic app-service cache base to AppAccount and AccountMember, so inherited lookups
 * such as getAppServiceFromZID return AppAccount values through convertToAppService.
 */
public class AppAccountVOAPIAgentCacheImpl extends AppServiceAPIAgentCacheImpl<AppAccount,AccountMember> implements AppAccountVOAPIAgentCache {

    /**
     * Passes a null zaid to the base class, so getZaid() supplies whatever the base holds for null
     * to the member and account loaders below.
     */
    public AppAccountVOAPIAgentCacheImpl () {
        super(null);
    }

    /**
     * The zaid is handed unchanged to the base class and later reaches MemCacheUtil loaders
     * through getZaid().
     */
    public AppAccountVOAPIAgentCacheImpl(String zaid) {
        super(zaid);
    }

    private static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIAgentCacheImpl.class.getName());

    /**
     * The numeric zaaid is turned into its decimal string because the inherited lookup is keyed by
     * string ids.
     */
    public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
        return getAppServiceFromZID(orgType, String.valueOf(zaaid));
    }

    /**
     * Delegates to the inherited per-user lookup with the zuid as a decimal string.
     */
    public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException {
       return getAllAppServicesForUser(orgType, String.valueOf(zuid));
    }

    /**
     * Goes through the AppAccountVOAPI instance instead of reading a cache key here, so its result
     * depends on that API's own lookup.
     */
    public List<AppAccount> getAppAccounts(int orgType, long zuid) throws IAMException {
        return getAppAccountVOAPI().getAppAccounts(orgType, zuid);
    }

    /**
     * Keeps only the user's accounts where the user is a member holding the given role. An invalid
     * zarid returns null at once, and an empty match also returns null, never an empty list. The
     * role match is case-insensitive; for example zarid "admin" matches a member whose zarids
     * contain "Admin". Each account costs one getMember call.
     */
    public List<AppAccount> getAppAccounts(int orgType, long zuid, String zarid) throws IAMException {
        if (!IAMUtil.isValid(zarid)) {
            return null;
        }
        List<AppAccount> appAccounts = getAppAccountVOAPI().getAppAccounts(orgType, zuid);
        if (appAccounts != null) {
            List<AppAccount> returnList = new ArrayList<>(appAccounts.size());
            for (AppAccount ac : appAccounts) {
                AccountMember member = getAppAccountVOAPI().getMember(orgType, ac.getZAAID(), zuid);
                // A user listed for an account but with no member record is skipped rather than
                // failing the whole lookup.
                if (member == null) {
                    continue;
                }
                for (String userRole : member.getZarids()) {
                    if (zarid.equalsIgnoreCase(userRole)) {
                        returnList.add(ac);
                        // One match is enough, so the loop stops early and an account is added at
                        // most once.
                        break;
                    }
                }
            }
            return !returnList.isEmpty() ? returnList : null;
        }
        return null;
    }

    /**
     * Reads the user's whole app account list from a single key built with "-1" as its second
     * part. Each comma-separated entry has the form orgType:zaaid. Entries are grouped by orgType
     * so that each type needs only one batched fetch. For example, "1:100,1:101,2:200" becomes
     * {1:[100,101], 2:[200]} and results in two getAppAccountsForZaaids calls.
     */
    public List<AppAccount> getAppAccounts(String zuid) throws IAMException {
        if (!IAMUtil.isValidZid(zuid)) {
            return null;
        }
        // A missing key returns null before any parsing.
        String values = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getUserAppAccountsKey(zuid, "-1"));

        if (values == null) {
            return null;
        }
        String [] appAccountArray = values.split(",");

        Map<Integer, List<String>> appAccMap = new HashMap<>();

        for (String appAccDetail : appAccountArray) {
            // Each entry must contain a colon, because the second part is read without a length
            // check.
            String [] appAccDet = appAccDetail.split(":");
            int orgType = IAMUtil.getInt(appAccDet[0]);
            String zaaid = appAccDet[1];

            if (!appAccMap.containsKey(orgType)) {
                appAccMap.put(orgType, new ArrayList<>());
            }
            appAccMap.get(orgType).add(zaaid);
        }

        List<AppAccount> allAppAccounts = new ArrayList<>();

        // The result order follows the HashMap's key iteration over orgTypes, not the order stored
        // in the cache.
        for (Integer orgType : appAccMap.keySet()) {
            int size = appAccMap.get(orgType).size();
            allAppAccounts.addAll(getAppAccountVOAPI().getAppAccountsForZaaids(orgType, appAccMap.get(orgType).toArray(new String[size])));
        }

        // An empty combined result is reported as null.
        return (allAppAccounts != null && allAppAccounts.size() > 0) ? allAppAccounts : null;
    }

    /**
     * Converts the Long ids to strings and reuses the batched string-id path.
     */
    public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
        return getAppAccountsForZaaids(orgType, IAMUtil.convertToStringArray(zaaids));
    }

    /**
     * Delegates the batched lookup to the inherited helper, which converts each AppService through
     * convertToAppService.
     */
    public List<AppAccount> getAppAccountsForZaaids(int orgType, String[] zaaids) throws IAMException {
        return getAppServicesFromZid(orgType, zaaids);
    }

    /**
     * Maps each zuid, as a decimal string, to the zaaids of its service orgs. A null or empty
     * input gives null, and more than 1000 zuids raises U122. One multi-get reads every per-user
     * list. For example, with zuids [5,6,7]: 5 cached as "10,11" gives [10,11]; 6 absent is
     * fetched from the API; 7 holding the null marker gets no entry at all.
     */
    public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException {
        if (zuids == null || zuids.length < 1) {
            return null;
        }
        if(zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        List<MemCacheKey> keys = new ArrayList<>();
        for (Long zuid : zuids) keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid));
        // The multi-get result is keyed by the string form of each MemCacheKey, which is why the
        // lookup below rebuilds the key and calls getKey().
        Map map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));
        VOMap<List<Long>> returnVoMap = new VOMap();
        List<Long> missingZUIDs = new ArrayList<>();
        for (Long zuid : zuids) {
            String zaaids = (String) map.get(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid).getKey());
            if (zaaids == null) {
                missingZUIDs.add(zuid);
            }
            else if (!MemCacheUtil.isNullValue(zaaids)) {
                String[] arr = zaaids.split(",");
                List<Long> list = new ArrayList<>(arr.length);
                for (String s : arr) {
                    list.add(IAMUtil.getLong(s));
                }
                returnVoMap.put(String.valueOf(zuid), list);
            }
        }
        if (!missingZUIDs.isEmpty()) {
            // Each missing zuid triggers its own API call, so the cost grows with the number of
            // cache misses.
            for (Long zuid : missingZUIDs) {
                List<AppAccount> appAccounts = getAppAccountVOAPI().getAppAccounts(orgType, zuid);
                if (appAccounts != null) {
                    List<Long> list = new ArrayList<>(appAccounts.size());
                    for (AppAccount app : appAccounts) {
                        list.add(app.getZAAID());
                    }
                    // A zuid whose API lookup returns null is left out of the map instead of being
                    // mapped to an empty list.
                    returnVoMap.put(String.valueOf(zuid), list);
                }
            }
        }
        return returnVoMap;
    }

    /**
     * Returns the account only when the user has a member record and that member is active;
     * otherwise it returns null without loading the account.
     */
    public AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
        AccountMember accMem = getAppAccountVOAPI().getMember(orgType, zaaid, zuid);
        if((accMem != null) && accMem.isActive()) {
            return getAppAccountVOAPI().getAppAccount(orgType, zaaid);
        }
        return null;
    }

    /**
     * Reads the comma-separated zaaid list for a zaid and bulk-loads those accounts with the
     * base's zaid. An absent list gives null.
     */
    public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException {
        String servList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(orgType,zaid));
        if(servList != null) {
            String[] zaaids = servList.split(",");
            return MemCacheUtil.loadVOAppAccounts(getZaid(),orgType,zaaids);
        }
        return null;
    }

    /**
     * Emails are looked up through the user API with the zaaid as the id; orgType does not take
     * part in this lookup.
     */
    public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException {
        return getUserAPI().getUserEmail(zaaid);
    }

    /**
     * Any member record counts, active or not, unlike the three-argument getAppAccount, which also
     * requires an active member.
     */
    public boolean isMember(int orgType, long zaaid, long zuid) throws IAMException {
        return getAppAccountVOAPI().getMember(orgType, zaaid, zuid) !=null;
    }

    public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException {
        return getAppServiceMember(orgType,String.valueOf(zaaid), String.valueOf(zuid));
    }

    /**
     * A status of -1 is passed to the API's count.
     */
    public long getMemberCount(int orgType, long zaaid) throws IAMException {
        return getAppAccountVOAPI().getMemberCount(orgType, zaaid, -1);
    }

    public long getMemberCount(int orgType, long zaaid, int status) throws IAMException {
        // Passing a null zarid lets getMemCountEntryKey build the field with no role.
        return getMemberCount(orgType, zaaid, status, null);
    }

    public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException {
        // Type 1 is the default member type used by these overloads; getExternalMembers uses type
        // 2.
        return getMemberCount(orgType, zaaid, status, zarid, 1);
    }

    /**
     * Counts live as fields of one hash per account. The field name is built from status, zarid
     * and type, and its value is parsed as a long. An absent field returns 0, so a missing count
     * and a real zero cannot be told apart.
     */
    public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException {
        String count = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, String.valueOf(zaaid)),
                MemCacheConstants.getMemCountEntryKey(status, zarid, type));
        if (count != null) {
            return IAMUtil.getLong(count);
        }
        return 0;
    }

    /**
     * An invalid zid returns 0. For orgType 34 the count hash is read from the ORG region; every
     * other orgType reads from SERVICEORG. The field is the status as a string.
     */
    public long getInvitedUserCount(int orgType, String zid, int status) throws IAMException {
        if (!IAMUtil.isValidZid(zid)) {
            return 0;
        }
        String count = MemCacheUtil.getStringFromMapForAgentCache((34 == orgType) ? MemCacheConstants.ORG : MemCacheConstants.SERVICEORG,
                MemCacheConstants.getInvitedUsersCountHashKey(orgType, zid), String.valueOf(status));
        if (count != null) {
            return IAMUtil.getLong(count);
        }
        return 0;
    }

    /**
     * The logo key uses only the zaaid, not orgType. Boolean.parseBoolean yields true only for
     * "true" in any case, and an absent flag yields false.
     */
    public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException {
        MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zaaid);
        String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, mkey);
        if(logoExists != null){
            return Boolean.parseBoolean(logoExists);
        }
        return false;
    }

    /**
     * The favicon flag is read only after the account itself is found through the API, so an
     * unknown account gives false even when a flag is cached.
     */
    public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException {
        AppAccount appAccount = getAppAccountVOAPI().getAppAccount(orgType, zaaid);
        if (appAccount != null) {
            String isExistTr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType,zaaid));
            if(isExistTr != null && "true".equalsIgnoreCase(isExistTr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The partner's app accounts as the server cached them.
     */
    public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {
        // Returns the hash stored under the partner key as-is, with no fallback to the backing
        // API.
        return MemCacheUtil.getMapForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getPartnerZAAIDsKey(orgType, partnerZaid));
    }

    /**
     * The cached VO is cast to VOMap, so the entry under this key must have been stored as a
     * VOMap.
     */
    public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException {
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zaaid));
        if (vo == null) {
            return null;
        }
        return (VOMap<Object>) vo;
    }

    public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException {
        return MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zaaid));
    }

    /**
     * Each address type has its own key, so every type is a separate cache read.
     */
    public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zaaid, addressType));
        if (vo == null) {
            return null;
        }
        return (Address) vo;
    }

    /**
     * One invitation is cached per zaaid and email pair; an absent entry returns null without an
     * API fallback.
     */
    public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException {
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, orgType));
        if (vo == null) {
            return null;
        }
        return (Invitation) vo;
    }

    public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException {
        // A status of -1 is passed into the invitation list key.
        return getAppAccountInvitations(orgType, zaaid, -1);
    }

    /**
     * Reads the email list for the account and status, then multi-gets one invitation entry per
     * email. Null-marker entries are dropped and absent ones are fetched in a single batched
     * _getAppAccountInvitations call. Cached invitations come first in the result, then the
     * fetched ones. An absent email list returns null, but once the list exists the result is a
     * list, possibly empty.
     */
    public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException {
        String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(zaaid,orgType,status));

        if(value == null) {
            return null;
        }

        String [] emailIDS = value.split(",");
        MemCacheKey [] invKeys = new MemCacheKey[emailIDS.length];

        // ki keeps invKeys aligned with emailIDS so every email has one key in the multi-get.
        int ki = 0;
        for(String email : emailIDS){
            invKeys[ki] = MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid,email,orgType);
            ki++;
        }
        List<String> missingEmailIDS = null;
        List<Invitation> invList = new ArrayList<>();
        Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, invKeys);

        for(String email : emailIDS) {
            VO vo = MemCacheUtil.convertToVO((String) aaMap.get(MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, email, orgType).getKey()));
            Invitation inv = null;
            // The null-marker check runs first; a plain null VO after that means there was no
            // entry, and the email is queued for the backing API.
            if (!MemCacheUtil.isNullValue(vo)) {
                if (vo == null) {
                    if (missingEmailIDS == null) {
                        missingEmailIDS = new ArrayList<String>();
                    }
                    missingEmailIDS.add(email);
                }
                else {
                    inv = (Invitation) vo;
                    invList.add(inv);
                }
            }
        }
        if(missingEmailIDS != null) {
            List<Invitation> missInv = getAppAccountVOAPI()._getAppAccountInvitations(orgType,zaaid,missingEmailIDS.toArray(new String[missingEmailIDS.size()]));
            if(missInv != null) {
                invList.addAll(missInv);
            }
        }
        return invList;
    }

    /**
     * Keeps accounts from getAllAppAccounts where the user's zarids contain the given zarid.
     * Unlike the three-argument role overload, this match is exact and case-sensitive, and a
     * member with null zarids is skipped. The zaid argument does not take part in this filtering.
     * No matches gives null.
     */
    public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException, ResourceException {
        AppAccountVOAPI appAccountVOAPI = getAppAccountVOAPI();
        List<AppAccount> appAccounts = appAccountVOAPI.getAllAppAccounts(orgType,zuid);
        if(appAccounts != null) {
            List<AppAccount> returnList = new ArrayList<>(appAccounts.size());
            for(AppAccount aa : appAccounts) {
                AccountMember member = appAccountVOAPI.getMember(orgType, aa.getZAAID(),zuid);
                if(member == null) {
                    continue;
                }
                List<String> zarids = member.getZarids();
                if(zarids !=null && zarids.contains(zarid)) {
                    returnList.add(aa);
                }
            }
            return !returnList.isEmpty() ? returnList : null;
        }
        return null;
    }

    /**
     * The zaaid string is parsed with IAMUtil.getLong and the lookup goes through the
     * ServiceOrgAPI, not the cache.
     */
    public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException {
        return getServiceOrgAPI().getInvitation(orgType, IAMUtil.getLong(zaaid), emailId);
    }

    /**
     * Builds external invitations the same way as getAppAccountInvitations, except that the list
     * key is fixed to status 2, the SERVICEORG region is used, and missing emails are fetched
     * through the ServiceOrgAPI. An invalid zaaid, or a missing or invalid list value, returns
     * null.
     */
    public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
        if (!IAMUtil.isValidZid(zaaid)) {
            return null;
        }
        String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(orgType, zaaid, 2));
        if (!IAMUtil.isValid(value)) {
            return null;
        }
        String[] emailIDS = value.split(",");
        MemCacheKey[] invKeys = new MemCacheKey[emailIDS.length];
        int key = 0;
        for (String email : emailIDS) {
            // The zaaid string is parsed again for every key; the same parse happens when the key
            // is rebuilt below, so both keys match.
            invKeys[key] = MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), email, orgType);
            key++;
        }
        List<String> missingEmailIDS = null;
        List<Invitation> invList = new ArrayList<>();
        Map<String, Object> invMap = MemCacheUtil.get(MemCacheConstants.SERVICEORG, invKeys);
        for (String email : emailIDS) {
            VO vo = MemCacheUtil.convertToVO((String) invMap.get(MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), email, orgType).getKey()));
            if (!MemCacheUtil.isNullValue(vo)) {
                if (vo == null) {
                    if (missingEmailIDS == null) {
                        missingEmailIDS = new ArrayList<String>();
                    }
                    missingEmailIDS.add(email);
                }
                else {
                    invList.add((Invitation) vo);
                }
            }
        }
        if (missingEmailIDS != null) {
            List<Invitation> missInv = getServiceOrgAPI()._getInvitations(orgType, IAMUtil.getLong(zaaid), missingEmailIDS.toArray(new String[missingEmailIDS.size()]));
            if (missInv != null) {
                invList.addAll(missInv);
            }
        }
        return invList;
    }

    /**
     * Uses the production environment value as the default environment.
     */
    public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException {
        return getDefaultAppService(orgType, String.valueOf(zuid), AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
        return getDefaultAppService(orgType, String.valueOf(zuid), environment);
    }

    /**
     * Returns the cached default zaaid for the user and environment, or -1 when no entry exists.
     */
    public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
        String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment));
        if (value != null) {
            return IAMUtil.getLong(value);
        }
        return -1;
    }

    /**
     * Passes only when the user has a member record, the account status is 1 and the member is
     * active. The member check comes first, so the account is loaded only for existing members.
     */
    public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException {

        AccountMember member = getAppAccountVOAPI().getMember(orgType, zaaid, zuid);
        return (member != null && getAppAccountVOAPI().getAppAccount(orgType, zaaid).getAccountStatus() == 1 && member.isActive());
    }

    public List<AccountMember> getMembers(int orgType, long zaaid, int start, int limit) throws IAMException {
        // A null zarid is later turned into "-1" in the list key.
        return getMembers(orgType, zaaid, null, start, limit);
    }

    public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
        // A memberStatus of -1 is passed into the member list key.
        return getMembers(orgType, zaaid, -1, zarid, start, limit);
    }

    /**
     * Reads the zuid list for the status, role and type 1, with "-1" standing in for a null zarid,
     * and lets loadAccountMembers apply start and limit to that string. An absent list returns
     * null.
     */
    public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException {

        String zuids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 1));
        if (zuids != null) {
            return MemCacheUtil.loadAccountMembers(getZaid(), orgType, zaaid, zuids, start, limit, true);
        }
        return null;
    }

    /**
     * Resolves a screen name to a zaaid in the cache and then loads the account through the
     * inherited lookup. A cached value that is not numeric makes Long.parseLong throw
     * NumberFormatException.
     */
    public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException {
        String zaaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountByScreenNameKey(orgType, zoid, screenName));
        if (zaaid == null) {
            return null;
        }
        return getAppAccount(orgType, Long.parseLong(zaaid));
    }

    public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException {
        return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
    }

    /**
     * Unlike the type-1 overload, getZIDs first cuts the zuid string down to the start and limit
     * window, and only that slice of ids is loaded with the given type.
     */
    public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException {
        String zuidsAsStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid == null ? "-1" : zarid, memberStatus, type));

        if (zuidsAsStr != null) {
            List<Long> zuids = MemCacheUtil.getZIDs(zuidsAsStr, start, limit);
            return MemCacheUtil.loadAccountMembers(getZaid(), orgType, zaaid, zuids, type,true);
        }
        return null;
    }

    public List<AccountMember> getExternalMembers(int orgType, long zaaid, String zarid, int start,
            int limit) throws IAMException {
        // External members are the members of type 2.
        return getMembers(orgType, zaaid, zarid, 2, start, limit);
    }
    
    /**
     * A null or empty array gives null. More ids than IAMUtil.getIteratorThreshold() raise U122.
     * The remaining ids are loaded as type-2 members.
     */
    public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
        if(zuids == null || zuids.length == 0) {
            return null;
        }
        if(zuids.length > IAMUtil.getIteratorThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        return MemCacheUtil.loadAccountMembers(getZaid(), orgType, zaaid, Arrays.asList(zuids), 2,true);
    }

    /**
     * Has the same guards as getExternalMembers, but calls the loader without a type argument.
     */
    public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
        if(zuids == null || zuids.length == 0) {
            return null;
        }
        if(zuids.length > IAMUtil.getIteratorThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        return MemCacheUtil.loadAccountMembers(getZaid(), orgType, zaaid, Arrays.asList(zuids),true);
    }

    /**
     * An orgType or zuid of -1 gives null. Each comma-separated entry is parsed with Long.valueOf,
     * so a non-numeric entry throws NumberFormatException.
     */
    public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException {
        if(orgType==-1 || zuid ==-1) {
            return null;
        }
        String zaaidsStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid));
        String[] zaaids = zaaidsStr.split(",");
        ArrayList<Long> zaaidsList = new ArrayList<Long>();
        for(String zaaid: zaaids) {
            zaaidsList.add(Long.valueOf(zaaid));
        }
        return zaaidsList;
    }

    /**
     * Returns the raw cached license string, or null when it is absent.
     */
    public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException {
        String licValue = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, zaaid));
        if(licValue != null){
            return licValue;
        }
        return null;
    }

    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
        // A null domain cannot form a key, so it returns null before any cache read.
        if(domain == null) {
            return null;
        }
        return (ServiceOrgDomain)MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, domain));
    }

    /**
     * Reads the account's domain list, multi-gets one record per domain and converts the cached
     * ones. Null markers are skipped, and domains with no entry are fetched one at a time through
     * getDomain. An absent list, or a null multi-get map, returns null.
     */
    public List<ServiceOrgDomain> getDomains(int orgType, long zaaid) throws IAMException {
        String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zaaid));
        if (value == null) {
            return null;
        }
        String [] domains = value.split(",");
        List<MemCacheKey> keys = new ArrayList<>();
        for (String domain : domains) keys.add(MemCacheConstants.getServiceOrgDomainKey(orgType, domain));
        Map<String,Object> map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));
        
        if(map == null) {
            return null;
        }
        List<ServiceOrgDomain> domainList = new ArrayList<>(domains.length);
        List<String> missingKeys = new ArrayList<>();
        for (String domain : domains) {
            String xmlString = (String) map.get(MemCacheConstants.getServiceOrgDomainKey(orgType, domain).getKey());
            if(xmlString == null) {
                missingKeys.add(domain);
            }
            else if (!MemCacheUtil.isNullValue(xmlString)) {
                domainList.add((ServiceOrgDomain)MemCacheUtil.convertToVO(xmlString));
            }
        }
        if(missingKeys.size() > 0) {
            for(String domain : missingKeys) {
                ServiceOrgDomain member = getAppAccountVOAPI().getDomain(orgType,domain );
                if(member != null) {
                    domainList.add(member);
                }
            }
        }
        return domainList;
    }

    /**
     * The domain record's ZSOID is used as the zaaid of the account to load; an unknown domain
     * gives null.
     */
    public AppAccount getAppAccount(int orgType, String domain) throws IAMException {
        ServiceOrgDomain sod = getAppAccountVOAPI().getDomain(orgType, domain);
        if (sod == null) {
            return null;
        }
        return getAppAccountVOAPI().getAppAccount(orgType, sod.getZSOID());
    }

    /**
     * A domain exists when getDomain returns a record for it.
     */
    public boolean isDomainExists(int orgType, String domain) throws IAMException {
        return getAppAccountVOAPI().getDomain(orgType, domain) != null;
    }

    /**
     * Resolves up to 1000 domains to accounts in two multi-gets: domain records first, then
     * accounts keyed by each record's ZSOID. More than 1000 raises U122, and null or empty input
     * gives null. For example, if "a.com" is cached with ZSOID 10 and "b.com" is absent and
     * fetched with ZSOID 20, the second multi-get asks for 10 and 20 and returns {a.com: account
     * 10, b.com: account 20}.
     */
    public VOMap<AppAccount> getAppAccounts(int orgType, String[] domains) throws IAMException {
        if(domains == null || domains.length < 1) {
            return null;
        }
        if(domains.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        List<MemCacheKey> domainKeys = new ArrayList<>(domains.length);
        for(String domain : domains) {
            domainKeys.add(MemCacheConstants.getServiceOrgDomainKey(orgType, domain));
        }
        Map domainCache = MemCacheUtil.get(MemCacheConstants.SERVICEORG, domainKeys.toArray(new MemCacheKey[domainKeys.size()]));

        Map<String,Long> domainVsZaaid = new HashMap<>(domains.length);
        List<MemCacheKey> zaaidsKeys = new ArrayList<>(domains.length);

        for(String domain : domains) {
            String xmlString = (String) domainCache.get(MemCacheConstants.getServiceOrgDomainKey(orgType, domain).getKey());
            ServiceOrgDomain sod = null;
            if(xmlString == null) {
                sod = getAppAccountVOAPI().getDomain(orgType, domain);
            } else if (!MemCacheUtil.isNullValue(xmlString)) {
                sod = (ServiceOrgDomain) MemCacheUtil.convertToVO(xmlString);
            }
            if(sod != null) {
                zaaidsKeys.add(MemCacheConstants.getServiceOrgKey(orgType, sod.getZSOID()));
                // The map key is the domain from the record, not the input string, and inputs that
                // resolve to the same record domain collapse into one entry.
                domainVsZaaid.put(sod.getDomain(), sod.getZSOID());
            }
        }
        Map map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, zaaidsKeys.toArray(new MemCacheKey[zaaidsKeys.size()]));
        VOMap<AppAccount> returnVoMap = new VOMap();

        for(Map.Entry<String,Long> e : domainVsZaaid.entrySet()) {
            String xmlString = (String) map.get(MemCacheConstants.getServiceOrgKey(orgType, e.getValue()).getKey());
            AppAccount app = null;
            // An account missing from the cache is loaded from the API; a null-marker entry gives
            // no account, so its domain is left out of the result.
            if(xmlString == null) {
                app = getAppAccountVOAPI().getAppAccount(orgType, e.getValue());
            } else if (!MemCacheUtil.isNullValue(xmlString)) {
                app = (AppAccount) MemCacheUtil.convertToVO(xmlString);
            }
            if(app != null) {
                returnVoMap.put(e.getKey(), app);
            }
        }
        return returnVoMap;

    }

    /**
     * Always throws AGENT_CACHE_MISS_404, so no join request is ever read from this cache.
     */
    public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid, String zuid) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Always throws AGENT_CACHE_MISS_404, whatever start and limit are.
     */
    public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid,int start, int limit) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Compares the SHA-512 hex of the password with the cached set for the zaaid. The hash gives
     * true, the hash plus "_failed" gives false, and neither raises AGENT_CACHE_MISS_404. An
     * absent set gives false. For example, with hash h: {h} gives true, {h_failed} gives false,
     * and {x} throws. An orgType without app password support raises AA121.
     */
    public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException {
        if (!IAMUtil.isAppPasswordSupported(orgType)) {
            throw new IAMException(IAMException.IAMErrorCode.AA121);
        }
        String passwordHash = null;
        try {
            passwordHash = CodecUtil.sha512Hex(password);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting sha for zaaid {0}, exception - {1}", new Object[]{zaaid, e});
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        List<String> pwdList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordHashKey(zaaid));
        if (pwdList != null) {
            if (pwdList.contains(passwordHash)) {
                return true;
            }
            else if (pwdList.contains(passwordHash+"_failed")) {
                return false;
            }
            else {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
        }
        return false;
    }

    /**
     * Filters the cached zaid list to valid entries. When no entry is valid the result is null,
     * because the list is created only on the first valid entry. The zaaid must be numeric, or
     * Long.parseLong throws.
     */
    public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException {
        String zaids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, Long.parseLong(zaaid)));
        if (zaids == null) {
            return null;
        }
        String[] zaidarr = zaids.split(",");
        List<String> list = null;
        for (String zaid : zaidarr) {
            if (IAMUtil.isValid(zaid)) {
                if (list == null) {
                    list = new ArrayList<>(zaidarr.length);
                }
                list.add(zaid);
            }
        }
        return list;
    }

    /**
     * Resolves a zaid to its zaaid in the cache and then loads the account through the API. An
     * absent mapping gives null.
     */
    public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {
        String zaaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, Long.parseLong(zaid)));
        if (zaaid == null) {
            return null;
        }
        return getAppAccountVOAPI().getAppAccount(orgType, Long.parseLong(zaaid));
    }

    /**
     * Finds the account's zaid in the cache, which is required and raises AA103 when absent, then
     * returns the org policy's max allowed users. A null policy is logged with the service name
     * and raises AGENT_CACHE_MISS_404.
     */
    public long getMaxOrgUsers(int orgType, long zaaid) throws IAMException {
        String zaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getZAIDZAAIDKey(zaaid));
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        OrgPolicy orgPolicy = getOrgAPI().getOrgPolicy(IAMUtil.getLong(zaid));
        if (orgPolicy != null) {
            return orgPolicy.getMaxAllowedUsers();
        }
        LOGGER.log(Level.WARNING, "Invalid OrgPolicy data founded for zaid {0}, serviceName - {1}", new Object[]{zaid, IAMProxy.getServiceName()});
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Returns the cached set of OIDC app ids for the zaaid; orgType does not take part in the key.
     */
    public List<String> getAllOIDCAppIDs(int orgType, String zaaid) throws IAMException {
        MemCacheKey mKey = MemCacheConstants.getAllOIDCAppsKey(zaaid);
        return MemCacheUtil.getSetForAgentCache(MemCacheConstants.APPACCOUNT, mKey);
    }

    public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException {
        MemCacheKey mKey = MemCacheConstants.getOIDCAppKey(zaaid, appId);
        return (OIDCAppVO) MemCacheUtil.getVOForAgentCache(MemCacheConstants.APPACCOUNT, mKey);
    }

    /**
     * The client is looked up by clientZid alone; orgType, zaaid and appid do not take part in the
     * key.
     */
    public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException {
        MemCacheKey clientZidKey = MemCacheConstants.getOIDCClient(clientZid);
        return ((OAuthClientVO)MemCacheUtil.getVOForAgentCache(MemCacheConstants.APPACCOUNT, clientZidKey));
    }

    /**
     * Splits the cached comma list into a new ArrayList, so callers may modify the result.
     */
    public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException {
        MemCacheKey mCacheKey = MemCacheConstants.getOIDCUserAppsKey(zaaid, zuid);
        String apps = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mCacheKey);
        List<String> appList = new ArrayList<>(Arrays.asList(apps.split(",")));
        return appList;
    }

    public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
        // Both zaaid and configName must be valid; otherwise the inputs are logged and null is
        // returned before any cache read.
        if (!IAMUtil.isValid(zaaid, configName)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}", new Object[] {zaaid, configName});
            return null;
        }
        return MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountConfigurationKey(orgType, zaaid, configName));
    }

    /**
     * An invalid attribute key raises Z103. The full attribute map is then read through
     * getAppAccountAttributes, which has its own Z103 checks. A map that IAMUtil.isValidMap
     * rejects, or a missing key, gives null.
     */
    @Override
    public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException {
        if (!IAMUtil.isValid(attributeKey)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        Map<String, String> valueMap = getAppAccountAttributes(orgType, zaaid);
        if (IAMUtil.isValidMap(valueMap) && valueMap.containsKey(attributeKey)) {
            return valueMap.get(attributeKey);
        }
        return null;
    }

    /**
     * The attributes key is built from the zaaid alone; orgType is used only in the -1 check.
     */
    @Override
    public Map<String, String> getAppAccountAttributes(int orgType, String zaaid) throws IAMException {
        if(orgType == -1 || !IAMUtil.isValid(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        return MemCacheUtil.getMapForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountAttributesKey(zaaid));
    }

    /**
     * Invitation templates are cached in the FILE region. The comma-separated template id list is
     * handed to loadInvitationTemplates. An orgType of 0 or less, or an invalid zaaid, gives null.
     */
    @Override
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException {
        if (orgType > 0 && IAMUtil.isValid(zaaid)) {
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, zaaid));
            if (value == null) {
                return null;
            }
            return MemCacheUtil.loadInvitationTemplates(orgType, zaaid, value.split(","));
        }
        return null;
    }

    /**
     * Needs a positive orgType, a positive templateID and a valid zaaid; otherwise it returns null
     * without reading the cache.
     */
    @Override
    public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException {
        if (orgType > 0 && templateID > 0L && IAMUtil.isValid(zaaid)){
            VO obj = MemCacheUtil.getVOForAgentCache(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zaaid, templateID));
            if(obj != null) {
                return (InvitationTemplate) obj;
            }
        }
        return null;
    }

    /**
     * Finds the account's zaid through the API and reads the device token list stored under it. An
     * empty list raises AGENT_CACHE_MISS_404, and a list holding the string "null" gives null.
     * Each token is resolved through OrgAPI.getManagedDeviceDetails, and every result, null or
     * not, is appended.
     */
    public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException {
        String zoid = getAppAccountVOAPI().getAppAccount(type, zaaid).getZaid();

        List<String> apiTokens = MemCacheUtil.getList(MemCacheConstants.APPACCOUNT, MemCacheConstants.getManagedDevicesListKey(zoid));
        if (apiTokens.isEmpty()) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        if (apiTokens.contains("null")) {
            return null;
        }

        List<ManagedDeviceDetails> managedDevices = new ArrayList<>();
        for (String apiToken : apiTokens) {
            ManagedDeviceDetails device = IAMProxy._getIAMInstance().getOrgAPI().getManagedDeviceDetails(Long.toString(zaaid), apiToken, false);
            managedDevices.add(device);
        }
        
        return managedDevices;
    }

    /**
     * Shared by getAllServiceProviderApps and getServiceProvidersOfUser. It expands a comma list
     * of app ids into cached ServiceProviderApp values and returns null for an invalid list
     * string. If the multi-get map comes back empty, the whole call raises AGENT_CACHE_MISS_404
     * instead of using the API.
     */
    private static List<ServiceProviderApp> getServiceProvidersList(int orgType, String zaaid, String spKeysStr) throws IAMException {
        if (IAMUtil.isValid(spKeysStr)) {
            String[] spKeysArr = spKeysStr.split(",");
            Map<String, MemCacheKey> keys = new HashMap<>(spKeysArr.length);
            // The HashMap from app id to key lets each cached value be found by app id; a repeated
            // app id keeps a single key.
            for (String appid : spKeysArr) {
                keys.put(appid, MemCacheConstants.getServiceProviderAppKey(orgType, zaaid, appid));
            }
            Map<?, ?> spKeysMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, keys.values().toArray(new MemCacheKey[spKeysArr.length]));
            if (spKeysMap.isEmpty()) {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
            List<ServiceProviderApp> spApps = new ArrayList<>(spKeysArr.length);
            List<String> missedIds = new ArrayList<>(1);
            for (String appid : spKeysArr) {
                String xmlString = (String) spKeysMap.get(keys.get(appid).getKey());
                // An entry that is absent or not valid goes to the missed list; a valid entry that
                // converts to null or to the null marker is dropped without asking the API.
                if (IAMUtil.isValid(xmlString)) {
                    VO vo = MemCacheUtil.convertToVO(xmlString);
                    if (vo != null && !MemCacheUtil.isNullValue(vo)) {
                        spApps.add((ServiceProviderApp) vo);
                    }
                } else {
                    missedIds.add(appid);
                }
            }
            if (missedIds != null && !missedIds.isEmpty()) {
                // All missed ids are fetched in one batched call and appended after the cached
                // apps.
                List<ServiceProviderApp> missedSpApps = IAMProxy._getIAMInstance().getAppAccountVOAPI()._getServiceProviderAppList(orgType, zaaid, missedIds);
                if (missedSpApps != null && !missedSpApps.isEmpty()) {
                    spApps.addAll(missedSpApps);
                }
            }
            return spApps;
        }
        return null;
    }

    /**
     * An orgType of -1 or an invalid zaaid raises Z233; otherwise the account's app id list feeds
     * the shared loader.
     */
    public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException{
        if (orgType == -1 || !IAMUtil.isValid(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        String spKeysStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderAppListKey(orgType, zaaid));
        return getServiceProvidersList(orgType, zaaid, spKeysStr);
    }

    /**
     * Returns the cached SAML provider as read, after the Z233 input checks.
     */
    public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid, appid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        return (SAMLServiceProvider) MemCacheUtil.getVOForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSAMLServiceProviderKey(orgType, zaaid, appid));
    }

    /**
     * Calls setIDPPrivateKeyAsNull on the object returned by _getSAMLServiceProvider before
     * handing it back.
     */
    public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
        SAMLServiceProvider samlSP = _getSAMLServiceProvider(orgType, zaaid, appid);
        if (samlSP != null) {
            samlSP.setIDPPrivateKeyAsNull();
        }
        return samlSP;
    }

    /**
     * Each comma-separated entry holds fields separated by "~$": ZID, ZID_TYPE, ENABLED,
     * CREATED_TIME and MODIFIED_TIME. Entries with five or fewer fields are skipped. The page is
     * taken from the entry list before parsing, so skipped entries still use up slots. No parsed
     * entries gives null.
     */
    public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int start, int limit) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid, appid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        String spUserKeysStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderUserListKey(orgType, zaaid, appid));
        if (IAMUtil.isValid(spUserKeysStr)) {
            String[] spUsers = spUserKeysStr.split(",");
            if (spUsers != null && spUsers.length > 0) {
                String[] spUserArr = null;
                List<ServiceProviderUser> spUserList = new ArrayList<>(limit);
                Map<String, Object> map = null;
                // start param should be 1 for limiting users
                start = (start == 0)? start : (start-1); 
                // For example, start 3 with limit 2 becomes index 2 and reads indices 2 and 3;
                // start 0 and start 1 both begin at index 0.
                int end = start + limit;
                for (int i = start; i < spUsers.length && i < end; i++) {
                    // The regex escapes both characters, so the split is on the literal
                    // two-character sequence "~$".
                    spUserArr = spUsers[i].split("\\~\\$");
                    if (spUserArr.length > 4) {
                        map = new HashMap<>(spUserArr.length);
                        map.put("ZID", spUserArr[0]);
                        map.put("ZID_TYPE", spUserArr[1]);   
                        map.put("ENABLED", spUserArr[2]);
                        map.put("CREATED_TIME", spUserArr[3]);   
                        map.put("MODIFIED_TIME", spUserArr[4]);
                        spUserList.add((new ServiceProviderUser(map)));
                    }
                }
                return !spUserList.isEmpty() ? spUserList : null;
            }
        }
        return null;
    }

    /**
     * Uses the same "~$" format as the users list, with fields ATTRIBUTE_NAME, ATTRIBUTE_VALUE,
     * CUSTOM_ATTRIBUTE_VALUE, CREATED_TIME and MODIFIED_TIME. There is no paging. Entries with
     * five or fewer fields are dropped, and an empty result gives null.
     */
    public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid, appid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        String spAttrsKeyStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderAttrListKey(orgType, zaaid, appid));
        if (IAMUtil.isValid(spAttrsKeyStr)) {
            String[] spAttrs = spAttrsKeyStr.split(",");
            if (spAttrs != null && spAttrs.length > 0) {
                String[] spAttrArr = null;
                List<ServiceProviderAttribute> spAttrList = new ArrayList<>(spAttrs.length);
                Map<String, Object> map = null;
                for (int i = 0; i < spAttrs.length; i++) {
                    spAttrArr = spAttrs[i].split("\\~\\$");
                    if (spAttrArr.length > 4) {
                        map = new HashMap<>(spAttrArr.length);
                        map.put("ATTRIBUTE_NAME", spAttrArr[0]);
                        map.put("ATTRIBUTE_VALUE", spAttrArr[1]);   
                        map.put("CUSTOM_ATTRIBUTE_VALUE", spAttrArr[2]);   
                        map.put("CREATED_TIME", spAttrArr[3]);   
                        map.put("MODIFIED_TIME", spAttrArr[4]);
                        spAttrList.add((new ServiceProviderAttribute(map)));
                    }
                }
                return !spAttrList.isEmpty() ? spAttrList : null;
            }
        }
        return null;
    }

    /**
     * Reads the per-user app id list and passes it through the same shared loader as
     * getAllServiceProviderApps.
     */
    public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid, zuid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        String spKeysStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getUsersServiceProviderListKey(orgType, zaaid, zuid));
        return getServiceProvidersList(orgType, zaaid, spKeysStr);
    }

    /**
     * Returns the cached logo VO after the Z233 input checks; an absent entry gives whatever
     * getVOForAgentCache returns.
     */
    public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid, appid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        return (ServiceProviderLogo) MemCacheUtil.getVOForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceProviderLogoKey(orgType, zaaid, appid));
    }

    /**
     * An invalid zaaid gives null; otherwise the cached temp-access VO is cast, or null when
     * absent.
     */
    public AppServiceTempAccess getTempAccess(int orgType, String zaaid) throws IAMException {
        if (!IAMUtil.isValidZid(zaaid)) {
            return null;
        }
        MemCacheKey key = MemCacheConstants.getAppServiecTempAccessKey(orgType, IAMUtil.getLong(zaaid));
        VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, key);
        if (vo == null) {
            return null;
        }
        return (AppServiceTempAccess) vo;
    }

    /**
     * Returns -1 for an invalid zid or an org that getOrgAPI cannot find; otherwise it parses the
     * cached count.
     */
    public long getAppAccountCount(int orgType, String zaid) throws IAMException {
        if (!IAMUtil.isValidZid(zaid)) {
            return -1;
        }
        if(getOrgAPI().getOrg(Long.valueOf(zaid)) == null) {
            return -1;
        }
        String countString = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountCountKey(orgType, zaid));
        return Long.parseLong(countString);
    }

    /**
     * Delegates to the inherited getZAIDFromZID lookup.
     */
    public String getZaid(int orgType, String zaaid) throws IAMException {
        return getZAIDFromZID(orgType, zaaid);
    }

    /**
     * The key always uses the ACCOUNTS org type, whatever org the zaid belongs to. The cached
     * comma list is mapped to OrgCustomRole values; an absent entry gives null.
     */
    public List<AccountsConstants.OrgCustomRole> getOrgCustomRoles(String zaid,String zuid) throws IAMException {
        String orgCustomRoles = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getOrgCustomRolesKey(AccountsConstants.OrgType.ACCOUNTS.getType(),zaid, IAMUtil.getLong(zuid)));

        if (orgCustomRoles != null) {
            return AccountsConstants.OrgCustomRole.getOrgCustomRoles(Arrays.asList(orgCustomRoles.split(",")));
        }
        return null;
    }

    /**
     * An orgType of -1 or an invalid zid raises Z233. A valid cached list is split on commas; an
     * absent or invalid value gives null.
     */
    public List<String> getAppServiceRestrictAccessGroupIds(int orgType, String zid) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValidZid(zid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
        String zagids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getZidAccessGroupListKey(orgType, zid));
        if (IAMUtil.isValid(zagids)) {
            return IAMUtil.convertDelimitedStringToList(zagids, ",");
        }
        return null;
    }

    /**
     * Called by the base class to narrow generic results: an AppAccount is returned as is, any
     * other AppService is converted through toAppAccount(), and null stays null.
     */
    @Override
    public AppAccount convertToAppService(AppService app) {
        if (app != null) {
            if (app instanceof AppAccount) {
                return (AppAccount) app;
            }
            return app.toAppAccount();
        }
        return null;
    }

    /**
     * An AccountMember is returned as is, any other AppServiceMember goes through
     * toAccountMember(), and null stays null.
     */
    @Override
    public AccountMember convertToAppServiceMember(AppServiceMember member) {
        if (member != null) {
            if (member instanceof AccountMember) {
                return (AccountMember) member;
            }
            return member.toAccountMember();
        }
        return  null;
    }
}
