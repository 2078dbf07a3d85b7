package com.zoho.accounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * The accounts server's own configuration. Each constant names one configuration key and the value
 * used while the key is not configured; getValue gives the configured value converted to the type of
 * that default. The values come from the properties file that the server ships in its configuration
 * folder (conf.dir, else server.home/conf): accounts-configuration.properties. Any other key is read by
 * name through getConfiguration and getConfigurationTyped with the caller's default. A pattern
 * configuration that is not set matches nothing ("(?!)").
 */
public enum AccountsConfiguration {

	ABUSE_MAIL("abuse.mail", null), //No I18N
	ACCOUNTS_CLIENT_SERVER("accounts.client.server", null), //No I18N
	ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT("accounts.exitst.different.dc.help.document", null), //No I18N
	ACCOUNTS_I18N_SUPPORTED_LANGUAGES("accounts.i18n.supported.languages", "en"), //No I18N
	ACCOUNTS_NEW_TPL_ANNOUNCEMENTS("accounts.new.tpl.announcements", null), //No I18N
	ACCOUNTS_SAC_URL("accounts.sac.url", null), //No I18N
	ACCOUNTS_SERVER_URL("accounts.server.url", null), //No I18N
	ACCOUNTS_URL_TRUSTED_PATTERNS("accounts.url.trusted.patterns", Pattern.compile("(?!)")), //No I18N
	ACCOUNT_REINVITATION_LIMIT("account.reinvitation.limit", 5), //No I18N
	ACCOUNT_REINVITE_MAX_LIMIT("account.reinvite.max.limit", 10), //No I18N
	ACCOUNT_TYPE_TRANSMAIL_ENABLED("account.type.transmail.enabled", null), //No I18N
	ACESSTOKEN_WEBSESSION_TICKET_EXPIRY_DAYS("acesstoken.websession.ticket.expiry.days", 90), //No I18N
	ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES("add.disabled.serviceorg.supported.types", null), //No I18N
	ADMIN_EMAIL_ID("admin.email.id", null), //No I18N
	ALERT_PICKER("alert.picker", null), //No I18N
	ALLOWED_IP_LOCATION_FIELDS("allowed.ip.location.fields", null), //No I18N
	ALLOWED_MAIL_SENDING_LIMIT("allowed.mail.sending.limit", 5), //No I18N
	ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL("allowed.orgs.to.get.unverified.invitation.url", null), //No I18N
	ALLOWED_RESOURCE_PARAM("allowed.resource.param", Pattern.compile("(?!)")), //No I18N
	ALLOW_ORG_IP_RESET_FROM_UNAUTH_PAGE("allow.org.ip.reset.from.unauth.page", Boolean.FALSE), //No I18N
	ALLOW_USER_TO_CHANGE_OWN_DEPT("allow.user.to.change.own.dept", Boolean.FALSE), //No I18N
	ANTI_SPAM_SUPPORT_EMAILID("anti.spam.support.emailid", null), //No I18N
	API_AUDIT_EXCLUDE_SERVICES("api.audit.exclude.services", null), //No I18N
	API_DOMAIN("api.domain", null), //No I18N
	APPACCOUNT_COUNT_LIMIT("appaccount.count.limit", 5), //No I18N
	APP_PASSWORD_GENERATE_COUNT("app.password.generate.count", 3), //No I18N
	APP_PASSWORD_LIMIT_GROUP("app.password.limit.group", null), //No I18N
	ARATTAI_HOME_REDIRECTION_URL("arattai.home.redirection.url", null), //No I18N
	ARATTAI_OTP_EXCLUDED_ZUIDS("arattai.otp.excluded.zuids", null), //No I18N
	ARM_DOMAIN_URL("arm.domain.url", null), //No I18N
	ATTACH_QRCODE_MAIL("attach.qrcode.mail", Boolean.FALSE), //No I18N
	AUDIT_ACCOUNT_EXCLUDE_VALIDATE_MYSQL("audit.account.exclude.validate.mysql", Boolean.FALSE), //No I18N
	AUDIT_API_EXCLUDE_VALIDATE_MYSQL("audit.api.exclude.validate.mysql", Boolean.FALSE), //No I18N
	AUDIT_APPSERVICE_REDUCE_LOAD("audit.appservice.reduce.load", Boolean.FALSE), //No I18N
	AUDIT_APPSERVICE_REDUCE_LOAD_APPS("audit.appservice.reduce.load.apps", null), //No I18N
	AUDIT_LOGIN_HISTORY_EARLIEST_TIME("audit.login.history.earliest.time", 90), //No I18N
	AUDIT_OAUTH_EXCLUDE_INTERNAL_VALIDATE("audit.oauth.exclude.internal.validate", null), //No I18N
	AUDIT_OAUTH_EXCLUDE_VALIDATE_MYSQL("audit.oauth.exclude.validate.mysql", Boolean.FALSE), //No I18N
	AUDIT_VALIDATES_HEAVY_APPS("audit.validates.heavy.apps", null), //No I18N
	AUTHENTICATE_API_SERVICES_LIST("authenticate.api.services.list", null), //No I18N
	AUTHTOKEN_DEPRECATED_ENABLED_USERS("authtoken.deprecated.enabled.users", null), //No I18N
	AUTOID_BATCHSIZE("autoid.batchsize", 100L), //No I18N
	BACKUPCODE_REGENERATION_INTERVAL_DAYS("backupcode.regeneration.interval.days", 180), //No I18N
	BATCH_PUSH_ENABLED_OPERATIONS("batch.push.enabled.operations", null), //No I18N
	BCRYPT_LOG_ROUNDS("bcrypt.log.rounds", 10), //No I18N
	BKP_CODE_LAST_USED_INTERVAL("bkp.code.last.used.interval", 60), //No I18N
	BLOCKED_COUNTRY_CODE_LIST("blocked.country.code.list", null), //No I18N
	BLOCKED_EMAIL_DOMAIN("blocked.email.domain", null), //No I18N
	BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER("block.add.email.for.unconfirmed.user", Boolean.FALSE), //No I18N
	BLOCK_BULKOPERATION_RESOURCES("block.bulkoperation.resources", Pattern.compile("(?!)")), //No I18N
	BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid", null), //No I18N
	BLOCK_PLUS_CHARACTER_IN_EMAIL("block.plus.character.in.email", Boolean.FALSE), //No I18N
	BUNDLE_CRMPLUS_SERVICES("bundle.crmplus.services", null), //No I18N
	BUNDLE_SERVICES("bundle.services", null), //No I18N
	CAMPAGINS_CRM_MAX_RETRY("campagins.crm.max.retry", 3), //No I18N
	CAMPAIGNS_CONTACTDONOTMAIL_API("campaigns.contactdonotmail.api", null), //No I18N
	CAMPAIGNS_SUBSCRIBERSCHANGES_API("campaigns.subscriberschanges.api", null), //No I18N
	CAMPAIGNS_SUBSCRIBERSTATUS_API("campaigns.subscriberstatus.api", null), //No I18N
	CAMPAIGNS_SUBSCRIBE_API("campaigns.subscribe.api", null), //No I18N
	CAPTCHA_CLEANER_DAYS("captcha.cleaner.days", 1), //No I18N
	CDN_DISABLED_ORGS("cdn.disabled.orgs", null), //No I18N
	CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD("centralorg.conflict.finder.users.threshold", 500), //No I18N
	CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME("changehistory.filter.resturl.resourcename", null), //No I18N
	CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME_OWNERZAID("changehistory.filter.resturl.resourcename.ownerzaid", null), //No I18N
	CHARM_VAILD_SIGNUP_URL("charm.vaild.signup.url", null), //No I18N
	CLIENT_DOMAIN_VALIDATION_ENABLED("client.domain.validation.enabled", Boolean.FALSE), //No I18N
	CLIENT_USER_OAUTH_BLOCK_PORTAL_ID("client.user.oauth.block.portal.id", null), //No I18N
	CLX_API_URL("clx.api.url", null), //No I18N
	CLX_LOOKUP_URL("clx.lookup.url", null), //No I18N
	CONFIRMATION_PERIOD("confirmation.period", 7), //No I18N
	COOKIE_DOMAIN("cookie.domain", null), //No I18N
	COUNTRYTIMEZONE_INFO_IP_CONNECTIONTIMEOUT("countrytimezone.info.ip.connectiontimeout", 2000), //No I18N
	CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS("critical.events.audit.push.zaids", null), //No I18N
	CRM_PUSH_ENABLED_CLIENT_PORTALS("crm.push.enabled.client.portals", null), //No I18N
	CRM_UPDATE_USERACCOUNTSTATUS_ENABLE("crm.update.useraccountstatus.enable", Boolean.FALSE), //No I18N
	DEFAULT_ADMIN_USERNAME("default.admin.username", null), //No I18N
	DEFAULT_LANGUAGE("default.language", "en"), //No I18N
	DEFAULT_PASSWORD_HASH_ALGORITHM("default.password.hash.algorithm", "bcrypt"), //No I18N
	DEFAULT_REAUTH_INTERVAL_SECONDS("default.reauth.interval.seconds", 600), //No I18N
	DEFAULT_SIGNUP_MODE("default.signup.mode", null), //No I18N
	DELETE_ACCEPT_INVITATION("delete.accept.invitation", Collections.emptyList(), Integer.class), //No I18N
	DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN("delete.userauthtoken.resetpasswordbyadmin", Boolean.FALSE), //No I18N
	DELETE_USER_LAST_ADMIN_DELETION_RESTRICTED_TYPES("delete.user.last.admin.deletion.restricted.types", null), //No I18N
	DEVICE_AUTHORIZE_EXCLUDE_RESOURCE_PATTERN("device.authorize.exclude.resource.pattern", Pattern.compile("(?!)")), //No I18N
	DEVICE_RETRY_INTERVAL("device.retry.interval", 30000L), //No I18N
	DEVICE_VERIFY_URL("device.verify.url", null), //No I18N
	DIGEST_CLEAN_AFTER_EXPIRY_DAYS("digest.clean.after.expiry.days", 30), //No I18N
	DIGEST_MAX_LENGTH("digest.max.length", 512), //No I18N
	DISABLED_ACCOUNTAUDIT_ZID("disabled.accountaudit.zid", ""), //No I18N
	DISABLED_SCHEDULER_TEMP_TOKEN_LIST("disabled.scheduler.temp.token.list", null), //No I18N
	DISABLE_ACCHECK("disable.accheck", Boolean.FALSE), //No I18N
	DISABLE_ADT_BDT_COOKIE_SETTING("disable.adt.bdt.cookie.setting", Boolean.FALSE), //No I18N
	DISABLE_AUDIT("disable.audit", Boolean.FALSE), //No I18N
	DISABLE_MULTIACCOUNT("disable.multiaccount", Boolean.FALSE), //No I18N
	DISABLE_REDIS_UNLINK_COMMAND("disable.redis.unlink.command", Boolean.FALSE), //No I18N
	DNS_CALL_THRESHOLD("dns.call.threshold", 3), //No I18N
	DNS_CALL_TIMEOUT("dns.call.timeout", 5), //No I18N
	DOMAINS_LIST("domains.list", null), //No I18N
	DOMAIN_GRACE_PERIOD("domain.grace.period", 30), //No I18N
	DOMAIN_VERIFICATION_TTL("domain.verification.ttl", 300), //No I18N
	DYNAMIC_INTERNAL_SERVER_URL("dynamic.internal.server.url", null), //No I18N
	ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG("enable.authdomain.routingpolicy.mig", "false"), //No I18N
	ENABLE_AUTHTOKEN_IPCHECK("enable.authtoken.ipcheck", Boolean.FALSE), //No I18N
	ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE("enable.auth.modes.fetch.from.lookup.table", Boolean.FALSE), //No I18N
	ENABLE_BEANPROXY_THREADLOCAL("enable.beanproxy.threadlocal", Boolean.FALSE), //No I18N
	ENABLE_CLIENT_PORTAL_CUSTOM_MAIL("enable.client.portal.custom.mail", Boolean.FALSE), //No I18N
	ENABLE_DFS_AUDIT("enable.dfs.audit", Boolean.FALSE), //No I18N
	ENABLE_GROUP_CONCAT("enable.group.concat", Boolean.FALSE), //No I18N
	ENABLE_IAM2_REDIS_DEBUG("enable.iam2.redis.debug", Boolean.FALSE), //No I18N
	ENABLE_INVITATION_SIGNUP_TFA_CHECK("enable.invitation.signup.tfa.check", Boolean.FALSE), //No I18N
	ENABLE_ISCSIGNATURE_IN_PARAM("enable.iscsignature.in.param", Boolean.FALSE), //No I18N
	ENABLE_ISCTICKET_DELETE_AUDIT("enable.iscticket.delete.audit", Boolean.FALSE), //No I18N
	ENABLE_MFA_AUDIT_TO_MYSQL("enable.mfa.audit.to.mysql", Boolean.FALSE), //No I18N
	ENABLE_MFA_AUTH_TOKEN_TO_JWT_CACHE("enable.mfa.auth.token.to.jwt.cache", Boolean.FALSE), //No I18N
	ENABLE_MTS_CROSSDC_API("enable.mts.crossdc.api", Boolean.FALSE), //No I18N
	ENABLE_MULTIDC_AUTHENTICATION("enable.multidc.authentication", Boolean.FALSE), //No I18N
	ENABLE_NORMALIZED_USERNAME_POPULATION("enable.normalized.username.population", Boolean.FALSE), //No I18N
	ENABLE_NOTIFICATION_NEW_FLOW("enable.notification.new.flow", Boolean.FALSE), //No I18N
	ENABLE_PASSOWRD_API_DOMAIN_VALIDATION("enable.passowrd.api.domain.validation", "false"), //No I18N
	ENABLE_PHOTO_UPLOAD_ISCTICKET_ACCESS("enable.photo.upload.iscticket.access", Boolean.FALSE), //No I18N
	ENABLE_PREANNOUNCEMENT_REDIS("enable.preannouncement.redis", Boolean.FALSE), //No I18N
	ENABLE_PROXY("enable.proxy", Boolean.FALSE), //No I18N
	ENABLE_REGISTRATION_AUDIT("enable.registration.audit", Boolean.FALSE), //No I18N
	ENABLE_ROUTINGPOLICY_AUTHDOMAIN_MIG("enable.routingpolicy.authdomain.mig", "false"), //No I18N
	ENABLE_ROUTING_POLICY_FLOW("enable.routing.policy.flow", "false"), //No I18N
	ENABLE_ROUTING_POLICY_MAILCLIENT_FLOW("enable.routing.policy.mailclient.flow", "false"), //No I18N
	ENABLE_ROUTING_POLICY_OAUTH_FLOW("enable.routing.policy.oauth.flow", "false"), //No I18N
	ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT("enable.routing.policy.pre.announcement", Boolean.FALSE), //No I18N
	ENABLE_ROUTING_POLICY_TICKET_FLOW("enable.routing.policy.ticket.flow", "false"), //No I18N
	ENABLE_SMS("enable.sms", Boolean.FALSE), //No I18N
	ENABLE_SMS_THRESHOLD_BASED_CAPTCHA("enable.sms.threshold.based.captcha", Boolean.FALSE), //No I18N
	ENABLE_SOID_AUDIT_TO_KAFKA("enable.soid.audit.to.kafka", Boolean.FALSE), //No I18N
	ENABLE_SYSTEMCALL_METHOD_RESTRICTION("enable.systemcall.method.restriction", "false"), //No I18N
	ENABLE_TFA_AUDIT_TO_MYSQL("enable.tfa.audit.to.mysql", Boolean.FALSE), //No I18N
	ENABLE_USER_SERVICE_AUDIT("enable.user.service.audit", Boolean.FALSE), //No I18N
	ENABLE_VERIFIED_MOBILE_ANNOUNCEMENT("enable.verified.mobile.announcement", Boolean.FALSE), //No I18N
	ENABLE_VERIFIED_MOBILE_POST_ANNOUNCEMENT("enable.verified.mobile.post.announcement", Boolean.FALSE), //No I18N
	ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN("enable.view.internal.ip.authtoken", Boolean.FALSE), //No I18N
	ENABLE_ZEPTO_MAIL_BOUNCED_WEBHOOK("enable.zepto.mail.bounced.webhook", Boolean.FALSE), //No I18N
	ENABLE_ZID_VALIDATOR_LOG("enable.zid.validator.log", Boolean.FALSE), //No I18N
	EXISTING_NUMBERS_PHONEID_EXCLUDED_COUNTRY_CODES("existing.numbers.phoneid.excluded.country.codes", null), //No I18N
	EXPIRED_DOMAIN_GRACE_PERIOD("expired.domain.grace.period", 30), //No I18N
	EXPIRED_DOMAIN_STATUS_LIST("expired.domain.status.list", null), //No I18N
	EXPIRY_TIME_IPTYPE_IPRESTRICTION_VALIDATION_ENABLE("expiry.time.iptype.iprestriction.validation.enable", Boolean.FALSE), //No I18N
	FACEBOOK_APP_ID("facebook.app.id", null), //No I18N
	FACEBOOK_OAUTH_DATA_PARAM("facebook.oauth.data.param", null), //No I18N
	FACEID_DEVICES("faceid.devices", null), //No I18N
	FEDERATED_SIGNUP_ENABLED_MODE("federated.signup.enabled.mode", null), //No I18N
	FORCE_DELETE_ALL_INVITATIONS("force.delete.all.invitations", "false"), //No I18N
	GDPR_CONTACT_EMAILID("gdpr.contact.emailid", null), //No I18N
	GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS("geo.location.other.auth.modes.enabled.zaids", null), //No I18N
	GETUSERS_API_ARRAY_VALUE("getusers.api.array.value", 1000), //No I18N
	GET_UNIFIED_GROUPS_BY_ZGIDS_LIMIT("get.unified.groups.by.zgids.limit", 50), //No I18N
	GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT("get.unified.group.members.by.zuids.limit", 50), //No I18N
	GOOGLE_OAUTH_CLIENT_ID("google.oauth.client.id", null), //No I18N
	GOOGLE_OAUTH_CLIENT_SECRET("google.oauth.client.secret", null), //No I18N
	GOOGLE_OAUTH_URL("google.oauth.url", null), //No I18N
	HIDE_UV_FLAG("hide.uv.flag", Boolean.FALSE), //No I18N
	IAM2_DATA_REDIS_CACHE_DEBUG_SUFFIX("iam2.data.redis.cache.debug.suffix", null), //No I18N
	IAM2_DELETE_REDIS_CACHE_DEBUG_SUFFIX("iam2.delete.redis.cache.debug.suffix", null), //No I18N
	IAM2_MEMCACHE("iam2.memcache", Boolean.FALSE), //No I18N
	IAM2_NULL_REDIS_CACHE_DEBUG_SUFFIX("iam2.null.redis.cache.debug.suffix", null), //No I18N
	IAM2_REDIS_CACHE_EXPIRE_TIMEOUT("iam2.redis.cache.expire.timeout", -1L), //No I18N
	IAM2_REDIS_CACHE_EXPIRY_SUFFIX("iam2.redis.cache.expiry.suffix", null), //No I18N
	IAM2_REDIS_DEBUG_SUFFIX("iam2.redis.debug.suffix", null), //No I18N
	IAM_ADT_COOKIE_NAME("iam.adt.cookie.name", "_iamadt"), //No I18N
	IAM_BDT_COOKIE_NAME("iam.bdt.cookie.name", "_iambdt"), //No I18N
	IAM_CACHE_PUT_COUNT("iam.cache.put.count", 100), //No I18N
	IAM_CONTEXT_PATH("iam.context.path", null), //No I18N
	IAM_COOKIE_NAME("iam.cookie.name", null), //No I18N
	IAM_DEVELOPERGUIDELINK("iam.developerguidelink", null), //No I18N
	IAM_EXTERNALUSER_FAQ_LINK("iam.externaluser.faq.link", null), //No I18N
	IAM_FAQSLINK("iam.faqslink", null), //No I18N
	IAM_ICLOUD_PVTRELAY_FAQ_LINK("iam.icloud.pvtrelay.faq.link", null), //No I18N
	IAM_IPRESET_RECOVERY_FAQ("iam.ipreset.recovery.faq", null), //No I18N
	IAM_PASSWORD_RECOVERY_FAQ("iam.password.recovery.faq", null), //No I18N
	IAM_SDT_COOKIE_NAME("iam.sdt.cookie.name", "_iamsdt"), //No I18N
	IAM_SESSION_LIMIT_HELP_LINK("iam.session.limit.help.link", null), //No I18N
	IAM_SIGNIN_LIMIT_HELP_LINK("iam.signin.limit.help.link", null), //No I18N
	IAM_THIRDPARTYALERT_FAQ_LINK("iam.thirdpartyalert.faq.link", null), //No I18N
	IAM_TRUSTEDBROWSER_FAQ_LINK("iam.trustedbrowser.faq.link", null), //No I18N
	IAM_USERGUIDELINK("iam.userguidelink", null), //No I18N
	IAM_WMS_COOKIE_NAME("iam.wms.cookie.name", "_iamwms"), //No I18N
	IDLE_DAYS_GRACE_PERIOD("idle.days.grace.period", 7L), //No I18N
	INTERNAL_SERVER_URL("internal.server.url", null), //No I18N
	INTERNAL_SUPPORT_EMAILID("internal.support.emailid", null), //No I18N
	INVITATION_OLD_FLOW("invitation.old.flow", Boolean.FALSE), //No I18N
	INVITATION_TEMPLATE_MAX_SIZE("invitation.template.max.size", 102400), //No I18N
	IPADDRESS_INFO_ENABLED("ipaddress.info.enabled", Boolean.FALSE), //No I18N
	ISC_SIGNATIRE_KEY_SIZE("isc.signatire.key.size", 2048), //No I18N
	IS_DEVELOPMENT_MODE("is.development.mode", Boolean.FALSE), //No I18N
	IS_EMAIL_CHECK_ENABLED("is.email.check.enabled", Boolean.FALSE), //No I18N
	IS_LOCAL_SERVER("is.local.server", Boolean.FALSE), //No I18N
	IS_OAUTH_MULTI_DC_ENABLED("is.oauth.multi.dc.enabled", Boolean.FALSE), //No I18N
	IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET("is.oauth.seesion.expires.password.reset", Boolean.FALSE), //No I18N
	IS_OTHER_DOMAIN_FILE_ALLOWED("is.other.domain.file.allowed", Boolean.FALSE), //No I18N
	IS_SAML_SIGNIN_USING_DOMAIN("is.saml.signin.using.domain", Pattern.compile("(?!)")), //No I18N
	IS_TOS_ENABLED("is.tos.enabled", Boolean.FALSE), //No I18N
	IS_TRANSMAIL_ENABLED("is.transmail.enabled", Boolean.FALSE), //No I18N
	JWT_MAX_CLOCK_DRIFT("jwt.max.clock.drift", 5), //No I18N
	LASTNAME_FIRST_BY_COUNTRY("lastname.first.by.country", null), //No I18N
	LOGINRECORDS_EXCLUDE_PRIVATEIPS("loginrecords.exclude.privateips", Boolean.FALSE), //No I18N
	LOGIN_IDENTITY_COOKIE_VALIDITY("login.identity.cookie.validity", 24), //No I18N
	LOOKUP_POPULATE_TABLE("lookup.populate.table", Boolean.FALSE), //No I18N
	LOOKUP_UPDATE_ALL_TABLE("lookup.update.all.table", Boolean.FALSE), //No I18N
	MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL("mail.box.primary.email.check.api.url", null), //No I18N
	MAIL_CLIENT_FAILURE_AUDIT_VALIDITY("mail.client.failure.audit.validity", 30), //No I18N
	MAIL_CLIENT_FAILURE_IPS_PERMANENT_BLOCK_LIMIT("mail.client.failure.ips.permanent.block.limit", 500), //No I18N
	MAIL_CLIENT_FAILURE_WATCH_DURATION_HOURS("mail.client.failure.watch.duration.hours", 24), //No I18N
	MAIL_CLIENT_INCREMENTAL_THROTTLE_ENABLED("mail.client.incremental.throttle.enabled", Boolean.FALSE), //No I18N
	MAIL_CLIENT_INCR_THROTTLE_LIMIT("mail.client.incr.throttle.limit", 5), //No I18N
	MAIL_CLIENT_IP_BLOCK_LIMIT("mail.client.ip.block.limit", 3), //No I18N
	MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT("mail.client.max.throttle.violation.limit", 5), //No I18N
	MAIL_CLIENT_PERMANENT_BLOCK_ENABLED("mail.client.permanent.block.enabled", Boolean.FALSE), //No I18N
	MAIL_CLIENT_THROTTLE_DURATION_HOURS("mail.client.throttle.duration.hours", 2), //No I18N
	MAIL_CLIENT_THROTTLE_LIMIT("mail.client.throttle.limit", 5), //No I18N
	MAIL_CLIENT_V1_PASSWORD_HASH_ENABLED("mail.client.v1.password.hash.enabled", Boolean.FALSE), //No I18N
	MAIL_ENABLED("mail.enabled", Boolean.TRUE), //No I18N
	MAIL_FAILCOUNT_LIMIT("mail.failcount.limit", 3), //No I18N
	MAIL_HOSTED_IPS_ALL_DCS("mail.hosted.ips.all.dcs", null), //No I18N
	MAIL_HOSTED_MX_DOMAINS_ALL_DCS("mail.hosted.mx.domains.all.dcs", null), //No I18N
	MAIL_NO_REPLY("mail.no.reply", null), //No I18N
	MAIL_SMTP_FROM("mail.smtp.from", null), //No I18N
	MAIL_SMTP_HOST("mail.smtp.host", "localhost"), //No I18N
	MAIL_SMTP_PORT("mail.smtp.port", 25), //No I18N
	MARK_EXPIRED_DOMAINS_UNVERIFIED("mark.expired.domains.unverified", Boolean.FALSE), //No I18N
	MAX_ALLOWED_PHOTO_SIZE("max.allowed.photo.size", 5242880L), //No I18N
	MAX_USERNAME_LENGTH("max.username.length", "30"), //No I18N
	MFA_TROUBLESHOOT_HELP_GUIDE("mfa.troubleshoot.help.guide", null), //No I18N
	MIGRATE_TO_ORG_ENABLED_TYPES("migrate.to.org.enabled.types", Collections.emptyList(), Integer.class), //No I18N
	MIGRATION_MODE_ENABLED("migration.mode.enabled", Boolean.FALSE), //No I18N
	MINIMUM_PASSWORD_CONTINUOUS_CHARS("minimum.password.continuous.chars", 3), //No I18N
	MINIMUM_PASSWORD_LENGTH("minimum.password.length", "8"), //No I18N
	MINIMUM_PASSWORD_LENGTH_TO_IGNORE_CHECKS("minimum.password.length.to.ignore.checks", 16), //No I18N
	MINIMUM_PASSWORD_SEQUENCE_LENGTH("minimum.password.sequence.length", 3), //No I18N
	MINIMUM_REQUIRED_MILESTONE("minimum.required.milestone", null), //No I18N
	MINIMUM_TICKET_VALIDITY_DAYS("minimum.ticket.validity.days", 7), //No I18N
	MINIMUM_TICKET_VALIDITY_HOURS("minimum.ticket.validity.hours", 24), //No I18N
	MIN_IDLE_DAYS_ALLOWED("min.idle.days.allowed", 7L), //No I18N
	MIN_RADIUS_SECRET_LENGHT("min.radius.secret.lenght", 16), //No I18N
	MIN_USERNAME_LENGTH("min.username.length", "6"), //No I18N
	MOBILE_MAP_COUNT_LIMIT("mobile.map.count.limit", "5"), //No I18N
	MOBILE_MAP_COUNT_OVERRIDE_LIST("mobile.map.count.override.list", null), //No I18N
	MOBILE_PASSWORD_RECOVERY_OPTION("mobile.password.recovery.option", Boolean.FALSE), //No I18N
	MODERATOR_MIGRATE_ALLOWED_TYPES("moderator.migrate.allowed.types", null), //No I18N
	MONITOR_TICKETS_PATTERN("monitor.tickets.pattern", null), //No I18N
	MTS_URL("mts.url", null), //No I18N
	MULTIDC_AFFILIATE_APIS_ALLOWED_SERVICES("multidc.affiliate.apis.allowed.services", null), //No I18N
	MULTIDC_AUTH_ALLOWED_DCS("multidc.auth.allowed.dcs", null), //No I18N
	MULTIDC_LOGIN_LEARN_MORE("multidc.login.learn.more", null), //No I18N
	MYSQL_AUDIT_REDUCELOAD("mysql.audit.reduceload", Boolean.FALSE), //No I18N
	MYSQL_AUDIT_REDUCELOAD_APPS("mysql.audit.reduceload.apps", null), //No I18N
	NEW_FEDERATED_FLOW_ENABLED("new.federated.flow.enabled", Boolean.FALSE), //No I18N
	NEW_FEDERATED_FLOW_IDPS("new.federated.flow.idps", null), //No I18N
	NIC_CHATBOT_URL_CRITICAL("nic.chatbot.url.critical", null), //No I18N
	NIC_CHATBOT_URL_NORMAL("nic.chatbot.url.normal", null), //No I18N
	NIC_FAQ("nic.faq", null), //No I18N
	NIC_FAQ_EMAIL("nic.faq.email", null), //No I18N
	NIC_FAQ_ZTA("nic.faq.zta", null), //No I18N
	NIC_FB("nic.fb", null), //No I18N
	NIC_FORGET_PASSWORD("nic.forget.password", null), //No I18N
	NIC_HELP_GUIDE_CRITICAL("nic.help.guide.critical", null), //No I18N
	NIC_HELP_GUIDE_NORMAL("nic.help.guide.normal", null), //No I18N
	NIC_Insta("nic.insta", null), //No I18N
	NIC_show_MIGRATION_BANNER("nic.show.migration.banner", Boolean.FALSE), //No I18N
	NIC_HIDE_MOBILE_DOWNLOAD("nic.hide.mobile.download", Boolean.FALSE), //No I18N
	NIC_MAIL_POLICY("nic.mail.policy", null), //No I18N
	NIC_MIG_URL_CRITICAL("nic.mig.url.critical", null), //No I18N
	NIC_MIG_URL_NORMAL("nic.mig.url.normal", null), //No I18N
	NIC_PRACTICE_GUIDELINES("nic.practice.guidelines", null), //No I18N
	NIC_PROFILE_UPDATE("nic.profile.update", null), //No I18N
	NIC_RECOVERY_VIA_ZOHO("nic.recovery.via.zoho", Boolean.FALSE), //No I18N
	NIC_SUPPORT_EMAIL("nic.support.email", null), //No I18N
	NIC_SUPPORT_MOBILE("nic.support.mobile", null), //No I18N
	NIC_USERMANUAL_LINK_CRITICAL("nic.usermanual.link.critical", null), //No I18N
	NIC_USERMANUAL_LINK_NORMAL("nic.usermanual.link.normal", null), //No I18N
	NIC_VIDEO_TUTORIAL_CRITICAL("nic.video.tutorial.critical", null), //No I18N
	NIC_VIDEO_TUTORIAL_NORMAL("nic.video.tutorial.normal", null), //No I18N
	NIC_X("nic.x", null), //No I18N
	NIC_YT("nic.yt", null), //No I18N
	NOTIFY_EMAIL("notify.email", null), //No I18N
	OAUTHFACEBOOK_DIALOG_URL("oauthfacebook.dialog.url", null), //No I18N
	OAUTHFACEBOOK_SCOPE("oauthfacebook.scope", null), //No I18N
	OAUTH_AUDIT_EXCLUDE_SERVICES("oauth.audit.exclude.services", null), //No I18N
	OAUTH_AUDIT_KAFKA_EXCLUDE_SERVICES("oauth.audit.kafka.exclude.services", null), //No I18N
	OAUTH_CLIENT_DEFAULT_RPM("oauth.client.default.rpm", -1), //No I18N
	OAUTH_DEBUG_CLIENTIDS("oauth.debug.clientids", null), //No I18N
	OAUTH_EXT_AT_THRESHOLD("oauth.ext.at.threshold", 15), //No I18N
	OAUTH_EXT_RT_THRESHOLD("oauth.ext.rt.threshold", 20), //No I18N
	OAUTH_INT_AT_THRESHOLD("oauth.int.at.threshold", 15), //No I18N
	OAUTH_INT_RT_THRESHOLD("oauth.int.rt.threshold", 20), //No I18N
	OAUTH_MOBILE_AT_THRESHOLD("oauth.mobile.at.threshold", 100), //No I18N
	OAUTH_MOBILE_SESSION_LIMIT("oauth.mobile.session.limit", 20), //No I18N
	OAUTH_MULTI_DC_LOCATIONS("oauth.multi.dc.locations", null), //No I18N
	OAUTH_RPM_EVICT_COUNT("oauth.rpm.evict.count", 1000), //No I18N
	OAUTH_RPM_INJVM_SIZE("oauth.rpm.injvm.size", 10000), //No I18N
	OIDC_PICTURE_URL_ENDPOINT("oidc.picture.url.endpoint", null), //No I18N
	OLD_BKP_CODES_ANNOUNCEMENT_INTERVAL("old.bkp.codes.announcement.interval", 30), //No I18N
	OLD_TICKET_VALIDITY_DAYS("old.ticket.validity.days", 7), //No I18N
	ONEAUTH_DCMIGRATION_ENABLED_ORGS("oneauth.dcmigration.enabled.orgs", null), //No I18N
	ONEAUTH_LEARN_MORE("oneauth.learn.more", null), //No I18N
	ONEAUTH_PREMIGRATIONV2_ENABLED_ORGS("oneauth.premigrationv2.enabled.orgs", Boolean.FALSE), //No I18N
	ONEAUTH_PREMIGRATION_ENABLED_ORGS("oneauth.premigration.enabled.orgs", null), //No I18N
	ONEAUTH_SCORECARD_ALLOWED_ZUIDS("oneauth.scorecard.allowed.zuids", null), //No I18N
	OPERATION_CLEANER_DAYS("operation.cleaner.days", 30), //No I18N
	ORG_CUSTOM_TEMPLATES("org.custom.templates", null), //No I18N
	PARTNER_ACCOUNT_TYPES("partner.account.types", null), //No I18N
	PASSWORD_CONTINUOUS_CHAR_CHECK_ENABLED("password.continuous.char.check.enabled", Boolean.TRUE), //No I18N
	PASSWORD_COOKIE_TOKEN_VALIDITY("password.cookie.token.validity", 300), //No I18N
	PASSWORD_DICT_CHECK_ENABLED("password.dict.check.enabled", Boolean.FALSE), //No I18N
	PASSWORD_FETCH_OAUTHAPI_ZOIDS("password.fetch.oauthapi.zoids", null), //No I18N
	PASSWORD_RESET_USING_MOBILE_APP_SUPPORTED_APPS("password.reset.using.mobile.app.supported.apps", null), //No I18N
	PASSWORD_SEQUENCE_LENGTH_CHECK_ENABLED("password.sequence.length.check.enabled", Boolean.TRUE), //No I18N
	PASSWORD_TOKEN_VALIDITY("password.token.validity", 300), //No I18N
	PBKDF2_HASHER_ITERATION("pbkdf2.hasher.iteration", 10000), //No I18N
	PBKDF2_KEY_LENGTH("pbkdf2.key.length", 256), //No I18N
	PBKDF2_SALT_LENGTH("pbkdf2.salt.length", 16), //No I18N
	PHONEBRIDGE_SMS_URL("phonebridge.sms.url", null), //No I18N
	PHONEID_EXCLUDED_COUNTRY_CODES("phoneid.excluded.country.codes", null), //No I18N
	PHOTO_ALLOWED_DOMAINS("photo.allowed.domains", null), //No I18N
	PORTAL_DOMAINS_DATA_POPULATED("portal.domains.data.populated", Boolean.FALSE), //No I18N
	PRIVACY_CERTIFICATE_BCC_EMAILS("privacy.certificate.bcc.emails", null), //No I18N
	PRIVACY_CERTIFICATE_CC_EMAILS("privacy.certificate.cc.emails", null), //No I18N
	PROFILE_REVIEW_HOLD_PERIOD_MILLIS("profile.review.hold.period.millis", 86400000L), //No I18N
	PUSH_TMP_TOKEN_VALIDITY("push.tmp.token.validity", 2), //No I18N
	RADIUS_ALLOWED_REPLY_ATTRIBUTES_CODE("radius.allowed.reply.attributes.code", null), //No I18N
	RDAP_PROTOCOL_CONNECTION_TIMEOUT("rdap.protocol.connection.timeout", 5000), //No I18N
	RDAP_PROTOCOL_READ_TIMEOUT("rdap.protocol.read.timeout", 5000), //No I18N
	REAUTH_COOKIE_NAME("reauth.cookie.name", null), //No I18N
	REAUTH_FALLBACK_MODES_ENABLED("reauth.fallback.modes.enabled", Boolean.FALSE), //No I18N
	REAUTH_PASSKEY_DISABLED("reauth.passkey.disabled", Boolean.FALSE), //No I18N
	REAUTH_URL_PATH("reauth.url.path", "/account/relogin"), //No I18N
	RECORD_USER_PASSWORD_STATS("record.user.password.stats", "false"), //No I18N
	RECOVERY_MODES_ORDER_PRIORITY("recovery.modes.order.priority", null), //No I18N
	REDIS_CLUSTER_DB("redis.cluster.db", 0), //No I18N
	REDIS_DEL_COMMAND_CACHE_KEY_SUFFIX("redis.del.command.cache.key.suffix", null), //No I18N
	REDIS_MGET_COUNT("redis.mget.count", 100), //No I18N
	REDIS_UNLINK_COUNT("redis.unlink.count", 100), //No I18N
	REDIS_ZADD_COUNT("redis.zadd.count", 100), //No I18N
	REMOVE_EXPIRED_DOMAIN_EMAILS("remove.expired.domain.emails", Boolean.FALSE), //No I18N
	REMOVE_SECONDARY_DEVICES_ON_SESSIONINVALIDATE("remove.secondary.devices.on.sessioninvalidate", null), //No I18N
	REPURCHASE_DOMAIN_GRACE_PERIOD("repurchase.domain.grace.period", 30), //No I18N
	RESOURCESPACE_DISABLE_AUDIT("resourcespace.disable.audit", ""), //No I18N
	RESTRICT_PERSONAL_GROUP_CREATION("restrict.personal.group.creation", Boolean.FALSE), //No I18N
	RETURN_PORTAL_DEFAULT_SMS_ON_ERROR("return.portal.default.sms.on.error", Boolean.FALSE), //No I18N
	REVERSE_SIGNIN_OTP_CODE_SIZE("reverse.signin.otp.code.size", 6), //No I18N
	REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS("reverse.signin.token.expiry.millis", 300000L), //No I18N
	RTL_SUPPORT("rtl.support", null), //No I18N
	SCHEDULAR_REMOVE_EXPIRED_DOMAINS("schedular.remove.expired.domains", Boolean.FALSE), //No I18N
	SCHEDULAR_REMOVE_EXPIRED_DOMAINS_ORG_COUNT("schedular.remove.expired.domains.org.count", 100), //No I18N
	SECURITY_MEASURES_BLOG_URL("security.measures.blog.url", null), //No I18N
	SEND_DOMAIN_STATUS_MAIL("send.domain.status.mail", Boolean.FALSE), //No I18N
	SEND_IAM3_MAIL_TEMPLATES("send.iam3.mail.templates", null), //No I18N
	SERVICE_LOGO_ENABLED_SERVICES_IN_INVITE_PAGE("service.logo.enabled.services.in.invite.page", null), //No I18N
	SHORTENURL_FOR_INVITATION_ECPIRY_LIMIT("shortenurl.for.invitation.ecpiry.limit", 7), //No I18N
	SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT("show.expired.domain.announcement", Boolean.FALSE), //No I18N
	SHOW_GEO_LOCATION_ACCESS_CTRL("show.geo.location.access.ctrl", Boolean.FALSE), //No I18N
	SHOW_GEO_LOCATION_AUTH_MODE("show.geo.location.auth.mode", Boolean.FALSE), //No I18N
	SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES("signin.failure.notifiable.error.codes", null), //No I18N
	SIGNUP_PHONENUMBER_REQUIRED("signup.phonenumber.required", Boolean.FALSE), //No I18N
	SKIP_APPACCOUNT_ADMIN_ORG_USERROLE_UPDATE_SUPPORTED_TYPES("skip.appaccount.admin.org.userrole.update.supported.types", Collections.emptyList(), Integer.class), //No I18N
	SKIP_CHANGE_USER_ROLE_WHEN_APPACCOUNT_MEMBER_ROLE_AS_ADMIN("skip.change.user.role.when.appaccount.member.role.as.admin", Collections.emptyList()), //No I18N
	SKIP_PARENT_FOR_INVITE("skip.parent.for.invite", null), //No I18N
	SKIP_PARENT_VALIDATION("skip.parent.validation", "false"), //No I18N
	SKIP_REFERRER_DOMAINS("skip.referrer.domains", Pattern.compile("(?!)")), //No I18N
	SMART_TICKET_DELETE("smart.ticket.delete", Boolean.FALSE), //No I18N
	SMART_TICKET_DELETE_MAX_DAYS("smart.ticket.delete.max.days", 30L), //No I18N
	SMART_TICKET_DELETE_MIN_DAYS("smart.ticket.delete.min.days", 2L), //No I18N
	SMART_TICKET_DELETE_USE_IAM2_MC("smart.ticket.delete.use.iam2.mc", Boolean.FALSE), //No I18N
	SMS_EXECUTOR_HIGH_LOAD_CORE_POOL_SIZE("sms.executor.high.load.core.pool.size", 20), //No I18N
	SMS_EXECUTOR_HIGH_LOAD_HANDLING_TIMEOUT("sms.executor.high.load.handling.timeout", 60), //No I18N
	SMS_EXECUTOR_HIGH_QUEUE_OCCUPANCY_LOWER_LIMIT("sms.executor.high.queue.occupancy.lower.limit", 70), //No I18N
	SMS_EXECUTOR_LOW_LOAD_CORE_POOL_SIZE("sms.executor.low.load.core.pool.size", 5), //No I18N
	SMS_EXECUTOR_LOW_LOAD_HANDLING_TIMEOUT("sms.executor.low.load.handling.timeout", 60), //No I18N
	SMS_EXECUTOR_LOW_QUEUE_OCCUPANCY_UPPER_LIMIT("sms.executor.low.queue.occupancy.upper.limit", 30), //No I18N
	SMS_EXECUTOR_MEDIUM_LOAD_CORE_POOL_SIZE("sms.executor.medium.load.core.pool.size", 10), //No I18N
	SMS_EXECUTOR_MEDIUM_LOAD_HANDLING_TIMEOUT("sms.executor.medium.load.handling.timeout", 60), //No I18N
	SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_LOWER_LIMIT("sms.executor.medium.queue.occupancy.lower.limit", 30), //No I18N
	SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_UPPER_LIMIT("sms.executor.medium.queue.occupancy.upper.limit", 70), //No I18N
	SMS_SPAM_VALIDATION_TIMEOUT("sms.spam.validation.timeout", 5000), //No I18N
	SMS_TERMS_LATEST_VERSION("sms.terms.latest.version", 1), //No I18N
	SMS_THRESHOLD_BASED_CAPTCHA_PERCENT("sms.threshold.based.captcha.percent", 80), //No I18N
	SMS_TIMEOUT("sms.timeout", 10000), //No I18N
	SORG_INVITATION_REJECT_LIMIT("sorg.invitation.reject.limit", 3), //No I18N
	SORG_INVITATION_STATUS_CHECK_SKIP_TYPES("sorg.invitation.status.check.skip.types", null), //No I18N
	SORG_MEMBER_RETENTION_ENABLED_SERVICES("sorg.member.retention.enabled.services", null), //No I18N
	SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES("sorg.migrate.to.org.supported.types", Collections.emptyList(), Integer.class), //No I18N
	SPACES_DISABLE_API_AUTH_CHECK("spaces.disable.api.auth.check", null), //No I18N
	SUPPORTED_LANGUAGES("supported.languages", "en"), //No I18N
	SUPPORT_EMAILID("support.emailid", null), //No I18N
	SUSPISIOUS_LOGIN_LEARN_MORE("suspisious.login.learn.more", null), //No I18N
	SYNC_SORG_APPACCOUNT("sync.sorg.appaccount", Boolean.FALSE), //No I18N
	SYSTEM_RESOURCE_AUDIT_ROOT_RESOURCENAME("system.resource.audit.root.resourcename", null), //No I18N
	TELESIGNAPI_CUSTOMERID("telesignapi.customerid", null), //No I18N
	TELESIGNAPI_RESTAPI_KEY("telesignapi.restapi.key", null), //No I18N
	TELESIGNAPI_RESTURL("telesignapi.resturl", null), //No I18N
	TELESIGN_NONCE_ENABLED("telesign.nonce.enabled", Boolean.FALSE), //No I18N
	TELESIGN_RETRY_DURATION_THRESHOLD("telesign.retry.duration.threshold", 30), //No I18N
	TELESIGN_SHA256_ENABLED("telesign.sha256.enabled", Boolean.FALSE), //No I18N
	TEMP_ACCESS_PARENT_VALIDATION_ENABLED_SERVICES("temp.access.parent.validation.enabled.services", null), //No I18N
	TENCENT_SMS_URL("tencent.sms.url", null), //No I18N
	TENCENT_VOICE_URL("tencent.voice.url", null), //No I18N
	TFA_BANNER_ONE_AUTH_URL("tfa.banner.one.auth.url", null), //No I18N
	TFA_GAUTH_SECRETKEY_LABEL("tfa.gauth.secretkey.label", null), //No I18N
	TFA_HELP_DOCUMENT("tfa.help.document", null), //No I18N
	TFA_STATUS_V1_ENABLED("tfa.status.v1.enabled", Boolean.FALSE), //No I18N
	TFA_TOTP_CODE_SIZE("tfa.totp.code.size", 6), //No I18N
	TFA_TOTP_HMACALGO("tfa.totp.hmacalgo", "HmacSHA1"), //No I18N
	TFA_TOTP_TIME_PERIOD("tfa.totp.time.period", 30), //No I18N
	TFA_TOTP_TRY_RANGE("tfa.totp.try.range", 1), //No I18N
	TFA_TRUSTED_DAYS("tfa.trusted.days", 30), //No I18N
	TICKET_EXPIRY_DAYS("ticket.expiry.days", 7), //No I18N
	TICKET_EXPIRY_HOURS("ticket.expiry.hours", 24), //No I18N
	TICKET_IDLE_SESSION_TIMEOUT_MINS("ticket.idle.session.timeout.mins", -1), //No I18N
	TMP_MOBILE_TIME_VALIDITY("tmp.mobile.time.validity", 15), //No I18N
	TMP_SECRETKEY_TIME_VALIDITY("tmp.secretkey.time.validity", 10), //No I18N
	TMP_TOKEN_VALIDTY("tmp.token.validty", 15), //No I18N
	TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS("transaction.enabled.for.smartgroup.tasks", Boolean.FALSE), //No I18N
	TRANSACTION_TIMEOUT_FOR_SMARTGROUP_TASKS_IN_SECONDS("transaction.timeout.for.smartgroup.tasks.in.seconds", 300), //No I18N
	TRUSTED_COOKIE_VALIDITY("trusted.cookie.validity", 30), //No I18N
	TRUSTED_CORS_DOMAINS("trusted.cors.domains", Pattern.compile("(?!)")), //No I18N
	TRUSTED_DEVICES_CONFIRMATION_PERIOD("trusted.devices.confirmation.period", 30), //No I18N
	UNAPPROVED_USER_RETENTION_DAYS("unapproved.user.retention.days", 30), //No I18N
	UNCONFIRMED_EMAIL_NOTIFY_DAYS("unconfirmed.email.notify.days", null), //No I18N
	UPDATE_ADMIN_ROLE_SYNC_SUPPORTED_TYPES("update.admin.role.sync.supported.types", null), //No I18N
	URIS_DISABLE_API_AUTH_CHECK("uris.disable.api.auth.check", null), //No I18N
	URIS_WHITELISTING_API_AUTH_CHECK("uris.whitelisting.api.auth.check", null), //No I18N
	URI_USER_MIGRATION_HEADER("uri.user.migration.header", null), //No I18N
	USER_AUDIT_ALERT_LIMIT("user.audit.alert.limit", 100L), //No I18N
	USER_BLOCKED_EMAIL_DOMAINS("user.blocked.email.domains", null), //No I18N
	USER_CACHE_KEY_EXPIRE_VALUE("user.cache.key.expire.value", 86400L), //No I18N
	USER_GEO_IP_VALIDATION_ENABLE("user.geo.ip.validation.enable", Boolean.FALSE), //No I18N
	USER_GEO_LOCATION_VALIDATION_ENABLE("user.geo.location.validation.enable", Boolean.FALSE), //No I18N
	USER_ORG_TRANSFER_SUPPORTED_SERVICES("user.org.transfer.supported.services", null), //No I18N
	USER_ROLE_AUTHORIZED_ZIDS("user.role.authorized.zids", null), //No I18N
	USE_ARM_SERVRE("use.arm.servre", Boolean.FALSE), //No I18N
	USE_MEMCACHE("use.memcache", Boolean.TRUE), //No I18N
	USE_STATIC_COMPRESSEDFILES("use.static.compressedfiles", Boolean.FALSE), //No I18N
	VALIDATE_AGENT_MILESTONES("validate.agent.milestones", null), //No I18N
	VALIDATE_INVITATION_ON_DIGEST_VALIDATION("validate.invitation.on.digest.validation", 0), //No I18N
	WEBAUTHN_RELYING_PARTY_NAME("webauthn.relying.party.name", null), //No I18N
	WEBAUTHN_VALIDATION_TIMEOUT("webauthn.validation.timeout", 300000L), //No I18N
	WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD("weblogin.max.monitoraccount.threshold", 100L), //No I18N
	WEBLOGIN_MAX_THRESHOLD("weblogin.max.threshold", 100L), //No I18N
	WORK_ADDRESS_ONLY_SUPPORTED_ZOIDS("work.address.only.supported.zoids", null), //No I18N
	ZERO_INCLUDES_MOBILE_NUMBER_COUNTRIES("zero.includes.mobile.number.countries", null), //No I18N
	ZLABS_URL("zlabs.url", null), //No I18N
	ZOHOONE_ENABLE_INMEMORY_CACHE("zohoone.enable.inmemory.cache", Boolean.FALSE), //No I18N
	ZOHOONE_INTERNAL_SERVER_URL("zohoone.internal.server.url", null), //No I18N
	ZOHOONE_SERVER_URL("zohoone.server.url", null), //No I18N
	ZOHO_OFFICE_ADDRESS_I18N_KEY("zoho.office.address.i18n.key", null); //No I18N

	private static final Logger LOGGER = Logger.getLogger(AccountsConfiguration.class.getName());

	public static final String CONFIGURATION_FILE = "accounts-configuration.properties"; //No I18N

	private static volatile Map<String, String> configurations = null;

	private final String configName;
	private final Object defaultValue;
	private final Class<?> elementType;

	/**
	 * The configured value split at commas, refreshed each time the configuration is loaded.
	 */
	public List<String> valueList;

	AccountsConfiguration(String configName, Object defaultValue) {
		this(configName, defaultValue, null);
	}

	/**
	 * A list configuration whose entries are of the given type.
	 */
	AccountsConfiguration(String configName, Object defaultValue, Class<?> elementType) {
		this.configName = configName;
		this.defaultValue = defaultValue;
		this.elementType = elementType;
		this.valueList = defaultValue instanceof String ? split((String) defaultValue) : Collections.<String>emptyList();
	}

	public String getConfigName() {
		return configName;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * The configured value converted to the type of the default, or the default when the key is not
	 * configured.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		if (elementType != null) {
			String value = getConfigurationValue(configName);
			if (value != null) {
				List<Object> entries = new ArrayList<Object>();
				for (String entry : split(value)) {
					entries.add(elementType == Integer.class ? convertValue(entry, Integer.valueOf(0)) : entry);
				}
				return (T) entries;
			}
		}
		return (T) getConfigurationTyped(configName, defaultValue);
	}

	public boolean hasValue() {
		String value = getConfigurationValue(configName);
		return value != null && !value.trim().isEmpty();
	}

	public String toStringValue() {
		Object value = getValue();
		return value == null ? null : value.toString();
	}

	public boolean toBooleanValue() {
		Object value = getValue();
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value).trim());
	}

	public int toIntValue() {
		Object value = getValue();
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public long toLongValue() {
		Object value = getValue();
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
	}

	public int daysToSeconds() {
		return toIntValue() * 24 * 60 * 60;
	}

	public long daysToMillSeconds() {
		return daysToLongMillSeconds();
	}

	public long daysToLongMillSeconds() {
		return toLongValue() * 24L * 60L * 60L * 1000L;
	}

	public int hoursToSeconds() {
		return toIntValue() * 60 * 60;
	}

	public long hoursToMilliSeconds() {
		return toLongValue() * 60L * 60L * 1000L;
	}

	public int minsToMillSeconds() {
		return toIntValue() * 60 * 1000;
	}

	/**
	 * Whether value is one of the comma separated entries of this configuration.
	 */
	public boolean checkCommaSpearatedList(String value, boolean ignoreCase) {
		return checkCommaSeparatedList(configName, value, ignoreCase);
	}

	public List<String> getPartitionedValueAsList() {
		return getPartitionedValueAsList(configName);
	}

	/**
	 * The configured value, so that a constant can stand where its value is expected.
	 */
	@Override
	public String toString() {
		String value = toStringValue();
		return value != null ? value : name();
	}

	/**
	 * Loads the configuration file; the configuration counts as inited once it is read.
	 */
	public static synchronized void initConfiguration() {
		File file = getConfigurationFile();
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Accounts configuration not loaded from {0}: {1}", new Object[] {file, e.getMessage()}); //No I18N
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : props.stringPropertyNames()) {
			map.put(name, props.getProperty(name));
		}
		configurations = map;
		for (AccountsConfiguration conf : values()) {
			conf.valueList = conf.getPartitionedValueAsList();
		}
		LOGGER.log(Level.INFO, "Accounts configuration loaded from {0} : {1} entries", new Object[] {file, map.size()}); //No I18N
	}

	public static boolean isInited() {
		return configurations != null;
	}

	/**
	 * Drops the loaded configuration and reads the file again, so that changed values take effect.
	 */
	public static synchronized void clearConfiguration() {
		configurations = null;
		initConfiguration();
	}

	static File getConfigurationFile() {
		String confDir = System.getProperty("conf.dir"); //No I18N
		if (confDir == null) {
			confDir = System.getProperty("server.home", ".") + File.separator + "conf"; //No I18N
		}
		return new File(confDir, CONFIGURATION_FILE);
	}

	private static Map<String, String> getConfigurations() {
		Map<String, String> map = configurations;
		if (map == null) {
			initConfiguration();
			map = configurations;
		}
		return map != null ? map : Collections.<String, String>emptyMap();
	}

	/**
	 * The configured value of configName, or null when it is not configured.
	 */
	public static String getConfigurationValue(String configName) {
		return configName == null ? null : getConfigurations().get(configName);
	}

	/**
	 * The configured entry of configName in the form an app's configuration is kept in; null when
	 * it is not configured.
	 */
	public static AppResourceProto.App.Configuration getConfiguration(String configName) {
		String value = getConfigurationValue(configName);
		return value == null ? null : AppResourceProto.App.Configuration.newBuilder().setConfigName(configName).setConfigValue(value).build();
	}

	/**
	 * Every configured entry, by its name, in the form an app's configuration is kept in.
	 */
	public static Map<String, AppResourceProto.App.Configuration> getAllConfigurations() {
		Map<String, AppResourceProto.App.Configuration> all = new HashMap<String, AppResourceProto.App.Configuration>();
		for (Map.Entry<String, String> entry : getConfigurations().entrySet()) {
			all.put(entry.getKey(), AppResourceProto.App.Configuration.newBuilder().setConfigName(entry.getKey()).setConfigValue(entry.getValue()).build());
		}
		return all;
	}

	public static String getConfiguration(String configName, String defaultValue) {
		String value = getConfigurationValue(configName);
		return value != null ? value : defaultValue;
	}

	/**
	 * The configured value of configName converted to the type of defaultValue, or defaultValue when
	 * it is not configured.
	 */
	public static <T> T getConfigurationTyped(String configName, T defaultValue) {
		String value = getConfigurationValue(configName);
		return value != null ? convertValue(value.trim(), defaultValue) : defaultValue;
	}

	/**
	 * Converts value to the type of defaultValue: Boolean, Integer, Long, Short, Double, Float, a
	 * Pattern, a List or Set of comma separated entries (typed as the default's first entry), else
	 * the String itself.
	 * A value that does not parse gives the default.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertValue(String value, T defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			Object converted;
			if (defaultValue instanceof Boolean) {
				converted = Boolean.valueOf(value.trim());
			} else if (defaultValue instanceof Integer) {
				converted = Integer.valueOf(value.trim());
			} else if (defaultValue instanceof Long) {
				converted = Long.valueOf(value.trim());
			} else if (defaultValue instanceof Short) {
				converted = Short.valueOf(value.trim());
			} else if (defaultValue instanceof Double) {
				converted = Double.valueOf(value.trim());
			} else if (defaultValue instanceof Float) {
				converted = Float.valueOf(value.trim());
			} else if (defaultValue instanceof Pattern) {
				converted = Pattern.compile(value);
			} else if (defaultValue instanceof Collection) {
				Collection<?> defaults = (Collection<?>) defaultValue;
				Object sample = defaults.isEmpty() ? null : defaults.iterator().next();
				Collection<Object> entries = defaultValue instanceof Set ? new HashSet<Object>() : new ArrayList<Object>();
				for (String entry : split(value)) {
					entries.add(sample != null && !(sample instanceof String) ? convertValue(entry, sample) : entry);
				}
				converted = entries;
			} else {
				converted = value;
			}
			return (T) converted;
		} catch (IllegalArgumentException e) { // a PatternSyntaxException too
			LOGGER.log(Level.WARNING, "Configured value {0} does not match the default {1}", new Object[] {value, defaultValue}); //No I18N
			return defaultValue;
		}
	}

	/**
	 * Whether value is one of the comma separated entries configured under configName.
	 */
	public static boolean checkCommaSeparatedList(String configName, String value, boolean ignoreCase) {
		if (value == null) {
			return false;
		}
		for (String entry : getPartitionedValueAsList(configName)) {
			if (ignoreCase ? entry.equalsIgnoreCase(value) : entry.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The comma separated entries configured under configName, trimmed, empty ones left out; an empty
	 * list when it is not configured.
	 */
	public static List<String> getPartitionedValueAsList(String configName) {
		String value = getConfigurationValue(configName);
		if (value == null) {
			AccountsConfiguration conf = forConfigName(configName);
			value = conf != null && conf.defaultValue instanceof String ? (String) conf.defaultValue : null;
		}
		return value == null ? new ArrayList<String>() : split(value);
	}

	private static AccountsConfiguration forConfigName(String configName) {
		for (AccountsConfiguration conf : values()) {
			if (conf.configName.equals(configName)) {
				return conf;
			}
		}
		return null;
	}

	private static List<String> split(String value) {
		List<String> entries = new ArrayList<String>();
		for (String entry : Arrays.asList(value.split(","))) {
			if (!entry.trim().isEmpty()) {
				entries.add(entry.trim());
			}
		}
		return entries;
	}
}
