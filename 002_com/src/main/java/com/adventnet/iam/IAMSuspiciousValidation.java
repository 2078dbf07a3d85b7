package com.adventnet.iam;

import java.util.regex.Pattern;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;

/**
 * The checks of a session against what it was signed in with: a request whose user agent or IP
 * location differs from the sign-in's is suspicious, and the configuration says whether such a
 * session is signed out or asked to sign in again. Test users (by the configured pattern) are
 * spared the extra checks.
 */
public class IAMSuspiciousValidation {

	/**
	 * What a session is checked by: the name it is kept under in the validated properties of a
	 * session, and the configuration keys that turn on its sign-out and its re-sign-in.
	 */
	public enum SuspiciousAttributes {
		USER_AGENT("user_agent"), //No I18N
		IP_LOCATION("ip_location"); //No I18N

		private final String name;

		SuspiciousAttributes(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * True when "suspicious.NAME.logout.enabled" is true.
		 */
		public boolean isLogoutEnabled(User user) {
			return "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("suspicious." + name + ".logout.enabled", "false")); //No I18N
		}

		/**
		 * True when "suspicious.NAME.relogin.enabled" is true.
		 */
		public boolean isReloginEnabled(User user) {
			return "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("suspicious." + name + ".relogin.enabled", "false")); //No I18N
		}

		/**
		 * The audit operation of a sign-out for this reason.
		 */
		public AccountsConstants.AuditOperation getSignoutAuditOperation() {
			return AccountsConstants.AuditOperation.SIGN_OUT;
		}
	}

	/**
	 * True when both user agents are known and differ.
	 */
	public static boolean isUserAgentMismatch(String userAgent, String signinUserAgent) {
		return IAMUtil.isValid(userAgent) && IAMUtil.isValid(signinUserAgent) && !userAgent.trim().equals(signinUserAgent.trim());
	}

	/**
	 * True when the email id matches the configured pattern of test users ("test.user.email.pattern");
	 * no one when none is configured.
	 */
	public static boolean isZohoTestUser(String emailId) {
		String pattern = AccountsConfiguration.getConfiguration("test.user.email.pattern", null); //No I18N
		return IAMUtil.isValid(emailId) && IAMUtil.isValid(pattern) && Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(emailId.trim()).matches();
	}
}
