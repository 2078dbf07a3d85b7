/*
 * Wraps the REST user lookups with a cache layer: most methods call a plain UserAPIRestProtoImpl,
 * write the result into the cache under a key built by MemCacheConstants, and return that same
 * result. A few methods read the cache first and go to the backend only for misses (ISC ticket
 * lists, batch user and property lookups, announcement status, zaid lookup). The failure-audit and
 * used-TOTP methods work on the cache alone. Lists are stored as delimited strings or sets, and
 * batch writes are split into chunks of IAM_CACHE_PUT_COUNT entries.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.Arg;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses the REST implementation but sends every backend call to a separate plain instance.
 * Calls on that instance run the base-class methods, not these overrides, so the fetch and its
 * cache write happen once instead of looping back into this class.
 */
public class UserAPICacheImpl extends UserAPIRestProtoImpl {

    private static final Logger LOGGER = Logger.getLogger(UserAPICacheImpl.class.getName());
    
    /**
     * Plain REST implementation that holds no cache logic; every backend fetch in this class goes
     * through it.
     */
    private UserAPIRestProtoImpl userAPIRestImpl = new UserAPIRestProtoImpl();

    @Override
    public User getUser(long ZUID) throws IAMException {
        // The backend is always asked; this method never reads the cache, it only refreshes the
        // entry after the fetch.
        User user = userAPIRestImpl.getUser(ZUID);

        // When the flag is on, a null result is logged together with a new Exception so the
        // caller's stack trace shows who asked for a missing user.
        if ((boolean)AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false) && user == null) {
            LOGGER.log(Level.INFO,"zuid cache set null for " + ZUID, new Exception());
        }
        // The result is passed to the cache even when it is null, so a missing user gets an entry
        // under its ZUID key.
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey(ZUID), user);
        return user;
    }

    @Override
    public User getUserFromZUID(String ZUID) throws IAMException {
        // Same flow as getUser(long), but takes the ZUID as a string and uses the string overload
        // of the ZUID key.
        User user = userAPIRestImpl.getUserFromZUID(ZUID);

        if ((boolean)AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false) && user == null) {
            LOGGER.log(Level.INFO,"zuid cache set null for " + ZUID, new Exception());
        }
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey(ZUID), user);
        return user;
    }

    @Override
    public User getUser(String emailId) throws IAMException {
        if (null == emailId) {
            return null;
        }
        emailId = emailId.toLowerCase();
        User user = userAPIRestImpl.getUser(emailId);

        if ((boolean)AccountsConfiguration.getConfigurationTyped("useremail.nullcache.log", false) && user == null) {
            LOGGER.log(Level.INFO,"email cache set null for " + emailId, new Exception());
        }

        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey(emailId), user);
        return user;
    }

    @Override
    public User getTicketUser(String ticket) throws IAMException {
        // A null or empty ticket returns null at once, with no backend call and no cache write.
        if(ticket == null || ticket.length() == 0){
            return null;
        }
        User user = userAPIRestImpl.getTicketUser(ticket);
        // The fetch uses the ticket as given, but the cache key is built from its token-pair DB
        // value. Any reader of this entry must derive its key the same way.
        ticket = AccountsUtil.getTokenPairDBValue(ticket);
        MemCacheInternalUtil.put(MemCacheConstants.TICKET, MemCacheConstants.getTicketKey(ticket), user);
        return user;
    }

    @Override
    public User getISCTicketUser(String iscTicket, long ZUID, String iscScope, int serviceId, boolean internal) throws IAMException {
        if(iscTicket == null || iscTicket.length() == 0){
            return null;
        }
        // The ISC user entry is keyed by ticket, ZUID, service, scope and the internal flag. It is
        // stored inside a per-ticket list key, so every entry tied to one ISC ticket sits under a
        // single key.
        User user = userAPIRestImpl.getISCTicketUser(iscTicket, ZUID, iscScope, serviceId, internal);
        MemCacheKey mkey = MemCacheConstants.getISCTicketUserKey(iscTicket, ZUID, serviceId, iscScope, internal);
        MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey(iscTicket);
        MemCacheInternalUtil.putVOInMap(MemCacheConstants.TICKET, listKey, mkey, user);
        return user;
    }

    @Override
    public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {

        if(iscTicket == null || iscTicket.length() == 0){
            return null;
        }
        // Uses the same per-ticket list key as getISCTicketUser, so the ticket object and its user
        // lookups are grouped together.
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
        // Cached per ZUID and service id in the USER_SERVICE cache. _getAccounts writes the same
        // key, so both paths fill the same entries.
        UserAccount ua = userAPIRestImpl.getAccount(ZUID, serviceId);
        MemCacheInternalUtil.put(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(ZUID, serviceId), ua);
        return ua;
    }

    @Override
    public int getUserGroupsCount(long ZUID) throws IAMException {
        int count = userAPIRestImpl.getUserGroupsCount(ZUID);
        // The count is stored as a decimal string; for example 4 is stored as "4".
        MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserGroupsCountKey(ZUID), count + "");
        return count;
    }

    @Override
    public List<Long> getOrgGroupIds(long ZUID) throws IAMException {
        // Always reloads from the backend and rewrites the cached id list; it never reads the
        // cached list.
        return loadUserOrgGroupIds(ZUID);
    }

    /**
     * Stores the ids as one comma-joined string that keeps its trailing comma: [11, 22] becomes
     * "11,22,". A null or empty result stores null instead.
     */
    private List<Long> loadUserOrgGroupIds(long zuid) throws IAMException {
        List<Long> orgGroupIds = userAPIRestImpl.getOrgGroupIds(zuid);
        if (orgGroupIds != null && orgGroupIds.size() > 0) {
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
        // Same as getOrgGroupIds, but for personal groups and their own list key.
        return loadUserPersonalGroupIds(ZUID);
    }

    /**
     * Same encoding as loadUserOrgGroupIds: ids joined with a trailing comma, and null for a null
     * or empty result.
     */
    private List<Long> loadUserPersonalGroupIds(long zuid) throws IAMException {
        List<Long> personalGroupIds = userAPIRestImpl.getPersonalGroupIds(zuid);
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
        // Each invited group is cached on its own under its ZGID key, and the user's list entry
        // holds only the comma-joined ZGIDs.
        List<Group> groups = userAPIRestImpl.getInvitedGroups(ZUID);
        if (groups != null) {
            // A non-null empty list stores "" here, while a null list stores null, so the two
            // cases stay distinct in the cache.
            String zgids = "";
            for (Group g : groups) {
                zgids += (g.getZGID() + ",");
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
        // Converts the numeric ZUID to a string and uses the string overload, so both overloads
        // share one key format.
        return getAllSessions(String.valueOf(ZUID));
    }

    @Override
    public List<UserSession> getAllSessions(String ZUID) throws IAMException {
        
        String[] sessionArray = null;
        
        List<UserSession> userSessions = userAPIRestImpl.getAllSessions(ZUID);
        
        if(userSessions != null && userSessions.size() > 0) {
        	
            ArrayList<String> array = new ArrayList<>();
            
            for(UserSession us : userSessions) {
                String sessionsStr = null;
                // Commas in the user agent are replaced by '-' so that each record splits back
                // into exactly five comma-separated fields.
                String userAgent = us.getUserAgent() == null ? "" : us.getUserAgent().replaceAll(",", "-");
                // Record layout: ticket,fromIP,startTime,userAgent,apiToken.
                sessionsStr = us.getTicket() + ',' + us.getFromIP() + ',' + us.getStartTime() + ',' + userAgent + ',' + us.getAPIToken();
                array.add(sessionsStr);
            }
            
            sessionArray = new String[array.size()];
            array.toArray(sessionArray);
        }
        
        //since these are sets hence Hack
        if (sessionArray == null) {
            // A one-element set holding the literal "null" is written when there are no sessions.
            // Readers must treat that member as "no sessions", not as a ticket.
            sessionArray = new String[1];
            sessionArray[0] = "null";
        }
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, MemCacheConstants.getUserSessionZUIDKey(ZUID), sessionArray);
        return userSessions;
    }

    @Override
    public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException {
        // This method reads the cache first; the backend is called and the cache rewritten only
        // when the cached list comes back null.
        List<ISCTicket> userISCTickets = MemCacheInternalUtil.getAllUserISCTickets(zuid, internal);
        if (userISCTickets == null) {
            String iscTicketsStr = null;
            userISCTickets = userAPIRestImpl.getAllISCTickets(zuid, internal);
            
            if(userISCTickets != null && userISCTickets.size() > 0) {
                iscTicketsStr = "";
                for(ISCTicket iscTicket : userISCTickets) {
                    List<ISCScope> scopes = (iscTicket != null) ? iscTicket.getScopes(): null;
                    // Tickets that are null or have no scopes are left out of the cached string
                    // but stay in the returned list.
                    if (scopes != null && !scopes.isEmpty()) {
                        String scopesStr = "";
                        for (ISCScope scope : scopes) {
                            // Scope ids end with ';' rather than ',', so they cannot be confused
                            // with the field separators.
                            scopesStr = scopesStr + scope.scopeID + ";";
                        }
                        // Each ticket record ends with ':'. For example, ticket t1 with scopes 4
                        // and 7 becomes "t1,<ip>,<time>,true,4;7;,<name>:".
                        iscTicketsStr += iscTicket.getTicket() + ','  + iscTicket.getIPAddress()+ ',' + iscTicket.getGeneratedTime() + ',' + iscTicket.internal() +','+ scopesStr + ',' + iscTicket.getDisplayName() + ':'; //for avoiding conflict with the ',' in Scopestr a : is used
                    }
                }
            }
            // A null or empty backend result, or one where no ticket has scopes, stores null (or
            // "") under the user's ISC key.
            MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(zuid, internal), iscTicketsStr);
        }
        return userISCTickets;
    }

    @Override
    public List<User> getUsersInternal(List<String> uniqueZuids) throws IAMException {
        if (null != uniqueZuids) {
            // The single-argument form goes through Util.USERAPI with a null zaid instead of
            // reading the cache here, so the batch logic in the two-argument overload decides the
            // path.
            return Util.USERAPI.getUsersInternal(null, uniqueZuids);//No I18N
        }
        return null;
    }

    @Override
    public List<User> getUsersInternal(String zaid, List<String> uniqueZuids) throws IAMException {
        if (null != uniqueZuids) {
            ArrayList<String> usersToFetchFromDB = new ArrayList<>();
            // Builds one key per requested ZUID so that all of them are read from the cache in a
            // single multi-get.
            MemCacheKey[] keys = new MemCacheKey[uniqueZuids.size()];
            int i = 0;
            for (String user : uniqueZuids) {
                keys[i] = MemCacheConstants.getUserZUIDKey(user);
                i++;
            }
            Map userMap = MemCacheUtil.get(MemCacheConstants.USER, keys);
            List<User> usersToReturn = new ArrayList<>(uniqueZuids.size());
            for (String zuid : uniqueZuids) {
                // Values come back as serialized strings keyed by the raw key string, which is why
                // getKey() is used for the lookup.
                String xmlString = (String) (userMap.get(MemCacheConstants.getUserZUIDKey(zuid).getKey()));
                if (null != xmlString) {
                    VO vo = MemCacheUtil.convertToVO(xmlString);

                    // A cached null marker counts as a hit: that user is left out of the result
                    // and is not fetched again.
                    if (!MemCacheUtil.isNullValue(vo)) {
                        usersToReturn.add((User) vo);
                    }
                } else {
                    // Only ZUIDs with no cache entry at all are sent to the backend.
                    usersToFetchFromDB.add(zuid);
                }
            }
            if (usersToFetchFromDB.size() > 0) {
                List<User> users;
                // A valid zaid picks the zaid-scoped fetch; otherwise the plain batch fetch is
                // used.
                if (Util.isValid(zaid)) {
                    users = userAPIRestImpl.getUsersInternal(zaid, usersToFetchFromDB);
                } else {
                    users = userAPIRestImpl.getUsersInternal(usersToFetchFromDB);
                }
                // Cache writes are grouped into chunks of this size. For example, with a chunk
                // size of 2 and 5 fetched users, putMultiVO runs with 2, then 2, then 1 entries.
                int count = (int) AccountsConfiguration.IAM_CACHE_PUT_COUNT.getValue();
                HashMap<MemCacheKey, VO> map = new HashMap<>(count);
                if (users != null) {
                    for (User user : users) {
                        map.put(MemCacheConstants.getUserZUIDKey(user.getZUID()), user);
                        // Fetched users are appended after the cache hits, so the result is not in
                        // the order of the input list.
                        usersToReturn.add(user);
                        // Removing each fetched ZUID leaves only the ones the backend did not
                        // return; those get null entries below.
                        usersToFetchFromDB.remove(String.valueOf(user.getZUID()));
                        if (map.size() == count) {
                            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                            map.clear();
                        }
                    }
                    //To place in cache if there are any users found after the last loop
                    if (!map.isEmpty()) //For avoiding unnecessary stuffs
                    {
                        MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                        map.clear();
                    }
                }
                if (!usersToFetchFromDB.isEmpty()) {
                    for (String zuid : usersToFetchFromDB) {
                        // Users the backend did not return are cached as null, so the next batch
                        // call treats them as hits and skips the backend.
                        map.put(MemCacheConstants.getUserZUIDKey(zuid), null);
                        if (map.size() == count) {
                            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                            map.clear();
                        }
                    }

                    //To place in cache if there are any null VO's after the last loop
                    if (!map.isEmpty()) {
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
        
        // An invalid ZUID returns null without a backend call or cache write.
        if (!IAMUtil.isValidZid(zuid)) {
        	return null;
        }
        
        List<UserAccount> usedAccounts = userAPIRestImpl.getUsedAccounts(zuid);
        
        if (usedAccounts != null) {
            StringBuilder serviceIdsSB = new StringBuilder();
            for (UserAccount ua : usedAccounts) {
                serviceIdsSB.append(ua.getServiceId()).append(',');
                // Each used account is also cached on its own, keyed by ZUID and service id.
                MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountKey(zuid, ua.getServiceId()), ua);
            }
            if (serviceIdsSB.length() > 0) {
                // Drops the trailing comma: service ids 3 and 9 are stored as "3,9". An empty
                // non-null list stores "".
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

                // Each range is stored as its XML string inside a JSON array, giving
                // {"ips":[...]}.
                JSONArray jsonArray = new JSONArray();
                for (IPRange ipr : ipRanges) {
                    jsonArray.put(ipr.toXMLString());
                }

                JSONObject json = new JSONObject();
                json.put("ips", jsonArray);

                MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP, key, json.toString());
            } catch (JSONException ex) {
                // If building the JSON fails, the error is logged, nothing is cached, and the
                // ranges are still returned.
                LOGGER.log(Level.WARNING, null, ex);
            }
        } else {
            // Null or empty results are cached as null under the allowed-IP key.
            MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP, key, null);
        }
        return ipRanges;
    }

    @Override
    public Address getUserAddress(long zuid) throws IAMException {
        // A zuid of -1 returns null with no backend call and no cache write.
        if (zuid != -1) {
            Address userAddress = userAPIRestImpl.getUserAddress(zuid);
            MemCacheKey userAddressKey = MemCacheConstants.getUserAddressKey(zuid);
            MemCacheInternalUtil.put(MemCacheConstants.USER_ADDRESS, userAddressKey, userAddress);
            return userAddress;
        }
        return null;
    }

    @Override
    public OrgLocation getUserWorkAddress(long zuid) throws IAMException {
        // Same -1 guard as getUserAddress, and both entries live in the USER_ADDRESS cache.
        if (zuid != -1) {
            OrgLocation userWorkAddress = userAPIRestImpl.getUserWorkAddress(zuid);
            MemCacheKey orgLocationKey = MemCacheConstants.getUserWorkAddressKey(zuid);
            MemCacheInternalUtil.put(MemCacheConstants.USER_ADDRESS, orgLocationKey, userWorkAddress);
            return userWorkAddress;
        }
        return null;

    }

    @Override
    public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit) throws IAMException {

        List<Group> userOrgGroups = null;
        // Always reloads the full id list from the backend, which also refreshes its cached
        // string, and then pages it in memory.
        List<Long> list = loadUserOrgGroupIds(zuid);

        if (list != null && !list.isEmpty()) {
            int size = list.size();
            if (size >= start) {
                List<Long> subList = null;
                // Example: 10 ids, start 8, limit 5 gives to = 13, which is clamped to 10, so ids
                // 8 and 9 are fetched. When start equals the size, the slice is empty.
                int to = start + limit;
                subList = list.subList(start, (size >= to ? to : size));
                userOrgGroups = Util.GROUPAPI.getGroups(subList.toArray(new Long[subList.size()]));
            }
        }
        // An empty page is returned as null, not as an empty list.
        return (userOrgGroups != null && !userOrgGroups.isEmpty()) ? userOrgGroups : null;
    }

    @Override
    public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit) throws IAMException {
        List<Group> userPersonalGroups = null;
        // Same paging as internalGetUserOrgGroups, applied to personal group ids.
        List<Long> list = loadUserPersonalGroupIds(zuid);
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            if (size >= start) {
                List<Long> subList = null;
                int to = start + limit;
                subList = list.subList(start, (size >= to ? to : size));
                userPersonalGroups = Util.GROUPAPI.getGroups(subList.toArray(new Long[subList.size()]));
            }
        }

        return (userPersonalGroups != null && !userPersonalGroups.isEmpty()) ? userPersonalGroups : null;
    }

    @Override
    public List<User> _getUsers(Long[] zuids) throws IAMException {
        List<User> users = userAPIRestImpl._getUsers(zuids);
        
        if (users != null && users.size()> 0) {
            // Tracks which ZUIDs the backend returned so that the requested ZUIDs not among them
            // can be cached as null afterwards.
            Set<Long> fetchedZuids = new HashSet<>(users.size());
            int count = (int) AccountsConfiguration.IAM_CACHE_PUT_COUNT.getValue();
            HashMap<MemCacheKey, VO> map = new HashMap<>(count);

            for(User user : users) {
                // Users are written in chunks of IAM_CACHE_PUT_COUNT, the same way as in
                // getUsersInternal.
                map.put(MemCacheConstants.getUserZUIDKey(user.getZUID()), user);
                fetchedZuids.add(user.getZUID());
                if (map.size() == count) {
                    MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                    map.clear();
                }
            }

            //To place in cache if there are any users found after the last loop
            if (!map.isEmpty()) //For avoiding unnecessary stuffs
            {
                MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                map.clear();
            }

            //To place null VOS in cache
            for(Long zuid : zuids){
                // Null entries are written only when at least one user came back; if the backend
                // returns nothing, no null entries are written.
                if(!fetchedZuids.contains(zuid)){//zuid is not available in the users from above search, now add a null to cache for this
                    map.put(MemCacheConstants.getUserZUIDKey(zuid.longValue()), null);
                    if (map.size() == count) {
                        MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                        map.clear();
                    }
                }
            }

            //To place in cache if there are any null VO's after the last loop
            if (!map.isEmpty()) {
                MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, map);
                map.clear();
            }
        }
        return users;
    }

    @Override
    public List<String> getTrustedDomains(long zuid) throws IAMException {
        // Domains are stored comma-joined with a trailing comma, and a null or empty list stores
        // null.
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
    public long getPartnerZUID(String partnerDomain) throws IAMException {
        long partnerZUID = userAPIRestImpl.getPartnerZUID(partnerDomain);
        MemCacheKey mkey = MemCacheConstants.getPartnerDomainKey(partnerDomain);
        // The ZUID is stored in its decimal string form.
        MemCacheInternalUtil.putString(MemCacheConstants.PARTNER, mkey, String.valueOf(partnerZUID));
        return partnerZUID;
    }

    @Override
    public String getPartnerDomain(Long partnerZUID) throws IAMException {
        String partnerDomain = userAPIRestImpl.getPartnerDomain(partnerZUID);
        MemCacheKey mkey = MemCacheConstants.getPartnerZUIDKey(partnerZUID);
        // Stores the domain under the partner ZUID key, the reverse of getPartnerZUID's mapping.
        MemCacheInternalUtil.putString(MemCacheConstants.PARTNER, mkey, partnerDomain);
        return partnerDomain;

    }

    @Override
    public boolean isUserPhotoExist(long zuid) throws IAMException {
        boolean photoExist = userAPIRestImpl.isUserPhotoExist(zuid);
        MemCacheKey mkey = MemCacheConstants.getUserPhotoKey(zuid);
        // Stored as the string "true" or "false".
        MemCacheInternalUtil.putString(MemCacheConstants.USER, mkey, String.valueOf(photoExist));
        return photoExist;
    }

    @Override
    public List<String> getOpenIDEmailList(long zuid, int idp) throws IAMException {
        MemCacheKey mkey = MemCacheConstants.getUserOpenIDEmailsKey(zuid, idp);
        List<String> emailList = userAPIRestImpl.getOpenIDEmailList(zuid, idp);
        // A null list stores null, while an empty list stores "", so the two cases stay distinct
        // in the cache.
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
        // The whole property list is written as one message entry under the user's props key, the
        // same key the batch getUserProperties reads.
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, MemCacheConstants.getUserPropsKey(zuid), properties);
        return properties;
    }

    @Override
    public boolean isCaptchaEnteredUser(long zuid) throws IAMException {
        boolean isCaptchaEnteredUser = userAPIRestImpl.isCaptchaEnteredUser(zuid);
        // The flag is stored as "true" or "false" under the user's system-props key.
        MemCacheKey mkey = MemCacheConstants.getUserSystemPropsKey(zuid);
        MemCacheInternalUtil.putString(MemCacheConstants.USER, mkey, String.valueOf(isCaptchaEnteredUser));
        return isCaptchaEnteredUser;
    }

    @Override
    public boolean hasVerifiedMobile(String ZUID) throws IAMException {
        boolean hasMobile = userAPIRestImpl.hasVerifiedMobile(ZUID);
        MemCacheKey key = MemCacheConstants.getHasVerifiedMobileKey(ZUID);
        // Stored as "true" or "false".
        MemCacheInternalUtil.putString(MemCacheConstants.USER, key, String.valueOf(hasMobile));
        return hasMobile;
    }

    @Override
    public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId) throws ResourceException{
        // The key is built from the zuid's string form and the announcement id.
        MemCacheKey key =MemCacheInternalUtil.getUserAnnouncementKey(String.valueOf(zuid),announcementId);
        Message value = MemCacheUtil.getMessage(MemCacheConstants.ANNOUNCEMENT, key);
        // Three outcomes: a real cached status is returned as is; a cached null marker returns
        // null without a backend call; no entry at all triggers a fetch and a cache write.
        if (value != null && !MemCacheUtil.isNullValue(value)) {
            return (SystemResourceProto.UserAnnouncementStatus)value;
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

            // This method reads the cache first, under the ORG cache.
            String zaid = MemCacheUtil.get(MemCacheConstants.ORG, key);

            // A cached null marker is treated as a miss here, so the backend is asked again.
            if (zaid != null && !MemCacheUtil.isNullValue(zaid)) {
                return zaid;
            }
            zaid = userAPIRestImpl.getZAIDFromZUID(zuid);
            // A null zaid from the backend is not cached, so later calls keep asking the backend.
            if (zaid != null) {
                MemCacheInternalUtil.putString(MemCacheConstants.ORG, key, zaid);
            }

            return zaid;
        } else {
            // A null zuid returns null without any cache access, and the call is logged with a
            // stack trace when the flag is on.
            if ((boolean)AccountsConfiguration.getConfigurationTyped("user.nullcache.log", false)) {
                LOGGER.log(Level.INFO,"zaid returned null for zuid " + zuid, new Exception());
            }
            return null;
        }
    }

    @Override
    public boolean isTFAEnabled(long zuid) throws IAMException {
        boolean isEnabled = userAPIRestImpl.isTFAEnabled(zuid);
        // Stored as "true" or "false".
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getIsTFAEnabledKey(zuid), String.valueOf(isEnabled));
        return isEnabled;
    }

    @Override
    public String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider idp) throws IAMException {
        String zuid = userAPIRestImpl.getZuidFromOpenID(openID, idp);
        // The key combines the OpenID with the provider's DB value, so the same id under two
        // providers maps to separate entries.
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getOpenIdToZuidKey(openID, idp.dbValue()), zuid);
        return zuid;
    }

    @Override
    public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException, ResourceException {
        // Delegates to getUserLastLoginTime, so both names fill the same login-time entry.
        return getUserLastLoginTime(zuid);
    }

    @Override
    public long getUserLastLoginTime(String zuid) throws IAMException, ResourceException {
        long loginTime = userAPIRestImpl.getUserLastLoginTime(zuid);
        // The login time is stored as a decimal string.
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserLoginTimeKey(zuid), String.valueOf(loginTime));
        return loginTime;
    }

    @Override
    public VOMap<String> getCustomFields(String ZUID) throws IAMException {
        VOMap<String> customFields = userAPIRestImpl.getCustomFields(ZUID);
        // The custom-field map is cached as a single VO under the user's custom-fields key.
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
    public boolean _validateTOTPWithUsedTOTP(String zuid, String verificationCode, int timePeriod) {
        // A null verification code is rejected with false and the cache is left untouched.
        if (verificationCode != null) {
            MemCacheKey key = MemCacheConstants.getTOTPListKey(zuid);
            List<String> usedOtp = MemCacheUtil.getList(MemCacheConstants.AUDIT, key);
            String cacheHash = "";
            try {
                // Only the MD5 of the code is kept, never the code itself.
                cacheHash = CodecUtil.md5(new String[]{verificationCode});
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "exception while generating hash", e);
            }
            if (usedOtp == null) {
                usedOtp = new ArrayList<>();
                usedOtp.add(cacheHash);
            } else {
                // A code whose hash is already in the list was used before, so it is rejected and
                // the list is not rewritten.
                if (usedOtp.contains(cacheHash)) {
                    return false;
                }
                // The new hash goes first, so the list runs from newest to oldest and trimming
                // drops the oldest entries.
                List<String> temp = new ArrayList<>();
                temp.add(cacheHash);
                temp.addAll(usedOtp);
                usedOtp = temp;
            }
            // The window is one slot plus the try range on each side. For example, a try range of
            // 1 gives 3 slots, so [h4, h1, h2, h3] is trimmed to [h4, h1, h2].
            int accpetedSlots = (AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue()*2)+1;
            if (usedOtp.size() > accpetedSlots) {
                usedOtp = usedOtp.subList(0, accpetedSlots);
            }
            // The list's expiry is timePeriod times the number of slots; for example, 30 × 3 gives
            // 90.
            MemCacheInternalUtil.setList(MemCacheConstants.AUDIT, key, timePeriod*accpetedSlots, usedOtp);
            return true;
        }
        return false;
    }

    @Override
    public UserInfo _getUserInfo(String ZUID) throws IAMException {
    	UserInfo userInfo = userAPIRestImpl._getUserInfo(ZUID);
        // The user info object is cached under the user's info key.
        MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserInfoKey(ZUID), userInfo);
		return userInfo;
	}

    @Override
    public AccountsProto.Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException {
        AccountsProto.Account.User.UserPhoto userLogo = userAPIRestImpl.getUserLogo(zaid, zid);
        // The logo entry is keyed by zid only; zaid is used for the fetch but is not part of the
        // key.
        MemCacheKey mkey = MemCacheConstants.getUserLogoKey(zid);
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, mkey, userLogo);
        return userLogo;
    }
    
    @Override
    public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException{
        AccountsProto.Account.User.UserExtendedInfo info = userAPIRestImpl.getUserExtendedInfo(ZUID);
        // Shares its key with the batch getUsersExtendedInfo, so either path fills the same entry.
        MemCacheInternalUtil.putMessage(MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey(ZUID), info);//No I18N
        return info;

    }
    
    @Override
    public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
        VOMap<AccountsProto.Account.User.UserExtendedInfo> infos = userAPIRestImpl.getUsersExtendedInfo(zuids);
        if (infos != null) {
            Map<MemCacheKey, Message> dataMap = new HashMap<>();
            // The keys of the returned map are taken as ZUIDs. Requested ZUIDs missing from the
            // map get no cache entry.
            for (String ZUID : infos.keySet()) {
                dataMap.put(MemCacheConstants.getUserExtendedInfoKey(ZUID), infos.get(ZUID));//No I18N
            }
            // All entries are written in one multi-put, with no chunking.
            MemCacheInternalUtil.putMultiMessage(MemCacheConstants.USER, dataMap);
        }

        return infos;
    }

    @Override
    public VOMap<AccountsProto.Account.User.UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
        // Delegates to getUsersExtendedInfo, so this name also writes the cache.
        return getUsersExtendedInfo(zuids);
    }
    
    @Override
    public List<User> _getUsers(String[] userNames) throws IAMException {
        // If the backend returns null, nothing is cached and an empty list is returned.
        VOMap<User> users = userAPIRestImpl._getUsersInternal(userNames);
        List<User> toReturn = new ArrayList<>();
        HashMap<MemCacheKey, VO> data = new HashMap<>();
        if (users != null) {
            String msg = null;
            for(String userName : userNames){
                // Names are lower-cased before both the map lookup and the key, matching
                // getUser(String).
                userName = userName.toLowerCase();
                MemCacheKey key = MemCacheConstants.getUserEmailKey(userName);
                if (users.containsKey(userName)) {
                    data.put(key, users.get(userName));
                    toReturn.add(users.get(userName));
                }
                else{
                    if ((boolean)AccountsConfiguration.getConfigurationTyped("useremail.nullcache.log", false)) {
                        // All missing names are gathered into one log message, so the call logs
                        // once instead of once per name.
                        if (msg == null) {
                            msg = "email cache set null for " + userName;
                        }
                        else {
                            msg += ("," + userName);
                        }
                    }
                    // Names the backend did not return are cached as null under their email key.
                    data.put(key, null);
                }
            }
            if (msg != null) {
                LOGGER.log(Level.INFO, msg, new Exception());
            }
            // The whole batch is written in one putMultiVO call, with no chunking.
            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, data);
        }
        return toReturn;
    }

    @Override
    public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {
        List<UserAccount> accs =  userAPIRestImpl._getAccounts(zuid, serviceIds);
        if (accs != null) {
            HashMap<MemCacheKey, VO> dataMap = new HashMap<>();
            for (UserAccount ac : accs) {
                // The key is built from the requested zuid and each account's own service id.
                dataMap.put(MemCacheConstants.getUserServiceKey(zuid, ac.getServiceId()), ac);
        }
            MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER_SERVICE, dataMap);
        }
        return accs;
    }

    @Override
    public long getUserExpiryTimeInMillis(String zuid) throws IAMException {
        long userExpiryTime = userAPIRestImpl.getUserExpiryTimeInMillis(zuid);
        // The expiry time is stored as a decimal string.
        MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey(zuid), String.valueOf(userExpiryTime));
        return userExpiryTime;
    }

    @Override
    public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
        try {
            // Counts sorted-set members whose scores lie between startTime and endTime.
            return MemCacheUtil.getCache(MemCacheConstants.AUDIT).getZCount(MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), startTime, endTime);
        } catch (IAMCacheException e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZCOUNT to SortedSet {0} exception {1}", new Object[]{MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), e});
        }
        // A cache error is logged and reported as -1, so callers cannot tell it apart from a real
        // count only by the value's sign.
        return -1;
    }

    @Override
    public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
        // Reads from the same per-usecase sorted set as the other audit methods, and returns the
        // first member of the result or null.
        Set<String> failedTimestamps = MemCacheUtil.getCache(MemCacheConstants.AUDIT).getFromSortedSet(MemCacheConstants.getUserFailureSigninAuditKey(usecase,ZUID),0,1,false);
        if (failedTimestamps != null && !failedTimestamps.isEmpty()) {
            return failedTimestamps.iterator().next();
        }
        return null;
    }

    @Override
    public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {
        // Removes the entire failure set for this usecase and ZUID.
        MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getUserFailureSigninAuditKey(usecase,ZUID));
    }

    @Override
    public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {
        try {
            // The timestamp is both the member and its score, so it must parse as a double or
            // Double.valueOf throws. Validity is multiplied by 60,000, so 5 becomes 300000 as the
            // expiry.
            MemCacheUtil.getCache(MemCacheConstants.AUDIT).putIntoSortedSetWithExpiry(MemCacheConstants.getUserFailureSigninAuditKey(usecase, ZUID), failedTime, Double.valueOf(failedTime), (validity*60*1000));
        } catch (IAMCacheException e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZADD to SortedSet {0} exception {1}", new Object[]{MemCacheConstants.getUserFailureSigninAuditKey(usecase,ZUID), e});
        }
    }

    @Override
    public Map<Long, List<AccountsProto.Account.User.Properties>> getUserProperties(String zaid, List<Long> uZuids) throws IAMException { // assuming multiple zuids
        // More than 300 ZUIDs is rejected with U122 before any cache access; for example, 301
        // ZUIDs throws.
        if(uZuids != null && uZuids.size() > 300){
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        Map<String, String> map = null;    
        if (uZuids != null && uZuids.size() > 0) {
            MemCacheKey[] mcKeyArray = new MemCacheKey[uZuids.size()];
            int i = 0;
            for (Long zuid : uZuids) {
                mcKeyArray[i] = MemCacheConstants.getUserPropsKey(zuid);
                i++;
            }
            // All props keys are fetched in one call, and the result map is keyed by the raw key
            // strings.
            map = Util.cacheInternalAPI.getCache(MemCacheConstants.USER, mcKeyArray);
            Map<Long, List<AccountsProto.Account.User.Properties>> usersToReturn = new HashMap<>();
            List<Long> usersToFetchFromDB = new ArrayList<>();
            for (Long zuid : uZuids) {
                String value = map.get(MemCacheConstants.getUserPropsKey(zuid).getKey());
                if (value != null) {
                    Arg arg = new Arg();
                    // A cached value is first parsed into an Arg and then decoded into the list of
                    // property messages.
                    arg.initialize(value);
                    List<AccountsProto.Account.User.Properties> propertyValue = MemCacheUtil.convertToMessageList(arg);
                    usersToReturn.put(zuid, propertyValue);     
                }
                else {
                    usersToFetchFromDB.add(zuid);
                }
            }
            if (usersToFetchFromDB.size() > 0) {
                Map<Long, List<AccountsProto.Account.User.Properties>> props = new HashMap<>();
                // Misses are fetched only when zaid is valid; otherwise they are neither fetched
                // nor cached and are missing from the result.
                if(Util.isValid(zaid)){
                    props = userAPIRestImpl.getUserProperties(zaid, usersToFetchFromDB);
                }
                if(props != null){
                    for(Map.Entry<Long, List<AccountsProto.Account.User.Properties>> prop : props.entrySet()){
                        // Each fetched list is cached under the same props key that the
                        // single-user getUserProperties writes.
                        MemCacheInternalUtil.putMessage(MemCacheConstants.USER,  MemCacheConstants.getUserPropsKey(prop.getKey().longValue()), prop.getValue());
                        usersToReturn.put(prop.getKey(), prop.getValue());
                    }
                }
            }
            return usersToReturn;

        }
        // A null or empty ZUID list returns null.
        return null;
    }

}
