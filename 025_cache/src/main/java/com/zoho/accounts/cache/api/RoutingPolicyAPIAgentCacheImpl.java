/*
 * Serves agent-side reads of routing policies, SAML and JWT authentications, SAML JIT attributes
 * and request parameters from the ROUTING_POLICY cache region, and users' allowed routing policies
 * from CONDITIONAL_ACCESS. Single-item getters build a key from the ids and decode the cached VO,
 * returning null when an id fails IAMUtil.isValid. List getters first get an ordered id list, then
 * resolve each id through the cache or the IAM routing policy API. Some paths throw IAMException
 * with AGENT_CACHE_MISS_404 so the caller can treat the result as a miss.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.RoutingPolicyAPIAgentCache;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutingPolicyAPIAgentCacheImpl implements RoutingPolicyAPIAgentCache {

	public RoutingPolicyAPIAgentCacheImpl() {

	}

	@SuppressWarnings("unchecked")
	public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(policyId)) {
			return (RoutingPolicy)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
		}
		return null;
	}

	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			// The "rou_pol" entry of the auth policy order map lists this account's routing policy
			// ids in priority order, and that order drives the result.
			Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
			List<String> policyIds = mapOrder != null? mapOrder.get("rou_pol") : null;
			if(policyIds != null && !policyIds.isEmpty()) {
				// Keyed by policy id so each bulk-fetched value can be matched back to its id; a
				// repeated id keeps one entry.
				Map<String, MemCacheKey> keys = new HashMap<String, MemCacheKey>(policyIds.size());
				for(String policyId : policyIds) {
					keys.put(policyId, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
				}
				// One bulk fetch for every key rather than one cache round trip per policy.
				Map<?, ?> policyMap = MemCacheUtil.get(MemCacheConstants.ROUTING_POLICY, keys.values().toArray(new MemCacheKey[keys.size()]));
				// Only a fully empty result counts as a whole miss; partial misses are filled in
				// below.
				if(policyMap.isEmpty()) {
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				List<RoutingPolicy> routingPolicies = new ArrayList<RoutingPolicy>(policyIds.size());
				Map<String, RoutingPolicy> resultMap = new HashMap<String, RoutingPolicy>(policyIds.size());
				List<String> missedIds = new ArrayList<String>(1);
				for(String policyId : policyIds) {
					String xmlString = (String) policyMap.get(keys.get(policyId).getKey());
					if(xmlString != null) {
						VO vo = MemCacheUtil.convertToVO(xmlString);
						// A value that decodes to null or to the cache's null marker is skipped
						// and is not added to missedIds, so it is not reloaded.
						if(vo != null && !MemCacheUtil.isNullValue(vo)){
							resultMap.put(policyId, (RoutingPolicy)vo);
							routingPolicies.add((RoutingPolicy)vo);
						}
					} else {
						missedIds.add(policyId);
					}
				}
				// Policies missing from the cache are loaded directly and the original order is rebuilt
				if(missedIds != null && !missedIds.isEmpty()) {
					// Only the ids absent from the cache are loaded through the routing policy
					// API.
					List<RoutingPolicy> policyList = IAMProxy._getIAMInstance().getRoutingPolicyAPI()._getRoutingPolicyList(zaid, missedIds);
					if(policyList != null && !policyList.isEmpty()) {
						for(RoutingPolicy policy : policyList) {
							resultMap.put(policy.getPolicyId(), policy);
						}
						// Rebuilt in priority order because appended loads would land at the end.
						// Example: order [a, b, c], cache has a and c, the API returns b, so the
						// result is [a, b, c] rather than [a, c, b]; ids found in neither source
						// are dropped.
						routingPolicies = new ArrayList<RoutingPolicy>(policyIds.size());
						for(String id : policyIds) {
							if(resultMap.containsKey(id)) {
								routingPolicies.add(resultMap.get(id));
							} 
						}
					}
				}
				return routingPolicies;
			}
		}
		// Null when zaid is invalid or no routing policy order exists.
		return null;
	}

	@Override
	public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit) throws IAMException {
		// Not cached: goes straight to the conditional policy API for this page of routing policy
		// users.
		return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getPolicyUsers(zaid, policyId, start, limit, PolicyUser.UserType.ROUTING_POLICY_USER);
	}

	@Override
	public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			// The cache holds only a comma-separated id list; each id is then resolved through the
			// routing policy API and null results are skipped.
			String samlList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationListKey(zaid));
			if(samlList != null) {
				String[] samlIds = samlList.split(",");
				List<SAMLAuthentication> samlAuthlist = new ArrayList<SAMLAuthentication>(samlIds.length);
				for(String samlId : samlIds) {
					SAMLAuthentication samlAuth = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getSAMLAuthentication(zaid, samlId);
					if(samlAuth != null) {
						samlAuthlist.add(samlAuth);
					}
				}
				return samlAuthlist;
			}
		}
		return null;
	}

	@Override
	public SAMLAuthentication getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		SAMLAuthentication saml = _getSAMLAuthentication(zaid, samlId);
		if(saml != null) {
			// Calls setNullSpPrivateKey on the object before returning it; _getSAMLAuthentication
			// returns the cached object without this step.
			saml.setNullSpPrivateKey();
		}
		return saml;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public SAMLAuthentication _getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			return (SAMLAuthentication)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid, samlId));
		}
		return null;
	}

	@Override
	public List<SAMLJITAttribute> getAllSAMLJITAttribute(String zaid, String samlId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			// Map values are XML strings; the list follows the map's iteration order and
			// undecodable entries are skipped.
			Map<String, String> hashMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAttributeKey(zaid, samlId));
			if(hashMap != null && !hashMap.isEmpty()) {
				List<SAMLJITAttribute> list = new ArrayList<SAMLJITAttribute>(hashMap.size());
				for(String xmlString : hashMap.values()) {
					VO vo = MemCacheUtil.convertToVO(xmlString);
					if(vo != null) {
						list.add((SAMLJITAttribute) vo);
					}
				}
				return list;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(jwtId)) {
			return (JWTAuthentication)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationKey(zaid, jwtId));
		}
		return null;
	}

	@Override
	public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			String jwtList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationListKey(zaid));
			if(jwtList != null) {
				String[] jwtIds = jwtList.split(",");
				List<JWTAuthentication> jwtAuthlist = new ArrayList<JWTAuthentication>(jwtIds.length);
				for(String jwtId : jwtIds) {
					JWTAuthentication jwtAuth = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getJWTAuthentication(zaid, jwtId);
					if(jwtAuth != null) {
						jwtAuthlist.add(jwtAuth);
					}
				}
				return jwtAuthlist;
			}
		}
		return null;
	}

	@Override
	public List<RequestParameter> getAllRequestParameter(String zaid, AccountsConstants.SignInPrimaryModes mode, String authId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(authId)) {
			// The key includes mode.getPrimaryMode(), so a null mode throws NullPointerException.
			Map<String, String> hashMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(zaid, mode.getPrimaryMode(), authId));
			if(hashMap != null && !hashMap.isEmpty()) {
				List<RequestParameter> list = new ArrayList<RequestParameter>(hashMap.size());
				for(String xmlString : hashMap.values()) {
					VO vo = MemCacheUtil.convertToVO(xmlString);
					if(vo != null) {
						list.add((RequestParameter) vo);
					}
				}
				return list;
			}
		}
		return null;
	}

	@Override
	public List<String> getAllowedRoutingPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
		// A policyModifiedTime of -1 skips the cache and returns null.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) && policyModifiedTime != -1) {
			// Cached value has the form "<policyIds>$<modifiedTime>"
			String policyId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getRoutingPolicyPriorityKey(zuid));
			if(policyId != null) {
				// The regex needs the escaped "$". Example: "p1,p2$1000" with policyModifiedTime
				// 1500 is stale (1000 < 1500) and throws a miss; with 900 it yields [p1, p2].
				String[] data = policyId.split("\\$");
				if(IAMUtil.getLong(data[1]) < policyModifiedTime) {
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				return URI.split(data[0], ",");
			}
		}
		return null;
	}

}
