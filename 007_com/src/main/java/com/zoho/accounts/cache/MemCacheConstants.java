/*
 * Builds the text keys under which cached values are stored, and names the cache pools those keys
 * live in. Each public key getter hands its arguments to key(), which joins them with "_" through
 * join() and appends the fixed suffix string of one MemCacheSuffixConstants constant. It then
 * wraps that text together with the constant in a MemCacheKey, so the kind's flags go along with
 * the key. The flags are mutable state on the enum constants, shared by every thread and by every
 * key of that kind, and they keep their field defaults until something calls the setters. A few
 * helpers return bare strings from join() instead of MemCacheKey objects.
 */
package com.zoho.accounts.cache;

import com.zoho.accounts.AccountsConstants;

/**
 * The pools of the cache, and the keys stored in them. A key is its parts joined with "_" and ended
 * with the suffix of its kind; the suffix constants carry the flags (cacheable, logged, deleted with
 * DEL) that the configuration sets for each kind.
 */
public enum MemCacheConstants {

	/**
	 * Each pool constant stands for one cache pool, and getPoolName() derives the pool's name from
	 * the constant's name alone. Renaming a constant therefore renames the pool it addresses; for
	 * example USER_AUX becomes "user_aux". Reordering the list changes the constants' ordinal()
	 * values, which matters wherever ordinals are stored or compared.
	 */
	ALLOWED_IP, ANNOUNCEMENT, APPACCOUNT, AUDIT, AUTHDOMAIN, AUTHDOMAIN_VO, CLIENT, CONDITIONAL_ACCESS, CONDITIONAL_POLICY, CONTACTS, CONTACTS_SORTEDSET, CRYPTO, DIRECTORY, ENTERPRISE, FILE, GENERAL, GROUP, IAM_OPENID, LOOKUP, MULTIDC_POLICY, OAUTH, OAUTH_ACS, OPTIONAL_POOL, ORG, ORG_DOMAIN, ORG_GROUP, ORG_LOCATION, ORG_POLICY, PARTNER, PASSWORD_POLICY, PASSWORD_POLICY_VO, PHOTO, PUSH, ROUTING_POLICY, SERVICEORG, STATSPOOL, TICKET, TICKET_AUX, USER, USERLITE, USER_ADDRESS, USER_AUX, USER_SERVICE, ZC_CACHE_POOL, ZC_PHOTO;

	public String getPoolName() {
		// Lower-cases the whole constant name and keeps its underscores, so ORG_DOMAIN gives
		// "org_domain" and ZC_PHOTO gives "zc_photo". There is no mapping table, so a pool name
		// can differ from its constant name only in letter case.
		return name().toLowerCase();
	}

	public static MemCacheConstants getOptionalPool() {
		// Always returns the same enum instance, whose pool name is "optional_pool". A caller can
		// therefore compare the result with == against OPTIONAL_POOL, and changing this line moves
		// every caller of getOptionalPool() to another pool at once.
		return OPTIONAL_POOL;
	}

	/**
	 * The cache operations that are counted per request and retried.
	 */
	public enum Operation {
		/**
		 * The enum declares no fields or constructor, so an operation is identified only by its
		 * name() and ordinal(): GET is ordinal 0 and UNLINK is ordinal 1. Adding a constant
		 * between them shifts the ordinals of the ones that follow.
		 */
		GET, UNLINK;
	}

	/**
	 * The configuration of a cache cluster's credentials, read from the configuration of the
	 * service that owns the cluster (a deployment prefixes the names).
	 */
	public enum RedisAuth {
		/**
		 * This is the only constant with a non-null default. The default is the string "false",
		 * not a boolean, so a reader of this setting gets text and must parse it;
		 * Boolean.parseBoolean("false") yields false.
		 */
		AUTH_ENABLED("redis.auth.enabled", "false"), //No I18N
		/**
		 * This constant and every one after it pass null as the default. getDefaultValue()
		 * therefore returns null for them when nothing else supplies a value, and a caller must
		 * check for null before using the text.
		 */
		AUTH_USER("redis.auth.user", null), //No I18N
		AUTH_PASS("redis.auth.password", null), //No I18N
		AUTH_AGENT_USER("redis.auth.agentuser", null), //No I18N
		AUTH_AGENT_PASS("redis.auth.agentpassword", null), //No I18N
		HYPER_AUTH_PROP("redis.auth.hyper", null); //No I18N

		/**
		 * No prefix is added in this class: getConfigName() returns exactly the literal given to
		 * the constant, for example "redis.auth.agentuser" for AUTH_AGENT_USER. Any prefixing has
		 * to happen in the caller.
		 */
		private final String configName;
		/**
		 * Null for five of the six constants; only AUTH_ENABLED stores non-null text here.
		 */
		private final String defaultValue;

		/**
		 * Enum constructors are implicitly private, so the six constants above are the only
		 * RedisAuth values that can ever exist. Each stores its two strings once, and both fields
		 * are final.
		 */
		RedisAuth(String configName, String defaultValue) {
			this.configName = configName;
			this.defaultValue = defaultValue;
		}

		public String getConfigName() {
			return configName;
		}

		/**
		 * Returns the constructor's value unchanged: "false" for AUTH_ENABLED and null for every
		 * other constant.
		 */
		public String getDefaultValue() {
			return defaultValue;
		}
	}

	/**
	 * The kinds of key, each with its suffix and the flags the configuration sets for it.
	 */
	public enum MemCacheSuffixConstants {
		/**
		 * Suffix strings are written out as literals, not derived from the constant names. This
		 * one is "_sorgdefault", which does not follow its constant's name, so trace a key seen in
		 * the cache by its literal suffix. Every suffix listed here starts with "_", and join()
		 * adds no trailing separator, so a key reads as its parts, one underscore, then the kind.
		 * For example, getDefaultServiceOrgKey(1, 2L, 3) gives "1_2_3_sorgdefault".
		 */
		SERVICEORG_DEFAULT_SUFFIX("_sorgdefault"), //No I18N
		/**
		 * Both getDefaultAppAccountKey overloads use this text, "_defaultappaccount". No getter
		 * carries this constant's own name, so search for the constant itself to find its users.
		 */
		USER_DEFAULT_APPACCOUNTS_APP_SUFFIX("_defaultappaccount"), //No I18N
		/**
		 * The one-part and two-part getTempTokenKey overloads share this suffix.
		 * getTempTokenKey("a_b") and getTempTokenKey("a", "b") therefore both give "a_b_temptoken"
		 * and address the same entry.
		 */
		TEMP_TOKEN_SUFFIX("_temptoken"), //No I18N
		ACCOUNT_ATTRIBUTE_SUFFIX("_accountattribute"), //No I18N
		ACCOUNT_MEMBER_SUFFIX("_accountmember"), //No I18N
		ACCOUNT_MEMBER_LIST_SUFFIX("_accountmemberlist"), //No I18N
		ACCOUNT_RECOVERY_SUFFIX("_accountrecovery"), //No I18N
		ACCOUNTS_TO_CLOSE_LIST_SUFFIX("_accountstocloselist"), //No I18N
		AGENT_KEY_PAIR_SUFFIX("_agentkeypair"), //No I18N
		ALL_ACCOUNTS_MEMBER_FOR_USER_SUFFIX("_allaccountsmemberforuser"), //No I18N
		ALL_APP_ACCOUNT_WITH_SERVICE_FOR_ACCOUNT_SUFFIX("_allappaccountwithserviceforaccount"), //No I18N
		ALL_APP_ACCOUNTS_FOR_APP_SUFFIX("_allappaccountsforapp"), //No I18N
		ALL_APP_ACCOUNTS_LIST_SUFFIX("_allappaccountslist"), //No I18N
		ALL_APP_ACCOUNTS_SERVICE_SUFFIX("_allappaccountsservice"), //No I18N
		ALL_APP_SERVICE_FOR_USER_LIST_SUFFIX("_allappserviceforuserlist"), //No I18N
		ALL_INVITED_USER_DETAILS_SUFFIX("_allinviteduserdetails"), //No I18N
		ALL_LDAPCLIENT_IDS_SUFFIX("_allldapclientids"), //No I18N
		ALL_OIDCAPPS_SUFFIX("_alloidcapps"), //No I18N
		ALL_SERVICE_ORGS_LIST_SUFFIX("_allserviceorgslist"), //No I18N
		ALL_SUB_GROUP_ZGIDS_SUFFIX("_allsubgroupzgids"), //No I18N
		ALL_USER_MOBILES_SUFFIX("_allusermobiles"), //No I18N
		ALLOWED_CONDITION_LIST_SUFFIX("_allowedconditionlist"), //No I18N
		ALLOWED_IP_SUFFIX("_allowedip"), //No I18N
		ALLOWED_LDAPCLIENT_IDS_SUFFIX("_allowedldapclientids"), //No I18N
		API_TOKEN_AUDIT_SUFFIX("_apitokenaudit"), //No I18N
		API_TOKEN_SUFFIX("_apitoken"), //No I18N
		API_TOKEN_SCOPES_SUFFIX("_apitokenscopes"), //No I18N
		APP_ACCOUNT_ATTRIBUTE_SUFFIX("_appaccountattribute"), //No I18N
		APP_ACCOUNT_ATTRIBUTES_SUFFIX("_appaccountattributes"), //No I18N
		APP_ACCOUNT_BY_SCREEN_NAME_SUFFIX("_appaccountbyscreenname"), //No I18N
		APP_ACCOUNT_CONFIG_SUFFIX("_appaccountconfig"), //No I18N
		APP_ACCOUNT_CONFIGURATION_SUFFIX("_appaccountconfiguration"), //No I18N
		APP_ACCOUNT_COUNT_SUFFIX("_appaccountcount"), //No I18N
		APP_ACCOUNT_FAV_ICON_SUFFIX("_appaccountfavicon"), //No I18N
		APP_ACCOUNT_FINANCIAL_SETTINGS_SUFFIX("_appaccountfinancialsettings"), //No I18N
		APP_ACCOUNT_INVITATION_FOR_SERVICE_SUFFIX("_appaccountinvitationforservice"), //No I18N
		APP_ACCOUNT_INVITATION_FOR_SERVICE_LIST_SUFFIX("_appaccountinvitationforservicelist"), //No I18N
		APP_ACCOUNT_INVITATION_LIST_SUFFIX("_appaccountinvitationlist"), //No I18N
		APP_ACCOUNT_SUFFIX("_appaccount"), //No I18N
		APP_ACCOUNT_KEY_CREDENTAILS_SUFFIX("_appaccountkeycredentails"), //No I18N
		APP_ACCOUNT_LOGO_EXIST_SUFFIX("_appaccountlogoexist"), //No I18N
		APP_ACCOUNT_LOGO_SUFFIX("_appaccountlogo"), //No I18N
		APP_ACCOUNT_POLICY_SUFFIX("_appaccountpolicy"), //No I18N
		APP_ACCOUNT_PREFERENCE_SUFFIX("_appaccountpreference"), //No I18N
		APP_ACCOUNT_REBRAND_SUFFIX("_appaccountrebrand"), //No I18N
		APP_ACCOUNT_SERVICE_LIST_SUFFIX("_appaccountservicelist"), //No I18N
		APP_ACCOUNT_USER_LICENSE_SUFFIX("_appaccountuserlicense"), //No I18N
		APP_ACCOUNT_WITH_SERVICE_SUFFIX("_appaccountwithservice"), //No I18N
		APP_ACCOUNTS_SERVICE_SUFFIX("_appaccountsservice"), //No I18N
		APP_ACCOUNTS_SERVICE_KEY_FOR_USER_SUFFIX("_appaccountsservicekeyforuser"), //No I18N
		APP_ACCOUNTS_USER_SUFFIX("_appaccountsuser"), //No I18N
		APP_ALLOWED_METHOD_STATE_SUFFIX("_appallowedmethodstate"), //No I18N
		APP_SERVICE_AUDIT_SUFFIX("_appserviceaudit"), //No I18N
		APP_SERVICE_FINANCIAL_SETTINGS_SUFFIX("_appservicefinancialsettings"), //No I18N
		APP_SERVICE_INVITATION_TEMPLATE_SUFFIX("_appserviceinvitationtemplate"), //No I18N
		APP_SERVICE_INVITATION_TEMPLATES_LIST_SUFFIX("_appserviceinvitationtemplateslist"), //No I18N
		APP_SERVICE_SUFFIX("_appservice"), //No I18N
		APP_SERVICE_MEMBER_SUFFIX("_appservicemember"), //No I18N
		APP_SERVICE_PREFERENCE_SUFFIX("_appservicepreference"), //No I18N
		APP_SERVIEC_TEMP_ACCESS_SUFFIX("_appserviectempaccess"), //No I18N
		AUTH_DOMAIN_CLIENT_WHITE_LISTED_SUFFIX("_authdomainclientwhitelisted"), //No I18N
		/**
		 * getAuthDomainDeviceStatusSuffix builds keys with this constant. For example, ("d", "x")
		 * gives "d_x_authdomaindevicestatussuffix", and the word "suffix" is part of the stored
		 * text.
		 */
		AUTH_DOMAIN_DEVICE_STATUS_SUFFIX_SUFFIX("_authdomaindevicestatussuffix"), //No I18N
		AUTH_DOMAIN_IPLIST_SUFFIX("_authdomainiplist"), //No I18N
		AUTH_DOMAIN_MFAPOLICY_SUFFIX("_authdomainmfapolicy"), //No I18N
		AUTH_DOMAIN_ORDER_SUFFIX("_authdomainorder"), //No I18N
		AUTH_DOMAIN_POLICY_SUFFIX("_authdomainpolicy"), //No I18N
		AUTH_DOMAIN_PWD_POLICY_SUFFIX("_authdomainpwdpolicy"), //No I18N
		AUTH_DOMAIN_PWD_POLICY_VO_SUFFIX("_authdomainpwdpolicyvo"), //No I18N
		AUTH_DOMAIN_USERS_SUFFIX("_authdomainusers"), //No I18N
		AUTH_DOMAIN_VO_SUFFIX("_authdomainvo"), //No I18N
		AUTH_POLICY_MODIFIED_TIME_SUFFIX("_authpolicymodifiedtime"), //No I18N
		AUTH_POLICY_ORDER_SUFFIX("_authpolicyorder"), //No I18N
		AUTH_TOKEN_SUFFIX("_authtoken"), //No I18N
		AUTHORIZED_DEVICES_FOR_AUTH_DOMAIN_SUFFIX("_authorizeddevicesforauthdomain"), //No I18N
		BOUNCED_EMAIL_STATUS_SUFFIX("_bouncedemailstatus"), //No I18N
		BUNDLE_CHILD_ZIDS_SUFFIX("_bundlechildzids"), //No I18N
		CRMSERVICE_DATA_SUFFIX("_crmservicedata"), //No I18N
		CAPTCHA_SUFFIX("_captcha"), //No I18N
		CLIENT_APP_USER_SUFFIX("_clientappuser"), //No I18N
		CLIENT_AUTH_TOKEN_SUFFIX("_clientauthtoken"), //No I18N
		CLIENT_ORG_DOMAIN_SUFFIX("_clientorgdomain"), //No I18N
		CLIENT_ORG_DOMAIN_LIST_SUFFIX("_clientorgdomainlist"), //No I18N
		CLIENT_PORTAL_ADMIN_USER_ROLE_SUFFIX("_clientportaladminuserrole"), //No I18N
		CLIENT_PORTAL_ZAID_SUFFIX("_clientportalzaid"), //No I18N
		CLIENT_TICKET_SUFFIX("_clientticket"), //No I18N
		CLIENT_TICKET_KEYS_LIST_SUFFIX("_clientticketkeyslist"), //No I18N
		CLIENT_USER_SUFFIX("_clientuser"), //No I18N
		CLOSE_ACCOUNT_REQUEST_INFO_SUFFIX("_closeaccountrequestinfo"), //No I18N
		CLOSE_ACCOUNT_RESPONSE_SUFFIX("_closeaccountresponse"), //No I18N
		CLOSE_ACCOUNT_SERVICE_DETAILS_SUFFIX("_closeaccountservicedetails"), //No I18N
		CLOSE_ACCOUNT_SERVICE_ORGS_INFO_SUFFIX("_closeaccountserviceorgsinfo"), //No I18N
		CLOSE_ACCOUNT_SUBSCRIPTION_DETAILS_SUFFIX("_closeaccountsubscriptiondetails"), //No I18N
		CLOSE_MEMBERS_RESPONSE_SUFFIX("_closemembersresponse"), //No I18N
		CONDITIONAL_ACCESS_LITE_SUFFIX("_conditionalaccesslite"), //No I18N
		CONDITIONAL_ACCESS_STATUS_SUFFIX("_conditionalaccessstatus"), //No I18N
		CONDITIONAL_POLICY_SUFFIX("_conditionalpolicy"), //No I18N
		CONDITIONAL_POLICY_USER_LIST_SUFFIX("_conditionalpolicyuserlist"), //No I18N
		CONFIRMATION_REMAINDER_ACCESS_COUNT_SUFFIX("_confirmationremainderaccesscount"), //No I18N
		CONFIRMATION_REMAINDER_MAIL_DATE_SENT_SUFFIX("_confirmationremaindermaildatesent"), //No I18N
		CONFIRMATION_REMAINDER_MAIL_DATECOUNT_SUFFIX("_confirmationremaindermaildatecount"), //No I18N
		CONFIRMATION_REMAINDER_MAIL_SENT_SUFFIX("_confirmationremaindermailsent"), //No I18N
		COUNTRY_CODE_SIGNUP_THRESHOLD_SUFFIX("_countrycodesignupthreshold"), //No I18N
		CRYPTO_SECRET_SUFFIX("_cryptosecret"), //No I18N
		CURRENT_USER_PASS_KEY_CHALLENGE_SUFFIX("_currentuserpasskeychallenge"), //No I18N
		CURRENT_USER_REAUTH_DATA_SUFFIX("_currentuserreauthdata"), //No I18N
		CURRENT_USER_SSOKIT_TEMP_DATA_SUFFIX("_currentuserssokittempdata"), //No I18N
		CURRENT_USER_SSOKIT_TEMP_DATA_KEY_FOR_WEBSESSION_SUFFIX("_currentuserssokittempdatakeyforwebsession"), //No I18N
		CURRENT_USER_TICKET_SUFFIX("_currentuserticket"), //No I18N
		CURRENT_USER_YUBI_KEY_CHALLENGE_SUFFIX("_currentuseryubikeychallenge"), //No I18N
		DEFAULT_APP_SERVICE_SUFFIX("_defaultappservice"), //No I18N
		DELETE_ACCOUNT_RESPONSE_SUFFIX("_deleteaccountresponse"), //No I18N
		DELETE_MEMBERS_RESPONSE_SUFFIX("_deletemembersresponse"), //No I18N
		DIRECT_GROUP_MEMBER_SUFFIX("_directgroupmember"), //No I18N
		DIRECT_GROUP_MEMBER_ZUIDS_SUFFIX("_directgroupmemberzuids"), //No I18N
		DIRECT_GROUP_MEMBER_ZUIDS_LIST_SUFFIX("_directgroupmemberzuidslist"), //No I18N
		DIRECT_PARENT_ZGIDS_SUFFIX("_directparentzgids"), //No I18N
		ENABLED_FEDERATED_IDPS_SUFFIX("_enabledfederatedidps"), //No I18N
		ENTERPRISE_DOMAIN_SUFFIX("_enterprisedomain"), //No I18N
		ENTERPRISE_APIKEY_SUFFIX("_enterpriseapikey"), //No I18N
		BRUTE_FORCE_CONTROLLER_SUFFIX("_bruteforcecontroller"), //No I18N
		EXTERNAL_ZAAIDS_LIST_SUFFIX("_externalzaaidslist"), //No I18N
		FAV_KEY_FOR_LAST_MODIFIED_TIME_SUFFIX("_favkeyforlastmodifiedtime"), //No I18N
		FEDERATED_SIGNIN_TOKEN_SUFFIX("_federatedsignintoken"), //No I18N
		GEO_INFO_SUFFIX("_geoinfo"), //No I18N
		GEO_INFO_V1_MAP_SUFFIX("_geoinfov1map"), //No I18N
		GROUP_INVITED_MEMBER_EMAILS_SUFFIX("_groupinvitedmemberemails"), //No I18N
		GROUP_INVITED_MEMBER_IDS_SUFFIX("_groupinvitedmemberids"), //No I18N
		GROUP_INVITED_MEMBER_SUFFIX("_groupinvitedmember"), //No I18N
		GROUP_LOGO_EXIST_SUFFIX("_grouplogoexist"), //No I18N
		GROUP_LOGO_SUFFIX("_grouplogo"), //No I18N
		GROUP_MEMBER_SUFFIX("_groupmember"), //No I18N
		GROUP_MEMBER_ZUIDS_SUFFIX("_groupmemberzuids"), //No I18N
		GROUP_MEMBERS_COUNT_SUFFIX("_groupmemberscount"), //No I18N
		GROUP_PROPERTY_SUFFIX("_groupproperty"), //No I18N
		GROUP_SYNC_SETTINGS_STATUS_SUFFIX("_groupsyncsettingsstatus"), //No I18N
		GROUP_SYNC_SETTINGS_WITH_APP_ID_SUFFIX("_groupsyncsettingswithappid"), //No I18N
		GROUP_SYNC_SETTINGS_WITH_APP_ID_RESOURCE_TYPE_SUFFIX("_groupsyncsettingswithappidresourcetype"), //No I18N
		GROUP_ZGID_SUFFIX("_groupzgid"), //No I18N
		GROUPS_WITH_SERVICE_RESOURCE_ID_SUFFIX("_groupswithserviceresourceid"), //No I18N
		HAS_SAML_USER_DOMAIN_SUFFIX("_hassamluserdomain"), //No I18N
		HAS_VERIFIED_MOBILE_SUFFIX("_hasverifiedmobile"), //No I18N
		IAMTICKET_BDTDOMAINS_SUFFIX("_iamticketbdtdomains"), //No I18N
		IDP_SUITE_TOKEN_SUFFIX("_idpsuitetoken"), //No I18N
		IPADDRESS_ITERATABLE_SUFFIX("_ipaddressiteratable"), //No I18N
		IPADDRESS_SUFFIX("_ipaddress"), //No I18N
		IPADDRESS_LIST_SUFFIX("_ipaddresslist"), //No I18N
		IPADDRESS_MAP_SUFFIX("_ipaddressmap"), //No I18N
		ISCTICKET_CLEARABLE_KEYS_LIST_SUFFIX("_iscticketclearablekeyslist"), //No I18N
		ISCTICKET_SUFFIX("_iscticket"), //No I18N
		ISCTICKET_KEYS_LIST_SUFFIX("_iscticketkeyslist"), //No I18N
		ISCTICKET_LAST_ACCESSED_TIME_SUFFIX("_iscticketlastaccessedtime"), //No I18N
		ISCTICKET_USAGE_INFO_SUFFIX("_iscticketusageinfo"), //No I18N
		ISCTICKET_USER_SUFFIX("_iscticketuser"), //No I18N
		ISCTICKET_ZUID_SUFFIX("_iscticketzuid"), //No I18N
		IDENTITY_PROVIDER_SUFFIX("_identityprovider"), //No I18N
		INTERNAL_OAUTH_CLIENT_SCOPES_SUFFIX("_internaloauthclientscopes"), //No I18N
		INTERNAL_OAUTH_TOKEN_FOR_SERVICE_SUFFIX("_internaloauthtokenforservice"), //No I18N
		INVITATION_DETAILS_SUFFIX("_invitationdetails"), //No I18N
		INVITATION_DETAILS_LIST_SUFFIX("_invitationdetailslist"), //No I18N
		INVITED_SERVICE_ORG_LIST_SUFFIX("_invitedserviceorglist"), //No I18N
		INVITED_USER_DETAILS_SUFFIX("_inviteduserdetails"), //No I18N
		INVITED_USERS_COUNT_HASH_SUFFIX("_inviteduserscounthash"), //No I18N
		IS_PORTAL_INTEGRATION_ENABLED_SUFFIX("_isportalintegrationenabled"), //No I18N
		IS_SERVICE_ADMIN_SUFFIX("_isserviceadmin"), //No I18N
		IS_TFAENABLED_SUFFIX("_istfaenabled"), //No I18N
		IS_TFAENABLED_V1_SUFFIX("_istfaenabledv1"), //No I18N
		JTIIDVALID_SUFFIX("_jtiidvalid"), //No I18N
		JWKISSUER_SUFFIX("_jwkissuer"), //No I18N
		JWKPRIVATE_SUFFIX("_jwkprivate"), //No I18N
		JWKPRIVATE_KEY_CACHE_SUFFIX("_jwkprivatekeycache"), //No I18N
		JWKPUBLIC_KEY_CACHE_SUFFIX("_jwkpublickeycache"), //No I18N
		JWTAUTHENTICATION_SUFFIX("_jwtauthentication"), //No I18N
		JWTAUTHENTICATION_LIST_SUFFIX("_jwtauthenticationlist"), //No I18N
		JWTIDAUDIT_SUFFIX("_jwtidaudit"), //No I18N
		JWT_SUFFIX("_jwt"), //No I18N
		JWTPARAMS_SUFFIX("_jwtparams"), //No I18N
		LDAPCLIENT_SUFFIX("_ldapclient"), //No I18N
		LDAPCLIENT_MODIFIED_TIME_SUFFIX("_ldapclientmodifiedtime"), //No I18N
		LDAPCLIENT_USERS_SUFFIX("_ldapclientusers"), //No I18N
		LAST_ACCESED_TIME_SUFFIX_SUFFIX("_lastaccesedtimesuffix"), //No I18N
		MUFAILURE_COUNT_INCR_THROTTLE_SUFFIX("_mufailurecountincrthrottle"), //No I18N
		MAIL_OTPVERIFY_SUFFIX("_mailotpverify"), //No I18N
		MAIL_THRESHOLD_SUFFIX("_mailthreshold"), //No I18N
		MANAGED_DEVICE_SUFFIX("_manageddevice"), //No I18N
		MANAGED_DEVICES_LIST_SUFFIX("_manageddeviceslist"), //No I18N
		/**
		 * getMemCacheConstantsKey() uses this suffix with no parts, so its key text is exactly
		 * "_memcacheconstants", a single entry for the whole cache.
		 */
		MEM_CACHE_CONSTANTS_SUFFIX("_memcacheconstants"), //No I18N
		/**
		 * getMemCountEntryKey() uses only this constant's text and returns a plain String. The
		 * flags set on this constant are therefore not carried with that key the way key() carries
		 * them for MemCacheKey results.
		 */
		MEM_COUNT_ENTRY_SUFFIX("_memcountentry"), //No I18N
		MEMBERS_COUNT_HASH_SUFFIX("_memberscounthash"), //No I18N
		MFA_AUDIT_ID_SUFFIX("_mfaauditid"), //No I18N
		MOBILE_NUMBER_USE_CASE_RETRY_SUFFIX("_mobilenumberusecaseretry"), //No I18N
		MOBILE_THRESHOLD_SUFFIX("_mobilethreshold"), //No I18N
		MULTIDC_POLICY_SUFFIX("_multidcpolicy"), //No I18N
		OAUTH_ACSTOKEN_SUFFIX("_oauthacstoken"), //No I18N
		OAUTH_CLIENT_ID_TO_REFRESH_TOKEN_SUFFIX("_oauthclientidtorefreshtoken"), //No I18N
		OAUTH_CLIENT_SUFFIX("_oauthclient"), //No I18N
		OAUTH_CLIENT_ZID_SUFFIX("_oauthclientzid"), //No I18N
		OAUTH_IMPLICIT_GRANTED_KEYS_SUFFIX("_oauthimplicitgrantedkeys"), //No I18N
		OAUTH_MOBILE_APP_VERIFIED_STATUS_SUFFIX("_oauthmobileappverifiedstatus"), //No I18N
		OAUTH_MOBILE_SESSION_VERIFIED_STATUS_SUFFIX("_oauthmobilesessionverifiedstatus"), //No I18N
		OAUTH_REFRESH_TOKEN_SUFFIX("_oauthrefreshtoken"), //No I18N
		OAUTH_SERVICE_APITOKEN_LIST_SUFFIX("_oauthserviceapitokenlist"), //No I18N
		OAUTH_SERVICE_HASH_TOKEN_LIST_SUFFIX("_oauthservicehashtokenlist"), //No I18N
		OAUTH_SERVICE_LIST_API_SUFFIX("_oauthservicelistapi"), //No I18N
		OAUTH_SERVICE_LIST_SUFFIX("_oauthservicelist"), //No I18N
		OAUTH_SERVICE_VS_VERSION_SCP_SUFFIX("_oauthservicevsversionscp"), //No I18N
		OAUTH_TOKEN_AUTHORIZED_DEVICE_SUFFIX("_oauthtokenauthorizeddevice"), //No I18N
		OAUTH_TOKEN_HASHED_TO_OAUTH_TOKEN_SUFFIX("_oauthtokenhashedtooauthtoken"), //No I18N
		OAUTH_TOKEN_IPLIST_SUFFIX("_oauthtokeniplist"), //No I18N
		OAUTH_TOKEN_SUFFIX("_oauthtoken"), //No I18N
		OAUTH_TOKEN_SCOPES_SUFFIX("_oauthtokenscopes"), //No I18N
		OAUTH_VERSION_STATUS_SUFFIX("_oauthversionstatus"), //No I18N
		OIDCAPP_SUFFIX("_oidcapp"), //No I18N
		OIDCATTRIBUTES_SUFFIX("_oidcattributes"), //No I18N
		OIDCAUTHENTICATION_SUFFIX("_oidcauthentication"), //No I18N
		OIDCAUTHENTICATION_LIST_SUFFIX("_oidcauthenticationlist"), //No I18N
		OIDCCLIENT_SUFFIX("_oidcclient"), //No I18N
		OIDCUSER_APPS_SUFFIX("_oidcuserapps"), //No I18N
		OTPVERIFY_SUFFIX("_otpverify"), //No I18N
		OAUTH_TOKEN_ORG_ID_FOR_SERVICE_SUFFIX("_oauthtokenorgidforservice"), //No I18N
		OAUTH_TOKEN_ORG_ID_FOR_SERVICE_NEW_SUFFIX("_oauthtokenorgidforservicenew"), //No I18N
		OAUTH_TOKEN_TICKET_LAST_ACCESSED_TIME_SUFFIX("_oauthtokenticketlastaccessedtime"), //No I18N
		OPEN_ID_TO_ZUID_SUFFIX("_openidtozuid"), //No I18N
		ORG_ALLOWED_IP_SUFFIX("_orgallowedip"), //No I18N
		ORG_AUTH_DOMAIN_NAMES_IN_ORDER_SUFFIX("_orgauthdomainnamesinorder"), //No I18N
		ORG_AUTH_DOMAINS_SUFFIX("_orgauthdomains"), //No I18N
		ORG_CONTACT_DETAIL_MAP_SUFFIX("_orgcontactdetailmap"), //No I18N
		ORG_CONTACT_DETAIL_SUFFIX("_orgcontactdetail"), //No I18N
		ORG_CONTACT_ORDER_IDS_SUFFIX("_orgcontactorderids"), //No I18N
		ORG_CUSTOM_FIELDS_SUFFIX("_orgcustomfields"), //No I18N
		ORG_CUSTOM_ROLES_SUFFIX("_orgcustomroles"), //No I18N
		ORG_DOMAIN_SUFFIX("_orgdomain"), //No I18N
		ORG_DOMAIN_LIST_SUFFIX("_orgdomainlist"), //No I18N
		ORG_DORMANT_USER_MAILER_FLAG_SUFFIX("_orgdormantusermailerflag"), //No I18N
		ORG_GROUP_LIST_SUFFIX("_orggrouplist"), //No I18N
		ORG_GROUPS_COUNT_SUFFIX("_orggroupscount"), //No I18N
		ORG_INVITATIONS_SUFFIX("_orginvitations"), //No I18N
		ORG_LOCATION_ID_SUFFIX("_orglocationid"), //No I18N
		ORG_LOCATION_IDLIST_SUFFIX("_orglocationidlist"), //No I18N
		ORG_LOCATION_SUFFIX("_orglocation"), //No I18N
		ORG_LOCATION_LIST_SUFFIX("_orglocationlist"), //No I18N
		ORG_LOGO_EXIST_SUFFIX("_orglogoexist"), //No I18N
		ORG_LOGO_SUFFIX("_orglogo"), //No I18N
		ORG_MERGE_INVITAIONS_SUFFIX("_orgmergeinvitaions"), //No I18N
		ORG_MERGE_MIGRATED_USERS_SUFFIX("_orgmergemigratedusers"), //No I18N
		ORG_MERGE_REQUEST_DATA_SUFFIX("_orgmergerequestdata"), //No I18N
		ORG_POLICY_SUFFIX("_orgpolicy"), //No I18N
		ORG_POLICY_MAP_SUFFIX("_orgpolicymap"), //No I18N
		ORG_SCREEN_NAME_SUFFIX("_orgscreenname"), //No I18N
		ORG_USER_LIST_SUFFIX("_orguserlist"), //No I18N
		ORG_USERS_COUNT_SUFFIX("_orguserscount"), //No I18N
		ORG_ZOID_SUFFIX("_orgzoid"), //No I18N
		PARENT_ZGIDS_SUFFIX("_parentzgids"), //No I18N
		PARTNER_ACCOUNT_SUFFIX("_partneraccount"), //No I18N
		PARTNER_DOMAIN_SUFFIX("_partnerdomain"), //No I18N
		PARTNER_ORG_SMS_LIMIT_SUFFIX("_partnerorgsmslimit"), //No I18N
		PARTNER_ZAAIDS_SUFFIX("_partnerzaaids"), //No I18N
		PARTNER_ZIDS_SUFFIX("_partnerzids"), //No I18N
		PARTNER_ZUID_SUFFIX("_partnerzuid"), //No I18N
		PASSKEY_VERIFY_SUFFIX("_passkeyverify"), //No I18N
		PASSPHRASE_CHALLENGE_SUFFIX("_passphrasechallenge"), //No I18N
		PASSWORD_SUFFIX("_password"), //No I18N
		PASSWORD_POLICY_SUFFIX("_passwordpolicy"), //No I18N
		PHONE_ID_SUFFIX("_phoneid"), //No I18N
		PHOTO_SUFFIX("_photo"), //No I18N
		PHOTO_KEY_FOR_LAST_MODIFIED_TIME_SUFFIX("_photokeyforlastmodifiedtime"), //No I18N
		POLICY_USER_LIST_SUFFIX("_policyuserlist"), //No I18N
		PORTAL_ALL_ADMIN_USER_SUFFIX("_portalalladminuser"), //No I18N
		PORTAL_CONFIGURATION_SUFFIX("_portalconfiguration"), //No I18N
		PORTAL_FEDERATED_DETAILS_SUFFIX("_portalfederateddetails"), //No I18N
		PORTAL_FEDERATED_LOGIN_DIGEST_SUFFIX("_portalfederatedlogindigest"), //No I18N
		PORTAL_FEDERATED_SIGNIN_TOKEN_SUFFIX("_portalfederatedsignintoken"), //No I18N
		PORTAL_MAX_USERS_HASH_SUFFIX("_portalmaxusershash"), //No I18N
		PORTAL_MAX_USERS_LIST_SUFFIX("_portalmaxuserslist"), //No I18N
		PORTAL_SCHEDULED_JOBS_DATA_SUFFIX("_portalscheduledjobsdata"), //No I18N
		PORTAL_ZAAIDTO_ZAID_SUFFIX("_portalzaaidtozaid"), //No I18N
		POST_ANNOUCEMENT_PARAM_DETAILS_SUFFIX("_postannoucementparamdetails"), //No I18N
		PRE_ANNOUCEMENT_TEMP_TOKEN_LIST_SUFFIX("_preannoucementtemptokenlist"), //No I18N
		PRE_CLOSE_ACCOUNT_CHECK_RESPONSE_SUFFIX("_precloseaccountcheckresponse"), //No I18N
		PRE_CLOSE_MEMBERS_CHECK_RESPONSE_SUFFIX("_preclosememberscheckresponse"), //No I18N
		PUSH_TOKEN_SUFFIX("_pushtoken"), //No I18N
		PWD_HASH_SUFFIX("_pwdhash"), //No I18N
		PWD_HASH_V1_SUFFIX("_pwdhashv1"), //No I18N
		QRCODE_SIGNIN_SUFFIX("_qrcodesignin"), //No I18N
		RADIUS_CLIENT_SUFFIX("_radiusclient"), //No I18N
		RADIUS_CLIENT_LAST_ACCESSED_TIME_SUFFIX("_radiusclientlastaccessedtime"), //No I18N
		RADIUS_MAP_SUFFIX("_radiusmap"), //No I18N
		RADIUS_MEMBER_SUFFIX("_radiusmember"), //No I18N
		RADIUS_POLICY_SUFFIX("_radiuspolicy"), //No I18N
		RADIUS_POLICY_MODIFIED_TIME_SUFFIX("_radiuspolicymodifiedtime"), //No I18N
		RADIUS_REPLY_ATTRIBUTES_SUFFIX("_radiusreplyattributes"), //No I18N
		RADIUS_SSID_SUFFIX("_radiusssid"), //No I18N
		RADIUS_USER_AUTH_STATUS_MAP_SUFFIX("_radiususerauthstatusmap"), //No I18N
		RAW_MANAGED_DEVICE_SUFFIX("_rawmanageddevice"), //No I18N
		REAUTH_TEMP_DATA_SUFFIX("_reauthtempdata"), //No I18N
		REJECTED_USER_AUDITS_SUFFIX("_rejecteduseraudits"), //No I18N
		REQUEST_PARAM_SUFFIX("_requestparam"), //No I18N
		REVERSE_SIGNIN_SUFFIX("_reversesignin"), //No I18N
		REVOKE_TOKEN_REMOTE_IP_THROTTLE_SUFFIX("_revoketokenremoteipthrottle"), //No I18N
		ROUTING_POLICY_SUFFIX("_routingpolicy"), //No I18N
		ROUTING_POLICY_PRIORITY_SUFFIX("_routingpolicypriority"), //No I18N
		ROUTING_POLICY_USER_LIST_SUFFIX("_routingpolicyuserlist"), //No I18N
		SAMLATTRIBUTE_SUFFIX("_samlattribute"), //No I18N
		SAMLAUTHENTICATION_SUFFIX("_samlauthentication"), //No I18N
		SAMLAUTHENTICATION_LIST_SUFFIX("_samlauthenticationlist"), //No I18N
		SAMLSERVICE_PROVIDER_SUFFIX("_samlserviceprovider"), //No I18N
		SMSVERIFY_SUFFIX("_smsverify"), //No I18N
		SSOUNIQUE_ID_SUFFIX("_ssouniqueid"), //No I18N
		SAML_SUFFIX("_saml"), //No I18N
		SAML_SP_APP_SUFFIX("_samlspapp"), //No I18N
		SAML_SP_APP_ATTRIBUTE_SUFFIX("_samlspappattribute"), //No I18N
		SAML_SP_APP_LOGO_EXIST_SUFFIX("_samlspapplogoexist"), //No I18N
		SAML_SP_APP_LOGO_SUFFIX("_samlspapplogo"), //No I18N
		SAML_USER_APPS_SUFFIX("_samluserapps"), //No I18N
		SAML_USER_SUFFIX("_samluser"), //No I18N
		SERVICE_ORG_ACCOUNT_NAMES_SUFFIX("_serviceorgaccountnames"), //No I18N
		SERVICE_ORG_ADDRESS_SUFFIX("_serviceorgaddress"), //No I18N
		SERVICE_ORG_BY_ZAID_SUFFIX("_serviceorgbyzaid"), //No I18N
		SERVICE_ORG_DOMAIN_SUFFIX("_serviceorgdomain"), //No I18N
		SERVICE_ORG_DOMAIN_LIST_SUFFIX("_serviceorgdomainlist"), //No I18N
		SERVICE_ORG_FAV_ICON_SUFFIX("_serviceorgfavicon"), //No I18N
		SERVICE_ORG_INVITATION_DETAILS_SUFFIX("_serviceorginvitationdetails"), //No I18N
		SERVICE_ORG_SUFFIX("_serviceorg"), //No I18N
		SERVICE_ORG_LIST_BY_ACCOUNT_NAME_SUFFIX("_serviceorglistbyaccountname"), //No I18N
		SERVICE_ORG_LOGO_INFO_SUFFIX("_serviceorglogoinfo"), //No I18N
		SERVICE_ORG_LOGO_SUFFIX("_serviceorglogo"), //No I18N
		SERVICE_ORG_MEMBER_SUFFIX("_serviceorgmember"), //No I18N
		SERVICE_ORG_MEMBER_LIST_SUFFIX("_serviceorgmemberlist"), //No I18N
		SERVICE_ORG_MEMBERS_COUNT_SUFFIX("_serviceorgmemberscount"), //No I18N
		SERVICE_ORG_PROPERTIES_SUFFIX("_serviceorgproperties"), //No I18N
		SERVICE_ORG_SUB_ZSOIDS_SUFFIX("_serviceorgsubzsoids"), //No I18N
		SERVICE_ORG_ZAIDLIST_SUFFIX("_serviceorgzaidlist"), //No I18N
		SERVICE_PROVIDER_APP_SUFFIX("_serviceproviderapp"), //No I18N
		SERVICE_PROVIDER_APP_LIST_SUFFIX("_serviceproviderapplist"), //No I18N
		SERVICE_PROVIDER_ATTR_LIST_SUFFIX("_serviceproviderattrlist"), //No I18N
		SERVICE_PROVIDER_LOGO_SUFFIX("_serviceproviderlogo"), //No I18N
		SERVICE_PROVIDER_USER_LIST_SUFFIX("_serviceprovideruserlist"), //No I18N
		SUB_GROUP_COUNT_SUFFIX("_subgroupcount"), //No I18N
		SUB_GROUP_SUFFIX("_subgroup"), //No I18N
		SUB_GROUP_ZGIDS_SUFFIX("_subgroupzgids"), //No I18N
		TOTPLAST_MODIFIED_TIME_SUFFIX("_totplastmodifiedtime"), //No I18N
		TOTPLIST_SUFFIX("_totplist"), //No I18N
		TPCLIENT_TICKET_SUFFIX("_tpclientticket"), //No I18N
		TPSESSION_TRUSTED_DOMAIN_SUFFIX("_tpsessiontrusteddomain"), //No I18N
		TEMP_COOKIE_REDIS_SUFFIX("_tempcookieredis"), //No I18N
		TENANT_DOMAIN_SUFFIX("_tenantdomain"), //No I18N
		TENANT_NAME_SUFFIX("_tenantname"), //No I18N
		TICKET_AUDIT_SUFFIX("_ticketaudit"), //No I18N
		TICKET_SUFFIX("_ticket"), //No I18N
		TICKET_KEYS_LIST_SUFFIX("_ticketkeyslist"), //No I18N
		TICKET_VO_SUFFIX("_ticketvo"), //No I18N
		TOKEN_PAIR_APITOKEN_SUFFIX("_tokenpairapitoken"), //No I18N
		TOKEN_PAIR_COOKIE_VALUE_SUFFIX("_tokenpaircookievalue"), //No I18N
		TRUSTED_DOMAINS_SUFFIX("_trusteddomains"), //No I18N
		UNCONFIRMED_EMAIL_NOTIFICATION_SUFFIX("_unconfirmedemailnotification"), //No I18N
		USED_USER_ACCOUNT_SUFFIX("_useduseraccount"), //No I18N
		USED_USER_ACCOUNTS_LIST_SUFFIX("_useduseraccountslist"), //No I18N
		USER_ACCESSED_IP_LIST_SUFFIX("_useraccessediplist"), //No I18N
		USER_ADDRESS_SUFFIX("_useraddress"), //No I18N
		USER_APP_ACCOUNTS_SUFFIX("_userappaccounts"), //No I18N
		USER_APP_PASSWORD_HASH_SUFFIX("_userapppasswordhash"), //No I18N
		USER_APP_PASSWORD_LIST_SUFFIX("_userapppasswordlist"), //No I18N
		USER_AUTH_DOMAINS_SUFFIX("_userauthdomains"), //No I18N
		USER_CUSTOM_FIELDS_SUFFIX("_usercustomfields"), //No I18N
		USER_CUSTOM_FIELDS_MAP_SUFFIX("_usercustomfieldsmap"), //No I18N
		USER_DEVICES_LIST_SUFFIX("_userdeviceslist"), //No I18N
		USER_DIRECT_GROUP_ZGIDS_LIST_SUFFIX("_userdirectgroupzgidslist"), //No I18N
		USER_EMAIL_SUFFIX("_useremail"), //No I18N
		USER_EXPIRY_TIME_SUFFIX("_userexpirytime"), //No I18N
		USER_EXTENDED_INFO_SUFFIX("_userextendedinfo"), //No I18N
		USER_FAILURE_SIGNIN_AUDIT_SUFFIX("_userfailuresigninaudit"), //No I18N
		USER_GEO_FENCING_STATUS_MAP_SUFFIX("_usergeofencingstatusmap"), //No I18N
		USER_GROUPS_COUNT_SUFFIX("_usergroupscount"), //No I18N
		USER_INFO_SUFFIX("_userinfo"), //No I18N
		USER_INVITATION_SUFFIX("_userinvitation"), //No I18N
		USER_INVITATIONS_SUFFIX("_userinvitations"), //No I18N
		USER_INVITED_GROUP_LIST_SUFFIX("_userinvitedgrouplist"), //No I18N
		USER_LITE_SUFFIX("_userlite"), //No I18N
		USER_LOCATION_SUFFIX("_userlocation"), //No I18N
		USER_LOGIN_TIME_SUFFIX("_userlogintime"), //No I18N
		USER_LOGO_SUFFIX("_userlogo"), //No I18N
		USER_MAIL_FETCH_FAILURE_COUNT_SUFFIX("_usermailfetchfailurecount"), //No I18N
		USER_MOBILE_SUFFIX("_usermobile"), //No I18N
		USER_MULTI_DCINFO_LIST_SUFFIX("_usermultidcinfolist"), //No I18N
		USER_OPEN_IDEMAILS_SUFFIX("_useropenidemails"), //No I18N
		USER_ORG_GROUP_ZGIDS_LIST_SUFFIX("_userorggroupzgidslist"), //No I18N
		USER_ORG_TRANSFER_REQUEST_DATA_SUFFIX("_userorgtransferrequestdata"), //No I18N
		USER_PASSWORD_HASH_SUFFIX("_userpasswordhash"), //No I18N
		USER_PASSWORD_MODIFIED_SUFFIX("_userpasswordmodified"), //No I18N
		USER_PASSWORD_SET_TIME_SUFFIX("_userpasswordsettime"), //No I18N
		USER_PERSONAL_GROUP_ZGIDS_LIST_SUFFIX("_userpersonalgroupzgidslist"), //No I18N
		USER_PHONE_SUFFIX("_userphone"), //No I18N
		USER_PHOTO_INFO_SUFFIX("_userphotoinfo"), //No I18N
		USER_PHOTO_SUFFIX("_userphoto"), //No I18N
		USER_PREFERENCE_SUFFIX("_userpreference"), //No I18N
		USER_PRIMARY_MOBILE_SUFFIX("_userprimarymobile"), //No I18N
		USER_PROPS_SUFFIX("_userprops"), //No I18N
		USER_RADIUS_PRIORITY_POLICY_SUFFIX("_userradiusprioritypolicy"), //No I18N
		USER_RESTRICTION_STATE_SUFFIX("_userrestrictionstate"), //No I18N
		USER_SERVICE_SUFFIX("_userservice"), //No I18N
		USER_SERVICE_ORGS_ROLE_BASED_SUFFIX("_userserviceorgsrolebased"), //No I18N
		USER_SERVICE_PREFERENCE_SUFFIX("_userservicepreference"), //No I18N
		USER_SESSION_ZUID_SUFFIX("_usersessionzuid"), //No I18N
		USER_SESSION_ZUIDV1_SUFFIX("_usersessionzuidv1"), //No I18N
		USER_SESSIONS_COUNT_SUFFIX("_usersessionscount"), //No I18N
		USER_SUCCESS_SIGNIN_AUDIT_SUFFIX("_usersuccesssigninaudit"), //No I18N
		USER_SYSTEM_PROPS_SUFFIX("_usersystemprops"), //No I18N
		USER_WORK_ADDRESS_SUFFIX("_userworkaddress"), //No I18N
		USER_ZUID_SUFFIX("_userzuid"), //No I18N
		USERS_SERVICE_PROVIDER_LIST_SUFFIX("_usersserviceproviderlist"), //No I18N
		VIEW_EMAIL_DOMAINS_JOB_SUFFIX("_viewemaildomainsjob"), //No I18N
		VIEW_EMAILS_BY_DOMAIN_SUFFIX("_viewemailsbydomain"), //No I18N
		ZAIDZAAID_SUFFIX("_zaidzaaid"), //No I18N
		ZAIDZUID_SUFFIX("_zaidzuid"), //No I18N
		ZOIDORG_SUFFIX("_zoidorg"), //No I18N
		ZSOIDORG_TYPE_SUFFIX("_zsoidorgtype"), //No I18N
		ZSOIDZAID_SUFFIX("_zsoidzaid"), //No I18N
		ZUIDMIGRATING_SUFFIX("_zuidmigrating"), //No I18N
		ZAID_JOB_ID_SUFFIX("_zaidjobid"), //No I18N
		ZID_ACCESS_GROUP_LIST_SUFFIX("_zidaccessgrouplist"), //No I18N
		ZUID_ACCESS_GROUP_LIST_SUFFIX("_zuidaccessgrouplist"), //No I18N
		ZUID_TFATHRESHOLD_SUFFIX("_zuidtfathreshold"); //No I18N

		/**
		 * This is one switch for the whole enum, not a per-constant field. It starts false and
		 * changes only through setInited(); this class reads it only in isInited(). Because it is
		 * volatile, a value written by one thread is seen by later reads on any other thread.
		 */
		private static volatile boolean inited = false;

		/**
		 * This field is final and is set once by the constructor from the literal, so getSuffix()
		 * and getDefaultSuffix() always return the same text. Unlike the flags below, it has no
		 * setter.
		 */
		private final String defaultSuffix;
		/**
		 * The flags are per constant and volatile. Each enum constant is a single instance for the
		 * whole JVM, so a setter call changes the value reported for every key of that kind, on
		 * every thread. Volatile makes each new value visible to other threads without locking.
		 * Each flag is written on its own, so during a reconfiguration a reader may see some flags
		 * already changed and others not yet.
		 */
		private volatile boolean cacheable = true;
		/**
		 * Defaults for every kind: cacheable and nullCacheable start true, while the four log
		 * flags, expiryCacheKey and useDelCommandKey start false. A kind whose setters are never
		 * called keeps exactly these values.
		 */
		private volatile boolean nullCacheable = true;
		private volatile boolean cacheKeyLogEnabled = false;
		private volatile boolean nullCacheKeyLogEnabled = false;
		private volatile boolean deleteCacheKeyLogEnabled = false;
		private volatile boolean dataCacheKeyLogEnabled = false;
		private volatile boolean expiryCacheKey = false;
		/**
		 * This flag is read through useDeleteCommand(), not through a getter named after the
		 * field, and written through setUseDelCommandKey().
		 */
		private volatile boolean useDelCommandKey = false;

		/**
		 * The constructor only stores the suffix, and the flags take their field initialisers.
		 * Every constant therefore starts from identical flag values, whatever its suffix.
		 */
		MemCacheSuffixConstants(String defaultSuffix) {
			this.defaultSuffix = defaultSuffix;
		}

		public String getSuffix() {
			return defaultSuffix;
		}

		/**
		 * Returns the same final field as getSuffix(). The two methods differ only in name, and
		 * neither can return anything but the literal passed to the constructor.
		 */
		public String getDefaultSuffix() {
			return defaultSuffix;
		}

		public static boolean isInited() {
			// Returns the last value passed to setInited(), or false if setInited() was never
			// called. A false result therefore does not show whether setInited(false) was called
			// after an earlier true.
			return inited;
		}

		public static void setInited(boolean isInited) {
			// Only stores the value and applies no flags. Marking the enum inited and configuring
			// the per-constant flags are separate steps, and this class leaves their order to the
			// caller.
			inited = isInited;
		}

		public boolean isCacheable() {
			return cacheable;
		}

		/**
		 * Changes the flag for this one kind only. For example,
		 * USER_PROPS_SUFFIX.setIsCacheable(false) leaves USER_PHOTO_SUFFIX reporting true, while
		 * isCacheable() on USER_PROPS_SUFFIX now returns false to every thread.
		 */
		public void setIsCacheable(boolean cacheable) {
			this.cacheable = cacheable;
		}

		public boolean isNullCacheable() {
			return nullCacheable;
		}

		/**
		 * Independent of cacheable: neither setter touches the other's field. A kind can therefore
		 * report isCacheable() false and isNullCacheable() true at the same time, and any rule
		 * combining the two has to be applied by whoever reads them.
		 */
		public void setIsNullCacheable(boolean nullCacheable) {
			this.nullCacheable = nullCacheable;
		}

		public boolean isCacheKeyLogEnabled() {
			return cacheKeyLogEnabled;
		}

		/**
		 * The four log flags (cache key, null key, delete key, data key) are set separately and
		 * all start false. Each setter writes only its own field, so turning one on leaves the
		 * other three as they were.
		 */
		public void setIsCacheKeyLogEnabled(boolean enabled) {
			this.cacheKeyLogEnabled = enabled;
		}

		public boolean isNullCacheKeyLogEnabled() {
			return nullCacheKeyLogEnabled;
		}

		public void setIsNullCacheKeyLogEnabled(boolean enabled) {
			this.nullCacheKeyLogEnabled = enabled;
		}

		public boolean isDeleteCacheKeyLogEnabled() {
			return deleteCacheKeyLogEnabled;
		}

		public void setIsDeleteCacheKeyLogEnabled(boolean enabled) {
			this.deleteCacheKeyLogEnabled = enabled;
		}

		public boolean isDataCacheKeyLogEnabled() {
			return dataCacheKeyLogEnabled;
		}

		public void setIsDataCacheKeyLogEnabled(boolean enabled) {
			this.dataCacheKeyLogEnabled = enabled;
		}

		public boolean isExpiryCacheKey() {
			return expiryCacheKey;
		}

		/**
		 * Writes only expiryCacheKey and does not change cacheable, nullCacheable or any log flag.
		 */
		public void setIsExpiryCacheKey(boolean expiry) {
			this.expiryCacheKey = expiry;
		}

		/**
		 * The getter's name differs from the field and setter names, so search for
		 * useDeleteCommand() to find the code that reads this flag. It returns false for every
		 * kind until setUseDelCommandKey(true) is called on that kind.
		 */
		public boolean useDeleteCommand() {
			return useDelCommandKey;
		}

		/**
		 * Writes the shared constant, so later reads of useDeleteCommand() on this kind, from any
		 * thread, see the new value.
		 */
		public void setUseDelCommandKey(boolean useDel) {
			this.useDelCommandKey = useDel;
		}
	}

	/**
	 * The key of the given kind: the parts joined with "_", then the kind's suffix.
	 */
	private static MemCacheKey key(MemCacheSuffixConstants suffix, Object... parts) {
		// Concatenates the joined parts and the suffix text with no extra separator, because every
		// suffix already starts with "_". With the single part 42L and USER_PROPS_SUFFIX, the text
		// is "42_userprops". The constant is passed along too, so the MemCacheKey gets both the
		// string and the kind. With no parts, join() returns "" and the text is the suffix alone.
		return new MemCacheKey(join(parts) + suffix.getSuffix(), suffix);
	}

	private static String join(Object... parts) {
		// String.join only accepts CharSequences, but these parts are arbitrary Objects. Each is
		// appended through StringBuilder.append(Object), which uses String.valueOf. So a long 7
		// becomes "7", a boolean true becomes "true", an enum becomes its toString(), and a null
		// part becomes "null" instead of throwing.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// The separator goes before every part but the first. So ("a", "b", "c") gives
			// "a_b_c", a single part comes out unchanged, and an empty array gives "".
			if (i > 0) {
				sb.append('_');
			}
			// Parts are not escaped. A part that itself contains "_" lets different argument lists
			// produce the same text: ("a_b", "c") and ("a", "b_c") both give "a_b_c". The text
			// also drops the parts' types, so the String "5" and the int 5 give the same result.
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	public static MemCacheKey getAccountAttributeKey(long p0, String p1) {
		// For example, (100L, "plan") gives "100_plan_accountattribute". The argument order is
		// part of the text, so the same values in another order would address a different entry.
		return key(MemCacheSuffixConstants.ACCOUNT_ATTRIBUTE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAccountMemberKey(long p0, long p1, String p2) {
		// Three parts in order, for example (1L, 2L, "x") gives "1_2_x_accountmember". A null
		// String part yields "1_2_null_accountmember", which is an ordinary, distinct key rather
		// than an error.
		return key(MemCacheSuffixConstants.ACCOUNT_MEMBER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAccountMemberListKey(long p0, String p1, int p2) {
		// This overload and the four-part one below share a suffix. (1L, "s", 2) gives
		// "1_s_2_accountmemberlist", while (1L, "s", 2, "f") gives "1_s_2_f_accountmemberlist".
		// The texts differ, so a value stored under one key is not found under the other.
		return key(MemCacheSuffixConstants.ACCOUNT_MEMBER_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAccountMemberListKey(long p0, String p1, int p2, String p3) {
		return key(MemCacheSuffixConstants.ACCOUNT_MEMBER_LIST_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getAccountRecoveryKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ACCOUNT_RECOVERY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAccountsToCloseList(String p0) {
		// The name lacks "Key", but the method builds a MemCacheKey exactly like the other
		// getters. For example, "p" gives "p_accountstocloselist".
		return key(MemCacheSuffixConstants.ACCOUNTS_TO_CLOSE_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getAgentKeyPairKey(String p0, int p1) {
		// The int is printed in decimal after the String, for example ("svc", 2) gives
		// "svc_2_agentkeypair".
		return key(MemCacheSuffixConstants.AGENT_KEY_PAIR_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllAccountsMemberForUser(long p0, long p1) {
		// Both longs are printed in decimal, with a leading minus sign for negative values. For
		// example, (-1L, 5L) gives "-1_5_allaccountsmemberforuser".
		return key(MemCacheSuffixConstants.ALL_ACCOUNTS_MEMBER_FOR_USER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllAppAccountWithServiceForAccount(String p0, String p1) {
		return key(MemCacheSuffixConstants.ALL_APP_ACCOUNT_WITH_SERVICE_FOR_ACCOUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllAppAccountsForAppKey(String p0, long p1) {
		return key(MemCacheSuffixConstants.ALL_APP_ACCOUNTS_FOR_APP_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllAppAccountsListKey(int p0, long p1, long p2) {
		// Numeric parts only: (1, 20L, 300L) gives "1_20_300_allappaccountslist". An int and a
		// long of equal value print the same, so only the position of a part, not its type,
		// separates keys.
		return key(MemCacheSuffixConstants.ALL_APP_ACCOUNTS_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAllAppAccountsServiceKey(long p0) {
		return key(MemCacheSuffixConstants.ALL_APP_ACCOUNTS_SERVICE_SUFFIX, p0);
	}

	public static MemCacheKey getAllAppServiceForUserListKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.ALL_APP_SERVICE_FOR_USER_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllInvitedUserDetailsKey(int p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.ALL_INVITED_USER_DETAILS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAllLDAPClientIdsKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.ALL_LDAPCLIENT_IDS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllOIDCAppsKey(String p0) {
		return key(MemCacheSuffixConstants.ALL_OIDCAPPS_SUFFIX, p0);
	}

	public static MemCacheKey getAllServiceOrgsListKey(int p0, long p1) {
		// This overload and the three-part one below share a suffix. (1, 2L) gives
		// "1_2_allserviceorgslist", and (1, 2L, 3) gives "1_2_3_allserviceorgslist", a separate
		// entry.
		return key(MemCacheSuffixConstants.ALL_SERVICE_ORGS_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAllServiceOrgsListKey(int p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.ALL_SERVICE_ORGS_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAllSubGroupZGIDsKey(long p0) {
		return key(MemCacheSuffixConstants.ALL_SUB_GROUP_ZGIDS_SUFFIX, p0);
	}

	public static MemCacheKey getAllUserMobilesKey(long p0) {
		return key(MemCacheSuffixConstants.ALL_USER_MOBILES_SUFFIX, p0);
	}

	public static MemCacheKey getAllowedConditionListKey(String p0) {
		return key(MemCacheSuffixConstants.ALLOWED_CONDITION_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getAllowedIPKey(String p0) {
		return key(MemCacheSuffixConstants.ALLOWED_IP_SUFFIX, p0);
	}

	public static MemCacheKey getAllowedLDAPClientIdsKey(int p0, String p1, String p2, boolean p3) {
		// The boolean is printed as "true" or "false". So (1, "a", "b", true) gives
		// "1_a_b_true_allowedldapclientids", and the false variant is a separate entry.
		return key(MemCacheSuffixConstants.ALLOWED_LDAPCLIENT_IDS_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getApiTokenAuditKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.API_TOKEN_AUDIT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getApiTokenKey(String p0) {
		return key(MemCacheSuffixConstants.API_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getApiTokenScopesKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.API_TOKEN_SCOPES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountAttributeKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_ATTRIBUTE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountAttributesKey(String p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_ATTRIBUTES_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountByScreenNameKey(int p0, long p1, String p2) {
		// This overload and the one below share a suffix but take different part types. (1, 2L,
		// "n") here and (1L, "2", "n") below both give "1_2_n_appaccountbyscreenname", so they
		// reach one entry whenever the values print alike.
		return key(MemCacheSuffixConstants.APP_ACCOUNT_BY_SCREEN_NAME_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountByScreenNameKey(long p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_BY_SCREEN_NAME_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountConfigKey(long p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_CONFIG_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountConfigurationKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_CONFIGURATION_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountCountKey(String p0, String p1) {
		// This String form and the int form below produce the same text for matching values. ("1",
		// "x") and (1, "x") both give "1_x_appaccountcount".
		return key(MemCacheSuffixConstants.APP_ACCOUNT_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountCountKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountFavIconKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_FAV_ICON_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountFinancialSettingsKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_FINANCIAL_SETTINGS_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(String p0, String p1, int p2) {
		// All three overloads use one suffix. ("a", "b", 3) gives
		// "a_b_3_appaccountinvitationforservice", and (5L, "s", "3") and (5L, "s", 3) both give
		// "5_s_3_appaccountinvitationforservice".
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_FOR_SERVICE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(long p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_FOR_SERVICE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(long p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_FOR_SERVICE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_FOR_SERVICE_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_FOR_SERVICE_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountInvitationListKey(String p0, int p1, int p2) {
		// Four overloads share this suffix and differ only in part types. ("1", 2, 3), (1, "2",
		// 3), (1L, "2", 3) and (1L, 2, 3) all give "1_2_3_appaccountinvitationlist".
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationListKey(int p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long p0, int p1, int p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_INVITATION_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountKey(long p0) {
		// The one-part form gives "7_appaccount" for 7L, and the two-part form below gives
		// "7_8_appaccount" for (7L, 8L). The two never collide, because the texts differ in the
		// number of underscores.
		return key(MemCacheSuffixConstants.APP_ACCOUNT_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountKey(long p0, long p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountKeyCredentails(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_KEY_CREDENTAILS_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountLogoExistKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_LOGO_EXIST_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountLogoKey(String p0) {
		// The String and long overloads produce identical text when the String holds the same
		// digits: "9" and 9L both give "9_appaccountlogo".
		return key(MemCacheSuffixConstants.APP_ACCOUNT_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountLogoKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountPolicyKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_POLICY_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountPreferenceKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_PREFERENCE_SUFFIX, p0);
	}

	public static MemCacheKey getAppAccountRebrandKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_REBRAND_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountServiceListKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_SERVICE_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountUserLicenseKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_USER_LICENSE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountWithServiceKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNT_WITH_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountsServiceKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ACCOUNTS_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppAccountsServiceKeyForUser(long p0, long p1, String p2) {
		return key(MemCacheSuffixConstants.APP_ACCOUNTS_SERVICE_KEY_FOR_USER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppAccountsUserKey(long p0) {
		return key(MemCacheSuffixConstants.APP_ACCOUNTS_USER_SUFFIX, p0);
	}

	public static MemCacheKey getAppAllowedMethodState(String p0, String p1) {
		return key(MemCacheSuffixConstants.APP_ALLOWED_METHOD_STATE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppServiceAuditKey(String p0) {
		return key(MemCacheSuffixConstants.APP_SERVICE_AUDIT_SUFFIX, p0);
	}

	public static MemCacheKey getAppServiceFinancialSettingsKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.APP_SERVICE_FINANCIAL_SETTINGS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppServiceInvitationTemplateKey(int p0, String p1, long p2) {
		return key(MemCacheSuffixConstants.APP_SERVICE_INVITATION_TEMPLATE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppServiceInvitationTemplatesListKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.APP_SERVICE_INVITATION_TEMPLATES_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppServiceKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.APP_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppServiceMemberKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.APP_SERVICE_MEMBER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAppServicePreferenceKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.APP_SERVICE_PREFERENCE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAppServiecTempAccessKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.APP_SERVIEC_TEMP_ACCESS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainClientWhiteListedKey(String p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_CLIENT_WHITE_LISTED_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getAuthDomainDeviceStatusSuffix(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_DEVICE_STATUS_SUFFIX_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainIPListKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_IPLIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainMFAPolicyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_MFAPOLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainOrderKey(String p0) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_ORDER_SUFFIX, p0);
	}

	public static MemCacheKey getAuthDomainPolicyKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainPwdPolicyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_PWD_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainPwdPolicyVOKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_PWD_POLICY_VO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainUsersKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_USERS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthDomainVOKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_DOMAIN_VO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthPolicyModifiedTimeKey(String p0) {
		return key(MemCacheSuffixConstants.AUTH_POLICY_MODIFIED_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getAuthPolicyOrderKey(String p0) {
		return key(MemCacheSuffixConstants.AUTH_POLICY_ORDER_SUFFIX, p0);
	}

	public static MemCacheKey getAuthTokenKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.AUTH_TOKEN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getAuthorizedDevicesForAuthDomainKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.AUTHORIZED_DEVICES_FOR_AUTH_DOMAIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getBouncedEmailStatus(String p0) {
		return key(MemCacheSuffixConstants.BOUNCED_EMAIL_STATUS_SUFFIX, p0);
	}

	public static MemCacheKey getBundleChildZIDsKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.BUNDLE_CHILD_ZIDS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getCRMServiceData(AccountsConstants.CRMDataPushType p0) {
		// The enum part is appended through its toString(). Unless CRMDataPushType overrides
		// toString(), that is the constant's name, so the key is the name followed by
		// "_crmservicedata".
		return key(MemCacheSuffixConstants.CRMSERVICE_DATA_SUFFIX, p0);
	}

	public static MemCacheKey getCaptchaKey(String p0) {
		return key(MemCacheSuffixConstants.CAPTCHA_SUFFIX, p0);
	}

	public static MemCacheKey getClientAppUserKey(String p0) {
		return key(MemCacheSuffixConstants.CLIENT_APP_USER_SUFFIX, p0);
	}

	public static MemCacheKey getClientAuthTokenKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CLIENT_AUTH_TOKEN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getClientOrgDomainKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CLIENT_ORG_DOMAIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getClientOrgDomainListKey(long p0) {
		return key(MemCacheSuffixConstants.CLIENT_ORG_DOMAIN_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getClientPortalAdminUserRoleKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CLIENT_PORTAL_ADMIN_USER_ROLE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getClientPortalZaidkey(String p0) {
		return key(MemCacheSuffixConstants.CLIENT_PORTAL_ZAID_SUFFIX, p0);
	}

	public static MemCacheKey getClientTicketKey(String p0) {
		return key(MemCacheSuffixConstants.CLIENT_TICKET_SUFFIX, p0);
	}

	public static MemCacheKey getClientTicketKeysListKey(String p0) {
		return key(MemCacheSuffixConstants.CLIENT_TICKET_KEYS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getClientUserKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CLIENT_USER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getCloseAccountRequestInfo(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_ACCOUNT_REQUEST_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getCloseAccountResponseKey(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_ACCOUNT_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getCloseAccountServiceDetails(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_ACCOUNT_SERVICE_DETAILS_SUFFIX, p0);
	}

	public static MemCacheKey getCloseAccountServiceOrgsInfo(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_ACCOUNT_SERVICE_ORGS_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getCloseAccountSubscriptionDetails(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_ACCOUNT_SUBSCRIPTION_DETAILS_SUFFIX, p0);
	}

	public static MemCacheKey getCloseMembersResponseKey(String p0) {
		return key(MemCacheSuffixConstants.CLOSE_MEMBERS_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getConditionalAccessLiteKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONDITIONAL_ACCESS_LITE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConditionalAccessStatus(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONDITIONAL_ACCESS_STATUS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConditionalPolicyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONDITIONAL_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConditionalPolicyUserListKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONDITIONAL_POLICY_USER_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConfirmationRemainderAccessCountKey(String p0) {
		return key(MemCacheSuffixConstants.CONFIRMATION_REMAINDER_ACCESS_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getConfirmationRemainderMailDateSentKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONFIRMATION_REMAINDER_MAIL_DATE_SENT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConfirmationRemainderMailDatecountKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CONFIRMATION_REMAINDER_MAIL_DATECOUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getConfirmationRemainderMailSentKey(String p0) {
		return key(MemCacheSuffixConstants.CONFIRMATION_REMAINDER_MAIL_SENT_SUFFIX, p0);
	}

	public static MemCacheKey getCountryCodeSignupThresholdkey(String p0) {
		return key(MemCacheSuffixConstants.COUNTRY_CODE_SIGNUP_THRESHOLD_SUFFIX, p0);
	}

	public static MemCacheKey getCryptoSecretKey(String p0) {
		return key(MemCacheSuffixConstants.CRYPTO_SECRET_SUFFIX, p0);
	}

	public static MemCacheKey getCurrentUserPassKeyChallengeKey() {
		// With no parts the key text is the suffix alone, "_currentuserpasskeychallenge". Every
		// call returns that same text, and nothing in it tells one caller's value from another's.
		return key(MemCacheSuffixConstants.CURRENT_USER_PASS_KEY_CHALLENGE_SUFFIX);
	}

	public static MemCacheKey getCurrentUserReauthDataKey() {
		// The zero-part form gives just "_currentuserreauthdata". The one-part form below puts its
		// argument in front, so "x" gives "x_currentuserreauthdata".
		return key(MemCacheSuffixConstants.CURRENT_USER_REAUTH_DATA_SUFFIX);
	}

	public static MemCacheKey getCurrentUserReauthDataKey(String p0) {
		return key(MemCacheSuffixConstants.CURRENT_USER_REAUTH_DATA_SUFFIX, p0);
	}

	/**
	 * The reauth data of the ticket's session, keyed like ReauthUtil keys the current session's.
	 */
	public static MemCacheKey getCurrentUserReauthDataKeyWithTicket(com.adventnet.iam.Ticket p0) {
		// Builds one part from the ticket by string concatenation, then delegates, so the result
		// is the same as passing the two values as separate parts. For a ticket with getZuid() 5
		// and getSessionUniqueID() "s1", the key is "5_s1_currentuserreauthdata". A null session
		// id prints as "null", and a null ticket throws NullPointerException at getZuid().
		return getCurrentUserReauthDataKey(p0.getZuid() + "_" + p0.getSessionUniqueID()); //No I18N
	}

	public static MemCacheKey getCurrentUserSSOKitTempDataKey() {
		return key(MemCacheSuffixConstants.CURRENT_USER_SSOKIT_TEMP_DATA_SUFFIX);
	}

	public static MemCacheKey getCurrentUserSSOKitTempDataKeyForWebsession() {
		// No parts, so the text is exactly "_currentuserssokittempdatakeyforwebsession", one fixed
		// entry.
		return key(MemCacheSuffixConstants.CURRENT_USER_SSOKIT_TEMP_DATA_KEY_FOR_WEBSESSION_SUFFIX);
	}

	public static MemCacheKey getCurrentUserTicketKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.CURRENT_USER_TICKET_SUFFIX, p0, p1);
	}

	public static MemCacheKey getCurrentUserYubiKeyChallengeKey() {
		return key(MemCacheSuffixConstants.CURRENT_USER_YUBI_KEY_CHALLENGE_SUFFIX);
	}

	public static MemCacheKey getDefaultAppAccountKey(long p0, String p1, int p2) {
		// Both overloads use USER_DEFAULT_APPACCOUNTS_APP_SUFFIX. (1L, "s", 2) gives
		// "1_s_2_defaultappaccount", and (1L, 2L, "3") below gives "1_2_3_defaultappaccount".
		return key(MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getDefaultAppAccountKey(long p0, long p1, String p2) {
		return key(MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getDefaultAppServiceKey(int p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.DEFAULT_APP_SERVICE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getDefaultServiceOrgKey(int p0, long p1, int p2) {
		// Uses the suffix whose text is "_sorgdefault", so (1, 2L, 3) gives "1_2_3_sorgdefault".
		// The stored text does not contain the words "service org".
		return key(MemCacheSuffixConstants.SERVICEORG_DEFAULT_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getDeleteAccountResponseKey(String p0) {
		return key(MemCacheSuffixConstants.DELETE_ACCOUNT_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getDeleteMembersResponseKey(String p0) {
		return key(MemCacheSuffixConstants.DELETE_MEMBERS_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getDirectGroupMemberKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getDirectGroupMemberZUIDsKey(long p0) {
		return key(MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_ZUIDS_SUFFIX, p0);
	}

	public static MemCacheKey getDirectGroupMemberZUIDsListKey(String p0, int p1, int p2) {
		// For example, ("g", 0, 50) gives "g_0_50_directgroupmemberzuidslist". Each distinct pair
		// of trailing ints is a separate entry.
		return key(MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_ZUIDS_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getDirectParentZGIDsKey(long p0) {
		return key(MemCacheSuffixConstants.DIRECT_PARENT_ZGIDS_SUFFIX, p0);
	}

	public static MemCacheKey getEnabledFederatedIDPsKey(String p0) {
		return key(MemCacheSuffixConstants.ENABLED_FEDERATED_IDPS_SUFFIX, p0);
	}

	public static MemCacheKey getEnterpriseDomainKey(String p0) {
		return key(MemCacheSuffixConstants.ENTERPRISE_DOMAIN_SUFFIX, p0);
	}

	public static MemCacheKey getEnterpriseApiKey(String p0) {
		return key(MemCacheSuffixConstants.ENTERPRISE_APIKEY_SUFFIX, p0);
	}

	public static MemCacheKey getBruteForceControllerKey(String p0, String p1, String p2) {
		// Three Strings in the order given, for example ("a", "b", "c") gives
		// "a_b_c_bruteforcecontroller". A String with "_" inside can make two different triples
		// give the same text.
		return key(MemCacheSuffixConstants.BRUTE_FORCE_CONTROLLER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getExternalZaaidsListKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.EXTERNAL_ZAAIDS_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getFavKeyForLastModifiedTime(String p0) {
		return key(MemCacheSuffixConstants.FAV_KEY_FOR_LAST_MODIFIED_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getFederatedSigninTokenKey(String p0, String p1, int p2) {
		// For example, ("a", "b", 1) gives "a_b_1_federatedsignintoken".
		return key(MemCacheSuffixConstants.FEDERATED_SIGNIN_TOKEN_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getGeoInfoKey(String p0) {
		return key(MemCacheSuffixConstants.GEO_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getGeoInfoV1MapKey(String p0) {
		return key(MemCacheSuffixConstants.GEO_INFO_V1_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getGroupInvitedMemberEmailsKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_INVITED_MEMBER_EMAILS_SUFFIX, p0);
	}

	public static MemCacheKey getGroupInvitedMemberIDsKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_INVITED_MEMBER_IDS_SUFFIX, p0);
	}

	public static MemCacheKey getGroupInvitedMemberKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.GROUP_INVITED_MEMBER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getGroupLogoExistKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_LOGO_EXIST_SUFFIX, p0);
	}

	public static MemCacheKey getGroupLogoKey(String p0) {
		return key(MemCacheSuffixConstants.GROUP_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getGroupMemberKey(long p0, long p1) {
		return key(MemCacheSuffixConstants.GROUP_MEMBER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getGroupMemberZUIDsKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_MEMBER_ZUIDS_SUFFIX, p0);
	}

	public static MemCacheKey getGroupMembersCountKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_MEMBERS_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getGroupPropertyKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.GROUP_PROPERTY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getGroupSyncSettingsStatusKey(long p0, long p1, boolean p2) {
		// The boolean becomes "true" or "false" in the text, so (1L, 2L, true) gives
		// "1_2_true_groupsyncsettingsstatus", and the false variant is kept apart.
		return key(MemCacheSuffixConstants.GROUP_SYNC_SETTINGS_STATUS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getGroupSyncSettingsWithAppIdKey(long p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.GROUP_SYNC_SETTINGS_WITH_APP_ID_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getGroupSyncSettingsWithAppIdResourceTypeKey(long p0, long p1, int p2, int p3) {
		// Four numeric parts: (1L, 2L, 3, 4) gives
		// "1_2_3_4_groupsyncsettingswithappidresourcetype". The three-part getter above uses a
		// different suffix, so the two kinds never share text.
		return key(MemCacheSuffixConstants.GROUP_SYNC_SETTINGS_WITH_APP_ID_RESOURCE_TYPE_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getGroupZGIDKey(long p0) {
		return key(MemCacheSuffixConstants.GROUP_ZGID_SUFFIX, p0);
	}

	public static MemCacheKey getGroupsWithServiceResourceIdKey(long p0, long p1) {
		return key(MemCacheSuffixConstants.GROUPS_WITH_SERVICE_RESOURCE_ID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getHasSamlUserDomain(String p0) {
		return key(MemCacheSuffixConstants.HAS_SAML_USER_DOMAIN_SUFFIX, p0);
	}

	public static MemCacheKey getHasVerifiedMobileKey(String p0) {
		return key(MemCacheSuffixConstants.HAS_VERIFIED_MOBILE_SUFFIX, p0);
	}

	public static MemCacheKey getIAMTicketBDTDomainsKey(String p0) {
		return key(MemCacheSuffixConstants.IAMTICKET_BDTDOMAINS_SUFFIX, p0);
	}

	public static MemCacheKey getIDPSuiteTokenKey(String p0) {
		return key(MemCacheSuffixConstants.IDP_SUITE_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getIPAddressIteratableKey(String p0) {
		return key(MemCacheSuffixConstants.IPADDRESS_ITERATABLE_SUFFIX, p0);
	}

	public static MemCacheKey getIPAddressKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.IPADDRESS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getIPAddressListKey(String p0) {
		return key(MemCacheSuffixConstants.IPADDRESS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getIPAddressMapKey(String p0) {
		return key(MemCacheSuffixConstants.IPADDRESS_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketClearableKeysListKey(String p0) {
		return key(MemCacheSuffixConstants.ISCTICKET_CLEARABLE_KEYS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketKey(String p0) {
		return key(MemCacheSuffixConstants.ISCTICKET_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketKey(String p0, boolean p1) {
		// The boolean part makes ("t", true) give "t_true_iscticket", which is distinct from the
		// one-part "t_iscticket". It equals a one-part call only when that String is itself
		// "t_true".
		return key(MemCacheSuffixConstants.ISCTICKET_SUFFIX, p0, p1);
	}

	public static MemCacheKey getISCTicketKeysListKey(String p0) {
		return key(MemCacheSuffixConstants.ISCTICKET_KEYS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketLastAccessedTimeKey(String p0) {
		return key(MemCacheSuffixConstants.ISCTICKET_LAST_ACCESSED_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketUsageInfokey(String p0) {
		return key(MemCacheSuffixConstants.ISCTICKET_USAGE_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getISCTicketUserKey(String p0, long p1, int p2, String p3, boolean p4) {
		// Five parts in order: ("a", 2L, 3, "b", false) gives "a_2_3_b_false_iscticketuser".
		// Changing only the final boolean addresses a different entry.
		return key(MemCacheSuffixConstants.ISCTICKET_USER_SUFFIX, p0, p1, p2, p3, p4);
	}

	public static MemCacheKey getISCTicketZUIDKey(long p0, boolean p1) {
		// For example, (9L, false) gives "9_false_iscticketzuid".
		return key(MemCacheSuffixConstants.ISCTICKET_ZUID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getIdentityProviderKey(String p0) {
		return key(MemCacheSuffixConstants.IDENTITY_PROVIDER_SUFFIX, p0);
	}

	public static MemCacheKey getInternalOAuthClientScopesKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.INTERNAL_OAUTH_CLIENT_SCOPES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getInternalOAuthTokenForServiceKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.INTERNAL_OAUTH_TOKEN_FOR_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getInvitationDetailsKey(long p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.INVITATION_DETAILS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getInvitationDetailsListKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.INVITATION_DETAILS_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getInvitedServiceOrgListKey(int p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.INVITED_SERVICE_ORG_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getInvitedUserDetailsKey(String p0, int p1) {
		return key(MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getInvitedUserDetailsKey(int p0, long p1, String p2) {
		return key(MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getInvitedUsersCountHashKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.INVITED_USERS_COUNT_HASH_SUFFIX, p0, p1);
	}

	public static MemCacheKey getIsPortalIntegrationEnabledKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.IS_PORTAL_INTEGRATION_ENABLED_SUFFIX, p0, p1);
	}

	public static MemCacheKey getIsServiceAdminKey(long p0) {
		// The one-part and two-part forms share a suffix: 4L gives "4_isserviceadmin", and (4L,
		// 5L) gives "4_5_isserviceadmin".
		return key(MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX, p0);
	}

	public static MemCacheKey getIsServiceAdminKey(long p0, long p1) {
		return key(MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getIsTFAEnabledKey(long p0) {
		// The long and String overloads print the same for equal digits, so 3L and "3" both give
		// "3_istfaenabled". The V1 getter below uses its own suffix.
		return key(MemCacheSuffixConstants.IS_TFAENABLED_SUFFIX, p0);
	}

	public static MemCacheKey getIsTFAEnabledKey(String p0) {
		return key(MemCacheSuffixConstants.IS_TFAENABLED_SUFFIX, p0);
	}

	public static MemCacheKey getIsTFAEnabledV1Key(String p0) {
		return key(MemCacheSuffixConstants.IS_TFAENABLED_V1_SUFFIX, p0);
	}

	public static MemCacheKey getJTIIDValidKey(String p0) {
		return key(MemCacheSuffixConstants.JTIIDVALID_SUFFIX, p0);
	}

	public static MemCacheKey getJWKIssuerKey(String p0) {
		return key(MemCacheSuffixConstants.JWKISSUER_SUFFIX, p0);
	}

	public static MemCacheKey getJWKPrivateKey(String p0) {
		return key(MemCacheSuffixConstants.JWKPRIVATE_SUFFIX, p0);
	}

	public static MemCacheKey getJWKPrivateKeyCacheKey(String p0) {
		return key(MemCacheSuffixConstants.JWKPRIVATE_KEY_CACHE_SUFFIX, p0);
	}

	public static MemCacheKey getJWKPublicKeyCacheKey(String p0) {
		return key(MemCacheSuffixConstants.JWKPUBLIC_KEY_CACHE_SUFFIX, p0);
	}

	public static MemCacheKey getJWTAuthenticationKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.JWTAUTHENTICATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getJWTAuthenticationListKey(String p0) {
		return key(MemCacheSuffixConstants.JWTAUTHENTICATION_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getJWTIDAuditKey(String p0) {
		return key(MemCacheSuffixConstants.JWTIDAUDIT_SUFFIX, p0);
	}

	public static MemCacheKey getJWTKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.JWT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getJWTParamsKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.JWTPARAMS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getLDAPClientKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.LDAPCLIENT_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getLDAPClientModifiedTimeKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.LDAPCLIENT_MODIFIED_TIME_SUFFIX, p0, p1);
	}

	public static MemCacheKey getLDAPClientUsersKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.LDAPCLIENT_USERS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getLastAccesedTimeSuffix(String p0) {
		return key(MemCacheSuffixConstants.LAST_ACCESED_TIME_SUFFIX_SUFFIX, p0);
	}

	public static MemCacheKey getMUFailureCountIncrThrottleKey(String p0) {
		return key(MemCacheSuffixConstants.MUFAILURE_COUNT_INCR_THROTTLE_SUFFIX, p0);
	}

	public static MemCacheKey getMailOTPVerifyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.MAIL_OTPVERIFY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getMailThresholdkey(String p0, String p1) {
		return key(MemCacheSuffixConstants.MAIL_THRESHOLD_SUFFIX, p0, p1);
	}

	public static MemCacheKey getManagedDeviceKey(String p0) {
		return key(MemCacheSuffixConstants.MANAGED_DEVICE_SUFFIX, p0);
	}

	public static MemCacheKey getManagedDevicesListKey(String p0) {
		return key(MemCacheSuffixConstants.MANAGED_DEVICES_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getMemCacheConstantsKey() {
		// No parts, so the key text is just "_memcacheconstants".
		return key(MemCacheSuffixConstants.MEM_CACHE_CONSTANTS_SUFFIX);
	}

	public static String getMemCountEntryKey(int p0, String p1, int p2) {
		// Returns plain text rather than a MemCacheKey, so no MemCacheSuffixConstants flags travel
		// with it. For example, (3, "abc", 7) gives "3_abc_7_memcountentry".
		return join(p0, p1, p2) + MemCacheSuffixConstants.MEM_COUNT_ENTRY_SUFFIX.getSuffix();
	}

	public static MemCacheKey getMembersCountHashKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.MEMBERS_COUNT_HASH_SUFFIX, p0, p1);
	}

	public static MemCacheKey getMfaAuditId(String p0) {
		return key(MemCacheSuffixConstants.MFA_AUDIT_ID_SUFFIX, p0);
	}

	public static MemCacheKey getMobileNumberUseCaseRetryKey(String p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.MOBILE_NUMBER_USE_CASE_RETRY_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getMobileThresholdkey(String p0) {
		return key(MemCacheSuffixConstants.MOBILE_THRESHOLD_SUFFIX, p0);
	}

	public static MemCacheKey getMultiDCPolicyKey(String p0, int p1) {
		// For example, ("p", 2) gives "p_2_multidcpolicy".
		return key(MemCacheSuffixConstants.MULTIDC_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOAuthACSTokenKey(String p0) {
		// This one-part form and the two-part form below share a suffix. "a" gives
		// "a_oauthacstoken", and ("a", "b") gives "a_b_oauthacstoken".
		return key(MemCacheSuffixConstants.OAUTH_ACSTOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthACSTokenKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_ACSTOKEN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOAuthClientIdToRefreshTokenKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_CLIENT_ID_TO_REFRESH_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthClientKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_CLIENT_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthClientZidKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_CLIENT_ZID_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthImplicitGrantedKeys(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_IMPLICIT_GRANTED_KEYS_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthMobileAppVerifiedStatus(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_MOBILE_APP_VERIFIED_STATUS_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthMobileSessionVerifiedStatus(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_MOBILE_SESSION_VERIFIED_STATUS_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthRefreshTokenKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_REFRESH_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthServiceAPITokenListKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_SERVICE_APITOKEN_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthServiceHashTokenListKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_SERVICE_HASH_TOKEN_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthServiceListApiKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_SERVICE_LIST_API_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthServiceListKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_SERVICE_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthServiceVsVersionScpKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_SERVICE_VS_VERSION_SCP_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOAuthTokenAuthorizedDeviceKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_AUTHORIZED_DEVICE_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthTokenHashedToOAuthTokenKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_HASHED_TO_OAUTH_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthTokenIPListKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_IPLIST_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthTokenKey(String p0) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getOAuthTokenScopesKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_SCOPES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOAuthVersionStatusKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_VERSION_STATUS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOIDCAppKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OIDCAPP_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOIDCAttributesKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OIDCATTRIBUTES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOIDCAuthenticationKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OIDCAUTHENTICATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOIDCAuthenticationListKey(String p0) {
		return key(MemCacheSuffixConstants.OIDCAUTHENTICATION_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOIDCClient(String p0) {
		return key(MemCacheSuffixConstants.OIDCCLIENT_SUFFIX, p0);
	}

	public static MemCacheKey getOIDCUserAppsKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OIDCUSER_APPS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOTPVerifyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OTPVERIFY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOauthTokenOrgIdForService(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_FOR_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOauthTokenOrgIdForServiceNew(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_FOR_SERVICE_NEW_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOauthTokenTicketLastAccessedTimeKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.OAUTH_TOKEN_TICKET_LAST_ACCESSED_TIME_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOpenIdToZuidKey(String p0, int p1) {
		// For example, ("id", 1) gives "id_1_openidtozuid".
		return key(MemCacheSuffixConstants.OPEN_ID_TO_ZUID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgAllowedIPKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_ALLOWED_IP_SUFFIX, p0);
	}

	public static MemCacheKey getOrgAuthDomainNamesInOrderKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_AUTH_DOMAIN_NAMES_IN_ORDER_SUFFIX, p0);
	}

	public static MemCacheKey getOrgAuthDomainsKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_AUTH_DOMAINS_SUFFIX, p0);
	}

	public static MemCacheKey getOrgContactDetailMapKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_CONTACT_DETAIL_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getOrgContactDetailKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ORG_CONTACT_DETAIL_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgContactOrderIdsKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_CONTACT_ORDER_IDS_SUFFIX, p0);
	}

	public static MemCacheKey getOrgCustomFieldsKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_CUSTOM_FIELDS_SUFFIX, p0);
	}

	public static MemCacheKey getOrgCustomRolesKey(int p0, String p1, long p2) {
		return key(MemCacheSuffixConstants.ORG_CUSTOM_ROLES_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getOrgDomainKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ORG_DOMAIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgDomainListKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_DOMAIN_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgDormantUserMailerFlagKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_DORMANT_USER_MAILER_FLAG_SUFFIX, p0);
	}

	public static MemCacheKey getOrgGroupListKey(long p0) {
		// The one-part and two-part forms share a suffix: 8L gives "8_orggrouplist", and (8L, 2)
		// gives "8_2_orggrouplist".
		return key(MemCacheSuffixConstants.ORG_GROUP_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOrgGroupListKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_GROUP_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgGroupsCountKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_GROUPS_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getOrgGroupsCountKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_GROUPS_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgInvitationsKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_INVITATIONS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgLocationIDKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ORG_LOCATION_ID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgLocationIDListKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_LOCATION_IDLIST_SUFFIX, p0);
	}

	public static MemCacheKey getOrgLocationKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ORG_LOCATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgLocationKey(long p0, String p1) {
		// The String overload above and this long overload give the same text for equal digits:
		// ("6", "x") and (6L, "x") both give "6_x_orglocation".
		return key(MemCacheSuffixConstants.ORG_LOCATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgLocationListKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_LOCATION_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getOrgLogoExistKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_LOGO_EXIST_SUFFIX, p0);
	}

	public static MemCacheKey getOrgLogoExistKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_LOGO_EXIST_SUFFIX, p0);
	}

	public static MemCacheKey getOrgLogoKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getOrgMergeInvitaionsKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_MERGE_INVITAIONS_SUFFIX, p0);
	}

	public static MemCacheKey getOrgMergeMigratedUsersKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_MERGE_MIGRATED_USERS_SUFFIX, p0);
	}

	public static MemCacheKey getOrgMergeRequestDataKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_MERGE_REQUEST_DATA_SUFFIX, p0);
	}

	public static MemCacheKey getOrgPolicyKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_POLICY_SUFFIX, p0);
	}

	public static MemCacheKey getOrgPolicyMapKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_POLICY_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getOrgScreenNameKey(String p0) {
		return key(MemCacheSuffixConstants.ORG_SCREEN_NAME_SUFFIX, p0);
	}

	public static MemCacheKey getOrgUserListKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_USER_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgUserListKey(long p0, int p1, AccountsConstants.UserType p2) {
		// The UserType part is appended through its toString(). The key is "zoid_int_" followed by
		// that text and "_orguserlist", a separate entry from the two-part form above, which
		// gives, for example, "1_2_orguserlist".
		return key(MemCacheSuffixConstants.ORG_USER_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getOrgUsersCountKey(String p0, int p1) {
		return key(MemCacheSuffixConstants.ORG_USERS_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgUsersCountKey(long p0, int p1) {
		// Same suffix as the String overload above: ("1", 2) and (1L, 2) both give
		// "1_2_orguserscount".
		return key(MemCacheSuffixConstants.ORG_USERS_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getOrgZOIDKey(long p0) {
		return key(MemCacheSuffixConstants.ORG_ZOID_SUFFIX, p0);
	}

	public static MemCacheKey getParentZGIDsKey(long p0) {
		return key(MemCacheSuffixConstants.PARENT_ZGIDS_SUFFIX, p0);
	}

	public static MemCacheKey getPartnerAccountKey(String p0) {
		return key(MemCacheSuffixConstants.PARTNER_ACCOUNT_SUFFIX, p0);
	}

	public static MemCacheKey getPartnerDomainKey(String p0) {
		return key(MemCacheSuffixConstants.PARTNER_DOMAIN_SUFFIX, p0);
	}

	public static MemCacheKey getPartnerOrgSmsLimitKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PARTNER_ORG_SMS_LIMIT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPartnerZAAIDsKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.PARTNER_ZAAIDS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPartnerZIDsKey(int p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.PARTNER_ZIDS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getPartnerZUIDKey(long p0) {
		return key(MemCacheSuffixConstants.PARTNER_ZUID_SUFFIX, p0);
	}

	public static MemCacheKey getPasskeyVerifyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PASSKEY_VERIFY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPassphraseChallengeKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PASSPHRASE_CHALLENGE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPasswordKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PASSWORD_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPasswordPolicyKey(String p0) {
		return key(MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX, p0);
	}

	public static MemCacheKey getPasswordPolicyKey(long p0) {
		return key(MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX, p0);
	}

	public static MemCacheKey getPhoneIdkey(String p0) {
		return key(MemCacheSuffixConstants.PHONE_ID_SUFFIX, p0);
	}

	public static MemCacheKey getPhotoKey(String p0, int p1) {
		return key(MemCacheSuffixConstants.PHOTO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPhotoKeyForLastModifiedTime(String p0) {
		return key(MemCacheSuffixConstants.PHOTO_KEY_FOR_LAST_MODIFIED_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getPolicyUserListKey(String p0, String p1, com.adventnet.iam.PolicyUser.UserType p2) {
		// The third part is a PolicyUser.UserType appended through its toString(). Each user type
		// therefore gets its own entry for the same first two Strings.
		return key(MemCacheSuffixConstants.POLICY_USER_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getPortalAllAdminUserKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_ALL_ADMIN_USER_SUFFIX, p0);
	}

	public static MemCacheKey getPortalConfigurationKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PORTAL_CONFIGURATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPortalFederatedDetailsKey(String p0, int p1) {
		return key(MemCacheSuffixConstants.PORTAL_FEDERATED_DETAILS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPortalFederatedLoginDigestKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_FEDERATED_LOGIN_DIGEST_SUFFIX, p0);
	}

	public static MemCacheKey getPortalFederatedSigninTokenKey(String p0, String p1, int p2) {
		return key(MemCacheSuffixConstants.PORTAL_FEDERATED_SIGNIN_TOKEN_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getPortalMaxUsersHashKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_MAX_USERS_HASH_SUFFIX, p0);
	}

	public static MemCacheKey getPortalMaxUsersListKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_MAX_USERS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getPortalScheduledJobsDataKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_SCHEDULED_JOBS_DATA_SUFFIX, p0);
	}

	public static MemCacheKey getPortalZaaidtoZaidKey(String p0) {
		return key(MemCacheSuffixConstants.PORTAL_ZAAIDTO_ZAID_SUFFIX, p0);
	}

	public static MemCacheKey getPostAnnoucementParamDetailsKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.POST_ANNOUCEMENT_PARAM_DETAILS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPreAnnoucementTempTokenListKey(String p0) {
		return key(MemCacheSuffixConstants.PRE_ANNOUCEMENT_TEMP_TOKEN_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getPreCloseAccountCheckResponseKey(String p0) {
		return key(MemCacheSuffixConstants.PRE_CLOSE_ACCOUNT_CHECK_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getPreCloseMembersCheckResponseKey(String p0) {
		return key(MemCacheSuffixConstants.PRE_CLOSE_MEMBERS_CHECK_RESPONSE_SUFFIX, p0);
	}

	public static MemCacheKey getPushTokenKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.PUSH_TOKEN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getPwdHashKey(String p0) {
		return key(MemCacheSuffixConstants.PWD_HASH_SUFFIX, p0);
	}

	public static MemCacheKey getPwdHashV1Key(String p0) {
		return key(MemCacheSuffixConstants.PWD_HASH_V1_SUFFIX, p0);
	}

	public static MemCacheKey getQRCodeSigninKey(String p0) {
		return key(MemCacheSuffixConstants.QRCODE_SIGNIN_SUFFIX, p0);
	}

	public static MemCacheKey getRadiusClientKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.RADIUS_CLIENT_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getRadiusClientLastAccessedTimeKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.RADIUS_CLIENT_LAST_ACCESSED_TIME_SUFFIX, p0, p1);
	}

	public static MemCacheKey getRadiusMapKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.RADIUS_MAP_SUFFIX, p0, p1);
	}

	public static MemCacheKey getRadiusMemberKey(int p0, String p1, String p2, com.adventnet.iam.RadiusUtil.RadiusEntity p3) {
		// The RadiusEntity part is appended through its toString(), so for fixed first three
		// parts, each entity value addresses its own entry.
		return key(MemCacheSuffixConstants.RADIUS_MEMBER_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getRadiusPolicyKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.RADIUS_POLICY_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getRadiusPolicyModifiedTimeKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.RADIUS_POLICY_MODIFIED_TIME_SUFFIX, p0, p1);
	}

	public static MemCacheKey getRadiusReplyAttributesKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.RADIUS_REPLY_ATTRIBUTES_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getRadiusSSIDKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.RADIUS_SSID_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getRadiusUserAuthStatusMapKey(String p0) {
		return key(MemCacheSuffixConstants.RADIUS_USER_AUTH_STATUS_MAP_SUFFIX, p0);
	}

	/**
	 * The server writes and clears a user's RADIUS auth statuses under one key; the protocol is
	 * already part of each entry's digest (certificate or password).
	 */
	public static MemCacheKey getRadiusUserAuthStatusMapKey(String p0, com.adventnet.iam.RadiusClient.EAPProtocol p1) {
		// The protocol argument is never used, so ("u1", any protocol) gives exactly
		// "u1_radiususerauthstatusmap", the same as the one-part form.
		return getRadiusUserAuthStatusMapKey(p0);
	}

	public static MemCacheKey getRawManagedDeviceKey(String p0) {
		return key(MemCacheSuffixConstants.RAW_MANAGED_DEVICE_SUFFIX, p0);
	}

	public static MemCacheKey getReauthTempDataKey() {
		// The zero-part form gives "_reauthtempdata". The one-part form below gives, for example,
		// "t_reauthtempdata".
		return key(MemCacheSuffixConstants.REAUTH_TEMP_DATA_SUFFIX);
	}

	public static MemCacheKey getReauthTempDataKey(String p0) {
		return key(MemCacheSuffixConstants.REAUTH_TEMP_DATA_SUFFIX, p0);
	}

	public static MemCacheKey getRejectedUserAuditsKey() {
		// No parts, so the text is the fixed "_rejecteduseraudits".
		return key(MemCacheSuffixConstants.REJECTED_USER_AUDITS_SUFFIX);
	}

	public static MemCacheKey getRequestParamKey(String p0, int p1, String p2) {
		// For example, ("r", 1, "p") gives "r_1_p_requestparam".
		return key(MemCacheSuffixConstants.REQUEST_PARAM_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getReverseSigninKey(String p0) {
		return key(MemCacheSuffixConstants.REVERSE_SIGNIN_SUFFIX, p0);
	}

	public static MemCacheKey getRevokeTokenRemoteIpThrottleKey(String p0) {
		return key(MemCacheSuffixConstants.REVOKE_TOKEN_REMOTE_IP_THROTTLE_SUFFIX, p0);
	}

	public static MemCacheKey getRoutingPolicyKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ROUTING_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getRoutingPolicyPriorityKey(String p0) {
		return key(MemCacheSuffixConstants.ROUTING_POLICY_PRIORITY_SUFFIX, p0);
	}

	public static MemCacheKey getRoutingPolicyUserListKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.ROUTING_POLICY_USER_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSAMLAttributeKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAMLATTRIBUTE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSAMLAuthenticationKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAMLAUTHENTICATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSAMLAuthenticationListKey(String p0) {
		return key(MemCacheSuffixConstants.SAMLAUTHENTICATION_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getSAMLServiceProviderKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SAMLSERVICE_PROVIDER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getSMSVerifyKey(String p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SMSVERIFY_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getSSOUniqueIdKey(String p0) {
		return key(MemCacheSuffixConstants.SSOUNIQUE_ID_SUFFIX, p0);
	}

	public static MemCacheKey getSamlKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAML_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlSpApp(String p0, String p1) {
		// This two-part getter shares SAML_SP_APP_SUFFIX with the one-part getSamlSpAppKey below.
		// ("a", "b") gives "a_b_samlspapp", and getSamlSpAppKey("a_b") gives the same text.
		return key(MemCacheSuffixConstants.SAML_SP_APP_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlSpAppAttributekey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAML_SP_APP_ATTRIBUTE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlSpAppKey(String p0) {
		return key(MemCacheSuffixConstants.SAML_SP_APP_SUFFIX, p0);
	}

	public static MemCacheKey getSamlSpAppLogoExistKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAML_SP_APP_LOGO_EXIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlSpAppLogoKey(String p0, String p1) {
		// The String overload here and the long overload below agree for equal digits: ("a", "5")
		// and ("a", 5L) both give "a_5_samlspapplogo".
		return key(MemCacheSuffixConstants.SAML_SP_APP_LOGO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlSpAppLogoKey(String p0, long p1) {
		return key(MemCacheSuffixConstants.SAML_SP_APP_LOGO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlUserAppsKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAML_USER_APPS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getSamlUserKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.SAML_USER_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgAccountNamesKey(int p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_ACCOUNT_NAMES_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgAddressKey(int p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_ADDRESS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgByZAIDKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_BY_ZAID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgDomainKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_DOMAIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_DOMAIN_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int p0, long p1, int p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_DOMAIN_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgFavIconKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_FAV_ICON_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgInvitationDetailsKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_INVITATION_DETAILS_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgListByAccountName(int p0, int p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_LIST_BY_ACCOUNT_NAME_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgLogoInfoKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_LOGO_INFO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgLogoKey(long p0) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getServiceOrgMemberKey(int p0, String p1, String p2) {
		// Three overloads share this suffix. ("1"... no: (1, "2", "3"), (1, "2", 3L) and (1, 2L,
		// 3L) all give "1_2_3_serviceorgmember".
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgMemberKey(int p0, String p1, long p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgMemberKey(int p0, long p1, long p2) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int p0, String p1, int p2, int p3) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_LIST_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int p0, long p1, String p2, int p3) {
		// The four-part and five-part forms share the suffix with the String form above. (1, 2L,
		// "s", 3) gives "1_2_s_3_serviceorgmemberlist", and (1, 2L, "s", 3, 4) gives
		// "1_2_s_3_4_serviceorgmemberlist".
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_LIST_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int p0, long p1, String p2, int p3, int p4) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBER_LIST_SUFFIX, p0, p1, p2, p3, p4);
	}

	public static MemCacheKey getServiceOrgMembersCountKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBERS_COUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgMembersCountKey(int p0, long p1, int p2) {
		// The two-, three- and four-part forms give nested texts: (1, 2L) gives
		// "1_2_serviceorgmemberscount", (1, 2L, 3) gives "1_2_3_serviceorgmemberscount", and (1,
		// 2L, 3, "x") gives "1_2_3_x_serviceorgmemberscount".
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBERS_COUNT_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceOrgMembersCountKey(int p0, long p1, int p2, String p3) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_MEMBERS_COUNT_SUFFIX, p0, p1, p2, p3);
	}

	public static MemCacheKey getServiceOrgProperties(int p0, String p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_PROPERTIES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgProperties(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_PROPERTIES_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgSubZsoidsKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_SUB_ZSOIDS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceOrgZAIDListKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.SERVICE_ORG_ZAIDLIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceProviderAppKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_PROVIDER_APP_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceProviderAppListKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.SERVICE_PROVIDER_APP_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getServiceProviderAttrListKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_PROVIDER_ATTR_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceProviderLogoKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_PROVIDER_LOGO_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getServiceProviderUserListKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.SERVICE_PROVIDER_USER_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getSubGroupCountKey(long p0) {
		return key(MemCacheSuffixConstants.SUB_GROUP_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getSubGroupKey(long p0) {
		return key(MemCacheSuffixConstants.SUB_GROUP_SUFFIX, p0);
	}

	public static MemCacheKey getSubGroupZGIDsKey(long p0) {
		return key(MemCacheSuffixConstants.SUB_GROUP_ZGIDS_SUFFIX, p0);
	}

	public static MemCacheKey getTOTPLastModifiedTimeKey(String p0) {
		return key(MemCacheSuffixConstants.TOTPLAST_MODIFIED_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getTOTPListKey(String p0) {
		return key(MemCacheSuffixConstants.TOTPLIST_SUFFIX, p0);
	}

	public static MemCacheKey getTPClientTicketKey(String p0) {
		return key(MemCacheSuffixConstants.TPCLIENT_TICKET_SUFFIX, p0);
	}

	public static MemCacheKey getTPSessionTrustedDomainKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.TPSESSION_TRUSTED_DOMAIN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getTempCookieRedisKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.TEMP_COOKIE_REDIS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getTempTokenKey(String p0) {
		// Shares TEMP_TOKEN_SUFFIX with the two-part form below, so "a" gives "a_temptoken" and
		// ("a", "b") gives "a_b_temptoken".
		return key(MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getTempTokenKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX, p0, p1);
	}

	public static MemCacheKey getTenantDomainKey(String p0) {
		return key(MemCacheSuffixConstants.TENANT_DOMAIN_SUFFIX, p0);
	}

	public static MemCacheKey getTenantNameKey(String p0) {
		return key(MemCacheSuffixConstants.TENANT_NAME_SUFFIX, p0);
	}

	public static MemCacheKey getTicketAuditKey(String p0) {
		return key(MemCacheSuffixConstants.TICKET_AUDIT_SUFFIX, p0);
	}

	public static MemCacheKey getTicketKey(String p0) {
		return key(MemCacheSuffixConstants.TICKET_SUFFIX, p0);
	}

	public static MemCacheKey getTicketKeysListKey(String p0) {
		return key(MemCacheSuffixConstants.TICKET_KEYS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getTicketVOKey(String p0) {
		return key(MemCacheSuffixConstants.TICKET_VO_SUFFIX, p0);
	}

	public static MemCacheKey getTokenPairAPITokenKey(String p0) {
		return key(MemCacheSuffixConstants.TOKEN_PAIR_APITOKEN_SUFFIX, p0);
	}

	public static MemCacheKey getTokenPairCookieValueKey(String p0) {
		return key(MemCacheSuffixConstants.TOKEN_PAIR_COOKIE_VALUE_SUFFIX, p0);
	}

	public static MemCacheKey getTrustedDomainsKey(long p0) {
		return key(MemCacheSuffixConstants.TRUSTED_DOMAINS_SUFFIX, p0);
	}

	public static MemCacheKey getUnconfirmedEmailNotification(String p0) {
		return key(MemCacheSuffixConstants.UNCONFIRMED_EMAIL_NOTIFICATION_SUFFIX, p0);
	}

	public static MemCacheKey getUsedUserAccountKey(String p0, int p1) {
		return key(MemCacheSuffixConstants.USED_USER_ACCOUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUsedUserAccountKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.USED_USER_ACCOUNT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUsedUserAccountsListKey(String p0) {
		return key(MemCacheSuffixConstants.USED_USER_ACCOUNTS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUsedUserAccountsListKey(long p0) {
		return key(MemCacheSuffixConstants.USED_USER_ACCOUNTS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserAccessedIpListKey(String p0, boolean p1) {
		// The boolean becomes part of the text: ("u", true) gives "u_true_useraccessediplist", and
		// ("u", false) is a separate entry.
		return key(MemCacheSuffixConstants.USER_ACCESSED_IP_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserAddressKey(long p0) {
		return key(MemCacheSuffixConstants.USER_ADDRESS_SUFFIX, p0);
	}

	public static MemCacheKey getUserAppAccountsKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.USER_APP_ACCOUNTS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserAppPasswordHashKey(long p0) {
		return key(MemCacheSuffixConstants.USER_APP_PASSWORD_HASH_SUFFIX, p0);
	}

	public static MemCacheKey getUserAppPasswordList(String p0) {
		return key(MemCacheSuffixConstants.USER_APP_PASSWORD_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserAuthDomainsKey(String p0, boolean p1) {
		// For example, ("u", false) gives "u_false_userauthdomains".
		return key(MemCacheSuffixConstants.USER_AUTH_DOMAINS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserCustomFieldsKey(String p0) {
		return key(MemCacheSuffixConstants.USER_CUSTOM_FIELDS_SUFFIX, p0);
	}

	public static MemCacheKey getUserCustomFieldsMapKey(String p0) {
		return key(MemCacheSuffixConstants.USER_CUSTOM_FIELDS_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getUserDevicesList(String p0) {
		return key(MemCacheSuffixConstants.USER_DEVICES_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserDirectGroupZGIDsListKey(String p0) {
		return key(MemCacheSuffixConstants.USER_DIRECT_GROUP_ZGIDS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserEmailKey(String p0) {
		return key(MemCacheSuffixConstants.USER_EMAIL_SUFFIX, p0);
	}

	public static MemCacheKey getUserExpiryTimeKey(String p0) {
		return key(MemCacheSuffixConstants.USER_EXPIRY_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getUserExtendedInfoKey(String p0) {
		return key(MemCacheSuffixConstants.USER_EXTENDED_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getUserFailureSigninAuditKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.USER_FAILURE_SIGNIN_AUDIT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserGeoFencingStatusMapKey(String p0) {
		return key(MemCacheSuffixConstants.USER_GEO_FENCING_STATUS_MAP_SUFFIX, p0);
	}

	public static MemCacheKey getUserGroupsCountKey(long p0) {
		return key(MemCacheSuffixConstants.USER_GROUPS_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getUserInfoKey(String p0) {
		return key(MemCacheSuffixConstants.USER_INFO_SUFFIX, p0);
	}

	public static MemCacheKey getUserInvitationKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.USER_INVITATION_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserInvitationsKey(long p0) {
		return key(MemCacheSuffixConstants.USER_INVITATIONS_SUFFIX, p0);
	}

	public static MemCacheKey getUserInvitedGroupListKey(long p0) {
		return key(MemCacheSuffixConstants.USER_INVITED_GROUP_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserLiteKey(String p0) {
		return key(MemCacheSuffixConstants.USER_LITE_SUFFIX, p0);
	}

	public static MemCacheKey getUserLocationKey(String p0) {
		return key(MemCacheSuffixConstants.USER_LOCATION_SUFFIX, p0);
	}

	public static MemCacheKey getUserLoginTimeKey(String p0) {
		return key(MemCacheSuffixConstants.USER_LOGIN_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getUserLogoKey(String p0) {
		return key(MemCacheSuffixConstants.USER_LOGO_SUFFIX, p0);
	}

	public static MemCacheKey getUserMailFetchFailureCount(String p0) {
		return key(MemCacheSuffixConstants.USER_MAIL_FETCH_FAILURE_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getUserMobilekey(String p0) {
		return key(MemCacheSuffixConstants.USER_MOBILE_SUFFIX, p0);
	}

	public static MemCacheKey getUserMultiDCInfoListKey(String p0) {
		return key(MemCacheSuffixConstants.USER_MULTI_DCINFO_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserOpenIDEmailsKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.USER_OPEN_IDEMAILS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserOpenIDEmailsKey(long p0, String p1) {
		return key(MemCacheSuffixConstants.USER_OPEN_IDEMAILS_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserOrgGroupZGIDsListKey(long p0) {
		return key(MemCacheSuffixConstants.USER_ORG_GROUP_ZGIDS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserOrgTransferRequestDataKey(String p0) {
		return key(MemCacheSuffixConstants.USER_ORG_TRANSFER_REQUEST_DATA_SUFFIX, p0);
	}

	public static MemCacheKey getUserPasswordHashKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PASSWORD_HASH_SUFFIX, p0);
	}

	public static MemCacheKey getUserPasswordModifiedKey(String p0) {
		return key(MemCacheSuffixConstants.USER_PASSWORD_MODIFIED_SUFFIX, p0);
	}

	public static MemCacheKey getUserPasswordSetTimeKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PASSWORD_SET_TIME_SUFFIX, p0);
	}

	public static MemCacheKey getUserPersonalGroupZGIDsListKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PERSONAL_GROUP_ZGIDS_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getUserPhonekey(String p0) {
		return key(MemCacheSuffixConstants.USER_PHONE_SUFFIX, p0);
	}

	public static MemCacheKey getUserPhotoInfo(String p0, String p1) {
		return key(MemCacheSuffixConstants.USER_PHOTO_INFO_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserPhotoKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PHOTO_SUFFIX, p0);
	}

	public static MemCacheKey getUserPreferenceKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PREFERENCE_SUFFIX, p0);
	}

	public static MemCacheKey getUserPrimaryMobileKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PRIMARY_MOBILE_SUFFIX, p0);
	}

	public static MemCacheKey getUserPropsKey(long p0) {
		return key(MemCacheSuffixConstants.USER_PROPS_SUFFIX, p0);
	}

	public static MemCacheKey getUserRadiusPriorityPolicyKey(String p0, com.adventnet.iam.RadiusUtil.RadiusEntity p1) {
		// The RadiusEntity part is appended through its toString() after the String, so each
		// entity value gets its own entry for the same first part.
		return key(MemCacheSuffixConstants.USER_RADIUS_PRIORITY_POLICY_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserRestrictionStateKey(String p0) {
		return key(MemCacheSuffixConstants.USER_RESTRICTION_STATE_SUFFIX, p0);
	}

	public static MemCacheKey getUserServiceKey(long p0, int p1) {
		return key(MemCacheSuffixConstants.USER_SERVICE_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserServiceOrgsRoleBased(long p0, int p1) {
		return key(MemCacheSuffixConstants.USER_SERVICE_ORGS_ROLE_BASED_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserServicePreferenceKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.USER_SERVICE_PREFERENCE_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getUserSessionZUIDKey(String p0) {
		return key(MemCacheSuffixConstants.USER_SESSION_ZUID_SUFFIX, p0);
	}

	public static MemCacheKey getUserSessionZUIDKey(long p0) {
		// The long overload gives the same text as the String one above for equal digits: 12L and
		// "12" both give "12_usersessionzuid".
		return key(MemCacheSuffixConstants.USER_SESSION_ZUID_SUFFIX, p0);
	}

	public static MemCacheKey getUserSessionZUIDV1Key(String p0) {
		return key(MemCacheSuffixConstants.USER_SESSION_ZUIDV1_SUFFIX, p0);
	}

	public static MemCacheKey getUserSessionsCountKey(String p0) {
		return key(MemCacheSuffixConstants.USER_SESSIONS_COUNT_SUFFIX, p0);
	}

	public static MemCacheKey getUserSuccessSigninAuditKey(String p0, String p1) {
		return key(MemCacheSuffixConstants.USER_SUCCESS_SIGNIN_AUDIT_SUFFIX, p0, p1);
	}

	public static MemCacheKey getUserSystemPropsKey(long p0) {
		return key(MemCacheSuffixConstants.USER_SYSTEM_PROPS_SUFFIX, p0);
	}

	public static MemCacheKey getUserWorkAddressKey(String p0) {
		return key(MemCacheSuffixConstants.USER_WORK_ADDRESS_SUFFIX, p0);
	}

	public static MemCacheKey getUserWorkAddressKey(long p0) {
		return key(MemCacheSuffixConstants.USER_WORK_ADDRESS_SUFFIX, p0);
	}

	public static MemCacheKey getUserZUIDKey(String p0) {
		return key(MemCacheSuffixConstants.USER_ZUID_SUFFIX, p0);
	}

	public static MemCacheKey getUserZUIDKey(long p0) {
		// Same text as the String overload above for equal digits: 3L and "3" both give
		// "3_userzuid".
		return key(MemCacheSuffixConstants.USER_ZUID_SUFFIX, p0);
	}

	public static MemCacheKey getUsersServiceProviderListKey(int p0, String p1, String p2) {
		return key(MemCacheSuffixConstants.USERS_SERVICE_PROVIDER_LIST_SUFFIX, p0, p1, p2);
	}

	public static MemCacheKey getViewEmailDomainsJobKey(long p0) {
		return key(MemCacheSuffixConstants.VIEW_EMAIL_DOMAINS_JOB_SUFFIX, p0);
	}

	public static MemCacheKey getViewEmailsByDomain() {
		// No parts, so the text is the fixed "_viewemailsbydomain".
		return key(MemCacheSuffixConstants.VIEW_EMAILS_BY_DOMAIN_SUFFIX);
	}

	public static MemCacheKey getZAIDZAAIDKey(String p0) {
		return key(MemCacheSuffixConstants.ZAIDZAAID_SUFFIX, p0);
	}

	public static MemCacheKey getZAIDZAAIDKey(long p0) {
		// The long form matches the String form above for equal digits, so 4L and "4" both give
		// "4_zaidzaaid".
		return key(MemCacheSuffixConstants.ZAIDZAAID_SUFFIX, p0);
	}

	public static MemCacheKey getZAIDZUIDKey(String p0) {
		return key(MemCacheSuffixConstants.ZAIDZUID_SUFFIX, p0);
	}

	public static MemCacheKey getZOIDOrgKey(String p0) {
		return key(MemCacheSuffixConstants.ZOIDORG_SUFFIX, p0);
	}

	public static MemCacheKey getZSOIDOrgTypeKey(long p0) {
		return key(MemCacheSuffixConstants.ZSOIDORG_TYPE_SUFFIX, p0);
	}

	public static MemCacheKey getZSOIDZAIDKey(int p0, long p1) {
		return key(MemCacheSuffixConstants.ZSOIDZAID_SUFFIX, p0, p1);
	}

	public static MemCacheKey getZUIDMigratingKey(String p0) {
		return key(MemCacheSuffixConstants.ZUIDMIGRATING_SUFFIX, p0);
	}

	public static MemCacheKey getZaidJobIdKey(long p0) {
		return key(MemCacheSuffixConstants.ZAID_JOB_ID_SUFFIX, p0);
	}

	public static MemCacheKey getZidAccessGroupListKey(int p0, String p1) {
		return key(MemCacheSuffixConstants.ZID_ACCESS_GROUP_LIST_SUFFIX, p0, p1);
	}

	public static MemCacheKey getZuidAccessGroupListKey(String p0) {
		return key(MemCacheSuffixConstants.ZUID_ACCESS_GROUP_LIST_SUFFIX, p0);
	}

	public static MemCacheKey getZuidTFAThresholdkey(String p0) {
		// For example, "u" gives "u_zuidtfathreshold".
		return key(MemCacheSuffixConstants.ZUID_TFATHRESHOLD_SUFFIX, p0);
	}

	/**
	 * The entry that stands for a ticket's use in the audit of tickets: its parts joined with "_".
	 */
	public static String getTicketEntry(Object... parts) {
		// Joins the parts only and appends no suffix, so ("a", 1L) gives "a_1", and a call with no
		// arguments gives "". The result is plain text with no kind or flags attached.
		return join(parts);
	}

	/**
	 * The key of the session that the request runs in: the token type, then the hash of the
	 * request's ticket. Relogin failures are counted against it.
	 */
	public static String getCurrentSessionKey(com.adventnet.iam.IAMUtil.TokenType tokenType) {
		// Reads the request's ticket before building anything, so the result depends on the
		// calling thread's current request.
		String ticket = com.adventnet.iam.IAMUtil.getCurrentTicket();
		// IAMUtil.sha512Hex is called only when a ticket exists; otherwise the second part is null
		// and prints as "null". Without a ticket the result is the token type's toString()
		// followed by "_null", so every ticketless call with the same token type gets the same
		// key. A null tokenType prints as "null" at the front.
		return join(tokenType, ticket == null ? null : com.adventnet.iam.IAMUtil.sha512Hex(new String[] {ticket}));
	}

}
