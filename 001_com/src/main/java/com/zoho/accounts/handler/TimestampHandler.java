package com.zoho.accounts.handler;

import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.internal.HandlerInfo;

/**
 * Column value handlers that fill timestamp columns.
 */
public class TimestampHandler {

    /**
     * Returns null when the exclude modified time flag is set, otherwise the current time.
     */
	public static Object setNullIfExcludeColumnChange (HandlerInfo info) throws Exception
	{
		if (HandlerUtil.isExcludeModifiedTimeChange(info.getURI())) {
			return null;
		}
		
		return getCurrentTimeMillis(info);
	}
	
    /**
     * Returns the current system time, except during migrations where an existing value is kept.
    */
    public static Object getCurrentTimeMillis (HandlerInfo info) throws Exception {

		Object value = info.getColumnValue();

		// A supplied value survives only in migration modes. In ordinary writes it is replaced
		// with the current time.
		if(value != null && (HandlerUtil.isMigrationMode(info.getURI())|| HandlerUtil.isUserMigration(info.getURI()) || HandlerUtil.isCloseAccountMigration(info.getURI()))) {
			return value;
		}
		
		return System.currentTimeMillis();
	}
    
    public static String getCurrentTimeMillisAsString (HandlerInfo info) throws Exception {
    	
    	return String.valueOf(getCurrentTimeMillis(info));
    }
    
    /**
     * Returns the given value if present, otherwise falls back to getCurrentTimeMillis.
    */
    public static Object checkAndGetCurrentTimeMillis (HandlerInfo info) throws Exception {

		// Unlike getCurrentTimeMillis, any supplied value is kept, even outside migrations.
		if (info.getColumnValue() != null) {
			return info.getColumnValue();
		}
		
		return getCurrentTimeMillis(info);
	}

    /**
     * During a DC migration the column is cleared to null. Otherwise the incoming value passes
     * through unchanged.
     */
    public static Object setNullIfDCMigration(HandlerInfo info) throws Exception
    {
        Object value = info.getColumnValue();
        if(HandlerUtil.isDCMigration(info.getURI()))
        {
                return null;
        }
        return value;
    }
}
