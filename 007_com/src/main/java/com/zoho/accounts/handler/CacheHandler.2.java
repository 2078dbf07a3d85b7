package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RadiusUtil.RadiusEntity;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsConstants.GroupType;
import com.zoho.accounts.AccountsConstants.OrgDomainType;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.AccountsProto.Account.Group.GroupMember;
import com.zoho.accounts.AccountsProto.Account.Group.GroupProperties;
import com.zoho.accounts.AccountsProto.Account.Location;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.AccountsProto.Account.User.UserLocation;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsInternalPolicy;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that clear cached entries for groups, domains, locations,
 * policies and auth domains after a change.
 */
public class CacheHandler
{
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());
	
	/**
	 * Clears membership caches after a group member is added, updated or removed. message must be
	 * a GroupMember. oldPutMessage may be null.
	 */
	public static void clearCacheForGroupMember(Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		GroupMember grpMem = (GroupMember)message;
		GroupMember oldGrpMem = (GroupMember)oldPutMessage;
		boolean isPersonalGrp = AccountsConstants.PERSONAL_GROUP_SPACE.equals(grpMem.getParent().getZaid());
		long zgid = IAMUtil.getLong(grpMem.getParent().getZgid());
		long zuid = IAMUtil.getLong(grpMem.getZuid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getGroupMemberKey(zgid, zuid));
		keys.add(MemCacheConstants.getDirectGroupMemberKey(grpMem.getParent().getZgid(), grpMem.getZuid()));
		// Both the -1 variant and the variant for the new moderator flag are cleared. The line
		// below also clears the old flag's list, so a PUT that flips moderator status drops the
		// lists on both sides.
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, -1));
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, grpMem.getIsModerator()));
		if(oldGrpMem != null)
		{
			keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(oldGrpMem.getParent().getZgid(),-1, oldGrpMem.getIsModerator()));
		}
		// A PUT clears only the entries above. Parent-group membership, counts, user group lists,
		// auth domains, TFA, SAML and conditional-access keys are cleared only for other
		// operations.
		if(operation != Method.PUT)
		{
			if(!isPersonalGrp)
			{
				// For an ordinary group, this member's key under every ancestor group is also
				// dropped. Personal-space groups skip the parent walk.
				List<Long> parents = Util.GROUPAPI.getAllParentGroupIDs(zgid);
				if(parents != null && !parents.isEmpty())
				{
					for(Long ZGID : parents)
					{
						keys.add(MemCacheConstants.getGroupMemberKey(ZGID, zuid));
					}
				}
			}
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, grpMem.getParent().getZaid(), false);
			keys.add(MemCacheConstants.getDirectGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
			MemCacheInternalUtil.clearGroupMemberListKey(zgid);
			// the member is itself a group, so its zuid is a zgid
			if(grpMem.getType() == 2)
			{
				keys.add(MemCacheConstants.getSubGroupZGIDsKey(zgid));
				keys.add(MemCacheConstants.getSubGroupKey(zgid));
				keys.add(MemCacheConstants.getSubGroupCountKey(zgid));
				keys.add(MemCacheConstants.getAllSubGroupZGIDsKey(zgid));
				keys.add(MemCacheConstants.getDirectParentZGIDsKey(zuid));
				keys.add(MemCacheConstants.getParentZGIDsKey(zuid));
				List<MemCacheKey> subGrpMemkeys = null;
				// zuid is a group id here. Each of its members is reached through zgid, so each
				// one's group list and membership key under zgid are cleared. These are cleared in
				// their own call, before the main key list.
				List<Long> memberIDs = MemCacheInternalUtil.loadGroupMemberIDs(zuid);
				if(memberIDs != null)
				{
					subGrpMemkeys = new ArrayList<MemCacheKey>();
					for(Long Zuid : memberIDs)
					{
						MemCacheInternalUtil.clearUserGroupsListKey(Zuid, grpMem.getParent().getZaid(), false);
						subGrpMemkeys.add(MemCacheConstants.getGroupMemberKey(zgid, Zuid));
					}
					if(!subGrpMemkeys.isEmpty())
					{
						MemCacheInternalUtil.clear(MemCacheConstants.GROUP, subGrpMemkeys);
					}
				}
				Group subG = Util.GROUPAPI.getGroup(zuid);
				// Member id and count entries of the sub-group itself are cleared only when it is
				// a department.
				if(subG != null && subG.getType() == GroupType.DEPARTMENT.getType())
				{
					keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zuid));
					keys.add(MemCacheConstants.getGroupMembersCountKey(zuid));
					MemCacheInternalUtil.clearGroupMemberListKey(zuid);
				}
				MemCacheInternalUtil.clearParentGroupsListKey(zuid);
			}
			if(!isPersonalGrp)
			{
				String zuidStr = String.valueOf(zuid);
				List<MemCacheKey> authDomainkeys = new ArrayList<MemCacheKey>(2);
				authDomainkeys.add(MemCacheConstants.getUserAuthDomainsKey(zuidStr, true));
				authDomainkeys.add(MemCacheConstants.getUserAuthDomainsKey(zuidStr, false));
				MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, authDomainkeys);
				
				List<MemCacheKey> userkeys = new ArrayList<MemCacheKey>(3);
				userkeys.add(MemCacheConstants.getIsTFAEnabledKey(zuid));
				userkeys.add(MemCacheConstants.getIsTFAEnabledV1Key(zuidStr));
				userkeys.addAll(MemCacheInternalUtil.getMailClientKeys(zuidStr));
				MemCacheInternalUtil.clear(MemCacheConstants.USER, userkeys);
				
				// This looks up a SAML SP user matching this member. When none is found, no
				// app-account keys are touched.
				SAMLSpUser samlUser = (SAMLSpUser)RestProtoUtil.GET(Accounts.getSAMLSpUserURI(grpMem.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType()).and(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid))).build());
				if(samlUser != null)
				{
					List<MemCacheKey> samlKeys = new ArrayList<MemCacheKey>(3);
					samlKeys.add(MemCacheConstants.getSamlUserAppsKey(samlUser.getParent().getZaaid(), zuidStr));
					AppAccount appAcc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(samlUser.getParent().getZaid(), samlUser.getParent().getZaaid()));
					// The service-provider key needs the app account's service type, so it is
					// added only when that account is found.
					if(appAcc != null)
					{
						samlKeys.add(MemCacheConstants.getUsersServiceProviderListKey(appAcc.getServiceType(), samlUser.getParent().getZaaid(), zuidStr));
					}
					samlKeys.add(MemCacheConstants.getOIDCUserAppsKey(samlUser.getParent().getZaaid(), zuidStr));
					MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, samlKeys);
				}
				List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
				keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(zuid)));
				keyList.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(zuid)));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.CLIENT));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.SSID));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.POLICY));
				MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
			}
		}
		// The collected group keys are cleared last, in one call, after all the side caches above.
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}
	
	public static void clearCacheForGroupProperties(Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		GroupProperties grpProp = (GroupProperties)message;
		long zgid = IAMUtil.getLong(grpProp.getParent().getZgid());
		String propName = grpProp.getPropName();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getGroupPropertyKey(zgid,propName));
		// A change to either of these two properties clears the member id list, count and member
		// list along with the property entry.
		if(propName.equals(AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName()) || propName.equals(AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName()))
		{
			keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
			MemCacheInternalUtil.clearGroupMemberListKey(zgid);
		}
		if(operation == Method.PUT)
		{
			// A PUT may rename the property, so the entry under the old name is cleared as well.
			GroupProperties oldgrpProp = (GroupProperties)oldPutMessage;
			if(oldgrpProp != null)
			{
				keys.add(MemCacheConstants.getGroupPropertyKey(zgid,oldgrpProp.getPropName()));
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}
	
	public static void clearCacheForGroupInvitation(Method operation, Message message, Message oldPutMessage)
	{
		GroupInvitation grpInv = (GroupInvitation)message;
		long zgid = IAMUtil.getLong(grpInv.getParent().getZgid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(6);
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));
		keys.add(MemCacheConstants.getGroupInvitedMemberIDsKey(zgid));
		keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
		keys.add(MemCacheConstants.getGroupInvitedMemberEmailsKey(zgid));
		long zuid = IAMUtil.getLong(grpInv.getInviteZuid());
		// A zuid of -1 is treated as having no invited user, for example an invite by email only.
		// Then no per-user keys are cleared.
		if(zuid != -1)
		{
			keys.add(MemCacheConstants.getGroupInvitedMemberKey(zgid, grpInv.getInviteZuid()));
			keys.add(MemCacheConstants.getUserInvitedGroupListKey(zuid));
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, grpInv.getParent().getZaid(), false);
		}
		if(grpInv.hasInviteEmailId())
		{
			keys.add(MemCacheConstants.getGroupInvitedMemberKey(zgid, grpInv.getInviteEmailId()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys); 
	}
	
	public static void clearCacheForDomain(Method operation, Message message, Message oldPutMessage)
	{
		Domain domain = (Domain)message;
		String zoid = domain.getParent().getZaid();
		long zoidL = IAMUtil.getLong(zoid);
		// && binds tighter than ||. On PUT this runs only when the verified flag changed, and
		// oldPutMessage must then be a non-null Domain. Otherwise it runs only when the domain is
		// verified.
		if(operation == Method.PUT && domain.getIsVerified() != ((Domain)oldPutMessage).getIsVerified()
				|| operation != Method.PUT && domain.getIsVerified())
		{
			try 
			{
				List<OrgDomain> allDomains = Util.ORGAPI.getAllOrgDomain(zoidL, OrgDomainType.ALL);
				if(allDomains != null && !allDomains.isEmpty())
				{
					for(OrgDomain orgDomain : allDomains)
					{
						// The leading dot limits the match to real subdomains. With domain
						// "example.com", "mail.example.com" matches but "myexample.com" does not.
						// Only subdomains whose verified flag differs from this domain's are
						// cleared.
						if(orgDomain.getDomainName().endsWith("."+domain.getDomain()) && domain.getIsVerified() != orgDomain.isVerified())
						{
							MemCacheInternalUtil.clearOrgDomainObject(orgDomain.getDomainName(), zoid);
						}
					}
				}
			}
			catch (IAMException e)
			{
				LOGGER.log(Level.WARNING, "!!Exception while clearing OrgDomain cache", e);
			}
		}
		MemCacheInternalUtil.clearOrgDomainObject(domain.getDomain(), zoid);
		if(operation != Method.PUT)
		{
			List<MemCacheKey> memCacheKeys = new ArrayList<MemCacheKey>();
			memCacheKeys.add(MemCacheConstants.getClientOrgDomainListKey(zoidL));
			for(OrgDomainType type : OrgDomainType.values())
			{
				// List keys are cleared only for types with a non-negative code.
				if(type.getType() >= 0)
				{
					memCacheKeys.add(MemCacheConstants.getOrgDomainListKey(zoidL, type.getType()));
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.ORG_DOMAIN, memCacheKeys);
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgScreenNameKey(domain.getDomain()));
		}
		// This runs for every operation, PUT included.
		MemCacheInternalUtil.clearPartnerAccount(domain);
	}
	
	public static void clearCacheForLocation(Method operation, Message message, Message oldPutMessage)
	{
		Location loc = (Location) message;
		long zoid = IAMUtil.getLong(loc.getParent().getZaid());

		// The old location name is cleared on PUT too, so a rename leaves no entry under either
		// name.
		if(loc != null)
		{
			MemCacheInternalUtil.clearOrgLocationObject(zoid, loc.getLocationName());
		}
		
		if(operation == Method.PUT)
		{
			Location oldLoc = (Location) oldPutMessage;
			if(oldLoc != null) 
			{
				MemCacheInternalUtil.clearOrgLocationObject(zoid, oldLoc.getLocationName());
			}
		}
		// Only geofencing addresses remove the "con_pol" field from the org's auth-policy
		// modified-time map.
		if(AddressType.GEOFENCING.getIntType() == loc.getAddressType())
		{
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(loc.getParent().getZaid()),"con_pol");
		}
		MemCacheInternalUtil.clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(zoid));
	}
	
	public static void clearCacheForUserLocation(Method operation, Message message, Message oldPutMessage)
	{
		UserLocation addr = (UserLocation) message;
		long zuid = IAMUtil.getLong(addr.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER_ADDRESS, MemCacheConstants.getUserWorkAddressKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
	}
	
	public static void clearCacheForPolicy(Method operation, Message message, Message oldPutMessage)
	{
		Policy pol = (Policy)message;
		String ZOID = pol.getParent().getZaid();
		MemCacheInternalUtil.clearOrgPolicyObject(IAMUtil.getLong(ZOID));
		MemCacheInternalUtil.clearPolicyInMap(ZOID, OrgPolicy.Policy.getPolicy(pol.getPolicyKey()));
		String policyKey=pol.getPolicyKey();
		// The key is upper-cased before the suffix test and before the service name is taken from
		// it.
		policyKey=policyKey.toUpperCase();
		if(policyKey.endsWith(AccountsInternalPolicy.APP_ACCOUNT_COUNT_SUFFIX.getPolicyName()))
		{
			List<MemCacheKey> memCacheKeys = new ArrayList<MemCacheKey>();
			// The service name is the text before the first underscore: "ABC_X" gives "ABC". The
			// count key is cleared both by that name and by the org type derived from it.
			String serviceName=policyKey.split("_")[0];
			memCacheKeys.add(MemCacheConstants.getAppAccountCountKey(pol.getParent().getZaid(),serviceName));
			int orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName,true);
			memCacheKeys.add(MemCacheConstants.getAppAccountCountKey(orgType, pol.getParent().getZaid()));
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, memCacheKeys);
		}
	}
	
	public static void clearCacheForAuthDomain(Method operation, Message message, Message oldPutMessage)
	{
		AuthDomain ad = (AuthDomain)message;
		long zaidL = IAMUtil.getLong(ad.getParent().getZaid());
		// Org-wide password policy entries are cleared only when the default auth domain changes.
		if (AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(ad.getDomainName()))
		{
			MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaidL));
			MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY_VO, MemCacheConstants.getAuthDomainPwdPolicyVOKey(String.valueOf(zaidL), ad.getDomainName()));
		}
		MemCacheInternalUtil.clearAuthDomainKey(zaidL, ad.getDomainName());
		boolean isTFAClearanceNeeded = false;
		if (operation == Method.PUT)
        {
			// The flag is read by field name from both messages. A null value becomes "null",
			// which parses as false. TFA-related entries are cleared only when a PUT flips the
			// enabled state.
			boolean oldadEnabled = Boolean.parseBoolean(String.valueOf(oldPutMessage.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			boolean adEnabled = Boolean.parseBoolean(String.valueOf(message.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			isTFAClearanceNeeded = adEnabled != oldadEnabled;
        }
		MemCacheInternalUtil.clearUserAuthDomainKeys(operation, ad, isTFAClearanceNeeded);
	}
	public static void clearCacheForPasswordPolicy(Method operation, Message message, Message oldPutMessage)
	{
		PasswordPolicy pp = (PasswordPolicy)message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getPasswordPolicyKey(IAMUtil.getLong(pp.getParent().getZaid())));
		keys.add(MemCacheConstants.getAuthDomainPwdPolicyKey(pp.getParent().getZaid(), pp.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, keys);
		// The value-object entry lives in a separate namespace, so it is cleared in its own call.
		MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY_VO, MemCacheConstants.getAuthDomainPwdPolicyVOKey(pp.getParent().getZaid(), pp.getParent().getDomainName()));
	}
	
	public static void clearCacheForAuthorizedIp(Method operation, Message message, Message oldPutMessage)
	{
		AuthorizedIp aip = (AuthorizedIp)message;
		long zaidL = IAMUtil.getLong(aip.getParent().getZaid());
		MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(zaidL));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAuthDomainIPListKey(String.valueOf(zaidL), aip.getParent().getDomainName()));
		keys.add(MemCacheConstants.getOrgAuthDomainsKey(String.valueOf(zaidL)));
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
		// Besides the org and auth-domain IP lists, each user's auth-domain list for this domain
		// is cleared.
		MemCacheInternalUtil.clearAllUsersAuthDomainListForUserKey(zaidL,aip.getParent().getDomainName());
	}
	 
	public static void clearCacheForSaml(Method operation, Message message ,Message oldPutMessage)
	{
		AuthDomain.Saml saml = (AuthDomain.Saml)message;
		// All org objects are cleared before the two SAML-specific ORG keys.
		MemCacheInternalUtil.clearAllOrgObject(IAMUtil.getLong(saml.getParent().getZaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(saml.getParent().getZaid(), saml.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(saml.getParent().getZaid()));
	}
	
}
