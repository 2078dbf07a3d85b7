package com.zoho.accounts.internal.util;

import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.internal.tasks.PortalBulkUsersChangeUserStatusJob;
import com.zoho.accounts.internal.tasks.PortalBulkUsersDeleteJob;
import com.zoho.accounts.internal.tasks.PortalDeleteJob;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.iam2.rest.CacheAPIRestProtoImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public interface AccountsInternalConst {

	static final Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());

	public static enum UserAgentDetails {
			
			//browername,imageclassname & isDeviceName-Key associated with the display name in.properties,
			// NOTE:To add a new device name we have to add the details into this enum 

			 CHROME("chrome", "googlechrome", "IAM.BROWSER.NAME.CHROME")
			,FIREFOX("firefox", "firefox", "IAM.BROWSER.NAME.FIREFOX")
			,OPERA("opera", "opera", "IAM.BROWSER.NAME.OPERA")
			,EDG("edg", "microsoftedge", "IAM.BROWSER.NAME.EDGE")
			,IE("ie", "internetexplorer", "IAM.BROWSER.NAME.IE")
			,SAFARI("safari", "safari", "IAM.BROWSER.NAME.SAFARI")
			,CLIQ("cliq", "zohocliq", "ZOHO.ZohoChat.DISP")
			,ARATTAI("arattai", "arattai", "ZOHO.ZohoArattai.DISP")
			,UNKNOWN("unknown", "browserunknown", "IAM.BROWSER.NAME.UNKNOWN")
			;

			private final String browserName;
			private final String browserImage;
			private final String i18NKey;

			private UserAgentDetails(String browserName, String browserImage, String i18NKey) {
				this.browserName = browserName;
				this.browserImage = browserImage;
				this.i18NKey = i18NKey;
			}

			public String getBrowserName() {
				return this.browserName;
			}

			public String getBrowserImage() {
				return this.browserImage;
			}

			public String getBrowserI18NKey() {
				return this.i18NKey;
			}

			/**
			 * Returns  the JSONObject Contains Device details(Like--browser_name,image classname and browser version)for the given user agent
			 *@param userAgent
			 * @return
			 */
			public static JSONObject getDetails(UserAgent userAgent) {
				JSONObject browserDetails = new JSONObject();
				try {
					// A null agent or the "Other" browser returns the unknown entry without
					// "version" or "bversion" keys.
					if (userAgent == null || "Other".equals(userAgent.getBrowserName())) {
						browserDetails.put("browser_name", I18NUtil.getMessage(UNKNOWN.getBrowserI18NKey()));
						browserDetails.put("browser_image", UNKNOWN.getBrowserImage());
						return browserDetails;
					}
					// Constants are tried in declaration order and the first whose browserName is
					// a substring of the lowercased name wins. A name containing both "chrome" and
					// "edg" therefore maps to CHROME, so reordering constants changes the result.
					for (UserAgentDetails bd : UserAgentDetails.values()) {
						if (userAgent.getBrowserName().toLowerCase().contains(bd.getBrowserName())) {
							browserDetails.put("browser_name", I18NUtil.getMessage(bd.getBrowserI18NKey()));
							browserDetails.put("browser_image", bd.getBrowserImage());
							browserDetails.put("version", userAgent.getBrowserMajorVersion());
							// Minor is appended only when it is not -1, and patch only when minor
							// was present. For example, 96/0/4664 gives "96.0.4664", 96/-1/5 gives
							// "96", and 96/2/-1 gives "96.2".
							browserDetails.put("bversion", userAgent.getBrowserMajorVersion() + (userAgent.getBrowserMinorVersion() > -1 ? ("." + userAgent.getBrowserMinorVersion() + (userAgent.getBrowserPatchVersion() > -1 ? "." + userAgent.getBrowserPatchVersion() : "")) : ""));
							return browserDetails;
						}
					}
					// If no constant matches, the result is also the unknown entry with no version
					// keys.
					browserDetails.put("browser_name", I18NUtil.getMessage(UNKNOWN.getBrowserI18NKey()));
					browserDetails.put("browser_image", UNKNOWN.getBrowserImage());
				} catch (Exception e) {
					AccountsInternalConst.LOGGER.log(Level.WARNING, "Error while searching the browser details ", e);
				}
				return browserDetails;
			}
		}

        public static enum SigninParam {
		
		 	/**
		 	 * Only SERVICEURL is marked for URL encoding; every other parameter is passed as is.
		 	 */
		 	SERVICENAME("servicename", false)
			,SERVICE_LANGUAGE("service_language", false)
			,CSS_URL("css_url", false)
			,HIDE_FP("hide_fp", false)
			,HIDE_FS("hide_fs", false)
			,HIDEZOHO("hidezoho", false)
			,HIDEGOOGLESIGNIN("hidegooglesignin", false)
			,HIDEFBCONNECT("hidefbconnect", false)
			,HIDELINKEDIN("hidelinkedin", false)
			,HIDEAZURE("hideazure", false)
			,HIDEAPPLE("hideapple", false)
			,HIDE_CHANGE("hide_change", false)
			,DARKMODE("darkmode", false)
			,EMAIL_READONLY("email_readonly", false)
			,ORGTYPE("orgtype", false)
			,LOAD_IFRAME("load_iframe", false)
			,SERVICEURL("serviceurl", true);

			private String paramName = null;
		
			private boolean isURLEncode = false;
		
			private SigninParam(String paramName, boolean isURLEncode){
				this.paramName = paramName;
				this.isURLEncode = isURLEncode;
			}
		
			public boolean getIsURLEncode() {
				return this.isURLEncode;
			}
		
			public String getParamName() {
				return this.paramName;
			}
		}
		
		public static enum JVMCacheUseCase {
			
			DomainSchedularCleaner{				
				@Override
				public void clearCache() {
					UnverifiedDomainCleaner.clearCache();
				}				
			},
			LauncherCacheCleaner{				
				@Override
				public void clearCache() {
					AppConfiguration.clearAllConfiguration();
					ServiceAPIAgentCacheImpl.clearLauncherInfoCache(null);
				}				
			},			
			DataCenterConfigurationCleaner{				
				@Override
				public void clearCache() {
					DataCenterConfiguration.clearCache();
				}				
			},
			CacheClusterCleaner{				
				@Override
				public void clearCache() {
					CacheAPIRestProtoImpl.reInitCacheConfigs();
					// The instance is checked first because it may be null, in which case only the
					// cache configs are re-initialised.
					if(RedisMessageInterface.getInstance() != null){
						RedisMessageInterface.getInstance().clear();
					}
				}				
			},
			;
			
			/**
			 * Cleaners run in declaration order. An exception from one stops the rest, because
			 * nothing here catches it.
			 */
			public static void clearAllCache() {
				JVMCacheUseCase[] useCases = JVMCacheUseCase.values();
				for (JVMCacheUseCase usecase : useCases) {
					usecase.clearCache();
				}
			}
			/**
			 * Every new constant must implement this, since the enum declares it abstract.
			 */
			public abstract void clearCache();
		}
		
		public static enum DetachEmailAction {

		DELETE_EMAIL(0),
		CLOSE_ACCOUNT(1);

		private int type = -1;

		private DetachEmailAction(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Returns null for a negative type or one no constant carries, so callers must handle
		 * null.
		 */
		public static DetachEmailAction getAction(int type) {
			if (type > -1) {
				DetachEmailAction[] actions = DetachEmailAction.values();
				for (DetachEmailAction action : actions) {
					if (action.getType() == type) {
						return action;
					}
				}
			}
			return null;
		}

	}
	
	public static enum AccountsEARLabel {

		IAM_SECRET_KEYLABEL("iamsecret"),
		RECOVERY_SECRET_KEYLABEL("recovery_secret"),
		JWT_AUTH_KEY_SECRET_LABEL("jwt.auth.key.secret.label"),
		DEVICE_TOTP_SECRET_LABEL("device.totp.secret.label"),
		ACCOUNTS_EAR_SECRET_LABEL("accounts.ear.secret.label"),
		CROSSDC_ACCOUNTS_EAR_SECRET_LABEL("crossdc.accounts.ear.secret.label"),
		ACCOUNTS_EAR_SECRET_LABEL_V2("accounts.ear.secret.label.v2"),
		OPENID_STATE_SECRET_LABEL("ZGOAUTHTSE"),
		IAM_AGENT_SECRET_KEYLABEL("iamagentsecret"),
		MDM_ENC_SECRET_LABEL("mdm.enc.secret.label");

		private AccountsEARLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		private String label = null;
	}

	/**
	 * Each constant pairs a signup field key with the field name used when pushing to CRM. Both
	 * strings are matched literally, so changing either breaks the mapping.
	 */
	static enum CRMPushSignupFields{
		MARKREF("ref_value", "MarkRef"),
		MOBILE("r_address/1.phone", "Mobile"),
		COUNTRY_CODE("country_code", "CountryCode"),
		SIGNUP_EDITION("signup_edition", "signup_edition"),
		ZIP_IP("x_tempIpCountry", "zip_ip"),
		EMPLOYEE_COUNT("x_employee_count", "EmployeeCount"),
		DESIGNATION("x_designation", "designation"),
		COMPANY_NAME("x_company_name", "company_name"),
		CITY("x_city","city"),
		LEAD_SOURCE("x_lead_source", "lead_source");

		private String signupFieldName;
		private String cdpFieldName;
		
		CRMPushSignupFields(String signupFieldName, String cdpFieldName) {
			this.signupFieldName = signupFieldName;
			this.cdpFieldName = cdpFieldName;
		}
		
		public String getSignupFieldName() {
			return this.signupFieldName;
		}
		
		public String getCdpFieldName() {
			return this.cdpFieldName;
		}
	}

	static enum CRMPushDataKey{
		USECASE("UseCase"),
		ZID("Zid"),
		SERVICE_NAME("ServiceName"),
		ADMIN_ZUID("AdminZuid"),
		NEW_OWNER_ZUID("NewOwnerZuid"),
		IP_ADDRESS("IP_address"),
		AUDITED_TIME("AuditedTime");

		private String key;
		
		CRMPushDataKey(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return this.key;
		}
	}

	public static enum PortalUserThreshold{
		SERVICE,
		PORTAL;
		/**
		 * The level is the constant's name, so renaming a constant changes the value callers see.
		 */
		public String getLevel(){
			return this.name();
		}
	}
	
	static enum DOMNode {
		HEADER(0), BODY(1),FOOTER(2);

		private int nodeId = -1;

		private DOMNode(int nodeId) {
			this.nodeId = nodeId;
		}

		public int getNodeId() {
			return this.nodeId;
		}

		/**
		 * Returns null for a negative or unmatched id, for example 3.
		 */
		public static DOMNode getNode(int nodeId) {
			if (nodeId > -1) {
				DOMNode[] nodes = DOMNode.values();
				for (DOMNode node : nodes) {
					if (node.getNodeId() == nodeId) {
						return node;
					}
				}
			}
			return null;
		}
	}

		public static enum PortalOneTimeJob {
 
		DELETE_CLIENTPORTAL("PortalDeleteJob", PortalDeleteJob.class),
		CHANGE_USER_STATUS_FOR_BULK_USERS("PortalBulkUsersChangeUserStatusJob", PortalBulkUsersChangeUserStatusJob.class),
		DELETE_BULK_USERS("PortalBulkUsersDeleteJob", PortalBulkUsersDeleteJob.class)
		;

		private final String portalOneTimeJob;
		/**
		 * The raw Class is stored as given; the job name string and the class are kept side by
		 * side and not checked against each other.
		 */
		private final Class portalOneTimeJobClass;

		private PortalOneTimeJob(String jobName, Class jobClass) {
			portalOneTimeJob = jobName;
			portalOneTimeJobClass = jobClass;
		}

		public String getPortalOneTimeJob() {
			return this.portalOneTimeJob;
		}

		public Class getPortalOneTimeJobClass() {
			return this.portalOneTimeJobClass;
		}
	}

	static enum MobileClientSessionPolicy {
		SET_EXP_FOR_ALL(0),SET_EXP_FOR_FEW(1),NO_EXP_FEW(2),NO_EXP_ALL(3);

		private int policyType;

        MobileClientSessionPolicy(int policyType){
			this.policyType = policyType;
		}

		public int getType() {
			return this.policyType;
		}

		/**
		 * Unlike the other lookups, an unmatched type never yields null: 7 or -1 falls back to
		 * NO_EXP_ALL.
		 */
		public static MobileClientSessionPolicy getSessionPolicy(int type) {
			MobileClientSessionPolicy[] policy = MobileClientSessionPolicy.values();
			for (MobileClientSessionPolicy p : policy) {
				if (p.getType() == type) {
					return p;
				}
			}
			return NO_EXP_ALL;
		}
	}

	static enum InvitationArgsData {
		ORG_NAME("ORG_NAME"),
		CALLBACK("callback"),
		INVITATION_LANGUAGE("invitation_language"),
		TEMPLATE_ID("TEMPLATE_ID"),
		DISPLAY_NAME("DISPLAY_NAME"),
		IS_UNVERIFIED_INVITATION("IS_UNVERIFIED_INVITATION"),
		SKIP_ADDINGTOSERVICEORG("skipAddingToServiceOrg"),
		PRE_CALLBACK("precallback"),
		EXPIRY_DAYS("EXPIRY_DAYS"),
		REPLY_TO("REPLY_TO"),
		MEMBER_ADDITION_MODE("member_addition_mode"),
		ADD_TO_ORG("ADD_TO_ORG"),
		ZOID("ZOID"),
		ZARID("zarid");

		private  static final List<String> KEY_NAMES;
		private String name;
        InvitationArgsData(String name){
			this.name = name;
		}

		static {
			List<String> names = new ArrayList<>();
			for (InvitationArgsData argsData : InvitationArgsData.values()){
				names.add(argsData.getKeyName());
			}
			KEY_NAMES = Collections.unmodifiableList(names);
		}

		public String getKeyName(){
			return this.name;
		}

		/**
		 * Matching is exact and case-sensitive. For example, "callback" is found but "CALLBACK" is
		 * not, while "ORG_NAME" is found.
		 */
		public static boolean containsKey(String keyname){
			return KEY_NAMES.contains(keyname);
		}
	}

}
