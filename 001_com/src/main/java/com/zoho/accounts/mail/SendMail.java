/*
 * Builds and dispatches one outgoing mail. Callers get an instance from a getNewInstance factory
 * or the MailContent constructor, chain setters for account ids, language, digest and extra data,
 * and then call send, sendOperationMail, sendIAM2Mail or sendInstantMail. init runs once through
 * sendInstantMail. It adds logo, link and footer values to the shared dataJson, then picks one
 * loader (an invitation template, the client-portal loader or loadMailTemplate) to render HTML,
 * subject, sender, reply-to, plain text and inline images into the MailContent held in mailCon.
 * The nested MailType enum supplies each type's link path and value, and URLInfo turns a digest
 * into the link placed in the data. Per-type throttling keeps a count in a cache entry:
 * isMailSentLimitExceeded reads it at construction and incrementMailSentCount updates it after the
 * queue accepts the mail.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.AppTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalMailTemplateLoader;
import com.zoho.accounts.templateengine.ImageDirectiveModel;
import com.zoho.accounts.templateengine.ScreenTemplateLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.photo.servlet.DownloadPhoto;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.FileDataSource;
import javax.mail.MessagingException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMail
{
    private static final Logger LOGGER = Logger.getLogger(SendMail.class.getName());
    
    /**
     * Resolved once at class load as <serverHome>/../images/qrcode.gif. Both template loaders
     * inline it only when the file exists.
     */
    public static String qrCodePath = com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images" + File.separator + "qrcode.gif";
    
		/**
		 * Each constant carries a link path (uri) and a value. The no-argument form gets uri "/",
		 * which hasURL treats as no link, and the one-argument form gets value "". The welcome
		 * constants built with three arguments share the value "WELCOME_EMAIL".
		 */
		public static enum MailType
		{
				W_ACCOUNT("","WELCOME_EMAIL"),W_C_ACCOUNT("/w/c/a","WELCOME_EMAIL"),W_PL_ACCOUNT("/w/pl/a","WELCOME_EMAIL"),W_OTP_ACCOUNT("","WELCOME_EMAIL"),
				PARTNER_W_C_ACCOUNT("/w/c/a","WELCOME_EMAIL"),PARTNER_W_PL_ACCOUNT("/w/pl/a","WELCOME_EMAIL"),
				PARTNER_W_C_USER("/w/c/u","WELCOME_EMAIL"),PARTNER_W_PL_USER("/w/pl/u","WELCOME_EMAIL"),
				W_USER("","WELCOME_EMAIL"),W_C_USER("/w/c/u","WELCOME_EMAIL"),W_PL_USER("/w/pl/u","WELCOME_EMAIL"),W_OTP_USER("","WELCOME_EMAIL"),
				CONFIRM_EMAIL("/c/e"),RESET_PASSWORD("/password/reset"),
				NEW_RESET_PASSWORD,
				INVITE_ACCOUNT("/invitation/org/user"),INVITE_SORG_ACCOUNT("/i/sa"),INVITE_GROUP("/i/g"),INVITE_PERSONALACCOUNT("/i/p/a"),INVITE_CLIENT_ACCOUNT("/i/au"),INVITE_ACCOUNT_MERGE("/i/a/m"),INVITE_PORTAL_ACCOUNT("/pconfirm","PORTAL_INVITATION"),INVITE_ORG_MERGE("/invitation/org/merge"),
				CLOSE_ACCOUNT,CLOSE_USER,
				TEST_ACCOUNT_CLOSING,
				TFA_STATUS_NOTIFICATION,TFA_UPDATE_NOTIFICATION,
				AGENT_API_NOTIFICATION,
				PASSWORD_CHANGE_NOTIFY,
				CONFIRMATION_REMINDER,
				SUSPICIOUS_LOGIN_ALERT,SUSPICIOUS_MAIL_FETCH_ALERT,NEW_LOGIN_ALERT_ORG_ADMIN,
				PASSWORD_CHANGE_NOTIFICATION,
				TFA_BACKUP_CODES,
				TFA_BACKUP_WARNING_USER,
				AUTOMATION_MAIL,
				ORG_INVIATATION,
				SECONDARY_CONFIRMATION,
				RESEND_CONFIRMATION,
				GROUP_INVITATION,
				MFA_STATUS_NOTIFICATION,MFA_UPDATE_NOTIFICATION,
				OTP_VERIFICATION,
				NOTIFY_EMAIL_UPDATE,
				SIGNUP_EMAIL_CODE_CONFIRMATION,
				SIGNIN_USING_EMAIL_OTP,
                CROSS_ORG_INVITATION("","crossorg"),CROSS_USER_INVITATION("","crossuser"),
                MYZOHO_DEVICE_LINK_NOTIFICATION,
                PRIVACY_CERTIFICATES_NDA,
                IAM_ALERT,
                NOTIFY_EMAIL_ADDED,
				NOTIFY_ORG_USER_ROLE_CHANGE,
				LEGAL_EXPORT,
				RELOGIN_USING_EMAIL_OTP,DOMAIN_VERIFICATION,
				CLOSE_ACCOUNT_NOTIFICATION,
				NEW_RESET_IP,DOMAIN_VERIFICATION_IP
				;
				
				/**
				 * Path that URLInfo appends to the server URL. The value "/" marks a type that
				 * carries no link.
				 */
				private String uri = "/";
				private String value = null;
				
				/**
				 * value is null only if a constant passes null, which none here do. Constants
				 * built through the no- or one-argument constructor therefore return "" rather
				 * than name(): CONFIRM_EMAIL.getValue() is "", while W_C_USER.getValue() is
				 * "WELCOME_EMAIL".
				 */
				public String getValue()
				{
				    if(value == null)
				    {
				        return name();
				    }
				    return value;
				}
				
				/**
				 * Chains to this("/") and then to this("/", ""), so a bare constant has no link
				 * and an empty value.
				 */
				MailType()
				{
					this("/");		
				}
				
				MailType(String uri)
				{
					this(uri, "");
				}
				
				MailType(String uri, String value)
				{
					this.uri = uri;
					this.value = value;
				}
				
				public String getURI(){				
					return this.uri;		
				}
				
				/**
				 * Only the two OTP welcome types, both of which use an empty uri.
				 */
				public boolean isOTP()
				{
					return this==W_OTP_ACCOUNT || this==W_OTP_USER;
				}
				
				/**
				 * Compares against "/" only. The empty uri used by W_ACCOUNT, W_USER, the OTP
				 * welcome types and the cross-org types therefore still counts as a link, and for
				 * those types URLInfo puts "?servicename=..." directly after the server URL.
				 */
				public boolean hasURL()
				{
					return ! uri.equalsIgnoreCase("/");
				}
				
				/**
				 * Limited to four invitation types. Each of them has a path other than "/", so
				 * with the current constants this is the same as membership in the list.
				 */
				public boolean hasRejectUrl()
				{
				    return hasURL() && (this == INVITE_ACCOUNT || this == INVITE_GROUP || this==INVITE_ACCOUNT_MERGE || this ==INVITE_SORG_ACCOUNT );
				}
				
				/**
				 * Does not use the constant itself. Builds
				 * <serverHome>/conf/Accounts/data/system/screen/<templateName> and appends ".tpl",
				 * so "reset_password" gives .../screen/reset_password.tpl.
				 */
				public String getTemplatePath(String templateName) throws Exception
				{				    
				    return com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", templateName )+".tpl";
				}
		}
		
		/**
		 * Chosen mail type. It drives the template name (the name in lower case), the link path
		 * and the throttle keys.
		 */
		private MailType mType = null;
		/**
		 * Account id used for logo, template and configuration lookups. It stays "system" unless
		 * setZaid or, in init, a stored template's parent replaces it.
		 */
		private String zaid = "system";
		/**
		 * Default app name. For mail other than client-portal mail, init replaces it with the app
		 * account's name when zaaid resolves.
		 */
		private String appName = "AaaServer";
		private String emailId = null;
		private String language = null;
		/**
		 * Template data model shared by every step. init adds keys to it, encodeHtml rewrites
		 * flagged values in place, and the loaders expose it to templates under the name "ztpl".
		 */
		private JSONObject dataJson = null;
		private URLInfo urlInfo = null;
		/**
		 * Set by sendOperationMail. The loaders then render the caller's "message" instead of a
		 * stored template, and isTransMailEnabled accepts the "operationmail" entry.
		 */
		private boolean operationMail = false;
		/**
		 * Guards init so that sendInstantMail builds the content only once per instance.
		 */
		private boolean isInited = false;
		/**
		 * init builds the link from either a digest string or this builder. A valid digest string
		 * is used first.
		 */
		private AccountsProto.Account.Digest.Builder digestBuilder = null;
		private String digest = null;
		private String zaaid = null;
		/**
		 * Account-level stored template. When it is set, init takes zaid and zaaid from its parent
		 * and loadMailTemplate renders its HTML directly. The client-portal loader replaces it
		 * with its own record.
		 */
		private AccountsProto.Account.AppAccount.Template template = null;
		/**
		 * App-level template found by a loader. When it is non-null, subject, sender and plain
		 * text come from the app's mail template properties.
		 */
		private AppResourceProto.App.AppTemplate appTemplate = null;
		/**
		 * Partner account of the current request. In loadMailTemplate it overrides the sender
		 * address and the inline logo.
		 */
		private PartnerAccount partnerAccount = null;
		private String idp = null;
		private String currentUserZuid = null;
		private String ipAddress = null;
    /**
     * Supplies the logo file path for inline logos and the SERVICE keys added in init.
     */
    private AccountsInternalConst.Services service = AccountsInternalConst.Services.Zoho;
    /**
     * Only these data keys are copied into the "sub" object used by subject templates. The copy is
     * taken before HTML encoding runs.
     */
    private static final String[] MAIL_ALLOWED_SUBJECT_PARAMS={MailUtil.MailConstants.ACCOUNT_NAME.name(),MailUtil.MailConstants.APPACCOUNT_NAME.name()};
		/**
		 * Finished message. Once it is set, init and every loader skip rebuilding it.
		 */
		private MailContent mailCon = null;
		private String zuid = null;
		private String projName = null;
    /**
     * Set in init when there is no stored template and no zaaid and the server is not a client
     * server. It selects the app-template loader.
     */
    private boolean isAppTemplate = false;
    /**
     * Org type read from the digest args and passed to the org logo download.
     */
    private int orgType = 0;
    /**
     * Caller-supplied invitation template. When present, init renders it with loadTemplateFromDFS
     * before trying any other loader.
     */
    private InvitationTemplate invitationTemplate = null;
    /**
     * CLIENT switches link building to the client or portal server and marks audit records as
     * client records.
     */
    private AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL;
    private boolean isClientPortalMail = false;
    /**
     * Indicates mail hit count and mail initial sent time.
     */
    private String[] mailHitDetails;
    
    /**
     * Indicates mail hit count.
     */
    private int mailCount;
		
    /**
     * Replaces the client server URL in client-account links built by URLInfo.
     */
    private String portalServerURL = null;
    
    /**
     * Defaults to a PERSONAL account and the default service. Like every factory that reaches the
     * private invitation constructor, it throws AS115 when the type's throttle limit is reached.
     */
    public static SendMail getNewInstance(MailType mType, String emailId, JSONObject jsonData) throws IAMException
    {
        return getNewInstance(mType, emailId, AccountsConstants.AccountType.PERSONAL, (JSONObject)jsonData);
    }
    
    public static  SendMail getNewInstance(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData) throws IAMException
    {
        return getNewInstance(mType, emailId, accountType, jsonData,AccountsInternalConst.Services.Zoho);
    }
    
    /**
     * Factory for a stored template. It skips the throttle check, so it cannot throw and mailCount
     * stays 0, and it keeps the default account type and service.
     */
    public static  SendMail getNewInstance(MailType mType, AccountsProto.Account.AppAccount.Template template,String emailId,JSONObject jsonData)
    {
        return new SendMail(mType,template,emailId,jsonData);
    }
    
    public static SendMail getNewInstance(MailType mType, String emailId, JSONObject jsonData,AccountsInternalConst.Services service) throws IAMException
    {
        return getNewInstance(mType, emailId, AccountsConstants.AccountType.PERSONAL, (JSONObject)jsonData,service);
    }
    
    public static  SendMail getNewInstance(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData,AccountsInternalConst.Services service) throws IAMException
    {
        return new SendMail(mType, emailId, accountType, jsonData,service);
    }
    
    /**
     * Renders the given invitation template in init, and runs the same throttle check as the other
     * IAMException factories.
     */
    public static SendMail getNewInstance(MailType mType, InvitationTemplate template,String emailId,AccountsConstants.AccountType accountType, JSONObject jsonData)throws IAMException
    {
        return new SendMail(mType,template,emailId,accountType,jsonData,AccountsInternalConst.Services.Zoho);
    }
    
    /**
     * Does not call isMailSentLimitExceeded, so mailCount keeps its default of 0.
     */
    private SendMail(MailType mType,AccountsProto.Account.AppAccount.Template template,String emailId,JSONObject jsonData)
    {
        this.mType = mType;
        this.template = template;
        this.emailId = emailId;
        this.dataJson = jsonData;
        initCurrentUser();
    }
    
    private SendMail(MailType mType,InvitationTemplate template,String emailId,AccountsConstants.AccountType accountType, JSONObject jsonData,AccountsInternalConst.Services service)throws IAMException
    {
        this.mType = mType;
        this.invitationTemplate = template;
        this.emailId = emailId;
        this.accountType = accountType;
        this.dataJson = jsonData;
        this.service  = service;
        
        // The limit check runs before the current user is captured, so a blocked type builds no
        // instance. The returned count, or -1 when throttling is off, is what send checks before
        // incrementing.
        try
        {
            this.mailCount = isMailSentLimitExceeded(emailId, mType);
        }
        catch(IAMException e)
        {
          LOGGER.log(Level.WARNING, "Mail transaction limit exceeded for Email ID:: {0}", new Object[]{emailId});
          throw e;
        }
        
        initCurrentUser();
    }
    
    /**
     * Same as the invitation constructor with no invitation template, so init uses the normal
     * loaders.
     */
    private SendMail(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData,AccountsInternalConst.Services service) throws IAMException
    {
        this(mType, null, emailId, accountType, jsonData,service);
    }
		
		/**
		 * For ready-made content. It skips the throttle check and initCurrentUser, so the current
		 * user zuid, IP and partner stay null, and init returns at once because mailCon is already
		 * set.
		 */
		public SendMail(MailType type, MailContent mailContent){
			this.mType =type;
			this.mailCon =mailContent;
		}
    
    /**
     * Setters return this for chaining. They must run before init, which sendInstantMail triggers,
     * because init reads zaid, zaaid, language, the digest and these flags.
     */
    public SendMail setZaid(String zaid)
    {
        this.zaid = zaid;
        return this;
    }
		
		public String getZaid()
		{
			return zaid;
		}
    
    public SendMail setZaaid(String zaaid)
    {
        this.zaaid = zaaid;
        return this;
    }
    
    /**
     * Makes init load the account and app account names and keep appName unchanged. It also routes
     * rendering to the client-portal loader when the configuration flag allows it.
     */
    public SendMail setIsClientPortalMail(boolean value)
    {
        this.isClientPortalMail = value;
        return this;
    }
    
    public SendMail setPortalServerURL(String url)
    {
        this.portalServerURL = url;
        return this;
    }
		
		/**
		 * Uses the logged-in user's zuid first and falls back to the zuid in the current request's
		 * auth header. The IP comes from the current request. Any exception is logged and leaves
		 * the remaining fields null.
		 */
		private void initCurrentUser(){
			try{
				String zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : null;
				if(zuid == null && URI.getCurrentURI() != null)
        {
					AuthHeader header = URI.getCurrentURI().getAuthHeader();
					if(header != null && header.getZuid() != null)
          {
						zuid = header.getZuid();
					}
				}
				this.currentUserZuid = zuid;
				this.ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
        this.partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while setting current user and ipaddress ",e);
			}
		}
		
		/**
		 * Checks whether the number of mails of the given type already sent to the given user
		 * has reached the allowed limit.
		 * @param emailId 
		 * @param mType 
		 * @return number of mails sent in the current duration, or -1 if throttling is disabled for the mail type
		 * @throws IAMException if the limit is reached
		 */
    public int isMailSentLimitExceeded(String emailId, MailType mType)throws IAMException
    {
    	/*Note : throttling is enabled per mail type in the configuration as
    	 * {{MailType}}.email.throttle=true, for example W_USER.email.throttle=true */
    	
    	if("true".equals(AccountsConfiguration.getConfiguration(mType.toString()+".email.throttle","false")))
    	{
    		// The cache value has the form "<count>-<firstSendMillis>", as written by
    		// incrementMailSentCount. A missing or invalid entry leaves mailCount at its current
    		// value, which is 0 on a new instance.
    		String mailHitCount = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMailThresholdkey(emailId, mType.toString()));
    		if(com.zoho.accounts.internal.util.Util.isValid(mailHitCount))
    		{
    			// Kept on the instance so that incrementMailSentCount can reuse the first-send
    			// time without reading the cache again.
    			mailHitDetails = mailHitCount.split("-");
    			mailCount = IAMUtil.getInt(mailHitDetails[0]);
    			// With a limit of 5, a cached "5-<time>" throws AS115 because 5 >= 5, while
    			// "4-<time>" passes and returns 4.
    			if(mailCount >= AccountsConfiguration.ALLOWED_MAIL_SENDING_LIMIT.toIntValue())
    			{
    				throw new IAMException(IAMException.IAMErrorCode.AS115);
    			}
    		}
    		return mailCount;
    	}
    	
    	return -1;
    }
    
    /**
     *  To increment the total mail outgoing in Cache with<br><br>
     *  TTL : remaining duration of the block limit <br>
     *  VALUE : {mail count}-{initial sent time} <br><br>
     *
     */
    public void incrementMailSentCount(String emailId, MailType mType)
    {
    	if("true".equals(AccountsConfiguration.getConfiguration(mType.toString()+".email.throttle","false")))
    	{
    		// The key is the prefix with the type name appended directly, for example
    		// "mail.block.limit.duration.hoursW_USER". It defaults to 2 hours, which is 7,200,000
    		// ms.
    		int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("mail.block.limit.duration.hours"+mType.toString(),"2"));
    		long configDurationInMillis = TimeUnit.HOURS.toMillis(durationInConfig);
    		long mailInitialTime = System.currentTimeMillis();
    		
    		// When an earlier entry was read, its first-send time is kept so the window does not
    		// restart. The count then rises by one.
    		if(mailCount != -1)
    		{
				if(mailHitDetails != null && IAMUtil.isValid(mailHitDetails[1]))
				{
					mailInitialTime = IAMUtil.getLong(mailHitDetails[1]);
				}				
    			mailCount++;
    		}
    		// The TTL is the time left in the window. A first send at T with 2 hours gets
    		// 7,200,000 ms. A second send at T+1h keeps T and gets 3,600,000 ms, so the entry
    		// expires two hours after the first mail. A new entry stores 0+1 = 1.
    		com.adventnet.iam.internal.Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMailThresholdkey(emailId, mType.toString()), String.valueOf(mailCount)+"-"+mailInitialTime, mailInitialTime + configDurationInMillis - System.currentTimeMillis());
    	}	
    }
		
		public String getCurrentUserZuid(){
			return this.currentUserZuid;
		}
    
    public SendMail setAppName(String appName)
    {
        this.appName = appName;
        return this;
    }
    
    public SendMail setLanguage(String language)
    {
        this.language = language;
        return this;
    }
    
    public SendMail setDigestBuilder(AccountsProto.Account.Digest.Builder digestBuilder)
    {
        this.digestBuilder = digestBuilder;
        return this;
    }
    
    public SendMail setDigest(String digest)
    {
        this.digest = digest;
        return this;
    }
    
    /**
     * Creates dataJson on first use. org.json putOpt skips the put when the value is null, so a
     * lookup that finds nothing adds no key.
     */
    public SendMail addOptData(String key, Object value) throws JSONException
    {
        if(dataJson == null)
        {
            dataJson = new JSONObject();
        }
        dataJson.putOpt(key, value);
        return this;
    }
    
    public MailType getMailType() 
    {
        return this.mType;
    }
    
    public String getEmailId() 
    {
        return this.emailId;
    }
    
    public SendMail setIdp(String idp) 
    {
        this.idp = idp;
        return this;
    }

    public String getZuid() 
    {
        return this.zuid;
    }
    
    /**
     * Builds mailCon once. It takes ids from a stored template, defaults the language for the
     * account, adds logo URLs and the app name, adds link keys from the digest, adds footer and
     * service keys, and then chooses a loader. A failed lookup is logged, and the loader still
     * runs with the data gathered so far.
     */
    private void init()
    {
				// Content supplied up front needs no templating.
				if(mailCon != null){
					isInited = true;
					return;
				}
        try
        {
            if(template != null)
            {
                // A stored template's parent ids replace any values given through setZaid or
                // setZaaid.
                zaid = template.getParent().getZaid();
                zaaid = template.getParent().getZaaid();
            }
            if(! Util.isValid(language))
            {
				language = MailUtil.getDefaultLanguage(zaid);
            }
			addOptData("ZAID", zaid);
            // Only the presence of an account logo is checked here. The URL itself comes from
            // MailUtil.
            AccountsProto.Account.Logo logo = Accounts.getLogoURI(zaid).GET();
            if(logo != null)
            {
				addOptData("ACCOUNT_LOGO_SRC_URL", MailUtil.getLogoUrl(zaid));
			}
            AccountsProto.Account.AppAccount aa = null;
			if(Util.isValid(zaaid))
            {
				addOptData("ZAAID", zaaid);
                // Fetches the app account together with its logo sub-resource so that
                // hasAppAccountLogo can be checked.
                aa = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTLOGO.table()).GET();
				if(aa != null)
                {
                    if(!isClientPortalMail) appName = aa.getAppName();
					if(aa.hasAppAccountLogo())
                    {
						addOptData("APPACCOUNT_LOGO_SRC_URL", PhotoUtil.getPhotoURL(new PhotoUtil.PhotoRequestInfo(zaaid, PhotoUtil.Type.APPACCOUNT, PhotoUtil.Size.THUMBNAIL), true));
					}
                }
			}
			addOptData("LOGO_SRC_URL", MailUtil.getAppLogoUrl(appName));
            // A valid digest string is used before the builder. With neither, urlInfo stays null
            // and no link keys are added.
            if(mType != null && mType.hasURL())
            {
                if(Util.isValid(this.digest))
                {
                    urlInfo = URLInfo.newInstance(mType, appName, accountType, zaid, this.digest, portalServerURL);
                }
                else if(digestBuilder != null)
                {
                    urlInfo = URLInfo.newInstance(mType, appName, accountType, zaid, digestBuilder, portalServerURL);
                }
                if(urlInfo != null)
                {
                    // URL and ACCEPT_URL hold the same link. For INVITE_ACCOUNT, getURI is null,
                    // so putOpt adds no URI key.
                    addOptData(MailUtil.MailConstants.URL.toString(), urlInfo.getURL());
                    addOptData("ACCEPT_URL", urlInfo.getURL());
                    addOptData("URI", urlInfo.getURI());
                    addOptData("DIGEST", urlInfo.getDigest());
                    if(mType.hasRejectUrl())
                    {
                        addOptData("REJECT_URL", urlInfo.getRejectURL());
                    }
                }
            }
            if(dataJson != null)
            {
            	// dataJson already exists here once the ZAID step has run, so the footer keys are
            	// added for normal sends.
            	dataJson.put("OFFICE_ADDRESS_I18N_KEY",AccountsConfiguration.ZOHO_OFFICE_ADDRESS_I18N_KEY.toStringValue());
            	dataJson.put("ABUSE_ID",AccountsConfiguration.ABUSE_MAIL.toStringValue());
            	dataJson.put("COPYRIGHT_YEAR",com.adventnet.iam.internal.Util.getCopyRightYear());
            }
            // Service keys are added only when the caller supplied LANGUAGE.
            if(dataJson!=null && dataJson.has("LANGUAGE")){
            	dataJson.put("SERVICE",this.service.name().toLowerCase());
            	dataJson.put("SERVICE_NAME",this.service.name());
			}
            if(isClientPortalMail)
            {
                AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
                // The display name is used first, and the account name when the display name is
                // not valid.
                addOptData(MailUtil.MailConstants.ACCOUNT_NAME.toString(), (Util.isValid(account.getDisplayName())? account.getDisplayName() : account.getAccountName()));
                if(aa != null)
                {
                	addOptData(MailUtil.MailConstants.APPACCOUNT_NAME.toString(), aa.getDisplayName());
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE,  "Exception in initializing SendMail data. mailType :: {0}, appName :: {1}, exception :: {2}", new Object[]{mType, appName, ex});
        }
				// With no stored template and no zaaid the app-level template is used, except on a
				// client server.
				if(template == null){
					if(zaaid == null){
          	if(!ClientPortalUtil.isClientServer())
          		isAppTemplate =true;
					}
				}
        // If the invitation template fails, the standard loader takes over. The client-portal
        // loader is used only for client-portal mail when the feature flag is on.
        if(invitationTemplate != null)
        {
            try {
            	loadTemplateFromDFS();
            }catch(Exception e) {
            	//Fall back to the default mail template in case of exception
            	loadMailTemplate();
            }
        }else if(isClientPortalMail && AccountsConfiguration.ENABLE_CLIENT_PORTAL_CUSTOM_MAIL.toBooleanValue()){
        	loadClientPortalMailTemplate();
        }
        else
        {
        	loadMailTemplate();
        }
        
        isInited = true;
    }
    
    /**
     * Needs a type or a template, then hands the instance to MailQueue. The throttle count rises
     * only when the queue accepts the mail. send itself does not call init.
     */
    public void send()
    {
        if(this.mType != null || this.template != null || this.appTemplate!= null)
        {
            if(MailQueue.allocate(this))
            {
            	// mailCount is -1 when throttling was off at construction. Instances built without
            	// the check hold 0 here, and incrementMailSentCount checks the throttle flag again
            	// itself.
            	if(mailCount != -1)
            	{	
            		incrementMailSentCount(emailId, mType);
            	}
            	return;
            }
        	LOGGER.log(Level.WARNING, "@@@@@Mail Queue length exceeded.. Not offerred...");
        }
        LOGGER.log(Level.INFO, "Failed All checks: Error in sending Mail for zaid :: {0} and template :: {2}", new Object[]{this.zaid, this.mType});
    }
    
    /**
     * The flag has to be set before the content is built, because the loaders read it.
     */
    public void sendOperationMail()
    {
        operationMail = true;
        send();
    }
    
    /**
     * Set by sendIAM2Mail. loadMailTemplate then uses the caller's "message" as finished HTML with
     * no template processing.
     */
    private boolean isIAM2Mail = false;
    public void sendIAM2Mail()
    {
    	isIAM2Mail = true;
    	send();
    }
    
		/**
		 * Audits a delivery outcome with the mail type, app, recipient, failed count, status, data
		 * and language. A null dataJson or a failing audit ends in the catch and is only logged.
		 */
		public void postMailStatusQueue(int status,int failedCount)
		{
				try
		    {
						AuditProxy.getAuditAPI().doTransmailFailAudit(zaid,mType.name(), AccountsInternalConst.Notify.MAIL.getIntValue(), appName, emailId, failedCount , status, dataJson.toString(),language, System.currentTimeMillis() , AccountsConstants.AccountType.CLIENT==accountType);
		    }catch (Exception e)
		    {
		    	LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
		    }
		}
		
    /**
     * Holds the link built from a digest: the relative uri with its query string, the absolute URL
     * and the digest.
     */
    public static class URLInfo
    {
        private String uriWithQueryString = null;
        private String urlWithQueryString = null;
        private String digest = null;
        private MailType mType = null;
        
        /**
         * Stores the builder as a digest record before building the link. An existing digest is
         * updated with PUT; otherwise POST creates one and its resource instance is used. The
         * value is decrypted before it goes into the link. Failures are logged, and if the digest
         * ends up invalid, no URLInfo is made.
         */
        public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, AccountsProto.Account.Digest.Builder digestBuilder, String portalServerURL)
        {
            String digest = null;
            try
            {
                if(digestBuilder != null)
                {
                    if(digestBuilder.hasDigest())
                    {
                        digest = digestBuilder.getDigest();
                        // The record is updated under the digest the builder already holds, and
                        // that same value is then decrypted for the link.
                        Accounts.getDigestURI("system", digest).PUT(digestBuilder.build());
                        digest = CryptoUtil.decrypt("iamsecret", digest);
                    }
                    else
                    {
                        Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(digestBuilder.build());
                        digest = CryptoUtil.decrypt("iamsecret", digestUri.getResourceInstance());
                    }
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception in adding digest. exception :: {0}", e);
            }
            return newInstance(mType, appName, accountType, zaid, digest, portalServerURL);
        }
        
        public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest)
        {
            return newInstance(mType, appName, accountType, zaid, digest, null);
        }
        
        public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest, String portalServerURL)
        {
            // Returns null for a missing or invalid digest, which init treats as no link.
            return Util.isValid(digest) ? new URLInfo(mType, appName, accountType, zaid, digest, portalServerURL) : null;
        }
        
        private URLInfo(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest, String portalServerURL)
        {
            this.digest = digest;
            this.mType = mType;
            // These two types use a path-style link with no query string, such as
            // <iamURL>/invitation/org/user/<digest>, and leave uriWithQueryString null.
            if(mType == MailType.INVITE_ACCOUNT || mType == MailType.INVITE_ORG_MERGE)
            {
                this.urlWithQueryString = com.adventnet.iam.internal.Util.getIAMURL()+ mType.getURI() + "/" + this.digest;
            }
            else
            {
                // CONFIRM_EMAIL with app "mail" and digest "d" gives
                // "/c/e?servicename=mail&digest=d", and the leading slash is then dropped.
                StringBuilder sb = new StringBuilder(mType.getURI());
                sb.append("?servicename=").append(appName);
                sb.append("&digest=").append(this.digest);
                this.uriWithQueryString = sb.toString();
                if(this.uriWithQueryString.startsWith("/"))
                {
                    this.uriWithQueryString = this.uriWithQueryString.substring(1);
                }
                String accountsServerURL = null;
                if(AccountsConstants.AccountType.CLIENT == accountType)
                {
                    // Client accounts use the given portal URL or else the client server URL. Only
                    // one trailing slash is removed, through lastIndexOf.
                    accountsServerURL = com.zoho.accounts.internal.util.Util.isValid(portalServerURL) ? portalServerURL : IAMProxy.getClientServerURL();
                    if(accountsServerURL.endsWith("/"))
                    {
                        accountsServerURL = accountsServerURL.substring(0, accountsServerURL.lastIndexOf('/'));
                    }
                    // Portal invitations go under <server>/accounts/p/<zaid>/ and other client
                    // links under <server>/cu/<zaid>/, as in
                    // <server>/cu/<zaid>/c/e?servicename=mail&digest=d.
                    if(mType == MailType.INVITE_PORTAL_ACCOUNT)
                    {
                        this.urlWithQueryString = accountsServerURL+"/accounts/p/"+zaid+"/"+this.uriWithQueryString;
                    }
                    else
                    {
                        this.urlWithQueryString = accountsServerURL+"/cu/"+zaid+"/"+this.uriWithQueryString;
                    }
                }
                else
                {
                    // Other accounts use the accounts server URL, giving
                    // <server>/c/e?servicename=mail&digest=d. An empty uri, as on the welcome
                    // types, gives <server>/?servicename=...
                    accountsServerURL = com.zoho.accounts.AccountsUtil.getAccountsServerURL(true);
                    if(accountsServerURL.endsWith("/"))
                    {
                        accountsServerURL = accountsServerURL.substring(0, accountsServerURL.lastIndexOf('/'));
                    }
                    this.urlWithQueryString = accountsServerURL+"/"+this.uriWithQueryString;
                }
            }
        }
        
        public String getURI()
        {
            return this.uriWithQueryString;
        }
        
        public String getURL()
        {
            return this.urlWithQueryString;
        }
        
        /**
         * The path-style INVITE_ACCOUNT link is returned unchanged. Other types get "&r=true"
         * appended to their URL.
         */
        public String getRejectURL()
        {
            return this.mType == MailType.INVITE_ACCOUNT ? this.urlWithQueryString : this.urlWithQueryString+"&r=true";
        }
        
        public String getDigest()
        {
            return this.digest;
        }
    }
		
		/**
		 * Reply-to defaults to the sender, and there is no Cc.
		 */
		public static void sendMAIL(String from, String to, String subject, String message)
    {
        sendMAIL(from, to, null, from, subject, message);
    }
    
		/**
		 * Sends at once as IAM_ALERT without the queue, the throttle or any templating. Plain text
		 * is derived from the HTML.
		 */
		public static void sendMAIL(String from, String to, String cc, String replyTo, String subject, String message)
    {
				String plainText = extractText(message);
				MailContent mailCon  = new MailContent(from, to, subject, message, plainText, replyTo, "UTF-8");
				mailCon.setCCAddress(cc);
				SendMail sendMail = new SendMail(MailType.IAM_ALERT, mailCon);
				sendMail.sendInstantMail();
    }
		
		/**
		 * Same as above with a chosen type. The for loop covers only the setAttachments line, so
		 * the SendMail is built once whatever the attachments are.
		 */
		public static void sendMAIL(String from, String to, String cc, String replyTo, String subject, String message, MailType mailType, Attachment... attachments)
		{
				String plainText = extractText(message);
				MailContent mailCon = new MailContent(from, to, subject, message, plainText, replyTo, "UTF-8");
				mailCon.setCCAddress(cc);
				if(attachments != null)
          for(Attachment at: attachments)
				mailCon.setAttachments(at);
                SendMail sendMail = new SendMail(mailType, mailCon);
				sendMail.sendInstantMail();
		}
    
    /**
     * Sends from the admin default address to the alert picker address by way of main.
     */
    public static void sendAccountsStandAloneMail(String subject, String message) throws MessagingException, UnsupportedEncodingException, JSONException
    {
        String[] params = new String[]{(String)AccountsConfiguration.ADMIN_EMAIL_ID.getDefaultValue(),(String) AccountsConfiguration.ALERT_PICKER.getValue(),subject,message};
        main(params);
    }
    
    public static void main(String args[])
    {
        // Needs exactly four arguments: from, to, subject and message. Anything else logs the
        // usage line and returns.
        if(args.length != 4)
        {
            LOGGER.info("Usage: <java com.adventnet.zoho.SendMail from to subject message>");
            return ;
        }
        
        // Sets the SMTP host and sender as system properties, under the configured property names,
        // before the send.
        System.setProperty(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName(), "smtp");
        System.setProperty(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(), (String)AccountsConfiguration.MAIL_SMTP_FROM.getDefaultValue());
        
        SendMail.sendMAIL(args[0], args[1], args[2], args[3]);
    }
		
		/**
		 * Turns HTML into plain text. Whitespace is collapsed to single spaces first, which lets
		 * the ".*?" comment and head patterns match blocks that spanned lines, because "." does
		 * not match line breaks. A null input returns null. For example, "<p>Hi</p>\n<p>there</p>"
		 * collapses to "<p>Hi</p> <p>there</p>" and ends as "Hi\n there\n".
		 */
		private static String extractText(String content)
		{
			if(content !=null){
				content = content.replaceAll("\\s+", " ");
	      content = content.replaceAll("<!--.*?-->", "");
	      content = content.replaceAll("<head>.*?</head>", "");
	      content = content.replaceAll("<br.*?>", "\n");
	      content = content.replaceAll("</li>", "\n");
	      content = content.replaceAll("</div>", "\n");
	      content = content.replaceAll("</p>", "\n");
	      content = content.replaceAll("</tr>", "\n");
	      content = content.replaceAll("</h[1-6]>", "\n");
	      content = content.replaceAll("</t[dh]>", " ");
	      content = content.replaceAll("<.*?>", "");
	      content = content.replaceFirst("^\\s+", "");
	      content = content.replaceFirst("\\s+$", "\n");
	      // Entities are replaced only after tags are stripped. "&nbsp;" becomes a space while
	      // "&#160;" is removed. Matching is case-sensitive, so "<BR>" is stripped without a line
	      // break.
	      content = content.replaceAll("&nbsp;"," ");
	      content = content.replaceAll("&#160;","");
			}
      return content;
		}

		/**
		 * Returns true at once when the feature is on for "all" account types. Otherwise the
		 * account type for a valid zaid, in lower case, is looked up in the comma-separated list;
		 * a list of "business,operationmail" with type "Business" gives true. Errors give false.
		 */
		public boolean isTransMailEnabled()
    {
        if(AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue() && AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.getValue().equals("all"))
        {
            return true;
        }
        try
        {
						if(Util.isValid(zaid))
					  {
								AccountsProto.Account account1  = (AccountsProto.Account)RestProtoUtil.GET(Accounts.getAccountURI(zaid));
								if(account1 != null && AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue())
								{
										return AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.getValue().equals("all")? true : AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.checkCommaSpearatedList(account1.getAccountType().toLowerCase(),false);
								}
						}
            // Reached when zaid is invalid, when no account is found, or when the feature is off.
            // Only operation mail can still qualify, through the "operationmail" entry.
            if(operationMail && AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue() && AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.checkCommaSpearatedList("operationmail", false))
            {
            		return true;
            }
            else
            {
            		return false;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while getting the user account type", e);
            return false;
        }
    }
    
  /**
   * Client-portal version of loadMailTemplate. It renders with ClientPortalMailTemplateLoader and
   * takes the sender, reply-to, subject, plain text and logo and QR flags from
   * ClientPortalMailProperties. Any exception is logged and can leave mailCon null.
   */
  private void loadClientPortalMailTemplate()
  {
    if(mailCon == null)
    {
      try
      {
        String subject = null;
        String from = null;
        String replyTo = null;
        String templateHtml=null;
        boolean useLogo = false;
        boolean useQRCode = false;
        String plainText = null;
        // Subject parameters go into a separate object that is filled before encodeHtml runs, so
        // subject templates see the raw account and app account names.
        List<String> allowedSubParams = new ArrayList<>(Arrays.asList(MAIL_ALLOWED_SUBJECT_PARAMS));
        JSONObject subParams = new JSONObject();
        Map<String, Object> rootMap = new HashMap<String, Object>();
        Map<String, Object> plainTextMap = new HashMap<String, Object>();
        Iterator<String> keys = dataJson.keys();
        while (keys.hasNext())
        {
          String key = (String) keys.next(); 
          if(allowedSubParams.contains(key)) 
          {
            subParams.put(key, dataJson.get(key));
          }
        }
        dataJson.put("sub", subParams);
        encodeHtml(dataJson);
        rootMap.put("ztpl", dataJson); 
        
        // Type names are lowercased, so RESET_PASSWORD gives "reset_password", unless a stored
        // template supplies its own name.
        String templateName = (template != null)? template.getTemplateName(): mType.name().toLowerCase();
        // Operation mail renders the caller's message as a template string. The sender defaults to
        // the admin address, and reply-to defaults to the sender.
        if(operationMail)
        {
          String mailContent = dataJson.getString("message");
          templateHtml = TemplateLoader.loadString(templateName, mailContent, language, rootMap);
          subject = dataJson.optString("subject");
          from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
          replyTo = dataJson.has("reply-to") ? dataJson.getString("reply-to") : from;
          plainText = dataJson.has("plainText") ? TemplateLoader.loadString("plainText", dataJson.getString("plainText"), language, rootMap) : plainText;
        }
        else
        {
          templateName = MailUtil.getTemplateName(templateName, AccountsInternalConst.Notify.MAIL);
          // The name with the "client_" prefix is used for the template record and the app
          // template lookup, while FreeMarker loads the name without the prefix.
          String appTemplateName = "client_" + templateName;
          
          // For one specific app's new-reset-password mail with no zaaid, the zaaid of that app's
          // "rebrand" app account is looked up and used for the loader.
          if(this.zaaid == null && "client_new_reset_password_mail".equalsIgnoreCase(appTemplateName) && "ZohoCreator".equalsIgnoreCase(appName))
          {
              Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(this.zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.EQUALS, appName, false).and(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, Criteria.Comparator.EQUALS, "rebrand", false)).build();
              AccountsProto.Account.AppAccount appAccount = appAccountURI.GET();
              this.zaaid = appAccount != null ? appAccount.getZaaid() :  this.zaaid;
          }
          
          Locale locale = I18NUtil.getLocale(language);
          // Localized lookup is off, so FreeMarker asks the loader for the exact name instead of
          // trying names with locale suffixes.
          Configuration config = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
          config.setLocalizedLookup(false);
          config.setLocale(locale);
          config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
          ClientPortalMailTemplateLoader tempLoader = new ClientPortalMailTemplateLoader(this.zaid,this.zaaid,appName);
          config.setTemplateLoader(tempLoader);
          
          Template freeMarkerTemplate = null;
          try
          {
            freeMarkerTemplate = config.getTemplate(templateName);
          }
          catch(Exception e)
          {
          	// A missing template is only logged. The rendering step below still runs, with a null
          	// template.
          	LOGGER.log(Level.SEVERE,"Unable to fetch Template/AppTemplate for ZAAID ::"+this.zaaid+ " appname ::"+this.appName,e);
          }
          
          // Replaces any stored template with the client-portal record for later steps. If no app
          // template is found, isAppTemplate is cleared.
          this.template = tempLoader.getTemplate(this.zaid, this.zaaid, appTemplateName);
          this.appTemplate = ClientPortalMailTemplateLoader.getAppTemplate(appTemplateName,appName);
          
          if(this.appTemplate == null)
          {
            isAppTemplate = false;
          }
          
          // Merges the client-portal template values into the model before rendering.
          rootMap.putAll(TemplateLoader.getClientPortalTemplateMap(this.zaid, this.zaaid, this.appName, this.template));
          templateHtml = TemplateLoader.loadMailContent(freeMarkerTemplate, this.mType, templateName, rootMap, new StringWriter(), locale);
          
          ClientPortalMailProperties prop = new ClientPortalMailProperties(com.zoho.accounts.internal.util.Util.isValid(this.zaaid)?this.zaaid:this.zaid, templateName, this.template, appTemplate);
          from = prop.getFromAddress();
          replyTo = prop.getReplyTo();
          subject = TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), prop.getSubject(), language, rootMap);
          useLogo = prop.useLogo();
          useQRCode = prop.useQRCode();
          // The plain-text model is a copy whose "rebrand" entry is replaced by the non-encoded
          // attributes, so the plain text carries no HTML entities from those values.
          plainTextMap.putAll(rootMap); 
          Map<String,String> nonEncodedRebrandAttrs = rootMap.containsKey("nonEncodedRebrand")? (Map)rootMap.get("nonEncodedRebrand"): null;
          if(nonEncodedRebrandAttrs != null)
          {
        	  plainTextMap.put("rebrand" ,nonEncodedRebrandAttrs);
          }
          if(com.zoho.accounts.internal.util.Util.isValid(prop.getPlainText()))
          {
            plainText = TemplateLoader.loadString("plainText", prop.getPlainText(), language, plainTextMap);
          }
        }
        
        // Without configured plain text, it is extracted from the rendered HTML.
        if(!com.zoho.accounts.internal.util.Util.isValid(plainText))
        {
          plainText = extractText(templateHtml);
        }
        
        mailCon = new MailContent(from, emailId, subject, templateHtml, plainText, replyTo, MailUtil.getCharacterEncoding(language));
        if(dataJson.has("Cc"))
        {
          mailCon.setCCAddress((String)dataJson.get("Cc"));
        }
        
        // The service logo file is inlined under content id "23abc@pc27". The QR image uses
        // "45abc@23c7" and is added only when its file exists.
        if(useLogo)
        {
          FileDataSource logoFile = null;
          byte logo[] = null;
          logoFile = new FileDataSource(service.getLogoPath());
          if(logoFile != null)
          {
            logo = IOUtils.toByteArray(logoFile.getInputStream());
            InlineImage im = new InlineImage("23abc@pc27",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","logo");
            mailCon.setInlineImages(im);
          }
        }
        
        if(useQRCode)
        {
          try
          {
              FileDataSource qrcode = new FileDataSource(qrCodePath);
              if(qrcode.getFile().exists())
              {
                  byte logo[] = IOUtils.toByteArray(qrcode.getInputStream());
                  InlineImage im = new InlineImage("45abc@23c7",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","qr");
                  mailCon.setInlineImages(im);
              }
          }
          catch(Exception e)
          {
              LOGGER.log(Level.WARNING,"Exception occured while set qrcode in email template ",e);
          }
        }
        
        // Each image directive entry is keyed by its content id. The source is a file path first,
        // then a stored template image at template/<parent zaaid>/<templateName>/<img_id> (for
        // example template/z1/welcome/7), then a photo by zid, type and size. A failed image is
        // logged at FINE and skipped.
        Iterator<Map.Entry<String, Map<String,Object>>> templateimagesiterator = null;
        if(rootMap != null && rootMap.containsKey("image"))
        {
          ImageDirectiveModel imd = (ImageDirectiveModel)rootMap.get("image");
          if(imd.getImageAtributes() != null && imd.getImageAtributes().size() > 0)
          {
            templateimagesiterator = imd.getImageAtributes().entrySet().iterator();
            while(templateimagesiterator.hasNext())
            {
              Map.Entry<String, Map<String,Object>> next = templateimagesiterator.next();
              Map<String, Object> value = next.getValue();
              String zid = (String) value.get("zid");
              Object img_id = value.get("img_id");
              Object img_path = value.get("img_path");
              try {
                byte download [] = null;
                String fileName = null;
                if(img_path != null)
                {
                  FileDataSource logoFile = new FileDataSource(img_path.toString());
                  if(logoFile != null)
                  {
                    download = IOUtils.toByteArray(logoFile.getInputStream());
                    fileName = "zohoRegionLogo";
                  }
                }
                else if(img_id != null){
                  java.io.InputStream dl = AccountsSetup.getInstance().getDFile("template/"+this.template.getParent().getZaaid()+"/"+templateName+"/"+img_id);
                  download = IOUtils.toByteArray(dl);
                  fileName = "img_id";
                }else
                {
                  download = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(zid, (PhotoUtil.Type)value.get("type"), (PhotoUtil.Size)value.get("size")));
                  fileName = zid;
                }
                if(download != null) 
                {
                  InlineImage im = new InlineImage(next.getKey(),CodecUtil.BASE64_ENCODE(download),"image/jpeg",fileName);
                  mailCon.setInlineImages(im);
                }
              } catch (Exception e) {
                LOGGER.log(Level.FINE, "@@@@File not exists @ZFS zid :: {0}", zid);
                LOGGER.log(Level.FINE, "@@@@Exception is :: ", e);
              }
            }
          }
        }
        
        // ATTACHMENTS elements must be Attachment objects. mailCon is already set by this point,
        // so a failure here leaves it with the attachments added so far.
        if(dataJson.has("ATTACHMENTS"))
        {
          JSONArray attachments = dataJson.getJSONArray("ATTACHMENTS");
          if(attachments.length() > 0)
          {
            for(int i=0; i < attachments.length(); i++)
              mailCon.setAttachments((Attachment) attachments.get(i));
          }
        }
      }
      catch(Exception e)
      {
        LOGGER.log(Level.SEVERE,"@@@@Exception while loading JSONTemplate content",e);
      }
    }
  }
  
    /**
     * Renders the invitation template's stored text with FreeMarker against the encoded data. The
     * sender defaults to the admin address and reply-to to the no-reply address. The subject is
     * used as stored without rendering, and plain text is extracted from the HTML. Exceptions are
     * logged and rethrown so that init can fall back to loadMailTemplate.
     */
    private void loadTemplateFromDFS() throws Exception
    {
    	 try
         {
    		 if(mailCon == null)
    	     {
    	         Configuration config =  new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
                 config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
    	         config.setLocalizedLookup(false);
    	         config.setLocale(I18NUtil.getLocale(language));
    	         // The template is parsed directly from its string, so no template loader is set.
    	         Template freeMarkerTemplate = new Template(invitationTemplate.getTemplateName(), new StringReader(invitationTemplate.getFileAsString()), config);
    	         
    	         encodeHtml(dataJson);
    	         Map<String, Object> rootMap = new HashMap<String, Object>();
    	         rootMap.put("ztpl", dataJson);  
    	         StringWriter writer = new StringWriter();
    	         freeMarkerTemplate.process(rootMap, writer);
    	        
    	         String from = invitationTemplate.getSenderEmail();
                 String replyTo = invitationTemplate.getReplyToEmail();
     	         String templateHtml =  writer.toString();
    	         if(!IAMUtil.isValid(from))
    	         {
    	             from = AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
    	         }
    	         if(!com.zoho.accounts.internal.util.Util.isValid(replyTo))
    	         {
    	             replyTo = (String) AccountsConfiguration.MAIL_NO_REPLY.toStringValue();
    	         }
                mailCon = new MailContent(from, emailId, invitationTemplate.getEmailSubject(),templateHtml, extractText(templateHtml), replyTo, MailUtil.getCharacterEncoding(language));

             }
         }
         catch (Exception e)
         {
        	  LOGGER.log(Level.WARNING, "!!!Exception while loading service template via freemarker ", e);
             throw e;
         }
    }
    
    /**
     * Default content builder with three modes. IAM2 mail uses the caller's HTML as is, operation
     * mail renders the caller's message as a template, and other mail renders an app, screen or
     * stored template chosen by isAppTemplate and template. Sender and reply-to then follow the
     * chosen template's properties, a partner setting can override the sender, and logo, QR,
     * directive images, Cc, Bcc and attachments are added. Exceptions are logged and can leave
     * mailCon null.
     */
    private void loadMailTemplate()
    {
    	if(mailCon == null)
        {
    		try
            {
                String templateHtml=null,plainTextHtml= null,subject=null,from=null,replyTo=null;
                boolean useLogo = false,isServiceOrgInvite=false,useOrgLogo=false;
                Map<String, Object> rootMap = new HashMap<String, Object>();
                Map<String, Object> plainTextMap = new HashMap<String, Object>();
                
                // Raw subject parameters are captured here, before encodeHtml rewrites dataJson.
                List<String> preDefinedSubjectList=new ArrayList<String>(Arrays.asList(MAIL_ALLOWED_SUBJECT_PARAMS));
                JSONObject SubjectParams = new JSONObject();
                Iterator<String> keys = dataJson.keys();
								while (keys.hasNext())
								{
										String key =(String) keys.next();
		                if(preDefinedSubjectList.contains(key))
		                {
		                		SubjectParams.put(key, dataJson.getString(key));
		                }
								}
		            encodeHtml(dataJson);
                // A service-org invitation can carry its own reply-to. The app-template and
                // default branches keep it because they fill only an invalid reply-to, while the
                // stored-template and operation paths set their own.
                isServiceOrgInvite=dataJson.optBoolean("IS_SERVICEORG");
                if(isServiceOrgInvite && dataJson.has("reply-to"))
		            {
		            		replyTo = dataJson.getString("reply-to");
		            }
		            String templateName = (template != null? template.getTemplateName() : mType.name().toLowerCase());
		            
		            dataJson.put("sub", SubjectParams);
		            
                rootMap.put("ztpl", dataJson);  
                
                // The org logo is used only when the digest has args data and the data asks for
                // the app-service logo. zaaid is then replaced by the digest zid for service-org
                // invites, or by the args ZAAID otherwise. The screen loader, the template map and
                // the logo download below all use the new value.
                if(digestBuilder!=null && IAMUtil.isValid(digestBuilder.getArgsData()) && dataJson.optBoolean(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()))
                {
                    try
                    {
                        useOrgLogo = true;
                        JSONObject argData = new JSONObject(digestBuilder.getArgsData());
                        orgType = argData.optInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
                        if(isServiceOrgInvite)
                        {
                        	this.zaaid=digestBuilder.getZid();
                        }
                        else
                        {
                       		this.zaaid = argData.optString(AccountsConstants.DigestParams.ZAAID.dbValue());
                        }
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.SEVERE, "Exception while getting ArgsData as JSON - "+digestBuilder.getArgsData(), e);
                    }
                }
                
                AppResourceProto.App.AppTemplate.MailTemplateProps tempProp = null;
                // For IAM2 mail, rootMap becomes a plain map of dataJson, so later steps find
                // "image" only if the data itself has that key. Reply-to keeps whatever value was
                // set above.
                if(isIAM2Mail)
                {
                	templateHtml = dataJson.getString("message");
      			      subject = dataJson.optString("subject");
      			      from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
      			      useLogo = dataJson.optBoolean("useLogo");
      			      rootMap = dataJson.toMap();
                }
                else if(operationMail)
                {
                    String mailContent = dataJson.getString("message");
                    
                    templateHtml = TemplateLoader.loadString(templateName, mailContent, language, rootMap);
                    subject = dataJson.optString("subject");
                    from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
                    replyTo = dataJson.has("reply-to") ? dataJson.getString("reply-to") : from;
                }
                else
                {
                		// new Configuration() uses FreeMarker's default incompatible-improvements
                		// level, unlike the client-portal and DFS loaders.
                		Configuration config =  new Configuration();
                		config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
                    config.setLocalizedLookup(false);
                    
                    Locale locale = I18NUtil.getLocale(language);
                    config.setLocale(locale);
                    
                    Template freeMarkerTemplate = null;
				
										// For an app template, the app's loader supplies both the
										// FreeMarker template and the appTemplate record.
										if(isAppTemplate){

										    templateName=MailUtil.getTemplateName(templateName, AccountsInternalConst.Notify.MAIL);												
										    AppTemplateLoader atl = new AppTemplateLoader(appName);
										    config.setTemplateLoader(atl);
										    try
										    {
										        if(freeMarkerTemplate ==null)
										            freeMarkerTemplate= config.getTemplate(templateName);
										    }catch(Exception e){
										      LOGGER.log(Level.FINE,"@@@@Unable to fetch Apptemplate for the appname ::"+appName,e);
										    }
										    appTemplate=atl.getApptemplate(templateName,appName);
										    										    
										}else if(template == null){ 
										    
										    templateName=MailUtil.getTemplateName(templateName, AccountsInternalConst.Notify.MAIL);												
																				        
										    ScreenTemplateLoader stl = new ScreenTemplateLoader(zaid, appName, zaaid);	
										    config.setTemplateLoader(stl);
										    try{
										    	// With an idp the name is prefixed, so idp "SAML"
										    	// with "welcome_mail" gives "saml_welcome_mail".
										    	// Without an idp, only the plain lookup below runs.
										    	if(com.zoho.accounts.internal.util.Util.isValid(idp)) {
										    		
											    	templateName = idp.toLowerCase()+"_"+templateName;
											        freeMarkerTemplate= config.getTemplate(templateName);
											    }
										    }catch(Exception e){
										    	 LOGGER.log(Level.FINE,"@@@@Unable to fetch template for the IDP ::"+idp,e);
										    }
										    try
										    {
										        if(freeMarkerTemplate ==null)
										        freeMarkerTemplate= config.getTemplate(templateName);
										    }catch(Exception e){
										      LOGGER.log(Level.FINE,"@@@@Unable to fetch template for the appname ::"+appName,e);
										    }
										    // The screen loader's record for the final name
										    // becomes the stored template, which is then used for
										    // subject and sender.
										    template=stl.getScreenTemplate(templateName);   
										}else {																	    		
								        // For a stored template, its HTML is registered under its
								        // own name, which matches templateName from the start of
								        // the method, together with its modified time for
								        // FreeMarker's cache.
								        StringTemplateLoader stl = new StringTemplateLoader();
								        stl.putTemplate(template.getTemplateName(), template.getTemplateHtml(), template.getModifiedTime());
				                config.setTemplateLoader(stl);
				                freeMarkerTemplate= config.getTemplate(templateName);
										}    
										    
										if(isAppTemplate){
										    // The extra model values come from the app template
										    // map, or from the account template map with the
										    // partner account. A null account map is skipped.
										    rootMap.putAll(TemplateLoader.getAppTemplateMap(appName, templateName,null));										
										}else{
												Map tplMap = TemplateLoader.getTemplateMap(zaid, appName, zaaid, template, partnerAccount);
												if(tplMap != null)
												{
                                                    rootMap.putAll(tplMap);
												}
										}
										    
										    
										// Same plain-text model swap as in the client-portal
										// loader. The HTML is then rendered twice, once with each
										// model.
										plainTextMap.putAll(rootMap);
					Map<String,String> nonEncodedRebrandAttrs = rootMap.containsKey("nonEncodedRebrand")? (Map)rootMap.get("nonEncodedRebrand"): null;
					       if(nonEncodedRebrandAttrs != null)
					       {
					     	  plainTextMap.put("rebrand", nonEncodedRebrandAttrs);
					       }
						    		
										templateHtml =  TemplateLoader.loadMailContent(freeMarkerTemplate, this.mType, templateName, rootMap, new StringWriter(), locale);										
										plainTextHtml = TemplateLoader.loadMailContent(freeMarkerTemplate, this.mType, templateName, plainTextMap, new StringWriter(), locale);
										// The mail template properties for the app and the final
										// template name are fetched for every templated mail.
										tempProp=AppResource.getMailTemplatePropsURI(appName, templateName).GET();
					// For an app template, the subject is the property subject rendered, else the
					// caller's raw subject, else the default subject for the name rendered. The
					// sender is the current user's address (or the admin address) for
					// "CURRENT_USER", else the property address, else the account's admin setting.
					// Without properties, subject and sender keep their earlier values.
					if(appTemplate !=null)
					{
						if(tempProp !=null)
						{
						    subject = com.zoho.accounts.internal.util.Util.isValid(tempProp.getSubject())?  TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), tempProp.getSubject(), language, rootMap): 
						    	com.zoho.accounts.internal.util.Util.isValid(dataJson.optString("subject"))? dataJson.optString("subject") : TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), com.zoho.accounts.internal.util.Util.getTemplateSubject(templateName), language, rootMap);
					    
						    if(com.zoho.accounts.internal.util.Util.isValid(tempProp.getFromAddress())) {
						    	if(tempProp.getFromAddress().equalsIgnoreCase("CURRENT_USER")) {
						    		from = com.zoho.accounts.internal.util.Util.isValid(dataJson.optString("current_user_mailId")) ? dataJson.getString("current_user_mailId") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();    
						    	}else {
						    		 from=tempProp.getFromAddress();
						    	}
						   }else
						   {
                               from=CSUtil.getAccountConfiguration(zaid,AccountsConfiguration.ADMIN_EMAIL_ID.getConfigName(),(String) AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
						   }
						    
						}		
						 if(!com.zoho.accounts.internal.util.Util.isValid(replyTo))
						 {
						 	if(tempProp != null && (com.zoho.accounts.internal.util.Util.isValid(tempProp.getReplyToAddress())))
						 	{
						 		replyTo = tempProp.getReplyToAddress();
						 	}
						 	else
						 	{
                                replyTo=CSUtil.getAccountConfiguration(zaid,"replyto.emailid", AccountsConfiguration.MAIL_NO_REPLY.toStringValue());
						 	}
						 }						
					}else if(template !=null){					    
					    subject = template.getSubject();
					    if(com.zoho.accounts.internal.util.Util.isValid(subject))
                   subject=TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), subject, language, plainTextMap);
					    
					    boolean isCurrentUserMail = com.zoho.accounts.internal.util.Util.isValid(template.getFromAddress()) && template.getFromAddress().equalsIgnoreCase("CURRENT_USER");
					    if(isCurrentUserMail) {
					    	from = com.zoho.accounts.internal.util.Util.isValid(dataJson.optString("current_user_mailId")) ? dataJson.getString("current_user_mailId") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue(); 	
					    }else {
					    	from=com.zoho.accounts.internal.util.Util.isValid(template.getFromAddress())? template.getFromAddress() : CSUtil.getAccountConfiguration(zaid,AccountsConfiguration.ADMIN_EMAIL_ID.getConfigName(),(String) AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());						    	
					    }					    					   
					   replyTo = com.zoho.accounts.internal.util.Util.isValid(template.getReplyToAddress())? template.getReplyToAddress(): CSUtil.getAccountConfiguration(zaid, "replyto.emailid", AccountsConfiguration.MAIL_NO_REPLY.toStringValue()); 
					   
						if("referencezaaid".equalsIgnoreCase(template.getParent().getZaaid())){
							   useLogo = true;								   												 										
						}																					
									}else{
					    subject = com.zoho.accounts.internal.util.Util.isValid(dataJson.optString("subject"))? dataJson.optString("subject"): TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), com.zoho.accounts.internal.util.Util.getTemplateSubject(templateName), language, plainTextMap);
					    from = AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
					    if(!com.zoho.accounts.internal.util.Util.isValid(replyTo))
					    {
                            replyTo = AccountsConfiguration.MAIL_NO_REPLY.toStringValue();
					    }
									}
								// The logo is inlined only when the rendered HTML references
								// cid:23abc@pc27, which is the content id given to the logo image
								// below.
								useLogo = templateHtml != null && templateHtml.contains("cid:23abc@pc27");
                }
                
                // Plain text comes from the stored template's text, then the caller's plainText,
                // then the app properties' text. Failing those, it is extracted from the
                // plain-text rendering, or from the HTML if that rendering is null.
                String plainText = null;
                if(template != null && com.zoho.accounts.internal.util.Util.isValid(template.getPlainText()))
                {
                    plainText = TemplateLoader.loadString("plainText", template.getPlainText(), language, plainTextMap); 
                }
								else if(dataJson.has("plainText"))
								{
										plainText = TemplateLoader.loadString("plainText", dataJson.getString("plainText"), language, rootMap);
								}
								else if(appTemplate !=null){
										plainText = TemplateLoader.loadString("plainText", tempProp.getPlainText(), language, plainTextMap);
								} 
								else
                {
										if(plainTextHtml == null)
                    {
                        plainTextHtml = templateHtml;
                    }
                    plainText = extractText(plainTextHtml);
								}
								
								// A partner's from address overrides the sender in every mode.
								if(partnerAccount != null)
                {
                  VO partnerConfig = partnerAccount.getConfigurations();
                  String partneremailConfig = (partnerConfig != null && partnerConfig.getProperty("iam.mail.from.emailid") != null) ? partnerConfig.getProperty("iam.mail.from.emailid") : null;
                  from = partneremailConfig != null ? partneremailConfig : from;
                }
                
								mailCon = new MailContent(from, emailId, subject, templateHtml, plainText, replyTo, MailUtil.getCharacterEncoding(language));
                if(dataJson.has("Cc"))
                {
                	mailCon.setCCAddress((String)dataJson.get("Cc"));
                }
                if(dataJson.has("Bcc"))
                {
                	mailCon.setBCCAddress((String)dataJson.get("Bcc"));
                }
                if(useLogo)
                {
                	FileDataSource logoFile = null;
                	byte logo[] = null;
                    JSONObject mapJson = (JSONObject) (rootMap != null && rootMap.containsKey("ztpl")? rootMap.get("ztpl"): null);
                    //use the partner logo if it exists, otherwise the org logo or the general logo
                    if(PartnerAccountUtil.isPartnerLogoExists(partnerAccount))
                    {
                        // The partner logo is downloaded by partner id as an account thumbnail.
                        logo = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(String.valueOf(partnerAccount.getPartnerID()), PhotoUtil.Type.ACCOUNT, PhotoUtil.Size.THUMBNAIL));
                        
                        if(logo !=null)
                        {
                            InlineImage im = new InlineImage("23abc@pc27",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","partner");
                            mailCon.setInlineImages(im);
                        }
                    }
                    else
                    {
                            if(useOrgLogo)
                            {
                                // Service-org invites use the service-org photo type and others
                                // use the app account type. Both are keyed by the zaaid and org
                                // type taken from the digest args.
                                PhotoUtil.Type type = isServiceOrgInvite ? PhotoUtil.Type.SERVICEORG : PhotoUtil.Type.APPACCOUNT;
                                logo = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(orgType, this.zaaid, type, PhotoUtil.Size.THUMBNAIL));
                                
                                if(logo != null)
                                {
                                    InlineImage im = new InlineImage("23abc@pc27",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","sorglogo");
                                    mailCon.setInlineImages(im);
                                }
                            }
                            else
                            {
                                logoFile = new FileDataSource(service.getLogoPath());
                                if(logoFile!=null)
                                {
                                    logo = IOUtils.toByteArray(logoFile.getInputStream());
                                    InlineImage im = new InlineImage("23abc@pc27",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","logo");
                                    mailCon.setInlineImages(im);		
                                }
                            }
                    }
								}
                // QR inlining here depends on configuration, not on template properties.
                boolean useQrcode = AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue();
                if(useQrcode)
                {
                    try
                    {
                        FileDataSource qrcode = new FileDataSource(qrCodePath);
                        if(qrcode.getFile().exists())
                        {
                            byte logo[] = IOUtils.toByteArray(qrcode.getInputStream());
                            InlineImage im = new InlineImage("45abc@23c7",CodecUtil.BASE64_ENCODE(logo),"image/jpeg","qr");
                            mailCon.setInlineImages(im);
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING,"Exception occured while set qrcode in email template ",e);
                    }
                }                
								
                Iterator<Map.Entry<String, Map<String,Object>>> templateimagesiterator = null;
                
                // Directive images are handled the same way as in the client-portal loader.
                if(rootMap != null && rootMap.containsKey("image"))
                {
                    ImageDirectiveModel imd = (ImageDirectiveModel)rootMap.get("image");
                    if(imd.getImageAtributes() != null && imd.getImageAtributes().size() > 0)
                    {
                      templateimagesiterator = imd.getImageAtributes().entrySet().iterator();
                    	while(templateimagesiterator.hasNext()){
                        Map.Entry<String, Map<String,Object>> next = templateimagesiterator.next();
                    	  Map<String, Object> value = next.getValue();
                    	  String zid = (String) value.get("zid");
                    	  Object img_id = value.get("img_id");
                    	  Object img_path = value.get("img_path");
            				try {
            				    byte download [] = null;
            				    String fileName = null;
            					if(img_path != null)
            					{
            						FileDataSource logoFile = new FileDataSource(img_path.toString());
		                            if(logoFile != null)
		                            {
		                                download = IOUtils.toByteArray(logoFile.getInputStream());
		                                fileName = "zohoRegionLogo";
		                            }
            					}
            					else if(img_id != null){
            					    java.io.InputStream dl = AccountsSetup.getInstance().getDFile("template/"+this.template.getParent().getZaaid()+"/"+templateName+"/"+img_id);
                                    download = IOUtils.toByteArray(dl); 
                                 	 fileName = "img_id";
            					}else
            					{
            						PhotoUtil.PhotoRequestInfo photoInfo = new PhotoUtil.PhotoRequestInfo(zid, (PhotoUtil.Type)value.get("type"), (PhotoUtil.Size)value.get("size"));
                       	 			download = DownloadPhoto.download(photoInfo);		
                       	 			fileName = zid;
            					}
                                if(download != null)
                                {
                                   InlineImage im = new InlineImage(next.getKey(),CodecUtil.BASE64_ENCODE(download),"image/jpeg",fileName); 
                                   mailCon.setInlineImages(im);
                                }
            				} catch (Exception e) {		
            					LOGGER.log(Level.FINE, "@@@@File not exists @ZFS zid :: {0}",  zid);
            					LOGGER.log(Level.FINE, "@@@@Exception is :: ", e);
            				}
            			}
                  }
                }
                
                // Same attachment rule as the client-portal loader: elements must be Attachment
                // objects.
                if(dataJson.has("ATTACHMENTS"))
                {
                		JSONArray attachments = dataJson.getJSONArray("ATTACHMENTS");
                		if(attachments.length() > 0)
                		{
            					for(int i=0;i<attachments.length();i++)
            						mailCon.setAttachments((Attachment) attachments.get(i));
                		}
                }
            }
    		catch(Exception e)
            {
                LOGGER.log(Level.SEVERE,"@@@@Exception while loading JSONTemplate content",e);
            }
        }
    }
    
    /**
     * Checks only content that has been built, and only when the anti-spam configuration flag is
     * on; before a successful build it returns false. A SPAM label is audited with recipient,
     * sender, Cc, Bcc, app and IP, and the method returns true even if the audit fails.
     */
    public boolean isSpamMail()
    {
    	if(mailCon != null && "true".equals(AccountsConfiguration.getConfiguration("enable.mailcontent.antispam.check", "false")))
    	{
    		String label = MailUtil.checkAntiSPAM(mailCon, getCurrentUserZuid());
        	if(IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(label))
        	{
    			String mtype = getMailType().name();
        		LOGGER.log(Level.SEVERE, "Mail content marked as SPAM. So quitting mail sending operation. :: from  {0},to {1} and mailType {2}", new Object[]{mailCon.getFrom(),emailId,mtype});
        		try{
        			AuditProxy.getAuditAPI().doMailSpamAudit(this.emailId, this.getCurrentUserZuid(), mtype, this.mailCon.getFrom(), projName, this.mailCon.getCCAddress(), this.mailCon.getBCCAddress(),this.getAppName(), this.getIPAddress(), AccountsConstants.AccountType.CLIENT == this.accountType);
        		}catch (Exception e) {
        				LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
        		}
        		return true;
        	}
    	}
    	 return false;
    }
    
    /**
     * Values are replaced in place on the caller's JSONObject, and only for keys that map to a
     * MailConstants entry flagged for encoding; other keys stay raw. Encoding is not idempotent: a
     * second pass turns "&" into "&amp;" and then "&amp;amp;", so each data object should pass
     * through here once.
     */
    private void encodeHtml(JSONObject jobj)
    {
       
				// Writing a new value under an existing key does not change the key set, so the
				// keys() iteration carries on over the same keys.
				Iterator<String> keys = jobj.keys();
				while (keys.hasNext())
				{
						String key =(String) keys.next();
            MailUtil.MailConstants mc = MailUtil.MailConstants.getMailConstant(key);
            if(mc!= null && mc.isEncode())
            {
                jobj.put(key, IAMEncoder.encodeHTML(jobj.getString(key)));	    
            }
				}
     
    }
    
		/**
		 * Builds the content on the first call and then passes the instance straight to
		 * AccountsSetup.sendMail. MailQueue, throttle counting and isSpamMail are not involved
		 * here.
		 */
		public void sendInstantMail(){
			
				if(!isInited)
				{
						init();
				}
			  AccountsSetup.getInstance().sendMail(this);
		}
		
		/**
		 * Returns null only if a caller passed a null account type, since the field defaults to
		 * PERSONAL.
		 */
		public String getAccountType()
		{
				if(accountType!=null){
				return this.accountType.name();
				}
				return null;
		}
		public String getAppName()
		{
				return this.appName;
		}
		
		public String getIPAddress()
		{
				return this.ipAddress;
		}
		
		public MailContent getMailContent()
		{
			return this.mailCon;
		}
		
		/**
		 * Recorded in the spam audit entry.
		 */
		public void setProjectName(String projName){
			this.projName = projName;
		}
}
