package com.adventnet.iam.cache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;

/**
 * The IAM data that token and client checks read on every request, got through the user API and
 * the caches behind it.
 */
public class IAMJVMDataFactory {

	/**
	 * The user of the zuid; null when there is none.
	 */
	public static User getUser(String zuid) throws IAMException {
		return Util.USERAPI.getUserFromZUID(zuid);
	}
}
