/*
 * Reads routing policies, SAML, JWT, OIDC, request-parameter and identity-provider settings for an
 * account id from the ROUTING_POLICY memcache space, plus one per-user priority entry from
 * CONDITIONAL_ACCESS. It turns cached XML strings, comma-separated id lists or "~$"-delimited
 * records into value objects. Several lookups return null when an id fails IAMUtil.isValid or
 * nothing is cached, while others throw AGENT_CACHE_MISS_404 on a miss or a stale entry. The OIDC
 * and identity-provider methods throw Z233 on an invalid id instead. getAllRoutingPolicy and the
 * SAML and JWT list methods fall back to the routing policy API behind IAMProxy for entries they
 * cannot take straight from the cache.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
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

	public RoutingPolicyAPIAgentCacheImpl(){
		
	}
	
	@Override
	public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {
		// Both ids must pass IAMUtil.isValid, otherwise the cache is not read at all and null
		// comes back.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(policyId)) {
			return (RoutingPolicy)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
		}
		return null;
	}

	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			// The "rou_pol" entry of the account's auth policy order gives the routing policy ids,
			// and the result list below keeps that order.
			Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
			List<String> policyIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
			if(policyIds != null && !policyIds.isEmpty()) {
				// Keys are stored by policy id so that each value in the bulk response can be
				// traced back to its id through the key string.
				Map<String, MemCacheKey> keys = new HashMap<String, MemCacheKey>(policyIds.size());
				for(String policyId : policyIds) {
					keys.put(policyId, MemCacheConstants.getRoutingPolicyKey(zaid, policyId));
				}
				
				// One multi-key read fetches every policy at once, and the returned map is keyed
				// by each MemCacheKey's getKey() string.
				Map<?, ?> policyMap = MemCacheUtil.get(MemCacheConstants.ROUTING_POLICY, keys.values().toArray(new MemCacheKey[keys.size()]));
				// An empty result means not one policy was cached, so the call ends with
				// AGENT_CACHE_MISS_404 instead of loading them all through the API.
				if(policyMap.isEmpty()) {
					throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				String xmlString = null;
				List<String> missedIds = new ArrayList<String>(1);
				Map<String, RoutingPolicy> list = new HashMap<String, RoutingPolicy>(policyIds.size());
				for(String policyId : policyIds) {
					xmlString = (String) policyMap.get(keys.get(policyId).getKey());
					if(xmlString != null) {
						VO vo = MemCacheUtil.convertToVO(xmlString);
						// An entry that decodes to null or to the null-value marker is dropped and
						// is not counted as missed, so it is not reloaded either. For example,
						// with ids [a, b, c], where a is cached, b holds the null marker and c is
						// absent, missedIds is [c] and the result is [a, c].
						if(vo != null && !MemCacheUtil.isNullValue(vo)) {
							list.put(policyId, (RoutingPolicy)vo);
						}
					}
					else {
						missedIds.add(policyId);
					}
				}
				
				// Load the policies missing from the cache
				if(missedIds != null && !missedIds.isEmpty()) {
					// Only the ids with no cached entry are loaded through the routing policy API,
					// in one call.
					List<RoutingPolicy> policyList = IAMProxy._getIAMInstance().getRoutingPolicyAPI()._getRoutingPolicyList(zaid, missedIds);
					if(policyList != null && !policyList.isEmpty()) {
						for(RoutingPolicy policy : policyList) {
							// Loaded policies are keyed by their own getPolicyId(), so they line
							// up with the ids taken from the order list.
							list.put(policy.getPolicyId(), policy);
						}
					}
				}
				
				// Keep the configured policy order
				List<RoutingPolicy> routingPolicies = new ArrayList<RoutingPolicy>(policyIds.size());
				if(list != null && !list.isEmpty()) {
					// Walking policyIds restores the configured order. Ids found neither in the
					// cache nor through the API are left out, so the list can be shorter than the
					// order list, or empty.
					for(String policyId : policyIds) {
						if(list.containsKey(policyId)) {
							routingPolicies.add(list.get(policyId));
						}
					}
				}
				
				return routingPolicies;
			}
		}
		// Null is returned when zaid is invalid or the order has no routing policy ids.
		return null;
	}

	@Override
	public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit) throws IAMException {
		// No cache read and no id check happen here: the call goes straight to the conditional
		// policy API, restricted to ROUTING_POLICY_USER entries.
		return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getPolicyUsers(zaid, policyId, start, limit,PolicyUser.UserType.ROUTING_POLICY_USER);
	}

	@Override
	public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// The cached value is a comma-separated list of SAML ids, and null means no list is
			// cached.
			String samlList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationListKey(zaid));
			if (samlList != null) {
				String[] samlIds = samlList.split(",");
				List<SAMLAuthentication> samlAuthlist = new ArrayList<SAMLAuthentication>(samlIds.length);
				for (String samlId : samlIds) {
					// Each id is resolved through the routing policy API rather than this cache,
					// and ids that yield null are left out, so the list may come back empty.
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
	public SAMLAuthentication _getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			// The cached object is returned as it is, with its SP private key, whereas
			// getSAMLAuthentication clears that key first.
			return (SAMLAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid, samlId));
		}
		return null;
	}

	@Override
	public SAMLAuthentication getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			SAMLAuthentication saml = (SAMLAuthentication)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid, samlId));
			if(saml != null) {
				// The SP private key is cleared before the object leaves this method.
				saml.setNullSpPrivateKey();
				return saml;
			}
		}
		return null;
	}

	@Override
	public List<SAMLJITAttribute> getAllSAMLJITAttribute(String zaid, String samlId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			// The cached map's values are XML strings, one per attribute. Its keys are not used,
			// and the list follows the map's iteration order.
			Map<String, String> hashMap =  MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAttributeKey(zaid, samlId));
			if(hashMap != null && !hashMap.isEmpty()) {
				List<SAMLJITAttribute> list = new ArrayList<SAMLJITAttribute>(hashMap.size());
				SAMLJITAttribute samlJITAttribute = null;
				for(String xmlString : hashMap.values()) {
					samlJITAttribute = new SAMLJITAttribute();
					samlJITAttribute.initialize(xmlString);
					list.add(samlJITAttribute);
				}
				return list;
			}
		}
		return null;
	}

	@Override
	public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			// The same scheme as the SAML list: comma-separated ids, each resolved through the
			// routing policy API, with null results left out.
			String jwtList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationListKey(zaid));
			if (jwtList != null) {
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
	public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(jwtId)) {
			return (JWTAuthentication)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationKey(zaid, jwtId));
		}
		return null;
	}

	@Override
	public List<RequestParameter> getAllRequestParameter(String zaid, AccountsConstants.SignInPrimaryModes mode, String authId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(authId)) {
			// The key is built from zaid, the mode's primary mode and authId, so mode is
			// dereferenced after the id checks and must not be null.
			Map<String, String> hashMap =  MemCacheUtil.getMapForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(zaid, mode.getPrimaryMode(), authId));
			if(hashMap != null && !hashMap.isEmpty()) {
				List<RequestParameter> list = new ArrayList<RequestParameter>(hashMap.size());
				RequestParameter requestParam = null;
				for(String xmlString : hashMap.values()) {
					requestParam = new RequestParameter();
					requestParam.initialize(xmlString);
					list.add(requestParam);
				}
				return list;
			}
		}
		return null;
	}

	@Override
	public List<String> getAllowedRoutingPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
		// A policyModifiedTime of -1 skips the lookup and returns null.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid) && policyModifiedTime != -1) {
			String policyId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.CONDITIONAL_ACCESS, MemCacheConstants.getRoutingPolicyPriorityKey(zuid));
			if(policyId != null) {
				// Cached value is "<policy ids>$<cached time>"
				String[] data = policyId.split("\\$");
				// An entry cached before the policy last changed counts as stale and raises a
				// cache miss. For example, "p1,p2$1000" with policyModifiedTime 1500 throws, while
				// with 900 it returns [p1, p2].
				if(IAMUtil.getLong(data[1]) < policyModifiedTime) {
					throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
				}
				
				return URI.split(data[0], ",");
			}
		}
		return null;
	}

	@Override
	public OIDCAuthentication getOIDCAuthentication(String zaid, String oidcId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(oidcId)) {
			return (OIDCAuthentication)MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAuthenticationKey(zaid, oidcId));
		}
		// Unlike most lookups here, an invalid id throws Z233 instead of returning null.
		throw new IAMException(IAMErrorCode.Z233);
	}

	@Override
	public List<OIDCCustomAttribute> getAllOIDCJITAttribute(String zaid, String oidcId) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(oidcId)) {
			// Each cached string is one attribute record whose fields are separated by the literal
			// "~$".
			List<String> oidcAttrList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAttributesKey(zaid,oidcId) );
			if(oidcAttrList != null && !oidcAttrList.isEmpty()) {
				List<OIDCCustomAttribute> idpAttrList = new ArrayList<OIDCCustomAttribute>(oidcAttrList.size());
				
				String[] oidcAttrArr = null;
				Map<String, Object> attributeMap = null;
				
				for(String oidcAttr : oidcAttrList) {
					oidcAttrArr = oidcAttr.split("\\~\\$");
					// Records with fewer than three fields are skipped, and fields past the third
					// are ignored. For example, "svc~$name~$attr" maps to SERVICE_ID svc,
					// FIELD_NAME name and ATTRIBUTE_NAME attr.
					if(oidcAttrArr.length > 2) {
						attributeMap = new HashMap<String, Object>(oidcAttrArr.length);
						attributeMap.put("SERVICE_ID", oidcAttrArr[0]);
						attributeMap.put("FIELD_NAME", oidcAttrArr[1]);
						attributeMap.put("ATTRIBUTE_NAME", oidcAttrArr[2]);

						idpAttrList.add(new OIDCCustomAttribute(attributeMap));
					}
				}
				
				// Null is returned rather than an empty list when no record had three fields.
				return !idpAttrList.isEmpty() ? idpAttrList : null;
			}
		}
		else {
			// An invalid zaid or oidcId throws Z233, but valid ids with nothing cached fall
			// through to return null.
			throw new IAMException(IAMErrorCode.Z233);
		}

		return null;
	}

	@Override
	public List<IdentityProviderApp> getAllIdentityProviders(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			// Each cached list element is the serialized form of one identity provider, handed as
			// it is to initialize.
			List<String> idps = MemCacheUtil.getListForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getIdentityProviderKey(zaid));
			if(idps != null && !idps.isEmpty()) {
				List<IdentityProviderApp> idpAppList = new ArrayList<IdentityProviderApp>(idps.size());
				IdentityProviderApp idpApp = null;
				for(String idpData : idps) {
					idpApp = new IdentityProviderApp();
					idpApp.initialize(idpData);
					idpAppList.add(idpApp);
				}
				
				return !idpAppList.isEmpty() ? idpAppList : null;
			}
		}
		else {
			// As with the OIDC methods, an invalid zaid throws Z233, while a valid one with no
			// cached entries returns null.
			throw new IAMException(IAMErrorCode.Z233);
		}
		return null;
	}
}
