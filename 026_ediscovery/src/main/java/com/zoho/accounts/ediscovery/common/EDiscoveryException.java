/*
 * Checked exception carrying an optional error code and message. getMessage always formats both
 * and prints null for a missing code. The cause is kept in its own field for getException and is
 * not passed to Exception.
 */
package com.zoho.accounts.ediscovery.common;

public class EDiscoveryException extends Exception {
	
	private Throwable cause;
	private String errorMsg;
	private String errorCode;

	public EDiscoveryException() {
	}

	public EDiscoveryException(String message) {
		super(message);
		this.errorMsg = message;
	}
	
	public EDiscoveryException (String message, Throwable cause) {
		super(message);
		this.errorMsg = message;
		this.cause = cause;
	}

	public EDiscoveryException(String errorCode, String message) {
		this(message);
		this.errorCode = errorCode;
	} 
	
	public EDiscoveryException(String errorCode, String message, Throwable cause) {
		this(message);
		this.cause = cause;
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
	
	public Throwable getException() {
		return cause;
	}
	
	@Override
	public String getMessage() {
		// Format: EDiscovery Error::ErrorCode: <code>::Description : <message>.
		return "EDiscovery Error::"+"ErrorCode: "+errorCode+"::"+"Description : "+errorMsg;
	}
	
	public String getErrorMessage() {
		return errorMsg;
	}
	
}
