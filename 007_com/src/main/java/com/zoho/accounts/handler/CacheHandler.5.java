package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgDomain;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountAddress;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.SystemResourceProto.UserAnnouncementStatus;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers that clear or refresh cached entries for service organisations, their members, roles, domains,
 * logos, addresses and app account services.
 */
public class CacheHandler {

	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * Clears cached entries after a ServiceOrgMember write. The message is the written member, and
	 * oldPutMessage is its previous value, which may be null. Keys are built with the parent's sub
	 * org type, not its org type.
	 */
	public static void clearCacheForServiceOrgMember(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgMember member = (ServiceOrgMember) message;
		int orgType = member.getParent().getSubOrgType();
		long zsoid = IAMUtil.getLong(member.getParent().getZsoid());
		long zuid = IAMUtil.getLong(member.getZuid());
		List<FieldDescriptor> columnsToConsider = new ArrayList<>(Arrays.asList(message.getDescriptorForType().findFieldByName("user_role"),
																				message.getDescriptorForType().findFieldByName("is_active")));
		// Only a PUT that has the previous value and passes isMinimalClearance over user_role and
		// is_active clears just the single member key. Any other operation, or a PUT without the
		// old message, takes the full clearance below.
		if(operation == Method.PUT && oldPutMessage != null && isMinimalClearance(oldPutMessage, message, columnsToConsider)) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, member.getParent().getZsoid(), zuid));
		} else {
			MemCacheInternalUtil.clearSerivceOrgMember(orgType, zsoid, zuid);
			MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(orgType, member.getParent().getZsoid(), zuid);

			// The parent's org type may differ from the sub org type, so clear for it as well
			MemCacheInternalUtil.clearSerivceOrgMember(member.getParent().getOrgType(), zsoid, zuid);
		}

		// For this user type, member list keys are built for the current is_active value and, when
		// an old message exists, for the previous one too. A status change then drops both the
		// list the member left and the one it joined.
		if(member.getUserType() == 4) {

			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid));
			List<MemCacheKey> keys = new ArrayList<>();
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", member.getIsActive(), 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", member.getIsActive(), 2));
			if(oldPutMessage!=null) {
				ServiceOrgMember oldMember = (ServiceOrgMember) oldPutMessage;
				int oldMemberStatus = oldMember.getIsActive();
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", oldMemberStatus, 0));
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", oldMemberStatus, 2));
				ServiceOrgMemberRole[] memberRoles;
				try {
					// Role-specific lists are looked up only for the old status. If the lookup
					// fails, it is logged and the keys gathered so far are still cleared.
					memberRoles = AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(member.getParent().getOrgType()), Long.valueOf(zsoid), Integer.valueOf(orgType), Long.valueOf(zuid)).GETS();
					if (memberRoles != null) {
						for(ServiceOrgMemberRole role : memberRoles) {
							keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), role.getZarid(), oldMemberStatus, 0));
							keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), role.getZarid(), oldMemberStatus, 2));
						}
					}
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING, "Exception while getting ServiceOrgMember Role zsoid {0}, zuid {1} :: ex - {2}", new Object[]{zsoid,zuid,e});
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
	}

	/**
	 * Clears cached entries after a ServiceOrgMemberRole write. The member key, the "-1" role
	 * lists and the lists for this zarid are cleared, each for variants 0 and 2.
	 */
	public static void clearCacheForServiceOrgMemberRole(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgMemberRole memberRole = (ServiceOrgMemberRole)message;
		int orgType = memberRole.getParent().getSubOrgType();
		long zsoid = IAMUtil.getLong(memberRole.getParent().getZsoid());

		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();

		keys.add(MemCacheConstants.getServiceOrgMemberKey(orgType, memberRole.getParent().getZsoid(), memberRole.getParent().getZuid()));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),"-1", 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),"-1", 2));

		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(), 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(), 2));

		// Lists are cleared for both status values 0 and 1, so the role change drops out of them
		// whatever the member's status is.
		final int[] memberStatus = { 0, 1 };

		for(int status : memberStatus ) {
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(),status, 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(),status, 2));
		}

		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);

		// The member count and iterator keys are cleared separately from the batch above.
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, memberRole.getParent().getZsoid()));
		MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(orgType, memberRole.getParent().getZsoid(), IAMUtil.getLong(memberRole.getParent().getZuid()));
	}

	/**
	 * Clears the domain entry for the written message. On PUT, the previous domain is also
	 * cleared, but only when its name differs, since an equal name was already cleared.
	 */
	public static void clearCacheForServiceOrgDomain(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgDomain domain = (ServiceOrgDomain)message;
		MemCacheInternalUtil.clearSerivceOrgDomain(domain.getParent().getOrgType(), IAMUtil.getLong(domain.getZsoid()), domain.getDomain(), domain.getEnvironment());
		if(oldPutMessage != null) {
			ServiceOrgDomain olddomain = (ServiceOrgDomain) oldPutMessage;
			if(!olddomain.getDomain().equals(domain.getDomain())) {
				MemCacheInternalUtil.clearSerivceOrgDomain(olddomain.getParent().getOrgType(), IAMUtil.getLong(olddomain.getZsoid()), olddomain.getDomain(), domain.getEnvironment());
			}
		}
	}

	public static void clearCacheForServiceOrgProperties(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgProperties props = (ServiceOrgProperties)message;
		MemCacheInternalUtil.clearSerivceOrgProperties(props.getParent().getOrgType(),IAMUtil.getLong(props.getParent().getZsoid()));
	}

	public static void clearCacheForServiceOrgZAID(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgZAID serviceOrgZAID = (ServiceOrgZAID)message;
		MemCacheInternalUtil.clearSerivceOrgZAID(serviceOrgZAID.getParent().getOrgType(), IAMUtil.getLong(serviceOrgZAID.getParent().getZsoid()), IAMUtil.getLong(serviceOrgZAID.getZaid()));
	}

	public static void clearCacheForServiceOrgAccountMapping(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgAccountMapping soam = (ServiceOrgAccountMapping)message;
		soam.getParent().getOrgType();
		MemCacheInternalUtil.clearServiceOrgAccountMapping(soam.getParent().getOrgType(), IAMUtil.getLong(soam.getParent().getZsoid()), soam.getAccountType(), soam.getAccountName());
	}

	public static void clearCacheForServiceOrgLogo(Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object before narrowing to ServiceOrgLogo.
		ServiceOrgLogo sol = (ServiceOrgLogo)(Object)message;
		long zsoid = IAMUtil.getLong(sol.getParent().getZsoid());
		List<MemCacheKey> keys = new ArrayList<>(2);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zsoid));
		keys.add(MemCacheConstants.getServiceOrgLogoInfoKey(sol.getParent().getOrgType(), zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		// Both the logo key and the logo info key are cleared, and then the stored photo for the
		// zsoid is deleted.
		MemCacheInternalUtil.deletePhoto(sol.getParent().getZsoid());
	}

	public static void clearCacheForUserAnnouncementStatus(Method operation, Message message, Message oldPutMessage) throws Exception {
		UserAnnouncementStatus uas = (UserAnnouncementStatus)message;
		// Only DELETE removes the entry. Every other operation writes the message into the cache,
		// so the cached status follows the latest write.
		if( operation == Method.DELETE ) {
			MemCacheKey key = MemCacheInternalUtil.getUserAnnouncementKey( uas.getZuid(), uas.getAnnouncementId() );
			MemCacheInternalUtil.clear( MemCacheConstants.ANNOUNCEMENT, key );
		} else {
			MemCacheKey key = MemCacheInternalUtil.getUserAnnouncementKey( uas.getZuid(), uas.getAnnouncementId() );
			MemCacheInternalUtil.putMessage( MemCacheConstants.ANNOUNCEMENT, key, message );
		}
	}

	public static void clearCacheForServiceOrgAddress(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgAddress soa = (ServiceOrgAddress)message;
		MemCacheKey mkey =MemCacheConstants.getServiceOrgAddressKey( soa.getParent().getOrgType() , IAMUtil.getLong(soa.getParent().getZsoid()) , soa.getAddressType());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
	}

	public static void clearCacheForAppAccountAddress(Method operation,Message message,Message oldPutMessage) {
		AppAccountAddress aaa = (AppAccountAddress)message;
		try {
			// The app account is fetched so its service type can serve as the org type. The zaaid
			// fills the zsoid slot, matching the shape of the ServiceOrgAddress key. Any exception
			// from the lookup or the clear is swallowed, and no clear happens.
			AppAccount aap = Util.appAccountAPI.getAppAccount(Long.parseLong(aaa.getParent().getZaaid()));
			MemCacheKey mkey =MemCacheConstants.getServiceOrgAddressKey(aap.getServiceType() , IAMUtil.getLong(aaa.getParent().getZaaid()) , aaa.getAddressType());
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
		}catch(Exception e) {
		}
	}

	public static void clearCacheForAppAccountService(Method operation, Message message, Message oldPutMessage) {
		AppAccountService aam = (AppAccountService)message;
		MemCacheInternalUtil.clearAppAccountService(aam.getParent().getZaid() , IAMUtil.getLong(aam.getParent().getZaaid()) , aam.getAppName());
		// OAuth tickets for the zaaid are dropped whenever any service of the app account is
		// written.
		MemCacheInternalUtil.clearOAuthTickets(aam.getParent().getZaaid(), null, false, true);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.
				getServiceOrgKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid())));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.
				getAppAccountServiceListKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaid())));
	}

	public static void clearCacheForAppAccountServiceInfo(Method operation, Message message, Message oldPutMessage) {
		AppAccountServiceInfo accountServiceInfo = null;

		// On a PUT with the previous value, the key is derived from the old message, so only the
		// entry under the previous sub service type and zaaid is cleared.
		if(operation == Method.PUT && oldPutMessage != null) {
			accountServiceInfo = (AppAccountServiceInfo)oldPutMessage;
		} else {
			accountServiceInfo = (AppAccountServiceInfo)message;
		}
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(accountServiceInfo.getParent().getSubServiceType(), IAMUtil.getLong(accountServiceInfo.getParent().getZaaid())));
	}

	/**
	 * Clears cached entries after an AccountMember write. The minimal check compares zarid and
	 * is_active.
	 */
	public static void clearCacheForAccountMember(Method operation, Message message, Message oldPutMessage) {
		List<FieldDescriptor> columnsToConsider = new ArrayList<>(Arrays.asList(message.getDescriptorForType().findFieldByName("zarid"),
																				message.getDescriptorForType().findFieldByName("is_active")));
		AccountMember aam = (AccountMember) message;
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(aam.getParent().getSubServiceType());

		// When the sub service type has no related service names, only the trailing
		// clearServiceOrgMember and iterator clears run.
		if(apps != null) {
			List<MemCacheKey> keys = new ArrayList<>(4);
			// The minimal path clears the member and account member keys for the new and old apps,
			// then returns. It skips the list keys, the credentials key and the trailing clears.
			if(operation == Method.PUT && oldPutMessage != null && isMinimalClearance(oldPutMessage, message, columnsToConsider)) {
				for(String appName : apps) {
					keys.add(MemCacheConstants.getServiceOrgMemberKey(aam.getParent().getSubServiceType(), (aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid())));
					keys.add(MemCacheConstants.getAccountMemberKey((IAMUtil.getLong(aam.getParent().getZaaid())), (IAMUtil.getLong(aam.getZid())), appName));
				}
				AccountMember oldaam = (AccountMember) oldPutMessage;
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
				for(String oldappName : oldApps ) {
					keys.add(MemCacheConstants.getServiceOrgMemberKey(oldaam.getParent().getSubServiceType(), (oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getZid())));
					keys.add(MemCacheConstants.getAccountMemberKey((IAMUtil.getLong(oldaam.getParent().getZaaid())), (IAMUtil.getLong(oldaam.getZid())), oldappName));
				}
				MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
				return;
			} else { //Clearing other entries
				for(String appName : apps ) {
					MemCacheInternalUtil.clearAllAccountMember(IAMUtil.getLong(aam.getParent().getZaid()),IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()) , appName);
					// For each app, list keys are built for the member's status, for -1, and for
					// both of those combined with the zarid.
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive(), aam.getZarid()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1, aam.getZarid()));

				}
				// The old status and zarid lists, and the old member entry, are cleared too, so a
				// member moved between lists leaves no stale list behind.
				if(operation == Method.PUT && oldPutMessage != null) {
					AccountMember oldaam = (AccountMember) oldPutMessage;
					List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
					for(String oldappName : oldApps ) {
						keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, oldaam.getIsActive()));
						keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, oldaam.getIsActive(), oldaam.getZarid()));
						keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, -1, oldaam.getZarid()));

					}
					MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getZid()), oldaam.getIsActive(),oldaam.getZarid(), false);
				}
				// The credentials key joins the same batch. On this path the batch is cleared
				// under APPACCOUNT, while the minimal path clears under SERVICEORG.
				keys.add(MemCacheConstants.getAppAccountKeyCredentails((IAMUtil.getLong(aam.getParent().getZaaid()))));
				MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
			}
		}
		// This runs on every path except the minimal one, including when no related service names
		// were found.
		MemCacheInternalUtil.clearServiceOrgMember(aam.getParent().getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()), aam.getIsActive(),aam.getZarid(), false);
		MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(aam.getParent().getSubServiceType(), aam.getParent().getZaaid(), IAMUtil.getLong(aam.getZid()));
	}

}
