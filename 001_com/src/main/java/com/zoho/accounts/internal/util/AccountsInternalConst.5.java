package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.util.RESTUtil;

public interface AccountsInternalConst {

	enum ServiceSpecificConfigurations
	{
		READ_ONLY_MODE("accounts.readonly.mode",Type.ACCOUNTS)
		{
			public Object getValue(String serviceName)
			{
				// Ignores serviceName, so every service gets the same answer.
				return RESTUtil.isReadOnlyMode();
			}
		},
		INTERNAL_API_SERVER_URL("api.server.url",Type.SERVICE_WITH_ACCOUNTS),
		INTERNAL_SERVER_URL("iam.internal.server",Type.SERVICE_WITH_ACCOUNTS)
		{
			public Object getValue(String serviceName)
			{
				AppConfiguration serviceConf = AppConfiguration.getInstance("AaaServer");
				// The service URL is returned only when AaaServer has the dynamic internal server
				// URL flag set to "true", in any letter case. If the flag is absent or set to
				// anything else, this returns null even when the URL itself is configured.
				AppResourceProto.App.Configuration conf = serviceConf.getConfiguration(AccountsConfiguration.DYNAMIC_INTERNAL_SERVER_URL.getConfigName());
				boolean isDynamicUrlEnabled = conf != null? "true".equalsIgnoreCase(conf.getConfigValue()) : false;
				if(isDynamicUrlEnabled)
				{
					// Uses the base SERVICE_WITH_ACCOUNTS lookup: the service's own value, else
					// the AaaServer value.
					return super.getValue(serviceName);
				}
				return null;
			}
		},
		CONTACTS_INTERNAL_SERVER_URL("internal.contacts.server.url",Type.SERVICE_WITH_ACCOUNTS),
		PHOTO_INNTERNAL_SERVER_URL("internal.photo.server.url",Type.SERVICE_WITH_ACCOUNTS),
		PHOTO_SERVER_URL("photo.server.url",Type.ACCOUNTS),
		CONTACTS_SERVER_URL("contacts.server.url",Type.ACCOUNTS),
		ACCOUNTS_SERVER_URL("iam.server.url",Type.ACCOUNTS),
		ACCOUNTS_CLIENT_SERVER_URL("iam.client.server.url",Type.ACCOUNTS),
		CLIENT_SERVER_URL("client.server.url",Type.SERVICE_WITH_ACCOUNTS),
		CLIENTAPI_SERVER_URL("clientapi.server.url",Type.SERVICE_WITH_ACCOUNTS),
		CHAT_SERVER_URL("internal.chat.server.url",Type.ACCOUNTS),
		CLIENTPORTAL_TRSUTED_DOMAIN("clientportal.trusted.domain",Type.SERVICE),	
		REMOVE_COOKIES_ONINVALID_TICKET("remove.cookies.on.invalid.ticket",Type.SERVICE),
		SET_HOST_ONLY_COOKIE("set.hostonly.cookie",Type.SERVICE_WITH_ACCOUNTS),
		SERVICE_TRUSTED_DOMAIN_PATTERN("service.trusted.domain.pattern",Type.SERVICE),
		
		EDISCOVERY_AGENT_UNSUPPORTED_SERVICES("ediscovery.agent.unsupported.services",Type.SERVICE){
			public Object getValue(String serviceName) {
				// The default is a comma-separated list of service names, used only when the
				// service has no value of its own.
				String defaultValue = "ZohoContacts,SDPOnDemand,ZohoCalendar,ZohoPC,ZohoCampaigns,ZohoMarketingHub,ZohoBigin,ZohoCreator";
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
			}
		},
		IS_AGENT_CACHE_ENABLED("agentcache.enabled",Type.COMPUTE)
		{
			public Object getValue(String serviceName)
			{
				boolean isEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration(
						"AaaServer", "use.memcache", "false"));
				boolean isAccountsAgentCacheEnabled = "true".equals(AppConfiguration.getConfiguration("AaaServer",
						"agentcache.enabled", "false"));
				String defaultStatus = AppConfiguration.getConfiguration(
						"AaaServer", "agentcache.defaultstatus", "false");	
				
				// Caching is on only when AaaServer enables both memcache and agent cache and the
				// service's own setting is "true". If the service has no setting, AaaServer's
				// agentcache.defaultstatus stands in for it.
				boolean isAgentCacheEnabled = isEnabled && isAccountsAgentCacheEnabled &&   
								"true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, 
												getConfigName(), defaultStatus));
				return isAgentCacheEnabled;
			}
		},
		ENABLE_AGENT_METHOD_RESTRICTION("enable.agent.method.restriction",Type.COMPUTE)
		{
			@Override
			public Object getValue(String serviceName) {
				
				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "method.restriction.default.status", "false");
				// Returns a Boolean, while the BLOCK_* constants return the raw String. Callers
				// must cast to match each constant.
				return Boolean.valueOf(appConfig.getValue("enable.agent.method.restriction", defaultStatus));
			}	
		},
		ENABLE_INTERNAL_IPADDRESS_LOG("enable.internal.ipaddress.log",Type.COMPUTE)
		{
			@Override
			public Object getValue(String serviceName) 
			{
				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
				
				return Boolean.valueOf(appConfig.getValue(getConfigName(),defaultStatus));
			}	
		},
		BLOCK_VALIDATE_API_INTERNAL_IPADDRESS("block.validate.api.internal.ipaddress",Type.COMPUTE)
		{
			@Override
			public Object getValue(String serviceName) {
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "block.internal.ipaddress.on.ticket.validation", "false");
				// A service's own value wins. Otherwise the AaaServer-wide default applies, which
				// is "false" if unset.
				return AppConfiguration.getConfiguration(serviceName,getConfigName(), defaultStatus);
			}	
		},
		BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO("authapi.customsso.pwd.blocked",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_STREAMS_WAITTIME("redis.streams.waittime",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_STREAM_CONSUME_COUNT("redis.streams.consume.count",Type.SERVICE_WITH_ACCOUNTS),
		IAM_API_STATS_ENABLED("redis.stats.api.enabled",Type.SERVICE_WITH_ACCOUNTS),
		IAM_API_STATS_TYPE("redis.stats.api.type",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_NOTIFICATION_ENANBLED("redis.message.notification.enabled",Type.SERVICE_WITH_ACCOUNTS),
		TRUSTED_DOMAINS_WILDCARD_COOKIE("trusted.wildcard.domain.pattern",Type.SERVICE),
		
		OPTIONAL_AUTH_ENABLED("optional.auth.enabled",Type.SERVICE),
		SOID_CONF("soid.service",Type.SERVICE),
		SOID_TYPE("soid.groupname",Type.SERVICE),
		APPACCOUNT_CONF("appaccount.enabled",Type.SERVICE),
		APPACCOUNT_TYPE("appaccount.groupname",Type.SERVICE),
		ENABLE_PROXY_ITTERATION("enable.proxy.iteration",Type.SERVICE_WITH_ACCOUNTS) ,
		CLIENT_L7REDIRECT("client.domain.redirection.enabled",Type.SERVICE),
		EXCLUDE_TPTEMPTICKET_DOMAIN_VALIDATION("exclude.tptmpticket.domain.validation",Type.SERVICE),
		EXCLUDED_TPTEMPTICKET_DOMAIN("exclude.tptmpticket.domain.validation.domain",Type.SERVICE),
		DOMAIN_VALIDATION_REQURIED("domain.validation.required",Type.SERVICE),
		TEMP_USER_ZUID("temp.user.zuid",Type.SERVICE),

		ACCOUNTS_COOKIE("iam.cookie.name",Type.ACCOUNTS),
		ACCOUNTS_COOKIE_DOMAIN("iam.cookie.domain",Type.ACCOUNTS),
		API_TICKET_DOMAIN ("api.ticket.domain", Type.ACCOUNTS),
		ACCOUNTS_MAIL_DOMAIN("iam.mail.domain", Type.ACCOUNTS),
		ACCOUNTS_CNAME_VERIFICATION_DOMAIN("iam.cname.verification.domain",Type.ACCOUNTS),
		ACCOUNTS_AUTHTOKEN_COOKIENAME("iam.authtoken.cookiename",Type.ACCOUNTS),
		ACCOOUNTS_SERVICE_NAME("iam.service.name",Type.ACCOUNTS),
		DEFAULT_MIN_PASSWORD_LENGTH("iam.user.defaultpassword.minlength",Type.ACCOUNTS),
		DEFAULT_MAX_PASSWORD_LENGTH("iam.user.defaultpassword.maxlength",Type.ACCOUNTS),
		ACCOUNTS_SLASH_RESOURCE_CONTEXT("accounts.resource.context",Type.ACCOUNTS),
		LB_SSL_REMOTE_IP("lb.ssl.remote.ips",Type.ACCOUNTS),
		LB_SSL_REMOTE_IP_HEADER("lb.ssl.remote.ip.header",Type.ACCOUNTS),
		MIN_USERNAME_LENGTH("min.username.length",Type.ACCOUNTS),
		MAIL_CLIENT_PASSWORD_VERIFY("enable.agent.mailclient.password.verify",Type.SERVICE_WITH_ACCOUNTS),
		XML_COMPARISION_KEYS_IGNORE("comparision.keys.ignore",Type.ACCOUNTS),
		AES_ALGORITM_MODE("AES.algorithm.mode",Type.ACCOUNTS),
		OAUTH_SCOPE_INHERIT_ALLOWED("oauth.scope.inherit.allowed",Type.SERVICE),
		OAUTH_SCOPE_INHERIT_ALLOW_ALL_SCOPES("oauth.scope.inherit.allow.all",Type.SERVICE),
		REQUEST_REMOTE_USERIP_ALLOWED("request.remoteuserip.header.disabled",Type.SERVICE),
		
		IS_APPSERVICE_AUDIT_ENABLED("appservice.audit.enabled",Type.COMPUTE)
		{
			public Object getValue(String serviceName)
			{
				// The agent side defaults to true and AaaServer defaults to false, so AaaServer
				// must set this explicitly before any service is audited. The result is the String
				// "true" or "false", not a Boolean.
				String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
				String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
				Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
				return returnValue.toString();
			}
		},
		OAUTH_TOKEN_MANAGER_NEW_FLOW("oauth.new.token.management", Type.SERVICE_WITH_ACCOUNTS),
		OAUTH_PROXY_SERVICE("is.oauth.proxy.service", Type.SERVICE),
		MDM_TOKEN_SECRET_VALIDATION("mdm.token.secret.validation.as.default", Type.SERVICE_WITH_ACCOUNTS),
		BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid",Type.SERVICE_WITH_ACCOUNTS),
		SORG_INVITED_RESOURCE_ENABLED("sorg.invited.resource.enabled",Type.SERVICE),
		ENABLE_FETCH_THREADLOCAL_INSTANCES("enable.threadlocal.instances",Type.SERVICE_WITH_ACCOUNTS),
		BLOCK_IAM_CRYPTOUTIL_ENCRYPTION("block.iam.cryptoutil.encryption",Type.COMPUTE)
		{
			public Object getValue(String serviceName)
			{
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.encryption.blocking.default.status", "false");	
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
			}
		},
		BLOCK_IAM_CRYPTOUTIL_DECRYPTION("block.iam.cryptoutil.decryption",Type.COMPUTE)
		{
			public Object getValue(String serviceName)
			{
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.decryption.blocking.default.status", "false");	
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
			}
		}

		;
		private String name = null;
		/**
		 * The constructor always overwrites this initial value.
		 */
		private Type type = Type.ACCOUNTS;

		ServiceSpecificConfigurations(String name, Type type)
		{
			this.name = name;
			this.type = type;
		}

		public String getConfigName() 
		{
			return this.name;
		}
		
		/**
		 * The base lookup depends on the type. ACCOUNTS reads only the AaaServer value. SERVICE
		 * reads only the given service's value. SERVICE_WITH_ACCOUNTS tries the service first and
		 * falls back to AaaServer. COMPUTE matches no case and returns null, so every COMPUTE
		 * constant must override this method.
		 */
		public Object getValue(String serviceName)
		{
			switch(this.type)
			{
				case ACCOUNTS:
				{
					return AppConfiguration.getConfiguration("AaaServer", getConfigName(), null);
				}
				case SERVICE:
				{
					return AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
				}
				case SERVICE_WITH_ACCOUNTS:
				{
					String value = AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
					if(value == null)
					{
						value = AppConfiguration.getConfiguration("AaaServer", getConfigName(), null);
					}
					return value;
				}
			}
			return null;
		}
		
		enum Type {
			ACCOUNTS, SERVICE, SERVICE_WITH_ACCOUNTS , COMPUTE;
			
		}
	}
	
	enum UserDetailsSyncUseCases
	{
		/**
		 * Arguments in order: campaign sync needed, campaign subscribe, CRM sync needed, CRM
		 * status. The status is null only where CRM sync is not needed.
		 */
		ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT (false, false, true, "Confirmed"),
		
		ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT (false, false, true, "Spam"),
		
		ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT (false, false, true, "Inactive"),
		
		ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT (false, false, true, "Unconfirmed"),
		
		ONLY_CRM_CLOSE_USER_ACCOUNT (false, false, true, "Closed"),
		
		NEWS_LETTER_SUBSCRIBE (true, true, false, null),
		
		NEWS_LETTER_UNSUBSCRIBE (true, false, false, null),
		
		NEWS_LETTER_AND_CRM_SYNC (true, true, true, "Confirmed"),
		
		CLOSE_USER_ACCOUNT (true, false, true, "Closed"),
		
		DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC (true, true, true, "Confirmed"),
		
		DELETE_EMAIL_UPDATE_CRM_SYNC (false, false, true, "Confirmed");
		
		private UserDetailsSyncUseCases() {
		}
		private UserDetailsSyncUseCases(boolean isCampaignSyncNeed, boolean isCampaignSubscribe, boolean isCrmSynNeeded, String crmStatus)
		{
			this.isCampaignSyncNeed = isCampaignSyncNeed;
			this.isCampaignSubscribe = isCampaignSubscribe;
			this.isCrmSynNeeded = isCrmSynNeeded;
			this.crmStatus = crmStatus;
		}
		public boolean getIsCampaignSyncNeed()
		{
			return this.isCampaignSyncNeed;
		}
		
		public boolean getIsCampaignSubscribe()
		{
			return this.isCampaignSubscribe;
		}
		public boolean getIsCrmSyncNeeded()
		{
			return this.isCrmSynNeeded;
		}
		public String getCRMStatus()
		{
			return this.crmStatus;
		}
		public boolean isCloseAccont()
		{
			// Only these two constants count as closing an account. Adding another close use case
			// requires adding it here.
			return this == CLOSE_USER_ACCOUNT || this == ONLY_CRM_CLOSE_USER_ACCOUNT;
		}
		private boolean isCampaignSyncNeed;
		private boolean isCampaignSubscribe;
		private boolean isCrmSynNeeded;
		private String crmStatus;
	}

	enum ScopeExposedType {
		EXTERNAL(0),
		INTERNAL(1),
		RESTRICTED(2);

		private int priority;

		ScopeExposedType(int priority) {
			this.priority = priority;
		}

		public int getPriority() 
		{
			return this.priority;
		}

		/**
		 * Matches on the stored priority, not ordinal(). An unknown value such as 3 returns null.
		 */
		public static ScopeExposedType getScopeExposedType (int exposedStatus)
		{
			for(ScopeExposedType type : ScopeExposedType.values())
			{
				if(type.getPriority() == exposedStatus)
				{
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * RESTRICTED has no request type, so getOAuthRequestType(RESTRICTED) returns null.
	 */
	enum OAuthRequestType {
		EXTERNAL(ScopeExposedType.EXTERNAL),
		INTERNAL(ScopeExposedType.INTERNAL),;

		private ScopeExposedType scopeExposedTypeForRequest;

		OAuthRequestType(ScopeExposedType scopeExposedType) {
			this.scopeExposedTypeForRequest = scopeExposedType;
		}

		public ScopeExposedType getScopeExposedType() {
			return this.scopeExposedTypeForRequest;
		}

		public static OAuthRequestType getOAuthRequestType(ScopeExposedType scopeExposedType) {
			for(OAuthRequestType type : OAuthRequestType.values())
			{
				if(type.getScopeExposedType() == scopeExposedType)
				{
					return type;
				}
			}
			return null;
		} 

		/**
		 * A request may use scopes at or below its own level. INTERNAL(1) accepts EXTERNAL(0) and
		 * INTERNAL(1) but not RESTRICTED(2). EXTERNAL accepts only EXTERNAL. A null argument
		 * throws NullPointerException.
		 */
		public boolean isScopeCompatableForRequest(ScopeExposedType scopeExposedType) {
			if(this.getScopeExposedType().getPriority() >= scopeExposedType.getPriority()) {
				return true;
			}
			return false;
		}
	}
	
}
