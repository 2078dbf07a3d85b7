package com.zoho.accounts.internal.util;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.HandleADPData;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.fs.HandleAzureData;
import com.zoho.accounts.internal.fs.HandleBaiduData;
import com.zoho.accounts.internal.fs.HandleDoubanData;
import com.zoho.accounts.internal.fs.HandleFacebookData;
import com.zoho.accounts.internal.fs.HandleFeishuData;
import com.zoho.accounts.internal.fs.HandleGAPPSData;
import com.zoho.accounts.internal.fs.HandleGithubData;
import com.zoho.accounts.internal.fs.HandleGoogleData;
import com.zoho.accounts.internal.fs.HandleIndustryCloudData;
import com.zoho.accounts.internal.fs.HandleIntuitData;
import com.zoho.accounts.internal.fs.HandleLinkedinData;
import com.zoho.accounts.internal.fs.HandleQQData;
import com.zoho.accounts.internal.fs.HandleSlackData;
import com.zoho.accounts.internal.fs.HandleTwitterData;
import com.zoho.accounts.internal.fs.HandleWeChatData;
import com.zoho.accounts.internal.fs.HandleWeiboData;
import com.zoho.accounts.internal.fs.HandleYahooData;
import java.util.Map;

public interface AccountsInternalConst
{
	/**
	 * Chooses the migration path in handleOpenIDMigration. Only OAUTH2 goes through
	 * OAuth2ProviderConstants; OAUTH1 and CUSTOM both go through OpenIDUtil.
	 */
	static enum Protocol
	{
		OAUTH1,
		OAUTH2,
		CUSTOM
	}
	
	/**
	 * Each constant binds a handler class name, protocol, identity provider, home URL and an
	 * optional sign-in primary mode. getProvider returns the lowercase constant name, and
	 * getProviderHomeUrl matches on it, so renaming a constant changes both.
	 */
	static enum OAuthProvider
	{
		
		linkedin(HandleLinkedinData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.LINKEDIN, "https://www.linkedin.com", AccountsConstants.SignInPrimaryModes.LINKEDIN),
		twitter(HandleTwitterData.class.getName(), Protocol.OAUTH1, AccountsConstants.IdentityProvider.TWITTER, "https://twitter.com", AccountsConstants.SignInPrimaryModes.TWITTER),
		yahoo(HandleYahooData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.YAHOO, "https://login.yahoo.com", AccountsConstants.SignInPrimaryModes.YAHOO),
		facebook(HandleFacebookData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.FACEBOOK, "https://www.facebook.com", AccountsConstants.SignInPrimaryModes.FACEBOOK),
		google(HandleGoogleData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com", AccountsConstants.SignInPrimaryModes.GOOGLE),
		/**
		 * Shares IdentityProvider.GOOGLE and the home URL with google and has no sign-in primary
		 * mode, so getIDP cannot tell the two apart.
		 */
		gapps(HandleGAPPSData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
		baidu(HandleBaiduData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.BAIDU, "https://www.baidu.com", AccountsConstants.SignInPrimaryModes.BAIDU),
		qq(HandleQQData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.QQ, "https://im.qq.com", AccountsConstants.SignInPrimaryModes.QQ),
		weibo(HandleWeiboData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.WEIBO, "https://weibo.com", AccountsConstants.SignInPrimaryModes.WEIBO),
		douban(HandleDoubanData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.DOUBAN, "https://www.douban.com", AccountsConstants.SignInPrimaryModes.DOUBAN),
		azure(HandleAzureData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.AZURE, "https://login.windows.net", AccountsConstants.SignInPrimaryModes.AZURE),
		/**
		 * CUSTOM protocol with no sign-in primary mode. Migration takes the OpenIDUtil path.
		 */
		icloud(HandleIndustryCloudData.class.getName(), Protocol.CUSTOM, AccountsConstants.IdentityProvider.ICLOUD, "https://www.industrycloud.com.cn"),
		intuit(HandleIntuitData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.INTUIT, "https://appcenter.intuit.com", AccountsConstants.SignInPrimaryModes.INTUIT),
		wechat(HandleWeChatData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.WECHAT, "https://www.wechat.com", AccountsConstants.SignInPrimaryModes.WECHAT),
		slack(HandleSlackData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.SLACK, "https://slack.com", AccountsConstants.SignInPrimaryModes.SLACK),
		apple(HandleAppleData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.APPLE, "https://www.icloud.com", AccountsConstants.SignInPrimaryModes.APPLE),
		adp(HandleADPData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.ADP, "https://www.adp.com", AccountsConstants.SignInPrimaryModes.ADP),
		feishu(HandleFeishuData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.FEISHU, "https://feishu.cn", AccountsConstants.SignInPrimaryModes.FEISHU),
		github(HandleGithubData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GITHUB, "https://github.com", AccountsConstants.SignInPrimaryModes.GITHUB);
		
		private String className = null;
		/**
		 * Always overwritten by the constructor, so this default has no effect.
		 */
		private Protocol protocol = Protocol.OAUTH2;
		private AccountsConstants.IdentityProvider idp = null;
		private final String providerurl;
		private AccountsConstants.SignInPrimaryModes mode = null;
		
		/**
		 * Leaves mode null, so getSigninPrimaryMode returns null for gapps and icloud.
		 */
		OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl) {
			this(className, protocol, idp, providerurl, null);
		}
		
		OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl, AccountsConstants.SignInPrimaryModes mode)
		{
			this.className = className;
			this.protocol = protocol;
			this.idp = idp;
			this.providerurl = providerurl;
			this.mode = mode;
		}

		public String getProvider()
		{
			return this.name();
		}

		public String getImplementationClass()
		{
			return className;
		}
		
		public Protocol getProtocol()
		{
			return protocol;
		}
		
		public AccountsConstants.IdentityProvider getIDP()
		{
			return idp;
		}
		
		public String getProviderHomeUrl()
		{
			return providerurl;
		}
		
		public AccountsConstants.SignInPrimaryModes getSigninPrimaryMode()
		{
			return mode;
		}
		
		/**
		 * Exact, case-sensitive match on the fully qualified class name. Every constant has a
		 * non-null class name, so a null or unknown argument returns null instead of throwing.
		 */
		public static OAuthProvider getByClassName(String className) 
		{
			OAuthProvider[] values = OAuthProvider.values();
			for(OAuthProvider provider :values) {
				if(provider.getImplementationClass().equals(className)) {
					return provider;
				}
			}
			return null;
		}
		
		/**
		 * Case-insensitive match on the constant name, so "Google" and "GOOGLE" both find google.
		 * An unknown or null name returns null.
		 */
		public static String getProviderHomeUrl(String idpName)
		{
			OAuthProvider[] values = OAuthProvider.values();
			for(OAuthProvider provider :values) {
				if(provider.name().equalsIgnoreCase(idpName)) {
					return provider.getProviderHomeUrl();
				}
			}
			
			return null;
		}

		public User handleOpenIDMigration(Map<String, String> userDataMap) throws Exception
		{
			if(Protocol.OAUTH2 == getProtocol())
			{
				// valueOf needs an OAuth2ProviderConstants constant named exactly like the
				// identity provider, or it throws IllegalArgumentException. gapps resolves through
				// GOOGLE, the same constant as google.
				return OAuth2ProviderConstants.valueOf(getIDP().name()).handleOpenIDMigration(userDataMap, getIDP());
			}
			else
			{
				// Reached for twitter (OAUTH1) and icloud (CUSTOM).
				return OpenIDUtil.handleOpenIdMigration(userDataMap, getIDP());
			}
		}
		
	}

	public class OAuthConstants {


		/**
		 * Only AUD_URI allows more than one value. Every other redirect type holds a single value.
		 */
		public static enum OAuthRedirectType {

			SERVER(1),
			JS(2),
			PREFLIGHT(3),
			BACKCHANNEL_LOGOUT_URI(4),
			JWKS_URI(5),
			AUD_URI(6, true),
			ZOHO_TRUSTED_DOMAIN(7);

			OAuthRedirectType (int val)
			{
				this.value = val;
			}
			OAuthRedirectType (int val, boolean multipleValuesPossible) {
				this(val);
				this.multipleValuesPossible = multipleValuesPossible;
			}
			public int getValue() {
				return this.value;
			}
			public boolean multipleValuesPossible() {
				return this.multipleValuesPossible;
			}
			private int value;
			private boolean multipleValuesPossible = false;
		}


		/**
		 * Values 1 to 34 are each used once and are not in declaration order. Lookups go by value,
		 * never by ordinal. A new type needs an unused value, because getClienType returns the
		 * first match.
		 */
		public static enum OAuthClientType
		{	
			EXTERNA_USER(1, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			DEVICE(6, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNA_MOBILE(10, AccountsConstants.OAuthClientCategory.EXTERNAL),                       // Mobile Application
			EXTERNAL_CLIENTOAUTH(11, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			SELF_CLIENT(13, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			EXTERNAL_INTEGRATION_USER_CLIENT(29, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			EXTERNAL_INTEGRATION_ORG_CLIENT(30, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			INTERNAL_DEVICE(14, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTOAUTH_INSTALLABLE(24, AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI),
			EXTERNAL_CLIENTOAUTH_BROWSER_BASED(25, AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI),
			
			SSO_MOBILEAPP(2, true, true, AccountsConstants.OAuthClientCategory.MOBILE_APP),
			MOBILE_APP(3, true, false, AccountsConstants.OAuthClientCategory.MOBILE_APP),
			INTERNAL_API_TOKEN(8, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			INTERNAL_ORG_APP(4, false,true, AccountsConstants.OAuthClientCategory.INTERNAL),
			APPACCOUNT_INTERNAL(5, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			USER_INTERNAL(7, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			USER_INTERNAL_ORG_SPECIFIC(26, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_OEMBED_CLIENT(19, AccountsConstants.OAuthClientCategory.INTERNAL),
			CLIENTPORTAL_APP_JWT_LOGIN(9, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH(12, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			EXTERNAL_INTERNAL_PURPOSE_CLIENT(15, AccountsConstants.OAuthClientCategory.INTERNAL, true),
			INTERNAL_EXTERNAL_PURPOSE_CLIENT(16, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			INTERNAL_CLIENT_OAUTH(17, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			
			EXTERNAL_ORG(18, AccountsConstants.OAuthClientCategory.EXTERNAL, true),	
			EXTERNAL_ORG_MOBILE(20, AccountsConstants.OAuthClientCategory.EXTERNAL),             
			EXTERNAL_ORG_DEVICE(21, AccountsConstants.OAuthClientCategory.EXTERNAL),
			APP_VERIFY_USER(22, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG(23, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_USER_APPLICATION(27, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG_APPLICATION(28, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG_USER(31, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			SCHEDULER_INTERNAL(32, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_EXTERNAL_WEB_APP(33, AccountsConstants.OAuthClientCategory.INTERNAL),
			AGENT_USER_APP(34, AccountsConstants.OAuthClientCategory.INTERNAL);

			private boolean isEncryptedClient = false;
			private boolean isInternal = false;
			private boolean isConfidentialClient = false;
			private AccountsConstants.OAuthClientCategory clientcategory = null;

			/**
			 * Leaves isEncryptedClient and isInternal false.
			 */
			OAuthClientType(int val, AccountsConstants.OAuthClientCategory clientCategory)
			{
				this.clientcategory = clientCategory;
				this.value = val;
			}

			OAuthClientType(int val, AccountsConstants.OAuthClientCategory clientCategory, boolean isConfidential)
			{
				this(val, clientCategory);
				this.isConfidentialClient = isConfidential;
			}

			/**
			 * Leaves isConfidentialClient false.
			 */
			OAuthClientType(int val, boolean isencryptedclient, boolean internal, AccountsConstants.OAuthClientCategory clientCategory)
			{
				this.value = val;
				this.isEncryptedClient = isencryptedclient;
				this.isInternal = internal;
				this.clientcategory = clientCategory;
			}

			OAuthClientType(int val, boolean isencryptedclient, boolean internal, AccountsConstants.OAuthClientCategory clientCategory, boolean isConfidential)
			{
				this(val, isencryptedclient, internal, clientCategory);
				this.isConfidentialClient = isConfidential;
			}

			private int value;

			public int getType() 
			{
				return this.value;
			}

			public boolean isEncryptedClient()
			{
				return this.isEncryptedClient;
			}

			public boolean getIsInternal()
			{
				return this.isInternal;
			}

			/**
			 * Client portal support is a fixed list of nine types. A new type is excluded until
			 * added here.
			 */
			public boolean isClientPortalSupported()
			{
				return ( this == EXTERNA_USER ||  this == EXTERNA_MOBILE || this == CLIENTPORTAL_APP_JWT_LOGIN || this == APPACCOUNT_INTERNAL  || this == USER_INTERNAL || this == INTERNAL_API_TOKEN || this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || this == EXTERNAL_CLIENTOAUTH || this == DEVICE );
			}

			// Falls back to EXTERNA_USER for an unknown type value
			public static OAuthClientType getClienType (int type)
			{
				for(OAuthClientType oa:OAuthClientType.values())
				{
					if(type == oa.getType())
					{
						return oa;
					}
				}
				return EXTERNA_USER;
			}

			public boolean getIsMobileApp()
			{
				// EXTERNAL_ORG_MOBILE counts as a mobile app, but EXTERNAL_ORG_DEVICE is not
				// device based in isDeviceBased.
				return (this ==  EXTERNA_MOBILE || this == MOBILE_APP || this == SSO_MOBILEAPP || this == EXTERNAL_ORG_MOBILE);
			}

			public boolean isOtherZohoApp()
			{
				return (this == MOBILE_APP);
			}
			
			public boolean isJSBased()
			{
				return (this == EXTERNAL_CLIENTOAUTH || this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || this == INTERNAL_CLIENT_OAUTH || this == EXTERNAL_CLIENTOAUTH_BROWSER_BASED || this == EXTERNAL_CLIENTOAUTH_INSTALLABLE);
			}

			public boolean isSelfClientSupported()
			{
				return (this == EXTERNA_USER);
			}
			
			public boolean isClientCredentialsSupported()
			{
				// These three are exactly the types created with category EXTERNAL and marked
				// confidential, except EXTERNA_USER and EXTERNAL_ORG, which do not get client
				// credentials.
				return (this == SELF_CLIENT || this == EXTERNAL_INTEGRATION_USER_CLIENT || this == EXTERNAL_INTEGRATION_ORG_CLIENT);
			}
			
			public boolean isInternalMobileClient()
			{
				return (this == SSO_MOBILEAPP || this == MOBILE_APP);
			}

			public static boolean isExternalClinetType (int clientType)
			{
				OAuthClientType cli = getClienType(clientType);
				// Through the getClienType fallback, an unknown value counts as EXTERNA_USER and
				// returns true. This set is wider than isExternalType: it also accepts
				// EXTERNAL_CLIENTOAUTH, DEVICE, SELF_CLIENT and both integration clients.
				return (cli == EXTERNA_USER || cli == EXTERNA_MOBILE || cli == EXTERNAL_CLIENTOAUTH || cli == EXTERNAL_INTERNAL_PURPOSE_CLIENT ||cli == DEVICE || cli == SELF_CLIENT || cli == EXTERNAL_INTEGRATION_USER_CLIENT || cli == EXTERNAL_INTEGRATION_ORG_CLIENT);
			}

			public static boolean isExternalType (int clientType)
			{
				OAuthClientType cli = getClienType(clientType);
				return cli.isExternalType();
			}

			public boolean isExternalType()
			{
				// Only three types. See isExternalClinetType for the wider set.
				return (this == EXTERNA_USER || this == EXTERNA_MOBILE || this == EXTERNAL_INTERNAL_PURPOSE_CLIENT);
			}

			public boolean isDeviceBased()
			{
				return (this == DEVICE || this == INTERNAL_DEVICE);
			}

			public static boolean isUserGrantAccessRequired (int type)
			{
				// An unknown value falls back to EXTERNA_USER and therefore requires a grant.
				OAuthClientType cType = getClienType(type);
				// Only these two types skip the user grant.
				if( cType == INTERNAL_ORG_APP || cType == APPACCOUNT_INTERNAL) {
					return false;
				}
				return true;
			}

			public boolean isApiKeyBased()
			{
				return (this == INTERNAL_API_TOKEN);
			}

			public boolean isIntegrationBasedClient()
			{
				return (this == APPACCOUNT_INTERNAL || this == USER_INTERNAL || this == USER_INTERNAL_ORG_SPECIFIC || this == EXTERNAL_INTERNAL_PURPOSE_CLIENT  || this == INTERNAL_EXTERNAL_PURPOSE_CLIENT );
			}

			public AccountsConstants.OAuthClientCategory getOAuthClientCategory()
			{
				return clientcategory;
			}
			public boolean isExternalOrgModel ()
			{
				// APP_VERIFY_ORG_USER is not part of this set.
				return (this == EXTERNAL_ORG || this == EXTERNAL_ORG_MOBILE || this == EXTERNAL_ORG_DEVICE || this == APP_VERIFY_ORG || this == APP_VERIFY_ORG_APPLICATION);
			}
			
			public boolean skipATscopes()
            {
                return (this == MOBILE_APP || this == APPACCOUNT_INTERNAL || this == USER_INTERNAL);
            }
			
			public boolean isAppVerifyApplicationBased() {
				return (this == APP_VERIFY_USER_APPLICATION || this == APP_VERIFY_ORG_APPLICATION);
			}
			public boolean isAppVerifyOrgBased() {
				// APP_VERIFY_ORG_USER is not counted as org based here.
				return (this == APP_VERIFY_ORG || this == APP_VERIFY_ORG_APPLICATION);
			}
			public static boolean isInstallableClient (int clientType) {
				OAuthClientType cType = getClienType(clientType);
				// True for the five APP_VERIFY types, whose category is EXTERNAL_INSTALLABLE.
				// EXTERNAL_CLIENTOAUTH_INSTALLABLE has category EXTERNAL_JS_DYNAMIC_URI and
				// returns false, as does an unknown value.
				return (cType.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE);
			}
			public boolean isInternalUserBased() {
				return (this == USER_INTERNAL || this == USER_INTERNAL_ORG_SPECIFIC);
			}
			public boolean isConfidentialClient() {
				return this.isConfidentialClient;
			}
		}
	}
}
