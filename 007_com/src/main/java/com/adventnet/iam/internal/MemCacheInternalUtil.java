/*
 * Invalidates and writes cache entries for identity data: users, orgs, groups, tickets, OAuth
 * tokens, service orgs and app accounts. Clear methods build MemCacheKey lists and pass them in
 * one batch per pool to the clear helpers, which delegate to CacheInternalUtil; many first read
 * current data from the cache or the REST/proto layer to learn which dependent keys exist. Put
 * helpers serialize VOs and messages to XML through Arg, store "null" or the MemCacheUtil null
 * sentinels for null values, and log cache failures instead of throwing. The load methods query
 * members by role and status, cache the comma-joined id list, then resolve the members.
 * publishMemCacheConstants runs initConstants before comparing the suffix table stored in the
 * cache.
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
import com.adventnet.iam.OrgPolicy;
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
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static methods; the one field is a logger, and most methods log through
 * MemCacheUtil.LOGGER instead of it.
 */
public class MemCacheInternalUtil {
	public static final Logger LOGGER = Logger.getLogger(MemCacheInternalUtil.class.getName());

	/**
	 * Every single-key clear in this class ends here, and every batch clear ends in the list
	 * overload below, so the removal logic itself lives in CacheInternalUtil.
	 */
	public static void clear(MemCacheConstants poolType, MemCacheKey key) {
		CacheInternalUtil.clear(poolType, key);
	}

	public static void clear(MemCacheConstants poolType, List<MemCacheKey> keys) {
		CacheInternalUtil.clear(poolType, keys);
	}

	/**
	 * Removes the entry for one named location of the org; the org's location list key is left
	 * alone.
	 */
	public static void clearOrgLocationObject(long ZOID, String locationName)
	{
		clear( MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationKey( ZOID, locationName) );
	}

	/**
	 * Lists the org's locations through the org API and clears each location entry, then clears
	 * the location list key.
	 */
	public static void clearAllOrgLocationObject(long ZOID)
	{
		try
		{
			List<OrgLocation> locations = MemCacheUtil.getOrgAPI().getAllOrgLocation(ZOID);
			if(locations == null)
			{
				// A null location list returns here, so the list key at the end is not cleared in
				// that case.
				return;
			}
			for(OrgLocation location : locations)
			{
				clearOrgLocationObject(ZOID, location.getLocationName());
			}
		}
		catch(IAMException e)
		{
			// A cache that is not initialised is logged at INFO with just the message; any other
			// IAM error, and any other exception, is logged at WARNING with its stack trace.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		}
		catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
		}
		// Runs after either catch, so a failed lookup still clears the list key even though the
		// per-location entries could not be found.
		clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(ZOID));
	}

	/**
	 * The -1 validity is passed down unchanged to the four-argument putString.
	 */
	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo) {
		put(poolType, key, vo, -1);
	}

	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo, long validity) {
		
		// A null key or an empty key string writes nothing and raises no error.
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		// A null VO is stored as the literal string "null" instead of being skipped, so the key is
		// still written; a non-null VO is wrapped in an Arg at index 0 and serialized to XML.
		String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();

		putString(poolType, key, xmlString, validity);
	}

	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value) {
		putString(poolType, key, value, -1);
	}
	
	/**
	 * Forwards to CacheInternalUtil with keepTTL false, so validity is the only expiry control on
	 * this path.
	 */
	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value, long validity)
	{
		CacheInternalUtil.putString(poolType, key, value,validity, false);
	}
	
	/**
	 * Unlike the other putString overloads, this one goes straight to the pool cache and decides
	 * expiry itself from keepTTL and the key's expire flag.
	 */
	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value, boolean keepTTL)
	{
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		try
		{
			// A null value is written only when MemCacheUtil.canPutNull allows it for this key;
			// otherwise the call returns before touching the cache.
			if(value == null && !MemCacheUtil.canPutNull(key)){
				return;
			}
			// Once past the null check, a null value is turned into the string "null", which is
			// the form the expiry branch below tests for.
			value = value == null ? "null" : value;
			// With keepTTL true the flag goes to the cache put as is, whatever the value.
			if(keepTTL){
				MemCacheUtil.getCache(poolType).put(key, value,keepTTL);
			}else {
				// Only expire-flagged keys holding "null" get IAM2_REDIS_CACHE_EXPIRE_TIMEOUT as
				// their expiry. For example, an expire-flagged key with a null value that
				// canPutNull allows gets that timeout; the same key with a real value falls to the
				// plain put below.
				if(key.isExpireCacheKey()&&"null".equals(value)){
					MemCacheUtil.getCache(poolType).put(key, value,AccountsConfiguration.IAM2_REDIS_CACHE_EXPIRE_TIMEOUT.toLongValue());	
				}else {
					MemCacheUtil.getCache(poolType).put(key, value);
				}
			}
		}
		catch (IAMException e)
		{
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while updating String with keepTTL",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while updating String with keepTTL",e);
		}
	}
	
	public static void putBytes(MemCacheConstants poolType, MemCacheKey key, byte[] bs)
	{
		if (key == null || "".equals(key.getKey())) {
			return;
		}
		try {
			// A null array is replaced by the shared MemCacheUtil.NULLBYTE sentinel, so a null
			// payload is still stored.
			bs = bs == null ? MemCacheUtil.NULLBYTE : bs;
			MemCacheUtil.getCache(poolType).put(key,bs);
		} catch(IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting Bytes in redis",e);
			}
		} catch(Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting Bytes in redis",e);
		}
	}

	// VO & list Put methods
	public static void putHashMapVO(MemCacheConstants poolType, MemCacheKey key, HashMap<MemCacheKey, VO> hash)
	{
		// Returns without writing when the pool or key is missing, the key string is empty, or
		// IAMUtil.isValidMap rejects the map.
		if (poolType == null || key == null || "".equals(key.getKey()) || !IAMUtil.isValidMap(hash))
		{
			return;
		}
		HashMap<String, String> hashMap = new HashMap<String, String>(hash.size());
		try
		{
			// Each field name is the entry key's string form, and each value is that entry's VO
			// serialized the same way put does it.
			for (Map.Entry<MemCacheKey, VO> hashVal : hash.entrySet())
			{
				// Entries with a null VO are left out of the stored map entirely rather than
				// stored as "null".
				if (hashVal.getValue() != null )
				{
					String xmlString = new Arg(0, hashVal.getValue()).toXMLString();
					hashMap.put(hashVal.getKey().getKey(), xmlString);
				}
			}
			// All fields go to the cache in one putHashMap call; any exception from serialization
			// or the write is caught below and only logged.
			putHashMap(poolType, key, hashMap);
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while putting VO in redis HashMap", e);
		}
	}

	/**
	 * The -1 expiry selects the putHashMap overload without an expiry argument.
	 */
	public static void putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> hash) {
		putHashMap(poolType, key, hash, -1);
	}
		
	public static void putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> hash, int expirySec) {
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		try{
			// A null map is replaced by the shared MemCacheUtil.NULLMAP sentinel before it is
			// written.
			hash = hash == null ? MemCacheUtil.NULLMAP : hash;
			// Only exactly -1 means no expiry; every other value, including 0, is handed to the
			// cache as the expiry in seconds.
			if( expirySec == -1 ) {
				MemCacheUtil.getCache(poolType).putHashMap(key, hash);
			} else {
				MemCacheUtil.getCache(poolType).putHashMap(key, hash, expirySec);
			}
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting map in redis",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	public static void addToList(MemCacheConstants poolType, MemCacheKey key, List<String> values) {
		addToList(poolType, key, -1,  values);
	}
		
	/**
	 * Appends the values to the list at key; a null list becomes MemCacheUtil.NULL_LIST, and
	 * expirySec -1 picks the overload without an expiry.
	 */
	public static void addToList(MemCacheConstants poolType, MemCacheKey key, int expirySec, List<String> values) {
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		try{
			values = values == null ? MemCacheUtil.NULL_LIST : values;
			if( expirySec == -1 ) {
				MemCacheUtil.getCache(poolType).addToList(key, values);
			} else {
				MemCacheUtil.getCache(poolType).addToList(key, expirySec, values);
			}
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting map in redis",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Same key checks and null-list handling as addToList, but calls the cache's setList, with no
	 * expiry argument.
	 */
	public static void setList(MemCacheConstants poolType, MemCacheKey key, List<String> values) {
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		try{
			values = values == null ? MemCacheUtil.NULL_LIST : values;
			MemCacheUtil.getCache(poolType).setList(key, values);
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting map in redis",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	public static void setList(MemCacheConstants poolType, MemCacheKey key, int expirySec, List<String> values) {
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		try{
			values = values == null ? MemCacheUtil.NULL_LIST : values;
			// Unlike addToList, this overload forwards expirySec as given, with no special
			// handling of -1.
			MemCacheUtil.getCache(poolType).setList(key, expirySec, values);
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"Exception while putting map in redis",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}
	
	
	// Clear OrgDomainObject
	/**
	 * @param domainName - domain name
	 * @param portalId - client portal id, null for not client
	 */
	public static void clearOrgDomainObject(String domainName, String portalId) {
		// Builds three keys: the plain domain key stored with a null portal id, the domain key
		// under portalId, and the client domain key under portalId. When portalId is null, the
		// first two keys are built from the same arguments.
		List<MemCacheKey> memCacheKeys = new ArrayList<MemCacheKey>(2);
		
		//Normal domain key, stored with null as the client portal id
		memCacheKeys.add(MemCacheConstants.getOrgDomainKey(null, domainName)); 
		
		memCacheKeys.add(MemCacheConstants.getOrgDomainKey(portalId, domainName));
		memCacheKeys.add(MemCacheConstants.getClientOrgDomainKey(portalId, domainName));
		clear(MemCacheConstants.ORG_DOMAIN, memCacheKeys);
	}
	
	/**
	 * Clears the whole cached policy object for the org in the ORG_POLICY pool.
	 */
	public static void clearOrgPolicyObject(long ZOID) {
		clear(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyKey(ZOID));
	}

	/**
	 * The org policy map holds each policy under both its name and its policy id, so both fields
	 * are removed; a null policy removes nothing.
	 */
	public static void clearPolicyInMap(String ZOID, OrgPolicy.Policy policy) {
		if(policy != null) {
			removeFromHashMap(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyMapKey(ZOID), policy.getName());
			removeFromHashMap(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyMapKey(ZOID), policy.getPolicyID());
		}
	}
	
	//Clear Group Object
	public static void clearAllUserGroups( long ZUID )
	{
		try
		{
			// Per group the user belongs to, three keys are cleared: the user's membership entry,
			// the user's invited entry keyed by the id as a string, and the group's own object.
			List<Long> groups = Util.USERAPI.getUserGroupIds(ZUID);
			List<MemCacheKey> groupKey;
			if(groups != null) {
				groupKey = new ArrayList<MemCacheKey>(groups.size() * 3);
				for(long zgid : groups) {
					groupKey.add( MemCacheConstants.getGroupMemberKey( zgid, ZUID ) );
					groupKey.add( MemCacheConstants.getGroupInvitedMemberKey(zgid, ZUID+""));
					groupKey.add( MemCacheConstants.getGroupZGIDKey(zgid));
				}
				clear( MemCacheConstants.GROUP, groupKey );
			}
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
		}
		// Outside the try, so the user's group list keys are cleared even when the group lookup
		// fails; silent true also clears the personal group list key.
		clearUserGroupsListKey(ZUID, null, true);
	}
	
	
	public static void clearAllOrgDomainObject( long ZOID ) {
		// Keys accumulate here across both the per-domain loop and the list keys below, and are
		// cleared in a single call at the end.
		List<MemCacheKey> keys = new ArrayList<>();//for domain
		try {
			List<OrgDomain> allOrgDomain = MemCacheUtil.getOrgAPI().getAllOrgDomain(ZOID, AccountsConstants.OrgDomainType.ALL);
			// A null domain list returns before the list keys are added, so nothing is cleared in
			// that case.
			if(allOrgDomain == null) {
				return;
			}
			String zaid = String.valueOf(ZOID);
			for(OrgDomain domain : allOrgDomain) {
				// Shared domains are cached under the org id as a string, other domains under a
				// null owner, so each key is rebuilt with the matching first argument.
				if(domain.getDomainType().isSharedDomain()) {
					keys.add(MemCacheConstants.getOrgDomainKey(zaid, domain.getDomainName()));
				} else {
					keys.add(MemCacheConstants.getOrgDomainKey(null, domain.getDomainName()));
				}
			}
		} catch (Exception ex){
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the org domain objects in memcache", ex);
		}
		// One list key per type allowed by OrgDomainType.ALL; these are added even when the domain
		// lookup threw, together with whatever per-domain keys were gathered before the failure.
		for (int type : AccountsConstants.OrgDomainType.ALL.getAllowedTypes()) {
			keys.add(MemCacheConstants.getOrgDomainListKey(ZOID, type));
		}
		clear(MemCacheConstants.ORG_DOMAIN, keys);
	}
	
	public static void clearAllOrgObject( long ZOID ) {
		try {
			// Everything, including the final clear, is inside the try, so an exception from
			// getOrg or getAllOrgDomain clears nothing.
			Org org = MemCacheUtil.getOrgAPI().getOrg(ZOID);
			List<MemCacheKey> keys = new ArrayList<>();
			// Screen-name keys are gathered only when the org exists and has domains; the ZOID key
			// below is cleared even when getOrg returns null.
			if(org != null) {
				List<OrgDomain> domains = MemCacheUtil.getOrgAPI().getAllOrgDomain(ZOID);
				if(domains != null) {
					for(OrgDomain domain : domains) {
						MemCacheKey m = MemCacheConstants.getOrgScreenNameKey(domain.getDomainName());
						// getOrgScreenNameKey may return null for a domain name, and such results
						// are skipped rather than passed to clear.
						if(m != null) {
							keys.add(m);
						}
					}
				}
			}
			keys.add(MemCacheConstants.getOrgZOIDKey(ZOID));
			clear( MemCacheConstants.ORG, keys);
		} catch (Exception ex) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the org object in memcache", ex);
		}
	}


	public static void clearTicketsCacheForADTToken(String zaid, String zuid, String adtToken) {
		try {
			AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] userBDTs = (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])RestProtoUtil.GETS(Accounts.getUserBaseDomainTokenURI(zaid, zuid, adtToken));
			if(userBDTs != null && userBDTs.length > 0) {
				List<String> tickets = new ArrayList<String>();
				for(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken userBDT : userBDTs) {
					// Each ticket id is the all-domains token and a base-domain token joined by
					// "#", for example "ADT#BDT"; clearTokenPairTokens builds ticket ids in the
					// same form.
					tickets.add(adtToken + "#" + userBDT.getBaseDomainToken());
				}
				removeTickets(tickets);
			}
		} catch(Exception ex) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the Ticket V0 objects for ADTToken in memcache", ex);
		}
	}

	// Clear Ticket Object
	public static void removeTicket(final String ticket)
	{
		// Clears four TICKET keys for the ticket, plus the token-pair key when
		// AccountsUtil.isTokenPairAPI accepts the ticket.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add( MemCacheConstants.getTicketKey( ticket) );
		keys.add( MemCacheConstants.getTicketVOKey( ticket ) );
		keys.add( MemCacheConstants.getTicketAuditKey( ticket ) );
		keys.add( MemCacheConstants.getTicketKeysListKey( ticket ) );
		if(AccountsUtil.isTokenPairAPI(ticket)) {
			keys.add( MemCacheConstants.getTokenPairAPITokenKey(ticket));
		}
		clear( MemCacheConstants.TICKET, keys );

		// The app-service audit key lives in the separate TICKET_AUX pool, so it needs its own
		// clear call.
		List<MemCacheKey> keys1 = new ArrayList<MemCacheKey>(2);
		keys1.add(MemCacheConstants.getAppServiceAuditKey(ticket));
		clear( MemCacheConstants.TICKET_AUX, keys1 );
	}
	
	public static void removeTickets(List<String> tickets) {
		if(tickets != null && !tickets.isEmpty()) {
			// Builds the same key set per ticket as removeTicket, but across all tickets, so the
			// whole list costs two clear calls: one for TICKET and one for TICKET_AUX. A null or
			// empty list does nothing.
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(tickets.size()*4);
			List<MemCacheKey> keys1 = new ArrayList<MemCacheKey>(tickets.size()*2);
			for(String ticket : tickets) {
				keys.add( MemCacheConstants.getTicketAuditKey(ticket));
				keys.add( MemCacheConstants.getTicketKey(ticket));
				keys.add( MemCacheConstants.getTicketVOKey(ticket));
				keys.add( MemCacheConstants.getTicketKeysListKey(ticket) );
				if(AccountsUtil.isTokenPairAPI(ticket)) {
					keys.add( MemCacheConstants.getTokenPairAPITokenKey(ticket));
				}
				keys1.add( MemCacheConstants.getAppServiceAuditKey(ticket));
			}
			clear( MemCacheConstants.TICKET, keys);
			clear( MemCacheConstants.TICKET_AUX, keys1 );
		}
	}


	/**
	 * To remove all tickets related to the OAuth access token (API called or service specific token was called)
	 * 
	 * @param oauthToken
	 */
	public static void removeOAuthAccessToken(final String oauthToken){
		MemCacheKey key=MemCacheConstants.getOAuthServiceListKey(oauthToken);
		// The service list key is a set naming every service the token was used with; it is read
		// here, before it is itself cleared further down, because those names are the only way to
		// build the per-service keys.
		Iterator<String> servEntry= MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH,key);
		if(servEntry!=null){
			List<MemCacheKey> oauthServiceTokenKey=new ArrayList<MemCacheKey>();
			while(servEntry.hasNext()){
				String lisVal=servEntry.next();
				oauthServiceTokenKey.add(MemCacheConstants.getOauthTokenOrgIdForService(oauthToken, lisVal));
				oauthServiceTokenKey.add(MemCacheConstants.getOauthTokenOrgIdForServiceNew(oauthToken, lisVal));
				oauthServiceTokenKey.add(MemCacheConstants.getOAuthTokenScopesKey(oauthToken, lisVal));
			}
			clear(MemCacheConstants.OAUTH, oauthServiceTokenKey);
		}
		// After the per-service keys, the set key itself and the token's IP list, authorized
		// device, token, JTI-valid and JWT audit keys are cleared in one call.
		List<MemCacheKey> keys=new ArrayList<MemCacheKey>(5);
		keys.add(key);
		keys.add(MemCacheConstants.getOAuthTokenIPListKey(oauthToken));
		keys.add(MemCacheConstants.getOAuthTokenAuthorizedDeviceKey(oauthToken));
		keys.add(MemCacheConstants.getOAuthTokenKey(oauthToken));
		keys.add(MemCacheConstants.getJTIIDValidKey(oauthToken));
		keys.add(MemCacheConstants.getJWTIDAuditKey(oauthToken));

		clear(MemCacheConstants.OAUTH,keys);
	}
	
	public static void removeOAuthApiToken(final String oauthToken){
		MemCacheKey key=MemCacheConstants.getOAuthServiceListApiKey(oauthToken);

		// Same order as removeOAuthAccessToken: read the API service set first, clear the
		// per-service scope and audit keys, then clear the set key and the API token key.
		Iterator<String> servEntry= MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH,key);
		if(servEntry!=null){
			List<MemCacheKey> oauthServiceTokenKey=new ArrayList<MemCacheKey>();
			while(servEntry.hasNext()){
				String lisVal=servEntry.next();
				oauthServiceTokenKey.add(MemCacheConstants.getApiTokenScopesKey(oauthToken, lisVal));
				oauthServiceTokenKey.add(MemCacheConstants.getApiTokenAuditKey(oauthToken, lisVal));

			}
			clear(MemCacheConstants.OAUTH, oauthServiceTokenKey);
		}
		
		List<MemCacheKey> keys=new ArrayList<MemCacheKey>(2);
		keys.add(key);
		keys.add(MemCacheConstants.getApiTokenKey(oauthToken));
		clear(MemCacheConstants.OAUTH,keys);
	}

	//Clear ISC tickets of user
	public static void clearISCTickets( long zuid )
	{
		try
		{
			// A zuid of -1 skips the lookup and clears nothing.
			if(zuid != -1)
			{
				AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", zuid);
				// Fetches the user's ISC tickets through one GETS on the ticket URI and removes
				// each ticket's cache entries.
				AgentResourceProto.ZAID.ZUID.ISCTicket[] iscts = (AgentResourceProto.ZAID.ZUID.ISCTicket[]) RestProtoUtil.GETS(iscTicketURI);
				if(iscts != null){
					for(AgentResourceProto.ZAID.ZUID.ISCTicket isct : iscts){
						removeISCTicket(isct.getIscTicket());
					}
				}
				// Only the page returned by that single GETS is cleared; when the URI reports more
				// results, that is only logged at INFO.
				if(iscTicketURI.hasNext()){
					MemCacheUtil.LOGGER.log(Level.INFO, "@@@@ISCTICKETREMOVEDEBUG: user isctickets more than limit zuid : {0}", zuid);
				}
			}

		}
		catch(Exception ex)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the isc ticket objects for removing user ticket in memcache", ex );
		}
	}

	public static void removeISCTicket(final String iscTicket){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
				// Clears five TICKET keys for the ISC ticket, including the shared ticket audit
				// key, plus its clearable-keys list key, and then the app-service audit key in
				// TICKET_AUX.
				keys.add( MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket) );
				keys.add( MemCacheConstants.getISCTicketKeysListKey(iscTicket)	);
				keys.add( MemCacheConstants.getISCTicketKey(iscTicket) );
				keys.add( MemCacheConstants.getTicketAuditKey(iscTicket));
				keys.add( MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
				MemCacheKey listKey =  MemCacheConstants.getISCTicketClearableKeysListKey(iscTicket);
				keys.add(listKey);
		clear( MemCacheConstants.TICKET, keys );

		List<MemCacheKey> keys1 = new ArrayList<MemCacheKey>(2);
		keys1.add(MemCacheConstants.getAppServiceAuditKey(iscTicket));
		clear( MemCacheConstants.TICKET_AUX, keys1 );
	
	}



	//Clear GroupMember Object
	public static void deleteGroup(long zgid){
		
		// The steps run in order: load the group, clear org group lists if it is an org group,
		// clear invited-member keys, clear member keys, and finally clear the group's own keys
		// outside the try.
		try{
			
			com.adventnet.iam.Group g=Util.GROUPAPI.getGroup(zgid);
			
			if(g!=null){
				if(g.isOrgGroup()){
					// Only the list and count keys for this group's type are cleared, not every
					// type.
					clearAllOrgGroupsListKeys(g.getZOID(), g.getType());
				}
				List<GroupMember> gms=Util.GROUPAPI.getInvitedMembers(zgid);

				if(gms!=null){
					List<MemCacheKey> invMemberKey=new ArrayList<MemCacheKey>(gms.size()*2+1);

					invMemberKey.add(MemCacheConstants.getGroupInvitedMemberIDsKey(g.getZGID()));

					for(GroupMember m:gms){

						// Invited members with a real zuid also lose their group list keys and
						// their invited-group list key.
						if(m.getZUID()!=-1)
						{
							clearUserGroupsListKey(m.getZUID(), g.getZaid(),false);
							invMemberKey.add(MemCacheConstants.getUserInvitedGroupListKey(m.getZUID()));
						}

						// An invitee without a zuid (-1) is keyed by user name; one with a zuid is
						// keyed by the zuid as a string, matching how clearAllUserGroups builds
						// the invited key.
						String memberId=m.getZUID()==-1?m.getUserName():m.getZUID()+"";

						invMemberKey.add(MemCacheConstants.getGroupInvitedMemberKey(g.getZGID(), memberId));

					}

					clear(MemCacheConstants.GROUP, invMemberKey);
				}

			}

			// loadGroupMemberIDs reads the member-ZUIDs key first, so it must run before that key
			// is cleared below, or the member ids would have to come from the backend.
			List<Long> groupMemberIDs = loadGroupMemberIDs( zgid );

			if(groupMemberIDs!=null){
				List<MemCacheKey> groupMemberKey=new ArrayList<MemCacheKey>((groupMemberIDs.size()==1?1:groupMemberIDs.size())+1);
	
				
				groupMemberKey.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
	
				for(long m:groupMemberIDs){
			
					groupMemberKey.add(MemCacheConstants.getGroupMemberKey(zgid, m));
					
					// Each member's group list keys are cleared with silent false, so the personal
					// group list key is cleared only when the group's zaid equals
					// PERSONAL_GROUP_SPACE.
					clearUserGroupsListKey(m, g.getZaid(),false);
	
				}
				clear(MemCacheConstants.GROUP, groupMemberKey);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at clearing all group cache ", e);
		}
		
		// Outside the try, so the count, group object and both logo keys are cleared even when the
		// member lookups failed.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);

		keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));
		keys.add(MemCacheConstants.getGroupLogoExistKey(zgid));	
		keys.add(MemCacheConstants.getGroupLogoKey(String.valueOf(zgid)));
		clear(MemCacheConstants.GROUP, keys);

	}


	//	photo related methods parameterized expirySeconds
	public static boolean addPhoto(String userid, int fileSizeType, byte[] file, int expirySec) {
		try {
			// Returns true once the cache put is made and false after any caught failure; a null
			// file is stored as MemCacheUtil.NULLBYTE.
			file = file == null ? MemCacheUtil.NULLBYTE : file;
			MemCacheUtil.getCache(MemCacheConstants.PHOTO).put(MemCacheConstants.getPhotoKey(userid, fileSizeType), file, expirySec);
			return true;
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
		return false;
	}

	//	photo related methods
	public static void addPhoto(String userid, int fileSizeType, byte[] file) {
		// Same write as the version above but with no expiry and no success result for the caller.
		try {
			file = file == null ? MemCacheUtil.NULLBYTE : file;
			MemCacheUtil.getCache(MemCacheConstants.PHOTO).put(MemCacheConstants.getPhotoKey(userid, fileSizeType), file );
		}
		catch(IAMException e){
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
		}
	}

	public static void deletePhoto(final String id) {
		// One key per PhotoUtil.Size plus the last-modified key; with three sizes that is four
		// keys in one clear call.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(PhotoUtil.Size.values().length + 1);
		for(PhotoUtil.Size size : PhotoUtil.Size.values()){
			keys.add(MemCacheConstants.getPhotoKey(id, size.fileSizeType));
		}
		keys.add(MemCacheConstants.getPhotoKeyForLastModifiedTime(id));
		clear(MemCacheConstants.PHOTO, keys);
	}


	//User Object Related works
	public static void clearUsedUserAccounts(long zuid){
		String serviceIds=MemCacheUtil.get(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid));
		// The list value was read on the line above, before its key is cleared here, because it is
		// the only source of the service ids whose keys follow.
		clear( MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey(zuid) );
		if(serviceIds!=null && !MemCacheUtil.isNullValue(serviceIds)){
			// The value holds comma-separated service ids; for example "3,7" yields the
			// used-account keys for service 3 and service 7. A missing value or the null marker
			// skips this step.
			String[] serviceIdsArr=serviceIds.split(",");
			List<MemCacheKey> usedUserAccountKey=new ArrayList<MemCacheKey>(serviceIdsArr.length);
			for(String serviceId:serviceIdsArr){
				usedUserAccountKey.add(MemCacheConstants.getUsedUserAccountKey(zuid, IAMUtil.getInt(serviceId)));
			}
			clear(MemCacheConstants.USER,usedUserAccountKey);
		}
	}

	

	// Begin Service Org Related ...
	public static void clearSerivceOrgMember(int orgType, long zsoid, long zuid) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		// Clears the member entry, the user's org lists and role-based lists, and the org's member
		// counts in the SERVICEORG pool.
		keys.add(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid));
		keys.add( MemCacheConstants.getUserServiceOrgsRoleBased( zuid, AppServiceMember.UserRole.ADMIN.getRoleInt() ) );
		keys.add( MemCacheConstants.getUserServiceOrgsRoleBased( zuid, AppServiceMember.UserRole.MODERATOR.getRoleInt() ) );
		keys.add( MemCacheConstants.getUserServiceOrgsRoleBased( zuid, AppServiceMember.UserRole.NORMAL.getRoleInt() ) );
		keys.add( MemCacheConstants.getUserServiceOrgsRoleBased( zuid, AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() ) );
		// Role -1 is cleared next to the four named roles, so the role-independent list goes too.
		keys.add( MemCacheConstants.getUserServiceOrgsRoleBased( zuid, -1 ) );

		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType, zsoid));
		// The members-count hash is cleared on its own, ahead of the batch below.
		clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, String.valueOf(zsoid)));
		// The three list variants -1, 0 and 1 are cleared together for the user.
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, -1));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, 0));
		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, 1));
		clear(MemCacheConstants.SERVICEORG, keys);
	}

	
	public static void clearServiceOrgMemberIteratorKeys(int orgType, String zsoid, long zuid){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(20);
		// Member list keys for each status, alone and combined with each role
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -1, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 1, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 0, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 3, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 2, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 4, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -3, -1));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -2, -1));
		// After the eight status-only keys come status -1 and statuses 1, 0, 3, 2, 4, -3 and -2,
		// each with the ADMIN, MODERATOR and NORMAL roles, for 8 + 24 = 32 keys in all.
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -1, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -1, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -1, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 1, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 1, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 1, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 0, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 0, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 0, AppServiceMember.UserRole.NORMAL.getRoleInt()));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 3, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 3, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 3, AppServiceMember.UserRole.NORMAL.getRoleInt()));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 2, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 2, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 2, AppServiceMember.UserRole.NORMAL.getRoleInt()));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 4, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 4, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, 4, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -3, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -3, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -3, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -2, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -2, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, -2, AppServiceMember.UserRole.NORMAL.getRoleInt()));

		clear(MemCacheConstants.SERVICEORG, keys);
	}


	public static void clearServiceOrgMember(int orgType, long zsoid, long zuid, int status, String zarid, boolean isServiceOrg) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		// The member list keys below take a last argument of 0, 1 or 2, the same values used in
		// the list keys that loadAccountAllMembers, loadAccountOrgMembers and
		// loadAccountExternalMembers write.
		keys.add(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid));

		keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.ADMIN.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.MODERATOR.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.NORMAL.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt()));
		keys.add(MemCacheConstants.getUserServiceOrgsRoleBased(zuid, -1));

		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType, zsoid));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType, zsoid, -1));
		keys.add(MemCacheConstants.getServiceOrgMembersCountKey(orgType, zsoid, status));

		// isServiceOrg chooses between the type-2 lists written by loadAccountExternalMembers and
		// the type-1 lists written by loadAccountOrgMembers; the type-0 combined lists below are
		// cleared in both cases.
		if (isServiceOrg) {
			// Each type is cleared for role "-1" and for zarid, each without a status, with the
			// given status and with -2, since the load methods store role-less lists under "-1".
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", 2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", status, 2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", -2, 2));

			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, 2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, status, 2));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, -2, 2));
		} else {
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", 1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", status, 1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", -2, 1));

			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, 1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, status, 1));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, -2, 1));
		}
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", status, 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", -2, 0));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, status, 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, zarid, -2, 0));
		
		// The count hash key is cleared separately before the batch of list keys.
		clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, String.valueOf(zsoid)));
		clear(MemCacheConstants.SERVICEORG, keys);
	}

	public static void clearSerivceOrgDomain(int orgType, long zsoid, String domain, int environment) {
		// Resolves the org type and expands it to its child org types; the keys are cleared for
		// each of them, and a null or empty result clears nothing.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
		List<AccountsConstants.OrgType> types =  AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if(types!=null && !types.isEmpty()){
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size()*2);
				for(AccountsConstants.OrgType type : types){
					// Three keys per child type: the domain lookup, the domain list for the given
					// environment, and the domain list for environment -1.
					keys.add(MemCacheConstants.getServiceOrgDomainKey(type.getType(),domain));
					keys.add(MemCacheConstants.getServiceOrgDomainListKey(type.getType(),zsoid,environment));
					keys.add(MemCacheConstants.getServiceOrgDomainListKey(type.getType(),zsoid,-1));
				}
				clear(MemCacheConstants.SERVICEORG,keys);
		}
	}
	
	
	public static void clearSerivceOrgProperties(int orgType, long zsoid){
		// The properties key is cleared for every child org type of the given type, as in the
		// other service org clears.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf( orgType, true, true, true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if(types!=null && !types.isEmpty()){
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
				for(AccountsConstants.OrgType type : types){
					keys.add(MemCacheConstants.getServiceOrgProperties(type.getType(),zsoid));
				}
				clear(MemCacheConstants.SERVICEORG,keys);
		}
	}

	public static void clearSerivceOrgZAID(int orgType, long zsoid, long zaid) {
		// Per child type, clears the lookup by zaid and the zaid list of the service org.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf( orgType, true, true, true);
		List<AccountsConstants.OrgType> types =  AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if(types!=null && !types.isEmpty()){
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size()*2);
				for(AccountsConstants.OrgType type : types){
					keys.add(MemCacheConstants.getServiceOrgByZAIDKey(type.getType(), zaid));
					keys.add(MemCacheConstants.getServiceOrgZAIDListKey(type.getType(), zsoid));
				}
				clear(MemCacheConstants.SERVICEORG,keys);
		}
	}
	
	public static void clearServiceOrgAccountMapping(int orgType, long zsoid, int accountType, String accountName) {
		// Per child type, clears the account-names key for the account type and the org list found
		// by that account name.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf( orgType, true, true, true);
		List<AccountsConstants.OrgType> types =   AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		if(types != null && !types.isEmpty()) {
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size()*2);
				for(AccountsConstants.OrgType type : types){
					keys.add(MemCacheConstants.getServiceOrgAccountNamesKey(type.getType(), zsoid, accountType));
					keys.add(MemCacheConstants.getServiceOrgListByAccountName(type.getType(), accountType, accountName));
				}
				clear(MemCacheConstants.SERVICEORG,keys);
		}
	}
	// End Service Org Related ...

	
	
	public static void clearUserVOKeys( final String zaid, final String ZUID) {
		// Runs the full clear with no thread-local user, so the user is looked up through USERAPI.
		clearUserVOKeys(zaid, ZUID, null);
	}
	
	public static void clearUserVOKeys( String zaid, final String ZUID, User threadLocalUserObj)
	{
		try
		{
			
			// Returns without clearing while the user currently being migrated, as reported by
			// CacheInternalUtil, has this ZUID.
			if(CacheInternalUtil.getMigratingUser()!=null&&CacheInternalUtil.getMigratingUser().getZuid().equals(ZUID)){
				return;
			}
			
			// A user passed in by the caller is used as is and is never looked up; otherwise the
			// user comes from USERAPI and may be null, in which case only the ZUID-based keys are
			// cleared.
			User user = threadLocalUserObj != null ? threadLocalUserObj : Util.USERAPI.getUserFromZUID(ZUID);
			
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			keys.add(MemCacheConstants.getUserZUIDKey(ZUID));
			keys.add(MemCacheConstants.getUserLiteKey(ZUID+""));
			keys.add(MemCacheConstants.getUserInfoKey(ZUID+""));
			keys.add(MemCacheConstants.getClientAppUserKey(String.valueOf(ZUID)));
			// A null zaid falls back to the user's own zaid; the client user key is added only
			// when the result is valid.
			zaid = zaid == null && user != null ? user.getZaid() : zaid;
			if(IAMUtil.isValid(zaid)) {
				keys.add( MemCacheConstants.getClientUserKey(zaid, ZUID+"" ) );
			}
			if(user != null && user.getEmails() != null) {
				for(UserEmail email : user.getEmails()) {
					//Clear all temp mails
					if(email.isZohoEmail()) {
						for(String bDomain : IAMUtil.getBlockedEmailDomainsPattern().split("\\|")) {
							keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId() + "@" + bDomain));
						}
					}
					// Login-name emails have only an email key; other emails also have client user
					// keys under the user's zaid.
					if(email.isLoginName()) {
						keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId()));
					}
					else {
						// A phone-number entry is normalised through UserPhone, so its client key
						// uses the parsed number rather than the raw id.
						if(email.isPhoneNumber()) {
							String phoneNo = new UserPhone(email.getEmailId()).getPhoneNumber();
							keys.add(MemCacheConstants.getClientUserKey(user.getZaid(), phoneNo));
						}
						keys.add( MemCacheConstants.getClientUserKey(user.getZaid(), email.getEmailId()) );
						keys.add(MemCacheConstants.getUserEmailKey(email.getEmailId()));
					}
				}
			}
			
			// The migrating-user key is cleared only on the thread-local path, where a user object
			// was supplied.
			if(threadLocalUserObj != null){
				keys.add(MemCacheConstants.getZUIDMigratingKey(ZUID));
			}
			
			clear( MemCacheConstants.USER, keys );
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING, "Error in clearing the users in memcache", e);
		}
	}
	
	public static void clearAddressObjects(long zuid) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add( MemCacheConstants.getUserAddressKey( zuid) );
		keys.add( MemCacheConstants.getUserWorkAddressKey( zuid) );
		clear( MemCacheConstants.USER_ADDRESS, keys );
	}
	
	public static void clearAllTickets( final String zaid, final long ZUID) {
		// clearISCTickets and clearTokenPairTokens catch their own exceptions, so a failure in one
		// does not stop the steps after it.
		clearISCTickets( ZUID );
		clearTokenPairTokens( zaid, ZUID );
		clearPasswordCache(ZUID);
	}
	
	public static List<ISCTicket> getAllUserISCTickets( final long zuid,boolean internal){
		// Parses the cached ISC ticket list for the user; it returns null when the key is missing
		// or holds the null marker, and never queries the backend.
		String userIscTicketStr = MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(zuid, internal));
		List<ISCTicket> iscTickets = null;
		
		if(userIscTicketStr != null && !MemCacheUtil.isNullValue(userIscTicketStr)){
			// Entries are separated by "_sep_", and empty pieces, such as one left by a trailing
			// separator, are skipped.
			String iscTicketStrs[] = userIscTicketStr.split("_sep_");
			
			iscTickets = new ArrayList<ISCTicket>(iscTicketStrs.length);
			
			for(String iscTicketStr:iscTicketStrs){
				if(iscTicketStr.length()==0) {
					continue;
				}
				 HashMap<String, Object> map = new HashMap<String, Object>();
				 map.put("ZUID", zuid);
				 // Each entry needs at least five comma fields: ticket, IP, generated time,
				 // internal flag and scope ids; an optional sixth field is the display name. For
				 // example "T,IP,TIME,FLAG,5;6" gives two scope lookups.
				 String[] iscTicketDetails = iscTicketStr.split(",");
				 map.put("TICKET", iscTicketDetails[0]);
				 map.put("IP_ADDRESS", iscTicketDetails[1]);
				 map.put("GENERATED_TIME", iscTicketDetails[2]);
				 map.put("INTERNAL", iscTicketDetails[3]);
				 // Scope ids are separated by ";" and each is resolved through
				 // CSPersistenceAPIImpl.
				 String[] scopeIDs = iscTicketDetails[4].split(";");
				 List<ISCScope> scopeList = new ArrayList<ISCScope>();
				 for(String scopeID: scopeIDs){
					 try {
						// A scope that fails to resolve is logged and left out, so the ticket is
						// still built with the other scopes.
						ISCScope scope = CSPersistenceAPIImpl.getISCScope(IAMUtil.getInt(scopeID));
						scopeList.add(scope);
					} catch (IAMException e) {
						MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
					}
				 }
				 map.put("SCOPES", scopeList);
				 // The display name is set only when a sixth field exists and Util.isValid accepts
				 // it.
				 if(iscTicketDetails.length>5 && Util.isValid(iscTicketDetails[5])) {
					 map.put("DISPLAY_NAME", iscTicketDetails[5]);
				 }
				 ISCTicket userISCTicket = new ISCTicket();
				 userISCTicket.initialize(map);
				 iscTickets.add(userISCTicket);
			}
		}
		
		return iscTickets;
	}
	public static void clearZAIDZUIDCache( final String zaid, final String ZUID){
		// Only the ZUID goes into the key, and it is cleared in the ORG pool.
		clear( MemCacheConstants.ORG, MemCacheConstants.getZAIDZUIDKey(ZUID) );
	}

	public static MemCacheKey getUserAnnouncementKey(String zuid, String announcementId) {
		// Built from a plain string with no suffix constant, so no suffix flags apply to it; for
		// example zuid "5" and id "9" give "5_9_announcement".
		String key = zuid + "_" + announcementId +"_announcement";
		return new MemCacheKey(key);
	}

	public static void clearAllOrgUsersListKeys(final long zoid)
	{
		// The same twelve status values (-1, 0 to 9 and 11) are used for both the list keys and
		// the count keys, giving 24 keys in one ORG clear.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(19);
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, -1 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 1 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 0 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 2 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 3 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 4 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 5 ));
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 6 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 7 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 9 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 11 ) );
		keys.add( MemCacheConstants.getOrgUserListKey( zoid, 8 ));

		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, -1 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 1 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 0 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 2 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 3 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 4 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 5 ));
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 6 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 7 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 9 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 11 ) );
		keys.add( MemCacheConstants.getOrgUsersCountKey( zoid, 8 ));


		clear( MemCacheConstants.ORG, keys );

	}
	
	public static List<MemCacheKey> getMailClientKeys(String zuid)
	{
		// Returns six keys: both IP lists, two password hash keys, the mail fetch failure count
		// and its throttle key. clearPasswordCache and the auth domain two-factor clearance both
		// reuse them.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>( 4 );
		keys.add( MemCacheConstants.getUserAccessedIpListKey( zuid ,false) );
		keys.add( MemCacheConstants.getUserAccessedIpListKey( zuid ,true) );
		keys.add(MemCacheConstants.getPwdHashKey( zuid ));
		keys.add( MemCacheConstants.getPwdHashV1Key( zuid ) );
		keys.add( MemCacheConstants.getUserMailFetchFailureCount( zuid ) );
		keys.add(MemCacheConstants.getMUFailureCountIncrThrottleKey(zuid));
		return keys;
	}

	public static void clearAllOrgGroupsListKeys( final long zoid,int type){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4*2);
		// A type of -1 clears the list and count keys for every GroupType; any other type clears
		// only that type's two keys.
		if(type == -1) {
			for (AccountsConstants.GroupType gt : AccountsConstants.GroupType.values()) {
				keys.add( MemCacheConstants.getOrgGroupListKey(zoid, gt.getType()) );
				keys.add( MemCacheConstants.getOrgGroupsCountKey(zoid, gt.getType()));
			}
		} else {
			keys.add( MemCacheConstants.getOrgGroupListKey(zoid, type) );
			keys.add( MemCacheConstants.getOrgGroupsCountKey(zoid, type));
		}
		
		
		// The type-less list and count keys go into both lists, so they are cleared in the
		// ORG_GROUP pool and again in the GROUP pool. With N group types and type -1, GROUP gets
		// 2N + 2 keys and ORG_GROUP gets 2.
		List<MemCacheKey> oldKeys = new ArrayList<MemCacheKey>(2);
		MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid);
		keys.add( key );
		oldKeys.add(key );
		
		key=MemCacheConstants.getOrgGroupsCountKey(zoid);
		keys.add( key );
		oldKeys.add(key);
		
		clear( MemCacheConstants.ORG_GROUP, oldKeys );
		
		clear( MemCacheConstants.GROUP, keys ); 
	}


	public static void clearParentGroupsListKey(final long zgid) throws IAMException{

		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();

		// Does nothing for a group without subgroups; IAMException from these lookups reaches the
		// caller.
		if(Util.GROUPAPI.hasSubGroups(zgid)){

			List<Long> sub_groups=Util.GROUPAPI.getAllSubGroupIDs(zgid);

			// Every subgroup is cleared under the zaid of the given parent group.
			String zaid=RestProtoUtil.getZAIDFromZGID(zgid);

			for (Long ZGID:sub_groups) {

				keys.add(MemCacheConstants.getParentZGIDsKey(ZGID));

				// Each subgroup's parent-ids key is cleared, and so are the group list keys of
				// each of its members.
				List<Long> zuids=loadGroupMemberIDs(ZGID);
				if(zuids!=null) {
					for(long zuid:zuids)
						clearUserGroupsListKey(zuid, zaid,false);
				}
			}
			
			clear( MemCacheConstants.GROUP, keys );
		}
	}


	
	public static void clearGroupMemberListKey(final long zgid) throws IAMException{

		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		// Ancestor ids are kept here so that the department pass below can match a subgroup whose
		// department id points to an ancestor and not to zgid itself.
		List<Long> parent_zgids = new ArrayList<Long>();	

		// on parent group	
		if(Util.GROUPAPI.isSubGroup(zgid))
		{
			// For a subgroup, every ancestor loses its member ZUIDs, member count and
			// all-subgroups keys.
			List<Long> parentGrps = Util.GROUPAPI.getAllParentGroupIDs(zgid);
			if(parentGrps != null )
			{
				parent_zgids.addAll(parentGrps);
				for(long ZGID : parentGrps)
				{
					keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
					keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
					keys.add(MemCacheConstants.getAllSubGroupZGIDsKey(ZGID));
				}
			}
		}
		// other department groups
		Group grp = Util.GROUPAPI.getGroup(zgid);
		// Only department groups get the second pass over their descendants.
		if(grp != null && grp.getType() == AccountsConstants.GroupType.DEPARTMENT.getType())
		{
			List<Long> subGrps = Util.GROUPAPI.getAllSubGroupIDs(zgid);
			if(subGrps != null)
			{
				for (long ZGID:subGrps) {
					// A subgroup's DEPT_ID property names the department it belongs to; its member
					// keys are cleared when that id is this group or one of the remembered
					// ancestors. A non-numeric value throws NumberFormatException to the caller.
					String deptIDStr = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName());
					if(IAMUtil.isValid(deptIDStr))
					{
						long deptID = Long.valueOf(deptIDStr);
						if(deptID == zgid || parent_zgids.contains(deptID) )
						{
							keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
							keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
						}
					}
					else
					{
						// Without DEPT_ID, NO_OF_DEPT_LEVELS bounds an upward walk through direct
						// parents, looking for this group.
						String deptLevelsStr = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
						if(IAMUtil.isValid(deptLevelsStr))
						{
							long grpID = ZGID;
							int deptLevels = Integer.valueOf(deptLevelsStr);
							// The walk moves up only while a group has exactly one direct parent.
							// For example, with 2 levels, subgroup S whose parent is P, and P
							// whose parent is zgid: step one reaches P, step two reaches zgid, S's
							// keys are added, and the loop breaks.
							for(int i = 0; i < deptLevels; i++ )
							{
								List<Group> parentDept = Util.GROUPAPI.getDirectParentGroups(grpID);
								if(parentDept != null && parentDept.size() == 1)
								{
									long pGrpID = parentDept.get(0).getZGID();
									if(pGrpID == zgid)
									{
										keys.add(MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
										keys.add(MemCacheConstants.getGroupMembersCountKey(ZGID));
										break;
									}
									else
									{
										grpID = pGrpID;
									}
								}
							}
						}
					}
				}
			}
		}

		clear( MemCacheConstants.GROUP, keys );
	}


	public static void clearUserGroupsListKey( long zuid, String zaid, boolean silent){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
	
		// The personal group list key is cleared only for the personal group space or when silent
		// is true; a null zaid is safe here because equals is called on the constant.
		if(AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) || silent){
			keys.add(MemCacheConstants.getUserPersonalGroupZGIDsListKey(zuid));
		}

		keys.add(MemCacheConstants.getUserOrgGroupZGIDsListKey(zuid));
		keys.add(MemCacheConstants.getUserDirectGroupZGIDsListKey(zuid+""));
		keys.add(MemCacheConstants.getUserGroupsCountKey(zuid));


		clear( MemCacheConstants.GROUP, keys );


	}


	// List Get methods
	public static List<Long> loadGroupMemberIDs(long zgid) throws IAMException {

		String zuids = MemCacheUtil.get(MemCacheConstants.GROUP,MemCacheConstants.getGroupMemberZUIDsKey(zgid));
		// On a cache miss or a cached null marker, the ids are loaded through RestProtoUtil for
		// the group's zaid; the loaded value is not written back to the cache here.
		if(zuids == null || MemCacheUtil.isNullValue(zuids))
		{
			// When no zaid is found for the group, the cached value is left as it is and parsed as
			// is.
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid+"");
			if( zaid != null )
			{
				zuids = RestProtoUtil.loadGroupMemberIDs(zaid, zgid);
			}
		}
		// A null string ends up as a null list, not an empty one.
		return getZIDs(zuids);
	}

	private static List<Long> getZIDs(String zids){
		// Splits on commas and skips blank entries; for example "11,12-g-7,,13" gives [11, 12,
		// 13].
		if(zids !=null){
			String[] strings=zids.split(",");
			List<Long> zidsLong = new ArrayList<Long>(strings.length);
			for (String string : strings) {
				if(!string.trim().isEmpty()){
					// Entries containing "-g-" keep only the id before it, and an entry with
					// nothing before the marker is dropped.
					if(string.contains("-g-")){
						String g_uid[]=string.split("-g-");
						if(!g_uid[0].trim().isEmpty()) {
							zidsLong.add(IAMUtil.getLong(g_uid[0]));
						}
					}else{
						zidsLong.add(IAMUtil.getLong(string));
					}
				}
			}
			return zidsLong;
		}
		return null;
	}
	
	private static void putArg( MemCacheConstants pool, MemCacheKey key, Object obj )
	{
		if (key == null || "".equals(key.getKey()))
		{
			return;
		}
		// Same serialization and null handling as put, but for any object, and stored through the
		// no-expiry putString.
		String xmlString = obj == null ? "null" : new Arg(0, obj).toXMLString();

		putString(pool, key, xmlString);

	}

	public static void putMessage( MemCacheConstants poolType, MemCacheKey key, List<? extends Message> messages )
	{
		// The whole list is serialized as one Arg and stored as one cache value, not as one entry
		// per message.
		putArg( poolType, key, messages );
	}
	public static void putMessage( MemCacheConstants poolType, MemCacheKey key, Message message )
	{
		putArg( poolType, key, message );
	}

	public static void clearAuthDomainKey(long zoid,String domainName){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		String zoidStr=String.valueOf(zoid);
		// Keys are split by pool: IP list, users, org auth domains and MFA policy go to
		// AUTHDOMAIN, while the domain order and domain VO go to AUTHDOMAIN_VO.
		List<MemCacheKey> vOKeys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAuthDomainIPListKey(zoidStr,domainName));
		keys.add(MemCacheConstants.getAuthDomainUsersKey(zoid, domainName));
		keys.add(MemCacheConstants.getOrgAuthDomainsKey(zoidStr));
		vOKeys.add(MemCacheConstants.getAuthDomainOrderKey(zoidStr));
		vOKeys.add(MemCacheConstants.getAuthDomainVOKey(zoidStr, domainName));
		keys.add(MemCacheConstants.getAuthDomainMFAPolicyKey(zoidStr, domainName));
		clear(MemCacheConstants.AUTHDOMAIN, keys);
		clear(MemCacheConstants.AUTHDOMAIN_VO, vOKeys);
	}
	
	/**
	 * This method clears UserAuthDomain ID of User and his Group Members
	 * @param zoid
	 * @param domainName
	 */
	public static void clearAllUsersAuthDomainListForUserKey(long zoid,String domainName){
			try {
				// The default domain applies to the org's users, so every zuid in the org's
				// status-1 user list has both variants of its auth domain key cleared.
				if(AccountsConstants.AuthDomain.DEFAULT.name().equalsIgnoreCase(domainName)){
					MemCacheKey usersListKey = MemCacheConstants.getOrgUserListKey(zoid, 1);
					// The cached id list is tried first; a null or empty value falls back to
					// RestProtoUtil.loadOrgUserZUIDs.
					String zuidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, usersListKey);
					// If both sources are empty, a warning is logged and the method returns
					// without clearing anything.
					if(zuidlist == null || zuidlist.isEmpty()){
						zuidlist = RestProtoUtil.loadOrgUserZUIDs(zoid, 1);
						if(zuidlist == null || zuidlist.isEmpty()){
							LOGGER.log(Level.WARNING,"Unable to Clear AllUsersAuthDomainList for Zoid "+zoid);
							return;
						}
					}
					String[] zuids = zuidlist.split(",");
					
					List<MemCacheKey> defaultAuthDomainUsers = new ArrayList<>(zuids.length);
					
					for (String zuid : zuids) {
						defaultAuthDomainUsers.add(MemCacheConstants.getUserAuthDomainsKey(zuid,true));
						defaultAuthDomainUsers.add(MemCacheConstants.getUserAuthDomainsKey(zuid,false));
					}
					clear(MemCacheConstants.AUTHDOMAIN, defaultAuthDomainUsers);
				}
				else{
					// For a custom domain, the user-domain entries are read, and each entry's id
					// is passed to GROUPAPI.getGroupMembers before its own keys are added.
					AccountsProto.Account.AuthDomain.UserDomain[] userDomains = (AccountsProto.Account.AuthDomain.UserDomain[]) RestProtoUtil.getAllMessages(Accounts.getUserDomainURI(zoid, domainName));
					if(userDomains != null && userDomains.length > 0){
						List<MemCacheKey> authDomainListForUserKey = new ArrayList<>(userDomains.length);
						
						for (AccountsProto.Account.AuthDomain.UserDomain ud : userDomains) {
							
							String zuid = ud != null ? ud.getZuid() : null;
							
							if(zuid != null){
								//To clear for the users in the group that are added to custom auth domain
								List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(zuid));
								
								// Members returned for an entry get both key variants too, so one
								// entry can expand to 2 + 2 × members keys.
								if(gmembers != null){
									for (GroupMember gmember : gmembers) {
										String gZuid = String.valueOf(gmember.getZUID());
										authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,true));
										authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,false));
									}
								}
								authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(zuid, true));
								authDomainListForUserKey.add(MemCacheConstants.getUserAuthDomainsKey(zuid, false));
							}
						}
						clear(MemCacheConstants.AUTHDOMAIN,authDomainListForUserKey);
					}
				}
			}
			catch (Exception ex){
				// Errors are logged twice: first with the org and domain, then with the stack
				// trace.
				LOGGER.log(Level.WARNING,"Exception occured while clearing AuthDomainListForUserKey. ZOID is {0}, domainName is {1}",new Object[]{zoid,domainName});
				LOGGER.log(Level.WARNING,"Exception occured while clearing AuthDomainListForUserKey",ex);
			}
	}


	public static void clearAllUserAccounts( long zuid ){
		// One user-service key per known service, cleared in a single USER_SERVICE call.
		Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
		List<MemCacheKey> userServiceKey = new ArrayList<MemCacheKey>(allServices.size());
		for (Service service : allServices) {
			userServiceKey.add( MemCacheConstants.getUserServiceKey( zuid, service.getServiceId()));
		}
		clear( MemCacheConstants.USER_SERVICE, userServiceKey );
	}

	//AppAccount related updations.

	public static void clearAccountMembersKey(long zaid, long zaaid, String serviceName, List<String> memberZuidList) {

		// A null or empty member list returns before any cache call.
		if(memberZuidList == null || memberZuidList.isEmpty()){
			return;
		}
		try{
			List<MemCacheKey> memberCacheKeys = new ArrayList<MemCacheKey>();
			for (Iterator<String> iterator = memberZuidList.iterator(); iterator.hasNext();) {
				String zuid = iterator.next();
				
				// Flushes the batch once it holds more than 2000 keys. Each member adds eight
				// keys, so after 250 members the size is 2000, which is not over the limit; the
				// first flush comes before member 252, with 2008 keys.
				if(memberCacheKeys.size() > 2000){
					clear(MemCacheConstants.APPACCOUNT,memberCacheKeys);
					memberCacheKeys.clear();
				}
				
				// A non-numeric zuid throws here, and the catch below then skips the final flush,
				// so keys gathered since the last flush stay in the cache.
				memberCacheKeys.addAll(getAccountMemberCacheKeys(zaid, zaaid, Long.valueOf(zuid), serviceName));
			}
			// The last partial batch is cleared here; an empty batch is not sent.
			if(!memberCacheKeys.isEmpty()) {
				clear(MemCacheConstants.APPACCOUNT,memberCacheKeys);
			}
		}catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING, "Exception while clearing all account memeber cache - ", e);
		}
	}

	public static void clearAllAccountMember(long zaid, long zaaid, long zuid, String appname) {
		// Uses the same eight keys as the batched clearAccountMembersKey, for one member.
		List<MemCacheKey> keys=getAccountMemberCacheKeys(zaid, zaaid, zuid, appname);
		clear(MemCacheConstants.APPACCOUNT, keys);
	}

	public static List<MemCacheKey> getAccountMemberCacheKeys(long zaid, long zaaid,long zuid,String appname){
		// Returns eight keys covering the member entry, the user's app account lists, the service
		// admin flags with and without zaid, the per-app lists, and the user's app accounts under
		// "-1".
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(8);
		keys.add(MemCacheConstants.getAccountMemberKey(zaaid ,zuid,appname));
		keys.add(MemCacheConstants.getAppAccountsUserKey(zuid));
		keys.add(MemCacheConstants.getIsServiceAdminKey(zaid, zuid));
		keys.add(MemCacheConstants.getIsServiceAdminKey(zuid));
		keys.add(MemCacheConstants.getAllAppAccountsForAppKey(appname, zuid));
		keys.add(MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, appname));
		keys.add(MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid));
		keys.add(MemCacheConstants.getUserAppAccountsKey(String.valueOf(zuid), "-1" ));


		return keys;
	}

	public static void clearAppAccount(long zaid, long zaaid) {
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);

		// Clears the account keyed with and without its zaid, its credentials key and the
		// zaaid-to-zaid mapping.
		keys.add(MemCacheConstants.getAppAccountKey(zaid,zaaid));
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(zaaid));

		keys.add(MemCacheConstants.getAppAccountKey(zaaid));
		keys.add(MemCacheConstants.getZAIDZAAIDKey(zaaid));

		clear(MemCacheConstants.APPACCOUNT, keys);
	}


	/*
	 * Methods for storing objects via memory cache
	 */

	public static void putStringsIntoSet( MemCacheConstants poolType, MemCacheKey key, String ...value )
	{
		try
		{
			// Unlike put, there is no check for a null or empty key here; every failure, including
			// a cache that is not initialised, is logged at WARNING.
			MemCacheUtil.getCache(poolType).addToSet(key, value);
		}
		catch(Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception while put string into set ",e);
		}
	}

	public static void putStringsIntoSet(MemCacheConstants poolType, MemCacheKey key, int expireSec, String... value) {
		try {
			MemCacheUtil.getCache(poolType).addToSet(key, expireSec, value);
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception while put string into set ", e);
		}
	}

	public static Set<String> fetchAndRemoveFromSet(MemCacheConstants poolType, MemCacheKey key, int count){
		try{
			// Returns null both for a missing pool, a null or blank key, and for any failure, so
			// callers cannot tell "nothing fetched" from "fetch failed".
			if(key == null || key.getKey().trim().length() == 0 || poolType == null) {
				return null;
			}
			return MemCacheUtil.getCache(poolType).fetchAndRemoveFromSet(key, count);
		}catch ( Exception e ){
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception white spop from set",e);
			return null;
		}
	}

	public static void removeStringFromSet(MemCacheConstants poolType,MemCacheKey key,String value)
	{
		try
		{
			if(poolType == null || key == null) {
				return;
			}

			// Wraps the single value in an array and uses the same set removal as removeFromSet.
			MemCacheUtil.getCache(poolType).removeFromSet(key, new String[]{value});
		}
		catch ( Exception e )
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception while removing string from set ",e);
		}
	}

	public static void removeFromSet(MemCacheConstants poolType,MemCacheKey key,String... values)
	{
		try
		{
			if(poolType == null || key == null) {
				return;
			}

			MemCacheUtil.getCache(poolType).removeFromSet(key,values);
		}
		catch ( Exception e )
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception while removing string from set ",e);
		}
	}
	
	public static void putVOInMap(MemCacheConstants poolType, MemCacheKey key, MemCacheKey entryKey, VO vo)
	{
		try
		{
			// Every part of the address must be present: pool, non-empty map key and non-empty
			// entry key; otherwise nothing is written.
			if(poolType == null || key == null || "".equals(key.getKey()) || entryKey == null || "".equals(entryKey.getKey()) ) {
				return;
			}

			// A null VO is stored as "null" in the map field, unlike putHashMapVO, which leaves
			// null entries out.
			String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();

			MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey.getKey(), xmlString);
		}
		catch ( Exception e )
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at put VO into map ",e);
		}
	}

	public static void putStringInMap( MemCacheConstants poolType, MemCacheKey key, String entryKey, String value)
	{
		putStringInMap(poolType, key, entryKey, value, -1);
	}

	public static void putStringInMap( MemCacheConstants poolType, MemCacheKey key, String entryKey, String value, int expirySec)
	{
		try
		{
			// The value is passed through as given; there is no null substitution here, unlike
			// putString.
			if(poolType == null || key == null || "".equals(key.getKey()) || entryKey == null || "".equals(entryKey) ) {
				return;
			}

			// As in putHashMap, only -1 selects the write without an expiry.
			if( expirySec == -1 ) {
				MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey, value );
			} else {
				MemCacheUtil.getCache(poolType).putInHashMap(key, entryKey, value, expirySec );
			}
		}
		catch ( Exception e )
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at put string into map ",e);
		}
	}

	public static void removeFromHashMap(MemCacheConstants poolType, MemCacheKey key, String field )
	{
		try
		{
			if(poolType == null || key == null || "".equals(key.getKey()) || field == null || "".equals(field) ) {
				return;
			}

			// When called with one String, Java picks this overload over the varargs one below.
			MemCacheUtil.getCache(poolType).removeFromHashMap(key, new String[]{field});
		}
		catch ( Exception e )
		{
			// The exception goes in as a format parameter, so only its string form appears in the
			// message, with no stack trace.
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception while removing string {0} from map  {1}",new Object[]{key,e});
		}
	}

	public static void removeFromHashMap(MemCacheConstants poolType, MemCacheKey key, String ...field )
	{
		try
		{
			// An empty field array is rejected along with null, so the cache is never asked to
			// remove zero fields.
			if(poolType == null || key == null || "".equals(key.getKey()) || field == null || field.length == 0) {
				return;
			}

			MemCacheUtil.getCache(poolType).removeFromHashMap(key, field);
		}
		catch ( Exception e )
		{
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception while removing string {0} from map  {1}",new Object[]{key,e});
		}
	}

	
	public static void publishMemCacheConstants() {
		
		try
		{
			// Nothing is done when BeanProxy reports the cache disabled, not even loading the
			// constants.
			if(BeanProxy.isCacheEnabled())
			{
				// Flags are applied from configuration before the stored table is checked, so they
				// are set even when the check fails.
				initConstants();
				
				VO vo = MemCacheUtil.getVO(MemCacheConstants.GENERAL, MemCacheConstants.getMemCacheConstantsKey());
				
				// A missing table or the shared NULL_VO sentinel means no table is stored yet, so
				// the defaults are written without notification.
				if(vo==null||MemCacheUtil.NULL_VO==vo){
					putSuffixConstantsInCache();
				}else{
					Map<String, Object> constants = vo.getData();
					
					if(constants!=null){
						
						boolean mismatch = false;
						
						MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();
						// Only names in the enum are checked, and the first one whose stored
						// suffix differs from its default counts as a mismatch; extra stored names
						// are ignored.
						for(MemCacheConstants.MemCacheSuffixConstants sufConst : values) {
							String suffix = (String) constants.get(sufConst.name());
							if(!sufConst.getDefaultSuffix().equals(suffix)) {
								mismatch = true;
								break;
							}
						}
						// On a mismatch, the table is rewritten and a clear-agent-cache
						// notification is sent through Util.notifyViaRedisMessage.
						if(mismatch)	{
							putSuffixConstantsInCache();
							Util.notifyViaRedisMessage("AaaServer","iamclearagentcache",true);
						}
					}else{
						// A stored VO with no data map is rewritten with no notification.
						putSuffixConstantsInCache();
					}
				}
			}
		}
		catch ( Exception e )
		{
			LOGGER.log(Level.WARNING,"Exception occurred while publishing memcache constants to all services ",e);
		}
		
	}
	
	public synchronized static void initConstants() {

		// Both patterns are lowercased and checked with String.matches, which must match the whole
		// string; an unset property falls back to the default pattern.
		String regex = AccountsConfiguration.getConfiguration("disable.cache.constants", "DUMMY").toLowerCase();
		String nullregex = AccountsConfiguration.getConfiguration("disable.nullcache.constants", "DUMMY").toLowerCase();

		MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();
		for(MemCacheConstants.MemCacheSuffixConstants sufConst : values) {
			String con = sufConst.getSuffix().toLowerCase();
			// The first pattern is tested against each constant's suffix, and a match turns
			// caching off for that suffix.
			if(con.matches(regex)) {
				sufConst.setIsCacheable(false);
			}
			String nullcon = sufConst.toString().toLowerCase();
			// The second pattern is tested against the constant's toString, not its suffix, and a
			// match turns off caching of null values.
			if(nullcon.matches(nullregex)) {
				sufConst.setIsNullCacheable(false);
			}
			// Each debug, expiry and delete flag is switched on when the constant's name is in the
			// matching comma-separated configuration list; this method only sets flags and never
			// resets one that is already on or off.
			if(AccountsConfiguration.IAM2_REDIS_DEBUG_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
				sufConst.setIsCacheKeyLogEnabled(true);
			}
			if(AccountsConfiguration.IAM2_NULL_REDIS_CACHE_DEBUG_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
				sufConst.setIsNullCacheKeyLogEnabled(true);
			}
			
			
			if(AccountsConfiguration.IAM2_DELETE_REDIS_CACHE_DEBUG_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
				sufConst.setIsDeleteCacheKeyLogEnabled(true);
			}
			
			if(AccountsConfiguration.IAM2_DATA_REDIS_CACHE_DEBUG_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
				sufConst.setIsDataCacheKeyLogEnabled(true);
			}
			
			if(AccountsConfiguration.IAM2_REDIS_CACHE_EXPIRY_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
				sufConst.setIsExpiryCacheKey(true);
			}
			
			// The delete-command flag is set from configuration only for constants that are not
			// already marked to use the delete command.
			if(!sufConst.useDeleteCommand()) {
				if(AccountsConfiguration.REDIS_DEL_COMMAND_CACHE_KEY_SUFFIX.checkCommaSpearatedList(sufConst.toString(), false)) {
					sufConst.setUseDelCommandKey(true);
				}
			}
		}
		// Marks the suffix table ready after all flags are applied; the method is synchronized, so
		// concurrent calls do not interleave their flag changes.
		MemCacheConstants.MemCacheSuffixConstants.setInited(true);
		LOGGER.log(Level.INFO,"@@@@IAMMEMCACHELOADER: Memcache suffix constants loaded. ");
	}

	private static void putSuffixConstantsInCache() {
		MemCacheConstants.MemCacheSuffixConstants[] values = MemCacheConstants.MemCacheSuffixConstants.values();
		
		
		HashMap<String,Object> constMap = new HashMap<>(values.length);
		
		for(MemCacheConstants.MemCacheSuffixConstants value : values) {
			// Maps each enum name to its default suffix, the same pairs publishMemCacheConstants
			// compares.
			constMap.put(value.name(), value.getDefaultSuffix());
		}
		
		VO vo = new VO(constMap);
		
		// Stored through put, so the table has no expiry.
		put(MemCacheConstants.GENERAL, MemCacheConstants.getMemCacheConstantsKey(), vo);
	}
	
	public static void clearAllUserVOs( final String zaid, final long zuid){
		
		// A zuid of -1 skips both the user keys and the ticket clears.
		if(zuid != -1)
		{
			clearUserVOKeys( zaid, zuid+"");
			clearAllTickets( zaid, zuid );
		}
	}
	
	public static void clearAllOpenIDs(long zuid){
		try {
			// One open-id email key per identity provider linked to the user.
			AccountsProto.Account.User.OpenId[] openids = CSPersistenceAPIImpl.getOpenIdByZuid(zuid);
			if (openids != null) {
				List<MemCacheKey> openIDKeys = new ArrayList<MemCacheKey>(openids.length);
				for (AccountsProto.Account.User.OpenId m : openids) {
					openIDKeys.add(MemCacheConstants.getUserOpenIDEmailsKey(zuid, m.getIdp()));
				}
				clear( MemCacheConstants.IAM_OPENID, openIDKeys );
			}
		} catch (Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing all open id cache - ",e);
		}
	}
	
	public static void clearAllUserCache(long zuid){
		String zuidStr = String.valueOf(zuid);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>( 7 );

		// Runs the dependent clears first, while the seven USER keys gathered in this list are
		// cleared together at the end.
		clearZAIDZUIDCache(null, zuidStr);
		clearAllUserVOs(null, zuid);
		clearAddressObjects(zuid);
		keys.add(MemCacheConstants.getUserPropsKey(zuid));
		clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getAllowedIPKey(String.valueOf(zuid)));
		clearAllUserGroups(zuid);
		clearAllUserAccounts(zuid);
		clearUsedUserAccounts(zuid);
		keys.add( MemCacheConstants.getUserPreferenceKey( zuid ) );
		keys.add( MemCacheConstants.getUserPasswordSetTimeKey( zuid ) );
		clear(MemCacheConstants.GROUP, MemCacheConstants.getUserInvitedGroupListKey(zuid));
		clearAllOpenIDs(zuid);
		keys.add( MemCacheConstants.getUserPrimaryMobileKey( zuid ) );
		keys.add( MemCacheConstants.getTrustedDomainsKey( zuid ) );
		keys.add( MemCacheConstants.getUserPhotoKey(zuid) );
		keys.add( MemCacheConstants.getUserSystemPropsKey( zuid ) );
		
		// Holds exactly the seven keys added above: props, preference, password set time, primary
		// mobile, trusted domains, photo and system props.
		clear(MemCacheConstants.USER, keys);
		
	}
	
	public static void clearAllOrgInvitations(long zoid) {
		try {
			// Per-invitation keys use the invitee's email; a failed lookup is logged and the list
			// keys below are still cleared.
			List<OrgInvitation> invitations = Util.ORGAPI.getUserInvitations(zoid);
			if (invitations != null) {
				List<MemCacheKey> userInvitationKey = new ArrayList<MemCacheKey>(invitations.size());
				for (OrgInvitation inv : invitations) {
					userInvitationKey.add(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()));
				}
				clear(MemCacheConstants.ORG, userInvitationKey);
			}
		} catch (IAMException e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at clearing all org invitations cache - ", e);
		}
		
		// The invitation list key and four invitation keys, for the values 1, 0, 3 and 2, are
		// cleared one call each.
		clear(MemCacheConstants.ORG, MemCacheConstants.getUserInvitationsKey(zoid));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,1));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,0));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,3));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid,2));
	 }
	
	public static void clearAllOrgCache(long zoid){
		// Runs each org-level clear in turn; each of them either catches its own errors or does
		// not look anything up.
		clearAllOrgObject(zoid);
		clearAllOrgDomainObject(zoid);
		clearAllOrgUsersListKeys(zoid);
		clearAllOrgGroupsListKeys(zoid,-1);
		clearAllOrgLocationObject(zoid);
		clearOrgPolicyObject(zoid);
		clearAllOrgInvitations(zoid);
		clear( MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey( zoid ));
		clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(zoid));
		clear(MemCacheConstants.ORG, MemCacheConstants.getOrgLogoExistKey(zoid));
	}
	
	public static void clearAppAccountService( String zaid, long zaaid, String serviceName ){
		// Clears four app account service keys before the member keys, which depend on a backend
		// member query.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getAppAccountsServiceKey(zaaid,serviceName));
		keys.add(MemCacheConstants.getAppAccountWithServiceKey(zaaid,serviceName));
		keys.add(MemCacheConstants.getAllAppAccountWithServiceForAccount(zaid,serviceName));
		keys.add(MemCacheConstants.getAllAppAccountsServiceKey(zaaid));
		clear(MemCacheConstants.APPACCOUNT, keys);

		int serviceType = ServiceOrgUtil.getTypeFromServiceName(serviceName,true);
		
		//to clear the criteria based member list from memcache.
		URI accMem=Accounts.getAccountMemberURI(zaid, zaaid, serviceType);
		try {
			// Member ids come from getIds; a null result returns, leaving member keys untouched.
			String zuids= getIds(accMem, Resource.ACCOUNT_MEMBER);
			if(zuids==null) {
				return;
			}
			String[] ids=zuids.split(",");
			List<String> memberZuidList = Arrays.asList(ids);
			// More than 500 members are handed to TaskQueue for clearing instead of being cleared
			// inline; for example, 501 ids are enqueued and 500 are cleared here.
			if(memberZuidList.size()>500){
				TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_MEMBER_CLEARANCE, zaid, zaaid, serviceName, memberZuidList);
			}else{
				// zaid must be numeric here; a parse failure is caught and logged below.
				Long zaidLong = Long.valueOf(zaid);
				clearAccountMembersKey(zaidLong, zaaid, serviceName, memberZuidList);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at clearing all account memeber cache - ", e);
		}
	
	}

	/*
	 * To clear partner account details in memcache
	 */
	public static void clearPartnerAccount(Message domainOrAccount){
		// A Domain message clears its own partner key; any other message is cast to Account, so
		// the argument must be one of these two types.
		if(domainOrAccount instanceof AccountsProto.Account.Domain){
			AccountsProto.Account.Domain dom = (AccountsProto.Account.Domain) domainOrAccount;
			clear(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(dom.getDomain()));
		} else {
			AccountsProto.Account acc = (AccountsProto.Account) domainOrAccount;
			for(AccountsProto.Account.Domain dom: acc.getDomainList()){
				// Only the first domain whose primary flag is 1 is cleared, and the loop stops
				// there.
				if(dom.getIsPrimary() == 1 ){
					clear(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(dom.getDomain()));
					break;
				}
			}
		}
	}
	public static void clearAppAccountInvitationcache(String zaaid, String emailId, String serviceName){
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(9);
		// Keys for the service name are always cleared; when the service maps to an app account
		// org type, keys for that type are added as well, along with the list keys for -1, 1 and
		// 0.
		MemCacheKey mkey = MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), emailId, serviceName);
		keys.add(mkey);
		MemCacheKey lisKey = MemCacheConstants.getAppAccountInvitationForServiceListKey(IAMUtil.getLong(zaaid), serviceName);
		keys.add(lisKey);
		// With a null org type there are four keys in total, two here and two details keys below;
		// a warning is logged for the missing type.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.getAppAccountOrgType(serviceName);
		if(ot != null) {
			mkey = MemCacheConstants.getAppAccountInvitationForServiceKey(IAMUtil.getLong(zaaid), emailId, ot.getType());
			keys.add(mkey);
			lisKey = MemCacheConstants.getAppAccountInvitationForServiceListKey(IAMUtil.getLong(zaaid), ot.getType());
			keys.add(lisKey);
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(), -1));
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(), 1));
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(IAMUtil.getLong(zaaid), ot.getType(), 0));
		} else {
			LOGGER.log(Level.WARNING, "@@@@ Invalid OrgType during clearing AppAccount Invitation cache for appaccount - {0}", zaaid);
		}
		mkey = MemCacheConstants.getInvitationDetailsKey(IAMUtil.getLong(zaaid), serviceName, emailId);
		lisKey = MemCacheConstants.getInvitationDetailsListKey(IAMUtil.getLong(zaaid), serviceName);
		keys.add(mkey);
		keys.add(lisKey);
		clear(MemCacheConstants.APPACCOUNT,keys);
	}

	public static void clearAppAccountInvitationcache(AccountsProto.Account.Invitation inv, Transferer.Method operation){
		String emailID = inv.getEmailId();
		// On DELETE, the invitation details come from the message itself; for other operations
		// they are fetched from the invitation details URI of the parent zaid and email.
		if(operation == Transferer.Method.DELETE) {
			List<AccountsProto.Account.Invitation.InvitationDetails> invDetails = inv.getInvitationDetailsList();
			if(invDetails != null) {
				for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetails){
					clearAppAccountInvitationcache(invdet.getZaaid(),emailID,invdet.getAppName());
				}
			}
		} else {
			try {
				// A ResourceException from that fetch is logged and no app account invitation keys
				// are cleared.
				AccountsProto.Account.Invitation.InvitationDetails[] invDetails = Accounts.getInvitationDetailsURI(inv.getParent().getZaid(), emailID).GETS();
				if(invDetails != null) {
					for(AccountsProto.Account.Invitation.InvitationDetails invdet : invDetails){
						clearAppAccountInvitationcache(invdet.getZaaid(),emailID,invdet.getAppName());
					}
				}
			} catch (ResourceException e) {
				MemCacheUtil.LOGGER.log(Level.WARNING, "@@@@Exception at clearing org invitations cache for appaccount - ", e);
			}
		}
	}

	public static void clearTokenPairTokens(String zaid, long ZUID) {
		try {
		// Fetches the user's all-domains tokens with their base-domain tokens and token-pair auth
		// tokens as sub-resources, so one call gets all of them.
		AccountsProto.Account.User.UserAllDomainsToken[] uadts = (AccountsProto.Account.User.UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(zaid, ZUID)
		.addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table())
		.addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table()).GETS();
		if(uadts!=null){
			List<String> tickets = new ArrayList<String>();
			for (AccountsProto.Account.User.UserAllDomainsToken uadt : uadts) {
				if(uadt.getUserBaseDomainTokenCount() >0) {
					for(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken ubdt:uadt.getUserBaseDomainTokenList()){
						// Base-domain tickets use the "token#baseDomainToken" form that
						// removeTicket expects; token-pair auth tokens are added as they are.
						tickets.add(uadt.getToken() + "#" + ubdt.getBaseDomainToken());
					}
				}
				if(uadt.getTokenPairAuthTokenCount() > 0) {
					for(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat:uadt.getTokenPairAuthTokenList()){
						tickets.add(tpat.getAuthToken());
					}
				}
			}
			removeTickets(tickets);
		}
		} catch (Exception e) {
			// Failures here are logged only at FINE.
			MemCacheUtil.LOGGER.log(Level.FINE, "Exception while clearing TokenPairToken cache", e);
		}
		
	}

	public static void clearPasswordCache(long zuid) {
		// Two password hash keys plus the six mail-client keys, eight USER keys in one call.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add( MemCacheConstants.getUserPasswordHashKey(zuid));
		keys.add( MemCacheConstants.getUserAppPasswordHashKey(zuid));
		
		//for mailclient
		keys.addAll(getMailClientKeys( zuid+"" ));
		clear(MemCacheConstants.USER,keys);
	
	}


	public static void clearOAuthTickets(String zuid, String oauthToken, boolean clearOauth, boolean clearAPI) {
		// With a valid token, only that token is removed from the user's OAuth and/or API sets;
		// the token's own keys are not cleared here.
		if(Util.isValid(oauthToken)) {
			if(clearOauth) {
				MemCacheKey userKey = MemCacheConstants.getOAuthServiceHashTokenListKey(zuid);
				removeStringFromSet(MemCacheConstants.OAUTH, userKey, oauthToken);				
			}
			if(clearAPI) {
				MemCacheKey apiSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(zuid);
				removeStringFromSet(MemCacheConstants.OAUTH, apiSetKey, oauthToken);
			}
		}else {
			// Without a token, every token in the user's OAuth set has its token key cleared, and
			// then the set key itself is cleared.
			if(clearOauth) {
				MemCacheKey hashSetKey=MemCacheConstants.getOAuthServiceHashTokenListKey(zuid);

				Iterator<String> set1=MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH,hashSetKey);
				if(set1!=null) {
					List<MemCacheKey> keysToClear=new ArrayList<MemCacheKey>();
					while(set1.hasNext()) {
						String oauth_token=set1.next();
						MemCacheKey listKey=MemCacheConstants.getOAuthTokenKey(oauth_token);
						keysToClear.add(listKey);
					}
					// The set key is added after its members have been read, so all of them are
					// cleared in one call.
					keysToClear.add(hashSetKey);
					clear(MemCacheConstants.OAUTH,keysToClear);
				}
			}
			if(clearAPI) {
				MemCacheKey apiSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(zuid);

				Iterator<String> set2 = MemCacheUtil.getValuesFromSet(MemCacheConstants.OAUTH, apiSetKey);
				if(set2 != null) {
					List<MemCacheKey> keysToClear = new ArrayList<>();
					while(set2.hasNext()) {
						String apiKey = set2.next();
						// Each API set entry maps to that token's service list key, which
						// removeOAuthApiToken also clears.
						MemCacheKey listKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
						keysToClear.add(listKey);
					}

					keysToClear.add(apiSetKey);
					clear(MemCacheConstants.OAUTH,keysToClear);
				}

			}

		}
	}
	
	public static void clearUserAuthDomainKeys(Transferer.Method operation,AccountsProto.Account.AuthDomain ad,boolean isTFAClearanceNeeded){
		try{
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			List<MemCacheKey> userKeys = new ArrayList<>();
			// Two-factor keys are cleared only when the caller asks for it and an MFA policy
			// exists for the domain in the org.
			isTFAClearanceNeeded = isTFAClearanceNeeded ? Util.authDomainAPI.getMFAPolicy(ad.getParent().getZaid(),ad.getDomainName())!=null:false;
			// The default and "saml" domains cover all org users, so every user from the org user
			// iterator has both auth domain key variants added.
			if(ad.getDomainName().equalsIgnoreCase(AccountsConstants.AuthDomain.DEFAULT.name()) || ad.getDomainName().equalsIgnoreCase("saml")){
				Iterator<UserLite> orgIterator = IAMProxy._getIAMInstance().getOrgAPI().getOrgUserLitesIterator(IAMUtil.getLong(ad.getParent().getZaid()));
				while(orgIterator.hasNext()){
					UserLite user = orgIterator.next();
					String zuid = String.valueOf(user.getZuid());
					keys.add(MemCacheConstants.getUserAuthDomainsKey(zuid,true));
					keys.add(MemCacheConstants.getUserAuthDomainsKey(zuid,false));
					if(isTFAClearanceNeeded) {
						userKeys.add(MemCacheConstants.getIsTFAEnabledKey(user.getZuid()));
						userKeys.addAll(getMailClientKeys(zuid));
					}
					// HandlerUtil.clearMemcacheKeys gets both lists after each user; the clear
					// calls at the end of the method then handle whatever the lists still hold.
					HandlerUtil.clearMemcacheKeys(userKeys, keys);
				}
			}
			else{
				// For other domains, keys are collected only on PUT, paging through the domain's
				// user-domain entries; other operations reach the final clears with empty lists.
				if(Transferer.Method.PUT==operation){//Clear Keys when UserDomain is PUT
					Accounts.UserDomainURI uri = Accounts.getUserDomainURI(ad.getParent().getZaid(), ad.getDomainName());
					while(uri.hasNext()){
						AccountsProto.Account.AuthDomain.UserDomain[] uds = uri.next();
						if(uds != null){
							for (AccountsProto.Account.AuthDomain.UserDomain ud : uds) {
								// An entry whose id type is GROUP expands to the group's members;
								// any other entry uses its own id.
								if(ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType())
								{
									List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
									if(gmembers != null){
										for (GroupMember gmember : gmembers) {
											String gZuid = String.valueOf(gmember.getZUID());
											keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,true));
											keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,false));
											if(isTFAClearanceNeeded) {
												userKeys.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
												userKeys.addAll(getMailClientKeys(gZuid));
											}
											HandlerUtil.clearMemcacheKeys(userKeys, keys);
										}
									}
								}
								else
								{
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
			clear(MemCacheConstants.USER, userKeys);
		}
		catch(Exception e){
			MemCacheUtil.LOGGER.log(Level.WARNING,"@@@@Exception at clearing user auth domains  ",e);
		}
	}
	
	
	
	
	public static long increment(MemCacheConstants poolType, MemCacheKey key) {
		String keyStr = key == null ? null : key.getKey();
		// A null key or a blank key string returns -1 without touching the cache.
		if (keyStr == null || keyStr.trim().length() == 0) {
			return -1;
		}
		try {
			// Returns the cache's new count; every failure also returns -1, so -1 is the failure
			// result for callers.
			return MemCacheUtil.getCache(poolType).increment(key);
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.FINE, "No such key {0} to clear  in the pool {1}", new Object[]{key, poolType.getPoolName()});
		}
		return -1;
	}
	
	public static long increment(MemCacheConstants poolType, MemCacheKey key,int expirySec) {
		String keyStr = key == null ? null : key.getKey();
		if (keyStr == null || keyStr.trim().length() == 0) {
			return -1;
		}
		try {
			// Same as the other increment, but the cache also gets the expiry in seconds.
			return MemCacheUtil.getCache(poolType).increment(key,expirySec);
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.FINE, "Exception while incrementing key {0} to in the pool {1}", new Object[]{key, poolType.getPoolName()});
		}
		return -1;
	}
	
	
	public static long decrement(MemCacheConstants poolType, MemCacheKey key) {
		String keyStr = key == null ? null : key.getKey();
		if (keyStr == null || keyStr.trim().length() == 0) {
			return -1;
		}
		try {
			// Follows the same rules as increment: -1 for a bad key and for any failure.
			return MemCacheUtil.getCache(poolType).decrement(key);
		} catch (IAMException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"",e);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.FINE, "No such key {0} to clear  in the pool {1}", new Object[]{key, poolType.getPoolName()});
		}
		return -1;
	}
	

	
	public static void putMulti(MemCacheConstants poolType, HashMap<MemCacheKey, String> data) {
		// Delegates to CacheInternalUtil; the strings are written as they are given.
		CacheInternalUtil.putMulti(poolType, data);
	}
	
	public static void putMultiVO(MemCacheConstants poolType, Map<MemCacheKey, ? extends VO> data) {
		if(data == null || data.size()== 0) {
			return;
		}
		try {
			HashMap<MemCacheKey,String> dataSet = new HashMap<MemCacheKey,String>();
			for(MemCacheKey key : data.keySet()) {
				// Null keys and empty key strings are skipped; a null VO is stored as "null",
				// serialized the same way put does it.
				if(key !=null && !key.getKey().isEmpty()) {
					String xmlString = data.get(key) == null ? "null" : new Arg(0, data.get(key)).toXMLString();
					dataSet.put(key, xmlString);
				}
			}
			// All entries go to the cache in one putMulti call; an empty dataSet still makes the
			// call.
			MemCacheUtil.getCache(poolType).putMulti(dataSet);
		}
		catch (IAMException e)
		{
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"exception during putmulti ",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.FINE, "Error while put multi in redis "+data.size() +" keys in pool "+poolType.getPoolName(),e);
		}
	}
	
	public static String convertVOtoString(VO vo) {
		// Same serialization that put and putMultiVO use, so a string from here matches what those
		// methods store.
		String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();
		return xmlString;
	}
	
	public static void putMultiMessage(MemCacheConstants poolType, Map<MemCacheKey, Message> data) {
		if(data == null || data.size()== 0) {
			return;
		}
		try {
			HashMap<MemCacheKey,String> dataSet = new HashMap<MemCacheKey,String>();
			for(MemCacheKey key : data.keySet()) {
				// Same filtering and serialization as putMultiVO, for proto messages instead of
				// VOs.
				if(key !=null && !key.getKey().isEmpty()) {
					String xmlString = data.get(key) == null ? "null" : new Arg(0, data.get(key)).toXMLString();
					dataSet.put(key, xmlString);
				}
			}
			MemCacheUtil.getCache(poolType).putMulti(dataSet);
		}
		catch (IAMException e)
		{
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO,e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING,"exception during putmulti ",e);
			}
		}
		catch (Exception e)
		{
			MemCacheUtil.LOGGER.log(Level.FINE, "Error while put multi in redis "+data.size() +" keys in pool "+poolType.getPoolName(),e);
		}
	}
	
	public static MemCacheKey getDefaultServiceOrgKey(int orgType,long zuid){
		MemCacheConstants.MemCacheSuffixConstants suffix = MemCacheConstants.MemCacheSuffixConstants.SERVICEORG_DEFAULT_SUFFIX;
		// The key string is org type, zuid and suffix; for example orgType 3 and zuid 42 give
		// "3_42" followed by the suffix. The suffix constant is passed to MemCacheKey along with
		// the string.
		return new MemCacheKey(orgType+"_"+zuid+suffix.getSuffix(), suffix);
	}

	public static MemCacheKey getDefaultAppAccountKey(long zuid, String serviceName) {
		MemCacheConstants.MemCacheSuffixConstants suffix = MemCacheConstants.MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;
		// The key string is the service name, "_", the zuid and the suffix, with the suffix
		// constant passed along.
		return new MemCacheKey(serviceName+"_"+zuid+suffix.getSuffix(), suffix);
	}

	public static void removeIAM2RefreshTokenCache(String clientId, String refreshToken) {
        // Removes the refresh token from its client's token set, then clears the refresh token's
        // own key.
        MemCacheInternalUtil.removeStringFromSet(MemCacheConstants.OAUTH,
        		MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientId), refreshToken);
        MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthRefreshTokenKey(refreshToken));
    }
	
	public static void removeIAM2OAuthClientCache(String clientId) {
        MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientKey(clientId));
    }
	
	public static void removeAppAccountClientCache(String groupId, String clientId, boolean isClientId) {
        // Does nothing when the group id resolves to a known OAuthAppGroup; only other group ids
        // clear an OIDC client key.
        OAuth2Util.OAuthAppGroup appGroup = OAuth2Util.OAuthAppGroup.valueByGroupID(groupId, true);
        if(appGroup != null) {
        	return;
        }
        String clientZid = clientId;
        // When the id is a client id, the client's zid is looked up; if that lookup throws, the
        // error is logged and the id as given is used.
        if(isClientId) {
            try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(groupId, clientId, false);
				clientZid = client.getClientZid();
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting oauth client ", e);
			}
        }
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCClient(clientZid));
    }
	
	public static String getOAuthTokenFromOAuthTokenHash(String oauthTokenHash, boolean delete){
		try {
			// The hashed-token key maps a token hash to the original OAuth token.
			MemCacheKey hashSetKey=MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oauthTokenHash);
			String oauthtoken = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, hashSetKey);
			// The value has already been read, so with delete true the caller gets it once and
			// later lookups find nothing.
			if(delete) {
				clear(MemCacheConstants.OAUTH, hashSetKey);
			}
			return oauthtoken;
		} catch (IAMException e) {
			LOGGER.log(Level.FINE,"No value to OAuthToken from OauthTokenHash",e);
		}
		return null;
	}
	
	
	/**
	 * Suffixes for keys built in this class; unlike MemCacheSuffixConstants, they are not passed
	 * to MemCacheKey, so no per-suffix flags apply to these keys.
	 */
	public static enum InternalMemCacheSuffixConstants{
		
		HANDSHAKEID_TOKEN_MAPPING("_handshkId"),
		OAUTH_RPM_SUFFIX("_oauth_rpm"),
		OAUTH_CLIENT_OPEN_ID_CLAIM("_open_id"),
		OAUTH_DEVICE_CODE_GENERATION_FROM_IP("_dev_code")
		;
		
		String suffix;
		
		InternalMemCacheSuffixConstants(String suffix){
			this.suffix=suffix;
		}
		
		public String getSuffix() {
			return suffix;
		}
	}
	
	public static MemCacheKey getHandShakeToTokenMapping(String handshakeId) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.HANDSHAKEID_TOKEN_MAPPING;
		// For example handshake id "h1" gives the key "h1_handshkId".
		return new MemCacheKey(handshakeId+suffix.getSuffix());
	}
	
	public static MemCacheKey getOAuthClientRPMKey(String clientId) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_RPM_SUFFIX;
		return new MemCacheKey(clientId+suffix.getSuffix());
	}

	public static MemCacheKey getOAuthOpenIdClaim(String clientZid, String userZuid) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_CLIENT_OPEN_ID_CLAIM;
		// The key joins client zid and user zuid with "_" before the suffix, giving one entry per
		// client and user pair.
		return new MemCacheKey(clientZid+"_"+userZuid+suffix.getSuffix());
	}

	public static MemCacheKey getOAuthDeviceCodeGenerationCount( String key) {
		InternalMemCacheSuffixConstants suffix = InternalMemCacheSuffixConstants.OAUTH_DEVICE_CODE_GENERATION_FROM_IP;
		// The caller chooses the whole key prefix; only the suffix is added here.
		return new MemCacheKey(key +suffix.getSuffix());
	}
	
	
	public static List<AccountMember> loadAccountOrgMembers( String zaid, int orgType, long zaaid, String zarid, int start, int limit)
			throws IAMException {
		// Status -1 matches no case in the status switch, so no status filter is applied.
		return loadAccountOrgMembers(zaid, orgType, zaaid, zarid, -1, start, limit);
	}
	public static List<AccountMember> loadAccountOrgMembers( String zaid, int orgType, long zaaid, String zarid, int memberStatus, int start, int limit)
			throws IAMException
			{
			// The URI's zaid is derived from zaaid; the zaid argument is used only when the
			// members are resolved.
			Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(RestProtoUtil.getZAIDFromZAAID(zaaid), zaaid, orgType);
			Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();
			Criteria criteria = null;
			// A role filter is built only for a non-null zarid other than "-1"; unlike the other
			// load methods, the role is not checked with isValidRole here.
			if(zarid != null && !"-1".equals(zarid)){
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
			}
			Criteria criteria2 = null;
			// -2 filters IS_ACTIVE 1 or 0; 0, 1 and 4 filter IS_ACTIVE equal to the status; 2 uses
			// the criteria from AppModelUtil; any other status adds no filter.
			switch(memberStatus) {
				case -2:
					LOGGER.log(Level.INFO,"@@@@@ EXCEPT_CLOSED AccountMember Status criteria used by the service - {0}",InvokerUtil.getRequestServiceName());
					criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(0)));
				break;

				case 0:
				case 1:
				case 4:
					criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, memberStatus);
				break;

				case 2:
					criteria2 = AppModelUtil.getCriteriaForClosedAppAccountMember();
				break;
			}

			// With only a status filter, it is set directly; with both, the status filter is ANDed
			// into the role filter, which is then set. For example, zarid "R" and status 1 give
			// ZARID = R AND IS_ACTIVE = 1.
			if(criteria == null && criteria2 != null) {
				qs.setCriteria(criteria2);
			}
			else if(criteria != null && criteria2 != null) {
				criteria.and(criteria2);
			}
			if(criteria != null) {
				qs.setCriteria(criteria);
			}
			// Ids are joined with commas by getIds and then cached as one string.
			String zuids = getIds(uri, Resource.ACCOUNT_MEMBER);
			if(zuids != null && !zuids.isEmpty()){
				// The list key ends in 1, with zarid or "-1" and the status, matching the type-1
				// keys that clearServiceOrgMember clears.
				putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 1), zuids);
				return MemCacheUtil.loadAccountMembers(zaid ,orgType, zaaid, zuids, start, limit, true);
			}
			else{
				// When no ids come back, null is written for that list key shape and the method
				// returns null.
				putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 1), null);
			}
			return null;
			}

	/**
	 * A client portal keeps the members of its service org zsoid as the members of the app account
	 * zsoid: a userRole of -1 takes every role, and memberStatus filters as above.
	 */
	public static List<com.adventnet.iam.ServiceOrgMember> loadPortalServiceOrgMembers(String zaid, int orgType, String zsoid, int memberStatus, int userRole, int start, int limit) throws IAMException {
		// The portal's zsoid is parsed as a long, so a non-numeric value throws
		// NumberFormatException; a null member list is returned as null.
		String zarid = userRole == -1 ? null : com.zoho.iam2.rest.ServiceOrgPortalAPIRestProtoImpl.checkAndGetZarid(orgType, userRole);
		List<AccountMember> members = loadAccountOrgMembers(zaid, orgType, Long.parseLong(zsoid), zarid, memberStatus, start, limit);
		if(members == null) {
			return null;
		}
		List<com.adventnet.iam.ServiceOrgMember> sorgMembers = new ArrayList<com.adventnet.iam.ServiceOrgMember>(members.size());
		for(AccountMember member : members) {
			sorgMembers.add(member.toServiceOrgMember());
		}
		return sorgMembers;
	}

	public static String getIds(com.zoho.resource.URI uri, Resource resource) throws IAMException {
		// The configuration switch selects one call that returns all ids, or paging through the
		// URI.
		boolean isConcatConfEnabled = (boolean) AccountsConfiguration.ENABLE_GROUP_CONCAT.getValue();
		String delimiter = ",";
		
		if(isConcatConfEnabled){
			return RestProtoUtil.getAllIds(uri);
		} else{
			// Pages are read until a page is empty or the URI has no more; ids are joined with
			// commas across pages, so pages [1,2] and [3] give "1,2,3".
			StringBuilder idsSB=new StringBuilder();
			Message[] members = null;
			do
			{
				members = RestProtoUtil.next(uri);
				if(members == null || members.length == 0)
				{
					break;
				}
				if(idsSB.length()>0)
				{
					idsSB.append(delimiter);
				}
				idsSB.append(getIdsFromResource(members, resource));
			}
			while(uri.hasNext());
			// Returns null rather than an empty string when no ids were found.
			return (idsSB.length() == 0 ? null : idsSB.toString());
		}
	}
	
	private static String getIdsFromResource(Message[] messages, Resource resource) {
		StringBuilder id = new StringBuilder();
		String delimiter = ",";
		// The resource decides which proto array type the messages are cast to; the array must be
		// of that type at run time.
		switch (resource) {
		case ACCOUNT_MEMBER:
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])messages;
			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member:members){
				if(id.length()>0)
				{
					id.append(delimiter);
				}
				// Account members give their zid, while service org members and users give their
				// zuid.
				id.append(member.getZid());
			}
			break;
		case SERVICEORG_MEMBER:
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])messages;
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMember:sorgMembers){
				if(id.length()>0)
				{
					id.append(delimiter);
				}
				id.append(sorgMember.getZuid());
			}
			break;
		case USER:
			AccountsProto.Account.User[] users = (AccountsProto.Account.User[])messages;
			for(AccountsProto.Account.User user: users){
				if(id.length()>0)
				{
					id.append(delimiter);
				}
				id.append(user.getZuid());
			}
			break;
		default:
			// Any other resource yields an empty string.
			break;
		}
		return id.toString();
	}
	
	/**
	 * Chooses which proto type and id field getIdsFromResource reads.
	 */
	public enum Resource {
        ACCOUNT_MEMBER("AccountMember"),
        SERVICEORG_MEMBER("ServiceOrgMember"),
        USER("User");
		
		public String name;
		
		private Resource(String name) {
			this.name = name;

		}
		public String getName() {
			return name;
		}
	}
	
	public static List<AccountMember> loadAccountExternalMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		// Status -1 adds no status filter.
		return loadAccountExternalMembers(orgType, zaaid, zarid, -1, start, limit);
	}
	public static List<AccountMember> loadAccountExternalMembers(int orgType,long zaaid,String zarid,int memberStatus, int start, int limit) throws IAMException {

		// Returns null when appAccountVOAPI finds no app account, before any member query.
		AppAccount appa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appa==null){
			return null;
		}

		// Members are queried under the converted org type, with the member role sub-resource
		// added so that role criteria can apply.
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zaaid,orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());

		Criteria sorgCriteria = null;
		if(zarid != null && !"-1".equals(zarid)){

			// An invalid role throws IAMException AA105 instead of returning an empty list.
			if(!ServiceOrgUtil.isValidRole(orgType, zarid)){
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
			sorgCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);

		}

		Criteria sorgCriteria2 = null;
		// The same status mapping as loadAccountOrgMembers, applied to service org member columns,
		// with the closed criteria taken from AppModelUtil.
		switch(memberStatus){
				case -2:
					sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Integer.valueOf(0)));
				break;

				case 0:
				case 1:
				case 4:
					sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
				break;

				case 2:
					sorgCriteria2 = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				break;
			}

		// Combines the two filters the same way as loadAccountOrgMembers.
		if(sorgCriteria == null && sorgCriteria2 != null) {
			qs.setCriteria(sorgCriteria2);
		}
		else if(sorgCriteria != null && sorgCriteria2 != null) {
			sorgCriteria.and(sorgCriteria2);
		}

		if(sorgCriteria != null) {
			qs.setCriteria(sorgCriteria);
		}
		String zuids = getIds(uri, Resource.SERVICEORG_MEMBER);
		if(zuids != null && !zuids.isEmpty()){
			// Cached under the type-2 list key, and the members are resolved for the current
			// client portal's zaid with type 2.
			putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 2), zuids);
			return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(),orgType, zaaid, zuids, 2, start, limit, true);
		}
		else{
			putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 2), null);
		}
		return null;
	}

	public static List<AccountMember> loadAccountAllMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		return loadAccountAllMembers(orgType, zaaid, zarid, -1, start, limit);
	}
	
	public static List<AccountMember> loadAccountAllMembers(int orgType, long zaaid, String zarid, int memberStatus, int start, int limit) throws IAMException{

		// Combines the account member ids with the service org member ids when the org type
		// supports external users, then caches the result under the type-0 key.
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgType, false, true);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Accounts.AccountMemberURI auri = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
		Accounts.AccountMemberURI.AccountMemberURIQueryString aqs = auri.getQueryString();
		aqs.addSubResource( Accounts.RESOURCE.ACCOUNTMEMBERROLE.table() );
		Criteria criteria = null;
		if(zarid != null && !"-1".equals(zarid)){

			if(!ServiceOrgUtil.isValidRole(orgType, zarid)){
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
			criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
		}

		Criteria criteria2 = null;
		switch(memberStatus) {
			case -2:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(0)));
			break;

			case 0:
			case 1:
			case 4:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, memberStatus);
			break;

			case 2:
				criteria2 = AppModelUtil.getCriteriaForClosedAppAccountMember();
			break;
		}

		if(criteria == null && criteria2 != null) {
			aqs.setCriteria(criteria2);
		}
		else if(criteria != null && criteria2 != null) {
			criteria.and(criteria2);
		}
		if(criteria != null) {
			aqs.setCriteria(criteria);
		}
		// Both queries filter on role and status in the same way; each role is validated with
		// isValidRole.
		String accountMemberZuids = getIds(auri, Resource.ACCOUNT_MEMBER);

		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// The service org query runs only when OrgTypeDetail marks external user support for this
		// type.
		if(det.isExternalUserSupportAdded()) {

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zaaid,orgType);
			AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
			qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());

			Criteria sorgCriteria = null;
			if(zarid != null && !"-1".equals(zarid)){
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)){
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				sorgCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
			}

			Criteria sorgCriteria2 = null;
			switch(memberStatus) {
				case -2:
					sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Integer.valueOf(0)));
				break;

				case 0:
				case 1:
				case 4:
					sorgCriteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
				break;

				case 2:
					sorgCriteria2 = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				break;
			}

			if(sorgCriteria == null && sorgCriteria2 != null) {
				qs.setCriteria(sorgCriteria2);
			}
			else if(sorgCriteria != null && sorgCriteria2 != null) {
				sorgCriteria.and(sorgCriteria2);
			}

			if(sorgCriteria != null) {
				qs.setCriteria(sorgCriteria);
			}

			String sorgMemberZuids = getIds(uri, Resource.SERVICEORG_MEMBER);
			if(sorgMemberZuids != null && !sorgMemberZuids.isEmpty()){
				// Service org ids are appended after the account ids; for example "1,2" and "9"
				// give "1,2,9", and a null account list with "9" gives "9".
				accountMemberZuids = (accountMemberZuids != null ? accountMemberZuids + "," : "");
				accountMemberZuids += sorgMemberZuids;
			}
		}
		// A null combined list writes null for the type-0 key and returns null.
		if(accountMemberZuids != null){
			putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 0), accountMemberZuids);
			return MemCacheUtil.loadAccountMembers(Util.getCurrentClientPortalZAID(),orgType, zaaid, accountMemberZuids, 0, start, limit, true);
		}
		else{
			putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zaaid, zarid != null ? zarid : "-1", memberStatus, 0), null);
		}
		return null;
	}

	public static void clearGroupSyncServicesCache(AccountsProto.Account.Group.GroupSyncServices grpSync) {
		MemCacheKey key = MemCacheConstants.getGroupsWithServiceResourceIdKey(Long.parseLong(grpSync.getParent().getZaid()), grpSync.getServiceResourceId());
		key = MemCacheConstants.getGroupSyncSettingsStatusKey(Long.parseLong(grpSync.getParent().getZaid()), Long.parseLong(grpSync.getParent().getZgid()), grpSync.getIsEnabled());
		key = MemCacheConstants.getGroupSyncSettingsWithAppIdKey(Long.parseLong(grpSync.getParent().getZaid()), Long.parseLong(grpSync.getParent().getZgid()), Integer.parseInt(grpSync.getAppId()));
		key = MemCacheConstants.getGroupSyncSettingsWithAppIdResourceTypeKey(Long.parseLong(grpSync.getParent().getZaid()), Long.parseLong(grpSync.getParent().getZgid()), Integer.parseInt(grpSync.getAppId()), grpSync.getServiceResourceType());
	}
	
	public static List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> loadAccountMember(String zaid,int type,long zaaid,String appName,String listOfZids, int start, int limit) throws IAMException{

		// MemCacheUtil.getZIDs takes the start..limit slice of the comma-separated ids; an empty
		// slice returns null.
		List<Long> ziDs = MemCacheUtil.getZIDs(listOfZids, start, limit);

		if(!ziDs.isEmpty()){
			MemCacheKey[] mkeys = new MemCacheKey[ziDs.size()];
			int i = 0;

			for(long zid : ziDs)
			{
				mkeys[i] = MemCacheConstants.getAccountMemberKey(zaaid,zid,appName);
				i++;
			}
			// All member keys are read in one multi-get from the APPACCOUNT pool.
			Map<String, Object> map = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, mkeys);
			if(map != null && map.size() > 0)
			{
				List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> list = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember>(ziDs.size());
				ArrayList<Long> missedZidsInLong = new ArrayList<>();

				for(long zid : ziDs)
				{
					Arg arg = MemCacheUtil.convertToArg((String)map.get(MemCacheConstants.getAccountMemberKey(zaaid,zid,appName).getKey()));
					AccountsProto.Account.AppAccount.AppAccountService.AccountMember aa = null;
					// A cached null marker means the member is known to be absent, so it is
					// skipped and not fetched.
					if(MemCacheUtil.isNullValue(arg))
					{
						continue;
					}
					else if(arg == null)
					{
						if(missedZidsInLong == null)
						{
							missedZidsInLong = new ArrayList<>();
						}
						// Members with no cached value are collected so they can be fetched in one
						// backend call.
						missedZidsInLong.add(zid);
					}
					else
					{
						aa = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)MemCacheUtil.convertToMessage(arg);
						list.add(aa);
					}
				}
				// Fetched misses are appended after the cached hits. For example, with ids
				// [1,2,3], where 1 is cached, 2 holds the null marker and 3 is missing, the result
				// is member 1 followed by member 3.
				if(!missedZidsInLong.isEmpty())
				{
					List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = Util.appAccountAPI._getAccountMembers(type,zaaid,appName,missedZidsInLong.toArray(new Long[missedZidsInLong.size()]));
					if( accMembers != null && accMembers.size()>0 )
					{
						list.addAll(accMembers);
					}

				}

				// An empty list, such as one where every id held the null marker, falls through to
				// the full fetch below.
				if( !list.isEmpty() )
				{
					return list;
				}
			}
			// Reached when the multi-get returned nothing or no member was collected; every id in
			// the slice is then fetched from the backend.
			return Util.appAccountAPI._getAccountMembers(type,zaaid,appName,ziDs.toArray(new Long[ziDs.size()]));
		}
		return null;
	}
}
