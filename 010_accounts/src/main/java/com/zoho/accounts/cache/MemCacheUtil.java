package com.zoho.accounts.cache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.Arg;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads of the pooled cache. A cached absence is stored as a marker ("null", NULLBYTE, NULLMAP or
 * NULL_LIST), so it can be told apart from a miss. The plain reads log a failure and give null,
 * like a miss. The reads for the agent caches throw AGENT_CACHE_MISS_404 on a miss or a failure,
 * so that the agent goes to the server, and give null for a cached absence.
 */
public class MemCacheUtil {

	public static final Logger LOGGER = Logger.getLogger(MemCacheUtil.class.getName());

	private static final String NULL = "null"; //No I18N
	public static final byte[] NULLBYTE = NULL.getBytes();
	public static final HashMap<String, String> NULLMAP = new HashMap<>(Collections.singletonMap(NULL, NULL));
	public static final List<String> NULL_LIST = Collections.singletonList(NULL);
	public static final VO NULL_VO = new VO();

	/**
	 * The cache of the pool; CACHE_NOT_INITED when the pool has no cluster.
	 */
	public static IAMCacheClusterNode getCache(MemCacheConstants poolType) throws IAMException {
		return IAMCacheFactory.getCache(poolType.getPoolName(), false);
	}

	/**
	 * The org API that the cached org data comes from.
	 */
	public static OrgAPI getOrgAPI() {
		return IAMProxy._getIAMInstance().getOrgAPI();
	}

	public static void cacheNotInited(IAMException e) {
		LOGGER.log(Level.INFO, e.getMessage());
	}

	private static void readFailed(MemCacheKey key, Exception e) {
		if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
			cacheNotInited((IAMException) e);
		} else {
			LOGGER.log(Level.WARNING, "Exception while reading " + getMorphedMemCacheKey(key) + " from cache", e); //No I18N
		}
	}

	private static IAMException agentCacheMiss() {
		return new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	public static boolean canPutNull(MemCacheKey key) {
		return key.isNullCacheable();
	}

	/**
	 * Whether the value is the marker of a cached absence.
	 */
	public static boolean isNullValue(Object value) {
		if (value instanceof String) {
			return NULL.equals(value);
		}
		if (value instanceof byte[]) {
			return Arrays.equals(NULLBYTE, (byte[]) value);
		}
		if (value instanceof Map) {
			return NULLMAP.equals(value);
		}
		if (value instanceof List) {
			return NULL_LIST.equals(value);
		}
		if (value instanceof Arg) {
			return ((Arg) value).isNull() || "unknown".equals(((Arg) value).getData().get("type")); //No I18N
		}
		return value != null && value == NULL_VO;
	}

	/**
	 * The key as written in logs, as keys may hold tokens: the first half of the text before the
	 * kind's suffix, the rest masked with '*', then the suffix. "1004_identityprovider" gives
	 * "10**_identityprovider".
	 */
	public static String getMorphedMemCacheKey(MemCacheKey key) {
		if (key == null) {
			return null;
		}
		String suffix = key.getSuffixStr() != null ? key.getSuffixStr() : "";
		String text = key.getKey();
		String head = text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
		int visible = head.length() / 2;
		return head.substring(0, visible) + head.substring(visible).replaceAll(".", "*") + text.substring(head.length()); //No I18N
	}

	public static String getMorphedMemCacheKey(MemCacheKey[] keys) {
		StringBuilder sb = new StringBuilder();
		for (MemCacheKey key : keys) {
			sb.append(sb.length() > 0 ? "," : "").append(getMorphedMemCacheKey(key)); //No I18N
		}
		return sb.toString();
	}

	public static boolean isCacheKeyExistsInCollection(Collection<MemCacheKey> keys, MemCacheKey key) {
		return getExistingKeyFromCollection(keys, key) != null;
	}

	/**
	 * The key of the collection with the same text as the given key, or null.
	 */
	public static MemCacheKey getExistingKeyFromCollection(Collection<MemCacheKey> keys, MemCacheKey key) {
		for (MemCacheKey k : keys) {
			if (k.getKey().equals(key.getKey())) {
				return k;
			}
		}
		return null;
	}

	/**
	 * The ids of the comma separated list from start, at most limit of them (all for a limit
	 * below 1).
	 */
	public static List<Long> getZIDs(String zids, int start, int limit) {
		List<Long> result = new ArrayList<>();
		if (zids == null || zids.isEmpty() || isNullValue(zids)) {
			return result;
		}
		String[] ids = zids.split(",");
		int end = limit < 1 ? ids.length : (int) Math.min(ids.length, (long) Math.max(start, 0) + limit);
		for (int i = Math.max(start, 0); i < end; i++) {
			result.add(Long.parseLong(ids[i].trim()));
		}
		return result;
	}

	public static String get(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return (String) getCache(poolType).get(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	/**
	 * The cached values of the keys, by key text; keys not cached are left out. The values are
	 * strings.
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> get(MemCacheConstants poolType, MemCacheKey[] keys) {
		try {
			return (Map<String, V>) (Map<String, ?>) getCache(poolType).getMulti(keys);
		} catch (Exception e) {
			readFailed(null, e);
		}
		return new HashMap<>();
	}

	public static byte[] getBytes(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getBytes(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Map<String, String> getMap(MemCacheConstants poolType, MemCacheKey key) {
		try {
			Map<String, String> map = getCache(poolType).getMap(key);
			return map != null ? new HashMap<>(map) : null;
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static long getMapSize(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getMapSize(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return 0;
	}

	public static List<String> getList(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getList(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Iterator<String> getValuesFromSet(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getSet(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Iterator<Map.Entry<String, String>> getValuesFromMap(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getHashMap(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String field) {
		try {
			return (String) getCache(poolType).getFromHashMap(key, field);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	/**
	 * The cached fields of the hash; fields not cached are left out.
	 */
	public static Map<String, String> getMultiFromMap(MemCacheConstants poolType, MemCacheKey key, String... fields) {
		try {
			return getCache(poolType).getMultiFromHashMap(key, fields);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return new HashMap<>();
	}

	public static boolean isInSet(MemCacheConstants poolType, MemCacheKey key, String value) {
		try {
			return getCache(poolType).isInSet(key, value);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return false;
	}

	public static long getCountInSet(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getCountInSet(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return 0;
	}

	public static String getStringForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		String value;
		try {
			value = (String) getCache(poolType).get(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (value == null) {
			throw agentCacheMiss();
		}
		return isNullValue(value) ? null : value;
	}

	public static Map<String, String> getMapForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		Map<String, String> map;
		try {
			map = getCache(poolType).getMap(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (map == null || map.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(map) ? null : map;
	}

	/**
	 * The members of the set; an absent set is a miss, and a set of the marker alone is a cached
	 * absence.
	 */
	public static List<String> getSetForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		List<String> members = new ArrayList<>();
		try {
			Iterator<String> it = getCache(poolType).getSet(key);
			while (it != null && it.hasNext()) {
				members.add(it.next());
			}
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (members.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(members) ? null : members;
	}

	public static List<String> getListForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		List<String> list;
		try {
			list = getCache(poolType).getList(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (list == null || list.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(list) ? null : list;
	}

	public static String getStringFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String field) throws IAMException {
		String value;
		try {
			value = (String) getCache(poolType).getFromHashMap(key, field);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (value == null) {
			throw agentCacheMiss();
		}
		return isNullValue(value) ? null : value;
	}

	/**
	 * The cached fields of the hash; a miss when none of them is cached.
	 */
	public static Map<String, String> getMultiFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String... fields) throws IAMException {
		Map<String, String> values;
		try {
			values = getCache(poolType).getMultiFromHashMap(key, fields);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (values == null || values.isEmpty()) {
			throw agentCacheMiss();
		}
		return values;
	}

	/**
	 * The argument that the cached XML text was written from (as MemCacheInternalUtil.put writes
	 * it, new Arg(0, value).toXMLString()): null for a miss or text that can't be read, the Arg of
	 * null for a cached absence.
	 */
	public static Arg convertToArg(String xmlString) {
		if (xmlString == null) {
			return null;
		}
		if (isNullValue(xmlString)) {
			return new Arg(0, null);
		}
		Arg arg = new Arg();
		try {
			arg.initialize(xmlString);
		} catch (IAMException e) {
			// Text that can't be read is taken as a miss.
			LOGGER.log(Level.WARNING, "Unreadable cache entry", e); //No I18N
			return null;
		}
		return arg;
	}

	/**
	 * The VO that the cached XML text was written from: NULL_VO for a cached absence, null for a
	 * miss or text that can't be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertToVO(String xmlString) {
		if (xmlString == null) {
			return null;
		}
		if (isNullValue(xmlString)) {
			return (T) NULL_VO;
		}
		try {
			Arg arg = convertToArg(xmlString);
			Object value = arg.getValue();
			// A value object reads back as the one-element list of its class name; a cached list stays a list.
			return (T) (value instanceof List && !Collection.class.isAssignableFrom(Class.forName(String.valueOf(arg.getData().get("type")))) ? ((List<?>) value).get(0) : value); //No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while reading a VO from cache", e); //No I18N
		}
		return null;
	}

	/**
	 * The message that the argument carries; null for none or for a cached absence.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Message> T convertToMessage(Arg arg) {
		if (arg == null || isNullValue(arg)) {
			return null;
		}
		try {
			return (T) arg.getValue();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while reading a message from cache", e); //No I18N
		}
		return null;
	}

	/**
	 * The messages of the list that the argument carries; null for none or for a cached absence.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> convertToMessageList(Arg arg) {
		if (arg == null || isNullValue(arg)) {
			return null;
		}
		try {
			return new ArrayList<>((java.util.Collection<T>) arg.getValue());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while reading a list from cache", e); //No I18N
		}
		return null;
	}

	/**
	 * The cached VO: NULL_VO for a cached absence, null for a miss.
	 */
	public static <T> T getVO(MemCacheConstants poolType, MemCacheKey key) {
		return convertToVO(get(poolType, key));
	}

	/**
	 * The cached VOs of the keys, by key text; keys not cached are left out.
	 */
	public static Map<String, VO> getMultiVO(MemCacheConstants poolType, MemCacheKey[] keys) {
		Map<String, VO> result = new HashMap<>();
		for (Map.Entry<String, Object> entry : MemCacheUtil.<Object>get(poolType, keys).entrySet()) {
			result.put(entry.getKey(), convertToVO((String) entry.getValue()));
		}
		return result;
	}

	/**
	 * The cached message; null for a miss or a cached absence.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Message> T getMessage(MemCacheConstants poolType, MemCacheKey key) {
		return (T) convertToMessage(convertToArg(get(poolType, key)));
	}

	/**
	 * The cached VO, null for a cached absence; a miss throws AGENT_CACHE_MISS_404.
	 */
	public static <T> T getVOForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		String xmlString = getStringForAgentCache(poolType, key);
		return xmlString == null ? null : convertToVO(xmlString);
	}

	/**
	 * The cached argument, null for a cached absence; a miss throws AGENT_CACHE_MISS_404.
	 */
	public static Arg getArgForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		String xmlString = getStringForAgentCache(poolType, key);
		return xmlString == null ? null : convertToArg(xmlString);
	}

	/**
	 * The cached message, null for a cached absence; a miss throws AGENT_CACHE_MISS_404.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Message> T getMessageForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		return (T) convertToMessage(getArgForAgentCache(poolType, key));
	}

	/**
	 * The VO cached in the hash under the entry key's text, null for a cached absence; a miss
	 * throws AGENT_CACHE_MISS_404.
	 */
	public static VO getVOFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, MemCacheKey entryKey) throws IAMException {
		String xmlString = getStringFromMapForAgentCache(poolType, key, entryKey.getKey());
		return xmlString == null ? null : convertToVO(xmlString);
	}

	/**
	 * Reads the VO of an id that the cache misses.
	 */
	private interface Loader<T extends VO> {
		T load(long id) throws IAMException;
	}

	private static <T extends VO> List<T> loadVOs(MemCacheConstants poolType, List<Long> ids, java.util.function.LongFunction<MemCacheKey> key, Loader<T> loader) throws IAMException {
		return loadVOs(poolType, ids, key, loader, true);
	}

	/**
	 * The VO of each id: from the cache in one read, else (for the ids it misses) from the API,
	 * which reads the store on the server and asks the server on an agent. A cached absence, or an
	 * id the API finds nothing for, is left out. Without loadMissed, an id that the cache misses
	 * is an AGENT_CACHE_MISS_404, for the caller to read them all from the store.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends VO> List<T> loadVOs(MemCacheConstants poolType, List<Long> ids, java.util.function.LongFunction<MemCacheKey> key, Loader<T> loader, boolean loadMissed) throws IAMException {
		List<T> result = new ArrayList<>();
		if (ids.isEmpty()) {
			return result;
		}
		MemCacheKey[] keys = new MemCacheKey[ids.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = key.apply(ids.get(i));
		}
		Map<String, VO> cached = getMultiVO(poolType, keys);
		for (int i = 0; i < keys.length; i++) {
			VO vo = cached.get(keys[i].getKey());
			if (vo == null && !loadMissed) {
				throw agentCacheMiss();
			}
			if (vo == null) {
				vo = loader.load(ids.get(i));
			}
			if (vo != null && !isNullValue(vo)) {
				result.add((T) vo);
			}
		}
		return result;
	}

	/**
	 * Reads, in one call, the VOs of the ids that the cache misses.
	 */
	private interface BatchLoader<T extends VO> {
		Collection<T> load(List<String> ids) throws IAMException;
	}

	/**
	 * The VO of each id: from the cache in one read, then from one call of the API for all the ids
	 * that the cache misses (the API on the server caches what it reads). A cached absence is left
	 * out.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends VO> List<T> loadVOsTogether(MemCacheConstants poolType, List<String> ids, java.util.function.Function<String, MemCacheKey> key, BatchLoader<T> loader) throws IAMException {
		List<T> result = new ArrayList<>();
		if (ids.isEmpty()) {
			return result;
		}
		MemCacheKey[] keys = new MemCacheKey[ids.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = key.apply(ids.get(i));
		}
		Map<String, VO> cached = getMultiVO(poolType, keys);
		List<String> missed = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			VO vo = cached.get(keys[i].getKey());
			if (vo == null) {
				missed.add(ids.get(i));
			} else if (!isNullValue(vo)) {
				result.add((T) vo);
			}
		}
		if (!missed.isEmpty()) {
			Collection<T> loaded = loader.load(missed);
			if (loaded != null) {
				for (T vo : loaded) {
					if (vo != null) {
						result.add(vo);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The entries of the comma separated list from start, at most limit of them (all for a limit
	 * below 1).
	 */
	private static List<String> getIds(String ids, int start, int limit) {
		List<String> result = new ArrayList<>();
		if (ids == null || ids.isEmpty() || isNullValue(ids)) {
			return result;
		}
		String[] all = ids.split(",");
		int end = limit < 1 ? all.length : (int) Math.min(all.length, (long) Math.max(start, 0) + limit);
		for (int i = Math.max(start, 0); i < end; i++) {
			result.add(all[i].trim());
		}
		return result;
	}

	private static Long[] toLongs(List<String> ids) {
		return toZIDs(ids).toArray(new Long[0]);
	}

	private static List<Long> toZIDs(Collection<?> ids) {
		List<Long> zids = new ArrayList<>();
		for (Object id : ids) {
			zids.add(Long.parseLong(String.valueOf(id).trim()));
		}
		return zids;
	}

	private static List<Long> toZIDs(String[] ids) {
		List<Long> zids = new ArrayList<>();
		for (String id : ids) {
			if (id != null && !id.trim().isEmpty()) {
				zids.add(Long.parseLong(id.trim()));
			}
		}
		return zids;
	}

	/**
	 * The groups of the comma separated ids.
	 */
	public static List<Group> loadGroups(String zgids) throws IAMException {
		return loadGroups(zgids, 0, 0);
	}

	/**
	 * The groups of the comma separated ids from start, at most limit of them (all for a limit
	 * below 1).
	 */
	public static List<Group> loadGroups(String zgids, int start, int limit) throws IAMException {
		GroupAPI api = IAMProxy._getIAMInstance().getGroupAPI();
		return loadVOs(MemCacheConstants.GROUP, getZIDs(zgids, start, limit), MemCacheConstants::getGroupZGIDKey, api::getGroup);
	}

	/**
	 * The members of the group whose ids the comma separated list gives, from start, at most limit
	 * of them. A member through a sub group stands in the list as "zuid-g-zgid" and is read as a
	 * member of that sub group.
	 */
	public static List<GroupMember> loadGroupMembers(String zaid, long zgid, String zuids, int start, int limit) throws IAMException {
		GroupAPI api = IAMProxy._getIAMInstance().getGroupAPI();
		List<String> ids = getIds(zuids, start, limit);
		long[] memberZgids = new long[ids.size()];
		long[] memberZuids = new long[ids.size()];
		List<Long> indexes = new ArrayList<>();
		for (int i = 0; i < memberZuids.length; i++) {
			String[] member = ids.get(i).split("-g-"); //No I18N
			memberZuids[i] = Long.parseLong(member[0]);
			memberZgids[i] = member.length == 2 ? Long.parseLong(member[1]) : zgid;
			indexes.add((long) i);
		}
		return loadVOs(MemCacheConstants.GROUP, indexes, i -> MemCacheConstants.getGroupMemberKey(memberZgids[(int) i], memberZuids[(int) i]), i -> api.getGroupMember(memberZgids[(int) i], memberZuids[(int) i]));
	}

	/**
	 * The users of the comma separated ids, from start, at most limit of them, in the account
	 * zaid.
	 */
	public static List<User> loadUsers(String zaid, String zuids, int start, int limit) throws IAMException {
		UserAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getUserAPI(zaid) : IAMProxy._getIAMInstance().getUserAPI();
		return loadVOs(MemCacheConstants.USER, getZIDs(zuids, start, limit), MemCacheConstants::getUserZUIDKey, api::getUser);
	}

	/**
	 * The service orgs of the type with the given ids, in the account zaid.
	 */
	public static List<ServiceOrg> loadServiceOrgs(String zaid, int orgType, String[] zsoids) throws IAMException {
		ServiceOrgAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getServiceOrgAPI(zaid) : IAMProxy._getIAMInstance().getServiceOrgAPI();
		return loadVOs(MemCacheConstants.SERVICEORG, toZIDs(zsoids), zsoid -> MemCacheConstants.getServiceOrgKey(orgType, zsoid), zsoid -> api.getServiceOrg(orgType, zsoid));
	}

	/**
	 * The members of the service org whose ids the comma separated list gives, from start, at
	 * most limit of them; the ids that the cache misses are read from the API when loadMissed,
	 * else they make an AGENT_CACHE_MISS_404.
	 */
	public static List<ServiceOrgMember> loadServiceOrgMembers(String zaid, int orgType, String zsoid, String zuids, int start, int limit, boolean loadMissed) throws IAMException {
		return loadServiceOrgMembers(zaid, orgType, zsoid, getZIDs(zuids, start, limit), loadMissed);
	}

	public static List<ServiceOrgMember> loadServiceOrgMembers(String zaid, int orgType, String zsoid, List<String> zuids, boolean loadMissed) throws IAMException {
		return loadServiceOrgMembers(zaid, orgType, zsoid, toZIDs(zuids), loadMissed);
	}

	private static List<ServiceOrgMember> loadServiceOrgMembers(String zaid, int orgType, String zsoid, Collection<Long> zuids, boolean loadMissed) throws IAMException {
		long zsoidLong = Long.parseLong(zsoid);
		ServiceOrgAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getServiceOrgAPI(zaid) : IAMProxy._getIAMInstance().getServiceOrgAPI();
		return loadVOs(MemCacheConstants.SERVICEORG, new ArrayList<>(zuids), zuid -> MemCacheConstants.getServiceOrgMemberKey(orgType, zsoidLong, zuid), zuid -> api.getMember(orgType, zsoidLong, zuid), loadMissed);
	}

	/**
	 * The members of the app account whose ids the comma separated list gives, from start, at
	 * most limit of them; the ids that the cache misses are read from the API when loadMissed,
	 * else they make an AGENT_CACHE_MISS_404.
	 */
	public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, String zuids, int start, int limit, boolean loadMissed) throws IAMException {
		return loadAccountMembers(zaid, orgType, zaaid, getZIDs(zuids, start, limit), loadMissed);
	}

	public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, List<Long> zuids, boolean loadMissed) throws IAMException {
		AppAccountVOAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid) : IAMProxy._getIAMInstance().getAppAccountVOAPI();
		return loadVOs(MemCacheConstants.SERVICEORG, zuids, zuid -> MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, zuid), zuid -> api.getMember(orgType, zaaid, zuid), loadMissed);
	}

	/**
	 * The same, for ids that the member type (org, external or all members) picked: each member
	 * is cached and read alike, whatever its type.
	 */
	public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, String zuids, int memberType, int start, int limit, boolean loadMissed) throws IAMException {
		return loadAccountMembers(zaid, orgType, zaaid, zuids, start, limit, loadMissed);
	}

	public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, List<Long> zuids, int memberType, boolean loadMissed) throws IAMException {
		return loadAccountMembers(zaid, orgType, zaaid, zuids, loadMissed);
	}

	/**
	 * The invitation templates of the app account with the given ids.
	 */
	public static List<InvitationTemplate> loadInvitationTemplates(int orgType, String zaaid, String[] templateIds) throws IAMException {
		AppAccountVOAPI api = IAMProxy._getIAMInstance().getAppAccountVOAPI();
		return loadVOs(MemCacheConstants.FILE, toZIDs(templateIds), templateId -> MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zaaid, templateId), templateId -> api.getInvitationTemplate(orgType, zaaid, templateId));
	}

	/**
	 * The user lites of the org whose ids the comma separated list gives, from start, at most limit
	 * of them, in the account zaid.
	 */
	public static Collection<UserLite> loadUserLites(String zaid, long zoid, String zuids, int start, int limit) throws IAMException {
		OrgAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getOrgAPI(zaid) : getOrgAPI();
		return loadVOsTogether(MemCacheConstants.USERLITE, getIds(zuids, start, limit), MemCacheConstants::getUserLiteKey, missed -> api._getOrgUserLites(zoid, toLongs(missed)));
	}

	/**
	 * The invitations of the org to the email addresses of the comma separated list, from start,
	 * at most limit of them, in the account zaid.
	 */
	public static Collection<OrgInvitation> loadOrgInvitations(String zaid, long zoid, String emailIds, int start, int limit) throws IAMException {
		OrgAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getOrgAPI(zaid) : getOrgAPI();
		return loadVOsTogether(MemCacheConstants.ORG, getIds(emailIds, start, limit), emailId -> MemCacheConstants.getUserInvitationKey(zoid, emailId), missed -> api._getOrgInvitations(zoid, missed.toArray(new String[0])));
	}

	/**
	 * The app accounts of the type with the given ids, in the account zaid.
	 */
	public static List<AppAccount> loadVOAppAccounts(String zaid, int orgType, String[] zaaids) throws IAMException {
		AppAccountVOAPI api = IAMUtil.isValid(zaid) ? IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid) : IAMProxy._getIAMInstance().getAppAccountVOAPI();
		List<String> ids = new ArrayList<>();
		for (long zaaid : toZIDs(zaaids)) {
			ids.add(String.valueOf(zaaid));
		}
		return loadVOsTogether(MemCacheConstants.SERVICEORG, ids, zaaid -> MemCacheConstants.getServiceOrgKey(orgType, Long.parseLong(zaaid)), missed -> api._getAppAccounts(orgType, toLongs(missed)));
	}

	/**
	 * The authorized IPs of the org's auth domains of the given names, read together; null for
	 * none. A domain whose list the cache misses is read from the API when loadMissed, else it
	 * makes an AGENT_CACHE_MISS_404.
	 */
	public static List<AuthorizedIp> loadAuthDomainIPs(String zoid, String[] domainNames, String serviceName, boolean loadMissed) throws IAMException {
		MemCacheKey[] keys = new MemCacheKey[domainNames.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = MemCacheConstants.getAuthDomainIPListKey(zoid, domainNames[i]);
		}
		Map<String, Object> cached = get(MemCacheConstants.AUTHDOMAIN, keys);
		List<AuthorizedIp> result = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			Arg arg = convertToArg((String) cached.get(keys[i].getKey()));
			List<AuthorizedIp> ips;
			if (arg == null) {
				if (!loadMissed) {
					throw agentCacheMiss();
				}
				ips = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthorizedIPs(zoid, domainNames[i], serviceName);
			} else {
				ips = convertToMessageList(arg);
			}
			if (ips != null) {
				result.addAll(ips);
			}
		}
		return result.isEmpty() ? null : result;
	}
}
