package com.adventnet.iam;

import com.adventnet.iam.RadiusUtil.AuthStatus;
import java.util.Map;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

/**
 * <blockquote>
 * Handles the Authentication of a Zoho User.
 * <table border="0" cellpadding="2" cellspacing="2">
 * <tbody>
 * <tr><td valign="top">1.</td><td>Generate a CAPTCHA Key - Use only for custom CAPTCHA mgmt.</td></tr>
 * <tr><td valign="top">2.</td><td>Validates the CAPTCHA Key - Use only for custom CAPTCHA mgmt.</td></tr>
 * <tr><td valign="top">3.</td><td>Authenticate User Login Request.</td></tr>
 * <tr><td valign="top">4.</td><td>Authenticate a previously issued Contact Ticket.</td></tr>
 * <tr><td valign="top">5.</td><td>Authentication using AuthToken.</td></tr>
 * <tr><td valign="top">6.</td><td>Authenticate Re-Auth Temp Token.</td></tr>
 * <tr><td valign="top">7.</td><td>Delete Ticket</td></tr>
 * </tbody>
 * </table>
 * </blockquote>
 */
public interface AuthAPIAgentCache {

    /**
     * <blockquote>
     * Validates a ISC Ticket.
     * </blockquote>
     *
     * @param authkey           Authkey for the particular ISC Ticket
     * @param userEmail         Zoho User account email address
     * @param ipOrigin          Remote IP address
     * @return Ticket object containing the status of the ticket validation and additional response data
     * @throws IAMException if the request fails
     */
    Ticket validateISC(String authkey, long zoid, String userEmail, String ipOrigin, String applicationServer) throws IAMException;

    /**
     * Same as the five-argument form, with iamHealthTeam placed before applicationServer.
     */
    Ticket validateISC(String authkey, long zoid, String userEmail, String ipOrigin, boolean iamHealthTeam,String applicationServer) throws IAMException;

    /**
     * Adds userAgent between iamHealthTeam and applicationServer. Both are Strings, so a call with
     * them swapped still compiles.
     */
    Ticket validateISC(String authkey, long zoid, String userEmail, String ipOrigin, boolean iamHealthTeam,String userAgent, String applicationServer) throws IAMException;

    /**
     * userAgent is an int here, unlike the String user agents taken by the other methods.
     */
    @IAMProxy.ProxyThreadLocalStore
    boolean isValidISCTicket(String iscTicket, long id, String email, int userAgent, boolean idpFromOtherOrg) throws IAMException;

    /**
     * Overloaded with the next method by the type of its first parameter: a long zoid with an app
     * name here, an email with a user agent there.
     */
    @IAMProxy.ProxyThreadLocalStore
    boolean isUserAllowed(long zoid, String appName) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    boolean isUserAllowed(String userEmail, String userAgent) throws IAMException;

    /**
     * <blockquote>
     * Validates the supplied TicketID
     * </blockquote>
     *
     * @param ticketId       Zoho Ticket ID of the User
     * @param email          E-mail Address
     * @param ipAddress      IP address of the User
     * @param ipOrigin       Origin of the service
     * @param applicationServer Application name
     * @param idpFromOtherOrg IdP user is allowed to verify even if Ticket is created in other organization
     * @param servicekey Checking Service key of ISC ticket
     * @return Ticket object containing the status of the ticket validation and additional response data
     * @throws IAMException if the request fails
     */

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    Ticket validate(String ticketId, String email, String ipAddress, String ipOrigin, String applicationServer, boolean idpFromOtherOrg, String lt, String servicekey) throws IAMException;

    /**
     * Looks up by user agent alone, without any token or user argument.
     */
    String getTokenPairDBValue(String userAgent) throws IAMException;

    /**
     * <blockquote>
     * Authenticate the User and
     * Validates the password.
     *
     * @param email             Zoho User account email address
     * @param password          Corresponding User's account Password
     * @param ipAddress            IP address of the User
     * @param mfaHeader         Authentication method string
     * @param ipOrigin            User's hosting URL
     * @param mobile            Mobile request
     * @return User object containing the status of authentication and additional response data or an error in the case of failure
     * @throws IAMException if the request fails
     */

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    User authenticateV1(String email, String password, String ipAddress, String mfaHeader, String ipOrigin, boolean mobile) throws IAMException;

    /**
     * Authenticates the particular User and Password
     *
     * @param email          E-mail Address of the User
     * @param password       Password of the Invidual Account
     * @param ip               Origination IP address
     * @param User_Agent       User agent
     * @param application_name Authority application domain
     * @param mobile           Mobile request
     * @param useTempUrl       Returns URL which can be used in creating temp tickets
     * @return User
     */

    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    User authenticateV1(String email, String password, String ip, String User_Agent, String application_name, boolean mobile, boolean useTempUrl) throws IAMException;

    /**
     * As authenticateV1 of a mail client or internal request, for a device managed by the org
     * (the MDM token of the device; null for none).
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    User authenticateV1(String email, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException;

    /**
     * verify user current password
     *
     * @param identifier        Identifier can contain e-mail address or a Ticket ID
     * @param password          Corresponding User's account Password
     * @return boolean
     * @throws IAMException if the request fails
     */
    boolean verifyCurrentUserPassword(String identifier, String password) throws IAMException;

    /**
     * <blockquote>
     * Authenticate the User without password Validation
     *
     * @param authtoken         UM Long domain auth token
     * @param User_Agent        User agent
     * @param ip_origin     IP address of the User
     * @return Ticket object containing the status of authentication and additional response data or an error in the case of failure
     * @throws IAMException if the request fails
     */

    Ticket validateClientTokenAndGetTicket(String authtoken, String ip_origin, String User_Agent, String portalurl, String loginAgent, String host_URL) throws IAMException;

    /**
     * Takes the one-time token together with a user agent buffer and returns a String.
     */
    String validateOneTimeToken(String oneTimeToken, String userAgentBuffer) throws IAMException;

    /**
     * Restricted without ACL validation, like validate and both authenticateV1 forms.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    String  generateClientToken(User usr, String authid, String valueKey, String IP, String User_Agent) throws IAMException;

    List<String> getSessionTrustedDomains(String vali_URL, String authtoken, String ip) throws IAMException;

    /**
     * Returns the protocol-buffer AuthToken message itself, not a VO wrapper.
     */
    AccountsProto.Account.User.AuthToken validateReAuthToken(String accessString) throws IAMException;

    /**
     * Takes no user argument.
     */
    String getCurrentUserReauthData() throws IAMException;

    /**
     * Looks up by action id alone and returns the time as a long.
     */
    long getLastReauthTimeUsingActionID(String actionId) throws IAMException;

	public User authenticateV1ForPortal(int orgType, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException;

	public AuthStatus _verifyRadiusCredentials(int orgType, String zaid, String zaaid, String zuid, String packetSourceIPAddress, String certificate, Map<String, String> attributes) throws IAMException;
}
