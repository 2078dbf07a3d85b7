package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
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
import com.zoho.resource.ResourceException;

/**
 * Groups the enums used for sign-in identifiers, announcements, TOTP, recovery preferences and
 * third-party sign-in providers.
 */
public interface AccountsInternalConst {

    public enum SigninIdentifierType 
    {
        USERNAME(1),
        MOBILESCREENNAME(2),
        EMAILID(3);

        private int type;

        public int getType() {
            return type;
        }

        SigninIdentifierType(int type){
            this.type = type;
        }

        /**
         * This overload sits beside the compiler's valueOf(String). It returns null for an unknown
         * number instead of throwing.
         */
        public static SigninIdentifierType valueOf ( int typeVal ) {
            SigninIdentifierType[] zp = SigninIdentifierType.values();
            for ( SigninIdentifierType s : zp )
            {
                if ( s.getType() == typeVal ){
                    return s;
                }
            }
            return null;
        }

        public static boolean isPrimary(String identifier,String zuidStr) throws ResourceException {
            // findIdententifierType never returns null, so equals here cannot fail. Only an email
            // identifier can be primary, and only a case-insensitive match with the user's primary
            // email counts.
            SigninIdentifierType identifiertype = SigninIdentifierType.findIdententifierType(identifier);
            if(identifiertype.equals(EMAILID)){    //for EmailId
                return identifier.equalsIgnoreCase(com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(zuidStr).getEmailId());
            }
            return false;
        }

        /**
         * Email is tested before phone formats. Anything that is neither an email nor a phone
         * number is treated as a username.
         */
        public static SigninIdentifierType findIdententifierType(String identifier) {
            if(IAMUtil.isValidEmailId(identifier))	//for EmailId
            {
                return EMAILID;
            }
            else if(IAMUtil.isValidPhoneNumber(identifier) || IAMUtil.isValidIAMMobileFormat(identifier))
            {
                return MOBILESCREENNAME;
            }
            else
            {
                return USERNAME;
            }
        }
    }

    public enum SupportAnnouncement {
        SIGNIN,
        OAUTH
    }

    /**
     * The numbers are what valueOf(int) and the two range checks look up. They must stay unique,
     * and each group must stay inside its range.
     */
    public enum AppAnnouncementType
    {
        OPTIONAL(0),
        MANDATORY(1),
        ONETIMEANNOUNCEMENT(2),
        WMS(3),
        EVERY_TIME_MANDATORY(4),
        PREANNOUNCEMENT(5),
        ZOHO(11),
        ZOHOANDPORTAL(12),
        PORTAL(13),
        OAUTH(14),
        UPDATE_ANN_STATUS(21);

        private int type;

        AppAnnouncementType(int val) {
            this.type = val;

        }

        public int getType() {
            return this.type;
        }

        public static AppAnnouncementType valueOf(int typeVal) {
            AppAnnouncementType[] zp = AppAnnouncementType.values();
            for (AppAnnouncementType s : zp) {
                if (s.getType() == typeVal) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Returns a fresh array on every call, in priority order from every-time mandatory down to
         * optional. WMS and PREANNOUNCEMENT are never included.
         */
        public static AppAnnouncementType[] postAnnouncementsInOrder() {
            return new AppAnnouncementType[] {EVERY_TIME_MANDATORY, ONETIMEANNOUNCEMENT, MANDATORY, OPTIONAL};
        }

        /*
        * Resolves only the announcement types below ZOHO; any other value gives null.
        * */
        public static AppAnnouncementType getAnnouncementType(int typeVal){
            // Numbers 6 to 10 fall inside this range but have no constant, so they still give
            // null.
            if(typeVal >= OPTIONAL.getType() && typeVal < ZOHO.getType()) {
                return valueOf(typeVal);
            }
            return null;
        }

        /*
        * Resolves only the support types from ZOHO up to, but not including, UPDATE_ANN_STATUS.
        * */
        public static AppAnnouncementType getAnnounceSupportType(int typeVal){
            // Only 11 to 14 resolve. Numbers 15 to 20 pass the range check, but valueOf finds no
            // constant for them.
            if(typeVal >= ZOHO.getType() && typeVal < UPDATE_ANN_STATUS.getType()) {
                return valueOf(typeVal);
            }
            return null;
        }

    }

    public enum AnnouncementSkipType {
        NONE(0),

        SKIP_ALL_MOBILE(1),

        SKIP_SSO_MOBILE(2);

        private int type;

        AnnouncementSkipType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    public enum TotpType
    {
        /**
         * The names are lowercase, so name() yields "totp" and "oneauth".
         */
        totp(0) , oneauth(1);

        private int value= 0;

        private TotpType(int val)
        {
            this.value= val;
        }

        public int getIntValue()
        {
            return this.value;
        }

        /**
         * Returns null for any number other than 0 or 1.
         */
        public static TotpType getTotpType(int moode_num)
        {
            for(TotpType mode : TotpType.values())
            {
                if(moode_num==mode.getIntValue())
                {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum AppAnnouncementStatus {
        VISITED(0),
        SKIPPED(1),
        USED(2),
        REMINDMELATER(3),
        UNVISITED(4),
        NOTIFIED(5);

        private int type;

        AppAnnouncementStatus(int value) {
            this.type = value;
        }

        public int getType() {
            return type;
        }
        /**
         * Returns null for a status number with no constant.
         */
        public static AppAnnouncementStatus getAppAnnouncementStatus(int status){
            for(AppAnnouncementStatus appannouncementstatus :values()){
                if(appannouncementstatus.getType()==status)
                {
                    return appannouncementstatus;
                }
            }
            return null;
        }

    }

    public enum TFARecoveryPreference
    {
        SAVE_TEXT, PRINT_CODES, EMAIL, COPY, SUPPORT_ADMIN;

        public String getValue()
        {
            return this.name();
        }
        /**
         * Matching ignores case, so "print_codes" resolves to PRINT_CODES. A null or unknown
         * preference gives null.
         */
        public static TFARecoveryPreference getTFARecoveryPreference(String preference)
        {
            for(TFARecoveryPreference trp : TFARecoveryPreference.values())
            {
                if(trp.name().equalsIgnoreCase(preference))
                {
                return trp;
                }
            }
            return null;
        }
    }

    public enum FilterValidate
    {
        REQUIRED, OPTIONAL, NONE;

        /**
         * Gives the lowercase form of the name, e.g. REQUIRED -> "required".
         */
        public String getValue()
        {
            return this.name().toLowerCase();
        }
    }

    public enum ZIDEntities
    {
        USER(0),
        ACCOUNT(1),
        APPACCOUNT(2),
        SAML_ATTRS(3);

        private int value = 0;
        ZIDEntities(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
    }

    public enum Protocol
    {
        OAUTH1,OAUTH2,CUSTOM;
    }

    public enum OAuth2ProviderConstants {

        FACEBOOK( "https://www.facebook.com/dialog/oauth",
                    "https://graph.facebook.com/oauth/access_token",
                    "https://graph.facebook.com",
                    "email"
                ),
        GOOGLE( "https://accounts.google.com/o/oauth2/auth",
                "https://accounts.google.com/o/oauth2/token",
                "https://www.googleapis.com/oauth2/v3/userinfo",
                "email profile")
        {
            @Override
            public String getCustomParams()
            {
                // This reads the current request, so it can only be called while a request is
                // being served. With hideprompt=true and a domain, it returns "&hd=" plus the
                // lowercased, encoded domain.
                String prompt = IAMUtil.getCurrentRequest().getParameter("hideprompt");
                if(IAMUtil.isValid(prompt) && "true".equals(prompt)){
                    String domain = IAMUtil.getCurrentRequest().getParameter("domain");
                    if(domain != null)
                    {
                       return "&hd=" + Util.encodeSafe(domain.toLowerCase());
                    }
                    // With hideprompt=true but no domain, no prompt parameter is added at all. Any
                    // other hideprompt value forces the account chooser.
                    return null;
                }
                return "&prompt=select_account";
            }
        },
        GAPPS("https://accounts.google.com/o/oauth2/auth",
                "https://accounts.google.com/o/oauth2/token",
                "https://www.googleapis.com/oauth2/v3/userinfo",
                "email profile"),
        LINKEDIN("https://www.linkedin.com/oauth/v2/authorization",
                "https://www.linkedin.com/oauth/v2/accessToken",
                "https://api.linkedin.com/rest/me",
                "r_liteprofile r_emailaddress"),
        WEIBO("https://api.weibo.com/oauth2/authorize",
                "https://api.weibo.com/oauth2/access_token",
                "https://api.weibo.com/2/users/show.json",
                "email"),
        BAIDU("https://openapi.baidu.com/oauth/2.0/authorize",
                "https://openapi.baidu.com/oauth/2.0/token",
                "https://openapi.baidu.com/rest/2.0/passport/users/getInfo",
                "basic"),
        QQ("https://graph.qq.com/oauth2.0/authorize",
                "https://graph.qq.com/oauth2.0/token",
                "https://graph.qq.com/user/get_user_info",
                "get_user_info"),
        AZURE("https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
                "https://login.microsoftonline.com/common/oauth2/v2.0/token",
                "https://management.core.windows.net/api/account/userinfo",
                "https://graph.microsoft.com/.default"),
        DOUBAN("https://www.douban.com/service/auth2/auth",
                "https://www.douban.com/service/auth2/token",
                "https://api.douban.com/v2/user/~me",
                "douban_basic_common"),
        YAHOO( "https://api.login.yahoo.com/oauth2/request_auth",
                "https://api.login.yahoo.com/oauth2/get_token",
                "https://api.login.yahoo.com/openid/v1/userinfo",
                "sdpp-w"),
        WECHAT("https://open.weixin.qq.com/connect/qrconnect",
                "https://api.weixin.qq.com/sns/oauth2/access_token",
                "https://api.weixin.qq.com/sns/userinfo",
                "snsapi_login") {
            @Override
            public String getClientIDParamName(){
                // WeChat expects the client identifier under "appid" instead of "client_id".
                return "appid";
            }
        },
        SLACK("https://slack.com/oauth/v2/authorize",
                "https://slack.com/api/oauth.v2.access",
                "https://slack.com/api/users.identity",
                "identity.basic,identity.avatar,identity.email") {
            @Override
            public String getScopeParamName(){
                // Slack receives these scopes under "user_scope", which requests user-token scopes
                // rather than bot scopes.
                return "user_scope";
            }
        },
        APPLE("https://appleid.apple.com/auth/authorize",
                "https://appleid.apple.com/auth/token",
                "https://slack.com/api/users.identity",
                "email name"){
            @Override
            public String getResponseType(){
                // Apple is asked for both an authorization code and an ID token. The custom
                // parameter below makes the result arrive as a form POST instead of in the query
                // string.
                return "code id_token";
            }          
            @Override
            public String getCustomParams(){
                return "&response_mode=form_post";
            }
        },
        INTUIT("https://appcenter.intuit.com/connect/oauth2",
                "https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer",
                "https://sandbox-accounts.platform.intuit.com/v1/openid_connect/userinfo",
                "com.intuit.quickbooks.accounting openid profile email phone"),
        ADP("https://accounts.adp.com/auth/oauth/v2/authorize",
                "https://accounts.adp.com/auth/oauth/v2/token",
                "https://api.adp.com/core/v1/userinfo",
                "openid profile"),
        FEISHU("https://open.feishu.cn/open-apis/authen/v1/index",
                "https://open.feishu.cn/open-apis/authen/v1/access_token",
                "https://open.feishu.cn/open-apis/authen/v1/user_info",
                null) {
            @Override
            public String getClientIDParamName() {
                return "app_id";
            }
            @Override
            public String getResponseType() {
                // Unlike the default "code", no response type is supplied for this provider.
                return null;
            }
        },
        GITHUB("https://github.com/login/oauth/authorize",
                "https://github.com/login/oauth/access_token",
                "https://api.github.com/user",
                "read:user,user:email") {
            @Override
            public String getCustomParams(){
                return "&allow_signup=true";
            }
            @Override
            public String getResponseType() {
                return null;
            }
        };


        private String provider_url_default;
        private String accesstoken_url_default;
        private String data_fetch_url_default;
        private String scope_default;


        OAuth2ProviderConstants(String url, String accessTokenUrl, String dataFetchUrl, String scope_default)
        {
            this.provider_url_default = url;
            this.accesstoken_url_default = accessTokenUrl;
            this.data_fetch_url_default = dataFetchUrl;
            this.scope_default = scope_default;

        }
        public String getProviderUrl()
        {
            // Each URL can be overridden by a key built from the lowercased constant name, e.g.
            // GOOGLE -> "google.oauth2.url". The value passed to the constructor is only the
            // fallback.
            String urlConfigName = name().toLowerCase()+".oauth2.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, provider_url_default);
        }
        public String getAccessTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth2.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, accesstoken_url_default);
        }
        public String getClientID()
        {
            // Passing nulls leaves the choice of client ID entirely to the provider's consumer
            // implementation.
            return getClientID(null, null);
        }
        public String getClientID(String zService, String serviceName)
        {
            // OAuthProvider.valueOf(String) needs a lowercase OAuthProvider constant named after
            // this constant, e.g. GAPPS -> gapps. Without one it throws IllegalArgumentException,
            // so every constant added here needs a matching OAuthProvider entry.
            OAuthProvider oauthProvider = OAuthProvider.valueOf(name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientID(zService, serviceName);
        }
        public String getClientSecret(String zService, String serviceName)
        {
            // The same name lookup as getClientID applies, so an unmatched constant throws before
            // any secret is read.
            OAuthProvider oauthProvider = OAuthProvider.valueOf(name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientSecret(zService, serviceName);
        }
        public String getScopes()
        {
            String configName = name().toLowerCase()+".oauth2.scopes";
            String scopes = AccountsConfiguration.getConfiguration(configName, scope_default);
            // The scopes are encoded for direct use in a query string, so callers must not encode
            // them again.
            return Util.encodeSafe(scopes);
        }
        public String getScopes(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth2.scopes";
            String scopes = null;
            // The per-service AppConfiguration is consulted only for a valid serviceName. Its
            // value is used only when non-null.
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                scopes =  ac.getValue(configName);
            }
            // A missing or empty service value falls back to the global key and then to the
            // built-in default. For example, a blank "slack.oauth2.scopes" on the service yields
            // "identity.basic,identity.avatar,identity.email".
            scopes = !Util.isValid(scopes)?AccountsConfiguration.getConfiguration(configName, scope_default):scopes;
            return Util.encodeSafe(scopes);
        }
        public String getDataFetchUrl()
        {
            String configName = name().toLowerCase()+".oauth2.data.url";
            return AccountsConfiguration.getConfiguration(configName, data_fetch_url_default);
        }

        public String getClientIDParamName(){
            return "client_id";
        }

        public String getScopeParamName(){
            return "scope";
        }

        public String getResponseType(){
            return "code";
        }

        public String getCertificate()
        {
            String configName = name().toLowerCase()+".oauth2.cert";
            // There is no default, so this returns null unless "<name>.oauth2.cert" is configured.
            // The private key below follows the same rule.
            return AccountsConfiguration.getConfiguration(configName, null);
        }
        public String getPrivateKey()
        {
            String configName = name().toLowerCase()+".oauth2.privatekey";
            return AccountsConfiguration.getConfiguration(configName, null);
        }
        /**
         * Custom parameters start with "&" because they are appended to an already-built query
         * string. A null result means nothing is appended.
         */
        public String getCustomParams()
        {
            return null;
        }

    }

    public enum OAuth1ProviderConstants
    {
        TWITTER("https://api.twitter.com/oauth/authorize" ,
                "https://api.twitter.com/oauth/request_token" ,
                "https://api.twitter.com/oauth/access_token" ,
                "https://api.twitter.com/1.1/account/verify_credentials.json" ,
                "HMAC-SHA1");

        private String oAuthorizeUrl ;

        private String reqTokenUrl;

        private String accessTokenUrl;

        private String dataUrl;

        private String signMethod;

        OAuth1ProviderConstants(String oAuthUrl, String reqTokenUrl,
                String accessTokenUrl,String dataUrl,
                String signMethod)
        {
            this.oAuthorizeUrl = oAuthUrl;
            this.reqTokenUrl = reqTokenUrl;
            this.accessTokenUrl = accessTokenUrl;
            this.dataUrl = dataUrl;
            this.signMethod = signMethod;
        }

        public String getOAuthorizeUrl()
        {
            // Each endpoint can be overridden by "<lowercased name>.oauth.*", e.g.
            // "twitter.oauth.requrl". The constructor value is only the fallback.
            String urlConfigName = name().toLowerCase()+".oauth.authorize.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.oAuthorizeUrl);
        }

        public String getRequestTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.requrl"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.reqTokenUrl);
        }

        public String getAccessTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.accesstoken.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.accessTokenUrl);
        }

        public String getDataUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.data.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.dataUrl);
        }

        /**
         * With no service name, only the global configuration is consulted.
         */
        public String getConsumerKey()
        {
            return getConsumerKey(null);
        }

        public String getConsumerKey(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth.consumerkey";
            // Unlike getScopes, a service value is returned whenever it is non-null, even if
            // empty. Only a null value falls through to the global configuration.
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                return ac.getValue(configName);
            }
            
            // There is no built-in default here, unlike the URLs. An unconfigured key comes back
            // exactly as getConfigurationValue returns it.
            return AccountsConfiguration.getConfigurationValue(configName);

        }

        public String getConsumerSecret()
        {
            return getConsumerSecret(null);
        }

        public String getConsumerSecret(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth.consumersecret";
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                return ac.getValue(configName);
            }            
            return AccountsConfiguration.getConfigurationValue(configName);

        }

        public String getSignMethod()
        {
            // Normalised to upper case without surrounding spaces. Twitter gives "HMAC-SHA1".
            return this.signMethod.toUpperCase().trim();
        }

        /**
         * Only "req_token", "access_token" and "fetch_data" are recognised. Any other operation,
         * including null, returns null.
         */
        public String getRequestUrl(String operation)
        {
            if("req_token".equals(operation))   // No I18N
            {
                return getRequestTokenUrl();
            }
            else if("access_token".equals(operation))   // No I18N
            {
                return getAccessTokenUrl();
            }
            else if("fetch_data".equals(operation)) // No I18N
            {
                return getDataUrl();
            }
            else
            {
                return null;
            }
        }

        /**
         * Only data fetching uses GET. Every other operation, including unknown ones, is sent as
         * POST.
         */
        public String getMethod(String operation)
        {
            if("fetch_data".equals(operation))  // No I18N
            {
                return "GET";
            }
            return "POST";
        }
    }
    /**
     * Constant names are lowercase on purpose. OAuth2ProviderConstants maps to them by lowercasing
     * its own names. google and gapps share the GOOGLE identity provider and home URL. icloud uses
     * the CUSTOM protocol and has no OAuth2ProviderConstants entry.
     */
    public enum OAuthProvider {
        linkedin(HandleLinkedinData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.LINKEDIN, "https://www.linkedin.com"),
        twitter(HandleTwitterData.class.getName(),Protocol.OAUTH1,AccountsConstants.IdentityProvider.TWITTER, "https://twitter.com"),
        yahoo(HandleYahooData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.YAHOO, "https://login.yahoo.com"),
        facebook(HandleFacebookData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.FACEBOOK, "https://www.facebook.com"),
        google(HandleGoogleData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
        gapps(HandleGAPPSData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
        baidu(HandleBaiduData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.BAIDU, "https://www.baidu.com"),
        qq(HandleQQData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.QQ, "https://im.qq.com"),
        weibo(HandleWeiboData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.WEIBO, "https://weibo.com"),
        douban(HandleDoubanData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.DOUBAN, "https://www.douban.com"),
        azure(HandleAzureData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.AZURE, "https://login.windows.net"),
        icloud(HandleIndustryCloudData.class.getName(),Protocol.CUSTOM,AccountsConstants.IdentityProvider.ICLOUD, "https://www.industrycloud.com.cn"),
        intuit(HandleIntuitData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.INTUIT, "https://appcenter.intuit.com"),
        wechat(HandleWeChatData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.WECHAT, "https://www.wechat.com"),
        slack(HandleSlackData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.SLACK, "https://slack.com"),
        apple(HandleAppleData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.APPLE, "https://www.icloud.com"),
        adp(HandleADPData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.ADP, "https://www.adp.com"),
        feishu(HandleFeishuData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.FEISHU, "https://feishu.cn"),
        github(HandleGithubData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.GITHUB, "https://github.com");

        private String className = null;
        /**
         * The constructor always overwrites this initial value.
         */
        private Protocol protocol = Protocol.OAUTH2;
        private AccountsConstants.IdentityProvider idp = null;
        private final String providerurl;

        OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl)
        {
            this.className = className;
            this.protocol = protocol;
            this.idp = idp;
            this.providerurl = providerurl;
        }

        public String getProvider()
        {
            return this.name();
        }

        public String getImplementationClass()
        {
            return this.className;
        }

        public Protocol getProtocol()
        {
            return this.protocol;
        }

        public AccountsConstants.IdentityProvider getIDP()
        {
            return this.idp;
        }

        public String getProviderHomeUrl()
        {
            return this.providerurl;
        }

        /**
         * The match is exact and case-sensitive. A null or unknown class name returns null.
         */
        public static OAuthProvider getByClassName(String className)
        {
            for(OAuthProvider provider : OAuthProvider.values())
            {
                if(provider.getImplementationClass().equals(className))
                {
                    return provider;
                }
            }
            return null;
        }

        /**
         * The name is matched ignoring case. An unknown name gives null.
         */
        public static String getProviderHomeUrl(String idpName) {
            for(OAuthProvider provider : OAuthProvider.values()) {
                if(provider.name().equalsIgnoreCase(idpName)) {
                   return provider.getProviderHomeUrl();
                }
            }
            return null;
        }
    }
    

}
