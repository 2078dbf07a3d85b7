/*
 * Fronts a user lookup API with a memory cache. Nearly every override asks a separate
 * UserAPIRestProtoImpl instance for the data, writes the result into a cache region under a key
 * built from the arguments, and returns the fetched value unchanged. Lists and flags are usually
 * flattened to delimited or JSON strings before they are written, and null or empty results are
 * often written too, as null or as the text "null". A few methods read the cache first and call
 * the delegate only on a miss: the batch user and property lookups and the ZAID, announcement, ISC
 * ticket list and client user lookups. The failed sign-in audit methods touch only a sorted set in
 * the AUDIT region, and the only shared state is the delegate built in the constructor.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.Arg;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserDevice;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache implementation for UserAPI methods.
 */
public class UserAPICacheImpl extends UserAPIRestProtoImpl {

    /**
     * Receives the stack-trace logs written when a lookup yields null and its null-cache logging
     * flag is on, plus the warnings for cache errors in the audit methods.
     */
    private static final Logger LOGGER = Logger.getLogger(UserAPICacheImpl.class.getName());
    /**
     * Backend used for every fetch. It is a plain UserAPIRestProtoImpl rather than super, so any
     * call the delegate makes on itself runs the parent code and never re-enters the caching
     * overrides below.
     */
    private final UserAPIRestProtoImpl userAPIRestImpl;

    /**
     * Builds the delegate once. Every override that fetches from the backend goes through this
     * single instance.
     */
    public UserAPICacheImpl() {
        userAPIRestImpl = new UserAPIRestProtoImpl();
    }

    @Override
    public User getUser(long ZUID) throws IAMException {
        User user = userAPIRestImpl.getUser(ZUID);
        // The flag defaults to false. When it is on, the log carries a new Exception so the stack
        // trace shows which caller asked for a ZUID that resolved to no user.
        if (AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false) && user == null) {
            String msg = "zuid cache set null for " + ZUID;
            LOGGER.log(Level.INFO, msg, new Exception());
        }

        // The flag is derived from the ZUID's decimal string and handed to CacheInternalUtil.put.
        // The other single-user writes in this class go through MemCacheInternalUtil instead.
        boolean ignoreServerPool = ZIDValidator.isPortalId(String.valueOf(ZUID));
        CacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey(ZUID), user, ignoreServerPool);
        return user;
    }

    @Override
    public User getUserFromZUID(String ZUID) throws IAMException {
        User user = userAPIRestImpl.getUserFromZUID(ZUID);
        if (AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false) && user == null) {
            String msg = "zuid cache set null for " + ZUID;
            LOGGER.log(Level.INFO, msg, new Exception());
        }

        boolean ignoreServerPool = ZIDValidator.isPortalId(String.valueOf(ZUID));
        CacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey(ZUID), user, ignoreServerPool);
        return user;
    }

    @Override
    public User getUser(String emailId) throws IAMException {
        if (emailId == null) {
            return null;
        }
        emailId = emailId.toLowerCase();
        User user = userAPIRestImpl.getUser(emailId);
        if (AccountsConfiguration.getConfigurationTyped("useremail.nullcache.log", false) && user == null) {
            String msg = "email cache set null for " + emailId;
            LOGGER.log(Level.INFO, msg, new Exception());
        }
        // Written even when user is null. _getUsers(String[]) fills the same email keys in bulk.
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey(emailId), user);
        return user;
    }

    @Override
    public User getTicketUser(String ticket) throws IAMException {
        if (ticket == null || ticket.length() == 0) {
            return null;
        }
        User user = userAPIRestImpl.getTicketUser(ticket);
        // The backend receives the ticket as given, and only the cache key uses the converted
        // form. Moving this line above the fetch would send the converted value to the backend.
        ticket = AccountsUtil.getTokenPairDBValue(ticket);
        MemCacheInternalUtil.put(MemCacheConstants.TICKET, MemCacheConstants.getTicketKey(ticket), user);
        return user;
    }

    @Override
    public User getISCTicketUser(String iscTicket, long ZUID, String iscScope, int serviceId, boolean internal) throws IAMException {
        if (iscTicket == null || iscTicket.length() == 0) {
            return null;
        }
        User user = userAPIRestImpl.getISCTicketUser(iscTicket, ZUID, iscScope, serviceId, internal);
        MemCacheKey mkey = MemCacheConstants.getISCTicketUserKey(iscTicket, ZUID, serviceId, iscScope, internal);
        // The list key depends on the ticket alone and is also built by getISCTicket. Both kinds
        // of entries for one ISC ticket are therefore filed through putVOInMap under the same list
        // key.
        MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey(iscTicket);
        MemCacheInternalUtil.putVOInMap(MemCacheConstants.TICKET, listKey, mkey, user);
        return user;
    }

    @Override
    public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {
        if (iscTicket == null || iscTicket.length() == 0) {
            return null;
        }
        ISCTicket iscTicketObj = userAPIRestImpl.getISCTicket(iscTicket, internal);
        MemCacheKey mkey = MemCacheConstants.getISCTicketKey(iscTicket, internal);
        MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey(iscTicket);
        MemCacheInternalUtil.putVOInMap(MemCacheConstants.TICKET, listKey, mkey, iscTicketObj);
        return iscTicketObj;
    }

    @Override
    public UserPreference getUserPreference(long zuid) throws IAMException {
        UserPreference pref = userAPIRestImpl.getUserPreference(zuid);
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(zuid), pref);
        return pref;
    }

    @Override
    public UserAccount getAccount(long ZUID, int serviceId) throws IAMException {
        UserAccount ua = userAPIRestImpl.getAccount(ZUID, serviceId);
        MemCacheInternalUtil.put(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(ZUID, serviceId), ua);
        return ua;
    }

    @Override
    public int getUserGroupsCount(long ZUID) throws IAMException {
        int count = userAPIRestImpl.getUserGroupsCount(ZUID);
        MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserGroupsCountKey(ZUID), "" + count);
        return count;
    }

    @Override
    public List<Long> getOrgGroupIds(long ZUID) throws IAMException {
        return loadUserOrgGroupIds(ZUID);
    }

    /**
     * Always fetches from the backend and rewrites the cached id list. It returns the backend list
     * unchanged, including null.
     */
    private List<Long> loadUserOrgGroupIds(long zuid) throws IAMException {
        List<Long> orgGroupIds = userAPIRestImpl.getOrgGroupIds(zuid);
        // When there are no org group ids, null is stored in the cache.
        if (orgGroupIds != null && orgGroupIds.size() > 0) {
            // Ids are joined with a trailing comma, for example [5, 7] becomes "5,7,". Any reader
            // of this key must skip the empty piece after the last comma.
            StringBuilder sb = new StringBuilder();
            for (long zgid : orgGroupIds) {
                sb.append(zgid + ",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserOrgGroupZGIDsListKey(zuid), sb.toString());
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserOrgGroupZGIDsListKey(zuid), null);
        }
        return orgGroupIds;
    }

    @Override
    public List<Long> getPersonalGroupIds(long ZUID) throws IAMException {
        return loadUserPersonalGroupIds(ZUID);
    }

    /**
     * Personal-group twin of loadUserOrgGroupIds, with the same "5,7," string format under the
     * personal-group list key.
     */
    private List<Long> loadUserPersonalGroupIds(long zuid) throws IAMException {
        List<Long> personalGroupIds = userAPIRestImpl.getPersonalGroupIds(zuid);
        // Same as loadUserOrgGroupIds: null is stored in the cache when there are no personal group ids.
        if (personalGroupIds != null && personalGroupIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (long zgid : personalGroupIds) {
                sb.append(zgid + ",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserPersonalGroupZGIDsListKey(zuid), sb.toString());
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserPersonalGroupZGIDsListKey(zuid), null);
        }
        return personalGroupIds;
    }

    @Override
    public List<Group> getInvitedGroups(long ZUID) throws IAMException {
        List<Group> groups = userAPIRestImpl.getInvitedGroups(ZUID);
        if (groups != null) {
            String zgids = "";
            for (Group g : groups) {
                zgids = zgids + g.getZGID() + ",";
                //to put in the identifier based cache also as the VO objects will be fetched from the same
                MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupZGIDKey(g.getZGID()), g);
            }
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserInvitedGroupListKey(ZUID), zgids);
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserInvitedGroupListKey(ZUID), null);
        }
        return groups;
    }

    @Override
    public List<UserSession> getAllSessions(long ZUID) throws IAMException {
        // calling getAllSessions(String), which in turn calls rest implementation getAllSessions(String)
        return getAllSessions(String.valueOf(ZUID));
    }

    @Override
    public List<UserSession> getAllSessions(String ZUID) throws IAMException {
        String[] sessionArray = null;
        List<UserSession> userSessions = userAPIRestImpl.getAllSessions(ZUID);
        if (userSessions != null && userSessions.size() > 0) {
            ArrayList<String> array = new ArrayList<>();
            for (UserSession us : userSessions) {
                // Replace , (ticket comma) with - (hyphen) to avoid broken Sessions due to  divider used to differentiate
                String userAgent = us.getUserAgent() == null ? "" : us.getUserAgent().replaceAll(",", "-");
                String sessionsStr = us.getTicket() + "," + us.getFromIP() + "," + us.getStartTime() + "," + userAgent + "," + us.getAPIToken();
                array.add(sessionsStr);
            }
            sessionArray = new String[array.size()];
            array.toArray(sessionArray);
        }
        if (sessionArray == null) {
            // The placeholder keeps the stored set from ever being empty when there are no
            // sessions.
            sessionArray = new String[]{"null"}; //No I18N
        }
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, MemCacheConstants.getUserSessionZUIDKey(ZUID), sessionArray);
        return userSessions;
    }

    @Override
    public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException {
        List<ISCTicket> userISCTickets = MemCacheInternalUtil.getAllUserISCTickets(zuid, internal);
        if (userISCTickets == null) {
            String iscTicketsStr = null;
            userISCTickets = userAPIRestImpl.getAllISCTickets(zuid, internal);
            if (userISCTickets != null && userISCTickets.size() > 0) {
                String scopesStr;
                // Starting from "" instead of null means a non-empty list whose tickets all lack
                // scopes is cached as "", while a null or empty list is cached as null.
                iscTicketsStr = "";
                for (ISCTicket iscTicket : userISCTickets) {
                    List<ISCScope> scopes = iscTicket != null ? iscTicket.getScopes() : null;
                    // Null tickets and tickets without scopes are left out of the cached string
                    // but are still returned to the caller.
                    if (scopes != null && !scopes.isEmpty()) {
                        scopesStr = "";
                        for (ISCScope scope : scopes) {
                            scopesStr = scopesStr + scope.scopeID + ";";//No I18N
                        }
                        // Each record is
                        // "ticket,ip,generatedTime,internal,scope1;scope2;,displayName" followed
                        // by "_sep_". For scopes 4 and 9 the scope field is "4;9;".
                        iscTicketsStr = iscTicketsStr + iscTicket.getTicket() + "," + iscTicket.getIPAddress() + "," + iscTicket.getGeneratedTime() + ","//No I18N
                                + iscTicket.internal() + "," + scopesStr + "," + iscTicket.getDisplayName() + "_sep_"; //No I18N
                    }
                }
            }
            MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(zuid, internal), iscTicketsStr);
        }
        return userISCTickets;
    }

    @Override
    public List<User> getUsersInternal(List<String> uniqueZuids) throws IAMException {
        if (uniqueZuids != null) {
            return Util.USERAPI.getUsersInternal(null, uniqueZuids);
        }
        return null;
    }

    @Override
    public List<User> getUsersInternal(String zaid, List<String> uniqueZuids) throws IAMException {
        if (uniqueZuids != null) {
            ArrayList<String> usersToFetchFromDB = new ArrayList<>();
            List<User> users = null;
            MemCacheKey[] keys = new MemCacheKey[uniqueZuids.size()];
            int i = 0;
            for (String user : uniqueZuids) {
                keys[i] = MemCacheConstants.getUserZUIDKey(user);
                i++;
            }
            Map userMap = MemCacheUtil.get(MemCacheConstants.USER, keys);
            String xmlString;
            List<User> usersToReturn = new ArrayList<>(uniqueZuids.size());
            for (String zuid : uniqueZuids) {
                // The bulk result is keyed by the key's string form, so the lookup uses getKey()
                // rather than the MemCacheKey object.
                xmlString = (String) userMap.get(MemCacheConstants.getUserZUIDKey(zuid).getKey());
                if (xmlString != null) {
                    VO vo = (VO) MemCacheUtil.convertToVO(xmlString);
                    // A stored null marker counts as a hit. That ZUID is neither returned nor
                    // fetched again.
                    if (!MemCacheUtil.isNullValue(vo)) {
                        usersToReturn.add((User) vo);
                    }
                } else {
                    usersToFetchFromDB.add(zuid);
                }
            }
            if (usersToFetchFromDB.size() > 0) {
                // A valid zaid selects the zaid-scoped backend call. Otherwise the list-only call
                // is used.
                if (Util.isValid(zaid)) {
                    users = userAPIRestImpl.getUsersInternal(zaid, usersToFetchFromDB);
                } else {
                    users = userAPIRestImpl.getUsersInternal(usersToFetchFromDB);
                }
                // The batch size for bulk writes. With a count of 2 and three fetched users, one
                // write carries two users and a final write after the loop carries one. A count of
                // 0 never matches after a put, so everything goes in the final write, while a
                // negative count makes the HashMap constructor throw.
                int count = (Integer) AccountsConfiguration.IAM_CACHE_PUT_COUNT.getValue();
                HashMap<MemCacheKey, VO> map = new HashMap<>(count);
                if (users != null) {
                    for (User user : users) {
                        map.put(MemCacheConstants.getUserZUIDKey(user.getZUID()), user);
                        usersToReturn.add(user);
                        // Removing found ZUIDs leaves only the misses. This works only when the
                        // input string equals String.valueOf of the returned ZUID.
                        usersToFetchFromDB.remove(String.valueOf(user.getZUID()));
                        if (map.size() == count) {
                            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                            map.clear();
                        }
                    }
                    if (!map.isEmpty()) {
                        MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                        map.clear();
                    }
                }
                // The ZUIDs left over are cached as null in batches of the same size. The next
                // call then sees a null marker and skips the backend for them.
                if (!usersToFetchFromDB.isEmpty()) {
                    for (String zuid : usersToFetchFromDB) {
                        map.put(MemCacheConstants.getUserZUIDKey(zuid), null);
                        if(map.size() == count) {
                            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                            map.clear();
                        }
                    }
                    if(!map.isEmpty()){
                        MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                        map.clear();
                    }
               }
            }
            return usersToReturn;
        }
        return null;
    }

    @Override
    public List<UserAccount> getUsedAccounts(long zuid) throws IAMException {
        return getUsedAccounts(String.valueOf(zuid));
    }

    @Override
    public List<UserAccount> getUsedAccounts(String zuid) throws IAMException {
        if (!IAMUtil.isValidZid(zuid)) {
            return null;
        }
        List<UserAccount> usedAccounts = userAPIRestImpl.getUsedAccounts(zuid);
        if (usedAccounts != null) {
            StringBuilder serviceIdsSB = new StringBuilder();
            for (UserAccount ua : usedAccounts) {
                serviceIdsSB.append(ua.getServiceId()).append(',');
                MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountKey(zuid, ua.getServiceId()), ua);
            }
            // Drops the trailing comma, so services 1 and 3 give "1,3". A non-null empty list is
            // cached as "" and a null list as null.
            if (serviceIdsSB.length() > 0) {
                serviceIdsSB.deleteCharAt(serviceIdsSB.length() - 1);
            }
            String sids = serviceIdsSB.toString();
            MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid), sids);
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid), null);
        }
        return usedAccounts;
    }

    @Override
    public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException {
        List<IPRange> ipRanges = userAPIRestImpl.getAllowedIPRanges(ZUID);
        MemCacheKey key = MemCacheConstants.getAllowedIPKey(ZUID);
        if (ipRanges != null && ipRanges.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IPRange ipr : ipRanges) {
                    jsonArray.put((ipr.toXMLString()));
                }
                JSONObject json = new JSONObject();
                json.put("ips", jsonArray); //No I18N
                MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP, key, json.toString());
            } catch (JSONException ex) {
                LOGGER.log(Level.WARNING, null, ex);
            }
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP, key, null);
        }
        return ipRanges;
    }

    @Override
    public List<IPRange> getAllowedIPRanges(String ZUID, ConditionalPolicy.ClientApp clientApp) throws IAMException {
        if (IAMUtil.isValid(ZUID) && clientApp != null) {
            return IPRange.getAllowedIPRangesIfPresent(getAllIPRanges(ZUID), clientApp);
        }
        return null;
    }

    @Override
    public List<IPRange> getAllIPRanges(String ZUID) throws IAMException {
        List<IPRange> ipRanges = null;
        if (IAMUtil.isValidZid(ZUID)) {
            ipRanges = userAPIRestImpl.getAllIPRanges(ZUID);
            MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(ZUID), GeoInfo.GeoAttribute.IP_LIST.getKeyName(), convertVOListToJSONString(ipRanges));
            return ipRanges;
        }
        return ipRanges;
    }

    @Override
    public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException {
        List<GeoLocation> geoLocs = userAPIRestImpl.getGeoLocations(ZUID);

        MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(ZUID), GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), convertVOListToJSONString(geoLocs));

        return geoLocs;
    }

    @Override
    public boolean _getIsIPEnforced(String zaid, String zuid) throws IAMException {
        boolean isUserAllowedIPEnforced = userAPIRestImpl._getIsIPEnforced(zaid, zuid);
        MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), GeoInfo.GeoAttribute.IS_IPENFORCED.getKeyName(), "" + isUserAllowedIPEnforced);
        return isUserAllowedIPEnforced;
    }

    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
        GeoInfo geoInfo = userAPIRestImpl._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
        HashMap<String, String> cacheMap = new HashMap<>();
        List<IPRange> ipRanges = geoInfo.getAllAllowedIPList();
        cacheMap.put(GeoInfo.GeoAttribute.IP_LIST.getKeyName(), convertVOListToJSONString(ipRanges));
        List<GeoLocation> geoLocs = geoInfo.getAllGeoLocationList();
        // GEO_LIST takes one of four forms. A present list is written as JSON, and an empty list
        // as "null". A null list with validation on and population off is written as "absent". A
        // null list with validation on and population on gets no GEO_LIST field. A null list with
        // validation off is written as "null".
        if (geoLocs != null) {
            cacheMap.put(GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), convertVOListToJSONString(geoLocs));
        } else if (AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
            if (!com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid)) {
                cacheMap.put(GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), "absent");
            }
        } else {
            cacheMap.put(GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), "null"); //No I18N
        }
        // The IP-enforced flag is cached only for org users, so for other users this field is left
        // out of the map.
        if (isOrgUser) {
            cacheMap.put(GeoInfo.GeoAttribute.IS_IPENFORCED.getKeyName(), "" + geoInfo.isUserAllowedIPEnforced());
        }

        MemCacheInternalUtil.putHashMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), cacheMap);
        return geoInfo;
    }

    /**
     * Convert a list of VO to JSON string with index 0.
     *
     * @param <T>    An implementation class which extends VO.
     * @param voList List of VO objects.
     * @return If the list is not empty, JSON string of given VO list else "null" string.
     */
    public static <T extends VO> String convertVOListToJSONString(List<T> voList) {
        // Null and empty lists give the same "null" text, so the cache cannot tell them apart.
        if (voList == null || voList.isEmpty()) {
            return "null"; //No I18N
        }
        JSONArray jsonArray = new JSONArray();
        for (VO vo : voList) {
            // Each VO is wrapped in an Arg at index 0 and rendered as XML. Two VOs therefore
            // produce a JSON array of two XML strings.
            jsonArray.put((new Arg(0, vo).toXMLString()));
        }
        return jsonArray.toString();
    }

    @Override
    public Address getUserAddress(long zuid) throws IAMException {
        if (zuid == -1L) {
            return null;
        }
        Address userAddress = userAPIRestImpl.getUserAddress(zuid);
        MemCacheKey userAddressKey = MemCacheConstants.getUserAddressKey(zuid);
        MemCacheInternalUtil.put(MemCacheConstants.USER_ADDRESS, userAddressKey, userAddress);
        return userAddress;
    }

    @Override
    public OrgLocation getUserWorkAddress(long zuid) throws IAMException {
        if (zuid == -1L) {
            return null;
        }
        OrgLocation userWorkAddress = userAPIRestImpl.getUserWorkAddress(zuid);
        MemCacheKey orgLocationKey = MemCacheConstants.getUserWorkAddressKey(zuid);
        MemCacheInternalUtil.put(MemCacheConstants.USER_ADDRESS, orgLocationKey, userWorkAddress);
        return userWorkAddress;
    }

    @Override
    public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit) throws IAMException {
        List<Group> userOrgGroups = null;
        List<Long> list = loadUserOrgGroupIds(zuid);
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            // A start beyond the size skips the group fetch. A start equal to the size gives an
            // empty sublist. A negative start, or a start + limit that overflows int to a negative
            // value, makes subList throw IndexOutOfBoundsException.
            if (size >= start) {
                List<Long> subList = null;
                int to = start + limit;
                subList = list.subList(start, size >= to ? to : size);
                userOrgGroups = Util.GROUPAPI.getGroups((Long[]) subList.toArray(new Long[subList.size()]));
            }
        }
        // An empty group list is turned into null, so callers see null both for no ids and for an
        // empty page.
        return userOrgGroups != null && !userOrgGroups.isEmpty() ? userOrgGroups : null;
    }

    @Override
    public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit) throws IAMException {
        List<Group> userPersonalGroups = null;
        List<Long> list = loadUserPersonalGroupIds(zuid);
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            if (size >= start) {
                List<Long> subList = null;
                int to = start + limit;
                subList = list.subList(start, size >= to ? to : size);
                userPersonalGroups = Util.GROUPAPI.getGroups((Long[]) subList.toArray(new Long[subList.size()]));
            }
        }
        return userPersonalGroups != null && !userPersonalGroups.isEmpty() ? userPersonalGroups : null;
    }

    @Override
    public List<User> _getUsers(Long[] zuids) throws IAMException {
        return userAPIRestImpl.getUsers(zuids);
    }

    @Override
    public List<String> getTrustedDomains(long zuid) throws IAMException {
        List<String> trustedDomains = userAPIRestImpl.getTrustedDomains(zuid);
        if (trustedDomains != null && trustedDomains.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String domain : trustedDomains) {
                sb.append(domain).append(",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey(zuid), sb.toString());
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey(zuid), null);
        }
        return trustedDomains;
    }

    @Override
    public boolean isUserPhotoExist(long zuid) throws IAMException {
        boolean photoExist = userAPIRestImpl.isUserPhotoExist(zuid);
        MemCacheKey mkey = MemCacheConstants.getUserPhotoKey(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, mkey, String.valueOf(photoExist));
        return photoExist;
    }

    @Override
    public List<String> getOpenIDEmailList(long zuid, int idp) throws IAMException {

        MemCacheKey mkey = MemCacheConstants.getUserOpenIDEmailsKey(zuid, idp);

        List<String> emailList = userAPIRestImpl.getOpenIDEmailList(zuid, idp);

        if (emailList != null) {
            StringBuilder sb = new StringBuilder();
            for (String email : emailList) {
                sb.append(email).append(",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.IAM_OPENID, mkey, sb.toString());
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.IAM_OPENID, mkey, null);
        }
        return emailList;

    }

    @Override
    public List<AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException {
        List<AccountsProto.Account.User.Properties> properties = userAPIRestImpl.getUserProperties(zuid);
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, MemCacheConstants.getUserPropsKey(zuid), properties);
        return properties;
    }

    @Override
    public boolean isCaptchaEnteredUser(long zuid) throws IAMException {
        boolean isCaptchaEnteredUser = userAPIRestImpl.isCaptchaEnteredUser(zuid);
        MemCacheKey mkey = MemCacheConstants.getUserSystemPropsKey(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, mkey, String.valueOf(isCaptchaEnteredUser));
        return isCaptchaEnteredUser;
    }

    @Override
    public boolean hasVerifiedMobile(String ZUID) throws IAMException {
        boolean hasMobile = userAPIRestImpl.hasVerifiedMobile(ZUID);
        MemCacheKey key = MemCacheConstants.getHasVerifiedMobileKey(ZUID);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, key, String.valueOf(hasMobile));
        return hasMobile;
    }

    @Override
    public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId)
            throws ResourceException {
        MemCacheKey key = MemCacheInternalUtil.getUserAnnouncementKey(String.valueOf(zuid), announcementId);
        com.zoho.protobuf.Message value = (com.zoho.protobuf.Message) MemCacheUtil.getMessage(MemCacheConstants.ANNOUNCEMENT, key);
        if (value != null && !MemCacheUtil.isNullValue(value)) {
            return (SystemResourceProto.UserAnnouncementStatus) value;
        } else if (value == null) {
            SystemResourceProto.UserAnnouncementStatus status = userAPIRestImpl.getUserAnnouncementStatus(zuid, announcementId);
            MemCacheInternalUtil.putMessage(MemCacheConstants.ANNOUNCEMENT, key, status);
            return status;
        }
        return null;
    }

    @Override
    public String getZAIDFromZUID(String zuid) throws IAMException {
        if (zuid != null) {
            MemCacheKey key = MemCacheConstants.getZAIDZUIDKey(zuid);
            String zaid = MemCacheUtil.get(MemCacheConstants.ORG, key);
            if (zaid != null && !MemCacheUtil.isNullValue(zaid)) {
                return zaid;
            }
            zaid = userAPIRestImpl.getZAIDFromZUID(zuid);
            if (zaid != null) {
                MemCacheInternalUtil.putString(MemCacheConstants.ORG, key, zaid);
            }
            return zaid;
        } else {
            if (AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false)) {
                String msg = "zaid returned null for zuid " + zuid;
                LOGGER.log(Level.INFO, msg, new Exception());
            }
            return null;
        }
    }

    @Override
    public boolean isTFAEnabled(long zuid) throws IAMException {
        boolean isEnabled = userAPIRestImpl.isTFAEnabled(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getIsTFAEnabledKey(zuid), String.valueOf(isEnabled));
        if (AccountsConfiguration.TFA_STATUS_V1_ENABLED.toBooleanValue()) {
            MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(zuid)), String.valueOf(isEnabled) + "$" + System.currentTimeMillis());
        }
        return isEnabled;
    }

    @Override
    public String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider idp) throws IAMException {
        String zuid = userAPIRestImpl.getZuidFromOpenID(openID, idp);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getOpenIdToZuidKey(openID, idp.dbValue()), zuid);
        return zuid;
    }

    @Override
    public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException, ResourceException {
        return getUserLastLoginTime(zuid);
    }

    @Override
    public long getUserLastLoginTime(String zuid) throws IAMException, ResourceException {
        long loginTime = userAPIRestImpl.getUserLastLoginTime(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserLoginTimeKey(zuid), String.valueOf(loginTime));
        return loginTime;
    }

    @Override
    public VOMap<String> getCustomFields(String ZUID) throws IAMException {
        VOMap<String> customFields = userAPIRestImpl.getCustomFields(ZUID);
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserCustomFieldsKey(ZUID), customFields);
        return customFields;
    }

    @Override
    public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        return null;
    }

    @Override
    public String getFederatedSigninCredentials(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        return null;
    }

    @Override
    public UserInfo _getUserInfo(String ZUID) throws IAMException {
        UserInfo userInfo =  userAPIRestImpl._getUserInfo(ZUID); 
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserInfoKey(ZUID), userInfo);
        return userInfo;
    }

    @Override
    public AccountsProto.Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException {
        AccountsProto.Account.User.UserPhoto userLogo = userAPIRestImpl.getUserLogo(zaid, zid);

        MemCacheKey mkey = MemCacheConstants.getUserLogoKey(zid);
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, mkey, userLogo);
        return userLogo;
    }

    @Override
    public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException {
        AccountsProto.Account.User.UserExtendedInfo info = userAPIRestImpl.getUserExtendedInfo(ZUID);
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey(ZUID), info);
        return info;
    }

    @Override
    public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
        VOMap<AccountsProto.Account.User.UserExtendedInfo> infos = userAPIRestImpl.getUsersExtendedInfo(zuids);
        if (infos != null) {
            Map<MemCacheKey, com.zoho.protobuf.Message> dataMap = new HashMap<>();
            for (String ZUID : infos.keySet()) {
                dataMap.put(MemCacheConstants.getUserExtendedInfoKey(ZUID), (com.zoho.protobuf.Message) infos.get(ZUID));
            }
            MemCacheInternalUtil.putMultiMessage(MemCacheConstants.USER, dataMap);
        }
        return infos;
    }

    @Override
    public VOMap<AccountsProto.Account.User.UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
        return this.getUsersExtendedInfo(zuids);
    }

    @Override
    public List<User> _getUsers(String[] userNames) throws IAMException {
        VOMap<User> users = userAPIRestImpl._getUsersInternal(userNames);
        List<User> toReturn = new ArrayList<>();
        HashMap<MemCacheKey, VO> data = new HashMap<>();
        if (users != null) {
            String msg = null;
            for (int i = 0, len = userNames.length; i < len; i++) {
                String userName = userNames[i];
                userName = userName.toLowerCase();
                MemCacheKey key = MemCacheConstants.getUserEmailKey(userName);
                // The backend map is expected to be keyed by lowercase names. For ["A@x", "b@y"]
                // with only "a@x" present, the result is [userA] and the cache gets a@x mapped to
                // the user and b@y mapped to null.
                if (users.containsKey(userName)) {
                    data.put(key, (VO) users.get(userName));
                    toReturn.add((User) users.get(userName));
                } else {
                    if (AccountsConfiguration.getConfigurationTyped("useremail.nullcache.log", false)) {
                        if (msg == null) {
                            msg = "email cache set null for " + userName;
                        } else {
                            // Missing names collect into one message, "email cache set null for
                            // b@y,c@z", which is logged once after the loop.
                            msg = msg + "," + userName;
                        }
                    }
                    data.put(key, null);
                }
            }

            if (msg != null) {
                LOGGER.log(Level.INFO, msg, new Exception());
            }

            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, data);
        }
        return toReturn;
    }

    @Override
    public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {
        List<UserAccount> accs = userAPIRestImpl._getAccounts(zuid, serviceIds);
        if (accs != null) {
            HashMap<MemCacheKey, VO> dataMap = new HashMap<>();
            for (UserAccount ac : accs) {
                dataMap.put(MemCacheConstants.getUserServiceKey(zuid, ac.getServiceId()), ac);
            }

            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER_SERVICE, dataMap);
        }
        return accs;
    }

    @Override
    public long getUserExpiryTimeInMillis(String zuid) throws IAMException {
        long userExpiryTime = userAPIRestImpl.getUserExpiryTimeInMillis(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey(zuid), String.valueOf(userExpiryTime));
        return userExpiryTime;
    }

    @Override
    public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
        try {
            return MemCacheUtil.getCache(MemCacheConstants.AUDIT).getZCount(MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), startTime, endTime);
        } catch (IAMCacheException e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZCOUNT to SortedSet {0} exception {1}", new Object[]{MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), e});
            return -1L;
        }
    }

    @Override
    public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
        List<String> failedTimestamps = MemCacheUtil.getCache(MemCacheConstants.AUDIT).getFromSortedSet(MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), 0L, 1L, false);
        if (failedTimestamps != null && !failedTimestamps.isEmpty()) {
            return failedTimestamps.iterator().next();
        }
        return null;
    }

    @Override
    public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {
        MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID));
    }

    @Override
    public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {
        try {
            MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSetWithExpiry(MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), failedTime, Double.valueOf(failedTime), validity * 60L * 1000L);
        } catch (IAMCacheException e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZADD to SortedSet {0} exception {1}", new Object[]{MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), e});
        }
    }

    @Override
    public Map<Long, List<AccountsProto.Account.User.Properties>> getUserProperties(String zaid, List<Long> uZuids) throws IAMException {
        try {
            if (uZuids != null && uZuids.size() > 300) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Map<String, String> map = null;
            if ((uZuids == null || uZuids.size() <= 0)) {
                return null;
            }
            MemCacheKey[] mcKeyArray = new MemCacheKey[uZuids.size()];
            int i = 0;
            for (Long zuid : uZuids) {
                mcKeyArray[i] = MemCacheConstants.getUserPropsKey(zuid);
                i++;
            }
            map = Util.cacheInternalAPI.getCache(MemCacheConstants.USER, mcKeyArray);

            Map<Long, List<AccountsProto.Account.User.Properties>> usersToReturn = new HashMap<>();
            List<Long> usersToFetchFromDB = new ArrayList<>();
            for (Long zuid : uZuids) {
                String value = map.get(MemCacheConstants.getUserPropsKey(zuid).getKey());
                // Any value that fails IAMUtil.isValid counts as a miss and is queued for the
                // backend.
                if (IAMUtil.isValid(value)) {
                    Arg arg = new Arg();
                    arg.initialize(value);
                    List<AccountsProto.Account.User.Properties> propertyValue = MemCacheUtil.convertToMessageList(arg);
                    usersToReturn.put(zuid, propertyValue);
                } else {
                    usersToFetchFromDB.add(zuid);
                }
            }
            if (usersToFetchFromDB.size() > 0) {
                Map<Long, List<AccountsProto.Account.User.Properties>> props = new HashMap<>();

                // Misses are fetched only with a valid zaid. Otherwise props stays an empty map,
                // and those ZUIDs are left out of the returned map.
                if (Util.isValid(zaid)) {
                    props = userAPIRestImpl.getUserProperties(zaid, usersToFetchFromDB);
                }
                if (props != null) {
                    for (Map.Entry<Long, List<AccountsProto.Account.User.Properties>> prop : props.entrySet()) {
                        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, MemCacheConstants.getUserPropsKey(prop.getKey().longValue()), prop.getValue());
                        usersToReturn.put(prop.getKey(), prop.getValue());
                    }
                }

            }

            return usersToReturn;
        } catch (ResourceException e) {
            throw new IAMException(e.getErrorCodeObj().getErrorCode());
        }
    }

    @Override
    public User getUser(String zaid, String emailorphone) throws IAMException {
        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(emailorphone)) {
            emailorphone = emailorphone.toLowerCase();
            User user = null;
            try {
                user = (User) MemCacheUtil.getVOForAgentCache(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, emailorphone));
            } catch (IAMException e) {
                user = userAPIRestImpl.getUser(zaid, emailorphone);
                MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, emailorphone), user);
            }
            return user;
        } else {
            return null;
        }
    }

    @Override
    public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
        GeoInfo geoInfo = userAPIRestImpl.getGeoInfo(authMode, zaid, zuid, isOrgUser);
        boolean isGeoValidationEnabled = AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue();
        boolean doPopulateGeoLocation = AccountsConstants.AuthMode.ALL_OTHER != authMode || AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false);
        MemCacheKey key = MemCacheConstants.getGeoInfoKey(zuid);
        if (geoInfo == null && isGeoValidationEnabled && !doPopulateGeoLocation) {
            MemCacheInternalUtil.putString(MemCacheConstants.USER_AUX, key, "absent");
        } else {
            MemCacheInternalUtil.put(MemCacheConstants.USER_AUX, key, geoInfo);
        }
        return geoInfo;
    }

    @Override
    public boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, String ipAddress) throws IAMException {
        boolean isUserIPAllowed = false;
        try {
            isUserIPAllowed = userAPIRestImpl.isUserIPAllowed(authMode, zaid, zuid, isOrgUser, ipAddress);
        } catch (IAMException e) {
            throw e;
        } finally {
            MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getUserGeoFencingStatusMapKey(zuid), ipAddress, isUserIPAllowed + "_" + System.currentTimeMillis());
        }
        return isUserIPAllowed;
    }

    @Override
    public List<AppPassword> getAllAppPasswords(String zuid) throws IAMException {
        String appPasswordString;
        List<AppPassword> appPasswords = userAPIRestImpl.getAllAppPasswords(zuid);
        appPasswordString = null;
        if (appPasswords != null && !appPasswords.isEmpty()) {
            StringBuilder passwords = new StringBuilder();
            String appendChar = "--";
            for (AppPassword appPassword : appPasswords) {
                passwords.append(appPassword.getPasswordId() != null ? appPassword.getPasswordId() : "").append(appendChar);
                passwords.append(appPassword.getAppName() != null ? appPassword.getAppName() : "").append(appendChar);
                passwords.append(appPassword.getIpAddress() != null ? appPassword.getIpAddress() : "").append(appendChar);
                passwords.append(appPassword.getCreatedTime()).append(appendChar);
                passwords.append(appPassword.getLocation() != null ? appPassword.getLocation() : "").append(";;");
            }
            appPasswordString = passwords.toString();
        }
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordList(zuid), appPasswordString);
        return appPasswords;
    }

    @Override
    public List<UserDevice> getAllUserDevices(String zuid) throws IAMException {
        String deviceString;
        List<UserDevice> userDevices = userAPIRestImpl.getAllUserDevices(zuid);
        deviceString = null;
        if (userDevices != null && !userDevices.isEmpty()) {
            StringBuilder devices = new StringBuilder();
            String appendChar = "--";
            for (UserDevice userDevice : userDevices) {
                devices.append(userDevice.getDeviceName() != null ? userDevice.getDeviceName() : "").append(appendChar);
                devices.append(userDevice.getDeviceInfo() != null ? userDevice.getDeviceInfo() : "").append(appendChar);
                devices.append(userDevice.getDeviceToken() != null ? userDevice.getDeviceToken() : "'").append(appendChar);
                devices.append(userDevice.getDeviceType()).append(appendChar);
                devices.append(userDevice.getDeviceOsVersion() != null ? userDevice.getDeviceOsVersion() : "").append(appendChar);
                devices.append(userDevice.isPrimary()).append(appendChar);
                devices.append(userDevice.getAppVersion() != null ? userDevice.getAppVersion() : "").append(appendChar);
                devices.append(userDevice.getCreatedTime()).append(appendChar);
                devices.append(userDevice.getSetupMode()).append(appendChar);
                devices.append(userDevice.getPrefOption()).append(";;");
            }
            deviceString = devices.toString();
        }
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserDevicesList(zuid), deviceString);
        return userDevices;
    }

    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> cacheMissingAttributes) throws IAMException {
        List<IPRange> ipRangeList = null;
        List<GeoLocation> geoLocation = null;
        boolean isIPEnforced = false;
        for (GeoInfo.GeoAttribute attributeName : cacheMissingAttributes) {
            switch (attributeName) {
                case IP_LIST: {
                    // TPCLIENT auth uses the TPCLIENT filter, and every other mode uses WEBCLIENT.
                    // The cache keeps the unfiltered list written by getAllIPRanges, while the
                    // caller gets the filtered one.
                    ConditionalPolicy.ClientApp clientApp = AccountsConstants.AuthMode.TPCLIENT == authMode ? ConditionalPolicy.ClientApp.TPCLIENT : ConditionalPolicy.ClientApp.WEBCLIENT;
                    ipRangeList = IPRange.filterMathcingIPRanges(getAllIPRanges(zuid), clientApp);
                    break;
                }
                case GEO_LIST: {
                    if (AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
                        if (com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid)) {
                            geoLocation = getGeoLocations(zuid);
                        } else {
                            // Written directly when population is off, matching the "absent" form
                            // that the four-argument overload writes.
                            MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), "absent");
                        }
                    } else {
                        MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), GeoInfo.GeoAttribute.GEO_LIST.getKeyName(), "null");
                    }
                    break;
                }
                case IS_IPENFORCED: {
                    isIPEnforced = _getIsIPEnforced(zaid, zuid);
                    break;
                }
            }
        }
        return new GeoInfo(ipRangeList, geoLocation, isIPEnforced);
    }

    @Override
    public List<UserPhone> getUserRecoveryMobileNumbers(String zuid) throws IAMException {
        if (IAMUtil.isValid(zuid)) {
            List<UserPhone> recoveryNumbers = userAPIRestImpl.getUserRecoveryMobileNumbers(zuid);
            if (recoveryNumbers != null && !recoveryNumbers.isEmpty()) {
                HashMap<String, String> hashMap = new HashMap<>(recoveryNumbers.size());
                for (UserPhone phone : recoveryNumbers) {
                    hashMap.put(phone.getIAMFormatMobile(), phone.toXMLString());
                }
                MemCacheInternalUtil.putHashMap(MemCacheConstants.USER, MemCacheConstants.getUserPhonekey(zuid), hashMap);
            } else {
                MemCacheInternalUtil.putHashMap(MemCacheConstants.USER, MemCacheConstants.getUserPhonekey(zuid), null);
            }
            return recoveryNumbers;
        }
        return null;
    }

    @Override
    public long getUserUnifiedGroupsCount(String zuid, List<AccountsConstants.UnifiedGroupType> groupTypes, List<AccountsConstants.UnifiedSmartGroup> smartGroupStatus) throws IAMException {
        return userAPIRestImpl.getUserUnifiedGroupsCount(zuid, groupTypes, smartGroupStatus);
    }

    @Override
    public List<UserMultiDCInfo> _getUserMultiDCInfoList(String zuid) throws IAMException {
        if (IAMUtil.isValidZid(zuid)) {
            List<UserMultiDCInfo> infoVoList = userAPIRestImpl._getUserMultiDCInfoList(zuid);
            String[] multiDCInfoArr;
            multiDCInfoArr = null;
            if (IAMUtil.isValidCollection(infoVoList)) {
                String separator = "~$";
                multiDCInfoArr = new String[infoVoList.size()];
                int index = 0;
                for (UserMultiDCInfo info : infoVoList) {
                    multiDCInfoArr[index++] = new StringBuilder().append(info.getMultiDCZuid()).append(separator).append(info.getDC()).append(separator).append(info.getMultiDCType()).append(separator).append(info.getCreatedTime()).append(separator).append(info.getModifiedTime()).toString();
                }
            } else {
                multiDCInfoArr = new String[]{"null"};
            }
            MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.USER, MemCacheConstants.getUserMultiDCInfoListKey(zuid), multiDCInfoArr);
            return infoVoList;
        }
        return null;
    }

} //class close
