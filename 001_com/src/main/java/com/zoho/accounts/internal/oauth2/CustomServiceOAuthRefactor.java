/*
 * Declares the hooks a service supplies to change OAuth handling: scope lookup, the
 * application-based check, error status codes and scope selection.
 */
package com.zoho.accounts.internal.oauth2;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface CustomServiceOAuthRefactor {
	
	public String getServiceName();
	
	public  Map<String, Object> getCustomScopes(String scopes,HttpServletRequest request);
	
	public boolean isApplicationBased(String scopes);
	
	public boolean setErrorStatusCodes(int cType);
	
	public boolean setScopeSelection();

}
