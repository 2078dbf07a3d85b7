package com.zoho.accounts.internal.util;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

// Nested status, type and topic constants, and enums for SAML name IDs, OAuth
// revoke reasons, restricted client types, Kafka topics and system roles.
public interface AccountsInternalConst
{

	public Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());

	static class SAMLNameId
	{

		public static enum NameIDs
		{
			EMAIL_ID(1, true), FIRST_NAME(2, true), LAST_NAME(3, true), FULL_NAME(4, true), USER_NAME(5, true);

			private int nameIdAsInt = -1;
			private boolean isNameID = false;

			private NameIDs(int id, boolean isnameID)
			{
				this.nameIdAsInt = id;
				this.isNameID = isnameID;
			}

			public int getID()
			{
				return this.nameIdAsInt;
			}

			public boolean isNameIDSupported()
			{
				return this.isNameID;
			}
		}

		/**
		 * Matching is case-insensitive against constant names, so "email_id" gives 1. A null,
		 * unknown or unsupported name gives -1.
		 */
		public static int getNameID(String nameId)
		{
			if (nameId != null)
			{
				for (NameIDs nd : NameIDs.values())
				{
					if (nd.isNameIDSupported() && nd.name().equalsIgnoreCase(nameId))
					{
						return nd.getID();
					}
				}
			}

			return -1;
		}
	}

	static class OAuthClientStatus
	{

		public final static int ACTIVE = 1;
		public final static int INACTIVE = 0;
		public final static int USER_INACTIVE = 2;
	}

	static class OAuthClientZidType
	{

		public final static int USER = 1;
		public final static int APPACCOUNT = 2;
		public final static int OIDC_CLIENT = 3;
		public final static int APP_VERIFY_PARENT_CLIENT = 4;
		public final static int APP_VERIFY_CHILD_CLIENT = 5;
	}

	static class OAuthRefreshTokenStatus
	{

		public final static int ACTIVE = 1;
		public final static int ORG_NOTACTIVATED = 0;
		public final static int MFA_INACTIVE = 2;
		public final static int CROSSORG_INACTIVE = 3;
		public final static int MOBILE_INTERNAL_INACTIVE = 4;

		/**
		 * Only ACTIVE chooses between internal and normal generation. ORG_NOTACTIVATED,
		 * MFA_INACTIVE and any unknown status fall back to GENERATE_REFRESH_TOKEN, even when
		 * isInternal is true.
		 */
		public static OAuthConstants.OAuthAuditOpeation getAuditStatusForGeneratingRefreshToken(int status, boolean isInternal)
		{
			if (status == ACTIVE)
			{
				return isInternal ? OAuthConstants.OAuthAuditOpeation.GENERATE_INT_REFRESH_TOKEN : OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
			}
			else if (status == CROSSORG_INACTIVE || status == MOBILE_INTERNAL_INACTIVE)
			{
				return OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN;
			}
			return OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
		}
	}

	static class OAuthApiTokenStatus
	{

		public final static int ACTIVE = 1;
		public final static int INTERNAL_INACTIVE = 2;
	}

	public static enum OAuthTokenRevokeReason
	{
		user_revoked, unknown_revoke, user_accesstoken_revoked, removal_by_throttler, restricted_scope_removal, oauth_admin_revoke, device_token_blocked, client_wl_blocked,

		password_reset_sso_token_removal, widget_ticket_revoke, widget_ticket_delete, password_reset, mobile_device_auto_revoke, mobile_client_migration, internal_client_migration,

		meeting_room_disabled;
		/**
		 * The reason string is the constant name, so renaming a constant changes the reason
		 * produced.
		 */
		public String getReason()
		{
			return name();
		}
	}

	public static enum OAuthRestrictedType
	{
		normal_client(0), org_client(1), restricted_org_client(2);
		private int type = 0;

		OAuthRestrictedType(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return this.type;
		}
		
		/**
		 * An unknown type falls back to normal_client rather than null.
		 */
		public static OAuthRestrictedType getByType(int type)
		{
			for(OAuthRestrictedType oa: values())
			{
				if(type == oa.getType())
				{
					return oa;
				}
			}
			return normal_client;
		}
	}
	
	public static enum MessagingSystems
	{
		MQ, IAMKafka, LogsQueue;
	}

	static enum KafkaTopics
	{

		AccountsAudit("zqkf01_accounts_aaudit_0"), AccountsValidationAudit("zqkf01_accounts_avaudit_0"), AccountsVerificationAudit("zqkf01_accounts_aveaudit_0"), AccountsNotification("zqkf01_accounts_anaudit_0"), AccountsTicketValidation("zqkf01_accounts_tvaudit_0");

		private String queueTopicName;
		private String topicName;
		private String confPrefix = "lq.topicname.";

		private KafkaTopics()
		{

		}

		// A configured queue topic name overrides the default one
		private KafkaTopics(String queueTopicName)
		{
			// This runs during enum initialization, once per constant, so a configuration read
			// happens when the class loads. If the read fails, it is logged and the built-in
			// default is used.
			String confTopic = null;
			if (Util.isValid(queueTopicName))
			{
				try
				{
					// The configuration key is the prefix plus the constant name, for example
					// "lq.topicname.AccountsAudit".
					AppResourceProto.App.Configuration conf = AppResource.getConfigurationURI("AaaServer", confPrefix + this.name()).GET();
					if (conf != null)
						confTopic = conf.getConfigValue();
				}
				catch (Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception when getting lq name" + this.name().toLowerCase() + "value:" + this.topicName, e);
				}
				if (Util.isValid(confTopic))
					this.queueTopicName = confTopic;
				else
					this.queueTopicName = queueTopicName;
			}
			// The non-queue name is always the constant's own name, for example "AccountsAudit".
			this.topicName = this.name();
		}

		/**
		 * Only LogsQueue uses the configurable name; MQ and IAMKafka get the constant name.
		 */
		public String getTopicName(MessagingSystems ms)
		{
			if (ms == MessagingSystems.LogsQueue)
				return this.queueTopicName;
			return this.topicName;
		}

		public String getVirtualTopicName()
		{
			return this.topicName;
		}

		/**
		 * The in-memory name changes first and is kept even if saving it to configuration fails.
		 * Saving uses the same key the constructor reads.
		 */
		public synchronized void setQueueTopicName(String newTopicName)
		{
			this.queueTopicName = newTopicName;

			try
			{
				AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(confPrefix + this.name()).setConfigValue(newTopicName).build();
				com.zoho.accounts.AppResource.getConfigurationURI("AaaServer", confPrefix + this.name()).POSTONPUT(config);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception when posting name" + this.name().toLowerCase() + "value:" + this.topicName, e);
			}

			LOGGER.log(Level.INFO, "Updating topic name {0} value:{1}", new Object[] { this.name().toLowerCase(), this.topicName });
		}

		/**
		 * Case-insensitive. topicName must be non-null, and null is returned when nothing matches.
		 */
		public static KafkaTopics getKafkaTopic(String topicName, MessagingSystems ms)
		{
			for (KafkaTopics kt : KafkaTopics.values())
			{
				if (topicName.equalsIgnoreCase(kt.getTopicName(ms)))
				{
					return kt;
				}
			}
			return null;
		}

	}

	/**
	 * Several audit types share one underlying topic. Audit type numbers are what
	 * getKafkaTopicType looks up, so each must stay unique.
	 */
	public static enum KafkaTopicType
	{
		@Deprecated UserAudit(2, KafkaTopics.AccountsAudit), RegistrationAudit(3, KafkaTopics.AccountsAudit), AppAccountMemberAudit(4, KafkaTopics.AccountsAudit), ClientUserAudit(6,
				KafkaTopics.AccountsAudit), ClientAppAccountMemberAudit(7, KafkaTopics.AccountsAudit), TransMailAudit(8, KafkaTopics.AccountsAudit), OrgAudit(9,
						KafkaTopics.AccountsAudit), MailContentSPAMAudit(24, KafkaTopics.AccountsAudit), UserValidationAudit(31, KafkaTopics.AccountsAudit),

		MailClientAudit(10, KafkaTopics.AccountsVerificationAudit), OAuthAudit(11, KafkaTopics.AccountsVerificationAudit), UserAppAudit(13,
				KafkaTopics.AccountsVerificationAudit), AccountCloseAudit(14, KafkaTopics.AccountsVerificationAudit), TFAAudit(15,
						KafkaTopics.AccountsVerificationAudit), MFAAudit(16, KafkaTopics.AccountsVerificationAudit), SignInFailedAudit(17,
								KafkaTopics.AccountsVerificationAudit), ClientOAuthAudit(23, KafkaTopics.AccountsVerificationAudit),
		MailClientFailedAudit(28, KafkaTopics.AccountsVerificationAudit),

		ApiAudit(1, KafkaTopics.AccountsValidationAudit), CampaignCRMSynFailedAudit(18, KafkaTopics.AccountsValidationAudit), ZidAudit(20,
				KafkaTopics.AccountsValidationAudit), AccountUpdateAudit(21, KafkaTopics.AccountsValidationAudit), ZAIDSMSAudit(22,
						KafkaTopics.AccountsValidationAudit), ResourceAudit(12, KafkaTopics.AccountsValidationAudit), UserAuditSignUp(5,
								KafkaTopics.AccountsValidationAudit), UserSignInAudit(25, KafkaTopics.AccountsValidationAudit), FeatureStatisticsAudit(29,
										KafkaTopics.AccountsValidationAudit),

		CRMUserSignupNotification(26, KafkaTopics.AccountsNotification), CRMOrgCreationNotification(27, KafkaTopics.AccountsNotification), CRMUserStatusSyncNotification(
				30, KafkaTopics.AccountsNotification),

		UserAppServiceAudit(32, KafkaTopics.AccountsTicketValidation);

		private int auditType;
		private KafkaTopics kt;

		private KafkaTopicType(int auditType, KafkaTopics kt)
		{
			this.auditType = auditType;
			this.kt = kt;
		}

		/**
		 * For example, OAuthAudit gives "_OAuthAudit". Renaming a constant changes the key.
		 */
		public String getKeySuffix()
		{
			return "_" + this.name();
		}

		public String getTopicName(MessagingSystems ms)
		{
			return this.kt.getTopicName(ms);
		}

		public String getVirtualTopicName()
		{
			return this.kt.getVirtualTopicName();
		}

		public int getAuditType()
		{
			return this.auditType;
		}

		/**
		 * Returns null for an unknown audit type.
		 */
		public static KafkaTopicType getKafkaTopicType(int type)
		{
			for (KafkaTopicType topicType : KafkaTopicType.values())
			{
				if (type == topicType.getAuditType())
				{
					return topicType;
				}
			}
			return null;
		}

	}

	public static enum UserActivityType
	{
		WebLogin, PasswordVerify, OAuthApi
	};

	public static enum SystemRolesVsURL
	{
		IAMUser("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,tfadetails.jsp"),
		ChangeHistoryViewer("changehistory.jsp"),
		IAMOperator("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,systemconfig.jsp,deactivateaccount.jsp", "/admin/deactivateaccount"),
		SupportAdmin("confirmemail.jsp,deactivateaccount.jsp,reset_ips.jsp,reset_password.jsp", "/admin/deactivateaccount,/admin/confirmemail,/admin/deleteIPs,/admin/resetpassword,/admin/deleteOrgIPs",IAMUser),
		IAMServiceAdmin("userinfo.jsp,loginhistory.jsp,addaccount.jsp,roleinfo.jsp,oauthScope.jsp,addrole.jsp,oauthconfiguration.jsp,ticketmanagement.jsp," + "clientidcreation.jsp,confirmemail.jsp," + "reset_password.jsp,screen.jsp,mobileregistration.jsp,merge_orgs.jsp,secPrivateKey.jsp", "/admin/addaccount,/admin/deleterole,/admin/oauthconfiguration,/admin/oauthscope/add,/admin/addrole,"
				+ "/admin/deleteuserticket,/admin/clientidcreation,/admin/clientiddeletion,/admin/oauthscope/delete," + "/admin/confirmemail,/admin/resetpassword,"
				+ "/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete," + "/admin/oauthscope/subscope/add," +
				// mobile app specific urls
				"/admin/mobileapp/create,/admin/mobileapp/edit," + "/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,"
				+ "/admin/org/fetchdetails,/admin/org/mergeOrgs," + "/admin/outboundDomainConnectionSanity"),
		SDAdmin("secPrivateKey.jsp,clearcacheinvoker.jsp", "/admin/isckeyreg"),
		OAuthAdmin("oauthScope.jsp,mobileregistration.jsp,iscscope.jsp,ticketmanagement.jsp,clientidcreation.jsp,restrictedScope.jsp,"
				+ "oauthconfiguration.jsp,auth2oauthconfiguration.jsp",
				"/admin/oauthscope/add,/admin/oauthscope/delete,/admin/oauthscope/subscope/add," + "/admin/mobileapp/create,/admin/mobileapp/edit,"
						+ "/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,"
						+ "/admin/clientidcreation,/admin/clientiddeletion," + "/admin/restrictedScope/add,/admin/restrictedScope/delete,"
						+ "/admin/oauthconfiguration,/admin/auth2oauthconfiguration," + "/admin/outboundDomainConnectionSanity"),
		IAMDomainAdmin("domainVerification.jsp", "/admin/domain/verify"),
		IAMEmailDomainViewer("viewemails.jsp", "/support/domain/fetchemails"),
		IAMSupportAdmin("closeaccount.jsp,dissociate_org.jsp,changehistory.jsp,"
				+ "enableanddisabletfa.jsp,restore_account.jsp,"
				+ "ticketmanagement.jsp,signin-history.jsp,"
				+ "passwordsupport.jsp,appaccountrole.jsp,defaultzsoid.jsp,orgcontact.jsp,appaccountdelete.jsp,"
				+ "domain.jsp,externalusers.jsp,deletegroup.jsp,pendinguser.jsp,digestinfo.jsp,emailops.jsp," + "securityqa.jsp,orgpolicy.jsp,"
				+ "screenname.jsp,userdevice.jsp,viewemails.jsp", "/admin/closeaccount,/admin/memcache/clear,/admin/restoreaccount,"
						+ "/admin/assign-user-org,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/enabletfa,/admin/generaterec,/admin/getmfainfo,/admin/resettfa,/admin/smsstatus,/admin/deleteuserticket,"
						+ "/admin/dissociateuser,/admin/deleteorg,/support/email/fetch,/support/email/update," + "/support/domain/delete,/support/securityqa,"
						+ "/support/orgpolicy/fetch,/support/orgpolicy/update,/support/digest," + "/support/screenname/fetch,/support/screenname/update,"
						+ "/support/serviceorg/fetch,/support/serviceorg/set,/support/externalusers/fetch," + "/support/externalusers/update,"
						+ "/support/appaccount/fetch,/support/appaccount/update," + "/support/orgdetails/fetch,/support/orgdetails/update,"
						+ "/support/group/delete,/support/pendinguser/delete,/support/appaccountdeleter/delete," + "/support/userdevice/edit,/support/domain/fetchemails",SupportAdmin,IAMDomainAdmin,IAMEmailDomainViewer),
		MarketingAdmin("newsletter.jsp,partners.jsp", "/partner"),
		LegalAdmin("tfadetails.jsp,signin-history.jsp", ""), ClearCacheOperator("clearcacheinvoker.jsp", ""),

		// System related URLs
		IAMSystemAdmin("service_org_details.jsp,secret_keys.jsp,service.jsp,systemconfig.jsp,scheduler.jsp,dclocation/dclocations.jsp",
				"/admin/dclocation/add,/admin/dclocation/delete,/admin/dclink/add,/admin/scheduler,/admin/sysconfig/add,/admin/sysconfig/update,/admin/sysconfig/delete"),
		IAMCacheAdmin("viewcache.jsp,clearmc.jsp,agentcachereport.jsp,tableForAgentCacheReport.jsp,mcs.jsp,redismessage.jsp,cluster/clusteradmin.jsp,cluster/clusterview.jsp,cluster/clusteredit.jsp,streamsetting.jsp",
				"/admin/redismsg,/admin/memcache/clear,/admin/cluster/node/op,/admin/cluster/op,/admin/redisstreams/updateStream,/admin/redisstreams/changeStatus,/admin/redisstreams/updateEnabledServices"),

		IAMCacheViewer("viewcache.jsp,clearmc.jsp","/admin/memcache/clear"),
		IAMTemplateAdmin("screen.jsp,i18n.jsp", "/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,"
				+ "/admin/screen/delete,/admin/i18n/update"), ComplianceAdmin(null, "/admin/api/system/roles"),

		IAMDigestViewer("digestinfo.jsp"), IAMPrivilegeView("userinfo.jsp"),

		IAMTestAccountsAdmin("testaccounts.jsp",
				"/admin/testaccount/check,/admin/testaccount/count" + ",/admin/testaccount/close,/admin/testaccount/deactivate,"
						+ "/admin/testaccount/download"),
		IAMPartnerAdmin("partner_signup.jsp", "/admin/partneraccount/add,/admin/partneraccount/update,/admin/partneraccount/uploadlogo" + ",/admin/partneraccount/configuration,"
				+ "/admin/partneraccount/deleteconfig");

		/**
		 * Starts as the home page so every role that populates its set can reach it. After
		 * construction this field holds only the last JSP list, not the servlet URLs.
		 */
		private String urls = "/ui/admin/home.jsp";
		private HashSet<String> urlSet = null;

		// JSP names are registered under /ui/admin/, servlet URLs as given
		private SystemRolesVsURL(String jspURLs)
		{
			// With no JSP list, nothing is registered, not even the home page, and isAllowedURL
			// always answers false. For IAMDigestViewer the set is {"/ui/admin/home.jsp",
			// "/ui/admin/digestinfo.jsp"}.
			if (isValid(jspURLs))
			{
				populateURLSet();
				urls = jspURLs;
				populateJSURLSet();
			}
		}

		private SystemRolesVsURL(String jspURLs, String servletUrls)
		{
			if (isValid(servletUrls))
			{
				urls += ("," + servletUrls);
			}
			// A null or empty JSP list still registers the home page and servlet URLs.
			// ComplianceAdmin ends with {"/ui/admin/home.jsp", "/admin/api/system/roles"}, and
			// LegalAdmin gets no servlet URLs.
			populateURLSet();
			if (isValid(jspURLs))
			{
				urls = jspURLs;
				populateJSURLSet();
			}
		}
		
		/**
		 * Constants passed as others must be declared above this one, since Java rejects a forward
		 * reference here. Their sets are copied once at construction, so IAMSupportAdmin also gets
		 * SupportAdmin's set, which already holds IAMUser's pages.
		 */
		private SystemRolesVsURL(String jspURLs, String servletUrls, SystemRolesVsURL...others)
		{
			if (isValid(servletUrls))
			{
				urls += ("," + servletUrls);
			}
			// Must run while urls still holds the home page and servlet URLs; the next step
			// overwrites urls with the JSP list. urls is never empty at this point, so urlSet is
			// non-null when others are merged below.
			populateURLSet();
			if (isValid(jspURLs))
			{
				urls = jspURLs;
				populateJSURLSet();
			}
			for(SystemRolesVsURL other : others)
			{
				if(other.urlSet!=null && !other.urlSet.isEmpty())
				{
					urlSet.addAll(other.urlSet);					
				}
			}
		}

		private void populateURLSet()
		{
			if (isValid(urls))
			{
				String uris[] = urls.split(",");
				if (urlSet == null)
				{
					urlSet = new HashSet<>();
				}
				for (String uri : uris)
				{
					// Empty pieces from doubled or trailing commas are skipped. Entries are not
					// trimmed, so a space in a list becomes part of the URL.
					if (!uri.isEmpty())
					{
						urlSet.add(uri);
					}
				}
			}
		}

		private void populateJSURLSet()
		{
			if (isValid(urls))
			{
				String uris[] = urls.split(",");
				if (urlSet == null)
				{
					urlSet = new HashSet<>();
				}
				for (String uri : uris)
				{
					if (!uri.isEmpty())
					{
						urlSet.add("/ui/admin/" + uri);
					}
				}
			}
		}

		/**
		 * Exact, case-sensitive match against the full path. No query string or trailing slash is
		 * stripped.
		 */
		public boolean isAllowedURL(String url)
		{
			if (urlSet != null && !urlSet.isEmpty())
			{
				if (urlSet.contains(url))
				{
					return true;
				}
			}
			return false;
		}

		private boolean isValid(String str)
		{
			return str != null && !str.isEmpty();
		}

		// IAMServiceAdmin URLs are matched for users in the IAMAdmininistrator role
		public static boolean validateRole(HttpServletRequest request, String url)
		{
			// Access is granted if any one role held by the request allows the URL. The request
			// must not be null.
			for (SystemRolesVsURL role : SystemRolesVsURL.values())
			{
				if (!role.name().equals("IAMServiceAdmin"))
				{
					if (request.isUserInRole(role.name()) && role.isAllowedURL(url))
					{
						return true;
					}
				}
				else if (request.isUserInRole("IAMAdmininistrator") && role.isAllowedURL(url))
				{
					return true;
				}
			}
			return false;
		}
	}

	public static enum NewsLetterSubscriptionMode
	{
		HIDE_FIELD_WITH_CHECKED(0), SHOW_FIELD_WITH_CHECKED(1), SHOW_FIELD_WITHOUT_CHECKED(2), DOUBLE_OPT_IN(3);

		private final int type;

		private NewsLetterSubscriptionMode(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return type;
		}
	}

}
