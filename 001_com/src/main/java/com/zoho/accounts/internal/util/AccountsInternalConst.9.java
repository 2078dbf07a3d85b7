package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConstants;

public interface AccountsInternalConst {

	class BannerComponent {
			
			String keyName = null;
			/**
			 * Holds the ContentType name as a string, e.g. "URL".
			 */
			String contentType = null;
			/**
			 * -1 means no limit. Only TEXT components in ServiceBannerType are given a limit, e.g.
			 * BANNER1 allows 35 for HEADING and 100 for CONTENT.
			 */
			int textlimit = -1;
			public enum ContentType{
				TEXT,URL,IMAGE
				
			}
			
			BannerComponent(String keyName, String contentType){
				this.keyName = keyName;
				this.contentType = contentType;
			}
			
			BannerComponent(String keyName, String contentType, int textlimit){
				this.keyName = keyName;
				this.contentType = contentType;
				this.textlimit = textlimit;
			}
			
			public String getContentType() {
				return contentType;
			}
			
			public int getTextLimit() {
				return textlimit;
			}
			
			public String getKeyName() {
				return keyName;
			}
		}

		enum ServiceBannerType{
			BANNER1(1,"signin_banner1.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(),35), new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name())
							,new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),100), new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name())),
			BANNER2(2,"signin_banner2.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(), 35), 
												new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),160)),
			BANNER3(3,"signin_banner3.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(), 70), new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),
																			new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(), 200)),
			BANNER4(4,"signin_banner4.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(), 250)),
			BANNER5(5,"signin_banner5.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.IMAGE.name()));
			
			String bannertemplate = null;
			int bannerId;
			BannerComponent[] components;
			
			ServiceBannerType(int bannerId,String templateName, BannerComponent ...components){
				this.bannerId = bannerId;
				this.bannertemplate = templateName;
				this.components = components;
			}

			public int getBannerId() {
				return bannerId;
			}

			public String getBannertemplateName() {
				return bannertemplate;
			}

			/**
			 * Returns the shared array held by the constant, so changes made by a caller affect
			 * every later lookup.
			 */
			public BannerComponent[] getBannerComponent() {
				return components;
			}
			
			public static ServiceBannerType getBannerType(int bannerId) {
				// Ids are assumed to run 1..n, so the length check rejects any id above the number
				// of constants. A constant given an id larger than the count would never be found.
				// Returns null for zero, negative or unknown ids.
				if(bannerId>0 && (values().length>=bannerId) ) {
					for(ServiceBannerType sb : values()) {
						if(sb.getBannerId()==bannerId) {
							return sb; 
						}
					}
				}
				return null;
			}
			/**
			 * Every banner gets the same directory; the template file name comes from
			 * getBannertemplateName.
			 */
			public String getTemplatePath() {
				return Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "banner");
			}
		}
	  
	  enum CustomTOSEnabled {
		  ORG_BASED(0),
		  AUTHDOMAIN_BASED(1),
		  /**
		   * -1 marks that neither ORG_BASED nor AUTHDOMAIN_BASED applies.
		   */
		  NONE(-1);
		  
		  private int enabledVal; 
		  
			private CustomTOSEnabled(int enabledVal) {
				this.enabledVal = enabledVal;
			}
			
			
			public int getValue() {
				return this.enabledVal;
			}
	  }
	  
	  enum ClientPortalSMS {
		  
		  SIGNUP_OTP(AccountsConstants.ClientPortalTemplate.SIGNUP_OTP_SMS,MobileSMSUseCase.signup,"signup"), 
		  SIGNIN_OTP(AccountsConstants.ClientPortalTemplate.SIGNIN_OTP_SMS,MobileSMSUseCase.signin,"signin"),
		  FORGOT_PASSWORD_OTP(AccountsConstants.ClientPortalTemplate.FORGOT_PASSWORD_OTP_SMS,MobileSMSUseCase.fp,"forgotpwd"),
		  INVITE_USER(AccountsConstants.ClientPortalTemplate.INVITE_USER_SMS,MobileSMSUseCase.invite_portal_user,"invitation"),
		  UPDATE_USER_MOBILE(AccountsConstants.ClientPortalTemplate.UPDATE_USER_MOBILE_SMS,MobileSMSUseCase.update_portal_user_mobile,"updatemobile"),
		  ADD_LOGIN_MOBILE_OTP(AccountsConstants.ClientPortalTemplate.ADD_LOGIN_MOBILE_SMS,MobileSMSUseCase.add_login_mobile,"addloginmobile");
		  
		  	private AccountsConstants.ClientPortalTemplate template = null;
		  	private MobileSMSUseCase usecase = null;
		  	private String templateType = null;
		  
		  ClientPortalSMS(AccountsConstants.ClientPortalTemplate template,MobileSMSUseCase usecase,String templateType){
			  this.template = template;
			  this.usecase = usecase;
			  this.templateType = templateType;
		  }
		  
		  public AccountsConstants.ClientPortalTemplate getTemplate(){
			  return template;
		  }
		  public MobileSMSUseCase getUsecase(){
			  return usecase;
		  }
		  public String getTemplateType(){
			  return templateType;
		  }
		  
		  /**
		   * Matches on the value field, not enum identity, and returns the first match or null. A
		   * null usecase throws NullPointerException.
		   */
		  public static ClientPortalSMS getClientPortalSMS(MobileSMSUseCase usecase){
			  for(ClientPortalSMS sms:values()){
				  if(sms.usecase.value==usecase.value){
					  return sms;
				  }
			  }
			  return null;
		  }
		  
	  }
	  
	  enum TFARecoveryCodesProperties{
		/**
		 * Some stored keys differ from the constant names, e.g. TFA_BROWSER_KEY is "browser_name",
		 * so use getValue rather than name().
		 */
		TFA_RECOVERY_PREFERENCE("TFA_RECOVERY_PREFERENCE"),TFA_RECOVERY_LAST_UPDATED_TIME("TFA_RECOVERY_LAST_UPDATED_TIME"),TFA_BROWSER_KEY("browser_name"),TFA_BKPCODES_INFO("TFA_BKPCODES_INFO"),TFA_OS_KEY("OS_name");
		  private String propVal; 
		  
		  TFARecoveryCodesProperties(String propVal){
			this.propVal = propVal;
		}
		
		public String getValue(){
			return this.propVal;
		}
	  }
	  
	  enum SheduledJobStatus{
		  INITED(0),PROCESSED(1),ERROR(2);
		  private int value = -1;
		  private SheduledJobStatus(int value){
			  this.value = value;
		  }
		  public int getValue(){
			  return value;
		  }
	  }
}
