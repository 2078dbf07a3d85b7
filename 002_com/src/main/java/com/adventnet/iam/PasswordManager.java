package com.adventnet.iam;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.resource.CodecUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to authenticate the password. After
 * authentication, a token will be returned. During any operation where user
 * credentials are to be passed, usage of this class is recommended, as it
 * accesses the IAM server only for the first time. User credentials are not
 * stored after validation. If user credentials have to be passed to IAM, then
 * same will be resent to server.
 *
 */
public class PasswordManager {

    static final int MAX_ENTRIES = 5000;
    static final int MAX_PWD_ENTRIES = 15000;
    static final int EVICTION_BATCH_SIZE = 500;
    /**
     * 5 * 60 * 1000 = 300000 ms. This is both the LRU validity and the limit used by
     * isCacheExpired.
     */
    static final int PWD_CACHE_VALIDITY = 5 * 60 * 1000;
    /**
     * For each email, maps a hash of password, IP, service and user agent to "status_millis".
     * Holds up to 15000 emails and evicts 500 at a time.
     */
    final static LRUCacheMap<String, Map<String, String>> PWDHASHRESPONSE = new LRUCacheMap<String, Map<String, String>>(MAX_PWD_ENTRIES, EVICTION_BATCH_SIZE, PWD_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
    static final LRUCacheMap<String, Ticket> TICKET = new LRUCacheMap<String, Ticket>(MAX_PWD_ENTRIES, EVICTION_BATCH_SIZE, PWD_CACHE_VALIDITY, TimeUnit.MILLISECONDS);

    static final Logger LOGGER = Logger.getLogger(PasswordManager.class.getName());

    /**
     * Convert the User Object to Ticket Object
     *
     * @param user User Object
     * @param emailId Email Id of the user
     * @param password Password which is used in the ticket hash
     * @return Ticket Object
     * @throws IAMException Exceptions - SQL and internal
     */
    private static Ticket convertToTicketObj(User user, String emailId, String password) throws IAMException {
        if (user == null) {
            return null;
        }
        String hash = null;
        try {
            // The ticket hash depends only on email and password, not on IP or service.
            hash = CodecUtil.sha512Hex(emailId, password);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured in digesting the email and pwd ", e);
            throw new IAMException(IAMErrorCode.Z101, e);
        }
        Map<String, Object> ticketMap = user.getData();
        ticketMap.put("TICKET", hash);
        return new Ticket(ticketMap);
    }

    /**
     * Verify whether password and user name provided matches. After
     * verification the user name and password are not stored locally. Instead
     * a token is generated which will be stored locally. User credentials are
     * sent over network.
     *
     * Performance: Ticket will be generated for the first time only.
     * Subsequent requests will fetch ticket from local store. User credentials
     * are not stored locally.
     *
     *
     * @param emailId EmailId of the user
     * @param password Password of the user
     * @param serviceName Name of the service, user is attempting to access. If
     * user has access to the service mentioned, then only the user is
     * validated. If service name is invalid, then authentication will be
     * treated as failure
     * @param ipAddress IP address of the machine, from which authentication is
     * to be done
     * @param userAgent UserAgent value of current request
     * @return User object if success, null if failure
     * @throws IAMException Exceptions - SQL and internal
     */
    public static User verifyPassword(String emailId, String password, String serviceName, String ipAddress, String userAgent) throws IAMException {
        return verifyPassword(emailId, password, serviceName, ipAddress, userAgent, true);
    }
    
    public static User verifyPassword(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException {
        return verifyPassword(emailId, password, serviceName, ipAddress, userAgent, isMailClient, null);
    }

    /**
     * As verifyPassword, for a device managed by the org: the MDM token of the device (null for
     * none) goes with the authentication.
     */
    public static User verifyPassword(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, String mdmToken) throws IAMException {
        if (!(IAMUtil.isValid(emailId) && IAMUtil.isValid(password) && IAMUtil.isValid(serviceName) && IAMUtil.isValid(ipAddress))) {
            LOGGER.log(Level.WARNING, "Invalid values found. email - {0}, serviceName - {1}, ipAddress - {2}", new Object[]{emailId, serviceName, ipAddress});
            return null;
        }
        Map<String, String> pwdhash = PWDHASHRESPONSE.get(emailId);
        // A missing user agent becomes "" so this hash matches the one stored by
        // loadPasswordResponse, which receives the same value.
        userAgent = IAMUtil.isValid(userAgent) ? userAgent : "";
        if (pwdhash != null) {
            String passwordHash = null;
            try {
                passwordHash = CodecUtil.sha512Hex(password, ipAddress, serviceName, userAgent);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@PasswordManager: Exception in getting password hash for email", e);
                throw new IAMException(IAMErrorCode.Z101, e);
            }
            String response = pwdhash.get(passwordHash);
            if (IAMUtil.isValid(response)) {
                // Entries are "status_millis", for example "true_123456". Anything that does not
                // split into exactly two parts is left in place and authentication goes remote.
                String[] result = response.split("_");
                if (result.length == 2) {
                    long validatedTime = IAMUtil.getLong(result[1]);
                    // A cached success returns a ticket with no remote call. A cached failure
                    // other than Z101 is rethrown with its code, or U110 if the code is unknown.
                    // Expired or Z101 entries are removed and authentication goes remote.
                    if (!isCacheExpired(validatedTime)) {
                        String status = result[0];
                        if (Boolean.valueOf(status)) {
                            Ticket ticket = TICKET.get(emailId);
                            if (ticket == null) {
                                ticket = convertToTicketObj(IAMProxy._getIAMInstance().getUserAPI().getUser(emailId), emailId, password);
                                TICKET.put(emailId, ticket);
                            }
                            // Marks the ticket as served from the local cache instead of the
                            // server.
                            ticket.setIsValidatedFromRemote(false);
                            return ticket;
                        } else if (!IAMErrorCode.Z101.getErrorCode().equals(status)) {
                            LOGGER.log(Level.FINE, "@@@PasswordManager - API Response to the Email {0}, {1}, {2}, {3}", new Object[]{emailId, response, ipAddress, userAgent});
                            IAMErrorCode iamErrorCode = IAMErrorCode.getErrorCode(status);
                            throw new IAMException(iamErrorCode != null ? iamErrorCode : IAMErrorCode.U110);
                        }
                    }
                    pwdhash.remove(passwordHash);
                }
            }
        }
        return loadPasswordResponse(emailId, password, serviceName, ipAddress, userAgent, isMailClient, mdmToken);
    }

    private static Ticket loadPasswordResponse(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, String mdmToken) throws IAMException {
        String status = null;
        try {
            // Counts as internal only when the current request comes from a private IP.
            boolean isInternalReq = IAMUtil.getCurrentRequest() != null && IAMUtil.isPrivateIP(IAMUtil.getCurrentRequest().getRemoteAddr());
            User user = IAMProxy._getIAMInstance().getAuthAPI().authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
            Ticket ticket = convertToTicketObj(user, emailId, password);
            if (ticket != null) {
                TICKET.put(emailId, ticket);
                ticket.setIsValidatedFromRemote(true);
                status = "true";
                return ticket;
            } else {
                status = IAMErrorCode.Z101.getErrorCode();
                return null;
            }
        } catch (IAMException e) {
            status = e.getErrorCode();
            throw e;
        } finally {
            // The outcome is cached on both success and IAMException. IP107 is never cached, and
            // each email holds at most 10 hashes. If another exception type escapes, status stays
            // null and nothing is cached.
            try {
                String passwordHash = CodecUtil.sha512Hex(password, ipAddress, serviceName, userAgent);
                Map<String, String> passwords = PWDHASHRESPONSE.get(emailId);
                if (passwords == null) {
                    passwords = new HashMap<String, String>();
                }
                if ((passwords.size() < 10) && !status.equals(IAMErrorCode.IP107.getErrorCode())) { //IP107 responses are not cached
                    passwords.put(passwordHash, status + "_" + System.currentTimeMillis());
                    PWDHASHRESPONSE.put(emailId, passwords);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@PasswordManager: Exception in loading password hash for email, {0}, {1}", new Object[]{emailId, e});
            }
        }
    }

    /**
     * Identifies whether cache has expired
     *
     * @param startTime Start time of the cache
     * @return true, if cache has expired
     */
    public static boolean isCacheExpired(long startTime) {
        // The comparison is strict, so an entry exactly 300000 ms old is still valid.
        return (System.currentTimeMillis() - startTime) > PWD_CACHE_VALIDITY;
    }

    /**
     * Clears the cached ticket objects for the email ids of a user.
     *
     * @param zuid ZUID of the user
     * @throws IAMException Internal exception and SQL exception
     */
    public static void clearUserTicket(String zuid) throws IAMException {
        // Skips the remote user lookup when no tickets are cached. Only entries that are email ids
        // are removed.
        if (TICKET.size() > 0) {
            User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
            if (user != null && user.getEmails() != null) {
                for (UserEmail email : user.getEmails()) {
                    if (email != null && email.isEmailId()) {
                        TICKET.remove(email.getEmailId());
                    }
                }
            }
        }
    }

    /**
     * Drops the cached password outcomes for every email of the user, so the next verification
     * goes remote. Nothing happens when the user is not found.
     */
    public static void clearEmailCache(String zuid) throws IAMException {
        if (PWDHASHRESPONSE.size() > 0) {
            User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
            if (user != null) {
                for (UserEmail email : user.getEmails()) {
                    if (email != null) {
                        PWDHASHRESPONSE.remove(email.getEmailId());
                    }
                }
            }
        }
    }

}
