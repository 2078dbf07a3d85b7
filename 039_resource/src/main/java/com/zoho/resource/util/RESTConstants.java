package com.zoho.resource.util;

import java.util.Locale;

/**
 * Constants of the resource framework.
 */
public class RESTConstants {

	/**
	 * The headers a request on a URI may carry to steer how the framework serves it. getName()
	 * is the header's name, such as "z-disable-mail" for DISABLE_MAIL.
	 */
	public enum HTTPHeader {
		SLAVE_FETCH,
		CACHE_MIGRATION,
		IGNORE_DEFAULT_CRITERIA,
		DISABLE_MAIL,
		IGNORE_REDISCACHE,
		IGNORE_MEMCACHE,
		IGNORE_IAM,
		IGNORE_IAM2_CACHECLEARANCE,
		AUDITING_DONE,
		REMOTE_DATA,
		ACCEPT_TYPE_OVERRIDE,
		ACP_REQUIRED,
		LDAP_CLIENT_DELETE,
		MIGRATION_MODE;

		private final String headerName = "z-" + name().toLowerCase(Locale.ENGLISH).replace('_', '-'); //No I18N

		public String getName() {
			return headerName;
		}
	}
}
