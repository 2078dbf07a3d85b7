package com.adventnet.iam;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The directories (synced user stores) of an organisation.
 */
public interface DirectoryAPI {

    String addLDAPClient(int orgType, String zaaid, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers) throws IAMException;
    boolean updateLDAPClient(int orgType, String zaaid, String ldapClientID, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers, String[] removeList) throws IAMException;
    boolean deleteLDAPClient(int orgType, String zaaid, String clientID) throws IAMException;
    LDAPClient getLDAPClient(int orgType, String zaaid, String ldapClientId) throws IAMException;
    LDAPClient getLDAPClientByName(int orgType, String zaaid, String clientName) throws IAMException;
    List<LDAPClient> getAllLDAPClients(int orgType, String zaaid) throws IAMException;
    List<LDAPClient> _getLDAPClients(int orgType, String zaaid, List<String> specificClientIds) throws IAMException;
    List<PolicyUser> getLDAPClientUsers(int orgType, String zaaid, String ldapClientId, int start, int limit) throws IAMException;
    Iterator<PolicyUser> getLDAPClientUsersIterator(int orgType, String zaaid, String ldapClientId) throws IAMException;
    List<LDAPClient> getAllowedLDAPClientsForUser(int orgType, String zaaid, String zuid, boolean isBindUser) throws IAMException;
    long getLDAPClientModifiedTime(int orgType, String zaaid) throws IAMException;
}
