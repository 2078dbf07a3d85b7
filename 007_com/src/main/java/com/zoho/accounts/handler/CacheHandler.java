/*
 * Drops memory-cache entries after a resource record is created, updated or deleted. Each public
 * static handler takes the Transferer method, the new message and, for a PUT, the record as it was
 * before; it casts them to one proto type, reads ids from the record and its parents, and passes
 * MemCacheKey lists to MemCacheInternalUtil.clear for a named pool. On a PUT most handlers build
 * keys from both the old and the new values, so entries stored under a changed name, status or id
 * are also dropped. Several handlers first read other data (group members, parent groups, app
 * account services, SAML users) to widen the clearance, and log lookup failures instead of
 * rethrowing them. A few write to the cache instead of clearing it, and isMinimalClearance lets
 * the member handlers drop a single entry when none of the listed fields changed.
 */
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
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RadiusUtil.RadiusEntity;
import com.zoho.accounts.Accounts;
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
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsInternalPolicy;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;
import java.util.logging.Level;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.Service;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ProtoConverterUtil;
import org.json.JSONObject;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgDomain;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountAddress;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.SystemResourceProto.UserAnnouncementStatus;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.resource.ResourceException;
import java.util.Arrays;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.IAMTransferer;
import com.zoho.resource.CodecUtil;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.UserLite;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import java.util.Iterator;
import java.util.regex.Pattern;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AccountsProto.Account.User.UserAccountsProperties;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.RefreshTokenKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.protobuf.Descriptors;
import com.adventnet.iam.MultiDCPolicy;

/**
 * Static handlers that clear memory-cache entries after a change to an account, user, or related record.
 */
public class CacheHandler {
	
	/**
	 * Shared by all handlers: warnings when a lookup needed to build keys fails, and info lines
	 * recording whether a member change took the minimal or the full clearance path.
	 */
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	/**
	 * Clears org-level entries for an account record. A PUT compares old and new to choose between
	 * a narrow and a wide clearance; POST and DELETE have no previous record and always clear the
	 * org entry, the org policy, the creator's user VOs and, for partner accounts, the partner
	 * cache.
	 */
	public static void clearCacheForAccount(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account account = (AccountsProto.Account) message;
		// The zaid string is turned into the numeric zoid once, and every org key below is built
		// from it.
		long zoid = IAMUtil.getLong(account.getZaid());
		
		if (operation == Transferer.Method.PUT) 
		{
			AccountsProto.Account oldAccount = (AccountsProto.Account) oldPutMessage;
			// The type is compared ignoring case, so a change only in letter case does not count
			// as a type change.
			boolean isAccountTypeChanged = !account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType());
			// True exactly when the enabled flag flipped in either direction. For example, old
			// true and new false gives true; old true and new true gives false.
			boolean isAccountStatusChanged = (account.getIsEnabled() && !oldAccount.getIsEnabled())
				|| (!account.getIsEnabled() && (oldAccount.getIsEnabled()));
			// A type or status change clears every cached org object and every org user-list key
			// for the zoid. Any other update drops only the single ORG entry keyed by zoid.
			if(isAccountTypeChanged || isAccountStatusChanged){
				MemCacheInternalUtil.clearAllOrgObject(zoid);
				MemCacheInternalUtil.clearAllOrgUsersListKeys(zoid);
			}
			else {
				MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(zoid));
			}
			
			// When the creator changes, the user VOs of both the previous and the new creator are
			// cleared. Each side is guarded by hasCreatedBy, so a side with no creator set is
			// skipped.
			if (!account.getCreatedBy().equals(oldAccount.getCreatedBy())) {
				if (oldAccount.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(oldAccount.getZaid(), IAMUtil.getLong(oldAccount.getCreatedBy()));
				}
				if (account.hasCreatedBy()) {
					MemCacheInternalUtil.clearAllUserVOs(account.getZaid(), IAMUtil.getLong(account.getCreatedBy()));
				}
			}
			// The partner cache is cleared only when the type changed and either the old or the
			// new type is PARTNER. For example, CLIENT to PARTNER clears it, while a PUT that
			// keeps PARTNER does not.
			if(!account.getAccountType().equalsIgnoreCase(oldAccount.getAccountType()) && (account.getAccountType().equals(AccountsConstants.AccountType.PARTNER) || (oldAccount.getAccountType().equals(AccountsConstants.AccountType.PARTNER)))) {
				MemCacheInternalUtil.clearPartnerAccount(account);
			}
		}
		else {
			// POST or DELETE: with no previous record to compare against, the org entry and org
			// policy are always dropped.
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

	/**
	 * Clears user-level entries. The user VO keys are always cleared. A PUT also drops tickets
	 * and, when the status changed, list and identity keys. POST and DELETE clear group lists, org
	 * user lists, account lists and the org audit key. A role change on PUT, or any DELETE, also
	 * clears auth-domain and conditional-access keys for the zuid.
	 */
	public static void clearCacheForUser(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User user = (AccountsProto.Account.User) message;
		String zaid = user.getParent().getZaid();
		long zuid = IAMUtil.getLong(user.getZuid());
		MemCacheInternalUtil.clearUserVOKeys(zaid, user.getZuid());

		if (operation == Transferer.Method.PUT) {
			// Every PUT drops all tickets for this zuid under this zaid, and its OAuth tickets,
			// whichever field changed.
			MemCacheInternalUtil.clearAllTickets(zaid, zuid);
			MemCacheInternalUtil.clearOAuthTickets(user.getZuid(), null, true, true);

			AccountsProto.Account.User oldUser = (AccountsProto.Account.User) oldPutMessage;
			// A status change affects every list that filters users by status, so the org user
			// lists, the user's account lists, the used-account list and the pwd-hash key for the
			// zuid are all cleared.
			if (user.getUserStatus() != oldUser.getUserStatus()) {
				MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
				MemCacheInternalUtil.clearAllUserAccounts(zuid);
				MemCacheInternalUtil.clearUsedUserAccounts(zuid);
				List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
				keys.add(MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));
				MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);	
			}
		} else {
			// Reached for POST and DELETE only.
			MemCacheInternalUtil.clearUserGroupsListKey(zuid, user.getParent().getZaid(), false);
			MemCacheInternalUtil.clearAllOrgUsersListKeys(IAMUtil.getLong(user.getParent().getZaid()));
			MemCacheInternalUtil.clearAllUserAccounts(zuid);
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
		// On a PUT this casts oldPutMessage to read the old role, so a PUT call must supply the
		// previous user. The auth-domain list is cached under both boolean variants of the key for
		// the zuid, and both are cleared.
		if((operation == Transferer.Method.PUT && ((AccountsProto.Account.User)oldPutMessage).getUserRole() != user.getUserRole()) || (operation == Transferer.Method.DELETE)) {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), true));
			keys.add(MemCacheConstants.getUserAuthDomainsKey(user.getZuid(), false));
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
			List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
			keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(zuid)));
			keyList.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(zuid)));
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
		}
	}

	/**
	 * Only the user-info entry of the parent zuid is cleared. A null message clears nothing.
	 */
	public static void clearCacheForUserInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserInfo userInfo = (AccountsProto.Account.User.UserInfo) message;
		if (userInfo != null) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER,
					MemCacheConstants.getUserInfoKey(userInfo.getParent().getZuid()));
		}
	}
	
	/**
	 * Clears the CLIENT-pool flag recording whether portal integration is enabled, keyed by the
	 * parent zaid and the integration name.
	 */
	public static void clearCacheForAccountIntegrationDetails(Transferer.Method operation, Message message,
			Message oldPutMessage) {
		AccountsProto.Account.AccountIntegrationDetails userInfo = (AccountsProto.Account.AccountIntegrationDetails) message;
		if (userInfo != null) {
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT,
					MemCacheConstants.getIsPortalIntegrationEnabledKey(userInfo.getParent().getZaid(),userInfo.getIntegrationName()));
		}
	}

	/**
	 * Clears the user VOs and every lookup keyed by the email address. On a PUT the old address's
	 * keys are added too, so a renamed address no longer resolves to this user. OAuth tickets are
	 * dropped on DELETE, or when a primary address goes from unverified to verified.
	 */
	public static void clearCacheForUserEmail(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) message;
		boolean clearOAuthCache = false;
		MemCacheInternalUtil.clearAllUserVOs(ue.getParent().getZaid(), IAMUtil.getLong(ue.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getUserEmailKey(ue.getEmailId()));
		keys.add(MemCacheConstants.getClientUserKey(ue.getParent().getZaid(), ue.getEmailId()));
		keys.add(MemCacheConstants.getClientAppUserKey(ue.getParent().getZuid()));
		
		// A non-null oldPutMessage means an update, so the keys for the previous address and its
		// client-user entry are added to the same batch.
		if (oldPutMessage != null) {
			AccountsProto.Account.User.UserEmail oldue = (AccountsProto.Account.User.UserEmail) oldPutMessage;
			keys.add(MemCacheConstants.getUserEmailKey(oldue.getEmailId()));
			keys.add(MemCacheConstants.getClientUserKey(oldue.getParent().getZaid(), oldue.getEmailId()));
			// Example: an old primary address that was unverified and is now verified sets the
			// flag. A non-primary address, or one that was already verified, leaves it false.
			if (oldue.getIsPrimary() && !oldue.getIsVerified() && ue.getIsVerified()) {
				clearOAuthCache = true;
			}
		}
		if (clearOAuthCache || operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clearOAuthTickets(ue.getParent().getZuid(), null, true, true);
		}
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		// After the USER pool batch, Util.clearUserCache is also run for the same zuid.
		Util.clearUserCache(ue.getParent().getZuid());
	}

	/**
	 * Clears the user VOs and the client-user key for the screen name. The email-lookup keys are
	 * collected first, but they are only cleared on a POST whose email-id flag is true.
	 */
	public static void clearCacheForScreenName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(sn.getParent().getZaid(), IAMUtil.getLong(sn.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName()));
		// When the record carries the email-id flag field (whatever its value), a key is added for
		// the screen name joined with each blocked domain from the pipe-separated pattern. For
		// example, screen name "abc" with pattern "d1|d2" gives keys for "abc", "abc@d1" and
		// "abc@d2".
		if(sn.hasIsZohoEmailId())
		{
			for(String bDomain : IAMUtil.getBlockedEmailDomainsPattern().split("\\|"))
			{
				keys.add(MemCacheConstants.getUserEmailKey(sn.getScreenName() + '@' + bDomain));
			}
		}
		// Only a POST with the flag set to true clears the collected email keys and the OAuth
		// tickets. PUT and DELETE go straight to the client-user key below.
		if (operation == Transferer.Method.POST && sn.getIsZohoEmailId())
		{
			MemCacheInternalUtil.clearOAuthTickets(sn.getParent().getZuid(), null, true, false);
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		}
		// Runs for every method.
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(sn.getParent().getZaid(), sn.getScreenName()));
	}

	/**
	 * Clears the user VOs, the email-lookup key and the client-user key for the mobile screen
	 * name, and the user's OAuth tickets. It does the same for every method.
	 */
	public static void clearCacheForMobileScreenName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.MobileScreenName msn = (AccountsProto.Account.User.MobileScreenName) message;
		MemCacheInternalUtil.clearAllUserVOs(msn.getParent().getZaid(), IAMUtil.getLong(msn.getParent().getZuid()));
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getUserEmailKey(msn.getMobileScreenName()));
		keys.add(MemCacheConstants.getClientUserKey(msn.getParent().getZaid(), msn.getMobileScreenName()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);

		MemCacheInternalUtil.clearOAuthTickets(msn.getParent().getZuid(), null, true, false);	
	}

	/**
	 * Clears preference-related entries for the parent user. The preference, TFA, mail-client,
	 * audit and radius auth-status keys are cleared on every call. The user VOs are cleared on
	 * POST and DELETE, or on a PUT that changes the always-secure flag.
	 */
	public static void clearCacheForPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.Preference p = (AccountsProto.Account.User.Preference) message;
		String zaid = p.getParent().getZaid();
		String zuid = p.getParent().getZuid();
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(zuid)));
		// On a PUT this casts oldPutMessage without a null check, so a PUT must supply the
		// previous preference.
		if (operation == Transferer.Method.PUT && ((AccountsProto.Account.User.Preference) oldPutMessage).getTfaPrefOption() != (p.getTfaPrefOption())) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		}
		// The left operand short-circuits: POST and DELETE always clear the VOs and never read
		// oldPutMessage, so a null old message is fine for them.
		if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.Preference) oldPutMessage).getAlwaysSecure() != (p.getAlwaysSecure()))
		{
			MemCacheInternalUtil.clearAllUserVOs(p.getParent().getZaid(), IAMUtil.getLong(zuid));
		}
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
		keys.add(MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(zuid)));
		keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(zuid)));
		// getMailClientKeys expands the zuid into its mail-client keys. They are cleared in the
		// same USER batch as the two TFA keys.
		keys.addAll(MemCacheInternalUtil.getMailClientKeys(zuid));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);

		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
		MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));
	}

	/**
	 * A password change clears the password set time, the stored password entry, the password
	 * cache and the radius auth-status map key for the zuid. It does the same for every method.
	 */
	public static void clearCacheForPassword(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.Password pass = (AccountsProto.Account.User.Password) message;
		long zuid = IAMUtil.getLong(pass.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPasswordSetTimeKey(zuid));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getPasswordKey(pass.getParent().getZaid(), pass.getParent().getZuid()));
		MemCacheInternalUtil.clearPasswordCache(zuid);
		MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY,MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));
	}

	/**
	 * Clears the user's password cache and the cached list of app passwords.
	 */
	public static void clearCacheForAppPassword(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.AppPassword pass = (AccountsProto.Account.User.AppPassword) message;
		MemCacheInternalUtil.clearPasswordCache(IAMUtil.getLong(pass.getParent().getZuid()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordList(pass.getParent().getZuid()));
	}

	/**
	 * Clears group entries, always starting with the group's zgid key. A PUT acts only when the
	 * creator changed, clearing both creators' group lists, member keys and password caches. POST
	 * and DELETE clear the org-level group lists and subgroup keys, and the creator's entries. All
	 * GROUP keys go out in one batch at the end.
	 */
	public static void clearCacheForGroup(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Group grp = (AccountsProto.Account.Group) message;
		long zgid = IAMUtil.getLong(grp.getZgid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupZGIDKey(zgid));

		if (operation == Transferer.Method.PUT) {
			AccountsProto.Account.Group oldGroup = (AccountsProto.Account.Group) oldPutMessage;
			// Each side is guarded by hasCreatedBy, so a creator added or removed clears only the
			// side that is set.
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
			// The personal group space has no org-level group lists, so this block is skipped for
			// it. The zaid is compared ignoring case.
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(grp.getParent().getZaid())) {
				// The org group list keys are scoped by this group's type.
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
	 * Clears membership entries when a member is added, changed or removed. The member keys for
	 * this group, and the direct-member list keys, are always cleared. On POST and DELETE it also
	 * clears ancestor groups, member counts and, for a subgroup member, the subgroup's structure.
	 * Outside the personal space it clears the member's auth-domain, TFA, SAML and
	 * conditional-access keys. It throws IAMException from the group API.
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
		// Direct-member list keys are cleared for both filters at -1, for the member's current
		// moderator flag and, when an old record is given, for its old flag. For example,
		// moderator 0 changed to 1 clears the lists for (-1,-1), (-1,1) and (-1,0).
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, -1));
		keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(grpMem.getParent().getZgid(), -1, grpMem.getIsModerator()));
		if(oldGrpMem != null)
		{
			keys.add(MemCacheConstants.getDirectGroupMemberZUIDsListKey(oldGrpMem.getParent().getZgid(),-1, oldGrpMem.getIsModerator()));
		}
		// A PUT changes no membership, so the wider clearance below runs only for POST and DELETE.
		if(operation != Method.PUT)
		{
			if(!isPersonalGrp)
			{
				// The member key for this zuid is cleared in every ancestor zgid returned by
				// getAllParentGroupIDs. A null or empty result adds nothing.
				List<Long> parents = Util.GROUPAPI.getAllParentGroupIDs(zgid);
				if(parents != null && !parents.isEmpty())
				{
					for(Long ZGID : parents)
					{
						keys.add(MemCacheConstants.getGroupMemberKey(ZGID, zuid));
					}
				}
			}
			// The member's own group list, and this group's direct and full member lists, count
			// and member list, all change when a member joins or leaves.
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
				// The subgroup's members are loaded, and each one gets its group list and its
				// membership key in this group cleared. These go in a separate GROUP batch that is
				// sent only when it is non-empty.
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
				// When the subgroup is a department, its own member list and count keys are
				// cleared as well.
				Group subG = Util.GROUPAPI.getGroup(zuid);
				if(subG != null && subG.getType() == GroupType.DEPARTMENT.getType())
				{
					keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zuid));
					keys.add(MemCacheConstants.getGroupMembersCountKey(zuid));
					MemCacheInternalUtil.clearGroupMemberListKey(zuid);
				}
				MemCacheInternalUtil.clearParentGroupsListKey(zuid);
			}
			// These per-user keys are built from the member zuid. When the member is a subgroup,
			// that value is its zgid.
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
				
				// Looks for a SAML SP user record where the zid type is GROUP and the zid equals
				// the member zuid. If one is found, that member's SAML app, service-provider list
				// and OIDC app keys are cleared under its zaaid.
				SAMLSpUser samlUser = (SAMLSpUser)RestProtoUtil.GET(Accounts.getSAMLSpUserURI(grpMem.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType()).and(new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid))).build());
				if(samlUser != null)
				{
					List<MemCacheKey> samlKeys = new ArrayList<MemCacheKey>(3);
					samlKeys.add(MemCacheConstants.getSamlUserAppsKey(samlUser.getParent().getZaaid(), zuidStr));
					AppAccount appAcc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(samlUser.getParent().getZaid(), samlUser.getParent().getZaaid()));
					// The service-provider list key needs the app account's service type, so it is
					// added only when the app account GET returns a record.
					if(appAcc != null)
					{
						samlKeys.add(MemCacheConstants.getUsersServiceProviderListKey(appAcc.getServiceType(), samlUser.getParent().getZaaid(), zuidStr));
					}
					samlKeys.add(MemCacheConstants.getOIDCUserAppsKey(samlUser.getParent().getZaaid(), zuidStr));
					MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, samlKeys);
				}
				// These conditional-access keys for the zuid cover the routing priority, the
				// allowed conditions and the radius priority policy for each of the CLIENT, SSID
				// and POLICY entities.
				List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(2);
				keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(zuid)));
				keyList.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(zuid)));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.CLIENT));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.SSID));
				keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zuidStr,RadiusEntity.POLICY));
				MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_ACCESS, keyList);
			}
		}
		// Runs for every method, after every other clear in this handler.
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}
	
	/**
	 * Clears the property entry for the zgid and property name. The department id and level-count
	 * properties also clear the member list and count. A PUT adds the key for the old property
	 * name, so a renamed property does not leave a stale entry.
	 */
	public static void clearCacheForGroupProperties(Method operation, Message message, Message oldPutMessage) throws IAMException
	{
		GroupProperties grpProp = (GroupProperties)message;
		long zgid = IAMUtil.getLong(grpProp.getParent().getZgid());
		String propName = grpProp.getPropName();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getGroupPropertyKey(zgid,propName));
		// Only these two property names change how the group's members are listed.
		if(propName.equals(AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName()) || propName.equals(AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName()))
		{
			keys.add(MemCacheConstants.getGroupMemberZUIDsKey(zgid));
			keys.add(MemCacheConstants.getGroupMembersCountKey(zgid));
			MemCacheInternalUtil.clearGroupMemberListKey(zgid);
		}
		// A null old record on a PUT adds nothing more.
		if(operation == Method.PUT)
		{
			GroupProperties oldgrpProp = (GroupProperties)oldPutMessage;
			if(oldgrpProp != null)
			{
				keys.add(MemCacheConstants.getGroupPropertyKey(zgid,oldgrpProp.getPropName()));
			}
		}
		MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
	}
	
	/**
	 * Clears the invitation entries of a group. The group, invited-id list, member count and
	 * invited-email list keys are cleared every time. The per-user keys are added only when the
	 * invite zuid converts to something other than -1, and the email key only when an email is
	 * set, so an invitation can clear both.
	 */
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
	
	/**
	 * Clears org-domain entries. When a verification flag is involved, the org's other domains are
	 * scanned so that subdomains cached with the opposite flag are cleared too. POST and DELETE
	 * also clear the domain list keys and the screen-name entry. The partner cache is cleared on
	 * every call.
	 */
	public static void clearCacheForDomain(Method operation, Message message, Message oldPutMessage)
	{
		Domain domain = (Domain)message;
		String zoid = domain.getParent().getZaid();
		long zoidL = IAMUtil.getLong(zoid);
		// Because && binds tighter than ||, this reads (PUT and verification changed) or (not PUT
		// and verified). For example, a PUT from unverified to verified enters the block; a DELETE
		// of an unverified domain does not.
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
						// A subdomain is any name ending in "." plus this domain: with "a.com",
						// the name "x.a.com" matches but "xa.com" does not. Only subdomains whose
						// flag differs from the new flag are cleared.
						if(orgDomain.getDomainName().endsWith("."+domain.getDomain()) && domain.getIsVerified() != orgDomain.isVerified())
						{
							MemCacheInternalUtil.clearOrgDomainObject(orgDomain.getDomainName(), zoid);
						}
					}
				}
			}
			catch (IAMException e)
			{
				// A failed domain listing is only logged. The clearing of this domain, its lists
				// and the partner cache still runs below.
				LOGGER.log(Level.WARNING, "!!Exception while clearing OrgDomain cache", e);
			}
		}
		MemCacheInternalUtil.clearOrgDomainObject(domain.getDomain(), zoid);
		// POST and DELETE change the set of domains, so the client domain list and the per-type
		// domain lists are cleared. Types with a negative code are skipped.
		if(operation != Method.PUT)
		{
			List<MemCacheKey> memCacheKeys = new ArrayList<MemCacheKey>();
			memCacheKeys.add(MemCacheConstants.getClientOrgDomainListKey(zoidL));
			for(OrgDomainType type : OrgDomainType.values())
			{
				if(type.getType() >= 0)
				{
					memCacheKeys.add(MemCacheConstants.getOrgDomainListKey(zoidL, type.getType()));
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.ORG_DOMAIN, memCacheKeys);
			MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getOrgScreenNameKey(domain.getDomain()));
		}
		MemCacheInternalUtil.clearPartnerAccount(domain);
	}
	
	/**
	 * Clears the location entry by name and, on a PUT, the entry under the old name, so a renamed
	 * location leaves no stale entry. The org location list is cleared every time.
	 */
	public static void clearCacheForLocation(Method operation, Message message, Message oldPutMessage)
	{
		Location loc = (Location) message;
		long zoid = IAMUtil.getLong(loc.getParent().getZaid());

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
		// Only a geofencing address touches the conditional-policy map, and it removes only the
		// "con_pol" field from that map rather than the whole entry.
		if(AddressType.GEOFENCING.getIntType() == loc.getAddressType())
		{
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(loc.getParent().getZaid()),"con_pol");
		}
		MemCacheInternalUtil.clear(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(zoid));
	}
	
	/**
	 * Clears the user's work address entry and all user VOs for the parent user.
	 */
	public static void clearCacheForUserLocation(Method operation, Message message, Message oldPutMessage)
	{
		UserLocation addr = (UserLocation) message;
		long zuid = IAMUtil.getLong(addr.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER_ADDRESS, MemCacheConstants.getUserWorkAddressKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
	}
	
	/**
	 * Clears the org policy object and the policy's entry in the policy map. Policies whose
	 * upper-cased key ends with the app-account-count suffix also clear the app account count
	 * entries.
	 */
	public static void clearCacheForPolicy(Method operation, Message message, Message oldPutMessage)
	{
		Policy pol = (Policy)message;
		String ZOID = pol.getParent().getZaid();
		MemCacheInternalUtil.clearOrgPolicyObject(IAMUtil.getLong(ZOID));
		MemCacheInternalUtil.clearPolicyInMap(ZOID, OrgPolicy.Policy.getPolicy(pol.getPolicyKey()));
		String policyKey=pol.getPolicyKey();
		// The key is upper-cased before the suffix test, so the test does not depend on letter
		// case. For example, "svc_" followed by the suffix becomes "SVC_..." and the split on "_"
		// gives the service name "SVC".
		policyKey=policyKey.toUpperCase();
		if(policyKey.endsWith(AccountsInternalPolicy.APP_ACCOUNT_COUNT_SUFFIX.getPolicyName()))
		{
			List<MemCacheKey> memCacheKeys = new ArrayList<MemCacheKey>();
			String serviceName=policyKey.split("_")[0];
			memCacheKeys.add(MemCacheConstants.getAppAccountCountKey(pol.getParent().getZaid(),serviceName));
			// The count is cached both by service name and by the org type derived from that name,
			// so both keys are cleared.
			int orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName,true);
			memCacheKeys.add(MemCacheConstants.getAppAccountCountKey(orgType, pol.getParent().getZaid()));
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, memCacheKeys);
		}
	}
	
	/**
	 * Clears auth-domain entries. The default domain name, compared ignoring case, also clears the
	 * org password policy and its VO. The auth-domain key is always cleared. User auth-domain keys
	 * are cleared through clearUserAuthDomainKeys, which is told whether TFA entries need
	 * clearing.
	 */
	public static void clearCacheForAuthDomain(Method operation, Message message, Message oldPutMessage)
	{
		AuthDomain ad = (AuthDomain)message;
		long zaidL = IAMUtil.getLong(ad.getParent().getZaid());
		if (AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME.equalsIgnoreCase(ad.getDomainName()))
		{
			MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaidL));
			MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY_VO, MemCacheConstants.getAuthDomainPwdPolicyVOKey(String.valueOf(zaidL), ad.getDomainName()));
		}
		MemCacheInternalUtil.clearAuthDomainKey(zaidL, ad.getDomainName());
		boolean isTFAClearanceNeeded = false;
		if (operation == Method.PUT)
        {
			// The "is_enabled" field is read through the descriptor, turned into text and parsed,
			// so only the text "true" (any case) counts as enabled.
			boolean oldadEnabled = Boolean.parseBoolean(String.valueOf(oldPutMessage.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			boolean adEnabled = Boolean.parseBoolean(String.valueOf(message.getField(message.getDescriptorForType().findFieldByName("is_enabled"))));
			isTFAClearanceNeeded = adEnabled != oldadEnabled;
        }
		// The TFA flag is true only when a PUT flipped the enabled state; POST and DELETE pass
		// false.
		MemCacheInternalUtil.clearUserAuthDomainKeys(operation, ad, isTFAClearanceNeeded);
	}
	/**
	 * Clears the org-level and auth-domain password policy keys in the PASSWORD_POLICY pool, and
	 * the auth-domain policy VO in the PASSWORD_POLICY_VO pool. All keys use the parent zaid and
	 * domain name.
	 */
	public static void clearCacheForPasswordPolicy(Method operation, Message message, Message oldPutMessage)
	{
		PasswordPolicy pp = (PasswordPolicy)message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getPasswordPolicyKey(IAMUtil.getLong(pp.getParent().getZaid())));
		keys.add(MemCacheConstants.getAuthDomainPwdPolicyKey(pp.getParent().getZaid(), pp.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.PASSWORD_POLICY_VO, MemCacheConstants.getAuthDomainPwdPolicyVOKey(pp.getParent().getZaid(), pp.getParent().getDomainName()));
	}
	
	/**
	 * Clears the org allowed-IP entry, the auth domain's IP list, the org auth-domain list and,
	 * last, every user's auth-domain list entry for this domain.
	 */
	public static void clearCacheForAuthorizedIp(Method operation, Message message, Message oldPutMessage)
	{
		AuthorizedIp aip = (AuthorizedIp)message;
		long zaidL = IAMUtil.getLong(aip.getParent().getZaid());
		MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(zaidL));
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getAuthDomainIPListKey(String.valueOf(zaidL), aip.getParent().getDomainName()));
		keys.add(MemCacheConstants.getOrgAuthDomainsKey(String.valueOf(zaidL)));
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
		MemCacheInternalUtil.clearAllUsersAuthDomainListForUserKey(zaidL,aip.getParent().getDomainName());
	}
	 
	/**
	 * Clears all org objects for the zaid, the SAML entry for this auth domain and the org flag
	 * for whether a SAML user domain exists.
	 */
	public static void clearCacheForSaml(Method operation, Message message ,Message oldPutMessage)
	{
		AuthDomain.Saml saml = (AuthDomain.Saml)message;
		MemCacheInternalUtil.clearAllOrgObject(IAMUtil.getLong(saml.getParent().getZaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(saml.getParent().getZaid(), saml.getParent().getDomainName()));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(saml.getParent().getZaid()));
	}

    public static void clearCacheForJWTConfiguration(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        // Only the JWT configuration entry for the parent zaid and domain name is cleared.
        AccountsProto.Account.AuthDomain.JWTConfiguration msg = (AccountsProto.Account.AuthDomain.JWTConfiguration) message;
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(msg.getParent().getZaid(),msg.getParent().getDomainName()));
    }

    public static void clearCacheForJWTParams(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        // The cast goes through Object before the JWTParams type. Only that auth domain's params
        // entry is cleared.
        AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams msg = (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams) (Object) message;
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(msg.getParent().getZaid(),msg.getParent().getDomainName()));
    }
    /**
     * Clears the auth-domain user list and the conditional-policy user list. For a group record it
     * expands the group into its members and clears each member's auth-domain variants, TFA and
     * mail-client keys; otherwise it clears those keys for the single zuid. A failed member lookup
     * is logged, and any keys gathered so far are still cleared with the has-SAML flag.
     */
    public static void clearCacheForUserDomain(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AuthDomain.UserDomain ud = (AccountsProto.Account.AuthDomain.UserDomain) message;
        long zaidL = IAMUtil.getLong(ud.getParent().getZaid());
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
        List<MemCacheKey> keys2 = new ArrayList<MemCacheKey>();
        keys.add(MemCacheConstants.getAuthDomainUsersKey(zaidL, ud.getParent().getDomainName()));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getPolicyUserListKey(String.valueOf(zaidL), ud.getParent().getDomainName(), PolicyUser.UserType.AUTHDOMAIN_USER));
        try {
            if(ud.getZidType()==IAMUtil.ZIDType.GROUP.getOperationType())
            {
                List<com.adventnet.iam.GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
                if(gmembers!=null)
                {
                    for(com.adventnet.iam.GroupMember gmember: gmembers)
                    {
                        String gZuid = String.valueOf(gmember.getZUID());
                        keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,true));
                        keys.add(MemCacheConstants.getUserAuthDomainsKey(gZuid,false));
                        keys2.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
                        keys2.addAll(MemCacheInternalUtil.getMailClientKeys(gZuid));
                    }
                }
            }
            else
            {
                keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(),true));
                keys.add(MemCacheConstants.getUserAuthDomainsKey(ud.getZuid(),false));
                keys2.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
                keys2.addAll(MemCacheInternalUtil.getMailClientKeys(ud.getZuid()));
            }
        }
        catch(IAMException e)
        {
            Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while user domain cache clearance", e); //no I18N
        }
        // The TFA and mail-client keys belong to the USER pool and the auth-domain keys to
        // AUTHDOMAIN, so each list is cleared in its own pool.
        MemCacheInternalUtil.clear(MemCacheConstants.USER,keys2);
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, keys);
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getHasSamlUserDomain(ud.getParent().getZaid()));
    }
    /**
     * Clears the org logo and logo-exists entries. On POST and DELETE it also deletes the stored
     * photo for the zaid; a PUT keeps the photo.
     */
    public static void clearCacheForLogo(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.Logo logo = (AccountsProto.Account.Logo) message;
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
        keys.add(MemCacheConstants.getOrgLogoExistKey(IAMUtil.getLong(logo.getParent().getZaid())));
        keys.add(MemCacheConstants.getOrgLogoKey(logo.getParent().getZaid()));
        MemCacheInternalUtil.clear(MemCacheConstants.ORG,keys );
        if(operation!= com.zoho.resource.Transferer.Method.PUT)
        {
            MemCacheInternalUtil.deletePhoto(logo.getParent().getZaid());
        }

    }

    /**
     * Clears all user VOs and the user property entry for the parent user.
     */
    public static void clearCacheForProperties(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) message;
        long zuid =IAMUtil.getLong( prop.getParent().getZuid());
        MemCacheInternalUtil.clearAllUserVOs(prop.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clear(MemCacheConstants.USER,MemCacheConstants.getUserPropsKey(zuid));
    }
    /**
     * Clears all user VOs and the user's address objects.
     */
    public static void clearCacheForAddress(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.Address addr = (AccountsProto.Account.User.Address) message;
        long zuid =IAMUtil.getLong( addr.getParent().getZuid());
        MemCacheInternalUtil.clearAllUserVOs(addr.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clearAddressObjects(zuid);
    }
    /**
     * Clears the user's allowed-IP entry and geo-info key. From the v1 geo map it removes only the
     * IP_LIST field, leaving the other geo attributes.
     */
    public static void clearCacheForUserAuthorizedIp(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) message;
        String zuid=uaip.getParent().getZuid();
        MemCacheInternalUtil.clear(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getAllowedIPKey(zuid));
        MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoKey(zuid));
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.USER_AUX,MemCacheConstants.getGeoInfoV1MapKey(zuid),GeoInfo.GeoAttribute.IP_LIST.getKeyName());
    }

    /**
     * Clears an app account's entries under the current zaaid and, on a PUT, under the old names.
     * The account object and the portal zaaid-to-zaid entry are dropped, along with the lookups by
     * screen name and the zsoid key. It then clears per-service keys for every service the account
     * has, and finally the OAuth tickets, ending with one APPACCOUNT batch.
     */
    public static void clearCacheForAppAccount(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) message;
        AccountsProto.Account.AppAccount oldaa = (AccountsProto.Account.AppAccount) oldPutMessage;
        MemCacheInternalUtil.clearAppAccount(IAMUtil.getLong(aa.getParent().getZaid()), IAMUtil.getLong(aa.getZaaid()));
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalZaaidtoZaidKey(aa.getParent().getZaid()));
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
        keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(aa.getParent().getZaid()), aa.getAppName(), aa.getScreenName()));
        keys.add(MemCacheConstants.getAppAccountByScreenNameKey(aa.getServiceType(), IAMUtil.getLong(aa.getParent().getZaid()),aa.getScreenName()));
        keys.add(MemCacheConstants.getZSOIDZAIDKey(aa.getServiceType(), IAMUtil.getLong(aa.getZaaid())));
        // Present on updates: the old screen-name lookups are cleared under the old zaid and
        // service type.
        if(oldaa!=null)
        {
            keys.add(MemCacheConstants.getAppAccountByScreenNameKey(IAMUtil.getLong(oldaa.getParent().getZaid()), oldaa.getAppName(), oldaa.getScreenName()));
            keys.add(MemCacheConstants.getAppAccountByScreenNameKey(oldaa.getServiceType(), IAMUtil.getLong(oldaa.getParent().getZaid()),oldaa.getScreenName()));
            // When the zaaid itself changed (compared ignoring case), the services of the old
            // zaaid are read so that their per-service keys are cleared as well.
            if(!oldaa.getZaaid().equalsIgnoreCase(aa.getZaaid()))
            {
                try {
                    AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(oldaa.getParent().getZaid(), oldaa.getZaaid()).GETS();
                    if(appServices!=null)
                    {
                        for(AccountsProto.Account.AppAccount.AppAccountService appserv: appServices)
                        {
                            // The screen-name key for the old service type was added above, so
                            // only the other sub-service types are added here.
                            if(appserv.getSubServiceType()!=oldaa.getServiceType())
                            {
                                keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(),IAMUtil.getLong(oldaa.getParent().getZaid()),oldaa.getScreenName()));
                            }
                            keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(oldaa.getZaaid()), appserv.getAppName()));
                            keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
                            keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(oldaa.getZaaid())));
                            keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
                            // The service-org key is cleared right away in the SERVICEORG pool,
                            // and is also added to the APPACCOUNT batch.
                            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(oldaa.getZaaid())));
                        }
                    }
                }
                catch(Exception e)
                {
                    // A failed service listing is only logged. The keys gathered so far are still
                    // cleared at the end.
                    LOGGER.log(Level.WARNING, "Exception while clearing appaccount service cache",e);
                }
            }
        }
        try {
            // The same per-service clearance is done for the current zaaid, whatever the method.
            AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(aa.getParent().getZaid(), aa.getZaaid()).GETS();
            if(appServices!=null)
            {
                for(AccountsProto.Account.AppAccount.AppAccountService appserv: appServices)
                {
                    keys.add(MemCacheConstants.getAppAccountByScreenNameKey(appserv.getSubServiceType(),IAMUtil.getLong(aa.getParent().getZaid()),aa.getScreenName()));
                    keys.add(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(aa.getZaaid()), appserv.getAppName()));
                    keys.add(MemCacheConstants.getZSOIDOrgTypeKey(IAMUtil.getLong(aa.getZaaid())));
                    keys.add(MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
                    keys.add(MemCacheConstants.getAppAccountServiceListKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getParent().getZaid())));
                    MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgKey(appserv.getSubServiceType(), IAMUtil.getLong(aa.getZaaid())));
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing appaccount service cache", e);
        }
        // OAuth tickets for the zaaid are cleared before the batch of APPACCOUNT keys.
        MemCacheInternalUtil.clearOAuthTickets(aa.getZaaid(), null, false, true);
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    /**
     * Clears a user's service-detail entries. When there is no old record, or the active flag
     * changed, the used-account list and pwd-hash key are dropped. The default app account and
     * default service org keys are cleared for the new app id and, when the app id changed, for
     * the old one. Tickets are cleared on every call.
     */
    public static void clearCacheForUserServiceDetails(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) message;
        AccountsProto.Account.User.UserServiceDetails oldUsd = (AccountsProto.Account.User.UserServiceDetails) oldPutMessage;
        long zuid = IAMUtil.getLong(usd.getParent().getZuid());
        if(oldUsd==null || usd.getIsActive()!=oldUsd.getIsActive())
        {
            MemCacheInternalUtil.clearUsedUserAccounts(zuid);
            List<MemCacheKey> keys = new ArrayList<>(2);
            keys.add( MemCacheConstants.getPwdHashKey(String.valueOf(zuid)));    // add identity key, which is pwdhash at zuid level
            MemCacheInternalUtil.clear(MemCacheConstants.USER,keys);
        }

        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(10);
        // The app id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException. A null service skips only the default keys; the user service key
        // below is cleared anyway.
        Service newService=Util.SERVICEAPI.getService(Integer.parseInt(usd.getAppId()));
        if(newService!=null)
        {
            keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
            keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(),AccountsConstants.Environment.PRODUCTION.getasInt()));
            keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
            // Each of the two type lookups returns -1 when there is no type, and a -1 adds
            // nothing. For example, a service type of 5 with org type -1 adds only the two
            // service-type default keys.
            int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(newService.getServiceId()));
            if(type!=-1)
            {
                keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
            }
            type = ServiceOrgUtil.getOrgType(String.valueOf(newService.getServiceId()));
            if(type!=-1)
            {
                keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(usd.getAppId())));
        // The app id is compared ignoring case. A change also clears the old service's default
        // keys, the used-account list and the old user service entry.
        if(oldUsd!=null && !usd.getAppId().equalsIgnoreCase(oldUsd.getAppId()))
        {
            Service oldService=Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getAppId()));
            if(oldService!=null)
            {
                keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
                keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(),AccountsConstants.Environment.PRODUCTION.getasInt()));
                keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, oldService.getServiceName()));
                int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldService.getServiceId()));
                if(type!=-1)
                {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
                type = ServiceOrgUtil.getOrgType(String.valueOf(oldService.getServiceId()));
                if(type!=-1)
                {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
            }
            MemCacheInternalUtil.clearUsedUserAccounts(zuid);
            MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Integer.parseInt(oldUsd.getAppId())));
        }
        // Tickets for the zuid under this zaid are cleared for every method.
        MemCacheInternalUtil.clearAllTickets(usd.getParent().getZaid(), zuid);
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    /**
     * Clears the default app account and default service org entries affected by a service
     * preference. The environment id comes from the preference key, and -1 means the new side adds
     * nothing. The old side is cleared only when both environment ids are valid and the app id
     * changed. Everything is cleared in one APPACCOUNT batch.
     */
    public static void clearCacheForUserServicePreference(com.zoho.resource.Transferer.Method operation,Message message, Message oldPutMessage)
    {
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference usd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) message;
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference oldUsd = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) oldPutMessage;
        long zuid = IAMUtil.getLong(usd.getParent().getZuid());
        int envID = Util.getFromOrgKey(usd.getPreferenceKey());
        List<MemCacheKey> keys = new ArrayList<MemCacheKey>(45);
        if(envID!=-1) {
            Service newService = Util.SERVICEAPI.getService(Integer.parseInt(usd.getParent().getAppId()));
            if (newService != null) {
                keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(usd.getParent().getZaid()), zuid, newService.getServiceName()));
                keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, newService.getServiceName(), envID));
                keys.add(MemCacheInternalUtil.getDefaultAppAccountKey(zuid, newService.getServiceName()));
                // Here the service-org and org types are derived from the parent app id text, not
                // from the fetched service's id. Keys are added for the preference's environment
                // and for production.
                int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(usd.getParent().getAppId()));
                if (type != -1) {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
                type = ServiceOrgUtil.getOrgType(String.valueOf(usd.getParent().getAppId()));
                if (type != -1) {
                    keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid, envID));
                    keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,AccountsConstants.Environment.PRODUCTION.getasInt()));
                }
            }
        }
        if(oldUsd!=null)
        {
            int oldorgenvID = Util.getFromOrgKey(oldUsd.getPreferenceKey());
            // With a missing environment id on either side, or the same app id, the old side adds
            // no keys.
            if(envID!=-1 && oldorgenvID!=-1 && !usd.getParent().getAppId().equalsIgnoreCase(oldUsd.getParent().getAppId()))
            {
                Service oldService=Util.SERVICEAPI.getService(Integer.parseInt(oldUsd.getParent().getAppId()));
                if(oldService!=null)
                {
                    keys.add(MemCacheConstants.getDefaultAppAccountKey(IAMUtil.getLong(oldUsd.getParent().getZaid()), zuid, oldService.getServiceName()));
                    // The old side uses the old environment id only; no production variant is
                    // added.
                    keys.add(MemCacheConstants.getDefaultAppAccountKey(zuid, oldService.getServiceName(),oldorgenvID));
                    int type = ServiceOrgUtil.getServiceOrgType(String.valueOf(oldUsd.getParent().getAppId()));
                    if(type!=-1)
                    {
                        keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                        keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,oldorgenvID));
                    }
                    type = ServiceOrgUtil.getOrgType(String.valueOf(oldUsd.getParent().getAppId()));
                    if(type!=-1)
                    {
                        keys.add(MemCacheInternalUtil.getDefaultServiceOrgKey(type, zuid));
                        keys.add(MemCacheConstants.getDefaultServiceOrgKey(type, zuid,oldorgenvID));
                    }
                }
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }

	/**
	 * Clears the openid-to-zuid lookup, the user's openid email list for that identity provider
	 * and, in OPTIONAL_POOL, the federated sign-in token.
	 */
	public static void clearCacheForOpenId(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.OpenId openid = (AccountsProto.Account.User.OpenId) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getOpenIdToZuidKey(openid.getOpenId(), openid.getIdp()));
		keys.add(MemCacheConstants.getUserOpenIDEmailsKey(IAMUtil.getLong(openid.getParent().getZuid()), openid.getIdp()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		// The token key uses an empty email for the TWITTER identity provider constant, and the
		// record's email for every other provider.
		MemCacheKey key = MemCacheConstants.getFederatedSigninTokenKey(openid.getParent().getZuid(), (AccountsConstants.IdentityProvider.TWITTER.dbValue() == openid.getIdp()) ? "" : openid.getEmailId(), openid.getIdp());
		MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
	}
	
	/**
	 * Clears all user VOs and the mobile entries for the zuid: the primary mobile, all mobiles,
	 * the phone and the verified-mobile flag.
	 */
	public static void clearCacheForUserMobile(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) message;
		long zuid = IAMUtil.getLong(um.getParent().getZuid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getUserPrimaryMobileKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(um.getParent().getZaid(), zuid);
		keys.add(MemCacheConstants.getAllUserMobilesKey(zuid));
		keys.add(MemCacheConstants.getUserPhonekey(String.valueOf(zuid)));
		keys.add(MemCacheConstants.getHasVerifiedMobileKey(String.valueOf(zuid)));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
	}
	
	/**
	 * The cast goes through Object. Only the trusted-domain list of the parent zuid is cleared.
	 */
	public static void clearCacheForTrustedDomain(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.TrustedDomain t = (AccountsProto.Account.User.TrustedDomain) (Object) message;
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey(IAMUtil.getLong(t.getParent().getZuid())));
	}
	
	/**
	 * The CRYPTO entry is keyed by the key label.
	 */
	public static void clearCacheForSecretKey(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.SecretKey sk = (AccountsProto.Account.SecretKey) message;
		MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO, MemCacheConstants.getCryptoSecretKey(sk.getKeyLabel()));
	}
	
	/**
	 * Removes the ticket for the token and the auth-token entry for the zuid. Only tokens whose
	 * type equals the authtoken constant (ignoring case) also drop the CLIENT-pool auth-token
	 * entry for the zaid.
	 */
	public static void clearCacheForAuthToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) message;
		MemCacheInternalUtil.removeTicket(authToken.getToken());
    	MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getAuthTokenKey(authToken.getParent().getZuid(), authToken.getToken()));
   		if (AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {
   			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientAuthTokenKey(authToken.getParent().getZaid(), authToken.getToken()));
    	}
	}
	
	/**
	 * Clears the photo, logo and preference entries. POST and DELETE also delete the stored photo.
	 * The user VOs are cleared on POST and DELETE, or on a PUT that changes the view permission.
	 * Only in that PUT case is the photo's last-modified entry dropped too.
	 */
	public static void clearCacheForUserPhoto(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserPhoto up = (AccountsProto.Account.User.UserPhoto) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserPhotoKey(IAMUtil.getLong(up.getParent().getZuid())));
		keys.add(MemCacheConstants.getUserLogoKey(up.getParent().getZuid()));
    	MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
    	if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(up.getParent().getZuid());
    	}
    	MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(IAMUtil.getLong(up.getParent().getZuid())));
    	// POST and DELETE enter without reading oldPutMessage. A PUT must supply the previous
    	// photo so its view permission can be compared.
    	if (operation != Transferer.Method.PUT || ((AccountsProto.Account.User.UserPhoto)oldPutMessage).getViewPermission() != up.getViewPermission()) {
    		if(operation == Transferer.Method.PUT) {
    			MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKeyForLastModifiedTime(up.getParent().getZuid()));
    		}
    		MemCacheInternalUtil.clearAllUserVOs(up.getParent().getZaid(), IAMUtil.getLong(up.getParent().getZuid()));
    	}		
	}
		
	/**
	 * Clears the system property entry and all user VOs for the parent user.
	 */
	public static void clearCacheForUserSystemProperties(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.User.UserSystemProperties usp = (AccountsProto.Account.User.UserSystemProperties) message;
		long zuid = IAMUtil.getLong(usp.getParent().getZuid());
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserSystemPropsKey(zuid));
		MemCacheInternalUtil.clearAllUserVOs(usp.getParent().getZaid(), zuid);
	}
	
	/**
	 * Clears the org invitation entries for an invitation. The by-email, all-invitations, count,
	 * status list and merge keys are dropped. On a PUT the list for the old status is cleared too,
	 * so moving an invitation from one status to another refreshes both lists. App account
	 * invitation entries follow, plus portal invitation entries named in the args data.
	 */
	public static void clearCacheForInvitation(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) message;
		long zoid = IAMUtil.getLong(inv.getParent().getZaid());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()));
		keys.add(MemCacheConstants.getUserInvitationsKey(zoid));
		keys.add(MemCacheConstants.getInvitedUsersCountHashKey(34, String.valueOf(zoid)));
		keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, inv.getInviteStatus()));
		// A non-null old record adds the list for the old status. For example, status 0 changed to
		// 1 clears both the status-0 and status-1 lists.
		if(oldPutMessage != null) {
			AccountsProto.Account.Invitation oldInv = (AccountsProto.Account.Invitation) oldPutMessage;
			keys.add(MemCacheConstants.getOrgInvitationsKey(zoid, oldInv.getInviteStatus()));
		}
    	keys.add(MemCacheConstants.getOrgMergeInvitaionsKey(zoid));
    	MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
    	MemCacheInternalUtil.clearAppAccountInvitationcache(inv, operation);
    	
    	// The args data is parsed as JSON, and optString returns an empty string when APP_NAME is
    	// missing. A malformed JSON text throws from the JSONObject constructor, and a non-numeric
    	// zaid throws from Long.parseLong.
    	if(IAMUtil.isValid(inv.getArgsData())) {
    		List<MemCacheKey> portalInvKeys = new ArrayList<MemCacheKey>(2);
    		JSONObject json = new JSONObject(inv.getArgsData());
    		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(inv.getParent().getZaid()), json.optString("APP_NAME"), 0));
    		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(inv.getParent().getZaid()), inv.getEmailId(), json.optString("APP_NAME")));
    		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
    	}
    			
	}

	/**
	 * Clears the group logo and logo-exists entries. POST and DELETE also delete the stored photo
	 * for the zgid.
	 */
	public static void clearCacheForGroupLogo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.Group.GroupLogo gl = (AccountsProto.Account.Group.GroupLogo) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		keys.add(MemCacheConstants.getGroupLogoExistKey(IAMUtil.getLong(gl.getParent().getZgid())));
		keys.add(MemCacheConstants.getGroupLogoKey(gl.getParent().getZgid()));
    	MemCacheInternalUtil.clear(MemCacheConstants.GROUP, keys);
		if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(gl.getParent().getZgid());
		}
	}

	/**
	 * Only POST and DELETE do anything, deleting the stored photo for the group. A PUT clears
	 * nothing.
	 */
	public static void clearCacheForUnifiedGroupLogo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo ugLogo = (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo) message;
		if(operation != Transferer.Method.PUT) {
    		MemCacheInternalUtil.deletePhoto(String.valueOf(ugLogo.getParent().getZgid()));
		}
	}

	public static void clearCacheForAppAccountFinancialSettings(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountFinancialSettings settings = (AccountsProto.Account.AppAccount.AppAccountFinancialSettings) message;
		String zaaid = settings.getParent().getZaaid();
		// The APPACCOUNT entry is keyed by the numeric zaaid.
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountFinancialSettingsKey(IAMUtil.getLong(zaaid)));
	}
	
	public static void clearCacheForAppAccountPreference(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountPreference pref = (AccountsProto.Account.AppAccount.AppAccountPreference) message;
		String zaaid = pref.getParent().getZaaid();
		// The APPACCOUNT entry is keyed by the numeric zaaid.
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountPreferenceKey(IAMUtil.getLong(zaaid)));
	}
	
	/**
	 * Clears configuration entries for an app account service. The service-level key and the
	 * per-app keys are added only when the sub-service type maps to app names. A configuration
	 * flagged as required in the VO also clears the service-org object. The radius policy order
	 * configuration removes the POLICY modified-time field from the radius map.
	 */
	public static void clearCacheForAppAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message;
		int orgType= conf.getParent().getSubServiceType();
		String zaaid = conf.getParent().getZaaid();
		String configName = conf.getConfigName();
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(conf.getParent().getSubServiceType());
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
		if (apps!=null) {
			keys.add(MemCacheConstants.getAppAccountConfigurationKey(conf.getParent().getSubServiceType(), zaaid, configName));
			for (String appName : apps) {
				keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), appName, configName));
			}
			// On updates the per-app keys for the old configuration name are added, so a renamed
			// configuration leaves no stale entry.
			if (oldPutMessage!=null) {	
				List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType());
				String oldConfigName = ((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) oldPutMessage).getConfigName();
				for (String oldAppName : oldApps) {
					keys.add(MemCacheConstants.getAppAccountConfigKey(IAMUtil.getLong(zaaid), oldAppName, oldConfigName));
				}
			}				
		}
		// The loop stops at the first matching constant, so the service-org key is added at most
		// once.
		for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
			if (appConf.isRequiredInVO() && appConf.getConfigName().equals(configName)) {
				keys.add(MemCacheConstants.getServiceOrgKey(((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) message).getParent().getSubServiceType(), IAMUtil.getLong(zaaid)));
				break;
			}
		}
		if(AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName().equals(configName)) {
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getModifiedTimeKey());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
	}
		
	/**
	 * Clears the zaid-zuid mapping and, except on POST, all user VOs. A user that is currently
	 * migrating is skipped entirely.
	 */
	public static void clearCacheForZUID(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID zuid = (AgentResourceProto.ZAID.ZUID) message;
		// When the migrating user's zuid equals this record's zuid, the handler returns before
		// clearing anything.
		if(CacheInternalUtil.getMigratingUser() != null && CacheInternalUtil.getMigratingUser().getZuid().equals(zuid.getZuid())) {
			return;
		}
		MemCacheInternalUtil.clearZAIDZUIDCache(zuid.getZaid(), zuid.getZuid());
		if (operation != Transferer.Method.POST) {
			MemCacheInternalUtil.clearAllUserVOs(zuid.getZaid(), IAMUtil.getLong(zuid.getZuid()));
		}
	}
		
	public static void clearCacheForUserName(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.UserName uname = (AgentResourceProto.ZAID.ZUID.UserName) message;
		long zuid = IAMUtil.getLong(uname.getZuid());
		// The username entry is cleared only when the record's zuid converts to -1; any other zuid
		// leaves the cache alone.
		if(zuid == -1) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey(uname.getUserName()));
		}
	}
		
	public static void clearCacheForISCTicket(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = (AgentResourceProto.ZAID.ZUID.ISCTicket) message;
		MemCacheInternalUtil.removeISCTicket(iscTkt.getIscTicket());
		// The ticket-by-zuid key also depends on the internal flag, which is turned from its
		// integer form into a boolean.
		MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(IAMUtil.getLong(iscTkt.getZuid()), ProtoConverterUtil.intToBoolean(iscTkt.getInternal())));
	}
		
	public static void clearCacheForSystemOpenId(Transferer.Method operation, Message message, Message oldPutMessage) {
		AgentResourceProto.ZAID.ZUID.SystemOpenId sys = (AgentResourceProto.ZAID.ZUID.SystemOpenId) (Object) message;
		long zuid = IAMUtil.getLong(sys.getZuid());
		// The cast goes through Object. The IAM_OPENID entry is keyed by zuid and identity
		// provider.
		MemCacheInternalUtil.clear(MemCacheConstants.IAM_OPENID, MemCacheConstants.getUserOpenIDEmailsKey(zuid, sys.getIdp()));
	}
		
	public static void clearCacheForUserSystemRoles(Transferer.Method operation, Message message, Message oldPutMessage) {
		AppResourceProto.App.AppSystemRole.UserSystemRoles usr = (AppResourceProto.App.AppSystemRole.UserSystemRoles) message;
		long zuid = IAMUtil.getLong(usr.getZuid());
		// The service is looked up by the parent app's name, and its service id keys the user
		// service entry.
		MemCacheInternalUtil.clear(MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey(zuid, Util.SERVICEAPI.getService(usr.getParent().getAppName()).getServiceId()));
	}
	
	public static void clearCacheForUserApp(Transferer.Method operation, Message message, Message oldPutMessage) {
		SystemResourceProto.UserApp ua = (SystemResourceProto.UserApp) message;
		// Only the used-account list of the zuid is cleared.
		MemCacheInternalUtil.clearUsedUserAccounts(IAMUtil.getLong(ua.getZuid()));
	}
	
	/**
	 * Keeps the service-org entries in line with a service org record. The org entry for the
	 * parent org type is always cleared. A DELETE drops the zsoid-to-org-type entry, a POST writes
	 * the org type into it, and a PUT clears the entries for the sibling child org types. OAuth
	 * tickets for the zsoid are cleared last.
	 */
	public static void clearCacheForServiceOrg(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getParent().getOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			// The POST writes the org type as text into the cache instead of clearing, so the
			// entry exists as soon as the org is created.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
		else if (operation == Transferer.Method.PUT) {
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(serviceOrg.getParent().getOrgType(), true, true, true);
			List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
			// With fewer than two child types there is no sibling to clear. This return also skips
			// the OAuth ticket clearing at the end.
			if (types == null || types.size() <= 1) {
				return;
			}
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>(types.size());
			for (AccountsConstants.OrgType orgType : types) {
				// Example: child types [A, B] with this org of type A give only the key for B.
				if (orgType.getType() != serviceOrg.getParent().getOrgType()) {
					keys.add(MemCacheConstants.getServiceOrgKey(orgType.getType(), zsoid));
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
		// Reached on POST, DELETE, and on a PUT with at least two child types.
		MemCacheInternalUtil.clearOAuthTickets(serviceOrg.getZsoid(), null, false, true);
	}
	
	/**
	 * Clears the service-org entry for the sub org type. On DELETE it drops the zsoid-to-org-type
	 * entry; on POST it writes the parent org type into it. OAuth tickets for the zsoid are
	 * cleared on every call.
	 */
	public static void clearCacheForServiceOrgSubService(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) message;
		long zsoid = IAMUtil.getLong(serviceOrg.getParent().getZsoid());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(serviceOrg.getSubOrgType(), zsoid));
		if (operation == Transferer.Method.DELETE) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		}
		else if (operation == Transferer.Method.POST) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), String.valueOf(serviceOrg.getParent().getOrgType()));
		}
		MemCacheInternalUtil.clearOAuthTickets(serviceOrg.getParent().getZsoid(), null, false, true);
	}
	
	public static void clearCacheForServiceOrgSubServiceInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo subServiceInfo = null;
		// On a PUT with an old record, the old sub org type and zsoid are used, so the entry that
		// was cached under them is dropped. Otherwise the new record is used.
		if(operation == Transferer.Method.PUT && oldPutMessage != null) {
			subServiceInfo = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) oldPutMessage;
		}else {
			subServiceInfo = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) message;
		}
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(subServiceInfo.getParent().getSubOrgType(), IAMUtil.getLong(subServiceInfo.getParent().getZsoid())));
	}

	/**
	 * Clears a service org member. On a PUT where neither user_role nor is_active changed, only
	 * the member's own entry is dropped. Otherwise the member entries for the sub org type and the
	 * parent org type are cleared, along with the iterator keys. For user type 4 it also clears
	 * the external zaaid list and the member list keys for each status and role.
	 */
	public static void clearCacheForServiceOrgMember(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgMember member = (ServiceOrgMember) message;
		int orgType = member.getParent().getSubOrgType();
		long zsoid = IAMUtil.getLong(member.getParent().getZsoid());
		long zuid = IAMUtil.getLong(member.getZuid());
		// The two fields are found by name on the message descriptor and passed to
		// isMinimalClearance.
		List<FieldDescriptor> columnsToConsider = new ArrayList<>(Arrays.asList(message.getDescriptorForType().findFieldByName("user_role"),
																				message.getDescriptorForType().findFieldByName("is_active")));
		if(operation == Method.PUT && oldPutMessage != null && isMinimalClearance(oldPutMessage, message, columnsToConsider)) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, member.getParent().getZsoid(), zuid));
		} else {
			MemCacheInternalUtil.clearSerivceOrgMember(orgType, zsoid, zuid);
			MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(orgType, member.getParent().getZsoid(), zuid);

			// The parent's org type may differ from the sub org type, so clear for it as well
			MemCacheInternalUtil.clearSerivceOrgMember(member.getParent().getOrgType(), zsoid, zuid);
		}

		if(member.getUserType() == 4) {

			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getExternalZaaidsListKey(orgType, zuid));
			List<MemCacheKey> keys = new ArrayList<>();
			// The lists are keyed by role "-1" with the current status, once with last argument 0
			// and once with 2.
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", member.getIsActive(), 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", member.getIsActive(), 2));
			// On an update, the lists for the old status are added, both role-agnostic and for
			// each role the member now has. A failed role lookup is logged, and the keys gathered
			// so far are still cleared.
			if(oldPutMessage!=null) {
				ServiceOrgMember oldMember = (ServiceOrgMember) oldPutMessage;
				int oldMemberStatus = oldMember.getIsActive();
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", oldMemberStatus, 0));
				keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType, (zsoid), "-1", oldMemberStatus, 2));
				ServiceOrgMemberRole[] memberRoles;
				try {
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
	 * Clears member-role entries: the member's own entry, the member lists with and without this
	 * role, and the same role lists for statuses 0 and 1. It then clears the members count hash
	 * and the member iterator keys.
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

		// Both status values are cleared for this role; the member's actual status is not checked.
		final int[] memberStatus = { 0, 1 };

		for(int status : memberStatus ) {
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(),status, 0));
			keys.add(MemCacheConstants.getServiceOrgMemberListKey(orgType,(zsoid),memberRole.getZarid(),status, 2));
		}

		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);

		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, memberRole.getParent().getZsoid()));
		MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(orgType, memberRole.getParent().getZsoid(), IAMUtil.getLong(memberRole.getParent().getZuid()));
	}

	/**
	 * Clears the service-org domain entry. When the domain name changed (compared by case), the
	 * entry under the old name is cleared too.
	 */
	public static void clearCacheForServiceOrgDomain(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgDomain domain = (ServiceOrgDomain)message;
		MemCacheInternalUtil.clearSerivceOrgDomain(domain.getParent().getOrgType(), IAMUtil.getLong(domain.getZsoid()), domain.getDomain(), IAMUtil.getInt(domain.getEnvironment()));
		if(oldPutMessage != null) {
			ServiceOrgDomain olddomain = (ServiceOrgDomain) oldPutMessage;
			if(!olddomain.getDomain().equals(domain.getDomain())) {
				MemCacheInternalUtil.clearSerivceOrgDomain(olddomain.getParent().getOrgType(), IAMUtil.getLong(olddomain.getZsoid()), olddomain.getDomain(), IAMUtil.getInt(domain.getEnvironment()));
			}
		}
	}

	public static void clearCacheForServiceOrgProperties(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgProperties props = (ServiceOrgProperties)message;
		// All properties for the org type and zsoid are cleared together.
		MemCacheInternalUtil.clearSerivceOrgProperties(props.getParent().getOrgType(),IAMUtil.getLong(props.getParent().getZsoid()));
	}

	public static void clearCacheForServiceOrgZAID(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgZAID serviceOrgZAID = (ServiceOrgZAID)message;
		// The zaid mapped to this zsoid keys the entry.
		MemCacheInternalUtil.clearSerivceOrgZAID(serviceOrgZAID.getParent().getOrgType(), IAMUtil.getLong(serviceOrgZAID.getParent().getZsoid()), IAMUtil.getLong(serviceOrgZAID.getZaid()));
	}

	public static void clearCacheForServiceOrgAccountMapping(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgAccountMapping soam = (ServiceOrgAccountMapping)message;
		soam.getParent().getOrgType();
		// The mapping entry is keyed by org type, zsoid, account type and account name.
		MemCacheInternalUtil.clearServiceOrgAccountMapping(soam.getParent().getOrgType(), IAMUtil.getLong(soam.getParent().getZsoid()), soam.getAccountType(), soam.getAccountName());
	}

	/**
	 * The cast goes through Object. Clears both logo entries and deletes the stored photo for the
	 * zsoid for every method, PUT included.
	 */
	public static void clearCacheForServiceOrgLogo(Method operation, Message message, Message oldPutMessage) {
		ServiceOrgLogo sol = (ServiceOrgLogo)(Object)message;
		long zsoid = IAMUtil.getLong(sol.getParent().getZsoid());
		List<MemCacheKey> keys = new ArrayList<>(2);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zsoid));
		keys.add(MemCacheConstants.getServiceOrgLogoInfoKey(sol.getParent().getOrgType(), zsoid));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		MemCacheInternalUtil.deletePhoto(sol.getParent().getZsoid());
	}

	/**
	 * Keeps the announcement-status entry for a user and announcement. DELETE removes it; POST and
	 * PUT write the new message under the same key instead of clearing it.
	 */
	public static void clearCacheForUserAnnouncementStatus(Method operation, Message message, Message oldPutMessage) throws Exception {
		UserAnnouncementStatus uas = (UserAnnouncementStatus)message;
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
		// The address entry is keyed by org type, zsoid and address type.
		MemCacheKey mkey =MemCacheConstants.getServiceOrgAddressKey( soa.getParent().getOrgType() , IAMUtil.getLong(soa.getParent().getZsoid()) , soa.getAddressType());
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
	}

	public static void clearCacheForAppAccountAddress(Method operation,Message message,Message oldPutMessage) {
		AppAccountAddress aaa = (AppAccountAddress)message;
		try {
			// The app account is read to get its service type, which is used as the org type in
			// the address key; the zaaid is used as the id.
			AppAccount aap = Util.appAccountAPI.getAppAccount(Long.parseLong(aaa.getParent().getZaaid()));
			MemCacheKey mkey =MemCacheConstants.getServiceOrgAddressKey(aap.getServiceType() , IAMUtil.getLong(aaa.getParent().getZaaid()) , aaa.getAddressType());
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, mkey);
		}catch(Exception e) {
		}
	}

	/**
	 * Clears the app account service entry by zaid, zaaid and app name, the OAuth tickets for the
	 * zaaid, the service-org object for the sub-service type and the service list for the zaid.
	 */
	public static void clearCacheForAppAccountService(Method operation, Message message, Message oldPutMessage) {
		AppAccountService aam = (AppAccountService)message;
		MemCacheInternalUtil.clearAppAccountService(aam.getParent().getZaid() , IAMUtil.getLong(aam.getParent().getZaaid()) , aam.getAppName());
		MemCacheInternalUtil.clearOAuthTickets(aam.getParent().getZaaid(), null, false, true);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,MemCacheConstants.
				getServiceOrgKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid())));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.
				getAppAccountServiceListKey(aam.getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaid())));
	}

	public static void clearCacheForAppAccountServiceInfo(Method operation, Message message, Message oldPutMessage) {
		AppAccountServiceInfo accountServiceInfo = null;

		// On a PUT with an old record, the old sub-service type and zaaid build the key. Otherwise
		// the new record does.
		if(operation == Method.PUT && oldPutMessage != null) {
			accountServiceInfo = (AppAccountServiceInfo)oldPutMessage;
		} else {
			accountServiceInfo = (AppAccountServiceInfo)message;
		}
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(accountServiceInfo.getParent().getSubServiceType(), IAMUtil.getLong(accountServiceInfo.getParent().getZaaid())));
	}

	/**
	 * Clears account-member entries for each app linked to the sub-service type. On a PUT with an
	 * unchanged zarid and is_active, only the member entries for the old and new records are
	 * dropped, and the method returns. Otherwise all member entries, list keys and credentials are
	 * cleared. When the type maps to no apps, only the service-org member entries at the end are
	 * cleared.
	 */
	public static void clearCacheForAccountMember(Method operation, Message message, Message oldPutMessage) {
		List<FieldDescriptor> columnsToConsider = new ArrayList<>(Arrays.asList(message.getDescriptorForType().findFieldByName("zarid"),
																				message.getDescriptorForType().findFieldByName("is_active")));
		AccountMember aam = (AccountMember) message;
		List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(aam.getParent().getSubServiceType());

		if(apps != null) {
			List<MemCacheKey> keys = new ArrayList<>(4);
			// The minimal path returns early below, so the service-org member and iterator clears
			// at the end of the method do not run for it.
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
					// Lists are keyed by status and by -1, each with and without the member's
					// role.
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, aam.getIsActive(), aam.getZarid()));
					keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aam.getParent().getZaaid()), appName, -1, aam.getZarid()));

				}
				// On updates the old status and old role lists are added too, and the old member's
				// service-org entry is cleared with its old status and role.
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
				keys.add(MemCacheConstants.getAppAccountKeyCredentails((IAMUtil.getLong(aam.getParent().getZaaid()))));
				MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
			}
		}
		// Reached by the full path and when the sub-service type maps to no apps.
		MemCacheInternalUtil.clearServiceOrgMember(aam.getParent().getSubServiceType(), IAMUtil.getLong(aam.getParent().getZaaid()), IAMUtil.getLong(aam.getZid()), aam.getIsActive(),aam.getZarid(), false);
		MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(aam.getParent().getSubServiceType(), aam.getParent().getZaaid(), IAMUtil.getLong(aam.getZid()));
	}
    /**
     * Clears entries when a member's role changes. For each linked app it clears all
     * account-member entries and the role lists for statuses 0, 1 and -1. A PUT adds the old
     * role's lists and clears its service-org member entries. The new role's service-org member
     * entries for statuses 0 and 1 and the iterator keys are cleared last.
     */
    public static void clearCacheForAccountMemberRole(Transferer.Method operation,Message message, Message oldPutMessage) {
                
        List<MemCacheKey> keys = new ArrayList<>(4);
        
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole aamBuilder=(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) message;
        List<String> apps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(aamBuilder.getParent().getSubServiceType());
        
        if (apps != null) {
            for (String appName : apps) {
            	MemCacheInternalUtil.clearAllAccountMember(IAMUtil.getLong(aamBuilder.getParent().getZaid()), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), appName);
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, 0, aamBuilder.getZarid()));
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, 1, aamBuilder.getZarid()));
                keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(aamBuilder.getParent().getZaaid()), appName, -1, aamBuilder.getZarid()));
            }
        }
       
        // With an old record, the lists and service-org member entries under the old role are
        // cleared for both statuses.
        if (operation == Transferer.Method.PUT && oldPutMessage != null) {
        	AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole oldaam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) oldPutMessage;
            List<String> oldApps = ServiceOrgUtil.getRelatedServiceNamesFromOrgType(oldaam.getParent().getSubServiceType());
            if (oldApps != null) {
                for (String oldappName : oldApps) {
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 0, oldaam.getZarid()));
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, 1, oldaam.getZarid()));
                    keys.add(MemCacheConstants.getAccountMemberListKey(IAMUtil.getLong(oldaam.getParent().getZaaid()), oldappName, -1, oldaam.getZarid()));
                }
            }
            MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 0, oldaam.getZarid(), false);
            MemCacheInternalUtil.clearServiceOrgMember(oldaam.getParent().getSubServiceType(), IAMUtil.getLong(oldaam.getParent().getZaaid()), IAMUtil.getLong(oldaam.getParent().getZid()), 1, oldaam.getZarid(), false);
        }
        
        keys.add(MemCacheConstants.getAppAccountKeyCredentails(IAMUtil.getLong(aamBuilder.getParent().getZaaid())));
  		// Only the ACCOUNTS org type also clears the org custom roles entry for the member zid.
  		if(AccountsConstants.OrgType.ACCOUNTS.getType() == aamBuilder.getParent().getSubServiceType() ) {
  			keys.add(MemCacheConstants.getOrgCustomRolesKey(aamBuilder.getParent().getSubServiceType(), aamBuilder.getParent().getZaid(), IAMUtil.getLong(aamBuilder.getParent().getZid())));
  		}
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
        MemCacheInternalUtil.clearServiceOrgMember(aamBuilder.getParent().getSubServiceType(), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), 0, aamBuilder.getZarid(), false);
        MemCacheInternalUtil.clearServiceOrgMember(aamBuilder.getParent().getSubServiceType(), IAMUtil.getLong(aamBuilder.getParent().getZaaid()), IAMUtil.getLong(aamBuilder.getParent().getZid()), 1, aamBuilder.getZarid(), false);
        MemCacheInternalUtil.clearServiceOrgMemberIteratorKeys(aamBuilder.getParent().getSubServiceType(), aamBuilder.getParent().getZaaid(), IAMUtil.getLong(aamBuilder.getParent().getZid()));
    }
    
    /**
     * Clears the invitation caches of an app account for the invitee's email and app. On a PUT,
     * the details key built from the old record is dropped too; it is cast without a null check,
     * so a PUT must supply it. The count, list and per-service keys follow, with the zaaid parsed
     * by Long.parseLong.
     */
    public static void clearCacheForInvitationDetails(Transferer.Method operation,Message message, Message oldPutMessage) {
		AccountsProto.Account.Invitation.InvitationDetails invdet = (AccountsProto.Account.Invitation.InvitationDetails) message;
        MemCacheInternalUtil.clearAppAccountInvitationcache(invdet.getZaaid(), invdet.getParent().getEmailId(),invdet.getAppName());
        if (operation == Transferer.Method.PUT) {
        	AccountsProto.Account.Invitation.InvitationDetails oldInvdet = (AccountsProto.Account.Invitation.InvitationDetails)oldPutMessage;
        	MemCacheKey oldMsgKey = MemCacheConstants.getInvitationDetailsKey(IAMUtil.getLong(oldInvdet.getZaaid()), oldInvdet.getAppName(), oldInvdet.getParent().getEmailId());
    		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, oldMsgKey);
        }
        //invited users count clearance
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getInvitedUsersCountHashKey(ServiceOrgUtil.getTypeFromServiceName(invdet.getAppName(),true),invdet.getZaaid()));
		
		List<MemCacheKey> portalInvKeys = new ArrayList<>(2);
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(invdet.getZaaid()), invdet.getAppName(), 0));
		portalInvKeys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(invdet.getZaaid()), invdet.getParent().getEmailId(), invdet.getAppName()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, portalInvKeys);
    }
    
    /**
     * Clears the service-org logo, logo-exists and logo entries for the zaaid, then deletes the
     * stored photo for every method.
     */
    public static void clearCacheForAppAccountLogo(Transferer.Method operation,Message message, Message oldPutMessage) {
		AccountsProto.Account.AppAccount.AppAccountLogo acol = (AccountsProto.Account.AppAccount.AppAccountLogo) message; 
		long zaaid = IAMUtil.getLong(acol.getParent().getZaaid());
		List<MemCacheKey> keys = new ArrayList<>(4);
		keys.add(MemCacheConstants.getServiceOrgLogoKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoExistKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountLogoKey(acol.getParent().getZaaid()));
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.deletePhoto(acol.getParent().getZaaid());
    }
    
    public static void clearCacheForInvitedUserDetails(Transferer.Method operation,Message message, Message oldPutMessage) {
		
    	// Clears the entries for an invited user: by email and org type, by org and email, and the
    	// org's invited lists for statuses -1, 1 and 0.
    	AccountsInternalProto.InvitedUserDetails invitedUserDetails = (AccountsInternalProto.InvitedUserDetails) message;
		int orgType = invitedUserDetails.getOrgType();
		long orgId = IAMUtil.getLong(invitedUserDetails.getOrgId());
		String emailId = invitedUserDetails.getEmailId();
		
		List<MemCacheKey> keys = new ArrayList<>(5);
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(emailId, orgType));
		keys.add(MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emailId));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, -1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 1));
		keys.add(MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, 0));
		MemCacheInternalUtil.clear(MemCacheConstants.ORG, keys);
    }
    public static void clearCacheForAppAccountPolicy(Transferer.Method operation,Message message, Message oldPutMessage) {
		
		// Clears the policy and credential entries for the zaaid, and the service-org properties
		// for each service the app account has. A failed service listing is logged with the zaaid,
		// and the two fixed keys are still cleared.
		AccountsProto.Account.AppAccount.AppAccountPolicy pp = (AccountsProto.Account.AppAccount.AppAccountPolicy) message;  
		List<MemCacheKey> keys = new ArrayList<>(2);
        long zaaid = IAMUtil.getLong(pp.getParent().getZaaid());
		keys.add(MemCacheConstants.getAppAccountPolicyKey(zaaid));
		keys.add(MemCacheConstants.getAppAccountKeyCredentails(zaaid));
		try {
			AccountsProto.Account.AppAccount.AppAccountService[] apps = Accounts.getAppAccountServiceURI(pp.getParent().getZaid(), zaaid).GETS();
			if(apps!= null) {
				for (AccountsProto.Account.AppAccount.AppAccountService app : apps) {
					keys.add(MemCacheConstants.getServiceOrgProperties(app.getSubServiceType(), zaaid));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching appaccount service for zaaid {0}", pp.getParent().getZaaid());
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
    }
    
	/**
	 * The cast goes through Object. Drops a cached access token and the owner's OAuth tickets for
	 * that token.
	 */
	public static void clearCacheForOAuthAccessToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) (Object) message;
		
		String accToken = accTkn.getAccessToken();
		// The stored value is mapped back through the token-hash entry. If nothing is found and a
		// JTI-valid marker exists for the stored value, that value is used as the token itself.
		String oauthToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(accToken,true);
		if(!Util.isValid(oauthToken)) {
			MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(accToken);
			String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
			if(Util.isValid(isJti)) {
				oauthToken=accToken;
			}
		}
		// When the token cannot be resolved either way, nothing is cleared.
		if(Util.isValid(oauthToken))
		{
			MemCacheInternalUtil.removeOAuthAccessToken(oauthToken);
			MemCacheInternalUtil.clearOAuthTickets(accTkn.getUserZid(), oauthToken, true,false);
			// Other nodes are notified only while the token is still unexpired, judged by
			// comparing its expiry time with the current milliseconds.
			if(accTkn.getExpiryTime() > System.currentTimeMillis()) {
				NotificationUtil.notifyOAuthAccessTokenClear(oauthToken);
			}
		}
	}
	
	public static void clearCacheForOAuthApiToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		// The cast goes through Object. The key is resolved through the token-hash entry, with no
		// JTI fallback. A resolved token is removed, its tickets are cleared, and a notification
		// is sent with an "_api" suffix.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken apiTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken) (Object) message;
		
		String unhashedapiToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(apiTkn.getApiKey(),true);
		
		if(Util.isValid(unhashedapiToken)) {
			MemCacheInternalUtil.removeOAuthApiToken(unhashedapiToken);
			MemCacheInternalUtil.clearOAuthTickets(apiTkn.getZid(), unhashedapiToken,false,true);
			NotificationUtil.notifyOAuthAccessTokenClear(unhashedapiToken+"_api");
		}
	}

	public static void clearCacheForUserAllDomainsToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		
		// The cast goes through Object. The token alone is cleared through IAMTransferer.
		AccountsProto.Account.User.UserAllDomainsToken uadt = (AccountsProto.Account.User.UserAllDomainsToken) (Object) message;
        
        IAMTransferer.clearFromMemcache(uadt.getToken());
	}
	
	public static void clearCacheForUserBaseDomainToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		// The ticket id is the parent token, "#", then the base domain token; for example "T" and
		// "B" give "T#B". A DELETE logs that id only when the config flag
		// "domaintoken.cachekey.log.enabled" is "true"; its default is "false".
		AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken ubdt = (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) message;
        String token = ubdt.getParent().getToken() + "#" + ubdt.getBaseDomainToken();
        if (operation == Transferer.Method.DELETE && "true".equals(AccountsConfiguration.getConfiguration("domaintoken.cachekey.log.enabled", "false"))) {
            LOGGER.log(Level.INFO, "UserBaseDomainToken {0} cache key is about to be cleared.", token);
        }
        // The ticket VO is read before removeTicket runs, so the token-pair cookie key can be
        // built from the cached ticket. A missing VO skips that key.
        Ticket t = (Ticket) MemCacheUtil.getVO(MemCacheConstants.TICKET, MemCacheConstants.getTicketVOKey(token));
        List<MemCacheKey> keys = new ArrayList<>(2);
        if (t != null) {
            keys.add(MemCacheConstants.getTokenPairCookieValueKey(t.getTicket()));
        }
        MemCacheInternalUtil.removeTicket(token);
        // The session list for the zuid is cleared with the cookie key in the TICKET pool.
        keys.add(MemCacheConstants.getUserSessionZUIDKey(IAMUtil.getLong(ubdt.getParent().getZuid())));
        MemCacheInternalUtil.clear(MemCacheConstants.TICKET, keys);
	}
	
	public static void clearCacheForTokenPairAuthToken(Transferer.Method operation,Message message, Message oldPutMessage) throws Exception {
		// Removes the ticket for the auth token. API-type tokens also drop the implicit-grant
		// entry, keyed by the SHA-512 hex of the auth token.
		AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken) message;
		MemCacheInternalUtil.removeTicket(token.getAuthToken());
		if(token.getType() == AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()){
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthImplicitGrantedKeys(CodecUtil.sha512Hex(new String[] {token.getAuthToken()})));
		}
	}
	
	/**
	 * Clears the tickets of the parent all-domains token when the validated "auth_params" change.
	 * A POST with params counts as a change. On a PUT, params appearing where there were none
	 * counts, and so does a different user agent when both sides have params. Params that
	 * disappear do not count.
	 */
	public static void clearCacheForUserTokenPairDetails(Transferer.Method operation,Message message, Message oldPutMessage) throws Exception {
		AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails userTPD = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) message;
		
		boolean validatedPropsChanged =  false;
		JSONObject newValidatedProps = null;
		// The details are parsed as JSON; malformed text throws, and the method declares
		// Exception.
		if (userTPD != null && userTPD.hasDetails()) {
			JSONObject details = new JSONObject(userTPD.getDetails());
			newValidatedProps = details.optJSONObject("auth_params", null);
		}
		
		if (operation == Transferer.Method.POST  && newValidatedProps != null) {
			validatedPropsChanged = true;
		}else if(operation == Transferer.Method.PUT) {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails oldUserTPD = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) oldPutMessage;
			JSONObject oldValidatedProps = null;
			if(oldUserTPD != null && oldUserTPD.hasDetails()) {
				JSONObject details = new JSONObject(oldUserTPD.getDetails());
				oldValidatedProps = details.optJSONObject("auth_params", null);
			}
			if(oldValidatedProps == null && newValidatedProps != null) {
				validatedPropsChanged = true;
			}else if(oldValidatedProps != null && newValidatedProps != null) {
				// A missing user agent reads as an empty string. For example, old "A" and new "B"
				// gives true; old and new both missing gives false.
				validatedPropsChanged = ! newValidatedProps.optString(IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getName(), "").equals(oldValidatedProps.optString(IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getName(), ""));
			}
		}
		
		if(validatedPropsChanged) {
			MemCacheInternalUtil.clearTicketsCacheForADTToken(userTPD.getParent().getZaid(), userTPD.getParent().getZuid(), userTPD.getParent().getToken());
		}
	}
	
	/**
	 * It is used to clear cache for OAuth client
	 * 
	 * @param message the {@code OAuthClient} whose cache is cleared
	 *
	 */
	public static void clearCacheForOAuthClient(Transferer.Method operation,Message message, Message oldPutMessage) {
		// Clears the client-zid entry, the client cache by client id and the app account client
		// cache with the flag false.
		OAuthResourceProto.OAuthAppGroup.OAuthClient client= (OAuthResourceProto.OAuthAppGroup.OAuthClient)  message;
		MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthClientZidKey(client.getClientZid()));
		MemCacheInternalUtil.removeIAM2OAuthClientCache(client.getClientId());
		MemCacheInternalUtil.removeAppAccountClientCache(client.getParent().getOauthAppGroupId(), client.getClientZid(),false);
	}
	
	/**
	 * Clears the push device ACS token or handshake id cache entry of an internal token.
	 * 
	 * @param message the {@code OAuthInternalToken}
	 */
	public static void clearCacheForOAuthInternalToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		// The cast goes through Object. A token name that matches a push device type clears the
		// ACS token entry keyed by value and type name. Otherwise "handshake.id" (ignoring case)
		// clears the handshake mapping, and any other name clears nothing.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken) (Object) message;	

		 AccountsConstants.PushDeviceType pType = null;
		if ((pType = AccountsConstants.PushDeviceType.getPushDeviceType(token.getTokenName())) != null) {
			MemCacheKey key = MemCacheConstants.getOAuthACSTokenKey(token.getTokenValue(), pType.name());
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH_ACS, key);
		} else if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}
	}
	
	/**
	 * Clears the handshake id cache entry of an internal API token.
	 * 
	 * @param message the {@code OAuthInternalApiToken}
	 */
	public static void clearCacheForOAuthInternalApiToken(Transferer.Method operation,Message message, Message oldPutMessage) {
		// The cast goes through Object. Only a "handshake.id" name (ignoring case) clears its
		// mapping in OPTIONAL_POOL.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) (Object) message;		

		if (token.getTokenName().equalsIgnoreCase("handshake.id")) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(token.getTokenValue());
			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, key);
		}
	}

	/**
	 * Transfer handler for SAMLSpApp
	 */
	public static void clearCacheForSAMLSpApp(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		// Clears a SAML or OIDC service-provider app's entries. The app account is fetched for its
		// service type; if the fetch returns null, the keys that need that type are skipped. A
		// SAML app type clears the SAML keys, and any other type clears the OIDC keys. On updates
		// the keys under the old app id are added too.
		AccountsProto.Account.AppAccount.SAMLSpApp aa = (AccountsProto.Account.AppAccount.SAMLSpApp) message;
		AccountsProto.Account.AppAccount.SAMLSpApp oldaa = (AccountsProto.Account.AppAccount.SAMLSpApp) oldPutMessage;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(9);
		
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderAppListKey(appAcc.getServiceType(), aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getServiceProviderAppKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getAppId()));
		}
		
		if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
			keys.add(MemCacheConstants.getSamlSpAppKey(aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), aa.getAppId()));
			keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), aa.getAppId()));
			if(appAcc != null) {
				keys.add(MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getAppId()));
			}
		}
		else{
			keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
			keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), aa.getAppId()));
		}
		
		//if app is being updated
		if (oldaa != null)
		{
			if(appAcc != null) {
				keys.add(MemCacheConstants.getServiceProviderAppKey(appAcc.getServiceType(), aa.getParent().getZaaid(), oldaa.getAppId()));
			}
			
			// The new record's app type also selects the old-id keys, so an app id change clears
			// the old id within the same family.
			if (aa.getAppType() == AccountsConstants.IDPAppType.SAML.getAppType()) {
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaid(), oldaa.getAppId()));
				keys.add(MemCacheConstants.getSamlSpApp(aa.getParent().getZaaid(), oldaa.getAppId()));
				
				if(appAcc != null) {
					keys.add(MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), aa.getParent().getZaaid(), oldaa.getAppId()));
				}
			}
			else{
				keys.add(MemCacheConstants.getAllOIDCAppsKey(aa.getParent().getZaaid()));
				keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), oldaa.getAppId()));
			}
		}
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppInfo
	 */
	public static void clearCacheForSAMLSpAppInfo(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo spAppInfo = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) message;
		// Fetches the app account for its service type; if none is found, nothing is cleared.
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(spAppInfo.getParent().getZaid(), spAppInfo.getParent().getZaaid()));
		if(appAcc != null) {
			MemCacheKey key = MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), spAppInfo.getParent().getZaaid(), spAppInfo.getParent().getAppId());
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, key);
		}
	}
	
	/**
	 * Transfer handler for SPAppRedirectURL
	 */
	public static void clearCacheForSPAppRedirectURL(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL spAppRedirectUrl = (AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL) message;
		// Fetches the app account for its service type; if none is found, nothing is cleared.
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(spAppRedirectUrl.getParent().getZaid(), spAppRedirectUrl.getParent().getZaaid()));
		if(appAcc != null) {
			MemCacheKey key = MemCacheConstants.getSAMLServiceProviderKey(appAcc.getServiceType(), spAppRedirectUrl.getParent().getZaaid(), spAppRedirectUrl.getParent().getAppId());
			MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, key);
		}
	}
	
	/**
	 * Transfer handler for SAMLSpUser
	 */
	public static void clearCacheForSAMLSpUser(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		// Clears the SAML user entry for the app, the user's SAML and OIDC app lists, and, when
		// the app account is found, the service-provider user lists keyed by its service type.
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser) message;
		
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(5);
		keys.add(MemCacheConstants.getSamlUserKey(aa.getParent().getZaid(), aa.getParent().getAppId()));
		keys.add(MemCacheConstants.getSamlUserAppsKey(aa.getParent().getZaaid(), aa.getZid()));
		
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderUserListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getParent().getAppId()));
			keys.add(MemCacheConstants.getUsersServiceProviderListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getZid()));
		}
		keys.add(MemCacheConstants.getOIDCUserAppsKey(aa.getParent().getZaaid(), aa.getZid()));
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppAttribute
	 */
	public static void clearCacheForSAMLSpAppAttribute(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		// The OIDC app key is cleared whatever the app type. The service-provider attribute list
		// needs the fetched app account's service type.
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute aa = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute) message;
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getSamlSpAppAttributekey(aa.getParent().getZaid(), aa.getParent().getAppId()));
		keys.add(MemCacheConstants.getOIDCAppKey(aa.getParent().getZaaid(), aa.getParent().getAppId()));
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(aa.getParent().getZaid(), aa.getParent().getZaaid()));
		if(appAcc != null) {
			keys.add(MemCacheConstants.getServiceProviderAttrListKey(appAcc.getServiceType(), aa.getParent().getZaaid(), aa.getParent().getAppId()));
		}
		
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		return;
	}
	
	/**
	 * Transfer handler for SAMLSpAppLogo
	 */
	public static void clearCacheForSAMLSpAppLogo(Transferer.Method operation, Message message, Message oldPutMessage) throws IAMException {
		// The logo entry is cleared under both the zaid and the zaaid. POST and DELETE also delete
		// the stored photo, keyed by app id.
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo logo = (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) message;
		List<MemCacheKey> keyList = new ArrayList<MemCacheKey>(3);
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaid(), logo.getParent().getAppId()));
		keyList.add(MemCacheConstants.getSamlSpAppLogoKey(logo.getParent().getZaaid(), logo.getParent().getAppId()));
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(logo.getParent().getZaid(), logo.getParent().getZaaid()));
		if(appAcc != null) {
			keyList.add(MemCacheConstants.getServiceProviderLogoKey(appAcc.getServiceType(), logo.getParent().getZaaid(), logo.getParent().getAppId()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keyList);
		if(operation != Transferer.Method.PUT) {
			MemCacheInternalUtil.deletePhoto(logo.getParent().getAppId());
		}
	}
	
	/**
	 * Transfer handler for AccountConfiguration
	 */
	public static void clearCacheForAccountConfiguration(Transferer.Method operation, Message message, Message oldPutMessage) {
		// Each configuration name is tested in its own independent if, ignoring case. Only a
		// matching name clears its related order, flag or federated-IDP entry. The portal
		// configuration entry for the name is cleared for every name.
		AccountsProto.Account.AccountConfiguration accountConfiguration = (AccountsProto.Account.AccountConfiguration) message;
		if (accountConfiguration.getConfigName().equalsIgnoreCase("authdomains.order")) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getOrgAuthDomainNamesInOrderKey(accountConfiguration.getParent().getZaid()));
		}
		// Routing and conditional policy orders share one order key, but each removes only its own
		// field ("rou_pol" or "con_pol") from the modified-time map.
		if("routing.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "rou_pol");
		}
		if("conditional.policy.order".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyOrderKey(accountConfiguration.getParent().getZaid()));
			MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(accountConfiguration.getParent().getZaid()), "con_pol");
		}
		if("allow.conditional.access.ip.iteration".equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getIPAddressIteratableKey(accountConfiguration.getParent().getZaid()));
		}
		
		if(AccountsInternalConst.ClientPortalConfiguration.CLIENT_ALLOWED_IDPS.getConfigName().equalsIgnoreCase(accountConfiguration.getConfigName())){
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getEnabledFederatedIDPsKey(accountConfiguration.getParent().getZaid()));
		}
		
		try{
			Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.PORTAL_FEDERATED_IDP_DETAILS.getConfigName());
			// The whole name must match the federated-IDP pattern. The provider is the second
			// dot-separated segment, so "x.prov.y" gives "prov", which is then turned into an IDP
			// type for the key.
			if(IAMUtil.isValid(pattern) && pattern.matcher(accountConfiguration.getConfigName()).matches()){
				String provider = accountConfiguration.getConfigName().split("\\.")[1];
				int type = ClientOpenIDConsumer.ClientFederatedDetails.valueOfString(provider).getIDP();
				MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedDetailsKey(accountConfiguration.getParent().getZaid(), type));
			}
		}catch (Exception e){
			// Any failure in the pattern step is logged at INFO without the exception, and the
			// portal configuration clear below still runs.
			LOGGER.log(Level.INFO, "Exception while clearing cache for portal federated details");
		}
	
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(accountConfiguration.getParent().getZaid(), accountConfiguration.getConfigName()));
	}
	
	/**
	 * Clears the TFA flag, and on DELETE or disable the mail-client keys, for every user the MFA
	 * policy covers. For the default auth domain that is every org user. For other domains it is
	 * each user domain entry, with groups expanded into their members. Any exception stops the
	 * scan and is logged.
	 */
	public static void clearCacheForMFAPolicy(Transferer.Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.MFAPolicy mfapolicy = (AccountsProto.Account.AuthDomain.MFAPolicy) message;
		try {
			List<MemCacheKey> keys = new ArrayList<MemCacheKey>();
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainMFAPolicyKey(mfapolicy.getParent().getZaid(),mfapolicy.getParent().getDomainName()));
			// DELETE, or an enable value of 0, also clears the mail-client keys.
			boolean clearMailClient = operation == Transferer.Method.DELETE || mfapolicy.getEnable() == 0;
			if (mfapolicy.getParent().getDomainName().equalsIgnoreCase(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)) {
				Iterator<UserLite> orgIterator = IAMProxy._getIAMInstance().getOrgAPI().getOrgUserLitesIterator(IAMUtil.getLong(mfapolicy.getParent().getZaid()));
				while(orgIterator.hasNext()){
					UserLite user = orgIterator.next();
					keys.add(MemCacheConstants.getIsTFAEnabledKey(user.getZuid()));
					if(clearMailClient) {
						keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(user.getZuid())));
					}
					// Keys build up in one list, and HandlerUtil.clearMemcacheKeys receives the
					// whole list after each user. The full list is cleared again in the USER pool
					// at the end.
					HandlerUtil.clearMemcacheKeys(keys,null);
				}
			}
			else {
				Accounts.UserDomainURI uri = Accounts.getUserDomainURI(mfapolicy.getParent().getZaid(), mfapolicy.getParent().getDomainName());
				// User domain entries are read page by page until hasNext is false, and a null
				// page adds nothing.
				while(uri.hasNext()) {
					AccountsProto.Account.AuthDomain.UserDomain[] userDomains = uri.next();
					if(userDomains != null) {
						for(AccountsProto.Account.AuthDomain.UserDomain ud : userDomains) {
							if(ud.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()) {
								List<com.adventnet.iam.GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(ud.getZuid()));
								if(gmembers != null) {
									for (com.adventnet.iam.GroupMember gmember : gmembers) {
										keys.add(MemCacheConstants.getIsTFAEnabledKey(gmember.getZUID()));
										if(clearMailClient) {
											keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(gmember.getZUID())));
										}
										HandlerUtil.clearMemcacheKeys(keys,null);
									}
								}
							} else {
								keys.add(MemCacheConstants.getIsTFAEnabledKey(IAMUtil.getLong(ud.getZuid())));
								if(clearMailClient) {
									keys.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(ud.getZuid())));
								}
							}
						}
						HandlerUtil.clearMemcacheKeys(keys,null);
					}
				}
			}
			MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
		} catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing TFA cache ", e);
		}
	}
	
	public static void clearCacheForCPortalAdmin(Transferer.Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. Clears the portal's admin list and this admin's role
		// entry; any failure is logged.
		try {
			AccountsProto.Account.CPortalAdmin cp = (AccountsProto.Account.CPortalAdmin) (Object) message;
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(cp.getParent().getZaid()));
			MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(cp.getParent().getZaid(), cp.getZuid()));
		} catch (Exception e) {
			Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while clearing CPORTALADMIN cache ", e);
		}
	}
	
	public static void clearCacheForOAuthRefreshToken(Transferer.Method operation, Message message, Message oldPutMessage) {
		// The old record is used when present, so a PUT drops the entry cached under the previous
		// token value.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refTkn = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) (oldPutMessage != null ? oldPutMessage : message);
		String clientId = refTkn.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, refTkn.getRefreshToken());
	}
	public static void clearCacheForOAuthRefreshTokenScopes(Transferer.Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. The parent refresh token's cache entry is cleared.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) (Object) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}
	public static void clearCacheForOAuthRefreshTokenOrgInfo(Transferer.Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. The parent refresh token's cache entry is cleared.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo scopes = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) (Object) message;
		String clientId = scopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(clientId, scopes.getParent().getRefreshToken());
	}

	/**
	 * Decides per key name whether a refresh token key change touches the cache. Unknown names,
	 * REMOTE_JWT_USAGE_INFO and CONFIRMATION_CODE clear nothing. DEVICE_VERIFICATION_STATUS clears
	 * only its own entry, and only on DELETE. CLONE_SESSION_ASSOCIATED_TOKEN and every other known
	 * name fall through to the refresh token cache removal at the end.
	 */
	public static void clearCacheForOAuthRefreshTokenKey(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey rtKey = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey)(Object) message);
		RefreshTokenKeys key = RefreshTokenKeys.getKey(rtKey.getKeyName());
		if (key == null) {
			return;
		}
		switch(key) {
			case REMOTE_JWT_USAGE_INFO:
			case CONFIRMATION_CODE:
				return;
			// This case always returns, so the refresh token cache itself is never removed here.
			case DEVICE_VERIFICATION_STATUS:
				if (operation == Method.DELETE) {
					MemCacheKey deviceVerifyKey = MemCacheConstants.getOAuthMobileAppVerifiedStatus(rtKey.getParent().getRefreshToken());
					MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, deviceVerifyKey);
				}
				return;
			// There is no break: after the optional access-token removal, control leaves the
			// switch and reaches the removal below.
			case CLONE_SESSION_ASSOCIATED_TOKEN:
				MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(rtKey.getKeyValue());
				String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
				// The associated value is treated as an access token only when its JTI-valid
				// marker exists. Then other nodes are notified and the token is removed.
				if(Util.isValid(isJti)) {
					NotificationUtil.notifyOAuthAccessTokenClear(rtKey.getKeyValue());
					MemCacheInternalUtil.removeOAuthAccessToken(rtKey.getKeyValue());
				}
		}
		MemCacheInternalUtil.removeIAM2RefreshTokenCache(rtKey.getParent().getClientId(), rtKey.getParent().getRefreshToken());
	}

	public static void clearCacheForAuthDomainPolicy(Method operation, Message message, Message oldPutMessage) {
		AccountsProto.Account.AuthDomain.AuthDomainPolicy authDomainPolicy = (AccountsProto.Account.AuthDomain.AuthDomainPolicy) message;
		// The zaid is parsed with Long.parseLong, so a non-numeric zaid throws.
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN,
		MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(authDomainPolicy.getParent().getZaid()), authDomainPolicy.getParent().getDomainName()));
	}

	public static void clearCacheForOAuthClientProperties(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientproperties = (OAuthClientProperties) message;
		String clientId = clientproperties.getParent().getClientId();
		// Only the requests-per-minute property (ignoring case) clears the RPM entry and notifies
		// other nodes. The client cache is removed for every property.
		if(clientproperties.getPropName().equalsIgnoreCase(AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty())) {
			MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthClientRPMKey(clientId));
			NotificationUtil.notifyOAuthClientRPMCacheClear(clientId);
		}

		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}
	
	public static void clearCacheForOAuthClientScopes(Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. After the client cache is dropped, the client is fetched.
		// For scheduler-internal clients, the internal token entry for the fixed service name and
		// the allowed API scopes are also cleared; a lookup failure is logged.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes clientscopes = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) (Object) message);
		String clientId = clientscopes.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			if(client != null && client.getClientType() == OAuthClientType.SCHEDULER_INTERNAL.getType()) {
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheConstants.getInternalOAuthTokenForServiceKey(client.getClientZid(), "AaaServer"));
				NotificationUtil.clearAllowedAPIScopesForOAuthClient(client.getClientZid());
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Excpetion while clearing OAuthClient cache", e);
		}
	}
	
	public static void clearCacheForOAuthRedirectURL(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL oauthredirect = ((OAuthRedirectURL) message);
		String clientId = oauthredirect.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		// Unlike the OAuthClient handler, the app account client cache is removed with the flag
		// true.
		MemCacheInternalUtil.removeAppAccountClientCache(oauthredirect.getParent().getOauthAppGroupId(), oauthredirect.getParent().getClientId(), true);
	}
	
	public static void clearCacheForOAuthJavaScriptDomains(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains oauthjsdomain = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains) (Object) message);
		String  clientId = oauthjsdomain.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
		// The app account client cache is removed with the flag true, as for redirect URLs.
		MemCacheInternalUtil.removeAppAccountClientCache(oauthjsdomain.getParent().getOauthAppGroupId(), oauthjsdomain.getParent().getClientId(), true);
	}
	
	public static void clearCacheForOAuthDcDetails(Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. Only the client cache by client id is cleared.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails oauthdcdetails = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) (Object) message);
		String  clientId = oauthdcdetails.getParent().getClientId();
		MemCacheInternalUtil.removeIAM2OAuthClientCache(clientId);
	}

	public static void clearCacheForClientAccessIp(Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. Only the client cache for the parent client id is cleared.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp accessIP = ((OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) (Object) message);
		MemCacheInternalUtil.removeIAM2OAuthClientCache(accessIP.getParent().getClientId());
	}
	
	public static void clearCacheForUserAccountsProperties(Method operation, Message message, Message oldPutMessage) {
		UserAccountsProperties uap = (UserAccountsProperties) message;
		String zuid = uap.getParent().getZuid();
		// Only the login-time entry of the parent zuid is cleared.
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserLoginTimeKey(zuid));
	}
	
	/**
	 * Clears app account attribute entries. The account and app account are fetched first, and a
	 * failed fetch is logged. On a client server, or for a CLIENT account, the service-org
	 * properties are cleared. The attribute, the attribute list and, on a PUT, the old attribute
	 * key are cleared, then the portal configuration entry for the attribute key.
	 */
	public static void clearCacheForAccountAttribute(Method operation, Message message, Message oldPutMessage) {
		AccountAttribute attr = (AccountAttribute) message;
		AppAccount app = null;
		Account acc = null;
		try {
			acc = Accounts.getAccountURI(attr.getParent().getZaid()).GET();
			app = Accounts.getAppAccountURI(attr.getParent().getZaid(),attr.getParent().getZaaid()).GET();
		} catch (ResourceException e) {
			String msg = "Clearance failed for ServiceOrgAttribue : "+attr;
			LOGGER.log(Level.WARNING, msg, e);
		}
		if(ClientPortalUtil.isClientServer() || (acc != null && acc.getAccountType().equals(AccountsConstants.AccountType.CLIENT))) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(app.getServiceType(), IAMUtil.getLong(attr.getParent().getZaaid())) );
		}
		String zaaidStr = attr.getParent().getZaaid();
		long zaaid = Long.parseLong(zaaidStr);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey> (2);
		keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, attr.getAttributeKey()));
		keys.add(MemCacheConstants.getAppAccountAttributesKey(String.valueOf(zaaid)));
		// On a PUT the previous attribute key is also cleared, so a renamed attribute leaves no
		// stale entry.
		if(operation == Method.PUT) {
			AccountAttribute oldAttr = (AccountAttribute) oldPutMessage;
			keys.add(MemCacheConstants.getAppAccountAttributeKey(zaaid, oldAttr.getAttributeKey()));
		}
		MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, keys);
		MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(app.getZaaid(), attr.getAttributeKey()));
	}
	
	public static void clearCacheForOAuthOpenId(Method operation, Message message, Message oldPutMessage) {
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId openId = ((OAuthOpenId) (Object) message);
		// The cast goes through Object. The client is fetched to get its client zid, which keys
		// the openid claim entry with the user zid. A failed lookup is logged and nothing is
		// cleared.
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(openId.getParent().getOauthAppGroupId(), openId.getParent().getClientId(), false);
			if(client != null) {
				String clientZid = client.getClientZid();
				MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid, openId.getZid()));
			}
		} catch(IAMException e) {
				Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while getting clientId from clientZid ", e);
		}
	}	

	/**
	 * The mapping type decides the clearance. "DOMAIN" clears the service-org domain entry with
	 * environment -1, plus the old key when it changed. "ZAID" clears the zaid mapping, with the
	 * mapping key parsed as the zaid. Other types clear nothing.
	 */
	public static void clearCacheForPortalMapping(Method operation, Message message, Message oldPutMessage){
		PortalMapping mapping = ((PortalMapping) message);
		int orgType = mapping.getParent().getOrgType();
		String type = mapping.getMappingType();
		long zsoid = Util.getLong(mapping.getZaaid());
		if("DOMAIN".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgDomain(orgType, zsoid, mapping.getMappingKey(), -1);
			if(oldPutMessage != null) {
				PortalMapping oldMapping = (PortalMapping) oldPutMessage;
				if(!oldMapping.getMappingKey().equals(mapping.getMappingKey())) {
					MemCacheInternalUtil.clearSerivceOrgDomain(oldMapping.getParent().getOrgType(), IAMUtil.getLong(oldMapping.getZaaid()), oldMapping.getMappingKey(), -1);
				}
			}
		}
		if("ZAID".equalsIgnoreCase(type)) {
			MemCacheInternalUtil.clearSerivceOrgZAID(orgType, zsoid, IAMUtil.getLong(mapping.getMappingKey()));
		}
	}

	public static void clearCacheForPortalAccountMapping(Method operation, Message message, Message oldPutMessage){
		// The cast goes through Object. Clears the org's account-name list for the account type
		// and the service-org list for the account name.
		PortalAccountMapping map = ((PortalAccountMapping) (Object) message);
		int orgType = map.getParent().getSubServiceType();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		keys.add(MemCacheConstants.getServiceOrgAccountNamesKey(orgType, IAMUtil.getLong(map.getParent().getZaaid()), map.getAccountType()));
		keys.add(MemCacheConstants.getServiceOrgListByAccountName(orgType, map.getAccountType(), map.getAccountName()));
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	public static void clearCacheForAppAccountLicense(Method operation, Message message, Message oldPutMessage){
		// The cast goes through Object. Long.valueOf parses the zaaid, so a non-numeric zaaid
		// throws.
		AppAccountLicense license = ((AppAccountLicense) (Object) message);
		String zaaid = license.getParent().getZaaid();
		int type = license.getParent().getSubServiceType();
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getAppAccountUserLicenseKey(type, Long.valueOf(zaaid).longValue()));
	}
	
	public static void clearCacheForUserExtendedInfo(Method operation, Message message, Message oldPutMessage) {
		// Both the extended-info and expiry-time entries are keyed by the parent zuid text.
		UserExtendedInfo info = ((UserExtendedInfo) message);
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey(info.getParent().getZuid()));
		MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey(info.getParent().getZuid()));
	}
	
	public static void clearCacheForUserServiceOrgPreference(Method operation, Message message, Message oldPutMessage) {
		// The cast goes through Object. The preference entry is keyed by org type, zuid and
		// preference key.
		UserServiceOrgPreference usop = ((UserServiceOrgPreference) (Object) message);
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG,
									MemCacheConstants.getUserServicePreferenceKey(usop.getOrgType(),
												usop.getZuid(),
												usop.getPreferenceKey()
												));
	}
	
	/**
	 * Clears the partner zid lists under every child type of the parent org type. Each child type
	 * gets a key with relation -1 and one with the record's relation. For example, two child types
	 * give four keys. No child types clears nothing.
	 */
	public static void clearCacheForPartnerZAAID(Method operation, Message message, Message oldPutMessage){
		PartnerZAAID pzaaid = ((PartnerZAAID) message);
		OrgType ot = OrgType.valueOf(pzaaid.getParent().getOrgType(), true, true, true);
		List<OrgType> types = OrgTypeDetail.getChildOrgTypes(ot);
		if(types != null && !types.isEmpty())
		{
			List<MemCacheKey> keys = new ArrayList <MemCacheKey>(types.size()*2);
			for (OrgType type : types) 
			{
				keys.add(MemCacheConstants.getPartnerZIDsKey(type.getType(), pzaaid.getParentZid(), -1));
				keys.add(MemCacheConstants.getPartnerZIDsKey(type.getType(), pzaaid.getParentZid(), pzaaid.getZidRelation()));
			}
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
		}
	}	
	
	/**
	 * Clears a service org's invitation entries. An org type with external user support adds the
	 * list with last argument 2. The per-email key and the current active-state list are always
	 * cleared. A PUT adds the list for the old active state; it casts oldPutMessage without a null
	 * check. Other methods add the list for -1.
	 */
	public static void clearCacheForServiceOrgInvitation(Method operation, Message message, Message oldPutMessage){
		ServiceOrgInvitation inv = ((ServiceOrgInvitation) message);
		int orgType = inv.getParent().getSubOrgType();
		String zsoid = inv.getParent().getZsoid();
		OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(2);
		if(det.isExternalUserSupportAdded()){
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(orgType, zsoid, 2));
		}
		keys.add(MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, inv.getEmailId(), orgType));
		if(operation == Method.PUT) {
			ServiceOrgInvitation oldInv = ((ServiceOrgInvitation) oldPutMessage);
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType, oldInv.getIsActive()));
		} else {
			keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType,  -1));
		}
		keys.add(MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType,  inv.getIsActive()));
		
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}
	
	public static void clearCacheForInvitedOrgDetails(Method operation, Message message, Message oldPutMessage){
		// Clears the invitation detail for the org and email, and the invited-org lists for
		// statuses -1, 0, 1 and 2.
		InvitedOrgDetails inv = ((InvitedOrgDetails) message);
		String zsoid = inv.getOrgId();
		int orgType = inv.getOrgType();
		String emailId = inv.getEmailId();
		List<MemCacheKey> keys = new ArrayList<MemCacheKey>(4);
		keys.add(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, -1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 0));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 1));
		keys.add(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, 2));
	
		MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
	}

	public static void clearCacheForWhiteListedClients(Method operation, Message message, Message oldPutMessage) {
		AuthDomain.WhiteListedClients wlClients = (AuthDomain.WhiteListedClients) message;
		// The key combines the parent zaid, the domain name and the client zid.
		MemCacheKey key = MemCacheConstants.getAuthDomainClientWhiteListedKey(wlClients.getParent().getZaid(),
						  wlClients.getParent().getDomainName(),
						  wlClients.getClientZid());
		MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, key);
	}

    /**
     * The cast goes through Object. The key pair type comes from its key type. AgentKeyPair clears
     * one CRYPTO entry. OAuth clears the issuer's JWK set and the public key by key id, notifies
     * other nodes for the group and the issuer, and clears the registry for the group. Any other
     * type does nothing.
     */
    public static void clearCacheForOAuthKeyPair(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair = (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair) (Object) newPutMessage;
        JWTConstants.OAuthKeyType keyPairType = JWTConstants.OAuthKeyType.getKeyPairType(keyPair.getKeyType());

        switch (keyPairType) {
            case AgentKeyPair -> {
                MemCacheInternalUtil.clear(MemCacheConstants.CRYPTO,
                        MemCacheConstants.getAgentKeyPairKey(keyPair.getParent().getOauthAppGroupId(), keyPairType.getKeyType()));
            }
            case OAuth -> {
                List<MemCacheKey> keysList = new ArrayList<>();
                // The server URL is the issuer for the default OAUTH_SPACE group; any other group
                // uses its own discovery issuer URL.
                String issuerUrl = IAMProxy.getIAMServerURL();
                if(!keyPair.getParent().getOauthAppGroupId().equals(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID())) {
                    issuerUrl = OIDCConstants.DiscoveryEnum.issuer.getUrl(null, keyPair.getParent().getOauthAppGroupId());
                }
                keysList.add(MemCacheConstants.getJWKIssuerKey(issuerUrl));
                keysList.add(MemCacheConstants.getJWKPublicKeyCacheKey(keyPair.getKeyId()));
                MemCacheInternalUtil.clear(MemCacheConstants.OAUTH, keysList);
                String groupId = keyPair.getParent().getOauthAppGroupId();
                NotificationUtil.clearJWTKeys(groupId);
                JWKeysRegistry.clearCacheForGroupId(groupId);
                NotificationUtil.clearJWTKeys(issuerUrl);
            }
            default -> {
            }
        }
    }

    /**
     * The cast goes through Object. The method decides what to clear. POST clears the device list.
     * PUT clears the entry keyed by the decrypted token. DELETE clears the list, the
     * decrypted-token entry and the raw-token entry.
     */
    public static void clearCacheForManagedDevice(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.ManagedDevice device = (AccountsProto.Account.ManagedDevice) (Object) newPutMessage;
        if (meth == Transferer.Method.POST || meth == Transferer.Method.DELETE) {
            MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getManagedDevicesListKey(device.getParent().getZaid()));
        }
        if (meth == Transferer.Method.PUT || meth == Transferer.Method.DELETE) {
            try {
                // The api token is decrypted with the label from getMdmEAREncLabel to build the
                // key. A failed decrypt is logged and skips only this key.
                MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(
                        CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), device.getApiToken(), true)));
            }
            catch (Exception ex) {
                LOGGER.log(java.util.logging.Level.WARNING, "Exception while decrypting mdmToken ", ex);
            }
        }
        if (meth == Transferer.Method.DELETE) {
            MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getRawManagedDeviceKey(device.getApiToken()));
        }
    }
    public static void clearCacheForManagedDeviceUsers(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        // The cast goes through Object. The parent device's decrypted token keys the entry; a
        // failed decrypt is logged and nothing is cleared.
        AccountsProto.Account.ManagedDevice.ManagedDeviceUsers user = (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers) (Object) newPutMessage;
        try {
            MemCacheKey key = MemCacheConstants.getManagedDeviceKey(
                    CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), user.getParent().getApiToken(), true));
            MemCacheInternalUtil.clear(MemCacheConstants.ORG, key);
        }
        catch (Exception ex) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while decrypting mdmToken ", ex);
        }
    }

     public static void clearCacheForServiceOrgTempAccess(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) newPutMessage;
        // The temp-access entry is keyed by sub org type and zsoid.
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiecTempAccessKey(temp.getSubOrgType(), IAMUtil.getLong(temp.getZsoid())));
    }

    public static void clearCacheForRebrand(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsProto.Account.AppAccount.Rebrand rebrand = (AccountsProto.Account.AppAccount.Rebrand) newPutMessage;
        // The rebrand entry is keyed by zaaid and attribute key.
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT,
                MemCacheConstants.getAppAccountRebrandKey(rebrand.getParent().getZaaid(), rebrand.getRebrandAttributeKey()));
    }

    public static void clearCacheForServiceOrgProductionZSOID(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        // The cast goes through Object. For each child type of the parent org type, the sub-zsoid
        // list of the production zsoid is cleared. No child types clears nothing.
        AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZSOID = (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) (Object) newPutMessage;
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(prodZSOID.getParent().getOrgType(), true, true, true);
        List<AccountsConstants.OrgType> types = AccountsInternalConst.OrgTypeDetail.getChildOrgTypes(ot);
        long zsoid = IAMUtil.getLong(prodZSOID.getProductionZsoid());
        if (types != null && !types.isEmpty()) {
            List<MemCacheKey> keys = new ArrayList<>(types.size());
            for (AccountsConstants.OrgType type : types) {
                keys.add(MemCacheConstants.getServiceOrgSubZsoidsKey(type.getType(), zsoid));
            }
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
        }
    }

    public static void clearCacheForOIDCApp(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        // The cast goes through Object. The OIDC app entry is keyed by the parent zaaid and app
        // id.
        AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) (Object) newPutMessage;
        MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCAppKey(oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId()));
    }

    /**
     * Clears the configuration entry for the org type, zsoid and name. A configuration flagged as
     * required in the VO also clears the service-org object. The loop stops at the first match, so
     * that key is added at most once.
     */
    public static void clearCacheForServiceOrgConfiguration(Transferer.Method meth, Message newPutMessage, Message oldPutMessage) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) newPutMessage;
        int orgType = conf.getParent().getSubOrgType();
        String zsoid = conf.getParent().getZsoid();
        String configName = conf.getConfigName();
        List<MemCacheKey> keys = new ArrayList<>();
        keys.add(MemCacheConstants.getAppAccountConfigurationKey(orgType, zsoid, configName));
        for(AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
            if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
               keys.add(MemCacheConstants.getServiceOrgKey(conf.getParent().getSubOrgType(),IAMUtil.getLong(conf.getParent().getZsoid())));
			   break;
            }
        }
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
    }

    public static void clearCacheForSigninPreference(Transferer.Method meth, Message newPutMessage, Message oldPutMessge) {
        // A sign-in preference change drops only the org audit entry.
        AccountsProto.Account.User.SigninPreference preference = (AccountsProto.Account.User.SigninPreference) newPutMessage;
        String zaid = preference.getParent().getZaid();
        MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
    }

    /**
     * Clears device entries. A PUT clears the org audit entry when the preference option or the
     * biometric type differs; both flags are true when the values are equal. POST and DELETE
     * always clear it. The device list is cleared on every call.
     */
    public static void clearCacheForUserDevice(Transferer.Method meth, Message newPutMessage, Message oldPutMessge) {
        AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) newPutMessage;
        AccountsProto.Account.User.UserDevice old_device = (AccountsProto.Account.User.UserDevice) oldPutMessge;
        String zaid = device.getParent().getZaid();
        if (meth == Transferer.Method.PUT) {
            boolean is_pref_changed = device.getPrefOption() == old_device.getPrefOption();
            boolean is_bio_changed = device.getBioType() == old_device.getBioType();
            if (!is_pref_changed || !is_bio_changed) {
                MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
            }

        }
        else {
            MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getZOIDOrgKey(zaid));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserDevicesList(device.getParent().getZuid()));

        // On DELETE the old record's mode is read, and an MFA-mode device also clears the radius
        // auth-status map of the zuid.
        if(Transferer.Method.DELETE == meth && AccountsInternalConst.DeviceAuthMode.mfa.getIntValue() == old_device.getMode()) {
            MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusUserAuthStatusMapKey(device.getParent().getZuid()));
        }
    }

    /**
     * POST clears using the new record. The variable is then reassigned to the old record, which
     * PUT and DELETE use.
     */
    public static void clearGroupSyncServicesCache(Transferer.Method meth, Message newPutMessge, Message oldPutMessage) {
        AccountsProto.Account.Group.GroupSyncServices grpSync = (AccountsProto.Account.Group.GroupSyncServices) newPutMessge;
		if(meth==Transferer.Method.POST){
			MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
		}
		grpSync = (AccountsProto.Account.Group.GroupSyncServices) oldPutMessage;
        if (meth == Transferer.Method.PUT || meth == Transferer.Method.DELETE) {
            MemCacheInternalUtil.clearGroupSyncServicesCache(grpSync);
        }
    }

    /**
     * Reports whether only a single entry needs clearing. When both messages share a class, the
     * listed fields are compared with equals on getField, and the first difference logs the field
     * and returns false. Otherwise it returns true. For example, user_role changing from 1 to 2
     * returns false. Messages of different classes skip the comparison and return true.
     */
    public static boolean isMinimalClearance(Message messagea, Message messageb, List<Descriptors.FieldDescriptor> columnNames) {
        if (messagea.getClass().equals(messageb.getClass())) {
            for (Descriptors.FieldDescriptor column : columnNames) {
                if (!messagea.getField(column).equals(messageb.getField(column))) {
                    LOGGER.log(Level.INFO, "{0} column of {1} table got changed, List key should be cleared" , new Object[]{column,messagea.getDescriptorForType().getName()});
                    return false;
                }
            }
        }
        LOGGER.log(Level.INFO, "Minimal Clearance only {0}" , new Object[]{messageb.getDescriptorForType().getName()});
        return true;
    }

    public static void clearCacheForAccountScheduleDetails(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.AccountScheduleDetails schDetails = (AccountsProto.Account.AccountScheduleDetails) mess;
        // The portal's scheduled-job entry is keyed by job id.
        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(schDetails.getJobid()));
    }

    /**
     * Clears a routing policy entry. A PUT first removes the "rou_pol" field from the
     * modified-time map and then clears the whole modified-time key in the batch.
     */
    public static void clearCacheForRoutingPolicy(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy policy = (AccountsProto.Account.RoutingPolicy) mess;
        List<MemCacheKey> keyList = new ArrayList<>(2);
        if(met == Transferer.Method.PUT){
            keyList.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()));
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(policy.getParent().getZaid()), "rou_pol");
        }
        keyList.add(MemCacheConstants.getRoutingPolicyKey(policy.getParent().getZaid(), policy.getPolicyId()));
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keyList);
    }

    public static void clearCacheForRoutingPolicyMode(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy.RoutingPolicyMode policyMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) mess;
        // The cached routing policy for the parent zaid and policy id is cleared.
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(policyMode.getParent().getZaid(), policyMode.getParent().getPolicyId()));
    }

    public static void clearCacheForRoutingPolicyUser(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser) mess;
        List<MemCacheKey> keyList = new ArrayList<>(2);
        // zid type 2 refers to a group; clear the priority key of each member
        if (policyUser.getZidType() == 2 ) {
            try {
                // Each group member gets its routing priority entry cleared. A failed member
                // lookup is logged, and the list keys below are still cleared.
                List<com.adventnet.iam.GroupMember> members = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(policyUser.getZid()));
                if(members!=null) {
                    for (com.adventnet.iam.GroupMember member : members) {
                        keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(String.valueOf(member.getZUID())));
                    }
                }
            }
            catch (Exception ex) {
                java.util.logging.Logger.getLogger(CacheHandler.class.getName()).log(java.util.logging.Level.WARNING, "Exception while routingpolicy user cache ", ex);
            }
        }
        else {
            keyList.add(MemCacheConstants.getRoutingPolicyPriorityKey(policyUser.getZid()));
        }
        // The routing-specific and the generic policy user lists are both keyed by the policy id.
        keyList.add(MemCacheConstants.getRoutingPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getPolicyId()));
        keyList.add(MemCacheConstants.getPolicyUserListKey(policyUser.getParent().getZaid(), policyUser.getParent().getPolicyId(), PolicyUser.UserType.ROUTING_POLICY_USER));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyList);
    }

    /**
     * Clears the SAML authentication entry and the identity provider entry. POST and DELETE also
     * clear the list. The org SAML entry under the literal domain name "saml" is cleared too.
     */
    public static void clearCacheForSAMLAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication samlAuth = (AccountsProto.Account.SAMLAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getSAMLAuthenticationKey(samlAuth.getParent().getZaid(), samlAuth.getSamlId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(samlAuth.getParent().getZaid()));
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getSAMLAuthenticationListKey(samlAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(samlAuth.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForSAMLReqParam(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication.SAMLReqParam reqParam = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam) mess;
        // The request parameters are keyed with the SAML primary mode and the parent SAML id.
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode(), reqParam.getParent().getSamlId()));
    }

    public static void clearCacheForSAMLAttribute(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.SAMLAuthentication.SAMLAttribute attr = (AccountsProto.Account.SAMLAuthentication.SAMLAttribute) mess;
        // Clears the attribute entry and the org SAML entry under the literal domain name "saml".
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAttributeKey(attr.getParent().getZaid(), attr.getParent().getSamlId()));
        MemCacheInternalUtil.clear(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(attr.getParent().getZaid(), "saml"));
    }

    /**
     * Clears the JWT authentication entry and the identity provider entry. POST and DELETE also
     * clear the list. The auth-domain JWT entry under the literal domain name "saml" is cleared as
     * well.
     */
    public static void clearCacheForJWTAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.JWTAuthentication jwtAuth = (AccountsProto.Account.JWTAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getJWTAuthenticationKey(jwtAuth.getParent().getZaid(), jwtAuth.getJwtId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(jwtAuth.getParent().getZaid()));
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getJWTAuthenticationListKey(jwtAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(jwtAuth.getParent().getZaid(), "saml"));
    }

    public static void clearCacheForJWTReqParam(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.JWTAuthentication.JWTReqParam reqParam = (AccountsProto.Account.JWTAuthentication.JWTReqParam) mess;
        // The request parameters are keyed with the JWT primary mode. The auth-domain JWT params
        // entry is also cleared under the domain name "saml".
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRequestParamKey(reqParam.getParent().getZaid(), AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode(), reqParam.getParent().getJwtId()));
        MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(reqParam.getParent().getZaid(), "saml"));
    }

    /**
     * Clears the OIDC authentication entry and the identity provider entry. POST and DELETE also
     * clear the list.
     */
    public static void clearCacheForOIDCAuthentication(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.OIDCAuthentication oidcAuth = (AccountsProto.Account.OIDCAuthentication) mess;
        List<MemCacheKey> keys = new ArrayList<>(2);
        keys.add(MemCacheConstants.getOIDCAuthenticationKey(oidcAuth.getParent().getZaid(), oidcAuth.getOidcId()));
        keys.add(MemCacheConstants.getIdentityProviderKey(oidcAuth.getParent().getZaid()));
        if(met != Transferer.Method.PUT) {
            keys.add(MemCacheConstants.getOIDCAuthenticationListKey(oidcAuth.getParent().getZaid()));
        }
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, keys);
    }

    public static void clearCacheForOIDCAttribute(Transferer.Method met, Message mess, Message prePut) {
        AccountsProto.Account.OIDCAuthentication.OIDCAttribute oidcAttr = (AccountsProto.Account.OIDCAuthentication.OIDCAttribute) mess;
        // The attribute entry is keyed by zaid and the parent OIDC id.
        MemCacheInternalUtil.clear(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAttributesKey(oidcAttr.getParent().getZaid(), oidcAttr.getParent().getOidcId()));
    }
    /**
     * Clears a conditional policy entry. A PUT first removes the "con_pol" field from the
     * modified-time map and then clears the whole modified-time key in the batch.
     */
    public static void clearCacheForConditionalPolicy(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy c_policy = (AccountsProto.Account.ConditionalPolicy)object;
        List<MemCacheKey> keyLst = new ArrayList(2);

        if(ofType == Transferer.Method.PUT){
            keyLst.add(MemCacheConstants.getAuthPolicyModifiedTimeKey(c_policy.getParent().getZaid()));
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(c_policy.getParent().getZaid()),"con_pol");
        }
        keyLst.add(MemCacheConstants.getConditionalPolicyKey(c_policy.getParent().getZaid(),c_policy.getConditionId()));

        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
    }

    public static void clearCacheForConditionalUser(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy.ConditionalUser conditionalUser = (AccountsProto.Account.ConditionalPolicy.ConditionalUser) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);
        List<MemCacheKey> userkeyLst = new ArrayList<>(2); 
	
	// Zid type 2 expands the group into its members. Each member gets its allowed-condition list,
	// mail-client keys and TFA v1 key cleared. A failed lookup is logged, and the policy user
	// lists are still cleared.
	if (conditionalUser.getZidType() == 2) { 
	     try {
                List<com.adventnet.iam.GroupMember> groupMemberList = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(conditionalUser.getZid()));
                
                if (groupMemberList != null) {
                    for (com.adventnet.iam.GroupMember member : groupMemberList) {
                        keyLst.add(MemCacheConstants.getAllowedConditionListKey(String.valueOf(member.getZUID())));
                        userkeyLst.addAll(MemCacheInternalUtil.getMailClientKeys(String.valueOf(member.getZUID())));
			userkeyLst.add(MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(member.getZUID())));
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(CacheHandler.class.getName()).log(Level.WARNING, "Exception while routingpolicy user cache ", ex);
            }
	}else{
	        keyLst.add(MemCacheConstants.getAllowedConditionListKey(conditionalUser.getZid()));
		userkeyLst.addAll(MemCacheInternalUtil.getMailClientKeys(conditionalUser.getZid()));
		userkeyLst.add(MemCacheConstants.getIsTFAEnabledV1Key(conditionalUser.getZid()));
	}
        // The condition-specific and the generic policy user lists are keyed by the condition id.
        // The user keys go in the USER pool.
        keyLst.add(MemCacheConstants.getConditionalPolicyUserListKey(conditionalUser.getParent().getZaid(), conditionalUser.getParent().getConditionId()));
        keyLst.add(MemCacheConstants.getPolicyUserListKey(conditionalUser.getParent().getZaid(), conditionalUser.getParent().getConditionId(), PolicyUser.UserType.CONDITIONAL_ACCESS_USER));

        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
	MemCacheInternalUtil.clear(MemCacheConstants.USER, userkeyLst);
    }

    public static void clearCacheForConditionalAccess(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.ConditionalPolicy.ConditionalAccess conditionalAccess = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);

	// Only the parent condition's entry is cleared, followed by the "con_pol" modified-time field.
	keyLst.add(MemCacheConstants.getConditionalPolicyKey(conditionalAccess.getParent().getZaid(),conditionalAccess.getParent().getConditionId()));
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(conditionalAccess.getParent().getZaid()), "con_pol");
    }

    public static void clearCacheForIpAddress(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.IpAddress ipAddress = (AccountsProto.Account.IpAddress) object;
        List<MemCacheKey> keyLst = new ArrayList<>(2);

        // Clears the address entry by id. POST and DELETE also clear the address list. The
        // "con_pol" modified-time field is removed for every method.
        keyLst.add(MemCacheConstants.getIPAddressKey(ipAddress.getParent().getZaid(),String.valueOf(ipAddress.getIpId())));
        if(ofType != Transferer.Method.PUT){
            keyLst.add(MemCacheConstants.getIPAddressListKey(ipAddress.getParent().getZaid()));
        }
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getAuthPolicyModifiedTimeKey(ipAddress.getParent().getZaid()), "con_pol");
        MemCacheInternalUtil.clear(MemCacheConstants.CONDITIONAL_POLICY, keyLst);
    }

    public static void clearCacheForGeoLocation(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.GeoLocation geoLocation = (AccountsProto.Account.User.GeoLocation) object;
	// Clears the geo-info entry, the GEO_LIST field of the v1 geo map and the geofencing status
	// map for the zuid.
	String zuid=geoLocation.getParent().getZuid();
	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoKey(zuid));
	MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(zuid), GeoInfo.GeoAttribute.GEO_LIST.getKeyName());
	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getUserGeoFencingStatusMapKey(zuid));
    }

    public static void clearCacheForAppAccountInvitationTemplate(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate appAccountInvitationTemplate = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate) object;
        // Clears the template entry in the FILE pool. POST and DELETE also clear the template list
        // for the org type and zaaid.
        String entityID = appAccountInvitationTemplate.getParent().getZaaid();
        int orgType = appAccountInvitationTemplate.getParent().getSubServiceType();

        MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, entityID, appAccountInvitationTemplate.getTemplateId()));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, entityID));
        }

    }
     public static void clearCacheForServiceOrgInvitationTemplate(Transferer.Method ofType, Message object, Message putObj) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate serviceOrgInvitationTemplate = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate) object;
        // Clears the template entry in the FILE pool. POST and DELETE also clear the template list
        // for the sub org type and zsoid.
        String entityID = serviceOrgInvitationTemplate.getParent().getZsoid();
        int orgType = serviceOrgInvitationTemplate.getParent().getSubOrgType();

        MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, entityID, serviceOrgInvitationTemplate.getTemplateId()));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.clear(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, entityID));
        }

    }

    public static void clearCacheForUserTPSecretGroup(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserTPSecretGroup userTPSecretGroup = (AccountsProto.Account.User.UserTPSecretGroup) object;
        // Changes to a secret group drop the TOTP last-modified entry of the zuid.
        String zuid = userTPSecretGroup.getParent().getZuid();
        
        MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX,MemCacheConstants.getTOTPLastModifiedTimeKey(zuid));
    }

    public static void clearCacheForUserThirdPartySecretKeys(Transferer.Method oftype,Message object,Message putObj){
        AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys userTPSecretKeys = (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) object;
	// Changes to a third-party secret key drop the same TOTP last-modified entry as the group
	// handler.
	String zuid = userTPSecretKeys.getParent().getZuid();

	MemCacheInternalUtil.clear(MemCacheConstants.USER_AUX, MemCacheConstants.getTOTPLastModifiedTimeKey(zuid));         
    }

    public static void clearCacheForUserCustomField(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserCustomField userCustomField = (AccountsProto.Account.User.UserCustomField) object;
        // The custom-field entry is keyed by the parent zuid text.
        String zuid = userCustomField.getParent().getZuid();

        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserCustomFieldsKey(zuid));
    }

    public static void clearCacheForUserMultiDCInfo(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.User.UserMultiDCInfo userMultiDCInfo = (AccountsProto.Account.User.UserMultiDCInfo) object;
        // The multi-DC info list is keyed by the parent zuid text.
        String zuid = userMultiDCInfo.getParent().getZuid();
        
        MemCacheInternalUtil.clear(MemCacheConstants.USER, MemCacheConstants.getUserMultiDCInfoListKey(zuid));
    }

    /**
     * Clears a radius client. The client entry is always dropped. POST and DELETE also remove the
     * CLIENT field from the radius map. The CLIENT modified-time field is removed for every
     * method.
     */
    public static void clearCacheForRadiusClient(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient radiusClient = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient) object;

        String zaaid = radiusClient.getParent().getZaaid();
        int orgType = radiusClient.getParent().getSubServiceType();

        //Removing client cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType, zaaid, String.valueOf(radiusClient.getRadiusId())));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getModifiedTimeKey());

    }

    public static void clearCacheForRadiusClientIP(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radiusClientIP = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP) object;

        // An IP change clears the parent client's entry and its CLIENT modified-time field. The
        // radius map field is left alone.
        String zaaid = radiusClientIP.getParent().getZaaid();
        int orgType = radiusClientIP.getParent().getSubServiceType();

        //Removing client cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientKey(orgType, zaaid, String.valueOf(radiusClientIP.getParent().getRadiusId())));

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.CLIENT.getModifiedTimeKey());

    }

    public static void clearCacheForRadiusClientInfo(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo radiusClientInfo = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo) object;

        // Only the last-accessed field for the parent radius id is removed from the last-accessed
        // map.
        String zaaid = radiusClientInfo.getParent().getZaaid();
        int orgType = radiusClientInfo.getParent().getSubServiceType();

        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusClientLastAccessedTimeKey(orgType, zaaid), String.valueOf(radiusClientInfo.getParent().getRadiusId()));

    }

    /**
     * Clears a radius SSID. The SSID entry is always dropped. POST and DELETE also remove the SSID
     * field from the radius map. The SSID modified-time field is removed for every method.
     */
    public static void clearCacheForRadiusSSID(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID radiusClientSSID = (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID) object;

        String zaaid = radiusClientSSID.getParent().getZaaid();
        int orgType = radiusClientSSID.getParent().getSubServiceType();

        //Removing ssid cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusSSIDKey(orgType, zaaid, String.valueOf(radiusClientSSID.getSsidId())));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.SSID.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.SSID.getModifiedTimeKey());
    }

    /**
     * Clears a radius policy. The policy entry is always dropped. POST and DELETE also remove the
     * POLICY field from the radius map. The POLICY modified-time field is removed for every
     * method.
     */
    public static void clearCacheForRadiusPolicy(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy radiusPolicy = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy) object;

        String zaaid = radiusPolicy.getParent().getZaaid();
        int orgType = radiusPolicy.getParent().getSubServiceType();

        //Removing radius policy cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyKey(orgType, zaaid, String.valueOf(radiusPolicy.getRadiusPolicyId())));

        if(ofType != Transferer.Method.PUT){
            MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusMapKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getKeyName());
        }

        //Remove from modified time Map
        MemCacheInternalUtil.removeFromHashMap(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusPolicyModifiedTimeKey(orgType, zaaid), RadiusUtil.RadiusEntity.POLICY.getModifiedTimeKey());

    }

    public static void clearCacheForRadiusReplyAttribute(Transferer.Method ofType, Message object, Message putObj) {
        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute replyAttribute = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute) object;
        String zaaid = replyAttribute.getParent().getZaaid();
        int orgType = replyAttribute.getParent().getSubServiceType();
        // The reply attributes are cached under the parent policy id as text.
        String policyID = String.valueOf(replyAttribute.getParent().getRadiusPolicyId());

        //Removing radius reply attributes cache
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusReplyAttributesKey(orgType, zaaid, policyID));
    }

    public static void clearCacheForRadiusMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        // The parent radius id is the entity identifier, and the CLIENT entity type is passed on
        // to the shared helper.
        String entityIdentifier = String.valueOf(policyMember.getParent().getRadiusId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), String.valueOf(policyMember.getZid()), RadiusUtil.RadiusEntity.CLIENT);
    }

    public static void clearCacheForRadiusSSIDMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        // The parent SSID id is the entity identifier, and the SSID entity type is passed on to
        // the shared helper.
        String entityIdentifier = String.valueOf(policyMember.getParent().getSsidId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), String.valueOf(policyMember.getZid()), RadiusUtil.RadiusEntity.SSID);
    }

    public static void clearCacheForRadiusPolicyMember(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember policyMember = (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember) object;
        String zaaid = policyMember.getParent().getZaaid();
        int orgType = policyMember.getParent().getSubServiceType();
        // The parent radius policy id is the entity identifier, and the POLICY entity type is
        // passed on to the shared helper.
        String entityIdentifier = String.valueOf(policyMember.getParent().getRadiusPolicyId());
        clearCacheForRadiusEntityMember(orgType, zaaid, entityIdentifier, policyMember.getZidType(), String.valueOf(policyMember.getZid()), RadiusUtil.RadiusEntity.POLICY);
    }

    /**
     * Shared by the three radius member handlers. A GROUP zid expands into its members, each
     * getting its radius priority entry for the entity type cleared. Any other zid clears its own
     * entry. The member entry for the entity is always cleared. A failed group lookup is logged
     * with the entity name.
     */
    public static void clearCacheForRadiusEntityMember(int orgType, String zaaid, String entityIdentifier, int zidType, String zid, RadiusUtil.RadiusEntity entityType) {

        List<MemCacheKey> keyList = new ArrayList(2);
        
        if(zidType == AccountsConstants.ZidTypes.GROUP.getType()){
            try {
                List<com.adventnet.iam.GroupMember> groupMemberList = Util.GROUPAPI.getGroupMembers(IAMUtil.getLong(zid));
                if (groupMemberList != null) {
                    for (com.adventnet.iam.GroupMember member : groupMemberList) {
                        keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(String.valueOf(member.getZUID()), entityType));
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "!!!Exception while clearing radius member user cache for entityType : "+entityType.name(), ex);
            }
        }else{
            keyList.add(MemCacheConstants.getUserRadiusPriorityPolicyKey(zid, entityType));
        }
        
        keyList.add(MemCacheConstants.getRadiusMemberKey(orgType, zaaid, entityIdentifier, entityType));
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, keyList);
    }

    public static void clearCacheForUserSecretKey(Transferer.Method ofType, Message object, Message putObj) {

        AccountsProto.Account.User.UserSecretKey secretKey = (AccountsProto.Account.User.UserSecretKey) object;
        String zuid = secretKey.getParent().getZuid();

        // A user secret key change drops the radius auth-status map of the zuid.
        MemCacheInternalUtil.clear(MemCacheConstants.DIRECTORY, MemCacheConstants.getRadiusUserAuthStatusMapKey(String.valueOf(zuid)));

    }

    public static void clearCacheForMultiDCPolicy(Transferer.Method ofType, Message object, Message putObj) {

        // The cast goes through Object. Both the invite and the join multi-DC policy entries of
        // the zaid are cleared, whichever one changed.
        AccountsProto.Account.MultiDCPolicy multiDCPolicy = (AccountsProto.Account.MultiDCPolicy) (Object) object;
        String zoid = multiDCPolicy.getParent().getZaid();
        MemCacheInternalUtil.clear(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.INVITE_POLICY.getValue()));
        MemCacheInternalUtil.clear(MemCacheConstants.MULTIDC_POLICY, MemCacheConstants.getMultiDCPolicyKey(zoid, MultiDCPolicy.MultiDCPolicyType.JOIN_POLICY.getValue()));

    }

}
