/*
 * Caching layer over the REST-proto group API: most methods delegate to an inner
 * GroupAPIRestProtoImpl, write the result into the GROUP memcache pool under a key built by
 * MemCacheConstants, and return it. List results are cached as comma-joined ID strings, and an
 * empty or null result is cached as null under the same key. getAllSubGroupIDs,
 * getAllParentGroupIDs and hasSubGroups read the cache first and call the REST layer only on a
 * miss. Several methods first resolve the group through Util.GROUPAPI.getGroup, to confirm it
 * exists or to get its zaid, and treat a ZGID of -1 as no group.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.GroupAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAPICacheImpl extends GroupAPIRestProtoImpl implements GroupInternalAPI,GroupAPI
{
	/**
	 * Every REST call below goes through this separate instance rather than through this object's
	 * own methods, so a fetch never re-enters the caching overrides of this subclass.
	 */
	private GroupAPIRestProtoImpl groupAPIRestImpl = new GroupAPIRestProtoImpl(); 
	@Override
	public Group getGroup(long ZGID) throws IAMException 
	{
		Group g =  groupAPIRestImpl.getGroup(ZGID);
		// The result is cached whether or not it is null.
		MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupZGIDKey(ZGID), g);
		return g;
	}

	@Override
	public List<GroupMember> iGetGroupMembers(long ZGID, int start, int limit) throws IAMException 
	{
		List<GroupMember> groupMembers = null;
		Group g = null;
		// -1 is the no-group value; the lookup also supplies the zaid that the member loaders
		// need.
		if (ZGID != -1 && (g = Util.GROUPAPI.getGroup(ZGID)) != null) 
		{
			// Only the ZUID string is fetched here; MemCacheUtil.loadGroupMembers then loads the
			// member records for the page given by start and limit.
			String zidStr = RestProtoUtil.loadGroupMemberIDs(g.getZaid(), ZGID);
			if (zidStr != null) 
			{
				groupMembers = MemCacheUtil.loadGroupMembers(g.getZaid(), ZGID, zidStr, start, limit);
			}
			// An empty page is turned into null, so callers see only null or a non-empty list.
			return (groupMembers != null && !groupMembers.isEmpty()) ? groupMembers : null;
		}
		return null;
	}
	
	@Override
  	public List<GroupMember> getDirectGroupMembers(long ZGID, int start, int limit) throws IAMException
  	{
		List<GroupMember> groupMembers = null;
		Group g = null;
		if (ZGID != -1 && (g = Util.GROUPAPI.getGroup(ZGID)) != null) 
		{
			// Same flow as iGetGroupMembers, except that the ZUID string comes from the
			// direct-member loader.
			String zidStr = RestProtoUtil.loadDirectGroupMembers(g.getZaid(), ZGID);
			if (zidStr != null) 
			{
				groupMembers = MemCacheUtil.loadGroupMembers(g.getZaid(), ZGID, zidStr, start, limit);
			}
			return (groupMembers != null && !groupMembers.isEmpty()) ? groupMembers : null;
		}
		return null;
	}

	@Override
	public List<GroupMember> getDirectGroupMembers(String zgid, int status, int role) throws IAMException {
		// When "dgm.status.support" is false, which is also its default, status becomes -1 before
		// both the fetch and the list key, so the cached entry is keyed by the status that was
		// actually used.
		if("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("dgm.status.support", "false")))
		{
			status = -1;
		}
		List<GroupMember> grpMemList = groupAPIRestImpl.getDirectGroupMembers(zgid,status,role);
		if(grpMemList != null && grpMemList.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for(GroupMember grpMem : grpMemList)
			{
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberKey(zgid, String.valueOf(grpMem.getZUID())), grpMem);
				// The comma goes in only between entries, so ZUIDs 11 and 12 give "11,12" with no
				// trailing comma, unlike the sub-group and parent-group strings below.
				if(sb.length() > 0)
	    		{
	    			sb.append(',');
	    		}
	    		sb.append(grpMem.getZUID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsListKey(zgid, status, role), sb.toString());
		}
		else
		{
			// Unlike most methods here, the list is returned as fetched, so an empty list is not
			// turned into null even though the cached list is null.
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsListKey(zgid,status,role),null);
		}
		return grpMemList;
	}

	@Override
	public List<GroupMember> _getDirectGroupMembers(String zgid, String[] zuids) throws IAMException {
		// An invalid zgid or an empty zuid array returns null before any fetch or cache write.
		if(!IAMUtil.isValid(zgid) || zuids == null || zuids.length < 1)
		{
			return null;
		}
		List<GroupMember> grpMembers = groupAPIRestImpl._getDirectGroupMembers(zgid, zuids);
		List<String> fetchedZuids = new ArrayList<String>();
		if(grpMembers != null)
		{
			for(GroupMember grpMember : grpMembers)
			{
				fetchedZuids.add(String.valueOf(grpMember.getZUID()));
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberKey(zgid, String.valueOf(grpMember.getZUID())), grpMember);
			}
		}
		// Each requested ZUID that the fetch did not return is cached as a null member, so a later
		// lookup can see the absence without another fetch; for example, asking for "1","2" and
		// getting back only 1 caches null for "2".
		for(String zuid : zuids)
		{
			if(!fetchedZuids.contains(zuid))
			{
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberKey(zgid, zuid), null);
			}
		}
		return grpMembers;
	}

	@Override
  	 public List<Group> getSubGroups(long ZGID) throws IAMException
  	 {
		Group g = null;
		if (ZGID != -1 && (g = Util.GROUPAPI.getGroup(ZGID)) != null)
		{
			List<Group> subGroups = groupAPIRestImpl.getSubGroups(ZGID);
			if(subGroups != null && !subGroups.isEmpty())
			{
				StringBuilder sb = new StringBuilder();
				for(Group grp : subGroups)
				{
					// Every ID is followed by a comma, so subgroups 5 and 6 give "5,6,"; readers
					// split on "," and String.split drops the trailing empty piece.
					sb.append(grp.getZGID()).append(",");
				}
				String zgidStr = sb.toString();
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getSubGroupZGIDsKey(ZGID), zgidStr);
			}
			else
			{
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getSubGroupZGIDsKey(ZGID), null);
			}
			// The list is cached only after the group is confirmed to exist; an unknown group
			// returns null and writes nothing.
			return (subGroups !=null && !subGroups.isEmpty())?subGroups:null;
		}
		return null;
  	 }
	
	@Override
  	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException
  	{
		if(ZGID == -1)
		{
			return null;
		}
		// Cache-first: a hit is parsed locally and the REST layer is not called.
		String subGroupIDs = MemCacheUtil.get(MemCacheConstants.GROUP, MemCacheConstants.getAllSubGroupZGIDsKey(ZGID));
		if (subGroupIDs != null) 
		{
			// A hit that holds the stored null value means the group is known to have no
			// subgroups.
			if(MemCacheUtil.isNullValue(subGroupIDs))
			{
				return null;
			}
			// For example, "5,6," splits into "5" and "6" and yields [5, 6]; any piece that fails
			// IAMUtil.isValid is skipped.
			String[] subZGIDS = subGroupIDs.split(",");
			List<Long> domainList = new ArrayList<Long>(subZGIDS.length);
			for (String zgid : subZGIDS) 
			{
				if (IAMUtil.isValid(zgid)) 
				{
					domainList.add(IAMUtil.getLong(zgid));
				}
			}
			return domainList;
		}
		// Miss path: fetch, then cache the result using the same trailing-comma format the read
		// path above parses.
		List<Long> subGroups = groupAPIRestImpl.getAllSubGroupIDs(ZGID);
		if(subGroups != null && !subGroups.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for(Long grpID : subGroups)
			{
				sb.append(grpID).append(",");
			}
			String zgidStr = sb.toString();
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getAllSubGroupZGIDsKey(ZGID), zgidStr);
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getAllSubGroupZGIDsKey(ZGID), null);
		}
		return (subGroups !=null && !subGroups.isEmpty())?subGroups:null;
  	}
	
	@Override
	public List<Long> getAllParentGroupIDs(long ZGID) throws IAMException 
	{
		if(ZGID == -1)
		{
			return null;
		}
		// Same cache-first read and fallback as getAllSubGroupIDs, using the parent-IDs key.
		String parentGroupIDs = MemCacheUtil.get(MemCacheConstants.GROUP, MemCacheConstants.getParentZGIDsKey(ZGID));
		if (parentGroupIDs != null) 
		{
			if(MemCacheUtil.isNullValue(parentGroupIDs))
			{
				return null;
			}
			String[] parentZGIDS = parentGroupIDs.split(",");
			List<Long> domainList = new ArrayList<Long>(parentZGIDS.length);
			for (String zgid : parentZGIDS) 
			{
				if (IAMUtil.isValid(zgid)) 
				{
					domainList.add(IAMUtil.getLong(zgid));
				}
			}
			return domainList;
		}
		// An empty or null fetch caches null, so the next call returns null through the
		// isNullValue branch without another fetch.
		List<Long> parentGroups = groupAPIRestImpl.getAllParentGroupIDs(ZGID);
		if(parentGroups != null && !parentGroups.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for(Long grpID : parentGroups)
			{
				sb.append(grpID).append(",");
			}
			String zgidStr = sb.toString();
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getParentZGIDsKey(ZGID), zgidStr);
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getParentZGIDsKey(ZGID), null);
		}
		return (parentGroups !=null && !parentGroups.isEmpty())?parentGroups:null;
	}

	@Override
	public List<Group> getDirectParentGroups(long ZGID) throws IAMException 
	{
		Group g = null;
		if (ZGID != -1 && (g = Util.GROUPAPI.getGroup(ZGID)) != null)
		{
			// Direct parents are cached under their own key, separate from the all-parents key
			// that getAllParentGroupIDs uses.
			List<Group> direct_ancestors = groupAPIRestImpl.getDirectParentGroups(ZGID);
			if(direct_ancestors != null && !direct_ancestors.isEmpty())
			{
				StringBuilder sb = new StringBuilder();
				for(Group grp : direct_ancestors)
				{
					sb.append(grp.getZGID()).append(",");
				}
				String zgidStr = sb.toString();
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectParentZGIDsKey(ZGID), zgidStr);
			}
			else
			{
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectParentZGIDsKey(ZGID), null);
			}
			return (direct_ancestors !=null && !direct_ancestors.isEmpty())?direct_ancestors:null;
		}
		return null;
	}

	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException 
	{
		
		// The member is cached even when null, which caches the fact that this user is not a
		// member.
		GroupMember member = groupAPIRestImpl.getGroupMember(zgid,zuid);
		MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(zgid, zuid), member);
		return member;
		
	}

	@Override
	public Long getGroupMemberCount(long ZGID) throws IAMException 
	{
		long count = groupAPIRestImpl.getGroupMemberCount(ZGID);
		// The count is cached as its decimal text, for example 42 becomes "42".
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMembersCountKey(ZGID), count + "");
		return count;
	}

	@Override
	public Long getSubGroupCount(long ZGID) throws IAMException 
	{
		long count = groupAPIRestImpl.getSubGroupCount(ZGID);
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getSubGroupCountKey(ZGID), count + "");
		return count;
	}

	@Override
	public List<GroupMember> getInvitedMembers(long ZGID) throws IAMException 
	{
		List<GroupMember> memberList = groupAPIRestImpl.getInvitedMembers(ZGID);
		if(memberList != null && !memberList.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for(GroupMember invitedMember : memberList)
			{
				// The cache ID is the ZUID when it is not -1, and otherwise the user name, so an
				// invitee with no ZUID is keyed by name.
				String memberId = (invitedMember.getZUID().longValue() != -1) ? (invitedMember.getZUID()+"") : invitedMember.getUserName();
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberKey(ZGID, memberId), invitedMember);
				sb.append(memberId);
			    sb.append(',');
			}
			// The ID list has a trailing comma, for example "7,bob,".
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberIDsKey(ZGID), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberIDsKey(ZGID), null);
		}
		return (memberList != null && !memberList.isEmpty())?memberList:null;
	}

	@Override
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException 
	{
		// Emails are cached only as one comma-terminated string; no per-email entries are written.
		List<String> emailIDs = groupAPIRestImpl.getInvitedMemberEmailIDs(ZGID);
		if(emailIDs != null && !emailIDs.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for(String email : emailIDs)
			{
				sb.append(email).append(",");
			}
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberEmailsKey(ZGID), sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberEmailsKey(ZGID), null);
		}
		return (emailIDs != null && !emailIDs.isEmpty())?emailIDs:null;
	}

	@Override
	public List<GroupMember> getGroupMembers(long zgid, Long[] zuids) throws IAMException 
	{
		Group group = null;
		// The group is resolved only to get its zaid for _getGroupMembers.
		if (zgid != -1 && ((group = Util.GROUPAPI.getGroup(zgid)) != null)) 
		{
			return _getGroupMembers(group.getZaid(), zgid, zuids);
		}
		return null;
	}

	@Override
	public List<GroupMember> _getGroupMembers(String zaid, long zgid, Long[] zuids) throws IAMException
	{
		List<GroupMember> _getGroupMembers = groupAPIRestImpl._getGroupMembers(zaid, zgid, zuids);
		List<Long> fetchedZuids = new ArrayList<Long>();
		if(_getGroupMembers != null && _getGroupMembers.size() > 0)
		{
			for(GroupMember gm : _getGroupMembers)
			{
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(zgid, gm.getZUID()), gm);
				fetchedZuids.add(gm.getZUID());
			}
		}
		// Requested ZUIDs that were not returned are cached as null members, in the same way as in
		// _getDirectGroupMembers.
		for(Long zuid : zuids)
		{
			if(!fetchedZuids.contains(zuid))
			{
				MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(zgid, zuid), null);
			}
		}
		return _getGroupMembers;
	}

	@Override
	public boolean isGroupLogoExists(long zgid) throws IAMException 
	{
		boolean logoExists = groupAPIRestImpl.isGroupLogoExists(zgid);
		MemCacheKey mkey = MemCacheConstants.getGroupLogoExistKey(zgid);
		// The flag is cached as the text "true" or "false".
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP,mkey,String.valueOf(logoExists));
		return logoExists;
	}

	@Override
	public boolean hasSubGroups(long zgid) throws IAMException 
	{
		MemCacheKey mkey = MemCacheConstants.getSubGroupKey(zgid);
		// Boolean.parseBoolean gives true only for "true", ignoring case; any other cached text
		// reads as false.
		String subGroupExist =  MemCacheUtil.get(MemCacheConstants.GROUP,mkey);
		if(subGroupExist != null)
		{
			return Boolean.parseBoolean(subGroupExist);
		}
		boolean hasSubGroup =  groupAPIRestImpl.hasSubGroups(zgid);
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP,mkey,String.valueOf(hasSubGroup));
		return hasSubGroup;
	}

	@Override
	public String getGroupProperty(long zgid, String propName) throws IAMException 
	{
		String propValue = groupAPIRestImpl.getGroupProperty(zgid,propName);
		MemCacheKey mkey = MemCacheConstants.getGroupPropertyKey(zgid, propName);
		// propValue is cached as returned, including null.
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP,mkey,propValue);
		return propValue;
	}

	
	@Override
	public AccountsProto.Account.Group.GroupLogo getGroupLogo(String zgid) throws IAMException 
	{
		
		AccountsProto.Account.Group.GroupLogo groupLogo =  groupAPIRestImpl.getGroupLogo(zgid);
		MemCacheKey mkey = MemCacheConstants.getGroupLogoKey(zgid);
		// The proto message is stored with putMessage rather than as a string or VO.
		MemCacheInternalUtil.putMessage(MemCacheConstants.GROUP, mkey, groupLogo);
		return groupLogo;
	}

	@Override
	public List<Group> _getGroups(Long[] zgids) throws IAMException 
	{
		List<Group> groups = groupAPIRestImpl._getGroups(zgids);
		
		 // Nothing is cached when the fetch returns null; otherwise found groups and null entries
		 // for the missing IDs go into one map and are written in a single putMultiVO call.
		 if(groups != null) 
		 { 
			List<Long> notNullGroups = new ArrayList<Long>(zgids.length); 
			HashMap<MemCacheKey, VO> dataMap = new HashMap<MemCacheKey, VO>();
			for (Group group : groups) 
			{ 
				MemCacheKey key = MemCacheConstants.getGroupZGIDKey(group.getZGID()); 
				dataMap.put(key, group);
				notNullGroups.add(group.getZGID()); 
			} 
			for(long zgid : zgids) 
			{ 
				// zgid is boxed to Long, so contains compares by value against the fetched IDs.
				if(!notNullGroups.contains(zgid)) 
				{ 
					MemCacheKey key = MemCacheConstants.getGroupZGIDKey(zgid);
					dataMap.put(key, null);
				} 
			} 
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.GROUP, dataMap); 
		} 
		return groups;
	}
	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException
	{
		long count = groupAPIRestImpl.getOrgGroupsCount(ZOID);
		MemCacheKey key = MemCacheConstants.getOrgGroupsCountKey(ZOID);
		String value = String.valueOf(count);
		MemCacheInternalUtil.putString(MemCacheConstants.GROUP, key, value);
		// The same count is also written to the ORG_GROUP pool when "org.group.data.in.org.pool"
		// is "true", which is also its default.
		if("true".equals(AccountsConfiguration.getConfiguration("org.group.data.in.org.pool", "true")))
		{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG_GROUP, key, value);
		}
		return count;
	}
	@Override
	public VOMap<Long> getOrgGroupsCount(long ZOID,List<Integer> types)throws IAMException {
		VOMap<Long> result = groupAPIRestImpl.getOrgGroupsCount(ZOID,types);
		HashMap<MemCacheKey, String> data = new HashMap<MemCacheKey, String>(types.size());
		for(int type : types) 
		{
			// Each count is looked up by its type as text, for example type 2 reads
			// result.get("2"); a type absent from result is stored as the text "null".
			data.put(MemCacheConstants.getOrgGroupsCountKey(ZOID,type), String.valueOf(result.get(String.valueOf(type))));
		}
		MemCacheInternalUtil.putMulti(MemCacheConstants.GROUP, data);
		return result;
		
	}
	
	@Override
	public List<Group> internalGetOrgGroups(long zoid,List<Integer> types, int start, int limit) throws IAMException 
	{
		// Reads the group IDs through RestProtoUtil and loads only the requested page; this method
		// writes no cache entries itself.
		String zgids = RestProtoUtil.loadOrgGroupZGIDs(zoid, types);
		if (Util.isValid(zgids)) 
		{
			return MemCacheUtil.loadGroups(zgids, start, limit);
		}
		return null;
	}
	
	@Override
	public List<Group> getGroupsbyServiceResourceid(long zoid, long serviceresourceid) throws IAMException
	{
		// Pure pass-through with no caching, as are the three getGroupSyncServiceSettings
		// overloads below.
		List<Group> grps = groupAPIRestImpl.getGroupsbyServiceResourceid(zoid,serviceresourceid);
		return grps;
		
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId) throws IAMException 
	{
		// Same pass-through as getGroupsbyServiceResourceid.
		List<GroupSyncServices> grpSyncs = groupAPIRestImpl.getGroupSyncServiceSettings(zoid, zgid, appId);
		return grpSyncs;
		
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId,
			int serviceResourceType) throws IAMException 
	{
		// Same pass-through, with serviceResourceType passed along.
		List<GroupSyncServices> grpSyncs = groupAPIRestImpl.getGroupSyncServiceSettings(zoid, zgid, appId, serviceResourceType);
		return grpSyncs;
		
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, boolean isEnabled) throws IAMException 
	{
		// Same pass-through, filtered by isEnabled.
		List<GroupSyncServices> grpSyncs = groupAPIRestImpl.getGroupSyncServiceSettings(zoid, zgid,  isEnabled);
		return grpSyncs;
		
	}

	@Override
	public List<String> getDirectGroupIds(String zuid) throws IAMException 
	{
		List<String> groupIds = groupAPIRestImpl.getDirectGroupIds(zuid);
		if(groupIds != null && groupIds.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for(String zgid : groupIds)
			{
				// The separator goes only between IDs, so groups "3" and "4" give "3,4".
				if(sb.length() > 0)
	    		{
	    			sb.append(',');
	    		}
	    		sb.append(zgid);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserDirectGroupZGIDsListKey(zuid), sb.toString());
		}
		else
		{
			// An empty or null result caches null, but the fetched list is returned unchanged.
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getUserDirectGroupZGIDsListKey(zuid), null);
		}
		return groupIds;
	}

	@Override
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException {
		GroupMember member = groupAPIRestImpl.getDirectGroupMember(zgid,zuid);
		// The member is cached under the same direct-member key that _getDirectGroupMembers uses,
		// including a null result.
		MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberKey(zgid, zuid), member);
		return member;
	}
	
}
