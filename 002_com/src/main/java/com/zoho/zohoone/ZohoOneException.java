/*
 * Exception that carries an ErrorCode plus an optional message, custom code and arbitrary info
 * object. Its setters return the same instance, so callers can chain them while building the
 * exception before throwing it. getMessage and toString render the code, message and custom code
 * as one line, and toErrorObject turns the same fields into a response object.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODErrorObject;

public class ZohoOneException extends Exception {

	
	private static final long serialVersionUID = 6301230691769854787L;

	private ErrorCode errorCode;
	private String errorMessage;
	/**
	 * Only stored and returned; neither getMessage nor toErrorObject includes it.
	 */
	private Object errorInfo;
	private String customErrorCode;
	
	public static enum ErrorCode
	{
		UNAUTHORIZED, FORBIDDEN, INVALID_REQUST_DATA, UNKNOWN_ERROR, INVALID_API_RESPONSE, UNSUPPORTED_OPERATION, LICENSE_PLAN_ERROR,  // ZOHOONE_ERROR_CODES
				MEMBER_ALREADY_EXIST, MORE_THAN_ALLOWED_MEMBERS, ADMIN_REQUIRED, CONFLICT_MEMBER, DOMAIN_ALREADY_EXIST, INVALID_DOMAIN, DOMAIN_UPDATE_NOT_ALLOWED, BUNDLE_CONFLICT, ACCOUNT_AVAILABLE_FOR_ORG, INVALID_ZSKEY, ZSKEY_EXPIRED
	}
	
	public ZohoOneException(ErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public ZohoOneException(ErrorCode errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Keeps the cause for stack traces, but getMessage ignores the cause's message.
	 */
	public ZohoOneException(ErrorCode errorCode, Throwable cause)
	{
		super(cause);
		this.errorCode = errorCode;
	}
	
	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public ZohoOneException setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
		
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public ZohoOneException setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		
		return this;
	}
	public Object getErrorInfo() {
		return errorInfo;
	}
	public ZohoOneException setErrorInfo(Object errorInfo) {
		this.errorInfo = errorInfo;
		
		return this;
	}
	
	/**
	 * Example: UNAUTHORIZED with message "expired" and no custom code gives "ZohoOneException:
	 * UNAUTHORIZED: expired". Calls errorCode.name(), so errorCode must be non-null when this
	 * runs.
	 */
	@Override
	public String getMessage() {
		return "ZohoOneException: "+errorCode.name()+ ( errorMessage != null ? ": "+errorMessage : "" ) + ( customErrorCode != null ? ", customErrorCode : "+customErrorCode : "" );
	}
	
	public ZohoOneException setCustomErrorCode(String customErrorCode)
	{
		this.customErrorCode = customErrorCode;
		
		return this;
	}
	
	public String getCustomErrorCode()
	{
		return customErrorCode;
	}
	
	/**
	 * The error as a Zoho One response gives it: its code, and its message and custom code where
	 * it has them.
	 */
	public ZODErrorObject toErrorObject() {
		ZODErrorObject errorObject = new ZODErrorObject(errorCode);
		errorObject.putOpt("error_message", errorMessage); //No I18N
		errorObject.putOpt("custom_error_code", customErrorCode); //No I18N
		return errorObject;
	}

	/**
	 * Default Throwable.toString would prefix the class name, which getMessage already includes.
	 */
	@Override
	public String toString() {
		
		return this.getMessage();
	}
}
