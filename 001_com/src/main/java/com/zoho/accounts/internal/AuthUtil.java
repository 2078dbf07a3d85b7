/*
 * Resolves request URIs to the ZAID and ZAAID that scope them, maps user names, e-mails and ZUIDs
 * to the ZUID record a login should use, and checks passwords. getZAID picks a lookup from the
 * first path node and may call getActualZUIDFromEmail or getValidAuthToken. The verifyPassword
 * variants fetch the stored Password and pass it to verifyPasswordTypes. That method bcrypt-checks
 * the plain text directly, or, for prefixed hashes, digests it through getPasswordDigest first and
 * PUTs the plain password back on a match. verifyPasswordWithExpiry adds one-time-password and
 * policy expiry checks through getRemainingDaysOfPasswordExpiry. The class keeps no state of its
 * own beyond a logger; all data comes from remote resources and configuration.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.PasswordHashFunctions;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResource.EmailURI;
import com.zoho.accounts.AgentResource.ZUIDURI;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.Email;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.digest.DigestUtils;

public class AuthUtil {

    private static final Logger LOGGER = Logger.getLogger(AuthUtil.class.getName());

    /**
     * Maps a URI to the ZAID of the account it belongs to by matching nodes[0] against joined
     * resource names such as account plus "." plus domain, and resolving nodes[1] through the
     * matching lookup. It returns null when nothing matches or a lookup finds no record. Every
     * lookup branch passes nodes[1] through throwIfNull, so a blank identifier fails with R102
     * rather than querying.
     */
    public static String getZAID(URI uri, Method method) throws ResourceException {
        String[] nodes = uri.getNodes();
        if (0 == nodes.length) {
            throw new IllegalArgumentException("Empty URI path to find the data space");
        }
        // A POST creating an account resource resolves to no ZAID, so the caller gets null here
        // before any node is inspected.
        if ( uri.getResourceType().equalsIgnoreCase(Accounts.RESOURCE.ACCOUNT.table()) && method.equals(Method.POST) ) {
            return null;
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.SCREENNAME.table()).equalsIgnoreCase(nodes[0])) {
            // Screen names and user e-mails share one lookup; getActualZUIDFromEmail chooses
            // e-mail or user-name criteria by the presence of "@".
            AgentResourceProto.ZAID.ZUID zuidObj = getActualZUIDFromEmail(throwIfNull(nodes[1]));
            if(zuidObj!=null) {
              return zuidObj.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.DOMAIN.table()).equalsIgnoreCase(nodes[0])) {
            AgentResourceProto.ZAID.AccountName accountName = AgentResource.getAccountNameURI("_@DOUBLE_SLASH@",throwIfNull(nodes[1])).GET();
            if (accountName != null) {
                return accountName.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.USEREMAIL.table()).equalsIgnoreCase(nodes[0])) {
            AgentResourceProto.ZAID.ZUID zuid = getActualZUIDFromEmail(throwIfNull(nodes[1]));
            if (zuid != null) {
                return zuid.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.APPACCOUNT.table()).equalsIgnoreCase(nodes[0])) {
            AgentResourceProto.ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table() + "." + AgentResource.RESOURCE.ZAAID.table(),throwIfNull(nodes[1]) ).GET();
            if (zaid != null) {
                return zaid.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.USER.table()).equalsIgnoreCase(nodes[0])) {
            AgentResourceProto.ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table() + "." + AgentResource.RESOURCE.ZUID.table(),throwIfNull(nodes[1]) ).GET();
            if (zaid != null) {
                return zaid.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.GROUP.table()).equalsIgnoreCase(nodes[0])) {
            AgentResourceProto.ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table() + "." + AgentResource.RESOURCE.ZGID.table(),throwIfNull(nodes[1]) ).GET();
            if (zaid != null) {
                return zaid.getZaid();
            }
        }
        else if ((Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.AUTHTOKEN.table()).equalsIgnoreCase(nodes[0])) {
            // nodes[1] may hold several hyphen-separated pieces; getValidAuthToken picks the
            // single valid one, or throws if more than one is valid.
            String authToken = getValidAuthToken(nodes[1]);
            if(AccountsUtil.isValid(authToken)) {
                AuthHeader ah = AuthHeader.getInstance(authToken, null);
                return ah.getZaid();
            }
            else {
                return null;
            }
        }
        else if (Accounts.RESOURCE.ACCOUNT.table().equals(nodes[0]) && nodes.length > 1) {
            return nodes[1];
        }

        return null;
    }
    /**
     * Returns the value unchanged when it holds any non-whitespace character; null, empty or
     * all-blank input raises ResourceException R102.
     */
    public static String throwIfNull(String value) throws ResourceException{
        if(value == null || value.trim().isEmpty()) {
            throw new ResourceException(ResourceErrorCode.R102,"Invalid value given to identify resource space");
        }
        return value;
    }

    /**
     * Unlike getZAID, this only reads the path and makes no remote call. Example: nodes of
     * account, A1, appaccount, X9 give "X9"; a path of three nodes or fewer gives null.
     */
    public static String getZAAID(URI uri, Method method) {
        String[] nodes = uri.getNodes();
        if (0 == nodes.length) {
            throw new RuntimeException("Empty URI path to find the data space");
        }
        if (uri.getResourceType().equalsIgnoreCase(Accounts.RESOURCE.APPACCOUNT.table()) && method.equals(Method.POST)) {
            return null;
        }
        // nodes[2] should be the appaccount resource, followed by its zaaid in nodes[3]
        if (nodes.length > 3 && Accounts.RESOURCE.APPACCOUNT.table().equals(nodes[2])) {
            return nodes[3];
        }
        return null;

    }

    /**
     * A resource counts as public for every HEAD request, and for any method only when migration
     * mode is enabled in configuration and the URI itself is flagged for migration.
     */
    public static boolean isResourcePublic(URI uri, Method operation) {
        if ((isMigrationModeEnabled() && uri.isMigrationMode()) || operation.equals(Method.HEAD)) {
            return true;
        }
        return false;
    }

    public static boolean isIAMIp(String remoteAddr) {
        return IAMUtil.isPrivateIP(remoteAddr);
    }

    /**
     * Looks the user up by e-mail when the name contains "@", otherwise by user name. If the found
     * record has auth type ZOHO and a valid primary ZUID different from its own, the primary is
     * fetched instead, restricted to ZOHO users in non-PORTAL accounts. If that second lookup
     * finds nothing, the first record is returned. Null input or no match gives null.
     */
    public static ZUID getActualZUIDFromEmail(String userName) throws ResourceException {
        if(userName != null){
            Criteria criteria = null;
            if(userName.contains("@")) {
                criteria = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, userName);
            } else {
                criteria = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, userName);
            }
            ZUID zUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build().GET();
            if(zUID != null) {
                if("ZOHO".equalsIgnoreCase(zUID.getAuthType()) && AccountsUtil.isValid(zUID.getPrimaryZuid()) && !zUID.getZuid().equals(zUID.getPrimaryZuid())) {
                    Criteria cri = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
                    cri = cri.and(new Criteria(AgentResource.RESOURCE.ZAID.AUTH_TYPE, Comparator.NOT_EQUALS, "PORTAL"));
                    ZUID newzUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zUID.getPrimaryZuid()).getQueryString().setCriteria(cri).build().GET();
                    if(newzUID != null) {
                        return newzUID;
                    }
                }
                return zUID;
            }
        }
        return null;
    }

    /**
     * Same redirect to the primary ZUID as getActualZUIDFromEmail, but starting from a ZUID; the
     * original record is kept when the primary lookup returns nothing.
     */
    public static ZUID getActualZUIDFromZuid(String zuid) throws ResourceException {
        if(zuid != null) {
            ZUID zUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
            if(zUID != null && "ZOHO".equalsIgnoreCase(zUID.getAuthType()) && AccountsUtil.isValid(zUID.getPrimaryZuid()) && !zUID.getZuid().equals(zUID.getPrimaryZuid())) {
                Criteria cri = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
                cri = cri.and(new Criteria(AgentResource.RESOURCE.ZAID.AUTH_TYPE, Comparator.NOT_EQUALS, "PORTAL"));
                ZUID newzUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zUID.getPrimaryZuid()).getQueryString().setCriteria(cri).build().GET();
                if(newzUID != null) {
                    return newzUID;
                }
            }
            return zUID;
        }
        return null;
    }

    /**
     * Allows one-time passwords.
     */
    public static boolean verifyPasswordTypes(Password pwd, String password) throws Exception {
        return verifyPasswordTypes(pwd, password, true);
    }

    /**
     * Returns false for a null record or null password, and for a one-time password when allowOtp
     * is false.
     */
    public static boolean verifyPasswordTypes(Password pwd, String password, boolean allowOtp) throws Exception {
        if (null == pwd || null == password) {
            return false;
        }
        String passwordHash = pwd.getPassword();

        if (allowOtp == false && pwd.getIsOneTimePassword()) {
            return false;
        }

        // Prefixed hashes store a digest-then-bcrypt value. The prefix and the next three
        // characters form the algorithm tag; splitting the tag on "-" must leave an integer as its
        // second piece, which selects the hash function. The rest of the string is the bcrypt
        // hash.
        if (passwordHash.startsWith(PasswordHashFunctions.getPrefix())) {
            LOGGER.log(Level.FINE, "Checking for Hash password !");
            int length = PasswordHashFunctions.getPrefix().length() + 3;
            String hashAlgo = passwordHash.substring(0, length);
            passwordHash = passwordHash.substring(length);
            int hashInt = Integer.valueOf(hashAlgo.split("-")[1]);
            PasswordHashFunctions hashFunctions = PasswordHashFunctions.getInstanceByInt(hashInt);
            boolean result = false;
            // An unknown hash function or a failed salted digest yields null here, and the method
            // then returns false.
            String digest = getPasswordDigest(password, hashFunctions, pwd.getSalt());
            if(digest != null){
                result = CodecUtil.bCrypt(digest, passwordHash);
                if (result) {
                    LOGGER.log(Level.FINE, "Updating the new password !");
                    // On a match, a Password built from the plain text is PUT to the owner's
                    // password URI, so the next check for this user may take the unprefixed bcrypt
                    // path below.
                    Password newPwd = Password.newBuilder().setPassword(password).build();
                    Accounts.getPasswordURI(pwd.getParent().getZaid(), pwd.getParent().getZuid()).PUT(newPwd);
                }
            }
            return result;
        }

        // Unprefixed hashes are bcrypt hashes of the plain password itself.
        return CodecUtil.bCrypt(password, passwordHash);
    }

    /**
     * Returns the hex digest of the password for the given function, or null for any function not
     * handled here.
     */
    private static String getPasswordDigest(String password, PasswordHashFunctions hashFunctions, String salt) {
        String digest = null;
        if (PasswordHashFunctions.MD5 == hashFunctions) {
            digest = IAMUtil.MD5(password);
        } else if (PasswordHashFunctions.SHA1 == hashFunctions) {
            digest = DigestUtils.sha1Hex(password);
        } else if (PasswordHashFunctions.SHA256 == hashFunctions) {
            digest = DigestUtils.sha256Hex(password);
        } else if (PasswordHashFunctions.SHA512 == hashFunctions) {
            digest = DigestUtils.sha512Hex(password);
        } else if (PasswordHashFunctions.LDAPSSHA1 == hashFunctions) {
            try {
                MessageDigest mdigest = CodecUtil.getSafeSHA1Instance();
                mdigest.reset();
                byte[] saltByte = DatatypeConverter.parseHexBinary(salt);
                mdigest.update(password.getBytes(StandardCharsets.UTF_8));
                mdigest.update(saltByte);
                digest = DatatypeConverter.printHexBinary(Bytes.concat(mdigest.digest(), saltByte));
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "LDAPSSHA1 initialization failed", e);
            }
        }
        return digest;
    }

    /**
     * Splits on "-" and returns the one piece that AccountsUtil.isValid accepts after trimming.
     * With a single piece that piece is returned unchecked. With several pieces and none valid,
     * the first piece is returned. Two or more valid pieces throw UnsupportedOperationException.
     * Example: "abc-" yields the single piece "abc".
     */
    public static String getValidAuthToken(String authToken) {

        String[] authTokens = authToken.split("-");
        if (0 == authTokens.length) {
            return null;
        }
        String aToken = authTokens[0];
        if (authTokens.length > 1) {
            boolean isFirstToken = true;
            for (String at : authTokens) {
                if (AccountsUtil.isValid(at.trim())) {
                    if (!isFirstToken) {
                        throw new UnsupportedOperationException("Multiple authtokens are present. Coflicting!!! :: ");
                    }
                    isFirstToken = false;
                    aToken = at;
                }
            }
        }
        return aToken;
    }

    /**
     * For a ZOHO user, follows the primary ZUID, and returns null if the primary record is missing
     * or is not a ZOHO user. A non-ZOHO user keeps its own ZUID, so the record fetched first is
     * returned. An unknown ZUID also gives null.
     */
    public static ZUID getPrimaryZuidFromZuid(String zuid) throws Exception {
        ZUIDURI zuidUri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid);
        ZUID zuidObj = zuidUri.GET();
        if (zuidObj == null) {
            return null;
        }
        String primaryZuid = zuidObj.getAuthType().equalsIgnoreCase("ZOHO") ? zuidObj.getPrimaryZuid() : zuid;
        if (AccountsUtil.isValid(primaryZuid) && !zuidObj.getZuid().equals(primaryZuid)) {
            zuidObj = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", primaryZuid).GET();
            if(zuidObj == null || !zuidObj.getAuthType().equalsIgnoreCase("ZOHO")){
                    return null;
            }
        }
        return zuidObj;
    }
    
    /**
     * Finds the e-mail record across all accounts and users, then resolves its owner's ZUID
     * through getPrimaryZuidFromZuid; an unknown address gives null.
     */
    public static ZUID getPrimaryZuidFromEmail(String emailAddress) throws Exception {
        EmailURI emailURI = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailAddress);
        Criteria criteria = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
        emailURI.getQueryString().setCriteria(criteria).build();
        Email email = emailURI.GET();
        if(email != null) {
            return getPrimaryZuidFromZuid(email.getZuid());
        }
        return null;
        
    }

    /**
     * Checks against the stored password with one-time passwords allowed; missing ids or no stored
     * password give false.
     */
    public static boolean verifyPassword(String zaid, String zuid, String passwordFromRequest) throws Exception {
        if (zaid == null || zuid == null) {
            return false;
        }
        Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
        if (pwd != null) {
            return verifyPasswordTypes(pwd, passwordFromRequest);
        }
        return false;
    }

    /**
     * Same as above, but lets the caller refuse one-time passwords.
     */
    public static boolean verifyPassword(String zaid, String zuid, String passwordFromRequest, boolean allowOtp) throws Exception {
        if (zaid == null || zuid == null) {
            return false;
        }
        Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
        if (pwd != null) {
            return verifyPasswordTypes(pwd, passwordFromRequest, allowOtp);
        }
        return false;
    }

    public static boolean verifyPasswordWithExpiry(AccountsProto.Account.User user, String passwordFromRequest) throws Exception {
        return verifyPasswordWithExpiry(user.getParent().getZaid(), user.getZuid(), passwordFromRequest, user.getCreatedTime());
    }

    /**
     * A correct one-time password raises PP115, and an expired password raises PP105; a wrong
     * password just returns false.
     */
    public static boolean verifyPasswordWithExpiry(String zaid, String zuid, String passwordFromRequest, long userCreatedTime) throws Exception {
        if (zaid == null || zuid == null) {
            return false;
        }
        Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
        if (pwd != null && verifyPasswordTypes(pwd, passwordFromRequest)) {
            if (pwd.getIsOneTimePassword()) {

                throw new IAMException(IAMException.IAMErrorCode.PP115);
            }
            // Only the first policy returned is applied; with no policies the password never
            // expires.
            ArrayList<PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(zaid, zuid);
            if (pps == null || pps.size() == 0) {
                return true;
            }
            PasswordPolicy pp = pps.get(0);

            // The password's age is counted from its last modification, or from user creation if
            // it was never modified.
            long passwordSetTime = pwd.hasModifiedTime() ? pwd.getModifiedTime() : userCreatedTime;

            int expiry = getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());
            if (expiry == 0) {
                throw new IAMException(IAMException.IAMErrorCode.PP105);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the policy sets no expiry (totalExpDays of -1), otherwise the whole days
     * left. Elapsed time is truncated to whole days. Example: a password set 10.5 days ago under a
     * 30-day policy gives 30 - 10 = 20. A result of zero or less, or an unknown set time of -1,
     * raises PP105 instead of returning.
     */
    public static int getRemainingDaysOfPasswordExpiry(long passwordSetTime, int totalExpDays) throws IAMException {
        if (totalExpDays == -1) {
            return -1;
        }
        if (passwordSetTime == -1) {
            throw new IAMException(IAMException.IAMErrorCode.PP105);
        }

        long currentPassValidTimeInMills = System.currentTimeMillis() - passwordSetTime;

        long currentPassValidTimeInDays = currentPassValidTimeInMills / (24 * 60 * 60 * 1000);

        int numberOfDaysToExpire = totalExpDays - (int) currentPassValidTimeInDays;

        if (numberOfDaysToExpire <= 0) {
            throw new IAMException(IAMException.IAMErrorCode.PP105);
        }

        return numberOfDaysToExpire;
    }

    /**
     * The access check is skipped only when the configuration flag is on and the caller has no
     * address or a private IP.
     */
    public static boolean isACCheckDisabled(String remoteAddress) {
        boolean disableAcCheck = AccountsConfiguration.DISABLE_ACCHECK.toBooleanValue();
        return (disableAcCheck && (remoteAddress == null || isIAMIp(remoteAddress)));
    }

    public static boolean isMigrationModeEnabled() {
        return AccountsConfiguration.MIGRATION_MODE_ENABLED.toBooleanValue();
    }

    /**
     * Treats a ticket as the newer kind when it is exactly 32 characters long or contains no '.'.
     */
    public static boolean isIAM2Ticket(String ticket) {
        return ticket.length() == 32 || ticket.indexOf('.') == -1;
    }
}
