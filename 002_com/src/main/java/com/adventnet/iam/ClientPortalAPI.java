package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.resource.ResourceException;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends ClientPortalAPIAgentCache, so an implementation must provide the read methods declared
 * there too. Many overloads here share long runs of String or boolean parameters, and a call with
 * arguments in the wrong order still compiles. The deprecated updateUserEmailAddress takes
 * newEmail before oldEmail, while the zaaid overload takes oldEmail before newEmail. reinviteUser
 * takes emailId before firstName, which is not the order its Javadoc lists. The eleven-argument
 * addNewOAuthClient takes isWebClient before appSecretRequired, and both are booleans.
 */
public interface ClientPortalAPI extends ClientPortalAPIAgentCache {
        
    /**
     * Updates the Primary email address of the given user.
     * <p>
     * The supplied email address shouldn't be associated with any of the existing user account.
     * 
     * @param zaaid       ZAAID required to update user's primary email address
     * @param portalId    Client ID of the client portal
     * @param userId      Unique User ID of the user
     * @param oldEmail    Existing email address of the user to be changed
     * @param newEmail    New primary email address to be added
     * @param sendOTP     Send OTP to the newly added primary email address for verification
     * @param templateMessage used to send OTP while primary email update
     * @return true / false based on the status
     * @throws IAMException throws on error condition
     */
    public boolean updateUserEmailAddress(int zaaid,String portalId, String userId, String oldEmail, String newEmail, boolean sendOTP,TemplateMessageProto.TemplateMessage templateMessage) throws IAMException;
    
    /**
     * <p> Updates the Primary email address of the given user.
     * 
     * @param portalId
     *            ClientId of Portal Application
     * @param userId
     *            Unique UserId associated with a user
     * @param newEmail
     *            New PrimaryEmail address need to be updated
     * @param oldEmail
     *            Existing email address which holds as PrimaryEmail
     * @param sendOTP
     *            Send OTP to the newly added primary email address for verification
     * @return true / false based on the operation
     * @throws IAMException
     */
    @Deprecated
    public boolean updateUserEmailAddress(String portalId,String userId,String newEmail,String oldEmail,boolean sendOTP) throws IAMException;
    
    /**
     * Takes no zaaid, while deleteClientPortalConfiguration below takes zaaid first. The two are
     * separate methods, not overloads.
     */
    public boolean addClientPortalConfiguration(String portalId, String configName, String configValue) throws IAMException;

    /**
     * zaaid comes first here, unlike the add counterpart above.
     */
    public boolean deleteClientPortalConfiguration(int zaaid,String portalId, String configName) throws IAMException;

    public boolean addSecondaryEmail(String portalId, String userId, String emailId, String secondaryZUID, boolean getPrimaryInfoOfSecZuid) throws IAMException;

    /**
     * The method name is spelled upatePrimaryEmail. Renaming it breaks every implementation and
     * caller at once.
     */
    public boolean upatePrimaryEmail(String portalId,String userId, String emailId) throws IAMException;
            
    /**
     * This addUser overload returns a String. The seven-argument addUser further down returns
     * boolean. The lowercase adduser methods are separate methods altogether.
     */
    public String addUser(String portalId, String emailId, String firstName, String lastName, String localeZUID, String localeMobile, String localeCC, String mobileValidationOTP, String localeTimeZone, String userRole, String displayName, String localeCurrency,boolean sendMail) throws IAMException;
		  
    /**
     * API to add new OAuth client to portal
     * 
     * @param portalId
     *            Unique Client Id associated with a portal
     * @param name
     *            An unique client name to be associated
     * @param clientType
     *            {@link AccountsConstants} for valid types
     * @param redirectURI
     *            valid URI to which callback will be sent for successful authentication
     * @param domain
     *            Portal uniquename & associated entity to which required access to be granted
     * @param scopeList
     *            {@link Accounts} for valid scopes. Will be null for internal clients
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String domain, String[] scopeList ) throws IAMException;
    
    /**
     * API to add new OAuth client to portal
     * 
     * @param portalId
     *            Unique Client Id associated with a portal
     * @param name
     *            An unique client name to be associated
     * @param clientType
     *            {@link AccountsConstants} for valid types
     * @param redirectURI
     *            valid URI to which callback will be sent for successful authentication
     * @param primaryScopes
     *            {@link Accounts} for valid primary scopes.
     * @param applicableDomains
     *            applicable domains to which scope is to be limited to
     * @param access_type
     *            online / offline
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String[] primaryScopes, String[] applicableDomains, int access_type) throws IAMException;
    
    /**
     * API to add new OAuth client to a server
     * 
     * @param portalId
     *            Unique Client Id associated with a portal
     * @param name
     *            An unique client name to be associated
     * @param clientType
     *            {@link AccountsConstants} for valid types
     * @param redirectURI
     *            valid URI to which callback will be sent for successful authentication
     * @param primaryScopes
     *            {@link Accounts} for valid primary scopes.
     * @param applicableDomains
     *            applicable domains to which scope is to be limited to
     * @param extraScopes
     *            other secondary scopes
     * @param access_type
     *            online / offline
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String[] primaryScopes, String[] applicableDomains, String[] extraScopes, int access_type) throws IAMException;
    
    /**
     * API to add new OAuth client to a server
     * 
     * @param portalId
     *            Unique Client Id associated with a portal
     * @param name
     *            An unique client name to be associated
     * @param clientType
     *            {@link AccountsConstants} for valid types
     * @param redirectURI
     *            valid URI to which callback will be sent for successful authentication
     * @param homePageURL
     *            valid URI
     * @param primaryScopes
     *            {@link Accounts} for valid primary scopes.
     * @param applicableDomains
     *            applicable domains to which scope is to be limited to
     * @param extraScopes
     *            other secondary scopes
     * @param access_type
     *            online / offline
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String homePageURL, String[] primaryScopes, String[] applicableDomains, String[] extraScopes, int access_type) throws IAMException;
    
    /**
     * API to add new OAuth client to a server.
     * <p>
     * This is similar to {@link #addNewOAuthClient(String, String, String, String, String[], String[], String[], int)}.
     * <p>
     * Added to support mobile type oAuth client creation (appSecretRequired)
     * 
     * @param portalId
     * @param name
     * @param clientType
     * @param redirectURI
     * @param homePageURL
     * @param primaryScopes
     * @param applicableDomains
     * @param extraScopes
     * @param access_type
     * @param appSecretRequired
     *            mobile apps (secret is not required)
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String homePageURL, String[] primaryScopes, String[] applicableDomains, String[] extraScopes, int access_type, boolean appSecretRequired) throws IAMException;
    
    /**
     * API to add new OAuth client to a server.
     * <p>
     * This is similar to {@link #addNewOAuthClient(String, String, String, String, String, String[], String[], String[], int, boolean)}.
     * <p>
     * Added to support web/mobile oauthclient creation
     * 
     * @param portalId
     * @param name
     * @param clientType
     * @param redirectURI
     * @param homePageURL
     * @param primaryScopes
     * @param applicableDomains
     * @param extraScopes
     * @param access_type
     * @param isWebClient
     *            web clients (oauth implicit client)
     * @param appSecretRequired
     *            mobile apps (secret is not required)
     * @return clientid/clientsecret on success
     * @throws IAMException
     */
    public VOMap<String> addNewOAuthClient(String portalId, String name, String clientType, String redirectURI, String homePageURL, String[] primaryScopes, String[] applicableDomains, String[] extraScopes, int access_type, boolean isWebClient, boolean appSecretRequired) throws IAMException;
    
    /**
     * To edit/update the requested URL of an OAuth client. Ex: To add new URL, change existing URL etc.
     * <p>
     * Old URL has to be provided, since multiple URL's can be configured for a single client
     * 
     * @param portalId
     *            ClientId of the portal
     * @param clientId
     *            OAuth client's Id (can be server / desktop / app type)
     * @param oldURL
     *            Existing URL that need's to be changed or removed
     * @param newURL
     *            Provide null to remove the existing URL
     * @return true will be returned. Error message will be thrown if failed
     * @throws IAMException
     */
    public boolean updateOAuthClientRedirectURL(String portalId, String clientId, String oldURL, String newURL) throws IAMException;
    
    /**
     * Used to update the ZohoAuth status (enable/disable)
     * 
     * @param portalId
     * @param zohoClientId
     * @param zohoClientSecret
     * @param enableTOZohoAuth
     *            true -> enable false -> disable by providing empty constants
     * @return
     * @throws IAMException
     */
    public boolean enableZohoAuth(String portalId, String zohoClientId, String zohoClientSecret, boolean enableTOZohoAuth) throws IAMException;
    
    /**
     * To enable ZohoAuth in a client portal
     * 
     * @param portalId
     *            ClientId of the portal
     * @param clientID
     *            ZohoClientid
     * @param clientsecret
     *            Zoho ClientSecret
     * @return
     * @throws IAMException
     */
    public boolean enableZohoAuth(String portalId, String clientID, String clientsecret) throws IAMException;
    
    /**
     * Enable zohoauth for an organization
     * 
     * @param zaaid
     * @param portalId
     *            Client ID of the client portal
     * @param clientId
     *            Client ID of ZohoAuth App (for the client)
     * @param clientSecret
     *            Client Secret ZohoAuth App (for the client)
     * @param redirectURI
     *            Redirect URL configured in ZohoAuth App (for the client)
     * @return true/false
     * @throws IAMException
     */
    public boolean enableZohoAuth(int zaaid, String portalId, String clientId, String clientSecret, String redirectURI) throws IAMException;
    
    /**
     * Zohoauth client accounts might be merged to different project client. So it needs to be updated
     * 
     * @param zaaid
     * @param portalId
     * @param oldURL
     *            - Existing ensure that it match with the old URL.
     * @param newURL
     *            - New Redirect URI
     * @return true/false
     * @throws IAMException
     */
    public boolean updateZohoAuthRedirectURL(int zaaid, String portalId, String oldURL, String newURL)throws IAMException;
    
    /**
     * The zaaid variant below has a different name, so it is a separate method, not an overload.
     */
    public boolean updateSAMLstatus(String portalId, boolean status) throws IAMException;

    /**
     * Same parameters as updateSAMLstatus with zaaid added in front.
     */
    public boolean updateSAMLstatusForZaaid(int zaaid, String portalId, boolean status) throws IAMException;
    
    /**
     * Disabling zohoAuth for the client portal
     * 
     * @param portalId
     *            Unique ClientID of the portal
     * @return true
     * @throws IAMException
     */
    public boolean disableZohoAuth(String portalId) throws IAMException;
    
    /**
     * federationType is a plain int, and nothing in this interface constrains its range.
     */
    public boolean disableThirdPartyFederation(String portalId, int federationType) throws IAMException;
    
    /**
     * clientId and clientSecret are both Strings, so swapping them compiles.
     */
    public boolean enableThirdPartyFederation(String portalId, String clientId, String clientSecret, int federationType) throws IAMException;

    /**
     * Method used to update the password for the user
     * 
     * @param cliendId
     *            Unique client portal ID
     * @param userId
     *            Policy user's unique ID
     * @param oldPassword
     *            Existing password of the user
     * @param newPassword
     *            New password to be updated
     * @return true
     * @throws IAMException
     */
    public boolean changePassword(String cliendId, long userId, String oldPassword, String newPassword) throws IAMException;
    
    /**
     * Gets the list of user objects configured for the client
     * 
     * @param portalId
     *            Unique Client ID
     * @param userId
     *            Unique user ID (array of user IDs can be passed to get user information for multiple users)
     * @return List of User objects
     * @throws IAMException
     */
    public List<User> _getUsers(String portalId, String[] userId) throws IAMException;

    /**
     * Overloads the two-argument _getUsers by adding zaaid in front and a boolean after the array.
     */
    public List<User> _getUsers(int zaaid, String portalId, String[] userIds, boolean isZuid) throws IAMException;
    
    /**
     * To configure new client SAML Auth.
     * 
     * @param portalId
     *            unique ClientId of the portal
     * @param idpName
     *            Identity provider name
     * @param idpSSOURL
     *            SSO URL of the identity provider
     * @param idpLoginPublickey
     *            Public key information of the user
     * @param idpLogoffURL
     *            SLO URL for the identity provider
     * @param authDomain
     *            Specific domain to which this identity provider is mapped to
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean addClientSAMLAuth(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain) throws IAMException;
    
    /**
     * To configure the new client SAML Auth.
     * 
     * @param portalId
     * @param idpName
     * @param idpSSOURL
     * @param idpLoginPublickey
     * @param idpLogoffURL
     * @param authDomain
     * @param status
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean addClientSAMLAuth(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain, boolean status) throws IAMException;
    
    /**
     * To configure the new client SAML Auth.
     * 
     * @param portalId
     * @param idpName
     * @param idpSSOURL
     * @param idpLoginPublickey
     * @param idpLogoffURL
     * @param authDomain
     * @param status
     * @param sloURL
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean addClientSAMLAuth(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain, boolean status, String sloURL) throws IAMException;
    
    /**
     * To delete client SAML Auth configuration
     * 
     * @param portalId
     *            unique ClientId of the portal
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean deleteClientSAMLAuth(String portalId) throws IAMException;
    
    /**
     * To Update client SAML Authentication configuration.
     * 
     * @param portalId
     * @param idpName
     * @param idpSSOURL
     * @param idpLoginPublickey
     * @param idpLogoffURL
     * @param authDomain
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean updateClientSAMLAuth(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain) throws IAMException;
    
    /**
     * To update the client SAML Authentication configuration
     * 
     * @param portalId
     *            unique ClientId of the portal
     * @param idpName
     *            Identity provider name
     * @param idpSSOURL
     *            SSO URL of the identity provider
     * @param idpLoginPublickey
     *            Public key information of the user
     * @param idpLogoffURL
     *            SLO URL for the identity provider
     * @param authDomain
     *            Specific domain to which this identity provider is mapped to
     * @param status
     *            enable/disable
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean updateClientSAMLAuth(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain, boolean status) throws IAMException;
    
    /**
     * To enable password policy for a client portal
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param passwordPolicy
     *            password policy object
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean enablePasswordpolicy(String portalId, PasswordPolicy passwordPolicy) throws IAMException;
    
    /**
     * To disable password policy for a client portal
     * 
     * @param portalId
     *            unique client ID of the portal
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean disablePasswordpolicy(String portalId) throws IAMException;
    
    /**
     * To update the password policy for a client portal
     * 
     * @param portalId
     * @param passwordPolicy
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean updatePasswordpolicy(String portalId, PasswordPolicy passwordPolicy) throws IAMException;
    
    /**
     * To verify password of the configured client
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique user ID
     * @param password
     *            Password of the user
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean verifyClientPassword(String portalId, String userId,String password) throws IAMException;
    
    /**
     * To delete configured oauth client
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param oauthClientId
     *            oauth client ID
     * @return true / throw exception on failure
     * @throws IAMException
     */
    
    public boolean deleteOAuthClientId(String portalId, String oauthClientId) throws IAMException;
    
    /**
     * Returns boolean, unlike the thirteen-argument addUser, which returns a String.
     */
    public boolean addUser(String portalId, String userZUID, String firstName, String lastName,String apiUserId, String roleName, String accessGroup) throws IAMException;
    
    /**
     * To delete the configured client portal
     * 
     * @param portalId
     *            unique client ID of the portal
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean deleteClientPortal(String portalId) throws IAMException;
    
    /**
     * To delete the configured client portal for the given ZAAID
     * 
     * @param zaaid
     *            unique ZAAID
     * @param portalId
     *            unique client ID of the portal
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean deleteClientPortal(int zaaid, String portalId) throws IAMException;
    
    /**
     * To add any portal users
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique User ID
     * @param role
     *            portal role for the unique user ID
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean addPortalAdminUser(String portalId, String userId, int role) throws IAMException;
    
    /**
     * To update portal user role for the given unique user ID
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique User ID
     * @param role
     *            portal role for the unique user ID
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean updatePortalAdminUserRole(String portalId, String userId, int role) throws IAMException;
    
    /**
     * To delete any configured portal users
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique User ID
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean deletePortalAdminUser(String portalId,String userId) throws IAMException;
    
    /**
     * The zaaId overload below has the same trailing parameters.
     */
    public boolean updatePortalstatus(String portalId, boolean status) throws IAMException;

    public boolean updatePortalstatus(int zaaId, String portalId, boolean status) throws IAMException;
    
    /**
     * To delete any portal user
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique user ID
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean deleteUser(String portalId, String userId) throws IAMException;
    
    /**
     * To update the display name of a portal user
     * 
     * @param portalId
     *            unique client ID of the portal
     * @param userId
     *            unique user ID
     * @param newDisplayName
     * @return true / throw exception on failure
     * @throws IAMException
     */
    public boolean updateAccountName(String portalId, String userId, String newDisplayName) throws IAMException;
    
  /**
  * Re-invites already added Portal User
  *
  * @param portalId unique ClientId associated with a portal
  * @param firstName User's FirstName
  * @param lastName User's LastName
  * @param emailId Email ID to which the re-invite has to be triggered
  * @param mobileNumber Mobile Number to which the re-invite has to be triggered
  * @param loggedUserId User's zuid that is reinviting another user
  * @return true / throws exception on failure
  * @throws IAMException
  */
      public boolean reinviteUser( String portalId,String emailId, String firstName, String lastName, String mobileNumber, String loggedUserId) throws IAMException;
      
      /**
       * To update the PortalPolicy configuration
       * <p>
       * <b>Note:</b> Except AC_PASSWORD_POLICY ,CC_MAPPING and CC_CONFIGURATION  Policies, the supported policies are given below
       * </p>
       * {@link ClientPortalPolicyConfig}
       * 
       * @param portalId
       *            unique ClientId associated with a portal
       * @param key
       *            the PortalPolicy name
       * @param value
       *            the value to be updated
       * @return true / throws exception on failure
       * @throws IAMException
       */
      public boolean changePolicyConfiguration(String portalId, String key, Object value) throws IAMException;
      
      /**
     * Default scopes of the portal.
     * <p>
     * Will be used at client resource scope generation
     * <p>
     * Clients can use 'all' to refer to all the defined scopes in this predefined list. Defined scopes like ZohoCalendar.calendar.CREATE etc. Service.servicename.scopeName.scopes
     * 
     * @param clientId
     * @param scopes
     * @return
     * @throws IAMException
     */
    public boolean updateDefaultScopesToClient(String clientId, String[] scopes) throws IAMException;
    
    /**
     * To update the JavaScript domain of the given Client Portal
     * 
     * @param portalId
     *            Client ID of the client portal
     * @param allowedDomain
     *            String[] other domains which needs to be allowed for the javascript api
     * @return true / throws IAMException
     * @throws IAMException
     */
    public boolean updateJSDomain(String portalId, String[] allowedDomain) throws IAMException;
    
    /**
     * To delete multiple users on a given ClientPortal.
     * 
     * @param portalId
     *            Client ID of the client portal
     * @param userId
     *            arrays of userIDs to be deleted
     * @return true / throw exception
     * @throws IAMException
     */
    public boolean deleteUsers(String portalId, String[] userId) throws IAMException;
    
    /**
     * Takes otpToken before otp. adduser and addUserWithMobileNumber take otp before otpToken. All
     * are Strings, so a swap compiles.
     */
    public boolean updateUserMobile(String portalId, String userId, String countryCode, String mobileNumber, String otpToken, String otp,String locale) throws IAMException;

    /**
     * idpEnum is a plain int, and nothing here checks its range.
     */
    public boolean addFederationLoginCustomScopes(String clientId, List<String> scopes, int idpEnum) throws IAMException;

    /**
     * The eighth parameter is cookieDomain here but sloURL in the eight-argument
     * addClientSAMLAuth. Both are Strings, so the overloads accept the same text in that slot.
     */
    public boolean addClientSAMLAuth(String portalId, String idpName,String idpSSOURL, String idpLoginPublickey, String idpLogoffURL,String authDomain, boolean enabled, String cookieDomain,JSONObject additionalParameters) throws IAMException;

    /**
     * Deprecated. Despite its name it takes no zaaid; the undeprecated variant that takes an int
     * zaaid is further down.
     */
    @Deprecated
    public boolean addClientSAMLAuthForZAAID(String portalId, String idpName,String idpSSOURL, String idpLoginPublickey, String idpLogoffURL,String authDomain, boolean enabled, String cookieDomain,JSONObject additionalParameters) throws IAMException;

    /**
     * Deprecated, and takes no zaaid. The undeprecated variant takes zaaid first and adds two
     * JSONObject parameters.
     */
    @Deprecated
    public boolean updateClientSAMLAuthForZAAID(String portalId, String idpName, String idpSSOURL, String idpLoginPublickey, String idpLogoffURL, String authDomain, boolean enabled ) throws IAMException;
    
    /**
     * Not deprecated, although the add and update methods with the same name and no zaaid are.
     */
    public boolean deleteClientSAMLAuthForZAAID(String portalId) throws IAMException;

    /**
     * Only this createPortal overload carries RoleConfig. The customSignup overload below has
     * none.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public String createPortal(int zaaid, String portalName, String portalDescription, String portalCountryCode, String portalTimeZone, String portalLocale) throws IAMException;

    /**
     * Carries no RoleConfig annotation, unlike the six-argument createPortal.
     */
    public String createPortal(int zaaid, String portalName, String portalDescription, String portalCountryCode, String portalTimeZone, String portalLocale, boolean customSignup) throws IAMException;

    /**
     * adduser, lowercase, is a different method from addUser. This overload is restricted and
     * takes otp before otpToken.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public String adduser(int zaaid, String portalId, String firstName, String lastName, String userEmailId, String mobile, String countryCode, String localeCurrency, String displayName, String roleName, String department, String jobTitle, String otp, String otpToken, TemplateMessageProto.TemplateMessage template, boolean status) throws IAMException;

    /**
     * The short adduser overload carries no RoleConfig, and it returns a String.
     */
    public String adduser(int zaaid, String portalId, String firstName, String lastName, String userEmailId, String mobile, String countryCode, String localeCurrency, String displayName) throws IAMException;

    /**
     * Throws ResourceException in addition to IAMException, so callers must handle both.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public boolean changeUserStatus(int zaaid, String portalId, String userId, boolean status) throws IAMException, ResourceException;

    /**
     * This deleteUser is restricted and throws ResourceException. The two-String deleteUser is
     * neither restricted nor declared to throw it.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public boolean deleteUser(int zaaid, String portalId,String userId) throws IAMException, ResourceException;

    /**
     * Returns an OrgDomain, not a boolean status like most methods here.
     */
    public OrgDomain addPortalOrgDomain(String portalId,String domainName, boolean status, boolean isCustomDomain) throws IAMException;

    public boolean deletePortalOrgDomain(String portalId,String domainNames) throws IAMException;

    /**
     * Takes portalId, while deleteAppAccountTemplate names the same position clientId.
     */
    public boolean updateAppAccountTemplate(int zaaid,String portalId, int appId, AccountsProto.Account.AppAccount.Template template) throws IAMException;

    public boolean deleteAppAccountTemplate(int zaaid, String clientId, int appId) throws IAMException;

    public String getFederationLoginCustomScopes(String portalId, int idpEnum) throws IAMException;

    /**
     * Restricted by RoleConfig. Several other invitation methods here are not.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public boolean resendInvitation(int zaaid, String portalId, String zuid, String invitationId, TemplateMessageProto.TemplateMessage templateMessage) throws IAMException;

    public boolean enableSMSViaPhoneBridge(int zaaid, String clientId, String bridgeConfigId) throws IAMException;

    public boolean deletePhoneBridgeInteg(int zaaid, String clientId) throws IAMException;
    
    public boolean deleteRebrandAttribute(int zaaid, String portalId,String attributeId) throws IAMException;

    public boolean updateRebrandAttributes(int zaaid, String portalId, VOMap<String> attribs) throws IAMException;

    public String enableJWTSignin(String portalId, String issuer, AccountsProto.Account.AuthDomain.JWTConfiguration config, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params) throws IAMException;

    public boolean disableJWTSignin(String portalId) throws IAMException;

    /**
     * Deprecated. Its fourteen parameters are mostly Strings, so their order must be kept exactly.
     */
    @Deprecated
    public boolean inviteUser(int zaaid,String portalId, String emailId, String firstName, String lastName, String localeZUID, String localeMobile, String localeCC, String localeTimeZone, String localeLanguage, String userRole, String displayName, String localeCurrency, TemplateMessageProto.TemplateMessage template) throws IAMException;

    public boolean deleteUserInvitation(int zaaid, String portalId, String invitationId) throws IAMException;

    /**
     * Deprecated. The overload below adds a trailing sendInvite flag.
     */
    @Deprecated
    public String addUserWithMobileNumber(int zaaid, String portalId, String firstName, String lastName, String countryCode, String mobileNumber, String otp, String otpToken, String role) throws IAMException;

    /**
     * Takes otp before otpToken, the reverse of updateUserMobile.
     */
    public String addUserWithMobileNumber(int zaaid, String portalId, String firstName, String lastName, String countryCode, String mobileNumber, String otp, String otpToken, String role, boolean sendInvite) throws IAMException;

    /**
     * Takes otpToken before otp, followed by updatedBy and sendTemplate.
     */
    public boolean updateUserMobile(int zaaid,String portalId, String userZUID, String countryCode, String mobileNumber, String otpToken, String otp, String updatedBy, boolean sendTemplate) throws IAMException;

    /**
     * Returns nothing, so failure is reported only through IAMException.
     */
    public void resendSignupSMS(int zaaid, String portalId, String countryCode, String mobileNumber, String template, String invitation, String firstName) throws IAMException;

    public String regenerateJWTSecret(String clientId, String issuer) throws IAMException;

    /**
     * Takes portalId and a policy String. deleteAuthDomainPolicy names the same position clientId.
     */
    public boolean updateAuthDomainPolicy(int zaaid,String portalId, String authDomain, String policy) throws IAMException;

    public boolean deleteAuthDomainPolicy(int zaaid, String clientId, String authDomain) throws IAMException;

    /**
     * memberRole is an int and rolledVer a long. The other profile fields are Strings.
     */
    public boolean updateUserProfile(int zaaid,String portalId, String userId, String firstName, String lastName, String userEmailId, int memberRole, String currencyCode, String timeZone, long rolledVer) throws IAMException;

    /**
     * additionalParameters comes before acsUrls here, but updateClientSAMLAuthForZAAID takes
     * acsUrls first. Both are JSONObject, so a swap compiles.
     */
    public boolean addClientSAMLAuthForZAAID(int zaaid, String portalId, String idpName,String idpSSOURL, String idpLoginPublickey, String idpLogoffURL,String authDomain, JSONObject additionalParameters,JSONObject acsUrls) throws IAMException;

    /**
     * acsUrls comes before additionalParameters, the reverse of the add method above.
     */
    public boolean updateClientSAMLAuthForZAAID(int zaaid, String portalId, String idpName, String idpSSOURL,String idpLoginPublickey, String idpLogoffURL, String authDomain,JSONObject acsUrls,JSONObject additionalParameters) throws IAMException;

    /**
     * emailId[] is declared in C style, which is the same type as String[].
     */
    public List<Invitation> _getUserInvitations(String portalId, String roleName, String emailId[]) throws IAMException;

    public String addUsers(int zaaid, String portalId, String roleName, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage invitationTemplate) throws IAMException;

    public String getSamlMetaData(int zaaid, String clientId) throws IAMException;

    /**
     * fromIndex and size select a slice of the result. The return type is Collection, so no
     * ordering is promised by the signature.
     */
    public Collection<User> getUnapprovedUsers(int zaaid, String clientId, String sortBy, int fromIndex, int size) throws IAMException;

    public List<String> approveClientPortalUsers(int zaaid, String clientId, String memberStatus, String[] userIds, boolean isIDP) throws IAMException;

    /**
     * The only method here without throws IAMException, so implementations cannot throw that
     * checked exception from it.
     */
    public List<String> _getZAIDConfigNames();

    /**
     * Restricted by RoleConfig.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public boolean sendSigninLink(int zaaid, String userId, String emailId, String implicitPortalId, TemplateMessageProto.TemplateMessage template) throws IAMException;

    public List<OrgDomain> _getPortalOrgDomains(long portalId, List<String> domains) throws IAMException;
}
