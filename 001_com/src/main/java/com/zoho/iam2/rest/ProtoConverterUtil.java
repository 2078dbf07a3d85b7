/*
 * Static helpers that convert user, address, role, email-status and audit values between string
 * codes, integer codes and pipe-delimited strings. The methods do not depend on each other, except
 * that getEmailStatus uses toBoolean and the audit lookups share one cache. Two lookup maps, one
 * for identity providers and one for audit operation codes, are built on first use and then
 * reused. Text fields are joined with '|' in a fixed order, so any reader that splits these
 * strings relies on the field positions set here.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.PhotoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtoConverterUtil 
{
	private static final Logger  LOGGER = java.util.logging.Logger.getLogger(ProtoConverterUtil.class.getName());
	/**
	 * Case-insensitive: "m" or "M" gives 1, "F" gives 0, "O" gives 3, and anything else, null
	 * included, gives 2.
	 */
	public static int getUserGender( String gen )
	{
		return ("M".equalsIgnoreCase(gen))?1:("F".equalsIgnoreCase(gen))?0:("O".equalsIgnoreCase(gen))?3:2;
	}
	
	/**
	 * Reverse of the string overload: 0 gives "F", 1 "M", 3 "O", and every other value "N", so an
	 * unknown string becomes 2 and then "N".
	 */
	public static String getUserGender( int gen )
	{
		return (gen == 0)?"F":(gen==1)?"M":(gen ==3)?"O":"N";
	}
	
	/**
	 * Builds "password|salt" and, when answer is valid, appends "|phrase|answer". Both of those
	 * last fields depend on answer alone, so phrase is dropped whenever answer is not valid.
	 */
	public static String getUserPassInfo( String password, String salt, String phrase, String answer  )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( password );
		sb.append( "|" );
		if( Util.isValid( salt ) )
		{
			sb.append( salt );
		}
		else
		{
			// With no valid salt, the current time in milliseconds fills the salt slot, so two
			// calls with the same input can give different strings.
			sb.append( System.currentTimeMillis() );
		}
		if ( Util.isValid(answer) )
		{
			sb.append("|").append(phrase);
		}
		if( Util.isValid(answer) )
		{
			sb.append("|").append(answer);
		}
		
		return sb.toString();
	}
	
	/**
	 * Both arguments are cast to Long, so callers must pass Long values. The validity period is in
	 * seconds and is turned into milliseconds before it is added.
	 */
	public static String getTokenValidityPeriod( Object createdTimeStr, Object validityPeriodStr )
	{
		Long createdTime = (Long)createdTimeStr;
		Long validityPeriod= (Long)validityPeriodStr;
		
		// Example: created 1000 and validity 60 give "61000" (1000 + 60*1000). If either value is
		// -1, the result is "-1".
		return ((createdTime!=-1 && validityPeriod != -1))? String.valueOf( createdTime+(validityPeriod*1000)):String.valueOf(-1);
	}
	
	public static String getUserFullName( String first_name, String last_name  )
	{
		// first_name must not be null, because the StringBuilder(String) constructor throws on
		// null. A null or empty last name leaves just the first name, with no trailing space.
		final StringBuilder retStr = new StringBuilder(first_name);
        
        if ( last_name != null  && !last_name.isEmpty()  )
        {
            retStr.append(' ').append(last_name);
        }
        return retStr.toString();
	}
	
	
	public static String getUserLocale(String country_code,
			String lang_code, String timezone, String lang_variant)
	{
		// Null parts are written as the text "null" by append, so the result always has three
		// pipes and four slots.
		StringBuilder sb = new StringBuilder(20)
		.append(country_code).append( '|' ).append( lang_code ).append('|').append( timezone ).append('|').append( lang_variant );
		return sb.toString();
	}
	
	public static String getAddressInfo(String addressType,
			String street_address, String city, String postal_code,
			String state, String country, String phone, String mobile,
			String fax, String timezone, String language, String website_url,
			String blog_url, String post_box, String company_name,
			String linkedin_url, String flickr_url, String delicious_url) 
	{
		try
		{	
			// Only address types 2 and 4 produce output. A non-numeric or null type throws
			// NumberFormatException, which the catch below turns into "".
			if ( (Integer.parseInt( addressType ) != 2) && (Integer.parseInt( addressType ) != 4) )
			{
				return "";
			}
			// 18 fields joined by 17 pipes, in the order of the parameter list, with null fields
			// written as "null".
			StringBuilder sb = new StringBuilder(50);
			sb.append( street_address ).append( "|" ).append( city ).append("|")
			.append( postal_code).append( "|" ).append(state).append("|");
			
			sb.append(country).append("|").append(phone).append("|")
			  .append(mobile).append( "|" ).append(fax).append("|");
		
			sb.append(timezone).append("|").append(language).append("|")
			  .append( website_url).append( "|" ).append(blog_url).append("|");
			
			sb.append(post_box).append( "|" ).append(company_name).append("|")
			  .append(linkedin_url).append("|").append(flickr_url).append("|");		
		
			sb.append(delicious_url);
			
			return sb.toString();
		}
		catch ( Exception e )
		{
			LOGGER.log(Level.FINE,null,e);
			return "";
		}
	}
	  
	  
	/**
	 * Same layout as getAddressInfo but for address type 1 only, with location_name as an extra
	 * first field, giving 19 fields.
	 */
	public static String getWorkAddressInfo(String addressType,
			String location_name, String street_address, String city,
			String postal_code, String state, String country, String phone,
			String mobile, String fax, String timezone, String language,
			String website_url, String blog_url, String post_box,
			String company_name, String linkedin_url, String flickr_url,
			String delicious_url) 
	{
		try
		{			
			if ( Integer.parseInt( addressType) != 1 )
			{
				return "";
			}
			StringBuilder sb = new StringBuilder(50);
			sb.append( location_name).append("|").append(street_address ).append("|")
			  .append(city).append("|").append( postal_code ).append("|");
			
			sb.append(state).append( "|" ).append(country).append("|")
			  .append(phone).append("|").append(mobile).append("|");
			
			sb.append( fax).append( "|" ).append(timezone).append("|")
			  .append( language).append( "|" ).append(website_url).append("|");
			
			sb.append( blog_url).append("|").append( post_box ).append("|")
			  .append(company_name).append("|").append( linkedin_url).append("|");
			
			sb.append(flickr_url ).append("|") .append( delicious_url);
			
			return sb.toString();
			
		}
		catch ( Exception e )
		{
			LOGGER.log(Level.FINE,null,e);
			return "";
		}
	}
	
	/**
	 * Account states win over the flags: user status 3 or 4 gives 7 and status 10 gives 8.
	 */
	public static int getEmailStatus(Object isLoginName, Object isVerified,
			Object isPrimary, int userStatus) throws IAMException 
	{
		if( (userStatus == 3) || (userStatus == 4) )
		{
			return 7;
		}
		else if ( userStatus == 10 )
		{
			return 8;
		}
		// With both flags present: verified and primary gives 1, verified only gives 2, primary
		// only gives 3, and neither gives 4.
		if( (isVerified != null) && (isPrimary != null) )
		{

			boolean isV = toBoolean(isVerified);
			boolean isP = toBoolean(isPrimary);
			int ret =  (isV && isP)?1: ( (isV) && (!isP))?2:
				( (!isV) && (isP) )?3:4;
			return ret;
		}
		// Otherwise, a login-name email gives 99 when the user status is 2 and 0 for any other
		// status. An email that is not a login name gives 5, and a null isLoginName counts as
		// false.
		return (toBoolean(isLoginName) && (userStatus == 2) )  ? 99 : toBoolean(isLoginName)?0:5;
		
	}
	
	
	/**
	 * Built on the first call to getIdentityProvider and never changed after that.
	 */
	private static Map<String, Integer> idpMap = null;
	public static int getIdentityProvider(String idp)
	{
		if( idpMap == null )
		{
			idpMap = new HashMap<String, Integer>(10);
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
		// Names are matched case-sensitively. Unknown or null names fall back to 0, the same value
		// as "zoho".
		if(idpMap.containsKey(idp))
		{
			return idpMap.get(idp);
		}
		return 0;
	}
	
	 /**
	  * String.valueOf turns null into "null", so null is false. Only "true" in any letter case, or
	  * "1", is true.
	  */
	 public static boolean toBoolean(Object obj)
	 {
		 String str = String.valueOf( obj );
		 return "true".equalsIgnoreCase( str ) || "1".equals(str);
	 }
	 /**
	  * Same rule as toBoolean, as 1 or 0.
	  */
	 public static int toInt(Object obj)
	 {
		 String str = String.valueOf( obj );
		 return ("true".equalsIgnoreCase( str ) || "1".equals(str))?1:0;
	 }
	 
	 public static int booleanToInt( boolean status )
	 {
		 return status?1:0;
	 }
	 
	 public static boolean intToBoolean( int status )
	 {
		 return (status == 1);
	 }
	 
	 /**
	  * Maps role ids -1 to 2 to role names. Any other id returns null.
	  */
	 public static String getUserRole( int roleid )
	 {
	     switch(roleid){
	        case -1:
	            return AccountsConstants.AuthDomain.DEFAULT.toString();
	        case 0:
	            return AccountsConstants.AuthDomain.MEMBER.toString();
	        case 1:
	            return AccountsConstants.AuthDomain.MODERATOR.toString();
	        case 2:
	            return AccountsConstants.AuthDomain.ADMIN.toString();
	        default:
	            return null;
	     }
	 }

	 public static int getUserRole(String roleName) {
        try {
            if (roleName == null) {
                return -1;
            }
            // Case-insensitive through toUpperCase. A name that matches no constant makes valueOf
            // throw, and the catch returns -1.
            AccountsConstants.AuthDomain ad = AccountsConstants.AuthDomain.valueOf(roleName.toUpperCase());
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
            LOGGER.log(Level.FINE, null, ex);
        }
        return -1;
    }

	/**
	 * Holds the short audit codes, filled once by initAuditOperationType. When a code is listed
	 * twice, the later put replaces the earlier one.
	 */
	private static Map<String, AccountsConstants.AuditOperation> auditOprnCache = null;

    public static String getAuditOperationType(String opr) {
        AccountsConstants.AuditOperation ao = getAuditOperation(opr);
        if (ao != null) {
            return ao.dbValue();
        }
        return null;
    }

    /**
     * The cache is checked first. A code not found there, null included, is passed to the enum's
     * own lookup.
     */
    public static AccountsConstants.AuditOperation getAuditOperation(String opr) {
        if (auditOprnCache == null) {
            initAuditOperationType();
        }
        if (auditOprnCache.get(opr) != null) {
            return auditOprnCache.get(opr);
        }
        return AccountsConstants.AuditOperation.getAuditOperation(opr);
    }

    /**
     * Synchronized and checks for null again, so two threads that both see an empty cache fill it
     * only once.
     */
    private static synchronized void initAuditOperationType() {

        if (auditOprnCache == null) {
            auditOprnCache = new HashMap<>();

            auditOprnCache.put("U", AccountsConstants.AuditOperation.SIGN_UP);
            auditOprnCache.put("I", AccountsConstants.AuditOperation.SIGN_IN);
            auditOprnCache.put("G", AccountsConstants.AuditOperation.GSIGN_IN);
            auditOprnCache.put("Y", AccountsConstants.AuditOperation.YSIGN_IN);
            auditOprnCache.put("F", AccountsConstants.AuditOperation.FB_SIGN_IN);
            auditOprnCache.put("TW", AccountsConstants.AuditOperation.TWT_SIGN_IN);
            auditOprnCache.put("LN", AccountsConstants.AuditOperation.LNK_SIGN_IN);
            auditOprnCache.put("AZ", AccountsConstants.AuditOperation.AZR_SIGN_IN);
            auditOprnCache.put("QQ", AccountsConstants.AuditOperation.QQ_SIGN_IN);
            auditOprnCache.put("BD", AccountsConstants.AuditOperation.BAIDU_SIGN_IN);
            auditOprnCache.put("WB", AccountsConstants.AuditOperation.WEIBO_SIGN_IN);
            auditOprnCache.put("DB", AccountsConstants.AuditOperation.DBN_SIGN_IN);
            auditOprnCache.put("IC", AccountsConstants.AuditOperation.ICLD_SIGN_IN);
            auditOprnCache.put("S", AccountsConstants.AuditOperation.SAML_SIGN_IN);
            auditOprnCache.put("V", AccountsConstants.AuditOperation.VALIDATE);
            auditOprnCache.put("O", AccountsConstants.AuditOperation.SIGN_OUT);
            auditOprnCache.put("C", AccountsConstants.AuditOperation.CLOSE);
            auditOprnCache.put("IC", AccountsConstants.AuditOperation.ISC_CREATE);
            auditOprnCache.put("IV", AccountsConstants.AuditOperation.ISC_VALIDATE);
            auditOprnCache.put("ID", AccountsConstants.AuditOperation.ISC_DELETE);
            
            auditOprnCache.put("Z", AccountsConstants.AuditOperation.SIGN_IN);
            auditOprnCache.put("WC", AccountsConstants.AuditOperation.WECHAT_SIGN_IN);
            auditOprnCache.put("SL", AccountsConstants.AuditOperation.SLACK_SIGN_IN);
            auditOprnCache.put("AP", AccountsConstants.AuditOperation.APPLE_SIGN_IN);
            auditOprnCache.put("CV", AccountsConstants.AuditOperation.CLIENTPORTAL_VALIDATE);
        }
    }

    /**
     * With toIAM3 set, values 1 to 4 map to the PhotoUtil permission values and anything else maps
     * to NONE.
     */
    public static int convertViewPermission(int viewPermission, boolean toIAM3) {
    	if(toIAM3) {
    		switch (viewPermission) {
			case 1:
				return PhotoUtil.Permission.ORG_USERS.value;
			case 2:
				return PhotoUtil.Permission.My_BUDDIES.value;
			case 3:
				return PhotoUtil.Permission.ZOHO_USERS.value;
			case 4:
				return PhotoUtil.Permission.PUBLIC.value;
			default:
				return PhotoUtil.Permission.NONE.value;
			}
    	}
    	// Without toIAM3, 1 gives 3, 2 gives 1, 3 gives 4 and 4 gives 2. Any other value gives 0.
    	switch (viewPermission) {
			case 1:
				return 3;
			case 2:
				return 1;
			case 3:
				return 4;
			case 4:
				return 2;
			default:
				return 0;
		}
    }
}
