package com.adventnet.sas.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users of this server by name: when each signed in and was last seen, the HTTP errors each
 * met, and the details of each error.
 */
public class UserDetailsUtil {

	public static final ConcurrentHashMap<String, Long> userNameVsLoginTime = new ConcurrentHashMap<String, Long>();
	public static final ConcurrentHashMap<String, Long> userNameVsLastAccessedTime = new ConcurrentHashMap<String, Long>();
	public static final ConcurrentHashMap<String, Object> userNameVsErrors = new ConcurrentHashMap<String, Object>();
	public static final ConcurrentHashMap<String, List<String>> userName_ErrorVsDetails = new ConcurrentHashMap<String, List<String>>();

	public static void clearAllEntries() {
		userNameVsLoginTime.clear();
		userNameVsLastAccessedTime.clear();
		userNameVsErrors.clear();
		userName_ErrorVsDetails.clear();
	}
}
