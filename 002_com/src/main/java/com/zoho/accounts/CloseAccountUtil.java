package com.zoho.accounts;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Close-account terms shared by the accounts server and the services' handlers: the kinds of close
 * request, the handler steps the server calls on each service (/iamcloseaccount/{request}/{handler}),
 * and the status codes that a handler answers with in its "status_code".
 */
public class CloseAccountUtil {

	private static final int PAGE_SIZE = 100;

	/** The handler steps, named as in the handler URL. */
	public enum HandlerType {
		pre_close_account_check, pre_close_members_check, handle_pre_close_members, close_members, delete_members, close_account, delete_account
	}

	/**
	 * Who is closed: a personal user, or an org admin closing the org (of one or of more users),
	 * with or without the admin's own account ("_WITH_ADMIN").
	 */
	public enum AccountCloseType {
		PERSONAL_USER(0, "user", true), //No I18N
		SINGLE_USER_ORG(1, "org", false), //No I18N
		SINGLE_USER_ORG_WITH_ADMIN(2, "org", true), //No I18N
		MULTI_USER_ORG(3, "org", false), //No I18N
		MULTI_USER_ORG_WITH_ADMIN(4, "org", true); //No I18N

		private final int closeType;
		private final String zidType;
		private final boolean accountClose;

		AccountCloseType(int closeType, String zidType, boolean accountClose) {
			this.closeType = closeType;
			this.zidType = zidType;
			this.accountClose = accountClose;
		}

		public int getCloseType() {
			return closeType;
		}

		/** "user" when a user's account is closed, "org" when an org is. */
		public String getZIDType() {
			return zidType;
		}

		/** Whether the requesting user's own account is closed too. */
		public boolean isAccountClose() {
			return accountClose;
		}

		/** The type stored as closeType, or null. */
		public static AccountCloseType getAccountCloseType(int closeType) {
			for (AccountCloseType type : values()) {
				if (type.closeType == closeType) {
					return type;
				}
			}
			return null;
		}
	}

	/** The statuses of a handler's answer: done, waiting on the user (warning), in progress, or failed. */
	public enum StatusCode {
		IN_PROGRESS(Kind.IN_PROGRESS, "The request is in progress."), //No I18N
		ERROR_NOT_IMPLEMENTED(Kind.ERROR, "The service does not handle this request."), //No I18N
		PRE_CHECK_ACC_CAN_CLOSE(Kind.SUCCESS, "The account can be closed."), //No I18N
		PRE_CHECK_CLOSE_IN_PORTAL(Kind.WARNING, "Close this account from the service first."), //No I18N
		PRE_CHECK_MEMBERS_CRITICAL_USERS(Kind.WARNING, "Some users cannot be closed yet."), //No I18N
		PRE_CHECK_MEMBERS_NO_CRITICAL_USER(Kind.SUCCESS, "The users can be closed."), //No I18N
		CRITICAL_USER_ADMIN(Kind.WARNING, "The user is the only admin of the service account."), //No I18N
		CLOSE_ACCOUNT_SUCCESS(Kind.SUCCESS, "The account is closed."), //No I18N
		CLOSE_ACCOUNT_CLOSED(Kind.SUCCESS, "The account was already closed."), //No I18N
		CLOSE_MEMBERS_SUCCESS(Kind.SUCCESS, "The users are closed."), //No I18N
		CLOSE_MEMBERS_SUCCESS_CAN_REMOVE_USER(Kind.SUCCESS, "The users are closed and can be removed."); //No I18N

		private enum Kind { SUCCESS, WARNING, IN_PROGRESS, ERROR }

		private final Kind kind;
		private final String message;

		StatusCode(Kind kind, String message) {
			this.kind = kind;
			this.message = message;
		}

		/** The code sent in "status_code": the name in lower case. */
		public String getCode() {
			return name().toLowerCase(Locale.ENGLISH);
		}

		public String getMessage() {
			return message;
		}

		public boolean isError() {
			return kind == Kind.ERROR;
		}

		public boolean isWarning() {
			return kind == Kind.WARNING;
		}

		public boolean isInProgress() {
			return kind == Kind.IN_PROGRESS;
		}

		/** The status of the code, or null when the code is none of them. */
		public static StatusCode getStatusCode(String code) {
			for (StatusCode status : values()) {
				if (status.getCode().equals(code)) {
					return status;
				}
			}
			return null;
		}
	}

	/** {"status_code": code, "message": message} */
	public static JSONObject constructResponseJSON(StatusCode statusCode) {
		JSONObject response = new JSONObject();
		response.put("status_code", statusCode.getCode()); //No I18N
		response.put("message", statusCode.getMessage()); //No I18N
		return response;
	}

	/** Puts each zuid into usersJson with the status's answer, and customMessage when given. */
	public static void addUsersInJson(JSONObject usersJson, List<String> zuids, StatusCode statusCode, String customMessage) {
		for (String zuid : zuids) {
			JSONObject userJson = constructResponseJSON(statusCode);
			if (IAMUtil.isValid(customMessage)) {
				userJson.put("custom_message", customMessage); //No I18N
			}
			usersJson.put(zuid, userJson);
		}
	}

	/** The zuids of the admins of the service org. */
	public static List<Long> getServiceOrgAdmins(int orgType, String zsoid) throws IAMException {
		List<Long> admins = new ArrayList<Long>();
		ServiceOrgAPI api = IAMProxy._getIAMInstance().getServiceOrgAPI();
		List<ServiceOrgMember> members;
		int start = 0;
		do {
			members = api.getMembers(orgType, IAMUtil.getLong(zsoid), start, PAGE_SIZE);
			for (ServiceOrgMember member : members != null ? members : new ArrayList<ServiceOrgMember>()) {
				if (member.isAdmin()) {
					admins.add(member.getZUID());
				}
			}
			start += PAGE_SIZE;
		} while (members != null && members.size() == PAGE_SIZE);
		return admins;
	}

	/** The zuids of the admins of the app account. */
	public static List<Long> getAppAccountAdmins(int orgType, String zaaid) throws IAMException {
		List<Long> admins = new ArrayList<Long>();
		AppAccountVOAPI api = IAMProxy._getIAMInstance().getAppAccountVOAPI();
		List<AccountMember> members;
		int start = 0;
		do {
			members = api.getMembers(orgType, IAMUtil.getLong(zaaid), start, PAGE_SIZE);
			for (AccountMember member : members != null ? members : new ArrayList<AccountMember>()) {
				if (member.isAdmin()) {
					admins.add(member.getZUID());
				}
			}
			start += PAGE_SIZE;
		} while (members != null && members.size() == PAGE_SIZE);
		return admins;
	}

	/** Whether one of the admins belongs to no org or to another org than zoid: the account then keeps an admin. */
	public static boolean hasOtherOrgUsersPresent(List<Long> admins, String zoid) throws IAMException {
		for (Long admin : admins) {
			User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(String.valueOf(admin));
			if (user != null && !String.valueOf(zoid).equals(user.getZoid())) {
				return true;
			}
		}
		return false;
	}

	/** The admins that are closed with the org of zuid, or null when none is. */
	public static List<String> getUsersToBeClosedInOrg(String zuid, List<Long> admins) throws IAMException {
		User closingUser = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
		if (closingUser == null || !IAMUtil.isValid(closingUser.getZoid())) {
			return null;
		}
		List<String> users = new ArrayList<String>();
		for (Long admin : admins) {
			User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(String.valueOf(admin));
			if (user != null && closingUser.getZoid().equals(user.getZoid())) {
				users.add(user.getZuid());
			}
		}
		return users.isEmpty() ? null : users;
	}

	/** The names, in lower case, of the org's verified domains. */
	public static Set<String> getVerifiedDomains(long zoid) throws IAMException {
		Set<String> domains = new HashSet<String>();
		List<OrgDomain> orgDomains = IAMProxy._getIAMInstance().getOrgAPI().getAllOrgDomain(zoid);
		if (orgDomains != null) {
			for (OrgDomain domain : orgDomains) {
				if (domain.isVerified()) {
					domains.add(domain.getDomainName().toLowerCase(Locale.ENGLISH));
				}
			}
		}
		return domains;
	}

	/** Whether the user's primary email address is in one of the verified domains. */
	public static boolean isDomainVerifiedUser(User user, Set<String> verifiedDomains) throws IAMException {
		String email = user.getPrimaryEmail();
		if (email == null || email.indexOf('@') < 0) {
			return false;
		}
		return verifiedDomains.contains(email.substring(email.lastIndexOf('@') + 1).toLowerCase(Locale.ENGLISH));
	}
}
