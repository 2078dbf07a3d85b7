/*
 * Keeps an account's ordered list of conditional policy IDs in step with policies being added,
 * changed or deleted, and blocks deleting locations or IP addresses that a conditional access rule
 * still names. The order is stored as a comma-joined account configuration value named
 * conditional.policy.order. The add and delete paths read it through the conditional policy API,
 * edit the list in memory and write it back through REST calls. The IP delete and modified-time
 * handlers set per-IP flags as URI attributes, so later calls for the same IP ID on the same URI
 * skip work already done.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ConditionalPolicyHandler {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ConditionalPolicyHandler.class.getName());

	/**
	 * Acts only for the conditional policy resource type. Any failure, such as a failed cast or a
	 * REST error, is logged and not rethrown.
	 */
	public static void handleDeleteConditionalPolicy(HandlerInfo handlerInfo) {
		try {
			
			if(!Accounts.RESOURCE.CONDITIONALPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				return;
			}
			
			AccountsProto.Account.ConditionalPolicy cp = (AccountsProto.Account.ConditionalPolicy) handlerInfo.getMessage();
			String policyId = cp.getConditionId();
			String zaid = cp.getParent().getZaid();
			
			removeFromPolicyOrder(zaid, policyId);
		}
		catch(Exception e) {
			
			LOGGER.log(Level.SEVERE,"Exception while removing the policy Id:",e);
		}
	}

	
	/**
	 * Removes the policy from the con_pol list and saves the result. If the list is left empty,
	 * the configuration entry is deleted rather than saved empty, and nothing is written when no
	 * order exists. Example: [a,b,c] minus b is stored as "a,c", while [b] minus b deletes the
	 * entry.
	 */
	public static void removeFromPolicyOrder(String zaid, String policyId) throws IAMException {
		
		Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
		List<String> policyIds = null;
		if(mapOrder != null) {
			policyIds = mapOrder.get("con_pol");
		}
		
		if(policyIds != null) {
			// Removes only the first match; if the ID is absent the list is unchanged but is still
			// written back.
			policyIds.remove(policyId);
			if(policyIds.size() > 0) {
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"), 
				AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
			}
			else {
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"));
			}
		}
	}


	/**
	 * Skipped when HandlerUtil.isDCMigration is true for the URI. Otherwise the order is updated
	 * when a valid NEXT_ID attribute is present or the operation is not PUT. On a PUT without
	 * NEXT_ID, it is updated only when the old message exists and its access control differs from
	 * the new one.
	 */
	public static void handleAddConditionalPolicy(HandlerInfo handlerInfo) {
		
		try {
			
			if(HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				return;
			}
			
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMConditionalPolicy iamConditionalPolicy = ado.getIAMConditionalPolicy();
			
			Object nextId = handlerInfo.getURI().getAttribute("NEXT_ID");
			boolean handlePolicyOrder = IAMUtil.isValid(nextId);
			
			if(!handlePolicyOrder) {
				handlePolicyOrder = true;
				if(Transferer.Method.PUT == handlerInfo.getOperationType()) {
					AccountsProto.Account.ConditionalPolicy policy = (AccountsProto.Account.ConditionalPolicy) handlerInfo.getOldMessage();
					// A PUT whose old message is null leaves the order untouched.
					handlePolicyOrder = policy != null && policy.getAccessControl() != iamConditionalPolicy.getAccessControl();
				}
			}
			
			if(handlePolicyOrder) {
				AccountsDataObject.IAMAccount iamAccount = ado.getIAMAccount();
				String zaid = iamAccount.getZaid();
			
				addToPolicyOrder(zaid, iamConditionalPolicy.getConditionId(), iamConditionalPolicy.getAccessControl(), nextId, handlerInfo.getOperationType());
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while removing the policy Id:",e);
		}
	}
	
	
	/**
	 * Drops any existing entry for the policy, reinserts it by access control, then saves the
	 * list. The default policy goes last. Otherwise, if nextId names a listed policy whose
	 * access-control value is at least accessCtrl, the policy goes just before it. A DENY policy
	 * goes first, and an ALLOW policy goes last but ahead of a trailing default. Any other value
	 * goes right after the last non-ALLOW policy, not counting a trailing default, or first if
	 * there is none.
	 */
	public static void addToPolicyOrder(String zaid, String policyId, int accessCtrl, Object nextId, Transferer.Method method) throws IAMException {
		
		Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
		List<String> policyIds = null;
		if(mapOrder != null) {
			policyIds = mapOrder.get("con_pol");
		}
		
		if(policyIds != null && !policyIds.isEmpty()) {
			
			// A PUT against a one-entry list returns without writing anything.
			if(Transferer.Method.PUT == method && policyIds.size() == 1) {
				return;
			}
			
			policyIds.remove(policyId);
			
			if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policyId)) {
				policyIds.add(policyId);
			}
			else {
				int index = -1;
				
				// The string "-1", an invalid value, or an ID not in the list all leave index at
				// -1, which means no insertion anchor.
				if(IAMUtil.isValid(nextId) && !"-1".equals(nextId) && policyIds.contains(nextId)) {
					index = policyIds.indexOf(nextId);
				}
				
				// The policy named by nextId is fetched only when it was found in the list.
				ConditionalPolicy nextPolicy = index != -1 ? Util.conditionalPolicyAPI.getConditionalPolicy(zaid, (String) nextId) : null;
				
				// Example: nextId sits at index 2 with access-control value 3 and accessCtrl is 2.
				// The policy is inserted at 2, which shifts the nextId policy to index 3.
				if(nextPolicy != null && nextPolicy.getAccessControl().getValue() >= accessCtrl) {
					policyIds.add(index, policyId);
				}
				else if(ConditionalPolicy.AccessControl.DENY.getValue()  == accessCtrl) {
					policyIds.add(0, policyId);
				}
				else if(ConditionalPolicy.AccessControl.ALLOW.getValue() != accessCtrl) {
					
					boolean isAdded = false;
					// A trailing default policy is excluded from the backward scan, so nothing is
					// inserted after it.
					int lastIndex = policyIds.size() - 1;
					if(lastIndex >= 0 && ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policyIds.get(lastIndex))) {
						lastIndex--;
					}
					
					// Scans backwards, passing over ALLOW policies and IDs whose lookup returns
					// null. Example: [d1,a1,DEFAULT] with d1 non-ALLOW and a1 ALLOW gives
					// lastIndex 1. a1 is skipped and d1 matches at 0, so the result is
					// [d1,p,a1,DEFAULT].
					for(index = lastIndex; index >= 0; index--) {
						nextPolicy = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, policyIds.get(index));
						if(nextPolicy != null && ConditionalPolicy.AccessControl.ALLOW != nextPolicy.getAccessControl()) {
							policyIds.add(index+1, policyId);
							isAdded = true;
							break;
						}
					}
					
					if(!isAdded) {
						policyIds.add(0, policyId);
					}
				}
				else {
					// Example: [d1,DEFAULT] becomes [d1,p,DEFAULT], while [d1] becomes [d1,p].
					int lastIndex = policyIds.size() - 1;
					if(lastIndex >= 0 && ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policyIds.get(lastIndex))) {
						policyIds.add(lastIndex, policyId);
					}
					else {
						policyIds.add(policyId);
					}
				}
			}
			
			// Saves the whole reordered list as one comma-joined value.
			RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"), 
			AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
		} else {
			// With no stored order, or an empty one, the order becomes this single policy ID.
			RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "conditional.policy.order"), 
			AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(policyId).build());
		}
	}
	
	/**
	 * For a geofencing location, the delete is rejected with IAMException O110 if its name exactly
	 * matches an entry in the comma-separated value of any location-type conditional access rule.
	 * Other resource or address types return the row unchanged. Entries are not trimmed, so a name
	 * preceded by a space does not match.
	 */
	public static Row handleLocationDelete(HandlerInfo handlerInfo) throws Exception {
		
		if(!Accounts.RESOURCE.LOCATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			return handlerInfo.getRow();
		}
			
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMLocation location = ado.getIAMLocation();
		
		if(location.getAddressType() == AccountsConstants.AddressType.GEOFENCING.getIntType()) {
			AccountsDataObject.IAMAccount iamAccount = ado.getIAMAccount();
			String zaid = iamAccount.getZaid();
			
			AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] conditionalAccessList = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) RestProtoUtil.GETS(Accounts.getConditionalAccessURI(zaid, "_@DOUBLE_SLASH@", ConditionalAccess.ConditionType.LOCATION.getValue()));
			if (conditionalAccessList!= null) {
				for(int i=0; i < conditionalAccessList.length; i++) {
					String[] names = conditionalAccessList[i].getConditionValue().split(",");
					for(int j=0; j < names.length; j++) {
						if(names[j].equals(location.getLocationName())) {
							throw new IAMException(IAMException.IAMErrorCode.O110);
						}
					}
				}
			}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Rejects deleting an IP ID that an IP-address conditional access rule still lists, by
	 * throwing IAMException IP103. For a complete-range delete, the check is skipped if this ID
	 * was already validated on the URI. Otherwise it is skipped when more than one row carries the
	 * ID.
	 */
	public static Row handleIPAddressDelete(HandlerInfo handlerInfo) throws Exception {
		
		Row row = handlerInfo.getRow();
		
		if(!Accounts.RESOURCE.IPADDRESS.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			return row;
		}
		
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		
		AccountsDataObject.IAMAccountIPAddress ipAddress = ado.getIAMAccountIPAddress();
		AccountsDataObject.IAMAccount iamAccount = ado.getIAMAccount();
		
		boolean isCompleteIpRange = "true".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute("delete.complete.iprange"));
		
		if(isCompleteIpRange) {
			if("true".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute(ipAddress.getIpId()+".exists.validated"))) {
				return row;
			}
		}
		else {
			// Counts rows with this IP ID, so the reference check runs only when at most one such
			// row exists.
			long count = RestProtoUtil.COUNT(Accounts.getIpAddressURI(iamAccount.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.IPADDRESS.IP_ID, ipAddress.getIpId())).build());
			if(count > 1) {
				return row;
			}
		}
		
		AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] conditionalAccessList = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) RestProtoUtil.GETS(Accounts.getConditionalAccessURI(iamAccount.getZaid(), "_@DOUBLE_SLASH@", ConditionalAccess.ConditionType.IP_ADDRESS.getValue()));
		
		if (conditionalAccessList!= null) {
			for(int i=0; i < conditionalAccessList.length; i++) {
				String[] ipIds = conditionalAccessList[i].getConditionValue().split(",");
				for(int j=0; j < ipIds.length; j++) {
					if(ipIds[j].equals(ipAddress.getIpId())) {
						throw new IAMException(IAMException.IAMErrorCode.IP103);
					}
				}
			}
		}
		
		// Marks the ID as validated, so later rows of a complete-range delete skip the lookup.
		handlerInfo.getURI().addAttribute(ipAddress.getIpId()+".exists.validated", "true");
		return row;
	}
	
	
	/**
	 * Refreshes the modified time of affected policies. A conditional access change updates its
	 * parent policy. An IP address change updates each policy whose IP-address condition lists
	 * that IP ID, at most once per IP ID per URI.
	 */
	public static void handleConditionalPolicyModifiedTime(HandlerInfo handlerInfo) throws Exception {
		
		if(Accounts.RESOURCE.CONDITIONALACCESS.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			AccountsProto.Account.ConditionalPolicy.ConditionalAccess condAccess = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) handlerInfo.getMessage();
			RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(condAccess.getParent().getZaid(), condAccess.getParent().getConditionId()), 
					AccountsProto.Account.ConditionalPolicy.newBuilder().setModifiedTime(System.currentTimeMillis()).build());
		}
		else if(Accounts.RESOURCE.IPADDRESS.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMAccount iamAccount = ado.getIAMAccount();
			
			String ipID = null;
			
			// On DELETE the IP ID is read from the message; otherwise it comes from the data
			// object.
			if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
				AccountsProto.Account.IpAddress ipAddProto = (AccountsProto.Account.IpAddress) handlerInfo.getMessage();
				ipID = ipAddProto.getIpId();
			}
			else {
				AccountsDataObject.IAMAccountIPAddress ipAdd = ado.getIAMAccountIPAddress();
				ipID = ipAdd.getIpId();
			}
			
			if("true".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute(ipID+".modifiedtime.updated"))) {
				return;
			}
			
			AccountsProto.Account.ConditionalPolicy[] policys = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(iamAccount.getZaid()).addSubResource(Accounts.RESOURCE.CONDITIONALACCESS.table()));
			
			if (policys != null) {
				List<String> policyIds = new ArrayList<>();
				for(AccountsProto.Account.ConditionalPolicy policy : policys) {
					if(policy.getConditionalAccessCount() > 0) {
						List<String> ids = null;
						List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> modeList = policy.getConditionalAccessList();
						// Only the first IP-address condition of each policy is examined.
						for(AccountsProto.Account.ConditionalPolicy.ConditionalAccess mode: modeList) {
						if(mode.getConditionType() == ConditionalAccess.ConditionType.IP_ADDRESS.getValue()) {
								ids = new ArrayList<String>(Arrays.asList(mode.getConditionValue().split(",")));
								break;
							}
						}
						if(ids != null && ids.contains(ipID)) {
							policyIds.add(policy.getConditionId());
						}
					}
				}
					
				if(!policyIds.isEmpty()) {
					// All matched policies are updated by one PUT using an IN criteria on their
					// IDs.
					RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(iamAccount.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Criteria.Comparator.IN, policyIds)).build(), 
							AccountsProto.Account.ConditionalPolicy.newBuilder().setModifiedTime(System.currentTimeMillis()).build());
				}
			}
			// The flag is set even when no policy matched or the lookup returned null.
			handlerInfo.getURI().addAttribute(ipID+".modifiedtime.updated", "true");
		}
	}
}
