/*
 * Declares the app service reads, generic over K, the kind of app service, and V, its member, so
 * that one set of signatures serves each kind. Every call takes the org type first and names orgs
 * and users by ids passed as strings, and each may throw IAMException. AppServiceAPI extends this
 * interface with further calls.
 */
package com.adventnet.iam;

import java.util.List;
import java.util.Map;

/**
 * The app service calls that the agent cache (AppServiceAPIAgentCacheImpl) answers from the
 * cache, for a kind of app service K (service org, app account) and its member V.
 */
public interface AppServiceAPIAgentCache<K extends AppService, V extends AppServiceMember> {

	/**
	 * Returns K, so a caller typed on a concrete kind gets it without a cast.
	 */
	public K getAppServiceFromZID(int orgType, String zid) throws IAMException;

	public String getZAIDFromZID(int orgType, String zid) throws IAMException;

	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException;

	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException;

	public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException;

	public Map<String, String> getRelatedZids(int orgType, String partnerZid, int relType) throws IAMException;

	public Map<String, String> getAllAppServiceForPartner(int orgType, String partnerZid) throws IAMException;

	public List<K> getAllAppServicesForUser(int orgType, String zuid) throws IAMException;

	public List<K> getAppServicesForUser(int orgType, String zuid) throws IAMException;

	public List<K> getAppServicesFromZid(int orgType, String[] zids) throws IAMException;

	public K getDefaultAppService(int orgType, String zuid) throws IAMException;

	/**
	 * Same as the overload above, plus an environment given as an int.
	 */
	public K getDefaultAppService(int orgType, String zuid, int environment) throws IAMException;

	/**
	 * Returns V, the member type that belongs with K, for one user in one org.
	 */
	public V getAppServiceMember(int orgType, String zid, String zuid) throws IAMException;

	public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException;

	public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException;
}
