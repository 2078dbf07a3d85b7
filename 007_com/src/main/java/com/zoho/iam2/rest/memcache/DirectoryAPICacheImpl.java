/*
 * Caching layer for LDAP directory clients: reads go to a parent-class instance held in `dbImpl`,
 * and the results are written to the memcache DIRECTORY namespace before being returned. Clients
 * are cached one key each. Lookups by name use a separate lowercase-name-to-id hash.
 * Allowed-client lists and user lists are cached as delimited strings. `getLDAPClientByName` and
 * `getLDAPClientUsers` go through `Util.directoryAPI` instead of `dbImpl`, and only
 * `getLDAPClientUsers` validates its arguments.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.DirectoryAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPClient;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.DirectoryAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DirectoryAPICacheImpl extends DirectoryAPIRestProtoImpl {

    /**
     * Set in the constructor to the parent implementation, so calls on it run the parent's code
     * rather than these overrides.
     */
    private DirectoryAPI dbImpl = null;

    public DirectoryAPICacheImpl() {
        dbImpl = new DirectoryAPIRestProtoImpl();
    }

    @Override
    public LDAPClient getLDAPClient(int orgType, String zaaid, String ldapClientID) throws IAMException {
        LDAPClient ldapClient = dbImpl.getLDAPClient(orgType, zaaid, ldapClientID);
        // Cached even when the lookup returns `null`.
        MemCacheInternalUtil.put(MemCacheConstants.DIRECTORY, MemCacheConstants.getLDAPClientKey(orgType, zaaid, ldapClientID), ldapClient);
        return ldapClient;
    }


    @Override
    public LDAPClient getLDAPClientByName(int orgType, String zaAid, String clientName) throws IAMException {
        // Scans the full list and compares names case-insensitively; returns the first match, or
        // `null` if none matches.
        List<LDAPClient> allLDAPClients = Util.directoryAPI.getAllLDAPClients(orgType, zaAid);
        if(IAMUtil.isValidCollection(allLDAPClients)) {
            for(LDAPClient client : allLDAPClients) {
                if(client.getClientName().equalsIgnoreCase(clientName)) {
                    return client;
                }
            }
        }
        return null;
    }

    @Override
    public List<LDAPClient> getAllLDAPClients(int orgType, String zaaid) throws IAMException {
        List<LDAPClient> allClients = dbImpl.getAllLDAPClients(orgType, zaaid);
        MemCacheKey idsKey = MemCacheConstants.getAllLDAPClientIdsKey(orgType, zaaid);
        // A non-empty list also stores the lowercase-name-to-id hash; otherwise `null` is written
        // to the ids key.
        if(IAMUtil.isValidCollection(allClients)) {
            HashMap<String, String> clientIdVsNameMap = loadLDAPClientsToCache(orgType, zaaid, allClients);
            MemCacheInternalUtil.putHashMap(MemCacheConstants.DIRECTORY, idsKey, clientIdVsNameMap);
        } else {
            MemCacheInternalUtil.putHashMap(MemCacheConstants.DIRECTORY, idsKey, null);
        }
        return allClients;
    }

    @Override
    public List<LDAPClient> _getLDAPClients(int orgType, String zaaid, List<String> allowedLdapClients)
            throws IAMException {
        List<LDAPClient> ldapClients = dbImpl._getLDAPClients(orgType, zaaid, allowedLdapClients);
        // Only the individual clients are cached here; the name map the helper returns is
        // discarded and the ids key is left as it was.
        loadLDAPClientsToCache(orgType, zaaid, ldapClients);
        return ldapClients;
    }

    /**
     * Caches every client under its own key in one multi-put and returns a map from lowercased
     * name to id; returns `null` for a `null` or empty list. Names differing only in case collapse
     * to one entry, and the later id wins.
     */
    private HashMap<String, String> loadLDAPClientsToCache(int orgType, String zaaid, List<LDAPClient> ldapClients) {
        if(IAMUtil.isValidCollection(ldapClients)) {
            HashMap<String, String> clientIdVsNameMap = new HashMap<String, String>(ldapClients.size());
            Map<MemCacheKey, LDAPClient> clientsMap = new HashMap<>();
            for (LDAPClient client : ldapClients) {
                String ldapClientId = client.getClientID();
                clientIdVsNameMap.put(client.getClientName().toLowerCase(), ldapClientId);
                clientsMap.put(MemCacheConstants.getLDAPClientKey(orgType, zaaid, ldapClientId), client);
            }
            MemCacheInternalUtil.putMultiVO(MemCacheConstants.DIRECTORY, clientsMap);
            return clientIdVsNameMap;
        }
        return null;
    }

    @Override
    public List<PolicyUser> getLDAPClientUsers(int orgType, String zaaid, String ldapClientID, int start, int limit)
            throws IAMException {
        // Checks run in order: paging first, then org type and account id, then client id, each
        // with its own error code.
        if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if(orgType == -1 || !IAMUtil.isValidZid(zaaid)){
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }

        if (!IAMUtil.isValidZid(ldapClientID)) {
            throw new IAMException(IAMException.IAMErrorCode.LDAP002);
        }

        // The client is looked up first because its own `zaid` is needed to build the users URI;
        // an unknown client returns `null`.
        LDAPClient client = Util.directoryAPI.getLDAPClient(orgType, zaaid, ldapClientID);
        if (client != null) {
            AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] users = (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[]) RestProtoUtil.getAllMessages(Accounts.getLDAPClientUserURI(client.getZaid(), zaaid, orgType, ldapClientID));
            if(users != null && users.length > 0) {
                List<PolicyUser> usersList = new ArrayList<PolicyUser>(limit);
                List<String> litesList = new ArrayList<String>(users.length);
                int count = 0;
                // `count` is incremented before the test, so users are numbered from 1. With
                // start=0 and limit=5, `end` is 5 and users 1 to 5 are taken. With start=3 and
                // limit=2, `end` is 4 and users 3 and 4 are taken.
                int end = start == 0 ? limit : (start+limit)-1;
                for (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser user : users) {
                    count++;
                    if (count >= start && count <= end) {
                        usersList.add(ProtoToZliteUtil.toLDAPClientUser(user));
                    }
                    // Every user, not just the requested window, is serialized as
                    // "zid-type-status-modified-created" and the whole list is cached.
                    StringBuilder policyUserLite = new StringBuilder();
                    policyUserLite.append(user.getZid()).append("-").append(user.getZidType()).append("-")
                    .append(user.getStatus()).append("-").append(user.getModifiedTime()).append("-")
                    .append(user.getCreatedTime());
                    litesList.add(policyUserLite.toString());
                }
                // Nothing is cached and `null` is returned when the client has no users.
                MemCacheInternalUtil.setList(MemCacheConstants.DIRECTORY, MemCacheConstants.getLDAPClientUsersKey(orgType, zaaid, ldapClientID), litesList);
                return usersList;
            }
        }
        return null;
    }

    @Override
    public List<LDAPClient> getAllowedLDAPClientsForUser(int orgType, String zaaid, String loggedinZUID, boolean isBindUser)
            throws IAMException {
        List<LDAPClient> ldapClients = dbImpl.getAllowedLDAPClientsForUser(orgType, zaaid, loggedinZUID, isBindUser);
        MemCacheKey idsKey = MemCacheConstants.getAllowedLDAPClientIdsKey(orgType, zaaid, loggedinZUID, isBindUser);
        // Ids are joined with ",", or left empty when there are none, then suffixed with "$" and
        // the current millis, e.g. "c1,c2$<millis>" or "$<millis>".
        String ldapClientIds = IAMUtil.isValidCollection(ldapClients) ? ldapClients
            .stream()
            .map(client -> client.getClientID())
            .collect(Collectors.joining(",")) : "";
        ldapClientIds = ldapClientIds + "$" + System.currentTimeMillis();
        MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY, idsKey, ldapClientIds);
        return ldapClients;
    }

    @Override
    public long getLDAPClientModifiedTime(int orgType, String zaaid) throws IAMException {
        long lastModifiedTime = dbImpl.getLDAPClientModifiedTime(orgType, zaaid);
        // The time is stored as its decimal text.
        MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY, MemCacheConstants.getLDAPClientModifiedTimeKey(orgType, zaaid), String.valueOf(lastModifiedTime));
        return lastModifiedTime;
    }
}
