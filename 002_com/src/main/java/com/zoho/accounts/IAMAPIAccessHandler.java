package com.zoho.accounts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The marks the internal APIs carry for the proxy that checks each call: who may call a method
 * (roles, app role operations), which parameter names the org or user the caller must belong to or
 * administer, what is logged, and whether the call runs in a transaction.
 */
public class IAMAPIAccessHandler {

	private IAMAPIAccessHandler() {
	}

	/**
	 * Who may call the method: the app role operations that allow it (by default the default
	 * management, which needs no app role), the org roles that allow it ("1,2"), and the kind of
	 * check (value, e.g. "restrict").
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface RoleConfig {
		String value() default "";

		AccountsConstants.AppRoleOperation[] operation() default AccountsConstants.AppRoleOperation.DEFAULT_MANAGEMENT;

		String allowedOrgRoles() default "";

		boolean validateACL() default true;
	}

	/**
	 * The unified group checks of the method: the kind of API, the org and group policies that
	 * allow it, and the IAM roles that may call it whatever those policies say.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface UnifiedGroupRoleConfig {
		AccountsConstants.UnifiedGroupACLValidationAPIType apiType();

		com.adventnet.iam.OrgPolicy.Policy[] orgPolicies() default {};

		com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies[] groupPolicies() default {};

		String[] supportedIAMRoles() default {};
	}

	/**
	 * The method's parameters are logged with each call; secretParams hides their values.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface LoggableInvokerParam {
		boolean secretParams() default false;
	}

	/**
	 * The method runs in a transaction of its own, unless it joins the caller's; a non-positive
	 * timeOut takes the default time.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface EnableTransaction {
		int timeOut() default -1;
	}

	/**
	 * The cache writes of the method are held back until its transaction ends.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface EnableCacheTransaction {
	}

	/**
	 * The caller must have signed in again within the last time seconds.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ReAuth {
		long time();
	}

	/**
	 * The org type is the argument at orgTypePosition rather than the first; -1 when there is none.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface nonOrgTypeAPI {
		int orgTypePosition() default -1;
	}

	/**
	 * An API that the agents of other services call.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface IAMAgentAPI {
	}

	/**
	 * The service's app service validation is skipped for the method.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface SkipAppServiceValidation {
	}

	/**
	 * An API that is not offered to other services.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface InvisibleAPI {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidValidation).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidValidation {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidValidationUsingZgid).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidValidationUsingZgid {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidValidationUsingIdentifier).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidValidationUsingIdentifier {
	}

	/**
	 * The parameter the proxy checks the caller against (zuidValidationUsingIdentifier).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zuidValidationUsingIdentifier {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidParentAdminUsingzaid).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidParentAdminUsingzaid {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidParentAdminUsingZuid).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidParentAdminUsingZuid {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidParentAdminUsingEmail).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidParentAdminUsingEmail {
	}

	/**
	 * The parameter the proxy checks the caller against (zaidParentAdminUsingZgid).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaidParentAdminUsingZgid {
	}

	/**
	 * The parameter the proxy checks the caller against (zuidSelfUsingIdentifier).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zuidSelfUsingIdentifier {
	}

	/**
	 * The parameter the proxy checks the caller against (orgHierarchyUsingIdentifier).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface orgHierarchyUsingIdentifier {
	}

	/**
	 * The parameter the proxy checks the caller against (orgHierarchySelfUsingIdentifier).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface orgHierarchySelfUsingIdentifier {
	}

	/**
	 * The parameter the proxy checks the caller against (zaaidAdminValidation).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaaidAdminValidation {
	}

	/**
	 * The parameter the proxy checks the caller against (zaaidMemberValidation).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaaidMemberValidation {
	}

	/**
	 * The parameter the proxy checks the caller against (zsoidAdminValidation).
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zsoidAdminValidation {
	}

	/**
	 * The parameter that names the org (zaid) of a unified group API.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zaid {
	}

	/**
	 * The parameter that names the group (zgid) of a unified group API.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface zgid {
	}

	/**
	 * A parameter whose value is never logged.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface secret {
	}
}
