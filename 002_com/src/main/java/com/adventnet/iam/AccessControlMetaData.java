package com.adventnet.iam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The access rules that the API interfaces put on their methods (and types). At run time
 * com.adventnet.iam.internal.APIAccessControlUtil reads each annotation by its simple name: the
 * skip marks let a call pass, iamadmin refuses it, and the others name the roles allowed and, in
 * args, how each argument of the call is to be checked.
 */
public final class AccessControlMetaData {

	private AccessControlMetaData() {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface skipaccesscheck {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface tobeanalyzed {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface iamadmin {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface useradmin {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface userdefault {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface usercustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface orgadmin {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface orgadmincustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface orgmembercustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface orgusercustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface groupadmin {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface groupadmincustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface groupmembercustom {
		int[] roles() default {};
		int[] args() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD, ElementType.TYPE})
	public @interface groupusercustom {
		int[] roles() default {};
		int[] args() default {};
	}
}
