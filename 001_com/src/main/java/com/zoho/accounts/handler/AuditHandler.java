/*
 * Digests tokens with MD5, except that web sign-ins later than a configured cutoff get a 32-length
 * truncated SHA-512 hash keyed by zuid.
 */
package com.zoho.accounts.handler;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditHandler {
	
	private static final Logger LOGGER = Logger.getLogger(AuditHandler.class.getName());

	public static String digestToken(HandlerInfo handlerInfo) throws Exception {
		// The column value is cast to String, so any other type throws ClassCastException.
		String token = (String) handlerInfo.getColumnValue();
		return digestTokenString(token);
	}

	public static String digestTokenString(String token) throws Exception {
		if(token != null) {
        	return CodecUtil.md5(token);
        }
		
		// A null token passes through as null.
		return token;
	}

	public static String digestTokenForWeb(String zuid, String token, long signinTime) throws Exception {
		// A default of -1 means the cutoff is unset, so every web token falls back to MD5.
		long shaEnabledTime = (long) AccountsConfiguration.getConfigurationTyped("enable.sha512.tokendigest.creationtime", -1l);
		if(token != null) {
        		// With a cutoff of 1000, signinTime 1500 takes SHA-512, while 1000 takes MD5
        		// because the comparison is strict.
        		if(zuid != null && signinTime > -1 && shaEnabledTime != -1 && signinTime > shaEnabledTime) {
                	token = CodecUtil.getTruncatedSHA512Hash(zuid, 32, token);
                }
                else {
	                token = CodecUtil.md5(token);
                }
	        	return token;
		}
		LOGGER.log(Level.WARNING, "Invalid Token Value, zuid: {0}, signinTime: {1}", new Object[] {zuid,signinTime});
		return null;
	}
	
	
}
