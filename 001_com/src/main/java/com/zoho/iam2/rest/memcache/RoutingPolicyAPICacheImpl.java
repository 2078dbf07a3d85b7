/*
 * Cache-filling wrappers for routing policy, SAML and JWT authentication, request parameter,
 * policy order, priority and modified-time lookups. Each method checks its ids and returns null
 * without touching the cache if they are invalid. Otherwise it fetches through restProtoImpl, or
 * straight from the REST URI for policy users, and writes the result to memcache. The cached form
 * depends on the method: single values, several values in one batch, comma-joined id strings, a
 * hash map, or a field inside a map. Several methods store null or the literal "null" so that an
 * empty result is cached too.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.RoutingPolicyAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutingPolicyAPICacheImpl extends RoutingPolicyAPIRestProtoImpl{
	
	/**
	 * Every fetch except getRoutingPolicyUsers goes through this delegate rather than through the
	 * inherited methods.
	 */
	RoutingPolicyAPIRestProtoImpl restProtoImpl = new RoutingPolicyAPIRestProtoImpl();


	@Override
	public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {

		if (!IAMUtil.isValid(zaid)||!IAMUtil.isValid(policyId)) {
			return null;
		}
		RoutingPolicy policy=restProtoImpl.getRoutingPolicy(zaid, policyId);
		// A null policy is written as well, caching the miss.
		MemCacheInternalUtil.put(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid, policyId), policy);
		return policy;
	}
	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
		
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		
		List<RoutingPolicy> routingPolicies = restProtoImpl.getAllRoutingPolicy(zaid);
		if(routingPolicies != null && !routingPolicies.isEmpty()) {
			// Each policy gets its own key, so single-policy lookups can reuse these entries;
			// nothing is written when the list is null or empty.
			HashMap<MemCacheKey, VO> map = new HashMap<>(routingPolicies.size());
			for(RoutingPolicy policy : routingPolicies) {
				map.put(MemCacheConstants.getRoutingPolicyKey(zaid, policy.getPolicyId()), policy);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ROUTING_POLICY, map);
		}
		return routingPolicies;
	}
	
	@Override
	public List<RoutingPolicy> getRoutingPolicyList(String zaid, List<String> policyIds) throws IAMException {
		
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		
		// policyIds is passed through unchecked; only zaid is validated.
		List<RoutingPolicy> routingPolicies = restProtoImpl.getRoutingPolicyList(zaid, policyIds);
		if(routingPolicies != null && !routingPolicies.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(routingPolicies.size());
			for(RoutingPolicy policy : routingPolicies) {
				map.put(MemCacheConstants.getRoutingPolicyKey(zaid, policy.getPolicyId()), policy);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ROUTING_POLICY, map);
		}
		return routingPolicies;
	}
	
	

	@Override
	public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit)
			throws IAMException {
		
		List<PolicyUser> users = null;
		String zids = null;
		
		if (!IAMUtil.isValid(zaid)||!IAMUtil.isValid(policyId)) {
			return users;
		}
		
		// Reads the raw user messages straight from the routing policy user URI instead of through
		// restProtoImpl.
		AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[]) RestProtoUtil.getAllMessages(Accounts.getRoutingPolicyUserURI(zaid, policyId));
		if(policyUsers != null)
		{
			int count=0;
			StringBuilder builder=new StringBuilder();
			// The capacity limit-start only sizes the list; it does not bound it.
			users = new ArrayList<>(limit-start);
			
			for(AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser:policyUsers)
			{
				// The window counts from zero and includes both ends: start 0 and limit 2 return
				// the first three users. Every user still goes into the cached string.
				if(count >= start && count <= limit) {
					users.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
				} 
				// Each user is encoded as zid-type-flag with the flag "1" when excluded, for
				// example "123-1-0", with entries joined by commas.
				builder.append(policyUser.getZid()).append("-").append(policyUser.getZidType()).append("-").append((policyUser.getIsExcluded()) ? "1" : "0").append(",");
				count++;
			}
			// Drops the trailing comma left by the loop.
			builder.deleteCharAt(builder.length()-1);
			zids=builder.toString();
		}
		
		// zids stays null when no user array came back, and that null is cached.
		MemCacheInternalUtil.putString(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyUserListKey(zaid, policyId), zids);
		return users;
	}
	
	@Override
	public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		
		List<SAMLAuthentication> samlAuth = restProtoImpl.getAllSAMLAuthentication(zaid);
		String samlIds=null;
		// With a null or empty list, samlIds stays null and that null is cached as the id list
		// below.
		if(samlAuth != null && !samlAuth.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(samlAuth.size());
			StringBuilder builder=new StringBuilder();
			for(SAMLAuthentication saml : samlAuth) {
				// Ids are joined by commas, for example "s1,s2" once the trailing comma is
				// dropped.
				builder.append(saml.getSamlId()).append(",");
				map.put(MemCacheConstants.getSAMLAuthenticationKey(zaid, saml.getSamlId()), saml);
			}
			builder.deleteCharAt(builder.length()-1);
			samlIds=builder.toString();
			// The individual SAML entries are stored in the routing policy cache group, the same
			// group as the policies.
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ROUTING_POLICY, map);
		}
		MemCacheInternalUtil.putString(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationListKey(zaid), samlIds);
		return samlAuth;
	}
	@Override
	public SAMLAuthentication getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		if (!IAMUtil.isValid(zaid)||!IAMUtil.isValid(samlId)) {
			return null;
		}
		SAMLAuthentication samlAuth=restProtoImpl.getSAMLAuthentication(zaid, samlId);
		MemCacheInternalUtil.put(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid, samlId), samlAuth);
		return samlAuth;
	}
	
	@Override
	public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
		if (!IAMUtil.isValid(zaid)||!IAMUtil.isValid(jwtId)) {
			return null;
		}
		JWTAuthentication jwtAuthentication=restProtoImpl.getJWTAuthentication(zaid, jwtId);
		MemCacheInternalUtil.put(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationKey(zaid, jwtId), jwtAuthentication);
		return jwtAuthentication;
	}
	
	@Override
	public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		
		List<JWTAuthentication> jwtAuth = restProtoImpl.getAllJWTAuthentication(zaid);
		String jwtIds=null;
		// Same pattern as the SAML list: per-id entries plus a comma-joined id string, which is
		// null when the list is empty.
		if(jwtAuth != null && !jwtAuth.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<>(jwtAuth.size());
			StringBuilder builder=new StringBuilder();
			for(JWTAuthentication jwt : jwtAuth) {
				builder.append(jwt.getJWTId()).append(",");
				map.put(MemCacheConstants.getJWTAuthenticationKey(zaid, jwt.getJWTId()), jwt);
			}
			builder.deleteCharAt(builder.length()-1);
			jwtIds=builder.toString();
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ROUTING_POLICY, map);
		}
		MemCacheInternalUtil.putString(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationListKey(zaid), jwtIds);
		return jwtAuth;
	}
	

	@Override
	public List<RequestParameter> getAllRequestParameter(String zaid, AccountsConstants.SignInPrimaryModes mode, String authId) throws IAMException {
		if (!IAMUtil.isValid(zaid)||!IAMUtil.isValid(authId)) {
			return null;
		}
		List<RequestParameter> params=restProtoImpl.getAllRequestParameter(zaid, mode, authId);
		if(params != null && !params.isEmpty())
		{
			HashMap<String, String> hashMap=new HashMap<>(params.size());
			for(RequestParameter param:params)
			{
				// Each field is keyed as requestType_paramName, and its value is the parameter's
				// XML form.
				hashMap.put(param.getRequestType()+"_"+param.getParamName(), param.toXMLString());
			}
			MemCacheInternalUtil.putHashMap(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(zaid, mode.getPrimaryMode(), authId), hashMap);
		}
		else {
			// An empty or null result still writes the key, with a null map.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(zaid, mode.getPrimaryMode(), authId), null);
		}
		return params;
	}
	
	@Override
	public List<String> getRoutingPolicyOrder(String zaid) throws IAMException {
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		
		List<String> orderList= restProtoImpl.getRoutingPolicyOrder(zaid);
		// Stored as the "rou_pol" field of the order map; ["p1","p2"] becomes "p1,p2", and a null
		// list becomes the text "null".
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(zaid), "rou_pol", orderList !=null ? String.join(",", orderList) : "null");
		return orderList;
	}
	
	@Override
	public RoutingPolicy getHighPriorityRoutingPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {

		if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		RoutingPolicy policy= restProtoImpl.getHighPriorityRoutingPolicy(zaid, zuid, policyModifiedTime);
		String updateValue=null;
		if(policy != null)
		{
			// The value is the policy id, an underscore and the current time in milliseconds. It
			// is keyed by zuid alone and is null when no policy matched.
			updateValue = policy.getPolicyId()+"_"+System.currentTimeMillis();
		} 
		MemCacheInternalUtil.putString(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getRoutingPolicyPriorityKey(zuid), updateValue);
		return policy;
		
	}
	
	@Override
	public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException {
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		String modifiedTime=restProtoImpl.getRoutingPolicyLastModifiedTime(zaid);
		// A null time is stored as the text "null" in the same "rou_pol" field, this time under
		// the modified-time key.
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(zaid), "rou_pol", modifiedTime!= null ? modifiedTime : "null");
		return modifiedTime;
	}
	
	
	
	
}
