package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Static handlers that clear memory-cache entries after a change to an account, user, or related record.
 */
public class CacheHandler {
	
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * On PUT, oldPutMessage is cast to Account and must be non-null. Other operations never read
	 * it.
	 */
	public static void clearCacheForAccount(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account account = (AccountsProto.Account) message;
		long zoid = IAMUtil.getLong(account.getZaid());
		
		if (operation == Transferer.Method.PUT) 
		{
			AccountsProto.Account oldAccount = (AccountsProto.Account) oldPutMessage;
			boolean isAccountTypeChanged = !account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType());
			// True when the enabled flag flipped in either direction. Only a change of state
			// counts, not its current value.
			boolean isAccountStatusChanged = (account.getIsEnabled() && !oldAccount.getIsEnabled())
				|| (!account.getIsEnabled() && (oldAccount.getIsEnabled()));
			// A type or enabled change widens the clear to every org object and every org
			// user-list key. Any other PUT clears only the ORG entry keyed by zoid.
			if(isAccountTypeChanged || isAccountStatusChanged){
				MemCacheInternalUtil.clearAllOrgObject(zoid);
				MemCacheInternalUtil.clearAllOrgUsersListKeys(zoid);
			}
			else {
				MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(zoid));
			}
			
			// When the creator changes, the cached user VOs of both the old and the new creator
			// are cleared. The hasCreatedBy checks keep an unset field from being parsed as a user
			// id.
			if (!account.getCreatedBy().equals(oldAccount.getCreatedBy())) {
				if (oldAccount.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(oldAccount.getZaid(), IAMUtil.getLong(oldAccount.getCreatedBy()));
				}
				if (account.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(account.getZaid(), IAMUtil.getLong(account.getCreatedBy()));
				}
			}
			// The partner entry is cleared only when the type changes and either side is PARTNER.
			// A difference in letter case alone does not count as a type change.
			if(!account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType()) && (account.getAccountType().equals(AccountsConstants.AccountType.PARTNER) || (oldAccount.getAccountType().equals(AccountsConstants.AccountType.PARTNER)))) {
				MemCacheInternalUtil.clearPartnerAccount(account);
			}
		}
		else {
			// POST, DELETE and any other non-PUT operation clear the org entry and org policy
			// unconditionally.
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(zoid));
			MemCacheInternalUtil.clearOrgPolicyObject(zoid);
			if (account.hasCreatedBy()) {
				MemCacheInternalUtil.clearAllUserVOs(account.getZaid(), IAMUtil.getLong(account.getCreatedBy()));
			}
			if(account.getAccountType().equals(AccountsConstants.AccountType.PARTNER)) {
				MemCacheInternalUtil.clearPartnerAccount(account);
			}
		}		
	}

	public static void clearCacheForUser(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User user = (AccountsProto.Account.User) message;
		String zaid = user.getParent().getZaid();
		long zuid = IAMUtil.getLong(user.getZuid());
		// User VO keys are cleared for every operation, before branching on it.
		MemCacheInternalUtil.clearUserVOKeys(zaid, user.getZuid());

		if (operation == Transferer.Method.PUT) {
			// Every user PUT drops tickets and OAuth tickets, whether or not a relevant field
			// changed.
			MemCacheInternalUtil.clearAllTickets(zaid, zuid);
			MemCacheInternalUtil.clearOAuthTickets(user.getZuid(), null, true, true);

			AccountsProto.Account.User oldUser = (AccountsProto.Account.User) oldPutMessage;
			// A status change clears org user lists, the user's account lists and the cached
			// password hash.
			if (user.getUserStatus() != oldUser.getUserStatus()) {
				MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
				MemCacheInternalUtil.clearAllUserAccounts(zuid);
				MemCacheInternalUtil.clearUsedUserAccounts(zuid);
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
				keys.add(MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));
				MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);	
			}
		} else {
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, user.getParent().getZaid(), false);
			MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
			MemCacheInternalUtil.clearAllUserAccounts(zuid);
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
		// Auth-domain and conditional-access keys are cleared on DELETE, or on PUT when the role
		// changed. POST never clears them.
		if((operation == Transferer.Method.PUT && ((AccountsProto.Account.User)oldPutMessage).getUserRole() != user.getUserRole()) || (operation == Transferer.Method.DELETE)) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
			// Both variants of the auth-domains key are built, one per boolean flag, so neither
			// form stays cached.
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), true));
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), false));
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
			List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
			keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(zuid)));
			keyList.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(zuid)));
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
		}
	}

	public static void clearCacheForUserInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserInfo userInfo = (AccountsProto.Account.User.UserInfo) message;
		// A null message is skipped. The operation and old message are not consulted.
		if (userInfo != null) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER,
					MemCacheConstants.getUserInfoKey(userInfo.getParent().getZuid()));
		}
	}
	
	public static void clearCacheForAccountIntegrationDetails(Transferer.Method operation, Message message,
			Message oldPutMessage) {
		AccountsProto.Account.AccountIntegrationDetails userInfo = (AccountsProto.Account.AccountIntegrationDetails) message;
		if (userInfo != null) {
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT,
					MemCacheConstants.getIsPortalIntegrationEnabledKey(userInfo.getParent().getZaid(),userInfo.getIntegrationName()));
		}
	}

	public static void clearCacheForUserEmail(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) message;
		boolean clearOAuthCache = false;
		MemCacheInternalUtil.clearAllUserVOs(ue.getParent().getZaid(), IAMUtil.getLong(ue.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getUserEmailKey(ue.getEmailId()));
		keys.add(MemCacheConstants.getClientUserKey(ue.getParent().getZaid(), ue.getEmailId()));
		keys.add(MemCacheConstants.getClientAppUserKey(ue.getParent().getZuid()));
		
		// When an old record is present, keys for the old address are cleared too, so a changed
		// email is not still resolved under its previous value.
		if (oldPutMessage != null) {
			AccountsProto.Account.User.UserEmail oldue = (AccountsProto.Account.User.UserEmail) oldPutMessage;
			keys.add(MemCacheConstants.getUserEmailKey(oldue.getEmailId()));
			keys.add(MemCacheConstants.getClientUserKey(oldue.getParent().getZaid(), oldue.getEmailId()));
			// OAuth tickets are also cleared when the old record was primary and unverified and
			// the new one is verified.
			if (oldue.getIsPrimary() && !oldue.getIsVerified() && ue.getIsVerified()) {
				clearOAuthCache = true;
			}
		}
		if (clearOAuthCache || operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clearOAuthTickets(ue.getParent().getZuid(), null, true, true);
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		Util.clearUserCache(ue.getParent().getZuid());
	}

	public static void clearCacheForScreenName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(sn.getParent().getZaid(), IAMUtil.getLong(sn.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName()));
		// This tests whether the flag is present, not its value.
		if(sn.hasIsZohoEmailId())
		{
			// The pattern is split on a literal '|', and a key is added for the screen name at
			// each domain. Example: "a|b" gives name@a and name@b.
			for(String bDomain : IAMUtil.getBlockedEmailDomainsPattern().split("\\|"))
			{
				keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName() + '@' + bDomain));
			}
		}
		// The email-style keys are cleared only on POST with the flag true. The client user key
		// below is cleared for every operation.
		if (operation == Transferer.Method.POST && sn.getIsZohoEmailId())
		{
			MemCacheInternalUtil.clearOAuthTickets(sn.getParent().getZuid(), null, true, false);
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(sn.getParent().getZaid(), sn.getScreenName()));
	}

	public static void clearCacheForMobileScreenName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.MobileScreenName msn = (AccountsProto.Account.User.MobileScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(msn.getParent().getZaid(), IAMUtil.getLong(msn.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getUserEmailKey(msn.getMobileScreenName()));
		keys.add(MemCacheConstants.getClientUserKey(msn.getParent().getZaid(), msn.getMobileScreenName()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);

		MemCacheInternalUtil.clearOAuthTickets(msn.getParent().getZuid(), null, true, false);	
	}

	public static void clearCacheForPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.Preference p = (AccountsProto.Account.User.Preference) message;
		String zaid = p.getParent().getZaid();
		String zuid = p.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(zuid)));
		// oldPutMessage is cast only on PUT. Other operations leave it unread.
		if (operation == Transferer.Method.PUT && ((AccountsProto.Account.User.Preference) oldPutMessage).getTfaPrefOption() != (p.getTfaPrefOption())) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
		// Non-PUT operations always clear user VOs. PUT clears them only when alwaysSecure
		// changed.
		if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.Preference) oldPutMessage).getAlwaysSecure() != (p.getAlwaysSecure()))
		{
			MemCacheInternalUtil.clearAllUserVOs(p.getParent().getZaid(), IAMUtil.getLong(zuid));
		}
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(zuid)));
		keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(zuid)));
		// Mail-client keys are derived from zuid and cleared in the same batch as the TFA keys.
		keys.addAll(MemCacheInternalUtil.getMailClientKeys(zuid));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);

		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));
	}

	public static void clearCacheForPassword(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.Password pass = (AccountsProto.Account.User.Password) message;
		long zuid = IAMUtil.getLong(pass.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPasswordSetTimeKey(zuid));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getPasswordKey(pass.getParent().getZaid(), pass.getParent().getZuid()));
		MemCacheInternalUtil.clearPasswordCache(zuid);
		MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));
	}

	public static void clearCacheForAppPassword(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.AppPassword pass = (AccountsProto.Account.User.AppPassword) message;
		MemCacheInternalUtil.clearPasswordCache(IAMUtil.getLong(pass.getParent().getZuid()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordList(pass.getParent().getZuid()));
	}

	public static void clearCacheForGroup(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Group grp = (AccountsProto.Account.Group) message;
		long zgid = IAMUtil.getLong(grp.getZgid());
		// Capacity 3 holds the group key plus up to two member keys, one for the old creator and
		// one for the new.
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));

		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Group oldGroup = (AccountsProto.Account.Group) oldPutMessage;
			// On a creator change, both old and new creators lose their group lists, member key
			// and password cache.
			if (!oldGroup.getCreatedBy().equals(grp.getCreatedBy())) {
				if (oldGroup.hasCreatedBy()) {
					long zuid = IAMUtil.getLong(oldGroup.getCreatedBy());
					MemCacheInternalUtil.clearUserGroupsListKey(zuid, oldGroup.getParent().getZaid(), false);
					keys.add(MemCacheConstants.getGroupMemberKey(zgid, zuid));
					MemCacheInternalUtil.clearPasswordCache(zuid);
				}
				if (grp.hasCreatedBy()) {
					long zuid = IAMUtil.getLong(grp.getCreatedBy());
					MemCacheInternalUtil.clearUserGroupsListKey(zuid, grp.getParent().getZaid(), false);
					keys.add(MemCacheConstants.getGroupMemberKey(zgid, zuid));
					MemCacheInternalUtil.clearPasswordCache(zuid);
				}
			}
		} else {
			// For the personal group space, compared case-insensitively, org group lists, subgroup
			// and member-ZUID keys are not cleared.
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(grp.getParent().getZaid())) {
				MemCacheInternalUtil.clearAllOrgGroupsListKeys(IAMUtil.getLong(grp.getParent().getZaid()), grp.getGroupType());
				keys.add(MemCacheConstants.getSubGroupKey(zgid));
				keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			}
			if (grp.hasCreatedBy()) {
				MemCacheInternalUtil.clearUserGroupsListKey(IAMUtil.getLong(grp.getCreatedBy()), grp.getParent().getZaid(), false);
				MemCacheInternalUtil.clearPasswordCache(IAMUtil.getLong(grp.getCreatedBy()));
			}
		}
		// All collected GROUP keys are cleared in one call after branching.
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}

}
