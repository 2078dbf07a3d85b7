/*
 * Checked exception built from an IAM status code, keeping that code's CIAM error code and its
 * message as separate fields for callers.
 */
package com.zoho.accounts.ciam.v1.exception;

import com.adventnet.iam.IAMStatusCode;

public class CIAMException extends Exception
{
	private static final long serialVersionUID            = 1L;
	
	private String errorCode        	= null;
	private String description      	= null;
	
	public CIAMException(IAMStatusCode.StatusCode error)
	{
		super(error.getMessage());
		this.errorCode = error.getCIAMCode();
		this.description = error.getMessage();
	}
	
	public String getErrorCode() 
	{
		return errorCode;
	}
	
	public String getDescription() 
	{
		return description;
	}

	@Override
	public String getMessage() 
	{
		// A null code yields only the description, with no colon prefix.
		return errorCode != null ? errorCode + ": " + description : description;
	}
}
