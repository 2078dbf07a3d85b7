/*
 * Fills a ServiceOrgData with each member's ZUID and ZOID. Members come either from the org's own
 * member iterator or from member rows. ZOIDs already in the given map are used directly. The rest
 * are looked up in groups through the bulk user API and added to the map, so a caller that reuses
 * the map across calls avoids repeat lookups.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CentralOrgUtil {

	public static ServiceOrgData loadMembersZOIDs(ServiceOrgData sod, Map<Long,Long> zuidZoidCacheMap) throws IAMException {
		return loadMembersZOIDs(sod, sod.getServiceOrg().getMembersIterator(),zuidZoidCacheMap);
	}

	public static ServiceOrgData loadMembersZOIDsFromMemberRows(ServiceOrgData sod, Iterator<Row> rowIterator) throws IAMException {
		// A fresh map is made on each call through this entry, so nothing is reused between calls.
		return loadMembersZOIDs(sod, rowIterator, null);
	}
	
	private static ServiceOrgData loadMembersZOIDs(ServiceOrgData sod, Iterator<?> membersIterator,Map<Long,Long> zuidZoidCacheMap) throws IAMException {

		if(zuidZoidCacheMap == null) {

			zuidZoidCacheMap = new HashMap<>();
		}

		if(membersIterator != null) {
			
			List<Long> zuids = new ArrayList<>();
			while (membersIterator.hasNext()) {
				Object memberObj = membersIterator.next();
				if(memberObj == null) {
					continue;
				}
				long memberZUID = -1;
				// Members come either as ServiceOrgMember objects or as raw member rows
				if(memberObj instanceof ServiceOrgMember) {
					memberZUID = ((ServiceOrgMember)memberObj).getZUID();
				}
				else {
					// The row's ZUID column is read as a String and parsed with IAMUtil.getLong.
					memberZUID = IAMUtil.getLong((String)((Row)memberObj).get(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID.column()));
				}
				if(zuidZoidCacheMap.containsKey(memberZUID)) {
					sod.addMember(memberZUID, zuidZoidCacheMap.get(memberZUID));
				}
				else {
					zuids.add(memberZUID);
				}
			}
			if(!zuids.isEmpty()) {

				// Uncached ZUIDs are fetched in groups sized by Util.getUsersThreshold, with one
				// getUsers call per group; a ZUID listed twice collapses within its group's set.
				List<List<Long>> splittedZuids = Util.splitValues(zuids , Util.getUsersThreshold());
				for(List<Long> memberZuids : splittedZuids) {

					HashSet<String> zuidsSet = (HashSet<String>)memberZuids.stream().map(String::valueOf).collect(Collectors.toSet());
					Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
					// ZUIDs that the user API does not return are left out of both sod and the
					// map.
					if (IAMUtil.isValidMap(users)) {
						for (User user : users.values()) {
							sod.addMember(user.getZUID(), user.getZOID());
							zuidZoidCacheMap.put(user.getZUID(),user.getZOID());
						}
					}
				}
			}
		}
		return sod;
	}
}
