/*
 * Manages an account's routing policies and its SAML, JWT and OIDC sign-in providers. Domain
 * objects are converted to protobuf messages through ProtoToZliteUtil and sent over REST through
 * RestProtoUtil, at resource URIs built by Accounts. A routing policy is stored with child rows
 * for its modes and its users. Policy order is kept apart from the policies: it is written as a
 * comma-joined "routing.policy.order" account configuration, and list reads are sorted by the
 * "rou_pol" entry of getAuthPolicyOrder. isRoutingPolicyAllowed decides whether one policy applies
 * to one user, and getAllowedRoutingPolicy runs it over every ordered policy id. Apart from a
 * static logger, the class keeps no state.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.handler.RoutingPolicyHandler;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *<p> The <b>RoutingPolicyAPIRestProtoImpl</b> class provides support for RoutingPolicy operations
 *<br><br>
 *This class contains methods for Creating, Deleting and Updating RoutingPolicy.
 *<br>
 */

public class RoutingPolicyAPIRestProtoImpl extends Cacheable implements com.adventnet.iam.api.RoutingPolicyInternalAPI {

	/**
	 * Written to only when a group-membership check inside isRoutingPolicyAllowed throws.
	 */
	private static final Logger LOGGER = Logger.getLogger(RoutingPolicyAPIRestProtoImpl.class.getName());
	
	@Override
	public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {
		// The mode sub-resource is added so the returned message carries its mode rows, which
		// toRoutingPolicy maps back onto the policy.
		Accounts.RoutingPolicyURI uri = Accounts.getRoutingPolicyURI(zaid, policyId);
		uri.addSubResource(Accounts.RESOURCE.ROUTINGPOLICYMODE.table());
		return ProtoToZliteUtil.toRoutingPolicy(zaid, (AccountsProto.Account.RoutingPolicy)RestProtoUtil.GET(uri));
	}

	@Override
	public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
	    // A null id list means no filter, and it is the only case in which the stored policy order
	    // is applied.
	    return _getRoutingPolicyList(zaid, null);
	}

	@Override
	public List<RoutingPolicy> _getRoutingPolicyList(String zaid, List<String> policyIds) throws IAMException {

		Accounts.RoutingPolicyURI uri = Accounts.getRoutingPolicyURI(zaid);
		uri.addSubResource(Accounts.RESOURCE.ROUTINGPOLICYMODE.table());
		
		// An empty list is treated like null for filtering, but the ordering step below checks for
		// null only. So an empty list returns every policy in unordered form.
		if(policyIds != null && !policyIds.isEmpty()) {
			uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID,Criteria.Comparator.IN,policyIds.toArray())).build();
		}
		AccountsProto.Account.RoutingPolicy[] policies =  (AccountsProto.Account.RoutingPolicy[])RestProtoUtil.GETS(uri);
		
		if(policies != null) {

			// Keyed by policy id so the stored order can look policies up. A repeated id in the
			// response keeps the last message.
			Map<String, RoutingPolicy> result = new HashMap<>();
			for (AccountsProto.Account.RoutingPolicy policy : policies) {
				result.put(policy.getPolicyId(), ProtoToZliteUtil.toRoutingPolicy(zaid, policy));
			}
			
			// Ordering is applied only when the caller asked for all policies; filtered reads come
			// back in map order.
			if (policyIds == null) {
			    Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
	            List<String> orderIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
	            
	            // Only ids listed in the order are returned. With order [b, a, x] and fetched {a,
	            // b, c}, the result is [b, a]: x has no policy, and c is not in the order.
	            if(orderIds != null && !orderIds.isEmpty()) {
	                List<RoutingPolicy> list = new ArrayList<>(policies.length);
	                for (String orderId : orderIds) {
	                    if (result.containsKey(orderId)) {
	                        list.add(result.get(orderId));
	                    }
	                }
	                return list;
	            }
			}

			// HashMap values have no defined order. This path is used for filtered reads, and when
			// no order is stored.
			return new ArrayList<>(result.values());
		}
		// Null when the REST read returns nothing, not an empty list.
		return null;
	}

	public void updateRoutingPolicyOrder(String zaid, List<String> policyIds) throws IAMException {
		// The stored order is read first so the new list can be checked against its length.
		List<String> existOrder = getRoutingPolicyOrder(zaid);
		
		// The size check applies only when an order is already stored. With no stored order, any
		// length is accepted as long as every id matches a policy.
		if(existOrder != null && existOrder.size() != policyIds.size()) {
			throw new IAMException(IAMException.IAMErrorCode.RP001);
		}
		else {
			//check whether order ids are matching or not
			long count = RestProtoUtil.COUNT(Accounts.getRoutingPolicyURI(zaid).getQueryString().setCriteria(
					new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID,Criteria.Comparator.IN, policyIds))
					.build()
					);

			// Each stored policy record matches the IN filter once. A list that repeats an id, or
			// names an unknown one, therefore counts fewer records than its size and fails with
			// RP001.
			if (count != policyIds.size()) {
				throw new IAMException(IAMException.IAMErrorCode.RP001);
			}
			else {
				// Stored as one comma-joined string under the same key that getRoutingPolicyOrder
				// splits on.
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order")
						,AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
			}
		}
	}

	@Override
	public List<String> getRoutingPolicyOrder(String zaid) throws IAMException {
	    
	    // Reads the configuration written by updateRoutingPolicyOrder.
	    AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"));
		
		if(config != null) {
			// Copied into an ArrayList because Arrays.asList is fixed-size, which lets callers add
			// or remove ids.
			return new ArrayList<>(Arrays.asList(config.getConfigValue().split(",")));
		}
		return null;
	}

    /**
     * Always throws; users are read in pages through getRoutingPolicyUsers instead.
     */
    public Iterator<PolicyUser> getRoutingPolicyUserIterator(String zaid, String policyId) throws IAMException {
        throw new java.lang.UnsupportedOperationException("VOIterator is not Supported here.");
    }

	public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit) throws IAMException {
	    // Paging is handled by the conditional policy API, limited to rows of the routing-policy
	    // user type.
	    return Util.conditionalPolicyAPI._getPolicyUsers(zaid, policyId, start, limit, PolicyUser.UserType.ROUTING_POLICY_USER);
	}
	
	@Override
	public boolean updateRoutingPolicy(String zaid, String policyId, RoutingPolicy policy,
			List<PolicyUser> policyUsers, String[] deleteUsersIds) throws IAMException {
		
		// The same limit of 100 users per call as addRoutingPolicy. The check runs before anything
		// is written.
		if(policyUsers != null && policyUsers.size()> 100) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		// With a null policy, only the user additions and deletions below are applied.
		if(policy != null) {
			
			// remove modes
			BitSet removedModes = IAMUtil.isValid(policy.getRemovedModesV2()) ? AccountsUtil.toBitSet(policy.getRemovedModesV2())
			                : policy.getRemovedModes() != -1 ? AccountsUtil.toBitSet(policy.getRemovedModes()) : null;
	
			// Converted before the mode merge. Its allowed modes are replaced below when the merge
			// produces a set.
			AccountsProto.Account.RoutingPolicy updatedRoutingPolicy = ProtoToZliteUtil.toRoutingPolicy(policy);
			
			// A merge with the stored policy is needed only when modes are being added or removed.
			// Otherwise the converted allowed modes are written as they are.
			if(removedModes != null || IAMUtil.isValid(policy.getAllowedModes())) {
				
				//adding and removing modes
				RoutingPolicy routingPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, policyId);
				
				if(routingPolicy == null) {
					throw new IAMException(IAMException.IAMErrorCode.RP003);
				}
				
				BitSet bitset = null;
				
				// Merged set = stored modes OR new modes, then minus removed modes. For example,
				// stored {1,3}, new {4} and removed {3} give {1,4}.
				if(IAMUtil.isValid(routingPolicy.getAllowedModes())) {
					bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
					if(IAMUtil.isValid(updatedRoutingPolicy.getAllowedModes())) {
						bitset.or(AccountsUtil.toBitSet(updatedRoutingPolicy.getAllowedModes()));
					}
				}
				else {
					// With no stored modes, the new modes alone form the base. If neither exists,
					// bitset stays null and a removal has nothing to act on.
					if(IAMUtil.isValid(updatedRoutingPolicy.getAllowedModes())) {
						bitset = AccountsUtil.toBitSet(updatedRoutingPolicy.getAllowedModes());
					}
				}

				// Removal runs after the union, so a mode that is both added and removed in one
				// call ends up removed.
				if(removedModes != null && bitset != null) {
					bitset.andNot(removedModes);
				}
				
				if(bitset != null) {
						
					String allowedPrimaryModes = AccountsUtil.toBase64URLEncodedString(bitset);
					
					// Validate allowed modes are supported by allowed client apps
					if(!validateAllowedClients(AccountsConstants.SignInPrimaryModes.toPrimaryModes(allowedPrimaryModes), 
							policy.getEnforcedClientApps())) {
						throw new IAMException(IAMException.IAMErrorCode.RP006);
					}
					
					updatedRoutingPolicy = updatedRoutingPolicy.toBuilder().setAllowedModes(allowedPrimaryModes).build();
				}
			}
			
			Accounts.RoutingPolicyURI rpURI = Accounts.getRoutingPolicyURI(zaid, policyId);
			
			// The NEXT_ID attribute travels with the write and names the policy this one is placed
			// before.
			RestProtoUtil.POSTonPUT(rpURI.addAttribute("NEXT_ID", policy.getNextId()), updatedRoutingPolicy);
			
			if (IAMUtil.isValid(policy.getNextId())) //handle tree insertion here
			{
				// The attribute key has the form UNMODIFIED_<lower-cased resource type>-<policy
				// id>. It is read from the same URI object after POSTonPUT, so it reflects
				// whatever that call set on it.
				String unModifiedAttribute = new StringBuilder("UNMODIFIED_")
						.append(rpURI.getResourceType().toLowerCase()).append("-")
						.append(rpURI.getResourceInstance()).toString();
				if ("true".equalsIgnoreCase((String) rpURI.getAttribute(unModifiedAttribute))) //Not yet in the order map, hence added to it
				{
					RoutingPolicyHandler.addToPolicyOrder(zaid, policyId, policy.getNextId(), null);				
				}
			}
	
			// Built after the policy write. An auth id list that fails validation therefore raises
			// only after the policy row has been stored.
			List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = toRoutingPolicyMode(zaid, policy);
			
			if(modeList != null) {
				for (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode : modeList) {
				    // Each mode row is written at its own URI, keyed by its auth type, so SAML,
				    // JWT and OIDC rows replace each other independently.
				    RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(zaid, policyId, mode.getAuthType()), mode);
				}
			}
		}

		if(policyUsers != null) {
		    for (PolicyUser policyUser : policyUsers) {
				// One write per user, keyed by zid, so a user already on the policy is overwritten
				// rather than duplicated.
				RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyUserURI(zaid, policyId, policyUser.getZid())
						,ProtoToZliteUtil.toRoutingPolicyUser(policyUser));
			}
		}

		if(deleteUsersIds != null) {
			// All listed user ids are removed in one request through an IN filter on zid.
			RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(zaid, policyId)
					.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID,Criteria.Comparator.IN, (Object[])deleteUsersIds)).build());
		}

		// Returns true whenever no exception was thrown.
		return true;
	}

	@Override
	public String addRoutingPolicy(String zaid, RoutingPolicy policy, List<PolicyUser> policyUsers) throws IAMException {
		
		if(policyUsers != null && policyUsers.size() > 100) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		// Validate allowed modes are supported by allowed client apps
		if(!validateAllowedClients(policy.getEnforcedSigninPrimaryModes(), 
				policy.getEnforcedClientApps())) {
			throw new IAMException(IAMException.IAMErrorCode.RP006);
		}
		
		// Validates the SAML, JWT and OIDC ids and may throw before anything is posted.
		List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = toRoutingPolicyMode(zaid, policy);
		
		AccountsProto.Account.RoutingPolicy.Builder routingPolicy = ProtoToZliteUtil.toRoutingPolicy(policy).toBuilder();
		
		if(modeList != null) {
			routingPolicy.addAllRoutingPolicyMode(modeList);
		}
		
		// Users are embedded in the same message, so the policy and its users are created by a
		// single POST.
		if(policyUsers != null) {
			List<AccountsProto.Account.RoutingPolicy.RoutingPolicyUser> userList = new ArrayList<>(policyUsers.size());
		    for (PolicyUser policyUser : policyUsers) {
				userList.add(ProtoToZliteUtil.toRoutingPolicyUser(policyUser));
			}
		    
		    routingPolicy.addAllRoutingPolicyUser(userList);
		}
		else if(1 == policy.getAppliesTo()) {
			throw new IAMException(IAMException.IAMErrorCode.U109, "Routing Policy users are mandatory");
		}
		
		// Returns the new policy's id, taken from the created resource instance.
		return RestProtoUtil.POST(Accounts.getRoutingPolicyURI(zaid).addAttribute("NEXT_ID", 
				policy.getNextId()), routingPolicy.build()).getResourceInstance();
	}
	
	/**
	 * For each of SAML, JWT and OIDC whose bit is set in the allowed modes, requires that id
	 * array, checks that every id exists, and builds one mode row holding the ids joined by
	 * commas. Returns null when no allowed modes are set, or when none of the three bits is set.
	 */
	private List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> toRoutingPolicyMode(String zaid, RoutingPolicy policy) throws IAMException {
		
		if(IAMUtil.isValid(policy.getAllowedModes())) {
			
			BitSet bitSet = AccountsUtil.toBitSet(policy.getAllowedModes());
			
			List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = new ArrayList<>(1);
			
			// The SAML bit requires a SAML id array. A null array throws SA001 even though other
			// bits may be set.
			if(bitSet.get(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())) {
				if(policy.getSAMLAuthIds() == null) {
					throw new IAMException(IAMException.IAMErrorCode.SA001, "SAML AuthModes are mandatory");
				}
				else {
					long count = RestProtoUtil.COUNT(Accounts.getSAMLAuthenticationURI(zaid)
							.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLAUTHENTICATION.SAML_ID,Criteria.Comparator.IN, (Object[])policy.getSAMLAuthIds()))
							.build()
							);

					// With ids [s1, s2] and only s1 stored, the count is 1, which does not equal
					// 2, so SA001 is thrown and no row is built.
					if (policy.getSAMLAuthIds().length != count) {
						throw new IAMException(IAMException.IAMErrorCode.SA001);
					}
					else {
						modeList.add(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode()).setAuthMode(String.join(",", policy.getSAMLAuthIds())).build());
					}
				}
			}
			
			// The same existence rule for JWT ids, failing with JA001.
			if(bitSet.get(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())) {
				if(policy.getJWTAuthIds() == null) {
					throw new IAMException(IAMException.IAMErrorCode.JA001, "JWT AuthModes are mandatory");
				}
				else {
					
					long count = RestProtoUtil.COUNT(Accounts.getJWTAuthenticationURI(zaid).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.JWTAUTHENTICATION.JWT_ID,Criteria.Comparator.IN, (Object[])policy.getJWTAuthIds()))
							.build());

					if (policy.getJWTAuthIds().length != count) {
						throw new IAMException(IAMException.IAMErrorCode.JA001);
					}
					else {
						modeList.add(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode()).setAuthMode(String.join(",", policy.getJWTAuthIds())).build());
					}
				}
			}
			
			// The same existence rule for OIDC ids, failing with OA001.
			if(bitSet.get(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode())) {
				if(policy.getOIDCAuthIds() == null) {
					throw new IAMException(IAMException.IAMErrorCode.OA001, "OIDC AuthModes are mandatory");
				}
				else {
					
					long count = RestProtoUtil.COUNT(Accounts.getOIDCAuthenticationURI(zaid).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.OIDCAUTHENTICATION.OIDC_ID,Criteria.Comparator.IN, (Object[])policy.getOIDCAuthIds()))
							.build());
					
					if (policy.getOIDCAuthIds().length != count) {
						throw new IAMException(IAMException.IAMErrorCode.OA001);
					}
					else {
						modeList.add(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()).setAuthMode(String.join(",", policy.getOIDCAuthIds())).build());
					}
				}
			}
			// An empty list becomes null, so callers test only for null.
			if(modeList.size() != 0) {
				return modeList;
			}
		}
		return null;
	}
	
	@Override
	public boolean deleteRoutingPolicy(String zaid, String policyId) throws IAMException {
		return RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(zaid, policyId));
	}
	
	@Override
	public String addSAMLAuthentication(String zaid, SAMLAuthentication samlAuth, List<SAMLJITAttribute> attributes,List<RequestParameter> customParams) throws IAMException {
		
		URI uri = Accounts.getSAMLAuthenticationURI(zaid);
		
		AccountsProto.Account.SAMLAuthentication.Builder authBuilder = ProtoToZliteUtil.toSAMLAuthentication(samlAuth).toBuilder();
		// Every SAML provider created here is marked with the advanced configuration type.
		authBuilder.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
		
		String samlId = samlAuth.getIdentifier();
		
	    // Default auth mode is stored with the default policy id
        if(ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(samlAuth.getDisplayName())) {
            samlId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
        }
        else if(samlId == null) {
            // With no identifier, the current time in milliseconds becomes the id. The JWT path
            // uses seconds instead.
            samlId = String.valueOf(System.currentTimeMillis());
        }
        
        authBuilder.setSamlId(samlId);
		
		// Request parameters and JIT attributes are embedded, so they are created together with
		// the provider in one POST.
		if(customParams != null) {     
			List<AccountsProto.Account.SAMLAuthentication.SAMLReqParam> paramList = new ArrayList<>(customParams.size());
			for (RequestParameter customParam : customParams) {
				paramList.add(ProtoToZliteUtil.toSAMLReqParam(customParam));
			}
			authBuilder.addAllSAMLReqParam(paramList);
		}
		
		if(attributes != null) {     
			List<AccountsProto.Account.SAMLAuthentication.SAMLAttribute> attributeList = new ArrayList<>(attributes.size());
			for (SAMLJITAttribute attribute : attributes) {
				attributeList.add(ProtoToZliteUtil.toSAMLAttibute(attribute));
			}
			authBuilder.addAllSAMLAttribute(attributeList);
		}
		
		return RestProtoUtil.POST(uri, authBuilder.build()).getResourceInstance();
	}
	
    public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
		
		// Reads through getAllMessages, where the JWT listing uses GETS. Returns null when nothing
		// is returned.
		AccountsProto.Account.SAMLAuthentication[] samlAuths = (AccountsProto.Account.SAMLAuthentication[]) RestProtoUtil.getAllMessages(Accounts.getSAMLAuthenticationURI(zaid));
		
		if(samlAuths != null) {
			List<SAMLAuthentication> result = new ArrayList<>(samlAuths.length);
			for (AccountsProto.Account.SAMLAuthentication samlAuth : samlAuths) {
				result.add(ProtoToZliteUtil.toSAMLAuthentication(zaid, samlAuth));
			}
			return result;
		}
		return null;
	}
	
	@Override
	public SAMLAuthentication getSAMLAuthentication(String zaid, String samlId) throws IAMException {
		SAMLAuthentication samlAuth = _getSAMLAuthentication(zaid, samlId);
		if(samlAuth != null) {
			// The SP private key is cleared from this copy. Callers that need the key use
			// _getSAMLAuthentication.
			samlAuth.setNullSpPrivateKey();
		}
		return samlAuth;
	}
	
	@Override
    public SAMLAuthentication _getSAMLAuthentication(String zaid, String samlId) throws IAMException {
        return ProtoToZliteUtil.toSAMLAuthentication(zaid, (AccountsProto.Account.SAMLAuthentication) RestProtoUtil.GET(Accounts.getSAMLAuthenticationURI(zaid, samlId)));
    }
	
	@Override
    public List<SAMLJITAttribute> getAllSAMLJITAttribute(String zaid, String samlId) throws IAMException {
		
		// Null, rather than an empty list, when the read returns nothing.
		AccountsProto.Account.SAMLAuthentication.SAMLAttribute[] attributes = (AccountsProto.Account.SAMLAuthentication.SAMLAttribute[]) RestProtoUtil.GETS(Accounts.getSAMLAttributeURI(zaid, samlId));
		
		if(attributes != null) {
			List<SAMLJITAttribute> attributeList = new ArrayList<>(attributes.length);
			for (AccountsProto.Account.SAMLAuthentication.SAMLAttribute attribute : attributes) {
				attributeList.add(ProtoToZliteUtil.toSamlJITAttribute(attribute));
			}
			return attributeList;
		}
		return null;
	}
	
	@Override
	public boolean updateSAMLAuthentication(String zaid, String samlId, SAMLAuthentication authentication,
											List<RequestParameter> customParams, List<RequestParameter> deletedParams,
											List<SAMLJITAttribute> attributes, List<SAMLJITAttribute> deletedAttributes) throws IAMException {
		if(authentication != null) {
			// With a null authentication, only the parameters and attributes are changed.
			AccountsProto.Account.SAMLAuthentication samlAuth = ProtoToZliteUtil.toSAMLAuthentication(authentication);
			RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(zaid, samlId), samlAuth);
		}
		
		if(customParams != null && customParams.size() > 0) {
			for (RequestParameter customParam : customParams) {
				// Each parameter is upserted at a URI keyed by its name and filtered by request
				// type, so one name can exist once per request type.
				RestProtoUtil.POSTonPUT(Accounts.getSAMLReqParamURI(zaid, samlId, customParam.getParamName()).getQueryString()
	                   .setCriteria(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, customParam.getRequestType().getValue())).build(), ProtoToZliteUtil.toSAMLReqParam(customParam));
			}
		}
		
		if(deletedParams != null && deletedParams.size()>0) {
			
			Criteria criteria=null;
			
			// Builds (name AND type) OR (name AND type) and so on. For example, [(a,1), (b,2)]
			// deletes rows matching (a∧1)∨(b∧2) in one request.
			for(RequestParameter param : deletedParams) {
				Criteria temp = new Criteria(Accounts.RESOURCE.SAMLREQPARAM.PARAM_NAME,param.getParamName())
						.and(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, param.getRequestType().getValue()));
				criteria = criteria != null ? criteria.or(temp) : temp;
			}
		    RestProtoUtil.DELETE(Accounts.getSAMLReqParamURI(zaid, samlId).getQueryString().setCriteria(criteria).build());
		}
		
		if(attributes != null) {
		    for(SAMLJITAttribute attribute : attributes) {
		    	// Attributes are upserted at a URI keyed by service id and filtered by field name.
		    	RestProtoUtil.POSTonPUT(Accounts.getSAMLAttributeURI(zaid, samlId, attribute.getServiceId()).getQueryString()
		    			.setCriteria(new Criteria(Accounts.RESOURCE.SAMLATTRIBUTE.FIELD_NAME, attribute.getFieldName())).build(), 
		    			ProtoToZliteUtil.toSAMLAttibute(attribute));
		    }
		}
		if(deletedAttributes != null) {
			
			Criteria criteria=null;
			
		    for(SAMLJITAttribute attribute : deletedAttributes) {
		    	// Each pair matches app id AND field name, and the pairs are ORed into one delete.
		    	Criteria temp = new Criteria(Accounts.RESOURCE.SAMLATTRIBUTE.APP_ID,attribute.getServiceId())
						.and(new Criteria(Accounts.RESOURCE.SAMLATTRIBUTE.FIELD_NAME, attribute.getFieldName()));
				criteria = criteria != null ? criteria.or(temp) : temp;
		    }
		    RestProtoUtil.DELETE(Accounts.getSAMLAttributeURI(zaid, samlId).getQueryString().setCriteria(criteria).build());
		}
		// Returns true whenever no exception was thrown.
		return true;
	}

	@Override
	public boolean deleteSAMLAuthentication(String zaid, String samlId) throws IAMException {
		return RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(zaid, samlId));
	}

	@Override
	public boolean deleteJWTAuthentication(String zaid, String jwtId) throws IAMException {
		return RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(zaid, jwtId));
	}

	@Override
	public List<RequestParameter> getAllRequestParameter(String zaid, AccountsConstants.SignInPrimaryModes mode, String authId)
			throws IAMException {
		
		List<RequestParameter> paramsList = null;
		
		// Only SAML and JWT have request parameters here; any other mode returns null.
		if(AccountsConstants.SignInPrimaryModes.SAML == mode) {
			
			AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] params = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam[]) RestProtoUtil.GETS(Accounts.getSAMLReqParamURI(zaid,authId));
			
			// Null, rather than an empty list, when no parameters are returned.
			if(params != null) {
				paramsList = new ArrayList<>();
				for (AccountsProto.Account.SAMLAuthentication.SAMLReqParam param : params) {
					paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
				}
			}
		}
		else if(AccountsConstants.SignInPrimaryModes.JWT == mode) {
 			AccountsProto.Account.JWTAuthentication.JWTReqParam[] params = (AccountsProto.Account.JWTAuthentication.JWTReqParam[]) RestProtoUtil.GETS(Accounts.getJWTReqParamURI(zaid,authId));
			
			if(params != null) {
				paramsList = new ArrayList<>();
				for (AccountsProto.Account.JWTAuthentication.JWTReqParam param : params) {
					paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
				}
			}
		}
		return paramsList;
	}

	@Override
	public String addJWTAuthentication(String zaid, JWTAuthentication authentication,List<RequestParameter> customParams) throws IAMException {
		
		AccountsProto.Account.JWTAuthentication.Builder jwtAuth = ProtoToZliteUtil.toJWTAuthentication(authentication).toBuilder();
		
		String jwtId = authentication.getIdentifier();
		
		// Default auth mode is stored with the default policy id
		 if(ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(authentication.getDisplayName())){
			 jwtId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		 }
		 // To generate id for JWT auth mode if user not provided
		 else if(jwtId == null) {
			 // Seconds rather than milliseconds, so two providers created within one second get
			 // the same generated id.
			 jwtId = String.valueOf(System.currentTimeMillis()/ 1000);
		 }
		 
		jwtAuth.setJwtId(jwtId);
		 
		// Request parameters are embedded, so they are created with the provider in one POST.
		if(customParams != null) {     
			List<AccountsProto.Account.JWTAuthentication.JWTReqParam> paramList = new ArrayList<>(customParams.size());
			for (RequestParameter customParam : customParams) {
				paramList.add(ProtoToZliteUtil.toJWTReqParam(customParam));
			}
			jwtAuth.addAllJWTReqParam(paramList);
		}
		return RestProtoUtil.POST(Accounts.getJWTAuthenticationURI(zaid), jwtAuth.build()).getResourceInstance();
	}
	
	@Override
	public boolean updateJWTAuthentication(String zaid, String jwtId, JWTAuthentication authentication,
											List<RequestParameter> customParams, List<RequestParameter> deletedParams)throws IAMException {

		if(authentication != null) {
			// With a null authentication, only the parameters are changed.
			RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(zaid, jwtId), ProtoToZliteUtil.toJWTAuthentication(authentication));
		}
		
		if(customParams != null && customParams.size() > 0) {
			for (RequestParameter customParam : customParams) {
				// Upserted per parameter name and request type, mirroring the SAML parameter
				// update.
				RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(zaid, jwtId, customParam.getParamName()).getQueryString()
	                   .setCriteria(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, customParam.getRequestType().getValue())).build(),
	                    ProtoToZliteUtil.toJWTReqParam(customParam));
			}
		}
		
		if(deletedParams != null && deletedParams.size() > 0) {
			Criteria criteria=null;
			
			for(RequestParameter param : deletedParams) {
				// (name AND type) pairs are ORed into a single delete, as on the SAML path.
				Criteria temp = new Criteria(Accounts.RESOURCE.JWTREQPARAM.PARAM_NAME,param.getParamName())
						.and(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, param.getRequestType().getValue()));
				criteria = criteria != null ? criteria.or(temp) : temp;
			}
		    RestProtoUtil.DELETE(Accounts.getJWTReqParamURI(zaid, jwtId).getQueryString().setCriteria(criteria).build());
		}
		return true;
	}
	
	public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {

		// Returns null when the read returns nothing.
		AccountsProto.Account.JWTAuthentication[] jwtAuths = (AccountsProto.Account.JWTAuthentication[]) RestProtoUtil.GETS(Accounts.getJWTAuthenticationURI(zaid));

		if(jwtAuths != null) {
			List<JWTAuthentication> result = new ArrayList<>(jwtAuths.length);
			for (AccountsProto.Account.JWTAuthentication jwtAuth : jwtAuths) {
				result.add(ProtoToZliteUtil.toJWTAuthentication(zaid, jwtAuth));
			}
			return result;
		}
		return null;
	}
	
	@Override
	public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
		return ProtoToZliteUtil.toJWTAuthentication(zaid, 
				(AccountsProto.Account.JWTAuthentication) RestProtoUtil.GET(Accounts.getJWTAuthenticationURI(zaid, jwtId)));
	}
	
	@Override
	public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException {
		
		// Goes through Util.routingPolicyAPI, so it sees the same list as other callers, ordered
		// when an order exists.
		List<RoutingPolicy> policies = Util.routingPolicyAPI._getRoutingPolicyList(zaid, null);

		if (policies != null) {

			// Starts at -1, and each policy's modified time is folded in through
			// getLastModifiedTime.
			Long modifiedTime = -1L;

			for (RoutingPolicy policy : policies) {
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, policy.getModifiedTime());
			}
			
			AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(
					Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"));
	
			if (config != null) {
				// The order configuration's modified time, falling back to its created time when
				// the modified time is -1, is folded in too. This way a reorder alone also changes
				// the result.
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, (config.getModifiedTime() != -1 ? config.getModifiedTime() : config.getCreatedTime()));
			}

			// Returned as a decimal string. The result is null only when the policy list itself is
			// null.
			return (modifiedTime + "");
		}
		return null;
	}

	public List<String> getAllowedRoutingPolicy(String zaid,String zuid, long policyModifiedTime) throws IAMException {
	    User user = Util.USERAPI.getUserFromZUID(zuid);
		
		// Users who are not org users always get null.
		if(user != null && user.isOrgUser()) { // Only org user policy allowed to check.

            Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
            // Uses the same "rou_pol" order as the list reads, so allowed ids come back in policy
            // order.
            List<String> policyIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
			
			if(policyIds != null) {
				List<String> allowedPolicy = new ArrayList<>();
				
				for (String policyId : policyIds) {
					// One fetch per id. A missing or disabled policy is rejected by
					// isRoutingPolicyAllowed.
					RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(zaid, policyId);
					if(isRoutingPolicyAllowed (user, policy)) {
						allowedPolicy.add(policyId);
					}
				}
		        // Null rather than an empty list when nothing matches, as for non-org users.
		        return allowedPolicy.isEmpty() ? null : allowedPolicy;
			}
		}
		return null;
	}
	
	public static boolean isRoutingPolicyAllowed (User user, RoutingPolicy policy) throws IAMException {
	    
		// A null or disabled policy never applies.
		if(policy != null && policy.isEnabled()) {
			
			ConditionalPolicy.DefaultPolicy defPolicy = ConditionalPolicy.DefaultPolicy.getDefaultPolicy(policy.getPolicyId());
			// A default policy bound to a role (role not -1) applies straight away to users
			// holding that role, before any user rows are read.
			if(defPolicy != null && defPolicy.getRole() != -1 && user.getUserRole() == defPolicy.getRole()) {
				return true;
			}
			
			boolean isPolicyApplied = false;
			// policy users matching this user directly, plus all group entries (ZID_TYPE 2)
			AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[]) RestProtoUtil.getAllMessages(Accounts.getRoutingPolicyUserURI(
			        user.getZaid(), policy.getPolicyId()).getQueryString().setCriteria(
			                new Criteria(Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID, user.getZuid()).or(
			                        Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID_TYPE, 2)).build());

			if(policyUsers != null) {
			    for (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser : policyUsers) {
					
			        // User validation against policyUsers
			        // Group validation against policyUsers
			        
			        try {
			            // A type-1 row can only have matched the zid filter, so it always refers
			            // to this user. A type-2 row counts only if the user is in that group.
			            if (policyUser.getZidType() == 1 || (policyUser.getZidType() == 2
			                    && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), IAMUtil.getLong(user.getZuid())))) {
			                // An excluded match denies at once, even after an earlier inclusion.
			                // For example, included through group G1 but excluded through G2 gives
			                // false.
			                if (!policyUser.getIsExcluded()) {
			                    isPolicyApplied = true;
			                    continue;
			                }
			                return false;
			            }
			            
			        } catch(Exception e) {
			            LOGGER.log(Level.WARNING, "Exception occured while doing group validation for RoutingPolicyUser", e);
			        }
			    }
			}
			
			// When appliesTo is 1, the policy applies only if an inclusion matched. Any other
			// value applies to every user who was not excluded.
			boolean isRestrictedPolicy = policy.getAppliesTo() == 1;
			return isRestrictedPolicy ? isPolicyApplied : true;
		}
		return false;
	}
	
	@Override	
	public String addOIDCAuthentication(String zaid, OIDCAuthentication oidcAuth,
			List<OIDCCustomAttribute> oidcAttributes) throws IAMException {

		AccountsProto.Account.OIDCAuthentication.Builder oidcAuthBuildr;

		// An invalid zaid, or a conversion that returns null, ends in Z233 instead of a POST.
		if(IAMUtil.isValid(zaid) && (oidcAuthBuildr = ProtoToZliteUtil.toOIDCAuthentication(oidcAuth)) != null) {
			if(oidcAttributes != null) {
				List<AccountsProto.Account.OIDCAuthentication.OIDCAttribute> attributeList = new ArrayList<>(oidcAttributes.size());
				AccountsProto.Account.OIDCAuthentication.OIDCAttribute oidcAttr = null;
				for (OIDCCustomAttribute attribute : oidcAttributes) {
					// Attributes that convert to null are dropped rather than failing the whole
					// creation.
					if((oidcAttr = ProtoToZliteUtil.toOIDCAttibute(attribute)) != null) {
						attributeList.add(oidcAttr);				
					}
				}
				oidcAuthBuildr.addAllOIDCAttribute(attributeList);
			}
			return RestProtoUtil.POST(Accounts.getOIDCAuthenticationURI(zaid), oidcAuthBuildr.build()).getResourceInstance();
		}

		throw new IAMException(IAMException.IAMErrorCode.Z233);
	}

	@Override	
	public boolean updateOIDCAuthentication(String zaid, String oidcId, OIDCAuthentication oidcAuth, 
										List<OIDCCustomAttribute> updateAttributes, List<OIDCCustomAttribute> deleteAttributes) throws IAMException {
		
		// Existence is checked first. An unknown id raises OA003 before anything is written.
		OIDCAuthentication oidc = Util.routingPolicyAPI.getOIDCAuthentication(zaid, oidcId);
		
		if(oidc != null) {
			boolean isUpdated = false;
			
			AccountsProto.Account.OIDCAuthentication.Builder oidcAuthBuildr = ProtoToZliteUtil.toOIDCAuthentication(oidcAuth);

			if(oidcAuthBuildr != null) {
				// Uses a plain PUT for the provider, where the other providers use POSTonPUT.
				RestProtoUtil.PUT(Accounts.getOIDCAuthenticationURI(zaid, oidcId), oidcAuthBuildr.build());
				isUpdated = true;
			}

			// Deletions run before updates, so an attribute listed in both is deleted and then
			// written again.
			if(deleteAttributes != null && !deleteAttributes.isEmpty()) {
				Criteria deleteCriteria = null;

				for(OIDCCustomAttribute attribute : deleteAttributes) {
					Criteria criteria = new Criteria(Accounts.RESOURCE.OIDCATTRIBUTE.APP_ID, attribute.getServiceId())
							.and(new Criteria(Accounts.RESOURCE.OIDCATTRIBUTE.FIELD_NAME, attribute.getFieldName()));
					deleteCriteria = deleteCriteria == null ? criteria : deleteCriteria.or(criteria);
				}

				RestProtoUtil.DELETE(Accounts.getOIDCAttributeURI(zaid, oidcId).getQueryString().setCriteria(deleteCriteria).build());
				isUpdated = true;
			}
			if(updateAttributes != null && !updateAttributes.isEmpty()) {
				AccountsProto.Account.OIDCAuthentication.OIDCAttribute oidcAttr = null;

				for(OIDCCustomAttribute attribute : updateAttributes) {
					if((oidcAttr = ProtoToZliteUtil.toOIDCAttibute(attribute)) != null) {

						// Upserted at a URI keyed by service id and filtered by field name.
						// Attributes that convert to null are skipped.
						RestProtoUtil.POSTonPUT(Accounts.getOIDCAttributeURI(zaid, oidcId, attribute.getServiceId()).getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.OIDCATTRIBUTE.FIELD_NAME, attribute.getFieldName())).build(), 
								oidcAttr);

					}
				}
				// Set whenever the update list is non-empty, even if every attribute in it
				// converted to null.
				isUpdated = true;
			}
			// False only when the conversion gave null and both attribute lists were null or
			// empty.
			return isUpdated;
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.OA003);
		}
	}

	@Override	
	public List<OIDCAuthentication> getAllOIDCAuthentication(String zaid) throws IAMException {

		if(IAMUtil.isValid(zaid)) {
			AccountsProto.Account.OIDCAuthentication[] oidcAuths = (AccountsProto.Account.OIDCAuthentication[]) RestProtoUtil.getAllMessages(Accounts.getOIDCAuthenticationURI(zaid));
			
			// An empty array is treated like null, and null is returned.
			if(oidcAuths != null && oidcAuths.length > 0) {
				List<OIDCAuthentication> oidcAuthList = new ArrayList<OIDCAuthentication>(oidcAuths.length);
				for(AccountsProto.Account.OIDCAuthentication oidcAuth : oidcAuths) {
					oidcAuthList.add(ProtoToZliteUtil.toOIDCAuthentication(zaid, oidcAuth));
				}
				return oidcAuthList;
			}
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		return null;
	}

	@Override	
	public OIDCAuthentication getOIDCAuthentication(String zaid, String oidcId) throws IAMException {
		
		// Both ids must be valid, or Z233 is thrown instead of the read.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(oidcId)) {
			AccountsProto.Account.OIDCAuthentication oidcAuth = (AccountsProto.Account.OIDCAuthentication) RestProtoUtil.GET(Accounts.getOIDCAuthenticationURI(zaid, oidcId));
			return ProtoToZliteUtil.toOIDCAuthentication(zaid, oidcAuth);
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
	}

	@Override	
	public List<OIDCCustomAttribute> getAllOIDCJITAttribute(String zaid, String oidcId) throws IAMException {
		
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(oidcId)) {
			AccountsProto.Account.OIDCAuthentication.OIDCAttribute[] attributes = (AccountsProto.Account.OIDCAuthentication.OIDCAttribute[]) RestProtoUtil.GETS(Accounts.getOIDCAttributeURI(zaid, oidcId));
			
			// Null when no attributes are stored. Invalid ids throw Z233.
			if(attributes != null && attributes.length > 0) {
				List<OIDCCustomAttribute> attributeList = new ArrayList<>(attributes.length);
				for (AccountsProto.Account.OIDCAuthentication.OIDCAttribute attribute : attributes) {
					attributeList.add(ProtoToZliteUtil.toOIDCJITAttribute(attribute));
				}
				return attributeList;
			}
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		return null;
	}

	public boolean deleteOIDCAuthentication(String zaid, String oidcId) throws IAMException {
		
		// Invalid ids throw Z233 rather than returning false.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(oidcId)) {
			return RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid, oidcId));
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
	}
	
	public List<IdentityProviderApp> getAllIdentityProviders(String zaid) throws IAMException {
		
		if(IAMUtil.isValid(zaid)) {
			// The configured providers are a bitset stored as an encoded string, with one bit per
			// primary sign-in mode.
			AccountsProto.Account.AccountConfiguration config =(AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "configured.identity.providers"));
			String configCustomAuth = config!= null ? config.getConfigValue() : null;
			// A missing or blank configuration gives a null bitset, and the method returns null.
			BitSet bitset = IAMUtil.isValid(configCustomAuth) ? AccountsUtil.toBitSet(configCustomAuth) : null;
			
			if(bitset != null) {
				AccountsProto.Account.SAMLAuthentication[] samlAuths = null;
				AccountsProto.Account.JWTAuthentication[] jwtAuths = null;
				AccountsProto.Account.OIDCAuthentication[] oidcAuths = null;
				
				if(bitset.get(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())) {
					samlAuths = (AccountsProto.Account.SAMLAuthentication[]) RestProtoUtil.GETS(Accounts.getSAMLAuthenticationURI(zaid));
				}
				if(bitset.get(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())) {
					jwtAuths = (AccountsProto.Account.JWTAuthentication[]) RestProtoUtil.GETS(Accounts.getJWTAuthenticationURI(zaid));
				}
				if(bitset.get(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode())) {
				    oidcAuths = (AccountsProto.Account.OIDCAuthentication[]) RestProtoUtil.GETS(Accounts.getOIDCAuthenticationURI(zaid));
				}
				
				// Provider types whose bit is unset are passed as null arrays.
				return ProtoToZliteUtil.toIdentityProviderApp(zaid, samlAuths, jwtAuths, oidcAuths);
			}
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		return null;
	}
	
	/**
	 * Passes when either list is empty or invalid, or when PASSWORD is among the modes. Otherwise
	 * the only allowed app list is exactly [WEBCLIENT]. For example, modes [SAML] with apps
	 * [WEBCLIENT] pass, while the same modes with two apps fail.
	 */
	public static boolean validateAllowedClients(List<AccountsConstants.SignInPrimaryModes> enforcedModes, List<ConditionalPolicy.ClientApp> enforcedApps) {

        if (IAMUtil.isValidCollection(enforcedModes) && IAMUtil.isValidCollection(enforcedApps)) {
            
            if (enforcedModes.contains(AccountsConstants.SignInPrimaryModes.PASSWORD)) {
                return true;
            }
            
            return enforcedApps.size() == 1 && enforcedApps.contains(ConditionalPolicy.ClientApp.WEBCLIENT);
        }
        
        return true;
    }
}
