package com.adventnet.iam;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.adventnet.iam.iterators.VOIterator;

/**
 * The directories (synced user stores) of an organisation.
 */
public interface DirectoryAPI extends DirectoryAPIAgentCache {

    String addLDAPClient(int orgType, String zaaid, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers) throws IAMException;
    boolean updateLDAPClient(int orgType, String zaaid, String ldapClientID, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers, String[] removeList) throws IAMException;
    boolean deleteLDAPClient(int orgType, String zaaid, String clientID) throws IAMException;
    List<LDAPClient> _getLDAPClients(int orgType, String zaaid, List<String> specificClientIds) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.DirectoryAPIAgentCache.getLDAPClientUsers")
    Iterator<PolicyUser> getLDAPClientUsersIterator(int orgType, String zaaid, String ldapClientId) throws IAMException;
}
