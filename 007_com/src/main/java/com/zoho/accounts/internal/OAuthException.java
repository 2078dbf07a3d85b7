package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents an Exception for OAuth related errors.
 */

public class OAuthException extends Exception
{
    private static final long serialVersionUID = 8429767498002707502L;
    private static final Logger LOGGER = Logger.getLogger(OAuthException.class.getName());

    /**
     * This enum represents the OAuth error codes, each mapped to a security error code
     * and an IAM error code.
     */
    public enum OAuthErrorCode
    {
        /**
         * The constant names are used as strings by getDescription, getMessage,
         * getErrorCode(String) and the default codes. Renaming a constant changes all of these.
         */
        invalid_request,
        unauthorized_client,
        /**
         * Several constants share the same pair of codes. invalid_scope and restricted_scope both
         * map to INVALID_OAUTHSCOPE with OA106, and invalid_code and inactive_refreshtoken both
         * map to INVALID_OAUTHTOKEN with OA107.
         */
        invalid_client("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA105.getErrorCode()),
        invalid_grant("invalid_grant",IAMException.IAMErrorCode.U107.getErrorCode()),
        invalid_mobile,invalid_user,
        invalid_username,invalid_password,invalid_portal,
        access_denied,access_denied_admin,
        unsupported_response_type,
        invalid_captcha,inactive_client,
        invalid_scope("INVALID_OAUTHSCOPE",IAMException.IAMErrorCode.OA106.getErrorCode()),restricted_scope("INVALID_OAUTHSCOPE",IAMException.IAMErrorCode.OA106.getErrorCode()),multiple_service_scopes,
        only_common_service_scopes,
        invalid_scope_incauth,
        inactive_user,
        disabled_account,
        unconfirmed_user,
        invalid_profile_type,
        invalid_account,
        ip_not_allowed,
        user_name_required,
        internal_error_occured,
        invalid_redirect_uri,
        invalid_client_secret,
        invalid_code("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA107.getErrorCode()),
        general_error,
        expired,
        enhance_token_expired,
        already_verified,
        authorization_pending,
        slow_down,
        invalid_response_type,
        no_org,
        missing_org_info,
        verification_failed,
        invalid_timestamp,
        invalid_operation_type,
        invalid_tfa,
        inactive_refreshtoken("INVALID_OAUTHTOKEN",IAMException.IAMErrorCode.OA107.getErrorCode()),
        refresh_token_limit_reached,
        access_token_limit_reached,
        invalid_group_operation_type,
        restricted_client,
        invalid_scoped_token,
        client_portal_blocked,
        duplicate_request,
        invalid_authtoken,
        unauthorized_device,
        other_dc,
        client_name_not_supported,
        confirmation_limit_reached,
        nonconfigured_client,
        preflight_exception,
        user_limit_reached,
        invalid_target,
        unverified_device,
        remote_jwt_limit_reached,
        untrusted_request_domain,
        incompatable_scope,
        inactive_org,
        scope_already_enhanced,
        unsupported_token_type,
        @Deprecated no_user,
        @Deprecated invalid_mobile_code,
        invalid_integrity_token,
        keys_not_configured,invalid_package_name,
        time_limit_exceeded,
        invalid_nonce,
        play_unrecognized,
        device_does_not_meet_integrity,
        unlicensed_app,
        user_rejected_consent,
        invalid_device,
        inappropriate_apikey,
        no_sessions_found;
        
        private String description=null;
        private String secException=null;
        private String iamErrorCode=null;
        /**
         * When no codes are given, the security and IAM codes both default to the constant's own
         * name.
         */
        OAuthErrorCode(){
        	this.secException = this.name();
        	this.iamErrorCode = this.name();
        }
        
        OAuthErrorCode(String scExcption,String iamError){
        	this.secException = scExcption;
        	this.iamErrorCode = iamError;
        }
        /* Returns the name of this error code*/
        public String getDescription(){
            return this.name();
        }
        /* SecurityException.getErrorCode() of this error*/
        public String getSecurityErrorCode(){
            return this.secException;
        }
        /* IAMErrorCode equivalent of this error*/
        public String getIAMErrorCode(){
            return this.iamErrorCode;
        }
        
        /**
         * The lookup matches names exactly, including case. It returns null for a null or unknown
         * name instead of throwing, so callers must check for null.
         */
        public static OAuthErrorCode getErrorCode(String errorCode)
        {
            try
            {
               return valueOf(errorCode);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.FINE, "Invalid/No Such Error Code", e);
                return null;
            }
        }
        
    }
    
    private OAuthErrorCode errorCode = null;
    
    /**
     * The Constructor which constructs the Exception with no parameter. 
     */
    public OAuthException()
    {
    }
    
    /**
     * This constructor initializes the Exception object with the OAuthException message given and
     * the ErrorCode.
     * @param errorCode The error code to be set to the OAuthException object.
     * @param msg The error description to be set to the OAuthException Object.
     */
    public OAuthException( OAuthErrorCode errorCode, String msg )
    {
        super(msg);
        this.errorCode = errorCode;
    }
    
    /**
     * This constructor initializes the Exception object with the ErrorCode
     * @param errorCode The error code to be set to the OAuthException object.
     */
    
    public OAuthException(OAuthErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }
    
    /**
     * This method gets the error code of the Exception.
     * @return The OAuthErrorCode object corresponding to the Exception.
     */
    public OAuthErrorCode getErrorCode()
    {
        return this.errorCode;
    }
    
    /**
     * This method is used to get the message of the Exception.
     * It will be of the following format. 
     * "OAuthErrorCode." + {ErrorCode} + ": " + {SuperMessage}
     */
    @Override
    public String getMessage()
    {
        // If the exception was built without an error code, the message reads
        // "OAuthErrorCode.null".
        String OAuthMessage = "OAuthErrorCode."+this.errorCode;
        String message = super.getMessage();
        if ( message != null  )
        {
            OAuthMessage += ": "+ message;
        }
        return OAuthMessage;
    }
    
    /**
     * This method is used to get the message passed to the constructor, without the error code.
     */
    public String getSuperMessage()
    {
        // This may be null, because the no-argument and code-only constructors set no message.
        return super.getMessage();
    }

/**
 * OAuthException.OAuthErrorCode.getSecurityErrorCode();
 * @return the security error code of this exception's error code
 */
	public String getSecurityErrorCode() {
		
		// Throws NullPointerException when no error code was set, as with the no-argument
		// constructor. getIAMErrorCode below behaves the same way.
		return this.getErrorCode().getSecurityErrorCode();
	}
	
	public String getIAMErrorCode(){
		return this.getErrorCode().getIAMErrorCode();
	}
}
