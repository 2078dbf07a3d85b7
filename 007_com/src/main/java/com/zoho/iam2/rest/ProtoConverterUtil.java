/*
 * Static helpers that convert between stored codes and the values passed between API layers:
 * gender letters and ints, role names and ints, identity-provider names, audit operation codes,
 * view permissions and loose boolean objects. Other helpers join user fields into pipe-separated
 * strings for password, locale and address info. Two lookup maps, for identity providers and audit
 * operations, are built on first use and only read after that.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.AuthDomain;
import com.zoho.accounts.PhotoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtoConverterUtil {

    private static final Logger LOGGER = Logger.getLogger(ProtoConverterUtil.class.getName());

    /**
     * Maps "M" to 1, "F" to 0 and "O" to 3, ignoring case; anything else, including null, gives 2.
     * The int overload below turns 0, 1 and 3 back into letters, and returns "N" for 2 or any
     * other number.
     */
    public static int getUserGender(String gen){
        return "M".equalsIgnoreCase(gen) ? 1 : ("F".equalsIgnoreCase(gen) ? 0 : (("O".equalsIgnoreCase(gen)) ? 3 : 2));
    }

    public static String getUserGender(int gen){
        return gen == 0 ? "F" : (gen == 1 ? "M" : (gen == 3 ? "O": "N"));
    }

    /**
     * Builds password|salt followed by optional phrase and answer parts. When the salt is not
     * valid, the current time in milliseconds takes its place, so the result differs from call to
     * call. A null password is appended as the text "null".
     */
    public static String getUserPassInfo(String password, String salt, String phrase, String answer) {
        StringBuilder sb = new StringBuilder();
        sb.append(password);
        sb.append("|");
        if(Util.isValid(salt)) {
            sb.append(salt);
        }else{
            sb.append(System.currentTimeMillis());
        }
        if(Util.isValid(answer)){
            sb.append("|").append(phrase);
        }
        if(Util.isValid(answer)){
            sb.append("|").append(answer);
        }
        return sb.toString();
    }

    /**
     * Both arguments are cast to Long, so each must be a Long; a null throws on unboxing. The
     * validity is multiplied by 1000 and added to the created time: created 1000 and validity 60
     * give "61000". If either value is -1, the result is "-1".
     */
    public static String getTokenValidityPeriod(Object createdTimeStr ,Object validityPeriodStr){
        Long createdTime = (Long)createdTimeStr;
        Long validityPeriod = (Long)validityPeriodStr;
        if((((createdTime) != -1) && (validityPeriod != -1))) {
            return String.valueOf(createdTime + validityPeriod * 1000);
        }else{
            return String.valueOf(-1);
        }
    }

    /**
     * Joins the four parts as country|lang|timezone|variant; a null part appears as the text
     * "null".
     */
    public static String getUserLocale(String country_code,String lang_code,String timezone,String lang_variant){
        StringBuilder sb = new StringBuilder(20).append(country_code).append('|').append(lang_code).append('|').append(timezone).append('|').append(lang_variant);
        return sb.toString();
    }

    /**
     * Joins 17 fields with 16 pipes, but only when addressType parses to 2 or 4. For any other
     * type, or when addressType is null or not an integer (the parse failure is logged at FINE),
     * it returns an empty string.
     */
    public static String getAddressInfo(String addressType,String street_address,String city, String postal_code,String state,String country,String phone,String mobile,String fax,String timezone,String language,String website_url,String blog_url,String post_box ,String company_name,String linkedin_url,String flickr_url,String delicious_url){
        try {
            if ((Integer.parseInt(addressType) == 2) || (Integer.parseInt(addressType) == 4)) {
                StringBuilder sb = new StringBuilder(50);
                sb.append(street_address).append("|").append(city).append("|").append(postal_code).append("|").append(state).append("|");
                sb.append(country).append("|").append(phone).append("|").append(mobile).append("|").append(fax).append("|");
                sb.append(timezone).append("|").append(language).append("|").append(website_url).append("|").append(blog_url).append("|");
                sb.append(post_box).append("|").append(company_name).append("|").append(linkedin_url).append("|").append(flickr_url).append("|");
                sb.append(delicious_url);
                return sb.toString();
            }else{
                return "";
            }
        }catch (Exception e){
            LOGGER.log(Level.FINE,null,e);
        }
        return "";
    }

    /**
     * Same layout as getAddressInfo with location_name added in front, giving 18 fields, but only
     * when addressType is 1.
     */
    public static String getWorkAddressInfo(String addressType,String location_name,String street_address,String city, String postal_code,String state,String country,String phone,String mobile,String fax,String timezone,String language,String website_url,String blog_url,String post_box ,String company_name,String linkedin_url,String flickr_url,String delicious_url){
        try {
            if (Integer.parseInt(addressType) == 1) {
                StringBuilder sb = new StringBuilder(50);
                sb.append(location_name).append("|").append(street_address).append("|").append(city).append("|").append(postal_code).append("|");
                sb.append(state).append("|").append(country).append("|").append(phone).append("|").append(mobile).append("|");
                sb.append(fax).append("|").append(timezone).append("|").append(language).append("|").append(website_url).append("|");
                sb.append(blog_url).append("|").append(post_box).append("|").append(company_name).append("|").append(linkedin_url).append("|");
                sb.append(flickr_url).append("|").append(delicious_url);
                return sb.toString();
            }else{
                return "";
            }
        }catch (Exception e){
            LOGGER.log(Level.FINE,null,e);
        }
        return "";
    }

    /**
     * The checks run in order. User status 3 or 4 gives 7 whatever the flags are. Next, if both
     * the verified and primary flags are present, it returns 1 for verified and primary, 2 for
     * verified only, 3 for primary only and 4 for neither. After that, a login-name flag that is
     * not true, including null, gives 5. Then user status 2 gives 99, and anything left gives 0.
     * Example: status 1, verified "1" and primary "false" give 2.
     */
    public static int getEmailStatus(Object isLoginName, Object isVerified, Object isPrimary,int userStatus) throws IAMException
    {
        if(userStatus == 3 || userStatus == 4) {
            return 7;
        }
        if(isVerified != null && isPrimary != null){
            boolean isV = toBoolean(isVerified);
            boolean isP = toBoolean(isPrimary);
            int ret = isV?(isP?1:2):(isP?3:4);
            return  ret;
        }else if(!toBoolean(isLoginName)){
            return 5;
        }else if(userStatus == 2){
            return 99;
        }
        return 0;
    }

    /**
     * Filled on the first call to getIdentityProvider and only read after that.
     */
    private static Map<String, Integer> idpMap = null;
    /**
     * Names are matched case-sensitively. Null or an unknown name gives 0, the same code as
     * "zoho".
     */
    public static int getIdentityProvider(String idp){
        if(idpMap == null){
            idpMap = new HashMap<String,Integer>(10);
            idpMap.put("zoho", 0);
            idpMap.put("org_ldap", 1);
            idpMap.put("google", 2);
            idpMap.put("yahoo", 3);
            idpMap.put("aol", 4);
            idpMap.put("live", 5);
            idpMap.put("site_minder", 6);
            idpMap.put("googleapps", 7);
            idpMap.put("fbconnect", 8);
        }
        if(idpMap.containsKey(idp)){
            return idpMap.get(idp);
        }
        return 0;
    }

    /**
     * String.valueOf turns null into "null", so null is false. Only "true" in any case or "1"
     * counts as true: Boolean.TRUE and Integer 1 are true, but "yes" and 2 are false.
     */
    public static boolean toBoolean(Object obj){
        String str = String.valueOf(obj);
        return "true".equalsIgnoreCase(str) || "1".equals(str);
    }

    /**
     * Applies the same test as toBoolean and returns the result as 1 or 0.
     */
    public static int toInt(Object obj){
        String str = String.valueOf(obj);
        return ("true".equalsIgnoreCase(str) || "1".equals(str)) ? 1 : 0;
    }

    public static int booleanToInt(boolean  status){
        return status ? 1 : 0;
    }

    /**
     * Only 1 is true; 0, 2 and -1 are all false.
     */
    public static boolean intToBoolean(int status){
        return status == 1;
    }

    /**
     * Covers ids -1 through 2, matching the numbers the name overload below returns; any other id
     * gives null.
     */
    public static String getUserRole(int roleid) {
        switch (roleid) {
            case 2:
                return com.zoho.accounts.AccountsConstants.AuthDomain.ADMIN.toString();
            case 0:
                return com.zoho.accounts.AccountsConstants.AuthDomain.MEMBER.toString();
            case 1:
                return com.zoho.accounts.AccountsConstants.AuthDomain.MODERATOR.toString();
            case -1:
                return com.zoho.accounts.AccountsConstants.AuthDomain.DEFAULT.toString();
            default:
                return null;
        }
    }

    /**
     * Upper-cases the name, so matching ignores case. Null, DEFAULT and an unknown name all give
     * -1; for an unknown name, valueOf throws and the exception is logged at FINE.
     */
    public static int getUserRole(String roleName) {
        try {
            if (roleName == null) {
                return -1;
            }
            AuthDomain ad = AuthDomain.valueOf(roleName.toUpperCase());
            switch (ad) {
                case ADMIN:
                    return 2;
                case MODERATOR:
                    return 1;
                case MEMBER:
                    return 0;
                case DEFAULT:
                    return -1;
                default:
                    return -1;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE,null,ex);
        }
        return -1;
    }

    private static Map<String,AuditOperation> auditOprnCache = null;
    /**
     * Returns the operation's database value, or null when no operation matches the code.
     */
    public static String getAuditOperationType(String opr)
    {
        AuditOperation ao = getAuditOperation(opr);
        if (ao != null)
        {
            return ao.dbValue();
        }
        return null;
    }

    /**
     * A code found in the cache is used first; any other string is passed to
     * AuditOperation.getAuditOperation.
     */
    public static AuditOperation getAuditOperation(String opr)
    {
        if(auditOprnCache == null)
        {
            initAuditOperationType();
        }
        if(auditOprnCache.get(opr) != null)
        {
            return auditOprnCache.get(opr);
        }

        return AuditOperation.getAuditOperation(opr);
    }

    /**
     * Synchronized, and rechecks for null inside, so the map is created by only one caller.
     */
    private static synchronized void initAuditOperationType() {
        if(auditOprnCache == null) {
            auditOprnCache = new HashMap<String, AuditOperation>();
            auditOprnCache.put("U", AuditOperation.SIGN_UP);
            auditOprnCache.put("I", AuditOperation.SIGN_IN);
            auditOprnCache.put("G", AuditOperation.GSIGN_IN);
            auditOprnCache.put("Y", AuditOperation.YSIGN_IN);
            auditOprnCache.put("F", AuditOperation.FB_SIGN_IN);
            auditOprnCache.put("TW", AuditOperation.TWT_SIGN_IN);
            auditOprnCache.put("LN", AuditOperation.LNK_SIGN_IN);
            auditOprnCache.put("AZ", AuditOperation.AZR_SIGN_IN);
            auditOprnCache.put("QQ", AuditOperation.QQ_SIGN_IN);
            auditOprnCache.put("BD", AuditOperation.BAIDU_SIGN_IN);
            auditOprnCache.put("WB", AuditOperation.WEIBO_SIGN_IN);
            auditOprnCache.put("DB", AuditOperation.DBN_SIGN_IN);
            auditOprnCache.put("IC", AuditOperation.ICLD_SIGN_IN);
            auditOprnCache.put("S", AuditOperation.SAML_SIGN_IN);
            auditOprnCache.put("V", AuditOperation.VALIDATE);
            auditOprnCache.put("O", AuditOperation.SIGN_OUT);
            auditOprnCache.put("C", AuditOperation.CLOSE);
            auditOprnCache.put("IC", AuditOperation.ISC_CREATE);
            auditOprnCache.put("IV", AuditOperation.ISC_VALIDATE);
            auditOprnCache.put("ID", AuditOperation.ISC_DELETE);
            // "Z" maps to SIGN_IN, the same operation as "I".
            auditOprnCache.put("Z", AuditOperation.SIGN_IN);
            auditOprnCache.put("WC", AuditOperation.WECHAT_SIGN_IN);
            auditOprnCache.put("SL", AuditOperation.SLACK_SIGN_IN);
            auditOprnCache.put("AP", AuditOperation.APPLE_SIGN_IN);
            auditOprnCache.put("CV", AuditOperation.CLIENTPORTAL_VALIDATE);
        }
    }

    /**
     * Converts a view permission value to the PhotoUtil.Permission value when toIAM3 is set,
     * otherwise to the IAM2 view permission value.
     */
    public static int convertViewPermission(int viewPermission, boolean toIAM3) {

        // For IAM3, inputs 1 to 4 map to ORG_USERS, My_BUDDIES, ZOHO_USERS and PUBLIC; 0 and any
        // other value give NONE.
        if (toIAM3) {
            switch (viewPermission) {
                case 1:
                    return PhotoUtil.Permission.ORG_USERS.value;
                case 2:
                    return PhotoUtil.Permission.My_BUDDIES.value;
                case 3:
                    return PhotoUtil.Permission.ZOHO_USERS.value;
                case 4:
                    return PhotoUtil.Permission.PUBLIC.value;
                case 0:
                default:
                    return PhotoUtil.Permission.NONE.value;
            }
        } else {
            // For IAM2 the codes are reordered: 1 becomes 3, 2 becomes 1, 3 becomes 4 and 4
            // becomes 2, while anything else becomes 0. For example, input 2 returns 1.
            switch (viewPermission) {
                case 1:
                    return 3;
                case 2:
                    return 1;
                case 3:
                    return 4;
                case 4:
                    return 2;
                case 0:
                default:
                    return 0;
            }
        }

    }
}
