/*
 * Stores and evaluates conditional-access policies for an account through RestProtoUtil calls on
 * Accounts resource URIs. Stored data covers policies, their typed access conditions, their user
 * and group assignments, org IP range groups, and the comma-separated policy order kept in account
 * configuration. Several reads go back through Util.conditionalPolicyAPI or IAMProxy instead of
 * calling this instance directly, so one method's result can depend on another's, such as the
 * ordered policy list needing the stored order. Writes check condition values in
 * toConditionalAccess before posting. getConditionalAccessLite tests one policy against request
 * input, and getConditionalPolicyLastModifiedTime combines timestamps from every source the
 * evaluation reads.
 */
package com.zoho.iam2.rest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalAccessLite;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ManagedDeviceCondition;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetails.DeviceSecurityScore;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.PolicyUser.UserType;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.ConditionalPolicyURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.handler.ConditionalPolicyHandler;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.internal.ResultTableHandler;

import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.zone.ZoneRulesException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state besides the shared LOGGER; each method builds its own URIs and queries per call.
 */
public class ConditionalPolicyAPIRestProtoImpl extends Cacheable implements ConditionalPolicyAPI {

	public static final Logger LOGGER = Logger.getLogger(ConditionalPolicyAPIRestProtoImpl.class.getName());

	/**
	 * Resolves the LOCATION entry of inputMap to an IPInfo and checks it against the account's
	 * geofencing locations. The first location whose country matches the country name and whose
	 * state matches the region gives "<ALLOW value>#conditionalId". If none match it gives the
	 * DENY form. It returns null when zaid is invalid, the map or entry is missing, no locations
	 * come back, or the IP lookup fails.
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
						info = IPInfo.getIPInfo(data);
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE,"Error Occured while fetching the IPInfo", e);
					}
					if(info != null) {
						for(AccountsProto.Account.Location loc: locations)
						{
							// A location with neither country nor state set stays allowed, so it
							// matches any resolvable IP.
							boolean isAllowed = true;
							if(loc.hasCountry())
							{
								isAllowed = loc.getCountry().equalsIgnoreCase(info.getCountryName());
							}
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

	@Override
	public List<String> getConditionalPolicyOrder(String zaid) throws IAMException {
		// The order is one comma-separated config value. It is wrapped in an ArrayList because
		// Arrays.asList is fixed-size and callers such as updateConditionalPolicyOrder remove and
		// add entries. A stored empty value yields a one-element list holding "".
		AccountsProto.Account.AccountConfiguration config = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"));
		if (config != null) {
			return new ArrayList<>(Arrays.asList(config.getConfigValue().split(",")));
		}
		return null;
	}
	
    /**
     * Requires conditionIds to name every stored policy, with the default policy exempt from
     * ordering and always stored last. Along the list each policy's access-control value must be
     * no lower than the previous one, starting from DENY's value. For example, a value-2 policy
     * followed by a value-1 policy throws CAP002. The caller's list is changed in place, so it
     * must be mutable.
     */
    public void updateConditionalPolicyOrder(String zaid, List<String> conditionIds) throws IAMException {
        List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(zaid);
        // The size is compared before the default id is removed, so a list holding the default
        // must count it among the stored policies.
        if (policies == null || policies.size() != conditionIds.size()) {
            throw new IAMException(IAMErrorCode.CAP001);
        }
        Map<String, Integer> policyVsAccess = new HashMap<>();
        for (ConditionalPolicy policy : policies) {
            policyVsAccess.put(policy.getConditionalId(), policy.getAccessControl().getValue());
        }

        // List.remove(Object) returns whether the default id was present. Taking it out here keeps
        // it out of the ascending-access check below.
        boolean hasDefault = conditionIds.remove(DefaultPolicy.DEFAULT.getPolicyId());
        int access = ConditionalPolicy.AccessControl.DENY.getValue();
        for (int index = 0; index < conditionIds.size(); index++) {
            String conditionId = conditionIds.get(index);
            if(!policyVsAccess.containsKey(conditionId)) {
                throw new IAMException(IAMErrorCode.CAP001);
            }
            int temp = policyVsAccess.get(conditionId);
            if(access > temp) {
                throw new IAMException(IAMErrorCode.CAP002);
            }
            access = temp;
        }

        if (hasDefault) {
            conditionIds.add(DefaultPolicy.DEFAULT.getPolicyId());
        }
        // Written back under the same config key that getConditionalPolicyOrder and
        // getConditionalPolicyLastModifiedTime read.
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"),
                AccountsProto.Account.AccountConfiguration.newBuilder()
                        .setConfigValue(String.join(",", conditionIds))
                        .build());
    }

	@Override
	public ConditionalPolicy getConditionalPolicy(String zaid, String conditionId) throws IAMException {
		ConditionalPolicyURI uri = Accounts.getConditionalPolicyURI(zaid, conditionId);
		// Fetch the conditional access entries along with the policy.
		uri.addSubResource(Accounts.RESOURCE.CONDITIONALACCESS.table()).getQueryString();
		// The conversion receives the policy together with its CONDITIONALACCESS sub-resource
		// rows, so the result carries its condition list.
		return ProtoToZliteUtil.toConditionalPolicy(zaid, RestProtoUtil.GET(uri));
	}

	/**
	 * Returns null rather than an empty list when the GETS call yields no array.
	 */
	public List<ConditionalAccess> getAllConditionalAccess(String zaid, String conditionId) throws IAMException {
		AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] conditionList = RestProtoUtil.GETS(Accounts.getConditionalAccessURI(zaid, conditionId));
		if (conditionList != null) {
			List<ConditionalAccess> result = new ArrayList<>(conditionList.length);
			for (AccountsProto.Account.ConditionalPolicy.ConditionalAccess condition : conditionList) {
				result.add(ProtoToZliteUtil.toConditionalAccess(zaid, condition));
			}
			return result;
		}
		return null;
	}
	
	@Override
	public List<ConditionalPolicy> getAllConditionalPolicy(String zaid) throws IAMException {
		return _getConditionalPolicyList(zaid, null);
	}

	@Override
	public List<ConditionalPolicy> getConditionalPolicyList(String zaid, List<String> policyIds) throws IAMException {
		return _getConditionalPolicyList(zaid, policyIds);
	}
	
	@Override
	public List<ConditionalPolicy> _getConditionalPolicyList(String zaid, List<String> policyIds) throws IAMException {
		ConditionalPolicyURI uri = Accounts.getConditionalPolicyURI(zaid);
		// Fetch the conditional access entries along with the policies.
		uri.addSubResource(Accounts.RESOURCE.CONDITIONALACCESS.table());
		if(policyIds!=null && !policyIds.isEmpty()) {
			uri = uri.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, policyIds.toArray())).build();
		}
		AccountsProto.Account.ConditionalPolicy[] policies = RestProtoUtil.GETS(uri);
		if (policies != null) {
			// Keyed by condition id so the stored order can be applied by lookup; if two protos
			// share an id, the later one wins.
			Map<String, ConditionalPolicy> result = new HashMap<>(policies.length);
			for (AccountsProto.Account.ConditionalPolicy policy : policies) {
				result.put(policy.getConditionId(), ProtoToZliteUtil.toConditionalPolicy(zaid, policy));
			}	
			if(policyIds==null) {
				// The order is fetched through the IAMProxy instance, not this object.
				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
				List<String> orderIds = mapOrder!=null ? mapOrder.get("con_pol") : null;
				if(orderIds!=null && !orderIds.isEmpty()) {
					// Ids in the order with no matching policy are skipped, so the list can be
					// shorter than the order.
					List<ConditionalPolicy> list = new ArrayList<>(policies.length);
					for(String orderId: orderIds) {
						if(result.containsKey(orderId)) {
							list.add(result.get(orderId));
						}
					}
					return list;
				}
				return null;
			}
			return new ArrayList<>(result.values());
		}
		return null;
	}
	
	@Override
	public boolean updateConditionalPolicy(String zaid, String conditionId, ConditionalPolicy policy, 
		List<ConditionalAccess> conditionList, List<ConditionalAccess.ConditionType> deleteConditions, List<PolicyUser> policyUsers, String[] deleteUsersIds) throws IAMException {
	    // More than 100 users is rejected with U122 before anything is written.
	    if(policyUsers!=null && policyUsers.size()>100) {
			throw new IAMException(IAMErrorCode.U122);
		}
		if (policy != null) {
			ConditionalPolicyURI cpURI = Accounts.getConditionalPolicyURI(zaid,  conditionId);
			// NEXT_ID travels as a URI attribute alongside the converted policy.
			RestProtoUtil.POSTonPUT(cpURI.addAttribute("NEXT_ID", policy.getNextId()),ProtoToZliteUtil.toConditionalPolicy(policy));
			// Builds the key "UNMODIFIED_<resource type in lower case>-<resource instance>"; for
			// type "T" and instance "42" that is "UNMODIFIED_t-42". The key is read from cpURI
			// after the write above. When its value is "true", the policy is added to the policy
			// order.
			String unModifiedAttribute= new StringBuilder("UNMODIFIED_")
					.append(cpURI.getResourceType().toLowerCase())
					.append("-")
					.append(cpURI.getResourceInstance()).toString();
			if(Boolean.parseBoolean((String)cpURI.getAttribute(unModifiedAttribute))) {
			    // -1 stands for "no access control known". A policy update without one falls back
			    // to the stored policy's value. If that is still -1, the order is left untouched.
			    int accessControl = policy.getAccessControl() != null? policy.getAccessControl().getValue(): -1;
			    if(accessControl == -1) {
			        ConditionalPolicy cp = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, conditionId);
			        accessControl  = cp != null ? cp.getAccessControl().getValue():accessControl;
			    }
			    if(accessControl != -1) {
					ConditionalPolicyHandler.addToPolicyOrder(zaid, conditionId, accessControl, policy.getNextId(), null);
			    }
			}
		}
		// Each condition goes through toConditionalAccess validation and is written under its type
		// value, so a policy holds at most one condition per type. Conditions with a null type are
		// skipped.
		if (conditionList != null) {
			for (ConditionalAccess condition : conditionList) {
				if (condition.getConditionType()!= null) {
					RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(zaid, conditionId, condition.getConditionType().getValue()), toConditionalAccess(zaid, condition));
				}
			}
		}
		if (deleteConditions != null) {
			// The listed types are collected into one IN criteria, so all of them are removed in a
			// single DELETE.
			Integer[] conditions = new Integer[deleteConditions.size()];
			for (int i=0; i<deleteConditions.size(); i++) {
				conditions[i] = deleteConditions.get(i).getValue();
			}
			RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(zaid, conditionId).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALACCESS.CONDITION_TYPE, Comparator.IN, (Object[])conditions)).build());
		}
		if (policyUsers != null) {
			for (PolicyUser policyUser : policyUsers) {
				// Each user row is addressed by its zid, so resending a user rewrites that row.
				RestProtoUtil.POSTonPUT(Accounts.getConditionalUserURI(zaid, conditionId, policyUser.getZid()), ProtoToZliteUtil.toConditionalUser(policyUser));
			}
		}
		if (deleteUsersIds != null) {
			RestProtoUtil.DELETE(Accounts.getConditionalUserURI(zaid, conditionId).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALUSER.ZID, Comparator.IN, (Object[])deleteUsersIds)).build());
		}
		// Returns true whenever it gets this far; failures surface as IAMException from the calls
		// above.
		return true;
	}

	@Override
	public String addConditionalPolicy(String zaid, ConditionalPolicy policy, List<ConditionalAccess> conditionList, List<PolicyUser> policyUsers) throws IAMException {
	    if(policyUsers!=null && policyUsers.size()>100) {
			throw new IAMException(IAMErrorCode.U122);
		}
	    if(!IAMUtil.isValid(policy.getAllowedClients())) {
	    	List<ConditionalPolicy.ClientApp> apps = new ArrayList<>();
	    	apps.add(ConditionalPolicy.ClientApp.WEBCLIENT);
	    	policy.setAllowedClients(apps);
	    }
		com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.Builder conditionalPolicy = ProtoToZliteUtil.toConditionalPolicy(policy).toBuilder();
		if (conditionList != null){
			List<com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalAccess> accessList = new ArrayList<>(conditionList.size());
			for (ConditionalAccess access : conditionList) {
				accessList.add(toConditionalAccess(zaid, access));
			}
			conditionalPolicy.addAllConditionalAccess(accessList);
		}
		if (policyUsers != null){
			List<com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalUser> userList = new ArrayList<>(policyUsers.size());
			for (PolicyUser policyUser : policyUsers) {
				userList.add(ProtoToZliteUtil.toConditionalUser(policyUser));
			}
			conditionalPolicy.addAllConditionalUser(userList);
		} else if(1 == policy.getAppliesTo()) {
			throw new IAMException(IAMErrorCode.U109, "Conditional Policy users are mandatory");
		}

		return RestProtoUtil.POST(Accounts.getConditionalPolicyURI(zaid).addAttribute("NEXT_ID", policy.getNextId()), conditionalPolicy.build()).getResourceInstance();
	}


	@Override
	public boolean deleteConditionalPolicy(String zaid, String conditionId) throws IAMException {
		return RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(zaid, conditionId));
	}

	public Iterator<PolicyUser> getConditionalPolicyUserIterator(String zaid, String conditionId) throws IAMException {
		// Always throws; paged reads go through getConditionalPolicyUsers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public List<PolicyUser> getConditionalPolicyUsers(String zaid, String identifier, int start, int limit) throws IAMException {
		return _getPolicyUsers(zaid, identifier, start, limit, UserType.CONDITIONAL_ACCESS_USER);
	}

	@Override
	public List<PolicyUser> _getPolicyUsers(String zaid, String identifier, int start, int limit, UserType type) throws IAMException {
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		if (!IAMUtil.isValid(identifier) || type == null) {
			return null;
		}
		List<PolicyUser> result = new ArrayList<>();
		if (type == UserType.AUTHDOMAIN_USER) {
			// On a client-portal server the user-domain rows sit under the portal's zaid rather
			// than the given one.
			AccountsProto.Account.AuthDomain.UserDomain[] policyUsers = RestProtoUtil.getAllMessages(Accounts.getUserDomainURI(ClientPortalUtil.isClientServer() ? ClientPortalUtil.getPortalZaid(zaid) : zaid, identifier), start, limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.AuthDomain.UserDomain policyUser : policyUsers) {
					result.add(new PolicyUser(policyUser.getZuid(), policyUser.getZidType(), policyUser.getIsExcluded()));
				}
			}
		}else if(type == UserType.CONDITIONAL_ACCESS_USER) {
			AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = RestProtoUtil.getAllMessages(Accounts.getConditionalUserURI(zaid, identifier), start, limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser : policyUsers) {
					result.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
				}
			}
		}else {
			AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = RestProtoUtil.getAllMessages(Accounts.getRoutingPolicyUserURI(zaid, identifier), start, limit);
			if (policyUsers != null) {
				for (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser : policyUsers) {
					result.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
				}
			}
		}
		return !result.isEmpty() ? result : null;
	}

	@Override
	public String addOrgIPAddress(String zaid, List<IPRange> ipRange) throws IAMException {
		if (ipRange == null || ipRange.isEmpty()) {
			return null;
		}
		UserAPIRestProtoImpl.validateIPAddress(ipRange);
		String ipId = String.valueOf(UniqueIDGenerator.getNextLongID());
		com.zoho.accounts.AccountsProto.Account.IpAddress ip;
		com.zoho.accounts.AccountsProto.Account.IpAddress[] ipAddress= new com.zoho.accounts.AccountsProto.Account.IpAddress[ipRange.size()];
		String ipName = null;
		for(int i=0; i<ipRange.size(); i++){
			ip = ProtoToZliteUtil.toIpAddress(ipId, ipRange.get(i));
			if(ipName==null) {
				ipName = ip.getIpName();
			}else if(!ipName.equals(ip.getIpName())) {
				throw new IAMException(IAMErrorCode.Z101, "IP Name must be equal");
			}
			ipAddress[i] = ip;
		}
		RestProtoUtil.POST(Accounts.getIpAddressURI(zaid), ipAddress);
		return ipId;
	}

	@Override
	public boolean updateOrgIPAddress(String zaid, String ipId, String ipName, List<IPRange> ipRanges, List<IPRange> deletedIps) throws IAMException {
		com.zoho.accounts.AccountsProto.Account.IpAddress ipaddess= RestProtoUtil.GET(Accounts.getIpAddressURI(zaid, ipId));
		if(ipaddess==null){
			throw new IAMException(IAMErrorCode.IP106);
		}
		List<String> fromIps = null;
		if(ipRanges!=null && !ipRanges.isEmpty()) {
			UserAPIRestProtoImpl.validateIPAddress(ipRanges);
			fromIps = new ArrayList<>();
			for(IPRange range : ipRanges) {
				if(!range.getName().equals(ipName) && !range.getName().equals(ipaddess.getIpName())) {
					throw new IAMException(IAMErrorCode.Z101, "IP Name must be equal");
				}
				RestProtoUtil.POSTonPUT(Accounts.getIpAddressURI(zaid, ipId).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.FROM_IP, range.getFromIPAsString())).build(), 
					ProtoToZliteUtil.toIpAddress(ipId, range));
				fromIps.add(range.getFromIPAsString());
			}
		}
		if(deletedIps!=null && !deletedIps.isEmpty()) {
			Criteria criteria = null;
			for(IPRange range : deletedIps) {
				// A from-IP written in this same call is not deleted, so listing a range in both
				// lists keeps the new version.
				if(fromIps!=null && fromIps.contains(range.getFromIPAsString())) {
					continue;
				}
				// Criteria become (IP_ID = id AND FROM_IP = a) OR (IP_ID = id AND FROM_IP = b)…,
				// so only the named ranges of this group are removed.
				Criteria temp = new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, ipId).and(new Criteria(Accounts.RESOURCE.IPADDRESS.FROM_IP, range.getFromIPAsString()));
				criteria = criteria!=null ? criteria.or(temp) : temp;
			}
			if(criteria!=null) {
				RestProtoUtil.DELETE(Accounts.getIpAddressURI(zaid, ipId).getQueryString().setCriteria(criteria).build());
			}
		}
		if(ipName!=null && !ipaddess.getIpName().equals(ipName)) {
			com.zoho.accounts.AccountsProto.Account.IpAddress data = com.zoho.accounts.AccountsProto.Account.IpAddress.newBuilder().setIpName(ipName).build();
			RestProtoUtil.PUT(Accounts.getIpAddressURI(zaid, ipId),data); 
		}
		return true;
	}

	public boolean deleteOrgIPAddress(String zaid, String[] ipIds) throws IAMException {
		// Removes whole groups by ip id, with the "delete.complete.iprange" attribute passed on
		// the URI.
		return RestProtoUtil.DELETE(Accounts.getIpAddressURI(zaid).addAttribute("delete.complete.iprange", "true").getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, Comparator.IN, (Object[])ipIds)).build());
	}
	
	public List<IPRange> getOrgIPAddress(String zaid) throws IAMException {
		// Returns every range of every group as one flat list, without grouping by ip id.
		com.zoho.accounts.AccountsProto.Account.IpAddress[] ipaddess= RestProtoUtil.GETS(Accounts.getIpAddressURI(zaid));
		if (ipaddess != null) {
			List<IPRange> ipList = new ArrayList<>(ipaddess.length);
			for (AccountsProto.Account.IpAddress address : ipaddess) {
				ipList.add(ProtoToZliteUtil.toIPRange(address));
			}
			return ipList;
		}
		return null;
	}
	
	@Override
	public List<IPRange> _getOrgIPAddress(String zaid, List<String> ipIds) throws IAMException {
		com.zoho.accounts.AccountsProto.Account.IpAddress[] ipaddess= RestProtoUtil.getAllMessages(Accounts.getIpAddressURI(zaid).getQueryString()
		.setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, Comparator.IN, ipIds.toArray())).build());
		if (ipaddess != null) {
			List<IPRange> ipList = new ArrayList<>(ipaddess.length);
			for (AccountsProto.Account.IpAddress address : ipaddess) {
				ipList.add(ProtoToZliteUtil.toIPRange(address));
			}
			return ipList;
		}
		return null;
	}
	
	@Override
	public Map<String, List<IPRange>> getAllOrgIPAddress(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			AccountsProto.Account.IpAddress[] ipaddress = RestProtoUtil.getAllMessages(Accounts.getIpAddressURI(zaid));
			if (IAMUtil.isValidArray(ipaddress)) {
				Map<String, List<IPRange>> ipAddressMap = new HashMap<>(ipaddress.length);
				for (AccountsProto.Account.IpAddress ip : ipaddress) {
					// Groups ranges by ip id; computeIfAbsent creates each group's list on first
					// sight.
					ipAddressMap.computeIfAbsent(ip.getIpId(), k -> new ArrayList<>()).add(ProtoToZliteUtil.toIPRange(ip));
				}
				return ipAddressMap;
			}
		}
		return null;
	}

	/**
	 * Builds a SELECT joining the IPADDRESS and ACCOUNT tables, filtered on the account's zaid and
	 * projecting DISTINCT IP_ID. It runs the query through DBUtil and returns the id column. Query
	 * construction or execution errors are logged and give null.
	 */
	public List<String> getIpIdList(String zaid) throws IAMException {
		List<String> tableNames = new ArrayList<>(Arrays.asList(
				Accounts.RESOURCE.IPADDRESS.sqlname(), Accounts.RESOURCE.ACCOUNT.sqlname()));
		SelectQuery select = null;
		String sql = null;
		try {
			// comparator 0: equality on the account's zaid
			select = QueryConstructor.get(tableNames, new com.adventnet.ds.query.Criteria(new Column(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.toString()), zaid, 0));
			int selectColumnSize = tableNames.size();
			// Runs once per table name, removing index 0 each time because the remaining columns
			// shift down after every removal.
			for (int i = 0; i < selectColumnSize; i++) {
				select.removeSelectColumn(0);
			}
			select.addSelectColumn(new Column(Accounts.RESOURCE.IPADDRESS.sqlname(), Accounts.RESOURCE.IPADDRESS.IP_ID.toString()).distinct());
			sql = RelationalAPI.getInstance().getSelectSQL(select);
		} catch (QueryConstructionException | DataAccessException e) {
			LOGGER.log(Level.WARNING, MessageFormat.format("!!!Exception occured while generating distinct select query : {0} , zaid", zaid), e);
			return null;
		}
		try {
			ResultTableHandler rth = DBUtil.getResultTable(zaid, sql, false);
			if (rth == null) {
				return null;
			}
			List<String> ipId = rth.getValues(Accounts.RESOURCE.IPADDRESS.sqlname(), Accounts.RESOURCE.IPADDRESS.IP_ID.toString());
			return ipId;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, MessageFormat.format("!!!Exception occured while fetching distinct IPIDs: {0} , zaid", zaid), e);
			return null;
		}
	}

	/**
	 * Checks a condition's values against stored data for its type before conversion. For
	 * MANAGED_DEVICE it rewrites the caller's value array in place. Z101 is thrown with a reason
	 * on any mismatch. Types with no case pass through unchecked.
	 */
	private com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalAccess toConditionalAccess(String zaid, ConditionalAccess condition) throws IAMException {
		long count = -1;
		switch (condition.getConditionType()) {
		case IP_ADDRESS:
			AccountsProto.Account.IpAddress[] ipAddressArr = RestProtoUtil.getAllMessages(Accounts.getIpAddressURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, Comparator.IN, (Object[]) condition.getConditionValues())).build());
			HashSet<Object> set = null;
			if(ipAddressArr!=null && ipAddressArr.length>0){
				set = new HashSet<>(ipAddressArr.length);
				for(AccountsProto.Account.IpAddress ipAddr : ipAddressArr) {
					set.add(ipAddr.getIpId());
				}
			}
			// Counts distinct ip ids found, not ranges, because a group can hold many ranges.
			// Values ["a","b"] with only group a stored give {a}, size 1 against 2, and throw.
			if(set==null || set.size()!=condition.getConditionValues().length){
				throw new IAMException(IAMErrorCode.Z101, "Invalid IP address found");
			}
			break;
		case ROUTING_POLICY:
			count = RestProtoUtil.COUNT(Accounts.getRoutingPolicyURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID, Comparator.IN, (Object[]) condition.getConditionValues())).build());
			// Every listed routing policy id must exist; a duplicate value also makes the count
			// fall short and fails.
			if(count!=condition.getConditionValues().length){
				throw new IAMException(IAMErrorCode.Z101, "Invalid Routing policy found");
			}
			break;
		case PLATFORM:
            for (String value : condition.getConditionValues()) {
                ConditionalAccess.Platform platform = ConditionalAccess.Platform.getPlatform(value);
                if (platform == null) {
                    throw new IAMException(IAMErrorCode.Z101, "Invalid Platform found");
                }
            }
			break;
		case LOCATION:
            Criteria c1 = new Criteria(Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL, Comparator.IN, (Object[]) condition.getConditionValues());
            Criteria c2 = new Criteria(Accounts.RESOURCE.LOCATION.ADDRESS_TYPE, AddressType.GEOFENCING.getIntType());
            // Only geofencing locations whose names are listed are counted, and the count must
            // equal the number of values.
            count = RestProtoUtil.COUNT(Accounts.getLocationURI(zaid).getQueryString().setCriteria(c1.and(c2)).build());

            if(count!=condition.getConditionValues().length){
				throw new IAMException(IAMErrorCode.Z101, "Invalid Location id found");
			}
			break;
		case DAY:
			for (String value : condition.getConditionValues()) {
				// Weekdays are accepted only as 1 through 7.
				int day = IAMUtil.getInt(value);
				if(day < 1 || day > 7){
					throw new IAMException(IAMErrorCode.Z101, "Invalid Week day found");
				}
			}
			break;
		case TIME:
			for (String value : condition.getConditionValues()) {
				// Each value must be "HHMM-HHMM" with both parts exactly four characters in
				// 0..2359. "0900-1730" passes; "900-1730" fails on length.
				String[] time = value.split("-");
				String startTime =time[0];
				String endTime =time[1];
				if(startTime.length() != 4 || endTime.length() != 4 || IAMUtil.getInt(startTime) < 0 || IAMUtil.getInt(startTime) > 2359 || IAMUtil.getInt(endTime) < 0 || IAMUtil.getInt(endTime) > 2359) {
					throw new IAMException(IAMErrorCode.Z101, "Invalid Time range found");
				}
			}
			break;
		case MANAGED_DEVICE:
			//condition.getConditionValues() - 0 index - plain status of self enroll and 1 index - score of security score 
			if(condition.getConditionValues().length < 2) {
				throw new IAMException(IAMErrorCode.Z101, "Add both self_enrollment value and security score");
			}
			// Index 0 is normalised through MDMEnrollment.getMDMEnrollment and index 1 through
			// DeviceSecurityScore.getScore. The stored values are therefore the enum values those
			// lookups return, not the raw input.
			condition.getConditionValues()[0] = String.valueOf(ConditionalAccess.MDMEnrollment.getMDMEnrollment(IAMUtil.getInt(condition.getConditionValues()[0])).getValue());
			condition.getConditionValues()[1] = String.valueOf(ManagedDeviceDetails.DeviceSecurityScore.getScore(IAMUtil.getInt(condition.getConditionValues()[1])).getScore());
			break;
		default:
			break;
		}
		return ProtoToZliteUtil.toConditionalAccess(condition);
	}
	
	@Override
	public String getConditionalPolicyLastModifiedTime(String zaid) throws IAMException {
		List<ConditionalPolicy> policies = Util.conditionalPolicyAPI._getConditionalPolicyList(zaid, null);
    	if(policies!=null && !policies.isEmpty()) {
			Long modifiedTime = -1L;
			boolean hasIPValidation = false, hasLocationValidation = false; 
			for(ConditionalPolicy policy : policies) {
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, policy.getModifiedTime());
				List<ConditionalAccess> accessList = policy.getAllConditionAccessList();
				if(accessList!=null && !accessList.isEmpty()) {
					for (ConditionalAccess access : accessList) {
						modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, access.getModifiedTime());
						// Once a flag turns true it is not re-evaluated, so a later condition of
						// another type cannot reset it.
						if(!hasIPValidation) {
							hasIPValidation = access.getConditionType() == ConditionalAccess.ConditionType.IP_ADDRESS;
						}
						if(!hasLocationValidation) {
							hasLocationValidation = access.getConditionType() == ConditionalAccess.ConditionType.LOCATION;
						}
					}
				}
			}
			if(hasIPValidation) {
				com.zoho.accounts.AccountsProto.Account.IpAddress[] ipaddess= RestProtoUtil.GETS(Accounts.getIpAddressURI(zaid));
				if(ipaddess!=null) {
					for(AccountsProto.Account.IpAddress ip : ipaddess) {
						// Ranges never modified report a non-positive modified time, so their
						// created time is used instead.
						modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, ip.getModifiedTime()>0? ip.getModifiedTime() : ip.getCreatedTime());
					}
				}
			}
			if(hasLocationValidation) {
				com.zoho.accounts.AccountsProto.Account.Location[] locations= RestProtoUtil.GETS(Accounts.getLocationURI(zaid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.LOCATION.ADDRESS_TYPE, AddressType.GEOFENCING.getIntType())).build());
				if(locations!=null) {
					for(AccountsProto.Account.Location location : locations) {
						modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, location.getModifiedTime()>0? location.getModifiedTime() : -1);
					}
				}
			}
			com.zoho.accounts.AccountsProto.Account.AccountConfiguration config= RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"));
			if (config != null) {
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, config.getModifiedTime()>0? config.getModifiedTime() : config.getCreatedTime());
			}
			return ""+modifiedTime;
    	}
	    return null;
	}

	public ConditionalAccessLite _getConditionalAccessLite(String zaid, String conditionalId, boolean isMatchesAny, TokenType tokenType, String zoneId, Map<String, Object> inputMap, long policyModifiedTime) throws IAMException {
		return getConditionalAccessLite(zaid, conditionalId, isMatchesAny, tokenType, zoneId, inputMap, policyModifiedTime);
	}
	
	/**
	 * Loads the policy through the shared API and returns null when it is missing or disabled.
	 * Conditions allowed for tokenType are tested against inputMap, keyed by the condition type's
	 * enum name. isMatchesAny stops at the first match (any) and otherwise at the first miss
	 * (all). Matched and input-bearing types are recorded as bits indexed by type value.
	 */
	public ConditionalAccessLite getConditionalAccessLite(String zaid, String conditionalId, boolean isMatchesAny, TokenType tokenType, String zoneId, Map<String, Object> inputMap, long policyModifiedTime) throws IAMException {
		ConditionalPolicy policy = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, conditionalId);
		if (policy== null || !policy.isEnabled()) {
			return null;
		}
		List<ConditionalAccess> accessList = policy.getAllConditionAccessList();
		// Starts true so a policy without conditions matches unconditionally. With conditions it
		// is reset to false, so if every condition is skipped for the token type the policy does
		// not match.
		boolean conditionMatched = true;
		String days = null, time = null;
		BitSet bitSet=new BitSet(), validatedConditions = new BitSet();
		int mdmEnrollment = -1;
		String redisKey=null;
		boolean isDayTime=false;
		String iamErrorCode = null;
		if(accessList != null && !accessList.isEmpty()){
			conditionMatched = false;
			if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.debug.conditional.policy.validation", "false"))) {
				LOGGER.log(Level.INFO, "Input Map: {0} ", inputMap);
			}
			for (ConditionalAccess access : accessList) {
				ConditionalAccess.ConditionType type = access.getConditionType();
				if(!tokenType.isAllowedCondition(type)){
					continue;
				}
				// inputMap must be non-null once conditions exist. A condition with no input value
				// is treated as not matched, but its bit is not set in validatedConditions.
				String data = (String)inputMap.get(type.name());
				boolean isMatched=false;
				if(data != null) {
					boolean isExist = false;
					switch(type) {
						case IP_ADDRESS:
						case ROUTING_POLICY:
						case PLATFORM:
							if(ConditionalAccess.ConditionType.IP_ADDRESS == type){
								// When the config flag is "true" (the default), all org ranges are
								// loaded once, grouped by id, and only the condition's ids are
								// searched. Otherwise only those ids' ranges are fetched. In both
								// paths, finding no ranges leaves isMatched false for IN and
								// NOT_IN alike.
								if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.allipaddress.conditional.policy.validation", "true"))) {
									Map<String, List<IPRange>> ipMap = Util.conditionalPolicyAPI.getAllOrgIPAddress(zaid);
									if(ipMap != null && !ipMap.isEmpty()) {
										List<String> ipIds = Arrays.asList(access.getConditionValues());
										if (IAMUtil.isValidCollection(ipIds)) {
											for (String ipId : ipIds) {
												if(ipMap.containsKey(ipId)) {
													List<IPRange> ipList = ipMap.get(ipId);
													if(IAMUtil.isValidCollection(ipList)) {
														for(IPRange ipr : ipList) {
															if(ipr.isWithinRange(data)) {
																isExist = true;
																break;
															}
														}
														if(isExist) {
															break;
														}
													}
												}
											}
										}
										isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
									}
								}else {
									List<IPRange> ipList = Util.conditionalPolicyAPI._getOrgIPAddress(zaid, Arrays.asList(access.getConditionValues()));
									if(ipList!=null && !ipList.isEmpty()) {
										for(IPRange ipr : ipList){
											if(ipr.isWithinRange(data)){
												isExist = true;
												break;
											}
										}
										isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
									}
								}
							}
							else {
								// ROUTING_POLICY and PLATFORM are exact string membership of the
								// input in the condition values.
								List<String> policyList =  Arrays.asList(access.getConditionValues());
								if(policyList != null && !policyList.isEmpty()) {
									isExist = policyList.contains(data);
									isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
								}
							}
							break;
						case MANAGED_DEVICE:
							// data -> <device id>:<security score>
							String[] values = data.split(":");
							// A first part of "UNKNOWN_DEVICE", compared case-insensitively, marks
							// an unmanaged device. The policy's enrollment value is then kept in
							// mdmEnrollment for the result.
							isExist = !"UNKNOWN_DEVICE".equalsIgnoreCase(values[0]);
							if(access.getConditionValues()!=null){//conditionValues - 0 index - plain status of self enroll and 1 index - score of security score
								ManagedDeviceCondition policyValues = new ManagedDeviceCondition(access.getConditionValues());
								if(!isExist){
									mdmEnrollment = policyValues.getMdmEnrollment().getValue();
								}else if(policyValues.getSecurityScore() != DeviceSecurityScore.NONE){
									if(values.length > 1){
										// For data "d1:3", 3 is mapped through
										// DeviceSecurityScore.getScore and must be at least the
										// policy's minimum. MDM006 is set first, so it outranks
										// the type's own code later.
										isExist = ManagedDeviceDetails.DeviceSecurityScore.getScore(Integer.parseInt(values[1])).getScore() >= policyValues.getSecurityScore().getScore();
										iamErrorCode = IAMException.IAMErrorCode.MDM006.getErrorCode();
									}else {
										String mdmHeader = IAMUtil.getCurrentRequest().getHeader("X-MDM-Token");
										if(mdmHeader != null){
											String[] mdmHeaderSplit = mdmHeader.split(":");
											ManagedDeviceDetails details = IAMProxy._getIAMInstance().getOrgAPI().getManagedDeviceDetails(mdmHeaderSplit[1], mdmHeaderSplit[0], true);
											if(details != null && details.getSecurityScore() != null && details.getSecurityScore() != DeviceSecurityScore.NONE){
												isExist = details.getSecurityScore().getScore() >= policyValues.getSecurityScore().getScore();
												iamErrorCode = IAMException.IAMErrorCode.MDM006.getErrorCode();
												if(!isExist){
													LOGGER.log(Level.INFO, "Device has Low Security Score:{0} ", details.getSecurityScore());
												}
											}
										}
									}

								}
							}
							isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
							break;
						case LOCATION :
							// Only geofencing locations named in the condition are fetched. A
							// location matches when its country equals the IP's country code and,
							// if it has a state, the state equals the region. The first match
							// stops the loop.
							Criteria c1 = new Criteria(Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL, Comparator.IN, (Object[]) access.getConditionValues());
							Criteria c2 = new Criteria(Accounts.RESOURCE.LOCATION.ADDRESS_TYPE, AddressType.GEOFENCING.getIntType());
							AccountsProto.Account.Location[] locations= RestProtoUtil.GETS(Accounts.getLocationURI(zaid).getQueryString()
									.setCriteria(c1.and(c2)).build());
							if(locations!=null){
								IPInfo info = null;
								try {
									info = IPInfo.getIPInfo(data);
								} catch (Exception e) {
									LOGGER.log(Level.SEVERE, "Error Occured while fetching the IPInfo", e);
								}
								if(info != null){
									for(AccountsProto.Account.Location location : locations){
										if(location.hasCountry()) {
											isExist = location.getCountry().equalsIgnoreCase(info.getCountryCode());
										}
										if(isExist && location.hasState()) {
											isExist = location.getState().equalsIgnoreCase(info.getRegion());
										}
										if(isExist){
											break;
										}
									}
									isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
								}
							}
							break;
						case DAY:
							ZoneId zoneIdObj=null;
							try {
								// An unknown region id is logged, and a null zone is handed to
								// ConditionalAccessUtil.
								zoneIdObj = ZoneId.of(zoneId);
							}
							catch (ZoneRulesException e) {
								LOGGER.log(Level.SEVERE,"Timezone parsing issue",e);
							}
							// Kept for the result as "values#criteria"; values ["1","2"] with
							// criteria value v give "1,2#v".
							days = String.join(",", access.getConditionValues()) +"#"+ access.getConditionCriteria().getValue();
							isExist = ConditionalAccessUtil.isCurrentDayAllowed(zoneIdObj, Arrays.asList(access.getConditionValues()));
							isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
							// Marks that a day or time condition was evaluated, which turns a
							// non-matching outcome into null below.
							isDayTime=true;
							break;
						case TIME:
							ZoneId zoneIdObj1=null;
							try {
								zoneIdObj1 = ZoneId.of(zoneId);
							}
							catch (ZoneRulesException e) {
								LOGGER.log(Level.SEVERE,"Timezone parsing issue",e);
							}
							time = String.join(",", access.getConditionValues()) +"#"+ access.getConditionCriteria().getValue();
							isExist = ConditionalAccessUtil.isCurrentTimeAllowed(zoneIdObj1, Arrays.asList(access.getConditionValues()));
							isMatched = (ConditionalAccess.Criteria.IN == access.getConditionCriteria() && isExist) || (ConditionalAccess.Criteria.NOT_IN == access.getConditionCriteria() && !isExist);
							isDayTime=true;
							break;
						default:
							break;
					}
					// Set for every type that had input, matched or not.
					validatedConditions.set(type.getValue());
				}
				if(isMatched){
					bitSet.set(type.getValue());
					// The first error code recorded wins, so an MDM006 set during device checks is
					// kept.
					if(iamErrorCode == null){
						iamErrorCode = type.getIAMErrorCode().getErrorCode();
					}
					conditionMatched=true;
					if(isMatchesAny){
						redisKey = data;
						if(ConditionalAccess.ConditionType.LOCATION == type){
							redisKey += "_L";
						}
						break;
					} 
				}else {
					// In any-mode a miss only clears the flag and the loop goes on; in all-mode
					// the first miss ends evaluation.
					conditionMatched=false;
					if(!isMatchesAny) {
						break;
					}
				}
			}
		}
		// Matched gives the full lite object with bit sets packed by AccountsUtil.toInt. Unmatched
		// without day or time conditions gives a lite holding only validated types. Unmatched
		// after a day or time check gives null.
		if(conditionMatched) {
			return new ConditionalAccessLite(tokenType.name(), policy.getConditionalId(), policy.getConditionMatch().getValue(), policy.getAccessControl().getValue(), AccountsUtil.toInt(bitSet), days, time,
					mdmEnrollment, AccountsUtil.toInt(validatedConditions), iamErrorCode, redisKey);
		} else if(!isDayTime) {
			return new ConditionalAccessLite(tokenType.name(), AccountsUtil.toInt(validatedConditions));
		}else {
			return null;
		}
	}

	@Override
	public List<String> getAllowedConditionalPolicy(String zaid,String zuid, long policyModifiedTime) throws IAMException{
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null || !user.isOrgUser()){
			return null;
		}
		List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(zaid);
		if(policies != null && !policies.isEmpty()){	
			List<String> conditionalIds = new ArrayList<>();
			for(ConditionalPolicy policy : policies){
				if(!policy.isEnabled()) {
					continue;
				}
				String policyID=policy.getConditionalId();
				// "deny_X" is reduced to "X" to find the default policy; only the segment after
				// the first underscore is kept.
				if(IAMUtil.isValid(policyID) && policyID.startsWith("deny_")) {
					policyID=policyID.split("_")[1];
				}
				DefaultPolicy defPolicy = DefaultPolicy.getDefaultPolicy(policyID);
				if(defPolicy != null && defPolicy.getRole() != -1 && user.getUserRole() == defPolicy.getRole()){
					conditionalIds.add(policy.toLiteString());
					continue;
				}
				AccountsProto.Account.ConditionalPolicy.ConditionalUser[] policyUsers = RestProtoUtil.getAllMessages(Accounts.getConditionalUserURI(zaid, policy.getConditionalId()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALUSER.ZID, zuid).or(Accounts.RESOURCE.CONDITIONALUSER.ZID_TYPE, Integer.valueOf(2))).build());
				boolean isPolicyApplied = false;
				boolean isExcluded = false;
				if(policyUsers != null){
					for(AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser : policyUsers){
						// zid type 1: user, 2: user group
						if(policyUser.getZidType() == 1 || 
								policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), IAMUtil.getLong(zuid))){
							// An exclusion ends the scan at once and overrides any earlier match.
							if(policyUser.getIsExcluded()){
								isExcluded = true;
								break;
							}
							isPolicyApplied = true;
						}
					}
				}
				// appliesTo 1 restricts the policy to assigned users; any other value applies it
				// to everyone not excluded.
				boolean isRestrictedPolicy = policy.getAppliesTo() == 1;
				if(!isExcluded && (!isRestrictedPolicy || isPolicyApplied)){
					conditionalIds.add(policy.toLiteString());
				}
			}
			return conditionalIds.isEmpty() ? null : conditionalIds;
		}
		return null;
	}
	
	@Override
	public Map<String,String> getAuthPolicyModifiedTime(String zaid) throws IAMException {
		Map<String,String> modifiedTime = new HashMap<String,String>();
		// Both keys are always present; either value may be null.
		modifiedTime.put("con_pol",Util.conditionalPolicyAPI.getConditionalPolicyLastModifiedTime(zaid));
		modifiedTime.put("rou_pol",Util.routingPolicyAPI.getRoutingPolicyLastModifiedTime(zaid));
		if(modifiedTime.isEmpty()) return null;
		return modifiedTime;
	}
	
	@Override
	public Map<String,List<String>> getAuthPolicyOrder(String zaid) throws IAMException {
		Map<String,List<String>> modifiedTime = new HashMap<>();
		// "con_pol" is the key _getConditionalPolicyList reads to order policies.
		modifiedTime.put("con_pol",Util.conditionalPolicyAPI.getConditionalPolicyOrder(zaid));
		modifiedTime.put("rou_pol",Util.routingPolicyAPI.getRoutingPolicyOrder(zaid));
		if(modifiedTime.isEmpty()) return null;
		return modifiedTime;
	}
	
	public void setConditionalAccessIPIteratable(String zaid, boolean isIteratable) throws IAMException {
		// Stored as the string "true" or "false" in account configuration.
		RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "allow.conditional.access.ip.iteration"), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.valueOf(isIteratable)).build());
	}
	
	public boolean isConditionalAccessIPIteratable(String zaid) throws IAMException {
		com.zoho.accounts.AccountsProto.Account.AccountConfiguration config= RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "allow.conditional.access.ip.iteration"));
		// A missing config means false.
		return config != null ? "true".equals(config.getConfigValue()) : false;
	}
}
