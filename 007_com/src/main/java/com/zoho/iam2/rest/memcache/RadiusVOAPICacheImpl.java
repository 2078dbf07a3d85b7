/*
 * Serves RADIUS clients, policies, SSIDs, members and timestamps by reading from a
 * RadiusVOAPIRestProtoImpl and writing what it reads into the DIRECTORY cache before returning it.
 * Single items go under per-item keys, and lists are written with one multi-put. Full loads
 * (missingKeys null) also record a comma-joined id index per entity under the org's radius map
 * key. Last-accessed and modified times are kept as strings in per-org maps. Member lists are
 * fetched directly through RestProtoUtil and cached as one encoded string.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusMember;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusSSID;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.RadiusVOAPI;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.RadiusVOAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadiusVOAPICacheImpl extends RadiusVOAPIRestProtoImpl 
{
	/**
	 * Backing source for every read here; assigned in the constructor.
	 */
	private RadiusVOAPI dbImpl = null;

	public RadiusVOAPICacheImpl()
	{
	 dbImpl = new RadiusVOAPIRestProtoImpl();
	}
	

	@Override
	public RadiusClient getRadiusClient(int orgType, String zaaid,String radiusClientId) throws IAMException
	{
		RadiusClient radiusClient = dbImpl.getRadiusClient(orgType, zaaid, radiusClientId);
		  MemCacheInternalUtil.put(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType,zaaid,radiusClientId), radiusClient);
		  // The client's last access time goes into the org's last-accessed map, keyed by client
		  // id, with "0" when no client was found; the client itself is cached even when null.
		  MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType,zaaid), radiusClientId, radiusClient!=null?String.valueOf(radiusClient.getLastAccessedTime()):"0");
		return radiusClient;
	}

	@Override
	public List<RadiusClient> getRadiusClients(int orgType, String zaaid) throws IAMException 
	{
		// Passing null missingKeys marks this as a full load, which makes _getRadiusClients also
		// write the id index.
		return _getRadiusClients(orgType, zaaid, null);
	}
	
	@Override
	public List<RadiusClient> _getRadiusClients(int orgType, String zaaid, List<String> missingKeys) throws IAMException 
	{
		List<RadiusClient> radiusClients = dbImpl._getRadiusClients(orgType, zaaid, missingKeys);
		StringBuilder sb = new StringBuilder();
	     if (radiusClients != null && !radiusClients.isEmpty()) 
	     {
	    	 HashMap<MemCacheKey,VO> map = new HashMap<>(radiusClients.size());
	    	 for (RadiusClient radiusCliet : radiusClients) {
	    		 map.put(MemCacheConstants.getRadiusClientKey(orgType, zaaid, radiusCliet.getRadiusId()), radiusCliet);
	    		 // The id index is only built on a full load; a partial reload by missingKeys
	    		 // refreshes per-client entries but leaves the index as it is.
	    		 if(missingKeys == null)
	    		 {
	    			 if(sb.length()>0)
	    			 {
	    				 sb.append(',');
	    			 }
	    			 sb.append(radiusCliet.getRadiusId()); 			 
	         }
	        }
		     // All client entries go into the cache in one multi-put.
		     MemCacheInternalUtil.putMultiVO(MemCacheConstants.DIRECTORY, map);
	    }
	     if(missingKeys == null)
	     {
	    	 // Written even when no clients came back, giving an empty string; two clients with
	    	 // ids a and b give "a,b".
	    	 MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getKeyName(), sb.toString());
	     }
		return radiusClients;
	}
	
	@Override
    public long getRadiusLastAccessedTime(int orgType,String zaaid, String radiusClientId) throws IAMException 
    { 
    	// An invalid client id raises RADIUS005 before any fetch.
    	if (!IAMUtil.isValidZid(radiusClientId)) 
	    {
	      throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
	    }
	    long accessedTime = dbImpl.getRadiusLastAccessedTime(orgType, zaaid, radiusClientId);
	    MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType,zaaid), radiusClientId, String.valueOf(accessedTime));
	    return accessedTime;
    }
	
	@Override
	public List<RadiusPolicy> getRadiusPolicies(int orgType, String zaaid) throws IAMException {
		return _getRadiusPolicies(orgType, zaaid, null);
	}
	
	@Override
	public List<String> getRadiusPolicyOrder(int orgType, String zaaid) throws IAMException {
		
		List<String> orderList = dbImpl.getRadiusPolicyOrder(orgType, zaaid);
		// A null order list is stored as the text "null", which differs from the empty string an
		// empty list joins to.
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getKeyName(), orderList != null ? String.join(",", orderList) : "null");
		return orderList;
		
	} 
    
	@Override
	public RadiusPolicy getRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		RadiusPolicy radiusPolicy = dbImpl.getRadiusPolicy(orgType, zaaid, radiusPolicyId);
		  // Stored even when the policy is null.
		  MemCacheInternalUtil.put(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyKey(orgType,zaaid,radiusPolicyId), radiusPolicy);
		return radiusPolicy;
	} 
	

	@Override
	public List<RadiusPolicy> _getRadiusPolicies(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		List<RadiusPolicy> radiusPolicies = dbImpl._getRadiusPolicies(orgType, zaaid, missingKeys);
		// Unlike clients and SSIDs, no id index is written here; the order index comes from
		// getRadiusPolicyOrder.
		if (radiusPolicies != null && !radiusPolicies.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(radiusPolicies.size());
			for (RadiusPolicy radiusCliet : radiusPolicies) {
				map.put(MemCacheConstants.getRadiusPolicyKey(orgType, zaaid, radiusCliet.getPolicyId()), radiusCliet);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.DIRECTORY, map);
		}
		return radiusPolicies;
	}

	@Override
	public List<RadiusSSID> getRadiusSSIDs(int orgType, String zaaid) throws IAMException 
	{
		return _getRadiusSSIDs(orgType, zaaid, null);
	}

	@Override
	public RadiusSSID getRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException 
	{
		RadiusSSID radiusSSID = dbImpl.getRadiusSSID(orgType, zaaid, ssidID);
		MemCacheInternalUtil.put(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusSSIDKey(orgType,zaaid,ssidID), radiusSSID);
		return radiusSSID;
	}

	@Override
	public List<RadiusSSID> _getRadiusSSIDs(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		List<RadiusSSID> ssidIDs = dbImpl._getRadiusSSIDs(orgType, zaaid, missingKeys);
		StringBuilder sb = new StringBuilder();
		if (ssidIDs != null && !ssidIDs.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(ssidIDs.size());
			for (RadiusSSID radiusSSID : ssidIDs) {
				map.put(MemCacheConstants.getRadiusSSIDKey(orgType, zaaid, radiusSSID.getSSIDUniqueId()), radiusSSID);
				// Same index rule as for clients: built only on a full load, as comma-joined SSID
				// unique ids.
				if(missingKeys == null)
				{
					if(sb.length()>0)
					{
						sb.append(',');
					}
					sb.append(radiusSSID.getSSIDUniqueId());
				}
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.DIRECTORY, map);
		}
		if(missingKeys == null)
		{
		  MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.SSID.getKeyName(), sb.toString());
		}
		return ssidIDs;
	}

	@Override
	public Map<String, String> _getRadiusLastAccessedTime(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		Map<String,String> latMap = dbImpl._getRadiusLastAccessedTime(orgType,zaaid,missingKeys);
		// When dbImpl returns null, nothing is cached and null is returned. Otherwise missingKeys
		// must be non-null, and each requested key is written, with "0" for any key the result
		// lacks.
		if(latMap != null)
		{
			for(String missingkey : missingKeys)
			{
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType,zaaid), missingkey, latMap.getOrDefault(missingkey, "0"));
			}
			return latMap;
		}
		return null;
	}
	
	@Override
	public List<String> getAllowedRadiusEntityForUser(int orgType, String zaaid, String zuid, RadiusUtil.RadiusEntity entityName, long entityLastModifiedTime) throws IAMException
	{
		List<String> policyId= dbImpl.getAllowedRadiusEntityForUser(orgType,zaaid,zuid,entityName,entityLastModifiedTime);
		String updateValue = null;
		// The value is the comma-joined ids, or "null", then "$" and the current time in
		// milliseconds; ids p1 and p2 at time 1000 give "p1,p2$1000".
		if (policyId != null)
			updateValue = String.join(",", policyId) + "$" + System.currentTimeMillis() ;
		else
			updateValue = "null" + "$" + System.currentTimeMillis();
		MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY,MemCacheConstants.getUserRadiusPriorityPolicyKey(zuid,entityName), updateValue);
		return policyId;
	}

	@Override
	public long getRadiusEntityModifiedTime(int orgType,String zaaid, RadiusUtil.RadiusEntity redisKey) throws IAMException {
			// The single entity is wrapped in a list so it goes through the same cached path as a
			// batch; 0 is returned when no map comes back.
			List<RadiusUtil.RadiusEntity> list = new ArrayList<>();
			list.add(redisKey);
			Map<RadiusUtil.RadiusEntity,Long> hm = _getRadiusEntityModifiedTime(orgType,zaaid,list);
			if(hm != null)
			{
				return hm.get(redisKey);
			}
			return 0;
	}

    @Override
    public Map<RadiusUtil.RadiusEntity, Long> getRadiusEntityModifiedTime(int orgType,String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException 
    {
    	return _getRadiusEntityModifiedTime(orgType,zaaid,entityNames);
    }
    
	@Override
	public Map<RadiusUtil.RadiusEntity, Long> _getRadiusEntityModifiedTime(int orgType,String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException 
	{
		Map<RadiusUtil.RadiusEntity,Long> hm = dbImpl._getRadiusEntityModifiedTime(orgType,zaaid,entityNames);
		// Each entity's time is written as a string into the org's modified-time map under that
		// entity's modified-time key; hm must be non-null here.
		for (Map.Entry<RadiusUtil.RadiusEntity, Long> entry : hm.entrySet()) {
            RadiusUtil.RadiusEntity entity = entry.getKey();
            Long modifiedTime = entry.getValue();
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType,zaaid),entity.getModifiedTimeKey(), String.valueOf(modifiedTime));
		}
		return hm;
	}

	@Override
	public List<RadiusMember> _getRadiusMembers(int orgType, String zaaid, String entityIdentifier, int start, int limit,RadiusUtil.RadiusEntity entityName) throws IAMException {
		// Checks run in this order: an orgType of -1 or an invalid zaaid raises Z103, a missing
		// app account raises AA103, and a missing identifier or entity returns null before any
		// member fetch.
		if (orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
	    }
		if (!IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
	    }
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
	    }
		if ((!IAMUtil.isValid(entityIdentifier)) || (entityName == null ))
	    {
	      return null;
	    }
		int count = 0;
		// A nonzero start is treated as one-based and shifted down. Start 3 with limit 5 gives
		// start 2 and end 7, so members at positions 2 through 7 inclusive are returned.
		start = start == 0 ? start : (start - 1);
		int end = start + limit;
		// The three branches differ only in the member URI and message type; any entity other than
		// CLIENT or SSID is read as a policy.
		if(entityName == RadiusUtil.RadiusEntity.CLIENT){
			StringBuilder clientMembersBuilder = new StringBuilder();
			AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[] policyUsers = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusMemberURI(appAccount.getZaid(), zaaid, Integer.valueOf(orgType), entityIdentifier));
			
			List<RadiusMember> users = new ArrayList<RadiusMember>(limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember policyUser : policyUsers) {
					if (count >= start && count <= end) {
						users.add(new RadiusMember(policyUser.getZid(),AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()), policyUser.getStatus() == 1 ? true : false));
					}
					// Every member, not just the returned page, goes into the cached string as
					// zid-zidType-status, separated by commas; a status of 1 becomes true in the
					// returned member.
					clientMembersBuilder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getStatus()).append(",");
					count++;
				}
				// Drops the trailing comma left by the loop.
				clientMembersBuilder.deleteCharAt(clientMembersBuilder.length()-1);
			}
		     // Written even when the fetch returned null, in which case the cached value is an
		     // empty string.
		     MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMemberKey(orgType,zaaid,entityIdentifier,entityName), clientMembersBuilder.toString()); 
			return users;
		}
		else if(entityName == RadiusUtil.RadiusEntity.SSID){
			StringBuilder ssidMembersBuilder = new StringBuilder();
			AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[] policyUsers = (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusSSIDMemberURI(appAccount.getZaid(), zaaid, Integer.valueOf(orgType), entityIdentifier));
			
			List<RadiusMember> users = new ArrayList<RadiusMember>(limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember policyUser : policyUsers) {
					if (count >= start && count <= end) {
						users.add(new RadiusMember(policyUser.getZid(),AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()), policyUser.getStatus() == 1 ? true : false));
					}
					// Same encoding as the client branch.
					ssidMembersBuilder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getStatus()).append(",");
					count++;
				}
				ssidMembersBuilder.deleteCharAt(ssidMembersBuilder.length()-1);
			}
		     // The entity name in the key keeps SSID member strings apart from client and policy
		     // ones.
		     MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMemberKey(orgType,zaaid,entityIdentifier,entityName), ssidMembersBuilder.toString()); 
			return users;
		}
		else { // RadiusPolicy
			StringBuilder policyMembersBuilder = new StringBuilder();
			// Members come from the policy member URI for the given identifier.
			AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[] policyUsers = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusPolicyMemberURI(appAccount.getZaid(), zaaid, Integer.valueOf(orgType), entityIdentifier));
			
			List<RadiusMember> users = new ArrayList<RadiusMember>(limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember policyUser : policyUsers) {
					if (count >= start && count <= end) {
						users.add(new RadiusMember(policyUser.getZid(),AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()), policyUser.getStatus() == 1 ? true : false));
					}
					policyMembersBuilder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append(policyUser.getStatus()).append(",");
					count++;
				}
				policyMembersBuilder.deleteCharAt(policyMembersBuilder.length()-1);
			}
		     // Written even when the fetch returned null, as an empty string.
		     MemCacheInternalUtil.putString(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMemberKey(orgType,zaaid,entityIdentifier,entityName), policyMembersBuilder.toString()); 
			return users;
		}
		}

	
	@Override
	public Map<String, String> getRadiusReplyAttributes(int orgType,String zaaid, String radiusPolicyId) throws IAMException
	{
		Map<String,String> attributesMap = dbImpl.getRadiusReplyAttributes(orgType,zaaid,radiusPolicyId);
		// The map is cast to HashMap for the cache call, so dbImpl must return a HashMap or null.
		MemCacheInternalUtil.putHashMap(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusReplyAttributesKey(orgType,zaaid, radiusPolicyId), (HashMap<String, String>) attributesMap);
		return attributesMap;
	}

	@Override
	public Map<String, String> _getAllowedReplyAttributes(int orgType,	String zaaid, String zuid) throws IAMException
	{
		// Passed straight through with no cache write.
		return dbImpl._getAllowedReplyAttributes(orgType,zaaid,zuid);
	}
	
}
