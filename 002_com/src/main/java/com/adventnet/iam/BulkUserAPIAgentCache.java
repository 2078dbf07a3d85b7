/*
 * Declares bulk user reads, each answering with a map keyed by string; all but getUsers also take
 * an account or org id.
 */
package com.adventnet.iam;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The bulk user calls that the agent cache (BulkUserAPIAgentCacheImpl) answers from the cache;
 * BulkUserAPI holds the rest.
 */
public interface BulkUserAPIAgentCache {

	public Map<String, Address> getUserAddress(String zaid, List<String> zuids) throws IAMException;

	public Map<String, OrgLocation> getUserWorkAddress(String zaid, List<String> zuids) throws IAMException;

	public Map<String, Password> getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException;

    Map<String, User> getUsers(HashSet<String> zuids) throws IAMException;

	public Map<String, UserPhoto> getUserPhotoExistsV1(String zaid, List<String> zuids) throws IAMException;

	/**
	 * This shares its name with getUserWorkAddress above. A HashSet argument selects this zoid
	 * variant, which returns Address; a List selects the zaid variant, which returns OrgLocation.
	 */
	public Map<String, Address> getUserWorkAddress(String zoid, HashSet<String> zuids) throws IAMException;

	public Map<String, UserOrgLocation> getUserOrgLocation(String zoid, HashSet<String> zuids) throws IAMException;
}
