package com.adventnet.iam;

import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Read-side methods. ClientPortalAPI extends this interface, so every signature here is part of
 * that interface too.
 */
public interface ClientPortalAPIAgentCache {
    
    /**
     * Returns the single User in the client.
     * 
     * @param clientId
     *            ID of the Client
     * @param userId
     *            ID of the user to be received
     * @return {@link User}
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public User getUser(String clientId, String userId) throws IAMException;
    
    /**
     * Carries no ProxyThreadLocalStore annotation, unlike the single-user getUser above.
     */
    public List<User> getUsers(String clientId, String[] userIds) throws IAMException;
    
    /**
     * Gets the password policy for the ClientPortal
     * 
     * @param clientId
     *            unique clientID
     * @return returns password policy object
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public PasswordPolicy getPortalPasswordPolicy(String clientId) throws IAMException;
    
    /**
     * To check whether the user is clientportal user or not
     * 
     * @param clientId
     * @param zuid
     * @return the portal role of the user
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public int getPortalAdminUserRole(String clientId, String zuid) throws IAMException;
    
    /**
     * Gets all the users of the clientPortal
     * 
     * @param clientId
     * @return list of user objects
     * @throws IAMException
     */
    public List<User> getAllPortalAdminUsers(String clientId) throws IAMException;
    
    /**
     * Validates the supplied token for the user and gets the relevant user information
     * 
     * @param clientId
     *            Unique client ID of the portal
     * @param authToken
     *            Authentication token for the user that is storage at ZohoAuth
     * @param accessToken
     *            Access token that can be used to access users information based on the scope
     * @param refreshToken
     *            Refresh token that can be used to get new access token
     * @return
     * @throws IAMException
     */
    public User validateClientAuthToken(String clientId, String authToken, String accessToken, String refreshToken) throws IAMException;
    
    /**
     * To check whether the portal is a client or not
     * 
     * @param clientId
     * @return true for client portals else false
     * @throws IAMException
     */
    public boolean isClientPortal(String clientId) throws IAMException;
    
    /**
     * Written as org.json.JSONObject, which is the same type as the imported JSONObject. idpType
     * is a plain int.
     */
    public org.json.JSONObject getFederatedSigninTokenResponse(String portalId, String authToken, int idpType) throws IAMException;
    
    /**
     * Takes zaaid as a String, whereas the other methods take it as an int.
     */
    public String getZAIDfromZAAID(String zaaid) throws IAMException;
    
    /**
     * The first parameter is named zaid here, while neighbouring methods name it zaaid.
     */
    public User getUserByZuid(int zaid, String portalId, String zuid) throws IAMException;
    
    public User getUserByEmail(int zaid, String portalId, String email) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfig(String clientId) throws IAMException;

    /**
     * Carries no ProxyThreadLocalStore annotation, unlike getClientSAMLAuthConfig.
     */
    public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String clientId) throws IAMException;
    
    @IAMProxy.ProxyThreadLocalStore
    public String getClientPortalConfiguration(String clientId, String configName) throws IAMException;

    public String getRebrandAttributeValue(int zaaid, String portalId, String attributeName) throws IAMException;

    /**
     * Takes an int and a String, unlike the (String, String) getAuthDomainPolicies in
     * AuthDomainVOAPIAgentCache. A class implementing both interfaces has two overloads.
     */
    public Map<String, String> getAuthDomainPolicies(int zaaid, String clientId) throws IAMException;

    public List<Invitation> getPendingUserInvitations(String portalId, String roleName) throws IAMException;

    public org.json.JSONObject getScheduledJobResult(String portalId, String jobId) throws IAMException;
    
    public List<User> getUsersFromZuid(int zaaid, String portalId, String[] userZUIDs) throws IAMException;

    public List<User> getUsersFromEmail(int zaaid, String portalId, String[] emailIds) throws IAMException;

    public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(String portalId) throws IAMException;

    public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(String portalId) throws IAMException;

	public VOMap<String> getInvalidLoginRestrictionDetails(int orgType, String portalId) throws IAMException;

	public Saml getClientSAMLAuthConfigForZAAID(int orgType, String zaaid) throws IAMException;

	public List<Integer> getEnabledFederatedIDPs(int orgType, String portalId) throws IAMException;

	public JWTConfiguration getJWTConfiguration(int orgType, String portalId) throws IAMException;

	public List<JWTParams> getJWTParams(int orgType, String portalId) throws IAMException;


    public List<OrgDomain> getAllPortalOrgDomains(String portalId) throws IAMException;

	public List<OrgDomain> getAllPortalOrgDomains(int orgType, String zaaid) throws IAMException;

	public MFAPolicy getPortalMFAPolicy(int orgType, String portalId) throws IAMException;

	public User getMailClientUser(int orgType, String portalId, String emailId) throws IAMException;

	public boolean isPortalIntegrationEnabled(int orgType, String portalId, String integrationName) throws IAMException;

	public OIDCAuthentication getOIDCAuthentication(int orgType, String portalId, String oidcId) throws IAMException;

	public List<OIDCCustomAttribute> getAllOIDCJITAttributes(int orgType, String portalId, String oidcId) throws IAMException;

	public List<OIDCAuthentication> getAllOIDCAuthentications(int orgType, String portalId) throws IAMException;

	public VOMap<String> getPortalFederatedDetails(int orgType, String portalId, int type) throws IAMException;

	public List<String> getCustomCountryCodes(int orgType, String portalId) throws IAMException;
}
