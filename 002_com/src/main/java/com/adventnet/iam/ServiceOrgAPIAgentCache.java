package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * Read side of service org data: orgs, members, domains, invitations, partner relations and app
 * passwords. Every method except getRunAsGroupServiceOrgType takes orgType first, and every method
 * declares IAMException. Many overloads differ only in argument types, so the compiler picks by
 * type. A call getServiceOrgs(orgType, null) is ambiguous between the String[] and Long[] forms
 * and will not compile. An int id widens silently into any long parameter.
 */
public interface ServiceOrgAPIAgentCache {

    /*
     * Get all the ServiceOrgs from accounts using the method object getServiceOrgs(orgType, zaid)
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zaid - zaid of the portal
     * @return List of ServiceOrg
     * @throws IAMException
     * */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getServiceOrgs(int orgType, long zaid) throws IAMException;

    /**
     * Get all the ServiceOrgs from accounts using the method object getAllServiceOrgs(orgType, zaid)
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zaid - zaid of the portal
     * @return  List of ServiceOrg
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getAllServiceOrgs(int orgType, long zaid) throws IAMException;

    /**
     * Adds a status filter to the (orgType, zaid) form. Keep it apart from getServiceOrgs(orgType,
     * status, name), which puts status second and takes no zaid: getServiceOrgs(1, 5L, 2) binds
     * here, getServiceOrgs(1, 2, "x") binds there.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getServiceOrgs(int orgType, long zaid, int status) throws IAMException;

    /**
     * Keyed by zuid, not zaid, yet its parameter list has the same shape as the status form of
     * getServiceOrgs, so calling one in place of the other still compiles.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int status) throws IAMException;

    /**
     * Get all the ServicOrgs from accounts using the method object getServiceOrgs(orgType, zaid)
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoids - zsoids of the ServiceOrgs.
     * @return VOMap<ServiceOrg>
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.VOMap<com.adventnet.iam.ServiceOrg> getServiceOrgs(int orgType, java.lang.String[] zsoids) throws IAMException;

    /**
     * Get all the ServicOrgs from accounts using the method object getServiceOrgs(orgType, zaid)
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoids - zsoids of the ServiceOrgs.
     * @return  List<ServiceOrg>
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getServiceOrgs(int orgType, java.lang.Long[] zsoids) throws IAMException;

    /**
     * Names the SERVICEORG thread-local instance explicitly, where most other lookups here use the
     * annotation's default.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.SERVICEORG)
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException;

    /**
     *
     * Get the default serviceOrg of a user for particular ServiceType.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zuid    - represents the user id
     * @return - returns default service org
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException;

    /**
     * Only this status-taking form carries ProxyThreadLocalStore; the two-argument
     * getDefaultServiceOrg above carries only the logging annotation.
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int status) throws IAMException;

    /**
     * Get the ServiceOrg from accounts using zaid
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zaid - zaid of the portal
     * @return ServiceOrg
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException;

    /**
     * Get the zsoid mapping for set of zaids
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zaids - zaid's of the portals
     * @return List<Long>
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<List<Long>> getZSOIDs(int orgType, java.lang.Long[] zaids) throws IAMException;

    /**
     * zsoid comes before zuid and both are long, so swapped arguments compile and look up a
     * different member. Uses the SERVICEORGMEMBER thread-local instance rather than the default.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.SERVICEORGMEMBER)
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException;

    /**
     * Get list of user members from the account portal
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param id - id of the portal
     * @param start - start index
     * @param end - end index
     * @return List<ServiceOrgMember>
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgMember> getMembers(int orgType, long id, int start, int end) throws IAMException;

    /**
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid   - serviceorg id
     * @param start   - start index
     * @param range   - range
     * @param status  - user status
     * @return member list
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int range, int status) throws IAMException;

    /**
     * @param orgType     - mention the orgtype for which default serviceorg is needed
     * @param zsoid       - serviceorg id
     * @param start       - start index
     * @param range       - range
     * @param status      - status
     * @param excludeRole - role to exclude
     * @return member list
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgMember> getMembers(int orgType, java.lang.String zsoid, int start, int range, int status, int excludeRole) throws IAMException;

    /**
     * Get member count from accounts.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid   - AppID count
     * @return Long - Member Count
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getMemberCount(int orgType, long zsoid) throws IAMException;

    /**
     * Get member count.
     *
     * @param orgType    - mention the orgtype for which default serviceorg is needed
     * @param domainName - Domain Name
     * @param status     - Status
     * @return Long - Member Count
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getMemberCount(int orgType, String domainName, int status) throws IAMException;

    /**
     * Get domain from accounts.
     *
     * @param orgType    - mention the orgtype for which default serviceorg is needed
     * @param domainName - Domain Name
     * @return Domain Name
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.ServiceOrgDomain getDomain(int orgType, java.lang.String domainName) throws IAMException;

    /**
     * Get domain list.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid   - ServiceOrg id
     * @return domain list
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @param status
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgDomain> getDomains(int orgType, long zsoid, int status) throws IAMException;

    /**
     * Get domain list from acounts.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid   - ServiceOrg id
     * @return Domain List
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrgDomain> getAllDomains(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType - to mention the orgtype for which default serviceorg is needed
     * @param zsoid   - ServiceOrgID
     * @return Portal Properties VO
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException;

    /**
     * Get the zaids linked to the zsoid.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid - ServiceOrgID
     * @return zaids List
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<java.lang.Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException;

    /**
     * Checks whether the particular app or portal is part of the ServiceOrg or not.
     *
     * @param orgType - mention the orgtype for which default serviceorg is needed
     * @param zsoid - ServiceOrgID
     * @param zaid  - Application/Portal zaid
     * @return boolean
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean validateRunAsGroup(int orgType, long zsoid, long zaid) throws IAMException;

    /**
     * Returns a single zaid as a primitive long, while getServiceOrgZAIDs returns every zaid
     * linked to the same zsoid as a list.
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getZAID(int orgType, long zsoid) throws IAMException;

    /**
     * The only method here with no orgType argument, which is what the nonOrgTypeAPI marker goes
     * with. Keep the marker and the absent orgType together if the signature changes.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI
    @Deprecated
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zaid
     * @param status
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<java.lang.String> getAccountNames(int orgType, long zaid, int status) throws IAMException;

    /**
     * Status comes before name here, unlike the zaid-keyed forms where status is last.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.ServiceOrg> getServiceOrgs(int orgType, int status, String name) throws IAMException;

    /**
     * Answers with a primitive boolean, so it can never return null; failures can only surface as
     * IAMException.
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgExists(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgtype
     * @param domain
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public ServiceOrg getServiceOrg(int orgtype, String domain) throws IAMException;

    /**
     * @param orgType
     * @param zaid
     * @param zuid
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isMember(int orgType, long zaid, long zuid) throws IAMException;

    /**
     * Check whether the domain exists for the org
     *
     * @param orgType The orgType
     * @param domain  The domain url
     * @return boolean which states whether the specified domain exists or not
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isDomainExists(int orgType, String domain) throws IAMException;

    /**
     * The only method in this interface with no annotations at all. Note also that
     * getServiceOrg(orgtype, domain) below has the thread-local marker but no logging marker.
     */
    public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @param type
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.Address getServiceOrgAddress(int orgType, long zsoid, int type) throws IAMException;

    /**
     * @param orgType
     * @param zaid
     * @param zsoid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public com.adventnet.iam.ServiceOrg getServiceOrg(int orgType, long zaid, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @param secret invitation secret
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public com.adventnet.iam.Invitation getInvitation(int orgType, long zsoid, @IAMAPIAccessHandler.secret String secret) throws IAMException;

    /**
     * @param orgType
     * @param zsoid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.List<com.adventnet.iam.Invitation> getInvitations(int orgType, long zsoid) throws IAMException;

    /**
     * @param orgType
     * @param secret
     * @param status
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, @IAMAPIAccessHandler.secret String secret, int status) throws IAMException;

    /**
     * Get the servicePreference parameter.
     *
     * @param orgType
     * @param service - service
     * @param zuid  - ZUID
     * @return
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.lang.String getUserServicePreference(int orgType, String service, String zuid) throws IAMException;

    /**
     * The partner and distributor lookups that follow all take (orgType, String zpid) and return a
     * String-to-String map. Calling the wrong one compiles without complaint, so check the method
     * name, not the signature.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.Map<java.lang.String, java.lang.String> getAllServiceOrgForPartner(int orgType, String zpid) throws IAMException;

    /**
     * Same arguments and return type as getAllCustomersForDistributor; only the name tells the two
     * apart.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.Map<java.lang.String, java.lang.String> getDirectCustomersForDistributor(int orgType, String zpid) throws IAMException;

    /**
     * @param distributorZpid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.Map<java.lang.String, java.lang.String> getSubDistributors(int orgType, String distributorZpid) throws IAMException;

    /**
     * Same signature as getDirectCustomersForDistributor; only the name tells the two apart.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.Map<java.lang.String, java.lang.String> getAllCustomersForDistributor(int orgType, String zpid) throws IAMException;

    /**
     * @param zpid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public java.util.Map<java.lang.String, java.lang.String> getRelatedZids(int orgType, String zpid, int enabledFlag) throws IAMException;

    /**
     * @param zuid
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public AppServiceTempAccess getTempAccess(int orgType, long zuid) throws IAMException;

    /**
     * Keyed by zuid with no status filter, unlike getMemberServiceOrgs.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long zuid) throws IAMException;

    /**
     * To verify whether the app specific password is valid or not
     * @param zuid user id
     * @param appPassword app specific password
     * @return return whether the app specific password is valid
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean verifyAppPassword(int orgType, long zuid, @IAMAPIAccessHandler.secret String appPassword) throws IAMException;
}
