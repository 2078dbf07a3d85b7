package com.zoho.accounts.internal.audit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.ds.DataSourceBean;

/**
 * The data sources that the users' sign-in history is read from, one an audit space; they are
 * looked up again after the configuration's caches are cleared.
 */
public class SignInHistoryUtil
{
	private static final Map<String, DataSourceBean> SPACE_DB_MAP = new ConcurrentHashMap<String, DataSourceBean>();

	public static void clearSpaceDBMap()
	{
		SPACE_DB_MAP.clear();
	}
}
