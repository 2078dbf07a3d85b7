/*
 * Reads routing policies, SAML and JWT authentications, SAML JIT attributes and request parameters
 * for an account from the ROUTING_POLICY cache region, and returns null whenever a required id is
 * not valid. The list methods for SAML and JWT read a comma-separated id list from the cache and
 * then resolve each id through the IAM proxy's routing policy API. getAllRoutingPolicy takes the
 * policy order from the conditional policy API, batch-reads the cached entries, and loads the ids
 * missing from the cache through the routing policy API. getAllRoutingPolicy and
 * getAllowedRoutingPolicy signal a cache miss by throwing IAMException with AGENT_CACHE_MISS_404.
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

	@Override
	public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(policyId)) {
			// The cached VO is cast without a type check, so the ROUTING_POLICY key for this pair
			// must hold a RoutingPolicy.
			return (RoutingPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
		}
		return null;
	}

	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			Map<String,List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
			// The "rou_pol" entry holds the account's routing policy ids in order; a null map, a
			// missing entry or an empty list makes the method return null.
			List<String> policyIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
			if(policyIds != null && !policyIds.isEmpty() ) {
				// Each id maps to its own key so batch results can be matched back to ids; a
				// duplicate id collapses to one entry here.
				Map<String,MemCacheKey> keys = new HashMap<>(policyIds.size());
				for(String policyId : policyIds) {
					keys.put(policyId, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
				}
				Map<?,?> policyMap = MemCacheUtil.get(MemCacheConstants.ROUTING_POLICY, keys.values().toArray(new MemCacheKey[keys.size()]));
				// Only a batch with no hits at all is treated as a miss; a partial hit continues,
				// and the missing ids are loaded below.
				if(policyMap.isEmpty()) {
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				
				List<RoutingPolicy> routingPolicies = new ArrayList<RoutingPolicy>(policyIds.size());
				Map<String,RoutingPolicy> resultMap = new HashMap<>(policyIds.size());
				// Only ids with no cached value are collected; a cached value that decodes to null
				// or to the null marker is dropped and not loaded again.
				List<String> missedIds = new ArrayList<>(1);
				for(String policyId : policyIds) {
					String xmlString = (String) policyMap.get(keys.get(policyId).getKey());
					if (xmlString != null) {
						VO vo = MemCacheUtil.convertToVO(xmlString);
						if (vo != null && !MemCacheUtil.isNullValue(vo)) {
							resultMap.put(policyId, (RoutingPolicy) vo);
							routingPolicies.add((RoutingPolicy) vo);
						}
					}else {
						missedIds.add(policyId);
					}
				}
				
				// Loaded policies are merged by id and the list is rebuilt in the original order.
				// Example: order [A,B,C], cache holds A and C, B is loaded, so the result is
				// A,B,C. If the load returns nothing, the list keeps only the cached entries.
				if(missedIds != null && !missedIds.isEmpty()) {				
					List<RoutingPolicy> policyList = IAMProxy._getIAMInstance().getRoutingPolicyAPI()._getRoutingPolicyList(zaid, missedIds);
					if (policyList != null && !policyList.isEmpty()) {
						for(RoutingPolicy policy : policyList) {
							resultMap.put(policy.getPolicyId(), policy);
						}
						routingPolicies = new ArrayList<RoutingPolicy>(policyIds.size());
						for (String policyId : policyIds) {
							if (resultMap.containsKey(policyId)) {
								routingPolicies.add(resultMap.get(policyId));
							}				
						}
					}
				}
		
				return routingPolicies;
			}
			
		}
		return null;
	}

	@Override
	public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit) throws IAMException {
		// Goes straight to the conditional policy API with no id check and no cache read.
		return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getPolicyUsers(zaid, policyId, start, limit, PolicyUser.UserType.ROUTING_POLICY_USER);
	}
	@Override
	public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// The cached value is a comma-separated list of SAML ids; ids that resolve to null are
			// left out of the result.
			String samlList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationListKey(zaid));
			if (samlList != null) {
				String[] samlIds = samlList.split(",");
				List<SAMLAuthentication> samlAuthlist = new ArrayList<SAMLAuthentication>(samlIds.length);
				for (String samlId : samlIds) {
					SAMLAuthentication samlAuth = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getSAMLAuthentication(zaid, samlId);
					if (samlAuth != null) {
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
			// The public variant clears the SP private key before returning;
			// _getSAMLAuthentication returns the object with the key as read from the cache.
			saml.setNullSpPrivateKey();
		}
		return saml;	
	}

	@Override
	public SAMLAuthentication _getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			return (SAMLAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid, samlId));
		}
		return null;
	}

	@Override
	public List<SAMLJITAttribute> getAllSAMLJITAttribute(String zaid, String samlId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			// Only the map's values are used, each an XML string decoded to a VO; the keys are
			// ignored and the list follows the map's iteration order.
			Map<String, String> hashMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAttributeKey(zaid, samlId));
			if (hashMap != null && !hashMap.isEmpty()) {
				List<SAMLJITAttribute> list = new ArrayList<>(hashMap.size());
				for (String xmlString : hashMap.values()) {
					VO vo = MemCacheUtil.convertToVO(xmlString);
					if (vo != null) {
						list.add((SAMLJITAttribute) vo);
					}

				}
				return list;
			}
		}
		return null;
	}

	@Override
	public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(jwtId)) {
			return (JWTAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationKey(zaid, jwtId));
		}
		return null;
	}

	@Override
	public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			String jwtList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationListKey(zaid));
			if (jwtList != null) {
				// Same flow as the SAML list: comma-separated ids, each resolved through the
				// routing policy API, with null results skipped.
				String[] jwtIds = jwtList.split(",");
				List<JWTAuthentication> jwtAuthlist = new ArrayList<>(jwtIds.length);
				for (String jwtId : jwtIds) {
					JWTAuthentication jwtAuth = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getJWTAuthentication(zaid, jwtId);
					if (jwtAuth != null) {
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
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(authId)) {
			// The sign-in mode's primary mode is part of the key, so mode must be non-null.
			Map<String,String> hashMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(zaid,
					mode.getPrimaryMode(), authId));
			if(hashMap != null && !hashMap.isEmpty()) {
				List<RequestParameter> list= new ArrayList<>(hashMap.size());
				for(String xmlString:hashMap.values()) {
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
		// A policyModifiedTime of -1 skips the lookup and returns null.
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) && policyModifiedTime != -1) {
			String policyId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getRoutingPolicyPriorityKey(zuid));
			if (policyId != null) {
				// cached value is "<policy ids>$<modified time>"
				String[] data = policyId.split("\\$");
				// A cached time older than policyModifiedTime means the entry is stale. Example:
				// "p1,p2$1000" with 1500 throws; with 1000 it returns [p1, p2], because an equal
				// time passes.
				if (IAMUtil.getLong(data[1]) < policyModifiedTime) {
					throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				return URI.split(data[0], ",");
			}

		}
		return null;

	}

}
