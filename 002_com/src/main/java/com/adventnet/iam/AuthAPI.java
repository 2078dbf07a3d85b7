package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.List;

/**
 * Ticket, CAPTCHA, ISC and token operations. Some method docs here open with a plain block comment
 * instead of a doc comment, so documentation tools skip them.
 */
public interface AuthAPI extends AuthAPIAgentCache {

    /**
     * <blockquote>
     * Deletes the client token
     * </blockquote>
     *
     * @param ticket  User's claimed ticket
     * @throws IAMException if the request fails
     */
    void deleteTicket (String ticket) throws IAMException;

    /**
     * <blockquote>
     * Generates a key for generating or/and verifying the corresponding CAPTCHA image.
     * </blockquote>
     *
     * @return Captcha key
     * @throws IAMException if the request fails
     */
    String generateCAPTCHA() throws IAMException;

    /**
     * <blockquote>
     * Verifies the CAPTCHA value for the given key.
     * </blockquote>
     *
     * @param    key   Captcha key
     * @param    value Captcha value
     * @return boolean
     * @throws IAMException if the request fails
     */
    boolean verifyCAPTCHA (String key, String value) throws IAMException;

    /**
     * Delete the CAPTCHA key.
     *
     * @param    key key
     * @return boolean
     * @throws IAMException if the request fails
     */
    boolean deleteCAPTCHA (String key) throws IAMException;

    /*
     * <blockquote>
     * Generates a ISC Ticket.
     * </blockquote>
     *
     * @param    authkey  application key
     * @param    zuid    User's zuid
     * @param    service    Service App name
     * @param    origin  Service Domain / Host name
     * @param    user_address    IP address
     * @return String
     * @throws IAMException if the request fails
     */
    String generateISCTicket (String authkey, String zuid, String service, String origin, String user_address) throws IAMException;

    /*
    * <blockquote>
    * Generates a ISC Ticket.
    * </blockquote>
    *
    * @param authKey        application key
    * @param scopes         scopes passed in an array value
    * @param iamHealthTeam  generate ISC for IAM Health
    * @param ipAddress      IP address
    * @return String
    * @throws IAMException  if the request fails
    */
    String generateISCTicket(String authKey, String[] scopes, String iamHealthTeam , String ipAddress) throws IAMException;

    /**
     * <blockquote>
     * Deletes the given ISC Ticket and its associated data
     * </blockquote>
     *
     * @param hash  User's claimed hash to invalidate
     * @throws IAMException if the request fails
     */
    void deleteISCTicket (String hash) throws IAMException;

    /*
     * <blockquote>
     * Validates a given authtoken and user's email.
     * </blockquote>
     *
     * @param    authToken   User's authtoken
     * @param    user_address    IP address
     * @param    portalUrl    Service URL
     * @return boolean
     * @throws IAMException if the request fails
     */
    boolean validate (String authToken, String loginId, String user_address, String portalUrl, String appName) throws IAMException;

    /*
     * <blockquote>
     * update ISC Ticket usage time after validaing
     * </blockquote>
     *
     * @param    ticketId   generated ISC ticket
     * @param    clientIp    IP address
     * @param    success    success ticket
     * @param    portalUrl    Sevice Url
     * @return void
     * @throws IAMException if the request fails
     */
    void updateAuthISCTicketUsageTime (String ticketId,  String auditMsg, String appName, boolean success , String portalUrl , long lastModTime, String clientIp ) throws IAMException;

    /**
     * Validate tokenPair temp. ticket returns TokenPair data.
     *
     * @param tptempticket  Re-Auth temp. ticket.
     * @param authToken     User's auth token.
     * @return String
     * @throws IAMException if the request fails
     */
    String validateTokenPairTempTicket (String tptempticket, String authToken) throws IAMException;

    /**
     * Validate reauth temp token and returns temp ticket.
     *
     * @param reAuthToken   Re-Auth temp. ticket.
     * @param authToken     User's auth token.
     * @return String
     * @throws IAMException if the request fails
     */
    String validateReAuthTempToken(String reAuthToken, String authToken) throws IAMException;

    /**
     * Validate tokenpair temp ticket and returns ticket.
     *
     * @param tptempticket   Re-Auth temp. ticket.
     * @return Ticket
     * @throws IAMException if the request fails
     */
    Ticket validateTPTempAndGetTicket(String tptempticket) throws IAMException;

    /**
     * Returns the breach data of the given password hashes.
     *
     * @param sha1Hashes hashes of passwords to be verified
     * @return VOMap
     * @throws IAMException if the request fails
     */
    VOMap<Integer> getBreachedPasswords(List<String> sha1Hashes) throws IAMException;

    /**
     * Takes the user to remove, the auth token and the portal URL. Nothing is returned, so a
     * failure shows only as IAMException.
     */
    void clearAuthtoken (String userToRemove, String authToken, String portalUrl) throws IAMException;

    /**
     * The public modifier on this member and the ones after it is already implied in an interface
     * and changes nothing. The kind of token is chosen by tokenType.
     */
    public Ticket validateTempToken(AccountsConstants.TokenType tokenType, String token, String caller) throws IAMException;

    /**
     * lmt is a long, while the other parameters are Strings, so the argument order matters when
     * calling.
     */
    public String generateStatelessSignature (String authtoken, String cli,String kp, long lmt)throws IAMException;

    /**
     * Takes the email and the signature token and returns a String.
     */
    public String validateStatelessSignature(String email, String token)throws IAMException;

	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken, boolean mdmValidationSkip) throws IAMException;

	public String validateTokenPairTempTicket(String token, String serverName,String iam_ovtt) throws IAMException;

	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String zaid) throws IAMException;
}
