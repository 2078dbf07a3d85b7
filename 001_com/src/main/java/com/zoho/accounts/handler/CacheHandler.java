/*
 * Invalidates cached data after a resource write, with one handler for each kind of resource:
 * account, user, group, auth domain, app account, service org, OAuth and policy records. Each
 * handler takes the HTTP-style operation, the written message and, for PUT, the previous version
 * of the message. The handler casts the message to its concrete proto type and derives MemCacheKey
 * objects from its ids. It passes them to MemCacheInternalUtil.clear under a named pool, or to one
 * of its bulk helpers. Several handlers compare the old and new messages so that they clear only
 * what a field change affects. Some widen the clearance by reading related records, such as group
 * members or app account services, before clearing. A few handlers write to the cache instead of
 * clearing it. The handlers share no state other than the logger.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam2.rest.IAMTransferer;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Each handler here has the same (operation, message, oldPutMessage) signature, so a caller can
 * choose one by resource type and call it after a write. The message must be the proto type that
 * the handler casts to; any other type throws ClassCastException. For PUT, most handlers read
 * oldPutMessage without a null check.
 */
public class CacheHandler
{
	/**
	 * Some handlers log failures through this logger. Others call Logger.getLogger with the same
	 * class name, which returns the same named logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * On PUT, this compares the new account with the old one and clears only what the changed
	 * fields affect. On any other operation it clears the org record, the org policy object, the
	 * creator's user VOs and, for partner accounts, the partner cache. A PUT caller must pass the
	 * old account, because it is cast and read without a null check.
	 */
	public static void clearCacheForAccount(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account account = (AccountsProto.Account) message;
		long zoid = IAMUtil.getLong(account.getZaid());
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account oldAccount = (AccountsProto.Account) oldPutMessage;
			// The type comparison ignores case, so an account type that changes only in letter
			// case does not count as a change.
			boolean isAccountTypeChanged = !account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType());
			// This works as an exclusive-or of the two enabled flags. An old value of true and a
			// new value of false gives true. Two equal values give false.
			boolean isAccountStatusChanged = (account.getIsEnabled() && !oldAccount.getIsEnabled()) || (!account.getIsEnabled() && oldAccount.getIsEnabled());
			// The narrow path removes only the org key for this zoid. A change of type or status
			// instead clears every org object and every org user-list key for the zoid.
			if (!isAccountTypeChanged && !isAccountStatusChanged) {
				MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(zoid));
			}
			else {
				MemCacheInternalUtil.clearAllOrgObject(zoid);
				MemCacheInternalUtil.clearAllOrgUsersListKeys(zoid);
			}
			// When the creator changes, the user VOs of both the old and the new creator are
			// cleared. The hasCreatedBy checks stop an unset creator id from being turned into a
			// number.
			if (!account.getCreatedBy().equals(oldAccount.getCreatedBy())) {
				if (oldAccount.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(oldAccount.getZaid(), IAMUtil.getLong(oldAccount.getCreatedBy()));
				}
				if (account.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(account.getZaid(), IAMUtil.getLong(account.getCreatedBy()));
				}
			}
			// The partner cache is cleared only when the type really changed and one side of the
			// change is PARTNER. For example, a change from another type to PARTNER clears it,
			// while a change between two non-partner types does not. The change test ignores case,
			// but the PARTNER test uses exact equals.
			if (!account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType())
				&& (account.getAccountType().equals(AccountsConstants.AccountType.PARTNER) || oldAccount.getAccountType().equals(AccountsConstants.AccountType.PARTNER))) {
				MemCacheInternalUtil.clearPartnerAccount(account);
			}
		}
		else {
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(zoid));
			MemCacheInternalUtil.clearOrgPolicyObject(zoid);
			if (account.hasCreatedBy()) {
				MemCacheInternalUtil.clearAllUserVOs(account.getZaid(), IAMUtil.getLong(account.getCreatedBy()));
			}
			if (account.getAccountType().equals(AccountsConstants.AccountType.PARTNER)) {
				MemCacheInternalUtil.clearPartnerAccount(account);
			}
		}
	}

	/**
	 * User VO keys are cleared for every operation. PUT also drops all session and OAuth tickets
	 * of the user and, if the status changed, clears the org's user lists, the user's account
	 * lists and the password-hash key. POST and DELETE instead clear the user's group list, the
	 * org user lists, the user accounts and the org audit key. Auth-domain keys are cleared only
	 * on DELETE or on a PUT that changes the role.
	 */
	public static void clearCacheForUser(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User user = (AccountsProto.Account.User) message;
		String zaid = user.getParent().getZaid();
		long zuid = IAMUtil.getLong(user.getZuid());
		MemCacheInternalUtil.clearUserVOKeys(zaid, zuid);
		if (operation == Transferer.Method.PUT) {
			// Every PUT on a user invalidates all of the user's tickets, not only PUTs that change
			// status or role.
			MemCacheInternalUtil.clearAllTickets(zuid);
			MemCacheInternalUtil.clearOAuthTickets(user.getZuid(), null, true, true);
			AccountsProto.Account.User oldUser = (AccountsProto.Account.User) oldPutMessage;
			if (user.getUserStatus() != oldUser.getUserStatus()) {
				// The user's parent zaid is converted to a number here for the org-level list
				// clear, while the user VO clear above uses the string form.
				MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
				MemCacheInternalUtil.clearAllUserAccounts(zuid);
				MemCacheInternalUtil.clearUsedUserAccounts(zuid);
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
				keys.add(MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));
				MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
			}
		}
		else {
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, user.getParent().getZaid(), false);
			MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
			MemCacheInternalUtil.clearAllUserAccounts(zuid);
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}

		// The cast of oldPutMessage is reached only when the operation is PUT, because the ||
		// short-circuits. A DELETE never touches the old message here, and a POST skips this block
		// entirely.
		if ((operation == Transferer.Method.PUT && ((AccountsProto.Account.User) oldPutMessage).getUserRole() != user.getUserRole()) || operation == Transferer.Method.DELETE) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
			// Both variants of the user auth-domains key, for true and false, are listed so that
			// neither cached form survives a role change.
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), true));
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), false));
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
		}
	}

	public static void clearCacheForUserInfo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserInfo userInfo = (AccountsProto.Account.User.UserInfo) message;
		// A null message skips the clear without failing. The operation and the old message are
		// not used.
		if (userInfo != null) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserInfoKey(userInfo.getParent().getZuid()));
		}
	}

	/**
	 * This clears the user VOs and the lookup keys that resolve an email address to a user, for
	 * the new address and for the old one if there is one. OAuth tickets are dropped on DELETE, or
	 * when the old record was primary and unverified and the new one is verified.
	 */
	public static void clearCacheForUserEmail(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) message;
		boolean clearOAuthCache = false;
		MemCacheInternalUtil.clearAllUserVOs(ue.getParent().getZaid(), IAMUtil.getLong(ue.getParent().getZuid()));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getUserEmailKey(ue.getEmailId()));
		keys.add(MemCacheConstants.getClientUserKey(ue.getParent().getZaid(), ue.getEmailId()));
		keys.add(MemCacheConstants.getClientAppUserKey(ue.getParent().getZuid()));
		// oldPutMessage is tested for null here rather than by operation, so a caller may pass an
		// old email on any operation and have its keys cleared as well.
		if (oldPutMessage != null) {
			AccountsProto.Account.User.UserEmail oldue = (AccountsProto.Account.User.UserEmail) oldPutMessage;
			keys.add(MemCacheConstants.getUserEmailKey(oldue.getEmailId()));
			keys.add(MemCacheConstants.getClientUserKey(oldue.getParent().getZaid(), oldue.getEmailId()));
			// Example: old primary=true, verified=false and new verified=true sets the flag. A
			// primary address that was already verified leaves OAuth tickets alone on PUT.
			if (oldue.getIsPrimary() && !oldue.getIsVerified() && ue.getIsVerified()) {
				clearOAuthCache = true;
			}
		}
		if (clearOAuthCache || operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clearOAuthTickets(ue.getParent().getZuid(), null, true, true);
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
	}

	/**
	 * User VOs are cleared for every operation, but the collected email keys are cleared only on
	 * POST when the screen name carries the Zoho-email flag. On other operations the key list is
	 * built and then discarded.
	 */
	public static void clearCacheForScreenName(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(sn.getParent().getZaid(), IAMUtil.getLong(sn.getParent().getZuid()));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName()));
		if (sn.hasIsZohoEmailId()) {
			// The blocked-domain pattern is split on the pipe character, and one key is added for
			// each domain. A pattern "a|b" with screen name "x" adds keys for "x@a" and "x@b" in
			// addition to the bare "x".
			for (String bDomain : IAMUtil.getBlockedEmailDomainsPattern().split("\\|")) {
				keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName() + "@" + bDomain));
			}
		}
		if (operation == Transferer.Method.POST && sn.getIsZohoEmailId()) {
			MemCacheInternalUtil.clearOAuthTickets(sn.getParent().getZuid(), null, true, false);
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		}
	}

	/**
	 * The mobile screen name is cleared both as a plain email-style lookup key and as a
	 * client-user key under the org. OAuth tickets are then cleared with the same flags as the
	 * screen-name handler uses.
	 */
	public static void clearCacheForMobileScreenName(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.MobileScreenName msn = (AccountsProto.Account.User.MobileScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(msn.getParent().getZaid(), IAMUtil.getLong(msn.getParent().getZuid()));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getUserEmailKey(msn.getMobileScreenName()));
		keys.add(MemCacheConstants.getClientUserKey(msn.getParent().getZaid(), msn.getMobileScreenName()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		MemCacheInternalUtil.clearOAuthTickets(msn.getParent().getZuid(), null, true, false);
	}

	/**
	 * The preference key, the TFA-enabled key, the mail-client keys and the org audit key are
	 * cleared on every operation. User VOs are cleared on POST and DELETE, and on a PUT only when
	 * the always-secure flag changed.
	 */
	public static void clearCacheForPreference(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.Preference p = (AccountsProto.Account.User.Preference) message;
		String zaid = p.getParent().getZaid();
		String zuid = p.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(zuid)));
		// The cast of the old preference is safe only because the PUT test comes first. A PUT
		// caller must still supply the old message.
		if (operation == Transferer.Method.PUT && ((AccountsProto.Account.User.Preference) oldPutMessage).getTfaPrefOption() != p.getTfaPrefOption()) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
		// Because of the short-circuit, non-PUT operations never cast oldPutMessage, so it may be
		// null for them.
		if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.Preference) oldPutMessage).getAlwaysSecure() != p.getAlwaysSecure()) {
			MemCacheInternalUtil.clearAllUserVOs(p.getParent().getZaid(), IAMUtil.getLong(zuid));
		}
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(zuid)));
		// The mail-client keys are produced from the zuid string by a helper, so their number
		// depends on that helper.
		keys.addAll(MemCacheInternalUtil.getMailClientKeys(zuid));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
	}

	/**
	 * A password write clears the key holding the time the password was set, then the broader
	 * password cache for the same zuid.
	 */
	public static void clearCacheForPassword(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.Password pass = (AccountsProto.Account.User.Password) message;
		long zuid = IAMUtil.getLong(pass.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPasswordSetTimeKey(zuid));
		MemCacheInternalUtil.clearPasswordCache(zuid);
	}

	/**
	 * App passwords share the user's password cache, so the same clear is used without the
	 * set-time key.
	 */
	public static void clearCacheForAppPassword(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.AppPassword pass = (AccountsProto.Account.User.AppPassword) message;
		MemCacheInternalUtil.clearPasswordCache(IAMUtil.getLong(pass.getParent().getZuid()));
	}

	/**
	 * The group's own ZGID key is always cleared. On PUT, a creator change clears the group list,
	 * the group-member key and the password cache for both the old and the new creator. On POST or
	 * DELETE, groups outside the personal group space also clear the org's group lists for this
	 * group type, the subgroup key and the member-ZUID key. The creator's group list and password
	 * cache are cleared as well.
	 */
	public static void clearCacheForGroup(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Group grp = (AccountsProto.Account.Group) message;
		long zgid = IAMUtil.getLong(grp.getZgid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Group oldGroup = (AccountsProto.Account.Group) oldPutMessage;
			if (!oldGroup.getCreatedBy().equals(grp.getCreatedBy())) {
				if (oldGroup.hasCreatedBy()) {
					long zuid = IAMUtil.getLong(oldGroup.getCreatedBy());
					// The member key for the old creator is queued so that cached membership of
					// the former creator in this group is dropped.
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
		}
		else {
			// Personal-space groups have no org to index them under, so the org list and subgroup
			// clears are skipped for them. The comparison ignores case.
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
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}

	/**
	 * This removes the cached membership of one member in one group and, for adds and removes,
	 * every derived list, count, parent-group link and auth-domain or SAML entry that depends on
	 * membership. PUT clears only the membership and moderator-list keys, plus the old moderator
	 * list when an old member is given. Group lookups may throw IAMException, which propagates to
	 * the caller.
	 */
	public static void clearCacheForGroupMember(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		AccountsProto.Account.Group.GroupMember grpMem = (AccountsProto.Account.Group.GroupMember) message;
		AccountsProto.Account.Group.GroupMember oldGrpMem = (AccountsProto.Account.Group.GroupMember) oldPutMessage;
		boolean isPersonalGrp = AccountsConstants.PERSONAL_GROUP_SPACE.equals(grpMem.getParent().getZaid());
		long zgid = IAMUtil.getLong(grpMem.getParent().getZgid());
		long zuid = IAMUtil.getLong(grpMem.getZuid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getGroupMemberKey(zgid, zuid));
		keys.add(MemCacheConstants.getDirectGroupMemberKey(grpMem.getParent().getZgid(), grpMem.getZuid()));
		// The -1 arguments request the unfiltered direct-member list. The next key is the list
		// filtered by this member's moderator flag, and the old flag's list follows, so a
		// moderator change empties both lists.
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, -1));
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, grpMem.getIsModerator()));
		if (oldGrpMem != null) {
			keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(oldGrpMem.getParent().getZgid(), -1, oldGrpMem.getIsModerator()));
		}

		// Adding or removing a member changes membership counts and inherited membership, so the
		// wider clear runs for every operation except PUT.
		if (operation != Transferer.Method.PUT) {
			if (!isPersonalGrp) {
				// Membership is inherited upward. The member's key is cleared under every ancestor
				// group that getAllParentGroupIDs returns, and a null or empty result adds
				// nothing.
				List<Long> parents = Util.GROUPAPI.getAllParentGroupIDs(zgid);
				if (parents != null && !parents.isEmpty()) {
					for (Long ZGID : parents) {
						keys.add(MemCacheConstants.getGroupMemberKey(ZGID, zuid));
					}
				}
			}
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, grpMem.getParent().getZaid(), false);
			keys.add(MemCacheConstants.getDirectGroupMemberZUIDsKey(zgid)); // direct members all
			keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
			MemCacheInternalUtil.clearGroupMemberListKey(zgid); // clear list

			// member type 2: the member is itself a group
			if (grpMem.getType() == 2) {
				keys.add(MemCacheConstants.getSubGroupZGIDsKey(zgid)); // clear active and inactive child groups
				keys.add(MemCacheConstants.getSubGroupKey(zgid)); // clear all child groups
				keys.add(MemCacheConstants.getSubGroupCountKey(zgid)); // clear total child groups count
				keys.add(MemCacheConstants.getAllSubGroupZGIDsKey(zgid)); // all child of a given group
				keys.add(MemCacheConstants.getDirectParentZGIDsKey(zuid)); // parent groups of a group
				keys.add(MemCacheConstants.getParentZGIDsKey(zuid));// all parent groups of a group

				List<MemCacheKey> subGrpMemkeys = null;
				// For a subgroup, each of its direct members also gains or loses membership in the
				// parent. The subgroup's member ids are loaded, and for each one the group list
				// and the member key under the parent are cleared. A null id list skips this step.
				List<Long> memberIDs = MemCacheInternalUtil.loadGroupMemberIDs(zuid);
				if (memberIDs != null) {
					subGrpMemkeys = new ArrayList<MemCacheKey>();
					for (Long Zuid : memberIDs) {
						MemCacheInternalUtil.clearUserGroupsListKey(Zuid, grpMem.getParent().getZaid(), false);
						subGrpMemkeys.add(MemCacheConstants.getGroupMemberKey(zgid, Zuid));
					}
				}
				// The sub-member keys go in their own batch so that they are cleared even when the
				// member list was large. They use the same GROUP pool as the main batch.
				if (subGrpMemkeys != null && !subGrpMemkeys.isEmpty()) {
					MemCacheInternalUtil.clear(MemCacheConstants.GROUP, subGrpMemkeys);
				}

				Group subG = Util.GROUPAPI.getGroup(zuid);
				// Only a department-type child group also has its own member-ZUID list, count and
				// member lists cleared. Other child types keep those entries.
				if (subG != null && subG.getType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
					keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zuid));
					keys.add(MemCacheConstants.getGroupMembersCountKey(zuid));
					MemCacheInternalUtil.clearGroupMemberListKey(zuid); // clear ALL
				}
				MemCacheInternalUtil.clearParentGroupsListKey(zuid); // clear ALL
			}
			if (!isPersonalGrp) {
				// For org groups, membership can change which auth domains, TFA settings and
				// mail-client access apply to the member, so those per-user keys are cleared.
				// Personal groups skip this.
				List<MemCacheKey> authDomainkeys = new ArrayList<MemCacheKey>(2);
				authDomainkeys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(zuid), true));
				authDomainkeys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(zuid), false));
				MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, authDomainkeys);

				List<MemCacheKey> userkeys = new ArrayList<MemCacheKey>(2);
				userkeys.add(MemCacheConstants.getIsTFAEnabledKey(zuid));
				userkeys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(zuid)));
				MemCacheInternalUtil.clear(MemCacheConstants.USER, userkeys);

				// The GET looks for a SAML SP user record whose zid type is GROUP and whose zid is
				// the member id. If one exists, the SAML and OIDC user-app keys of its app account
				// are cleared for that id. If the GET throws, the exception propagates and the
				// final GROUP clear does not run.
				AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser samlUser = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) RestProtoUtil.GET(Accounts.getSAMLSpUserURI(grpMem.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType()).and(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid))).build());
				if (samlUser != null) {
					List<MemCacheKey> samlKeys = new ArrayList<MemCacheKey>();
					samlKeys.add(MemCacheConstants.getSamlUserAppsKey(samlUser.getParent().getZaaid(), String.valueOf(zuid)));
					samlKeys.add(MemCacheConstants.getOIDCUserAppsKey(samlUser.getParent().getZaaid(), String.valueOf(zuid)));
					MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, samlKeys);
				}
			}
		}
		// The main key batch is cleared last, so every branch above can add to it first.
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}

	/**
	 * The property key is cleared for the new property name and, on PUT, for the old name as well.
	 * This covers a rename of the property. The department-id and level-count properties also
	 * clear the group's member lists and count, since those two properties affect how members are
	 * counted.
	 */
	public static void clearCacheForGroupProperties(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		AccountsProto.Account.Group.GroupProperties grpProp = (AccountsProto.Account.Group.GroupProperties) message;
		long zgid = IAMUtil.getLong(grpProp.getParent().getZgid());
		String propName = grpProp.getPropName();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getGroupPropertyKey(zgid, propName));
		if (propName.equals(AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName()) || propName.equals(AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())) {
			keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
			MemCacheInternalUtil.clearGroupMemberListKey(zgid); // clear ALL
		}
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Group.GroupProperties oldgrpProp = (AccountsProto.Account.Group.GroupProperties) oldPutMessage;
			// The old property is null-checked, so a PUT without an old message still clears the
			// new key.
			if (oldgrpProp != null) {
				keys.add(MemCacheConstants.getGroupPropertyKey(zgid, oldgrpProp.getPropName()));
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}

	/**
	 * This clears the group record, the invited-member id and email lists, and the member count.
	 * It then clears the per-invitee keys for the invited user id, the invited email, or both.
	 */
	public static void clearCacheForGroupInvitation(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Group.GroupInvitation grpInv = (AccountsProto.Account.Group.GroupInvitation) message;
		long zgid = IAMUtil.getLong(grpInv.getParent().getZgid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(6);
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));
		keys.add(MemCacheConstants.getGroupInvitedMemberIDsKey(zgid));
		keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
		keys.add(MemCacheConstants.getGroupInvitedMemberEmailsKey(zgid));
		long zuid = IAMUtil.getLong(grpInv.getInviteZuid());
		// The code treats -1L as "no invitee user". An invitation made only by email skips the
		// user-based keys and relies on the email key below.
		if (zuid != -1L) {
			keys.add(MemCacheConstants.getGroupInvitedMemberKey(zgid, grpInv.getInviteZuid()));
			keys.add(MemCacheConstants.getUserInvitedGroupListKey(zuid));
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, grpInv.getParent().getZaid(), false);
		}
		if (grpInv.hasInviteEmailId()) {
			keys.add(MemCacheConstants.getGroupInvitedMemberKey(zgid, grpInv.getInviteEmailId()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}

	/**
	 * The domain object is cleared on every operation. The org's domain list and the screen-name
	 * lookup for the domain are cleared only on POST and DELETE, when the set of domains changes.
	 * The partner cache takes the whole domain message.
	 */
	public static void clearCacheForDomain(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Domain domain = (AccountsProto.Account.Domain) message;
		MemCacheInternalUtil.clearOrgDomainObject(domain.getDomain());
		if (operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.clear(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainListKey(IAMUtil.getLong(domain.getParent().getZaid())));
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgScreenNameKey(domain.getDomain()));
		}
		MemCacheInternalUtil.clearPartnerAccount(domain);
	}

	/**
	 * This clears the location object under the new name and, on PUT, under the old name, which
	 * handles renames. It also clears the org location list on every operation.
	 */
	public static void clearCacheForLocation(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Location loc = (AccountsProto.Account.Location) message;
		long zoid = IAMUtil.getLong(loc.getParent().getZaid());
		if (loc != null) {
			MemCacheInternalUtil.clearOrgLocationObject(zoid, loc.getLocationName());
		}
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Location oldLoc = (AccountsProto.Account.Location) oldPutMessage;
			if (oldLoc != null) {
				MemCacheInternalUtil.clearOrgLocationObject(zoid, oldLoc.getLocationName());
			}
		}
		// A geofencing address affects conditional access, so the cached access status of the
		// default conditional policy is cleared for the org.
		if (AccountsConstants.AddressType.GEOFENCING.getIntType() == loc.getAddressType()) {
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getConditionalAccessStatus(loc.getParent().getZaid(), ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(zoid));
	}

	/**
	 * A work-address change clears the cached work address and the user VOs that embed it.
	 */
	public static void clearCacheForUserLocation(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserLocation addr = (AccountsProto.Account.User.UserLocation) message;
		long zuid = IAMUtil.getLong(addr.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER_ADDRESS, MemCacheConstants.getUserWorkAddressKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
	}

	/**
	 * Any policy write clears the org policy object. Keys ending in the app-account-count suffix
	 * also clear a count key named by the first underscore-separated segment. For example,
	 * "crm_app_account_count_sufix" is upper-cased and yields "CRM".
	 */
	public static void clearCacheForPolicy(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Policy pol = (AccountsProto.Account.Policy) message;
		long ZOID = IAMUtil.getLong(pol.getParent().getZaid());
		MemCacheInternalUtil.clearOrgPolicyObject(ZOID);
		String policyKey = pol.getPolicyKey();
		// The upper-casing makes both the suffix test and the extracted segment independent of the
		// case in which the key was stored.
		policyKey = policyKey.toUpperCase();
		if (policyKey.endsWith("_APP_ACCOUNT_COUNT_SUFIX")) {
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountCountKey(pol.getParent().getZaid(), policyKey.split("_")[0]));
		}
	}

	/**
	 * This clears the org password policy when the default auth domain changes, and the
	 * auth-domain entry in every case. It then passes to the user auth-domain clear a flag saying
	 * whether a PUT toggled the enabled state.
	 */
	public static void clearCacheForAuthDomain(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) message;
		long zaidL = IAMUtil.getLong(ad.getParent().getZaid());
		if (AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(ad.getDomainName())) {
			MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaidL));
		}
		MemCacheInternalUtil.clearAuthDomainKey(zaidL, ad.getDomainName());
		boolean isTFAClearanceNeeded = false;
		if (operation == Transferer.Method.PUT) {
			// The enabled flag is read through the descriptor's "is_enabled" field and turned into
			// a string before parsing. Only the value "true", in any case, yields true.
			boolean oldadEnabled = Boolean.parseBoolean(String.valueOf(oldPutMessage.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			boolean adEnabled = Boolean.parseBoolean(String.valueOf(message.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			// The TFA clearance flag is set only when the enabled state actually flips. On POST
			// and DELETE it stays false.
			isTFAClearanceNeeded = adEnabled != oldadEnabled;
		}
		MemCacheInternalUtil.clearUserAuthDomainKeys(operation, ad, isTFAClearanceNeeded);
	}

	/**
	 * Both the org-wide password-policy key and the policy key of this auth domain are cleared,
	 * because a lookup may use either.
	 */
	public static void clearCacheForPasswordPolicy(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AuthDomain.PasswordPolicy pp = (AccountsProto.Account.AuthDomain.PasswordPolicy) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getPasswordPolicyKey(IAMUtil.getLong(pp.getParent().getZaid())));
		keys.add(MemCacheConstants.getAuthDomainPwdPolicyKey(pp.getParent().getZaid(), pp.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, keys);
	}

	/**
	 * This clears the org's allowed-IP cache, the auth domain's IP list, the org's auth-domain
	 * list and each user's auth-domain list for this domain, since any of them may hold the old IP
	 * set.
	 */
	public static void clearCacheForAuthorizedIp(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AuthDomain.AuthorizedIp aip = (AccountsProto.Account.AuthDomain.AuthorizedIp) message;
		long zaidL = IAMUtil.getLong(aip.getParent().getZaid());
		MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(zaidL));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAuthDomainIPListKey(String.valueOf(zaidL), aip.getParent().getDomainName()));
		keys.add(MemCacheConstants.getOrgAuthDomainsKey(String.valueOf(zaidL)));
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
		MemCacheInternalUtil.clearAllUsersAuthDomainListForUserKey(zaidL, aip.getParent().getDomainName());
	}

	/**
	 * A SAML change clears all org objects of the account, then the SAML config of this auth
	 * domain and the org-level flag about whether it has a SAML user domain.
	 */
	public static void clearCacheForSaml(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AuthDomain.Saml saml = (AccountsProto.Account.AuthDomain.Saml) message;
		MemCacheInternalUtil.clearAllOrgObject(IAMUtil.getLong(saml.getParent().getZaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(saml.getParent().getZaid(), saml.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(saml.getParent().getZaid()));
	}

	/**
	 * Only the JWT configuration key of this auth domain is cleared. JWT params have their own key
	 * and handler.
	 */
	public static void clearCacheForJWTConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.JWTConfiguration jwt = (AccountsProto.Account.AuthDomain.JWTConfiguration) message;
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(jwt.getParent().getZaid(), jwt.getParent().getDomainName()));
	}

	public static void clearCacheForJWTParams(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams params = (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams) message;
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(params.getParent().getZaid(), params.getParent().getDomainName()));
	}

	/**
	 * This clears the auth domain's user list and, for each affected user, the auth-domain list,
	 * the TFA-enabled key and the mail-client keys. A group entry is expanded to its members, so
	 * every member's keys are cleared.
	 */
	public static void clearCacheForUserDomain(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AuthDomain.UserDomain ud = (AccountsProto.Account.AuthDomain.UserDomain) message;
		long zaidL = IAMUtil.getLong(ud.getParent().getZaid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		List<MemCacheKey> keys2 = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getAuthDomainUsersKey(zaidL, ud.getParent().getDomainName()));
		// If the member lookup throws IAMException, the warning is logged and the clears below
		// still run with the keys gathered so far.
		try {
			if (ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()) {
				List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
				if (gmembers != null) {
					for (GroupMember gmember : gmembers) {
						keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), true));
						keys.add(MemCacheConstants.getUserAuthDomainsKey(String.valueOf(gmember.getZUID()), false));
						keys2.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
						keys2.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(gmember.getZUID())));
					}
				}
			}
			else {
				keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(), true));
				keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(), false));
				keys2.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
				keys2.addAll(MemCacheInternalUtil.getMailClientKeys(ud.getZuid()));
			}
		}
		catch (IAMException e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while user domain cache clearance", e);
		}
		// The USER and AUTHDOMAIN batches go to different pools, so they are cleared separately.
		// The SAML-user-domain flag is cleared on every path.
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys2);
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(ud.getParent().getZaid()));
	}

	/**
	 * The logo-exists flag and the logo key are cleared on every operation. The stored photo is
	 * deleted only on POST and DELETE, so a PUT keeps the image entry and relies on the cleared
	 * keys.
	 */
	public static void clearCacheForLogo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Logo logo = (AccountsProto.Account.Logo) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getOrgLogoExistKey(IAMUtil.getLong(logo.getParent().getZaid())));
		keys.add(MemCacheConstants.getOrgLogoKey(logo.getParent().getZaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
		if (operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(logo.getParent().getZaid());
		}
	}

	/**
	 * User properties are held in the user VOs and under their own key, so both are cleared.
	 */
	public static void clearCacheForProperties(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) message;
		long zuid = IAMUtil.getLong(prop.getParent().getZuid());
		MemCacheInternalUtil.clearAllUserVOs(prop.getParent().getZaid(), zuid);
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPropsKey(zuid));
	}

	/**
	 * Address changes clear the user VOs and every cached address object of the user.
	 */
	public static void clearCacheForAddress(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.Address addr = (AccountsProto.Account.User.Address) message;
		long zuid = IAMUtil.getLong(addr.getParent().getZuid());
		MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
		MemCacheInternalUtil.clearAddressObjects(zuid);
	}

	/**
	 * Only the per-user allowed-IP key is cleared. The org-level allowed-IP cache is left alone.
	 */
	public static void clearCacheForUserAuthorizedIp(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) message;
		String zuid = uaip.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getAllowedIPKey(zuid));
	}

	/**
	 * This clears the app account object, both screen-name lookup keys, the ZSOID key and, for
	 * each service of the account, the service-scoped lookup, org-type, service-org and
	 * service-list keys. On PUT it also clears the same keys for the old values. When the zaaid
	 * itself changed, it also reads the services of the old account.
	 */
	public static void clearCacheForAppAccount(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) message;
		AccountsProto.Account.AppAccount oldaa = (AccountsProto.Account.AppAccount) oldPutMessage;
		MemCacheInternalUtil.clearAppAccount(IAMUtil.getLong(aa.getParent().getZaid()), IAMUtil.getLong(aa.getZaaid()));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(aa.getParent().getZaid()), aa.getAppName(), aa.getScreenName()));
		// The two screen-name keys are built from different argument sets: one uses the app name
		// and the other the service type. Both are cleared so that neither lookup path returns
		// stale data.
		keys.add(MemCacheConstants.getAppAccountByScreenNameKey(aa.getServiceType(), IAMUtil.getLong(aa.getParent().getZaid()), aa.getScreenName()));
		keys.add(MemCacheConstants.getZSOIDZAIDKey(aa.getServiceType(), IAMUtil.getLong(aa.getZaaid())));
		if(oldaa != null) {
			keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(oldaa.getParent().getZaid()), oldaa.getAppName(), oldaa.getScreenName()));
			keys.add(MemCacheConstants.getAppAccountByScreenNameKey(oldaa.getServiceType(), IAMUtil.getLong(oldaa.getParent().getZaid()), oldaa.getScreenName()));
			if(!oldaa.getZaaid().equalsIgnoreCase(aa.getZaaid())) {
				try {
					AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(oldaa.getParent().getZaid(),oldaa.getZaaid()).GETS();
					if(appServices != null) {
						for(AccountsProto.Account.AppAccount.AppAccountService appserv : appServices) {
							// The old account's own service type was already covered above. Only
							// sub-service types that differ from it add another screen-name key.
							if(appserv.getSubServiceType() != oldaa.getServiceType()) {
								keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getParent().getZaid()), oldaa.getScreenName()));
							}
							keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(oldaa.getZaaid()), appserv.getAppName()));
							keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
							keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(oldaa.getZaaid())));
							keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
							// Each service-org key is also cleared at once in the SERVICEORG pool,
							// besides being queued for the APPACCOUNT batch at the end.
							MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
						}
					}
				}
				catch(Exception e) {
					LOGGER.log(java.util.logging.Level.WARNING,"Exception while clearing appaccount service cache",e);
				}
			}
		}
		try {
			// The current account's services are read after the write, so sub-services added by
			// this change are included.
			AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(aa.getParent().getZaid(),aa.getZaaid()).GETS();
			if(appServices != null) {
				for(AccountsProto.Account.AppAccount.AppAccountService appserv : appServices) {
					keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid()), aa.getScreenName()));
					keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(aa.getZaaid()), appserv.getAppName()));
					keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(aa.getZaaid())));
					keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
					keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
					MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
				}
			}
		}
		catch(Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING,"Exception while clearing appaccount service cache",e);
		}
		
		// All APPACCOUNT keys are cleared in one batch at the end, after both service lookups have
		// added to the list.
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}

	/**
	 * This clears the default app-account and default service-org keys of the user for the service
	 * named by the app id, and for the old service too when the app id changed. It also clears the
	 * user-service entry and all tickets of the user. The app id must parse as an int, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	public static void clearCacheForUserServiceDetails(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) message;
		AccountsProto.Account.User.UserServiceDetails oldUsd = (AccountsProto.Account.User.UserServiceDetails) oldPutMessage;
		long zuid = IAMUtil.getLong(usd.getParent().getZuid());
		// A missing old message, as on POST or DELETE, counts as a status change, so used accounts
		// and the password-hash key are cleared then too.
		if (oldUsd == null || usd.getIsActive() != oldUsd.getIsActive()) {
			MemCacheInternalUtil.clearUsedUserAccounts(zuid);
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
			keys.add(MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		}
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(10);
		Service newService = Util.SERVICEAPI.getService(Integer.parseInt(usd.getAppId()));
		if (newService != null) {
			keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
			keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(), AccountsConstants.Environment.PRODUCTION.getasInt()));
			keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
			// ServiceOrgUtil reports -1 when a service has no service-org type or org type. Each
			// type that is found adds both its plain default key and its production-environment
			// key.
			int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(newService.getServiceId()));
			if (type != -1) {
				keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
				keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
			}
			type = ServiceOrgUtil.getOrgType(String.valueOf(newService.getServiceId()));
			if (type != -1) {
				keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
				keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(usd.getAppId())));
		// The old app id is compared without regard to case. Only a real change repeats the key
		// set for the old service and clears its user-service entry.
		if (oldUsd != null && !usd.getAppId().equalsIgnoreCase(oldUsd.getAppId())) {
			Service oldService = Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getAppId()));
			if (oldService != null) {
				keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
				keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(), AccountsConstants.Environment.PRODUCTION.getasInt()));
				keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, oldService.getServiceName()));
				int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldService.getServiceId()));
				if (type != -1) {
					keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
				}
				type = ServiceOrgUtil.getOrgType(String.valueOf(oldService.getServiceId()));
				if (type != -1) {
					keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
				}
			}
			MemCacheInternalUtil.clearUsedUserAccounts(zuid);
			MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(oldUsd.getAppId())));
		}
		// Tickets are cleared on every operation, even when no service was found.
		MemCacheInternalUtil.clearAllTickets(zuid);
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}

	/**
	 * Only preferences whose key yields an environment id from Util.getFromOrgKey clear anything,
	 * and -1 means there is none. For such keys, the default app-account and service-org keys are
	 * cleared for that environment and for production.
	 */
	public static void clearCacheForUserServicePreference(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference usd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) message;
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference oldUsd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) oldPutMessage;
		long zuid = IAMUtil.getLong(usd.getParent().getZuid());
		int envID = Util.getFromOrgKey(usd.getPreferenceKey());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(45);
		if (envID != -1) {
			Service newService = Util.SERVICEAPI.getService(Integer.parseInt(usd.getParent().getAppId()));
			if (newService != null) {
				keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
				keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(), envID));
				keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
				// Here the service-org type is looked up from the app id string, while the details
				// handler uses the resolved service id.
				int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(usd.getParent().getAppId()));
				if (type != -1) {
					keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
				}
				type = ServiceOrgUtil.getOrgType(String.valueOf(usd.getParent().getAppId()));
				if (type != -1) {
					keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
					keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, AccountsConstants.Environment.PRODUCTION.getasInt()));
				}
			}
		}
		if (oldUsd != null) {
			int oldorgenvID = Util.getFromOrgKey(oldUsd.getPreferenceKey());
			// The old service's keys are added only when both old and new keys carry an
			// environment and the app id changed. The old environment id is then used in place of
			// the new one.
			if(envID != -1 && oldorgenvID != -1 && !usd.getParent().getAppId().equalsIgnoreCase(oldUsd.getParent().getAppId())) {
				Service oldService = Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getParent().getAppId()));
				if (oldService != null) {
					keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
					keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(),oldorgenvID));
					int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldUsd.getParent().getAppId()));
					if (type != -1) {
						keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
						keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, oldorgenvID));
					}
					type = ServiceOrgUtil.getOrgType(String.valueOf(oldUsd.getParent().getAppId()));
					if (type != -1) {
						keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
						keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, oldorgenvID));
					}
				}
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}

	/**
	 * This clears the openid-to-zuid mapping and the user's openid email list, then the federated
	 * sign-in token key in the optional pool.
	 */
	public static void clearCacheForOpenId(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.OpenId openid = (AccountsProto.Account.User.OpenId) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getOpenIdToZuidKey(openid.getOpenId(), openid.getIdp()));
		keys.add(MemCacheConstants.getUserOpenIDEmailsKey(IAMUtil.getLong(openid.getParent().getZuid()), openid.getIdp()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		// For the Twitter identity provider the token key is built with an empty email. For any
		// other provider the record's email id is used.
		MemCacheKey key = MemCacheConstants.getFederatedSigninTokenKey(openid.getParent().getZuid(), AccountsConstants.IdentityProvider.TWITTER.dbValue() == openid.getIdp() ? "" : openid.getEmailId(), openid.getIdp());
		MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
	}

	/**
	 * Primary-mobile, all-mobiles and has-verified-mobile keys are cleared together with the user
	 * VOs, since a mobile change can affect any of them.
	 */
	public static void clearCacheForUserMobile(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) message;
		long zuid = IAMUtil.getLong(um.getParent().getZuid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserPrimaryMobileKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(um.getParent().getZaid(), zuid);
		keys.add(MemCacheConstants.getAllUserMobilesKey(zuid));
		keys.add(MemCacheConstants.getHasVerifiedMobileKey(String.valueOf(zuid)));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
	}

	public static void clearCacheForTrustedDomain(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.TrustedDomain t = (AccountsProto.Account.User.TrustedDomain) message;
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey(IAMUtil.getLong(t.getParent().getZuid())));
	}

	/**
	 * Secret keys are cached by their label in the crypto pool, so only that entry is cleared.
	 */
	public static void clearCacheForSecretKey(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.SecretKey sk = (AccountsProto.Account.SecretKey) message;
		MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO, MemCacheConstants.getCryptoSecretKey(sk.getKeyLabel()));
	}

	/**
	 * The ticket is removed and the per-user auth-token key is cleared. Tokens whose type matches
	 * the authtoken db value, ignoring case, also clear the org-scoped client auth-token key.
	 */
	public static void clearCacheForAuthToken(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) message;
		MemCacheInternalUtil.removeTicket(authToken.getToken());
		MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getAuthTokenKey(authToken.getParent().getZuid(), authToken.getToken()));
		if (AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientAuthTokenKey(authToken.getParent().getZaid(), authToken.getToken()));
		}
	}

	/**
	 * Photo and logo keys, plus the preference key, are cleared on every operation. The photo
	 * itself is deleted on POST and DELETE. User VOs are cleared on POST and DELETE, and on a PUT
	 * that changes view permission.
	 */
	public static void clearCacheForUserPhoto(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.User.UserPhoto up = (AccountsProto.Account.User.UserPhoto) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserPhotoKey(IAMUtil.getLong(up.getParent().getZuid())));
		keys.add(MemCacheConstants.getUserLogoKey(up.getParent().getZuid()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		if (operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(up.getParent().getZuid());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(up.getParent().getZuid())));
		if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.UserPhoto) oldPutMessage).getViewPermission() != up.getViewPermission()) {
			// Within that block, only a PUT clears the photo's last-modified-time key. For POST
			// and DELETE, the photo deletion above already applies.
			if (operation == Transferer.Method.PUT) {
				MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKeyForLastModifiedTime(up.getParent().getZuid()));
			}
			MemCacheInternalUtil.clearAllUserVOs(up.getParent().getZaid(), IAMUtil.getLong(up.getParent().getZuid()));
		}
	}

	/**
	 * System properties are cached under their own key and within the user VOs, so both are
	 * cleared.
	 */
	public static void clearCacheForUserSystemProperties(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserSystemProperties usp = (AccountsProto.Account.User.UserSystemProperties) message;
		long zuid = IAMUtil.getLong(usp.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserSystemPropsKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(usp.getParent().getZaid(), zuid);
	}

	/**
	 * This clears the invitation for this email, the org's invitation list, the status lists for
	 * the new and old status, and the merge-invitations key. It then clears the app-account
	 * invitation caches. The args data must be valid JSON or the JSONObject constructor throws
	 * JSONException.
	 */
	public static void clearCacheForInvitation(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) message;
		long zoid = IAMUtil.getLong(inv.getParent().getZaid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()));
		keys.add(MemCacheConstants.getUserInvitationsKey(zoid));
		keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, inv.getInviteStatus()));
		if (oldPutMessage != null) {
			AccountsProto.Account.Invitation oldInv = (AccountsProto.Account.Invitation) oldPutMessage;
			// Adding the old status's list matters when the status changes. An invitation moved
			// from one status to another must leave both lists.
			keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, oldInv.getInviteStatus()));
		}
		keys.add(MemCacheConstants.getOrgMergeInvitaionsKey(zoid));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
		MemCacheInternalUtil.clearAppAccountInvitationcache(inv, operation);
		List<MemCacheKey> portalInvKeys = new ArrayList<MemCacheKey>(2);
		JSONObject json = new JSONObject(inv.getArgsData());
		// optString returns an empty string when APP_NAME is absent, so the portal keys are then
		// built with an empty app name. The zaid must parse as a long.
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(inv.getParent().getZaid()), json.optString("APP_NAME"), 0));
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(inv.getParent().getZaid()), inv.getEmailId(), json.optString("APP_NAME")));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
	}

	/**
	 * The group logo mirrors the org logo handling: the keys are cleared on every operation, and
	 * the photo is deleted only on POST and DELETE.
	 */
	public static void clearCacheForGroupLogo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Group.GroupLogo gl = (AccountsProto.Account.Group.GroupLogo) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupLogoExistKey(IAMUtil.getLong(gl.getParent().getZgid())));
		keys.add(MemCacheConstants.getGroupLogoKey(gl.getParent().getZgid()));
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
		if (operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(gl.getParent().getZgid());
		}
	}

	/**
	 * Financial settings are cached once for each app account, keyed by the numeric zaaid.
	 */
	public static void clearCacheForAppAccountFinancialSettings(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountFinancialSettings ffs = (AccountsProto.Account.AppAccount.AppAccountFinancialSettings) message;
		String zaaid = ffs.getParent().getZaaid();
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFinancialSettingsKey(IAMUtil.getLong(zaaid)));
	}

	public static void clearCacheForAppAccountPreference(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountPreference aap = (AccountsProto.Account.AppAccount.AppAccountPreference) message;
		String zaaid = aap.getParent().getZaaid();
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountPreferenceKey(IAMUtil.getLong(zaaid)));
	}

	/**
	 * This clears the config key of the sub-service and the per-app config keys for every service
	 * related to the sub-service's org type. It also clears the service-org object when the config
	 * is one that the VO holds. If no related services are found, the key clears are skipped, but
	 * the VO check still runs.
	 */
	public static void clearCacheForAppAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message;
		String zaaid = conf.getParent().getZaaid();
		String configName = conf.getConfigName();
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(conf.getParent().getSubServiceType());
		if (apps != null) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
			keys.add(MemCacheConstants.getAppAccountConfigurationKey(conf.getParent().getSubServiceType(), zaaid, configName));
			for (String appName : apps) {
				keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), appName, configName));
			}
			// On PUT the old config name's per-app keys are cleared as well, which covers a config
			// rename. The list of app names is taken again from the sub-service type of message.
			if (oldPutMessage != null) {
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType());
				String oldConfigName = ((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) oldPutMessage).getConfigName();
				for (String oldAppName : oldApps) {
					keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), oldAppName, oldConfigName));
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		}
		// The loop stops at the first enum entry whose name matches and that is required in the
		// VO. At most one service-org clear happens, even if several entries match.
		for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
			if (appConf.isRequiredInVO() && appConf.getConfigName().equals(configName)) {
				MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getServiceOrgKey(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType(), IAMUtil.getLong(zaaid)));
				break;
			}
		}
	}

	public static void clearCacheForZUID(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		// The ZAID-to-ZUID mapping is cleared through a dedicated helper that takes both ids as
		// strings.
		AgentResourceProto.ZAID.ZUID zuid = (AgentResourceProto.ZAID.ZUID) message;
		MemCacheInternalUtil.clearZAIDZUIDCache(zuid.getZaid(), zuid.getZuid());
	}

	public static void clearCacheForUserName(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AgentResourceProto.ZAID.ZUID.UserName uname = (AgentResourceProto.ZAID.ZUID.UserName) message;
		long zuid = IAMUtil.getLong(uname.getZuid());
		// The email-style lookup key is cleared only when the user name has no numeric zuid, that
		// is when the zuid parses to -1.
		if (zuid == -1L) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey(uname.getUserName()));
		}
	}

	public static void clearCacheForISCTicket(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = (AgentResourceProto.ZAID.ZUID.ISCTicket) message;
		// The ISC ticket is removed, then the per-zuid ISC ticket key for the internal flag. The
		// flag is converted from its int form to a boolean.
		MemCacheInternalUtil.removeISCTicket(iscTkt.getIscTicket());
		MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(IAMUtil.getLong(iscTkt.getZuid()), ProtoConverterUtil.intToBoolean(iscTkt.getInternal())));
	}

	public static void clearCacheForSystemOpenId(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AgentResourceProto.ZAID.ZUID.SystemOpenId sys = (AgentResourceProto.ZAID.ZUID.SystemOpenId) message;
		long zuid = IAMUtil.getLong(sys.getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.IAM_OPENID, MemCacheConstants.getUserOpenIDEmailsKey(zuid, sys.getIdp()));
	}

	/**
	 * The service is looked up by the parent app name to get its numeric id for the user-service
	 * key. A name with no service makes getService return null, and getServiceId then throws.
	 */
	public static void clearCacheForUserSystemRoles(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AppResourceProto.App.AppSystemRole.UserSystemRoles usr = (AppResourceProto.App.AppSystemRole.UserSystemRoles) message;
		long zuid = IAMUtil.getLong(usr.getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Util.SERVICEAPI.getService(usr.getParent().getAppName()).getServiceId()));
	}

	/**
	 * Partner lookups are cached both by domain and by the partner's zuid, so both keys are
	 * cleared.
	 */
	public static void clearCacheForPartner(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		SystemResourceProto.Partner partner = (SystemResourceProto.Partner) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getPartnerDomainKey(partner.getPartnerDomain()));
		keys.add(MemCacheConstants.getPartnerZUIDKey(IAMUtil.getLong(partner.getPartnerZuid())));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
	}

	public static void clearCacheForUserApp(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		SystemResourceProto.UserApp ua = (SystemResourceProto.UserApp) message;
		MemCacheInternalUtil.clearUsedUserAccounts(IAMUtil.getLong(ua.getZuid()));
	}

	/**
	 * The service-org key is cleared on every operation. The zsoid-to-org-type mapping is then
	 * removed on DELETE and rewritten with the org type on POST. On PUT, the service-org keys of
	 * sibling child org types are cleared.
	 */
	public static void clearCacheForServiceOrg(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getParent().getOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			// POST fills the mapping instead of clearing it, so a read right after creation finds
			// the org type without a lookup.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
		else if (operation == Transferer.Method.PUT) {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(serviceOrg.getParent().getOrgType(), true, true, true);
			List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
			// Sibling keys are cleared only when the org type has more than one child type. The
			// entry matching this message's own type is skipped. For example, children A, B and C
			// with message type B clear the keys for A and C.
			if (types != null && types.size() > 1) {
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
				for (AccountsConstants.OrgType orgType : types) {
					if(orgType.getType() != serviceOrg.getParent().getOrgType()) {
						keys.add(MemCacheConstants.getServiceOrgKey(orgType.getType(), zsoid));
					}
				}
				MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
			}
		}
		
	}

	/**
	 * This works like the service-org handler for a sub-service, keyed by the sub-org type. The
	 * zsoid-to-org-type mapping stores the parent org type, and PUT does nothing beyond the first
	 * clear.
	 */
	public static void clearCacheForServiceOrgSubService(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getParent().getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getSubOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
	}

	/**
	 * A PUT that leaves user_role and is_active unchanged clears only the member key. Any other
	 * write clears the member under the sub-org type and the parent org type, plus the member
	 * iterator keys. External members, user type 4, also clear their external-zaaid list and
	 * member-list keys.
	 */
	public static void clearCacheForServiceOrgMember(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) message;
		int orgType = member.getParent().getSubOrgType();
		long zsoid = IAMUtil.getLong(member.getParent().getZsoid());
		long zuid = IAMUtil.getLong(member.getZuid());
		List<Descriptors.FieldDescriptor> columnsToConsider = new ArrayList<Descriptors.FieldDescriptor>(Arrays.asList(message.getDescriptorForType().findFieldByName("user_role"), message.getDescriptorForType().findFieldByName("is_active")));
		// Minimal clearance needs a PUT with an old message. A null old message falls through to
		// the full clear.
		if (operation == Transferer.Method.PUT && oldPutMessage != null && isMinimalClearance(oldPutMessage, message, columnsToConsider)) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, member.getParent().getZsoid(), zuid));
		}
		else {
			MemCacheInternalUtil.clearSerivceOrgMember(orgType, zsoid, zuid);
			MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(orgType, member.getParent().getZsoid(), zuid);
			MemCacheInternalUtil.clearSerivceOrgMember(member.getParent().getOrgType(), zsoid, zuid);
		}
		// user type 4: external member
		if (member.getUserType() == 4) {
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid));
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			// "-1" stands for the list with no role filter. Keys are added for the two list
			// variants 0 and 2 under the member's current status.
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", member.getIsActive(), 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", member.getIsActive(), 2));
			if (oldPutMessage != null) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldMember = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) oldPutMessage;
				int oldMemberStatus = oldMember.getIsActive();
				// With an old message, the lists for the old status are cleared too. Each role the
				// member currently holds adds its role-filtered lists for that status.
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", oldMemberStatus, 0));
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", oldMemberStatus, 2));
				try {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] memberRoles = AccountsInternal.getServiceOrgMemberRoleURI(member.getParent().getOrgType(), zsoid, orgType, zuid).GETS();
					if (memberRoles != null) {
						for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole role : memberRoles) {
							keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, role.getZarid(), oldMemberStatus, 0));
							keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, role.getZarid(), oldMemberStatus, 2));
						}
					}
				}
				catch (ResourceException e) {
					// If the role lookup fails, it is logged with the zsoid and zuid. The lists
					// already queued are still cleared.
					LOGGER.log(Level.WARNING, "Exception while getting ServiceOrgMember Role zsoid {0}, zuid {1} :: ex - {2}", new Object[] { zsoid, zuid, e });
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
	}

	/**
	 * Role lists are cleared without a status filter and for status 0 and 1, each in variants 0
	 * and 2, under both the "-1" and this role's id. The members-count hash is cleared as well.
	 */
	public static void clearCacheForServiceOrgMemberRole(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole) message;
		int orgType = memberRole.getParent().getSubOrgType();
		long zsoid = IAMUtil.getLong(memberRole.getParent().getZsoid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, "-1", 2));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberRole.getZarid(), 0));
		keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberRole.getZarid(), 2));
		int[] memberStatus = { 0, 1 };
		for (int status : memberStatus) {
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberRole.getZarid(), status, 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberRole.getZarid(), status, 2));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, memberRole.getParent().getZsoid()));
	}

	/**
	 * The domain entry is cleared for the current domain. On PUT, when the domain string changed,
	 * it is also cleared for the old domain, using the current environment value.
	 */
	public static void clearCacheForServiceOrgDomain(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) message;
		MemCacheInternalUtil.clearSerivceOrgDomain(domain.getParent().getOrgType(), IAMUtil.getLong(domain.getZsoid()), domain.getDomain(), domain.getEnvironment());
		if (oldPutMessage != null) {
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain olddomain = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) oldPutMessage;
			if (!olddomain.getDomain().equals(domain.getDomain())) {
				MemCacheInternalUtil.clearSerivceOrgDomain(olddomain.getParent().getOrgType(), IAMUtil.getLong(olddomain.getZsoid()), olddomain.getDomain(), domain.getEnvironment());
			}
		}
	}

	/**
	 * Service-org properties are cleared as one unit for the org type and zsoid. The properties
	 * message is not inspected.
	 */
	public static void clearCacheForServiceOrgProperties(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties props = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties) message;
		MemCacheInternalUtil.clearSerivceOrgProperties(props.getParent().getOrgType(), IAMUtil.getLong(props.getParent().getZsoid()));
	}

	/**
	 * The ZAID mapping of the service org is cleared by passing the org type, the numeric zsoid
	 * and the numeric zaid.
	 */
	public static void clearCacheForServiceOrgZAID(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID serviceOrgZAID = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID) message;
		MemCacheInternalUtil.clearSerivceOrgZAID(serviceOrgZAID.getParent().getOrgType(), IAMUtil.getLong(serviceOrgZAID.getParent().getZsoid()), IAMUtil.getLong(serviceOrgZAID.getZaid()));
	}

	/**
	 * Account-name mappings are cleared by org type, zsoid, account type and account name, as
	 * taken from the message.
	 */
	public static void clearCacheForServiceOrgAccountMapping(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping soam = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping) message;
		soam.getParent().getOrgType();
		MemCacheInternalUtil.clearServiceOrgAccountMapping(soam.getParent().getOrgType(), IAMUtil.getLong(soam.getParent().getZsoid()), soam.getAccountType(), soam.getAccountName());
	}

	/**
	 * Both logo keys of the service org are cleared, and the stored photo is deleted on every
	 * operation, not only on POST or DELETE.
	 */
	public static void clearCacheForServiceOrgLogo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo sol = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo) message;
		long zsoid = IAMUtil.getLong(sol.getParent().getZsoid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zsoid));
		keys.add(MemCacheConstants.getServiceOrgLogoInfoKey(sol.getParent().getOrgType(), zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		MemCacheInternalUtil.deletePhoto(sol.getParent().getZsoid());
	}

	/**
	 * DELETE removes the announcement status of the user. POST and PUT store the written message
	 * under the same key, so the cache holds the latest status instead of being emptied. A failing
	 * cache write propagates as Exception.
	 */
	public static void clearCacheForUserAnnouncementStatus(Transferer.Method operation, Message message, Message oldPutMessage) throws Exception
	{
		SystemResourceProto.UserAnnouncementStatus uas = (SystemResourceProto.UserAnnouncementStatus) message;
		if (operation == Transferer.Method.DELETE) {
			MemCacheKey key = MemCacheInternalUtil.getUserAnnouncementKey(uas.getZuid(), uas.getAnnouncementId());
			MemCacheInternalUtil.clear(MemCacheConstants.ANNOUNCEMENT, key);
		}
		else {
			MemCacheKey key = MemCacheInternalUtil.getUserAnnouncementKey(uas.getZuid(), uas.getAnnouncementId());
			MemCacheInternalUtil.putMessage(MemCacheConstants.ANNOUNCEMENT, key, message);
		}
	}

	/**
	 * Service-org addresses are keyed by org type, zsoid and address type, so only the entry for
	 * this address type is cleared.
	 */
	public static void clearCacheForServiceOrgAddress(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress soa = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) message;
		MemCacheKey mkey = MemCacheConstants.getServiceOrgAddressKey(soa.getParent().getOrgType(), IAMUtil.getLong(soa.getParent().getZsoid()), soa.getAddressType());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
	}

	/**
	 * App-account addresses use the service-org address key. The service type comes from loading
	 * the app account, because the address message does not carry it.
	 */
	public static void clearCacheForAppAccountAddress(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountAddress aaa = (AccountsProto.Account.AppAccount.AppAccountAddress) message;
		try {
			AccountsProto.Account.AppAccount aap = Util.appAccountAPI.getAppAccount(Long.parseLong(aaa.getParent().getZaaid()));
			MemCacheKey mkey = MemCacheConstants.getServiceOrgAddressKey(aap.getServiceType(), IAMUtil.getLong(aaa.getParent().getZaaid()), aaa.getAddressType());
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
		}
		catch (Exception e) {
		}
	}

	/**
	 * On a PUT with an old message, the old app name is passed so that the helper can clear the
	 * entries of the previous service. Otherwise it receives null. The service-org key and the
	 * service list are cleared as well.
	 */
	public static void clearCacheForAppAccountService(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountService aam = (AccountsProto.Account.AppAccount.AppAccountService) message;
		String oldServiceName = null;
		if (operation == Transferer.Method.PUT && oldPutMessage != null) {
			AccountsProto.Account.AppAccount.AppAccountService Oldaam = (AccountsProto.Account.AppAccount.AppAccountService) oldPutMessage;
			oldServiceName = Oldaam.getAppName();
		}
		MemCacheInternalUtil.clearAppAccountService(aam.getParent().getZaid(), IAMUtil.getLong(aam.getParent().getZaaid()), aam.getAppName(), oldServiceName);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid())));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountServiceListKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaid())));
	}

	/**
	 * When a PUT changes neither zarid nor is_active, only the member and account-member keys of
	 * the new and old records are cleared, and the handler returns at once. Any other write clears
	 * all member entries and every member-list variant for each related app, then the service-org
	 * member through the final call.
	 */
	public static void clearCacheForAccountMember(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		List<Descriptors.FieldDescriptor> columnsToConsider = new ArrayList<Descriptors.FieldDescriptor>(Arrays.asList(message.getDescriptorForType().findFieldByName("zarid"), message.getDescriptorForType().findFieldByName("is_active")));

		AccountsProto.Account.AppAccount.AppAccountService.AccountMember aam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) message;
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(aam.getParent().getSubServiceType());
		if (apps != null) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
			// The minimal path returns before the final service-org member clear, so that clear
			// runs only for the full path.
			if (operation == Transferer.Method.PUT && oldPutMessage != null && isMinimalClearance(oldPutMessage, message, columnsToConsider)) {
				for (String appName : apps) {
					keys.add(MemCacheConstants.getServiceOrgMemberKey(aam.getParent().getSubServiceType(), aam.getParent().getZaaid(), IAMUtil.getLong(aam.getZid())));
					keys.add(MemCacheConstants.getAccountMemberKey(IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()), appName));
				}
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember oldaam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) oldPutMessage;
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
				for (String oldappName : oldApps) {
					keys.add(MemCacheConstants.getServiceOrgMemberKey(oldaam.getParent().getSubServiceType(), oldaam.getParent().getZaaid(), IAMUtil.getLong(oldaam.getZid())));
					keys.add(MemCacheConstants.getAccountMemberKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getZid()), oldappName));
				}
				MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
				return;
			}
			for (String appName : apps) {
				MemCacheInternalUtil.clearAllAccountMember(IAMUtil.getLong(aam.getParent().getZaid()), IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()), appName);
				// For each app, the member lists are keyed by status (this one and -1 for all),
				// with and without the role id, so every filtered view that could hold the member
				// is cleared.
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive(), aam.getZarid()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1, aam.getZarid()));
			}
			// On a full PUT, the old record's lists are cleared for its old status and role, and
			// its service-org member entry is cleared with the old status and role.
			if (operation == Transferer.Method.PUT && oldPutMessage != null) {
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember oldaam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) oldPutMessage;
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
				for (String oldappName : oldApps) {
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, oldaam.getIsActive()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, oldaam.getIsActive(), oldaam.getZarid()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, -1, oldaam.getZarid()));
				}
				MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getZid()), oldaam.getIsActive(), oldaam.getZarid(), false);
			}
			// The credentials key of the app account is added whenever related apps were found,
			// since membership changes can affect it.
			keys.add(MemCacheConstants.getAppAccountKeyCredentails(IAMUtil.getLong(aam.getParent().getZaaid())));
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		}
		MemCacheInternalUtil.clearServiceOrgMember(aam.getParent().getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()), aam.getIsActive(), aam.getZarid(), false);
	}

	/**
	 * For each related app, this clears all member entries and the role-filtered lists for status
	 * 0, 1 and -1. On PUT it also clears the old role's lists and service-org member entries. The
	 * service-org member is cleared under both status 0 and status 1, because the role record does
	 * not say which status the member has.
	 */
	public static void clearCacheForAccountMemberRole(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) message;
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(memberRole.getParent().getSubServiceType());
		if (apps != null) {

			for (String appName : apps) {
				MemCacheInternalUtil.clearAllAccountMember(IAMUtil.getLong(memberRole.getParent().getZaid()), IAMUtil.getLong(memberRole.getParent().getZaaid()), IAMUtil.getLong(memberRole.getParent().getZid()), appName);
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(memberRole.getParent().getZaaid()), appName, 0, memberRole.getZarid()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(memberRole.getParent().getZaaid()), appName, 1, memberRole.getZarid()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(memberRole.getParent().getZaaid()), appName, -1, memberRole.getZarid()));
			}
		}
		// This block does not depend on the related-app lookup above, so a PUT clears the old
		// role's entries even when no related apps were found.
		if (operation == Transferer.Method.PUT && oldPutMessage != null) {
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole oldaam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) oldPutMessage;
			List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
			for (String oldappName : oldApps) {
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 0, oldaam.getZarid()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 1, oldaam.getZarid()));
				keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, -1, oldaam.getZarid()));
			}
			MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 0, oldaam.getZarid(), false);
			MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 1, oldaam.getZarid(), false);
		}
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(IAMUtil.getLong(memberRole.getParent().getZaaid())));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.clearServiceOrgMember(memberRole.getParent().getSubServiceType(), IAMUtil.getLong(memberRole.getParent().getZaaid()), IAMUtil.getLong(memberRole.getParent().getZid()), 0, memberRole.getZarid(), false);
		MemCacheInternalUtil.clearServiceOrgMember(memberRole.getParent().getSubServiceType(), IAMUtil.getLong(memberRole.getParent().getZaaid()), IAMUtil.getLong(memberRole.getParent().getZid()), 1, memberRole.getZarid(), false);
	}

	/**
	 * The app-account invitation cache is cleared for this zaaid, email and app. On PUT, the
	 * details key built from the old record is cleared too. The zaaid must parse as a long for the
	 * portal keys.
	 */
	public static void clearCacheForInvitationDetails(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.Invitation.InvitationDetails invdet = (AccountsProto.Account.Invitation.InvitationDetails) message;
		MemCacheInternalUtil.clearAppAccountInvitationcache(invdet.getZaaid(), invdet.getParent().getEmailId(), invdet.getAppName());
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Invitation.InvitationDetails oldInvdet = (AccountsProto.Account.Invitation.InvitationDetails) oldPutMessage;
			MemCacheKey oldMsgKey = MemCacheConstants.getInvitationDetailsKey(IAMUtil.getLong(oldInvdet.getZaaid()), oldInvdet.getAppName(), oldInvdet.getParent().getEmailId());
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, oldMsgKey);
		}
		List<MemCacheKey> portalInvKeys = new ArrayList<MemCacheKey>(2);
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(invdet.getZaaid()), invdet.getAppName(), 0));
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(invdet.getZaaid()), invdet.getParent().getEmailId(), invdet.getAppName()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
	}

	/**
	 * App-account logos share the service-org logo key, so it is cleared along with the exists
	 * flag and the logo key. The photo is deleted on every operation.
	 */
	public static void clearCacheForAppAccountLogo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountLogo acol = (AccountsProto.Account.AppAccount.AppAccountLogo) message;
		long zaaid = IAMUtil.getLong(acol.getParent().getZaaid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoExistKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoKey(acol.getParent().getZaaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.deletePhoto(acol.getParent().getZaaid());
	}

	/**
	 * This clears both invited-user lookups, by email and by org with email, and the org's
	 * invited-user list for every status filter: -1, 1 and 0.
	 */
	public static void clearCacheForInvitedUserDetails(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.InvitedUserDetails invitedUserDetails = (AccountsInternalProto.InvitedUserDetails) message;
		int orgType = invitedUserDetails.getOrgType();
		long orgId = IAMUtil.getLong(invitedUserDetails.getOrgId());
		String emailId = invitedUserDetails.getEmailId();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(emailId, orgType));
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emailId));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, -1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 0));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
	}

	/**
	 * This clears the policy and credentials keys of the app account, plus the service-org
	 * properties of each of its services. A failed service lookup is logged, and only the first
	 * two keys are cleared then.
	 */
	public static void clearCacheForAppAccountPolicy(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.AppAccountPolicy pp = (AccountsProto.Account.AppAccount.AppAccountPolicy) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		long zaaid = IAMUtil.getLong(pp.getParent().getZaaid());
		keys.add(MemCacheConstants.getAppAccountPolicyKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(zaaid));
		try {
			AccountsProto.Account.AppAccount.AppAccountService[] apps = Accounts.getAppAccountServiceURI(pp.getParent().getZaid(),zaaid).GETS();
			if(apps != null)
			for(AccountsProto.Account.AppAccount.AppAccountService app: apps) {
				keys.add(MemCacheConstants.getServiceOrgProperties(app.getSubServiceType(), zaaid));
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching appaccount service for zaaid {0}", pp.getParent().getZaaid());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}

	/**
	 * The cached access token is found through its hash. If no raw token is found but a JTI-valid
	 * entry exists, the stored value is itself the token to clear. A token that matches neither is
	 * left alone.
	 */
	public static void clearCacheForOAuthAccessToken(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) message;
		String accToken = accTkn.getAccessToken();
		String oauthToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(accToken, true);
		if (!Util.isValid(oauthToken)) {
			MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(accToken);
			String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
			if (Util.isValid(isJti)) {
				oauthToken = accToken;
			}
		}

		if (Util.isValid(oauthToken)) {
			MemCacheInternalUtil.removeOAuthAccessToken(oauthToken);
			MemCacheInternalUtil.clearOAuthTickets(accTkn.getUserZid(), oauthToken, true, false);
			// Other nodes are notified only while the token would still be valid. An expired token
			// needs no broadcast because it is rejected anyway.
			if (accTkn.getExpiryTime() > System.currentTimeMillis()) {
				RedisMessageInterface.notifyOAuthAccessTokenClear(oauthToken);
			}
		}
	}

	/**
	 * The API token is resolved from its hash, removed, and its tickets cleared. The broadcast
	 * adds an "_api" suffix, which keeps it apart from access-token notifications for the same
	 * value.
	 */
	public static void clearCacheForOAuthApiToken(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken apiTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken) message;
		String unhashedapiToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(apiTkn.getApiKey(), true);
		if (Util.isValid(unhashedapiToken)) {
			MemCacheInternalUtil.removeOAuthApiToken(unhashedapiToken);
			MemCacheInternalUtil.clearOAuthTickets(apiTkn.getZid(), unhashedapiToken, false, true);
			RedisMessageInterface.notifyOAuthAccessTokenClear(unhashedapiToken + "_api");
		}
	}

	/**
	 * The all-domains token is removed from memcache through the transferer's own clear, keyed by
	 * the token string.
	 */
	public static void clearCacheForUserAllDomainsToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserAllDomainsToken uadt = (AccountsProto.Account.User.UserAllDomainsToken) message;
		IAMTransferer.clearFromMemcache(uadt.getToken());
	}

	public static void clearCacheForUserBaseDomainToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken ubdt = (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) message;
		// The ticket key joins the parent token and the base-domain token with "#". For example,
		// parent "p" and base "b" give "p#b".
		String token = ubdt.getParent().getToken() + "#" + ubdt.getBaseDomainToken();
		// The ticket VO is read before removeTicket runs, and its ticket value gives the
		// cookie-value key. When no VO is cached, only the session key is cleared.
		Ticket t = (Ticket) MemCacheUtil.getVO(MemCacheConstants.TICKET, MemCacheConstants.getTicketVOKey(token));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		if (t != null) {
			keys.add(MemCacheConstants.getTokenPairCookieValueKey(t.getTicket()));
		}
		MemCacheInternalUtil.removeTicket(token);
		keys.add(MemCacheConstants.getUserSessionZUIDKey(IAMUtil.getLong(ubdt.getParent().getZuid())));
		MemCacheInternalUtil.clear(MemCacheConstants.TICKET, keys);
	}

	/**
	 * The auth token is removed as a ticket. API-type tokens also clear the implicit-grant key,
	 * which is keyed by the SHA-512 hex digest of the token. Other types skip that key.
	 */
	public static void clearCacheForTokenPairAuthToken(Transferer.Method operation, Message message, Message oldPutMessage) throws Exception {
		AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken) message;
		MemCacheInternalUtil.removeTicket(token.getAuthToken());
		if (token.getType() == AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()) {
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthImplicitGrantedKeys(CodecUtil.sha512Hex(token.getAuthToken())));
		}
	}

	/**
	 * This clears the client entry by client zid in the OAuth pool and the OIDC client entry in
	 * the app-account pool, then the IAM2 client cache by client id.
	 */
	public static void clearCacheForOAuthClient(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) message;
		MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientZidKey(client.getClientZid()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCClient(client.getClientZid()));
		MemCacheInternalUtil.removeIAM2OAuthClientCache(client.getClientId());
	}

	public static void clearCacheForOAuthInternalToken(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken) message;
		AccountsConstants.PushDeviceType pType = null;
		// Token names that map to a push device type clear the ACS token key for that device type.
		// A name of "handshake.id", in any case, clears the handshake mapping. Other names clear
		// nothing.
		if ((pType = AccountsConstants.PushDeviceType.getPushDeviceType(token.getTokenName())) != null) {
			MemCacheKey key = MemCacheConstants.getOAuthACSTokenKey(token.getTokenValue(), pType.name());
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH_ACS, key);
		}
		else if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}

	}

	public static void clearCacheForOAuthInternalApiToken(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) message;

		// Only internal API tokens named "handshake.id", in any case, have a cached mapping. Other
		// names are ignored.
		if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}
	}

	/**
	 * SAML-type apps clear the SAML app keys under the zaaid and under both the zaid and the zaaid
	 * form of the app key. Other app types clear the OIDC app list and the app key. With an old
	 * record, the keys for the old app id are cleared as well, which covers an app id change.
	 */
	public static void clearCacheForSAMLSpApp(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		AccountsProto.Account.AppAccount.SAMLSpApp aa = (AccountsProto.Account.AppAccount.SAMLSpApp) message;
		AccountsProto.Account.AppAccount.SAMLSpApp oldaa = (AccountsProto.Account.AppAccount.SAMLSpApp) oldPutMessage;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(6);
		// The app type of the new record decides which family of keys is cleared, for the old app
		// id as well.
		if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
			keys.add(MemCacheConstants.getSamlSpAppKey(aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), aa.getAppId()));
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), aa.getAppId()));
		}
		else {
			keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), aa.getAppId()));
		}

		if (oldaa != null) {
			if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), oldaa.getAppId()));
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), oldaa.getAppId()));
			}
			else {
				keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
				keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), oldaa.getAppId()));
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}

	/**
	 * This clears the SAML user list of the app, and the SAML and OIDC user-app keys of the
	 * record's zid, because both app kinds share the user mapping.
	 */
	public static void clearCacheForSAMLSpUser(Transferer.Method operation, Message message, Message oldPutMessage) {

		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) message;
		MemCacheKey mkey = MemCacheConstants.getSamlUserKey(aa.getParent().getZaid(), aa.getParent().getAppId());
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, mkey);
		MemCacheKey mkey1 = MemCacheConstants.getSamlUserAppsKey(aa.getParent().getZaaid(), aa.getZid());
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, mkey1);
		MemCacheKey mkey2 = MemCacheConstants.getOIDCUserAppsKey(aa.getParent().getZaaid(), aa.getZid());
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, mkey2);
	}

	/**
	 * Attribute mappings are cached for each app, so one key, built from the parent's zaid and app
	 * id, is cleared.
	 */
	public static void clearCacheForSAMLSpAppAttribute(Transferer.Method operation, Message message, Message oldPutMessage)
	{

		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute) message;
		MemCacheKey mkey = MemCacheConstants.getSamlSpAppAttributekey(aa.getParent().getZaid(), aa.getParent().getAppId());
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, mkey);
	}

	/**
	 * The logo key is cleared in both its zaid and zaaid forms. The stored photo, keyed by app id,
	 * is deleted only on POST and DELETE.
	 */
	public static void clearCacheForSAMLSpAppLogo(Transferer.Method operation, Message message, Message oldPutMessage)
	{
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo logo = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaid(), logo.getParent().getAppId()));
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaaid(), logo.getParent().getAppId()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keyList);
		if (operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(logo.getParent().getAppId());
		}
	}

	/**
	 * Configs named "authdomains.order", "routing.policy.order" and "conditional.policy.order",
	 * compared without case, clear their order keys. The two policy orders also drop their field
	 * from the modified-time hash. Every config clears the portal configuration key under its
	 * name.
	 */
	public static void clearCacheForAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AccountConfiguration accountConfiguration = (AccountsProto.Account.AccountConfiguration) message;
		if (accountConfiguration.getConfigName().equalsIgnoreCase("authdomains.order")) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getOrgAuthDomainNamesInOrderKey(accountConfiguration.getParent().getZaid()));
		}
		if ("routing.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())) {
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			// Only the "rou_pol" field of the modified-time hash is removed, so the
			// conditional-policy timestamp in the same hash stays.
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "rou_pol");
		}
		if ("conditional.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())) {
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "con_pol");
		}
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(accountConfiguration.getParent().getZaid(), accountConfiguration.getConfigName()));
	}

	/**
	 * This clears the MFA policy of the auth domain and the TFA-enabled key of each affected user.
	 * Mail-client keys are cleared as well on DELETE or when the policy is disabled. The default
	 * domain covers every user of the org. Other domains cover their user-domain entries, with
	 * groups expanded to members. Any exception is logged and stops the rest.
	 */
	public static void clearCacheForMFAPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.MFAPolicy mfapolicy = (AccountsProto.Account.AuthDomain.MFAPolicy) message;
		try {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainMFAPolicyKey(mfapolicy.getParent().getZaid(), mfapolicy.getParent().getDomainName()));
			// A disable is a value of 0, so a PUT that sets enable to 0 is treated like a delete
			// for the mail-client keys.
			boolean clearMailClient = operation == Transferer.Method.DELETE || mfapolicy.getEnable() == 0;

			if (mfapolicy.getParent().getDomainName().equalsIgnoreCase(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)) {
				Iterator<UserLite> orgIterator = IAMProxy._getIAMInstance().getOrgAPI().getOrgUserLitesIterator(IAMUtil.getLong(mfapolicy.getParent().getZaid()));
				while (orgIterator.hasNext()) {
					UserLite user = orgIterator.next();
					keys.add(MemCacheConstants.getIsTFAEnabledKey(user.getZuid()));
					if (clearMailClient) {
						keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(user.getZuid())));
					}
					// The key list is never reset, so each call here receives every key gathered
					// so far in the iteration. The final USER clear then covers the whole list.
					HandlerUtil.clearMemcacheKeys(keys, null);
				}
			}
			else {
				Accounts.UserDomainURI uri = Accounts.getUserDomainURI(mfapolicy.getParent().getZaid(), mfapolicy.getParent().getDomainName());
				// The user-domain URI is read page by page. A null page is skipped without ending
				// the loop.
				while (uri.hasNext()) {
					AccountsProto.Account.AuthDomain.UserDomain[] userDomains = uri.next();
					if (userDomains != null) {
						for (AccountsProto.Account.AuthDomain.UserDomain ud : userDomains) {
							if (ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()) {
								List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
								if (gmembers != null) {
									for (GroupMember gmember : gmembers) {
										keys.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
										if (clearMailClient) {
											keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(gmember.getZUID())));
										}
										HandlerUtil.clearMemcacheKeys(keys, null);
									}
								}
							}
							else {
								keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
								if (clearMailClient) {
									keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(ud.getZuid())));
								}
							}
						}
						HandlerUtil.clearMemcacheKeys(keys, null);
					}
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		}
		catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing TFA cache ", e);
		}
	}

	/**
	 * Both the all-admins key and the admin's role key are cleared. Any exception, including a
	 * failed cast, is logged rather than thrown.
	 */
	public static void clearCacheForCPortalAdmin(Transferer.Method operation, Message message, Message oldPutMessage) {
		try {
			AccountsProto.Account.CPortalAdmin cp = (AccountsProto.Account.CPortalAdmin) message;
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(cp.getParent().getZaid()));
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(cp.getParent().getZaid(), cp.getZuid()));
		}
		catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing CPORTALADMIN cache ", e);
		}
	}

	/**
	 * Refresh-token caches are keyed by client id and token, so the token handler and its scopes
	 * and org-info children all clear the same entry.
	 */
	public static void clearCacheForOAuthRefreshToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) message;
		String clientId = refTkn.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, refTkn.getRefreshToken());
	}

	public static void clearCacheForOAuthRefreshTokenScopes(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}

	public static void clearCacheForOAuthRefreshTokenOrgInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}

	/**
	 * The auth-domain policy key uses the numeric zaid. A zaid that is not numeric makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public static void clearCacheForAuthDomainPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.AuthDomainPolicy authDomainPolicy = (AccountsProto.Account.AuthDomain.AuthDomainPolicy) message;
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(authDomainPolicy.getParent().getZaid()), authDomainPolicy.getParent().getDomainName()));
	}

	/**
	 * A change to the requests-per-minute property clears the cached RPM limit and notifies other
	 * nodes. Every property change clears the IAM2 client cache.
	 */
	public static void clearCacheForOAuthClientProperties(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientproperties = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) message;
		String clientId = clientproperties.getParent().getClientId();
		if (clientproperties.getPropName().equalsIgnoreCase(AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty())) {
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthClientRPMKey(clientId));
			RedisMessageInterface.notifyOAuthClientRPMCacheClear(clientId);
		}
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	/**
	 * Client scopes, redirect URLs, JavaScript domains, DC details and access IPs all live in the
	 * IAM2 client cache, so each of their handlers clears it by client id.
	 */
	public static void clearCacheForOAuthClientScopes(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes clientscopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) message;
		String clientId = clientscopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForOAuthRedirectURL(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL oauthredirect = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL) message;
		String clientId = oauthredirect.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForOAuthJavaScriptDomains(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains oauthjsdomain = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains) message;
		String clientId = oauthjsdomain.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForOAuthDcDetails(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails oauthdcdetails = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) message;
		String clientId = oauthdcdetails.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForClientAccessIp(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp accessIP = (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) message;
		MemCacheInternalUtil.removeIAM2OAuthClientCache(accessIP.getParent().getClientId());
	}

	/**
	 * Account properties affect only the cached login time, so that one key is cleared.
	 */
	public static void clearCacheForUserAccountsProperties(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserAccountsProperties uap = (AccountsProto.Account.User.UserAccountsProperties) message;
		String zuid = uap.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserLoginTimeKey(zuid));
	}

	/**
	 * With the lazy-load setting enabled, only the expiry-time key is cleared. Otherwise the user
	 * VOs are cleared with a null zaid, because the expiry message carries only a zuid. The
	 * setting defaults to "false".
	 */
	public static void clearCacheForUserExpiry(Transferer.Method operation, Message message, Message oldPutMessage) {
		SystemResourceProto.UserExpiry uex = (SystemResourceProto.UserExpiry) message;
		String zuid = uex.getZuid();
		if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("userexpiry.lazyload.enabled","false"))) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey(zuid));
		}
		else {
			MemCacheInternalUtil.clearAllUserVOs(null, IAMUtil.getLong(zuid));
		}
	}

	/**
	 * This loads the account and app account to decide whether service-org properties need
	 * clearing, which happens on client servers or for client accounts. It then clears the
	 * attribute key for the new key name and, on PUT, the old one, and the portal configuration
	 * key for this attribute.
	 */
	public static void clearCacheForAccountAttribute(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) message;
		AccountsProto.Account.AppAccount app = null;
		AccountsProto.Account acc = null;
		try {
			acc = Accounts.getAccountURI(attr.getParent().getZaid()).GET();
			app = Accounts.getAppAccountURI(attr.getParent().getZaid(), attr.getParent().getZaaid()).GET();
		}
		catch (ResourceException e) {
			String msg = "Clearance failed for ServiceOrgAttribue : " + attr;
			LOGGER.log(Level.WARNING, msg, e);
		}
		if (ClientPortalUtil.isClientServer() || (acc != null && acc.getAccountType().equals(AccountsConstants.AccountType.CLIENT))) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(app.getServiceType(), IAMUtil.getLong(attr.getParent().getZaaid())));
		}
		String zaaidStr = attr.getParent().getZaaid();
		// The zaaid must parse as a long, or Long.parseLong throws NumberFormatException before
		// any attribute key is cleared.
		long zaaid = Long.parseLong(zaaidStr);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, attr.getAttributeKey()));
		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.AppAccount.AccountAttribute oldAttr = (AccountsProto.Account.AppAccount.AccountAttribute) oldPutMessage;
			keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, oldAttr.getAttributeKey()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(app.getZaaid(), attr.getAttributeKey()));
	}

	/**
	 * The openid claim key is built from the client zid, so the client is loaded first. If the
	 * client is not found, nothing is cleared. A lookup failure is logged.
	 */
	public static void clearCacheForOAuthOpenId(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId openId = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId) message;
		try {
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(openId.getParent().getOauthAppGroupId(), openId.getParent().getClientId(), false);
			if (client != null) {
				String clientZid = client.getClientZid();
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid, openId.getZid()));
			}

		}
		catch (IAMException e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while getting clientId from clientZid ", e);
		}
	}

	/**
	 * DOMAIN mappings clear the service-org domain entry for the mapping key, with -1 as the
	 * environment, and also the old key on PUT when it changed. ZAID mappings clear the ZAID entry
	 * for the numeric mapping key. Other mapping types clear nothing.
	 */
	public static void clearCacheForPortalMapping(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ClientPortalOrgType.PortalMapping mapping = (AccountsProto.Account.ClientPortalOrgType.PortalMapping) message;
		int orgType = mapping.getParent().getOrgType();
		String type = mapping.getMappingType();
		long zsoid = Util.getLong(mapping.getZaaid());
		if ("DOMAIN".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgDomain(orgType, zsoid, mapping.getMappingKey(), -1);
			if (oldPutMessage != null) {
				AccountsProto.Account.ClientPortalOrgType.PortalMapping oldMapping = (AccountsProto.Account.ClientPortalOrgType.PortalMapping) oldPutMessage;
				if (!oldMapping.getMappingKey().equals(mapping.getMappingKey())) {
					MemCacheInternalUtil.clearSerivceOrgDomain(oldMapping.getParent().getOrgType(), IAMUtil.getLong(oldMapping.getZaaid()), oldMapping.getMappingKey(), -1);
				}
			}
		}
		if ("ZAID".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgZAID(orgType, zsoid, IAMUtil.getLong(mapping.getMappingKey()));
		}
	}

	/**
	 * The account-names list of the app account and the lookup by account name are cleared for the
	 * sub-service type.
	 */
	public static void clearCacheForPortalAccountMapping(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping map = (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping) message;
		int orgType = map.getParent().getSubServiceType();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getServiceOrgAccountNamesKey(orgType, IAMUtil.getLong(map.getParent().getZaaid()), map.getAccountType()));
		keys.add(MemCacheConstants.getServiceOrgListByAccountName(orgType, map.getAccountType(), map.getAccountName()));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}

	/**
	 * User licenses are cached for each sub-service type and zaaid. Long.valueOf throws if the
	 * zaaid is not numeric.
	 */
	public static void clearCacheForAppAccountLicense(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense license = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) message;
		String zaaid = license.getParent().getZaaid();
		int type = license.getParent().getSubServiceType();
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountUserLicenseKey(type, Long.valueOf(zaaid)));
	}

	public static void clearCacheForUserExtendedInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserExtendedInfo info=(AccountsProto.Account.User.UserExtendedInfo)message;
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey(info.getParent().getZuid()));
	}

	/**
	 * Service-org preferences are keyed by org type, zuid and preference key, all taken from the
	 * message.
	 */
	public static void clearCacheForUserServiceOrgPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference usop=(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference)message;
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServicePreferenceKey(usop.getOrgType(), usop.getZuid(), usop.getPreferenceKey()));
	}

	public static void clearCacheForPartnerZAAID(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.PartnerZAAID pzaaid=(AccountsInternalProto.ServiceOrgType.PartnerZAAID)message;
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getPartnerZAAIDsKey(pzaaid.getParent().getOrgType(), pzaaid.getPartnerZoid()));
	}

	/**
	 * The org type details decide whether the external-user invitation list (variant 2) is
	 * cleared. The invitation for this email and the service's invitation list are always cleared.
	 */
	public static void clearCacheForServiceOrgInvitation(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) message;
		long zsoid = IAMUtil.getLong(inv.getParent().getZsoid());
		int orgType = inv.getParent().getSubOrgType();
		AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		if (det.isExternalUserSupportAdded()) {
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(orgType, inv.getParent().getZsoid(), 2));
		}
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, inv.getEmailId(), orgType));
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceListKey(zsoid, orgType));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}

	/**
	 * This clears the invitation details and the invited-org lists of the email for filters -1, 0,
	 * 1 and 2, so every status view is rebuilt.
	 */
	public static void clearCacheForInvitedOrgDetails(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.InvitedOrgDetails inv = (AccountsInternalProto.ServiceOrgType.InvitedOrgDetails) message;
		String zsoid = inv.getOrgId();
		int orgType = inv.getParent().getOrgType();
		String emailId = inv.getEmailId();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, -1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 0));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 2));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}

	/**
	 * Whitelist entries are keyed by zaid, domain and client zid, so only this client's entry is
	 * cleared.
	 */
	public static void clearCacheForWhiteListedClients(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.WhiteListedClients wlClients = (AccountsProto.Account.AuthDomain.WhiteListedClients) message;
		MemCacheKey key = MemCacheConstants.getAuthDomainClientWhiteListedKey(wlClients.getParent().getZaid(), wlClients.getParent().getDomainName(), wlClients.getClientZid());
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, key);
	}

	public static void clearCacheForOAuthKeyPair(Transferer.Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair = (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair) message;
		JWTConstants.OAuthKeyType keyPairType = JWTConstants.OAuthKeyType.getKeyPairType(keyPair.getKeyType());
		// Agent key pairs clear only their key-pair entry. OAuth key pairs clear the issuer's JWK
		// keys and the public-key cache for the key id, broadcast the clear and drop the issuer's
		// local JWK cache. Other key types do nothing.
		switch (keyPairType) {
			case AgentKeyPair:
				MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO, MemCacheConstants.getAgentKeyPairKey(keyPair.getParent().getOauthAppGroupId(), keyPairType.getKeyType()));
				break;
			case OAuth:
				List<MemCacheKey> keysList = new ArrayList<MemCacheKey>();
				String issuerUrl;
				// The default OAuth app group uses the server URL as issuer. Other groups derive
				// the issuer from the discovery settings and also clear their private-key entries.
				if(keyPair.getParent().getOauthAppGroupId().equals(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID())) {
					issuerUrl = IAMProxy.getIAMServerURL();
				}
				else {
					issuerUrl = OIDCConstants.DiscoveryEnum.issuer.getUrl(null, keyPair.getParent().getOauthAppGroupId());
					keysList.add(MemCacheConstants.getJWKPrivateKey(keyPair.getParent().getOauthAppGroupId()));
					keysList.add(MemCacheConstants.getJWKPrivateKeyCacheKey(keyPair.getKeyId()));
				}
				keysList.add(MemCacheConstants.getJWKIssuerKey(issuerUrl));
				keysList.add(MemCacheConstants.getJWKPublicKeyCacheKey(keyPair.getKeyId()));
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, keysList);
				RedisMessageInterface.clearJWTKeys(issuerUrl);
				JWKKeys.clearCacheForIssuer(issuerUrl);
				break;
			default:
				break;
		}
	}

	/**
	 * Devices are cached by API token, so the device handler and its users handler both clear that
	 * one key.
	 */
	public static void clearCacheForManagedDevice(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ManagedDevice device = (AccountsProto.Account.ManagedDevice) message;
		MemCacheKey key = MemCacheConstants.getManagedDeviceKey(device.getApiToken());
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, key);
	}

	public static void clearCacheForManagedDeviceUsers(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ManagedDevice.ManagedDeviceUsers user = (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers) message;
		MemCacheKey key = MemCacheConstants.getManagedDeviceKey(user.getParent().getApiToken());
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, key);
	}

	/**
	 * Temporary access is cached for each sub-org type and zsoid.
	 */
	public static void clearCacheForServiceOrgTempAccess(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp=(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess)message;
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiecTempAccessKey(temp.getSubOrgType(), IAMUtil.getLong(temp.getZsoid())));
	}
	
	public static void clearCacheForRebrand(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.Rebrand rebrand = (AccountsProto.Account.AppAccount.Rebrand) message;
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getAppAccountRebrandKey(rebrand.getParent().getZaaid(), rebrand.getRebrandAttributeKey()));
	}
	
	/**
	 * For each child org type of the parent org type, the sub-zsoid list of the production zsoid
	 * is cleared. A null or empty child list clears nothing.
	 */
	public static void clearCacheForServiceOrgProductionZSOID(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZSOID=(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID)message;
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(prodZSOID.getParent().getOrgType(), true, true, true);
		List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
		long zsoid=IAMUtil.getLong(prodZSOID.getProductionZsoid());
		if(types != null && !types.isEmpty()) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
			for(AccountsConstants.OrgType type:types) {
				keys.add(MemCacheConstants.getServiceOrgSubZsoidsKey(type.getType(), zsoid));
				
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
	}

	public static void clearCacheForOIDCApp(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp)message;
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCAppKey(oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId()));
	}
	
	/**
	 * The service-org object is cleared only when the config name matches an enum entry that is
	 * required in the VO. The loop stops at the first such match.
	 */
	public static void clearCacheForServiceOrgConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration)message;
		for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
				if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
					MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(conf.getParent().getSubOrgType(), IAMUtil.getLong(conf.getParent().getZsoid())));
					break;
				}
		}
	}
	/**
	 * Sign-in preferences feed the org audit data, so the audit key is cleared.
	 */
	public static void clearCacheForSigninPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.SigninPreference preference = (AccountsProto.Account.User.SigninPreference) message;
		String zaid = preference.getParent().getZaid();
		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
	}

	/**
	 * On PUT, the audit key is cleared when the preference option or the biometric type differs
	 * from the old device. POST and DELETE always clear it. A PUT caller must pass the old device.
	 */
	public void clearCacheForUserDevice(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) message;
		AccountsProto.Account.User.UserDevice old_device = (AccountsProto.Account.User.UserDevice) oldPutMessage;
		String zaid = device.getParent().getZaid();
		if (operation == Transferer.Method.PUT) {
			boolean is_pref_changed = device.getPrefOption() == old_device.getPrefOption();
			boolean is_bio_changed = device.getBioType() == old_device.getBioType();
			if (!is_pref_changed || !is_bio_changed) {
				MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
			}
		}
		else {
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
	}
	
	/**
	 * POST clears the sync cache for the new message. PUT and DELETE pass oldPutMessage to the
	 * same helper, so the entry keyed by the previous record is cleared for those operations.
	 */
	public static void clearGroupSyncServicesCache(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Group.GroupSyncServices grpSync = (AccountsProto.Account.Group.GroupSyncServices) message;
		if (operation == Transferer.Method.POST) {
			MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
		}
		grpSync = (AccountsProto.Account.Group.GroupSyncServices) oldPutMessage;
		if (operation == Transferer.Method.PUT || operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
		}
	}

	/**
	 * Some of the columns which are used in filter + criteria will clear the list key for any change, The given keys will be updated minimalistically for the mentioned columns.
	 * Creating new keys for such columns for every updates are avoided by modifying minimal clearance keys
	 * Don't apply for absolute update ( creation or deletion resource )
	 *
	 */
	public static boolean isMinimalClearance(Message oldMessage, Message newMessage, List<Descriptors.FieldDescriptor> columnNames) {
		// This returns false as soon as one listed field differs between the two messages. If
		// every listed field is equal, or the two messages are of different classes, it returns
		// true. Example: an old is_active of 1 and a new one of 0 returns false.
		if(oldMessage.getClass().equals(newMessage.getClass())) {
			for (Descriptors.FieldDescriptor column : columnNames) {  
				if(!oldMessage.getField(column).equals(newMessage.getField(column))) {
					LOGGER.log(Level.INFO, "{0} column of {1} table got changed, List key should be cleared", new Object[] { column, oldMessage.getDescriptorForType().getName() });
					return false;
				}
			}
		}
		LOGGER.log(Level.INFO, "Minimal Clearance only {0}", newMessage.getDescriptorForType().getName());
		return true;
	}

	/**
	 * Scheduled job data is cached by job id in the client pool.
	 */
	public static void clearCacheForAccountScheduleDetails(Transferer.Method operation, Message message, Message oldPutMessge) {
		AccountsProto.Account.AccountScheduleDetails schDetails = (AccountsProto.Account.AccountScheduleDetails) message;
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(schDetails.getJobid()));
	}

	/**
	 * This clears the routing policy for its id. On PUT it also removes the "rou_pol" field from
	 * the modified-time hash and clears the whole modified-time key in the same batch.
	 */
	public static void clearCacheForRoutingPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.RoutingPolicy policy = (AccountsProto.Account.RoutingPolicy) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		if (operation == Transferer.Method.PUT) {
			keyList.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()), "rou_pol");
		}
		keyList.add(MemCacheConstants.getRoutingPolicyKey(policy.getParent().getZaid(), policy.getPolicyId()));
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keyList);
	}

	/**
	 * A mode change alters the parent routing policy, so the parent policy key is cleared.
	 */
	public static void clearCacheForRoutingPolicyMode(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode policyMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) message;
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(policyMode.getParent().getZaid(), policyMode.getParent().getPolicyId()));
	}

	/**
	 * For a group zid, the routing-priority key of each member is cleared, and a failed member
	 * lookup is logged. For any other zid type, only that zid's key is cleared. The policy's user
	 * list is always cleared.
	 */
	public static void clearCacheForRoutingPolicyUser(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		// zid type 2: the zid is a group
		if (policyUser.getZidType() == 2) {
			try {
				List<GroupMember> members = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(policyUser.getZid()));
				if (members != null) {
					for (GroupMember member : members) {
						keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(member.getZUID())));
					}
				}
			}
			catch (Exception e) {
				Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while routingpolicy user cache ", e);
			}
		}
		else {
			keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(policyUser.getZid()));
		}
		keyList.add(MemCacheConstants.getRoutingPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getPolicyId()));
		MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
	}

	/**
	 * The SAML authentication entry is cleared on every operation. The org's list is cleared only
	 * on POST and DELETE, when entries are added or removed.
	 */
	public static void clearCacheForSAMLAuthentication(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.SAMLAuthentication samlAuth = (AccountsProto.Account.SAMLAuthentication) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getSAMLAuthenticationKey(samlAuth.getParent().getZaid(), samlAuth.getSamlId()));
		if (operation != Transferer.Method.PUT) {
			keys.add(MemCacheConstants.getSAMLAuthenticationListKey(samlAuth.getParent().getZaid()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
	}

	/**
	 * SAML request params are keyed by zaid, the SAML primary mode and the SAML id.
	 */
	public static void clearCacheForSAMLReqParam(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.SAMLAuthentication.SAMLReqParam reqParam = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam) message;
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode(), reqParam.getParent().getSamlId()));
	}

	/**
	 * This works like the SAML authentication handler: the entry is always cleared, and the org's
	 * JWT authentication list only on POST and DELETE.
	 */
	public static void clearCacheForJWTAuthentication(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.JWTAuthentication jwtAuth = (AccountsProto.Account.JWTAuthentication) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getJWTAuthenticationKey(jwtAuth.getParent().getZaid(), jwtAuth.getJwtId()));
		if (operation != Transferer.Method.PUT) {
			keys.add(MemCacheConstants.getJWTAuthenticationListKey(jwtAuth.getParent().getZaid()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
	}

	public static void clearCacheForJWTReqParam(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.JWTAuthentication.JWTReqParam reqParam = (AccountsProto.Account.JWTAuthentication.JWTReqParam) message;
		MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode(), reqParam.getParent().getJwtId()));
	}

	/**
	 * This clears the policy and its access status. On PUT it also removes the "con_pol" field
	 * from the modified-time hash and clears the modified-time key.
	 */
	public static void clearCacheForConditionalPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ConditionalPolicy policy = (AccountsProto.Account.ConditionalPolicy) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		if (operation == Transferer.Method.PUT) {
			keyList.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()), "con_pol");
		}
		keyList.add(MemCacheConstants.getConditionalAccessStatus(policy.getParent().getZaid(), policy.getConditionId()));
		keyList.add(MemCacheConstants.getConditionalPolicyKey(policy.getParent().getZaid(), policy.getConditionId()));
		MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyList);
	}

	/**
	 * For a group zid, the allowed-condition list of each member is cleared. Otherwise only that
	 * zid's list is cleared. The policy's user list is always cleared.
	 */
	public static void clearCacheForConditionalUser(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ConditionalPolicy.ConditionalUser policyUser = (AccountsProto.Account.ConditionalPolicy.ConditionalUser) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		// zid type 2: the zid is a group
		if (policyUser.getZidType() == 2) {
			try {
				List<GroupMember> members = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(policyUser.getZid()));
				if (members != null) {
					for (GroupMember member : members) {
						keyList.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(member.getZUID())));
					}
				}
			}
			catch (Exception e) {
				Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while routingpolicy user cache ", e);
			}
		}
		else {
			keyList.add(MemCacheConstants.getAllowedConditionListKey(policyUser.getZid()));
		}
		keyList.add(MemCacheConstants.getConditionalPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getConditionId()));
		MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
	}

	/**
	 * Access rule changes alter the parent policy and its status, so both are cleared, and the
	 * "con_pol" timestamp field is removed on every operation.
	 */
	public static void clearCacheForConditionalAccess(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.ConditionalPolicy.ConditionalAccess access = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
		keyList.add(MemCacheConstants.getConditionalPolicyKey(access.getParent().getZaid(), access.getParent().getConditionId()));
		keyList.add(MemCacheConstants.getConditionalAccessStatus(access.getParent().getZaid(), access.getParent().getConditionId()));
		MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyList);
		MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(access.getParent().getZaid()), "con_pol");
	}

	/**
	 * The IP address entry is cleared by its id. The org's IP address list is cleared only on POST
	 * and DELETE.
	 */
	public static void clearCacheForIpAddress(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.IpAddress address = (AccountsProto.Account.IpAddress) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getIPAddressKey(address.getParent().getZaid(), String.valueOf(address.getIpId())));
		if (operation != Transferer.Method.PUT) {
			keys.add(MemCacheConstants.getIPAddressListKey(address.getParent().getZaid()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keys);
	}

}
