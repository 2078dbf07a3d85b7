package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.conf.Configuration;
import com.zoho.resource.util.RESTUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface AccountsInternalConst {
    /**
     * Interface fields are implicitly public static final, so every enum constant shares this one
     * logger.
     */
    Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());

    enum ServiceSpecificConfigurations {
        READ_ONLY_MODE("accounts.readonly.mode", Type.ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // Ignores both serviceName and the configuration key, and reports the read-only
                // state from RESTUtil directly.
                return RESTUtil.isReadOnlyMode();
            }
        },
        INTERNAL_API_SERVER_URL("api.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        INTERNAL_SERVER_URL("iam.internal.server", Type.SERVICE_WITH_ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // On a standalone grid the local configuration property takes precedence. When it
                // is absent or not valid, only a warning is logged and the lookup falls through to
                // the dynamic check below.
                if (IAMUtil.isStandAloneGrid()) {
                    String confValue = Configuration.getString(
                            AccountsConfiguration.INTERNAL_SERVER_URL.getConfigName(), null);
                    if (IAMUtil.isValid(confValue)) {
                        return confValue;
                    }
                    LOGGER.log(Level.WARNING, "Standalone grid missing property : {0}",
                            AccountsConfiguration.INTERNAL_SERVER_URL.getConfigName());
                }
                // Past this point the value is used only when the AaaServer flag for the dynamic
                // internal URL is "true" (case-insensitive). A missing configuration entry counts
                // as off.
                AppResourceProto.App.Configuration conf = AppConfiguration.getInstance("AaaServer").getConfiguration(AccountsConfiguration.DYNAMIC_INTERNAL_SERVER_URL.getConfigName());
                boolean isDynamicUrlEnabled = conf != null ? "true".equalsIgnoreCase(conf.getConfigValue()) :false;
                if(isDynamicUrlEnabled) {
                    return super.getValue(serviceName); 
                }
                // Callers must handle null: that is the result whenever the standalone property is
                // unusable and the dynamic flag is off.
                return null;
            }
        },
        CONTACTS_INTERNAL_SERVER_URL("internal.contacts.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        PHOTO_INNTERNAL_SERVER_URL("internal.photo.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        PHOTO_SERVER_URL("photo.server.url", Type.ACCOUNTS) ,
        CONTACTS_SERVER_URL("contacts.server.url", Type.ACCOUNTS) ,
        ACCOUNTS_SERVER_URL("iam.server.url", Type.ACCOUNTS) ,
        ACCOUNTS_CLIENT_SERVER_URL("iam.client.server.url", Type.ACCOUNTS) ,
        CLIENT_SERVER_URL("client.server.url", Type.SERVICE_WITH_ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // Same standalone-grid preference as INTERNAL_SERVER_URL. Unlike that constant,
                // this one always falls back to the inherited lookup instead of returning null.
                if (IAMUtil.isStandAloneGrid()) {
                    String confValue = Configuration.getString(AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getConfigName(), null);
                    if (IAMUtil.isValid(confValue)) {
                        return confValue;
                    }
                    LOGGER.log(Level.WARNING, "Standalone grid missing property : {0}", AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getConfigName());
                }
                return super.getValue(serviceName);
            };
        },
        CLIENTAPI_SERVER_URL("clientapi.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        CHAT_SERVER_URL("internal.chat.server.url", Type.ACCOUNTS) ,
        CLIENTPORTAL_TRSUTED_DOMAIN("clientportal.trusted.domain" , Type.SERVICE) ,
        ENABLE_AGENT_CLIENTPORTAL_ERROR_HANDLING("enable.agent.clientportal.error.handling" , Type.SERVICE) ,
        REMOVE_COOKIES_ONINVALID_TICKET("remove.cookies.on.invalid.ticket", Type.SERVICE),
        SET_HOST_ONLY_COOKIE("set.hostonly.cookie", Type.SERVICE),
        SET_CP_HOST_ONLY_COOKIE("set.portal.hostonly.cookie", Type.SERVICE),
        SERVICE_TRUSTED_DOMAIN_PATTERN("service.trusted.domain.pattern" , Type.SERVICE) ,
        EDISCOVERY_AGENT_UNSUPPORTED_SERVICES("ediscovery.agent.unsupported.services", Type.SERVICE){
            @Override
            public Object getValue(String serviceName) {
                // Comma-separated list of service names, used only when the service has no value
                // of its own for this key.
                String defaultValue = "ZohoContacts,SDPOnDemand,ZohoCalendar,ZohoPC,ZohoCampaigns,ZohoMarketingHub,ZohoBigin,ZohoCreator";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        IS_AGENT_CACHE_ENABLED("agentcache.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // All three conditions must hold. The memcache switch is compared
                // case-insensitively, but the AaaServer agentcache flag must be exactly "true", so
                // "TRUE" there turns the cache off. Example: use.memcache=true,
                // agentcache.enabled=true, service key unset, defaultstatus=true gives true.
                boolean isEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration("AaaServer", "use.memcache", "false"));
                boolean isAccountsAgentCacheEnabled = "true".equals(AppConfiguration.getConfiguration("AaaServer", "agentcache.enabled", "false"));
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "agentcache.defaultstatus", "false");
                boolean isAgentCacheEnabled = isEnabled && isAccountsAgentCacheEnabled && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus));
                return isAgentCacheEnabled;
            }
        },
        LOOKUP_CACHE_ENABLED("lookup.cache.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                boolean isCacheEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration("AaaServer", "use.memcache", "false"));
                // Without the AaaServer memcache switch, no per-service or global setting can
                // enable the lookup cache.
                if(!isCacheEnabled) {
                    return false;
                }
                // Either the service or AaaServer can turn this on, and both are compared
                // case-sensitively. The service cannot turn it off: a service value of "false"
                // still falls through to an AaaServer value of "true".
                isCacheEnabled = "true".equals(AppConfiguration.getInstance(serviceName).getValue("lookup.cache.enabled","false"));
                if(!isCacheEnabled) {
                    isCacheEnabled = "true".equals(AppConfiguration.getInstance("AaaServer").getValue("lookup.cache.enabled","false"));
                }
                return isCacheEnabled;
            }
        },
        ENABLE_AGENT_METHOD_RESTRICTION("enable.agent.method.restriction", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                AppConfiguration configuration = AppConfiguration.getInstance(serviceName);
                // The AaaServer default is read under a different key name from the per-service
                // key. Boolean.valueOf makes any value other than "true" (any case) false.
                String defaultStatus =  AppConfiguration.getConfiguration("AaaServer", "method.restriction.default.status", "false");
                return Boolean.valueOf(configuration.getValue("enable.agent.method.restriction", defaultStatus));
            }
            
        },
        ENABLE_INTERNAL_IPADDRESS_LOG("enable.internal.ipaddress.log", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                AppConfiguration configuration = AppConfiguration.getInstance(serviceName);
                // The AaaServer value under the same key is the default, used when the service has
                // no setting.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                return Boolean.valueOf(configuration.getValue(getConfigName(), defaultStatus));
            }
            
        },
        BLOCK_VALIDATE_API_INTERNAL_IPADDRESS("block.validate.api.internal.ipaddress", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Returns the raw String rather than a Boolean, so callers must parse it. The
                // default comes from a differently named AaaServer key.
                String defaultStatus =  AppConfiguration.getConfiguration("AaaServer", "block.internal.ipaddress.on.ticket.validation", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
         },
        BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO("authapi.customsso.pwd.blocked", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_STREAMS_WAITTIME("redis.streams.waittime", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_STREAM_CONSUME_COUNT("redis.streams.consume.count", Type.SERVICE_WITH_ACCOUNTS) ,
        IAM_API_STATS_ENABLED("redis.stats.api.enabled", Type.SERVICE_WITH_ACCOUNTS) ,
        IAM_API_STATS_TYPE("redis.stats.api.type", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_NOTIFICATION_ENANBLED("redis.message.notification.enabled", Type.SERVICE_WITH_ACCOUNTS) ,

        TRUSTED_DOMAINS_WILDCARD_COOKIE("trusted.wildcard.domain.pattern", Type.SERVICE) ,
        TRUSTED_WILDCARD_COOKIE_DOMAINS("trusted.wildcard.domains" , Type.SERVICE) ,
        CUSTOM_DOMAIN_ENABLED("custom.domain.enabled", Type.ACCOUNTS) ,
        ZIC_ENABLED("zic.enabled", Type.SERVICE) ,
        ZIC_API_ENABLED("zic.api.enabled", Type.SERVICE) ,
        ZIC_URL("zic.url" , Type.ACCOUNTS) ,
        OPTIONAL_AUTH_ENABLED("optional.auth.enabled", Type.SERVICE),
        
        SOID_CONF("soid.service",Type.SERVICE) ,
        SOID_TYPE("soid.groupname",Type.SERVICE) ,

        APPACCOUNT_CONF("appaccount.enabled",Type.SERVICE) ,
        APPACCOUNT_TYPE("appaccount.groupname",Type.SERVICE) ,
        
        ENABLE_PROXY_ITTERATION("enable.proxy.iteration", Type.SERVICE_WITH_ACCOUNTS),
        CLIENT_L7REDIRECT("client.domain.redirection.enabled", Type.SERVICE) ,
        EXCLUDE_TPTEMPTICKET_DOMAIN_VALIDATION("exclude.tptmpticket.domain.validation", Type.SERVICE) ,
        
        EXCLUDED_TPTEMPTICKET_DOMAIN("exclude.tptmpticket.domain.validation.domain", Type.SERVICE),
        DOMAIN_VALIDATION_REQURIED("domain.validation.required", Type.SERVICE_WITH_ACCOUNTS),
        TEMP_USER_ZUID("temp.user.zuid", Type.SERVICE),
        ACCOUNTS_COOKIE("iam.cookie.name", Type.ACCOUNTS),
        ACCOUNTS_COOKIE_DOMAIN("iam.cookie.domain", Type.ACCOUNTS),
        API_TICKET_DOMAIN("api.ticket.domain", Type.ACCOUNTS),
        ACCOUNTS_MAIL_DOMAIN("iam.mail.domain", Type.ACCOUNTS),
        ACCOUNTS_CNAME_VERIFICATION_DOMAIN("iam.cname.verification.domain", Type.ACCOUNTS),
        ACCOUNTS_AUTHTOKEN_COOKIENAME("iam.authtoken.cookiename", Type.ACCOUNTS),
        ACCOOUNTS_SERVICE_NAME("iam.service.name", Type.ACCOUNTS),
        DEFAULT_MIN_PASSWORD_LENGTH("iam.user.defaultpassword.minlength", Type.ACCOUNTS),
        DEFAULT_MAX_PASSWORD_LENGTH("iam.user.defaultpassword.maxlength", Type.ACCOUNTS),
        ACCOUNTS_SLASH_RESOURCE_CONTEXT("accounts.resource.context", Type.ACCOUNTS),
        LB_SSL_REMOTE_IP("lb.ssl.remote.ips", Type.ACCOUNTS),
        LB_SSL_REMOTE_IP_HEADER("lb.ssl.remote.ip.header", Type.ACCOUNTS),
        LB_SSL_HOST_FORWARD_HEADER("lb.ssl.host.forward.header", Type.ACCOUNTS),
        MIN_USERNAME_LENGTH("min.username.length", Type.ACCOUNTS),
        XML_COMPARISION_KEYS_IGNORE("comparision.keys.ignore", Type.ACCOUNTS),
        AES_ALGORITM_MODE("AES.algorithm.mode", Type.ACCOUNTS),
        OAUTH_SCOPE_INHERIT_ALLOWED("oauth.scope.inherit.allowed", Type.SERVICE),
        OAUTH_SCOPE_INHERIT_ALLOW_ALL_SCOPES("oauth.scope.inherit.allow.all", Type.SERVICE),

        OAUTH_SKIP_SETTING_CURRENT_ORG("oauth.skip.setting.current.org", Type.SERVICE),
        REQUEST_REMOTE_USERIP_ALLOWED("request.remoteuserip.header.disabled", Type.SERVICE),
        IS_APPSERVICE_AUDIT_ENABLED("appservice.audit.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The service value defaults to "true" and the AaaServer value to "false", so
                // AaaServer acts as the master switch. Example: service unset, AaaServer "true"
                // gives "true"; service "false" gives "false" whatever AaaServer says. The result
                // is a String here.
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        IAM_CALL_AUDIT_ENABLED("iam.call.audit.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Same two-level rule as IS_APPSERVICE_AUDIT_ENABLED, also returned as a String.
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        @Deprecated
        IS_APPSERVICE_AUDIT_NEW_FLOW_ENABLED("appservice.audit.new.flow.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Same two-level rule as IS_APPSERVICE_AUDIT_ENABLED, also returned as a String.
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        IS_OAUTH_APPSERVICE_AUDIT_ENABLED("appservice.audit.oauth.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Same two-level rule as the other audit flags, but this one returns a Boolean,
                // not a String. Callers must cast to the matching type.
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue;
            }
        },
        IS_OAUTH_APPSERVICE_AUDIT_ENABLED_V1("appservice.audit.oauth.v1.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Same rule and Boolean return type as IS_OAUTH_APPSERVICE_AUDIT_ENABLED.
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue;
            }
        },
        OAUTH_TOKEN_MANAGER_NEW_FLOW("oauth.new.token.management", Type.SERVICE_WITH_ACCOUNTS),
        OAUTH_MULTI_SCOPE_SUPPORT_ENABLED("multi.scope.api.enabled", Type.SERVICE_WITH_ACCOUNTS),
        OAUTH_PROXY_SERVICE("is.oauth.proxy.service", Type.SERVICE),
        MDM_TOKEN_SECRET_VALIDATION("mdm.token.secret.validation.as.default", Type.SERVICE_WITH_ACCOUNTS),
        BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid",Type.SERVICE_WITH_ACCOUNTS),
        SORG_INVITED_RESOURCE_ENABLED("sorg.invited.resource.enabled", Type.SERVICE),
        ENABLE_FETCH_THREADLOCAL_INSTANCES("enable.threadlocal.instances", Type.SERVICE_WITH_ACCOUNTS),
        THROW_INVALID_ZARID_USAGE("throw.invalid.zarid.usage", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Unlike most flags here, this one defaults to "true" when AaaServer has no value.
                // The result is a raw String.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "true");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        DISABLE_IAM_CRYPTOUTIL_ENCRYPTION("disable.iam.cryptoutil.encryption",Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The AaaServer default is read from a separately named blocking default-status
                // key.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.encryption.blocking.default.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CRYPTOUTIL_ENCRYPTION_KEYLABEL_PATTERN("allowed.cryptoutil.encryption.keylabel.pattern", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // A '|'-separated pattern, used only when the service has no value of its own.
                String defaultValue = "iamsecret|iamagentsecret";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        DISABLE_IAM_CRYPTOUTIL_DECRYPTION("disable.iam.cryptoutil.decryption",
                Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer",
                        "iam.cryptoutil.decryption.blocking.default.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CRYPTOUTIL_DECRYPTION_KEYLABEL_PATTERN("allowed.cryptoutil.decryption.keylabel.pattern",
                Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Same default pattern as the encryption key-label constant. Keep the two in step
                // if either changes.
                String defaultValue = "iamsecret|iamagentsecret";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        ENABLE_IAM2_THREADLOCAL_STORE("enable.agent.threadlocal.store", Type.SERVICE_WITH_ACCOUNTS),
        ENABLE_IAM2_THREADLOCAL_STORE_FOR_NULL("enable.threadlocal.store.for.null", Type.SERVICE_WITH_ACCOUNTS),
        ENABLE_INFOLOG_THREADLOCAL_CLEARANCE("enable.infolog.threadlocal.clearance", Type.SERVICE),
        ENABLE_THREADLOCAL_CLEARANCE("enable.threadlocal.clearance", Type.SERVICE_WITH_ACCOUNTS),
        FEDERATED_SIGNUP_MODE("federated.signup.mode", Type.SERVICE_WITH_ACCOUNTS),
        RESTRICT_INVALID_CURRENT_APPSERVICES("restrict.invalid.current.appservices",Type.COMPUTE ) {
            @Override
            public Object getValue(String serviceName) {
                // Only a null service value falls back to AaaServer. When both are unset, the
                // IGNORE level string from AccountsConstants is returned.
                String value = AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
                if(value==null) {
                    value = AppConfiguration.getConfiguration("AaaServer", getConfigName(),
                            AccountsConstants.ConfigLevels.IGNORE.getLevelAsString());
                }
                return value;
            }
        },
        ENABLE_REDIS_KEY_MORPHING("enable.cache.key.morphing", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The AaaServer default is read from a differently named key and is "true" when
                // unset.
                String defaultValue = AppConfiguration.getConfiguration("AaaServer", "default.logger.cache.key.morphing", "true");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        ENABLE_RELOGIN_ON_USERAGENT_MISMATCH("enable.relogin.useragent.mismatch", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The default is read through the AaaServer instance's getValue instead of
                // getConfiguration, under a key with a ".default" suffix.
                String defaultStatus = AppConfiguration.getInstance("AaaServer").getValue("enable.relogin.useragent.mismatch.default","false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CACHE_FAILURE_HANDLING("cache.failure.handling", Type.SERVICE),
        ENABLE_DECRYPTION_USING_EAR_SECRETKEY("enable.decryption.using.ear.secretkey", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The AaaServer default-status key differs in name from the per-service key.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "decryption.using.ear.secretkey.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        ENABLE_OAUTHORIZE_NEW_FLOW("enable.service.oauthorize.new.flow", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The AaaServer default is read from a key without the "service" segment of the
                // per-service key.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "enable.oauthorize.new.flow", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CUSTOM_ACCOUNT_INVITATION_HEADER("custom.account.invite.header", Type.SERVICE_WITH_ACCOUNTS),
        CUSTOM_ACCOUNT_INVITATION_FOOTER("custom.account.invite.footer", Type.SERVICE_WITH_ACCOUNTS),
        ENFORCE_NEW_SCHEDULER_TOKEN_FLOW("enforce.new.scheduler.token.flow", Type.SERVICE_WITH_ACCOUNTS),
        PROFILE_SERVER_URL("profile.server.url", Type.SERVICE_WITH_ACCOUNTS),
        MULTISERVICE_CONFIGURED_ORGTYPES("multiservice.configured.orgtypes", Type.SERVICE),
        ENABLE_NEW_LRUMAP_CACHE("enable.new.lrumap.cache.clearance", Type.SERVICE_WITH_ACCOUNTS),
        APPSERVICE_LRUCACHEMAP_SIZE("appservice.lrucachemap.size", Type.SERVICE_WITH_ACCOUNTS),
        APPSERVICMEM_LRUCACHEMAP_SIZE("appservicemember.lrucachemap.size", Type.SERVICE_WITH_ACCOUNTS),
        LRUCACHEMAP_ENTRY_EXPIRY_TIME("lrucachemap.entry.expiry.time", Type.SERVICE_WITH_ACCOUNTS),
        PARTITIONED_COOKIE_ENABLED_SERVICE("partitioned.cookie.enabled.pattern", Type.SERVICE),
        OAUTHACCESS_PRIVATEIP_ALLOWED("oauthaccess.privateip.allowed", Type.SERVICE),
        APITICKET_SKIP_PAUSE_APPSERVICE_RESTRICT("apiticket.skip.pause.appservice.restrict", Type.SERVICE),
        LB_MON_COOKIE_NAME("lb.monitoring.cookie.name", Type.SERVICE_WITH_ACCOUNTS);

        /**
         * Every constant tagged COMPUTE here supplies its own getValue override that combines
         * per-service and AaaServer values. EDISCOVERY_AGENT_UNSUPPORTED_SERVICES overrides
         * getValue too, although it is tagged SERVICE.
         */
        static enum Type {
            ACCOUNTS , SERVICE , SERVICE_WITH_ACCOUNTS , COMPUTE
        }
    }

}
