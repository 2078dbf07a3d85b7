/*
 * Fills a column with the signed-in user's ZUID as a string, but keeps the incoming value during
 * migrations.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

/**
 * This handler is to get the Current User ZUID.
 */
public class CreatedByHandler {
	
	public static Object getCurrentUserZUID(HandlerInfo handlerInfo) throws Exception {
		Object value = handlerInfo.getColumnValue();
		// Migration mode keeps only a non-null value, while the user, DC and close-account
		// migration checks keep it even if null.
		if((value !=null && (URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())) || HandlerUtil.isUserMigration(handlerInfo.getURI()) 
				|| HandlerUtil.isDCMigration(handlerInfo.getURI()) || HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			return value;
		}
		if(IAMUtil.getCurrentUser() != null) {
			return String.valueOf(IAMUtil.getCurrentUser().getZUID());
		}
		// With no current user, the incoming value, possibly null, passes through.
		return value;
	}
}
