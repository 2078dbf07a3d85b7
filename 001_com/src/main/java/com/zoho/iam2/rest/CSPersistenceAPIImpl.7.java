package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;
import org.json.JSONObject;

public class CSPersistenceAPIImpl {

    private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

    
    //ISC
    public static Map<Integer, ISCScope> iscScopeIDToScopeCache = null;
    public static Map<String, Map<String, ISCScope>> iscServiceScopeToScopeCache = null;
    

    //Recovery Code
    public static boolean verifyRecoveryCode(String verCode, User user) throws IAMException {
        // A null user returns false without logging.
        if (user != null) {
            String zuid = user.getZuid();
            String zaid = user.getZaid();
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            // An org policy that restricts backup codes rejects before any lookup. Non-org users
            // get a null policy and skip this check.
            if ((mfaPolicy != null && mfaPolicy.getRestrictBackup())) {
                LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
                return false;
            }
            try {
                AccountsProto.Account.User.RecoveryCode[] recCodes = RestProtoUtil.GETS(Accounts.getRecoveryCodeURI(zaid, zuid));
                if (recCodes != null) {
                    for (AccountsProto.Account.User.RecoveryCode recCode : recCodes) {
                        if (recCode.getRecoveryCode() != null) {
                            try {
                                // Stored codes are encrypted, so each is decrypted and compared as
                                // plaintext. A code that fails to decrypt is logged and skipped,
                                // and the rest are still checked.
                                String code = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", recCode.getRecoveryCode(), false);
                                if (code.equals(verCode)) {
                                    // The match is deleted by its stored encrypted value, so each
                                    // recovery code works once. A second call with the same code
                                    // finds nothing and returns false.
                                    RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid, recCode.getRecoveryCode()));
                                   return true;
                                }
                            } catch (Exception ex) {
                                LOGGER.log(Level.SEVERE, "Exception while decrypting recovery code ::", ex);
                            }
                        }
                    }
                }

            } catch (Exception e) {
               LOGGER.log(Level.WARNING, "Exception while verifying recovery mode", e);
            }
           // Every path that finds no usable code reaches here, including lookup failures, and
           // returns false.
           LOGGER.log(Level.WARNING, "Recovery code Invalid/Not Found");

        }
        return false;
    }



    //App Passwords
    public static boolean verifyAppPassword(User user, String password) throws IAMException {
        // The user must be non-null. Unlike generateAppPassword, there is no null check here.
        return Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password);
    }

    public static String generateAppPassword(User user, String keyLabel, String ipaddress) throws IAMException {
        if (user != null) {
            return generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipaddress, -1);
        }
        return null;
    }

    public static String generateAppPassword(String zaid, String zuid, String keyLabel, String ipaddress, int orgType) throws IAMException {
        try {

            // Missing ids or label give null, not an exception.
            if (!Util.isValid(zaid) || !Util.isValid(zuid) || !Util.isValid(keyLabel)) {
                return null;
            }

            int count = Util.getAppPasswordsLimit(orgType);

            // The limit applies to existing passwords. If the limit is 5 and 5 are stored, this
            // throws TFA103 before anything is generated.
            if (RestProtoUtil.COUNT(Accounts.getAppPasswordURI(zaid, zuid)) >= count) {
                throw new IAMException(IAMException.IAMErrorCode.TFA103);
            }
            AccountsProto.Account.User.AppPassword[] passwords = Accounts.getAppPasswordURI(zaid, zuid).GETS();
            String password = MailUtil.Generator.AppPassword.generate();
            if (passwords != null && passwords.length > 0) {
                password = password.replaceAll("\\s", "");
                boolean isPasswordRepeated = false;
                int generateCount = 0;
                do {
                    if (isPasswordRepeated) {
                        password = MailUtil.Generator.AppPassword.generate();
                    }
                    for (AccountsProto.Account.User.AppPassword p : passwords) {
                        // A label already used by this user is rejected with TFA101 before any
                        // password is posted.
                        if (keyLabel.equals(p.getKeyLabel())) {
                            throw new IAMException(IAMException.IAMErrorCode.TFA101);
                        }
                        // The candidate is checked against every stored value with
                        // CodecUtil.bCrypt. Any match marks it repeated, and a new one is
                        // generated.
                        isPasswordRepeated = CodecUtil.bCrypt(password, p.getPassword());
                        if (isPasswordRepeated) {
                            break;
                        }
                    }
                    generateCount++;
                    // With APP_PASSWORD_GENERATE_COUNT set to 3, attempts one to three may
                    // succeed. Reaching a fourth attempt always ends in TFA107.
                    if (generateCount > AccountsConfiguration.APP_PASSWORD_GENERATE_COUNT.toIntValue()) {
                        throw new IAMException(IAMException.IAMErrorCode.TFA107);
                    }
                } while (isPasswordRepeated);
            }

            AccountsProto.Account.User.AppPassword p = AccountsProto.Account.User.AppPassword.newBuilder()
                    .setPassword(password)
                    .setKeyLabel(keyLabel)
                    .setIpAddress(ipaddress)
                    .build();
            RestProtoUtil.POST(Accounts.getAppPasswordURI(zaid, zuid), p);
            // The plaintext password is returned only here. getAppPasswords never includes it.
            return password;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in generateAppPassword:: ", e);
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }
        // This is reached only if throwIAMException returns without throwing.
        return null;
    }

    public static List<Map> getAppPasswords(long zuid) throws IAMException {
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        AccountsProto.Account.User.AppPassword[] passwords = RestProtoUtil.GETS(Accounts.getAppPasswordURI(zaid, zuid));
        // A null result from GETS gives null, not an empty list.
        if (passwords != null) {
            List<Map> labels = new ArrayList<>();
            for (AccountsProto.Account.User.AppPassword val : passwords) {
                Map map = new HashMap(4);
                // Entries without a valid label are left out of the list.
                if (Util.isValid(val.getKeyLabel())) {
                    map.put("label", val.getKeyLabel());
                    map.put("passwordid", val.getPasswordId());
                    // Private addresses are masked, and public ones are shown as stored.
                    if (IAMUtil.isPrivateIP(val.getIpAddress())) {
                        map.put("generated_ip", "******");
                    } else {
                        map.put("generated_ip", val.getIpAddress());
                    }
                    map.put("generated_time", val.getCreatedTime());
                    labels.add(map);
                }
            }
            return labels;
        }
        return null;
    }

    public static boolean deleteAppPassword(User user, String pwdId) throws IAMException {
        if (user != null && Util.isValid(pwdId)) {
            return RestProtoUtil.DELETE(Accounts.getAppPasswordURI(user.getZaid(), user.getZUID(), pwdId));
        }
        return false;
    }

    //SecretKeys

    public static String generateSecretKey(HttpServletRequest request, User user,AccountsInternalConst.TotpType keyType) throws Exception {
        // A new key is encrypted with "recovery_secret" before storage. The overload stores it
        // unverified and not primary.
        String secretKey= MailUtil.Generator.SecretKey.generate();
        String encryptedSecretKey= com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("recovery_secret", secretKey, false);

        return generateSecretKey(request, user, encryptedSecretKey,  false, false,keyType);

    }

    public static String generateSecretKey(HttpServletRequest request, User user, String encryptedSecretKey, boolean isVerified, boolean isPrimary,AccountsInternalConst.TotpType keyType) throws Exception {

        if (user != null) {
            String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
            int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
            int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();

            String keyLabel = AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue() + ":" + user.getPrimaryEmail();
            String smartPhone= Util.getI18NMsg(request, "IAM.TFA.SMART_PHONE");
            AccountsProto.Account.User.UserSecretKey usk = AccountsProto.Account.User.UserSecretKey.newBuilder()
                    .setKeyLabel(keyLabel)
                    .setSecretKey(encryptedSecretKey)
                    .setType(smartPhone)
                    .setTimePeriod(timePeriod)
                    .setHmacAlgorithm(hMacAlgo)
                    .setCodeSize(codeSize)
                    .setIsVerified(isVerified)
                    .setIsPrimary(isPrimary)
                    .setKeyType(keyType.getIntValue())
                    .build();
            // The resource instance returned by the POST is handed back as the token. The secret
            // is decrypted again so the caller can display it.
            String token = RestProtoUtil.POST(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID()), usk).getResourceInstance();
            JSONObject result = new JSONObject();
            String secretKey = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", encryptedSecretKey, false);

            result.put("secretkey", secretKey);
            result.put("token", token);
            // Result shape: {"secretkey": <plaintext secret>, "token": <resource instance>}.
            return result.toString();
        }
        return null;
    }

    public static boolean hasVerifiedSecretKey(User user,AccountsInternalConst.TotpType keyType) {
        try {
            if(user == null) {
                return false;
            }
            // Only a key that is primary, verified and of the given type counts. Any
            // ResourceException reads as false.
            AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY, true)
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))
                    	.and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue()))
                    		).build());
            return usk != null;
        }
        catch(ResourceException ex) {
            LOGGER.log(Level.WARNING, "Exception in hasValidSecretKey:: ", ex);
            return false;
        }
    }

    public static boolean deleteUserSecretKey(User user) throws IAMException {
        // The user must be non-null, since its ZUID is read directly.
        return RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID()));
    }

    //Preference

    public static boolean changeTFAPreference(long ZUID,int user_tfa_status,int tfa_pref_option) throws IAMException{
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        // An unknown ZUID gives false without writing anything.
        if(zaid == null) {
            return false;
        }
        // TFA status and preference option are sent together in one write.
        AccountsProto.Account.User.Preference.Builder userpref = AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(user_tfa_status);
        userpref.setTfaPrefOption(tfa_pref_option);
        RestProtoUtil.POSTonPUT(com.zoho.accounts.Accounts.getPreferenceURI(zaid, ZUID), userpref.build());
        return true;
    }


    //QRCode
    public static String generateTOTPQR(User user,String secretKey) throws Exception {
        String str = "otpauth://totp/%s?secret=%s&period=%s&digits=%s&algorithm=%s&issuer=%s";
        String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
        int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
        int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();


        String keyLabel = AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue() + ":" + user.getPrimaryEmail();
        // The issuer is the label text before its first colon. A label "L:u" gives issuer "L". If
        // the configured label has its own colon, only the part before it is used.
        String code=String.format(str, keyLabel, secretKey, timePeriod, codeSize, hMacAlgo, keyLabel.split(":")[0]);
        // Produces a 115x115 PNG returned as bare base64, with no data-URI prefix.
        final int h=115,w=115;
        Writer writer = new QRCodeWriter();
        BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
        BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", baos);
        baos.flush();
        byte[] imageInByteArray = baos.toByteArray();
        baos.close();
        String b64 = DatatypeConverter.printBase64Binary(imageInByteArray);
        return b64;
    }

    public static void generateQrForCode(HttpServletResponse response,String code) throws IAMException{
        try {
            // Same 200x200 encoding as getQrForCode, but written straight to the response as PNG.
            final int h = 200, w = 200;
            Writer writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
            BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);

            ImageIO.write(bufferedImage, "PNG", response.getOutputStream());
        }
        catch (Exception ex) {
            // IAMException is rethrown as is. Anything else, including an image write failure,
            // becomes Z101.
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }   
            LOGGER.log(Level.WARNING, "Exception in generating barcode :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static BufferedImage getQrForCode(String code) throws IAMException{
        try {
            final int h = 200, w = 200;
            Writer writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
            BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
            return bufferedImage ;
        }
        catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }   
            LOGGER.log(Level.WARNING, "Exception in generating barcode :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }


    //VerifyTOTPCode

    public static boolean verifyTOTPCode(HttpServletRequest request, User user, String code, String ticket) throws IAMException {
        try {
            AccountsProto.Account.User.UserSecretKey usk = null;
            // The ticket arrives encrypted with "iamsecret" and is compared as plaintext
            // afterwards. A null ticket or null user leaves usk null, so the method returns false.
            ticket = ticket!=null?com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", ticket, false):null;
            if (ticket != null && user != null) {
                usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), ticket)
                        .getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.TotpType.oneauth.getIntValue()))
                        .build());
            }
            if(usk != null && ProtoUtil.validateTOTPCode(usk, code)) {
                // These three steps run in order: mark the key verified, delete every other
                // oneauth key whose token differs from the decrypted ticket, then mark this key
                // primary. When it becomes primary, it is the only oneauth key left.
                RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsVerified(true).build());
                RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                        .getQueryString()
                        .setCriteria(
                            new Criteria(Accounts.RESOURCE.USERSECRETKEY.TOKEN_ID, Criteria.Comparator.NOT_EQUALS, ticket)
                                    .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.TotpType.oneauth.getIntValue()))
                        ).build());
                RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsPrimary(true).build());
                return true;
            }
            return false;
        } catch (Exception ex) {
            // IAMException passes through unchanged. Every other failure is logged and becomes
            // Z101.
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating Setup:: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static boolean verifyTOTP(User user, String code,AccountsInternalConst.TotpType keyType) throws IAMException {
        try {
            // Only the primary key of the requested type is checked. If none exists, usk is null
            // and the result is false.
            AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY, true).and(
                    		new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue())
                    		)
                            ).build());
            return verifyTOTP(usk, code);
        }
        catch(Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static boolean verifyTOTP(AccountsProto.Account.User.UserSecretKey usk, String code) throws IAMException{
        try{
            // A missing key counts as a wrong code, not an error.
            if(usk == null || !ProtoUtil.validateTOTPCode(usk, code)) {
                return false;
            }
            return true;
        }
        catch(Exception ex){
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }        
    }

    public static Long getZIDForUniqueToken(String uniqueToken)  {
        try {
            AgentResourceProto.ZAID.ZUID.OrgUPAuthToken at = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", uniqueToken));
            if (at == null) {
                return null;
            } else {
                // the token is single-use, so it is removed once read
                RestProtoUtil.DELETE(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", uniqueToken));
                // The zuid string is parsed only after the token has been deleted.
                return Long.parseLong(at.getZuid());
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    
    //ISC
    public static Map<Integer, ISCScope> getIDToISCScopeCache() throws IAMException {
        // Filled on first use by initISCScopeCache.
        if(iscScopeIDToScopeCache == null) {
            initISCScopeCache();
        }
        return iscScopeIDToScopeCache;
    }

    public static ISCScope getISCScope(int serviceID, String iscScopeName, boolean internal) throws IAMException {    
        // The boolean becomes an int so the lookup key matches the "<serviceID>_<internal>" form.
        return getISCScope(serviceID, iscScopeName, ProtoConverterUtil.booleanToInt(internal));
    }


    public static ISCScope getISCScope(int serviceID, String iscScopeName, int internal) throws IAMException{
        if(iscServiceScopeToScopeCache == null) {
            initISCScopeCache();
        }
        // cache is keyed by "<serviceID>_<internal>"
        Map<String, ISCScope> serviceScopeCache = iscServiceScopeToScopeCache.get(serviceID+"_"+internal);
        if(serviceScopeCache != null) {
            // Returns null when either the service entry or the scope name is absent.
            return serviceScopeCache.get(iscScopeName);
        }
        return null;
    }

    //Response
    
    public static void sendSuccessResponse(HttpServletResponse response) {
        Map m = new HashMap<>();
        m.put("result", "success");
        sendResult(m, response);
    }

    public static void sendError(Throwable t, HttpServletResponse response) {
        LOGGER.log(Level.WARNING,null, t);
        // A null throwable gives the cause "unknown".
        String cause = t == null ? "unknown" : t.getMessage();
        sendError(cause, response);
    }

    public static void sendError(String cause, HttpServletResponse response) {
        Map m = new HashMap<>();
        m.put("result", "failure");
        m.put("cause", cause);
        sendResult(m, response);
    }

    public static void sendResult(Map m, HttpServletResponse response) {
        try {
            // The body is the map as JSON, for example {"result":"failure","cause":"..."}. Write
            // failures are only logged.
            response.getWriter().println(new JSONObject(m).toString());
            response.setContentType("application/json");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null, e);
        }
    }

    /**
     * The ticket must be non-null, since its getTicket value is read after the user is set.
     */
    public static void updateInvokerCredential(Ticket ticket, IAMUtil.TokenType tokenType) {
        IAMUtil.setCurrentTokenType(tokenType);
        IAMUtil.setCurrentUser(ticket);
        IAMUtil.setCurrentTicket(ticket.getTicket());
    }

}
