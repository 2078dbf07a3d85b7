/*
 * Wraps a GroupPortalAPIRestProtoImpl. Each lookup is delegated to a separate instance of the
 * parent class, and non-null results are handed to MemCacheInternalUtil under
 * MemCacheConstants.GROUP before being returned. Single groups and members are stored under per-ID
 * keys. The two paged list methods also store a comma-joined ID string for the group or org, then
 * cut the delegate's list down to a 1-based window. The pattern search is passed through with
 * nothing stored.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.GroupPortalAPIRestProtoImpl;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupPortalAPICacheImpl extends GroupPortalAPIRestProtoImpl {
	
	/**
	 * Being a plain parent instance, calls on it run the inherited lookups rather than these
	 * overrides, so they do not loop back into this class.
	 */
	private GroupPortalAPIRestProtoImpl dbImpl = new GroupPortalAPIRestProtoImpl();
	
	@Override
	public Group getGroup(long ZGID) throws IAMException {
		
		Group group = dbImpl.getGroup(ZGID);
		// A null result is returned as is, with nothing stored.
		if(group != null) {
			MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupZGIDKey(ZGID), group);
		}
		return group;
	}
	
	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException {
		
		GroupMember groupMember = dbImpl.getGroupMember(zgid,zuid);
		if(groupMember != null) {
			MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(zgid, zuid), groupMember);
		}
		return groupMember;
	}
	
	@Override
	public List<GroupMember> getGroupMembers(long ZGID, int start, int limit) throws IAMException {
		
		List<GroupMember> grpMembers = dbImpl.getGroupMembers(ZGID, start, limit);
		if(grpMembers != null) {
			
			// Collects the member ZUIDs joined by commas, e.g. "11,12,13,", and the trailing comma
			// is removed before the string is stored.
			StringBuilder zuids = new StringBuilder();
			HashMap<MemCacheKey,VO> dataMap = new HashMap<MemCacheKey,VO>();
			for(GroupMember member : grpMembers) {
				dataMap.put(MemCacheConstants.getGroupMemberKey(ZGID, member.getZUID()), member);
				zuids.append(member.getZUID()).append(",");
			}
			zuids.deleteCharAt(zuids.length()-1);
			// The ID string and the member entries cover the whole list the delegate returned,
			// since they are stored before the window below is applied.
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(ZGID), zuids.toString());
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.GROUP, dataMap);
			
			// Start is treated as 1-based, with 0 meaning the same as 1. Example: start 3 and
			// limit 2 over ten members gives start 2 and endIdx 4, so indices 2 and 3, the third
			// and fourth members.
			start = (start == 0?start:(start - 1));
			// A start at or past the end of the list yields null rather than an empty list.
			if(start < grpMembers.size()) {
				int endIdx = start + limit;
				endIdx = (endIdx > grpMembers.size()) ? (grpMembers.size()) : endIdx;
				
				// When the window covers the whole list, the delegate's list itself is returned
				// without copying.
				if(start == 0 && endIdx == grpMembers.size()) {
					return grpMembers;
				}
				List<GroupMember> result = new ArrayList<GroupMember>();
				
				for(int idx = start; idx < endIdx; idx++) {
					result.add(grpMembers.get(idx));
				}
				grpMembers = result;
			}else {
				grpMembers = null;
			}
		}
		return grpMembers;
	}
	
	@Override
	public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
		
		List<Group> groups = dbImpl.getOrgGroups(zoid, start, limit);
		
		if(groups != null) {
			
			StringBuilder groupIds = new StringBuilder();
			HashMap<MemCacheKey,VO> dataMap = new HashMap<MemCacheKey,VO>();
			for(Group group : groups) {
				dataMap.put(MemCacheConstants.getGroupZGIDKey(group.getZGID()), group);
				groupIds.append(group.getZGID()).append(",");
			}
			groupIds.deleteCharAt(groupIds.length()-1);
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getOrgGroupListKey(zoid), groupIds.toString());
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.GROUP, dataMap);
			
			// Same windowing as getGroupMembers: start 0 or 1 begins at index 0, and endIdx is
			// capped at the list size.
			start = (start == 0?start:(start - 1));
			if(start < groups.size()) {
				int endIdx = start + limit;
				endIdx = (endIdx > groups.size()) ? (groups.size()) : endIdx;
				
				if(start == 0 && endIdx == groups.size()) {
					return groups;
				}
				List<Group> result = new ArrayList<Group>();
				
				for(int idx = start; idx < endIdx; idx++) {
					result.add(groups.get(idx));
				}
				groups = result;
			}else {
				groups = null;
			}
		}
		return groups;
	}
	
	@Override
	public List<Group> _getGroups(Long[] zgids) throws IAMException {
		
		List<Group> groups = dbImpl._getGroups(zgids);
		if(groups != null) {
			HashMap<MemCacheKey,VO> dataMap = new HashMap<MemCacheKey,VO>();
			// Only per-ZGID entries are written here, and no ID list string is stored for a batch
			// lookup.
			for(Group group : groups) {
				MemCacheKey key = MemCacheConstants.getGroupZGIDKey(group.getZGID());
				dataMap.put(key, group);
				
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.GROUP, dataMap);
		}
		return groups;
	}

	@Override
	public List<GroupMember> _getGroupMembersWithSubGroups(String zaid, long zgid, String[] zids) throws IAMException {
		
		List<GroupMember> groupMembers = dbImpl._getGroupMembersWithSubGroups(zaid, zgid, zids);
		if(groupMembers != null) {
			HashMap<MemCacheKey,VO> dataMap = new HashMap<MemCacheKey,VO>();
			for(GroupMember groupMember : groupMembers) {
				// Keys pair the requested zgid with each member's ZUID, the same key shape
				// getGroupMember uses.
				MemCacheKey key = MemCacheConstants.getGroupMemberKey(zgid, groupMember.getZUID());
				dataMap.put(key, groupMember);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.GROUP, dataMap);
		}
		return groupMembers;
	}

	@Override
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException {
		
		// Passed straight to the delegate, so nothing is stored for pattern searches.
		return dbImpl.getGroupsByNamesContainingPattern(zoid, pattern, comparator);
	}

}
