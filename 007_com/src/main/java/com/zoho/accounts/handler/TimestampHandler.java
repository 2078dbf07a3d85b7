/*
 * Column handlers that decide which timestamp a row stores. getCurrentTimeMillis makes the shared
 * decision: keep the incoming value during migration, else use a retained time from the URI, else
 * use the system clock. The other methods wrap it with an exclusion check, a string conversion or
 * a keep-if-present rule, or return null for DC migration.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class TimestampHandler
{
    public static Object setNullIfExcludeColumnChange(HandlerInfo handlerInfo) throws Exception
    {
        // When the URI excludes modified-time changes, null is returned and the migration,
        // retained-time and clock branches are never reached.
        if(HandlerUtil.isExcludeModifiedTimeChange(handlerInfo.getURI()))
        {
            return null;
        }
        return getCurrentTimeMillis(handlerInfo);
    }

    public static Object getCurrentTimeMillis(HandlerInfo handlerInfo) throws Exception
    {
        Object value = handlerInfo.getColumnValue();
        URI uri = handlerInfo.getURI();
        // In any of the three migration modes a non-null incoming value is kept as is; a null
        // value falls through to the retained-time or clock branches.
        if(value != null && (HandlerUtil.isMigrationMode(uri) || HandlerUtil.isUserMigration(uri) || HandlerUtil.isCloseAccountMigration(uri)))
        {
            return value;
        }
        else if(uri != null && IAMUtil.isValid(uri.getAttribute("enforce.retain.modified.time")))
        {
            // The attribute is returned as stored, so its type is whatever the caller put on the
            // URI and not necessarily a Long.
            return uri.getAttribute("enforce.retain.modified.time");
        }
        else
        {
            return System.currentTimeMillis();
        }
    }

    public static String getCurrentTimeMillisAsString(HandlerInfo handlerInfo) throws Exception
    {
        return String.valueOf(getCurrentTimeMillis(handlerInfo));
    }
    
    public static Object checkAndGetCurrentTimeMillis(HandlerInfo handlerInfo) throws Exception
    {
        Object value = handlerInfo.getColumnValue();
        // Unlike getCurrentTimeMillis, any non-null value is kept whatever the migration mode;
        // only null falls through to it.
        return value!=null ? value : getCurrentTimeMillis(handlerInfo);
    }

    public static Object setNullIfDCMigration(HandlerInfo handlerInfo) throws Exception
    {
        Object value = handlerInfo.getColumnValue();
        if(HandlerUtil.isDCMigration(handlerInfo.getURI())){
            return null;
        }
        return value;
    }
}
