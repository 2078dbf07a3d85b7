package com.zoho.iam2.rest.memcache;

import static com.zoho.accounts.cache.MemCacheConstants.*;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.PolicyUser.UserType;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyUser;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.RoutingPolicyAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each getter loads from the server and writes the result into memcache. The SAML, JWT and OIDC
 * list getters read the cached id list first and only fall back to the server on an agent cache
 * miss.
 */
public class RoutingPolicyAPICacheImpl extends RoutingPolicyAPIRestProtoImpl {

	/**
	 * Calls go through this separate instance, not through this object, so they reach the plain
	 * REST implementation instead of the caching overrides in this class.
	 */
	RoutingPolicyAPIRestProtoImpl restProtoImpl = new RoutingPolicyAPIRestProtoImpl();
	
	/**
	 * gets the RoutingPolicy Object for the policy id
	 * 
	 * @param zaid The Zaid of the Portal
	 * @param rpId The policy id of the RoutingPolicy.
	 * 
	 * @return RoutingPolicy object.
	 * @throws IAMException
	 */
	@Override
	public RoutingPolicy getRoutingPolicy(String zaid, String rpId) throws IAMException {
		// Invalid ids return null without calling the server or touching the cache.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(rpId)) {
				RoutingPolicy rp = restProtoImpl.getRoutingPolicy(zaid, rpId);
				MemCacheInternalUtil.put(ROUTING_POLICY, getRoutingPolicyKey(zaid, rpId), rp);
				return rp;
		}
		return null;
	}
	
	/**
	 * @param zaid The Zaid of the Portal
	 * @return list of RoutingPolicy object.
	 * @throws IAMException
	 */
	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
		// Passing null policy ids requests every policy of the portal.
		return _getRoutingPolicyList(zaid, null);
	}

	
	/**
	 * @param zaid The Zaid of the Portal
	 * @param policyIds - list of policyIds
	 * @return list of RoutingPolicy object.
	 * @throws IAMException
	 */
	@Override
	public List<RoutingPolicy> _getRoutingPolicyList(String zaid, List<String> policyIds) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			List<RoutingPolicy> rpList = restProtoImpl._getRoutingPolicyList(zaid, policyIds);
			if(rpList != null && !rpList.isEmpty()) {
				HashMap<MemCacheKey, VO> rpHashMap = new HashMap<MemCacheKey, VO>(rpList.size());
				for(RoutingPolicy rp : rpList) {
					// Each policy is cached under its own id, so a later single-policy lookup can
					// read it.
					rpHashMap.put(getRoutingPolicyKey(zaid, rp.getPolicyId()), rp);
				}
				MemCacheInternalUtil.putMultiVO(ROUTING_POLICY, rpHashMap);
			}
			return rpList;
		} 
		return null;
	}
	
	/**
	 * Gets list of policy user objects based on the given start and limit.
	 * 
	 * @param zaid The Zaid of the Portal.
	 * @param policyId The policy id of the RoutingPolicy.
	 * @param start The start index of the policy user list.
	 * @param limit The limit of the policy user list i.e no of elements from start index.
	 * @return list of PolicyUser object.
	 * @throws IAMException
	 */
	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public List<PolicyUser> getRoutingPolicyUsers( String zaid , String policyId , int start , int limit ) throws IAMException
	{
		List<PolicyUser> uList = null ;
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(policyId)) {
				// All users of the policy are fetched in one call; start and limit only trim the
				// returned list in memory.
				RoutingPolicyUser[] zidArr = (RoutingPolicyUser[]) RestProtoUtil.getAllMessages(Accounts.getRoutingPolicyUserURI(zaid, policyId));
				String zids = null;
				if( zidArr != null )
				{
					int size = 0 ;
					// Position 0 and position 1 both start at the first user; larger values are
					// taken as 1-based. For example, start=3 and limit=2 give start=2 and end=4,
					// so the third and fourth users are returned.
					start = (start==0) ? start : start-1 ;
					int end = start + limit ;
					StringBuilder sb = new StringBuilder();
					uList = new ArrayList<PolicyUser>(limit);
					for( RoutingPolicyUser rpUser : zidArr ) {
						if(size >= start && size < end) {
							uList.add(new PolicyUser( rpUser.getZid(), rpUser.getZidType(), rpUser.getIsExcluded() )) ;
						}
						// Every user is appended, not just the ones inside the window, so the
						// cached string always holds the full list as zid-type-flag entries with
						// flag 1 or 0, e.g. "11-2-0,12-2-1".
						sb.append(rpUser.getZid()).append("-").append(rpUser.getZidType()).append("-").append(rpUser.getIsExcluded()?"1":"0").append(",");
						size++;
					}
					sb.deleteCharAt(sb.length()-1);
					zids = sb.toString();
				}
				// The same string is cached under both the routing policy key and the conditional
				// policy user key. It is null when no user array came back.
				MemCacheInternalUtil.putString(ROUTING_POLICY, getRoutingPolicyUserListKey(zaid, policyId), zids);
				MemCacheInternalUtil.putString(CONDITIONAL_POLICY, getPolicyUserListKey(zaid, policyId, UserType.ROUTING_POLICY_USER), zids);
		}
		return uList ;
	}


	/**
	 * Get list of SAMLAuthentication objects
	 * 
	 * @param zaid The Zaid of the Portal.
	 * @return list of SAMLAuthentication object.
	 * @throws IAMException
	 */
	@Override
	public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		if(IAMUtil.isValid(zaid)) {
			try {
				String samlList = MemCacheUtil.getStringForAgentCache(ROUTING_POLICY, getSAMLAuthenticationListKey(zaid));
				// A cached null marker means "known to be empty", so null is returned without
				// calling the server.
				if(samlList == null || MemCacheUtil.isNullValue(samlList)) {
					return null;
				}
				String[] samlIds = samlList.split(",");//NO I18N
				List<SAMLAuthentication> samlAuthlist = new ArrayList<SAMLAuthentication>(samlIds.length);
				for(String samlId : samlIds)
				{
					// Each id is resolved one at a time, and ids that resolve to null are dropped,
					// so the result can be shorter than the cached id list.
					SAMLAuthentication samlAuth = Util.routingPolicyAPI.getSAMLAuthentication(zaid, samlId);
					if(samlAuth != null) {
						samlAuthlist.add(samlAuth);
					}
				}
				return samlAuthlist; 
			} catch(IAMException e) {
				// Only a cache miss falls back to the server; any other error is rethrown to the
				// caller.
				if (IAMErrorCode.AGENT_CACHE_MISS_404 != e.getErrorCodeObj()) {
					throw e;
				}
				List<SAMLAuthentication> samlAuth = restProtoImpl.getAllSAMLAuthentication(zaid);
				String samlIds = null;
				if(samlAuth != null && !samlAuth.isEmpty()) {
					HashMap<MemCacheKey, VO> samlHashMap = new HashMap<MemCacheKey, VO>(samlAuth.size());
					StringBuilder sb = new StringBuilder();
					for(SAMLAuthentication saml : samlAuth) {
						sb.append(saml.getIdentifier()).append(",");
						samlHashMap.put(getSAMLAuthenticationKey(zaid, saml.getIdentifier()), saml);
					}
					// This drops the trailing comma; sb is non-empty because samlAuth has at least
					// one entry.
					sb.deleteCharAt(sb.length()-1);
					samlIds = sb.toString();
					// The per-id entries are written before the id list key, so every id in the
					// list already has its own cache entry.
					MemCacheInternalUtil.putMultiVO(ROUTING_POLICY, samlHashMap);
				}
				// With no SAML entries, samlIds stays null and null is stored under the list key.
				MemCacheInternalUtil.putString(ROUTING_POLICY, getSAMLAuthenticationListKey(zaid), samlIds);
				return samlAuth;
			}
		}
		return null;
	}
	
	/**
	 * Gets SAMLAuthentication Object for the specified id(identifier).
	 * 
	 * @param zaid   The Zaid of the Portal.
	 * @param samlId The identifier of the SAMLAuthentication.
	 * @return The SAMLAuthentication
	 * @throws IAMException
	 */
	@Override
	public SAMLAuthentication _getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		SAMLAuthentication samlAuth = null;
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			try {
				// Unlike getSAMLAuthentication, this reads the cache first and does not clear the
				// SP private key.
				samlAuth = (SAMLAuthentication) MemCacheUtil.getVOForAgentCache(ROUTING_POLICY, getSAMLAuthenticationKey(zaid, samlId));
				if(samlAuth == null || MemCacheUtil.isNullValue(samlAuth)) {
					return null;
				}
				
			} catch(IAMException e) {
				if (IAMErrorCode.AGENT_CACHE_MISS_404 != e.getErrorCodeObj()) {
					throw e;
				}
				samlAuth = getSAMLAuthenticationFromServer(zaid, samlId);
			}
		}
		return samlAuth;
	}


	/**
	 * Gets SAMLAuthentication Object for the specified id(identifier).
	 * 
	 * @param zaid   The Zaid of the Portal.
	 * @param samlId The identifier of the SAMLAuthentication.
	 * @return The SAMLAuthentication
	 * @throws IAMException
	 */
	private SAMLAuthentication getSAMLAuthenticationFromServer(String zaid, String samlId) throws IAMException {
		SAMLAuthentication samlAuth = null;
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(samlId)) {
			samlAuth = restProtoImpl._getSAMLAuthentication(zaid, samlId);
			MemCacheInternalUtil.put(ROUTING_POLICY, getSAMLAuthenticationKey(zaid, samlId), samlAuth);
		}
		return samlAuth;
	}
	
	/**
	 * Gets SAMLAuthentication Object for the specified id(identifier).
	 * 
	 * @param zaid The Zaid of the Portal.
	 * @param id The identifier of the SAML.
	 * @return The SAMLAuthentication.
	 * @throws IAMException
	 */
	@Override
	public SAMLAuthentication getSAMLAuthentication( String zaid , String id ) throws IAMException {
		// This always loads from the server and writes the cache before the SP private key is
		// cleared; only the returned object is changed here.
		SAMLAuthentication samlAuth = getSAMLAuthenticationFromServer(zaid, id);
		if(samlAuth != null) {
			samlAuth.setNullSpPrivateKey();
		}
		return samlAuth;
	}
	
	
	/**
	 * @param zaid The Zaid of the Portal.
	 * @param id The identifier of the SAML.
	 * @return The list of SAMLJITAttribute.
	 * @throws IAMException
	 */
	@Override
	public List<SAMLJITAttribute> getAllSAMLJITAttribute( String zaid , String id) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(id)) {
			List<SAMLJITAttribute> attributeList = restProtoImpl.getAllSAMLJITAttribute(zaid, id);
			if(attributeList != null && !attributeList.isEmpty()) {
				HashMap<String, String> hashMap = new HashMap<String, String>(attributeList.size());
				for(SAMLJITAttribute attribute : attributeList) {
					// The hash field is serviceId_fieldName and the value is the attribute's XML.
					// A later attribute with the same pair replaces the earlier one.
					hashMap.put(attribute.getServiceId()+"_"+attribute.getFieldName(), attribute.toXMLString());
				}
				MemCacheInternalUtil.putHashMap(ROUTING_POLICY, getSAMLAttributeKey(zaid, id), hashMap);
			} else {
				// A null map is stored when there are no attributes, so an empty result is cached
				// as well.
				MemCacheInternalUtil.putHashMap(ROUTING_POLICY, getSAMLAttributeKey(zaid, id), null);
			}
			return attributeList;
		}
		return null;
	}
	
	/**
	 * Gets JWTAuthentication Object for the specified id(identifier).
	 * @param zaid   The Zaid of the Portal.
	 * @param jwtId The identifier of the JWTAuthentication.
	 * @return The JWTAuthentication 
	 * @throws IAMException
	 */
	@Override
	public JWTAuthentication getJWTAuthentication( String zaid , String jwtId ) throws IAMException
	{
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(jwtId)) {
			JWTAuthentication jwtAuthentication = restProtoImpl.getJWTAuthentication(zaid, jwtId);
			MemCacheInternalUtil.put(ROUTING_POLICY, getJWTAuthenticationKey(zaid, jwtId), jwtAuthentication);
			return jwtAuthentication;
		}
		return null;
	}

	/**
	 * Get list of JWTAuthentication objects
	 * 
	 * @param zaid The Zaid of the Portal.
	 * @return list of JWTAuthentication object.
	 * @throws IAMException
	 */
	@Override
	public List<JWTAuthentication> getAllJWTAuthentication( String zaid ) throws IAMException
	{
		if(IAMUtil.isValid(zaid)) {
			try {
				String jwtList = MemCacheUtil.getStringForAgentCache(ROUTING_POLICY, getJWTAuthenticationListKey(zaid));
				if(jwtList == null || MemCacheUtil.isNullValue(jwtList))
				{
					return null;
				}
				String[] jwtIds = jwtList.split(",");//NO I18N
				List<JWTAuthentication> jwtAuthlist = new ArrayList<JWTAuthentication>(jwtIds.length);
				for(String jwtId : jwtIds)
				{
					JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, jwtId);
					if(jwtAuth != null) {
						jwtAuthlist.add(jwtAuth);
					}
				}
				return jwtAuthlist;
			} catch(IAMException e) {
				if (IAMErrorCode.AGENT_CACHE_MISS_404 != e.getErrorCodeObj()) {
					throw e;
				}
				List<JWTAuthentication> jwtAuth = restProtoImpl.getAllJWTAuthentication(zaid);
				String jwtIds = null;
				if(jwtAuth != null && !jwtAuth.isEmpty()) {
					HashMap<MemCacheKey, VO> jwtHashMap = new HashMap<MemCacheKey, VO>(jwtAuth.size());
					StringBuilder sb = new StringBuilder();
					for(JWTAuthentication jwt : jwtAuth) {
						sb.append(jwt.getIdentifier()).append(",");
						jwtHashMap.put(getJWTAuthenticationKey(zaid, jwt.getIdentifier()), jwt);
					}
					// This drops the trailing comma; jwtAuth is non-empty at this point.
					sb.deleteCharAt(sb.length()-1);
					jwtIds = sb.toString();
					MemCacheInternalUtil.putMultiVO(ROUTING_POLICY, jwtHashMap);
				}
				MemCacheInternalUtil.putString(ROUTING_POLICY, getJWTAuthenticationListKey(zaid), jwtIds);
				return jwtAuth;
			}
		}
		return null;
	}
	
	
	/**
	 * Get list of RequestParameter objects
	 * 
	 * @param zaid The Zaid of the Portal.
	 * @param type The type of the Authentication.
	 * @param authId The identifier of the Authentication.
	 * @return list of RequestParameter object.
	 * @throws IAMException
	 */
	@Override
	public List<RequestParameter> getAllRequestParameter(String zaid, SignInPrimaryModes type, String authId) throws IAMException
	{
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(authId)) {
			List<RequestParameter> requestList = restProtoImpl.getAllRequestParameter(zaid, type, authId);
			if(requestList != null && !requestList.isEmpty()) {
				HashMap<String, String> hashMap = new HashMap<String, String>(requestList.size());
				for(RequestParameter param : requestList) {
					// The hash field is requestType_paramName, e.g. "1_scope". A later duplicate
					// overwrites the earlier entry.
					hashMap.put(param.getRequestType()+"_"+param.getParamName(), param.toXMLString());
				}
				MemCacheInternalUtil.putHashMap(ROUTING_POLICY, getRequestParamKey(zaid, type.getPrimaryMode(), authId), hashMap);
			} else {
				MemCacheInternalUtil.putHashMap(ROUTING_POLICY, getRequestParamKey(zaid, type.getPrimaryMode(), authId), null);
			}
			return requestList;
		}
		return null;
	}
	
	
	/**
	 * Gets the Routing Policy order
	 * @param zaid The Zaid of the Organisation.
	 * @return list of RoutingPolicy ids in order.
	 */
	@Override
	public List<String> getRoutingPolicyOrder(String zaid) throws IAMException{
		if(IAMUtil.isValid(zaid)) {
			List<String> orderList = restProtoImpl.getRoutingPolicyOrder(zaid);
			// The order is stored under the "rou_pol" field of the auth policy order map, e.g.
			// "p1,p2". The literal "null" is stored when no order exists.
			MemCacheInternalUtil.putStringInMap(CONDITIONAL_POLICY, getAuthPolicyOrderKey(zaid), "rou_pol", orderList != null ? String.join(",", orderList) : "null");
			return orderList;
		}
		return null;
	}

	/**
	 * Gets the list of RoutingPolicy ID's that allowed in order for the given User.
	 * 
	 * @param zaid The zaid of the organisation.
	 * @param zuid The zuid of the User.
	 * @return list of RoutingPolicy ID's Allowed in order.
	 */
	@Override
	public List<String> getAllowedRoutingPolicy( String zaid , String zuid, long policyModifiedTime) throws IAMException{
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid)) {
			List<String> policyId = restProtoImpl.getAllowedRoutingPolicy(zaid, zuid, policyModifiedTime);
			String updateValue = null;
			if(policyId != null) {
				// The cached value is the comma-joined ids, then '$', then the time written in
				// epoch millis, e.g. "p1,p2$1000". The key uses only the zuid.
				updateValue = String.join(",", policyId) + "$" + System.currentTimeMillis();
			}
			else {
				// With no allowed policies, the text "null" is stored in front of the timestamp.
				updateValue = "null" + "$" + System.currentTimeMillis();
			}
			MemCacheInternalUtil.putString(CONDITIONAL_ACCESS, getRoutingPolicyPriorityKey(zuid), updateValue);
			return policyId;
		}
		return null;
	}
	
	/**
	 * Gets the Routing Policy last modified time.
	 * @param zaid The Zaid of the Organisation.
	 * @return last modified time
	 */
	@Override
	public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException{
		if(IAMUtil.isValid(zaid)) {
			String modifiedTime = restProtoImpl.getRoutingPolicyLastModifiedTime(zaid);
			// The literal "null" marks a missing modified time in the "rou_pol" field.
			MemCacheInternalUtil.putStringInMap(CONDITIONAL_POLICY, getAuthPolicyModifiedTimeKey(zaid), "rou_pol", modifiedTime != null ? modifiedTime : "null");
			return modifiedTime;
		}
		return null;
	}
	
	/**
	 * Get list of OIDCAuthentication objects
	 * @param zaid - organization id
	 * @return list of OIDCAuthentication
	 * @throws IAMException
	 */
	@Override
	public List<OIDCAuthentication> getAllOIDCAuthentication( String zaid) throws IAMException{
		try {
			if(!(IAMUtil.isValid(zaid))) {
				return null;
			}
			String oidcList = MemCacheUtil.getStringForAgentCache(ROUTING_POLICY, getOIDCAuthenticationListKey(zaid));
			if(oidcList == null || MemCacheUtil.isNullValue(oidcList)) {
				return null;
			}
			String oidcIds[] = oidcList.split(",");//NO I18N
			if(oidcIds ==null || oidcIds.length<=0) {
				return null;
			}
			List<OIDCAuthentication> oidcAuthList = new ArrayList<OIDCAuthentication>(oidcIds.length);
			for(String oidcId : oidcIds)
			{
				OIDCAuthentication oidcAuth =Util.routingPolicyAPI.getOIDCAuthentication(zaid, oidcId);
				if(oidcAuth != null) {
					oidcAuthList.add(oidcAuth);
				}
			}
			return oidcAuthList;
		}catch (IAMException e) {
			if (IAMErrorCode.AGENT_CACHE_MISS_404 != e.getErrorCodeObj()) {
				throw e;
			}
			List<OIDCAuthentication> oidcAuthList = restProtoImpl.getAllOIDCAuthentication(zaid);
			String oidcIds = null;
			if(oidcAuthList !=null && !oidcAuthList.isEmpty()) {
				HashMap<MemCacheKey, VO> oidcHashMap = new HashMap<MemCacheKey, VO>(oidcAuthList.size());
				StringBuilder sb = new StringBuilder();
				for(OIDCAuthentication oidc : oidcAuthList) {
					sb.append(oidc.getIdentifier()).append(",");
					oidcHashMap.put(getOIDCAuthenticationKey(zaid, oidc.getIdentifier()), oidc);
				}
				// This drops the trailing comma; sb is non-empty here because the list has at
				// least one entry.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				oidcIds = sb.toString();
				MemCacheInternalUtil.putMultiVO(ROUTING_POLICY, oidcHashMap);
			}
			MemCacheInternalUtil.putString(ROUTING_POLICY, getOIDCAuthenticationListKey(zaid), oidcIds);
			return oidcAuthList;
		}

	}
	
	/**
	 * Get OIDCAuthentication object for the specified id
	 * @param zaid - organization id
	 * @param oidcId - id of the OIDCAuthentication
	 * @return OIDCAuthentication
	 * @throws IAMException
	 */
	@Override
	public OIDCAuthentication getOIDCAuthentication(String zaid,String oidcId) throws IAMException{
		// No validity check is made on zaid or oidcId before the server call and the cache write.
		OIDCAuthentication oidcAuth =restProtoImpl.getOIDCAuthentication(zaid, oidcId);
		MemCacheInternalUtil.put(ROUTING_POLICY, getOIDCAuthenticationKey(zaid, oidcId), oidcAuth);
		return oidcAuth;
	}
	
	/**
	 * Get list of oidc JIt attributes 
	 * @param zaid - organization id
	 * @param oidcId - id of the OIDCAuthentication
	 * @return list of jit attributes
	 * @throws IAMException
	 */
	@Override
	public List<OIDCCustomAttribute> getAllOIDCJITAttribute(String zaid,String oidcId) throws IAMException{
		List<OIDCCustomAttribute> attributeList = restProtoImpl.getAllOIDCJITAttribute( zaid, oidcId);
		// A single "null" element is stored when there are no attributes, so the set is never
		// written empty.
		String[] oidcAttrArr = {"null"};
		if(attributeList != null && !attributeList.isEmpty()){
			List<String> oidcAttrList = new ArrayList<String>();
			String attrStr = null;
			String appendChar = "~$";
			for(OIDCCustomAttribute oidcAttr : attributeList) {
				// Each entry is serviceId~$fieldName~$attributeName, e.g. "5~$email~$mail".
				attrStr = oidcAttr.getServiceId()+appendChar+oidcAttr.getFieldName()+appendChar+oidcAttr.getAttributeName();
				oidcAttrList.add(attrStr);
			}
			oidcAttrArr = oidcAttrList.toArray(new String[0]);
		}
		MemCacheInternalUtil.putStringsIntoSet(ROUTING_POLICY, getOIDCAttributesKey(zaid, oidcId), oidcAttrArr);
		return attributeList;
	}
	
	/**
	 * Gets the list of Identity Providers(IdentityProviderApp) configured for the portal.
	 * @param zaid The Zaid of the Portal.
	 * @return List of IdentityProviderApp Object configured for the portal.
	 */
	@Override
	public List<IdentityProviderApp> getAllIdentityProviders(String zaid) throws IAMException{
		List<IdentityProviderApp> idpAppList = restProtoImpl.getAllIdentityProviders(zaid);
		if(idpAppList != null && !idpAppList.isEmpty()) {
			List<String> idps = new ArrayList<String>(idpAppList.size());
			for(IdentityProviderApp idpApp : idpAppList) {
				idps.add(idpApp.toXMLString());
			}
			MemCacheInternalUtil.setList(ROUTING_POLICY, getIdentityProviderKey(zaid), idps);
		} else {
			// A null list is stored when no identity providers are configured.
			MemCacheInternalUtil.setList(ROUTING_POLICY, getIdentityProviderKey(zaid), null);
		}
		return idpAppList;
	}
	
	
}
