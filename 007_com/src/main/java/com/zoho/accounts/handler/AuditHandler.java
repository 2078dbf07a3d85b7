/*
 * Produces token digests: MD5 for handler column values and older web sign-ins, and a truncated
 * SHA-512 keyed by zuid for newer sign-ins and for masking an existing digest.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditHandler {
	
	private static final Logger LOGGER = Logger.getLogger(AuditHandler.class.getName());

	public static String digestToken(HandlerInfo handlerInfo) throws Exception {
		String token = (String) handlerInfo.getColumnValue();
		return digestTokenString(token);
	}
	
	public static String digestTokenString(String token) throws Exception {
		if (token != null) {
			token =  CodecUtil.md5(token);
		}
		return token;
	}

	public static String digestTokenForWeb(String zuid, String token, long signinTime) throws Exception {

		// The cut-over time comes from configuration, with -1 as the default that turns off the
		// SHA path. For example, with config 1000, signinTime 1500 and a zuid present, the token
		// gets a truncated SHA-512 hash with length argument 32; signinTime 900 gets MD5.
		long shaEnabledTime = (Long) AccountsConfiguration.getConfigurationTyped("enable.sha512.tokendigest.creationtime", -1L);

		if (token != null) {
			if (zuid != null && signinTime > -1L && shaEnabledTime != -1L && signinTime > shaEnabledTime) {
				token = CodecUtil.getTruncatedSHA512Hash(zuid, 32, token);
			} 
			else {
				token = CodecUtil.md5(token);
			}
		} 
		else {
			// A null token is logged and returned as null.
			LOGGER.log(Level.WARNING, "Invalid Token Value, zuid: {0}, signinTime: {1}" , new Object[] {zuid,signinTime});
		}
		return token;
    }

	public static String maskTokenDigest(String zuid, String tokenDigest) throws Exception {

		if (!IAMUtil.isValid(tokenDigest)) {
			// An invalid digest returns null instead of being hashed.
			return null;
		}
		return CodecUtil.getTruncatedSHA512Hash(zuid, 32, tokenDigest);
	}
}
