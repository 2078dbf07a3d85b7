package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.conf.Configuration;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public interface AccountsInternalConst {

	public static final Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());

	public static enum OAuthRestrictedType {
		normal_client(0),
		org_client(1),
		restricted_org_client(2);
		
		private int type = 0;
		
		private OAuthRestrictedType(int type) {
			this.type = type;
		}
		
		public int getType() { return this.type; }
		
		/**
		 * An unknown type falls back to normal_client instead of failing.
		 */
		public static OAuthRestrictedType getByType(int type) {
			for(OAuthRestrictedType oa: values()) {
				if(type == oa.getType()) {
					return oa;
				}
			}
			return OAuthRestrictedType.normal_client;
		}
	}
	
	public static enum MessagingSystems {
		MQ, IAMKafka, LogsQueue
	}
	
	public static enum KafkaTopics {
		AccountsAudit("zqkf01_accounts_aaudit_0"), AccountsValidationAudit("zqkf01_accounts_avaudit_0"), AccountsUserServiceAudit(true, "zqkf01_accounts_ct1_ausaudit_0,zqkf01_accounts_ct2_ausaudit_0"),
		AccountsVerificationAudit("zqkf01_accounts_aveaudit_0"), AccountsNotification("zqkf01_accounts_anaudit_0"), AccountsTicketValidation("zqkf01_accounts_tvaudit_0"), 
		AccountsAuditDCSpecific(true, "zqkf01_accounts_ct1_dcaaudit_0,zqkf01_accounts_ct2_dcaaudit_0"), AccountsRarnAudit;

		private String topicName;
		private String queueTopicName;
		private String confPrefix = "lq.topicname.";
		private boolean isDCSpecific = false;

		/**
		 * This constant has no queue name, so getTopicName(LogsQueue) returns null for it.
		 */
		private KafkaTopics() {
			this.topicName = name();
		}
		
		KafkaTopics(String queueTopicName) {
			this(false, queueTopicName);
		}
		
		/**
		 * This runs during enum class initialization and makes a configuration GET for
		 * "lq.topicname.<NAME>". A stored value there takes precedence over the default passed in.
		 */
		KafkaTopics(boolean isDCSpecific, String queueTopicName) {
			String confTopic = null;
			this.isDCSpecific = isDCSpecific;
			if(Util.isValid(queueTopicName)) {
				try {
					AppResourceProto.App.Configuration conf = AppResource.getConfigurationURI("AaaServer", confPrefix+name()).GET();
					if(conf != null) {
						confTopic = conf.getConfigValue();
					}
					// The list is the stored value if it is valid, otherwise the default. The last
					// comma-separated entry whose name contains de.name, ignoring case, wins. For
					// example, with the default
					// "zqkf01_accounts_ct1_ausaudit_0,zqkf01_accounts_ct2_ausaudit_0" and de.name
					// "ct2", the second entry is kept. If nothing matches, the whole list remains.
					if(isDCSpecific) {
						String dcName = Configuration.getString("de.name");
						if(!IAMUtil.isValid(confTopic)) {
							confTopic = queueTopicName;
						}
						String[] tempTopics = confTopic.split(",");
						for(String tempTopic : tempTopics) {
							if(tempTopic.toLowerCase().contains(dcName.toLowerCase())) {
								confTopic = tempTopic;
							}
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception when getting lq name"+name().toLowerCase()+"value:"+ topicName, e);
				}	
				if(Util.isValid(confTopic)) {
					this.queueTopicName = confTopic;
				} else {
					this.queueTopicName = queueTopicName;
				}
			}
			this.topicName = name();
		}

		/**
		 * Only LogsQueue uses the configured queue name. Other systems use the constant's own
		 * name.
		 */
		public String getTopicName(MessagingSystems ms) {
			if(ms == MessagingSystems.LogsQueue) {
				return queueTopicName;
			}
			return this.topicName;
		}

		public String getVirtualTopicName() {
			return this.topicName;
		}

		/**
		 * The in-memory name changes before the save is tried. If the save fails, the new name is
		 * still used until restart.
		 */
		public synchronized void setQueueTopicName(String newTopicName) {
			this.queueTopicName = newTopicName;
			try {
				AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(confPrefix+name()).setConfigValue(newTopicName).build();
				AppResource.getConfigurationURI("AaaServer", confPrefix+name()).POSTONPUT(config);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when posting name"+name().toLowerCase()+"value:"+ topicName, e);
			}	
			LOGGER.log(Level.INFO, "Updating topic name {0} value:{1}", new Object[] {name().toLowerCase(), topicName});
		}

		/**
		 * The lookup ignores case and returns null on no match. topicName must not be null.
		 * Constants with a null queue name never match under LogsQueue.
		 */
		public static KafkaTopics getKafkaTopic(String topicName, MessagingSystems ms) {
			for (KafkaTopics kt : KafkaTopics.values()) {
				if(topicName.equalsIgnoreCase(kt.getTopicName(ms))) {
					return kt;
				}
			}
			return null;
		}
	}
	
	public static enum KafkaKeys {
		ARM_LOGS_QUEUE_RETRY("ARM_LOGS_QUEUE_RETRY");

		final String keyName;
		private KafkaKeys(String name) {
			this.keyName = name;
		}

		public String getName() {
			return this.keyName;
		}
	}
	
	public static enum KafkaTopicType {
		@Deprecated UserAudit(KafkaTopics.AccountsAudit),RegistrationAudit(KafkaTopics.AccountsAudit),
		AppAccountMemberAudit(KafkaTopics.AccountsAudit),ClientUserAudit(KafkaTopics.AccountsAudit),
		ClientAppAccountMemberAudit(KafkaTopics.AccountsAudit), TransMailAudit(KafkaTopics.AccountsAudit),
		OrgAudit(KafkaTopics.AccountsAudit),MailContentSPAMAudit(KafkaTopics.AccountsAudit),
		UserValidationAudit(KafkaTopics.AccountsAudit),MailClientAudit(KafkaTopics.AccountsVerificationAudit),
		OAuthAudit(KafkaTopics.AccountsVerificationAudit),UserAppAudit(KafkaTopics.AccountsVerificationAudit),	
		AccountCloseAudit(KafkaTopics.AccountsVerificationAudit),TFAAudit(KafkaTopics.AccountsVerificationAudit),
		MFAAudit(KafkaTopics.AccountsVerificationAudit),SignInFailedAudit(KafkaTopics.AccountsVerificationAudit), 
		SignUpFailedAudit(KafkaTopics.AccountsVerificationAudit),ClientOAuthAudit(KafkaTopics.AccountsVerificationAudit),
		MailClientFailedAudit(KafkaTopics.AccountsVerificationAudit),ClientMailClientAudit(KafkaTopics.AccountsVerificationAudit),
		RadiusAuthAudit(KafkaTopics.AccountsTicketValidation), ApiAudit(KafkaTopics.AccountsValidationAudit), CampaignCRMSynFailedAudit(KafkaTopics.AccountsValidationAudit),
		AccountUpdateAudit(KafkaTopics.AccountsValidationAudit),
		ZAIDSMSAudit(KafkaTopics.AccountsValidationAudit), ResourceAudit(KafkaTopics.AccountsValidationAudit),
		SystemResourceAudit(KafkaTopics.AccountsValidationAudit), UserAuditSignUp(KafkaTopics.AccountsValidationAudit),UserSignInAudit(KafkaTopics.AccountsValidationAudit),FeatureStatisticsAudit(KafkaTopics.AccountsValidationAudit),
		CRMUserSignupNotification(KafkaTopics.AccountsNotification),CRMOrgCreationNotification(KafkaTopics.AccountsNotification),
		CRMUserStatusSyncNotification(KafkaTopics.AccountsNotification),
		UserAppServiceAudit(KafkaTopics.AccountsTicketValidation),ReAuthSuccessAudit(KafkaTopics.AccountsTicketValidation),
		ReAuthFailureAudit(KafkaTopics.AccountsTicketValidation),ACSTokenAudit(KafkaTopics.AccountsRarnAudit),
		InternalOAuthAudit(KafkaTopics.AccountsVerificationAudit),InternalOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		ExternalOAuthAudit(KafkaTopics.AccountsVerificationAudit),ExternalOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		MobileOAuthAudit(KafkaTopics.AccountsVerificationAudit),MobileOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		UserZaaidZsoidAudit(KafkaTopics.AccountsUserServiceAudit);
		
		private KafkaTopics kt;
		
		/**
		 * The setting is read once, at class initialization. If it is set to anything other than
		 * the skip marker, every type goes to that single topic. The marker check ignores case,
		 * but valueOf needs an exact constant name. Any other value throws, and the enum fails to
		 * initialize.
		 */
		private KafkaTopicType(KafkaTopics kt) {
			
			String commonKafkaTopicStr = AccountsConfiguration.getConfiguration("auditproxy.common.kafkatopic", null);
			
			if(IAMUtil.isValid(commonKafkaTopicStr))
			{
				if(!commonKafkaTopicStr.equalsIgnoreCase("skip_commontopic_assigning"))
				{
					KafkaTopics commonKafkaTopic = KafkaTopics.valueOf(commonKafkaTopicStr);
					this.kt = commonKafkaTopic;
				}
				else 
				{
					this.kt = kt;
				}
			}
			else 
			{
				this.kt = kt;
			}
		}
		
		/**
		 * For example, OrgAudit gives "_OrgAudit".
		 */
		public String getKeySuffix() {
			return "_"+this.name();
		}

		public String getTopicName(MessagingSystems ms) {
			return this.kt.getTopicName(ms);
		}
		
		public String getVirtualTopicName() {
			return this.kt.getVirtualTopicName();
		}

		public KafkaTopics getKafkaTopic() {
			return this.kt;
		}
	}

	public static enum UserActivityType {
		WebLogin,PasswordVerify, OAuthApi
	}

	public static enum OAuthLastActivityType {
		ClientZid, RefreshTokenAID
	}
	
	public static enum SystemRolesVsURL {

	    IAMUser("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,tfadetails.jsp,bitsetparser.jsp"),
	    ChangeHistoryViewer("changehistory.jsp"),
	    IAMOperator("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,systemconfig.jsp,deactivateaccount.jsp","/admin/deactivateaccount"),
	    SupportAdmin("confirmemail.jsp,deactivateaccount.jsp,reset_ips.jsp,reset_password.jsp","/admin/deactivateaccount,/admin/confirmemail,/admin/deleteIPs,/admin/resetpassword,/admin/deleteOrgIPs",IAMUser),
	    IAMServiceAdmin("userinfo.jsp,loginhistory.jsp,addaccount.jsp,roleinfo.jsp,oauthScope.jsp,addrole.jsp,oauthconfiguration.jsp,ticketmanagement.jsp,clientidcreation.jsp,confirmemail.jsp,reset_password.jsp,screen.jsp,mobileregistration.jsp,merge_orgs.jsp,secPrivateKey.jsp,clientportaljwt.jsp,clientscopes.jsp,tokeninfo.jsp","/admin/addaccount,/admin/deleterole,/admin/oauthconfiguration,/admin/oauthscope/add,/admin/addrole,/admin/deleteuserticket,/admin/clientidcreation,/admin/clientiddeletion,/admin/oauthscope/delete,/admin/confirmemail,/admin/resetpassword,/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete,/admin/oauthscope/subscope/add,/admin/mobileapp/create,/admin/mobileapp/edit,/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/outboundDomainConnectionSanity,/admin/clientscopes,/admin/bulkupdatescope,/admin/tokenInfo"),
	    SDAdmin("secPrivateKey.jsp,clearcacheinvoker.jsp","/admin/isckeyreg"),
	    OAuthAdmin("oauthScope.jsp,mobileregistration.jsp,iscscope.jsp,ticketmanagement.jsp,clientidcreation.jsp,restrictedScope.jsp,oauthconfiguration.jsp,auth2oauthconfiguration.jsp,clientportaljwt.jsp,clientscopes.jsp,tokeninfo.jsp", "/admin/oauthscope/add,/admin/oauthscope/delete,/admin/oauthscope/subscope/add,/admin/mobileapp/create,/admin/mobileapp/edit,/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,/admin/clientidcreation,/admin/clientiddeletion,/admin/restrictedScope/add,/admin/restrictedScope/delete,/admin/oauthconfiguration,/admin/auth2oauthconfiguration,/admin/outboundDomainConnectionSanity,/admin/clientscopes,/admin/bulkupdatescope,/admin/tokenInfo"),
	    IAMDomainAdmin("domainVerification.jsp","/admin/domain/verify"),
	    IAMEmailDomainViewer("viewemails.jsp","/support/domain/fetchemails,/support/domain/submit,/support/domain/clear"),
	    IAMSupportAdmin("closeaccount.jsp,dissociate_org.jsp,changehistory.jsp,enableanddisabletfa.jsp,restore_account.jsp,ticketmanagement.jsp,signin-history.jsp,passwordsupport.jsp,appaccountrole.jsp,defaultzsoid.jsp,orgcontact.jsp,appaccountdelete.jsp,domain.jsp,externalusers.jsp,deletegroup.jsp,pendinguser.jsp,digestinfo.jsp,emailops.jsp,securityqa.jsp,orgpolicy.jsp,screenname.jsp,userdevice.jsp,viewemails.jsp,closeappservice.jsp","/admin/closeaccount,/admin/memcache/clear,/admin/restoreaccount,/admin/assign-user-org,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/enabletfa,/admin/generaterec,/admin/getmfainfo,/admin/resettfa,/admin/smsstatus,/admin/deleteuserticket,/admin/dissociateuser,/admin/deleteorg,/support/email/fetch,/support/email/update,/support/domain/delete,/support/securityqa,/support/orgpolicy/fetch,/support/orgpolicy/update,/support/digest,/support/screenname/fetch,/support/screenname/update,/support/serviceorg/fetch,/support/serviceorg/set,/support/externalusers/fetch,/support/externalusers/update,/support/appaccount/fetch,/support/appaccount/update,/support/orgdetails/fetch,/support/orgdetails/update,/support/group/delete,/support/pendinguser/delete,/support/appaccountdeleter/delete,/support/userdevice/edit,/support/domain/fetchemails,/support/servicedetails/fetch,/support/servicedetails/close",SupportAdmin,IAMDomainAdmin,IAMEmailDomainViewer),
	    ClearCacheOperator("clearcacheinvoker.jsp",""),
	    IAMSystemAdmin("service_org_details.jsp,secret_keys.jsp,service.jsp,systemconfig.jsp,scheduler.jsp,dclocation/dclocations.jsp","/admin/dclocation/add,/admin/dclocation/delete,/admin/dclink/add,/admin/scheduler,/admin/sysconfig/add,/admin/sysconfig/update,/admin/sysconfig/delete"),
	    IAMCacheViewer("viewcache.jsp,clearmc.jsp","/admin/memcache/clear,/admin/memcache/loadmore"),
	    IAMCacheAdmin("redismessage.jsp,cluster/clusteradmin.jsp,cluster/clusterview.jsp,cluster/clusteredit.jsp,streamsetting.jsp", "/admin/redismsg,/admin/cluster/node/op,/admin/cluster/op,/admin/redisstreams/updateStream,/admin/redisstreams/changeStatus,/admin/redisstreams/updateEnabledServices",IAMCacheViewer),
	    IAMTemplateAdmin("screen.jsp,i18n.jsp","/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete,/admin/i18n/update"),
	    ComplianceAdmin(null,"/admin/api/system/roles"),
	    IAMDigestViewer("digestinfo.jsp"),
	    IAMTestAccountsAdmin("testaccounts.jsp","/admin/testaccount/check,/admin/testaccount/count,/admin/testaccount/close,/admin/testaccount/deactivate,/admin/testaccount/download"),
	    IAMRestViewer("rest.jsp","/admin/rest/get"),
		NICAdmin("nicadmin.jsp","/nicadmin/mobile/migration,/nicadmin/password/import"),
		NICSupport("nicadmin.jsp","/nicadmin/mobile/migration");
		
		private String urls = "/ui/admin/home.jsp";
		private HashSet<String> urlSet = null;

		/**
		 * This calls populateURLSet before the JSP list is assigned, so a role built only from JSP
		 * pages also gets "/ui/admin/home.jsp". For IAMDigestViewer the set is
		 * {"/ui/admin/home.jsp", "/ui/admin/digestinfo.jsp"}. If jspURLs is null or empty, urlSet
		 * stays null and the role allows nothing.
		 */
		SystemRolesVsURL(String jspURLs){
			if(isValid(jspURLs)) {
				populateURLSet();
				this.urls = jspURLs;
				populateJSURLSet();
			}
		}
		
		/**
		 * urls starts as the home page, so the servlet paths are appended and added as given. Then
		 * urls is replaced by the JSP list, whose entries get the "/ui/admin/" prefix. The home
		 * page is always allowed here, even when jspURLs is null, as for ComplianceAdmin.
		 */
		SystemRolesVsURL(String jspURLs, String servletUrls){
			if(isValid(servletUrls)) {
				this.urls += ","+servletUrls;
			}
			populateURLSet();
			if(isValid(jspURLs)) {
				this.urls = jspURLs;
				populateJSURLSet();
			}
		}

		/**
		 * Constructors run in declaration order, so every role passed here must be declared above
		 * the role that includes it. Their URL sets are copied in once, at class initialization.
		 */
		SystemRolesVsURL(String jspURLs, String servletUrls, SystemRolesVsURL... others) {
			if(isValid(servletUrls)) {
				this.urls += ","+servletUrls;
			}
			populateURLSet();
			if(isValid(jspURLs)) {
				this.urls = jspURLs;
				populateJSURLSet();
			}
			// urlSet is never null at this point, because populateURLSet always sees at least the
			// home page.
			for(SystemRolesVsURL other : others) {
				if(other.urlSet != null && !other.urlSet.isEmpty()) {
					this.urlSet.addAll(other.urlSet);
				}
			}
		}
		
		private void populateURLSet() {
			if(isValid(this.urls)) {
				String[] uris = urls.split(",");
				if(this.urlSet == null) {
					this.urlSet = new HashSet<String>();
				}
				for(String uri: uris) {
					if(!uri.isEmpty()) {
						this.urlSet.add(uri);
					}
				}
			}
		}

		private void populateJSURLSet() {
			if(isValid(this.urls)) {
				String[] uris = urls.split(",");
				if(this.urlSet == null) {
					this.urlSet = new HashSet<String>();
				}
				for(String uri: uris) {
					if(!uri.isEmpty()) {
						this.urlSet.add("/ui/admin/"+uri);
					}
				}
			}
		}
		
		/**
		 * This is null-safe, because a role built from an empty JSP list has no set.
		 */
		public boolean isAllowedURL(String url) {
			if(urlSet != null && !urlSet.isEmpty() && urlSet.contains(url)) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		
		private boolean isValid(String str) {
			return ((str != null ) && !str.isEmpty());
		}

		/**
		 * A request passes if any role it holds allows the exact URL string. Matching is
		 * case-sensitive, and no query string or trailing slash is stripped.
		 */
		public static boolean validateRole(HttpServletRequest request, String url) {
			for(SystemRolesVsURL role : values()) {
				if(!role.name().equals("IAMServiceAdmin")) {
					if(request.isUserInRole(role.name()) && role.isAllowedURL(url)) {
						return Boolean.TRUE;
					}
				} else {
					if(request.isUserInRole("IAMAdmininistrator") && role.isAllowedURL(url)) {
						return Boolean.TRUE;
					}
				}
			}
			return Boolean.FALSE;
		}
	}
	
	/**
	 * The numeric types are fixed codes, so they must not be renumbered.
	 */
	public static enum NewsLetterSubscriptionMode
	{
		    HIDE_FIELD_WITH_CHECKED(0),
		    SHOW_FIELD_WITH_CHECKED(1),
		    SHOW_FIELD_WITHOUT_CHECKED(2),
		    DOUBLE_OPT_IN(3);

		    private final int type;

		    NewsLetterSubscriptionMode(int type) {
		        this.type = type;
		    }

		    public int getType() {
		        return type;
		    }   
	}
}
