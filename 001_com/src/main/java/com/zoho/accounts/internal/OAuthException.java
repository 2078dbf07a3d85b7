/*
 * Checked exception that carries an OAuthErrorCode and prefixes it to the message. Each code in
 * the enum holds a security error code and an IAM error code. Codes declared without arguments
 * reuse their own name for both, and the rest take explicit values, some of them built from
 * IAMException codes.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthException extends Exception
{
	private static final Logger LOGGER = Logger.getLogger(OAuthException.class.getName());
	private static final long serialVersionUID = 8429767498002707502L;
    private OAuthErrorCode errorCode = null;
	public OAuthException()
	{
		super();
	}
	public OAuthException(OAuthErrorCode errorCode,String msg)
	{
		super(msg);
		this.errorCode = errorCode;
	}
	/**
	 * With no message, getMessage returns just the prefix, e.g. "OAuthErrorCode.invalid_grant".
	 */
	public OAuthException(OAuthErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public OAuthErrorCode getErrorCode() {
        return errorCode;
    }
	
	/**
	 * Example: code invalid_scope with message "bad" gives "OAuthErrorCode.invalid_scope: bad";
	 * after the no-argument constructor the code part reads "null".
	 */
	@Override
	public String getMessage()
	{
	    String oauthMessage = "OAuthErrorCode."+errorCode; 
		String message = super.getMessage();
		if(message != null)
		{
		    oauthMessage = oauthMessage+": "+message;
		}
		return oauthMessage;
	}
    /**
     * Gives the raw message without the error-code prefix.
     */
    public String getSuperMessage()
	{
		return super.getMessage();
	}
    /**
     * Both delegating getters need a non-null error code, so they cannot be used after the
     * no-argument constructor.
     */
    public String getSecurityErrorCode() {
		return getErrorCode().getSecurityErrorCode();
	}
	public String getIAMErrorCode() {
		return getErrorCode().getIAMErrorCode();
	}
	public static enum OAuthErrorCode
	{
		invalid_request, unauthorized_client, 
		invalid_client("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA105.getErrorCode()), 
		invalid_grant("invalid_grant",IAMException.IAMErrorCode.U107.getErrorCode()), 
		invalid_mobile, invalid_user, invalid_username, invalid_password, invalid_portal, access_denied, access_denied_admin, unsupported_response_type, invalid_captcha, inactive_client,
		invalid_scope("INVALID_OAUTHSCOPE",IAMException.IAMErrorCode.OA106.getErrorCode()),
		restricted_scope("INVALID_OAUTHSCOPE",IAMException.IAMErrorCode.OA106.getErrorCode()),
		inactive_user, disabled_account, unconfirmed_user,invalid_profile_type,invalid_account,ip_not_allowed,user_name_required, internal_error_occured,
		invalid_redirect_uri, invalid_client_secret, invalid_code("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA107.getErrorCode()),
		general_error, expired, already_verified,authorization_pending, slow_down, invalid_response_type,no_org,missing_org_info,verification_failed,invalid_timestamp,invalid_operation_type,invalid_tfa,inactive_refreshtoken("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA107.getErrorCode()),refresh_token_limit_reached,access_token_limit_reached,invalid_group_operation_type,restricted_client,invalid_scoped_token,client_portal_blocked,duplicate_request,invalid_authtoken,unauthorized_device,other_dc,client_name_not_supported,confirmation_limit_reached,nonconfigured_client,preflight_exception, user_limit_reached,invalid_target,unverified_device,remote_jwt_limit_reached, untrusted_request_domain,@Deprecated invalid_mobile_code;
		
		
		private String description=null,secException=null,iamErrorCode=null;
		
		/**
		 * Codes declared without arguments use their name for both codes, e.g. access_denied
		 * yields "access_denied" twice.
		 */
		OAuthErrorCode()
		{
		    this.secException = this.name();
		    this.iamErrorCode = this.name();
		}
		/**
		 * Several codes share a pair, e.g. invalid_code and inactive_refreshtoken both map to
		 * "INVALID_OAUTHTOKEN" and OA107.
		 */
		OAuthErrorCode(String securityErrorCode,String errorCode)
		{
			this.secException = securityErrorCode;
			this.iamErrorCode = errorCode;
		}

		public String getDescription()
		{
			return this.name();
		}
		public String getSecurityErrorCode()
		{
		    return this.secException;
		}
		public String getIAMErrorCode()
		{
			return this.iamErrorCode;
		}
        /**
         * Exact, case-sensitive lookup; an unknown or null name is logged at FINE and returns null
         * rather than throwing.
         */
        public static OAuthErrorCode getErrorCode(String errorCode) {
			try
			{
			    return OAuthErrorCode.valueOf(errorCode);
			}
			catch(Exception e)
			{
		    	LOGGER.log(Level.FINE,"Invalid/No Such Error Code", e);
				return null;
			}
		}
	}
}
