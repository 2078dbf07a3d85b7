/*
 * Builds a preview of merging one portal into another as a one-time job. The job id leads, through
 * a cache entry, to stored schedule details whose operation data become the merge parameters. The
 * run then checks, in order, the source app account against the destination, the domain count and
 * duplicate domains, users duplicated by email, mobile screen name or screen name, the user-count
 * threshold, and the source SAML state, collecting conflicts and findings into the parameters'
 * data. Whatever was gathered, including an error code when a step fails, is written back as the
 * job's result with an expiry; the owning service is then notified and the cache entry removed.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.ClientHandlerOperation;
import com.zoho.accounts.AccountsConstants.PortalMergeConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.SheduledJobStatus;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This job handles preview of portal merge and send the merge data to destination zaid
 * and notify.
 * 
 */
public class PortalMergePreviewJob extends OneTimeJob {

    private static final Logger LOGGER = Logger.getLogger(PortalMergePreviewJob.class.getName());

    /**
     * Resolves the job's parameters: the zaid is read from the client cache under the job-id key,
     * and the schedule details for that zaid and job supply UTF-8 JSON operation data. It returns
     * null when the cached value is not valid or the details or their data are absent; run then
     * skips all checks and only clears the cache key. The job id is set on the parameters here
     * because the result is later stored and announced under it.
     */
    private PortalMergePreviewParams init(long jobId) throws IAMException {
        try {
            LOGGER.log(Level.INFO, "Job Inited - {0}", jobId);
            String zaid = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
            if (!IAMUtil.isValid(zaid)) {
                return null;
            }
            AccountScheduleDetails schDet = (AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
            if (schDet == null) {
                return null;
            }
            ByteString operationData = schDet.getOperationData();
            if (operationData == null) {
                return null;
            }
            // Malformed operation data makes the org.json parser throw a runtime JSONException,
            // which this catch does not handle; it reaches the catch in run while params is still
            // null.
            JSONObject operationJson = new JSONObject(operationData.toStringUtf8());
            if (operationJson == null) {
                return null;
            }
            PortalMergePreviewParams params = new PortalMergePreviewParams(operationJson);
            params.setJobId(jobId);
            return params;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while init data from ScheduleDetails", e);
            throw e;
        }
    }

    /**
     * Fills the caller's sets and maps from one page of source users. Each email, mobile screen
     * name and screen name goes into its own set and into zuidMapping as identifier to owning
     * zuid, so a destination match can be traced back to its source user. All three kinds share
     * one map, so an identical string seen twice keeps the zuid of the last user put. After the
     * loop, member status is fetched once for every zuid in the page.
     */
    private void extractUserIdentifiers(int orgType, String zaid, String zaaid, User[] users, Set<String> emailIds, Set<String> mobileScreenNames, Set<String> screenNames, Map<String, String> zuidMapping, Map<String, Boolean> memberStatus) throws IAMException {
        List<String> srcZuids = new ArrayList<>();
        for (User user : users) {
            srcZuids.add(user.getZuid());
            for (User.UserEmail email : user.getUserEmailList()) {
                emailIds.add(email.getEmailId());
                zuidMapping.put(email.getEmailId(), user.getZuid());
            }
            for (User.MobileScreenName mobileScreen : user.getMobileScreenNameList()) {
                mobileScreenNames.add(mobileScreen.getMobileScreenName());
                zuidMapping.put(mobileScreen.getMobileScreenName(), user.getZuid());
            }
            for (User.ScreenName screenName : user.getScreenNameList()) {
                screenNames.add(screenName.getScreenName());
                zuidMapping.put(screenName.getScreenName(), user.getZuid());
            }
        }
        getMemberStatusMapping(orgType, zaid, zaaid, srcZuids, memberStatus);
    }

    /**
     * Looks up the account members of the given zaid and zaaid, filtered to the listed zuids with
     * an IN criteria, and records a found member as active only when its isActive field equals 1.
     * Zuids with no member row get no entry, which callers read as inactive through
     * getOrDefault(false). Results are added to the caller's map rather than returned.
     */
    private void getMemberStatusMapping(int orgType, String zaid,String zaaid, List<String> zuids, Map<String, Boolean> memberStatus) throws IAMException {
        try {
            AccountMember[] members = (AccountMember[]) RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid,zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, zuids)).build());
            if (members != null) {
                for (AccountMember member : members) {
                    memberStatus.put(member.getZid(), member.getIsActive() == 1);
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while fetching Account Member domains", e);
            throw e;
        }
    }

    /**
     * Collects the zuids of the given users and delegates to the list overload; a null array adds
     * nothing and makes no request.
     */
    private void getMemberStatusMapping(int orgType, String zaid, String zaaid, User[] users, Map<String, Boolean> memberStatus) throws IAMException {
        List<String> zuids = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                zuids.add(user.getZuid());
            }
            getMemberStatusMapping(orgType, zaid, zaaid, zuids, memberStatus);
        }
    }

    /**
     * Accumulates, per source zuid, the source user's own attributes and the destination users
     * that share one of its identifiers, as nested JSON: srcZuid maps to an ATTRIBUTES object and
     * a DESTINATION_USERS object keyed by destination zuid. toJSON hands out the live object, so
     * later feeds change what a caller already holds.
     */
    public class PreviewUserDataMapping {

        private JSONObject userDataMapping;

        public PreviewUserDataMapping() {
            this.userDataMapping = new JSONObject();
        }

        /**
         * Creates the source entry and its attributes object on first use, then sets key to value,
         * replacing any earlier value for the same key.
         */
        public void feedSourceAttributes(String srcZuid, String key, String value) {
            JSONObject srcData;
            if (userDataMapping.has(srcZuid)) {
                srcData = userDataMapping.getJSONObject(srcZuid);
            } else {
                srcData = new JSONObject();
                userDataMapping.put(srcZuid, srcData);
            }
            JSONObject attributes;
            if (srcData.has(PortalMergeConstants.ATTRIBUTES.getKey())) {
                attributes = srcData.getJSONObject(PortalMergeConstants.ATTRIBUTES.getKey());
            } else {
                attributes = new JSONObject();
                srcData.put(PortalMergeConstants.ATTRIBUTES.getKey(), attributes);
            }
            attributes.put(key, value);
        }

        /**
         * Adds one matched identifier for a source and destination pair. An existing
         * DESTINATION_USERS object is wrapped, not copied, because the wrapper constructor keeps
         * the given reference, so the feed edits it in place and the put afterwards stores that
         * same object again. For example, feeding email a@x for src 1 and dest 9, then screen name
         * ax for the same pair, leaves dest 9 holding an EMAIL_ID list [a@x] and a SCREEN_NAME
         * list [ax].
         */
        public void feedData(String srcZuid, String destZuid, String key, String identifier) {
            JSONObject srcData;
            if (userDataMapping.has(srcZuid)) {
                srcData = userDataMapping.getJSONObject(srcZuid);
            } else {
                srcData = new JSONObject();
                userDataMapping.put(srcZuid, srcData);
            }
            PreviewUserIdentifierMapping userIdentifierMapping;
            if (srcData.has(PortalMergeConstants.DESTINATION_USERS.getKey())) {
                userIdentifierMapping = new PreviewUserIdentifierMapping(srcData.getJSONObject(PortalMergeConstants.DESTINATION_USERS.getKey()));
            } else {
                userIdentifierMapping = new PreviewUserIdentifierMapping();
                srcData.put(PortalMergeConstants.DESTINATION_USERS.getKey(), userIdentifierMapping.toJSON());
            }
            userIdentifierMapping.feedData(destZuid, key, identifier);
            srcData.put(PortalMergeConstants.DESTINATION_USERS.getKey(), userIdentifierMapping.toJSON());
        }

        /**
         * True once any identifier or attribute has been fed for the source zuid; handleUser uses
         * this to keep matched users out of the new-user list.
         */
        public boolean contains(String srcZuid) {
            return userDataMapping.has(srcZuid);
        }

        /**
         * Number of source zuids with an entry, which handleUser stores as the duplicate user
         * count.
         */
        public int getLength() {
            return userDataMapping.length();
        }

        /**
         * True when the source entry already carries a user status attribute, so handleUserStatus
         * sets the source status only once per source user.
         */
        public boolean hasUserStatus(String zuid) {
            if (userDataMapping.has(zuid)) {
                JSONObject user = userDataMapping.getJSONObject(zuid);
                if (user.has(PortalMergeConstants.ATTRIBUTES.getKey())) {
                    return user.getJSONObject(PortalMergeConstants.ATTRIBUTES.getKey()).has(PortalMergeConstants.USER_STATUS.getKey());
                }
            }
            return false;
        }

        public boolean hasUserStatus(String srcZuid, String destZuid) {
            if (userDataMapping.has(srcZuid)) {
                JSONObject user = userDataMapping.getJSONObject(srcZuid);
                if (user.has(destZuid)) {
                    return user.getJSONObject(destZuid).has(PortalMergeConstants.USER_STATUS.getKey());
                }
            }
            return false;
        }

        public JSONObject toJSON() {
            return userDataMapping;
        }
    }

    /**
     * Maps a zuid to the identifiers fed for it: user status is kept as a single string that later
     * feeds overwrite, while every other key holds a JSON array that grows with each feed and
     * keeps repeats. It serves both as the destination-user part of a PreviewUserDataMapping entry
     * and, in handleUser, as the list of new source users keyed by their own zuid.
     */
    public class PreviewUserIdentifierMapping {

        private JSONObject userIdentifierMapping;

        public PreviewUserIdentifierMapping() {
            this.userIdentifierMapping = new JSONObject();
        }

        /**
         * Wraps the given object without copying, so every feed writes through to it.
         */
        public PreviewUserIdentifierMapping(JSONObject jsonObject) {
            this.userIdentifierMapping = jsonObject;
        }

        /**
         * For example, feeding the EMAIL_ID key with a@x and then b@x for zuid 5 gives 5 an
         * EMAIL_ID array [a@x, b@x], while feeding USER_STATUS with true and then false leaves the
         * plain string false.
         */
        public void feedData(String destZuid, String key, String identifier) {
            if (userIdentifierMapping.has(destZuid)) {
                JSONObject destZuidObject = userIdentifierMapping.getJSONObject(destZuid);
                if (PortalMergeConstants.USER_STATUS.getKey().equals(key)) {
                    destZuidObject.put(key, identifier);
                } else {
                    if (destZuidObject.has(key)) {
                        destZuidObject.getJSONArray(key).put(identifier);
                    } else {
                        JSONArray identifierList = new JSONArray();
                        identifierList.put(identifier);
                        destZuidObject.put(key, identifierList);
                    }
                }
            } else {
                JSONObject identifiers = new JSONObject();
                if (PortalMergeConstants.USER_STATUS.getKey().equals(key)) {
                    identifiers.put(key, identifier);
                } else {
                    JSONArray identifierList = new JSONArray();
                    identifierList.put(identifier);
                    identifiers.put(key, identifierList);
                }
                userIdentifierMapping.put(destZuid, identifiers);
            }
        }

        public JSONObject toJSON() {
            return userIdentifierMapping;
        }
    }

    /**
     * Finds domains present in both accounts: all source domain names are fetched, then the
     * destination is queried for domains whose name is in that list. Each hit is reported with the
     * destination record's verified and primary flags. A source with no domains gives an empty
     * list after a single request.
     */
    private List<JSONObject> getDuplicateDomains(String srcZaid, String destZaid) throws IAMException {
        try {
            Domain[] srcDomains = (Domain[]) RestProtoUtil.GETS(Accounts.getDomainURI(srcZaid));
            List<JSONObject> domains = new ArrayList<>();
            if (srcDomains != null) {
                List<String> domainsList = new ArrayList<>();
                for (Domain domain : srcDomains) {
                    domainsList.add(domain.getDomain());
                }
                Accounts.DomainURI domainUri = Accounts.getDomainURI(destZaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, domainsList)).build();
                Domain[] destDomains = (Domain[]) RestProtoUtil.GETS(domainUri);
                if (destDomains != null) {
                    for (Domain domain : destDomains) {
                        JSONObject json = new JSONObject();
                        json.put(PortalMergeConstants.DOMAIN.getKey(), domain.getDomain());
                        json.put(PortalMergeConstants.IS_VERIFIED.getKey(), domain.getIsVerified());
                        json.put(PortalMergeConstants.IS_PRIMARY.getKey(), domain.getIsPrimary());
                        domains.add(json);
                    }
                }
            }
            return domains;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while fetching duplicate domains", e);
            throw e;
        }
    }

    /**
     * Reports a destination app account whose screen name equals the source app account's, looked
     * up through the IAM proxy for the destination zaaid and zaid with the source org type. A
     * source app account with the screen name rebrand or the app name AaaServer is skipped
     * entirely. A conflict is recorded as source zaaid mapped to destination zaaid plus the
     * destination screen name; on failure the error code is added to the parameters before
     * rethrowing, which ends the remaining checks in run.
     */
    private void handleAppAccount(PortalMergePreviewParams params, JSONObject conflictData) throws IAMException {
        try {
            AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(params.getSrcZaid(), params.getSrcZaaid()));
            if ("rebrand".equalsIgnoreCase(appAccount.getScreenName())) {
                return;
            }
            // Skip merge for AaaServer app accounts
            if ("AaaServer".equalsIgnoreCase(appAccount.getAppName())) {
                return;
            }
            // A destination zaid that is not numeric makes parseLong throw NumberFormatException,
            // which bypasses the error-code step below and reaches the general catch in run.
            AppAccount destAppAccount = IAMProxy._getIAMInstance().getAppAccountVOAPI(params.getDestZaaid()).getAppAccountByScreenName(params.getSrcOrgType(), Long.parseLong(params.getDestZaid()), appAccount.getScreenName());

            if (destAppAccount != null) {
                JSONObject json = new JSONObject();
                json.put(appAccount.getZaaid(), destAppAccount.getZaaid());
                json.put(PortalMergeConstants.SCREEN_NAME.getKey(), destAppAccount.getScreenName());
                conflictData.put(PortalMergeConstants.APPACCOUNT.getKey(), json);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while handling duplicate appaccount", e);
            params.addData(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            throw e;
        }
    }

    /**
     * Checks whether the destination can hold the source's users. The effective threshold is the
     * larger of the service-level and portal-level values, each -1 when absent, falling back to
     * 10000 when the result is -1. Source users already matched as duplicates are subtracted when
     * a duplicate count other than -1 was set, so handleUser must run first. For example, with
     * 9000 destination users, 1500 source users and 600 duplicates, 9000 plus 900 is 9900, within
     * the default 10000, so nothing is recorded.
     */
    private void handleUserLimit(PortalMergePreviewParams params) throws IAMException {
        try {
            int destUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(params.getDestZaid()));
            Map<String, Integer> thresholdMap = ClientPortalUtil.getThresholdForMaxUsers(params.getDestOrgType(), params.getDestZaid(), params.getDestZaaid());
            int threshold = -1;
            int defaultThreshold  = 10000;

            int serviceThreshold = thresholdMap.containsKey(AccountsInternalConst.PortalUserThreshold.SERVICE.getLevel()) ? thresholdMap.get(AccountsInternalConst.PortalUserThreshold.SERVICE.getLevel()) : -1;
            int portalThreshold = thresholdMap.containsKey(AccountsInternalConst.PortalUserThreshold.PORTAL.getLevel()) ? thresholdMap.get(AccountsInternalConst.PortalUserThreshold.PORTAL.getLevel()) : -1;

            if (serviceThreshold < portalThreshold) {
                threshold = portalThreshold;
            } else {
                threshold = serviceThreshold;
            }
            if(threshold == -1){
                threshold = defaultThreshold;
            }
            
            int srcUserCount = params.getDuplicateUserCount() != -1 ? params.getSrcUserCount() - params.getDuplicateUserCount() : params.getSrcUserCount();

            // The exceed record reports the full source count, not the count net of duplicates,
            // alongside the destination count and only those threshold levels that were found.
            if (destUserCount + srcUserCount > threshold) {
                JSONObject userThesholdExceed = new JSONObject();
                userThesholdExceed.put(params.getSrcZaaid(), new JSONObject().put(PortalMergeConstants.USER_COUNT.getKey(), params.getSrcUserCount()));
                JSONObject destInfo = new JSONObject();
                destInfo.put(PortalMergeConstants.USER_COUNT.getKey(), destUserCount);
                JSONObject userThreshold = new JSONObject();
                if (serviceThreshold != -1) {
                    userThreshold.put(PortalMergeConstants.SERVICE_LEVEL.getKey(), serviceThreshold);
                }
                if (portalThreshold != -1) {
                    userThreshold.put(PortalMergeConstants.PORTAL_LEVEL.getKey(), portalThreshold);
                }
                destInfo.put(PortalMergeConstants.USER_THRESHOLD.getKey(), userThreshold);
                userThesholdExceed.put(params.getDestZaaid(), destInfo);
                params.addData(PortalMergeConstants.USER_THRESHOLD_EXCEED.getKey(), userThesholdExceed);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured handling user limit", e);
            params.addData(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            throw e;
        }
    }

    /**
     * Compares the destination's domain limit with the combined domain counts of both accounts and
     * records an exceed entry with source count, destination count and limit when the sum is
     * larger; a limit of 5 with 3 destination and 3 source domains gives 6 and is reported.
     * Duplicate domains are then added to conflictData. The count check includes every source
     * domain, even ones the destination already has.
     */
    private void handlePortalDomain(PortalMergePreviewParams params, JSONObject conflictData) throws IAMException {
        try {
            int domainsLimit = ClientPortalUtil.getThresholdForAccountDomain(params.getDestZaid());
            int destDomainCount = (int) RestProtoUtil.COUNT(Accounts.getDomainURI(params.getDestZaid()));
            int srcDomainCount = (int) RestProtoUtil.COUNT(Accounts.getDomainURI(params.getSrcZaid()));

            if (destDomainCount + srcDomainCount > domainsLimit) {
                JSONObject json = new JSONObject();
                json.put(params.getSrcZaaid(), new JSONObject().put(PortalMergeConstants.DOMAIN_COUNT.getKey(), srcDomainCount));
                JSONObject destInfo = new JSONObject();
                destInfo.put(PortalMergeConstants.DOMAIN_THRESHOLD.getKey(), domainsLimit);
                destInfo.put(PortalMergeConstants.DOMAIN_COUNT.getKey(), destDomainCount);
                json.put(params.getDestZaaid(), destInfo);
                params.addData(PortalMergeConstants.DOMAIN_THRESHOLD_EXCEED.getKey(), json);
            }

            List<JSONObject> duplicateDomains = getDuplicateDomains(params.getSrcZaid(), params.getDestZaid());
            if (duplicateDomains != null && !duplicateDomains.isEmpty()) {
                conflictData.put(PortalMergeConstants.DOMAIN.getKey(), duplicateDomains);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured handling portal Domain", e);
            params.addData(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            throw e;
        }
    }

    /**
     * Reads the source account's SAML configuration stored under the name saml and, when present,
     * records its enabled flag keyed by source zaaid; an absent configuration adds nothing.
     */
    private void getSamlStatus(PortalMergePreviewParams params) throws IAMException {
        try {
            Saml saml = (Saml) RestProtoUtil.GET(Accounts.getSamlURI(params.getSrcZaid(), "saml"));
            if (saml != null) {
                JSONObject json = new JSONObject();
                json.put(params.getSrcZaaid(), new JSONObject().put(PortalMergeConstants.IS_ACTIVE.getKey(), saml.getIsSamlEnabled()));
                params.addData(PortalMergeConstants.SAML.getKey(), json);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured handling saml", e);
            params.addData(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            throw e;
        }
    }

    /**
     * Records activity status for a matched pair: the source user's status as a source attribute
     * the first time that user is seen, and the destination user's status inside the pair's
     * identifier entry. A zuid missing from its status map is recorded as false, and statuses are
     * stored as the strings true or false through String.valueOf.
     */
    private void handleUserStatus(String srcZuid, String destZuid, PreviewUserDataMapping userDataMapping, Map<String, Boolean> srcMapping, Map<String, Boolean> destMapping) {
        if (!userDataMapping.hasUserStatus(srcZuid)) {
            userDataMapping.feedSourceAttributes(srcZuid, PortalMergeConstants.USER_STATUS.getKey(), String.valueOf(srcMapping.getOrDefault(srcZuid, false)));
        }
        if (!userDataMapping.hasUserStatus(srcZuid, destZuid)) {
            userDataMapping.feedData(srcZuid, destZuid, PortalMergeConstants.USER_STATUS.getKey(), String.valueOf(destMapping.getOrDefault(destZuid, false)));
        }
    }

    /**
     * Pages through all source users with their emails, mobile screen names and screen names, and
     * for each page queries the destination once per identifier kind with an IN criteria. Every
     * destination user whose identifier appears in the page is fed into userDataMapping against
     * the owning source zuid, along with both users' member statuses. Source users in the page
     * that matched nothing go into userIdentifierMapping. Both mappings accumulate across pages
     * and are stored only when non-empty.
     */
    private void handleUser(PortalMergePreviewParams params, JSONObject conflictData) throws IAMException {
        try {
            PreviewUserDataMapping userDataMapping = new PreviewUserDataMapping();
            PreviewUserIdentifierMapping userIdentifierMapping = new PreviewUserIdentifierMapping();
            URI srcUserUri = Accounts.getUserURI(params.getSrcZaid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.MOBILESCREENNAME.table()).addSubResource(Accounts.RESOURCE.SCREENNAME.table());
            // hasNext and next advance the URI through the result pages; each iteration handles
            // one page on its own, sharing only the two mappings.
            while (srcUserUri.hasNext()) {
                User[] srcUsers;
                try {
                    srcUsers = (User[]) RestProtoUtil.next(srcUserUri);
                } catch (IAMException e) {
                    LOGGER.log(Level.WARNING, "Exception occured while fetching source users", e);
                    throw e;
                }
                if (srcUsers != null && srcUsers.length > 0) {
                    Set<String> srcEmailIds = new HashSet<>();
                    Set<String> srcMobileScreenName = new HashSet<>();
                    Set<String> srcScreenName = new HashSet<>();
                    Map<String, String> srcZuidMapping = new HashMap<>();
                    Map<String, Boolean> srcMemberStatus = new HashMap<>();
                    extractUserIdentifiers(params.getSrcOrgType(), params.getSrcZaid(), params.getSrcZaaid(), srcUsers, srcEmailIds, srcMobileScreenName, srcScreenName, srcZuidMapping, srcMemberStatus);
                    // Each email of a returned destination user is checked against srcZuidMapping,
                    // and only emails owned by a source user in this page produce a match.
                    URI emailUri = Accounts.getUserURI(params.getDestZaid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, srcEmailIds.toArray()));
                    User[] duplicateEmailUsers;
                    try {
                        duplicateEmailUsers = (User[]) RestProtoUtil.GETS(emailUri);
                    } catch (IAMException e) {
                        LOGGER.log(Level.WARNING, "Exception occured while fetching duplicate email users", e);
                        throw e;
                    }
                    Map<String, Boolean> emailUsersStatus = new HashMap<>();
                    if (duplicateEmailUsers != null) {
                        // Destination statuses are fetched separately per identifier kind, so one
                        // destination user may be looked up into more than one of these maps.
                        getMemberStatusMapping(params.getDestOrgType(), params.getDestZaid(), params.getDestZaaid(), duplicateEmailUsers, emailUsersStatus);
                        for (User user : duplicateEmailUsers) {
                            for (User.UserEmail userEmail : user.getUserEmailList()) {
                                if (srcZuidMapping.containsKey(userEmail.getEmailId())) {
                                    String srcZuid = srcZuidMapping.get(userEmail.getEmailId());
                                    String destZuid = user.getZuid();
                                    userDataMapping.feedData(srcZuid, destZuid, PortalMergeConstants.EMAIL_ID.getKey(), userEmail.getEmailId());
                                    handleUserStatus(srcZuid, destZuid, userDataMapping, srcMemberStatus, emailUsersStatus);
                                }
                            }
                        }
                    }
                    URI mobileScreenNameUri = Accounts.getUserURI(params.getDestZaid()).addSubResource(Accounts.RESOURCE.MOBILESCREENNAME.table(), new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.IN, srcMobileScreenName.toArray()));
                    User[] duplicateMobileScreenNameUsers;
                    try {
                        duplicateMobileScreenNameUsers = (User[]) RestProtoUtil.GETS(mobileScreenNameUri);
                    } catch (IAMException e) {
                        LOGGER.log(Level.WARNING, "Exception occured while fetching duplicate mobile users", e);
                        throw e;
                    }
                    Map<String, Boolean> mobileScreenUserStatus = new HashMap<>();
                    if (duplicateMobileScreenNameUsers != null) {
                        getMemberStatusMapping(params.getDestOrgType(), params.getDestZaid(), params.getDestZaaid(), duplicateMobileScreenNameUsers, mobileScreenUserStatus);
                        for (User user : duplicateMobileScreenNameUsers) {
                            for (User.MobileScreenName userMobile : user.getMobileScreenNameList()) {
                                if (srcZuidMapping.containsKey(userMobile.getMobileScreenName())) {
                                    String srcZuid = srcZuidMapping.get(userMobile.getMobileScreenName());
                                    String destZuid = user.getZuid();
                                    userDataMapping.feedData(srcZuid, destZuid, PortalMergeConstants.MOBILE_SCREEN_NAME.getKey(), userMobile.getMobileScreenName());
                                    handleUserStatus(srcZuid, destZuid, userDataMapping, srcMemberStatus, mobileScreenUserStatus);
                                }
                            }
                        }
                    }
                    URI screenNameUri = Accounts.getUserURI(params.getDestZaid()).addSubResource(Accounts.RESOURCE.SCREENNAME.table(), new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, Criteria.Comparator.IN, srcScreenName.toArray()));
                    User[] duplicateScreenNameUsers;
                    try {
                        duplicateScreenNameUsers = (User[]) RestProtoUtil.GETS(screenNameUri);

                    } catch (IAMException e) {
                        LOGGER.log(Level.WARNING, "Exception occured while fetching duplicate screenname users", e);
                        throw e;
                    }
                    Map<String, Boolean> screenNameStatus = new HashMap<>();
                    if (duplicateScreenNameUsers != null) {
                        getMemberStatusMapping(params.getDestOrgType(), params.getDestZaid(), params.getDestZaaid(), duplicateScreenNameUsers, screenNameStatus);
                        for (User user : duplicateScreenNameUsers) {
                            for (User.ScreenName screenName : user.getScreenNameList()) {
                                if (srcZuidMapping.containsKey(screenName.getScreenName())) {
                                    String srcZuid = srcZuidMapping.get(screenName.getScreenName());
                                    String destZuid = user.getZuid();
                                    userDataMapping.feedData(srcZuid, destZuid, PortalMergeConstants.SCREEN_NAME.getKey(), screenName.getScreenName());
                                    handleUserStatus(srcZuid, destZuid, userDataMapping, srcMemberStatus, screenNameStatus);
                                }
                            }
                        }
                    }
                    // Runs after all three identifier kinds, because a source user matched by any
                    // of them counts as a duplicate and is kept out of the new-user list.
                    for (User user : srcUsers) {
                        if (!userDataMapping.contains(user.getZuid())) {
                            for (User.UserEmail email : user.getUserEmailList()) {
                                userIdentifierMapping.feedData(user.getZuid(), PortalMergeConstants.EMAIL_ID.getKey(), email.getEmailId());
                            }
                            for (User.MobileScreenName mobileScreen : user.getMobileScreenNameList()) {
                                userIdentifierMapping.feedData(user.getZuid(), PortalMergeConstants.MOBILE_SCREEN_NAME.getKey(), mobileScreen.getMobileScreenName());
                            }
                            for (User.ScreenName screenName : user.getScreenNameList()) {
                                userIdentifierMapping.feedData(user.getZuid(), PortalMergeConstants.SCREEN_NAME.getKey(), screenName.getScreenName());
                            }
                        }
                    }
                }
            }
            JSONObject userDataMappingJson = userDataMapping.toJSON();
            if (!userDataMappingJson.isEmpty()) {
                // The duplicate count is set only when at least one match exists; handleUserLimit
                // subtracts it only when it is not -1.
                params.setDuplicateUserCount(userDataMapping.getLength());
                conflictData.put(PortalMergeConstants.DUPLICATE_USERS.getKey(), userDataMappingJson);
            }
            JSONObject userIdentifierMappingJson = userIdentifierMapping.toJSON();
            if (!userIdentifierMappingJson.isEmpty()) {
                params.addData(PortalMergeConstants.NEW_USERS.getKey(), userIdentifierMappingJson);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured handling duplicate users", e);
            params.addData(PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            throw e;
        }
    }

    /**
     * Stores the collected data as the job's result, then notifies the owning service. The status
     * is ERROR when any step added an error code and PROCESSED otherwise, and result data is
     * attached only when the data object is non-empty. The schedule details are written under the
     * destination zaid and the job id.
     */
    private void updatePreviewResponse(PortalMergePreviewParams params) {
        try {
            ByteString resultData = null;
            JSONObject responseData = params.getData();
            if(responseData.length() > 0){
                resultData = ByteString.copyFromUtf8(responseData.toString());
            }
            // Expiry is now plus the configured number of days, default 7, in milliseconds: 7
            // times 86,400,000 gives 604,800,000. The long literal promotes the product to long
            // arithmetic, so larger day counts do not overflow int.
            long expiryTime = System.currentTimeMillis() + Integer.parseInt(AccountsConfiguration.getConfiguration("portal.onetime.job.data.expiry.days","7")) * (24 * 60 * 60 * 1000L);
            AccountScheduleDetails.Builder schDetails = AccountScheduleDetails.newBuilder().setJobid(String.valueOf(params.getJobId())).setExpiryTime(expiryTime);
            if(responseData.has(PortalMergeConstants.ERROR.getKey())){
                schDetails.setStatus(SheduledJobStatus.ERROR.getValue());
            }else{
                schDetails.setStatus(SheduledJobStatus.PROCESSED.getValue());
            }
            if (resultData != null) {
                schDetails.setResultData(resultData);
            }
            RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(params.getDestZaid(), params.getJobId()), schDetails.build());

            try {
                // The notification goes to the service's web URL with the job id, destination
                // portal id and org type as query parameters, signed through a system
                // authorization header. Any failure here is only logged, so the result already
                // stored above stays in place.
                Service service = Util.SERVICEAPI.getService(params.getServiceName());
                if (service != null) {
                    String url = service.getWebUrl() + "/internal/cphandler/handleaction?action=" + ClientHandlerOperation.JOB_NOTIFICATION.getOperation()+"&jobid="+params.getJobId()+"&portal_id="+params.getDestZaaid() + "&org_type="+params.getDestOrgType();
                    String iscSignature = SecurityUtil.sign();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                    CSUtil.connectAndPost(url, null, headers);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while triggering job notification", e);
            }

        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while adding preview json to schedule details", e);
        }
    }

    /**
     * Runs the checks in a fixed order: app account, domains, users, then the user limit, which
     * needs the duplicate count set by handleUser, then SAML. An exception in any check stops the
     * later ones and is logged, but the finally block still stores whatever was collected once
     * parameters were loaded, and always removes the cache key so the job id no longer resolves to
     * a zaid.
     */
    @Override
    public void run(long jobId) {
        PortalMergePreviewParams params = null;
        try {
            params = init(jobId);
            if (params != null) {
                JSONObject conflictData = new JSONObject();
                handleAppAccount(params, conflictData);
                handlePortalDomain(params, conflictData);
                handleUser(params, conflictData);
                // Conflicts from the three earlier checks are grouped under one key and added only
                // if any was found.
                if (!conflictData.isEmpty()) {
                    params.addData(PortalMergeConstants.CONFLICT_DATA.getKey(), conflictData);
                }
                handleUserLimit(params);
                getSamlStatus(params);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while preview portal merge", e);
        } finally {
            if(params != null){
                updatePreviewResponse(params);
            }
            Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
            LOGGER.log(Level.INFO, "Job Ended - {0}", jobId);
        }
    }
}
