package com.adventnet.iam;

import java.util.List;

/**
 * The directory calls that the agent cache (DirectoryAPIAgentCacheImpl) answers from the cache;
 * DirectoryAPI holds the rest.
 */
public interface DirectoryAPIAgentCache {

    LDAPClient getLDAPClient(int orgType, String zaaid, String ldapClientId) throws IAMException;

    LDAPClient getLDAPClientByName(int orgType, String zaaid, String clientName) throws IAMException;

    List<LDAPClient> getAllLDAPClients(int orgType, String zaaid) throws IAMException;

    List<PolicyUser> getLDAPClientUsers(int orgType, String zaaid, String ldapClientId, int start, int limit) throws IAMException;

    List<LDAPClient> getAllowedLDAPClientsForUser(int orgType, String zaaid, String zuid, boolean isBindUser) throws IAMException;

    long getLDAPClientModifiedTime(int orgType, String zaaid) throws IAMException;
}
