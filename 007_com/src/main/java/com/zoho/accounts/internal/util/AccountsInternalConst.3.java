package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import java.util.Map;

public interface AccountsInternalConst {

    /**
     * Numeric modes for one-time-code authenticators; getTotpType maps a stored number back to its
     * constant.
     */
    public enum TotpType
    {
        totp(0),
        oneauth(1),
        pfa(2);
        
        private int value = 0;
        
        private TotpType(int val) {
            this.value = val;
        }
        
        public int getIntValue() {
            return this.value;
        }
        
        public static TotpType getTotpType(int modeNum){
            for(TotpType mode : TotpType.values()) {
                if(modeNum == mode.getIntValue()) {
                    return mode;
                }
            }
            // Unknown numbers give null rather than an exception, so callers must check for null.
            return null;
        }
    }

    /**
     * Each status carries a fixed int that getAppAnnouncementStatus maps back to a constant, so
     * existing numbers must not be reused or renumbered.
     */
    public enum AppAnnouncementStatus {
        VISITED(0),
        SKIPPED(1),
        USED(2),
        REMINDMELATER(3),
        /**
         * Deprecated entries are kept so that 4 and 5 still resolve to a constant instead of null.
         */
        @Deprecated UNVISITED(4),
        @Deprecated NOTIFIED(5),
        DONT_SHOW_AGAIN(6);
        
        private int type;
        
        AppAnnouncementStatus(int value){
            this.type = value;
        }
        
        public int getType(){
            return this.type;
        }
        
        public static AppAnnouncementStatus getAppAnnouncementStatus(int status){
            for(AppAnnouncementStatus appAnnouncementStatus : AppAnnouncementStatus.values()){
                if(appAnnouncementStatus.getType()==status){
                    return appAnnouncementStatus;
                }
            }
            return null;
        }
    }
    
    public enum TFARecoveryPreference {
        SAVE_TEXT, PRINT_CODES, EMAIL, COPY, SUPPORT_ADMIN, ORG_ADMIN;
    	
    	public String getValue() {
    		return this.name();
    	}
    	
    	/**
    	 * Matches the constant name ignoring case, so "email" and "EMAIL" both give EMAIL; null or
    	 * unknown input returns null.
    	 */
    	public static TFARecoveryPreference getTFARecoveryPreference(String preference) {
        	for( TFARecoveryPreference trp : TFARecoveryPreference.values() ) {
        		if(trp.name().equalsIgnoreCase(preference)) {
        			return trp;
        		}
        	}
        	return null;
        }
    }
    
    public enum RecoveryCodeCreators {
        ORG_ADMIN("oa-"), ZOHO_SUPPORT_ADMIN("zsu-"), SELF("");
        
        private String prefix;
        
        RecoveryCodeCreators(String prefix) {
            this.prefix = prefix;
        }
        
        public String getPrefix() {
            return this.prefix;
        }
        
        /**
         * Exact, case-sensitive match on the prefix; a null or unknown prefix returns null.
         */
        public static RecoveryCodeCreators getCreatorByPrefix(String prefix) {
            for (RecoveryCodeCreators creator: RecoveryCodeCreators.values() ) {
                if (creator.getPrefix().equals(prefix)) {
                    return creator;
                }
            }
            return null;
        }
    }
    
    public enum FilterValidate {
        REQUIRED, OPTIONAL, NONE;
        
        public String getValue(){
            // Lower-cased name, e.g. REQUIRED gives "required".
            return this.name().toLowerCase();
        }
    }
    
    public enum ZIDEntities {
        USER(0), ACCOUNT(1), APPACCOUNT(2), SAML_ATTRS(3), SERVICEORG(4);
        
        private int value = 0;
        
        ZIDEntities(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }
    
    public enum Protocol{
        OAUTH1, OAUTH2, CUSTOM
    }
    
    
    /**
     * Every URL, scope and key is looked up in configuration under a key built from the
     * lower-cased constant name, with the hard-coded value as fallback. OIDC has no defaults, so
     * its getters return only what is configured, otherwise null.
     */
    public enum OAuth2ProviderConstants {

        FACEBOOK("https://www.facebook.com/dialog/oauth","https://graph.facebook.com/v17.0/oauth/access_token","https://graph.facebook.com/v17.0/me","email"),
        GOOGLE("https://accounts.google.com/o/oauth2/auth","https://accounts.google.com/o/oauth2/token","https://www.googleapis.com/oauth2/v3/userinfo","email profile") {
            @Override 
            public String getOpenIdPrefix() {
                return "Google-";
            }
            // Needs a current request. The returned fragment starts with "&" so it can be appended
            // to an existing query string.
            @Override 
            public String getCustomParams() {
                String prompt = IAMUtil.getCurrentRequest().getParameter("hideprompt");
                // With hideprompt=true and a domain, the domain is lower-cased and sent as the
                // hosted-domain hint, e.g. "&hd=example.com". With hideprompt=true but no domain,
                // no extra parameter is sent. In every other case the account chooser is forced.
                if(IAMUtil.isValid(prompt) && "true".equals(prompt)) {
                    String domain = IAMUtil.getCurrentRequest().getParameter("domain");
                    if(domain != null) {
                        return "&hd="+Util.encodeSafe(domain.toLowerCase());
                    }
                    return null;
                }
                return "&prompt=select_account";
            }
            
        }, 
        GAPPS("https://accounts.google.com/o/oauth2/auth","https://accounts.google.com/o/oauth2/token","https://www.googleapis.com/oauth2/v3/userinfo","email profile"),
        LINKEDIN("https://www.linkedin.com/oauth/v2/authorization","https://www.linkedin.com/oauth/v2/accessToken","https://api.linkedin.com/v2/me","openid profile email"),
        WEIBO("https://api.weibo.com/oauth2/authorize","https://api.weibo.com/oauth2/access_token","https://api.weibo.com/2/users/show.json","email"),
        BAIDU("https://openapi.baidu.com/oauth/2.0/authorize","https://openapi.baidu.com/oauth/2.0/token","https://openapi.baidu.com/rest/2.0/passport/users/getInfo","basic"),
        QQ("https://graph.qq.com/oauth2.0/authorize","https://graph.qq.com/oauth2.0/token","https://graph.qq.com/user/get_user_info","get_user_info"),
        AZURE("https://login.microsoftonline.com/common/oauth2/v2.0/authorize","https://login.microsoftonline.com/common/oauth2/v2.0/token","https://management.core.windows.net/api/account/userinfo","https://graph.microsoft.com/.default") {
            @Override
            public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception {
                // The generic migration runs first; the tenant lookup below applies only when it
                // finds no user.
                User user = OpenIDUtil.handleOpenIdMigration(userDataMap, idp);
                if(user == null) {
                    String tenantId = userDataMap.get("tid");
                    AgentResourceProto.ZAID.ZUID.SystemOpenId tenantProto = OpenIDUtil.getOpenId(tenantId);
                    // Rebinding happens only when the record's open id still equals its email id.
                    // A missing record or any other value falls through and returns the null user.
                    if(tenantProto != null && tenantProto.getOpenId().equals(tenantProto.getEmailId())) {
                        String inputEmail = userDataMap.get("email");
                        // The open id is moved from the tenant id to the user's uid before the
                        // email and profile are written to the owning ZUID.
                        CSPersistenceAPIImpl.updateOpenId(tenantId, userDataMap.get("uid"),  inputEmail ,tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid(), idp.dbValue());
                        RestProtoUtil.POST(Accounts.getUserEmailURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid()).addAttribute("X_FWD_IAM2_API","true"), AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(inputEmail).setIsVerified(true).build());
                        AccountsProto.Account.User userProto = AccountsProto.Account.User.newBuilder().setFirstName(userDataMap.get("first_name")).setLastName(userDataMap.get("last_name")).setIdp(idp.dbValue()).build();
                        Accounts.getUserURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid()).addAttribute("X_FWD_IAM2_API","true").PUT(userProto);
                        // The user is read back by ZUID after the updates, so the returned object
                        // comes from the updated account.
                        return com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(tenantProto.getParent().getZuid());
                    }
                }
                return user;
            }
        },
        DOUBAN("https://www.douban.com/service/auth2/auth","https://www.douban.com/service/auth2/token","https://api.douban.com/v2/user/~me","douban_basic_common"),
        YAHOO("https://api.login.yahoo.com/oauth2/request_auth","https://api.login.yahoo.com/oauth2/get_token", "https://api.login.yahoo.com/openid/v1/userinfo","sdpp-w"),
        WECHAT("https://open.weixin.qq.com/connect/qrconnect","https://api.weixin.qq.com/sns/oauth2/access_token","https://api.weixin.qq.com/sns/userinfo","snsapi_login") {
            @Override
	        public String getClientIDParamName(){
	            return "appid";
	        }
            // Replaces the generic migration entirely. Only a record found by "oid" is migrated;
            // otherwise null is returned.
            @Override
            public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception
            {
                AgentResourceProto.ZAID.ZUID.SystemOpenId openId = OpenIDUtil.getOpenId(userDataMap.get("oid"));
                if(openId != null) {
                    CSPersistenceAPIImpl.updateOpenId(openId.getOpenId(), userDataMap.get("uid"), IAMUtil.concatAllStrings(new String[]{ userDataMap.get("uid") + "@" + idp.name() + "openidsuffix.com" }), openId.getParent().getZaid(),openId.getParent().getZuid(), idp.dbValue());
                    return com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(openId.getParent().getZuid());
                }
                return null;
            }
        },
        /**
         * Slack takes the scopes in the "user_scope" parameter, comma-separated.
         */
        SLACK("https://slack.com/oauth/v2/authorize","https://slack.com/api/oauth.v2.access","https://slack.com/api/users.identity","identity.basic,identity.avatar,identity.email") {
			@Override
			public String getScopeParamName(){
				return "user_scope";
			}
			
			@Override
			public String getScopeDelimiter() {
			    return ",";
			};
        },
        APPLE("https://appleid.apple.com/auth/authorize","https://appleid.apple.com/auth/token","https://slack.com/api/users.identity","email name") {
            // Asks for an id token along with the code. The form_post response mode below has the
            // result posted back instead of sent in the query string.
            @Override
            public String getResponseType() {
                return "code id_token";
            }
            @Override 
            public String getCustomParams() {
                return "&response_mode=form_post";
            }
        },
        INTUIT("https://appcenter.intuit.com/connect/oauth2","https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer","https://sandbox-accounts.platform.intuit.com/v1/openid_connect/userinfo","com.intuit.quickbooks.accounting openid profile email phone"),
        ADP("https://accounts.adp.com/auth/oauth/v2/authorize","https://accounts.adp.com/auth/oauth/v2/token","https://api.adp.com/core/v1/userinfo","openid profile"),
        /**
         * No default scope; the scope comes only from the feishu.oauth2.scopes configuration,
         * otherwise null.
         */
        FEISHU("https://accounts.feishu.cn/open-apis/authen/v1/authorize","https://open.feishu.cn/open-apis/authen/v2/oauth/token","https://open.feishu.cn/open-apis/authen/v1/user_info",null) {
            @Override
	        public String getClientIDParamName(){
	            return "app_id";
	        }
            @Override
            public String getResponseType() {
                return null;
            }
        },
        GITHUB("https://github.com/login/oauth/authorize","https://github.com/login/oauth/access_token","https://api.github.com/user","read:user,user:email") {
            @Override
            public String getCustomParams() {
                return "&allow_signup=true";
            }
            @Override
            public String getResponseType() {
                return null;
            }
            @Override
            public String getScopeDelimiter() {
                return ",";
            }
        },
        OIDC;
        
        private String provider_url_default = null;
        private String accesstoken_url_default = null;
        private String data_fetch_url_default = null;
        private String scope_default = null;

        OAuth2ProviderConstants() {
            
        }
        
        private OAuth2ProviderConstants(String url, String accessTokenUrl, String dataFetchUrl, String scope){
           this.provider_url_default = url;
           this.accesstoken_url_default = accessTokenUrl;
           this.data_fetch_url_default = dataFetchUrl;
           this.scope_default = scope;
        }

        public String getProviderUrl() {
            // For GOOGLE the key is "google.oauth2.url"; other getters follow the same pattern.
            String urlConfigName = this.name().toLowerCase()+".oauth2.url";
            return AccountsConfiguration.getConfiguration(urlConfigName,this.provider_url_default);
        }

        public String getAccessTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth2.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName,this.accesstoken_url_default);
        }

        public String getClientID() {
            return this.getClientID(null,null);
        }

        /**
         * Requires an OAuthProvider value named by the lower-cased constant, e.g. "google" for
         * GOOGLE, and a consumer implementation for it. The no-arg overload passes null for both
         * arguments.
         */
        public String getClientID(String zService, String serviceName){
            OAuthProvider oauthProvider = OAuthProvider.valueOf(this.name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl=FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientID(zService,serviceName);
        }
        
        public String getClientSecret(String zService, String serviceName){
           OAuthProvider oauthProvider = OAuthProvider.valueOf(this.name().toLowerCase());
           FSConsumerInterface oAuthConsumerImpl=FSConsumerUtil.getFSConsumerImpl(oauthProvider);
           return oAuthConsumerImpl.getClientSecret(zService,serviceName);
        }

        public String getScopes() {
            String configName = this.name().toLowerCase()+".oauth2.scopes";
            String scopes = AccountsConfiguration.getConfiguration(configName,this.scope_default);
            // Scopes are returned URL-encoded, so the delimiter is encoded too (a space in "email
            // profile").
            return Util.encodeSafe(scopes);
        }
        
        public String getScopes(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth2.scopes";
            String scopes = null;
            // A service-specific setting wins over the global one. A blank or missing service
            // value falls back to the global configuration and then to the built-in default.
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                scopes = ac.getValue(configName);
            }
            scopes = !Util.isValid(scopes)?AccountsConfiguration.getConfiguration(configName,this.scope_default):scopes;
            return Util.encodeSafe(scopes);
        }
        
        public String getDataFetchUrl() {
            String configName = this.name().toLowerCase()+".oauth2.data.url";
            return AccountsConfiguration.getConfiguration(configName,this.data_fetch_url_default);
        }

        /**
         * Parameter names and the response type below are defaults that individual providers
         * override.
         */
        public String getClientIDParamName(){
            return "client_id";
        }
        
    	public String getScopeParamName(){
            return "scope";
        }
    	
    	public String getResponseType() {
    	    return "code";
    	}
    	
    	public String getDefaultScope() {
    	    return scope_default;
    	}
        
        public String getCertificate() {
            String configName = this.name().toLowerCase()+".oauth2.cert";
            // No built-in default: null when not configured.
            return AccountsConfiguration.getConfiguration(configName,null);
        }
        
        public String getPrivateKey() {
            String configName = this.name().toLowerCase()+".oauth2.privatekey";
            return AccountsConfiguration.getConfiguration(configName,null);
        }
        
        /**
         * Null means no extra query parameters; overrides return a fragment starting with "&".
         */
        public String getCustomParams() {
            return null;
        }
        
        /**
         * Default delimiter is a single space; Slack and GitHub use a comma.
         */
        public String getScopeDelimiter() {
            return " ";
        }
        public String getOpenIdPrefix() {
            return null;
        }
        public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception {
            return OpenIDUtil.handleOpenIdMigration(userDataMap, idp);
        }
    }

    
    /**
     * Config keys follow "<lower-cased name>.oauth.*", with the hard-coded URLs as fallback.
     */
    public enum OAuth1ProviderConstants {
        TWITTER("https://api.twitter.com/oauth/authorize","https://api.twitter.com/oauth/request_token","https://api.twitter.com/oauth/access_token","https://api.twitter.com/1.1/account/verify_credentials.json","HMAC-SHA1");

        private String oAuthorizeUrl;
        private String reqTokenUrl;
        private String accessTokenUrl;
        private String dataUrl;
        private String signMethod;
        
        
        private OAuth1ProviderConstants(String oAuthUrl, String reqTokenUrl, String accessTokenUrl, String dataUrl, String signMethod) {
            this.oAuthorizeUrl = oAuthUrl;
            this.reqTokenUrl = reqTokenUrl;
            this.accessTokenUrl = accessTokenUrl;
            this.dataUrl = dataUrl;
            this.signMethod = signMethod;
        }
        
        public String getOAuthorizeUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.authorize.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.oAuthorizeUrl);
        }
        
        public String getRequestTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.requrl";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.reqTokenUrl);
        }

        public String getAccessTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.accessTokenUrl);
        }

        public String getDataUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.data.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.dataUrl);
        }


        public String getConsumerKey() {
            return getConsumerKey(null);
        }
        
        /**
         * The per-service value is used when present; otherwise the global configuration value.
         * There is no built-in default. getConsumerSecret below uses the same order.
         */
        public String getConsumerKey(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth.consumerkey";
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                return ac.getValue(configName);    
            }
            return AccountsConfiguration.getConfigurationValue(configName);            
        }

        public String getConsumerSecret() {
            return getConsumerSecret(null);
        }
        
        public String getConsumerSecret(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth.consumersecret";
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                return ac.getValue(configName);
            }
            return AccountsConfiguration.getConfigurationValue(configName);		    
        }

        public String getSignMethod() {
            // Normalised to upper case with surrounding whitespace removed before use.
            return this.signMethod.toUpperCase().trim();
        }

        /**
         * Accepts only "req_token", "access_token" or "fetch_data"; any other operation returns
         * null.
         */
        public String getRequestUrl(String operation) {
            if("req_token".equals(operation))
            {
                return getRequestTokenUrl();
            } else if("access_token".equals(operation)){
                return getAccessTokenUrl();
            } else if("fetch_data".equals(operation)){
                return getDataUrl();
            }
            return null;
        }
        
        public String getMethod(String operation) {
            // Only data fetching uses GET; every other operation, unknown ones included, uses
            // POST.
            if ("fetch_data".equals(operation)) {
                return "GET";
            }
            return "POST";
        }

    }
}
