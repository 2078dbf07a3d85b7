/*
 * Supplies the creator column value: during migrations the incoming value is kept, otherwise the
 * signed-in user's ZUID as a string is used, falling back to the incoming value when no user is
 * signed in.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class CreatedByHandler 
{

    public static Object getCurrentUserZUID(HandlerInfo handlerInfo) throws Exception 
    {
        Object value = handlerInfo.getColumnValue();
        // Generic migration mode keeps only a non-null value; user and close-account migrations
        // keep the incoming value even when it is null.
        if ((value != null && URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isCloseAccountMigration(handlerInfo.getURI()))
        {
            return value;
        }        
        if (IAMUtil.getCurrentUser() != null) 
        {
            return String.valueOf(IAMUtil.getCurrentUser().getZUID());
        }
        return value;
    }

}
