/*
 * Decrypts a token, splits it on hyphens and returns the third field as the tenant, or null when
 * decryption fails or fields are missing.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TenantNameResolver extends TokenPairManager.TenantResolver {
	private static final Logger LOGGER = Logger.getLogger(TenantNameResolver.class.getName());
	@Override
	public String resolveTenant(String adtToken) {
		String tenant = null;
		try {
			String rawAdtToken = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", adtToken, true);
			String[] ids = rawAdtToken.split("-");
			// For "a-b-c" the tenant is "c"; fewer than three fields leaves it null.
			if(ids.length > 2) {
				tenant = ids[2];
			}
		}
		catch(Exception e) {
			// Errors are logged and swallowed, so callers get null instead of an exception.
			LOGGER.log(Level.SEVERE ,"Error while resolving tenant from adt token", e );
		}
		return tenant;
	}

}
