package com.adventnet.iam.api;

import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface ClientPortalDeprecatedApi extends ClientPortalAPI {


    /**
     * validate client auth token to check if the token is already unmarshalled 
     * and if not, this will unmarshall the client auth token{@link String} and return {@link User} object
     *
     * @param portalId ID of the client portal
     * @param clientId ID of the client who requests for unmarshaling token
     * @param secretKey secret key of the client
     * @param authtoken token that has to be trusted
     * @param validatePortal whether the portal has to be validated
     * @return returns {@link User} object
     * @throws IAMException If the client ID is not available, {@link IAMErrorCodes#INVALID_CLIENT_ID}
     * if the secret code isn't matched, {@link IAMErrorCodes#INVALID_SECRETKEY}.
     * Every other invalid/stale parameters returns {@link IAMErrorCodes#INVALID_TOKEN},
     * {@link IAMErrorCodes#ILLEGAL_ARGUMENT},
     */
    public User validateClientAuthToken(String portalId,String clientId,String secretKey,String authtoken, boolean validatePortal)throws IAMException;

    /**
     * APIName:createPortal
     * Summary: This method holds the responsibility of creating a new portal with the given portal name and
     * domain name under the given organization identified by orgId and its admin is designated by the admin
     * identified by adminZuid. 
     * @param orgId - zaid of the organisation
     * @param portalName - display name of portal
     * @param domainName - client domain
     * @param adminZuid - z-user'd id of the admin.
     * @return {@link String}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public String createPortal(int orgId,String portalName, String domainName,String adminZuid) throws IAMException;

    /**
     * APIName:createPortal
     * Summary:This method holds the responsibility of creating a new portal with the given portal name and
     * domain name under the given organization identified by orgId and its admin is designated by the admin
     * identified by adminZuid. 
     * @param orgId - zaid of the organisation
     * @param portalName - display name of the portal
     * @param domainName - client portal domain
     * @param adminZuid - z-user's id of the admin
     * @param orgName - name of the organisation
     * @return {@link String}
     * @throws IAMException
     */    
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public String createPortal(int orgId, String portalName, String domainName,String adminZuid, String orgName) throws IAMException; 

    /**
     * APIName:getUser
     * Summary:This method return the user {@link User}object belonging to the domain 
     * @param orgId - zaid of the organisation
     * @param portalId - id of the client portal
     * @param emailId - email id of the org-user
     * @return {@link User}object
     * @throws IAMException
     */
    public User getUser(int orgId, String portalId, String emailId) throws IAMException;

    /** APIName:enableEmailViaMail360
     * Summary:This method enable the option of sending email to the users of portals using Mail360
     * @param orgId - zaid of the organisation
     * @param portalId - id of the client portal
     * @param apiKey - apikey of the mail360 for the domain
     * @param emailDomain - mail domain of portal
     * @param emailId - admin email
     * @return {@link Boolean}
     * @throws IAMException
     */
    public boolean enableEmailViaMail360(int orgId, String portalId, String apiKey, String emailDomain,String emailId) throws IAMException;

    /** APIName:disableEmailViaMail360
     * This method disable the option of using Mail360 for sending emails to the users of client portals.
     * @param orgId - zaid of the organisation
     * @param portalId - id of the client portal
     * @param emailDomain - mail domain of portal
     * @return {@link Boolean}
     * @throws IAMException
     */
    public boolean disableEmailViaMail360(int orgId, String portalId, String emailDomain) throws IAMException;


    /**
     * APIName:isEmailViaMail360Enabled
     * This method is used to return boolean that tells whether the Mail360 support for sending emails for
     * portal users is enabled under the orgId and portalId.
     * @param orgId - zaid of the organisation
     * @param portalId - id of the client portal
     * @return {@link Boolean}
     * @throws IAMException
     */
    public boolean isEmailViaMail360Enabled(int orgId, String portalId) throws IAMException;

    /**
     * APIName:disableZohoAuth(Get portal token implementation)
     * This method disable the option of using Get Portal Token function for the portal along with redirecting 
     * the clients to the auth server as a federation login
     * @param portalId - id of the client portal
     * @return {@link Boolean}
     * @throws IAMException
     */
    public boolean disableZohoAuth(String portalId) throws IAMException;
    
    /**
     * APIName:addFederationLoginCustomScopes
     * This function replaces the existing federation login scopes using register login approval with the given one
     * @param portalId - id of the client portal
     * @param scopes - list of custom scope names
     * @param orgId - type of the organisation
     * @return {@link Boolean}
     * @throws IAMException
     */
    public boolean addFederationLoginCustomScopes(String portalId, List<String> scopes, int orgId) throws IAMException;
    
    /**
     * Read side of addFederationLoginCustomScopes, taking the same portal id and orgId. It returns
     * the scopes as one String, not the List<String> the add method accepts, so the result cannot
     * be passed back to it unchanged.
     */
    public String getFederationLoginCustomScopes(String portalID, int orgId) throws IAMException;
    
    /**
     * existingEmail and emailId are adjacent Strings, so passing them in the wrong order still
     * compiles and targets the wrong address. Unlike the portal domain methods that follow, this
     * method carries no logging annotation.
     */
    public boolean updateUserEmailAddress(String portalID, String userId, String existingEmail, String emailId, boolean orgInvitingUser)
            throws IAMException;

    /**
     * isVerified and orgnInvitingUser are adjacent booleans, so swapping them compiles. Returns
     * the created OrgDomain rather than a success flag. deletePortalOrgDomain takes the same
     * portal id and domain name.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public OrgDomain addPortalOrgDomain ( String portalId, String domainName , boolean isVerified, boolean orgnInvitingUser) throws IAMException;

    /**
     * Counterpart of addPortalOrgDomain, keyed only by portal id and domain name. It returns a
     * boolean rather than an OrgDomain.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deletePortalOrgDomain(String portalID, String domainName) throws IAMException;

    /**
     * APIName: enablePasswordpolicy 
     * summary: This function enables the given set of mentioned password policy for the portal and 
     * return a boolean.
     * @param portalID {@link String} 
     * @param passwordPolicy {@link PasswordPolicy}
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean enablePasswordpolicy(String portalID, PasswordPolicy passwordPolicy) throws IAMException;

   /**
     *  APIName: updatePasswordpolicy
     * summary: This function updates and enables the new set of password policy for the already available
     * password policy for the portal and returns a boolean.
     * @param portalID {@link String} 
     * @param passwordPolicy {@link PasswordPolicy}
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updatePasswordpolicy(String portalID, PasswordPolicy passwordPolicy) throws IAMException;

    /**
     * APIName : addClientPortalConfiguration
     * summary: This method add client portal configuration name and vendor secret key.
     * @param portalId
     * @param configName
     * @param vendorServiceKey
     * return {@link Boolean} 
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean addClientPortalConfiguration(String portalId, String configName, @IAMAPIAccessHandler.secret String vendorServiceKey) throws IAMException;
    /**
     * APIName: updateAccountName 
     * Summary: This method updates the name of the given account designated by the zaaid.
     * @param portalId -Id of the client portal
     * @param zaaid - zaaid of the organisation
     * @param newOrgName - Name of the portal
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateAccountName(String portalId, String zaaid, String newOrgName) throws IAMException;

    /**
     * APIName:addPortalAdminUser
     * Summary:This method add the given user who is identified by the email id as the admin to the client portal
     * @param portalId - id of the client portal
     * @param emailID - email id of the admin
     * @param role - role of the user
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addPortalAdminUser(String portalId, String emailID, int role) throws IAMException;

    /**
     * APIName:updatePortalAdminUserRole
     * Summary:This method is used for changing the role of the admin, either to a normal user or to a new
     * admin.
     * @param portalId - id of the client portal
     * @param zuid - Z-userid of the admin
     * @param role - role of the user
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updatePortalAdminUserRole(String portalId, String zuid, int role)throws IAMException;

    /**
     * APIName: deletePortalAdminUser
     * Summary: This method enables the removal of the admin from the portal and converting the admin to a
     * normal user of the portal.
     * @param portalId - id of the client portal
     * @param zuid - Z-usedid of the admin
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deletePortalAdminUser(String portalId, String zuid)throws IAMException;

    /**
     * APIname: addNewOAuthClient
     * This method initiate whenever there is a need of creating a new oauth client for the client portal. It
     * will add the clients homepage as well as oauthclients name and description. It also adds the
     * Redirect url. The user has permission to add as many scopes as he want.
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param redirectUri - Redirection url (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @return {@link VOMap<String>}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String redirectUri, String[] scopesList)throws IAMException;

    /**
     * APIname: addNewOAuthClient
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param redirectUrisList - Redirection url (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @param clientType
     * @return {@link VOMap<String>}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String[] redirectUrisList, String[] scopesList, int clientType)throws IAMException;

    /**
     * APIname: addNewOAuthClient
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param redirectUrisList - Redirection urls (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @param originsList - origin urls
     * @param clientType
     * @return {@link VOMap<String>}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String[] redirectUrisList, String[] scopesList, String[] originsList, int clientType)throws IAMException;

    /**
     * APIname: addNewOAuthClient
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param primaryUrl
     * @param redirectUrisList - Redirection urls (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @param originsList - origin urls
     * @param clientType
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String primaryUrl, String[] redirectUrisList, String[] scopesList, String[] originsList, int clientType)throws IAMException;

    /**
     * APIname: addNewOAuthClient
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param primaryUrl
     * @param redirectUrisList - Redirection urls (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @param originsList - origin urls
     * @param clientType
     * @param isInternal {@link Boolean}
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String primaryUrl, String[] redirectUrisList, String[] scopesList, String[] originsList, int clientType, boolean isInternal)throws IAMException;
    
    /**
     * APIname: addNewOAuthClient
     * @param portalId - id of the client portal
     * @param clientName - OAuth client name
     * @param clientDomain - domain of the client
     * @param clientHomepage - Home page url of the client
     * @param primaryUrl
     * @param redirectUrisList - Redirection urls (mentioned by the user), the client will be redirected to this url after validating.
     * @param scopesList - scopes that are allowed for the oauth security
     * @param originsList - origin urls
     * @param clientType
     * @param isInternal {@link Boolean}
     * @param showPlatform {@link Boolean}
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<String> addNewOAuthClient(String portalId, String clientName, String clientDomain,String clientHomepage, String primaryUrl, String[] redirectUrisList, String[] scopesList, String[] originsList, int clientType, boolean isInternal, boolean showPlatform)throws IAMException;

    /**
     * APIname: changePolicyConfiguration
     * This method changes the policy configuration of the client portal identified by the configuration name.
     * @param portalId - id of the client portal
     * @param configName - Name of the config changing
     * @param configObject - object containing the status of the config
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean changePolicyConfiguration(String portalId, String configName, Object configObject)throws IAMException;

    /**
     * APIname: enableZohoAuth(Get portal token implementation)
     * This method enables the auth for the client portal using GetPortalToken with the help of OAuth security.
     * This sets the federation login for the client
     * @param portalId - id of the client portal
     * @param clientId - client id of the oauth security form client
     * @param secretKey - client secret key of the oauth
     * @param beingOwnDomain - Weather the domain is own or not
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean enableZohoAuth(String portalId, String clientId, String secretKey, boolean beingOwnDomain)throws IAMException;

    /**
     * APIname:enableZohoAuth
     * @param portalId - id of the client portal
     * @param clientId - client id of the oauth security form client
     * @param orgDomain - Domain of the client
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean enableZohoAuth(String portalId, String clientId, String orgDomain)throws IAMException;
    /**
     * APIname:addSecondaryEmail
     * This method is used for adding additional mail ID to the account. Gives an invitation to the Emailto confirm the email exist
     * @param portalId - id of the client portal
     * @param zuid - Z-userid of the organisation
     * @param accessKey - decoded string access key, by decrypting the access key given by the user
     * @param emailId - email id of the user
     * @param reconfirmEmail - boolean that tells to reinvite the user
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean addSecondaryEmail(String portalId, String zuid, @IAMAPIAccessHandler.secret String accessKey, String emailId, boolean reconfirmEmail)throws IAMException;

    /**
     * APIname: addUser
     * summary:This method adds a user to the portal with all his credentials and so.
     * @param portalId - id of the client portal
     * @param email - email id of the user
     * @param password - password of the user
     * @param displayName - Name that has to be displayed on the url
     * @param firstName - First name of the user
     * @param pinCode - Pincode of the user
     * @param mobile - Mobile no. of the user
     * @param lastName - Last name of the user
     * @param countryCode - Code of the country (area code)
     * @param granularity
     * @param locale - Locale of the user
     * @param timeZone - Time zone of the user
     * @param addAsAdmin - Boolean variable suggesting weather user should be added as admin or not
     * @return {@link String}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public String addUser(String portalId, @IAMAPIAccessHandler.secret String email, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String pinCode, @IAMAPIAccessHandler.secret String mobile, @IAMAPIAccessHandler.secret String displayName, String firstName, String lastName, String countryCode, String granularity, String locale, String timeZone, boolean addAsAdmin)throws IAMException;
    
    /**
     * APIname: adduser
     * summary:This method adds a user to the portal with all his credentials and so.
     * @param portalId - id of the client portal
     * @param email - email id of the user
     * @param displayName - Name that has to be displayed on the url
     * @param password - password of the user
     * @param mobile - Mobile no. of the user
     * @param firstName - First name of the user
     * @param lastName - Last name of the user
     * @param countryCode - Code of the country (area code)
     * @param orgId- orgId of the user
     * @return {@link String}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public String adduser(int orgId, String portalId, String email, @IAMAPIAccessHandler.secret String displayName, String password, @IAMAPIAccessHandler.secret String firstName, @IAMAPIAccessHandler.secret String mobile, String lastName, String countryCode)throws IAMException;

    /**
     * APIname: addUser
     * summary:This method adds a user to the portal with all his credentials and so.
     * @param portalId - id of the client portal
     * @param email - email id of the user
     * @param password - password of the user
     * @param displayName - Name that has to be displayed on the url
     * @param firstName - First name of the user
     * @param pinCode - Pincode of the user
     * @param lastName - Last name of the user
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean addUser(String portalId, @IAMAPIAccessHandler.secret String email, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String pinCode, String displayName, String firstName, String lastName)throws IAMException;

    /**
     * APIname: reinviteUser
     * This method is used for sending a invitation for the user who hasn't been in the plain
     * the forwarding URL can be changed in the Active directory (or) that obtained from the user and goto the same page.
     * This just puts the existing invitation into reinvitation.
     * if forwardingUrl is null, nothing will be forwarded/changed
     * @param portalId - id of the client portal
     * @param orgName - Name of the organisation
     * @param emailId - Email id of the user
     * @param forwardUrl - New URL to which the user has to be forwarded
     * @param userLocale - Locale of the user
     * @param serviceName - Name of the service
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean reinviteUser(String portalId, String orgName, @IAMAPIAccessHandler.secret String emailId, String forwardUrl, String userLocale, String serviceName)throws IAMException;

    /**
     * APIname:disableJWTSignin
     * summary: disabled JWT signin for the portal.
     * @param portalId  - id of the client portal
     * @return {@link Boolean}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disableJWTSignin(String portalId)throws IAMException;

    /**
     * Unlike its neighbours, this method is keyed by zaaid rather than by a portal id, so callers
     * must pass the organisation's zaaid here.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteClientSAMLAuthForZAAID(String zaaid) throws IAMException;
    /**
     * APIname: enableJWTSignin
     * Summary:This method is used to enable sign-in operation using the JSON Web Tokens (JWT) and client 
     * should send the JWTConfiguration object and JWTParams object to this method call
     * @param portalID - id of the client portal
     * @param storageContainerID  - id of the storage container
     * @param JWTConfiguration JWTConfiguration object that holds the parameters required for the JWT encoding/decoding logics
     * @param JWTParams List containing the JWTParams objects to pass additional JWTParams to the server
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public String enableJWTSignin(String portalID, String storageContainerID, @IAMAPIAccessHandler.secret AccountsProto.Account.AuthDomain.JWTConfiguration JWTConfiguration, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> JWTParams)throws IAMException;

    /**
     * APIname: getJWTConfiguration
     * This is the getter method for the JWTConfiguration set for the given portal ID
     * @param portalID id of the client portal
     * @return {@link AccountsProto.Account.AuthDomain.JWTConfiguration}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(String portalID)throws IAMException;
   
    /**
     * APIname: getJWTParams
     * This is the getter method for the JWTParams set for the given portalID 
     * @param portalID  - id of the client portal
     * @return {@link List}
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(String portalID)throws IAMException;

}
