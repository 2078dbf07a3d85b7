/*
 * Caches identity data and evicts it again: users, orgs, groups, tickets, OAuth and API tokens,
 * service orgs, app accounts, auth domains and photos. Most store helpers and most evictions call
 * MemCacheUtil.getCache(pool), catch failures and only log them. CACHE_NOT_INITED is logged at
 * INFO and other IAMException at WARNING. A typical eviction reads related ids from the cache or
 * from the persistence APIs, builds MemCacheKey objects through MemCacheConstants, and passes them
 * to clear(pool, keys) in one batch. Objects are serialized to XML strings with Arg, and the
 * literal "null" marks a cached absent value that readers test with MemCacheUtil.isNullValue. The
 * loadAccount*Members methods work the other way: they query member ids, cache the comma-joined
 * list, and then build members from it.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.Arg;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VO;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemCacheInternalUtil {
	/**
	 * Only some methods here log through this logger; most helpers write to MemCacheUtil.LOGGER
	 * instead.
	 */
	public static final Logger LOGGER = Logger.getLogger(MemCacheInternalUtil.class.getName());

	/**
	 * Removes one key from the given pool. A null key, or one whose string is empty or only
	 * whitespace, returns without touching the cache. Any failure that is not an IAMException is
	 * logged at FINE as a missing key, so removing an absent key makes no noise at normal log
	 * levels.
	 */
	public static void clear(MemCacheConstants poolType, MemCacheKey key) {
		// The null check runs before getKey() so that a null key can reach the blank-key guard
		// below without a NullPointerException.
		String keyStr = key == null ? null : key.getKey();
		if((keyStr != null) && (keyStr.trim().length() != 0)){
			try {
				MemCacheUtil.getCache(poolType).remove(key);
			} catch (IAMException e) {
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				}
				else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
				}
			}catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "No such key {0} to clear " + " in the pool {1}", new Object[] { key, poolType.getPoolName() });
			}
		}
	}
	
	/**
	 * Batch form of clear: a null or empty list is a no-op, and otherwise the whole list goes to
	 * the cache in a single remove call. Unlike the single-key form, it does not check each key
	 * for a blank string.
	 */
	public static void clear(MemCacheConstants poolType, List<MemCacheKey> keys) {
		if((keys != null) && !keys.isEmpty()){
			try {
				MemCacheUtil.getCache(poolType).remove(keys);
			} catch (IAMException e) {
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				}
				else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
				}
			}catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "No such keys {0} to clear " + " in the pool {1}", new Object[] { keys, poolType.getPoolName() });
			}	
		}
	}
	
	/**
	 * Evicts the cached entry for one named location of an org; the list of all locations is a
	 * separate key.
	 */
	public static void clearOrgLocationObject(long ZOID,String locationName)
	{
		clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationKey(ZOID, locationName));
	}
	
	/**
	 * Evicts every location entry of the org, then the org's location list key. The names are read
	 * through the org API, so a location that is missing from that result keeps its entry. A null
	 * list returns before the list key is cleared, while a thrown exception is logged and
	 * execution falls through to clear the list key.
	 */
	public static void clearAllOrgLocationObject(long ZOID)
	{
		try{
			List<OrgLocation> locations = MemCacheUtil.getOrgAPI().getAllOrgLocation(ZOID);
			if(locations == null)
			{
				return;
			}
			for(OrgLocation location : locations)
			{
				clearOrgLocationObject(ZOID,location.getLocationName());
			}
		}
		catch(IAMException e)
		{
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "",e);
		}
		// Runs after the loop so that the list key goes even when fetching or clearing the
		// individual locations failed.
		clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(ZOID));
	}
	
	/**
	 * A validity of -1 makes putString take the path with no explicit expiry.
	 */
	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo) {
		put(poolType,key,vo,-1);
	}
	
	/**
	 * Serializes the object to XML and stores it as a string. A null or empty key string drops the
	 * write silently.
	 */
	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo,long validity) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		
		// A null object becomes the literal "null" rather than a Java null. Because of this, the
		// canPutNull check in putString never applies to these markers, and they are always
		// written.
		String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();
		putString(poolType,key,xmlString,validity);
	}


	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value) {
		putString(poolType,key,value,-1);
	}
	
	/**
	 * Stores a raw string, with an optional expiry where -1 means none. Failures are logged and
	 * never thrown.
	 */
	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value, long validity) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			// A null value is written only when MemCacheUtil.canPutNull(key) allows it. Otherwise
			// the call returns and any existing entry under the key stays as it was.
			if (value == null && (!(MemCacheUtil.canPutNull(key)))) {
				return;
			}
			// After the guard, a permitted null is stored as the literal "null" so that readers
			// can tell a cached miss from an absent key.
			value = value == null ? "null" : value;
			if (validity == -1) {
				MemCacheUtil.getCache(poolType).put(key, value);
			} else {
				MemCacheUtil.getCache(poolType).put(key, value, validity);
			}
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			} else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Stores raw bytes with no expiry option. A null array is replaced by MemCacheUtil.NULLBYTE so
	 * that the absence itself is cached.
	 */
	public static void putBytes(MemCacheConstants poolType, MemCacheKey key, byte[] file) {

		if((key == null)||("".equals(key.getKey()))) {

			return;
		}
		try {
			file = file==null?MemCacheUtil.NULLBYTE:file;
			MemCacheUtil.getCache(poolType).put(key, file);
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Delegates with -1, which selects the putHashMap call that has no expiry argument.
	 */
	public static void putHashMap(MemCacheConstants poolType, MemCacheKey key,HashMap<String, String> hash) {
		
		putHashMap(poolType,key,hash,-1);
	}
	
	/**
	 * Stores a whole string map under one key. A null map is replaced by MemCacheUtil.NULLMAP, and
	 * an expirySec of -1 uses the call without expiry.
	 */
	public static void putHashMap(MemCacheConstants poolType, MemCacheKey key,HashMap<String, String> hash,int expirySec) {
		
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			hash = hash == null?MemCacheUtil.NULLMAP:hash;
			if(expirySec == -1){
				MemCacheUtil.getCache(poolType).putHashMap(key, hash);
			}else{
				MemCacheUtil.getCache(poolType).putHashMap(key, hash,expirySec);
			}
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting map in redis", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Appends the strings to the list under the key. Passing null does not append anything; it
	 * removes the whole key through clear(), whereas an empty list is passed on unchanged.
	 */
	public static void addToList(MemCacheConstants poolType, MemCacheKey key,List<String> values) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			if(values != null){
				MemCacheUtil.getCache(poolType).addToList(key, values);
			}else{
				clear(poolType, key);
			}
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting map in redis", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	
	/**
	 * Same as the two-argument addToList, but also passes expirySec to the cache call. A null list
	 * still clears the key.
	 */
	public static void addToList(MemCacheConstants poolType, MemCacheKey key,int expirySec,List<String> values) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			if(values != null){
				MemCacheUtil.getCache(poolType).addToList(key,expirySec, values);
			}else{
				clear(poolType, key);
			}
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting map in redis", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Writes the values through the cache's setList. A null list clears the key instead of
	 * writing.
	 */
	public static void setList(MemCacheConstants poolType, MemCacheKey key,List<String> values) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			if(values != null){
				MemCacheUtil.getCache(poolType).setList(key, values);
			} else {
				clear(poolType, key);
			}
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting map in redis", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * setList with an expiry in seconds. A null list clears the key just as in the form without
	 * expiry.
	 */
	public static void setList(MemCacheConstants poolType, MemCacheKey key, int expirySec, List<String> values) {
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		try {
			if(values != null){
				MemCacheUtil.getCache(poolType).setList(key, expirySec, values);
			} else {
				clear(poolType, key);
			}
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			}
			else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting map in redis", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Evicts the entry cached for one domain name in the ORG_DOMAIN pool.
	 */
	public static void clearOrgDomainObject(String domainName) {

		clear(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainKey(domainName));
	}

	/**
	 * Evicts the cached policy of one org from the ORG_POLICY pool.
	 */
	public static void clearOrgPolicyObject(long ZOID) {

		clear(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyKey(ZOID));
	}
	
	/**
	 * Looks up the user's group ids and, for each group, evicts three GROUP-pool keys: the member
	 * entry, the invited-member entry keyed by the ZUID as text, and the group's own record. For
	 * example, two groups give six keys in one batch.
	 */
	public static void clearAllUserGroups(long ZUID){
		try {
			List<Long> groups = Util.USERAPI.getUserGroupIds(ZUID);
			if (groups != null) {
				// The capacity is three keys per group, which matches the three keys added for
				// each group in the loop.
				List<MemCacheKey> groupKey = new ArrayList<MemCacheKey>(groups.size()*3);
				for (long zgid : groups) {
					groupKey.add(MemCacheConstants.getGroupMemberKey(zgid, ZUID));
					groupKey.add(MemCacheConstants.getGroupInvitedMemberKey(zgid, ZUID+""));
					groupKey.add(MemCacheConstants.getGroupZGIDKey(zgid));
				}
				clear(MemCacheConstants.GROUP, groupKey);
			}
		} catch (Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
		// Runs outside the try block, so the user's group list keys go even if the group lookup
		// threw. Passing silent=true also clears the personal group list.
		clearUserGroupsListKey(ZUID,null,true);
	}
	
	/**
	 * Evicts the cached entry of each domain name the org owns, then the org's domain list key. A
	 * lookup error is logged and the list key is still cleared. A null domain list returns early
	 * and leaves the list key alone.
	 */
	public static void clearAllOrgDomainObject(long ZOID){
		try {
			List<OrgDomain> allOrgDomain = MemCacheUtil.getOrgAPI().getAllOrgDomain(ZOID);
			if(allOrgDomain==null) return;
			for(OrgDomain domain:allOrgDomain){
				clearOrgDomainObject(domain.getDomainName());
			}
		} catch (Exception ex) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the org domain objects in memcache",ex);
		}
		clear(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainListKey(ZOID));
	}
	
	/**
	 * Evicts the org's ZOID entry and, when the org still exists, a screen-name key for each of
	 * its domains. Null screen-name keys are skipped. Everything goes to the ORG pool in one
	 * batch.
	 */
	public static void clearAllOrgObject(long ZOID){
		try {
			Org org = MemCacheUtil.getOrgAPI().getOrg(ZOID);
			List<MemCacheKey> keys = new ArrayList<>();
			if(org != null){
				List<OrgDomain> domains = MemCacheUtil.getOrgAPI().getAllOrgDomain(ZOID);
				if(domains != null){
					for(OrgDomain domain : domains) {
						MemCacheKey m = MemCacheConstants.getOrgScreenNameKey(domain.getDomainName());
						if(m != null){
							keys.add(m);
						}
					}
				}
			}
			// The ZOID key is added whether or not the org was found, so a deleted org still loses
			// its cached record.
			keys.add(MemCacheConstants.getOrgZOIDKey(ZOID));
			clear(MemCacheConstants.ORG, keys);
		} catch(Exception ex) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the org object in memcache" ,ex);
		}
	}

	/**
	 * Evicts a single ticket. Four ticket keys, plus a token-pair key when the ticket is of that
	 * kind, go to the TICKET pool. The app-service audit entry lives in the TICKET_AUX pool and
	 * needs a second batch.
	 */
	public static void removeTicket(String ticket) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getTicketKey(ticket));
		keys.add(MemCacheConstants.getTicketVOKey(ticket));
		keys.add(MemCacheConstants.getTicketAuditKey(ticket));
		keys.add(MemCacheConstants.getTicketKeysListKey(ticket));

		// The extra token-pair key applies only to tickets for which AccountsUtil.isTokenPairAPI
		// returns true.
		if (AccountsUtil.isTokenPairAPI(ticket))
			keys.add(MemCacheConstants.getTokenPairAPITokenKey(ticket));

		clear(MemCacheConstants.TICKET, keys);
		List<MemCacheKey> keys1 = new ArrayList<MemCacheKey>(2);
		keys1.add(MemCacheConstants.getAppServiceAuditKey(ticket));
		clear(MemCacheConstants.TICKET_AUX, keys1);

	}

	/**
	 * Batch form of removeTicket: it collects the same keys for every ticket and issues one clear
	 * per pool. A null or empty list returns at once.
	 */
	public static void removeTickets(List<String> tickets) {

		if ((tickets == null) || (tickets.isEmpty())) {
			return;
		}
		// Capacities are four TICKET keys and two TICKET_AUX keys per ticket. The list grows if a
		// token-pair key makes a fifth.
		List<MemCacheKey> keys = new ArrayList<>(tickets.size() * 4);
		List<MemCacheKey> keys1 = new ArrayList<>(tickets.size() * 2);
		for (String ticket : tickets) {
			keys.add(MemCacheConstants.getTicketAuditKey(ticket));
			keys.add(MemCacheConstants.getTicketKey(ticket));
			keys.add(MemCacheConstants.getTicketVOKey(ticket));
			keys.add(MemCacheConstants.getTicketKeysListKey(ticket));

			if (AccountsUtil.isTokenPairAPI(ticket))
				keys.add(MemCacheConstants.getTokenPairAPITokenKey(ticket));

			// Only the app-service audit key of each ticket goes to the auxiliary pool.
			keys1.add(MemCacheConstants.getAppServiceAuditKey(ticket));

		}

		clear(MemCacheConstants.TICKET, keys);
		clear(MemCacheConstants.TICKET_AUX, keys1);

	}

	/**
	 * Evicts an OAuth access token. First it reads the set of service names stored under the
	 * token's service-list key, and evicts the org-id and scopes keys for each service. Then it
	 * clears the set key itself, together with the IP list, authorized device, token, JTI and JWT
	 * audit keys.
	 */
	public static void removeOAuthAccessToken(String oauthToken) {

		MemCacheKey key = MemCacheConstants.getOAuthServiceListKey(oauthToken);
		// The set is read before the final batch deletes its key; if the order were swapped, the
		// per-service keys could no longer be found.
		Iterator<String> servEntry = MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH, key);

		if (servEntry != null) {
			List<MemCacheKey> oauthServiceTokenKey = new ArrayList<>();
			while (servEntry.hasNext()) {
				String lisVal = servEntry.next();
				oauthServiceTokenKey.add(MemCacheConstants.getOauthTokenOrgIdForService(oauthToken,lisVal));
				oauthServiceTokenKey.add(MemCacheConstants.getOAuthTokenScopesKey(oauthToken,lisVal));
			}
			clear(MemCacheConstants.OAUTH, oauthServiceTokenKey);
		}
		List<MemCacheKey> keys = new ArrayList<>(5);
		keys.add(key);
		keys.add(MemCacheConstants.getOAuthTokenIPListKey(oauthToken));
		keys.add(MemCacheConstants.getOAuthTokenAuthorizedDeviceKey(oauthToken));
		keys.add(MemCacheConstants.getOAuthTokenKey(oauthToken));
		keys.add(MemCacheConstants.getJTIIDValidKey(oauthToken));
		keys.add(MemCacheConstants.getJWTIDAuditKey(oauthToken));

		clear(MemCacheConstants.OAUTH, keys);
	}
	
	/**
	 * Evicts an API token in the same two phases as removeOAuthAccessToken. The per-service scope
	 * and audit keys are derived from the service set, and the set key and the token key are
	 * cleared afterwards.
	 */
	public static void removeOAuthApiToken(String oauthToken)
	{
		MemCacheKey key = MemCacheConstants.getOAuthServiceListApiKey(oauthToken);
		Iterator<String> servEntry = MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH, key);
		if (servEntry != null){
			List<MemCacheKey> oauthServiceTokenKey = new ArrayList<>();
			while (servEntry.hasNext()){
				String lisVal = servEntry.next();
				oauthServiceTokenKey.add(MemCacheConstants.getApiTokenScopesKey(oauthToken, lisVal));
				oauthServiceTokenKey.add(MemCacheConstants.getApiTokenAuditKey(oauthToken,lisVal));
			}
			clear(MemCacheConstants.OAUTH, oauthServiceTokenKey);
		}
		List<MemCacheKey> keys = new ArrayList<>(2);
		keys.add(key);
		keys.add(MemCacheConstants.getApiTokenKey(oauthToken));
		
		clear(MemCacheConstants.OAUTH, keys);
	}
	
	/**
	 * Fetches the user's ISC tickets through AgentResource and evicts each one with
	 * removeISCTicket. A ZUID of -1 returns without any lookup, and all errors are logged at
	 * WARNING.
	 */
	public static void clearISCTickets(long zuid)
	{
		try 
		{
			if(zuid == -1)
			{return;}
			AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@",Long.valueOf(zuid));
			// RestProtoUtil.GETS returns one batch of tickets, and only that batch is iterated
			// here.
			AgentResourceProto.ZAID.ZUID.ISCTicket[] iscts = (AgentResourceProto.ZAID.ZUID.ISCTicket[])RestProtoUtil.GETS(iscTicketURI);
			if(iscts != null)
			{
				for(AgentResourceProto.ZAID.ZUID.ISCTicket isct : iscts)
				{
					removeISCTicket(isct.getIscTicket());
				}
			}
			// If the URI reports a further page, the user holds more tickets than one fetch
			// returns; the remainder is logged at INFO and not walked here.
			if(iscTicketURI.hasNext())
			{
				MemCacheUtil.LOGGER.log(Level.INFO, "@@@@ISCTICKETREMOVEDEBUG: user isctickets more than limit zuid : {0}",zuid);
			}
		} 
		catch (Exception ex) 
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the isc ticket objects for removing user ticket in memcache",ex);
		}
	}
	
	/**
	 * Evicts an ISC ticket. Six keys go to the TICKET pool, including the shared ticket audit key
	 * and the clearable-keys list key; the app-service audit key goes to TICKET_AUX.
	 */
	public static void removeISCTicket(String iscTicket)
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket));
		keys.add(MemCacheConstants.getISCTicketKeysListKey(iscTicket));
		keys.add(MemCacheConstants.getISCTicketKey(iscTicket));
		keys.add(MemCacheConstants.getTicketAuditKey(iscTicket));
		keys.add(MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
		MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey(iscTicket);
		keys.add(listKey);
		clear(MemCacheConstants.TICKET, keys);
		List<MemCacheKey> keys1 = new ArrayList<MemCacheKey>(2);
		keys1.add(MemCacheConstants.getAppServiceAuditKey(iscTicket));
		clear(MemCacheConstants.TICKET_AUX, keys1);
	}
	
	/**
	 * Evicts all cached data tied to a group before or after it is deleted. In order, it clears
	 * the org's group lists for the group's type when it is an org group, then the invited-member
	 * keys, then the member keys with each member's group lists, and finally the group's own
	 * count, record and logo keys. Lookup failures are caught and logged, so the last step still
	 * runs.
	 */
	public static void deleteGroup(long zgid)
	{
		try
		{
			Group g = Util.GROUPAPI.getGroup(zgid);
			if(g!=null)
			{
				//Clear the org group list keys
				if(g.isOrgGroup())
				{
					// Only org groups appear in the org group lists, so the lists are cleared only
					// for the group's own type.
					MemCacheInternalUtil.clearAllOrgGroupsListKeys(g.getZOID(), g.getType());
				}
				
				//Clear invited member related keys
				List<GroupMember> gms = Util.GROUPAPI.getInvitedMembers(zgid);
				// Holds the invited-member ids key plus two keys per invited member, which matches
				// the capacity gms.size()*2+1.
				if(gms != null)
				{
					List<MemCacheKey> invMemberKey = new ArrayList<MemCacheKey>(gms.size()*2+1);
					invMemberKey.add(MemCacheConstants.getGroupInvitedMemberIDsKey(g.getZGID()));
					for(GroupMember m : gms)
					{
						// Only invitees with a real ZUID have group list and invited-group list
						// keys to clear; a ZUID of -1 marks an invitee who has no account.
						if(m.getZUID() != -1)
						{
							clearUserGroupsListKey(m.getZUID(),g.getZaid(),false);
							invMemberKey.add(MemCacheConstants.getUserInvitedGroupListKey(m.getZUID()));
						}
						// The invited-member key uses the user name when there is no ZUID. For
						// example, ZUID -1 with user name "guest1" gives the key for "guest1", and
						// ZUID 42 gives the key for "42".
						String memberId = m.getZUID() == -1 ? m.getUserName() : m.getZUID()+"";
						invMemberKey.add(MemCacheConstants.getGroupInvitedMemberKey(g.getZGID(), memberId));
					}
					clear(MemCacheConstants.GROUP, invMemberKey);
				}
			}
			
			//Clear member related keys
			List<Long> groupMemberIDs =  MemCacheInternalUtil.loadGroupMemberIDs(zgid);
			if(groupMemberIDs != null)
			{
				List<MemCacheKey> groupMemberKey = new ArrayList<MemCacheKey>(groupMemberIDs.size()+1);
				groupMemberKey.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
				for(Long m : groupMemberIDs)
				{
					groupMemberKey.add(MemCacheConstants.getGroupMemberKey(zgid, m));
					clearUserGroupsListKey(m,g.getZaid(),false);
				}
				clear(MemCacheConstants.GROUP, groupMemberKey);
			}
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing all group cache ",e);
		}
		
		//Clear other group related keys
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		// These keys are cleared outside the try, so the group's count, record and logo entries go
		// even if any earlier lookup threw.
		keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));
		keys.add(MemCacheConstants.getGroupLogoExistKey(zgid));
		
		keys.add(MemCacheConstants.getGroupLogoKey(String.valueOf(zgid)));
		clear(MemCacheConstants.GROUP,keys);
	}
	
	/**
	 * Caches a photo for one size type with an expiry, and returns true only when the put finished
	 * without an exception. A null array is stored as MemCacheUtil.NULLBYTE.
	 */
	public static boolean addPhoto(String userid, int fileSizeType, byte[] file, int expirySec) {
		try {
			file = file==null?MemCacheUtil.NULLBYTE:file;
			MemCacheUtil.getCache(MemCacheConstants.PHOTO).put(MemCacheConstants.getPhotoKey(userid, fileSizeType), file, expirySec);
			return true;
		}  catch (IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			} else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		} catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
		return false;
	}
	
	/**
	 * Form without expiry and without a result. Errors are only logged.
	 */
	public static void addPhoto(String userid, int fileSizeType, byte[] file) {
		try {
			file = file==null ? MemCacheUtil.NULLBYTE : file;
			MemCacheUtil.getCache(MemCacheConstants.PHOTO).put(MemCacheConstants.getPhotoKey(userid, fileSizeType), file);
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			} else{
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Evicts the photo cached for every PhotoUtil.Size value, plus the last-modified-time key, as
	 * a single PHOTO batch of Size.values().length + 1 keys.
	 */
	public static void deletePhoto(String id) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(PhotoUtil.Size.values().length + 1);
		for (PhotoUtil.Size size : PhotoUtil.Size.values()) {
			keys.add(MemCacheConstants.getPhotoKey(id, size.fileSizeType));
		}
		keys.add(MemCacheConstants.getPhotoKeyForLastModifiedTime(id));
		clear(MemCacheConstants.PHOTO, keys);
	}
	
	/**
	 * Evicts the user's used-accounts entries. The list key holds comma-separated service ids; it
	 * is read first, then cleared, then one key per listed id is cleared. For example, "3,7" gives
	 * used-account keys for services 3 and 7.
	 */
	public static void clearUsedUserAccounts(long zuid){
		// The value must be read before the next line deletes it, because it is the only record of
		// which per-service keys exist.
		String serviceIds = MemCacheUtil.get(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid));
		clear(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid));
		if( (serviceIds!= null) && !MemCacheUtil.isNullValue(serviceIds)){
			String[] serviceIdsArr = serviceIds.split(",");
			List<MemCacheKey> usedUserAccountKey = new ArrayList<MemCacheKey>(serviceIdsArr.length);
		    for(String serviceId : serviceIdsArr) {
		    	usedUserAccountKey.add(MemCacheConstants.getUsedUserAccountKey(zuid, IAMUtil.getInt(serviceId)));
			}
		    clear(MemCacheConstants.USER, usedUserAccountKey);
		}
	}
	
	/**
	 * Evicts one member's entries for a service org: the member key, the user's org lists
	 * (including role-based lists for each of four roles and for -1), the member count, and the
	 * org list variants for -1, 0 and 1. The members-count hash is cleared on its own before the
	 * batch.
	 */
	public static void clearSerivceOrgMember(int orgType,long zsoid,long zuid){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		keys.add(MemCacheConstants.getServiceOrgMemberKey(orgType,zsoid,zuid));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, -1));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType,zsoid));
		clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType,String.valueOf(zsoid)));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, (int)-1));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, (int)0));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, (int)1));
		clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	/**
	 * Evicts the member-list iterator keys of a service org: five status values (-1, 1, 0, 3, -3),
	 * each with no role filter and with each of three roles. That gives 5 x 4 = 20 keys, which
	 * matches the capacity.
	 */
	public static void clearServiceOrgMemberIteratorKeys(int orgType,String zsoid,long zuid){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(20);
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-1,-1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,1,-1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,0,-1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,3,-1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-3,-1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-1,AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-1,AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-1,AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,1,AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,1,AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,1,AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,0,AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,0,AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,0,AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,3,AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,3,AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,3,AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-3,AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-3,AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,-3,AppServiceMember.UserRole.NORMAL.getRoleInt()));
		clear(MemCacheConstants.SERVICEORG, keys);
	}

	/**
	 * Evicts one member's service-org entries and every member-list variant that the member could
	 * appear in: no status, the given status, and -2, each for role "-1" and for zarid.
	 */
	public static void clearServiceOrgMember(int orgType,long zsoid,long zuid,int status,String zarid,boolean isServiceOrg){	
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		keys.add(MemCacheConstants.getServiceOrgMemberKey(orgType,zsoid,zuid));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, -1));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType,zsoid));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType,zsoid,-1));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType,zsoid,status));
		// The last list argument follows the list kinds written elsewhere in this class: 1 by
		// loadAccountOrgMembers, 2 by loadAccountExternalMembers and 0 by loadAccountAllMembers.
		// isServiceOrg picks 2 or 1 here.
		if(isServiceOrg){
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",status,2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",-2,2));
			
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,status,2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,-2,2));
			
		}else{
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",status,1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",-2,1));
			
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,status,1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,-2,1));
			
		}
		// Kind 0 lists merge both member sources, so they are cleared whichever branch ran above.
		// For example, status 1 with zarid "5" gives six kind-0 keys.
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",status,0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,"-1",-2,0));
		
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,status,0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,zarid,-2,0));
		
		// The members-count hash is a separate key and is cleared on its own before the list
		// batch.
		clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getMembersCountHashKey(orgType,String.valueOf(zsoid)));
		clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	/**
	 * Resolves the child org types of orgType and evicts, for each of them, the domain lookup key
	 * and the domain lists for the given environment and for -1. If no child types are found,
	 * nothing is cleared.
	 */
	public static void clearSerivceOrgDomain(int orgType,long zsoid,String domain,int environment){
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType,true,true,true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if(  (types != null) && !types.isEmpty() ){
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size() * 2);
			for(AccountsConstants.OrgType type : types){
				keys.add(MemCacheConstants.getServiceOrgDomainKey(type.getType(), domain));
				keys.add(MemCacheConstants.getServiceOrgDomainListKey(type.getType(), zsoid, environment));
				keys.add(MemCacheConstants.getServiceOrgDomainListKey(type.getType(), zsoid,-1));
			}
			clear(MemCacheConstants.SERVICEORG, keys);
		}
	}
	
	/**
	 * Evicts the cached properties of the service org under each child org type of orgType.
	 */
	public static void clearSerivceOrgProperties(int orgType,long zsoid){
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType,true,true,true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if( (types != null) && !types.isEmpty() ){
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
			for(AccountsConstants.OrgType type : types){
				keys.add(MemCacheConstants.getServiceOrgProperties(type.getType(), zsoid));
			}
			clear(MemCacheConstants.SERVICEORG, keys);
		}
	}
	
	/**
	 * For each child org type, evicts the lookup of a service org by ZAID and the org's ZAID list.
	 */
	public static void clearSerivceOrgZAID(int orgType, long zsoid, long zaid){
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType,true,true,true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if( (types != null) && !types.isEmpty() ){
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size() * 2);
			for(AccountsConstants.OrgType type : types){
				keys.add(MemCacheConstants.getServiceOrgByZAIDKey(type.getType(), zaid));
				keys.add(MemCacheConstants.getServiceOrgZAIDListKey(type.getType(), zsoid));
				
			}
			clear(MemCacheConstants.SERVICEORG, keys);
		}
	}
	
	/**
	 * For each child org type, evicts the org's account-name list for accountType and the reverse
	 * lookup from accountName to orgs.
	 */
	public static void clearServiceOrgAccountMapping(int orgType,long zsoid,int accountType,String accountName){
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType,true,true,true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if( (types != null) && !types.isEmpty() ){
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size()*2);
			for(AccountsConstants.OrgType type : types){
				keys.add(MemCacheConstants.getServiceOrgAccountNamesKey(type.getType(),zsoid,accountType));
				keys.add(MemCacheConstants.getServiceOrgListByAccountName(type.getType(),accountType,accountName));
			}
			clear(MemCacheConstants.SERVICEORG, keys);
		}
	}
	
	/**
	 * Evicts the cached user record and every key under which the user can be found: by ZUID, lite
	 * and info keys, client-app and client-user keys, and email and phone lookups. The user is
	 * loaded first, because the email keys come from its email list. Any error is logged and
	 * nothing is cleared.
	 */
	public static void clearUserVOKeys(String zaid,long ZUID)
	{
		try
		{
			User user = Util.USERAPI.getUser(ZUID);
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			keys.add(MemCacheConstants.getUserZUIDKey(ZUID));
			keys.add(MemCacheConstants.getUserLiteKey(ZUID+""));
			keys.add(MemCacheConstants.getUserInfoKey(ZUID+""));
			keys.add(MemCacheConstants.getClientAppUserKey(String.valueOf(ZUID)));
			// The zaid argument wins; otherwise the loaded user's zaid is used. If both are
			// missing, zaid stays null and the client-user key below is skipped.
			zaid = zaid != null ? zaid : (user == null ? zaid : user.getZaid());
			if(IAMUtil.isValid(zaid))
			{
				keys.add(MemCacheConstants.getClientUserKey(zaid,ZUID+""));
			}
			if(user != null && user.getEmails() != null)
			{
				for(UserEmail email : user.getEmails())
				{
					// For emails that pass this flag check, one key is built per alternative in
					// the blocked-domains pattern. For example, a pattern "one|two" with email id
					// "x" gives keys for "x@one" and "x@two".
					if(email.isZohoEmail())
					{
						for(String bDomain : IAMUtil.getBlockedEmailDomainsPattern().split("\\|"))
						{
							keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId()+"@"+bDomain));
						}
					}
					// A login-name email is keyed only by its email id. Other addresses also get
					// client-user keys under the user's own zaid.
					if(email.isLoginName())
					{
						keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId()));
					}
					else
					{
						// Phone-number entries are also cached under the number as normalized by
						// UserPhone, so that key is cleared as well.
						if(email.isPhoneNumber())
						{
							String phoneNo = new UserPhone(email.getEmailId()).getPhoneNumber();
							keys.add(MemCacheConstants.getClientUserKey(user.getZaid(), phoneNo));
						}
						keys.add(MemCacheConstants.getClientUserKey(user.getZaid(), email.getEmailId()));
						keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId()));
					}
				}
			}
			clear(MemCacheConstants.USER, keys);
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the users in memcache" ,e);
		}
	}

	/**
	 * Evicts the user's home and work address entries from the USER_ADDRESS pool.
	 */
	public static void clearAddressObjects(long zuid) {

		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserAddressKey(zuid));
		keys.add(MemCacheConstants.getUserWorkAddressKey(zuid));
		clear(MemCacheConstants.USER_ADDRESS, keys);
	
	}
	
	/**
	 * Clears ISC tickets, token-pair tickets and password entries for the user. Each step catches
	 * and logs its own failures, so a failing step does not stop the others.
	 */
	public static void clearAllTickets(long ZUID) {
		clearISCTickets(ZUID);
		clearTokenPairTokens(ZUID);
		clearPasswordCache(ZUID);
	}
	
	/**
	 * Parses the cached ISC ticket list of a user into ISCTicket objects. If the entry is absent
	 * or holds the null marker, the result is null rather than an empty list.
	 */
	public static List<ISCTicket> getAllUserISCTickets(long zuid, boolean internal) {
		String userIscTicketStr = MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(zuid,internal));
		List<ISCTicket> iscTickets = null;
		if( (userIscTicketStr != null) && !(MemCacheUtil.isNullValue(userIscTicketStr)) ){
			// Entries are separated by ":" and fields by ",": ticket, IP, generated time, internal
			// flag, ";"-separated scope ids, and an optional display name. For example,
			// "T1,ip1,100,1,3;4" gives ticket T1 with scopes 3 and 4.
			String[] iscTicketStrs = userIscTicketStr.split(":");
			iscTickets = new ArrayList<>(iscTicketStrs.length);
			for(String iscTicketStr : iscTicketStrs) {
				if(iscTicketStr.length()==0) {
					continue;
				}
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("ZUID", zuid);

				// Each non-empty entry must have at least five fields, because indexes 0 to 4 are
				// read without a length check.
				String[] iscTicketDetails = iscTicketStr.split(",");
				map.put("TICKET", iscTicketDetails[0]);
				map.put("IP_ADDRESS", iscTicketDetails[1]);
				map.put("GENERATED_TIME", iscTicketDetails[2]);
				map.put("INTERNAL", iscTicketDetails[3]);
				String[] scopeIDs = iscTicketDetails[4].split(";");
				List<ISCScope> scopeList = new ArrayList<ISCScope>();
				for(String scopeID : scopeIDs) {
					// A scope id that cannot be resolved is logged and left out, so the ticket
					// keeps its other scopes.
					try {
						ISCScope scope = CSPersistenceAPIImpl.getISCScope(IAMUtil.getInt(scopeID));
						scopeList.add(scope);
					}
					catch(IAMException e) {
						MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
					}
				}

				map.put("SCOPES", scopeList);
				// The display name is optional, and is set only when a sixth field exists and
				// Util.isValid accepts it.
				if(iscTicketDetails.length > 5 && Util.isValid(iscTicketDetails[5])) {
					map.put("DISPLAY_NAME", iscTicketDetails[5]);
				}

				ISCTicket userISCTicket = new ISCTicket();
				userISCTicket.initialize(map);
				iscTickets.add(userISCTicket);
			}
		}
		return (iscTickets);
	}
	
	/**
	 * Evicts the ZAID-for-ZUID entry in the ORG pool, then all user records and tickets for the
	 * ZUID parsed as a long.
	 */
	public static void clearZAIDZUIDCache(String zaid,String ZUID)
	{
		clear(MemCacheConstants.ORG, MemCacheConstants.getZAIDZUIDKey(ZUID));
		clearAllUserVOs(zaid,IAMUtil.getLong(ZUID));

	}
	
	/**
	 * Builds a plain key from the parts, for example zuid "42" and id "7" give
	 * "42_7_announcement". It passes no suffix constant to MemCacheKey.
	 */
	public static MemCacheKey getUserAnnouncementKey(String zuid,String announcementId)
	{
		String key = zuid+"_"+announcementId+"_announcement";
		return new MemCacheKey(key);
	}
	
	/**
	 * Evicts the org's user lists and user counts for the fixed status codes -1, 0 to 7, 9 and 11,
	 * 22 keys in one batch. Lists for a status code outside this set are not touched here.
	 */
	public static void clearAllOrgUsersListKeys(long zoid) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(19);
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, -1));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 1));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 0));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 2));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 3));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 4));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 5));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 6));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 7));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 9));
		keys.add(MemCacheConstants.getOrgUserListKey(zoid, 11));
		
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, -1));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 1));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 0));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 2));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 3));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 4));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 5));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 6));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 7));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 9));
		keys.add(MemCacheConstants.getOrgUsersCountKey(zoid, 11));
		
		clear(MemCacheConstants.ORG, keys);
	}
	
	/**
	 * Returns the five mail-client keys of a user: the accessed-IP lists for both flag values, the
	 * password hash, the mail-fetch failure count and its throttle key. Both clearPasswordCache
	 * and clearUserAuthDomainKeys add them to their USER batches.
	 */
	public static List<MemCacheKey> getMailClientKeys(String zuid){

		List<MemCacheKey> keys = new ArrayList<>(4);
		keys.add(MemCacheConstants.getUserAccessedIpListKey(zuid, false));
		keys.add(MemCacheConstants.getUserAccessedIpListKey(zuid, true));
		keys.add(MemCacheConstants.getPwdHashKey(zuid));
		keys.add(MemCacheConstants.getUserMailFetchFailureCount(zuid));
		keys.add(MemCacheConstants.getMUFailureCountIncrThrottleKey(zuid));

		return keys;
	}
	
	/**
	 * Evicts the org's group lists and counts for one group type. A type of -1 means every
	 * AccountsConstants.GroupType.
	 */
	public static void clearAllOrgGroupsListKeys(long zoid,int type) 
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		
		if(type == -1)
		{
			for(AccountsConstants.GroupType gt : AccountsConstants.GroupType.values())
			{
				keys.add(MemCacheConstants.getOrgGroupListKey(zoid, gt.getType()));
				keys.add(MemCacheConstants.getOrgGroupsCountKey(zoid, gt.getType()));
			}
		}
		else
		{
			keys.add(MemCacheConstants.getOrgGroupListKey(zoid, type));
			keys.add(MemCacheConstants.getOrgGroupsCountKey(zoid, type));
		}
		
		//Keys without group type are also cleared from the old org group pool
		List<MemCacheKey> oldKeys = new ArrayList<MemCacheKey>(2);
		MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid);
		keys.add(key);
		oldKeys.add(key);
		key = MemCacheConstants.getOrgGroupsCountKey(zoid);
		keys.add(key);
		oldKeys.add(key);
		clear(MemCacheConstants.ORG_GROUP, oldKeys);
		
		clear(MemCacheConstants.GROUP, keys);
	}
	
	/**
	 * For a group that has subgroups, evicts each subgroup's parent-ids key and the group lists of
	 * each subgroup member. Every member is cleared under the top group's zaid. Lookup errors
	 * propagate as IAMException.
	 */
	public static void clearParentGroupsListKey(long zgid) throws IAMException
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		if(Util.GROUPAPI.hasSubGroups(zgid))
		{
			List<Long> sub_groups = Util.GROUPAPI.getAllSubGroupIDs(zgid); 
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			for(Long ZGID : sub_groups)
			{
				keys.add(MemCacheConstants.getParentZGIDsKey(ZGID));
				// Subgroup members come from the cache or from persistence, so a cold cache still
				// leads to the right users.
				List<Long> zuids = loadGroupMemberIDs(ZGID);
				if(zuids != null){
					for(long zuid:zuids){
						clearUserGroupsListKey(zuid,zaid,false);
					}
				}
			}
			clear(MemCacheConstants.GROUP,keys);
		}
	}
	
	/**
	 * Evicts member-id and count keys of groups whose membership depends on zgid. For a subgroup
	 * these are all its ancestors, which also lose their subgroup-ids key. For a department group
	 * they are the subgroups tied to it through group properties.
	 */
	public static void clearGroupMemberListKey(long zgid) throws IAMException
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		List<Long> parent_zgids = new ArrayList<Long>();
		if(Util.GROUPAPI.isSubGroup(zgid))
		{
			List<Long> parentGrps = Util.GROUPAPI.getAllParentGroupIDs(zgid);
			if(parentGrps != null){
				// The ancestor ids are kept so that the department branch below can also match
				// subgroups that point to a parent of zgid.
				parent_zgids.addAll(parentGrps);
				for(Long ZGID : parentGrps)
				{
					keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
					keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
					keys.add(MemCacheConstants.getAllSubGroupZGIDsKey(ZGID));
				}
			}
		}
		
		Group grp = Util.GROUPAPI.getGroup(zgid);
		if(grp != null && grp.getType() == AccountsConstants.GroupType.DEPARTMENT.getType())
		{
			List<Long> subGrps = Util.GROUPAPI.getAllSubGroupIDs(zgid);
			if(subGrps != null)
			{
				for(Long ZGID : subGrps)
				{
					// A subgroup with a DEPT_ID property counts when that id is zgid itself or one
					// of zgid's ancestors.
					String deptIDStr = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName());
					if(IAMUtil.isValid(deptIDStr))
					{
						// The property is parsed with Long.valueOf, so a valid but non-numeric
						// value throws out of this method.
						long deptID = Long.valueOf(deptIDStr);
						if(deptID == zgid || parent_zgids.contains(deptID))
						{
							keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
							keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
						}
					}
					else
					{
						// Without DEPT_ID, the subgroup counts when zgid is within
						// NO_OF_DEPT_LEVELS single-parent steps above it. For example, with levels
						// 2 and a chain C to B to zgid, step one reaches B, step two reaches zgid,
						// and C's keys are added.
						String deptLevelsStr = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
						if(IAMUtil.isValid(deptLevelsStr))
						{
							long grpID = ZGID;
							int deptLevels = Integer.valueOf(deptLevelsStr);
							for(int i=0; i<deptLevels; i++)
							{
								List<Group> parentDept = Util.GROUPAPI.getDirectParentGroups(grpID);
								// Each step follows a parent only when the group has exactly one
								// direct parent. With none or several, grpID stays unchanged and
								// the remaining steps repeat the same lookup.
								if(parentDept != null && parentDept.size() == 1)
								{
									long pGrpID = parentDept.get(0).getZGID();
									if(pGrpID == zgid)
									{
										keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
										keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
										break;
									}
									grpID = pGrpID;
								}
							}
						}
					}
				}
			}
		}
		
		clear(MemCacheConstants.GROUP,keys);
	}
	
	/**
	 * Evicts the user's org-group list, direct-group list and group count. The personal group list
	 * is added only when zaid equals PERSONAL_GROUP_SPACE or silent is true.
	 */
	public static void clearUserGroupsListKey(long zuid,String zaid,boolean silent)
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		if(AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) || silent)
		{
			keys.add(MemCacheConstants.getUserPersonalGroupZGIDsListKey(zuid));
		}
		keys.add(MemCacheConstants.getUserOrgGroupZGIDsListKey(zuid));
		keys.add(MemCacheConstants.getUserDirectGroupZGIDsListKey(String.valueOf(zuid)));
		keys.add(MemCacheConstants.getUserGroupsCountKey(zuid));
		
		clear(MemCacheConstants.GROUP, keys);
	}
	
	/**
	 * Returns the member ZUIDs of a group. It reads the cached comma list first; on a miss or a
	 * null marker it queries persistence through the group's zaid. The fetched list is not written
	 * back here. It returns null when both sources give nothing.
	 */
	public static List<Long> loadGroupMemberIDs(long zgid) throws IAMException
	{
		String zuids = MemCacheUtil.get(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(zgid));
		if(zuids == null || MemCacheUtil.isNullValue(zuids))
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid+"");
			if(zaid != null)
			{
				zuids = RestProtoUtil.loadGroupMemberIDs(zaid, zgid);
			}
		}
		return getZIDs(zuids);
	}
	
	/**
	 * Parses a comma list into longs, skipping blank entries. An entry containing "-g-" keeps only
	 * the part before it. For example, "11,22-g-5, ,33" gives [11, 22, 33], and "-g-5" is dropped.
	 * A null input gives null.
	 */
	private static List<Long> getZIDs(String zids)
	{
		if(zids != null){
			String[] strings = zids.split(",");
			List<Long> zidsLong = new ArrayList<Long>(strings.length);
			for(String string:strings)
			{
				if(!string.trim().isEmpty()) {
					if(string.contains("-g-"))//No I18N
					{
						String[] g_uid = string.split("-g-");//No I18N
						if(!g_uid[0].trim().isEmpty()) { 
							zidsLong.add(IAMUtil.getLong(g_uid[0]));//Consider only UID
						}
					}
					else
					{
						zidsLong.add(IAMUtil.getLong(string));
					}
				}
			}
			return zidsLong;
		}
		return null;
	}
	
	/**
	 * Like put(), but accepts any object and never sets an expiry. A null object is stored as the
	 * "null" marker.
	 */
	private static void putArg(MemCacheConstants pool,MemCacheKey key,Object obj)
	{
		if((key == null)||("".equals(key.getKey()))) {
			return;
		}
		
		String xmlString = obj == null ? "null" : new Arg(0, obj).toXMLString();
		putString(pool,key,xmlString);
	}
	
	/**
	 * The whole message list is serialized as one XML string under a single key.
	 */
	public static void putMessage(MemCacheConstants poolType, MemCacheKey key,List<? extends Message> messages)
	{
		putArg(poolType, key, messages);
	}
	
	/**
	 * Stores one message, serialized by Arg, through the same path as the list form.
	 */
	public static void putMessage(MemCacheConstants poolType, MemCacheKey key,Message message)
	{
		putArg(poolType, key, message);
	}
	
	/**
	 * Evicts the IP list, users and MFA policy of one auth domain, together with the org's
	 * auth-domain list, in a single AUTHDOMAIN batch.
	 */
	public static void clearAuthDomainKey(long zoid,String domainName)
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getAuthDomainIPListKey(String.valueOf(zoid), domainName));
		keys.add(MemCacheConstants.getAuthDomainUsersKey(zoid, domainName));
		keys.add(MemCacheConstants.getOrgAuthDomainsKey(String.valueOf(zoid)));
		keys.add(MemCacheConstants.getAuthDomainMFAPolicyKey(String.valueOf(zoid), domainName));
		clear(MemCacheConstants.AUTHDOMAIN,keys);
	}
	
	/**
	 * Evicts the per-user auth-domain keys, for both flag values, of every user an auth domain
	 * covers. The domain "default" covers every active org user. Any other domain covers the ids
	 * in its user-domain records and, where such an id is a group, that group's members too.
	 */
	public static void clearAllUsersAuthDomainListForUserKey(long zoid, String domainName) {
		try{
			if ("default".equalsIgnoreCase(domainName)) {
				MemCacheKey usersListKey = MemCacheConstants.getOrgUserListKey(zoid, 1);// 1 - Active user

				// Active users (status 1) are read from the agent cache first, and from
				// persistence if the cache is empty. When neither has users, a warning is logged
				// and nothing is cleared.
				String zuidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, usersListKey);
				if (zuidlist == null || zuidlist.isEmpty()) {
					zuidlist = RestProtoUtil.loadOrgUserZUIDs(zoid, 1);// 1 - Active user
					if (zuidlist == null || zuidlist.isEmpty()) {
						LOGGER.log(Level.WARNING, "Unable to Clear AllUsersAuthDomainList for Zoid " + zoid);
						return;
					}
				}
				String[] zuids = zuidlist.split(",");
				List<MemCacheKey> defaultAuthDomainUsers = new ArrayList<MemCacheKey>(zuids.length);
				for(String zuid : zuids){
					defaultAuthDomainUsers.add(MemCacheConstants.getUserAuthDomainsKey(zuid, true));
					defaultAuthDomainUsers.add(MemCacheConstants.getUserAuthDomainsKey(zuid, false));
				}
				clear(MemCacheConstants.AUTHDOMAIN, defaultAuthDomainUsers);
				return;
			}
			else {
				AccountsProto.Account.AuthDomain.UserDomain[] userDomains = (AccountsProto.Account.AuthDomain.UserDomain[]) RestProtoUtil.getAllMessages(Accounts.getUserDomainURI(zoid, domainName));
				if(userDomains != null && userDomains.length > 0){
					List<MemCacheKey> authDomainListForUserKey = new ArrayList<MemCacheKey>(userDomains.length);
					for(AccountsProto.Account.AuthDomain.UserDomain ud : userDomains) {
						String zuid = ud != null ? ud.getZuid() : null;
						if(zuid != null) {
							// Each record's id is also looked up as a group, so a group assigned
							// to the domain clears keys for all its members as well as for the id
							// itself.
							List<GroupMember> gmembers = Util.GROUPAPI
									.getGroupMembers(IAMUtil.getLong(zuid));
							if(gmembers != null) {
								for (GroupMember gmember : gmembers) {
									authDomainListForUserKey.add(MemCacheConstants
										.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), true));
									authDomainListForUserKey.add(MemCacheConstants
										.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), false));
								}
							}
							authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(zuid, true));
							authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(zuid, false));
						}
					}
					clear(MemCacheConstants.AUTHDOMAIN, authDomainListForUserKey);
				}
			}
		}catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception occured while clearing AuthDomainListForUserKey. ZOID is {0}, domainName is {1}",new Object[]{zoid, domainName});
			LOGGER.log(Level.WARNING,"Exception occured while clearing AuthDomainListForUserKey",ex);
		}
	}
	
	/**
	 * Evicts the user's entry for every service known to SERVICEAPI, one key per service, in a
	 * single USER_SERVICE batch.
	 */
	public static void clearAllUserAccounts(long zuid)
	{
		Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
		List<MemCacheKey> userServiceKey = new ArrayList<MemCacheKey>(allServices.size());
		for(Service service : allServices)
		{
			userServiceKey.add(MemCacheConstants.getUserServiceKey(zuid,service.getServiceId()));
		}
		clear(MemCacheConstants.USER_SERVICE, userServiceKey);
		//Only user service related keys are cleared
	}
	
	/**
	 * Evicts one app-account member's entries and the user's app-account lists and service-admin
	 * flags. The app-name-based keys are added only when the app account can be loaded; a load
	 * error is logged and the base keys are still cleared.
	 */
	public static void clearAppAccountMember(long zaid,long zaaid, long zuid){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(7);
		keys.add(MemCacheConstants.getAppAccountMemberKey(zaid, zaaid, zuid));
		keys.add(MemCacheConstants.getAllAppAccountsKey(zaid,zuid));
		keys.add(MemCacheConstants.getAppAccountsUserKey(zuid));
		keys.add(MemCacheConstants.getIsServiceAdminKey(zaid,zuid)); 
		keys.add(MemCacheConstants.getIsServiceAdminKey(zuid));
		try {
			AccountsProto.Account.AppAccount app  = Util.appAccountAPI.getAppAccount(zaid, zaaid);
			if(app!=null) {
				keys.add(MemCacheConstants.getAllAppAccountsForServiceKey(zaid,app.getAppName(),zuid));
				keys.add(MemCacheConstants.getAllAppAccountsForAppKey(app.getAppName(),zuid));
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception whilw clearing appaccount",e);
		}
		clear(MemCacheConstants.APPACCOUNT, keys);
	}
	
	/**
	 * Same purpose as clearAppAccountMember, but the app name is passed in, so no lookup is
	 * needed. It also clears the member's service key and the all-accounts key for the user.
	 */
	public static void clearAllAccountMember(long zaid,long zaaid, long zuid,String appname){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(9);
		keys.add(MemCacheConstants.getAccountMemberKey(zaaid, zuid,appname));
		keys.add(MemCacheConstants.getAllAppAccountsKey(zaid,zuid));
		keys.add(MemCacheConstants.getAppAccountsUserKey(zuid));
		keys.add(MemCacheConstants.getIsServiceAdminKey(zaid,zuid)); 
		keys.add(MemCacheConstants.getIsServiceAdminKey(zuid));
		keys.add(MemCacheConstants.getAllAppAccountsForServiceKey(zaid,appname,zuid));
		keys.add(MemCacheConstants.getAllAppAccountsForAppKey(appname,zuid));
		keys.add(MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, appname));
		keys.add(MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid));
		clear(MemCacheConstants.APPACCOUNT, keys);
	}
	
	/**
	 * Evicts the app account's record under both the ZAID+ZAAID key and the ZAAID-only key, its
	 * credentials, and its ZAAID-to-ZAID mapping.
	 */
	public static void clearAppAccount(long zaid,long zaaid){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getAppAccountKey(zaid, zaaid));
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(zaaid));
		keys.add(MemCacheConstants.getAppAccountKey(zaaid));
		keys.add(MemCacheConstants.getZAIDZAAIDKey(zaaid));
		clear(MemCacheConstants.APPACCOUNT, keys);
	}
	/**
	 * Adds the strings to a cached set with no key validation, unlike the put helpers. Failures
	 * are logged.
	 */
	public static void putStringsIntoSet(MemCacheConstants poolType, MemCacheKey key, String... value) {
		try {
			MemCacheUtil.getCache(poolType).addToSet(key,  value);
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception while put string into set ", e);
		}
	}
	
    /**
     * Form of putStringsIntoSet that also passes expireSec to the cache call.
     */
    public static void putStringsIntoSet(MemCacheConstants poolType, MemCacheKey key, int expireSec, String... value) {
		try {
			MemCacheUtil.getCache(poolType).addToSet(key, expireSec, value);
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception while put string into set ", e);
		}
	}

	/**
	 * Pops up to count members from a set and returns them. It returns null when the key is null
	 * or blank, when the pool is null, or when the cache call throws.
	 */
	public static Set<String> fetchAndRemoveFromSet(MemCacheConstants poolType, MemCacheKey key, int count) {
		try {
			if ((key == null) || (key.getKey().trim().length() == 0) || (poolType == null)) {
				return null;
			}
			return MemCacheUtil.getCache(poolType).fetchAndRemoveFromSet(key, count);
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception white spop from set" , e);
			return null;
		}
	}

	/**
	 * Removes a single member from a cached set; errors are logged.
	 */
	public static void removeStringFromSet(MemCacheConstants poolType, MemCacheKey key, String value) {
		try {
			MemCacheUtil.getCache(poolType).removeFromSet(key, new String[]{ value });
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception while removing string from set ", e);
		}
	}

	//Map related methods

	//VO
	public static void putVOInMap(MemCacheConstants poolType, MemCacheKey key, MemCacheKey entryKey, VO vo) {
		// Stores the serialized object as one field of a cached hash. The field name is
		// entryKey.getKey(), and a null object is stored as the "null" marker. Null or blank pool,
		// key or field returns without a write.
		try {
			if((poolType == null) || (key == null)||("".equals(key.getKey()))||(entryKey == null)||("".equals(entryKey.getKey()))) {
				return;
			}
			
			String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();
			MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey.getKey(), xmlString);
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at put VO into map ",e);
		}	
	}

	//String
	public static void putStringInMap(MemCacheConstants poolType, MemCacheKey key, String entryKey, String value) {
		// A value of -1 selects putInHashMap without expiry.
		putStringInMap(poolType,key,entryKey,value,-1);
	}
	
    /**
     * Writes the raw string into one hash field. A null value is passed through as it is and is
     * not turned into the "null" marker.
     */
    public static void putStringInMap(MemCacheConstants poolType, MemCacheKey key, String entryKey, String value,int expirySec) {
		try {
			if((poolType == null) || (key == null)||("".equals(key.getKey()))||(entryKey == null)||("".equals(entryKey))) {
				return;
			}
			if(expirySec == -1){
				MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey,value);
			}else{
				MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey,value,expirySec);
			}
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at put string into map ",e);
		}
	}

	//Remove
	public static void removeFromHashMap(MemCacheConstants poolType, MemCacheKey key, String field) {
		// Removes one field from a cached hash. Null or blank arguments return without a call.
		try {
			if((poolType == null) || (key == null)||("".equals(key.getKey()))||(field == null)||("".equals(field))) {
				return;
			}
			MemCacheUtil.getCache(poolType).removeFromHashMap(key, field);
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception while removing string {0} from map  {1}", new Object[] { key, e });
		}
	}

	/**
	 * Runs only when BeanProxy reports the cache enabled. It loads the local settings, then
	 * compares the suffix map stored in the GENERAL pool with each enum constant's default suffix.
	 * A missing map or any difference rewrites the map. Only a difference also broadcasts a clear
	 * request through Util.notifyViaRedisMessage.
	 */
	public static void publishMemCacheConstants() {
		try {
			if (BeanProxy.isCacheEnabled()) {
				initConstants();
				VO vo = MemCacheUtil.getVO(MemCacheConstants.GENERAL, MemCacheConstants.getMemCacheConstantsKey());

				// NULL_VO is the marker for a cached miss, so it is treated like an absent entry.
				if ((vo == null) || (vo == MemCacheUtil.NULL_VO)) {
					putSuffixConstantsInCache();
					return;
				}

				Map<String, Object> constants = vo.getData();

				if (constants == null) {
					putSuffixConstantsInCache();
					return;
				}

				boolean mismatch = false;
				MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();

				for (MemCacheConstants.MemCacheSuffixConstants sufConst : values) {
					String suffix = (String) constants.get(sufConst.name());
					// A constant that is missing from the stored map reads as null, and that also
					// counts as a mismatch. For example, a newly added enum constant triggers a
					// rewrite.
					if (!sufConst.getDefaultSuffix().equals(suffix)) {
						mismatch = true;
						break;
					}
				}
				if (mismatch) {
					putSuffixConstantsInCache();

					// The clear request goes out only after the new map is stored, so that
					// services reacting to it read the updated suffixes.
					Util.notifyViaRedisMessage("AaaServer", "iamclearagentcache", true); //No I18N	
				}
			}
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occurred while publishing memcache constants to all services ",e);
		}
	}
	
	/**
	 * Applies two regexes from the configuration. Suffixes matching disable.cache.constants are
	 * marked not cacheable, and enum names matching disable.nullcache.constants are marked not
	 * null-cacheable. Matching uses String.matches, so the pattern must cover the whole lowercased
	 * text; for example ".*_photo" matches every suffix ending in "_photo". This method only sets
	 * flags to false.
	 */
	public static synchronized void initConstants() {
		// When a setting is absent, the default "DUMMY" lowercases to "dummy", which disables only
		// text equal to "dummy".
		String regex = AccountsConfiguration.getConfiguration("disable.cache.constants", "DUMMY").toLowerCase();
		String nullregex = AccountsConfiguration.getConfiguration("disable.nullcache.constants", "DUMMY").toLowerCase();
		MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();
		for (MemCacheConstants.MemCacheSuffixConstants sufConst : values) {
			String con = sufConst.getSuffix().toLowerCase();
			if (con.matches(regex)) {
				sufConst.setIsCacheable(false);
			}
			String nullcon = sufConst.toString().toLowerCase();
			if (nullcon.matches(nullregex)) {
				sufConst.setIsNullCacheable(false);
			}
		}
		MemCacheConstants.MemCacheSuffixConstants.setInited(true);
		LOGGER.log(Level.INFO, "@@@@IAMMEMCACHELOADER: Memcache suffix constants loaded. ");
	}
	
	/**
	 * Builds a map from each enum constant's name to its default suffix and stores it in the
	 * GENERAL pool, with no expiry, for publishMemCacheConstants to compare against later.
	 */
	private static void putSuffixConstantsInCache(){
		MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();
		HashMap<String,Object> constMap = new HashMap<String,Object>(values.length);
		for(MemCacheConstants.MemCacheSuffixConstants value : values)
		{
			constMap.put(value.name(), value.getDefaultSuffix());
		}
		VO vo = new VO(constMap);
		put(MemCacheConstants.GENERAL,MemCacheConstants.getMemCacheConstantsKey(), vo);
	}
		
	/**
	 * Clears the user record keys and all tickets. A ZUID of -1 does nothing.
	 */
	public static void clearAllUserVOs(String zaid,long zuid) {
		if(zuid != -1)
		{
			clearUserVOKeys(zaid, zuid);
			clearAllTickets(zuid);
			
		}
	}
	
	/**
	 * Loads the user's OpenIDs and evicts the email entry for each identity provider. Errors are
	 * logged.
	 */
	public static void clearAllOpenIDs(long zuid)
	{
		try
		{
			AccountsProto.Account.User.OpenId[] openids = CSPersistenceAPIImpl.getOpenIdByZuid(zuid);
			if(openids != null)
			{
				List<MemCacheKey> openIDKeys = new ArrayList<MemCacheKey>(openids.length);
				for(AccountsProto.Account.User.OpenId m : openids)
				{
					openIDKeys.add(MemCacheConstants.getUserOpenIDEmailsKey(zuid, m.getIdp()));
				}
				clear(MemCacheConstants.IAM_OPENID, openIDKeys);
			}
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing all open id cache - ",e);
		}
	}
	
	/**
	 * Evicts everything cached for one user across several pools. Helper calls and single clears
	 * handle the ZAID mapping, records and tickets, addresses, allowed IPs, groups, service
	 * accounts, invited groups and OpenIDs. The remaining USER-pool keys are collected and cleared
	 * in one batch at the end.
	 */
	public static void clearAllUserCache(long zuid)
	{
		String zuidStr = String.valueOf(zuid);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(7);
		clearZAIDZUIDCache(null,zuidStr);
		clearAllUserVOs(null,zuid);
		clearAddressObjects(zuid);
		keys.add(MemCacheConstants.getUserPropsKey(zuid));
		clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getAllowedIPKey(String.valueOf(zuid)));
		clearAllUserGroups(zuid);
		clearAllUserAccounts(zuid);
		clearUsedUserAccounts(zuid);
		keys.add(MemCacheConstants.getUserPreferenceKey(zuid));
		keys.add(MemCacheConstants.getUserPasswordSetTimeKey(zuid));
		clear(MemCacheConstants.GROUP,MemCacheConstants.getUserInvitedGroupListKey(zuid));
		clearAllOpenIDs(zuid);
		keys.add(MemCacheConstants.getUserPrimaryMobileKey(zuid));
		keys.add(MemCacheConstants.getTrustedDomainsKey(zuid));
		keys.add(MemCacheConstants.getUserPhotoKey(zuid));
		keys.add(MemCacheConstants.getUserSystemPropsKey(zuid));
		clear(MemCacheConstants.USER, keys);
	}
	
	/**
	 * Evicts the per-email invitation entries of the org, then its invitation list keys for status
	 * values 1, 0, 3 and 2. A lookup failure is logged, and the list keys are still cleared.
	 */
	public static void clearAllOrgInvitations(long zoid) {
		try {
			List<OrgInvitation> invitations = Util.ORGAPI.getUserInvitations(zoid);
			if(invitations != null) {
				List<MemCacheKey> userInvitationKey = new ArrayList<MemCacheKey>(invitations.size());
				for(OrgInvitation inv:invitations) { 
					userInvitationKey.add(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()));
				}
				clear(MemCacheConstants.ORG, userInvitationKey);
			}
		} catch(IAMException e) {
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing all org invitations cache - ",e);
		}
		clear(MemCacheConstants.ORG,MemCacheConstants.getUserInvitationsKey(zoid));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,1));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,0));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,3));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,2));
	}
	
	/**
	 * Clears every org-level cache in turn, each helper logging its own failures. A group type of
	 * -1 clears the group lists for all types.
	 */
	public static void clearAllOrgCache(long zoid)
	{
		clearAllOrgObject(zoid);
		clearAllOrgDomainObject(zoid);
		clearAllOrgUsersListKeys(zoid);
		clearAllOrgGroupsListKeys(zoid,-1);
		clearAllOrgLocationObject(zoid);
		clearOrgPolicyObject(zoid);
		clearAllOrgInvitations(zoid);
		clear(MemCacheConstants.PASSWORD_POLICY,MemCacheConstants.getPasswordPolicyKey(zoid));
		clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(zoid));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgLogoExistKey(zoid));
	}

	
	/**
	 * Evicts the app account's service keys, then pages through the account members of the
	 * service's org type with GETS and next. Each member's keys are cleared under the current name
	 * and, when it differs, the old name as well.
	 */
	public static void clearAppAccountService(String zaid,long zaaid,String serviceName,String oldServiceName){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getAppAccountsServiceKey(zaaid,serviceName));
		keys.add(MemCacheConstants.getAppAccountWithServiceKey(zaaid,serviceName));
		keys.add(MemCacheConstants.getAllAppAccountWithServiceForAccount(zaid,serviceName));
		keys.add(MemCacheConstants.getAllAppAccountsServiceKey(zaaid));
		clear(MemCacheConstants.APPACCOUNT, keys);
		int serviceType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true);
		Accounts.AccountMemberURI accMem = Accounts.getAccountMemberURI(zaid, zaaid,serviceType);
		try {
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMemBS = accMem.GETS();
			clearAllAccountMember(accMemBS,serviceName,oldServiceName);
			while( accMem.hasNext() ) {
				accMemBS = accMem.next();
				clearAllAccountMember(accMemBS,serviceName,oldServiceName);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing all account memeber cache - ",e);
		}
	}
	
	/**
	 * Clears each member under serviceName. It also clears the member under oldServiceName, but
	 * only when that name is valid and differs. For example, a rename from "alpha" to "beta"
	 * clears both sets of keys.
	 */
	private static void clearAllAccountMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMemBS,String serviceName,String oldServiceName) {
		if(accMemBS != null){
			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember acc : accMemBS){
				clearAllAccountMember(IAMUtil.getLong(acc.getParent().getZaid()), IAMUtil.getLong(acc.getParent().getZaaid()), IAMUtil.getLong(acc.getZid()),serviceName);
				if(IAMUtil.isValid(oldServiceName)&&!serviceName.equals(oldServiceName))
				{
					clearAllAccountMember(IAMUtil.getLong(acc.getParent().getZaid()), IAMUtil.getLong(acc.getParent().getZaaid()), IAMUtil.getLong(acc.getZid()),oldServiceName);
				}
			}
		}
	}
	
	/**
	 * For a Domain message, evicts the partner key of that domain. For an Account, evicts the key
	 * of its first domain whose isPrimary is 1. Any other message type fails the cast to Account.
	 */
	public static void clearPartnerAccount(Message domainOrAccount) {
		if(!(domainOrAccount instanceof AccountsProto.Account.Domain)) {
			for(AccountsProto.Account.Domain domain : ((AccountsProto.Account) domainOrAccount).getDomainList()) {
				if(domain.getIsPrimary() == 1) {
					clear(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(domain.getDomain()));
					return;
				}
			}	
		} else {
			clear(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(((AccountsProto.Account.Domain) domainOrAccount).getDomain()));
		}
	}
	
	/**
	 * Evicts invitation entries for one email on an app account, keyed by service name. When the
	 * service maps to an org type, it also evicts the keys for that type and the invitation lists
	 * for statuses -1, 1 and 0. Otherwise a warning is logged.
	 */
	public static void clearAppAccountInvitationcache(String zaaid,String emailId,String serviceName)
	{
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(9);
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), emailId,serviceName));
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceListKey(IAMUtil.getLong(zaaid), serviceName));
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.getAppAccountOrgType(serviceName);
		if(ot != null){
			keys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), emailId,ot.getType()));
			keys.add(MemCacheConstants.getAppAccountInvitationForServiceListKey(IAMUtil.getLong(zaaid), ot.getType()));
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(),-1));
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(),1));
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(),0));
		}
		else{
			LOGGER.log(Level.WARNING,"@@@@ Invalid OrgType during clearing AppAccount Invitation cache for appaccount - {0}",new Object[]{zaaid});
		}
		MemCacheKey mkey = MemCacheConstants.getInvitationDetailsKey(IAMUtil.getLong(zaaid), serviceName, emailId);
		MemCacheKey lisKey = MemCacheConstants.getInvitationDetailsListKey(IAMUtil.getLong(zaaid), serviceName);
		keys.add(mkey);
		keys.add(lisKey);
		clear(MemCacheConstants.APPACCOUNT, keys);	
	}
	
	/**
	 * For DELETE, the invitation details carried on the message are used as they are. Any other
	 * operation re-reads the details from the invitation details URI before clearing each app
	 * account's cache.
	 */
	public static void clearAppAccountInvitationcache(AccountsProto.Account.Invitation inv,Transferer.Method operation)
	{
		String emailID = inv.getEmailId();
		if(operation == Transferer.Method.DELETE)
		{
			List<AccountsProto.Account.Invitation.InvitationDetails> invDetails = inv.getInvitationDetailsList();
			if(invDetails != null)
			{
				for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetails)
				{
					clearAppAccountInvitationcache(invdet.getZaaid(),emailID,invdet.getAppName());
				}
			}
		}
		else
		{
			try
			{
				AccountsProto.Account.Invitation.InvitationDetails[] invDetails = Accounts.getInvitationDetailsURI(inv.getParent().getZaid(), emailID).GETS();
				if(invDetails != null)
				{
					for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetails)
					{
						clearAppAccountInvitationcache(invdet.getZaaid(),emailID,invdet.getAppName());
					}
				}
			}
			catch(ResourceException e)
			{
				MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing org invitations cache for appaccount - ",e);
			}
		}
	}
	
	//TOKEN_PAIR_AUTH_TOKEN KEYS
	public static void clearTokenPairTokens(long ZUID)
	{
		// Reads the user's all-domains tokens, with base-domain and token-pair sub-resources, and
		// removes each derived ticket through removeTickets. Failures are logged only at FINE.
		try
		{
			AccountsProto.Account.User.UserAllDomainsToken[] uadts = (AccountsProto.Account.User.UserAllDomainsToken[])Accounts.getUserAllDomainsTokenURI(RestProtoUtil.getZAIDFromZUID(ZUID),ZUID).addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table()).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table()).GETS();
			if(uadts != null)
			{
				List<String> tickets = new ArrayList<String>();
				for(AccountsProto.Account.User.UserAllDomainsToken uadt:uadts)
				{
					if(uadt.getUserBaseDomainTokenCount() > 0)
					{
						for(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken ubdt:uadt.getUserBaseDomainTokenList())
						{
							// Base-domain tickets are identified by the token and the base-domain
							// token joined with "#", for example "t1#b1".
							tickets.add(uadt.getToken()+"#"+ubdt.getBaseDomainToken());
						}
					}
					if(uadt.getTokenPairAuthTokenCount() > 0)
					{
						for(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat:uadt.getTokenPairAuthTokenList())
						{
							tickets.add(tpat.getAuthToken());
						}
					}
				}
				removeTickets(tickets);
			}
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.FINE,"Exception while clearing TokenPairToken cache",e);
		}
	}
	
	/**
	 * Evicts the user's password and app-password hashes together with the five mail-client keys,
	 * as one USER batch.
	 */
	public static void clearPasswordCache(long zuid)
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getUserPasswordHashKey(zuid));
		keys.add(MemCacheConstants.getUserAppPasswordHashKey(zuid));
		keys.addAll(getMailClientKeys(String.valueOf(zuid)));
		clear(MemCacheConstants.USER,keys);
	}
	
	/**
	 * With a valid token, removes only that token from the user's OAuth set and/or API set.
	 * Without one, it evicts, for each selected set, every listed token's key and then the set key
	 * itself.
	 */
	public static void clearOAuthTickets(String zuid,String oauthToken,boolean clearOauth,boolean clearAPI) {
		if(Util.isValid(oauthToken)) {
			if(clearOauth) {
				MemCacheKey userKey = MemCacheConstants.getOAuthServiceHashTokenListKey(zuid);
				removeStringFromSet(MemCacheConstants.OAUTH, userKey, oauthToken);
			}
			if(clearAPI) {
				MemCacheKey apiSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(zuid);
				removeStringFromSet(MemCacheConstants.OAUTH, apiSetKey, oauthToken);
			}
		} else {
			if(clearOauth) {
				MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceHashTokenListKey(zuid);
				Iterator<String> set = MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH, hashSetKey);
				if(set != null) {
					List<MemCacheKey> keysToClear = new ArrayList<MemCacheKey>();

					while(set.hasNext()) {
						String oauth_token = set.next();
						MemCacheKey listKey = MemCacheConstants.getOAuthTokenKey(oauth_token);
						keysToClear.add(listKey);
					}
					// The set key is added after its members have been read, so the token keys
					// listed in it are found before the set disappears.
					keysToClear.add(hashSetKey);
					clear(MemCacheConstants.OAUTH, keysToClear);
				}
			}

			if(clearAPI) {
				MemCacheKey apiSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(zuid);
				Iterator<String> set = MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH, apiSetKey);
				if(set != null) {
					List<MemCacheKey> keysToClear = new ArrayList<MemCacheKey>();

					while(set.hasNext()) {
						String apiKey = set.next();
						MemCacheKey listKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
						keysToClear.add(listKey);
					}
					keysToClear.add(apiSetKey);
					clear(MemCacheConstants.OAUTH, keysToClear);
				}
			}
		}
	}
	
	/**
	 * Evicts per-user auth-domain keys for an auth domain, and the TFA flag with mail-client keys
	 * when requested and the domain has an MFA policy. The "default" and "saml" domains cover all
	 * org users. Other domains are handled only for PUT, where they cover the domain's users and
	 * the members of any group ids. The key lists are handed to HandlerUtil.clearMemcacheKeys
	 * inside the loops, and clear() runs on both lists at the end.
	 */
	public static void clearUserAuthDomainKeys(Transferer.Method operation, AccountsProto.Account.AuthDomain ad, boolean isTFAClearanceNeeded) {
		try {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			List<MemCacheKey> userKeys = new ArrayList<MemCacheKey>();

			// TFA keys are included only if the caller asked for them and the domain actually has
			// an MFA policy.
			isTFAClearanceNeeded = isTFAClearanceNeeded ?
					Util.authDomainAPI.getMFAPolicy(ad.getParent().getZaid(), ad.getDomainName()) != null : false;

			if(ad.getDomainName().equalsIgnoreCase(AccountsConstants.AuthDomain.DEFAULT.name()) || ad.getDomainName().equalsIgnoreCase("saml")) {
				Iterator<UserLite> orgIterator = IAMProxy._getIAMInstance().getOrgAPI().getOrgUserLitesIterator(IAMUtil.getLong(ad.getParent().getZaid()));
				while(orgIterator.hasNext()) {
					UserLite user = orgIterator.next();
					keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(user.getZuid()), true));
					keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(user.getZuid()), false));
					if(isTFAClearanceNeeded) {
						userKeys.add(MemCacheConstants.getIsTFAEnabledKey(user.getZuid()));
						userKeys.addAll(getMailClientKeys(String.valueOf(user.getZuid())));
					}
					HandlerUtil.clearMemcacheKeys(userKeys, keys);
				}
			} else {
				if (Transferer.Method.PUT == operation) {
					Accounts.UserDomainURI uri = Accounts.getUserDomainURI(ad.getParent().getZaid(), ad.getDomainName());
					for (; uri.hasNext(); ) {

						AccountsProto.Account.AuthDomain.UserDomain[] uds = uri.next();
						if (uds != null) {
							for (AccountsProto.Account.AuthDomain.UserDomain ud : uds) {
								// Group records are expanded to their members, and each member
								// gets the same keys as a directly assigned user.
								if(ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()){
									List<GroupMember> gmembers = Util.GROUPAPI
											.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
									if(gmembers != null) {
										for (GroupMember gmember : gmembers) {
											keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), true));
											keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), false));
											if(isTFAClearanceNeeded) {
												userKeys.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
												userKeys.addAll(getMailClientKeys(String.valueOf(gmember.getZUID())));
											}
											HandlerUtil.clearMemcacheKeys(userKeys, keys);
										}
									}
								}else {
									keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(), true));
									keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(), false));
									if(isTFAClearanceNeeded) {
										userKeys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
										userKeys.addAll(getMailClientKeys(ud.getZuid()));
									}
								}
							}
							HandlerUtil.clearMemcacheKeys(userKeys, keys);
						}
					}
				}
			}
			clear(MemCacheConstants.AUTHDOMAIN, keys);
			clear(MemCacheConstants.USER,userKeys);
		} catch (Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at clearing user auth domains  ", e);
		}
	}
	
	//incr,decr,putMulti methods
	public static long increment(MemCacheConstants poolType, MemCacheKey key) {
		// Increments a counter and returns its new value. A blank key, a CACHE_NOT_INITED error or
		// any other failure returns -1, so a caller cannot tell -1 apart from a counter that
		// really holds -1.
		String keyStr = key == null ? null : key.getKey();
		if((keyStr != null) && (keyStr.trim().length() != 0)) {
			try {
				return MemCacheUtil.getCache(poolType).increment(key);
			} catch (IAMException e) {
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
				}
			} catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "No such key {0} to clear " + " in the pool {1}", new Object[] { key, poolType.getPoolName() });
			}
		}
		return -1;
	}
	
	/**
	 * Same as increment, but also passes expirySec to the cache call.
	 */
	public static long increment(MemCacheConstants poolType, MemCacheKey key, int expirySec) {
		String keyStr = key == null ? null : key.getKey();
		if((keyStr != null) && (keyStr.trim().length() != 0)){
			try {
				return MemCacheUtil.getCache(poolType).increment(key, expirySec);
			} catch (IAMException e) {
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
				}
			}catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "Exception while incrementing key {0} to in the pool {1}", new Object[] { key, poolType.getPoolName() });
			}
		}
		return -1;
	}
	
	/**
	 * Decrements a counter. As with increment, -1 is returned for a blank key or a failure.
	 */
	public static long decrement(MemCacheConstants poolType, MemCacheKey key) {
		String keyStr = key == null ? null : key.getKey();
		if((keyStr != null) && (keyStr.trim().length() != 0)){
			try {
				return MemCacheUtil.getCache(poolType).decrement(key);
			} catch (IAMException e) {
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
				}
			}catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "No such key {0} to clear " + " in the pool {1}", new Object[] { key, poolType.getPoolName() });
			}
		}
		return -1;
	}
	
	/**
	 * Writes several raw strings in one call. A null or empty map is a no-op, and the keys are not
	 * checked for blanks.
	 */
	public static void putMulti(MemCacheConstants poolType, HashMap<MemCacheKey, String> data) {
		if(( data != null) && (data.size() != 0)){
			try {
				MemCacheUtil.getCache(poolType).putMulti(data);
			}  catch (IAMException e){
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "exception during putmulti ", e);
				}
			} catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "Error while put multi in redis "+data.size()+" keys in pool "+poolType.getPoolName(), e);
			}
		}
	}
	
	/**
	 * Serializes each value with Arg, storing "null" for a null value. Entries with a null or
	 * empty key are skipped, and the rest are written in one putMulti.
	 */
	public static void putMultiVO(MemCacheConstants poolType, HashMap<MemCacheKey, VO> data) {
		if(( data != null) && (data.size() != 0)){
			try {
				HashMap<MemCacheKey, String> dataSet = new HashMap<MemCacheKey, String>();
				for(MemCacheKey key: data.keySet())
				{
					if((key != null) && (!(key.getKey().isEmpty())))
					{
						String xmlString = data.get(key) == null ? "null" : new Arg(0, data.get(key)).toXMLString();
						dataSet.put(key, xmlString);
					}
				}
				MemCacheUtil.getCache(poolType).putMulti(dataSet);
			}  catch (IAMException e){
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "exception during putmulti ", e);
				}
			} catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "Error while put multi in redis "+data.size()+" keys in pool "+poolType.getPoolName(), e);
			}
		}
	}
	
	/**
	 * Produces the same XML string that put() stores, with "null" for a null input.
	 */
	public static String convertVOtoString(VO vo)
	{
		String xmlString = (vo == null ? "null" : new Arg(0, vo).toXMLString());
		return xmlString;
	}
	
	/**
	 * Counterpart of putMultiVO for protobuf messages. It uses the same serialization and the same
	 * rules for skipping keys.
	 */
	public static void putMultiMessage(MemCacheConstants poolType,Map<MemCacheKey,Message> data) {
		if(( data != null) && (data.size() != 0)){
			try {
				HashMap<MemCacheKey, String> dataSet = new HashMap<MemCacheKey, String>();
				for(MemCacheKey key: data.keySet())
				{
					if((key != null) && (!(key.getKey().isEmpty())))
					{
						String xmlString = data.get(key) == null ? "null" : new Arg(0, data.get(key)).toXMLString();
						dataSet.put(key, xmlString);
					}
				}
				MemCacheUtil.getCache(poolType).putMulti(dataSet);
			}  catch (IAMException e){
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED){
					MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
				} else{
					MemCacheUtil.LOGGER.log(Level.WARNING, "exception during putmulti ", e);
				}
			} catch(Exception e){
				MemCacheUtil.LOGGER.log(Level.FINE, "Error while put multi in redis "+data.size()+" keys in pool "+poolType.getPoolName(), e);
			}
		}
	}
	
	/**
	 * Builds the key from the org type and ZUID plus the suffix. For example, orgType 3 and ZUID
	 * 42 give "3_42" followed by the suffix, and the suffix constant travels with the key.
	 */
	public static MemCacheKey getDefaultServiceOrgKey(int orgType,long zuid) {
		MemCacheConstants.MemCacheSuffixConstants suffix = MemCacheConstants.MemCacheSuffixConstants.SERVICEORG_DEFAULT_SUFFIX;

		return new MemCacheKey(orgType + "_" + zuid + suffix.getSuffix(), suffix);
	}
	
	/**
	 * The key is the service name, "_", the ZUID and the suffix, and it carries the suffix
	 * constant.
	 */
	public static MemCacheKey getDefaultAppAccountKey(long zuid,String serviceName) {
		MemCacheConstants.MemCacheSuffixConstants suffix = MemCacheConstants.MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;
		return new MemCacheKey(serviceName + "_" + zuid + suffix.getSuffix(), suffix);
	}
	
	/**
	 * Removes the refresh token from the client's token set and evicts the token's own entry.
	 */
	public static void removeIAM2RefreshTokenCache(String clientId, String refreshToken) {
		removeStringFromSet(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientId), refreshToken);
		clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthRefreshTokenKey(refreshToken));
	}
	
	public static void removeIAM2OAuthClientCache(String clientId) {
		clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientKey(clientId));
	}
	
	/**
	 * Returns the OAuth token cached for a hash. With delete set, the entry is read before it is
	 * cleared, which makes this a one-time lookup. An IAMException on the read returns null and
	 * skips the delete.
	 */
	public static String getOAuthTokenFromOAuthTokenHash(String oauthTokenHash, boolean delete)
	{
		try
		{
			MemCacheKey hashSetKey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oauthTokenHash);
			String oauthtoken = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, hashSetKey);
			if(delete)
			{
				clear(MemCacheConstants.OAUTH, hashSetKey);
			}
			return oauthtoken;
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.FINE, "No value to OAuthToken from OauthTokenHash", e);
		}
		return null;
	}
	
	/**
	 * Suffixes for keys that are built only in this class. Unlike the getDefault*Key methods, keys
	 * built from these pass no suffix constant to MemCacheKey.
	 */
	public enum InternalMemCacheSuffixConstants {
		HANDSHAKEID_TOKEN_MAPPING("_handshkId"),               
		OAUTH_RPM_SUFFIX("_oauth_rpm"),
		OAUTH_CLIENT_OPEN_ID_CLAIM("_open_id"),
		OAUTH_DEVICE_CODE_GENERATION_FROM_IP("_dev_code");
		
		String suffix;
		
		InternalMemCacheSuffixConstants(String suffix) {
			this.suffix = suffix;
		}
		public String getSuffix()
		{
			return suffix;
		}
	}

	/**
	 * The key is the handshake id followed by "_handshkId".
	 */
	public static MemCacheKey getHandShakeToTokenMapping(String handshakeId) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.HANDSHAKEID_TOKEN_MAPPING;
		return new MemCacheKey(handshakeId + suffix.getSuffix());
	}
	
	/**
	 * The key is the client id followed by "_oauth_rpm".
	 */
	public static MemCacheKey getOAuthClientRPMKey(String clientId) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_RPM_SUFFIX;
		return new MemCacheKey(clientId + suffix.getSuffix());
	}
	
	/**
	 * Client ZID and user ZUID are joined with "_" and followed by "_open_id", for example
	 * "c1_42_open_id".
	 */
	public static MemCacheKey getOAuthOpenIdClaim(String clientZid, String userZuid) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_CLIENT_OPEN_ID_CLAIM;
		return new MemCacheKey(clientZid +"_"+userZuid+ suffix.getSuffix());
	}
	/**
	 * The caller's key is followed by "_dev_code".
	 */
	public static MemCacheKey getOAuthDeviceCodeGenerationCount(String key) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_DEVICE_CODE_GENERATION_FROM_IP;
		return new MemCacheKey(key + suffix.getSuffix());
	}
	
	/**
	 * A memberStatus of -1 matches no case in the switch, so no activity filter is applied.
	 */
	public static List<AccountMember> loadAccountOrgMembers(String zaid, int orgType,long zaaid, String zarid,int start, int limit) throws IAMException{
		return loadAccountOrgMembers(zaid,orgType,zaaid,zarid,-1,start,limit);
	}
	
	/**
	 * Queries the account members of an app account, filtered by role and activity, and caches
	 * their ZUIDs as a kind-1 member list. It then builds members from that list with start and
	 * limit. A missing zaid is derived from the zaaid. If no ids are found, a null value is
	 * written and the method returns null.
	 */
	public static List<AccountMember> loadAccountOrgMembers(String zaid, int orgType, long zaaid, String zarid, int memberStatus,int start, int limit) throws IAMException
	{
		if( zaid == null) {
			zaid  = RestProtoUtil.getZAIDFromZAAID(zaaid);
		}
		Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, zaaid,orgType);
		Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();
		qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		Criteria criteria = null;
		// A null zarid or "-1" means no role filter.
		if((zarid != null) && !"-1".equals(zarid)) {
			criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID,zarid);
		}
		Criteria criteria2 = null;
		// Status 0, 1 or 2 filters IS_ACTIVE on that value, and -2 means active or inactive (1 or
		// 0). Any other value adds no filter.
		switch(memberStatus){
			case 0:
			case 1:
			case 2:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,memberStatus);
				break;
			case -2:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,0));
				break;
		}
		// Both filters are joined into the role criteria, which is then set below. A lone status
		// filter is set here, and a lone role filter at the next check.
		if((criteria == null) && (criteria2 != null)) {
			qs.setCriteria(criteria2);
		} else if ((criteria != null) && (criteria2 != null)){
			criteria.and(criteria2);
		}
		if( criteria != null) {
			qs.setCriteria(criteria);
		}
		String zuids = getIds(uri, Resource.ACCOUNT_MEMBER);
		if( (zuids == null) || (zuids.isEmpty()) ) {
			// putString writes a null value only when canPutNull allows it for this key; otherwise
			// the call is a no-op.
			putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus,1), null);
			return null;
		}
		putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus,1), zuids);
		return MemCacheUtil.loadAccountMembers(zaid,orgType,zaaid,zuids,start,limit,true);
	}
	
	/**
	 * Returns the ids of all rows behind the URI as one comma list. With ENABLE_GROUP_CONCAT on,
	 * RestProtoUtil.getAllIds does the work. Otherwise pages are fetched until one is null or
	 * empty or the URI has no next, for example pages [1,2] and [3] give "1,2,3". No rows give "".
	 */
	public static String getIds(URI uri, Resource resource) throws IAMException {
		boolean isConcatConfEnabled = (Boolean) AccountsConfiguration.ENABLE_GROUP_CONCAT.getValue(); 
		String delimiter = ",";
		if(isConcatConfEnabled) {		
			return RestProtoUtil.getAllIds(uri);
		}
		StringBuilder idsSB = new StringBuilder();
		for( Message[] users =null; ((users=RestProtoUtil.next(uri)) != null)&&(users.length != 0);)
		{
			if (idsSB.length() > 0) {
				idsSB.append(delimiter);
			}
			idsSB.append(getIdsFromResource(users,resource));
			if(!uri.hasNext()) {
				break;
			}
		}
		return idsSB.toString();
	}
	
	/**
	 * Casts the page to the message type named by resource and joins each row's id with commas. A
	 * resource that does not match the actual page type fails the cast.
	 */
	private static String getIdsFromResource(Message[] messages, Resource resource) {
		StringBuilder id = new StringBuilder();
		String delimiter = ",";
		switch (resource) {
			case ACCOUNT_MEMBER:
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])messages;
				for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
					if (id.length() > 0) {
						id.append(delimiter);
					}
					id.append(member.getZid());
				}
			break;
			case SERVICEORG_MEMBER: 
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])messages;
				for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMember : sorgMembers) {
					if (id.length() > 0) {
						id.append(delimiter);
					}
					id.append(sorgMember.getZuid());
				}
			break;
			case USER:
				AccountsProto.Account.User[] users = (AccountsProto.Account.User[])messages;
				for (AccountsProto.Account.User user : users) {
					if (id.length() > 0) {
						id.append(delimiter);
					}
					id.append(user.getZuid());
				}
			break;	
		}
		return id.toString();
	}
	
	/**
	 * A memberStatus of -1 applies no activity filter.
	 */
	public static List<AccountMember> loadAccountExternalMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException{
		return loadAccountExternalMembers(orgType, zaaid, zarid, -1, start, limit);
	}
	
	
	/**
	 * Lists the service-org members of an app account and caches their ZUIDs as a kind-2 list. It
	 * returns null, without caching, when the app account is not found. A role filter that does
	 * not fit the org type throws AA105.
	 */
	public static List<AccountMember> loadAccountExternalMembers(int orgType, long zaaid, String zarid, int memberStatus, int start, int limit) throws IAMException
	{
		AppAccount appa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if (appa == null) {
			return null;
		}
		// Service-org members are stored under the converted org type, with the original type as
		// the sub-service.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
		Criteria sorgCriteria = null;
		if((zarid != null) && !"-1".equals(zarid)) {
			if(!ServiceOrgUtil.isValidRole(orgType,zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105); //Invalid Role for servicetype
			}
			sorgCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID,zarid);
		}
		Criteria sorgCriteria2 = null;
		switch(memberStatus){
			case 0:
			case 1:
			case 2:
				sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,memberStatus);
				break;
			case -2:
				sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
				break;
		}
		if((sorgCriteria == null) && (sorgCriteria2 != null)) {
			qs.setCriteria(sorgCriteria2);
		} else if ((sorgCriteria != null) && (sorgCriteria2 != null)){
			sorgCriteria.and(sorgCriteria2);
		}
		if( sorgCriteria != null) {
			qs.setCriteria(sorgCriteria);
		}
		String zuids = getIds(uri, Resource.SERVICEORG_MEMBER);
		if( (zuids == null) || (zuids.isEmpty()) ) {
			putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus, 2), null);
			return null;
		}
		putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus, 2), zuids);
		// Members are built under the current client-portal ZAID rather than a zaid resolved from
		// the app account.
		return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(),orgType,zaaid,zuids,2,start,limit,true);
	}
	
	public static List<AccountMember> loadAccountAllMembers(int orgType,long zaaid,String zarid,int start,int limit ) throws IAMException{
		return loadAccountAllMembers(orgType,zaaid,zarid,-1,start,limit);
	}
	
	/**
	 * Collects account members first and then service-org members, with the same role and status
	 * filters, and caches the joined ZUIDs as a kind-0 list. If there are no account members, a
	 * null value is written and null is returned without querying service-org members.
	 */
	public static List<AccountMember> loadAccountAllMembers(int orgType,long zaaid,String zarid,int memberStatus,int start,int limit) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Accounts.AccountMemberURI auri = Accounts.getAccountMemberURI(zaid, zaaid,orgType);
		Accounts.AccountMemberURI.AccountMemberURIQueryString aqs = auri.getQueryString();
		aqs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		Criteria criteria = null;
		if((zarid != null) && !"-1".equals(zarid)) {
			if(!ServiceOrgUtil.isValidRole(orgType,zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
			criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID,zarid);
		}
		Criteria criteria2 = null;
		switch(memberStatus){
			case 0:
			case 1:
			case 2:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,memberStatus);
				break;
			case -2:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,0));
				break;
		}
		if((criteria == null) && (criteria2 != null)) {
			aqs.setCriteria(criteria2);
		} else if ((criteria != null) && (criteria2 != null)){
			criteria.and(criteria2);
		}
		if( criteria != null) {
			aqs.setCriteria(criteria);
		}
		String accountMemberZuids = getIds(auri, Resource.ACCOUNT_MEMBER);
		if( (accountMemberZuids == null) || (accountMemberZuids.isEmpty()) ) {
			putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus, 0), null);
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
		Criteria sorgCriteria = null;
		if((zarid != null) && !"-1".equals(zarid)) {
			if(!ServiceOrgUtil.isValidRole(orgType,zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105); //Invalid Role for servicetype
			}
			sorgCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID,zarid);
		}
		Criteria sorgCriteria2 = null;
		switch(memberStatus){
			case 0:
			case 1:
			case 2:
				sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,memberStatus);
				break;
			case -2:
				sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
				break;
		}
		if((sorgCriteria == null) && (sorgCriteria2 != null)) {
			qs.setCriteria(sorgCriteria2);
		} else if ((sorgCriteria != null) && (sorgCriteria2 != null)){
			sorgCriteria.and(sorgCriteria2);
		}
		if( sorgCriteria != null) {
			qs.setCriteria(sorgCriteria);
		}
		String sorgMemberZuids = getIds(uri, Resource.SERVICEORG_MEMBER);
		// Service-org ids are appended after a comma, for example "1,2" and "9" give "1,2,9". Ids
		// present in both sources are not merged.
		if( !((sorgMemberZuids == null) || (sorgMemberZuids.isEmpty())) ) {
			accountMemberZuids = accountMemberZuids + ',';
			accountMemberZuids = accountMemberZuids + sorgMemberZuids;
		} 
		putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType,zaaid,zarid!=null?zarid:"-1",memberStatus,0), accountMemberZuids);	
		return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(),orgType,zaaid,accountMemberZuids,0,start,limit,true);
	}
	
	public static void clearGroupSyncServicesCache(AccountsProto.Account.Group.GroupSyncServices grpSync) {
		MemCacheKey key = MemCacheConstants.getGroupsWithServiceResourceIdKey(Long.parseLong(grpSync.getParent().getZaid()),grpSync.getServiceResourceId());
		key = MemCacheConstants.getGroupSyncSettingsStatusKey(Long.parseLong(grpSync.getParent().getZaid()),Long.parseLong(grpSync.getParent().getZgid()),grpSync.getIsEnabled());
		key = MemCacheConstants.getGroupSyncSettingsWithAppIdKey(Long.parseLong(grpSync.getParent().getZaid()),Long.parseLong(grpSync.getParent().getZgid()),Integer.parseInt(grpSync.getAppId()));
		key = MemCacheConstants.getGroupSyncSettingsWithAppIdResourceTypeKey(Long.parseLong(grpSync.getParent().getZaid()),Long.parseLong(grpSync.getParent().getZgid()),Integer.parseInt(grpSync.getAppId()),grpSync.getServiceResourceType());
	}
	
	/**
	 * Tells getIds and getIdsFromResource which message type a page holds; each constant also
	 * carries a display name.
	 */
	public static enum Resource{
		ACCOUNT_MEMBER("AccountMember"),SERVICEORG_MEMBER("ServiceOrgMember"),USER("User");//No I18N
		public String name;
		
		Resource(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
}
