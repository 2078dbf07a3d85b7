/*
 * Answers group lookups for an agent from the GROUP memcache region, reading single values,
 * comma-joined id lists and batched multi-key fetches through MemCacheUtil. Lookups that are never
 * cached throw AGENT_CACHE_MISS_404 so the caller can ask the server instead. Some methods go
 * straight to the IAMProxy group or user API, and the batch methods send only the keys the cache
 * lacked to that API. Several member, subgroup and property lookups first load the group through
 * getGroup and return null if it is absent, so a group's id lists are read only after its own
 * record is found.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPIAgentCache;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupAPIAgentCacheImpl implements GroupAPIAgentCache {

	@Override
	public Group getGroup(long ZGID) throws IAMException {
		// -1 is the "no group" id; it returns null without touching the cache.
		if (ZGID == -1) {
			return null;
		}
		return (Group) MemCacheUtil.getVOForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupZGIDKey(ZGID));
	}

	/**
	 * Pattern searches, service resource and sync setting lookups are not cached: the server
	 * answers them.
	 */
	@Override
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String name, Criteria.Comparator comparator) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<Group> getGroupsbyServiceResourceid(long soid, long serviceResourceId) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zuid, long grpId, int grpType) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zuid, long grpId, int grpType, int isEnabled) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServiceSettings(long soid, long serviceResourceId, boolean isEnabled) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * The ids of the groups that the user is a direct member of, as the server cached them.
	 */
	@Override
	public List<String> getDirectGroupIds(String zuid) throws IAMException {
		String zgids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getUserDirectGroupZGIDsListKey(zuid));
		// A cached value such as "101,102" becomes ["101", "102"]. It is copied into an ArrayList
		// because the list from Arrays.asList cannot grow or shrink. An absent key gives null, not
		// an empty list.
		return zgids != null ? new ArrayList<>(Arrays.asList(zgids.split(","))) : null;
	}

	@Override
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException {
		return MemCacheUtil.getVOForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberKey(zgid, zuid));
	}

	@Override
	public Long getGroupOwner(long ZGID) throws IAMException {
		// The owner comes from the proxy's group API rather than a cache key of its own, so a
		// missing group or owner gives null.
		Group g = IAMProxy._getIAMInstance().getGroupAPI().getGroup(ZGID);
		return g != null && g.getOwner() != null ? g.getOwner().getZUID() : null;
	}

	@Override
	public Long getGroupMemberCount(long ZGID) throws IAMException {
		String count = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupMembersCountKey(ZGID));
		// An absent count key reads as zero rather than as a cache miss; the sub-group count below
		// does the same.
		if (count != null) {
			return IAMUtil.getLong(count);
		}
		return 0L;
	}

	@Override
	public Long getSubGroupCount(long ZGID) throws IAMException {
		String count = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getSubGroupCountKey(ZGID));
		if (count != null) {
			return IAMUtil.getLong(count);
		}
		return 0L;
	}

	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException {
		if(ZGIDs == null || ZGIDs.length == 0) {
			return null;
		}
		
		// The keys are built in the same order as the ids so that each one can be matched back to
		// its id after the batch read.
		MemCacheKey[] ZGIDstring = new MemCacheKey[ZGIDs.length];
		int i = 0;
		for (Long zgid : ZGIDs ) {
			ZGIDstring[i] = MemCacheConstants.getGroupZGIDKey(zgid);
			i++;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> groupMap = MemCacheUtil.get(MemCacheConstants.GROUP, ZGIDstring);
		List<Group> groups = new ArrayList<Group>(ZGIDs.length);
		List<Long> missedZGids = new ArrayList<Long>(ZGIDs.length);
		for (Long zgid: ZGIDs) {
			String xmlString = (String) groupMap.get(MemCacheConstants.getGroupZGIDKey(zgid).getKey());
			if (xmlString != null ) {
				VO vo = MemCacheUtil.convertToVO(xmlString);
				// A cached null marker means the group is known to be absent, so it is dropped and
				// not fetched again. Only keys with no value at all go to the missed list.
				if (vo != null && !MemCacheUtil.isNullValue(vo)) {
					groups.add((Group) vo);
				}
			} else {
				missedZGids.add(zgid);
			}
		}
		if (missedZGids != null && !missedZGids.isEmpty()) {
			// Missed ids are fetched in one server call and appended after the cached groups. For
			// ids [1, 2, 3] with only 2 missing, the result is ordered [g1, g3, g2].
			List<Group> missedGroups = IAMProxy._getIAMInstance().getGroupAPI()._getGroups(missedZGids.toArray(new Long[missedZGids.size()]));
			if (missedGroups != null && !missedGroups.isEmpty()) {
				groups.addAll(missedGroups);
			}
		}
		// An empty result is returned as null, matching the method's other "nothing found" exits.
		return groups.isEmpty() ? null : groups;
	}

	@Override
	public boolean isGroupExist(long ZGID) throws IAMException {
		return IAMProxy._getIAMInstance().getGroupAPI().getGroup(ZGID) != null;
	}

	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException{
		return (GroupMember) MemCacheUtil.getVOForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(zgid, zuid));
	}

	@Override
	public List<GroupMember> getGroupMembers(long ZGID, int start, int limit) throws IAMException {
		Group g = null;
		// The group is loaded inside the condition because its zaid is needed to load the members;
		// a missing group ends the lookup early.
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}

		String zuidStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(ZGID));
		if (zuidStr == null) {
			return null;
		}
		// The comma-joined member ids are paged by start and limit inside loadGroupMembers.
		List<GroupMember> groupMembers = MemCacheUtil.loadGroupMembers(g.getZaid(), ZGID, zuidStr, start, limit);
		return groupMembers;
	}

	@Override
	public List<GroupMember> getDirectGroupMembers(long ZGID, int start, int limit) throws IAMException {
		Group g = null;
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}

		String zuidStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(ZGID));
		if (zuidStr == null) {
			return null;
		}
		List<GroupMember> members = MemCacheUtil.loadGroupMembers(g.getZaid(), ZGID, zuidStr, start, limit);
		return members;
	}

	@Override
	public List<GroupMember> getGroupMembers(long ZGID, Long[] zuids) throws IAMException {
		Group g = null;
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}
		// The caller's ids are joined into the same comma form as a cached id list, e.g. [5, 7]
		// becomes "5,7", and passed with start and limit both 0.
		return MemCacheUtil.loadGroupMembers(g.getZaid(), ZGID, VO.concatList(",", Arrays.asList(zuids)), 0, 0);
	}

	/**
	 * The direct members of the status and role, read as the server cached them: under status -1
	 * unless "dgm.status.support" is on.
	 */
	@Override
	public List<GroupMember> getDirectGroupMembers(String zgid, int status, int role) throws IAMException {
		// The setting defaults to "false", so status is ignored and read as -1 unless
		// "dgm.status.support" is set to something other than "false".
		if ("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("dgm.status.support", "false"))) { //No I18N
			status = -1;
		}
		String zuidStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsListKey(zgid, status, role));
		if (zuidStr == null) {
			return null;
		}
		List<GroupMember> members = new ArrayList<>();
		// Each member is read with its own cache call. Ids whose member entry is missing are
		// skipped, so the list can be shorter than the id list, or empty but not null.
		for (String zuid : zuidStr.split(",")) {
			GroupMember member = getDirectGroupMember(zgid, zuid);
			if (member != null) {
				members.add(member);
			}
		}
		return members;
	}

	@Override
	public List<Group> getSubGroups(long ZGID) throws IAMException {
		Group g = null;
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}

		String zgidStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getSubGroupZGIDsKey(ZGID));
		if (zgidStr == null) {
			return null;
		}
		// The comma-joined subgroup ids are turned into Group objects by loadGroups.
		List<Group> subGroups = MemCacheUtil.loadGroups(zgidStr);
		return subGroups;
	}

	@Override
	public List<Group> getDirectParentGroups(long ZGID) throws IAMException {
		Group g = null;
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}

		String zgidStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getDirectParentZGIDsKey(ZGID));
		if (zgidStr == null) {
			return null;
		}
		List<Group> direct_groups = MemCacheUtil.loadGroups(zgidStr);
		return direct_groups;
	}

	@Override
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException {
		if (ZGID == -1) {
			return null;
		}
		String emailStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupInvitedMemberEmailsKey(ZGID));
		List<String> memberEmails = new ArrayList<String>();
		// A value that IAMUtil.isValid rejects, including null, gives null.
		String[] emailStrArray = IAMUtil.isValid(emailStr) ? emailStr.split(",") : null;

		if (emailStrArray == null) {
			return null;
		}

		for (String email : emailStrArray) {
			if (!email.trim().isEmpty()) {
				memberEmails.add(email);
			}
		}

		return !memberEmails.isEmpty() ? memberEmails : null;
	}

	@Override
	public String getGroupProperty(long ZGID, String propName) throws IAMException {
		Group g = null;
		if (ZGID == -1 || ((g = getGroup(ZGID)) == null) ) {
			return null;
		}

		String propValue = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getGroupPropertyKey(ZGID, propName));
		// A blank property value is treated the same as an absent one.
		if (propValue == null || propValue.trim().equals("")) {
			return null;
		}
		return propValue;
	}

	@Override
	public boolean isGroupMember(long zgid, long zuid) throws IAMException {
		// Membership is checked through the proxy's group API, not a cache key here.
		return IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(zgid, zuid) != null;
	}

	@Override
	public List<UserEmail> getGroupEmails(long zgid) throws IAMException {
		// The group's emails are looked up through the user API, with the group id passed as the
		// id.
		return IAMProxy._getIAMInstance().getUserAPI().getUserEmail(zgid);
	}

	@Override
	public boolean isGroupLogoExists(long zgid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getGroupLogoExistKey(zgid);
		String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, mkey);
		if (logoExists != null) {
			// Boolean.parseBoolean gives true only for "true", in any case; every other cached
			// text reads as false.
			return Boolean.parseBoolean(logoExists);
		}
		return false;
	}

	@Override
	public AccountsProto.Account.Group.GroupLogo getGroupLogo(String zgid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getGroupLogoKey(zgid);
		// The cached value is a protobuf message, cast to the group logo type.
		return (AccountsProto.Account.Group.GroupLogo) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.GROUP, mkey);
	}

	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException {
		String count = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getOrgGroupsCountKey(ZOID));
		if (count != null) {
			// Long.parseLong is used here, so a non-numeric cached value throws
			// NumberFormatException.
			return Long.parseLong(count);
		}
		return 0;
	}

	@Override
	public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException {
		// A -1 org id fails with O101. A null or empty type list, or one containing -1, fails with
		// G118.
		if (ZOID == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} else if (types == null || types.isEmpty() || types.contains(-1)) {
			throw new IAMException(IAMException.IAMErrorCode.G118);
		}

		MemCacheKey[] keys = new MemCacheKey[types.size()];
		for (int i = 0; i < types.size(); i++) {
			keys[i] = MemCacheConstants.getOrgGroupsCountKey(ZOID, types.get(i));
		}

		@SuppressWarnings("unchecked")
		Map<String, String> map = MemCacheUtil.get(MemCacheConstants.GROUP, keys);
		// If no key at all was found, the lookup ends in a cache miss. If some were found, only
		// the missing types are asked of the server and merged in. For types [1, 2] with only type
		// 2 missing, type 1 comes from the cache as key "1" and type 2 from the server.
		if (map != null && !map.isEmpty()) {
			VOMap<Long> result = new VOMap<Long>();
			List<Integer> missedTypes = null;
			for (int i = 0; i < keys.length; i++) {
				String count = map.get(keys[i].getKey());
				int type = types.get(i);
				if (count == null) {
					if (missedTypes == null) {
						missedTypes = new ArrayList<Integer>(types.size());
					}
					missedTypes.add(type);
				} else {
					// Result keys are the type numbers as strings.
					result.put(String.valueOf(type), IAMUtil.getLong(count));
				}
			}
			if (missedTypes != null) {
				VOMap<Long> missedResult = IAMProxy._getIAMInstance().getGroupAPI().getOrgGroupsCount(ZOID, missedTypes);
				result.putAll(missedResult.getAllData());
			}
			return result;
		}
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
		String zgidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getOrgGroupListKey(zoid));
		if (zgidlist == null) {
			return null;
		}
		List<Group> allOrgGroups = MemCacheUtil.loadGroups(zgidlist, start, limit) ;
		return allOrgGroups;
	}

	@Override
	public List<Group> getOrgGroups(long ZOID, int type, int start, int limit) throws IAMException {
		// -1 is rejected as an org id, which the untyped getOrgGroups above does not check.
		if (ZOID == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zgidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getOrgGroupListKey(ZOID, type));
		if (zgidlist == null) {
			return null;
		}
		List<Group> allOrgGroups = MemCacheUtil.loadGroups(zgidlist, start, limit);
		return allOrgGroups;
	}

	@Override
	public List<Group> getOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException {
		if (ZOID == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} else if (types == null || types.isEmpty() || types.contains(-1)) {
			throw new IAMException(IAMException.IAMErrorCode.G118);
		}

		MemCacheKey[] keys = new MemCacheKey[types.size()];
		for (int i = 0; i < types.size(); i++) {
			keys[i] = MemCacheConstants.getOrgGroupListKey(ZOID, types.get(i));
		}

		@SuppressWarnings("unchecked")
		Map<String, String> map = MemCacheUtil.get(MemCacheConstants.GROUP, keys);
		// As with the counts, a batch with no hits throws a cache miss, while a partial hit is
		// completed type by type in the order given.
		if (map != null && !map.isEmpty()) {
			List<Group> result = new ArrayList<Group>();
			for (int i = 0; i < keys.length; i++) {
				String zgids = map.get(keys[i].getKey());
				int type = types.get(i);
				// Types whose cached value is the null marker add nothing and leave start
				// unchanged for the next type.
				if(!MemCacheUtil.isNullValue(zgids)) {
					// Each type is asked only for the slots still free. With limit 10 and 4 groups
					// from the first type, the next type is asked for 6.
					int tempLimit = limit - result.size();
					List<Group> tempGroups =null;
					if(zgids != null) {
						tempGroups = MemCacheUtil.loadGroups(zgids, start, tempLimit);
						if(tempGroups != null) {
							result.addAll(tempGroups);
						}
					} else {
						// A type with no cached list is fetched from the server starting at offset
						// 0, not at start.
						tempGroups = IAMProxy._getIAMInstance().getGroupAPI().getOrgGroups(ZOID, type, 0, tempLimit);
						if(tempGroups != null) {
							result.addAll(tempGroups);
						}
					}
					// The loop stops as soon as the limit is filled, so later types are not read.
					if(result.size() == limit) {
						return result;
					}
					// start applies only to the first type that is read; every later type is read
					// from its beginning. With start 20, the first list skips 20 groups and the
					// rest skip none.
					start = 0;
				}
			}
			return result;
		}
		throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}
}
