/*
 * Manages an account's conditional access policies by turning each operation into REST calls
 * through RestProtoUtil on Accounts resource URIs, converting between proto messages and the iam
 * model with ProtoToZliteUtil. A policy is stored with its condition entries (keyed by condition
 * type) and its user or group entries (keyed by zid). Org IP ranges and geofencing locations are
 * kept as separate resources that conditions refer to, and toConditionalAccess counts those
 * references before any condition is written. Policy order is kept as a comma-joined account
 * configuration value under "conditional.policy.order", which getConditionalPolicyList reads back
 * through getAuthPolicyOrder to order the full list. The only field is LOGGER.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConditionalPolicyAPIRestProtoImpl extends Cacheable implements ConditionalPolicyAPI {
	
	public static final Logger LOGGER = Logger.getLogger(ConditionalPolicyAPIRestProtoImpl.class.getName());

	/**
	 * Handles only the LOCATION entry of inputMap: the value is resolved with IPInfo and matched
	 * against the account's geofencing locations. The first location whose country (if set) and
	 * then state (if set) match case-insensitively yields "ALLOW#" plus conditionalId, so a
	 * location with neither field matches any lookup. If locations come back but none matches,
	 * including an empty array, the result is "DENY#" plus conditionalId. Null is returned when
	 * zaid is invalid, the map is null, there is no location entry, the location fetch gives null
	 * or the IPInfo lookup fails. Example: a location with country "India" and no state, lookup
	 * country "india", gives ALLOW.
	 */
	public String getConditionalAccessStatus(String zaid, String conditionalId, Map<Integer, String> inputMap,long policyModifiedTime) throws IAMException {
		
		if(IAMUtil.isValid(zaid) && inputMap != null) {
			String data = inputMap.get(ConditionalAccess.ConditionType.LOCATION.getValue());
			if(data != null) {
				Criteria c1 = new Criteria(Accounts.RESOURCE.LOCATION.ADDRESS_TYPE,Integer.valueOf(AccountsConstants.AddressType.GEOFENCING.getIntType()));
				
				AccountsProto.Account.Location[] locations= (AccountsProto.Account.Location[])RestProtoUtil.GETS(Accounts.getLocationURI(zaid).getQueryString().setCriteria(c1).build());
				if(locations!=null)
				{
					IPInfo info = null;
					try {
						// A lookup failure is logged and swallowed, so info stays null and the
						// method returns null instead of a deny.
						info = IPInfo.getIPInfo(data);
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE,"Error Occured while fetching the IPInfo", e);
					}
					if(info != null) {
						for(AccountsProto.Account.Location loc: locations)
						{
							boolean isAllowed = true;
							if(loc.hasCountry())
							{
								isAllowed = loc.getCountry().equalsIgnoreCase(info.getCountryName());
							}
							// State is compared only when the country already matched, so a
							// country mismatch is never overturned by a state match.
							if(isAllowed && loc.hasState())
							{
								isAllowed = loc.getState().equalsIgnoreCase(info.getRegion());
							}
							if(isAllowed)
							{
								return ConditionalPolicy.AccessControl.ALLOW.getValue() + "#" + conditionalId;
							}
						}
						
						return ConditionalPolicy.AccessControl.DENY.getValue() + "#" + conditionalId;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Splits the stored order value on commas into a new modifiable list; for example "p1,p2,p3"
	 * gives [p1, p2, p3]. Returns null when no order configuration exists.
	 */
	@Override
	public List<String> getConditionalPolicyOrder(String zaid) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"));
		if(config != null) {
			return new ArrayList<String>(Arrays.asList(config.getConfigValue().split(",")));
		}
		return null;
	}
	
	/**
	 * Fetches the listed policies in one IN query and requires as many results as ids; an unknown
	 * id, or an id listed twice, makes the counts differ and raises CAP001. Along the list, each
	 * policy's access control value must be at least the previous one, starting from DENY's value,
	 * otherwise CAP002 is thrown. The comma-joined ids are written only after both checks pass.
	 */
	public void updateConditionalPolicyOrder(String zaid, List<String> conditionIds) throws IAMException {
		AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[])RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALPOLICY.CONDITION_ID,Criteria.Comparator.IN,conditionIds.toArray())).build());
		if(policies != null && policies.length == conditionIds.size()) {
			Map<String, Integer> policyVsAccess = new HashMap<String, Integer>();
			for (AccountsProto.Account.ConditionalPolicy policy : policies) {
				policyVsAccess.put(policy.getConditionId(), policy.getAccessControl());
			}
			
			int access = ConditionalPolicy.AccessControl.DENY.getValue();
			for (int index = 0; index < conditionIds.size(); index++) {
				// Unboxing here relies on the size check above having ensured each listed id came
				// back.
				int temp = policyVsAccess.get(conditionIds.get(index));
				if(access > temp) {
					throw new IAMException(IAMException.IAMErrorCode.CAP002);
				}
				access = temp;
			}
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.CAP001);
		}
		AccountsProto.Account.AccountConfiguration config = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", conditionIds)).build();
		RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"),config);
	}
	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionId) throws IAMException {
		Accounts.ConditionalPolicyURI uri = Accounts.getConditionalPolicyURI(zaid, conditionId);
		uri.addSubResource(Accounts.RESOURCE.CONDITIONALACCESS.table());
		return ProtoToZliteUtil.toConditionalPolicy(zaid, (AccountsProto.Account.ConditionalPolicy)RestProtoUtil.GET(uri));
	}
	
	/**
	 * Returns the policy's conditions converted one by one in the order the fetch returned them,
	 * or null when the fetch returns null.
	 */
	public List<ConditionalAccess> getAllConditionalAccess(String zaid, String conditionId) throws IAMException {
				
		AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] conditionList = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[])RestProtoUtil.GETS(Accounts.getConditionalAccessURI(zaid, conditionId));
		
		if(conditionList != null) {
			List<com.adventnet.iam.ConditionalAccess> result = new ArrayList<>(conditionList.length);
			for (AccountsProto.Account.ConditionalPolicy.ConditionalAccess condition : conditionList) {
				result.add(ProtoToZliteUtil.toConditionalAccess(zaid, condition));
			}
			return result;
		}
		return null;
	}
	
	@Override
	public List<com.adventnet.iam.ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {
		return getConditionalPolicyList(zaid, null);
	}
	
	/**
	 * With non-empty policyIds the fetch is filtered by id and the result comes from a HashMap, so
	 * its order is unspecified. With null policyIds, every policy is fetched and arranged by the
	 * stored "con_pol" order; if no order is stored the method returns null, and an ordered id
	 * with no fetched policy adds a null element. An empty, non-null list fetches all policies but
	 * returns them unordered.
	 */
	public List<com.adventnet.iam.ConditionalPolicy> getConditionalPolicyList(String zaid, List<String> policyIds) throws IAMException
	{
		Accounts.ConditionalPolicyURI uri = Accounts.getConditionalPolicyURI(zaid);
		uri.addSubResource(Accounts.RESOURCE.CONDITIONALACCESS.table());
		if(policyIds != null && !policyIds.isEmpty()) {
			uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALPOLICY.CONDITION_ID,Criteria.Comparator.IN,policyIds.toArray())).build();
		}
		AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[])RestProtoUtil.GETS(uri);
		if(policies != null)
		{
			Map<String, com.adventnet.iam.ConditionalPolicy> result = new HashMap<String, com.adventnet.iam.ConditionalPolicy>(policies.length);
			for (AccountsProto.Account.ConditionalPolicy policy : policies) {
				result.put(policy.getConditionId(), ProtoToZliteUtil.toConditionalPolicy(zaid, policy));
			}
			if(policyIds == null) {
				
				// The order is obtained through the proxy's ConditionalPolicyAPI rather than this
				// instance, and is read from its "con_pol" entry.
				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
				List<String> orderIds = mapOrder != null ? mapOrder.get("con_pol") :null;
				
				if(orderIds != null && !orderIds.isEmpty()) {
					List<com.adventnet.iam.ConditionalPolicy> list = new ArrayList<com.adventnet.iam.ConditionalPolicy>(policies.length);
					for (String orderId : orderIds) {
						list.add(result.get(orderId));
					}
					return list;
				}
				return null;
			}
			return new ArrayList<com.adventnet.iam.ConditionalPolicy>(result.values());
		}
		return null;
	}

	/**
	 * Applies each non-null argument as separate requests in a fixed order: policy upsert,
	 * condition upserts, condition deletes by type, user upserts, user deletes by zid. The limit
	 * of 100 users is checked before any request, but a later failure leaves the earlier requests
	 * already sent. Returns true whenever no exception is thrown.
	 */
	public boolean updateConditionalPolicy(String zaid, String conditionId, com.adventnet.iam.ConditionalPolicy policy,
 List<ConditionalAccess> conditionList, List<ConditionalAccess.ConditionType> deleteConditions,
			List<PolicyUser> policyUsers, String[] deleteUsersIds) throws IAMException {

		if (policyUsers != null && policyUsers.size() > 100) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if (policy != null) {
			RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(zaid, conditionId), ProtoToZliteUtil.toConditionalPolicy(policy));
		}
		if (conditionList != null) {
			for (ConditionalAccess condition : conditionList) {
				// Conditions without a type are skipped, since the type forms part of the
				// condition's URI; each one sent is first checked by toConditionalAccess.
				if (condition.getConditionType() != null) {
					RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(zaid, conditionId, Integer.valueOf(condition.getConditionType().getValue())), toConditionalAccess(zaid, condition));
				}
			}
		}
		if (deleteConditions != null) {
			Integer[] conditions = new Integer[deleteConditions.size()];
			for (int i = 0; i < deleteConditions.size(); i++) {
				conditions[i] = deleteConditions.get(i).getValue();
			}
			// All listed types are removed in one DELETE using an IN criteria on condition type.
			RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(zaid, conditionId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALACCESS.CONDITION_TYPE, Criteria.Comparator.IN, (Object[]) conditions)).build());
		}
		if (policyUsers != null) {
			for (PolicyUser policyUser : policyUsers) {
				RestProtoUtil.POSTonPUT(Accounts.getConditionalUserURI(zaid, conditionId, policyUser.getZid()), ProtoToZliteUtil.toConditionalUser(policyUser));
			}
		}
		if (deleteUsersIds != null) {
			RestProtoUtil.DELETE(Accounts.getConditionalUserURI(zaid, conditionId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALUSER.ZID, Criteria.Comparator.IN, (Object[]) deleteUsersIds)).build());
		}
		return true;
	}
	
	/**
	 * Builds a single proto with the policy, its checked conditions and its users, and creates it
	 * with one POST, returning the new resource instance id. Over 100 users raises U122. With null
	 * users and appliesTo 1 it raises U109; an empty non-null user list passes this check.
	 */
	public String addConditionalPolicy(String zaid, com.adventnet.iam.ConditionalPolicy policy, List<ConditionalAccess> conditionList, List<PolicyUser> policyUsers) throws IAMException
	{
		if(policyUsers != null && policyUsers.size() > 100)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account.ConditionalPolicy.Builder c1 = ProtoToZliteUtil.toConditionalPolicy(policy).toBuilder();
		if(conditionList != null)
		{
			List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> accessList = new ArrayList<AccountsProto.Account.ConditionalPolicy.ConditionalAccess>(conditionList.size());
			for (ConditionalAccess access : conditionList) {
				accessList.add(toConditionalAccess(zaid, access));
			}
			c1.addAllConditionalAccess(accessList);
		}
		if(policyUsers != null)
		{
			List<AccountsProto.Account.ConditionalPolicy.ConditionalUser> userList = new ArrayList<AccountsProto.Account.ConditionalPolicy.ConditionalUser>(policyUsers.size());
			for (PolicyUser policyUser : policyUsers) {
				userList.add(ProtoToZliteUtil.toConditionalUser(policyUser));
			}
			c1.addAllConditionalUser(userList);
		}
		else if(1 == policy.getAppliesTo())
		{
			throw new IAMException(IAMException.IAMErrorCode.U109,"Conditional Policy users are mandatory");
		}
		return RestProtoUtil.POST(Accounts.getConditionalPolicyURI(zaid), c1.build()).getResourceInstance();
	}
	
	
	public boolean deleteConditionalPolicy(String zaid, String conditionId) throws IAMException {
		
		return RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(zaid, conditionId));
	}
	
	public Iterator<PolicyUser> getConditionalPolicyUserIterator(String zaid, String conditionId)
			throws IAMException {
		// Callers page through users with getConditionalPolicyUsers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	/**
	 * Requires start at least 0 and limit between 1 and IAMUtil.getIteratorThreshold(), otherwise
	 * U122; for example start 0 and limit 50 is accepted only if the threshold is at least 50.
	 * Each fetched entry becomes a PolicyUser built from its zid, zid type and exclusion flag.
	 */
	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String conditionId, int start, int limit)
			throws IAMException {
		AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = null;
		if(start >= 0 && limit > 0 && limit <= IAMUtil.getIteratorThreshold()) {
			policyUsers = (AccountsProto.Account.ConditionalPolicy.ConditionalUser[])RestProtoUtil.getAllMessages(Accounts.getConditionalUserURI(zaid, conditionId), start, limit);
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		if(policyUsers != null) {
			List<PolicyUser> result = new ArrayList<>(policyUsers.length);
			for (AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser : policyUsers) {
				result.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
			}
			return result;
		}
		
		return null;
	}
	
	public String addOrgIPAddress(String zaid, List<IPRange> ipRange) throws IAMException {

		// One generated id is shared by every range in the list, so the ranges form a single named
		// IP address entry.
		String ipId = String.valueOf(UniqueIDGenerator.getNextLongID());
		AccountsProto.Account.IpAddress[] ipAddress = new AccountsProto.Account.IpAddress[ipRange.size()];
		String ipName=null;
		for (int i = 0; i < ipRange.size(); i++) {
			AccountsProto.Account.IpAddress ip = ProtoToZliteUtil.toIpAddress(ipId,ipRange.get(i));
			// The first range sets the expected name and each later range must carry it, otherwise
			// Z101 is thrown before anything is posted.
			if(ipName == null) {
				ipName=ip.getIpName();
			}
			else if(!ipName.equals(ip.getIpName()))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101,"IP Name must be equal");
			}
			ipAddress[i] = ip;
		}
		
		// All ranges go in one POST; an empty list posts an empty array and still returns the new
		// id.
		RestProtoUtil.POST(Accounts.getIpAddressURI(zaid), ipAddress);
		return ipId;
	}

	public boolean updateOrgIPAddress(String zaid, String ipId, String ipName, List<IPRange> ipRanges,List<IPRange> deletedIps) throws IAMException {
		// The stored entry is needed both to reject a missing id with IP106 and to supply its
		// current name for the range check below.
		AccountsProto.Account.IpAddress ipaddess = (AccountsProto.Account.IpAddress)RestProtoUtil.GET(Accounts.getIpAddressURI(zaid, ipId));
		if(ipaddess==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.IP106);
		}
		
		if(deletedIps!=null && !deletedIps.isEmpty()) {
			Criteria criteria = null;
			// Each deleted range becomes (this ipId AND its from-IP), OR-ed together, so one
			// DELETE removes every listed range.
			for (IPRange range : deletedIps) {
				Criteria temp = new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, ipId).and(new Criteria(Accounts.RESOURCE.IPADDRESS.FROM_IP, range.getFromIPAsString()));
				criteria = criteria != null ? criteria.or(temp) : temp;
			}
			RestProtoUtil.DELETE(Accounts.getIpAddressURI(zaid, ipId).getQueryString().setCriteria(criteria).build());
		}
		if(ipRanges!=null && !ipRanges.isEmpty())
		{
			for (IPRange range : ipRanges) {
				// A range is accepted if its name equals either the new ipName or the stored name.
				// Example: stored "Office", ipName "HQ": ranges named "Office" or "HQ" are
				// upserted, "Lab" raises Z101, by which time deletions and earlier upserts have
				// already been sent.
				if(range.getName().equals(ipName) || range.getName().equals(ipaddess.getIpName())) {
					RestProtoUtil.POSTonPUT(Accounts.getIpAddressURI(zaid, ipId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.FROM_IP, range.getFromIPAsString())).build(), ProtoToZliteUtil.toIpAddress(ipId,range));
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,"IP Name must be equal");
				}
			}
		}
		// The rename runs last, after the range checks have compared against the stored name.
		if(ipName!=null && !ipaddess.getIpName().equals(ipName)) {
			RestProtoUtil.PUT(Accounts.getIpAddressURI(zaid, ipId), AccountsProto.Account.IpAddress.newBuilder().setIpName(ipName).build());
		}
		return true;
	}
	
	public boolean deleteOrgIPAddress(String zaid, String[] ipIds) throws IAMException {
		// Removes every listed id in one DELETE with an IN criteria.
		return RestProtoUtil.DELETE(Accounts.getIpAddressURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, Criteria.Comparator.IN, (Object[]) ipIds)).build());
	}

	/**
	 * Converts every stored range of the account to an IPRange, or returns null when the fetch
	 * does.
	 */
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		AccountsProto.Account.IpAddress[] ipaddess = (AccountsProto.Account.IpAddress[])RestProtoUtil.GETS(Accounts.getIpAddressURI(zaid));
		if(ipaddess != null) {
			List<IPRange> ipList = new ArrayList<>(ipaddess.length);
			for (AccountsProto.Account.IpAddress address : ipaddess) {
				ipList.add(ProtoToZliteUtil.toIPRange(address));
			}
			return ipList;
		}
		return null;
	}
	
	/**
	 * Same conversion as above, limited to entries whose id is in ipIds.
	 */
	public List<IPRange> getOrgIPAddress(String zaid, List<String> ipIds) throws IAMException {
		AccountsProto.Account.IpAddress[] ipaddess = (AccountsProto.Account.IpAddress[])RestProtoUtil.GETS(Accounts.getIpAddressURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, Criteria.Comparator.IN, ipIds.toArray())).build());
		if(ipaddess != null) {
			List<IPRange> ipList = new ArrayList<>(ipaddess.length);
			for (AccountsProto.Account.IpAddress address : ipaddess) {
				ipList.add(ProtoToZliteUtil.toIPRange(address));
			}
			return ipList;
		}
		return null;
	}
	//Validates the condition values and converts the condition to its proto form
	private AccountsProto.Account.ConditionalPolicy.ConditionalAccess toConditionalAccess(String zaid, com.adventnet.iam.ConditionalAccess condition)throws IAMException {
		
		// The IP, routing and location checks count matching records against the number of values,
		// so a value listed twice falls short. Example: values [a, a] with a present gives count
		// 1, not 2, and Z101 is raised.
		if(ConditionalAccess.ConditionType.IP_ADDRESS == condition.getConditionType()) {
			long count = RestProtoUtil.COUNT(Accounts.getIpAddressURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID,Criteria.Comparator.IN,(Object[]) condition.getConditionValues())).build());
			if(count != condition.getConditionValues().length) {
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid IP address found");
			}
		}
		else if(ConditionalAccess.ConditionType.ROUTING_POLICY == condition.getConditionType()) {
			long count = RestProtoUtil.COUNT(Accounts.getRoutingPolicyURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID,Criteria.Comparator.IN,(Object[]) condition.getConditionValues())).build());
			if(count != condition.getConditionValues().length) {
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid Routing policy found");
			}
		}
		else if(ConditionalAccess.ConditionType.PLATFORM == condition.getConditionType()) {
			for (String value : condition.getConditionValues()) {
				ConditionalAccess.Platform platform = ConditionalAccess.Platform.getPlatform(value);
				if(platform == null) {
					throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid Platform found");
				}
			}
		}
		else if(ConditionalAccess.ConditionType.LOCATION == condition.getConditionType())
		{
			// Values are matched on LOCATION_NAME_APL and restricted to geofencing locations, the
			// same address type getConditionalAccessStatus reads.
			Criteria c1 = new Criteria(Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL,Criteria.Comparator.IN,(Object[]) condition.getConditionValues());
			Criteria c2 = new Criteria(Accounts.RESOURCE.LOCATION.ADDRESS_TYPE,Integer.valueOf(AccountsConstants.AddressType.GEOFENCING.getIntType()));
				
			long count = RestProtoUtil.COUNT(Accounts.getLocationURI(zaid).getQueryString().setCriteria(c1.and(c2)).build());
			
			if(count != condition.getConditionValues().length)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid Location id found");
			}
				
		}
		// Condition types other than the four above reach this conversion without any check.
		return ProtoToZliteUtil.toConditionalAccess(condition);
	}
	/**
	 * Builds a change marker "<bits>_<time>" from enabled policies only: bit n is set for each
	 * condition type value n in use, and the time combines each policy's and condition's modified
	 * time through ProtoToZliteUtil.getLastModifiedTime, starting from -1. The order configuration
	 * time is folded in too, using its created time when its modified time is -1. Returns null
	 * when getAllConditionalPolicy gives null or an empty list.
	 */
	@Override
	public String getConditionalPolicyLastModifiedTime(String zaid) throws IAMException {
		 List<com.adventnet.iam.ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(zaid);
		if(policies != null && !policies.isEmpty()) {
			Long modifiedTime = -1L;
			BitSet bitSet = new BitSet();
			for (com.adventnet.iam.ConditionalPolicy policy : policies) {
				if(policy.isEnabled())
				{
					modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,policy.getModifiedTime());
					List<com.adventnet.iam.ConditionalAccess> accessList = policy.getAllConditionAccessList();
					if(accessList != null && !accessList.isEmpty()) {
						for (com.adventnet.iam.ConditionalAccess access : accessList) {
							bitSet.set(access.getConditionType().getValue(), true);
							modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,access.getModifiedTime());
						}
					}
				}
			}
			
			AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"));
			if(config != null) {
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,(config.getModifiedTime() != -1L ? config.getModifiedTime() : config.getCreatedTime()));
			}
			return AccountsUtil.toInt(bitSet) + "_" + modifiedTime;
		}
		return null;
	}
	/**
	 * Returns ids of the enabled policies that apply to the user, an empty list if none apply, or
	 * null when the user is missing, is not an org user, or there are no policies.
	 */
	public List<String> getAllowedConditionalPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user != null && user.isOrgUser()) {
			List<com.adventnet.iam.ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(zaid);
			if(policies != null && !policies.isEmpty())
			{
				List<String> conditionalIds = new ArrayList<>();
				for(com.adventnet.iam.ConditionalPolicy policy : policies)
				{
					if(policy.isEnabled()) {
						
						ConditionalPolicy.DefaultPolicy defPolicy = ConditionalPolicy.DefaultPolicy.getPolicy(policy.getDisplayName());
						// A display name mapping to a non-DEFAULT default policy whose role equals
						// the user's role includes the policy without reading its user list.
						if(defPolicy != null && defPolicy != ConditionalPolicy.DefaultPolicy.DEFAULT && user.getUserRole() == defPolicy.getRole()) {
							conditionalIds.add(policy.getConditionId());
						}
						else
						{
							// The criteria returns entries for this zuid plus every group entry
							// (zid type 2), so membership in each group is checked below.
							AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = (AccountsProto.Account.ConditionalPolicy.ConditionalUser[])RestProtoUtil.GETS(Accounts.getConditionalUserURI(zaid, policy.getConditionId()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALUSER.ZID,zuid).or(Accounts.RESOURCE.CONDITIONALUSER.ZID_TYPE,Integer.valueOf(2))).build());
							boolean isPolicyApplied = false;
							boolean isExcluded = false;
							if(policyUsers != null)
							{
							    for(AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser: policyUsers)
                                {
                                	// A direct entry (type 1) or a group the user belongs to
                                	// counts. An exclusion stops the scan and wins over any
                                	// inclusion found before it.
                                	if(policyUser.getZidType() == 1 || (policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), IAMUtil.getLong(zuid)))) {
                                		
										if(policyUser.getIsExcluded()) {
                                			isExcluded = true;
                                			break;    
                                		}
                                		else {
                                			isPolicyApplied = true;
                                		}
									}
                                }
							}
							// appliesTo 1 means the policy applies only to listed users; otherwise
							// it applies to everyone not excluded.
							boolean isRestrictedPolicy = policy.getAppliesTo() == 1;
							if(!isExcluded && (!isRestrictedPolicy || isPolicyApplied)) {
								conditionalIds.add(policy.getConditionId());
							}
						}
					}
				}
				return conditionalIds;
			}
		}
		
		return null;
	}
	/**
	 * Returns the conditional ("con_pol") and routing ("rou_pol") change markers under fixed keys;
	 * either value may be null.
	 */
	public Map<String, String> getAuthPolicyModifiedTime(String zaid) throws IAMException {
		Map<String,String> modifiedTime = new HashMap<String,String>();
		modifiedTime.put("con_pol", Util.conditionalPolicyAPI.getConditionalPolicyLastModifiedTime(zaid));
		modifiedTime.put("rou_pol", Util.routingPolicyAPI.getRoutingPolicyLastModifiedTime(zaid));
		if(modifiedTime.isEmpty()) {
			return null;
		}
		return modifiedTime;
	}	
	
	
	
	/**
	 * Returns the conditional ("con_pol") and routing ("rou_pol") orders under fixed keys;
	 * getConditionalPolicyList reads the "con_pol" list to order policies.
	 */
	@Override
	public Map<String, List<String>> getAuthPolicyOrder(String zaid) throws IAMException {
		Map<String,List<String>> modifiedTime = new HashMap<String,List<String>>();
		modifiedTime.put("con_pol", Util.conditionalPolicyAPI.getConditionalPolicyOrder(zaid));
		modifiedTime.put("rou_pol", Util.routingPolicyAPI.getRoutingPolicyOrder(zaid));
		if(modifiedTime.isEmpty()) {
			return null;
		}
		return modifiedTime;
	}
}
